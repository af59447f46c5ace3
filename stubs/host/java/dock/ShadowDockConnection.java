package dock;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

/**
 * Stand-in for the dock device (USB 0x17ef:0xa014), which is not there on the host: a Robolectric
 * shadow of UsbDeviceConnection that answers the control transfers of VendorReq and VendorCmd
 * from a model of the dock. The model holds the dock's memory (0xFEA6 bit 7 is the mute button,
 * 0xFEA7 bits 3 and 5 the red LED, 0xFEA6 bit 5 with 0xFEA0 the reset line of the voice
 * processor), the light controller's registers (I2C 0xB0) and the voice processor (I2C 0x82,
 * 130): its registers and mailbox, ROM loader, downloaded bootloader and two firmware partitions.
 * Registered through robolectric.properties; tests and the start run plug the dock in with
 * {@link #attach()}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowDockConnection extends ShadowUsbDeviceConnection {

    /** The light the controller at 0xB0 shows. */
    public enum Light { OFF, ON, BREATHING_1, BREATHING_2, BREATHING_3 }

    // states of the voice processor
    private static final int ROM = 0, LOADER = 1, BOOTLOADER = 2, FIRMWARE = 3;
    // status word of a booted firmware: reply flag set, no reply words
    private static final int FIRMWARE_READY = 0x80000000;
    // the version request ImageDownloader.readVersion writes to registers 4 and 0
    private static final int VERSION_MODULE = 0xB32D2300, VERSION_REQUEST = 0x0103000D;
    // JEDEC id of the processor's SPI flash
    private static final int FLASH_ID = 0x001540EF;

    private static final byte[] memory = new byte[0x100000];
    private static final byte[] lights = new byte[0x100];
    private static final byte[] dsp = new byte[0x10000];
    private static int dspState;
    private static boolean romPolled;
    private static int dspPointer;
    // first page of the image each partition holds, the active one and the one being written
    private static final byte[][] partitions = new byte[2][4096];
    private static int active;
    private static int updating;
    private static int sectorsLeft;
    /** Set, the ROM loader answers every bootloader block with 'F', fatal; reset() clears it. */
    public static boolean loaderFails;
    /** Set, every read from the dock fails; reset() clears it. */
    public static boolean readsFail;
    /** Set, the bootloader answers the write of an image's last sector with an error; reset() clears it. */
    public static boolean lastSectorFails;

    // the VendorCmd command block in progress on this connection
    private int pendingOp;
    private int pendingAddress;
    private int pendingLength;
    private byte[] pending = new byte[0];
    private int pendingPos;

    /** Plugs a freshly powered dock in, with permission granted, and returns it. */
    public static UsbDevice attach() {
        reset();
        UsbInterface control = new UsbInterface(0, 0, "dock audio control", 1, 1, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "dock", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x17ef, 0xa014, 0, 0, 0,
                "stand-in", "dock", "1.0", new UsbConfiguration[] {configuration}, null,
                true, true, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Powers the dock up fresh: memory and registers cleared, firmware running. */
    public static synchronized void reset() {
        Arrays.fill(memory, (byte) 0);
        Arrays.fill(lights, (byte) 0);
        Arrays.fill(dsp, (byte) 0);
        for (byte[] partition : partitions) {
            Arrays.fill(partition, (byte) 0);
        }
        active = 0;
        dspPointer = 0;
        loaderFails = false;
        readsFail = false;
        lastSectorFails = false;
        bootFirmware();
    }

    public static synchronized void pressMute() {
        memory[0xFEA6] |= 0x80;
    }

    public static synchronized void releaseMute() {
        memory[0xFEA6] &= 0x7f;
    }

    /** Tells the light from the controller's registers: 0x02 enables, 0x11 bit 7 breathes, 0x15 is the period. */
    public static synchronized Light light() {
        if (lights[0x02] == 0) {
            return Light.OFF;
        }
        if ((lights[0x11] & 0x80) == 0) {
            return Light.ON;
        }
        int period = lights[0x15] & 0xff;
        return period > 0x12 ? Light.BREATHING_1 : period > 0x09 ? Light.BREATHING_2 : Light.BREATHING_3;
    }

    public static synchronized boolean redLight() {
        return (memory[0xFEA7] & 0x28) != 0;
    }

    /** The voice processor's 32-bit register at the given byte address (little-endian). */
    public static synchronized int dspWord(int register) {
        return word(dsp, register);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
            int length, int timeout) {
        // The timeout argument is ignored here and every transfer completes at once, whereas
        // Android's controlTransfer fails a transfer that takes longer than the timeout.
        synchronized (ShadowDockConnection.class) {
            if (readsFail && (requestType & 0x80) != 0) {
                return -1;
            }
            if (requestType == 0xc0 && request == 0x25) {
                // VendorReq.ReadMem: address bits 16-19 in the high byte of value, the rest in index
                System.arraycopy(memory, (value & 0x0f00) << 8 | index, buffer, 0, length);
                return length;
            }
            if (requestType == 0x40 && request == 0x24) {
                writeMemory((value & 0x0f00) << 8 | index, buffer, length);
                return length;
            }
            if (requestType == 0x40 && request == 0x3E) {
                // VendorReq.I2CNormalWrite: register byte, then the data
                return i2cWrite(value & 0xff, buffer[0] & 0xff, buffer, 1, length - 1) ? length : -1;
            }
            if (requestType == 0x21 && request == 0x01 && value == 0xa00) {
                return command(buffer) ? length : -1;
            }
            if (requestType == 0x21 && request == 0x01 && value == 0xb00) {
                System.arraycopy(buffer, 0, pending, pendingPos, length);
                pendingPos += length;
                if (pendingPos >= pending.length) {
                    if (pendingOp == 0x82) {
                        writeMemory(pendingAddress, pending, pendingLength);
                    } else {
                        dspTransfer(pending, pendingLength);
                    }
                }
                return length;
            }
            if (requestType == 0xa1 && request == 0x81 && value == 0xb00) {
                System.arraycopy(pending, pendingPos, buffer, 0, length);
                pendingPos += length;
                return length;
            }
            return -1;
        }
    }

    /**
     * A VendorCmd command block {0, op, address, length}: reads get their data ready, writes wait
     * for theirs in 8-byte pieces. Memory ops are 0xC2/0x82, I2C ops 0xF2/0xB2 to address 130.
     */
    private boolean command(byte[] block) {
        pendingOp = block[1] & 0xff;
        pendingAddress = (block[2] & 0xff) | (block[3] & 0xff) << 8;
        pendingLength = (block[4] & 0xff) | (block[5] & 0xff) << 8;
        pending = new byte[((pendingLength - 1) / 8 + 1) * 8];
        pendingPos = 0;
        if (pendingOp != 0x82 && pendingOp != 0xC2 && pendingAddress != 130) {
            return false;
        }
        if (pendingOp == 0xC2) {
            System.arraycopy(memory, pendingAddress, pending, 0, pendingLength);
        } else if (pendingOp == 0xF2) {
            dspRead(dspPointer, pending, pendingLength);
        }
        return true;
    }

    /** Bit 7 of 0xFEA6 is the button's input and keeps its level; bit 5 rising restarts the processor. */
    private static void writeMemory(int address, byte[] data, int length) {
        int before = memory[0xFEA6];
        System.arraycopy(data, 0, memory, address, length);
        memory[0xFEA6] = (byte) ((memory[0xFEA6] & 0x7f) | (before & 0x80));
        if ((before & 0x20) == 0 && (memory[0xFEA6] & 0x20) != 0 && (memory[0xFEA0] & 0x20) != 0) {
            dspState = ROM;
            romPolled = false;
            setWord(0, 0x43);
        }
    }

    private static boolean i2cWrite(int address, int register, byte[] data, int offset, int length) {
        if (address == 0xB0) {
            if (register == 0x7f) {
                Arrays.fill(lights, (byte) 0);
            } else {
                System.arraycopy(data, offset, lights, register, length);
            }
            return true;
        }
        if (address == 0x82) {
            dspWrite(register, data, offset, length);
            return true;
        }
        return false;
    }

    /** I2cBridge's frame: {1 = select register for reading / 0 = write, 2, register (big-endian), 0 x4, data}. */
    private static void dspTransfer(byte[] frame, int length) {
        int register = (frame[2] & 0xff) << 8 | (frame[3] & 0xff);
        if (frame[0] == 0x01) {
            dspPointer = register;
        } else {
            dspWrite(register, frame, 8, length - 8);
        }
    }

    private static void dspWrite(int register, byte[] data, int offset, int length) {
        System.arraycopy(data, offset, dsp, register, length);
        if (register == 0) {
            mailbox();
        }
    }

    /**
     * Reading the status word moves the processor on: the ROM's 0x43 is shown once and, if the
     * host did not take the loader by writing 0, the firmware boots; the loader's 79 (done) starts
     * the downloaded bootloader, which shows 128.
     */
    private static void dspRead(int register, byte[] out, int length) {
        if (register == 0 && dspState == ROM) {
            if (romPolled) {
                bootFirmware();
            }
            romPolled = true;
        }
        System.arraycopy(dsp, register, out, 0, length);
        if (register == 0 && dspState == LOADER && word(dsp, 0) == 'O') {
            dspState = BOOTLOADER;
            setWord(0, 0x80);
        }
    }

    /** A word written to register 0, taken as the current state expects. */
    private static void mailbox() {
        int status = word(dsp, 0);
        switch (dspState) {
            case ROM:
                if (status == 0) {
                    dspState = LOADER;
                    setWord(0, 'S');
                }
                break;
            case LOADER:
                if (status == 'R') {
                    // ImageTransfer block {'R', index, ~checksum, word count}, data from register 16
                    int words = word(dsp, 12);
                    int sum = 'R' + word(dsp, 4) + words;
                    for (int i = 0; i < words; i++) {
                        sum += word(dsp, 16 + 4 * i);
                    }
                    setWord(0, loaderFails ? 'F' : ~sum == word(dsp, 8) ? 'S' : 'T');
                } else if (status == 'D') {
                    setWord(0, 'O');
                }
                break;
            case BOOTLOADER:
                if ((status & 0x80) == 0) {
                    bootloaderCommand(status);
                }
                break;
            case FIRMWARE:
                if (status == VERSION_REQUEST && word(dsp, 4) == VERSION_MODULE) {
                    for (int i = 0; i < 4; i++) {
                        setWord(8 + 4 * i, word(partitions[active], 0x40 + 4 * i));
                    }
                    setWord(0, FIRMWARE_READY | 4);
                }
                break;
        }
    }

    /** A Packet header with done clear: command in bits 0-5; the answer goes to register 8 with done set. */
    private static void bootloaderCommand(int header) {
        int answer;
        switch (header & 0x3f) {
            case 0:
                answer = FLASH_ID;
                break;
            case 1:
                // flash status register: idle, unprotected
                answer = 0;
                break;
            case 12:
                // automatic mode: buffer size at 8, image length at 12, buffer from 16 holding
                // the image's first page and then the next sector's first page
                updating = 1 - active;
                Arrays.fill(partitions[updating], (byte) 0);
                System.arraycopy(dsp, 16, partitions[updating], 0, word(dsp, 8) / 2);
                sectorsLeft = word(dsp, 12) >> 12;
                answer = updating;
                break;
            case 8:
                // one sector written: sector at 8, byte count at 10, data from 12; the last one
                // makes the partition the active one
                if (lastSectorFails && sectorsLeft == 1) {
                    setWord(0, header | 0xC0);
                    return;
                }
                if (--sectorsLeft == 0) {
                    active = updating;
                }
                answer = (word(dsp, 8) >>> 16);
                break;
            default:
                setWord(0, header | 0xC0);
                return;
        }
        setWord(8, answer);
        setWord(0, header | 0x80);
    }

    private static void bootFirmware() {
        dspState = FIRMWARE;
        setWord(0, FIRMWARE_READY);
    }

    private static int word(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    }

    private static void setWord(int register, int value) {
        for (int i = 0; i < 4; i++) {
            dsp[register + i] = (byte) (value >> (8 * i));
        }
    }
}

/*
 * Talks to a USB device through class control transfers on interface 0 (0x21 for out, 0xa1 for
 * in). Each public operation first sends an 8-byte command block with selector 0xa00, then moves
 * its payload in 8-byte chunks with selector 0xb00. The second command byte selects memory read,
 * memory write, I2C read or I2C write. Bytes 2-5 carry the low 16 bits of the address and of the
 * length, little-endian. init() must return 0 before any operation, because every transfer goes
 * through the connection and the claimed interface that it sets up.
 */
package com.realsil.alc4040;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class VendorCmd
{
	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;

	private int VendorID = VENDORID;
	private int ProductID = PRODUCTID;

	private final static int VENDORID = 0x0BDA;
	private final static int PRODUCTID = 0x4040;
	private final static int USB_SET_CUR = 0x001;
	private final static int USB_GET_CUR = 0x081;
	private final static int USB_COMMAND = 0xa00;
	private final static int USB_DATA = 0xb00;

	public VendorCmd(Context mContext) {
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	public VendorCmd(Context mContext, int vid, int pid) {
		VendorID = vid;
		ProductID = pid;
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Besides opening the device, this claims interface 0 with force set, so Android may detach a
	 * kernel driver bound to it. It returns -1 when there are no devices, no match, the open fails
	 * or the claim fails, and 0 otherwise. A repeat call first releases the old interface and
	 * connection.
	 */
	public int init() {
		if (mConnection != null)
			{
			if (mInterface != null) {
				mConnection.releaseInterface(mInterface);
				mInterface = null;
			}

			mConnection.close();
			mDevice = null;
			mConnection = null;
		}
		mDevice = null;

		HashMap <String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			for (UsbDevice device : deviceList.values()) {
				if (device.getVendorId() == VendorID && device.getProductId() == ProductID) {
					mDevice = device;
					break;
				}
            }

			if (mDevice == null) {
				return -1;
            }

			mInterface = mDevice.getInterface(0);

			mConnection = mUsbManager.openDevice(mDevice);
			if (mConnection == null) {
				return -1;
            }

			if (mInterface == null || !mConnection.claimInterface(mInterface, true)) {
				return -1;
            }
		} else {
			return -1;
        }

		return 0;
    }

	public void close() {

		if (mConnection != null) {
			mConnection.close();
        }
    }

	private int read_uac_class_data(byte[] readbuffer, int length) {
		byte[] buffertemp = new byte [8];
		int pos = 0;

		// The chunk count rounds up: length 20 gives 19/8+1 = 3 reads, and the last 4 bytes of the
		// third chunk are dropped. Length 0 still gives one read, because -1/8 truncates to 0.
		for (int i = 0; i < (length - 1) / 8 + 1; i++) {
			int ret = mConnection.controlTransfer(0xa1, USB_GET_CUR, USB_DATA, 0x400, buffertemp,
				buffertemp.length, 1000);
			// The first negative result ends the loop and is returned; otherwise the method
			// returns 0, not a byte count.
			if (ret < 0) {
				return ret;
            }

			for (int j = 0; j < 8 && pos < length; j++, pos++) {
				readbuffer[pos] = buffertemp[j];
            }
        }

		return 0;
    }

	private int write_uac_class_data(byte[] writebuffer, int length) {
		byte[] buffertemp = new byte [8];
		int pos = 0;

		for (int i = 0; i < (length - 1) / 8 + 1; i++) {
			for (int j = 0; j < 8; j++) {
				// Bytes past length are sent as zeros, so with length 20 the last chunk holds 4
				// data bytes and 4 zero bytes.
				if (pos < length) {
					buffertemp[j] = writebuffer[pos++];
                } else {
					buffertemp[j] = 0;
                }
            }

			int ret = mConnection.controlTransfer(0x21, USB_SET_CUR, USB_DATA, 0x400, buffertemp,
				buffertemp.length, 1000);
			if (ret < 0) {
				return ret;
            }
        }

		return 0;
    }

	/**
	 * Splits the value little-endian: 0x00012345 gives {0x45, 0x23, 0x01, 0x00}.
	 */
	private byte[] GetByteFromInt(int data) {
		byte[] temp = new byte [4];

		temp[0] = ((byte)(data & 0xff));
		temp[1] = ((byte)(data >> 8 & 0xff));
		temp[2] = ((byte)(data >> 16 & 0xff));
		temp[3] = ((byte)(data >> 24 & 0xff));

		return temp;
    }

	public int ReadMem(int pAddr, byte[] readbuffer, int Len) {
		byte[] addrt = GetByteFromInt(pAddr);
		byte[] lent = GetByteFromInt(Len);
		// Only bytes 0-1 of the address and of the length go into the command, so pAddr 0x1FEA0 is
		// sent as 0xFEA0.
		byte[] buffer = {
			0x00, -62, addrt[0], addrt[1], lent[0], lent[1], 0, 0
        };

		// The command must be accepted before the data phase starts; a negative result returns
		// here and readbuffer is left untouched.
		int ret = mConnection.controlTransfer(0x21, USB_SET_CUR, USB_COMMAND, 0x400, buffer,
			buffer.length, 1000);
		if (ret < 0) {
			return ret;
        }

		ret = read_uac_class_data(readbuffer, Len);
		if (ret < 0) {
			return ret;
        }

		return 0;
    }

	public int WriteMem(int pAddr, byte[] writebuffer, int Len) {
		byte[] addrt = GetByteFromInt(pAddr);
		byte[] lent = GetByteFromInt(Len);
		byte[] buffer = {
			0x00, -126, addrt[0], addrt[1], lent[0], lent[1], 0, 0
        };

		int ret = mConnection.controlTransfer(0x21, USB_SET_CUR, USB_COMMAND, 0x400, buffer,
			buffer.length, 1000);
		if (ret < 0) {
			return ret;
        }

		ret = write_uac_class_data(writebuffer, Len);
		if (ret < 0) {
			return ret;
        }

		return 0;
    }

	/**
	 * Same two-step exchange as ReadMem with a different operation byte; here the I2C address
	 * fills the address field.
	 */
	public int I2CSuperRead(int address, byte[] readbuffer, int length) {
		byte[] maddress = GetByteFromInt(address);
		byte[] mlength = GetByteFromInt(length);
		byte[] buffer = {
			0x00, -14, maddress[0], maddress[1], mlength[0], mlength[1], 0, 0
        };

		int ret = mConnection.controlTransfer(0x21, USB_SET_CUR, USB_COMMAND, 0x400, buffer,
			buffer.length, 1000);
		if (ret < 0) {
			return ret;
        }

		ret = read_uac_class_data(readbuffer, length);
		if (ret < 0) {
			return ret;
        }

		return 0;
    }

	public int I2CSuperWrite(int address, byte[] writebuffer, int length) {
		byte[] maddress = GetByteFromInt(address);
		byte[] mlength = GetByteFromInt(length);
		byte[] buffer = {
			0x00, -78, maddress[0], maddress[1], mlength[0], mlength[1], 0, 0
        };

		int ret = mConnection.controlTransfer(0x21, USB_SET_CUR, USB_COMMAND, 0x400, buffer,
			buffer.length, 1000);
		if (ret < 0) {
			return ret;
        }

		ret = write_uac_class_data(writebuffer, length);
		if (ret < 0) {
			return ret;
        }

		return 0;
    }
}

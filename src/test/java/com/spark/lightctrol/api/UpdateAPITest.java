package com.spark.lightctrol.api;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dock.ShadowDockConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateAPITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void plugInDock() {
        // attach() calls reset(), so the dock's static state and the loaderFails, readsFail and
        // lastSectorFails flags set by an earlier test start cleared.
        ShadowDockConnection.attach();
        context = RuntimeEnvironment.getApplication();
    }

    /** An image of three sectors: header with entry point 2 and version 1-2-3-4, "SFSM" with one sector, "SFSK". */
    private File image() throws IOException {
        // Three 4096-byte sectors: the header at 0, "SFSM" at 4096 with its sector count at byte
        // 4100, and "SFSK" at 8192.
        byte[] image = new byte[3 * 4096];
        image[44] = 2;
        for (int i = 0; i < 4; i++) {
            // The version words sit at 0x40, 0x44, 0x48 and 0x4C with only the low byte set, so
            // they read back as "1-2-3-4".
            image[0x40 + 4 * i] = (byte) (i + 1);
        }
        System.arraycopy("SFSM".getBytes(), 0, image, 4096, 4);
        image[4096 + 4] = 1;
        System.arraycopy("SFSK".getBytes(), 0, image, 2 * 4096, 4);
        return file("image.sfs", image);
    }

    private File file(String name, byte[] data) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void updateBootloaderWritesTheImageWhoseVersionThenReadsBack() throws Exception {
        UpdateAPI api = new UpdateAPI(context, null);
        // A freshly reset dock has a zeroed active partition, so the version starts as 0-0-0-0.
        assertEquals("0-0-0-0", api.getHardwareVersion());
        final CountDownLatch finished = new CountDownLatch(1);
        api.setmFreshProgress(new freshProgress() {
            @Override
            public void show(boolean flag) {
                // Only show(false) counts the latch down; the test waits on it as the end of the
                // update.
                if (!flag) {
                    finished.countDown();
                }
            }
        });

        // two blocks: a full 4 KB one and a short one
        byte[] bootloader = new byte[4096 + 8];
        // Byte 4100 is in the 8-byte block, so that block carries non-zero data into the checksum
        // the loader checks.
        bootloader[4100] = 7;
        api.UpdateBootloader(file("boot.bin", bootloader).getPath(), image().getPath());

        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // The version now comes from the partition just written, which became active only when its
        // last sector was written.
        assertEquals("1-2-3-4", api.getHardwareVersion());
    }

    @Test
    public void aBootloaderTheDockAbortsFailsTheUpdate() throws Exception {
        ShadowDockConnection.loaderFails = true;
        UpdateAPI api = new UpdateAPI(context, null);
        assertFalse(api.runUpdate(file("boot.bin", new byte[8]).getPath(), image().getPath()));
    }

    @Test
    public void aLastSectorTheDockFailsToWriteFailsTheUpdate() throws Exception {
        UpdateAPI api = new UpdateAPI(context, null);
        String boot = file("boot.bin", new byte[8]).getPath();
        // The first run succeeds, so the second one fails only because of lastSectorFails.
        assertTrue(api.runUpdate(boot, image().getPath()));
        ShadowDockConnection.lastSectorFails = true;
        assertFalse(api.runUpdate(boot, image().getPath()));
    }

    @Test
    public void aMissingImageFileFailsTheUpdate() throws Exception {
        UpdateAPI api = new UpdateAPI(context, null);
        assertFalse(api.runUpdate(file("boot.bin", new byte[8]).getPath(),
                new File(folder.getRoot(), "missing.sfs").getPath()));
    }

    @Test
    public void sfsFileVersionIsParsedAndAShortFileIsUnknown() throws Exception {
        UpdateAPI api = new UpdateAPI(context, null);
        assertEquals(", current sfs file version:1-2-3-4", api.getSFSFileVersion(image().getPath()));
        // A 255-byte file reads as unknown, while the 256-byte file in the next test is parsed.
        assertEquals(", current sfs file version:unknown",
                api.getSFSFileVersion(file("short.sfs", new byte[255]).getPath()));
    }

    @Test
    public void anSfsFileWithoutVersionMarkerHasVersionZero() throws Exception {
        byte[] image = new byte[256];
        // These version bytes are non-zero, so a 0-0-0-0 result comes from the missing marker and
        // not from zeroed bytes.
        image[0x40] = 1;
        image[0x43] = (byte) 0xff;
        assertEquals(", current sfs file version:0-0-0-0",
                new UpdateAPI(context, null).getSFSFileVersion(file("plain.sfs", image).getPath()));
    }

    @Test
    public void settingMicOutputRoutesTheMicrophone() {
        new UpdateAPI(context, null).SettingMicOutput();
        // dspWord(0x0c) is the voice processor's little-endian word at byte 12.
        assertEquals(0xC1010000, ShadowDockConnection.dspWord(0x0c));

        // Clearing the registers here means the second check proves that CtrlCmdAPI wrote the word
        // itself.
        ShadowDockConnection.reset();
        assertEquals(0, new CtrlCmdAPI(context).SettingMicOutput());
        assertEquals(0xC1010000, ShadowDockConnection.dspWord(0x0c));
    }

    @Test
    public void aRedLightWhoseByteCannotBeReadIsLeftAlone() {
        ShadowDockConnection.readsFail = true;
        // With reads failing, the byte at 0xFEA7 cannot be read first, so the call gives -4 and
        // the LED bits stay clear.
        assertEquals(-4, new CtrlCmdAPI(context).setRedLight(true));
        assertFalse(ShadowDockConnection.redLight());
    }

    @Test
    public void aFailedDockReadIsAnErrorNotData() {
        I2cBridge bridge = new I2cBridge(new UpdateAPI(context, null));
        ShadowDockConnection.readsFail = true;
        // Failed reads return -1 from controlTransfer, and readBytes must pass on a negative
        // result rather than report the buffer as data.
        assertTrue(bridge.readBytes(0, new byte[4], 4) < 0);
    }
}

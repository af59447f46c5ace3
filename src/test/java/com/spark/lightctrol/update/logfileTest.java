package com.spark.lightctrol.update;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class logfileTest {

    @Test
    public void writesTimestampedLinesToANewFileUnderExternalStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "dock");
        // The folder must not exist beforehand, so that the logfile is the one that creates it.
        assertFalse(dir.exists());

        logfile log = new logfile("dock", Robolectric.buildActivity(Activity.class).get());
        log.logprintf("update start");
        log.logprintf("update end");
        log.LogClose();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("log\\d+\\.txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Each line is "[n]: text" with a 1- to 6-digit stamp and a newline, and nothing else is
        // in the file.
        assertTrue(text, text.matches("\\[\\d{1,6}]: update start\n\\[\\d{1,6}]: update end\n"));
    }

    @Test
    public void aLogThatCannotBeOpenedIgnoresLines() throws Exception {
        // a file where the log's folder should be
        File taken = new File(Environment.getExternalStorageDirectory(), "update");
        // The external storage root may not exist yet.
        taken.getParentFile().mkdirs();
        assertTrue(taken.createNewFile());

        logfile log = new logfile("update", Robolectric.buildActivity(Activity.class).get());
        log.logprintf("update start");
        log.LogClose();
        // Zero length shows that nothing was written into the file sitting at the folder's path.
        assertEquals(0, taken.length());
    }
}

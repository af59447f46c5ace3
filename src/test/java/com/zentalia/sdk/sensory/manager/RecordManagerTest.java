package com.zentalia.sdk.sensory.manager;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaServiceStandIn;
import com.amazon.alexa.api.AlexaServices;
import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.utils.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dock.ShadowDockConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    /** Microphone reads so far; each is one engine frame (2000 samples). */
    static final AtomicInteger reads = new AtomicInteger();

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowDockConnection.reset();
        AlexaServiceStandIn.reset();
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        resetSingletons();
        AlexaServiceStandIn.reset();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void burstAfterQuietOpensAssistAndStartsRecognition() {
        PendingIntent done = PendingIntent.getBroadcast(app, 0, new Intent("signed-in"), PendingIntent.FLAG_IMMUTABLE);
        AlexaServices.Account.logIn(AlexaManager.getInstance(app), done, done);
        final float[] level = {0f};
        AlexaServices.Recognize.registerUserSpeechListener(AlexaManager.getInstance(app), v -> level[0] = Math.max(level[0], v));
        feed(5);
        RecordManager.getInstance(app).start(true);

        Intent[] assist = {null};
        await(() -> (assist[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_ASSIST, assist[0].getAction());
        assertTrue(assist[0].getBooleanExtra("used", false));
        assertEquals(MainActivity.class.getName(), assist[0].getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, assist[0]).setup();
        // The recognition gets the microphone's audio (sine of amplitude 10000: level about 0.2).
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return level[0] > 0.15f;
        });
        TextView state = (TextView) main.get().findViewById(R.id.tv_state_main_activity);
        assertEquals(app.getString(R.string.text_status_listening), state.getText().toString());
        assertFalse(main.get().getIntent().hasExtra("used"));
    }

    @Test
    public void quietAudioAloneOpensNothing() {
        feed(Integer.MAX_VALUE);
        RecordManager.getInstance(app).start(true);
        await(() -> reads.get() > 12);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingModelFileLeavesEngineUninitialised() {
        // A directory where a model file belongs: not copied over, and not a file for the engine.
        assertTrue(new File(app.getFilesDir(), "amazon_alexa_en_US_sfs14_am.raw").mkdirs());
        feed(5);
        RecordManager.getInstance(app).start(true);
        await(() -> reads.get() > 0 && !RecordManager.getInstance(app).isRecording());
        assertEquals(1, reads.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Feeds the microphone quietFrames reads of silence, then a loud sine, 20 ms a read. */
    public static void feed(final int quietFrames) {
        reads.set(0);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                boolean loud = reads.getAndIncrement() >= quietFrames;
                for (int i = 0; i + 1 < size; i += 2) {
                    out.putShort(i, (short) (loud ? 10000 * Math.sin(i * 0.1) : 0));
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stops RecordManager's threads and forgets it and AlexaManager (both hold a test's
     * application) and the log listeners of activities other tests left behind.
     */
    public static void resetSingletons() throws Exception {
        field(Log.class, "sListeners").set(null, null);
        RecordManager manager = (RecordManager) field(RecordManager.class, "mRecordManager").get(null);
        if (manager != null) {
            manager.stop();
            for (String name : new String[]{"mExecutorService", "mExecutorServiceWakeWord"}) {
                ExecutorService executor = (ExecutorService) field(RecordManager.class, name).get(manager);
                executor.shutdownNow();
                assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
            }
            field(RecordManager.class, "mRecordManager").set(null, null);
        }
        field(AlexaManager.class, "mAlexaManager").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

package com.zentalia.sdk.sensory.manager;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaServices;
import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.global.AppConfig;
import com.lenovo.alexa.manager.AlexaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static com.lenovo.alexa.AppTestSupport.await;
import static com.lenovo.alexa.AppTestSupport.feedMicrophone;
import static com.lenovo.alexa.AppTestSupport.field;
import static com.lenovo.alexa.AppTestSupport.microphoneReads;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.signIn;
import static com.lenovo.alexa.AppTestSupport.start;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        setUpApp();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    @Test
    public void burstAfterQuietOpensAssistAndStartsRecognition() {
        // FLAG_IMMUTABLE is set because Android 12 and later reject a PendingIntent that has no
        // mutability flag.
        PendingIntent done = PendingIntent.getBroadcast(app, 0, new Intent("signed-in"), PendingIntent.FLAG_IMMUTABLE);
        AlexaServices.Account.logIn(AlexaManager.getInstance(app), done, done);
        final float[] level = {0f};
        // The listener keeps the highest level seen, so one loud chunk is enough for the wait
        // below.
        AlexaServices.Recognize.registerUserSpeechListener(AlexaManager.getInstance(app), v -> level[0] = Math.max(level[0], v));
        // Five quiet reads (100 ms) come before the sine, so the burst follows quiet.
        feed(5);
        RecordManager.getInstance(app).start(true);

        Intent[] assist = {null};
        await(() -> (assist[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_ASSIST, assist[0].getAction());
        // MainActivity is expected to strip this "used" extra once started, as the last check
        // shows.
        assertTrue(assist[0].getBooleanExtra("used", false));
        assertEquals(MainActivity.class.getName(), assist[0].getComponent().getClassName());

        MainActivity main = start(MainActivity.class, assist[0]);
        // The recognition gets the microphone's audio (sine of amplitude 10000: level about 0.2).
        await(() -> level[0] > 0.15f);
        TextView state = (TextView) main.findViewById(R.id.tv_state_main_activity);
        assertEquals(app.getString(R.string.text_status_listening), state.getText().toString());
        assertFalse(main.getIntent().hasExtra("used"));
    }

    @Test
    public void quietAudioAloneOpensNothing() {
        // Integer.MAX_VALUE quiet reads means the audio never gets loud.
        feed(Integer.MAX_VALUE);
        RecordManager.getInstance(app).start(true);
        // More than 12 reads is over 240 ms of silence with no activity started.
        await(() -> microphoneReads.get() > 12);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingModelFileLeavesEngineUninitialised() {
        // A directory where a model file belongs: not copied over, and not a file for the engine.
        assertTrue(new File(app.getFilesDir(), "amazon_alexa_en_US_sfs14_am.raw").mkdirs());
        feed(5);
        RecordManager.getInstance(app).start(true);
        // The test waits for the first read and for recording to stop.
        await(() -> microphoneReads.get() > 0 && !RecordManager.getInstance(app).isRecording());
        // Exactly one read shows that recording stops after its first read when the engine is not
        // set up.
        assertEquals(1, microphoneReads.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recognitionStartedAgainKeepsGettingAudio() throws Exception {
        // No dock and the wake word switched off: each recognition has its own recording task.
        boolean turnedOn = AppConfig.getInstance(app).isTurnOnWakeWord();
        Field wakeWord = field(AppConfig.class, "mTurnOnWakeWord");
        // The field is static (set with a null receiver), so it outlives this test and is restored
        // in finally.
        wakeWord.set(null, false);
        try {
            signIn();
            AlexaManager.getInstance(app).connect();
            await(() -> AlexaManager.getInstance(app).isConnected());
            AtomicInteger chunks = new AtomicInteger();
            AlexaServices.Recognize.registerUserSpeechListener(AlexaManager.getInstance(app), v -> chunks.incrementAndGet());
            // feed(0) makes the audio loud from the first read.
            feed(0);
            RecordManager.getInstance(app).setMode(RecordManager.Mode.RECOGNIZE);
            await(() -> chunks.get() > 0);

            // The first task is cancelled while running; the new recognition's sink must stay open.
            RecordManager.getInstance(app).setMode(RecordManager.Mode.RECOGNIZE);
            // The count is reset after the restart, so more than ten chunks show that audio keeps
            // reaching the new recognition.
            chunks.set(0);
            await(() -> chunks.get() > 10);
        } finally {
            wakeWord.set(null, turnedOn);
        }
    }

    /** Feeds the microphone quietFrames reads of silence, then a loud sine, 20 ms a read. */
    private static void feed(int quietFrames) {
        feedMicrophone(20, (read, index) ->
                read < quietFrames ? 0 : (int) (10000 * Math.sin(index * 0.2)));
    }
}

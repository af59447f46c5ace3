package com.lenovo.alexa.manager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.os.Process;
import android.os.SystemClock;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaState;
import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.fragment.content.ContentFragment;
import com.lenovo.alexa.service.DockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import dock.ShadowDockConnection;
import dock.ShadowDockConnection.Light;

import static com.lenovo.alexa.AppTestSupport.await;
import static com.lenovo.alexa.AppTestSupport.feedMicrophone;
import static com.lenovo.alexa.AppTestSupport.field;
import static com.lenovo.alexa.AppTestSupport.idle;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.shownContent;
import static com.lenovo.alexa.AppTestSupport.signIn;
import static com.lenovo.alexa.AppTestSupport.startController;
import static com.lenovo.alexa.AppTestSupport.startDockService;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dock's light and mute button, from MainActivity's ContentFragment and the DockService. */
@RunWith(RobolectricTestRunner.class)
public class DockManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> activity;
    private ContentFragment content;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a quiet microphone, for the wake word the dock service keeps running
        feedMicrophone(80, (read, index) -> 0);
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    @Test
    public void dockLightFollowsTheAssistantState() {
        ShadowDockConnection.attach();
        launch();

        assertLight(AlexaState.LISTENING, Light.ON);
        assertLight(AlexaState.THINKING, Light.BREATHING_3);
        assertLight(AlexaState.SPEAKING, Light.BREATHING_1);
        assertLight(AlexaState.IDLE, Light.OFF);
    }

    @Test
    public void errorFlashesTheRedLightThenTurnsItOffOrBackOnWhileMuted() throws Exception {
        ShadowDockConnection.attach();
        launch();
        long start = SystemClock.uptimeMillis();
        state(AlexaState.ERROR);
        drain();
        // six 600 ms steps, on and off, ending off
        assertTrue(SystemClock.uptimeMillis() - start >= 3600);
        assertFalse(ShadowDockConnection.redLight());

        ShadowDockConnection.pressMute();
        DockManager.getInstance().checkMuteState();
        state(AlexaState.ERROR);
        drain();
        assertTrue(ShadowDockConnection.redLight());
    }

    @Test
    public void muteGivesPrivacyTextAndSoundAndTheToastInTheBackground() throws Exception {
        ShadowDockConnection.attach();
        launch();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DockService.class.getName()));
        startDockService(started);
        final TextView stateText = content.getView().findViewById(R.id.tv_state_main_activity);
        final String privacy = app.getString(R.string.text_status_privacy);
        String toast = app.getString(R.string.text_toast_mute);

        ShadowDockConnection.pressMute();
        await(() -> privacy.contentEquals(stateText.getText())
                && played(R.raw.med_state_privacy_mode_on_tth));
        idle();
        assertFalse(ShadowToast.showedToast(toast));

        ShadowDockConnection.releaseMute();
        await(() -> !privacy.contentEquals(stateText.getText())
                && played(R.raw.med_state_privacy_mode_off_tth));

        ActivityManager.RunningAppProcessInfo background = new ActivityManager
                .RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        ShadowDockConnection.pressMute();
        await(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void withoutTheDockLightsDoNothing() throws Exception {
        UsbDevice dock = ShadowDockConnection.attach();
        launch();
        assertLight(AlexaState.LISTENING, Light.ON);

        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(dock);
        activity.pause().resume();
        await(() -> !DockManager.getInstance().isConnected());
        state(AlexaState.THINKING);
        drain();

        assertEquals(Light.ON, ShadowDockConnection.light());
        TextView stateText = content.getView().findViewById(R.id.tv_state_main_activity);
        assertEquals(app.getString(R.string.text_status_thinking), stateText.getText().toString());
    }

    /** MainActivity with the account signed in, showing ContentFragment, the dock connected. */
    private void launch() {
        activity = startController(MainActivity.class, new Intent(app, MainActivity.class));
        content = shownContent(activity.get());
        await(() -> DockManager.getInstance().isConnected());
    }

    private void state(AlexaState state) {
        content.onAlexaStateChanged(state);
        idle();
    }

    private void assertLight(AlexaState state, Light light) {
        state(state);
        await(() -> ShadowDockConnection.light() == light);
    }

    /** Waits for the light commands given so far to have run. */
    private static void drain() throws Exception {
        ((ExecutorService) field(DockManager.class, "mExecutorService")
                .get(DockManager.getInstance())).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** Whether the dock service's sounds played the raw resource. */
    private static boolean played(int sound) {
        try {
            SoundPool pool = (SoundPool) field(SoundManager.class, "mSoundPool").get(null);
            return pool != null && shadowOf(pool).wasResourcePlayed(sound);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

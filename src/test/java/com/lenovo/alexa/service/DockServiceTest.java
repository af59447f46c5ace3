package com.lenovo.alexa.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.alexa.R;
import com.zentalia.sdk.sensory.manager.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

import static com.lenovo.alexa.AppTestSupport.await;
import static com.lenovo.alexa.AppTestSupport.feedMicrophone;
import static com.lenovo.alexa.AppTestSupport.idle;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.startDockService;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityManager activityManager;
    private DockService service;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        feedMicrophone(20, (read, index) -> 0);
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    @Test
    public void notificationPausesAndRestartsWakeWord() {
        service = startDockService(null);
        awaitButton(R.drawable.notifi_wakeword_pause);
        assertTrue(RecordManager.getInstance(app).isRecording());

        app.sendBroadcast(new Intent("notification_stop_wakeword").setPackage(app.getPackageName()));
        idle();
        awaitButton(R.drawable.notifi_wakeword_start);
        assertFalse(RecordManager.getInstance(app).isRecording());

        app.sendBroadcast(new Intent("notification_st_wakeword").setPackage(app.getPackageName()));
        idle();
        awaitButton(R.drawable.notifi_wakeword_pause);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopsItselfWhenTheAppHasNoTaskLeft() {
        service = startDockService(null);
        shadowOf(activityManager).setAppTasks(Collections.emptyList());
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Waits until the notification's wake word button shows the given picture. */
    private void awaitButton(int drawable) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> {
            Notification notification = shadowOf(manager).getNotification(110);
            View view = notification.contentView.apply(app, new FrameLayout(app));
            ImageView button = (ImageView) view.findViewById(R.id.stop_restart_btn);
            return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
        });
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
    }
}

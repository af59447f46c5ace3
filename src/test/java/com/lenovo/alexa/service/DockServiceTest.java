package com.lenovo.alexa.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.alexa.R;
import com.zentalia.sdk.sensory.manager.RecordManager;
import com.zentalia.sdk.sensory.manager.RecordManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.Collections;

import dock.ShadowDockConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DockServiceTest {
    private Application app;
    private ActivityManager activityManager;
    private ServiceController<DockService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowDockConnection.reset();
        RecordManagerTest.resetSingletons();
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        RecordManagerTest.feed(Integer.MAX_VALUE);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            Field checkThread = DockService.class.getDeclaredField("mCheckThread");
            checkThread.setAccessible(true);
            Thread thread = (Thread) checkThread.get(controller.get());
            controller.destroy();
            thread.join(10000);
        }
        RecordManagerTest.resetSingletons();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void notificationPausesAndRestartsWakeWord() {
        controller = Robolectric.buildService(DockService.class).create();
        awaitButton(R.drawable.notifi_wakeword_pause);
        assertTrue(RecordManager.getInstance(app).isRecording());

        app.sendBroadcast(new Intent("notification_stop_wakeword").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        awaitButton(R.drawable.notifi_wakeword_start);
        assertFalse(RecordManager.getInstance(app).isRecording());

        app.sendBroadcast(new Intent("notification_st_wakeword").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        awaitButton(R.drawable.notifi_wakeword_pause);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void stopsItselfWhenTheAppHasNoTaskLeft() {
        controller = Robolectric.buildService(DockService.class).create();
        shadowOf(activityManager).setAppTasks(Collections.emptyList());
        RecordManagerTest.await(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    /** Waits until the notification's wake word button shows the given picture. */
    private void awaitButton(int drawable) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RecordManagerTest.await(() -> {
            Notification notification = shadowOf(manager).getNotification(110);
            View view = notification.contentView.apply(app, new FrameLayout(app));
            ImageView button = (ImageView) view.findViewById(R.id.stop_restart_btn);
            return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
        });
        assertEquals(110, shadowOf(controller.get()).getLastForegroundNotificationId());
    }
}

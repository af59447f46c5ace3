/*
 * Runs a foreground service whose background thread polls every 200 ms: it has DockManager check
 * the mute state, stops the service when the app has no tasks left, restarts wake-word recording
 * unless the user paused it, and refreshes the ongoing notification. The notification's button
 * sends a broadcast limited to this package, and the inner receiver handles it by stopping or
 * restarting recording. pauseStopWakeword is the flag shared by that receiver and the poll loop.
 * Dock mute changes play a sound and may post a toast. onCreate wires all of this up, and
 * onDestroy tears it down in roughly the reverse order.
 */
package com.lenovo.alexa.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.manager.DockManager;
import com.lenovo.alexa.manager.SoundManager;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.utils.Log;
import com.zentalia.sdk.sensory.manager.RecordManager;

import java.util.List;

public class DockService extends Service implements DockManager.DockingStateChangeListener {
    /**
     * Broadcast actions carried by the notification button and matched by NotificationReceiver;
     * STOP_SERVICE is registered but its case does nothing.
     */
    private static final String START_WAKEWORD = "notification_st_wakeword";
    private static final String STOP_WAKEWORD = "notification_stop_wakeword";
    private static final String STOP_SERVICE = "notification_stop_service";
    public static final String CHANNEL_ID = "tblenovo.channel.alexa";
    /**
     * Shared by every PendingIntent built here; the start and stop intents differ in action, so
     * they still resolve to distinct PendingIntents, and FLAG_UPDATE_CURRENT refreshes any
     * existing match.
     */
    private static final int SERVICE_REQUEST_CODE = 101;
    private CheckThread mCheckThread;
    private static final Log.Tag TAG = new Log.Tag("DockService");
    private NotificationManager mNotificationManager;
    private static final int ID_NOTIFICATION = 110;

    /**
     * Last recording and notification-permission state shown in the notification, so
     * updateNotification rebuilds it only when one of them changes.
     */
    private boolean isRecording;
    private boolean isNotifyEnabled;
    private ActivityManager activityManager;
    /**
     * Set once the user taps stop and cleared by start; the poll loop reads it from its own
     * thread, hence volatile.
     */
    private volatile boolean pauseStopWakeword;
    private Handler mHandler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[onCreate]");
        // Main-looper handler so the mute toast is shown on the main thread whatever thread the
        // dock callback arrives on.
        mHandler=new Handler(Looper.getMainLooper());
        // Registered before the poll thread starts, so mute changes found by its first
        // checkMuteState call reach this listener.
        DockManager.getInstance().registerDockingStateChangeListener(this);
        SoundManager.init(this);
        // Posts the notification and enters the foreground before any polling begins.
        initNotification();
        execute();
        registerNotificationReceiver();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        // Only raises the flag; the loop ends after its current pass, and its finally block stops
        // recording.
        if(mCheckThread!=null){
            mCheckThread.stopThread();
        }
        stopForeground(true);
        DockManager.getInstance().deregisterDockingStateChangeListener(this);
        SoundManager.release();
        unregisterNotificationReceiver();
        super.onDestroy();
    }

    /**
     * Replaces any running poll thread; the old one exits after its current 200 ms pass, so two
     * threads can briefly overlap.
     */
    public void execute() {
        if (mCheckThread != null) {
            mCheckThread.stopThread();
        }
        mCheckThread = new CheckThread();
        mCheckThread.start();
    }

    @Override
    public void onDockingConnectStateChange(boolean isConnected) {

    }

    @Override
    public void onDockingMuteStateChange(boolean isMute) {
            // Plays the privacy-on sound when muted and the privacy-off sound when unmuted.
            if (isMute ) {

            SoundManager.play(this, SoundManager.sPrivacyModeOnSoundId);
            } else {
            SoundManager.play(this, SoundManager.sPrivacyModeOffSoundId);
        }
           // The toast appears only on mute and only when AppUtils.isBackground reports true.
           if(isMute){
            if(AppUtils.isBackground(this)&&mHandler!=null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DockService.this,R.string.text_toast_mute,Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

    }

    /**
     * Builds the first notification from the field default, false, so it initially shows the start
     * button; the first updateNotification pass then corrects it.
     */
    public void initNotification() {
        if (null == mNotificationManager)
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = getNotification(isRecording);
        mNotificationManager.notify(ID_NOTIFICATION, notification);
        startForeground(ID_NOTIFICATION, notification);
    }

    public void updateNotification() {
        if (null == mNotificationManager)
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // For example, if recording has just begun, the field is false but RecordManager reports
        // true, so both cached fields are refreshed and the notification is rebuilt with the pause
        // button; on later passes nothing has changed, so nothing is posted.
        if (isRecording != RecordManager.getInstance(this).isRecording() || isNotifyEnabled != mNotificationManager.areNotificationsEnabled()) {
            isRecording = RecordManager.getInstance(this).isRecording();
            isNotifyEnabled = mNotificationManager.areNotificationsEnabled();
            Notification notification = getNotification(isRecording);
            mNotificationManager.notify(ID_NOTIFICATION, notification);
            startForeground(ID_NOTIFICATION, notification);
        }


    }

    public Notification getNotification(boolean isRecording) {
        Notification.Builder builder = new Notification.Builder(this);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        // Channels exist only from API 26; re-creating the same channel id on every rebuild does
        // not duplicate it.
        if(Build.VERSION.SDK_INT >= 26){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "alexa", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // While recording, the button shows pause and sends STOP_WAKEWORD; otherwise it shows
        // start and sends START_WAKEWORD.
        if(isRecording){
            contentView.setTextViewText(R.id.tv_content_notification_layout, getResources().getString(R.string.notification_main_text));
            contentView.setImageViewResource(R.id.stop_restart_btn, R.drawable.notifi_wakeword_pause);
            Intent stopIntent = new Intent(STOP_WAKEWORD);
            stopIntent.setPackage(getPackageName());
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, SERVICE_REQUEST_CODE, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.stop_restart_btn, stopPendingIntent);
        }else{
            contentView.setTextViewText(R.id.tv_content_notification_layout, getResources().getString(R.string.notification_wakeword_invalid));
            contentView.setImageViewResource(R.id.stop_restart_btn, R.drawable.notifi_wakeword_start);
            Intent startIntent = new Intent(START_WAKEWORD);
            startIntent.setPackage(getPackageName());
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, SERVICE_REQUEST_CODE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.stop_restart_btn, startPendingIntent);
        }

        // A tap on the body of the notification opens MainActivity.
        Intent launchIntent = new Intent(this, MainActivity.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(this, SERVICE_REQUEST_CODE, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_content, launchPendingIntent);
        builder.setCustomContentView(contentView)
                .setSmallIcon(R.mipmap.ic_launcher_notifi)
                .setStyle(new Notification.DecoratedCustomViewStyle());
        return builder.build();
    }

    public void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(STOP_WAKEWORD);
        filter.addAction(START_WAKEWORD);
        filter.addAction(STOP_SERVICE);
        notificationReceiver = new NotificationReceiver();
        // From API 33 the not-exported flag limits delivery to broadcasts from this app, matching
        // the package-scoped intents built above.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }
    }

    public void unregisterNotificationReceiver() {
        if (null != notificationReceiver) {
            unregisterReceiver(notificationReceiver);
        }
    }

    private NotificationReceiver notificationReceiver;

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case STOP_WAKEWORD:
                    AvatarTrackerManager.traceEvent("Home Assistant", "ClickNotificationStopButton");
                    // Set and stopped as one step against the poll loop's check and start, so the
                    // stop holds until START_WAKEWORD.
                    synchronized (DockService.this) {
                        // Setting the flag before stopping means the next poll pass sees it and
                        // does not start recording again.
                        pauseStopWakeword = true;
                        RecordManager.getInstance(DockService.this).stop();
                    }
                    break;
                case START_WAKEWORD:
                    AvatarTrackerManager.traceEvent("Home Assistant", "ClickNotificationStartButton");
                    // Clears the pause so later poll passes keep calling start(false), then starts
                    // at once with true.
                    pauseStopWakeword = false;
                    RecordManager.getInstance(DockService.this).start(true);
                    break;
                case STOP_SERVICE:

                    break;
            }
        }
    }

    /**
     * Poll loop that owns the recording lifecycle while the service lives.
     */
    class CheckThread extends Thread {
        private volatile boolean stopFlag = false;

        @Override
        public void run() {
            try {
                // stopFlag is volatile, since onDestroy sets it from the main thread.
                while (!stopFlag) {
                    DockManager.getInstance().checkMuteState();
                    if (activityManager == null) {
                        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    }
                    // getAppTasks lists this app's own tasks; if none remain, the service stops
                    // itself, and the loop keeps running until onDestroy raises stopFlag.
                    List<ActivityManager.AppTask> list = activityManager.getAppTasks();
                    if (list == null || list.size() == 0) {
                        DockService.this.stopSelf();
                    }
                    // Locks with the stop handler so a tap cannot slip between the flag check and
                    // start.
                    synchronized (DockService.this) {
                        if (!pauseStopWakeword) {
                            RecordManager.getInstance(DockService.this).start(false);
                        }
                    }
                    updateNotification();
                    // A 200 ms sleep gives about five passes per second.
                    SystemClock.sleep(200);
                }
            } finally {
                // Runs even if a pass throws, so recording never outlives the loop.
                RecordManager.getInstance(DockService.this).stop();
            }
        }

        private void stopThread() {
            stopFlag = true;
        }
    }
}

/*
 * Drives the dock's white and red lights and tracks whether the dock is attached and muted. Every
 * light command and state check runs on one single-thread executor, so hardware calls never
 * overlap and run in the order submitted. White-light commands (on, off, flash) share one pending
 * Future and red flashing has its own, so a new command cancels only the previous command of its
 * own kind. checkState re-creates the controller, starts or stops DockService and then queries
 * mute, and listeners hear only real changes.
 */
package com.lenovo.alexa.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lenovo.alexa.global.AppConfig;
import com.lenovo.alexa.service.DockService;
import com.lenovo.alexa.utils.Log;
import com.spark.lightctrol.api.CtrlCmdAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DockManager {
    public enum Speed {FAST, NORMAL, LOW}

    private static final String ACTION_USB_PERMISSION = "ACTION_USB_PERMISSION";
    private static DockManager mDockManager;

    /**
     * There is only one worker thread, so a red flash sleeping between toggles delays every later
     * command, white-light ones included, until it ends.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private static final Log.Tag TAG = new Log.Tag("DockManager");

    private CtrlCmdAPI mCtrlCmdAPI;
    private boolean mConnected;
    /**
     * The last white-light task submitted. Cancelling it drops a queued command that has not
     * started, so a quick on/off sequence settles on the latest request.
     */
    private Future<?> mFutureWhite;
    private Future<?> mFutureRed;
    private boolean mMute;
    private List<DockingStateChangeListener> mListeners;


    private DockManager() {
    }

    public static DockManager getInstance() {
        if (mDockManager == null) {
            mDockManager = new DockManager();
        }
        return mDockManager;
    }

    public void on() {
        try {
            if (mFutureWhite != null) {
                mFutureWhite.cancel(true);
            }
            mFutureWhite = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // The check happens when the task runs, not when it is submitted, so a command
                    // queued before a check finds no dock does nothing.
                    if (mConnected && mCtrlCmdAPI != null) {
                        mCtrlCmdAPI.lightCtrl(1);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[on]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void off() {
        try {
            if (mFutureWhite != null) {
                mFutureWhite.cancel(true);
            }
            mFutureWhite = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mCtrlCmdAPI != null) {
                        mCtrlCmdAPI.lightCtrl(0);
                        // Switching off also sends breathing level 0, so an earlier flash() stops
                        // pulsing.
                        mCtrlCmdAPI.BreathingCtrl(0);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[off]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void flashRed() {
        try {
            if (mFutureRed != null) {
                mFutureRed.cancel(true);
            }
            mFutureRed = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mCtrlCmdAPI != null) {
                        int i = 0;
                        // Six steps turn red on at even i and off at odd i, 600 ms apart: three
                        // blinks over about 3.6 s, ending with the light off.
                        while (mCtrlCmdAPI != null && i < 6) {
                            try {
                                if (i % 2 == 0) {
                                    mCtrlCmdAPI.setRedLight(true);
                                } else {
                                    mCtrlCmdAPI.setRedLight(false);
                                }
                                i++;
                                SystemClock.sleep(600);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The loop leaves red off, so it is switched back on when the last checked
                        // state is muted.
                        if (mCtrlCmdAPI != null && isMute()) {
                            mCtrlCmdAPI.setRedLight(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[flashRed]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void flash(final Speed speed) {
        try {
            if (mFutureWhite != null) {
                mFutureWhite.cancel(true);
            }
            mFutureWhite = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mCtrlCmdAPI != null) {
                        // The breathing level maps LOW to 1, NORMAL to 2 and FAST to 3.
                        switch (speed) {
                            case LOW:
                                mCtrlCmdAPI.BreathingCtrl(1);
                                break;
                            case NORMAL:
                                mCtrlCmdAPI.BreathingCtrl(2);
                                break;
                            case FAST:
                                mCtrlCmdAPI.BreathingCtrl(3);
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[flash]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public synchronized void checkState(final Context context) {
        try {
            // Both checks run in order on the executor, so the mute query sees the controller that
            // checkConnectState just created.
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    checkConnectState(context);
                    checkMuteState();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[checkState]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    //re-creates the light controller and updates whether the dock is connected
    private synchronized void checkConnectState(Context context) {
        boolean connected = false;
        // A new controller replaces the old one on every check, and the connection state comes
        // only from its isInit result.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
        mCtrlCmdAPI = new CtrlCmdAPI(context, permissionIntent);
        if (mCtrlCmdAPI.isInit()) {
            connected = true;
        }
        // DockService keeps running if the dock is present or wake word is on, and stops only when
        // both are false.
        if (!connected && !AppConfig.getInstance(context).isTurnOnWakeWord()) {
            context.stopService(new Intent(context, DockService.class));
        } else {
            context.startService(new Intent(context, DockService.class));
        }
        // Listeners hear only of a change. mConnected starts false, so a first check that finds no
        // dock notifies nobody.
        if (mConnected != connected) {
            mConnected = connected;
            if (mListeners != null) {
                for (DockingStateChangeListener listener : mListeners) {
                    listener.onDockingConnectStateChange(mConnected);
                }
            }
        }
    }

    public boolean isMute() {
        return mMute;
    }

    public synchronized void checkMuteState() {
        boolean mute = false;
        // With no initialised controller, mute is taken as false, so losing the dock while muted
        // reports an unmute.
        if (mCtrlCmdAPI != null && mCtrlCmdAPI.isInit()) {
            mute = mCtrlCmdAPI.queryMuteStatus();
        }
        if (mMute != mute) {
            mMute = mute;
            if (mListeners != null) {
                for (DockingStateChangeListener listener : mListeners) {
                    listener.onDockingMuteStateChange(mMute);
                }
            }
        }
    }

    /**
     * Keeps at most one listener per concrete class: any listener of exactly the same class is
     * removed before the new one is added. CopyOnWriteArrayList lets this loop remove entries
     * while it iterates over its snapshot.
     */
    public void registerDockingStateChangeListener(DockingStateChangeListener listener) {
        if (mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        for (DockingStateChangeListener l : mListeners) {
            if (l.getClass() == listener.getClass()) {
                mListeners.remove(l);
            }
        }
        mListeners.add(listener);
    }

    public void deregisterDockingStateChangeListener(DockingStateChangeListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Callbacks run on the thread that performs the check, which is the executor thread when the
     * check comes through checkState.
     */
    public interface DockingStateChangeListener {
        void onDockingConnectStateChange(boolean connected);

        void onDockingMuteStateChange(boolean mute);
    }
}

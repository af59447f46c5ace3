package com.amazon.alexa.voicechrome.internal.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls the TimerTickCallback every TICK_PERIOD milliseconds, on its own thread, from start()
 * until stop().
 */
public class SpeechUiTimer {
    public static final long TICK_PERIOD = 50;

    public interface TimerTickCallback {
        void update();
    }

    private final TimerTickCallback callback;
    private Timer timer;

    public SpeechUiTimer(TimerTickCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // A daemon thread, so the timer does not keep the process alive; a cancelled Timer cannot
        // be reused, hence a new one.
        timer = new Timer(SpeechUiTimer.class.getSimpleName(), true);
        // First tick at once; at fixed rate, late ticks run back to back to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                callback.update();
            }
        }, 0, TICK_PERIOD);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

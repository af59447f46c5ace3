package com.amazon.alexa.voicechrome.internal.timer;

/**
 * Makes the controller's tick timers.
 */
public class TimerFactory {

    /**
     * Each call returns a new timer, not yet started.
     */
    public SpeechUiTimer create(SpeechUiTimer.TimerTickCallback callback) {
        return new SpeechUiTimer(callback);
    }
}

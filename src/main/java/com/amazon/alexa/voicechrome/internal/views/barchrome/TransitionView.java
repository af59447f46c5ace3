/*
 * Base for views that move between a start look and an end look, either animated or at once.
 * During construction it reads the fade duration, asks the subclass for its two animators and
 * snaps to the start look. start and stop play those animators, while pause and resume jump
 * straight to the start or end look. All four cancel any running animator first, so the two never
 * run together, and isActive follows the last call rather than the end of an animation.
 */
package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.VoiceChromeVisuals;

import java.util.ArrayList;

/**
 * Base view class for transition views
 */
public abstract class TransitionView extends RelativeLayout {
    /**
     * Read from resources before defineAnimators runs, so subclasses can use it when building
     * their animators.
     */
    protected int animationDuration;
    private boolean isActive;
    AnimatorSet startAnimator;
    AnimatorSet stopAnimator;
    private boolean useAnimation;
    /**
     * Copied once when the class is initialized; later changes to
     * VoiceChromeVisuals.loggingEnabled are not seen here.
     */
    private static boolean loggingEnabled = VoiceChromeVisuals.loggingEnabled;

    public TransitionView(Context context) {
        super(context);
        init();
    }

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside the base constructor, before subclass field initializers, so defineAnimators and
     * setToStart must not depend on the subclass's own fields. The returned list needs at least
     * two entries, the start animator at index 0 and the stop animator at index 1.
     */
    private void init() {
        animationDuration = getResources().getInteger(R.integer.voicechrome_fade_duration);
        useAnimation = true;
        ArrayList<AnimatorSet> animators = defineAnimators();
        startAnimator = animators.get(0);
        stopAnimator = animators.get(1);
        setToStart();
    }

    public void pause() {
        if (loggingEnabled) {
            Log.d(TransitionView.class.getSimpleName(), "pause()");
        }
        cancelAnimations();
        setToStart();
        isActive = false;
    }

    public void resume() {
        if (loggingEnabled) {
            Log.d(TransitionView.class.getSimpleName(), "resume()");
        }
        cancelAnimations();
        setToEnd();
        isActive = true;
    }

    public void start() {
        if (loggingEnabled) {
            Log.d(TransitionView.class.getSimpleName(), "start()");
        }
        cancelAnimations();
        startAnimator.start();
        isActive = true;
    }

    public void stop() {
        if (loggingEnabled) {
            Log.d(TransitionView.class.getSimpleName(), "stop()");
        }
        cancelAnimations();
        // With animation off, stop snaps to the start look instead of animating to it.
        if (useAnimation) {
            stopAnimator.start();
        } else {
            setToStart();
        }
        isActive = false;
    }

    private void cancelAnimations() {
        if (startAnimator.isRunning()) {
            startAnimator.cancel();
        }
        if (stopAnimator.isRunning()) {
            stopAnimator.cancel();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    protected boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * set to end
     */
    protected abstract void setToEnd();

    /**
     * set to start
     */
    protected abstract void setToStart();

    /**
     * define animators
     */
    protected abstract ArrayList<AnimatorSet> defineAnimators();

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }
}

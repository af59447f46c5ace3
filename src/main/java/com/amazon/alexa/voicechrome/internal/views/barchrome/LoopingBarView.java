package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A bar view whose bar loops from the start of its fade in until its fade out has ended.
 */
abstract class LoopingBarView extends FadingView {
    /**
     * Assigned in inflateContent, which runs from the super constructor: no initialiser here, or
     * it would be reset to null.
     */
    private ObjectAnimator barAnimator;

    LoopingBarView(Context context) {
        super(context);
    }

    LoopingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    LoopingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the view's layout and returns the animator of its bar, for one period.
     */
    protected abstract ObjectAnimator inflateBar();

    @Override
    protected void inflateContent() {
        barAnimator = inflateBar();
        // Reverse repeat plays there and back, so one full cycle is two periods, e.g. 800 ms for a
        // 400 ms bar.
        barAnimator.setRepeatMode(ValueAnimator.REVERSE);
        barAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void setToEnd() {
        super.setToEnd();
        // Guards against restarting a running bar, which would make it jump back to its first
        // value.
        if (!barAnimator.isStarted()) {
            barAnimator.start();
        }
    }

    @Override
    protected void setToStart() {
        super.setToStart();
        barAnimator.cancel();
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        // Super's defineAnimators calls inflateContent, so barAnimator is set before the listeners
        // below use it.
        ArrayList<AnimatorSet> animators = super.defineAnimators();
        animators.get(0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!barAnimator.isStarted()) {
                    barAnimator.start();
                }
            }
        });
        // Cancelled only once the fade out ends, so the bar keeps moving while it fades.
        animators.get(1).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                barAnimator.cancel();
            }
        });
        return animators;
    }
}

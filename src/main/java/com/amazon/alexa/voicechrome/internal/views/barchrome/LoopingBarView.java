package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A bar view whose bar loops from the start of its fade in until its fade out has ended.
 */
abstract class LoopingBarView extends TransitionView {
    // Assigned in defineAnimators, which runs from the super constructor: no initialiser here.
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
    protected void setToEnd() {
        setAlpha(1f);
        if (!barAnimator.isStarted()) {
            barAnimator.start();
        }
    }

    @Override
    protected void setToStart() {
        setAlpha(0f);
        barAnimator.cancel();
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        barAnimator = inflateBar();
        barAnimator.setRepeatMode(ValueAnimator.REVERSE);
        barAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The bar moves from the start of the fade in until the fade out has ended.
        AnimatorSet start = new AnimatorSet();
        start.play(ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f));
        start.setDuration(animationDuration);
        start.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!barAnimator.isStarted()) {
                    barAnimator.start();
                }
            }
        });
        AnimatorSet stop = new AnimatorSet();
        stop.play(ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f));
        stop.setDuration(animationDuration);
        stop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                barAnimator.cancel();
            }
        });

        ArrayList<AnimatorSet> animators = new ArrayList<>();
        animators.add(start);
        animators.add(stop);
        return animators;
    }
}

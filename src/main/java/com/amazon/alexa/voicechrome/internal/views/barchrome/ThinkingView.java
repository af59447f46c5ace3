package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.alexa.voicechrome.R;

import java.util.ArrayList;

/**
 * The thinking bar, which pulses (fades down and up) while shown.
 */
public class ThinkingView extends TransitionView {
    private static final long BAR_PERIOD = 500;

    // Assigned in defineAnimators, which runs from the super constructor: no initialisers here.
    private View thinkingBar;
    private ObjectAnimator barAnimator;

    public ThinkingView(Context context) {
        super(context);
    }

    public ThinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThinkingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
        inflate(getContext(), R.layout.voicechrome_thinking_view, this);
        thinkingBar = findViewById(R.id.thinking_bar);

        barAnimator = ObjectAnimator.ofFloat(thinkingBar, View.ALPHA, 1f, 0.3f);
        barAnimator.setDuration(BAR_PERIOD);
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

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
 * The speaking bar, which narrows and widens from its middle while shown.
 */
public class SpeakingView extends TransitionView {
    private static final long BAR_PERIOD = 400;

    // Assigned in defineAnimators, which runs from the super constructor: no initialisers here.
    private View speakingBar;
    private ObjectAnimator barAnimator;

    public SpeakingView(Context context) {
        super(context);
    }

    public SpeakingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeakingView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        inflate(getContext(), R.layout.voicechrome_speaking_view, this);
        speakingBar = findViewById(R.id.speaking_bar);

        barAnimator = ObjectAnimator.ofFloat(speakingBar, View.SCALE_X, 1f, 0.6f);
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

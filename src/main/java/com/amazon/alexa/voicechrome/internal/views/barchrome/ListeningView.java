package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.internal.views.util.wave.AmplitudeView;

import java.util.ArrayList;

/**
 * The listening bar, whose width follows the volume through its AmplitudeView.
 */
public class ListeningView extends TransitionView {
    // Assigned in defineAnimators, which runs from the super constructor: no initialiser here.
    private AmplitudeView amplitudeView;

    public ListeningView(Context context) {
        super(context);
    }

    public ListeningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListeningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AmplitudeView getAmplitudeView() {
        return amplitudeView;
    }

    /**
     * @param volume relative volume, 0..1
     */
    public void updateAnimation(float volume) {
        amplitudeView.setAmplitude(volume);
    }

    @Override
    protected void setToEnd() {
        setAlpha(1f);
    }

    @Override
    protected void setToStart() {
        setAlpha(0f);
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        inflate(getContext(), R.layout.voicechrome_listening_view, this);
        amplitudeView = findViewById(R.id.amplitude_view);

        AnimatorSet start = new AnimatorSet();
        start.play(ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f));
        start.setDuration(animationDuration);
        AnimatorSet stop = new AnimatorSet();
        stop.play(ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f));
        stop.setDuration(animationDuration);

        ArrayList<AnimatorSet> animators = new ArrayList<>();
        animators.add(start);
        animators.add(stop);
        return animators;
    }
}

package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A bar chrome view that fades in when it starts and out when it stops.
 */
abstract class FadingView extends TransitionView {

    FadingView(Context context) {
        super(context);
    }

    FadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the view's layout and looks up its parts. Runs from the super constructor, so the
     * fields it assigns have no initialisers.
     */
    protected abstract void inflateContent();

    @Override
    protected void setToEnd() {
        // The end state is fully shown, as at the end of the fade in.
        setAlpha(1f);
    }

    @Override
    protected void setToStart() {
        // The start state is fully hidden, as at the start of the fade in.
        setAlpha(0f);
    }

    /**
     * The fade in, then the fade out.
     */
    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        // Content exists before any animator below targets it.
        inflateContent();

        AnimatorSet start = new AnimatorSet();
        start.play(ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f));
        start.setDuration(animationDuration);
        AnimatorSet stop = new AnimatorSet();
        stop.play(ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f));
        stop.setDuration(animationDuration);

        // Order is relied on: index 0 is the fade in, index 1 the fade out.
        ArrayList<AnimatorSet> animators = new ArrayList<>();
        animators.add(start);
        animators.add(stop);
        return animators;
    }
}

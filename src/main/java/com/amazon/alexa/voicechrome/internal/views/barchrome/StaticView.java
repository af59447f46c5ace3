package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.alexa.voicechrome.R;

/**
 * A still bar with a gradient above it, coloured by state; until a colour is set it shows the
 * dark overlay (as the bar chrome's bottom layer does).
 */
public class StaticView extends FadingView {
    // Assigned in inflateContent, which runs from the super constructor: no initialisers here.
    private View barView;
    private View gradient;

    public StaticView(Context context) {
        super(context);
    }

    public StaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBarColor(@ColorRes int colorRes) {
        // Takes a colour resource id, not a colour value; it is resolved against the current
        // theme.
        barView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setGradientDrawable(@DrawableRes int drawableRes) {
        // Takes a drawable resource id; each call replaces the gradient view's background.
        gradient.setBackgroundResource(drawableRes);
    }

    @Override
    protected void inflateContent() {
        inflate(getContext(), R.layout.voicechrome_static_view, this);
        barView = findViewById(R.id.bar_view);
        gradient = findViewById(R.id.gradient);
    }
}

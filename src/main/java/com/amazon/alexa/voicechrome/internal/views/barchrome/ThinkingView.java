package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.alexa.voicechrome.R;

/**
 * The thinking bar, which pulses (fades down and up) while shown.
 */
public class ThinkingView extends LoopingBarView {
    private static final long BAR_PERIOD = 500;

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
    protected ObjectAnimator inflateBar() {
        inflate(getContext(), R.layout.voicechrome_thinking_view, this);
        // Fades the bar between full and 30% opacity, so it never disappears completely.
        ObjectAnimator bar = ObjectAnimator.ofFloat(findViewById(R.id.thinking_bar),
                View.ALPHA, 1f, 0.3f);
        // 500 ms each way, so one dim-and-brighten cycle takes one second.
        bar.setDuration(BAR_PERIOD);
        return bar;
    }
}

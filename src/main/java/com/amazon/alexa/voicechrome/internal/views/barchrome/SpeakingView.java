package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.alexa.voicechrome.R;

/**
 * The speaking bar, which narrows and widens from its middle while shown.
 */
public class SpeakingView extends LoopingBarView {
    private static final long BAR_PERIOD = 400;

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
    protected ObjectAnimator inflateBar() {
        inflate(getContext(), R.layout.voicechrome_speaking_view, this);
        // Scales the bar's width between 100% and 60% about its pivot, by default its centre.
        ObjectAnimator bar = ObjectAnimator.ofFloat(findViewById(R.id.speaking_bar),
                View.SCALE_X, 1f, 0.6f);
        // 400 ms each way; with the reverse repeat one narrow-and-widen cycle takes 800 ms.
        bar.setDuration(BAR_PERIOD);
        return bar;
    }
}

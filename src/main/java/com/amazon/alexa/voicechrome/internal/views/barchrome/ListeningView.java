package com.amazon.alexa.voicechrome.internal.views.barchrome;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.internal.views.util.wave.AmplitudeView;

/**
 * The listening bar, whose width follows the volume through its AmplitudeView.
 */
public class ListeningView extends FadingView {
    // Assigned in inflateContent, which runs from the super constructor: no initialiser here.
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

    /**
     * The same view updateAnimation drives; set once construction has finished.
     */
    public AmplitudeView getAmplitudeView() {
        return amplitudeView;
    }

    /**
     * @param volume relative volume, 0..1
     */
    public void updateAnimation(float volume) {
        // Values outside 0..1 are passed on unchanged.
        amplitudeView.setAmplitude(volume);
    }

    @Override
    protected void inflateContent() {
        inflate(getContext(), R.layout.voicechrome_listening_view, this);
        amplitudeView = findViewById(R.id.amplitude_view);
    }
}

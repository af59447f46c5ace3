/*
 * Draws a bar of barHeight pixels along the bottom edge of the view and shows amplitude by
 * stretching it horizontally through scaleX. setAmplitude sets the scale directly. A second path
 * animates scaleX with an ObjectAnimator whose update listener keeps currentRatio at the latest
 * animated value, so each new animation starts where the last one stopped. Scale targets come from
 * getScaleRatio, which contracts by the amplitude up to maxContractionAmplitude and, above that,
 * by a random overshoot.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.VoiceChromeVisuals;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Random;

/**
 * Progress bar whose horizontal scale follows the received amplitude.
 */

public class AmplitudeView extends View {
    /**
     * Bounds of the random overshoot used when the amplitude passes maxContractionAmplitude.
     */
    public static final float VARIANCE_MIN = 0.01f;
    public static final float VARIANCE_MAX = 0.30f;

    private static final float MAX_RATIO_CONTRACT = 0.71f;
    private static final float DEFAULT_SCALE = 1f;
    private static final int ANIMATION_DURATION = 60;

    private DecimalFormat decimalFormat;

    private ObjectAnimator progressAnimator;
    private long animationDuration;
    private float maxContractionAmplitude;
    private int barHeight;

    /**
     * Starting point for the next animation, kept in step by the animator's update listener.
     */
    private float currentRatio = DEFAULT_SCALE;

    private int viewWidth;
    private int viewHeight;
    private int middleWidth;

    private AmplitudePainter amplitudePainter;

    public AmplitudeView(Context context) {
        super(context);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        decimalFormat = new DecimalFormat("#.###");
        amplitudePainter = new AmplitudePainter(getContext());

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // In the layout editor the bar is shown at the scale for zero amplitude, 0.29.
        if (isInEditMode()) {
            setAmplitude(0f);
        }

        barHeight = getContext().getResources().getDimensionPixelSize(R.dimen.voicechrome_progress_bar_height);
        setMaxContractionAmplitude(MAX_RATIO_CONTRACT);
        setAnimationDuration(ANIMATION_DURATION);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        middleWidth = w / 2;

        amplitudePainter.updatePaintShadersForSize(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar spans the full width and the bottom barHeight pixels, painted with the painter's
        // base paint.
        canvas.drawRect(0,viewHeight - barHeight, viewWidth, viewHeight, amplitudePainter.amplitudePaintBase);
    }

    public void setAmplitude(float amplitude) {
        updateAmplitude(amplitude);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before end so that the jump to the final value does not write to
        // currentRatio. Nulling the field makes createAnimatorIfNeeded build a fresh animator
        // later.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.end();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }


    private void updateAmplitude(@FloatRange(from = 0.0f, to = 1.0f) float receivedAmplitude) {
        // Scale is 1 plus the amplitude minus 0.71, so amplitude 0 gives 0.29 and amplitude 1
        // gives 1.29. An amplitude of 0.71 leaves the bar at full width.
        setScaleX(DEFAULT_SCALE + receivedAmplitude - MAX_RATIO_CONTRACT);
    }

    private void refreshAmplitude(float amplitudeRatio) {
        // while the animation is running, only a zero ratio interrupts it
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // end running animation if new value is zero
            if (amplitudeRatio == 0) {
                // The new zero is not animated to; end only jumps to the running target, and other
                // nonzero values are dropped meanwhile.
                progressAnimator.end();
            }
        } else {
            createAnimatorIfNeeded();
            // growing takes twice as long as shrinking
            if (currentRatio < amplitudeRatio) {
                // With the default 60 ms duration, growing takes 120 ms and shrinking takes 60 ms.
                progressAnimator.setDuration(animationDuration * 2);
            } else {
                progressAnimator.setDuration(animationDuration);
            }

            // Starting from currentRatio avoids a jump when a new animation follows the last one.
            progressAnimator.setFloatValues(currentRatio, amplitudeRatio);

            // start the animation
            if (VoiceChromeVisuals.loggingEnabled) {
                Log.d(AmplitudeView.class.getSimpleName(), "refreshAmplitude from curr " + currentRatio + " to new " + amplitudeRatio);
            }

            if (!progressAnimator.isRunning()) {
                progressAnimator.start();
            }
        }

    }

    private void createAnimatorIfNeeded() {
        if (progressAnimator == null) {
            progressAnimator = new ObjectAnimator();
            progressAnimator.setTarget(this);
            progressAnimator.setPropertyName("scaleX");
            progressAnimator.setDuration(animationDuration);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRatio = (float) animation.getAnimatedValue();
                }
            });
        }
    }

    private float getScaleRatio(float amplitude) {
        // Zero amplitude maps to full width, 1.
        if (amplitude == 0) {
            return DEFAULT_SCALE;
        } else {
            float baseline = calculateScaleRatioDifference(amplitude);

            return formatDecimalPlace(baseline);
        }

    }

    private float calculateScaleRatioDifference(float amplitude) {
        // Example with the default 0.71: amplitude 0.5 gives 0.5, while 0.9 gives a random value
        // from 0.30 up to just under 0.59.
        if (amplitude > maxContractionAmplitude) {
            return getAmplitudeWithOvershotReduction();
        } else {
            return DEFAULT_SCALE - amplitude;
        }
    }

    private float getAmplitudeWithOvershotReduction() {
        // nextFloat is in [0,1), so the variance runs from 0.01 up to just under 0.30.
        float overShotVariance = VARIANCE_MIN + (VARIANCE_MAX - VARIANCE_MIN) * new Random().nextFloat();
        float reduction = maxContractionAmplitude - overShotVariance;

        return DEFAULT_SCALE - reduction;
    }

    private float formatDecimalPlace(float target) {
        // The separator is forced to '.' so Float.valueOf can parse the text in any locale.
        // "#.###" keeps at most three decimals, so 0.1234 becomes 0.123.
        DecimalFormatSymbols decimal = new DecimalFormatSymbols();
        decimal.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimal);

        return Float.valueOf(decimalFormat.format(target));
    }


    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
        // A running animation is ended first, jumping to its target, before the new duration is
        // applied. During init the animator does not exist yet, so only the field is set.
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                progressAnimator.end();
            }

            progressAnimator.setDuration(this.animationDuration);
        }
    }

    public void setMaxContractionAmplitude(float maxContractionAmplitude) {
        this.maxContractionAmplitude = maxContractionAmplitude;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Returns the float widened to double.
     */
    public double getMaxContractionAmplitude() {
        return maxContractionAmplitude;
    }


}

package com.amazon.alexa.voicechrome;

import static com.amazon.alexa.voicechrome.VoiceChromeController.DO_NOT_DISTURB;
import static com.amazon.alexa.voicechrome.VoiceChromeController.LISTEN;
import static com.amazon.alexa.voicechrome.VoiceChromeController.PRIVACY;
import static com.amazon.alexa.voicechrome.VoiceChromeController.SPEAK;
import static com.amazon.alexa.voicechrome.VoiceChromeController.THINK;
import static com.amazon.alexa.voicechrome.VoiceChromeController.UNAVAILABLE;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * This class is the root wrapper layout of the VoiceChrome
 * Establishes methods surrounding conditions for the states of voice chrome
 * it is not to be called directly, rather a VoiceChromeController should be used
 * to provide more stateful controls of this class and its elements.
 *
 * State definitions are managed internally by calling the setState method,
 * which initiates UI elements and changes based on those conditions.
 */

public abstract class VoiceChromeVisuals extends RelativeLayout {
    /**
     * Static, so setting logging on any instance changes it for every visuals instance.
     */
    public static boolean loggingEnabled = false;

    protected CloseClickedCallback closeClickCallback;
    protected int mCurrentState;
    protected boolean isShowing;

    // Mandatory constructor for programmatically creating the layout
    public VoiceChromeVisuals(Context context) {
        super(context);
        initView(context);
    }

    // Mandatory constructor for layout inflation
    public VoiceChromeVisuals(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // Mandatory constructor for layout inflation with Style in Def
    public VoiceChromeVisuals(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    // Mandatory constructor for layout inflation with Style in Def & Res
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Determine screen resolution from user's device settings
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Point screenResolution() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // The method needs API 17, but this check is for 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            display.getRealSize(point);
        } else {
            throw new RuntimeException("Unsupported Android version.");
        }
        return point;
    }

    /**
     * Return the current state
     */
    protected int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Inflate and set up the child views
     */
    protected abstract void initView(Context context);

    /**
     * Inform the VoiceChromeVisuals of the desired listening animation duration
     * to determine the rate of expansion
     */
    public abstract void setListeningAnimationDuration(long listeningAnimationDuration);

    /**
     * Notify the VoiceChromeVisuals of the maximum contraction amplitude bound of the animation
     */
    public abstract void setListeningMaxContractionAmplitude(float max);

    /**
     * Notify the VoiceChromeVisuals whether or not the background animation of the VoiceChromeVisuals are enabled
     */
    public abstract void setUseBackgroundOverlayIntroAnimations(boolean use);

    /**
     * Transition the visuals to the given VoiceChromeController state.
     */
    protected abstract void setState(int state);

    /**
     * Update the VoiceChromeVisuals listening animation to reflect a specific amplitude,
     * a floating point value that is bounded by the max contraction amplitude value.
     */
    public abstract void updateListeningAnimation(float amplitude);

    // The close button is only shown while speaking
    protected int getCloseVisibility(int state) {
        // The close button is hidden in every other state, including unknown values.
        switch(state) {
            case SPEAK:
                return View.VISIBLE;
            default:
                return View.GONE;
        }
    }

    /**
     * Based on a given VOICE_CHROME state provide a corresponding string value
     * @param state VOICE_CHROME indicated by VoiceChromeController
     */

    @StringRes
    protected int getStateText(int state) {
        // SPEAK and any unlisted state such as IDLE or HIDDEN map to the empty string, so no label
        // shows.
        switch(state) {
            case LISTEN:
                return R.string.voicechrome_listening_text;
            case THINK:
                return R.string.voicechrome_thinking_text;
            case SPEAK:
                return R.string.voicechrome_empty;
            case PRIVACY:
                return R.string.voicechrome_privacy_mode_text;
            case UNAVAILABLE:
                return R.string.voicechrome_unavailable_text;
            case DO_NOT_DISTURB:
                return R.string.voicechrome_do_not_disturb_text;
            default:
                return R.string.voicechrome_empty;
        }
    }

    public void setLoggingEnabled(boolean enabled) {
        // Writes the static field through the instance, affecting all visuals.
        this.loggingEnabled = enabled;
    }

    public interface CloseClickedCallback {
        void onCloseClick();
    }

    /**
     * Set by the controller builder; subclasses call it when their close button is tapped, which
     * stops the controller.
     */
    public void setCloseClickCallback(CloseClickedCallback closeClickCallback) {
        this.closeClickCallback = closeClickCallback;
    }
}

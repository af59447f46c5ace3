package com.amazon.alexa.voicechrome;

import static com.amazon.alexa.voicechrome.VoiceChromeController.DO_NOT_DISTURB;
import static com.amazon.alexa.voicechrome.VoiceChromeController.HIDDEN;
import static com.amazon.alexa.voicechrome.VoiceChromeController.IDLE;
import static com.amazon.alexa.voicechrome.VoiceChromeController.LISTEN;
import static com.amazon.alexa.voicechrome.VoiceChromeController.PRIVACY;
import static com.amazon.alexa.voicechrome.VoiceChromeController.SPEAK;
import static com.amazon.alexa.voicechrome.VoiceChromeController.THINK;
import static com.amazon.alexa.voicechrome.VoiceChromeController.UNAVAILABLE;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.amazon.alexa.voicechrome.internal.views.barchrome.ListeningView;
import com.amazon.alexa.voicechrome.internal.views.barchrome.SpeakingView;
import com.amazon.alexa.voicechrome.internal.views.barchrome.StaticView;
import com.amazon.alexa.voicechrome.internal.views.barchrome.ThinkingView;
import com.amazon.alexa.voicechrome.internal.views.barchrome.TransitionView;

/**
 * Voice chrome visuals view drawn as a bar.
 */
public class BarVoiceChromeVisuals extends VoiceChromeVisuals {

    private static final String TAG = BarVoiceChromeVisuals.class.getSimpleName();

    /**
     * Delay in milliseconds before the bottom layer fades in when the chrome first shows.
     */
    public static final int BOTTOM_LAYER_START_DELAY = 200;
    /**
     * Fade length in milliseconds, shared by the fadeIn animation and the bottom layer's alpha
     * animation.
     */
    public static final int BOTTOM_LATER_FADE_DURATION = 250;

    private TransitionView currentViewState;
    private StaticView staticView;
    private ListeningView listeningView;
    private ThinkingView thinkingView;
    private SpeakingView speakingView;
    private TransitionView bottomLayer;
    private Animation fadeIn;

    public BarVoiceChromeVisuals(Context context) {
        super(context);
    }

    public BarVoiceChromeVisuals(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarVoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BarVoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_visuals, this);
        listeningView = findViewById(R.id.listening_view);
        thinkingView = findViewById(R.id.thinking_view);
        speakingView = findViewById(R.id.speaking_view);
        staticView = findViewById(R.id.static_view);
        bottomLayer = findViewById(R.id.bottom_layer);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(BOTTOM_LATER_FADE_DURATION);
    }

    @Override
    protected void setState(int state) {
        // Repeating the same state is ignored, so animations are not restarted.
        if(mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        // noinspection WrongConstant
        TransitionView toState;
        switch(state) {
            case LISTEN:
                toState = listeningView;
                break;
            case SPEAK:
                toState = speakingView;
                break;
            case THINK:
                toState = thinkingView;
                break;
            // Hidden stops the chrome and keeps the current view, so a later resume reuses it.
            case HIDDEN:
                stop();
                toState = null;
                break;
            case IDLE:
            case DO_NOT_DISTURB:
            case PRIVACY:
            case UNAVAILABLE:
            // These states and unknown values all use the static view, then get colors by
            // state.
            default:
                toState = staticView;
                break;
        }

        if(toState != null) {
            updateActiveStateView(toState);

            if (toState == staticView) {
                updateStaticState();
            }
        }
    }

    protected void pause() {
        if(currentViewState != null) {
            currentViewState.pause();
        }
    }

    protected void resume() {
        // Coming from hidden, the bottom layer fades in and listening restarts from the beginning;
        // other views only resume.
        if(!isShowing) {
            bottomLayer.animate().alpha(1.0f).setStartDelay(BOTTOM_LAYER_START_DELAY).setDuration(BOTTOM_LATER_FADE_DURATION);

            if(mCurrentState == LISTEN) {
                // Assumes a view was set before; currentViewState is null until the first
                // non-hidden state.
                currentViewState.start();
            } else {
                currentViewState.resume();
            }
        } else {
            bottomLayer.resume();
            currentViewState.resume();
        }

        // Set after starting animations, so stop only acts once something has shown.
        isShowing = true;
    }

    protected void stop() {
        if(isShowing) {
            if (currentViewState != null) {
                currentViewState.stop();
            }
            bottomLayer.stop();
            isShowing = false;
        }
    }

    private void updateActiveStateView(TransitionView toState) {
        // The old view is paused before the swap so only the new one runs.
        pause();
        currentViewState = toState;
        resume();
    }

    private void updateStaticState() {
        // Reads mCurrentState, which setState has already updated to the new state.
        switch(mCurrentState) {
            case DO_NOT_DISTURB:
                staticView.setBarColor(R.color.voicechrome_bar_dnd_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_dnd_gradient);
                break;
            case PRIVACY:
                staticView.setBarColor(R.color.voicechrome_bar_privacy_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_privacy_gradient);
                break;
            case UNAVAILABLE:
                staticView.setBarColor(R.color.voicechrome_bar_unavailable_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_unavailable_gradient);
                break;
            default:
                staticView.setBarColor(R.color.voicechrome_bar_listening_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_listening_gradient);
        }
    }

    @Override
    public void updateListeningAnimation(float volume) {
        listeningView.updateAnimation(volume);
    }

    @Override
    public void setListeningAnimationDuration(long duration) {
        listeningView.getAmplitudeView().setAnimationDuration(duration);
    }

    @Override
    public void setListeningMaxContractionAmplitude(float amplitude) {
        listeningView.getAmplitudeView().setMaxContractionAmplitude(amplitude);
    }

    @Override
    public void setUseBackgroundOverlayIntroAnimations(boolean useBackgroundOverlayAnimations) {
        // not used by the bar chrome
    }
}

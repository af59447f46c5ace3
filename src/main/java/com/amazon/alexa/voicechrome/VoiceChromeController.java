package com.amazon.alexa.voicechrome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.internal.PopUpFactory;
import com.amazon.alexa.voicechrome.internal.audio.AudioUtil;
import com.amazon.alexa.voicechrome.internal.timer.SpeechUiTimer;
import com.amazon.alexa.voicechrome.internal.timer.TimerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class that acts on external requests by transitioning voice chrome views between states,
 * starting and stopping voice chrome related functions, such as the audio amplitude animations.
 *
 * Builder class provided for instantiation.
 *
 * Control passed to VoiceChromeController through creation of view animation objects
 * like CircleVoiceChromeVisuals or BarVoiceChromeVisuals,
 * those animations are contained internally within reified Views.
 */

public class VoiceChromeController implements
        SpeechUiTimer.TimerTickCallback,
        AudioUtil.OnRecordListener,
        PopupWindow.OnDismissListener,
        VoiceChromeVisuals.CloseClickedCallback {

    /**
     * Chrome types for Builder.withChromeType; checked only at compile time, any other value falls
     * back to the bar visuals in setDefaults.
     */
    @IntDef({BAR, CIRCLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CHROME_TYPE {
    }
    public static final int BAR = 0;
    public static final int CIRCLE = 1;

    /**
     * Visual states passed to VoiceChromeVisuals.setState; only LISTEN starts the timer and audio
     * recording, every other state releases them.
     */
    @IntDef({IDLE, LISTEN, SPEAK, THINK, DO_NOT_DISTURB, PRIVACY, UNAVAILABLE, HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE {
    }
    public static final int IDLE = 0;
    public static final int LISTEN = 1;
    public static final int SPEAK = 2;
    public static final int THINK = 3;
    public static final int DO_NOT_DISTURB = 4;
    public static final int PRIVACY = 5;
    public static final int UNAVAILABLE = 6;
    public static final int HIDDEN = 7;

    @Nullable
    private Activity activity;
    private VoiceChromeVisuals view;
    private SpeechUiTimer timer;
    private AudioUtil audioUtil;
    private Handler handler;
    private TimerFactory timerFactory;
    private PopUpFactory popUpFactory;

    /**
     * Recording is on by default; setIsAudioEmulated takes priority over it in the timer-driven
     * update.
     */
    private boolean isAudioRecorded = true;
    private boolean isAudioEmulated = false;
    private boolean usePopUp;
    private PopupWindow popUp;

    private float volume;

    /**
     * Package-private; callers go through Builder, which fills every null collaborator before
     * calling this. A null popUpFactory here with usePopUp true would fail in createPopUp.
     */
    VoiceChromeController(
            @Nullable Activity activity,
            VoiceChromeVisuals view,
            boolean usePopUp,
            AudioUtil audioUtil,
            Handler handler,
            TimerFactory timerFactory,
            PopUpFactory popUpFactory) {
        this.activity = activity;
        this.view = view;
        this.usePopUp = usePopUp;
        this.audioUtil = audioUtil;
        this.handler = handler;
        this.timerFactory = timerFactory;
        this.popUpFactory = popUpFactory;

        // The popup is built once per controller and reused; later state changes only show or
        // dismiss it.
        if (this.usePopUp ) {
            createPopUp();
        }
    }

    /**
     * Hide the VoiceChromeVisuals, close the popup and release recording assets
     */
    public void stop() {
        // Hidden state is set before the popup is dismissed, so onDismiss calling stop again just
        // repeats the same steps.
        this.view.setState(HIDDEN);
        closePopUpIfOpen();
        releaseRecordingAssets();
    }

    /**
     * Set the VoiceChromeController in an IDLE state
     */
    public void idle() {
        this.view.setState(IDLE);
        // Any non-listening state releases the timer and recorder and still shows the popup if it
        // is in use.
        commitStateChange(false);
    }

    /**
     * Set the VoiceChromeController in an LISTEN state
     */
    public void listen() {
        this.view.setState(LISTEN);
        // The only state that passes true, so the only one that keeps the timer and microphone
        // running.
        commitStateChange(true);
    }

    /**
     * Set the VoiceChromeController in an THINK state
     */
    public void think() {
        this.view.setState(THINK);
        commitStateChange(false);
    }

    /**
     * Set the VoiceChromeController in an SPEAK state
     */
    public void speak() {
        this.view.setState(SPEAK);
        commitStateChange(false);
    }

    /**
     * Set the VoiceChromeController in an PRIVACY state
     * This state is used when the user has the ability to
     * initiate a request but the privacy mode has been turned on
     */
    public void privacy() {
        this.view.setState(PRIVACY);
        commitStateChange(false);
    }

    /**
     * Set the VoiceChromeController in an UNAVAILABLE state
     * This state is used when user is unable to initiate a request
     * due to a non-responding interface
     */
    public void unavailable() {
        this.view.setState(UNAVAILABLE);
        commitStateChange(false);
    }

    /**
     * Set the VoiceChromeController in an DO_NOT_DISTURB state
     * This state is used when user does have the ability in setup mode
     * to initiate a request but has decided instead not to be disturbed
     */
    public void doNotDisturb() {
        this.view.setState(DO_NOT_DISTURB);
        commitStateChange(false);
    }

    /**
     * Enable or disable recording of audio input for the listening animation
     */
    public void setIsAudioRecorded(final boolean isAudioRecorded) {
        this.isAudioRecorded = isAudioRecorded;
        // Zeroes the stored volume and restarts or releases recording to match the current state,
        // so the flag takes effect without a state change.
        resetAudio();
    }

    /**
     * Simulate randomized ambient audio
     */
    public void setIsAudioEmulated(final boolean isAudioEmulated) {
        this.isAudioEmulated = isAudioEmulated;
        resetAudio();
    }

    /**
     * Destroy and reinitialize any active timers
     */
    private void resetTimer() {
        destroyTimer();

        // A fresh timer is created on each reset because the previous one was stopped and dropped
        // in destroyTimer.
        timer = timerFactory.create(this);
        timer.start();
    }

    /**
     * Destroy and set internal timer to null.
     */
    private void destroyTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Reset all recording and update audio associated functions,
     * set emulation and animation values if viable.
     */
    private void resetAudio() {
        // Clears any level left from earlier input so the animation does not show a stale
        // amplitude after the source changes.
        setVolume(0);
        view.updateListeningAnimation(getVolume());

        // Uses the state the view already holds, so toggling audio while not listening never
        // starts the microphone.
        final boolean isListening = (view.getCurrentState() == LISTEN);
        resetAudioRecording(isListening);
    }

    /**
     * Handle resetting the audio recording related components of VoiceChromeController
     * @param isListening indicate if the VoiceChromeController currently consumes audio input
     */
    private void resetAudioRecording(final boolean isListening) {
        if (isListening) {
            // The timer runs even when recording is off; its ticks drive the emulated animation or
            // are ignored if neither flag is set.
            resetTimer();

            if (isAudioRecorded) {
                audioUtil.setOnRecordListener(this);
                audioUtil.start();
            } else {
                audioUtil.stop();
                audioUtil.setOnRecordListener(null);
            }
        } else {
            releaseRecordingAssets();
        }
    }

    /**
     *  Set the speech volume used internally for bounding animation
     */
    private void setVolume(final float volume) {
        this.volume = volume;
    }

    private float getVolume() {
        return volume;
    }

    /**
     * Animate the listening animation based on a specified volume and ignoring
     * automatically captured or simulated recording inputs
     */
    public void update(final float volume) {
        // Posted to the handler, by default the main looper, so the view is only touched on that
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Manual volume is ignored while emulation or recording supplies the level, so the
                // two sources never fight.
                if (!isAudioEmulated && !isAudioRecorded) {
                    view.updateListeningAnimation(volume);
                }
            }
        });
    }

    /**
     * Animate the listening animation using a specified audio input
     * captured internally by the controller during the initialization,
     * or provide a set of simulated values to the animation
     */
    @Override
    public void update() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAudioEmulated) {
                    // Emulation yields a value in [0, 1) each tick and ignores the recorded
                    // volume.
                    view.updateListeningAnimation((float) Math.random());
                } else if (isAudioRecorded) {
                    view.updateListeningAnimation(getVolume());
                }
            }
        });
    }

    @Override
    public void onRelativeVolumeChanged(float volume) {
        setVolume(volume);
    }

    @Override
    public void onDismiss() {
        stop();
    }

    /**
     * Set the VoiceChromeVisuals to dismissed state if the
     * CloseClickedCallback from VoiceChromeVisuals is triggered
     */
    @Override
    public void onCloseClick() {
        stop();
    }

    /**
     * Run after each requested state change
     */
    private void commitStateChange(final boolean isListening) {
        // Recording is reset before the popup is shown so the listening timer already runs when
        // the window appears.
        resetAudioRecording(isListening);

        showPopupIfNeeded();
    }

    /**
     * Stop the timer and audio recording and clear the record listener
     */
    private void releaseRecordingAssets() {
        destroyTimer();
        // Also called when nothing is recording, so AudioUtil.stop must accept being called while
        // idle.
        audioUtil.stop();
        audioUtil.setOnRecordListener(null);
    }

    /**
     * Create the popup window hosting the view; clicking the view dismisses it
     */

    private void createPopUp() {
        popUp = popUpFactory.create(view);

        // No background drawable and clipping disabled let the full-screen view draw over the
        // whole window.
        popUp.setBackgroundDrawable(null);
        popUp.setClippingEnabled(false);
        popUp.setAnimationStyle(R.style.voicechrome_popupWindowAnimationStyle);
        popUp.setOnDismissListener(this);
        popUp.setTouchable(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the view dismisses the popup, which then calls stop through
                // onDismiss.
                if (usePopUp && popUp.isShowing()) {
                    popUp.dismiss();
                }
            }
        });
    }

    /**
     * Handle the viability of making external calls to an Activity and
     * show the View reliant on the Activity existing
     */
    private void showPopUpAtLocation() {
        // A popup needs a window token from an activity; with none, the first state change throws.
        if (activity != null) {
            final View activityView = activity.findViewById(android.R.id.content);

            // Posted so the popup is shown only after the content view is attached; showing
            // earlier can fail for lack of a window token.
            activityView.post(new Runnable() {
                @Override
                public void run() {
                    popUp.showAtLocation(activityView, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            throw new IllegalArgumentException("No activity found to attach window to");
        }
    }

    /**
     * Show the popup if it is used and not already showing
     */
    private void showPopupIfNeeded() {
        // Shown once; later state changes while visible only update the view.
        if (usePopUp && !popUp.isShowing()) {
            showPopUpAtLocation();
        }
    }

    /**
     * Dismiss the popup if it is used and currently showing
     */
    private void closePopUpIfOpen() {
        if (usePopUp && popUp.isShowing()) {
            popUp.dismiss();
        }
    }

    /**
     * Class providing access to provision VoiceChromeController instance
     */

    public static final class Builder {

        private Activity activity;
        private VoiceChromeVisuals view;
        private AudioUtil audioUtil;
        private Handler handler;
        private TimerFactory timerFactory;
        private PopUpFactory popupFactory;

        /**
         * Protected rather than private, unlike the other fields.
         */
        protected int chromeType = BAR;
        private boolean isAudioRecorded = true;
        private boolean isAudioEmulated = false;
        private boolean usePopUp = false;
        private boolean loggingEnabled = false;

        Builder() {
        }

        /**
        * Create a builder whose visuals are attached to the given Activity
        */

        public static Builder with(@NonNull Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity can not be null");
            }
            return new Builder().withActivity(activity);
        }

        /**
         * Fragment overloads require the fragment to be attached so an activity exists when the
         * controller is built.
         */
        public static Builder with(@NonNull Fragment fragment) {
            if (fragment == null) {
                throw new IllegalArgumentException("fragment can not be null");
            }
            final Activity fragmentActivity = fragment.getActivity();
            if (fragmentActivity == null) {
                throw new IllegalArgumentException("Fragment's activity can not be null");
            }
            return with(fragmentActivity);
        }

        public static Builder with(@NonNull android.support.v4.app.Fragment fragment) {
            if (fragment == null) {
                throw new IllegalArgumentException("fragment can not be null");
            }

            final Activity fragmentActivity = fragment.getActivity();
            if (fragmentActivity == null) {
                throw new IllegalArgumentException("Fragment's activity can not be null");
            }
            return with(fragmentActivity);
        }

        /**
         * With a caller-supplied view no popup is forced and no activity is set, so enabling the
         * popup later would throw on the first state change.
         */
        public static Builder with(@NonNull VoiceChromeVisuals view) {
            if (view == null) {
                throw new IllegalArgumentException("VoiceChromeVisuals can not be null");
            }
            return new Builder().withView(view);
        }

        Builder withView(VoiceChromeVisuals view) {
            this.view = view;
            return this;
        }

        Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        Builder withAudioUtil(AudioUtil audioUtil) {
            this.audioUtil = audioUtil;
            return this;
        }

        Builder withHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        Builder withTimerFactory(TimerFactory timerFactory) {
            this.timerFactory = timerFactory;
            return this;
        }

        Builder withPopupFactory(PopUpFactory factory) {
            this.popupFactory = factory;
            return this;
        }

        Builder withPopup(boolean usePopup) {
            this.usePopUp = usePopup;
            return this;
        }

        /**
         * Optional argument to VoiceChromeController.Builder construct,
         * which allows for the specification of Chrome View type
         * @param chromeType attribute used to construct variations of VoiceChromeVisuals
         */
        public Builder withChromeType(@CHROME_TYPE int chromeType) {
            this.chromeType = chromeType;
            return this;
        }

        /**
         * Optional argument to VoiceChromeController.Builder construct for specifying audio recording
         * @param isAudioRecorded attribute to indicate if the VoiceChromeController consumes audio input
         */
        public Builder withAudioRecording(boolean isAudioRecorded) {
            this.isAudioRecorded = isAudioRecorded;
            return this;
        }

        /**
         * Optional argument to VoiceChromeController.Builder construct for audio emulation
         * @param isAudioEmulated attribute to indicate if the VoiceChromeController is consuming simulated audio input
         */
        public Builder withAudioEmulation(boolean isAudioEmulated) {
            this.isAudioEmulated = isAudioEmulated;
            return this;
        }

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * Construct VoiceChromeController utilizing the set attributes and settings
         * @return voiceChromeController the constructed instance
         */
        public VoiceChromeController build() {
            // Defaults must be filled first since the constructor and the calls below dereference
            // view and audioUtil.
            setDefaults();

            VoiceChromeController voiceChromeController = new VoiceChromeController(activity, view, usePopUp, audioUtil, handler, timerFactory, popupFactory);

            // Applied after construction so the normal reset runs; the view is not yet listening,
            // so this only zeroes the volume and releases assets.
            voiceChromeController.setIsAudioRecorded(isAudioRecorded);
            voiceChromeController.setIsAudioEmulated(isAudioEmulated);
            view.setLoggingEnabled(loggingEnabled);
            view.setCloseClickCallback(voiceChromeController);
            audioUtil.setLoggingEnabled(loggingEnabled);

            return voiceChromeController;
        }

        private void setDefaults() {
            if (view == null) {
                // A generated view has no parent, so it is always hosted in a popup regardless of
                // withPopup.
                usePopUp = true;

                switch(chromeType) {
                    case CIRCLE:
                        view = new CircleVoiceChromeVisuals(activity);
                        break;
                    case BAR:
                    default:
                        view = new BarVoiceChromeVisuals(activity);
                        break;
                }

                // usePopUp is always true here, so generated views always get the intro overlay
                // animations.
                view.setUseBackgroundOverlayIntroAnimations(usePopUp);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (audioUtil == null) {
                audioUtil = new AudioUtil();
            }

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            if (timerFactory == null) {
                timerFactory = new TimerFactory();
            }

            if (popupFactory == null) {
                popupFactory = new PopUpFactory();
            }
        }
    }
}

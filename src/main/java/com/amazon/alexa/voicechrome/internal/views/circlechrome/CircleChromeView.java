/*
 * Drives a circular voice chrome scene made of a ring, its glow and the Alexa icon, with a data
 * provider that feeds the ring its state. Each public setter takes the caller's current state,
 * picks an entry animation from it, plays it on the scene and then updates mCircleState, which
 * decides which ring and icon state animations to play. Listening, thinking and speaking queue a
 * loop on the ring glow that is handed to the scene after the entry animation.
 * updateListeningAnimation then fades the listen loop in and out with the volume.
 */
package com.amazon.alexa.voicechrome.internal.views.circlechrome;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.alexa.voicechrome.VoiceChromeController;
import com.amazon.cloverleaf.datasource.DataProviderV3;
import com.amazon.cloverleaf.generated.scene.avs_circlevoicechrome.CircleVoiceChromeScene;
import com.amazon.cloverleaf.scene.Node;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The view states are HIDDEN, ACTIVE, STATIC and IDLE, but callers also pass the controller's
 * states; its DO_NOT_DISTURB, PRIVACY and UNAVAILABLE are handled like HIDDEN, and its HIDDEN gets
 * its own hide transitions.
 */
public class CircleChromeView extends RelativeLayout {
    private static final int HIDDEN = 0;
    private static final int ACTIVE = 1;
    private static final int STATIC = 2;
    private static final int IDLE = 3;

    @IntDef({HIDDEN, ACTIVE, STATIC, IDLE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface STATE {}

    private CircleVoiceChromeScene mCircleVoiceChrome;
    private CircleChromeDataProvider mDataProvider;
    /**
     * The view's own state, kept apart from the currentState that callers pass to the setters.
     */
    private @STATE int mCircleState;
    /**
     * Last weight sent to the listen loop blend, either 0 or 1.
     */
    private float mTargetListeningWeight;
    /**
     * Set by setListening and cleared by stopAllAnimations; it only changes the entry animation
     * when leaving STATIC or IDLE.
     */
    private boolean isListening;

    public CircleChromeView(Context context) {
        super(context);
        init();
    }

    public CircleChromeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleChromeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // init circleState, circleVoiceChrome, dataProvider and set dataSource
        mCircleState = HIDDEN;
        mCircleVoiceChrome = CircleVoiceChromeScene.FromContext(getContext());
        mDataProvider = new CircleChromeDataProvider();
        // The Ring reads its "ringState" field through this provider, so ring state changes reach
        // the scene through setRingState.
        mCircleVoiceChrome.Ring.setDataSource(mDataProvider);
        // add view to rootViewGroup
        addView(mCircleVoiceChrome.getView());
    }

    @Override
    public int getMinimumWidth() {
        // A fixed pixel size, not scaled by screen density.
        return 1050;
    }

    @Override
    public int getMinimumHeight() {
        return 1050;
    }

    /**
     * Private data provider for CircleChrome Ring template that sets the value for the ringState
     * data field. See setRingState for the ring state definition.
     */
    private static class CircleChromeDataProvider extends DataProviderV3 {
        /**
         * Starts at the controller's LISTEN value and is handed to the scene as a decimal string.
         */
        private int mRingState;

        public CircleChromeDataProvider() {
            mRingState = VoiceChromeController.LISTEN;
        }

        @Override
        public CharSequence getTextSpan(String field, int[] indices, Node node) {
            CharSequence result;
            switch (field) {
                case "ringState":
                    result = getRingState();
                    break;
                default:
                    result = super.getTextSpan(field, indices, node);
                    break;
            }

            return result;
        }

        private String getRingState() {
            return Integer.toString(mRingState);
        }

        public void setRingState(int state)
        {
            mRingState = state;
            // Signals that ringState changed, so the bound Ring can read the new value through
            // getTextSpan.
            notifyDataChanged("ringState");
        }

        @Override
        public int getItemCount(String field, int[] indices) {
            // No field served here has repeated items.
            return 0;
        }
    }

    /**
     * Passed to notify after the scene's entry animation; when run, it plays the optional entry
     * animation once on the ring glow and then loops the given animation.
     */
    private class RingLoopRunnable implements Runnable {

        private String mLoopAnim;
        private String mLoopEntryAnim;

        private RingLoopRunnable(String loopAnim) {
            mLoopAnim = loopAnim;
        }

        private RingLoopRunnable(String loopAnim, String loopEntryAnim) {
            mLoopAnim = loopAnim;
            mLoopEntryAnim = loopEntryAnim;
        }

        @Override
        public void run() {
            if (mLoopEntryAnim != null)
            {
                mCircleVoiceChrome.RingGlow.actions()
                        .play(mLoopEntryAnim)
                        .playLoop(mLoopAnim);
            } else {
                mCircleVoiceChrome.RingGlow.actions().playLoop(mLoopAnim);
            }
        }
    }

    /**
     * Starts/Play ring loop from start to end according to currently state. Also updates
     * the mCircleState
     * @param currentState current view's state
     * @param ringLoopRunnable Runnable that will be post to animation complete of the ring loop
     */
    private void startRingLoop(int currentState, RingLoopRunnable ringLoopRunnable) {
        String chromeEntryAnim;
        // Hidden-like states enter through staticToActive, the controller's HIDDEN through
        // hideToActive, and STATIC or IDLE through activeToListening only while listening.
        // Example: setListening from STATIC sets isListening first, so it plays activeToListening
        // and then showLoop, while setThinking from STATIC plays showLoop alone. Any other state,
        // such as ACTIVE, also gets showLoop.
        switch (currentState) {
            case HIDDEN:
            case VoiceChromeController.DO_NOT_DISTURB:
            case VoiceChromeController.PRIVACY:
            case VoiceChromeController.UNAVAILABLE:
                chromeEntryAnim = "staticToActive";
                break;
            case STATIC:
            case IDLE:
                if (isListening) {
                    chromeEntryAnim = "activeToListening";
                } else {
                    chromeEntryAnim = "showLoop";
                }
                break;
            case VoiceChromeController.HIDDEN:
                chromeEntryAnim = "hideToActive";
                break;
            default:
                chromeEntryAnim = "showLoop";
        }
        // When showLoop is already the entry animation, it is played alone before the loop
        // runnable, so it is not queued twice.
        if (chromeEntryAnim.equals("showLoop")) {
            mCircleVoiceChrome.actions().play(chromeEntryAnim)
                    .notify(ringLoopRunnable);
        } else {
            mCircleVoiceChrome.actions().play(chromeEntryAnim)
                    .play("showLoop")
                    .notify(ringLoopRunnable);
        }
        // Called after the animations are queued; from HIDDEN or IDLE it also switches the ring
        // and icon to their active look.
        updateCircleState(ACTIVE);
    }

    /**
     * Cancel all past action
     */
    public void stopAllAnimations() {
        // Resetting the target weight lets the next nonzero volume start a new blend. mCircleState
        // is left unchanged.
        isListening = false;
        mTargetListeningWeight = 0;

        mCircleVoiceChrome.actions().cancelAllActions();
        mCircleVoiceChrome.actions().cancelAllAnimations();

        mCircleVoiceChrome.Ring.actions().cancelAllActions();
        mCircleVoiceChrome.Ring.actions().cancelAllAnimations();

        mCircleVoiceChrome.RingGlow.actions().cancelAllActions();
        mCircleVoiceChrome.RingGlow.actions().cancelAllAnimations();

        mCircleVoiceChrome.AlexaIcon.actions().cancelAllActions();
        mCircleVoiceChrome.AlexaIcon.actions().cancelAllAnimations();
    }

    public void setIdle(int currentState) {
        setStaticState(currentState, VoiceChromeController.IDLE);
    }

    /**
     * A staticState of the controller's IDLE leaves the ring state unchanged; any other value is
     * written to the ring before the state becomes STATIC.
     */
    public void setStaticState(int currentState, int staticState) {
        switch (staticState) {
            case VoiceChromeController.IDLE:
                updateCircleState(IDLE);
                break;
            default:
                mDataProvider.setRingState(staticState);
                updateCircleState(STATIC);
        }

        String toStaticAnim;
        // Hidden-like current states return here with no scene transition, though the state change
        // above has already played its ring and icon animations. The controller's HIDDEN uses
        // hideToStatic and every other state uses activeToStatic.
        switch (currentState) {
            case HIDDEN:
            case VoiceChromeController.DO_NOT_DISTURB:
            case VoiceChromeController.PRIVACY:
            case VoiceChromeController.UNAVAILABLE:
                return;
            case VoiceChromeController.HIDDEN:
                toStaticAnim = "hideToStatic";
                break;
            default:
                toStaticAnim = "activeToStatic";
        }
        mCircleVoiceChrome.actions().play(toStaticAnim);
    }

    public void setListening(int currentState) {
        isListening = true;
        // The listen glow starts at zero weight, so it stays invisible until
        // updateListeningAnimation sees a positive volume.
        mCircleVoiceChrome.RingGlow.getListenLoopAnim().setWeight(0);
        mDataProvider.setRingState(VoiceChromeController.LISTEN);
        startRingLoop(currentState, new RingLoopRunnable("listenLoop"));
    }

    public void setThinking(int currentState) {
        mDataProvider.setRingState(VoiceChromeController.THINK);
        startRingLoop(currentState, new RingLoopRunnable("thinkLoop"));
    }

    public void setSpeaking(int currentState) {
        mDataProvider.setRingState(VoiceChromeController.SPEAK);
        // Speaking plays speakEntry once on the glow before looping speakLoop.
        startRingLoop(currentState, new RingLoopRunnable("speakLoop", "speakEntry"));
    }

    public void setHidden(int currentState, Runnable onHidden) {
        String hideAnim;
        // Only hidden-like states use staticToHide; the controller's HIDDEN falls through to
        // activeToHide.
        switch (currentState) {
            case HIDDEN:
            case VoiceChromeController.DO_NOT_DISTURB:
            case VoiceChromeController.PRIVACY:
            case VoiceChromeController.UNAVAILABLE:
                hideAnim = "staticToHide";
                break;
            default:
                hideAnim = "activeToHide";
        }
        // Setting HIDDEN plays no ring or icon animation; it only records the state.
        updateCircleState(HIDDEN);
        // onHidden is passed to notify after the hide animation, the same way the loop runnables
        // follow their entry animations.
        mCircleVoiceChrome.actions().play(hideAnim).notify(onHidden);
    }
    
    public void updateListeningAnimation(float volume) {
        // Volume is reduced to on or off, and a blend starts only when that changes. Example:
        // volumes 0.3 then 0.8 blend the listen loop to 1 once, and a following 0 blends it back
        // to 0 over 0.2.
        float newListeningWeight = (volume > 0) ? 1 : 0;
        if (mTargetListeningWeight != newListeningWeight) {
            mTargetListeningWeight = newListeningWeight;
            mCircleVoiceChrome.RingGlow.actions()
                    .blend("listenLoop", mTargetListeningWeight, 0.2f);
        }
    }

    /**
     * Update circleView state based on state param
     * @param state new state for circleView
     */
    private void updateCircleState(@STATE int state) {
        // Moves into ACTIVE or STATIC play active from HIDDEN and toActive from IDLE; moves into
        // IDLE play idle from HIDDEN and toIdle from ACTIVE or STATIC. Staying within the same
        // group, or moving to HIDDEN, plays nothing.
        switch (state) {
            case ACTIVE:
            case STATIC:
                switch (mCircleState) {
                    case HIDDEN:
                        mCircleVoiceChrome.Ring.actions().play("active");
                        mCircleVoiceChrome.AlexaIcon.actions().play("active");
                        break;
                    case IDLE:
                        mCircleVoiceChrome.Ring.actions().play("toActive");
                        mCircleVoiceChrome.AlexaIcon.actions().play("toActive");
                        break;
                }
                break;
            case IDLE:
                switch (mCircleState) {
                    case HIDDEN:
                        mCircleVoiceChrome.Ring.actions().play("idle");
                        mCircleVoiceChrome.AlexaIcon.actions().play("idle");
                        break;
                    case ACTIVE:
                    case STATIC:
                        mCircleVoiceChrome.Ring.actions().play("toIdle");
                        mCircleVoiceChrome.AlexaIcon.actions().play("toIdle");
                        break;
                }
                break;
        }
        // Recorded last so the switches above compare against the previous state.
        mCircleState = state;
    }
}

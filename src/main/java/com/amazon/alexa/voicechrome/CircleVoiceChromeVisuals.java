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
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.amazon.alexa.voicechrome.internal.views.circlechrome.CircleChromeView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Voice chrome visuals view drawn as a circle.
 */
public class CircleVoiceChromeVisuals extends VoiceChromeVisuals {

    private static final String TAG = CircleVoiceChromeVisuals.class.getSimpleName();

    /* Position constants */
    public static final int DEFAULT = 0;
    public static final int SIDE_PANEL = 1;
    public static final int BOTTOM_CENTER = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CIRCLE_POSITION {}

    protected CircleChromeView mCircleChromeView;
    protected @CIRCLE_POSITION int mCircleChromePosition;
    protected SetCircleChromeCenterPositionRunnable mSetCenterPositionRunnable;
    protected Runnable mOnHiddenRunnable;

    public CircleVoiceChromeVisuals(Context context) {
        super(context);
    }

    public CircleVoiceChromeVisuals(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleVoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleVoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_circle_visuals, this);
        // Starting as hidden lets the first position call run at once and the first shown
        // state animate in from hidden.
        mCurrentState = HIDDEN;
        mCircleChromeView = findViewById(R.id.circlechromeview);
        setCircleChromeCenterPosition(DEFAULT, true, null);
    }

    @Override
    protected void setState(final int state) {
        if(mCurrentState == state) {
            return;
        }
        // stop the old state's animations before switching
        mCircleChromeView.stopAllAnimations();
        // noinspection WrongConstant
        switch(state) {
            case IDLE:
                mCircleChromeView.setIdle(mCurrentState);
                break;
            case LISTEN:
                mCircleChromeView.setListening(mCurrentState);
                break;
            case SPEAK:
                mCircleChromeView.setSpeaking(mCurrentState);
                break;
            case THINK:
                mCircleChromeView.setThinking(mCurrentState);
                break;
            case HIDDEN:
                mCircleChromeView.setHidden(mCurrentState, null);
                break;
            case DO_NOT_DISTURB:
            case PRIVACY:
            case UNAVAILABLE:
                // Falls through to default, which only breaks; the old state is passed so the view
                // can animate from it.
                mCircleChromeView.setStaticState(mCurrentState, state);
            default:
                break;
        }
        // Updated after the switch because each setter needs the previous state.
        mCurrentState = state;
    }

    public void setCircleChromeCenterPosition(final @CIRCLE_POSITION int position, final boolean immediate,
                                              final Runnable onPositionChanged) {
        // immediate forces a reposition even when the position is unchanged, as at startup.
        if(mCircleChromePosition != position || immediate) {
            mCircleChromePosition = position;
            final Point screenDimens = screenResolution();
            final int bottomMargin = getDimenPixelSize(R.dimen.voicechrome_circle_center_default_bottom_margin);
            int rightMargin;
            switch(mCircleChromePosition) {
                case SIDE_PANEL:
                    rightMargin = getDimenPixelSize(R.dimen.voicechrome_circle_center_side_panel_right_margin);
                    break;
                case BOTTOM_CENTER:
                    // Half the screen width from the right puts the center at the horizontal
                    // middle; on a 1080-pixel-wide screen x becomes 540.
                    rightMargin = screenDimens.x/2;
                    break;
                case DEFAULT:
                default:
                    rightMargin = getDimenPixelSize(R.dimen.voicechrome_circle_center_default_right_margin);
            }
            // Margins are measured from the right and bottom edges, so they are subtracted from
            // the screen size.
            setCircleChromeCenterPosition(screenDimens.x - rightMargin, screenDimens.y - bottomMargin,
                    immediate, onPositionChanged);

        } else if(onPositionChanged != null) {
            // already at this position, so run the callback right away
            onPositionChanged.run();
        }
    }

    public void setCircleChromeCenterPositionDimens(int rightDimenId, int bottomDimenId,
                                                    boolean immediate, Runnable onPositionChanged) {
        // Dimension values are used directly as x and y, not as margins from the edges.
        setCircleChromeCenterPosition(getDimenPixelSize(rightDimenId),
                getDimenPixelSize(bottomDimenId), immediate, onPositionChanged);
    }

    public void setCircleChromeCenterPosition(final int xPos, final int yPos,
                                              boolean immediate, Runnable onPositionChanged) {
        // Only the latest pending move is kept; an earlier queued one is dropped.
        if(mSetCenterPositionRunnable != null) {
            mCircleChromeView.removeCallbacks(mSetCenterPositionRunnable);
        }

        final Runnable onHiddenRunnable = new Runnable() {
            @Override
            public void run() {
                // A later move replaced this one while the chrome was still hiding.
                if(mOnHiddenRunnable != this) {
                    return;
                }
                SetCircleChromeCenterPositionRunnable setPositionRunnable =
                        new SetCircleChromeCenterPositionRunnable(xPos, yPos,
                                onPositionChanged);
                // If posting fails the field is cleared, since there is nothing to cancel.
                mSetCenterPositionRunnable = (mCircleChromeView.post(setPositionRunnable)) ?
                        setPositionRunnable : null;
            }
        };
        mOnHiddenRunnable = onHiddenRunnable;
        // When moving while shown, the chrome first hides and moves once hidden; the state becomes
        // hidden either way.
        if(immediate || mCurrentState == HIDDEN) {
            onHiddenRunnable.run();
        } else {
            mCircleChromeView.setHidden(mCurrentState, onHiddenRunnable);
            mCurrentState = HIDDEN;
        }
    }

    @Override
    public void updateListeningAnimation(float volume) {
        mCircleChromeView.updateListeningAnimation(volume);
    }

    @Override
    public void setListeningAnimationDuration(long duration) {
        // not used by the circle chrome
    }

    @Override
    public void setListeningMaxContractionAmplitude(float amplitude) {
        // not used by the circle chrome
    }

    @Override
    public void setUseBackgroundOverlayIntroAnimations(boolean useBackgroundOverlayAnimations) {
        // not used by the circle chrome
    }

    /**
     * A missing dimension yields 0 instead of throwing, so the chrome falls back to the screen
     * edge.
     */
    private int getDimenPixelSize(int dimenId) {
        try {
            return getContext().getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            if(loggingEnabled) {
                Log.e(TAG, e.getMessage());
            }
            return 0;
        }
    }

    protected class SetCircleChromeCenterPositionRunnable implements Runnable {
        final float xPos, yPos;
        final Runnable onPositionChanged;

        private SetCircleChromeCenterPositionRunnable(float xPos, float yPos, Runnable onPositionChanged) {
            this.xPos = xPos;
            this.yPos = yPos;
            this.onPositionChanged = onPositionChanged;
        }
        @Override
        public void run() {
            // NOTE: setTranslationX and setTranslationY do not disturb layout bounds so it's safe to
            //       adjust these and not worry about relayout.
            // Offset by half the circle's size so (xPos, yPos) becomes the circle's center.
            float circleWidthOffset = mCircleChromeView.getMinimumWidth()/2;
            float circleHeightOffset = mCircleChromeView.getMinimumHeight()/2;
            float xOffsetPos = (xPos - circleWidthOffset);
            float yOffsetPos = (yPos - circleHeightOffset);
            mCircleChromeView.setTranslationX(xOffsetPos);
            mCircleChromeView.setTranslationY(yOffsetPos);
            if(onPositionChanged != null) {
                onPositionChanged.run();
            }
        }
    }
}

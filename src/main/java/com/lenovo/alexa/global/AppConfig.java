/*
 * Lazily created singleton that reads two boolean flags from the app's resources once and exposes
 * them through getters. The context passed on the first getInstance call fixes the values, and
 * later calls ignore their context.
 */
package com.lenovo.alexa.global;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.alexa.R;

public class AppConfig {
    private static AppConfig mConfig;
    /**
     * Static, so every instance shares these values; they are set only in the constructor.
     */
    private static boolean mTurnOnWakeWord;
    private static boolean mAvatarSupported;

    private AppConfig(Context context) {
        Resources resources = context.getResources();
        mTurnOnWakeWord = resources.getBoolean(R.bool.is_turn_on_wakeword);
        mAvatarSupported = resources.getBoolean(R.bool.is_avatar_supported);
    }

    static public AppConfig getInstance(Context context) {
        if (mConfig == null) {
            mConfig = new AppConfig(context);
        }

        return mConfig;
    }

    public boolean isTurnOnWakeWord() {
        return mTurnOnWakeWord;
    }

    public boolean isAvatarSupported() {
        return mAvatarSupported;
    }
}

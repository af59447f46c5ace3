/*
 * Keeps one shared SoundPool holding the two privacy-mode cue sounds. init builds the pool and
 * loads both sounds, play builds it on demand when it is missing, and release frees it so the next
 * play loads them again.
 */
package com.lenovo.alexa.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lenovo.alexa.R;

public class SoundManager {

    private static final int MAX_STREAM = 10;

    private static SoundPool mSoundPool;
    /**
     * Every init assigns these sound ids afresh, so read the fields at play time rather than
     * caching them.
     */
    public static int sPrivacyModeOffSoundId;
    public static int sPrivacyModeOnSoundId;

    public static synchronized void init(Context context) {
        // A pool that play created after the last release is released before it is replaced.
        release();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(MAX_STREAM);
        AudioAttributes.Builder aa = new AudioAttributes.Builder();
        aa.setUsage(AudioAttributes.USAGE_MEDIA);
        aa.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        builder.setAudioAttributes(aa.build());
        mSoundPool = builder.build();
        sPrivacyModeOnSoundId = mSoundPool.load(context, R.raw.med_state_privacy_mode_on_tth, 1);
        sPrivacyModeOffSoundId = mSoundPool.load(context, R.raw.med_state_privacy_mode_off_tth, 1);
    }

    public static synchronized void play(Context context, int soundID) {
        if (mSoundPool == null) {
            init(context);
        }
        // Plays at full left and right volume, with priority 0, no looping (0) and normal rate 1f.
        mSoundPool.play(soundID, 1, 1, 0, 0, 1f);
    }

    public static synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}

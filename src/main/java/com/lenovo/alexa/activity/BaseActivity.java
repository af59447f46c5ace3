package com.lenovo.alexa.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.alexa.global.Constants;

/**
 * Base of the app's screens: holds a screen wake lock while the screen is in front and the screen
 * display switch (Constants.IS_SCREEN_ON) is on, and lays the screen out under a transparent
 * status bar where isStatusBarTransparent says so.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Keeps the screen on while held; not reference-counted, so one release ends it.
     */
    protected PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on a little longer after release instead of letting it
        // switch off at once.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "alexa:screen");
        // Not counted, so onPause may release a lock never acquired, and repeated acquires need
        // only one release.
        wakeLock.setReferenceCounted(false);
        if (isStatusBarTransparent()) {
            Window window = getWindow();
            // Needed for setStatusBarColor to take effect; the layout flags let the content draw
            // under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a change in settings applies on return; a missing value means
        // off.
        if (getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.IS_SCREEN_ON, false)) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();
    }

    /**
     * Subclasses return true to draw under a transparent status bar.
     */
    protected boolean isStatusBarTransparent() {
        return false;
    }
}

package com.lenovo.alexa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.alexa.R;
import com.lenovo.alexa.manager.AvatarTrackerManager;

/**
 * Last step of the sign-in flow, also opened from Settings' account row (extra isFromSetting):
 * things to say, and "Got it", which opens MainActivity in either case.
 */
public class SplashTryThingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_try_things);
        findViewById(R.id.btn_got_it_splash_try_things_activity).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                                AvatarTrackerManager.AVATAR_ACTION_CLICK_GOT_IT_BUTTON);
                        startActivity(new Intent(SplashTryThingsActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }
}

package com.lenovo.alexa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;

/**
 * Sign-in screen. The Alexa service opens it with ACTION_SETUP when it needs a signed-in account;
 * a failed sign-in opens it again with LOGIN_ACTION and LOGGED_IN false, and it then says so.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (AlexaManager.LOGIN_ACTION.equals(getIntent().getAction())
                && !getIntent().getBooleanExtra(AlexaManager.LOGGED_IN, false)) {
            AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                    AvatarTrackerManager.AVATAR_ACTION_LOGIN_FAILED);
            TextView messageView = (TextView) findViewById(R.id.tv_message_splash_activity);
            messageView.setText(R.string.screen_sign_in_failed);
        }
        findViewById(R.id.btn_sign_in_splash_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                        AvatarTrackerManager.AVATAR_ACTION_CLICK_SIGN_IN_WITH_AMAZON_BUTTON);
                AlexaManager.getInstance(SplashActivity.this).login();
            }
        });
    }
}

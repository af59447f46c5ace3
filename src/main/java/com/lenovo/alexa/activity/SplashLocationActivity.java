package com.lenovo.alexa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lenovo.alexa.R;
import com.lenovo.alexa.manager.AvatarTrackerManager;

/**
 * Opened after a successful sign-in: asks for the location permission, then goes on to the
 * things-to-try step whatever the answer.
 */
public class SplashLocationActivity extends BaseActivity {
    private static final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                AvatarTrackerManager.AVATAR_ACTION_LOGIN_SUCCESSFUL);
        setContentView(R.layout.activity_splash_location);
        findViewById(R.id.btn_location_splash_location_activity).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                                AvatarTrackerManager.AVATAR_ACTION_CLICK_USE_LOCATION_BUTTON);
                        if (ContextCompat.checkSelfPermission(SplashLocationActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            goOn();
                        } else {
                            ActivityCompat.requestPermissions(SplashLocationActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_CODE_PERMISSION);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            goOn();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void goOn() {
        startActivity(new Intent(this, SplashTryThingsActivity.class));
        finish();
    }
}

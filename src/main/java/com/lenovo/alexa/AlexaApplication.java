package com.lenovo.alexa;

import android.app.Application;

import com.lenovo.alexa.manager.AvatarTrackerManager;

/**
 * The application named in the manifest; analytics is set up here, before any activity or
 * service sends an event.
 */
public class AlexaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created.
        AvatarTrackerManager.initialize(this);
    }
}

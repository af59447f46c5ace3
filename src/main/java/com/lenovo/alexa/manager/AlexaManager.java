/*
 * Holds one process-wide connection to the Alexa services and builds the PendingIntents it hands
 * to them. connect() passes two intents: a setup intent that opens SplashActivity, and a
 * notification-tap intent that opens MainActivity. login() passes two sign-in outcome intents:
 * success opens SplashLocationActivity and failure reopens SplashActivity. Each PendingIntent has
 * its own request code and uses FLAG_UPDATE_CURRENT, so rebuilding one refreshes its extras
 * instead of adding another.
 */
package com.lenovo.alexa.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.amazon.alexa.api.AlexaServices;
import com.amazon.alexa.api.AlexaServicesConnection;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.activity.SplashActivity;
import com.lenovo.alexa.activity.SplashLocationActivity;
import com.lenovo.alexa.utils.Log;

public class AlexaManager extends AlexaServicesConnection {
    private static final String
            ACTION_NOTIFICATION = "NOTIFICATION";
    /*
     * This is the intent action that the SplashActivity is launched with to be
     * considered a setup intent.
     */
    public static final String ACTION_SETUP = "SETUP";
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String LOGIN_ACTION = "LOGIN_ACTION";

    /**
     * The request codes stay distinct (1, 4, 5, 8), so the system cannot match any two
     * PendingIntents built here to one another.
     */
    private static final int REQUEST_LOGGED_IN = 4;
    private static final int REQUEST_LOGGED_OUT = 5;
    private static final int REQUEST_SETUP = 1;
    private static final int REQUEST_NOTIFICATION = 8;

    /**
     * Created on the first getInstance call and never cleared here, so it lasts as long as the
     * process.
     */
    private static AlexaManager mAlexaManager;

    private static Log.Tag TAG = new Log.Tag("AlexaManager");

    private Context mContext;

    private AlexaManager(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Gets the singleton instance of AlexaManager.
     *
     * @param context A context whose application context is used to create
     *                the AlexaManager instance.
     *
     * @return The singleton instance of AlexaManager.
     */
    public static AlexaManager getInstance(@NonNull Context context) {
        if (mAlexaManager == null) {
            // The application context is stored rather than the caller's, so this static singleton
            // does not keep an Activity alive.
            mAlexaManager = new AlexaManager(context.getApplicationContext());
        }

        return mAlexaManager;
    }

    /**
     * Tries to connect to Amazon's Alexa.
     */
    public void connect() {
        Log.d(TAG, "[connect]");
        final Intent alexaIntent = new Intent(mContext,
                SplashActivity.class);
        alexaIntent.setAction(ACTION_SETUP);
        final PendingIntent userSetupIntent = PendingIntent
                .getActivity(mContext, REQUEST_SETUP, alexaIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent notificationTapIntent = createNotificationTapPendingIntent();
        connect(userSetupIntent, notificationTapIntent);
    }

    /**
     * Tries to login the user.
     */
    public void login() {
        AlexaServices.Account.logIn(this,
                createAuthDonePendingIntent(true),
                createAuthDonePendingIntent(false));
    }

    /**
     * Builds the target for a sign-in result: true opens SplashLocationActivity with request code
     * 4, and false opens SplashActivity with code 5. Both carry action LOGIN_ACTION and the
     * LOGGED_IN extra, so the receiving activity can tell a sign-in result from its other
     * launches.
     */
    private PendingIntent createAuthDonePendingIntent(boolean loggedIn) {
        final Intent intent;

        if (loggedIn) {
            intent = new Intent(mContext, SplashLocationActivity.class);
        } else {
            intent = new Intent(mContext, SplashActivity.class);
        }
        intent.putExtra(LOGGED_IN, loggedIn);
        intent.setAction(LOGIN_ACTION);

        return PendingIntent.getActivity(mContext,
                loggedIn ? REQUEST_LOGGED_IN : REQUEST_LOGGED_OUT, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createNotificationTapPendingIntent() {
        final Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(ACTION_NOTIFICATION);
        return PendingIntent.getActivity(mContext, REQUEST_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

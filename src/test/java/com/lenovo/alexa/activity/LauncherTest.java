package com.lenovo.alexa.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaServiceStandIn;
import com.lenovo.alexa.R;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.utils.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.lenovo.alexa.AppTestSupport.idle;
import static com.lenovo.alexa.AppTestSupport.nextStarted;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.signIn;
import static com.lenovo.alexa.AppTestSupport.start;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, sign-in and MainActivity's connection states and log, through the assistant
 * service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() throws Exception {
        setUpApp();
        AlexaServiceStandIn.signOut(app);
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    private static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.isAdded() && !fragment.isHidden();
    }

    /** Whether the analytics SDK logged an event with this action. */
    private static boolean traced(String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTrackerPass")) {
            if (item.msg.endsWith(" action = " + action)) {
                return true;
            }
        }
        return false;
    }

    private MainActivity signedInMain() {
        signIn();
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void launcherWithSignedOutAccountOpensSignIn() {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(AlexaManager.ACTION_SETUP, nextStarted(SplashActivity.class).getAction());
    }

    @Test
    public void signInLeadsThroughLocationAndTryThingsToConnectedMain() {
        SplashActivity splash = start(SplashActivity.class,
                new Intent(app, SplashActivity.class).setAction(AlexaManager.ACTION_SETUP));
        splash.findViewById(R.id.btn_sign_in_splash_activity).performClick();

        Intent success = nextStarted(SplashLocationActivity.class);
        assertTrue(success.getBooleanExtra(AlexaManager.LOGGED_IN, false));
        SplashLocationActivity location = start(SplashLocationActivity.class, success);
        location.findViewById(R.id.btn_location_splash_location_activity).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        location.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        SplashTryThingsActivity tryThings = start(SplashTryThingsActivity.class,
                nextStarted(SplashTryThingsActivity.class));
        tryThings.findViewById(R.id.btn_got_it_splash_try_things_activity).performClick();
        assertTrue(tryThings.isFinishing());

        MainActivity main = start(MainActivity.class, nextStarted(MainActivity.class));
        assertTrue(AlexaManager.getInstance(app).isConnected());
        assertTrue(shown(main, "Content"));
        assertFalse(shown(main, "Disconnect"));
        assertTrue(traced(AvatarTrackerManager.AVATAR_ACTION_LOGIN_SUCCESSFUL));
        assertFalse(traced(AvatarTrackerManager.AVATAR_ACTION_LOGIN_FAILED));
    }

    @Test
    public void failedSignInSaysSo() {
        // The service can't be reached: it answers the sign-in with the app's failure intent.
        AlexaServiceStandIn.dropConnection();
        SplashActivity splash = start(SplashActivity.class,
                new Intent(app, SplashActivity.class).setAction(AlexaManager.ACTION_SETUP));
        splash.findViewById(R.id.btn_sign_in_splash_activity).performClick();

        SplashActivity failed = start(SplashActivity.class, nextStarted(SplashActivity.class));
        assertEquals(app.getString(R.string.screen_sign_in_failed),
                ((TextView) failed.findViewById(R.id.tv_message_splash_activity)).getText()
                        .toString());
        assertTrue(traced(AvatarTrackerManager.AVATAR_ACTION_LOGIN_FAILED));
    }

    @Test
    public void droppedConnectionShowsDisconnectAndRetryReconnects() {
        MainActivity main = signedInMain();
        assertTrue(shown(main, "Content"));
        // The hidden DisconnectFragment's first wait runs out meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        AlexaServiceStandIn.dropConnection();
        idle();
        assertTrue(shown(main, "Disconnect"));
        assertFalse(shown(main, "Content"));
        View progress = main.findViewById(R.id.rl_progress_disconnect_fragment);
        View retry = main.findViewById(R.id.rl_content_disconnect_fragment);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The service comes back without the app's connection: only the retry connects again.
        AlexaServiceStandIn.reset();
        main.findViewById(R.id.btn_retry_disconnect_fragment).performClick();
        idle();
        assertTrue(AlexaManager.getInstance(app).isConnected());
        assertTrue(shown(main, "Content"));
        assertFalse(shown(main, "Disconnect"));
    }

    @Test
    public void logListShowsLoggedLine() {
        MainActivity main = signedInMain();
        Log.w(new Log.Tag("LauncherTest"), "a line for the log list");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_log_main_activity);
        boolean found = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.tv_message_log_item);
            found |= message.getText().toString().contains("a line for the log list");
        }
        assertTrue("logged line not in the list", found);
    }
}

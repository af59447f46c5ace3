package com.lenovo.alexa.activity;

import android.content.Intent;
import android.os.Looper;

import com.amazon.alexa.api.AlexaServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void signedOut() {
        AlexaServiceStandIn.reset();
        AlexaServiceStandIn.signOut(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherWithSignedOutAccountOpensSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}

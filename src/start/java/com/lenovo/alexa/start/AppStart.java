package com.lenovo.alexa.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import dock.ShadowDockConnection;
import reaper.AnalyticsServerStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as a tablet would, from the launcher activity with the
 * Application class, the assistant-service, dock and analytics-server stand-ins attached. It
 * follows the activities the app opens, prints the texts visible on the screen it reaches and
 * writes a PNG screenshot of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs the JUnit class directly, so the process exit code is 0 only when start() passes, and
     * every failure trace goes to stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowDockConnection.attach();
        AnalyticsServerStandIn analyticsServer = new AnalyticsServerStandIn();
        analyticsServer.start();
        AnalyticsTracker.getInstance().setSetting("lenovo:customReaperServer", analyticsServer.url());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work posted during setup, so activities started from it are queued before the
        // loop below polls for them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next;
        // Each poll takes one intent off the queue. The loop ends once the latest activity has
        // started nothing, and that activity is the one shown.
        while ((next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Opened: " + next);
            // Without an explicit component there is no class to build, so the intent is only
            // printed.
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // The size comes from the decor view's layout. At mdpi one dp is one pixel, so about 1280
        // by 800.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and "target" must already exist or the
        // stream throws.
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        analyticsServer.stop();
    }

    /**
     * A view that isn't VISIBLE is skipped with its whole subtree. Texts print depth-first in
     * child order, and empty ones are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

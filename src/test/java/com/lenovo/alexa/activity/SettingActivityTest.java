package com.lenovo.alexa.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import com.amazon.alexa.api.AlexaServices;
import com.android.volley.CacheDispatcher;
import com.lenovo.alexa.R;
import com.lenovo.alexa.global.Constants;
import com.lenovo.alexa.manager.AlexaManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static com.lenovo.alexa.AppTestSupport.await;
import static com.lenovo.alexa.AppTestSupport.idle;
import static com.lenovo.alexa.AppTestSupport.nextStarted;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.signIn;
import static com.lenovo.alexa.AppTestSupport.start;
import static com.lenovo.alexa.AppTestSupport.startController;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingActivity, opened from MainActivity's settings button with a signed-in, connected account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> settingsController;
    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        setUpApp();
        signIn();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.btn_setting_main_activity).performClick();
        settingsController = startController(SettingActivity.class,
                nextStarted(SettingActivity.class));
        settings = settingsController.get();
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    /** Picks a language in the dialog and presses OK. */
    private Dialog chooseLanguage(int radioButton) {
        settings.findViewById(R.id.ll_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(radioButton).performClick();
        dialog.findViewById(R.id.rl_ok).performClick();
        idle();
        return dialog;
    }

    private Locale serviceLocale() {
        return AlexaServices.Settings.getLocale(AlexaManager.getInstance(app));
    }

    @Test
    public void languageOkSendsLocale_failsWithoutNetwork() {
        Dialog dialog = chooseLanguage(R.id.rb_de);
        assertFalse(dialog.isShowing());
        assertEquals(Locale.GERMANY, serviceLocale());
        assertEquals(app.getString(R.string.text_language_set_successfully),
                ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        chooseLanguage(R.id.rb_jp);
        assertEquals(Locale.GERMANY, serviceLocale());
        assertEquals(app.getString(R.string.text_language_set_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesSavePreferences_screenSwitchHoldsWakeLock() {
        SharedPreferences prefs = app.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        View screen = settings.findViewById(R.id.btn_switch);
        screen.performClick();
        assertTrue(prefs.getBoolean(Constants.IS_SCREEN_ON, false));
        assertTrue(settings.wakeLock.isHeld());
        screen.performClick();
        assertFalse(prefs.getBoolean(Constants.IS_SCREEN_ON, true));
        assertFalse(settings.wakeLock.isHeld());

        // Switched on, the lock is held while one of the app's screens is in front.
        screen.performClick();
        settingsController.pause();
        assertFalse(settings.wakeLock.isHeld());
        ActivityController<MainActivity> main =
                startController(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(main.get().wakeLock.isHeld());
        main.pause();
        assertFalse(main.get().wakeLock.isHeld());
        SettingActivity reopened = start(SettingActivity.class,
                new Intent(app, SettingActivity.class));
        assertTrue(reopened.wakeLock.isHeld());
        reopened.findViewById(R.id.btn_switch).performClick();
        assertFalse(reopened.wakeLock.isHeld());
        assertFalse(settings.wakeLock.isHeld());

        settings.findViewById(R.id.btn_switch_deng).performClick();
        assertTrue(prefs.getBoolean(Constants.IS_CUE_SOUND_ON, false));
    }

    @Test
    public void updateRowComparesWithPublishedVersion() throws Exception {
        final String[] published = {"1.0"};
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (published[0] == null) {
                exchange.sendResponseHeaders(500, 0);
                exchange.close();
                return;
            }
            byte[] page = ("<div>Current Version</div><span>" + published[0] + "</span>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        String detail = Constants.URL_GOOGLE_PLAY_DETAIL;
        Constants.URL_GOOGLE_PLAY_DETAIL = "http://127.0.0.1:" + server.getAddress().getPort()
                + "/details?id=";
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        try {
            settings.findViewById(R.id.ll_version_update).performClick();
            Dialog upToDate = awaitDialog();
            assertNotNull(upToDate.findViewById(R.id.rl_version_ok));
            upToDate.findViewById(R.id.rl_version_ok).performClick();

            published[0] = "1.1";
            settings.findViewById(R.id.ll_version_update).performClick();
            Dialog newVersion = awaitDialog();
            assertNotNull(newVersion.findViewById(R.id.rl_download));
            // Both taps share one Volley queue, which stops with the screen.
            assertEquals(1, queues(before));
            newVersion.findViewById(R.id.rl_version_cancel).performClick();
            shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
            settings = settingsController.recreate().get();
            await(() -> queues(before) == 0);

            published[0] = "1.10";
            settings.findViewById(R.id.ll_version_update).performClick();
            newVersion = awaitDialog();
            assertNotNull(newVersion.findViewById(R.id.rl_download));
            newVersion.findViewById(R.id.rl_version_cancel).performClick();

            published[0] = null;
            settings.findViewById(R.id.ll_version_update).performClick();
            String failed = app.getString(R.string.text_version_check_failed);
            await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constants.URL_GOOGLE_PLAY_DETAIL = detail;
            server.stop(0);
        }
    }

    /** The Volley queues started since before and still running, by their cache threads. */
    private static int queues(Set<Thread> before) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread instanceof CacheDispatcher) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the page to be fetched and a dialog to show. */
    private static Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsOpenHelpTryThingsAndAccount() {
        settings.findViewById(R.id.ll_help).performClick();
        HelpActivity help = start(HelpActivity.class, nextStarted(HelpActivity.class));
        help.findViewById(R.id.btn_back_help_activity).performClick();
        assertTrue(help.isFinishing());

        settings.findViewById(R.id.ll_try).performClick();
        TryThingsActivity tryThings = start(TryThingsActivity.class,
                nextStarted(TryThingsActivity.class));
        tryThings.findViewById(R.id.btn_back_try_things_activity).performClick();
        assertTrue(tryThings.isFinishing());

        settings.findViewById(R.id.ll_sign).performClick();
        Intent account = nextStarted(SplashTryThingsActivity.class);
        assertTrue(account.getBooleanExtra("isFromSetting", false));
        assertTrue(settings.isFinishing());
        start(SplashTryThingsActivity.class, account)
                .findViewById(R.id.btn_got_it_splash_try_things_activity).performClick();
        nextStarted(MainActivity.class);
    }
}

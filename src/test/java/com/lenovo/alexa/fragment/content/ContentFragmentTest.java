package com.lenovo.alexa.fragment.content;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaServiceStandIn;
import com.amazon.alexa.api.AlexaServices;
import com.amazon.alexa.api.AlexaState;
import com.android.volley.RequestQueue;
import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.data.Message;
import com.lenovo.alexa.fragment.card.BaseFragment;
import com.lenovo.alexa.fragment.card.BodyTem1Fragment;
import com.lenovo.alexa.fragment.card.BodyTem2Fragment;
import com.lenovo.alexa.fragment.card.ListTem1Fragment;
import com.lenovo.alexa.fragment.card.MusicFragment;
import com.lenovo.alexa.fragment.card.WeatherFragment;
import com.lenovo.alexa.global.Constants;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.view.CubicLineView;
import com.lenovo.alexa.view.MixtureTextView;
import com.sun.net.httpserver.HttpServer;
import com.zentalia.sdk.sensory.manager.RecordManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.lenovo.alexa.AppTestSupport.await;
import static com.lenovo.alexa.AppTestSupport.feedMicrophone;
import static com.lenovo.alexa.AppTestSupport.field;
import static com.lenovo.alexa.AppTestSupport.idle;
import static com.lenovo.alexa.AppTestSupport.setUpApp;
import static com.lenovo.alexa.AppTestSupport.shownContent;
import static com.lenovo.alexa.AppTestSupport.signIn;
import static com.lenovo.alexa.AppTestSupport.start;
import static com.lenovo.alexa.AppTestSupport.tearDownApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation screen from MainActivity through the assistant stand-in: a recognition round
 * with the microphone, the info cards and the music card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {
    /**
     * The microphone hears a quarter of full scale (the service reports speech level 0.25), or
     * silence once quiet is set.
     */
    private static final short SAMPLE = 8192;
    /** image.png is 7 x 5 pixels. */
    private static final int IMAGE_WIDTH = 7;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Fragment> cards = new ArrayList<>();
    private HttpServer server;
    private ContentFragment content;
    private volatile boolean quiet;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feedMicrophone(5, (read, index) -> quiet ? 0 : SAMPLE);
        final byte[] png = read("image.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();

        content = shownContent(start(MainActivity.class, new Intent(app, MainActivity.class)));
        content.getChildFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                        cards.add(f);
                    }
                }, false);
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
        // Each card has its own Volley queue and threads.
        for (Fragment card : cards) {
            ((RequestQueue) field(BaseFragment.class, "mQueue").get(card)).stop();
        }
        server.stop(0);
    }

    @Test
    public void recognitionRoundSendsMicrophoneToServiceAndEndsAfterSpeech() throws Exception {
        TextView state = view(R.id.tv_state_main_activity);
        final List<String> texts = new ArrayList<>();
        state.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(s.toString())) {
                    texts.add(s.toString());
                }
            }
        });
        AlexaServiceStandIn.queueResponse(card("bodytemplate1.json"));

        tap();
        // The service reads the microphone's samples from the sink and reports their level,
        // which the bar chrome shows as its amplitude bar's scale (0.29 + level).
        final View amplitude = view(R.id.amplitude_view);
        await(() -> Math.abs(amplitude.getScaleX() - (0.29f + 0.25f)) < 0.01f);
        // The user stops speaking: after a second of quiet the service ends the round itself
        // and hands the recorder back to the wake word.
        quiet = true;
        await(() -> state.getText().toString().equals(text(R.string.text_status_idle)));

        assertEquals(Arrays.asList(text(R.string.text_status_listening),
                text(R.string.text_status_thinking), text(R.string.text_status_speaking),
                text(R.string.text_status_idle)), texts);
        assertTrue(shown() instanceof BodyTem1Fragment);
        assertEquals(RecordManager.Mode.WAKE_WORD, mode());
    }

    @Test
    public void cueToneStartsListeningOnlyWithTheCueSoundSwitchOn() {
        cueSound(true);
        tap();
        tap();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        cueSound(false);
        tap();
        tap();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void talkButtonStartsRecognitionAfterConnectionDroppedWhileListening()
            throws Exception {
        tap();
        AlexaServiceStandIn.dropConnection();
        idle();
        AlexaServiceStandIn.restoreConnection();
        idle();
        tap();
        assertEquals(RecordManager.Mode.RECOGNIZE, mode());
        assertEquals(text(R.string.text_status_listening),
                ((TextView) view(R.id.tv_state_main_activity)).getText().toString());
    }

    @Test
    public void weatherCardShowsItsTextsAndImageAndIsUpdatedInPlace() {
        answer(card("weather.json"));
        Fragment weather = shown();
        assertTrue(weather instanceof WeatherFragment);
        assertTexts(weather.getView(), R.id.mainTitle, "Seattle", R.id.subTitle, "Today",
                R.id.currentWeather, "Sunny", R.id.highTemperature_value, "75°",
                R.id.lowTemperature_value, "58°");
        ViewGroup days = weather.getView().findViewById(R.id.forecast_layout);
        assertEquals(2, days.getChildCount());
        assertTexts(days.getChildAt(1), R.id.weatherForecast_day, "Tue");
        assertImageLoaded(weather.getView().findViewById(R.id.currentWeatherIcon));

        answer(card("weather.json").replace("Sunny", "Rain"));
        assertSame(weather, shown());
        assertTexts(weather.getView(), R.id.currentWeather, "Rain");
    }

    @Test
    public void weatherChartPutsEachDayInTheMiddleOfItsColumn() throws Exception {
        answer(card("weather.json"));
        View chart = shown().getView().findViewById(R.id.lineView);
        chart.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // In portrait the chart is forecast_day_width wide per day, here two days.
        float day = app.getResources().getDimension(R.dimen.forecast_day_width);
        float[] points = (float[]) field(CubicLineView.class, "maxPoints").get(chart);
        assertEquals(day / 2, points[0], 1);
        assertEquals(day * 3 / 2, points[2], 1);
    }

    @Test
    public void bodyTemplate1CardShowsItsTextsAndItsCloseButtonClosesIt() {
        answer(card("bodytemplate1.json"));
        Fragment body = shown();
        assertTrue(body instanceof BodyTem1Fragment);
        assertTexts(body.getView(), R.id.temp1_mainTitle, "Who is Ada Lovelace",
                R.id.temp1_subTitle, "Wikipedia",
                R.id.temp1_text_field, "Ada Lovelace wrote the first computer program.");

        body.getView().findViewById(R.id.temp1_close_btn).performClick();
        idle();
        assertFalse(body.isAdded());
    }

    @Test
    public void bodyTemplate2CardShowsItsTextsAndImage() {
        answer(card("bodytemplate2.json"));
        Fragment body = shown();
        assertTrue(body instanceof BodyTem2Fragment);
        assertTexts(body.getView(), R.id.temp2_mainTitle, "Mount Rainier",
                R.id.temp2_subTitle, "Volcano",
                R.id.temp2_text_field, "Mount Rainier is a stratovolcano in Washington.");
        assertImageLoaded(body.getView().findViewById(R.id.temp2_image));
    }

    @Test
    @Config(qualifiers = "land")
    public void bodyTemplate2CardInLandscapeShowsItsTextBesideTheImage() {
        answer(card("bodytemplate2.json"));
        View body = shown().getView();
        assertTrue(body.findViewById(R.id.temp2_text_field) instanceof MixtureTextView);
        assertTexts(body, R.id.temp2_mainTitle, "Mount Rainier",
                R.id.temp2_text_field, "Mount Rainier is a stratovolcano in Washington.");
        assertImageLoaded(body.findViewById(R.id.temp2_image));
    }

    @Test
    public void closingCardBeforeItsImageArrivesEndsItsRequestsAndThreads() throws Exception {
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final byte[] png = read("image.png");
        server.createContext("/slow/", exchange -> {
            asked.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        answer(card("bodytemplate2.json").replace("rainier", "slow/rainier"));
        Fragment body = shown();
        await(() -> asked.getCount() == 0);
        content.getActivity().onBackPressed();
        idle();
        assertFalse(body.isAdded());

        RequestQueue queue = (RequestQueue) field(BaseFragment.class, "mQueue").get(body);
        final List<Thread> threads = new ArrayList<>(
                Arrays.asList((Thread[]) field(RequestQueue.class, "mDispatchers").get(queue)));
        threads.add((Thread) field(RequestQueue.class, "mCacheDispatcher").get(queue));
        release.countDown();
        // The closed card's queue threads end, and its image is not handed to it.
        await(() -> threads.stream().noneMatch(Thread::isAlive));
        idle();
    }

    @Test
    public void cardUpdatedBeforeItIsCreatedShowsTheUpdate() {
        // The second card of each kind comes before the first card's fragment is created.
        String body = card("bodytemplate2.json");
        content.onReceivedInfoCard(body);
        content.onReceivedInfoCard(body.replace("Volcano", "Mountain"));
        idle();
        assertTexts(shown().getView(), R.id.temp2_subTitle, "Mountain");

        String song = card("playerinfo.json");
        AlexaServiceStandIn.deliverPlayerInfoQueue(song);
        AlexaServiceStandIn.deliverPlayerInfoQueue(song.replace("Blue Song", "Red Song"));
        idle();
        assertTexts(shown().getView(), R.id.music_body_text_title, "Red Song");
    }

    @Test
    public void listTemplate1CardShowsItsRowsAndItsCloseButtonClosesIt() {
        answer(card("listtemplate1.json"));
        Fragment list = shown();
        assertTrue(list instanceof ListTem1Fragment);
        assertTexts(list.getView(), R.id.list_temp1_mainTitle, "Shopping list",
                R.id.list_temp1_subTitle, "2 items");
        ListView rows = list.getView().findViewById(R.id.list1_text_layout);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertTexts(row, R.id.left_text_field, "2.", R.id.right_text_field, "Bread");

        // A second list with as many rows refreshes the card with its own titles and rows.
        answer(card("listtemplate1.json").replace("Shopping list", "Chores")
                .replace("Bread", "Dishes"));
        assertSame(list, shown());
        assertTexts(list.getView(), R.id.list_temp1_mainTitle, "Chores");
        assertTexts(rows.getAdapter().getView(1, null, rows), R.id.right_text_field, "Dishes");

        list.getView().findViewById(R.id.list_temp1_close_btn).performClick();
        idle();
        assertFalse(list.isAdded());
    }

    @Test
    public void malformedOrUnknownCardShowsNothing() {
        answer("{\"type\": \"BodyTemplate1\", \"title\": ");
        assertNull(shown());
        answer(card("bodytemplate1.json").replace("BodyTemplate1", "BodyTemplate9"));
        assertNull(shown());
    }

    @Test
    public void cardClosesTenSecondsAfterAlexaIsIdle() {
        // Animation frames move the clock on, so the time is taken when IDLE is told.
        final long[] idleAt = new long[1];
        AlexaServices.Recognize.registerListener(AlexaManager.getInstance(app), state -> {
            if (state == AlexaState.IDLE) {
                idleAt[0] = SystemClock.uptimeMillis();
            }
        });
        answer(card("bodytemplate1.json"));
        Fragment body = shown();
        idleUntil(idleAt[0] + 9900);
        assertTrue(body.isAdded());
        idleUntil(idleAt[0] + 10100);
        assertFalse(body.isAdded());
    }

    @Test
    public void playerInfoCardShowsMusicCardAndProgressTicksMoveTheBar() {
        AlexaServiceStandIn.deliverPlayerInfoQueue(card("playerinfo.json"));
        idle();
        Fragment music = shown();
        assertTrue(music instanceof MusicFragment);
        View view = music.getView();
        assertTexts(view, R.id.music_headtext1, "Now playing", R.id.music_headtext2, "Amazon Music",
                R.id.music_body_text_title, "Blue Song", R.id.music_body_subtitle1, "The Artists",
                R.id.music_body_subtitle2, "First Album", R.id.music_body_time, "00:00/03:25");
        assertImageLoaded(view.findViewById(R.id.music_body_image));

        // A tick a second, from the offset the player reported.
        ProgressBar bar = view.findViewById(R.id.pb_play_bar);
        int before = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before + 3000, bar.getProgress());
        assertTexts(view, R.id.music_body_time,
                MusicFragment.formatTime("mm:ss", bar.getProgress()) + "/03:25");
    }

    @Test
    public void nextAndPauseReachThePlayerAndTheButtonsFollowIt() {
        String song = card("playerinfo.json");
        AlexaServiceStandIn.deliverPlayerInfoQueue(song, song.replace("item-1", "item-2")
                .replace("Blue Song", "Chapter Two").replace("Amazon Music", "Kindle Books"));
        idle();
        View view = shown().getView();
        View play = view.findViewById(R.id.music_body_play);
        assertTrue(play.isSelected());

        view.findViewById(R.id.iv_next).performClick();
        idle();
        // The next item's card refreshes the music card and the player plays it; Kindle Books
        // has no previous or next.
        assertTexts(view, R.id.music_body_text_title, "Chapter Two");
        assertTrue(play.isSelected());
        assertTrue(play.isClickable());
        assertFalse(view.findViewById(R.id.iv_next).isClickable());
        assertFalse(view.findViewById(R.id.iv_prev).isClickable());

        play.performClick();
        idle();
        // The player reported PAUSED: the button shows play, and the progress stops.
        assertFalse(play.isSelected());
        ProgressBar bar = view.findViewById(R.id.pb_play_bar);
        int paused = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, bar.getProgress());
    }

    @Test
    public void playTappedWhilePausedEnablesButtonsWhenATickComesBeforePlaying() {
        AlexaServiceStandIn.deliverPlayerInfoQueue(card("playerinfo.json"));
        idle();
        View play = shown().getView().findViewById(R.id.music_body_play);
        play.performClick();
        idle();
        play.performClick();
        // A progress tick reaches the card before the player's PLAYING callback.
        EventBus.getDefault().post(new Message(1000L));
        idle();
        assertTrue(play.isSelected());
        assertTrue(play.isClickable());
    }

    // ---- helpers ----

    /** The recognition that the service answers with the card: tap to talk, tap to stop. */
    private void answer(String cardJson) {
        AlexaServiceStandIn.queueResponse(cardJson);
        tap();
        tap();
    }

    private void tap() {
        view(R.id.btn_recognize_main_activity).performClick();
        idle();
    }

    private void cueSound(boolean on) {
        app.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.IS_CUE_SOUND_ON, on).commit();
    }

    private RecordManager.Mode mode() throws Exception {
        return (RecordManager.Mode) field(RecordManager.class, "mMode")
                .get(RecordManager.getInstance(app));
    }

    private Fragment shown() {
        return content.getChildFragmentManager().findFragmentById(R.id.fl_content_message_fragment);
    }

    private <T extends View> T view(int id) {
        return content.getView().findViewById(id);
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static void assertTexts(View root, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            TextView view = root.findViewById((Integer) idsAndTexts[i]);
            assertEquals(idsAndTexts[i + 1], view.getText().toString());
        }
    }

    /** Volley fetches the image from the loopback server and delivers it on the main looper. */
    private void assertImageLoaded(final ImageView image) {
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == IMAGE_WIDTH);
    }

    private static void idleUntil(long uptimeMillis) {
        shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(uptimeMillis - SystemClock.uptimeMillis()));
    }

    private String card(String name) {
        return new String(read(name), StandardCharsets.UTF_8)
                .replace("{host}", "127.0.0.1:" + server.getAddress().getPort());
    }

    private static byte[] read(String name) {
        try (InputStream in = ContentFragmentTest.class.getResourceAsStream("/cards/" + name)) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

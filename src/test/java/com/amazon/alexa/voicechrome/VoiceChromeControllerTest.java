package com.amazon.alexa.voicechrome;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.internal.audio.AudioUtil;
import com.amazon.alexa.voicechrome.internal.views.barchrome.ListeningView;
import com.amazon.alexa.voicechrome.internal.views.barchrome.TransitionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VoiceChromeControllerTest {
    /**
     * The four bar layers. assertActive requires exactly one of them, or none, to be active.
     */
    private static final int[] BAR_VIEWS =
            {R.id.static_view, R.id.listening_view, R.id.thinking_view, R.id.speaking_view};

    private Activity activity;
    private BarVoiceChromeVisuals visuals;
    private VoiceChromeController controller;
    /** Sample value the fake microphone returns. */
    private volatile short sample;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        visuals = new BarVoiceChromeVisuals(activity);
        activity.setContentView(visuals);
        // The provider is called from the recording thread while the test thread changes sample,
        // which is why sample is volatile.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read is full and constant, so the measured level is the level of sample
                // alone.
                Arrays.fill(data, offset, offset + size, sample);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Stops the controller's threads so they don't outlive this test.
            controller.stop();
        }
        ShadowAudioRecord.clearSource();
        // Lets pending fades and animations finish so they don't run into the next test.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void barControllerShowsTheViewOfEachState() {
        // as ContentFragment builds it
        controller = VoiceChromeController.Builder.with(visuals).withAudioRecording(false).build();

        controller.listen();
        assertActive(R.id.listening_view);
        controller.think();
        assertActive(R.id.thinking_view);
        controller.speak();
        assertActive(R.id.speaking_view);
        controller.privacy();
        assertActive(R.id.static_view);
        assertBarColor(R.color.voicechrome_bar_privacy_color);
        controller.unavailable();
        assertActive(R.id.static_view);
        assertBarColor(R.color.voicechrome_bar_unavailable_color);
        controller.stop();
        // No view has id 0, so every bar layer must end inactive with alpha 0.
        assertActive(0);
        assertEquals(VoiceChromeController.HIDDEN, visuals.getCurrentState());
        assertFalse(((TransitionView) visuals.findViewById(R.id.bottom_layer)).isActive());
    }

    @Test
    public void recordedMicrophoneLevelDrivesListeningAmplitude() throws InterruptedException {
        // Threads alive before the build are excluded, so only the AudioUtil and SpeechUiTimer
        // threads this controller started must end within 2 s of stop().
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        controller = VoiceChromeController.Builder.with(visuals).build();
        View amplitude = ((ListeningView) visuals.findViewById(R.id.listening_view))
                .getAmplitudeView();

        // 3276/32767 is about -20 dB. Volume runs linearly from 0 at -50 dB to 1 at 0 dB, so
        // (50-20)/50 = 0.6, and the scale is 1 + 0.6 - 0.71 = 0.89.
        sample = (short) (Short.MAX_VALUE / 10); // -20 dB: volume 0.6, scale 1 + 0.6 - 0.71
        controller.listen();
        awaitScaleX(amplitude, 0.89f);
        sample = Short.MAX_VALUE; // full scale: volume 1
        // 1 + 1 - 0.71 = 1.29.
        awaitScaleX(amplitude, 1.29f);
        // 50/32767 is about -56 dB, which clamps to volume 0, so the scale is 1 + 0 - 0.71 = 0.29.
        sample = 50; // under -50 dB: volume 0
        awaitScaleX(amplitude, 0.29f);

        controller.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && (thread.getName().equals("AudioUtil")
                    || thread.getName().equals("SpeechUiTimer"))) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void circleChromeShowsInPopupUntilStoppedOrTapped() {
        controller = VoiceChromeController.Builder.with(activity)
                .withChromeType(VoiceChromeController.CIRCLE).withAudioRecording(false).build();

        controller.listen();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        CircleVoiceChromeVisuals circle = (CircleVoiceChromeVisuals) popup.getContentView();
        assertTrue(circle.findViewById(R.id.circlechromeview).isShown());
        assertEquals(VoiceChromeController.LISTEN, circle.getCurrentState());

        // A tap must hide the popup and set HIDDEN. The later think() must show the same popup
        // again.
        circle.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
        assertEquals(VoiceChromeController.HIDDEN, circle.getCurrentState());

        controller.think();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing());
        controller.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
        assertEquals(VoiceChromeController.HIDDEN, circle.getCurrentState());
    }

    @Test
    public void turningRecordingOffWhileListeningReleasesTheMicrophone() throws Exception {
        AudioUtil audio = new AudioUtil();
        controller = new VoiceChromeController.Builder().withView(visuals).withAudioUtil(audio)
                .build();
        controller.listen();
        // Reads the private field "audioRecord" by name, so renaming it breaks this check. It is
        // non-null while recording and null once the microphone is released.
        Field record = AudioUtil.class.getDeclaredField("audioRecord");
        record.setAccessible(true);
        assertNotNull(record.get(audio));

        controller.setIsAudioRecorded(false);
        assertNull(record.get(audio));
    }

    @Test
    public void circleMovesToTheLatestOfTwoQuickPositionChanges() {
        CircleVoiceChromeVisuals circle = new CircleVoiceChromeVisuals(activity);
        activity.setContentView(circle);
        circle.setState(VoiceChromeController.LISTEN);
        // Lets the show animation finish before the position changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the second comes while the first one's hide animation still runs
        circle.setCircleChromeCenterPosition(CircleVoiceChromeVisuals.SIDE_PANEL, false, null);
        circle.setCircleChromeCenterPosition(CircleVoiceChromeVisuals.BOTTOM_CENTER, false, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        int width = circle.screenResolution().x;
        // Only the latest position, BOTTOM_CENTER, may count. With integer division, a width of
        // 1280 gives 1280 - 640 - 525 = 115.
        assertEquals(width - width / 2 - 525,
                circle.findViewById(R.id.circlechromeview).getTranslationX(), 0.5f);
    }

    /** After the fades, only the view with the given id (none for 0) is active and shown. */
    private void assertActive(int id) {
        // One second of looper time lets the fades end, so alpha must be 1 on the active layer and
        // 0 on the others.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int viewId : BAR_VIEWS) {
            TransitionView view = visuals.findViewById(viewId);
            String name = activity.getResources().getResourceEntryName(viewId);
            assertEquals(name, viewId == id, view.isActive());
            assertEquals(name, viewId == id ? 1f : 0f, view.getAlpha(), 0.01f);
        }
    }

    private void assertBarColor(int colorRes) {
        View bar = visuals.findViewById(R.id.static_view).findViewById(R.id.bar_view);
        // The bar background must be a ColorDrawable, or the cast throws.
        assertEquals(ContextCompat.getColor(activity, colorRes),
                ((ColorDrawable) bar.getBackground()).getColor());
    }

    /** Runs the main looper until the timer's posted updates bring scaleX to the value. */
    private void awaitScaleX(View view, float expected) {
        // There is a 5 s wall-clock limit. Each pass runs 50 ms of looper time and sleeps 10 ms so
        // the recording thread can deliver new levels. On timeout the final assert reports the
        // value reached.
        long deadline = System.currentTimeMillis() + 5000;
        while (Math.abs(view.getScaleX() - expected) > 0.01f
                && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, view.getScaleX(), 0.01f);
    }
}

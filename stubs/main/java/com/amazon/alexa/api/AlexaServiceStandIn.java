/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * This class plays the service itself: the signed-in account and the locale (kept in its own
 * SharedPreferences), recognition and the music player. Every listener call is made on the main
 * looper, to the listeners of every connected connection. Its public static methods are the
 * service-side hooks for the start run and tests; the cards it sends are only the JSON handed in
 * through them.
 */
package com.amazon.alexa.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

public final class AlexaServiceStandIn {
    private static final String PREFS = "alexa_service_stand_in";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_LOCALE = "locale";
    private static final String DEFAULT_LOCALE = "en-US";
    /** Speech level from which the audio counts as speech. */
    private static final float SPEECH_LEVEL = 0.03f;
    /** Quiet after speech that ends it: about a second of 16 kHz audio. */
    private static final long END_OF_SPEECH_SAMPLES = 16000;
    /** Audio with no speech after which listening ends: about eight seconds. */
    private static final long NO_SPEECH_SAMPLES = 8 * 16000;

    static final Set<Locale> SUPPORTED_LOCALES = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList(Locale.forLanguageTag("en-US"), Locale.forLanguageTag("en-GB"),
                    Locale.forLanguageTag("de-DE"), Locale.forLanguageTag("ja-JP"),
                    Locale.forLanguageTag("en-IN"))));

    /** Connections that connected with an account signed in; up while the service is reachable. */
    private static final List<AlexaServicesConnection> sConnections = new CopyOnWriteArrayList<>();
    private static boolean sReachable = true;

    /** The sink of the recognition in progress, null when not listening. */
    private static AlexaAudioSink sListening;
    /** The app's provider for that recognition: it gets the recorder back when listening ends. */
    private static AlexaAudioProvider sProvider;
    /** The state last reported; a state listener that registers is told it. */
    private static volatile AlexaState sState = AlexaState.IDLE;
    /** Template card JSON that answers the next recognition. */
    private static String sResponseCard;

    /** The player: a queue of player-info card JSON and the position in its current item. */
    private static final List<String> sPlayerCards = new ArrayList<>();
    private static int sItem;
    private static boolean sPlaying;
    private static long sOffset;
    private static long sPlayingSince;

    private AlexaServiceStandIn() {
    }

    // ---- Service-side hooks (start run and tests) ----

    /** Signs the account out: the next connect sends the setup intent. */
    public static void signOut(Context context) {
        setSignedIn(context, false);
    }

    /** The service becomes unreachable: every connection reports onDisconnected. */
    public static synchronized void dropConnection() {
        sReachable = false;
        if (sListening != null) {
            // The round is dropped with the connection: nothing is under way any more.
            sState = AlexaState.IDLE;
        }
        endListeningAndHandBack();
        for (AlexaServicesConnection connection : sConnections) {
            connection.setConnected(false);
        }
    }

    /** The service is reachable again: the connections come back with onConnected. */
    public static synchronized void restoreConnection() {
        sReachable = true;
        for (AlexaServicesConnection connection : sConnections) {
            connection.setConnected(true);
        }
    }

    /** Queues the template card JSON sent, while SPEAKING, in answer to the next recognition. */
    public static synchronized void queueResponse(String infoCardJson) {
        sResponseCard = infoCardJson;
    }

    /** Gives the player a queue of player-info cards: the first is sent and played. */
    public static synchronized void deliverPlayerInfoQueue(String... playerInfoCardJsons) {
        sPlayerCards.clear();
        sPlayerCards.addAll(Arrays.asList(playerInfoCardJsons));
        sItem = 0;
        sPlaying = false;
        sOffset = 0;
        if (!sPlayerCards.isEmpty()) {
            sendPlayerInfoCard();
            play();
        }
    }

    /** Reports ERROR; a recognition in progress ends with it. */
    public static synchronized void reportError() {
        endListeningAndHandBack();
        setState(AlexaState.ERROR);
    }

    /**
     * For tests: forgets the connections, the queued answer and the player, since this state is
     * static and outlives a test. The account and locale live in preferences, which tests reset.
     */
    public static synchronized void reset() {
        endListening();
        sConnections.clear();
        sReachable = true;
        sState = AlexaState.IDLE;
        sResponseCard = null;
        sPlayerCards.clear();
        sItem = 0;
        sPlaying = false;
        sOffset = 0;
    }

    // ---- Account, connection and settings ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized boolean isReachable() {
        return sReachable;
    }

    static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean(KEY_SIGNED_IN, false);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).apply();
    }

    static synchronized void attach(AlexaServicesConnection connection) {
        if (!sConnections.contains(connection)) {
            sConnections.add(connection);
        }
        if (sReachable) {
            connection.setConnected(true);
        }
    }

    static Locale getLocale(Context context) {
        return Locale.forLanguageTag(prefs(context).getString(KEY_LOCALE, DEFAULT_LOCALE));
    }

    static void setLocale(Context context, final Locale locale) {
        if (SUPPORTED_LOCALES.contains(locale)) {
            prefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
            tell(c -> c.mSettingsListeners, l -> l.onLocaleChanged(locale));
        }
    }

    static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Calls every listener of one kind on every connected connection, on the main thread. */
    private static <L> void tell(final Function<AlexaServicesConnection, Set<L>> kind,
                                   final Consumer<L> call) {
        post(() -> {
            for (AlexaServicesConnection connection : sConnections) {
                if (connection.isConnected()) {
                    for (L listener : kind.apply(connection)) {
                        call.accept(listener);
                    }
                }
            }
        });
    }

    private static void setState(final AlexaState state) {
        sState = state;
        tell(c -> c.mStateListeners, l -> l.onAlexaStateChanged(state));
    }

    /** A state listener that registers is told the current state, like any later change. */
    static void stateListenerRegistered(final AlexaStateListener listener) {
        final AlexaState state = sState;
        post(() -> listener.onAlexaStateChanged(state));
    }

    // ---- Recognition ----

    /**
     * PREPARING_TO_LISTEN, LISTENING (with a start tone where the provider asks for the cue
     * sound), then a worker reads the sink and reports speech levels. Listening ends by itself
     * after about a second of quiet following speech, or eight seconds of audio with no speech.
     */
    static synchronized void startListening(AlexaAudioProvider provider,
                                            final AlexaAudioSink sink) {
        endListening();
        sListening = sink;
        sProvider = provider;
        setState(AlexaState.PREPARING_TO_LISTEN);
        setState(AlexaState.LISTENING);
        if (provider != null && provider.supportsWakewordDetection()) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC,
                    ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300);
        }
        Thread reader = new Thread(() -> {
            try {
                long samples = 0;
                long quiet = 0;
                boolean spoke = false;
                byte[] chunk;
                while ((chunk = sink.read()) != null) {
                    final float level = level(chunk);
                    tell(c -> c.mUserSpeechListeners,
                            l -> l.onAlexaUserSpeechVolumeChanged(level));
                    samples += chunk.length / 2;
                    if (level >= SPEECH_LEVEL) {
                        spoke = true;
                        quiet = 0;
                    } else {
                        quiet += chunk.length / 2;
                    }
                    if (spoke ? quiet >= END_OF_SPEECH_SAMPLES : samples >= NO_SPEECH_SAMPLES) {
                        // End of speech: the service ends the audio, as a closed sink does.
                        sink.close();
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // Nothing more to read.
            }
        }, "alexa-stand-in-listening");
        reader.setDaemon(true);
        reader.start();
    }

    static synchronized void stopListening() {
        if (sListening != null) {
            finishListening();
        }
    }

    static synchronized void sinkClosed(AlexaAudioSink sink) {
        if (sListening == sink) {
            finishListening();
        }
    }

    /**
     * THINKING, then SPEAKING with the queued card if one is queued, then IDLE. Like the real
     * service's states, which follow each other in time, each comes after the listeners have
     * handled the one before (and what they posted on hearing it).
     */
    private static void finishListening() {
        endListeningAndHandBack();
        setState(AlexaState.THINKING);
        final String card = sResponseCard;
        sResponseCard = null;
        post(() -> {
            if (card != null) {
                setState(AlexaState.SPEAKING);
                tell(c -> c.mTemplateCardListeners, l -> l.onReceivedInfoCard(card));
            }
            post(() -> setState(AlexaState.IDLE));
        });
    }

    /** Ends listening and hands the recorder back: the provider is told stopRecording. */
    private static void endListeningAndHandBack() {
        final AlexaAudioProvider provider = sListening != null ? sProvider : null;
        endListening();
        if (provider != null) {
            post(provider::stopRecording);
        }
    }

    /** Stops reading the current sink, with no state change. */
    private static void endListening() {
        AlexaAudioSink sink = sListening;
        sListening = null;
        if (sink != null) {
            sink.close();
        }
    }

    /** Root mean square of 16-bit little-endian samples, as a share of full scale (0 to 1). */
    static float level(byte[] pcm) {
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0f;
        }
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return (float) Math.min(1.0, Math.sqrt(sum / samples) / 32768.0);
    }

    // ---- Player ----

    static synchronized void play() {
        if (sPlayerCards.isEmpty()) {
            return;
        }
        if (!sPlaying) {
            sPlaying = true;
            sPlayingSince = SystemClock.uptimeMillis();
        }
        reportItem(AlexaPlayerInfoState.PLAYING, AlexaPlaybackState.STOPPABLE);
    }

    static synchronized void pause() {
        if (sPlayerCards.isEmpty()) {
            return;
        }
        sOffset = position();
        sPlaying = false;
        reportItem(AlexaPlayerInfoState.PAUSED, AlexaPlaybackState.NONE);
    }

    /**
     * Moves by step in the queue: the item left is CANCELLED, then that item's card is sent and
     * it plays. Past an end, DONE.
     */
    static synchronized void move(int step) {
        if (sPlayerCards.isEmpty()) {
            return;
        }
        int item = sItem + step;
        if (item < 0 || item >= sPlayerCards.size()) {
            sOffset = position();
            sPlaying = false;
            reportItem(AlexaPlayerInfoState.DONE, AlexaPlaybackState.NONE);
            // A later play starts the item again.
            sOffset = 0;
            return;
        }
        reportItem(AlexaPlayerInfoState.CANCELLED, AlexaPlaybackState.NONE);
        sItem = item;
        sPlaying = false;
        sOffset = 0;
        sendPlayerInfoCard();
        play();
    }

    private static long position() {
        return sPlaying ? sOffset + SystemClock.uptimeMillis() - sPlayingSince : sOffset;
    }

    private static void sendPlayerInfoCard() {
        final String card = sPlayerCards.get(sItem);
        tell(c -> c.mPlayerInfoCardListeners, l -> l.onReceivedPlayerInfoCard(card));
    }

    private static void reportItem(final AlexaPlayerInfoState itemState,
                                   final AlexaPlaybackState playbackState) {
        final String itemId = audioItemId(sPlayerCards.get(sItem));
        final long offset = position();
        tell(c -> c.mPlayerInfoCardListeners,
                l -> l.onAudioItemStateChanged(itemState, itemId, offset));
        tell(c -> c.mAudioPlaybackListeners, l -> l.onAudioPlaybackChanged(playbackState));
    }

    /** The audioItemId the card names, empty when it names none. */
    private static String audioItemId(String playerInfoCardJson) {
        try {
            return new JSONObject(playerInfoCardJson).optString("audioItemId");
        } catch (JSONException e) {
            return "";
        }
    }
}

/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * The app's connection to the service. It holds the listeners the app registers through it; the
 * service itself is AlexaServiceStandIn.
 */
package com.amazon.alexa.api;

import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class AlexaServicesConnection {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    final Context mContext;
    private volatile boolean mConnected;
    private final Set<ConnectionListener> mConnectionListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaStateListener> mStateListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaUserSpeechListener> mUserSpeechListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaTemplateCardListener> mTemplateCardListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaPlayerInfoCardListener> mPlayerInfoCardListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaAudioPlaybackListener> mAudioPlaybackListeners = new CopyOnWriteArraySet<>();
    final Set<AlexaSettingsListener> mSettingsListeners = new CopyOnWriteArraySet<>();
    final Map<String, AlexaAudioProvider> mAudioProviders = new ConcurrentHashMap<>();

    public AlexaServicesConnection(Context context) {
        mContext = context;
    }

    /**
     * With no account signed in, sends setupIntent (the app's sign-in screen). Otherwise the
     * connection comes up and every ConnectionListener gets onConnected on the main thread.
     */
    public void connect(PendingIntent setupIntent, PendingIntent notificationTapIntent) {
        if (!AlexaServiceStandIn.isSignedIn(mContext)) {
            AlexaServiceStandIn.send(setupIntent);
        } else {
            AlexaServiceStandIn.attach(this);
        }
    }

    /** A listener registered on a connected connection is told onConnected at once. */
    public void registerListener(ConnectionListener listener) {
        mConnectionListeners.add(listener);
        if (mConnected) {
            listener.onConnected();
        }
    }

    public void deregisterListener(ConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The state changes, and the listeners hear of it, on the main thread. */
    void setConnected(final boolean connected) {
        AlexaServiceStandIn.post(() -> {
            if (mConnected == connected) {
                return;
            }
            mConnected = connected;
            for (ConnectionListener listener : mConnectionListeners) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        });
    }
}

/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * The calls the app makes on the service through a connection; AlexaServiceStandIn does the work.
 */
package com.amazon.alexa.api;

import android.app.PendingIntent;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class AlexaServices {
    private AlexaServices() {
    }

    public static final class Account {
        /** Signs the account in and sends success; while unreachable, only sends failure. */
        public static void logIn(AlexaServicesConnection connection, PendingIntent success,
                                 PendingIntent failure) {
            if (!AlexaServiceStandIn.isReachable()) {
                AlexaServiceStandIn.send(failure);
                return;
            }
            AlexaServiceStandIn.setSignedIn(connection.mContext, true);
            AlexaServiceStandIn.send(success);
        }
    }

    public static final class Settings {
        /** Empty while not connected: the service has not told them yet. */
        public static Set<Locale> getSupportedLocales(AlexaServicesConnection connection) {
            return connection.isConnected() ? AlexaServiceStandIn.SUPPORTED_LOCALES
                    : Collections.<Locale>emptySet();
        }

        /** Null while not connected. */
        public static Locale getLocale(AlexaServicesConnection connection) {
            return connection.isConnected() ? AlexaServiceStandIn.getLocale(connection.mContext)
                    : null;
        }

        /** A supported locale becomes current and the settings listeners hear of it later. */
        public static void setLocale(AlexaServicesConnection connection, Locale locale) {
            AlexaServiceStandIn.setLocale(connection.mContext, locale);
        }

        public static void registerListener(AlexaServicesConnection connection,
                                            AlexaSettingsListener listener) {
            connection.mSettingsListeners.add(listener);
        }

        public static void deregisterListener(AlexaServicesConnection connection,
                                              AlexaSettingsListener listener) {
            connection.mSettingsListeners.remove(listener);
        }
    }

    public static final class Recognize {
        public static String registerAudioProvider(AlexaServicesConnection connection,
                                                   AlexaAudioProvider provider) {
            String id = UUID.randomUUID().toString();
            connection.mAudioProviders.put(id, provider);
            return id;
        }

        public static void deregisterAudioProvider(AlexaServicesConnection connection, String id) {
            connection.mAudioProviders.remove(id);
        }

        public static void registerListener(AlexaServicesConnection connection,
                                            AlexaStateListener listener) {
            connection.mStateListeners.add(listener);
            AlexaServiceStandIn.stateListenerRegistered(listener);
        }

        public static void deregisterListener(AlexaServicesConnection connection,
                                              AlexaStateListener listener) {
            connection.mStateListeners.remove(listener);
        }

        public static void registerUserSpeechListener(AlexaServicesConnection connection,
                                                      AlexaUserSpeechListener listener) {
            connection.mUserSpeechListeners.add(listener);
        }

        public static void deregisterUserSpeechListener(AlexaServicesConnection connection,
                                                        AlexaUserSpeechListener listener) {
            connection.mUserSpeechListeners.remove(listener);
        }

        /** Starts listening to the audio the app writes into sink, for the provider providerId. */
        public static void start(AlexaServicesConnection connection, String providerId,
                                 AlexaAudioSink sink) {
            AlexaServiceStandIn.startListening(
                    providerId != null ? connection.mAudioProviders.get(providerId) : null, sink);
        }

        /** Ends listening, as the sink closing does. */
        public static void stop(AlexaServicesConnection connection) {
            AlexaServiceStandIn.stopListening();
        }
    }

    public static final class Cards {
        public static void registerTemplateCardListener(AlexaServicesConnection connection,
                                                        AlexaTemplateCardListener listener) {
            connection.mTemplateCardListeners.add(listener);
        }

        public static void deregisterTemplateCardListener(AlexaServicesConnection connection,
                                                          AlexaTemplateCardListener listener) {
            connection.mTemplateCardListeners.remove(listener);
        }

        public static void registerPlayerInfoCardListener(AlexaServicesConnection connection,
                                                          AlexaPlayerInfoCardListener listener) {
            connection.mPlayerInfoCardListeners.add(listener);
        }

        public static void deregisterPlayerInfoCardListener(AlexaServicesConnection connection,
                                                            AlexaPlayerInfoCardListener listener) {
            connection.mPlayerInfoCardListeners.remove(listener);
        }
    }

    public static final class AudioPlaybackControl {
        public static void registerListener(AlexaServicesConnection connection,
                                            AlexaAudioPlaybackListener listener) {
            connection.mAudioPlaybackListeners.add(listener);
        }

        public static void deregisterListener(AlexaServicesConnection connection,
                                              AlexaAudioPlaybackListener listener) {
            connection.mAudioPlaybackListeners.remove(listener);
        }

        public static void play(AlexaServicesConnection connection) {
            AlexaServiceStandIn.play();
        }

        public static void pause(AlexaServicesConnection connection) {
            AlexaServiceStandIn.pause();
        }

        public static void next(AlexaServicesConnection connection) {
            AlexaServiceStandIn.move(1);
        }

        public static void previous(AlexaServicesConnection connection) {
            AlexaServiceStandIn.move(-1);
        }
    }
}

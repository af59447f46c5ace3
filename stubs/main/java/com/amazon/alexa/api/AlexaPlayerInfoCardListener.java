/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Receives the JSON of player-info cards and the state of the player's current item.
 */
package com.amazon.alexa.api;

public interface AlexaPlayerInfoCardListener {
    void onReceivedPlayerInfoCard(String playerInfoCardJson);

    void onAudioItemStateChanged(AlexaPlayerInfoState alexaPlayerInfoState, String audioItemId,
                                 long offsetInMilliSecond);
}

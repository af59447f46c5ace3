/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Receives the JSON of the display (template) cards that answer a request.
 */
package com.amazon.alexa.api;

public interface AlexaTemplateCardListener {
    void onReceivedInfoCard(String infoCardJson);
}

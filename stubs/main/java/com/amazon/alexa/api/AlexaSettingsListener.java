/*
 * Stand-in for the assistant service's client library (com.amazon.alexa.api), which no registry
 * serves.
 * Told when the locale of the assistant has changed.
 */
package com.amazon.alexa.api;

import java.util.Locale;

public interface AlexaSettingsListener {
    void onLocaleChanged(Locale locale);
}

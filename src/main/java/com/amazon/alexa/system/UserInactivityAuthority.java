package com.amazon.alexa.system;

/**
 * Tracks how long the user has been inactive.
 */
public interface UserInactivityAuthority {

    /**
     * Starts counting the user's inactivity from zero again.
     */
    void reset();
}

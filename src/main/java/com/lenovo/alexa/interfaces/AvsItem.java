package com.lenovo.alexa.interfaces;

import java.io.Serializable;

/**
 * Base of the card items parsed from Alexa's card payloads; Serializable so that a card fragment
 * can receive its item through its arguments.
 */
public class AvsItem implements Serializable {
    private String mToken;

    public AvsItem(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}

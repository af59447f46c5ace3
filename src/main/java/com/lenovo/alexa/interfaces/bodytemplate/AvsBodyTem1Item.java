/*
 * Text-only template item built from a Payload: main title, subtitle and body text, plus the
 * token. The token is kept in its own field and returned by the overriding getToken.
 */
package com.lenovo.alexa.interfaces.bodytemplate;

import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.AvsItem;

import java.io.Serializable;

public class AvsBodyTem1Item extends AvsItem implements Serializable {
    private String mToken;
    private String mMainTitle;
    private String mSubTitle;
    private String mTextField;

    public AvsBodyTem1Item(String token, Payload mPayload) {
        super(token);

        mToken = token;
        // getTitle() is used without a null check, so a payload without a title throws here.
        mMainTitle = mPayload.getTitle().getMainTitle();
        mSubTitle = mPayload.getTitle().getSubTitle();
        mTextField = mPayload.getTextField();
    }
    @Override
    public String getToken() {
        return mToken;
    }
    public String getMainTitle() {
        return mMainTitle;
    }
    public String getSubTitle() {
        return mSubTitle;
    }
    public String getTextField() {
        return mTextField;
    }

}

/*
 * Like the text-only template, but it adds one image URL. It copies the title, subtitle, body text
 * and token from a Payload and reads the image at index 2 of the image sources.
 */
package com.lenovo.alexa.interfaces.bodytemplate;

import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.AvsItem;

import java.io.Serializable;

public class AvsBodyTem2Item extends AvsItem implements Serializable  {
    private String mToken;
    private String mMainTitle;
    private String mSubTitle;
    private String mTextField;
    private String mTemplate2Image;

    public AvsBodyTem2Item(String token, Payload mPayload) {
        super(token);
        mToken = token;
        mMainTitle = mPayload.getTitle().getMainTitle();
        mSubTitle = mPayload.getTitle().getSubTitle();
        mTextField = mPayload.getTextField();
        try {
            // Index 2 needs at least three sources. A missing image or sources list leaves the URL
            // null, but a shorter list throws IndexOutOfBoundsException, which this catch does not
            // handle.
            mTemplate2Image = mPayload.getImage().getSources().get(2).getUrl();
        } catch (NullPointerException e) {
            //image URL stays unset
        }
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

    public String getTemplate2Image() {
        return mTemplate2Image;
    }
}

/*
 * List template item that copies the title, subtitle and token from a Payload. It splits the list
 * items into two parallel arrays of left and right text, where index i in each array holds the
 * same row.
 */
package com.lenovo.alexa.interfaces.listtemplate;

import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.AvsItem;

import java.io.Serializable;

public class AvsListTem1Item extends AvsItem implements Serializable  {
    private String mToken;
    private String mMainTitle;
    private String mSubTitle;
    private String[] mLeftText;
    private String[] mRightText;

    public AvsListTem1Item(String token, Payload mPayload) {
        super(token);

        mToken = token;
        mMainTitle = mPayload.getTitle().getMainTitle();
        mSubTitle = mPayload.getTitle().getSubTitle();
        // Both arrays are sized from the list, so three list items give two arrays of length 3. An
        // empty list gives empty arrays, and a missing list throws.
        int size = mPayload.getListItems().size();
        mLeftText = new String[size];
        mRightText = new String[size];

        for (int i = 0; i < size; i++) {
            mLeftText[i] = mPayload.getListItems().get(i).getLeftTextField();
            mRightText[i] = mPayload.getListItems().get(i).getRightTextField();
        }
    }

    /**
     * Returns the internal array, so callers share it with this item; the same is true of
     * getRightText.
     */
    public String[] getLeftText() {
        return mLeftText;
    }

    public String[] getRightText() {
        return mRightText;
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
}

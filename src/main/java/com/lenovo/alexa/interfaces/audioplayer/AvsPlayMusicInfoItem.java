/*
 * Holds the now-playing details taken from a Payload: header, provider name, titles, media length,
 * audio item id, and two size-to-URL maps built from the art and background image sources. The
 * constructor copies everything once; afterwards only the dialog-request flag can change, through
 * setDialogRequestId.
 */
package com.lenovo.alexa.interfaces.audioplayer;

import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.AvsItem;

import java.util.HashMap;
import java.util.Map;

public class AvsPlayMusicInfoItem extends AvsItem {
    String mHead;
    String mHeadName;
    String mTitle;
    String mSubTitle1;
    String mSubTitle2;
    /**
     * Keyed by each source's size string; if two sources share a size, the later source's URL
     * replaces the earlier one.
     */
    Map<String, String> mImageUrlMap;
    Map<String,String> backgroundUrlMap;
    long mediaLengthInMilliseconds;
    String audioItemId ;
    /**
     * Defaults to false and is not read from the payload; only setDialogRequestId changes it.
     */
    boolean hasDialogRequestId=false;

    public void setDialogRequestId(boolean hasDialogRequestId) {
        this.hasDialogRequestId = hasDialogRequestId;
    }

    public boolean hasDialogRequestId() {
        return hasDialogRequestId;
    }

    public AvsPlayMusicInfoItem(String token, Payload mPayload) {
        super(token);

        mHead = mPayload.getContent().getHeader();
        mHeadName = mPayload.getContent().getProvider().getName();
        mTitle = mPayload.getContent().getTitle();
        mSubTitle1 = mPayload.getContent().getTitleSubtext1();
        mSubTitle2 = mPayload.getContent().getTitleSubtext2();
        mImageUrlMap = new HashMap<>();
        backgroundUrlMap=new HashMap<>();
        this.mediaLengthInMilliseconds=mPayload.getContent().getMediaLengthInMilliseconds();
        this.audioItemId=mPayload.getAudioItemId();
        // Art is read without a null check, so a payload with no art or no art sources throws a
        // NullPointerException here.
        for(int i=0;i<mPayload.getContent().getArt().getSources().size();i++) {
            String size;
            String url;
            size = mPayload.getContent().getArt().getSources().get(i).getSize();
            url = mPayload.getContent().getArt().getSources().get(i).getUrl();
            mImageUrlMap.put(size, url);
        }

        // Background is optional: when it is absent, backgroundUrlMap stays empty rather than
        // null.
        if(mPayload.getContent().getBackground()!=null) {
            for (int i = 0; i < mPayload.getContent().getBackground().getSources().size(); i++) {
                String size;
                String url;
                size = mPayload.getContent().getBackground().getSources().get(i).getSize();
                url = mPayload.getContent().getBackground().getSources().get(i).getUrl();
                backgroundUrlMap.put(size, url);
            }
        }
    }


    public String getHead() {
        return mHead;
    }

    public String getAudioItemId() {
        return audioItemId;
    }

    public String getHeadName() {
        return mHeadName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle1() {
        return mSubTitle1;
    }

    public String getSubTitle2() {
        return mSubTitle2;
    }

    /**
     * Returns the map held by this item rather than a copy, so changes made by callers show up
     * here.
     */
    public Map<String, String> getImageUrlMap() {
        return mImageUrlMap;
    }

    public Map<String, String> getBackgroundUrlMap() {
        return backgroundUrlMap;
    }

    public long getMediaLengthInMilliseconds() {
        return mediaLengthInMilliseconds;
    }
}

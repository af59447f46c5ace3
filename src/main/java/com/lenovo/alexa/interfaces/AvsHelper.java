/*
 * Turns a JSON payload string into a typed display item. The string is parsed with Gson into a
 * Payload, then parseInfo picks a template item class from the payload's type checks, while
 * parsePlayerInfo always builds a music info item. Both return null when parsing fails or yields
 * no payload, and parseInfo also returns null for a type it doesn't recognise.
 */
package com.lenovo.alexa.interfaces;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.audioplayer.AvsPlayMusicInfoItem;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem1Item;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem2Item;
import com.lenovo.alexa.interfaces.listtemplate.AvsListTem1Item;
import com.lenovo.alexa.interfaces.weather.AvsWeatherItem;
import com.lenovo.alexa.utils.Log;

public class AvsHelper {
    private static final Log.Tag TAG = new Log.Tag("AvsHelper");

    public static AvsItem parseInfo(String payload) {
        AvsItem item = null;
        Payload aPayload = getPayload(payload);
        if (aPayload != null) {
            Log.d(TAG, "payload:" + aPayload.toString());
            // The checks run in this order and the first match wins, so a payload that matched
            // more than one check would become a weather item.
            if (aPayload.isTypeWeather()) {
                item = new AvsWeatherItem(aPayload.getToken(), aPayload);
            } else if (aPayload.isTypeBodyTemplate2()) {
                item = new AvsBodyTem2Item(aPayload.getToken(), aPayload);
            } else if (aPayload.isTypeBodyTemplate1()) {
                item = new AvsBodyTem1Item(aPayload.getToken(), aPayload);
            } else if (aPayload.isTypeListTemplate1()) {
                item = new AvsListTem1Item(aPayload.getToken(), aPayload);
            } else {
                Log.e(TAG, "Unknown type found");
            }
        }else{
            Log.e(TAG, "payload is null");
        }
        return item;
    }
    public static AvsItem parsePlayerInfo(String payload) {
        AvsItem item = null;
        Payload aPayload = getPayload(payload);
        if (aPayload == null) {
            Log.e(TAG, "payload is null");
        }else{
            // Unlike parseInfo, no type check is made here; the item's constructor reads the
            // content fields directly, so a payload without them throws instead of returning null.
            item=new AvsPlayMusicInfoItem(aPayload.getToken(), aPayload);
        }
        return item;
    }

    /**
     * Returns null on malformed JSON; a null input string also comes back as null from Gson, which
     * callers log as "payload is null".
     */
    private static Payload getPayload(String payload) {
        Payload bodyPayload;
        Gson gson = new Gson();
        try {
            bodyPayload = gson.fromJson(payload, Payload.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            bodyPayload = null;
        }
        return bodyPayload;
    }
}

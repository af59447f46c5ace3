/*
 * Weather template item built once from a Payload: title, subtitle, current condition and icon,
 * today's high and low with their arrow images, and a forecast held as four parallel arrays
 * indexed by forecast entry. The titles and temperature values are required, while image URLs are
 * optional and stay null when their part of the payload is missing.
 */
package com.lenovo.alexa.interfaces.weather;

import com.lenovo.alexa.data.Payload;
import com.lenovo.alexa.interfaces.AvsItem;

import java.io.Serializable;

public class AvsWeatherItem extends AvsItem implements Serializable  {
    private String mToken;
    private String mMainTitle;
    private String mSubTitle;
    private String mCurWeatherIconUrl;
    private String mCurWeather;
    private String mHighTemperatureArrow;
    private String mHighTemperatureValue;
    private String mLowTemperatureArrow;
    private String mLowTemperatureValue;
    private String[] mForecastImageUrl;
    private String[] mForecastDay;
    private String[] mForecastHigh;
    private String[] mForecastLow;

    public AvsWeatherItem(String token, Payload mPayload) {
        super(token);
        mToken = token;
        mMainTitle = mPayload.getTitle().getMainTitle();
        mSubTitle = mPayload.getTitle().getSubTitle();
        mCurWeather = mPayload.getCurrentWeather();
        // The high and low values are read outside the try, so a missing high or low temperature
        // throws instead of being skipped.
        mHighTemperatureValue = mPayload.getHighTemperature().getValue();
        mLowTemperatureValue = mPayload.getLowTemperature().getValue();
        // One try covers all three URLs, so a null at the icon also leaves both arrow URLs null,
        // even when they are present. The icon uses source index 1 and the arrows use index 0.
        try {
            mCurWeatherIconUrl = mPayload.getCurrentWeatherIcon().getSources().get(1).getUrl();
            mHighTemperatureArrow = mPayload.getHighTemperature().getArrow().getSources().get(0).getUrl();
            mLowTemperatureArrow = mPayload.getLowTemperature().getArrow().getSources().get(0).getUrl();
        }catch (NullPointerException e){
            //image URLs not yet read stay unset
        }
        // The forecast arrays share one length; for example, five entries give four arrays of
        // length 5, and row i in each comes from entry i.
        int forecastSize = mPayload.getWeatherForecast().size();
        mForecastImageUrl = new String[forecastSize];
        mForecastDay = new String[forecastSize];
        mForecastHigh = new String[forecastSize];
        mForecastLow = new String[forecastSize];

        for (int i = 0; i < mPayload.getWeatherForecast().size(); i++) {
            // Each entry has its own try, so one missing image leaves only that slot null and
            // later entries still load.
            try{
                mForecastImageUrl[i] = mPayload.getWeatherForecast().get(i).getImage().getSources().get(0).getUrl();
            }catch (NullPointerException e){
                //image URL stays unset
            }
            // The day and temperatures are read outside the try for every entry, so a missing
            // entry object throws here.
            mForecastDay[i] = mPayload.getWeatherForecast().get(i).getDay();
            mForecastHigh[i] = mPayload.getWeatherForecast().get(i).getHighTemperature();
            mForecastLow[i] = mPayload.getWeatherForecast().get(i).getLowTemperature();
        }
    }
    public String getMainTitle() {
        return mMainTitle;
    }
    public String getSubTitle() {
        return mSubTitle;
    }
    public String getCurWeatherIconUrl() {
        return mCurWeatherIconUrl;
    }
    public String getCurWeather() {
        return mCurWeather;
    }
    public String getHighTemperatureArrow() {
        return mHighTemperatureArrow;
    }

    public String getHighTemperatureValue() {
        return mHighTemperatureValue;
    }

    public String getLowTemperatureArrow() {
        return mLowTemperatureArrow;
    }

    public String getLowTemperatureValue() {
        return mLowTemperatureValue;
    }

    /**
     * Returns the internal array, whose slots are null where no image was found.
     */
    public String[] getForecastImageUrl() {
        return mForecastImageUrl;
    }

    public String[] getForecastDay() {
        return mForecastDay;
    }

    public String[] getForecastHigh() {
        return mForecastHigh;
    }

    public String[] getForecastLow() {
        return mForecastLow;
    }

}

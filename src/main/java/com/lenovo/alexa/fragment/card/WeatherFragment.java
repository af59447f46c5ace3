/*
 * Shows a weather card. The fragment inflates a layout and fills it from a weather item: current
 * conditions, high and low temperatures, a chart, and one column per forecast day. It also sets
 * the card's top margin to the status bar height. The item comes from the "weather" argument in
 * onCreate or from onDataChanged. initWeatherView does all the binding, so it runs when the view
 * is created, on each data change once a view exists, and again after a configuration change
 * re-inflates the layout into the stored root group.
 */
package com.lenovo.alexa.fragment.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.weather.AvsWeatherItem;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.view.CubicLineView;

public class WeatherFragment extends BaseFragment {

    private View mWeatherView;
    private TextView mMainTitle;
    private TextView mSubTitle;
    private ImageView mCurWeatherImg;
    private TextView mCurWeatherVal;
    private ImageView mHighTemArrow;
    private TextView mHighTemValue;
    private ImageView mLowTemArrow;
    private TextView mLowTemValue;
    private CubicLineView mCubicLineView;
    private LinearLayout mForecastLayout;
    /**
     * The current data item. onDataChanged replaces it, and every bind reads it.
     */
    private AvsWeatherItem mWeatherItem;
    private Context mContext;
    private LinearLayout mWeatherLayout;
    /**
     * The root group captured in onCreateView. onConfigurationChanged clears and refills it, and
     * onDestroy empties it.
     */
    private ViewGroup mViewGroup;
    private LayoutInflater mInflate;
    private ImageButton mWeatherCloseBtn;

    private static final int TOP_STATUS = 0;
    private static final int TOP_EXPAND = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // The "weather" argument is required; without it getArguments() or the later getters fail
        // when the view is bound. An item set before onCreate by onDataChanged is newer, so it is
        // kept.
        if (mWeatherItem == null) {
            mWeatherItem = (AvsWeatherItem) getArguments().getSerializable("weather");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflate = inflater;
        mWeatherView = inflater.inflate(R.layout.fragment_weather, container, false);
        mWeatherLayout = (LinearLayout) mWeatherView.findViewById(R.id.weather_layout);
        // Orientation is read from the context's current configuration, so the first margin
        // matches the orientation in use at creation; onConfigurationChanged repeats this step for
        // later changes.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(mWeatherLayout, TOP_STATUS);
        } else {
            setTopMargin(mWeatherLayout, TOP_EXPAND);
        }

        // The view was inflated with attachToRoot false, so it has no parent yet and getRootView
        // returns the view itself.
        mViewGroup = (ViewGroup) mWeatherView.getRootView();
        return mWeatherView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWeatherView(view);
    }

    /**
     * Looks up each child view and fills it from mWeatherItem. Both the view and a non-null item
     * must exist, and the layout must contain all of these ids.
     */
    public void initWeatherView(View view) {
        mMainTitle = (TextView) view.findViewById(R.id.mainTitle);
        mSubTitle = (TextView) view.findViewById(R.id.subTitle);
        mCurWeatherImg = (ImageView) view.findViewById(R.id.currentWeatherIcon);
        mCurWeatherVal = (TextView) view.findViewById(R.id.currentWeather);
        mHighTemArrow = (ImageView) view.findViewById(R.id.highTemperature_arrow);
        mHighTemValue = (TextView) view.findViewById(R.id.highTemperature_value);
        mLowTemArrow = (ImageView) view.findViewById(R.id.lowTemperature_arrow);
        mLowTemValue = (TextView) view.findViewById(R.id.lowTemperature_value);
        mCubicLineView = (CubicLineView) view.findViewById(R.id.lineView);
        mForecastLayout = (LinearLayout) view.findViewById(R.id.forecast_layout);

        mMainTitle.setText(mWeatherItem.getMainTitle());
        mSubTitle.setText(mWeatherItem.getSubTitle());
        mCurWeatherVal.setText(mWeatherItem.getCurWeather());

        mHighTemValue.setText(mWeatherItem.getHighTemperatureValue());
        mLowTemValue.setText(mWeatherItem.getLowTemperatureValue());
        super.loadImgByVolley(mWeatherItem.getCurWeatherIconUrl(), mCurWeatherImg);

        // Clearing first lets this method run again on the same view, as onDataChanged and
        // onConfigurationChanged do, without stacking old forecast columns.
        mForecastLayout.removeAllViews();
        mCubicLineView.setWeatherChartInfo(mWeatherItem);
        LinearLayout.LayoutParams params;
        // The day names set the column count. The image URL array is indexed with the same i, so
        // it needs at least as many entries.
        for (int i = 0; i < mWeatherItem.getForecastDay().length; i++) {
            LinearLayout forecastDayLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forecastday_layout, null);
            // A width of 0 with weight 1 splits the row evenly; with five days, each column takes
            // one fifth of the width.
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            // alternate background shades between forecast days
            if (i % 2 == 1) {
                forecastDayLayout.setBackgroundColor(Color.parseColor("#10000000"));
            } else {
                forecastDayLayout.setBackgroundColor(Color.parseColor("#08000000"));
            }
            ImageView forecastImage = (ImageView) forecastDayLayout.findViewById(R.id.weatherForecast_image);
            TextView forecastDayText = (TextView) forecastDayLayout.findViewById(R.id.weatherForecast_day);
            super.loadImgByVolley(mWeatherItem.getForecastImageUrl()[i], forecastImage);
            forecastDayText.setText(mWeatherItem.getForecastDay()[i]);
            forecastDayLayout.setLayoutParams(params);
            mForecastLayout.addView(forecastDayLayout);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onCreateView never ran, mViewGroup is null; the resulting exception is caught and
            // only logged.
            mViewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(AvsItem avsItem) {
        // The item is stored even before a view exists, so onCreate keeps it and onViewCreated
        // binds it later. The cast expects a weather item.
        mWeatherItem = (AvsWeatherItem) avsItem;
        if (mWeatherView == null) {
            return;
        }
        initWeatherView(mWeatherView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the old children and inflates the layout again into the same group. With a root
        // and attach set to true, inflate returns that root, so from here on mWeatherView is
        // mViewGroup.
        mViewGroup.removeAllViews();
        mWeatherView = mInflate.inflate(R.layout.fragment_weather, mViewGroup);
        mWeatherView.invalidate();
        initWeatherView(mWeatherView);
        // The margin is applied again because the new layout starts without it, and this time the
        // orientation comes from newConfig.
        mWeatherLayout = (LinearLayout) mWeatherView.findViewById(R.id.weather_layout);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(mWeatherLayout, TOP_STATUS);
        } else {
            setTopMargin(mWeatherLayout, TOP_EXPAND);
        }
    }

    @Override
    public boolean isThemeLight() {
        return false;
    }

    // The top margin is always the status bar height; flag is not used.
    private void setTopMargin(View view, int flag) {
        // The cast requires the view's parent to be a LinearLayout, since that parent decides the
        // type of the layout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = AppUtils.getStatusHeight(getActivity());
        view.setLayoutParams(layoutParams);
    }
}

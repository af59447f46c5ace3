/*
 * Draws a weather forecast chart with two smooth curves: one through each day's high temperature
 * and one through each day's low, with the temperature text above or below every point.
 * setWeatherChartInfo turns a forecast item into per-day entries, flags the layout for
 * recomputation and requests a redraw. onDraw works under the same lock: it fills in seven
 * placeholder days if the list is empty, recomputes the temperature range, point positions and
 * edge anchors only when flagged, then strokes both paths and draws the labels. Point coordinates
 * live in flat x,y arrays indexed by each entry's one-based day slot, and both the path building
 * and drawTempString read them.
 */
package com.lenovo.alexa.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.alexa.R;
import com.lenovo.alexa.interfaces.weather.AvsWeatherItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CubicLineView extends View {

    private static Bitmap mNowHotPoint;
    private static Bitmap mNowColdPoint;
    private static Bitmap mHotPoint;
    private static Bitmap mColdPoint;
    /**
     * Entries are in day order. Both setWeatherChartInfo and the placeholder fill give the entry
     * at list position p the day index p+1, which lets list positions and point slots be used
     * interchangeably.
     */
    private List<WeatherChartInfo> mWeatherInfoList = new ArrayList<WeatherChartInfo>();
    /**
     * These start as out-of-range values that initChart resets and then replaces with the highest
     * high and lowest low, so any temperature above -100 or below 100 wins on the first
     * comparison.
     */
    private double mChartMax = -100;
    private double mChartMin = 100;
    /**
     * Flat x,y pairs: day index k is stored at [2k-2] and [2k-1], so 14 floats hold seven days.
     */
    private float[] maxPoints = new float[14];
    private float[] minPoints = new float[14];
    /**
     * Fixed anchors at the left and right edges where each curve starts and ends, set by
     * initStartEndPoints.
     */
    private float[] startMaxPoints = new float[2];
    private float[] endMaxPoints = new float[2];
    private float[] startMinPoints = new float[2];
    private float[] endMinPoints = new float[2];
    /**
     * Starts true and is set again by new data, so the first draw computes the layout; onDraw
     * clears it after recomputing, and later draws reuse the cached point arrays.
     */
    private boolean mIsNeedReinit = true;
    /**
     * The high-temperature line has a larger alpha than the low-temperature line, so it draws more
     * opaque.
     */
    private int mMaxTempColor = Color.parseColor("#60FFFFFF");
    private int mMinTempColor = Color.parseColor("#30FFFFFF");
    private int mMinTextColor = Color.parseColor("#80FFFFFF");

    private int mViewWidth;
    private Paint mMaxPaint;
    private Paint mMinPaint;
    private int mOffsetPix;

    /**
     * init replaces this with 2dp converted to pixels.
     */
    private float mLineStroke = 2;
    private Context mContext;
    /**
     * One forecast day: the temperature texts as given, their parsed integers, and the one-based
     * slot that fixes the day's x position.
     */
    private class WeatherChartInfo {
        private int tempMax;
        private int tempMin;
        private String tempMaxStr;
        private String tempMinStr;

        private int index;

        int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }

        int getTempMax() {
            return tempMax;
        }

        /**
         * Keeps the original text for the label and parses everything except its last character,
         * so "20°" gives 20. An empty string throws StringIndexOutOfBoundsException, and any other
         * non-integer prefix throws NumberFormatException.
         */
        void setTempMax(Context context, String tempMax) {
            this.tempMaxStr = tempMax;
            // Strip the trailing degree sign before parsing
            this.tempMax = Integer.parseInt(tempMax.substring(
                    0, tempMax.length() - 1));
        }

        int getTempMin() {
            return tempMin;
        }

        /**
         * Same parsing as setTempMax, so the low text must also carry one trailing character,
         * which is dropped.
         */
        void setTempMin(Context context, String tempMin) {
            this.tempMinStr = tempMin;
            this.tempMin = Integer.parseInt(tempMin.substring(
                    0, tempMin.length() - 1));
        }

        String getTempMaxStr() {
            return tempMaxStr;
        }

        String getTempMinStr() {
            return tempMinStr;
        }
    }

    public CubicLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Builds the view from code with its data already set, so the first draw lays out real
     * forecast days instead of placeholders.
     */
    public CubicLineView(Context context, AvsWeatherItem weatherItem) {
        super(context);
        mContext = context;
        init();
        setWeatherChartInfo(weatherItem);
    }

    public CubicLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints use the same text size, which is why drawTempString can take font metrics from
     * the max paint for both labels. The stroke width is 2dp in pixels, for example 4px at density
     * 2.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mMaxPaint = new Paint();
        mMinPaint = new Paint();
        mMaxPaint.setColor(Color.WHITE);
        mMinPaint.setColor(mMinTextColor);
        mMaxPaint.setTextSize(
                getResources().getDimensionPixelSize(R.dimen.forecast_cubline_textsize));
        mMinPaint.setTextSize(
                getResources().getDimensionPixelSize(R.dimen.forecast_cubline_textsize));
        mOffsetPix = getResources().getDimensionPixelSize(R.dimen.cubline_offset);
        mMaxPaint.setAntiAlias(true);
        mMinPaint.setAntiAlias(true);
        mLineStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2,
                getResources().getDisplayMetrics());
    }

    /**
     * Guards mWeatherInfoList and the point arrays so that a data change cannot interleave with a
     * draw that reads them.
     */
    private final Object _lock = new Object();

    /**
     * Walks getForecastDay() and reads the high and low arrays at the same position, so both must
     * be at least that long. Entries are numbered 1 to n, and clearing first means a call replaces
     * the data rather than appending. invalidate only schedules onDraw, which does the layout
     * because the flag is set.
     */
    public final void setWeatherChartInfo(AvsWeatherItem mWeatherItem) {
        synchronized (_lock) {
            mWeatherInfoList.clear();
            int i = 0;

            for (; i < mWeatherItem.getForecastDay().length; i++) {
                WeatherChartInfo mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(i + 1);
                mChartInfo.setTempMax(getContext(), mWeatherItem.getForecastHigh()[i]);
                mChartInfo.setTempMin(getContext(), mWeatherItem.getForecastLow()[i]);
                mWeatherInfoList.add(mChartInfo);
            }

            mIsNeedReinit = true;
            invalidate();
            return;
        }
    }

    public void setViewWidth(int viewWidth) {
        mViewWidth = viewWidth;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (_lock) {
            // Placeholder week shown until real forecast data is set
            if (mWeatherInfoList == null ||
                    mWeatherInfoList.size() == 0) {
                if (mWeatherInfoList == null) {
                    mWeatherInfoList = new ArrayList<WeatherChartInfo>();
                }
                WeatherChartInfo mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(1);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(2);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(3);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(4);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(5);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(6);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);

                mChartInfo = new WeatherChartInfo();
                mChartInfo.setIndex(7);
                mChartInfo.setTempMax(getContext(), "20°");
                mChartInfo.setTempMin(getContext(), "10°");
                mWeatherInfoList.add(mChartInfo);
            }
            int width, height;
            // In portrait the chart is one forecast-day column wide per entry, so seven days give
            // seven column widths; in landscape it spans the display width. The height is always
            // the view's own.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int mCubeLineWidth = (int) getResources().getDimension(R.dimen.forecast_day_width);
                width = mWeatherInfoList.size() * mCubeLineWidth;
            } else {
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                width = windowManager.getDefaultDisplay().getWidth();
            }
            height = getHeight();
            // The range must be found before initPoints, which scales every y by it.
            if (mIsNeedReinit) {
                mIsNeedReinit = false;
                initChart();
                initPoints(width, height);
                initStartEndPoints(width, height);
            }

            int coordinateCount = 2 * mWeatherInfoList.size();
            // Maps day index to entry so the loops below can test whether a slot has data. The
            // loop steps by two up to coordinateCount, which visits each entry once, and a
            // duplicate index keeps the later entry.
            Map<Integer, WeatherChartInfo> chartMap = new HashMap<Integer, WeatherChartInfo>();
            for (int i = 0; i < coordinateCount; i += 2) {
                WeatherChartInfo weatherInfo = mWeatherInfoList.get(i / 2);
                chartMap.put(weatherInfo.getIndex(), weatherInfo);
            }

            Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setColor(mMaxTempColor);
            // Both paths begin at the left anchors: the high curve at a third of the height and
            // the low curve at two thirds.
            Path mPath = new Path();
            mLinePaint.setStrokeWidth(mLineStroke);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mPath.moveTo(startMaxPoints[0], startMaxPoints[1]);

            Paint mLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint2.setColor(mMinTempColor);
            Path mPath2 = new Path();
            mLinePaint2.setStrokeWidth(mLineStroke);
            mLinePaint2.setStyle(Paint.Style.STROKE);
            mPath2.moveTo(startMinPoints[0], startMinPoints[1]);

            int gaps = 0;

            // gaps counts leading slots with no entry; the first slot that has one is joined from
            // the start point rather than from a previous day.
            for (int i = 0; i < mWeatherInfoList.size(); i++) {
                if (!chartMap.containsKey(i + 1)) {
                    gaps++;
                } else {
                    // Each segment is a cubic whose two control points share the x midway between
                    // the previous and current points, the first at the previous y and the second
                    // at the current y, which gives a flat tangent at every point. For example,
                    // from (100, 40) to (200, 60) the controls are (150, 40) and (150, 60).
                    if (i < gaps + 1) {
                        mPath.cubicTo((startMaxPoints[0] + maxPoints[0]) / 2.0f, startMaxPoints[1],
                                (startMaxPoints[0] + maxPoints[0]) / 2.0f, maxPoints[1],
                                maxPoints[0], maxPoints[1]);
                    } else {
                        mPath.cubicTo((maxPoints[i * 2 - 2] + maxPoints[i * 2]) / 2.0f,
                                maxPoints[i * 2 - 1],
                                (maxPoints[i * 2 - 2] + maxPoints[i * 2]) / 2.0f,
                                maxPoints[i * 2 + 1], maxPoints[i * 2],
                                maxPoints[i * 2 + 1]);
                    }

                    // Only after the last slot does the curve run on to the right-edge anchor, so
                    // the line reaches the border only when the final day has an entry.
                    if (i == mWeatherInfoList.size() - 1) {
                        mPath.cubicTo((maxPoints[i * 2] + endMaxPoints[0]) / 2.0f,
                                maxPoints[i * 2 + 1],
                                (maxPoints[i * 2] + endMaxPoints[0]) / 2.0f, endMaxPoints[1],
                                endMaxPoints[0], endMaxPoints[1]);
                    }

                    // The low curve repeats the high curve's three cases using its own arrays and
                    // anchors.
                    if (i < gaps + 1) {
                        mPath2.cubicTo((startMinPoints[0] + minPoints[0]) / 2.0f, startMinPoints[1],
                                (startMinPoints[0] + minPoints[0]) / 2.0f, minPoints[1],
                                minPoints[0], minPoints[1]);
                    } else {
                        mPath2.cubicTo((minPoints[i * 2 - 2] + minPoints[i * 2]) / 2.0f,
                                minPoints[i * 2 - 1],
                                (minPoints[i * 2 - 2] + minPoints[i * 2]) / 2.0f,
                                minPoints[i * 2 + 1], minPoints[i * 2],
                                minPoints[i * 2 + 1]);
                    }

                    if (i == mWeatherInfoList.size() - 1) {
                        mPath2.cubicTo((minPoints[i * 2] + endMinPoints[0]) / 2.0f,
                                minPoints[i * 2 + 1],
                                (minPoints[i * 2 + 0] + endMinPoints[0]) / 2.0f, endMinPoints[1],
                                endMinPoints[0], endMinPoints[1]);
                    }
                }
            }

            canvas.drawPath(mPath, mLinePaint);
            canvas.drawPath(mPath2, mLinePaint2);

            // The first entry's labels are drawn unconditionally, later ones only when their slot
            // has an entry. List position i and slot i match because each entry is indexed as its
            // position plus one.
            drawTempString(canvas, 0);
            for (int i = 1; i < mWeatherInfoList.size(); i++) {
                if (chartMap.containsKey(i + 1)) {
                    drawTempString(canvas, i);
                }
            }
        }

    }

    /**
     * Centres each label on its point's x using the measured text width. The high label's baseline
     * subtracts the text height, the ascent and mOffsetPix from the point's y, shifting it upward,
     * then adds 6 pixels. The low label's baseline adds the text height and mOffsetPix, shifting
     * it below its point. The index 0 branch uses the same formulas as the general branch with
     * index 0.
     */
    private void drawTempString(Canvas canvas, int index) {
        String maxTempText = mWeatherInfoList.get(index).getTempMaxStr();
        String minTempText = mWeatherInfoList.get(index).getTempMinStr();

        Rect maxTempRect = new Rect();
        Rect minTempRect = new Rect();

        Paint.FontMetrics fontMetrics = mMaxPaint.getFontMetrics();
        mMaxPaint.getTextBounds(maxTempText, 0, maxTempText.length(), maxTempRect);
        mMinPaint.getTextBounds(minTempText, 0, minTempText.length(), minTempRect);
        int maxTempW = maxTempRect.width();
        int minTempW = minTempRect.width();
        float offsetPix = mOffsetPix;

        if (index == 0) {
            canvas.drawText(maxTempText, maxPoints[0] - maxTempW / 2.0f,
                    maxPoints[1] - maxTempRect.height() - fontMetrics.ascent - offsetPix + 6f,
                    mMaxPaint);
            canvas.drawText(minTempText, minPoints[0] - minTempW / 2.0f,
                    minPoints[1] + minTempRect.height() - fontMetrics.descent + offsetPix,
                    mMinPaint);
        } else {
            canvas.drawText(maxTempText, maxPoints[index * 2] - maxTempW / 2.0f,
                    maxPoints[index * 2 + 1] - maxTempRect.height() - fontMetrics.ascent
                            - offsetPix + 6f,
                    mMaxPaint);
            canvas.drawText(minTempText, minPoints[index * 2] - minTempW / 2.0f,
                    minPoints[index * 2 + 1] + minTempRect.height() - fontMetrics.descent
                            + offsetPix,
                    mMinPaint);
        }

    }

    /**
     * Y maps temperature linearly with a margin: topUnit is a fifth of the range, and y is (max -
     * temp + topUnit) / (range + 2.2 * topUnit) * height. With the placeholder range 10 to 20,
     * topUnit is 2 and the denominator is 14.4. A high of 20 then lands at 2/14.4, about 0.14 of
     * the height, and a low of 10 at 12/14.4, about 0.83, so warmer temperatures sit higher.
     */
    private void initPoints(int width, int height) {
        for (int i = 0; i < mWeatherInfoList.size(); i++) {
            WeatherChartInfo mChartInfo = mWeatherInfoList.get(i);
            double maxTem = mChartInfo.getTempMax();
            double minTem = mChartInfo.getTempMin();
            int index = mChartInfo.getIndex();
            double topUnit = (mChartMax - mChartMin) * 0.2d;
            double maxPointY = ((mChartMax - maxTem + topUnit) / (mChartMax
                    - mChartMin + 2.2 * topUnit)) * 1.0d * height;
            double minPointY = (((mChartMax - minTem + topUnit) / (mChartMax
                    - mChartMin + 2.2 * topUnit)) * 1.0d * height);
            // X is centred in slot index of one column per day, as the forecast day columns are:
            // with three days, index 1 gives width/6 and index 3 gives 5*width/6. An index above
            // 7 would write past maxPoints and minPoints, which hold exactly 14 floats.
            double xPoint = ((2 * index - 1) / (2.0d * mWeatherInfoList.size())) * width;
            maxPoints[2 * index - 2] = (float) xPoint;
            maxPoints[2 * index - 1] = (float) maxPointY;
            minPoints[2 * index - 2] = (float) xPoint;
            minPoints[2 * index - 1] = (float) minPointY;
        }
    }

    /**
     * The anchors sit at fixed heights regardless of the data, so the curves always enter and
     * leave the view at a third and two thirds of the height.
     */
    private void initStartEndPoints(int width, int height) {
        startMaxPoints[0] = 0f;
        startMaxPoints[1] = (1 / 3f) * height;
        endMaxPoints[0] = width;
        endMaxPoints[1] = (1 / 3f) * height;
        startMinPoints[0] = 0f;
        startMinPoints[1] = (2 / 3f) * height;
        endMinPoints[0] = width;
        endMinPoints[1] = (2 / 3f) * height;
    }

    /**
     * Scans every entry for the highest high and the lowest low; highs never change mChartMin and
     * lows never change mChartMax.
     */
    private void initChart() {
        mChartMax = -100;
        mChartMin = 100;
        for (int i = 0; i < mWeatherInfoList.size(); i++) {
            WeatherChartInfo info = mWeatherInfoList.get(i);
            double infoMax = info.getTempMax();
            if (mChartMax < infoMax) {
                mChartMax = infoMax;
            }
            double infoMin = info.getTempMin();
            if (mChartMin > infoMin) {
                mChartMin = infoMin;
            }
        }
    }

}

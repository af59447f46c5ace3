/*
 * Shows a card with titles, a body text and a network image for one item, taken from the arguments
 * or from onDataChanged. Creating the view, new data and configuration changes all follow the same
 * order. First initBodyTem2View looks up the title and image views, then the body text is set on
 * the view type that suits the orientation. Next the status bar top margin is added, and finally
 * the base class loads and sizes the image for that orientation. A configuration change rebuilds
 * the views inside the existing root.
 */
package com.lenovo.alexa.fragment.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem2Item;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.view.MixtureTextView;

public class BodyTem2Fragment extends BaseFragment {
    private TextView mTem2MainTitle;
    private TextView mTem2SubTitle;
    private TextView mTem2TextField;
    private ImageView mTem2Image;
    private View mBodyTem2Layout;
    private AvsBodyTem2Item mBodyTem2Item;
    private LayoutInflater mInflate;
    private LinearLayout mTitleLayout;

    private ViewGroup mViewGroup;
    private Context mContext;
    private MixtureTextView mLandText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getContext();
        // An item set before onCreate by onDataChanged is newer than the argument, so it is kept.
        if (mBodyTem2Item == null) {
            mBodyTem2Item = (AvsBodyTem2Item) this.getArguments().getSerializable("Temp2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflate = inflater;
        mBodyTem2Layout = inflater.inflate(R.layout.fragment_bodytemplate2, container, false);
        // The same id is a plain TextView in portrait and a MixtureTextView otherwise, so the
        // orientation-specific layouts must keep those types or the casts throw.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTem2TextField = (TextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mTem2TextField.setText(mBodyTem2Item.getTextField());
        } else {
            mLandText = (MixtureTextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mLandText.setText(mBodyTem2Item.getTextField());
        }
        // Must come before the margin and image calls, which use the title layout and image view
        // it looks up.
        initBodyTem2View(mBodyTem2Layout);

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(mTitleLayout, 0);
            // This works here because onCreate has already built the base class's request queue; 0
            // selects the portrait sizing rules.
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 0);
        } else {
            setTopMargin(mTitleLayout, 1);
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 1);
        }
        // The layout has no parent yet, so this is the layout itself, later refilled by
        // onConfigurationChanged.
        mViewGroup = (ViewGroup) mBodyTem2Layout.getRootView();
        return mBodyTem2Layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Sets only the titles; callers set the body text, since its view type depends on orientation.
     */
    public void initBodyTem2View(View view) {
        mTem2MainTitle = (TextView) view.findViewById(R.id.temp2_mainTitle);
        mTem2SubTitle = (TextView) view.findViewById(R.id.temp2_subTitle);
        mTitleLayout = (LinearLayout) view.findViewById(R.id.temp2_title_layout);
        mTem2Image = (ImageView) view.findViewById(R.id.temp2_image);
        mTem2MainTitle.setText(mBodyTem2Item.getMainTitle());
        mTem2SubTitle.setText(mBodyTem2Item.getSubTitle());
    }

    @Override
    public void onDataChanged(AvsItem avsItem) {
        mBodyTem2Item = (AvsBodyTem2Item) avsItem;

        // Before the view exists only the item is stored, and onCreateView then shows it.
        if (mBodyTem2Layout == null) {
            return;
        }
        initBodyTem2View(mBodyTem2Layout);

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTem2TextField = (TextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mTem2TextField.setText(mBodyTem2Item.getTextField());
            setTopMargin(mTitleLayout, 0);
            // Each refresh queues a new image request, so the image is fetched again rather than
            // reused.
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 0);
        }else{
            mLandText = (MixtureTextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mLandText.setText(mBodyTem2Item.getTextField());
            setTopMargin(mTitleLayout, 1);
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        mViewGroup.removeAllViews();
        // Inflating into mViewGroup attaches the new layout and returns mViewGroup, so the lookups
        // that follow find the new children.
        mBodyTem2Layout = mInflate.inflate(R.layout.fragment_bodytemplate2, mViewGroup);
        mBodyTem2Layout.invalidate();
        initBodyTem2View(mBodyTem2Layout);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(mTitleLayout, 0);
            mTem2TextField = (TextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mTem2TextField.setText(mBodyTem2Item.getTextField());
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 0);
        } else {
            setTopMargin(mTitleLayout, 1);
            mLandText = (MixtureTextView) mBodyTem2Layout.findViewById(R.id.temp2_text_field);
            mLandText.setText(mBodyTem2Item.getTextField());
            loadImgByVolley(mBodyTem2Item.getTemplate2Image(), mTem2Image, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Catches the failure when no view was ever created and mViewGroup is still null.
            mViewGroup.removeAllViews(); //Remove all views from viewgroup
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTopMargin(View view, int orientation) {
        // The title layout's parent must be a LinearLayout for this cast. The margin is the status
        // bar height in every orientation.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = AppUtils.getStatusHeight(getActivity());

        view.setLayoutParams(params);
    }

    @Override
    public boolean isThemeLight() {
        // false keeps the base class from changing the status bar flags.
        return false;
    }
}

/*
 * Shows a text-only card with a main title, a subtitle and a body text from one item, taken from
 * the arguments or from onDataChanged. onViewCreated, onDataChanged and onConfigurationChanged all
 * fill the views through initBodyTem1View. A configuration change discards the view tree and
 * inflates the layout again into the same root view group. The content is placed below the status
 * bar by a top margin equal to its height.
 */
package com.lenovo.alexa.fragment.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem1Item;
import com.lenovo.alexa.utils.AppUtils;

public class BodyTem1Fragment extends BaseFragment {
    private TextView mTem1MainTitle;
    private TextView mTem1SubTitle;
    private TextView mTem1TextField;
    private View mBodyTem1Layout;
    private AvsBodyTem1Item mBodyTem1Item;
    private LayoutInflater mInflate;

    private ViewGroup mViewGroup;
    private ImageButton mTem1CloseBtn;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getContext();
        // The "Temp1" key must match the one FragmentFactory uses; a missing argument bundle
        // throws here. An item set before onCreate by onDataChanged is newer, so it is kept.
        if (mBodyTem1Item == null) {
            mBodyTem1Item = (AvsBodyTem1Item) this.getArguments().getSerializable("Temp1");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflate = inflater;
        // Inflated without attaching to the container, so the layout has no parent yet.
        mBodyTem1Layout = inflater.inflate(R.layout.fragment_bodytemplate1, container, false);

        //set top margin for status bar
        LinearLayout bodyTem1Content = (LinearLayout) mBodyTem1Layout.findViewById(R.id.body_template1_content);
        // Both branches set the same margin, the status bar height.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setTopMargin(bodyTem1Content, 0);
        } else{
            setTopMargin(bodyTem1Content, 1);
        }

        // With no parent, getRootView returns the inflated layout itself; onConfigurationChanged
        // later refills this same view group.
        mViewGroup = (ViewGroup) mBodyTem1Layout.getRootView();
        return mBodyTem1Layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBodyTem1View(view);
    }

    /**
     * Safe to call repeatedly: each call looks the views up again in the given tree, since a
     * configuration change replaces them. It needs a non-null item.
     */
    public void initBodyTem1View(View view){
        mTem1CloseBtn = (ImageButton) view.findViewById(R.id.temp1_close_btn);
        mTem1MainTitle =(TextView) view.findViewById(R.id.temp1_mainTitle);
        mTem1SubTitle = (TextView) view.findViewById(R.id.temp1_subTitle);
        mTem1TextField = (TextView) view.findViewById(R.id.temp1_text_field);
        mTem1MainTitle.setText(mBodyTem1Item.getMainTitle());
        mTem1SubTitle.setText(mBodyTem1Item.getSubTitle());
        mTem1TextField.setText(mBodyTem1Item.getTextField());
        mTem1CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BodyTem1Fragment.this.close();
            }
        });
    }

    @Override
    public void onDataChanged(AvsItem avsItem) {
        // When the view does not exist yet, only the item is stored, and onViewCreated shows it
        // later.
        mBodyTem1Item = (AvsBodyTem1Item) avsItem;
        if (mBodyTem1Layout != null) {
            initBodyTem1View(mBodyTem1Layout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Inflating with a root attaches the new layout to it and returns that root.
        // mBodyTem1Layout therefore ends up as mViewGroup again, and lookups search the fresh
        // children.
        mViewGroup.removeAllViews();
        mBodyTem1Layout = mInflate.inflate(R.layout.fragment_bodytemplate1, mViewGroup);
        //set top margin for status bar
        LinearLayout bodyTem1Content = (LinearLayout) mBodyTem1Layout.findViewById(R.id.body_template1_content);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(bodyTem1Content, 0);
        } else {
            setTopMargin(bodyTem1Content, 1);
        }

        mBodyTem1Layout.invalidate();
        initBodyTem1View(mBodyTem1Layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // mViewGroup is null if no view was ever created; the catch keeps that from failing
            // the destroy.
            mViewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTopMargin(View view, int orientation) {
        // The cast requires the view's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = AppUtils.getStatusHeight(getActivity());
        view.setLayoutParams(params);
    }

    @Override
    public boolean isThemeLight() {
        return false;
    }
}

/*
 * Shows a list card made of a main title, a subtitle and rows of paired left and right texts, all
 * taken from one AvsListTem1Item. The item comes from the fragment arguments or from
 * onDataChanged. onCreateView inflates the layout and moves its content below the status bar.
 * onViewCreated then builds the adapter, and initListTem1View binds the titles, attaches the
 * adapter and wires the close button. The adapter reads the shared mListTem1Item on every call, so
 * replacing that field and notifying the adapter is enough to refresh the rows. On a configuration
 * change the layout is inflated again into the saved root view group and bound again.
 */
package com.lenovo.alexa.fragment.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.listtemplate.AvsListTem1Item;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.utils.AppUtils;

public class ListTem1Fragment extends BaseFragment {

    /**
     * Card data shared with the adapter; replacing it changes the rows after the next adapter
     * refresh.
     */
    private AvsListTem1Item mListTem1Item;
    private ListTem1Adapter mAdapter;
    private View mListTem1Layout;
    private TextView mList1MainTitle;
    private TextView mList1SubTitle;
    private ListView mList1TextField;
    private ImageButton mTem1CloseBtn;
    private Context mContext;
    private LayoutInflater mInflate;
    /**
     * Root group kept so onConfigurationChanged can clear it and inflate into it, and onDestroy
     * can clear it.
     */
    private ViewGroup mViewGroup;

    public ListTem1Fragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // The item must be in the arguments under "ListTemp1" before the fragment is created,
        // because every view method below reads it without a null check. An item set before
        // onCreate by onDataChanged is newer, so it is kept.
        if (mListTem1Item == null) {
            mListTem1Item = (AvsListTem1Item) getArguments().getSerializable("ListTemp1");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflate = inflater;
        mListTem1Layout = inflater.inflate(R.layout.fragment_list_template1, container, false);
        LinearLayout listTem1Content = (LinearLayout) mListTem1Layout.findViewById(R.id.body_template1_content);
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(listTem1Content, 0);
        } else {
            setTopMargin(listTem1Content, 1);
        }
        // The layout was inflated without attaching, so it has no parent yet and getRootView
        // returns the layout itself.
        mViewGroup = (ViewGroup)mListTem1Layout.getRootView();
        return mListTem1Layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before initListTem1View, which hands it to the ListView.
        mAdapter = new ListTem1Adapter(getActivity());
        initListTem1View(view);
    }

    @Override
    public boolean isThemeLight() {
        return false;
    }

    /**
     * Finds the views under the given root, binds the titles, attaches the adapter and sets the
     * close action. It runs on the first view, on a change in row count, and after re-inflation.
     * It needs mListTem1Item to be non-null.
     */
    public void initListTem1View(View view){
        mTem1CloseBtn = (ImageButton) view.findViewById(R.id.list_temp1_close_btn);
        mList1MainTitle = (TextView) view.findViewById(R.id.list_temp1_mainTitle);
        mList1SubTitle = (TextView) view.findViewById(R.id.list_temp1_subTitle);
        mList1TextField = (ListView) view.findViewById(R.id.list1_text_layout);
        mList1MainTitle.setText(mListTem1Item.getMainTitle());
        mList1SubTitle.setText(mListTem1Item.getSubTitle());
        mList1TextField.setAdapter(mAdapter);
        mTem1CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Only a non-null title is traced, and it is trimmed first.
        if(mListTem1Item.getMainTitle() != null){
            String msg = mListTem1Item.getMainTitle().trim();
            AvatarTrackerManager.traceEvent("Home Assistant", msg);
        }
    }

    @Override
    public void onDataChanged(AvsItem avsItem) {
        // A non-list item throws ClassCastException here, outside the try block.
        AvsListTem1Item listTem1Item = (AvsListTem1Item) avsItem;
        try {
            // The new item is taken either way. Same row count: the titles are set and the adapter
            // is told to refresh. A different row count, or no item yet, rebuilds the whole view.
            if(mListTem1Item != null && mListTem1Item.getLeftText().length == listTem1Item.getLeftText().length){
                mListTem1Item = listTem1Item;
                mList1MainTitle.setText(mListTem1Item.getMainTitle());
                mList1SubTitle.setText(mListTem1Item.getSubTitle());
                mAdapter.notifyDataSetChanged();
            }else{
                mListTem1Item = listTem1Item;
                if(mListTem1Layout != null){
                    initListTem1View(mListTem1Layout);
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mViewGroup.removeAllViews();
        // When a root is given, inflate attaches the new layout and returns the root, so
        // mListTem1Layout now points at mViewGroup and the lookups search its new children.
        mListTem1Layout = mInflate.inflate(R.layout.fragment_list_template1,mViewGroup);
        mListTem1Layout.invalidate();
        LinearLayout listTem1Content = (LinearLayout) mListTem1Layout.findViewById(R.id.body_template1_content);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            setTopMargin(listTem1Content, 0);
        } else {
            setTopMargin(listTem1Content, 1);
        }
        initListTem1View(mListTem1Layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // mViewGroup is null if no view was ever created, which is why this call is wrapped.
            mViewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the top margin to the status bar height. The cast needs the view's layout params to be
     * FrameLayout params.
     */
    private void setTopMargin(View view,int orientation){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        params.topMargin = AppUtils.getStatusHeight(getActivity());
        view.setLayoutParams(params);
    }

    public final class ViewHolder{
        public TextView leftText;
        public TextView rightText;
    }
    /**
     * The row count is the length of the left-text array, and getView reads the right-text array
     * at the same index, so that array must be at least as long.
     */
    private class ListTem1Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListTem1Adapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mListTem1Item.getLeftText().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.layout_list1_item, null);
                holder = new ViewHolder();
                holder.leftText = (TextView)convertView.findViewById(R.id.left_text_field);
                holder.rightText =(TextView)convertView.findViewById(R.id.right_text_field);
                // Keeping the holder on the row lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.leftText.setText(mListTem1Item.getLeftText()[position]);
            holder.rightText.setText(mListTem1Item.getRightText()[position]);
            return convertView;
        }
    }

}

/*
 * Shows the now-playing card for an Alexa audio item, with header texts, title, subtitles, cover
 * art, progress, and previous, play and next buttons. onCreate registers the fragment with
 * EventBus and with the Alexa card and playback-control services, and onDestroy removes all three.
 * A button tap disables the controls and sends next, previous, play or pause through
 * AudioPlaybackControl. A state callback or a progress tick enables them again and sets the play
 * button's selected state. Progress ticks arrive as Message events on the main thread, while new
 * card data arrives through onDataChanged and is bound by updateMusicInfo. mState, progress and
 * mediaLength are shared by these paths.
 */
package com.lenovo.alexa.fragment.card;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaAudioPlaybackListener;
import com.amazon.alexa.api.AlexaPlaybackState;
import com.amazon.alexa.api.AlexaPlayerInfoCardListener;
import com.amazon.alexa.api.AlexaPlayerInfoState;
import com.amazon.alexa.api.AlexaServices;
import com.lenovo.alexa.R;
import com.lenovo.alexa.activity.MainActivity;
import com.lenovo.alexa.data.Message;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.audioplayer.AvsPlayMusicInfoItem;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.utils.Log;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends BaseFragment implements View.OnClickListener, AlexaAudioPlaybackListener,AlexaPlayerInfoCardListener {
    private static final Log.Tag TAG = new Log.Tag("MusicFragment");
    private View mView;
    private ImageView mCoverPicture, mAmazonLogo;
    private ImageView mMusicPrev, mMusicNext, mMusicPlayStop;
    private TextView mHeadText1, mHeadText2, mTitle, mSubTitle1, mSubTitle2, mTimeText;
    private ProgressBar mProgressBar;
    private MainActivity mActivity;

    /**
     * The item on screen. The "item" argument fills it only if onDataChanged has not already set
     * it.
     */
    AvsPlayMusicInfoItem mAvsPlayMusicInfo;

    private LayoutInflater mInflate;
    private ViewGroup mViewGroup;

    /**
     * Last playback state handled. It starts as DONE, so the first PLAYING callback or tick counts
     * as a change.
     */
    public AlexaPlayerInfoState mState = AlexaPlayerInfoState.DONE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle b = getArguments();
        mActivity = (MainActivity) getActivity();
        if (mAvsPlayMusicInfo == null)
            mAvsPlayMusicInfo = (AvsPlayMusicInfoItem) b.getSerializable("item");

        // Both registrations must be matched in onDestroy, which looks up the AlexaManager
        // instance the same way.
        AlexaServices.Cards.registerPlayerInfoCardListener(AlexaManager.getInstance(mActivity),this);

        AlexaServices.AudioPlaybackControl.registerListener(AlexaManager.getInstance(mActivity), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_action_music, container, false);

        RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.all_layout);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(layout,0);
        } else {
            setTopMargin(layout,1);
        }
        mViewGroup = (ViewGroup)mView.getRootView();
        mInflate = inflater;
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before onResume calls updateMusicInfo, which writes to these views.
        initViews(mView);
    }

    @Override
    public boolean isThemeLight() {
        return false;
    }

    /**
     * Blocks repeated taps until a state change or progress tick calls setEnabled.
     */
    public void setDisabled() {
        mMusicPrev.setClickable(false);
        mMusicNext.setClickable(false);
        mMusicPlayStop.setClickable(false);
    }

    /**
     * Previous and next stay unclickable for Kindle Books, and only play is enabled again.
     */
    public void setEnabled() {
        if(!isKindleBooks()){
            mMusicPrev.setClickable(true);
            mMusicNext.setClickable(true);
        }
        mMusicPlayStop.setClickable(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mViewGroup.removeAllViews();
        // With a root given, inflate returns mViewGroup, so mView now refers to that group. The
        // lookups below find the new children inside it.
        mView = mInflate.inflate(R.layout.fragment_action_music,mViewGroup);
        mView.invalidate();
        RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.all_layout);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTopMargin(layout,0);
        } else {
            setTopMargin(layout,1);
        }
        initViews(mView);
        // The new views start blank, so the stored item is bound to them again.
        updateMusicInfo();
    }

    private void initViews(View view) {

        mAmazonLogo = (ImageView) view.findViewById(R.id.amazon_logo);
        mHeadText1 = (TextView) view.findViewById(R.id.music_headtext1);
        mHeadText2 = (TextView) view.findViewById(R.id.music_headtext2);
        mCoverPicture = (ImageView) view.findViewById(R.id.music_body_image);
        mTitle = (TextView) view.findViewById(R.id.music_body_text_title);
        mSubTitle1 = (TextView) view.findViewById(R.id.music_body_subtitle1);
        mSubTitle2 = (TextView) view.findViewById(R.id.music_body_subtitle2);
        mTimeText = (TextView) view.findViewById(R.id.music_body_time);

        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_play_bar);
        mMusicPrev = (ImageView) view.findViewById(R.id.iv_prev);
        mMusicNext = (ImageView) view.findViewById(R.id.iv_next);
        mMusicPlayStop = (ImageView) view.findViewById(R.id.music_body_play);
        mMusicPlayStop.setOnClickListener(this);
        mMusicNext.setOnClickListener(this);
        mMusicPrev.setOnClickListener(this);
    }

    /**
     * Binds mAvsPlayMusicInfo to the views. It needs initViews to have run and needs the item and
     * its image map to be non-null.
     */
    public void updateMusicInfo() {

        mHeadText1.setText(mAvsPlayMusicInfo.getHead());

        mHeadText2.setText(mAvsPlayMusicInfo.getHeadName());

        mTitle.setText(mAvsPlayMusicInfo.getTitle());

        mSubTitle1.setText(mAvsPlayMusicInfo.getSubTitle1());

        mSubTitle2.setText(mAvsPlayMusicInfo.getSubTitle2());

        // Takes the first non-empty URL, trying sizes from largest to smallest. If none is found,
        // the default background drawable is shown.
        String imageUrl = "";
        if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("x-large"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("x-large");
        } else if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("large"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("large");
        } else if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("medium"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("medium");
        } else if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("x-large"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("x-large");
        } else if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("small"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("small");
        } else if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getImageUrlMap().get("x-small"))) {
            imageUrl = mAvsPlayMusicInfo.getImageUrlMap().get("x-small");
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            super.loadImgByVolley(imageUrl, mCoverPicture);
        }else {
            mCoverPicture.setImageResource(R.drawable.music_body_bg);
        }
        // Only a PLAYING state changes the button here, and other states leave it as it is.
        if (mState == AlexaPlayerInfoState.PLAYING) {
            changeResume();
        }
        // progress is not reset here and keeps the last tick's offset. Example: with progress
        // 95000 and a length of 245000 ms, the text reads "01:35/04:05".
        mediaLength = (int) mAvsPlayMusicInfo.getMediaLengthInMilliseconds();
        mTimeText.setText(formatTime("mm:ss", progress) + "/" + formatTime("mm:ss", mediaLength));
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(mediaLength);
        mProgressBar.setProgress((int) progress);

        // The bar and the time text appear only for Amazon Music or Pandora. They are INVISIBLE
        // rather than GONE, so they still take up layout space.
        if (isMusic()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mTimeText.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTimeText.setVisibility(View.INVISIBLE);
        }


        if (isAmazon()) {
            mAmazonLogo.setVisibility(View.VISIBLE);
        } else {
            mAmazonLogo.setVisibility(View.GONE);
        }

        // For Kindle Books, previous and next are disabled and shown with their pressed images.
        if(isKindleBooks()){
            mMusicPrev.setClickable(false);
            mMusicNext.setClickable(false);
            mMusicPrev.setImageResource(R.drawable.ic_play_btn_prev_pressed);
            mMusicNext.setImageResource(R.drawable.ic_play_btn_next_pressed);
        }else{
            mMusicPrev.setClickable(true);
            mMusicNext.setClickable(true);
            mMusicPrev.setImageResource(R.drawable.play_btn_prev_selector);
            mMusicNext.setImageResource(R.drawable.play_btn_next_selector);
        }

    }

    /**
     * Uses exact, case-sensitive matching on the head name. A null or empty name gives false.
     */
    public Boolean isMusic() {
        Boolean isMusic = false;
        if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getHeadName()) && (mAvsPlayMusicInfo.getHeadName().equals("Amazon Music") || mAvsPlayMusicInfo.getHeadName().equals("Pandora"))) {
            isMusic = true;
        }
        return isMusic;
    }

    public Boolean isAmazon() {
        Boolean isAmazon = false;
        if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getHeadName()) && mAvsPlayMusicInfo.getHeadName().equals("Amazon Music")) {
            isAmazon = true;
        }
        return isAmazon;
    }

    public Boolean isKindleBooks() {
        Boolean isKindleBook = false;
        if (!TextUtils.isEmpty(mAvsPlayMusicInfo.getHeadName()) && mAvsPlayMusicInfo.getHeadName().equals("Kindle Books")) {
            isKindleBook = true;
        }
        return isKindleBook;
    }

    @Override
    public void onClick(View view) {
        // Each branch disables all three buttons before sending its command.
        switch (view.getId()) {
            case R.id.iv_next:
                AvatarTrackerManager.traceEvent("Home Assistant", "MusicNextButton");
                setDisabled();
                AlexaServices.AudioPlaybackControl.next(AlexaManager.getInstance(mActivity));
                break;
            case R.id.iv_prev:
                AvatarTrackerManager.traceEvent("Home Assistant", "MusicPreviousButton");
                setDisabled();
                AlexaServices.AudioPlaybackControl.previous(AlexaManager.getInstance(mActivity));
                break;
            case R.id.music_body_play:
                setDisabled();
                // The selected state means playing, because changeResume sets it, so a tap on a
                // selected button pauses.
                if (mMusicPlayStop.isSelected()) {
                    AvatarTrackerManager.traceEvent("Home Assistant", "MusicPauseButton");
                    AlexaServices.AudioPlaybackControl.pause(AlexaManager.getInstance(mActivity));
                } else {
                    AvatarTrackerManager.traceEvent("Home Assistant", "MusicPlayButton");
                    AlexaServices.AudioPlaybackControl.play(AlexaManager.getInstance(mActivity));
                }
                break;
        }
    }

    /**
     * Minutes are not wrapped at 60. For example, 3,723,000 ms gives m = 62 and s = 3, which
     * formats as "62:03". The pattern's "mm" and "ss" tokens are replaced in that order.
     */
    public static String formatTime(String pattern, long milli) {
        int m = (int) (milli / (60 * 1000));
        int s = (int) (milli / 1000 % 60);
        String mm = String.format(Locale.getDefault(), "%02d", m);
        String ss = String.format(Locale.getDefault(), "%02d", s);
        return pattern.replace("mm", mm).replace("ss", ss);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the state is already PLAYING but the button shows play, the button is switched before
        // the rebind.
        if(mState == AlexaPlayerInfoState.PLAYING && !mMusicPlayStop.isSelected()) {
            changeResume();
        }
        updateMusicInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlexaServices.Cards.deregisterPlayerInfoCardListener(AlexaManager.getInstance(mActivity), this);
        AlexaServices.AudioPlaybackControl.deregisterListener(AlexaManager.getInstance(mActivity), this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        try{
            // Clears the root saved in onCreateView. It is wrapped because that root is null if no
            // view was made.
            mViewGroup.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioPlaybackChanged(@NonNull AlexaPlaybackState alexaPlaybackState) {

    }

    /**
     * Changes are posted to the UI thread because playback callbacks may arrive on another thread.
     * An unselected button shows play and gets the play description.
     */
    public void changePause(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMusicPlayStop.setSelected(false);
                mMusicPlayStop.setContentDescription(mActivity.getResources().getText(R.string.description_icon_play));
            }
        });
    }

    public void changeResume(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMusicPlayStop.setSelected(true);
                mMusicPlayStop.setContentDescription(mActivity.getResources().getText(R.string.description_icon_stop));
            }
        });
    }

    @Override
    public void onAudioItemStateChanged(@NonNull AlexaPlayerInfoState alexaPlayerInfoState, @NonNull String itemId, long offset) {
        // Callbacks are ignored once the fragment is detached or when the state is repeated. Any
        // real change enables the buttons again.
        if(getActivity()!=null && mState != alexaPlayerInfoState){
            setEnabled();
            Log.d(TAG, "alexaPlayerInfoState>>>>"+alexaPlayerInfoState);
            if (alexaPlayerInfoState == AlexaPlayerInfoState.PLAYING) {
                changeResume();
            } else if(alexaPlayerInfoState == AlexaPlayerInfoState.PAUSED){
                changePause();
            }else if(alexaPlayerInfoState == AlexaPlayerInfoState.DONE){
                AvatarTrackerManager.traceEvent("Home Assistant", "MusicStop");
                changePause();
            }else if(alexaPlayerInfoState == AlexaPlayerInfoState.ERROR){
                changePause();
            }else if(alexaPlayerInfoState == AlexaPlayerInfoState.CANCELLED){
                AvatarTrackerManager.traceEvent("Home Assistant", "MusicCancel");
                changePause();
            }
            // Stored after handling, so a later identical state is skipped.
            mState = alexaPlayerInfoState;
        }
    }

    @Override
    public void onReceivedPlayerInfoCard(@NonNull String card) {

    }

    /**
     * Offset in ms from the last tick, and the item length in ms set by updateMusicInfo.
     */
    long progress;
    int mediaLength;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg){
        Log.i(TAG, "[onEvent]offset:"+msg.offset);
        // A tick that changes the state stands for the PLAYING callback, which is then ignored as
        // a repeat, so it enables the buttons as that callback would.
        if (mState != AlexaPlayerInfoState.PLAYING) {
            setEnabled();
        }
        mState = AlexaPlayerInfoState.PLAYING;
        if(!mMusicPlayStop.isSelected()){
            mMusicPlayStop.setSelected(true);
        }
        progress = msg.offset;
        // For example, an offset of 250000 with a length of 245000 is clamped to 245000, so the
        // bar never passes its max. Before any length is set, the length is 0 and progress clamps
        // to 0.
        if (progress > mediaLength)
            progress = mediaLength;
        mProgressBar.setProgress((int) progress);
        mTimeText.setText(formatTime("mm:ss", progress) + "/" + formatTime("mm:ss", mediaLength));
    }

    @Override
    public void onDataChanged(AvsItem avsItem) {
        // A null item is ignored, so the current card stays.
        if (avsItem != null) {
            mAvsPlayMusicInfo = (AvsPlayMusicInfoItem) avsItem;
            // Before the view is made there is nothing to rebind; onResume shows the stored item.
            if (mView == null) {
                return;
            }
            // onDataChanged may be called off the UI thread, so the rebind is posted to it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMusicInfo();
                }
            });
        }
    }

    /**
     * Here the status bar height becomes top padding, with zero on the other sides, rather than a
     * margin.
     */
    private void setTopMargin(View view,int orientation){
        int toppadding = AppUtils.getStatusHeight(getActivity());
        view.setPadding(0,toppadding,0,0);
    }
}

/*
 * Runs the main assistant screen. It links Alexa service callbacks, the dock and the recorder to a
 * state label, a record button, a voice-chrome bar and a child container that shows one card
 * fragment at a time. Service state, playback state, dock and recording changes all go through
 * updateStateUI, which posts one reusable runnable to the fragment's handler. Card JSON is parsed
 * into an item and passed to the factory; the resulting fragment either replaces the current card
 * or updates it in place when the class matches. The same handler advances a one-second playback
 * offset that it posts on the event bus, and it closes the card ten seconds after the service goes
 * idle. Service listeners are attached in onConnected and removed in onDisconnected, while the
 * manager, dock and recorder listeners pair onCreate with onDestroy.
 */
package com.lenovo.alexa.fragment.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaAudioPlaybackListener;
import com.amazon.alexa.api.AlexaAudioProvider;
import com.amazon.alexa.api.AlexaPlaybackState;
import com.amazon.alexa.api.AlexaPlayerInfoCardListener;
import com.amazon.alexa.api.AlexaPlayerInfoState;
import com.amazon.alexa.api.AlexaProfile;
import com.amazon.alexa.api.AlexaServices;
import com.amazon.alexa.api.AlexaServicesConnection;
import com.amazon.alexa.api.AlexaState;
import com.amazon.alexa.api.AlexaStateListener;
import com.amazon.alexa.api.AlexaTemplateCardListener;
import com.amazon.alexa.api.AlexaUserSpeechListener;
import com.amazon.alexa.voicechrome.BarVoiceChromeVisuals;
import com.amazon.alexa.voicechrome.VoiceChromeController;
import com.lenovo.alexa.R;
import com.lenovo.alexa.fragment.card.BaseFragment;
import com.lenovo.alexa.fragment.card.FragmentFactory;
import com.lenovo.alexa.fragment.card.MusicFragment;
import com.lenovo.alexa.fragment.listener.AvsFragmentListener;
import com.lenovo.alexa.global.Constants;
import com.lenovo.alexa.interfaces.AvsHelper;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.manager.DockManager;
import com.lenovo.alexa.utils.Log;
import com.zentalia.sdk.sensory.manager.RecordManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ContentFragment extends Fragment
        implements AlexaAudioProvider, AlexaServicesConnection.ConnectionListener,
        AlexaStateListener, AlexaAudioPlaybackListener, AlexaPlayerInfoCardListener,
        AlexaTemplateCardListener, AvsFragmentListener, DockManager
        .DockingStateChangeListener, RecordManager.RecordingStateChangeListener, AlexaUserSpeechListener {
    /**
     * The only request code used for runtime permissions here; onRequestPermissionsResult acts on
     * this code and passes any other code to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Handler message codes: 2 advances and reschedules the playback offset, 3 cancels that tick,
     * and 4 closes the current card.
     */
    private static final int MSG_AUDIO_UPDATE_OFFSET = 2;
    private static final int MSG_AUDIO_STOP = 3;
    private static final int MSG_FRAGMENT_POP = 4;
    /**
     * 10 * 1000 = 10000 ms, the wait between the service going idle with non-stoppable playback
     * and the card being closed.
     */
    private static final int MILLIS_FRAGMENT_CLOSE_DELAY = 1000 * 10;
    private static final String TAG_FRAGMENT_CURRENT = "Current";
    private static final Log.Tag TAG = new Log.Tag("ContentFragment");

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private AlexaManager mAlexaManager;
    private VoiceChromeController mChromeController;
    private TextView mContentText;
    private TextView mStateTextView;
    private Runnable mUpdateStateUIRunnable;
    private ImageButton mRecognizeButton;
    /**
     * Starts as IDLE, so a click or UI refresh before the first state callback treats the service
     * as idle.
     */
    private AlexaState mCurrentState = AlexaState.IDLE;
    private AlexaPlayerInfoState mPlayerInfoState;

    /**
     * Starts as NONE. Together with mCurrentState it decides whether the card-close timer is
     * armed.
     */
    private AlexaPlaybackState mAlexaPlaybackState = AlexaPlaybackState.NONE;

    /**
     * The card currently in the child container, or null when there is none; onFragmentClosed
     * clears it.
     */
    private BaseFragment mCurrentCardFragment, mMusicFragment;

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * fragment. Ticks, card closing and UI runnables all run through it.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the fragment only through a weak reference, so delayed messages don't keep a destroyed
     * fragment in memory. Messages that arrive after the fragment has been collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<Fragment> mFragment;
        /**
         * Playback position in milliseconds. It lives in the handler so it carries over from one
         * tick message to the next.
         */
        private long offset;

        MyHandler(Fragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_AUDIO_UPDATE_OFFSET:
                        // Each tick adds one second unless the message carries a real offset,
                        // which replaces it. For example, a message with obj 30000 sets offset to
                        // 30000, and the empty tick sent a second later makes it 31000.
                        offset += 1000L;
                        if (msg.obj != null) {
                            offset = (long) msg.obj;
                        }
                        // Removing pending ticks before rescheduling leaves only one tick queued,
                        // so a fresh offset message doesn't start a second timer in parallel.
                        removeMessages(MSG_AUDIO_UPDATE_OFFSET);
                        sendEmptyMessageDelayed(MSG_AUDIO_UPDATE_OFFSET, 1000L);

                        // Progress goes to the event bus only while the fragment is visible, but
                        // the offset keeps advancing while it is hidden.
                        if (fragment.isVisible()) {
                            EventBus.getDefault().post(new com.lenovo.alexa.data.Message(offset));
                        }

                        Log.i(TAG, "[handleMessage]offset:" + offset + ",this:" + this + ","
                                + fragment + " visible:" + fragment.isVisible());
                        break;
                    case MSG_AUDIO_STOP:
                        Log.d(TAG, "[handleMess]stop");
                        // Stopping only cancels the pending tick. The offset keeps its value until
                        // the next PLAYING message overwrites it.
                        removeMessages(MSG_AUDIO_UPDATE_OFFSET);
                        break;
                    case MSG_FRAGMENT_POP:
                        if (fragment instanceof ContentFragment) {
                            ((ContentFragment) fragment).popFragment();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context, preferences and the manager are set up here, before any view exists.
        // supportsWakewordDetection and the recorder calls depend on mContext.
        mContext = getContext();
        mSharedPreferences = mContext.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        mAlexaManager = AlexaManager.getInstance(getActivity());
        mAlexaManager.registerListener(ContentFragment.this);
        //Listener register
        DockManager.getInstance().registerDockingStateChangeListener(this);
        RecordManager.getInstance(mContext).registerRecordingStateChangeListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without record-audio permission a click only requests it. Otherwise IDLE, SPEAKING and
        // ERROR switch the recorder to recognition, LISTENING switches it back to wake-word mode,
        // and any other state, such as THINKING, ignores the click.
        mRecognizeButton = view.findViewById(R.id.btn_recognize_main_activity);
        mRecognizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarTrackerManager.traceEvent("Home Assistant", "ClickBarge-inButton");
                Log.d(TAG, "[onClick]RecognizeButton");
                if (!checkPermissions(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(REQUEST_CODE_PERMISSION, Manifest.permission.RECORD_AUDIO);
                } else {
                    switch (mCurrentState) {
                        case IDLE:
                        case SPEAKING:
                        case ERROR:
                            RecordManager.getInstance(mContext).setMode(RecordManager.Mode
                                    .RECOGNIZE);
                            break;
                        case LISTENING:
                            RecordManager.getInstance(mContext).setMode(RecordManager.Mode
                                    .WAKE_WORD);
                            break;

                        default:
                            Log.d(TAG, "[onClick]Ignoring click, state was " +
                                    String.valueOf(mCurrentState));
                            break;
                    }

                }

            }
        });

        mContentText = view.findViewById(R.id.tv_content_main_activity);
        mStateTextView = view.findViewById(R.id.tv_state_main_activity);

        final BarVoiceChromeVisuals barVoiceChromeVisuals = view.findViewById(R.id
                .v_chrome_visuals_main_activity);
        barVoiceChromeVisuals.setVisibility(View.VISIBLE);
        // Audio emulation is off, so the bar moves only with the real volumes passed in
        // onAlexaUserSpeechVolumeChanged.
        mChromeController = VoiceChromeController.Builder.with(barVoiceChromeVisuals)
                .withAudioEmulation(false)
                .setLoggingEnabled(true).build();
        mChromeController.setIsAudioRecorded(false);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        //Ensure that this line intent can be consistent with the current state
        DockManager.getInstance().checkState(mContext);
        // When docked, storage permission is requested along with record audio. Only permissions
        // that are still missing are requested, so resuming with all of them granted shows no
        // dialog.
        if (DockManager.getInstance().isConnected()) {
            requestPermissions(REQUEST_CODE_PERMISSION, Manifest.permission
                    .RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermissions(REQUEST_CODE_PERMISSION, Manifest.permission.RECORD_AUDIO);
        }
        // Refreshes the screen, since dock, recorder or service state may have changed while
        // paused.
        updateStateUI();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        mAlexaManager.deregisterListener(ContentFragment.this);
        DockManager.getInstance().deregisterDockingStateChangeListener(this);
        RecordManager.getInstance(mContext).deregisterRecordingStateChangeListener(this);
        // Drops pending ticks, card-close messages and the queued UI runnable, so none of them
        // runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        Log.d(TAG, "[onRequestPermissionsResult]");
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // The dock state is rechecked only when both record-audio and storage permissions
                // are granted.
                if (checkPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    DockManager.getInstance().checkState(mContext);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected() {
        Log.d(TAG, "[onConnected]");
        // The recognize, card and playback listeners are attached only after the connection
        // exists; onDisconnected removes the same set.
        AlexaServices.Recognize.registerListener(mAlexaManager, ContentFragment.this);
        AlexaServices.Recognize.registerUserSpeechListener(mAlexaManager, ContentFragment.this);
        AlexaServices.Cards.registerTemplateCardListener(mAlexaManager, this);
        AlexaServices.Cards.registerPlayerInfoCardListener(mAlexaManager, this);
        AlexaServices.AudioPlaybackControl.registerListener(mAlexaManager, this);
        RecordManager.getInstance(mContext).registerAudioProvider(ContentFragment.this);
        // When the activity was started by the assist intent with the "used" extra, recognition
        // starts once. Removing the extra stops a later reconnect with the same intent from
        // starting it again.
        if (Intent.ACTION_ASSIST.equals(getActivity().getIntent().getAction()) && getActivity()
                .getIntent().hasExtra("used")) {
            RecordManager.getInstance(mContext).setMode(RecordManager.Mode.RECOGNIZE);
            getActivity().getIntent().removeExtra("used");
        }
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "[onDisconnected]");
        AlexaServices.Recognize.deregisterListener(mAlexaManager, ContentFragment.this);
        AlexaServices.Recognize.deregisterUserSpeechListener(mAlexaManager, ContentFragment.this);
        AlexaServices.Cards.deregisterTemplateCardListener(mAlexaManager, this);
        AlexaServices.Cards.deregisterPlayerInfoCardListener(mAlexaManager, this);
        AlexaServices.AudioPlaybackControl.deregisterListener(mAlexaManager, this);
        RecordManager.getInstance(mContext).deregisterAudioProvider();
        // Cancels the offset tick, because playback callbacks no longer arrive after the
        // disconnect.
        mHandler.sendEmptyMessage(MSG_AUDIO_STOP);
        if (mCurrentCardFragment != null) {
            mCurrentCardFragment.close(false);
        }
        // Turns the dock light off, as the IDLE branch of updateStateUI also does.
        DockManager.getInstance().off();
    }

    @Override
    public void onAlexaStateChanged(@NonNull AlexaState alexaState) {
        Log.interval(TAG, "[onAlexaStateChanged]state:" + alexaState);

        mCurrentState = alexaState;
        updateStateUI();
        if (mCurrentState == AlexaState.ERROR) {
            AvatarTrackerManager.traceEvent("Home Assistant", "AlexaErrorStatus");
        }
        // Every state change cancels any pending card close. A new close is scheduled only when
        // the state is IDLE and playback is not STOPPABLE. For example, when speech ends with no
        // music, IDLE arrives and the card closes 10 s later unless another state comes first.
        mHandler.removeMessages(MSG_FRAGMENT_POP);
        if (mCurrentState != AlexaState.IDLE || mAlexaPlaybackState == AlexaPlaybackState.STOPPABLE) {

        } else {
            mHandler.sendEmptyMessageDelayed(MSG_FRAGMENT_POP, MILLIS_FRAGMENT_CLOSE_DELAY);
        }
    }

    @Override
    public void onAudioPlaybackChanged(@NonNull AlexaPlaybackState alexaPlaybackState) {
        Log.interval(TAG, "[PlaybackChanged]state:" + alexaPlaybackState);
        mAlexaPlaybackState = alexaPlaybackState;
        // Uses the same rule as onAlexaStateChanged. Playback stopping while idle arms the close
        // timer, and playback becoming STOPPABLE cancels it.
        mHandler.removeMessages(MSG_FRAGMENT_POP);

        if (mCurrentState != AlexaState.IDLE || mAlexaPlaybackState == AlexaPlaybackState.STOPPABLE) {

        } else {
            mHandler.sendEmptyMessageDelayed(MSG_FRAGMENT_POP, MILLIS_FRAGMENT_CLOSE_DELAY);
        }
    }

    @Override
    public void onReceivedInfoCard(@NonNull String infoCardJson) {
        Log.d(TAG, "[onReceivedInfoCard]");
        // The parsed item goes to the factory. If the factory returns a null fragment,
        // showFragment ignores it.
        AvsItem item = AvsHelper.parseInfo(infoCardJson);
        BaseFragment fragment = FragmentFactory.createFragment(item);
        showFragment(fragment, item);
    }

    @Override
    public void onReceivedPlayerInfoCard(@NonNull String playerInfoCardJson) {
        Log.d(TAG, "[onReceivedPlayerInfoCard]");
        AvsItem item = AvsHelper.parsePlayerInfo(playerInfoCardJson);
        BaseFragment fragment = FragmentFactory.createFragment(item);
        showFragment(fragment, item);
    }

    @Override
    public void onAudioItemStateChanged(@NonNull AlexaPlayerInfoState alexaPlayerInfoState, @NonNull
    String audioItemId, long offsetInMilliSecond) {
        //Remember the state of the current audio item
        mPlayerInfoState = alexaPlayerInfoState;
        Log.d(TAG, "[onAudioItemStateChanged]alexaPlayerInfoState:" + alexaPlayerInfoState +
                ",audioItemId:" + audioItemId + ",offset:" + offsetInMilliSecond);

        // PLAYING sends the reported offset so the tick counter resynchronises; any other state
        // sends a stop. Both kinds of pending message are cleared first, so only the latest item
        // state takes effect.
        Message msg = Message.obtain();
        if (alexaPlayerInfoState == AlexaPlayerInfoState.PLAYING) {
            msg.obj = offsetInMilliSecond;
            msg.what = MSG_AUDIO_UPDATE_OFFSET;
        } else {
            msg.what = MSG_AUDIO_STOP;
        }
        mHandler.removeMessages(MSG_AUDIO_STOP);
        mHandler.removeMessages(MSG_AUDIO_UPDATE_OFFSET);
        mHandler.sendMessage(msg);
    }

    @NonNull
    @Override
    public AlexaProfile getAlexaProfile() {
        return AlexaProfile.NEAR_FIELD;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startRecording() {
        Log.d(TAG, "[startRecording]");
        // The service's start and stop requests are carried out through the recorder mode:
        // RECOGNIZE to record and WAKE_WORD to stop.
        RecordManager.getInstance(mContext).setMode(RecordManager.Mode.RECOGNIZE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stopRecording() {
        Log.d(TAG, "[stopRecording]");
        RecordManager.getInstance(mContext).setMode(RecordManager.Mode.WAKE_WORD);
    }

    @Override
    public boolean supportsWakewordDetection() {

        // Preferences are loaded again if this is called while the field is unset. Wake-word
        // support follows the stored cue-sound flag and defaults to false.
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(Constants.SP_NAME,
                    Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean(Constants.IS_CUE_SOUND_ON, false);
    }

    @Override
    public void onAlexaUserSpeechVolumeChanged(float scaledVolume) {
        // The controller exists only after onViewCreated, so volume updates that arrive earlier
        // are dropped.
        if (mChromeController != null) {
            mChromeController.update(scaledVolume);
        }
    }


    @Override
    public void onDockingConnectStateChange(boolean connected) {
        Log.d(TAG, "[onDockingConnectStateChange]");
        // Docking adds the storage permission request. The screen is refreshed in every case to
        // switch the button artwork and the dock light.
        if (DockManager.getInstance().isConnected()) {
            requestPermissions(REQUEST_CODE_PERMISSION, Manifest.permission
                    .RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        updateStateUI();
    }

    @Override
    public void onDockingMuteStateChange(boolean mute) {
        Log.d(TAG, "[onDockingMuteStateChange]");
        updateStateUI();
    }

    @Override
    public void onRecordingStateChange() {
        Log.d(TAG, "[onRecordingStateChange]");
        updateStateUI();
    }


    @Override
    public void onFragmentClosed(BaseFragment fragment) {
        Log.interval(TAG, "[onFragmentClosed]");
        // Clears the reference only if the closed fragment is still the current one, so a late
        // close of a replaced card doesn't drop the card that replaced it.
        if (mCurrentCardFragment == fragment) {
            mCurrentCardFragment = null;
        }
    }

    /**
     * Returns true when a card was open and has been asked to close, so the caller can consume the
     * back press; returns false when no card is shown.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mCurrentCardFragment != null) {
            mCurrentCardFragment.close();
            result = true;
        }
        return result;
    }

    /**
     * A card of the same class as the current one gets the new item through onDataChanged instead
     * of being replaced; for example, a second player card updates the existing card in place. Any
     * other card replaces the current one with a fade. commitAllowingStateLoss lets cards that
     * arrive after the activity saved its state commit without throwing.
     */
    private synchronized void showFragment(BaseFragment fragment, AvsItem item) {
        Log.interval(TAG, "[showFragment]current:" + mCurrentCardFragment + ",new:" + fragment);

        if (fragment == null) {
            Log.d(TAG, "[showFragment]new fragment is null,return.");
        } else if (mCurrentCardFragment != null && mCurrentCardFragment.getClass().equals
                (fragment.getClass())) {
            mCurrentCardFragment.onDataChanged(item);
            Log.d(TAG, "[showFragment]update");
        } else {
            fragment.setAvsFragmentListener(this);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            Log.d(TAG, "[showFragment]replace");
            ft.replace(R.id.fl_content_message_fragment, fragment, TAG_FRAGMENT_CURRENT);
            // The reference is set before the commit runs, so the next card compares against the
            // new fragment even if the transaction is still pending.
            mCurrentCardFragment = fragment;
            if (mCurrentCardFragment instanceof MusicFragment) {
                mMusicFragment = fragment;
            }
            ft.commitAllowingStateLoss();
        }
    }

    public void popFragment() {
        if (mCurrentCardFragment != null) {
            mCurrentCardFragment.close();
        }
    }


    /**
     * The runnable is created once and reads the fields only when it runs. Removing it and then
     * posting it again merges a burst of calls into one update that uses the latest state, and all
     * view changes happen on the handler's thread.
     */
    private synchronized void updateStateUI() {
        if (mUpdateStateUIRunnable == null) {
            mUpdateStateUIRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[updateStateUI]state:" + String.valueOf(mCurrentState));
                    //background picture setting
                    if (DockManager.getInstance().isConnected()) {
                        mRecognizeButton.setImageResource(R.drawable
                                .selector_background_recorder_button_dock);
                    } else {
                        mRecognizeButton.setImageResource(R.drawable
                                .selector_background_recorder_button);
                    }
                    //Top prompt setting
                    if (DockManager.getInstance().isConnected() && DockManager.getInstance()
                            .isMute()) {
                        mStateTextView.setText(R.string.text_status_privacy);
                        mChromeController.privacy();
                        mRecognizeButton.setEnabled(false);
                    } else {
                        mRecognizeButton.setEnabled(true);
                        switch (mCurrentState) {
                            case IDLE:
                                mChromeController.stop();
                                // When idle while docked and the recorder is not running, the
                                // screen shows that the wake word is off instead of the plain idle
                                // text.
                                if (DockManager.getInstance().isConnected() && !RecordManager
                                        .getInstance(mContext).isRecording()) {
                                    mStateTextView.setText(R.string.text_status_wakeword_off);
                                } else {
                                    mStateTextView.setText(R.string.text_status_idle);
                                }
                                mContentText.setVisibility(View.VISIBLE);
                                break;
                            case LISTENING:
                            case PREPARING_TO_LISTEN:
                                mChromeController.listen();
                                mStateTextView.setText(R.string.text_status_listening);
                                mContentText.setVisibility(View.INVISIBLE);
                                break;
                            case THINKING:
                            case FINISHING_LISTENING:
                                mChromeController.think();
                                mStateTextView.setText(R.string.text_status_thinking);
                                mContentText.setVisibility(View.INVISIBLE);
                                break;
                            case SPEAKING:
                                mChromeController.speak();
                                mStateTextView.setText(R.string.text_status_speaking);
                                mContentText.setVisibility(View.INVISIBLE);
                                break;
                            case ERROR:
                                mChromeController.unavailable();
                                mStateTextView.setText(R.string.text_status_error);
                                mContentText.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    //Bottom light setting
                    switch (mCurrentState) {
                        case IDLE:
                            DockManager.getInstance().off();
                            break;
                        case PREPARING_TO_LISTEN:
                        case LISTENING:
                            DockManager.getInstance().on();
                            break;
                        case THINKING:
                        case FINISHING_LISTENING:
                            DockManager.getInstance().flash(DockManager.Speed.FAST);
                            break;
                        case SPEAKING:
                            DockManager.getInstance().flash(DockManager.Speed.LOW);
                            break;
                        case ERROR:
                            DockManager.getInstance().flashRed();
                            break;

                    }
                }
            };
        }
        mHandler.removeCallbacks(mUpdateStateUIRunnable);
        mHandler.post(mUpdateStateUIRunnable);
    }

    /**
     * Returns true only if every permission given is granted, and stops at the first one that
     * isn't. An empty argument list returns true.
     */
    private boolean checkPermissions(String... permissions) {
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one framework request; if
     * all are already granted, nothing is requested.
     */
    private void requestPermissions(int requestCode, String... permissions) {
        ArrayList<String> request = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermissions(permission)) {
                request.add(permission);
            }
        }
        if (request.size() > 0) {
            requestPermissions(request.toArray(new String[request.size()]), requestCode);
        }
    }
}

package com.lenovo.alexa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazon.alexa.api.AlexaServicesConnection;
import com.lenovo.alexa.R;
import com.lenovo.alexa.adapter.LogListAdapter;
import com.lenovo.alexa.fragment.content.ContentFragment;
import com.lenovo.alexa.fragment.content.DisconnectFragment;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.utils.Log;

/**
 * The launcher screen, also opened by the notification, the wake word (ACTION_ASSIST with the
 * extra "used") and the end of sign-in. It shows ContentFragment while Alexa is connected and
 * DisconnectFragment otherwise, a settings button, and the app's log.
 */
public class MainActivity extends BaseActivity implements AlexaServicesConnection.ConnectionListener {
    /**
     * Tags find the fragments again after the activity is recreated.
     */
    private static final String TAG_FRAGMENT_CONTENT = "Content";
    private static final String TAG_FRAGMENT_DISCONNECT = "Disconnect";

    private AlexaManager mAlexaManager;
    private ContentFragment mContentFragment;
    private DisconnectFragment mDisconnectFragment;
    private RecyclerView mLogView;
    private LogListAdapter mLogListAdapter;

    /**
     * Logs may come from any thread; they reach the adapter on the main thread.
     */
    private final Log.LogListener mLogListener = new Log.LogListener() {
        @Override
        public void onNewLog(final Log log) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The item is added before scrolling, so the last position is never -1.
                    mLogListAdapter.add(log);
                    mLogListAdapter.notifyDataSetChanged();
                    mLogView.scrollToPosition(mLogListAdapter.getItemCount() - 1);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAlexaManager = AlexaManager.getInstance(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores both fragments by tag; they are always
        // added together, so the content one decides for both.
        mContentFragment = (ContentFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_CONTENT);
        mDisconnectFragment = (DisconnectFragment) fragmentManager
                .findFragmentByTag(TAG_FRAGMENT_DISCONNECT);
        if (mContentFragment == null) {
            mContentFragment = new ContentFragment();
            mDisconnectFragment = new DisconnectFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fl_container_main_activity, mContentFragment, TAG_FRAGMENT_CONTENT)
                    .add(R.id.fl_container_main_activity, mDisconnectFragment, TAG_FRAGMENT_DISCONNECT)
                    .commit();
        }
        // Set from the current state before the listener is registered, so the first screen is
        // right without waiting for a callback.
        showFragment(mAlexaManager.isConnected());
        mAlexaManager.registerListener(this);

        findViewById(R.id.btn_setting_main_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarTrackerManager.traceEvent(AvatarTrackerManager.AVATAR_CATEGORY_ACTION,
                        AvatarTrackerManager.AVATAR_ACTION_CLICK_SETTINGS_BUTTON);
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        mLogView = (RecyclerView) findViewById(R.id.rv_log_main_activity);
        mLogView.setLayoutManager(new LinearLayoutManager(this));
        mLogListAdapter = new LogListAdapter(this);
        mLogView.setAdapter(mLogListAdapter);
        // A static registration; onDestroy deregisters it so the log source holds no finished
        // activity.
        Log.registerListener(mLogListener);
    }

    /**
     * Runs on every start, so coming back from the sign-in screens connects again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mAlexaManager.connect();
    }

    /**
     * A new intent (for example a wake word's ASSIST intent) replaces the current one, since
     * ContentFragment looks for the ASSIST intent in getIntent() when it is told onConnected.
     * Already connected, it is told again at once (its registrations are idempotent), so it
     * starts recognition on this intent; otherwise the coming connection does it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mAlexaManager.isConnected()) {
            mContentFragment.onConnected();
        }
    }

    @Override
    public void onBackPressed() {
        // The content fragment gets the back press first; true means it consumed it.
        if (mContentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both listeners go before the activity does, so no callback reaches a destroyed screen.
        Log.deregisterListener(mLogListener);
        mAlexaManager.deregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onConnected() {
        // Connection callbacks may arrive on any thread; fragment transactions run on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFragment(true);
            }
        });
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFragment(false);
            }
        });
    }

    /**
     * Shows ContentFragment while connected and DisconnectFragment otherwise, hiding the other;
     * hiding rather than removing keeps both alive, and DisconnectFragment restarts its wait each
     * time it is shown again.
     */
    private void showFragment(boolean connected) {
        Fragment shown = connected ? mContentFragment : mDisconnectFragment;
        Fragment hidden = connected ? mDisconnectFragment : mContentFragment;
        // commitAllowingStateLoss because a callback may arrive after onSaveInstanceState, where
        // commit would throw; only which fragment is shown is lost, and onCreate sets it again.
        getSupportFragmentManager().beginTransaction()
                .show(shown)
                .hide(hidden)
                .commitAllowingStateLoss();
    }
}

/*
 * Shows a progress view for 10 seconds and then switches to a content view with a retry button.
 * The wait starts when the view is created, when the fragment is shown again and after each retry.
 * Retry asks the manager to connect and then restarts the wait.
 */
package com.lenovo.alexa.fragment.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lenovo.alexa.R;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;

public class DisconnectFragment extends Fragment {
    private RelativeLayout mProgressLayout, mContentLayout;
    /**
     * One runnable is reused across resets so it can be cancelled by identity before being posted
     * again.
     */
    private Runnable mRunnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_disconnect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id
                .rl_progress_disconnect_fragment);
        mContentLayout = (RelativeLayout) view.findViewById(R.id
                .rl_content_disconnect_fragment);
        Button retryButton = (Button) view.findViewById(R.id.btn_retry_disconnect_fragment);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvatarTrackerManager.traceEvent("Home Assistant", "ClickRetryButton");
                AlexaManager.getInstance(getActivity()).connect();
                reset();
            }
        });
        reset();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back into view restarts the progress wait.
        if (!hidden) {
            reset();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Cancels any pending switch before posting again, so repeated calls count the 10 s from the
     * last call and never stack timers. Does nothing until both layouts have been found in
     * onViewCreated.
     */
    public synchronized void reset() {
        if (mProgressLayout != null && mContentLayout != null) {
            if (mRunnable != null) {
                mProgressLayout.removeCallbacks(mRunnable);
            }
            mProgressLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            if (mRunnable == null) {
                mRunnable = new MyRunnable();
            }
            mProgressLayout.postDelayed(mRunnable, 10000L);
        }
    }

    /**
     * Ends the wait by hiding the progress layout and showing the content layout with the retry
     * button.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            if (mProgressLayout != null && mContentLayout != null) {
                mProgressLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Broadcast receiver that refreshes the cached network state and, while connected, may queue a
 * config reload and call AnalyticsTracker.dispatch(). Any exception is logged and swallowed so
 * onReceive() always returns normally.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.state.SdkState;
import com.lenovo.lps.reaper.sdk.core.NetworkUtil;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.util.Logger;

final class NetworkChangeReceiver extends BroadcastReceiver {

	final SdkComponents manager;

	NetworkChangeReceiver(SdkComponents mgr) {
		manager = mgr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("AnalyticsTrackerBuilder", "network listener onReceive.");
		try {
			// Refresh the cached network state first so the NetworkUtil.isConnected() check below
			// sees the new state.
			NetworkUtil.refresh(context);
			SdkConfig libCfg = SdkConfig.getInstance();
			if (NetworkUtil.isConnected()) {
				// Reloads the config only when the config allows reloading on network change, no
				// server is set, and the config is already loaded.
				if (libCfg.reloadsOnNetwork() && (libCfg.server() == null) && libCfg.isLoaded()) {
					TaskDispatcher.getInstance().dispatch(2,
							manager.runnableFactory.configTask());
				}
				int timeUnit = SdkConfig.getInstance().sendTimeUnit();
				int sendPolicy = SdkState.getInstance().getSendPolicy();
				// As in AnalyticsTrackerCore, && binds tighter: this fires for policy 0, or policy
				// -1 with time unit 0, and only when dispatching on network change is on.
				if (libCfg.dispatchesOnNetwork()
						&& (sendPolicy == 0 || sendPolicy == -1 && timeUnit == 0)) {
					AnalyticsTracker.getInstance().dispatch();
				}
			}
		} catch (Exception e) {
			Logger.error("AnalyticsTrackerBuilder", e.getMessage());
		}
	}
}

/*
 * Singleton core behind the analytics API that sets up shared SDK components once, records events
 * and page views, and either queues the work on TaskDispatcher or runs it on the caller's thread.
 * init() or resumeFromContext() must run first; until configLoader reports initialized, most calls
 * log an error and return, and runnableFactory and eventQueue stay unset. The page view, duration,
 * user action and throwable methods all end in trackEventFull(), which starts network work and
 * then calls trackEvent(). trackEvent() gates each event, picks its level and extras, truncates it
 * and hands it to runnableFactory.eventTask(). Values set with putParam() wait in pendingParams
 * until the next event that carries no explicit map.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.queue.EventQueueManager;
import com.lenovo.lps.reaper.sdk.storage.StorageManager;
import com.lenovo.lps.reaper.sdk.state.SdkState;
import com.lenovo.lps.reaper.sdk.core.ConfigLoader;
import com.lenovo.lps.reaper.sdk.core.DataReporter;
import com.lenovo.lps.reaper.sdk.core.NetworkUtil;
import com.lenovo.lps.reaper.sdk.task.CachedDataSender;
import com.lenovo.lps.reaper.sdk.task.InstalledAppsTask;
import com.lenovo.lps.reaper.sdk.task.RunnableFactory;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.task.UploadTask;
import com.lenovo.lps.reaper.sdk.util.DebugLog;
import com.lenovo.lps.reaper.sdk.util.DetectRequest;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.OsVersionInfo;
import com.lenovo.lps.reaper.sdk.util.PermissionChecker;
import com.lenovo.lps.reaper.sdk.message.MessageDispatcher;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;

import java.util.Map;

public final class AnalyticsTrackerCore {

	/**
	 * Created eagerly when the class loads; getInstance() hands out only this object, so every
	 * field below is shared by all callers.
	 */
	private static AnalyticsTrackerCore instance = new AnalyticsTrackerCore();
	EventQueueManager eventQueue;

	Context appContext;
	DataReporter dataReporter;
	/**
	 * Starts at 1 and becomes 0 only in init(). While it is 1, resumeFromContext() performs setup;
	 * once it is 0, trackPageView() may restart timed-out sessions.
	 */
	private int initPhase;
	/**
	 * Cleared by disableTracking() and by loadComponents() when the config turns tracking off;
	 * this class only reads it back through isTrackingEnabled().
	 */
	private boolean trackingEnabled;
	private boolean dispatchEnabled;
	private boolean eventsReady;
	/**
	 * Shared across calls; putParam() fills it, and trackEvent() either consumes it or clears it.
	 */
	private ParamMap pendingParams;
	private ConfigLoader configLoader = ConfigLoader.getInstance();
	private SdkState sdkState = SdkState.getInstance();
	private final SdkComponents components = SdkComponents.getInstance();
	/**
	 * Null until loadComponents() runs inside initialize(); each use sits behind an
	 * isInitialized() check or on a path that only runs after one.
	 */
	private RunnableFactory runnableFactory;

	private AnalyticsTrackerCore() {
		initPhase = 1;
		trackingEnabled = true;
		eventsReady = false;
		dispatchEnabled = true;
		pendingParams = new ParamMap();
	}

	static AnalyticsTrackerCore getInstance() {
		return instance;
	}

	/**
	 * Used to limit the parameter's length
	 * 
	 * @param param
	 *            the original parameter
	 * @param maxSize
	 *            the max length of the parameter
	 * @return the parameter truncated to the max length
	 */
	private String truncateParam(String param, int maxSize) {
		try {
			// Null or short values come back unchanged. Longer ones keep their first maxSize
			// characters, e.g. a 130-character action with maxSize 128 loses its last 2.
			if (param != null && param.length() > maxSize) {
				Logger.error("AnalyticsTracker",
						"Each length of parameters value should less than 128 character, or will be CUT");
				param = param.substring(0, maxSize);
			}
		} catch (Exception e) {
			// do nothing
		}
		return param;
	}

	void reportThrowable(Throwable aThrowable, int severity) {
		// Only severity 0 and 1 are accepted; any other value is dropped without logging. Severity
		// becomes the event value, and 0 also makes the event run synchronously.
		if (aThrowable == null
				|| (severity != 0 && severity != 1)) {
			if (aThrowable == null) {
				DebugLog.error("throwable is null");
			}
			return;
		}
		// walk down to the root cause
		Throwable currentThrowable = aThrowable;
		Throwable lastThrowable = null;
		// Walks the getCause() chain to its end, e.g. a RuntimeException wrapping an IOException
		// leaves lastThrowable as the IOException, whose class name becomes the action.
		while (currentThrowable != null) {
			lastThrowable = currentThrowable;
			currentThrowable = currentThrowable.getCause();
		}
		currentThrowable = lastThrowable;
		if (currentThrowable == null) {
			return;
		}

		String type = currentThrowable.getClass().getName();
		String message = currentThrowable.getMessage();
		if (type == null || type.length() == 0) {
			return;
		}

		// Builds the message line, then one "Class.method() File:line" line per frame of the root
		// cause.
		StringBuilder stackTrace = new StringBuilder(4096);
		stackTrace.append(message);
		stackTrace.append("\n");

		StackTraceElement[] ste = currentThrowable.getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			stackTrace.append(ste[i].getClassName());
			stackTrace.append(".");
			stackTrace.append(ste[i].getMethodName());
			stackTrace.append("() ");
			stackTrace.append(ste[i].getFileName());
			stackTrace.append(":");
			stackTrace.append(ste[i].getLineNumber());
			stackTrace.append("\n");
		}
		String value;
		// Caps the label at 4096 characters, e.g. a 5000-character trace keeps its first 4096.
		if (stackTrace.length() >= 4096) {
			value = stackTrace.toString().substring(0, 4096);
		} else {
			value = stackTrace.toString();
		}
		// Recorded as category __THROWABLE__, with the root class name as action, the trace as
		// label and the severity as value.
		trackEventFull("__THROWABLE__", type, value, severity,
				EventLevel.LV0, null, severity == 0);
	}

	private void trackEvent(String category, String action, String label,
			double value, EventLevel level, ParamMap params, boolean isSync) {
		// Before an event is dropped here or at the check below, pendingParams is cleared so it
		// does not attach to a later event.
		if (!sdkState.isServerEnabled()) {
			clearParams();
			DebugLog.warning("server config analytics sdk disabled");
			return;
		}
		if (!Event.check(category, action, value)) {
			clearParams();
			return;
		}
		ParamMap localParams = null;
		// An explicit map is copied and pendingParams is left as it is; only when no map is given
		// are the pending values copied out and cleared.
		if (params != null) {
			localParams = params.copy();
		} else {
			if (!pendingParams.isEmpty()) {
				localParams = pendingParams.copy();
				clearParams();
			}
		}
		// A level from PermissionChecker wins. When it is null, sdkState picks one by category and
		// action; the level argument itself may be null, as trackEventWithParams() passes.
		EventLevel configLevel = PermissionChecker.getEventLevel(category, level);
		if (configLevel == null) {
			configLevel = sdkState.getEventLevel(category, action);
		}
		// When enabled through setExtOsFlag(), both OS version extras are added, and an empty map
		// is created if the event had none.
		if (OsVersionInfo.isEnabled()) {
			if (localParams == null) {
				localParams = new ParamMap();
			}
			localParams.putExtra("interOsVersion", OsVersionInfo.getInternalVersion());
			localParams.putExtra("extOsVersion", OsVersionInfo.getExternalVersion());
		}
		SdkConfig libCfg = SdkConfig.getInstance();
		// Category and action are capped at 128 characters and the label at 5120.
		category = truncateParam(category, 128);
		action = truncateParam(action, 128);
		label = truncateParam(label, 5120);
		// Package name, channel and version come from the appContext and SdkConfig of the moment
		// the call is made.
		final Event event = new Event(appContext.getPackageName(),
				libCfg.channel(), category, action, label, value,
				libCfg.versionCode(), libCfg.versionName(), configLevel,
				localParams);
		if (Logger.isEnabled()) {
			Logger.info("AnalyticsTrackerPass",
					"category = " + category
							+ " action = " + action);
		}
		Runnable task = runnableFactory.eventTask(event, false);
		// Sync events, such as crash reports with severity 0, finish on the calling thread before
		// this method returns; all others are queued.
		if (isSync) {
			task.run();
		} else {
			TaskDispatcher.getInstance().dispatch(1, task);
		}
	}

	/**
	 * Synchronized and guarded by configLoader.isInitialized(), so repeated calls set up components
	 * only once; configLoader.setInitialized() runs last, only after setup succeeded.
	 */
	private synchronized void initialize() {
		// Exceptions are logged and swallowed before setInitialized() is reached, so a failed
		// setup leaves the flag unset and the next initialize() call retries it from scratch.
		try {
			if (!configLoader.isInitialized()) {
				DebugLog.status("analytics sdk is initializing");
				DebugLog.border("----########################----");
				DebugLog.heading("[sdk instruction]");
				DebugLog.line("thanks for using Avatar analytics sdk!");
				DebugLog.line("sdk release page:");
				DebugLog.line("http://docs.example/avatar/document.html");
				DebugLog.heading("[log instruction]");
				DebugLog.line("[call] means you called the api");
				DebugLog.line("[status] report the analytics sdk status");
				DebugLog.line("[info] some useful info, for instance, the manifest config");
				DebugLog.line("[warning] attention please, which may cause the unexpected result");
				DebugLog.line("[error] something error happened, fix it");
				DebugLog.heading("[debug instraction]");
				DebugLog.line("call api: showLog(true) , then you can watch the \"AnalyticsTrackerLog\" Tag for debug infomation.");
				DebugLog.line("you can see the detail log in examplecorp office net without config \"lenovo:customReaperServer\" in manifest. please visit:");
				DebugLog.line("http://realtime.example/bugatti/");
				DebugLog.border("----########################----");
				components.setUp(appContext);
				loadComponents();
				// Must follow components.setUp() and precede configLoader.setInitialized(), because
				// installExceptionHandler checks the same flag and would skip once it is set.
				installExceptionHandler();
				DebugLog.status("initialize finished");
				configLoader.setInitialized();
			}
		} catch (Exception e) {
			DebugLog.error("error occured when initital. check configuration please.");
			DebugLog.error(e);
			Logger.error("AnalyticsTracker", e.getMessage(), e);
		}
	}

	private void loadComponents() {
		// Both references are taken from the shared SdkComponents, which must already have run
		// setUp() in initialize().
		this.eventQueue = components.eventQueue();
		this.runnableFactory = components.runnableFactory();
		if (!SdkConfig.getInstance().isTrackingEnabled()) {
			disableTracking();
		}
	}

	private void dispatchLaunchTask() {
		int timeUnit = SdkConfig.getInstance().sendTimeUnit();
		int sendPolicy = SdkState.getInstance().getSendPolicy();
		// && binds tighter than ||: the launch task runs for policy 1, or for policy -1 with time
		// unit 1. Policy -1 with unit 3 dispatches nothing.
		if (sendPolicy == 1 || sendPolicy == -1 && timeUnit == 1) {
			TaskDispatcher.getInstance().dispatch(3,
					runnableFactory.launchTask());
		}
	}

	private void dispatchCheckTask() {
		int timeUnit = SdkConfig.getInstance().sendTimeUnit();
		int sendPolicy = SdkState.getInstance().getSendPolicy();
		// Check task needs policy 3 (or unset with unit 3) and storedInt() equal to -1.
		if ((sendPolicy == 3 || sendPolicy == -1 && timeUnit == 3)
				&& SdkConfig.getInstance().storedInt() == -1) {
			TaskDispatcher.getInstance().dispatch(1,
					runnableFactory.checkTask());
		}
	}

	private void installExceptionHandler() {
		// The previous default handler is wrapped rather than replaced, so it still receives each
		// crash after the SDK records it.
		if (!configLoader.isInitialized()) {
			Thread.UncaughtExceptionHandler exceptionHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			Thread.UncaughtExceptionHandler handler = new CrashReportHandler(
					this, exceptionHandler);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	private void dispatchNetworkTasks() {
		// Runs for every async event, but only while connected; each task is further gated by its
		// own sdkState check.
		if (NetworkUtil.isConnected()) {
			if (sdkState.shouldTrackInstalledApps()) {
				TaskDispatcher.getInstance().dispatch(2,
						new InstalledAppsTask());
			}
			if (sdkState.shouldUpload()) {
				TaskDispatcher.getInstance().dispatch(0, new UploadTask(false));
			}
		}
	}

	private void flushPendingMessages() {
		if (NetworkUtil.isConnected()) {
			// Passes false, where startMessages() passes true.
			MessageDispatcher.getInstance().deliver(false);
		} else {
			DebugLog.status("network is offline");
		}
	}

	private void trackInitialEvent() {
		if (SdkConfig.getInstance().isInitialEventEnabled()) {
			// Reached only when SdkConfig enables the initial event; the checks below then decide
			// between dispatching, a disabled-server warning, or an initialization error.
			if (configLoader.isInitialized() && sdkState.isServerEnabled()) {
				DebugLog.status("trackInitialEvent: category=__INITIAL__");
				TaskDispatcher.getInstance().dispatch(1,
						runnableFactory.initialEventTask(appContext));
			} else if (!sdkState.isServerEnabled()) {
				DebugLog.warning("server config analytics sdk disabled");
			} else {
				DebugLog.error("analytics sdk need initialize first");
			}
		}
	}

	private void startSessionTracking() {
		// The queue is opened before SessionStartTask is queued, and configLoader's session starts
		// last. Runs from init(), resumeFromContext() and timed-out page views.
		eventQueue.open();
		TaskDispatcher.getInstance().dispatch(3, new SessionStartTask(this));
		configLoader.startSession();
	}

	private void clearParams() {
		pendingParams.clear();
	}

	void setStoredInt(int value) {
		// Ignored until the SDK is initialized.
		if (configLoader.isInitialized()) {
			SdkConfig.getInstance().setStoredInt(value);
		}
	}

	void putParam(int index, String name, String value) {
		pendingParams.put(index, name, value);
	}

	void init(Context context) {
		appContext = context.getApplicationContext();
		// Set before initialize(), so a later resumeFromContext() skips setup even if this attempt
		// fails.
		initPhase = 0;
		initialize();
		// A failed setup leaves the SDK uninitialized, without its queue and tasks.
		if (!configLoader.isInitialized()) {
			return;
		}
		startSessionTracking();
		dispatchCheckTask();
		trackInitialEvent();
		dispatchLaunchTask();
		// Stored state is restored after the startup tasks are queued; shutdown() saves it again.
		StorageManager.getInstance(appContext).restore();
	}

	void addMessageListener(OnMsgListener listener) {
		MessageDispatcher.getInstance().addListener(listener);
	}

	void trackUserAction(String eventAction) {
		if (eventAction == null || eventAction.length() == 0) {
			DebugLog.error("eventAction is empty");
		} else {
			// Starts timing for this action in configLoader; trackDataLength() and
			// trackDurationRecord() read it back through endAction().
			configLoader.startAction(eventAction);
		}
	}

	void trackDataLength(String eventAction, double dataLength) {
		if (eventAction == null || eventAction.length() == 0) {
			DebugLog.error("eventAction is empty");
		} else if (dataLength < 0) {
			DebugLog.error("dataLength < 0");
		} else {
			// Uses endAction()'s result as the label and dataLength as the value.
			trackEventWithParams("__DURA__", eventAction,
					String.valueOf(configLoader.endAction(eventAction)),
					dataLength, null, false);
		}
	}

	void trackDataDuration(String eventAction, double dataLength, long duration) {
		if (eventAction == null || eventAction.length() == 0) {
			DebugLog.error("eventAction is empty");
		} else if (dataLength < 0) {
			DebugLog.error("dataLength < 0");
		} else if (duration < 0) {
			DebugLog.error("duration < 0");
		} else {
			// The caller supplies the duration here, so configLoader's action timing is not
			// touched.
			trackEventWithParams("__DURA__", eventAction,
					String.valueOf(duration), dataLength, null, false);
		}
	}

	void trackDuration(String eventAction, long duration) {
		if (eventAction == null || eventAction.length() == 0) {
			DebugLog.error("eventAction is empty");
		} else if (duration < 0) {
			DebugLog.error("duration < 0");
		} else {
			// The duration becomes the label, and the value is fixed at -1.
			trackEventWithParams("__DURA__", eventAction,
					String.valueOf(duration), -1, null, false);
		}
	}

	void trackDetectUrl(String detectUrl, DetectRequest detectRequest) {
		// A disabled server always gets the warning; the initialization error shows only when the
		// server is enabled but setup has not finished.
		if (configLoader.isInitialized() && sdkState.isServerEnabled()) {
			if (detectUrl == null || detectUrl.length() == 0) {
				DebugLog.error("detectUrl is empty");
			} else {
				TaskDispatcher.getInstance().dispatch(1,
						runnableFactory.detectTask(detectUrl, detectRequest));
			}
		} else if (!sdkState.isServerEnabled()) {
			DebugLog.warning("server config analytics sdk disabled");
		} else {
			DebugLog.error("analytics sdk need initialize first");
		}
	}

	void setSetting(String name, String value) {
		SdkConfig.getInstance().setSetting(name, value);
	}

	void trackEventWithParams(String eventCategory, String eventAction,
			String label, double value, ParamMap params, boolean isSync) {
		trackEventFull(eventCategory, eventAction, label, value, null, params,
				isSync);
	}

	void trackEventFull(String eventCategory, String eventAction, String label,
			double value, EventLevel level, ParamMap params, boolean isSync) {
		if (!configLoader.isInitialized()) {
			DebugLog.error("analytics sdk need initialize first");
			clearParams();
			return;
		}
		// Sync events skip the network tasks and message flush and go straight to trackEvent().
		if (!isSync) {
			dispatchNetworkTasks();
			flushPendingMessages();
		}
		trackEvent(eventCategory, eventAction, label, value, level, params,
				isSync);
	}

	void trackPageView(String currentPage, String previousPage, Map extras) {
		// A new session is started from a page view only after init() has set the SDK up and
		// configLoader.isSessionTimedOut() asks for one.
		if (initPhase == 0 && configLoader.isInitialized() && configLoader.isSessionTimedOut()) {
			startSessionTracking();
		}
		configLoader.showPage(currentPage);
		ParamMap pmap = new ParamMap();
		if (extras != null) {
			pmap.putExtras(extras);
		}
		pmap.put(ParamMap.PARAM_INDEX_2, "PAGE_QUEUE_NO",
				String.valueOf(configLoader.getPageQueueNo()));
		if (previousPage != null) {
			pmap.put(ParamMap.PARAM_INDEX_3, "FRAME_PAGE", previousPage);
		}
		pmap.put(ParamMap.PARAM_INDEX_4, "USER_ACTION_QUEUE_NO",
				String.valueOf(configLoader.getUserActionQueueNo()));
		// Page views carry value 2.0, page entries 3.0 and user-action events 4.0.
		trackEventWithParams("__PAGEVIEW__", currentPage, null,
				2.0, pmap, false);
	}

	void reportError(Throwable throwable) {
		reportThrowable(throwable, 1);
	}

	void shutdown(boolean isSync) {
		// Pending events are sent before storage is saved; with isSync true, the send finishes
		// first on the caller's thread.
		sendPendingEvents(isSync);
		StorageManager.getInstance(appContext).save();
	}

	void disableTracking() {
		trackingEnabled = false;
	}

	void setLevelFlag(int level) {
		SdkConfig.getInstance().setLevelFlag(level);
	}

	void resumeFromContext(Context context) {
		appContext = context.getApplicationContext();
		// Setup happens here only while init() has never been called; appContext is replaced on
		// every call regardless.
		if (initPhase == 1) {
			initialize();
			if (!configLoader.isInitialized()) {
				return;
			}
			startSessionTracking();
			dispatchCheckTask();
			trackInitialEvent();
			dispatchLaunchTask();
			StorageManager.getInstance(appContext).restore();
		}
	}

	void trackDurationRecord(String eventAction) {
		if (eventAction == null || eventAction.length() == 0) {
			DebugLog.error("eventAction is empty");
		} else {
			// Like trackDataLength() but with the value fixed at -1.
			trackEventWithParams("__DURA__", eventAction,
					String.valueOf(configLoader.endAction(eventAction)), -1,
					null, false);
		}
	}

	void trackCustomEvent(String eventAction, String label) {
		// Tries initialization itself, which does nothing once it has succeeded, then queues the
		// custom event task.
		initialize();
		if (!configLoader.isInitialized()) {
			return;
		}
		TaskDispatcher.getInstance().dispatch(1,
				runnableFactory.customEventTask(eventAction, label));
	}

	void trackPageEntry(String currentPage, String previousPage, Map extras) {
		// Unlike trackPageView(), this neither restarts sessions nor calls showPage(); index 1
		// holds the page name with its entry count from countPageEntry().
		ParamMap pmap = new ParamMap();
		if (extras != null) {
			pmap.putExtras(extras);
		}
		pmap.put(ParamMap.PARAM_INDEX_1, currentPage,
				String.valueOf(configLoader.countPageEntry(currentPage)));
		pmap.put(ParamMap.PARAM_INDEX_2, "PAGE_QUEUE_NO",
				String.valueOf(configLoader.getPageQueueNo()));
		if (previousPage != null) {
			pmap.put(ParamMap.PARAM_INDEX_3, "FRAME_PAGE", previousPage);
		}
		trackEventWithParams("__PAGEVIEW__", currentPage, null,
				3.0, pmap, false);
	}

	void sendPendingEvents(boolean isSync) {
		if (!configLoader.isInitialized()) {
			DebugLog.error("analytics sdk need initialize first");
			return;
		}
		// Uses the same factory method as trackEvent(), but with no event and the flag set to
		// true.
		Runnable task = runnableFactory.eventTask(null, true);
		if (isSync) {
			task.run();
		} else {
			TaskDispatcher.getInstance().dispatch(1, task);
		}
	}

	void markEventsReady() {
		eventsReady = true;
	}

	void setChannel(String channel) {
		SdkConfig.getInstance().setChannel(channel);
	}

	void trackUserActionEvent(String eventCategory, String eventAction,
			Map extras) {
		// Counted before the queue number is read, so the number includes this action. The
		// category is sent as the action and the action as the label.
		configLoader.countUserAction();
		ParamMap pmap = new ParamMap();
		if (extras != null) {
			pmap.putExtras(extras);
		}
		pmap.put(ParamMap.PARAM_INDEX_4, "USER_ACTION_QUEUE_NO",
				String.valueOf(configLoader.getUserActionQueueNo()));
		trackEventWithParams("__NEWUA__", eventCategory,
				eventAction, 4.0, pmap, false);
	}

	void setLogEnabled(boolean enable) {
		DebugLog.setEnabled(enable);
	}

	void setSessionKey(String sessionKey) {
		SdkConfig.getInstance().setSessionKey(sessionKey);
	}

	void setExtOsFlag(boolean flag) {
		OsVersionInfo.setEnabled(flag);
	}

	boolean isEventsReady() {
		return eventsReady;
	}

	void setUserAgent(String userAgent) {
		SdkConfig.getInstance().setUserAgent(userAgent);
	}

	void enableTracking() {
		trackingEnabled = true;
	}

	void trackInstalledApps(boolean isCheckAPI) {
		if (!SdkState.getInstance().isInstalledAppsDue()) {
			DebugLog.warning("trackInstalledApps only can be invoked once per day.");
			return;
		} else {
			TaskDispatcher.getInstance().dispatch(0, new InstalledAppsTrackTask(this, isCheckAPI));
			// Marked as tracked right after queuing, before the task has run.
			SdkState.getInstance().markInstalledAppsTracked();
		}
	}

	void setReferrer(String referrer) {
		SdkConfig.getInstance().setReferrer(referrer);
	}

	void trackLevelEvents(boolean isSync) {
		if (!configLoader.isInitialized()) {
			DebugLog.error("analytics sdk need initialize first");
		} else {
			// Queues two tasks, one for LV0 and then one for LV1, both carrying the same isSync
			// flag.
			TaskDispatcher.getInstance().dispatch(2,
					runnableFactory.levelSendTask(EventLevel.LV0, isSync));
			TaskDispatcher.getInstance().dispatch(2,
					runnableFactory.levelSendTask(EventLevel.LV1, isSync));
		}
	}

	boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	Object getStoredValue(String name) {
		return SdkState.getInstance().getValue(name);
	}

	void disableDispatch() {
		dispatchEnabled = false;
	}

	void uploadLogs(boolean hasOnlyWifi) {
		if (NetworkUtil.isConnected()) {
			TaskDispatcher.getInstance().dispatch(0, new UploadTask(hasOnlyWifi));
		}else{
			DebugLog.warning("network is offline");
		}
		
	}

	void enableDispatch() {
		dispatchEnabled = true;
	}

	void sendCachedData(boolean isTaskSend) {
		if (NetworkUtil.isConnected()) {
			// Uses its own threads rather than TaskDispatcher. With isTaskSend true the sender
			// always starts; otherwise it starts only when cached reports exist.
			if (isTaskSend) {
				new Thread(new CachedDataSender(appContext, true)).start();
			} else {
				if (SdkState.getInstance().getCachedReports() != null
						&& SdkState.getInstance().getCachedReports().size() > 0) {
					new Thread(new CachedDataSender(appContext, false)).start();
				}
			}

		} else {
			DebugLog.status("network is offline");
		}
	}

	boolean isDispatchEnabled() {
		return dispatchEnabled;
	}

	void trackAppUsage() {
		// Requires the usage-stats permission first, then the due check; the due state is marked
		// right after the task is queued.
		if (!PermissionChecker.hasPermission(appContext, "android.permission.PACKAGE_USAGE_STATS")) {
			DebugLog.error("has no permission of tracking usage data.");
			return;
		} else if (!SdkState.getInstance().isAppUsageDue()) {
			DebugLog.error("trackAppUsageData only can be invoked once per 12 hours.");
			return;
		} else {
			TaskDispatcher.getInstance().dispatch(0, new AppUsageTask(this));
			SdkState.getInstance().markAppUsageTracked();
		}
	}

	void startMessages() {
		MessageDispatcher.getInstance().deliver(true);
	}

	void stopMessages() {
		MessageDispatcher.getInstance().stop();
	}

	int getPendingCount() {
		// Returns -1 when not initialized, so it is not confused with an empty queue (0);
		// otherwise returns the sum of the LV0 and LV1 counts.
		if (!configLoader.isInitialized()) {
			DebugLog.error("analytics sdk need initialize first");
			return -1;
		}
		int num1 = eventQueue.count(EventLevel.LV0);
		int num2 = eventQueue.count(EventLevel.LV1);
		Logger.debug("AnalyticsTracker", "num1: " + num1);
		Logger.debug("AnalyticsTracker", "num2: " + num2);
		return num1 + num2;
	}

	long getSessionDuration() {
		return SdkState.getInstance().getSessionDuration();
	}

}

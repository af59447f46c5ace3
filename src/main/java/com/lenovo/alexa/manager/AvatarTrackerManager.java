package com.lenovo.alexa.manager;

import android.content.Context;

import com.lenovo.alexa.utils.Log;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * Static wrapper over the shared AnalyticsTracker; the constants below are the category and action
 * strings sent with each event.
 */
public class AvatarTrackerManager {

    /**
     * Single category used for the actions below; changing any of these strings changes how events
     * are grouped in the collected analytics.
     */
    public static final String AVATAR_CATEGORY_ACTION = "Home Assistant";
    public static final String AVATAR_ACTION_OPEN_HA_FROM_LAUNCHER = "OpenHomeAssistantFromLauncher";//Track when users can use quick way to open HA
    public static final String AVATAR_ACTION_OPEN_HA_FROM_QUICKLAUNCHER = "OpenHomeAssistantFromQuickLauncher";//Track when user starts HA from the quick launcher
    public static final String AVATAR_ACTION_MUSIC_NEXT_BUTTON = "MusicNextButton";//It is for record when user clicks the next button for play music on HA
    public static final String AVATAR_ACTION_MUSIC_PLAY_BUTTON = "MusicPlayButton";//It is for record when user clicks the play button for play music on HA
    public static final String AVATAR_ACTION_MUSIC_PAUSE_BUTTON = "MusicPauseButton";//It is for record when user clicks the pause button for play music on HA
    public static final String AVATAR_ACTION_MUSIC_PREVIOUS_BUTTON = "MusicPreviousButton";//It is for record when user clicks the previous button for play music on HA
    public static final String AVATAR_ACTION_ALARM = "Alarm";//It is for record user fires a 'Alarm' on HA
    public static final String AVATAR_ACTION_TIMER = "Timer";//It is for record user fires a 'Timer' on HA
    public static final String AVATAR_ACTION_MUSIC = "Music";//It is for record user fires a 'Music' on HA
    public static final String AVATAR_ACTION_WEATHERTEMPLATE = "WeatherTemplate";//It is for record user fires a 'Weather' on HA
    public static final String AVATAR_ACTION_BODYTEMPLATE1_WITHOUT_PHOTO = "BodyTemplate1WithoutPhoto";//It is for record user fires a 'BodyTemplate1WithoutPhoto' on HA
    public static final String AVATAR_ACTION_BODYTEMPLATE2_WITH_PHOTO = "BodyTemplate2WithPhoto";//It is for record user fires a 'BodyTemplate2WithPhoto' on HA
    public static final String AVATAR_ACTION_LISTTEMPLATE1 = "ListTemplate1";//It is for record user fires a 'ListTemplate1' on HA
    public static final String AVATAR_ACTION_STATUS_ERROR = "AlexaErrorStatus";//It is for record user makes some errors on HA
    public static final String AVATAR_ACTION_OPEN_HA = "OpenHomeAssistant";//It is for record user opens HA
    /**
     * Settings, sign-in and dialog button taps; each constant's value is the exact action name
     * recorded.
     */
    public static final String AVATAR_ACTION_CLICK_SETTINGS_BUTTON = "ClickSettingsButton";
    public static final String AVATAR_ACTION_CLICK_SIGN_IN_WITH_AMAZON_BUTTON = "ClickSignInWithAmazonButton";
    public static final String AVATAR_ACTION_CLICK_GOT_IT_BUTTON = "ClickGotItButton";
    public static final String AVATAR_ACTION_CLICK_RETRY_BUTTON = "ClickRetryButton";
    public static final String AVATAR_ACTION_CLICK_USE_LOCATION_BUTTON = "ClickUseLocationButton";
    /**
     * The value contains a hyphen and differs from the constant name's spelling; the recorded
     * string is what counts, not the name.
     */
    public static final String AVATAR_ACTION_CLICK_BARGE_IN_BUTTON = "ClickBarge-inButton";
    public static final String AVATAR_ACTION_DRAG_BARGE_IN_BUTTON = "DragBarge-inButton";
    /**
     * Values here drop the "Button" suffix the constant names suggest.
     */
    public static final String AVATAR_ACTION_MUSIC_STOP_BUTTON = "MusicStop";
    public static final String AVATAR_ACTION_MUSIC_CANCEL = "MusicCancel";
    public static final String AVATAR_ACTION_CLICK_SIGN_OUT_BUTTON = "ClickSignOutButton";
    /**
     * Login outcome events; LoginFailed is sent by SplashActivity when a failed sign-in opens it.
     */
    public static final String AVATAR_ACTION_WAKEWORD_SUCCESS = "WakewordSuccess";
    public static final String AVATAR_ACTION_LOGIN_SUCCESSFUL = "LoginSuccessful";
    public static final String AVATAR_ACTION_LOGIN_FAILED = "LoginFailed";
    public static final String AVATAR_ACTION_CLICK_NOTIFICATION_START_BUTTON = "ClickNotificationStartButton";
    public static final String AVATAR_ACTION_CLICK_NOTIFICATION_STOP_BUTTON = "ClickNotificationStopButton";
    public static final String AVATAR_ACTION_CLICK_BACK_BUTTON = "ClickBackButton";
    public static final String AVATAR_ACTION_CLICK_OPEN_ALEXA_APP = "ClickOpenAlexaApp";
    public static final String AVATAR_ACTION_LANDSCAPE_MODE = "LandscapeMode";
    public static final String AVATAR_ACTION_PORTRAIT_MODE = "PortraitMode";
    public static final String AVATAR_ACTION_CLICK_BLOCK_NOTIFICATION_SETTING_BUTTON = "ClickBlockNotificationSettingButton";
    public static final String AVATAR_ACTION_CLICK_BLOCK_NOTIFICATION_OK_BUTTON = "ClickBlockNotificationOKButton";
    public static final String AVATAR_ACTION_CLICK_BLOCK_NOTIFICATION_BUTTON = "ClickBlockNotificationButton";
    public static final String AVATAR_ACTION_CLICK_CANCEL_SIGN_IN_WITH_AMAZON_BUTTON = "ClickCancelSignInWithAmazonButton";
    public static final String AVATAR_ACTION_CLICK_DOWNLOAD_BUTTON = "ClickDownloadButton";
    /**
     * Voice language selection; one action per language code plus the dialog's OK and cancel
     * buttons.
     */
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE = "ClickVoiceLanguage";
    /**
     * The value mixes an underscore into an otherwise camel-case name; events are matched by this
     * exact string.
     */
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_CANCEL_BUTTON = "ClickVoiceLanguageCancel_Button";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_OK_BUTTON = "ClickVoiceLanguageOKButton";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_DE = "ClickVoiceLanguageDE";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_US = "ClickVoiceLanguageUS";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_UK = "ClickVoiceLanguageUK";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_JP = "ClickVoiceLanguageJP";
    public static final String AVATAR_ACTION_CLICK_VOICE_LANGUAGE_IN = "ClickVoiceLanguageIN";
    public static final String AVATAR_ACTION_CLICK_TERMS_OF_USE = "ClickTermsOfUse";
    public static final String AVATAR_ACTION_CLICK_TERMS_OF_USE_ACCEPT = "ClickTermsOfUseAccept";
    public static final String AVATAR_ACTION_CLICK_AMAZON_ACCOUNT = "ClickAmazonAccount";
    public static final String AVATAR_ACTION_CLICK_THINGS_TO_TRY = "ClickThingsToTry";
    public static final String AVATAR_ACTION_CLICK_SOFTWARE_UPDATE = "ClickSoftwareUpdate";
    public static final String AVATAR_ACTION_CLICK_HELP = "ClickHelp";
    /**
     * Toggle settings record both the tap and the resulting checked or unchecked state as separate
     * actions.
     */
    public static final String AVATAR_ACTION_CLICK_CUE_SOUND = "ClickCueSound";
    public static final String AVATAR_ACTION_CLICK_CUE_SOUND_CHECKED = "ClickCueSoundChecked";
    public static final String AVATAR_ACTION_CLICK_CUE_SOUND_UNCHECKED = "ClickCueSoundUnChecked";
    public static final String AVATAR_ACTION_CLICK_SCREEN_DISPLAY = "ClickScreenDisplay";
    public static final String AVATAR_ACTION_CLICK_SCREEN_DISPLAY_CHECKED = "ClickScreenDisplayChecked";
    public static final String AVATAR_ACTION_CLICK_SCREEN_DISPLAY_UNCHECKED = "ClickScreenDisplayUnChecked";
    /**
     * Update prompt actions, including the skip-this-version checkbox states.
     */
    public static final String AVATAR_ACTION_CLICK_DOWNLOAD_NEW_VERSION = "ClickDownloadNewVersion";
    public static final String AVATAR_ACTION_CLICK_CANCEL_DOWNLOAD_NEW_VERSION = "ClickCancelDownloadNewVersion";
    public static final String AVATAR_ACTION_CLICK_SKIP_THIS_VERSION_CHECKED = "ClickSkipThisVersionChecked";
    public static final String AVATAR_ACTION_CLICK_SKIP_THIS_VERSION_UNCHECKED = "ClickSkipThisVersionUnChecked";
    public static final String AVATAR_ACTION_CLICK_DOWNLOAD_NEW_VERSION_UP_TO_DATE = "ClickDownloadNewVersionUpToDate";


    private static Log.Tag TAG = new Log.Tag("AvatarTrackerManager");

    /**
     * Must run before traceEvent so the tracker has a context; it also turns on the tracker's own
     * logging.
     */
    public static void initialize(Context context) {
        Log.d(TAG, "[initialize]");
        AnalyticsTracker.getInstance().initialize(context);
        AnalyticsTracker.getInstance().showLog(true);
    }

    /**
     * Counterpart of initialize; passes false to the tracker's unInitialize.
     */
    public static void unInitialize() {
        AnalyticsTracker.getInstance().unInitialize(false);
    }

    /**
     * Sends one event under the given category and action; callers pass the constants above.
     */
    public static void traceEvent(String category, String action) {
        AnalyticsTracker.getInstance().trackEvent(category, action);
    }
}

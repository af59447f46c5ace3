/*
 * Settings screen for a voice assistant. It keeps two on/off preferences in shared preferences,
 * lets the user pick the assistant's voice locale through a dialog, compares the version published
 * on the store page with the installed one, and shows a terms-of-use dialog. Locale state flows
 * from AlexaServices.Settings into the radio buttons and checkedLocale through initLanguageDialog,
 * which runs again on connection, on a locale change, on the timeout message and each time the
 * dialog opens. A locale request is sent only while connected, and the shared progress view
 * proLayout is hidden either by onLocaleChanged or by the delayed handler message. Service
 * listeners live from onStart to onStop, and the Volley queue lives until onDestroy.
 */
package com.lenovo.alexa.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.alexa.api.AlexaServices;
import com.amazon.alexa.api.AlexaServicesConnection;
import com.amazon.alexa.api.AlexaSettingsListener;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lenovo.alexa.R;
import com.lenovo.alexa.global.Constants;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks, both switches, the language radio group, the
 * service connection and settings changes, so each callback below dispatches on the view id or the
 * event.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener,
        AlexaServicesConnection.ConnectionListener, AlexaSettingsListener {
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * The what code of the delayed message that ends a pending locale request.
     */
    private static final int MSG_PROGRESS_GONE = 1;
    /**
     * 15 * 1000 = 15000 ms, the wait before the timeout message checks whether a locale change
     * took effect.
     */
    private static final int MILLIS_PROGRESS_GONE_DELAY = 15 * 1000;
    private RadioGroup mRadioGroup;
    private RadioButton mUSRadioButton, mDERadioButton, mGBRadioButton,
            mJPRadioButton, mINRadioButton;
    private LinearLayout mAcceptLayout;
    private RelativeLayout mOKLayout, mCancelLayout;
    private RelativeLayout mOKVersionLayout;
    private LinearLayout mSignLayout, mDisclaimerLayout, mVersionLayout,
            mLanguageLayout, mBackLayout;
    private SwitchCompat mScreenDisplaySwitch, mCueSoundSwitch;
    private LinearLayout mContentLayout, mHelpLayout, mTryLayout;
    private LinearLayout mBottomLayout;
    private TextView mTermsOfUseTextView, mHelpDes1TextView;
    private TextView mDisplayDes, mVersionTextView, mLanguageTextView;
    /**
     * Preferences file holding the screen-display and cue-sound flags; read once in initData and
     * written on every switch change.
     */
    private SharedPreferences sp;
    /**
     * Locale the OK button sends. It is set from the service's current locale and from radio
     * selections, and it is compared with the reported locale to decide on the success toast.
     */
    private Locale checkedLocale;

    /**
     * Supported locales keyed by language tag, rebuilt on each initLanguageDialog call; radio
     * selections look locales up here, so a tag the service did not report gives null.
     */
    private HashMap<String, Locale> mapLocale;

    private RelativeLayout mDownloadLayout, mVersionCancelLayout;
    private LinearLayout mCheckboxLayout;
    private AlexaServicesConnection mAlexaServicesConnection;
    /**
     * Follows the service connection through onConnected and onDisconnected; setLocale sends
     * nothing while it is false.
     */
    private boolean isConnected = false;
    /**
     * Installed versionName; it stays null if the package lookup fails.
     */
    private String currentVersion;
    private String latestVersion;
    /**
     * Progress view shared by the version check and the locale request; whichever outcome arrives
     * first hides it.
     */
    private LinearLayout proLayout;

    /**
     * Built once in initView and reused for every show, so their child views can be looked up
     * once.
     */
    private Dialog mLanguageDlg, mVersionDlg, mNewVersionDlg, mDisclaimerDlg;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection is taken before initView and initData because initData's locale queries
        // go through it.
        mAlexaServicesConnection = AlexaManager.getInstance(this);
        setContentView(R.layout.activity_setting);
        // initView must come first: it finds every view and registers the listeners that
        // setBottomLayoutMargin and initData use.
        initView();
        setBottomLayoutMargin();
        initData();

    }

    private void initView() {
        sp = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE);
        mTryLayout = (LinearLayout) findViewById(R.id.ll_try);
        mHelpLayout = (LinearLayout) findViewById(R.id.ll_help);

        mLanguageDlg = new Dialog(this);
        mLanguageDlg.setContentView(R.layout.dialog_switch_language);
        mVersionDlg = new Dialog(this);
        mVersionDlg.setContentView(R.layout.dialog_version_update);
        mNewVersionDlg = new Dialog(this);
        mNewVersionDlg.setContentView(R.layout.dialog_new_version);
        mCheckboxLayout = (LinearLayout) mNewVersionDlg
                .findViewById(R.id.checkbox_layout);
        mDownloadLayout = (RelativeLayout) mNewVersionDlg
                .findViewById(R.id.rl_download);
        mVersionCancelLayout = (RelativeLayout) mNewVersionDlg
                .findViewById(R.id.rl_version_cancel);
        mDisclaimerDlg = new Dialog(this);
        mDisclaimerDlg.setContentView(R.layout.dialog_disclaimer);

        mBottomLayout = (LinearLayout) findViewById(R.id.ll_help_des);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mOKVersionLayout = (RelativeLayout) mVersionDlg
                .findViewById(R.id.rl_version_ok);
        mAcceptLayout = (LinearLayout) mDisclaimerDlg
                .findViewById(R.id.ll_accept);
        mTermsOfUseTextView = (TextView) mDisclaimerDlg
                .findViewById(R.id.tv_terms_of_use);
        // The terms text is built from a plain setText followed by appends; setClickableText
        // appends each clickable piece, so these calls must keep this order to keep the sentence
        // in sequence.
        mTermsOfUseTextView.setText(getResources().getString(R.string.text_terms_of_use_1));
        setClickableText(mTermsOfUseTextView,
                getResources().getString(R.string.text_terms_of_use_click_1), false);
        mTermsOfUseTextView.append(getResources().getString(R.string.text_terms_of_use_2));
        setClickableText(mTermsOfUseTextView,
                getResources().getString(R.string.text_terms_of_use_click_2), false);
        mTermsOfUseTextView.append(getResources().getString(R.string.text_terms_of_use_3));
        setClickableText(mTermsOfUseTextView,
                getResources().getString(R.string.text_terms_of_use_click_2), false);
        mTermsOfUseTextView.append(getResources().getString(R.string.text_terms_of_use_4));
        mDisclaimerLayout = (LinearLayout) findViewById(R.id.ll_disclaimer);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mLanguageLayout = (LinearLayout) findViewById(R.id.ll_language);
        mSignLayout = (LinearLayout) findViewById(R.id.ll_sign);
        mVersionLayout = (LinearLayout) findViewById(R.id.ll_version_update);
        mVersionTextView = (TextView) findViewById(R.id.tv_version);
        mLanguageTextView = (TextView) findViewById(R.id.tv_language_des);

        mHelpDes1TextView = (TextView) findViewById(R.id.tv_help_des1);
        proLayout = (LinearLayout) findViewById(R.id.setting_pro_layout);
        // Hidden at start; it becomes visible only while a version check or locale request is
        // pending.
        proLayout.setVisibility(View.GONE);

        mOKLayout = (RelativeLayout) mLanguageDlg.findViewById(R.id.rl_ok);
        mCancelLayout = (RelativeLayout) mLanguageDlg
                .findViewById(R.id.rl_cancel);

        mRadioGroup = (RadioGroup) mLanguageDlg.findViewById(R.id.rg_base);
        mUSRadioButton = (RadioButton) mLanguageDlg.findViewById(R.id.rb_us);
        mDERadioButton = (RadioButton) mLanguageDlg.findViewById(R.id.rb_de);
        mGBRadioButton = (RadioButton) mLanguageDlg.findViewById(R.id.rb_gb);
        mJPRadioButton = (RadioButton) mLanguageDlg.findViewById(R.id.rb_jp);
        mINRadioButton = (RadioButton) mLanguageDlg.findViewById(R.id.rb_in);
        mScreenDisplaySwitch = (SwitchCompat) findViewById(R.id.btn_switch);
        mCueSoundSwitch = (SwitchCompat) findViewById(R.id.btn_switch_deng);
        mDisplayDes = (TextView) findViewById(R.id.tv_display_des);
        // Listeners are registered here, before initData, so programmatic setChecked calls in
        // initData and initLanguageDialog reach them whenever they change a checked state.
        mBackLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        mSignLayout.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mVersionLayout.setOnClickListener(this);
        mLanguageLayout.setOnClickListener(this);
        mDisclaimerLayout.setOnClickListener(this);
        mOKLayout.setOnClickListener(this);
        mOKVersionLayout.setOnClickListener(this);
        mAcceptLayout.setOnClickListener(this);
        mDownloadLayout.setOnClickListener(this);
        mVersionCancelLayout.setOnClickListener(this);
        mTryLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        mScreenDisplaySwitch.setOnCheckedChangeListener(this);
        mCueSoundSwitch.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Fills the language dialog before the switches, using the connection taken in onCreate.
        initLanguageDialog();

        // When the stored flag differs from the switch's current state, setChecked fires
        // onCheckedChanged, which logs an event, commits the same value again and acquires or
        // releases wakeLock.
        if (sp.getBoolean(Constants.IS_SCREEN_ON, false)) {
            mScreenDisplaySwitch.setChecked(true);
            mDisplayDes.setText(getResources().getString(
                    R.string.text_screen_display_des_on));
        } else {
            mScreenDisplaySwitch.setChecked(false);
            mDisplayDes.setText(getResources().getString(
                    R.string.text_screen_display_des_off));
        }

        if (sp.getBoolean(Constants.IS_CUE_SOUND_ON, false)) {
            mCueSoundSwitch.setChecked(true);
        } else {
            mCueSoundSwitch.setChecked(false);
        }

        PackageManager pm = this.getPackageManager();

        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for the basic package info; only versionName is read.
            packInfo = pm.getPackageInfo(this.getPackageName(), 0);
            currentVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version label is formatted from currentVersion, which is null if the lookup above
        // threw.
        mVersionTextView.setText(getResources().getString(R.string.text_version_num, currentVersion));

        // The help description depends on whether the companion app is installed.
        if (AppUtils.isAppInstalled(Constants.PACKAGE_NAME_COMPANION_APP, this)) {
            mHelpDes1TextView.setText(getResources().getString(
                    R.string.text_help_desription1));
        } else {
            mHelpDes1TextView.setText(getResources().getString(R.string.text_help_desription));
        }
        // The underlined link is appended after the chosen description; tapping it opens the
        // companion app or its store page.
        setClickableText(mHelpDes1TextView,
                getResources().getString(R.string.text_help_desription2), true);
    }

    /**
     * Syncs the dialog with the service: it rebuilds mapLocale, makes visible the radio button for
     * each supported locale, then checks the button for the current locale and sets the summary
     * text. Called from initData, the language row, onConnected, onLocaleChanged and the timeout
     * message.
     */
    public void initLanguageDialog() {
        mapLocale = new HashMap<>();
        Set<Locale> localeSet = AlexaServices.Settings.getSupportedLocales(mAlexaServicesConnection);

        // Only locales the service reports turn a button visible; nothing here hides a button
        // again, so a button once shown stays shown for the life of the dialog.
        for (Locale locale : localeSet) {
            if (locale != null) {

                // Keys by language tag so the radio listener can look locales up with the tag
                // constants.
                mapLocale.put(locale.toLanguageTag(), locale);

                if (Locale.US.equals(locale)) {
                    mUSRadioButton.setVisibility(View.VISIBLE);
                } else if (Locale.UK.equals(locale)) {
                    mGBRadioButton.setVisibility(View.VISIBLE);
                } else if (Locale.GERMANY.equals(locale)) {
                    mDERadioButton.setVisibility(View.VISIBLE);
                } else if (Constants.LOCALE_JAPANESE.equals(locale.toLanguageTag())) {
                    mJPRadioButton.setVisibility(View.VISIBLE);
                } else if (Constants.LOCALE_INDIAN.equals(locale.toLanguageTag())) {
                    mINRadioButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // When this changes the group's checked button, the group listener also runs and sets
        // checkedLocale from mapLocale.
        Locale localeLanguage =  AlexaServices.Settings.getLocale(mAlexaServicesConnection);
        // With no current locale, checkedLocale, the buttons and the summary keep their previous
        // state.
        if (localeLanguage != null) {
            checkedLocale = localeLanguage;
            if (Locale.US.equals(localeLanguage)) {
                mUSRadioButton.setChecked(true);
                mLanguageTextView.setText(R.string.text_language_us);
            } else if (Locale.UK.equals(localeLanguage)) {
                mGBRadioButton.setChecked(true);
                mLanguageTextView.setText(R.string.text_language_gb);
            } else if (Locale.GERMANY.equals(localeLanguage)) {
                mDERadioButton.setChecked(true);
                mLanguageTextView.setText(R.string.text_language_db);
            } else if (Constants.LOCALE_JAPANESE.equals(localeLanguage.toLanguageTag())) {
                mJPRadioButton.setChecked(true);
                mLanguageTextView.setText(R.string.text_language_jp);
            } else if (Constants.LOCALE_INDIAN.equals(localeLanguage.toLanguageTag())) {
                mINRadioButton.setChecked(true);
                mLanguageTextView.setText(R.string.text_language_in);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_switch:
                if (isChecked) {
                	AvatarTrackerManager.traceEvent("Home Assistant", "ClickScreenDisplayChecked");
                    mDisplayDes.setText(getResources().getString(
                            R.string.text_screen_display_des_on));
                    // commit writes synchronously, so the flag is on disk before the callback
                    // returns.
                    sp.edit().putBoolean(Constants.IS_SCREEN_ON, true)
                            .commit();
                    // wakeLock is acquired when the switch turns on and released in the off
                    // branch, so the lock follows the switch.
                    wakeLock.acquire();
                } else {
                	AvatarTrackerManager.traceEvent("Home Assistant", "ClickScreenDisplayUnChecked");
                    mDisplayDes.setText(getResources().getString(
                            R.string.text_screen_display_des_off));
                    wakeLock.release();
                    sp.edit().putBoolean(Constants.IS_SCREEN_ON, false)
                            .commit();
                }
                break;
            case R.id.btn_switch_deng:
                if (isChecked) {
                	AvatarTrackerManager.traceEvent("Home Assistant", "ClickCueSoundChecked");
                    sp.edit().putBoolean(Constants.IS_CUE_SOUND_ON, true)
                            .commit();
                } else {
                	AvatarTrackerManager.traceEvent("Home Assistant", "ClickCueSoundUnChecked");
                    sp.edit().putBoolean(Constants.IS_CUE_SOUND_ON, false)
                            .commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_accept:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickTermsOfUseAccept");
                mDisclaimerDlg.dismiss();
                break;
            case R.id.ll_back:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickBackButton");
                finish();
                break;
            case R.id.ll_disclaimer:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickTermsOfUse");
                // The disclaimer dialog is only closed by its accept row or by the dialog's own
                // dismissal.
                mDisclaimerDlg.show();
                break;
            case R.id.ll_help:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickHelp");
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.ll_language:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguage");
            	// Re-reads supported and current locales before showing, so the dialog matches the
            	// service rather than an earlier unsent selection.
            	initLanguageDialog();
                mLanguageDlg.show();
                break;
            case R.id.ll_sign:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickAmazonAccount");
                Intent intent = new Intent(this, SplashTryThingsActivity.class);
                // The sign-in screen gets a flag saying it came from settings, and this activity
                // finishes so it is not left under that screen.
                intent.putExtra("isFromSetting", true);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_try:
                final Intent tryIntent;
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickThingsToTry");
                tryIntent = new Intent(this, TryThingsActivity.class);
                startActivity(tryIntent);
                break;
            case R.id.ll_version_update:
                AvatarTrackerManager.traceEvent("Home Assistant", "ClickSoftwareUpdate");
                // Progress stays visible until one of the two response listeners hides it.
                proLayout.setVisibility(View.VISIBLE);

                // One request queue, made on the first tap, serves every tap; onDestroy stops it.
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(this);
                }
                // Store detail URL followed by this app's package name; the response body is the
                // page HTML.
                String storePageUrl = Constants.URL_GOOGLE_PLAY_DETAIL
                        + AppUtils.getPackageName(this);

                StringRequest stringRequest = new StringRequest(storePageUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Read the published version number from the store page
                                Pattern p = Pattern.compile("Current Version[\\s\\S>]*?([\\d\\.]+)");
                                // The pattern skips lazily past anything after the label to the
                                // first run of digits and dots; for "Current
                                // Version</div><span>2.4.1</span>" group 1 is "2.4.1".
                                Matcher matcher = p.matcher(response);
                                // Showing a dialog from a finishing or destroyed activity throws,
                                // so nothing is shown then, and proLayout is also left as it is.
                                if (!isDestroyed() && !isFinishing()) {
                                    if (matcher.find()) {
                                        latestVersion = matcher.group(1);
                                        proLayout.setVisibility(View.GONE);
                                        // Only a strictly newer store version opens the
                                        // new-version dialog, with its checkbox row hidden; for
                                        // "2.10.0" against "2.9.1" the compare gives a positive
                                        // result, while an equal or older version opens the
                                        // up-to-date dialog.
                                        if (latestVersion != null
                                                && compareVersion(latestVersion, currentVersion) > 0) {
                                            mCheckboxLayout.setVisibility(View.GONE);
                                            // The isShowing guard keeps repeated taps with several
                                            // responses from stacking the same dialog.
                                            if(mNewVersionDlg != null && !mNewVersionDlg.isShowing()){
                                                mNewVersionDlg.show();
                                            }
                                        } else {
                                            if(mVersionDlg != null && !mVersionDlg.isShowing()){
                                                mVersionDlg.show();
                                            }
                                        }
                                    } else {
                                        // When the page has no version text, the new-version
                                        // dialog is shown, with its checkbox row left in its
                                        // current state.
                                        proLayout.setVisibility(View.GONE);
                                        if(mNewVersionDlg != null && !mNewVersionDlg.isShowing()){
                                            mNewVersionDlg.show();
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        proLayout.setVisibility(View.GONE);
                        if (!isDestroyed() && !isFinishing()) {
                            // No version was read, so the failed check is told, not the
                            // up-to-date dialog.
                            AppUtils.showShortToast(SettingActivity.this, getResources().getString(
                                    R.string.text_version_check_failed));
                        }
                    }
                });
                // Volley delivers both listeners on the main thread, so they can touch views
                // directly.
                mQueue.add(stringRequest);

                break;
            case R.id.rl_cancel:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageCancel_Button");
                mLanguageDlg.dismiss();
                break;
            case R.id.rl_download:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickDownloadNewVersion");
                mNewVersionDlg.dismiss();
                try {
                    // Opening the update page can throw ActivityNotFoundException when no app
                    // handles it, which becomes a toast.
                    AppUtils.updateApp(this, AppUtils.getPackageName(this));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showShortToast(this, getResources().getString(R.string.text_download_error));
                }
                break;
            case R.id.rl_ok:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageOKButton");
                // Sends whatever checkedLocale holds; setLocale handles null and dismisses the
                // dialog in every case.
                setLocale(checkedLocale);
                break;
            case R.id.rl_version_cancel:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickCancelDownloadNewVersion");
                mNewVersionDlg.dismiss();
                break;
            case R.id.rl_version_ok:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickDownloadNewVersionUpToDate");
                mVersionDlg.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_de:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageDE");
                mDERadioButton.setChecked(true);
                checkedLocale = mapLocale.get(Constants.LOCALE_GERMANY);
                break;
            case R.id.rb_gb:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageUK");
                mGBRadioButton.setChecked(true);
                checkedLocale = mapLocale.get(Constants.LOCALE_ENGLISH);
                break;
            case R.id.rb_in:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageIN");
                mINRadioButton.setChecked(true);
                checkedLocale = mapLocale.get(Constants.LOCALE_INDIAN);
                break;
            case R.id.rb_jp:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageJP");
                mJPRadioButton.setChecked(true);
                checkedLocale = mapLocale.get(Constants.LOCALE_JAPANESE);
                break;
            case R.id.rb_us:
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickVoiceLanguageUS");
                mUSRadioButton.setChecked(true);
                checkedLocale = mapLocale.get(Constants.LOCALE_USA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both listeners are registered here and removed in onStop, so callbacks arrive only while
        // the screen is visible.
        mAlexaServicesConnection.registerListener(this);
        AlexaServices.Settings.registerListener(mAlexaServicesConnection, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLocaleChanged(@NonNull Locale locale) {
        proLayout.setVisibility(View.GONE);
        if (locale != null) {
            if (locale.equals(checkedLocale)) {
                AppUtils.showShortToast(this, getResources().getString(
                        R.string.text_language_set_successfully));
            }
        }
        // Refreshes the buttons and checkedLocale from the service's new state.
        initLanguageDialog();
    }

    @Override
    public void onConnected() {
        // Re-reads locales once the connection is up, since the dialog filled in onCreate may have
        // run before it.
        isConnected = true;
        initLanguageDialog();
    }

    @Override
    public void onDisconnected() {
        isConnected = false;
    }

    /**
     * Sends a locale only when it is non-null, the service is connected and a network is active;
     * then it shows progress and schedules the timeout. A disconnect or no network gives its own
     * toast, and a null locale only closes the dialog.
     */
    public void setLocale(Locale locale) {

        if (locale != null) {
        	if(isConnected){
                ConnectivityManager connectivityManager =(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);  
                // getActiveNetworkInfo returns null when no network is active, which is the only
                // network case this checks.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
                if (networkInfo != null){
                    proLayout.setVisibility(View.VISIBLE);
                    // The timeout is queued before the request, so proLayout is hidden after 15000
                    // ms even if onLocaleChanged never arrives.
                    Message message = handler.obtainMessage(MSG_PROGRESS_GONE);
                    handler.sendMessageDelayed(message, MILLIS_PROGRESS_GONE_DELAY);
                    AlexaServices.Settings.setLocale(mAlexaServicesConnection, locale);                    
                }else{
                    AppUtils.showShortToast(this, getResources().getString(R.string.text_language_set_failed));
                }
        	}else {
        		AppUtils.showShortToast(this, getResources().getString(R.string.text_title_disconnect));
			}
        }
        // Runs on every path, including a null locale and each failure toast.
        mLanguageDlg.dismiss();
    }

    // Hides the progress view if the locale change has not been confirmed in time
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_GONE:
                    // This visibility test is what makes the message a no-op once onLocaleChanged
                    // has run.
                    if (proLayout.getVisibility() == View.VISIBLE) {
                        proLayout.setVisibility(View.GONE);
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        if (checkedLocale.equals(AlexaServices.Settings.getLocale(mAlexaServicesConnection))) {
                            AppUtils.showShortToast(SettingActivity.this, getResources().getString(
                                    R.string.text_language_set_successfully));
                        } else if (connectivityManager.getActiveNetworkInfo() == null) {
                            AppUtils.showShortToast(SettingActivity.this, getResources().getString(
                                    R.string.text_language_set_failed));
                        }
                        initLanguageDialog();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins depend on orientation, so they are set again for the new configuration.
        setBottomLayoutMargin();
    }

    private void setBottomLayoutMargin() {
        // Edits the existing LayoutParams objects in place. Side margins of the content and the
        // bottom margin of the help text come from orientation-specific dimens; with an undefined
        // orientation neither branch runs, so side margins become 0 and the bottom margin is left
        // unchanged.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomLayout
                .getLayoutParams();
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        int contentMargin = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentMargin = (int) getResources().getDimension(R.dimen.setting_content_margin_l);
            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.text_get_it_bottom_margin));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentMargin = (int) getResources().getDimension(R.dimen.setting_content_margin_p);
            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.text_get_it_bottom_margin_p));
        }
        contentParams.setMargins(contentMargin, 0, contentMargin, 0);
    }
    
    @Override
    protected boolean isStatusBarTransparent() {
        // Answers true to the base class's status-bar query.
        return true;
    }

    public void setClickableText (TextView tv, String str,
                                          final boolean isUnderLine) {
        SpannableString spString = new SpannableString(str);
        // The span covers the whole string, from 0 to str.length().
        spString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colour is the same for both styles; the flag picks both size and underline, with
                // true giving the 24 dimen underlined and false the 28 dimen plain.
                ds.setColor(getResources().getColor(R.color.text_dialog_ok_color));
                if (isUnderLine) {
                    ds.setTextSize(getResources().getDimension(R.dimen.text_size_24));
                    ds.setUnderlineText(true);
                } else {
                    ds.setTextSize(getResources().getDimension(R.dimen.text_size_28));
                    ds.setUnderlineText(false);
                }
            }

            @Override
            public void onClick(View v) {
            	AvatarTrackerManager.traceEvent("Home Assistant", "ClickOpenAlexaApp");
                try {
                    // The launch intent is requested only after the installed check.
                    if (AppUtils.isAppInstalled(Constants.PACKAGE_NAME_COMPANION_APP, getApplicationContext())) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(
                                Constants.PACKAGE_NAME_COMPANION_APP);
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + Constants.PACKAGE_NAME_COMPANION_APP));
                        startActivity(i);
                    }
                } catch (ActivityNotFoundException e) {
                    AppUtils.showShortToast(SettingActivity.this, getResources()
                            .getString(R.string.text_download_error));
                }
            }
        }, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appends rather than replaces, so the existing text stays ahead of the link.
        tv.append(spString);
        // LinkMovementMethod is needed for ClickableSpan to receive taps; the transparent
        // highlight removes the coloured background shown on tap.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Compares two dotted version names part by part as numbers, so 1.10 is newer than 1.9; a
     * missing part counts as 0.
     */
    private static int compareVersion(String version, String other) {
        // Splits on literal dots. Leading zeros are stripped, so "007" equals "7", and "0" becomes
        // "", the same as a missing part, so "2.0" equals "2". For "2.0.5" against "2.0.12" the
        // third parts have lengths 1 and 2, giving -1.
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // Without leading zeros, the part with more digits is the larger number.
            String part = i < parts.length ? parts[i].replaceFirst("^0+", "") : "";
            String otherPart = i < otherParts.length ? otherParts[i].replaceFirst("^0+", "") : "";
            // Equal lengths fall back to String.compareTo, which for digit strings follows numeric
            // order; callers use only the sign of the result.
            int order = part.length() != otherPart.length()
                    ? part.length() - otherPart.length() : part.compareTo(otherPart);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listeners in the reverse order of onStart.
        AlexaServices.Settings.deregisterListener(mAlexaServicesConnection, this);
        mAlexaServicesConnection.deregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a version check was started, hence the null test before stop().
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }
}

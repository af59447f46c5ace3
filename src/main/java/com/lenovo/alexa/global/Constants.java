/*
 * Shared string constants: a product id, a shared-preferences file name and its keys, a companion
 * app package name, two app store URL prefixes, and locale tags.
 */
package com.lenovo.alexa.global;

public class Constants {
    public static final String PRODUCT_ID = "lenovo_tablet";
    public static String SP_NAME = "LenovoConfig";
    public static String isFirstRun = "isFirstRun";
    public static String IS_SCREEN_ON="isScreenOn";
    public static String PACKAGE_NAME_COMPANION_APP = "com.amazon.dee.app";
    /**
     * Both store prefixes end in "id=", so a package name must be appended to them to form a
     * complete address.
     */
    public static String URL_GOOGLE_PLAY_DETAIL = "https://play.google.com/store/apps/details?id=";
    public static String URL_GOOGLE_PLAY_UPDATE = "market://details?id=";
    public static String AUTOUPDATE ="autoUpdate";
    public static String IS_CUE_SOUND_ON="isCueSoundOn";

    /**
     * Locale tags are written in language-region form.
     */
    public static String LOCALE_USA="en-US";
    public static String LOCALE_GERMANY="de-DE";
    public static String LOCALE_INDIAN="en-IN";
    public static String LOCALE_ENGLISH="en-GB";
    public static String LOCALE_JAPANESE="ja-JP";
}

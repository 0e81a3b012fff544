/*
 * Gathers the program's shared fixed values in one class that cannot be instantiated: preference
 * keys, broadcast action strings, data-payload field names, number patterns, page sizes, and
 * timing and image settings. Most keys are built by prepending _PREFIX to a literal, so changing
 * that prefix renames every such key at once and leaves values stored under the old keys
 * unreachable. Only the three child-reference getters and EVENT_MESSAGE_TOPIC_INDICATOR depend on
 * runtime state: each appends the default locale's language code.
 */
package net.zalralio.moon;

import java.util.Locale;

public final class Constants {

    /**
     * As a compile-time constant it is already set when EVENT_MESSAGE_TOPIC_INDICATOR calls
     * getMessagesChildReference() during class initialization.
     */
    private static final String _PREFIX = "";

    // PREFERENCES
    public static final String _PREF_ACCEPT_RULES_KEY = _PREFIX + "_prefRules_5.0.0";
    public static final String _ESC_DEGREE = "\u00B0";
    public static final String _ESC_PERCENTAGE = "%";
    public static final String _ESC_COPYRIGHT = "\u00A9";
    /**
     * As a DecimalFormat pattern this pads to two integer digits and keeps four decimals, so
     * 5.123456 becomes 05.1235.
     */
    public static final String LOCATION_DECIMAL_PATTERN = "00.0000";
    /**
     * Same padding with one decimal: a moon age of 7.46 days prints as 07.5.
     */
    public static final String MOON_AGE_DECIMAL_PATTERN = "00.0";

    public static final int _MAX_PHASES_CACHE_SIZE = 200;

    public static final String _PREF_ONLINE_KEY           = _PREFIX + "_PREF_ONLINE_KEY";
    public static final String _PREF_FIREBASE_TOKEN_KEY   = _PREFIX + "_PREF_FIREBASE_TOKEN_KEY";
    public static final String _PREF_FIREBASE_USERID_KEY  = _PREFIX + "_PREF_FIREBASE_USERID_KEY";
    public static final String _PREF_FIREBASE_INSTALATIONID_KEY  = _PREFIX + "_PREF_FIREBASE_INSTALATIONID_KEY";
    public static final String _PREF_APP_USER_ID_KEY      = _PREFIX + "_PREF_APP_USER_ID_KEY";
    public static final String _PREF_APP_USER_ALIAS_KEY   = _PREFIX + "_PREF_APP_USER_ALIAS_KEY";
    public static final String _PREF_APP_USER_AVATAR_KEY  = _PREFIX + "_PREF_APP_USER_AVATAR_KEY";

    /**
     * Half of this value, 14.7652941 days, is the midpoint of one cycle.
     */
    public static final double MOON_SYNODIC_MONTH = 29.5305882; // in days

    public static final String ALERT_MOON_EVENT = _PREFIX + "ALERT_MOON_EVENT";
    public static final String ALERT_PHASE_CHANGE = _PREFIX + "ALERT_PHASE_CHANGE";

    public static final String EVENT_MESSAGE_NEW = _PREFIX + "EVENT_MESSAGE_NEW";
    public static final String EVENT_PHOTO_NEW = _PREFIX + "EVENT_PHOTO_NEW";
    public static final String EVENT_BOARD_NEW = _PREFIX + "EVENT_BOARD_NEW";
    public static final String EVENT_GENERAL = _PREFIX + "EVENT_GENERAL";
    /**
     * Unlike the other strings, this is computed once when the class loads, using the language at
     * that moment. For language code en it is the prefix followed by messages_en_INDICATOR, and a
     * later locale change does not alter it, while getMessagesChildReference() does follow the
     * change.
     */
    public static final String EVENT_MESSAGE_TOPIC_INDICATOR = getMessagesChildReference() + "_INDICATOR";
    public static final String EVENT_ACCEPT_TandC = _PREFIX + "EVENT_ACCEPT_TandC";
    public static final String EVENT_REJECT_TandC = _PREFIX + "EVENT_REJECT_TandC";
    public static final String EVENT_APP_SHOW_PHASES = _PREFIX + "EVENT_APP_SHOW_PHASES";
    public static final String EVENT_APP_SHOW_WEATHER = _PREFIX + "EVENT_APP_SHOW_WEATHER";
    public static final String EVENT_APP_SHOW_PHOTO = _PREFIX + "EVENT_APP_SHOW_PHOTO";
    public static final String EVENT_APP_SHOW_INFORMATION = _PREFIX + "EVENT_APP_SHOW_INFORMATION";
    public static final String EVENT_APP_SHOW_EVENTS = _PREFIX + "EVENT_APP_SHOW_EVENTS";
    public static final String EVENT_APP_SHOW_COMMUNITY = _PREFIX + "EVENT_APP_SHOW_COMMUNITY";
    public static final String EVENT_APP_SHOW_PHOTO_COMMENTS = _PREFIX + "EVENT_APP_SHOW_PHOTO_COMMENTS";
    public static final String EVENT_APP_SHOW_BOARD = _PREFIX + "EVENT_APP_SHOW_BOARD";
    /**
     * The values here end in EVENT_APP_OPEN and EVENT_APP_CLOSE, not in the field names, so any
     * code matching on the text must use those values.
     */
    public static final String EVENT_APP_OPEN_APP = _PREFIX + "EVENT_APP_OPEN";
    public static final String EVENT_APP_CLOSE_APP = _PREFIX + "EVENT_APP_CLOSE";

    public static final String EVENT_MESSAGE_DELETE = _PREFIX + "EVENT_MESSAGE_DELETE";
    public static final String EVENT_PHOTO_MESSAGE_NEW = _PREFIX + "EVENT_PHOTO_MESSAGE_NEW";
    public static final String EVENT_PHOTO_MESSAGE_DELETE = _PREFIX + "EVENT_PHOTO_MESSAGE_DELETE";
    public static final String EVENT_PHOTO_DELETE = _PREFIX + "EVENT_PHOTO_DELETE";
    public static final String EVENT_BOARD_DELETE = _PREFIX + "EVENT_BOARD_DELETE";

    public static final String EVENT_USER_NEW = _PREFIX + "EVENT_USER_NEW";
    public static final String EVENT_USER_UPDATE = _PREFIX + "EVENT_USER_UPDATE";
    public static final String EVENT_USER_DELETE = _PREFIX + "EVENT_USER_DELETE";

    /**
     * These are compile-time constants, so branches testing them in other classes are fixed when
     * those classes compile, and changing a value needs them rebuilt.
     */
    public static final boolean isLite = true;
    public static final boolean isTest = false;

    // ADMOB ID'S
    public static final String AD_AdMob_BANNER_UNIT_ID          = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String AD_AdMob_Interstitial_UNIT_ID    = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    // FIREBASE ID'S
    public static final String API_SERVICE_FIELD_TAG = "tag";
    /**
     * MessageService reads these keys from the incoming data map and reuses them as extra names on
     * its broadcast, so senders and broadcast receivers must agree on the same strings.
     */
    public static final String API_SERVICE_FIELD_MESSAGES = "messages";
    public static final String API_SERVICE_FIELD_TITLE = "title";
    public static final String API_SERVICE_FIELD_TOPIC = "topic";
    public static final String API_SERVICE_FIELD_LEGACY_ID = "firebaseId";

    public static final long DEFAULT_PAGE_SIZE_PHOTO = 50;
    public static final long DEFAULT_PAGE_SIZE_MESSAGES = 50;

    public static final String _DATE_PICKER_KEY = _PREFIX + "_DATE_PICKER_KEY";
    public static final String STORAGE_BASE_URL = "gs://app-storage.example";

    public static final String SD_FOLDER_NAME = "/moonphases/";

    public static final int WEATHER_UPDATES_MINUTES = 60;
    public static final int WEATHER_NUM_DAYS_TO_RETRIEVE = 5 ;

    public static final int DEFAULT_IMAGE_WIDTH_QUALITY = 100;
    public static final int DEFAULT_IMAGE_MIN_WIDTH_QUALITY = 400;
    public static final int DEFAULT_IMAGE_COMPRESS_QUALITY = 90;

    public static final int DEFAULT_ALERT_HOUR_TIME = 10;
    public static final int DEFAULT_PHASE_ALERT_HOUR_TIME = 11;

    public static final int DEFAULT_MAX_TEXT_LINES_5 = 5;
    public static final int DEFAULT_MAX_TEXT_LINES_10 = 10;

    public static final int FIREBASE_CONFIG_UPDATE_SECONDS = 60;

    /**
     * Each call reads the current default locale; with language code fr the messages getter
     * returns the prefix followed by messages_fr.
     */
    public static String getMessagesChildReference(){ return _PREFIX + "messages_" + getLanguage(); }
    public static String getPostsChildReference(){ return _PREFIX + "posts_" + getLanguage(); }
    public static String getPhotoChildReference(){ return _PREFIX + "photos_" + getLanguage(); }

    // App language code
    public static String getLanguage(){
        // Only the language code is returned, without the country, so en-US and en-GB share the
        // same child references.
        return Locale.getDefault().getLanguage();
    }

    private Constants() {
        // nothing to do
    }

}

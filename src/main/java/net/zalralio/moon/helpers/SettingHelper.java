/*
 * Gives the app one place to read and write its settings, combining local SharedPreferences with
 * Firebase Remote Config flags. instance(Context) must run once before the static methods, because
 * it is what sets the shared static mPrefs. Until then the boolean checks guarded by prefExists()
 * return false, while accessors not wrapped in try/catch throw NullPointerException. Most feature
 * checks are layered: a user preference AND a remote flag, and notification and popup checks also
 * require the check below them, so switching off one level switches off everything built on it.
 * Message counters keep a remote total and a read total, and the unread count is their difference.
 */
package net.zalralio.moon.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.zalralio.moon.Constants;
import net.zalralio.moon.model.Weather;

@SuppressWarnings("unused")
public class SettingHelper {
    /**
     * Created lazily and only once, so the Context passed to the first instance() call is the one
     * kept.
     */
    private static SettingHelper mSettings;
    /**
     * Static so the static accessors can reach it; it stays null until the constructor runs.
     */
    private static SharedPreferences mPrefs;
    private final Context context;

    /**
     * Returns the same object on every call after the first; later Context arguments are ignored.
     */
    public static SettingHelper instance(Context context) {
        if (mSettings == null)
            mSettings = new SettingHelper(context);
        return mSettings;
    }

    private SettingHelper(Context context) {
        this.context = context;
        // An instance constructor assigns this static field, which is what makes the static
        // methods usable after instance().
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Delegates straight to mPrefs, so it needs instance() to have run; the listener then fires
     * for changes made by any of the setters here.
     */
    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Lets the boolean checks answer false instead of throwing when instance() has not run yet.
     */
    private static boolean prefExists() {
        return (mPrefs != null);
    }

    // Settings
    public static int getDefaultView() {
        // The default view is stored as a string, as list preferences store their values, so it is
        // parsed here: "2" gives 2, while a non-numeric value or a null mPrefs falls into the
        // catch and gives 0.
        try {
            final String default_view = mPrefs.getString("pref_general_default_view", "0");
            return Integer.parseInt(default_view);
        } catch (Exception exc) {
            return 0;
        }
    }

    public static String getDefaultMetricWeather() {
        // Returns a Weather.Scale constant name, not the enum itself; the catch also covers a null
        // mPrefs, returning the Celsius name.
        try {
            return mPrefs.getString("pref_weather_metric", Weather.Scale.Celsius.name());
        } catch (Exception exc) {
            return Weather.Scale.Celsius.name();
        }
    }

    public static boolean isBannedUser(String value) {
        // The remote string is a JSON array of ids; the value counts only as a whole quoted entry.
        final String user_json = FirebaseRemoteConfig.getInstance().getString("app_banned_users");
        return user_json.contains("\"" + value + "\"");
    }

    /**
     * Same whole-entry match as isBannedUser: for value 42, a list ["42","7"] matches but ["142"]
     * does not, since the quotes must surround the exact value.
     */
    public static boolean isAdminUser(String value) {
        final String user_json = FirebaseRemoteConfig.getInstance().getString("app_admin_users");
        return user_json.contains("\"" + value + "\"");
    }

    public static void setOnline(boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(Constants._PREF_ONLINE_KEY, value);
        // commit() writes synchronously and returns once stored, unlike apply() in other setters,
        // which updates memory at once and writes to disk in the background.
        editor.commit();
    }

    public static void setAcceptPolicies(boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(Constants._PREF_ACCEPT_RULES_KEY, value);
        editor.apply();
    }

    /**
     * Unlike its neighbours, this setter and its getter are instance methods, so callers need the
     * object returned by instance().
     */
    public void setFirebaseToken(String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants._PREF_FIREBASE_TOKEN_KEY, value);
        editor.commit();
    }

    public String getFirebaseToken() {
        // Returns an empty string when no token has been stored.
        return mPrefs.getString(Constants._PREF_FIREBASE_TOKEN_KEY, "");
    }

    public static void setFirebaseInstallationId(String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants._PREF_FIREBASE_INSTALATIONID_KEY, value);
        editor.commit();
    }

    public static String getFirebaseInstallationId() {
        return mPrefs.getString(Constants._PREF_FIREBASE_INSTALATIONID_KEY, "");
    }

    public static void setFirebaseUserId(String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants._PREF_FIREBASE_USERID_KEY, value);
        editor.apply();
    }

    public static String getFirebaseUserId() {
        return mPrefs.getString(Constants._PREF_FIREBASE_USERID_KEY, "");
    }

    public static void setUnreadMessages(long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("pref_remote_messages_count", value);
        editor.apply();
    }

    public static void setReadedMessages(long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("pref_local_messages_count", value);
        editor.apply();
    }

    public static void setUserAlias(String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants._PREF_APP_USER_ALIAS_KEY, value);
        editor.apply();
    }

    public static void setUserAvatar(String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants._PREF_APP_USER_AVATAR_KEY, value);
        editor.apply();
    }

    /**
     * putLong takes a primitive, so the Long is unboxed and a null value throws
     * NullPointerException.
     */
    public static void setUserId(Long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(Constants._PREF_APP_USER_ID_KEY, value);
        editor.commit();
    }

    public static String getUserAlias() {
        return mPrefs.getString(Constants._PREF_APP_USER_ALIAS_KEY, "");
    }

    public static String getUserAvatar() {
        // The fallback comes from Remote Config and is read on every call, even when a stored
        // avatar exists, because arguments are evaluated before getString runs.
        return mPrefs.getString(Constants._PREF_APP_USER_AVATAR_KEY,getDefaultAvatar());
    }

    public static Long getUserId() {
        // 0 means no id has been stored yet.
        return mPrefs.getLong(Constants._PREF_APP_USER_ID_KEY, 0L);
    }

    public static String getDefaultAvatar(){
        return FirebaseRemoteConfig.getInstance().getString("avatar_default_url");
    }

    /**
     * Unread is the remote total minus the read mark: with a remote count of 15 and 12 read, it
     * returns 3; if the read mark exceeds the remote total, the result is negative.
     */
    public static long getUnreadMessages() {
        return mPrefs.getLong("pref_remote_messages_count", 0) - getLastReadedMessage();
    }

    public static long getLastReadedMessage() {
        return mPrefs.getLong("pref_local_messages_count", 0);
    }

    /**
     * Sets the read mark to the current remote total, so getUnreadMessages returns 0 until the
     * remote count grows again.
     */
    public static void resetUnreadMessages() {
        setReadedMessages(mPrefs.getLong("pref_remote_messages_count", 0));
    }

    public static boolean isOnline() {
        return prefExists() &&
                mPrefs.getBoolean(Constants._PREF_ONLINE_KEY, false);
    }

    public static boolean isAcceptedRules() {
        return prefExists() &&
                mPrefs.getBoolean(Constants._PREF_ACCEPT_RULES_KEY, false);
    }

    public static boolean isSouthernHemisphere() {
        return prefExists() &&
                mPrefs.getBoolean("pref_southern_enable", false);
    }

    public static boolean isHidePastEvents() {
        return prefExists() &&
                mPrefs.getBoolean("pref_hide_events_enabled", false);
    }

    /**
     * Defaults to true, so weeks start on Monday until the user turns it off.
     */
    public static boolean isWeekStartOnMonday() {
        return prefExists() &&
                mPrefs.getBoolean("pref_week_on_monday_enabled", true);
    }

    public static boolean isLocationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_community_sharelocation_enable", false);
    }

    public static boolean isShowSplashEnabled() {
        return prefExists() && mPrefs.getBoolean("pref_general_show_splash_enabled", true);
    }

    public static boolean isCommunityFeatureEnabled() {
        // Remote Config returns false for a key with no fetched or default value, so a feature
        // whose flag is unset stays off.
        return FirebaseRemoteConfig.getInstance().getBoolean("app_community_enabled");
    }

    public static boolean isUnreadMessageFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_unreadcomments_enabled");
    }

    private static boolean isProfileFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_profile_enabled");
    }
    /**
     * On by default on the device side, but the remote flag can still turn it off for every user.
     */
    public static boolean isCommunityEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_community_enable", true) &&
                isCommunityFeatureEnabled();
    }

    public static boolean isProfileEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("app_profile_enabled", true) &&
                isProfileFeatureEnabled();
    }

    /**
     * Builds on isCommunityEnabled, so it is true only when the new-message preference, the
     * community preference and the remote community flag are all true.
     */
    public static boolean isCommunityNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_new_message_enable", false) &&
                isCommunityEnabled();
    }

    /**
     * Adds one more level: with the popup preference on but new-message notifications off, it
     * returns false.
     */
    public static boolean isCommunityPopupNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_popup_message_enable", false) &&
                isCommunityNotificationEnabled();
    }

    /**
     * Requires four switches: the indicator preference, the remote unread-comments flag, and both
     * parts of isCommunityEnabled.
     */
    public static boolean isUnreadMessageEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_community_comments_indicator_enable", true) &&
                isUnreadMessageFeatureEnabled() &&
                isCommunityEnabled();
    }

    public static boolean isGalleryFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_gallery_enabled");
    }

    public static boolean isGalleryEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_gallery_enable", true) &&
                isGalleryFeatureEnabled();
    }

    public static boolean isGalleryNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_new_photo_enable", false) &&
                isGalleryEnabled();
    }

    /**
     * Same three-level chain as the community checks: the popup preference, then the new-photo
     * notification preference, then the gallery preference and the remote flag.
     */
    public static boolean isGalleryPopUpNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_popup_photo_enable", false) &&
                isGalleryNotificationEnabled();
    }

    public static boolean isWeatherFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_weather_enabled");
    }

    public static boolean isWeatherEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_weather_enable", true) &&
                isWeatherFeatureEnabled();
    }

    public static boolean isContributionsFeatureEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_contribution_enabled");
    }

    public static boolean isBoardFeatureEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_board_enabled");
    }

    public static boolean isContributionsEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_contributions_enable", true) &&
                isContributionsFeatureEnabled();
    }

    public static boolean isContributionsNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_new_contribution_enable", false) &&
                isContributionsEnabled();
    }

    /**
     * Same chain again for contributions: the popup preference, then the notification preference,
     * then the section preference and the remote flag.
     */
    public static boolean isContributionsPopUPNotificationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_notifications_popup_contribution_enable", false) &&
                isContributionsNotificationEnabled();
    }

    public static boolean isInformationFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_information_enabled");
    }

    public static boolean isAlertsFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_alert_enabled");
    }

    public static boolean isInformationEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_information_enable", true) &&
                isInformationFeatureEnabled();
    }

    public static boolean isEventsFeatureEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("app_events_enabled");
    }

    public static boolean isEventsEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_events_enable", true) &&
                isEventsFeatureEnabled();
    }

    /**
     * Unlike the section switches, general alerts default to off, while phase-change alerts below
     * default to on; both still need the remote alert flag.
     */
    public static boolean isAlertsEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_alert_enable", false) &&
                isAlertsFeatureEnabled();
    }

    public static boolean isPhaseChangeAlertsEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_alert_phase_enable", true) &&
                isAlertsFeatureEnabled();
    }

    /**
     * The vibrate and sound preferences are shared with the phase variants below; these two gate
     * on the general alert switch.
     */
    public static boolean isNotificationVibrateEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_alert_vibrate_enable", true) &&
                isAlertsEnabled();
    }

    public static boolean isNotificationSoundEnabled() {
        return prefExists() &&
                mPrefs.getBoolean("pref_alert_sound_enabled", false) &&
                isAlertsEnabled();
    }

    /**
     * Reads the same vibrate preference as isNotificationVibrateEnabled but gates on phase-change
     * alerts, so phase vibration can be on while general alerts are off.
     */
    public static boolean isNotificationPhaseVibrateEnabled() {
        return prefExists() && mPrefs.getBoolean("pref_alert_vibrate_enable", true) && isPhaseChangeAlertsEnabled();
    }

    public static boolean isNotificationPhaseSoundEnabled() {
        return prefExists() && mPrefs.getBoolean("pref_alert_sound_enabled", false) && isPhaseChangeAlertsEnabled();
    }

    public static long getPageLimitMessage(){
        // Remote Config returns 0 for an unset long key, so each limit here is 0 unless the key is
        // configured.
        return FirebaseRemoteConfig.getInstance().getLong("message_page_limit");
    }

    public static long getPageLimitPhoto(){
        return FirebaseRemoteConfig.getInstance().getLong("photo_page_limit");
    }

    public static long getPageLimitPhotoMessage(){
        return FirebaseRemoteConfig.getInstance().getLong("photo_message_page_limit");
    }

    public static long getAliasLengthLimit(){
        return FirebaseRemoteConfig.getInstance().getLong("profile_alias_length");
    }

    public static boolean isAdInterstitialEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_ad_enabled");
    }

    public static boolean isAdBannerEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_banner_ad_enabled");
    }

    /**
     * Each per-section interstitial flag is ANDed with the global interstitial switch, so turning
     * that switch off disables all of them.
     */
    public static boolean isAdInterstitialCommunityEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_community_enabled") &&
                isAdInterstitialEnabled();
    }

    public static boolean isAdInterstitialWeatherEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_weather_enabled") &&
                isAdInterstitialEnabled();
    }

    public static boolean isAdInterstitialContributionEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_board_enabled") &&
                isAdInterstitialEnabled();
    }

    public static boolean isAdInterstitialEventsEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_events_enabled") &&
                isAdInterstitialEnabled();
    }

    public static boolean isAdInterstitialInformationEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_information_enabled") &&
                isAdInterstitialEnabled();
    }

    public static boolean isAdInterstitialGalleryEnabled(){
        return FirebaseRemoteConfig.getInstance().getBoolean("app_interstitial_advertising_photos_enabled") &&
                isAdInterstitialEnabled();
    }

    public static long getCommunityMessageLength(){
        return FirebaseRemoteConfig.getInstance().getLong("community_message_length");
    }

    public static long getCommunityMessageAlertLength(){
        return FirebaseRemoteConfig.getInstance().getLong("community_message_alert_length");
    }

    /**
     * Both avatar values are returned as raw Remote Config strings; no parsing happens here.
     */
    public static String getAvatarsJSONFileUrl() {
        return FirebaseRemoteConfig.getInstance().getString("avatars_json_file");
    }

    public static String getAvatarsImagesURLs() {
        return FirebaseRemoteConfig.getInstance().getString("avatars_json_values");
    }
}

/*
 * Hosts the app's main screen: a navigation host driven by a left drawer, a bottom bar and an
 * action-bar menu with an unread-messages badge. onCreate starts location lookup, remote config
 * and anonymous sign-in, then builds the navigation and opens the first screen. A successful
 * remote config fetch leads to fetching the installation id, and from there to the user lookup and
 * the terms check. Broadcasts, preference changes and network callbacks feed SettingHelper, whose
 * values decide menu visibility, the badge count, topic subscriptions and reminders. The bottom
 * items' checkable flag is switched off for drawer-only screens so the bar shows no selection
 * there.
 */
package net.zalralio.moon;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.MessageFormat;
import java.util.Arrays;

import net.zalralio.moon.alerts.PhaseNotificationReceiver;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.remote.APIAvatar;
import net.zalralio.moon.api.rest.APIMessages;
import net.zalralio.moon.api.rest.APIUsers;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.login.ProfileActivity;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.GeneralUtil;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Log tag shared by every log call in this activity.
     */
    private static final String TAG = LogHelper.makeLogTag(MainActivity.class);
    /**
     * Drawer items that are actions rather than destinations; isAllowedNavigationItem rejects
     * them, so options opens the settings activity and share and about show dialogs instead of
     * navigating.
     */
    private final Integer[] notAllowedNavigation = {
            R.id.nav_options
            , R.id.nav_about
            , R.id.nav_share
    };
    /**
     * Destinations that also appear in the bottom bar; isBottomMenuItem uses this list to decide
     * when the bar's items should become checkable again.
     */
    private final Integer[] bottomNavigation = {
            R.id.nav_phases
            , R.id.nav_community
            , R.id.nav_information
    };
    /**
     * Indexed by the saved default-view setting, so the order matters: a setting of 0 opens phases
     * and 3 opens events, for example.
     */
    private final Integer[] menuNavigation = {
            R.id.nav_phases
            , R.id.nav_community
            , R.id.nav_information
            , R.id.nav_events
            , R.id.nav_weather
            , R.id.nav_contributions
            , R.id.nav_gallery
    };
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private NavigationView navigationViewLeft;
    private NavController navController;
    private BottomNavigationView navigationViewBottom;
    /**
     * Set by the first back press and cleared by a delayed task in pressBack; a second press while
     * it is set closes the activity.
     */
    private boolean backPressedToExitOnce;
    /**
     * Badge views are assigned in createCommunityMessagesIndicator and stay null until the options
     * menu has been created.
     */
    private LinearLayout badgeLayout;
    private TextView tvCommentIndicator;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Kept in a field so onDestroy can unregister the same callback instance that
     * createNetworkListener registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Handles the app's general broadcast: it updates the stored unread count or shows a snackbar
     * with a shortcut to the matching screen.
     */
    private final BroadcastReceiver mMessagingChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "New Message received");
            Bundle bundleAction = intent.getExtras();
            if(bundleAction != null){
                String action = bundleAction.getString(Constants.API_SERVICE_FIELD_TAG);
                String message = bundleAction.getString(Constants.API_SERVICE_FIELD_TITLE);
                String topic = bundleAction.getString(Constants.API_SERVICE_FIELD_TOPIC);
                String firebaseId = bundleAction.getString(Constants.API_SERVICE_FIELD_LEGACY_ID);
                String currentFirebaseId = SettingHelper.getFirebaseInstallationId();

                // Acts only when both installation ids are present and they differ; an event from
                // this same device, or one where either id is empty, falls to the skip branch
                // below.
                if(!StringUtils.isEmpty(firebaseId) && !StringUtils.isEmpty(currentFirebaseId)
                        && !currentFirebaseId.equals(firebaseId)){
                    // Indicator-topic messages carry only a count; it is stored, and the badge
                    // reads it the next time the options menu is prepared.
                    if(Constants.EVENT_MESSAGE_TOPIC_INDICATOR.equals(topic)){
                        // Bundle.getLong yields 0 when the extra is missing, which keeps the badge
                        // hidden because mustShowCommentsIndicator needs a count above zero.
                        long messages = bundleAction.getLong(Constants.API_SERVICE_FIELD_MESSAGES);
                        updateCommentsIndicatorValue(messages);
                        Log.d(TAG, "Updating message indicator: "+messages);
                    }else {
                        // Each action pops up only when its popup setting is on; board events
                        // reuse the community popup setting, and any other action is ignored.
                        if (Constants.EVENT_MESSAGE_NEW.equals(action)
                                && SettingHelper.isCommunityPopupNotificationEnabled()) {
                            Snackbar.make(findViewById(R.id.drawer_layout), message, Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.app_action_go), v -> showCommunityView()).show();
                        } else if (Constants.EVENT_PHOTO_NEW.equals(action)
                                && SettingHelper.isGalleryPopUpNotificationEnabled()) {
                            Snackbar.make(findViewById(R.id.drawer_layout), message, Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.app_action_go), v -> showGallery()).show();
                        } else if (Constants.EVENT_BOARD_NEW.equals(action)
                                && SettingHelper.isCommunityPopupNotificationEnabled()) {
                            Snackbar.make(findViewById(R.id.drawer_layout), message, Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.app_action_go), v -> showContributions()).show();
                        }
                    }
                }else{
                    Log.d(TAG, "Skipping update since its the same device: "+firebaseId+" -> "+currentFirebaseId);
                }
            }
        }
    };

    /**
     * Creates two channels, one for phase changes and one for moon events, with default
     * importance; this runs on every onCreate, and re-creating an existing channel id does not
     * change it.
     */
    private void createNotificationChannel() {
        CharSequence name = "MoonPhasesAlarmChannel";
        String description = "Channel for moonphases alarm";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(Constants.ALERT_PHASE_CHANGE, name, importance);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        notificationManager.createNotificationChannel(new NotificationChannel(Constants.ALERT_MOON_EVENT, "MoonEventsAlarmChannel", importance));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, otherwise the platform throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // These calls start asynchronous work before the layout exists; their callbacks fire
        // later, after setContentView has created views such as drawer_layout.
        setUpLocation();
        setupRemoteConfig();
        loadPreferences();
        signIn();

        // The views, the nav host and the toolbar looked up below all come from this layout, so it
        // must be set first.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Forces the dark theme for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        drawer = findViewById(R.id.drawer_layout);
        navigationViewLeft = findViewById(R.id.nav_view_left);
        navigationViewBottom = findViewById(R.id.nav_view_bottom);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Lists the top-level destinations; on these the toolbar shows the drawer toggle instead
        // of an up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_phases,
                R.id.nav_community,
                R.id.nav_information,
                R.id.nav_events,
                R.id.nav_weather,
                R.id.nav_contributions,
                R.id.nav_gallery)
                .setOpenableLayout(drawer)
                .build();

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationViewLeft, navController);
        NavigationUI.setupWithNavController(navigationViewBottom, navController);

        // Replaces the listener that setupWithNavController installed on the bottom bar; it
        // re-enables checkable first, because a drawer-only screen may have turned it off.
        navigationViewBottom.setOnNavigationItemSelectedListener(item -> {
            restoreBottomMenu();
            item.setChecked(true);
            navController.navigate(item.getItemId());
            return true;
        });

        // Clears the bottom bar's checkable state for every drawer pick and restores it only when
        // the picked item is also a bottom destination, so drawer-only screens show no bottom
        // selection.
        navigationViewLeft.setNavigationItemSelectedListener(item -> {
            cleanBottomMenu();
            drawer.close();
            if(isBottomMenuItem(item.getItemId())){
                restoreBottomMenu();
            }

            // Only destinations navigate; options starts the settings activity, and share and
            // about fall through to the dialogs below.
            if(isAllowedNavigationItem(item.getItemId())) {
                navController.navigate(item.getItemId());
            }else if(item.getItemId() == R.id.nav_options){
                showOptions();
            }

            if(item.getItemId() == R.id.nav_share){
                // The market link is the remote config value, which is the bundled default until a
                // fetch has been activated.
                DialogBuilder.showSharedThisDialog(
                        MainActivity.this
                        , mFirebaseRemoteConfig.getString("zalralio_app_market_url"));
            }

            if(item.getItemId() == R.id.nav_about){
                String version = GeneralUtil.appVersion(MainActivity.this);
                String appName = GeneralUtil.appName(MainActivity.this);
                // For example, an app name of Moon with version 2.1 would produce "Moon (2.1)",
                // which ends the about text after the vendor name and URL.
                version = appName+" ("+version+")";
                DialogBuilder.showAppDialog(MainActivity.this
                        , R.string.action_about
                        , getString(R.string.app_about)
                        .concat(StringUtils.separator(2)).concat(
                                StringUtils.getText("app_vendor_name", MainActivity.this))
                        .concat(StringUtils.separator(1)).concat(
                                StringUtils.getText("app_vendor_url", MainActivity.this))
                        .concat(StringUtils.separator(2)).concat(
                                version)
                );
            }

            return true;
        });

        // A launch intent's action picks the first screen, for example when opened from a
        // notification. Any other action, or none, falls back to the saved default view. A
        // recreated activity keeps the screens restored from its saved state.
        if (savedInstanceState == null) {
            // Notification events open their screens; a photo message and a new photo both open
            // the gallery, and moon-event alerts open events.
            String action = getIntent().getAction();
            if(Constants.EVENT_MESSAGE_NEW.equals(action)){
                showCommunityView();
            }else if(Constants.EVENT_PHOTO_NEW.equals(action) || Constants.EVENT_PHOTO_MESSAGE_NEW.equals(action)){
                showGallery();
            }else if(Constants.ALERT_MOON_EVENT.equals(action)) {
                showEvents();
            }else {
                gotoSelectedView();
            }
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the system;
        // onDestroy unregisters the receiver.
        registerReceiver(mMessagingChangeReceiver, getFilter(),
                RECEIVER_NOT_EXPORTED);

        createNotificationChannel();

        // Bound to this activity's lifecycle and enabled from the start, so every back press goes
        // to pressBack rather than the default handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pressBack();
            }
        });
    }

    /**
     * The receiver listens to a single action; the event type it reacts to travels in the extras.
     */
    private IntentFilter getFilter() {
        return new IntentFilter(Constants.EVENT_GENERAL);
    }

    /**
     * Opens the saved default screen; any index outside menuNavigation, negative or too large,
     * falls back to phases at index 0.
     */
    private void gotoSelectedView() {
        // Starts with the bottom bar uncheckable, which is the correct state if the chosen screen
        // is drawer-only.
        cleanBottomMenu();
        int selection;
        try {
            selection = menuNavigation[SettingHelper.getDefaultView()];
        }catch (ArrayIndexOutOfBoundsException exception){
            selection = menuNavigation[0];
        }
        navController.navigate(selection);
        // For a bottom destination, the bar is made checkable, every check is cleared and only the
        // chosen item is checked, so the bar matches the screen.
        if(isBottomMenuItem(selection)){
            restoreBottomMenu();
            unSelectBottomMenu();
            selectBottomMenu(selection);
        }
    }

    private void loadPreferences() {
        SettingHelper.instance(this);
    }

    /**
     * Runs only after remote config succeeds; on success it stores the installation id and then
     * looks the user up with it.
     */
    private void updateFirebaseId(){
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching Firebase Installation Id failed", task.getException());
                return;
            }

            String firebaseInstallationId = task.getResult();
            Log.d(TAG, "Fetching Firebase Installation Id -> "+firebaseInstallationId);
            // Stored before updateUser so the broadcast receiver and checkIfUserBanned can read
            // the id later.
            SettingHelper.instance(MainActivity.this).setFirebaseInstallationId(firebaseInstallationId);
            updateUser(firebaseInstallationId);
        }).addOnFailureListener(e -> Log.d(TAG, e.getMessage()));
    }

    /**
     * Signs in anonymously and saves the resulting user id; on failure nothing is stored and only
     * a warning is logged.
     */
    private void signIn() {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching Firebase User Id failed", task.getException());
                return;
            }
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            String firebaseUserId = firebaseUser.getUid();
            Log.d(TAG, "Fetching Firebase User Id -> "+firebaseUserId);
            SettingHelper.instance(MainActivity.this).setFirebaseUserId(firebaseUserId);

        }).addOnFailureListener(e -> Log.d(TAG, e.getMessage()));
    }

    /**
     * Goes through MainActivityPermissionsDispatcher, which is also fed permission results in
     * onRequestPermissionsResult; updateLocation is the method it wraps.
     */
    private void setUpLocation() {
        MainActivityPermissionsDispatcher.updateLocationWithPermissionCheck(this);
    }

    /**
     * Fetches the messaging token and stores it in SettingHelper; a failed fetch leaves the stored
     * token as it was.
     */
    private void updateFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            Log.d(TAG, "Fetching FCM registration token succeeded");
            SettingHelper.instance(MainActivity.this).setFirebaseToken(token);
        }).addOnFailureListener(e -> Log.d(TAG, e.getMessage()));
    }

    private void sendAnalyticsEvent(){
        AnalyticsHelper.logOpenAPP(MainActivity.this, getPackageName());
        AnalyticsHelper.logViewScreen(MainActivity.this, getClass().getName());
        AnalyticsHelper.logEvent(MainActivity.this, Constants.EVENT_APP_OPEN_APP);
    }

    /**
     * Menu.findItem returns null for an id that the menu lacks, and the resulting
     * NullPointerException is caught, which also skips any later steps in the block.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try{
            menu.findItem(R.id.nav_weather).setVisible(SettingHelper.isWeatherEnabled());
            menu.findItem(R.id.action_profile).setVisible(SettingHelper.isProfileEnabled());
            updateCommentsIndicator(menu);
        }catch (NullPointerException nullPointerException){
            Log.d(TAG, nullPointerException.getMessage());
        }

        return true;
    }

    /**
     * Runs once the layout exists: analytics, then the token fetch, network listener, preference
     * listener and avatar setup.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        sendAnalyticsEvent();
        updateFirebaseToken();
        createNetworkListener();
        // Paired with the unregister in onDestroy so this activity stops receiving preference
        // changes once it is destroyed.
        SettingHelper.registerOnSharedPreferenceChangeListener(this);
        APIAvatar.init();
    }

    /**
     * Clears every notification this app has posted each time the screen resumes.
     */
    private void cleanNotifications() {
        NotificationManagerCompat.from(MainActivity.this).cancelAll();
    }

    /**
     * Watches the default network: loss or unavailability marks the app offline, and availability
     * marks it online and refreshes the unread count from the server.
     */
    private void createNetworkListener(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                SettingHelper.setOnline(false);
                // A lost network also re-runs the location setup through the permission check.
                setUpLocation();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                SettingHelper.setOnline(false);
            }

            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                SettingHelper.setOnline(true);
                updateUnreadCommentsValue();
            }
        };
        // Registered for the default network only; the callback stays active until onDestroy
        // unregisters it.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Undoes the three registrations this activity makes: the preference listener, the broadcast
     * receiver and the network callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingHelper.unregisterOnSharedPreferenceChangeListener(this);
        if(mMessagingChangeReceiver != null) {
            unregisterReceiver(mMessagingChangeReceiver);
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null
                && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Re-applies the feature settings to both menus on each resume, so returning from the settings
     * screen shows the new choices.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDrawerMenuVisibility();
        updateBottomMenuVisibility();
        checkIfUserBanned();
        cleanNotifications();
    }

    /**
     * Ends the activity when the stored installation id is on the banned list; before the id has
     * been stored, the id is empty and the check passes.
     */
    private void checkIfUserBanned(){
        String firebaseInstallationId
                = SettingHelper.getFirebaseInstallationId();
        if(!StringUtils.isEmpty(firebaseInstallationId)
                && SettingHelper.isBannedUser(firebaseInstallationId)){
            Toast.makeText(MainActivity.this, R.string.explanation_permission, Toast.LENGTH_LONG).show();
            Log.w(TAG, "User is banned: " +firebaseInstallationId);
            finish();
        }else{
            Log.v(TAG, "User is allowed fine: " +firebaseInstallationId);
        }
    }

    /**
     * Shows the policies dialog until the rules have been accepted; it is called from updateUser
     * whether or not a user was found.
     */
    private void checkAcceptedTAndC() {
        boolean acceptedRules = SettingHelper.isAcceptedRules();
        Log.v(TAG, "Rules Accepted: "+acceptedRules);
        if (!acceptedRules){
            DialogBuilder.showPoliciesAppDialog(MainActivity.this);
        }
    }

    /**
     * Asks the messages API for the size of the messages reference and stores it as the unread
     * count; errors are only logged.
     */
    private void updateUnreadCommentsValue(){
        APIMessages.instance().Size(
                this
                , APIMessages.instance().getApiMessages()
                , Constants.getMessagesChildReference()
                , new AbstractAPI.APIElementCallback<Long>() {
                    @Override
                    public void onSuccess(int code, Long size) {
                        updateCommentsIndicatorValue(size);
                    }

                    @Override
                    public void onError(int code) {
                        Log.d(TAG, "Unable to get messages size");
                    }
                });
    }

    /**
     * Only stores the value; the badge picks it up when the options menu is next prepared.
     */
    private void updateCommentsIndicatorValue(long size) {
        SettingHelper.setUnreadMessages(size);
    }

    /**
     * Hides the community and information tabs when their features are off, then invalidates the
     * options menu so onPrepareOptionsMenu runs again.
     */
    private void updateBottomMenuVisibility() {
        try{
            Menu menu = navigationViewBottom.getMenu();
            menu.findItem(R.id.nav_community).setVisible(SettingHelper.isCommunityEnabled());
            menu.findItem(R.id.nav_information).setVisible(SettingHelper.isInformationEnabled());
            invalidateOptionsMenu();
        }catch (NullPointerException nullPointerException){
            Log.d(TAG, nullPointerException.getMessage());
        }
    }

    /**
     * Applies the same feature flags to the drawer; a missing item throws inside the try, which
     * stops the rest of the updates in the block.
     */
    private void updateDrawerMenuVisibility() {
        try{
            Menu menu = navigationViewLeft.getMenu();
            menu.findItem(R.id.nav_community).setVisible(SettingHelper.isCommunityEnabled());
            menu.findItem(R.id.nav_gallery).setVisible(SettingHelper.isGalleryEnabled());
            menu.findItem(R.id.nav_contributions).setVisible(SettingHelper.isContributionsEnabled());
            menu.findItem(R.id.nav_weather).setVisible(SettingHelper.isWeatherEnabled());
            menu.findItem(R.id.nav_events).setVisible(SettingHelper.isEventsEnabled());
            menu.findItem(R.id.nav_information).setVisible(SettingHelper.isInformationEnabled());
            invalidateOptionsMenu();
        }catch (NullPointerException nullPointerException){
            Log.d(TAG, nullPointerException.getMessage());
        }
    }

    /**
     * Sets the minimum fetch interval and the bundled defaults, then fetches and activates. The
     * activity-scoped listeners are dropped when the activity stops.
     */
    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(Constants.FIREBASE_CONFIG_UPDATE_SECONDS)
                .build();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.default_config);
        // Only a successful fetch continues the startup chain into updateFirebaseId, updateUser
        // and the terms check.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(MainActivity.this, task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Remote Config params updated");
                updateFirebaseId();
            }
        }).addOnFailureListener(MainActivity.this, e ->
            Snackbar.make(findViewById(R.id.drawer_layout)
                , SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection
                , Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.app_action_exit), v -> finish()).show()
        );
    }

    /**
     * The Integer elements unbox for the comparison; for example, nav_about returns false and
     * nav_gallery returns true.
     */
    private boolean isAllowedNavigationItem(int item) {
        return Arrays.stream(notAllowedNavigation).noneMatch(p -> p == item);
    }

    /**
     * True only for the three destinations that also appear in the bottom bar.
     */
    private boolean isBottomMenuItem(int item) {
        return Arrays.stream(bottomNavigation).anyMatch(p -> p == item);
    }

    /**
     * Each handled item still goes on to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_profile:
                showProfile();
                break;
            case R.id.action_tyc:
                showTyC();
                break;
            case R.id.nav_options:
                showOptions();
                break;
            case R.id.nav_weather:
                showWeather();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOptions() {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    private void showProfile() {
        Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    private void showTyC() {
        DialogBuilder.showPoliciesAppDialog(MainActivity.this);
    }

    /**
     * Making items uncheckable removes the selected highlight from the bottom bar;
     * restoreBottomMenu reverses this.
     */
    private void cleanBottomMenu(){
        Menu menu = navigationViewBottom.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setCheckable(false);
        }
    }

    private void restoreBottomMenu(){
        Menu menu = navigationViewBottom.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setCheckable(true);
        }
    }

    /**
     * Clears every check so that selectBottomMenu leaves exactly one item checked.
     */
    private void unSelectBottomMenu(){
        Menu menu = navigationViewBottom.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(false);
        }
    }

    /**
     * findItem returns null for an id that is not in the bar, so gotoSelectedView calls this only
     * after isBottomMenuItem has passed.
     */
    private void selectBottomMenu(int selection){
        Menu menu = navigationViewBottom.getMenu();
        MenuItem item = menu.findItem(selection);
        item.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_right_menu, menu);

        createCommunityMessagesIndicator(menu);

        return true;
    }

    /**
     * The badge item's action view holds a text and an icon; tapping either one, or the layout
     * itself, opens the community screen. Without an action view, the fields stay null.
     */
    private void createCommunityMessagesIndicator(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.badge);
        badgeLayout = (LinearLayout) menuItem.getActionView();
        if(badgeLayout != null) {
            tvCommentIndicator
                    = badgeLayout
                    .findViewById(R.id.actionbar_notification_textview);
            ImageView ivNotification =
                    badgeLayout
                            .findViewById(R.id.actionbar_notification_imageview);

            View.OnClickListener showCommunityListener = v -> {
                showCommunityView();
            };
            badgeLayout.setOnClickListener(showCommunityListener);
            tvCommentIndicator.setOnClickListener(showCommunityListener);
            ivNotification.setOnClickListener(showCommunityListener);
        }
    }

    /**
     * The badge shows only when the indicator setting is on and the stored unread count is
     * positive.
     */
    private boolean mustShowCommentsIndicator(){
        return SettingHelper.isUnreadMessageEnabled()
                && SettingHelper.getUnreadMessages() > 0;
    }

    /**
     * Sets the badge text from the stored count and shows it; when the badge views were never
     * created, the item's visibility is left as it was.
     */
    private void updateCommentsIndicator(Menu menu) {
        if(mustShowCommentsIndicator()){
            Log.v(TAG, "Updating Comments Indicator");
            if(badgeLayout != null) {
                tvCommentIndicator.setText(StringUtils.humanizeText(
                        SettingHelper.getUnreadMessages()));
                Log.v(TAG, "Comments Indicator has been updated");
                menu.findItem(R.id.badge).setVisible(true);
            }else{
                Log.d(TAG, "badgeLayout == null. Skipping Comments Indicator Update");
            }
        }else {
            menu.findItem(R.id.badge).setVisible(false);
        }
    }

    /**
     * Community is a bottom destination, so checkable is restored here, while the drawer-only
     * screens below clear it after navigating.
     */
    private void showCommunityView() {
        try {
            restoreBottomMenu();
            navController.navigate(R.id.nav_community);
        }catch (NullPointerException ignore){}
    }

    private void showWeather() {
        try {
            navController.navigate(R.id.nav_weather);
            cleanBottomMenu();
        }catch (NullPointerException ignore){}
    }

    private void showGallery() {
        try {
            navController.navigate(R.id.nav_gallery);
            cleanBottomMenu();
        }catch (NullPointerException ignore){}
    }

    private void showEvents() {
        try {
            navController.navigate(R.id.nav_events);
            cleanBottomMenu();
        }catch (NullPointerException ignore){}
    }

    private void showContributions() {
        try {
            navController.navigate(R.id.nav_contributions);
            cleanBottomMenu();
        }catch (NullPointerException ignore){}
    }

    /**
     * Public entry to the phases screen; it logs an analytics event first and leaves the bottom
     * bar's checkable state unchanged.
     */
    public void showDailyView(){
        try {
            AnalyticsHelper.logEvent(this, Constants.EVENT_APP_SHOW_PHASES);
            navController.navigate(R.id.nav_phases);
        }catch (NullPointerException ignore){}
    }

    /**
     * Does nothing unless fine or coarse location has been granted; otherwise it stores the last
     * known location, which can be null and is then ignored.
     */
    public void updateLocation(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        LocationHelper.setLocation(location);
                    }
                });
    }

    /**
     * Passes the results on to the permissions dispatcher so it can complete the pending
     * updateLocation call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * At a top-level destination, navigateUp opens the drawer, because the configuration was built
     * with it as the openable layout.
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController =
                Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Press at 0 ms shows a toast; a second press before 2000 ms closes the activity, while a
     * press at 2500 ms only shows the toast again.
     */
    public void pressBack() {
        if (backPressedToExitOnce) {
            AnalyticsHelper.logEvent(this, Constants.EVENT_APP_CLOSE_APP);
            finish();
        } else {
            backPressedToExitOnce = true;
            Toast.makeText(this, R.string.app_press_back_to_exit, Toast.LENGTH_SHORT)
                    .show();
            // A Handler made with no arguments posts to this thread's looper, here the main
            // thread.
            new Handler().postDelayed(() -> backPressedToExitOnce = false, 2000);
        }
    }

    /**
     * Reacts to changed keys: the count key refreshes the badge, notification keys subscribe to or
     * unsubscribe from messaging topics, and alert keys schedule or cancel reminders.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_remote_messages_count".equals(key)) {
            invalidateOptionsMenu();
            Log.d(TAG, "New Remote messages count received");
        }
        // The topic follows the new value of the setting, so turning it off stops the server
        // pushes for that topic.
        if("pref_notifications_new_message_enable".equals(key)){
            if(SettingHelper.isCommunityNotificationEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.getMessagesChildReference());
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.getMessagesChildReference());
            }
            Log.d(TAG, "subscribeToTopic {"+Constants.getMessagesChildReference()
                    +"} as {"+SettingHelper.isCommunityNotificationEnabled()+"}");
        }
        if("pref_community_comments_indicator_enable".equals(key)){
            if(SettingHelper.isUnreadMessageEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.EVENT_MESSAGE_TOPIC_INDICATOR);
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.EVENT_MESSAGE_TOPIC_INDICATOR);
            }
            Log.d(TAG, "subscribeToTopic {"+Constants.EVENT_MESSAGE_TOPIC_INDICATOR
                    +"} as {"+SettingHelper.isUnreadMessageEnabled()+"}");
        }
        if("pref_notifications_new_contribution_enable".equals(key)){
            if(SettingHelper.isContributionsNotificationEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.getPostsChildReference());
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.getPostsChildReference());
            }
            Log.d(TAG, "subscribeToTopic {"+Constants.getPostsChildReference()
                    +"} as {"+SettingHelper.isContributionsNotificationEnabled()+"}");
        }
        if("pref_notifications_new_photo_enable".equals(key)){
            if(SettingHelper.isGalleryNotificationEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.getPhotoChildReference());
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.getPhotoChildReference());
            }
            Log.d(TAG, "subscribeToTopic {"+Constants.getPhotoChildReference()
                    +"} as {"+SettingHelper.isGalleryNotificationEnabled()+"}");
        }
        // Phase and general alerts are cancelled by their own ids, so turning off one leaves the
        // other's reminders in place.
        if("pref_alert_phase_enable".equals(key)){
            if(SettingHelper.isPhaseChangeAlertsEnabled()) {
                new PhaseNotificationReceiver().addReminder(MainActivity.this);
            }else{
                new PhaseNotificationReceiver().cancelReminders(MainActivity.this, PhaseNotificationReceiver.Phase_id);
            }
        }
        if("pref_alert_enable".equals(key)){
            if(SettingHelper.isAlertsEnabled()) {
                new PhaseNotificationReceiver().addAlert(MainActivity.this);
            }else{
                new PhaseNotificationReceiver().cancelReminders(MainActivity.this, PhaseNotificationReceiver.Alert_id);
            }
        }
    }

    /**
     * Looks up the user stored under the installation id; on success it runs the terms check
     * first, and a user that is found has its alias, avatar and id saved to SettingHelper.
     */
    private void updateUser(String firebaseInstallationId) {
        APIUsers.instance().Get(MainActivity.this, firebaseInstallationId, new AbstractAPI.APIElementCallback<User>() {
            @Override
            public void onSuccess(int code, User user) {
                checkAcceptedTAndC();
                // A null user means there is no account yet; only the terms check has run, and
                // nothing is stored.
                if(user == null){
                    Log.d(TAG, MessageFormat.format("User Not found [{0}]", firebaseInstallationId));
                    return;
                }
                APIUsers.instance().setUser(user);
                Log.d(TAG, MessageFormat.format("User found [{0}]", user.getFireBaseId()));
                SettingHelper.setUserAlias(user.getAlias());
                SettingHelper.setUserAvatar(user.getAvatarUrl());
                SettingHelper.setUserId(user.getId());
            }
            @Override
            public void onError(int code) {
                Log.d(TAG, MessageFormat.format("Error fetching user {0}", firebaseInstallationId));
            }
        });
    }
}

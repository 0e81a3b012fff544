/*
 * Shows the settings screen. The activity hosts a preference fragment built from root_preferences,
 * and that fragment removes whole categories for features SettingHelper reports as off. One shared
 * change listener keeps the summaries of the default-view and weather-unit preferences matched to
 * their stored values. The Up button returns to the parent activity.
 */
package net.zalralio.moon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import net.zalralio.moon.helpers.SettingHelper;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            bindPreferenceSummaryToValue(findPreference("pref_general_default_view"));
            if (SettingHelper.isWeatherFeatureEnabled()){
                bindPreferenceSummaryToValue(findPreference("pref_weather_metric"));
            }else{
                getPreferenceScreen().removePreference(findPreference("catWeather"));
            }
            // Each check removes a top-level category by key, so these keys must match those in
            // root_preferences.
            if (!SettingHelper.isGalleryFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catGallery"));
            if (!SettingHelper.isContributionsFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catContributions"));
            if (!SettingHelper.isInformationFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catInformation"));
            if (!SettingHelper.isEventsFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catEvents"));
            if (!SettingHelper.isCommunityFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catCommunity"));
            if (!SettingHelper.isAlertsFeatureEnabled())
                getPreferenceScreen().removePreference(findPreference("catAlert"));
        }
    }

    /**
     * For a ListPreference the summary becomes the entry label at the new value's index: value "2"
     * at index 1 shows entries[1]. A value not in the list gives index -1 and clears the summary.
     * Returning true lets the change be saved.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        } else {
            // For all other preferences, show the silent title when the
            // value is empty.
            if (TextUtils.isEmpty(stringValue)) {
                // A non-empty value leaves the existing summary unchanged.
                preference.setSummary(R.string.pref_title_silent);
            }
        }
        return true;
    };

    /**
     * Calling the listener right after installing it makes the summary correct when the screen
     * opens, not only after a change. getString throws ClassCastException if the key holds a
     * non-string value; a missing key yields "".
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the Up arrow is handled here; every other item goes to the superclass.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}

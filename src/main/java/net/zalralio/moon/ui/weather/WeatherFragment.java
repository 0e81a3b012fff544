/*
 * Shows the current weather, a four-slot forecast, sun times and season countdowns for the
 * device's last known location, or a placeholder layout when weather is turned off in settings. A
 * refresh can start from swipe-to-refresh, from a change in the default network's capabilities, or
 * from a change to the metric preference, and each one goes through
 * WeatherFragmentPermissionsDispatcher so that update runs only once location permission is held.
 * update reads the last location, and updateWeather fetches a list from APIWeather. Its callback
 * fills the screen through the updateBasicWeather, updateExtendedWeather, updateForecast and
 * updateSeasons helpers, then switches the ViewSwitcher to its first child. The network callback
 * and preference listener registered in onViewCreated are removed in onDestroyView.
 */
package net.zalralio.moon.ui.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.R;
import net.zalralio.moon.api.external.APIWeather;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SeasonHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Weather;
import net.zalralio.moon.model.util.TimePeriod;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

import permissions.dispatcher.PermissionRequest;

public class WeatherFragment extends AdFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = LogHelper.makeLogTag(WeatherFragment.class);

    private SwipeRefreshLayout refresh;
    /**
     * Localized condition names indexed by weather code, filled in onCreateView and read by
     * getCurrentCondition; they stay null in the disabled layout.
     */
    private String[] conditionNames;
    /**
     * Season titles indexed by season id, read by getCurrentSeason.
     */
    private String[] seasonsNames;
    /**
     * Child 1 is shown while there is no data or no network, and child 0 once a fetch has filled
     * the views.
     */
    private ViewSwitcher viewSwitcher;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept so onDestroyView can unregister the same callback; it stays null when weather is
     * disabled, because onViewCreated returns before creating it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With weather off, the placeholder layout is returned and none of the fields below are
        // set; onViewCreated repeats this check so nothing else touches them.
        if (!SettingHelper.isWeatherEnabled()) {
            return inflater.inflate(R.layout.fragment_unable, container, false);
        }

        final View view = inflater.inflate(R.layout.fragment_weather, container, false);

        Resources resources = getResources();
        conditionNames = resources.getStringArray(R.array.weather_names_array);
        seasonsNames = resources.getStringArray(R.array.season_titles_array);

        viewSwitcher = view.findViewById(R.id.weatherSwitcher);
        // Starts on child 1 until the first successful fetch switches to child 0.
        viewSwitcher.setDisplayedChild(1);
        refresh = view.findViewById(R.id.refreshLayout);
        // Swipe refresh goes through the dispatcher, which asks for location permission first if
        // it is missing.
        refresh.setOnRefreshListener(() -> WeatherFragmentPermissionsDispatcher.updateWithPermissionCheck(WeatherFragment.this, view));

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        if (!SettingHelper.isWeatherEnabled()) {
            return;
        }

        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_WEATHER");

        final ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default-network callback drives refreshing: a capability change triggers a new
        // fetch, while a losing, lost or unavailable network flips back to the offline child.
        manager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                try {
                    // This can fire after the fragment is detached, when requireActivity in the
                    // dispatcher throws IllegalStateException; any exception here is only logged.
                    WeatherFragmentPermissionsDispatcher.updateWithPermissionCheck(WeatherFragment.this, view);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                hideView();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                hideView();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                hideView();
            }
        });

        // Listens for the metric preference handled in onSharedPreferenceChanged; removed again in
        // onDestroyView.
        SettingHelper.registerOnSharedPreferenceChangeListener(this);

        createAdView(view, R.id.adView);

        requestNewInterstitial(SettingHelper.isAdInterstitialWeatherEnabled());
    }

    private void showView() {
        if(getView() == null) {
            return;
        }
        getView().post(() -> viewSwitcher.setDisplayedChild(0));
    }

    private void hideView() {
        // getView() is null once the view is destroyed, so late network callbacks do nothing.
        if(getView() == null) {
            return;
        }
        // Posted to the view's queue so that the switch and the offline message run on the UI
        // thread.
        getView().post(() -> {
            viewSwitcher.setDisplayedChild(1);
            showNoInternet();
        });
    }

    @SuppressLint("MissingPermission")
    public void update(final View view) {

        // Either fine or coarse permission is enough; with neither granted the method returns
        // before the spinner is shown.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The spinner started here is cleared by stopRefreshing on every outcome below: empty
        // list, success, exception, weather error, connection error and unable message.
        view.post(() -> refresh.setRefreshing(true));

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        LocationHelper.setLocation(location);
                    }

                    // A null fix keeps whatever location LocationHelper already stored, so an
                    // earlier fix is reused; the unable message appears only when no location was
                    // ever stored.
                    if (LocationHelper.getLocation() != null) {
                        getActivity().runOnUiThread(() -> updateWeather(view,
                                LocationHelper.getLocation().getLatitude(),
                                LocationHelper.getLocation().getLongitude()));
                    } else {
                        showWeatherUnable();
                    }
                }).addOnFailureListener(e -> showWeatherUnable());
    }

    /**
     * Stops the spinner, then shows a short snackbar; if getView() is null, the
     * NullPointerException is only logged.
     */
    private void showWeatherUnable() {
        stopRefreshing();
        try {
            Snackbar.make(getView(), R.string.weather_dialog_message_no_weather, Snackbar.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Log.v(TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both registrations from onViewCreated are undone here; the null check on networkCallback
        // covers the disabled layout, where none was registered.
        SettingHelper.unregisterOnSharedPreferenceChangeListener(this);

        ConnectivityManager manager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null && networkCallback != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Element 0 of the fetched list is the current weather, and elements 1 to 4 feed the forecast
     * row.
     */
    private void updateWeather(final View view, double lat, double lng) {

        final APIWeather weather = APIWeather.instance(getActivity());

        weather.getWeathers(lat, lng, new APIWeather.APICallback() {
            @Override
            public void onSuccess(int responseCode, List<Weather> weathers) {

                // An empty result only stops the spinner and leaves the screen as it is.
                if (weathers.isEmpty()) {
                    stopRefreshing();
                    return;
                }

                // Any exception while filling the views is logged and only stops the spinner,
                // leaving the switcher on its current child.
                try {
                    Weather currentWeather = weathers.get(0);

                    updateBasicWeather(currentWeather, view);
                    updateExtendedWeather(currentWeather, view);
                    updateForecast(weathers, view);
                    updateSeasons(view);

                    viewSwitcher.setDisplayedChild(0);
                    stopRefreshing();

                    Log.d(TAG, "onSuccess " + currentWeather.getLocationCity());

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    stopRefreshing();
                }
            }

            @Override
            public void onWeatherError(int responseCode) {
                // Once the view is destroyed it has no parent, and Snackbar refuses it with
                // IllegalArgumentException.
                try {
                    Snackbar.make(view, R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException | IllegalArgumentException e) {
                    Log.v(TAG, e.getMessage());
                }
                stopRefreshing();
            }

            @Override
            public void onConnectionError(int responseCode) {
                // Shows the offline message but, unlike hideView, keeps the current switcher
                // child.
                showNoInternet();
                stopRefreshing();
            }
        });
    }

    /**
     * refresh is set only in the enabled layout, the only one whose paths reach this method.
     */
    private void stopRefreshing() {
        refresh.setRefreshing(false);
    }

    /**
     * Fills the morning, day, evening and night temperatures of the current entry, each followed
     * by that entry's temperature unit.
     */
    private void updateExtendedWeather(Weather weather, View view) {

        TextView tvForecastMorning = view.findViewById(R.id.tvForecastMorning);
        TextView tvForecastDay = view.findViewById(R.id.tvForecastDay);
        TextView tvForecastEve = view.findViewById(R.id.tvForecastEve);
        TextView tvForecastNigth = view.findViewById(R.id.tvForecastNigth);

        tvForecastMorning.setText(getTemperature(weather.getMorning(), weather));
        tvForecastDay.setText(getTemperature(weather.getDay(), weather));
        tvForecastEve.setText(getTemperature(weather.getEve(), weather));
        tvForecastNigth.setText(getTemperature(weather.getNight(), weather));
    }

    /**
     * Shows the number of days to each season using the text_date_days format, plus the image and
     * title of the current season from SeasonHelper.
     */
    private void updateSeasons(View view) {

        TextView tvSeasonFall = view.findViewById(R.id.tvSeasonFall);
        TextView tvSeasonSummer = view.findViewById(R.id.tvSeasonSummer);
        TextView tvSeasonSpring = view.findViewById(R.id.tvSeasonSpring);
        TextView tvSeasonWinter = view.findViewById(R.id.tvSeasonWinter);

        tvSeasonFall.setText(String.format(getString(R.string.text_date_days), SeasonHelper.daysToFall()));
        tvSeasonSummer.setText(String.format(getString(R.string.text_date_days), SeasonHelper.daysToSummer()));
        tvSeasonSpring.setText(String.format(getString(R.string.text_date_days), SeasonHelper.daysToSpring()));
        tvSeasonWinter.setText(String.format(getString(R.string.text_date_days), SeasonHelper.daysToWinter()));

        ImageView ivSeason = view.findViewById(R.id.ivSeason);
        TextView tvSeason = view.findViewById(R.id.tvSeason);

        SeasonHelper.Season currentSeason = SeasonHelper.getCurrent();

        ivSeason.setImageResource(SeasonHelper.getCurrentImage(currentSeason));
        tvSeason.setText(getCurrentSeason(currentSeason.getId()));
    }

    private CharSequence getCurrentCondition(int code) {
        // Codes at or beyond the array length fall back to the last name; with 10 names, code 12
        // shows conditionNames[9].
        if (code >= conditionNames.length) {
            return conditionNames[conditionNames.length - 1];
        }
        return conditionNames[code];
    }

    private CharSequence getCurrentSeason(int seasonId) {
        // Same clamp as getCurrentCondition: an id past the end shows the last season title.
        if (seasonId >= seasonsNames.length) {
            return seasonsNames[seasonsNames.length - 1];
        }
        return seasonsNames[seasonId];
    }

    private void updateForecast(List<Weather> weathers, View view) {

        if (weathers.isEmpty()) {
            return;
        }

        // Entries 1 to 4 fill the forecast slots in order; with three entries, slots 1 and 2 are
        // filled, weathers.get(3) throws, and slots 3 and 4 keep their earlier content.
        try {
            updateForecast(view, R.id.tvForecastDate1, R.id.ivForecastImage1, R.id.tvForecastMax1, R.id.tvForecastMin1, weathers.get(1));
            updateForecast(view, R.id.tvForecastDate2, R.id.ivForecastImage2, R.id.tvForecastMax2, R.id.tvForecastMin2, weathers.get(2));
            updateForecast(view, R.id.tvForecastDate3, R.id.ivForecastImage3, R.id.tvForecastMax3, R.id.tvForecastMin3, weathers.get(3));
            updateForecast(view, R.id.tvForecastDate4, R.id.ivForecastImage4, R.id.tvForecastMax4, R.id.tvForecastMin4, weathers.get(4));
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Fills one forecast slot with the short day of the entry's date, its condition icon, and its
     * max and min temperatures.
     */
    private void updateForecast(View view, int resId, int resImageId, int resMaxId, int resMinId, Weather weather) {
        ((TextView) view.findViewById(resId)).setText(getForecastDate(weather.getCurrentConditionDate()));
        ((ImageView) view.findViewById(resImageId)).setImageResource(weather.getCurrentConditionIconId());
        ((TextView) view.findViewById(resMaxId)).setText(getTemperature(weather.getTempMax(), weather));
        ((TextView) view.findViewById(resMinId)).setText(getTemperature(weather.getTempMin(), weather));
    }

    /**
     * Fills the top section: icon, city and country, time and date of the current condition,
     * temperatures, atmosphere values and the sun block.
     */
    private void updateBasicWeather(Weather weather, View view) {

        Date currentCondDate = weather.getCurrentConditionDate();

        ImageView ivWeatherCurrent = view.findViewById(R.id.ivWeatherCurrent);
        ivWeatherCurrent.setImageResource(weather.getCurrentConditionIconId());

        TextView tvWeatherLocationCity = view.findViewById(R.id.tvWeatherLocationCity);
        tvWeatherLocationCity.setText(String.format("%s, %s", weather.getLocationCity(), weather.getLocationCountry()));

        TextView tvWeatherTime = view.findViewById(R.id.tvWeatherTime);
        TextView tvWeatherDate = view.findViewById(R.id.tvWeatherDate);
        TextView tvWeatherState = view.findViewById(R.id.tvWeatherState);

        tvWeatherTime.setText(getCurrentTime(currentCondDate));
        tvWeatherDate.setText(getCurrentDate(currentCondDate));
        tvWeatherState.setText(getCurrentCondition(weather.getCurrentCode()));

        TextView tvWeatherTemp = view.findViewById(R.id.tvWeatherTemp);
        TextView tvWeatherTempMax = view.findViewById(R.id.tvWeatherTempMax);
        TextView tvWeatherTempMin = view.findViewById(R.id.tvWeatherTempMin);

        tvWeatherTemp.setText(getTemperature(weather.getCurrentTemp(), weather));
        tvWeatherTempMax.setText(getTemperature(weather.getTempMax(), weather));
        tvWeatherTempMin.setText(getTemperature(weather.getTempMin(), weather));

        final TextView tvWeatherWind = view.findViewById(R.id.tvWeatherWind);
        final TextView tvWeatherHumidity = view.findViewById(R.id.tvWeatherHumidity);
        final TextView tvWeatherPressure = view.findViewById(R.id.tvWeatherPressure);
        final TextView tvWeatherCloudy = view.findViewById(R.id.tvWeatherCloudy);

        tvWeatherHumidity.setText(getHumidity(weather));
        tvWeatherPressure.setText(getPressure(weather));
        tvWeatherCloudy.setText(getCloudy(weather));
        tvWeatherWind.setText(getWind(weather));

        TextView tvSunRise = view.findViewById(R.id.tvSunrise);
        TextView tvSunSet = view.findViewById(R.id.tvSunset);
        TextView tvSunDuration = view.findViewById(R.id.tvDayDuration);
        TextView tvSunRemaining = view.findViewById(R.id.tvDayRemaining);
        TextView tvSunNoon = view.findViewById(R.id.tvMidDay);

        // Sunrise and sunset are epoch milliseconds, since they are compared with
        // Instant.now().toEpochMilli() below.
        long sunrise = weather.getAstronomySunrise();
        long sunset = weather.getAstronomySunset();

        long dayDurationMs = sunset - sunrise;

        TimePeriod period = TimePeriod.calculate(dayDurationMs);

        tvSunRise.setText(String.format(getString(R.string.moon_sunRise_Title), StringUtils.formatTime(sunrise)));
        tvSunSet.setText(String.format(getString(R.string.moon_sunSet_Title), StringUtils.formatTime(sunset)));
        tvSunDuration.setText(String.format(getString(R.string.moon_sunDuration_Title), period.getHours(), period.getMinutes()));

        // Solar noon is the midpoint of daylight; sunrise 06:00 and sunset 18:00 give a 12 h day
        // and noon at 12:00.
        long noon = (sunrise + (dayDurationMs / 2));

        tvSunNoon.setText(String.format(getString(R.string.moon_sunSolarNoon_Title), StringUtils.formatTime(noon)));

        // Time left until sunset, which is negative once the sun has set.
        period = TimePeriod.calculate(sunset - Instant.now().toEpochMilli());

        // After sunset, the night left is one day minus the day length minus the time since
        // sunset, as if tomorrow's day were as long; with a 12 h day and the clock 2 h past
        // sunset, 24 − 12 − 2 leaves 10 h.
        if (period.isOver()) {
            long oneDayInMillis = TimeUnit.DAYS.toMillis(1);
            TimePeriod middleNight = TimePeriod.calculate(oneDayInMillis - dayDurationMs - Math.abs(sunset - Instant.now().toEpochMilli()));
            tvSunRemaining.setText(String.format(
                    getString(R.string.moon_nightRemaining_Title),
                    Math.abs(middleNight.getHours()),
                    Math.abs(middleNight.getMinutes()))
            );
        } else {
            // Before sunset, the hours and minutes left until it are shown.
            tvSunRemaining.setText(
                    String.format(
                            getString(R.string.moon_sunRemaining_Title),
                            Math.abs(period.getHours()),
                            Math.abs(period.getMinutes()))
            );
        }
    }

    private String getCurrentTime(Date condDate) {
        return StringUtils.formatTime(condDate);
    }

    private String getCurrentDate(Date condDate) {
        return StringUtils.fullFormatDate(condDate);
    }

    /**
     * Temperatures are printed without decimals, followed by the entry's unit; the int and float
     * overloads differ only in argument type.
     */
    private String getTemperature(int temp, Weather weather) {
        return StringUtils.noDecimal(temp) + weather.getUnitTemperature();
    }

    private String getTemperature(float temp, Weather weather) {
        return StringUtils.noDecimal(temp) + weather.getUnitTemperature();
    }

    private String getWind(Weather weather) {
        // The value and its unit string are joined as they are, with no separator.
        return weather.getWindSpeed() + weather.getUnitSpeed();
    }

    private String getPressure(Weather weather) {
        return weather.getAtmospherePressure() + weather.getUnitPressure();
    }

    private String getHumidity(Weather weather) {
        // Humidity and cloud cover show the raw value with a percent sign.
        return weather.getAtmosphereHumidity() + "%";
    }

    private String getCloudy(Weather weather) {
        return weather.getAtmosphereCloud() + "%";
    }

    private String getForecastDate(Date date) {
        return StringUtils.formatDateShortDay(date);
    }

    /**
     * Maps the current hour to a day-part view: hours 0–11 morning, 12–15 day, 16–20 evening,
     * 21–23 night; for example, 17:00 gives tvForecastEve.
     */
    private int determineCurrentTemp() {
        int result = 0;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 12) {
            result = R.id.tvForecastMorning;
        } else if (hour >= 12 && hour < 16) {
            result = R.id.tvForecastDay;
        } else if (hour >= 16 && hour < 21) {
            result = R.id.tvForecastEve;
        } else if (hour >= 21 && hour < 24) {
            result = R.id.tvForecastNigth;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the dispatcher can run the update that was waiting for the permission
        // answer.
        WeatherFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher when Android says a rationale should be shown; the pending request
     * is handed to showRationaleDialog.
     */
    public void showRationaleForGetLocation(PermissionRequest request) {
        showRationaleDialog(R.string.permission_crop_rationale, request);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the metric setting is handled: APIWeather is reset and a fresh update is requested
        // through the permission check.
        if ("pref_weather_metric".equals(key)) {
            APIWeather.instance(getActivity()).reset();
            WeatherFragmentPermissionsDispatcher.updateWithPermissionCheck(this, getView());
        }
    }
}

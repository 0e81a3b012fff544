/*
 * Fetches weather from OpenWeatherMap through a weather library client and keeps the result in one
 * cached list, served by a process-wide singleton. Entry 0 holds the current condition with
 * today's forecast temperatures added, and later entries hold the following forecast days.
 * getWeathers answers from the cache until nextUpdate passes; otherwise it chains two asynchronous
 * requests, current condition first, then the forecast from its success callback. reset moves
 * nextUpdate into the past so the next call fetches again.
 */
package net.zalralio.moon.api.external;

import android.content.Context;
import android.util.Log;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.volley.WeatherClientDefault;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.BaseWeather;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.net.HttpURLConnection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zalralio.moon.Constants;
import net.zalralio.moon.R;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Weather;
import net.zalralio.moon.ui.util.LogHelper;

public class APIWeather {

    private static final String TAG = LogHelper.makeLogTag(APIWeather.class);

    private static APIWeather instance;

    /**
     * Null until the first current-condition success. mustUpdate only reads it once weathers is
     * non-empty, and that state is reached only after the field is set.
     */
    private LocalDateTime nextUpdate;

    private final List<Weather> weathers = new ArrayList<>();
    /**
     * One config object, mutated by getWeathers before each fetch and pushed back into the client.
     */
    private final WeatherConfig config = new WeatherConfig();
    /**
     * Left unassigned when the builder throws; that exception is only logged.
     */
    private WeatherClient client;

    private APIWeather(Context context) {

        config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        config.ApiKey = context.getString(R.string.app_weather_apikey);
        config.lang = Constants.getLanguage();
        // The library's maxResult is 1 and its day count comes from Constants.
        config.maxResult = 1;
        config.numDays = Constants.WEATHER_NUM_DAYS_TO_RETRIEVE;

        try {
            client = new WeatherClient.ClientBuilder()
                    .attach(context)
                    .provider(new OpenweathermapProviderType())
                    .httpClient(WeatherClientDefault.class)
                    .config(config)
                    .build();
        } catch (WeatherProviderInstantiationException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The context is used only by the first call; later callers get the same instance whatever
     * context they pass.
     */
    public static synchronized APIWeather instance(Context context) {
        if (instance == null) {
            instance = new APIWeather(context);
        }
        return instance;
    }

    private void getForecastWeather(double lat, double lon, APICallback callback) {
        // lon is passed before lat, in the same order getWeathers uses.
        client.getForecastWeather(new WeatherRequest(lon, lat), new WeatherClient.ForecastWeatherEventListener() {

            @Override
            public void onWeatherError(WeatherLibException wle) {
                Log.d(TAG, wle.getMessage());
                // The current condition already stored stays in weathers, but reset makes the next
                // getWeathers call fetch again.
                reset();
                callback.onWeatherError(999);
            }

            @Override
            public void onConnectionError(Throwable t) {
                // Besides the log line, it resets and reports code 999, as the weather-error case
                // does.
                Log.v(TAG, "onBindViewHolder completed" );
                reset();
                callback.onConnectionError(999);
            }

            @Override
            public void onWeatherRetrieved(WeatherForecast weatherForecast) {
                List<DayForecast> forecasts = weatherForecast.getForecast();
                // Requires the current condition to be in weathers already. The first forecast day
                // is taken as today: its temperatures go into entry 0 and it is dropped before the
                // rest replace any earlier forecast days. If either list is empty, no callback is
                // made and the next call fetches again.
                if (!forecasts.isEmpty() && !weathers.isEmpty()) {
                    DayForecast todayForecast = forecasts.get(0);
                    Weather today = weathers.get(0);
                    addDailyTemp(today, todayForecast);
                    forecasts.remove(todayForecast);
                    weathers.subList(1, weathers.size()).clear();
                    // Example: weathers [current] with forecasts [today, d1, d2] ends as [current
                    // with today's temperatures, d1, d2].
                    parseForecast(weathers, forecasts, weatherForecast);
                    Log.v(TAG, "onWeatherRetrieved " + today);
                    callback.onSuccess(HttpURLConnection.HTTP_OK, weathers);
                } else {
                    reset();
                }
            }
        });
    }

    public void getWeathers(double lat, double lon, final APICallback callback) {
        // Refetches when nothing is cached or the cache is past nextUpdate; otherwise the cached
        // list is returned.
        if (weathers.isEmpty() || mustUpdate()) {
            // During a fetch the list is empty, so another call made meanwhile starts its own
            // fetch.
            weathers.clear();

            String unit = SettingHelper.getDefaultMetricWeather();
            // A setting equal to the Celsius name, ignoring case, selects metric; any other value
            // selects imperial.
            config.unitSystem = unit.equalsIgnoreCase(Weather.Scale.Celsius.name()) ? WeatherConfig.UNIT_SYSTEM.M : WeatherConfig.UNIT_SYSTEM.I;
            client.updateWeatherConfig(config);

            client.getCurrentCondition(new WeatherRequest(lon, lat), new WeatherClient.WeatherEventListener() {

                @Override
                public void onWeatherError(WeatherLibException wle) {
                    Log.d(TAG, wle.getMessage());
                    callback.onWeatherError(999);
                }

                @Override
                public void onConnectionError(Throwable t) {
                    Log.d(TAG, "On Connection Error ");
                    callback.onConnectionError(999);
                }

                @Override
                public void onWeatherRetrieved(CurrentWeather currentWeather) {
                    // Set on current-condition success, before the forecast is requested; a failed
                    // or empty forecast undoes it through reset.
                    nextUpdate = LocalDateTime.now().plusMinutes(Constants.WEATHER_UPDATES_MINUTES);
                    // The list was cleared above, so this becomes entry 0, where
                    // getForecastWeather expects it.
                    weathers.add(0, parseWeather(currentWeather));
                    getForecastWeather(lat, lon, callback);
                }

            });
        } else {
            // Hands out the cached list object itself, not a copy.
            callback.onSuccess(HttpURLConnection.HTTP_OK, weathers);
        }
    }

    public void reset() {
        // Two hours in the past, so mustUpdate is true on the next check.
        nextUpdate = LocalDateTime.now().minusMinutes(120);
    }

    private Weather parseWeather(CurrentWeather currentWeather) {
        return parseCurrentWeather(currentWeather.weather, currentWeather);
    }

    private boolean mustUpdate() {
        // Strictly before: at the exact instant of nextUpdate the cache is still used.
        return nextUpdate.isBefore(LocalDateTime.now());
    }

    private void parseForecast(final List<Weather> weathers, final List<DayForecast> forecasts, final WeatherForecast weatherForecast) {

        forecasts.forEach(forecast -> {
            Weather weather = new Weather();
            addCurrentForecastInfo(weather, forecast, weatherForecast);
            weathers.add(weather);
        });
    }

    private String getCountryName(com.survivingwithandroid.weather.lib.model.Weather weather) {
        // A locale with an empty language and a country code yields the country's display name in
        // the default locale, e.g. "FR" gives "France" in English.
        return new Locale("", weather.location.getCountry()).getDisplayCountry();
    }

    private Weather parseCurrentWeather(com.survivingwithandroid.weather.lib.model.Weather weather, BaseWeather baseWeather) {

        Weather result = new Weather();

        result.setDescription(weather.currentCondition.getDescr());
        result.setLanguage("XX");
        result.setLastBuildDate(new Date());

        result.setLocationCity(weather.location.getCity());
        result.setLocationRegion(weather.location.getRegion());
        result.setLocationCountry(getCountryName(weather));

        result.setUnitDistance(baseWeather.getUnit().distanceUnit);
        result.setUnitPressure(baseWeather.getUnit().pressureUnit);
        result.setUnitSpeed(baseWeather.getUnit().speedUnit);
        result.setUnitTemperature(baseWeather.getUnit().tempUnit);

        result.setWindChill(weather.wind.getChill() + "");
        result.setWindDirection(weather.wind.getDeg() + "");
        result.setWindSpeed(weather.wind.getSpeed() + "");

        result.setAtmosphereHumidity(weather.currentCondition.getHumidity() + "");
        result.setAtmosphereVisibility(weather.currentCondition.getVisibility() + "");
        result.setAtmospherePressure(weather.currentCondition.getPressure() + "");
        result.setAtmosphereRising("NN");
        result.setAtmosphereCloud(weather.clouds.getPerc() + "");

        // The library gives seconds; multiplying by 1000L turns them into milliseconds in long
        // arithmetic.
        result.setAstronomySunrise(weather.location.getSunrise() * 1000L);
        result.setAstronomySunset(weather.location.getSunset() * 1000L);

        result.setConditionTitle("Title");

        result.setConditionLat(weather.location.getLatitude() + "");
        result.setConditionLon(weather.location.getLongitude() + "");

        result.setCurrentCode(weather.currentCondition.getWeatherCode().getCode());
        result.setCurrentText(weather.currentCondition.getCondition());
        // Math.round rounds half up, so 21.5 becomes 22 and -3.5 becomes -3.
        result.setCurrentTemp(Math.round(weather.temperature.getTemp()));

        result.setCurrentConditionDate(new Date());
        result.setTempMax(Math.round(weather.temperature.getMaxTemp()));
        result.setTempMin(Math.round(weather.temperature.getMinTemp()));

        return result;
    }

    private void addCurrentForecastInfo(Weather result, DayForecast dayForecast, WeatherForecast weatherForecast) {

        result.setCurrentCode(dayForecast.weather.currentCondition.getWeatherCode().getCode());
        // Forecast timestamps are seconds, so they are multiplied by 1000L to get the milliseconds
        // Date expects.
        result.setCurrentConditionDate(new Date(dayForecast.timestamp * 1000L));
        result.setUnitTemperature(weatherForecast.getUnit().tempUnit);
        result.setTempMax(Math.round(dayForecast.forecastTemp.max));
        result.setTempMin(Math.round(dayForecast.forecastTemp.min));

        addDailyTemp(result, dayForecast);
    }

    /**
     * Used for today's entry and for each forecast day; it sets the four day-part temperatures
     * plus max and min.
     */
    private void addDailyTemp(Weather result, DayForecast dayForecast) {
        result.setDay(Math.round(dayForecast.forecastTemp.day));
        result.setEve(Math.round(dayForecast.forecastTemp.eve));
        result.setMorning(Math.round(dayForecast.forecastTemp.morning));
        result.setNight(Math.round(dayForecast.forecastTemp.night));
        result.setTempMax(Math.round(dayForecast.forecastTemp.max));
        result.setTempMin(Math.round(dayForecast.forecastTemp.min));
    }

    /**
     * onSuccess always receives the shared cached list, and both error methods receive 999 from
     * this class.
     */
    public interface APICallback {
        void onSuccess(int responseCode, List<Weather> responseObject);
        void onWeatherError(int errorCode);
        void onConnectionError(int errorCode);
    }
}

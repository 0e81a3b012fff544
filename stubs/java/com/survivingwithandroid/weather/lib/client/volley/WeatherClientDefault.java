// Stand-in for com.survivingwithandroid:weatherlib_volleyclient (WeatherClientDefault): Volley client that sends the provider's current and daily forecast requests to the stub server; nothing else.
package com.survivingwithandroid.weather.lib.client.volley;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.request.Params;
import com.survivingwithandroid.weather.lib.request.WeatherProviderFeature;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;
import com.survivingwithandroid.weather.lib.response.GenericResponseParser;

import java.util.Date;

import stub.StubEnv;

public class WeatherClientDefault extends WeatherClient {

    private static final String PROVIDER_BASE = "http://api.openweathermap.org";

    private RequestQueue queue;

    public WeatherClientDefault() {
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        queue = Volley.newRequestQueue(ctx.getApplicationContext());
    }

    @Override
    public void getCurrentCondition(WeatherRequest request, WeatherEventListener listener) {
        // Only this overload and getForecastWeather(WeatherRequest) make a request. The provider's
        // URL has its OpenWeatherMap base swapped for the stub server by toStub, and a URL from
        // any other provider is sent unchanged.
        queue.add(new StringRequest(Request.Method.GET, toStub(provider.getQueryCurrentWeatherURL(request)), body -> {
            try {
                listener.onWeatherRetrieved(provider.getCurrentCondition(body));
            } catch (WeatherLibException e) {
                listener.onWeatherError(e);
            }
        }, listener::onConnectionError));
    }

    @Override
    public void getForecastWeather(WeatherRequest request, ForecastWeatherEventListener listener) {
        queue.add(new StringRequest(Request.Method.GET, toStub(provider.getQueryForecastWeatherURL(request)), body -> {
            try {
                listener.onWeatherRetrieved(provider.getForecastWeather(body));
            } catch (WeatherLibException e) {
                listener.onWeatherError(e);
            }
        }, listener::onConnectionError));
    }

    private static String toStub(String url) {
        return url.startsWith(PROVIDER_BASE) ? StubEnv.baseUrl() + url.substring(PROVIDER_BASE.length()) : url;
    }

    private static void unsupported(WeatherClientListener listener, String method) {
        // Each other call, which the real client answers with a request, fails at once on the
        // calling thread through onConnectionError with an UnsupportedOperationException.
        listener.onConnectionError(new UnsupportedOperationException(method + " not provided by the stand-in"));
    }

    @Override
    public void getCurrentCondition(String location, WeatherEventListener listener) {
        unsupported(listener, "getCurrentCondition(String)");
    }

    @Override
    public void searchCity(String pattern, CityEventListener listener) {
        unsupported(listener, "searchCity(String)");
    }

    @Override
    public void searchCity(double lon, double lat, CityEventListener listener) {
        unsupported(listener, "searchCity(double, double)");
    }

    @Override
    public void getForecastWeather(String location, ForecastWeatherEventListener listener) {
        unsupported(listener, "getForecastWeather(String)");
    }

    @Override
    public void getHourForecastWeather(String location, HourForecastWeatherEventListener listener) {
        unsupported(listener, "getHourForecastWeather(String)");
    }

    @Override
    public void getHistoricalWeather(String location, Date start, Date end, HistoricalWeatherEventListener listener) {
        unsupported(listener, "getHistoricalWeather(String)");
    }

    @Override
    public void getDefaultProviderImage(String icon, WeatherImageListener listener) {
        unsupported(listener, "getDefaultProviderImage");
    }

    @Override
    public void searchCityByLocation(Criteria criteria, CityEventListener listener) {
        unsupported(listener, "searchCityByLocation(Criteria)");
    }

    @Override
    public void getWeatherImage(String layer, Params params, WeatherImageListener listener) {
        unsupported(listener, "getWeatherImage");
    }

    @Override
    protected void searchCityByLocation(Location location, CityEventListener listener) {
        unsupported(listener, "searchCityByLocation(Location)");
    }

    @Override
    public void getHourForecastWeather(WeatherRequest request, HourForecastWeatherEventListener listener) {
        unsupported(listener, "getHourForecastWeather(WeatherRequest)");
    }

    @Override
    public void getHistoricalWeather(WeatherRequest request, Date start, Date end, HistoricalWeatherEventListener listener) {
        unsupported(listener, "getHistoricalWeather(WeatherRequest)");
    }

    @Override
    public <T extends WeatherProviderFeature, S> void getProviderWeatherFeature(WeatherRequest request, T feature,
            GenericResponseParser<S> parser, GenericRequestWeatherEventListener<S> listener) {
        unsupported(listener, "getProviderWeatherFeature");
    }

    @Override
    public void getImage(String url, WeatherImageListener listener) {
        unsupported(listener, "getImage");
    }
}

/*
 * Base for the app's remote APIs. It provides a Jackson mapper that skips JSON fields the target
 * class lacks, reads service base URLs from Firebase Remote Config, and sends a Volley GET that
 * reports a channel's element count. Results arrive asynchronously through the callback interfaces
 * declared at the end.
 */
package net.zalralio.moon.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.HttpURLConnection;
import java.util.List;

import net.zalralio.moon.ui.util.LogHelper;

public abstract class AbstractAPI<T> {

    private final ObjectMapper mapper;
    /**
     * Created lazily on the first Size call that has a context, then reused.
     */
    private RequestQueue queue;

    private static final String TAG = LogHelper.makeLogTag(AbstractAPI.class);


    public AbstractAPI() {
        this.mapper =  new ObjectMapper();
        // Unknown JSON properties are ignored instead of making deserialization throw.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public String getApiPhotos(){
        return FirebaseRemoteConfig.getInstance().getString("service_api_photo");
    }

    public String getApiMessages() {
        return FirebaseRemoteConfig.getInstance().getString("service_api_message");
    }

    public String getApiUsers() {
        return FirebaseRemoteConfig.getInstance().getString("service_api_user");
    }

    /**
     * With a null context the callback gets 666 synchronously and no request is sent. A Volley
     * error reports 999. optChannel is appended to the URL as given, without encoding.
     */
    public void Size(Context context, String baseUrl, String optChannel, final APIElementCallback<Long> callback) {

        if (null == context) {
            callback.onError(666);
        } else {

            // The first call creates the Volley queue; later calls reuse it.
            if (queue == null) queue = Volley.newRequestQueue(context);
            Request<String> stringRequest = new StringRequest(
                    Request.Method.GET,
                    baseUrl + "/channel/size?optChannel=" + optChannel,
                    response -> {
                        Log.d(TAG, "onResponse - Elements Size:" + response);
                        long size = 0;
                        try {
                            // A body of "12" gives 12, while "12.5" or an empty body leaves 0,
                            // which is still reported with HTTP_OK.
                            size = Long.parseLong(response);
                        } catch (NumberFormatException e) {
                            //do nothing
                        }
                        callback.onSuccess(HttpURLConnection.HTTP_OK, size);
                    },
                    error -> {
                        error.printStackTrace();
                        Log.e(TAG, "Size - onErrorResponse :" + error.toString());
                        callback.onError(999);
                    });
            queue.add(stringRequest);
        }

    }

    public interface APIListCallback<T> {

        /**
         * responseCode carries an HTTP status, while onError receives codes of this API such as
         * 666 or 999.
         */
        void onSuccess(int responseCode, List<T> responseObject);

        void onError(int errorCode);
    }
    public interface APIElementCallback<T> {

        void onSuccess(int responseCode, T responseObject);

        void onError(int errorCode);
    }

}

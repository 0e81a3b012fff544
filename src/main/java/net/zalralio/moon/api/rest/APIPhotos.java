/*
 * Sends photo requests through Volley to the REST endpoint given by AbstractAPI.getApiPhotos, and
 * each method answers through a callback rather than a return value. A null Context or Activity
 * ends the call at once with onError(666). Otherwise the first call creates the shared
 * RequestQueue, and the request is queued. Responses are mapped into Photo objects with the
 * AbstractAPI mapper. The remaining error codes come from distinct steps: 777 when the photo
 * cannot be serialized, 888 when the list body cannot be read as an object with "content", and 999
 * for any Volley error.
 */
package net.zalralio.moon.api.rest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.zalralio.moon.Constants;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.model.Photo;
import net.zalralio.moon.ui.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class APIPhotos extends AbstractAPI {

    private static final String TAG = LogHelper.makeLogTag(APIPhotos.class);

    private static APIPhotos instance = null;

    /**
     * Only the most recent string request is kept; each Get or Disable replaces it.
     */
    private StringRequest mStringRequest;
    /**
     * Created once from the first non-null context; later contexts are used only for the null
     * check.
     */
    private RequestQueue mRequestQueue;

    public static synchronized APIPhotos instance() {
        if (instance == null) {
            instance = new APIPhotos();
        }
        return instance;
    }

    private APIPhotos() {
    }

    /**
     * optChannel must hold a value, or get() throws NoSuchElementException before any request is
     * queued. A missing page becomes 0 and a missing limit becomes
     * Constants.DEFAULT_PAGE_SIZE_PHOTO. Example: channel "gallery", page 2, limit 20 gives base +
     * "/channel?optPage=2&optChannel=gallery&optAscending=false&optPageLimit=20".
     */
    public void Get(Context context,
                    Optional<String> optChannel,
                    Optional<Integer> optPage,
                    Optional<Long> optPageLimit,
                    APIListCallback callback) {

        if (context == null) {
            callback.onError(666);
            return;
        }
        // The first call creates the client's request queue; later calls reuse it.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
        mStringRequest = new StringRequest(Request.Method.GET,
                this.getApiPhotos() +
                        "/channel?optPage=" +
                        String.valueOf(optPage.orElse(0)) +
                        "&optChannel=" +
                        optChannel.get() +
                        "&optAscending=false" +
                        "&optPageLimit=" +
                        String.valueOf(optPageLimit.orElse(Constants.DEFAULT_PAGE_SIZE_PHOTO))
                ,
                response -> {
                    Log.d(TAG, "Get - onResponse :" + response);
                    try {
                        JSONObject jsonContent = new JSONObject(response);
                        // The list sits under "content"; getString yields it as text, and
                        // parseJSONList turns text that does not map into an empty list rather
                        // than an error.
                        String jsonValues = jsonContent.getString("content");
                        callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONList(jsonValues));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        callback.onError(888);
                    }
                },
                error -> {
                    Log.e(TAG, "Get - onErrorResponse :" + error.toString());
                    callback.onError(999);
                }
        );
        mRequestQueue.add(mStringRequest);
    }

    /**
     * The callback receives the photo parsed from the server's reply, which may be null if that
     * reply does not map to a Photo.
     */
    public void Post(Context context, Photo item, APIElementCallback<Photo> callback) {

        if (context == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
        try {
            // JsonObjectRequest needs a JSONObject body, so the photo goes to a JSON string
            // through the mapper and then into a JSONObject; a failure in either step reports 777.
            String json = getMapper().writeValueAsString(item);
            JSONObject jsonRequest = new JSONObject(json);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    this.getApiPhotos(),
                    jsonRequest,
                    response -> {
                        Log.d(TAG, "Post - onResponse :" + response.toString());
                        callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONEntry(response.toString()));
                    },
                    error -> {
                        Log.e(TAG, "Post - onErrorResponse :" + error.toString());
                        callback.onError(999);
                    });
            mRequestQueue.add(jsonObjectRequest);
        } catch (JsonProcessingException | JSONException e) {
            callback.onError(777);
        }
    }

    /**
     * The Activity serves only as the Context for the null check and for building the queue. The
     * request is a PUT with no body to base + "/" + id + "/disable".
     */
    public void Disable(Activity activity, Photo item, APIElementCallback<Photo> callback) {
        if (activity == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(activity);
        mStringRequest = new StringRequest(Request.Method.PUT,
                this.getApiPhotos() + "/" + item.getId() + "/disable",
                response -> {
                    Log.d(TAG, "Disable - onResponse :" + response);
                    callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONEntry(response));
                },
                error -> {
                    Log.e(TAG, "Disable - onErrorResponse :" + error.toString());
                    callback.onError(999);
                }
        );
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Returns null on a mapping failure after logging it, and callers pass that null on to
     * onSuccess.
     */
    protected Photo parseJSONEntry(String jsonPart) {
        Photo photo = null;
        try {
            photo = getMapper().readValue(jsonPart, Photo.class);
        } catch (IOException e) {
            Log.e(TAG, "Error " + e.getMessage());
        }
        return photo;
    }

    /**
     * Returns an empty list, never null, when the text cannot be mapped to photos.
     */
    protected List<Photo> parseJSONList(String jsonPart) {
        List<Photo> photos = new ArrayList<>();
        try {
            photos = getMapper().readValue(jsonPart, new TypeReference<ArrayList<Photo>>() {
            });
        } catch (IOException e) {
            Log.e(TAG, "Error " + e.getMessage());
        }
        return photos;
    }
}

/*
 * Sends user requests through Volley to the REST endpoint given by AbstractAPI.getApiUsers and
 * delivers results to callbacks. It also keeps one current user in memory through getUser and
 * setUser. None of the request methods update that user, so a caller must store a fetched or saved
 * user with setUser. A null Context or Activity reports 666; otherwise the shared RequestQueue is
 * built on first use and the request is queued. Serialization failures report 777 and Volley
 * errors report 999.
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

import java.io.IOException;
import java.net.HttpURLConnection;

import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class APIUsers extends AbstractAPI {

    private static final String TAG = LogHelper.makeLogTag(APIUsers.class);

    private static APIUsers instance = null;

    private StringRequest mStringRequest;
    /**
     * Built from the first non-null context and reused by every later request, whatever context it
     * is given.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds the latest Put or Post request; each of those calls overwrites it.
     */
    private JsonObjectRequest mJsonObjectRequest;

    /**
     * Stays null until setUser is called.
     */
    private User _user;

    public static synchronized APIUsers instance() {
        if (instance == null) {
            instance = new APIUsers();
        }
        return instance;
    }

    private APIUsers() {
    }

    public User getUser() {
        return _user;
    }

    public void setUser(User user) {
        _user = user;
    }

    // Looks up the user by its Firebase id
    public void Get(Context context, String hash, APIElementCallback<User> callback) {
        if (context == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
        mStringRequest = new StringRequest(Request.Method.GET,
                this.getApiUsers() + "/firebase/" + hash,
                response -> {
                    Log.d(TAG, "Get - onResponse :" + response);
                    callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONEntry(response));
                },
                error -> {
                    Log.e(TAG, "Get - onErrorResponse :" + error.toString());
                    callback.onError(999);
                }
        );
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Sends the whole serialized user as a PUT to base + "/" + item.getId(), so the id must be
     * set. The reply is parsed back into a User for the callback.
     */
    public void Put(Context context, User item, APIElementCallback<User> callback) {

        if (context == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
        try {
            String json = getMapper().writeValueAsString(item);
            JSONObject jsonRequest = new JSONObject(json);
            mJsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
                    this.getApiUsers() + "/" + item.getId(),
                    jsonRequest,
                    response -> {
                        Log.d(TAG, "Put - onResponse :" + response.toString());
                        callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONEntry(response.toString()));
                    },
                    error -> {
                        Log.e(TAG, "Put - onErrorResponse :" + error.toString());
                        callback.onError(999);
                    });
            // Add the request to the RequestQueue.
            mRequestQueue.add(mJsonObjectRequest);
        } catch (JsonProcessingException | JSONException e) {
            callback.onError(777);
        }
    }


    /**
     * Unlike Put, this sends to the bare base path with no id, and the server's reply becomes the
     * returned User.
     */
    public void Post(Context context, User item, APIElementCallback<User> callback) {

        if (context == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
        try {
            String json = getMapper().writeValueAsString(item);
            JSONObject jsonRequest = new JSONObject(json);
            mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    this.getApiUsers(),
                    jsonRequest,
                    response -> {
                        Log.d(TAG, "Post - onResponse :" + response.toString());
                        callback.onSuccess(HttpURLConnection.HTTP_OK, parseJSONEntry(response.toString()));
                    },
                    error -> {
                        Log.e(TAG, "Post - onErrorResponse :" + error.toString());
                        callback.onError(999);
                    });
            // Add the request to the RequestQueue.
            mRequestQueue.add(mJsonObjectRequest);
        } catch (JsonProcessingException | JSONException e) {
            callback.onError(777);
        }
    }

    /**
     * The Activity is used only as the Context for the null check and the queue. The PUT carries
     * no body and targets base + "/" + id + "/disable".
     */
    public void Disable(Activity activity, User item, APIElementCallback<User> callback) {
        if (activity == null) {
            callback.onError(666);
            return;
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(activity);
        mStringRequest = new StringRequest(Request.Method.PUT,
                this.getApiUsers() + "/" + item.getId() + "/disable",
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
     * An empty reply body is caught here before parsing, so both an empty body and an unmappable
     * one return null.
     */
    protected User parseJSONEntry(String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                return getMapper().readValue(json, User.class);
            } catch (IOException e) {
                Log.e(TAG, "Error " + e.getMessage());
                return null;
            }
        } else
            return null;
    }

}

/*
 * Lazily created singleton extending AbstractAPI. The private constructor leaves instance() as the
 * only way to obtain it, and the synchronized accessor keeps concurrent first calls from creating
 * two instances.
 */
package net.zalralio.moon.api.rest;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.ui.util.LogHelper;

public class APIContributions extends AbstractAPI {

    private static final String TAG = LogHelper.makeLogTag(APIContributions.class);

    private static APIContributions instance = null;

    private StringRequest mStringRequest;
    private RequestQueue mRequestQueue;
    private JsonObjectRequest mJsonObjectRequest;

    public static synchronized APIContributions instance() {
        if (instance == null) {
            instance = new APIContributions();
        }
        return instance;
    }

    private APIContributions() {
    }
}

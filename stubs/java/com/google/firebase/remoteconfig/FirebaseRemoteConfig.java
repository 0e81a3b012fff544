// Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfig): defaults from the app's XML, values fetched from the stub server's /remoteconfig, both kept in the stand-in preferences.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.StubEnv;

public class FirebaseRemoteConfig {

    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 43200L;

    private static final List<String> TRUE_TEXTS = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE_TEXTS = Arrays.asList("", "0", "false", "f", "no", "n", "off");

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final SharedPreferences prefs;
    private volatile Map<String, String> defaults;
    private volatile Map<String, String> active;
    private volatile long minimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
    private volatile long lastFetchMillis;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        prefs = StubEnv.prefs();
        defaults = load("rc_defaults");
        active = load("rc_active");
    }

    /**
     * A change of context makes a new instance, which loses the in-memory fetch time and interval
     * set through setConfigSettingsAsync.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = StubEnv.context();
        if (instance == null || instance.context != context) {
            instance = new FirebaseRemoteConfig(context);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    /** Reads {@code <defaultsMap><entry><key/><value/></entry>...</defaultsMap>} and replaces the defaults at once. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    values.put(key, value == null ? "" : value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(new FirebaseException("remote config defaults unreadable: " + e, e));
        }
        defaults = values;
        store("rc_defaults", values);
        return Tasks.forResult(null);
    }

    /** Succeeds with false inside the minimum interval of the last successful fetch, with true after a fetch. */
    public Task<Boolean> fetchAndActivate() {
        long last = lastFetchMillis;
        // The last fetch time lives only in this instance, so a new process or new instance
        // fetches again at once, while the real SDK keeps fetch metadata in storage and throttles
        // across restarts.
        if (last != 0 && System.currentTimeMillis() - last < minimumFetchIntervalInSeconds * 1000L) {
            return Tasks.forResult(false);
        }
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        StubEnv.io().execute(() -> {
            try {
                Map<String, String> values = fetch();
                active = values;
                store("rc_active", values);
                lastFetchMillis = System.currentTimeMillis();
                source.setResult(true);
            } catch (IOException | JSONException | RuntimeException e) {
                // Every failure, including a non-200 reply or malformed JSON, fails the task with
                // a plain FirebaseException, where the real SDK gives a
                // FirebaseRemoteConfigFetchException.
                source.setException(new FirebaseException("remote config fetch failed: " + e, e));
            }
        });
        return source.getTask();
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        Boolean value = toBoolean(active.get(key));
        if (value == null) {
            value = toBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    public long getLong(String key) {
        Long value = toLong(active.get(key));
        if (value == null) {
            value = toLong(defaults.get(key));
        }
        return value == null ? 0L : value;
    }

    private static Boolean toBoolean(String text) {
        if (text == null) {
            return null;
        }
        String word = text.trim().toLowerCase(Locale.ROOT);
        if (TRUE_TEXTS.contains(word)) {
            return true;
        }
        return FALSE_TEXTS.contains(word) ? false : null;
    }

    private static Long toLong(String text) {
        try {
            return text == null ? null : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> fetch() throws IOException, JSONException {
        // Values come from a GET to the stub server's /remoteconfig, read as a JSON object whose
        // "entries" member holds the key/value pairs, not from the Remote Config backend.
        HttpURLConnection connection = StubEnv.open(StubEnv.baseUrl() + "/remoteconfig");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            }
            return toMap(new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("entries"));
        } finally {
            connection.disconnect();
        }
    }

    /** Strings as they are, any other JSON value as its JSON text. */
    private static Map<String, String> toMap(JSONObject json) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

    private Map<String, String> load(String name) {
        try {
            return toMap(new JSONObject(prefs.getString(name, "{}")));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    private void store(String name, Map<String, String> values) {
        prefs.edit().putString(name, new JSONObject(values).toString()).apply();
    }
}

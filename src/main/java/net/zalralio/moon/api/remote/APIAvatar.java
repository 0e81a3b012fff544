/*
 * Keeps one process-wide list of avatar image URLs, read from the JSON string that SettingHelper
 * supplies. init runs fetch only while the shared list is empty, and fetch expects an object whose
 * "values" array holds one entry per URL. getAvatar and size read that list by index, so callers
 * should run init first; until a fetch succeeds, both see an empty list.
 */
package net.zalralio.moon.api.remote;

import android.util.Log;

import java.util.ArrayList;

import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIAvatar {
    private static final String TAG = LogHelper.makeLogTag(APIAvatar.class);

    private static final ArrayList<String> mAvatarUrls = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException unless 0 <= i < size().
     */
    public static String getAvatar(int i) {
        return mAvatarUrls.get(i);
    }

    public static int size() {
        return mAvatarUrls.size();
    }

    public static void init() {
        if (mAvatarUrls.isEmpty())
            (new APIAvatar()).fetch();
        else
            Log.v(TAG, "All Avatars are already loaded... skipping a new load");
    }

    private void fetch() {
        String jsonString = SettingHelper.getAvatarsImagesURLs();
        try {
            // Get the response data.
            JSONObject content = new JSONObject(jsonString);
            JSONArray jsonValues = content.getJSONArray("values");
            int itemsCount = jsonValues.length();
            // The list is cleared only after "values" was found, so a malformed string leaves the
            // earlier contents untouched.
            mAvatarUrls.clear();
            for (int i = 0; i < itemsCount; i++) {
                // Each element is turned into text with toString, so a non-string entry is stored
                // as its JSON text.
                mAvatarUrls.add(jsonValues.get(i).toString());
                Log.v(TAG, jsonValues.get(i).toString());
            }
            Log.d(TAG, "All avatars loaded " + mAvatarUrls.size());

        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "There is a hugh error " + e.getMessage());
        }
    }
}

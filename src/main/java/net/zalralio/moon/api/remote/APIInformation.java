/*
 * Lazily created singleton that reads information entries from the Remote Config key
 * "information_list", and the items of one entry on request. getInformation reloads while the
 * cache is empty and returns only enabled entries. loadItems treats an entry's getItemsList value
 * as another Remote Config key and parses the JSON stored there into InformationItem objects.
 */
package net.zalralio.moon.api.remote;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.model.Information;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class APIInformation extends AbstractAPI {

    private static final String TAG = LogHelper.makeLogTag(APIInformation.class);

    private static APIInformation instance = null;

    private List<Information> informations = new ArrayList<>();

    private APIInformation() {
        informations = loadInformation();
    }

    public static synchronized APIInformation instance() {
        if (instance == null) {
            instance = new APIInformation();
        }
        return instance;
    }

    public List<Information> getInformation() {
        if (informations.isEmpty())
            informations = loadInformation();
        return informations.stream()
                .filter(Information::isEnabled)
                .collect(Collectors.toList());
    }

    /**
     * On an IOException the error is logged and an empty list is returned, so the next
     * getInformation call loads again.
     */
    private List<Information> loadInformation() {
        // Get the Firebase instance and retrieve the value at "information_list"
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String json = firebaseRemoteConfig.getString("information_list");
        List<Information> ret = new ArrayList<>();
        try {
            ret.addAll(Arrays.asList(getMapper().readValue(json, Information[].class)));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.d(TAG, "Information Loaded " + ret.size());
        return ret;
    }

    /**
     * Items are not cached, so each call reads and parses the config value again. When
     * StringUtils.isEmpty reports the key name blank, the lookup is skipped and an empty list is
     * returned; a parse failure also ends in an empty list after logging.
     */
    public List<InformationItem> loadItems(Information information) {
        List<InformationItem> ret = new ArrayList<>();
        // Get the Firebase instance and retrieve the value at the information's items list key
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (!StringUtils.isEmpty(information.getItemsList())) {
            // For example, an entry whose getItemsList is "faq_items" reads the config value
            // stored under "faq_items".
            String json = firebaseRemoteConfig.getString(information.getItemsList());
            try {
                ret.addAll(Arrays.asList(getMapper().readValue(json, InformationItem[].class)));
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            Log.d(TAG, "Information items Loaded " + ret.size());
        }

        return ret;
    }
}

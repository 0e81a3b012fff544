/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed device token is saved through
 * SettingHelper, and data messages tagged as new content are rebroadcast as an EVENT_GENERAL
 * Intent. onMessageReceived reads the tag, title, messages, topic and legacy id from the data map.
 * propagateNotifications copies these into extras under the same key names, turning the message
 * count into a Long. Notification payloads are only logged.
 */
package net.zalralio.moon;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.util.LogHelper;

import static net.zalralio.moon.Constants.API_SERVICE_FIELD_LEGACY_ID;
import static net.zalralio.moon.Constants.API_SERVICE_FIELD_MESSAGES;
import static net.zalralio.moon.Constants.API_SERVICE_FIELD_TAG;
import static net.zalralio.moon.Constants.API_SERVICE_FIELD_TITLE;
import static net.zalralio.moon.Constants.API_SERVICE_FIELD_TOPIC;
import static net.zalralio.moon.Constants.EVENT_BOARD_NEW;
import static net.zalralio.moon.Constants.EVENT_GENERAL;
import static net.zalralio.moon.Constants.EVENT_MESSAGE_NEW;
import static net.zalralio.moon.Constants.EVENT_PHOTO_NEW;

public class MessageService extends FirebaseMessagingService {

    private static final String TAG = LogHelper.makeLogTag(MessageService.class);

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Associate new device
        sendRegistrationToServer(token);
    }

    /**
     * Stores the token through SettingHelper for the application context; this method makes no
     * network call itself.
     */
    private void sendRegistrationToServer(String token) {
        SettingHelper.instance(getApplicationContext()).setFirebaseToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String tag = data.get(API_SERVICE_FIELD_TAG);
            // Only these three tags are rebroadcast. A missing tag is null, fails each equals, and
            // is dropped, as are any other tags.
            if (EVENT_MESSAGE_NEW.equals(tag) ||
                EVENT_PHOTO_NEW.equals(tag) ||
                EVENT_BOARD_NEW.equals(tag)) {

                String title = data.get(API_SERVICE_FIELD_TITLE);
                String messages = data.get(API_SERVICE_FIELD_MESSAGES);
                String topic = data.get(API_SERVICE_FIELD_TOPIC);
                String firebaseId = data.get(API_SERVICE_FIELD_LEGACY_ID);

                // Update counters
                propagateNotifications(title, messages, tag, topic, firebaseId);
                Log.d(TAG, "Updating General Indicators");

            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * The messages value is parsed with Long.valueOf, so "12" becomes the Long 12. A missing or
     * non-numeric value such as "3a" throws NumberFormatException before sendBroadcast, and
     * nothing is sent.
     */
    private void propagateNotifications(String title, String messages, String tag, String topic, String firebaseId) {
        Intent propagateIntent = new Intent(EVENT_GENERAL);
        propagateIntent.putExtra(API_SERVICE_FIELD_TITLE, title);
        propagateIntent.putExtra(API_SERVICE_FIELD_MESSAGES, Long.valueOf(messages));
        propagateIntent.putExtra(API_SERVICE_FIELD_TAG, tag);
        propagateIntent.putExtra(API_SERVICE_FIELD_TOPIC, topic);
        propagateIntent.putExtra(API_SERVICE_FIELD_LEGACY_ID, firebaseId);
        sendBroadcast(propagateIntent);
    }

}

// Stand-in for com.google.firebase:firebase-messaging (FirebaseMessaging): a random token and a set of topics kept in the stand-in preferences; nothing is pushed.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

import stub.StubEnv;

public class FirebaseMessaging {

    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context context = StubEnv.context();
        if (instance == null || instance.context != context) {
            instance = new FirebaseMessaging(context);
        }
        return instance;
    }

    /** "stub-" and 64 random characters, made once per install. */
    public synchronized Task<String> getToken() {
        // Unlike the real FirebaseMessaging, which gets its registration token from the FCM
        // backend, this makes a random token locally, stores it in preferences and returns it as
        // an already-completed Task.
        String token = StubEnv.prefs().getString("fcm_token", null);
        if (token == null) {
            token = "stub-" + StubEnv.random(TOKEN_CHARS, 64);
            StubEnv.prefs().edit().putString("fcm_token", token).apply();
        }
        return Tasks.forResult(token);
    }

    /**
     * Only records the topic in local preferences and completes at once with no server call.
     */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.add(topic);
        storeTopics(topics);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.remove(topic);
        storeTopics(topics);
        return Tasks.forResult(null);
    }

    /** Extra, for tests: a copy of the subscribed topics. */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(StubEnv.prefs().getStringSet("fcm_topics", new HashSet<>()));
    }

    private void storeTopics(Set<String> topics) {
        StubEnv.prefs().edit().putStringSet("fcm_topics", topics).apply();
    }
}

package net.zalralio.moon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.support.App;
import net.zalralio.moon.support.Device;
import net.zalralio.moon.support.Stub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.StubEnv;

/** Starts of the app for these tests: a fresh install, remote values left by an earlier run, pushes, records. */
public final class AppStart {
    private AppStart() {
    }

    /** A fresh install in a new process, on a device with a location fix; the stub server up and empty. */
    public static void freshInstall() throws Exception {
        App.freshProcess();
        Stub.start();
        Stub.reset();
        Device.grantLocation(40.4168, -3.7038);
    }

    /** The user accepted the terms on an earlier start, as the terms dialog's Accept stores it. */
    public static void acceptedTerms() {
        SettingHelper.instance(RuntimeEnvironment.getApplication());
        SettingHelper.setAcceptPolicies(true);
    }

    /** Remote config values an earlier run's fetch left active (JSON object); read when the app first asks. */
    public static void lastFetched(String entries) {
        StubEnv.prefs().edit().putString("rc_active", entries).commit();
    }

    /** Launches and waits for the start's remote config fetch, which ends in storing the installation id. */
    public static MainActivity launchAndFetch() {
        MainActivity main = App.launch();
        Stub.await("installation id", () -> !SettingHelper.getFirebaseInstallationId().isEmpty());
        return main;
    }

    /** A data message from the messaging service, given as key, value, key, value ... */
    public static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("moon-server");
        for (int i = 0; i < data.length; i += 2)
            message.addData(data[i], data[i + 1]);
        Robolectric.setupService(MessageService.class).onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another device's record on the stub server (POST of a JSON object). */
    public static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Stub.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200)
            throw new AssertionError("POST " + path + ": HTTP " + c.getResponseCode());
        c.disconnect();
    }
}

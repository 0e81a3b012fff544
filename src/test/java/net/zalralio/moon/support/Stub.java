package net.zalralio.moon.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.zalralio.moon.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Test support: runs stubs/server/StubServer.java once per test JVM at moon.stub.url (the one setting), and lets
 * tests wait for the app's asynchronous work while the main looper runs.
 */
public final class Stub {
    private static Process process;

    private Stub() {
    }

    public static String url() {
        return System.getProperty("moon.stub.url", "http://localhost:8085").replaceAll("/+$", "");
    }

    /** Starts the stub server unless one already answers at moon.stub.url; it stops with the JVM. */
    public static synchronized void start() throws Exception {
        if (call("GET", "/health") == 200)
            return;
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmoon.stub.url=" + url(),
                "-Dmoon.stub.data=target/stub-data", "stubs/server/StubServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        for (int i = 0; i < 300 && call("GET", "/health") != 200; i++)
            Thread.sleep(100);
        if (call("GET", "/health") != 200)
            fail("stub server did not start, see target/stub-server.log");
    }

    /** Clears the server's messages, photos and users. */
    public static void reset() {
        call("POST", "/admin/reset");
    }

    public static int call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Loads the remote config defaults and fetches from the stub server (service URLs included), as the app's start does. */
    public static void fetchRemoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(R.xml.default_config);
        Task<Boolean> fetch = config.fetchAndActivate();
        await("remote config fetch", fetch::isComplete);
        if (!fetch.isSuccessful())
            fail("remote config fetch failed: " + fetch.getException());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}

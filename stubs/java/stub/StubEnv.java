// Stand-in for com.google.firebase:firebase-common (stub.StubEnv): shared app context, preferences, I/O threads and stub server address of all stand-ins.
package stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StubEnv {

    private static volatile Context context;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Method CURRENT_APPLICATION = currentApplicationMethod();

    private static final Object idleLock = new Object();
    private static int busy;

    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, "stub-io");
                thread.setDaemon(true);
                return thread;
            }) {
        @Override
        public void execute(Runnable task) {
            synchronized (idleLock) {
                busy++;
            }
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable error) {
            synchronized (idleLock) {
                busy--;
                idleLock.notifyAll();
            }
        }
    };

    private StubEnv() {
    }

    private static Method currentApplicationMethod() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The stub server address: system property moon.stub.url, read on every call, without a trailing slash. */
    public static String baseUrl() {
        String url = System.getProperty("moon.stub.url", "http://localhost:8085");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void attach(Context applicationContext) {
        context = applicationContext;
    }

    /** The running application (a host that skips content providers still has one), else the attached one. */
    public static Context context() {
        Context current = currentApplication();
        if (current == null) {
            current = context;
        }
        if (current == null) {
            throw new IllegalStateException("FirebaseInitProvider has not run");
        }
        return current;
    }

    private static Context currentApplication() {
        try {
            return (Context) CURRENT_APPLICATION.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** A connection to url with the stand-ins' timeouts (connect 5 s, read 10 s). */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    /** length characters drawn at random from alphabet. */
    public static String random(String alphabet, int length) {
        StringBuilder made = new StringBuilder();
        for (int i = 0; i < length; i++) {
            made.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return made.toString();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("firebase_stub", Context.MODE_PRIVATE);
    }

    public static ExecutorService io() {
        return IO;
    }

    public static String storageUrl(String bucket, String path) {
        StringBuilder url = new StringBuilder(baseUrl()).append("/storage/").append(Uri.encode(bucket));
        for (String segment : path.split("/", -1)) {
            url.append('/').append(Uri.encode(segment));
        }
        return url.toString();
    }

    /** For tests: waits up to millis for all io() work to finish; true when it has. */
    public static boolean awaitIdle(long millis) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        synchronized (idleLock) {
            while (busy > 0) {
                long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (left <= 0) {
                    return false;
                }
                try {
                    idleLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }
}

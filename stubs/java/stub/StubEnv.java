// Stand-in for com.google.firebase:firebase-common (stub.StubEnv): shared app context, preferences, I/O threads and stub server address of all stand-ins.
package stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StubEnv {

    private static volatile Context context;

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
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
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

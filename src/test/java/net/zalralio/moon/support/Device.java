package net.zalralio.moon.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Test support: what the device gives the app (location), and screenshots of what it shows. */
public final class Device {
    private Device() {
    }

    /** Grants location and leaves a last known GPS fix at the given place. */
    public static void grantLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lays the view out at the given size and writes it to target/screenshots/<name>.png (needs NATIVE graphics). */
    public static File screenshot(View root, String name, int width, int height) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes target/screenshots/<name>.png of the whole window, 1080 wide. Glide's cross-fade starts at the first
     * draw, so the window is drawn once, a second passes, and the second drawing is kept.
     */
    public static File screenshot(Activity activity, String name, int height) throws IOException {
        screenshot(activity.getWindow().getDecorView(), name, 1080, height);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screenshot(activity.getWindow().getDecorView(), name, 1080, height);
    }
}

package net.zalralio.moon;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Location permission handling for <code>MainActivity</code>.
 */
final class MainActivityPermissionsDispatcher {

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Must match the case in onRequestPermissionsResult. Results carrying any other request code
     * are ignored.
     */
    private static final int REQUEST_UPDATELOCATION = 4;
    private static final String[] PERMISSION_UPDATELOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    static void updateLocationWithPermissionCheck(@NonNull MainActivity target) {
        // Coarse location is enough, as updateLocation accepts either. Otherwise both are requested
        // and the update waits for the result callback.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPDATELOCATION[1])) {
            target.updateLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_UPDATELOCATION:
                // Location is updated once coarse location is held, precise or not. A denial
                // does nothing.
                if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPDATELOCATION[1])) {
                    target.updateLocation();
                }
                break;
            default:
                break;
        }
    }
}

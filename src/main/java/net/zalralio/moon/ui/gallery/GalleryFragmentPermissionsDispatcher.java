package net.zalralio.moon.ui.gallery;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Asks for location permission before calling GalleryFragment.updateLocation.
 */
final class GalleryFragmentPermissionsDispatcher {

    private static final int REQUEST_UPDATELOCATION = 3;

    private static final String[] PERMISSION_UPDATELOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private GalleryFragmentPermissionsDispatcher() {
    }

    static void updateLocationWithPermissionCheck(@NonNull GalleryFragment target) {
        FragmentActivity activity = target.requireActivity();
        // Both fine and coarse location must be granted here, while updateLocation itself accepts
        // either one.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_UPDATELOCATION)) {
            target.updateLocation();
        } else {
            // The result comes back to the fragment, which must pass it to
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull GalleryFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_UPDATELOCATION:
                // Fails when any entry is denied or the array is empty (request cancelled).
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.updateLocation();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Checks and requests the location permissions that GalleryFragment.updateLocation needs, and
 * routes the answer back to it. The fragment calls updateLocationWithPermissionCheck from its
 * network callback and forwards its onRequestPermissionsResult here. Both paths call
 * updateLocation only when coarse location is held.
 */
package net.zalralio.moon.ui.gallery;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class GalleryFragmentPermissionsDispatcher {

    /**
     * Any other request code reaching onRequestPermissionsResult falls to the default branch and
     * is ignored.
     */
    private static final int REQUEST_UPDATELOCATION = 3;

    private static final String[] PERMISSION_UPDATELOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private GalleryFragmentPermissionsDispatcher() {
    }

    static void updateLocationWithPermissionCheck(@NonNull GalleryFragment target) {
        FragmentActivity activity = target.requireActivity();
        // Both are asked for, but coarse location is enough here, as updateLocation itself accepts
        // either one.
        if (PermissionUtils.hasSelfPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            target.updateLocation();
        } else {
            // Requests both permissions at once. The answer arrives in the fragment's
            // onRequestPermissionsResult, which forwards it here.
            target.requestPermissions(PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull GalleryFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_UPDATELOCATION:
                // Fails unless coarse location is now held, e.g. when the request was cancelled.
                if (PermissionUtils.hasSelfPermissions(target.requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    target.updateLocation();
                }
                break;
            default:
                break;
        }
    }
}

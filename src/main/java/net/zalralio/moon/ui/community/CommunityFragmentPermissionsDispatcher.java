package net.zalralio.moon.ui.community;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class CommunityFragmentPermissionsDispatcher {
  private static final int REQUEST_UPDATELOCATION = 0;

  private static final String[] PERMISSION_UPDATELOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private CommunityFragmentPermissionsDispatcher() {
  }

  /**
   * `updateLocation` runs directly when coarse permission is held, as it accepts either. Otherwise
   * the fragment asks for both, and the answer comes back under request code 0.
   */
  static void updateLocationWithPermissionCheck(CommunityFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_UPDATELOCATION[1])) {
      target.updateLocation();
    } else {
      target.requestPermissions(PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
    }
  }

  static void onRequestPermissionsResult(CommunityFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPDATELOCATION:
      // The location is updated once coarse permission is held, precise or not.
      if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_UPDATELOCATION[1])) {
        target.updateLocation();
      }
      break;
      default:
      break;
    }
  }
}

package net.zalralio.moon.ui.phases;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Checks and requests the two location permissions for PhasesFragmentDay under request code 5.
 */
final class PhasesFragmentDayPermissionsDispatcher {
	private static final int REQUEST_UPDATELOCATION = 5;

	private static final String[] PERMISSION_UPDATELOCATION = new String[] { "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION" };

	private PhasesFragmentDayPermissionsDispatcher() {
	}

	/**
	 * Runs updateLocation at once if coarse location is already held, as it accepts either;
	 * otherwise asks for both and waits for the result callback.
	 */
	static void updateLocationWithPermissionCheck(PhasesFragmentDay target) {
		FragmentActivity targetActivity = target.requireActivity();
		if (PermissionUtils.hasSelfPermissions(targetActivity, PERMISSION_UPDATELOCATION[1])) {
			target.updateLocation();
		} else {
			target.requestPermissions(PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
		}
	}

	/**
	 * Results for other request codes are ignored. updateLocation runs on a grant and on a denial
	 * alike; an empty result only means the request was interrupted, and its answer follows.
	 */
	static void onRequestPermissionsResult(PhasesFragmentDay target, int requestCode, int[] grantResults) {
		if (requestCode == REQUEST_UPDATELOCATION) {
			if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_UPDATELOCATION[1])) {
				target.updateLocation();
			} else if (grantResults.length > 0) {
				// Denied: updateLocation finds no permission and only shows the day.
				target.updateLocation();
			}
		}
	}
}

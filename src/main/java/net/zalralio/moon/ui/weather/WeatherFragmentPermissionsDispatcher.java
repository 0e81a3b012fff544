/*
 * Gates WeatherFragment.update behind location permission. When coarse location is already held,
 * it calls update directly; otherwise it stores a pending request and either shows the fragment's
 * rationale or asks the system for both location permissions. The fragment forwards its permission
 * result to onRequestPermissionsResult, which grants the stored request if coarse location is now
 * held.
 */
package net.zalralio.moon.ui.weather;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class WeatherFragmentPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult.
   */
  private static final int REQUEST_UPDATE = 6;

  private static final String[] PERMISSION_UPDATE = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * A single static slot shared by all fragment instances; each call made without permission
   * replaces it.
   */
  private static GrantableRequest PENDING_UPDATE;

  private WeatherFragmentPermissionsDispatcher() {
  }

  static void updateWithPermissionCheck(WeatherFragment target, View view) {
    FragmentActivity activity = target.requireActivity();
    // Coarse location is enough, as update accepts either; both are asked for otherwise.
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_UPDATE[1])) {
      target.update(view);
    } else {
      PENDING_UPDATE = new WeatherFragmentUpdatePermissionRequest(target, view);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPDATE)) {
        target.showRationaleForGetLocation(PENDING_UPDATE);
      } else {
        target.requestPermissions( PERMISSION_UPDATE, REQUEST_UPDATE);
      }
    }
  }

  static void onRequestPermissionsResult(WeatherFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPDATE:
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_UPDATE[1])) {
          if (PENDING_UPDATE != null) {
            PENDING_UPDATE.grant();
          }
        }
        // Cleared whether or not permission was granted, so a denied request is dropped.
        PENDING_UPDATE = null;
        break;
      default:
        break;
    }
  }

  private static final class WeatherFragmentUpdatePermissionRequest implements GrantableRequest {
    private final View view;
    /**
     * The fragment is held weakly; once it has been collected, proceed and grant do nothing.
     */
    private final WeakReference<WeatherFragment> weakTarget;

    private WeatherFragmentUpdatePermissionRequest(WeatherFragment target, View view) {
      this.weakTarget = new WeakReference<>(target);
      this.view = view;
    }

    @Override
    public void proceed() {
      WeatherFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_UPDATE, WeatherFragmentPermissionsDispatcher.REQUEST_UPDATE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      WeatherFragment target = weakTarget.get();
      if (target == null) return;
      target.update(view);
    }
  }
}

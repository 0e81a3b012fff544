/*
 * Base screen behaviour shared by the app's fragments. It keeps at most one progress dialog in the
 * parent fragment manager, tracked both by tag and by a field, because a freshly added dialog is
 * not found by tag until its transaction commits. It also shows a no-connection snackbar, logs
 * each screen view under the concrete subclass name, and asks the user to confirm or refuse a
 * pending permission request.
 */
package net.zalralio.moon.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.ProgressDialogFragment;

import permissions.dispatcher.PermissionRequest;

public class AppFragment extends Fragment {

  private static final String TAG = LogHelper.makeLogTag(AppFragment.class);
  /**
   * Tag used both to add the progress dialog and to find it again, so show and dismiss must use
   * the same parent manager.
   */
  private static final String PROGRESS_DIALOG_ID = "PROGRESS_DIALOG_ID";
  // The dialog this screen added last: the tag lookup misses it until its commit has run.
  private ProgressDialogFragment progressDialog;


  public void showProgress() {
    FragmentManager fm = this.getParentFragmentManager();
    // The tag lookup, with the dialog added last, keeps at most one progress dialog in the parent
    // manager, even if showProgress is called repeatedly.
    ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG_ID);
    if (dialog == null && progressDialog == null) {
      dialog = progressDialog = ProgressDialogFragment.getInstance();
      // Allowing state loss lets the add go through even after the activity has saved its state;
      // in that case the dialog is not restored later.
      fm.beginTransaction().add(dialog, PROGRESS_DIALOG_ID).commitAllowingStateLoss();
    }
  }

  /**
   * Does nothing while the fragment is detached, leaving the field as it is. Otherwise it removes
   * the dialog found by tag, or else the one just added but not yet committed.
   */
  public void dismissProgress() {
    if (isAdded()) {
      FragmentManager fm = this.getParentFragmentManager();
      ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG_ID);
      if (dialog == null) dialog = progressDialog;
      // Cleared before removal so the next showProgress can add a fresh dialog instead of being
      // blocked by the old one.
      progressDialog = null;
      if (dialog != null) {
        fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
      }
    }
  }

  /**
   * Dismisses any progress dialog first so the snackbar is not hidden behind it.
   */
  protected void showNoInternet(){
    dismissProgress();
    try {
      Snackbar.make(getActivity().findViewById(R.id.drawer_layout), R.string.dialog_message_no_conection,
          Snackbar.LENGTH_SHORT).show();
    } catch (NullPointerException e) {
      Log.v(TAG, e.getMessage());
    }
  }


  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Uses the runtime class name, so each subclass is reported as its own screen.
    AnalyticsHelper.logViewScreen(getContext(), this.getClass().getName());
  }

  /**
   * Not cancelable, so the user must pick one button and the request is always either resumed with
   * proceed or ended with cancel.
   */
  protected void showRationaleDialog(@StringRes int messageResId,
                                     final PermissionRequest request) {
    new AlertDialog.Builder(this.getActivity())
        .setPositiveButton(R.string.dialog_option_acept,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface di, int button) {
                request.proceed();
              }
            })
        .setNegativeButton(R.string.dialog_option_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface di, int button) {
            request.cancel();
          }
        })
        .setCancelable(false)
        .setMessage(messageResId)
        .show();
  }

}

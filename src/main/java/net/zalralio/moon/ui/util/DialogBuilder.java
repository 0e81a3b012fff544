package net.zalralio.moon.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.FirebaseStorage;

import net.zalralio.moon.R;
import net.zalralio.moon.helpers.SettingHelper;

/**
 * Dialogs shown at once. Nothing happens when the context is null, and an empty title leaves the
 * dialog without a title.
 */
public final class DialogBuilder {

    private static final String TAG = LogHelper.makeLogTag(DialogBuilder.class);

    public interface ConfirmationCallback {
        void onYes(DialogInterface dialog);
        void onCancel(DialogInterface dialog);
    }

    private DialogBuilder() {
    }

    private static AlertDialog.Builder builder(Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    public static void showConfirmationDialog(Context context, String title, String message,
                                              final ConfirmationCallback callback) {
        if (context == null) {
            return;
        }
        builder(context, title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_option_acept, (dialog, which) -> callback.onYes(dialog))
                .setNegativeButton(R.string.dialog_option_cancel, (dialog, which) -> callback.onCancel(dialog))
                .show();
    }

    /**
     * The message is shown as given, so the spans of HTML text are kept.
     */
    public static void showTooltipDialog(Context context, String title, CharSequence message) {
        if (context == null) {
            return;
        }
        builder(context, title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the image behind a gs:// URL. An URL the storage cannot resolve is logged and no
     * dialog appears.
     */
    public static void showImageTooltipDialog(Context context, String title, String imageUrl) {
        if (context == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        try {
            Glide.with(context)
                    .load(FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl))
                    .override(Target.SIZE_ORIGINAL)
                    .into(imageView);
        } catch (Exception exc) {
            Log.e(TAG, "Image not shown: " + imageUrl, exc);
            return;
        }
        builder(context, title)
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The message is HTML, e.g. lines separated by br tags.
     */
    public static void showAppDialog(Context context, @StringRes int titleRes, String message) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the system share sheet with the store address as plain text.
     */
    public static void showSharedThisDialog(Context context, String marketUrl) {
        if (context == null) {
            return;
        }
        final String appName = GeneralUtil.appName(context);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, marketUrl);
        context.startActivity(Intent.createChooser(sendIntent, appName));
    }

    /**
     * Terms and conditions. The dialog cannot be cancelled; the answer is stored either way, and
     * a rejection brings the dialog back on the next start.
     */
    public static void showPoliciesAppDialog(final Context context) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_policies_title)
                .setMessage(Html.fromHtml(context.getString(R.string.dialog_policies_text), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.dialog_option_acept, (dialog, which) -> {
                    SettingHelper.setAcceptPolicies(true);
                    AnalyticsHelper.logEvent(context, "EVENT_ACCEPT_TandC");
                })
                .setNegativeButton(R.string.dialog_option_cancel, (dialog, which) -> {
                    SettingHelper.setAcceptPolicies(false);
                    AnalyticsHelper.logEvent(context, "EVENT_REJECT_TandC");
                    dialog.dismiss();
                })
                .show();
    }
}

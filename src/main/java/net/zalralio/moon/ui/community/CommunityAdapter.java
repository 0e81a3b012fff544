/*
 * Shows community messages with the author's alias, text, relative age, avatar and optional
 * location and delete buttons. Messages are appended through add, which skips ones already
 * present; add does not notify, while clear does. Deleting checks the connection, asks for
 * confirmation, then calls APIMessages.Disable and removes the row only after the server reports
 * success. The delete button appears only for an admin installation or for the message's own
 * author, matched by the Firebase installation id.
 */
package net.zalralio.moon.ui.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

import net.zalralio.moon.R;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIMessages;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Message;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.ItemClickListener;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> implements
    ItemClickListener {

  private static final String TAG = LogHelper.makeLogTag(CommunityAdapter.class);

  /**
   * The caller's list itself, shared and publicly reachable; add, clear and delete all change it
   * in place.
   */
  public final List<Message> mMessageList;
  /**
   * An Activity rather than a plain Context, because snackbars look up the container view in it
   * and dialogs need it.
   */
  private final Activity mContext;

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final TextView mUserAlias;
    final TextView mTimeText;
    final TextView mMessageText;
    final ImageView mUserAvatar;
    final View mDeleteImage;
    final View mLocationImage;

    final ItemClickListener mItemClickListener;

    public ViewHolder(View itemView, ItemClickListener listener) {

      super(itemView);

      mUserAlias = itemView.findViewById(R.id.userAlias);
      mTimeText = itemView.findViewById(R.id.timeText);
      mMessageText = itemView.findViewById(R.id.messageText);
      mUserAvatar = itemView.findViewById(R.id.userAvatar);
      mDeleteImage = itemView.findViewById(R.id.ivDelete);
      mLocationImage = itemView.findViewById(R.id.ivLocation);

      mItemClickListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      mItemClickListener.onItemClick(v, getAdapterPosition());
    }

  }

  public CommunityAdapter(Activity context, List<Message> messageList) {
    mContext = context;
    mMessageList = messageList;

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
    return new ViewHolder(itemView, this);
  }

  /**
   * Duplicates are detected with Message.equals and skipped. No notify is sent, so after adding
   * the caller must refresh the adapter itself.
   */
  public void add(Message message) {
    if (!mMessageList.contains(message)) {
      mMessageList.add(message);
      Log.v(TAG, "Add Message Id: " + message.getId());
    }
  }

  public void add(List<Message> messageList) {
    // Each element goes through the single add, so duplicates within the batch are dropped as
    // well.
    messageList.forEach(this::add);
  }

  public void clear() {
    mMessageList.clear();
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Message message = getItem(position);
    holder.mUserAlias.setText(String.format(mContext.getString(R.string.by_name), message.getUserAlias()));
    holder.mMessageText.setText(message.getText());

    // Set on every bind because holders are recycled between messages with and without a location.
    holder.mLocationImage.setVisibility(message.canShowLocation() ? View.VISIBLE : View.GONE);

    holder.mLocationImage.setOnClickListener(v -> {
      Spanned spanned = Html
          .fromHtml(String.format(mContext.getString(R.string.text_user_send_from), message.getUserAlias(), message.getPlace()),
              Html.FROM_HTML_MODE_LEGACY);
      DialogBuilder.showTooltipDialog(mContext, "", spanned);
    });

    // The elapsed time is computed once at bind, so the shown age stays fixed until the row is
    // bound again.
    long time = DateUtils.getTime() - message.getTimestamp();
    holder.mTimeText.setText(DateUtils.getTimeString(mContext, time));

    // Serves as the placeholder while loading and as the image when the avatar path is rejected.
    Drawable defaultAvatar = ContextCompat.getDrawable(this.mContext, R.drawable.default_avatar);
    try {
      // An empty avatar falls back to the configured default. A path that is not a Storage URL
      // makes getReferenceFromUrl throw, and the catch below shows the default drawable instead.
      String path =  StringUtils
          .defaultIfEmpty(message.getUserAvatar(), SettingHelper.getDefaultAvatar());
      StorageReference storageRef = FirebaseStorage.getInstance()
          .getReferenceFromUrl(path);
      Glide.with(this.mContext)
          .load(storageRef)
          .dontAnimate()
          .placeholder(defaultAvatar)
          .into(holder.mUserAvatar);
      Log.d(TAG,"User Avatar Loaded " + storageRef);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      holder.mUserAvatar.setImageDrawable(defaultAvatar);
    }

    // Visible only to an admin installation or to the message's author.
    holder.mDeleteImage.setVisibility(showUserMenu(message) ? View.VISIBLE : View.GONE);

    // The position is read at click time, as earlier removals shift the rows without a rebind, and
    // later used to notify the removal.
    holder.mDeleteImage.setOnClickListener(v -> deleteMessage(message, holder.getAdapterPosition()));
    // A tap shows the avatar image; a long press shows the author's Firebase id.
    holder.mUserAvatar.setOnClickListener(v -> DialogBuilder
        .showImageTooltipDialog(mContext, "", StringUtils.defaultIfEmpty(message.getUserAvatar(), SettingHelper.getDefaultAvatar())));
    holder.mUserAvatar.setOnLongClickListener(v -> {
      DialogBuilder
          .showTooltipDialog(mContext, "", message.getFireBaseId());
      // Returning true consumes the long press so the tap handler does not also run.
      return true;
    });

    Log.v(TAG, "onBindViewHolder completed");
  }

  public boolean isEmpty() {
    return mMessageList.isEmpty();
  }

  public Message getItem(int position) {
    return mMessageList.get(position);
  }

  @Override
  public int getItemCount() {
    return mMessageList == null ? 0 : mMessageList.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onItemClick(View v, int pos) {
    Message message = mMessageList.get(pos);
  }

  /**
   * When offline it shows a snackbar and returns without asking. Otherwise nothing changes until
   * the user confirms and the server accepts the request.
   */
  private void deleteMessage(Message message, int pos) {
    if (!SettingHelper.isOnline()) {
      Snackbar.make(mContext.findViewById(R.id.container), R.string.dialog_message_no_conection,
          Snackbar.LENGTH_LONG).show();
      return;
    }
    DialogBuilder.showConfirmationDialog(this.mContext, this.mContext.getString(R.string.app_action_delete),
        this.mContext.getString(R.string.dialog_option_delete), new DialogBuilder.ConfirmationCallback() {
          @Override
          public void onYes(DialogInterface dialog) {
            Snackbar.make(mContext.findViewById(R.id.container),
                R.string.dialog_option_working, Snackbar.LENGTH_SHORT).show();
            APIMessages.instance().Disable(mContext, message, new AbstractAPI.APIElementCallback<Message>() {
              @Override
              public void onSuccess(int status, Message response) {
                try {
                  // Removal is by object, so the right message leaves the list even if rows moved.
                  // For example, with row 1 deleted earlier, tapping the row first bound at 3
                  // passes 2, and the notify removes row 2.
                  mMessageList.remove(message);
                  Log.v(TAG, "Position -> " + pos + " of -> " + getItemCount());
                  // Also inside the try, so a failing notification or snackbar is logged rather
                  // than crashing the callback.
                  notifyItemRangeRemoved(pos, 1);
                  Snackbar.make(mContext.findViewById(R.id.container),
                      R.string.dialog_option_done, Snackbar.LENGTH_LONG).show();
                  AnalyticsHelper.logEvent(mContext, "EVENT_MESSAGE_DELETE");
                } catch (Exception e) {
                  Log.e(TAG, e.getMessage());
                }
              }

              @Override
              public void onError(int status) {
                try {
                  Snackbar.make(mContext.findViewById(R.id.container),
                      R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                  Log.e(TAG, e.getMessage());
                }
              }
            });
          }

          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling only closes the dialog; the message and list are left untouched.
            dialog.dismiss();
          }
        });
  }

  /**
   * An empty message id never matches, even if the installation id is empty too, so only admins
   * see the button on such messages.
   */
  private boolean showUserMenu(Message message) {
    return (SettingHelper
        .isAdminUser(SettingHelper.getFirebaseInstallationId())) || (!StringUtils
        .isEmpty(message.getFireBaseId()) && SettingHelper.getFirebaseInstallationId()
        .equals(message.getFireBaseId()));
  }
}

/*
 * Binds Photo objects to gallery cards. Each card shows the uploader alias, the time elapsed since
 * upload, the photo and the uploader avatar (both loaded with Glide from Firebase Storage), and
 * buttons for delete, location, likes and comments. Rows are added through add, which skips photos
 * already in the list. They are removed either all at once by clear or one at a time by
 * deletePhoto, after the user confirms and the server call succeeds. The delete button appears
 * only for admins or for the installation that uploaded the photo, and delete status messages go
 * to Snackbars on the activity's container view.
 */
package net.zalralio.moon.ui.gallery;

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

import net.zalralio.moon.R;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIPhotos;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Photo;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.ItemClickListener;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> implements ItemClickListener {

    private static final String TAG = LogHelper.makeLogTag(GalleryAdapter.class);

    private final Activity mContext;
    /**
     * The list is stored by reference and changed in place by add, clear and deletePhoto.
     */
    public final List<Photo> mPhotoList;

    public GalleryAdapter(final Activity context, final List<Photo> data) {
        mContext = context;
        mPhotoList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view, this);
    }

    /**
     * Each photo goes through add(Photo), so duplicates within the argument are dropped too.
     */
    public void add(final List<Photo> photos) {
        photos.forEach(this::add);
    }

    public void add(final Photo photo) {
        // Duplicates are found with List.contains, which uses Photo.equals and costs linear time
        // per call. Unlike clear, neither add method notifies observers.
        if (!mPhotoList.contains(photo)) {
            this.mPhotoList.add(photo);
        }
    }

    public void clear() {
        this.mPhotoList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Photo photo = getItem(position);
        holder.mUserAliasTextView.setText(String.format(mContext.getString(R.string.by_name), photo.getUserAlias()));
        Log.v(TAG, "ITEM-" + position + " ID-" + photo.getId());
        // The stored timestamp is a numeric string, and Long.parseLong throws on anything else.
        // The difference from DateUtils.getTime() is passed to getTimeString for display.
        final long elapsedTime = DateUtils.getTime() - Long.parseLong(photo.getTimestamp());
        holder.mTimeTextView.setText(DateUtils.getTimeString(mContext, elapsedTime));
        holder.mTimeTextView.setVisibility(View.VISIBLE);
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference reference = storage.getReferenceFromUrl(photo.getPhotoUrl());
        Glide.with(mContext).load(reference).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mImageView);

        final Drawable defaultAvatar = ContextCompat.getDrawable(mContext, R.drawable.default_avatar);
        // An empty user avatar falls back to the configured default avatar path; the bundled
        // drawable is only a placeholder while Glide loads.
        final StorageReference avatarRef = storage.getReferenceFromUrl(StringUtils.defaultIfEmpty(photo.getUserAvatar(), SettingHelper.getDefaultAvatar()));
        Glide.with(mContext).load(avatarRef).dontAnimate().placeholder(defaultAvatar).into(holder.mUserAvatarView);

        // Tapping the avatar opens the same avatar URL in an image dialog, and a long press shows
        // the uploader's Firebase id instead.
        holder.mUserAvatarView.setOnClickListener(v -> DialogBuilder.showImageTooltipDialog(mContext, "", StringUtils.defaultIfEmpty(photo.getUserAvatar(), SettingHelper.getDefaultAvatar())));
        holder.mUserAvatarView.setOnLongClickListener(v -> {
            DialogBuilder.showTooltipDialog(mContext, "", photo.getFireBaseId());
            return true;
        });

        // Visibility is set on every bind because holders are recycled across photos with
        // different owners.
        holder.mDeleteButton.setVisibility(showUserMenu(photo) ? View.VISIBLE : View.GONE);
        // The position read at click time (earlier removals shift rows without a rebind) is the one
        // used later to notify the removal.
        holder.mDeleteButton.setOnClickListener(v -> deletePhoto(photo, holder.getAdapterPosition()));
        // Liked photos get the accent tint and all others get the primary tint.
        holder.mLikeButton.setColorFilter(ContextCompat.getColor(mContext, photo.isLiked() ? R.color.colorAccent : R.color.colorPrimary));
        holder.mLocationButton.setVisibility(photo.canShowLocation() ? View.VISIBLE : View.GONE);
        holder.mLocationButton.setOnClickListener(v -> {
            // Alias and place are HTML-escaped before insertion, so any markup in them shows as
            // text; String.valueOf turns a null into the word null.
            final Spanned value = Html.fromHtml(String.format(mContext.getString(R.string.text_user_send_from), Html.escapeHtml(String.valueOf(photo.getUserAlias())), Html.escapeHtml(String.valueOf(photo.getPlace()))), Html.FROM_HTML_MODE_LEGACY);
            DialogBuilder.showTooltipDialog(mContext, "", value);
        });
        // The comment count goes on the button, and tapping it opens the comments screen for this
        // photo with the image view passed along.
        holder.mCommentButton.setText(StringUtils.toString(photo.getComments()));
        holder.mCommentButton.setOnClickListener(v -> GalleryCommentsActivity.launch(mContext, photo, holder.mImageView));
        Log.v(TAG, "onBindViewHolder completed");
    }

    public boolean isEmpty() {
        return mPhotoList.isEmpty();
    }

    public Photo getItem(final int pos) {
        return mPhotoList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    @Override
    public void onItemClick(final View view, final int position) {
        final Photo photo = mPhotoList.get(position);
    }

    private void deletePhoto(final Photo photo, final int pos) {
        // When offline, only a Snackbar is shown, and neither the dialog nor the server call
        // happens.
        if (!SettingHelper.isOnline()) {
            Snackbar.make(mContext.findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }
        DialogBuilder.showConfirmationDialog(mContext, mContext.getString(R.string.app_action_delete), mContext.getString(R.string.dialog_option_delete), new DialogBuilder.ConfirmationCallback() {
            @Override
            public void onYes(final DialogInterface dialog) {
                Snackbar.make(mContext.findViewById(R.id.container), R.string.dialog_option_working, Snackbar.LENGTH_SHORT).show();
                // The list and the view change only inside onSuccess, after the server call
                // reports success.
                APIPhotos.instance().Disable(mContext, photo, new AbstractAPI.APIElementCallback<Photo>() {
                    @Override
                    public void onSuccess(final int code, final Photo element) {
                        // Exceptions here are logged rather than propagated; for example,
                        // Snackbar.make throws when the container view cannot be found.
                        try {
                            // The photo is removed by object, while the notification uses the
                            // position read when delete was tapped.
                            mPhotoList.remove(photo);
                            Log.v(TAG, "Position -> " + pos + " of -> " + getItemCount());
                            // A range of one at pos has the same effect as notifyItemRemoved(pos).
                            notifyItemRangeRemoved(pos, 1);

                            Snackbar.make(mContext.findViewById(R.id.container), R.string.dialog_option_done, Snackbar.LENGTH_LONG).show();
                            AnalyticsHelper.logEvent(mContext, "EVENT_PHOTO_DELETE");
                        } catch (final Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(final int code) {
                        try {
                            // The error code is not shown, so every failure gets the same message.
                            Snackbar.make(mContext.findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                        } catch (final Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private boolean showUserMenu(final Photo photo) {
        // && binds tighter than ||, so the menu shows for an admin, or else when the photo id is
        // non-empty and equal to this installation's id; a non-admin viewing a photo with an empty
        // id never sees it.
        return SettingHelper.isAdminUser(SettingHelper.getFirebaseInstallationId()) || !StringUtils.isEmpty(photo.getFireBaseId()) && SettingHelper.getFirebaseInstallationId().equals(photo.getFireBaseId());
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they shift when a row is deleted.
        return position;
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mUserAliasTextView;
        final TextView mTimeTextView;
        final ImageView mImageView;
        final ImageView mUserAvatarView;
        final View mDeleteButton;
        final View mLocationButton;
        final ImageView mLikeButton;
        final TextView mCommentButton;
        final ItemClickListener mItemClickListener;

        public ViewHolder(final View view, final ItemClickListener clickListener) {
            super(view);
            mUserAliasTextView = view.findViewById(R.id.userAlias);
            mTimeTextView = view.findViewById(R.id.timeText);
            mImageView = view.findViewById(android.R.id.icon);
            mUserAvatarView = view.findViewById(R.id.userAvatar);
            mDeleteButton = view.findViewById(R.id.deleteButton);
            mLocationButton = view.findViewById(R.id.locationButton);
            mLikeButton = view.findViewById(R.id.likeButton);
            mCommentButton = view.findViewById(R.id.commentButton);
            mItemClickListener = clickListener;
            // A tap on the card itself goes to the adapter's onItemClick with the current
            // position.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }

    }
}

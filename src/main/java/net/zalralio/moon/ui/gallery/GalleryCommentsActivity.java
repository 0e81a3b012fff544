/*
 * Shows the comment thread of one photo and lets a logged-in user post to it. onCreate reads the
 * Photo from the intent and fills a header with the image, the author, the photo's age and,
 * optionally, its place. It also wires the list, the length-limited input and the send control.
 * Loading starts when the default-network callback registered in onPostCreate reports a network,
 * or on swipe refresh; either way reset clears the adapter and fetches from offset 0 using a key
 * built from the photo. Posting without a user first opens ProfileActivity and resumes in
 * onActivityResult, and onDestroy unregisters the network callback.
 */
package net.zalralio.moon.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Lists;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.zalralio.moon.Constants;
import net.zalralio.moon.R;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIMessages;
import net.zalralio.moon.api.rest.APIUsers;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Message;
import net.zalralio.moon.model.Photo;
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.community.CommunityAdapter;
import net.zalralio.moon.ui.login.ProfileActivity;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.GeneralUtil;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class GalleryCommentsActivity extends AppCompatActivity {

    private static final String TAG = LogHelper.makeLogTag(GalleryCommentsActivity.class);
        /**
         * Key under which getLaunchIntent stores the Photo and onCreate reads it back; its string
         * value differs from the constant's name, so senders must use the constant rather than a
         * literal.
         */
        protected static final String EXTRA_PHOTO = "EXTRA_ADVICE";
    /**
     * Matched in onActivityResult to resume a post that was interrupted by the profile screen.
     */
    private static final int REQUEST_CREATE_PROFILE_CODE = 555;
    private RecyclerView mRecyclerView;
    private CommunityAdapter mAdapter;
    private EditText mMessageEditText;
    private Photo mPhoto;
    private View mSendArea;
    private ImageView mSendButton;
    private TextView noData;
    private SwipeRefreshLayout refresh;
    private ViewSwitcher viewSwitcher;
    private LinearLayoutManager recyclerViewLayoutManager;
    /**
     * Kept so onDestroy unregisters the same object onPostCreate registered; it stays null until
     * onPostCreate runs.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // The photo arrives as a Serializable extra under EXTRA_PHOTO, as getLaunchIntent sets
        // it. Without it the activity finishes here, before any view or listener touches mPhoto.
        mPhoto = (Photo) getIntent().getSerializableExtra(EXTRA_PHOTO);
        if (mPhoto == null) {
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        viewSwitcher = findViewById(R.id.appSwitcher);
        // hideView returns to child 0 when the network is lost; child 1, the list, appears only
        // through showView.
        viewSwitcher.setDisplayedChild(0);


        mRecyclerView = findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        // Starts empty; items come only from loadNextDataFromApi pages and from successful posts.
        mAdapter = new CommunityAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        refresh = findViewById(R.id.refreshLayout);
        // Pull-to-refresh drops all loaded messages and reloads from offset 0 instead of
        // appending.
        refresh.setOnRefreshListener(this::reset);
        noData = findViewById(R.id.noData);


        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(mPhoto.getPhotoUrl());
        ImageView ivDescriptionIcon = findViewById(R.id.ivDescriptionIcon);
        ivDescriptionIcon.setOnClickListener(v -> {
            DialogBuilder.showImageTooltipDialog(GalleryCommentsActivity.this,"", mPhoto.getPhotoUrl());
        });
        Glide
                .with(this)
                .load(storageReference)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDescriptionIcon);
        ivDescriptionIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.tvPhaseDescription_Name).setVisibility(View.GONE);
        TextView tvDescriptionText = findViewById(R.id.tvDescriptionText);
        // Age of the photo, in whatever unit DateUtils.getTime shares with the stored timestamp,
        // which must be a decimal string; for example, a current time of 1000000 and a timestamp
        // of "940000" give 60000. A non-numeric timestamp makes parseLong throw here.
        long timeDiff = DateUtils.getTime() - Long.parseLong(mPhoto.getTimestamp());
        // Joins the "by" line, a separator and the relative age, then a second separator and the
        // place only when the photo has location enabled. The result is parsed as HTML, so markup
        // inside these strings is rendered.
        tvDescriptionText.setText(Html.fromHtml(
                String.format(getString(R.string.by_name), mPhoto.getUserAlias()) +
                        StringUtils.separator(1) +
                        DateUtils.getTimeString(this, timeDiff) +
                        (mPhoto.isLocationEnabled() ?
                            StringUtils.separator(1) +
                            mPhoto.getPlace()
                        : ""), Html.FROM_HTML_MODE_LEGACY)
        );


        // Both limits come from settings as numbers and are cast to int; the first caps input
        // through the length filter and the second sets where the counter turns yellow.
        final int messageLengthLimit = (int) SettingHelper.getCommunityMessageLength();
        final int messageLengthAlertLimit = (int) SettingHelper.getCommunityMessageAlertLength();
        final TextView mMessageLimitText = findViewById(R.id.messageLimitText);
        mMessageLimitText.setText(String.valueOf(messageLengthLimit));

        mSendButton = findViewById(R.id.sendButton);
        mSendArea = findViewById(R.id.sendArea);
        // Starts disabled because the field starts empty; the text watcher is what turns it on.
        mSendArea.setEnabled(false);
        mSendArea.setOnClickListener(v -> {
            // The area is disabled before posting, so repeated taps do not post twice. After a
            // post, an error or a redirect to the profile screen, it stays off until the text
            // changes.
            disableSendArea();
            createAndPostMessage(mPhoto);
        });

        mMessageEditText = findViewById(R.id.messageEditText);
        // Input beyond the limit is blocked, so remainingChars in the watcher bottoms out at 0.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(messageLengthLimit)});
        mMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters before the limit
                int remainingChars = messageLengthLimit-s.length();

                // Sending is on only for non-blank text with at least one character left. With a
                // limit of 280, typing exactly 280 characters leaves 0 and greys the button out.
                if ((s.toString().trim().length()>0) && remainingChars>0) {
                    mSendArea.setEnabled(true);
                    mSendButton.setColorFilter(ContextCompat.getColor(GalleryCommentsActivity.this,R.color.colorAccent));
                } else {
                    mSendArea.setEnabled(false);
                    mSendButton.setColorFilter(ContextCompat.getColor(GalleryCommentsActivity.this,R.color.colorText));
                }

                // With a limit of 280 and an alert length of 20, 270 typed characters leave 10 and
                // turn the counter yellow. 280 characters leave 0 and turn it red, while 250
                // characters leave 30 and keep the light colour.
                if (remainingChars>0 && remainingChars<messageLengthAlertLimit) {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(GalleryCommentsActivity.this,R.color.colorYellow));
                } else if (remainingChars<=0) {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(GalleryCommentsActivity.this,R.color.colorRed));
                } else {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(GalleryCommentsActivity.this,R.color.colorTextLight));
                }

                mMessageLimitText.setText(String.valueOf(remainingChars));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only range-insert and range-remove notifications refresh the empty label; changes
        // announced any other way leave it as it was.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                Log.d(TAG, "onItemRangeRemoved");
                noData.setVisibility(mAdapter.isEmpty()?View.VISIBLE:View.GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                Log.d(TAG, "onItemRangeInserted");
                noData.setVisibility(mAdapter.isEmpty()?View.VISIBLE:View.GONE);
            }
        });
        // Both flags are false, so the list fills top-down from the first item. onSuccess then
        // scrolls to the last position to show the bottom.
        setMessageStackDirection();

    }

    private void setMessageStackDirection() {
            recyclerViewLayoutManager.setStackFromEnd(false);
            recyclerViewLayoutManager.setReverseLayout(false);
    }

    private void showView(){
        // Network callbacks do not arrive on the main thread, so the switch and reload are posted
        // to the view's UI queue.
        getWindow().getDecorView().getRootView().post(() -> {
            viewSwitcher.setDisplayedChild(1);
            // Each time a network appears, the whole thread is fetched again from offset 0.
            reset();
        });
    }
    private void hideView(){
        getWindow().getDecorView().getRootView().post(() -> {
            refresh.setRefreshing(false);
            viewSwitcher.setDisplayedChild(0);
            Snackbar.make(findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_SHORT).show();
        });


    }

    private void reset(){
        Log.d(TAG, "Reset Item Size "+ mAdapter.getItemCount());
        // Cleared first so the offset-0 page replaces old items rather than following them.
        mAdapter.clear();
        loadNextDataFromApi(0);
    }

    public void loadNextDataFromApi(final int offset) {
        // When offline, the method returns before the spinner starts and before the API is called.
        if (!SettingHelper.isOnline()) {
            Snackbar.make(findViewById(R.id.container), SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            refresh.setRefreshing(false);
            return;
        }
        refresh.setRefreshing(true);

        // Thread key made of the photo child reference, id and title joined by underscores.
        // createAndPostMessage builds the same key, so changing one format without the other would
        // split posts from the thread.
        String photoKey = Constants.getPhotoChildReference()+"_"+mPhoto.getId()+"_"+mPhoto.getTitle();
        // Offset and page size are both sent; within this activity the offset is always 0, via
        // reset.
        APIMessages.instance().Get(this, Optional.of(photoKey), Optional.of(offset), Optional.of(SettingHelper.getPageLimitPhotoMessage()),
            new AbstractAPI.APIListCallback<Message>() {
                @Override
                public void onSuccess(int code, List<Message> elements) {

                    // The page is added in reverse of the API's order. The element the API
                    // returned first therefore sits last, where the later scroll lands.
                    mAdapter.add(Lists.reverse(elements));
                    Log.d(TAG, "Added Items: " +mAdapter.getItemCount());

                    try{
                        // notifyItemRangeInserted uses offset as its start position, which matches
                        // the adapter only while offset equals the count held before the add, as
                        // it does after reset's clear.
                        getWindow().getDecorView().getRootView().post(() -> {
                            mAdapter.notifyItemRangeInserted(offset, elements.size());
                            refresh.setRefreshing(false);
                            mRecyclerView.scrollToPosition(mAdapter.getItemCount()-1);
                        });
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }

                }

                @Override
                public void onError(int code) {
                    // The message is chosen by connectivity at the moment of failure: a generic
                    // error when online, otherwise the no-connection text.
                    Snackbar.make(findViewById(R.id.container),  SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
                    refresh.setRefreshing(false);
                }
            }
        );
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK retries, with whatever text is then in the field. Otherwise nothing is
        // posted and the send area stays off until the text changes.
        if (REQUEST_CREATE_PROFILE_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK)
                createAndPostMessage(mPhoto);
        }

    }

    private void createAndPostMessage(Photo photo) {
        User loggedUser = APIUsers.instance().getUser();
        // With no logged-in user, the post is deferred rather than dropped: the profile screen
        // opens and onActivityResult calls back here.
        if (loggedUser == null) {
            startActivityForResult(new Intent(this, ProfileActivity.class), REQUEST_CREATE_PROFILE_CODE);
            return;
        }

        String messageText = parseText();
        // Blank or whitespace-only text posts nothing, and the send area disabled by the click
        // stays disabled.
        if (StringUtils.isEmpty(messageText))
            return;

        // The pull-to-refresh spinner doubles as the progress indicator while the post is in
        // flight.
        refresh.setRefreshing(true);

        String objectID = Constants.getPhotoChildReference()+"_"+photo.getId()+"_"+photo.getTitle();
        String notificationText = String.format(getString(R.string.text_notification_new), loggedUser.getAlias());

        // Each message carries the thread key, the photo child reference, the send time and the
        // sender's current location readings. It also carries the location setting, locality, app
        // version, user and installation id as they stand at the moment of posting.
        Message newMessage = new Message(
                objectID, Constants.getPhotoChildReference(),
                messageText, notificationText,
                System.currentTimeMillis(), DateUtils.getOffsetTime(),
                LocationHelper.getLatitude(),
                LocationHelper.getLongitude(),
                SettingHelper.isLocationEnabled(),
                LocationHelper.getLocality(this),
                GeneralUtil.appVersion(this),
                loggedUser,
                SettingHelper.getFirebaseInstallationId()
        );

        APIMessages.instance().Post(this, newMessage, new AbstractAPI.APIElementCallback<Message>() {
            @Override
            public void onSuccess(int code, Message element) {

                AnalyticsHelper.logEvent(GalleryCommentsActivity.this, "EVENT_PHOTO_MESSAGE_NEW");
                // Enabled before the field is cleared, so the watcher then turns the area off.
                enableSendArea();
                mMessageEditText.setText("");
                // The server's returned element is appended at the end, so the new comment appears
                // at the bottom, next to where the list scrolls.
                mAdapter.add(element);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount()-1);
                refresh.setRefreshing(false);
                Log.d(TAG, "Info On Success "+code);

            }

            @Override
            public void onError(int code) {
                // The text stays in the field after a failure, so it can be edited and sent again.
                Log.e(TAG, "Error posting message: "+code);
                Snackbar.make(findViewById(R.id.container),  SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
                refresh.setRefreshing(false);
            }
        });

    }

    private String parseText() {
        // Trimming here matches the watcher's blank check, so leading and trailing spaces are
        // never posted.
        return mMessageEditText.getText().toString().trim();
    }

    private void enableSendArea() {
        mSendArea.setEnabled(true);
        mSendButton.setEnabled(true);
    }

    private void disableSendArea() {
        // Both the icon and the area are turned off, but the watcher re-enables only the area,
        // together with the icon's colour.
        mSendButton.setEnabled(false);
        mSendArea.setEnabled(false);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // registerDefaultNetworkCallback calls onAvailable at once if a default network already
        // exists, which is what triggers the first load.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                hideView();
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                hideView();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                hideView();
            }

            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                showView();
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);

        AnalyticsHelper.logEvent(this, "EVENT_APP_SHOW_PHOTO_COMMENTS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The parent comes from the manifest's parent-activity setting. CLEAR_TOP with
                // SINGLE_TOP returns to an existing parent instance instead of stacking a new one.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The context is cast to Activity, so this must be called from an activity. The transitionView's
     * transition name is used for the shared-element animation.
     */
    public static void launch(Context context, Photo photo, View transitionView) {
        ActivityCompat.startActivity(context, getLaunchIntent(context, photo),
                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, transitionView,
                        transitionView.getTransitionName()).toBundle());
    }

    public static Intent getLaunchIntent(Context context, Photo photo) {
        Intent intent = new Intent(context, GalleryCommentsActivity.class);
        // The Photo travels as a Serializable extra, which onCreate casts back under the same key.
        intent.putExtra(EXTRA_PHOTO, photo);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Unregisters only if onPostCreate got as far as creating the callback.
        if(connectivityManager != null && networkCallback != null){
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }
}

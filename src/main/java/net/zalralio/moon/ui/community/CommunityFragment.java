/*
 * Shows a community message feed with a composer, or a fallback layout when community is disabled
 * in settings. onCreateView builds the list, a length-limited text field and the send area, and
 * onViewCreated registers a default-network callback. When a network becomes available, the
 * switcher shows the feed and reset reloads the first page; when it is lost, the fragment shows
 * child 0 and calls showNoInternet. A send tap disables the send area and posts the trimmed text;
 * with no user yet, ProfileActivity opens and a RESULT_OK retries the post. The adapter, the
 * refresh spinner and the send controls are shared across these paths.
 */
package net.zalralio.moon.ui.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Lists;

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
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.login.ProfileActivity;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.GeneralUtil;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class CommunityFragment extends AdFragment
{
    private static final String TAG = LogHelper.makeLogTag(CommunityFragment.class);

    /**
     * Request code for ProfileActivity, matched in onActivityResult to retry the post once a
     * profile exists.
     */
    private static final int REQUEST_CREATE_PROFILE_CODE = 555;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager recyclerViewLayoutManager;
    private SwipeRefreshLayout refresh;
    private TextView noData;
    private CommunityAdapter mAdapter;
    private View mSendArea;
    private ImageView mSendButton;
    private EditText mMessageEditText;
    /**
     * Held so the same callback object can be unregistered later; it stays null until
     * onViewCreated runs with community enabled.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Child 0 shows until a network is reported available, and child 1 holds the feed.
     */
    private ViewSwitcher viewSwitcher;

    @SuppressWarnings("all")
    public void updateLocation() {
        // Needs at least one of fine or coarse permission and returns quietly with neither, so the
        // dispatcher can call it whichever one was granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The last known location can be null, for example when the device has none cached, and
        // then LocationHelper keeps its earlier value. The listener is tied to the activity, so it
        // is dropped when that activity stops.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
            if (location != null) {
                LocationHelper.setLocation(location);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the dispatcher can run updateLocation for its own request code.
        CommunityFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With community off, none of the view fields are set. onViewCreated checks the same flag
        // and returns early, so no callback, ad or load touches them.
        if (!SettingHelper.isCommunityEnabled()) {
            return inflater.inflate(R.layout.fragment_unable, container, false);
        }

        final View view = inflater.inflate(R.layout.fragment_community, container, false);

        viewSwitcher = view.findViewById(R.id.appSwitcher);
        viewSwitcher.setDisplayedChild(0);

        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(false);
        recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        // Starts empty and is filled by loadNextDataFromApi once a network is reported.
        mAdapter = new CommunityAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        noData = view.findViewById(R.id.noData);

        refresh = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh drops the current items and reloads from offset 0.
        refresh.setOnRefreshListener(this::reset);

        final int messageLengthLimit = (int) SettingHelper.getCommunityMessageLength();
        final int messageLengthAlertLimit = (int) SettingHelper.getCommunityMessageAlertLength();

        final TextView mMessageLimitText = view.findViewById(R.id.messageLimitText);
        // The counter starts at the full limit because the field is empty.
        mMessageLimitText.setText(String.valueOf(messageLengthLimit));

        mSendButton = view.findViewById(R.id.sendButton);
        mSendArea = view.findViewById(R.id.sendArea);
        // Stays disabled until the watcher sees non-blank text.
        mSendArea.setEnabled(false);

        // Sending is disabled before the post starts so a second tap cannot send the same text
        // twice. It is re-enabled by the next text change of non-blank text.
        mSendArea.setOnClickListener(v -> {
            disableSendArea();
            createAndPostMessage();
        });

        mMessageEditText = view.findViewById(R.id.messageEditText);
        mMessageEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(messageLengthLimit)});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int remainingChars = messageLengthLimit - s.length();
                // Sending needs non-blank text and at least one character to spare. With a limit
                // of 140, typing 140 characters leaves 0 and turns the area off, and spaces alone
                // also keep it off.
                if (s.toString().trim().length() > 0 && remainingChars > 0) {
                    mSendArea.setEnabled(true);
                    mSendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                } else {
                    mSendArea.setEnabled(false);
                    mSendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorText));
                }
                // For example, with limit 140 and alert 20, 125 characters leave 15 and the
                // counter turns yellow. At 0 it turns red, and from 20 upward it shows the light
                // colour.
                if (remainingChars > 0 && remainingChars < messageLengthAlertLimit) {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorYellow));
                } else if (remainingChars <= 0) {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
                } else {
                    mMessageLimitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextLight));
                }
                mMessageLimitText.setText(String.valueOf(remainingChars));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only range inserts and removes are watched, so the empty-state text is updated only when
        // the adapter reports changes in those forms.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                Log.d(TAG, "onItemRangeRemoved " + positionStart);
                noData.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                Log.d(TAG, "onItemRangeInserted " + positionStart);
                noData.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        setHasOptionsMenu(true);
        // Items are drawn oldest to newest with the list filling from the bottom, so the last
        // index is the newest message and the one scrolled to.
        setMessageStackDirection();

        return view;
    }

    private void setMessageStackDirection() {
        recyclerViewLayoutManager.setStackFromEnd(true);
        recyclerViewLayoutManager.setReverseLayout(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CREATE_PROFILE_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            // The text is still in the field, so the post runs again with the user the profile
            // screen created.
            createAndPostMessage();
        }
    }

    private void createAndPostMessage()
    {
        // Offline, the post is not tried, and the send area stays disabled until the text changes.
        // The NullPointerException covers a detached fragment or a layout with no container view.
        if (!SettingHelper.isOnline()) {
            try {
                Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
                return;
            } catch (NullPointerException e) {
                Log.v(TAG, e.getMessage());
                return;
            }
        }

        User user = APIUsers.instance().getUser();

        // With no user, the post waits for the profile screen, and onActivityResult calls this
        // method again.
        if (user == null) {
            final Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivityForResult(intent, REQUEST_CREATE_PROFILE_CODE);
            return;
        }

        // The spinner shows while the request runs and is cleared in both callbacks.
        refresh.setRefreshing(true);

        String textMessage = parseText();

        if (StringUtils.isEmpty(textMessage)) {
            return;
        }

        // The user's alias is put into the localized notification text sent with the message.
        String notificationText = String.format(getString(R.string.text_notification_new), user.getAlias());

        // The coordinates and locality are whatever updateLocation last stored in LocationHelper.
        // The messages child reference fills both of the first two arguments.
        Message message = new Message(Constants.getMessagesChildReference(), Constants.getMessagesChildReference(), textMessage, notificationText, System.currentTimeMillis(), DateUtils.getOffsetTime(), LocationHelper.getLatitude(), LocationHelper.getLongitude(), SettingHelper.isLocationEnabled(), LocationHelper.getLocality(getActivity()), GeneralUtil.appVersion(getContext()), user, SettingHelper.getFirebaseInstallationId());

        APIMessages.instance().Post(getContext(), message, new AbstractAPI.APIElementCallback<Message>()
        {
            @Override
            public void onSuccess(final int code, final Message postedMessage)
            {
                AnalyticsHelper.logEvent(getContext(), "EVENT_MESSAGE_NEW");

                // Enabled before the field is cleared, so the watcher then turns the area off.
                enableSendArea();
                mMessageEditText.setText("");
                // The new message goes at the end, the newest position under this layout.
                // Notifying the insert there lets the observer hide the empty-state text.
                mAdapter.add(postedMessage);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

                mRecyclerView.scrollToPosition(mAdapter.getItemCount() -1);

                refresh.setRefreshing(false);

                Log.d(TAG, "Info On Success " + code);
            }

            @Override
            public void onError(final int code)
            {
                Log.e(TAG, "Error posting message: " + code);

                try {
                    // The second online check picks a general error text when the device is still
                    // connected, and the no-connection text otherwise.
                    Snackbar.make(getActivity().findViewById(R.id.container), SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Log.v(TAG, e.getMessage());
                }

                refresh.setRefreshing(false);
            }
        });
    }

    private String parseText()
    {
        // Trimmed so that surrounding whitespace is neither counted as content nor sent.
        return mMessageEditText.getText().toString().trim();
    }

    private void enableSendArea()
    {
        // Both the area and the button are toggled, while the text watcher changes only the area
        // and the button tint.
        mSendArea.setEnabled(true);
        mSendButton.setEnabled(true);
    }

    private void disableSendArea()
    {
        mSendButton.setEnabled(false);
        mSendArea.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!SettingHelper.isCommunityEnabled()) {
            return;
        }

        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_COMMUNITY");

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A view made again from the back stack registers anew, so the earlier view's callback
        // goes first.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                // A network becoming available shows the feed and reloads it.
                showView();
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);

                // Losing, lost and unavailable all end in the offline view.
                hideView();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);

                hideView();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();

                hideView();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);

                try {
                    // Every capability change tries to refresh the location, which may prompt for
                    // permission. requireActivity throws when the fragment is detached, and that
                    // exception is only logged here.
                    CommunityFragmentPermissionsDispatcher.updateLocationWithPermissionCheck(CommunityFragment.this);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        };

        // The callback is registered only when community is enabled and is unregistered when the
        // next view registers its own, or in `onDestroy`. When community is disabled,
        // `networkCallback` stays null, so nothing is unregistered.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);

        // Whether the interstitial is requested depends on the community interstitial setting.
        createAdView(view, R.id.adView);
        requestNewInterstitial(SettingHelper.isAdInterstitialCommunityEnabled());
    }

    private void showView()
    {
        // Network callbacks can arrive after the view is gone; the work is then skipped. Otherwise
        // it is posted to the view so it runs on the UI thread.
        if (getView() == null) {
            return;
        }

        getView().post(() -> {
            viewSwitcher.setDisplayedChild(1);

            // Showing the feed always clears it and reloads from the first page.
            reset();
        });
    }

    private void hideView()
    {
        if (getView() == null) {
            return;
        }

        getView().post(() -> {
            // The spinner is stopped first, so a load cut off by the network loss does not leave
            // it running.
            refresh.setRefreshing(false);
            viewSwitcher.setDisplayedChild(0);

            showNoInternet();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            if (networkCallback != null) {
                // Unregisters only when onViewCreated registered a callback, which happens only
                // when community is enabled.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, the unread count is reset.
        SettingHelper.resetUnreadMessages();
    }

    private void reset() {
        // Clearing before loading at offset 0 keeps the adapter positions in line with the offset
        // passed to the API.
        Log.d(TAG, "Reset Item Size " + mAdapter.getItemCount());
        mAdapter.clear();
        loadNextDataFromApi(0);
    }

    public void loadNextDataFromApi(final int offset)  {
        if (!SettingHelper.isOnline()) {
            try {
                // The NullPointerException covers a detached fragment or a missing container view.
                // The spinner is stopped either way.
                Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Log.v(TAG, e.getMessage());
            }
            refresh.setRefreshing(false);
            return;
        }

        refresh.setRefreshing(true);

        // Requests one page of the messages child, starting at the given offset, with the page
        // size taken from settings.
        APIMessages.instance().Get(getActivity(), Optional.of(Constants.getMessagesChildReference()), Optional.of(offset), Optional.of(SettingHelper.getPageLimitMessage()), new AbstractAPI.APIListCallback<Message>()
        {
            @Override
            public void onSuccess(int code, List<Message> messages) {
                // The page is added in reverse. A page returned as a, b, c is stored as c, b, a,
                // which puts the last entry of the page at the bottom of the list.
                mAdapter.add(Lists.reverse(messages));
                Log.d(TAG, "Added Items: " + mAdapter.getItemCount());

                try {
                    // getView is null once the view is destroyed, and the resulting exception is
                    // caught and logged. In that case the spinner is not stopped here.
                    getView().post(() -> {
                        SettingHelper.resetUnreadMessages();
                        // Positions start at the requested offset. From reset that is 0, so a page
                        // of 20 fills positions 0 to 19.
                        mAdapter.notifyItemRangeInserted(offset, messages.size());
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() -1);

                        refresh.setRefreshing(false);
                    });
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(int code) {
                try {
                    // Picks the general error text when the device is still connected, and the
                    // no-connection text otherwise.
                    Snackbar.make(getActivity().findViewById(R.id.container), SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Log.v(TAG, e.getMessage());
                }

                refresh.setRefreshing(false);
            }
        });
    }
}

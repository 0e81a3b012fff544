/*
 * Shows a list of photos fetched from the photos API and lets a user with a profile pick, crop and
 * upload a new one. A default-network callback registered in onViewCreated drives the screen. When
 * a network becomes available it switches the ViewSwitcher to the list, shows the add button and
 * reloads from offset zero. When the network is lost it switches back to the offline state, and
 * each capability change refreshes the cached location through the permissions dispatcher. An
 * upload runs in a fixed order: resize and compress the bitmap, store it in Firebase Storage, then
 * post a Photo record that points at the stored object and append it to the adapter.
 */
package net.zalralio.moon.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Lists;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.zalralio.moon.Constants;
import net.zalralio.moon.R;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIPhotos;
import net.zalralio.moon.api.rest.APIUsers;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Photo;
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.login.ProfileActivity;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.CropActivity;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.GeneralUtil;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.ui.util.LogHelper;

public class GalleryFragment extends AdFragment {

    /**
     * Request code for ProfileActivity. A RESULT_OK answer in onActivityResult calls
     * selectAndUploadImage again, so a user who had to create a profile goes straight on to
     * picking a photo.
     */
    private static final int REQUEST_CREATE_PROFILE_CODE = 555;

    /**
     * Request code shared by CropActivity and the chooser in pickFromGallery. onActivityResult
     * handles both the same way, taking the image from the result intent's data URI.
     */
    public static final int REQUEST_PICK_PHOTO_CODE = 999;

    private static final String TAG = LogHelper.makeLogTag(GalleryFragment.class);

    private SwipeRefreshLayout refresh;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager recyclerViewLayoutManager;
    private View addFAB;
    private GalleryAdapter mAdapter;
    private TextView noData;
    private ViewSwitcher viewSwitcher;

    /**
     * Kept so that the same instance can be unregistered later, because unregistering needs the
     * exact object that was registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the gallery is disabled, a placeholder layout is returned and none of the fields
        // below are set, so onViewCreated checks the same setting before it touches them.
        if (!SettingHelper.isGalleryEnabled())
            return inflater.inflate(R.layout.fragment_unable, container, false);
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        viewSwitcher = view.findViewById(R.id.appSwitcher);
        // Child 0 is the offline state and stays shown until the network callback reports a
        // network and showView switches to child 1.
        viewSwitcher.setDisplayedChild(0);
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        // The adapter starts empty and is filled only by reset, through loadNextDataFromApi, once
        // a network is available.
        mAdapter = new GalleryAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        addFAB = view.findViewById(R.id.addFAB);
        addFAB.setOnClickListener((View v) -> selectAndUploadImage());
        noData = view.findViewById(R.id.noData);
        refresh = view.findViewById(R.id.refreshLayout);
        refresh.setOnRefreshListener(() -> reset());
        // Any inserted or removed range recomputes the no-data label, so its visibility always
        // follows the adapter's current emptiness.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                Log.d(TAG, "onItemRangeRemoved");
                noData.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                Log.d(TAG, "onItemRangeInserted");
                noData.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        // With reverse layout, adapter position 0 is laid out at the bottom, so callers scroll to
        // the last adapter position to bring the item added last into view.
        setStackDirection();

        return view;
    }

    private void setStackDirection() {
        recyclerViewLayoutManager.setStackFromEnd(true);
        recyclerViewLayoutManager.setReverseLayout(true);
    }

    /**
     * Both pull-to-refresh and showView end here. Clearing first makes offset 0 match the
     * adapter's first free position, which the range notification in loadNextDataFromApi relies
     * on.
     */
    private void reset() {
        Log.d(TAG, "Reset Item Size " + mAdapter.getItemCount());
        mAdapter.clear();
        loadNextDataFromApi(0);
    }

    private void selectAndUploadImage() {
        // With no signed-in user, ProfileActivity opens instead of the picker, and its RESULT_OK
        // result brings control back here.
        if (APIUsers.instance().getUser() == null) {
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class),
                    REQUEST_CREATE_PROFILE_CODE);
            return;
        }

        Log.d(TAG, "Open Image Picker");

        startActivityForResult(new Intent(getActivity(), CropActivity.class), REQUEST_PICK_PHOTO_CODE);
    }

    private void pickFromGallery(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        Intent chooser = Intent.createChooser(intent, getString(R.string.crop_select_picture));
        startActivityForResult(chooser, REQUEST_PICK_PHOTO_CODE);
    }

    /**
     * Requests one page of at most getPageLimitPhoto photos starting at offset. When offline it
     * only shows a snackbar and stops the spinner, with no request made.
     */
    public void loadNextDataFromApi(int offset) {
        if (!SettingHelper.isOnline()) {
            try {
               // getActivity() is null once the fragment is detached, and the resulting
               // NullPointerException is caught so that the spinner is still stopped below.
               Snackbar.make(getActivity().findViewById(R.id.container),
                       R.string.dialog_message_no_conection,
                       Snackbar.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Log.v(TAG, e.getMessage());
            }

            refresh.setRefreshing(false);
            return;
        }

        refresh.setRefreshing(true);

        APIPhotos.instance().Get(getContext(),
                Optional.of(Constants.getPhotoChildReference()),
                Optional.of(offset),
                Optional.of(SettingHelper.getPageLimitPhoto()),
                new AbstractAPI.APIListCallback<Photo>() {
                    @Override
                    public void onSuccess(int code, List<Photo> photos) {

                        // The page is appended in reverse order. For example, a page [A, B, C]
                        // added at offset 0 lands as C, B, A at positions 0 to 2.
                        mAdapter.add(Lists.reverse(photos));

                        Log.d(TAG, "Added Items: " + mAdapter.getItemCount());

                        try {
                            // Posting runs the notification on the view's UI thread. If the view
                            // is already gone, getView() is null, and the catch logs the failure
                            // and skips the update.
                            getView().post(() -> {
                                // For example, offset 0 with 20 photos announces positions 0 to
                                // 19. The range is correct only while offset equals the adapter's
                                // size before the add.
                                mAdapter.notifyItemRangeInserted(offset, photos.size());
                                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                                refresh.setRefreshing(false);
                            });
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code) {
                        try {
                            // The message is chosen by checking connectivity again at the time of
                            // the error, so a dropped connection shows the no-connection text
                            // instead of the generic error.
                            Snackbar.make(getActivity().findViewById(R.id.container),
                                    SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection,
                                    Snackbar.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            Log.v(TAG, e.getMessage());
                        }
                        refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Returns without doing anything unless fine or coarse location is granted. Otherwise it
     * stores the last known fix in LocationHelper, which later supplies a new photo's locality and
     * coordinates. A null last location leaves the stored value unchanged.
     */
    public void updateLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                .addOnSuccessListener(getActivity(), location -> {
                    if (location != null) {
                        LocationHelper.setLocation(location);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets a grant from the request made in
        // updateLocationWithPermissionCheck finish the location update.
        GalleryFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mirrors the early return in onCreateView, since the fields the callbacks use were never
        // set.
        if (!SettingHelper.isGalleryEnabled())
            return;
        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_PHOTO");

        ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A view made again from the back stack registers anew, so the earlier view's callback
        // goes first.
        if (networkCallback != null)
            conMan.unregisterNetworkCallback(networkCallback);
        // A default-network callback is first called right away for the current network if there
        // is one, so the initial list load happens here rather than in onCreateView.
        conMan.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                showView();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                try {
                    // Runs on every capability change, so the location is refreshed or permission
                    // is requested again each time. requireActivity throws on a detached fragment,
                    // and that is logged here.
                    GalleryFragmentPermissionsDispatcher.updateLocationWithPermissionCheck(GalleryFragment.this);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                // onLosing, onLost and onUnavailable all lead to the same offline state.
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
        });
        createAdView(view, R.id.adView);

        requestNewInterstitial(SettingHelper.isAdInterstitialGalleryEnabled());
    }

    /**
     * Network callbacks can arrive off the UI thread, so view changes are posted to the view. When
     * there is no view, there is nothing to update.
     */
    private void showView() {
        if (getView() == null)
            return;

        getView().post(() ->{
            viewSwitcher.setDisplayedChild(1);
            addFAB.setVisibility(View.VISIBLE);
            // Every reconnect reloads the list from scratch instead of resuming.
            reset();
        });
    }

    private void hideView() {
        if (getView() == null)
            return;

        getView().post(() -> {
            viewSwitcher.setDisplayedChild(0);
            addFAB.setVisibility(View.GONE);
            refresh.setRefreshing(false);
            showNoInternet();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress indicator is dismissed for every result, including cancelled ones.
        super.dismissProgress();
        if (REQUEST_CREATE_PROFILE_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            selectAndUploadImage();

            Log.d(TAG, "New profile created");
        } else if (requestCode == REQUEST_PICK_PHOTO_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadAndSavePhoto(data.getData().toString());
        }
    }

    /**
     * The spinner stays on from here until the Photo record is posted or one of the two steps
     * fails.
     */
    private void uploadAndSavePhoto(String imageUri) {
        refresh.setRefreshing(true);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        // A random UUID suffix gives each upload its own object name, so no upload overwrites
        // another.
        StorageReference storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example/photos/-" + UUID.randomUUID());

        Bitmap bmp = ImageUtils.getImageResized(getActivity(), Uri.parse(imageUri));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 80 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] data = baos.toByteArray();

        // The whole compressed image is held in memory and sent as one byte array.
        UploadTask uploadTask = storageRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                handleErrorUploadingImage(exception);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                handleSuccessUploadingImage(storageRef);
            }
        });
    }

    /**
     * The snackbar is shown only while the view still exists, and the spinner is cleared in either
     * case.
     */
    private void handleErrorUploadingImage(Exception e) {
        if (getView() != null)
            Snackbar.make(getView(), R.string.text_avatar_error, Snackbar.LENGTH_SHORT).show();
        Log.e(TAG, e.getMessage());
        refresh.setRefreshing(false);
    }

    private void handleSuccessUploadingImage(StorageReference storageRef) {
        // An upload that ends after the screen has gone posts nothing, since that needs the
        // screen's context.
        if (!isAdded())
            return;
        // The user is read again because it may have been cleared since the picker opened. Without
        // a user, the profile flow starts over and nothing is posted.
        User user = APIUsers.instance().getUser();
        if (user == null) {
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class),
                    REQUEST_CREATE_PROFILE_CODE);
            return;
        }

        // Builds the description by putting the user's alias into the localized template.
        String description = String.format(getString(R.string.photo_new_by),
                user.getAlias());

        APIPhotos.instance().Post(getContext(),
                new Photo(Constants.getPhotoChildReference(),
                        UUID.randomUUID().toString(),
                        String.valueOf(System.currentTimeMillis()),
                        String.valueOf(DateUtils.getOffsetTime()),
                        storageRef.toString(),
                        user,
                        LocationHelper.getLocality(getContext()),
                        LocationHelper.getLatitude(),
                        LocationHelper.getLongitude(),
                        SettingHelper.isLocationEnabled(),
                        GeneralUtil.appVersion(getContext()),
                        false,
                        0L,
                        SettingHelper.getFirebaseInstallationId(),
                        description),
                new AbstractAPI.APIElementCallback<Photo>() {
            @Override
            public void onSuccess(int code, Photo photo) {
                AnalyticsHelper.logEvent(GalleryFragment.this.getContext(), "EVENT_PHOTO_NEW");

                // The saved photo goes at the last adapter position, which the scroll below brings
                // into view.
                mAdapter.add(photo);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                refresh.setRefreshing(false);
                Log.d(TAG, "Info On Success " + code);
            }

            @Override
            public void onError(int code) {
                Log.e(TAG, "Error posting photo: " + code);

                try {
                    Snackbar.make(getActivity().findViewById(R.id.container),
                            SettingHelper.isOnline() ? R.string.dialog_option_error : R.string.dialog_message_no_conection,
                            Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Log.v(TAG, e.getMessage());
                }
                refresh.setRefreshing(false);
            }
                    });
    }

    /**
     * The callback exists only if onViewCreated ran with the gallery enabled, hence the null
     * check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityManager mgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null && networkCallback != null) {
            mgr.unregisterNetworkCallback(networkCallback);
        }
    }
}

/*
 * Lets the user edit a profile alias and avatar, then saves them locally and to a remote user
 * record. The activity only hosts ProfileFragment. The fragment shows the stored alias and avatar
 * and opens CropActivity for a custom image or AvatarActivity for a bundled one. It records the
 * choice in mCurrentAvatarURL together with the isAvatarCustom and isAvatarChanged flags. On
 * Accept, a custom image is first uploaded to Firebase Storage; then handleSuccess stores the
 * alias and avatar in SettingHelper and sends the user through APIUsers.Put when a user exists, or
 * APIUsers.Post otherwise, closing with RESULT_OK whether that call succeeds or fails.
 */
package net.zalralio.moon.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import net.zalralio.moon.R;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIUsers;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.User;
import net.zalralio.moon.ui.AppFragment;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.CropActivity;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.GeneralUtil;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // On recreation the fragment manager restores the existing fragment, so it keeps its state
        // instead of being replaced by a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile, new ProfileFragment())
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


    public static class ProfileFragment extends AppFragment {
        private static final String TAG = LogHelper.makeLogTag(ProfileFragment.class);
        private ImageView mImageViewAvatar;
        /**
         * Holds either a storage reference string for a bundled or stored avatar, or a local
         * content URI string from CropActivity; isAvatarCustom says which, and validateAndSave
         * uses it to decide whether an upload is needed.
         */
        private String mCurrentAvatarURL;
        private EditText mEditTextAlias;
        private boolean isAliasChanged, isAvatarCustom, isAvatarChanged;
        public static final int REQUEST_CUSTOM_AVATAR_CODE = 909;
        public static final int REQUEST_INTERNAL_AVATAR_CODE = 919;

        public static final int REQUEST_PICK_PHOTO_CODE = 999;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (!SettingHelper.isProfileEnabled()) {
                // With profiles disabled only this layout is shown, and none of the fields or
                // listeners below are set up.
                return inflater.inflate(R.layout.fragment_unable, container, false);
            } else {
                View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

                TextView introTextView = rootView.findViewById(R.id.tvProfileIntro);
                introTextView.setText(Html.fromHtml(getString(R.string.text_sign_in_description_intro), Html.FROM_HTML_MODE_LEGACY));

                mImageViewAvatar = rootView.findViewById(R.id.ivUserAvatar);
                rootView.findViewById(R.id.ivCustomAvatar).setOnClickListener(v -> selectCustomAvatar());
                rootView.findViewById(R.id.ivAppAvatar).setOnClickListener(v -> selectInternalAvatar());
                mEditTextAlias = rootView.findViewById(R.id.etUserAlias);
                // The filter caps both typed and pasted text at the configured alias length.
                mEditTextAlias.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int)SettingHelper.getAliasLengthLimit())});
                mEditTextAlias.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    // Any edit marks the alias changed, even one that restores the original text.
                    public void onTextChanged(CharSequence s, int start, int before, int count) { isAliasChanged = true; }
                });
                String alias = SettingHelper.getUserAlias();
                // Setting the stored alias fires onTextChanged and sets isAliasChanged.
                if (!StringUtils.isEmpty(alias))  mEditTextAlias.setText(alias);
                rootView.findViewById(R.id.buttonCancel).setOnClickListener(v -> finishCANCELEdition());
                rootView.findViewById(R.id.buttonAccept).setOnClickListener(v -> {
                    // With neither flag set, the activity closes with RESULT_OK without validating
                    // or saving.
                    if (!(isAvatarChanged || isAliasChanged)){
                        finishOKEdition();
                    } else {
                        validateAndSave();
                    }
                });
                // Both flags are cleared here, after the programmatic setText above, so loading
                // the stored alias does not count as a user edit.
                isAvatarChanged = isAliasChanged = false;
                return rootView;
            }
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            rootView.findViewById(R.id.scrollview).scrollTo(0, 0);
            // The stored avatar is loaded through the same path as a bundled pick; when its URL
            // resolves, this sets mCurrentAvatarURL so a save keeps it, and it also sets
            // isAvatarChanged.
            showAvatarFromRemoteStorage(SettingHelper.getUserAvatar());
        }

        /**
         * An empty alias blocks saving. An avatar change is checked before an alias change, and
         * every saving branch reaches handleSuccess, which writes both the alias and the avatar.
         */
        private void validateAndSave(){
            String alias = mEditTextAlias.getText().toString();
            if (StringUtils.isEmpty(alias)){
                mEditTextAlias.setError(getString(R.string.dialog_message_no_empty));
            } else if (isAvatarChanged){
                if (isAvatarCustom){
                    // A custom avatar is still a local URI, so it is uploaded first, and
                    // handleSuccess receives the new storage reference instead.
                    uploadAndSavePhoto(this.mCurrentAvatarURL);
                } else {
                    handleSuccess(this.mCurrentAvatarURL);
                }
            } else if (isAliasChanged){
                    handleSuccess(this.mCurrentAvatarURL);
            } else {
                finishOKEdition();
            }
        }


        private void selectCustomAvatar() {
            Intent intent = new Intent(getActivity(), CropActivity.class);
            startActivityForResult(intent, REQUEST_CUSTOM_AVATAR_CODE);
        }

        private void selectInternalAvatar() {
            Intent intent = new Intent(getActivity(), AvatarActivity.class);
            startActivityForResult(intent, REQUEST_INTERNAL_AVATAR_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
            // CropActivity returns its image as the intent data, while AvatarActivity returns a
            // URL in the "avatar" extra, so each branch checks a different part of the intent.
            if (requestCode == REQUEST_CUSTOM_AVATAR_CODE && resultCode == Activity.RESULT_OK && returnedIntent != null && returnedIntent.getData() != null) {
                showAvatarFromLocalStorage(returnedIntent.getData().toString());
            } else if (requestCode == REQUEST_INTERNAL_AVATAR_CODE && resultCode == Activity.RESULT_OK && returnedIntent != null && returnedIntent.getExtras() != null) {
                showAvatarFromRemoteStorage(returnedIntent.getStringExtra("avatar"));
            }
            // Any other result, including a cancelled picker or missing data, leaves the avatar
            // picked before and its flags as they were.
        }

        private void showAvatarFromRemoteStorage(String avatarUrl){
            try{
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReferenceFromUrl(avatarUrl);
                // Glide loads asynchronously, so the fields below are set as soon as the request
                // is queued. Only an exception from getReferenceFromUrl or the Glide call reaches
                // handleError.
                Glide.with(getActivity()).load(storageRef)
                        .dontAnimate()
                        .into(mImageViewAvatar);
                dismissProgress();
                // The reference's string form is stored rather than the URL as given, so later
                // uploads and saves use one format.
                this.mCurrentAvatarURL = storageRef.toString();
                this.isAvatarCustom = false;
                this.isAvatarChanged = true;
                Log.d(TAG, "New Remote Avatar selected " + this.mCurrentAvatarURL);
            } catch (Exception e){
                handleError(e);
            }
        }

        private void showAvatarFromLocalStorage(String avatarUrl){
            // An empty URI is ignored and the earlier selection stays.
            if (StringUtils.isEmpty(avatarUrl)) return;
            Glide.with(getActivity()).load(avatarUrl)
                    .dontAnimate()
                    .into(mImageViewAvatar);
            dismissProgress();
            this.mCurrentAvatarURL = avatarUrl;
            this.isAvatarCustom = true;
            this.isAvatarChanged = true;
            Log.d(TAG, "New Local Avatar selected " + avatarUrl);
        }

        private void uploadAndSavePhoto(String avatarUri) {
            showProgress();
            Snackbar.make(getActivity().findViewById(R.id.profileView), R.string.dialog_option_working, Snackbar.LENGTH_SHORT).show();
            // The object name joins the installation id, a dash and a random UUID, so each upload
            // creates a new object and earlier ones are not overwritten.
            StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://sample-bucket.example/avatars/users/" + SettingHelper.getFirebaseInstallationId() + "-" + UUID.randomUUID());
            Bitmap bitmap = ImageUtils.getImageResized(getActivity(), Uri.parse(avatarUri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, and Android ignores the quality argument for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            // On failure, handleError hides the progress and leaves the screen open for another
            // try. On success, the saved avatar is the uploaded object's reference, not the local
            // URI.
            storageRef.putBytes(out.toByteArray())
                .addOnFailureListener(this::handleError)
            .addOnSuccessListener(taskSnapshot -> {
                handleSuccess(storageRef.toString());
            });
        }

        private void handleError(Exception exception){
            dismissProgress();
            // The upload result arrives asynchronously, and by then the fragment's view may be
            // gone, so the snackbar is only shown when a view still exists.
            if (getView() != null) Snackbar.make(getView(), R.string.text_avatar_error, Snackbar.LENGTH_LONG).show();
            Log.e(TAG, "handleError " + exception.getMessage());
        }

        private void handleSuccess(String avatarUri){
            try{
                // A failure to show the toast is ignored, so the save still goes on.
                Toast.makeText(getContext(),R.string.dialog_option_done, Toast.LENGTH_SHORT).show();
            } catch (Exception e){}
            // Local settings are written before the remote call, so they are kept even if that
            // call fails.
            SettingHelper.setUserAvatar(avatarUri);
            String alias = mEditTextAlias.getText().toString();
            SettingHelper.setUserAlias(alias);
            Log.d(TAG, "New User Profile - Alias: " + SettingHelper.getUserAlias() + " photo: " + SettingHelper.getUserAvatar());
            // An existing user is updated in place with fresh token, device, app and time-offset
            // values. Otherwise a new user is built with id 0L and the installation id.
            User user = APIUsers.instance().getUser();
            if (user != null){
                user.setAlias(alias);
                user.setAvatarUrl(avatarUri);
                user.setToken(SettingHelper.instance(getContext()).getFirebaseToken());
                user.setDeviceId(GeneralUtil.getDeviceId(getActivity()));
                user.setAppId(GeneralUtil.appVersion(getActivity()));
                user.setTimeoffset(String.valueOf(DateUtils.getOffsetTime()));
                APIUsers.instance().Put(getActivity(), user, new AbstractAPI.APIElementCallback<User>() {
                    @Override
                    public void onSuccess(int httpStatus, User userUpdated) {
                        // The returned user replaces the cached one, so the next save goes through
                        // Put with the server's copy.
                        APIUsers.instance().setUser(userUpdated);
                        Log.d(TAG, "User Updated");
                        AnalyticsHelper.logEvent(getActivity(), "EVENT_USER_UPDATE");
                        finishOKEdition();
                    }
                    @Override
                    public void onError(int error) {
                        Log.d(TAG, "Error updating user");
                        // The activity still closes with RESULT_OK, since alias and avatar are
                        // already stored locally.
                        finishOKEdition();
                    }
                });
            } else {
                User newUser = new User(
                        0L,
                        alias,
                        avatarUri,
                        SettingHelper.instance(getContext()).getFirebaseToken(),
                        GeneralUtil.getDeviceId(getActivity()),
                        SettingHelper.getFirebaseInstallationId(),
                        GeneralUtil.appVersion(getActivity()),
                        String.valueOf(DateUtils.getOffsetTime()));
                APIUsers.instance().Post(getActivity(), newUser, new AbstractAPI.APIElementCallback<User>() {
                    @Override
                    public void onSuccess(int httpStatus, User userCreated) {
                        // After this, APIUsers holds a user, so later saves take the update
                        // branch.
                        APIUsers.instance().setUser(userCreated);
                        Log.d(TAG, "User Created " + userCreated.getId());
                        AnalyticsHelper.logEvent(getActivity(), "EVENT_USER_NEW");
                        finishOKEdition();
                    }
                    @Override
                    public void onError(int error) {
                        Log.d(TAG, "Error updating user");
                        // Creation failing also closes with RESULT_OK, and the next save tries
                        // Post again because no user was cached.
                        finishOKEdition();
                    }
                });
            }
        }

        /**
         * API callbacks can arrive after the fragment has left its activity; the catch logs the
         * resulting exception instead of letting it crash the app.
         */
        private void finishOKEdition(){
            try{
                dismissProgress();
                FragmentActivity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            } catch (Exception e){
                Log.e(TAG, "finishOKEdition ERROR" + e.getMessage());
            }
        }

        /**
         * Uses the same guard as finishOKEdition but reports RESULT_CANCELED, and nothing is saved
         * on this path.
         */
        private void finishCANCELEdition(){
            try{
                dismissProgress();
                FragmentActivity activity = getActivity();
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
            } catch (Exception e){
                Log.e(TAG, "finishCANCELEdition ERROR" + e.getMessage());
            }
        }

    }

}

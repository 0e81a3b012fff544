/*
 * Shows a grid of avatar images stored in Firebase Storage and returns the one the user taps to
 * the activity that started it. The adapter takes its count from APIAvatar.size() and, for each
 * cell, turns APIAvatar.getAvatar(position) into a storage reference that Glide loads into an
 * ImageView. A tap maps the same position back to its URL and finishes with RESULT_OK and an
 * "avatar" extra. The activity's single progress bar is shown when a cell starts loading and
 * hidden when Glide reports that load done or failed.
 */
package net.zalralio.moon.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import net.zalralio.moon.R;
import net.zalralio.moon.api.remote.APIAvatar;
import net.zalralio.moon.ui.util.LogHelper;

public class AvatarActivity extends AppCompatActivity {

    private static final String TAG = LogHelper.makeLogTag(AvatarActivity.class);
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatars);

        GridView gridview = findViewById(R.id.avatargridview);

        // The adapter reads mProgressBar, which is assigned on the next line; getView only runs
        // during layout, after onCreate has returned.
        gridview.setAdapter(new AvatarAdapter(AvatarActivity.this));
        mProgressBar = findViewById(R.id.progressBar);
        // The click position indexes the same APIAvatar list the adapter draws, so tapping the
        // fourth cell returns APIAvatar.getAvatar(3).
        gridview.setOnItemClickListener((parent, v, position, id) -> avatarSelected(APIAvatar.getAvatar(position)));
    }

    /**
     * ProfileFragment reads the returned URL with getStringExtra("avatar"), so the key must match
     * on both sides.
     */
    private void avatarSelected(String avatarUrl){
        Intent intent = new Intent();
        intent.putExtra("avatar", avatarUrl);
        setResult(RESULT_OK,intent);
        finish();
    }

    public class AvatarAdapter extends BaseAdapter {
        private final Context mContext;

        public AvatarAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return APIAvatar.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // returns an ImageView for each avatar, reusing convertView when possible
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A new ImageView gets its size, crop and padding once; a recycled convertView already
            // carries them and only needs a new image.
            int sizeImage = getResources().getDimensionPixelSize(R.dimen.image_size);
            if (convertView == null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.small_margin);
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(sizeImage, sizeImage));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(padding, padding,
                        padding, padding);
            } else {
                imageView = (ImageView) convertView;
            }
            mProgressBar.setVisibility(View.VISIBLE);
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl(APIAvatar.getAvatar(position));
            Glide.with(mContext)
                    .load(storageRef)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal handling, so the
                            // drawable or error still reaches the ImageView target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .dontAnimate()
                    .into(imageView);

            return imageView;
        }
    }
}

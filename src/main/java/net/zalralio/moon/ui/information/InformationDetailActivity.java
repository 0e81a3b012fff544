/*
 * Shows one Information entry, with a collapsing toolbar whose title and backdrop image come from
 * the entry, and hosts InformationDetailFragment for the body. Callers use launch, which builds
 * the intent with getLaunchIntent and starts it with a scene transition from a shared view. The
 * entry travels as a Serializable extra, and onCreate finishes the activity at once when the extra
 * is missing. The fragment is added only on first creation, because after recreation the fragment
 * manager restores the existing one.
 */
package net.zalralio.moon.ui.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import net.zalralio.moon.R;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.Information;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * An activity showing the details of a single information entry.
 */
public class InformationDetailActivity extends AppCompatActivity {

    /**
     * This key is used both for the intent extra here and for the argument bundle in
     * InformationDetailFragment.
     */
    protected static final String EXTRA_INFORMATION = "EXTRA_ADVICE";

    private static final String TAG = LogHelper.makeLogTag(InformationDetailActivity.class);

    /**
     * parent must be an Activity, or the cast throws ClassCastException. transitionView's
     * transition name pairs it with the view of the same name in the started activity.
     */
    public static void launch(Context parent, Information information, View transitionView) {

        ActivityCompat.startActivity(parent,
                getLaunchIntent(parent, information),
                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) parent,
                        transitionView,
                        transitionView.getTransitionName())
                        .toBundle());
    }

    public static Intent getLaunchIntent(Context context, Information data) {
        Intent intent = new Intent(context, InformationDetailActivity.class);
        intent.putExtra(EXTRA_INFORMATION, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collapsible_detail);

        // Without the extra there is nothing to show, so the activity finishes and returns before
        // any view is filled.
        Information information = (Information) getIntent().getSerializableExtra(EXTRA_INFORMATION);
        if (information == null) {
            finish();
            return;
        }
        // The title is computed once and used for both the collapsing toolbar and the action bar.
        String title = StringUtils.getText(information.getNameKey(), getApplicationContext());

        CollapsingToolbarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        // If the layout has no toolbar_layout, the backdrop image and title colours are skipped
        // and only the action bar title is set.
        if (appBarLayout != null) {
            appBarLayout.setTitle(title);
            ImageView backdropView = appBarLayout.findViewById(R.id.backdrop);

            // The backdrop loads the same image URI as the list row, so the shared-element
            // transition runs between matching images.
            StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(information.getImageUri());

            Glide.with(this)
                    .load( imageRef )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(backdropView);

            appBarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.colorAccent));
            appBarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        // Support Toolbar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // On recreation the fragment manager has already restored the fragment, and replacing it
        // here would create a second instance. commitAllowingStateLoss does not throw if state was
        // already saved. The hemisphere setting is read at this point and fixed into the
        // fragment's arguments.
        if (savedInstanceState == null) {
            // Fragment Detail.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.section_detail_container,
                            InformationDetailFragment.createInstance(
                                    information,
                                    SettingHelper.isSouthernHemisphere()))
                    .commitAllowingStateLoss();

        }
    }
}

/*
 * Builds the body of the detail screen for one Information entry: an optional general description
 * row, then one row per InformationItem that APIInformation returns for that entry. All rows come
 * from the same include layout and are added in order to a LinearLayout, so every item is inflated
 * up front. The entry and a showRotated flag come from the arguments set by createInstance. When
 * the flag is set and an item has a rotated image URI, that image is shown and opened in place of
 * the normal one.
 */
package net.zalralio.moon.ui.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import net.zalralio.moon.R;
import net.zalralio.moon.api.remote.APIInformation;
import net.zalralio.moon.api.remote.InformationItem;
import net.zalralio.moon.model.Information;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * A fragment representing a single information entry.
 */
public class InformationDetailFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView, so each instance keeps its own value, also after
     * the process is recreated.
     */
    private boolean showRotated;

    /**
     * Arguments exist only when the fragment is built here; an instance made with the plain
     * constructor has no arguments, and getArguments in onCreateView is then null.
     */
    public static InformationDetailFragment createInstance(Information information,
                                                           boolean showRotated) {
        InformationDetailFragment fragment = new InformationDetailFragment();

        // Information data as arguments in bundle.
        Bundle arguments = new Bundle();
        arguments.putSerializable(InformationDetailActivity.EXTRA_INFORMATION, information);

        // This key must match the one read back in onCreateView.
        arguments.putBoolean("showRotated", showRotated);

        fragment.setArguments(arguments);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_collapsible_detail, container, false);
        LinearLayout detailsContainer = rootView.findViewById(R.id.detailsDescriptionContainer);

        Information information = (Information) getArguments().getSerializable(InformationDetailActivity.EXTRA_INFORMATION);
        // Reading the flag from the arguments keeps the value the activity chose at creation, even
        // if the setting changes later.
        showRotated = getArguments().getBoolean("showRotated");
        String description = information.getDescriptionKey();
        // The general row appears only for a non-empty description key, and its icon and name
        // views are hidden.
        if (!StringUtils.isEmpty(description)) {
            View rowView = inflater.inflate(R.layout.include_general_description, detailsContainer, false);

            // hide unused fields
            rowView.findViewById(R.id.ivDescriptionIcon).setVisibility(View.GONE);
            rowView.findViewById(R.id.tvPhaseDescription_Name).setVisibility(View.GONE);

            TextView descriptionTextView = rowView.findViewById(R.id.tvDescriptionText);
            descriptionTextView.setText(StringUtils.getHTML(description, getContext()));
            detailsContainer.addView(rowView);
        }

        // Items are loaded on every onCreateView and added in the order returned; no row is reused
        // between items.
        APIInformation.instance().loadItems(information).forEach((InformationItem informationItem) -> {
            View rowView = inflater.inflate(R.layout.include_general_description, detailsContainer, false);
            ImageView imageView = rowView.findViewById(R.id.ivDescriptionIcon);
            TextView descriptionTextView = rowView.findViewById(R.id.tvDescriptionText);
            rowView.findViewById(R.id.tvPhaseDescription_Name).setVisibility(View.GONE);

            descriptionTextView.setText(StringUtils.getHTML(informationItem.getDescriptionKey(), getContext()));

            // With no image URI the icon is hidden. Example: showRotated is true but the rotated
            // URI is empty, so the normal URI is loaded.
            if (!StringUtils.isEmpty(informationItem.getImageUri())) {

                StorageReference imageRef;
                if (showRotated && !StringUtils.isEmpty(informationItem.getImageRotatedUri())) {
                    imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(informationItem.getImageRotatedUri());
                } else {
                    imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(informationItem.getImageUri());
                }

                Glide.with(getContext())
                        .load(imageRef)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Only large items open a dialog on tap. It uses the same rotated-or-normal choice as
            // the shown image, so the dialog matches the row. A large item without an image keeps
            // a GONE icon, which takes no clicks.
            if (informationItem.isLarge()) {
                imageView.setOnClickListener(view -> {

                    String image;
                    if (showRotated && !StringUtils.isEmpty(informationItem.getImageRotatedUri())) {
                        image = informationItem.getImageRotatedUri();
                    } else {
                        image = informationItem.getImageUri();
                    }

                    // The dialog gets an empty title and the raw URI string, not the Storage
                    // reference built above.
                    DialogBuilder.showImageTooltipDialog(getActivity(), "", image);
                });

            }

            detailsContainer.addView(rowView);
        });


        return rootView;
    }
}

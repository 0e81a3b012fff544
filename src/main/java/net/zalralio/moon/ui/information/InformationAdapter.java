/*
 * Binds a list of Information entries to RecyclerView rows. Each row shows a title, an HTML
 * description cut to five lines, and an image loaded from Firebase Storage through Glide. Each
 * ViewHolder sends its row clicks to the adapter, which is the ItemClickListener. The adapter
 * opens InformationDetailActivity with the clicked entry and uses the row's icon as the
 * shared-element view. An itemClicked flag blocks further launches after the first click until
 * setItemClicked(false) clears it, which InformationFragment does in onResume.
 */
package net.zalralio.moon.ui.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Information;
import net.zalralio.moon.ui.util.ItemClickListener;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Provide views to RecyclerView with supplied information.
 */
public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.ViewHolder> implements ItemClickListener {

    private static final String TAG = LogHelper.makeLogTag(InformationAdapter.class);
    private final Context mContext;
    /**
     * The accent colour is looked up once in the constructor, so each bind reuses the int instead
     * of reading the resource again.
     */
    private final int color;

    /**
     * The list is held exactly as passed in. getItemCount treats null as empty, but getItem,
     * onBindViewHolder and onItemClick index into it directly.
     */
    public final List<Information> mInformationList;
    /**
     * Set by the first click and cleared only through setItemClicked. Two fast taps therefore
     * start only one detail activity.
     */
    private boolean itemClicked;

    // Constructor
    public InformationAdapter(Context pContext, List<Information> dataSet) {
        this.mContext = pContext;
        this.mInformationList = dataSet;
        this.color = ContextCompat.getColor(pContext, R.color.colorAccent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_description, viewGroup, false);

        // The adapter passes itself as the listener, so every holder's click ends up in
        // onItemClick.
        return new ViewHolder(v, this);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(InformationAdapter.ViewHolder viewHolder, final int position) {
        final Information information = mInformationList.get(position);
        viewHolder.mTitleTextView.setText(StringUtils.getText(information.getNameKey(), mContext));
        viewHolder.mDescriptionTextView.setText(StringUtils.getHTML(information.getDescriptionKey(), mContext));
        // The constructor hides this view in every row; the colour is still applied on each bind.
        viewHolder.mImageNameTextView.setTextColor(color);

        // The entry's image URI is turned into a Storage reference for Glide, which cross-fades
        // the image into the row icon.
        StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(information.getImageUri());

        Glide.with(mContext)
                .load(imageRef)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.mImageView);
    }

    public Information getItem(int position) {
        return mInformationList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mInformationList == null ? 0 : mInformationList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView mTitleTextView;
        final TextView mImageNameTextView;
        final TextView mImageSubNameTextView;
        final TextView mDescriptionTextView;
        final ImageView mImageView;
        final ItemClickListener mItemClickListener;

        public ViewHolder(View v, ItemClickListener itemClickListener) {
            super(v);

            // The description, title and icon use the framework ids text1, text2 and icon, so
            // item_description must declare them with those ids.
            mTitleTextView = v.findViewById(android.R.id.text1);
            mImageNameTextView = v.findViewById(R.id.textViewImageName);
            mImageSubNameTextView = v.findViewById(R.id.textViewImageSubName);
            mDescriptionTextView = v.findViewById(android.R.id.text2);
            mImageView = v.findViewById(android.R.id.icon);

            this.mItemClickListener = itemClickListener;
            // Rows show at most five description lines, and the name and sub-name views never show
            // in this list.
            mDescriptionTextView.setMaxLines(5);
            mImageNameTextView.setVisibility(View.GONE);
            mImageSubNameTextView.setVisibility(View.GONE);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current adapter position, which can differ from
            // the position it was bound at if the data changed since.
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Example: on the first tap the flag is false, so it is set and the detail opens. A second
        // tap before onResume finds it true and does nothing.
        if (!itemClicked) {
            itemClicked = true;
            // The icon inside the clicked row becomes the shared element, keyed by its transition
            // name.
            final View imageView = view.findViewById(android.R.id.icon);
            InformationDetailActivity.launch(mContext, mInformationList.get(position), imageView);
        }
    }

    public void setItemClicked(boolean itemClicked) {
        this.itemClicked = itemClicked;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes if it moves within the list.
        return position;
    }
}

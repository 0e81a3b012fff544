/*
 * Binds a list of Event objects to RecyclerView rows, each showing a localized title, a formatted
 * date, an HTML description, a day-count line and an image that Glide loads from a Firebase
 * Storage reference. Tapping a row reaches onItemClick through the ViewHolder's click listener.
 * onItemClick builds a longer description that adds the event's locations and shows it in a
 * tooltip dialog. The list is held by reference and never changed here, and the optional hideWhen
 * flag hides the day-count line on every row.
 */
package net.zalralio.moon.ui.events;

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

import java.util.Arrays;
import java.util.List;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Event;
import net.zalralio.moon.ui.util.DateUtils;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.ItemClickListener;
import net.zalralio.moon.ui.util.StringUtils;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> implements ItemClickListener {

    private final Context mContext;
    public final List<Event> mEventList;
    /**
     * When true, every row hides the day-count text; the two-argument constructor sets it to
     * false.
     */
    private final boolean hideWhen;

    public EventAdapter(final Context context, final List<Event> data) {
        this(context, data, false);
    }

    public EventAdapter(final Context context, final List<Event> data, final boolean hideWhen) {
        mContext = context;
        // The caller's list is stored by reference rather than copied.
        mEventList = data;
        this.hideWhen = hideWhen;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_description, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Event event = mEventList.get(position);
        final String date = StringUtils.formatDate(event.getTimestamp());
        // A negative count selects the past-tense string below, and either way the absolute value
        // is printed, so -3 and 3 both display 3.
        final long when = DateUtils.daysBetween(System.currentTimeMillis(), event.getTimestamp());
        // Events for which isToday holds get the accent color on their date text; all others use
        // the normal text color.
        final int color = ContextCompat.getColor(mContext, event.isToday() ? R.color.colorAccent : R.color.colorText);
        holder.mTitleTextView.setText(StringUtils.getText(event.getNameKey(), mContext));
        holder.mImageNameTextView.setText(date);
        holder.mImageNameTextView.setTextColor(color);
        holder.mDescriptionTextView.setText(StringUtils.getHTML(event.getDescriptionKey(), mContext));
        // The row preview caps the description at five lines; onItemClick shows the full text.
        holder.mDescriptionTextView.setMaxLines(5);
        holder.mImageSubNameTextView.setText(String.format(when < 0 ? mContext.getString(R.string.eclipse_when_past) : mContext.getString(R.string.eclipse_when), Math.abs(when)));
        // Visibility is reset on each bind because holders are recycled between rows.
        holder.mImageSubNameTextView.setVisibility(hideWhen ? View.GONE : View.VISIBLE);
        holder.mImageView.setPadding(8, 4, 4, 4);
        final StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(event.getImageUri());
        Glide.with(mContext).load(reference).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mImageView);
    }

    public Event getItem(final int pos) {
        return mEventList.get(pos);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, so the RecyclerView binds nothing.
        return mEventList == null ? 0 : mEventList.size();
    }

    @Override
    public void onItemClick(final View view, final int position) {
        final Event event = mEventList.get(position);
        final String text = StringUtils.getText(event.getDescriptionKey(), mContext);
        final StringBuilder description = new StringBuilder(text);
        // The location is a comma-separated list of indexes into the
        // eclipse_description_where_array resource. Each index is parsed with Integer.parseInt, so
        // a non-numeric or out-of-range entry throws. For "0,2" the builder becomes places[0], ",
        // ", places[2], ", ".
        if (!StringUtils.isEmpty(event.getLocation())) {
            final String[] locations = event.getLocation().split(",");
            if (locations.length > 0) {
                final String[] places = mContext.getResources().getStringArray(R.array.eclipse_description_where_array);
                final StringBuilder builder = new StringBuilder();
                Arrays.stream(locations).forEach(loc -> builder.append(places[Integer.parseInt(loc)]).append(", "));
                // The joined places are appended after a separator, through the eclipse_happens_in
                // format string.
                description.append(StringUtils.separator(1)).append(String.format(mContext.getString(R.string.eclipse_happens_in), builder.toString()));
            }
        }
        DialogBuilder.showTooltipDialog(mContext, "", StringUtils.toHTML(description.toString(), mContext));
    }

    @Override
    public long getItemId(final int position) {
        // The id is the row position, so it changes when rows move.
        return position;
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mTitleTextView;
        final TextView mImageNameTextView;
        final TextView mImageSubNameTextView;
        final TextView mDescriptionTextView;
        final ImageView mImageView;
        final ItemClickListener mItemClickListener;

        public ViewHolder(final View view, final ItemClickListener clickListener) {
            super(view);
            mTitleTextView = view.findViewById(android.R.id.text1);
            mImageNameTextView = view.findViewById(R.id.textViewImageName);
            mImageSubNameTextView = view.findViewById(R.id.textViewImageSubName);
            mDescriptionTextView = view.findViewById(android.R.id.text2);
            mImageView = view.findViewById(android.R.id.icon);
            mItemClickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Passes the row's current adapter position to the adapter, not the position at bind
            // time.
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }

    }
}

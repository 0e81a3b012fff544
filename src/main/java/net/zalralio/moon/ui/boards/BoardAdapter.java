/*
 * Binds a list of boards to rows showing a title, a start date coloured by validity, an HTML
 * description and an optional image from Firebase Storage loaded with Glide. Each row's holder
 * passes clicks back to the adapter through ItemClickListener, and the adapter opens a dialog with
 * that board's description. The list is held by reference, so whoever changes it must also notify
 * the adapter.
 */
package net.zalralio.moon.ui.boards;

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
import net.zalralio.moon.model.Board;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.ItemClickListener;
import net.zalralio.moon.ui.util.StringUtils;

public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> implements
    ItemClickListener {

  private final Context mContext;
  /**
   * The caller's list itself, not a copy; changes made through it are only drawn after a notify
   * call.
   */
  public final List<Board> boardList;


  public BoardAdapter(Context context, List<Board> boardList) {
    this.mContext = context;
    this.boardList = boardList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(mContext).inflate(R.layout.item_description, parent, false);
    return new ViewHolder(itemView, this);
  }


  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    Board board = boardList.get(position);

    String dateDay = StringUtils.formatDate(board.getStartTimestamp());

    // Valid boards show their date in the accent colour, all others in the plain text colour.
    int col = board.isValid() ? ContextCompat.getColor(mContext, R.color.colorAccent)
        : ContextCompat.getColor(mContext, R.color.colorText);

    holder.mTextViewTitle.setText(StringUtils.getText(board.getNameKey(), mContext));
    holder.mTextViewDay.setText(dateDay);
    holder.mTextViewDay.setTextColor(col);

    holder.mTextViewDescription
        .setText(StringUtils.getHTML(board.getDescriptionKey(), mContext));

    String imageKey = board.getImageUri();
    // Visibility is set in both branches because a recycled holder may still carry the state of
    // the row it showed before.
    if (StringUtils.isEmpty(imageKey)) {
      holder.mImageView.setVisibility(View.GONE);
    } else {
      holder.mImageView.setVisibility(View.VISIBLE);
      // getReferenceFromUrl accepts only Firebase Storage URLs and throws IllegalArgumentException
      // for any other value.
      StorageReference storageRef = FirebaseStorage.getInstance()
          .getReferenceFromUrl(imageKey);
      Glide.with(mContext)
          .load(storageRef)
          .transition(DrawableTransitionOptions.withCrossFade())
          .into(holder.mImageView);
    }

  }

  public Board getItem(int position) {
    return boardList.get(position);
  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows, so nothing is bound.
    return boardList == null ? 0 : boardList.size();
  }


  @Override
  public long getItemId(int position) {
    // The id is the position, so it changes whenever rows shift.
    return position;
  }

  @Override
  public void onItemClick(View v, int pos) {
    Board board = boardList.get(pos);
    // Opens with an empty title and the same HTML description the row shows.
    DialogBuilder.showTooltipDialog(mContext, "", StringUtils.getHTML(board.getDescriptionKey(), mContext));
  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final TextView mTextViewTitle;
    final TextView mTextViewDay;
    final TextView mTextViewDescription;
    final ImageView mImageView;
    final ItemClickListener mItemClickListener;

    public ViewHolder(View itemView, ItemClickListener listener) {

      super(itemView);

      // These framework ids must exist in item_description, or the fields are null and binding
      // fails.
      mTextViewTitle = itemView.findViewById(android.R.id.text1);
      mTextViewDay = itemView.findViewById(R.id.textViewImageName);
      mTextViewDescription = itemView.findViewById(android.R.id.text2);
      mImageView = itemView.findViewById(android.R.id.icon);

      mItemClickListener = listener;
      itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
      // Hands the row's current position, not the one at bind time, to the adapter.
      mItemClickListener.onItemClick(v, getAdapterPosition());
    }

  }
}

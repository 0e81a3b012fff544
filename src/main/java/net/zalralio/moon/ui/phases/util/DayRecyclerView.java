/*
 * A RecyclerView that shows either itself or an optional empty view, depending on its adapter's
 * item count. setAdapter moves one shared data observer from the old adapter to the new one. Both
 * setAdapter and the observer's onChanged call updateEmptyView, so visibility is rechecked when
 * the adapter is replaced or reports a full change. Only onChanged is overridden, so range calls
 * such as notifyItemInserted leave visibility as it is.
 */
package net.zalralio.moon.ui.phases.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view instead of itself
 * when its adapter has no items.
 */


public class DayRecyclerView extends RecyclerView {

    private View mEmptyView;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public DayRecyclerView(Context context) {
        super(context);
    }

    public DayRecyclerView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    public DayRecyclerView(Context context,
                              AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting the empty view does not refresh visibility by itself; it only takes effect on the
     * next setAdapter or onChanged, so set it before setAdapter to get the correct initial state.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering the shared observer keeps a replaced adapter from still toggling this
        // view's visibility.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Nothing changes until both an empty view and an adapter exist. After that exactly one of
        // the two is VISIBLE: with 0 items the empty view shows and the list is GONE; with 1 or
        // more it is the other way round.
        if (mEmptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

}

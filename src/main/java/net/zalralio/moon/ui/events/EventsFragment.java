/*
 * Shows the list of events in a swipe-to-refresh RecyclerView, or the fragment_unable layout when
 * events are disabled in settings. onCreateView sets up the list and refresh views, onViewCreated
 * registers for preference changes and runs the first update, and onDestroy unregisters. Each
 * update swaps in a new EventAdapter built from either future or all events, depending on the
 * hide-past-events setting. A change to the pref_hide_events_enabled key therefore refreshes the
 * list at once.
 */
package net.zalralio.moon.ui.events;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.zalralio.moon.R;
import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.util.AnalyticsHelper;
import net.zalralio.moon.ui.util.LogHelper;

public class EventsFragment extends AdFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = LogHelper.makeLogTag(EventsFragment.class);

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout refresh;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // When events are disabled, mRecyclerView and refresh stay null; onViewCreated makes the
        // same check and returns before update could use them.
        if (!SettingHelper.isEventsEnabled()) {
            return inflater.inflate(R.layout.fragment_unable, container, false);
        }
        final View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        mRecyclerView = rootView.findViewById(android.R.id.list);
        // improve performance if you know that changes in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        refresh = rootView.findViewById(R.id.refreshLayout);
        // A swipe rebuilds the adapter, and update then stops the spinner.
        refresh.setOnRefreshListener(this::update);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!SettingHelper.isEventsEnabled()) {
            return;
        }
        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_EVENTS");
        // The listener is registered only when events are enabled, while onDestroy unregisters it
        // in every case.
        SettingHelper.registerOnSharedPreferenceChangeListener(this);
        update();
        createAdView(view, R.id.adView);
        requestNewInterstitial(SettingHelper.isAdInterstitialEventsEnabled());
    }

    @Override
    public void onDestroy() {
        SettingHelper.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void update() {
        // A fresh adapter is created on each call rather than changing the old list.
        final EventAdapter adapter = new EventAdapter(getActivity(), SettingHelper.isHidePastEvents() ? APIEvents.instance().getFutureEvents() : APIEvents.instance().getAllEvents());
        mRecyclerView.setAdapter(adapter);
        // Clears the refresh indicator whether update came from a swipe, the first load or a
        // preference change.
        refresh.setRefreshing(false);
        Log.d(TAG, "updated " + adapter.getItemCount());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_hide_events_enabled".equals(key)) {
            update();
        }
    }

}

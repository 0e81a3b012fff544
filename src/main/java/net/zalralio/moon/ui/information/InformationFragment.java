/*
 * Shows the Information entries in a RecyclerView backed by InformationAdapter, or an "unable"
 * layout when the information setting is off. onCreateView sets up the list, and onViewCreated
 * fills it, logs an analytics event and sets up the banner and interstitial ads. onResume clears
 * the adapter's click guard so an entry can be opened again after returning from the detail
 * screen.
 */
package net.zalralio.moon.ui.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.zalralio.moon.R;
import net.zalralio.moon.api.remote.APIInformation;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.util.AnalyticsHelper;

/**
 * Show Information list UI.
 */
public class InformationFragment extends AdFragment {

    private InformationAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the section is disabled, mRecyclerView and mAdapter stay null, and the later
        // callbacks must check the same setting.
        if (!SettingHelper.isInformationEnabled()) {
            return inflater.inflate(R.layout.fragment_unable, container, false);
        }
        View view = inflater.inflate(R.layout.fragment_information, container, false);

        mRecyclerView = view.findViewById(android.R.id.list);
        // Fixed size tells the RecyclerView that changes to its rows do not resize it.
        mRecyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here keeps this method away from mRecyclerView, which is null when the unable
        // layout was inflated.
        if (!SettingHelper.isInformationEnabled()) {
            return;
        }
        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_INFORMATION");

        // The activity is passed as context because InformationDetailActivity.launch casts it to
        // Activity.
        mAdapter = new InformationAdapter(getActivity(), APIInformation.instance().getInformation());
        mRecyclerView.setAdapter(mAdapter);

        createAdView(view, R.id.adView);
        requestNewInterstitial(SettingHelper.isAdInterstitialInformationEnabled());
    }

    @Override
    public void onResume() {
        super.onResume();
        // No adapter exists when the information section is disabled.
        if (this.mAdapter != null) {
            // Without this reset, the adapter's guard would stay set after the first launch and
            // block every later tap.
            this.mAdapter.setItemClicked(false);
        }

    }
}

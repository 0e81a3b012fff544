/*
 * Shows the fragment_unable layout in every case. When contributions are enabled in settings, it
 * also logs a board-view analytics event, fills the banner ad slot and requests an interstitial as
 * configured.
 */
package net.zalralio.moon.ui.contributions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalralio.moon.R;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.util.AnalyticsHelper;

public class ContributionsFragment extends AdFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With contributions disabled, no analytics event, banner or interstitial request happens.
        if (!SettingHelper.isContributionsEnabled()) {
            return;
        }
        AnalyticsHelper.logEvent(getActivity(), "EVENT_APP_SHOW_BOARD");
        createAdView(view, R.id.adView);
        requestNewInterstitial(SettingHelper.isAdInterstitialContributionEnabled());
    }
}

/*
 * Loads ads for the screens that extend this fragment: a banner placed in the screen's own layout,
 * and a full-screen interstitial that is shown as soon as it loads. The banner view stays hidden
 * or visible according to the outcome of its load. The interstitial reference lives only from a
 * successful load until the ad is dismissed.
 */
package net.zalralio.moon.ui;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.util.LogHelper;

public abstract class AdFragment extends AppFragment {

  private static final String TAG = LogHelper.makeLogTag(AdFragment.class);

  /**
   * Set only when the banner setting is on; may be null if the id is not in the layout. The
   * listener callbacks read it.
   */
  private AdView mAdView;
  /**
   * Holds the loaded interstitial from onAdLoaded until its full-screen content is dismissed, then
   * it is set back to null.
   */
  private InterstitialAd mInterstitialAd;


  /**
   * Does nothing when banners are disabled or resId does not resolve in contentView, so callers
   * may pass a layout without an ad slot. Any exception thrown while starting the load or
   * attaching the listener is logged and swallowed.
   */
  protected void createAdView(View contentView, int resId) {
    if (SettingHelper.isAdBannerEnabled()) {
      mAdView = contentView.findViewById(resId);
      if (mAdView != null) {
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
          mAdView.loadAd(adRequest);
          // The listener shows the banner on a successful load and removes it from layout on
          // failure, so the layout's own initial visibility holds until a result arrives.
          mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
              Log.v(TAG, "onAdLoaded BANNER");
              mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              mAdView.setVisibility(View.GONE);
              Log.v(TAG, adError.getMessage());
            }


          });

        } catch (Exception e) {
          Log.d(TAG, e.getMessage());
        }
      }
    }
  }

  /**
   * Each call with show true starts a fresh load and shows the ad once it arrives; with show false
   * nothing happens.
   */
  protected void requestNewInterstitial(boolean show) {
    if (show) {
      // Attached to every loaded ad so that dismissing it drops the stored reference.
      FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          mInterstitialAd = null;
        }

      };

      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
              Log.v(TAG, "onAdLoaded InterstitialAd");
              mInterstitialAd = interstitialAd;
              mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
              // An ad that arrives after the screen has gone has no activity to show in.
              if (isAdded()) {
                mInterstitialAd.show(getActivity());
              }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              Log.v(TAG, adError.getMessage());
            }
          });
    }
  }
}

// Stand-in for com.google.android.gms:play-services-ads (InterstitialAdLoadCallback): no-op load callbacks; the stand-in only ever reports a failure.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

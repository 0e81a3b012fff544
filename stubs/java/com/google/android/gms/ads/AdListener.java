// Stand-in for com.google.android.gms:play-services-ads (AdListener): no-op banner callbacks; the stand-in AdView only ever reports a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

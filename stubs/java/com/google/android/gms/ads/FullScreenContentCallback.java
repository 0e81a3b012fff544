// Stand-in for com.google.android.gms:play-services-ads (FullScreenContentCallback): no-op callback; the stand-in never shows a full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}

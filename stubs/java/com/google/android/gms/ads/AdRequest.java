// Stand-in for com.google.android.gms:play-services-ads (AdRequest, AdRequest.Builder): an empty request, since no ad server exists.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

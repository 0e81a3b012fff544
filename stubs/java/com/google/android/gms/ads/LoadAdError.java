// Stand-in for com.google.android.gms:play-services-ads (LoadAdError): code and message of the stand-ins' no-fill failure.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Extra, for tests. */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for Google Mobile Ads (old 19.x API): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {

    /**
     * There are no getters here, unlike the SDK's getCode, getMessage and getDomain.
     */
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}

// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads): the code of a failed load.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    /**
     * Holds only a code; the SDK's LoadAdError also carries a message, a domain and response info.
     */
    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

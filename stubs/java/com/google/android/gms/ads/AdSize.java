// Stand-in for Google Mobile Ads' AdSize (play-services-ads): the size a banner is asked for, in dp.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Width and height are dropped; the SDK's AdSize keeps them for getWidth and getHeight.
     */
    public AdSize(int width, int height) {
    }
}

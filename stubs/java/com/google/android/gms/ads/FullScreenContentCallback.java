// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads).
package com.google.android.gms.ads;

/**
 * Only the dismiss callback; the SDK's class also reports showing, failures, clicks and
 * impressions.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}

// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the SDK's AdListener also has onAdClosed, onAdOpened, onAdClicked and
 * others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

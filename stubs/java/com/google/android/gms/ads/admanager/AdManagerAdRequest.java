// Stand-in for Google Mobile Ads' AdManagerAdRequest (play-services-ads): built with network extras; no ad network reads them.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            // The adapter and bundle are ignored, so the built request carries no extras; the
            // SDK's builder files the bundle under the adapter class.
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}

// Stand-in for Google Mobile Ads' MobileAds (play-services-ads): initialising completes at once; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // The listener runs at once, on the calling thread and before initialize returns, with
            // a fresh status; the SDK calls back later, once its adapters have started.
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}

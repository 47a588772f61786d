// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads).
package com.google.android.gms.ads.initialization;

/**
 * Empty; the SDK's version reports each adapter's status.
 */
public class InitializationStatus {
}

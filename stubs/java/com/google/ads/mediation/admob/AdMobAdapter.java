// Stand-in for Google Mobile Ads' AdMobAdapter (play-services-ads): the key its network extras are filed under.
package com.google.ads.mediation.admob;

/**
 * Empty, unlike the SDK's full adapter; only its Class serves, as an extras key.
 */
public class AdMobAdapter {
}

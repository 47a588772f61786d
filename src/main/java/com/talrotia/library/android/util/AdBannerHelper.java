/*
 * Builds Google Ad Manager banner views and loads one interstitial, attaching targeting extras
 * such as channel, section, app version and view label to each request through the AdMob
 * network-extras bundle. Each banner factory sets a unit id and a fixed size, starts the load,
 * then calls scaleAdView to fix a minimum height and a scale factor so the fixed-size creative
 * fits the screen width. The interstitial path shares static state: interstitialLoading blocks
 * overlapping loads until the ad is dismissed, not shown, or fails, and interstitialAd keeps the
 * last loaded ad. Quote banners also listen for app events, sending a symbol code to the primary
 * fragment or pinging a URL on a background thread.
 */
package com.talrotia.library.android.util;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.Logger;
import app.quote6.QuoteInfoFragment;
import com.talrotia.library.external.BaseFragment;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ad banner utilities.
 */
public class AdBannerHelper {
    /**
     * Each placement has its own unit id: generic banner, quote banner, news banner, news
     * rectangle and interstitial.
     */
    private static String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
    private static String quoteBannerUnitId = "YOUR_QUOTE_BANNER_AD_UNIT_ID";
    private static String newsBannerUnitId = "YOUR_NEWS_BANNER_AD_UNIT_ID";
    private static String newsRectUnitId = "YOUR_NEWS_RECT_AD_UNIT_ID";
    private static String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    
    /**
     * Sizes are passed to AdSize, so they are in dp: generic and quote banners are 320x50, the
     * news banner 320x100 and the news rectangle 300x250.
     */
    private static int bannerWidth = 320, rectWidth = 300;
    private static int bannerHeight = 50, quoteBannerHeight = 50, newsBannerHeight = 100, rectHeight = 250;
    /** Interstitial variables **/
    public static AdManagerInterstitialAd interstitialAd;
    /**
     * Set before a load starts and cleared on dismissal, on a load that is not shown, or on
     * failure; while it is true, loadInterstitialAd returns without doing anything.
     */
    public static boolean interstitialLoading = false;

    /**
     * Ping the url in a separate thread
     */
    public static void pingUrl(final String url) {
    	// Starts a new thread on every call, so the network call stays off the caller's thread;
    	// exceptions are printed and never reach the caller.
    	new Thread() {
    		public void run() {
    			super.run();
    			try {
    				String userAgent = "MQ/" + LoginManager.getAppVersion()
    						+ " (Android " + android.os.Build.VERSION.RELEASE + ") " + android.os.Build.MANUFACTURER
    						+ " " + android.os.Build.MODEL;
    				// Setting http.agent changes a JVM-wide property, which affects later
    				// connections anywhere in the process; the header set below applies to this
    				// request.
    				System.setProperty("http.agent", userAgent);
    				HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
    				urlConnection.setRequestMethod("GET");
    				urlConnection.setConnectTimeout(5000);
    				urlConnection.setReadTimeout(10000);
    				urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
    				urlConnection.setDoInput(true);
    				urlConnection.setDoOutput(true);
    				urlConnection.setUseCaches(false);
    				urlConnection.setAllowUserInteraction(false);
    				urlConnection.setRequestProperty("User-Agent", userAgent);
    				// The response code and body are never read, so the caller gets no result from
    				// the ping.
    				urlConnection.connect();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}.start();
    }

    /**
     * Call back handler for banner click event forwarding to quote detail fragment
     *
     * @param symbolCode    Symbol code from banner click event
     */
    public static void forwardToFragment(String symbolCode) {
        BaseFragment fragment = AppHelper.primaryFragment;
        // The code is dropped unless the primary fragment is a QuoteInfoFragment at the moment the
        // event arrives.
        if (fragment instanceof QuoteInfoFragment) {
            fragment.onCodeSelected(symbolCode);
        }
    }

    private static boolean canShowAd() {
    	// Returns false when no data listener is registered; otherwise it returns that listener's
    	// active state.
    	return AppHelper.getDataListener() != null ? AppHelper.getDataListener().isActive() : false;
    }

    public static AdManagerAdView createBannerAd(String channel, String section, final String viewLabel, final AdListener listener) {
    	Bundle extras = new Bundle();
    	extras.putString("channel", channel);
    	extras.putString("version", LoginManager.getAppVersion());
        // Empty or null section and view label are left out of the extras instead of being sent as
        // blank values.
        if (!TextUtils.isEmpty(section)) {
        	extras.putString("section", section);
        }
        if (!TextUtils.isEmpty(viewLabel)) {
        	extras.putString("View", viewLabel);
        }
        
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
        	.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        final AdManagerAdView bannerAdView = new AdManagerAdView(AppHelper.appContext);
        bannerAdView.setAdUnitId(bannerUnitId);
        bannerAdView.setAdSizes(new AdSize(bannerWidth, bannerHeight));
        // The listener is attached before loadAd so that no load callback is missed.
        bannerAdView.setAdListener(listener);
        bannerAdView.loadAd(adRequest);

        // Scaling runs right after loadAd starts; it depends only on the screen metrics and the
        // fixed size, not on the loaded ad.
        float scale = scaleAdView(bannerAdView, bannerWidth, bannerHeight);
        bannerAdView.setScaleX(scale);
        bannerAdView.setScaleY(scale);

        return bannerAdView;
    }
    
    public static void loadInterstitialAd(boolean isFromBackground) {
    	// Skip when no tier is set
    	if (AppStateFlags.getTierCode() == 0) {
    		return;
    	}
    	
		if (!interstitialLoading) {
			interstitialLoading = true;
			Bundle extras = new Bundle();
			extras.putString("version", LoginManager.getAppVersion());
			if (isFromBackground) {
				// A "View" extra is added only for background-triggered loads; foreground loads
				// send version alone.
				extras.putString("View", "Background");
			}
			
			// Request an interstitial ad.
			AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

	        AdManagerInterstitialAd.load(AppHelper.appContext, interstitialUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
	            
	            @Override
	            public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
	                super.onAdLoaded(ad);
	                // The ad is stored even when it is not shown below, so callers can reach the
	                // last loaded ad through interstitialAd.
	                interstitialAd = ad;

	                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
	                    @Override
	                    public void onAdDismissedFullScreenContent() {
	                        super.onAdDismissedFullScreenContent();
	                        // Clearing the flag on dismissal is what allows the next
	                        // loadInterstitialAd call to request a new ad.
	                        interstitialLoading = false;
	                    }
	                });

	                // The ad is shown only while the data listener is active, the old layout is in
	                // use and no login session is valid; in any other case the flag is cleared at
	                // once and the ad is kept without being shown.
	                if (canShowAd() && !AppHelper.useNewLayout && !LoginManager.sessionValid) {
	                    interstitialAd.show(AppHelper.currentActivity);
	                } else {
	                    interstitialLoading = false;
	                }
	            }

	            @Override
	            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
	                super.onAdFailedToLoad(loadAdError);

	                int errorCode = loadAdError.getCode();
	                String errorReason;
	                
	                // Only the four listed codes get a readable reason; any other code logs an
	                // empty reason.
	                switch (errorCode) {
	                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	                    errorReason = "Internal error";
	                    break;
	                case AdRequest.ERROR_CODE_INVALID_REQUEST:
	                    errorReason = "Invalid request";
	                    break;
	                case AdRequest.ERROR_CODE_NETWORK_ERROR:
	                    errorReason = "Network Error";
	                    break;
	                case AdRequest.ERROR_CODE_NO_FILL:
	                    errorReason = "No fill";
	                    break;
	                default:
	                	errorReason = "";
	                }
	                Logger.error("CommonUtils", "Crazy Ad ErrorReason = " + errorReason);

	                // Clearing the flag after a failure lets the next call retry.
	                interstitialLoading = false;
	            }
	        });
		}
    }

    /**
     * Unlike createBannerAd, the extras are fixed to the finance channel, news section and News
     * view, and only the listener varies.
     */
    public static AdManagerAdView createNewsBannerAd(final AdListener listener) {
    	Bundle extras = new Bundle();
    	extras.putString("channel", "finance");
    	extras.putString("section", "news");
    	extras.putString("version", LoginManager.getAppVersion());
    	extras.putString("View", "News");
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
    		.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        AdManagerAdView bannerAdView = new AdManagerAdView(AppHelper.appContext);
        bannerAdView.setAdUnitId(newsBannerUnitId);
        bannerAdView.setAdSizes(new AdSize(bannerWidth, newsBannerHeight));
        bannerAdView.setAdListener(listener);
        bannerAdView.loadAd(adRequest);

        float scale = scaleAdView(bannerAdView, bannerWidth, newsBannerHeight);
        bannerAdView.setScaleX(scale);
        bannerAdView.setScaleY(scale);
        
        return bannerAdView;
    }

    /**
     * Same request extras as the news banner, but it uses the rectangle unit and the 300x250 size,
     * so scaling is worked out from 300 and 250.
     */
    public static AdManagerAdView createNewsRectAd(final AdListener listener) {
    	Bundle extras = new Bundle();
    	extras.putString("channel", "finance");
    	extras.putString("section", "news");
    	extras.putString("version", LoginManager.getAppVersion());
    	extras.putString("View", "News");
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        AdManagerAdView rectAdView = new AdManagerAdView(AppHelper.appContext);
        rectAdView.setAdUnitId(newsRectUnitId);
        rectAdView.setAdSizes(new AdSize(rectWidth, rectHeight));
        rectAdView.setAdListener(listener);
        rectAdView.loadAd(adRequest);

        float scale = scaleAdView(rectAdView, rectWidth, rectHeight);
        rectAdView.setScaleX(scale);
        rectAdView.setScaleY(scale);
        return rectAdView;
    }

    public static AdManagerAdView createQuoteBannerAd(String code, final String viewLabel, final AdListener listener) {
    	Bundle extras = new Bundle();
    	
    	if (code != null) {
    		// Keeps only the text after the last dot, so "A.B.123" becomes "123"; a code without a
    		// dot is sent unchanged, and a null code is put into the extras as null.
    		int i = code.lastIndexOf(".");
    		if (i > -1) {
    			code = code.substring(i + 1); 
    		}
    	}
    	
    	extras.putString("code", code);
    	extras.putString("version", LoginManager.getAppVersion());
    	if (!TextUtils.isEmpty(viewLabel)) {
    		extras.putString("View", viewLabel);
    	}
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        
        AdManagerAdView quoteBannerAdView = new AdManagerAdView(AppHelper.appContext);
        quoteBannerAdView.setAdUnitId(quoteBannerUnitId);
        quoteBannerAdView.setAdSizes(new AdSize(bannerWidth, quoteBannerHeight));
        // Only quote banners get an app event listener; the creative triggers the code forwarding
        // and the click ping through it.
        quoteBannerAdView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String appEventKey, String appEventValue) {
                
                // A null event key would throw here, because equals is called on the key; the two
                // keys are checked independently, not as else-if.
                if (appEventKey.equals("code")) {
                    forwardToFragment(appEventValue);
                }
                
                if (appEventKey.equals("clickcnt_url")) {
                    pingUrl(appEventValue);
                }
            }
        });
        quoteBannerAdView.setAdListener(listener);
        quoteBannerAdView.loadAd(adRequest);

        float scale = scaleAdView(quoteBannerAdView, bannerWidth, quoteBannerHeight);
        quoteBannerAdView.setScaleX(scale);
        quoteBannerAdView.setScaleY(scale);
        
        return quoteBannerAdView;
    }

    // Adjust scale to make the ad size match the target device
    private static float scaleAdView(AdManagerAdView adView, int initialWidth, int initialHeight) {
    	// Returns the scale factor for setScaleX and setScaleY and, as a side effect, stores the
    	// target pixel height as both the view's minimum height and its tag.
    	float heightRatio;
        int height;

        // Compares the screen's height limit to width ratio with the ad's aspect ratio; for a
        // 320x50 banner the ad ratio is 0.15625, and a screen with screenWidth 1080 and screenDpi
        // 480 gives 0.444, which takes the width-fitting branch.
        if ((float) AppHelper.screenDpi / AppHelper.screenWidth
                >= initialHeight / (float) initialWidth) {
            heightRatio = (float) AppHelper.screenWidth / AppHelper.density / initialWidth;
            // Width-fitting case, with the example above: height = 1080 / 320 * 50 + 0.5 = 169.25,
            // truncated to 169; at density 3 the scale is 1080 / 3 / 320 = 1.125.
            height = (int) (AppHelper.screenWidth / (float) initialWidth * initialHeight + 0.5f);
        } else {
            // Height-capped case: the height is screenDpi itself and the scale fits the ad height
            // to it, used when fitting to width would make the ad too tall.
            height = AppHelper.screenDpi;
            heightRatio = (float) AppHelper.screenDpi / AppHelper.density / initialHeight;
        }

        adView.setMinimumHeight(height);
        // The tag holds the int height as an Integer, so code holding the view can read the target
        // height back.
        adView.setTag(height);

        return heightRatio;
    }
}

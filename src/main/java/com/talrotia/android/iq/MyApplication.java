/*
 * Application object that sets up process-wide state once at startup: a delegating HTTPS hostname
 * verifier, the ads SDK, MainHelper, a shared cookie store, the image loader and bindings to the
 * traffic and app-status services. It tracks foreground state in two ways: a static flag driven by
 * ProcessLifecycleOwner events, and a count of started activities kept by activity callbacks and
 * read by isActive. Every created activity is pushed onto MyActivityManager and popped when
 * destroyed. killApp undoes this in reverse: it unregisters, exits the tracked activities, unbinds
 * both services and ends the process.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.core2.LoginParams;
import app.core2.UpdateChecker;

import app.log.AppFacade;
import app.log.Logger;

import app.callback.Lifecycle2;

import app.resources.AppLifecycleHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.talrotia.library.external.AppStatusService;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.TrafficStatsService;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class MyApplication extends MultiDexApplication implements Lifecycle2, LifecycleObserver {
	/**
	 * Asks for a process kill; it is checked each time an activity is destroyed.
	 */
	public static boolean restartPending;

	/**
	 * Incremented in onActivityStarted and decremented in onActivityStopped, so it equals the
	 * number of started activities; for example, two started and one stopped gives 1, and isActive
	 * returns true.
	 */
	private int startedActivityCount = 0;
	/**
	 * Stays true until the first process-level ON_STOP; it follows process start and stop events,
	 * not single activities.
	 */
	public static boolean inForeground = true;
	/**
	 * Kept so that killApp can pass the same connection objects to unbindService.
	 */
	private ServiceConnection trafficConnection;
	private ServiceConnection statusConnection;
	public static CookieManager cookieManager;

    private void bindAppStatusService() {
        Intent intent = new Intent(this, AppStatusService.class);
        // Once bound, the binder is cast to the service's own binder type and the status check
        // runs at once.
        statusConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppStatusService.MyStatusBinder binder =
                        (AppStatusService.MyStatusBinder) service;
                binder.getService().checkAppStatus();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, so the check runs on every
        // application start.
        bindService(intent, statusConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Uses the same pattern as the status binding: the traffic calculation runs as soon as the
     * connection is made.
     */
    private void bindTrafficStatsService() {
        Intent intent = new Intent(this, TrafficStatsService.class);
        trafficConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TrafficStatsService.MyTrafficBinder binder =
                        (TrafficStatsService.MyTrafficBinder) service;
                binder.getService().calculateTrafficData();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, trafficConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupSslVerifier() {
        MainHelper.setEnabled(false);
        // The current default is captured before it is replaced, so the new lambda delegates to it
        // instead of calling itself.
        final HostnameVerifier original = HttpsURLConnection.getDefaultHostnameVerifier();
        // The new default applies to HttpsURLConnection instances created after this call, which
        // is why onCreate runs this first.
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> verifyHost(original, hostname, session));
    }

    public static void initImageLoader(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        Logger.logInfo("cacheDir", cacheDir.getPath());

        // Sets three loader threads at priority 3 and serves the newest request first (LIFO). Uses
        // a weakly held memory cache that keeps one size per image, and a disk cache with no size
        // limit in the chosen directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .writeDebugLogs()
                .build();
        // Configures the singleton; Welcome's ImageLoader.getInstance calls read its disk cache
        // and rely on this having run.
        ImageLoader.getInstance().init(config);
    }

	/**
     * Every host, the analytics host included, goes through the original
     * verifier.
     */
    private static boolean verifyHost(HostnameVerifier original, String host, SSLSession session) {
        if ("analytics.broker.example".equals(host)) {
            return original.verify(host, session);
        }

        return original.verify(host, session);
    }

	@Override
	public void start() {
		// In this implementation, start ends the process through killApp.
		killApp();
	}

	@Override
	public void stop() {
		UpdateChecker.checkVersion();
	}

	@Override
	public boolean isActive() {
		// True while at least one activity is between onStart and onStop.
		return startedActivityCount > 0;
	}

	@Override
	public void release() {
		MainHelper.resetQuote();
	}

    public void killApp() {
        AppLifecycleHelper.unregister(this);
        MyActivityManager.getInstance().exit();
        // If either unbind throws, the error is printed and the kill still goes ahead; if the
        // first unbind throws, the second is skipped.
        try {
            unbindService(trafficConnection);
            unbindService(statusConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // killProcess ends this process, and System.exit follows as a second way to stop the VM.
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);
    }

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded() {
		inForeground = false;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded() {
		// The flag is set before the login check, so it is true whatever the session state.
		inForeground = true;
        if (MainHelper.isLoggedIn()) {
            java.util.Map<String, String> valueMap = LoginParams.valueMap;
            if (valueMap != null) {
                String sessionId = valueMap.get("sessionId");
                if (!TextUtils.isEmpty(sessionId)) {

                }
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the stored language, SettingHelper.globalLan, after every configuration
		// change.
		SettingHelper.changeLanOnly(AppFacade.getAppContext(),SettingHelper.globalLan);
	}

	@Override
	public void onCreate() {
		super.onCreate();

        // Installed before MainHelper.initApp and the service bindings, so any HTTPS connection
        // they open uses the delegating verifier.
        setupSslVerifier();
        // Registers the annotated onAppForegrounded and onAppBackgrounded methods for process-wide
        // start and stop events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Logger.logStatus("MyApplication", "MobileAds initialize complete!");

            }
        });

        MainHelper.initApp(getApplicationContext(),this,getResources().getString(R.string.userAgentAppName));

        // Set as the JVM default, so URL connections in the process share one cookie store, which
        // is also reachable through the static field.
        cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);

        bindTrafficStatsService();
		bindAppStatusService();
        // Paired with AppLifecycleHelper.unregister in killApp.
        AppLifecycleHelper.register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Each activity is pushed on create and popped on destroy, so MyActivityManager
				// holds every live activity that exit can close.
				MyActivityManager.getInstance().pushActivity(activity);
                MainHelper.initActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
                // initActivity runs on create and again on every start, so a restarted activity is
                // set up again.
                MainHelper.initActivity(activity);
				startedActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivityCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				MyActivityManager.getInstance().popActivity(activity);
				// A pending restart kills the process as soon as any activity is destroyed.
				if (restartPending) {
					killApp();
                    restartPending = false;
				}
			}
		});

        // Runs last, after the bindings and activity callbacks are in place.
        initImageLoader(getApplicationContext());
	}



}

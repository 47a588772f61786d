/*
 * Runs a bound Android service that polls the data connection from a background thread while split
 * mode is on. On reconnecting after a loss, it fetches lists and restarts the refresh timer, which
 * depends on the layout in use. It then posts applyStatus and, when the main activity is in front,
 * an ad reload to the handler. On losing the connection, it cancels the timer once and records
 * when the loss began. Polling begins only when a client calls checkAppStatus, and ends on
 * onDestroy.
 */
package com.talrotia.library.external;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Keep;

import appstatus.AppRestarter;

import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.MenuIconManager;

public class AppStatusService extends Service{
	/**
	 * Handed out by onBind so bound clients can reach this instance and call checkAppStatus.
	 */
	private MyStatusBinder binder = new MyStatusBinder();
	private boolean stopped = false;
	private long lastDisconnectTime; 
	private final Handler handler = new Handler();
	private boolean disconnected;
	/**
	 * Filled by StartupManager.fetchLists on reconnect; applyStatus reads its first two entries.
	 */
	private boolean[] statusFlags;
	/**
	 * Stays -1 until the first reconnection, then becomes 2 with the old layout or 5 with the new
	 * one.
	 */
	private int lastStatus = -1;
	
	private void checkMenuIconState() {
		if(!MenuIconManager.hasTotalMenus() || !MenuIconManager.hasActiveMenus())
			AppRestarter.relaunch();
	}
	
	private void applyStatus() {
		StartupManager.handleStep(lastStatus, statusFlags[0], statusFlags[1]);
		checkMenuIconState();
	}
	
	private static void enableAdRefresh(){
		AdBannerHelper.loadInterstitialAd(true);
	}
	
	// polls the connection state every 1.5 s until the service is destroyed
	private void monitorConnection() {
		while (!stopped) {
			try {
				if(AppHelper.isSplitMode){
					if (isConnected()) {
						// disconnected starts false, so a connection that is already up when
						// polling starts triggers nothing; only the first connected poll after an
						// outage runs this branch.
						if (disconnected) {
							disconnected = false;
							statusFlags= StartupManager.fetchLists();						
							if(!AppHelper.useNewLayout){
								if((AppHelper.getDataListener() != null) && (!MainHelper.isNetworkAvailable())) {
									AppHelper.getDataListener().stop();
									AppHelper.getDataListener().release();
								}
								lastStatus = 2;
								StartupManager.restartTimer(StartupManager.refreshInterval);
							} else {
								// quoteStarted becomes true when the outage lasted longer than the
								// session timeout in minutes. Example: a timeout of 5 gives 300000
								// ms, so an outage of 301 s sets it.
								LoginManager.quoteStarted = System.currentTimeMillis() - lastDisconnectTime > (LoginManager.getSessionTimeout() * 60 * 1000);
								if(!(LoginManager.quoteStarted) && (AppStateFlags.isStatusZero() || AppStateFlags.isStatusOne()))
									StartupManager.restartTimer(StartupManager.refreshInterval);
								
								lastStatus = 5;
							}
							// applyStatus and the ad reload are posted to the handler created with
							// the service, so they run on that handler's looper thread rather than
							// on this polling thread.
							handler.post(AppStatusService.this::applyStatus);
							if(AppHelper.currentActivity != null && AppHelper.currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")){
								AppStatusService.this.handler.post(AppStatusService::enableAdRefresh);
							}
						}
					} else {						
						CustomToast.clearQueue();	
						// The timer is cancelled and the start time recorded only on the first
						// failed poll of an outage, so lastDisconnectTime marks when the loss
						// began.
						if(!disconnected) {
							StartupManager.cancelTimer();
							lastDisconnectTime = System.currentTimeMillis();
							disconnected = true;
						}
						// Once an outage exceeds one second, this runs again on every later failed
						// poll.
						if(AppHelper.useNewLayout && (System.currentTimeMillis() - lastDisconnectTime) > 1000) {
							if(AppHelper.fragmentNavigator != null) {
								AppHelper.fragmentNavigator.onPause2();
							}
							LoginManager.quoteRunning = true;
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sleep sits outside the first try, so the 1.5 s pause happens even after an
			// exception in the loop body.
			try {
				Thread.sleep(1500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Keep
	public void checkAppStatus() {
		// Each call starts a separate polling thread; two calls give two loops sharing the same
		// fields.
		new Thread(this::monitorConnection).start();
	}

	public boolean isConnected() {
		return AppHelper.getDataListener() != null && AppHelper.getDataListener().isActive();
	}

	@Override
	public IBinder onBind(Intent arg0) {		
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling loop sees this on its next check, so it ends after at most one further pass
		// and sleep.
		stopped = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public class MyStatusBinder extends Binder {
		@Keep
		public AppStatusService getService() {
			return AppStatusService.this;
		}
	}
}

/*
 * Counts this app's network bytes with TrafficStats for its uid and sums them in
 * SharedPreferences, split into Wi-Fi and mobile totals. Class loading stores the current send and
 * receive counters as a baseline. saveTrafficData adds the bytes since that baseline to the total
 * for the given network type and moves the baseline forward. The service's timer calls it with the
 * active network type, and handleDataUsage calls it with the last type seen.
 * getTrafficDataFromFile reads the totals, and resetTrafficData zeroes them and takes a new
 * baseline.
 */
package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Keep;

import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TrafficStatsService extends Service {

    /**
     * Loaded again from SettingHelper in each static method if null.
     */
    private static SharedPreferences prefs;
    //獲取當前app的uid
    private static int appUid;
    /**
     * Starts at -1, so until a timer tick records a type, a save only moves the baseline and adds
     * nothing to either total.
     */
    private static int trafficType;
    /**
     * Obtained at class load, so AppHelper.appContext must be set before this class is first used.
     */
    private static ConnectivityManager connectivityManager = (ConnectivityManager) AppHelper.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    private MyTrafficBinder binder = new MyTrafficBinder();
    private Timer timer;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    static {
        // Bytes sent or received before the class loads fall before this baseline and are never
        // counted.
        appUid = getAppUid(AppHelper.appContext);
        prefs = SettingHelper.getPrefs();
        Editor e = prefs.edit();
        e.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        e.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));
        e.commit();

        trafficType = -1;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    private static int getAppUid(Context context) {
        int uid = -1;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            uid = -1;
        }
        return uid;
    }

    /**
     * Synchronized on the class, so timer saves and handleDataUsage calls cannot interleave their
     * read-and-add. Example: baseline 1000 and counter 1500 give a delta of 500. On Wi-Fi that
     * adds 500 to each Wi-Fi total, and the baseline becomes 1500.
     */
    public static synchronized void saveTrafficData(int type) {
        trafficType = type;
        if (prefs == null)
            prefs = SettingHelper.getPrefs();
        Editor e = prefs.edit();

        long historyTotalSendData = prefs.getLong("historyTotalSendData", 0);
        long currentTotalSendData = TrafficStats.getUidTxBytes(appUid) - historyTotalSendData;

        // Baseline plus delta equals the counter just read, so the next call measures from that
        // point.
        e.putLong("historyTotalSendData", historyTotalSendData + currentTotalSendData);

        long historyTotalReceivedData = prefs.getLong("historyTotalReceivedData", 0);
        long currentTotalReceivedData = TrafficStats.getUidRxBytes(appUid) - historyTotalReceivedData;

        e.putLong( "historyTotalReceivedData", historyTotalReceivedData + currentTotalReceivedData );

        if (trafficType == ConnectivityManager.TYPE_WIFI) {
            long wifiSendData = prefs.getLong("wifiSendData", 0);
            e.putLong("wifiSendData", wifiSendData + currentTotalSendData);

            long wifiReceivedData = prefs.getLong("wifiReceivedData", 0);
            e.putLong("wifiReceivedData", wifiReceivedData + currentTotalReceivedData );

        } else if (trafficType == ConnectivityManager.TYPE_MOBILE) {
            long mobileSendData = prefs.getLong("mobileSendData", 0);
            e.putLong("mobileSendData", mobileSendData + currentTotalSendData);
            long mobileReceivedData = prefs.getLong("mobileReceivedData", 0);
            e.putLong("mobileReceivedData", mobileReceivedData + currentTotalReceivedData);
        }
        e.commit();

    }

    @Keep
    public static HashMap<String, Long> getTrafficDataFromFile() {

        HashMap<String, Long> map = new HashMap<String, Long>();

        if (prefs == null)
            prefs = SettingHelper.getPrefs();

        long wifiSendData = prefs.getLong("wifiSendData", 0);
        long wifiReceivedData = prefs.getLong("wifiReceivedData", 0);
        long mobileSendData = prefs.getLong("mobileSendData", 0);
        long mobileReceivedData = prefs.getLong("mobileReceivedData", 0);

        map.put("wifiSendData", wifiSendData);
        map.put("wifiReceivedData", wifiReceivedData);
        map.put("mobileSendData", mobileSendData);
        map.put("mobileReceivedData", mobileReceivedData);
        // resetTime reads -1 when resetTrafficData has never run. The four totals default to 0.
        map.put("resetTime", prefs.getLong("resetTime", -1));
        return map;
    }

    @Keep
    public static synchronized void handleDataUsage() {
        saveTrafficData(trafficType);
    }

    @Keep
    /**
     * 清除之前所保存的流量数据并重置开始计算时间点。
     */
    public static void resetTrafficData() {

        if (prefs == null)
            prefs = SettingHelper.getPrefs();

        Editor e = prefs.edit();

        e.putLong("wifiSendData", 0);
        e.putLong("wifiReceivedData", 0);
        e.putLong("mobileSendData", 0);
        e.putLong("mobileReceivedData", 0);
        e.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        e.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));
        e.putLong("resetTime", System.currentTimeMillis());

        e.commit();

    }

    /**
     * 循環數據統計，每5分鐘保存一次
     */
    @Keep
    public void calculateTrafficData() {
        // The first run is immediate. When there is no network, the baseline stays where it is, so
        // the next save adds the whole gap to whichever network is active then.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    int type = connectivityManager.getActiveNetworkInfo().getType();
                    saveTrafficData(type);
                } else {
                    Logger.log("TrafficStatsService", "no network");
                }
            }
        }, 0, 60 * 1000 * 5);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic saves that calculateTrafficData started.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returned by onBind so that bound clients can reach this service instance, for example to
     * call calculateTrafficData.
     */
    @Keep
    public class MyTrafficBinder extends Binder {
        public TrafficStatsService getService() {
            return TrafficStatsService.this;
        }
    }

}

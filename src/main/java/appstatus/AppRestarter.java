/*
 * Relaunches the app's launch activity through a short AlarmManager alarm, counting consecutive
 * relaunches in private preferences, then starts the data listener.
 */
package appstatus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.callback.Lifecycle2;
import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;

public class AppRestarter {

    public static void relaunch() {
        Context context = AppHelper.appContext;
        Lifecycle2 l2 = AppHelper.getDataListener();
        SharedPreferences sp = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        int relaunchCount = sp.getInt("relaunchCount", 0);
        Logger.log("AppStatusController", "AppRestartProcessor relaunch count=" + relaunchCount);
        //最多連續重啟三次，之後重置計數且不再重啟
        if (relaunchCount > 2){
            sp.edit().putInt("relaunchCount", 0).commit();
            l2.start();
        }else {
            // commit saves synchronously; stored counts 0, 1 and 2 each schedule a relaunch, while
            // a stored 3 resets to 0.
            sp.edit().putInt("relaunchCount", relaunchCount + 1).commit();
            Intent originalIntent = new Intent();
            originalIntent.setClassName(context, AppHelper.getLaunchActivityName());
            // Random request code from 0 to 1000; FLAG_CANCEL_CURRENT replaces any matching
            // pending intent.
            PendingIntent restartIntent = PendingIntent.getActivity(context,(int)Math.round(Math.random()*1000), originalIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Wall-clock alarm about 100 ms ahead; RTC does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, restartIntent);
            if (l2 != null) l2.start();

        }
    }
}

/*
 * Background loader that makes sure static codes and trade days are present before the full-screen
 * chart restores its state. It collects each code in the fragment's requiredCodes that is missing
 * from AppHelper.selectedCodes, plus the trade-day codes whose ChartDataUtil fields are still
 * empty, and sends the requests. It then polls the fragment's isDataReady every 500 ms. When the
 * data is ready it posts a RestoreRunnable, which reads the fragment and bundle fields back from
 * this thread; the poll stops early once the fragment's loadCancelled flag turns true.
 */
package app.chart.fullscreen;

import android.os.Bundle;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;

import app.resources.StringIds;
import app.chart.indicator3.ChartDataUtil;
import app.marketdata.CoreManager;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;

import market.MarketType;

import java.util.HashMap;

class DataLoadThread extends Thread {
    final FullChartFragment fragment;
    final Bundle bundle;

    DataLoadThread(FullChartFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        boolean index = true;
        boolean future = true;
        boolean done = true;
        String symbolCode = "";
        String usSymbolCode = "";
        for (String s : fragment.requiredCodes)
            if (!AppHelper.selectedCodes.contains(s)) {
                if ("index_json".equals(s))
                    index = false;

                // Because this is a separate if, a missing "index_json" also falls to the final
                // else and joins symbolCode; only "future_json" stays out of both lists.
                if ("future_json".equals(s))
                    future = false;
                else if (s.contains("_US")) {
                    // A code such as "123_US" adds "123," to usSymbolCode; both lists keep a
                    // trailing comma.
                    usSymbolCode += s.replace("_US", "") + ",";
                } else {
                    symbolCode += s + ",";
                }
                done = false;
            }
        if (TextUtils.isEmpty(ChartDataUtil.tradeDay)) {
            symbolCode += "17,";
            done = false;
        }
        if (TextUtils.isEmpty(ChartDataUtil.tradeDaySh)) {
            symbolCode += "65,";
            done = false;
        }
        if (TextUtils.isEmpty(ChartDataUtil.tradeDaySecondary)) {
            symbolCode += "75,";
            done = false;
        }
        // Same condition as in isDataReady, so the poll below can still end when the US mode is
        // off.
        if (AppStateFlags.isModeSet() && TextUtils.isEmpty(ChartDataUtil.tradeDayUs)) {
            usSymbolCode += "87_US".replace("_US", "") + ",";
            done = false;
        }
        if (!done) {
            // One error listener serves every request of this run: any failure sets loadCancelled,
            // which ends the poll without a restore.
            FullChartFragment.ErrorHandler h = fragment.new ErrorHandler();
            if (!TextUtils.isEmpty(symbolCode))
                RequestCommand.requestQuoteData(null, h, AppHelper.getString2(StringIds.static_data_url), symbolCode);
            if (!TextUtils.isEmpty(usSymbolCode)) {
                CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.us458CodePrefix + "chart", new UsCodeNameReceiver(), MarketType.US_CORE, SnapshotApiRegistry.getApi("commonList"), StockDisplayUtil.splitToList(usSymbolCode, ","), new HashMap<String, Object>(), 0);
            }
            if (!index) StartupManager.getDataStore().requestIndexJson(h);
            if (!future) StartupManager.getDataStore().requestFutureJson(h);

            done = fragment.isDataReady();

            while (!done && !fragment.loadCancelled) {
                try {
                    sleep(500);
                    done = fragment.isDataReady();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a cancellation done stays false and nothing is posted, so the restore waits for a
        // later loader.
        if (done) fragment.uiHandler.post(new RestoreRunnable(this));
    }

}

/*
 * Decodes batches of ResultCounter items that arrive through the AsaListener onData callbacks. For
 * each item it looks up a RequestDispatcher in mappingCache by market code and label, wraps the
 * response payload in an HttpRequest, hands it to that dispatcher, and publishes an ASA_PROGRESS
 * event. decodedCount and totalCount are shared across batches. The first time decodedCount
 * reaches totalCount while running is true, it publishes one ASA_LOAD event and clears running.
 * mappingCache and dataSource must be assigned before any data arrives, because decodeStream
 * dereferences both on every item.
 */
package asa;

import android.util.Log;

import app.analytics.NssEvent;
import app.chart2.Subscriber;
import app.config.BaseDispatcher;
import app.network.HttpRequest;
import app.network.ItemInfo;
import app.network.ProcessorConfig;
import app.network.RequestDispatcher;
import app.network.ResultCounter;
import app.registry.AssetMappingCache;
import market.Market2;
import model.ipo.ProgressInfo;
import listener.AsaListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsaInitiator extends BaseDispatcher implements AsaListener {
    public AssetMappingCache mappingCache;
    public Subscriber storage;
    public ProcessorConfig dataSource;
    public Map<String, RequestDispatcher> decoders;
    public Map<String, List<String>> searchlistEntries;
    public List<Object> items;
    public List<String> dataTypes;
    public Market2 market;
    public Map<String, String> assetPaths;
    public boolean running;
    public int decodedCount;
    public int totalCount;
    public int completedAt;
    public boolean reloadAll;
    public List<String> liveCodes = new ArrayList<>();

    public AsaInitiator(Market2 m) {
        decoders = new HashMap<>();
        searchlistEntries = new HashMap<>();
        items = new ArrayList<>();
        // Arrays.asList gives a fixed-size list, so adding to or removing from dataTypes throws;
        // the three names match the keys that initialize puts into assetPaths.
        dataTypes = Arrays.asList("instrument", "searchlist", "disclaimers");
        assetPaths = new HashMap<>();
        running = true;
        decodedCount = 0;
        totalCount = 0;
        completedAt = 0;
        // initialize is final, so a subclass cannot change what runs during construction.
        initialize(m);
    }

    public final void initialize(Market2 main) {
        market = main;
        assetPaths.put("instrument", "/webiq-data/assets.json");
        assetPaths.put("searchlist", "/webiq-data/screens.json");
        assetPaths.put("disclaimers", "/webiq-data/disclaimers.json");
    }

    @Override
    public void onData(Object obj, Market2 m) {
        decodeStream(obj, m);
    }

    /**
     * The index argument is ignored; both overloads run the same decode.
     */
    @Override
    public void onData(Object obj, Market2 m, int index) {
        decodeStream(obj, m);
    }

    public final boolean hasSearchlists() {
        // The values are declared as lists, so the instanceof test only filters out null entries;
        // the result is true if any searchlist has at least one entry.
        for (Object id: searchlistEntries.values())
            if (id instanceof List && ((List<?>) id).size() > 0)
                return true;
        return false;
    }

    public final void decodeStream(Object obj, Market2 m) {
        RequestDispatcher decoder;
        // obj must be a List; each element is cast to ResultCounter as the loop reads it, so a
        // wrong element type throws ClassCastException there.
        List<ResultCounter> l = (List<ResultCounter>) obj;
        // totalCount is read once per batch, so every progress event in one call reports the same
        // total.
        int total = totalCount;
        for (ResultCounter rc : l) {
            int time = (int) Calendar.getInstance().getTimeInMillis();
            String str = rc.getLabel();
            String p = rc.getResponse().getMarketCode();
            // This default dispatcher is used when the market code or label is missing from the
            // cache; it is not stored in decoders.
            decoder = new RequestDispatcher();
            if (mappingCache.assets.containsKey(p)) {
                Map<String, ItemInfo> codeItems =
                        mappingCache.assets.get(p);
                if (codeItems.containsKey(str)) {
                    ItemInfo info = codeItems.get(str);
                    // Dispatchers are cached by the item's value, so items sharing a value reuse
                    // one dispatcher, configured with dataSource only once.
                    if (!decoders.containsKey(info.getValue())) {
                        decoder = info.getDetail();
                        decoder.setConfig(dataSource);
                        decoders.put(info.getValue(), decoder);
                    } else {
                        decoder = decoders.get(info.getValue());
                    }
                }
            }
            HttpRequest res = new HttpRequest(str);
            res.setMethod(p);
            res.setUrl(p);
            res.setBody(rc.getResponse().getPayload());
            res.setSecure(false);

            // A failed upload is logged and skipped; decodedCount counts only successes, but a
            // progress event is still published for every item.
            try {
                decoder.handleUpload(str, res);
                decodedCount++;
            }
            catch(Exception ex){
                Log.e("AsaInitiator","ASA decoderStream error: " + ex.toString()
                      +  "_market " + market + " code " + str);
            }
            int percent = 0;
            if (total != 0) {
                // Example: 3 decoded of a total of 8 gives 3 / 8.0 * 100 = 37.5, which rounds to
                // 38; a total of 0 leaves percent at 0.
                percent = (int) Math.round(decodedCount / (total + 0.0) * 100);
            }
            ProgressInfo progress = new ProgressInfo(str,decodedCount,total,percent);
            dataSource.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.ASA_PROGRESS, null, m.toString(), progress));
            int timeUsed = (int) Calendar.getInstance().getTimeInMillis() - time;
            Log.i("AsaInitiator", "progress code:" + progress.code + " " + progress.done + "/" +
                    progress.total +"(" + progress.percent + ") time used=" +
                    timeUsed +"ms");
        }
        // With totalCount left at 0, this holds after the first batch even if no item decoded;
        // running makes the load event fire once per instance.
        if ((decodedCount >= totalCount) && running)
        {
            Log.i("AsaInitiator","initiator completed "+ market);
            running = false;
            completedAt = (int) Calendar.getInstance().getTimeInMillis();
            dataSource.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.ASA_LOAD,null,m.toString(), completedAt));
        }
    }


}

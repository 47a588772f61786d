/*
 * Keeps one chart request per subscriber name and routes its data back out as events. subscribe
 * creates or reuses a request, ties its start and stop to the shared isSubscribed flag through a
 * ChartSubscriber, then configures and starts it; the request's callback feeds
 * onChartDataReceived, which regroups results and hands them to dispatchEvent for posting on the
 * client listener. When enabled is false, subscribe and dispatchEvent do nothing.
 */
package app.market;

import android.util.Log;

import app.chart2.ChartRequest;
import app.network.ResultCounter;
import app.quote2.QuoteSubscriptionManager;
import app.event.ResponseWrapper;
import market.util.MarketUtils;

import market.Market2;
import disposable.Cancellable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChartSubscriberController {
    /**
     * One request per name; subscribe reuses an entry instead of creating a second request.
     */
    public HashMap<String, ChartRequest> chartSubscribers = new HashMap<>();
    public SubscriptionState helper;
    /**
     * Cancel handles for flag observers, keyed newChartSubscriber- plus name and filled by
     * ChartSubscriber.onSubscribe.
     */
    public Map<String, Cancellable> observers = new HashMap();
    public NssCore repository;
    public boolean enabled;

    public ChartSubscriberController(NssCore marketRepository) {
        this.repository = marketRepository;
        this.helper = marketRepository.getSubscribers();
        this.enabled = true;
    }

    /**
     * Groups results as payload name to label to a one-entry map of field id to values, keeping
     * only tasks whose name ends, after its last @, with the subscriber name; the first counter
     * with a given label wins for each payload name.
     */
    private void onChartDataReceived(String str, List<ResultCounter> list, Market2 market, int i) {
        // An empty batch, or one whose first counter has no tasks, posts nothing.
        if (list.size() == 0 || list.get(0).getTasks().size() == 0) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = new HashMap();
        try {
            Log.i("ChartSubscriberController", "*** onChartDataReceived!!! got chart data in chart controller data received process...");
            int i2 = -1;
            for (ResultCounter resultCounter : list) {
                i2++;
                arrayList.add(resultCounter.getLabel());
                int i3 = 0;
                while (i3 < list.get(i2).getTasks().size()) {
                    String str2 = list.get(i2).getTasks().get(i3).getPayload().name;
                    List asList = Arrays.asList(str2.split("@"));
                    // For example payload name HttpSubscriber@abc matches subscriber abc, since
                    // the last @-segment is abc.
                    if (!str.equals(asList.get(asList.size() - 1))) {
                        Log.i("ChartSubscriberController", "subscriber name is not same: " + str + "   " + ((String) asList.get(asList.size() - 1)));
                    } else {
                        if (hashMap.get(str2) == null) {
                            hashMap.put(str2, new HashMap());
                        }
                        if (!((Map) hashMap.get(str2)).containsKey(resultCounter.getLabel()) && ((Map) hashMap.get(str2)).get(resultCounter.getLabel()) == null) {
                            HashMap hashMap2 = new HashMap();
                            List list2 = (List)  resultCounter.getResponse().getValues();
                            hashMap2.put(resultCounter.getResponse().getFieldId(), list2);
                            ((Map) hashMap.get(str2)).put(resultCounter.getLabel(), hashMap2);
                        }
                    }
                    i3++;
                }
            }
            // Raw mode posts the whole unfiltered list once, under the name before the first ---
            // plus -chartDataSubscribeRaw; abc---x becomes abc-chartDataSubscribeRaw.
            if (QuoteSubscriptionManager.rawDataEnabled) {
                dispatchEvent(Arrays.asList(str.split("---")).get(0) + "-chartDataSubscribeRaw", list, market, i);
                return;
            }
            // Otherwise one event goes out per payload name, carrying its label map.
            for (int i4 = 0; i4 < hashMap.size(); i4++) {
                String str3 = (String) new ArrayList(hashMap.keySet()).get(i4);
                dispatchEvent(str3, hashMap.get(str3), market, i);
            }
        } catch (Exception e) {
            // Any failure in the regrouping is printed here and not passed back to the request's
            // callback caller.
            System.err.println("onChartDataReceivedProccess err...");
            e.printStackTrace();
        }
    }

    /**
     * Strips the HttpSubscriber@, MinuteChartSubscriber@ and DayChartSubscriber@ prefixes, so
     * MinuteChartSubscriber@abc is posted as abc, with the market's string form and the index
     * passed through.
     */
    public void dispatchEvent(String str, Object obj, Market2 market, int i) {
        if (!this.enabled) {
            return;
        }
        this.repository.nssClient.getListener().post(new ResponseWrapper(ResponseWrapper.CHART_DATA, str.replace("HttpSubscriber@", "").replace("MinuteChartSubscriber@", "").replace("DayChartSubscriber@", ""), market.toString(), obj, i));
    }

    /**
     * Creates or reuses the request for name, applies the options with defaults for nulls, then
     * always starts it.
     */
    public void subscribe(String name, List<String> codes, String interval, Integer limit, String quoteType, String session, boolean coreSession, boolean today, boolean snapshot, boolean delayed) {
        if (!this.enabled) {
            return;
        }
        ChartRequest chartRequest = this.chartSubscribers.get(name);
        if (chartRequest == null) {
            if (!this.enabled) {
                chartRequest = null;
            } else {
                chartRequest = new ChartRequest(name);
                chartRequest.setConfig(this.repository.nssClient);
                // Cancels a handle left under this name before registering the new observer, so an
                // older flag observer stops driving a request no longer tracked.
                if (this.observers.get("newChartSubscriber-" + name) != null) {
                    Cancellable cancellable = this.observers.get("newChartSubscriber-" + name);
                    Objects.requireNonNull(cancellable);
                    cancellable.cancel();
                }
                // The flag decides later starts and stops; the observer stores its handle in
                // observers when subscribed.
                this.helper.isSubscribed.register(new ChartSubscriber(this, name, chartRequest));
                this.chartSubscribers.put(name, chartRequest);
            }
        }
        if (chartRequest != null) {
            ChartRequest finalRequest = chartRequest;
            // A null or empty code list keeps the codes already on a reused request, while the
            // other options fall back to defaults: interval 5I, limit 0, type STREAM_SNAP, empty
            // session.
            if (codes != null && !codes.isEmpty()) {
                chartRequest.stockCodes = codes;
            }
            if (interval != null) {
                chartRequest.interval = interval;
            } else {
                chartRequest.interval = "5I";
            }
            if (limit != null) {
                chartRequest.limit = limit.intValue();
            } else {
                chartRequest.limit = 0;
            }
            if (quoteType != null) {
                chartRequest.requestType = MarketUtils.toQuoteType(quoteType);
            } else {
                chartRequest.requestType = "STREAM_SNAP";
            }
            if (session != null) {
                chartRequest.session = session;
            } else {
                chartRequest.session = "";
            }
            // snapshot stops an already-tracked request and marks it for restart before the start below.
            if (snapshot) {
                if (this.chartSubscribers.get(name) != null) {
                    finalRequest.stop();
                }
                finalRequest.snapshot = true;
            }
            // snapshot and delayed are only ever set here, never cleared, so a reused request
            // keeps them once set.
            if (delayed) {
                finalRequest.delayed = true;
            }
            finalRequest.coreSession = coreSession;
            finalRequest.today = today;
            // The callback is replaced on every call and captures name, which onChartDataReceived
            // matches payload names against.
            finalRequest.callback = (list2, market2, i) -> onChartDataReceived(name, list2, market2, i);
            finalRequest.start();
        }
    }

    /**
     * Stops and forgets the request; unknown names are ignored, and the result is always true. The
     * flag registration in observers is cancelled and removed.
     */
    public boolean unsubscribe(String str) {
        ChartRequest chartRequest = this.chartSubscribers.get(str);
        if (chartRequest != null) {
            chartRequest.stop();
            this.chartSubscribers.remove(str);
        }
        Cancellable cancellable = this.observers.remove("newChartSubscriber-" + str);
        if (cancellable != null) {
            cancellable.cancel();
        }
        return true;
    }
}

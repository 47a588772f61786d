/*
 * Turns sort and quote subscriptions into ResponseWrapper events posted to the client listener.
 * subscribeSort either starts a live SortQuoteSubscriber, kept per name in quoteSubscribers, or
 * sends a one-off HTTP snapshot through requestSnapshot. Both paths wire callbacks that hand
 * results to submitSortData or submitQuoteList, which move the work onto ThreadHelper.executor.
 * Sort results go through sendSortData. Quote batches go through processQuoteList, which caches
 * each value, reshapes it into per-subscriber maps keyed by symbol and field, and then calls
 * sendQuoteData. The enabled flag gates new subscriptions and every post made by sendQuoteData.
 */
package app.market;

import android.text.format.DateFormat;
import android.util.Log;

import app.chart2.DataCallback;
import app.chart2.DataListener;
import app.chart2.HttpSubscriber;
import app.chart2.SortQuoteSubscriber;
import app.chart2.SortSubscriber;
import app.core.ThreadHelper;
import app.network.ProgressTracker;
import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import app.quote2.QuoteSubscriptionManager;
import candle.CandleData;
import market.MarketType;
import fieldmap.FieldNameMap;
import fieldmap.QuoteFieldCodes;
import hkfields.HkRawFields;
import market.util.MarketUtils;
import market.Market2;
import app.event.ResponseWrapper;
import disposable.Cancellable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class SortSubscriberController {
    public NssCore app;

    public SubscriptionState dispatcher;
    public boolean enabled;

    /**
     * One combined subscriber per subscription name; subscribeSort reuses an existing entry
     * instead of building a second one, so a repeated name only updates that subscriber's
     * settings.
     */
    public HashMap<String, SortQuoteSubscriber> quoteSubscribers = new HashMap<String, SortQuoteSubscriber>();
    /**
     * Cancellable tasks looked up by key; subscribeSort cancels the one stored under
     * "newSortQuoteSubscriber-" plus the name before it registers a new subscriber for that name.
     */
    public Map<String, Cancellable> pendingTasks = new HashMap<>();

    public SortSubscriberController(NssCore app) {
        new SimpleDateFormat("HH:mm:ss", Locale.US);
        this.app = app;
        // subscribeSort adds a SortSubscriptionListener to this object's isSubscribed collection
        // for each new name.
        this.dispatcher = app.getSubscribers();
        // Starts enabled; while false, subscribeSort returns at once and sendQuoteData posts
        // nothing.
        this.enabled = true;
    }

    /**
     * Runs on the executor thread via submitSortData, and nothing is sent when the tracker's
     * include filter list is empty. In raw mode the event name is the part before "---" plus
     * "-sortDataSubscribeRaw", e.g. "top---US" becomes "top-sortDataSubscribeRaw", and the tracker
     * is posted directly without the enabled check. Otherwise sendQuoteData posts it under the
     * full name, with resultLimit as the page value. Exceptions are printed and dropped.
     */
    private void sendSortData(ProgressTracker nssTracker, String name, Market2 market, int resultLimit) {
        try {
            int size = nssTracker.getFilters().getIncludes().size();
            if (size != 0) {

                //報價batch 處理
                if (QuoteSubscriptionManager.rawDataEnabled) {
                    String subscribeName = Arrays.asList(name.split("---")).get(0);
                    app.nssClient.getListener().post(new ResponseWrapper(ResponseWrapper.DATA_TYPE, subscribeName + "-sortDataSubscribeRaw", market.toString(), nssTracker, resultLimit));
                } else {
                    sendQuoteData(name, nssTracker, market, resultLimit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live sort results and snapshot sort results from handleSnapData both end in submitSortData,
     * so they share one delivery path.
     */
    private void handleSortData(String name, ProgressTracker result, Market2 market, int page) {
        submitSortData(result, name, market, page);
    }

    /**
     * Live list results and snapshot list results from handleSnapList both end in submitQuoteList.
     */
    private void handleListData(String name, List results, Market2 market, int page) {
        submitQuoteList(name, results, market, page);
    }


    /**
     * Runs on the executor thread via submitQuoteList, and the batch is skipped when it is empty
     * or its first entry has no tasks. Each ResultCounter is cached, then written as
     * quoteData[subscriber name][symbol label][field key] = value, but only for tasks whose
     * subscriber name ends in this name after the last "@". Any exception, such as a non-numeric
     * status value, aborts the whole batch before anything is sent.
     */
    private void processQuoteList(List results, String name, Market2 market, int page) {
        try {
            if (results.size() != 0 && ((ResultCounter) results.get(0)).getTasks().size() != 0) {
                Map<String, Object> quoteData = new HashMap<>();
                // raws starts as a copy of results and may have entries replaced by marked or
                // renamed versions; in raw mode this list, not quoteData, is what gets sent.
                List<Object> raws = new LinkedList<>(results);
                List<ResultCounter> temp = new LinkedList<>(results);
                // index is incremented once per pass, so it always equals i and raws.get(index) is
                // the possibly replaced entry for r.
                int index = -1;
                for (int i = 0; i < temp.size(); i++) {
                    index++;
                    ResultCounter r = temp.get(i);


                    // Holds only the current label, so the HK depth step below works on this one
                    // symbol.
                    List<String> symbol = new ArrayList<String>();

                    symbol.add(r.getLabel());

                    // Marking applies when raw mode is off and the name contains "---" followed by
                    // MarketType.US_POST, or when QuoteFieldCodes treats the field as a plain post
                    // code for this market.
                    if ((!QuoteSubscriptionManager.rawDataEnabled && name.contains("---" + MarketType.US_POST)) || QuoteFieldCodes.isPlainPostCode(String.valueOf(market), r.getResponse().getFieldId())) {
                        // raws.set(i, ...) replaces the element at i, so raws keeps the same
                        // length as results.
                        raws.set(i, QuoteFieldCodes.markPostField(r));
                    }
                    if (QuoteSubscriptionManager.rawDataEnabled && QuoteFieldCodes.isUsPostCode(String.valueOf(market), r.getResponse().getFieldId()) && String.valueOf(market).contains("US")) {
                        raws.set(i, QuoteFieldCodes.applyPostFieldName(r));

                    }

                    if (String.valueOf(market).contains("HK") && !HkRawFields.codes.contains(r.getResponse().getFieldId())) {
                        ResultCounter tmp = temp.get(i);
                        tmp.getResponse().setFieldId(r.getResponse().getFieldId());
                        raws.set(i, tmp);
                    }
                    // Every result is cached by label and topic before the task loop, whether or
                    // not a task matches; formatQueueCell later reads the cache entries "bid",
                    // "ask" and "spread" for the symbol.
                    CacheService.putCache(r.getLabel(), r.getResponse().getTopic(), r.getResponse().getValue());

                    for (int j = 0; j < ((ResultCounter) raws.get(index)).getTasks().size(); j++) {
                        String subscriberName = ((ResultCounter) raws.get(index)).getTasks().get(j).getPayload().name;
                        // Only the last "@" segment is compared with name; e.g.
                        // "QuoteSubscriber@list1" matches name "list1". Tasks that do not match
                        // are logged and skipped.
                        List<String> names = Arrays.asList(subscriberName.split("@"));
                        if (!name.equals(names.get(names.size() - 1))) {
                            Log.i("SortSubscriberController", "subscriber name is not same: " + name + "   " + names.get(names.size() - 1));

                        } else {

                            // Inner maps are created on first use, so within one batch each
                            // subscriber and each symbol under it gets one map that later results
                            // add to.
                            if (quoteData.get(subscriberName) == null) {
                                quoteData.put(subscriberName, new HashMap<String, Object>());
                            }

                            if (!((Map<String, Object>) quoteData.get(subscriberName)).containsKey(r.getLabel()) && ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) == null) {
                                ((Map<String, Object>) quoteData.get(subscriberName)).put(r.getLabel(), new HashMap<String, Object>());
                            }
                            ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(toFieldKey(String.valueOf(market), r.getResponse().getFieldId()), r.getResponse().getValue());

                            // Trade queue topics replace the stored value with 15 formatted text
                            // rows from formatTransaction, newest trade first.
                            if (r.getResponse().getTopic().contains("transQueue") || r.getResponse().getTopic().contains("TransQueue")) {
                                List<String> stringList = new ArrayList<>();

                                // Builds 15 rows, one per trade counted back from the newest.
                                for (int reqId = 0; reqId < 15; reqId++) {
                                    stringList.add(String.valueOf(formatTransaction(reqId, r.getResponse().getValue(), market)));
                                }
                                if (((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null) {
                                    ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(toFieldKey(String.valueOf(market), r.getResponse().getFieldId()), stringList);

                                }

                            } else if (r.getResponse().getFieldId().equals("36") || r.getResponse().getFieldId().equals("479") || r.getResponse().getFieldId().equals("496US")) {
                                // Status fields 36, 479 and 496US map to stockStatus,
                                // preStockStatus and postStockStatus.
                                String reqId = "stockStatus";

                                if (r.getResponse().getFieldId().equals("36")) {
                                    reqId = "stockStatus";
                                } else if (r.getResponse().getFieldId().equals("479")) {
                                    reqId = "preStockStatus";
                                } else if (r.getResponse().getFieldId().equals("496US")) {
                                    reqId = "postStockStatus";
                                }
                                // The sign of the numeric value sets the status text: above zero
                                // gives "1", below zero "0", exactly zero "2"; e.g. -3.5 gives
                                // "0". A value that is not a number throws NumberFormatException
                                // and ends the batch.
                                String value = "1";
                                if (Double.parseDouble(r.getResponse().getValue().toString()) > (double) 0) {
                                    value = "1";
                                } else if (Double.parseDouble(r.getResponse().getValue().toString()) < (double) 0) {
                                    value = "0";
                                } else {
                                    value = "2";
                                }
                                if (((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null) {
                                    if (!((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).containsKey(toFieldKey(String.valueOf(market), reqId))) {
                                        if (((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null) {
                                            ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(toFieldKey(String.valueOf(market), reqId), value);
                                        }
                                    } else {
                                        ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(toFieldKey(String.valueOf(market), reqId), value);
                                    }
                                }

                                //裝入market資料
                                Object val = r.getResponse().getValue();
                                // putField stores the original value again under the translated
                                // field key, next to the status text.
                                putField(market, (Map<String, Map<String, Object>>) quoteData.get(subscriberName), r, val);


                                // The status text is written a second time under the plain name
                                // such as "stockStatus", so it can be found under both the
                                // translated and the untranslated key.
                                if (!((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).containsKey(reqId)) {
                                    if (((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null) {
                                        ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(reqId, value);
                                    }
                                } else {
                                    ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(reqId, value);
                                }

                            } else {

                                // Minute and day bar topics are converted by toHistoryMaps into
                                // one map per candle; other topics keep the raw value stored
                                // above.
                                if ((r.getResponse().getTopic().indexOf("minutebar") > -1 || r.getResponse().getTopic().indexOf("daybar") > -1) && ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null) {
                                    ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put(toFieldKey(String.valueOf(market), r.getResponse().getFieldId()), toHistoryMaps(r.getResponse().getValue()));
                                }
                            }
                            // For HK symbols other than HSIS.HSI, FEE is the product of the values
                            // stored under keys "84" and "34"; e.g. "10.5" and "2000" give
                            // 21000.0. It is recomputed on every result once both keys are
                            // present.
                            if (market == Market2.HK && !r.getLabel().equals("HSIS.HSI") && ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel()) != null && ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).get("84") != null && ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).get("34") != null) {

                                double fee = Double.parseDouble(toStringOrEmpty(((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).get("84"))) * Double.parseDouble(toStringOrEmpty(((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).get("34")));
                                ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(r.getLabel())).put("FEE", fee);

                            }
                            // For HK, when the symbol has a summaryQueue value, bidList and
                            // askList each get ten rows keyed "0" to "9", built by formatQueueCell
                            // from the cached prices and the queue data.
                            if (market == Market2.HK) {
                                Map<Integer, Map<Integer, double[]>> stockDepthData = new HashMap<>();
                                Map<String, Integer> depthAddress = new HashMap<>();
                                for (String cString : symbol) {
                                    if (((Map<String, Object>) quoteData.get(subscriberName)).get(cString) != null) {
                                        if (((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(cString)).get("summaryQueue") != null) {
                                            Map<String, Map<String, Double>> depthData = new HashMap<>();

                                            HashMap<String, Object> bidList = new HashMap<>();
                                            HashMap<String, Object> askList = new HashMap<>();
                                            // Each list is filled with one row per depth level.
                                            for (int k = 0; k < 10; k++) {
                                                if (bidList.get(String.valueOf(k)) == null) {
                                                    bidList.put(String.valueOf(k), formatQueueCell(k, "B", cString, (Map<String, Map<String, Object>>) quoteData.get(subscriberName)));
                                                }
                                            }
                                            ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(cString)).put("bidList", bidList);
                                            for (int k = 0; k < 10; k++) {
                                                if (askList.get(String.valueOf(k)) == null) {
                                                    askList.put(String.valueOf(k), formatQueueCell(k, "A", cString, (Map<String, Map<String, Object>>) quoteData.get(subscriberName)));
                                                }
                                            }
                                            ((Map<String, Object>) ((Map<String, Object>) quoteData.get(subscriberName)).get(cString)).put("askList", askList);

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Raw mode sends the whole raws list once, under the name part before "---" plus
                // "-quoteDataSubscribeRaw"; otherwise each subscriber's map is sent separately
                // under that subscriber's name.
                if (QuoteSubscriptionManager.rawDataEnabled) {
                    String subscribeName = Arrays.asList(name.split("---")).get(0);
                    sendQuoteData(subscribeName + "-quoteDataSubscribeRaw", raws, market, page);
                } else {
                    for (int index1 = 0; index1 < quoteData.size(); index1++) {
                        String fixedName = new ArrayList<>(quoteData.keySet()).get(index1);
                        sendQuoteData(fixedName, quoteData.get(fixedName), market, page);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSnapData(String name, ProgressTracker result, Market2 market, int page) {
        submitSortData(result, name, market, page);
    }

    private void handleSnapList(String name, List results, Market2 market, int page) {
        submitQuoteList(name, results, market, page);
    }


    /**
     * Formats the trade i places back from the end of the list: with 20 trades, i = 0 reads item
     * 19 and i = 19 reads item 0. When the value is null, is not a List or has i or fewer items,
     * the result is four single spaces. Otherwise it is time, sequence, volume and type, e.g.
     * "09:30:05  812    500  B".
     */
    public String formatTransaction(int i, Object value, Market2 market) {
        Calendar cal = Calendar.getInstance(Locale.US);
        // Times are shown in the zone MarketUtils.getZoneId gives for the market, not in the
        // device zone.
        cal.setTimeZone(TimeZone.getTimeZone(MarketUtils.getZoneId(market)));
        List<Map<String, Object>> items = new ArrayList<>();
        String timeText = " ", seqText = " ", volumeText = " ", typeText = " ";
        if (value != null) {

            if (value instanceof List) {
                items = (List<Map<String, Object>>) value;
            }
            if ((items.size() - i) > 0) {
                // The time is in epoch milliseconds, as setTimeInMillis takes it.
                cal.setTimeInMillis(Long.parseLong(String.valueOf(((Long) (items.get(items.size() - i - 1).get("time"))))));
                timeText = DateFormat.format("HH:mm:ss", cal).toString() + "  ";
                seqText = toStringOrEmpty((String) items.get(items.size() - i - 1).get("transNoSeq")) + "  ";
                volumeText = "  " + toStringOrEmpty((String) items.get(items.size() - i - 1).get("volume"));
                typeText = "  " + items.get(items.size() - i - 1).get("transType");
            }


        }

        return timeText + seqText + volumeText + typeText;

    }

    /**
     * Builds one depth row as a tab, a price, a tab and the queue text. The price starts from the
     * cached bid or ask for the symbol and steps down by the matching spread part per level; e.g.
     * bid 10.0, spread "0.02|0.03" and level 3 give about 9.94. Without two spread parts the step
     * is zero, so all ten levels show the same price.
     */
    public String formatQueueCell(int i, String type, String cString, Map<String, Map<String, Object>> queueData) {
        List<String> resultItem = new ArrayList<>();
        String resultValue = " ";
        String queueText = " ";
        // The formatted result is thrown away.
        String.format("%.03f", 3.32323242);
        Double depth = 0.0;

        // split takes a regex, so the pipe is escaped. A spread of "1|2" gives "1" and "2".
        List<String> spread = Arrays.asList(String.valueOf(CacheService.getCache(cString, "spread")).split("\\|"));
        if (spread.size() > 1) {
            if (type.equals("B")) {
                depth = Double.parseDouble(spread.get(0));
            } else if (type.equals("A")) {
                depth = Double.parseDouble(spread.get(1));
            }
        }
        if (type.equals("B")) {
            resultValue = String.valueOf(Double.valueOf(Double.parseDouble(String.valueOf(CacheService.getCache(cString, "bid")))).doubleValue() - (depth * i));

        } else if (type.equals("A")) {
            resultValue = String.valueOf(Double.valueOf(Double.parseDouble(String.valueOf(CacheService.getCache(cString, "ask")))).doubleValue() - (depth * i));
        }
        // queueData must hold a map for cString; processQuoteList only calls this after checking
        // that the map exists and that summaryQueue is set.
        Map<String, Object> queueItem = queueData.get(cString);
        Map<String, Object> subItem = null;

        if (queueItem.get("summaryQueue") != null) {
            subItem = (Map<String, Object>) queueItem.get("summaryQueue");
            String value = "";
            if (type.equals("A")) {
                // The queue maps are looked up with the Integer level i as key. The ask text has a
                // space before the closing parenthesis and the bid text does not, e.g. "300 (4 )"
                // and "300 (4)".
                subItem = ((Map<String, Object>) ((Map<?, ?>) subItem.get("askQueue")).get(i));
                value = toStringOrEmpty(toStringOrEmpty(subItem.get("volume"))) + " (" + toStringOrEmpty(subItem.get("no")) + " )";

            } else {

                subItem = ((Map<String, Object>) ((Map<?, ?>) subItem.get("bidQueue")).get(i));
                value = toStringOrEmpty(toStringOrEmpty(subItem.get("volume"))) + " (" + toStringOrEmpty(subItem.get("no")) + ")";

            }
            queueText = value;
        }

        // The argument is only an initial capacity and does not limit the length.
        StringBuffer buf = new StringBuffer(i + 1);
        buf.append("\t").append(resultValue).append("\t").append(queueText);
        return String.valueOf(buf);


    }

    /**
     * Turns null into an empty string, so missing queue or trade fields print as blanks instead of
     * "null".
     */
    public String toStringOrEmpty(Object value) {
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Chooses the key used in the outgoing maps. With hkFieldFlag set it is the QuoteFieldCodes
     * code with every "US" removed, whatever the market. For an HK market and an id not in
     * HkRawFields it is the id itself, and otherwise the name from FieldNameMap.
     */
    public String toFieldKey(String market, String reqId) {
        if (QuoteSubscriptionManager.hkFieldFlag) {
            return QuoteFieldCodes.toCode(reqId).replace("US", "");
        } else if (market.contains("HK") && !HkRawFields.codes.contains(reqId)) {
            return reqId;
        } else {
            return FieldNameMap.lookupFieldName(reqId);
        }
    }

    /**
     * Both branches write the value under the translated key, so the outcome does not depend on
     * the containsKey check. The label's map must already exist, because containsKey is called on
     * it before the null check.
     */
    public void putField(Market2 market, Map<String, Map<String, Object>> quoteData, ResultCounter r, Object value) {
        if (!quoteData.get(r.getLabel()).containsKey(r.getResponse().getFieldId())) {

            if (quoteData.get(r.getLabel()) != null) {
                quoteData.get(r.getLabel()).put(toFieldKey(String.valueOf(market), r.getResponse().getFieldId()), value);
            }
        }
        else {
            quoteData.get(r.getLabel()).put(toFieldKey(String.valueOf(market), r.getResponse().getFieldId()), value);

        }
    }

    /**
     * Removes every "QuoteSubscriber@" from the name, e.g. "QuoteSubscriber@list1" becomes
     * "list1", then posts the data with the market text and page in a DATA_TYPE ResponseWrapper.
     * Failures are logged with the exception message.
     */
    public void sendQuoteData(String name, Object data, Market2 market, int page) {
        //打包 data object 至 ResponseWrapper 內
        if (!enabled) return;

        try {
            String subscribeName = name.replace("QuoteSubscriber@", "");

            app.nssClient.getListener().post(new ResponseWrapper(ResponseWrapper.DATA_TYPE, subscribeName, market.toString(), data, page));

        } catch (Exception e) {
            android.util.Log.e("SortSubscriberController", e.getMessage());
        }
    }


    /**
     * The enabled parameter shadows the field and is only passed to a new SortQuoteSubscriber; the
     * field is what gates the call. With enabled2 false the settings are copied onto the named
     * subscriber, which then subscribes live. With true its live subscriptions are dropped and a
     * one-off HTTP snapshot is requested, and disconnect decides whether list results get a
     * handler.
     */
    public void subscribeSort(String name, String serverUrl, String servletPath, String category, List<String> codes, List<String> sortFieldIds, int reqId, String sort, int from, int size, List<String> filters, List<String> customCode, SortSubscriber subscriber, boolean enabled, boolean enabled2, boolean disconnect) {
        if (!this.enabled) return;
        // true requests a one-off snapshot instead of a live subscription
        boolean goDisconnect = enabled2;
        // A known name reuses its subscriber; only a new name creates one, cancels any pending
        // task for it and registers a SortSubscriptionListener.
        SortQuoteSubscriber exist = quoteSubscribers.get(name);
        SortQuoteSubscriber reqSubscriber = null;
        if (exist != null) {
            reqSubscriber = exist;
        } else {
            if (this.enabled) {
                exist = new SortQuoteSubscriber(name, subscriber, true, enabled, enabled2);
                exist.setConfig(app.nssClient);

                if (pendingTasks.get("newSortQuoteSubscriber-" + name) != null) {
                    Objects.requireNonNull(pendingTasks.get("newSortQuoteSubscriber-" + name)).cancel();
                }

                dispatcher.isSubscribed.add(new SortSubscriptionListener(this, name, subscriber, exist));

                quoteSubscribers.put(name, exist);
                reqSubscriber = exist;
            }
        }
        if (goDisconnect) {
            //這是快照
            if (reqSubscriber != null) {
                reqSubscriber.unsubscribeAll();
            }

            // Filters are joined as "(f1|f2)" and custom codes as "a,b"; empty lists give "()" and
            // an empty string.
            StringBuilder buf1 = new StringBuilder("(");

            buf1.append(String.join("|", filters));
            buf1.append(")");
            StringBuilder buf2 = new StringBuilder(String.join(",", customCode));

            final List<String> finalSortFieldIds = sortFieldIds;
            final String finalCategory = category;
            final StringBuilder finalBuf1 = buf1;
            final StringBuilder finalBuf2 = buf2;
            // Same keys as SortParams; only the first sort field id is sent.
            Map<String, String> item = new HashMap<String, String>() {
                {
                    put("reqID", String.valueOf(reqId));
                    put("category", finalCategory);
                    put("sortFieldID", finalSortFieldIds.get(0));
                    put("sort", sort);
                    put("from", String.valueOf(from));
                    put("size", String.valueOf(size));
                    put("filters", String.valueOf(finalBuf1));
                    put("customCodes", String.valueOf(finalBuf2));
                }
            };
            requestSnapshot(name, serverUrl, servletPath, item, enabled2, disconnect);
        } else {

            if (reqSubscriber != null) {
                DataCallback sortHandler = (result, market, page) -> {
                    handleSortData(name, result, market, page);
                };

                DataListener listListener = (results, market, page2) -> {
                    handleListData(name, results, market, page2);
                };

                // The settings are placed on the subscriber before subscribe() is called: category
                // as symbol, reqId as depth, from as pageSize, size as sequence, and filters and
                // custom codes as extraCodes and extraOptions.
                reqSubscriber.sortSubscriber.symbol = category;
                reqSubscriber.codes = codes;
                reqSubscriber.quoteSubscriber.setCodes(codes);
                reqSubscriber.sortSubscriber.codes = sortFieldIds;
                reqSubscriber.sortSubscriber.depth = reqId;
                reqSubscriber.sortSubscriber.sortKey = sort;
                reqSubscriber.sortSubscriber.pageSize = from;
                reqSubscriber.sortSubscriber.sequence = size;
                reqSubscriber.sortSubscriber.extraCodes = filters;
                reqSubscriber.sortSubscriber.extraOptions = customCode;
                // Both callbacks capture name, so results reach handleSortData and handleListData
                // tagged with this subscription's name.
                reqSubscriber.quoteListener = sortHandler;
                reqSubscriber.listListener = listListener;

                reqSubscriber.subscribe();

            }
        }


    }


    /**
     * Sends one HTTP sort snapshot for caller. Sort results always go to handleSnapData; list
     * results get handleSnapList only when disconnect is true.
     */
    public void requestSnapshot(String caller, String url1, String url2, Map<String, String> params, boolean enabled, boolean disconnect) {
        HttpSubscriber s = new HttpSubscriber(caller);
        s.setConfig(app.nssClient);

        DataCallback sortHandler = (result, market, page) -> {
            handleSnapData(caller, result, market, page);
        };
        if (disconnect == true) {
            DataListener listHandler = (results, market, page) -> {
                handleSnapList(caller, results, market, page);
            };

            s.listener = listHandler;
        }


        String target = "";
        List<String> list;

        if (enabled && !url1.equals("") && !url2.equals("")) {
            list = Arrays.asList(url1, url2);
        } else {
            list = new ArrayList<String>();
        }
        target = list.get(0);
        String servletName = list.get(1);


        // The market field carries "sort_snap@" followed by key=value pairs joined by "&" in
        // HashMap order, e.g. "sort_snap@reqID=7&sort=desc"; the substring drops the trailing "&".
        StringBuilder buf = new StringBuilder("sort_snap@");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buf.append(entry.getKey());
            buf.append("=");
            buf.append(entry.getValue());
            buf.append("&");

        }
        String paramString = String.valueOf(buf).substring(0, String.valueOf(buf).length() - 1);
        s.serverUrl = target;
        s.servletPath = servletName;
        s.market = paramString;
        s.extraParams = params;
        s.extended = enabled;
        s.combinedSort = disconnect;
        s.sortListener = sortHandler;

        s.send();

    }

    /**
     * Converts a list of CandleData into one map per candle, holding its prices, volumes and trade
     * fields, with the time as HH:mm:ss in the cache's time zone. A null or non-list value gives
     * an empty list.
     */
    public List<Object> toHistoryMaps(Object bars) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeZone(TimeZone.getTimeZone(app.nssClient.getCache().timeZoneId));
        List<Object> candles = new ArrayList<>();
        if (bars != null) {
            if (bars instanceof List) {
                Map<String, Object> candleMap = new HashMap<>();
                HashMap<String, Object> item = new HashMap<>();
                for (CandleData candle : (List<CandleData>) bars) {
                    item.put("displayTimestamp", candle.getDisplayTimestamp());
                    item.put("groupTimestamp", candle.getGroupTimestamp());
                    cal.setTimeInMillis(Long.parseLong(String.valueOf(candle.getTime())));
                    item.put("timestamp", DateFormat.format("HH:mm:ss", cal).toString());
                    item.put("open", candle.getOpen());
                    item.put("high", candle.getHigh());
                    item.put("low", candle.getLow());
                    item.put("close", candle.getClose());
                    item.put("nominal", candle.getNominal());
                    item.put("volume", candle.getVolume());
                    item.put("baseVolume", candle.getBaseVolume());
                    item.put("tranType", candle.getTranType());
                    item.put("transNoSeq", candle.getTransNoSeq());
                    item.put("transNo", candle.getTransNo());
                    candles.add(item);

                    // A fresh map per candle is needed because the list keeps a reference; reusing
                    // one map would make every entry show the last candle.
                    item = new HashMap<>();
                }
            }
        }
        return candles;
    }

    /**
     * Moves sort delivery onto ThreadHelper.executor so the callback returns at once; errors are
     * caught inside sendSortData, not here.
     */
    public final void submitSortData(ProgressTracker result, String name, Market2 market, int page) {
        ThreadHelper.executor.submit(() -> {
            sendSortData(result, name, market, page);
        });
    }

    /**
     * Moves quote batch processing onto ThreadHelper.executor; errors are caught inside
     * processQuoteList, not here.
     */
    public final void submitQuoteList(String name, List<ResultCounter> results, Market2 market, int page) {
        ThreadHelper.executor.submit(() -> {
            processQuoteList(results, name, market, page);
        });
    }
}

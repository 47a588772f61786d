/*
 * Turns sort-list responses into tracker objects for subscribers. resolveTarget parses the
 * response body in one of three ways: in quoteMode a header-plus-rows table is decoded into
 * per-symbol quote records, when detached a fresh tracker is built from a comma-separated code
 * list, and otherwise the code list is diffed against the tracker cached for the request id and
 * stored back. onOpen forwards a payload to every subscriber registered under the request id, and
 * onFinish delivers to one subscriber with state -1. resolveTarget and onOpen read host without a
 * null check, so setConfig must run before them.
 */
package app.sort;

import android.util.Log;

import market.util.CodeKeys;

import app.network.FilterSet;
import app.network.HttpRequest;
import app.network.Interceptor;
import app.network.ProcessorConfig;
import app.network.ProgressTracker;
import app.network.QuoteItem;
import app.network.RequestInfo;
import app.network.Response2;
import app.network.ResultCounter;
import app.network.SearchResult;
import app.network.SubscriptionEntry;
import app.network.TaskCounter;

import app.session.ChannelRegistry;

import app.storage.ResultCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import app.chart2.Subscriber;

import market.Market2;

public class SortProcessor extends Interceptor {

    /**
     * Set through setConfig and dereferenced without a null check by onOpen and resolveTarget.
     */
    public ProcessorConfig host;
    /**
     * detached and quoteMode choose the resolveTarget branch; quoteMode is checked first, so it
     * wins when both are true.
     */
    public boolean detached = false;
    public boolean quoteMode = false;

    /**
     * Added as a task to every tracker and quote record that resolveTarget builds; it may still be
     * null at that point.
     */
    public SubscriptionEntry sessionInfo = null;
    /**
     * Passed as the pending fields of every tracker that resolveTarget builds.
     */
    public List<String> sortFields = new ArrayList<>();

    @Override
    public void setConfig(ProcessorConfig host){ this.host = host; }

    @Override
    public void onOpen(RequestInfo requestInfo, Object payload, Market2 market, int state) {
        ArrayList<Subscriber> subscribers = new ArrayList<>();
        ChannelRegistry channelRegistry = host.getScheduler().channelRegistry;
        int sub = requestInfo.getId();
        ResultCache cache = channelRegistry.client.getCookies();
        // Subscribers are collected from the tasks cached under the request id. An unknown id
        // leaves the list empty, so the payload reaches no one, and a key mapped to null fails at
        // requireNonNull rather than inside the loop.
        if(cache.groups.containsKey(sub)) {
            TaskCounter subs = cache.groups.get(sub);
            Objects.requireNonNull(subs);
            for (SubscriptionEntry entry : subs.getTasks()) {
                subscribers.add(entry.getPayload());
            }
        }
        // A non-null payload is delivered to each collected subscriber's owner with the given
        // state; a null payload is only logged.
        if(payload != null){
            for(Subscriber subscriber : subscribers){
                subscriber.owner.onData(payload, market, state);
            }
        }else{
            Log.i("SortProcessor", "sort data is null");
        }
    }


    @Override
    public void onFinish(RequestInfo requestInfo, Object payload, Market2 market, Subscriber subscriber, List<String> names) {
        // Delivers only when a host is set, the host is not verbose and the subscriber is still
        // subscribed, always with state -1.
        if(host != null) {
            if (!host.isVerbose()) {
                if (subscriber.subscribed) subscriber.owner.onData(payload, market, -1);
            }
        }}


    @Override
    public Object resolveTarget(RequestInfo requestInfo) {
        int step = requestInfo.getProgress();
        int sub = requestInfo.getId();
        String body = requestInfo.getBody();
        // Newlines are stripped for the code-list branches; quoteMode rereads the raw body because
        // it splits rows on them.
        body = body.replace("\n", "");

        if(quoteMode){
            List<String> symbolList = new ArrayList<>();
            ArrayList<List<String>> reqItems = new ArrayList<>();
            HashMap<String, Map<String, String>> rowsBySymbol = new HashMap<>();
            Map<String, Object> result = new HashMap<>();

            List<ResultCounter> resultList = new ArrayList<ResultCounter>();

            // Each line becomes a list of comma-separated cells; e.g. "1,2,3\n0005,10,20" gives
            // the header [1,2,3] and one row [0005,10,20].
            String[] payloadArray = requestInfo.getBody().split("\n");
            for (String str : payloadArray) {
                reqItems.add(Arrays.asList(String.valueOf(str).split(",")));
            }

// the first row is the header, its column "1" holds the key of each row
            int col = -1;
            // Without a header cell "1" nothing is parsed, and the empty result map is returned.
            if (!reqItems.isEmpty() && reqItems.get(0).contains("1")) {
                col = reqItems.get(0).indexOf("1");
// extract all symbols
                for (int x = 1; x < reqItems.size(); x++) {
                    // Each data row needs at least as many cells as the header, or get throws. For
                    // the example row this yields symbol 0005 with fields {2=10, 3=20}.
                    Map<String, String> tempRow = new HashMap<>();
                    symbolList.add(reqItems.get(x).get(col));
                    String mainSymbol = "";
                    for (String item : reqItems.get(0)) {
                        // indexOf returns the first matching header cell, so a repeated header
                        // name always reads the value from its first column.
                        int col2 = reqItems.get(0).indexOf(item);
                        if (item.equals("1")) {
                            mainSymbol = reqItems.get(x).get(col2);
                        }else tempRow.put(item, reqItems.get(x).get(col2));
                    }
                    // A repeated symbol overwrites its earlier row here, while symbolList keeps
                    // both entries.
                    rowsBySymbol.put(mainSymbol, tempRow);
                }
// build a quote record for every symbol and field
                for (Map.Entry<String, Map<String, String>> entry : rowsBySymbol.entrySet()) {
                    String symbol = entry.getKey();
                    Map<String, String> baseFields = entry.getValue();
                    String payload="";
                    String displaySymbo = CodeKeys.toKey(symbol);
                    for (Map.Entry<String, String> entry2 : baseFields.entrySet()) {
                        payload = entry2.getValue();
                        SearchResult field = host.getMapping().entries.get(entry2.getKey());
                        // item always holds exactly one entry, so the inner loop runs once per
                        // field: a request is built with the field name as method and URL and the
                        // cell value as body, then decoded by the session store under the CodeKeys
                        // form of the symbol.
                        Map<String, SearchResult> item = new HashMap<String, SearchResult>(){{put(entry2.getKey(), field);}};
                        for(Map.Entry<String, SearchResult> item2 : item.entrySet()){
                            String method = item2.getKey();
                            HttpRequest request = new HttpRequest(symbol);
                            request.setMethod(method);
                            request.setUrl(entry2.getKey());
                            request.setBody(payload);
                            request.setSecure(true);
                            Response2 r = host.getSessionStore().decode(displaySymbo, request);
                            // Responses the store cannot decode are skipped; decoded ones are
                            // marked completed and flagged, and the record is kept when its
                            // response reports flagged.
                            if(r == null) continue;
                            r.setCompleted(true);
                            r.setFlagged(true);
                            ResultCounter item2record = new ResultCounter(0, r);
                            item2record.setLabel(displaySymbo);
                            item2record.addTask(sessionInfo);
                            if(item2record.getResponse().isFlagged()) resultList.add(item2record);
                        }
                    }
                }
                // The symbol list, in body order, and the quote records are returned together
                // under two callback names.
                ProgressTracker paramContainer = new ProgressTracker(sub);
                paramContainer.addTask(sessionInfo);
                paramContainer.advanceFilters(new FilterSet(symbolList, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                paramContainer.setPending(sortFields);
                result.put("onSortListReceived", paramContainer);
                result.put("onQuoteDataReceived", resultList);
            }
            return result;
        }else {
            // An empty body yields no codes rather than a single empty code.
            List<String> codes = body.length() == 0 ? new ArrayList<>() : Arrays.asList(body.split(","));
            ProgressTracker tasks = (ProgressTracker) host.getCookies().groups.getOrDefault(sub, null);
            // In detached mode the cached tracker is ignored and nothing is cached; each call
            // returns a fresh tracker holding the full code list.
            if (detached) {
                ProgressTracker progressContainer2 = new ProgressTracker(sub);
                progressContainer2.addTask(sessionInfo);
                progressContainer2.advanceFilters(new FilterSet(codes, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                progressContainer2.setPending(sortFields);
                return progressContainer2;
            } else if (tasks != null && tasks.getTasks().size() > 0) {
                List<String> newSymbols = new LinkedList<>(), removeSymbols = new LinkedList<>();
                List<QuoteItem> movedItems = new LinkedList<>();
                List<String> copyFrom = new LinkedList<>();
                List<String> oldSymbol = tasks.getFilters().getIncludes();
                try {
                    if (oldSymbol.size() > 0) {
                        for (String code : codes) {
                            // The filter ignores its index, so while codes is non-empty this adds
                            // each code that the old list lacks.
                            OptionalInt hasNewItem = IntStream.range(0, codes.size()).filter(index -> !oldSymbol.contains(code)).findFirst();
                            if (hasNewItem.isPresent()) {
                                newSymbols.add(code);
                            }
                        }
                        for (String code : oldSymbol) {
                            // In the same way, each old code that is missing from the new codes is
                            // marked as removed.
                            OptionalInt hasRemovedItem = IntStream.range(0, oldSymbol.size()).filter(index -> !codes.contains(code)).findFirst();
                            if (hasRemovedItem.isPresent()) {
                                removeSymbols.add(code);
                            }
                        }
                        List<QuoteItem> sequence = new ArrayList<>();
                        movedItems = sequence;
                        // Codes present in both lists at different positions become moves from the
                        // old index to the new one. E.g. old [A,B,C] and new [B,C,D] give new [D],
                        // removed [A], and moves B 1→0 and C 2→1.
                        for (int i = 0; i < codes.size(); i++) {
                            String code = codes.get(i);
                            int index = oldSymbol.indexOf(code);
                            if (index != -1 && index != i) {
                                QuoteItem item = new QuoteItem(code, index, i);
                                sequence.add(item);
                            }
                        }
                    } else {
                        // With no previous codes, every code counts as new and nothing is removed
                        // or moved.
                        newSymbols = new ArrayList<>(codes);
                    }
                } catch (Exception e) {
                    // After an exception, whatever lists were built so far are still applied
                    // below.
                    Log.e("SortProcessor", e.toString());
                }
                // The cached tracker is updated in place with the full list and the diff, the
                // progress step and sortFields, then put back under the request id and returned.
                tasks.advanceFilters(new FilterSet(codes, newSymbols, removeSymbols, movedItems));
                tasks.setProgress(step);
                tasks.setPending(sortFields);
                ResultCache cache = host.getCookies();
                cache.groups.put(sub, tasks);
                return tasks;
            } else {
                Log.i("SortProcessor", "no subscriber, forgot to unsubscribe?");
                return null;
            }}
    }

}

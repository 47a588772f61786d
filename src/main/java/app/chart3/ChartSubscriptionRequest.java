/*
 * Keeps chart listeners in step with the data feeds behind them, for each key in a list. add and
 * remove both build one period string from timeframe, the forward and backward flags, count and
 * minute. For US_PRE or US_CORE the string also carries the price period, or "combine" when
 * combined is set. add registers the listener and, if the period already exists, replays a flagged
 * cached result. Otherwise it starts a minute or day chart subscriber, stored under
 * "key(channelTag)" in the owner's pending map. remove strips the listener's tasks from the result
 * cache and, once none remain, unsubscribes and drops that pending subscriber.
 */
package app.chart3;

import android.util.Log;

import market.util.MarketUtils;
import market.util.CodeKeys;

import market.Market2;

import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import app.network.TaskCounter;

import app.session.ChannelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.storage.ResultCache;

import app.chart2.ChartRequest;
import app.chart2.DayChartSubscriber;
import app.chart2.MinuteChartSubscriber;
import app.chart2.QuoteSubscriber;
import app.chart2.Subscriber;
import app.chart2.SubscriptionContext;
import app.chart2.SubscriptionOwner;

public class ChartSubscriptionRequest extends BaseRequest {

    public List<String> keys;
    public String timeframe;
    public boolean forward;
    public boolean backward;
    public int count;
    /**
     * True only when the bar passed to the constructor is 1.
     */
    public boolean minute;
    public String extra;

    public String pricePeriod;
    public boolean combined;
    /**
     * US_PRE and US_CORE switch the period string to the form that includes the price period; any
     * other value, including null, uses the plain form.
     */
    public Market2 adjustType;
    public boolean silent;

    /**
     * When non-null it must be a SubscriptionContext, because add and remove cast it without a
     * check.
     */
    public SubscriptionOwner subscriber;

    /**
     * Creates an instance of {@link ChartSubscriptionRequest}.
     * @param bar
     *            Bar type.
     * @param keys
     *            the symbols of the subscribed quotes
     * @param timeframe
     *            the chart time frame
     * @param forward
     *            forward flag
     * @param backward
     *            backward flag
     * @param count
     *            count limit
     * @param extra
     *            the extra information
     * @param pricePeriod
     *            the price period
     * @param combined
     *            use the combined price period
     * @param adjustType
     *            adjust type
     * @param silent
     *            skip logging or not
     * */

    public ChartSubscriptionRequest(int bar, List<String> keys, String timeframe,
            boolean forward, boolean backward, int count, String extra, String pricePeriod,
            boolean combined, Market2 adjustType, boolean silent) {
        super(null, bar, null);
        this.keys = keys;
        this.timeframe = timeframe;
        this.count = count;
        this.forward = forward;
        this.backward = backward;
        // For example, bar 1 gives true and bar 2 gives false.
        this.minute = bar == 1;
        this.extra = extra;
        this.pricePeriod = pricePeriod;
        this.combined = combined;
        this.adjustType = adjustType;
        this.silent = silent;
    }

    @Override
    public void add(Subscriber subscriber) {
        ChannelRegistry registry = this.host.getScheduler().channelRegistry;

        for (String key : this.keys) {

            String period;
            // remove builds its string the same way, so a change here must be mirrored there or
            // remove will look under a period that add never used.
            if ((adjustType == Market2.US_PRE) || (adjustType == Market2.US_CORE)) {
                String realPricePeriod = this.pricePeriod;
                if (combined) {
                    // combined sessions share one price period
                    realPricePeriod = "combine";
                }

                // the key also carries the price period
                period = MarketUtils.buildKeyWithSuffix(this.timeframe, forward, backward, count,
                        minute, realPricePeriod);
            } else {
                // the key should be combined only by periods
                period = MarketUtils.buildKey(this.timeframe, forward, backward, count, minute);
            }

            // An existing period means a feed is already running, so the listener only needs
            // registering plus whatever result is cached.
            if (registry.hasPeriod(key, period)) {
                registry.addListener(subscriber, key, period);
                ResultCounter counter = this.host.getCookies().find(key, period);

                // Only a response that is present and flagged is replayed; otherwise the listener
                // waits for the feed's next delivery.
                if ((counter.getResponse() != null && counter.getResponse().isFlagged())) {
                    // only hand out a valid cached response
                    subscriber.deliver(Collections.singletonList(counter), adjustType);
                }
            } else {
                // The listener is registered before any feed starts, so data the new feed delivers
                // can reach it.
                registry.addListener(subscriber, key, period);

                if (this.subscriber != null) {
                    SubscriptionContext context = (SubscriptionContext) this.subscriber;
                    // The pending key uses only the key and channel tag, not the period. With key
                    // "AAPL" and tag "T" it is "AAPL(T)", so a second timeframe for the same pair
                    // finds an entry and starts nothing.
                    String subscriberKey = key + "(" + context.getChannelTag() + ")";
                    ChannelRegistry contextRegistry = context.appContext.getScheduler().channelRegistry;
                    if (!this.silent) {
                        Log.i("ChartSubscriber", "try to find subscriber with key= " + subscriberKey);
                    }
                    if (!contextRegistry.pending.containsKey(subscriberKey)) {
                        ChartRequest chartSubscriber;
                        // intraday time frames start with digits followed by 'I'
                        if (Pattern.compile("^[\\d]+I.*").matcher(this.timeframe).matches()) {
                            chartSubscriber = new MinuteChartSubscriber("MinuteChartSubscriber@" + context.id);
                        } else {
                            chartSubscriber = new DayChartSubscriber("DayChartSubscriber@" + context.id);
                        }
                        // The field code comes from the key's code type, the timeframe and the
                        // owner's key option, and it is the single field the new subscriber
                        // requests.
                        String channel = MarketUtils.getPeriodCode(CodeKeys.getCodeType(key), this.timeframe,
                                false, context.keyOption);
                        chartSubscriber.interval = this.timeframe;
                        chartSubscriber.today = this.forward;
                        chartSubscriber.delayed = this.backward;
                        chartSubscriber.limit = this.count;
                        chartSubscriber.requestType = this.extra;
                        chartSubscriber.session = this.pricePeriod;
                        chartSubscriber.coreSession = this.combined;
                        // All settings are assigned before start() so the subscriber starts with
                        // its final configuration.
                        chartSubscriber.setConfig(context.appContext);
                        chartSubscriber.setContext(context);
                        chartSubscriber.setCodes(Collections.singletonList(key));
                        chartSubscriber.setFields(Collections.singletonList(channel));
                        chartSubscriber.minute = this.minute;
                        chartSubscriber.silent = this.silent;
                        chartSubscriber.start();
                        // Storing the started subscriber lets later add calls detect it and lets
                        // remove unsubscribe it.
                        contextRegistry.pending.put(subscriberKey, chartSubscriber);
                    } else {
                        Log.i("ChartSubscriber", "no subscriber key=" + subscriberKey);
                    }
                }
            }
        }
    }

    @Override
    public void remove(Subscriber subscriber) {
        ChannelRegistry channelRegistry = this.host.getScheduler().channelRegistry;
        
        String key;

        // The period string must match the one add built, or no tasks will be found to remove.
        if (adjustType == Market2.US_PRE || adjustType == Market2.US_CORE) {
            String realPricePeriod = pricePeriod;

            if (combined) {
                realPricePeriod = "combine";
            }

            key = MarketUtils.buildKeyWithSuffix(this.timeframe, forward, backward, count, minute,
                    realPricePeriod);

        } else {
            key = MarketUtils.buildKey(this.timeframe, forward, backward, count, minute);
        }

        
        for (String k : this.keys) {
            ResultCache resCache = channelRegistry.client.getCookies();

            // sessions maps each key to a map from period string to its TaskCounter.
            if (resCache.sessions.containsKey(k) && resCache.sessions.get(k).containsKey(key)) {
                TaskCounter taskCounter=resCache.sessions.get(k).get(key);
                // The walk runs backwards so removing by index never skips an element. With tasks
                // [A, S, S] and subscriber S, index 2 and then index 1 are removed, and index 0
                // keeps A.
                int index=taskCounter.getTasks().size()-1;
                while(index>=0) {
                   // Tasks are matched by identity of their payload, not by equals.
                   if(taskCounter.getTasks().get(index).getPayload()==subscriber) {
                       taskCounter.getTasks().remove(index);
                   }
                   index--;
                }
             
                     
                // Empty entries are pruned, first the period and then the key, so the lookup below
                // finds nothing once no listeners remain.
                if(taskCounter.getTasks().size()==0) {
                    resCache.sessions.get(k).remove(key);
                }
                if(resCache.sessions.get(k).size()==0) {
                    resCache.sessions.remove(k);
                }
            }
            ResultCache resCache2 = channelRegistry.client.getCookies();
            
            List<SubscriptionEntry> list = new ArrayList<SubscriptionEntry>();
            // If the entry was pruned, the empty list stays and counts as having no listeners.
            if (resCache2.sessions.containsKey(k) && resCache2.sessions.get(k).containsKey(key)) {
                list = resCache2.sessions.get(k).get(key).getTasks();
            }
   
            // The feed is stopped only when no listeners remain for this key and period and an
            // owner is set.
            if (list.size() == 0&&this.subscriber!=null) {
                    SubscriptionContext context = (SubscriptionContext) this.subscriber;
                    String subscriberKey = k + "(" + context.getChannelTag() + ")";
                    ChannelRegistry contextRegistry = context.appContext.getScheduler().channelRegistry;
                    if (contextRegistry.pending.containsKey(subscriberKey)) {
                        Log.i("ChartSubscriber", "remove subscription c=" + k + " f=" + this.timeframe);
                        QuoteSubscriber quoteSubscriber = contextRegistry.pending.get(subscriberKey);
                        quoteSubscriber.unsubscribe();
                        // The entry is removed only if it still maps to the subscriber just
                        // unsubscribed, so one that replaced it in the meantime stays.
                        if (contextRegistry.pending.get(subscriberKey) == quoteSubscriber) {
                            contextRegistry.pending.remove(subscriberKey);
                        }
                    } else {
                        Log.i("ChartSubscriber", "no one subscribe! c=" + k + " f=" + this.timeframe);
                    }
            }
        }

    }

}

/*
 * Builds chart subscription and batch requests for one market: bind stores the client and derives
 * region from its URL, and every request built afterwards carries that region and has host set to
 * the client. Symbol, name and value lists are deduplicated in first-seen order, so
 * ["700","5","700"] becomes ["700","5"].
 */
package app.session;

import app.chart3.BatchRequest;
import app.chart3.ChartSubscriptionRequest;
import app.network.ProcessorConfig;

import core.BaseInterceptor;

import market.Market2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 主题订阅请求
 */
public class RequestFactory extends BaseInterceptor {
    public ProcessorConfig client;
    public Market2 region;
    /** The feed's asset-data command (event 40), which the ASA snapshot requests are sent as. */
    public Integer sessionId = 40;

    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.client = processorConfig;
        this.region = Market2.valueOf(processorConfig.getUrl());
    }

    /**
     * 主题订阅对象
     * @return ChartSubscriptionRequest
     */
    public ChartSubscriptionRequest createQuery(List<String> symbols, String range, boolean flag1, boolean isIncremental, int maxLimit, boolean compressed, String seasons, String startTime, boolean flag2, boolean isAuction) {
        ArrayList arrayList = new ArrayList(new LinkedHashSet(symbols));
        // The leading number passed to the request is 3, or 1 when compressed is set.
        int i = 3;
        if (compressed) {
            i = 1;
        }
        ChartSubscriptionRequest chartSubscriptionRequest = new ChartSubscriptionRequest(i, arrayList, range, flag1, isIncremental, maxLimit, seasons, startTime, flag2, this.region, isAuction);
        chartSubscriptionRequest.host = this.client;
        return chartSubscriptionRequest;
    }

    /**
     * The three batch builders differ only in the leading number: 3 here, 1 in newFetchRequest and
     * 2 in newSyncRequest.
     */
    public BatchRequest newBatchRequest(List<String> names, List<String> values) {
        // Names and values are deduplicated separately, so lists of equal length can come out with
        // different lengths; for example, values [x,x,y] becomes [x,y].
        ArrayList arrayList = new ArrayList(new LinkedHashSet(names));
        ArrayList arrayList2 = new ArrayList(new LinkedHashSet(values));

        BatchRequest batchRequest = new BatchRequest(3, arrayList, arrayList2, this.region);
        batchRequest.host = this.client;
        return batchRequest;
    }

    public BatchRequest newFetchRequest(List<String> names, List<String> values) {
        ArrayList arrayList = new ArrayList(new LinkedHashSet(names));
        ArrayList arrayList2 = new ArrayList(new LinkedHashSet(values));
        BatchRequest batchRequest = new BatchRequest(1, arrayList, arrayList2, this.region);
        batchRequest.host = this.client;
        return batchRequest;
    }

    public BatchRequest newSyncRequest(List<String> list, List<String> list2) {
        ArrayList arrayList = new ArrayList(new LinkedHashSet(list));
        ArrayList arrayList2 = new ArrayList(new LinkedHashSet(list2));
        BatchRequest batchRequest = new BatchRequest(2, arrayList, arrayList2, this.region);
        batchRequest.host = this.client;
        return batchRequest;
    }
}

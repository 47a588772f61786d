package app.event;

import app.analytics.AppEvent;

/**
 * Codes for quote, chart and sort-quote data in four groups: received, subscribe, resubscribe,
 * unsubscribe. Each is computed once from its name.
 */
public class ResponseWrapper extends AppEvent {
    public static final int quoteDataReceived = codeOf("QuoteDataReceived");
    public static final int chartDataReceived = codeOf("ChartDataReceived");
    public static final int sortQuoteDataReceived = codeOf("SortQuoteDataReceived");

    public static final int quoteDataSubscribe = codeOf("QuoteDataSubscribe");
    public static final int chartDataSubscribe = codeOf("ChartDataSubscribe");
    public static final int sortQuoteDataSubscribe = codeOf("SortQuoteDataSubscribe");

    public static final int quoteDataResubscribe = codeOf("QuoteDataResubscribe");
    public static final int chartDataResubscribe = codeOf("ChartDataResubscribe");
    public static final int sortQuoteDataResubscribe = codeOf("SortQuoteDataResubscribe");

    public static final int quoteDataUnsubscribe = codeOf("QuoteDataUnsubscribe");
    public static final int chartDataUnsubscribe = codeOf("ChartDataUnsubscribe");
    public static final int sortQuoteDataUnsubscribe = codeOf("SortQuoteDataUnsubscribe");

    /**
     * Payload kinds (getType, the event code): quote fields by code; sort results (SearchFilters);
     * chart bars by code and period. The sort and chart controllers post DATA_TYPE and CHART_DATA.
     */
    public static final int TYPE_DATA = quoteDataReceived, TYPE_QUOTE = TYPE_DATA, DATA_TYPE = TYPE_DATA, TYPE_SORT = sortQuoteDataReceived,
            TYPE_HISTORY = chartDataReceived, TYPE_CHART = TYPE_HISTORY, CHART_DATA = TYPE_HISTORY;
    /** The requests NssCore's request listener serves (getType), by the same codes. */
    public static final int QUOTE_SUBSCRIBE = quoteDataSubscribe, QUOTE_RESUBSCRIBE = quoteDataResubscribe, QUOTE_UNSUBSCRIBE = quoteDataUnsubscribe,
            CHART_SUBSCRIBE = chartDataSubscribe, CHART_RESUBSCRIBE = chartDataResubscribe, CHART_UNSUBSCRIBE = chartDataUnsubscribe,
            SORT_SUBSCRIBE = sortQuoteDataSubscribe, SORT_RESUBSCRIBE = sortQuoteDataResubscribe, SORT_UNSUBSCRIBE = sortQuoteDataUnsubscribe;
    /** getStatus: the request was answered with data, or not. */
    public static final int STATUS_SUCCESS = 0, STATUS_OK = STATUS_SUCCESS, STATUS_ERROR = -1;

    public int getType() {
        return getCode();
    }

    public int getStatus() {
        return getData() == null ? STATUS_ERROR : STATUS_SUCCESS;
    }

    /** The name of the subscription or request that the response answers. */
    public String getRequestName() {
        return getName();
    }

    public String getMethodName() {
        return getName();
    }

    public ResponseWrapper(int timeT, String code, String category, Object detail) {
        super(timeT, code, category, detail);
    }

    /**
     * Same as above, but also passes a session id to AppEvent.
     */
    public ResponseWrapper(int timeT, String code, String category, Object detail, int sessionId) {
        super(timeT, code, category, detail, sessionId);
    }

}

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

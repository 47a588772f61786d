/*
 * A ChartRequest for intraday bars that only passes its id to the base class, so all of its
 * subscribing and delivery behaviour is inherited from ChartRequest.
 */
package app.chart2;

/**
 * The intraday chart subscriber: the bars of its codes' period codes come over the core's socket
 * subscription (QuoteSubscriber's request) and go to the downstream listener as they arrive; day,
 * week and month charts use DayChartSubscriber, which asks the chart servlet.
 */
public class MinuteChartSubscriber extends ChartRequest {

    public MinuteChartSubscriber(String id) {
        super(id);
    }
}

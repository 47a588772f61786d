package app.chart2;

/**
 * Whoever a ChartSubscriptionRequest subscribes for; a SubscriptionContext also gets the chart
 * subscribers started for it.
 */
public interface SubscriptionOwner {
}

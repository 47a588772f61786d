/*
 * Groups three observable properties, two flags starting false and a code starting empty.
 */
package app.market;

public class SubscriptionState {
    public subject.Property<Boolean> isSubscribed = subject.Property.of(false);
    public subject.Property<Boolean> isRunning = subject.Property.of(false);
    public subject.Property<String> lastCode = subject.Property.of("");

}

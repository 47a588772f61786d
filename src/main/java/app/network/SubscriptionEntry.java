package app.network;

import app.chart2.Subscriber;

/**
 * Binds a {@link Subscriber} to an active flag.
 */
public class SubscriptionEntry {
    public boolean active;
    public Subscriber payload;

    /**
     * Constructs a SubscriptionEntry.
     *
     * @param active  the active flag
     * @param payload the subscriber
     */
    public SubscriptionEntry(boolean active, Subscriber payload) {
        // Both values are stored as given and cannot be changed through methods.
        this.active = active;
        this.payload = payload;
    }

    public Subscriber getPayload() {
        return payload;
    }

    public boolean isActive() {
        return active;
    }
}

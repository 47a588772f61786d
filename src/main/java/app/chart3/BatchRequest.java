/*
 * Registers a subscriber for every pairing of code and field, then sends one command that covers
 * them all; remove drops the pairings and sends the unsubscribe event. Both dereference host from
 * BaseRequest, so host must be set before add or remove is called.
 */
package app.chart3;

import java.util.List;

import app.chart2.Subscriber;
import app.session.ChannelRegistry;
import market.Market2;

/**
 * A quote subscription of the core for codes (names) and field ids (values). Adding a subscriber
 * files it under every code and field in the result cache and sends the subscribe command (event
 * 13, the mode as its count: 3 streaming, 1 fetch, 2 sync); removing it drops those entries and
 * sends the unsubscribe command (event 12) for the codes.
 */
public class BatchRequest extends BaseRequest {
    public static final int SUBSCRIBE_EVENT = 13;
    public static final int UNSUBSCRIBE_EVENT = 12;

    public List<String> names;
    public List<String> values;
    public Market2 region;

    public BatchRequest(int mode, List<String> names, List<String> values, Market2 region) {
        // Hands the subscribe event and the mode to BaseRequest.
        super(SUBSCRIBE_EVENT, mode, -1);
        this.names = names;
        this.values = values;
        this.region = region;
    }

    @Override
    public void add(Subscriber subscriber) {
        // One registry entry is made for each name and value pair, so 2 codes and 3 fields give 6
        // entries.
        ChannelRegistry registry = this.host.getScheduler().channelRegistry;
        for (String name : names) {
            for (String value : values) {
                registry.addListener(subscriber, name, value);
            }
        }
        // If either list is empty, no entries are made and no command is sent.
        if (!names.isEmpty() && !values.isEmpty()) {
            // All codes and fields go in one command, with the request's mode as its count.
            this.host.getScheduler().commandSender.sendCommandWithCount(this.sessionId, names, values, this.mode);
        }
    }

    @Override
    public void remove(Subscriber subscriber) {
        for (String name : names) {
            for (String value : values) {
                // This subscriber's entry for each pair is dropped before the unsubscribe command
                // is sent.
                this.host.getCookies().removeEntries(name, value, subscriber);
            }
        }
        if (!names.isEmpty() && !values.isEmpty()) {
            this.host.getScheduler().commandSender.sendCommandWithCount(UNSUBSCRIBE_EVENT, names, values, this.mode);
        }
    }
}

/*
 * Receivers are only ever added, never removed. Each send queues one task on the shared worker, so
 * receivers get messages one at a time and in send order.
 */
package channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.func.ValueConsumer;

/**
 * A message queue of one market's server session: send() hands the message to every receiver, in
 * order, on ChannelSupport's worker thread.
 */
public class ReplyChannel {
    /**
     * Copy-on-write, so a receiver added during a delivery does not disturb that delivery's loop;
     * the new receiver takes part from the next delivery that starts.
     */
    private final List<ValueConsumer<Object>> receivers = new CopyOnWriteArrayList<>();

    public void receive(ValueConsumer<Object> receiver) {
        receivers.add(receiver);
    }

    public void send(final Object message) {
        ChannelSupport.ensureReady().execute(() -> {
            for (ValueConsumer<Object> r : receivers) r.accept(message);
        });
    }
}

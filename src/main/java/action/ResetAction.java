/*
 * Carries one callback object to the receiver of a reset. The field is final and is set only by
 * the constructor.
 */
package action;

/**
 * Message sent on a market's ReplyChannel once the market's session is authenticated: the
 * receiver resets its queue for the callback's market (NssEventBus.subscribeCoreEvent).
 */
public class ResetAction {
    public final Object callback;

    public ResetAction(Object callback) {
        this.callback = callback;
    }
}

/*
 * Wraps three event streams taken from ServiceLocator, carrying NSS, login/data and core events,
 * behind typed subscribe and publish methods. Each subscribe method records its handle in one
 * shared bag through onSubscribe, so disposing that bag, as NssCoreService.shutdown does, ends
 * them all together. Publishing posts to ServiceLocator's container rather than to the stream
 * fields. subscribeCoreEvent does the most work. For events of one market it sets
 * QuoteSubscriptionManager connection flags, forwards the event, and on the market's first
 * authentication hands a reset action to that market's queue.
 */
package app.market;

import android.util.Log;

import action.ResetAction;
import app.analytics.NssEvent;
import app.analytics.LoginAppEvent;
import channel.ChannelSupport;
import channel.ReplyChannel;
import app.event.CoreEvent;
import app.di.ServiceLocator;
import app.func.ValueConsumer;
import market.Market2;
import app.quote2.QuoteSubscriptionManager;
import stream.EventStream;
import subscription.DisposableBag;
import subscription.SubscriptionHandle;

public class NssEventBus {

    /**
     * Looked up by event class from ServiceLocator once, in the constructor.
     */
    public final EventStream<NssEvent> nssEvents;
    public final EventStream<LoginAppEvent> dataEvents;
    public final EventStream<CoreEvent> coreEvents;
    /**
     * Collects every subscription handle made through this bus, of any kind and any market.
     */
    public final DisposableBag disposables;

    public NssEventBus() {
        // ChannelSupport must be ready before the streams are fetched from ServiceLocator.
        ChannelSupport.ensureReady();
        ChannelSupport.ensureReady();
        ChannelSupport.ensureReady();
        nssEvents = ServiceLocator.getInstance().get(NssEvent.class);
        dataEvents = ServiceLocator.getInstance().get(LoginAppEvent.class);
        coreEvents = ServiceLocator.getInstance().get(CoreEvent.class);
        disposables = new DisposableBag();
    }

    /* ----------------Disposable add methods----------------- */

    private void addNssEventFilterDisposable(SubscriptionHandle disposable) {
        // All five add helpers put into the same bag; they differ only in which subscribe method
        // uses them.
        disposables.add(disposable);
    }

    private void addDataEventFilterDisposable(SubscriptionHandle disposable) {
        disposables.add(disposable);
    }

    private void addCoreEventDisposable(SubscriptionHandle disposable) {
        disposables.add(disposable);
    }

    private void addNssEventDisposable(SubscriptionHandle disposable) {
        disposables.add(disposable);
    }

    private void addDataEventDisposable(SubscriptionHandle disposable) {
        disposables.add(disposable);
    }

    /* ----------------Subscribe methods----------------- */

    public SubscriptionHandle subscribeNssEvent(final NssEventListener listener) {
        // Each value is cast to NssEvent, so a value of another type on this stream throws
        // ClassCastException inside the consumer. Every listener receives events of every market.
        return nssEvents
                .onSubscribe(this::addNssEventDisposable)
                .subscribe(new ValueConsumer() {
                    @Override
                    public void accept(Object t) {
                        NssEvent event = (NssEvent) t;
                        listener.onNssEvent(event);
                    }
                }, new ValueConsumer() {
                    @Override
                    public void accept(Object err) {
                        Throwable t = (Throwable) err;
                    }
                });
    }

    public SubscriptionHandle subscribeDataEvent(final DataEventListener listener) {
        // Same shape as subscribeNssEvent for LoginAppEvent; the listener sees all markets,
        // whereas subscribeDataEventForMarket filters by market.
        return dataEvents
                .onSubscribe(this::addDataEventDisposable)
                .subscribe(new ValueConsumer() {
                    @Override
                    public void accept(Object t) {
                        LoginAppEvent event = (LoginAppEvent) t;
                        listener.onDataEvent(event);
                    }
                }, new ValueConsumer() {
                    @Override
                    public void accept(Object err) {
                        Throwable t = (Throwable) err;
                    }
                });
    }

    public SubscriptionHandle subscribeCoreEvent(Market2 market, QuoteSubscriptionManager.CoreEventCallback callback) {
        // The callback must be a QuoteSubscriptionManager.AuthCallback. The cast sits before the
        // try, so a callback of another kind throws outside the catch below.
        return coreEvents
                .onSubscribe(this::addCoreEventDisposable)
                .subscribe(new ValueConsumer() {
                    @Override
                    public void accept(Object t) {
                        CoreEvent event = (CoreEvent) t;

                        // Markets are compared by reference; events for any other market are
                        // dropped before any work is done.
                        if (market == event.getMarketType()) {
                            QuoteSubscriptionManager.AuthCallback authCallback = (QuoteSubscriptionManager.AuthCallback) callback;
                            try {
                                // Codes 220, 221 and 208 set the market's connection flag true.
                                // Codes 209, 222, 224, 226, 227, 203 and 204 set it false. Code
                                // 103 only logs, and other codes change no flag.
                                switch (event.getCode()) {
                                    case 220:
                                        Log.i("TalroTiaDataCoreLibrary", "Server Connected " + authCallback.market);
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, true);
                                        authCallback.owner.subscribeAhftStatus("HSI", authCallback.market);
                                        break;
                                    // Differs from 220 by retrying the owner's pending requests
                                    // before subscribing again.
                                    case 221:
                                        Log.i("TalroTiaDataCoreLibrary", "Server Reconnected " + authCallback.market);
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, true);
                                        QuoteSubscriptionManager.retryPendingRequests(authCallback.owner);
                                        authCallback.owner.subscribeAhftStatus("HSI", authCallback.market);
                                        break;
                                    // 209 falls through into the 222 and 224 bodies, so it clears
                                    // the flag three times and writes three log lines; 222 runs
                                    // its own body and that of 224.
                                    case 209:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "AuthenticationFailed - " + authCallback.market);
                                        // falls through
                                    case 222:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "ServerUnderMaintenance - " + authCallback.market);
                                        // falls through
                                    case 224:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "ServerDisconnected - " + authCallback.market);
                                        break;
                                    case 208:
                                        Log.i("TalroTiaDataCoreLibrary", "Authentication Success " + authCallback.market);
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, true);
                                        break;
                                    case 226:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "InitializeTimeout - " + authCallback.market);
                                        break;
                                    case 227:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "InitializeError - " + authCallback.market);
                                        break;
                                    case 203:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "LoginDuplicated - " + authCallback.market);
                                        break;
                                    case 204:
                                        QuoteSubscriptionManager.setConnectionFlag(authCallback.owner, authCallback.market, false);

                                        Log.i("TalroTiaDataCoreLibrary", "LoginError - " + authCallback.market);
                                        break;
                                    case 103:
                                        Log.i("TalroTiaDataCoreLibrary", "NssMaintenance " + authCallback.market);
                                        break;

                                    default:
                                        String statusMessage = new StringBuffer()
                                                .append("serverConnected: ")
                                                .append(authCallback.owner.isServerReady(authCallback.market))
                                                .append(" - ")
                                                .append(authCallback.market).toString();
                                }

                                // Runs after the switch for every event of this market, including
                                // codes the switch does not list, in this order: default handler,
                                // optional listener, connection periods, stock-code reset.
                                QuoteSubscriptionManager.getDefaultHandler(authCallback.owner);
                                // The listener is optional; without one the event is only handled
                                // by QuoteSubscriptionManager.
                                if (authCallback.listener != null) {
                                    authCallback.listener.onEvent(event);
                                }

                                QuoteSubscriptionManager.checkConnectionPeriods(authCallback.owner);
                                QuoteSubscriptionManager.handleResetStockCodes(authCallback.owner, event, authCallback.market);

                                // This block runs at most once per owner for each market. It needs
                                // both an owner not yet authenticated for the market and no queue yet
                                // stored under the market's string key. The market's authenticated
                                // flag is set first, so a later event of that market skips the block
                                // even if no queue could be stored.
                                if (!QuoteSubscriptionManager.isAuthenticated(authCallback.owner, authCallback.market) &&
                                        QuoteSubscriptionManager.getSubscriberQueues(authCallback.owner).get(authCallback.market.toString()) == null) {
                                    QuoteSubscriptionManager.setAuthenticated(authCallback.owner, authCallback.market, true);

                                    // The queue is stored only when the owner has a core client
                                    // with a server for this market; otherwise the reset send
                                    // below is skipped.
                                    if (authCallback.owner.coreClient != null && authCallback.owner.coreClient.getServer(authCallback.market) != null) {
                                        QuoteSubscriptionManager.getSubscriberQueues(authCallback.owner)
                                                .put(authCallback.market.toString(),
                                                        authCallback.owner.coreClient.getServer(authCallback.market).queue);
                                    }

                                    // The key is the fixed prefix followed by the market's
                                    // toString(); a stored handle under it is cancelled before the
                                    // reset is sent.
                                    if (QuoteSubscriptionManager.getQuoteCallbacks(authCallback.owner)
                                            .get("nssMainAppContextMarketCode-" + authCallback.market) != null) {
                                        ((SubscriptionHandle) QuoteSubscriptionManager.getQuoteCallbacks(authCallback.owner)
                                                .get("nssMainAppContextMarketCode-" + authCallback.market)).cancel();
                                    }

                                    // The stored queue is treated as a ReplyChannel; a ResetAction
                                    // carrying this callback is sent on it.
                                    if (QuoteSubscriptionManager.getSubscriberQueues(authCallback.owner).get(authCallback.market.toString()) != null) {
                                        ((ReplyChannel) QuoteSubscriptionManager.getSubscriberQueues(authCallback.owner).get(authCallback.market.toString())).send(new ResetAction(authCallback));
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception from the handling above is logged here and does
                                // not reach the stream's error consumer.
                                Log.e("TalroTiaDataCoreLibrary", "Receive CoreEvent Data Error: " + ex.toString());
                            }

                        }
                    }
                }, new ValueConsumer() {
                    @Override
                    public void accept(Object err) {
                        Throwable t = (Throwable) err;
                    }
                });
    }

    public SubscriptionHandle subscribeNssEventForMarket(final Market2 market, final NssEventListener listener) {
        // Like subscribeNssEvent but forwards only events whose market matches by reference; the
        // handle goes into the same shared bag.
        return nssEvents
                .onSubscribe(this::addNssEventFilterDisposable)
                .subscribe(new ValueConsumer() {
                    @Override
                    public void accept(Object t) {
                        NssEvent event = (NssEvent) t;
                        if (market == event.getMarket()) {
                            listener.onNssEvent(event);
                        }
                    }
                }, new ValueConsumer() {
                    @Override
                    public void accept(Object err) {
                        Throwable t = (Throwable) err;
                    }
                });
    }

    public SubscriptionHandle subscribeDataEventForMarket(final Market2 market, final DataEventListener listener) {
        // Like subscribeDataEvent but forwards only events whose market matches by reference.
        return dataEvents
                .onSubscribe(this::addDataEventFilterDisposable)
                .subscribe(new ValueConsumer() {
                    @Override
                    public void accept(Object t) {
                        LoginAppEvent event = (LoginAppEvent) t;
                        if (market == event.getMarket()) {
                            listener.onDataEvent(event);
                        }
                    }
                }, new ValueConsumer() {
                    @Override
                    public void accept(Object err) {
                        Throwable t = (Throwable) err;
                    }
                });
    }

    /* ----------------Publish methods----------------- */

    public void publishCoreEvent(CoreEvent event) {
        // The three publish methods post to ServiceLocator's container and do not touch this bus's
        // stream fields.
        ServiceLocator.getInstance().container.post(event);
    }

    public void publishNssEvent(NssEvent event) {
        ServiceLocator.getInstance().container.post(event);
    }

    public void publishDataEvent(LoginAppEvent event) {
        ServiceLocator.getInstance().container.post(event);
    }

    /**
     * Single-method interfaces, so NssCoreService passes a method reference or lambda for them.
     */
    public interface DataEventListener {
        void onDataEvent(LoginAppEvent event);
    }

    public interface NssEventListener {
        void onNssEvent(NssEvent event);
    }

    public static interface CoreEventCallback {

    }

}

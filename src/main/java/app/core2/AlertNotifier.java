/*
 * Queues each trade update onto one daemon thread, so updates are applied one at a time in the
 * order enqueue was called and never on the caller's thread. showNotification is independent of
 * that queue: it posts a system notification on the shared "trade" channel with a fresh id each
 * time.
 */
package app.core2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.log.AppFacade;
import app.msgtype.TradeStorage;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Applies the trading socket's tradeUpdate messages to TradeStorage (order, trade, portfolio, accounts) in
 * arrival order, off the socket's thread; TradeStorage shows the order notifications through
 * showNotification.
 */
public class AlertNotifier {
    /**
     * Shared across all instances; because every notification gets a new id, a later notification
     * never replaces an earlier one that is still showing.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * A single worker thread gives strict first-in first-out order. It is a daemon thread so it
     * does not keep the process alive.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "trade-updates");
        t.setDaemon(true);
        return t;
    });

    public void enqueue(final UpdateResponse update) {
        queue.execute(() -> {
            // Each part is applied only when present, always in the fixed order: order, trade,
            // portfolio, then each account in list order.
            if (update.getOrder() != null) TradeStorage.putOrder(update.getOrder());
            if (update.getTrade() != null) TradeStorage.putTrade(update.getTrade());
            if (update.getPortfolio() != null) TradeStorage.putPortfolio(update.getPortfolio());
            if (update.getAccounts() != null) for (Account a : update.getAccounts()) TradeStorage.putAccount(a);
        });
    }

    /** One notification per call, on the "trade" channel. */
    public static void showNotification(String title, String text) {
        Context ctx = AppFacade.getAppContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // This runs on every call; recreating a channel whose id already exists keeps a single
        // channel rather than adding a second one. NotificationChannel needs Android 8.0 or later.
        nm.createNotificationChannel(new NotificationChannel("trade", title, NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(nextId.getAndIncrement(), new Notification.Builder(ctx, "trade").setSmallIcon(ctx.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setAutoCancel(true).build());
    }
}

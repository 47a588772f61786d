/*
 * Runs a once-a-second loop that drains response messages queued by other threads and sends
 * heartbeat requests while the trade connection is up. enqueue appends to pendingMessages under
 * the lock. Each pass, run moves that batch into processingMessages under the same lock, handles
 * it outside the lock, then decides whether to send. The timestamps are static, so every instance
 * reads and writes the same pair.
 */
package app.core2;

import app.log.Logger;
import app.msgtype.TradeConnection;

import com.talrotia.android.iq.nstd.msg.HeartbeatRequest;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class HeartbeatThread extends Thread {

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * pendingMessages is guarded by lock; processingMessages is touched only by the run thread.
     */
    private List<ResponseMsg> pendingMessages = new ArrayList<>();
    private List<ResponseMsg> processingMessages = new ArrayList<>();

    /**
     * -1 means no heartbeat has been sent yet, which forces one on the first connected pass.
     */
    private static long lastSentTime = -1l;
    private static long lastReceivedTime = -1l;

    private void handleMessage(ResponseMsg toHandle) {
        // Every handled message counts as traffic, heartbeat or not, and pushes back the next
        // heartbeat. nanoTime divided by 10^6 gives monotonic milliseconds.
        lastReceivedTime = System.nanoTime() / 1000000;
        if (toHandle.getMsgType().equals("heartbeat")) {
            Logger.print("HeartbeatHandler", "Heartbeat received.");
            // A heartbeat reply whose return code is "-3" makes TradeConnection resume.
            if (toHandle.getReturnCode().equals("-3")) {
                TradeConnection.triggerResume();
            }
        }
    }

    public void enqueue(ResponseMsg message) {
        lock.lock();
        try {
            pendingMessages.add(message);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                lock.lock();
                try {
                    // Copying and clearing under the lock holds enqueue up only for the swap, not
                    // while messages are handled.
                    this.processingMessages.addAll(this.pendingMessages);
                    this.pendingMessages.clear();
                } finally {
                    lock.unlock();
                }
                while (this.processingMessages.size() > 0) {
                    handleMessage(this.processingMessages.remove(0));
                }
                if (TradeConnection.isConnected()) {
                    long currentTime = System.nanoTime() / 1000000;
                    long lastDiff = currentTime - lastReceivedTime;
                    // Example: last message received at 10000 ms, now 15500 ms, so the difference
                    // is 5500 and exceeds 5000, and a heartbeat is sent. After the first send,
                    // only the receive time matters, so silence past 5 s brings one heartbeat per
                    // pass.
                    if (lastSentTime == -1l || lastDiff > 5000) {
                        Logger.print("HeartbeatHandler", "[" + lastDiff + "] have passed since last msg received, sending a heartbeat.");
                        HeartbeatRequest request = new HeartbeatRequest();
                        request.setSessionId(LoginParams.valueMap.get("sessionId"));
                        TradeConnection.send(request);
                        lastSentTime = currentTime;
                    }
                }
                // An interrupt is only printed and the loop carries on, so the thread never ends
                // by itself.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Activity that queues MsgBase messages from any thread and delivers them through onMessage on its
 * Handler's thread. postMessage appends under a write lock and sends an empty handler message.
 * Each handler message then drains the whole queue, so later handler messages may find it empty.
 */
package app.msg;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import app.log.Logger;

import com.talrotia.android.iq.nstd.msg.MsgBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MsgQueueActivity extends FragmentActivity
{
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected List<MsgBase> msgQueue = new ArrayList<>();

    private MsgBase pollMessage()
    {
        MsgBase msg;
        lock.writeLock().lock();
        try {
            msg = (msgQueue.size() > 0) ? msgQueue.remove(0) : null;
        } finally {
            lock.writeLock().unlock();
        }
        return msg;
    }

    public void postMessage(MsgBase msg)
    {
        lock.writeLock().lock();
        try {
            msgQueue.add(msg);
        } finally {
            lock.writeLock().unlock();
        }
        handler.sendMessage(handler.obtainMessage());
    }

    /**
     * Subclasses override this; the default ignores every message.
     */
    protected void onMessage(MsgBase msg) {};

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the activity.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            MsgBase message = pollMessage();
            while (message != null){
                Logger.debug("TradeFragActivity", "handleMessage (1) from " + (SystemClock.uptimeMillis() - msg.getWhen())+"ms ago, msg: "+message.getMsgType());
                final MsgBase pm = message;
                // An exception from one message is logged and printed, and draining continues with
                // the next message.
                try {
                    onMessage(message);
                }catch (Exception e){
                    Logger.error("msgHandler error: {}", pm.getMsgType());
                    e.printStackTrace(System.out);
                }
                message = pollMessage();
                Logger.debug("TradeFragActivity", "handleMessage (2) from " + (SystemClock.uptimeMillis() - msg.getWhen())+"ms ago, msg: "+pm.getMsgType());
            }
        }
    };
}

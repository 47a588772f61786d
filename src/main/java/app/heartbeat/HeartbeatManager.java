/*
 * Watches for regular heartbeats from a server feed and asks the listener to reconnect when too
 * many check periods pass without one. A daemon Timer runs a check every intervalMillis that
 * raises missedCount, and each heartbeat after the first lowers it again, so the count measures
 * checks not offset by a beat. Counts at or below zero clear the listener's warning, 1 or 2 set
 * it, and 3 or more stop the timer and call onReconnect. Nothing is counted until startHeartbeat
 * runs, and one shared instance comes from getInstance.
 */
package app.heartbeat;

import com.talrotia.library.android.util.StringUtil;

import app.solvotor.BrokerRequestHelper;
import app.task.BaseTask;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class HeartbeatManager extends BaseTask {
    String timeText;
    HeartbeatListener listener;
    /**
     * Starts at -1 so the first check lands on 0, which still counts as healthy; every reset
     * returns it to this value.
     */
    int missedCount = -1;
    // period of the missed-heartbeat check
    long intervalMillis = 15000;
    private Timer timer = null;
    private TimerTask timerTask = null;
    boolean firstBeat = true;
    private static HeartbeatManager instance = null;

    private HeartbeatManager() {

    }

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            instance = new HeartbeatManager();
        }
        return instance;
    }

    /**
     * Treats ts as epoch milliseconds, keeps an "HH:mm" form in timeText and passes a "dd/MM/yyyy
     * HH:mm" form to BrokerRequestHelper.setSessionId; if ts is not a number, both are left as
     * they were and every element of v is printed to stderr.
     */
    private void updateTime(String ts, Vector v) {
        try {
            long thisTime = Long.parseLong(ts);
            Timestamp timestamp = new Timestamp(thisTime);
            DateFormat formatter = StringUtil.getSimpleDateFormat("HH:mm");
            DateFormat formatter1 = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
            this.timeText = formatter.format(timestamp);

            BrokerRequestHelper.setSessionId(formatter1.format(timestamp));
        } catch (NumberFormatException nfe) {
            for (int i = 0; i < v.size(); i++) {
                System.err.println(i + " : " + v.get(i));
            }
        }
    }

    /**
     * The timestamp is the string at index 1, so a struct with fewer than two elements leaves ts
     * null and does not change the count. The first beat after a start resets the count to -1, and
     * each later beat decrements it, cancelling one check.
     */
    @Override
    public synchronized void onHeartbeat(Vector struct) {
        processStruct(struct);
        notifyStatus(0);
        String ts = null;

        try {
            if (struct != null && struct.size() > 1) {
                ts = (String) struct.get(1);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("heartbeat : struct.size < 1");
        }

        // Example: after a start the count is -1; a check makes it 0, a beat makes it -1; with no
        // more beats, checks make it 0, 1, 2 (warning) and 3 (reconnect).
        if (ts != null) {
            updateTime(ts, struct);
            if (firstBeat) {
                missedCount = -1;
                notifyStatus(0);
                firstBeat = false;
            } else {
                decrementMissed();
            }
        }
    }

    public void reconnect() {
        System.err.println("Reconnect by cant receiving heartbeat!");
        if(listener != null){
            listener.onReconnect();
        }
    }

    public synchronized void decrementMissed() {
        missedCount--;
    }

    /**
     * Stops any running timer before scheduling, so repeated calls never leave two tasks counting;
     * the reset also makes the next beat count as the first.
     */
    public synchronized void startHeartbeat() {
        missedCount = -1;
        firstBeat = true;
        notifyStatus(0);
        stopHeartbeat();
        if (timer == null) {
            // The true argument makes the timer thread a daemon, so it does not keep the process
            // alive.
            timer = new Timer(true);
        }
        timerTask = new TimerTask() {
            public void run() {
                int count;
                synchronized (this) {
                    missedCount = missedCount + 1;
                    count = missedCount;
                }
                // The count is read once under the lock, so all three branches test the same value
                // even if a beat arrives in between.
                if (count <= 0) {
                    notifyStatus(0);
                } else if (count >= 3) {
                    notifyStatus(2);
                    firstBeat = true;
                    stopHeartbeat();
                    reconnect();
                } else {
                    notifyStatus(1);
                }
            }
        };
        // First check after 3 seconds, then every intervalMillis (15 seconds by default).
        timer.scheduleAtFixedRate(timerTask, 3000L, intervalMillis);
    }

    public void resetMissed() {
        missedCount = -1;
    }

    /**
     * Only 0 (clear) and 1 (set) reach the listener; any other status, and any call without a
     * listener, does nothing.
     */
    public void notifyStatus(int status) {
        if(status==1){
            if (listener != null) {
                listener.setHeartbeatWarning(true);
            }
        } else if (status == 0) {
            if (listener != null) {
                listener.setHeartbeatWarning(false);
            }
        }
    }

    public void setListener(HeartbeatListener listener){
        this.listener = listener;
    }

    /**
     * Drops the timer as well as the task because a cancelled java.util.Timer cannot schedule
     * again; startHeartbeat then builds a new one.
     */
    public synchronized void stopHeartbeat() {
        missedCount = -1;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }
}

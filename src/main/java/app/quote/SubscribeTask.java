package app.quote;

import android.os.Handler;

import app.gesture.GestureUtil;
import app.model2.SortStruct;
import app.task.BaseTask;

import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Queues a sort request built from the parsed message and hands the whole pending batch to the UI
 * handler in one message when no touch, scroll or pause is in effect.
 */
public class SubscribeTask extends BaseTask {
    @Override
    public void handle(Vector<String> strings) {
        parseHeader(strings);
        // A message with only a header line yields an empty code list rather than an index error.
        Vector<String> codes = strings.size() == 1 ? new Vector<String>() : split(strings.get(1));
        SortStruct sortStruct = new SortStruct();
        sortStruct.setCodes(codes);
        // start and count come from parseHeader; a non-numeric value throws NumberFormatException
        // before anything is queued.
        sortStruct.setStartIndex(Integer.parseInt(start));
        sortStruct.setCount(Integer.parseInt(count));
        sortStruct.setRequestId(Integer.parseInt(reqId));
        // Added under the shared lock that flush also takes, so a struct queued while dispatch was
        // held back goes out with the next flush.
        synchronized (AppHelper.lock) {
            GestureUtil.pendingSorts.add(sortStruct);
        }
        // Sent at once unless a touch, scroll or pause holds it back
        GestureUtil.flush();
    }
}

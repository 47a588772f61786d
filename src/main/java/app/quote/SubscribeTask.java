package app.quote;

import android.os.Handler;

import app.gesture.GestureUtil;
import app.sort.SortStruct;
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
        sortStruct.setStart(Integer.parseInt(start));
        sortStruct.setCount(Integer.parseInt(count));
        // Adding and flushing happen under the shared lock so a struct queued while dispatch was
        // held back goes out with the next flush.
        synchronized (AppHelper.lock) {
            GestureUtil.pendingSorts.add(sortStruct);
            // Flush the queued structs to the handler unless dispatching is held back
            if (!AppHelper.isTouching && !AppHelper.isScrolling && !AppHelper.isPaused) {
                // The batch is copied before clearing, so the handler owns a list that later adds
                // cannot change.
                List<SortStruct> sortStructs = new ArrayList(GestureUtil.pendingSorts);
                GestureUtil.pendingSorts.clear();
                Handler handler = AppHelper.uiController.handler;
                handler.sendMessage(handler.obtainMessage(-1, sortStructs));
            }
        }
    }
}

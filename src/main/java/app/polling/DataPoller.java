/*
 * Four public entry points all put blocks on one unbounded queue. Once started, the thread drains
 * that queue in arrival order, so blocks are handled one at a time and never concurrently. Each
 * block is first fed line by line to the data store, then built into one DataGroup for the page
 * shown. The store is set from another thread through a volatile field, and any block taken before
 * it is set is dropped, not kept.
 */
package app.polling;

import android.os.Handler;
import android.os.Looper;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.quote.SubscribeTask;
import app.quote7.DataItem;
import app.symbol.groups.PreloadManager;
import parser.DataGroupBuilder;

/**
 * The start's data worker (StartupManager.ensureManagers): one thread that takes the data blocks the
 * list requests and the feed hand over (line 0 a header such as "1,1,1", then lines) and feeds every
 * static-data line "code,data" whose code has a DataLoadScreen parser to the data store; the rows, as a
 * DataGroup, go to the page shown as a real-time update (BaseFragment.handler, what 0 -> _refresh); a sort
 * result (header "6,reqId,count") first hands its codes, in their sorted order, to SubscribeTask. It also
 * answers a refresh request (the connection changed, AppLifecycleHelper) by refreshing the page shown.
 */
public class DataPoller extends Thread {

    private final LinkedBlockingQueue<List<String>> queue = new LinkedBlockingQueue<>();
    private volatile PreloadManager dataStore;
    /**
     * Used only on the worker thread, inside handle.
     */
    private final SubscribeTask sorts = new SubscribeTask();

    public DataPoller() {
        super("DataPoller");
        // A daemon thread, so it does not keep the process alive.
        setDaemon(true);
    }

    public void setDataStore(PreloadManager store) {
        dataStore = store;
    }

    public void subscribe(List<String> block) {
        add(block);
    }

    public void updateData(List<String> block) {
        add(block);
    }

    public void submit(List<String> block) {
        add(block);
    }

    public void loadContent(List<String> block) {
        add(block);
    }

    private void add(List<String> block) {
        // Null and header-only blocks are dropped, so handle always sees a header and at least one
        // line; offer on an unbounded queue always succeeds.
        if (block != null && block.size() > 1) queue.offer(block);
    }

    @Override
    public void run() {
        while (true) {
            try {
                handle(queue.take());
            } catch (InterruptedException e) {
                // Interrupting the thread is the only way out of the loop.
                return;
            } catch (RuntimeException e) {
                // A failing block is printed and skipped, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }
    }

    private void handle(List<String> block) {
        // Read once, so the whole block uses one store even if it is replaced meanwhile.
        PreloadManager store = dataStore;
        if (store == null) return;
        for (int i = 1; i < block.size(); i++) {
            String line = block.get(i);
            int comma = line == null ? -1 : line.indexOf(',');
            // Skips null lines, lines without a comma, and lines with an empty code; for example
            // "HSI,123.4" gives code "HSI" and data "123.4", while ",x" is skipped.
            if (comma <= 0) continue;
            String code = line.substring(0, comma);
            if (DataLoadScreen.getParserRegistry().containsKey(code)) {
                store.dispatchData(code, line.substring(comma + 1), true);
            }
        }
        BaseFragment page = AppHelper.primaryFragment;
        // Static data has already been stored, so with no page shown only the UI step is skipped.
        if (page == null) return;
        List<DataItem> items = new ArrayList<DataItem>();
        // The builder is given the whole block, header included.
        DataGroup group = new DataGroupBuilder().build(block);
        if (block.get(0).startsWith("6,")) {
            Vector<String> sort = new Vector<String>();
            sort.add(block.get(0));
            List<String> codes = new ArrayList<String>();
            for (QuoteStruct q : group.getItems()) codes.add(q.getCode());
            // The header goes first, then the group's codes in its order joined by commas; with no
            // items only the header reaches SubscribeTask.
            if (!codes.isEmpty()) sort.add(String.join(",", codes));
            sorts.handle(sort);
        }
        items.add(group);
        // what 0 with the item list as object; it is handled on the page handler's thread, not on
        // this worker.
        page.handler.sendMessage(page.handler.obtainMessage(0, items));
    }

    /** The network came back or changed: the page shown is refreshed (on the main thread). */
    public static void requestRefresh(int reason) {
        // Posted to the main looper because the page's views belong to that thread. The page is
        // read when the task runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseFragment page = AppHelper.primaryFragment;
                // isAdded skips a page that is no longer attached.
                if (page != null && page.isAdded()) page.refresh();
            }
        });
    }

    /** A request could not go out (the connection is not ready): the page is refreshed again in 1.5 s. */
    public static void notifyNotReady(final int reason) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // requestRefresh posts again, so the refresh runs one main-loop turn after the 1.5
                // s delay.
                requestRefresh(reason);
            }
        }, 1500);
    }
}

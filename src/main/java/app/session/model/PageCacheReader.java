/*
 * Walks PageIndex.pageMap for keys 0 to pageCount-1 and passes each present entry's non-null
 * volume and volumeValue to MarketUtils.parseVolume, discarding the results.
 */
package app.session.model;

import java.util.Map;
import market.util.MarketUtils;

public class PageCacheReader {
    public PageIndex pageIndex;
    public int pageCount;

    public PageCacheReader(int count) {
        pageCount = count;
    }

    public void clearPages() {
        if (pageIndex == null)
            return;
        Map<Integer, IndexItem> map = pageIndex.pageMap;
        // With pageCount 3, keys 0, 1 and 2 are read; a pageCount of 0 or less reads none.
        for (int i = 0; i < pageCount; i++) {
            IndexItem item = map.get(i);
            if (item == null)
                continue;
            String symbol = item.volume;
            if (symbol != null)
                MarketUtils.parseVolume(symbol);
            if ((symbol = item.volumeValue) != null)
                MarketUtils.parseVolume(symbol);
        }
    }
}

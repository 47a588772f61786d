/*
 * Keeps a list of codes supplied with quote data and thumbnail images, and folds refresh results
 * into the matching entries. Data requests go through requestCodes, and image requests go through
 * requestImages with one listener pair per code. Each image reply is cached in imageCache, and
 * handler message 2 asks for a redraw. _refresh passes incoming quotes to the subclass's
 * updateItem, but only for codes already seeded in resultMap by resetResults. When a large list
 * comes to rest far from its last position, a worker thread requests data, and sometimes images,
 * for the visible window.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.android.volley.Response;

import app.resources.StringIds;

import com.android.volley.VolleyError;
import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CodeListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    /**
     * Keyed by code; a failed image request stores null, so a key mapped to null means the request
     * failed, while an absent key means no reply has arrived yet.
     */
    public Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
    /**
     * Set by any quote applied in _refresh and cleared before the redraw message, so one message
     * covers a whole batch.
     */
    boolean dataChanged;
    protected MyListViewItemNoMove listView;
    protected String codeType = AppHelper.getString2(StringIds.defaultCodeType);
    protected boolean requestEnabled = true;
    /**
     * Width is a third of the screen and height three fifths of it, using integer division before
     * multiplying: a 1080 screen gives 360 by 216, and a 1000 screen gives 333 by 198 (333/5 = 66,
     * times 3).
     */
    protected int imageWidth = AppHelper.screenWidth / 3;
    protected int imageHeight = (imageWidth / 5) * 3;
    protected int lastFirstVisible = 0;
    /**
     * Static, so the sort mode set through setSortFlag applies to every instance at once.
     */
    protected static boolean sortFlag = false;

    /**
     * Market type 1 or 2 picks the query suffix; any other type leaves requestType as it was, so
     * such a code reuses the previous code's suffix (null before any match).
     */
    private void resolveRequestType(String code) {
        int type = AppHelper.resolveMarketType(code);
        switch (type) {
            case 1:
                requestType = "&type=csistock";
                break;
            case 2:
                requestType = "&type=szstock";
                break;
        }
    }

    protected String requestType;
    public String requestSort = "";
    public String requestCommand = "";

    /**
     * Only mode 1 turns sorting on; every other value turns it off.
     */
    public static void setSortFlag(int mode) {
        if (mode == 1)
            sortFlag = true;
        else
            sortFlag = false;
    }

    /**
     * Despite its name, this only requests images; quote data goes through requestCodes.
     */
    public void requestAll(List<String> codeLst) {
        requestImages(codeLst);
    }

    protected void requestCodes(List<String> codeLst) {
        RequestCommand.requestRefreshDataForCodes(requestCommand, codeLst, mHandler, "", !AppHelper.useNewLayout);
    }

    public abstract void updateItem(String code, PorDataStruct data, Map<String, Object> damap);


    /**
     * requestType is a shared field, so it is recomputed just before each request; each listener
     * captures its own code so that replies can be matched to their codes in any order.
     */
    public void requestImages(List<String> codeLst) {
        if (codeLst.size() <= 0) {
            return;
        }

        for (int i = 0; i < codeLst.size(); i++) {
            final String code = codeLst.get(i);
            resolveRequestType(code);
            RequestCommand.requestBitmap(new BitmapResponseListener(code), new ImageErrorListener(code), codeType, code, requestType, imageWidth, imageHeight);
        }
    }

    /**
     * A null or empty list leaves resultMap untouched; otherwise the map is rebuilt with one blank
     * PorDataStruct per code, which _refresh needs because it only updates codes that already have
     * an entry.
     */
    public void resetResults(List<String> codeLst) {
        if (codeLst != null) {
            if (codeLst.size() == 0) return;
        } else {
            return;
        }
        if (resultMap != null) resultMap.clear();
        for (int i = 0; i < codeLst.size(); i++) {
            String cd = codeLst.get(i);
            PorDataStruct emptydata = new PorDataStruct(cd);
            resultMap.put(cd, emptydata);
        }
    }


    @Override
    public void _refresh(List<DataItem> list) {
        // Only DataGroup items with at least one quote are read; a quote is applied only when its
        // code is non-empty, present in codes and seeded in resultMap.
        for (DataItem dt : list) {
            if (dt instanceof DataGroup) {
                DataGroup dg = (DataGroup) dt;
                if (dg.getCount() > 0) {
                    for (QuoteStruct emb : dg.getQuotes()) {
                        String code = emb.getCode();
                        Map<String, Object> damap = emb.getFieldMap();
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            PorDataStruct data = (PorDataStruct) resultMap.get(code);
                            if (data != null) {
                                updateItem(code, data, damap);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }

        if (dataChanged) {
            dataChanged = false;
            mHandler.sendEmptyMessage(2);
        }
    }


    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                // re-request the visible codes once the list rests far from the last requested position
                if (Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
                    lastFirstVisible = view.getFirstVisiblePosition();
                    // Lists of 50 codes or fewer are never re-requested on scroll; the request
                    // runs on a new thread rather than the calling one.
                    if (codes.size() > 50) {
                        new CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(view, codes)).start();
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns true only when it actually scrolled to the top; it returns false when the list is
     * already at the top or absent.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            if (listView.isAtTop()) {
                return false;
            }
            listView.setSelection(0);
            return true;
        } else
            return false;
    }

    public class BitmapResponseListener implements Response.Listener<Bitmap> {
        protected String code;

        public BitmapResponseListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap bmp) {
            // The cache is filled and a redraw requested only when the code is non-empty.
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, new BitmapDrawable(bmp));
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    public class ImageErrorListener implements Response.ErrorListener {
        String code;

        public ImageErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure is recorded as null without a redraw message.
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, null);
            }
        }
    }

    public class CodesRequestThread extends Thread {

        private List<String> codeList;

        public CodesRequestThread(List<String> codeList) {
            super();
            this.codeList = codeList;
        }

        @Override
        public void run() {
            super.run();

            // Quote data is always requested first; images follow only while sorting is on and
            // requests are enabled.
            requestCodes(codeList);

            if (sortFlag && requestEnabled) {
                requestAll(codeList);
            }
        }


    }


}

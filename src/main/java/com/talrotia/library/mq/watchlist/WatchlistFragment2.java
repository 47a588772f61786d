/*
 * Lets the user edit lists of stock codes in a drag-and-sort list on three kinds of page: search
 * history (pageType 1), watchlist (2) and portfolio (3). onCreateView calls initViews, which
 * builds the add popups and their listeners and then calls loadList. loadList fills codes, or
 * shCodes and szCodes, from WatchlistManager, requests names into resultMap and hands the lists to
 * the adapter through refreshData. The static mode chooses between one list and two sections with
 * headers. All code lists are held in display order, which is the stored order reversed when
 * sortOrder is "A", and are turned back into stored order whenever they are saved.
 */
package com.talrotia.library.mq.watchlist;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.callback.OnRequestResultListener;
import app.quote7.DataItem;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TradeInputPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchlistFragment2 extends RefreshContentFragment {
    /**
     * Inflated layout. initViews looks up every child view in it, so it must be set before
     * initViews runs.
     */
    private View rootView;
    /**
     * Kept from onCreateView so the adapter's getView can inflate header and item rows later.
     */
    private LayoutInflater layoutInflater;
    private DragListView listView;
    private TransTextView titleText;
    /**
     * Static, so every instance shares it. Values 0 and 3 give the single list and any other value
     * gives the SH and SZ sections; value 3 also selects the search popup, the 20-code limit and
     * the getCodeNameList name request.
     */
    public static int mode;
    private LinearLayout addLayout;
    private WatchlistAdapter adapter;
    private SearchPopup searchPopup;
    private TradeInputPopup inputPopup;
    /**
     * codes, shCodes and szCodes hold codes in display order: the stored order, reversed when
     * WatchlistManager.sortOrder is "A". codes serves the single-list format, and the other two
     * feed the SH and SZ sections.
     */
    private final ArrayList<String> codes = new ArrayList<String>();
    private final ArrayList<String> shCodes = new ArrayList<String>();
    private final ArrayList<String> szCodes = new ArrayList<String>();
    /**
     * Copy of codes taken just before a portfolio add or removal, copied back into codes when that
     * operation reports failure.
     */
    private final ArrayList<String> savedCodes = new ArrayList<String>();
    /**
     * Portfolio whose holdings are loaded, edited and saved when pageType is 3.
     */
    public int portfolioId;
    /**
     * Query suffix with the user id and token. It is built only on the portfolio branch of
     * loadList and is later passed to verifyCode when a holding is removed.
     */
    private String authParams;
    public boolean isViewCreated = false;
    /**
     * 1 shows codes as one list; 2 shows shCodes and szCodes under section headers. loadList sets
     * it from pageType and mode.
     */
    private int listFormat = 1;
    /**
     * Code of the row last passed to remove, held in a field so the asynchronous rollback there
     * can put it back.
     */
    private String removedCode;
    /**
     * 1 is the search page, 2 the watchlist page and 3 the portfolio page. initViews reads it, so
     * it has to be set before onCreateView runs.
     */
    public int pageType;
    /**
     * Marker strings stored in the adapter rows as section headers. getView finds header rows by
     * position and then picks the label by comparing the row text with these markers.
     */
    private final String shHeader = "SH.";
    private final String szHeader = "SZ.";

    /**
     * Every place in this class that shows a popup locks the list first. This method dismisses the
     * input popup if it is open and always unlocks the list, so dragging works again.
     */
    private void closePopup() {
        if (inputPopup.isShowing()) {
            inputPopup.dismiss();
        }
        listView.setLock(false);
    }

    /**
     * Fetches display names for a comma-separated string of codes and stores each one in
     * resultMap. The adapter refresh is then posted to the list view's message queue instead of
     * being run inside the response.
     */
    private void requestNames(final String s) {
        Response.Listener<List<String>> listener = new Response.Listener<List<String>>() {
            private void refreshAdapter() {
                adapter.refreshData();
            }
            @Override
            public void onResponse(List<String> result) {

                // Outside mode 3 the raw result goes through retrieveCodesName first; in mode 3 it
                // is used as it is. Each entry is expected in the form code|name.
                List<String> result2 = mode != 3 ? RequestCommand.retrieveCodesName(result):result;
                for (String item : result2) {
                    if (!TextUtils.isEmpty(item)) {
                        // Only entries that split into exactly two parts are used. For example,
                        // "X1|Foo" sets the name of X1 to Foo, while an entry with no bar, or with
                        // two bars, is skipped.
                        String[] parts = item.split("\\|");
                        if (parts.length == 2) {
                            // An entry is created when the code is not yet in resultMap, so names
                            // also land for codes added after loadNames ran.
                            PorDataStruct es = (PorDataStruct) resultMap.get(parts[0]);
                            if (es == null) {
                                es = new PorDataStruct(parts[0]);
                                resultMap.put(parts[0], es);
                            }
                            es.setName(parts[1]);
                        }
                    }
                }
                listView.post(this::refreshAdapter);
            }
        };
        // Mode 3 asks getCodeNameList and other modes ask getNameData, both with the same
        // listener.
        if (mode == 3)
            RequestCommand.getCodeNameList(listener, s);
        else
            RequestCommand.getNameData(listener, s);
    }

    /**
     * Makes sure every code has a resultMap entry before any name arrives, then requests the names
     * of all the codes in one call.
     */
    private void loadNames(ArrayList<String> list) {
        for (String sym : list) {
            PorDataStruct es = (PorDataStruct) resultMap.get(sym);
            if (es == null) {
                es = new PorDataStruct(sym);
                resultMap.put(sym, es);
            }
        }
        requestNames(StockDisplayUtil.joinWithComma(list));
    }

    /** A copy of a display-order list in stored order: display order is reversed when the sort order is "A". */
    private ArrayList<String> storedOrder(ArrayList<String> list) {
        // Works on a copy, so the caller's display-order list keeps its order.
        ArrayList<String> stored = new ArrayList<String>(list);
        if ("A".equals(WatchlistManager.sortOrder)) {
            Collections.reverse(stored);
        }
        return stored;
    }

    /**
     * Builds a fresh adapter and drag controller, refills the code lists for the current pageType
     * and mode, and requests their names. It must run after initViews has found listView,
     * addLayout and titleText. The portfolio branch fills the list only when loadPortfolio reports
     * 0, while the other branches refresh at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void loadList() {
        //disable drag for search page
        listView.setDragEnabled(pageType != 1);
        // A new adapter starts with both header positions at -1. On the search page its drag
        // handles are hidden, to match the drag that is disabled above.
        adapter = new WatchlistAdapter(pageType == 1);
        listView.setDropListener(adapter);
        listView.setAdapter(adapter);
        // One controller serves as both float view manager and touch listener: it starts drags
        // from the handle and keeps the float view below the top header.
        WatchlistDragController dragController = new WatchlistDragController(listView, adapter);

        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);

        // All three code lists are cleared here, so loading this fragment again starts from the
        // stored history only.
        codes.clear();
        shCodes.clear();
        szCodes.clear();
        if (pageType == 3) {

            //portfolio page
            authParams = "&uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
            // Asynchronous: until the callback gets 0 the list stays empty, and any other result
            // leaves it empty.
            WatchlistManager.loadPortfolio(authParams, portfolioId, new OnRequestResultListener() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        // Portfolio codes arrive in stored order and are reversed into display
                        // order when sortOrder is "A", before names are requested.
                        codes.addAll(WatchlistManager.getPortfolioCodes(portfolioId));
                        if ("A".equals(WatchlistManager.sortOrder)) {
                            Collections.reverse(codes);
                        }
                        loadNames(codes);
                        listFormat = 1;
                        adapter.refreshData();
                    }
                }
            });
        } else {
            // For pageType values other than 1, 2 and 3, no list is filled and listFormat keeps
            // its previous value.
            if (pageType == 1) {
                //search page
                addLayout.setVisibility(View.GONE);
                // Mode 0 loads getSearchHistory and mode 3 loads getUsSearchHistory into the
                // single list. Any other mode loads the two A-share histories into the SH and SZ
                // sections.
                if (mode == 0) {
                    listFormat = 1;
                    codes.addAll(WatchlistManager.getSearchHistory());
                } else if (mode == 3) {
                    listFormat = 1;
                    codes.addAll(WatchlistManager.getUsSearchHistory());
                } else {
                    listFormat = 2;
                    shCodes.addAll(WatchlistManager.getAShareSearchHistory());
                    szCodes.addAll(WatchlistManager.getSzSearchHistory());
                }
            } else if (pageType == 2) {
                //watchlist page
                if (mode == 0) {
                    listFormat = 1;
                    codes.addAll(WatchlistManager.getWatchHistory());
                } else if (mode == 3) {
                    listFormat = 1;
                    codes.addAll(WatchlistManager.getUsWatchHistory());
                } else {
                    listFormat = 2;
                    shCodes.addAll(WatchlistManager.getAShareWatchHistory());
                    szCodes.addAll(WatchlistManager.getSzWatchHistory());
                }
            }
            // Stored histories are turned into display order before names are requested, so the
            // adapter receives them ready to show.
            if (listFormat == 1) {
                if ("A".equals(WatchlistManager.sortOrder)) {
                    Collections.reverse(codes);
                }
                loadNames(codes);
            } else {
                if ("A".equals(WatchlistManager.sortOrder)) {
                    Collections.reverse(shCodes);
                    Collections.reverse(szCodes);
                }
                loadNames(shCodes);
                loadNames(szCodes);
            }
            // Builds the rows at once. Because refreshData sets isChanged, onPause saves
            // afterwards even if the user changed nothing.
            adapter.refreshData();
        }
    }

    /**
     * Finds the views, builds both popups with listeners suited to pageType, and then loads the
     * list. The order matters: closePopup and loadList use inputPopup and listView, which are set
     * earlier in this method.
     */
    private void initViews() {
        AppHelper.resizeView(addLayout = (LinearLayout) rootView.findViewById(ViewIds.addLayout), -1, 40);
        titleText = (TransTextView) rootView.findViewById(ViewIds.titleText);
        listView = (DragListView) rootView.findViewById(ViewIds.dragList);
        // Used only in mode 3, where the add button opens this popup instead of the input popup.
        searchPopup = new SearchPopup(new SearchPopup.OnCodeSelectedListener() {
            @Override
            public void onCodeSelected(String code, boolean isGlobalSearch) {
                String msg = "";
                int type = 0;
                // The checks run in order: a full list of 20, then a duplicate, then whether the
                // code comes from a global search or is a US code. Only the accepted case changes
                // the list. Every case shows a toast, and the success icon appears only when type
                // is 1.
                if (codes.size() >= 20) {
                    msg = AppHelper.getString2(StringIds.watchlistPrefix) + "(" + AppHelper.getString2(StringIds.usMarket) + ")" + AppHelper.getString2(StringIds.fullSuffix);
                } else if (codes.contains(code)) {
                    msg = AppHelper.getString2(StringIds.watchlistPrefix) + AppHelper.getString2(StringIds.existsSuffix);
                } else if (isGlobalSearch || DataLoadScreen.isUsCode(code)) {
                    // The code goes into codes at the position addItemByOrder chooses, is saved
                    // through addWatchItem, and has its name fetched by itself.
                    WatchlistManager.addItemByOrder(codes, code);
                    WatchlistManager.addWatchItem(code);
                    requestNames(code);
                    adapter.refreshData();
                    type = 1;
                    msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.usWatchlist));
                    // The popup's own list is refreshed as well.
                    if(searchPopup!=null)
                        searchPopup.adapter.notifyDataSetChanged();
                } else {
                    msg = AppHelper.getString2(StringIds.invalidCode);
                }
                ToastPopup popup = new ToastPopup(msg, AppHelper.getDrawableRes(type != 0 ? DrawableRes.iconSuccess : DrawableRes.iconFail));
                popup.show();
            }
        });
        //for myportfolio
        inputPopup = new TradeInputPopup(this, pageType == 3, new TradeInputPopup.CloseListener() {
            @Override
            public void close() {
                closePopup();
                //for myportfolio
                if (pageType == 3 && !TextUtils.isEmpty(inputPopup.stockName)) {
                    PorDataStruct es = (PorDataStruct) resultMap.get(inputPopup.stockCode);
                    if (es == null) {
                        es = new PorDataStruct(inputPopup.stockCode);
                        resultMap.put(inputPopup.stockCode, es);
                    }
                    es.setName(inputPopup.stockName);
                    adapter.refreshData();
                }
            }
        });
        // Mode 3 opens the search popup; other modes open the input popup with code entry enabled.
        // The list is locked first so it cannot be dragged under the popup, and a popup that is
        // already showing is not opened again.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 3) {
                    if (!searchPopup.isShowing()) {
                        listView.setLock(true);
                        searchPopup.showAt(getView());
                    }
                } else if (!inputPopup.isShowing()) {
                    listView.setLock(true);
                    inputPopup.setInputEnabled(inputPopup.codeInput, true);
                    inputPopup.showAt(getView());
                }
            }
        });
        if (pageType == 3) {
            //for myportfolio
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a holding opens the input popup filled in for editing. The code
                    // field is disabled, quantity, price, trade date and remark come from the
                    // portfolio data, and the name comes from resultMap. Nothing happens when the
                    // code has no portfolio entry.
                    String code = (String) adapter.getItem(position);
                    PorDataStruct es = (PorDataStruct) WatchlistManager.getPortfolioData(portfolioId).get(code);
                    PorDataStruct es2 = (PorDataStruct) resultMap.get(code);
                    if (es != null) {
                        listView.setLock(true);
                        inputPopup.setInputEnabled(inputPopup.codeInput, false);
                        inputPopup.setLevel(portfolioId, false);
                        inputPopup.setCodes(es.getCode(), es2.getName());
                        inputPopup.codeInput.setText(StockDisplayUtil.getCodeSuffix(es.getCode()));
                        inputPopup.showStockName(false, es2.getName());
                        inputPopup.fillFields(es.getQuantity(), es.getPrice(), es.getTradeDate(), es.getRemark());
                        if (!inputPopup.isShowing()) {
                            inputPopup.showAt(getView());
                        }
                    }
                }
            });
            inputPopup.setLevel(portfolioId, false);
            inputPopup.setListeners(null, new WatchlistManager.OnPortfolioEditListener() {

                @Override
                public void onAddStarted(String aNewCode, int position) {
                    // Posted to mHandler, so the copy, the insert and the refresh run together on
                    // that handler, with the copy taken before the new code goes in.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current codes are copied before the new one is added, so
                            // onFailed can put this list back if the operation fails.
                            savedCodes.clear();
                            savedCodes.addAll(codes);
                            WatchlistManager.addItemByOrder(codes, aNewCode);
                            adapter.refreshData();
                        }
                    });
                }

                @Override
                public void onFailed(String codeRemoved) {
                    // Copies back whichever snapshot was taken last, from onAddStarted or from
                    // remove, and shows a failure toast.
                    ToastPopup popup = new ToastPopup(AppHelper.getString2(StringIds.operationFailed), AppHelper.getDrawableRes(DrawableRes.iconFail));
                    popup.show();
                    codes.clear();
                    codes.addAll(savedCodes);
                    adapter.refreshData();
                }

                @Override
                public void onAddSucceeded(String code, int level) {
                    String msg = "";
                    // The level chooses the toast text. Below 6, the number is filled into the
                    // levelNumber string; exactly 6 uses levelSix; above 6 uses levelOther. For
                    // example, level 3 gives the added-to message with levelNumber formatted with
                    // 3.
                    if (level < 6) {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelNumber, level));
                    } else if (level == 6) {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelSix));
                    } else {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelOther));
                    }
                    ToastPopup popup = new ToastPopup(msg, AppHelper.getDrawableRes(DrawableRes.iconSuccess));
                    popup.show();
                }

                @Override
                public void onModifyStarted(String code, int newLevel) {
                    // Only refreshes the rows; the edit itself is not applied to codes here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshData();
                        }
                    });
                }

                @Override
                public void onModifySucceeded(String code, int newLevel) {
                    // Same level-to-message mapping as onAddSucceeded.
                    String msg = "";
                    if (newLevel < 6) {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelNumber, newLevel));
                    } else if (newLevel == 6) {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelSix));
                    } else {
                        msg = AppHelper.getString2(StringIds.addedTo, AppHelper.getString2(StringIds.levelOther));
                    }
                    ToastPopup popup = new ToastPopup(msg, AppHelper.getDrawableRes(DrawableRes.iconSuccess));
                    popup.show();
                }
            });

        } else {
            // Non-portfolio pages add through the popup's action. A code is added only when both
            // validateCode and getHistoryLabel return null; a non-null string from either is shown
            // through showStockName, and nothing is added.
            inputPopup.setListeners(new TradeInputPopup.ActionListener() {
                @Override
                public void onAction() {
                    String itemName = "";
                    String code = inputPopup.validateCode(pageType);
                    if (code == null) {
                        code = WatchlistManager.getHistoryLabel(inputPopup.stockCode, inputPopup.market);
                    }
                    if (code == null) {
                        inputPopup.codeInput.setText("");
                        inputPopup.showStockName(false, "");
                        // market chooses the target list: 0 and 3 go to codes, 1 goes to shCodes,
                        // and any other value goes to szCodes. Both A-share lists share one toast
                        // label.
                        if (inputPopup.market == 0) {
                            WatchlistManager.addItemByOrder(codes, inputPopup.stockCode);
                            itemName = AppHelper.getString2(StringIds.hkWatchlist);
                        } else if (inputPopup.market == 3) {
                            WatchlistManager.addItemByOrder(codes, inputPopup.stockCode);
                            itemName = AppHelper.getString2(StringIds.usWatchlist);
                        } else if (inputPopup.market == 1) {
                            WatchlistManager.addItemByOrder(shCodes, inputPopup.stockCode);
                            itemName = AppHelper.getString2(StringIds.aShareWatchlist);
                        } else {
                            WatchlistManager.addItemByOrder(szCodes, inputPopup.stockCode);
                            itemName = AppHelper.getString2(StringIds.aShareWatchlist);
                        }
                        // After the list changes, the code is saved with addWatchItem and its name
                        // is requested by itself.
                        WatchlistManager.addWatchItem(inputPopup.stockCode);
                        ToastPopup popup = new ToastPopup(AppHelper.getString2(StringIds.addedTo, itemName), AppHelper.getDrawableRes(DrawableRes.iconSuccess));
                        popup.show();
                        requestNames(inputPopup.stockCode);
                        //refresh list data
                        adapter.refreshData();

                    } else {
                        inputPopup.showStockName(true, code);
                    }
                }
            }, null);
        }
        // The popup's mode is set after its listeners. Then closePopup dismisses it if it is open
        // and unlocks the list before loadList fills it.
        inputPopup.setStockMode(true, listView, pageType);
        //close popup
        closePopup();
        loadList();
        // When the list reports that it has unlocked, the input popup is closed too, so the two
        // stay in step.
        listView.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                closePopup();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so back is never passed on beyond this fragment. An open input
        // popup is closed first. Otherwise, if the primary fragment is one of the two watchlist
        // hosts, that host swaps its child fragment back and shows its list layout again.
        if (inputPopup != null && inputPopup.isShowing()) {
            closePopup();
            return true;
        } else {
            BaseFragment primary = AppHelper.primaryFragment;
            if (primary instanceof WatchlistFragment) {
                final WatchlistFragment f = ((WatchlistFragment) primary);
                AppHelper.replaceChildFragment(f, ViewIds.CONTENT_CONTAINER, f.contentFragment);
                f.listLayout.setVisibility(View.VISIBLE);
                f.detailLayout.setVisibility(View.GONE);
            } else if (primary instanceof WatchlistFragment3) {
                final WatchlistFragment3 f = ((WatchlistFragment3) primary);
                AppHelper.replaceChildFragment(f, ViewIds.CONTENT_FRAME, f.pagerFragment);
                f.listLayout.setVisibility(View.VISIBLE);
                f.editLayout.setVisibility(View.GONE);
            }
            return true;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for getView. The layout is inflated without a parent, and the value returned is
        // whatever createView from the parent class makes of it.
        layoutInflater = inflater;
        rootView = inflater.inflate(LayoutIds.watchlistEdit, null, false);
        initViews();
        // Set only after initViews finishes and cleared in onDestroyView, so it is true while the
        // views exist.
        isViewCreated = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the popup here also unlocks the list before the view goes away.
        closePopup();
        isViewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only when the adapter is marked changed, which any refreshData call does. The
        // portfolio page writes sort indexes and sends codes to deleteHoldings, and the watchlist
        // page writes its histories. The search page saves nothing here, because remove has
        // already saved it.
        if (adapter.isChanged) {
            if (pageType == 3) {
                // Copy of the stored order taken before it is overwritten, used to roll back if
                // the server call fails.
                final ArrayList<String> savedHoldings = new ArrayList<String>(WatchlistManager.getPortfolioCodes(portfolioId));
                int n = codes.size();
                if ("A".equals(WatchlistManager.sortOrder)) {
                    Collections.reverse(codes);
                }
                // At this point codes is in stored order, and position i gets sort index n-1-i.
                // With three codes, the first gets "2" and the last gets "0". Codes with no
                // portfolio entry are skipped.
                for (int i = 0; i < n; i++) {
                    String key = codes.get(i);
                    PorDataStruct es = (PorDataStruct) WatchlistManager.getPortfolioData(portfolioId).get(key);
                    if (es != null) {
                        es.setSortIndex("" + (n - 1 - i));
                    }
                }
                WatchlistManager.getPortfolioCodes(portfolioId).clear();
                WatchlistManager.getPortfolioCodes(portfolioId).addAll(codes);
                // The callback runs later. A result of -1 puts the saved stored order back into
                // both lists, numbers it again, turns codes back into display order and refreshes
                // the rows.
                WatchlistManager.deleteHoldings(portfolioId, codes, new OnRequestResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (result == -1) {
                            codes.clear();
                            codes.addAll(savedHoldings);
                            for (int i = 0; i < codes.size(); i++) {
                                String key = codes.get(i);
                                PorDataStruct es = (PorDataStruct) WatchlistManager.getPortfolioData(portfolioId).get(key);
                                if (es != null) {
                                    es.setSortIndex("" + i);
                                }
                            }
                            WatchlistManager.getPortfolioCodes(portfolioId).clear();
                            WatchlistManager.getPortfolioCodes(portfolioId).addAll(savedHoldings);
                            if ("A".equals(WatchlistManager.sortOrder)) {
                                Collections.reverse(codes);
                            }
                            adapter.refreshData();
                        }
                    }
                });
                // codes goes back to display order, as the watchlist branch below does.
                if ("A".equals(WatchlistManager.sortOrder)) {
                    Collections.reverse(codes);
                }
            } else if (pageType == 2) {
                if (mode == 0 || mode == 3) {
                    // Lists are kept in display order, which is reversed when the sort order is
                    // "A", so they are reversed back before saving and reversed again afterwards,
                    // so the fragment's in-memory order stays in display order.
                    if ("A".equals(WatchlistManager.sortOrder)) {
                        Collections.reverse(codes);
                    }
                    // The single list is saved under the mode value, 0 or 3. The sections below
                    // use ids 1 and 2, the same ids remove uses.
                    WatchlistManager.setWatchHistory(codes, mode);
                    if ("A".equals(WatchlistManager.sortOrder)) {
                        Collections.reverse(codes);
                    }
                } else {
                    if ("A".equals(WatchlistManager.sortOrder)) {
                        Collections.reverse(shCodes);
                        Collections.reverse(szCodes);
                    }
                    WatchlistManager.setWatchHistory(shCodes, 1);
                    WatchlistManager.setWatchHistory(szCodes, 2);
                    if ("A".equals(WatchlistManager.sortOrder)) {
                        Collections.reverse(shCodes);
                        Collections.reverse(szCodes);
                    }
                }
            }
        }
    }

    /**
     * Left empty, so data delivered through these parent-class hooks does not change this list.
     */
    @Override
    public void _refresh(List<DataItem> rList) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void performRequest() {
         // Only calls onHide on AppHelper's refresh handler when one is set; no request is sent.
         if(AppHelper.getRefreshHandler()!=null){
            AppHelper.getRefreshHandler().onHide();
        }
    }

    @Override
    public void sendRequest() {
    }

    /**
     * Turns codes, or shCodes and szCodes together with the header markers, into rows in mData.
     * Drops and removals are written back into those lists. Header rows are the ones at
     * firstHeaderPos and secondHeaderPos.
     */
    private class WatchlistAdapter extends DragListAdapter implements DragSortListView.DropListener {
        /**
         * Set by each refreshData call and read by onPause to decide whether to save.
         */
        boolean isChanged;
        private int firstHeaderPos = -1;
        private int secondHeaderPos = -1;
        /**
         * View type ids returned by getItemViewType; getViewTypeCount returns 2 to match.
         */
        private final int headerType = 0;
        private final int itemType = 1;

        WatchlistAdapter(boolean disabledrag) {
            // disabledrag is inherited from DragListAdapter; when it is true, getView hides each
            // row's drag handle.
            this.disabledrag = disabledrag;
        }

        /**
         * Header positions are set only when their section is non-empty. firstHeaderPos is always
         * 0 when it is set, and secondHeaderPos follows the SH header and its codes. Example: two
         * SH codes put the SZ header at row 3. Both positions are reset to -1 at the start of
         * each fill, so a section that becomes empty has no header position.
         */
        private void populateSections(List<String> sh, List<String> sz) {
            mData.clear();
            firstHeaderPos = -1;
            secondHeaderPos = -1;
            if (sh != null && sh.size() > 0) {
                firstHeaderPos = 0;
                mData.add(shHeader);
                mData.addAll(sh);
            }
            if (sz != null && sz.size() > 0) {
                secondHeaderPos = mData.size();
                mData.add(szHeader);
                mData.addAll(sz);
            }
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the three lists from mData after a drop, skipping header rows. For [SH., a, b,
         * SZ., c] with secondHeaderPos 3, shCodes becomes [a, b] and szCodes becomes [c]. With
         * only one header, that header sits at row 0 and every later row goes to its section; with
         * no header, every row goes to codes.
         */
        void rebuildCodeLists() {
            codes.clear();
            shCodes.clear();
            szCodes.clear();
            for (int i = 0; i < mData.size(); i++) {
                String code = mData.get(i);
                if (firstHeaderPos != -1 && secondHeaderPos != -1) {
                    if (i > 0 && i < secondHeaderPos)
                        shCodes.add(code);
                    else if (i > secondHeaderPos)
                        szCodes.add(code);
                } else if (firstHeaderPos == -1 && secondHeaderPos != -1) {
                    if (i > 0) szCodes.add(code);
                } else if (firstHeaderPos != -1 && secondHeaderPos == -1) {
                    if (i > 0) shCodes.add(code);
                } else {
                    codes.add(code);
                }
            }
        }

        @Override
        public void drop(int from, int to) {
            // Moves a dragged row but keeps it in its own section. An SH row dropped at or past
            // the SZ header becomes the last SH row: with secondHeaderPos 3, a move from 1 to 4
            // becomes a move to 2. An SZ row dropped at or above that header becomes the first SZ
            // row, row 4 in the same case. With no headers the move is used as given; otherwise
            // the target is kept below row 0.
            if (from < secondHeaderPos && to >= secondHeaderPos) {
                //sh
                moveRow(from, secondHeaderPos - 1);
            } else if (from > secondHeaderPos && to <= secondHeaderPos) {
                //sz
                moveRow(from, secondHeaderPos + 1);
            } else if (firstHeaderPos == -1 && secondHeaderPos == -1) {
                //single list
                moveRow(from, to);
            } else {
                //dual format, handle drag between different section
                if (to <= 0) to = 1;
                moveRow(from, to);
            }
            // The lists are rebuilt from the new row order so that onPause and remove see it.
            rebuildCodeLists();
            notifyDataSetChanged();
        }

        /**
         * 刷新
         */
        public void refreshData() {
            // Copies the lists into rows, either one list through setList or two sections through
            // populateSections. Only the single-list format updates the title, with the count over
            // 20 in mode 3 or over 50 otherwise: seven codes in mode 0 give (7/50).
            isChanged = true;
            if (listFormat == 1) {
                setList(codes);
                titleText.setText(AppHelper.getString2(StringIds.watchlistTitle) + "(" + codes.size() + "/" + (mode == 3 ? 20 : 50) + ")");
            } else if (listFormat == 2) {
                populateSections(shCodes, szCodes);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // In the single-list format both positions are -1, so every row is an item.
            return (position == firstHeaderPos || position == secondHeaderPos) ? headerType : itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Views are recycled per view type. A new view stores its holder as its tag, and a
            // recycled view reads it back. Header rows are 30 and item rows 50 units tall, scaled
            // by density and font scale; at density 2 and font scale 1 that is 60 and 100 pixels.
            int viewType = getItemViewType(position);
            ItemHolder holder = null;
            SectionHeaderHolder sectionHolder = null;

            if (convertView == null) {
                if (viewType == headerType) {
                    //header layout
                    convertView = layoutInflater.inflate(LayoutIds.watchlistSectionHeader, parent, false);
                    convertView.getLayoutParams().height = (int) (30 * AppHelper.density * AppHelper.getFontScale());

                    sectionHolder = new SectionHeaderHolder();
                    sectionHolder.titleText = convertView.findViewById(ViewIds.sectionTitle);
                    convertView.setTag(sectionHolder);
                } else if (viewType == itemType) {
                    convertView = layoutInflater.inflate(LayoutIds.watchlistItem, parent, false);
                    convertView.getLayoutParams().height = (int) (50 * AppHelper.density * AppHelper.getFontScale());

                    holder = new ItemHolder();

                    AppHelper.resizeView(holder.check_del = convertView.findViewById(ViewIds.checkDelete), 30, 30);
                    final int pad = (int) (5 * AppHelper.getFontScale() * AppHelper.density);
                    holder.check_del.setPadding(pad, pad, pad, pad);

                    holder.topLayout = convertView.findViewById(ViewIds.topLayout);
                    holder.bottomLayout = convertView.findViewById(ViewIds.bottomLayout);

                    holder.tv = convertView.findViewById(ViewIds.codeText);
                    holder.nameText = convertView.findViewById(ViewIds.nameText);
                    holder.label1Text = convertView.findViewById(ViewIds.priceLabel);
                    holder.label2Text = convertView.findViewById(ViewIds.quantityLabel);
                    holder.value1Text = convertView.findViewById(ViewIds.priceValue);
                    holder.value2Text = convertView.findViewById(ViewIds.quantityValue);
                    AppHelper.resizeView(holder.drag = convertView.findViewById(ViewIds.dragHandle), 48, 20);
                    holder.del = convertView.findViewById(ViewIds.deleteText);
                    convertView.setTag(holder);
                }
            } else {
                if (viewType == headerType) {
                    sectionHolder = (SectionHeaderHolder) convertView.getTag();
                } else if (viewType == itemType) {
                    holder = (ItemHolder) convertView.getTag();
                }
            }

            // Header rows hold the marker strings in mData, and item rows hold codes.
            String code = mData.get(position);

            if (viewType == headerType) {

                if (shHeader.equals(code)) {
                    String shText = AppHelper.getString2(StringIds.shanghaiHeader);
                    // Outside the search page, the header shows the section count over 20; three
                    // SH codes give (3/20).
                    if (pageType != 1) {
                        shText = shText + "(" + shCodes.size() + "/20)";
                    }
                    sectionHolder.titleText.setText(shText);
                } else if (szHeader.equals(code)) {
                    String szText = AppHelper.getString2(StringIds.shenzhenHeader);

                    if (pageType != 1) {
                        szText = szText + "(" + szCodes.size() + "/20)";
                    }
                    sectionHolder.titleText.setText(szText);
                }

            } else if (viewType == itemType) {

                PorDataStruct es = (PorDataStruct) resultMap.get(code);

                // Mode 3 shows the code through getDisplayName, other modes through getCodeSuffix.
                // The name comes from resultMap and is blank when the code has no entry there.
                holder.tv.setText(mode == 3 ? DataLoadScreen.getDisplayName(code) : StockDisplayUtil.getCodeSuffix(code));
                if (es != null) {
                    holder.nameText.setText(es.getName());
                } else {
                    holder.nameText.setText("");
                }

                // New listeners are set on every bind, so after recycling they carry this row's
                // position.
                holder.check_del.setOnClickListener(new onClickListener(holder, position));
                holder.del.setOnClickListener(new onClickListener(holder, position));

                // The row at deletePos shows del in place of check_del while isHidden is set;
                // every other row shows check_del.
                if (position == deletePos && isHidden) {
                    holder.check_del.setVisibility(View.INVISIBLE);
                    holder.del.setVisibility(View.VISIBLE);
                } else {
                    holder.check_del.setVisibility(View.VISIBLE);
                    holder.del.setVisibility(View.INVISIBLE);
                }

                holder.topLayout.setVisibility(View.VISIBLE);
                //for myportfolio
                if (pageType == 3) {
                    try {
                        es = (PorDataStruct) WatchlistManager.getPortfolioData(portfolioId).get(code);
                        if (es != null && !TextUtils.isEmpty(es.getQuantity())) {
                            holder.label1Text.setText(AppHelper.getString2(StringIds.priceLabel) + ":");
                            holder.label2Text.setText(AppHelper.getString2(StringIds.quantityLabel) + ":");
                            holder.value1Text.setText(StringUtil.formatFixed4(es.getPrice(), 3));
                            holder.value2Text.setText(es.getQuantity());
                            holder.bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.bottomLayout.setVisibility(View.INVISIBLE);
                }
                holder.drag.setVisibility(disabledrag ? View.INVISIBLE : View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holder for header rows, kept in the view's tag.
         */
        class SectionHeaderHolder {
            TransTextView titleText;
        }

        /**
         * Adds the item row's layouts and text fields to the fields of the inherited Holder used
         * above.
         */
        class ItemHolder extends Holder {
            LinearLayout topLayout, bottomLayout;
            TransTextView nameText, label1Text, value1Text, label2Text, value2Text;
        }

        @Override
        public void remove(int position) {
            // Removes the row at position; -1 means no row and is ignored. A portfolio removal is
            // applied locally first and undone if verifyCode returns -1. Other pages update the
            // matching list and save it straight away, in stored order, to the watch history or
            // the search history.
            if (position == -1) return;
            removedCode = mData.get(position);
            if (pageType == 3) {
                this.isHidden = false;
                if (removedCode == null) return;
                // Snapshot for rollback. savedStruct also keeps the removed portfolio entry, so it
                // can be put back later.
                savedCodes.clear();
                savedCodes.addAll(codes);
                codes.remove(removedCode);
                PorDataStruct savedStruct = (PorDataStruct) WatchlistManager.getPortfolioData(portfolioId).get(removedCode);
                WatchlistManager.getPortfolioData(portfolioId).remove(removedCode);
                WatchlistManager.getPortfolioCodes(portfolioId).remove(removedCode);
                adapter.refreshData();
                WatchlistManager.verifyCode(portfolioId, authParams, removedCode, new OnRequestResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (result == -1) {
                            ToastPopup popup = new ToastPopup(AppHelper.getString2(StringIds.operationFailed), AppHelper.getDrawableRes(DrawableRes.iconFail));
                            popup.show();
                            codes.clear();
                            codes.addAll(savedCodes);
                            WatchlistManager.getPortfolioData(portfolioId).put(removedCode, savedStruct);
                            // The code goes back into the portfolio codes at the removed row's
                            // position.
                            WatchlistManager.getPortfolioCodes(portfolioId).add(position, removedCode);
                            adapter.refreshData();
                        }
                    }
                });
                return;
            } else {
                if (mode == 0 || mode == 3) {
                    // In the single-list format rows and codes match one to one, so the row
                    // position is also the list index.
                    codes.remove(position);
                    if (pageType != 1) {
                        WatchlistManager.setWatchHistory(storedOrder(codes), mode);
                    } else {
                        WatchlistManager.setSearchHistory(storedOrder(codes), mode);
                    }
                    adapter.refreshData();
                } else {
                    // Rows after the SZ header belong to szCodes and are saved under id 2; any
                    // other row belongs to shCodes and is saved under id 1. For [SH., a, b, SZ.,
                    // c], position 4 removes c.
                    if (secondHeaderPos != -1 && position > secondHeaderPos) {
                        szCodes.remove(removedCode);
                        if (pageType != 1) {
                            WatchlistManager.setWatchHistory(storedOrder(szCodes), 2);
                        } else {
                            WatchlistManager.setSearchHistory(storedOrder(szCodes), 2);
                        }
                    } else {
                        shCodes.remove(removedCode);
                        if (pageType != 1) {
                            WatchlistManager.setWatchHistory(storedOrder(shCodes), 1);
                        } else {
                            WatchlistManager.setSearchHistory(storedOrder(shCodes), 1);
                        }
                    }
                    adapter.refreshData();
                }
            }
            // Clears the delete state, so no row keeps showing del after a removal.
            deletePos = -1;
            this.isHidden = false;
        }
    }

    /**
     * Starts drags from the drag handle view and keeps the dragged float view out of the top
     * header row.
     */
    private class WatchlistDragController extends DragSortController {
        private final WatchlistAdapter adapter;
        final DragSortListView listView;

        WatchlistDragController(DragSortListView listView, WatchlistAdapter adapter) {
            // The drag handle id tells DragSortController which child view starts a drag; the two
            // zeros are its drag-start and remove modes.
            super(listView, ViewIds.dragHandle, 0, 0);
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // Only in the sectioned format, and only while the list is scrolled to the top, the
            // float view's y is raised to just below row 0 plus the divider. For example, with the
            // first row ending at 60 and a divider of 2, a float point at 40 moves to 62.
            if (adapter.firstHeaderPos != -1 || adapter.secondHeaderPos != -1) {
                // Prevent dragging the float view into the header area
                if (listView.getFirstVisiblePosition() == 0) {
                    int headerBottom = listView.getChildAt(0).getBottom() + listView.getDividerHeight();
                    if (floatPoint.y < headerBottom) {
                        floatPoint.y = headerBottom;
                    }
                }
            }

        }
    }
}

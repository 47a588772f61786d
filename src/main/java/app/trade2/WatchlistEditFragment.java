/*
 * Lets the user view and edit a list of watched stock codes stored on a server, from inside a
 * settings screen, with add, delete, reorder and import actions. onCreateView inflates the layout
 * and wires the parent SettingFragment's buttons and the code-entry keypad through initViews, then
 * builds the request URLs. sendRequest fetches the stored codes into selectedCodes, and the inner
 * WatchlistAdapter renders them. Add, delete and import each send one request with the codes
 * joined into the URL. On a resultCode of "0" they update selectedCodes, fetch missing names into
 * resultMap and refresh the adapter, so these fields are shared by the fragment, the network
 * callbacks and the adapter.
 */
package app.trade2;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.callback.OnRequestResultListener;
import app.quote7.DataItem;
import app.log.AppFacade;
import com.android.volley.VolleyError;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.talrotia.mq.setting.JsonResultParser;
import com.talrotia.mq.setting.SettingFragment;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stock names live in the inherited resultMap as PorDataStruct entries keyed by code. The
 * overridden sendRequest is what loads the list from the server.
 */
public class WatchlistEditFragment extends RefreshContentFragment {

    // ---------- Constants ----------

    private static final String SECTION_HEADER_SH = "SH.";
    /**
     * Both header strings are stored in the adapter's row data as placeholder rows in front of
     * each group. getView recognises them by equality and draws a title row for them instead of a
     * stock row.
     */
    private static final String SECTION_HEADER_SZ = "SZ.";
    /**
     * Width used by formatCode when padding plain numeric codes, so "700" is shown as "00700".
     */
    private static final int STOCK_CODE_MAX_LENGTH = 5;

    // ---------- Mode ----------

    /** Single list mode – no section headers */
    private static final int MODE_SINGLE = 1;
    /** Sectioned list mode – SH / SZ groups */
    private static final int MODE_SECTIONS = 2;

    // ---------- Fields ----------

    public int listType;
    /**
     * Flipped by the finish/edit button in initViews. It picks that button's label and is reset to
     * false in onCreateView and onDestroyView.
     */
    public boolean editing = false;

    /**
     * Chooses whether refreshList shows selectedCodes as one flat list or shCodes and szCodes as
     * two headed groups. Only sendRequest assigns it, always to MODE_SINGLE.
     */
    private int viewMode = MODE_SINGLE;

    /**
     * Kept from onCreateView because the adapter's getView inflates its rows with it.
     */
    private LayoutInflater inflater;
    private DragListView dragList;
    private WatchlistAdapter adapter;
    private LinearLayout topLayout;
    /**
     * Keypad for entering one code. While it is showing, dragList is locked, and resetPopupState
     * both closes it and unlocks the list.
     */
    private PortfolioKeypad stockPopup;
    /**
     * Built on the first call to showImportPopup and reused afterwards.
     */
    private PopupWindow importPopup;

    private View rootView;

    private TransTextView addStockText;

    /**
     * The select, add and delete URLs and tokenSuffix are filled only by buildUrls.
     */
    private String monitorSelectUrl;
    private String monitorAddUrl;
    private String monitorDelUrl;
    private String tokenSuffix;
    /**
     * Code of the row being deleted. adapter.remove sets it, and the style -1 success path of
     * updateRemoteList removes it from selectedCodes.
     */
    private String deletingCode;

    /**
     * Backing list for the flat mode. sendRequest stores its codes with leading zeros removed, and
     * the import popup sends its whole contents.
     */
    private ArrayList<String> selectedCodes = new ArrayList<String>();
    /**
     * shCodes and szCodes are filled only by rebuildCodeLists. They feed the sectioned mode and
     * the counts in the header titles.
     */
    private ArrayList<String> shCodes = new ArrayList<String>();
    private ArrayList<String> szCodes = new ArrayList<String>();
    /**
     * One-element list reused to pass a single deletion to updateRemoteList. It is cleared before
     * each use.
     */
    ArrayList<String> pendingRemove = new ArrayList<String>();

    /**
     * Used by sendRequest to parse the stock list. The add and delete callbacks parse with new
     * parser instances instead.
     */
    JsonResultParser settingParser = new JsonResultParser();

    // ---------- Stock Code Formatting ----------

    /**
     * Pads the numeric portion of a stock code with leading zeros.
     * For example, "1" becomes "00001" when {@code length} is 5.
     */
    public static String padLeadingZeros(String code, int length) {
        // A null, empty or "-" code gives an empty string rather than zeros.
        if (code == null || code.equals("") || code.equals("-"))
            return "";
        // Codes that Integer.valueOf rejects are returned unchanged. This covers text such as
        // "AB1" and numbers beyond int range.
        try {
            Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return code;
        }
        int existingLength = code.length();
        if (existingLength == 0)
            return "";
        // Prepends one zero per missing digit, so "12" with length 5 runs three times and gives
        // "00012". A code already at or above the length, such as "123456", skips the loop.
        for (int i = 0; i < length - existingLength; i++) {
            code = "0" + code;
        }
        return code;
    }

    /**
     * Formats a stock code for display. Codes containing a dot prefix
     * have the prefix stripped; plain numeric codes
     * are zero-padded to {@link #STOCK_CODE_MAX_LENGTH} digits.
     */
    public static String formatCode(String code) {
        // Null becomes an empty string, so callers can pass map lookups directly.
        if (code == null)
            return "";
        // Only text after the first dot is kept, and it is not padded: "X.12" gives "12" and
        // "A.B.C" gives "B.C".
        if (code.contains(".")) {
            int dotIndex = code.indexOf(".");
            return code.substring(dotIndex + 1);
        }
        return padLeadingZeros(code, STOCK_CODE_MAX_LENGTH);
    }

    // ---------- Stock Name Loading ----------

    private void loadStockName(final String code) {
        // One name request per code. The reply may arrive after the fragment's list has changed,
        // which is why the entry is looked up again inside the callback.
        TradeApi.fetchNames(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> results) {
                // The retrieved name is expected as "code|name". Only a split into exactly two
                // parts is used, so "700|Foo" stores "Foo" under the key "700" taken from the
                // reply, not from the requested code.
                String name = TradeApi.retrieveName(results);
                if (!TextUtils.isEmpty(name)) {
                    String[] stockInfo = name.split("\\|");
                    if (stockInfo.length == 2) {
                        // Creates the entry when the code has none yet, so a name can arrive
                        // before loadStockNames ran for that code.
                        PorDataStruct data = (PorDataStruct) resultMap.get(stockInfo[0]);
                        if (data == null) {
                            data = new PorDataStruct(stockInfo[0]);
                            resultMap.put(stockInfo[0], data);
                        }
                        data.setName(stockInfo[1]);
                        // Re-setting the list rebinds the rows so the new name appears.
                        adapter.refreshList();
                    }
                }
            }
        }, code);
    }

    /**
     * Makes sure every code has a resultMap entry and requests names only for entries whose name
     * is still empty. A code that already has a name causes no request.
     */
    private void loadStockNames(ArrayList<String> codes) {
        for (String s : codes) {
            PorDataStruct data = (PorDataStruct) resultMap.get(s);
            if (data == null) {
                data = new PorDataStruct(s);
                resultMap.put(s, data);
            }
            if (TextUtils.isEmpty(data.getName())) {
                loadStockName(s);
            }
        }
    }

    // ---------- Setup ----------

    private void setupDragList() {
        // Dragging starts off, and the adapter is built with disableDrag true so getView hides the
        // handles until edit mode changes them.
        dragList.setDragEnabled(false);
        adapter = new WatchlistAdapter(true);
        // The adapter is also the drop listener, so a finished drag calls its drop(from, to) to
        // reorder mData.
        dragList.setDropListener(adapter);
        dragList.setAdapter(adapter);

        // The same controller manages the floating row and handles touches, so its onDragFloatView
        // clamp applies to every drag.
        WatchlistDragController controller = new WatchlistDragController(
                dragList, adapter);
        dragList.setFloatViewManager(controller);
        dragList.setOnTouchListener(controller);
    }

    private void buildUrls() {
        // The add and delete URLs end in "&stock=", so addStocks and updateRemoteList append the
        // comma-joined codes directly.
        monitorSelectUrl = AppFacade
                .getFormattedString(R.string.monitor_select)
                + "?pid="
                + MainHelper.getPushToken()
                + "&uid="
                + MainHelper.getUrl();
        monitorAddUrl = AppFacade.getFormattedString(R.string.monitor_add)
                + "?pid="
                + MainHelper.getPushToken()
                + "&uid="
                + MainHelper.getUrl() + "&stock=";
        monitorDelUrl = AppFacade.getFormattedString(R.string.monitor_del)
                + "?pid="
                + MainHelper.getPushToken()
                + "&uid="
                + MainHelper.getUrl() + "&stock=";
        // Passed to MainHelper.loadWatchlist when importing from source 1 in loadSourceList.
        tokenSuffix = "&uid=" + MainHelper.getUrl() + "&token="
                + MainHelper.getServerUrl();
    }

    // ---------- UI Handlers ----------

    private void showImportPopup() {
        // The popup window is created only once, with the view inflated on that first call.
        View importView = LayoutInflater.from(AppFacade.getCurrentActivity())
                .inflate(R.layout.com_talrotia_setting_trade_importnotice_pop, null);
        // Outside touch, focus and a non-null background are set together so a tap outside or the
        // back key can close the popup.
        if (importPopup == null) {
            importPopup = new PopupWindow(importView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            importPopup.setOutsideTouchable(true);
            importPopup.setFocusable(true);
            importPopup.setBackgroundDrawable(new ColorDrawable());
            importPopup.setAnimationStyle(R.style.AnimationPopupWindow);
            // Restore background when dismissed
            importPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    android.view.WindowManager.LayoutParams wlp = AppFacade.getCurrentActivity().getWindow().getAttributes();
                    wlp.alpha = 1.0f;
                    AppFacade.getCurrentActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    AppFacade.getCurrentActivity().getWindow().setAttributes(wlp);
                }
            });
        }
        // Dim the background and show popup
        android.view.WindowManager.LayoutParams wlp = AppFacade.getCurrentActivity().getWindow().getAttributes();
        // Dims the activity window while the popup is open.
        wlp.alpha = 0.4f;
        AppFacade.getCurrentActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppFacade.getCurrentActivity().getWindow().setAttributes(wlp);
        importPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        importView.findViewById(R.id.import_to_mygroup).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Style 0 sends a delete request for every code in selectedCodes. On
                        // success loadSourceList(0) refills the list from MainHelper.getWatchlist
                        // and adds those codes.
                        updateRemoteList(selectedCodes, 0);
                        importPopup.dismiss();
                    }
                });
        importView.findViewById(R.id.import_to_iq).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Style 1 does the same delete, then loads list type 1 through
                        // MainHelper.loadWatchlist before adding.
                        updateRemoteList(selectedCodes, 1);
                        importPopup.dismiss();
                    }
                });
        importView.findViewById(R.id.import_cancer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importPopup.dismiss();
                    }
                });
    }

    private void initViews() {
        // The three buttons belong to SettingFragment and are shared. They are shown here and
        // hidden again in onDestroyView.
        SettingFragment.getInstance().finishTradeNoticeEdit.setVisibility(View.VISIBLE);
        SettingFragment.getInstance().addTradeNotice.setVisibility(View.VISIBLE);
        SettingFragment.getInstance().importTradeNotice.setVisibility(View.VISIBLE);
        // The label follows the current editing value: finish while editing, edit otherwise.
        if (editing)
            SettingFragment.getInstance().finishTradeNoticeEdit.setText(AppFacade.getFormattedString(R.string.com_talrotia_finish));
        else
            SettingFragment.getInstance().finishTradeNoticeEdit.setText(AppFacade.getFormattedString(R.string.notification_edit));
        SettingFragment.getInstance().finishTradeNoticeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches turn drag on. A click while editing is false starts editing: the
                // adapter is set to edit mode and the drag handles are shown. A click while editing
                // turns both off again.
                if (!editing) {
                    editing = true;
                    topLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(Boolean.TRUE);
                    dragList.setDragEnabled(true);
                    adapter.disabledrag = false;
                    adapter.notifyDataSetChanged();
                    SettingFragment.getInstance().finishTradeNoticeEdit.setText(AppFacade.getFormattedString(R.string.com_talrotia_finish));
                } else {
                    editing = false;
                    topLayout.setVisibility(View.GONE);
                    adapter.setEditMode(Boolean.FALSE);
                    dragList.setDragEnabled(true);
                    adapter.disabledrag = true;
                    adapter.notifyDataSetChanged();
                    SettingFragment.getInstance().finishTradeNoticeEdit.setText(AppFacade.getFormattedString(R.string.notification_edit));
                }
            }
        });
        // Opens the keypad only when it is not already showing, and locks the list so rows cannot
        // be dragged while a code is typed.
        SettingFragment.getInstance().addTradeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stockPopup.isShowing()) {
                    dragList.setLock(true);
                    stockPopup.setFieldEnabled(stockPopup.codeEdit, true);
                    stockPopup.showAt(getView());
                }
            }
        });
        SettingFragment.getInstance().importTradeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the import popup only if it has never been built or is not currently
                // visible.
                if (importPopup == null) showImportPopup();
                else if (!importPopup.isShowing()) showImportPopup();
            }
        });
        // The add bar stays hidden until editing starts and is shown and hidden by the finish/edit
        // click.
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_ll);
        topLayout.setVisibility(View.GONE);
        AppFacade.setViewSize(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        addStockText = (TransTextView) rootView.findViewById(R.id.add_stock);
        dragList = (DragListView) rootView.findViewById(R.id.draglist);
        // The keypad gets true only when listType is 3.
        stockPopup = new PortfolioKeypad(listType == 3 ? true : false, new PortfolioKeypad.PortfolioOwner() {
        });
        // Tapping the add bar behaves like the add button.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stockPopup.isShowing()) {
                    dragList.setLock(true);
                    stockPopup.setFieldEnabled(stockPopup.codeEdit, true);
                    stockPopup.showAt(getView());
                }
            }
        });
        // validateCode returns null for a valid entry; otherwise it returns a message, which is
        // shown on the keypad.
        stockPopup.setSubmitListener(new PortfolioKeypad.SubmitListener() {
            @Override
            public void onSubmit() {
                String error = stockPopup.validateCode(listType);
                if (error == null) {
                    // Duplicates are compared as integers, so a typed "00700" matches a stored
                    // "700". Input that is not numeric compares as -1. A match shows the error and
                    // returns, leaving the keypad open.
                    for (String code : selectedCodes) {
                        if (Integer.parseInt(code) == TradeUtil.parseIntOrDefault(stockPopup.code, -1)) {
                            stockPopup.showCodeError(true, AppFacade.getFormattedString(R.string.notification_haved_code));
                            return;
                        }
                    }
                    // The single-code path of addStocks sends the code as typed. The keypad closes
                    // at once, before the server answers.
                    addStocks(null, stockPopup.code);
                    stockPopup.dismiss();
                } else {
                    stockPopup.showCodeError(true, error);
                }
            }
        });
        // Order matters: the adapter exists only after setupDragList. The click handlers above use
        // it later, not during this method.
        stockPopup.configureCodeMode(true, dragList, listType);
        resetPopupState();
        setupDragList();
        // When the list reports it was unlocked, the keypad is closed as well, so the two never
        // stay out of step.
        dragList.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                resetPopupState();
            }
        });
    }

    /**
     * Called from the unlock listener, the back key and onDestroyView. It always leaves the list
     * unlocked.
     */
    public void resetPopupState() {
        if (stockPopup.isShowing()) {
            stockPopup.dismiss();
        }
        dragList.setLock(false);
    }

    // ---------- Network Operations ----------

    public void addStocks(final ArrayList<String> codes, final String code) {
        // Two call shapes: a list of codes (import path) or codes null with one code (keypad
        // path).
        String url = "";
        if (codes != null) {
            if (codes.size() > 0) {
                // Joins the codes with commas and strips leading zeros, so ["00700","00005"]
                // becomes "700,5" and an all-zero code becomes empty. An empty list leaves only
                // monitorAddUrl.
                for (int i = 0, size = codes.size(); i < size; i++) {
                    if (i == (size - 1))
                        url += codes.get(i).replaceAll("^(0+)", "");
                    else
                        url += codes.get(i).replaceAll("^(0+)", "") + ",";
                }
            }
            url = monitorAddUrl + url;
        } else {
            // The keypad code is appended unchanged, leading zeros included.
            url = monitorAddUrl + code;
        }
        TradeApi.sendCommon(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A null or empty reply counts as failure.
                if (response != null && !response.equals("")) {
                    HashMap<String, String> map = new JsonResultParser()
                            .parseResultCode(response);
                    // Success needs a parsed map whose resultCode is exactly "0". A null or empty
                    // map shows no toast.
                    if (map != null && map.size() > 0) {
                        String resultCode = map.get("resultCode");
                        if (resultCode != null && resultCode.equals("0")) {
                            // On the list path, callers have already put the codes into
                            // selectedCodes, so only names are fetched. On the single path, the
                            // code is appended to selectedCodes here after its name request
                            // starts.
                            if (codes != null) loadStockNames(codes);
                            else {
                                loadStockName(code);
                                selectedCodes.add(code);
                            }
                            // Refreshes the rows at once; names fill in later as each name request
                            // returns.
                            adapter.refreshList();
                            Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_success, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
            }
        }, url, null);
    }

    /**
     * Style -1 is a single-row delete started by adapter.remove. Styles 0 and 1 are imports that
     * first send a delete for all given codes and then reload from that source.
     */
    public void updateRemoteList(final ArrayList<String> codes, final int style) {
        String url = "";
        // Same joining as addStocks: leading zeros removed and commas between codes. A null or
        // empty list sends monitorDelUrl ending in "&stock=".
        if (codes != null && codes.size() > 0) {
            for (int i = 0, size = codes.size(); i < size; i++) {
                if (i == (size - 1))
                    url += codes.get(i).replaceAll("^(0+)", "");
                else
                    url += codes.get(i).replaceAll("^(0+)", "") + ",";
            }
        }
        url = monitorDelUrl + url;
        TradeApi.sendCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    HashMap<String, String> map = new JsonResultParser()
                            .parseResultCode(response);
                    if (map != null && map.size() > 0) {
                        String code = map.get("resultCode");
                        if (code != null && code.equals("0")) {
                            // deletingCode was read from mData, which holds the selectedCodes
                            // strings in flat mode, so remove finds it by equals. The row
                            // disappears only after the server confirms.
                            if (style == -1) {
                                selectedCodes.remove(deletingCode);
                                adapter.refreshList();
                                Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_success, Toast.LENGTH_LONG).show();
                            } else {
                                // Import path: the deletion succeeded, so the chosen source is
                                // loaded and added.
                                loadSourceList(style);
                            }
                        } else
                            Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppFacade.getCurrentActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
            }
        }, url, null);
    }

    /**
     * Only sources 0 and 1 do anything. Any other value leaves selectedCodes untouched and sends
     * nothing.
     */
    public void loadSourceList(final int source) {
        final OnRequestResultListener listener;
        switch (source) {
            case 0:
                if (!selectedCodes.isEmpty())
                    selectedCodes.clear();
                // Source 0 is read synchronously from MainHelper and sent straight to addStocks.
                selectedCodes.addAll(MainHelper.getWatchlist());
                addStocks(selectedCodes, null);
                break;
            case 1:
                if (!selectedCodes.isEmpty())
                    selectedCodes.clear();
                // Source 1 waits for MainHelper.loadWatchlist. A non-zero errorCode leaves
                // selectedCodes empty and sends no add request.
                listener = new OnRequestResultListener() {
                    @Override
                    public void onResult(int errorCode) {
                        if (errorCode == 0) {
                            // Cleared again because the list may have changed while the load was
                            // pending.
                            selectedCodes.clear();
                            selectedCodes.addAll(MainHelper.getWatchlistByType(1));
                            addStocks(selectedCodes, null);
                        }
                    }
                };
                MainHelper.loadWatchlist(tokenSuffix, 1, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void sendRequest() {
        // Fetches the saved codes from monitorSelectUrl. parseStockList is expected to give
        // "resultCode" and a "result" list of code strings.
        TradeApi.sendData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HashMap<String, Object> map = settingParser
                        .parseStockList(response);
                if (map != null && map.size() > 0) {
                    String code = map.get("resultCode").toString();
                    if (code != null && code.equals("0")) {
                        ArrayList<String> codes = (ArrayList<String>) map
                                .get("result");
                        selectedCodes.clear();

                        // Each code goes through Integer.valueOf, so "00700" is stored as "700"
                        // and repeats are dropped. A code that fails to parse is skipped after its
                        // stack trace is printed.
                        for (String s : codes) {
                            try {
                                s = "" + Integer.valueOf(s);
                                if (!selectedCodes.contains(s)) selectedCodes.add(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With no valid codes, only the loading indicator is hidden and the
                        // adapter is not refreshed.
                        if (selectedCodes == null || selectedCodes.size() <= 0)
                            setLoadingVisibility(false);
                        else {
                            // Names are requested first, and then the flat list is shown. Rows
                            // show blank names until each reply arrives.
                            loadStockNames(selectedCodes);
                            viewMode = MODE_SINGLE;
                            adapter.refreshList();
                            setLoadingVisibility(false);
                        }
                    } else
                        setLoadingVisibility(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides the loading indicator and shows the shared network error
                // dialog.
                setLoadingVisibility(false);
                TradeUtil.showNetErrorDialog();
            }
        }, monitorSelectUrl, null);
    }

    /**
     * Left empty: this list takes no quote updates through the refresh hooks.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void _refresh(List<DataItem> datas) {
    }

    // ---------- Adapter ----------

    @SuppressWarnings("unused")
    private class WatchlistAdapter extends DragListAdapter implements DragSortListView.DropListener {
        /**
         * The two row types match getViewTypeCount, so ListView recycles title and stock rows
         * separately.
         */
        private final int TYPE_TITLE = 0;
        private final int TYPE_ITEM = 1;
        /**
         * Positions of the header rows in mData, or -1 while a group is absent. Only setSections
         * assigns them, and only for a non-empty group.
         */
        private int shIndex = -1;
        private int szIndex = -1;
        /**
         * Decides in getView whether the delete icons are shown.
         */
        private Boolean editMode = false;
        private boolean isChanged;

        public WatchlistAdapter(boolean disableDrag) {
            super();
            // disabledrag comes from DragListAdapter. When true, getView hides the drag handles.
            this.disabledrag = disableDrag;
        }

        // ===== Section Management =====

        private void setSections(List<String> shData, List<String> szData) {
            // Rebuilds mData as headers followed by their codes. sh [a,b] and sz [c] give ["SH.",
            // a, b, "SZ.", c], with shIndex 0 and szIndex 3.
            mData.clear();
            if (shData != null && shData.size() > 0) {
                shIndex = 0;
                mData.add(SECTION_HEADER_SH);
                mData.addAll(shData);
            }
            if (szData != null && szData.size() > 0) {
                szIndex = mData.size();
                mData.add(SECTION_HEADER_SZ);
                mData.addAll(szData);
            }
            notifyDataSetChanged();
        }

        /**
         * Re-derives the code lists from mData after a drop so the new order is kept. With no
         * headers, every row goes back into selectedCodes, which flat mode shows. With one header,
         * every row after position 0 goes into that group. With both, rows before szIndex go to
         * shCodes and rows after it go to szCodes; the example from setSections gives sh a,b and
         * sz c.
         */
        public void rebuildCodeLists() {
            selectedCodes.clear();
            shCodes.clear();
            szCodes.clear();
            for (int i = 0; i < mData.size(); i++) {
                String code = (String) mData.get(i);
                if (shIndex == -1 || szIndex == -1) {
                    if (shIndex == -1 && szIndex != -1) {
                        if (i > 0) szCodes.add(code);
                    } else if (shIndex != -1 && szIndex == -1) {
                        if (i > 0) shCodes.add(code);
                    } else {
                        selectedCodes.add(code);
                    }
                } else {
                    if (i > 0 && i < szIndex) {
                        shCodes.add(code);
                    } else if (i > szIndex) {
                        szCodes.add(code);
                    }
                }
            }
        }

        // ===== State Control =====

        public void setEditMode(Boolean mode) {
            editMode = mode;
        }

        // ===== DropListener Implementation =====

        @Override
        public void drop(int from, int to) {
            // A row dragged across the second header is held on its own side of it. With szIndex
            // 3, a drop from 1 to 5 becomes moveRow(1, 2), and from 5 to 2 becomes moveRow(5, 4).
            if (from < szIndex && to >= szIndex)
                moveRow(from, szIndex - 1);
            else if (from > szIndex && to <= szIndex)
                moveRow(from, szIndex + 1);
            else if (shIndex == -1 && szIndex == -1) {
                // In flat mode both indices are -1, so the first two tests fail and the move is
                // applied as given.
                moveRow(from, to);
            } else {
                // With headers, no row may go above position 1, keeping the first header on top.
                if (to <= 0) to = 1;
                moveRow(from, to);
            }
            // Lists are rebuilt before notifying so counts and order match the new mData.
            rebuildCodeLists();
            notifyDataSetChanged();
        }

        // ===== Public Methods =====

        public void refreshList() {
            // Flat mode shows selectedCodes and labels the add bar with its size out of 50, e.g.
            // "(7/50)". Sectioned mode rebuilds mData from shCodes and szCodes.
            isChanged = true;
            if (viewMode == MODE_SINGLE) {
                setList(selectedCodes);
                addStockText.setText(AppFacade.getFormattedString(R.string.com_talrotia_new_code) + "(" + selectedCodes.size() + "/" + 50 + ")");
            } else if (viewMode == MODE_SECTIONS) {
                setSections(shCodes, szCodes);
            }
        }

        // ===== View Holder Classes =====

        public class ItemHolder extends Holder{
            /**
             * tv, check_del, del and drag are set in getView but not declared here; they come from
             * Holder.
             */
            TransTextView nameText;
            TransTextView avgLabel;
            TransTextView avgText;
            TransTextView sharesLabel;
            TransTextView sharesText;
            LinearLayout codeNameLayout;
            LinearLayout portfolioLayout;
        }

        public class SectionHolder {
            TransTextView title;
        }

        // ===== Adapter Overrides =====

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // In flat mode both indices are -1, so every position is a stock row.
            if (position == shIndex || position == szIndex) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            ItemHolder itemHolder = null;
            SectionHolder sectionHolder = null;
            // New rows are inflated and their holder is kept in the view tag. Recycled rows read
            // the holder back from the tag. Heights are 30 for titles and 50 for stock rows, times
            // density and scale.
            if (view == null) {
                if (type == TYPE_TITLE) {
                    view = inflater.inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                    view.getLayoutParams().height = (int) (AppFacade.getDensity() * 30.0F * AppFacade.getScale());
                    sectionHolder = new SectionHolder();
                    sectionHolder.title = (TransTextView) view.findViewById(R.id.draglist_title);
                    view.setTag(sectionHolder);
                } else if (type == TYPE_ITEM) {
                    view = inflater.inflate(R.layout.com_talrotia_drag_listitem, parent, false);
                    view.getLayoutParams().height = (int) (AppFacade.getDensity() * 50.0F * AppFacade.getScale());
                    itemHolder = new ItemHolder();
                    itemHolder.check_del = (ImageView) view.findViewById(R.id.check_del);
                    AppFacade.setViewSize(itemHolder.check_del, 30, 30);
                    final int margin = (int) (AppFacade.getScale() * 5.0F * AppFacade.getDensity());
                    itemHolder.check_del.setPadding(margin, margin, margin, margin);
                    itemHolder.codeNameLayout = (LinearLayout) view.findViewById(R.id.codename_ll);
                    itemHolder.portfolioLayout = (LinearLayout) view.findViewById(R.id.porfolio_ll);
                    itemHolder.tv = (TransTextView) view.findViewById(R.id.drag_list_item_text);
                    itemHolder.nameText = (TransTextView) view.findViewById(R.id.drag_list_item_text1);
                    itemHolder.avgLabel = (TransTextView) view.findViewById(R.id.avg_txt);
                    itemHolder.sharesLabel = (TransTextView) view.findViewById(R.id.shares_txt);
                    itemHolder.avgText = (TransTextView) view.findViewById(R.id.avg);
                    itemHolder.sharesText = (TransTextView) view.findViewById(R.id.shares);
                    itemHolder.drag = (ImageView) view.findViewById(R.id.drag_handle);
                    AppFacade.setViewSize(itemHolder.drag, 40, 30);
                    itemHolder.del = (TransTextView) view.findViewById(R.id.click_remove);
                    view.setTag(itemHolder);
                }
            } else {
                if (type == TYPE_TITLE) {
                    sectionHolder = (SectionHolder) view.getTag();
                } else if (type == TYPE_ITEM) {
                    itemHolder = (ItemHolder) view.getTag();
                }
            }
            // Each mData entry is either a code or one of the two header strings.
            String code = (String) mData.get(position);
            if (type == TYPE_TITLE) {
                String exChangeName = "";
                if (SECTION_HEADER_SH.equals(code)) {
                    exChangeName = AppFacade.getFormattedString(R.string.com_talrotia_sh);
                    // The "(count/20)" suffix is left off when listType is 1. Three codes in the
                    // group give "(3/20)".
                    if (listType != 1) {
                        exChangeName = exChangeName + "("
                                + shCodes.size()
                                + "/" + 20 + ")";
                    }
                    sectionHolder.title.setText(exChangeName);
                } else if (SECTION_HEADER_SZ.equals(code)) {
                    exChangeName = AppFacade.getFormattedString(R.string.com_talrotia_sz);
                    if (listType != 1) {
                        exChangeName = exChangeName + "("
                                + szCodes.size()
                                + "/" + 20 + ")";
                    }
                    sectionHolder.title.setText(exChangeName);
                }

            } else if (type == TYPE_ITEM) {
                // A missing entry clears the name, so a recycled row does not keep the previous
                // stock's name.
                PorDataStruct item = (PorDataStruct) resultMap.get(code);
                itemHolder.tv.setText(formatCode(code));
                if (item != null) {
                    itemHolder.nameText.setText(item.getName());
                } else {
                    itemHolder.nameText.setText("");
                }
                // Listeners are bound on every call because a recycled row's position changes.
                itemHolder.check_del.setOnClickListener(new DragListAdapter.onClickListener(itemHolder, position));
                itemHolder.del.setOnClickListener(new DragListAdapter.onClickListener(itemHolder, position));
                // In edit mode, the row at deletePos with isHidden set shows its remove button in
                // place of the check icon, and every other row shows the check icon. Outside edit
                // mode both are hidden.
                if (editMode) {
                    if (position == deletePos && isHidden) {
                        itemHolder.check_del.setVisibility(View.INVISIBLE);
                        itemHolder.del.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.check_del.setVisibility(View.VISIBLE);
                        itemHolder.del.setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemHolder.check_del.setVisibility(View.INVISIBLE);
                    itemHolder.del.setVisibility(View.INVISIBLE);
                }
                itemHolder.codeNameLayout.setVisibility(View.VISIBLE);
                // The portfolio columns are never used in this list, so they are always hidden.
                itemHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                itemHolder.drag.setVisibility(disabledrag ? View.INVISIBLE : View.VISIBLE);
            }
            return view;
        }

        @Override
        public void remove(final int index) {
            // -1 means no row was chosen.
            if (index == -1) return;
            // The code is kept in deletingCode so the success callback can remove it from
            // selectedCodes. The row stays until the server confirms.
            deletingCode = (String) mData.get(index);
            this.isHidden = false;
            if (deletingCode == null) return;
            pendingRemove.clear();
            pendingRemove.add(deletingCode);
            updateRemoteList(pendingRemove, -1);
            // Clears the base adapter's delete state so the next bind shows check icons instead of
            // a remove button.
            this.deletePos = -1;
            isHidden = false;
        }
    }

    private class WatchlistDragController extends DragSortController {
        private WatchlistAdapter adapter;
        DragSortListView listView;

        public WatchlistDragController(DragSortListView dslv, WatchlistAdapter adapter) {
            // Drags start only from the view with id drag_handle inside a row.
            super(dslv, R.id.drag_handle, 0, 0);
            this.adapter = adapter;
            this.listView = dslv;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint,
                                    Point touchPoint) {
            // Keep the dragged row below the first section header
            if (adapter.shIndex != -1 || adapter.szIndex != -1) {
                // The first header is child 0 only when the list is scrolled to the top, so the
                // clamp applies only then and only if some header exists.
                final int first = listView.getFirstVisiblePosition();
                if (first == 0) {
                    // If the first child's bottom is 90 and the divider is 2, a float y of 50 is
                    // raised to 92, keeping the dragged row below the header.
                    int offset = listView.getChildAt(0).getBottom()
                            + listView.getDividerHeight();
                    if (floatPoint.y < offset) {
                        floatPoint.y = offset;
                    }
                }
            }
        }
    }

    // ---------- Back Press ----------

    @Override
    public boolean onBackPressed() {
        // Back closes the keypad first, then the import popup, and otherwise forwards to
        // SettingFragment's back button. It always returns true, so the event is consumed here.
        if (stockPopup != null && stockPopup.isShowing()) {
            resetPopupState();
            return true;
        }
        if (importPopup != null && importPopup.isShowing()) {
            importPopup.dismiss();
            return true;
        }
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    // ---------- Lifecycle ----------

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initViews because the adapter created there inflates rows with it.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_edit, null, false);
        // initViews runs before buildUrls; it only wires listeners and sends no request itself.
        initViews();
        buildUrls();
        editing = false;
        // The layout is handed to the base class's createView rather than returned directly.
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keypad and unlocks the list, then hides the shared SettingFragment buttons
        // that initViews made visible so they do not remain on the parent screen.
        resetPopupState();
        editing = false;
        SettingFragment.getInstance().finishTradeNoticeEdit.setVisibility(View.GONE);
        SettingFragment.getInstance().addTradeNotice.setVisibility(View.GONE);
        SettingFragment.getInstance().importTradeNotice.setVisibility(View.GONE);
    }

    @Override
    public void performRequest() {
        super.performRequest();
    }

}

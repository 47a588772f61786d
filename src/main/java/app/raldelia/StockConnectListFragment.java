/*
 * Shows one live, sortable and filterable market list and keeps its quote subscriptions in step
 * with the fragment's lifecycle. onCreate reads the type, and onCreateView runs initViews before
 * setupRequest, because setupRequest casts listener to the adapter that initViews creates and
 * writes into the sortFieldNames array it allocates. sendRequest subscribes the two per-type codes
 * and then opens a sorted status request; removeRequest releases both. Quote callbacks format the
 * summary total and post it through mHandler to _refreshUI, which also builds the filter and sort
 * spinner once the UI is ready and redraws the list.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.portfolio.IconSpinnerAdapter;
import app.portfolio.StockListAdapter;
import app.model2.QuoteStruct;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one Stock Connect market, chosen by the "type" argument: 1 and 2 use the shared A-share
 * field set, 3 and 4 the HK field set. Any other value leaves the request empty.
 */
public class StockConnectListFragment extends SortableTitleFragment {
    /**
     * Static, so the filter toggle is shared by every instance of this fragment. Switching tabs
     * keeps the last choice, and setupRequest rebuilds the instance's filter string from it.
     */
    private static boolean filterEnabled;
    /**
     * The inflated layout that initViews searches for every child view, so it has to be set before
     * initViews runs.
     */
    private View rootView;
    /**
     * Read from the "type" argument in onCreate, and it stays 0 when the fragment has no
     * arguments.
     */
    private int stockType;
    /**
     * The codes as they were when last submitted; sendSubscriptions compares against it, and
     * removeRequest empties it so the next sendRequest submits everything again.
     */
    private List<String> lastCodes;
    /**
     * Holds two codes per type: a summary code ending in "DQ", whose field "37" feeds timeText,
     * and a second ending in "DL". handleQuoteStruct ignores any quote whose code is not in this
     * list.
     */
    private List<String> requestCodes;
    /**
     * Field list sent with the code subscription and with the cache calls in sendSubscriptions and
     * removeRequest.
     */
    private List<String> extraFields;
    /**
     * Shows the formatted total; it is written only from _refreshUI message 1, so it is always
     * updated on the UI thread.
     */
    private TransTextView timeText;
    /**
     * Default filter accepts both values of field 319. Type 4 swaps in field 437 when setupRequest
     * runs.
     */
    public String filter = "(319=C|319=E)";
    /**
     * Per-type value passed as the fourth argument to fetchStatusSync: "9" for type 1, "11" for
     * type 2 and "1" for types 3 and 4.
     */
    private String sortCode;
    private final int defaultIndex = 1;

    /**
     * "55" appears twice. The order here is the order fields are added to fieldList.
     */
    private String[] hkFieldCodes = {"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "55", "319", "55", "9", "10", "11", "12", "223", "286", "422", "437", "49"};
    /**
     * Used for types 1 and 2. Its first twelve codes match hkFieldCodes, and the two lists differ
     * after that.
     */
    private String[] shszFieldCodes = {"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"};
    /**
     * The lists are created here rather than in onCreateView, so lastCodes keeps its snapshot when
     * the view is destroyed and recreated.
     */
    public StockConnectListFragment() {
        lastCodes = new ArrayList<>();
        requestCodes = new ArrayList<>();
        extraFields = new ArrayList<>();
    }

    /**
     * Only index 0 of sortFieldNames changes here, so initViews must have allocated the array
     * first. Types 3 and 4 share the same labels.
     */
    private void updateSpinnerLabel() {
        // Each case writes only the filter label; index 1 keeps the sort label set in initViews.
        switch (stockType) {
            case 1:
                if (filterEnabled) {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_sh_2sl);
                } else {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_sh_al);
                }
                break;

            case 2:
                if (filterEnabled) {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_sz_2sl);
                } else {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_sz_al);
                }
                break;

            case 3:
                if (filterEnabled) {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_hk_2in);
                } else {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_hk_al);
                }
                break;

            case 4:
                if (filterEnabled) {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_hk_2in);
                } else {
                    sortFieldNames[0] = AppHelper.appContext.getString(StringIds.sct_hk_al);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on every view creation. fieldList and requestCodes are cleared first so that recreating
     * the view does not stack duplicate codes.
     */
    private void setupRequest() {
        fieldList.clear();
        requestCodes.clear();
        // The label is set from the static flag before the filter string, so the spinner text and
        // the filter agree even when another instance changed the flag.
        updateSpinnerLabel();
        // The 319 form applies to types 1 to 3 and to any unknown type; case 4 overwrites it
        // below.
        filter = filterEnabled ? "319=C" : "(319=C|319=E)";
        switch (stockType) {
            case 1:
                // Only the two A-share types add a type parameter to the icon request; the HK
                // types send the group id alone.
                iconRequestParams = RequestCommand.groupIdParam + "=rt&type=csistock";
                // The adapter mode differs by type: 0 for both A-share lists, 1 for type 3 and 2
                // for type 4. The cast on the next line needs listener to be the StockListAdapter
                // from initViews.
                sortCode = "9";
                ((StockListAdapter) listener).setMode(0);
                // Type 1 subscribes HSIS.SDQ, the summary whose "37" total is shown, and
                // GLOBAL.SDL.
                requestCodes.add("HSIS.SDQ");
                requestCodes.add("GLOBAL.SDL");
                // fieldList was cleared above, so it ends up holding exactly the 23 A-share codes
                // in array order.
                fieldList.addAll(Arrays.asList(shszFieldCodes));
                break;

            case 2:
                iconRequestParams = RequestCommand.groupIdParam + "=rt&type=szstock";
                sortCode = "11";
                ((StockListAdapter) listener).setMode(0);
                requestCodes.add("HSIS.ZDQ");
                requestCodes.add("GLOBAL.ZDL");
                fieldList.addAll(Arrays.asList(shszFieldCodes));
                break;

            case 3:
                iconRequestParams = RequestCommand.groupIdParam + "=rt";
                sortCode = "1";
                ((StockListAdapter) listener).setMode(1);
                requestCodes.add("GLOBAL.HDQ");
                requestCodes.add("GLOBAL.HDL");
                // HK types take the 24-code list, including both copies of "55".
                fieldList.addAll(Arrays.asList(hkFieldCodes));
                break;

            case 4:
                iconRequestParams = RequestCommand.groupIdParam + "=rt";
                sortCode = "1";
                ((StockListAdapter) listener).setMode(2);
                requestCodes.add("GLOBAL.KDQ");
                requestCodes.add("GLOBAL.KDL");
                fieldList.addAll(Arrays.asList(hkFieldCodes));
                // Only type 4 filters on field 437. This follows filterEnabled so the toggle label
                // and the filter agree after recreation.
                filter = filterEnabled ? "437=C" : "(437=C|437=E)";
                break;

            default:
                break;
        }
        // Keeps an earlier sort choice across view recreation and falls back to field 1 ascending
        // only on first use.
        if (currentSortField == null) {
            currentSortField = "1";
        }
        if (currentOrder == null) {
            currentOrder = "A";
        }

        // These are appended without clearing, so each call to setupRequest adds another "1" and
        // "37".
        extraFields.add("1");
        extraFields.add("37");
    }

    /**
     * The type goes into the arguments bundle rather than a field, so it survives when the system
     * recreates the fragment; onCreate reads it back. For example, newInstance(3) gives the HK
     * list that subscribes GLOBAL.HDQ and GLOBAL.HDL.
     */
    public static StockConnectListFragment newInstance(int type) {
        StockConnectListFragment stockConnectListFragment = new StockConnectListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        stockConnectListFragment.setArguments(bundle);
        return stockConnectListFragment;
    }

    /**
     * Submits only the codes that checkCodes reports as new compared with lastCodes. The snapshot
     * is updated only after a submit, so an unchanged list is never resent. The second list from
     * checkCodes is handed back to the cache.
     */
    private void sendSubscriptions() {
        // checkCodes returns two lists: index 0 is submitted with extraFields and index 1 is
        // handed to the code-name cache.
        List<String>[] codeLists = checkCodes(requestCodes, lastCodes);
        if (codeLists[0].size() > 0) {
            RequestCommand.submitCodeListRequest(codeLists[0], extraFields, commandType);
            // The whole current requestCodes replaces the snapshot, not just the newly submitted
            // part.
            lastCodes.clear();
            lastCodes.addAll(requestCodes);
        }
        if (codeLists[1].size() > 0) {
            RequestCommand.cacheCodeNameLists(codeLists[1], extraFields);
        }
    }

    private void initViews() {
        // Two entries: index 0 is the filter label written by updateSpinnerLabel and index 1 is
        // the fixed sort label.
        sortFieldNames = new String[2];
        sortFieldNames[1] = AppHelper.appContext.getString(StringIds.sortSortBy);
        // Colors pair by index with sortFieldNames when _refreshUI builds the IconSpinnerAdapter.
        sortFieldColors = new int[]{DrawableRes.sort_field_color, DrawableRes.sort_field_color_overlay};
        int[] viewIds = {ViewIds.nominal, ViewIds.percent, ViewIds.pchange_text, ViewIds.ask_pri, ViewIds.bid_pri};
        this.viewIds = viewIds;
        // The HK types get one extra sortable column, "55".
        if (stockType == 3 || stockType == 4) {
            // The HK sort columns match the non-HK ones apart from the trailing "55".
            String[] labels = {"1", "2", "34", "40", "36", "37", "38", "43", "55"};
            sortFieldLabels = labels;
        } else {
            String[] labels = {"1", "2", "34", "40", "36", "37", "38", "43"};
            sortFieldLabels = labels;
        }
        bindViews2(rootView);
        listView2 = (MyListViewItemNoMove) rootView.findViewById(ViewIds.id_stocklist);
        // The adapter is built on the inherited codes, resultMap and iconDrawables collections, so
        // rows filled into them appear after notifyDataSetChanged.
        StockListAdapter adapter = new StockListAdapter(codes, resultMap, iconDrawables);
        // listener keeps the adapter; setupRequest, _refreshUI and handleUI all reach the list
        // through it.
        listener = adapter;
        listView2.setAdapter(adapter);
        initPullToRefresh(rootView);
        // The swipe view is attached only when it can be pulled. initPullToRefresh must run before
        // this check.
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);

        // Type 2 and any unknown type fall to the final else and get the SZ title.
        TransTextView donotUseText = rootView.findViewById(ViewIds.do_not_use_text);
        timeText = rootView.findViewById(ViewIds.time_text);
        if (stockType == 1) {
            donotUseText.setText(AppHelper.getString2(StringIds.sh_ss_title) + ":");
        } else if (stockType == 3 || stockType == 4) {
            donotUseText.setText(AppHelper.getString2(StringIds.hk_ff_title) + ":");
        } else {
            donotUseText.setText(AppHelper.getString2(StringIds.sz_ss_title) + ":");
        }
    }

    @Override
    public void updateItem2(String itemKey, PorDataStruct item, Map<String, Object> tempMap) {
        // HK lists are filled as index-style rows and the other types as quote rows.
        if (stockType == 3 || stockType == 4) {
            QuoteMapper.fillIndexStruct(itemKey, item, tempMap);
        } else {
            QuoteMapper.fillQuoteStruct(itemKey, item, tempMap);
        }
    }


    @Override
    public void _refreshUI(Message msg) {
        // Message codes: 2 redraws the list, 1 sets the total text, 201 resends both requests and
        // UIREADY sets up the spinner and tab bar.
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case 1:
                // Text already formatted in handleQuoteStruct, which posts it from outside the UI
                // thread.
                String s = (String) msg.obj;
                timeText.setText(s);
                break;
            case 201:
                // 201 reruns sendSubscriptions and requestQuoteUpdates together, the same as a
                // filter toggle.
                sendRequest();
                break;
            case UIREADY:
                // The label is refreshed before the adapter is built, so the spinner opens showing
                // the current state of the shared filter flag.
                updateSpinnerLabel();
                // Position 0 toggles the static filter and resends the request. Position 1 opens
                // the sort popup. Selected index 2 matches neither entry of the two-item array.
                if (TabPagerFragment.tabLayoutOne != null) {
                    TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                }
                if (AppHelper.primaryFragment instanceof MarketTabFragment) {
                    ((MarketTabFragment) AppHelper.primaryFragment).filterSpinner2.setPopupWidth(AppHelper.screenWidth);
                    updateSortLabel();
                    CustomSpinner.BaseSpinnerAdapter adapter = new IconSpinnerAdapter(sortFieldColors, sortFieldNames, false);
                    adapter.setSelectedIndex(2);
                    ((MarketTabFragment) AppHelper.primaryFragment).filterSpinner2.setAdapter(adapter);
                    ((MarketTabFragment) AppHelper.primaryFragment).filterSpinner2.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position 0 toggles the filter, position 1 opens the sort popup
                            if (position == 0) {
                                if (!filterEnabled) {
                                    if (stockType != 4) {
                                        // The toggle maps types the same way setupRequest does:
                                        // every type except 4 filters on field 319.
                                        filter = "319=C";
                                    } else {
                                        filter = "437=C";
                                    }
                                    filterEnabled = true;
                                } else {
                                    if (stockType != 4) {
                                        filter = "(319=C|319=E)";
                                    } else {
                                        filter = "(437=C|437=E)";
                                    }
                                    filterEnabled = false;
                                }
                                // The label is updated before the resend so the text matches the
                                // filter that sendRequest passes to fetchStatusSync.
                                updateSpinnerLabel();
                                sendRequest();
                            } else if (position == 1) {
                                sortPopup.show();
                            }

                        }
                    });
                }
                // Hidden by default, so only type 2 shows the third tab layout.
                TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
                // There is no default branch, so an unknown type keeps whatever label
                // tabLabelThree already had.
                switch (stockType) {
                    case 1:
                        TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.sct_0_2));
                        break;
                    case 2:
                        TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.sct_0_3));
                        TabPagerFragment.tabLayoutThree.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.sct_0_1));
                        break;
                }

                // Any non-zero updateType hides the parent's manual refresh button.
                if (SettingHelper.updateType != 0) {
                    // getParentFragment returns null when the fragment is not nested, so the
                    // refresh button is only hidden under a parent.
                    BaseFragment bf = (BaseFragment) getParentFragment();
                    if (bf != null) {
                        bf.refresh.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


    /**
     * Releases the previous status request under the sort field it was opened with before
     * requesting again. requestId is -1 when nothing is open. Up to 3000 rows are fetched from
     * offset 0.
     */
    public void requestQuoteUpdates() {
        // Release uses previousSortField here, whereas removeRequest releases with
        // currentSortField.
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, previousSortField);
        }
        // The new request id replaces sortId. The sort field and order come from currentSortField
        // and currentOrder, which setupRequest defaults to "1" and "A", and the current filter
        // string goes with it.
        sortId = RequestCommand.fetchStatusSync("6", sortId, commandType, sortCode, currentSortField, currentOrder, 0, 3000, "", filter, "");
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> tempMap) {
        // Base handling runs for every quote before the summary check below.
        super.handleQuoteStruct(quoteStruct, tempMap);
        // This local shadows the field sortCode and holds the quote's code, not a sort field.
        String sortCode = quoteStruct.getCode();
        Map<String, Object> dataMap = quoteStruct.getFieldMap();
        // Null and empty codes are rejected before the list lookup; only this fragment's two
        // subscribed codes pass.
        if (sortCode != null && !"".equals(sortCode) && requestCodes.contains(sortCode)) {

            // Only the four summary codes carry the field "37" total shown in timeText. The ".DL"
            // codes reach this point but are ignored.
            if (sortCode.equals("HSIS.SDQ") || sortCode.equals("GLOBAL.HDQ") || sortCode.equals("HSIS.ZDQ") || sortCode.equals("GLOBAL.KDQ" )
            ) {
                if (dataMap.containsKey("37")) {
                    // The cast assumes the feed always delivers "37" as a Long. Language 2 uses
                    // abbreviated units, and every other language uses Chinese units, both to 2
                    // decimals.
                    String string = SettingHelper.globalLan == SettingHelper.ENG
                            ? StringUtil.formatAbbreviatedUnits((Long) dataMap.get("37"), 2)
                            : StringUtil.formatChineseUnits((Long) dataMap.get("37"), 2);
                    // The text is formatted here and only the finished string is posted; what = 1
                    // routes it to the timeText branch of _refreshUI.
                    Message message = Message.obtain();
                    message.obj = string;
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }

        }

    }

    @Override
    public void handleUI(HashMap<String, Object> tempMap) {
        // Every update batch redraws the whole list through the adapter.
        listener.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // If the fragment was built without newInstance there is no bundle, and stockType keeps
        // its default of 0.
        if (bundle != null) {
            stockType = this.getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_ attributes are not applied;
        // createView receives the bare view.
        rootView = inflater.inflate(LayoutIds.framelayout_low_k1, null);
        // This order is required: initViews creates the adapter and sortFieldNames that
        // setupRequest uses.
        initViews();
        setupRequest();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // The base class cleanup runs first, then this fragment's own requests are released.
        super.removeRequest();
        if (sortId != -1) {
            // sortId is reset to -1 after release, so a later requestQuoteUpdates does not release
            // the same id again.
            RequestCommand.updateCodeStatus("6", sortId, currentSortField);
            sortId = -1;
        }
        if (requestCodes.size() > 0) {
            // The codes go to the cache, and clearing lastCodes makes the next sendSubscriptions
            // treat them as new and submit them again.
            RequestCommand.cacheCodeNameLists(requestCodes, extraFields);
            lastCodes.clear();
        }
        if (codesToPend.size() > 0) {
            // Pending codes are cached with fieldList, not extraFields, and both pending lists are
            // emptied together.
            RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
            codesToPend.clear();
            previousCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        // Subscriptions go out before the sorted status request.
        sendSubscriptions();
        requestQuoteUpdates();
    }

    /**
     * The screen view is posted through the handler so it runs on the UI thread. Types 3 and 4
     * report the same screen name.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only becoming visible sends a screen view; becoming hidden sends nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (stockType) {
                        case 1:
                            AppHelper.sendScreenView("AShare_RaldeLia_ListSH");
                            break;
                        case 2:
                            AppHelper.sendScreenView("AShare_RaldeLia_ListSZ");
                            break;
                        case 3:
                        case 4:
                            AppHelper.sendScreenView("AShare_RaldeLia_ListHK");
                            break;
                    }
                }
            });
        }
    }

}

/*
 * Shows one list of market indices, chosen by the "type" argument ("LocalIndex", "ChinaIndex" or
 * "GlobalIndex"), and keeps its rows up to date from incoming quotes. structList loads the index
 * entries for that type. buildCodeList turns them into the shared codes list and one QuoteItem per
 * code in itemMap, which the IndexAdapter built in bindViews reads directly. handleQuoteStruct
 * formats each incoming quote into the matching QuoteItem and sets isNeedRefresh, and handler
 * message 2 redraws the list. sendRequest fetches only the codes currently on screen, and
 * removeRequest caches and clears the previous request's codes.
 */
package app.market2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.portfolio.IndexAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.QuoteStruct;
import app.model.ADQuoteData;
import index.IndexItem;
import app.index.QuoteItem;

public class IndexFragment3 extends SimpleQuoteFragment {

    /**
     * Maps each code to its row model. The same map object goes to IndexAdapter, so values written
     * by handleQuoteStruct appear on the next redraw. buildCodeList adds or replaces entries but
     * never removes them, so codes later dropped by structList keep their QuoteItem.
     */
    private HashMap<String, QuoteItem> itemMap = new HashMap<String, QuoteItem>();
    /**
     * Filled from the "type" argument in onCreate. If there were no arguments it stays "", and
     * none of the type branches below match.
     */
    private String indexType = "";
    List<IndexItem> structs = new ArrayList<IndexItem>();
    /**
     * Quote field keys fetched for each code. onCreateView turns them into fieldList, and
     * updateItemFromMap reads the same keys.
     */
    private String[] fieldCodes = new String[]{"40", "36", "34", "92", "41", "42", "37", "49"};
    private View upgradeButton;
    private View emptyView;
    private View tableHeader;
    /**
     * Starts from a copy of codes and appends each entry's code once, skipping null, blank or
     * already present codes. Each appended code gets a fresh QuoteItem with the entry's name,
     * which replaces any earlier item for that code. Example: empty codes and entries A, " ", A, B
     * give [A, B]. A null or empty input returns just the copy.
     */
    private List<String> buildCodeList(List<IndexItem> structs) {
        List<String> list = new ArrayList<String>(codes);
        if (structs != null && structs.size() > 0) {
            for (IndexItem itemStruct : structs) {
                String code = itemStruct.getCode();
                if(code!=null&&!code.trim().equals("")&&!list.contains(code)){
                    QuoteItem struct = new QuoteItem();
                    struct.setCode(code);
                    struct.setName(itemStruct
                            .getName());
                    list.add(code);
                    itemMap.put(code, struct);
                }
            }
        }
        return list;
    }


    private void bindViews(View contentView) {
        listView2 = (MyListViewItemNoMove)contentView.findViewById(ViewIds.list_view);
        // The adapter takes indexType here. onCreate has already set it, because Android runs
        // onCreate before onCreateView.
        listener = new IndexAdapter(indexType,iconDrawables,itemMap);
        listView2.setAdapter(listener);
        initPullToRefresh(contentView);
        // The swipe layout is attached only when pulling is enabled. updateVisibility turns
        // pulling off in the empty-view state.
        if (swipe.getPullable())
            listView2.setSwipe(swipe);
        listView2.setOnScrollListener(this);
        tableHeader = contentView.findViewById(ViewIds.table_header);
        emptyView = contentView.findViewById(ViewIds.empty_view);
        upgradeButton = contentView.findViewById(ViewIds.upgrade_button);
        // Tapping upgrade asks for confirmation. OK opens the download link from string resources
        // with ACTION_VIEW, and Cancel only closes the dialog.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                    dialog.setMessage(StringIds.download_app_prompt);
                    dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.download_app_url))));

                        }
                    });
                    dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.create().show();
                }
            }
        });
    }

    public static final IndexFragment3 newInstance(String indexType) {
        IndexFragment3 fragment = new IndexFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Left empty, because rows of this fragment change only through handleQuoteStruct.
     */
    @Override
    public void updateItem2(String key, PorDataStruct struct,
                            Map<String, Object> objectMap) {

    }


    /**
     * Copies each field present in map into item as display text. A missing key leaves the old
     * value, and a key that is present but null clears the value to "". Change ("40") and percent
     * ("36") are formatted to two decimals with the flag true, and the price fields ("34", "41",
     * "42", "49") with it false. "92" must hold an ADQuoteData, or the cast throws.
     */
    private void updateItemFromMap(QuoteItem item, Map<String, Object> map) {
    	if(map.containsKey("40")){
    		item.setChange(map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"),2,true));
    	}
        if(map.containsKey("36")){
        	item.setChangePercent(map.get("36") == null ? "" : StringUtil.formatDecimalWithSign(map.get("36"),2,true));
        }
        if(map.containsKey("92")){
            item.setAdQuoteData((ADQuoteData) map.get("92"));
        }
        if(map.containsKey("34")){
        	item.setNominal(map.get("34") == null ? "" : StringUtil.formatDecimalWithSign(map.get("34"),2,false));
        }
        if(map.containsKey("41")){
        	item.setHigh(map.get("41") == null ? "" : StringUtil.formatDecimalWithSign(map.get("41"),2,false));
        }
        if(map.containsKey("42")){
        	item.setLow(map.get("42") == null ? "" : StringUtil.formatDecimalWithSign(map.get("42"),2,false));
        }
        if(map.containsKey("37")){
        	// Turnover must be a Long, or the cast throws; English K/M/B units are used when
        	// checkLan(2) holds, the Chinese units otherwise.
        	item.setTurnover(SettingHelper.checkLan(SettingHelper.ENG) ? 
        			(map.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("37"),2)) : 
        				(map.get("37") == null ? "" : StringUtil.formatChineseUnits((Long)map.get("37"),2)));
        }
        if(map.containsKey("49")){
        	item.setPreviousClose(map.get("49") == null ? "" : StringUtil.formatDecimalWithSign(map.get("49"),2,false));
        }
    }
    /**
     * When checkEnabled is true and the feature is not disabled, hides the list and header, shows
     * the empty view, hides the first tab row and stops pulling. Otherwise it shows the list and
     * header. That branch does not restore pulling or the tab row, so both stay as an earlier call
     * left them.
     */
    private void updateVisibility(boolean checkEnabled) {
        if(checkEnabled&&!AppHelper.isFeatureDisabled()){
            listView2.setVisibility(View.GONE);
            tableHeader.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
            swipe.setPullable(false);
        }else{
            listView2.setVisibility(View.VISIBLE);
            tableHeader.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexType = bundle.getString("type");
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 2 only redraws rows; UIREADY rebuilds header state and runs only while the
        // fragment is visible.
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case UIREADY:
                if (!isVisible) {
                    return;
                }

                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                // Only LocalIndex shows the sort icon, and only GlobalIndex goes through the gate
                // in updateVisibility.
                if (indexType.equals("LocalIndex")) {
                    updateVisibility(false);
                    TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                } else if (indexType.equals("ChinaIndex")) {
                    updateVisibility(false);
                    TabPagerFragment.sortIcon.setVisibility(View.GONE);
                } else if (indexType.equals("GlobalIndex")) {
                    updateVisibility(true);
                    TabPagerFragment.sortIcon.setVisibility(View.GONE);
                }

                listener.setItems(codes);
                if(SettingHelper.updateType != 0){
                // The parent is cast to BaseFragment, so it must be one whenever updateType is
                // non-zero.
                BaseFragment baseFragment = (BaseFragment)getParentFragment();
                if(baseFragment != null && baseFragment.refresh != null)
                	baseFragment.refresh.setVisibility(View.GONE);
                }

                // For GlobalIndex with the feature disabled, the first tab row is shown with the
                // global note. With the feature enabled only the text changes to the upgrade note,
                // and the row stays hidden as updateVisibility left it. All other types hide the
                // row.
                if (TabPagerFragment.tabLayoutOne != null) {
                    if (indexType.equals("GlobalIndex")) {
                        if(AppHelper.isFeatureDisabled()){
                            TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                            TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.global_index_note));
                        }
                        else
                            TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.global_index_upgrade_note));
                    } else {
                        TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                    }
                }

                // The second label shows the remark only for GlobalIndex with the feature
                // disabled.
                if (TabPagerFragment.tabLabelTwo != null) {
                    if (indexType.equals("GlobalIndex") && AppHelper.isFeatureDisabled()) {
                        TabPagerFragment.tabLabelTwo.setVisibility(View.VISIBLE);
                        TabPagerFragment.tabLabelTwo.setText(AppHelper.getString2(StringIds.global_index_remark));
                    } else {
                        TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Drops quotes with an empty code or with no row in itemMap, so only codes made by
     * buildCodeList are updated. It does not redraw here; it only sets isNeedRefresh.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        String code = struct.getCode();
        Map<String, Object> stockMap = struct.getFieldMap();
        if(code == null || "".equals(code)) return;
        if(!itemMap.containsKey(code)) return;
        QuoteItem item = itemMap.get(code);
        if(item == null) return;
        updateItemFromMap(item, stockMap);   
        isNeedRefresh = true;
    }


    @Override
    public void handleUI(HashMap<String, Object> map) {
        listener.setItems(codes);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceIds.index_fragment, null);
        code108 = new String[]{"index_json"};
        bindViews(contentView);
        iconRequestParams = RequestCommand.groupIdParam + "=" + "rt" + "&" + "type=index";
        fieldList = StockDisplayUtil.arrayToList(fieldCodes);
        return createView(contentView);
    }
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.cacheCodeNameLists(previousCodes, fieldList);
        previousCodes.clear();
    }

    @Override
    public void sendRequest() {
        // Only LocalIndex refreshes automatically, and an unrecognised type keeps the old
        // autoRefresh value.
        if (indexType.equals("LocalIndex")) {
            autoRefresh = true;
        } else if (indexType.equals("ChinaIndex")) {
            autoRefresh= false;
        } else if (indexType.equals("GlobalIndex")) {
            autoRefresh= false;
        }
        // With no codes, nothing is fetched and the loading indicator is hidden. Otherwise only
        // the codes visible in listView2 are queued and fetched on a CodesRequestThread. Message 2
        // is sent in both cases.
        if(codes.size()==0)
            setLoadingVisibility(false);
        else{
            codesToPend.clear();
            codesToPend = StockDisplayUtil.getVisibleItems(listView2, codes);
            new CodesRequestThread().start();
        }
        mHandler.sendEmptyMessage(2);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posted to mHandler, so the screen view is logged after the handler's current work.
            // Unknown types log nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("LocalIndex".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_Local");

                    } else if ("ChinaIndex".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_China");
                    } else if ("GlobalIndex".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_Global");
                    }
                }
            });
        }

    }

    @Override
    public void structList() {
        super.structList();
        if ("LocalIndex".equals(indexType)) {
            structs = DataLoadScreen.getLocalList();
        } else if ("ChinaIndex".equals(indexType)) {
            structs = DataLoadScreen.getChinaList();
        } else if ("GlobalIndex".equals(indexType)) {
            structs = DataLoadScreen.getGlobalList();
        }
        codes.clear();
        codes.addAll(buildCodeList(structs));
        // For GlobalIndex while the panel code is 0, the codes in StructUpdater.globalIndexCodes
        // are taken out of the shown list, but their QuoteItems stay in itemMap.
        if("GlobalIndex".equals(indexType)&& AppStateFlags.getPanelCode()==0){
            codes.removeAll(Arrays.asList(StructUpdater.globalIndexCodes));
        }
    }
}

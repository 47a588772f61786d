/*
 * Lists index quotes of one kind, set by the "type" argument (LocalIndex, ChinaIndex or
 * GlobalIndex). structList builds the rows from a static index list. Each index code gets a
 * QuoteItem in stockMap, which the adapter reads directly. sendRequest chooses a request URL from
 * the realtime flag, StructUpdater.counter and the feature and plan checks. It then either asks
 * for eight refresh fields, with a listener that sets the tab title, or requests data for all
 * codes through mHandler. Results reach _refresh: ContentUpdater writes formatted fields into the
 * matching QuoteItems on a pool thread, then sends message 3 so _refreshUI redraws the list.
 */
package app.market2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.model.ADQuoteData;
import index.IndexItem;
import app.index.QuoteItem;

public class IndexFragment2 extends CodeListFragment {
    /**
     * Set from the "type" argument in onCreate; requests, titles and list sources branch on it. It
     * stays empty without arguments, which matches none of the three kinds.
     */
    private String indexType = "";
    /**
     * Read once in onCreate; it picks realtime or delayed request parameters and titles, so a
     * later change of the flag does not reach an existing fragment.
     */
    private boolean isRealtime;
    private View contentView;
    private View noDataView;
    private View upgradeButton;
    private IndexAdapter indexAdapter;
    /**
     * Index entries for the current type; structList replaces it, and requestAll reads entries
     * from it by position.
     */
    List<IndexItem> indexList = new ArrayList<>();

    /**
     * Maps each code to its row model; the map is shared with IndexAdapter, so ContentUpdater's
     * writes show at the next adapter refresh.
     */
    private HashMap<String, QuoteItem> stockMap = new HashMap<>();
    /**
     * Set by ContentUpdater when any quote matched a listed code, and reset after message 3 is
     * sent.
     */
    private boolean hasUpdate = false;

    class ContentUpdater implements Runnable {
        private List<DataItem> items;

        private void setItems(List<DataItem> items) {
            // A copy of the result list, so changes the caller makes to its own list after
            // _refresh returns do not affect iteration on the pool thread.
            this.items = new ArrayList<>(items);
        }

        @Override
        public void run() {
            // Only DataGroup items that hold quotes are read; quotes with an empty code, or a code
            // not in stockMap, are skipped.
            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup group = (DataGroup) item;
                    if (group.getCount() > 0) {
                        for (QuoteStruct quote : group.getQuotes()) {
                            String code = quote.getCode();
                            Map<String, Object> fieldMap = quote.getFieldMap();
                            if (!TextUtils.isEmpty(code) && stockMap.containsKey(code)) {
                                hasUpdate = true;
                                QuoteItem quoteItem = stockMap.get(code);
                                updateStockFields(quoteItem, fieldMap);
                            }
                        }
                    }
                }
            }
            // Message 3 goes out once per batch, and only when at least one row changed.
            if (hasUpdate) {
                mHandler.sendEmptyMessage(3);
                hasUpdate = false;
            }
        }
    }

    /**
     * Builds a QuoteItem for each usable index code and returns the new codes. Null and blank
     * codes are skipped, and so are codes already in codes.
     */
    private List<String> addStockCodes(List<IndexItem> indexList) {
        List<String> stockCodes = new ArrayList<>();
        if (indexList != null && indexList.size() > 0) {
            for (IndexItem stockItem : indexList) {
                String code = stockItem.getCode();
                if (code != null && !code.trim().equals("") && !codes.contains(code)) {
                    QuoteItem quoteItem = new QuoteItem();
                    quoteItem.setCode(code);
                    quoteItem.setName(stockItem.getName());
                    stockCodes.add(code);
                    stockMap.put(code, quoteItem);
                }
            }
        }
        return stockCodes;
    }

    private void bindViews(View rootView) {
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
        // The adapter gets the same stockMap that ContentUpdater writes to.
        indexAdapter = new IndexAdapter(indexType, imageCache, stockMap);
        listView.setAdapter(indexAdapter);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing tells _refreshUI to end the pull gesture with a success state when
                // message 3 arrives.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        contentView = rootView.findViewById(ViewIds.contentLayout);
        noDataView = rootView.findViewById(ViewIds.noDataLayout);
        upgradeButton = rootView.findViewById(ViewIds.upgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The upgrade button asks for confirmation first; confirming opens the upgrade
                // address from string resources with ACTION_VIEW, and cancelling just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setMessage(StringIds.upgradeMessage);
                builder.setPositiveButton(StringIds.upgradeConfirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.upgradeUrl))));
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public static final IndexFragment2 newInstance(String indexType) {
        // The type goes into the arguments bundle, so onCreate can read it again when the system
        // recreates the fragment.
        IndexFragment2 indexfragment2 = new IndexFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexType);
        indexfragment2.setArguments(bundle);
        return indexfragment2;
    }

    @Override
    public void requestAll(List<String> listCode) {
        // Only LocalIndex requests images. It reads entries 1 through 8, so indexList needs at
        // least nine entries, and entry 0 is never included.
        if (!indexType.equals("LocalIndex")) {
            return;
        }
        List<String> codeList = new ArrayList<>();
        for (int i = 1; i < 9; i++) {
            codeList.add(indexList.get(i).getCode());
        }
        requestImages(codeList);
    }

    @Override
    public void updateItem(String code, PorDataStruct porDataStruct, Map<String, Object> m) {
    }

    private void updateStockFields(QuoteItem model, Map<String, Object> paramMap) {
        // Each field is written only when its key is present, and a present null becomes an empty
        // string. Keys "40" and "36" fill change and change percent with the last formatting flag
        // true; the price keys pass false. All use two decimals.
        if (paramMap.containsKey("40")) {
            model.setChange(paramMap.get("40") == null ? "" : StringUtil.formatDecimalWithSign(paramMap.get("40"), 2, true));
        }
        if (paramMap.containsKey("36")) {
            model.setChangePercent(paramMap.get("36") == null ? "" : StringUtil.formatDecimalWithSign(paramMap.get("36"), 2, true));
        }
        if (paramMap.containsKey("92")) {
            model.setAdQuoteData((ADQuoteData) paramMap.get("92"));
        }
        if (paramMap.containsKey("34")) {
            model.setNominal(paramMap.get("34") == null ? "" : StringUtil.formatDecimalWithSign(paramMap.get("34"), 2, false));
        }
        if (paramMap.containsKey("41")) {
            model.setHigh(paramMap.get("41") == null ? "" : StringUtil.formatDecimalWithSign(paramMap.get("41"), 2, false));
        }
        if (paramMap.containsKey("42")) {
            model.setLow(paramMap.get("42") == null ? "" : StringUtil.formatDecimalWithSign(paramMap.get("42"), 2, false));
        }
        if (paramMap.containsKey("37")) {
            // Turnover is cast to Long, then abbreviated with English units when English is the
            // language and with Chinese units otherwise.
            String turnover;
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                turnover = (paramMap.get("37") != null) ? StringUtil.formatAbbreviatedUnits((Long) paramMap.get("37"), 2) : "";
            } else {
                turnover = (paramMap.get("37") != null) ? StringUtil.formatChineseUnits((Long) paramMap.get("37"), 2) : "";
            }
            model.setTurnover(turnover);
        }
        if (paramMap.containsKey("49")) {
            model.setPreviousClose(paramMap.get("49") != null ? StringUtil.formatDecimalWithSign(paramMap.get("49"), 2, false) : "");
        }
    }

    @Override
    public void _refresh(List<DataItem> result) {
        // Field writes run on the single-thread pool; only the message 3 that follows touches
        // views.
        ContentUpdater updater = new ContentUpdater();
        updater.setItems(result);
        com.talrotia.library.android.util.AppHelper.singlePool.execute(updater);
    }


	@Override
	public void _refreshUI(Message message) {
		switch (message.what) {
			case UIREADY:
				// An invisible fragment ignores UIREADY, so it does not overwrite the static tab
				// bar views while another tab is shown.
				if (isVisible == false)
					return;
				TabPagerFragment.searchIcon.setVisibility(View.GONE);
				if (TabPagerFragment.tabLayoutTwo != null)
					TabPagerFragment.tabLayoutTwo.setVisibility(View.GONE);
				if (TabPagerFragment.tabLayoutThree != null)
					TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
				if (TabPagerFragment.tabLabelTwo != null)
					TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
				// LocalIndex and ChinaIndex always show the list; GlobalIndex shows it only when
				// isFeatureDisabled returns true, otherwise it shows the no-data view.
				if (indexType.equals("LocalIndex")) {
					setPermissionState(false);
					// The sort icon is hidden for delayed quotes.
					TabPagerFragment.sortIcon.setVisibility(AppHelper.isDelayedQuote() ? View.GONE : View.VISIBLE);
				} else if (indexType.equals("ChinaIndex")) {
					setPermissionState(false);
					TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
					// ChinaIndex shows an extra note line only in realtime mode.
					if (isRealtime) {
						TabPagerFragment.tabLabelTwo.setVisibility(View.VISIBLE);
						TabPagerFragment.tabLabelTwo.setText(AppHelper.getString2(StringIds.chinaIndexRealtimeNote));
					}
					TabPagerFragment.sortIcon.setVisibility(View.GONE);
				} else if (indexType.equals("GlobalIndex")) {
					setPermissionState(true);
					if (AppHelper.isFeatureDisabled()) {
						TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
						TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.globalIndexTitle));
						TabPagerFragment.tabLabelTwo.setVisibility(View.VISIBLE);
						TabPagerFragment.tabLabelTwo.setText(AppHelper.getString2(StringIds.globalIndexNote));
					} else {
						TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.globalIndexTitleLimited));
					}
					TabPagerFragment.sortIcon.setVisibility(View.GONE);

				}

				BaseFragment parentFragment = (BaseFragment) getParentFragment();
				if (parentFragment != null && parentFragment.refresh != null) {
					parentFragment.refresh.setVisibility(View.VISIBLE);
				}
				// Rows come from the codes built in structList.
				indexAdapter.setItems(codes);
				break;
			case 2:
				indexAdapter.notifyDataSetChanged();
				break;
			case 3:
				setLoadingVisibility(false);
				// Ends a pull-to-refresh started in bindViews, then clears the flag so later
				// updates do not finish it again.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
				}
				indexAdapter.setItems(codes);
				break;
			case 7859631:
				if (isVisible == false)
					return;
				// The message carries an array of calendar titles. pickMarketPart takes the HK
				// part for LocalIndex and the SH part for ChinaIndex, and the result is appended
				// to a title.
				String[] calendarTitles = (String[]) message.obj;
				TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                String title = isRealtime ? AppHelper.getString2(StringIds.indexTitleRealtime) : AppHelper.getString2(StringIds.indexTitleDelayed);
                if (indexType.equals("LocalIndex")) {
                    if (!AppHelper.isFeatureDisabled()) {
                        TabPagerFragment.tabLabelOne.setText(AppHelper.getDefaultTitle() + StockDisplayUtil.pickMarketPart(calendarTitles, "HK"));
                    } else {
                        TabPagerFragment.tabLabelOne.setText(title + StockDisplayUtil.pickMarketPart(calendarTitles, "HK"));
                    }
                } else if (indexType.equals("ChinaIndex")) {
                    title += StockDisplayUtil.pickMarketPart(calendarTitles, "SH");
                    TabPagerFragment.tabLabelOne.setText(title);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            indexType = bundle.getString("type");
        isRealtime = AppStateFlags.isStatusTwo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.fragmentIndexList, null);
        code108 = new String[]{"index_json"};
        bindViews(view);
        return createView(view);
    }

    private void setPermissionState(boolean isAllowed) {
        // Example: setPermissionState(false) always shows the list. setPermissionState(true) shows
        // it only when isFeatureDisabled returns true; otherwise it shows the no-data view, hides
        // the first tab row and turns off pull-to-refresh.
        if (!isAllowed || AppHelper.isFeatureDisabled()) {
            listView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
            swipe.setPullable(false);
        }
    }

	@Override
	public void sendRequest() {
		// requestEnabled starts false and can become true only for LocalIndex, where it gates
		// requestAll.
		requestEnabled = false;
		requestType = RequestCommand.groupIdParam + (isRealtime ? "=rt" : "=dl") + "&type=index";
		// Counter 0 selects the primary index URL and any other value the secondary one, each
		// filled with the realtime or delayed content type.
		if (StructUpdater.counter == 0) {
			requestCommand = AppHelper.getString2(StringIds.indexDataUrl, (isRealtime ? RequestCommand.contentType : RequestCommand.contentDlType));
		} else {
			requestCommand = AppHelper.getString2(StringIds.indexDataUrlSecondary, (isRealtime ? RequestCommand.contentType : RequestCommand.contentDlType));
		}
		if (indexType.equals("LocalIndex")) {
			if (!AppHelper.isFeatureDisabled()) {
				// For LocalIndex with the feature on, counter 0 uses the local index URL.
				// Otherwise localIndexSource "0" or "1" picks the realtime or delayed content
				// type, any other value keeps the earlier URL, and an allowed plan overrides both.
				if (StructUpdater.counter == 0) {
					requestCommand = AppHelper.getLocalIndexUrl();
				} else {
					String type = com.talrotia.library.android.util.AppHelper.getString2(StringIds.localIndexSource);
					if (!TextUtils.isEmpty(type)) {
						if (type.equals("0")) {
							requestCommand = AppHelper.getString2(StringIds.indexDataUrlSecondary, RequestCommand.contentType);

						} else if (type.equals("1")) {
							requestCommand = AppHelper.getString2(StringIds.indexDataUrlSecondary, RequestCommand.contentDlType);
						}
					}
					if (AppHelper.isPlanAllowed()) {
						requestCommand = AppHelper.getString2(StringIds.localIndexPlanUrl);
					}
				}
				// With the feature on, images are allowed only for non-delayed quotes; with it
				// disabled, they are always allowed.
				if (!AppHelper.isDelayedQuote()) {
					requestEnabled = true;
				}
			} else {
				requestEnabled = true;
			}
		}
		if (codes.size() == 0) {
			setLoadingVisibility(false);
		} else {
			// Delayed quotes go through requestRefreshEightFields with the codes joined by commas.
			// Its listener puts a title from resultArr into the first tab label: index 2, 3 or 4
			// for LocalIndex and 5, 6 or 7 otherwise, for TC, SC and any other language.
			if (AppHelper.isDelayedQuote()) {
				RequestCommand.requestRefreshEightFields(new RefreshContentFragment.RefreshListener() {
					@Override
					public void onRefreshStart() {

					}

					@Override
					public void onCodesChanged(String[] resultArr) {
						TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
						if (SettingHelper.globalLan == SettingHelper.TC) {
							TabPagerFragment.tabLabelOne.setText(resultArr[indexType.equals("LocalIndex") ? 2 : 5]);
						} else if (SettingHelper.globalLan == SettingHelper.SC) {
							TabPagerFragment.tabLabelOne.setText(resultArr[indexType.equals("LocalIndex") ? 3 : 6]);
						} else {
							TabPagerFragment.tabLabelOne.setText(resultArr[indexType.equals("LocalIndex") ? 4 : 7]);
						}
					}
				}, AppHelper.getString2(StringIds.indexRefreshUrl), StockDisplayUtil.joinWithComma(codes), null);
			} else
				RequestCommand.requestRefreshDataForCodes(requestCommand, codes, mHandler
						, "", !AppHelper.useNewLayout);
			// Images are requested only when sortFlag is set and requestEnabled is true.
			if (sortFlag && requestEnabled) {
				requestAll(codes);
			}
		}

	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		if (visible)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("LocalIndex".equals(indexType))
						AppHelper.sendScreenView("HKStock_Index_Local");
					else if ("ChinaIndex".equals(indexType))
						AppHelper.sendScreenView("HKStock_Index_China");
					else if ("GlobalIndex".equals(indexType))
						AppHelper.sendScreenView("HKStock_Index_Global");
				}
			});
	}

	@Override
	public void structList() {
		super.structList();
		if ("LocalIndex".equals(indexType)) {
			indexList = DataLoadScreen.getLocalList();
		} else if ("ChinaIndex".equals(indexType)) {
			indexList = DataLoadScreen.getChinaList();
		} else if ("GlobalIndex".equals(indexType)) {
			// GlobalIndex loads its list only when isFeatureDisabled returns true; otherwise
			// indexList keeps its earlier value.
			if (AppHelper.isFeatureDisabled()) {
				indexList = DataLoadScreen.getGlobalList();
			}
		}
		codes.clear();
		// With the feature on, entries whose code starts with "SZSE." are removed from indexList
		// before rows are built.
		if (!AppHelper.isFeatureDisabled()) {
			List<IndexItem> shnzList = new ArrayList<>();
			for (IndexItem code : indexList) {
				if (code.getCode() != null && code.getCode().startsWith("SZSE.")) {
					shnzList.add(code);
				}
			}
			indexList.removeAll(shnzList);
		}
		// codes was just cleared, so addStockCodes checks duplicates against an empty list and
		// only drops null and blank codes.
		codes.addAll(addStockCodes(indexList));
		if ("ChinaIndex".equals(indexType)) {
			AppStateFlags.isStatusTwo();
		} else if ("GlobalIndex".equals(indexType)) {
			if (AppHelper.isFeatureDisabled()) {
				// When the panel code is 0, the fixed codes in StructUpdater.globalIndexCodes are
				// taken out of the request list, while their entries stay in stockMap.
				if(AppStateFlags.getPanelCode() == 0)
					codes.removeAll(Arrays.asList(StructUpdater.globalIndexCodes));
			}
		}
	}

}

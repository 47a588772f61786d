/*
 * Shows one sortable market list page whose market comes from the integer passed to newInstance: 1
 * for SH, 2 for SZ, and 3 or 4 for HK. onCreate reads that type, and onCreateView builds the views
 * and then sets the request parameters. sendRequest first asks for the turnover row and then calls
 * requestQuote for the sorted code list. The results are handled in _refreshUI, which fills codes,
 * starts the per-code quote thread and hands the list to the adapter. The page also writes labels
 * and binds a filter/sort menu on the hosting pager through statically reached views and
 * AppHelper.primaryFragment.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.android.volley.Response;

import java.util.List;
import java.util.Map;

import app.portfolio.IconSpinnerAdapter;
import app.portfolio.StockListAdapter;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

/**
 * MarketListFragment.java - A List Fragment
 * 
 */
public class MarketListFragment extends SortHeaderFragment {
    /**
     * This field is per instance, so the filter toggle is kept per page, like filterCondition,
     * and the two agree on a fresh page.
     */
    private boolean isAlternateFilter = false;
    /**
     * Filter sent with every sorted-list request. bindSpinner swaps it between the single-value
     * and the two-value form of the same field, and configureMarket rewrites it for page type 4.
     */
    public String filterCondition = "(319=C|319=E)";
    private int pageType;
    /**
     * requestCode, headerLabel, requestType2 and sortLabel are set by configureMarket and only
     * read by sendRequest and requestQuote, so they are meaningful only after onCreateView has
     * run.
     */
    private String requestCode = "", headerLabel, requestType2, sortLabel, marketName = "";
    private View rootView;
    private StockListAdapter quoteAdapter;
    private TransTextView turnoverView;

    /**
     * Hooks the filter/sort menu into whichever host is the current primary fragment: the spinner
     * of MarketPagerFragment or filterSpinner2 of MarketTabFragment. If the host is neither,
     * nothing is bound. Both listeners act the same way: position 0 flips the filter and requests
     * again, and position 1 opens the sort popup. Example on page 1 with the flag false: a tap
     * sets filterCondition to "319=C" and the flag to true, and the next tap restores
     * "(319=C|319=E)".
     */
    private void bindSpinner() {
        if (AppHelper.primaryFragment instanceof MarketPagerFragment) {
            final MarketPagerFragment marketsToday = ((MarketPagerFragment) AppHelper.primaryFragment);
            marketsToday.spinner.setPopupWidth(AppHelper.screenWidth);
            updateTitles();
            IconSpinnerAdapter spinnerAdapter = new IconSpinnerAdapter(titleImageIds, titleTexts,false);
            spinnerAdapter.setDisplayType(2);
            marketsToday.spinner.setAdapter(spinnerAdapter);
            marketsToday.spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        if (!isAlternateFilter) {
                            if (pageType != 4) {
                                filterCondition = "319=C";
                            } else {
                                filterCondition = "437=C";
                            }

                            isAlternateFilter = true;
                        } else {
                            if (pageType != 4) {
                                filterCondition = "(319=C|319=E)";
                            } else {
                                filterCondition = "(437=C|437=E)";
                            }
                            isAlternateFilter = false;
                        }
                        // The label is rebuilt from the new flag before the request, so the menu
                        // text matches the filter being sent.
                        updateSpinnerLabel();
                        performRequest();
                    } else if (position == 1) {
                        sortPopup.show();
                    }
                }
            });
        }
        if (AppHelper.primaryFragment instanceof MarketTabFragment) {
            final MarketTabFragment marketsToday = ((MarketTabFragment) AppHelper.primaryFragment);
            marketsToday.filterSpinner2.setPopupWidth(AppHelper.screenWidth);
            updateTitles();
            IconSpinnerAdapter spinnerAdapter = new IconSpinnerAdapter(titleImageIds, titleTexts,false);
            spinnerAdapter.setDisplayType(2);
            marketsToday.filterSpinner2.setAdapter(spinnerAdapter);
            marketsToday.filterSpinner2.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        if (!isAlternateFilter) {
                            filterCondition = pageType != 4 ? "319=C" : "437=C";
                            isAlternateFilter = true;
                        } else {
                            filterCondition = pageType != 4 ? "(319=C|319=E)" : "(437=C|437=E)";
                            isAlternateFilter = false;
                        }
                        updateSpinnerLabel();
                        performRequest();
                    } else if (position == 1) {
                        sortPopup.show();
                    }
                }
            });
        }
    }

    /**
     * Writes the label for the current filter state into titleTexts[0], so titleTexts must already
     * be allocated; initViews does this before its first call. Types 3 and 4 share the HK strings.
     * Any other type, such as 0 when no arguments were given, leaves the entry untouched.
     */
    private void updateSpinnerLabel() {
        switch (pageType) {
            case 1:
                if (!isAlternateFilter) {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_sh_off);
                } else {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_sh_on);
                }
                break;
            case 2:

                if (!isAlternateFilter) {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_sz_off);
                } else {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_sz_on);
                }
                break;
            case 3:
                if (!isAlternateFilter) {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_hk_off);
                } else {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_hk_on);
                }
                break;
            case 4:
                if (!isAlternateFilter) {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_hk_off);
                } else {
                    titleTexts[0] = AppHelper.appResources.getString(StringIds.filter_hk_on);
                }
                break;
        }
    }

    /**
     * Sets the request parameters for the market of this page (SH, SZ or HK).
     */
    private void configureMarket() {
        // setMode gets 0 for SH and SZ, 1 for type 3 and 2 for type 4. Types 3 and 4 both use
        // marketName "HK", which _refreshUI uses to pick the header text.
        switch (pageType) {
            case 1:
                marketName = "SH";
                requestType = RequestCommand.groupIdParam + "=rt&type=csistock";
                requestType2 = "9";
                quoteAdapter.setMode(0);
                requestCode = "code=HSIS.SDQ,GLOBAL.SDL";
                headerLabel = AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentType);
                break;
            case 2:
                marketName = "SZ";
                requestType = RequestCommand.groupIdParam + "=dl&type=szstock";
                requestType2 = "11";
                quoteAdapter.setMode(0);
                requestCode = "code=HSIS.ZDQ,GLOBAL.ZDL";
                headerLabel = AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentDlType);
                break;
            case 3:
                marketName = "HK";
                requestType = RequestCommand.groupIdParam + "=rt";
                requestType2 = "1";
                quoteAdapter.setMode(1);
                requestCode = "code=GLOBAL.HDQ,GLOBAL.HDL";
                headerLabel = AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentDlType);
                break;
                case 4:
                marketName = "HK";
                requestType = RequestCommand.groupIdParam + "=rt";
                requestType2 = "1";
                quoteAdapter.setMode(2);
                requestCode = "code=GLOBAL.KDQ,GLOBAL.KDL";
                headerLabel = AppHelper.getString2(StringIds.sorted_list_request,RequestCommand.contentDlType);
                // Page type 4 filters on its own field 437 instead of the default 319, following
                // the toggle when the view is created again.
                filterCondition = isAlternateFilter ? "437=C" : "(437=C|437=E)";
                break;
        }
        // sortLabel and requestCode feed the turnover request in sendRequest. The sort defaults
        // are applied only when null, so a field or order chosen earlier survives a rebuilt view,
        // while a new page starts at field "1" with order "A".
        sortLabel = AppHelper.appResources.getString(StringIds.turnover_request);
        if (sortField == null)
            sortField = "1";
        if (sortOrder == null)
            sortOrder = "A";
    }

    /**
     * The type is read back in onCreate under the same "type" key. MarketPagerFragment creates
     * types 1 and 3 together, and types 2 and 4 together.
     */
    public static MarketListFragment newInstance(int type) {
        MarketListFragment fragment = new MarketListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list, pull-to-refresh and turnover views, and the spinner data used later by
     * bindSpinner. A pull sets isRefreshing so that the next end-of-loading message in _refreshUI
     * finishes the refresh animation.
     */
    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.marketlistswipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.marketlistview);
        quoteAdapter = new StockListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(quoteAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        TransTextView turnover = (TransTextView) rootView.findViewById(ViewIds.turn_over);
        turnoverView = (TransTextView) rootView.findViewById(ViewIds.turnover_value);
        TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
        if (pageType == 1) {
            turnover.setText(AppHelper.getString2(StringIds.turnover_label_sh) + ":");
        } else if (pageType == 3 || pageType == 4) {
            turnover.setText(AppHelper.getString2(StringIds.turnover_label_hk) + ":");
        } else {
            turnover.setText(AppHelper.getString2(StringIds.turnover_label_sz) + ":");
        }

        titleViewIds = new int[] { ViewIds.sub1, ViewIds.sub2, ViewIds.sub3, ViewIds.sub4, ViewIds.sub5 };
        // Type 3 pages get one extra sort field, "55", for nine entries instead of eight.
        if (pageType == 3) {
            sortFieldLabels = new String[] { "1", "2", "34", "40", "36", "37", "38", "43",
                "55" };
        } else {
            sortFieldLabels = new String[] { "1", "2", "34", "40", "36", "37", "38", "43" };
        }
        // titleTexts and titleImageIds are parallel arrays. Index 0 is the filter entry and index
        // 1 the info entry, matching the positions 0 and 1 handled by the listeners in
        // bindSpinner.
        titleTexts = new String[2];
        updateSpinnerLabel();
        titleTexts[1] = AppHelper.appResources.getString(StringIds.filter_info);
        titleImageIds = new int[] { DrawableRes.ic_filter_filtered,DrawableRes.ic_info };

        initSortViews(rootView);
    }

    /**
     * Both HK page types map incoming data with fillIndexStruct, while SH and SZ use
     * fillQuoteStruct.
     */
    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> message) {
        if (pageType == 3||pageType == 4) {
            QuoteMapper.fillIndexStruct(code, data, message);
        } else {
            QuoteMapper.fillQuoteStruct(code, data, message);
        }
    }

    /**
     * Sends the current sortField, sortOrder and filterCondition with mHandler as the target. A
     * filter toggle or sort change therefore takes effect only on the next call.
     */
    public void requestQuote() {
        RequestCommand.requestSortedListToHandler(mHandler, headerLabel, "6", requestType2, sortField, sortOrder, 0,
            2000, "", filterCondition);

    }

    /**
     * Dispatches on msg.what. The two large numeric cases are message codes carrying the code list
     * and the header text.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
        // This message carries the list as one comma-separated string. An empty list only hides
        // the loading view. Otherwise the results are reset for the new codes, and a
        // CodesRequestThread fetches quotes for the window of codes that getVisibleItemsWindow
        // selects from the list view.
        case 8575494:
            String result = (String) msg.obj;
            codes.clear();
            codes.addAll(StockDisplayUtil.splitToList(result, ","));
            if(codes.size()==0) {
                setLoadingVisibility(false);
            }else {
                resetResults(codes);
                new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes)).start();
            }
            break;
        // Marks the end of loading. The loading view is hidden, a pull refresh started in
        // initViews is finished as succeeded, and the adapter receives the current codes.
        case 2:
            setLoadingVisibility(false);
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
            }
            quoteAdapter.setItems(codes);
            break;
        // Refreshes the filter label, binds the host menu to this page and sets the shared tab
        // labels. Only type 2 shows tabLayoutThree, and onDestroy hides it again.
        case UIREADY:
            updateSpinnerLabel();
            bindSpinner();
            TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
            TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
            switch (pageType) {
            case 1:
                TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.market_note_sh));
                break;
            case 2:
                TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.market_note_sz));
                TabPagerFragment.tabLayoutThree.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.market_note_hk));
                break;
            }
    
            // The parent is cast to BaseFragment, so this page has to be a child of a BaseFragment
            // subclass; a null parent is skipped.
            BaseFragment portfolioFragment = (BaseFragment) getParentFragment();
            if (portfolioFragment != null) {
                portfolioFragment.refresh.setVisibility(View.VISIBLE);
            }
            break;

        // Carries a String array from which pickMarketPart selects the part for marketName, so
        // types 3 and 4 both take the HK part. Type 1 prefixes it with the SH label, and every
        // other type uses the shared label.
        case 7859631:
            TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
            String labelTwoTexts = StockDisplayUtil.pickMarketPart((String[]) msg.obj, marketName);

            if (pageType == 1) {
                TabPagerFragment.tabLabelOne.setText(AppHelper.appResources.getString(StringIds.market_label_sh)
                    + labelTwoTexts);
            } else {
                TabPagerFragment.tabLabelOne.setText(AppHelper.appResources.getString(StringIds.market_label_other)
                    + labelTwoTexts);
            }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pageType stays 0, which matches none of the cases in this class.
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before configureMarket because configureMarket calls quoteAdapter.setMode
        // on the adapter created there. Both methods depend on pageType from onCreate.
        rootView = inflater.inflate(ResourceIds.layout_market_list, null);
        initViews();
        configureMarket();
        return createView(rootView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // UIREADY shows tabLayoutThree only for type 2, so only that type hides it on destroy.
        if (pageType == 2) {
            TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the quote command from the page's market and the shared QuoteMapper.styleIndex: 0
     * gives the primary string, any other value gives the alternate. It then sends the turnover
     * request with sortLabel and requestCode from configureMarket, followed at once by the
     * sorted-list request in requestQuote.
     */
    @Override
    public void sendRequest() {
        if (pageType == 3 || pageType == 4) {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = AppHelper.getString2(StringIds.hk_quote_request_primary, RequestCommand.contentDlType);
            } else {
                requestCommand = AppHelper.getString2(StringIds.hk_quote_request_alternate, RequestCommand.contentDlType);
            }
        } else if (pageType == 1) {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = AppHelper.getString2(StringIds.ashare_quote_request_primary, RequestCommand.contentType);
            } else {
                requestCommand = AppHelper.getString2(StringIds.ashare_quote_request_alternate, RequestCommand.contentType);
            }
        } else {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = AppHelper.getString2(StringIds.ashare_quote_request_primary, RequestCommand.contentDlType);
            } else {
                requestCommand = AppHelper.getString2(StringIds.ashare_quote_request_alternate, RequestCommand.contentDlType);
            }
        }

        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Each reply line is split on commas, and lines with fewer than two fields are
                // skipped. Only rows for the four turnover codes update turnoverView, so a later
                // matching row overwrites an earlier one.
                if (response != null && response.size() != 0) {
                    for (String line : response) {
                        String[] lines = line.split(",");
                        if (lines.length < 2) {
                            continue;
                        }
                        if (lines[0].equals("HSIS.SDQ") || lines[0].equals("GLOBAL.HDQ") || lines[0].equals("HSIS.ZDQ") ||lines[0].equals("GLOBAL.KDQ")) {
                            String displayTurnover = "";
                            if (!TextUtils.isEmpty(lines[1])) {
                                // The fraction is cut before parsing, so "12345678.90" becomes
                                // "12345678". The result is formatted in abbreviated English units
                                // or Chinese units according to SettingHelper.globalLan. An empty
                                // value sets the text to "".
                                if (lines[1].contains(".")) {
                                    lines[1] = lines[1].substring(0, lines[1].indexOf("."));
                                }
                                if (SettingHelper.globalLan == SettingHelper.ENG) {
                                    displayTurnover = StringUtil.formatAbbreviatedUnits(Long.valueOf(StringUtil.parseLongSafe(lines[1])), 2);
                                } else {
                                    displayTurnover = StringUtil.formatChineseUnits(Long.valueOf(StringUtil.parseLongSafe(lines[1])), 2);
                                }
                            }
                            turnoverView.setText(displayTurnover);
                        }
                    }
                }
            }
        }, new AppHelper.RefreshErrorListener(), sortLabel, requestCode);

        requestQuote();
    }

    /**
     * When the page becomes visible, it posts a screen-view event named for its market. Types 3
     * and 4 report the same name, and other types send none.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (pageType) {
                    case 1:
                        AppHelper.sendScreenView("AShare_RaldeLia_ListSH");
                        break;
                    case 2:
                        AppHelper.sendScreenView("AShare_RaldeLia_ListSZ");
                        break;
                    case 3:
                        AppHelper.sendScreenView("AShare_RaldeLia_ListHK");
                        break;
                    case 4:
                        AppHelper.sendScreenView("AShare_RaldeLia_ListHK");
                        break;
                    }
                }
            });
        }
    }
}

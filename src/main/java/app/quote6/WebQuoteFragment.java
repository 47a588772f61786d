/*
 * Shows one quote-detail web page for the current stock in a WebView, picked by the integer type
 * passed to newInstance: types 2 and 5 use a fixed page URL, while types 3 and 4 show a row of
 * four tabs whose selection picks the URL. onCreate reads the type and sets url and tabsEnabled,
 * and onCreateView builds the WebView and the tab bar. Each tab selection stores tabIndex, resets
 * url and asks the base fragment to perform a request. sendRequest then loads url plus a
 * stock-specific suffix through mHandler, and page loads show and hide the loading indicator.
 * Screen views are reported by type and tabIndex when the page becomes visible or a tab is
 * clicked.
 */
package app.quote6;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class WebQuoteFragment extends RefreshContentFragment {

    /**
     * Base page address; sendRequest appends the stock parameters to it and loads nothing while it
     * is null.
     */
    private String url;
    private MyWebView webView;
    private View firstTabBar, secondTabBar;
    private TransTextView[] tabViews;

    private int normalColor, selectedColor, thirdColor;
    private Drawable selectedBackground;

    /**
     * Page kind taken from the arguments: 2 profit estimate, 3 ownership tabs, 4 financial
     * statement tabs, 5 US ETF info; any other value leaves url null.
     */
    public int type;
    private boolean tabsEnabled = false;
    /**
     * True from tab bar setup until the first selectTab call, so that call runs even when its
     * index equals selectedIndex.
     */
    private boolean tabsReady = false;
    private int selectedIndex = 0;
    /**
     * Global tab index that drives both the URL chosen in updateTitle and the tracked screen name;
     * ownership tabs use 0 to 3 and financial statement tabs use 4 to 7.
     */
    private int tabIndex;

    private static final int REG_FIRST = 40;

    /**
     * Both tab bars share this listener, which maps each of the eight tab views to its global
     * index and then reports the new screen.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.ownershipOverviewTab) {
                selectTab(0);
            } else if (id == ViewIds.ownershipInstitutionTab) {
                selectTab(1);
            } else if (id == ViewIds.ownershipFundTab) {
                selectTab(2);
            } else if (id == ViewIds.ownershipInsiderTab) {
                selectTab(3);
            } else if (id == ViewIds.finStatementOverviewTab) {
                selectTab(4);
            } else if (id == ViewIds.finStatementIncomeTab) {
                selectTab(5);
            } else if (id == ViewIds.finStatementFinancialPosTab) {
                selectTab(6);
            } else if (id == ViewIds.finStatementCashFlowTab) {
                selectTab(7);
            }

            // Runs even when selectTab returned early for the tab already selected, so a repeated
            // click is still tracked.
            trackQuoteTab();
        }
    };

    private void trackFinStatement() {
        switch (tabIndex) {
            case 4: //Overview
                AppHelper.sendScreenView("Quote_FinStatem_Overview");
                break;
            case 5: //Income Statement
                AppHelper.sendScreenView("Quote_FinStatem_IncomeStatem");
                break;
            case 6: //Financial Position
                AppHelper.sendScreenView("Quote_FinStatem_FinancialPos");
                break;
            case 7: //Cash Flow
                AppHelper.sendScreenView("Quote_FinStatem_CashFlow");
                break;
        }
    }

    private void trackOwnership() {
        switch (tabIndex) {
            case 0: //Ownership
                AppHelper.sendScreenView("Quote_Ownership_Overview");
                break;
            case 1: //Instituent
                AppHelper.sendScreenView("Quote_Ownership_Instituent");
                break;
            case 2: //Fund
                AppHelper.sendScreenView("Quote_Ownership_Fund");
                break;
            case 3: //Insider
                AppHelper.sendScreenView("Quote_Ownership_Insider");
                break;
        }
    }

    private void trackQuoteTab() {
        // Posted to mHandler so tracking runs after the click or visibility change; type values
        // without a case report nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 2://Profit Estimate
                        AppHelper.sendScreenView("Quote_ProfitEst");
                        break;
                    case 3://Ownership
                        trackOwnership();
                        break;
                    case 4://Financial Statement
                        trackFinStatement();
                        break;
                    case 5://U.S ETF Info
                        AppHelper.sendScreenView("Quote_USETFInfo");
                        break;
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews(View v) {
        webView = v.findViewById(ViewIds.quoteWebView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the indicator that shouldOverrideUrlLoading shows before each load.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Always returns true, so the WebView never follows a link by itself. Ordinary links
            // are loaded again through loadUrl with the loading indicator shown, and on the US ETF
            // page app-scheme links go to the native quote screen instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (type == 5) {

                    try {

                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        String path = uri.getPath();

                        if (!TextUtils.isEmpty(scheme) && "etnetmq".equals(scheme)) {//the app's own scheme, open the quote page instead

                            if (!TextUtils.isEmpty(path)) {
                                // Segments are separated by '|'; for a path such as "/a|quote|C1"
                                // the last two segments give cat "quote" and code "C1".
                                String[] temp = path.split("\\|");

                                if (temp != null && temp.length > 1) {

                                    String code = temp[temp.length - 1];
                                    String cat = temp[temp.length - 2];

                                    if (!TextUtils.isEmpty(cat) && "quote".equals(cat)) {

                                        // Only US codes are passed to the navigator; an app-scheme
                                        // link that fails any of these checks is dropped, because
                                        // true is still returned and nothing is loaded.
                                        if (!TextUtils.isEmpty(code) && DataLoadScreen.isUsCode(code) && AppHelper.getNavigator() != null) {

                                            // When the fragment has been swapped in, refresh is
                                            // switched off and setLoading gets false; otherwise
                                            // setLoading gets true.
                                            if (AppHelper.isFragmentSwapped()) {
                                                AppHelper.getNavigator().setRefreshEnabled(false);

                                                AppHelper.getNavigator().setLoading(code, false);
                                            } else {
                                                AppHelper.getNavigator().setLoading(code, true);
                                            }
                                        }
                                    }
                                }
                            }

                        } else {//the scheme is not what we expect , so will use webview to load it
                            setLoadingVisibility(true);
                            view.loadUrl(url);
                        }

                    } catch (Exception e) {

                        // A parse failure falls back to loading the link in the WebView like any
                        // other URL.
                        e.printStackTrace();
                        setLoadingVisibility(true);
                        view.loadUrl(url);

                    }

                } else {

                    setLoadingVisibility(true);

                    view.loadUrl(url);

                }

                return true;
            }
        });

        // Tab bars exist only for types 3 and 4. The theme attributes give the text colours and
        // the selected-tab background, with black as the default colour, and the TypedArray is
        // recycled once it has been read.
        if (tabsEnabled) {
            TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(
                    new int[]{AttrIds.tabTextColor, AttrIds.tabSelectedTextColor, AttrIds.tabThirdColor, AttrIds.tabSelectedBackground});
            normalColor = ta.getColor(0, Color.BLACK);
            selectedColor = ta.getColor(1, Color.BLACK);
            thirdColor = ta.getColor(2, Color.BLACK);
            selectedBackground = ta.getDrawable(3);
            ta.recycle();

            firstTabBar = v.findViewById(ViewIds.ownershipTabBar);
            secondTabBar = v.findViewById(ViewIds.finStatementTabBar);
            // Set before the first selectTab so that call paints the first tab and skips the
            // same-index check.
            tabsReady = true;
            // Type 3 shows the ownership bar and starts at index 0; any other tabbed type shows
            // the financial statement bar and starts at index 4.
            if (type == 3) {
                firstTabBar.setVisibility(View.VISIBLE);
                secondTabBar.setVisibility(View.GONE);
                AppHelper.resizeView(firstTabBar, 0, REG_FIRST);
                tabViews = new TransTextView[]{(TransTextView) v.findViewById(ViewIds.ownershipOverviewTab),
                        (TransTextView) v.findViewById(ViewIds.ownershipInstitutionTab), (TransTextView) v.findViewById(ViewIds.ownershipFundTab),
                        (TransTextView) v.findViewById(ViewIds.ownershipInsiderTab)};
                for (TransTextView tv : tabViews) {
                    tv.setOnClickListener(tabClickListener);
                }
                selectTab(0);
            } else {
                firstTabBar.setVisibility(View.GONE);
                secondTabBar.setVisibility(View.VISIBLE);
                AppHelper.resizeView(secondTabBar, 0, REG_FIRST);
                tabViews = new TransTextView[]{(TransTextView) v.findViewById(ViewIds.finStatementOverviewTab),
                        (TransTextView) v.findViewById(ViewIds.finStatementIncomeTab), (TransTextView) v.findViewById(ViewIds.finStatementFinancialPosTab),
                        (TransTextView) v.findViewById(ViewIds.finStatementCashFlowTab)};
                for (TransTextView tv : tabViews) {
                    tv.setOnClickListener(tabClickListener);
                }
                selectTab(4);
            }
        }
    }

    public final static WebQuoteFragment newInstance(int type) {
        WebQuoteFragment fragment = new WebQuoteFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // For types 3 and 4, updateTitle runs while tabIndex is still 0 and sets the ownership
            // overview URL; setupViews later replaces it through selectTab.
            type = b.getInt("type");
            switch (type) {
                case 2:
                    url = AppHelper.getString(StringIds.profitEstimateUrl);
                    break;
                case 3:
                    tabsEnabled = true;
                    updateTitle();
                    break;
                case 4:
                    tabsEnabled = true;
                    updateTitle();
                    break;
                case 5:
                    url = AppHelper.getString(StringIds.usEtfInfoUrl);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class's createView wraps the result.
        View v = inflater.inflate(ResourceIds.webQuoteLayout, null);
        setupViews(v);
        return createView(v);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Already at the top, it returns false and does nothing; otherwise it scrolls up, requests
        // again and returns true.
        if (webView.getScrollY() == 0) {
            return false;
        } else {
            webView.scrollTo(0, 0);
            performRequest();
            return true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackQuoteTab();
        }
    }

    @Override
    public void sendRequest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Types without a page URL never load anything.
                if (url != null) {

                    if (type == 5) {
                        String code = QuotePageFragment.stockCode;
                        // Both language codes are upper-cased, and the stock code from
                        // QuotePageFragment is appended as it is.
                        String params = "?lang=" + SettingHelper.getNotificationLanCode().toUpperCase() +
                                "&stockLang=" + SettingHelper.getUSLanCode().toUpperCase() +
                                "&code=" + code;
                        webView.loadUrl(url + params);
                    } else {
                        // Other types append the display name of the current stock code directly
                        // to the base URL.
                        webView.loadUrl(url + DataLoadScreen.getDisplayName(QuotePageFragment.stockCode));
                    }
                }
            }
        });
    }

    /**
     * Only sets url from tabIndex and changes no title; an index outside 0 to 7 leaves url
     * unchanged.
     */
    private void updateTitle() {
        switch (tabIndex) {
            case 0: //Ownership
                url = AppHelper.getString(StringIds.ownershipOverviewUrl);
                break;
            case 1: //Instituent
                url = AppHelper.getString(StringIds.ownershipInstitutionUrl);
                break;
            case 2: //Fund
                url = AppHelper.getString(StringIds.ownershipFundUrl);
                break;
            case 3: //Insider
                url = AppHelper.getString(StringIds.ownershipInsiderUrl);
                break;
            case 4: //Overview
                url = AppHelper.getString(StringIds.finStatementOverviewUrl);
                break;
            case 5: //Income Statement
                url = AppHelper.getString(StringIds.finStatementIncomeUrl);
                break;
            case 6: //Financial Position
                url = AppHelper.getString(StringIds.finStatementFinancialPosUrl);
                break;
            case 7: //Cash Flow
                url = AppHelper.getString(StringIds.finStatementCashFlowUrl);
                break;
        }

    }

    private void selectTab(int index) {
        // The first call after setup marks tab 0 as selected and skips the same-index return;
        // later calls ignore a repeat of the current index.
        if (tabsReady) {
            tabsReady = false;
            tabViews[0].setTextColor(selectedColor);
            AppHelper.setBackgroundCompat(tabViews[0], selectedBackground);
        } else if (selectedIndex == index) return;
        selectedIndex = index;
        // Clears the inherited child reference before the new tab's request.
        child = null;

        // An index outside 0 to 7 leaves tabIndex as it was.
        if (index == 0) {
            tabIndex = 0;
        } else if (index == 1) {
            tabIndex = 1;
        } else if (index == 2) {
            tabIndex = 2;
        } else if (index == 3) {
            tabIndex = 3;
        } else if (index == 4) {
            tabIndex = 4;
        } else if (index == 5) {
            tabIndex = 5;
        } else if (index == 6) {
            tabIndex = 6;
        } else if (index == 7) {
            tabIndex = 7;
        }

        // financial statement tabs are numbered 4..7, so shift them to array positions
        for (int i = 0; i < tabViews.length; i++) {
            // For type 4 and index 6 the position is 2, so the financial position tab is
            // highlighted, and every other tab gets the normal colour and no background.
            tabViews[i].setTextColor(i == (type == 3 ? index : index - 4) ? selectedColor : normalColor);
            AppHelper.setBackgroundCompat(tabViews[i], i == (type == 3 ? index : index - 4) ? selectedBackground : null);
        }
        // url must change before performRequest so the request that follows uses the new tab's
        // page.
        updateTitle();
        performRequest();
    }
}

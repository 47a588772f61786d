/*
 * Shows company information pages for the current stock code in a web view, one page for each
 * entry of a tab spinner. onCreate reads the "type" argument before onCreateView builds the view,
 * so initWebView sees the right isSimpleType when it picks the six-entry or eight-entry set of
 * page prefixes and analytics keys. Choosing a tab stores selectedIndex and sends a screen view.
 * sendRequest appends the code to the chosen prefix and loads it through the fragment's handler.
 */
package app.quote6;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.Arrays;
import java.util.List;

public class CompanyWebFragment extends RefreshContentFragment {
	/**
	 * Read by the next initWebView and reset to -1 there, so a preselected tab applies to one view
	 * creation only; 0 selects the dividend tab, and any other value except -1 selects index 6.
	 */
	public static int pendingTabIndex = -1;

	private MyWebView webView;

	/**
	 * The flag travels in the arguments bundle under "type", and onCreate reads it back from
	 * there.
	 */
	public static final CompanyWebFragment newInstance(boolean isSimpleType) {
		CompanyWebFragment f = new CompanyWebFragment();
		Bundle bdl = new Bundle();
		bdl.putBoolean("type", isSimpleType);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is wrapped by the base class's createView before it is returned.
		View view = inflater.inflate(ResourceIds.fragment_company_web, null);
		initWebView(view);
		return super.createView(view);
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	private String currentCode = "";
	private int selectedIndex;
	private String[] titles;
	private String[] requestKeys;
	private boolean isSimpleType;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View view) {
		webView = (MyWebView) view.findViewById(ViewIds.web_view);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		// Hides the loading indicator once a page finishes, and loads every link in this same
		// view; returning true from shouldOverrideUrlLoading stops the system from handling the
		// link itself.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				setLoadingVisibility(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The info bar shows only in full (non-simple) mode and only when the feature check
		// reports the feature enabled.
		boolean isVisible = !AppHelper.isFeatureDisabled() && isSimpleType == false;
		view.findViewById(ViewIds.info_bar).setVisibility(isVisible ? View.VISIBLE : View.GONE);

		List<String> tabTitles;
		// Each entry in titles is a page prefix, not a label: sendRequest appends the stock code
		// to it. Index i of titles and requestKeys must match position i of the spinner's label
		// array, which must hold at least six entries here (eight in the other branch) or these
		// writes go out of bounds.
		if (isSimpleType) {
			tabTitles = (Arrays.asList(AppHelper.appResources.getStringArray(ArrayIds.company_info_tabs_simple)));
			titles = new String[tabTitles.size()];
			titles[0] = AppHelper.getString2(StringIds.url_simple_profile);
			titles[1] = AppHelper.getString2(StringIds.url_simple_dividend);
			titles[2] = AppHelper.getString2(StringIds.url_simple_profit_loss);
			titles[3] = AppHelper.getString2(StringIds.url_simple_financial_position);
			titles[4] = AppHelper.getString2(StringIds.url_simple_cash_flow);
			titles[5] = AppHelper.getString2(StringIds.url_simple_financial_ratio);
			requestKeys = new String[tabTitles.size()];
			requestKeys[0] = "Quote_compInfo_compro";
			requestKeys[1] = "Quote_compInfo_dividend";
			requestKeys[2] = "Quote_compInfo_profitloss";
			requestKeys[3] = "Quote_compInfo_finpo";
			requestKeys[4] = "Quote_compInfo_cashflow";
			requestKeys[5] = "Quote_compInfo_finratio";
		} else {
			tabTitles = (Arrays.asList(AppHelper.appResources.getStringArray(ArrayIds.company_info_tabs)));
			titles = new String[tabTitles.size()];
			titles[0] = AppHelper.getString2(StringIds.url_profile);
			titles[1] = AppHelper.getString2(StringIds.url_business_review);
			titles[2] = AppHelper.getString2(StringIds.url_financial_ratio);
			titles[3] = AppHelper.getString2(StringIds.url_profit_loss);
			titles[4] = AppHelper.getString2(StringIds.url_financial_position);
			titles[5] = AppHelper.getString2(StringIds.url_dividend);
			titles[6] = AppHelper.getString2(StringIds.url_short_sell);
			titles[7] = AppHelper.getString2(StringIds.url_profit_estimate);
			requestKeys = new String[tabTitles.size()];
			requestKeys[0] = "Quote_compInfo_compro";
			requestKeys[1] = "Quote_compInfo_busreview";
			requestKeys[2] = "Quote_compInfo_finratio";
			requestKeys[3] = "Quote_compInfo_profitloss";
			requestKeys[4] = "Quote_compInfo_finpo";
			requestKeys[5] = "Quote_compInfo_dividend";
			requestKeys[6] = "Quote_compInfo_shortsell";
			requestKeys[7] = "Quote_compInfo_profitest";
		}
		CustomSpinner spinner = view.findViewById(ViewIds.tab_spinner);
		spinner.setPopupWidth(AppHelper.screenWidth);
		spinner.setAdapter(new CustomSpinner.TextAdapter(tabTitles));
		// Example: pendingTabIndex 0 in full mode gives selectedIndex 5, where titles holds the
		// dividend prefix; in simple mode it gives 1, where the dividend prefix sits in that list.
		if (pendingTabIndex != -1) {
			if (pendingTabIndex == 0)
				selectedIndex = isSimpleType ? 1 : 5; // dividend
			else
				selectedIndex = 6; // short selling
			pendingTabIndex = -1;
		}
		// With no pending index, selectedIndex keeps its last value (0 at first), so the spinner
		// reopens on the tab chosen before.
		spinner.setSelection(selectedIndex);
		spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

			@Override
			public void onItemClick(int position) {
				// The analytics key is looked up with the same index as the page prefix, so both
				// arrays must stay in step with the spinner.
				selectedIndex = position;
				AppHelper.sendScreenView(requestKeys[selectedIndex]);
				performRequest();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, isSimpleType stays false and full mode is used.
		Bundle arg = getArguments();
		if (arg != null) {
			isSimpleType = arg.getBoolean("type");
		}
	}

	public void sendRequest() {
		// In full mode, when isStatusOne holds and the display holder has no code, nothing is
		// loaded, and the loading indicator is hidden so it does not keep showing.
		if (!isSimpleType && AppStateFlags.isStatusOne() && TextUtils.isEmpty(StockDisplayUtil.getDataHolder().getCode())) {
			setLoadingVisibility(false);
			return;
		}
		// The code is read before posting, so the load uses the code that was current when the
		// request was made.
		currentCode = QuotePageFragment.stockCode;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Example: full mode, selectedIndex 2 and code 00005 load titles[2] +
				// "00005&style=big". The length check stops an index that is past the end of the
				// current list, such as 6 in simple mode, from being used.
				if (titles.length > selectedIndex) {
					webView.loadUrl(titles[selectedIndex] + currentCode + "&style=big");
				}
			}
		});
	}
}

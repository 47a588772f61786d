/*
 * Shows eight market figures, each identified by a quote code, as labelled values plus four
 * percentage bars that each compare a Q code with its matching L total. sendRequest loads the
 * eight codes into the inherited codes list and asks RequestCommand for data. Results come back
 * through _refresh, which filters them by that list and hands each matching quote to
 * updateQuoteField. updateQuoteField sets the label text and stores the parsed number in a long
 * field. Once a batch contains a match, _refresh posts message 1000 so that _refreshUI redraws all
 * bars from those stored numbers. onCreateView must run first, because it inflates the layout,
 * picks the request type and binds every view used later.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import com.ettrade.ssplus.android.mib.R;

import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;

import java.util.List;
import java.util.Map;

public class MarketSummaryFragment extends RefreshContentFragment
{
	/**
	 * Four Q codes and four L codes; updateAllBars pairs each Q code with one L code as the count
	 * and total of a bar.
	 */
	private static final String SDQ_CODE = "HSIS.SDQ";
	private static final String SDL_CODE = "GLOBAL.SDL";
	private static final String HDQ_CODE = "GLOBAL.HDQ";
	private static final String HDL_CODE = "GLOBAL.HDL";
	private static final String ZDQ_CODE = "HSIS.ZDQ";
	private static final String ZDL_CODE = "GLOBAL.ZDL";
	private static final String KDQ_CODE = "GLOBAL.KDQ";
	private static final String KDL_CODE = "GLOBAL.KDL";

	/**
	 * Request type string chosen in onCreateView from AppStateFlags.isStatusTwo and passed to the
	 * request made by sendRequest.
	 */
	private String requestCommand;
	/**
	 * Text placed in front of the market part shown in the error message in _refreshUI; chosen
	 * together with requestCommand.
	 */
	private String errorPrefix;
	private View rootView;
	private TransTextView hsiSdqText;
	private TransTextView globalSdlText;
	private TransTextView globalHdqText;
	private TransTextView globalHdlText;
	private TransTextView hsiZdqText;
	private TransTextView globalZdlText;
	private TransTextView globalKdqText;
	private TransTextView globalKdlText;
	private LinearLayout hsiSdqLayout;
	private LinearLayout globalSdlLayout;
	private LinearLayout hsiZdqLayout;
	private LinearLayout globalZdlLayout;
	private View hsiSdqFillView;
	private View hsiSdqEmptyView;
	private View globalHdqFillView;
	private View globalHdqEmptyView;
	private View zdqFillView;
	private TransTextView hsiSdqBarText;
	private TransTextView globalHdqBarText;
	private TransTextView zdqBarText;
	private TransTextView errorText;
	private TransTextView kdqBarText;
	private View zdqEmptyView;
	private View kdqFillView;
	private View kdqEmptyView;
	/**
	 * Set by _refresh when a batch held at least one wanted quote, and reset before the redraw
	 * message is posted so each batch starts from false.
	 */
	boolean pendingRefresh = false;

	/**
	 * Last parsed field "37" value per code. updateQuoteField writes them and updateAllBars reads
	 * them, so a bar can be redrawn from stored numbers even when only one side of its pair
	 * changed. All start at 0, so a bar shows 0% until its total arrives.
	 */
	private long hsiSdqValue = 0;
	private long globalSdlValue = 0;
	private long globalHdqValue = 0;
	private long globalHdlValue = 0;
	private long hsiZdqValue = 0;
	private long globalZdlValue = 0;
	private long globalKdqValue = 0;
	private long globalKdlValue = 0;

	/**
	 * Static handle to the most recently created fragment, assigned in onCreateView.
	 */
	public static MarketSummaryFragment instance;

	/**
	 * Must run after rootView is inflated; looks up every label, bar piece and row, then wires the
	 * four rows to menu navigation.
	 */
	private void bindViews() {
		hsiSdqLayout = rootView.findViewById(R.id.hsi_sdq_ll);
		globalSdlLayout = rootView.findViewById(R.id.global_sdl_ll);
		hsiZdqLayout = rootView.findViewById(R.id.hsi_zdq_ll);
		globalZdlLayout = rootView.findViewById(R.id.global_zdl_ll);
		hsiSdqText = rootView.findViewById(R.id.hsi_sdq_value);
		globalSdlText = rootView.findViewById(R.id.global_sdl_value);
		hsiSdqFillView = rootView.findViewById(R.id.ms_hsi_fill);
		hsiSdqEmptyView = rootView.findViewById(R.id.ms_hsi_empty);
		hsiSdqBarText = rootView.findViewById(R.id.ms_hsi_sdq_bar_text);
		globalHdqText = rootView.findViewById(R.id.global_hdq_value);
		globalHdlText = rootView.findViewById(R.id.global_hdl_value);
		globalHdqFillView = rootView.findViewById(R.id.ms_hsi_global_fill);
		globalHdqEmptyView = rootView.findViewById(R.id.ms_hsi_global_empty);
		globalHdqBarText = rootView.findViewById(R.id.ms_hsi_global_bar_text);
		hsiZdqText = rootView.findViewById(R.id.hsi_zdq_value);
		globalZdlText = rootView.findViewById(R.id.global_zdl_value);
		zdqFillView = rootView.findViewById(R.id.nf_hsi_fill);
		zdqEmptyView = rootView.findViewById(R.id.hf_hsi_empty);
		zdqBarText = rootView.findViewById(R.id.ms_nf_sdq_bar_text);
		globalKdqText = rootView.findViewById(R.id.global_kdq_value);
		globalKdlText = rootView.findViewById(R.id.global_kdl_value);
		kdqFillView = rootView.findViewById(R.id.global_kdq_fill);
		kdqEmptyView = rootView.findViewById(R.id.global_kdq_empty);
		kdqBarText = rootView.findViewById(R.id.global_kdq_bar_text);
		errorText = rootView.findViewById(R.id.market_summary_error_text);

		// The SDQ and SDL rows ignore taps while panel mode is zero. Otherwise they store 0 or 1
		// in AppHelper.pendingMenuIndex, switch the main menu with child argument 1 and then log
		// the same analytics event.
		hsiSdqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStateFlags.isPanelModeZero()) return;
				AppHelper.pendingMenuIndex = 0;
				ModuleManager.changeMainMenuByChild(92, 1);
				AppHelper.sendAnalyticsEvent("Click", "Home_click");
			}
		});
		globalSdlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStateFlags.isPanelModeZero()) return;
				AppHelper.pendingMenuIndex = 1;
				ModuleManager.changeMainMenuByChild(92, 1);
				AppHelper.sendAnalyticsEvent("Click", "Home_click");
			}
		});
		// The ZDQ and ZDL rows follow the same steps but are gated by session mode zero and pass
		// child argument 2.
		hsiZdqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStateFlags.isSessionModeZero()) return;
				AppHelper.pendingMenuIndex = 0;
				ModuleManager.changeMainMenuByChild(92, 2);
				AppHelper.sendAnalyticsEvent("Click", "Home_click");
			}
		});
		globalZdlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStateFlags.isSessionModeZero()) return;
				AppHelper.pendingMenuIndex = 1;
				ModuleManager.changeMainMenuByChild(92, 2);
				AppHelper.sendAnalyticsEvent("Click", "Home_click");
			}
		});
	}

	/**
	 * Draws one bar as two side-by-side pieces whose LinearLayout weights split the width: fill
	 * gets the truncated percentage and empty gets the truncated remainder. Does nothing if any of
	 * the three views is missing. Height is 15 times font scale times screen density, so the bar
	 * grows with both.
	 */
	private void updateBar(long count, long total, View fill, View empty, TransTextView percentText) {
		if (fill == null || empty == null || percentText == null) return;
		// A zero or negative total would mean dividing by zero, so the bar is drawn fully empty
		// (fill weight 0, empty weight 1) with the text 0%.
		if (total <= 0) {
			LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density));
			LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), 1);
			fill.setLayoutParams(fillParams);
			empty.setLayoutParams(emptyParams);
			percentText.setText("0%");
			return;
		}
		// Example: count 150 of total 400 gives 37.5, so the weights are 37 and 62; count 3 of 400
		// gives 0.75, so the weights are 0 and 99.
		double percent = count * 1d * 100 / (total * 1d);
		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) percent);
		LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) (100 - percent));
		fill.setLayoutParams(fillParams);
		empty.setLayoutParams(emptyParams);
		// Tiny shares show as 1%, near-full shares are not rounded up to 100%
		if (percent > 0 && percent <= 1) percent = 1;
		else if (percent > 99 && percent < 100) percent = percent - 0.5;
		else percent += 0.5;
		// The cast truncates, so adding 0.5 rounds in the ordinary range. Examples: 37.5 shows
		// 38%, 0.75 shows 1%, 99.75 becomes 99.25 and shows 99%, an exact 100 shows 100%, and 0
		// becomes 0.5 and shows 0%.
		percentText.setText((int) percent + "%");
	}

	/**
	 * Redraws the four bars from the stored values, each Q count against its L total; only message
	 * 1000 in _refreshUI calls it.
	 */
	private void updateAllBars() {
		updateBar(globalHdqValue, globalHdlValue, globalHdqFillView, globalHdqEmptyView, globalHdqBarText);
		updateBar(hsiSdqValue, globalSdlValue, hsiSdqFillView, hsiSdqEmptyView, hsiSdqBarText);
		updateBar(globalKdqValue, globalKdlValue, kdqFillView, kdqEmptyView, kdqBarText);
		updateBar(hsiZdqValue, globalZdlValue, zdqFillView, zdqEmptyView, zdqBarText);
	}

	/**
	 * Applies one quote update. Only the branch whose code matches runs, and only if the map holds
	 * key "37"; a key that is present with a null value still counts. Q labels use formatting
	 * argument 2, while L labels add the total prefix and use argument 0. A null value shows " --
	 * " with the count unit instead of a number.
	 */
	public void updateQuoteField(String code, PorDataStruct porDataStruct, Map<String, Object> updateMap) {
		if (code.equals(SDQ_CODE) && updateMap.containsKey("37")) {
			// The value is turned into text first, so a null becomes the string "null" before it
			// is parsed.
			hsiSdqValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			hsiSdqText.setText(updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 2));
		}
		if (code.equals(SDL_CODE) && updateMap.containsKey("37")) {
			globalSdlValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalSdlText.setText(AppHelper.getString2(R.string.total_prefix) + (updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 0)));
		}
		if (code.equals(HDQ_CODE) && updateMap.containsKey("37")) {
			globalHdqValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalHdqText.setText(updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 2));
		}
		if (code.equals(HDL_CODE) && updateMap.containsKey("37")) {
			globalHdlValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalHdlText.setText(AppHelper.getString2(R.string.total_prefix) + (updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 0)));
		}
		if (code.equals(ZDQ_CODE) && updateMap.containsKey("37")) {
			hsiZdqValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			hsiZdqText.setText(updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 2));
		}
		if (code.equals(ZDL_CODE) && updateMap.containsKey("37")) {
			globalZdlValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalZdlText.setText(AppHelper.getString2(R.string.total_prefix) + (updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 0)));
		}
		if (code.equals(KDQ_CODE) && updateMap.containsKey("37")) {
			globalKdqValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalKdqText.setText(updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 2));
		}
		if (code.equals(KDL_CODE) && updateMap.containsKey("37")) {
			globalKdlValue = StringUtil.parseLongSafe("" + updateMap.get("37"));
			globalKdlText.setText(AppHelper.getString2(R.string.total_prefix) + (updateMap.get("37") == null ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage((Long) updateMap.get("37"), 0)));
		}
	}

	/**
	 * Runs after the base class has processed the batch. Only DataGroup entries with at least one
	 * item are walked, and any quote whose code is empty or not in codes is skipped.
	 */
	@Override
	public void _refresh(List<DataItem> list) {
		super._refresh(list);
		for (DataItem dataItem : list) {
			if (dataItem instanceof DataGroup) {
				DataGroup group = (DataGroup) dataItem;
				if (group.getCount() > 0) {
					for (QuoteStruct item : group.getItems()) {
						String code = item.getCode();
						Map<String, Object> updateMap = item.getFieldMap();
						if (TextUtils.isEmpty(code) || (!codes.contains(code))) continue;
						// The stored result for the code is looked up in the inherited resultMap
						// and passed along with the field map.
						PorDataStruct porDataStruct = (PorDataStruct) resultMap.get(code);
						updateQuoteField(code, porDataStruct, updateMap);
						pendingRefresh = true;
					}
				}
			}
		}

		// Bars are redrawn once per batch rather than once per quote, by posting message 1000 to
		// mHandler, which lands in _refreshUI.
		if (pendingRefresh) {
			pendingRefresh = false;
			mHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Message 7859631 ends loading and, unless AppHelper.isFeatureDisabled(), shows errorText. Its
	 * msg.obj must be a String[] from which StockDisplayUtil.pickMarketPart picks the part for
	 * "SH". Message 1000 redraws the bars, and other values are ignored.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what) {
			case 7859631:
				setLoadingVisibility(false);
				isRefreshing = false;
				if (AppHelper.isFeatureDisabled()) return;
				errorText.setVisibility(View.VISIBLE);
				errorText.setText(errorPrefix + StockDisplayUtil.pickMarketPart((String[]) msg.obj, "SH"));
				break;
			case 1000:
				updateAllBars();
				break;
		}
	}

	/**
	 * Inflates without a parent and records instance. It then picks the request type and error
	 * prefix from AppStateFlags.isStatusTwo before binding views, since bindViews needs rootView
	 * and sendRequest needs requestCommand.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.market_summary, null);
		instance = this;
		if (AppStateFlags.isStatusTwo()) {
			requestCommand = AppHelper.getString2(R.string.stock_request_type, RequestCommand.contentType);
			errorPrefix = AppHelper.getString2(R.string.error_prefix_status_two);
		} else {
			requestCommand = AppHelper.getString2(R.string.stock_request_type, RequestCommand.contentDlType);
			errorPrefix = AppHelper.getString2(R.string.error_prefix);
		}
		bindViews();
		return createView(rootView);
	}

	/**
	 * Rebuilds codes with exactly the eight constants, clearing it first so repeated calls add no
	 * duplicates; _refresh filters results against this list.
	 */
	@Override
	public void sendRequest() {
		codes.clear();
		codes.add(SDQ_CODE);
		codes.add(SDL_CODE);
		codes.add(HDQ_CODE);
		codes.add(HDL_CODE);
		codes.add(ZDQ_CODE);
		codes.add(ZDL_CODE);
		codes.add(KDQ_CODE);
		codes.add(KDL_CODE);
		RequestCommand.requestRefreshDataForCodes(requestCommand, codes, mHandler, "", true);
	}
}

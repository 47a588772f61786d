/*
 * Shows a rotating summary panel of index and futures quotes. While the fragment is visible,
 * startRequestTimer calls sendRequest every 8 s. startCycleTimer steps the shared
 * AppHelper.pageMode every 2 s and posts it to mHandler, where _refreshUI calls showLayoutForMode.
 * Pushed items go from _refresh to a DataParseTask on AppHelper.singlePool; it keeps quotes whose
 * code is in codes, merges their fields into PorDataStruct entries through fillPorData, and posts
 * the map as message 100 to updateIndexViews. initViews seeds codes, and sendRequest adds futures
 * codes, so a futures quote passes the filter only after a request has resolved its code.
 */
package com.talrotia.library.external;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.quote7.DataItem;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.chart.MarketUtil;
import app.chart.QuoteMenuFragment;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.market2.IndexFragment;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

public class IndexSummaryFragment extends RefreshContentFragment {
	private View rootView;
	private Timer requestTimer;
	/**
	 * Rotates the visible rows. It is replaced on each startCycleTimer call and cancelled on
	 * pause, on hide and when the toggle switches to offline.
	 */
	Timer cycleTimer;
	/**
	 * The four fixed codes below are always requested, and they are the keys updateIndexViews
	 * matches against.
	 */
	private final String csiCode = "CSI.000001";
	private final String hsiIndexCode = "HSIS.HSI";
	private final String aoiCode = "HSIS.AOI";
	private final String ceiCode = "HSIS.CEI";
	/**
	 * The four futures codes stay null until sendRequest builds them from
	 * MarketUtil.getSymbolGroups(), which happens only with alternateLayout. A null code never
	 * matches in fillPorData or updateIndexViews, because equals(null) is false.
	 */
	private String hsiFutureCode;
    private String hhiFutureCode;
	private String hh1FutureCode;
	private String hs1FutureCode;
	/**
	 * Written by DataParseTask on the pool thread and cleared once a map has been posted.
	 */
	boolean hasUpdates;

	TransTextView	headerTitleView, hsiPriceView,hsiChangeView,hsiExtraView;
	TransTextView	aoiTurnoverView, headerSubtitleView;
	TransTextView	ceiPriceView, ceiChangeView;
	TransTextView	hsiFutureLabelView, hsiFuturePriceView, hsiFutureChangeView;
	TransTextView	hhiFutureLabelView, hhiFuturePriceView, hhiFutureChangeView;
	TransTextView	csiExtraView, csiPriceView, csiChangeView;
	TransTextView	extraView, csiTurnoverView;
	LinearLayout	indexRowLayout, marketRowLayout, futuresRowLayout, secondaryRowLayout, alternateRowLayout, futuresPanelLayout, extraLayout;
	ImageView toggleImageView;
	private Drawable  playDrawable, pauseDrawable;
	/**
	 * Static, so the value outlives this fragment. The alternate row and the futures panel set it
	 * true, and nothing here resets it.
	 */
	public static boolean fromPortfolio;
	String hhiLabel;
	String hsiLabel;
	/**
	 * Read from field "292" of the "HSI" quote. Value 0 shows the hsiFutureCode/hhiFutureCode
	 * quotes, and 1 shows the hs1/hh1 quotes with a "*" after the label. Any other value updates
	 * neither futures row.
	 */
	private int hsiMode = 0;
	/**
	 * Set in onCreateView from AppHelper.isFeatureDisabled(). It picks the row variants for modes
	 * 2 and 3, lets the cycle reach mode 4, and adds the futures codes to the request.
	 */
	private boolean alternateLayout = false;


	/**
	 * Maps a page mode to which of the seven row layouts are shown. Modes 2 (without
	 * alternateLayout) and 4 give the same result. Any value outside 1..4 leaves every visibility
	 * unchanged.
	 */
	private void showLayoutForMode(int selectedMode) {
		switch (selectedMode) {
			case 1:
				indexRowLayout.setVisibility(View.VISIBLE);
				marketRowLayout.setVisibility(View.VISIBLE);
				futuresRowLayout.setVisibility(View.GONE);
				secondaryRowLayout.setVisibility(View.GONE);
				alternateRowLayout.setVisibility(View.GONE);
				futuresPanelLayout.setVisibility(View.GONE);
				extraLayout.setVisibility(View.GONE);
				break;
			case 2:
				if(alternateLayout) {
					indexRowLayout.setVisibility(View.VISIBLE);
					marketRowLayout.setVisibility(View.GONE);
					futuresRowLayout.setVisibility(View.GONE);
					secondaryRowLayout.setVisibility(View.VISIBLE);
					alternateRowLayout.setVisibility(View.GONE);
					futuresPanelLayout.setVisibility(View.GONE);
					extraLayout.setVisibility(View.GONE);
				}
				else {
					indexRowLayout.setVisibility(View.GONE);
					marketRowLayout.setVisibility(View.GONE);
					futuresRowLayout.setVisibility(View.GONE);
					secondaryRowLayout.setVisibility(View.GONE);
					alternateRowLayout.setVisibility(View.GONE);
					futuresPanelLayout.setVisibility(View.VISIBLE);
					extraLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if(alternateLayout) {
					indexRowLayout.setVisibility(View.GONE);
					marketRowLayout.setVisibility(View.GONE);
					futuresRowLayout.setVisibility(View.VISIBLE);
					secondaryRowLayout.setVisibility(View.GONE);
					alternateRowLayout.setVisibility(View.VISIBLE);
					futuresPanelLayout.setVisibility(View.GONE);
					extraLayout.setVisibility(View.GONE);
				}
				else {
					indexRowLayout.setVisibility(View.GONE);
					marketRowLayout.setVisibility(View.GONE);
					futuresRowLayout.setVisibility(View.VISIBLE);
					secondaryRowLayout.setVisibility(View.GONE);
					// INVISIBLE rather than GONE, so the row still takes its space while the
					// futures row is shown alone.
					alternateRowLayout.setVisibility(View.INVISIBLE);
					futuresPanelLayout.setVisibility(View.GONE);
					extraLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				indexRowLayout.setVisibility(View.GONE);
				marketRowLayout.setVisibility(View.GONE);
				futuresRowLayout.setVisibility(View.GONE);
				secondaryRowLayout.setVisibility(View.GONE);
				alternateRowLayout.setVisibility(View.GONE);
				futuresPanelLayout.setVisibility(View.VISIBLE);
				extraLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}

	/**
	 * Empty strings leave the previous text in place. The change string picks one colour through
	 * AppHelper.buildPriceStyle, and that colour is applied to both views, so with an empty change
	 * the price keeps its old colour too.
	 */
	private void bindPriceAndChange(PorDataStruct data, TransTextView priceView, TransTextView changeView) {
		if (!TextUtils.isEmpty(data.getNominal())) priceView.setText(data.getNominal());
		if (!TextUtils.isEmpty(data.getChg())) {
			changeView.setText(data.getChg());
			Object[] colorInfo = (AppHelper.buildPriceStyle(AppHelper.appContext, data.getChg(), ColorIds.priceChange));
			priceView.setTextColor((Integer) colorInfo[0]);
			changeView.setTextColor((Integer) colorInfo[0]);
		}
	}

	/**
	 * Each row navigates elsewhere. When AppHelper.primaryFragment is already the target type, it
	 * switches that fragment's menu in place; otherwise it asks ModuleManager to change the main
	 * menu.
	 */
	private void setClickListeners() {
		View.OnClickListener navigationListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (AppHelper.primaryFragment instanceof IndexFragment) {
					AppHelper.primaryFragment.changeMenu(0);
					((IndexFragment) AppHelper.primaryFragment).selectPage(0);
				} else {
					ModuleManager.changeMainMenuByChild(80, 0);
				}
			}
		};

		indexRowLayout.setOnClickListener(navigationListener);
		futuresRowLayout.setOnClickListener(navigationListener);
		marketRowLayout.setOnClickListener(navigationListener);

		secondaryRowLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppHelper.primaryFragment instanceof QuoteMenuFragment) {
					AppHelper.primaryFragment.changeMenu(0);
				} else {
					ModuleManager.changeMainMenuByChild(60, 0);
				}
			}
		});

		alternateRowLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fromPortfolio = true;
				if (AppHelper.primaryFragment instanceof QuoteMenuFragment) {
					AppHelper.primaryFragment.changeMenu(0);
				} else {
					ModuleManager.changeMainMenuByChild(60, 0);
				}
			}
		});

		futuresPanelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fromPortfolio = true;
				if (AppHelper.primaryFragment instanceof IndexFragment) {
					AppHelper.primaryFragment.changeMenu(0);
					((IndexFragment) AppHelper.primaryFragment).selectPage(1);
				} else {
					// Records page index 1 for the menu change, matching the selectPage(1) done on
					// the direct path above.
					AppHelper.pendingMenuIndex = 1;
					ModuleManager.changeMainMenuByChild(80, 0);
				}
			}
		});
	}

	/**
	 * Gets or creates the entry for this symbol in the batch map, so several quotes for one symbol
	 * in a batch merge into one entry, with later fields overwriting earlier ones. The four
	 * futures codes format with 0 decimals and every other code with 2.
	 */
	private void fillPorData(String symbol, Map<String, Object> map, Map<String, Object> fields) {
		PorDataStruct data = (PorDataStruct) map.get(symbol);
		if (data == null) {
			data = new PorDataStruct(symbol);
			map.put(symbol, data);
		}

		// hsiMode changes only through the "HSI" quote. A value that does not parse falls back to
		// MarketUtil.displayModeFirst. This happens during parsing, so the rows of the same batch
		// already use the new mode.
		if (symbol.equals("HSI") && fields.containsKey("292")) {
			hsiMode = StringUtil.parseIntOrDefault((String) fields.get("292"), MarketUtil.displayModeFirst);
		}
		if (fields.containsKey("37")) {
			String formatted = "";
			if (symbol.equals(hhiFutureCode) || symbol.equals(hsiFutureCode) || symbol.equals(hh1FutureCode)|| symbol.equals(hs1FutureCode)) {
				formatted = StringUtil.formatFixed4(fields.get("37"), 0);
			} else if (symbol.equals(aoiCode) || symbol.equals(csiCode)) {
				// For the two codes in this branch, the formatting follows the language setting:
				// formatAbbreviatedUnits for English and formatChineseUnits otherwise. A key
				// present with a null value stores "".
				if(SettingHelper.checkLan(SettingHelper.ENG)) {
					if (fields.get("37") != null)
						formatted = StringUtil.formatAbbreviatedUnits((Long) fields.get("37"), 2);
				}
				else {
					if (fields.get("37") != null)
						formatted = StringUtil.formatChineseUnits((Long) fields.get("37"), 2);
				}
			} else {
				formatted = StringUtil.formatAbbreviatedUnits((((Long) fields.get("37"))), 2);
			}
			data.setTurnover(formatted);
		}
		if (fields.containsKey("40")) {
			String formatted = symbol.equals(hhiFutureCode) || symbol.equals(hsiFutureCode) || symbol.equals(hh1FutureCode)|| symbol.equals(hs1FutureCode) ? StringUtil.formatDecimalWithSign(fields.get("40"),
					0, true) : StringUtil.formatDecimalWithSign(fields.get("40"), 2, true);
			data.setChg(formatted);
		}
		// A null value with the key present stores "", and bindPriceAndChange then leaves the old
		// price shown.
		if (fields.containsKey("34")) {
			String formatted = "";
			if (symbol.equals(hhiFutureCode) || symbol.equals(hsiFutureCode)|| symbol.equals(hh1FutureCode)|| symbol.equals(hs1FutureCode)) {
				if (fields.get("34") != null)
					formatted = StringUtil.formatFixed4(fields.get("34"), 0);
			} else if (symbol.equals(aoiCode) || symbol.equals(csiCode)) {
				if (fields.get("34") != null)
					formatted = StringUtil.formatFixed4(fields.get("34"), 2);
			} else {
				if (fields.get("34") != null)
					formatted = StringUtil.formatFixed4(fields.get("34"), 2);
			}
			data.setNominal(formatted);
		}
	}
	
	/**
	 * Runs on the UI thread through _refreshUI. Each entry is routed to its views by code. Futures
	 * rows also depend on hsiMode. For example, with hsiMode 1 an entry for hs1FutureCode labels
	 * the HSI futures row hsiLabel + "*".
	 */
	private void updateIndexViews(Map<String, Object> map) {
		if (map.size() <= 0) return;
		for (String code : map.keySet()) {
			PorDataStruct data = (PorDataStruct) map.get(code);
			if(data == null)continue;
			if (csiCode.equals(code)) {
				bindPriceAndChange(data, csiPriceView, csiChangeView);
				if (!TextUtils.isEmpty(data.getTurnover()))
					csiTurnoverView.setText(data.getTurnover());
			} else if (hsiIndexCode.equals(code)) {
				bindPriceAndChange(data, hsiPriceView, hsiChangeView);
			} else if (aoiCode.equals(code)) {
				if (!TextUtils.isEmpty(data.getTurnover()))
				aoiTurnoverView.setText(data.getTurnover());
			} else if (ceiCode.equals(code)) {
				bindPriceAndChange(data, ceiPriceView, ceiChangeView);
			} else if (code.equals(hsiFutureCode)&& hsiMode==0 ) {
				hsiFutureLabelView.setText(hsiLabel);
				bindPriceAndChange(data, hsiFuturePriceView, hsiFutureChangeView);
			} else if (code.equals(hhiFutureCode)&& hsiMode==0) {
				hhiFutureLabelView.setText(hhiLabel);
				bindPriceAndChange(data, hhiFuturePriceView, hhiFutureChangeView);
			} else if (code.equals(hs1FutureCode)&& hsiMode==1) {
                hsiFutureLabelView.setText(hsiLabel+"*");
                bindPriceAndChange(data, hsiFuturePriceView, hsiFutureChangeView);
            } else if (code.equals(hh1FutureCode)&& hsiMode==1) {
                hhiFutureLabelView.setText(hhiLabel+"*");
				bindPriceAndChange(data, hhiFuturePriceView, hhiFutureChangeView);
			}
		}
	}

    private void startRequestTimer() {
        cancelTimer(requestTimer);
        requestTimer = new Timer();
        // Polls quotes every 8000 ms, with the first poll after 8000 ms. Each call creates a new
        // Timer, so the old one is cancelled first.
        requestTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread.
                sendRequest();
            }
        }, 8000, 8000);
    }
    /**
     * First tick after 1 s, then every 2 s. pageMode wraps to 1 past 3, or past 4 with
     * alternateLayout: pageMode 3 without it becomes 4, which exceeds 3, so 1 is posted. The mode
     * goes through mHandler because views may only change on the UI thread.
     */
    private void startCycleTimer() {
		cancelTimer(cycleTimer);
		cycleTimer = new Timer();
		cycleTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				AppHelper.pageMode = AppHelper.pageMode + 1;
				int maxMode =alternateLayout ? 4 : 3;
				if (AppHelper.pageMode > maxMode) AppHelper.pageMode = 1;
				mHandler.sendEmptyMessage(AppHelper.pageMode);
			}
		}, 1000, 2000);
	}

	/**
	 * Accepts null. A cancelled Timer cannot be scheduled again, which is why both start methods
	 * create a new one.
	 */
	private void cancelTimer(Timer timer) {
		if (timer != null) timer.cancel();
	}

	/**
	 * Needs rootView to be inflated already. It resets codes to the four fixed codes plus "HSI",
	 * which lets the quote that carries hsiMode pass the parse filter.
	 */
	private void initViews() {
		codes.clear();
		codes.add(csiCode);
		codes.add(hsiIndexCode);
		codes.add(aoiCode);
		codes.add(ceiCode);
		codes.add("HSI");

		headerTitleView = (TransTextView) rootView.findViewById(ViewIds.headerTitle);
		hsiPriceView = (TransTextView) rootView.findViewById(ViewIds.hsiPrice);
		hsiChangeView = (TransTextView) rootView.findViewById(ViewIds.hsiChange);
		hsiExtraView = (TransTextView) rootView.findViewById(ViewIds.hsiExtra);
		aoiTurnoverView = (TransTextView) rootView.findViewById(ViewIds.aoiTurnover);
		headerSubtitleView = (TransTextView) rootView.findViewById(ViewIds.headerSubtitle);
		ceiPriceView = (TransTextView) rootView.findViewById(ViewIds.ceiPrice);
		ceiChangeView = (TransTextView) rootView.findViewById(ViewIds.ceiChange);
		hsiFutureLabelView = (TransTextView) rootView.findViewById(ViewIds.hsiFutureLabel);
		hsiFuturePriceView = (TransTextView) rootView.findViewById(ViewIds.hsiFuturePrice);
		hsiFutureChangeView = (TransTextView) rootView.findViewById(ViewIds.hsiFutureChange);
		hhiFutureLabelView = (TransTextView) rootView.findViewById(ViewIds.hhiFutureLabel);
		hhiFuturePriceView = (TransTextView) rootView.findViewById(ViewIds.hhiFuturePrice);
		hhiFutureChangeView = (TransTextView) rootView.findViewById(ViewIds.hhiFutureChange);
		int horizontalPadding = 20;
		// Same condition onCreateView uses to inflate the delayed layout, so the title texts are
		// set only on that layout.
		if((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout) || AppHelper.isDelayedQuote()){
			headerTitleView.setText(AppHelper.getString2(StringIds.indexSummaryTitle));
			headerSubtitleView.setText(AppHelper.getString2(StringIds.indexSummarySubtitle));
		}
		toggleImageView = (ImageView) rootView.findViewById(ViewIds.toggleImage);
		AppHelper.resizeView(toggleImageView, 0, horizontalPadding);
		hhiLabel = AppHelper.getString2(StringIds.hhiFutureLabel);
		hsiLabel = AppHelper.getString2(StringIds.hsiFutureLabel);
		indexRowLayout = (LinearLayout) rootView.findViewById(ViewIds.indexRow);
		marketRowLayout = (LinearLayout) rootView.findViewById(ViewIds.marketRow);
		futuresRowLayout = (LinearLayout) rootView.findViewById(ViewIds.futuresRow);
		secondaryRowLayout = (LinearLayout) rootView.findViewById(ViewIds.secondaryRow);
		alternateRowLayout = (LinearLayout) rootView.findViewById(ViewIds.alternateRow);
		futuresPanelLayout = (LinearLayout) rootView.findViewById(ViewIds.futuresPanel);
		extraLayout = (LinearLayout) rootView.findViewById(ViewIds.extraRow);
		csiExtraView = (TransTextView) rootView.findViewById(ViewIds.csiExtra);;
		csiPriceView = (TransTextView) rootView.findViewById(ViewIds.csiPrice);
		csiChangeView = (TransTextView) rootView.findViewById(ViewIds.csiChange);
		extraView = (TransTextView) rootView.findViewById(ViewIds.extra);
		csiTurnoverView = (TransTextView) rootView.findViewById(ViewIds.csiTurnover);
		showLayoutForMode(AppHelper.pageMode);
		TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.playIcon, AttrIds.pauseIcon});
		playDrawable = a.getDrawable(0);
		pauseDrawable = a.getDrawable(1);
		// The drawables are read before recycle, because the TypedArray must not be used
		// afterwards.
		a.recycle();
		toggleImageView.setImageDrawable(AppHelper.isOffline ? pauseDrawable : playDrawable);
		// Offline stops only the rotation. The request timer keeps polling.
		toggleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppHelper.isOffline = !AppHelper.isOffline;
				if (AppHelper.isOffline) {
					toggleImageView.setImageDrawable(pauseDrawable);
					cancelTimer(cycleTimer);
				} else {
					toggleImageView.setImageDrawable(playDrawable);
					startCycleTimer();
				}
			}
		});
		setClickListeners();
		// Shows the current mode again through the handler.
		mHandler.sendEmptyMessage(AppHelper.pageMode);
	}


	@Override
	public void _refresh(List<DataItem> items) {
		// setItems copies the list, so later changes by the caller do not reach the parse on the
		// pool thread.
		DataParseTask task = new DataParseTask();
		task.setItems(items);
		AppHelper.singlePool.execute(task);
	}

	@Override
	public void _refreshUI(Message msg) {
		// 100 carries a parsed map. Every other value is taken as a page mode.
		switch (msg.what) {
			case 100:
				updateIndexViews((Map<String, Object>) msg.obj);
				break;
			default:
				showLayoutForMode(msg.what);
				break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout) || AppHelper.isDelayedQuote()){
			rootView = inflater.inflate(ResourceIds.indexSummaryDelayed, container, false);
		}else{
			rootView = inflater.inflate(ResourceIds.indexSummary, container, false);
		}
		// Must be set before initViews, because showLayoutForMode reads it there.
		alternateLayout= AppHelper.isFeatureDisabled();
		initViews();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTimer(cycleTimer);
		cancelTimer(requestTimer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timers start only when the fragment is marked visible. Rotation also needs the
		// online state.
		if (isVisible) {
			if (!AppHelper.isOffline) startCycleTimer();
			startRequestTimer();
		}
	}

	@Override
	public void sendRequest() {
		// Builds the comma list of codes. Without alternateLayout it ends as the three fixed codes
		// followed by csiCode. With it, ",HSI" follows, then for each symbol group present, group
		// plus "." plus its first entry, e.g. group "HSI" with first entry X adds ",HSI.X". The
		// codes.contains checks keep codes free of duplicates across polls.
		String contents = hsiIndexCode + "," + ceiCode + "," + aoiCode;
		if (alternateLayout) contents += ",HSI";
		if(alternateLayout&&MarketUtil.getSymbolGroups()!=null) {
			List<String> hsi = MarketUtil.getSymbolGroups().get("HSI");
			if (hsi != null && hsi.size() > 0) {
                hsiFutureCode="HSI."+hsi.get(0);
                if(!codes.contains(hsiFutureCode))
                codes.add(hsiFutureCode);
                contents+=","+hsiFutureCode;
            }
            List<String> hhi = MarketUtil.getSymbolGroups().get("HHI");
            if (hhi != null && hhi.size() > 0) {
                hhiFutureCode="HHI."+hhi.get(0);
                if(!codes.contains(hhiFutureCode))
                codes.add(hhiFutureCode);
                contents+=","+hhiFutureCode;
            }
            List<String> hs1 = MarketUtil.getSymbolGroups().get("HS1");
			if (hs1 != null && hs1.size() > 0) {
                hs1FutureCode="HS1."+hs1.get(0);
                if(!codes.contains(hs1FutureCode))
                codes.add(hs1FutureCode);
                contents+=","+hs1FutureCode;
            }
			List<String> hh1 = MarketUtil.getSymbolGroups().get("HH1");
			if (hh1 != null && hh1.size() > 0) {
				hh1FutureCode="HH1."+hh1.get(0);
				if(!codes.contains(hh1FutureCode))
					codes.add(hh1FutureCode);
				contents+=","+hh1FutureCode;
			}
		}
		// Chooses the request variant. The delayed check mirrors the layout choice in
		// onCreateView.
		if (AppHelper.isFeatureDisabled()) {
		contents += "," + csiCode;
		RequestCommand.requestRefreshPair(null,AppHelper.getString2(StringIds.indexRequestFormat, RequestCommand.contentType),contents, "");
	} else {
		contents += "," + csiCode;
		if ((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout) || AppHelper.isDelayedQuote()) {
			RequestCommand.requestRefreshEightFields(null, AppHelper.getString2(StringIds.indexRequestDelayed), contents, null);
		}else{
			RequestCommand.requestRefreshPair(null,AppHelper.getString2(StringIds.indexRequestFormat, RequestCommand.contentDlType),contents, "");
		}
	}
}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility changes drive both timers, so no polling or rotation runs while the page is
		// hidden.
		if (isVisibleToUser) {
			startRequestTimer();
			if (!AppHelper.isOffline) {
				startCycleTimer();
			}
		} else {
			cancelTimer(requestTimer);
			cancelTimer(cycleTimer);
		}
	}
	
	/**
	 * Parses one batch off the UI thread into a fresh map. A message is posted only when at least
	 * one quote matched codes, so a batch with no matches never reaches the views.
	 */
	class DataParseTask implements Runnable {
		private List<DataItem> items;
		private void setItems(List<DataItem> items) {
			this.items = new ArrayList<DataItem>(items);
		}
	
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			for (DataItem item : items) {
				if (item instanceof DataGroup) {
					DataGroup messageGroup = (DataGroup) item;
					// Only DataGroup items with a positive count are read; other item types are
					// skipped.
					if (messageGroup.getCount() > 0) {
						for (QuoteStruct record : messageGroup.getQuotes()) {
							String code = record.getCode();
							if (!TextUtils.isEmpty(code) && codes.contains(code)) {
								Map<String, Object> fields = record.getFields();
								hasUpdates = true;
								fillPorData(code, map, fields);
							}
						}
					}
				}
			}
			if (hasUpdates) {
				Message m = Message.obtain();
				m.what = 100;
				m.obj = map;
				mHandler.sendMessage(m);
				hasUpdates = false;
			}
		}
	}
}

/*
 * Shows a rotating quote banner for a fixed set of index codes plus two futures codes. The codes
 * are chosen when the mode field 292 arrives. sendRequest subscribes the codes and removeRequest
 * reverses it. Each incoming QuoteStruct is formatted into a per-code string map by
 * handleQuoteStruct, and handleUI copies those strings into the views. Separately, a Timer
 * advances the shared AppHelper.pageMode every two seconds and posts it through mHandler, and
 * _refreshUI turns it into layout visibility through applyLayoutMode. The toggle button flips the
 * global AppHelper.isOffline flag, which stops or restarts that rotation.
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

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import app.model2.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.chart.MarketUtil;
import app.chart.MainPager;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.market2.MarketMenuFragment;

/**
 * The fragment for hsi index.
 *
 */
public class HsiIndexFragment extends QuoteRefreshFragment {

    private final String hsiIndexCode = "HSIS.HSI";
    private final String aoiCode = "HSIS.AOI";

    private final String ceiCode = "HSIS.CEI";
    private final String csiCode = "CSI.000001";

    private final String hsiCode = "HSI";
    LinearLayout hsiLayout, aoiLayout, ceiLayout, hsiTradeLayout, hsiSubLayout, csiLayout, csiSubLayout;

    TransTextView hsiNameView, hsiPriceView, hsiChangeView, hsiExtraView;
    TransTextView aoiValueView, aoiLabelView;
    TransTextView ceiPriceView, ceiChangeView;
    TransTextView hsiSubTitleView, futuresChangeView, futuresPriceView;
    TransTextView hsiTitleView, hhiPriceView, hhiChangeView;
    TransTextView csiNameView, csiPriceView, csiChangeView;
    TransTextView csiLabelView, csiValueView;

    String hsiTitleText, hsiSubTitleText;

    private View rootView;
    ImageView toggleButton;
    private int hsiMode;
    Timer refreshTimer;

    private Drawable normalIcon, toggledIcon;

    /**
     * Futures codes are empty until a 292 value arrives for hsiCode with symbol groups loaded;
     * until then they match no incoming code.
     */
    private String hsiFuturesCode = "";
    private String hhiFuturesCode = "";
    private String hsiContractCode = "";
    private String hhiContractCode = "";

    /**
     * Field lists filled by addRequestCodes: priceFields holds 34 and 40, valueFields holds 37,
     * indexFields holds 292.
     */
    private List<String> priceFields = new ArrayList<String>();
    private List<String> valueFields = new ArrayList<String>();
    private List<String> indexFields = new ArrayList<String>();

    /**
     * Set once per view creation in onCreateView; it decides whether hsiCode and the futures are
     * subscribed, how modes 2 and 3 look, and whether the rotation has 3 or 4 pages.
     */
    private boolean showExtraRows = false;

    /**
     * Shows exactly the rows for one page mode; a value outside 1 to 4 leaves the visibility
     * unchanged.
     */
    private void applyLayoutMode(int mode) {
        switch (mode) {
            case 1:
                hsiLayout.setVisibility(View.VISIBLE);
                aoiLayout.setVisibility(View.VISIBLE);
                ceiLayout.setVisibility(View.GONE);
                hsiTradeLayout.setVisibility(View.GONE);
                hsiSubLayout.setVisibility(View.GONE);
                csiLayout.setVisibility(View.GONE);
                csiSubLayout.setVisibility(View.GONE);
                break;
            case 2:
                if (showExtraRows) {
                    hsiLayout.setVisibility(View.VISIBLE);
                    aoiLayout.setVisibility(View.GONE);
                    ceiLayout.setVisibility(View.GONE);
                    hsiTradeLayout.setVisibility(View.VISIBLE);
                    hsiSubLayout.setVisibility(View.GONE);
                    csiLayout.setVisibility(View.GONE);
                    csiSubLayout.setVisibility(View.GONE);
                } else {
                    hsiLayout.setVisibility(View.GONE);
                    aoiLayout.setVisibility(View.GONE);
                    ceiLayout.setVisibility(View.GONE);
                    hsiTradeLayout.setVisibility(View.GONE);
                    hsiSubLayout.setVisibility(View.GONE);
                    csiLayout.setVisibility(View.VISIBLE);
                    csiSubLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (showExtraRows) {
                    hsiLayout.setVisibility(View.GONE);
                    aoiLayout.setVisibility(View.GONE);
                    ceiLayout.setVisibility(View.VISIBLE);
                    hsiTradeLayout.setVisibility(View.GONE);
                    hsiSubLayout.setVisibility(View.VISIBLE);
                    csiLayout.setVisibility(View.GONE);
                    csiSubLayout.setVisibility(View.GONE);
                } else {
                    hsiLayout.setVisibility(View.GONE);
                    aoiLayout.setVisibility(View.GONE);
                    ceiLayout.setVisibility(View.VISIBLE);
                    hsiTradeLayout.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the sub row's space, so the page keeps its
                    // height while the row is blank.
                    hsiSubLayout.setVisibility(View.INVISIBLE);
                    csiLayout.setVisibility(View.GONE);
                    csiSubLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                hsiLayout.setVisibility(View.GONE);
                aoiLayout.setVisibility(View.GONE);
                ceiLayout.setVisibility(View.GONE);
                hsiTradeLayout.setVisibility(View.GONE);
                hsiSubLayout.setVisibility(View.GONE);
                csiLayout.setVisibility(View.VISIBLE);
                csiSubLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

	@Override
    public void handleQuoteStruct(QuoteStruct quoteStruct,HashMap<String, Object> updateMap){
		String code = quoteStruct.getCode();
		Map<String, Object> fields = quoteStruct.getFields();
		// Quotes for codes not in the current subscription set are ignored, so stale codes dropped
		// by sendRequest cannot reach the views.
		if(!TextUtils.isEmpty(code)&&(codes != null) && (codes.contains(code))){
			// Sets the inherited isNeedRefresh flag for this update.
			isNeedRefresh = true;
			// Each accepted code gets its own string map, created on first use and reused after
			// that.
			if (updateMap.get(code) == null) updateMap.put(code, new HashMap<String, String>());
			
			if(fields.containsKey("37")){
				String value = "";
				// Only the two value-bearing codes format field 37; for any other code an empty
				// string is stored, which handleUI skips.
				if(code.equals(aoiCode) || code.equals(csiCode)){
	                // English uses abbreviated units and the other languages use Chinese units,
	                // both to two decimals.
	                if(SettingHelper.checkLan(SettingHelper.ENG))
	                	value = (fields.get("37")!=null)?StringUtil.formatAbbreviatedUnits((Long) fields.get("37"), 2):"";
	                else
	                	value = (fields.get("37")!=null)?StringUtil.formatChineseUnits((Long) fields.get("37"), 2):"";
                }
				((HashMap<String, String>) updateMap.get(code)).put("37",value);
			}
			if(fields.containsKey("40")){
				String value = "";
				// Futures are shown with no decimals and index codes with two; any other code
				// stores an empty string.
				if (code.equals(hhiFuturesCode) || code.equals(hsiFuturesCode)) {
					value = StringUtil.formatDecimalWithSign(fields.get("40"), 0, true);
				} else if (code.equals(hsiIndexCode) || code.equals(ceiCode) || code.equals(csiCode)) {
					value = StringUtil.formatDecimalWithSign(fields.get("40"), 2, true);
				}
				((HashMap<String, String>) updateMap.get(code)).put("40",value);
			}
			if(fields.containsKey("34")){
				String value = "";
				if (code.equals(hhiFuturesCode) || code.equals(hsiFuturesCode)) {
					// Same precision split as field 40: 0 decimals for the two futures codes and 2
					// for the three index codes, empty when the value is null.
					value = (fields.get("34") != null) ? StringUtil.formatFixed4(fields.get("34"),0) : "";
				} else if (code.equals(hsiIndexCode) || code.equals(ceiCode) || code.equals(csiCode)) {
					value = (fields.get("34") != null) ? StringUtil.formatFixed4(fields.get("34"),2) : "";
				}
				((HashMap<String, String>) updateMap.get(code)).put("34",value);

			}
			if (hsiCode.equals(code)) {
				if (fields.containsKey("292")) {
					// A missing or unparsable value becomes 0, which takes the non-1 branch below.
					hsiMode = StringUtil.parseIntOrDefault((String) fields.get("292"), 0);
					((HashMap<String, String>) updateMap.get(code)).put("292", hsiMode + "");
	
					// The futures codes can only be built once symbol groups are loaded; otherwise
					// the mode is stored but no futures are subscribed.
					if (MarketUtil.getSymbolGroups() != null && MarketUtil.getSymbolGroups().size() > 0) {
						// The previous futures codes get the same call removeRequest makes, before
						// they are replaced below.
						if (!TextUtils.isEmpty(hhiFuturesCode))
							RequestCommand.cacheCodeNames(hhiFuturesCode, priceFields);
						if (!TextUtils.isEmpty(hsiFuturesCode))
							RequestCommand.cacheCodeNames(hsiFuturesCode, priceFields);
	
						if (MarketUtil.getSymbolGroups().containsKey(hsiCode))
							hsiContractCode = MarketUtil.getSymbolGroups().get(hsiCode).get(0);
						if (MarketUtil.getSymbolGroups().containsKey("HHI"))
							hhiContractCode = MarketUtil.getSymbolGroups().get("HHI").get(0);
	
						// Mode 1 switches both futures prefixes. For example, with contract "X"
						// the HSI futures code is "HS1.X" in mode 1 and "HSI.X" otherwise.
						if (hsiMode == 1) {
							hsiFuturesCode = "HS1." + hsiContractCode;
							hhiFuturesCode = "HH1." + hhiContractCode;
						} else {
							hsiFuturesCode = "HSI." + hsiContractCode;
							hhiFuturesCode = "HHI." + hhiContractCode;
						}
						// The new futures codes get empty maps and are added to codes, so their
						// incoming quotes pass the filter above.
						updateMap.put(hsiFuturesCode, new HashMap<String, String>());
						updateMap.put(hhiFuturesCode, new HashMap<String, String>());
	
						codes.add(hhiFuturesCode);
						codes.add(hsiFuturesCode);
	
						RequestCommand.submitCodeRequest(hhiFuturesCode, priceFields, commandType);
						RequestCommand.submitCodeRequest(hsiFuturesCode, priceFields, commandType);
	
					}
				}
			}
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> updateMap) {
		// Loops over every code in the batch and routes each code's strings to its own views;
		// empty strings never overwrite earlier text.
		if (updateMap.size() > 0) {
			for (String code : updateMap.keySet()) {
				HashMap<String, String> codeMap = (HashMap<String, String>) updateMap.get(code);
				if(codeMap==null)
					continue;
				if (code.equals(hsiIndexCode)){
					setQuoteText(codeMap, hsiPriceView, hsiChangeView);
	            }
				if(code.equals(aoiCode)) {
					// Field 37 for this code is only non-empty when handleQuoteStruct formatted
					// it, so a blank update keeps the previous value.
					if (!TextUtils.isEmpty(codeMap.get("37"))) {
						aoiValueView.setText(codeMap.get("37"));
					}
				}
				if (code.equals(csiCode))
				{
					if(!TextUtils.isEmpty(codeMap.get("37")))
						csiValueView.setText(codeMap.get("37"));
					
					setQuoteText(codeMap, csiPriceView, csiChangeView);
				}
				if (code.equals(ceiCode)){
					setQuoteText(codeMap, ceiPriceView, ceiChangeView);
				}
				if (code.equals(hhiFuturesCode))
					setQuoteText(codeMap, hhiPriceView, hhiChangeView);
				
				if (code.equals(hsiFuturesCode))
					setQuoteText(codeMap, futuresPriceView, futuresChangeView);
					
				if (code.equals(hsiCode)) {
						// The map entry only signals that 292 arrived; the suffix decision reads
						// the hsiMode field, and mode 1 marks both titles with "*".
						if (!TextUtils.isEmpty(codeMap.get("292"))) {
							if (hsiMode == 1) {
							hsiTitleView.setText(hsiTitleText + "*");
								hsiSubTitleView.setText(hsiSubTitleText + "*");
							} else {
							hsiTitleView.setText(hsiTitleText);
								hsiSubTitleView.setText(hsiSubTitleText);
							}
						}
				}
				
			}
		}
	}
	
	/**
	 * Fills the field lists that sendRequest, removeRequest and the futures subscriptions pass
	 * with each code.
	 */
	private void addRequestCodes() {
        priceFields.add("34");
        priceFields.add("40");
        valueFields.add("37");
        indexFields.add("292");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceIds.hsiIndexLayout, container, false);
        // Extra rows appear when the feature check returns true, or when status three holds and
        // quotes are enabled for the login.
        showExtraRows = AppHelper.isFeatureDisabled()
                || (AppStateFlags.isStatusThree() && LoginManager.isQuoteEnabled());
        initViews();
        return rootView;
    }


    /**
     * Views and layouts must be looked up before applyLayoutMode and initClickListeners run,
     * because both use the layout fields directly.
     */
    private void initViews() {
        hsiNameView = (TransTextView) rootView.findViewById(ViewIds.hsiNameView);
        hsiPriceView = (TransTextView) rootView.findViewById(ViewIds.hsiPriceView);
        hsiChangeView = (TransTextView) rootView.findViewById(ViewIds.hsiChangeView);
        hsiExtraView = (TransTextView) rootView.findViewById(ViewIds.hsiExtraView);

        aoiValueView =  (TransTextView) rootView.findViewById(ViewIds.aoiValueView);
        aoiLabelView =  (TransTextView) rootView.findViewById(ViewIds.aoiLabelView);
        ceiPriceView = (TransTextView) rootView.findViewById(ViewIds.ceiPriceView);
        ceiChangeView = (TransTextView) rootView.findViewById(ViewIds.ceiChangeView);

        hsiSubTitleView = (TransTextView) rootView.findViewById(ViewIds.hsiSubTitleView);
        futuresPriceView = (TransTextView) rootView.findViewById(ViewIds.futuresPriceView);
        futuresChangeView = (TransTextView) rootView.findViewById(ViewIds.futuresChangeView);

        hsiTitleView = (TransTextView) rootView.findViewById(ViewIds.hsiTitleView);
        hhiPriceView = (TransTextView) rootView.findViewById(ViewIds.hhiPriceView);
        hhiChangeView = (TransTextView) rootView.findViewById(ViewIds.hhiChangeView);
        

        toggleButton = (ImageView) rootView.findViewById(ViewIds.toggleButton);
        // Resizes the toggle image through AppHelper.resizeView with arguments 0 and 20.
        AppHelper.resizeView(toggleButton, 0, 20);

        hsiTitleText = AppHelper.appContext.getResources().getString(StringIds.hsiTitle);
        hsiSubTitleText = AppHelper.appContext.getResources().getString(StringIds.hsiSubTitle);

        hsiLayout = (LinearLayout)rootView.findViewById(ViewIds.hsiLayout);
        aoiLayout = (LinearLayout)rootView.findViewById(ViewIds.aoiLayout);
        ceiLayout = (LinearLayout)rootView.findViewById(ViewIds.ceiLayout);
        hsiTradeLayout = (LinearLayout)rootView.findViewById(ViewIds.hsiTradeLayout);
        hsiSubLayout = (LinearLayout)rootView.findViewById(ViewIds.hsiSubLayout);
        csiLayout = (LinearLayout)rootView.findViewById(ViewIds.csiLayout);
        csiSubLayout = (LinearLayout)rootView.findViewById(ViewIds.csiSubLayout);
        csiNameView = (TransTextView) rootView.findViewById(ViewIds.csiNameView);
        csiPriceView = (TransTextView) rootView.findViewById(ViewIds.csiPriceView);
        csiChangeView = (TransTextView) rootView.findViewById(ViewIds.csiChangeView);
        csiLabelView =  (TransTextView) rootView.findViewById(ViewIds.csiLabelView);
        csiValueView =  (TransTextView) rootView.findViewById(ViewIds.csiValueView);

        // Shows the current shared page mode straight away, so the banner matches the last
        // rotation step before the timer ticks.
        applyLayoutMode(AppHelper.pageMode);
        // Both icons come from the current activity's theme attributes, and the TypedArray is
        // recycled once they have been read.
        TypedArray attrs = AppHelper.currentActivity.obtainStyledAttributes(new int[] { AttrIds.normalIconAttr, AttrIds.toggledIconAttr});
        normalIcon = attrs.getDrawable(0);
        toggledIcon = attrs.getDrawable(1);
        attrs.recycle();



        // The toggled icon stands for the offline state.
        toggleButton.setImageDrawable(AppHelper.isOffline ? toggledIcon : normalIcon);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipping the global flag also controls rotation: offline stops the timer, and
                // online starts it again.
                AppHelper.isOffline = !AppHelper.isOffline;
                if (AppHelper.isOffline) {
                    toggleButton.setImageDrawable(toggledIcon);
                    stopRefreshTimer();
                } else {
                    toggleButton.setImageDrawable(normalIcon);
                    startRefreshTimer();
                }
            }

        });

        initClickListeners();

        // Posts the same mode through the handler, so _refreshUI also runs its base refresh for
        // the first page.
        mHandler.sendEmptyMessage(AppHelper.pageMode);
    }


    /**
     * Empty price or change strings are skipped so earlier text stays. A non-empty change string
     * also recolors both views with the first element returned by buildPriceStyle.
     */
    private void setQuoteText(HashMap<String, String> codeMap, TransTextView priceView, TransTextView changeView) {
        if(!TextUtils.isEmpty(codeMap.get("34")))
            priceView.setText(codeMap.get("34"));
        if(!TextUtils.isEmpty(codeMap.get("40"))) {
            changeView.setText(codeMap.get("40"));
            Object[] e = AppHelper.buildPriceStyle(AppHelper.appContext, codeMap.get("40"),
                    ColorIds.priceColors);
            priceView.setTextColor((Integer) e[0]);
            changeView.setTextColor((Integer) e[0]);
        }
    }
    
    private void initClickListeners() {
        View.OnClickListener marketListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the market menu is already the primary fragment, it switches in place to page
                // 0; otherwise ModuleManager changes the main menu.
                if(AppHelper.primaryFragment instanceof MarketMenuFragment){
                    AppHelper.primaryFragment.changeMenu(0);
                    ((MarketMenuFragment) AppHelper.primaryFragment).selectPage(0);
                }else {
                    ModuleManager.changeMainMenuByChild(80, 0);
                }
            }
        };
        hsiLayout.setOnClickListener(marketListener);
        ceiLayout.setOnClickListener(marketListener);
        aoiLayout.setOnClickListener(marketListener);

        // HSI trade and sub rows go to menu 0 of MainPager when it is primary, otherwise to the
        // menu given by ModuleManager arguments 60 and 0.
        hsiTradeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppHelper.primaryFragment instanceof MainPager){
                    AppHelper.primaryFragment.changeMenu(0);
                }else {
                     ModuleManager.changeMainMenuByChild(60, 0);
                }
            }
        });

        hsiSubLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the static IndexSummaryFragment.fromPortfolio flag before navigating.
                IndexSummaryFragment.fromPortfolio = true;
                if(AppHelper.primaryFragment instanceof MainPager){
                    AppHelper.primaryFragment.changeMenu(0);
                }else {
                    ModuleManager.changeMainMenuByChild(60, 0);
                }
            }
        });
        
        csiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IndexSummaryFragment.fromPortfolio = true;
                if(AppHelper.primaryFragment instanceof MarketMenuFragment){
                    AppHelper.primaryFragment.changeMenu(0);
                    ((MarketMenuFragment) AppHelper.primaryFragment).selectPage(1);
                }else {
                	// When the market menu is not yet primary, page 1 is stored in
                	// pendingMenuIndex before the menu change.
                	AppHelper.pendingMenuIndex = 1;
                    ModuleManager.changeMainMenuByChild(80, 0);
                }
            }
        });
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        
        // Resets the subscription set to the five fixed codes; futures codes are only added back
        // once a new 292 value arrives.
        codes.clear();
        codes.add(hsiCode);
        codes.add(hsiIndexCode);
        codes.add(aoiCode);
        codes.add(csiCode);
        codes.add(ceiCode);

        // hsiCode carries the mode field, so without extra rows no futures are ever built.
        if(showExtraRows)
            RequestCommand.submitCodeRequest(hsiCode, indexFields, commandType);
        RequestCommand.submitCodeRequest(hsiIndexCode, priceFields, commandType);
        RequestCommand.submitCodeRequest(aoiCode, valueFields, commandType);
        RequestCommand.submitCodeRequest(ceiCode, priceFields, commandType);
        
        // When the feature check is true, the CSI code is requested with the value field.
        // Otherwise a formatted request string is sent through
        // requestRefreshPairWithErrorCallback.
        if(AppHelper.isFeatureDisabled()){
        	RequestCommand.submitCodeRequest(csiCode, valueFields, commandType);
        }else{
        	RequestCommand.requestRefreshPairWithErrorCallback(
        			null, 
        			AppHelper.getString(StringIds.csiRequestFormat, RequestCommand.contentDlType), 
        			csiCode, 
        			"");
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();

        RequestCommand.cacheCodeNames(hsiCode, indexFields);
        RequestCommand.cacheCodeNames(hsiIndexCode, priceFields);
        RequestCommand.cacheCodeNames(aoiCode, valueFields);
        // The CSI code is only passed here when it was requested through valueFields in
        // sendRequest.
        if(AppHelper.isFeatureDisabled())
        	RequestCommand.cacheCodeNames(csiCode, valueFields);
        RequestCommand.cacheCodeNames(ceiCode, priceFields);
        // Futures codes are only passed when extra rows are shown, since hsiCode is only
        // subscribed in that case.
        if(showExtraRows) {
            RequestCommand.cacheCodeNames(hhiFuturesCode, priceFields);
            RequestCommand.cacheCodeNames(hsiFuturesCode, priceFields);
        }
    }

    @Override
    public void onResume() {
        // The field lists are filled before super.onResume runs.
        addRequestCodes();
        super.onResume();
        // Rotation only runs while the fragment is visible and not offline.
        if (isVisible && !AppHelper.isOffline){
            startRefreshTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    // Cycles through the page modes, posting the next one every two seconds.
    private void startRefreshTimer() {
        // Each call cancels any running timer and creates a new Timer. The first tick comes after
        // 1 second and then every 2 seconds. It runs on a timer thread, so the layout change is
        // posted through mHandler.
        stopRefreshTimer();
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AppHelper.pageMode++;
                // Wraps back to page 1 after the last page. For example, without extra rows
                // pageMode 3 becomes 4, and since 4 > 3 it is reset to 1.
                int maxPage = showExtraRows ? 4 : 3;
                if(AppHelper.pageMode > maxPage)
                    AppHelper.pageMode = 1;

                mHandler.sendEmptyMessage(AppHelper.pageMode);
            }
        }, 1000, 2000);
    }

    /**
     * Clearing the reference after cancel makes a second call do nothing.
     */
    private void stopRefreshTimer() {
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // msg.what carries the page mode sent by initViews or the timer.
        applyLayoutMode(msg.what);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes start or stop rotation the same way onResume and onPause do, still
        // respecting the offline flag.
        if (isVisibleToUser) {
            if (!AppHelper.isOffline)
                startRefreshTimer();
        } else {
            stopRefreshTimer();
        }

    }



}

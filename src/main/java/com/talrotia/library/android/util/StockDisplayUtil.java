/*
 * Static helpers for a stock quote screen that turn pipe-delimited dividend and bonus codes into
 * localized resource text, format price and amount strings by size, pick which list codes sit near
 * the visible rows, build dividend rows, toggle popups, size broker-queue ratio bars, check codes
 * against tables loaded by DataLoadScreen, and switch the app to a market tab. The view-building
 * methods inflate layouts against AppHelper.currentActivity and read theme attributes from it, so
 * an activity must be set. Shared state lives in public static flags and in one lazily created
 * QuoteState, whose setCode wipes the previous code's data. buildQuoteMap also hands its leading
 * lines to a poll manager on a background worker.
 */
package com.talrotia.library.android.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart4.ChartDrawable;
import app.chart4.PriceLimitDrawable;
import app.log.Logger;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import app.portfolio.PortfolioItem;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.model.BrokerQueue;
import k4.VcmData;
import k4.VcmRecord;

/**
 * Holds only static members; its public static fields are process-wide flags that any caller can
 * read or overwrite, so a value set by one screen stays visible to the next.
 */
public class StockDisplayUtil {
    /**
     * configNeedRt writes this and needRt together, so both hold the same value after each call
     * that passes its market-type check.
     */
    public static boolean needRtMenu = false;
    public static boolean needRt = false;
    /**
     * normalizeDateToKey returns this value in place of the caller's code when the normalized date
     * equals AppHelper.getPrimaryDataCode().
     */
    public static String defaultMarketCode = "HK_IPO";
    /**
     * jumpToMarket sets this to true and stores the target in pendingJumpCode before it switches
     * menus or tabs, even if the switch then throws.
     */
    public static boolean hasPendingJump = false;
    public static String pendingJumpCode = null;
    public static String selectedTitle = null;
    public static String selectedMarket = null;
    public static boolean isValidFlag = false;
    /** Set when the quote page sent a realtime snapshot request on the delayed path. */
    public static boolean snapshotRequested = false;
    /**
     * Created on first use by getDataHolder and then shared by every caller.
     */
    private static QuoteState dataHolder = null;

    /**
     * Turns a pipe-delimited summary of frequency, payment type and a third field into localized
     * text. Only summaries with exactly three fields are decoded; any other shape leaves both
     * numbers at the sentinel 100, so the method returns null. Empty or null input returns an
     * empty string instead.
     */
    public static String formatDividendSummary(String summary) {
        if(TextUtils.isEmpty(summary)) return "";
        String dividendCashPayout = null;
        Resources res = AppHelper.appResources;
        int paymentType = 100;
        int frequency = 100;
        if((summary != null && !summary.equals(""))){
            // split takes a regular expression, so the pipe is escaped to be matched literally.
            String round[] = summary.split("\\|");
            if(round.length == 3){
                // An empty field falls back to the sentinel 100; a non-numeric field makes
                // Integer.valueOf throw NumberFormatException, which nothing here catches.
                frequency = round[0] == null || round[0].equals("") ? 100 : Integer.valueOf(round[0]);
                paymentType = round[1] == null || round[1].equals("") ?100: Integer.valueOf(round[1]);
            }
        }
        String dividend = null;
        // Types 1 to 4 map to a base label that only the multi-time branch uses; any other type
        // leaves it null.
        switch(paymentType){
            case 1:
                dividend = res.getString(StringIds.dividend_interim);
                break;
            case 2:
                dividend = res.getString(StringIds.dividend_final);
                break;
            case 3:
                dividend = res.getString(StringIds.dividend_special);
                break;
            case 4:
                dividend = res.getString(StringIds.dividend_cash_payout);
                break;
        }
        if(frequency!=100&&paymentType!=100) {
            // Example: "3|2|x" gives frequency 3 and type 2, so the result is "3" followed by the
            // times text and the final-dividend label.
            if (frequency >= 2) {
                StringBuilder sb = new StringBuilder();
                sb.append(frequency);
                String text = res.getString(StringIds.dividend_ntimes);
                // In English the times text gets a space on each side so the number and the label
                // do not run together; other languages join them directly.
                if (SettingHelper.checkLan(SettingHelper.ENG))
                    text = " " + text + " ";
                sb.append(text);
                sb.append(dividend);
                dividendCashPayout = sb.toString();
            } else if (frequency == 1) {
                switch (paymentType){
                    case 1:
                        dividendCashPayout = res.getString(StringIds.dividend_interim1);
                        break;
                    case 4:
                        dividendCashPayout = res.getString(StringIds.dividend_cash_payout1);
                        break;
                }
            } else if (frequency == 0) {
                switch (paymentType){
                    case 1:
                        dividendCashPayout = res.getString(StringIds.dividend_no_interim);
                        break;
                    case 2:
                        dividendCashPayout = res.getString(StringIds.dividend_no_final);
                        break;
                    case 4:
                        dividendCashPayout = res.getString(StringIds.dividend_no_cash_payout);
                        break;
                }
            } else if (frequency < 0) {
                switch (paymentType){
                    case 3:
                        dividendCashPayout = res.getString(StringIds.dividend_yes_dividend_reinvestment);
                        break;
                    case 4:
                        dividendCashPayout = res.getString(StringIds.dividend_yes_cash_payout);
                        break;
                }
            }
            // The prefix is added for type 3 after whichever frequency branch ran, separated from
            // the text by a pipe.
            if (paymentType == 3)
                dividendCashPayout = "diviend|" + dividendCashPayout;
        }
        return dividendCashPayout;
    }

    /**
     * Single-page callers get only the payment-type label from formatDividendType; all other
     * callers get the full text from formatDividendSummary.
     */
    public static String formatDividendSummaryByFlag(String summary, boolean isSiglePage){
        if(isSiglePage)
        	return formatDividendType(summary);
        return formatDividendSummary(summary);
    }

    /**
     * Lazily creates one QuoteState on the first call and returns that same instance on every
     * later call.
     */
    public static QuoteState getDataHolder() {
        if (dataHolder == null)
            dataHolder = new QuoteState();
        return dataHolder;
    }

    /**
     * Builds a short suffix for a time given as yyyy-MM-dd HH:mm:ss. Before 13:00 it is the
     * after-hours delayed label in parentheses; otherwise it is the day and month as (dd/MM), with
     * single digits zero-padded. The deprecated Date getters read these fields in the default time
     * zone.
     */
    public static String formatTimeSuffix(String time) {
        DateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        String timeMonthStr = "";
        try {
            // A null or unparsable time is caught below, and the method then returns an empty
            // string.
            date = sdf.parse(time);
            int hour = date.getHours();
            int month = date.getMonth() + 1;
            int day = date.getDate();
            String monthStr = month < 10 ? "0" + month : String.valueOf(month);
            String dayStr = day < 10 ? "0" + day : String.valueOf(day);
            if (hour < 13)
                timeMonthStr = " (" + AppHelper.getString2(StringIds.com_talrotia_after_hours_delayed) + ")";
            else
                timeMonthStr = " (" + dayStr + "/" + monthStr + ")";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMonthStr;
    }

    /**
     * Returns the value's toString() for the key, or an empty string when the value is absent or
     * null; a null map throws inside the try and also yields an empty string.
     */
    public static String getMapString(Map<String, Object> map, String key) {
        String value = "";
        try {
            if (map.get(key) != null)
                value = map.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Chooses which codes of a long list lie near the visible rows. Lists no larger than the
     * threshold are copied whole. A null list gives an empty list, but a null list view returns
     * the caller's list itself, not a copy.
     */
    public static List<String> getVisibleItems(final AbsListView listView, final List<String> strCodes, int...pageItem){
    	List<String> subStrCodes = new ArrayList<String>();
		if(strCodes == null){
			return subStrCodes;
		}
		if(listView == null){
			return strCodes;
		}
    	// The threshold defaults to 50. An explicit pageItem argument overrides it; otherwise the
    	// new layout in status three with a non-zero update type lowers it to 20.
    	int code = 50;
        if(pageItem != null && pageItem.length > 0) {
            code = pageItem[0];
        }else if(AppHelper.useNewLayout && AppStateFlags.isStatusThree()&&SettingHelper.updateType!=0){
            code = 20;
        }
        if(strCodes.size() > code){
            int fstV = listView.getFirstVisiblePosition();
            int lstV = listView.getLastVisiblePosition();
            // Only a scrolled list with distinct first and last visible rows gets a window. At the
            // top, or when the last position is -1, the first 10 codes are taken instead.
            if (lstV != -1&& fstV!=lstV && fstV != 0) {
            	// The window reaches two rows before and after the visible range, clamped to the
            	// list: with 100 codes and rows 30 to 40 visible it covers indices 28 to 42
            	// inclusive, which is 15 codes.
            	int fst = fstV-2;
				int fstVisible = fst > 0 ? fst : 0;
				int endvisible = strCodes.size()-1;
				int lstVisible = (lstV + 2)<endvisible?(lstV + 2): endvisible;
                if(strCodes.size() > lstVisible && fstVisible < lstVisible){
                	subStrCodes.addAll(strCodes.subList(fstVisible, lstVisible+1));
                }else if(strCodes.size() <= lstVisible && fstVisible < strCodes.size()){
                	subStrCodes.addAll(strCodes.subList(fstVisible, strCodes.size()));
				}
            }else{
				if(strCodes.size() > 10){
					subStrCodes.addAll(strCodes.subList(0, 10));
				}else{
					subStrCodes.addAll(strCodes.subList(0, strCodes.size()));
				}
			}
        }else{
            subStrCodes.addAll(strCodes);
        }
    	return subStrCodes;
    }

    /**
     * Once the list is over the threshold, this variant takes a fixed window from ten rows above
     * the first visible row to twenty rows below it, clamped to the list. Unlike getVisibleItems,
     * a null list view yields an empty list.
     */
    public static List<String> getVisibleItemsWindow(final AbsListView listView, final List<String> strCodes, int...pageItem){
        List<String> subStrCodes = new ArrayList<String>();
        if(strCodes == null){
            return subStrCodes;
        }
        if(listView == null){
            return subStrCodes;
        }
        int code = 50;
        if(pageItem != null && pageItem.length > 0) {
            code = pageItem[0];
        }else if(AppHelper.useNewLayout && AppStateFlags.isStatusThree()&&SettingHelper.updateType!=0){
            code = 20;
        }
        if(strCodes.size() > code){
            int fstV = listView.getFirstVisiblePosition();
            // subList's end is exclusive: with 100 codes and first visible row 5 the window is
            // indices 0 to 24, and with row 40 it is 30 to 59, at most 30 codes.
            subStrCodes.addAll(strCodes.subList(Math.max(0, fstV - 10), Math.min(strCodes.size(),  fstV + 20)));
        }else{
            subStrCodes.addAll(strCodes);
        }
        return subStrCodes;
    }

    /**
     * Replaces the container's children with rows for at most the first two maps. The optional
     * flags are read by position: the first marks the single-page layout and the second switches
     * to the alternate key names for the financial year and the dates.
     */
    public static void fillTopTwoItems(ViewGroup v, ArrayList<HashMap<String, Object>> list, boolean... isSingle){
        // Clearing happens before the null check, so a null list leaves the container empty rather
        // than showing old rows.
        v.removeAllViews();
        if(list == null) return;
        boolean _isSingle = isSingle != null
                && isSingle.length > 0
                && isSingle[0];
        boolean needResetFinancialsYear = isSingle != null
                && isSingle.length > 1
                && isSingle[1];
        if (list.size()>0)
            v.addView(createItemView(list.get(0), 0, _isSingle, needResetFinancialsYear));
        if (list.size()>1)
            v.addView(createItemView(list.get(1),1, _isSingle, needResetFinancialsYear));
    }

    /**
     * Inflates one dividend row against AppHelper.currentActivity and fills five labels from map
     * keys chosen by the flags; any exception is printed and the partly filled view is still
     * returned.
     */
    private static View createItemView(HashMap<String, Object> map, int index, boolean isSingle, boolean needResetFinancialsYear){
        View v = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.dividend_item,null);
        try {
            // Only rows after the first show the divider, so the top row has no line above it.
            if (index > 0)
                v.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
            if (isSingle){
                v.findViewById(ViewIds.tv_financial_year_title).setVisibility(View.INVISIBLE);
                v.findViewById(ViewIds.tv_financial_year).setVisibility(View.INVISIBLE);
            }
            TransTextView[] tvs = new TransTextView[5];
            tvs[0] = (TransTextView) v.findViewById(ViewIds.tv_payment_type);
            tvs[1] = (TransTextView) v.findViewById(ViewIds.tv_record_date);
            tvs[2] = (TransTextView) v.findViewById(ViewIds.tv_financial_year);
            tvs[3] = (TransTextView) v.findViewById(ViewIds.tv_ex_date);
            tvs[4] = (TransTextView) v.findViewById(ViewIds.tv_payable_date);
            String[] str = new String[5];
            str[0] = "particulars";
            // Single-page or reset mode reads the announcement and pay dates, while the default
            // reads the release and payable dates; the financial-year key depends only on the
            // reset flag.
            str[1] = (isSingle || needResetFinancialsYear)?"anndate":"releasedate";
            str[2] = needResetFinancialsYear?"financialyear":"finyear";
            str[3] = "exdate";
            str[4] = (isSingle || needResetFinancialsYear)?"paydate":"payabledate";
            for(int i=0; i<5;i++){
                // A missing key leaves the label's text from the layout untouched instead of
                // blanking it.
                if (tvs[i] != null&&map.containsKey(str[i]))
                    tvs[i].setText(getMapString(map, str[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Holds the data of the quote currently shown, keyed by code. Changing the code through
     * setCode wipes the per-code fields, but ratio and the two drawables are kept, and only their
     * own setters replace them.
     */
    public static class QuoteState{
        private String code;
        private PortfolioItem chartData;
        private boolean flag;
        /**
         * Created once and then cleared rather than replaced, so a map obtained from getExtras
         * stays the live map and sees the clear on the next code change.
         */
        private HashMap<String, Object> extras = new HashMap<String, Object>();
        private ArrayList<HashMap<String, Object>> list;
        private List<String[]> ratios;
        private String[] parts;
        /**
         * Written only together with ratios in setRatios and not reset by clearState, so it can
         * outlive a code change.
         */
        private double ratio;
        /**
         * Both drawables start as fresh instances and survive clearState; only their setters
         * replace them.
         */
        private ChartDrawable quoteInfo = new ChartDrawable();
        private PriceLimitDrawable quoteStatus = new PriceLimitDrawable();

        private void clearState(){
            this.chartData = null;
            this.flag = false;
            this.extras.clear();
            this.list = null;
            this.ratios = null;
            this.parts = null;
        }

        public ChartDrawable getQuoteInfo() {
            return quoteInfo;
        }

        public String getCode() {
            return code;
        }

        public PortfolioItem getChartData() {
            return chartData;
        }

        public ArrayList<HashMap<String, Object>> getList() {
            return list;
        }

        public List<String[]> getRatios() {
            return ratios;
        }

        public HashMap<String, Object> getExtras() {
            return extras;
        }

        public String[] getParts() {
            return parts;
        }

        public PriceLimitDrawable getQuoteStatus() {
            return quoteStatus;
        }

        public double getRatio() {
            return ratio;
        }

        public boolean isFlagged() {
            return flag;
        }

        public void setQuoteInfo(ChartDrawable quoteInfo) {
            this.quoteInfo = quoteInfo;
        }

        /**
         * Clears state first, even when the same code is set again, so any data stored before this
         * call is lost.
         */
        public void setCode(String code) {
            clearState();
            this.code = code;
        }

        public void setChartData(PortfolioItem chartData) {
            this.chartData = chartData;
        }

        public void setList(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        /**
         * The ratios list and the scalar ratio are always stored together.
         */
        public void setRatios(List<String[]> ratios, double ratio) {
            this.ratios = ratios;
            this.ratio = ratio;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setParts(String[] parts) {
            this.parts = parts;
        }

        public void setQuoteStatus(PriceLimitDrawable quoteStatus) {
            this.quoteStatus = quoteStatus;
        }
    }

    /**
     * Records the target and switches to the market tab that matches the shape of code. No dot
     * selects menu 80, child 3, page 1; a US. prefix selects menu 93, child 1, page 1; any other
     * dotted code selects menu 92, child 5, with page 1 for SH codes and 2 otherwise. Empty
     * arguments return with no change. Exceptions, such as a failed cast, are printed and
     * swallowed after the flags are set.
     */
    public static void jumpToMarket(String code, String targetCode) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(targetCode))
            return;
        try {
            hasPendingJump = true;
            pendingJumpCode = targetCode;
            if (!code.contains(".")) {
            	// Inside the target main menu, refresh is turned off first. A different child tab
            	// gets the page through pendingMenuIndex before changeMenu, while the current
            	// child selects the page directly.
            	if(ModuleManager.curMenuId == 80){
    				AppHelper.getNavigator().setRefreshEnabled(false);
					if(AppHelper.primaryFragment.currentChildIndex != 3){
                        AppHelper.pendingMenuIndex = 1;
    					AppHelper.primaryFragment.changeMenu(3);
    				} else {
    					((TabPagerFragment)AppHelper.primaryFragment).selectPage(1);
    				}
            	}else{
            		// From another main menu, the page index is stored in pendingMenuIndex before
            		// changeMainMenuByChild is called, in the same order as the child-switch path.
            		AppHelper.pendingMenuIndex =1;
            		ModuleManager.changeMainMenuByChild(80, 3);
            	}
            }else{
            	if(code.startsWith("US.")){
                	if(ModuleManager.curMenuId == 93){
        				AppHelper.getNavigator().setRefreshEnabled(false);
    					if(AppHelper.primaryFragment.currentChildIndex != 1){
                            AppHelper.pendingMenuIndex = 1;
        					AppHelper.primaryFragment.changeMenu(1);
        				} else {
        					((TabPagerFragment)AppHelper.primaryFragment).selectPage(1);
        				}
                	}else{
                		AppHelper.pendingMenuIndex =1;
                		ModuleManager.changeMainMenuByChild(93, 1);
                	}
                }else{
            		// Only the leading characters are tested, so an SH. code gives page 1 and any
            		// other non-US dotted code, such as an SZ one, gives page 2.
            		int isShaseIdx = code.startsWith("SH")? 1 : 2;
                	if(ModuleManager.curMenuId == 92){
                		AppHelper.getNavigator().setRefreshEnabled(false);
        				if(AppHelper.primaryFragment.currentChildIndex != 5){
                            AppHelper.pendingMenuIndex = isShaseIdx;
                            AppHelper.primaryFragment.changeMenu(5);
        				} else {
        					((TabPagerFragment)AppHelper.primaryFragment).selectPage(isShaseIdx);
        				}
                	}else{
                		AppHelper.pendingMenuIndex =isShaseIdx;
                		ModuleManager.changeMainMenuByChild(92, 5);
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a full-screen preview popup. The first call, with null, builds it. The returned
     * window must be kept and passed back, so that later calls show or dismiss the same instance
     * rather than building another.
     */
    public static PopupWindow togglePreviewPopup(final View v, PopupWindow previewWindow){
        if(previewWindow == null){
            final PopupWindow finalPreviewWindow = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            LayoutInflater li = LayoutInflater.from(AppHelper.currentActivity);
            View viewGroup = li.inflate(LayoutIds.com_talrotia_ggt_preview, null);
            ImageView img = (ImageView)viewGroup.findViewById(ViewIds.close_preview);
            LinearLayout iv = (LinearLayout)viewGroup.findViewById(ViewIds.quote_window);
            LinearLayout.LayoutParams preview_params = (LinearLayout.LayoutParams)iv.getLayoutParams();
            // Sizes scale by font scale and screen density: with font scale 1 and density 2 the
            // panel is 580 by 560 pixels and the close icon is 50 by 50.
            preview_params.width = (int) (AppHelper.getFontScale() * 290 * AppHelper.density);
            preview_params.height = (int) (AppHelper.getFontScale() * 280 * AppHelper.density);
            iv.setLayoutParams(preview_params);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            params.height = (int) (AppHelper.density * 25 * AppHelper.getFontScale());
            params.width = (int) (AppHelper.density * 25 * AppHelper.getFontScale());
            img.setLayoutParams(params);

            View ggt_item_1 = viewGroup.findViewById(ViewIds.ggt_item_1);
            View ggt_item_2 = viewGroup.findViewById(ViewIds.ggt_item_2);
            View ggt_item_3 = viewGroup.findViewById(ViewIds.ggt_item_3);

            View ggt_item_4 = viewGroup.findViewById(ViewIds.ggt_item_4);
            View ggt_item_5 = viewGroup.findViewById(ViewIds.ggt_item_5);
            View ggt_item_6 = viewGroup.findViewById(ViewIds.ggt_item_6);

            AppHelper.resizeView(ggt_item_1, 15, 15);
            AppHelper.resizeView(ggt_item_2, 15, 15);
            AppHelper.resizeView(ggt_item_3, 15, 15);
            AppHelper.resizeView(ggt_item_4, 15, 15);
            AppHelper.resizeView(ggt_item_5, 15, 15);
            AppHelper.resizeView(ggt_item_6, 15, 15);

            finalPreviewWindow.setContentView(viewGroup);
            finalPreviewWindow.setBackgroundDrawable(new BitmapDrawable());
            finalPreviewWindow.setFocusable(true);
            // The close icon dismisses only while the window is showing, so a late tap after
            // dismissal does nothing.
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(finalPreviewWindow.isShowing()) finalPreviewWindow.dismiss();
                }
            });
            previewWindow = finalPreviewWindow;
        }
        // A freshly built window is not showing yet, so the first call always shows it.
        if(previewWindow.isShowing()) {
            previewWindow.dismiss();
        } else {
            previewWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        }
        return previewWindow;
    }

    /**
     * Follows the same toggle contract as togglePreviewPopup, for the preference tip: keep the
     * returned window and pass it back on the next call.
     */
    public static PopupWindow toggleTipPopup(final View v, PopupWindow previewTipWindow){
        if(previewTipWindow == null) {
            final PopupWindow finalPreviewTipWindow = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            LayoutInflater li = LayoutInflater.from(AppHelper.currentActivity);
            View viewGroup = li.inflate(LayoutIds.com_talrotia_prefrence_tip, null);
            LinearLayout ll = (LinearLayout)viewGroup.findViewById(ViewIds.quote_window);
            TextView tv1 = (TextView)viewGroup.findViewById(ViewIds.tip_tv1);
            TextView tv2 = (TextView)viewGroup.findViewById(ViewIds.tip_tv2);
            TextView tv3 = (TextView)viewGroup.findViewById(ViewIds.tip_tv3);
            // All three tip texts are sized to 15 through AppHelper.applyTextSize.
            AppHelper.applyTextSize(tv1, 15.0F);
            AppHelper.applyTextSize(tv2, 15.0F);
            AppHelper.applyTextSize(tv3, 15.0F);
            finalPreviewTipWindow.setContentView(viewGroup);
            finalPreviewTipWindow.setFocusable(true);
            finalPreviewTipWindow.setBackgroundDrawable(new BitmapDrawable());
            // A tap anywhere on the full-screen backdrop dismisses the tip.
            viewGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finalPreviewTipWindow.dismiss();
                }
            });

            // Setting even a null listener marks the inner panel clickable, so taps inside it are
            // consumed there and do not reach the backdrop's dismiss listener.
            ll.setOnClickListener(null);
            previewTipWindow = finalPreviewTipWindow;
        }
        if(previewTipWindow.isShowing()) {
            previewTipWindow.dismiss();
        } else {
            previewTipWindow.showAtLocation(v,
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        }
        return previewTipWindow;
    }

    /**
     * Fills four broker-queue labels with rounded percentages and sets their widths as shares of
     * the bar; fewer than four labels returns at once. Segments one and two are scaled by the
     * first scale, and three and four by the second. A null queue or all-zero segments shows a
     * grey bar with empty labels. Widths come from the bar's current width, so a bar that is not
     * yet laid out gets zero-width segments.
     */
    @SuppressLint("NewApi")
    public static void bindRatioBars(TransTextView[] tvs, BrokerQueue brokerQueue, LinearLayout llRatioBar) {
        if(tvs.length < 4){
            return;
        }
        if(brokerQueue != null){
            // The background is cleared so that only the sized segment labels show; grey is set
            // only in the empty cases.
            AppHelper.setBackgroundCompat(llRatioBar, null);
            double ratio1 = brokerQueue.getFirstSegment() * brokerQueue.getFirstScale();
            double ratio2 = brokerQueue.getSecondSegment() * brokerQueue.getFirstScale();
            double ratio3 = brokerQueue.getThirdSegment() * brokerQueue.getSecondScale();
            double ratio4 = brokerQueue.getFourthSegment() * brokerQueue.getSecondScale();
            double[] ratios = new double[]{ratio1, ratio2, ratio3, ratio4};
            if(ratio1 == 0 && ratio2 == 0 && ratio3 == 0 && ratio4 == 0){
                llRatioBar.setBackgroundColor(AppHelper.resolveColor(ColorIds.com_talrotia_broker_grey));
                for(TransTextView tv: tvs){
                    AppHelper.resizeView(tv, AbsListView.LayoutParams.WRAP_CONTENT, 16);
                    tv.setText("");
                }
            }else{
                for (int i = 0; i < 4; i++) {
                    // Rounds half up: 0.256 becomes 26%, and anything under 0.5% becomes 0 and is
                    // shown blank.
                    int percent = (int)(ratios[i] * 100 + 0.5);
                    tvs[i].setText(percent > 0?percent + "%":"");
                }

                // small shares get a minimum width of 10%, the rest share what is left
                double left = 1;
                double sum = 0;
                // Example with shares 0.05, 0.15, 0.3 and 0.5: the first is raised to 0.1, leaving
                // 0.9 for the others. Their sum is 0.95, so they become about 0.142, 0.284 and
                // 0.474, and the four widths add up to the full bar.
                for (int i = 0; i < 4; i++) {
                    // Shares under 0.005 get no width at all; a share of exactly 0.1 still counts
                    // as small and gets the minimum.
                    if (ratios[i] < 0.005) {
                        left += 0;
                        ratios[i] = 0;
                    } else if (ratios[i] >= 0.005 && ratios[i] <= 0.1) {
                        left -= 0.1;
                        ratios[i] = 0.1;
                    } else {
                        sum += ratios[i];
                    }
                }

                // Only shares above 0.1 are rescaled, so when every share is small or zero the
                // division by sum never runs.
                for (int i = 0; i < 4; i++) {
                    if(ratios[i] > 0.1) ratios[i] = (ratios[i] * left) / sum;
                }

                for (int i = 0; i < 4; i++) {
                    tvs[i].setViewSize((int)(llRatioBar.getWidth() * ratios[i]), -1);
                }
            }
        } else{
            llRatioBar.setBackgroundColor(AppHelper.resolveColor(ColorIds.com_talrotia_broker_grey));
            for(TransTextView tv: tvs){
                AppHelper.resizeView(tv, AbsListView.LayoutParams.WRAP_CONTENT, 16);
                tv.setText("");
            }
        }
    }

    /**
     * Rebuilds the dividend header and entry rows. The divider colour comes from a theme
     * attribute, with -1 when it is missing. Both containers are cleared before the null check, so
     * a null input leaves them empty.
     */
    public static void populateDividendLists(VcmData divid, LinearLayout llTitle, LinearLayout llContent) {
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[] { AttrIds.com_talrotia_dividend_divider });
        final int dividerColor = ta.getColor(0, -1);
        ta.recycle();
        llTitle.removeAllViews();
        llContent.removeAllViews();
        if (divid == null)
            return;
        // The header row is added only when it is present and valid.
        if (divid.getHeader() != null && divid.getHeader().isValid()) {
            llTitle.addView(createDividendRow(divid.getHeader()));
        }

        List<VcmRecord> ltp = divid.getEntries();
        if (ltp.size() > 0) {
            for (int k1 = 0; k1 < ltp.size(); k1++) {
                VcmRecord sp = ltp.get(k1);
                // Invalid entries are skipped and get no row.
                if (!sp.isValid())
                    continue;
                llContent.addView(createDividendRow(sp));
                // A divider one unit times font scale times density high follows each entry whose
                // index is not the last.
                if (k1 < ltp.size() - 1) {
                    View emptyView = new View(AppHelper.appContext);
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * AppHelper.getFontScale() * AppHelper.density)));
                    emptyView.setBackgroundColor(dividerColor);
                    llContent.addView(emptyView);
                }
            }
        }
    }

    /**
     * Treats an empty code as valid. Six-character codes starting with 6 must be in the known-code
     * table, and those starting with 0 or 3 must be in the other table; in either case an empty
     * table accepts any code. Other six-character codes fail. Codes of any other length pass when
     * the code table is empty or getOptionType does not return -1. Apart from the empty-table
     * cases, each accepting branch also requires the code to parse as a number.
     */
    public static Boolean isValidStockCode(String stockCode){
        if (stockCode.equals("")) return true;
        long scode = StringUtil.parseLongSafe(stockCode);
        // A parsed value of -1 counts as non-numeric.
        boolean isNumeric = scode != -1;
        boolean isValid = false;
        if (stockCode.length() == 6) {
            stockCode = StringUtil.padLeadingZeros(String.valueOf(StringUtil.parseIntSafe(stockCode)), 6);
            if (stockCode.startsWith("6")) {
                if(DataLoadScreen.isKnownCode(stockCode)){
                    // The SH. or SZ. prefix changes only the local copy checked by the final
                    // emptiness test; the caller's string is not affected.
                    stockCode = "SH." + stockCode;
                    isValid = isNumeric;
                }
                else
                    isValid = (DataLoadScreen.getKnownCodes().size() == 0);
            } else if (stockCode.matches("^[0,3]\\d{5}$")) {
                if(DataLoadScreen.isChaCode(stockCode)){
                    stockCode = "SZ." + stockCode;
                    isValid = isNumeric;
                } else {
                    isValid = (DataLoadScreen.getChaCodes().size() == 0);
                }
            }
        } else {
            // Leading zeros are dropped by the integer round trip, so "00700" is looked up as
            // "700".
            stockCode = String.valueOf(StringUtil.parseIntSafe(stockCode));
            if(DataLoadScreen.stockCodes.size() <= 0 || DataLoadScreen.getOptionType(stockCode) != -1) isValid = isNumeric;
        }
        if(isValid && TextUtils.isEmpty(stockCode)) isValid = false;
        return isValid;
    }

    /**
     * Flags a large turnover when the current turnover exceeds the previous one, the change ratio
     * exceeds 20 and the current turnover exceeds 20,000,000; for example, 30,000,000 against
     * 25,000,000 with ratio 25 qualifies. Any empty input makes the flag false. The label, if
     * given, turns green when flagged and otherwise takes the theme's fixed text colour; the flag
     * is returned either way.
     */
    public static boolean applyTurnoverColor(TransTextView turnover,
                                             String curTurn,
                                             String preTurn,
                                             String curChgRatio) {
        boolean isLargeTurover = false;
        if (!TextUtils.isEmpty(curTurn)
                && !TextUtils.isEmpty(preTurn)
                && !TextUtils.isEmpty(curChgRatio)) {
            double curTurnover = StringUtil.parseDoubleSafe(curTurn);
            double preTurnover = StringUtil.parseDoubleSafe(preTurn);
            double curRatio = StringUtil.parseDoubleSafe(curChgRatio);
            isLargeTurover = ((curTurnover > preTurnover)
                    && (curRatio > 20)
                    && (curTurnover > 20000000D));
        }

        if (turnover != null) {
            int color = AppHelper.resolveColor(ColorIds.com_talrotia_green);
            if (!isLargeTurover) {
                TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(
                        new int[]{AttrIds.com_talrotia_fixed_text_color});
                color = a.getColor(0, -1);
                a.recycle();
            }
            turnover.setTextColor(color);
        }
        return isLargeTurover;
    }

    /**
     * Only market type 0 updates the flags: realtime is needed when isRt is true and the current
     * menu id is not "0". Other market types leave both flags as they were.
     */
    public static void configNeedRt(boolean isRt){
        if(AppHelper.getMarketType() == 0) {
            StockDisplayUtil.needRtMenu = isRt&&!"0".equals(AppHelper.getCurrentMenuId())?true:false;
            StockDisplayUtil.needRt = StockDisplayUtil.needRtMenu;
            Logger.log("jdoe", "configNeedRt isNeedRtMenu:" + needRtMenu);
        }
    }

    /**
     * Inflates one dividend row 50 units times font scale times density high, and colours the
     * background, labels and values from two theme attributes, each -1 when missing. The ex-date
     * and record-date values combine each date with its note through AppHelper.formatRange.
     */
    private static View createDividendRow(VcmRecord sp) {
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[] { AttrIds.com_talrotia_dividend_content_background, AttrIds.com_talrotia_dividend_content_txt });
        int cellColor = ta.getColor(0, -1);
        int txtColor = ta.getColor(1, -1);
        ta.recycle();
        View v = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.com_talrotia_dividend_list_row, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppHelper.getFontScale() * 50 * AppHelper.density)));
        ((TransTextView)v.findViewById(ViewIds.ex_date_lable)).setTextColor(txtColor);
        ((TransTextView)v.findViewById(ViewIds.record_date_lable)).setTextColor(txtColor);
        ((TransTextView)v.findViewById(ViewIds.dividend_lable)).setTextColor(txtColor);

        TransTextView tv_ex_date_value = (TransTextView) v.findViewById(ViewIds.exe_value);
        TransTextView tv_dividend_value = (TransTextView) v.findViewById(ViewIds.dividend_value);
        TransTextView tv_record_date = (TransTextView) v.findViewById(ViewIds.record_value);
        v.setBackgroundColor(cellColor);
        tv_ex_date_value.setTextColor(txtColor);
        tv_dividend_value.setTextColor(txtColor);
        tv_record_date.setTextColor(txtColor);
        tv_ex_date_value.setText(AppHelper.formatRange(sp.getExDate(), sp.getExDateNote()));
        tv_dividend_value.setText(sp.getDividend());
        tv_record_date.setText(AppHelper.formatRange(sp.getRecordDate(), sp.getRecordDateNote()));
        return v;
    }

    /**
     * Copies the array into a new Vector in the same order. A null array returns null, unlike
     * splitToList, which never returns null.
     */
    public static List<String> arrayToList(String[] tempStringHolder){
        if(tempStringHolder == null){
            return null;
        }
        List<String> con = new Vector<String>();
        for(String item: tempStringHolder){
            con.add(item);
        }
        return con;
    }
    /**
     * The separator is a regular expression, so a pipe must be passed escaped. String.split drops
     * trailing empty fields, so "a,b,," split on a comma gives [a, b]; empty or null input gives
     * an empty list.
     */
    public static List<String> splitToList(String str, String split){
        List<String> con = new ArrayList<String>();
        if(!TextUtils.isEmpty(str)){
            String[] czStr = str.split(split);
            for(String item: czStr){
                con.add(item);
            }
        }
        return con;
    }

    /**
     * Joins items with commas and removes the one trailing comma: [a, b] gives "a,b", and an empty
     * list gives "". A null item is written as "null".
     */
    public static String joinWithComma(List<String> list){
        String result = "";
        for(String item: list){
            result += item + ",";
        }
        if(!TextUtils.isEmpty(result) && result.endsWith(",")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Works like joinWithComma but with a pipe: [a, b] gives "a|b".
     */
    public static String joinWithPipe(List<String> list){
        String result = "";
        for(String item: list){
            result += item + "|";
        }
        if(!TextUtils.isEmpty(result) && result.endsWith("|")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Returns the text after the first dot, so "US.ABC" gives "ABC" and "A.B.C" gives "B.C". A
     * code without a dot is left-padded with zeros to five characters, e.g. "700" becomes "00700".
     */
    public static String getCodeSuffix(String code){
        if (code == null) return "";
        return code.contains(".") ? code.substring(code.indexOf(".") + 1) : StringUtil.padLeadingZeros(code, 5);
    }

    /**
     * Larger values get fewer decimals: below 100, three; from 100 to below 1000, two; from 1000
     * up, none. Negative values give an empty string.
     */
    public static String formatPriceByMagnitude(double value){
        if (value < 0D) {
            return "";
        } else if (value < 100D) {
            return StringUtil.formatFixed4(value, 3);
        } else if (value < 1000D) {
            return StringUtil.formatFixed4(value, 2);
        } else {
            return StringUtil.formatFixed4(value, 0);
        }
    }

    public static HashMap<String, Object> buildQuoteMap(List<String> body) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        final Vector<String> initData = new Vector<String>();
        initData.add("1,1,1");
        String[] str1 = null;
        int edIdx2 = -1;
        int edIdx1 = -1;
        // Example: a body of a, b, "T", "x", "y", "*****", "p", "*****", "s", "k1,k2", "v1,v2"
        // gives time T, initData of the seed plus "x" and "y", and k1=v1, k2=v2; "p" and "s" are
        // ignored.
        for(int i = 2; body.size() > i; i++){
            String item = body.get(i);
            if("*****".equals(item)){
                if(edIdx2 == -1) edIdx2 = i;
                else edIdx1 = i;
            }
            if(i == 2){
                map.put("time", item);
            }else if(edIdx2 == -1 && i > 2){
                initData.add(item);
            }else if(edIdx1 != -1){
                if(i == edIdx1 + 2){
                    str1 = item.split(",");
                }else if(i > edIdx1 + 2){
                    try {
                        String[] arr = StringUtil.splitCsvLine(item);
                        // A row with more fields than the header, or any row when no header has
                        // been seen, throws here and is caught; the columns already stored stay in
                        // the map.
                        for(int k = 0; k < arr.length; k++){
                            map.put(str1[k], arr[k]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        StartupManager.ensureManagers();
        // The poll submission runs on the worker pool, so the map is returned before initData has
        // been submitted; initData is not changed after this point.
        AppHelper.workerPool.execute(new Runnable() {
            @Override
            public void run() {
                StartupManager.getPollManager().submit(initData);
            }
        });
        return map;
    }

    /**
     * Keeps a leading minus and adds a plus only when the magnitude parses above zero, then
     * formats the magnitude through formatTrimmedDecimal. A zero or unparsable value gets no sign,
     * and null gives an empty string.
     */
    public static String formatSignedChange(Object value) {
        String result = "";
        if (value != null) {
            String raw = value.toString();
            boolean negative = raw.startsWith("-");
            String normalized = negative ? raw.substring(1) : raw;
            String sign = negative
                    ? "-"
                    : StringUtil.parseDoubleOrDefault(normalized, 0) > 0 ? "+" : "";
            result = sign + formatTrimmedDecimal(normalized);
        }
        return result;
    }

    /**
     * Values below 100,000 get two decimals and larger ones none; null gives an empty string.
     */
    public static String formatPriceOrAmount(Object value) {
        String result = "";
        if (value != null) {
            String current = value.toString();
            result = StringUtil.parseDoubleSafe(current) < 100000D
                    ? StringUtil.formatFixed4(current, 2)
                    : StringUtil.formatFixed4(current, 0);
        }
        return result;
    }

    public static String formatThreeDecimals(Object value) {
        String result = "";
        if (value != null) {
            result = StringUtil.formatFixed4(value.toString(), 3);
        }
        return result;
    }

    /**
     * Formats a price string by size. BigDecimal.toPlainString first expands any exponent form, so
     * "1E+2" becomes "100". Below 100, short decimals are padded to three places while longer ones
     * keep their digits; 100,000 and above get no decimals, and the range between gets three.
     * Non-numeric input throws inside the try, and the method returns an empty string.
     */
    public static String formatTrimmedDecimal(Object value) {
        String p = "";
        if(value != null){
            try {
                p = new BigDecimal(value.toString()).toPlainString();
                double currentPrice = StringUtil.parseDoubleSafe(p);
                if (currentPrice < 100D) {
                    int pointIndex = p.indexOf(".");
                    // Fewer than three decimal digits, as in "1.5", are formatted to three places;
                    // an integer string like "5" has no dot and is returned unchanged.
                    if((pointIndex > 0 && p.length() - pointIndex < 4)) p = StringUtil.formatFixed4(p, 3);
                    else if (pointIndex > 0) {
                        // drop trailing zeros beyond the third decimal
                        for (int j = p.length(); j > (pointIndex + 4); j--) {
                            // The cut happens only at the last non-zero digit past the third
                            // decimal: "1.234500" becomes "1.2345", but "1.2340" has no such digit
                            // and stays as it is.
                            if (p.charAt(j - 1) != '0') {
                                p = p.substring(0, j);
                                break;
                            }
                        }
                        if(pointIndex + 1 < p.length()){
                            double tempprice = StringUtil.parseIntSafe(p.substring(pointIndex+1,p.length()));
                            // When every decimal digit is zero, as in "5.0000", the text is reset
                            // to exactly three zeros: "5.000".
                            if(tempprice == 0){
                                p = p.substring(0,pointIndex + 1)+"000";
                            }
                        }
                    }
                } else if (currentPrice >= 100000D) {
                    p = StringUtil.formatFixed4(p, 0);
                } else {
                    p = StringUtil.formatFixed4(p, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Values above 100,000 get no decimals. From 100 up to and including 100,000, and below 100,
     * an integer gets ".000" appended and a decimal is formatted to three places, so "250" gives
     * "250.000". Non-numeric input is caught and returns an empty string.
     */
    public static String formatPriceFixed(Object value){
        String p = "";
        if(value != null){
            try {
                p = new BigDecimal(value.toString()).toPlainString();
                double currentPrice = StringUtil.parseDoubleSafe(p);
                if (currentPrice > 100000D) {
                    p = StringUtil.formatFixed4(p, 0);
                } else if (currentPrice >= 100D) {
                    p = p.indexOf(".") == -1 ? p + ".000" : StringUtil.formatFixed4(p, 3);
                } else {
                    int pointIndex = p.indexOf(".");
                    if(pointIndex > 0){
                        p = (p.length() - pointIndex - 1 < 3) ? StringUtil.formatFixed4(p, 3) : StringUtil.formatFixed4(p, 3);
                    } else {
                        p = p + ".000";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Reads the value under key "315" and drops one trailing '2' if there is one: "12" gives "1"
     * and "22" gives "2". A missing key gives an empty string.
     */
    public static String stripTrailingTwo(Map<String, Object> map){
        String isHalt =  getMapString(map, "315");
        return isHalt.length() > 0 && isHalt.charAt(isHalt.length()-1) == '2' ?  isHalt.substring(0, isHalt.length() - 1) : isHalt;
    }

    /**
     * Picks one entry of the comma list in parts[1] by market. A single entry serves every market;
     * otherwise HK takes the first, SH the second and SZ the third. Other markets, a null array or
     * a null second element give an empty string.
     */
    public static String pickMarketPart(String[] parts, String marketVal){
        if(parts == null || parts[1] == null) return "";
        String[] arr = parts[1].split(",");
        if(arr.length == 0)
            return "";
        else if(arr.length == 1){
            return arr[0];
        }else if(marketVal.equals("HK")){
            return arr[0];
        }else if(marketVal.equals("SH")){
            return arr[1];
        }else if(marketVal.equals("SZ")){
            return arr[2];
        }else {
            return "";
        }
    }

    /**
     * Turns the count in the first pipe field into text. At least two fields are needed, and a
     * missing or non-numeric count stays -1, so the result is null. A count of 2 or more, e.g.
     * "3|x", gives "3", the times text and the bonus label; 1 gives the interim string and 0 the
     * no-bonus string. Any exception is printed and the text so far, possibly null, is returned.
     */
    public static String formatBonusText(String summary) {
        if(TextUtils.isEmpty(summary)) return "";
        String txt = null;
        try {
            Resources res = AppHelper.appResources;
            int _summary = -1;
            if(summary != null && !summary.equals("")){
                String round[] = summary.split("\\|");
                if(round.length >= 2){
                    _summary = round[0] == null|| round[0].equals("") ? -1 :StringUtil.parseIntOrDefault(round[0], -1);
                    String type = round[1] != null && !round[1].equals("") ? round[1]:"";
                }
            }
            // This label, not the second field, is what follows the count in the multi-time text.
            String type = res.getString(StringIds.bonus_ntimes1);
            if(_summary >= 0){
                if(_summary >= 2){
                    StringBuilder sb = new StringBuilder();
                    sb.append(_summary);
                    String text = res.getString(StringIds.bonus_ntimes);
                    // As in formatDividendSummary, English pads the times text with a space on
                    // each side.
                    if(SettingHelper.checkLan(SettingHelper.ENG))
                        text = " " + text + " ";
                    sb.append(text);
                    sb.append(type);
                    txt = sb.toString();
                } else if(_summary == 1)
                    txt = res.getString(StringIds.bonus_interim);
                else if(_summary == 0){
                    txt = res.getString(StringIds.no_bonus);
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * Single-page callers get formatBonusCount; all other callers get formatBonusText.
     */
    public static String formatBonusTextByFlag(String summary, boolean isSiglePage){
        if(isSiglePage)
        	return formatBonusCount(summary);
        return formatBonusText(summary);
    }

    /**
     * Returns the bonus-shares string when the first of at least two pipe fields is a count of
     * zero or more, and null otherwise; empty input gives an empty string.
     */
    public static String formatBonusCount(String summary) {
        if(TextUtils.isEmpty(summary)) return "";
        String txt = null;
        try {
            Resources res = AppHelper.appResources;
            int _summary = -1;
            if(summary != null && !summary.equals("")){
                String round[] = summary.split("\\|");
                if(round.length >= 2){
                    _summary = round[0] == null || round[0].equals("")? -1 : StringUtil.parseIntOrDefault(round[0], -1);
                    String type = round[1] != null && !round[1].equals("") ?round[1]:"";
                }
            }
            if(_summary >= 0)
                txt = res.getString(StringIds.bonus_shares);
        } catch(Exception e){
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * Works like getMapString but casts the value to String and removes every "()" pair, so
     * "1.5()" gives "1.5". A non-String value throws ClassCastException inside the try and gives
     * an empty string.
     */
    public static String getMapStringStripped(Map<String, Object> map, String key) {
        String value = "";
        try {
            if (map.get(key) != null)
                value = ((String) map.get(key)).replace("()", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns defaultMarketCode instead of code when the date, rewritten from MM/dd/yyyy to
     * yyyyMMdd, equals AppHelper.getPrimaryDataCode(). An empty date, or a date that differs,
     * returns code unchanged.
     */
    public static String normalizeDateToKey(String code, String date) {
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
            try {
                // If parsing fails, the date keeps its original text and is compared as given.
                Date parsed = dateFormat.parse(date);
                dateFormat.applyPattern("yyyyMMdd");
                date = dateFormat.format(parsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (date.equals(AppHelper.getPrimaryDataCode()))
                code = defaultMarketCode;
        }
        return code;
    }

    /**
     * An empty or null value falls back to fallback, or to an empty string when fallback is null;
     * an empty fallback is returned as it is.
     */
    public static String defaultIfEmpty(String value, String fallback) {
        if (TextUtils.isEmpty(value))
            if (fallback == null)
                return "";
            else
                return fallback;
        return value;
    }

    /**
     * Chooses the short stock-type label for the single-page layout and the full label otherwise.
     */
    public static String formatNumberByFlag(String stocktype, boolean isSingle){
        if (isSingle)
            return QuoteMapper.getStockTypeShortLabel(stocktype);
        else
            return QuoteMapper.getStockTypeLabel(stocktype);
    }

    /**
     * Returns only the payment-type label from the second of exactly three pipe fields: types 1 to
     * 4 map to interim, final, special and cash payout. Any other type, or any other field count,
     * returns null. As in formatDividendSummary, a non-numeric type throws NumberFormatException.
     */
    public static String formatDividendType(String summary) {
    	if(TextUtils.isEmpty(summary)) return "";
        Resources res = AppHelper.appResources;
        int paymentType = 100;
        if((summary != null && !summary.equals(""))){
            String round[] = summary.split("\\|");
            if(round.length==3)
            paymentType = round[1] == null || round[1].equals("") ?100: Integer.valueOf(round[1]);
        }
        String dividend = null;
        switch(paymentType){
            case 1:
                dividend = res.getString(StringIds.dividend_interim);
                break;
            case 2:
                dividend = res.getString(StringIds.dividend_final);
                break;
            case 3:
                dividend = res.getString(StringIds.dividend_special);
                break;
            case 4:
                dividend = res.getString(StringIds.dividend_cash_payout);
                break;
        }
        return dividend;
    }
}

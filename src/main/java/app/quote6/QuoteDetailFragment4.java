package app.quote6;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.SwitchableBalanceView;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.SingleBalanceView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import app.chart.fullscreen.QuoteRequest;
import app.chart.fullscreen.QuoteHelper;
import app.chart4.ChartDrawable;
import app.chart4.PriceLimitDrawable;
import app.chart.indicator3.ChartDataUtil;
import model.TimeRange;
import app.feed.ResponseParser;
import app.portfolio.PortfolioItem;
import app.portfolio.SummaryAdapter;
import app.portfolio.TurnoverAdapter;
import app.model.RangeValue;
import app.model.ActionList;
import app.model.BrokerQueue;
import k4.OrderEntry;
import k4.TransactionQueue;
import k4.VcmData;
import app.model2.QuoteStruct;
import app.resources.ResAttrs;
import app.resources.ResColors;
import app.resources.ResIds;
import app.resources.ResLayouts;
import app.resources.ResStrings;
import app.callback.FragmentNavigator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Besides its own fields, the class uses members inherited from QuoteRefreshFragment: codes,
 * fieldList and commandType for subscriptions, mHandler for messages, swipe for pull-to-refresh,
 * and isNeedRefresh, isVisible and code108. The four detail layouts are inflated once and swapped
 * into detailContainer. Many of the view fields below are rebound to whichever layout is current.
 * A field can therefore still point into a layout that is no longer attached, so code that writes
 * to it must sit behind the same marketType and mode checks that chose the layout.
 */
public class QuoteDetailFragment4 extends QuoteRefreshFragment {
    private LayoutInflater inflater;
    private LinearLayout spreadLayout;
    private LinearLayout holdingLayout;
    private TransTextView holdingQuantityText;
    private TransTextView holdingValueText;
    private TransTextView statusText;
    private TransTextView phaseText;
    private TransTextView reminderText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePercentText;
    private TransTextView bidPriceText;
    private TransTextView askPriceText;
    private TransTextView field54Text;
    private TransTextView prevCloseText;
    private TransTextView buyPriceText;
    private TransTextView sellPriceText;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private TransTextView field39Text;
    private TransTextView sharesText;
    private TransTextView priceRangeText;
    private TransTextView marketValueText;
    private TransTextView currencyText;
    private TransTextView field5Text;
    private TransTextView field6Text;
    private TransTextView field7Text;
    private TransTextView field43Text;
    private TransTextView field55Text;
    private TransTextView field57Text;
    private TransTextView field56Text;
    private TransTextView field209Text;
    private TransTextView field44Text;
    private TransTextView field289Text;
    private TransTextView percentValueText;
    private TransTextView field9Text;
    private TransTextView field10Text;
    private TransTextView field11Text;
    private TransTextView field12Text;
    private TransTextView field18Text;
    private TransTextView field78Text;
    private TransTextView extraValueText;
    private TransTextView field70DateText;
    private TransTextView field418Text;
    private TransTextView field419Text;
    private TransTextView field8Text;
    private TransTextView field436Text;
    private TransTextView field227Text;
    private TransTextView bidLabelText;
    private TransTextView askLabelText;
    private TransTextView mainInfoValueText;
    private TransTextView firstInfoLabel;
    private TransTextView firstInfoValue;
    private TransTextView secondInfoLabel;
    private TransTextView secondInfoValue;
    private TransTextView thirdInfoLabel;
    private TransTextView thirdInfoValue;
    private TransTextView fourthInfoLabel;
    private TransTextView fourthInfoValue;
    private TransTextView field75Text;
    private TransTextView field76Text;
    private TransTextView field22Text;
    private TransTextView field80Text;
    private TransTextView field21DateText;
    private TransTextView field417Text;
    private TransTextView highlightedLevelText;
    private TransTextView field504Text;
    private TransTextView field505Text;
    private TransTextView buyLabelText;
    private TransTextView sellLabelText;
    private LinearLayout detailContainer;
    private LinearLayout extraRowLayout;
    private LinearLayout aShareLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout relatedPriceLayout;
    private LinearLayout bidDepthLayout;
    private LinearLayout askDepthLayout;
    private LinearLayout tradeHintLayout;
    private LinearLayout sellLayout;
    private LinearLayout buyLayout;
    private LinearLayout dividendLayout;
    private LinearLayout underlyingLayout;
    private LinearLayout dividendHeaderLayout;
    private TransTextView aShareCodeText;
    private TransTextView dtdcCodeText;
    private TransTextView aShareNominalText;
    private TransTextView relatedLabelText;
    private TransTextView dtdcNominalText;
    private TransTextView relatedPriceText;
    private TransTextView aShareChangeText;
    private TransTextView dtdcChangeText;
    private TransTextView relatedChangeText;
    private TransTextView dtdcCurrencyText;
    private TransTextView underlyingNominalText;
    private TransTextView underlyingChangeText;
    private TextView underlyingCodeText;
    private TextView underlyingNameText;
    private ImageView changeArrow;
    private ImageView underlyingArrow;
    private ImageView aShareArrow;
    private ImageView dtdcArrow;
    private ImageView relatedArrow;
    private ImageView dividendArrow;
    private ImageView detailLinkArrow;
    private TransTextView bidDepthText0;
    private TransTextView bidDepthText1;
    private TransTextView bidDepthText3;
    private TransTextView bidDepthText2;
    private TransTextView vwapText;
    private TransTextView brokerVwapText;
    private TransTextView askDepthText0;
    private TransTextView askDepthText1;
    private TransTextView askDepthText3;
    private TransTextView askDepthText2;
    private TransTextView noDividendText;
    private TransTextView dividendParticularsText;
    private TransTextView dividendReleaseDateText;
    private TransTextView dividendExDateText;
    private TransTextView dividendPayableDateText;
    private TransTextView[] bidDepthTexts;
    private TransTextView[] askDepthTexts;
    private View topDivider;
    private View bottomDivider;
    private View hideDivider;
    private LinearLayout rangeViewLayout;
    private LinearLayout statusItemsLayout;
    private LinearLayout detailLinkLayout;
    /**
     * Last text of key 435. A non-blank value lets handleStockData process keys 424 to 428 and
     * makes updateUI attach referenceRangeView. Only resetViews sets it back to null, so the flag
     * survives updates that do not carry 435.
     */
    private String referenceFlag;
    /**
     * Last text of key 525. A non-blank value enables handling of 526 to 530 and 427/428 in
     * handleStockData, and the exact value "1" makes updateUI attach auctionRangeView. Like
     * referenceFlag, it persists until resetViews.
     */
    private String auctionFlag;
    /**
     * Cached formatted values of 427, 428, 426 and 425. setBalance and setInfoText need both
     * halves of a pair, and an update often carries only one of them, so the last value of the
     * other half comes from here.
     */
    private String field427Value;
    private String field428Value;
    private String field426Value;
    private String field425Value;
    /**
     * Cached formatted values of 528, 527, 530 and 529. While auctionFlag is "1", updateUI passes
     * all four to auctionRangeView.setData on every update, whichever of them changed.
     */
    private String field528Value;
    private String field527Value;
    private String field530Value;
    private String field529Value;
    /**
     * Container whose measured width scales the bid and ask ratio bars in updateUI. A width of 0
     * before layout keeps the bars hidden.
     */
    private LinearLayout ratioBarLayout;
    private TransTextView bidRatioBar;
    private TransTextView askRatioBar;
    private TransTextView askRatioText;
    private TransTextView bidRatioText;
    private TransTextView bidTotalText;
    private TransTextView askTotalText;
    private MyListViewItemNoMove tradeListView;
    private SummaryAdapter summaryAdapter;
    /**
     * Pixel height of one trade row, computed in initViews from font scale and density and passed
     * to SummaryAdapter.
     */
    private int tradeRowHeight;
    private SingleBalanceView referenceRangeView;
    private SwitchableBalanceView auctionRangeView;
    /**
     * Fields requested for the current code whatever its quote type. "82S1" is also in
     * tickerFields and is registered through AppHelper.expandCodes first.
     */
    private String[] commonFields = {"223", "286", "34", "40", "36", "41", "42", "37", "38", "54", "49", "39", "84", "85",
            "86", "401", "53", "52", "402", "9", "10", "11", "12", "88", "400", "422", "428", "427", "426", "424", "435",
            "425", "525", "526", "528", "527", "530", "529", "87", "535", "82S1"};
    /**
     * Appended after the common fields when marketType is 0 and the code is not in index mode. The
     * same branch of handleStockData reads these keys.
     */
    private String[] stockFields = {"78", "18", "55", "56", "57", "43", "44", "209", "90", "91", "418", "5", "6", "7",
            "8", "419", "227", "420", "210"};
    /**
     * Used instead of stockFields when isIndexMode is true. It also lists "85", which commonFields
     * already contains, so in index mode that key is in fieldList twice.
     */
    private String[] indexFields = {"78", "18", "55", "289", "421", "436", "418", "5", "6", "7", "8", "419", "227", "420",
            "85"};
    /**
     * Used when marketType is 1 and DataLoadScreen.isWarrantInl reported false for the active
     * code.
     */
    private String[] warrantFields = {"20", "64", "200", "66", "68", "22", "79", "75", "76", "80", "70", "21", "417", "5",
            "6", "7"};
    /**
     * Replaces warrantFields when isInlineWarrant is set. The isInlineWarrant branch of
     * handleStockData and updateUI reads these keys.
     */
    private String[] inlineWarrantFields = {"495", "494", "499", "501", "500", "502", "504", "503", "505", "498", "22",
            "75", "76", "80", "70", "21", "417", "5", "6", "7"};
    /**
     * Used for every marketType other than 0 and 1. The second non-inline branch of
     * handleStockData reads them.
     */
    private String[] cbbcFields = {"20", "28", "202", "203", "67", "22", "79", "75", "76", "80", "21", "234", "417", "5",
            "6", "7", "70"};
    /**
     * Fields requested for every code in extraCodes, which are the underlying, aShare and dtdc
     * codes. Keys "2", "3" and "4" feed the language pick in handleUnderlyingData; 34, 40, 36, 49
     * and 85 feed the price, change and currency formatting.
     */
    private String[] extraCodeFields = {"4", "3", "2", "34", "40", "36", "85", "49"};
    /**
     * Passed through AppHelper.expandCodes in prepareRequestFields. The list that call returns,
     * not this array, is placed at the head of fieldList.
     */
    private String[] tickerFields = {"82S1"};
    /**
     * Theme colours read once in initViews. textColorBase is used for the bid and ask labels after
     * a reset. textColorBase2 colours the buy/sell texts and an inline level that is no longer
     * highlighted.
     */
    private int textColorBase;
    private int textColorBase2;
    /**
     * Detail layouts inflated once in onCreateView. _refreshUI places exactly one of them in
     * detailContainer and leaves it there while the chosen layout stays the same.
     */
    private View indexDetailView;
    private View stockDetailView;
    private View warrantDetailView;
    private View inlineWarrantView;
    /**
     * Set only at the end of the 10001 layout step. Until then updateUI returns at once, because
     * the per-layout view fields it writes are not bound yet.
     */
    private boolean initialized = false;
    /**
     * Set by the dividend response. The dividend header opens the detail panel only while this is
     * true.
     */
    private boolean hasDividend = false;
    private boolean isInlineWarrant = false;
    private boolean showExtraRow = false;
    /**
     * Chosen per code in _refreshUI. They decide which extra codes requestQuote subscribes and
     * which sections updateUI fills; _refreshUI clears them first so one code's flags never carry
     * over to the next.
     */
    private boolean isIndexMode = false;
    private boolean hasAShare = false;
    private boolean hasDtdc = false;
    private boolean hasRelatedPrice = false;
    /**
     * Rows of the multi-contract response, each holding the comma-split columns of one line. They
     * are passed to TurnoverAdapter together with multiContractMax.
     */
    private List<String[]> multiContractRows = new ArrayList<>();
    /**
     * Largest sum of columns 2 and 3 across the current rows. The adapter receives it as the scale
     * for those rows.
     */
    private double multiContractMax;
    /**
     * Count from key 84. updateUI multiplies it by the nominal price to produce the market value
     * text; it keeps its old value when 84 arrives null.
     */
    private long sharesCount;
    private MyListView multiContractListView;
    private TurnoverAdapter multiContractAdapter;
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
    private MyScrollView quoteScrollView;
    /**
     * True while the scroll view is at the very top. Each change is posted on the
     * "quote_panel_change" LiveData by the scroll listener. resetViews sets it back to true
     * without posting.
     */
    public boolean panelExpanded = true;
    private String underlyingCode;
    private String aShareCode;
    private String dtdcCode;
    private PopupWindow quotePopup;
    private PopupWindow underlyingPopup;
    private ChartDrawable chartDrawable;
    private View chartView;
    /**
     * Chart subscription built by requestChart. handleQuoteStruct forwards or queues I5 records
     * through it, and removeRequest unsubscribes its symbol and display code.
     */
    private QuoteRequest chartRequest;
    private TimeRange quoteData;
    /**
     * Value of key 85, with a trailing space when non-empty. It is placed in front of the 436 text
     * in index mode. updateUI overwrites it with the map string, which already carries that space.
     */
    private String currencyPrefix = "";
    /**
     * Loads chart data into chartDrawable for chartView. Created once in initViews; requestChart
     * gives it a new callback target and starts a load, and handleQuoteStruct feeds it live
     * records.
     */
    DataLoader quoteUi;
    private String field78Raw;
    private String field420Raw;
    private String field419Raw;
    private TransTextView tipsText;
    private PriceLimitDrawable priceLimitDrawable;
    private View priceLimitView;
    /**
     * Secondary codes subscribed with extraFields. prepareRequestFields hands the previous codes
     * to RequestCommand.cacheCodeNameLists and clears them, and requestQuote then adds the codes
     * for the new quote.
     */
    private List<String> extraCodes = new ArrayList<>();
    private List<String> extraFields = new ArrayList<>();
    /**
     * Value of key 210 with a trailing space when non-empty, placed in front of the 209 and 44
     * texts for stock codes.
     */
    String field210Prefix = "";
    /**
     * Latest bid, ask and 9 to 12 strings. They are kept so that setPairColors and showQuoteBadges
     * always receive a full set, even when an update brings only some of these keys.
     */
    String bidPrice;
    String askPrice;
    String field9Value;
    String field10Value;
    String field11Value;
    String field12Value;
    /**
     * Previous-close strings for the main, dtdc and underlying codes. updateUI shows them when the
     * matching nominal text is empty; resetViews empties them.
     */
    String prevClose;
    String dtdcPrevClose;
    String underlyingPrevClose;
    /**
     * Inline levels from keys 499 and 501, and their suffix texts from 500 and 502. -1 marks a
     * level not received yet. updateUI compares the two levels only when both are non-negative.
     */
    private String primaryLevelSuffix;
    private String secondaryLevelSuffix;
    private double primaryLevel = -1.0;
    private double secondaryLevel = -1.0;
    /**
     * Time of the latest requestChart call. It is passed to quoteUi.loadInBackground along with
     * the request; -1 means no chart has been requested.
     */
    private long chartRequestTime = -1L;

    // Value of the user's holding = nominal price * held quantity
    private void updateHoldingValue() {
        // Runs only when both the nominal text and the quantity text are pure digits once dots and
        // commas are removed, so a minus sign, a dash or letters skip the update and leave the
        // previous value. Commas are stripped before parsing and the product is formatted with
        // grouping and no decimals. For example, nominal 12.5 and quantity 2,000 give 25000, shown
        // as 25,000. A parse failure shows 0. It is called after every nominal change and after
        // the holding quantity arrives.
        TransTextView nominal = nominalText;
        if (nominal != null && nominal.getText() != null) {
            TransTextView quantity = holdingQuantityText;
            if (quantity != null && quantity.getText() != null
                    && TextUtils.isDigitsOnly(nominalText.getText().toString().replace(".", "").replace(",", ""))
                    && TextUtils.isDigitsOnly(holdingQuantityText.getText().toString().replace(".", "").replace(",", ""))) {
                Double value;
                try {
                    value = Double.valueOf(nominalText.getText().toString().replace(",", ""))
                            * Double.valueOf(holdingQuantityText.getText().toString().replace(",", ""));
                } catch (Exception e) {
                    value = 0.0;
                }
                holdingValueText.setText(new DecimalFormat("#,##0").format(value));
            }
        }
    }

    /**
     * Returns the page to a blank state between codes. It clears the cached previous closes and
     * inline levels, hides arrows, badges and optional rows, empties every value text, and removes
     * all children of spreadLayout, rangeViewLayout and statusItemsLayout. Removing
     * rangeViewLayout's children detaches auctionRangeView and referenceRangeView, so the
     * getParent() == null test in updateUI attaches them again when new flags arrive. initialized
     * is not touched, so updates for the new code are drawn as soon as they come.
     */
    private void resetViews() {
        underlyingPrevClose = "";
        dtdcPrevClose = "";
        prevClose = "";
        hasDividend = false;
        secondaryLevelSuffix = "";
        primaryLevelSuffix = "";
        secondaryLevel = -1.0;
        primaryLevel = -1.0;
        View[] views = {changeArrow, underlyingArrow, aShareArrow, dtdcArrow, relatedArrow, statusText, phaseText,
                reminderText, spreadLayout, underlyingLayout, holdingLayout, bidRatioBar, askRatioBar};
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        summaryAdapter.clear();
        PriceLimitDrawable limitDrawable = priceLimitDrawable;
        if (limitDrawable != null) {
            limitDrawable.reset();
        }
        TransTextView[] textViews = {statusText, reminderText, nominalText, changeText, changePercentText, bidPriceText,
                askPriceText, field54Text, prevCloseText, buyPriceText, sellPriceText, holdingQuantityText,
                holdingValueText, turnoverText, volumeText, field39Text, sharesText, priceRangeText, marketValueText,
                currencyText, field43Text, field55Text, field57Text, field56Text, field209Text, field44Text, field436Text,
                field289Text, percentValueText, field9Text, field10Text, field11Text, field12Text, field18Text,
                field78Text, extraValueText, field70DateText, mainInfoValueText, firstInfoValue, secondInfoValue,
                thirdInfoValue, fourthInfoValue, field75Text, field76Text, field22Text, field80Text, aShareCodeText,
                dtdcCodeText, aShareNominalText, dtdcNominalText, relatedPriceText, aShareChangeText, dtdcChangeText,
                relatedChangeText, dtdcCurrencyText, dividendParticularsText, dividendReleaseDateText,
                dividendExDateText, dividendPayableDateText, vwapText, brokerVwapText, field5Text, field6Text,
                field7Text, field418Text, field419Text, field8Text, field21DateText, field417Text, field227Text,
                askRatioText, bidRatioText, bidTotalText, askTotalText};
        for (TransTextView textView : textViews) {
            if (textView != null) {
                textView.setText("");
            }
        }
        referenceRangeView.reset();
        auctionRangeView.reset();
        TextView nameView = underlyingNameText;
        if (nameView != null) {
            nameView.setText("");
        }
        LinearLayout[] layouts = {spreadLayout, rangeViewLayout, statusItemsLayout};
        for (ViewGroup group : layouts) {
            if (group != null) {
                group.removeAllViews();
            }
        }
        // With both flags cleared, handleStockData skips the auction and reference groups until
        // 525 or 435 arrives again.
        referenceFlag = null;
        auctionFlag = null;
        AppHelper.setTextWithColor(bidLabelText, ResStrings.bid_label, textColorBase);
        AppHelper.setTextWithColor(askLabelText, ResStrings.ask_label, textColorBase);
        multiContractRows.clear();
        // The adapter receives the emptied list with scale 0, so the multi-contract list stays
        // blank until the next response.
        multiContractAdapter.setRows(multiContractRows, 0.0);
        // A null queue clears both depth text groups and their bars.
        StockDisplayUtil.bindRatioBars(bidDepthTexts, null, bidDepthLayout);
        StockDisplayUtil.bindRatioBars(askDepthTexts, null, askDepthLayout);
        panelExpanded = true;
    }

    /**
     * Builds and sends every subscription for the active code. prepareRequestFields must run
     * first: it resets codes and fieldList and empties extraCodes, which this method then fills.
     * marketType 0 adds indexFields or stockFields and the aShare and dtdc codes found by
     * _refreshUI. Type 1 adds the inline or normal warrant list, and any other type adds
     * cbbcFields. Both non-zero cases add the underlying code when there is one.
     */
    private void requestQuote() {
        // Clears the chart source and reference price so the previous code's line is not drawn
        // under the new quote.
        chartDrawable.setDataSource(null);
        chartDrawable.setRefPrice(null);
        prepareRequestFields();
        int quoteType = QuotePageFragment.marketType;
        if (quoteType == 0) {
            if (isIndexMode) {
                Collections.addAll(fieldList, indexFields);
            } else {
                Collections.addAll(fieldList, stockFields);
            }
            if (hasAShare) {
                extraCodes.add(aShareCode);
            }
            if (hasDtdc) {
                extraCodes.add(dtdcCode);
            }
        } else {
            if (quoteType == 1) {
                Collections.addAll(fieldList, isInlineWarrant ? inlineWarrantFields : warrantFields);
            } else {
                Collections.addAll(fieldList, cbbcFields);
            }
            if (!TextUtils.isEmpty(underlyingCode)) {
                extraCodes.add(underlyingCode);
            }
        }
        // The main list is sent first, then the chart request, then the extra code list; the
        // holding, multi-contract and dividend requests follow, each on its own.
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
        requestChart(AppHelper.getActiveQuoteCode(), commandType);
        RequestCommand.submitCodeListRequest(extraCodes, extraFields, commandType);
        requestHolding();
        requestMultiContract();
        requestDividend();
    }

    /**
     * Fetches dividend data over HTTP for the active code, using the notification language; no
     * error listener is passed. The parsed response is a list whose third element, when present,
     * is a list of maps. Only the first map is shown, read through the keys particulars,
     * releasedate, exdate and payabledate. A response with fewer than three elements, or with an
     * empty list, shows noDividendText and hides the arrow and the detail rows.
     */
    private void requestDividend() {
        String url = AppHelper.getString(ResStrings.dividend_url) + AppHelper.getActiveQuoteCode() + "&lang="
                + SettingHelper.getNotificationLanCode();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Object> list = new ResponseParser().parseCodeNameResponse(response);
                QuoteDetailFragment4.this.dividendList.clear();
                // Index 2 is read only when the list has at least three elements; otherwise
                // dividendList stays empty after the clear above.
                if (list.size() >= 3) {
                    QuoteDetailFragment4.this.dividendList = (ArrayList) list.get(2);
                }
                if (QuoteDetailFragment4.this.dividendList.size() != 0) {
                    QuoteDetailFragment4.this.hasDividend = true;
                    QuoteDetailFragment4.this.noDividendText.setVisibility(View.GONE);
                    QuoteDetailFragment4.this.dividendArrow.setVisibility(View.VISIBLE);
                    QuoteDetailFragment4.this.dividendLayout.setVisibility(View.VISIBLE);
                    // Only the first row is displayed; the later rows stay in dividendList.
                    HashMap map = (HashMap) QuoteDetailFragment4.this.dividendList.get(0);
                    QuoteDetailFragment4.this.dividendParticularsText.setText((String) map.get("particulars"));
                    QuoteDetailFragment4.this.dividendReleaseDateText.setText((String) map.get("releasedate"));
                    QuoteDetailFragment4.this.dividendExDateText.setText((String) map.get("exdate"));
                    QuoteDetailFragment4.this.dividendPayableDateText.setText((String) map.get("payabledate"));
                } else {
                    QuoteDetailFragment4.this.hasDividend = false;
                    QuoteDetailFragment4.this.noDividendText.setVisibility(View.VISIBLE);
                    QuoteDetailFragment4.this.dividendArrow.setVisibility(View.GONE);
                    QuoteDetailFragment4.this.dividendLayout.setVisibility(View.GONE);
                }
            }
        }, null, url, null);
    }

    /**
     * Requests multi-contract rows for the active code with the token, the user id and limit=5 in
     * the query. Each response line is split on commas and kept. The largest sum of columns 2 and
     * 3 becomes the scale: for lines "x,y,100,50" and "x,y,30,200" the sums are 150 and 230, so
     * multiContractMax becomes 230 and both rows go to the adapter.
     */
    private void requestMultiContract() {
        String url = AppHelper.getString(ResStrings.multi_contract_url) + AppHelper.getActiveQuoteCode() + "&token="
                + AppHelper.getNormalToken() + "&uid=" + AppHelper.userId + "&limit=5";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                QuoteDetailFragment4.this.multiContractRows.clear();
                if (response != null && response.length() > 0) {
                    // The maximum is reset only when the response has text. An empty or null
                    // response clears the rows and passes the previous maximum to the adapter.
                    QuoteDetailFragment4.this.multiContractMax = 0.0;
                    String[] lines = response.split("\\n");
                    if (lines != null && lines.length > 0) {
                        for (int i = 0; i < lines.length; i++) {
                            String[] columns = lines[i].toString().split("\\,");
                            try {
                                // A line with three or fewer columns is still added but never
                                // affects the maximum. An exception during parsing is printed and
                                // that line is left out.
                                if (columns.length > 3 && StringUtil.parseDouble(columns[2])
                                        + StringUtil.parseDouble(columns[3]) > QuoteDetailFragment4.this.multiContractMax) {
                                    QuoteDetailFragment4.this.multiContractMax = StringUtil.parseDouble(columns[2])
                                            + StringUtil.parseDouble(columns[3]);
                                }
                                QuoteDetailFragment4.this.multiContractRows.add(columns);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                QuoteDetailFragment4.this.multiContractAdapter.setRows(QuoteDetailFragment4.this.multiContractRows,
                        QuoteDetailFragment4.this.multiContractMax);
            }
        }, null, url, null);
    }

    /**
     * Resets the main subscription to the active code alone. The expanded tickerFields come first
     * in fieldList and the common fields follow, so the type-specific fields that requestQuote
     * adds end up last. Previous extra codes and extraFields go to
     * RequestCommand.cacheCodeNameLists, the same call removeRequest makes for the main lists,
     * before extraCodes is cleared. extraFields is then refilled from extraCodeFields.
     */
    private void prepareRequestFields() {
        codes.clear();
        codes.add(AppHelper.getActiveQuoteCode());
        fieldList.clear();
        ArrayList<String> list = new ArrayList<>();
        String[] tickerFields = this.tickerFields;
        for (String field : tickerFields) {
            list.add(field);
        }
        // expandCodes receives codes, which by this point holds only the active code.
        fieldList.addAll(AppHelper.expandCodes(list, false, codes));
        for (String field : commonFields) {
            fieldList.add(field);
        }
        // The cache call is skipped when there were no extra codes, for example after an index
        // quote with no dtdc mapping.
        if (extraCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(extraCodes, extraFields);
            extraCodes.clear();
        }
        extraFields.clear();
        String[] extraCodeFields = this.extraCodeFields;
        for (String field : extraCodeFields) {
            extraFields.add(field);
        }
    }

    /**
     * Binds the views of the main layout that exist for every quote type and wires their
     * listeners; views inside the four detail layouts are bound later in _refreshUI. Colours and
     * the buy/sell backgrounds come from one styled-attribute array, which is recycled right after
     * reading. The method reads priceLimitView from inlineWarrantView, so onCreateView must
     * inflate that layout before calling it.
     */
    private void initViews(View view) {
        TypedArray array = AppHelper.appContext.obtainStyledAttributes(new int[]{ResAttrs.text_color_main,
                ResAttrs.text_color_secondary, ResAttrs.buy_background, ResAttrs.sell_background});
        // Indexes 0 to 3 follow the order of the attribute array above; the second argument of
        // getColor is the fallback used when the theme lacks the attribute.
        textColorBase = array.getColor(0, -16777216);
        textColorBase2 = array.getColor(1, -16777216);
        Drawable buyBackground = array.getDrawable(2);
        Drawable sellBackground = array.getDrawable(3);
        array.recycle();
        code108 = new String[]{"4", "9", "19", "40"};
        ratioBarLayout = (LinearLayout) view.findViewById(ResIds.ratio_bar_layout);
        bidRatioBar = (TransTextView) view.findViewById(ResIds.bid_ratio_bar);
        askRatioBar = (TransTextView) view.findViewById(ResIds.ask_ratio_bar);
        askRatioText = (TransTextView) view.findViewById(ResIds.ask_ratio_text);
        bidRatioText = (TransTextView) view.findViewById(ResIds.bid_ratio_text);
        AppHelper.applyTextSize(askRatioText, 14.0F);
        AppHelper.applyTextSize(bidRatioText, 14.0F);
        bidTotalText = (TransTextView) view.findViewById(ResIds.bid_total_text);
        askTotalText = (TransTextView) view.findViewById(ResIds.ask_total_text);
        AppHelper.applyTextSize(bidTotalText, 16.0F);
        AppHelper.applyTextSize(askTotalText, 16.0F);
        (tradeListView = (MyListViewItemNoMove) view.findViewById(ResIds.trade_list)).setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the list still handles every touch itself. The listener only
            // decides whether the parent may intercept, and allows it again for any action other
            // than 0 (down) and 2 (move), such as up or cancel.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // keep the parent scroll view from stealing down/move events
                if (action != 0 && action != 2) {
                    QuoteDetailFragment4.this.tradeListView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    QuoteDetailFragment4.this.tradeListView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Row height in pixels is font scale × 20 × density, truncated by the int cast. For
        // example, 1.3 × 20 × 2.75 = 71.5 becomes 71.
        tradeRowHeight = (int) (AppHelper.getFontScale() * 20.0F * AppHelper.density);
        SummaryAdapter adapter = summaryAdapter = new SummaryAdapter(inflater, tradeRowHeight, false);
        tradeListView.setAdapter(adapter);
        (quoteScrollView = (MyScrollView) view.findViewById(ResIds.quote_scroll_view)).setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            // Posts only on transitions. Reaching offset 0 while collapsed posts true, and any
            // positive offset while expanded posts false; repeated events in the same state post
            // nothing. Because of the early return, a collapse is never posted in the same call as
            // an expand.
            @Override
            public void onVerticalScroll(int scrollY) {
                if (scrollY == 0) {
                    QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                    if (!fragment.panelExpanded) {
                        fragment.panelExpanded = true;
                        LiveDataRegistry.getInstance().getLiveData("quote_panel_change")
                                .setValue(QuoteDetailFragment4.this.panelExpanded);
                        return;
                    }
                }
                if (scrollY > 0) {
                    QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                    if (fragment.panelExpanded) {
                        fragment.panelExpanded = false;
                        LiveDataRegistry.getInstance().getLiveData("quote_panel_change")
                                .setValue(QuoteDetailFragment4.this.panelExpanded);
                    }
                }
            }
        });
        // initPullToRefresh must run before swipe is read. The scroll view is linked to swipe only
        // when pulling is enabled.
        initPullToRefresh(view);
        if (swipe.getPullable()) {
            quoteScrollView.setSwipe(swipe);
        }
        statusText = (TransTextView) view.findViewById(ResIds.status_text);
        phaseText = (TransTextView) view.findViewById(ResIds.phase_text);
        reminderText = (TransTextView) view.findViewById(ResIds.reminder_text);
        currencyText = (TransTextView) view.findViewById(ResIds.currency_text);
        spreadLayout = (LinearLayout) view.findViewById(ResIds.spread_layout);
        nominalText = (TransTextView) view.findViewById(ResIds.nominal_text);
        changeText = (TransTextView) view.findViewById(ResIds.change_text);
        changePercentText = (TransTextView) view.findViewById(ResIds.change_percent_text);
        changeArrow = (ImageView) view.findViewById(ResIds.change_arrow);
        bidPriceText = (TransTextView) view.findViewById(ResIds.bid_price_text);
        askPriceText = (TransTextView) view.findViewById(ResIds.ask_price_text);
        bidLabelText = (TransTextView) view.findViewById(ResIds.bid_label_text);
        askLabelText = (TransTextView) view.findViewById(ResIds.ask_label_text);
        field54Text = (TransTextView) view.findViewById(ResIds.field54_text);
        prevCloseText = (TransTextView) view.findViewById(ResIds.prev_close_text);
        buyPriceText = (TransTextView) view.findViewById(ResIds.buy_price_text);
        sellPriceText = (TransTextView) view.findViewById(ResIds.sell_price_text);
        buyLabelText = (TransTextView) view.findViewById(ResIds.buy_label_text);
        sellLabelText = (TransTextView) view.findViewById(ResIds.sell_label_text);
        buyLabelText.setText(AppHelper.getString(ResStrings.buy_label));
        sellLabelText.setText(AppHelper.getString(ResStrings.sell_label));
        holdingLayout = (LinearLayout) view.findViewById(ResIds.holding_layout);
        holdingQuantityText = (TransTextView) view.findViewById(ResIds.holding_quantity_text);
        holdingValueText = (TransTextView) view.findViewById(ResIds.holding_value_text);
        turnoverText = (TransTextView) view.findViewById(ResIds.turnover_text);
        volumeText = (TransTextView) view.findViewById(ResIds.volume_text);
        field39Text = (TransTextView) view.findViewById(ResIds.field39_text);
        sharesText = (TransTextView) view.findViewById(ResIds.shares_text);
        priceRangeText = (TransTextView) view.findViewById(ResIds.price_range_text);
        marketValueText = (TransTextView) view.findViewById(ResIds.market_value_text);
        detailContainer = (LinearLayout) view.findViewById(ResIds.detail_container);
        bidDepthLayout = (LinearLayout) view.findViewById(ResIds.bid_depth_layout);
        askDepthLayout = (LinearLayout) view.findViewById(ResIds.ask_depth_layout);
        bidDepthText0 = (TransTextView) view.findViewById(ResIds.bid_depth_text0);
        bidDepthText1 = (TransTextView) view.findViewById(ResIds.bid_depth_text1);
        bidDepthText3 = (TransTextView) view.findViewById(ResIds.bid_depth_text3);
        TransTextView bidText2 = bidDepthText2 = (TransTextView) view.findViewById(ResIds.bid_depth_text2);
        bidDepthTexts = new TransTextView[]{bidDepthText0, bidDepthText1, bidText2, bidDepthText3};
        vwapText = (TransTextView) view.findViewById(ResIds.vwap_text);
        brokerVwapText = (TransTextView) view.findViewById(ResIds.broker_vwap_text);
        askDepthText0 = (TransTextView) view.findViewById(ResIds.ask_depth_text0);
        askDepthText1 = (TransTextView) view.findViewById(ResIds.ask_depth_text1);
        askDepthText3 = (TransTextView) view.findViewById(ResIds.ask_depth_text3);
        TransTextView askText2 = askDepthText2 = (TransTextView) view.findViewById(ResIds.ask_depth_text2);
        askDepthTexts = new TransTextView[]{askDepthText0, askDepthText1, askText2, askDepthText3};
        buyLayout = (LinearLayout) view.findViewById(ResIds.buy_layout);
        sellLayout = (LinearLayout) view.findViewById(ResIds.sell_layout);
        // The order shortcuts exist only when the feature is not disabled. Otherwise the buy/sell
        // rows keep their layout styling and have no click handlers.
        if (!AppHelper.isFeatureDisabled()) {
            AppHelper.setBackgroundCompat(buyLayout, buyBackground);
            AppHelper.setBackgroundCompat(sellLayout, sellBackground);
            buyLabelText.setTextColor(textColorBase2);
            sellLabelText.setTextColor(textColorBase2);
            buyPriceText.setTextColor(textColorBase2);
            sellPriceText.setTextColor(textColorBase2);
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                    // The price is whatever the buy price text shows, parsed by
                    // StringUtil.parseDouble. "B" and "S" are the side codes openOrder passes on
                    // as BID_ASK.
                    fragment.openOrder("B", StringUtil.parseDouble(fragment.buyPriceText.getText().toString()));
                }
            });
            sellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                    fragment.openOrder("S", StringUtil.parseDouble(fragment.sellPriceText.getText().toString()));
                }
            });
        }
        rangeViewLayout = (LinearLayout) view.findViewById(ResIds.range_view_layout);
        (tradeHintLayout = (LinearLayout) view.findViewById(ResIds.trade_hint_layout)).setVisibility(View.GONE);
        // The trade hint text is shown under the same condition as the order shortcuts, while its
        // wrapper layout above is always hidden.
        if (!AppHelper.isFeatureDisabled()) {
            TransTextView hintText = (TransTextView) view.findViewById(ResIds.trade_hint_text);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(AppHelper.getString(ResStrings.trade_hint));
        }
        AppHelper.resizeView(dividendArrow = (ImageView) view.findViewById(ResIds.dividend_arrow), -2, 18);
        (dividendHeaderLayout = (LinearLayout) view.findViewById(ResIds.dividend_header_layout)).setOnClickListener(new View.OnClickListener() {
            // Does nothing until a dividend response has set hasDividend. Then it logs an event,
            // points the detail child of the primary fragment at the current stock code and opens
            // the panel. The cast assumes AppHelper.primaryFragment is a QuoteFragment2 at that
            // moment.
            @Override
            public void onClick(View view) {
                if (QuoteDetailFragment4.this.hasDividend) {
                    AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickDividend");
                    QuoteFragment2 mainFragment = (QuoteFragment2) AppHelper.primaryFragment;
                    mainFragment.detailChild.code = QuotePageFragment.stockCode;
                    mainFragment.showDetailPanel();
                }
            }
        });
        noDividendText = (TransTextView) view.findViewById(ResIds.no_dividend_text);
        dividendLayout = (LinearLayout) view.findViewById(ResIds.dividend_layout);
        dividendParticularsText = (TransTextView) view.findViewById(ResIds.dividend_particulars_text);
        dividendReleaseDateText = (TransTextView) view.findViewById(ResIds.dividend_release_date_text);
        dividendExDateText = (TransTextView) view.findViewById(ResIds.dividend_ex_date_text);
        dividendPayableDateText = (TransTextView) view.findViewById(ResIds.dividend_payable_date_text);
        multiContractListView = (MyListView) view.findViewById(ResIds.multi_contract_list);
        TurnoverAdapter turnoverAdapter = multiContractAdapter = new TurnoverAdapter();
        multiContractListView.setAdapter(turnoverAdapter);
        multiContractListView.setFocusable(false);
        (tipsText = (TransTextView) view.findViewById(ResIds.tips_text)).setOnClickListener(new View.OnClickListener() {
            // togglePreviewPopup returns the popup to keep, so quotePopup holds the current window
            // for the next toggle and for onDestroyView.
            @Override
            public void onClick(View view) {
                QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                fragment.quotePopup = StockDisplayUtil.togglePreviewPopup(fragment.getView(),
                        QuoteDetailFragment4.this.quotePopup);
            }
        });
        // The chart area is resized, and the chart view is given a software layer before
        // ChartDrawable becomes its background.
        AppHelper.resizeView(view.findViewById(ResIds.chart_container), -1, 220);
        (chartView = view.findViewById(ResIds.chart_view)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ChartDrawable drawable = chartDrawable = new ChartDrawable();
        chartView.setBackgroundDrawable(drawable);
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the back-navigation flag before opening the full chart with display code
                // "I5", the same code requestChart subscribes.
                AppHelper.isChartBackNav = true;
                AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), "I5");
            }
        });
        // quoteUi is created once here and reused for every code; requestChart only gives it a new
        // callback target and request.
        quoteUi = new DataLoader(chartView, chartDrawable);
        // priceLimitView belongs to inlineWarrantView, not to the main layout, and _refreshUI
        // shows it only when the inline layout is chosen.
        AppHelper.resizeView(priceLimitView = inlineWarrantView.findViewById(ResIds.price_limit_view), 0,
                PriceLimitDrawable.DEFAULT_SIZE);
        (priceLimitDrawable = new PriceLimitDrawable()).setAutoPercent(false);
        AppHelper.setBackgroundCompat(priceLimitView, priceLimitDrawable);
    }

    /**
     * Starts the order screen through the quote store with one bundle: the current stock code, the
     * side, the given price and a fixed set of flags. The keys and flag values are literals here
     * and are passed through as they are.
     */
    private void openOrder(String bidAsk, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_TAB", true);
        bundle.putString("STOCK_CODE", QuotePageFragment.stockCode);
        bundle.putString("BID_ASK", bidAsk);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putString("ALLOW_ACTION", "C");
        bundle.putDouble("PRICE", price);
        bundle.putBoolean("FLOAT_WIN", true);
        bundle.putBoolean("RT_QUOTE", false);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putBoolean("ISQUOTE", true);
        intent.putExtras(bundle);
        AppHelper.getQuoteStore().startWithExtras(intent);
    }

    /**
     * Asks for the portfolio position of the active code, padded to width 5 by
     * StringUtil.padLeadingZeros, with mHandler passed along; _refreshUI handles a PortfolioItem
     * under message 666666. Nothing is sent when the feature is disabled or no fragmentNavigator
     * is registered.
     */
    private void requestHolding() {
        if (!AppHelper.isFeatureDisabled()) {
            FragmentNavigator loader = AppHelper.fragmentNavigator;
            if (loader != null) {
                loader.queryPortfolio(mHandler, StringUtil.padLeadingZeros(AppHelper.getActiveQuoteCode(), 5), "HKG");
            }
        }
    }

    /**
     * Starts a fresh chart load for the given code. It stamps chartRequestTime, builds a
     * QuoteRequest with display code "I5", loads any stored range data through
     * ChartDataUtil.loadStock and makes it quoteUi's callback target. The drawable is cleared
     * again before loadInBackground so nothing from the last code shows while the load runs. Live
     * I5 records that arrive before chartRequest has a callback are queued by handleQuoteStruct.
     */
    private void requestChart(String code, String command) {
        chartRequestTime = System.currentTimeMillis();
        (chartRequest = new QuoteRequest()).setSymbol(code);
        chartRequest.setDisplayCode("I5");
        TimeRange range = quoteData = ChartDataUtil.loadStock(code);
        quoteUi.setCallback(range);
        chartDrawable.setDataSource(null);
        chartDrawable.setRefPrice(null);
        quoteUi.loadInBackground(chartRequest, command, chartRequestTime);
    }

    /**
     * Formats the aShare code's nominal, change and percent under a_nominal, a_chg and a_chgpre,
     * with 2 decimals. A null value becomes an empty string. The percent is wrapped in parentheses
     * with a percent sign, so updateUI can append it directly to the change text.
     */
    private void handleAShareData(Map<String, Object> source, Map<String, Object> target) {
        boolean containsKey = source.containsKey("34");
        String empty = "";
        if (containsKey) {
            target.put("a_nominal", source.get("34") == null ? "" : StringUtil.formatFixed4(source.get("34"), 2));
        }
        if (source.containsKey("40")) {
            target.put("a_chg", source.get("40") == null ? "" : StringUtil.formatDecimalWithSign(source.get("40"), 2, true));
        }
        if (source.containsKey("36")) {
            target.put("a_chgpre",
                    source.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(source.get("36"), 2, true) + "%)" : empty);
        }
    }

    /**
     * Does the same for the dtdc code, with 3 decimals for nominal and change. The previous close
     * is not put in the map; it is stored in dtdcPrevClose, which updateUI shows when dtdc_nominal
     * is empty. Key 85 becomes dtdc_currency through getMapStringStripped.
     */
    private void handleDtdcData(Map<String, Object> source, Map<String, Object> target) {
        if (source.containsKey("85")) {
            target.put("dtdc_currency", StockDisplayUtil.getMapStringStripped(source, "85"));
        }
        if (source.containsKey("34")) {
            target.put("dtdc_nominal", StringUtil.formatRounded(source.get("34"), 3));
        }
        if (source.containsKey("49")) {
            dtdcPrevClose = StringUtil.formatRounded(source.get("49"), 3);
        }
        boolean containsKey = source.containsKey("40");
        String empty = "";
        if (containsKey) {
            target.put("dtdc_chg", source.get("40") == null ? "" : StringUtil.formatDecimalWithSign(source.get("40"), 3, true));
        }
        if (source.containsKey("36")) {
            target.put("dtdc_chgpre",
                    source.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(source.get("36"), 2, true) + "%)" : empty);
        }
    }

    /**
     * Converts the active code's raw fields into display values in target, under the same keys,
     * plus wholevwap and brockvwap. Some results are also kept in fields for updateUI and for
     * later updates: prevClose, field9Value to field12Value, sharesCount, the raw 78/420/419
     * strings, both prefixes, the inline levels and the auction and reference values. Which keys
     * are read depends on marketType, isIndexMode and isInlineWarrant, matching the lists
     * requestQuote subscribed. Only keys present in source are written, so target holds just what
     * changed.
     */
    private void handleStockData(Map<String, Object> source, Map<String, Object> target) {
        // Only a RangeValue is passed on; updateUI checks the type again before casting.
        if (source.containsKey("87") && source.get("87") != null && source.get("87") instanceof RangeValue) {
            target.put("87", (RangeValue) source.get("87"));
        }
        // Passed on without a type check. A null value is kept, and updateUI skips a null total.
        if (source.containsKey("535")) {
            target.put("535", (ActionList) source.get("535"));
        }
        if (source.containsKey("82S1") && source.get("82S1") != null && source.get("82S1") instanceof TransactionQueue) {
            TransactionQueue ticker = (TransactionQueue) source.get("82S1");
            if (ticker != null && ticker.getEntries() != null) {
                List list = new ArrayList<>();
                Vector<OrderEntry> vector = ticker.getEntries();
                if (vector != null) {
                    // With 25 entries the loop copies indices 24 down to 5, and with 3 entries it
                    // copies 2, 1 and 0. An empty vector leaves 82S1 out of target, so the trade
                    // list keeps its previous rows.
                    int index = vector.size() - 1;
                    int count = 0;
                    // newest first, at most 20 trades
                    for (; index >= 0; index--) {
                        list.add((OrderEntry) vector.get(index));
                        if (++count == 20) {
                            break;
                        }
                    }
                    if (list.size() > 0) {
                        target.put("82S1", list);
                    }
                }
            }
        }
        if (source.containsKey("223")) {
            target.put("223", StockDisplayUtil.getMapString(source, "223"));
        }
        if (source.containsKey("286")) {
            target.put("286", StockDisplayUtil.getMapString(source, "286"));
        }
        if (source.containsKey("85")) {
            // A non-empty currency gets a trailing space so it can sit directly in front of a
            // number, so "X" becomes "X ". An empty one stays empty.
            if (!TextUtils.isEmpty(currencyPrefix = StockDisplayUtil.getMapStringStripped(source, "85"))) {
                currencyPrefix = currencyPrefix + " ";
            }
            target.put("85", currencyPrefix);
        }
        if (source.containsKey("34")) {
            target.put("34", StringUtil.formatRounded(source.get("34"), 3));
        }
        boolean containsKey = source.containsKey("40");
        String periodText = "";
        if (containsKey) {
            target.put("40", source.get("40") == null ? "" : StringUtil.formatDecimalWithSign(source.get("40"), 3, true));
        }
        if (source.containsKey("36")) {
            target.put("36", source.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(source.get("36"), 2, true) + "%)");
        }
        if (source.containsKey("41")) {
            target.put("41", StringUtil.formatRounded(source.get("41"), 3));
        }
        if (source.containsKey("42")) {
            target.put("42", StringUtil.formatRounded(source.get("42"), 3));
        }
        if (source.containsKey("54")) {
            target.put("54", StringUtil.formatRounded(source.get("54"), 3));
        }
        if (source.containsKey("49")) {
            // prevClose is also the text shown when the nominal is empty.
            target.put("49", prevClose = StringUtil.formatRounded(source.get("49"), 3));
        }
        if (source.containsKey("9")) {
            // field9Value to field12Value outlive this update, so bid and ask colouring can use
            // them when 41 or 42 arrives alone.
            target.put("9", field9Value = StringUtil.formatRounded(source.get("9"), 3));
        }
        if (source.containsKey("10")) {
            target.put("10", field10Value = StringUtil.formatRounded(source.get("10"), 3));
        }
        if (source.containsKey("11")) {
            target.put("11", field11Value = StringUtil.formatRounded(source.get("11"), 3));
        }
        if (source.containsKey("12")) {
            target.put("12", field12Value = StringUtil.formatRounded(source.get("12"), 3));
        }
        if (source.containsKey("53")) {
            target.put("53", StringUtil.formatRounded(source.get("53"), 3));
        }
        if (source.containsKey("52")) {
            target.put("52", StringUtil.formatRounded(source.get("52"), 3));
        }
        if (source.containsKey("37")) {
            target.put("37", source.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("37"), 2));
        }
        if (source.containsKey("38")) {
            target.put("38", source.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("38"), 2));
        }
        // Whole-day value of key 37 divided by key 38, both read through toString and parsed as
        // doubles, then formatted with formatFixed4. It is computed only when both keys are in
        // this update and non-empty; for example, 1250000 and 50000 give 25.0 before formatting.
        if (source.containsKey("38") && source.containsKey("37") && source.get("38") != null
                && !source.get("38").equals("") && source.get("37") != null && !source.get("37").equals("")) {
            target.put("wholevwap", StringUtil.formatFixed4(
                    Double.valueOf(source.get("37").toString()) / Double.valueOf(source.get("38").toString()), 3));
        }
        if (source.containsKey("39")) {
            target.put("39", source.get("39") == null ? "" : source.get("39").toString());
        }
        if (source.containsKey("84")) {
            if (source.get("84") != null) {
                // sharesCount keeps its old value when 84 is null, while the text is cleared.
                sharesCount = (Long) source.get("84");
            }
            target.put("84", source.get("84") == null ? "" : source.get("84").toString());
        }
        if (source.containsKey("86")) {
            // The pipe becomes a slash, then the two halves are formatted and swapped: "a|b" is
            // shown as b/a, and a single value v as "/v". Three or more parts keep the slashed
            // text unformatted.
            String range;
            if (source.get("86") != null) {
                range = ((String) source.get("86")).replace("|", "/");
                String[] parts = range.split("/");
                if (parts.length == 2) {
                    range = StringUtil.formatFixed4(parts[1], 3) + "/" + StringUtil.formatFixed4(parts[0], 3);
                } else if (parts.length == 1) {
                    range = "/" + StringUtil.formatFixed4(parts[0], 3);
                }
            } else {
                range = "";
            }
            target.put("86", range);
        }
        // Stock and index keys. The else branch handles every other marketType, using the
        // warrant-style keys.
        if (QuotePageFragment.marketType == 0) {
            if (source.containsKey("227")) {
                target.put("227", StockDisplayUtil.getMapString(source, "227"));
            }
            if (source.containsKey("78")) {
                // The raw text of 78, 420 and 419 is kept apart from the formatted text because
                // applyTurnoverColor needs the unformatted values.
                field78Raw = source.get("78") == null ? "" : source.get("78").toString();
                target.put("78", source.get("78") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("78"), 2));
            }
            if (source.containsKey("420")) {
                field420Raw = source.get("420") == null ? "" : source.get("420").toString();
                target.put("420", source.get("420") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("420"), 2));
            }
            if (source.containsKey("18")) {
                target.put("18", source.get("18") == null ? "" : StringUtil.formatAbbreviatedUnits((Double) source.get("18"), 2));
            }
            if (source.containsKey("418")) {
                target.put("418", source.get("418") == null ? "" : StringUtil.formatFixed4(source.get("418"), 3));
            }
            if (source.containsKey("419")) {
                field419Raw = source.get("419") == null ? "" : source.get("419").toString();
                target.put("419", source.get("419") == null ? "" : StringUtil.formatFixed4(source.get("419"), 2) + "%");
            }
            if (source.containsKey("5")) {
                target.put("5", source.get("5") == null ? "" : StringUtil.formatFixed4(source.get("5"), 3));
            }
            if (source.containsKey("6")) {
                target.put("6", source.get("6") == null ? "" : StringUtil.formatFixed4(source.get("6"), 3));
            }
            if (source.containsKey("7")) {
                target.put("7", source.get("7") == null ? "" : StringUtil.formatFixed4(source.get("7"), 3));
            }
            if (source.containsKey("8")) {
                target.put("8", source.get("8") == null ? "" : StringUtil.formatFixed4(source.get("8"), 3));
            }
            if (source.containsKey("55")) {
                target.put("55", source.get("55") == null ? "" : StringUtil.formatFixed4(source.get("55"), 2) + "%");
            }
            if (source.containsKey("56")) {
                target.put("56", source.get("56") == null ? "" : StringUtil.formatFixed4(source.get("56"), 2) + "%");
            }
            if (source.containsKey("210")) {
                // field210Prefix gets a trailing space when non-empty and is later placed in front
                // of the 209 and 44 texts.
                if (!TextUtils.isEmpty(field210Prefix = StockDisplayUtil.getMapString(source, "210"))) {
                    field210Prefix = field210Prefix + " ";
                }
                target.put("210", field210Prefix);
            }
            // Index mode reads 289, 421 and 436; the stock side reads 43, 57, 209, 44, 91 and 90.
            if (isIndexMode) {
                if (source.containsKey("289")) {
                    target.put("289", StringUtil.formatRounded(source.get("289"), 3));
                }
                if (source.containsKey("421")) {
                    target.put("421", source.get("421") == null ? "" : StringUtil.formatDecimalWithSign(source.get("421"), 2, true) + "%");
                }
                if (source.containsKey("436")) {
                    target.put("436", source.get("436") == null ? "" : StringUtil.formatFixed4(source.get("436"), 2));
                }
            } else {
                if (source.containsKey("43")) {
                    target.put("43", source.get("43") == null ? "" : StringUtil.formatFixed4(source.get("43"), 2));
                }
                if (source.containsKey("57")) {
                    target.put("57", source.get("57") == null ? "" : StringUtil.formatFixed4(source.get("57"), 2));
                }
                if (source.containsKey("209")) {
                    target.put("209", StringUtil.formatRounded(source.get("209"), 3));
                }
                if (source.containsKey("44")) {
                    target.put("44", source.get("44") == null ? "" : StringUtil.formatFixed4(source.get("44"), 3));
                }
                if (source.containsKey("91")) {
                    target.put("91", source.get("91") == null ? "" : "(" + StringUtil.formatDecimalWithSign(source.get("91"), 2, true) + "%)");
                }
                if (source.containsKey("90")) {
                    target.put("90", StringUtil.formatRounded(source.get("90"), 3));
                }
            }
        } else {
            if (source.containsKey("75")) {
                target.put("75", source.get("75") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("75"), 2));
            }
            if (source.containsKey("76")) {
                target.put("76", source.get("76") == null ? "" : StringUtil.formatFixed4(source.get("76"), 2) + "%");
            }
            if (source.containsKey("22")) {
                target.put("22", source.get("22") == null ? "" : StringUtil.formatFixed4(source.get("22"), 0));
            }
            if (source.containsKey("80")) {
                target.put("80", source.get("80") == null ? "" : source.get("80").toString());
            }
            if (source.containsKey("70")) {
                target.put("70", source.get("70") == null ? "" : source.get("70").toString());
            }
            if (source.containsKey("21")) {
                target.put("21", source.get("21") == null ? "" : source.get("21").toString());
            }
            if (source.containsKey("417")) {
                target.put("417", source.get("417") == null ? "" : StringUtil.formatFixed4(source.get("417"), 3));
            }
            if (source.containsKey("5")) {
                target.put("5", source.get("5") == null ? "" : StringUtil.formatFixed4(source.get("5"), 3));
            }
            if (source.containsKey("6")) {
                target.put("6", source.get("6") == null ? "" : StringUtil.formatFixed4(source.get("6"), 3));
            }
            if (source.containsKey("7")) {
                target.put("7", source.get("7") == null ? "" : StringUtil.formatFixed4(source.get("7"), 3));
            }
            if (isInlineWarrant) {
                if (source.containsKey("495")) {
                    target.put("495", StringUtil.formatFixed4(source.get("495"), 3));
                }
                if (source.containsKey("494")) {
                    target.put("494", StringUtil.formatFixed4(source.get("494"), 3));
                }
                if (source.containsKey("499")) {
                    // primaryLevel keeps its last value when 499 is null, and target receives that
                    // double, not a string. The map entry only signals the change: updateUI reads
                    // the field and formats it itself.
                    if (source.get("499") != null) {
                        primaryLevel = (Double) source.get("499");
                    }
                    target.put("499", primaryLevel);
                }
                if (source.containsKey("500")) {
                    target.put("500", primaryLevelSuffix = StringUtil.formatDecimalWithSign(source.get("500"), 2, false));
                }
                if (source.containsKey("501")) {
                    if (source.get("501") != null) {
                        secondaryLevel = (Double) source.get("501");
                    }
                    target.put("501", secondaryLevel);
                }
                if (source.containsKey("502")) {
                    target.put("502", secondaryLevelSuffix = StringUtil.formatDecimalWithSign(source.get("502"), 2, false));
                }
                if (source.containsKey("503")) {
                    // Exactly 0.0 is shown as "0". A value that is not a Double counts as -1 and
                    // is formatted like any other, so only a true 0.0 skips
                    // formatPercentWithParens.
                    target.put("503",
                            (source.get("503") instanceof Double ? ((Double) source.get("503")).doubleValue() : -1.0) == 0.0
                            ? "0" : StringUtil.formatPercentWithParens(source.get("503"), 2, false, false));
                }
                if (source.containsKey("498")) {
                    target.put("498", StringUtil.formatPercentWithParens(source.get("498"), 2, false, false));
                }
                if (source.containsKey("504")) {
                    target.put("504", StockDisplayUtil.getMapString(source, "504"));
                }
                if (source.containsKey("505")) {
                    target.put("505", StringUtil.formatFixed4(source.get("505"), 3));
                }
            } else {
                if (source.containsKey("20")) {
                    target.put("20", source.get("20") == null ? "" : StringUtil.formatFixed4(source.get("20"), 3));
                }
                if (source.containsKey("79")) {
                    target.put("79", source.get("79") == null ? "" : StringUtil.formatDecimalWithSign(source.get("79"), 2, true) + "%");
                }
                // Within the non-inline branch, marketType 1 reads 64, 200, 66 and 68, and any
                // other type reads 28, 203, 202, 67 and 234.
                if (QuotePageFragment.marketType == 1) {
                    if (source.containsKey("64")) {
                        target.put("64", source.get("64") == null ? "" : StringUtil.formatFixed4(source.get("64"), 2) + "%");
                    }
                    if (source.containsKey("200")) {
                        target.put("200", source.get("200") == null ? "" : StringUtil.formatDecimalWithSign(source.get("200"), 2, true) + "%");
                    }
                    if (source.containsKey("66")) {
                        target.put("66", source.get("66") == null ? "" : StringUtil.formatDecimalWithSign(source.get("66"), 3, true));
                    }
                    if (source.containsKey("68")) {
                        target.put("68", source.get("68") == null ? "" : StringUtil.formatFixed4(source.get("68"), 3));
                    }
                } else {
                    if (source.containsKey("28")) {
                        target.put("28", source.get("28") == null ? "" : StringUtil.formatFixed4(source.get("28"), 3));
                    }
                    if (source.containsKey("203")) {
                        target.put("203", source.get("203") == null ? "" : StringUtil.formatFixed4(source.get("203"), 3));
                    }
                    if (source.containsKey("202")) {
                        target.put("202", source.get("202") == null ? "" : StringUtil.formatDecimalWithSign(source.get("202"), 2, true) + "%");
                    }
                    if (source.containsKey("67")) {
                        target.put("67", source.get("67") == null ? "" : StringUtil.formatFixed4(source.get("67"), 3));
                    }
                    if (source.containsKey("234")) {
                        target.put("234", StockDisplayUtil.getMapString(source, "234"));
                    }
                }
            }
        }
        if (source.containsKey("88")) {
            target.put("88", (BrokerQueue) source.get("88"));
        }
        if (source.containsKey("400")) {
            target.put("400", (BrokerQueue) source.get("400"));
        }
        // Same division as wholevwap, using 401 over 402, under the key brockvwap.
        if (source.containsKey("401") && source.containsKey("402") && source.get("402") != null
                && !source.get("402").equals("") && source.get("401") != null && !source.get("401").equals("")) {
            target.put("brockvwap", StringUtil.formatFixed4(
                    Double.valueOf(source.get("401").toString()) / Double.valueOf(source.get("402").toString()), 3));
        }
        if (source.containsKey("422")) {
            target.put("422", (VcmData) source.get("422"));
        }
        // auctionFlag persists across updates, so later maps without 525 still have their 526 to
        // 530 and 427/428 values processed while the last flag was non-blank.
        if (source.containsKey("525")) {
            target.put("525", auctionFlag = StockDisplayUtil.getMapString(source, "525"));
        }
        if (!StringUtil.isBlankOrNull(auctionFlag)) {
            if (source.containsKey("526")) {
                target.put("526", StringUtil.formatRounded(source.get("526"), 3));
            }
            if (source.containsKey("528")) {
                target.put("528", field528Value = StringUtil.formatRounded(source.get("528"), 3));
            }
            if (source.containsKey("527")) {
                target.put("527", field527Value = StringUtil.formatRounded(source.get("527"), 3));
            }
            if (source.containsKey("530")) {
                target.put("530", field530Value = StringUtil.formatRounded(source.get("530"), 3));
            }
            if (source.containsKey("529")) {
                target.put("529", field529Value = StringUtil.formatRounded(source.get("529"), 3));
            }
            if (source.containsKey("427")) {
                target.put("427", field427Value = StockDisplayUtil.getMapString(source, "427"));
            }
            // A null 428 clears the cached value instead of keeping the old one.
            if (source.containsKey("428")) {
                String value;
                if (source.get("428") == null) {
                    value = "";
                } else {
                    value = StringUtil.formatAbbreviatedUnits((Long) source.get("428"), 3);
                }
                field428Value = value;
                target.put("428", value);
            }
        }
        // When both flags are set, 427 and 428 are written twice, and the reference block's values
        // are the ones left in the fields and in target.
        if (source.containsKey("435")) {
            target.put("435", referenceFlag = StockDisplayUtil.getMapString(source, "435"));
        }
        if (!StringUtil.isBlankOrNull(referenceFlag)) {
            if (source.containsKey("424")) {
                target.put("424", StringUtil.formatRounded(source.get("424"), 3));
            }
            if (source.containsKey("425")) {
                target.put("425", field425Value = StringUtil.formatRounded(source.get("425"), 3));
            }
            if (source.containsKey("426")) {
                target.put("426", field426Value = StringUtil.formatRounded(source.get("426"), 3));
            }
            if (source.containsKey("427")) {
                target.put("427", field427Value = StockDisplayUtil.getMapString(source, "427"));
            }
            // periodText starts as an empty string, so a null 428 clears the value here too.
            if (source.containsKey("428")) {
                if (source.get("428") != null) {
                    periodText = StringUtil.formatAbbreviatedUnits((Long) source.get("428"), 3);
                }
                field428Value = periodText;
                target.put("428", periodText);
            }
        }
    }

    /**
     * Formats the underlying code's fields with 3 decimals when underlyingCode is numeric and 2
     * otherwise, so "12345" gets 3 and a code containing letters gets 2. The display name is the
     * language-specific pick among keys 2, 3 and 4. It is written only when non-empty, so an
     * update without a name keeps the old one. The previous close goes to underlyingPrevClose for
     * the fallback in updateUI.
     */
    private void handleUnderlyingData(Map<String, Object> source, Map<String, Object> target) {
        int decimals;
        if (StringUtil.isNumeric(underlyingCode)) {
            decimals = 3;
        } else {
            decimals = 2;
        }
        if (source.containsKey("2") || source.containsKey("3") || source.containsKey("4")) {
            String name = AppHelper.pickByLanguage(source.get("2"), source.get("3"), source.get("4"));
            if (!TextUtils.isEmpty(name)) {
                target.put("unname", name);
            }
        }
        boolean containsKey = source.containsKey("34");
        String empty = "";
        if (containsKey) {
            target.put("unnominal", source.get("34") == null ? "" : StringUtil.formatFixed4(source.get("34"), decimals));
        }
        if (source.containsKey("49")) {
            underlyingPrevClose = source.get("49") == null ? "" : StringUtil.formatFixed4(source.get("49"), decimals);
        }
        if (source.containsKey("40")) {
            target.put("unchg", source.get("40") == null ? "" : StringUtil.formatDecimalWithSign(source.get("40"), decimals, true));
        }
        if (source.containsKey("36")) {
            target.put("unchgpre",
                    source.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(source.get("36"), 2, true) + "%)" : empty);
        }
    }

    /**
     * Writes one update map into the views. Every section acts only on keys that are present, so a
     * map holding just a price change touches only those views. Values are already formatted
     * strings from the handle*Data methods, except the object values under 87, 535, 82S1, 88, 400
     * and 422 and the inline level doubles. Nothing happens before the layout step has set
     * initialized, or for an empty map.
     */
    private void updateUI(HashMap<String, Object> map) {
        if (initialized && map.size() != 0) {
            if (map.containsKey("87") && map.get("87") != null && map.get("87") instanceof RangeValue) {
                RangeValue ratio = (RangeValue) map.get("87");
                double bidRatio = ratio.getBidRatio();
                double askRatio = ratio.getAskRatio();
                // Widths are pixels of ratioBarLayout's current width; before layout the width is
                // 0 and the bars are hidden. With a width of 400 and a bid ratio of 0.6, the bid
                // bar is 240 px and its label reads " 60%", because the 0% pattern multiplies by
                // 100.
                double barWidth = ratioBarLayout.getWidth();
                if (barWidth > 0.0 && (bidRatio > 0.0 || askRatio > 0.0)) {
                    bidRatioBar.setVisibility(View.VISIBLE);
                    askRatioBar.setVisibility(View.VISIBLE);
                    NumberFormat format = new DecimalFormat("0%");
                    String bidPercent = format.format(bidRatio);
                    String askPercent = format.format(askRatio);
                    bidRatioText.setText(" " + bidPercent);
                    askRatioText.setText(askPercent + " ");
                    bidRatioBar.setBarSize((int) (bidRatio * barWidth), bidRatioText.getHeight());
                    askRatioBar.setBarSize((int) (barWidth * askRatio), askRatioText.getHeight());
                } else {
                    bidRatioBar.setVisibility(View.GONE);
                    askRatioBar.setVisibility(View.GONE);
                    askRatioText.setText("");
                    bidRatioText.setText("");
                }
            }
            if (map.containsKey("535")) {
                ActionList total = (ActionList) map.get("535");
                if (total != null) {
                    if (!TextUtils.isEmpty(total.getBidTotal())) {
                        // Totals are parsed with parseLongSafe and abbreviated with 0 decimals. An
                        // empty total leaves the previous text.
                        String text = StringUtil.formatAbbreviatedUnits(StringUtil.parseLongSafe(total.getBidTotal()), 0);
                        bidTotalText.setText(text);
                    }
                    if (!TextUtils.isEmpty(total.getAskTotal())) {
                        String text = StringUtil.formatAbbreviatedUnits(StringUtil.parseLongSafe(total.getAskTotal()), 0);
                        askTotalText.setText(text);
                    }
                }
            }
            if (map.containsKey("82S1")) {
                List list = (List) map.get("82S1");
                summaryAdapter.setData(list);
            }
            boolean containsKey = map.containsKey("223");
            // Starts at 1 so the price-limit view is redrawn whenever 503 is present; it is
            // overwritten only when 503 is absent.
            int needsInvalidate = 1;
            if (containsKey) {
                // setDescriptionText reports whether the reminder should be clickable. A click
                // switches the parent QuotePageFragment to page 0; a false result removes the
                // handler so a stale reminder cannot navigate.
                if (AppHelper.setDescriptionText(true, map.get("223").toString(), reminderText, false)) {
                    reminderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                            QuotePageFragment parentFragment = (QuotePageFragment) QuoteDetailFragment4.this.getParentFragment();
                            Objects.requireNonNull(parentFragment);
                            parentFragment.selectPage(0);
                        }
                    });
                } else {
                    reminderText.setOnClickListener(null);
                }
            }
            if (map.containsKey("286")) {
                AppHelper.setStatusBadge(map.get("286").toString(), statusText);
            }
            if (map.containsKey("85")) {
                // The map value already carries the trailing space that handleStockData added.
                String currency = currencyPrefix = map.get("85").toString();
                currencyText.setText(currency);
            }
            if (map.containsKey("34")) {
                String nominal = map.get("34").toString();
                // An empty nominal shows prevClose, but the market value is computed only from a
                // non-empty nominal. For example, 2,000,000 shares at 12.5 give 25000000 before
                // formatting with 0 decimals.
                nominalText.setText(StockDisplayUtil.defaultIfEmpty(nominal, prevClose));
                if (!TextUtils.isEmpty(nominal)) {
                    try {
                        double nominalValue = Double.valueOf(nominal);
                        marketValueText.setText(StringUtil.formatFixed4(Double.valueOf(sharesCount * nominalValue), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the nominal text is set, because updateHoldingValue reads the price
                // from the view.
                updateHoldingValue();
            }
            if (map.containsKey("40")) {
                String change = map.get("40").toString();
                changeText.setText(change);
                // buildPriceStyle returns the colour, arrow drawable and visibility in slots 0, 1
                // and 2. The same colour is applied to nominal, change and percent so they always
                // match.
                Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, change);
                nominalText.setTextColor((Integer) style[0]);
                changeText.setTextColor((Integer) style[0]);
                changePercentText.setTextColor((Integer) style[0]);
                AppHelper.resizeView(changeArrow, -2, 20);
                changeArrow.setImageDrawable((Drawable) style[1]);
                changeArrow.setVisibility((Integer) style[2]);
            }
            if (map.containsKey("36")) {
                changePercentText.setText(map.get("36").toString());
            }
            if (map.containsKey("54")) {
                field54Text.setText(map.get("54").toString());
            }
            if (map.containsKey("41")) {
                String bid = bidPrice = map.get("41").toString();
                bidPriceText.setText(bid);
                // setPairColors compares the bid with the stored field11Value and field9Value; the
                // ask side uses field12Value and field10Value.
                AppHelper.setPairColors(true, bidLabelText, bidPriceText, bidPrice, field11Value, field9Value,
                        textColorBase, textColorBase2);
            }
            if (map.containsKey("42")) {
                String ask = askPrice = map.get("42").toString();
                askPriceText.setText(ask);
                AppHelper.setPairColors(false, askLabelText, askPriceText, askPrice, field12Value, field10Value,
                        textColorBase, textColorBase2);
            }
            // Badges are recomputed whenever either side changes, using the stored value for the
            // other side.
            if (map.containsKey("41") || map.containsKey("42")) {
                AppHelper.showQuoteBadges(bidPrice, askPrice, field11Value, field12Value, field9Value, field10Value,
                        spreadLayout);
            }
            if (map.containsKey("49")) {
                prevCloseText.setText(map.get("49").toString());
                chartDrawable.setRefPrice(map.get("49").toString());
                // Redrawn only when chart data is present; otherwise the new reference price is
                // used on the next draw.
                if (chartDrawable.getDataSource() != null) {
                    chartView.invalidate();
                }
            }
            if (map.containsKey("53")) {
                buyPriceText.setText(map.get("53").toString());
            }
            if (map.containsKey("52")) {
                sellPriceText.setText(map.get("52").toString());
            }
            if (map.containsKey("37")) {
                turnoverText.setText(map.get("37").toString());
            }
            if (map.containsKey("38")) {
                volumeText.setText(map.get("38").toString());
            }
            if (map.containsKey("39")) {
                field39Text.setText(map.get("39").toString());
            }
            if (map.containsKey("84")) {
                sharesText.setText(map.get("84").toString());
            }
            if (map.containsKey("86")) {
                priceRangeText.setText(map.get("86").toString());
            }
            if (QuotePageFragment.marketType == 0) {
                if (map.containsKey("9")) {
                    field9Text.setText(map.get("9").toString());
                }
                if (map.containsKey("10")) {
                    field10Text.setText(map.get("10").toString());
                }
                if (map.containsKey("11")) {
                    field11Text.setText(map.get("11").toString());
                }
                if (map.containsKey("12")) {
                    field12Text.setText(map.get("12").toString());
                }
                if (map.containsKey("227")) {
                    // applyTurnoverColor reads field78Raw, field420Raw and field419Raw, the raw
                    // strings kept by handleStockData. Its result picks either the active prefix
                    // with a tip popup on click, or the plain prefix with no click handler.
                    boolean active = StockDisplayUtil.applyTurnoverColor(field227Text, field78Raw, field420Raw, field419Raw);
                    String value = StockDisplayUtil.formatTimeSuffix(map.get("227").toString());
                    String text;
                    if (active) {
                        text = AppHelper.getString(ResStrings.field227_active_prefix) + value;
                        field227Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                QuoteDetailFragment4 fragment = QuoteDetailFragment4.this;
                                fragment.underlyingPopup = StockDisplayUtil.toggleTipPopup(fragment.getView(),
                                        QuoteDetailFragment4.this.underlyingPopup);
                            }
                        });
                    } else {
                        text = AppHelper.getString(ResStrings.field227_prefix) + value;
                        field227Text.setOnClickListener(null);
                    }
                    field227Text.setText(text);
                }
                if (map.containsKey("78")) {
                    field78Text.setText(map.get("78").toString());
                }
                if (map.containsKey("18")) {
                    field18Text.setText(map.get("18").toString());
                }
                if (map.containsKey("418")) {
                    field418Text.setText(map.get("418").toString());
                }
                if (map.containsKey("419")) {
                    field419Text.setText(map.get("419").toString());
                }
                if (map.containsKey("5")) {
                    field5Text.setText(map.get("5").toString());
                }
                if (map.containsKey("6")) {
                    field6Text.setText(map.get("6").toString());
                }
                if (map.containsKey("7")) {
                    field7Text.setText(map.get("7").toString());
                }
                if (map.containsKey("8")) {
                    field8Text.setText(map.get("8").toString());
                }
                if (map.containsKey("55")) {
                    field55Text.setText(map.get("55").toString());
                }
                if (isIndexMode) {
                    if (map.containsKey("289")) {
                        field289Text.setText(map.get("289").toString());
                    }
                    if (map.containsKey("421")) {
                        percentValueText.setText(map.get("421").toString());
                    }
                    if (map.containsKey("436")) {
                        String value = map.get("436").toString();
                        if (!TextUtils.isEmpty(value)) {
                            // An empty value leaves the old text instead of showing a bare prefix.
                            field436Text.setText(currencyPrefix + value);
                        }
                    }
                } else {
                    if (map.containsKey("56")) {
                        field56Text.setText(map.get("56").toString());
                    }
                    if (map.containsKey("43")) {
                        field43Text.setText(map.get("43").toString());
                    }
                    if (map.containsKey("57")) {
                        field57Text.setText(map.get("57").toString());
                    }
                    if (map.containsKey("209")) {
                        String value = map.get("209").toString();
                        if (!TextUtils.isEmpty(value)) {
                            field209Text.setText(field210Prefix + value);
                        }
                    }
                    if (map.containsKey("44")) {
                        String value = map.get("44").toString();
                        if (!TextUtils.isEmpty(value)) {
                            field44Text.setText(field210Prefix + value);
                        }
                    }
                    if (hasAShare) {
                        // The "A." prefix is dropped. A code starting with 6 is labelled with
                        // shanghai_prefix and any other with shenzhen_prefix, so "A.600000" is
                        // shown as the shanghai prefix followed by 600000.
                        String code = aShareCode.replace("A.", "");
                        String label = code.startsWith("6") ? AppHelper.getString(ResStrings.shanghai_prefix) + " " + code
                                : AppHelper.getString(ResStrings.shenzhen_prefix) + " " + code;
                        aShareCodeText.setText(label);
                        if (map.containsKey("a_nominal")) {
                            aShareNominalText.setText(map.get("a_nominal").toString());
                        }
                        if (map.containsKey("a_chg")) {
                            String change = map.get("a_chg").toString();
                            String changePercent = map.get("a_chgpre").toString();
                            aShareChangeText.setText(change + changePercent);
                            Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, change);
                            aShareNominalText.setTextColor((Integer) style[0]);
                            aShareChangeText.setTextColor((Integer) style[0]);
                            AppHelper.resizeView(aShareArrow, 13, 11);
                            aShareArrow.setImageDrawable((Drawable) style[1]);
                            aShareArrow.setVisibility((Integer) style[2]);
                        }
                    }
                    if (hasRelatedPrice) {
                        if (map.containsKey("90")) {
                            relatedPriceText.setText(map.get("90").toString());
                        }
                        if (map.containsKey("91")) {
                            String change = map.get("91").toString();
                            relatedChangeText.setText("" + change);
                            if (!TextUtils.isEmpty(change)) {
                                Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, change);
                                relatedPriceText.setTextColor((Integer) style[0]);
                                relatedChangeText.setTextColor((Integer) style[0]);
                                AppHelper.resizeView(relatedArrow, 13, 11);
                                relatedArrow.setImageDrawable((Drawable) style[1]);
                                relatedArrow.setVisibility((Integer) style[2]);
                            }
                        }
                    }
                }
                if (hasDtdc) {
                    // The dtdc code is padded to width 5 and shown on every update while hasDtdc
                    // is true.
                    dtdcCodeText.setText(StringUtil.padLeadingZeros(dtdcCode, 5));
                    if (map.containsKey("dtdc_currency")) {
                        dtdcCurrencyText.setText(map.get("dtdc_currency").toString());
                    }
                    if (map.containsKey("dtdc_nominal")) {
                        dtdcNominalText.setText(StockDisplayUtil.defaultIfEmpty(map.get("dtdc_nominal").toString(), dtdcPrevClose));
                    }
                    if (map.containsKey("dtdc_chg")) {
                        String change = map.get("dtdc_chg").toString();
                        String changePercent = map.get("dtdc_chgpre").toString();
                        dtdcChangeText.setText(change + changePercent);
                        Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, change);
                        dtdcNominalText.setTextColor((Integer) style[0]);
                        dtdcChangeText.setTextColor((Integer) style[0]);
                        AppHelper.resizeView(dtdcArrow, 13, 11);
                        dtdcArrow.setImageDrawable((Drawable) style[1]);
                        dtdcArrow.setVisibility((Integer) style[2]);
                    }
                }
            } else {
                if (map.containsKey("75")) {
                    field75Text.setText(map.get("75").toString());
                }
                if (map.containsKey("76")) {
                    field76Text.setText(map.get("76").toString());
                }
                int decimals;
                if (!TextUtils.isEmpty(underlyingCode)) {
                    String code = underlyingCode;
                    boolean matches = code.matches("[0-9]+");
                    // Numeric codes are padded to five digits. Any other code shows the part after
                    // its first dot, or the whole code when there is no dot, because indexOf
                    // returns -1 and the substring then starts at 0.
                    String codeText = !matches ? code.substring(code.indexOf(".") + 1) : StringUtil.padLeadingZeros(code, 5);
                    underlyingCodeText.setText(codeText);
                    if (map.containsKey("unname")) {
                        underlyingNameText.setText(map.get("unname").toString());
                    }
                    if (map.containsKey("unnominal")) {
                        String nominal = map.get("unnominal").toString();
                        // Only a numeric underlying falls back to underlyingPrevClose when the
                        // nominal is empty; others show the nominal as it is.
                        underlyingNominalText.setText(matches ? StockDisplayUtil.defaultIfEmpty(nominal, underlyingPrevClose) : nominal);
                    }
                    if (map.containsKey("unchgpre")) {
                        String change = map.get("unchg").toString();
                        String changePercent = map.get("unchgpre").toString();
                        underlyingChangeText.setText(change + changePercent);
                        Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, change);
                        underlyingNominalText.setTextColor((Integer) style[0]);
                        underlyingChangeText.setTextColor((Integer) style[0]);
                        AppHelper.resizeView(underlyingArrow, 13, 11);
                        underlyingArrow.setImageDrawable((Drawable) style[1]);
                        ImageView arrow = underlyingArrow;
                        decimals = 2;
                        arrow.setVisibility((Integer) style[2]);
                    } else {
                        decimals = 2;
                    }
                } else {
                    decimals = 2;
                }
                if (map.containsKey("22")) {
                    field22Text.setText(map.get("22").toString());
                }
                if (map.containsKey("80")) {
                    String value = map.get("80").toString();
                    // A non-empty value gets the field80_suffix string after a space; an empty
                    // value stays empty.
                    String text = !TextUtils.isEmpty(value) ? value + " " + AppHelper.getString(ResStrings.field80_suffix) : value;
                    field80Text.setText(text);
                }
                if (map.containsKey("70")) {
                    // Key 70 arrives as day/month/two-digit year and is shown with a four-digit
                    // year. A parse failure is printed and leaves the old text.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
                    try {
                        Date date = format.parse(map.get("70").toString());
                        format.applyPattern("dd/MM/yyyy");
                        field70DateText.setText(format.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("21")) {
                    // Key 21 arrives month first and is shown day first. The same formatter parses
                    // it, then has its pattern switched and formats the parsed Date.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date date = format.parse(map.get("21").toString());
                        format.applyPattern("dd/MM/yyyy");
                        field21DateText.setText(format.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("417")) {
                    field417Text.setText(map.get("417").toString());
                }
                if (map.containsKey("5")) {
                    field5Text.setText(map.get("5").toString());
                }
                if (map.containsKey("6")) {
                    field6Text.setText(map.get("6").toString());
                }
                if (map.containsKey("7")) {
                    field7Text.setText(map.get("7").toString());
                }
                if (isInlineWarrant) {
                    // secondInfoValue shows primaryLevel and thirdInfoValue shows secondaryLevel,
                    // so primary 20 with secondary 25 highlights secondInfoValue. Equal or unset
                    // (-1) levels leave the colours alone. Recolouring happens only when the
                    // target view changes, and the previously highlighted view goes back to
                    // textColorBase2.
                    double primary = this.primaryLevel;
                    if (primary >= 0.0) {
                        double secondary = secondaryLevel;
                        // highlight the lower of the two levels
                        if (secondary >= 0.0 && primary != secondary) {
                            TransTextView previous = this.highlightedLevelText;
                            TransTextView next;
                            if (primary < secondary) {
                                next = this.secondInfoValue;
                            } else {
                                next = thirdInfoValue;
                            }
                            this.highlightedLevelText = next;
                            if (next != previous) {
                                next.setTextColor(AppHelper.resolveColor(ResColors.highlight));
                                if (previous != null) {
                                    previous.setTextColor(textColorBase2);
                                }
                            }
                        }
                    }
                    if (map.containsKey("495")) {
                        mainInfoValueText.setText(map.get("495").toString());
                    }
                    if (map.containsKey("494")) {
                        firstInfoValue.setText(map.get("494").toString());
                    }
                    if (map.containsKey("499") || map.containsKey("500")) {
                        // Built from the fields rather than the map, so an update carrying only
                        // the suffix still shows the current level, and one carrying only the
                        // level keeps the last suffix.
                        this.secondInfoValue.setText(new StringBuilder().append(StockDisplayUtil.formatPriceByMagnitude(this.primaryLevel))
                                .append(TextUtils.isEmpty(primaryLevelSuffix) ? "" : primaryLevelSuffix).toString());
                    }
                    if (map.containsKey("501") || map.containsKey("502")) {
                        thirdInfoValue.setText(new StringBuilder().append(StockDisplayUtil.formatPriceByMagnitude(secondaryLevel))
                                .append(TextUtils.isEmpty(secondaryLevelSuffix) ? "" : secondaryLevelSuffix).toString());
                    }
                    if (map.containsKey("503")) {
                        percentValueText.setText(map.get("503").toString());
                    }
                    if (map.containsKey("498")) {
                        fourthInfoValue.setText(map.get("498").toString());
                    }
                    if (map.containsKey("504")) {
                        String flag = (String) map.get("504");
                        // Y and N are shown as the localized yes and no strings; any other flag
                        // clears the text.
                        String text = "Y".equals(flag) ? AppHelper.getString(ResStrings.yes_text)
                                : "N".equals(flag) ? AppHelper.getString(ResStrings.no_text) : "";
                        field504Text.setText(text);
                    }
                    if (map.containsKey("505")) {
                        field505Text.setText(map.get("505").toString());
                    }
                    // Feeds the price-limit drawable. It receives the underlying nominal, with 3
                    // decimals for a numeric underlying code and 2 otherwise, the limits from 495
                    // and 494, and the percent from 503 with % removed. Unparseable text becomes
                    // NaN.
                    if (priceLimitDrawable != null) {
                        int updated;
                        if (map.containsKey("unnominal")) {
                            priceLimitDrawable.setUnderlyingNominal(StringUtil.parseDoubleOrDefault(map.get("unnominal").toString(), Double.NaN));
                            int priceDecimals = StringUtil.isNumeric(underlyingCode) ? 3 : decimals;
                            priceLimitDrawable.setDecimals(priceDecimals);
                            updated = 1;
                        } else {
                            updated = 0;
                        }
                        if (map.containsKey("495")) {
                            priceLimitDrawable.setUpperLimit(StringUtil.parseDoubleOrDefault(map.get("495").toString(), Double.NaN));
                            updated = 1;
                        }
                        if (map.containsKey("494")) {
                            priceLimitDrawable.setLowerLimit(StringUtil.parseDoubleOrDefault(map.get("494").toString(), Double.NaN));
                            updated = 1;
                        }
                        // The view is invalidated when 503 is present. Without 503, it is
                        // invalidated only if the underlying nominal, 495 or 494 was applied
                        // above.
                        if (map.containsKey("503")) {
                            priceLimitDrawable.setChangePercent(StringUtil.parseDoubleOrDefault(map.get("503").toString().replace("%", ""), Double.NaN));
                        } else {
                            needsInvalidate = updated;
                        }
                        if (needsInvalidate != 0) {
                            priceLimitView.invalidate();
                        }
                    }
                } else {
                    if (map.containsKey("20")) {
                        mainInfoValueText.setText(map.get("20").toString());
                    }
                    if (map.containsKey("79")) {
                        percentValueText.setText(map.get("79").toString());
                    }
                    if (QuotePageFragment.marketType == 1) {
                        if (map.containsKey("64")) {
                            firstInfoValue.setText(map.get("64").toString());
                        }
                        if (map.containsKey("200")) {
                            this.secondInfoValue.setText(map.get("200").toString());
                        }
                        if (map.containsKey("66")) {
                            thirdInfoValue.setText(map.get("66").toString());
                        }
                        if (map.containsKey("68")) {
                            fourthInfoValue.setText(map.get("68").toString());
                        }
                    } else {
                        if (map.containsKey("28")) {
                            firstInfoValue.setText(map.get("28").toString());
                        }
                        if (map.containsKey("202")) {
                            thirdInfoValue.setText(map.get("202").toString());
                        }
                        if (map.containsKey("203")) {
                            // A 234 value of "1" replaces the 203 number with the field234_text
                            // string, but only in updates that carry 203.
                            if (map.containsKey("234") && "1".equals(map.get("234"))) {
                                this.secondInfoValue.setText(AppHelper.getString(ResStrings.field234_text));
                            } else {
                                this.secondInfoValue.setText(map.get("203").toString());
                            }
                        }
                        if (map.containsKey("67")) {
                            fourthInfoValue.setText(map.get("67").toString());
                        }
                    }
                }
            }
            if (map.containsKey("88")) {
                // The bid queue fills the bid depth texts and the ask queue fills the ask depth
                // texts, each with its own bars.
                StockDisplayUtil.bindRatioBars(bidDepthTexts, (BrokerQueue) map.get("88"), bidDepthLayout);
            }
            if (map.containsKey("400")) {
                StockDisplayUtil.bindRatioBars(askDepthTexts, (BrokerQueue) map.get("400"), askDepthLayout);
            }
            if (map.containsKey("wholevwap")) {
                vwapText.setText(map.get("wholevwap").toString());
            }
            if (map.containsKey("brockvwap")) {
                brokerVwapText.setText(map.get("brockvwap").toString());
            }
            if (map.containsKey("422")) {
                VcmData status = (VcmData) map.get("422");
                // The dividers around the status list are visible only when the VcmData has
                // entries; 0 and 8 are View.VISIBLE and View.GONE.
                StockDisplayUtil.populateDividendLists(status, rangeViewLayout, statusItemsLayout);
                View top = this.topDivider;
                if (top != null) {
                    top.setVisibility(status != null && status.getEntries().size() > 0 ? 0 : 8);
                }
                View bottom = this.bottomDivider;
                if (bottom != null) {
                    bottom.setVisibility(status != null && status.getEntries().size() > 0 ? 0 : 8);
                }
                if (status != null) {
                    // The phase badge comes from the VcmData status, and hideEmptyViews4 then
                    // hides whichever of statusText and phaseText ended up empty.
                    AppHelper.setSpecialBadge(phaseText, status.getStatus(), false);
                    AppHelper.hideEmptyViews4(statusText, null, null, phaseText);
                }
            }
            // Only the flag value "1" shows auctionRangeView, and its four 528 to 529 values are
            // pushed from the cached fields on every update. Attaching empties rangeViewLayout
            // first, so the layout holds one range view at a time.
            if (!StringUtil.isBlankOrNull(auctionFlag) && auctionFlag.equals("1")) {
                if (map.containsKey("526")) {
                    auctionRangeView.setReferencePrice(map.get("526").toString());
                }
                auctionRangeView.setData(field528Value, field527Value, field530Value, field529Value);
                if (map.containsKey("427") || map.containsKey("428")) {
                    auctionRangeView.setBalance(field427Value, field428Value);
                }
                if (auctionRangeView.getParent() == null) {
                    rangeViewLayout.removeAllViews();
                    rangeViewLayout.addView(auctionRangeView);
                }
            } else if (map.containsKey("525") && auctionRangeView.getParent() != null) {
                // A 525 update that turns the flag off detaches the view; updates without 525
                // leave it where it is.
                rangeViewLayout.removeView(auctionRangeView);
            }
            // Any non-blank reference flag shows referenceRangeView. Only "1" passes the 428
            // value; other flags pass an empty one. This block runs after the auction block, so
            // when both flags are set this view is the one left attached.
            if (!StringUtil.isBlankOrNull(referenceFlag)) {
                if (map.containsKey("424")) {
                    referenceRangeView.setReferencePrice(map.get("424").toString());
                }
                if (map.containsKey("426") || map.containsKey("425")) {
                    referenceRangeView.setInfoText(field426Value, field425Value);
                }
                if ("1".equals(referenceFlag)) {
                    if (map.containsKey("427") || map.containsKey("428")) {
                        referenceRangeView.setBalance(field427Value, field428Value);
                    }
                } else {
                    referenceRangeView.setBalance(field427Value, "");
                }
                if (referenceRangeView.getParent() == null) {
                    rangeViewLayout.removeAllViews();
                    rangeViewLayout.addView(referenceRangeView);
                }
            } else if (map.containsKey("435") && referenceRangeView.getParent() != null) {
                // Detached only when a 435 update clears the flag, in the same way as the auction
                // view above.
                rangeViewLayout.removeView(referenceRangeView);
            }
        }
    }

    /**
     * Dispatches handler messages after the base class has seen them. 101 resets the page and
     * scrolls to the top, 666666 shows the holding quantity, and 10001 rebuilds the detail layout
     * and requests data; any other value is left to the base class.
     */
    @Override
    public void _refreshUI(Message message) {
        super._refreshUI(message);
        int what = message.what;
        if (what != 101) {
            if (what != 10001) {
                if (what == 666666) {
                    PortfolioItem item = (PortfolioItem) message.obj;
                    // The holding row appears only for a non-zero quantity once commas are
                    // removed. An unparseable quantity counts as 0, so the row stays hidden.
                    if (item != null && StringUtil.parseInt(item.getOnHandQty().replace(",", ""), 0) != 0) {
                        holdingLayout.setVisibility(View.VISIBLE);
                        holdingQuantityText.setText(item.getOnHandQty());
                        updateHoldingValue();
                    }
                }
            } else {
                // The layout currently attached. It is compared with the chosen layout below so
                // that view lookups and the swap happen only when the choice changes.
                View currentView = detailContainer.getChildCount() > 0 ? detailContainer.getChildAt(0) : null;
                // Per-code flags are cleared before the type checks so values from the previous
                // code cannot carry over.
                isInlineWarrant = false;
                hasDtdc = false;
                hasAShare = false;
                hasRelatedPrice = false;
                underlyingCode = null;
                int quoteType = QuotePageFragment.marketType;
                int goneVisibility = 8;
                View detailView;
                if (quoteType == 0) {
                    // isPlainCode decides index mode for marketType 0. Stock codes also look up an
                    // aShare code, related-price membership and the extra row, and set the
                    // visibility of each section from the result.
                    if (isIndexMode = DataLoadScreen.isPlainCode(AppHelper.getActiveQuoteCode())) {
                        detailView = this.indexDetailView;
                        hasRelatedPrice = false;
                        hasAShare = false;
                    } else {
                        detailView = stockDetailView;
                        (extraRowLayout = (LinearLayout) detailView.findViewById(ResIds.extra_row_layout)).setVisibility(showExtraRow ? 0 : 8);
                        aShareCode = DataLoadScreen.getNameByCode(AppHelper.getActiveQuoteCode());
                        hasAShare = !TextUtils.isEmpty(aShareCode);
                        (aShareLayout = (LinearLayout) detailView.findViewById(ResIds.a_share_layout)).setVisibility(hasAShare ? 0 : 8);
                        hasRelatedPrice = DataLoadScreen.isInCodeArray(AppHelper.getActiveQuoteCode());
                        (relatedPriceLayout = (LinearLayout) detailView.findViewById(ResIds.related_price_layout)).setVisibility(hasRelatedPrice ? 0 : 8);
                    }
                    detailLinkLayout = (LinearLayout) detailView.findViewById(ResIds.detail_link_layout);
                    AppHelper.resizeView(detailLinkArrow = (ImageView) detailView.findViewById(ResIds.detail_link_arrow), 15, 15);
                    detailLinkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QuotePageFragment parentFragment = (QuotePageFragment) QuoteDetailFragment4.this.getParentFragment();
                            Objects.requireNonNull(parentFragment);
                            parentFragment.selectPage(1);
                        }
                    });
                    // The dtdc lookup runs for both the index and stock layouts; a null result
                    // hides dtdcLayout.
                    dtdcCode = DataLoadScreen.lookupSymbolMapping(AppHelper.getActiveQuoteCode());
                    LinearLayout layout = dtdcLayout = (LinearLayout) detailView.findViewById(ResIds.dtdc_layout);
                    boolean hasCode;
                    if (dtdcCode != null) {
                        hasCode = true;
                    } else {
                        hasCode = false;
                    }
                    hasDtdc = hasCode;
                    layout.setVisibility(hasCode ? 0 : 8);
                } else {
                    // For non-zero types, isWarrantInl picks the inline or the normal warrant
                    // layout, and the underlying section is shown only when getUnderlyingCode
                    // returns a non-empty code.
                    if (isInlineWarrant = DataLoadScreen.isWarrantInl(AppHelper.getActiveQuoteCode())) {
                        detailView = inlineWarrantView;
                    } else {
                        detailView = warrantDetailView;
                    }
                    underlyingCode = DataLoadScreen.getUnderlyingCode(AppHelper.getActiveQuoteCode());
                    (underlyingLayout = (LinearLayout) detailView.findViewById(ResIds.underlying_layout)).setVisibility(TextUtils.isEmpty(underlyingCode) ? 8 : 0);
                }
                if (isInlineWarrant) {
                    priceLimitView.setVisibility(View.VISIBLE);
                } else {
                    priceLimitView.setVisibility(View.GONE);
                }
                // View fields are rebound only when the layout changes. The detail layouts are
                // reused objects, so references bound earlier stay valid while the same layout
                // remains attached.
                if (currentView != detailView) {
                    statusItemsLayout = (LinearLayout) detailView.findViewById(ResIds.status_items_layout);
                    topDivider = detailView.findViewById(ResIds.top_divider);
                    bottomDivider = detailView.findViewById(ResIds.bottom_divider);
                    hideDivider = detailView.findViewById(ResIds.hide_divider);
                    if (QuotePageFragment.marketType == 0) {
                        if (isIndexMode) {
                            field289Text = (TransTextView) detailView.findViewById(ResIds.field289_text);
                            field55Text = (TransTextView) detailView.findViewById(ResIds.field55_text);
                            percentValueText = (TransTextView) detailView.findViewById(ResIds.percent_value_text);
                            field436Text = (TransTextView) detailView.findViewById(ResIds.field436_text);
                        } else {
                            field43Text = (TransTextView) detailView.findViewById(ResIds.field43_text);
                            field57Text = (TransTextView) detailView.findViewById(ResIds.field57_text);
                            field209Text = (TransTextView) detailView.findViewById(ResIds.field209_text);
                            field44Text = (TransTextView) detailView.findViewById(ResIds.field44_text);
                            (aShareCodeText = (TransTextView) detailView.findViewById(ResIds.a_share_code_text))
                                    .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (QuoteDetailFragment4.this.aShareCode.replace("A.", "").startsWith("6")) {
                                        AppHelper.primaryFragment.onCodeSelected("SH." + QuoteDetailFragment4.this.aShareCode.replace("A.", ""));
                                    }
                                    if (QuoteDetailFragment4.this.aShareCode.replace("A.", "").matches("^[0,3]\\d{5}$")) {
                                        AppHelper.primaryFragment.onCodeSelected("SZ." + QuoteDetailFragment4.this.aShareCode.replace("A.", ""));
                                    }
                                }
                            });
                            aShareNominalText = (TransTextView) detailView.findViewById(ResIds.a_share_nominal_text);
                            aShareArrow = (ImageView) detailView.findViewById(ResIds.a_share_arrow);
                            aShareChangeText = (TransTextView) detailView.findViewById(ResIds.a_share_change_text);
                            (relatedLabelText = (TransTextView) detailView.findViewById(ResIds.related_label_text))
                                    .setText(AppHelper.getString(ResStrings.related_label));
                            relatedPriceText = (TransTextView) detailView.findViewById(ResIds.related_price_text);
                            relatedArrow = (ImageView) detailView.findViewById(ResIds.related_arrow);
                            relatedChangeText = (TransTextView) detailView.findViewById(ResIds.related_change_text);
                            field56Text = (TransTextView) detailView.findViewById(ResIds.field56_text);
                        }
                        // field55Text is bound again here for both the index and the stock layout,
                        // after the index branch has already bound it.
                        field55Text = (TransTextView) detailView.findViewById(ResIds.field55_text);
                        field9Text = (TransTextView) detailView.findViewById(ResIds.field9_text);
                        field10Text = (TransTextView) detailView.findViewById(ResIds.field10_text);
                        field11Text = (TransTextView) detailView.findViewById(ResIds.field11_text);
                        field12Text = (TransTextView) detailView.findViewById(ResIds.field12_text);
                        field227Text = (TransTextView) detailView.findViewById(ResIds.field227_text);
                        field78Text = (TransTextView) detailView.findViewById(ResIds.field78_text);
                        field18Text = (TransTextView) detailView.findViewById(ResIds.field18_text);
                        field418Text = (TransTextView) detailView.findViewById(ResIds.field418_text);
                        field419Text = (TransTextView) detailView.findViewById(ResIds.field419_text);
                        field5Text = (TransTextView) detailView.findViewById(ResIds.field5_text);
                        field6Text = (TransTextView) detailView.findViewById(ResIds.field6_text);
                        field7Text = (TransTextView) detailView.findViewById(ResIds.field7_text);
                        field8Text = (TransTextView) detailView.findViewById(ResIds.field8_text);
                        (dtdcCodeText = (TransTextView) detailView.findViewById(ResIds.dtdc_code_text))
                                .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppHelper.primaryFragment.onCodeSelected(QuoteDetailFragment4.this.dtdcCode);
                            }
                        });
                        dtdcCurrencyText = (TransTextView) detailView.findViewById(ResIds.dtdc_currency_text);
                        dtdcNominalText = (TransTextView) detailView.findViewById(ResIds.dtdc_nominal_text);
                        dtdcArrow = (ImageView) detailView.findViewById(ResIds.dtdc_arrow);
                        dtdcChangeText = (TransTextView) detailView.findViewById(ResIds.dtdc_change_text);
                    } else {
                        if (isInlineWarrant) {
                            field504Text = (TransTextView) detailView.findViewById(ResIds.field504_text);
                            field505Text = (TransTextView) detailView.findViewById(ResIds.field505_text);
                        }
                        mainInfoValueText = (TransTextView) detailView.findViewById(ResIds.main_info_value);
                        percentValueText = (TransTextView) detailView.findViewById(ResIds.percent_value_text);
                        firstInfoLabel = (TransTextView) detailView.findViewById(ResIds.first_info_label);
                        firstInfoValue = (TransTextView) detailView.findViewById(ResIds.first_info_value);
                        secondInfoLabel = (TransTextView) detailView.findViewById(ResIds.second_info_label);
                        secondInfoValue = (TransTextView) detailView.findViewById(ResIds.second_info_value);
                        thirdInfoLabel = (TransTextView) detailView.findViewById(ResIds.third_info_label);
                        thirdInfoValue = (TransTextView) detailView.findViewById(ResIds.third_info_value);
                        fourthInfoLabel = (TransTextView) detailView.findViewById(ResIds.fourth_info_label);
                        fourthInfoValue = (TransTextView) detailView.findViewById(ResIds.fourth_info_value);
                        field75Text = (TransTextView) detailView.findViewById(ResIds.field75_text);
                        field76Text = (TransTextView) detailView.findViewById(ResIds.field76_text);
                        this.field22Text = (TransTextView) detailView.findViewById(ResIds.field22_text);
                        field80Text = (TransTextView) detailView.findViewById(ResIds.field80_text);
                        field70DateText = (TransTextView) detailView.findViewById(ResIds.field70_date_text);
                        field21DateText = (TransTextView) detailView.findViewById(ResIds.field21_date_text);
                        field417Text = (TransTextView) detailView.findViewById(ResIds.field417_text);
                        field5Text = (TransTextView) detailView.findViewById(ResIds.field5_text);
                        field6Text = (TransTextView) detailView.findViewById(ResIds.field6_text);
                        field7Text = (TransTextView) detailView.findViewById(ResIds.field7_text);
                        (underlyingCodeText = (TextView) detailView.findViewById(ResIds.underlying_code_text)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(QuoteDetailFragment4.this.underlyingCode)
                                        && QuoteDetailFragment4.this.underlyingCode.matches("[0-9]+")) {
                                    AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickUnderlying");
                                    AppHelper.primaryFragment.onCodeSelected(QuoteDetailFragment4.this.underlyingCode);
                                }
                            }
                        });
                        underlyingNameText = (TextView) detailView.findViewById(ResIds.underlying_name_text);
                        AppHelper.applyTextSize(underlyingCodeText, 16.0F);
                        AppHelper.applyTextSize(underlyingNameText, 16.0F);
                        underlyingNominalText = (TransTextView) detailView.findViewById(ResIds.underlying_nominal_text);
                        underlyingChangeText = (TransTextView) detailView.findViewById(ResIds.underlying_change_text);
                        underlyingArrow = (ImageView) detailView.findViewById(ResIds.underlying_arrow);
                    }
                    // The previous detail layout is removed before the new one is added, so
                    // detailContainer never holds more than one.
                    detailContainer.removeAllViews();
                    detailContainer.addView(detailView);
                }
                // hideDivider is shown when any secondary section is present: related price,
                // aShare, dtdc or underlying. It was bound in the layout-change block, so that
                // block must have run at least once for the current layout.
                hideDivider.setVisibility(hasRelatedPrice || hasAShare || hasDtdc || !TextUtils.isEmpty(underlyingCode) ? 0 : goneVisibility);
                int currentType = QuotePageFragment.marketType;
                // Label texts are set for marketType 1 when not inline and for marketType 2.
                // Inline warrant labels keep their layout text, and marketType 0 has no such
                // labels.
                if (currentType == 1) {
                    if (!isInlineWarrant) {
                        firstInfoLabel.setText(AppHelper.getString(ResStrings.warrant_first_label));
                        secondInfoLabel.setText(AppHelper.getString(ResStrings.warrant_second_label));
                        thirdInfoLabel.setText(AppHelper.getString(ResStrings.warrant_third_label));
                        fourthInfoLabel.setText(AppHelper.getString(ResStrings.warrant_fourth_label));
                    }
                } else if (currentType == 2) {
                    firstInfoLabel.setText(AppHelper.getString(ResStrings.cbbc_first_label));
                    secondInfoLabel.setText(AppHelper.getString(ResStrings.cbbc_second_label));
                    thirdInfoLabel.setText(AppHelper.getString(ResStrings.cbbc_third_label));
                    fourthInfoLabel.setText(AppHelper.getString(ResStrings.cbbc_fourth_label));
                }
                // initialized must be true before requestQuote, so that updateUI draws the maps
                // that follow.
                initialized = true;
                requestQuote();
            }
        } else {
            // Clears everything and jumps to the top without animation, ready for the next code.
            resetViews();
            quoteScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Routes one update by its code: the active code goes to handleStockData, and the underlying,
     * aShare and dtdc codes to their own formatters. The checks are independent, so a code equal
     * to two of them is formatted twice into the same map. Each match sets isNeedRefresh.
     * Separately, a struct for the chart symbol that carries I5 data goes to the chart.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        String code = struct.getCode();
        Map<String, Object> fields = struct.getFieldMap();
        if (!TextUtils.isEmpty(code) && code.equals(AppHelper.getActiveQuoteCode())) {
            isNeedRefresh = true;
            handleStockData(fields, map);
            // When the shared codeFieldMapping is empty, the chart symbol and its display code are
            // registered again through expandCodes.
            if (chartRequest != null && RefreshContentFragment.codeFieldMapping.isEmpty()) {
                ArrayList<String> codeList = new ArrayList<>(1);
                ArrayList<String> fieldIds = new ArrayList<>(1);
                codeList.add(chartRequest.getSymbol());
                fieldIds.add(chartRequest.getDisplayCode());
                AppHelper.expandCodes(fieldIds, false, codeList);
            }
        }
        if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
            isNeedRefresh = true;
            handleUnderlyingData(fields, map);
        }
        if (!TextUtils.isEmpty(code) && code.equals(aShareCode)) {
            isNeedRefresh = true;
            handleAShareData(fields, map);
        }
        if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
            isNeedRefresh = true;
            handleDtdcData(fields, map);
        }
        if (code != null) {
            QuoteRequest request = chartRequest;
            // The test uses the literal "I5" key while the read below uses getDisplayCode();
            // requestChart sets the display code to "I5", so both refer to the same entry.
            if (request != null && code.equals(request.getSymbol()) && fields.containsKey("I5")) {
                try {
                    if (fields.get(chartRequest.getDisplayCode()) != null) {
                        // The callback check and the queue add are done while holding
                        // chartRequest's lock.
                        synchronized (chartRequest) {
                            // queue updates until the chart data has loaded
                            if (chartRequest.getCallback() != null) {
                                quoteUi.updateRecord(code, fields, chartRequest, quoteData, false);
                            } else {
                                chartRequest.entries.add(fields);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for the formatted map; all view writes happen in updateUI.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        updateUI(map);
    }

    /**
     * Inflates the main layout and its ViewStub, then each detail layout once so _refreshUI can
     * swap them without inflating again. The range views are created in code. inlineWarrantView
     * must exist before initViews, which reads priceLimitView from it. The finished view is
     * returned through the inherited createView.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = layoutInflater;
        View view = layoutInflater.inflate(ResLayouts.quote_detail, null);
        ((ViewStub) view.findViewById(ResIds.quote_detail_stub)).inflate();
        indexDetailView = layoutInflater.inflate(ResLayouts.quote_detail_index, null);
        stockDetailView = layoutInflater.inflate(ResLayouts.quote_detail_stock, null);
        warrantDetailView = layoutInflater.inflate(ResLayouts.quote_detail_warrant, null);
        referenceRangeView = new SingleBalanceView(getContext());
        auctionRangeView = new SwitchableBalanceView(getContext());
        inlineWarrantView = layoutInflater.inflate(ResLayouts.quote_detail_inline_warrant, null);
        initViews(view);
        return createView(view);
    }

    /**
     * Clears the multi-contract rows and dismisses either popup that is still showing, so neither
     * window outlives the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        multiContractRows.clear();
        PopupWindow tipsWindow = quotePopup;
        if (tipsWindow != null && tipsWindow.isShowing()) {
            quotePopup.dismiss();
        }
        PopupWindow detailWindow = underlyingPopup;
        if (detailWindow != null && detailWindow.isShowing()) {
            underlyingPopup.dismiss();
        }
    }

    /**
     * The orientation listener is off while paused; onResume turns it back on only if the fragment
     * is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    /**
     * Re-enables orientation tracking only when the inherited isVisible flag is set, matching
     * setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            AppHelper.getOrientationListener().enable();
        }
    }

    /**
     * Returns false without scrolling when the page is already at the top; otherwise it starts a
     * smooth scroll to the top and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (quoteScrollView.getScrollY() == 0) {
            return false;
        }
        quoteScrollView.smoothScrollTo(0, 0);
        return true;
    }

    /**
     * Hands the current main code and field lists to RequestCommand.cacheCodeNameLists, clears
     * codes and unsubscribes the chart symbol with its display code. fieldList and extraCodes are
     * left for prepareRequestFields to reset on the next request.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        codes.clear();
        QuoteRequest request = chartRequest;
        if (request != null) {
            QuoteHelper.unsubscribeQuote(request.getSymbol(), chartRequest.getDisplayCode());
        }
    }

    /**
     * Does not request directly. Posting 10001 makes _refreshUI pick the layout, set initialized
     * and then call requestQuote.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Visibility drives the orientation listener: it is enabled and a "Quote_Quote" screen view is
     * logged when the page becomes visible, and disabled when it is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.getOrientationListener().enable();
            AppHelper.sendScreenView("Quote_Quote");
        } else {
            AppHelper.getOrientationListener().disable();
        }
    }
}

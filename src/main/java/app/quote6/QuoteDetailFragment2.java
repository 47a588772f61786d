/*
 * Shows a live quote for one stock code: the price header, bid/ask prices, depth levels, recent
 * trades, a bid/ask ratio bar and two text lists of labels grouped by spread level. sendRequest
 * records the active code and submits the field list. handleQuoteStruct drops events for any other
 * code and passes the raw field map to fillQuoteData. fillQuoteData formats only the fields
 * present into quoteValueMap and caches values that later updates reuse: prev prices, lastPrice,
 * high/low texts, depthMap and the label rows. handleUI then hands that map to updateViews, which
 * changes only the views whose keys are present, and message 101 clears everything through
 * resetViews.
 */
package app.quote6;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.portfolio.SummaryAdapter;
import app.portfolio.TopTenAdapter;
import app.model.BrokerQueue;
import k4.TransactionQueue;
import k4.VcmData;
import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.LabelPair;
import app.model.LabelSet;
import k4.OrderEntry;
import app.model.RangeValue;
import app.model2.QuoteStruct;
import app.resources.ResIds;
import app.solvotor.BrokerRequestHelper;
import marketdata.BrokerSearchResult;
import app.touch.TouchScrollListener;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Relies on inherited state used throughout: codes, fieldList, commandType, swipe and
 * isNeedRefresh, plus the initPullToRefresh and createView helpers.
 */
public class QuoteDetailFragment2 extends QuoteRefreshFragment {
    /**
     * Starts empty, so handleQuoteStruct ignores every event until sendRequest sets the active
     * code.
     */
    private String currentCode = "";
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Keyed by depth level 0 to 9; mergeDepth updates entries in place, and the whole map is
     * passed to depthAdapter whenever field 241 arrives.
     */
    private Map<Integer, DepthEntry> depthMap = new HashMap<Integer, DepthEntry>();
    private MyListViewItemNoMove titleListView, bodyListView, depthList, tradeList;
    private TopTenAdapter depthAdapter;
    private TextListAdapter titleAdapter, bodyAdapter;
    private SummaryAdapter tradeAdapter;
    private TransTextView highLabel, newsLabel, reminderLabel;
    private TransTextView stockNameLabel, priceLabel, changeLabel, changePercentLabel, turnoverLabel, volumeLabel,
            bidPriceLabel, askPriceLabel, bidQuantityLabel, askQuantityLabel;
    private TransTextView bidPercentText, askPercentText, sellButton, buyButton;
    private TransTextView[] depthLabels;
    private TransTextView depthLabel1, depthLabel2, depthLabel3, depthLabel4;
    private ImageView alertIcon;
    /**
     * Written by fillQuoteData when their fields arrive and read by updateViews for colouring, so
     * a value persists across updates that lack that field.
     */
    String askHighText, bidHighText, askLowText, bidLowText, openPriceText;
    private TransTextView bidBar, askBar;
    String bidPriceText, askPriceText;
    /**
     * lastPrice and the two prev values are the inputs appendLabelRows passes to
     * DataLoadScreen.applySpreads for each level header.
     */
    private String lastPrice, bidPrevValue, askPrevValue;
    /**
     * Created lazily in buildLabelLists and cleared by resetViews.
     */
    private Map<Integer, String[]> bidLabels, askLabels;
    /**
     * Rebuilt under synchronized(this) in fillQuoteData and copied into the list adapters under
     * the same lock in updateViews.
     */
    private List<String> bidRows = new ArrayList<String>();
    private List<String> askRows = new ArrayList<String>();
    /**
     * appendLabelRows checks this only before each level, so a list can grow past it, and
     * TextListAdapter.getCount shows at most this many rows.
     */
    private final int maxRows = 40;
    private LinearLayout bidRowContainer, barContainer, depthContainer;
    /**
     * screenWidthFlag holds the colour read from the quoteTextColor theme attribute (black if
     * unset); rowHeight is set in initViews.
     */
    private int screenWidthFlag, rowHeight, titleColor;

    /**
     * Field codes requested on every sendRequest; fillQuoteData handles each one by its code.
     */
    private String[] quoteFieldCodes = new String[]{
            "85", "223", "286", "34", "40", "36", "54", "41", "42", "49", "9", "10", "11", "12", "53", "52", "241",
            "201", "83", "87", "88", "422"};
    /**
     * Passed through AppHelper.expandCodes together with the current codes before being appended
     * to fieldList.
     */
    private String[] extraFieldCodes = new String[]{"82S1"};

    /**
     * Dereferences bidRowContainer and the three adapters without null checks, so it must run only
     * after initViews.
     */
    private void resetViews() {
        openPriceText = "";
        for (View v : new View[]{alertIcon, highLabel, newsLabel, reminderLabel, bidRowContainer, bidBar, askBar}) {
            if (v != null) v.setVisibility(View.GONE);
        }
        for (TransTextView tv : new TransTextView[]{
                highLabel, reminderLabel, priceLabel, changeLabel, changePercentLabel,
                sellButton, buyButton, turnoverLabel, volumeLabel,
                bidPriceLabel, askPriceLabel, bidPercentText, askPercentText
        }) {
            if (tv != null) tv.setText("");
        }
        bidRowContainer.removeAllViews();
        AppHelper.setTextWithColor(bidQuantityLabel, ResIds.StringIds.bidQuantityTitle, screenWidthFlag);
        AppHelper.setTextWithColor(askQuantityLabel, ResIds.StringIds.askQuantityTitle, screenWidthFlag);
        // Clearing the depth and label maps stops mergeDepth and buildLabelLists from carrying
        // levels over from the previous stock.
        depthMap.clear();
        if (bidLabels != null) bidLabels.clear();
        if (askLabels != null) askLabels.clear();
        depthAdapter.clear();
        tradeAdapter.clear();
        askRows.clear();
        bidRows.clear();
        // Both lists are empty at this point, so both text lists end up showing no rows.
        bodyAdapter.updateItems(askRows);
        titleAdapter.updateItems(bidRows);
        StockDisplayUtil.bindRatioBars(depthLabels, null, depthContainer);
    }

    /**
     * Rewrites the array in place and returns the same array. Each entry becomes the formatted
     * code, a space and a name chosen by language: TC name, SC name or English name, with the
     * English name used when the chosen one is null or empty. A null array returns null.
     */
    private String[] formatLabels(String[] rawLabels) {
        if (rawLabels == null) return null;
        String englishName = "";
        for (int i = 0; i < rawLabels.length; i++) {
            String code = BrokerRequestHelper.formatCode(rawLabels[i]);
            BrokerSearchResult obj = DataLoadScreen.getStockDetail(code, false);
            if (obj != null) {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    englishName = obj.getTcName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    englishName = obj.getScName();
                } else {
                    englishName = obj.getEngName();
                }
                if (englishName == null || englishName.equals("")) englishName = obj.getEngName();
            }
            rawLabels[i] = code + " " + englishName;
        }
        return rawLabels;
    }

    /**
     * Rebuilt on every request because the expanded extra codes depend on the current contents of
     * codes, which sendRequest fills first.
     */
    private void buildFieldList() {
        fieldList = new ArrayList<>();
        for (String s : quoteFieldCodes) fieldList.add(s);
        ArrayList<String> extra = new ArrayList<>();
        for (String s : extraFieldCodes) extra.add(s);
        fieldList.addAll(AppHelper.expandCodes(extra, false, codes));
    }

    /**
     * Starts the order screen with a fixed set of extras. The stock comes from
     * QuotePageFragment.stockCode, and action is "B" or "S" from the buy and sell buttons.
     */
    private void openOrderEntry(String action, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_TAB", true);
        bundle.putString("STOCK_CODE", QuotePageFragment.stockCode);
        bundle.putString("BID_ASK", action);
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
     * Only keys present in data are written to fields, so updateViews leaves untouched any view
     * whose field did not arrive. The price fields are rounded to 3 decimals. Field 36 is wrapped
     * as "(" + signed 2-decimal value + "%)". A null value for 40 or 36 becomes an empty string.
     */
    private void fillQuoteData(String code, HashMap<String, Object> fields, Map<String, Object> data) {
        if (data.containsKey("223")) fields.put("223", StockDisplayUtil.getMapString(data, "223"));
        if (data.containsKey("286")) fields.put("286", StockDisplayUtil.getMapString(data, "286"));
        if (data.containsKey("85")) fields.put("85", StockDisplayUtil.getMapStringStripped(data, "85"));
        if (data.containsKey("34")) fields.put("34", StringUtil.formatRounded(data.get("34"), 3));
        if (data.containsKey("40")) {
            fields.put("40", data.get("40") == null ? "" : StringUtil.formatDecimalWithSign(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            fields.put("36", data.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(data.get("36"), 2, true) + "%)");
        }
        if (data.containsKey("54")) fields.put("54", StringUtil.formatRounded(data.get("54"), 3));
        if (data.containsKey("41")) fields.put("41", StringUtil.formatRounded(data.get("41"), 3));
        if (data.containsKey("42")) fields.put("42", StringUtil.formatRounded(data.get("42"), 3));
        // openPriceText is the fallback updateViews uses when the price from field 34 is empty.
        if (data.containsKey("49")) fields.put("49", openPriceText = StringUtil.formatRounded(data.get("49"), 3));
        if (data.containsKey("9")) fields.put("9", bidLowText = StringUtil.formatRounded(data.get("9"), 3));
        if (data.containsKey("10")) fields.put("10", askLowText = StringUtil.formatRounded(data.get("10"), 3));
        if (data.containsKey("11")) fields.put("11", bidHighText = StringUtil.formatRounded(data.get("11"), 3));
        if (data.containsKey("12")) fields.put("12", askHighText = StringUtil.formatRounded(data.get("12"), 3));
        // bidPrevValue and askPrevValue feed buildLabelLists. They are set here, before field 83
        // is handled, so labels in the same update use the fresh values.
        if (data.containsKey("53")) fields.put("53", bidPrevValue = StringUtil.formatRounded(data.get("53"), 3));
        if (data.containsKey("52")) fields.put("52", askPrevValue = StringUtil.formatRounded(data.get("52"), 3));

        // Only levels 0 to 9 that the DepthSlots reports are merged. The empty-string marker tells
        // updateViews to push the whole depthMap.
        if (data.containsKey("241") && data.get("241") != null && data.get("241") instanceof DepthSlots) {
            DepthSlots depth = (DepthSlots) data.get("241");
            for (int i = 0; i < 10; i++) {
                if (depth.hasLevel(i)) mergeDepth(i, depth.getLevel(i));
            }
            fields.put("241", "");
        }

        // A list is put even when the value is missing or of another type, so the trade list is
        // emptied instead of keeping stale rows.
        if (data.containsKey("82S1")) {
            List<OrderEntry> orders = new ArrayList<OrderEntry>();
            if (data.get("82S1") != null && data.get("82S1") instanceof TransactionQueue) {
                TransactionQueue queue = (TransactionQueue) data.get("82S1");
                if (queue != null && queue.getEntries() != null) {
                    Vector<OrderEntry> queueList = queue.getEntries();
                    if (queueList != null) {
                        // Takes up to 10 entries from the end of the queue, newest first: for 15
                        // entries, indexes 14 down to 5.
                        for (int i = queueList.size() - 1, j = 0; i >= 0 && j < 10; i--, j++) {
                            orders.add(queueList.get(i));
                        }
                    }
                }
            }
            fields.put("82S1", orders);
        }

        if (data.containsKey("201")) lastPrice = data.get("201") == null ? "" : (String) data.get("201");

        // Rows are cleared and rebuilt under the lock that updateViews holds while copying them,
        // so an adapter never copies a half-built list. The "adapter" key only signals that the
        // rows changed.
        if (data.containsKey("83")) {
            synchronized (this) {
                bidRows.clear();
                askRows.clear();
                if (data.get("83") != null && data.get("83") instanceof LabelSet) {
                    buildLabelLists((LabelSet) data.get("83"));
                }
            }
            fields.put("adapter", "");
        }

        if (data.containsKey("88")) fields.put("88", (BrokerQueue) data.get("88"));
        // Forwarded only when it is a RangeValue; otherwise the key is absent and updateViews
        // leaves the ratio bars as they are.
        if (data.containsKey("87") && data.get("87") != null && data.get("87") instanceof RangeValue) {
            fields.put("87", (RangeValue) data.get("87"));
        }
        if (data.containsKey("422")) fields.put("422", (VcmData) data.get("422"));
    }

    /**
     * Applies one batch of formatted fields from fillQuoteData to the views, key by key.
     */
    private void updateViews(HashMap<String, Object> fields) {
        if (fields.containsKey("223")) {
            // When the reminder is shown, tapping it logs an analytics event and asks the parent
            // QuotePageFragment to select tab 0. requireNonNull throws if there is no parent
            // fragment.
            boolean isReminderVisible = AppHelper.setDescriptionText(true, fields.get("223").toString(), reminderLabel, false);
            if (isReminderVisible) {
                reminderLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        Objects.requireNonNull((QuotePageFragment) getParentFragment())
                                .selectTabContaining(0);
                    }
                });
            } else {
                reminderLabel.setOnClickListener(null);
            }
        }
        if (fields.containsKey("286")) {
            AppHelper.setStatusBadge(fields.get("286").toString(), highLabel);
        }
        if (fields.containsKey("85")) stockNameLabel.setText(fields.get("85").toString());
        if (fields.containsKey("34")) {
            String priceStr = fields.get("34").toString();
            // The open price text cached from field 49 is passed as the fallback for an empty
            // price.
            priceLabel.setText(StockDisplayUtil.defaultIfEmpty(priceStr, openPriceText));
        }
        if (fields.containsKey("40")) {
            String changeStr = fields.get("40").toString();
            changeLabel.setText(changeStr);
            // The style array is read by position: [0] is the colour for the three price labels,
            // [1] the drawable for alertIcon and [2] its visibility value.
            Object arr[] = AppHelper.buildPriceStyle(AppHelper.appContext, changeStr);
            priceLabel.setTextColor((Integer) arr[0]);
            changeLabel.setTextColor((Integer) arr[0]);
            changePercentLabel.setTextColor((Integer) arr[0]);
            AppHelper.resizeView(alertIcon, LinearLayout.LayoutParams.WRAP_CONTENT, 20);
            alertIcon.setImageDrawable((Drawable) arr[1]);
            alertIcon.setVisibility((Integer) arr[2]);
        }
        if (fields.containsKey("36")) changePercentLabel.setText(fields.get("36").toString());
        if (fields.containsKey("54")) turnoverLabel.setText(fields.get("54").toString());
        if (fields.containsKey("41")) {
            bidPriceText = fields.get("41").toString();
            bidPriceLabel.setText(bidPriceText);
            // Colouring compares against high/low texts cached from fields 11 and 9, which may
            // come from an earlier update.
            AppHelper.setPairColors(true, bidQuantityLabel, bidPriceLabel, bidPriceText, bidHighText, bidLowText,
                    screenWidthFlag, titleColor);
        }
        if (fields.containsKey("42")) {
            askPriceText = fields.get("42").toString();
            askPriceLabel.setText(askPriceText);
            AppHelper.setPairColors(false, askQuantityLabel, askPriceLabel, askPriceText, askHighText, askLowText,
                    screenWidthFlag, titleColor);
        }
        // Redone when either side changes, using the last known texts of both sides.
        if (fields.containsKey("41") || fields.containsKey("42")) {
            AppHelper.showQuoteBadges(bidPriceText, askPriceText, bidHighText, askHighText, bidLowText, askLowText,
                    bidRowContainer);
        }
        if (fields.containsKey("49")) volumeLabel.setText(fields.get("49").toString());
        // These buttons show the prev values from fields 53 and 52. Their click handlers parse
        // this same text as the order price.
        if (fields.containsKey("53")) buyButton.setText(fields.get("53").toString());
        if (fields.containsKey("52")) sellButton.setText(fields.get("52").toString());
        if (fields.containsKey("241")) depthAdapter.setData(depthMap);
        if (fields.containsKey("82S1")) tradeAdapter.setData((List<OrderEntry>) fields.get("82S1"));
        if (fields.containsKey("adapter")) {
            synchronized (this) {
                titleAdapter.updateItems(bidRows);
                bodyAdapter.updateItems(askRows);
            }
        }
        if (fields.containsKey("88")) {
            StockDisplayUtil.bindRatioBars(depthLabels, (BrokerQueue) fields.get("88"), depthContainer);
        }

        // Bar widths are each ratio times the container width. For a width of 300 px, a bid ratio
        // of 0.6 and an ask ratio of 0.4, the bars are 180 and 120 px and the labels read "60%"
        // and "40%". If the container has no width yet, or both ratios are 0, the bars are hidden.
        if (fields.containsKey("87") && fields.get("87") != null && fields.get("87") instanceof RangeValue) {
            RangeValue range = (RangeValue) fields.get("87");
            double bidsRatio = range.getBidRatio();
            double askRatio = range.getAskRatio();
            double total = barContainer.getWidth();
            if (total > 0 && (bidsRatio > 0 || askRatio > 0)) {
                bidBar.setVisibility(View.VISIBLE);
                askBar.setVisibility(View.VISIBLE);
                NumberFormat format = new DecimalFormat("0%");
                String bid = format.format(bidsRatio);
                String ask = format.format(askRatio);
                bidPercentText.setText(" " + bid);
                askPercentText.setText(ask + " ");
                bidBar.setBarSize((int) (bidsRatio * total), bidPercentText.getHeight());
                askBar.setBarSize((int) (total * askRatio), askPercentText.getHeight());
            } else {
                bidBar.setVisibility(View.GONE);
                askBar.setVisibility(View.GONE);
                askPercentText.setText("");
                bidPercentText.setText("");
            }
        }

        if (fields.containsKey("422")) {
            VcmData dd = (VcmData) fields.get("422");
            // A null value for field 422 leaves the badges unchanged.
            if (dd != null) {
                AppHelper.setSpecialBadge(newsLabel, dd.getStatus(), false);
                AppHelper.hideEmptyViews4(highLabel, null, null, newsLabel);
            }
        }
    }

    /**
     * A level already stored keeps its values wherever the incoming field is null. For example, a
     * stored bid of 10.0 plus incoming ask 10.2 with a null bid gives bid 10.0 and ask 10.2. A new
     * level stores the incoming object itself, or an empty DepthEntry when incoming is null.
     */
    private void mergeDepth(int level, DepthEntry incoming) {
        DepthEntry existing = depthMap.get(level);
        if (existing != null) {
            // A null incoming for a level that is already stored leaves it as it is.
            if (incoming == null) return;
            if (incoming.getBidPrice() != null) existing.setBidPrice(incoming.getBidPrice());
            if (incoming.getAskPrice() != null) existing.setAskPrice(incoming.getAskPrice());
            if (incoming.getBidVolume() != null) existing.setBidVolume(incoming.getBidVolume());
            if (incoming.getAskVolume() != null) existing.setAskVolume(incoming.getAskVolume());
            if (incoming.getBidCount() != null) existing.setBidCount(incoming.getBidCount());
            if (incoming.getAskCount() != null) existing.setAskCount(incoming.getAskCount());
        } else {
            depthMap.put(level, incoming == null ? new DepthEntry() : incoming);
        }
    }

    // A label set carries only its edited levels (RangeEditParser), so the maps keep the earlier
    // levels; resetViews empties them for a new stock.
    private void buildLabelLists(LabelSet label) {
        if (bidLabels == null) {
            bidLabels = new HashMap<Integer, String[]>();
        }
        if (askLabels == null) {
            askLabels = new HashMap<Integer, String[]>();
        }
        // Each level's bid and ask columns replace that level's earlier entry; a null array stays
        // null and makes the level render as a placeholder.
        for (int lev : label.getLevels().keySet()) {
            String[] bidArray = ((LabelPair) label.getLevels().get(lev)).getBidColumns();
            bidArray = formatLabels(bidArray);
            String[] askArray = ((LabelPair) label.getLevels().get(lev)).getAskColumns();
            askArray = formatLabels(askArray);
            bidLabels.put(lev, bidArray);
            askLabels.put(lev, askArray);
        }

        int askLevels = label.getAskLevel();
        int bidLevels = label.getBidLevel();

        // An empty or null prev value becomes 0. The bid side uses "-" and its own level count;
        // the ask side uses "+".
        appendLabelRows(bidLabels, bidRows, bidLevels, "-", bidPrevValue == null || bidPrevValue.equals("") ? 0 : Double.valueOf(bidPrevValue.equals("") ? "0" : bidPrevValue));
        appendLabelRows(askLabels, askRows, askLevels, "+", askPrevValue == null || askPrevValue.equals("") ? 0 : Double.valueOf(askPrevValue.equals("") ? "0" : askPrevValue));
    }

    // Each level above 0 gets a header row marked with "|titleTag", followed by its labels.
    private void appendLabelRows(Map<Integer, String[]> labels, List<String> rows, int levels, String sign, Double prev) {
        // Runs from 0 to levels inclusive. With levels 2, labels {0: [a, b], 2: [c]} and sign "-",
        // the rows are: a, b, "-1s  P1|titleTag", " ", "-2s  P2|titleTag", c. Each P is
        // applySpreads at -1 or -2 formatted to 3 decimals, or empty when it returns null.
        for (int i = 0; i <= levels; i++) {
            if (rows.size() > maxRows) return;

            if (labels.get(i) != null) {
                // Level 0 adds its labels with no header row.
                if (i == 0) {
                    rows.addAll(Arrays.asList(labels.get(i)));
                } else {
                    String price = DataLoadScreen.applySpreads(lastPrice, prev, sign.equals("-") ? -i : i) != null ?
                            StringUtil.formatFixed4(DataLoadScreen.applySpreads(lastPrice, prev, sign.equals("-") ? -i : i), 3) : "";
                    rows.add(sign + i + "s  " + price + "|titleTag");
                    if (labels.get(i) != null) rows.addAll(Arrays.asList(labels.get(i)));
                }
            } else {
                if (i == 0) {
                    // An empty level gets a single-space row, which getView trims to blank.
                    rows.add(" ");
                } else {
                    String price = DataLoadScreen.applySpreads(lastPrice, prev, sign.equals("-") ? -i : i) != null ?
                            StringUtil.formatFixed4(DataLoadScreen.applySpreads(lastPrice, prev, sign.equals("-") ? -i : i), 3) : "";
                    rows.add(sign + i + "s  " + price + "|titleTag");
                    rows.add(" ");
                }
            }
        }
    }

    /**
     * Must run before any update or reset, since those use the views and adapters created here
     * without null checks.
     */
    private void initViews() {
        // Reads two theme colours, each defaulting to black.
        TypedArray t = AppHelper.currentActivity.obtainStyledAttributes(new int[]{ResIds.AttrIds.quoteTextColor, ResIds.AttrIds.quoteTitleColor});
        screenWidthFlag = t.getColor(0, Color.BLACK);
        titleColor = t.getColor(1, Color.BLACK);
        t.recycle();
        initPullToRefresh(rootView);

        highLabel = rootView.findViewById(ResIds.ViewIds.highLabel);
        newsLabel = rootView.findViewById(ResIds.ViewIds.newsLabel);
        reminderLabel = rootView.findViewById(ResIds.ViewIds.reminderLabel);
        stockNameLabel = rootView.findViewById(ResIds.ViewIds.stockNameLabel);
        bidRowContainer = rootView.findViewById(ResIds.ViewIds.bidRowContainer);
        alertIcon = rootView.findViewById(ResIds.ViewIds.alertIcon);
        priceLabel = rootView.findViewById(ResIds.ViewIds.priceLabel);
        changeLabel = rootView.findViewById(ResIds.ViewIds.changeLabel);
        changePercentLabel = rootView.findViewById(ResIds.ViewIds.changePercentLabel);
        turnoverLabel = rootView.findViewById(ResIds.ViewIds.turnoverLabel);
        volumeLabel = rootView.findViewById(ResIds.ViewIds.volumeLabel);
        bidPriceLabel = rootView.findViewById(ResIds.ViewIds.bidPriceLabel);
        askPriceLabel = rootView.findViewById(ResIds.ViewIds.askPriceLabel);
        bidQuantityLabel = rootView.findViewById(ResIds.ViewIds.bidQuantityLabel);
        askQuantityLabel = rootView.findViewById(ResIds.ViewIds.askQuantityLabel);

        sellButton = rootView.findViewById(ResIds.ViewIds.sellButton);
        buyButton = rootView.findViewById(ResIds.ViewIds.buyButton);
        barContainer = rootView.findViewById(ResIds.ViewIds.barContainer);
        bidBar = rootView.findViewById(ResIds.ViewIds.bidBar);
        askBar = rootView.findViewById(ResIds.ViewIds.askBar);
        askPercentText = rootView.findViewById(ResIds.ViewIds.askPercentText);
        bidPercentText = rootView.findViewById(ResIds.ViewIds.bidPercentText);

        depthContainer = rootView.findViewById(ResIds.ViewIds.depthContainer);
        depthLabel1 = rootView.findViewById(ResIds.ViewIds.depthLabel1);
        depthLabel2 = rootView.findViewById(ResIds.ViewIds.depthLabel2);
        depthLabel3 = rootView.findViewById(ResIds.ViewIds.depthLabel3);
        depthLabel4 = rootView.findViewById(ResIds.ViewIds.depthLabel4);
        // The labels are passed to bindRatioBars in the order 1, 2, 4, 3.
        depthLabels = new TransTextView[]{depthLabel1, depthLabel2, depthLabel4, depthLabel3};

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderEntry("B", StringUtil.parseDoubleSafe(buyButton.getText().toString()));
            }
        });
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderEntry("S", StringUtil.parseDoubleSafe(sellButton.getText().toString()));
            }
        });

        titleListView = rootView.findViewById(ResIds.ViewIds.titleListView);
        bodyListView = rootView.findViewById(ResIds.ViewIds.bodyListView);
        depthList = rootView.findViewById(ResIds.ViewIds.depthList);
        tradeList = rootView.findViewById(ResIds.ViewIds.tradeList);

        // For example, font scale 1.0 and density 2.0 give 40 px rows, so the depth list is 400 px
        // tall and fits its 10 levels.
        rowHeight = (int) (AppHelper.getFontScale() * 20.0F * AppHelper.density);
        depthAdapter = new TopTenAdapter(inflater, rowHeight);
        tradeAdapter = new SummaryAdapter(inflater, rowHeight, false);
        depthList.getLayoutParams().height = rowHeight * 10;
        depthList.setAdapter(depthAdapter);
        tradeList.setAdapter(tradeAdapter);

        titleAdapter = new TextListAdapter(inflater, AppHelper.resolveColor(ResIds.ColorIds.bidTitleBackground));
        bodyAdapter = new TextListAdapter(inflater, AppHelper.resolveColor(ResIds.ColorIds.askTitleBackground));
        titleListView.setAdapter(titleAdapter);
        bodyListView.setAdapter(bodyAdapter);

        // When updateType is 0, all four lists share one TouchScrollListener built on the
        // inherited swipe.
        if (SettingHelper.updateType == 0) {
            TouchScrollListener touchListener = new TouchScrollListener(swipe);
            depthList.setOnTouchListener(touchListener);
            tradeList.setOnTouchListener(touchListener);
            titleListView.setOnTouchListener(touchListener);
            bodyListView.setOnTouchListener(touchListener);
        }

        rootView.findViewById(ResIds.ViewIds.featureSection).setVisibility(
                AppHelper.isFeatureDisabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 101 clears the display after the base class handles the message.
        if (msg.what == 101) resetViews();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct event, HashMap<String, Object> quoteValueMap) {
        String stockCode = event.getCode();
        // Events for any code other than the one last requested are dropped. An empty code passes
        // this check while currentCode is still empty, but the isEmpty test below then stops it.
        if (!currentCode.equals(stockCode)) return;
        Map<String, Object> data = event.getFieldMap();

        if (!TextUtils.isEmpty(stockCode)) {
            isNeedRefresh = true;
            // Writes into the quoteValueMap supplied by the caller; the views change only when
            // that map reaches handleUI.
            fillQuoteData(stockCode, quoteValueMap, data);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> fields) {
        updateViews(fields);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater must be stored before initViews, because the adapters created there use it.
        this.inflater = inflater;
        rootView = inflater.inflate(ResIds.ResourceIds.quoteQueueLayout, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        codes.clear();
    }

    @Override
    public void sendRequest() {
        // currentCode is set before the request is submitted so matching events pass the filter in
        // handleQuoteStruct. Only one code is requested at a time.
        currentCode = AppHelper.getActiveQuoteCode();
        codes.clear();
        codes.add(currentCode);
        buildFieldList();
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
    }

    /**
     * An inner class, so rowHeight and maxRows come from the fragment. A row whose text ends in
     * "|titleTag" is drawn as a header with the background passed in.
     */
    public class TextListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> items;
        int titleBackground, textColor, normalBackground;

        public TextListAdapter(LayoutInflater inflater, int titleBackground) {
            this.inflater = inflater;
            this.items = new ArrayList<String>();
            this.titleBackground = titleBackground;
            TypedArray t = AppHelper.currentActivity.obtainStyledAttributes(
                    new int[]{ResIds.AttrIds.listItemTextColor, ResIds.AttrIds.listItemBackground});
            textColor = t.getColor(0, Color.WHITE);
            normalBackground = t.getColor(1, Color.WHITE);
            t.recycle();
        }

        /**
         * Copies the given list, so later changes to bidRows or askRows do not reach the adapter
         * until the next call.
         */
        public void updateItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) return 0;

            // For example, 47 rows are shown as 40.
            return items.size() <= maxRows ? items.size() : maxRows;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retrieveView = convertView;
            TextView label = null;
            // New rows get height rowHeight and keep their TextView in the tag; recycled rows
            // reuse it.
            if (retrieveView == null) {
                retrieveView = inflater.inflate(ResIds.ResourceIds.textListItemLayout, parent, false);
                ViewGroup.LayoutParams params = retrieveView.getLayoutParams();
                params.height = rowHeight;
                retrieveView.setLayoutParams(params);
                retrieveView.requestLayout();
                label = retrieveView.findViewById(ResIds.ViewIds.itemText);
                label.setTextColor(textColor);
                AppHelper.applyTextSize(label, 15.0F);
                retrieveView.setTag(label);
            } else {
                label = (TextView) retrieveView.getTag();
            }

            String text = items.get(position) != null ? items.get(position) : "";
            // Only the text after the last "|" is compared. "-1s  10.200|titleTag" is shown as
            // "-1s  10.200" on the title background; any other text gets the normal background.
            if (text.lastIndexOf("|") >= 0 &&
                    text.substring(text.lastIndexOf("|") + 1).equals("titleTag")) {
                text = text.substring(0, text.lastIndexOf("|"));
                retrieveView.setBackgroundColor(titleBackground);
            } else {
                retrieveView.setBackgroundColor(normalBackground);
            }
            label.setText(text.trim());
            return retrieveView;
        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Logs a screen view each time the fragment becomes visible.
        if (visible) AppHelper.sendScreenView("Quote_Queue");
    }

}

/*
 * Shows a live quote detail screen for one code, fed by pushed update batches. _refresh hands each
 * batch to FieldMapTask on AppHelper.singlePool. The task keeps only structs whose code equals
 * currentCode, turns their fields into display values and posts the resulting map to mHandler as
 * message 102, after which _refreshUI calls bindData to write the views. Order-book levels are
 * merged into indexedEntries, which lives across pushes, so a push that carries only part of a
 * level keeps the rest. Message 101 blanks the screen and message 7859631 fills the status line.
 * sendRequest must run before updates can match anything, and onCreateView must run before any
 * message is handled, because that is where the views and adapters are created.
 */
package app.quote6;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.ItemListAdapter;
import app.portfolio.QuoteListAdapter;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;
import app.quote7.DataItem;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import app.touch.TouchScrollListener;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import k4.TransactionQueue;
import k4.VcmData;
import app.model.DepthEntry;
import app.model.DepthSlots;
import k4.OrderEntry;
import app.model.VwapValue;
import app.model.RangeValue;
import app.model.RatioValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fields used here but not declared, such as mHandler, swipe, isRefreshing, codes and fieldList,
 * are inherited from RefreshContentFragment.
 */
public class QuoteDetailFragment extends RefreshContentFragment {
    /**
     * Receives the whole indexedEntries map whenever a push carries key "318".
     */
    private QuoteListAdapter orderAdapter;
    /**
     * Receives the list built from "82S1": at most 15 entries, taken from the end of the queue.
     */
    private ItemListAdapter tradeAdapter;
    private TransTextView field286View;
    private TransTextView imageRowView;
    private TransTextView alertView;
    private TransTextView value34View, value40View,value36View,volumeValueView, volumeTextView,
            value18View,
            value43View,
            statusView,
            value41View,
            label41View,
            pendingLabelView,
            spareLabelView,
            value42View,
            label42View,
            value54View,
            value52View,
            value59View,
            value325View,
            value326View,
            orderRatioView,
            ratio324View,
            value49View,
            titleView,
            value53View,
            upBarView,
            downBarView,
            downPercentView,
            upPercentView,cell1View,
    cell2View,
            cell3View,cell4View;
    private LinearLayout hiddenRow1, hiddenRow2,tradeContainer,extraRow;
    private ImageView trendIcon;
    private TransTextView[] cellViews;
    private LinearLayout ratioContainer;
    /**
     * Read from theme attributes in initViews, falling back to opaque black (0xFF000000) when an
     * attribute is missing.
     */
    private int upColor, downColor;
    private PopupWindow tipWindow;
    /**
     * Number of level slots read from each DepthSlots in convertFields. It is 5 by default and
     * becomes 1 when AppHelper.getMarketType() returns 2.
     */
    private int columnCount = 5;
    /**
     * Written by mergeEntry on the pool thread and handed to orderAdapter on the handler thread.
     * It is never replaced, so entries accumulate for the fragment's lifetime.
     */
    private Map<Integer/*column*/, DepthEntry> indexedEntries = new HashMap<>();
    /**
     * Starts empty, so until sendRequest sets it a struct can only match with an empty code, and
     * FieldMapTask then skips that struct through its isEmpty check.
     */
    private String currentCode = "";
    /**
     * Set by FieldMapTask when at least one matching struct was converted, and cleared once the
     * message is sent, so a batch with no match posts nothing.
     */
    private boolean hasChanges;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Assigned "158" in sendRequest. convertFields passes the RangeValue stored under this key
     * through unchanged, and bindData turns it into the bid/ask bars.
     */
    private String ratioKey;
    /**
     * Last formatted values of keys "9" to "12". They are kept between pushes, so bindData can
     * colour "41" and "42" against them even when the current push lacks them.
     */
    String value9,value10,value11,value12;

    @SuppressWarnings({"unchecked", "rawtypes"})
    class FieldMapTask implements Runnable {
        private List<DataItem> source;

        private void setSource(List<DataItem> eventItems) {
            // Copies the list so the task iterates its own snapshot, not a list the caller may
            // keep changing.
            source = new ArrayList<>(eventItems);
        }

        @Override
        public void run() {
            HashMap<String, Object> fieldMap = new HashMap<>();
            for (DataItem dataItem : source) {
                // Only DataGroup items with at least one struct are examined; any other DataItem
                // type is ignored.
                if (dataItem instanceof DataGroup) {
                    DataGroup dataGroup = (DataGroup) dataItem;
                    if (dataGroup.getCount() > 0) {
                        for (QuoteStruct quoteStruct : dataGroup.getItems()) {
                            String code = quoteStruct.getCode();
                            // Structs for codes other than the one on screen are dropped before
                            // any conversion.
                            if (!currentCode.equals(code)) {
                                continue;
                            }
                            Map<String, Object> pushData = quoteStruct.getFieldMap();

                            // Several matching structs in one batch write into the same map, so a
                            // later struct's value for a key replaces an earlier one.
                            if (!TextUtils.isEmpty(code)) {
                                hasChanges = true;
                                convertFields(code, fieldMap, pushData);
                            }
                        }
                    }
                }
            }
            // No message is sent when nothing matched, so the loading state and the
            // pull-to-refresh animation stay as they are until a real update arrives.
            if (hasChanges) {
				Message msg = Message.obtain();
				// 102 is the case in _refreshUI that ends the refresh and calls bindData.
				msg.what = 102;
				msg.obj = fieldMap;
				mHandler.sendMessage(msg);
				hasChanges = false;
			}
        }
    }

    /**
     * Runs for message 101. It hides the badge, icon and bar views, blanks every value text, and
     * empties both adapters.
     */
    private void resetViews() {
        View[] resetViews = {trendIcon, field286View, imageRowView, alertView, tradeContainer, upBarView, downBarView};
        for (View view : resetViews) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        TransTextView[] resetTextViews = {field286View, alertView, value34View, value40View, value36View, value52View, value53View,
                value54View, value49View, value41View, value42View, volumeValueView, volumeTextView, value325View, value326View, value59View,
                orderRatioView, ratio324View, value18View, value43View, pendingLabelView, spareLabelView,
                statusView, upPercentView, downPercentView};
        for (TransTextView view : resetTextViews) {
            if (view != null) {
                view.setText("");
            }
        }
        // Removes the badges that AppHelper.showQuoteBadges adds to this container in bindData.
        tradeContainer.removeAllViews();
        // Both labels go back to their default strings in upColor, undoing the colour that
        // setPairColors may have applied.
        AppHelper.setTextWithColor(label41View, StringIds.label41, upColor);
        AppHelper.setTextWithColor(label42View, StringIds.label42, upColor);
        orderAdapter.clear();
        tradeAdapter.clearItems();
    }

    /**
     * Copies only the keys present in source into dest, already formatted for display. For most
     * keys a null value becomes "" so the view is blanked rather than left stale. Must run on the
     * pool thread, since it also mutates indexedEntries through mergeEntry.
     */
    private void convertFields(String code, Map<String, Object> dest, Map<String, Object> source) {
        if (source.containsKey("315")) {
            // Key "315" is stored from a helper that takes the whole source map, not just the
            // "315" value.
            dest.put("315", StockDisplayUtil.stripTrailingTwo(source));
        }

        if (source.containsKey("286")) {
            dest.put("286", StockDisplayUtil.getMapString(source, "286"));
        }
        if (source.containsKey("34")) {
            dest.put("34", source.get("34") == null ? "" : StringUtil.formatFixed4(source.get("34"), 2));
        }

        if (source.containsKey("40")) {
            dest.put("40", source.get("40") == null ? "" : StringUtil.formatDecimalWithSign(source.get("40"), 2, true));
        }
        if (source.containsKey("36")) {
            // The signed two-decimal text is wrapped in parentheses with a percent sign, so a
            // value of 1.5 is shown inside "(…%)".
            dest.put("36", source.get("36") == null ? "" : "("+StringUtil.formatDecimalWithSign(source.get("36"), 2, true)+"%)");
        }
        if (source.containsKey("54")) {
            dest.put("54", source.get("54") == null ? "" : StringUtil.formatFixed4(source.get("54"), 2));
        }
        if (source.containsKey("41")){
            dest.put("41",source.get("41")==null?"": StringUtil.formatFixed4(source.get("41"),2));
        }
        if (source.containsKey("42")) {
            dest.put("42", source.get("42") == null ? "" : StringUtil.formatFixed4(source.get("42"), 2));
        }
        if (source.containsKey("49")) {
            dest.put("49", source.get("49") == null ? "" : StringUtil.formatFixed4(source.get("49"), 2));
        }
        if (source.containsKey("327")) {
            dest.put("327", source.get("327") == null ? "" : source.get("327").toString());
        }
        // Keys "9" to "12" are also cached in value9..value12 for later colour comparisons in
        // bindData.
        if (source.containsKey("9")) {
            value9 = source.get("9") == null ? "" : StringUtil.formatFixed4(source.get("9"), 2);
            dest.put("9", value9);
        }
        if (source.containsKey("10")) {
            value10 = source.get("10") == null ? "" : StringUtil.formatFixed4(source.get("10"), 2);
            dest.put("10", value10);
        }
        if (source.containsKey("11")) {
            value11 = source.get("11") == null ? "" : StringUtil.formatFixed4(source.get("11"), 2);
            dest.put("11", value11);
        }
        if (source.containsKey("12")) {
            value12 = source.get("12") == null ? "" : StringUtil.formatFixed4(source.get("12"), 2);
            dest.put("12", value12);
        }
        if (source.containsKey("37")) {
            // "37" and "38" are cast to Long, while "18" and "43" below are cast to Double; a
            // value of another type throws ClassCastException on the pool thread.
            dest.put("37", source.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("37"), 2));
        }
        if (source.containsKey("38")) {
            dest.put("38", source.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) source.get("38"), 2));
        }
        if (source.containsKey("325")) {
            dest.put("325", source.get("325") == null ? "" : StringUtil.formatFixed4(source.get("325"), 2));
        }
        if (source.containsKey("326")) {
            dest.put("326", source.get("326") == null ? "" : StringUtil.formatFixed4(source.get("326"), 2));
        }
        if (source.containsKey("59")) {
            dest.put("59", source.get("59") == null ? "" : StringUtil.formatFixed4(source.get("59"), 2));
        }
        // Added only when the value is non-null, so a null push leaves the previous text on
        // screen.
        if (source.containsKey("OrderRatioAH") && source.get("OrderRatioAH") != null) {
            dest.put("OrderRatioAH", StringUtil.formatDecimalWithSign(((RatioValue) source.get("OrderRatioAH")).getRatio(), 2, true));
        }
        if (source.containsKey("324S1")) {
            VwapValue percentValue = (VwapValue) source.get("324S1");
            if (percentValue != null) {
                // The fraction is multiplied by 100 before formatting with three decimals; for
                // example getValue() of 0.0125 is formatted as 1.25 followed by "%".
                dest.put("324S1", StringUtil.formatFixed4(percentValue.getValue() * 100, 3) + "%");
            }
        }
        if (source.containsKey("18")) {
            dest.put("18",StringUtil.formatAbbreviatedUnits((Double) source.get("18"),2));
        }
        if (source.containsKey("43")) {
            dest.put("43",source.get("43")==null?"":StringUtil.formatAbbreviatedUnits((Double) source.get("43"),2));
        }
        if (source.containsKey("53")) {
            dest.put("53",source.get("53")==null?"": StringUtil.formatFixed4(source.get("53"),2));
        }
        if (source.containsKey("52")) {
            dest.put("52",source.get("52") == null ? "" : StringUtil.formatFixed4(source.get("52"), 2));
        }
        // Each present level from 0 to columnCount-1 is merged into indexedEntries. The "" placed
        // in dest only signals bindData to push the whole map to orderAdapter.
        if (source.containsKey("318")) {
            if (source.get("318") != null && source.get("318") instanceof DepthSlots) {
                DepthSlots depthSlots = (DepthSlots) source.get("318");
                for (int index = 0; index < columnCount; index++) {
                    if (depthSlots.hasLevel(index)) {
                        mergeEntry(index, depthSlots.getLevel(index));
                    }
                }
                dest.put("318", ""); // Indicate new data
            }
        }
        if (source.containsKey("82S1")) {
            // An empty list is still stored when the value is null or of another type, so bindData
            // empties the trade list in that case.
            List<OrderEntry> tradeList = new ArrayList<>();
            if (source.get("82S1") != null && source.get("82S1") instanceof TransactionQueue) {
                TransactionQueue brokerQueue2 = (TransactionQueue) source.get("82S1");
                if (brokerQueue2 != null && brokerQueue2.getEntries() != null) {
                    Vector<OrderEntry> orders = brokerQueue2.getEntries();
                    if (orders != null) {
                        int count = 0;
                        // newest first, at most 15 entries
                        for (int i = orders.size() - 1; i >= 0; i--) {
                            tradeList.add(orders.get(i));

                            if (++count == 15) {
                                break;
                            }
                        }
                    }
                }
            }
            dest.put("82S1", tradeList);
        }
        // Passed through unformatted, because bindData needs the raw ratios together with the
        // container width.
        if (source.containsKey(ratioKey) && source.get(ratioKey) != null && source.get(ratioKey) instanceof RangeValue) {
            RangeValue rangeValue = (RangeValue) source.get(ratioKey);
            dest.put(ratioKey, rangeValue);
        }
        if (source.containsKey("422")) {
            // A null value is stored as null; bindData checks for it before use.
            dest.put("422", (VcmData) source.get("422"));
        }

    }

    /**
     * Runs on the handler thread with the map from FieldMapTask. Each key updates only its own
     * views, so keys absent from a push leave their views unchanged.
     */
    private void bindData(HashMap<String, Object> data) {
        if (data.containsKey("315")) {
            // When setDescriptionText returns true, the alert becomes clickable and switches the
            // parent to the tab containing index 0. This cast requires the parent fragment to be a
            // QuotePageFragment; when the call returns false, the listener is removed.
            if (AppHelper.setDescriptionText(false, data.get("315").toString(), alertView, false)) {
                alertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        ((QuotePageFragment) getParentFragment()).selectTabContaining(0);
                    }
                });
            } else {
                alertView.setOnClickListener(null);
            }
        }
        if (data.containsKey("286")) {
            AppHelper.setStatusBadge(data.get("286").toString(), field286View);
        }
        if (data.containsKey("34")) {
            String value = data.get("34").toString();
            value34View.setText(value);
        }
        if (data.containsKey("40")) {
            String valueCur = data.get("40").toString();
            value40View.setText(valueCur);

            // buildPriceStyle returns an array: index 0 is the colour Integer applied to all three
            // price views, index 1 the trend Drawable, index 2 the visibility for trendIcon.
            Object[] valueArr = AppHelper.buildPriceStyle(AppHelper.appContext, valueCur);
            value34View.setTextColor(((Integer) valueArr[0]).intValue());
            value40View.setTextColor(((Integer) valueArr[0]).intValue());
            value36View.setTextColor(((Integer) valueArr[0]).intValue());
            AppHelper.resizeView(trendIcon, WindowManager.LayoutParams.WRAP_CONTENT, 20);
			trendIcon.setImageDrawable((Drawable) valueArr[1]);
			trendIcon.setVisibility((Integer) valueArr[2]);
        }
        if (data.containsKey("36")) {
            value36View.setText(data.get("36").toString());
        }
        if (data.containsKey("54")) {
            value54View.setText(data.get("54").toString());
        }
        if (data.containsKey("41")) {
            String value = data.get("41").toString();
            value41View.setText(value);
            // The boolean selects the "41" side; it is compared using cached value11 and value9,
            // while "42" below uses value12 and value10.
            AppHelper.setPairColors(true, label41View, value41View, value, value11, value9, upColor, downColor);
        }
        if (data.containsKey("42")) {
            String value = data.get("42").toString();
            value42View.setText(value);
            AppHelper.setPairColors(false, label42View, value42View, value, value12, value10, upColor, downColor);
        }
        // Badges are rebuilt when either side changes. data.get of the missing key yields null,
        // which is passed on as null.
        if (data.containsKey("41") || data.containsKey("42")) {
            AppHelper.showQuoteBadges(data.get("41"), data.get("42"), value11, value12, value9, value10,tradeContainer);
        }
        if (data.containsKey("49")) {
            value49View.setText(data.get("49").toString());
        }
        if (data.containsKey("327")) {
            // This block runs after the "40" block, so within one batch it acts on trendIcon last.
            QuoteMapper.setChangeIcon(data.get("327").toString(), trendIcon);
        }
        if (data.containsKey("37")) {
            volumeValueView.setText(data.get("37").toString());
        }
        if (data.containsKey("38")) {
            volumeTextView.setText(data.get("38").toString());
        }
        if (data.containsKey("325")) {
            value325View.setText(data.get("325").toString());
        }
        if (data.containsKey("326")) {
            value326View.setText(data.get("326").toString());
        }
        if (data.containsKey("59")) {
            value59View.setText(data.get("59").toString());
        }
        if (data.containsKey("OrderRatioAH")) {
            orderRatioView.setText(data.get("OrderRatioAH").toString());
        }
        if (data.containsKey("324S1")) {
            ratio324View.setText(data.get("324S1").toString());
        }
        if (data.containsKey("18")) {
            value18View.setText(data.get("18").toString());
        }
        if (data.containsKey("43")) {
            value43View.setText(data.get("43").toString());
        }
        if (data.containsKey("53")) {
            value53View.setText(data.get("53").toString());
        }
        if (data.containsKey("52")) {
            value52View.setText(data.get("52").toString());
        }
        if (data.containsKey("318")) {
            // The map itself is handed over, not a copy, so later merges change the same entries
            // the adapter holds.
            orderAdapter.setData(indexedEntries);
        }
        if (data.containsKey("82S1")) {
            tradeAdapter.setItems((List<OrderEntry>) data.get("82S1"));
        }
        if (data.containsKey(ratioKey) && data.get(ratioKey) != null && data.get(ratioKey) instanceof RangeValue) {
            RangeValue rangeValue = (RangeValue) data.get(ratioKey);
            double buyRatio = rangeValue.getBidRatio();
            double sellRatio = rangeValue.getAskRatio();
            // getWidth() is 0 until the container has been laid out, and then the bars are hidden.
            // Example: width 400, bid 0.75, ask 0.25 gives bars of 300 and 100 pixels, labelled
            // "75%" and "25%", because the "0%" pattern multiplies by 100.
            double totalWidth = ratioContainer.getWidth();
            if (totalWidth > 0 && (buyRatio > 0 || sellRatio > 0)) {
                upBarView.setVisibility(View.VISIBLE);
                downBarView.setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat("0%");
                String sellRatioText = decimalFormat.format(sellRatio);
                String buyRatioText = decimalFormat.format(buyRatio);
                upPercentView.setText(" " + buyRatioText);
                downPercentView.setText(sellRatioText + " ");
                // Bar heights follow the percent labels' current heights, so each bar matches its
                // label row.
                upBarView.setBarSize((int) (buyRatio * totalWidth), upPercentView.getHeight());
                downBarView.setBarSize((int) (sellRatio * totalWidth), downPercentView.getHeight());
            } else {
                upBarView.setVisibility(View.GONE);
                downBarView.setVisibility(View.GONE);
                downPercentView.setText("");
                upPercentView.setText("");
            }
        }
        if(data.containsKey("422")){
            VcmData depthData = (VcmData) data.get("422");
            if(depthData != null){
                AppHelper.setSpecialBadge(imageRowView, depthData.getStatus(), false);
                // Adjusts the visibility of the two badge views after the new status badge has
                // been set.
                AppHelper.hideEmptyViews4(field286View, null, null,imageRowView);
            }
        }
    }

    /**
     * A level that already exists is updated field by field, and only with non-null values, so a
     * partial update keeps the other prices, volumes and counts. A null entry for an existing
     * level is ignored, and a null entry for a new level stores an empty DepthEntry, so the key is
     * always present afterwards.
     */
    private void mergeEntry(int column, DepthEntry entry) {
        DepthEntry existing = indexedEntries.get(column);
        if (existing != null) {
            if (entry == null) {
                return;
            }
            if (entry.getBidPrice() != null) {
                existing.setBidPrice(entry.getBidPrice());
            }
            if (entry.getAskVolume() != null) {
                existing.setAskVolume(entry.getAskVolume());
            }
            if (entry.getAskPrice() != null) {
                existing.setAskPrice(entry.getAskPrice());
            }
            if (entry.getBidCount() != null) {
                existing.setBidCount(entry.getBidCount());
            }
            if (entry.getBidVolume() != null) {
                existing.setBidVolume(entry.getBidVolume());
            }
            if (entry.getAskCount() != null) {
                existing.setAskCount(entry.getAskCount());
            }
        } else {
            indexedEntries.put(column, entry == null ? new DepthEntry() : entry);
        }
    }

    @Override
    public void _refresh(List<DataItem> eventItems) {
        FieldMapTask task = new FieldMapTask();
        task.setSource(eventItems);
        AppHelper.singlePool.execute(task);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 101:
                resetViews();
                break;
            case 102:
                setLoadingVisibility(false);
				// The animation is only finished when a pull started it, since that is the only
				// place that sets isRefreshing.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
				}
                bindData((HashMap<String, Object>) msg.obj);
                break;
            case 7859631:
                String statusPrefix;
                String trdHrs;
                String country;
                // Market 102 uses the SH prefix, part and heading; any other value uses SZ.
                if (QuotePageFragment.marketType == 102) {
                    statusPrefix = AppHelper.getString2(StringIds.statusPrefixSh);
                    country = "SH";
                    titleView.setText(AppHelper.getString2(StringIds.titleSh));
                } else {
                    statusPrefix = AppHelper.getString2(StringIds.statusPrefixSz);
                    country = "SZ";
                    titleView.setText(AppHelper.getString2(StringIds.titleSz));
                }
                // msg.obj must be a String[] for this case; the part for the chosen market is
                // appended to the prefix.
                String[] informations = (String[]) msg.obj;
                trdHrs = StockDisplayUtil.pickMarketPart(informations, country);
                statusView.setText(statusPrefix + trdHrs);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutIds.quoteDetail, container, false);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        // The attribute order fixes indices 0 and 1 for getColor, and recycle() releases the
        // TypedArray once both colours are read.
        TypedArray arr = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.orange, AttrIds.niceGreen });
        upColor = arr.getColor(0, 0xFF000000);
        downColor = arr.getColor(1, 0xFF000000);
        arr.recycle();

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.swipeLayout);
        // A pull sets isRefreshing before requesting, so the next 102 message finishes the
        // animation with REFRESH_SUCCEED.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        field286View = (TransTextView) rootView.findViewById(ViewIds.field286Text);
        imageRowView=(TransTextView) rootView.findViewById(ViewIds.imageRowText);
        alertView = (TransTextView) rootView.findViewById(ViewIds.alertText);
        titleView = (TransTextView) rootView.findViewById(ViewIds.titleText);
		// Sets the initial title; case 7859631 in _refreshUI sets it again by the same rule.
		if (QuotePageFragment.marketType == 102) {
			titleView.setText(AppHelper.getString2(StringIds.titleSh));
		} else {
			titleView.setText(AppHelper.getString2(StringIds.titleSz));
		}

        tradeContainer = (LinearLayout) rootView.findViewById(ViewIds.tradeContainer);
        trendIcon = (ImageView) rootView.findViewById(ViewIds.trendIcon);
        value34View = (TransTextView) rootView.findViewById(ViewIds.value34Text);
        value40View = (TransTextView) rootView.findViewById(ViewIds.value40Text);
        value36View = (TransTextView) rootView.findViewById(ViewIds.value36Text);
        value54View = (TransTextView) rootView.findViewById(ViewIds.value54Text);
        value49View = (TransTextView) rootView.findViewById(ViewIds.value49Text);
        value41View = (TransTextView) rootView.findViewById(ViewIds.value41Text);
        value42View = (TransTextView) rootView.findViewById(ViewIds.value42Text);
        label41View = (TransTextView) rootView.findViewById(ViewIds.label41Text);
        label42View= (TransTextView) rootView.findViewById(ViewIds.label42Text);
        volumeValueView = (TransTextView) rootView.findViewById(ViewIds.value37Text);
        volumeTextView = (TransTextView) rootView.findViewById(ViewIds.value38Text);
        value325View = (TransTextView) rootView.findViewById(ViewIds.value325Text);
        value326View = (TransTextView) rootView.findViewById(ViewIds.value326Text);
        value59View = (TransTextView) rootView.findViewById(ViewIds.value59Text);
        orderRatioView = (TransTextView) rootView.findViewById(ViewIds.orderRatioText);
        ratio324View = (TransTextView) rootView.findViewById(ViewIds.ratio324Text);
        value18View = (TransTextView) rootView.findViewById(ViewIds.value18Text);
        value43View = (TransTextView) rootView.findViewById(ViewIds.value43Text);
        pendingLabelView = (TransTextView) rootView.findViewById(ViewIds.pendingLabelText);
        spareLabelView = (TransTextView) rootView.findViewById(ViewIds.spareLabelText);
        hiddenRow1 = (LinearLayout) rootView.findViewById(ViewIds.hiddenRow1);
        hiddenRow2 = (LinearLayout) rootView.findViewById(ViewIds.hiddenRow2);
        // These rows, like extraRow below, are always hidden on this screen.
        hiddenRow1.setVisibility(View.GONE);
        hiddenRow2.setVisibility(View.GONE);

        value52View = (TransTextView) rootView.findViewById(ViewIds.value52Text);
        value53View = (TransTextView) rootView.findViewById(ViewIds.value53Text);
        statusView = (TransTextView) rootView.findViewById(ViewIds.statusText);
        ratioContainer = (LinearLayout) rootView.findViewById(ViewIds.ratioContainer);
        upBarView = (TransTextView) rootView.findViewById(ViewIds.upBar);
        downBarView = (TransTextView) rootView.findViewById(ViewIds.downBar);
        downPercentView = (TransTextView) rootView.findViewById(ViewIds.downPercentText);
        upPercentView = (TransTextView) rootView.findViewById(ViewIds.upPercentText);
        extraRow = (LinearLayout) rootView.findViewById(ViewIds.extraRow);
        extraRow.setVisibility(View.GONE);

        cell1View = (TransTextView) rootView.findViewById(ViewIds.cell1);
                cell2View = (TransTextView) rootView.findViewById(ViewIds.cell2);
        cell3View = (TransTextView) rootView.findViewById(ViewIds.cell3);
                cell4View= (TransTextView) rootView.findViewById(ViewIds.cell4);
                // Stored in the order 1, 2, 4, 3.
                cellViews = new TransTextView[] { cell1View, cell2View,cell4View, cell3View };

        LinearLayout infoRow = (LinearLayout) rootView.findViewById(ViewIds.infoRow);
        ImageView infoIcon = (ImageView) rootView.findViewById(ViewIds.infoIcon);
        AppHelper.resizeView(infoIcon, 11, 0);
        infoRow.setVisibility(View.VISIBLE);
        ((LinearLayout) rootView.findViewById(ViewIds.detailRow)).setVisibility(View.VISIBLE);
        ListView mListView = (ListView) rootView.findViewById(ViewIds.orderList);
        ListView tradeListView = (ListView) rootView.findViewById(ViewIds.tradeList);

        // Any market type other than 1 or 2 keeps the current columnCount, which starts at 5.
        if (AppHelper.getMarketType() == 1) {
            columnCount = 5;
        } else if (AppHelper.getMarketType() == 2) {
            columnCount = 1;
        }
        // 20 is scaled by the font scale and the screen density; for example scale 1.0 and density
        // 2.0 give 40.
        int textSize = (int)(20*AppHelper.getFontScale()*AppHelper.density );
        orderAdapter = new QuoteListAdapter(inflater, textSize, 5);
        tradeAdapter = new ItemListAdapter(inflater, textSize);

        mListView.setAdapter(orderAdapter);
        tradeListView.setAdapter(tradeAdapter);
        // Lets the trade list handle its own scrolling while it sits inside the pull-to-refresh
        // layout.
        tradeListView.setOnTouchListener(new TouchScrollListener(swipe));

        infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                LinearLayout layout = new LinearLayout(AppHelper.appContext);
                layout.setBackgroundColor(Color.GRAY);

                TransTextView text = new TransTextView(AppHelper.appContext, null);
                text.setTextSize(12);
                text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setText(AppHelper.getString2(StringIds.infoTip));
                layout.addView(text);

                tipWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tipWindow.setFocusable(true);
                tipWindow.setOutsideTouchable(true);
                tipWindow.setBackgroundDrawable(new BitmapDrawable());
                tipWindow.showAsDropDown(v);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }

    @Override
    public void sendRequest() {
        currentCode = AppHelper.getActiveQuoteCode();
        codes.clear();
        codes.add(currentCode);
        fieldList = new ArrayList<>();
        fieldList.add("324S1");
        fieldList.add("OrderRatioAH");
        fieldList.add("82S1");
        String serviceName = QuotePageFragment.marketType == 102 ? RequestCommand.shMarketParam : RequestCommand.szMarketParam;
        ratioKey = "158";
        AppHelper.expandCodes(fieldList, false, codes);
        String identify = AppHelper.getString(StringIds.requestFormat, serviceName);
        RequestCommand.requestRefreshData(identify, currentCode, mHandler, "", true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A screen-view event is sent each time the fragment becomes visible to the user, not when
        // it is hidden.
        if (isVisibleToUser) {
            AppHelper.sendScreenView("Quote_Queue");
        }
    }
}

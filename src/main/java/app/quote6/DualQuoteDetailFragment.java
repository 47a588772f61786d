/*
 * Shows the live quote of one of two codes held by DualQuoteFragment in a detail pane, chosen by
 * the pane key "code1" or "code2" from the arguments. sendRequest builds the code list and field
 * list and submits them, and onPause caches them and clears codes. Incoming QuoteStruct data is
 * merged by the parent's fillMapData into a shared map, and handleUI then writes the non-null
 * values to this pane's views. The pane also clears and later fills its matching row in the parent
 * fragment. The parent's static codes and instance are read throughout, so the parent must exist
 * before this fragment's views are built.
 */
package app.quote6;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.portfolio.QuoteListAdapter;
import app.portfolio.SummaryAdapter;
import app.touch.TouchScrollListener;
import app.model.DepthEntry;
import app.model.RangeValue;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.quote.DualQuoteDataStruct;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DualQuoteDetailFragment extends QuoteRefreshFragment {

    /**
     * Kept from onCreateView so initBuyAdapter can build the buy adapter with the same inflater.
     */
    private LayoutInflater inflater;

    private LinearLayout layoutCodeOne, layoutCodeTwo, rowBid, rowAsk, rowLastTrade,
            rowHigh, rowLow, rowOpen, rowClose, rowPrevClose,
            layoutLeft, layoutRight, barContainer;
    private TransTextView tvA, tvCloseCode, tvChange, tvChangePercentLabel,
            tvBuyLabel, tvBuyPrice, tvMidPrice, tvSellPriceRow,
            tvBuyLabelAlt, tvBuyPriceAlt,
            tvLValue, tvNValue, tvSellLabel, tvSellPrice,
            tvBLabel, tvBValue, tvDLabel, tvDValue,
            tvNominal, tvFValue, tvGValue, tvZValue, tvZLabel,
            tvHValue, tvIValue, tvTValue, tvUValue, tvXLabel, tvXValue,
            tvTurnoverTitle, tvVolumeLabel, tvTurnoverLabel,
            tvJValue, tvVolume, tvBuyPercent, tvSellPercent,
            tvBuyBar, tvSellBar, tvSellRatio, tvBuyRatio, tvTurnover;
    private ImageView ivArrow;
    private MyListViewItemNoMove listBuy, listSell;
    private QuoteListAdapter buyAdapter;
    private SummaryAdapter sellAdapter;
    /**
     * Depth entries filled by the parent's fillMapData in handleQuoteStruct and handed whole to
     * the buy adapter when an update reports isSuspended.
     */
    public ConcurrentHashMap<Integer, DepthEntry> depthCache = new ConcurrentHashMap<Integer, DepthEntry>();

    /**
     * upColor and downColor come from the theme in initViews, with black when the attribute is
     * missing; rowHeight is set before either list adapter is built.
     */
    private int upColor, downColor, rowHeight;
    /**
     * Set by buildFieldList from the prefix of the first code; for a code with neither prefix it
     * keeps whatever it held before.
     */
    public String marketSuffix;
    private String paneKey, normalizedCode;

    /**
     * Filled by fillMapData with raw field values by id; updateQuoteView reads the ids "11", "9",
     * "12" and "10" from it for colouring and for the status data.
     */
    private Map<String, String> fieldValues = new HashMap<String, String>();
    /**
     * Reused across updates, so flags set by an earlier update stay in place until a later update
     * overwrites them.
     */
    PorDataStruct porData = new PorDataStruct();
    private View rootView;

    /**
     * Set on each matching handleQuoteStruct call and used by updateFromMap as the key into the
     * update map, so it stays null until the first quote for this pane arrives.
     */
    private String currentCode;

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> mapForUpdateUI) {
        String code = quoteStruct.getCode();
        if (codes.size() == 1) {
            if (paneKey.equals("code1")) {
                currentCode = DualQuoteFragment.firstCode;
            } else if (paneKey.equals("code2")) {
                currentCode = DualQuoteFragment.secondCode;
            }
            if (currentCode.equals(code)) {
                DualQuoteDataStruct map = (DualQuoteDataStruct) mapForUpdateUI.get(currentCode);
                if (map == null) {
                    map = new DualQuoteDataStruct();
                    map.setCode(currentCode);
                    mapForUpdateUI.put(currentCode, map);
                }
                Map<String, Object> resp = quoteStruct.getFieldMap();
                map.setCode(code);

                // Index 0 and -1 are passed as they stand; fieldValues and depthCache are filled
                // here for updateQuoteView to read.
                DualQuoteFragment.instance.fillMapData(resp, 0, map, paneKey, -1, fieldValues, depthCache);
                isNeedRefresh = true;
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> mapForUpdateUI) {
        updateFromMap(mapForUpdateUI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            paneKey = arguments.getString("hkSsFrag", "");
        }
        rootView = inflater.inflate(LayoutIds.n0, null);
        this.inflater = inflater;
        initViews();
        setStaticLabels();
        return createView(rootView);
    }

    @Override
    public void onPause() {
        cancleMyTimer();
        removeRequest();
        super.onPause();
    }

    @Override
    public void removeRequest() {
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        codes.clear();
    }

    /**
     * Rebuilds fieldList from scratch: the given ids, one market-dependent id, then the ids that
     * AppHelper.expandCodes derives from the shared ids for the current codes. codes must already hold one entry,
     * so resetCodes runs first.
     */
    private void buildFieldList(String[] newFieldIDs) {
        // A new list replaces the previous one, so repeated requests do not pile up duplicate ids.
        fieldList = new ArrayList<String>();
        for (String fieldID : newFieldIDs) {
            fieldList.add(fieldID);
        }
        // the extra field id depends on the market of the code
        if (codes.get(0).startsWith("SH"))
            marketSuffix = "87";
        else if (codes.get(0).startsWith("SZ"))
            marketSuffix = "158";
        fieldList.add(marketSuffix);

        // Overwrites the parent's currentFieldIds each time, so both panes leave the same three
        // ids there.
        DualQuoteFragment.instance.currentFieldIds =  new String[] {"324S1","OrderRatioAH","82S1"};
        ArrayList<String> arrs = new ArrayList<String>();
        for (String fid : DualQuoteFragment.instance.currentFieldIds) {
            arrs.add(fid);
        }
        fieldList.addAll(AppHelper.expandCodes(arrs,false,codes));

    }

    @Override
    public void sendRequest() {
        resetCodes();
        buildFieldList(DualQuoteFragment.instance.fieldIdsWarrant);
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
    }

    /**
     * Reads two theme colours, clears the parent row for this pane, looks up all views, sizes both
     * depth lists and installs their adapters. The buy adapter is built only after rowHeight is
     * known, because its constructor takes that height.
     */
    private void initViews() {
        int[] attrsArray = new int[]{AttrIds.o1, AttrIds.n1};
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(attrsArray);
        upColor = typedArray.getColor(0, Color.BLACK);
        downColor = typedArray.getColor(1, Color.BLACK);
        // The TypedArray is recycled once both colours are read; reading it later is not allowed.
        typedArray.recycle();

        // hide this pane's views in the parent fragment's row
        if (paneKey.equals("code1")) {
            // Row 0 of the parent belongs to "code1" and row 1 to "code2"; its icons and change
            // text are hidden and its name emptied until bindRowData refills them.
            DualQuoteFragment.instance.rows[0].rightIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[0].changeText.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[0].nameText.setText("");
            DualQuoteFragment.instance.rows[0].leftIcon.setVisibility(View.GONE);

        } else if (paneKey.equals("code2"))  {
            DualQuoteFragment.instance.rows[1].rightIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[1].changeText.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[1].nameText.setText("");
            DualQuoteFragment.instance.rows[1].leftIcon.setVisibility(View.GONE);

        }
        LinearLayout leftRl = (LinearLayout) rootView.findViewById(ViewIds.Dc);
        // The cast holds only while the parent of this layout in the inflated XML is a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftRl.getLayoutParams();
        // The left margin is 45 units scaled by the two AppHelper factors, the same factors used for
        // rowHeight.
        layoutParams.leftMargin = (int) (AppHelper.getFontScale() * 45 * AppHelper.density);
        layoutCodeOne = (LinearLayout) rootView.findViewById(ViewIds.ga);
        layoutCodeTwo = (LinearLayout) rootView.findViewById(ViewIds.fa);
        ivArrow = (ImageView) rootView.findViewById(ViewIds.W);
        tvA = (TransTextView) rootView.findViewById(ViewIds.g0);
        listBuy = (MyListViewItemNoMove) rootView.findViewById(ViewIds.p0);
        listBuy.setVisibility(View.VISIBLE);
        tvCloseCode = (TransTextView) rootView.findViewById(ViewIds.J0);
        tvChange = (TransTextView) rootView.findViewById(ViewIds.S1);
        tvChangePercentLabel = (TransTextView) rootView.findViewById(ViewIds.V1);
        tvBuyLabel = (TransTextView) rootView.findViewById(ViewIds.d3);
        tvBuyPrice = (TransTextView) rootView.findViewById(ViewIds.e3);
        tvMidPrice = (TransTextView) rootView.findViewById(ViewIds.K3);
        tvSellPriceRow = (TransTextView) rootView.findViewById(ViewIds.L3);
        tvBuyLabelAlt = (TransTextView) rootView.findViewById(ViewIds.D6);
        tvBuyPriceAlt = (TransTextView) rootView.findViewById(ViewIds.F6);
        listSell = (MyListViewItemNoMove) rootView.findViewById(ViewIds.r9);
        tvLValue = (TransTextView) rootView.findViewById(ViewIds.xa);
        tvNValue = (TransTextView) rootView.findViewById(ViewIds.ya);
        tvSellLabel = (TransTextView) rootView.findViewById(ViewIds.za);
        tvSellPrice = (TransTextView) rootView.findViewById(ViewIds.Ba);
        tvBLabel = (TransTextView) rootView.findViewById(ViewIds.La);
        tvBValue = (TransTextView) rootView.findViewById(ViewIds.Ma);
        tvDLabel = (TransTextView) rootView.findViewById(ViewIds.Na);
        tvDValue = (TransTextView) rootView.findViewById(ViewIds.Oa);
        tvNominal = (TransTextView) rootView.findViewById(ViewIds.Cc);
        tvFValue = (TransTextView) rootView.findViewById(ViewIds.Oc);
        tvGValue = (TransTextView) rootView.findViewById(ViewIds.Pc);
        tvZValue = (TransTextView) rootView.findViewById(ViewIds.rd);
        tvZLabel = (TransTextView) rootView.findViewById(ViewIds.sd);
        tvHValue = (TransTextView) rootView.findViewById(ViewIds.he);
        tvIValue = (TransTextView) rootView.findViewById(ViewIds.ie);
        tvTValue = (TransTextView) rootView.findViewById(ViewIds.Ag);
        tvUValue = (TransTextView) rootView.findViewById(ViewIds.Bg);
        tvXLabel = (TransTextView) rootView.findViewById(ViewIds.Qg);
        tvXValue = (TransTextView) rootView.findViewById(ViewIds.Rg);
        tvTurnoverTitle = (TransTextView) rootView.findViewById(ViewIds.Wh);
        tvTurnover = (TransTextView) rootView.findViewById(ViewIds.Xh);
        tvVolumeLabel = (TransTextView) rootView.findViewById(ViewIds.ii);
        tvTurnoverLabel = (TransTextView) rootView.findViewById(ViewIds.ji);
        tvJValue = (TransTextView) rootView.findViewById(ViewIds.Zj);
        tvVolume = (TransTextView) rootView.findViewById(ViewIds.ak);
        tvBuyPercent = (TransTextView) rootView.findViewById(ViewIds.Ek);
        tvSellPercent = (TransTextView) rootView.findViewById(ViewIds.Fk);

        layoutLeft = (LinearLayout) rootView.findViewById(ViewIds.qa);
        layoutRight = (LinearLayout) rootView.findViewById(ViewIds.pa);

        barContainer = (LinearLayout) rootView.findViewById(ViewIds.ta);
        tvBuyBar = (TransTextView) rootView.findViewById(ViewIds.N0);
        tvSellBar = (TransTextView) rootView.findViewById(ViewIds.k0);
        tvSellRatio = (TransTextView) rootView.findViewById(ViewIds.F0);
        tvBuyRatio = (TransTextView) rootView.findViewById(ViewIds.G0);


        rowBid = (LinearLayout) rootView.findViewById(ViewIds.I9);
        rowAsk = (LinearLayout) rootView.findViewById(ViewIds.y9);
        rowLastTrade = (LinearLayout) rootView.findViewById(ViewIds.C9);
        rowHigh = (LinearLayout) rootView.findViewById(ViewIds.F9);
        rowLow = (LinearLayout) rootView.findViewById(ViewIds.Mf);
        rowOpen = (LinearLayout) rootView.findViewById(ViewIds.Df);
        rowClose = (LinearLayout) rootView.findViewById(ViewIds.Gf);
        rowPrevClose = (LinearLayout) rootView.findViewById(ViewIds.Jf);


        // one fifth of the list height, scaled
        rowHeight = (int) (listSell.getLayoutParams().height / 5 * AppHelper.getFontScale() * AppHelper.density);
        sellAdapter = new SummaryAdapter(inflater, rowHeight, true);
        sellAdapter.setListView(listSell);
        listSell.setAdapter(sellAdapter);

        // The code is taken from the parent's static fields, so they must be set before this view
        // is created.
        if (paneKey.equals("code1")) {
            initBuyAdapter(DualQuoteFragment.firstCode);

        } else if (paneKey.equals("code2")) {
            initBuyAdapter(DualQuoteFragment.secondCode);

        }

        // buyAdapter is only assigned for codes starting with "SH" or "SZ", and is used here
        // without a check.
        buyAdapter.setListView(listBuy);
        listBuy.setAdapter(buyAdapter);

        AppHelper.resizeView(ivArrow, 20, -1);

        // One listener is shared by both lists and wraps swipe, which is read here, so setSwipe
        // has to run before onCreateView for the listener to get the layout.
        if (SettingHelper.updateType == 0) {
            TouchScrollListener scrollListener = new TouchScrollListener(swipe);
            listBuy.setOnTouchListener(scrollListener);
            listSell.setOnTouchListener(scrollListener);
        }
    }

    /**
     * The third argument is 10 for an "SH" code and 5 for an "SZ" code; any other prefix leaves
     * buyAdapter unchanged.
     */
    private void initBuyAdapter(String code) {
        if (code.startsWith("SH")) {
            buyAdapter = new QuoteListAdapter(inflater, rowHeight, 10);
        } else if (code.startsWith("SZ")) {
            buyAdapter = new QuoteListAdapter(inflater, rowHeight, 5);
        }
    }


    /**
     * Each field is written only when isNull reports a value, so a partial update leaves earlier
     * text on screen. The paneKey parameter is not read here.
     */
    private void updateQuoteView(DualQuoteDataStruct value, String paneKey) {
        String key;

        key = value.getDayHigh();
        if (!value.isNull(key)) {
            tvBuyPriceAlt.setText(key);
            String chg = fieldValues.get("11");
            String vol = fieldValues.get("9");
            // The value is passed together with fieldValues entries "11" and "9", which decide the
            // colours of the label and price pair; the low side below uses "12" and "10" the same
            // way.
            AppHelper.setPairColors(true, tvBuyLabelAlt, tvBuyPriceAlt, key, chg, vol, upColor,
                    downColor);
        }

        key = value.getDayLow();
        if (!value.isNull(key)) {
            tvSellPrice.setText(key);
            String chg = fieldValues.get("12");
            String vol = fieldValues.get("10");
            AppHelper.setPairColors(false, tvSellLabel, tvSellPrice, key, chg, vol, upColor,
                    downColor);
        }

        // The status block is rebuilt only when at least one of its seven inputs is present;
        // porData keeps earlier values for the ones that are absent.
        if (!value.isNull(value.getDayHigh()) || !value.isNull(value.getDayLow())
                || !value.isNull(value.getNote()) || !value.isNull(value.getDividend())
                || !value.isNull(value.getAuctionFlag()) || !value.isNull(value.getFlagA())
                || !value.isNull(value.getFlagB())) {
            if (!value.isNull(value.getNote()))
                porData.setSuspendedFlag(value.getNote());
            if (!value.isNull(value.getDividend()))
                porData.setDescription(value.getDividend());
            if (!value.isNull(value.getDayHigh())) {
                porData.setHigh(value.getDayHigh());
                porData.setYearHigh(fieldValues.get("11"));
                porData.setRecordHigh(fieldValues.get("9"));
            }
            if (!value.isNull(value.getDayLow())) {
                porData.setLow(value.getDayLow());
                porData.setYearLow(fieldValues.get("12"));
                porData.setRecordLow(fieldValues.get("10"));
            }
            if (!value.isNull(value.getAuctionFlag())) {
                // Only the exact string "1" turns the flag on; any other present value turns it
                // off, and the two flags below map the same way to "1" or "0".
                if ("1".equals(value.getAuctionFlag())) {
                    porData.setSpecialStatus(true);
                } else {
                    porData.setSpecialStatus(false);
                }
            }
            if (!value.isNull(value.getFlagA())) {
                if ("1".equals(value.getFlagA())) {
                    porData.setPrimaryFlag("1");
                } else {
                    porData.setPrimaryFlag("0");
                }
            }
            if (!value.isNull(value.getFlagB())) {
                if ("1".equals(value.getFlagB())) {
                    porData.setSecondaryFlag("1");
                } else {
                    porData.setSecondaryFlag("0");
                }
            }
            // Both code layouts are filled from porData in one call after all flags are set.
            AppHelper.populateStatusBadges(false, layoutCodeOne, layoutCodeTwo, porData);
        }


        key = value.getTurnover();
        if (!value.isNull(key)) {
            tvTurnover.setText(key);
        }

        key = value.getOpen();
        if (!value.isNull(key)) {
            tvTurnoverLabel.setText(key);
        }

        key = value.getPrevClose();
        if (!value.isNull(key)) {
            tvXValue.setText(key);
        }


        key = value.getHighLimit();
        if (!value.isNull(key)) {
            tvZLabel.setText(key);
        }

        key = value.getLowLimit();
        if (!value.isNull(key)) {
            tvBValue.setText(key);
        }

        key = value.getRemark();
        if (!value.isNull(key)) {
            tvDValue.setText(key);
        }

        key = value.getPercentText();
        if (!value.isNull(key)) {
            tvGValue.setText(key);
        }

        key = value.getOrderRatioText();
        if (!value.isNull(key)) {
            tvIValue.setText(key);
        }

        key = value.getVolume();
        if (!value.isNull(key)) {
            tvVolume.setText(key);
        }

        key = value.getCurrency();
        if (!value.isNull(key)) {
            tvNValue.setText(key);
        }

        key = value.getBid();
        if (!value.isNull(key)) {
            tvBuyPrice.setText(key);
        }

        key = value.getAsk();
        if (!value.isNull(key)) {
            tvSellPercent.setText(key);
        }

        key = value.getMarketCap();
        if (!value.isNull(key)) {
            tvSellPriceRow.setText(key);
        }

        key = value.getWeekHigh();
        if (!value.isNull(key)) {
            tvUValue.setText(key);
        }

        key = value.getWeekLow();
        if (!value.isNull(key)) {
            tvCloseCode.setText(key);
        }

        key = value.getExtraTextA();
        if (!value.isNull(key)) {
            tvA.setText(key);
        }
        key = value.getNominal();
        if (!value.isNull(key)) {
            tvNominal.setText(key);
        }
        key = value.getChgPercent();
        if (!value.isNull(key))
            tvChangePercentLabel.setText(key);

        key = value.getChg();
        // The colour, arrow drawable and arrow visibility all come from the same buildPriceStyle result, so
        // the nominal, change and percent texts always share one colour.
        if (!value.isNull(key)) {
            tvChange.setText(key);
            // The returned array holds the colour at index 0, the arrow drawable at index 1 and a
            // visibility constant at index 2, which is why each item is cast.
            Object[] objs = AppHelper
                    .buildPriceStyle(AppHelper.appContext, key);
            tvNominal.setTextColor((Integer) objs[0]);
            tvChangePercentLabel.setTextColor((Integer) objs[0]);
            tvChange.setTextColor((Integer) objs[0]);
            ivArrow.setImageDrawable((Drawable) objs[1]);
            ivArrow.setVisibility((Integer) objs[2]);
        }


        // The adapter gets the whole depthCache map, not a copy made here, only when the update
        // reports isSuspended.
        if (value.isSuspended())
            buyAdapter.setData(depthCache);
        // An empty or null leg list keeps whatever the sell adapter already shows.
        if (value.getLegs() != null && value.getLegs().size() > 0)
            sellAdapter.setData(value.getLegs());


        if (value.getDetail() != null) {
            RangeValue rv = value.getDetail();
            double buyPercent = rv.getBidRatio();
            double sellPercent = rv.getAskRatio();
            // The container width is 0 until layout has run, and then the bars are hidden and the
            // ratio texts cleared rather than drawn at zero size.
            double tWidth = barContainer.getWidth();
            if (tWidth > 0 && (buyPercent > 0 || sellPercent > 0)) {
                tvBuyBar.setVisibility(View.VISIBLE);
                tvSellBar.setVisibility(View.VISIBLE);

                // DecimalFormat with "0%" multiplies by 100 and rounds to a whole number, so 0.6
                // prints as "60%"; with a 300-pixel container the bar is then 180 pixels wide.
                NumberFormat percentFormat = new DecimalFormat("0%");
                String s1 = percentFormat.format(buyPercent);
                String s2 = percentFormat.format(sellPercent);
                tvBuyRatio.setText(" " + s1);
                tvSellRatio.setText(s2 + " ");
                // Each bar takes the height of its ratio text, which is also 0 before layout.
                tvBuyBar.setBarSize((int) (buyPercent * tWidth), tvBuyRatio.getHeight());
                tvSellBar.setBarSize((int) (tWidth * sellPercent), tvSellRatio.getHeight());
            } else {
                tvBuyBar.setVisibility(View.GONE);
                tvSellBar.setVisibility(View.GONE);
                tvSellRatio.setText("");
                tvBuyRatio.setText("");
            }
        }
    }

    /**
     * Hides the eight detail rows and writes fixed label texts from string resources; no quote
     * data is needed, so it runs once right after initViews.
     */
    private void setStaticLabels() {
        setRowsVisibility(View.GONE);
        tvBuyLabelAlt.setText(AppHelper.getString2(StringIds.Y2));
        tvSellLabel.setText(AppHelper.getString2(StringIds.j3));
        tvTurnoverTitle.setText(AppHelper.getString2(StringIds.U3));
        tvVolumeLabel.setText(AppHelper.getString2(StringIds.g3));
        tvXLabel.setText(AppHelper.getString2(StringIds.Y3));
        tvZValue.setText(AppHelper.getString2(StringIds.N3));
        tvBLabel.setText(AppHelper.getString2(StringIds.t3));
        tvDLabel.setText(AppHelper.getString2(StringIds.w3));
        tvFValue.setText(AppHelper.getString2(StringIds.x3));
        tvHValue.setText(AppHelper.getString2(StringIds.I2));
        tvJValue.setText(AppHelper.getString2(StringIds.Z3));
        tvLValue.setText(AppHelper.getString2(StringIds.f3));
        tvBuyLabel.setText(AppHelper.getString2(StringIds.y3));
        tvBuyPercent.setText(AppHelper.getString2(StringIds.k3));
        tvMidPrice.setText(AppHelper.getString2(StringIds.u2));
        tvTValue.setText(AppHelper.getString2(StringIds.v2));
    }

    /**
     * Runs only with exactly one requested code and when the stored struct's code equals it, so
     * data left in the shared map for another code is ignored. The code with its "SH." or "SZ."
     * prefix removed goes to the parent row, e.g. "SH.600000" becomes "600000".
     */
    private void updateFromMap(HashMap<String, Object> mapForUpdateUI) {
        if (codes.size() == 1) {
            DualQuoteDataStruct struct = (DualQuoteDataStruct) mapForUpdateUI.get(currentCode);
            if (struct != null && codes.get(0).equals(struct.getCode())) {
                updateQuoteView(struct, paneKey);
                normalizedCode = struct.getCode();
                if (normalizedCode.startsWith("SH")) {
                    normalizedCode = normalizedCode.replace("SH.", "");
                } else if (normalizedCode.startsWith("SZ")) {
                    normalizedCode = normalizedCode.replace("SZ.", "");
                }
                if (paneKey.equals("code1")) {
                    // Row 0 and key "code1", or row 1 and key "code2", match the rows cleared in
                    // initViews.
                    DualQuoteFragment.instance.bindRowData(normalizedCode, 0, struct, "code1");
                } else if (paneKey.equals("code2")) {
                    DualQuoteFragment.instance.bindRowData(normalizedCode, 1, struct, "code2");
                }
            }
        }
    }

    /**
     * Applies one visibility value to all eight detail rows at once.
     */
    private void setRowsVisibility(int visibility) {
        rowBid.setVisibility(visibility);
        rowAsk.setVisibility(visibility);
        rowLastTrade.setVisibility(visibility);
        rowHigh.setVisibility(visibility);
        rowLow.setVisibility(visibility);
        rowOpen.setVisibility(visibility);
        rowClose.setVisibility(visibility);
        rowPrevClose.setVisibility(visibility);
    }

    /**
     * Always replaces codes with a new list of one code for a known pane key; for any other key it
     * stays empty, and buildFieldList then fails on codes.get(0).
     */
    private void resetCodes() {
        codes = new ArrayList<String>();
        String[] tempCodes = null;
        if (paneKey.equals("code1")) {
            tempCodes = new String[]{DualQuoteFragment.firstCode};

        } else if (paneKey.equals("code2"))  {
            tempCodes = new String[]{DualQuoteFragment.secondCode};

        }

        if (tempCodes != null)  {
            codes.clear();
            codes.add(tempCodes[0]);
        }
    }

    /**
     * Stores the pull-to-refresh layout that initViews wraps in the touch listener, so it must be
     * called before the view is created.
     */
    public void setSwipe(PullToRefreshLayout pullToRefreshLayout) {
		this.swipe = pullToRefreshLayout;
	}



}

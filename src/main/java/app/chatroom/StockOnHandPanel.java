/*
 * Shows one trading account's held stocks as a page of the chat room's upper pager, prices them
 * with live quotes, and lets the user share a picture of the list or start a sell order for a row.
 * onCreateView groups every stored portfolio row by account and copies the current account's rows
 * into stockList, which backs the list adapter. refreshStocks drops empty rows and subscribes to
 * quotes; quote replies reach _refreshUI and then refresh, which patches prices, sorts, pushes
 * rows to the adapter and sums the total. Trade updates arrive through handleMsg between the
 * register call in onCreate and the unregister call in onDestroy, and a changed account is picked
 * up in setUserVisibleHint or _refreshUI.
 */
package app.chatroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.log.AppFacade;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.chat.MyScroll.MyHScrollView;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StockOnHandPanel extends QuoteIntegrate {

    /**
     * The inflated page layout, which onCreateView also hands to the pager as page 0.
     */
    View rootView;
    UpperPanelViewPager viewPager;
    ChatRoomFragment parentPanel;
    /**
     * Account whose rows are shown and the key used to look them up in portfolioByAccount; taken
     * from the parent fragment in onCreateView and replaced by the saved value in
     * onActivityCreated.
     */
    String clientId = "";
    TransTextView totalMarketValue, priceLabel, marketValueLabel;
    StockOnHandAdapter adapter;
    CheckBox visibleCheckBox;
    ImageView shareButton;
    LinearLayout stockBar;
    MyHScrollView horizontalScrollView;
    ListView stockListView;
    /**
     * Whether this pager page is showing. setUserVisibleHint writes it, and applyPortfolioUpdate
     * reads it to choose between refreshing now and waiting until the page is shown.
     */
    private AtomicBoolean userVisible = new AtomicBoolean(false);
    /**
     * Rows of the current account only. reloadPortfolios refills this same object, while
     * applyPortfolioUpdate swaps in a new copy, so code must read the field each time rather than
     * keep a reference to it.
     */
    private ArrayList<ClientPortfolioStruct> stockList = new ArrayList<>();
    /**
     * Rows of every account keyed by account id, rebuilt from TradeStorage by reloadPortfolios and
     * patched one row at a time by applyPortfolioUpdate.
     */
    private Hashtable<String, ArrayList<ClientPortfolioStruct>> portfolioByAccount = new Hashtable<>();

    /**
     * Returns true only when the live nominal is exactly 0, the previous close is not 0, and the
     * row is not an HKG row while isSS is set. Example: nominal 0 with previous close 12.5 on a
     * non-HKG row gives true, so refresh shows 12.5; the same row on HKG with isSS set gives false
     * and the nominal stays 0.
     */
    private boolean isPrevClose(double currentNominal, double prevClose, String exchangeCode) {
        if (currentNominal != 0) {
            return false;
        }
        if (prevClose != 0 && (!isSS || !exchangeCode.equals("HKG"))) {
            return true;
        }
        return false;
    }

    /**
     * A row counts as empty when it has no outstanding buy or sell exchange quantity and its stock
     * on hand trims to exactly "0"; "1,000" or "0.0" are kept. The index steps back after a
     * removal so the element that shifts into slot i is checked too.
     */
    private void removeEmptyStocks(ArrayList<ClientPortfolioStruct> stockList) {
        for (int i = 0; i < stockList.size(); i++) {
            ClientPortfolioStruct struct = stockList.get(i);
            if (struct.getOsBuyExchangeQty() == 0 && struct.getOsSellExchangeQty() == 0 && struct.getStockOnHand().trim().equals("0")) {
                stockList.remove(i);
                i--;
            }//if
        }//for
    }

    private void onPortfolioUpdate(UpdateResponse updateResponse){
        applyPortfolioUpdate(updateResponse);
    }

    /**
     * Needs bindViews to have run first. The header bar and the list both pass their touches to
     * horizontalScrollView so the columns scroll sideways together, and the adapter is built
     * around stockList and the same scroll view.
     */
    private void setupListViews(){
        stockBar.setFocusable(true);
        stockBar.setClickable(true);
        stockBar.setOnTouchListener(new TouchForwarder());
        stockListView.setOnTouchListener(new TouchForwarder());
        adapter = new StockOnHandAdapter(this, stockList, getContext(), horizontalScrollView);
        stockListView.setAdapter(adapter);
    }

    private void setupListeners(){
        // Captures every row of the list, not only the visible ones, and gives the picture to the
        // parent fragment to preview and send.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentPanel.previewAndSendBitmap(captureListBitmap(stockListView));
            }//onClick
        });
        // Checking the box hides the total and tells the adapter to hide row values, and
        // unchecking shows both again. The white tint is reapplied on every change, replacing the
        // tint set in bindViews.
        visibleCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visibleCheckBox.getBackground().setColorFilter(AppFacade.resolveColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                if (isChecked) {
                    totalMarketValue.hideText();
                    adapter.setValuesHidden(true);
                } else {
                    totalMarketValue.showText();
                    adapter.setValuesHidden(false);
                }
            }//onCheckedChanged
        });
    }

    /**
     * Rebuilds the map in TradeStorage order, giving each row its position within its own
     * account's list. Example: rows for accounts A, B, A give A indexes 0 and 1 and B index 0. The
     * shown list is then cleared and refilled in place, and stays empty when clientId has no
     * entry.
     */
    private void reloadPortfolios(){
        portfolioByAccount.clear();
        for (int i = 0; i < TradeStorage.getPortfolios().size(); i++) {
            Portfolio portfolio = TradeStorage.getPortfolios().get(i);
            ArrayList<ClientPortfolioStruct> resultPortfolio;
            if (portfolioByAccount.containsKey(portfolio.getAccId())) {
                resultPortfolio = portfolioByAccount.get(portfolio.getAccId());
            } else {
                resultPortfolio = new ArrayList<>();
                portfolioByAccount.put(portfolio.getAccId(), resultPortfolio);
            }//if
            resultPortfolio.add(portfolio.getClientPortfolioStruct(resultPortfolio.size()));

        }//for
        stockList.clear();
        if (portfolioByAccount.get(clientId) != null) {
            stockList.addAll(portfolioByAccount.get(clientId));
        }
    }

    /**
     * Looks up, tints and sizes the page's views. When isSS is set, the two column captions switch
     * to their streaming texts, matching what buildHeaderBitmap writes on the shared picture.
     */
    private void bindViews(View rootView){
        shareButton = (ImageView) rootView.findViewById(R.id.chatRoom_share_stock);
        shareButton.getBackground().setColorFilter(AppFacade.resolveColor(R.color.com_talrotia_setting_item), PorterDuff.Mode.SRC_ATOP);
        totalMarketValue = (TransTextView) rootView.findViewById(R.id.chatRoom_total_mk);
        priceLabel = (TransTextView) rootView.findViewById(R.id.chatRoom_stockOnHand_Price);
        marketValueLabel = (TransTextView) rootView.findViewById(R.id.chatRoom_stockOnHand_MarketValue);
        if(isSS){
            priceLabel.setText(AppFacade.getFormattedString(R.string.chat_price_streaming));
            marketValueLabel.setText(AppFacade.getFormattedString(R.string.chat_market_streaming));
        }//if
        visibleCheckBox = (CheckBox) rootView.findViewById(R.id.chatRoom_mk_visible);
        visibleCheckBox.getBackground().setColorFilter(AppFacade.resolveColor(R.color.com_talrotia_setting_item), PorterDuff.Mode.SRC_ATOP);
        stockBar = (LinearLayout) rootView.findViewById(R.id.chatRoom_stock_bar);
        horizontalScrollView = (MyHScrollView) rootView.findViewById(R.id.parent_horizontalScrollView);
        stockListView = (ListView) rootView.findViewById(R.id.chatRoom_stockOnHand);
        AppFacade.setViewSize(rootView.findViewById(R.id.chatRoom_stockOnHand_top),-1,45);
        AppFacade.setTextSize(rootView.findViewById(R.id.chatRoom_stockOnHand_combination),15f);
        AppFacade.setViewSize(shareButton,25,25);
        AppFacade.setTextSize(totalMarketValue,15f);
        AppFacade.setViewSize(visibleCheckBox,25,25);
        AppFacade.setViewSize(stockBar,-1,25);
        priceLabel.getLayoutParams().width = AppFacade.getScreenWidth()/4; // a quarter, as the shared picture's title (buildHeaderBitmap): half pushed the market value's title past the panel's edge
        AppFacade.setTextSize(priceLabel,16f);
        marketValueLabel.getLayoutParams().width = AppFacade.getScreenWidth()/2;
        AppFacade.setTextSize(marketValueLabel,16f);
        AppFacade.setViewSize(stockListView,-1,120);
    }

    /**
     * Keeps the pager and parent fragment by casting them to the chat room types. When these
     * fields are null, onCreate and onCreateView fetch them from the parent fragment instead.
     */
    public static StockOnHandPanel newInstance(ViewPager viewPager, Fragment fragment) {
        StockOnHandPanel detail = new StockOnHandPanel();
        detail.viewPager = (UpperPanelViewPager) viewPager;
        detail.parentPanel = (ChatRoomFragment) fragment;
        return detail;
    }//newInstance

    /**
     * Sorts rows by stock code when there are at least two, enables sharing only when a row
     * exists, since captureListBitmap needs at least one row to get a width, and then pushes the
     * list to the adapter.
     */
    private void updateStockList(){
        if(stockList.size() > 1) {
            Collections.sort(stockList, new PortfolioComparator());
        }//if
        if(stockList.size() > 0) {
            shareButton.setEnabled(true);
        } else {
            shareButton.setEnabled(false);
        }//if
        adapter.updateData(stockList);
    }

    /**
     * With rows left, the display updates later, once quote replies reach refresh. With none left,
     * message 1000565 makes _refreshUI hide the loading state and show the empty list with sharing
     * disabled.
     */
    private void refreshStocks(){
        removeEmptyStocks(stockList);
        if (stockList.size() > 0) {
            subscribeQuotes();
        } else {
            mHandler.sendEmptyMessage(1000565);
        }//if
    }

    /**
     * Cancels the previous subscription first. removeRequest empties codes and fieldList, so
     * repeated calls never pile up duplicate symbols or fields. Rows with a blank stock code are
     * skipped, and ASHG rows lose their "ASHG." prefix and go through toExchangeSymbol, the same
     * mapping refresh uses to match replies back to rows.
     */
    private void subscribeQuotes(){
        if(stockList.size() == 0) {
            return;
        }//if
        removeRequest();
        for(int i = 0; i < stockList.size(); i++) {
            if(stockList.get(i).getStockCode().length() != 0){
                String symbolCode = TradeUtil.buildSymbolCode(stockList.get(i).getExchangeCode(), stockList.get(i).getStockCode());
                if(stockList.get(i).getExchangeCode().equals("ASHG")){
                    symbolCode = TradeUtil.toExchangeSymbol(symbolCode.replace("ASHG.",""));
                }
                codes.add(symbolCode);
            }
        }
        // fieldList was emptied by removeRequest above, so each field id is added exactly once per
        // subscription.
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("49");
        fieldList.add("85");
        sendRequestForTrade(codes, fieldList, false, false, fieldList, Boolean.FALSE);
    }

    /**
     * Merges one changed portfolio row into its account's list. A row with the same stock code as
     * the update's security id is replaced in place; otherwise the row is appended, and a new
     * account gets a new list. When the current account has rows, stockList becomes a fresh copy,
     * and it is refreshed at once only if the page is showing; otherwise setUserVisibleHint
     * refreshes it when the page is shown.
     */
    private void applyPortfolioUpdate(UpdateResponse updateResponse) {
        Portfolio portfolio = updateResponse.getPortfolio();
        if (portfolio == null) {
            return;
        }
        ArrayList<ClientPortfolioStruct> resultPortfolio;
        if (portfolioByAccount.containsKey(portfolio.getAccId())) {
            resultPortfolio = portfolioByAccount.get(portfolio.getAccId());
        } else {
            resultPortfolio = new ArrayList<>();
            portfolioByAccount.put(portfolio.getAccId(), resultPortfolio);
        }
        boolean isNew = true;
        for (int j = 0; j < resultPortfolio.size(); j++) {
            if (resultPortfolio.get(j).getStockCode().equals(portfolio.getSecId())) {
                isNew = false;
                resultPortfolio.set(j, portfolio.getClientPortfolioStruct(resultPortfolio.size()));
                break;
            }
        }
        if (isNew) {
            resultPortfolio.add(portfolio.getClientPortfolioStruct(resultPortfolio.size()));
        }
        if (portfolioByAccount.containsKey(clientId)) {
            stockList = new ArrayList<>(portfolioByAccount.get(clientId));
            if (userVisible.get()) {
                refreshStocks();
            }//if
        }//if
    }

    /**
     * Each row's value is quantity times nominal times the exchange rate for the row's currency,
     * with commas removed first. JPY rows on HKG are multiplied by a further 1000. Example: 2,000
     * shares at 3.5 with a rate of 1 give 7,000. The value is stored on the row, overwriting the
     * one refresh set, then read back and added to a total labelled HKD. A row whose numbers fail
     * to parse, including fractional quantities that Long.parseLong rejects, adds nothing.
     */
    private void updateTotalMarketValue(){
        if (stockList != null && totalMarketValue != null) {
            Double dTotalMV = 0d;
            for (ClientPortfolioStruct struct : stockList) {
                try {
                    long stockOnHand = Long.parseLong(struct.getStockOnHand().replace(",", ""));
                    if (stockOnHand < 0) { // let total market value to 0 if stockonhand is negative
                        stockOnHand = 0l;
                    }
                    double exRate = TradeStorage.getExRate(struct.getCurrency());
                    double tmpDouble = stockOnHand * Double.valueOf(struct.getNominal().replace(",", "")) * exRate;
                    if (struct.getCurrency().equals("JPY") && struct.getExchangeCode().equals("HKG")) {
                        tmpDouble = tmpDouble * 1000;
                    }//if

                    struct.setMktValue(TradeUtil.formatAmount(tmpDouble));

                    Double istmpDouble = 0d;
                    // An empty formatted amount counts as 0 instead of failing Double.parseDouble.
                    if (!struct.getMktValue().equals("")) {
                        istmpDouble = Double.parseDouble(struct.getMktValue().replaceAll(",", ""));
                    }
                    dTotalMV = dTotalMV + istmpDouble;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            totalMarketValue.setText("HKD " + TradeUtil.formatAmount(dTotalMV));
        }//if
    }

    /**
     * Builds the shared picture's title row off screen in four quarter-width columns: blank,
     * price, market value, blank. All four text views share one LayoutParams object, so every
     * width assignment sets the same value for all of them. The row is never attached to a window,
     * so it is measured unbounded and laid out at its own measured size before its drawing cache
     * can be read.
     */
    public Bitmap buildHeaderBitmap(){
        LinearLayout upperPart = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,25);
        upperPart.setLayoutParams(lineLayoutParams);
        upperPart.setBackgroundColor(AppFacade.resolveColor(R.color.upper_panel_onHand_bar));
        AppFacade.setViewSize(upperPart,0,25);
        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tmp1 = new TextView(getActivity());
        tmp1.setLayoutParams(weightLayoutParams);
        tmp1.getLayoutParams().width = AppFacade.getScreenWidth()/4;
        upperPart.addView(tmp1);
        TextView priceTitle = new TextView(getActivity());
        priceTitle.setTextSize(16);
        priceTitle.setTextColor(AppFacade.resolveColor(R.color.black));
        priceTitle.setText(AppFacade.getFormattedString(R.string.chat_price));
        priceTitle.setGravity(Gravity.LEFT);
        priceTitle.setLayoutParams(weightLayoutParams);
        priceTitle.getLayoutParams().width = AppFacade.getScreenWidth()/4;
        upperPart.addView(priceTitle);
        TextView marketValueTitle = new TextView(getActivity());
        marketValueTitle.setTextSize(16);
        marketValueTitle.setTextColor(AppFacade.resolveColor(R.color.black));
        marketValueTitle.setText(AppFacade.getFormattedString(R.string.chat_marketValue));
        marketValueTitle.setGravity(Gravity.LEFT);
        marketValueTitle.setLayoutParams(weightLayoutParams);
        marketValueTitle.getLayoutParams().width = AppFacade.getScreenWidth()/4;
        upperPart.addView(marketValueTitle);
        TextView tmp2 = new TextView(getActivity());
        tmp2.setLayoutParams(weightLayoutParams);
        tmp2.getLayoutParams().width = AppFacade.getScreenWidth()/4;
        upperPart.addView(tmp2);
        if(isSS){
            priceTitle.setText(AppFacade.getFormattedString(R.string.chat_price_streaming));
            marketValueTitle.setText(AppFacade.getFormattedString(R.string.chat_market_streaming));
        }//if
        // getWidth and getHeight are still 0 here, and with UNSPECIFIED the children alone decide
        // the size.
        upperPart.measure(View.MeasureSpec.makeMeasureSpec(upperPart.getWidth(), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(upperPart.getHeight(), View.MeasureSpec.UNSPECIFIED));
        upperPart.layout(0, 0, upperPart.getMeasuredWidth(), upperPart.getMeasuredHeight());
        upperPart.setDrawingCacheEnabled(true);
        upperPart.buildDrawingCache();
        Bitmap headerBitmap = upperPart.getDrawingCache();
        return headerBitmap;
    }//buildHeaderBitmap

    /**
     * Makes a fresh view for every adapter position by calling getView without a view to reuse,
     * widens or narrows four columns, then measures, lays out and captures each one. Example: on a
     * 1080-pixel screen the quarter is 270, giving code 190, price 370, market value 370 and sell
     * 150. The height is the title row plus every row, and the width comes from the last row
     * measured, so at least one row is needed. That is why updateStockList disables sharing for an
     * empty list.
     */
    public Bitmap captureListBitmap(ListView listView) {
        int height = 0;
        int iconbar = 0;
        int width = 0;
        StockOnHandAdapter listadapter = (StockOnHandAdapter) listView.getAdapter();
        int count = listadapter.getCount();
        Bitmap bitmap;
        List<Bitmap> itemBitmapList = new ArrayList<>();
        Bitmap firstBitmap = buildHeaderBitmap();
        itemBitmapList.add(firstBitmap);
        iconbar = firstBitmap.getHeight();
        height = height + iconbar;
        for (int i = 0; i < count; i++) {
            View view = listadapter.getView(i, null, listView);
            LinearLayout stockName = (LinearLayout) view.findViewById(R.id.stockOnHand_stockCode);
            ViewGroup.LayoutParams stockNameParams = stockName.getLayoutParams();
            stockNameParams.width = (AppFacade.getScreenWidth()/4) - 80;
            RelativeLayout priceLayout = (RelativeLayout) view.findViewById(R.id.stockOnHand_Price);
            ViewGroup.LayoutParams priceLayoutParams = priceLayout.getLayoutParams();
            priceLayoutParams.width = (AppFacade.getScreenWidth()/4) + 100;
            RelativeLayout MarketLayout = (RelativeLayout) view.findViewById(R.id.stockOnHand_Market);
            ViewGroup.LayoutParams MarketLayoutParams = MarketLayout.getLayoutParams();
            MarketLayoutParams.width = (AppFacade.getScreenWidth()/4) + 100;
            RelativeLayout sellAllLayout = (RelativeLayout) view.findViewById(R.id.stockOnHand_sellAll);
            ViewGroup.LayoutParams sellAllLayoutParams = sellAllLayout.getLayoutParams();
            sellAllLayoutParams.width = (AppFacade.getScreenWidth()/4) - 120;
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
            itemBitmapList.add(bitmap);
            height = height + view.getMeasuredHeight();
        }//for
        // Stacks the title row and then each row from top to bottom on one ARGB canvas, recycling
        // each source image once it has been drawn.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int top = 0;
        Paint paint = new Paint();
        for (int i = 0; i < itemBitmapList.size(); i++) {
            Bitmap b = itemBitmapList.get(i);
            canvas.drawBitmap(b, 0, top, paint);
            top += b.getHeight();
            b.recycle();
        }//for
        return bitmap;
    }

    /**
     * Opens the order screen for selling the row's whole sellable quantity. The account is
     * included only when clientId has a value, and the DTDC extras only when the row has a DTDC
     * code. A price that cannot be parsed becomes 0, while a sellable quantity that is not an
     * integer after removing commas throws NumberFormatException.
     */
    public void sellStock(ClientPortfolioStruct item, String priceString) {

        String stockName = item.getStockName();
        String currency = item.getCurrency();
        String dtdcStockCode = item.getDtdcStockCode();
        int sellableQty = Integer.parseInt(TradeUtil.removeCommas(item.getSellableQty()));
        Intent intent = new Intent();
        Bundle b = new Bundle();

        if (!TradeUtil.isEmptyValue(clientId)) {
            b.putString("ACCOUNT", clientId);
        }
        b.putString("BID_ASK", "S");
        b.putString("STOCK_CODE", item.getStockCode());
        b.putInt("QTY", sellableQty);
        b.putBoolean("SET_NOMINAL_PRICE", false);
        b.putString("ORDER_ACTION", "N");
        b.putInt("SRC", 6);
        b.putString("STOCK_NAME", stockName);
        b.putString("CURRENCY", currency);
        b.putDouble("PRICE", TradeUtil.parseDoubleOrDefault(TradeUtil.removeCommas(priceString), 0));
        if (dtdcStockCode != null && !dtdcStockCode.equals("")) {
            b.putString("DTDC_STOCK", dtdcStockCode);
            b.putString("DTDC_STOCK_ONHAND", item.getDtdcStockOnHand());
        }
        b.putString("EXCHANGE_CODE", item.getExchangeCode());
        intent.putExtras(b);
        AppFacade.getQuoteStore().startWithExtras(intent);
    }//sellStock

    /**
     * The superclass handles the message first. 8688 reruns refreshStocks, 1000565 comes from
     * refreshStocks when no rows remain, quote data arrives as JSON under "Json" and is turned
     * into records for refresh, and 8699 reloads rows only when clientId is already set and
     * differs from the parent's current account.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 8688:
                refreshStocks();
                break;
            case 1000565:
                setLoadingVisibility(false);
                updateStockList();
                break;
            case MULTIQUOTE_GLOBAL_DATA:
                Bundle bundle = msg.getData();
                String jsonString = bundle.getString("Json", "");
                ArrayList<QuoteRecord> stocks = TradeUtil.searchSecurities(jsonString, false);
                refresh(stocks);
                break;
            case 8699:
                if(!clientId.equals("") && !clientId.equals(parentPanel.resolveClientId())){
                    clientId = parentPanel.resolveClientId();
                    reloadPortfolios();
                }//if
                break;
        }
    }

    /**
     * Every message is cast to MsgBase. Only "tradeUpdate" changes the rows, and "portfolio"
     * messages are deliberately ignored.
     */
    @Override
    protected void handleMsg(Object msg) {
        super.handleMsg(msg);
        MsgBase msgBase = (MsgBase) msg;
        String msgType = msgBase.getMsgType();
        if (msgType.equalsIgnoreCase("portfolio")) {
            // do nothing
        } else if (msgType.equalsIgnoreCase("tradeUpdate")) {
            onPortfolioUpdate((UpdateResponse) msgBase);
        }
    }

    /**
     * Runs after onCreateView, so a saved account id replaces the one just taken from the parent
     * fragment before the first quote subscription starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            clientId = savedInstanceState.getString("stockOnHandClientId");
        }

        refreshStocks();
    }

    /**
     * Registration for trade updates lasts until onDestroy unregisters the same key.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (parentPanel == null) {
            parentPanel = (ChatRoomFragment) getParentFragment();
        }
        TradeConnection.register("tradeUpdate", this);
    }

    /**
     * Order matters: clientId must be set before reloadPortfolios looks it up, and bindViews must
     * run before the list and listener setup use its views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.upperpanel_stockonhand, container, false);
        clientId = parentPanel.resolveClientId();

        bindViews(rootView);
        reloadPortfolios();
        setupListViews();
        setupListeners();

        if (viewPager == null) {
            viewPager = parentPanel.viewPager;
        }
        viewPager.putPageView(rootView, 0);
        return rootView;
    }

    /**
     * Orders rows by stock code as plain strings, in ascending order.
     */
    class PortfolioComparator implements Comparator {
        public int compare(Object a, Object b) {
            ClientPortfolioStruct oa = (ClientPortfolioStruct) a;
            ClientPortfolioStruct ob = (ClientPortfolioStruct) b;
            return oa.getStockCode().compareTo(ob.getStockCode()) > 0 ? 1 : -1;
        }//compare
    }//PortfolioComparator

    @Override
    public void onDestroy() {
        super.onDestroy();
        TradeConnection.unregister("tradeUpdate", this);
    }

    /**
     * Returning false after forwarding lets the touched view still handle the touch itself, such
     * as scrolling the list vertically or taking a click.
     */
    class TouchForwarder implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            horizontalScrollView.onTouchEvent(motionEvent);
            return false;
        }
    }

    /**
     * Keeps the account id under the key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stockOnHandClientId", clientId);
    }

    /**
     * Matches each quote to rows using the same symbol building as subscribeQuotes, fills in a
     * missing name, and takes the nominal or, through isPrevClose, the previous close. Either
     * price becomes 0 when it cannot be parsed. Example: nominal "0" with previous close "8.2" on
     * a non-HKG row sets the row's and the quote's nominal to "8.2" and flags the row. A non-empty
     * quote currency replaces the row's currency, and the market value is quantity times nominal
     * without an exchange rate until updateTotalMarketValue recomputes it.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> stocks) {
        super.refresh(stocks);
        if(stocks == null || stocks.size() == 0){
            return;
        }//if

        for(QuoteRecord stock:stocks){
            for(int i = 0;i < stockList.size();i++){
                String symbolCode = TradeUtil.buildSymbolCode(stockList.get(i).getExchangeCode(), stockList.get(i).getStockCode());
                if(stockList.get(i).getExchangeCode().equals("ASHG")){
                    symbolCode = TradeUtil.toExchangeSymbol(symbolCode.replace("ASHG.",""));
                }
                if(symbolCode.equals(stock.getCode())){
                    if(TextUtils.isEmpty(stockList.get(i).getStockName())){
                        stockList.get(i).setStockName(QuoteIntegrate.processCodeName(stock.getNameTc(), stock.getNameSc(), stock.getNameEng()));
                    }//if
                    double nominal, prevClose;
                    try {
                        nominal = Double.parseDouble(stock.getNominal());
                    } catch (Exception ex) {
                        nominal = 0d;
                    }
                    try {
                        prevClose = Double.parseDouble(stock.getPrevClose());
                    } catch (Exception ex) {
                        prevClose = 0;
                    }//catch
                    if (isPrevClose(nominal, prevClose, stockList.get(i).getExchangeCode())) {
                        stockList.get(i).setPrevClose(true);
                        stockList.get(i).setNominal(String.valueOf(prevClose));
                        //update QuoteRecord attr.
                        stock.setNominal(String.valueOf(prevClose));
                    } else {
                        stockList.get(i).setPrevClose(false);
                        stockList.get(i).setNominal(String.valueOf(nominal));
                    }//if
                    if (stock.getCurrency() != null && ! stock.getCurrency().equals("")) {
                        stockList.get(i).setCurrency(stock.getCurrency());
                    }//if
                    if(!TextUtils.isEmpty(stockList.get(i).getStockOnHand()) && (!TextUtils.isEmpty(stockList.get(i).getNominal()))){
                        try{
                            Double stockOnHandLong = Double.valueOf(stockList.get(i).getStockOnHand().replace(",",""));
                            Double nominalDouble = Double.valueOf(stockList.get(i).getNominal().replace(",", ""));
                            stockList.get(i).setMktValue(TradeUtil.formatAmount(stockOnHandLong * nominalDouble));
                        }catch (Exception e){

                        }//try
                    }//if
                }//if
            }//for
        }//for
        // Sorting and pushing come before the total, and the total pass then rewrites each row's
        // market value using the exchange rate.
        updateStockList();
        updateTotalMarketValue();
    }

    /**
     * Cancels the current symbols and fields, then empties both lists so the next subscribeQuotes
     * starts from nothing.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }

    /**
     * Acts only when the page is shown while the parent panel is expanded. If the parent now
     * reports a different account than a non-empty clientId, the rows are reloaded and the total
     * is reset to "HKD 0.00" and made visible until quotes arrive. Each time the page is shown,
     * quotes are subscribed again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible.set(isVisibleToUser);
        if (isVisibleToUser && parentPanel.isPanelExpanded()) {
            if (clientId!=null && !clientId.equals("") && !clientId.equals(parentPanel.resolveClientId())) {
                clientId = parentPanel.resolveClientId();
                reloadPortfolios();
                totalMarketValue.setText("HKD 0.00");
                totalMarketValue.showText();
            }
            refreshStocks();
        }
    }
}

/*
 * Expanded order panel showing one order's details and its fills grouped by price, plus a copy
 * action. setData stores the order and trade list and calls refresh, which runs bindOrder before
 * bindTrades; the order matters because bindTrades and setTradesVisible color text with the
 * orderStatus that bindOrder sets. buildCopyText reads back the table rows, stock name and
 * avgPriceText those binds write, so its output reflects the latest refresh. The clipboard button
 * sends that text to the OrderDetailPanel given at construction.
 */
package app.portfolio.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.ParseException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.chatroom.OrderDetailPanel;
import app.log.AppFacade;
import app.log.Logger;
import app.quote7.QuoteRecord;
import app.trade2.AppConfig;
import app.trade2.TradeUtil;

public class TradeListView extends LinearLayout
{
    /**
     * Currency plus formatted average fill price; kept from the last successful bindTrades and
     * reused by buildCopyText.
     */
    String avgPriceText;

    ArrayList<TradeHistStruct> tradeHistory;
    OrderStruct order;
    Context context;
    Resources resources;
    OrderDetailPanel listener;

    TextView sideText;
    TextView codeText;
    TextView qtyText;
    TextView priceText;

    TextView fillQtyText;
    TextView avgPriceView;
    TransTextView refNoText;
    TextView dateTimeText;
    /**
     * Set by bindOrder and read later for text colors.
     */
    OrderStatusStruct orderStatus;
    TextView statusText;
    TextView noDataText;

    TableLayout tradeTable;
    ImageView clipboardButton;
    View separatorLine;
    LinearLayout detailLayout;
    // ********************************************************************
    // Construction
    // ********************************************************************
    public TradeListView(Context context, OrderDetailPanel listener)
    {
        super(context);
        this.listener = listener;
        resources = getResources();
        this.context = getContext();

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.upperpanel_expand_ordertag, this, true);

        sideText = (TextView)findViewById(R.id.expandTag_orderSide);
        codeText = (TextView)findViewById(R.id.expandTag_stockCode);
        qtyText = (TextView)findViewById(R.id.expandTag_qty);
        priceText = (TextView)findViewById(R.id.expandTag_price);
        statusText = (TextView)findViewById(R.id.expandTag_orderStatus);
        fillQtyText = (TextView)findViewById(R.id.expandTag_fillQty);
        avgPriceView = (TextView)findViewById(R.id.expandTag_avgPrices);
        refNoText = (TransTextView)findViewById(R.id.expandTag_refNo);
        dateTimeText = (TextView)findViewById(R.id.expandTag_orderDateTime);
        tradeTable = (TableLayout)findViewById(R.id.tableLayout_data);
        noDataText = (TextView)findViewById(R.id.tableLayout_NoData);
        clipboardButton = (ImageView)findViewById(R.id.expandTag_clipboard);
        clipboardButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Needs setData to have run first, since buildCopyText reads the order.
                listener.forwardClientRequest(buildCopyText());

            }
        });

        separatorLine = findViewById(R.id.expand_separateLine);
        detailLayout = (LinearLayout)findViewById(R.id.expand_orderDetail);

        AppFacade.setTextSize(sideText, 14.0F);
        AppFacade.setTextSize(codeText, 14.0F);
        AppFacade.setTextSize(qtyText, 14.0F);
        AppFacade.setTextSize(findViewById(R.id.expandTag_priceTitle), 14.0F);
        AppFacade.setTextSize(priceText, 14.0F);
        AppFacade.setTextSize(statusText, 14.0F);
        AppFacade.setTextSize(fillQtyText, 14.0F);
        AppFacade.setTextSize(findViewById(R.id.expandTag_fillTitle), 14.0F);
        AppFacade.setTextSize(findViewById(R.id.expandTag_avgPriceTitle), 14.0F);
        AppFacade.setTextSize(avgPriceView, 14.0F);
        AppFacade.setTextSize(refNoText, 12.0F);
        AppFacade.setTextSize(dateTimeText, 14.0F);
    }

    private void bindOrder(OrderStruct order)
    {
        String orderDateTime = order.getOrderDatetime();
        // Keeps everything from the first space on, leading space included; a value with no space
        // gives indexOf -1 and substring throws.
        String orderTime = orderDateTime.substring(orderDateTime.indexOf(" "));
        dateTimeText.setText(orderTime);

        String orderSide = order.getOrderType();
        orderStatus = OrderStatusStruct.getOrderStatusStruct(context, order.getStatus(), order.getOrderType());

        // Side comes from getOrderType: "B" is buy, any other value sell.
        String side = orderSide.equals("B") ? (String)resources.getText(R.string.buy) : (String)resources.getText(R.string.sell);
        sideText.setTextColor(orderStatus.getStatusWithOrderSideColor());
        sideText.setText(side);

        String stockCode = TradeUtil.getNotifyName(order.getExchangeCode(), context) + "." + order.getStockCode();
        codeText.setText(stockCode);

        // Lookup key is the exchange prefix plus the stock code without leading zeros. The name is
        // reset to "--" on each bind and replaced only when a quote is found; this changes the
        // order object, whose name buildCopyText later reads.
        QuoteRecord quote = MainHelper.getStockInfo(AppConfig.exchangePrefixMap.get(order.getExchangeCode()) + TradeUtil.trimLeadingZeros(order.getStockCode()));
        order.setStockName("--");
        if (quote != null)
        {
            order.setStockName(quote.getName());
        }

        // Stays 0 when the formatted price cannot be parsed, so the label then shows the formatted
        // zero.
        double price = 0;

        try
        {
            price = Double.valueOf(TradeUtil.formatPlainPrice(order.getOrderPrice()));
        }
        catch (Exception e)
        {
        }

        priceText.setText(order.getStockCcy() + " " + TradeUtil.formatPlainPrice(price));
        // Queue type "A" replaces the price with dashes.
        if (order.getQueueType().equals("A"))
        {
            priceText.setText("---");
        }

        // Quantity in the status color followed by the unit string in white, rendered as HTML.
        String qtyText = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtil.formatInt(order.getOrderQty()) + "</font>"
                + " <font color='#ffffff'>" + getResources().getString( R.string.stock_unit) + "</font>";
        this.qtyText.setText(Html.fromHtml(qtyText));

        refNoText.setText(order.getRefNumber());
    }

    private void bindTrades(ArrayList<TradeHistStruct> trades)
    {
        // Null and empty lists both hide the trade section and show a zero fill.
        if (trades == null)
        {
            setTradesVisible(false);
            return;
        }

        if (trades.size() == 0)
        {
            setTradesVisible(false);
            return;
        }

        setTradesVisible(true);
        // Keyed by the raw price string, so rows sort as text, not as numbers: "10.5" comes before
        // "9.8".
        TreeMap<String, Integer> priceTradeMap = new TreeMap<String, Integer>();

        int totalQty = 0;
        double totalPriceQty = 0;
        String ccy = "HKD";

        for (int i = 0; i < trades.size(); i++)
        {
            TradeHistStruct trade = trades.get(i);
            // Each trade overwrites the currency, so the last trade's currency labels every row
            // and the average; "HKD" is only the starting value.
            ccy = trade.getStockCurrency();

            int tradeQty = 0;
            try
            {
                // An unparseable quantity is logged and counts as 0.
                tradeQty = Integer.valueOf(trade.getTradeQty());
            }
            catch (NumberFormatException e)
            {
                Logger.error("UpperPanelExpandOrderTag", "Error parsing trade qty: " + e);
            }

            totalQty += tradeQty;
            try
            {
                // An unparseable price is logged and left out of the weighted sum, but its
                // quantity still counts in totalQty and in the map, so the average divides by a
                // larger total.
                totalPriceQty += tradeQty * Double.valueOf(trade.getExePrice());
            }
            catch (NumberFormatException e)
            {
                Logger.error("UpperPanelExpandOrderTag", "Error parsing trade price: " + e);
            }

            // Quantities filled at the same price are summed into one row
            String tradePrice = trade.getExePrice();
            // E.g. fills 100 at 9.8, 200 at 10.5 and 100 at 9.8 give the map {10.5:200, 9.8:200},
            // totalQty 400, weighted sum 4060 and average 10.15.
            if (priceTradeMap.containsKey(trade.getExePrice()))
            {
                tradeQty += priceTradeMap.get(tradePrice);
            }

            priceTradeMap.put(tradePrice, tradeQty);
        }

        String qtyText = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtil.formatInt(totalQty) + "</font>"
                + " <font color='#ffffff'>" + resources.getString(R.string.stock_unit) + "</font>";
        fillQtyText.setText(Html.fromHtml(qtyText));

        // Double division: when every quantity is 0 the result is NaN rather than an exception.
        double avgPriceValue = totalPriceQty / totalQty;
        try
        {
            avgPriceText = ccy + " " + TradeUtil.formatPlainPrice(avgPriceValue);
            avgPriceView.setText(avgPriceText);
        }
        catch (ParseException e)
        {
            Logger.error("UpperPanelExpandOrderTag", "Error parsing avg trade price: " + e);
        }

        // Rebuilt on each bind with one TextView per distinct price.
        tradeTable.removeAllViews();

        Iterator<Map.Entry<String, Integer>> i = priceTradeMap.entrySet().iterator();
        Map.Entry<String, Integer> priceTrade;
        while (i.hasNext())
        {
            priceTrade = i.next();
            AppHelper.prepare();
            TextView tradeText = new TextView(context);
            tradeText.setTextAppearance(context, R.style.UpperPanelText);

            try
            {
                // Row layout is currency, price, quantity and unit separated by spaces, which
                // buildCopyText relies on. A failed parse still adds the row, with no text.
                tradeText.setText(ccy + " " + TradeUtil.formatPlainPrice(Double.parseDouble(priceTrade.getKey())) + " "
                        + TradeUtil.formatInt(priceTrade.getValue().intValue()) + " " + resources.getString(R.string.stock_unit));
            }
            catch (NumberFormatException e)
            {
                Logger.error("UpperPanelExpandOrderTag", "Error parsing trade price: " + e);
            }

            AppFacade.setTextSize(tradeText, 14.0F);

            tradeTable.addView(tradeText);
        }
    }

    private void setTradesVisible(boolean visible)
    {
        if (visible)
        {
            separatorLine.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            tradeTable.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
        else
        {
            separatorLine.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            tradeTable.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);

            // Uses orderStatus, so bindOrder must have run first.
            String qtyText = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtil.formatInt(0) + "</font>"
                    + " <font color='#ffffff'>" + resources.getString(R.string.stock_unit) + "</font>";
            fillQtyText.setText(Html.fromHtml(qtyText));
        }
    }

    public void refresh()
    {
        bindOrder(order);
        bindTrades(tradeHistory);
    }

    public String buildCopyText()
    {
        StringBuilder builder = new StringBuilder();

        String orderSide = order.getOrderType();

        String stockCode = order.getStockCode();
        String stockName = order.getStockName();

        String side = orderSide.equals("B") ? (String)resources.getText(R.string.upper_panel_orderDetail_Buy) : (String)resources.getText(R.string.upper_panel_orderDetail_Sell);
        builder.append(side).append(" ").append(stockCode).append(" ").append(stockName).append("\n");
        builder.append(resources.getString(R.string.upper_panel_orderDetail_filled));

        // The empty check uses tradeHistory, while the lines below come from the table built by
        // the last bindTrades.
        if (tradeHistory == null || tradeHistory.size() == 0)
        {
            builder.append(" ").append("0").append(resources.getString(R.string.stock_unit));
        }
        else
        {
            builder.append("\n");
            for (int i = 0; i < tradeTable.getChildCount(); i++)
            {
                String line = ((TextView)tradeTable.getChildAt(i)).getText().toString();
                // E.g. a row of currency X, price P, quantity 200 and the unit drops the unit,
                // splits at the last space and becomes "X P Q 200". Rows without a space, such as
                // empty ones, are skipped.
                line = line.replace(" " + resources.getString(R.string.stock_unit), "");
                int index = line.lastIndexOf(" ");
                if (index < 0)
                {
                    continue;
                }
                String qty = " Q" + line.substring(index, line.length());
                String str = line.substring(0, index) + qty;
                builder.append(str).append("\n");
            }

            builder.append(resources.getString(R.string.upper_panel_orderDetail_avgPrice)).append(" ").append(avgPriceText);
        }

        return builder.toString();
    }

    public void setData(ArrayList<TradeHistStruct> tradeHistory, OrderStruct order)
    {
        // Stores the given references; refresh binds them right away.
        this.tradeHistory = tradeHistory;
        this.order = order;

        refresh();
    }
}

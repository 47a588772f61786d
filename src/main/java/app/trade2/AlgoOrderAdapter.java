/*
 * Shows algo orders in a list, one row per order, and builds a sub-row under each order for every
 * instruction it holds. getView inflates a row or reuses one, caching its child views in a
 * ViewHolder stored as a tag under R.id.adapter_view. bindOrderView fills the order's header
 * fields and trigger text, then calls addInstructionRows. addInstructionRows filters the shared
 * OrderStruct list by account and calls bindInstructionStatus for each instruction to set its
 * status and executed-versus-ordered quantity. updateData replaces both lists together and
 * redraws, and the cancel button hands the order back to the owning fragment.
 */
package app.trade2;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.log.AppFacade;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom adapter for algo order list.
 */
public class AlgoOrderAdapter extends BaseAdapter {
    /**
     * Row data source: getCount and getItem index it directly, so it must not be null.
     */
    private ArrayList<AlgoOrder> algoOrders;
    /**
     * Order records searched for every instruction row on every bind, first by account in
     * addInstructionRows and then by instruction sequence in bindInstructionStatus.
     */
    private ArrayList<OrderStruct> orderStructs;
    private LayoutInflater inflater;
    /**
     * Owning fragment, used here only to open the cancel dialog.
     */
    private OrderStatusFragment listener;
    /**
     * Theme colours resolved once in the constructor. The -1 fallback used when an attribute is
     * missing is the int 0xFFFFFFFF, which is opaque white.
     */
    private int buyColor;
    private int sellColor;
    private int neutralColor;
    private int amountColor;
    /**
     * Concatenated with the order's algo status to form a string resource name looked up at bind
     * time, so status "E" looks up "algoOrder_status_E".
     */
    private String statusPrefix="algoOrder_status_";

    /**
     * Same scheme for the status background colour resource, e.g.
     * "background_color_algo_order_status_E".
     */
    private String statusBgColorPrefix="background_color_algo_order_status_";

    /**
     * Keeps the caller's lists by reference and reads theme attributes from AppFacade's current
     * activity, so an activity must be current when the adapter is built.
     */
    public AlgoOrderAdapter(OrderStatusFragment listener,
                            ArrayList<AlgoOrder> orders,
                            ArrayList<OrderStruct> orderStructs,
                            LayoutInflater inflater) {
        this.listener = listener;
        this.algoOrders = orders;
        this.orderStructs = orderStructs;
        this.inflater = inflater;
        // The order of the attributes in this array fixes the indices 0 to 3 read below.
        TypedArray arr = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_status_buy,
                R.attr.com_talrotia_status_sell,
                R.attr.com_talrotia_status_field_no,
                R.attr.com_talrotia_status_amount
        });
        buyColor= arr.getColor(0,-1);
        sellColor=arr.getColor(1,-1);
        neutralColor=arr.getColor(2,-1);
        amountColor=arr.getColor(3,-1);
        // Released once all four colours are read, because a TypedArray must not be used after
        // recycle.
        arr.recycle();
    }

    @Override
    public int getCount() {
        return algoOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return algoOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when the list has no recycled view to offer, and initViewHolder
        // then tags it with its holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_trade_status_algo_listitem, parent, false);
            holder = new ViewHolder();
            initViewHolder(holder, convertView);
        } else {
            // A recycled view carries the holder that initViewHolder stored under the same tag
            // key.
            holder = (ViewHolder) convertView.getTag(R.id.adapter_view);
        }

        // Binding is skipped when the holder is missing or the order list is empty.
        if (holder != null && algoOrders.size() > 0) {
            bindOrderView(holder, algoOrders.get(position));
        }

        return convertView;
    }



    /**
     * Looks up each child once and stores the holder as a tag under R.id.adapter_view, the key
     * getView reads it back with.
     */
    private void initViewHolder(ViewHolder holder, View convertView) {
        holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.order_ll);
        holder.instructionsLayout = (LinearLayout) convertView.findViewById(R.id.algo_order_instructions);
        holder.stockMarket = (TransTextView) convertView.findViewById(R.id.order_stock_market);
        holder.stockCode = (TransTextView) convertView.findViewById(R.id.order_stock_code);
        holder.stockName = (TransTextView) convertView.findViewById(R.id.order_stock_name);
        holder.orderStatus = (TransTextView) convertView.findViewById(R.id.algo_order_status);
        holder.triggerCondition = (TransTextView) convertView.findViewById(R.id.trigger_condition);
        holder.updateTime = (TransTextView) convertView.findViewById(R.id.update_time);
        holder.accountId = (TransTextView) convertView.findViewById(R.id.order_acc_id);
        holder.cancelButton = (TransTextView) convertView.findViewById(R.id.order_cancel);
        convertView.setTag(R.id.adapter_view, holder);
    }

    /**
     * Per-row cache of child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout orderLayout;
        LinearLayout instructionsLayout;
        TransTextView stockMarket;
        TransTextView stockCode;
        TransTextView stockName;
        TransTextView orderStatus;
        TransTextView triggerCondition;
        TransTextView updateTime;
        TransTextView accountId;
        TransTextView cancelButton;
    }



    /**
     * Looks for an OrderStruct whose instruction sequence matches this instruction. With a match,
     * the status and executed quantity come from that record. Without one, the instruction's own
     * condition status is used and the executed quantity stays "0". It then writes the status
     * label and colours into statusTv and writes "executed/ordered" into exeQtyTv.
     */
    private void bindInstructionStatus(TransTextView exeQtyTv, TransTextView statusTv,
                                       Instruction instruction, ArrayList<OrderStruct> matchedOrderStructs) {
        long instructionSeq = instruction.getInstructionSeq();
        String orderQty = TradeUtil.formatQuantity(instruction.getOrderQty());
        String instructionStatus = instruction.getConditionStatus();
        // Default used when no record matches, so an unmatched instruction shows zero executed.
        String tempExeQty = "0";
        boolean isIdFound = false;
        for (OrderStruct s : matchedOrderStructs) {
            if (s.getInstructionSeq() == instructionSeq) {
                isIdFound = true;
                tempExeQty = TradeUtil.formatInt(s.getExeQty());
                instructionStatus = s.getStatus();
                // Only the first matching record counts.
                break;
            }
        }

        if (isIdFound) {
            OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(AppFacade.getAppContext(), instructionStatus);
            int statusBgColour = orderStatusStruct.getStatusBackgroundColorId();
            // A positive string id means a localised label exists. Otherwise the raw status code
            // is shown, or an empty string when it is null or empty.
            if (orderStatusStruct.getStatusStringId() > 0) {
                statusTv.setText(AppFacade.getFormattedString(orderStatusStruct.getStatusStringId()));
            } else {
                statusTv.setText(TextUtils.isEmpty(instructionStatus)? "" : instructionStatus);
            }
            statusTv.setTextColor(orderStatusStruct.getStatusColorId());
            statusTv.setBackgroundColor(statusBgColour);
        } else {
            // Resource names are built from the condition status, e.g. status "X" reads
            // "condition_status_X". The casts expect getResourceValue to return a String for
            // "string" and an Integer for "color".
            String text = (String) TradeUtil.getResourceValue("condition_status_" + instructionStatus, "string", AppFacade.getCurrentActivity());
            statusTv.setText(text);
            int languageColour = (Integer)TradeUtil.getResourceValue("text_color_condition_status_" + instructionStatus, "color", AppFacade.getCurrentActivity());
            statusTv.setTextColor(languageColour);
            int languageBgColour = (Integer)TradeUtil.getResourceValue("background_color_condition_status_" + instructionStatus, "color", AppFacade.getCurrentActivity());
            statusTv.setBackgroundColor(languageBgColour);
        }

        String exeQtyHtml = "";
        // Three colourings, compared as formatted strings: executed equal to ordered uses
        // order_qty_color, executed "0" uses the light colour, and anything else (e.g. "500" of
        // "1000") uses the dark colour. The ordered part always uses a fixed hex colour.
        if (tempExeQty.equals(orderQty)) {
            exeQtyHtml = "<font color='" + AppFacade.resolveColor(R.color.order_qty_color) + "'>" + tempExeQty +
                    "</font>/<font color='#09767D'>" + orderQty + "</font>";
        } else {
            if (tempExeQty.equals("0")) {
                exeQtyHtml = "<font color='" + (AppFacade.resolveColor(R.color.order_exe_qty_light)) + "'>" + tempExeQty +
                        "</font>/<font color='#09767D'>" + orderQty + "</font>";
            } else {
                exeQtyHtml = "<font color='" + AppFacade.resolveColor(R.color.order_exe_qty_dark) + "'>" + tempExeQty +
                        "</font>/<font color='#09767D'>" + orderQty + "</font>";
            }
        }

        exeQtyTv.setText(String.valueOf(Html.fromHtml(exeQtyHtml)));
    }

    /**
     * Rebuilds the instruction sub-rows for one order. Each row holds a buy/sell badge, an
     * optional child icon, the currency, the price, the executed quantity and the status.
     */
    private void addInstructionRows(LinearLayout instructionLayout, AlgoOrder order) {
        // First of all, remove all child views (refresh purpose).
        if (instructionLayout.getChildCount() > 0) {
            // Recycled rows still hold the previous order's instruction rows, so they are cleared
            // before new ones are added.
            instructionLayout.removeAllViews();
        }
        // Then add new child views (every row stands for an instruction).
        FragmentActivity activity = AppFacade.getCurrentActivity();
        // equalsIgnoreCase is called on this value, so the order's account id must not be null.
        String currentOrderAcc = order.getAccountId();
        ArrayList<OrderStruct> matchedOrderStructs = new ArrayList<>();
        for (OrderStruct struct : orderStructs) {
            if (currentOrderAcc.equalsIgnoreCase(struct.getAccountId())) {
                matchedOrderStructs.add(struct);
            }
        }
        // Collections.sort below reorders the returned list in place.
        List<Instruction> instructions = order.getInstructions();
        // Sort by condition type (for display).
        Collections.sort(instructions, new Comparator<Instruction>() {
            @Override
            public int compare(Instruction lhs, Instruction rhs) {
                // Plain String comparison is lexicographic, so a condition type "10" would sort
                // before "2".
                return lhs.getConditionType().compareTo(rhs.getConditionType());
            }
        });

        for (int i = 0;i < instructions.size();i++) {
            Instruction instruction = instructions.get(i);
            // row.
            LinearLayout instructionRow = new LinearLayout(activity);
            LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // With three instructions, rows 0 and 1 get a 3 dp bottom margin and row 2 gets none.
            // A single row gets none.
            if (instructions.size() > 1 && i != instructions.size() - 1) { // bottom margin for every row except the last.
                rowLP.bottomMargin = TradeUtil.dpToPx(activity,3);
            }
            instructionRow.setLayoutParams(rowLP);
            // buy/sell.
            TransTextView buySell = new TransTextView(activity,null);
            buySell.setTextSize(16);
            buySell.setFakeBoldText(true);
            buySell.setTextColor(AppFacade.resolveColor(R.color.white));
            LinearLayout.LayoutParams buySellLP = new LinearLayout.LayoutParams( TradeUtil.dpToPx(activity,40),TradeUtil.dpToPx(activity,20));
            buySell.setLayoutParams(buySellLP);
            // Any side other than "B" is drawn as a sell.
            if (instruction.getOrderSide().equals("B")) {
                buySell.setBackgroundColor(buyColor);
                buySell.setText(AppFacade.getFormattedString(R.string.buy));
            } else { // sell.
                buySell.setBackgroundColor(sellColor);
                buySell.setText(AppFacade.getFormattedString(R.string.sell));
                // For algo type "1", the child icon goes before the badge on sell rows only.
                if (order.getAlgoOrderType().equals("1")) {
                    ImageView childView = new ImageView(activity);
                    childView.setBackground(AppFacade.getDrawableById(R.drawable.child));
                    childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    instructionRow.addView(childView);
                }
            }
            instructionRow.addView(buySell);
            // currency.
            TransTextView code = new TransTextView(activity,null);
            code.setTextSize(16);
            code.setFakeBoldText(true);
            code.setTextColor(neutralColor);
            LinearLayout.LayoutParams codeLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            codeLP.leftMargin = TradeUtil.dpToPx(activity,15);
            code.setLayoutParams(codeLP);
            String stockCode = order.getStockCcy();
            code.setText(stockCode);
            instructionRow.addView(code);
            // price/trade price.
            TransTextView price = new TransTextView(activity,null);
            price.setTextSize(16);
            price.setFakeBoldText(true);
            price.setTextColor(neutralColor);
            // Price and executed quantity each take weight 0.5 at zero width, so they split the
            // width left over by the fixed-width views equally.
            LinearLayout.LayoutParams priceLP = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
            priceLP.weight = 0.5f;
            price.setLayoutParams(priceLP);
            double orderPriceDouble = 0.0d;
            // Parsed only to test whether the price is positive. If parsing fails, the value stays
            // 0.0.
            try {
                orderPriceDouble = Double.parseDouble(TradeUtil.formatPlainPrice(instruction.getOrderPrice()));
            } catch (Exception e) {
                // Just a checker, ignored.
            }
            // Shows dashes for order type "A", or for type "M" when the parsed price is zero or
            // below. For example, "M" with 0 shows dashes, while "M" with 12.5 shows the formatted
            // price.
            if (instruction.getOrderType().equals("A") || (instruction.getOrderType().equals("M") && orderPriceDouble <= 0)) {
                price.setText("———");
            } else {
                price.setText(TradeUtil.formatPlainPrice(instruction.getOrderPrice()));
            }
            instructionRow.addView(price);
            // exe quantity / qty.
            TransTextView exeQty = new TransTextView(activity,null);
            exeQty.setTextSize(16);
            exeQty.setFakeBoldText(true);
            exeQty.setTextColor(amountColor);
            exeQty.setLocation("right");
            LinearLayout.LayoutParams exeQtyLP = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
            exeQtyLP.weight = 0.5f;
            exeQtyLP.rightMargin = TradeUtil.dpToPx(activity,15);
            exeQty.setLayoutParams(exeQtyLP);
            instructionRow.addView(exeQty);
            // instruction status.
            TransTextView instructionStatusTv = new TransTextView(activity,null);
            instructionStatusTv.setTextSize(16);
            instructionStatusTv.setFakeBoldText(true);
            instructionStatusTv.setLayoutParams(new LinearLayout.LayoutParams(75,ViewGroup.LayoutParams.MATCH_PARENT));
            instructionRow.addView(instructionStatusTv);

            // Fills the quantity and status views created above, using only records for this
            // order's account.
            bindInstructionStatus(exeQty,instructionStatusTv, instruction, matchedOrderStructs);

            instructionLayout.addView(instructionRow);
            // set size.
            AppFacade.setViewSize(buySell,40,20);
            AppFacade.setViewSize(instructionStatusTv, 75, 0 );
        }
    }

    /**
     * Delegates to the fragment, which shows the confirmation dialog.
     */
    private void cancelOrder(AlgoOrder algoOrder) {
        listener.showCancelAlgoDialog(algoOrder);
    }

    /**
     * Keeps the text from index 11 on, so a result shaped like "yyyy-MM-dd HH:mm:ss" becomes
     * "HH:mm:ss". A blank result returns empty, while a non-blank result shorter than 11
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatTime(String dateTime) {
        String formattedDate = TradeUtil.formatDateTime(dateTime);
        if (formattedDate.trim().equals("")) {
            return "";
        }
        return formattedDate.substring(11);
    }

    /**
     * Fills one order row: market badge, codes, status, instruction rows, trigger text, times,
     * account and cancel button. Header text and colours are reset on every bind, so a recycled
     * row keeps nothing from its previous order.
     */
    private void bindOrderView(ViewHolder holder, final AlgoOrder order) {
        // market.
        holder.stockMarket.setText(TradeUtil.getFilterName(order.getExchangeId(), AppFacade.getCurrentActivity()));
        holder.stockMarket.setBackgroundColor(TradeUtil.getExchangeColor(order.getExchangeId(), AppFacade.getAppContext()));
        // stock code.
        holder.stockCode.setText(order.getSecId());
        // stock name.
        holder.stockName.setText(order.getStockName());
        // order status.
        holder.orderStatus.setText((String) TradeUtil.getResourceValue(statusPrefix + order.getAlgoOrderStatus(), "string", AppFacade.getCurrentActivity()));
        // The cast needs the status colour resource to exist, e.g.
        // "background_color_algo_order_status_E" for status "E".
        holder.orderStatus.setBackgroundColor((Integer) TradeUtil.getResourceValue(statusBgColorPrefix+order.getAlgoOrderStatus(), "color", AppFacade.getCurrentActivity()));
        // add all instructions.
        addInstructionRows(holder.instructionsLayout, order);
        // trigger condition.
        StringBuilder triggerConditionStringBuilder = new StringBuilder();
        triggerConditionStringBuilder.append(AppFacade.getFormattedString(R.string.OrdBook_triggerCondition));
        // For algo types "3" and "5", only the first instruction describes the trigger. Condition
        // type "5" appends the send time and "4" appends a stop-loss or take-profit price. Any
        // other condition type leaves only the label.
        if (order.getAlgoOrderType().equals("3") ||
            order.getAlgoOrderType().equals("5")) {
            Instruction instruction = (Instruction) order.getInstructions().get(0);
            String conditionType = instruction.getConditionType();
            switch (conditionType) {
                case "5":
                    String gttDueTime = instruction.getConditionTimeToSend();
                    triggerConditionStringBuilder.append(AppFacade.getFormattedString(R.string.OrdBook_triggerCondition_timeToSend)).append(gttDueTime);
                    break;
                case "4":
                    if (instruction.getConditionIsStopLoss().equals("Y")) { // stop loss.
                        triggerConditionStringBuilder.append(AppFacade.getFormattedString(R.string.ConditionOrder_normalSmaller)).append(TradeUtil.formatPlainPrice(instruction.getConditionPrice()));
                    } else { // take profit.
                        triggerConditionStringBuilder.append(AppFacade.getFormattedString(R.string.ConditionOrder_normalBigger)).append(TradeUtil.formatPlainPrice(instruction.getConditionPrice()));
                    }
                    break;
            }
        } else if (order.getAlgoOrderType().equals("1")) {
            List<Instruction> instructions = order.getInstructions();
            String conditionType;
            // For type "1", step "1." is always written first. Steps "2." and "3." come from
            // instructions with condition types "2" and "3", numbered by condition type rather
            // than by position. For example, the result could be
            // "<label>1.<filled>;2.<bigger>10.5;3.<smaller>9.8".
            triggerConditionStringBuilder.append("1.").append(AppFacade.getFormattedString(R.string.noti_filled)).append(";");
            for (Instruction instruction : instructions) {
                conditionType = instruction.getConditionType();
                switch (conditionType) {
                    case "2":
                        triggerConditionStringBuilder.append("2.").append(AppFacade.getFormattedString(R.string.ConditionOrder_normalBigger))
                                .append(TradeUtil.formatPlainPrice(instruction.getConditionPrice())).append(";");
                        break;
                    case "3":
                        triggerConditionStringBuilder.append("3.").append(AppFacade.getFormattedString(R.string.ConditionOrder_normalSmaller))
                                .append(TradeUtil.formatPlainPrice(instruction.getConditionPrice()));
                        break;
                }
            }
        }
        holder.triggerCondition.setText(triggerConditionStringBuilder.toString());
        // update/order time.
        holder.updateTime.setText(formatTime(order.getOrderTime()) + "/" + formatTime(order.getLastUpdateTime()));
        // order account.
        holder.accountId.setText(order.getClientId());
        // Cancel is offered only for status "E". INVISIBLE rather than GONE keeps the button's
        // space, so the row layout does not shift.
        if (order.getAlgoOrderStatus().equals("E")) {
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButton.setVisibility(View.INVISIBLE);
        }
        // cancel button.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order);
            }
        });
        // set sizes.
        AppFacade.setViewSize(holder.orderLayout,0,25);
        AppFacade.setTextSize(holder.cancelButton,16);
    }

    /**
     * Swaps both lists in one call, so instruction rows are matched against records from the same
     * refresh before the list redraws.
     */
    public void updateData(ArrayList<AlgoOrder> algoOrders, ArrayList<OrderStruct> orderStructs) {
        this.algoOrders = algoOrders;
        this.orderStructs = orderStructs;
        notifyDataSetChanged();
    }
}

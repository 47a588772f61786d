/*
 * Drives an order-entry screen that sends orders with exchange code HKG. The user types a stock
 * code, price and quantity, or fills them by tapping the bid, ask or nominal boxes, then picks an
 * order type and good-till date, or on the condition tab a condition type with its extra prices or
 * time, and presses bid or ask. Entering a code calls requestQuote; quote replies arrive through
 * refresh and onStockInfoUpdate, which repaint the quote views and a POS, CAS or VCM side panel
 * chosen in updateQuoteDisplay. A bid or ask press runs validateOrder, an optional
 * conflicting-order check and showConfirmDialog, whose confirm button calls submitBasicOrder or
 * submitAlgoOrder. The reply is parsed in showOrderResult or showAlgoOrderResult, which may resend
 * the same orderRequest after a transfer, consideration or approval prompt. Inputs use a custom
 * OrderKeyboard, and the code, price, quantity and picker indexes are kept in cachedState and in
 * preferences across pauses and visibility changes.
 */
package app.trade2;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.PrefsUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.volley.VolleyError;
import app.quote7.QuoteRecord;
import app.core2.LoginParams;
import app.core2.SysSettings;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.LoginView;
import k4.VcmRecord;
import app.msgtype.TradeStorage;
import app.tfa.TfaUtils;

public class PlaceOrderHKFragment extends QuoteIntegrate {

    protected TransTextView bidDateText;
    protected TransTextView askDateText;
    protected AppCompatTextView stockNameText;
    protected TransTextView currencyText;
    protected TransTextView lotText;
    protected TransTextView retainInfoText;
    protected TransTextView bidPriceText;
    protected TransTextView askPriceText;
    protected TransTextView nominalText;
    protected TransTextView quoteDiffText;
    protected TransTextView quoteDiffByText;
    protected TransTextView quoteTimeText;
    protected TransTextView quoteCountText;

    protected LinearLayout nominalLayout;
    protected LinearLayout bidLayout;
    protected LinearLayout askLayout;
    protected LinearLayout codeLayout;

    protected View rootView;
    protected Button bidButton;
    protected Button askButton;
    protected ImageView quoteImage;
    protected EditText stockCodeInput;
    protected EditText priceInput;
    protected EditText qtyInput;
    /**
     * Read from LoginParams in init and sent as the session id of every order; it is null until
     * init runs.
     */
    protected String sessionKey = null;
    /**
     * Holds the code from the latest order reply. The dialog confirm listeners read it after the
     * reply handler has returned, so whatever code was stored last decides what their confirm step
     * does.
     */
    protected String lastReturnCode = "";
    /**
     * Set to "B" or "A" by OrderClickListener before validation. The submit methods send "B" as is
     * and any other value as "S", while showConfirmDialog labels only "B" and "A".
     */
    protected String side = "B";
    /**
     * Numeric code set in onCodeEntered or restored in loadRecentState; zero or less means no
     * stock, which makes requestQuote and onStockInfoUpdate return early.
     */
    protected int stockCode = 0;
    protected double lastPrice = 0.0;
    /**
     * Each flag is true while its long-press repeater keeps rescheduling itself every 80 ms.
     * priceRepeating belongs to priceMinusButton and sellRepeating to pricePlusButton; ACTION_UP
     * or the next click clears them.
     */
    protected boolean priceRepeating = false;
    protected boolean sellRepeating = false;
    protected boolean qtyDownRepeating = false;
    protected boolean qtyUpRepeating = false;
    protected boolean pricePending = false;
    /**
     * The last code sent for a quote outside isSS mode, or the one restored from cachedState;
     * onCodeEntered falls back to it when the typed code is zero.
     */
    protected String recentCode = "";
    /**
     * Code, name, currency, spread type and lot size of the current stock. The steppers,
     * validation and confirm dialog read it, and it is cleared whenever a new code is entered.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();
    /**
     * Three decimals with grouping, so 1234.5 formats as 1,234.500; parsePrice reads text back
     * through the same format, which accepts those commas.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, so 2000 formats as 2,000; getQuantity removes the commas again
     * before parsing.
     */
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * Runs the long-press repeaters on the thread that created the fragment; removeCallbacksAll
     * cancels all four of them.
     */
    protected Handler uiHandler = new Handler();
    /**
     * Stock code sent with each order. showConfirmDialog sets it from stockInfo, or from the code
     * field when stockInfo has no code, so the confirm dialog must run before a submit.
     */
    protected String secId = "";
    /**
     * transferRequest holds the amount from a reply that asks for a stock transfer (RTN00221).
     * transferConfirm is what the next order sends: it is copied from transferRequest only when
     * the user agrees, and set back to "0" on each normal confirm.
     */
    protected String transferRequest = "0";
    private String transferConfirm = "0";
    /**
     * Created once in bindListeners. Many handlers call it without a null check, so they depend on
     * init having run first.
     */
    OrderKeyboard keypadHelper = null;
    String accountNo;
    boolean viewCreated = false;
    /**
     * In-memory copy of the inputs and the last quote. saveRecentState writes it, and
     * loadRecentState reads it, loading it from preferences first when it is null.
     */
    public CachedState cachedState;
    TradeMainFragment tradeFragment;

    /**
     * Upward shift that moveOrderPanel records for condition type "1"; onPriceFocusChanged applies
     * it again when a condition price field gains focus.
     */
    float mainTranslationY;
    String exchangeCode = "HKG";
    protected SpinnerDialog orderTypePicker;
    protected SpinnerDialog gtdPicker;
    /**
     * Index into the order type picker. It starts at app.trade2.AppConfig.retryCount and goes back
     * to that value after a successful basic order.
     */
    protected int orderTypeId = app.trade2.AppConfig.retryCount;
    protected TransTextView orderTypeText;

    /**
     * Index into gtdLabels. When the selected label equals the goodTillDate_today text,
     * submitBasicOrder sends an empty good-till date.
     */
    protected int gtdIndex = 0;
    protected TransTextView gtdText;
    protected String[] gtdLabels;
    /**
     * Number of good-till choices read from settings in init; above 1 a list of dates is built,
     * otherwise only today is offered.
     */
    int gtdCount;
    Date tradeDate;
    /**
     * Reused for every basic order. submitBasicOrder fills all of it, while the consideration and
     * approval dialogs change one flag and resend it through submitOrder.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    String pendingOrderCode;

    protected ImageView qtyPlusButton;
    protected ImageView qtyMinusButton;
    protected ImageView pricePlusButton;
    protected ImageView priceMinusButton;

    /**
     * True while the basic tab is shown; it decides whether orderTypeId or conditionOrderType is
     * used wherever an order type is needed.
     */
    boolean basicMode = true;
    LinearLayout stockArea;
    LinearLayout stockCodeRow;
    LinearLayout stockPriceRow;
    LinearLayout stockQtyRow;
    LinearLayout orderTypeRow;
    LinearLayout gtdRow;
    LinearLayout orderTab;
    ViewSwitcher orderSwitcher;
    TextView basicOrderTab;
    TextView conditionOrderTab;

    LinearLayout conditionOrderTypeLayout;
    TransTextView conditionTypeText;
    TransTextView conditionOrderTypeText;
    SpinnerDialog conditionTypePicker;
    SpinnerDialog conditionOrderTypePicker;
    /**
     * Condition type codes from the SUPPORT_ALGO_ORDER_TYPE setting, split on commas. The code
     * handles "1", "3" and "5", which show the OCO, stop-loss and trigger-time rows.
     */
    ArrayList<String> conditionTypes = new ArrayList<>();
    String[] conditionTypeNames;
    int conditionTypeIndex = 0;
    /**
     * Order type codes in the same order as the items of conditionOrderTypePicker, so a picker
     * index looks up the matching code here.
     */
    List<String> conditionOrderCodes = new ArrayList<>();
    LinearLayout stopLossRow;
    LinearLayout ocoRow;
    LinearLayout triggerTimeRow;
    TransTextView stopLossText;
    SpinnerDialog stopLossPicker;
    /**
     * Set only by the condition order type picker's listener from conditionOrderCodes.
     */
    String conditionOrderType;
    /**
     * True when the second stop-loss option is picked. It is sent as "Y" and shown as "<=" in the
     * confirm dialog; false gives "N" and ">=".
     */
    boolean stopLossIsLess;
    EditText stopPriceInput;
    EditText takeProfitOrderInput;
    EditText takeProfitTriggerInput;
    EditText stopLossOrderInput;
    EditText stopLossTriggerInput;
    EditText timeToSendInput;

    /**
     * True when at least one condition type is configured. applyLayoutWeights then shows the tab
     * bar and compacts the basic rows.
     */
    boolean conditionEnabled;
    /**
     * Set by onCodeEntered so that the next clearQuoteFields also empties price and quantity; that
     * call clears it, so later quote refreshes keep the user's inputs.
     */
    private boolean pendingInputReset = false;
    /**
     * Attached to MainHelper.getLiveTitle from onCreateView until onDestroyView. It ignores the
     * value and only repaints the quote status labels.
     */
    private Observer<String> refreshObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            updateQuoteInfo(false);
        }
    };

    /**
     * On the condition tab with type "1" the ask button stays off, so such an order can only come
     * from the bid button. Submissions disable both buttons, and every reply and error path
     * enables them again.
     */
    private void setButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
        if (!basicMode && getConditionType().equals("1")) {
            askButton.setEnabled(false);
        }
    }


    /**
     * The imbalance amount is printed only while casStatus is "1"; any other status shows "--".
     */
    private void refreshImbalance() {
        updateImbalance("1".equals(casStatus));
    }

    /**
     * With isRT, MainHelper.getAccountId() is read as a count: above zero it is shown next to the
     * retain-info text, and at zero on a timed call the count already in the label decides what is
     * shown. The bid and ask labels read delayed when isDL is set or the count is "0", real-time
     * otherwise.
     */
    private void updateQuoteInfo(boolean timed) {
        if (isRT) {
            // Integer.valueOf throws NumberFormatException when the account id text is not a
            // decimal integer.
            int count = Integer.valueOf(MainHelper.getAccountId());
            if (count > 0) {
                retainInfoText.setVisibility(View.VISIBLE);
                quoteCountText.setText(" " + count);
            } else if (timed) {
                quoteCountText = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
                retainInfoText.setVisibility(View.GONE);
                // The label text with spaces removed must be all digits, so " 1" is read as 1; any
                // other text leaves the labels unchanged.
                if (!TextUtils.isEmpty(quoteCountText.getText().toString()) && TextUtils.isDigitsOnly(quoteCountText.getText().toString().replace(" ", ""))) {
                    int count2 = Integer.valueOf(quoteCountText.getText().toString().replace(" ", ""));
                    // A previous count of 1 keeps the retain-info text visible; any other count
                    // replaces the label with the delay notice.
                    if (count2 == 1) {
                        retainInfoText.setVisibility(View.VISIBLE);
                        quoteCountText.setText(" " + count);
                    } else {
                        retainInfoText.setVisibility(View.GONE);
                        quoteCountText.setText(AppFacade.getFormattedString(R.string.OrdTicket_Delayinfo));
                    }
                }
            }
            quoteCountText.setVisibility(View.VISIBLE);
        } else if (isDL) {
            retainInfoText.setVisibility(View.GONE);
            quoteCountText.setVisibility(View.VISIBLE);
        } else {
            retainInfoText.setVisibility(View.GONE);
            quoteCountText.setVisibility(View.GONE);
        }

        // Same condition as sendRequest uses to request quotes in delayed mode.
        if (isDL || (isRT && MainHelper.getAccountId().equals("0"))) {
            bidDateText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
            askDateText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
        } else {
            bidDateText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
            askDateText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
        }
    }


    private void refreshImbalanceDefault() {
        updateImbalance(true);
    }

    /**
     * Maps imbalanceSide "S", "B" or "N" to its label; null or any other value leaves the label
     * empty. With printValue false the amount is "--"; otherwise the raw imbalanceAmount is shown
     * unless the label or amount is empty or the amount parses to -1. Both texts take the side's
     * color from imbalanceColor.
     */
    private void updateImbalance(boolean printValue) {
        String infoText = "";
        String amountText;
        if (imbalanceSide != null) {
            switch (imbalanceSide) {
                case "S":
                    infoText = AppFacade.getFormattedString(R.string.com_talrotia_fid_imbal_s);
                    break;
                case "B":
                    infoText = AppFacade.getFormattedString(R.string.com_talrotia_fid_imbal_b);
                    break;
                case "N":
                    infoText = AppFacade.getFormattedString(R.string.com_talrotia_fid_imbal_n);
                    break;
            }
        }

        if (!printValue) {
            amountText = "--";
        } else {
            double value = 0;
            // A parse failure keeps value at 0, so non-numeric text is still shown as is unless it
            // is empty.
            try {
                value = Double.parseDouble(imbalanceAmount);
            } catch (Exception e) {
            }
            amountText = (TextUtils.isEmpty(infoText) || TextUtils.isEmpty(imbalanceAmount) || value == -1) ? "--" : imbalanceAmount;
        }


        posImbalanceInfoText.setText(infoText);
        posImbalanceAmountText.setText(amountText);
        int colorInt = imbalanceColor(imbalanceSide);
        posImbalanceInfoText.setTextColor(colorInt);
        posImbalanceAmountText.setTextColor(colorInt);
    }


    /**
     * When app.trade2.AppConfig.enabledFlag is set, the focused field's text is selected so the next key
     * press replaces it. Otherwise the cursor moves to the end. The time field always puts the
     * cursor at the end.
     */
    private void selectFocusedText() {
        // Only the first focused field in this order is changed; when no field has focus nothing
        // happens.
        if (app.trade2.AppConfig.enabledFlag) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.selectAll();
            } else if (stopPriceInput != null && stopPriceInput.isFocused()) {
                stopPriceInput.selectAll();
            } else if (takeProfitOrderInput != null && takeProfitOrderInput.isFocused()) {
                takeProfitOrderInput.selectAll();
            } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                takeProfitTriggerInput.selectAll();
            } else if (stopLossOrderInput != null && stopLossOrderInput.isFocused()) {
                stopLossOrderInput.selectAll();
            } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                stopLossTriggerInput.selectAll();
            } else if (timeToSendInput != null && timeToSendInput.isFocused()) {
                timeToSendInput.setSelection(timeToSendInput.getText().toString().length());
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
            } else if (stopPriceInput != null && stopPriceInput.isFocused()) {
                stopPriceInput.setSelection(stopPriceInput.getText().toString().length());
            } else if (takeProfitOrderInput != null && takeProfitOrderInput.isFocused()) {
                takeProfitOrderInput.setSelection(takeProfitOrderInput.getText().toString().length());
            } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                takeProfitTriggerInput.setSelection(takeProfitTriggerInput.getText().toString().length());
            } else if (stopLossOrderInput != null && stopLossOrderInput.isFocused()) {
                stopLossOrderInput.setSelection(stopLossOrderInput.getText().toString().length());
            } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                stopLossTriggerInput.setSelection(stopLossTriggerInput.getText().toString().length());
            } else if (timeToSendInput != null && timeToSendInput.isFocused()) {
                timeToSendInput.setSelection(timeToSendInput.getText().toString().length());
            }
        }
    }

    /**
     * Leaves the cursor after the new text so the stepper buttons and repeaters keep the field
     * ready for more edits.
     */
    private void setTextAndSelectEnd(EditText input, String value) {
        int len = value.length();
        input.setText(value);
        input.setSelection(len, len);
    }

    /**
     * Rebuilds the condition order type picker for the selected condition type. Type "5" offers
     * every code from OrderTypeStruct.getOrderTypeList, type "3" offers only L, E, S and M from
     * AppConfig.watchlist, and type "1" offers only E. Labels come from string resources named
     * order_type_ plus the code, and conditionOrderCodes is rebuilt in the same order so index i
     * maps to code i.
     */
    private void refreshOrderTypes() {
        ArrayList<String> orderDesc = new ArrayList<>();
        if (conditionOrderCodes.size() > 0) {
            conditionOrderCodes.clear();
        }

        String type = getConditionType();
        switch (type) {
            case "5":
                for (String code : OrderTypeStruct.getOrderTypeList(AppFacade.getCurrentActivity())) {
                    conditionOrderCodes.add(code);
                    int id = AppFacade.getAppResources().getIdentifier("order_type_" + code, "string", AppFacade.getAppContext().getPackageName());
                    orderDesc.add(AppFacade.getFormattedString(id));
                }
                break;

            case "3":
                for (String code : AppConfig.watchlist) {
                    if (code.equals("L") || code.equals("E") || code.equals("S") || code.equals("M")) {
                        conditionOrderCodes.add(code);
                        int id = AppFacade.getAppResources().getIdentifier("order_type_" + code, "string", AppFacade.getAppContext().getPackageName());
                        orderDesc.add(AppFacade.getFormattedString(id));
                    }
                }
                break;
            case "1": {
                conditionOrderCodes.add("E");
                int id = AppFacade.getAppResources().getIdentifier("order_type_" + "E", "string", AppFacade.getAppContext().getPackageName());
                orderDesc.add(AppFacade.getFormattedString(id));
                break;
            }
        }

        // Any other condition type leaves both lists empty, so the picker gets no items.
        conditionOrderTypePicker.setItems(orderDesc);

        // The E label is chosen whenever it is offered, otherwise the first item; the rows for the
        // type are then shown.
        if (orderDesc.contains(AppFacade.getFormattedString(R.string.order_type_E))) {
            conditionOrderTypePicker.selectItem(AppFacade.getFormattedString(R.string.order_type_E));
        } else {
            conditionOrderTypePicker.setSelectedIndex(0);
        }

        updateConditionPanels(type);
    }

    /**
     * Shows exactly one of the three condition rows for types "5", "3" and "1"; any other type
     * leaves all three as they were.
     */
    private void updateConditionPanels(String type) {
        switch (type) {
            case "5":
                stopLossRow.setVisibility(View.GONE);
                ocoRow.setVisibility(View.GONE);
                triggerTimeRow.setVisibility(View.VISIBLE);
                break;

            case "3":
                stopLossRow.setVisibility(View.VISIBLE);
                ocoRow.setVisibility(View.GONE);
                triggerTimeRow.setVisibility(View.GONE);
                break;
            case "1":
                stopLossRow.setVisibility(View.GONE);
                ocoRow.setVisibility(View.VISIBLE);
                triggerTimeRow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Callers pass whether the chosen type is a market type ("A" or "M"). True empties and locks
     * the price field and its steppers and closes the keypad; false unlocks them but keeps the
     * price text.
     */
    private void setInputsEnabled(boolean enabled) {
        if (enabled) {
            priceInput.setText("");
            priceInput.setEnabled(false);
            pricePlusButton.setEnabled(false);
            priceMinusButton.setEnabled(false);
            if (keypadHelper != null) {
                keypadHelper.dismissKeyboard();
            }
        } else {
            priceInput.setEnabled(true);
            pricePlusButton.setEnabled(true);
            priceMinusButton.setEnabled(true);
        }
    }

    private LinearLayout vcmPosCasLayout;
    private LinearLayout vcmLayout;
    private LinearLayout posCasLayout;
    private TextView vcmPosCasIndicator;
    private LinearLayout posPanel;
    private LinearLayout posBidAskLimitPanel;
    private TransTextView posRefPriceText;
    private TransTextView posImbalanceInfoText;
    private TransTextView posImbalanceAmountText;
    private TransTextView posAskRangeText;
    private TransTextView posBidRangeText;
    private TransTextView posLimitPriceText;
    /**
     * CAS and POS values merged from quote records in applyRecordFields and cleared by
     * resetStockState; a null value in a record keeps the earlier value.
     */
    private String casStatus;
    private String posStatus;
    private String casRefPrice;
    private String refPrice;
    private String imbalanceSide;
    private String imbalanceAmount;
    private String casLimitLow;
    private String casLimitHigh;
    private String bidRangeLow;
    private String bidRangeHigh;
    private String askRangeLow;
    private String askRangeHigh;

    /**
     * Each status is updated first when the record has it. The related reference price, ranges,
     * limits and imbalance values are copied only while that status is non-blank, and a null value
     * in the record never overwrites a stored one. Imbalance side and amount come from the
     * record's CAS fields in both branches, with the side trimmed of spaces.
     */
    private void applyRecordFields(@NonNull QuoteRecord record) {
        if (record.getDPosStatus() != null) {
            this.posStatus = record.getDPosStatus();
        }
        if (!StringUtil.isBlankOrNull(this.posStatus)) {
            if (record.getDPosRefPrice() != null) {
                this.refPrice = record.getDPosRefPrice();
            }
            if (record.getCasDirection() != null) {
                this.imbalanceSide = record.getCasDirection().trim();
            }
            if (record.getCasBalanceQty() != null) {
                this.imbalanceAmount = record.getCasBalanceQty();
            }
            if (record.getDPosBidLowerLimit() != null) {
                this.bidRangeLow = record.getDPosBidLowerLimit();
            }
            if (record.getDPosBidUpperLimit() != null) {
                this.bidRangeHigh = record.getDPosBidUpperLimit();
            }
            if (record.getDPosAskLowerLimit() != null) {
                this.askRangeLow = record.getDPosAskLowerLimit();
            }
            if (record.getDPosAskUpperLimit() != null) {
                this.askRangeHigh = record.getDPosAskUpperLimit();
            }
        }
        if (record.getCasStatus() != null) {
            this.casStatus = record.getCasStatus();
        }
        if (!StringUtil.isBlankOrNull(this.casStatus)) {
            if (record.getCasRefPrice() != null) {
                this.casRefPrice = record.getCasRefPrice();
            }
            if (record.getCasDirection() != null) {
                this.imbalanceSide = record.getCasDirection().trim();
            }
            if (record.getCasBalanceQty() != null) {
                this.imbalanceAmount = record.getCasBalanceQty();
            }
            if (record.getCasDownLimit() != null) {
                this.casLimitLow = record.getCasDownLimit();
            }
            if (record.getCasUpLimit() != null) {
                this.casLimitHigh = record.getCasUpLimit();
            }
        }
    }

    /**
     * Holds entered text, picker indexes and a trimmed copy of the last quote; loadRecentState
     * replaces an index of -1 with the default.
     */
    private class CachedState {
        String stockCode = "";
        String price = "";
        String qty = "";
        int orderType = app.trade2.AppConfig.retryCount;
        int orderGtd = 0;
        QuoteRecord recentQuote = null;
    }

    /**
     * Sends orderRequest as it stands plus transferConfirm through TradeApi.newOrder. The reply
     * goes to showOrderResult; a network error enables the buttons and shows an error dialog.
     * Callers must fill orderRequest first, as submitBasicOrder does, or resend an already filled
     * one.
     */
    protected void submitOrder() {
        TradeApi.newOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.info("PlaceOrderHKFM", "NewOrder Response : " + response);
                showOrderResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setButtonsEnabled(true);
                TradeUtil.showNetErrorDialog();
            }
        }, orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(), orderRequest.getAccType(), orderRequest.getOrderSide(), orderRequest.getSecId(),

                orderRequest.getOrderType(), orderRequest.getPrice(), orderRequest.getQty(), orderRequest.getConsiderationWarning(), orderRequest.getToCC(), orderRequest.getGoodtillDate(), orderRequest.getSettleCcy(), orderRequest.getExchangeId(), transferConfirm);
        // Disabled once the request is queued; the reply or error callback runs later and enables
        // them again.
        setButtonsEnabled(false);
    }

    /**
     * Fills orderRequest from the basic tab: the order type code comes from orderTypeId and the
     * good-till label is sent with its dashes removed, or as empty text when it is the
     * goodTillDate_today label. Consideration warning starts as "Y" and to-CC as "N" on every
     * call.
     */
    protected void submitBasicOrder() {
        String side = "B";
        if (!this.side.equals("B")) {
            side = "S";
        }
        String orderTypeCode = OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity()).getOrderTypeCode();
        String selectedGoodTillDate = gtdLabels[gtdIndex];
        String goodTillDate = selectedGoodTillDate.equals(AppFacade.getFormattedString(R.string.goodTillDate_today)) ? ""
                : selectedGoodTillDate.replace("-", "");
        String accName = tradeFragment.getAccountName();
        String clientId = null;
        String accType = null;
        // The account is looked up with currency HKD; when none is found the account name is used
        // as client id and the type defaults to "C".
        Account acc = TradeStorage.getAccount(accName, "HKD");
        if (acc != null) {
            clientId = acc.getClientId();
            accType = acc.getAccType();
        } else {
            clientId = accName;
            accType = "C";
        }

        // A rejected account type ends the flow here, so the buttons and loading dialog set up by
        // the confirm path are restored.
        if (!TradeUtil.checkAccountType(getActivity(), accType)) {
            setButtonsEnabled(true);
            TradeUtil.dismissLoadingDialog();
            return;
        }

        orderRequest.setSessionId(sessionKey);
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accName);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(side);
        orderRequest.setSecId(secId);
        orderRequest.setOrderType(orderTypeCode);
        orderRequest.setPrice(parsePrice(priceInput));
        orderRequest.setQty(getQuantity());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        orderRequest.setGoodtillDate(goodTillDate);

        submitOrder();
    }

    /**
     * Returns early when the screen is not visible and the account flag is off, or when there is
     * no positive code. The quote views are cleared on mHandler, the old subscription is dropped,
     * and the one code with the listed fields is subscribed while the name is fetched separately.
     */
    public void requestQuote() {

        if (!isVisible && !TradeUtil.hasAccountFlag()) {
            return;
        }
        String reqCode = String.valueOf(stockCode);
        if (stockCode <= 0) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearQuoteFields();
            }
        });

        // Outside isSS mode this code becomes the fallback that onCodeEntered uses for a zero
        // entry.
        if (!isSS) {
            recentCode = reqCode;
        }
        removeRequest();
        // removeRequest emptied codes and fieldList, so after this they hold only this code and
        // the fields below.
        codes.add(reqCode);

        fieldList.add("34");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("52");
        fieldList.add("53");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("201");
        fieldList.add("422");
        fieldList.add("424");
        fieldList.add("425");
        fieldList.add("426");
        fieldList.add("427");
        fieldList.add("428");
        fieldList.add("435");
        fieldList.add("525");
        fieldList.add("526");
        fieldList.add("527");
        fieldList.add("528");
        fieldList.add("529");
        fieldList.add("530");
        fieldList.add("531");
        loadStockName(reqCode);
        sendRequestForTrade(codes, fieldList, true, true);
    }


    /**
     * Must be called before the view is created: bindListeners hands tradeFragment to
     * OrderKeyboard, and validation, submission and moveOrderPanel read from it.
     */
    public void setCallback(TradeMainFragment tradeFragment) {
        this.tradeFragment = tradeFragment;
    }

    /**
     * Kept so that a second tap while the dialog is showing does not open another one.
     */
    private Dialog confirmDialog;

    /**
     * Summarizes the inputs in a non-cancelable dialog: account, order type name, side, padded
     * code, name, price, quantity, good-till date on the basic tab, total unless the currency is
     * JPY, exchange name and the condition details on the condition tab. It also sets secId, which
     * both submit methods send. Confirm advances the sequence id, resets transferConfirm to "0"
     * and submits the order for the active tab.
     */
    void showConfirmDialog(String[] exchanges) {

        TradeUtil.dismissLoadingDialog();

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppFacade.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double price = parsePrice(priceInput);
        int qty = getQuantity();
        String orderTotalCcy = stockInfo.getCurrency();
        // Estimated total is quantity times price, e.g. 2,000 × 1.250 = 2,500; market orders show
        // "-" instead of price and total.
        double amount = qty * price;


        View layout = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));

        layout.findViewById(R.id.tr_refval).setVisibility(View.GONE);

        confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        confirmDialog.setContentView(layout);
        confirmDialog.setCancelable(false);

        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog width is four fifths of AppFacade.getScreenWidth(). Integer division happens
        // first, so a value of 1080 gives 864.
        lp.width = AppFacade.getScreenWidth() / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TransTextView title = (TransTextView) layout.findViewById(R.id.title);
        TransTextView confirmBtn = (TransTextView) layout.findViewById(R.id.confirm);
        TransTextView cancelBtn = (TransTextView) layout.findViewById(R.id.cancel);
        AppFacade.setViewSize(confirmBtn, 80, 40);
        AppFacade.setViewSize(cancelBtn, 80, 40);

        title.setText(AppFacade.getFormattedString(R.string.order_confirm));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeApi.nextSequenceId();
                TradeUtil.showLoadingDialog();
                // A normal confirm never carries an earlier transfer agreement; only the RTN00221
                // dialog sets transferConfirm.
                transferConfirm = "0";
                if (basicMode) {
                    submitBasicOrder();
                } else {
                    submitAlgoOrder();
                }
                // The dialog closes after the submit call, which may already have returned early
                // on a rejected account type.
                confirmDialog.dismiss();
            }

        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        NumberFormat priceFm = new DecimalFormat("#,###,##0.000");
        String priceStr = priceFm.format(price);
        boolean marketOrder = isMarketOrder();

        TransTextView accName = (TransTextView) layout.findViewById(R.id.AccNo_Val);

        AppFacade.setTextSize(accName, 18F);
        accName.setText(tradeFragment.getAccountName());
        TransTextView actionTxt = (TransTextView) layout.findViewById(R.id.Action_Val);

        actionTxt.setText((basicMode ? getOrderTypeName(orderTypeId)
                : AppFacade.getFormattedString(OrderTypeStruct.getOrderTypeStruct(conditionOrderType, getActivity()).getOrderTypeStringId())));

        // bidAsk type
        TransTextView bidAskView = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
        if (side.equals("B")) {
            bidAskView.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
            ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
        } else if (side.equals("A")) {
            bidAskView.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
            ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
        }
        // secId prefers the code in stockInfo and falls back to the field text; Integer.parseInt
        // below throws if that text is not a number.
        if (stockInfo.getStockCode() != null && !stockInfo.getStockCode().equals("")) {
            secId = stockInfo.getStockCode();
        } else {
            secId = stockCodeInput.getText().toString();
        }

        // The code is shown padded with %05d, so 5 appears as 00005.
        int stockCode2 = Integer.parseInt(secId);
        ((TransTextView) layout.findViewById(R.id.StockCode_Val)).setText(String.format("%05d", stockCode2));

        Logger.debug("testtt", " stockInfo = ");
        Logger.debug("testtt", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
        ((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
        TransTextView priceView = (TransTextView) layout.findViewById(R.id.Price_Val);
        if (marketOrder) {
            priceView.setText(stockInfo.getCurrency() + " - ");
        } else {
            priceView.setText(stockInfo.getCurrency() + " " + priceStr);
        }
        ((TransTextView) layout.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(qty));

        if (basicMode) {
            layout.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);
            ((TransTextView) layout.findViewById(R.id.Goodtilldate)).setText(gtdLabels[gtdIndex]);
        }

        // For JPY the whole amount row is hidden instead of filled.
        if (!orderTotalCcy.equalsIgnoreCase("JPY")) {
            TransTextView amtVal = (TransTextView) layout.findViewById(R.id.Amount_Val);
            layout.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
            if (marketOrder) {
                amtVal.setText(orderTotalCcy + " - ");
            } else {
                amtVal.setText(orderTotalCcy + " " + TradeUtil.formatAmount(amount));
            }
        } else {
            layout.findViewById(R.id.amount_row).setVisibility(View.GONE);
        }

        ((TransTextView) layout.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(exchangeCode));
        if (!basicMode) {
            layout.findViewById(R.id.tr_condition).setVisibility(View.VISIBLE);
            TextView tv_condition = (TextView) layout.findViewById(R.id.condition);
            String type = getConditionType();
            // Each condition type fills its own template: type "1" lists take-profit order and
            // trigger, then stop-loss order and trigger; type "3" gives the comparison sign and
            // stop price; type "5" gives the time text.
            switch (type) {
                case "1":
                    tv_condition.setText(AppFacade.getFormattedString(R.string.OrdConfirm_oco,
                            priceFm.format(parsePrice(takeProfitOrderInput)),
                            priceFm.format(parsePrice(takeProfitTriggerInput)),
                            priceFm.format(parsePrice(stopLossOrderInput)),
                            priceFm.format(parsePrice(stopLossTriggerInput))));
                    break;
                case "3":
                    tv_condition.setText(AppFacade.getFormattedString(R.string.OrdConfirm_stopLoss, stopLossIsLess ? "<=" : ">=",
                            priceFm.format(parsePrice(stopPriceInput))));
                    break;
                case "5":
                    tv_condition.setText(AppFacade.getFormattedString(R.string.OrdConfirm_timeToSend,
                            timeToSendInput.getText().toString()));
                    break;
            }
        }

        confirmDialog.show();
    }

    /**
     * Returns "" when no condition types are configured, so every equals check on the type is
     * false in that case.
     */
    private String getConditionType() {
        if (conditionTypes.size() > 0) {
            return conditionTypes.get(conditionTypeIndex);
        }
        return "";
    }

    /**
     * Shows the result of a condition order. lastReturnCode is taken from the returnCode key when
     * the reply is a JSON object with that key, and any other reply is treated as "RTN00002".
     */
    protected void showAlgoOrderResult(String responseString) {
        Resources r = AppFacade.getAppResources();
        Map map = null;
        String msgTitle, msg;
        lastReturnCode = "RTN00002";
        if (TradeUtil.isJsonObjectString(responseString)) {
            map = TradeUtil.parseJsonToMap(responseString);
            if (map.containsKey("returnCode")) {
                lastReturnCode = (String) map.get("returnCode");
            }
        }

        // Only "0" counts as success; a failure message is resolved from the code and any
        // returnMsg in the reply.
        if (lastReturnCode.equals("0")) {
            msgTitle = r.getText(R.string.new_order_success).toString();
            msg = "";
        } else {
            msgTitle = r.getText(R.string.trade_alert_title_fail).toString();
            Logger.info("errorMsg", responseString);
            String resolved = ReturnCodeMessages.resolveMessage(lastReturnCode, r, map != null ? (String) map.get("returnMsg") : "");
            msg = TradeUtil.unescapeNewlines(AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed, lastReturnCode, resolved));
        }

        TradeMsgDialog dialog = new TradeMsgDialog(0, lastReturnCode);
        dialog.setTitle(msgTitle);
        TradeUtil.dismissLoadingDialog();
        dialog.showMsg(msg);
        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                // A -3 code clears the session and restarts login once the user confirms.
                if (lastReturnCode.equals("-3")) {
                    LoginView.clearSessionAndRestart();
                }
                // After success the price becomes "" for market types and "0" otherwise, quantity
                // becomes "0", all condition prices are emptied and the condition order type goes
                // back to E when offered; the time field and condition type are kept.
                if (lastReturnCode.equals("0")) {
                    if (isMarketOrder()) {
                        priceInput.setText("");
                    } else {
                        priceInput.setText("0");
                    }
                    qtyInput.setText("0");
                    stopPriceInput.setText("");
                    takeProfitOrderInput.setText("");
                    takeProfitTriggerInput.setText("");
                    stopLossOrderInput.setText("");
                    stopLossTriggerInput.setText("");
                    if (conditionOrderTypePicker.items.contains(AppFacade.getFormattedString(R.string.order_type_E))) {
                        conditionOrderTypePicker.selectItem(AppFacade.getFormattedString(R.string.order_type_E));
                    } else {
                        conditionOrderTypePicker.setSelectedIndex(0);
                    }

                    selectFocusedText();
                }
                // Runs on every confirm, success or failure, so the trade buttons always come
                // back.
                setButtonsEnabled(true);
            }
        });
    }


    /**
     * Reads a basic order reply in one of three shapes: the literal "RTN00001", a JSON object, or
     * text split on "|" by TradeUtil.splitAndDecode. Code -100 opens the consideration warning and
     * ccAvailable "Y" opens the approval dialog, both returning before the normal result. RTN00221
     * asks the user to agree to a stock transfer and resends the order if they do; any other code
     * shows a success or failure message with the reference number appended.
     */
    protected void showOrderResult(String responseString) {
        Resources r = AppFacade.getAppResources();
        String refNo = null;
        String dtdcStockCode = "";
        String errorMsg = "";
        String ccAvailable = null;
        String msgTitle, msg;
        Map map = null;
        lastReturnCode = "RTN00001";
        // The literal reply keeps lastReturnCode at RTN00001 with an empty reference.
        if (responseString.equals("RTN00001")) {
            refNo = "";
        } else if (TradeUtil.isJsonObjectString(responseString)) { // json type
            map = TradeUtil.parseJsonToMap(responseString);
            if (map.containsKey("returnCode")) {
                lastReturnCode = (String) map.get("returnCode");
                refNo = (String) map.get("origOrderId");
                ccAvailable = (String) map.get("ccAvailable");
                if (map.containsKey("dtdcStockCode")) {
                    dtdcStockCode = (String) map.get("dtdcStockCode");
                }
                if (map.containsKey("transferRequest")) {
                    transferRequest = (String) map.get("transferRequest");
                }
            } else { // no return code
                if (map.containsKey("errorCode")) {
                    lastReturnCode = (String) map.get("errorCode");
                } else {
                    lastReturnCode = "RTN00002";
                }
                refNo = "";
            }
            if (map.containsKey("errorMessage")) {
                errorMsg = (String) map.get("errorMessage");
            }
        } else {// "|" splited
            String[] result = TradeUtil.splitAndDecode(responseString);
            // One part gives only a code and two parts give code and reference, so "0|123" yields
            // code "0" and reference "123"; any other count is treated as RTN00002.
            if (result.length == 1) {
                lastReturnCode = result[0];
                refNo = "";
            } else if (result.length == 2) {
                lastReturnCode = result[0];
                refNo = result[1];
            } else {
                lastReturnCode = "RTN00002";
                refNo = "";
            }
        }
        // Code -3 sets RESULT_CANCELED (0) on the activity, and codes that reach the normal
        // message set RESULT_OK (-1).
        if (lastReturnCode.equals("-3")) {
            getActivity().setResult(0);
        } else if (lastReturnCode.equals("-100")) {
            // exRate and considerationAmount are read from the JSON map and parsed as doubles for
            // the warning.
            showConsiderationWarning(Double.valueOf((String) map.get("exRate")), Double.valueOf((String) map.get("considerationAmount")));
            return;
        } else if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(lastReturnCode);
            return;
        } else {
            getActivity().setResult(-1);
        }
        if (lastReturnCode.equals("RTN00221")) {
            // Trailing zeros and then a trailing dot are removed for display, e.g. "2500.500"
            // becomes "2500.5".
            String transferRequestTmp = transferRequest.replaceAll("0+$", "");
            transferRequestTmp = transferRequestTmp.replaceAll("[.]$", "");
            // Placeholder words in the template are replaced as plain text; dtdcStockCode is
            // replaced before stockCode so the shorter word does not match inside the longer one,
            // and slashes become spaces.
            msg = r.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferRequestTmp).replace("dtdcStockCode", dtdcStockCode).replace("stockCode", TradeUtil.padLeftZeros(secId, 5))
                    .replaceAll("/", " ");
            TradeMsgDialog dialog = new TradeMsgDialog(1, lastReturnCode);
            dialog.setTitle(AppFacade.getFormattedString(R.string.stock_transfer));
            TradeUtil.dismissLoadingDialog();
            dialog.showMsg(msg);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeApi.nextSequenceId();
                    // The agreed amount goes out with the resend, which rebuilds orderRequest from
                    // the current inputs.
                    transferConfirm = transferRequest;
                    TradeUtil.showLoadingDialog();
                    submitBasicOrder();
                }
            });
            dialog.setCancleListener(new TradeMsgDialog.CancleListener() {

                @Override
                public void doCancle() {
                    transferRequest = "0";
                }
            });

            // The buttons are enabled as soon as the prompt opens, whether the user agrees or not.
            setButtonsEnabled(true);
        } else {
            // Any other result drops the pending transfer amount.
            transferRequest = "0";
            if (lastReturnCode.equals("0")) {
                msgTitle = r.getText(R.string.new_order_success).toString();
                msg = "";
            } else {
                msgTitle = r.getText(R.string.trade_alert_title_fail).toString();
                Logger.info("errorMsg", responseString);

                // A decoding failure leaves errorMsg as it was received.
                try {
                    errorMsg = TradeUtil.urlDecodeNewlines(errorMsg);
                } catch (Exception e) {
                }
                // When the reply carried no message, the text is built from the code and the
                // resolved returnMsg.
                if (errorMsg == null || errorMsg.equals("")) {
                    String resolved = ReturnCodeMessages.resolveMessage(lastReturnCode, r, map != null ? (String) map.get("returnMsg") : "");
                    errorMsg = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed, lastReturnCode, resolved);
                }

                msg = TradeUtil.unescapeNewlines(errorMsg);

            }


            // A non-empty reference number is appended to both success and failure text.
            if (refNo != null && !refNo.equals("")) {
                msg = msg + r.getText(R.string.OrdTicket_RefNo) + " : " + refNo;
            }
            TradeMsgDialog dialog = new TradeMsgDialog(0, lastReturnCode);
            dialog.setTitle(msgTitle);
            TradeUtil.dismissLoadingDialog();
            dialog.showMsg(msg);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (lastReturnCode.equals("-3")) {
                        LoginView.clearSessionAndRestart();
                    }
                    // After success price and quantity reset as in the condition case, and the
                    // order type and good-till pickers go back to their defaults.
                    if (lastReturnCode.equals("0")) {
                        if (isMarketOrder()) {
                            priceInput.setText("");
                        } else {
                            priceInput.setText("0");
                        }
                        qtyInput.setText("0");
                        orderTypeId = app.trade2.AppConfig.retryCount;
                        orderTypePicker.setSelectedIndex(orderTypeId);
                        gtdIndex = 0;
                        gtdPicker.setSelectedIndex(0);
                        selectFocusedText();
                    }
                    setButtonsEnabled(true);
                }
            });

        }
    }

    /**
     * Paints one quote into the nominal, bid, ask and change views, then chooses the side panel. A
     * non-blank casStatus wins over posStatus "1", which wins over a VCM trigger entry; with none
     * of them the panel is hidden.
     */
    protected void updateQuoteDisplay(@NonNull QuoteRecord quote) {
        if (!isVisible) return;
        if (quote.getNominal() != null) {
            nominalText.setText(quote.getNominal());
            // buildPriceStyle returns the text color, arrow drawable and arrow visibility in slots
            // 0, 1 and 2, all derived from the change value.
            Object[] obj = AppFacade.buildPriceStyle(AppFacade.getAppContext(), quote.getChg());
            nominalText.setTextColor((Integer) obj[0]);
            quoteDiffText.setTextColor((Integer) obj[0]);
            quoteDiffByText.setTextColor((Integer) obj[0]);
            quoteImage.setImageDrawable(((Drawable) obj[1]));
            quoteImage.setVisibility(((Integer) obj[2]));
        }
        // These ifs have no braces, so each else belongs to the inner test: an unchanged bid or
        // ask leaves its view alone, while a changed but empty or non-positive value shows "-".
        if (quote.isBidChanged()) if (!TradeUtil.isEmptyValue(quote.getBid()) && Double.parseDouble(quote.getBid()) > 0) {
            bidPriceText.setText(quote.getBid());
        } else {
            bidPriceText.setText("-");
        }
        if (quote.isAskChanged()) if (!TradeUtil.isEmptyValue(quote.getAsk()) && Double.parseDouble(quote.getAsk()) > 0) {
            askPriceText.setText(quote.getAsk());
        } else {
            askPriceText.setText("-");
        }
        if (quote.getChg() != null) {
            quoteDiffText.setText(quote.getChg());
        }
        if (quote.getChgPer() != null) {
            quoteDiffByText.setText(quote.getChgPer());
        }

        applyRecordFields(quote);
        // LayoutMode.current is static, so every instance of this class shares the chosen mode.
        LayoutMode currentLayout = LayoutMode.OFF;
        LayoutMode.current = currentLayout;
        if (!StringUtil.isBlankOrNull(casStatus)) {
            // casStatus "1" selects CAS_ON and any other non-blank value CAS_OFF; both fill the
            // CAS values into the shared panel.
            LayoutMode.current = "1".equals(casStatus) ? LayoutMode.CAS_ON : LayoutMode.CAS_OFF;
            updateCasInfo();
        } else if (!StringUtil.isBlankOrNull(posStatus) && "1".equals(posStatus)) {
            LayoutMode.current = LayoutMode.POS_DEFAULT;
            updatePosInfo();
        } else if (quote.getVcmTrigger() != null && quote.getVcmTrigger().getEntry() != null) {
            LayoutMode.current = LayoutMode.VCM;
            showVcmInfo(quote.getVcmTrigger().getEntry());
        }

        updateLayoutVisibility(LayoutMode.current);
        updateIndicator(LayoutMode.current);
        Logger.debug("Alex-2020_09_16", "-> VCM POS CAS table currentLayout: " + LayoutMode.current);
    }

    /**
     * Accepts a streamed record only while visible, with a positive stockCode and a record whose
     * code text equals it, so stockCode 5 matches "5" but not "00005". Currency and board lot fall
     * back to MainHelper's stored record when the stream lacks them. stockInfo is loaded from that
     * stored record when it exists; in isSS mode it must also have a name, otherwise the streamed
     * record is used only if it has a name.
     */
    protected void onStockInfoUpdate(QuoteRecord quote) {
        if (!isVisible) return;
        if (stockCode <= 0) return;
        QuoteRecord recentQuote = MainHelper.getStockInfo(String.valueOf(stockCode));
        if (quote == null || quote.getCode() == null || !quote.getCode().equals(String.valueOf(stockCode)))
            return;
        Logger.debug("RSS_Stock_Info", quote.toString());
        updateQuoteDisplay(quote);
        currencyText.setVisibility(View.VISIBLE);
        lotText.setVisibility(View.VISIBLE);

        if (!TradeUtil.isEmptyValue(quote.getCurrency())) {
            currencyText.setText(quote.getCurrency().trim());
        } else {
            if (recentQuote != null && !TradeUtil.isEmptyValue(recentQuote.getCurrency())) {
                currencyText.setText(recentQuote.getCurrency().trim());
            }
        }
        if (!TradeUtil.isEmptyValue(quote.getBoardLot())) {
            lotText.setText(quote.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
        } else {
            if (recentQuote != null && !TradeUtil.isEmptyValue(recentQuote.getBoardLot())) {
                lotText.setText(recentQuote.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            }
        }

        if (isSS) {
            if (recentQuote != null && !"".equals(recentQuote.getName())) {
                stockInfo.setValuesFromRecent(recentQuote);
            } else {// use current quote
                if (!"".equals(quote.getName())) stockInfo.setValuesFromRecent(quote);
            }
        } else {
            if (recentQuote != null) {
                stockInfo.setValuesFromRecent(recentQuote);
            } else {
                stockInfo.setValuesFromRecent(quote);
            }
        }
    }

    /**
     * Closes the custom keypad if it was created.
     */
    public void dismissPopup() {
        if (keypadHelper != null) {
            keypadHelper.dismissKeyboard();
        }
    }

    /**
     * Called when the code field loses focus. Empty text becomes "0", and a code of zero or less
     * falls back to recentCode when set; still no positive code clears the stock and its POS/CAS
     * state. Otherwise the field is rewritten padded, e.g. 5 becomes 00005, price and quantity are
     * marked to be emptied, stockInfo is cleared and a quote is requested.
     */
    public void onCodeEntered() {
        if (stockCodeInput.getEditableText().toString().equals("")) {
            stockCodeInput.setText("0");
        }
        // Integer.parseInt throws on text that is not a decimal integer, so the field must hold
        // digits only here.
        stockCode = Integer.parseInt(stockCodeInput.getEditableText().toString());
        if (!recentCode.equals("") && !recentCode.equals("0")) {
            if (stockCode <= 0) {
                stockCode = Integer.parseInt(recentCode);
            }
        }
        if (stockCode <= 0) {
            clearStock();
            resetStockState();
            return;
        }

        String stockCode2 = String.format("%05d", stockCode);
        stockCodeInput.setText(stockCode2);
        pendingInputReset = true;
        stockInfo.clear();
        requestQuote();
    }

    /**
     * Compares numerically, so a stored "00005" matches 5. The steppers use this to ignore taps
     * until the quote for the typed code has filled stockInfo.
     */
    private boolean isStockCodeMatch(int code) {
        String stockCode = stockInfo.getStockCode();
        return stockCode != null && stockCode.length() > 0 && Integer.parseInt(stockCode) == code;
    }

    /**
     * Blanks every quote view; price and quantity are emptied only when pendingInputReset is set,
     * and the flag is consumed so later clears keep them.
     */
    private void clearQuoteFields() {
        stockNameText.setText("");
        currencyText.setText("");
        currencyText.setVisibility(View.GONE);
        lotText.setText("");
        lotText.setVisibility(View.GONE);
        nominalText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        quoteDiffText.setText("");
        quoteDiffByText.setText("");
        if (pendingInputReset) {
            priceInput.setText("");
            qtyInput.setText("");
            pendingInputReset = false;
        }
        if (quoteImage != null) quoteImage.setVisibility(View.INVISIBLE);
        updateRemarkVisibility();
    }

    /**
     * Does nothing until onCreateView has set viewCreated, since the views do not exist before.
     * Becoming visible restores cached inputs when a quote code is cached and refreshes the
     * labels; becoming hidden saves the inputs and closes the keypad.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated) return;
        if (isVisibleToUser) {
            if (cachedState != null && cachedState.recentQuote != null && cachedState.recentQuote.getCode() != null) {
                recentCode = cachedState.recentQuote.getCode();
                loadRecentState();
            }

            updateQuoteInfo(false);
            codeLayout.requestFocus();
        } else {
            saveRecentState();
            dismissPopup();
        }
    }

    /**
     * Loads cachedState from preferences only when it is null, so later calls use the copy written
     * by saveRecentState. Bid, ask and time are restored only with isRT when the current menu id
     * is not "0", the price only for non-market types, and an index of -1 falls back to the
     * default.
     */
    public void loadRecentState() {
        if (cachedState == null) {
            cachedState = new CachedState();
            cachedState.stockCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "hkStockCode");
            cachedState.price = PrefsUtil.getString(AppFacade.getCurrentActivity(), "hkStockPrice");
            cachedState.qty = PrefsUtil.getString(AppFacade.getCurrentActivity(), "hkStockQty");
            cachedState.orderType = PrefsUtil.getInt(AppFacade.getCurrentActivity(), "hkOrderType");
            cachedState.orderGtd = PrefsUtil.getInt(AppFacade.getCurrentActivity(), "hkOrderGTD");
            cachedState.recentQuote = PrefsUtil.getObject(AppFacade.getCurrentActivity(), "hkRecentSearchStruct");
        }

        if (cachedState.recentQuote != null) {
            applyRecentStock(cachedState.recentQuote);
            if (isRT && !"0".equals(AppHelper.getCurrentMenuId())) {
                bidPriceText.setText(cachedState.recentQuote.getBid());
                askPriceText.setText(cachedState.recentQuote.getAsk());
                quoteTimeText.setText(cachedState.recentQuote.getTimestamp());
            }
        }
        stockCodeInput.setText(cachedState.stockCode);
        if (!isMarketOrder()) {
            priceInput.setText(cachedState.price);
        }
        qtyInput.setText(cachedState.qty);
        orderTypePicker.setSelectedIndex(cachedState.orderType == -1 ? app.trade2.AppConfig.retryCount : cachedState.orderType);
        if (gtdLabels != null)
            gtdPicker.setSelectedIndex(cachedState.orderGtd == -1 ? 0 : cachedState.orderGtd);
        if (stockCode <= 0 && cachedState.recentQuote != null && cachedState.recentQuote.getCode() != null && !(cachedState.recentQuote.getCode().equals(""))) {
            // Integer.valueOf throws when the cached code is not numeric.
            stockCode = Integer.valueOf(cachedState.recentQuote.getCode());
        }
        codeLayout.requestFocus();
    }

    /**
     * Forgets the stock: stockInfo, recentCode and the name and code fields; quote views and
     * POS/CAS values are cleared elsewhere.
     */
    protected void clearStock() {
        stockInfo.clear();
        recentCode = "";
        stockNameText.setText("");
        stockCodeInput.setText("");
    }

    /**
     * Repaints a stored quote as if it had streamed in, taking currency and board lot from
     * MainHelper's record when missing. The name comes from cachedState.recentQuote rather than
     * the argument; the caller here passes that same record.
     */
    protected void applyRecentStock(QuoteRecord quote) {
        if (quote != null) {
            updateQuoteDisplay(quote);
            QuoteRecord recentQuote = MainHelper.getStockInfo(String.valueOf(quote.getCode()));

            currencyText.setVisibility(View.VISIBLE);
            lotText.setVisibility(View.VISIBLE);


            if (quote.getCurrency() != null && !TradeUtil.isEmptyValue(quote.getCurrency())) {
                currencyText.setText(quote.getCurrency().trim());
            } else {
                if (recentQuote != null && !TradeUtil.isEmptyValue(recentQuote.getCurrency())) {
                    currencyText.setText(recentQuote.getCurrency().trim());
                }
            }

            if (!TradeUtil.isEmptyValue(quote.getBoardLot())) {
                lotText.setText(quote.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            } else {
                if (recentQuote != null && !TradeUtil.isEmptyValue(recentQuote.getBoardLot())) {
                    lotText.setText(recentQuote.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
                }
            }

            if (!TradeUtil.isEmptyValue(quote.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(cachedState.recentQuote.getName());
            }
        }
    }

    /**
     * Clears all POS/CAS values and hides the badge; LayoutMode.current goes back to OFF, while
     * the panel keeps its visibility until the next quote.
     */
    protected void resetStockState() {
        LayoutMode.current = LayoutMode.OFF;
        vcmPosCasIndicator.setVisibility(View.GONE);
        casStatus = null;
        posStatus = null;
        casRefPrice = null;
        refPrice = null;
        imbalanceSide = null;
        imbalanceAmount = null;
        casLimitLow = null;
        casLimitHigh = null;
        bidRangeLow = null;
        bidRangeHigh = null;
        askRangeLow = null;
        askRangeHigh = null;
    }

    /**
     * Copies inputs and picker indexes into cachedState and stores them under the hk preference
     * keys. The cached quote is refreshed only when MainHelper has a record for the code, mixing
     * texts read back from the views with details from that record; otherwise the earlier cached
     * quote is kept.
     */
    public void saveRecentState() {
        if (cachedState == null) {
            cachedState = new CachedState();
        }

        cachedState.stockCode = stockCodeInput.getText().toString();
        cachedState.price = priceInput.getText().toString();
        cachedState.qty = qtyInput.getText().toString();
        cachedState.orderType = orderTypeId;

        cachedState.orderGtd = gtdIndex;

        if (cachedState.recentQuote == null) {
            cachedState.recentQuote = new QuoteRecord();
        }
        Editable editable = stockCodeInput.getEditableText();
        if (editable != null && !editable.toString().equals("")) {
            // Parsing and printing the code drops leading zeros, e.g. 00005 becomes 5, the form
            // used with MainHelper.getStockInfo elsewhere.
            QuoteRecord quote = MainHelper.getStockInfo(String.valueOf(Integer.parseInt(stockCodeInput.getEditableText().toString())));
            if (quote != null) {
                cachedState.recentQuote.setAsk(askPriceText.getText().toString());
                cachedState.recentQuote.setBid(bidPriceText.getText().toString());
                cachedState.recentQuote.setNominal(nominalText.getText().toString());
                cachedState.recentQuote.setBoardLot(quote.getBoardLot());
                cachedState.recentQuote.setChg(quoteDiffText.getText().toString());
                cachedState.recentQuote.setChgPer(quoteDiffByText.getText().toString());
                cachedState.recentQuote.setCode(quote.getCode());
                cachedState.recentQuote.setCurrency(quote.getCurrency());
                cachedState.recentQuote.setName(quote.getName());
                cachedState.recentQuote.setNameTc(quote.getNameTc());
                cachedState.recentQuote.setNameSc(quote.getNameSc());
                cachedState.recentQuote.setNameEng(quote.getNameEng());
                cachedState.recentQuote.setSpreadType(quote.getSpreadType());
                cachedState.recentQuote.setQuoteType(quote.getQuoteType());
                cachedState.recentQuote.setCurrency(quote.getCurrency());
                cachedState.recentQuote.setTimestamp(quoteTimeText.getText().toString());
            }
        }

        PrefsUtil.put(AppFacade.getCurrentActivity(), "hkStockCode", stockCodeInput.getText().toString());
        PrefsUtil.put(AppFacade.getCurrentActivity(), "hkStockPrice", priceInput.getText().toString());
        PrefsUtil.put(AppFacade.getCurrentActivity(), "hkStockQty", qtyInput.getText().toString());
        PrefsUtil.put(AppFacade.getCurrentActivity(), "hkOrderType", orderTypeId);
        PrefsUtil.put(AppFacade.getCurrentActivity(), "hkOrderGTD", gtdIndex);
        PrefsUtil.putObject(AppFacade.getCurrentActivity(), "hkRecentSearchStruct", cachedState.recentQuote);
    }


    /**
     * Sends a condition order straight from the inputs instead of orderRequest. Account lookup and
     * side mapping match submitBasicOrder, the type comes from conditionOrderType, and every
     * condition field is sent whatever the type, with empty fields parsed as 0. No good-till date
     * is sent; replies go to showAlgoOrderResult.
     */
    protected void submitAlgoOrder() {

        String side = "B";
        if (!this.side.equals("B")) {
            side = "S";
        }
        String orderTypeCode = OrderTypeStruct.getOrderTypeStruct(conditionOrderType, getActivity()).getOrderTypeCode();
        String conditionType = getConditionType();
        String accName = tradeFragment.getAccountName();
        String clientId = null;
        String accType = null;
        Account acc = TradeStorage.getAccount(accName, "HKD");
        if (acc != null) {
            clientId = acc.getClientId();
            accType = acc.getAccType();
        } else {
            clientId = accName;
            accType = "C";
        }

        if (!TradeUtil.checkAccountType(getActivity(), accType)) {
            setButtonsEnabled(true);
            TradeUtil.dismissLoadingDialog();
            return;
        }

        TradeApi.newAlgoOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.info("PlaceOrderHKFM", "NewAlgoOrder Response : " + response);
                showAlgoOrderResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setButtonsEnabled(true);
                TradeUtil.showNetErrorDialog();
            }
        }, sessionKey, clientId, accName, accType, exchangeCode, secId,
                parsePrice(priceInput), getQuantity(), conditionType, side, orderTypeCode,
                parsePrice(stopPriceInput), stopLossIsLess ? "Y" : "N", TradeUtil.formatHourMinute(timeToSendInput.getText().toString()),
                parsePrice(takeProfitOrderInput), parsePrice(takeProfitTriggerInput), parsePrice(stopLossOrderInput), parsePrice(stopLossTriggerInput));
        setButtonsEnabled(false);
    }

    /**
     * Stops at the first failed check. An empty code fails silently; every other failure shows a
     * short toast with a 0.2 vertical margin. Tick alignment is skipped for market types, quantity
     * must suit the lot size, and the order type code and account must be set before the condition
     * rules are checked.
     */
    protected boolean validateOrder() {

        Resources r = AppFacade.getAppResources();
        double price;
        // check for stock code

        if (stockCodeInput.getText().toString().equals("")) {
            return false;
        }

        // check for valid price,except for market order
        if (!isMarketOrder()) {
            price = parsePrice(priceInput);
            if (!TradeUtil.isTickAligned(stockInfo.getSpreadType(), price)) {
                Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
                errorMsg.setMargin(0, (float) 0.2);
                errorMsg.show();
                return false;
            }
        }

        // check for valid qty against the stock's lot size
        if (!TradeUtil.isValidQuantity(getQuantity(), stockInfo.getLotSize())) {
            Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
            qtyInput.selectAll();
            errorMsg.setMargin(0, (float) 0.2);
            errorMsg.show();
            return false;
        }

        // check for order type selected.

        OrderTypeStruct type = basicMode ? OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity())
                : OrderTypeStruct.getOrderTypeStruct(conditionOrderType, getActivity());
        if (type.getOrderTypeCode().equals("")) {
            Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.RTN00202), Toast.LENGTH_SHORT);
            errorMsg.setMargin(0, (float) 0.2);
            errorMsg.show();
            return false;
        }

        if (TradeUtil.isEmptyValue(tradeFragment.getAccountName())) {
            Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.trade_alert_placeorder_noselectedaccount), Toast.LENGTH_SHORT);
            errorMsg.setMargin(0, (float) 0.2);
            errorMsg.show();
            return false;
        }

        if (!basicMode) {
            if (getConditionType().equals("1")) {
                // The tests use <= and >, so equal take-profit and stop-loss triggers, e.g. both
                // 10.000, fail, while a stop-loss order equal to the main price passes.
                if (parsePrice(takeProfitTriggerInput) <= parsePrice(stopLossTriggerInput)) {
                    Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.ConditionOrder_validation_rule_1), Toast.LENGTH_SHORT);
                    errorMsg.setMargin(0, (float) 0.2);
                    errorMsg.show();
                    return false;
                }
                if (parsePrice(takeProfitOrderInput) <= parsePrice(priceInput)) {
                    Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.ConditionOrder_validation_rule_2), Toast.LENGTH_SHORT);
                    errorMsg.setMargin(0, (float) 0.2);
                    errorMsg.show();
                    return false;
                }
                if (parsePrice(stopLossOrderInput) > parsePrice(priceInput)) {
                    Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.ConditionOrder_validation_rule_3), Toast.LENGTH_SHORT);
                    errorMsg.setMargin(0, (float) 0.2);
                    errorMsg.show();
                    return false;
                }
            }


            if (getConditionType().equals("5")) {
                // Hours 0 to 23 with or without a leading zero and minutes 00 to 59 pass, so
                // "9:05" and "23:59" are accepted and "24:00" is not.
                if (!timeToSendInput.getText().toString().matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                    Toast errorMsg = Toast.makeText(getActivity(), r.getText(R.string.ConditionOrder_validation_rule_4), Toast.LENGTH_SHORT);
                    errorMsg.setMargin(0, (float) 0.2);
                    errorMsg.show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only messages whose what equals 7777777 are handled; the time text comes from the times
     * field and the labels are refreshed on the timed branch.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 7777777) {
            quoteTimeText.setText(times);
            updateQuoteInfo(true);
        }
    }

    /**
     * Shared by the bid ("B") and ask ("A") buttons. It stores the side, closes the keypad and
     * validates; unless a confirm dialog is already open it checks for a conflicting order and
     * shows either a direct-trade message or the confirmation.
     */
    class OrderClickListener implements View.OnClickListener {
        private String side;

        public OrderClickListener(String posType) {
            this.side = posType;
        }

        @Override
        public void onClick(View v) {
            // Stored before validation so that the confirm dialog and the submit methods see the
            // pressed side.
            PlaceOrderHKFragment.this.side = side;

            dismissPopup();

            if (!validateOrder()) {
                return;
            }

            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }

            double price = parsePrice(priceInput);
            getQuantity();

            double considerationPrice = 0;

            // Market types pass a price of 0 to the conflict check.
            if (isMarketOrder()) {
                considerationPrice = 0;
            } else {
                considerationPrice = price;
            }
            String verb = (side.equals("B")) ? "B" : "S";
            String stockCode = String.valueOf(Integer.parseInt(stockCodeInput.getText()
                    .toString()));
            String accName = tradeFragment.getAccountName();
            OrderTypeStruct type = basicMode ? OrderTypeStruct.getOrderTypeStruct(orderTypeId, AppFacade.getAppContext())
                    : OrderTypeStruct.getOrderTypeStruct(conditionOrderType, AppFacade.getAppContext());
            boolean conflictCheck = false;
            // The conflict check runs for basic orders and condition type "1" only; other
            // condition types go straight to confirmation.
            if (basicMode || getConditionType().equals("1")) {
                conflictCheck = true;
            }
            boolean hasConflict = false;
            if (conflictCheck) {
                hasConflict = TradeUtil.hasConflictingOrder(exchangeCode, verb, stockCode, considerationPrice, accName, type.getOrderTypeCode());
            }
            if (hasConflict) {
                TradeUtil.showDirectTradeMsg();
            } else {
                showConfirmDialog(null);
            }
        }
    }

    /**
     * With bid upper and ask lower both empty it uses the three-box layout, showing bid lower to
     * ask upper as one limit, or "--" when both are empty. With either present it uses the
     * four-box layout with separate ask and bid ranges. The imbalance is then shown with
     * printValue true.
     */
    private void updatePosInfo() {

        posRefPriceText.setText(defaultString(refPrice, "--"));

        if (TextUtils.isEmpty(bidRangeHigh) && TextUtils.isEmpty(askRangeLow)) {
            if (TextUtils.isEmpty(bidRangeLow) && TextUtils.isEmpty(askRangeHigh)) {
                posLimitPriceText.setText("--");
                LayoutMode.current = LayoutMode.POS_3BOX;
            } else {
                posLimitPriceText.setText(AppHelper.formatRangeOrDash(bidRangeLow, askRangeHigh));
                LayoutMode.current = LayoutMode.POS_3BOX;
            }
        } else {
            posAskRangeText.setText(AppHelper.formatRangeOrDash(askRangeLow, askRangeHigh));
            posBidRangeText.setText(AppHelper.formatRangeOrDash(bidRangeLow, bidRangeHigh));
            LayoutMode.current = LayoutMode.POS_4BOX;
        }
        refreshImbalanceDefault();
    }

    /**
     * Shows the CAS reference price and the down-to-up limit; the imbalance amount prints only
     * while casStatus is "1".
     */
    private void updateCasInfo() {
        posRefPriceText.setText(defaultString(casRefPrice, "--"));
        posLimitPriceText.setText(AppHelper.formatRangeOrDash(casLimitLow, casLimitHigh));
        refreshImbalance();
    }

    /**
     * Shows the remark row for real-time or delayed quotes, then blanks the time and hides the
     * count before updateQuoteInfo repaints them.
     */
    private void updateRemarkVisibility() {
        if (isRT || isDL) {
            rootView.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_remark).setVisibility(View.GONE);
        }
        quoteTimeText.setText("");
        quoteCountText.setVisibility(View.GONE);
        updateQuoteInfo(false);
    }

    /**
     * mutate keeps the tint from spreading to other views that share the same background drawable;
     * 0 highlights the basic tab, any other value the condition tab.
     */
    private void updateToggleColors(int selected) {
        if (selected == 0) {
            TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_selected);
            TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_background);
        } else {
            TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_background);
            TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_selected);
        }
    }

    /**
     * mode is the keypad kind passed to OrderKeyboard.show: 3 for the code field, 1 for price
     * fields, 2 for quantity and 6 for the time field.
     */
    class FieldTouchListener implements View.OnTouchListener {
        int mode;

        public FieldTouchListener(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pass the touch on without letting the system soft keyboard appear
            EditText inputText = (EditText) v;
            int inType = inputText.getInputType();
            // The original input type is put back right after the event, so only this touch runs
            // with TYPE_NULL.
            inputText.setInputType(InputType.TYPE_NULL);

            inputText.onTouchEvent(event);
            inputText.setInputType(inType);
            v.requestFocus();


            keypadHelper.show((EditText) v, mode, stockCode);
            moveOrderPanel(event);
            // Returning true consumes the touch after it was passed on by hand, so the view does
            // not handle the same event twice.
            return true;
        }
    }

    /**
     * Market means order type code "A" or "M", taken from orderTypeId on the basic tab or from
     * conditionOrderType on the condition tab.
     */
    private boolean isMarketOrder() {
        OrderTypeStruct orderType = null;
        if (basicMode) {
            orderType = OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity());
        } else {
            orderType = OrderTypeStruct.getOrderTypeStruct(conditionOrderType, AppFacade.getAppContext());
        }

        return "A".equals(orderType.getOrderTypeCode()) || "M".equals(orderType.getOrderTypeCode());
    }

    /**
     * Same test for an explicit picker index, used when the basic order type changes.
     */
    private boolean isMarketOrderType(int orderTypeId) {
        OrderTypeStruct orderType = OrderTypeStruct.getOrderTypeStruct(orderTypeId, AppFacade.getAppContext());

        return "A".equals(orderType.getOrderTypeCode()) || "M".equals(orderType.getOrderTypeCode());
    }

    /**
     * Same test for an explicit code, used for the condition order type picker and the condition
     * tab.
     */
    private boolean isMarketOrderCode(String code) {
        OrderTypeStruct orderType = OrderTypeStruct.getOrderTypeStruct(code, AppFacade.getAppContext());

        return "A".equals(orderType.getOrderTypeCode()) || "M".equals(orderType.getOrderTypeCode());
    }

    /**
     * Shifts the main layout when the touch lies within the keypad height from the screen bottom.
     * Type "1" moves up by the OCO row height and records it; otherwise overlaps smaller than the
     * title bar are ignored and the title bar height is added back to larger ones. E.g. keypad 600
     * px, title bar 100 px, touch 200 px from the bottom: moveY = 200 − 600 = −400, then −300.
     */
    private void moveOrderPanel(MotionEvent event) {
        float bottomSpace = AppFacade.getScreenHeight() - event.getRawY();
        float moveY = 0;
        if (bottomSpace <= keypadHelper.getMeasuredHeight()) {
            if (getConditionType().equals("1")) {
                moveY = (-1) * ocoRow.getMeasuredHeight();
                mainTranslationY = moveY;
            } else {
                moveY = (bottomSpace - (keypadHelper.getMeasuredHeight()));
                if (Math.abs(moveY) < tradeFragment.getTitleBarHeight()) {
                    moveY = 0;
                } else {
                    moveY += tradeFragment.getTitleBarHeight();
                }
            }
            rootView.findViewById(R.id.main_ll).setTranslationY(moveY);
        }
    }

    /**
     * Binds views and pickers in a fixed order: views, order type and good-till pickers, rows,
     * condition views, bindListeners, setupSpreadButtons, condition types, stop-loss picker,
     * colors and layout weights. setupSpreadButtons must come before applyLayoutWeights, which
     * resizes the stepper buttons it assigns, and bindListeners needs tradeFragment already set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void init() {
        super.init();
        sessionKey = LoginParams.valueMap.get("sessionId");
        bidDateText = (TransTextView) rootView.findViewById(R.id.bid_date_type);
        askDateText = (TransTextView) rootView.findViewById(R.id.ask_date_type);
        stockNameText = (AppCompatTextView) rootView.findViewById(R.id.TextView_StockName);
        currencyText = (TransTextView) rootView.findViewById(R.id.TextView_Currency);
        lotText = (TransTextView) rootView.findViewById(R.id.TextView_Lot);
        bidPriceText = (TransTextView) rootView.findViewById(R.id.quote_bid_text);
        nominalText = (TransTextView) rootView.findViewById(R.id.quote_nominal_text);
        quoteDiffText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiff);
        quoteDiffByText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiffBy);
        askPriceText = (TransTextView) rootView.findViewById(R.id.quote_ask_text);
        quoteImage = (ImageView) rootView.findViewById(R.id.Ord_QuoteImg);
        bidLayout = (LinearLayout) rootView.findViewById(R.id.bid_linearLayout);
        nominalLayout = (LinearLayout) rootView.findViewById(R.id.nominal_LinearLayout);
        askLayout = (LinearLayout) rootView.findViewById(R.id.ask_linearLayout);
        quoteTimeText = (TransTextView) rootView.findViewById(R.id.tv_quote_time);
        quoteCountText = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
        retainInfoText = (TransTextView) rootView.findViewById(R.id.tv_retaininfo);
        codeLayout = (LinearLayout) rootView.findViewById(R.id.code_linearLayout);

        stockCodeInput = (EditText) rootView.findViewById(R.id.EditTextStockCode);
        priceInput = (EditText) rootView.findViewById(R.id.EditTextPrice);
        qtyInput = (EditText) rootView.findViewById(R.id.EditTextQty);

        stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        stockCodeInput.setEnabled(true);
        stockCodeInput.setFocusable(true);

        orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);

        orderTypePicker = new SpinnerDialog(true);
        orderTypePicker.setSelectedIndex(orderTypeId);
        rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderTypePicker != null && !orderTypePicker.isShowing()) {
                    orderTypePicker.show();
                }
            }
        });

        orderTypePicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int idx, String item) {
                orderTypeId = idx;
                orderTypeText.setText(item);
                // A market type empties and locks the price; any other type unlocks it.
                setInputsEnabled(isMarketOrderType(orderTypeId));
            }
        });

        gtdText = (TransTextView) rootView.findViewById(R.id.tv_ordergtd);
        gtdRow = (LinearLayout) rootView.findViewById(R.id.gtd_LinearLayout);
        gtdRow.setVisibility(View.VISIBLE);

        LinearLayout gtdSpinnerPanel = (LinearLayout) rootView.findViewById(R.id.gtdSpinner_ll);

        // Integer.parseInt throws if the GOOD_TILL_DATE setting is not a number. With more than
        // one day a date list and picker are offered; otherwise the only label is today, and the
        // arrow and panel background are removed.
        gtdCount = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.GOOD_TILL_DATE));
        if (gtdCount > 1) {
            gtdLabels = buildTradeDates(gtdCount);

            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);

            gtdSpinnerPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gtdPicker != null && !gtdPicker.isShowing()) {
                        gtdPicker.show();
                    }

                }
            });
        } else {
            gtdLabels = new String[]{AppFacade.getFormattedString(R.string.goodTillDate_today)};
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
            AppFacade.setViewBackground(gtdSpinnerPanel, null);
        }
        // gtdIndex is still 0 here, which every label array has.
        gtdText.setText(gtdLabels[gtdIndex]);

        gtdPicker = new SpinnerDialog(gtdLabels, true);

        gtdPicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override

            public void onSelected(int idx, String item) {
                gtdIndex = idx;
                gtdText.setText(item);
            }
        });
        bidButton = (Button) rootView.findViewById(R.id.bidButton);
        askButton = (Button) rootView.findViewById(R.id.askButton);
        AppFacade.setViewSize(bidButton, 80, 40);
        AppFacade.setViewSize(askButton, 80, 40);
        AppFacade.setTextSize(bidButton, 16F);
        AppFacade.setTextSize(askButton, 16F);
        AppFacade.setTextSize(stockCodeInput, 16F);
        AppFacade.setTextSize(priceInput, 16F);
        AppFacade.setTextSize(qtyInput, 16F);
        AppFacade.setViewSize(rootView.findViewById(R.id.img_select), 20, 20);
        AppFacade.setViewSize(quoteImage, -2, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.OrdGtdSpinner_img), 20, 20);

        stockArea = (LinearLayout) rootView.findViewById(R.id.stockArea);
        stockCodeRow = (LinearLayout) rootView.findViewById(R.id.stockCode_row);
        stockPriceRow = (LinearLayout) rootView.findViewById(R.id.stockPrice_row);
        stockQtyRow = (LinearLayout) rootView.findViewById(R.id.stockQty_row);
        orderTypeRow = (LinearLayout) rootView.findViewById(R.id.TableRow_OrdType);

        orderTab = (LinearLayout) rootView.findViewById(R.id.orderTab);
        orderSwitcher = (ViewSwitcher) rootView.findViewById(R.id.order_switcher);
        basicOrderTab = (TextView) rootView.findViewById(R.id.basicOrder);
        conditionOrderTab = (TextView) rootView.findViewById(R.id.conditionOrder);
        TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_selected);
        TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_background);

        conditionOrderTypeLayout = (LinearLayout) rootView.findViewById(R.id.condition_orderType_ll);
        conditionTypeText = (TransTextView) rootView.findViewById(R.id.tv_conditionType);
        conditionOrderTypeText = (TransTextView) rootView.findViewById(R.id.tv_condition_orderType);

        stopLossRow = (LinearLayout) rootView.findViewById(R.id.condition_stopLoss);
        ocoRow = (LinearLayout) rootView.findViewById(R.id.condition_oco);
        triggerTimeRow = (LinearLayout) rootView.findViewById(R.id.condition_triggerTime);
        stopLossText = (TransTextView) rootView.findViewById(R.id.condition_isStopLoss);
        stopPriceInput = (EditText) rootView.findViewById(R.id.condition_stopPrice);
        takeProfitOrderInput = (EditText) rootView.findViewById(R.id.condition_takeProfitOrderPrice);
        takeProfitTriggerInput = (EditText) rootView.findViewById(R.id.condition_takeProfitTriggerPrice);
        stopLossOrderInput = (EditText) rootView.findViewById(R.id.condition_stopLossOrderPrice);
        stopLossTriggerInput = (EditText) rootView.findViewById(R.id.condition_stopLossTriggerPrice);
        timeToSendInput = (EditText) rootView.findViewById(R.id.condition_timeToSend);
        AppFacade.setTextSize(stopPriceInput, 14F);
        AppFacade.setTextSize(takeProfitOrderInput, 14F);
        AppFacade.setTextSize(takeProfitTriggerInput, 14F);
        AppFacade.setTextSize(stopLossOrderInput, 14F);
        AppFacade.setTextSize(stopLossTriggerInput, 14F);
        AppFacade.setTextSize(timeToSendInput, 14F);

        AppFacade.setViewSize(rootView.findViewById(R.id.ConditionTypeSpinner_img), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.ConditionOrderTypeSpinner_img), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.ConditionStopLoss_img), 20, 20);
        vcmPosCasLayout = (LinearLayout) rootView.findViewById(R.id.vcmposcas_ll);
        vcmLayout = (LinearLayout) rootView.findViewById(R.id.vcm_ll);
        posCasLayout = (LinearLayout) rootView.findViewById(R.id.poscas_ll);
        vcmPosCasIndicator = (TextView) rootView.findViewById(R.id.vcmposcas_indicator_tv);
        posPanel = (LinearLayout) posCasLayout.findViewById(R.id.pos_panel);
        posBidAskLimitPanel = (LinearLayout) posCasLayout.findViewById(R.id.pos_bid_ask_limit_panel);
        posRefPriceText = (TransTextView) posCasLayout.findViewById(R.id.pos_ref_price);
        posImbalanceInfoText = (TransTextView) posCasLayout.findViewById(R.id.pos_imbal_info);
        posImbalanceAmountText = (TransTextView) posCasLayout.findViewById(R.id.pos_imbal_amount);
        posAskRangeText = (TransTextView) posCasLayout.findViewById(R.id.pos_ask_range);
        posBidRangeText = (TransTextView) posCasLayout.findViewById(R.id.pos_bid_range);
        posLimitPriceText = (TransTextView) posCasLayout.findViewById(R.id.pos_limit_price);
        LayoutMode.current = LayoutMode.OFF;

        bindListeners();

        setupSpreadButtons();

        // Init algo order conditions
        String typeStr = SysSettings.getSetting(SysSettings.SettingKey.SUPPORT_ALGO_ORDER_TYPE);
        // Cleared first so that a second init does not append the types again.
        if (conditionTypes.size() > 0) {
            conditionTypes.clear();
        }
        if (!typeStr.equals("")) {
            // An empty setting leaves no types, which keeps conditionEnabled false and hides the
            // condition tab.
            conditionTypes.addAll(Arrays.asList(typeStr.split(",")));
        }
        if (conditionTypes.size() == 0) {
            conditionEnabled = false;
        } else {
            conditionEnabled = true;
            conditionTypeNames = buildConditionNames();
            LinearLayout typeSelector = (LinearLayout) rootView.findViewById(R.id.conditionType_ll);
            // With one type the arrow is hidden and the selector gets no click handler.
            if (conditionTypeNames.length > 1) {
                rootView.findViewById(R.id.ConditionTypeSpinner_img).setVisibility(View.VISIBLE);
                typeSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (conditionTypePicker != null && !conditionTypePicker.isShowing()) {
                            conditionTypePicker.show();
                        }
                    }
                });
            } else {
                rootView.findViewById(R.id.ConditionTypeSpinner_img).setVisibility(View.GONE);
                AppFacade.setViewBackground(typeSelector, null);
            }
            conditionTypeText.setText(conditionTypeNames[conditionTypeIndex]);
            conditionTypePicker = new SpinnerDialog(conditionTypeNames, true);
            conditionTypePicker.setListener(new SpinnerDialog.SelectionListener() {
                @Override
                public void onSelected(int pos, String item) {
                    conditionTypeIndex = pos;
                    conditionTypeText.setText(item);
                    // A new condition type rebuilds its order type list and re-enables the
                    // buttons, which turns the ask button off again for type "1".
                    refreshOrderTypes();
                    setButtonsEnabled(true);
                    keypadHelper.dismissKeyboard();
                }
            });

            conditionOrderTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conditionOrderTypePicker != null && !conditionOrderTypePicker.isShowing()) {
                        // Type "1" offers only E, so the picker is not opened for it.
                        if (getConditionType().equals("1"))
                            return;
                        conditionOrderTypePicker.show();
                    }
                }
            });

            conditionOrderTypePicker = new SpinnerDialog(true);
            conditionOrderTypePicker.setListener(new SpinnerDialog.SelectionListener() {
                @Override
                public void onSelected(int pos, String item) {
                    conditionOrderTypeText.setText(item);

                    conditionOrderType = conditionOrderCodes.get(pos);
                    setInputsEnabled(isMarketOrderCode(conditionOrderType));
                }
            });

            // Fills the condition order picker for the first condition type.
            refreshOrderTypes();
        }
        String[] stopLossOptions = {
                AppFacade.getFormattedString(R.string.ConditionOrder_normalBigger),
                AppFacade.getFormattedString(R.string.ConditionOrder_normalSmaller)
        };

        stopLossPicker = new SpinnerDialog(stopLossOptions, true);
        stopLossPicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int pos, String item) {
                stopLossText.setText(item);
                // Position 0 is the normalBigger option, so stopLossIsLess is false for it and
                // true for normalSmaller.
                stopLossIsLess = pos != 0;
            }
        });

        LinearLayout stopLossTypeLayout = (LinearLayout) rootView.findViewById(R.id.condition_isStopLoss_ll);
        stopLossTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopLossPicker != null && !stopLossPicker.isShowing()) {
                    stopLossPicker.show();
                }

            }
        });

        applyColors();


        applyLayoutWeights();
        // basicMode is still true here, so both buttons start enabled.
        setButtonsEnabled(true);
        updateRemarkVisibility();
    }

    /**
     * Reads eight theme colors by their position in the attribute array, with -1 (opaque white)
     * when an attribute is missing, and uses them for the rounded nominal, bid, ask and update
     * backgrounds. ta.recycle releases the TypedArray after reading.
     */
    private void applyColors() {
        TypedArray ta = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_trade_update_border,
                R.attr.com_talrotia_trade_update_bg,
                R.attr.com_talrotia_trade_norminal_border,
                R.attr.com_talrotia_trade_buy_border,
                R.attr.com_talrotia_trade_sell_border,
                R.attr.com_talrotia_general_bg,
                R.attr.com_talrotia_trade_buy_bg,
                R.attr.com_talrotia_trade_sell_bg
        });

        updateBorderColor = ta.getColor(0, -1);
        updateBgColor = ta.getColor(1, -1);
        nominalBorderColor = ta.getColor(2, -1);
        buyBorderColor = ta.getColor(3, -1);
        sellBorderColor = ta.getColor(4, -1);
        generalBgColor = ta.getColor(5, -1);
        buyBgColor = ta.getColor(6, -1);
        sellBgColor = ta.getColor(7, -1);

        ta.recycle();

        TradeUtil.setRoundedBackground(nominalLayout, generalBgColor, nominalBorderColor, 1, 2);
        TradeUtil.setRoundedBackground(bidLayout, buyBgColor, buyBorderColor, 1, 2);
        TradeUtil.setRoundedBackground(askLayout, sellBgColor, sellBorderColor, 1, 2);

        LinearLayout tableRow2 = (LinearLayout) rootView.findViewById(R.id.tableRow2);
        TradeUtil.setRoundedBackground(tableRow2, updateBgColor, updateBorderColor, 1, 2);
    }
    private int generalBgColor;
    private int nominalBorderColor;
    private int buyBorderColor;
    private int sellBorderColor;
    private int updateBgColor;
    private int buyBgColor;
    private int sellBgColor;

    private int updateBorderColor;

    /**
     * Parses the tradeDate login value as yyyyMMddHHmmss, falling back to the current time when it
     * cannot be parsed, and builds one label per day offset 0 to count−1. E.g. count 3 gives the
     * trade date and the next two days, each formatted by TradeUtil.formatGoodTillDate relative to
     * the trade date.
     */
    private String[] buildTradeDates(int count) {
        String dateStr = LoginParams.valueMap.get("tradeDate");
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            tradeDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            Logger.info("PlaceOrderHKFM", "Unable to parse trade date [" + dateStr + "] " + e);
            tradeDate = new Date(System.currentTimeMillis());
        }

        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            labels.add(TradeUtil.formatGoodTillDate(tradeDate, TradeUtil.addDays(tradeDate, i)));
        }
        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Labels come from string resources named condition_order_type_ plus the code, in the same
     * order as conditionTypes so conditionTypeIndex indexes both.
     */
    private String[] buildConditionNames() {
        ArrayList<String> orderDesc = new ArrayList<>();
        for (String code : conditionTypes) {
            int id = AppFacade.getAppResources().getIdentifier("condition_order_type_" + code, "string", AppFacade.getAppContext().getPackageName());
            orderDesc.add(AppFacade.getFormattedString(id));
        }
        return orderDesc.toArray(new String[orderDesc.size()]);
    }

    /**
     * Inflates without a parent, cancels pending repeaters, binds the views, restores saved inputs
     * and observes the title LiveData with the view lifecycle. Setting viewCreated lets
     * setUserVisibleHint act from now on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket, null);
        viewCreated = true;

        removeCallbacksAll();
        init();
        loadRecentState();
        MainHelper.getLiveTitle().observe(getViewLifecycleOwner(), refreshObserver);
        return createView(rootView);
    }

    /**
     * With condition types the tab bar is shown and the basic rows are compacted to weight 0.75
     * with smaller text and buttons so the condition rows fit; without them the tab bar is hidden
     * and the switcher gets weight 2. The loading indicator is on during the change.
     */
    private void applyLayoutWeights() {
        setLoadingVisibility(true);

        if (conditionEnabled) {
            orderTab.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams stockCodeRowParams =
                    (LinearLayout.LayoutParams) stockCodeRow.getLayoutParams();
            stockCodeRowParams.weight = 0.75f;
            stockCodeRow.setLayoutParams(stockCodeRowParams);

            ((TransTextView) rootView.findViewById(R.id.TextView_StockCode)).setTextSize(16f);
            AppFacade.setTextSize(stockCodeInput, 14F);

            LinearLayout.LayoutParams stockPriceRowParams =
                    (LinearLayout.LayoutParams) stockPriceRow.getLayoutParams();
            stockPriceRowParams.weight = 0.75f;
            stockPriceRow.setLayoutParams(stockPriceRowParams);
            ((TransTextView) rootView.findViewById(R.id.TextView_Price)).setTextSize(16f);
            currencyText.setTextSize(12f);
            AppFacade.setTextSize(priceInput, 14F);
            AppFacade.setViewSize(pricePlusButton, 25, 25);
            AppFacade.setViewSize(priceMinusButton, 25, 25);

            LinearLayout.LayoutParams stockQtyRowParams =
                    (LinearLayout.LayoutParams) stockQtyRow.getLayoutParams();
            stockQtyRowParams.weight = 0.75f;
            stockQtyRow.setLayoutParams(stockQtyRowParams);
            ((TransTextView) rootView.findViewById(R.id.TextView_Qty)).setTextSize(16f);
            lotText.setTextSize(12f);
            AppFacade.setTextSize(qtyInput, 14F);
            AppFacade.setViewSize(qtyPlusButton, 25, 25);
            AppFacade.setViewSize(qtyMinusButton, 25, 25);

            LinearLayout.LayoutParams secondAreaParams =
                    (LinearLayout.LayoutParams) rootView.findViewById(R.id.secondArea).getLayoutParams();
            secondAreaParams.weight = 3.75f;
            rootView.findViewById(R.id.secondArea).setLayoutParams(secondAreaParams);

            AppFacade.setViewSize(orderSwitcher, 0, -2);
            LinearLayout.LayoutParams orderTypeRowParams =
                    (LinearLayout.LayoutParams) orderTypeRow.getLayoutParams();
            orderTypeRowParams.weight = 0.75f;
            orderTypeRowParams.setMargins(0, TradeUtil.dpToPx(getActivity(), 5f), 0, 0);
            orderTypeRow.setLayoutParams(orderTypeRowParams);
            ((TransTextView) rootView.findViewById(R.id.TextView_OrdType)).setTextSize(16f);
            orderTypeText.setTextSize(14f);
            AppFacade.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);

            LinearLayout.LayoutParams gtdRowParams =
                    (LinearLayout.LayoutParams) gtdRow.getLayoutParams();
            gtdRowParams.weight = 0.75f;
            gtdRow.setLayoutParams(gtdRowParams);
            ((TransTextView) rootView.findViewById(R.id.TexView_GoodTillDate)).setTextSize(16f);
            gtdText.setTextSize(14f);
            AppFacade.setViewSize(rootView.findViewById(R.id.OrdGtdSpinner_img), 20, 20);

            LinearLayout.LayoutParams conditionTypeRowParam = (LinearLayout.LayoutParams) rootView.findViewById(R.id.conditionType_row).getLayoutParams();
            conditionTypeRowParam.weight = 0.75F;
            rootView.findViewById(R.id.conditionType_row).setLayoutParams(conditionTypeRowParam);

            LinearLayout.LayoutParams conditionOrderTypeRowParam = (LinearLayout.LayoutParams) rootView.findViewById(R.id.conditionOrderType_row).getLayoutParams();
            conditionOrderTypeRowParam.weight = 0.75F;
            rootView.findViewById(R.id.conditionOrderType_row).setLayoutParams(conditionOrderTypeRowParam);

            LinearLayout.LayoutParams upTriggerRowParam = (LinearLayout.LayoutParams) rootView.findViewById(R.id.upTrigger_row).getLayoutParams();
            upTriggerRowParam.weight = 0.75F;
            rootView.findViewById(R.id.upTrigger_row).setLayoutParams(upTriggerRowParam);

            LinearLayout.LayoutParams downTriggerRowParam = (LinearLayout.LayoutParams) rootView.findViewById(R.id.downTrigger_row).getLayoutParams();
            downTriggerRowParam.weight = 0.75F;
            rootView.findViewById(R.id.downTrigger_row).setLayoutParams(downTriggerRowParam);

            AppFacade.setViewSize(bidButton, 80, 25);
            AppFacade.setViewSize(askButton, 80, 25);
            AppFacade.setTextSize(bidButton, 14F);
            AppFacade.setTextSize(askButton, 14F);
        } else {
            orderTab.setVisibility(View.GONE);
            LinearLayout.LayoutParams secondAreaParams =
                    (LinearLayout.LayoutParams) orderSwitcher.getLayoutParams();
            secondAreaParams.weight = 2f;
            orderSwitcher.setLayoutParams(secondAreaParams);
        }

        setLoadingVisibility(false);
    }

    /**
     * Reads through priceFormat, so "1,234.500" gives 1234.5. Empty text counts as 0.0 and
     * unparsable text returns 0.0. DecimalFormat.parse stops at the first character it cannot use,
     * so "12abc" reads as 12.
     */
    protected double parsePrice(EditText priceInput) {
        String value = priceInput.getText().toString();
        if (value.equals("")) {
            value = "0.0";
        }
        try {
            return priceFormat.parse(value).doubleValue();
        } catch (Exception e) {
            if (Log.isLoggable("PlaceOrderHKFM", Log.ERROR)) {
                Logger.info("PlaceOrderHKFM", e.toString());
            }
            return 0.0;
        }
    }

    /**
     * Removes commas and parses an int, so "2,000" gives 2000. An empty field is also rewritten as
     * "0", so calling this changes the field; text that is not an integer or is outside int range
     * returns 0.
     */
    protected int getQuantity() {
        String value = qtyInput.getText().toString();
        value = value.replaceAll(",", "");
        if (value.equals("")) {
            qtyInput.setText("0");
            value = "0";
        }
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            if (Log.isLoggable("PlaceOrderHKFM", Log.ERROR)) {
                Logger.info("PlaceOrderHKFM", e.toString());
            }
            return 0;
        }
    }

    /**
     * Returns the translated name of the order type at orderTypeId through its string resource id.
     */
    protected String getOrderTypeName(int typeId) {
        return AppFacade.getFormattedString(OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity()).getOrderTypeStringId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Refreshes the labels and, when the account flag is set and a quote code is cached, restores
     * the inputs before the base class resumes.
     */
    @Override
    public void onResume() {
        setLoadingVisibility(false);
        codeLayout.requestFocus();
        updateQuoteInfo(false);
        if (TradeUtil.hasAccountFlag()) {
            if (cachedState != null && cachedState.recentQuote != null && cachedState.recentQuote.getCode() != null) {
                recentCode = cachedState.recentQuote.getCode();
                loadRecentState();
            }
        }
        super.onResume();

    }

    /**
     * Saves inputs and closes the keypad only when the account flag is set; onStop saves in every
     * case.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (TradeUtil.hasAccountFlag()) {
            saveRecentState();
            dismissPopup();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveRecentState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainHelper.getLiveTitle().removeObserver(refreshObserver);
    }


    /**
     * Only the first record of a non-empty batch is applied.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> array) {
        super.refresh(array);
        if (array.size() > 0) {
            onStockInfoUpdate(array.get(0));
        }

    }

    /**
     * Unsubscribes the current code and fields and empties both lists, which requestQuote relies
     * on before adding a new code.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }

    /**
     * The quote subscription is dropped before the base class tears down.
     */
    @Override
    public void onDestroy() {
        removeRequest();
        super.onDestroy();

    }

    /**
     * Shows the server's consideration amount beside a local estimate of quantity × price ×
     * exRate, both labelled HKD and shown as whole numbers; for JPY the estimate is multiplied by
     * 1000. E.g. 2,000 × 1.250 × 1.0 = 2,500. The warning flag goes to "N" before the dialog
     * opens, so continuing resends orderRequest without the warning, and declining only re-enables
     * the buttons.
     */
    private void showConsiderationWarning(double exRate, double amt) {
        TradeUtil.dismissLoadingDialog();
        double amount = getQuantity() * parsePrice(priceInput) * exRate;
        String orderTotalCcy = stockInfo.getCurrency();
        if (orderTotalCcy != null && orderTotalCcy.equals("JPY")) {
            amount *= 1000;
        }
        orderRequest.setConsiderationWarning("N");
        TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
        dialog.setBothBtnText(AppFacade.getFormattedString(R.string.consideration_continue_yes), AppFacade.getFormattedString(R.string.consideration_continue_no));

        dialog.showMsg(AppFacade.getFormattedString(R.string.consideration_warning) + " : " + "HKD " + TradeUtil.formatWholeNumber(amt) + "\n"
                + AppFacade.getFormattedString(R.string.consideration_order) + " : " + "HKD " + TradeUtil.formatWholeNumber(amount) + "\n"
                + AppFacade.getFormattedString(R.string.consideration_continue_hint));

        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                submitOrder();
            }
        });

        dialog.setCancleListener(new TradeMsgDialog.CancleListener() {

            @Override
            public void doCancle() {
                setButtonsEnabled(true);
            }
        });

    }

    /**
     * The title names code 20008 or 20024, or is a single space for any other code. Continuing
     * resends orderRequest with to-CC "Y", which stays set until submitBasicOrder rebuilds the
     * request.
     */
    private void showApprovalDialog(String code) {
        TradeUtil.dismissLoadingDialog();
        String title = " ";
        if (code.equals("20008")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_08) + "(" + code + ")";
        } else if (code.equals("20024")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_24) + "(" + code + ")";
        }
        TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
        dialog.setTitle(title);
        dialog.setBothBtnText(AppFacade.getFormattedString(R.string.approval_dialog_toCC), AppFacade.getFormattedString(R.string.approval_dialog_cancel));

        dialog.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));

        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                orderRequest.setToCC("Y");
                submitOrder();
            }
        });

        dialog.setCancleListener(new TradeMsgDialog.CancleListener() {

            @Override
            public void doCancle() {
                setButtonsEnabled(true);
            }
        });

    }

    /**
     * Cancels all four stepper repeaters; their flags are left as they are.
     */
    public void removeCallbacksAll() {

        uiHandler.removeCallbacks(sellRepeater);
        uiHandler.removeCallbacks(buyRepeater);
        uiHandler.removeCallbacks(qtyUpRepeater);
        uiHandler.removeCallbacks(qtyDownRepeater);

    }

    /**
     * Requests a quote in isSS mode, in delayed mode, or in real-time mode with a count of "0";
     * other real-time cases send no request here.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
        if (isSS) {
            requestQuote();
        } else if ((isDL || (isRT && MainHelper.getAccountId().equals("0")))) {
            requestQuote();
        }
    }


    /**
     * The name shown and stored is the text after the first "|"; with no "|" indexOf gives -1 and
     * substring(0) keeps the whole text.
     */
    private void loadStockName(String stockCode) {

        TradeApi.fetchNames(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> stockName) {
                String name = TradeApi.retrieveName(stockName);
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(name.substring(name.indexOf("|") + 1));
                if (stockInfo != null) {
                    stockInfo.setStockName(name.substring(name.indexOf("|") + 1));
                }
            }

        }, stockCode);
    }


    /**
     * Returns the fallback for null or empty input, and "--" when the fallback is empty too.
     */
    private static String defaultString(String value, String fallback) {
        if (TextUtils.isEmpty(value)) {
            return TextUtils.isEmpty(fallback) ? "--" : fallback;
        }
        return value;
    }

    /**
     * Which side panel is shown; current is static, set by updateQuoteDisplay and updatePosInfo
     * and reset to OFF by init and resetStockState.
     */
    private enum LayoutMode {
        OFF,
        POS_DEFAULT,
        POS_4BOX,
        POS_3BOX,
        CAS_ON,
        CAS_OFF,
        VCM;

        static LayoutMode current;
    }

    /**
     * Long-press repeater of pricePlusButton: each run moves the price up one tick for the stock's
     * spread type and reposts itself after 80 ms while sellRepeating is set. It does nothing until
     * stockInfo matches the typed code.
     */
    protected Runnable sellRepeater = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeMatch(stockCode)) {
                return;
            }
            double price = parsePrice(priceInput);
            double supposedPrice = TradeUtil.getNearestPriceUp(stockInfo.getSpreadType(), price);
            setTextAndSelectEnd(priceInput, priceFormat.format(supposedPrice));
            if (sellRepeating) {
                uiHandler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Long-press repeater of priceMinusButton: each run moves the price down one tick and reposts
     * itself after 80 ms while priceRepeating is set.
     */
    protected Runnable buyRepeater = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeMatch(stockCode)) {
                return;
            }
            double price = parsePrice(priceInput);
            double supposedPrice = TradeUtil.getNearestPriceDown(stockInfo.getSpreadType(), price);
            setTextAndSelectEnd(priceInput, priceFormat.format(supposedPrice));
            if (priceRepeating) {
                uiHandler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Long-press repeater of qtyPlusButton: each run sets quantity to TradeUtil.getNextLotMultiple
     * of the current quantity and lot size, reposting after 80 ms while qtyUpRepeating is set.
     */
    protected Runnable qtyUpRepeater = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeMatch(stockCode)) {
                return;
            }
            int supposedQty = TradeUtil.getNextLotMultiple(getQuantity(), stockInfo.getLotSize());
            setTextAndSelectEnd(qtyInput, qtyFormat.format(supposedQty));
            if (qtyUpRepeating) {
                uiHandler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Long-press repeater of qtyMinusButton using TradeUtil.getPreviousLotMultiple, reposting
     * after 80 ms while qtyDownRepeating is set.
     */
    protected Runnable qtyDownRepeater = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeMatch(stockCode)) {
                return;
            }
            int supposedQty = TradeUtil.getPreviousLotMultiple(getQuantity(), stockInfo.getLotSize());
            setTextAndSelectEnd(qtyInput, qtyFormat.format(supposedQty));
            if (qtyDownRepeating) {
                uiHandler.postDelayed(this, 80);
            }
        }
    };


    /**
     * When SettingHelper.buttonType is not 0 the plus and minus views swap places, so each field
     * keeps its behaviour while the layout positions change, and each gets the icon for its
     * behaviour. A long press sets its flag and starts the repeater after 300 ms; ACTION_UP clears
     * the flag and cancels pending runs. A click cancels and returns when it still finds the flag
     * set, otherwise it makes one step.
     */
    private void setupSpreadButtons() {

        if (SettingHelper.buttonType == 0) {
            pricePlusButton = (ImageView) rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusButton = (ImageView) rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = (ImageView) rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusButton = (ImageView) rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyPlus);
        }
        priceMinusButton.setImageResource(R.drawable.btn_buy_minus);
        pricePlusButton.setImageResource(R.drawable.btn_buy_add);
        qtyMinusButton.setImageResource(R.drawable.btn_buy_minus);
        qtyPlusButton.setImageResource(R.drawable.btn_buy_add);

        AppFacade.setViewSize(pricePlusButton, 30, 30);
        AppFacade.setViewSize(priceMinusButton, 30, 30);
        AppFacade.setViewSize(qtyPlusButton, 30, 30);
        AppFacade.setViewSize(qtyMinusButton, 30, 30);

        qtyPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyUpRepeating = true;
                uiHandler.postDelayed(qtyUpRepeater, 300);
                // Returning false leaves the long press unconsumed, so the release can still be
                // handled as a click.
                return false;
            }
        });

        qtyMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyDownRepeating = true;
                uiHandler.postDelayed(qtyDownRepeater, 300);
                return false;
            }
        });

        pricePlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (sellRepeating) {
                        sellRepeating = false;
                        uiHandler.removeCallbacks(sellRepeater);
                    }
                }
                return false;
            }
        });
        pricePlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sellRepeating = true;
                uiHandler.postDelayed(sellRepeater, 300);
                return false;
            }
        });
        pricePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sellRepeating) {
                    sellRepeating = false;
                    uiHandler.removeCallbacks(sellRepeater);
                    return;
                }
                if (!isStockCodeMatch(stockCode)) {
                    return;
                }
                double price = parsePrice(priceInput);
                double supposedPrice = TradeUtil.getNearestPriceUp(stockInfo.getSpreadType(), price);
                setTextAndSelectEnd(priceInput, priceFormat.format(supposedPrice));
            }
        });

        priceMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (priceRepeating) {
                        priceRepeating = false;
                        uiHandler.removeCallbacks(buyRepeater);
                    }
                }
                return false;
            }
        });
        priceMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                priceRepeating = true;
                uiHandler.postDelayed(buyRepeater, 300);
                return false;
            }

        });
        priceMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceRepeating) {
                    priceRepeating = false;
                    uiHandler.removeCallbacks(buyRepeater);
                    return;
                }
                if (!isStockCodeMatch(stockCode)) {
                    return;
                }
                double price = parsePrice(priceInput);
                double supposedPrice = TradeUtil.getNearestPriceDown(stockInfo.getSpreadType(), price);
                setTextAndSelectEnd(priceInput, priceFormat.format(supposedPrice));
            }
        });

        qtyPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qtyUpRepeating) {
                        qtyUpRepeating = false;
                        uiHandler.removeCallbacks(qtyUpRepeater);
                    }
                }
                return false;
            }

        });
        qtyPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyUpRepeating) {
                    qtyUpRepeating = false;
                    uiHandler.removeCallbacks(qtyUpRepeater);
                    return;
                }
                if (!isStockCodeMatch(stockCode)) {
                    return;
                }
                int supposedQty = TradeUtil.getNextLotMultiple(getQuantity(), stockInfo.getLotSize());
                setTextAndSelectEnd(qtyInput, qtyFormat.format(supposedQty));
            }
        });

        qtyMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qtyDownRepeating) {
                        qtyDownRepeating = false;
                        uiHandler.removeCallbacks(qtyDownRepeater);
                    }
                }
                return false;
            }
        });
        qtyMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyDownRepeating) {
                    qtyDownRepeating = false;
                    uiHandler.removeCallbacks(qtyDownRepeater);
                    return;
                }
                if (!isStockCodeMatch(stockCode)) {
                    return;
                }
                int supposedQty = TradeUtil.getPreviousLotMultiple(getQuantity(), stockInfo.getLotSize());
                setTextAndSelectEnd(qtyInput, qtyFormat.format(supposedQty));
            }
        });
    }

    /**
     * Wires the quote boxes, inputs, keypad, trade buttons, tabs and condition fields. Tapping
     * bid, nominal or ask copies that price into the price field and sets quantity to one lot; for
     * market types only the quantity is set. Focus changes drive the keypad: leaving the code
     * field commits it through onCodeEntered, and leaving a price field reformats its text.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.main_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keypadHelper.dismissKeyboard();
            }
        });

        bidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMarketOrder()) {
                    // Stepping from 0 gives the first lot multiple for the stock's lot size.
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                    qtyInput.setSelection(qtyInput.getText().length());
                    return;
                }
                if (!bidPriceText.getText().equals("") && !bidPriceText.getText().equals("-")) {
                    priceInput.setText(bidPriceText.getText());
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                }
                selectFocusedText();
            }
        });
        nominalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMarketOrder()) {
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                    qtyInput.setSelection(qtyInput.getText().length());
                    return;
                }
                if (!nominalText.getText().equals("")) {
                    priceInput.setText(nominalText.getText());
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                }
                selectFocusedText();
            }
        });
        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMarketOrder()) {
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                    qtyInput.setSelection(qtyInput.getText().length());
                    return;
                }
                if (!askPriceText.getText().equals("") && !askPriceText.getText().equals("-")) {
                    priceInput.setText(askPriceText.getText());
                    int lot = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(lot));
                }
                selectFocusedText();
            }
        });
        AppFacade.configureEditText(stockCodeInput);
        AppFacade.configureEditText(priceInput);
        AppFacade.configureEditText(qtyInput);

        stockCodeInput.setOnTouchListener(new FieldTouchListener(3));
        priceInput.setOnTouchListener(new FieldTouchListener(1));
        qtyInput.setOnTouchListener(new FieldTouchListener(2));

        // Created once; tradeFragment must already be set since it is handed to the keypad, which
        // starts on the price field.
        if (keypadHelper == null) {
            keypadHelper = new OrderKeyboard(getActivity(), false, tradeFragment);
            keypadHelper.setInputField(priceInput);
        }

        // Picks the next focus when the keypad closes, with ids as in FieldTouchListener: 3 code,
        // 1 price, 6 time. When fromBasicTab is true the focused field just loses focus. Otherwise
        // focus moves from code to price, or to quantity for market types, from price to quantity,
        // and along take-profit order, take-profit trigger, stop-loss order and stop-loss trigger
        // before the keypad closes.
        keypadHelper.setKeyboardListener(new OrderKeyboard.KeyboardListener() {
            @Override
            public void onDismissed(int id, boolean fromBasicTab) {
                if (fromBasicTab) {
                    if (id == 3) {
                        stockCodeInput.clearFocus();
                    } else if (id == 1) {
                        if (getConditionType().equals("3")) {
                            if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                stopPriceInput.clearFocus();
                                return;
                            }
                        }

                        if (getConditionType().equals("1")) {
                            if (takeProfitOrderInput != null && takeProfitOrderInput.isFocused()) {
                                takeProfitOrderInput.clearFocus();
                                return;
                            }
                            if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                                takeProfitTriggerInput.clearFocus();
                                return;
                            }
                            if (stopLossOrderInput != null && stopLossOrderInput.isFocused()) {
                                stopLossOrderInput.clearFocus();
                                return;
                            }
                            if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                                stopLossTriggerInput.clearFocus();
                            }
                        }
                    } else if (id == 6) {
                        if (getConditionType().equals("5")) {
                            if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                timeToSendInput.clearFocus();
                            }
                        }
                    }

                } else {
                    if (isMarketOrder()) {
                        if (id == 3) {
                            qtyInput.requestFocus();
                        } else if (id == 1) {
                            if (getConditionType().equals("3")) {
                                if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                    stopPriceInput.clearFocus();
                                    keypadHelper.dismissKeyboard();
                                }
                            }
                        } else if (id == 6) {
                            if (getConditionType().equals("5")) {
                                if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                    timeToSendInput.clearFocus();
                                    keypadHelper.dismissKeyboard();
                                }
                            }
                        }

                    } else {
                        if (id == 3) {
                            priceInput.requestFocus();
                        } else if (id == 1) {
                            if (priceInput != null && priceInput.isFocused()) {
                                qtyInput.requestFocus();
                            }
                            if (getConditionType().equals("3")) {
                                if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                    stopPriceInput.clearFocus();
                                    keypadHelper.dismissKeyboard();
                                }
                            }
                            if (getConditionType().equals("1")) {
                                if (takeProfitOrderInput != null && takeProfitOrderInput.isFocused()) {
                                    takeProfitTriggerInput.requestFocus();
                                    return;
                                }
                                if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                                    stopLossOrderInput.requestFocus();
                                    return;
                                }
                                if (stopLossOrderInput != null && stopLossOrderInput.isFocused()) {
                                    stopLossTriggerInput.requestFocus();
                                    return;
                                }
                                if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                                    stopLossTriggerInput.clearFocus();
                                    keypadHelper.dismissKeyboard();
                                }
                            }
                        } else if (id == 6) {
                            if (getConditionType().equals("5")) {
                                if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                    timeToSendInput.clearFocus();
                                    keypadHelper.dismissKeyboard();
                                }
                            }
                        }
                    }

                }
            }
        });

        // Acts only while quantity is zero and the stock matches; a price that is neither empty
        // nor "0" then sets pricePending.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((getQuantity() > 0) || !isStockCodeMatch(stockCode)) {
                    return;
                }

                if (!pricePending && !"0".equals(s.toString()) && !"".equals(s.toString())) {
                    pricePending = true;
                }
                if (getQuantity() == 0 && !"".equals(s.toString())) {
                    if ("0".equals(s.toString())) {
                        return;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Any quantity edit sets pricePending.
        qtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pricePending = true;
            }
        });


        // Losing focus commits the code. Gaining focus opens the code keypad; an empty field then
        // clears the stock and its POS/CAS state instead of selecting text.
        stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onCodeEntered();
                } else {
                    keypadHelper.show((EditText) v, 3, stockCode);

                    if ("".equals(stockCodeInput.getEditableText().toString())) {
                        clearStock();
                        resetStockState();
                        return;
                    }

                    selectFocusedText();
                }
            }
        });

        // Does nothing when MainHelper.isEnabled() is false. Leaving the field empties it for
        // market types, writes "0" for empty text and otherwise rewrites it through priceFormat,
        // e.g. "1.5" becomes "1.500". The price keypad opens only for non-market types when
        // MainHelper.toBoolean accepts the code text.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!MainHelper.isEnabled()) return;
                if (!hasFocus) {
                    String priceTxt = priceInput.getText().toString();

                    if (isMarketOrder()) {
                        priceInput.setText("");
                    } else if ("".equals(priceTxt)) {
                        priceInput.setText("0");
                    } else {
                        priceInput.setText(priceFormat.format(parsePrice(priceInput)));
                    }
                } else {
                    if (!isMarketOrder()) {
                        if (MainHelper.toBoolean(stockCodeInput.getText().toString())) {
                            keypadHelper.show((EditText) v, 1, stockCode);
                            selectFocusedText();
                        }
                    }
                }
            }
        });
        qtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The quantity keypad opens only when MainHelper.toBoolean accepts the code field
                // text.
                if (hasFocus && MainHelper.toBoolean(stockCodeInput.getText().toString())) {
                    keypadHelper.show((EditText) v, 2, stockCode);
                    selectFocusedText();
                }
            }
        });

        bidButton.setOnClickListener(new OrderClickListener("B"));
        askButton.setOnClickListener(new OrderClickListener("A"));


        // Hides the system keyboard on any editor action and returns false so the default handling
        // still runs.
        qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);

                return false;
            }
        });

        // Switching tab sets basicMode and recomputes the price lock from that tab's order type; a
        // tap on the tab already shown is ignored.
        basicOrderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderSwitcher.getDisplayedChild() != 0) {
                    orderSwitcher.setDisplayedChild(0);
                    updateToggleColors(0);
                    basicMode = true;
                    setInputsEnabled(isMarketOrderType(orderTypeId));
                    setButtonsEnabled(true);
                }
            }
        });
        conditionOrderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderSwitcher.getDisplayedChild() != 1) {
                    orderSwitcher.setDisplayedChild(1);
                    updateToggleColors(1);
                    basicMode = false;
                    setInputsEnabled(isMarketOrderCode(conditionOrderType));
                    setButtonsEnabled(true);
                }
            }
        });

        // Each condition price field uses the price keypad mode and shares onPriceFocusChanged.
        stopPriceInput.setOnTouchListener(new FieldTouchListener(1));
        stopPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChanged((EditText) v, hasFocus);
            }
        });

        takeProfitOrderInput.setOnTouchListener(new FieldTouchListener(1));
        takeProfitOrderInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChanged((EditText) v, hasFocus);
            }
        });

        takeProfitTriggerInput.setOnTouchListener(new FieldTouchListener(1));
        takeProfitTriggerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChanged((EditText) v, hasFocus);
            }
        });

        stopLossOrderInput.setOnTouchListener(new FieldTouchListener(1));
        stopLossOrderInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChanged((EditText) v, hasFocus);
            }
        });

        stopLossTriggerInput.setOnTouchListener(new FieldTouchListener(1));
        stopLossTriggerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChanged((EditText) v, hasFocus);
            }
        });

        // The time field uses keypad mode 6, and leaving it puts the main layout back at 0.
        timeToSendInput.setOnTouchListener(new FieldTouchListener(6));
        timeToSendInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    rootView.findViewById(R.id.main_ll).setTranslationY(0);
                } else {
                    keypadHelper.show((EditText) v, 6, stockCode);
                    selectFocusedText();
                }
            }
        });

        // Only lets through input that keeps the field on its way to an HH:mm time
        timeToSendInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String pendingStr = timeToSendInput.getText().toString();
                String inputStr = source.toString();
                // A complete time arriving at once, for example pasted, is accepted as is.
                if (inputStr.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                    return inputStr;
                }
                // Once the field holds a complete time further typing is dropped; deletions still
                // work since they arrive with an empty source.
                if (dest.toString().matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                    return "";
                }
                // Position 0 accepts 0, 1 or 2 as typed; any other digit is padded to two
                // characters, e.g. 7 becomes "07".
                if (dstart == 0) {
                    if (inputStr.matches("^([0-2])")) {
                        return inputStr;
                    } else {
                        if (inputStr.matches("^([0-9])")) {
                            return String.format("%02d", Integer.parseInt(inputStr));
                        }
                    }
                }
                // Position 1 accepts a digit only when the current text plus it forms an hour from
                // 0 to 23, so after "2" only 0 to 3 pass.
                if (dstart == 1) {
                    if ((pendingStr + source).matches("^([0-1]?[0-9]|2[0-3])")) {
                        return inputStr;
                    }
                }
                // Position 2 accepts only the colon.
                if (dstart == 2) {
                    if (source.equals(":")) {
                        return inputStr;
                    }
                }
                // Position 3 accepts the tens digit of the minutes, 0 to 5.
                if (dstart == 3) {
                    if (inputStr.matches("[0-5]")) {
                        return inputStr;
                    }
                }
                // Position 4 checks the last character already typed together with the new digit
                // as minutes 00 to 59.
                if (dstart == 4) {
                    char lastChar = pendingStr.charAt(pendingStr.length() - 1);
                    if ((String.valueOf(lastChar) + source).matches("[0-5][0-9]$")) {
                        return inputStr;
                    }
                }

                // Anything else is rejected by replacing it with empty text.
                return "";
            }
        }});

    }

    /**
     * Leaving a condition price field writes "0" for empty text or reformats it through
     * priceFormat, and puts the main layout back at 0. Entering opens the price keypad and, for
     * condition type "1", applies the shift that moveOrderPanel recorded.
     */
    private void onPriceFocusChanged(EditText priceName, boolean hasFocus) {
        if (!hasFocus) {
            if ("".equals(priceName.getText().toString())) {
                priceName.setText("0");
            } else {
                priceName.setText(priceFormat.format(parsePrice(priceName)));
            }
            rootView.findViewById(R.id.main_ll).setTranslationY(0);
        } else {
            keypadHelper.show(priceName, 1, stockCode);
            selectFocusedText();
            if (getConditionType().equals("1")) {
                rootView.findViewById(R.id.main_ll).setTranslationY(mainTranslationY);
            }
        }
    }

    /**
     * Back first closes a visible keypad and consumes the event; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (keypadHelper != null && keypadHelper.popup != null &&
                keypadHelper.popup.isShowing()) {
            keypadHelper.dismissKeyboard();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * CAS_ON and every POS mode share one color pair, VCM uses the other, and OFF and CAS_OFF hide
     * the badge.
     */
    private void updateIndicator(LayoutMode current) {
        switch (current) {
            case OFF:
            case CAS_OFF:
                vcmPosCasIndicator.setVisibility(View.GONE);
                break;
            case CAS_ON:
                vcmPosCasIndicator.setTextColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_text_2));
                vcmPosCasIndicator.setBackgroundColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_background_2));
                vcmPosCasIndicator.setText(AppFacade.getFormattedString(R.string.com_talrotia_fid_cas_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
            case POS_DEFAULT:
            case POS_3BOX:
            case POS_4BOX:
                vcmPosCasIndicator.setTextColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_text_2));
                vcmPosCasIndicator.setBackgroundColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_background_2));
                vcmPosCasIndicator.setText(AppFacade.getFormattedString(R.string.com_talrotia_fid_pos_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
            case VCM:
                vcmPosCasIndicator.setTextColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_text_1));
                vcmPosCasIndicator.setBackgroundColor(AppFacade.resolveColor(R.color.vcmposcas_indicator_background_1));
                vcmPosCasIndicator.setText(AppFacade.getFormattedString(R.string.com_talrotia_fid_vcm_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * CAS modes, POS_DEFAULT and POS_3BOX show the single limit panel, POS_4BOX shows separate bid
     * and ask ranges, and VCM shows only the VCM box. Views not named in a branch keep their
     * visibility, e.g. OFF only hides the outer container.
     */
    private void updateLayoutVisibility(LayoutMode current) {
        switch (current) {
            case OFF:
                vcmPosCasLayout.setVisibility(View.GONE);
                break;
            case CAS_ON:
            case CAS_OFF:
            case POS_DEFAULT:
            case POS_3BOX:
                posCasLayout.setVisibility(View.VISIBLE);
                posPanel.setVisibility(View.GONE);
                posBidAskLimitPanel.setVisibility(View.VISIBLE);
                vcmLayout.setVisibility(View.GONE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
            case POS_4BOX:
                posCasLayout.setVisibility(View.VISIBLE);
                posPanel.setVisibility(View.VISIBLE);
                posBidAskLimitPanel.setVisibility(View.GONE);
                vcmLayout.setVisibility(View.GONE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
            case VCM:
                posCasLayout.setVisibility(View.GONE);
                vcmLayout.setVisibility(View.VISIBLE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * "B" and "S" get their own colors; "N", null and any other value use the default color.
     */
    @ColorInt
    private static int imbalanceColor(String side) {
        if (side == null) return AppFacade.resolveColor(R.color.vcmposcas_imbal_default_text);
        switch (side) {
            case "B":
                return AppFacade.resolveColor(R.color.vcmposcas_imbal_b_text);
            case "S":
                return AppFacade.resolveColor(R.color.vcmposcas_imbal_s_text);
            case "N":
            default:
                return AppFacade.resolveColor(R.color.vcmposcas_imbal_default_text);
        }
    }

    /**
     * Old content is always removed, and a new box is added only when the record is both triggered
     * and active, so otherwise the VCM area stays empty. Prices use nominalDependentDecimalPlaces,
     * time and limits are shown as ranges, and the theme colors fall back to -1 when missing.
     */
    private void showVcmInfo(@NonNull VcmRecord dividend) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        vcmLayout.removeAllViews();
        if (dividend.isTriggered() && dividend.isActive()) {
            LinearLayout vcmBox = (LinearLayout) inflater.inflate(R.layout.com_talrotia_quote_vcm, null);
            ((TransTextView) vcmBox.findViewById(R.id.vcm_time))
                    .setText(AppHelper.formatRangeOrDash(dividend.getStartTime(), dividend.getEndTime()));
            ((TransTextView) vcmBox.findViewById(R.id.vcm_ref_price))
                    .setText(defaultString(StringUtil.formatPercentPlain(dividend.getRefPrice(),
                            nominalDependentDecimalPlaces, false), "--"));
            ((TransTextView) vcmBox.findViewById(R.id.vcm_limit_price))
                    .setText(AppHelper.formatRangeOrDash(
                            StringUtil.formatPercentPlain(dividend.getLowerPrice(),
                                    nominalDependentDecimalPlaces, false),
                            StringUtil.formatPercentPlain(dividend.getUpperPrice(),
                                    nominalDependentDecimalPlaces, false)));
            TypedArray array = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_quote_vcm_bg,
                    R.attr.com_talrotia_quote_vcm_txt
            });
            int bg = array.getColor(0, -1);
            int txt = array.getColor(1, -1);
            array.recycle();

            ((TransTextView) vcmBox.findViewById(R.id.vcm_text)).setTextColor(txt);
            ((TransTextView) vcmBox.findViewById(R.id.vcm_time)).setTextColor(txt);
            ((TransTextView) vcmBox.findViewById(R.id.ref_price_text)).setTextColor(txt);
            ((TransTextView) vcmBox.findViewById(R.id.vcm_ref_price)).setTextColor(txt);
            ((TransTextView) vcmBox.findViewById(R.id.limit_price_text)).setTextColor(txt);
            ((TransTextView) vcmBox.findViewById(R.id.vcm_limit_price)).setTextColor(txt);

            vcmBox.setBackgroundColor(bg);

            vcmLayout.addView(vcmBox);
        }
    }
}

/*
 * Runs the US-market order ticket: the user picks a security from an autocomplete list, watches
 * live bid, nominal and ask quotes, types price and quantity on a custom keypad, and presses the
 * bid or ask button. That button validates the ticket, checks for a conflicting order, shows a
 * confirmation dialog, fills the shared orderRequest and sends it through TradeApi. The server
 * reply leads to a consideration-warning dialog, an approval dialog or a result dialog; the first
 * two resend the same orderRequest with one flag changed. Ticket inputs are written to preferences
 * on pause, stop and hide, and read back on create, resume and becoming visible.
 */
package app.trade2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.core2.LoginParams;
import app.core3.UsCoreHelper;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.LoginView;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;
import app.search.SecuritiesAdapter;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.PrefsUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class PlaceOrderUsFragment extends QuoteIntegrate {
    /**
     * Holds the lot size, currency, stock code and name used for quantity rounding, validation and
     * the confirmation dialog. It is filled through setValuesFromRecent and cleared whenever the
     * ticket is cleared or a new security is picked.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();
    /**
     * In-memory copy of the ticket. It stays null until the first restoreState or saveState call.
     * Once it exists, restoreState reads it instead of going back to preferences.
     */
    public SavedOrderState savedState;
    public OrderKeyboard orderKeypad = null;
    /**
     * Three decimals with grouping, so 1234.5 becomes "1,234.500". onPriceFocusChanged uses it to
     * normalise the typed price.
     */
    private NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, so 12000 becomes "12,000". getQty strips the commas again
     * before parsing.
     */
    private NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    private Dialog confirmDialog;
    /**
     * Set true on any quantity edit, and by the price watcher when the quantity is zero and a
     * non-empty, non-zero price is typed.
     */
    private boolean qtyEdited = false;
    /**
     * Security id without the "US." prefix. It drives quote requests, the keypad and the
     * cached-record lookup.
     */
    private String stockCode = "";
    /**
     * Id of the security last selected or quoted. selectSecurity compares against it to decide
     * whether the ticket must be reset.
     */
    public String lastStockCode = "";
    /**
     * "B" from the bid button and "A" from the ask button. submitOrder sends "B" or "S", and the
     * confirmation dialog branches on "B" and "A".
     */
    private String side = "B";
    private double lastPrice = 0;
    /**
     * Read from LoginParams in onCreateView and copied into every order request.
     */
    private String sessionId = null;
    /**
     * Return code of the last order reply, or "RTN00001" when the reply has no returnCode key.
     * onResultConfirmed acts only on "-3" and "0".
     */
    private String returnCode = "";
    /**
     * Assigned only in newInstance. It supplies the account name for the conflict check and is
     * handed to the keypad.
     */
    private TradeMainFragment accountSource;
    public String accountNo;
    /**
     * Set by selectSecurity so that the next clearQuote also empties price and quantity, once;
     * clearQuote then resets it.
     */
    private boolean stockCodeSet = false;
    
    /**
     * Key passed to OrderTypeStruct.getOrderTypeStruct. Its order-type code decides whether a
     * price is needed at all.
     */
    protected String orderType;
    protected String defaultOrderType = "L";
    /**
     * Order-type keys for this exchange from TradeUtil.orderTypeMap. More than one entry turns the
     * order-type label into a picker.
     */
    private ArrayList<String> orderTypeList;
    /**
     * Chosen settlement currency, or "---" when the account has none. validateOrder rejects "" and
     * "---" outside session key "S".
     */
    private String settleCcy;
    private ArrayList<String> settleCcyList = new ArrayList<String>();

    protected AutoCompleteTextView stockCodeInput;
    protected AppCompatTextView stockNameText;
    protected TransTextView lotText, currencyText, quoteDiffText, quoteDiffByText, bidPriceText, nominalPriceText, askPriceText, tradeStatusText;
    protected EditText priceInput, qtyInput;
    protected LinearLayout settleCcyRow, codeRow, bidRow, nominalRow, askRow;
    protected ImageView quoteImage;
    private ImageView settleCcyArrow;

    protected TransTextView orderTypeText, settleCcyText;
    protected Button bidButton, askButton;    
    protected SpinnerDialog orderTypeDialog;
    private SpinnerDialog settleCcyDialog;
    
    /**
     * Exchange id used for symbol codes, the order-type and default-type maps, the conflict check
     * and the request itself.
     */
    private String exchangeCode = "US";
    /**
     * Reused for every order: submitOrder fills it, and the warning and approval dialogs resend it
     * with only the consideration or toCC flag changed.
     */
    private OrderRequestStruct orderRequest = new OrderRequestStruct();
    
    /**
     * Mirrors the preference keys usStockCode, usStockPrice, usStockQty, usOrderType, usSettleCcy
     * and usRecentSearchStruct. recentStock carries quote fields for redrawing the panel before a
     * live quote arrives.
     */
    private class SavedOrderState {
        String stockCode = "";
        String price = "";
        String qty = "";
        String orderTypeCode = "";
        String settleCcyCode = "";
        QuoteRecord recentStock = null;
    }
    
    protected View rootView;
    private Drawable spinnerBackground;

    /**
     * Set in onCreateView. Until then setUserVisibleHint only records visibility, because the
     * views do not exist yet.
     */
    boolean viewCreated = false;
    
    /**
     * Losing focus hides the soft keyboard. Gaining focus with an empty box clears the ticket and
     * stockInfo; gaining focus with text selects it as selectInputText decides.
     */
    private void onStockCodeFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm =
                    (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
        } else {
            String stockCode = stockCodeInput.getEditableText().toString();
            if (("").equals(stockCode)) {
                clearInputs();
            } else {
                selectInputText();
            }
        }
    }
    
    /**
     * Does nothing unless MainHelper.isEnabled. On blur it normalises the text: market-style types
     * get "", an empty box gets "0", and anything else is rewritten through getPrice and
     * priceFormat, so "12.5" becomes "12.500". On focus it opens keypad type 4 unless the order
     * type takes no price.
     */
    private void onPriceFocusChanged(View view, boolean hasFocus) {
        if (!MainHelper.isEnabled()) return;
        
        if (!hasFocus) {
            String price = priceInput.getText().toString();
            if (isMarketType()) {
                priceInput.setText("");
            } else {
                if (("").equals(price)) {
                    priceInput.setText("0");
                } else {
                    priceInput.setText(priceFormat.format(getPrice()));
                }
            }
            dismissKeypad();
            InputMethodManager imm =
                    (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view in the same window gives the same window token, so the stock code box works
            // here to hide the soft keyboard.
            imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
        } else {
            if (!isMarketType()) {
                orderKeypad.show((EditText) view, 4, stockCode);
                selectInputText();
            }
        }
    }
    
    /**
     * Quantity uses keypad type 2. Losing focus closes both the custom keypad and the soft
     * keyboard.
     */
    private void onQtyFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            orderKeypad.show((EditText)view, 2, stockCode);
            selectInputText();

        } else {
            dismissKeypad();
            InputMethodManager imm =
                    (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
        }
    }
    
    /**
     * Hides the soft keyboard and returns false, so the editor action still gets its default
     * handling.
     */
    private boolean onQtyEditorAction(TextView view, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
        return false;
    }
    
    /**
     * The dialog exists only when the account has more than one settlement currency. The isShowing
     * check stops a second show on a double tap.
     */
    private void showSettleCcyList(View view) {
        if (settleCcyDialog != null && !settleCcyDialog.isShowing()) {
            settleCcyDialog.show();
        }
    }
    
    /**
     * A tap on the background confirms the custom keypad, which closes it.
     */
    private void onMainLayoutClick(View view) {
        orderKeypad.confirmKeyboard();
    }
    
    /**
     * For market-style types only the quantity is set, to TradeUtil.getNextLotMultiple of 0 and
     * the lot size. Otherwise the bid price is copied into the price box unless it is empty or
     * "-", the placeholder updateQuote writes for a missing or zero bid.
     */
    private void onBidRowClick(View view) {
        if (isMarketType()) {
            int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
            qtyInput.setText(qtyFormat.format(qty));
            qtyInput.setSelection(qtyInput.getText().length());
            return;
        } else {
            if (!bidPriceText.getText().equals("") && !bidPriceText.getText().equals("-")) {
                priceInput.setText(bidPriceText.getText());
                int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                qtyInput.setText(qtyFormat.format(qty));
            }
        }
        selectInputText();
    }
    
    /**
     * Same as the bid row, but only "" is checked, since updateQuote writes no "-" placeholder for
     * the nominal price.
     */
    private void onNominalRowClick(View view) {
        if (isMarketType()) {
            int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
            qtyInput.setText(qtyFormat.format(qty));
            qtyInput.setSelection(qtyInput.getText().length());
            return;
        } else {
            if (!nominalPriceText.getText().equals("")) {
                priceInput.setText(nominalPriceText.getText());
                int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                qtyInput.setText(qtyFormat.format(qty));
            }
        }
        selectInputText();
    }
    
    /**
     * Mirrors onBidRowClick with the ask price, including the "-" placeholder check.
     */
    private void onAskRowClick(View view) {
        if (isMarketType()) {
            int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
            qtyInput.setText(qtyFormat.format(qty));
            qtyInput.setSelection(qtyInput.getText().length());
            return;
        } else {
            if (!askPriceText.getText().equals("") && !askPriceText.getText().equals("-")) {
                priceInput.setText(askPriceText.getText());
                int qty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                qtyInput.setText(qtyFormat.format(qty));
            }
        }
        selectInputText();
    }
    
    /**
     * The keypad calls this with its type and whether it took or released focus. When it takes
     * focus, type 0 moves focus from the stock code box to price, and type 3 drops the stock code
     * focus. On release, focus moves forward: for limit-style types 3 goes to price, 4 (price)
     * goes to quantity and 2 (quantity) closes the keypad. For market-style types only 3 goes
     * straight to quantity.
     */
    private void onKeypadFocusChanged(int type, boolean hasFocus) {
        if (hasFocus) {
            if (type == 0 && stockCodeInput.hasFocus()) {
                stockCodeInput.clearFocus();
                priceInput.requestFocus();
            }
            if (type == 3) {
                stockCodeInput.clearFocus();
            }
        } else {
            if (isMarketType()) {
                if (type == 3) qtyInput.requestFocus();
            } else {
                if (type == 3)
                    priceInput.requestFocus();
                else if (type == 4)
                    qtyInput.requestFocus();
                else if (type == 2)
                    orderKeypad.confirmKeyboard();
            }
        }
    }
    
    private void showOrderTypeList(View view) {
        if (orderTypeDialog != null && !orderTypeDialog.isShowing())
            orderTypeDialog.show();
    }
    
    /**
     * position indexes orderTypeList because initOrderTypes builds the dialog names in the same
     * order. Price entry is then disabled or enabled to match the new type.
     */
    private void onOrderTypeSelected(int position, String item) {
        orderType = orderTypeList.get(position);
        orderTypeText.setText(item);
        setPriceEnabled(isMarketType());
    }

    /**
     * The displayed item text is stored as the settlement currency code and sent unchanged in the
     * request.
     */
    private void onSettleCcySelected(int position, String item) {
        settleCcyText.setText(item);
        settleCcy = item;
    }

    
    /**
     * Logs the raw reply before parsing, so failed orders can be traced from the log.
     */
    private void onOrderResponse(String responseInfo) {
        Logger.error("PlaceOrderUSFM", "NewOrder Response : " + responseInfo);
        
        handleOrderResponse(responseInfo);
    }
    
    /**
     * A network failure re-enables both buttons so the user can try again, then shows the shared
     * network error dialog.
     */
    private void onOrderError(com.android.volley.VolleyError error) {
        setOrderButtonsEnabled(true);
        TradeUtil.showNetErrorDialog();
    }
    
    /**
     * The buttons are disabled before submitting so a second tap cannot send a duplicate. The
     * dialog is closed only after submitOrder has either sent the order or aborted.
     */
    private void onConfirmOrder(View view) {
        TradeUtil.showLoadingDialog();
        setOrderButtonsEnabled(false);
        submitOrder();
        confirmDialog.dismiss();
    }
    
    private void onCancelConfirm(View view) {
        confirmDialog.dismiss();
    }
    
    /**
     * "-3" clears the session and restarts login. "0" empties price and quantity for the next
     * order. Every outcome re-enables the buttons.
     */
    private void onResultConfirmed() {
        if (returnCode.equals("-3")) {
            LoginView.clearSessionAndRestart();
        }
        if (returnCode.equals("0")) {
            priceInput.setText(null);
            qtyInput.setText(null);
            selectInputText();
        }
        setOrderButtonsEnabled(true);
    }

    /**
     * The only place accountSource is set, so the ticket is meant to be built through this
     * factory.
     */
    public static PlaceOrderUsFragment newInstance(TradeMainFragment accountSource) {
        PlaceOrderUsFragment fragment = new PlaceOrderUsFragment();
        fragment.accountSource = accountSource;
        return fragment;
    }
    
    /**
     * Maps any side other than "B" to "S" and resolves the order-type code. It looks up the
     * account under "HKD" to get the client id and account type, falling back to the account
     * number and "C". If TradeUtil.checkAccountType refuses the type, it restores the buttons,
     * drops the loading dialog and stops. Otherwise it fills orderRequest and sends it.
     */
    private void submitOrder() {
        String side = "B";
        if (!this.side.equals("B")) {
            side = "S";
        }
        String orderType = OrderTypeStruct.getOrderTypeStruct(this.orderType, getActivity()).getOrderTypeCode();
        String stockCode = stockCodeInput.getText().toString();
        String settleCcy = this.settleCcy;
        String clientCode = accountNo;
        String accType = "C";
        String clientId = clientCode;
        
        Account account = TradeStorage.getAccount(clientCode, "HKD");
        if (account != null) {
            clientId = account.getClientId();
            accType = account.getAccType();
        }

        if (!TradeUtil.checkAccountType(getActivity(), accType)) {
            setOrderButtonsEnabled(true);
            TradeUtil.dismissLoadingDialog();
            return;
        }

        orderRequest.setSessionId(sessionId);
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(clientCode);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(side);
        orderRequest.setSecId(stockCode);
        orderRequest.setOrderType(orderType);
        orderRequest.setPrice(getPrice());
        orderRequest.setQty(getQty());
        orderRequest.setSettleCcy(settleCcy);
        orderRequest.setExchangeId(exchangeCode);
        // Each fresh submission asks for the consideration check again and clears the toCC flag,
        // so flags set by a previous warning or approval dialog do not carry over.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        
        sendOrder();
    }
    
    /**
     * Bid and ask are toggled together: disabled while a request is in flight, re-enabled by the
     * reply, error and cancel paths.
     */
    private void setOrderButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
    }
    
    /**
     * With AppConfig.enabledFlag the focused box's text is fully selected so the next keystroke
     * replaces it; otherwise the cursor moves to the end. Boxes are checked in the order quantity,
     * price, stock code, and only the first focused one is touched.
     */
    private void selectInputText() {
        if (app.trade2.AppConfig.enabledFlag) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showConfirmDialog() {
        TradeUtil.dismissLoadingDialog();
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        final LayoutInflater inflater =
                (LayoutInflater) AppFacade.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double price = this.getPrice();
        int amount = this.getQty();

        String currency = stockInfo.getCurrency();
        double total = amount * price;
        final View confirmView =
                inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) 
                        rootView.findViewById(R.id.ConfirmView_Layout_Root));

        confirmView.findViewById(R.id.tr_refval).setVisibility(View.GONE);
        confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        confirmDialog.setContentView(confirmView);
        confirmDialog.setCancelable(false);
        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int iWidth = AppFacade.getScreenWidth() / 5 * 4;
        params.width = iWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TransTextView title = (TransTextView) confirmView.findViewById(R.id.title);
        TransTextView confirmButton = (TransTextView) confirmView.findViewById(R.id.confirm);
        TransTextView cancelButton = (TransTextView) confirmView.findViewById(R.id.cancel);
        title.setText(AppFacade.getFormattedString(R.string.order_confirm));
        confirmButton.setOnClickListener(this::onConfirmOrder);
        cancelButton.setOnClickListener(this::onCancelConfirm);

        DecimalFormat df = new DecimalFormat("#,###,##0.000");

        String priceText, amountText;
        boolean isMarketType = isMarketType();

        ((TransTextView)confirmView.findViewById(R.id.AccNo_Val)).setText(accountNo);
        ((TransTextView)confirmView.findViewById(R.id.Action_Val))
                .setText(AppFacade
                .getFormattedString(OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeStringId()));

        TransTextView tv_AccNO = (TransTextView) confirmView.findViewById(R.id.BidAsk_Val);

        if (side.equals("B")) {
            tv_AccNO.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
            ((TransTextView)confirmView.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
        } else if (side.equals("A")) {
            tv_AccNO.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
            ((TransTextView)confirmView.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
        }

        // Sets the stockCode field as a side effect: the stockInfo code with "US." removed, or the
        // typed text when stockInfo has no code.
        if (stockInfo.getStockCode() == null||"".equals(stockInfo.getStockCode())) {
            stockCode = stockCodeInput.getText().toString();
        } else {
            stockCode = stockInfo.getStockCode().replace("US.", "");
        }
        ((TransTextView)confirmView.findViewById(R.id.StockCode_Val)).setText(stockCodeInput.getText().toString());
        ((TextView)confirmView.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
        TransTextView tvPrice = (TransTextView) confirmView.findViewById(R.id.Price_Val);
        if (isMarketType) {
            priceText = "";
            tvPrice.setText(TradeUtil.getDisplayName(stockInfo.getCurrency()) + " - ");
        } else {
            priceText = df.format(price);
            tvPrice.setText(TradeUtil.getDisplayName(stockInfo.getCurrency()) + " " + priceText);
        }
        ((TransTextView)confirmView.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(amount));
        TransTextView tvAmount = (TransTextView) confirmView.findViewById(R.id.Amount_Val);
        if (isMarketType) {
            amountText = "";
            tvAmount.setText(TradeUtil.getDisplayName(currency) + " - ");
        } else {
            amountText = TradeUtil.formatAmount(total);
            tvAmount.setText(TradeUtil.getDisplayName(currency) + " " + amountText);
        }
        ((TransTextView)confirmView.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(exchangeCode));

        // The settlement row is shown for every session key except "S", matching the
        // settle-currency check in validateOrder.
        if (!AppConfig.sessionKey.equals("S")) {
            confirmView.findViewById(R.id.settleCcy_row).setVisibility(View.VISIBLE);
            ((TransTextView)confirmView.findViewById(R.id.SettleCcy_Val)).setText(settleCcy);
        }

        confirmDialog.show();
    }

    
    /**
     * With at most one order type, the label is written directly and price entry is synced.
     * Otherwise the localized name is looked up through the string resource "order_type_" plus the
     * code and selected in the dialog by that name.
     */
    private void refreshOrderType() {
        if (orderTypeList == null || orderTypeList.size() <= 1) {
            setPriceEnabled(isMarketType());
            OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(orderType, AppFacade.getAppContext());
            orderTypeText.setText(AppFacade.getFormattedString(struct.getOrderTypeStringId()));
        } else {
            int id = AppFacade.getAppResources().getIdentifier("order_type_" + orderType, "string", AppFacade.getAppContext().getPackageName());
            String orderTypeName = AppFacade.getFormattedString(id);
            orderTypeDialog.selectItem(orderTypeName);
        }
    }

    
    /**
     * Market-style types clear and disable the price box and close the keypad. The null check
     * matters because initOrderTypes runs before setListeners creates the keypad on first init.
     */
    private void setPriceEnabled(boolean isMarketType) {
        if (isMarketType) {
            priceInput.setText("");
            priceInput.setEnabled(false);
            if (orderKeypad != null) orderKeypad.confirmKeyboard();
        } else {
            priceInput.setEnabled(true);
        }
    }
    
    /**
     * Skipped while the page is hidden. AppFacade.buildPriceStyle returns text colour, arrow
     * drawable and visibility, in that order, for the change value. Bid and ask are redrawn only
     * when flagged as changed: a non-empty value above zero is shown, anything else becomes "-",
     * so a bid of "0" shows "-".
     */
    private void updateQuote(QuoteRecord record) {
        if (!isVisible) return;
        
        if (record.getNominal() != null) {
            nominalPriceText.setText(record.getNominal());

            Object[] result = AppFacade.buildPriceStyle(AppFacade.getAppContext(), record.getChg());
            int textColor = (int) result[0];
            Drawable imgRes = (Drawable) result[1];
            int visibility = (int) result[2];

            nominalPriceText.setTextColor(textColor);
            quoteDiffText.setTextColor(textColor);
            quoteDiffByText.setTextColor(textColor);
            quoteImage.setImageDrawable(imgRes);
            quoteImage.setVisibility(visibility);
        }

        if (record.isBidChanged()) {
            if (!TradeUtil.isEmptyValue(record.getBid())
                    && Double.parseDouble(record.getBid()) > 0) {
                bidPriceText.setText(record.getBid());
            } else {
                bidPriceText.setText("-");
            }
        }

        if (record.isAskChanged()) {
            if (!TradeUtil.isEmptyValue(record.getAsk())
                    && Double.parseDouble(record.getAsk()) > 0) {
                askPriceText.setText(record.getAsk());
            } else {
                askPriceText.setText("-");
            }
        }

        if (record.getChg() != null) {
            quoteDiffText.setText(record.getChg());
        }

        if (record.getChgPer() != null) {
            quoteDiffByText.setText(record.getChgPer());
        }
    }
    
    /**
     * Ignores a record whose code is not exactly exchangeCode + "." + stockCode; with stockCode
     * "ABC" only "US.ABC" passes, which drops late replies for a previously chosen security.
     * Currency, lot and name come from the record first and fall back to the cached MainHelper
     * entry. For stockInfo, update type one prefers the cached entry when it has a name and
     * otherwise uses the record if it has a name; other update types use the cached entry whenever
     * it exists.
     */
    private void onStockInfoReceived(QuoteRecord record) {
        if (!isVisible) return;
        
        QuoteRecord stock = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(exchangeCode, stockCode));
        if (record != null) {
            if (record.getCode() == null || !record.getCode().equals(exchangeCode + "." + stockCode)) return;
            
            Logger.debug("RSS_Stock_Info", record.toString());
            updateQuote(record);
            
            currencyText.setVisibility(View.VISIBLE);
            lotText.setVisibility(View.VISIBLE);
            
            if (!TradeUtil.isEmptyValue(record.getCurrency())) {
                currencyText.setText(record.getCurrency().trim());
            } else if (stock != null && !TradeUtil.isEmptyValue(stock.getCurrency())) {
                currencyText.setText(stock.getCurrency().trim());
            }
            
            if (!TradeUtil.isEmptyValue(record.getBoardLot())) {
                lotText.setText(record.getBoardLot() +" / "+ AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            } else if (stock != null && !TradeUtil.isEmptyValue(stock.getBoardLot())) {
                lotText.setText(stock.getBoardLot() +" / "+ AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            }
            
            if (record.getName() != null && !"".equals(record.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(processCodeName(record.getNameTc(), record.getNameSc(), record.getNameEng()));
            } else if (stock != null && !"".equals(stock.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(processCodeName(stock.getNameTc(), stock.getNameSc(), stock.getNameEng()));
            }

            if ( UsCoreHelper.isUpdateTypeOne() ) {
                if (stock != null && !"".equals(stock.getName())) {
                    stockInfo.setValuesFromRecent(stock);
                } else if (!"".equals(record.getName())){
                    stockInfo.setValuesFromRecent(record);
                }
            } else {
                if (stock != null) {
                    stockInfo.setValuesFromRecent(stock);
                } else {
                    stockInfo.setValuesFromRecent(record);
                }
            }
        }
    }
    
    /**
     * Posted by requestQuote before each new subscription so the panel shows no stale values.
     * Price and quantity are also emptied, but only on the first quote after selectSecurity, which
     * stockCodeSet tracks.
     */
    private void clearQuote() {
        stockNameText.setText("");
        currencyText.setText("");
        currencyText.setVisibility(View.GONE);
        lotText.setText("");
        lotText.setVisibility(View.GONE);
        nominalPriceText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        quoteDiffText.setText("");
        quoteDiffByText.setText("");
        tradeStatusText.setText("");
        if (stockCodeSet) {
            priceInput.setText("");
            qtyInput.setText("");
            stockCodeSet = false;
        }
        if (quoteImage != null) quoteImage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Checks run in order, and the first failure stops the rest. An empty stock code fails
     * silently. A price of zero or less fails unless the type is market-style. The quantity must
     * pass TradeUtil.isValidQuantity for the lot size. An account must be selected, and outside
     * session key "S" the settlement currency must not be "" or "---". Each toast is lifted by a
     * 0.2 vertical margin.
     */
    private boolean validateOrder() {
        //-------Invalid StockCode-----------------------------------
        if (stockCodeInput.getText().toString().equals("")) {
            return false;
        }
        
        //-------Invalid Price---------------------------------------
        if (!isMarketType() && getPrice() <= 0) {
            Toast toast =
                    Toast.makeText(getActivity(),
                            AppFacade.getFormattedString(R.string.OrdTicket_invalid_price),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }

        //-------Invalid Quantity------------------------------------
        if (!TradeUtil.isValidQuantity(getQty(), stockInfo.getLotSize())) {
            Toast toast =
                    Toast.makeText(getActivity(),
                            AppFacade.getFormattedString(R.string.OrdTicket_invalid_qty),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        
        //-------No selected account---------------------------------
        if (TradeUtil.isEmptyValue(accountNo)) {
            Toast toast = Toast
                    .makeText(
                            getActivity(),
                            AppFacade
                                    .getFormattedString(R.string.trade_alert_placeorder_noselectedaccount),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }

        //-------Empty settlement ccy------------------------------
        if (!AppConfig.sessionKey.equals("S") && (settleCcy.equals("") || settleCcy.equals("---"))) {
            Toast toast = Toast.makeText(getActivity(),
                    AppFacade.getFormattedString(R.string.OrdTicket_invalid_settlementCcy),
                    Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        return true;
    }
    
    /**
     * An empty box counts as "0.0". A ParseException is logged and yields 0.0, which validateOrder
     * then rejects for limit-style types.
     */
    private double getPrice() {
        double ret = 0.0;
        String price = priceInput.getText().toString();
        if (price.equals("")) {
            price = "0.0";
        }
        try {
            ret = TradeUtil.parsePlainPrice(price);
        } catch (ParseException e1) {
            Logger.error("PlaceOrderUSFM", e1.toString());
        }

        return ret;
    }

    /**
     * Strips grouping commas first, so "12,000" parses as 12000. An empty box is written back as
     * "0", which also fires the quantity watcher. Text that is not an int, including values above
     * Integer.MAX_VALUE such as "3000000000", is logged and yields 0.
     */
    private int getQty() {
        int ret = 0;
        String amount = qtyInput.getText().toString().replaceAll(",", "");
        if (amount.equals("")) {
            amount = "0";
            qtyInput.setText(amount);
        }
        
        try {
            ret = Integer.parseInt(amount);
        } catch (Exception e) {
            Logger.error("PlaceOrderUSFM", e.toString());
        }
        
        return ret;
    }
    
    /**
     * Keeps the system keyboard away from price and quantity in favour of the custom keypad. The
     * touch is handled with input type TYPE_NULL so the cursor still moves, then the saved input
     * type is restored. Returning true consumes the event.
     */
    class NoKeyboardTouchListener implements View.OnTouchListener {
        int keypadType;

        public NoKeyboardTouchListener(int keypadType) {
            this.keypadType = keypadType;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = (EditText) v;
            int inputType = editText.getInputType(); // Backup the input type
            editText.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
            v.onTouchEvent(event); // Call native handler
            editText.setInputType(inputType); // Restore input type

            v.requestFocus();
            orderKeypad.show(editText, keypadType, stockCode);
            return true;
        }
    }
    
    /**
     * Bound once per button, with "B" for bid and "A" for ask. Each click records the side in the
     * fragment, closes the keypad, validates, and returns while a confirmation dialog is already
     * up. Market-style types use price 0.0 for the conflict check. If
     * TradeUtil.hasConflictingOrder matches, the direct-trade message is shown instead of the
     * confirmation dialog.
     */
    class SubmitOrderClickListener implements View.OnClickListener {
        private String side;
        
        public SubmitOrderClickListener(String side){
            this.side = side;
        }
        
        @Override
        public void onClick(View v) {
            PlaceOrderUsFragment.this.side = side;
            dismissKeypad();
            if (!validateOrder())
                return;

            if (confirmDialog != null && confirmDialog.isShowing())
                return;

            double price = getPrice();
            if (isMarketType())
                price = 0.0;
            int volume = getQty();
            String tmpSide = side;
            tmpSide = tmpSide.equals("B") ? "B" : "S";
            String tmpStockCode = stockCodeInput.getText().toString();
            String accountName = accountSource.getAccountName();
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity());

            if (TradeUtil.hasConflictingOrder(exchangeCode, tmpSide, tmpStockCode, price, accountName, orderTypeStruct.getOrderTypeCode())) {
                TradeUtil.showDirectTradeMsg();
            } else {
                showConfirmDialog();
            }
        }
    }

    /**
     * The order value is qty times price times exRate, so 100 shares at 20.0 with a rate of 7.8
     * gives 15600, shown in HKD beside the server's consideration amount. The flag is set to "N"
     * first, so a confirm resends the same orderRequest without asking for the check again. Cancel
     * only re-enables the buttons.
     */
    private void showConsiderationWarning(double exRate,double considerationAmount) {
        TradeUtil.dismissLoadingDialog();
        double consideration = getQty() * getPrice() * exRate;

        orderRequest.setConsiderationWarning("N");

        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.consideration_continue_yes),
                AppFacade.getFormattedString(R.string.consideration_continue_no));

        StringBuilder stringBuiler = new StringBuilder();
        stringBuiler.append(AppFacade.getFormattedString(R.string.consideration_warning)).append(" : ")
                    .append("HKD").append(" ").append(TradeUtil.formatWholeNumber(considerationAmount))
                    .append("\n")
                    .append(AppFacade.getFormattedString(R.string.consideration_order)).append(" : ")
                    .append("HKD").append(" ").append(TradeUtil.formatWholeNumber(consideration))
                    .append("\n")
                    .append(AppFacade.getFormattedString(R.string.consideration_continue_hint));
        msgDialog.showMsg(stringBuiler.toString());
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                sendOrder();
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setOrderButtonsEnabled(true);
            }
        });
    }
    
    /**
     * Titles are chosen for return codes 20008 and 20024 only; any other code keeps a single-space
     * title. Confirming sets toCC to "Y" and resends the stored orderRequest. Cancel re-enables
     * the buttons.
     */
    private void showApprovalDialog(String returnCode){
        TradeUtil.dismissLoadingDialog();
        String title = " ";
        if(returnCode.equals("20008")){
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_08) + "(" +returnCode + ")";
        } else if (returnCode.equals("20024")){
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_24) + "(" +returnCode + ")";
        }
        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setTitle(title);
        msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.approval_dialog_toCC),
                                 AppFacade.getFormattedString(R.string.approval_dialog_cancel));
        msgDialog.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                orderRequest.setToCC("Y");
                sendOrder();
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setOrderButtonsEnabled(true);
            }
        });
    }
    
    /**
     * Reads nine theme attributes in the order listed, defaulting each colour to white. The ninth
     * is a drawable kept in spinnerBackground for the settlement row when it acts as a picker. The
     * TypedArray is recycled once every value has been read.
     */
    private void applyColors() {
        int st_update_bd, st_update_bg, normalTextColor, bidTextColor, askTextColor, bgColor, bidColor, askColor;
        TypedArray style = AppFacade.getCurrentActivity().obtainStyledAttributes(
                new int[] { 
                        R.attr.com_talrotia_trade_update_border, 
                        R.attr.com_talrotia_trade_update_bg,
                        R.attr.com_talrotia_trade_norminal_border, 
                        R.attr.com_talrotia_trade_buy_border,
                        R.attr.com_talrotia_trade_sell_border, 
                        R.attr.com_talrotia_general_bg,
                        R.attr.com_talrotia_trade_buy_bg, 
                        R.attr.com_talrotia_trade_sell_bg,
                        R.attr.com_talrotia_trade_edittext_bg});
        st_update_bd = style.getColor(0, Color.WHITE);
        st_update_bg = style.getColor(1, Color.WHITE);
        normalTextColor = style.getColor(2, Color.WHITE);
        bidTextColor = style.getColor(3, Color.WHITE);
        askTextColor = style.getColor(4, Color.WHITE);
        bgColor = style.getColor(5, Color.WHITE);
        bidColor = style.getColor(6, Color.WHITE);
        askColor = style.getColor(7, Color.WHITE);
        spinnerBackground = style.getDrawable(8);
        style.recycle();
        
        // Gives the nominal, bid, ask and status rows rounded backgrounds using fill and border
        // colours from the theme.
        TradeUtil.setRoundedBackground(nominalRow, bgColor, normalTextColor, 1, 2);
        TradeUtil.setRoundedBackground(bidRow, bidColor, bidTextColor, 1, 2);
        TradeUtil.setRoundedBackground(askRow, askColor, askTextColor, 1, 2);
        TradeUtil.setRoundedBackground((LinearLayout)rootView.findViewById(R.id.tableRow2), st_update_bg, st_update_bd, 1, 2);
    }
    
    /**
     * Wires the rows, inputs, keypad and buttons. The keypad is created only when the field is
     * null, so it outlives a recreated view and is rebound to the new price box only on first
     * creation. Both watchers only update qtyEdited. requestFocus on the root at the end leaves no
     * input focused.
     */
    private void setListeners() {
       rootView.findViewById(R.id.main_ll).setOnClickListener(this::onMainLayoutClick);
       
       bidRow.setOnClickListener(this::onBidRowClick);
       nominalRow.setOnClickListener(this::onNominalRowClick);
       askRow.setOnClickListener(this::onAskRowClick);

        AppFacade.configureEditText(priceInput);
        AppFacade.configureEditText(qtyInput);

        priceInput.setOnTouchListener(new NoKeyboardTouchListener(4));

        qtyInput.setOnTouchListener(new NoKeyboardTouchListener(2));

        if (orderKeypad == null) {
            orderKeypad = new OrderKeyboard(getActivity(), false, accountSource, false, exchangeCode);
            orderKeypad.setInputField(priceInput);
        }
        orderKeypad.setKeyboardListener(this::onKeypadFocusChanged);
       
        priceInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                // getQty may write "0" into an empty quantity box, which fires the quantity
                // watcher as well.
                if (getQty() > 0) return;
                if (!qtyEdited && !"0".equals(input.toString()) && !"".equals(input.toString())) {
                    qtyEdited = true;
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void afterTextChanged(Editable s) {}
        });
       
        qtyInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void afterTextChanged(Editable s) {
                qtyEdited = true;
            }
        });

        // Forces typed security codes to upper case before they reach the autocomplete adapter.
        stockCodeInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        stockCodeInput.setOnEditorActionListener(this::onStockCodeEditorAction);

        stockCodeInput.setOnFocusChangeListener(this::onStockCodeFocusChanged);

        priceInput.setOnFocusChangeListener(this::onPriceFocusChanged);

        qtyInput.setOnFocusChangeListener(this::onQtyFocusChanged);
        qtyInput.setOnEditorActionListener(this::onQtyEditorAction);

        settleCcyRow.setOnClickListener(this::showSettleCcyList);
       
        bidButton.setOnClickListener(new SubmitOrderClickListener("B"));
        askButton.setOnClickListener(new SubmitOrderClickListener("A"));
        
        rootView.requestFocus();
    }
    
    /**
     * The default type comes from TradeUtil.defaultOrderTypeMap, or "L" when blank. With several
     * types, the display names come from the string resources "order_type_<code>", the dialog is
     * created or refilled, and the default is selected by name. With one type, or none, the picker
     * arrow, background and click are removed, and orderType becomes that single type or the
     * default.
     */
    private void initOrderTypes() {
        defaultOrderType = AppFacade.isBlankOrNull(TradeUtil.defaultOrderTypeMap.get(exchangeCode)) ? "L" : TradeUtil.defaultOrderTypeMap.get(exchangeCode);
        orderTypeList = (ArrayList<String>) TradeUtil.orderTypeMap.get(exchangeCode);
        if (orderTypeList != null && orderTypeList.size() > 0) {
            if (orderTypeList.size() > 1) {
                ArrayList<String> orderTypeNames = new ArrayList<String>();
                for (int i=0; i<orderTypeList.size(); i++) {
                    int id = AppFacade.getAppResources().getIdentifier
                            ("order_type_" + orderTypeList.get(i), "string", AppFacade.getAppContext().getPackageName());
                    orderTypeNames.add(AppFacade.getFormattedString(id));
                }
                if (orderTypeDialog != null) {
                    orderTypeDialog.setItems(orderTypeNames);
                } else {
                    orderTypeDialog = new SpinnerDialog(orderTypeNames);
                }

                rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(this::showOrderTypeList);
                orderTypeDialog.setListener(this::onOrderTypeSelected);

                int id = AppFacade.getAppResources().getIdentifier("order_type_" + defaultOrderType, "string", AppFacade.getAppContext().getPackageName());
                String orderTypeName = AppFacade.getFormattedString(id);
                orderTypeDialog.selectItem(orderTypeName);
            } else {
                rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
                rootView.findViewById(R.id.ordtype_LinearLayout).setBackground(null);
                rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
                orderType = orderTypeList.get(0);
                setPriceEnabled(isMarketType());

                OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(orderType, AppFacade.getAppContext());
                orderTypeText.setText(AppFacade.getFormattedString(struct.getOrderTypeStringId()));
            }
        } else {
            rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
            rootView.findViewById(R.id.ordtype_LinearLayout).setBackground(null);
            rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
            orderType = defaultOrderType;
            setPriceEnabled(isMarketType());

            OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(orderType, AppFacade.getAppContext());
            orderTypeText.setText(AppFacade.getFormattedString(struct.getOrderTypeStringId()));
        }
    }
    
    /**
     * Hidden for session key "S". Account "---" gets the "---" placeholder with no picker.
     * Otherwise the currency list is copied from AppConfig.symbolsByMarket, keyed by account
     * number. More than one entry gets a picker dialog and the themed background; one entry is
     * fixed as the currency, and none gives "---".
     */
    private void initSettleCcy() {
        if (!AppConfig.sessionKey.equals("S")) {
            rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.VISIBLE);
            
            if (settleCcyList.size() > 0) settleCcyList.clear();
            if (accountNo.equals("---")) {
                settleCcyRow.setBackground(null);
                settleCcyArrow.setVisibility(View.GONE);
                settleCcy = "---";
                settleCcyText.setText("---");
            } else {
                // An account with no entry or an empty list gets the "---" placeholder, as in
                // updateSettleCcy.
                ArrayList<String> ccyList = AppConfig.symbolsByMarket.get(accountNo);
                if (ccyList != null) settleCcyList.addAll(ccyList);
                if (settleCcyList.size() > 1) {
                    settleCcyDialog = new SpinnerDialog(settleCcyList);
                    settleCcyDialog.setListener(this::onSettleCcySelected);
                    
                    settleCcyRow.setBackground(spinnerBackground);
                    settleCcyArrow.setVisibility(View.VISIBLE);
                } else {
                    settleCcyRow.setBackground(null);
                    settleCcyArrow.setVisibility(View.GONE);
                    settleCcy = settleCcyList.isEmpty() ? "---" : settleCcyList.get(0);
                    settleCcyText.setText(settleCcy);
                }
            }
        } else {
            rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.GONE);
        }
    }
    
    /**
     * Order-type codes "M", "D" and "G" are treated as taking no price. This disables the price
     * box, blanks price text in the confirmation and sends price 0.0 to the conflict check.
     */
    private boolean isMarketType() {
        OrderTypeStruct orderType = OrderTypeStruct.getOrderTypeStruct(this.orderType, getActivity());
        return "M".equals(orderType.getOrderTypeCode()) || "D".equals(orderType.getOrderTypeCode()) || "G".equals(orderType.getOrderTypeCode());
    }

    private void onSecurityItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectSecurity((Securities) parent.getItemAtPosition(position));
    }

    /**
     * Posted from init so the code row has a laid-out left position. Width = screen width minus
     * that offset minus 30dp; on a 1080-pixel screen with offset 40 and 30dp = 90 pixels, that
     * gives 950.
     */
    private void adjustDropDownWidth() {
        int maxWidth = AppFacade.getScreenWidth();
        int offset = rootView.findViewById(R.id.code_linearLayout).getLeft();
        int padding = TradeUtil.dpToPx(AppFacade.getCurrentActivity(), 30);

        stockCodeInput.setDropDownWidth(maxWidth - offset - padding);
    }
    
    /**
     * Takes the first suggestion, or null when the adapter is empty, in which case selectSecurity
     * clears the ticket. It then drops focus, hides the soft keyboard and selects the text.
     * Returning true consumes the action.
     */
    private boolean onStockCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        Securities security =
                stockCodeInput.getAdapter().getCount() > 0 ?
                        (Securities) stockCodeInput.getAdapter().getItem(0) : null;

        // select first suggestion
        selectSecurity(security);

        // clear focus
        stockCodeInput.dispatchWindowFocusChanged(false);

        InputMethodManager imm =
                (InputMethodManager)AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);

        stockCodeInput.selectAll();
        return true;
    }

    /**
     * Preferences are read only when savedState is still null; later calls reuse the in-memory
     * copy. A saved order type that is empty keeps the current one. The saved price is restored
     * only for limit-style types. stockCode is rebuilt from the saved record code with "US."
     * removed, and the saved currency is reapplied through updateSettleCcy.
     */
    public void restoreState(){
        if (savedState == null) {
            savedState = new SavedOrderState();
            savedState.stockCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "usStockCode");
            savedState.price = PrefsUtil.getString(AppFacade.getCurrentActivity(), "usStockPrice");
            savedState.qty = PrefsUtil.getString(AppFacade.getCurrentActivity(), "usStockQty");
            savedState.orderTypeCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "usOrderType");
            savedState.settleCcyCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "usSettleCcy");
            savedState.recentStock = PrefsUtil.getObject(AppFacade.getCurrentActivity(), "usRecentSearchStruct");
        }

        if(savedState.recentStock != null) {
            restoreFromSaved(savedState.recentStock);
        }

        stockCodeInput.setText(savedState.stockCode);
        orderType = android.text.TextUtils.isEmpty(savedState.orderTypeCode) ? orderType : savedState.orderTypeCode; // PrefsUtil gives "" when none is saved
        refreshOrderType();
        if(!isMarketType()){
            priceInput.setText(savedState.price);
        }

        qtyInput.setText(savedState.qty);
        if(savedState.recentStock != null && savedState.recentStock.getCode() != null && !savedState.recentStock.getCode().equals(""))
            stockCode = savedState.recentStock.getCode().replace("US.", "");
        if (savedState.settleCcyCode != null) {
            updateSettleCcy(savedState.settleCcyCode);
        }
    }

    /**
     * Empties stockInfo, lastStockCode, price, quantity and the currency, lot and name labels. The
     * quote prices stay until the next clearQuote.
     */
    protected void clearInputs() {
        stockInfo.clear();
        lastStockCode = "";
        priceInput.setText("");
        qtyInput.setText("");

        currencyText.setText("");
        lotText.setText("");
        stockNameText.setText("");
    }

    /**
     * Redraws the quote panel from a saved record, falling back to AppHelper.getStockRecord for
     * missing currency, lot or name. For stockInfo, update type one uses the saved record when it
     * has a board lot and the lookup otherwise. Other update types act only when the lookup
     * succeeds, again preferring the saved record when it has a board lot.
     */
    protected void restoreFromSaved(QuoteRecord record) {
        if (record == null) return;
        
        updateQuote(record);
        QuoteRecord r = AppHelper.getStockRecord(record.getCode());

        if (record.getCurrency() != null) {
            currencyText.setText(TradeUtil.getDisplayName(record.getCurrency().trim()));
        } else if (r != null && r.getCurrency() != null) {
            currencyText.setText(TradeUtil.getDisplayName(r.getCurrency().trim()));
        }

        if (record.getBoardLot() != null && !"".equals(record.getBoardLot())) {
            lotText.setText(" " + record.getBoardLot() + " / "
                    + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
        } else if (r != null) {
            lotText.setText(" " + r.getBoardLot() + " / "
                    + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
        }
        
        if (record.getName() != null) {
            stockNameText.setText(AppHelper.selectByLanguage(record.getNameEng(), record.getNameSc(), record.getNameTc()));
            stockNameText.setVisibility(View.VISIBLE);
        } else if (r != null) {
            stockNameText.setText(AppHelper.selectByLanguage(r.getNameEng(), r.getNameSc(), r.getNameTc()));
            stockNameText.setVisibility(View.VISIBLE);
        }

        if ( UsCoreHelper.isUpdateTypeOne() ) {
            if (record.getBoardLot() != null && !"".equals( record.getBoardLot())) {
                stockInfo.setValuesFromRecent(record);
            } else if (r != null) {
                stockInfo.setValuesFromRecent(r);
            }
        } else {
            if (r != null) {
                if (record.getBoardLot() != null && !"".equals(record.getBoardLot())) {
                    stockInfo.setValuesFromRecent(record);
                } else {
                    stockInfo.setValuesFromRecent(r);
                }
            }
        }
    }

    /**
     * Runs when a different security is picked. It empties the code box, ids and inputs so nothing
     * from the previous security is sent, then closes both keyboards.
     */
    protected void resetOnStockChange() {
        stockCode = "";
        lastStockCode = "";
        priceInput.setText("");
        qtyInput.setText("");

        stockNameText.setText("");
        currencyText.setText("");
        lotText.setText("");

        stockCodeInput.setText("");

        dismissKeypad();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
    }

    /**
     * Copies the ticket into savedState and writes it to preferences. recentStock is refreshed
     * from the MainHelper cache only when the code box is not empty and the cache has the symbol;
     * otherwise the previous record is written again.
     */
    public void saveState() {
        if (savedState == null) savedState = new SavedOrderState();
        
        savedState.stockCode = stockCodeInput.getText().toString();
        savedState.price = priceInput.getText().toString();
        savedState.qty = qtyInput.getText().toString();
        savedState.orderTypeCode = orderType;
        savedState.settleCcyCode = settleCcyText.getText().toString();
        
        if (savedState.recentStock == null) {
            savedState.recentStock = new QuoteRecord();
        }
        
        Editable stockCodeText = stockCodeInput.getEditableText();
        if (stockCodeText != null && !stockCodeText.toString().equals("")) {
            String code = stockCodeInput.getEditableText().toString();
            QuoteRecord r = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(exchangeCode, code));
            if (r != null) {
                savedState.recentStock.setNominal(r.getNominal());
                savedState.recentStock.setBoardLot(r.getBoardLot());
                savedState.recentStock.setCode(r.getCode());
                savedState.recentStock.setCurrency(r.getCurrency());
                savedState.recentStock.setName(r.getName());
                savedState.recentStock.setNameTc(r.getNameTc());
                savedState.recentStock.setNameSc(r.getNameSc());
                savedState.recentStock.setNameEng(r.getNameEng());
                savedState.recentStock.setChgPer(r.getChgPer());
                savedState.recentStock.setPrevClose(r.getPrevClose());
                savedState.recentStock.setQuoteCount(r.getQuoteCount());
                savedState.recentStock.setExRate(r.getExRate());
            }
        }
        
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "usStockCode", stockCodeInput.getText().toString());
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "usStockPrice", priceInput.getText().toString());
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "usStockQty", qtyInput.getText().toString());
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "usOrderType", orderType);
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "usSettleCcy", settleCcyText.getText().toString());
        PrefsUtil.putObject(AppFacade.getCurrentActivity(), "usRecentSearchStruct", savedState.recentStock);
    }
    
    /**
     * Sends every field of orderRequest with the two reply callbacks. The buttons stay disabled
     * until a reply, an error or a dialog cancel re-enables them.
     */
    protected void sendOrder() {
        TradeApi.newOrder(this::onOrderResponse , this::onOrderError , orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(),
                orderRequest.getAccType(), orderRequest.getOrderSide(), orderRequest.getSecId(),orderRequest.getOrderType(),
                orderRequest.getPrice(), orderRequest.getQty(), orderRequest.getConsiderationWarning(), orderRequest.getToCC(), "", orderRequest.getSettleCcy(), orderRequest.getExchangeId(), "0");
        setOrderButtonsEnabled(false);
    }
    
    /**
     * Passes the message to the parent first. Only a non-empty trade status is shown, mapped
     * through UsCoreHelper; the timestamp is only logged.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // quote time and trade status update
        if (msg.what == 11113) {
            Bundle table = msg.getData();
            if (table !=null) {
                String quoteTime = table.getString("TimeStamp");
                String sTradeStatus = table.getString("TradeStatus");
                Logger.info("USQuote","QuoteTime： " + quoteTime);
                Logger.info("USQuote","交易状态： " + sTradeStatus);
                if (!TextUtils.isEmpty(sTradeStatus)) {
                    tradeStatusText.setText(UsCoreHelper.getTradeStatusText(sTradeStatus));
                }
            }
        }
    }
    
    /**
     * Needs the page to be visible and a security to be selected. The panel clear is posted to the
     * handler. removeRequest drops the old subscription and empties the code and field lists
     * before the new code, the "US" market entry and the field ids are added.
     */
    public void requestQuote() {
        if (!isVisible) return;

        if (TextUtils.isEmpty(stockCode)) return;

        mHandler.post(() -> clearQuote());

        lastStockCode = stockCode;
        removeRequest();

        codes.add("US." + stockCode);
        codes.add("US");

        usFieldList.add("1");
        usFieldList.add("34");
        usFieldList.add("36");
        usFieldList.add("40");
        usFieldList.add("52");
        usFieldList.add("53");

        usFieldList.add("302");
        
        sendRequestForTrade(codes, null, true, false, usFieldList, true);
    }
    
    /**
     * Starts from "RTN00001" so a reply without a returnCode reports failure. "-100" goes to the
     * consideration warning, and ccAvailable "Y" goes to the approval dialog; both return without
     * a result dialog. Other codes build a success or failure message, with 20118 adding notional
     * value and order amount, and a reference number is appended when present. Confirming the
     * result dialog runs onResultConfirmed.
     */
    protected void handleOrderResponse(String response) {
        returnCode = "RTN00001";
        Map<?, ?> resultMap = TradeUtil.parseJsonToMap(response);
        String reference = "";
        String toCC = null;
        String notionalValue = "";
        String orderAmount = "";
        if (resultMap.containsKey("returnCode")) {
            returnCode = (String) resultMap.get("returnCode");
            reference = (String) resultMap.get("origOrderId");
            toCC = (String) resultMap.get("ccAvailable");
            notionalValue =resultMap.containsKey("notionalValue") ? (String) resultMap.get("notionalValue") : "";
            orderAmount =resultMap.containsKey("orderAmount") ? (String) resultMap.get("orderAmount") : "";
        }

        if (returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf((String) resultMap.get("exRate")),Double.valueOf((String) resultMap.get("considerationAmount")));
            return;
        }

        if(toCC != null && toCC.equals("Y")){
            showApprovalDialog(returnCode);
            return;
        }
        String title = "";
        String messages = "";
        if (returnCode.equals("0")) {
            title = AppFacade.getFormattedString(R.string.new_order_success);
        } else {
            title = AppFacade.getFormattedString(R.string.trade_alert_title_fail);
            Logger.error("PlaceOrderUSFM", "errorMsg: " + response);
            
            String errorMsg = "";
           
            try {
                errorMsg =  TradeUtil.urlDecodeNewlines(errorMsg); 
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (errorMsg == null || errorMsg.equals("")) {
                if(returnCode.equals("20118")) {
                    errorMsg = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_notional_value_failed,
                            TradeUtil.normalizeNumber(notionalValue), TradeUtil.normalizeNumber(orderAmount),
                            ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), (String) resultMap.get("returnMsg")));
                } else {
                    errorMsg = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed,
                            returnCode, ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), (String) resultMap.get("returnMsg")));
                }
            }

            messages = TradeUtil.unescapeNewlines(errorMsg) + "\n";
        }
        
        if (reference != null && !reference.equals(""))
            messages += (AppFacade.getFormattedString(R.string.OrdTicket_RefNo)) + " : " + reference;
        
        TradeMsgDialog msgDialog;
        msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        msgDialog.setTitle(title);
        TradeUtil.dismissLoadingDialog();
        msgDialog.showMsg(messages);
        msgDialog.setConfirmListener(() -> onResultConfirmed());
    }

    /**
     * Does nothing for session key "S". The list is rebuilt from AppConfig.symbolsByMarket, and
     * the existing dialog is refilled instead of replaced. The empty default passed to
     * updateSettleCcy clears a multi-currency selection unless the list contains an empty entry.
     */
    public void refreshSettleCcyList() {
        if (AppConfig.sessionKey.equals("S")) return;
        if (settleCcyList.size() > 0) settleCcyList.clear();

        if(accountNo != null && !accountNo.equals("---")) {
            ArrayList<String> ccyList = AppConfig.symbolsByMarket.get(accountNo);
            if (ccyList != null) settleCcyList.addAll(ccyList);
            if (settleCcyDialog == null) {
                settleCcyDialog = new SpinnerDialog(settleCcyList);
                settleCcyDialog.setListener(this::onSettleCcySelected);
            } else {
                settleCcyDialog.setItems(settleCcyList);
            }
        }
        updateSettleCcy("");
    }

    /**
     * Binds the views after the parent init. Threshold 1 opens suggestions after one character.
     * Price and quantity are plain text inputs because the custom keypad supplies the characters.
     * applyColors must run before initSettleCcy, which uses spinnerBackground, and initOrderTypes
     * before setListeners, which creates the keypad.
     */
    @Override
    protected void init() {
        super.init();

        stockNameText = rootView.findViewById(R.id.TextView_StockName);
        currencyText = rootView.findViewById(R.id.TextView_Currency);
        lotText = rootView.findViewById(R.id.TextView_Lot);
        bidPriceText = rootView.findViewById(R.id.quote_bid_text);
        nominalPriceText = rootView.findViewById(R.id.quote_nominal_text);
        quoteDiffText = rootView.findViewById(R.id.Ord_QuoteDiff);
        quoteDiffByText = rootView.findViewById(R.id.Ord_QuoteDiffBy);
        askPriceText = rootView.findViewById(R.id.quote_ask_text);
        quoteImage = rootView.findViewById(R.id.Ord_QuoteImg);

        bidRow = rootView.findViewById(R.id.bid_linearLayout);
        nominalRow = rootView.findViewById(R.id.nominal_LinearLayout);
        askRow = rootView.findViewById(R.id.ask_linearLayout);
        codeRow = rootView.findViewById(R.id.code_linearLayout);
        
        priceInput = rootView.findViewById(R.id.EditTextPrice);
        qtyInput = rootView.findViewById(R.id.EditTextQty);
        orderTypeText = rootView.findViewById(R.id.tv_ordertype);
        settleCcyText = rootView.findViewById(R.id.tv_settleCcy);
        settleCcyRow = rootView.findViewById(R.id.settleCcy_LinearLayout);
        settleCcyArrow = rootView.findViewById(R.id.settleCcySpinner_img);
        tradeStatusText = rootView.findViewById(R.id.trade_status);

        stockCodeInput = rootView.findViewById(R.id.EditTextStockCodeGlobal);

        stockCodeInput.setText("");
        stockCodeInput.setThreshold(1);
        stockCodeInput.setDropDownVerticalOffset(3);
        stockCodeInput.setAdapter(new SecuritiesAdapter(AppFacade.getCurrentActivity()));
        stockCodeInput.setOnItemClickListener(this::onSecurityItemClick);
        stockCodeInput.post(this::adjustDropDownWidth);
        ((SecuritiesAdapter)stockCodeInput.getAdapter()).setExchange(exchangeCode);
       
        stockCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);

        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);
        
        AppFacade.setViewSize(bidButton, 80, 40);
        AppFacade.setViewSize(askButton, 80, 40);
        AppFacade.setTextSize(bidButton, 16);
        AppFacade.setTextSize(askButton, 16);

        AppFacade.setTextSize(stockCodeInput, 16);
        AppFacade.setTextSize(priceInput, 16);
        AppFacade.setTextSize(qtyInput, 16);

        AppFacade.setViewSize(rootView.findViewById(R.id.img_select), 20, 20);
        AppFacade.setViewSize(quoteImage, -2, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.settleCcySpinner_img), 20, 20);
        
        applyColors();
        initOrderTypes();
        initSettleCcy();
        setListeners();
        setOrderButtonsEnabled(true);
    }

    /**
     * No currencies for the account shows "---" and removes the picker styling; settleCcy itself
     * keeps its previous value. One currency is fixed and stored. Several show the picker and
     * select defaultCcy when listed, otherwise index -1.
     */
    public void updateSettleCcy(String defaultCcy) {
        if (AppConfig.sessionKey.equals("S")) return;

        ArrayList<String> settleCcyArList = AppConfig.symbolsByMarket.get(accountNo);
        if (settleCcyArList == null || settleCcyArList.size() == 0) {
            settleCcyRow.setBackground(null);
            settleCcyArrow.setVisibility(View.GONE);
            settleCcyText.setText("---");
            return;
        }

        if (settleCcyArList != null) {
            if (settleCcyArList.size() == 1) {
                settleCcyRow.setBackground(null);
                settleCcyArrow.setVisibility(View.GONE);
                settleCcyText.setText(settleCcyArList.get(0));
                settleCcy = settleCcyArList.get(0);
            } else if (settleCcyArList.size() > 1) {
                settleCcyRow.setBackground(spinnerBackground);
                settleCcyArrow.setVisibility(View.VISIBLE);

                if (settleCcyArList.contains(defaultCcy)) {
                    settleCcyDialog.selectItem(defaultCcy);
                } else {
                    settleCcyDialog.setSelectedIndex(-1);
                }
            }
        }
    }

    /**
     * Confirming the keypad commits its input and closes it, which can move focus through
     * onKeypadFocusChanged.
     */
    public void dismissKeypad() {
        if(orderKeypad!= null) orderKeypad.confirmKeyboard();
    }
    
    /**
     * A null item clears the ticket. A security id different from lastStockCode resets all inputs
     * first. The name follows the simplified or traditional Chinese setting, falling back to
     * item.name. The settlement currency defaults to the security's currency, stockInfo is
     * reloaded from the cached record, and a live quote is requested.
     */
    public void selectSecurity(Securities item) {
        if (item == null) {
            clearInputs();
            return;
        }

        if (!item.secId.equals(lastStockCode)) {
            resetOnStockChange();
            lastStockCode = item.secId;
        }

        stockCode = item.secId;

        stockCodeInput.setText(item.secId);

        String name = item.name;

        if (SettingHelper.checkLan(SettingHelper.SC)) {
            name = item.scName;
        } else if (SettingHelper.checkLan(SettingHelper.TC)) {
            name = item.tcName;
        }

        stockNameText.setVisibility(View.VISIBLE);
        stockNameText.setText(name);
        currencyText.setText(item.currency);
        lotText.setText(" " + item.lotSize + " / "
                + AppFacade.getFormattedString(R.string.OrdTicket_Lot));

        updateSettleCcy(item.currency);
        stockInfo.clear();
        QuoteRecord stock = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(item.exchangeId, item.secId));
        stockInfo.setValuesFromRecent(stock);
        stockCodeSet = true;

        requestQuote();
    }
    
    /**
     * An open keypad is closed first and the back press is consumed; otherwise the parent handles
     * it.
     */
    @Override
    public boolean onBackPressed() {
        if (orderKeypad != null) {
            PopupWindow popup = orderKeypad.popup;
            if (popup != null && popup.isShowing()) {
                orderKeypad.confirmKeyboard();
                return true;
            }
        }
       return super.onBackPressed();
    }

    // lifecycle

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent because createView wraps the result. restoreState must follow
        // init, since it fills views that init binds.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket_us, null);
        viewCreated = true;
        sessionId = LoginParams.valueMap.get("sessionId");
        
        init();
        restoreState();
        
        return createView(rootView);
    }
    
    /**
     * Saves before closing the keypad, so the preferences hold the box contents as they stood when
     * the pause began.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveState();
        dismissKeypad();
    }

    /**
     * Marks the page visible before restoreState so updateQuote does not skip the saved quote.
     * Restoring happens only when a saved record with a code exists.
     */
    @Override
    public void onResume() {
        setLoadingVisibility(false);
        isVisible = true;
        if (savedState != null && savedState.recentStock != null && savedState.recentStock.getCode() != null) {
            restoreState();
            lastStockCode = savedState.recentStock.getCode().replace("US.", "");
        }
        super.onResume();
    }

    /**
     * Saves again so the preferences reflect the state at stop even if inputs changed after the
     * pause.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveState();
    }
    
    /**
     * Only the first record is used; onStockInfoReceived discards it unless it matches the current
     * security.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> result) {
        super.refresh(result);
        setLoadingVisibility(false);
        if (result.size() > 0) {
            QuoteRecord record = result.get(0); 
            onStockInfoReceived(record);
        }

    }

    /**
     * Also empties usFieldList, so the next requestQuote adds its field ids to empty lists.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    /**
     * The parent sends first; requestQuote then re-subscribes the current security, if there is
     * one.
     */
    @Override
    public void sendRequest() {
        super.sendRequest();
        setLoadingVisibility(false);
        requestQuote();
    }
    
    /**
     * Visibility is recorded even before the view exists. Becoming visible restores a saved
     * security; becoming hidden drops the quote subscription, saves the ticket and closes the
     * keypad.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        isVisible = isVisibleToUser;
        if (!viewCreated) return;
        
        if (isVisibleToUser) {
            if (savedState != null && savedState.recentStock != null && savedState.recentStock.getCode() != null) {
                lastStockCode = savedState.recentStock.getCode().replace("US.", "");
                restoreState();
            }
        } else {
            removeRequest();
            
            saveState();
            dismissKeypad();
        }
    }
}

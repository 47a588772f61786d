/*
 * Runs a bottom-sheet order ticket that places a new buy or sell order or modifies an existing
 * one, built on the quote subscription machinery of QuoteIntegrate. open() reads the intent extras
 * into fields, binds the inflated layout and shows a PopupWindow. Quote records then arrive
 * through refresh(), which fills the stock header, the price-depth dialog or the alternate-stock
 * display, depending on which is active. The confirm button runs validateOrder, a conflict check
 * and a confirmation dialog, then calls TradeApi through prepareOrderRequest/sendOrderRequest or
 * sendModifyRequest. handleOrderResponse or handleModifyResponse turns the reply into a result
 * dialog or a follow-up prompt, and a prompt can resend the same request with changed flags. Price
 * and quantity exist only as formatted text in two EditTexts, which getPrice and getQty reparse on
 * demand; the text is edited by an in-popup keypad, plus/minus buttons with press-and-hold repeat,
 * and picker lists.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import com.android.volley.VolleyError;
import app.quote7.QuoteRecord;
import app.core2.LoginParams;
import app.core2.SysSettings;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.msgtype.TradeStorage;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ticket state lives in instance fields, and the anonymous listeners below read and write those
 * fields directly. A change to a field therefore takes effect at the next event that reads it, not
 * through an explicit refresh call.
 */
public class TradeBidAskTicket extends QuoteIntegrate {

    /**
     * Static, so the chosen keypad mode (0 = digit pad, 1 = fractional quantity tables) is shared
     * by every ticket instance. showKeyboard restores it the next time the quantity field gains
     * focus.
     */
    private static int keyboardMode;
    /**
     * Formats the three quote-dialog prices with grouping and exactly three decimals; for example
     * 1234.5 becomes "1,234.500".
     */
    private static final NumberFormat fixedPriceFormat = new DecimalFormat("#,###,##0.000");

    // Layout views
    private View rootView;
    private View quoteView;
    private View divider;

    /**
     * Created in show(). It is dismissed by the cancel key and after a successful order or modify,
     * and its dismiss listener removes the ticket's quote subscription.
     */
    public PopupWindow popupWindow;
    /**
     * Checked before a new confirmation is built, so repeated taps on confirm do not stack
     * confirmation dialogs.
     */
    private Dialog confirmDialog;
    private Dialog quoteDialog;
    private Fragment parentFragment;

    LinearLayout mainLayout;
    private LinearLayout modeRow;
    public LinearLayout portfolioSelectRow;
    LinearLayout spinnerRow;
    public LinearLayout orderTypeRow;
    LinearLayout refRow;
    public LinearLayout goodTillDateRow;
    LinearLayout goodTillDateGroup;
    LinearLayout buySellTabRow;
    private LinearLayout accountRow;
    private LinearLayout bidPriceRow;
    private LinearLayout nominalPriceRow;
    private LinearLayout askPriceRow;
    LinearLayout keyboardBack;

    // Switcher/Table
    private ViewSwitcher keyboardSwitcher;
    private TableLayout buyTable;
    private TableLayout sellTable;

    // Top row
    private TransTextView modifyTypeText;
    private TransTextView modifyRefNoText;
    private TransTextView modifyOrderTypeText;
    private TransTextView buyTab;
    private TransTextView sellTab;
    private TransTextView quoteTypeText;
    private TransTextView quoteButton;

    // Quote dialog
    private TransTextView bidPriceButton;
    private TransTextView nominalPriceButton;
    private TransTextView askPriceButton;
    private TransTextView bidPriceLabel;
    private TransTextView nominalPriceLabel;
    private TransTextView askPriceLabel;
    private TransTextView updateTimeText;
    private ImageView closeButton;

    // Stock info
    private TransTextView stockCodeText;
    private AppCompatTextView stockNameText;
    private TransTextView currencyText;
    private TransTextView sharesText;
    private TextView purchasePowerText;
    private TextView sellAllText;

    // Spinner + order type + good till
    TextView spinnerText;
    private TransTextView orderTypeText;
    private TransTextView goodTillDateText;

    // Account picker
    private AccountPicker accountPopup;
    private TransTextView accountNoText;
    SpinnerDialog goodTillDatePicker;
    SpinnerDialog listDialog;

    // Inputs + icons
    public EditText focusedInput;
    private EditText priceInput;
    private EditText qtyInput;
    private ImageView qtyPlusButton;
    private ImageView qtyMinusButton;
    private ImageView pricePlusButton;
    private ImageView priceMinusButton;

    // Buttons
    private TransTextView confirmButton;
    private TransTextView cancelButton;
    private TextView defaultModeTabView;
    private TextView qtyModeTabView;
    Button dtdcButton;
    // Keypad
    Button key1;
    Button key2;
    Button key3;
    Button key4;
    Button key5;
    Button key6;
    Button key7;
    Button key8;
    Button key9;
    Button key0;
    Button searchButton;
    Button doubleZeroButton;

    // Colors
    private int buyBackgroundColor;
    private int sellBackgroundColor;
    private int buyHeaderColor;
    private int sellHeaderColor;
    private int buyStockNameColor;
    private int sellStockNameColor;
    private int buyQuoteColor;
    private int sellQuoteColor;

    /**
     * Last parsed quote values. showQuoteDialog resets them to 0 and updateQuotePrices fills them;
     * tapping a quote row copies the matching value into the price field.
     */
    private double bidPrice;
    private double nominalPrice;
    private double askPrice;

    /**
     * Labels for the four quantity-table rows: the "all" string followed by the three-quarter,
     * half and quarter fraction characters, in the same order as fractionRatios.
     */
    private String[] buyAbleLabels;
    private String[] sellAbleLabels;

    int goodTillDateCount;
    Date tradeDate;
    /**
     * Snapshot of the price and quantity passed in the intent. hasOrderChanged compares the
     * current fields against it, so a modify with identical values is refused.
     */
    private double originalPrice;
    private long originalQty;
    /**
     * Last parsed server return code. The confirm listeners of the result dialogs read this field
     * when tapped, not when created, so a later response changes what an earlier open dialog acts
     * on.
     */
    private String returnCode;
    private Dialog unusedPlaceholder;

    /**
     * Set from the EXCHANGE_CODE extra. When true, many branches switch: exact-price tick rules
     * (getPriceUp/getPriceDown), the fixed "L" order type, unpadded stock codes and no
     * good-till-date.
     */
    public Boolean isAShare = Boolean.FALSE;
    String exchangeCode = "HKG";
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * transferRequest holds the amount from the last order response. It is copied into
     * pendingTransfer, which is sent with the order, only after the user accepts the transfer
     * prompt; the confirmation OK button resets pendingTransfer to "0".
     */
    String transferRequest = "0";
    private String pendingTransfer = "0";
    /**
     * Entry context from the SRC extra, default 1. setSourceVisibility, validateOrder,
     * prepareOrderRequest and showOrderConfirm each branch on values 1 to 6 to decide which rows
     * show and where the account comes from.
     */
    private int sourceType = 1;
    /**
     * Order type code of an existing order, empty for new ones. When non-empty it fixes the order
     * type and hides the picker; "A" or "M" makes getPrice return 0.
     */
    private String queueType = "";
    /**
     * "N" places a new order; any other value takes the modify path for refNo. isMarketOrder
     * specifically checks for "M".
     */
    private String orderAction = "N";
    private String refNo = "";
    /**
     * Side of the order, "B" or "S". updateBidAskTabs recolours the whole ticket from it and picks
     * which quantity table is visible.
     */
    private String bidAsk = "B";
    private String stockCode = "";
    /**
     * Account forced by the ACCOUNT extra. Null means the account is read from the on-screen
     * account text.
     */
    private String accountId = null;
    /**
     * GTD extra of an order being modified. An empty value is shown as today in the read-only
     * label and in the modify confirmation.
     */
    String goodTillDate = null;
    private double initialPrice = 0.0;
    private int initialQty = 0;
    /**
     * From the SET_NOMINAL_PRICE extra. In bindViews it forces a fresh quote request, and
     * applyStockRecord then fills the price with the nominal price instead of any intent price.
     */
    private boolean useNominalPrice = false;
    private String dtdcStock = "";
    /**
     * tradeCodes/tradeFields are the subscription for the ticket's stock, and
     * quoteCodes/quoteFields the one for the depth dialog. Each pair is passed to removeRequest
     * before it is refilled, so only one subscription of each kind is live.
     */
    private List<String> tradeCodes = new ArrayList<>();
    private List<String> tradeFields = new ArrayList<>();
    private List<String> quoteCodes = new ArrayList<>();
    private List<String> quoteFields = new ArrayList<>();
    /**
     * stockInfo describes the ticket's own stock and is cleared when the popup is dismissed.
     * dtdcStockInfo holds the alternate stock shown after the dtdc button is tapped.
     */
    private StockInfoStruct stockInfo = new StockInfoStruct();
    private StockInfoStruct dtdcStockInfo = new StockInfoStruct();
    /**
     * Posts the hold-to-repeat runnables to the looper of the thread that built the ticket.
     */
    private Handler handler = new Handler();
    /**
     * Hold-to-repeat flags: a long press sets one, and a finger-up or the following click clears
     * it. A repeater reposts itself only while its flag is true; buyRepeating governs price-plus
     * and sellRepeating governs price-minus.
     */
    private boolean sellRepeating = false;
    private boolean buyRepeating = false;
    private boolean qtyMinusRepeating = false;
    private boolean qtyPlusRepeating = false;
    /**
     * dtdcActive tracks which of the two stocks the dtdc button currently shows.
     * stockCodeRequested routes the next refresh() record to applyDtdcStock instead of
     * applyStockRecord.
     */
    boolean dtdcActive = false;
    boolean stockCodeRequested = false;
    /**
     * -2 marks that no account has been chosen yet; in that case bindViews falls back to the login
     * account on first open.
     */
    private int selectedAccount = -2;
    protected int goodTillDateIndex = 0;
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    /**
     * These flags let applyStockRecord prefill price and quantity only once per display. The
     * dismiss listener in show() sets them back to true.
     */
    private boolean firstPriceFill = true;
    private boolean firstQtyFill = true;
    private boolean isSellAll = false;
    /**
     * Records whether opening the account picker hid modeRow, so the picker's dismiss listener
     * restores that row only in that case.
     */
    private boolean goodTillDateRowHidden = false;
    /**
     * Fractions for the four quantity-table rows: all, three quarters, half and quarter. Their
     * order matches buyAbleLabels and sellAbleLabels.
     */
    private double[] fractionRatios = {1.0, 0.75, 0.5, 0.25};

    // Repeaters run while a plus/minus button is held down
    private Runnable pricePlusRepeater = new Runnable() {
        @Override
        public void run() {
            double price = getPrice();
            double newPrice = isAShare.booleanValue() ? TradeUtil.getPriceUp(stockInfo.getSpreadType(), price)
                    : TradeUtil.getNearestPriceUp(stockInfo.getSpreadType(), price);
            setTextAtEnd(priceInput, priceFormat.format(newPrice));
            if (buyRepeating) {
                handler.postDelayed(this, 80L);
            }
        }
    };
    /**
     * Mirror of the price-plus repeater. It steps down with getPriceDown or getNearestPriceDown
     * and repeats while sellRepeating stays true.
     */
    private Runnable priceMinusRepeater = new Runnable() {
        @Override
        public void run() {
            double price = getPrice();
            double newPrice = isAShare.booleanValue() ? TradeUtil.getPriceDown(stockInfo.getSpreadType(), price)
                    : TradeUtil.getNearestPriceDown(stockInfo.getSpreadType(), price);
            setTextAtEnd(priceInput, priceFormat.format(newPrice));
            if (sellRepeating) {
                handler.postDelayed(this, 80L);
            }
        }
    };
    /**
     * Each run moves the quantity to the next lot multiple using the lot size in stockInfo and
     * regroups the text. It repeats every 80 ms while qtyPlusRepeating stays true.
     */
    private Runnable qtyPlusRepeater = new Runnable() {
        @Override
        public void run() {
            int qty = TradeUtil.getNextLotMultiple(getQty(), stockInfo.getLotSize());
            setTextAtEnd(qtyInput, qtyFormat.format(qty));
            if (qtyPlusRepeating) {
                handler.postDelayed(this, 80L);
            }
        }
    };
    /**
     * Mirror of the quantity-plus repeater, stepping to the previous lot multiple while
     * qtyMinusRepeating stays true.
     */
    private Runnable qtyMinusRepeater = new Runnable() {
        @Override
        public void run() {
            int qty = TradeUtil.getPreviousLotMultiple(getQty(), stockInfo.getLotSize());
            setTextAtEnd(qtyInput, qtyFormat.format(qty));
            if (qtyMinusRepeating) {
                handler.postDelayed(this, 80L);
            }
        }
    };
    /**
     * Shared click handler, chosen by view id, for the 00/decimal key, backspace, Next, order type
     * row, cancel, confirm, side tabs, quote button, good-till row and keypad mode tabs. The digit
     * keys get their own listeners in bindViews.
     */
    View.OnClickListener keyclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // This key doubles as a decimal point. focusListener sets its text to "00" while
            // quantity is focused and to "." while price is focused, so the text decides what it
            // does.
            if (id == R.id.keyboard_00) {
                String keyText = doubleZeroButton.getText().toString();
                if (keyText.equals("00")) {
                    if (focusedInput != null) {
                        // After appending, only qtyInput is reparsed and regrouped. For example
                        // "1,000" plus "00" becomes "1,00000", which getQty reads as 100000 and
                        // writes back as "100,000".
                        focusedInput.append(keyText);
                        int qty = getQty();
                        qtyInput.setText(qtyFormat.format(qty));
                        moveCursorToEnd();
                    }
                } else if (keyText.equals(".") && !focusedInput.getText().toString().contains(".")) {
                    if (focusedInput != null) {
                        focusedInput.append(keyText);
                    }
                }
            } else if (id == R.id.keyboard_back) {
                if (focusedInput == null) {
                    return;
                }
                // Backspace deletes the selected range, or the single character before the cursor
                // when nothing is selected. With the cursor at position 0 nothing is deleted.
                int start = focusedInput.getSelectionStart();
                int end = focusedInput.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        focusedInput.getText().delete(start - 1, end);
                    }
                } else {
                    focusedInput.getText().delete(start, end);
                }
            } else if (id == R.id.keyboard_search) {
                if (focusedInput == null) {
                    return;
                }
                // The Next key swaps focus between price and quantity. requestFocus triggers
                // focusListener, which reformats the field just left and switches the keypad to
                // match.
                focusedInput.clearFocus();
                if (focusedInput == priceInput) {
                    focusedInput = qtyInput;
                } else if (focusedInput == qtyInput) {
                    focusedInput = priceInput;
                }
                focusedInput.requestFocus();
            } else if (id == R.id.order_type_ll) {
                showOrderTypePicker();
            } else if (id == R.id.cancel) {
                popupWindow.dismiss();
            } else if (id == R.id.confirm) {
                submitOrder();
            } else if (id == R.id.tab_buy) {
                bidAsk = "B";
                updateBidAskTabs();
                // On the buy tab, a sell-all ticket resets quantity to one lot. Switching back to
                // sell restores the quantity passed in the intent.
                if (isSellAll && stockInfo.getLotSize() != 0) {
                    qtyInput.setText(qtyFormat.format(stockInfo.getLotSize()));
                }
            } else if (id == R.id.tab_sell) {
                bidAsk = "S";
                updateBidAskTabs();
                if (isSellAll && initialQty > 0) {
                    qtyInput.setText(qtyFormat.format(initialQty));
                }
            } else if (id == R.id.order_quote) {
                showQuoteDialog();
            } else if (id == R.id.goodTillDate_ll) {
                // The good-till-date picker is created only for new orders outside A-shares, hence
                // the null check.
                Dialog dialog = goodTillDatePicker;
                if (dialog != null && !dialog.isShowing()) {
                    goodTillDatePicker.show();
                }
            } else if (view.getId() == R.id.keyboardMode_default) {
                if (keyboardSwitcher.getDisplayedChild() != 0) {
                    setKeyboardMode(0);
                }
            } else if (view.getId() == R.id.keyboardMode_qty && keyboardSwitcher.getDisplayedChild() != 1) {
                setKeyboardMode(1);
                updateAbleQuantities();
            }
        }
    };
    /**
     * Position of the chosen order type in OrderTypeStruct's list. The initial 1 is replaced in
     * bindViews before it is used.
     */
    private int orderTypeIndex = 1;
    /**
     * When a field gains focus, the other field is reparsed and reformatted; for example a loose
     * price "12.5" becomes "12.500" once the user moves to quantity. Market-type orders skip the
     * price reformat because their price field is blank and disabled.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                EditText input = (EditText) view;
                focusedInput = input;
                if (input == qtyInput) {
                    if (!isMarketOrder()) {
                        double price = getPrice();
                        priceInput.setText(priceFormat.format(price));
                    }
                    doubleZeroButton.setText("00");
                    showKeyboard(true);
                } else if (focusedInput == priceInput) {
                    int qty = getQty();
                    qtyInput.setText(qtyFormat.format(qty));
                    doubleZeroButton.setText(".");
                    showKeyboard(false);
                }
                // Refreshes the step-list caption for the newly focused field and rebinds the list
                // row.
                bindQueueSpinner(spinnerText);
                moveCursorToEnd();
            }
        }
    };
    private double bidPriceTemp = -1.0;
    String defaultExchange = "HKG";
    private String spinnerValueText = "";
    /**
     * Number of steps the picker list builds on each side of the current value. The same number
     * appears in the spinner caption.
     */
    private int qtyStepCountDefault = 50;
    private int priceStepCountDefault = 50;
    /**
     * While false, showPickerList reverses its list so the highest value comes first.
     */
    private boolean listAscending = false;

    /**
     * Handles nominal, ask and bid in turn. A null field keeps the previous value, an unparsable
     * one becomes 0, and the matching button is refreshed with three decimals either way. The
     * update time is shown only for A-shares.
     */
    private void updateQuotePrices(QuoteRecord record) {
        bidPriceTemp = -1.0d;
        if (record.getNominal() != null) {
            try {
                nominalPrice = Double.parseDouble(record.getNominal());
            } catch (NumberFormatException e) {
                nominalPrice = 0.0;
            }
        }
        nominalPriceButton.setText(fixedPriceFormat.format(nominalPrice));
        if (record.getAsk() != null) {
            try {
                askPrice = Double.parseDouble(record.getAsk());
            } catch (NumberFormatException e) {
                askPrice = 0.0;
            }
        }
        askPriceButton.setText(fixedPriceFormat.format(askPrice));
        if (record.getBid() != null) {
            try {
                bidPrice = Double.parseDouble(record.getBid());
            } catch (NumberFormatException e) {
                bidPrice = 0.0;
            }
        }
        bidPriceButton.setText(fixedPriceFormat.format(bidPrice));
        if (isAShare) {
            updateTimeText.setText(record.getTimestamp());
        }
    }

    /**
     * Stores the mode in the static field and switches the ViewSwitcher only if it shows another
     * child. It then gives the matching tab the selected colour and makes the other transparent.
     */
    private void setKeyboardMode(int mode) {
        keyboardMode = mode;
        if (keyboardSwitcher.getDisplayedChild() != mode) {
            keyboardSwitcher.setDisplayedChild(mode);
        }
        if (mode == 0) {
            defaultModeTabView.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
            qtyModeTabView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            defaultModeTabView.setBackgroundColor(Color.TRANSPARENT);
            qtyModeTabView.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
        }
    }

    /**
     * Copies a quote record into stockInfo and the header views; a null record is ignored. Codes
     * outside A-shares are zero-padded to five digits, for example "5" becomes "00005".
     */
    private void applyStockRecord(QuoteRecord record) {
        if (record == null) {
            return;
        }
        stockInfo.setValuesFromRecent(record);
        if (isAShare) {
            stockInfo.setStockCode(stockCode);
        } else {
            stockInfo.setStockCode(TradeUtil.padLeftZeros(stockCode, 5));
        }
        // Price prefill order: an intent price above zero wins. Otherwise the record's nominal
        // price is used if SET_NOMINAL_PRICE was given. Otherwise the field is left as it is.
        if (firstPriceFill) {
            firstPriceFill = false;
            if (initialPrice > 0) {
                priceInput.setText(priceFormat.format(initialPrice));
            } else if (useNominalPrice && record.getNominal() != null) {
                priceInput.setText(priceFormat.format(TradeUtil.parseDoubleOrDefault(record.getNominal(), 0.0d)));
            }
        }
        moveCursorToEnd();
        stockCodeText.setText(stockInfo.getStockCode());
        stockNameText.setText(stockInfo.getStockName());
        if (!"".equals(stockInfo.getCurrency())) {
            currencyText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
        }
        // With a known lot size, the quantity caption shows it, and a ticket without an intent
        // quantity starts at one lot, for example 500 for a lot of 500.
        if (stockInfo.getLotSize() != 0) {
            sharesText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Qty) + "(" + stockInfo.getLotSize() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot) + ")");
            // Prefill qty with lot size on first load
            if (firstQtyFill) {
                firstQtyFill = false;
                if (initialQty <= 0) {
                    qtyInput.setText(qtyFormat.format(stockInfo.getLotSize()));
                }
            }
        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast: price,
     * quantity, order type, then account. The order type comes from queueType when one is set,
     * from orderTypeIndex for a new order, or is fixed at "L" for A-shares.
     */
    private boolean validateOrder() {
        OrderTypeStruct orderTypeStruct = null;
        if (queueType == null || queueType.equals("")) {
            if (!isAShare) {
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
            } else {
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct("L", parentFragment.getActivity());
            }
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
        }

        // Price is checked only for limit-style orders, since "A" and "M" codes and market orders
        // carry no price. A-shares need a positive price that isValidPrice accepts; other markets
        // need a price that isTickAligned accepts.
        if (!orderTypeStruct.getOrderTypeCode().equals("A") &&
                !orderTypeStruct.getOrderTypeCode().equals("M") && !isMarketOrder()) {
            double price = getPrice();
            if (isAShare) {
                if (price <= 0.0d || !TradeUtil.isValidPrice(stockInfo.getSpreadType(), price)) {
                    Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (!TradeUtil.isTickAligned(stockInfo.getSpreadType(), price)) {
                Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        int qty = getQty();
        // By Java precedence this reads (isAShare && qty <= 0) || !isValidQuantity. The lot-size
        // check therefore applies in every market, and the positive-quantity check is added only
        // for A-shares.
        if (isAShare && qty <= 0 || !TradeUtil.isValidQuantity(qty, stockInfo.getLotSize())) {
            Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
            // Selecting the quantity text lets the next key press replace it outright.
            qtyInput.selectAll();
            return false;
        }

        if (orderTypeStruct.getOrderTypeCode().equals("")) {
            Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.RTN00202), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only new orders from sources other than 2, 3 and 5 need an account on screen. Those
        // sources take the account from accountId or AppConfig.userId when prepareOrderRequest
        // builds the request.
        if (orderAction.equals("N")
                && sourceType != 3
                && sourceType != 2
                && sourceType != 5
                && TradeUtil.isEmptyValue(accountNoText.getText().toString())) {
            Toast noAccountAlert = Toast.makeText(parentFragment.getActivity(), AppFacade.getFormattedString(R.string.trade_alert_placeorder_noselectedaccount), Toast.LENGTH_SHORT);
            // Offsets the toast vertically by 20% of the container height.
            noAccountAlert.setMargin(0.0f, 0.2f);
            noAccountAlert.show();
            return false; // no account selected
        }
        return true;
    }

    /**
     * Shows the buy or sell quantity table with its header and hides the other. A side value other
     * than "B" or "S" leaves visibility unchanged.
     */
    private void showAbleSection(String bidAsk2) {
        if (bidAsk2.equals("B")) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.VISIBLE);
            buyTable.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.GONE);
            sellTable.setVisibility(View.GONE);
        } else if (bidAsk2.equals("S")) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.GONE);
            buyTable.setVisibility(View.GONE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.VISIBLE);
            sellTable.setVisibility(View.VISIBLE);
        }
    }

    // UI + rendering
    private void setQuoteStyle(String status) {
        if ("DL".equals(status)) {
            TradeUtil.setRoundedBackground(bidPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            TradeUtil.setRoundedBackground(nominalPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            TradeUtil.setRoundedBackground(askPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            bidPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
            nominalPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
            askPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
        } else {
            TradeUtil.setRoundedBackground(bidPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            TradeUtil.setRoundedBackground(nominalPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            TradeUtil.setRoundedBackground(askPriceRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            bidPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
            nominalPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
            askPriceLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
        }
    }

    /**
     * Recolours every side-dependent view from bidAsk and ends by showing the matching quantity
     * table. It sets images on the plus/minus button fields, so it must run after
     * bindPriceQtyButtons.
     */
    private void updateBidAskTabs() {
        if ("B".equals(bidAsk)) {
            refRow.setBackgroundColor(buyHeaderColor);
            modifyTypeText.setText(AppFacade.getFormattedString(R.string.modOrd_bid_title));
            mainLayout.setBackgroundColor(buyBackgroundColor);
            divider.setBackgroundColor(buyHeaderColor);
            buyTab.setBackgroundColor(buyHeaderColor);
            sellTab.setBackgroundColor(AppFacade.resolveColor(R.color.disable));
            stockCodeText.setTextColor(buyStockNameColor);
            stockNameText.setTextColor(buyStockNameColor);
            confirmButton.setText(AppFacade.getFormattedString(R.string.buy));
            priceMinusButton.setImageResource(R.drawable.btn_buy_minus);
            pricePlusButton.setImageResource(R.drawable.btn_buy_add);
            qtyMinusButton.setImageResource(R.drawable.btn_buy_minus);
            qtyPlusButton.setImageResource(R.drawable.btn_buy_add);
            AppFacade.setViewBackground(confirmButton, AppFacade.getDrawableById(R.drawable.trade_quote_keyb_bid_bg));
            quoteButton.setTextColor(buyQuoteColor);
            AppFacade.setViewBackground(quoteButton, AppFacade.getDrawableById(R.drawable.trade_bid_quote_btn_bg));
        } else {
            refRow.setBackgroundColor(sellHeaderColor);
            modifyTypeText.setText(AppFacade.getFormattedString(R.string.modOrd_ask_title));
            mainLayout.setBackgroundColor(sellBackgroundColor);
            divider.setBackgroundColor(sellHeaderColor);
            buyTab.setBackgroundColor(AppFacade.resolveColor(R.color.disable));
            sellTab.setBackgroundColor(sellHeaderColor);
            stockCodeText.setTextColor(sellStockNameColor);
            stockNameText.setTextColor(sellStockNameColor);
            confirmButton.setText(AppFacade.getFormattedString(R.string.sell));
            priceMinusButton.setImageResource(R.drawable.btn_sell_minus);
            pricePlusButton.setImageResource(R.drawable.btn_sell_add);
            qtyMinusButton.setImageResource(R.drawable.btn_sell_minus);
            qtyPlusButton.setImageResource(R.drawable.btn_sell_add);
            AppFacade.setViewBackground(confirmButton, AppFacade.getDrawableById(R.drawable.trade_quote_keyb_ask_bg));
            quoteButton.setTextColor(sellQuoteColor);
            AppFacade.setViewBackground(quoteButton, AppFacade.getDrawableById(R.drawable.trade_ask_quote_btn_bg));
        }
        showAbleSection(bidAsk);
    }

    /**
     * Validates first, then does nothing while a confirmation is already showing. A new order is
     * checked against open orders with hasConflictingOrder using the picker's order type. A modify
     * uses queueType and is rejected with a toast when price and quantity still match the
     * originals.
     */
    private void submitOrder() {
        if (!validateOrder()) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        orderAction.equals("M");
        double price = getPrice();
        String bidAsk2 = bidAsk.equals("B") ? "B" : "S";
        // A forced account from the intent takes precedence over the on-screen account text.
        String account = accountId == null ? accountNoText.getText().toString() : accountId;
        if (orderAction.equals("N")) {
            // check conflicting order for new
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
            if (TradeUtil.hasConflictingOrder(exchangeCode, bidAsk2, stockCode, price, account, orderTypeStruct.getOrderTypeCode())) {
                TradeUtil.showDirectTradeMsg();
                return;
            }
            showOrderConfirm(null);
        } else {
            if (hasOrderChanged()) {
                OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
                if (TradeUtil.hasConflictingOrder(exchangeCode, bidAsk2, stockCode, price, account, orderTypeStruct.getOrderTypeCode())) {
                    TradeUtil.showDirectTradeMsg();
                } else {
                    showOrderConfirm(null);
                }
            } else {
                String title = AppFacade.getFormattedString(R.string.modOrd_no_change);
                Toast.makeText(rootView.getContext(), title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the caption around the step count for the focused field. If neither input is focused,
     * the previous caption is returned unchanged.
     */
    private String buildSpinnerValue() {
        if (focusedInput == priceInput) {
            spinnerValueText = AppFacade.getFormattedString(R.string.orderSpinnerValue_left) + " " + priceStepCountDefault + " " + AppFacade.getFormattedString(R.string.orderSpinnerValue_price_right);
        } else if (focusedInput == qtyInput) {
            spinnerValueText = AppFacade.getFormattedString(R.string.orderSpinnerValue_left) + " " + qtyStepCountDefault + " " + AppFacade.getFormattedString(R.string.orderSpinnerValue_qty_right);
        }
        return spinnerValueText;
    }

    /**
     * Shown when the server answers "-100". It puts the server's threshold beside the order value
     * in HKD; order value = qty × price × exRate, multiplied by 1000 for JPY outside A-shares. For
     * example 2,000 × 1.5 × 0.05 = 150, shown as 150,000 for JPY. Setting the flag to "N" means
     * any resend carries the acceptance.
     */
    private void showConsiderationWarning(double exRate, double considerationAmount) {
        TradeUtil.dismissLoadingDialog();
        double orderAmount = getQty() * getPrice() * exRate;
        String markets = stockInfo.getCurrency();
        if (!(markets == null || isAShare.booleanValue() || !markets.equals("JPY"))) {
            orderAmount *= 1000.0d;
        }
        orderRequest.setConsiderationWarning("N");
        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.consideration_continue_yes), AppFacade.getFormattedString(R.string.consideration_continue_no));
        msgDialog.showMsg(AppFacade.getFormattedString(R.string.consideration_warning) + " : HKD " + TradeUtil.formatWholeNumber(considerationAmount)
                + "\n" + AppFacade.getFormattedString(R.string.consideration_order) + " : HKD " + TradeUtil.formatWholeNumber(orderAmount)
                + "\n" + AppFacade.getFormattedString(R.string.consideration_continue_hint));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                // New orders resend the orderRequest that prepareOrderRequest already filled.
                // Modifies call modifyOrder directly with the current field values and the updated
                // flags.
                if (orderAction.equals("N")) {
                    sendOrderRequest();
                    return;
                }
                TradeApi.modifyOrder(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleModifyResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TradeUtil.showNetErrorDialog();
                    }
                }, LoginParams.valueMap.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
            }
        });
        // Declining only closes the dialog; nothing is sent.
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    /**
     * Shown when a response has ccAvailable "Y". Return codes 20008 and 20024 get their own titles
     * and any other code gets a blank title. Accepting sets toCC to "Y" and resends the same way
     * as the consideration dialog, keeping the current consideration flag.
     */
    private void showApprovalDialog(String returnCode2) {
        TradeUtil.dismissLoadingDialog();
        String title = " ";
        if (returnCode2.equals("20008")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_08) + "(" + returnCode2 + ")";
        } else if (returnCode2.equals("20024")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_24) + "(" + returnCode2 + ")";
        }
        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setTitle(title);
        msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.approval_dialog_toCC), AppFacade.getFormattedString(R.string.approval_dialog_cancel));
        msgDialog.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                orderRequest.setToCC("Y");
                if (orderAction.equals("N")) {
                    sendOrderRequest();
                    return;
                }
                TradeApi.modifyOrder(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleModifyResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TradeUtil.showNetErrorDialog();
                    }
                }, LoginParams.valueMap.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    // Data loading/commands
    private void bindDtdcButton() {
        dtdcButton = (Button) rootView.findViewById(R.id.dtdc_btn);
        if (dtdcStock == null || dtdcStock.equals("")) {
            dtdcButton.setVisibility(View.GONE);
        } else {
            dtdcButton.setVisibility(View.VISIBLE);
        }
        dtdcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dtdcActive) {
                    stockCode = String.valueOf(Integer.parseInt(dtdcStock));
                    stockCodeText.setText(dtdcStock);
                    QuoteRecord record = MainHelper.getStockInfo(String.valueOf(Integer.parseInt(dtdcStock)));
                    // When the alternate stock is not cached, a quote request is sent, and
                    // stockCodeRequested routes the answer to applyDtdcStock through refresh().
                    if (record == null) {
                        requestStockForTrade(String.valueOf(Integer.parseInt(dtdcStock)));
                    } else {
                        stockNameText.setText(record.getName());
                        currencyText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Price) + "(" + record.getCurrency() + ")");
                    }
                    dtdcActive = true;
                    return;
                }
                // Switching back restores the original stock from stockInfo and pads its code to
                // five digits again.
                stockCode = String.valueOf(Integer.parseInt(stockInfo.getStockCode()));
                stockCodeText.setText(TradeUtil.padLeftZeros(stockCode, 5));
                stockNameText.setText(stockInfo.getStockName());
                currencyText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
                dtdcActive = false;
            }
        });
    }

    /**
     * Every field is given either the extra or a default, so state from a previous open() is
     * overwritten. The intent must carry an extras bundle.
     */
    private void readIntentExtras(Intent intent) {
        BaseBundle bundle = intent.getExtras();

        if (bundle.containsKey("BID_ASK")) {
            bidAsk = bundle.getString("BID_ASK");
        } else {
            bidAsk = "B";
        }
        if (bundle.containsKey("STOCK_CODE")) {
            stockCode = bundle.getString("STOCK_CODE");
        } else {
            exchangeCode = "HKG";
            stockCode = "";
        }
        if (bundle.containsKey("EXCHANGE_CODE")) {
            exchangeCode = bundle.getString("EXCHANGE_CODE");
            // An exchange other than ASHG or HKG leaves isAShare as it was.
            if (exchangeCode.equals("ASHG")) {
                isAShare = Boolean.TRUE;
            } else if (exchangeCode.equals("HKG")) {
                isAShare = Boolean.FALSE;
            }
        } else {
            exchangeCode = "HKG";
            isAShare = Boolean.FALSE;
        }
        if (bundle.containsKey("GTD")) {
            goodTillDate = bundle.getString("GTD");
        } else {
            goodTillDate = "";
        }
        if (bundle.containsKey("QTY")) {
            initialQty = bundle.getInt("QTY");
        } else {
            initialQty = 0;
        }
        // The originals for hasOrderChanged are taken here, before any user edit.
        originalQty = initialQty;
        if (bundle.containsKey("SET_NOMINAL_PRICE")) {
            useNominalPrice = bundle.getBoolean("SET_NOMINAL_PRICE");
        } else {
            useNominalPrice = false;
        }
        // An explicit PRICE is ignored when SET_NOMINAL_PRICE is true, which leaves
        // applyStockRecord to fill the nominal price instead.
        if (!useNominalPrice && bundle.containsKey("PRICE")) {
            initialPrice = bundle.getDouble("PRICE");
        } else {
            initialPrice = 0.0d;
        }
        originalPrice = initialPrice;
        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }
        if (bundle.containsKey("ORDER_ACTION")) {
            orderAction = bundle.getString("ORDER_ACTION");
        } else {
            orderAction = "N";
        }
        if (bundle.containsKey("REF_NO")) {
            refNo = bundle.getString("REF_NO");
        } else {
            refNo = "";
        }
        if (bundle.containsKey("DTDC_STOCK")) {
            dtdcStock = bundle.getString("DTDC_STOCK");
        } else {
            dtdcStock = "";
        }
        if (bundle.containsKey("SRC")) {
            sourceType = bundle.getInt("SRC");
        } else {
            sourceType = 1;
        }
        if (bundle.containsKey("ACCOUNT")) {
            accountId = bundle.getString("ACCOUNT");
        } else {
            accountId = null;
        }
        if (bundle.containsKey("IS_SELL_ALL")) {
            isSellAll = bundle.getBoolean("IS_SELL_ALL");
        } else {
            isSellAll = false;
        }
    }

    /**
     * Builds a list of valid prices or quantities centred on the focused field's value and opens
     * it on that value; choosing an entry writes it back to the field. includeExchange carries
     * isAShare and selects both the record lookup key and the tick rules.
     */
    private void showPickerList(EditText focusedInput2, boolean includeExchange) {
        QuoteRecord record;
        if (includeExchange) {
            record = MainHelper.getStockInfo((String) app.trade2.AppConfig.exchangePrefixMap.get(exchangeCode) + stockCode);
        } else {
            record = MainHelper.getStockInfo(TradeUtil.trimLeadingZeros(stockCode));
        }
        ArrayList<String> values = new ArrayList<>();
        String title = "";
        int currentIndex = 0;
        // Without a cached record there are no tick or lot rules, so the list holds only "0".
        if (record == null) {
            if (focusedInput == qtyInput) {
                values.add("0");
                title = AppFacade.getFormattedString(R.string.OrdTicket_Qty);
            } else if (focusedInput == priceInput) {
                values.add("0");
                title = AppFacade.getFormattedString(R.string.OrdTicket_Price);
            }
        } else {
            String currentValue = focusedInput2.getText().toString();
            int spreadType = TradeUtil.parseIntOrDefault(record.getSpreadType(), 0);
            int lotSize = TradeUtil.parseIntOrDefault(record.getBoardLot(), 0);

            if (focusedInput == qtyInput) {
                int qty;
                if (!"".equals(currentValue)) {
                    try {
                        qty = qtyFormat.parse(currentValue).intValue();
                    } catch (ParseException pe) {
                        qty = Integer.parseInt(currentValue);
                    }
                } else {
                    qty = 0;
                }
                // A quantity off the lot grid is first raised to the next lot multiple, so every
                // entry lies on the grid.
                if (!TradeUtil.isValidQuantity(qty, lotSize)) {
                    qty = TradeUtil.getNextLotMultiple(qty, lotSize);
                }
                values.add(0, qtyFormat.format(qty));

                // Lower values are prepended one lot at a time and stop early once a value
                // repeats, which is where getPreviousLotMultiple stops going down. currentIndex
                // then marks the centre value.
                int lower = qty;
                for (int i = 0; i < qtyStepCountDefault; ++i) {
                    lower = TradeUtil.getPreviousLotMultiple(lower, lotSize);
                    long lowerValue = lower;
                    if (values.contains(qtyFormat.format(lowerValue))) {
                        break;
                    }
                    values.add(0, qtyFormat.format(lowerValue));
                }
                currentIndex = values.size() - 1;
                for (int i = 0; i < qtyStepCountDefault; ++i) {
                    qty = TradeUtil.getNextLotMultiple(qty, lotSize);
                    values.add(qtyFormat.format(qty));
                }
                title = AppFacade.getFormattedString(R.string.OrdTicket_Qty);
            } else if (focusedInput == priceInput) {
                double price;
                if (!"".equals(currentValue)) {
                    try {
                        price = priceFormat.parse(currentValue).doubleValue();
                    } catch (ParseException pe) {
                        price = Double.parseDouble(currentValue);
                    }
                } else {
                    price = 0.0d;
                }
                // An invalid A-share price is raised with getPriceUp; in other markets an
                // unaligned price snaps to the next tick with getNearestPriceUp.
                if (includeExchange) {
                    if (!TradeUtil.isValidPrice(spreadType, price)) {
                        price = TradeUtil.getPriceUp(spreadType, price);
                    }
                } else if (!TradeUtil.isTickAligned(spreadType, price)) {
                    price = TradeUtil.getNearestPriceUp(spreadType, price);
                }
                values.add(0, priceFormat.format(price));

                double lower = price;
                for (int i = 0; i < priceStepCountDefault; ++i) {
                    double previous;
                    if (includeExchange) {
                        previous = TradeUtil.getPriceDown(spreadType, lower);
                    } else {
                        previous = TradeUtil.getNearestPriceDown(spreadType, lower);
                    }
                    // Stepping down stops as soon as the price no longer changes, at the lowest
                    // price the tick rules allow.
                    if (lower == previous) {
                        break;
                    }
                    values.add(0, priceFormat.format(previous));
                    lower = previous;
                }
                currentIndex = values.size() - 1;
                for (int i = 0; i < priceStepCountDefault; ++i) {
                    if (includeExchange) {
                        price = TradeUtil.getPriceUp(spreadType, price);
                    } else {
                        price = TradeUtil.getNearestPriceUp(spreadType, price);
                    }
                    values.add(priceFormat.format(price));
                }
                title = AppFacade.getFormattedString(R.string.OrdTicket_Price);
            }

            // Reversing keeps the selection on the same value, because index i becomes size − i −
            // 1. With 2 lower values the centre is at 2; adding 50 higher values makes size 53,
            // and the reversed index is 53 − 2 − 1 = 50.
            if (!listAscending) {
                ArrayList<String> copiedValues = new ArrayList<>();
                int totalSize = values.size();
                for (int i = totalSize - 1; i >= 0; --i) {
                    copiedValues.add(values.get(i));
                }
                currentIndex = totalSize - currentIndex - 1;
                values = copiedValues;
            }
        }

        listDialog = new SpinnerDialog(values, title);
        listDialog.show();
        listDialog.setSelectedIndex(currentIndex);
        listDialog.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int position, String value) {
                focusedInput.setText(value);
                focusedInput.setSelection(value.length());
            }
        });
    }

    /**
     * Resolves the eight side colours from the current activity's theme, in the same order as
     * attrIds; a missing attribute gives -1. After recycle() the TypedArray must not be read
     * again.
     */
    private void loadTicketColors() {
        int[] attrIds = new int[]{R.attr.com_talrotia_ticket_buy_bg, R.attr.com_talrotia_ticket_sell_bg, R.attr.com_talrotia_ticket_buy_header, R.attr.com_talrotia_ticket_sell_header, R.attr.com_talrotia_ticket_buy_stockname, R.attr.com_talrotia_ticket_sell_stockname, R.attr.com_talrotia_ticket_buy_quote, R.attr.com_talrotia_ticket_sell_quote};
        TypedArray ta = AppFacade.getCurrentActivity().obtainStyledAttributes(attrIds);
        buyBackgroundColor = ta.getColor(0, -1);
        sellBackgroundColor = ta.getColor(1, -1);
        buyHeaderColor = ta.getColor(2, -1);
        sellHeaderColor = ta.getColor(3, -1);
        buyStockNameColor = ta.getColor(4, -1);
        sellStockNameColor = ta.getColor(5, -1);
        buyQuoteColor = ta.getColor(6, -1);
        sellQuoteColor = ta.getColor(7, -1);
        ta.recycle();
    }

    /**
     * Wires the inflated layout in a fixed order: keypad, header, account picker, keypad mode
     * tables, source rows, dtdc button, plus/minus buttons and side colours, inputs, order type,
     * then stock data and good-till-date. Later steps use views bound earlier; for example the
     * modify branch disables the plus/minus buttons.
     */
    private void bindViews(View rootView2) {
        key1 = (Button) rootView2.findViewById(R.id.keyboard_1);
        key2 = (Button) rootView2.findViewById(R.id.keyboard_2);
        key3 = (Button) rootView2.findViewById(R.id.keyboard_3);
        key4 = (Button) rootView2.findViewById(R.id.keyboard_4);
        key5 = (Button) rootView2.findViewById(R.id.keyboard_5);
        key6 = (Button) rootView2.findViewById(R.id.keyboard_6);
        key7 = (Button) rootView2.findViewById(R.id.keyboard_7);
        key8 = (Button) rootView2.findViewById(R.id.keyboard_8);
        key9 = (Button) rootView2.findViewById(R.id.keyboard_9);
        key0 = (Button) rootView2.findViewById(R.id.keyboard_0);
        doubleZeroButton = (Button) rootView2.findViewById(R.id.keyboard_00);
        AppFacade.setTextSize(key1, 18.0f);
        AppFacade.setTextSize(key2, 18.0f);
        AppFacade.setTextSize(key3, 18.0f);
        AppFacade.setTextSize(key4, 18.0f);
        AppFacade.setTextSize(key5, 18.0f);
        AppFacade.setTextSize(key6, 18.0f);
        AppFacade.setTextSize(key7, 18.0f);
        AppFacade.setTextSize(key8, 18.0f);
        AppFacade.setTextSize(key9, 18.0f);
        AppFacade.setTextSize(key0, 18.0f);
        AppFacade.setTextSize(doubleZeroButton, 18.0f);
        keyboardBack = (LinearLayout) rootView2.findViewById(R.id.keyboard_back);
        searchButton = (Button) rootView2.findViewById(R.id.keyboard_search);
        AppFacade.setTextSize(searchButton, 20.0f);
        Button[] keyButtons = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
        // The array index equals the digit, so each listener's captured digit matches its key.
        for (int i = 0; i < 10; i++) {
            final int digit = i;
            keyButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (focusedInput != null) {
                        // In the quantity field a digit replaces any selection, is inserted at the
                        // cursor, and the whole value is regrouped. The cursor then moves by the
                        // change in length: "1,000" with the cursor at 5, plus "0", gives
                        // "10,000", length 5→6, cursor 6.
                        if (focusedInput == qtyInput) {
                            int beforeLength = focusedInput.getText().toString().length();
                            String value = (String) ((Button) view).getText();
                            int start = focusedInput.getSelectionStart();
                            int end = focusedInput.getSelectionEnd();
                            if (end != start) {
                                focusedInput.getText().delete(start, end);
                            }
                            focusedInput.getText().insert(start, value);
                            int qty = getQty();
                            qtyInput.setText(qtyFormat.format(qty));
                            int cursorPosition = start + (focusedInput.getText().toString().length() - beforeLength);
                            // A computed position of 0 or less is moved to 1.
                            if (cursorPosition > 0) {
                                focusedInput.setSelection(cursorPosition);
                            } else {
                                focusedInput.setSelection(1);
                            }
                        } else {
                            // The price field takes digits only at its end, whatever the cursor
                            // position.
                            focusedInput.append(String.valueOf(digit));
                        }
                    }
                }
            });
        }
        doubleZeroButton.setOnClickListener(this.keyclick);
        // Price counts as focused first, so this key starts as a decimal point.
        doubleZeroButton.setText(".");
        keyboardBack.setOnClickListener(this.keyclick);
        searchButton.setOnClickListener(this.keyclick);
        searchButton.setText(AppFacade.getFormattedString(R.string.com_talrotia_next));
        this.buySellTabRow = (LinearLayout) rootView2.findViewById(R.id.ll_buy_sell_tab);
        this.modifyTypeText = (TransTextView) rootView2.findViewById(R.id.modify_type);
        this.modifyRefNoText = (TransTextView) rootView2.findViewById(R.id.modify_refNo);
        this.modifyOrderTypeText = (TransTextView) rootView2.findViewById(R.id.modify_order_type);
        this.orderTypeRow = (LinearLayout) rootView2.findViewById(R.id.order_type_ll);
        this.goodTillDateRow = (LinearLayout) rootView2.findViewById(R.id.goodTillDate_ll);
        this.refRow = (LinearLayout) rootView2.findViewById(R.id.ll_refON);
        this.divider = rootView2.findViewById(R.id.divider);
        this.buyTab = (TransTextView) rootView2.findViewById(R.id.tab_buy);
        this.sellTab = (TransTextView) rootView2.findViewById(R.id.tab_sell);
        this.stockCodeText = (TransTextView) rootView2.findViewById(R.id.stock_code);
        this.stockCodeText.setText(TradeUtil.padLeftZeros(stockCode, 5));
        this.stockNameText = (AppCompatTextView) rootView2.findViewById(R.id.stock_name);
        this.currencyText = (TransTextView) rootView2.findViewById(R.id.currency);
        this.sharesText = (TransTextView) rootView2.findViewById(R.id.shares);
        this.confirmButton = (TransTextView) rootView2.findViewById(R.id.confirm);
        this.cancelButton = (TransTextView) rootView2.findViewById(R.id.cancel);
        this.mainLayout = (LinearLayout) rootView2.findViewById(R.id.main_ll);
        this.quoteButton = (TransTextView) rootView2.findViewById(R.id.order_quote);
        // The quote button shows the real-time label when the inherited isSS flag is set, when the
        // stock is an A-share, or when isRT is set with an account id other than "0"; otherwise it
        // shows the delayed label.
        if (!isSS && !this.isAShare && (!isRT || MainHelper.getAccountId().equals("0"))) {
            this.quoteButton.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
        } else {
            this.quoteButton.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
        }
        this.accountRow = (LinearLayout) rootView2.findViewById(R.id.account_ll);
        this.accountNoText = (TransTextView) rootView2.findViewById(R.id.acc_no);
        this.accountPopup = new AccountPicker(MainHelper.getAccountIds());
        // On selection, source 6 keeps the account in this ticket only; other sources write it to
        // the shared AppConfig.userId.
        this.accountPopup.setSelectListener(new AccountPicker.SelectListener() {
            @Override
            public void onSelected(int index, String account) {
                selectedAccount = index;
                accountNoText.setText(account);
                if (sourceType == 6) {
                    TradeBidAskTicket.this.accountId = account;
                } else {
                    AppConfig.userId = account;
                }
            }
        });
        this.accountPopup.setDismissListener(new AccountPicker.DismissListener() {
            @Override
            public void onDismiss() {
                if (goodTillDateRowHidden) {
                    goodTillDateRowHidden = false;
                    modeRow.setVisibility(View.VISIBLE);
                }
                keyboardSwitcher.setVisibility(View.VISIBLE);
            }
        });
        // With more than one account the row opens a picker. While the picker is open the keypad,
        // and the mode row if it was visible, are hidden; the dismiss listener above shows them
        // again.
        if (MainHelper.getAccountIds().size() != 1) {
            rootView2.findViewById(R.id.acc_select).setVisibility(View.VISIBLE);
            rootView2.findViewById(R.id.account_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!accountPopup.isShowing()) {
                        if (modeRow.getVisibility() == View.VISIBLE) {
                            goodTillDateRowHidden = true;
                            modeRow.setVisibility(View.GONE);
                        }
                        keyboardSwitcher.setVisibility(View.GONE);
                        accountPopup.show(parentFragment.getView(), true);
                    }
                }
            });

            // Initial account: the forced account for source 6, the login account on first use
            // (selectedAccount still -2), otherwise the last shared selection in AppConfig.userId.
            if (sourceType == 6 && accountId != null) {
                accountNoText.setText(accountId);
            } else if (selectedAccount == -2) {
                selectedAccount = TradeUtil.selectLoginId(accountNoText);
                accountPopup.selectIndex(selectedAccount);
            } else {
                accountPopup.selectAccount(AppConfig.userId);
            }
        } else {
            // A single account needs no picker and is written straight to AppConfig.userId.
            rootView2.findViewById(R.id.acc_select).setVisibility(View.GONE);
            selectedAccount = TradeUtil.selectLoginId(accountNoText);
            AppConfig.userId = accountNoText.getText().toString();
        }
        AppFacade.setTextSize(this.modifyTypeText, 18.0f);
        AppFacade.setTextSize(this.modifyRefNoText, 16.0f);
        AppFacade.setTextSize(this.modifyOrderTypeText, 16.0f);
        AppFacade.setTextSize(this.buyTab, 18.0f);
        AppFacade.setTextSize(this.sellTab, 18.0f);
        AppFacade.setTextSize(this.modifyOrderTypeText, 18.0f);
        AppFacade.setTextSize(this.stockCodeText, 18.0f);
        AppFacade.setTextSize(this.stockNameText, 18.0f);
        AppFacade.setTextSize(this.currencyText, 18.0f);
        AppFacade.setTextSize(this.sharesText, 18.0f);
        AppFacade.setTextSize(this.confirmButton, 16.0f);
        AppFacade.setTextSize(this.cancelButton, 16.0f);
        AppFacade.setTextSize(this.accountNoText, 18.0f);
        AppFacade.setTextSize(rootView2.findViewById(R.id.goodTillDate_title), 16.0f);
        this.modeRow = (LinearLayout) rootView2.findViewById(R.id.modeRow);
        this.defaultModeTabView = (TextView) rootView2.findViewById(R.id.keyboardMode_default);
        this.qtyModeTabView = (TextView) rootView2.findViewById(R.id.keyboardMode_qty);
        this.keyboardSwitcher = (ViewSwitcher) rootView2.findViewById(R.id.viewSwitcher);
        this.purchasePowerText = (TextView) rootView2.findViewById(R.id.keyboard_pp);
        this.sellAllText = (TextView) rootView2.findViewById(R.id.keyboard_sell_all);
        this.buyTable = (TableLayout) rootView2.findViewById(R.id.buyTable);
        this.sellTable = (TableLayout) rootView2.findViewById(R.id.sellTable);
        rootView2.findViewById(R.id.keyboardMode_qty_line).setVisibility(View.GONE);
        this.buyAbleLabels = new String[]{AppFacade.getFormattedString(R.string.buy_able_all), "\u00be", "\u00bd", "\u00bc"};
        this.sellAbleLabels = new String[]{AppFacade.getFormattedString(R.string.sell_able_all), "\u00be", "\u00bd", "\u00bc"};
        this.defaultModeTabView.setOnClickListener(this.keyclick);
        this.qtyModeTabView.setOnClickListener(this.keyclick);
        AppFacade.setTextSize(rootView2.findViewById(R.id.buy_able_title), 14.0f);
        AppFacade.setTextSize(rootView2.findViewById(R.id.sell_able_title), 14.0f);
        AppFacade.setTextSize(this.purchasePowerText, 14.0f);
        AppFacade.setTextSize(this.sellAllText, 14.0f);
        // setSourceVisibility changes refRow, accountRow, buySellTabRow and the modify texts, so
        // it must run after they are bound.
        setSourceVisibility();
        bindDtdcButton();
        bindPriceQtyButtons();
        updateBidAskTabs();
        this.buyTab.setOnClickListener(this.keyclick);
        this.sellTab.setOnClickListener(this.keyclick);
        this.quoteButton.setOnClickListener(this.keyclick);
        this.priceInput = (EditText) rootView2.findViewById(R.id.trade_price);
        this.qtyInput = (EditText) rootView2.findViewById(R.id.trade_qty);
        AppFacade.setTextSize(this.qtyInput, 16.0f);
        AppFacade.setTextSize(this.priceInput, 16.0f);
        // Only a positive intent price is shown. Otherwise the field stays empty so
        // applyStockRecord may fill it.
        if (initialPrice > 0.0d) {
            this.priceInput.setText(priceFormat.format(initialPrice));
        } else {
            this.priceInput.setText("");
        }
        if (initialQty > 0) {
            this.qtyInput.setText(qtyFormat.format(initialQty));
        }
        AppFacade.configureEditText(this.qtyInput);
        AppFacade.configureEditText(this.priceInput);
        moveCursorToEnd();
        this.spinnerRow = (LinearLayout) rootView2.findViewById(R.id.tableRowSpinner);
        this.spinnerText = (TextView) rootView2.findViewById(R.id.tv_key);
        AppFacade.setTextSize(this.spinnerText, 18.0f);
        AppFacade.setViewSize(rootView2.findViewById(R.id.tv_arro), 20, 20);
        this.priceInput.setOnFocusChangeListener(this.focusListener);
        this.qtyInput.setOnFocusChangeListener(this.focusListener);
        // Price is treated as focused before any focus event, so the spinner caption and the 00
        // key start in price mode.
        this.focusedInput = this.priceInput;
        bindQueueSpinner(this.spinnerText);
        // Taps repeat the focus work because a tap on a field that already has focus raises no
        // focus change.
        this.priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedInput = priceInput;
                showKeyboard(false);
                bindQueueSpinner(spinnerText);
            }
        });
        this.qtyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedInput = qtyInput;
                showKeyboard(true);
                bindQueueSpinner(spinnerText);
            }
        });
        this.portfolioSelectRow = (LinearLayout) rootView2.findViewById(R.id.por_select_ll);
        this.orderTypeText = (TransTextView) rootView2.findViewById(R.id.order_type);
        AppFacade.setTextSize(this.orderTypeText, 16.0f);
        AppFacade.setViewSize(rootView2.findViewById(R.id.img_select), 20, 20);
        OrderTypeStruct orderTypeStruct2;
        // Order type: A-shares are fixed at "L" and shown read-only, and other new orders use the
        // picker. Modifies show queueType read-only and, for "A" or "M", blank and lock the price
        // and its buttons.
        if ("".equals(queueType)) {
            if (isAShare) {
                this.modifyOrderTypeText.setVisibility(View.VISIBLE);
                this.orderTypeRow.setVisibility(View.GONE);
                orderTypeStruct2 = OrderTypeStruct.getOrderTypeStruct("L", parentFragment.getActivity());
                orderTypeIndex = orderTypeStruct2.getOrderTypePosition();
            } else {
                // A new order outside A-shares starts from the order type index held in
                // app.trade2.AppConfig.retryCount.
                orderTypeIndex = app.trade2.AppConfig.retryCount;
                this.modifyOrderTypeText.setVisibility(View.GONE);
                this.orderTypeRow.setVisibility(View.VISIBLE);
                orderTypeStruct2 = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
                this.orderTypeRow.setOnClickListener(this.keyclick);
            }
        } else {
            this.modifyOrderTypeText.setVisibility(View.VISIBLE);
            this.orderTypeRow.setVisibility(View.GONE);
            orderTypeStruct2 = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
            orderTypeIndex = orderTypeStruct2.getOrderTypePosition();
            if (orderTypeStruct2.getOrderTypeCode().equals("A") || orderTypeStruct2.getOrderTypeCode().equals("M")) {
                priceInput.setText("");
                priceInput.setEnabled(false);
                pricePlusButton.setEnabled(false);
                priceMinusButton.setEnabled(false);
            }
        }
        this.orderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct2.getOrderTypeStringId()));
        this.modifyOrderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct2.getOrderTypeStringId()));
        this.confirmButton.setOnClickListener(this.keyclick);
        this.cancelButton.setOnClickListener(this.keyclick);
        // A cached record with a name fills the header at once. Otherwise, or when the nominal
        // price is wanted, a quote is requested and refresh() completes the header.
        if (!"".equals(stockCode)) {
            QuoteRecord record;
            if (isAShare) {
                record = MainHelper.getStockInfo((String) app.trade2.AppConfig.exchangePrefixMap.get(exchangeCode) + stockCode);
            } else {
                record = MainHelper.getStockInfo(TradeUtil.trimLeadingZeros(stockCode));
            }
            if (useNominalPrice || record == null || TradeUtil.isEmptyValue(record.getName())) {
                requestQuote(false);
            } else {
                applyStockRecord(record);
            }
        }
        this.goodTillDateText = (TransTextView) rootView2.findViewById(R.id.goodTillDate);
        this.goodTillDateGroup = (LinearLayout) rootView2.findViewById(R.id.goodTillDate_Group);
        TransTextView onlyGoodTillDate = (TransTextView) rootView2.findViewById(R.id.only_goodTillDate);
        AppFacade.setTextSize(this.goodTillDateText, 16.0f);
        AppFacade.setViewSize(rootView2.findViewById(R.id.goodTillDate_select), 20, 20);
        AppFacade.setTextSize(onlyGoodTillDate, 16.0f);
        if (this.isAShare) {
            this.goodTillDateGroup.setVisibility(View.GONE);
        } else {
            // New orders offer the number of days in the SysSettings GOOD_TILL_DATE entry. A count
            // of 1 or less shows a fixed "today" label; a larger count shows a picker over
            // buildGoodTillDates. Modifies show the existing date read-only, with empty meaning
            // today.
            if (orderAction.equals("N")) {
                this.goodTillDateGroup.setVisibility(View.VISIBLE);
                this.goodTillDateIndex = 0;
                int count = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.GOOD_TILL_DATE));
                this.goodTillDateCount = count;
                String[] tradingDates;
                if (count > 1) {
                    tradingDates = buildGoodTillDates(count);
                    this.goodTillDateRow.setVisibility(View.VISIBLE);
                    onlyGoodTillDate.setVisibility(View.GONE);
                } else {
                    tradingDates = new String[]{AppFacade.getFormattedString(R.string.goodTillDate_today)};
                    this.goodTillDateRow.setVisibility(View.GONE);
                    onlyGoodTillDate.setVisibility(View.VISIBLE);
                }
                this.goodTillDateText.setText(tradingDates[this.goodTillDateIndex]);
                this.goodTillDatePicker = new SpinnerDialog(tradingDates, true);
                this.goodTillDateRow.setOnClickListener(this.keyclick);
                this.goodTillDatePicker.setListener(new SpinnerDialog.SelectionListener() {
                    @Override
                    public void onSelected(int index, String value) {
                        goodTillDateIndex = index;
                        goodTillDateText.setText(value);
                    }
                });
            } else {
                this.goodTillDateGroup.setVisibility(View.VISIBLE);
                this.goodTillDateRow.setVisibility(View.GONE);
                onlyGoodTillDate.setVisibility(View.VISIBLE);
                if (goodTillDate.equals("")) {
                    onlyGoodTillDate.setText(AppFacade.getFormattedString(R.string.goodTillDate_today));
                } else {
                    onlyGoodTillDate.setText(TradeUtil.formatDateYmd(goodTillDate));
                }
            }
        }
    }

    /**
     * Sources 1 and 4 show the account row, and 4 also the buy/sell tabs. Source 2 shows the
     * reference row with refNo; 3 shows the tabs and hides the account row. Source 5 shows the
     * reference row with the liquidate caption; 6 shows the account row but locks it when an
     * account was forced. Other values change nothing.
     */
    private void setSourceVisibility() {
        switch (sourceType) {
            case 1:
                accountRow.setVisibility(View.VISIBLE);
                break;

            case 2:
                refRow.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.GONE);
                modifyRefNoText.setText("(" + refNo + ")");
                break;

            case 3:
                accountRow.setVisibility(View.GONE);
                buySellTabRow.setVisibility(View.VISIBLE);
                break;

            case 4:
                buySellTabRow.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.VISIBLE);
                break;

            case 5:
                refRow.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.GONE);
                modifyTypeText.setVisibility(View.GONE);
                modifyRefNoText.setText(AppFacade.getFormattedString(R.string.portfolio_liquidate));
                break;

            case 6:
                accountRow.setVisibility(View.VISIBLE);
                if (!TradeUtil.isEmptyValue(accountId)) {
                    accountRow.setOnClickListener(null);
                    rootView.findViewById(R.id.acc_select).setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * When SettingHelper.buttonType is not 0, each plus field is bound to the view with the minus
     * id and the reverse, so the two actions swap places. Each button gets a long press that
     * starts its repeater after 300 ms, a touch listener that stops it on finger-up, and a click
     * that steps once.
     */
    private void bindPriceQtyButtons() {
        if (SettingHelper.buttonType == 0) {
            this.pricePlusButton = (ImageView) rootView.findViewById(R.id.btn_price_plus);
            this.priceMinusButton = (ImageView) rootView.findViewById(R.id.btn_price_minus);
            this.qtyPlusButton = (ImageView) rootView.findViewById(R.id.btn_qty_plus);
            this.qtyMinusButton = (ImageView) rootView.findViewById(R.id.btn_qty_minus);
        } else {
            this.pricePlusButton = (ImageView) rootView.findViewById(R.id.btn_price_minus);
            this.priceMinusButton = (ImageView) rootView.findViewById(R.id.btn_price_plus);
            this.qtyPlusButton = (ImageView) rootView.findViewById(R.id.btn_qty_minus);
            this.qtyMinusButton = (ImageView) rootView.findViewById(R.id.btn_qty_plus);
        }
        AppFacade.setViewSize(pricePlusButton, 30, 30);
        AppFacade.setViewSize(priceMinusButton, 30, 30);
        AppFacade.setViewSize(qtyPlusButton, 30, 30);
        AppFacade.setViewSize(qtyMinusButton, 30, 30);
        this.pricePlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && buyRepeating) {
                    buyRepeating = false;
                    handler.removeCallbacks(pricePlusRepeater);
                }
                // Returning false lets the view continue its own touch handling, so long-press and
                // click detection still run.
                return false;
            }
        });
        this.qtyPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyPlusRepeating = true;
                handler.postDelayed(qtyPlusRepeater, 300L);
                return false;
            }
        });
        this.qtyMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyMinusRepeating = true;
                handler.postDelayed(qtyMinusRepeater, 300L);
                return false;
            }
        });
        this.pricePlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buyRepeating = true;
                handler.postDelayed(pricePlusRepeater, 300L);
                return false;
            }
        });
        this.priceMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && sellRepeating) {
                    sellRepeating = false;
                    handler.removeCallbacks(priceMinusRepeater);
                }
                return false;
            }
        });
        this.priceMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sellRepeating = true;
                handler.postDelayed(priceMinusRepeater, 300L);
                return false;
            }
        });
        this.pricePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a repeat is still flagged when the click arrives, the click only stops the
                // repeat and adds no step.
                if (buyRepeating) {
                    buyRepeating = false;
                    handler.removeCallbacks(pricePlusRepeater);
                    return;
                }
                double price = getPrice();
                double newPrice = isAShare.booleanValue() ? TradeUtil.getPriceUp(stockInfo.getSpreadType(), price)
                        : TradeUtil.getNearestPriceUp(stockInfo.getSpreadType(), price);
                setTextAtEnd(priceInput, priceFormat.format(newPrice));
            }
        });
        this.priceMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sellRepeating) {
                    sellRepeating = false;
                    handler.removeCallbacks(priceMinusRepeater);
                    return;
                }
                double price = getPrice();
                double newPrice = isAShare.booleanValue() ? TradeUtil.getPriceDown(stockInfo.getSpreadType(), price)
                        : TradeUtil.getNearestPriceDown(stockInfo.getSpreadType(), price);
                setTextAtEnd(priceInput, priceFormat.format(newPrice));
            }
        });
        this.qtyPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && qtyPlusRepeating) {
                    qtyPlusRepeating = false;
                    handler.removeCallbacks(qtyPlusRepeater);
                }
                return false;
            }
        });
        this.qtyPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyPlusRepeating) {
                    qtyPlusRepeating = false;
                    handler.removeCallbacks(qtyPlusRepeater);
                    return;
                }
                int qty = TradeUtil.getNextLotMultiple(getQty(), stockInfo.getLotSize());
                setTextAtEnd(qtyInput, qtyFormat.format(qty));
            }
        });
        this.qtyMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && qtyMinusRepeating) {
                    qtyMinusRepeating = false;
                    handler.removeCallbacks(qtyMinusRepeater);
                }
                return false;
            }
        });
        this.qtyMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyMinusRepeating) {
                    qtyMinusRepeating = false;
                    handler.removeCallbacks(qtyMinusRepeater);
                    return;
                }
                int qty = TradeUtil.getPreviousLotMultiple(getQty(), stockInfo.getLotSize());
                setTextAtEnd(qtyInput, qtyFormat.format(qty));
            }
        });
    }

    /**
     * Returns false for every A-share. Modifies take the order type from queueType and new orders
     * from the picker index; the codes "A" and "M" count as market orders.
     */
    private boolean isMarketOrder() {
        if (isAShare) {
            return false;
        }
        OrderTypeStruct orderTypeStruct;
        if (orderAction.equals("M")) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
        }
        return "A".equals(orderTypeStruct.getOrderTypeCode()) || "M".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Compares the current fields against the intent values. getQty writes "0" into an empty
     * quantity field as a side effect.
     */
    private boolean hasOrderChanged() {
        return originalPrice != getPrice() || originalQty != getQty();
    }

    /**
     * Quantity focus shows the mode row and restores the last mode, rebuilding the tables when
     * that mode is 1. Price focus hides the row and forces the digit pad.
     */
    private void showKeyboard(boolean isQtyInput) {
        if (isQtyInput) {
            this.modeRow.setVisibility(View.VISIBLE);
            setKeyboardMode(keyboardMode);
            if (keyboardMode == 1) {
                updateAbleQuantities();
            }
        } else {
            this.modeRow.setVisibility(View.GONE);
            if (this.keyboardSwitcher.getDisplayedChild() != 0) {
                this.keyboardSwitcher.setDisplayedChild(0);
            }
        }
    }

    /**
     * Replaces the inherited codes/fieldList subscription with the given code. Field ids are
     * listed only when the stock is not cached.
     */
    private void requestStockForTrade(String stockCode2) {
        this.stockCodeRequested = true;
        removeRequest(this.codes, this.fieldList);
        String code = String.valueOf(stockCode2);
        this.codes.clear();
        this.codes.add(code);
        this.fieldList.clear();
        if (MainHelper.getStockInfo(code) == null) {
            this.fieldList.add("2");
            this.fieldList.add("3");
            this.fieldList.add("4");
            this.fieldList.add("84");
            this.fieldList.add("85");
            this.fieldList.add("201");
        }
        sendRequestForTrade(this.codes, this.fieldList, false);
    }

    /**
     * Subscribes the ticket's own stock, first removing the previous trade subscription. For ASHG
     * the "ASHG." prefix is removed and toExchangeSymbol supplies the code; codes ends up equal to
     * tradeCodes.
     */
    private void requestQuote(boolean isValidInput) {
        removeRequest(this.tradeCodes, this.tradeFields);
        String code = TradeUtil.buildSymbolCode(exchangeCode, stockCode);
        if (exchangeCode.equals("ASHG")) {
            code = TradeUtil.toExchangeSymbol(code.replace("ASHG.", ""));
        }
        this.codes.add(code);
        this.tradeCodes.clear();
        this.tradeCodes.add(code);
        this.codes.clear();
        this.codes.addAll(this.tradeCodes);
        this.tradeFields.clear();
        this.tradeFields.add("2");
        this.tradeFields.add("3");
        this.tradeFields.add("4");
        this.tradeFields.add("34");
        this.tradeFields.add("84");
        this.tradeFields.add("85");
        this.tradeFields.add("201");
        sendRequestForTrade(this.tradeCodes, this.tradeFields, isValidInput);
    }

    /**
     * Subscribes the depth fields for the quote dialog and returns early with no stock code. The
     * dialog's dismiss listener removes this subscription.
     */
    private void requestDepth() {
        String code;
        if ("".equals(stockCode)) {
            return;
        }
        removeRequest(this.quoteCodes, this.quoteFields);
        String code2 = TradeUtil.buildSymbolCode(exchangeCode, stockCode);
        if (this.exchangeCode.equals("ASHG")) {
            code = TradeUtil.toExchangeSymbol(code2.replace("ASHG.", ""));
        } else {
            code = code2;
        }
        this.quoteFields.clear();
        this.quoteFields.add("34");
        this.quoteFields.add("53");
        this.quoteFields.add("52");
        this.quoteCodes.clear();
        this.quoteCodes.add(code);
        this.codes.addAll(this.quoteCodes);
        sendRequestForTrade(this.quoteCodes, this.quoteFields, true);
    }

    /**
     * Moves the cursor to the end of whichever input has focus, if either does.
     */
    private void moveCursorToEnd() {
        if (this.priceInput != null && this.priceInput.isFocused()) {
            this.priceInput.setSelection(this.priceInput.getText().toString().length());
        } else if (this.qtyInput != null && this.qtyInput.isFocused()) {
            this.qtyInput.setSelection(this.qtyInput.getText().toString().length());
        }
    }

    /**
     * Builds and shows the popup anchored to the bottom of the parent fragment's view.
     */
    private void show() {
        // The popup is full width and wrap-content tall. It is shown at the bottom.
        this.popupWindow = new PopupWindow(this.rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal drops the stock subscription and clears stockInfo. It also resets the
                // first-fill flags so the next display prefills again.
                removeRequest(tradeCodes, tradeFields);
                tradeCodes.clear();
                tradeFields.clear();
                stockInfo.clear();
                firstPriceFill = true;
                firstQtyFill = true;
            }
        });
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touch support lets a tap outside the popup
        // close it.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        this.popupWindow.showAtLocation(this.parentFragment.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The selection is placed after setText, so the cursor ends up at the end of the new text.
     */
    private void setTextAtEnd(EditText editText, String text) {
        int length = text.length();
        editText.setText(text);
        editText.setSelection(length, length);
    }

    /**
     * Opens with the current index selected. Choosing "A" or "M" clears and locks the price and
     * its buttons; any other type unlocks them.
     */
    private void showOrderTypePicker() {
        SpinnerDialog orderTypeDialog = new SpinnerDialog(true);
        orderTypeDialog.setSelectedIndex(this.orderTypeIndex);
        orderTypeDialog.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int position, String value) {
                orderTypeIndex = position;
                orderTypeText.setText(value);
                OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
                if (orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                    priceInput.setText("");
                    priceInput.setEnabled(false);
                    pricePlusButton.setEnabled(false);
                    priceMinusButton.setEnabled(false);
                    return;
                }
                priceInput.setEnabled(true);
                pricePlusButton.setEnabled(true);
                priceMinusButton.setEnabled(true);
            }
        });
        orderTypeDialog.show();
    }

    /**
     * Each call replaces the row's listener. The listener reads focusedInput when tapped, so the
     * list follows whichever field has focus at that moment.
     */
    private void bindQueueSpinner(TextView spinnerText) {
        spinnerText.setText(buildSpinnerValue());
        this.spinnerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerList(focusedInput, isAShare);
            }
        });
    }

    /**
     * Shows the alternate stock in the header without touching stockInfo, then clears
     * stockCodeRequested so later refreshes return to applyStockRecord.
     */
    private void applyDtdcStock(QuoteRecord record) {
        if (record == null) {
            return;
        }
        this.dtdcStockInfo.setValuesFromRecent(record);
        this.dtdcStockInfo.setStockCode(TradeUtil.padLeftZeros(this.dtdcStock, 5));
        String stockCode2 = this.dtdcStockInfo.getStockCode();
        this.stockNameText.setText(this.dtdcStockInfo.getStockName());
        this.stockCodeText.setText(TradeUtil.padLeftZeros(stockCode2, 5));
        this.currencyText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Price) + "(" + this.dtdcStockInfo.getCurrency() + ")");
        this.stockCodeRequested = false;
    }

    /**
     * Entry point. readIntentExtras and loadTicketColors must run before bindViews, which reads
     * the fields they set; show() comes last because it needs the bound root view.
     */
    public void open(Fragment fragment, Intent intent) {
        super.init();
        rootView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_ticket, (ViewGroup) null);
        parentFragment = fragment;
        readIntentExtras(intent);
        loadTicketColors();
        bindViews(rootView);
        show();
    }

    /**
     * Accepts a JSON object, a delimited string split by splitAndDecode, or the literal
     * "RTN00001". Returns true only when code "0" produced the success dialog. The consideration,
     * approval and transfer prompts return false and may resend the order themselves.
     */
    public boolean handleOrderResponse(String respStr) {
        returnCode = "RTN00001";
        boolean isSuccess = true;
        boolean status = false;
        String ccCode = null;
        Map respMap;
        String refNo2;
        String dtdcStock2;
        String errorMsg;
        if (!respStr.equals("RTN00001")) {
            if (TradeUtil.isJsonObjectString(respStr)) {
                respMap = TradeUtil.parseJsonToMap(respStr);
                if (respMap.containsKey("returnCode")) {
                    returnCode = (String) respMap.get("returnCode");
                    refNo2 = (String) respMap.get("origOrderId");
                    ccCode = (String) respMap.get("ccAvailable");
                    // dtdcStockCode fills the transfer prompt. transferRequest keeps its previous
                    // value when the key is absent.
                    dtdcStock2 = respMap.containsKey("dtdcStockCode") ? (String) respMap.get("dtdcStockCode") : "";
                    if (respMap.containsKey("transferRequest")) {
                        transferRequest = (String) respMap.get("transferRequest");
                    }
                } else {
                    if (respMap.containsKey("errorCode")) {
                        returnCode = (String) respMap.get("errorCode");
                    } else {
                        returnCode = "RTN00002";
                    }
                    refNo2 = "";
                    dtdcStock2 = "";
                }
                if (respMap.containsKey("errorMessage")) {
                    errorMsg = (String) respMap.get("errorMessage");
                } else {
                    errorMsg = "";
                }
            } else {
                String[] respArr = TradeUtil.splitAndDecode(respStr);
                // One part is the return code alone; two parts add a reference number. Any other
                // count is treated as RTN00002.
                if (respArr.length == 1) {
                    returnCode = respArr[0];
                    refNo2 = "";
                    dtdcStock2 = "";
                } else if (respArr.length == 2) {
                    returnCode = respArr[0];
                    refNo2 = respArr[1];
                    dtdcStock2 = "";
                } else {
                    returnCode = "RTN00002";
                    refNo2 = "";
                    dtdcStock2 = "";
                }
                errorMsg = "";
                respMap = null;
            }
        } else {
            // The literal "RTN00001" stays as the return code and falls through to the failure
            // dialog.
            refNo2 = "";
            dtdcStock2 = "";
            errorMsg = "";
            respMap = null;
        }
        // The consideration prompt reads exRate and considerationAmount from the parsed JSON map.
        if (returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf((String) respMap.get("exRate")), Double.valueOf((String) respMap.get("considerationAmount")));
            return false;
        }
        // The approval check comes after the consideration check, so a "-100" reply never reaches
        // it.
        if (ccCode != null && ccCode.equals("Y")) {
            showApprovalDialog(returnCode);
            return false;
        }
        if (returnCode.equals("RTN00221")) {
            // Trailing zeros and then a trailing point are stripped for display: "1000.000"
            // becomes "1000." and then "1000".
            String transfer = transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "");
            // Placeholder words in the resource text are replaced by name, and every slash becomes
            // a space.
            String text = AppFacade.getFormattedString(R.string.dtdcagree_prompt_msg)
                    .replace("transferRequest", transfer).replace("dtdcStockCode", dtdcStock2)
                    .replace("stockCode", isAShare.booleanValue() ? stockCode : TradeUtil.padLeftZeros(stockCode, 5)).replaceAll("/", " ");
            TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            msgDialog.setTitle(AppFacade.getFormattedString(R.string.stock_transfer));
            TradeUtil.dismissLoadingDialog();
            msgDialog.showMsg(text);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Accepting copies the amount into pendingTransfer and rebuilds the order from
                    // the current fields, so the resend carries the transfer.
                    pendingTransfer = transferRequest;
                    TradeUtil.showLoadingDialog();
                    prepareOrderRequest();
                }
            });
            msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
                @Override
                public void doCancle() {
                    transferRequest = "0";
                }
            });
        } else {
            transferRequest = "0";
            String title;
            String content;
            if (returnCode.equals("0")) {
                title = AppFacade.getFormattedString(R.string.new_order_success);
                // Success closes the ticket before the result dialog appears; the dismiss listener
                // from show() then removes the subscription.
                this.popupWindow.dismiss();
                content = "";
            } else {
                title = AppFacade.getFormattedString(R.string.trade_alert_title_fail);
                String message;
                try {
                    message = TradeUtil.urlDecodeNewlines(errorMsg);
                } catch (Exception e) {
                    message = errorMsg;
                }
                // With no server message, the failure text is built from the return code and
                // ReturnCodeMessages, using returnMsg when the reply was JSON.
                if (errorMsg == null || errorMsg.equals("")) {
                    message = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed, new Object[]{returnCode, ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), respMap != null ? (String) respMap.get("returnMsg") : "")});
                }
                content = TradeUtil.unescapeNewlines(message);
                isSuccess = false;
            }
            // The reference number is appended whenever one was returned, whether the order
            // succeeded or failed.
            if (refNo2 != null && !refNo2.equals("")) {
                content = content + AppFacade.getFormattedString(R.string.OrdTicket_RefNo) + ": " + refNo2;
            }
            // Code "-3" skips the result dialog and calls TradeUtil.showConfirmDialog instead.
            if (returnCode.equals("-3")) {
                TradeUtil.showConfirmDialog();
            } else {
                TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                msgDialog.setTitle(title);
                TradeUtil.dismissLoadingDialog();
                msgDialog.showMsg(content);
                msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // After a success, both inputs are zeroed and a QuoteIntegrate parent is
                        // asked to send its requests again.
                        if (returnCode.equals("0")) {
                            priceInput.setText("0");
                            qtyInput.setText("0");
                        }
                        if (returnCode.equals("0") && (parentFragment instanceof QuoteIntegrate)) {
                            ((QuoteIntegrate) parentFragment).sendRequest();
                        }
                    }
                });
            }
            status = isSuccess;
        }
        return status;
    }

    /**
     * Empties both quantity tables before updateAbleQuantities rebuilds them.
     */
    public void clearLadder() {
        if (this.buyTable.getChildCount() > 0) {
            this.buyTable.removeAllViews();
        }
        if (this.sellTable.getChildCount() > 0) {
            this.sellTable.removeAllViews();
        }
    }

    /**
     * Parses with grouping, for example "1,234.500" gives 1234.5. Empty text, a queueType of "A"
     * or "M", or unparsable text gives 0.
     */
    protected double getPrice() {
        String priceStr = this.priceInput.getText().toString();
        if (this.queueType.equals("A") || this.queueType.equals("M")) {
            priceStr = "";
        }
        if (priceStr.equals("")) {
            priceStr = "0.000";
        }
        double price = 0.0d;
        try {
            price = this.priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {
        }
        return price;
    }

    /**
     * Commas are removed, so "12,000" gives 12000. Empty text writes "0" back into the field.
     * Anything Integer.valueOf rejects, including values above Integer.MAX_VALUE, gives 0.
     */
    protected int getQty() {
        int qty;
        String qtyStr = this.qtyInput.getText().toString().replaceAll(",", "");
        if (qtyStr.equals("")) {
            this.qtyInput.setText("0");
            qtyStr = "0";
        }
        try {
            qty = Integer.valueOf(qtyStr);
        } catch (Exception e) {
            // The error is logged only when the tag is loggable at level 6, which is Log.ERROR.
            if (Log.isLoggable("TradeBidAskTicket", 6)) {
                Logger.error("TradeBidAskTicket", e.toString());
            }
            qty = 0;
        }
        return qty;
    }

    /**
     * Acts only on message 7777777: it forwards the message to a RefreshContentFragment parent,
     * then relabels the quote dialog from the inherited isRT/isDL flags and the country. It uses
     * quoteView and the quote labels, which exist only after showQuoteDialog has run.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 7777777) {
            if (this.parentFragment instanceof RefreshContentFragment) {
                ((RefreshContentFragment) this.parentFragment).mHandler.sendEmptyMessage(7777777);
            }
            if (isRT) {
                if (MainHelper.getCountry().equals("R")) {
                    int max = 0;
                    try {
                        // The account id is parsed as a number for the count display; a parse
                        // failure leaves 0.
                        max = Integer.parseInt(MainHelper.getAccountId());
                    } catch (Exception e) {
                    }
                    this.quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
                    this.quoteView.findViewById(R.id.ll_quote_cnt).setVisibility(View.VISIBLE);
                    ((TransTextView) this.quoteView.findViewById(R.id.tv_quote_cnt)).setText(" " + TradeUtil.formatInt(max));
                    setQuoteStyle("RT");
                } else {
                    this.quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
                    setQuoteStyle("DL");
                }
            } else if (isDL) {
                this.quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
                this.quoteView.findViewById(R.id.quote_delay_msg).setVisibility(View.VISIBLE);
                setQuoteStyle("DL");
            } else {
                this.quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
                setQuoteStyle("RT");
            }
            this.updateTimeText.setText(this.times);
        }
    }

    /**
     * Parses tradeDate from the login parameters using the pattern yyyyMMddHHmmss; on failure it
     * logs and uses the current time. Entry i is formatGoodTillDate for tradeDate plus i days, so
     * entry 0 is the trade date and the array length equals days.
     */
    String[] buildGoodTillDates(final int days) {
        String date = LoginParams.valueMap.get("tradeDate");
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            tradeDate = sdf.parse(date);
        } catch (ParseException e) {
            Logger.error("TradeBidAskTicket", "Unable to parse trade date [" + date + "] " + e);
            tradeDate = new Date(System.currentTimeMillis());
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Date baseDate = tradeDate;
            list.add(TradeUtil.formatGoodTillDate(baseDate, TradeUtil.addDays(baseDate, i)));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Rebuilds both four-row quantity tables. Inputs are the account's purchase power (negative
     * treated as 0) and the sellable quantity of the matching holding. A missing account or record
     * gives zero inputs and "---" labels.
     */
    public void updateAbleQuantities() {
        clearLadder();
        FragmentActivity activity = this.parentFragment.getActivity();
        QuoteRecord record;
        if (!this.isAShare) {
            record = MainHelper.getStockInfo(TradeUtil.buildSymbolCode("HKG", this.stockCode));
        } else {
            // A-share codes are padded to six digits before lookup, for example "1" becomes
            // "000001".
            record = MainHelper.getStockInfo(TradeUtil.buildSymbolCode("ASHG", String.format("%06d", Integer.valueOf(Integer.parseInt(this.stockCode)))));
        }
        Account account = TradeStorage.getAccount(this.accountId == null ? this.accountNoText.getText().toString() : this.accountId, "ALL");
        if (account == null) {
            this.purchasePowerText.setText("HKD ---");
        } else {
            this.purchasePowerText.setText("HKD " + TradeUtil.formatMoneyNoNegZero(account.getPurchasePower()));
        }
        int lotSize;
        double exRate;
        int currencyFactor;
        double purchasePower;
        double price;
        long sellableQty;
        if (account != null && record != null) {
            if (account.getPurchasePower() < 0.0d) {
                purchasePower = 0.0d;
            } else {
                purchasePower = account.getPurchasePower();
            }
            price = getPrice();
            lotSize = Integer.parseInt(record.getBoardLot());
            // Takes the first holding with the same account and stock code; if none matches, the
            // sellable quantity stays 0.
            Iterator<Portfolio> it = TradeStorage.getPortfolios().iterator();
            while (true) {
                if (!it.hasNext()) {
                    sellableQty = 0L;
                    break;
                }
                Portfolio portfolio = it.next();
                String code = !this.isAShare.booleanValue() ? TradeUtil.trimLeadingZeros(portfolio.getSecId())
                        : TradeUtil.buildSymbolCode(portfolio.getExchangeId(), portfolio.getSecId());
                if (account.getAccId().equals(portfolio.getAccId()) && record.getCode().equals(code)) {
                    sellableQty = portfolio.getSellableQty();
                    break;
                }
            }
            String currency = record.getCurrency();
            // JPY prices count ×1000 in the buy calculation.
            if (currency.equals("JPY")) {
                currencyFactor = 1000;
            } else {
                currencyFactor = 1;
            }
            exRate = TradeStorage.getExRate(currency);
            this.sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, TradeUtil.formatQuantity(sellableQty)));
        } else {
            this.sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, "---"));
            currencyFactor = 1;
            lotSize = 0;
            exRate = 0.0d;
            sellableQty = 0L;
            purchasePower = 0.0d;
            price = 0.0d;
        }
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < fractionRatios.length; i++) {
            LinearLayout buyRow = new LinearLayout(activity);
            TextView buyTitle = new TextView(activity);
            buyTitle.setTextColor(AppFacade.resolveColor(R.color.white));
            buyTitle.setTextSize(16.0f);
            if (i == 0) {
                buyTitle.setText(this.buyAbleLabels[i]);
                buyRow.addView(buyTitle);
            } else {
                buyTitle.setText(Html.fromHtml("<font><big><big>" + this.buyAbleLabels[i] + "</big></big></font>"));
                buyRow.addView(buyTitle);
                TextView buyLabel = new TextView(activity);
                buyLabel.setTextColor(AppFacade.resolveColor(R.color.white));
                buyLabel.setTextSize(16.0f);
                buyLabel.setText("\b" + AppFacade.getFormattedString(R.string.buy_able_unit));
                buyRow.addView(buyLabel, labelParams);
            }
            TransTextView buyValue = new TransTextView(activity, null);
            buyValue.setTextColor(AppFacade.resolveColor(R.color.white));
            buyValue.setTextSize(16.0f);
            buyValue.setLocation("right|center_vertical");
            double buyPower = fractionRatios[i] * purchasePower;
            double lotSizeValue = lotSize;
            // Buy rows show whole lots affordable at the fraction: floor(power × ratio / (price ×
            // lot × factor × exRate)) × lot. With power 100,000, price 10, lot 500, factor 1 and
            // rate 1, the full row is 20 lots = 10,000 shares and the ¾ row is 15 lots = 7,500.
            double buyShares = Math.floor(buyPower / (price * lotSizeValue * currencyFactor * exRate)) * lotSizeValue;
            String sellText = "0";
            String buyText;
            // If price, lot size or exchange rate is zero, the row shows "0" instead of the
            // division result.
            if (price != 0.0d && lotSize != 0 && exRate != 0.0d) {
                buyText = TradeUtil.formatWholeRoundDown(buyShares);
            } else {
                buyText = "0";
            }
            buyValue.setText(AppFacade.getFormattedString(R.string.keyboard_shares, buyText));
            buyRow.addView(buyValue, valueParams);
            buyRow.setPadding(TradeUtil.dpToPx(activity, 12.0f), TradeUtil.dpToPx(activity, 6.0f), TradeUtil.dpToPx(activity, 12.0f), TradeUtil.dpToPx(activity, 4.0f));
            buyRow.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            // Tapping a row copies its displayed formatted figure into the quantity field, with
            // the cursor at the end.
            final String buyQty = buyText;
            buyRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qtyInput.setText(buyQty);
                    qtyInput.setSelection(buyQty.length());
                }
            });
            this.buyTable.addView(buyRow, rowParams);
            LinearLayout sellRow = new LinearLayout(activity);
            TextView sellTitle = new TextView(activity);
            sellTitle.setTextColor(AppFacade.resolveColor(R.color.white));
            sellTitle.setTextSize(16.0f);
            if (i == 0) {
                sellTitle.setText(this.sellAbleLabels[i]);
                sellRow.addView(sellTitle);
            } else {
                sellTitle.setText(Html.fromHtml("<font><big><big>" + this.sellAbleLabels[i] + "</big></big></font>"));
                sellRow.addView(sellTitle);
                TextView sellLabel = new TextView(activity);
                sellLabel.setTextColor(AppFacade.resolveColor(R.color.white));
                sellLabel.setTextSize(16.0f);
                sellLabel.setText("\b" + AppFacade.getFormattedString(R.string.sell_able_unit));
                sellRow.addView(sellLabel, labelParams);
            }
            TransTextView sellValue = new TransTextView(activity, null);
            sellValue.setTextColor(AppFacade.resolveColor(R.color.white));
            sellValue.setTextSize(16.0f);
            sellValue.setLocation("right|center_vertical");
            // Sell rows round the held quantity down to whole lots: with 1,300 held and a lot of
            // 500, the half row gives floor(650/500) = 1 lot = 500.
            double sellShares = Math.floor(sellableQty * fractionRatios[i] / lotSizeValue) * lotSizeValue;
            // With a lot size of zero the sell row stays "0".
            if (lotSize != 0) {
                sellText = TradeUtil.formatWholeRoundDown(sellShares);
            }
            final String sellQty = sellText;
            sellValue.setText(AppFacade.getFormattedString(R.string.keyboard_shares, sellQty));
            sellRow.addView(sellValue, valueParams);
            sellRow.setPadding(TradeUtil.dpToPx(activity, 12.0f), TradeUtil.dpToPx(activity, 6.0f), TradeUtil.dpToPx(activity, 12.0f), TradeUtil.dpToPx(activity, 4.0f));
            sellRow.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            sellRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qtyInput.setText(sellQty);
                    qtyInput.setSelection(sellQty.length());
                }
            });
            this.sellTable.addView(sellRow, rowParams);
        }
        showAbleSection(bidAsk);
    }

    /**
     * Resets the flags to "Y" and "N" so each new modify starts without earlier prompt answers.
     * The prompt dialogs change the flags and resend through modifyOrder directly.
     */
    protected void sendModifyRequest() {
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");

        TradeApi.modifyOrder(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleModifyResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TradeUtil.showNetErrorDialog();
                    }
                }
                , LoginParams.valueMap.get("sessionId")
                , refNo
                , getPrice()
                , getQty()
                , exchangeCode
                , orderRequest.getConsiderationWarning()
                , orderRequest.getToCC());
    }

    /**
     * Sends what prepareOrderRequest stored, plus pendingTransfer. The prompt dialogs call this
     * again after changing flags, so orderRequest must already be filled.
     */
    protected void sendOrderRequest() {
        TradeApi.newOrder(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleOrderResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TradeUtil.showNetErrorDialog();
                    }
                }
                , orderRequest.getSessionId()
                , orderRequest.getClientId()
                , orderRequest.getAccId()
                , orderRequest.getAccType()
                , orderRequest.getOrderSide()
                , orderRequest.getSecId()
                , orderRequest.getOrderType()
                , orderRequest.getPrice()
                , orderRequest.getQty()
                , orderRequest.getConsiderationWarning()
                , orderRequest.getToCC()
                , orderRequest.getGoodtillDate()
                , orderRequest.getSettleCcy()
                , orderRequest.getExchangeId()
                , pendingTransfer);
    }

    /**
     * Builds orderRequest from the fields as they stand. A "today" good-till label becomes "", and
     * any other label loses its dashes. Sources 2, 3, 5 and 6 take the account from the forced
     * accountId or AppConfig.userId; others use the account text. The HKD account record supplies
     * client id and account type; without it the client id is the account and the type is "C".
     */
    protected void prepareOrderRequest() {
        String side = this.bidAsk;
        String orderType;
        if (isAShare) {
            orderType = OrderTypeStruct.getOrderTypeStruct("L", AppFacade.getAppContext()).getOrderTypeCode();
        } else {
            orderType = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, AppFacade.getAppContext()).getOrderTypeCode();
        }
        String dt;
        if (isAShare) {
            dt = AppFacade.getFormattedString(R.string.goodTillDate_today);
        } else {
            dt = goodTillDateText.getText().toString();
        }
        if (dt.equals(AppFacade.getFormattedString(R.string.goodTillDate_today))) {
            dt = "";
        } else {
            dt = dt.replace("-", "");
        }
        String accountId;
        if (sourceType != 3 && sourceType != 2 && sourceType != 5 && sourceType != 6) {
            accountId = accountNoText.getText().toString();
        } else if (!TradeUtil.isEmptyValue(this.accountId)) {
            accountId = this.accountId;
        } else {
            accountId = AppConfig.userId;
        }

        Account account = TradeStorage.getAccount(accountId, "HKD");
        String clientId = accountId;
        String accType = "C";
        if (null != account) {
            clientId = account.getClientId();
            accType = account.getAccType();
        }
        orderRequest.setSessionId(LoginParams.valueMap.get("sessionId"));
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accountId);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(side);
        orderRequest.setSecId(stockCode);
        orderRequest.setOrderType(orderType);
        orderRequest.setPrice(getPrice());
        orderRequest.setQty(getQty());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        orderRequest.setGoodtillDate(dt);
        sendOrderRequest();
    }

    /**
     * Takes the record whose code is contained in stockCode, or the first one; an empty list is
     * ignored. The record goes to the quote dialog if it is showing, otherwise to the main stock,
     * or to the alternate stock while stockCodeRequested is set.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> recList) {
        if (recList.size() > 0) {
            QuoteRecord rec = recList.get(0);
            for (QuoteRecord bean : recList) {
                // A containment test, so "00700" matches a record with code "700".
                if (stockCode.contains(bean.getCode())) {
                    rec = bean;
                    break;
                }
            }
            if (quoteDialog != null && quoteDialog.isShowing()) {
                updateQuotePrices(rec);
                return;
            }
            if (!stockCodeRequested) {
                applyStockRecord(rec);
                return;
            }
            applyDtdcStock(rec);
        }
    }

    /**
     * Does nothing; the ticket subscribes through requestQuote, requestDepth and
     * requestStockForTrade.
     */
    @Override
    public void sendRequest() {
    }

    /**
     * Builds the new-order or modify confirmation from the current fields and shows it as a
     * non-cancelable dialog; nothing is sent until OK is tapped.
     */
    public void showOrderConfirm(String[] ids) {
        TradeUtil.dismissLoadingDialog();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        Context context = AppFacade.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double price = getPrice();
        int qty = getQty();
        String key = stockInfo.getCurrency();
        double amount = qty * price;
        View confirm;
        if (orderAction.equals("N")) {
            confirm = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
            confirm.findViewById(R.id.tr_refval).setVisibility(View.GONE);
        } else {
            confirm = inflater.inflate(R.layout.com_talrotia_trade_modify_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
        }
        confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        confirmDialog.setContentView(confirm);
        confirmDialog.setCancelable(false);
        Window w = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        // Width is four fifths of the screen, dividing first: 1080 gives 216 × 4 = 864.
        lp.width = AppFacade.getScreenWidth() / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TransTextView title = (TransTextView) confirm.findViewById(R.id.title);
        TransTextView confirmOK = (TransTextView) confirm.findViewById(R.id.confirm);
        TransTextView confirmNO = (TransTextView) confirm.findViewById(R.id.cancel);
        AppFacade.setViewSize(confirmOK, 80, 40);
        AppFacade.setViewSize(confirmNO, 80, 40);
        if (orderAction.equals("N")) {
            title.setText(AppFacade.getFormattedString(R.string.order_confirm));
        } else {
            title.setText(AppFacade.getFormattedString(R.string.modOrd_confirm));
        }
        // For a new order, OK clears pendingTransfer and builds a fresh request; for a modify it
        // calls sendModifyRequest.
        confirmOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderAction.equals("N")) {
                    TradeUtil.showLoadingDialog();
                    pendingTransfer = "0";
                    prepareOrderRequest();
                } else {
                    TradeUtil.showLoadingDialog();
                    sendModifyRequest();
                }
                confirmDialog.dismiss();
            }
        });
        confirmNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        DecimalFormat formatter = new DecimalFormat("#,###,##0.000");
        String priceText = formatter.format(price);
        boolean isMarketOrder = isMarketOrder();
        // The modify layout shows the reference number and the queueType label, and takes the
        // account from the forced id or AppConfig.userId for source 2.
        if (orderAction.equals("M")) {
            ((TransTextView) confirm.findViewById(R.id.AccNo_Val)).setText(sourceType == 2 ? (!TradeUtil.isEmptyValue(accountId) ? accountId : AppConfig.userId) : accountNoText.getText());
            ((TransTextView) confirm.findViewById(R.id.RefNo_Val)).setText(refNo);
            TransTextView action = (TransTextView) confirm.findViewById(R.id.Action_Val);
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
            action.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
            TransTextView bidAsk2 = (TransTextView) confirm.findViewById(R.id.BidAsk_Val);
            if ("B".equals(bidAsk)) {
                bidAsk2.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
                ((TransTextView) confirm.findViewById(R.id.tv_totalAmt_label)).setText(rootView.getResources().getString(R.string.OrdTicket_Amount_B));
            } else if ("S".equals(bidAsk)) {
                bidAsk2.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
                ((TransTextView) confirm.findViewById(R.id.tv_totalAmt_label)).setText(rootView.getResources().getString(R.string.OrdTicket_Amount_S));
            }
            TransTextView confirm_stock = (TransTextView) confirm.findViewById(R.id.StockCode_Val);
            if (!isAShare) {
                confirm_stock.setText(String.format("%05d", Integer.valueOf(Integer.parseInt(stockCode))));
            } else {
                confirm_stock.setText(stockCode);
            }
            Logger.debug("testtt2", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
            ((TextView) confirm.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
            TransTextView confirm_price = (TransTextView) confirm.findViewById(R.id.Price_Val);
            // For market-type orders being modified, the price shows "-", and the ticket's price
            // field is also blanked and disabled.
            if (isMarketOrder || orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                confirm_price.setText(stockInfo.getCurrency() + " - ");
                priceInput.setText("");
                priceInput.setEnabled(false);
            } else {
                confirm_price.setText(stockInfo.getCurrency() + " " + priceText);
            }
            if (!this.isAShare) {
                confirm.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);
                TransTextView tv_goodTillDate = (TransTextView) confirm.findViewById(R.id.goodTillDate_Val);
                if (goodTillDate.equals("")) {
                    tv_goodTillDate.setText(AppFacade.getFormattedString(R.string.goodTillDate_today));
                } else {
                    tv_goodTillDate.setText(TradeUtil.formatDateYmd(goodTillDate));
                }
            } else {
                confirm.findViewById(R.id.tr_goodTillDate).setVisibility(View.GONE);
            }
            // The amount row (qty × price) is hidden for JPY outside A-shares and shows "-" for
            // market orders.
            if (this.isAShare || !key.equalsIgnoreCase("JPY")) {
                TransTextView confirm_amount = (TransTextView) confirm.findViewById(R.id.Amount_Val);
                confirm.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
                if (isMarketOrder) {
                    confirm_amount.setText(key + " - ");
                } else {
                    confirm_amount.setText(key + " " + TradeUtil.formatAmount(amount));
                }
            } else {
                confirm.findViewById(R.id.amount_row).setVisibility(View.GONE);
            }
        } else {
            TransTextView confirm_accno = (TransTextView) confirm.findViewById(R.id.AccNo_Val);
            // The new-order account comes from the account text, except for sources 3, 5 and 6,
            // which use the forced id or AppConfig.userId.
            confirm_accno.setText(sourceType != 3 && sourceType != 5 && sourceType != 6 ? accountNoText.getText() : (!TradeUtil.isEmptyValue(accountId) ? accountId : AppConfig.userId));
            ((TransTextView) confirm.findViewById(R.id.Action_Val)).setText(orderTypeText.getText());
            TransTextView bidAsk2 = (TransTextView) confirm.findViewById(R.id.BidAsk_Val);
            if ("B".equals(bidAsk)) {
                bidAsk2.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
                ((TransTextView) confirm.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
            } else if ("S".equals(bidAsk)) {
                bidAsk2.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
                ((TransTextView) confirm.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
            }
            TransTextView confirm_stock = (TransTextView) confirm.findViewById(R.id.StockCode_Val);
            if (!isAShare) {
                confirm_stock.setText(String.format("%05d", Integer.valueOf(Integer.parseInt(stockCode))));
            } else {
                confirm_stock.setText(stockCode);
            }
            Logger.debug("testtt3", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
            ((TextView) confirm.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
            TransTextView confirm_price = (TransTextView) confirm.findViewById(R.id.Price_Val);
            if (isMarketOrder) {
                confirm_price.setText(stockInfo.getCurrency() + " - ");
            } else {
                confirm_price.setText(stockInfo.getCurrency() + " " + priceText);
            }
            if (this.isAShare || !key.equalsIgnoreCase("JPY")) {
                TransTextView confirm_amount = (TransTextView) confirm.findViewById(R.id.Amount_Val);
                confirm.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
                if (isMarketOrder) {
                    confirm_amount.setText(key + " - ");
                } else {
                    confirm_amount.setText(key + " " + TradeUtil.formatAmount(amount));
                }
            } else {
                confirm.findViewById(R.id.amount_row).setVisibility(View.GONE);
            }
        }
        ((TransTextView) confirm.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(qty));
        // The good-till row's visibility is decided here after both branches, and the row shows
        // the ticket's own good-till label.
        if (!this.isAShare) {
            confirm.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);
            TransTextView tv_goodTillDate = (TransTextView) confirm.findViewById(R.id.Goodtilldate);
            tv_goodTillDate.setText(goodTillDateText.getText());
        } else {
            confirm.findViewById(R.id.tr_goodTillDate).setVisibility(View.GONE);
        }
        ((TransTextView) confirm.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(exchangeCode));
        confirmDialog.show();
    }

    /**
     * Subscribes the depth fields, then rebuilds the dialog content on each call while reusing the
     * Dialog object. Prices start at 0 until refresh() delivers a record, and dismissal removes
     * the depth subscription.
     */
    public void showQuoteDialog() {
        requestDepth();
        if (quoteDialog == null) {
            quoteDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        }
        this.quoteView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_ticket_quote, (ViewGroup) null);
        quoteDialog.setContentView(this.quoteView);
        bidPrice = 0.0d;
        askPrice = 0.0d;
        nominalPrice = 0.0d;
        bidPriceButton = (TransTextView) this.quoteView.findViewById(R.id.btn_bidPrice);
        nominalPriceButton = (TransTextView) this.quoteView.findViewById(R.id.btn_nominalPrice);
        askPriceButton = (TransTextView) this.quoteView.findViewById(R.id.btn_askPrice);
        bidPriceLabel = (TransTextView) this.quoteView.findViewById(R.id.tv_bidPrice);
        nominalPriceLabel = (TransTextView) this.quoteView.findViewById(R.id.tv_nominalPrice);
        askPriceLabel = (TransTextView) this.quoteView.findViewById(R.id.tv_askPrice);
        closeButton = (ImageView) this.quoteView.findViewById(R.id.btn_close);
        AppFacade.setViewSize(closeButton, 18, 18);
        // Looked up through the dialog, which finds the view only because setContentView has
        // already run.
        updateTimeText = (TransTextView) quoteDialog.findViewById(R.id.update_time);
        quoteTypeText = (TransTextView) this.quoteView.findViewById(R.id.rt_text);
        bidPriceButton.setText(fixedPriceFormat.format(bidPrice));
        nominalPriceButton.setText(fixedPriceFormat.format(nominalPrice));
        askPriceButton.setText(fixedPriceFormat.format(askPrice));
        this.quoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeRequest(quoteCodes, quoteFields);
                quoteCodes.clear();
                quoteFields.clear();
            }
        });
        bidPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_bidPrice);
        nominalPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_nominalPrice);
        askPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_askPrice);

        bidPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the price is locked for market-type orders, tapping a row only closes the
                // dialog.
                if (!priceInput.isEnabled()) {
                    quoteDialog.dismiss();
                    return;
                }
                priceInput.setText(priceFormat.format(bidPrice));
                quoteDialog.dismiss();
                moveCursorToEnd();
            }
        });
        nominalPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceInput.isEnabled()) {
                    quoteDialog.dismiss();
                    return;
                }
                priceInput.setText(priceFormat.format(nominalPrice));
                quoteDialog.dismiss();
                moveCursorToEnd();
            }
        });
        askPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceInput.isEnabled()) {
                    quoteDialog.dismiss();
                    return;
                }
                priceInput.setText(priceFormat.format(askPrice));
                quoteDialog.dismiss();
                moveCursorToEnd();
            }
        });
        AppFacade.setViewSize(bidPriceRow, 75, LinearLayout.LayoutParams.WRAP_CONTENT);
        AppFacade.setViewSize(nominalPriceRow, 75, LinearLayout.LayoutParams.WRAP_CONTENT);
        AppFacade.setViewSize(askPriceRow, 75, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The real-time style applies for isRT with an account id other than "0", for isSS, or for
        // A-shares; otherwise the dialog uses the delayed style and shows the delay notice.
        if ((isRT && !MainHelper.getAccountId().equals("0")) || isSS || isAShare) {
            setQuoteStyle("RT");
            quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
        } else {
            setQuoteStyle("DL");
            quoteTypeText.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
            this.quoteView.findViewById(R.id.quote_delay_msg).setVisibility(View.VISIBLE);
        }
        if (isSS) {
            this.quoteView.findViewById(R.id.remalk_ll).setVisibility(View.GONE);
        } else {
            this.quoteView.findViewById(R.id.remalk_ll).setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
            }
        });
        quoteDialog.setCancelable(false);
        quoteDialog.show();
    }

    /**
     * Parses the reply the same way as handleOrderResponse, without the transfer prompt. The
     * reference defaults to the current refNo and is appended only on success; returns true only
     * for code "0".
     */
    public boolean handleModifyResponse(String respStr) {
        Resources res = this.rootView.getResources();
        this.returnCode = "RTN00001";
        String refNo2 = this.refNo;
        boolean status = true;
        String content = "";
        String ccCode = null;
        Map respMap;
        String errorMsg;
        if (!respStr.equals("RTN00001")) {
            if (TradeUtil.isJsonObjectString(respStr)) {
                respMap = TradeUtil.parseJsonToMap(respStr);
                if (respMap.containsKey("returnCode")) {
                    this.returnCode = (String) respMap.get("returnCode");
                    refNo2 = (String) respMap.get("origOrderId");
                    ccCode = (String) respMap.get("ccAvailable");
                } else if (respMap.containsKey("errorCode")) {
                    this.returnCode = (String) respMap.get("errorCode");
                } else {
                    this.returnCode = "RTN00002";
                }
                if (respMap.containsKey("errorMessage")) {
                    errorMsg = (String) respMap.get("errorMessage");
                } else {
                    errorMsg = "";
                }
            } else {
                String[] respArr = TradeUtil.splitAndDecode(respStr);
                if (respArr.length == 1) {
                    this.returnCode = respArr[0];
                } else {
                    // With two or more parts, the second is taken as the reference number.
                    this.returnCode = respArr[0];
                    refNo2 = respArr[1];
                }
                errorMsg = "";
                respMap = null;
            }
        } else {
            errorMsg = "";
            respMap = null;
        }
        if (this.returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf((String) respMap.get("exRate")), Double.valueOf((String) respMap.get("considerationAmount")));
            return false;
        }
        if (ccCode != null && ccCode.equals("Y")) {
            showApprovalDialog(this.returnCode);
            return false;
        }
        String title;
        if (this.returnCode.equals("0")) {
            title = res.getText(R.string.modOrd_change_success).toString();
            this.popupWindow.dismiss();
        } else {
            title = res.getText(R.string.trade_alert_title_fail).toString();
            Logger.error("errorMsg", respStr);
            String message;
            try {
                message = TradeUtil.urlDecodeNewlines(errorMsg);
            } catch (Exception e) {
                message = errorMsg;
            }
            if (errorMsg != null && !errorMsg.equals("")) {
                content = message;
            } else {
                // returnMsg from a JSON reply is passed to ReturnCodeMessages for building the
                // failure text.
                if (respMap != null) {
                    content = (String) respMap.get("returnMsg");
                }
                content = AppFacade.getFormattedString(R.string.trade_alert_modifyOrder_failed, new Object[]{this.returnCode, ReturnCodeMessages.resolveMessage(this.returnCode, res, content)});
            }
            status = false;
        }
        if (refNo2 != null && this.returnCode.equals("0")) {
            content = content + res.getText(R.string.OrdTicket_RefNo) + ": " + refNo2;
        }
        if (this.returnCode.equals("-3")) {
            TradeUtil.showConfirmDialog();
        } else {
            TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            msgDialog.setTitle(title);
            TradeUtil.dismissLoadingDialog();
            msgDialog.showMsg(content);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (returnCode.equals("0") && (parentFragment instanceof QuoteIntegrate)) {
                        ((QuoteIntegrate) parentFragment).sendRequest();
                    }
                }
            });
        }
        return status;
    }
}

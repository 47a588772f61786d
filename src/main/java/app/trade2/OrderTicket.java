/*
 * Builds and runs a bottom popup order ticket. open reads the intent extras into fields, loads
 * theme colours, wires every view and listener, then shows the popup. Price and quantity share an
 * on-screen keypad, with a step picker and a quantity mode that fills preset fractions of buying
 * power or sellable holdings. Quote records arriving through the inherited refresh path fill the
 * stock details or the bid/nominal/ask quote dialog. Confirming validates the inputs, shows a
 * summary dialog and sends a new or modify request. Its response may loop back through a
 * consideration warning or an approval dialog before the final result message.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.fragment.app.FragmentActivity;

import app.callback.Resettable;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.core2.LoginParams;
import com.android.volley.VolleyError;
import app.quote7.QuoteRecord;
import app.msgtype.TradeStorage;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderTicket extends QuoteIntegrate {
    /**
     * Origin of the ticket, read from the "SRC" extra. applySource, the account chosen in
     * sendNewOrderRequest and the account shown in showConfirmDialog all branch on it.
     * SOURCE_SUBSCRIPTION also makes the popup non-focusable and keeps the keypad hidden until an
     * input gains focus.
     */
    private static final int SOURCE_NEW = 1;
    private static final int SOURCE_JOURNAL_MODIFY = 2;
    private static final int SOURCE_QUOTE = 3;
    private static final int SOURCE_PORTFOLIO = 4;
    private static final int SOURCE_PORTFOLIO_SELL = 5;
    private static final int SOURCE_AMD = 6;
    private static final int SOURCE_SUBSCRIPTION = 7;

    /**
     * Child indexes of keyboardSwitcher: 0 is the digit pad and 1 the quantity-fraction tables.
     * setKeyboardMode passes them straight to setDisplayedChild, so they must match the layout's
     * child order.
     */
    private static final int TAB_DEFAULT = 0;
    private static final int TAB_QTY = 1;

    /**
     * Side codes held in bidAsk. applySideTheme and setAbleSection compare against these, and
     * applySideTheme treats any value other than "B" as the sell side.
     */
    private static final String SIDE_BUY = "B";
    private static final String SIDE_SELL = "S";

    /**
     * Placeholder for a missing settlement currency. validateOrder rejects "---" as well as an
     * empty value whenever the session key is not "S", so this text can never be submitted.
     */
    private static final String CASH_DEFAULT = "---";

    /**
     * Static format used for the quote dialog's bid, nominal and ask buttons; for example 1234.5
     * renders as "1,234.500".
     */
    private static final NumberFormat amountFormat = new DecimalFormat("#,###,##0.000");   //均订到小数点后3位
    private View rootView;
    private RefreshContentFragment fragment;

    private TransTextView buyTab;
    private TransTextView sellTab;
    private TransTextView stockCodeText;
    private TransTextView stockNameText;
    private TransTextView currencyText;
    private TransTextView sharesText;
    private TransTextView accountNoText;
    private TransTextView settleCcyText;
    private TransTextView confirmButton;
    private TransTextView cancelButton;
    private EditText qtyInput;
    private EditText priceInput;
    private LinearLayout spinnerRow;
    private View spinnerDivider;
    private TextView spinnerKeyLabel;
    /**
     * The EditText the on-screen keypad writes into. It is set by the focus listener, the field
     * click listeners and the Next key, and it is null for subscription tickets until a field
     * gains focus.
     */
    private EditText activeInput;
    LinearLayout buySellTabLayout;

    LinearLayout refLayout;
    private TransTextView modifyTypeText;
    private TransTextView refNoText;
    private TransTextView modifyOrderTypeText;
    LinearLayout orderTypeLayout;
    private TransTextView orderTypeText;
    /**
     * Order type code for new orders and its position in the exchange's type list. bindViews and
     * the order-type picker keep the two in step. When orderAction is "M", the type is read from
     * queueType instead.
     */
    private String selectedOrderType;
    private int selectedOrderIndex = 0;
    private LinearLayout accountLayout;
    private TransTextView quoteButton;
    LinearLayout mainLayout;
    private Dialog confirmDialog;
    public PopupWindow popupWindow;

    private View divider;
    private int buyBgColor;
    private int sellBgColor;
    private int buyHeaderColor;
    private int sellHeaderColor;
    private int buyNameColor;
    private int sellNameColor;
    private int buyQuoteColor;
    private int sellQuoteColor;

    Button searchButton;
    Button key00Button;
    Button key1Button;
    Button key2Button;
    Button key3Button;
    Button key4Button;
    Button key5Button;
    Button key6Button;
    Button key7Button;
    Button key8Button;
    Button key9Button;
    Button key0Button;

    LinearLayout backLayout;

    private AccountPicker accountPicker;
    /**
     * -2 marks that no account has been chosen yet on this instance. The first bindViews then
     * takes the login account from TradeUtil.selectLoginId, and later binds reselect
     * AppConfig.userId in the picker.
     */
    private int accountIndex = -2;
    SpinnerDialog tickPicker;
    SpinnerDialog settleCcyPicker;

    /**
     * Static, so the last keypad mode (digits or fractions) carries over to the next ticket opened
     * in the process. showKeyboard restores it whenever quantity gains focus.
     */
    private static int keyboardTab;
    private LinearLayout modeRow;
    private TextView modeDefaultTab;
    private TextView modeQtyTab;
    private ViewSwitcher keyboardSwitcher;
    private TextView purchasePowerText;
    private TextView sellAllText;
    private TableLayout buyTable;
    private TableLayout sellTable;
    private String[] buyAbleLabels;
    private String[] sellAbleLabels;
    /**
     * Records that the account picker hid the mode row, so the picker's dismiss listener restores
     * only what it hid.
     */
    private boolean modeRowHidden = false;
    /**
     * Fractions applied to buying power and to the sellable quantity in the quantity-mode tables.
     * The order must match the all, 3/4, 1/2, 1/4 entries of buyAbleLabels and sellAbleLabels,
     * since the same index is used for both.
     */
    private final double[] qtyRatios = {1.0, 0.75, 0.5, 0.25};
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000"); //均订到小数点后3位
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    LinearLayout settleCcyLayout;

    /**
     * Settlement currencies for the current account, refilled by setupSettleCcy and used as the
     * picker's item list when there is more than one.
     */
    ArrayList<String> settleCcyList = new ArrayList<>();

    // US Quote
    private Dialog quoteDialog;
    private TransTextView updateTimeText;
    private TransTextView bidPriceButton;//Buy
    private TransTextView nominalPriceButton;
    private TransTextView askPriceButton;//Sell
    private TransTextView bidLabel;
    private TransTextView nominalLabel;
    private TransTextView askLabel;

    private LinearLayout bidRow;
    private LinearLayout nominalRow;
    private LinearLayout askRow;
    /**
     * Last quote values shown in the quote dialog. showQuoteDialog resets them to 0,
     * setQuoteSelectedAndRead overwrites them, and the row click handlers copy one of them into
     * the price field.
     */
    private double bidPrice;
    private double nominalPrice;
    private double askPrice;

    // Data variables
    private String spinnerText = "";
    /**
     * Values the ticket opened with. isModified compares the current inputs against them, so a
     * modify with no change is refused before any request is sent.
     */
    private double originalPrice;
    private long originalQty;
    private String settleCcy;
    private String refNo = "";
    private String bidAsk = "B";
    private String stockCode = "";
    private String account = null;
    private boolean isSellAll = false;
    private String exchangeCode = "";
    private double price = 0.0;
    private int qty = 0;
    private boolean quoteEnabled;
    /**
     * When true, the PRICE extra is ignored and the price is later filled from the quote's nominal
     * price in applyStockInfo. It also forces a fresh snapshot in bindViews even when a cached
     * quote exists.
     */
    private boolean setNominalPrice = false;
    /**
     * "N" means a new order; any other value takes the modify path in submitOrder,
     * showConfirmDialog and onConfirmClick. Only "M" switches order-type lookups to queueType.
     */
    private String orderAction = "N";
    private int source = SOURCE_NEW;
    /**
     * Field list for the quote dialog's subscription. requestQuote fills it and onQuoteDismiss
     * uses it to remove the same subscription.
     */
    private List<String> requestFields = new ArrayList<>();
    private StockInfoStruct stockInfo = new StockInfoStruct();
    /**
     * Order type of an existing order. When it is non-empty, bindViews shows it as a fixed label
     * and never installs the order-type picker.
     */
    private String queueType = "";
    private String defaultOrderTypeValue = "L";
    /**
     * False makes showQtyPicker reverse its list, so larger values come first.
     */
    private boolean listAscending = false;
    /**
     * How many lot or tick steps showQtyPicker generates on each side of the current value. It is
     * also the number printed in the spinner row text.
     */
    private int qtyStepCount = 50;
    private int priceStepCount = 50;
    private String returnCode;
    /**
     * Holds the last built new-order fields. The consideration and approval retries change only
     * the warning and to-CC flags and then resend it through placeNewOrder.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    private Resettable ticketListener;
    /**
     * Make applyStockInfo fill the default price and quantity only once per popup. The dismiss
     * listener sets both back to true for the next open.
     */
    private boolean priceNeedsInit = true;
    private boolean qtyNeedsInit = true;

    /**
     * Entry point. Fields are loaded before bindViews because the view wiring reads source,
     * account, price, qty and exchangeCode. show runs last because it needs the inflated rootView
     * and uses the fragment's view as its anchor.
     */
    public void open(RefreshContentFragment fragment, Intent intent) {
        super.init();

        rootView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_global_ticket, null);

        this.fragment = fragment;
        quoteEnabled = app.trade2.AppConfig.usQuoteEnabled && AppStateFlags.isModeSet();

        loadArguments(intent);
        loadColors();
        bindViews(rootView);
        show(); //window set up
    }

    /**
     * The listener's reset is called from the popup's dismiss listener, after the quote
     * subscription and init flags have been cleared.
     */
    public void setTicketListener(Resettable listener) {
        ticketListener = listener;
    }

    /**
     * Creates a full-width popup anchored to the bottom of the fragment's view. Subscription
     * tickets are neither focusable nor dismissed by outside touches; all other sources are both.
     */
    private void show() {
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Cancels the snapshot subscription made by requestStockSnapshot before clearing
                // the shared code and field lists. The init flags are then reset, so the next open
                // fills its defaults again.
                removeRequest(codes, fieldList);
                codes.clear();
                usFieldList.clear();
                stockInfo.clear();
                priceNeedsInit = true;
                qtyNeedsInit = true;

                if(ticketListener != null)
                    ticketListener.reset();
            }
        });

        if (source == SOURCE_SUBSCRIPTION) {
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
        } else {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        popupWindow.showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, 0);//show on bottom screen
    }

    /**
     * Copies the intent extras into fields, resetting every missing key to a default so a reopened
     * ticket keeps nothing from a previous open. The intent must carry extras, since the bundle is
     * used without a null check. A missing STOCK_CODE defaults the exchange to "US", which an
     * EXCHANGE_CODE extra still overrides.
     */
    private void loadArguments(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("BID_ASK")) {
            bidAsk = bundle.getString("BID_ASK");
        } else {
            bidAsk = "B";
        }

        if (bundle.containsKey("STOCK_CODE")) {
            stockCode = bundle.getString("STOCK_CODE");
        } else {
            exchangeCode = "US";
            stockCode = "";
        }

        if (bundle.containsKey("EXCHANGE_CODE")) {
            exchangeCode = bundle.getString("EXCHANGE_CODE");
        }

        if (bundle.containsKey("QTY")) {
            qty = bundle.getInt("QTY");
        } else {
            qty = 0;
        }
        originalQty = qty;

        if (bundle.containsKey("SET_NOMINAL_PRICE")) {
            setNominalPrice = bundle.getBoolean("SET_NOMINAL_PRICE");
        } else {
            setNominalPrice = false;
        }
        // With SET_NOMINAL_PRICE the price starts at 0 even if PRICE is present. That leaves
        // originalPrice at 0 and lets applyStockInfo fill the price from the nominal quote.
        if (!setNominalPrice && bundle.containsKey("PRICE")) {
            price = bundle.getDouble("PRICE");
        } else {
            price = 0;
        }
        originalPrice = price;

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

        if (bundle.containsKey("SRC")) {
            source = bundle.getInt("SRC");
        } else {
            source = SOURCE_NEW;
        }

        if (bundle.containsKey("ACCOUNT")) {
            account = bundle.getString("ACCOUNT");
        } else {
            account = null;
        }

        if (bundle.containsKey("IS_SELL_ALL")) {
            isSellAll = bundle.getBoolean("IS_SELL_ALL");
        } else {
            isSellAll = false;
        }
    }

    /**
     * Wires all views in an order that matters. applySource needs accountLayout, refLayout and
     * keyboardSwitcher already found. setupSettleCcy needs the account section to have set
     * AppConfig.userId. The stock lookup at the end runs after priceInput and qtyInput exist,
     * because applyStockInfo writes into them.
     */
    private void bindViews(final View rootView) {
        key1Button = (Button) rootView.findViewById(R.id.keyboard_1);
        key2Button = (Button) rootView.findViewById(R.id.keyboard_2);
        key3Button = (Button) rootView.findViewById(R.id.keyboard_3);
        key4Button = (Button) rootView.findViewById(R.id.keyboard_4);
        key5Button = (Button) rootView.findViewById(R.id.keyboard_5);
        key6Button = (Button) rootView.findViewById(R.id.keyboard_6);
        key7Button = (Button) rootView.findViewById(R.id.keyboard_7);
        key8Button = (Button) rootView.findViewById(R.id.keyboard_8);
        key9Button = (Button) rootView.findViewById(R.id.keyboard_9);
        key0Button = (Button) rootView.findViewById(R.id.keyboard_0);
        key00Button = (Button) rootView.findViewById(R.id.keyboard_00);
        AppFacade.setTextSize(key1Button, 18);
        AppFacade.setTextSize(key2Button, 18);
        AppFacade.setTextSize(key3Button, 18);
        AppFacade.setTextSize(key4Button, 18);
        AppFacade.setTextSize(key5Button, 18);
        AppFacade.setTextSize(key6Button, 18);
        AppFacade.setTextSize(key7Button, 18);
        AppFacade.setTextSize(key8Button, 18);
        AppFacade.setTextSize(key9Button, 18);
        AppFacade.setTextSize(key0Button, 18);
        AppFacade.setTextSize(key00Button, 18);
        backLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_back);
        searchButton = (Button) rootView.findViewById(R.id.keyboard_search);
        AppFacade.setTextSize(searchButton, 20);

        // The array index doubles as the digit for each key, so the array must stay in 0–9 order.
        // The quantity branch reads the button's label instead of the index.
        Button[] numButtons = new Button[]{key0Button, key1Button, key2Button, key3Button, key4Button, key5Button, key6Button, key7Button, key8Button, key9Button};
        for (int i = 0; i < numButtons.length; i++) {
            final int num = i;
            numButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activeInput != null) {
                        // For quantity, the digit replaces any selection and goes in at the
                        // cursor. The whole field is then reparsed and reformatted with
                        // separators, and the cursor moves by the change in length. For example,
                        // typing 0 at the end of "1,000" (5 characters) gives "10,000" (6
                        // characters), so the cursor moves from 5 to 6.
                        if(activeInput == qtyInput){
                            int subNum = activeInput.getText().toString().length();
                            String digit = (String) ((Button) v).getText();
                            int cursorPosition = activeInput.getSelectionStart();
                            int cursorEndPosition = activeInput.getSelectionEnd();

                            if (cursorEndPosition != cursorPosition) {
                                // If there is selected text, delete it
                                Editable editableText = activeInput.getText();
                                editableText.delete(cursorPosition, cursorEndPosition);
                            }

                            Editable editableText = activeInput.getText();
                            editableText.insert(cursorPosition, digit);
                            int qty = getQty();
                            qtyInput.setText(qtyFormat.format(qty));

                            int lastqtyNumber = activeInput.getText().toString().length();
                            int subLength = lastqtyNumber - subNum;
                            int newPosition = cursorPosition + subLength;
                            // A non-positive position happens when a selection longer than the new
                            // text was replaced. For example, selecting all of "1,234" and typing
                            // 5 leaves "5", giving 0 + (1 − 5) = −4, so the cursor goes after the
                            // first character.
                            if (newPosition > 0) {
                                activeInput.setSelection(newPosition);
                            } else {
                                activeInput.setSelection(1);
                            }
                        }else{
                            // Price digits are always appended at the end, whatever the cursor
                            // position.
                            activeInput.append(String.valueOf(num));
                        }
                    }
                }
            });
        }

        // This key shows "." while price is active and "00" while quantity is active; the focus
        // listener swaps the label. It starts as "." because price is the first active field.
        key00Button.setOnClickListener(keyClickListener);
        key00Button.setText(".");
        backLayout.setOnClickListener(keyClickListener);
        searchButton.setOnClickListener(keyClickListener);
        // Relabelled as Next: the shared listener moves focus between price and quantity rather
        // than searching.
        searchButton.setText(AppFacade.getFormattedString(R.string.com_talrotia_next));

        buySellTabLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy_sell_tab);
        modifyTypeText = (TransTextView) rootView.findViewById(R.id.modify_type);
        refNoText = (TransTextView) rootView.findViewById(R.id.modify_refNo);
        modifyOrderTypeText = (TransTextView) rootView.findViewById(R.id.modify_order_type);
        orderTypeLayout = (LinearLayout) rootView.findViewById(R.id.order_type_ll);
        refLayout = (LinearLayout) rootView.findViewById(R.id.ll_refON);
        divider = rootView.findViewById(R.id.divider);
        buyTab = (TransTextView) rootView.findViewById(R.id.tab_buy);
        sellTab = (TransTextView) rootView.findViewById(R.id.tab_sell);
        stockCodeText = (TransTextView) rootView.findViewById(R.id.stock_code);
        stockCodeText.setText(stockCode);
        stockNameText = (TransTextView) rootView.findViewById(R.id.stock_name);
        currencyText = (TransTextView) rootView.findViewById(R.id.currency);
        sharesText = (TransTextView) rootView.findViewById(R.id.shares);
        settleCcyText = (TransTextView) rootView.findViewById(R.id.settleCcy);
        confirmButton = (TransTextView) rootView.findViewById(R.id.confirm);
        cancelButton = (TransTextView) rootView.findViewById(R.id.cancel);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_ll);
        quoteButton = (TransTextView) rootView.findViewById(R.id.order_quote);
        // The quote button appears only for the US exchange with quoteEnabled. Modes one and two
        // both get the real-time label, and any other mode gets the delayed label.
        if (exchangeCode.equals("US")) {
            if (quoteEnabled) {
                quoteButton.setVisibility(View.VISIBLE);
                if (AppStateFlags.isModeTwo()) {
                    quoteButton.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
                } else if (AppStateFlags.isModeOne()) {
                    quoteButton.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
                } else {
                    quoteButton.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
                }
            } else {
                quoteButton.setVisibility(View.GONE);
            }
        } else {
            quoteButton.setVisibility(View.GONE);
        }

        accountLayout = (LinearLayout) rootView.findViewById(R.id.account_ll);
        accountNoText = (TransTextView) rootView.findViewById(R.id.acc_no);
        accountPicker = new AccountPicker(MainHelper.getAccountIds());
        accountPicker.setSelectListener(new AccountPicker.AccountSelectListener() {
            @Override
            public void onAccountSelected(int index, String value) {
                // Picking an account also makes it the session-wide AppConfig.userId, except on
                // SOURCE_AMD tickets, whose account stays local to this ticket.
                accountIndex = index;
                accountNoText.setText(value);
                account = value;
                if (source != SOURCE_AMD) {
                    AppConfig.userId = value;
                }
            }
        });
        accountPicker.setDismissListener(new AccountPicker.DismissListener() {
            @Override
            public void onDismiss() {
                if (modeRowHidden) {
                    modeRowHidden = false;
                    modeRow.setVisibility(View.VISIBLE);
                }
                keyboardSwitcher.setVisibility(View.VISIBLE);
            }
        });
        // With exactly one account there is nothing to pick: the selector arrow is hidden and the
        // login account is written to AppConfig.userId. Otherwise tapping the row opens the picker
        // and hides the mode row and keypad while it shows.
        if (MainHelper.getAccountIds().size() != 1) {
            rootView.findViewById(R.id.acc_select).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.account_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!accountPicker.isShowing()) {
                        if (modeRow.getVisibility() == View.VISIBLE) {
                            modeRowHidden = true;
                            modeRow.setVisibility(View.GONE);
                        }
                        keyboardSwitcher.setVisibility(View.GONE);
                        accountPicker.show(fragment.getView(), true);
                    }
                }
            });
            // An AMD ticket with a supplied account just displays it. Otherwise the first bind on
            // this instance selects the login account, and later binds reselect the stored
            // AppConfig.userId.
            if (source == SOURCE_AMD && account != null) {
                accountNoText.setText(account);
            } else {
                if (accountIndex == -2) {
                    accountIndex = TradeUtil.selectLoginId(accountNoText);
                    accountPicker.selectIndex(accountIndex);
                } else {
                    accountPicker.selectValue(AppConfig.userId);
                }
            }
        } else {
            rootView.findViewById(R.id.acc_select).setVisibility(View.GONE);
            accountIndex = TradeUtil.selectLoginId(accountNoText);
            AppConfig.userId = accountNoText.getText().toString();
        }

        AppFacade.setTextSize(buyTab, 18);
        AppFacade.setTextSize(sellTab, 18);

        AppFacade.setTextSize(modifyTypeText, 18);
        AppFacade.setTextSize(refNoText, 16);
        AppFacade.setTextSize(modifyOrderTypeText, 16);

        AppFacade.setTextSize(stockCodeText, 18);
        AppFacade.setTextSize(stockNameText, 18);
        AppFacade.setTextSize(currencyText, 18);
        AppFacade.setTextSize(sharesText, 18);
        AppFacade.setTextSize(settleCcyText, 18);

        AppFacade.setTextSize(confirmButton, 16);
        AppFacade.setTextSize(cancelButton, 16);
        AppFacade.setTextSize(accountNoText, 18);

        modeRow = (LinearLayout) rootView.findViewById(R.id.modeRow);
        modeDefaultTab = (TextView) rootView.findViewById(R.id.keyboardMode_default);
        modeQtyTab = (TextView) rootView.findViewById(R.id.keyboardMode_qty);
        keyboardSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        purchasePowerText = (TextView) rootView.findViewById(R.id.keyboard_pp);
        sellAllText = (TextView) rootView.findViewById(R.id.keyboard_sell_all);
        buyTable = (TableLayout) rootView.findViewById(R.id.buyTable);
        sellTable = (TableLayout) rootView.findViewById(R.id.sellTable);
        rootView.findViewById(R.id.keyboardMode_qty_line).setVisibility(View.GONE);
        // Index 0 is the localised "all" label; the others are the 3/4, 1/2 and 1/4 glyphs.
        // populateAbleRows renders those three enlarged through HTML and follows each with a unit
        // label.
        buyAbleLabels = new String[]{
                AppFacade.getFormattedString(R.string.buy_able_all),
                "\u00BE", // 3/4
                "\u00BD", // 1/2
                "\u00BC"  // 1/4
        };
        sellAbleLabels = new String[]{
                AppFacade.getFormattedString(R.string.sell_able_all),
                "\u00BE",
                "\u00BD",
                "\u00BC"
        };

        modeDefaultTab.setOnClickListener(keyClickListener);
        modeQtyTab.setOnClickListener(keyClickListener);
        AppFacade.setTextSize(rootView.findViewById(R.id.buy_able_title), 14);
        AppFacade.setTextSize(rootView.findViewById(R.id.sell_able_title), 14);
        AppFacade.setTextSize(purchasePowerText, 14);
        AppFacade.setTextSize(sellAllText, 14);

        // applySource runs after the account row's click listener is installed, so the AMD case
        // can remove it. setupSettleCcy runs after the account is resolved.
        applySource();
        setupSettleCcy();

        applySideTheme();
        buyTab.setOnClickListener(keyClickListener);
        sellTab.setOnClickListener(keyClickListener);
        quoteButton.setOnClickListener(keyClickListener);

        // Price/qty:
        priceInput = (EditText) rootView.findViewById(R.id.trade_price);
        qtyInput = (EditText) rootView.findViewById(R.id.trade_qty);
        AppFacade.setTextSize(qtyInput, 16);
        AppFacade.setTextSize(priceInput, 16);
        if (price > 0) {
            priceInput.setText(priceFormat.format(price));
        } else {
            priceInput.setText("");
        }
        if (qty > 0) {
            qtyInput.setText(qtyFormat.format(qty));
        }

        AppFacade.configureEditText(qtyInput);
        AppFacade.configureEditText(priceInput);

        moveCursorToEnd();

        spinnerRow = (LinearLayout) rootView.findViewById(R.id.tableRowSpinner);
        spinnerKeyLabel = (TextView) rootView.findViewById(R.id.tv_key);
        spinnerDivider = rootView.findViewById(R.id.line);
        AppFacade.setTextSize(spinnerKeyLabel, 18);
        AppFacade.setViewSize(rootView.findViewById(R.id.tv_arro), 20, 20);

        priceInput.setOnFocusChangeListener(focusListener);
        qtyInput.setOnFocusChangeListener(focusListener);
        // Price starts as the active field, so the quantity step row is hidden. Subscription
        // tickets start with no active field and nothing focused.
        hideSpinnerRow();
        if (source == SOURCE_SUBSCRIPTION) {
            activeInput = null;
            priceInput.clearFocus();
            qtyInput.clearFocus();
        } else {
            activeInput = priceInput;
        }

        // Clicks repeat what the focus listener does, because tapping a field that already has
        // focus fires no focus change.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeInput = priceInput;
                showKeyboard(false);
                hideSpinnerRow();
            }
        });
        qtyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeInput = qtyInput;
                showKeyboard(true);
                showPriceSpinner(spinnerKeyLabel);
            }
        });

        // On subscription tickets, tapping the body clears focus from both fields. Through
        // focusListener this hides the keypad.
        if (source == SOURCE_SUBSCRIPTION) {
            mainLayout.setOnClickListener(view -> {
                priceInput.clearFocus();
                qtyInput.clearFocus();
            });
        }

        orderTypeText = (TransTextView) rootView.findViewById(R.id.order_type);
        AppFacade.setTextSize(orderTypeText, 16);
        AppFacade.setViewSize(rootView.findViewById(R.id.img_select), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.img_select2), 20, 20);
        // With no queueType, the default type comes from defaultOrderTypeMap for the exchange,
        // falling back to "L". Several listed types show the picker row. Exactly one type is used
        // as a fixed label, and with no list the default is used.
        if ("".equals(queueType)) {
            if (AppFacade.isBlankOrNull(TradeUtil.defaultOrderTypeMap.get(exchangeCode))) {
                defaultOrderTypeValue = "L";
            } else {
                defaultOrderTypeValue = TradeUtil.defaultOrderTypeMap.get(exchangeCode);
            }
            ArrayList<String> orderTypes = (ArrayList<String>) TradeUtil.orderTypeMap.get(exchangeCode);
            if (orderTypes != null) {
                if (orderTypes.size() > 1) {
                    modifyOrderTypeText.setVisibility(View.GONE);
                    orderTypeLayout.setVisibility(View.VISIBLE);
                    orderTypeLayout.setOnClickListener(keyClickListener);
                    selectedOrderIndex = orderTypes.indexOf(defaultOrderTypeValue);
                    selectedOrderType = defaultOrderTypeValue;
                } else {
                    modifyOrderTypeText.setVisibility(View.VISIBLE);
                    orderTypeLayout.setVisibility(View.GONE);
                    selectedOrderType = orderTypes.get(0);
                }
            } else {
                modifyOrderTypeText.setVisibility(View.VISIBLE);
                orderTypeLayout.setVisibility(View.GONE);
                selectedOrderType = defaultOrderTypeValue;
            }
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, fragment.getActivity());
            // Types "M", "D" and "G" take no price, so the field is cleared and disabled.
            // isSpecialType, showOrderTypePicker and validateOrder rely on the same three codes.
            if ("M".equals(orderTypeStruct.getOrderTypeCode()) || "D".equals(orderTypeStruct.getOrderTypeCode()) || "G".equals(orderTypeStruct.getOrderTypeCode())) {
                priceInput.setText("");
                priceInput.setEnabled(false);
            }
            orderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
            modifyOrderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        } else {
            modifyOrderTypeText.setVisibility(View.VISIBLE);
            orderTypeLayout.setVisibility(View.GONE);
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
            // selectedOrderType is left unset here. With orderAction "M", the type is read from
            // queueType wherever it is needed.
            selectedOrderIndex = orderTypeStruct.getOrderTypePosition();
            if ("M".equals(orderTypeStruct.getOrderTypeCode()) || "D".equals(orderTypeStruct.getOrderTypeCode()) || "G".equals(orderTypeStruct.getOrderTypeCode())) {
                priceInput.setText("");
                priceInput.setEnabled(false);
            }
            orderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
            modifyOrderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        }

        confirmButton.setOnClickListener(keyClickListener);
        cancelButton.setOnClickListener(keyClickListener);

        // Uses the cached quote when it has a trade status. Otherwise, or when the nominal price
        // must be filled, it subscribes for a fresh snapshot that reaches applyStockInfo through
        // refresh.
        if (!"".equals(stockCode)) {
            QuoteRecord quoteRecord = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(exchangeCode, stockCode));
            if (setNominalPrice || quoteRecord == null || TradeUtil.isEmptyValue(quoteRecord.getTradeStatus())) {
                requestStockSnapshot();
            } else {
                applyStockInfo(quoteRecord);
            }
        }
    }

    /**
     * Adjusts which header rows show for each origin of the ticket. Views not touched by a case
     * keep the visibility they already have.
     */
    private void applySource() {

        switch (source) {
            case SOURCE_NEW:
                accountLayout.setVisibility(View.VISIBLE);
                break;
            case SOURCE_JOURNAL_MODIFY:
                refLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
                refNoText.setText("(" + refNo + ")");
                break;
            case SOURCE_QUOTE:
                accountLayout.setVisibility(View.GONE);
                buySellTabLayout.setVisibility(View.VISIBLE);
                break;
            case SOURCE_PORTFOLIO:
                buySellTabLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                break;
            case SOURCE_PORTFOLIO_SELL:
                refLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
                modifyTypeText.setVisibility(View.GONE);
                refNoText.setText(AppFacade.getFormattedString(R.string.portfolio_liquidate));
                break;
            case SOURCE_AMD:
                accountLayout.setVisibility(View.VISIBLE);
                if (!TradeUtil.isEmptyValue(account)) {
                    // Locks a supplied AMD account by dropping the click listener installed
                    // earlier in bindViews and hiding the selector arrow.
                    accountLayout.setOnClickListener(null);
                    rootView.findViewById(R.id.acc_select).setVisibility(View.GONE);
                }
                break;
            case SOURCE_SUBSCRIPTION:
                accountLayout.setVisibility(View.GONE);
                buySellTabLayout.setVisibility(View.VISIBLE);
                keyboardSwitcher.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the focused field's cursor moves. When neither field has focus, as on a fresh
     * subscription ticket, nothing happens.
     */
    private void moveCursorToEnd() {
        if (priceInput != null && priceInput.isFocused()) {
            priceInput.setSelection(priceInput.getText().toString().length());
        } else if (qtyInput != null && qtyInput.isFocused()) {
            qtyInput.setSelection(qtyInput.getText().toString().length());
        }
    }

    /**
     * Focus drives switching between fields. The focused view becomes the keypad target and the
     * other field is normalised. On subscription tickets the keypad shows only while a field has
     * focus and hides when it loses focus.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (source == SOURCE_SUBSCRIPTION) {
                keyboardSwitcher.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }

            if (hasFocus) {
                activeInput = (EditText) v;

                // Moving to quantity reformats the price to three decimals unless the type takes
                // no price; for example, an empty price becomes "0.000". It then relabels the
                // extra key "00" and shows the step row.
                if (activeInput == qtyInput){
                    if(!isSpecialType()) {
                        double price = getPrice();
                        priceInput.setText(priceFormat.format(price));
                    }
                    key00Button.setText("00");
                    showKeyboard(true);
                    showPriceSpinner(spinnerKeyLabel);
                } else if (activeInput == priceInput) {
                    int qty = getQty();
                    qtyInput.setText(qtyFormat.format(qty));
                    key00Button.setText(".");
                    showKeyboard(false);
                    hideSpinnerRow();
                }
                moveCursorToEnd();
            }
        }
    };

    /**
     * Recolours the header, body, tabs, confirm and quote buttons for the current side, then shows
     * the matching buy or sell table. It is called at bind time and on each side-tab tap.
     */
    private void applySideTheme() {

        if (SIDE_BUY.equals(bidAsk)) {
            refLayout.setBackgroundColor(buyHeaderColor);
            modifyTypeText.setText(AppFacade.getFormattedString(R.string.modOrd_bid_title));
            mainLayout.setBackgroundColor(buyBgColor);
            divider.setBackgroundColor(buyHeaderColor);
            buyTab.setBackgroundColor(buyHeaderColor);
            sellTab.setBackgroundColor(AppFacade.resolveColor(R.color.disable));
            stockCodeText.setTextColor(buyNameColor);
            stockNameText.setTextColor(buyNameColor);
            confirmButton.setText(AppFacade.getFormattedString(R.string.buy));
            AppFacade.setViewBackground(confirmButton, AppFacade.getDrawableById(R.drawable.trade_quote_keyb_bid_bg));
            quoteButton.setTextColor(buyQuoteColor);
            AppFacade.setViewBackground(quoteButton, AppFacade.getDrawableById(R.drawable.trade_bid_quote_btn_bg));
        } else {
            refLayout.setBackgroundColor(sellHeaderColor);
            modifyTypeText.setText(AppFacade.getFormattedString(R.string.modOrd_ask_title));
            mainLayout.setBackgroundColor(sellBgColor);
            divider.setBackgroundColor(sellHeaderColor);
            buyTab.setBackgroundColor(AppFacade.resolveColor(R.color.disable));
            sellTab.setBackgroundColor(sellHeaderColor);
            stockCodeText.setTextColor(sellNameColor);
            stockNameText.setTextColor(sellNameColor);
            confirmButton.setText(AppFacade.getFormattedString(R.string.sell));
            AppFacade.setViewBackground(confirmButton, AppFacade.getDrawableById(R.drawable.trade_quote_keyb_ask_bg));
            quoteButton.setTextColor(sellQuoteColor);
            AppFacade.setViewBackground(quoteButton, AppFacade.getDrawableById(R.drawable.trade_ask_quote_btn_bg));
        }
        setAbleSection(bidAsk);
    }

    /**
     * Reads the eight theme attributes by position in this array. An attribute the theme lacks
     * comes back as −1, which as an ARGB int is opaque white.
     */
    private void loadColors() {
        TypedArray array = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_ticket_buy_bg,
                R.attr.com_talrotia_ticket_sell_bg,
                R.attr.com_talrotia_ticket_buy_header,
                R.attr.com_talrotia_ticket_sell_header,
                R.attr.com_talrotia_ticket_buy_stockname,
                R.attr.com_talrotia_ticket_sell_stockname,
                R.attr.com_talrotia_ticket_buy_quote,
                R.attr.com_talrotia_ticket_sell_quote,
        });
        buyBgColor = array.getColor(0, -1);
        sellBgColor = array.getColor(1, -1);
        buyHeaderColor = array.getColor(2, -1);
        sellHeaderColor = array.getColor(3, -1);
        buyNameColor = array.getColor(4, -1);
        sellNameColor = array.getColor(5, -1);
        buyQuoteColor = array.getColor(6, -1);
        sellQuoteColor = array.getColor(7, -1);
        array.recycle();
    }

    /**
     * Session key "S" hides settlement currency entirely; validateOrder and the confirm dialog
     * skip it under the same check. For other sessions the list comes from symbolsByMarket.
     */
    private void setupSettleCcy() {
        if (!AppConfig.sessionKey.equals("S")) {
            rootView.findViewById(R.id.settleCcy_title_row).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.settleCcy_content_row).setVisibility(View.VISIBLE);

            // Cleared first so repeated calls on the same instance do not pile up duplicate
            // currencies.
            if (settleCcyList.size() > 0)
                settleCcyList.clear();
            // Settlement currencies come from the list for the current account. With exactly one
            // there is no picker, and that single value is used directly; with none, "---".
            ArrayList<String> ccyList = AppConfig.symbolsByMarket.get(account == null ? AppConfig.userId : account);
            if (ccyList != null)
                settleCcyList.addAll(ccyList);
            // With several currencies, a picker is created and told to select "---". settleCcy
            // itself is set only by the picker's selection listener.
            if (settleCcyList.size() > 1) {
                settleCcyPicker = new SpinnerDialog(settleCcyList);
                settleCcyPicker.setListener(new SpinnerDialog.SelectionListener() {
                    @Override
                    public void onSelected(int position, String value) {
                        settleCcyText.setText(value);
                        settleCcy = value;
                    }
                });

                rootView.findViewById(R.id.img_select).setVisibility(View.VISIBLE);
                settleCcyLayout = (LinearLayout) rootView.findViewById(R.id.settleCcy_ll);
                settleCcyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!settleCcyPicker.isShowing()) {
                            settleCcyPicker.show();
                        }
                    }
                });
                settleCcyPicker.selectItem("---");
            } else {
                rootView.findViewById(R.id.img_select).setVisibility(View.GONE);
                settleCcy = settleCcyList.isEmpty() ? CASH_DEFAULT : settleCcyList.get(0);
                settleCcyText.setText(settleCcy);
            }
        } else {
            rootView.findViewById(R.id.settleCcy_title_row).setVisibility(View.GONE);
            rootView.findViewById(R.id.settleCcy_content_row).setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves the extra key, backspace, Next, order type, cancel, confirm, the side
     * tabs, the quote button and the keypad mode tabs, dispatching on view id.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // In quantity mode "00" is appended at the end, not at the cursor, and the field is
            // reformatted; for example "12" becomes "1,200".
            if (id == R.id.keyboard_00) {
                String key = key00Button.getText().toString();
                if (key.equals("00")) {
                    if (activeInput != null) {
                        activeInput.append(key);
                        int qty = getQty();
                        qtyInput.setText(qtyFormat.format(qty));
                        moveCursorToEnd();
                    }
                } else if (key.equals(".")) {
                    // A price accepts at most one decimal point, so a second "." press is ignored.
                    if (activeInput.getText().toString().contains(".")) {
                        return;
                    } else {
                        if (activeInput != null) {
                            activeInput.append(key);
                        }
                    }

                }
            } else if (id == R.id.keyboard_back) {
                // Without a selection, deletes the character before the cursor, and nothing at
                // position 0; with a selection, deletes the selection. The text is not reformatted
                // here, so "1,000" becomes "1,00" until the next digit or focus change reformats
                // it.
                if (activeInput == null) {
                    return;
                } else {
                    int cursorPosition = activeInput.getSelectionStart();
                    int cursorEndPosition = activeInput.getSelectionEnd();

                    if (cursorPosition == cursorEndPosition) {
                        if (cursorPosition > 0) {
                            Editable editableText = activeInput.getText();
                            editableText.delete(cursorPosition - 1, cursorEndPosition);
                        }

                    } else {
                        // 如果有选中的文本，则直接删除
                        Editable editableText = activeInput.getText();
                        editableText.delete(cursorPosition, cursorEndPosition);
                    }
                }
            } else if (id == R.id.keyboard_search) {

                // Switches by moving focus rather than assigning only the target, so focusListener
                // runs and updates the key label, keypad mode and step row.
                if(activeInput == null) {
                    return;
                } else {
                    activeInput.clearFocus();
                    if (activeInput == priceInput) {
                        activeInput = qtyInput;
                    } else if (activeInput == qtyInput) {
                        activeInput = priceInput;
                    }
                    activeInput.requestFocus();
                }

            } else if (id == R.id.order_type_ll) {
                showOrderTypePicker();
            } else if (id == R.id.cancel) {
                popupWindow.dismiss();
            } else if (id == R.id.confirm) {
                submitOrder();
            } else if (id == R.id.tab_buy) {
                bidAsk = SIDE_BUY;
                applySideTheme();
                if (isSellAll && stockInfo.getLotSize() != 0) {
                    qtyInput.setText(qtyFormat.format(stockInfo.getLotSize()));
                }
            } else if (id == R.id.tab_sell) {
                // Switching back to sell restores the opening QTY extra, since the qty field is
                // only set in loadArguments.
                bidAsk = SIDE_SELL;
                applySideTheme();
                if (isSellAll && qty > 0) {
                    qtyInput.setText(qtyFormat.format(qty));
                }
            } else if (id == R.id.order_quote) {
                showQuoteDialog();
            } else if (v.getId() == R.id.keyboardMode_default) {

                // The fraction tables are rebuilt each time quantity mode is selected, so they
                // reflect the current price and holdings.
                if (keyboardSwitcher.getDisplayedChild() != 0) {
                    setKeyboardMode(TAB_DEFAULT);
                }
            } else if (v.getId() == R.id.keyboardMode_qty) {
                if (keyboardSwitcher.getDisplayedChild() != 1) {
                    setKeyboardMode(TAB_QTY);
                    populateAbleRows();
                }
            }
        }
    };

    /**
     * Stores the mode in the static keyboardTab, shows the matching switcher child and highlights
     * the selected tab while clearing the other tab's background.
     */
    private void setKeyboardMode(int mode) {
        keyboardTab = mode;
        if (keyboardSwitcher.getDisplayedChild() != mode) {
            keyboardSwitcher.setDisplayedChild(mode);
        }
        if (mode == TAB_DEFAULT) {
            modeDefaultTab.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
            modeQtyTab.setBackgroundColor(0);
        } else {
            modeDefaultTab.setBackgroundColor(0);
            modeQtyTab.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
        }
    }

    /**
     * Quantity shows the mode row and restores the last mode, rebuilding the fraction tables when
     * that mode is active. Price hides the row and forces the digit pad, because the tables only
     * produce quantities.
     */
    private void showKeyboard(boolean isQty) {
        if (isQty) {
            modeRow.setVisibility(View.VISIBLE);
            setKeyboardMode(keyboardTab);
            if (keyboardTab == TAB_QTY) {
                populateAbleRows();
            }
        } else {
            modeRow.setVisibility(View.GONE);
            if (keyboardSwitcher.getDisplayedChild() != 0) {
                keyboardSwitcher.setDisplayedChild(0);
            }
        }
    }

    /**
     * Builds display names from string resources named "order_type_" plus each code, so every
     * listed code needs such a resource. It is reachable only when the exchange lists more than
     * one type, the only case that installs the row's click listener.
     */
    private void showOrderTypePicker() {
        final ArrayList<String> orderTypes = (ArrayList<String>) TradeUtil.orderTypeMap.get(exchangeCode);
        ArrayList<String> orderTypeNames = new ArrayList<String>();
        for (int i = 0; i < orderTypes.size(); i++) {
            orderTypeNames.add(AppFacade.getFormattedString(AppFacade.getAppResources().getIdentifier("order_type_" + orderTypes.get(i), "string", AppFacade.getAppContext().getPackageName())));
        }
        SpinnerDialog orderTypePicker = new SpinnerDialog(orderTypeNames);
        orderTypePicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int position, String value) {
                selectedOrderIndex = position;
                orderTypeText.setText(value);
                selectedOrderType = orderTypes.get(selectedOrderIndex);
                OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, fragment.getActivity());
                if (!orderTypeStruct.getOrderTypeCode().equals("M") && !orderTypeStruct.getOrderTypeCode().equals("D") && !orderTypeStruct.getOrderTypeCode().equals("G")) {
                    priceInput.setEnabled(true);
                } else {
                    priceInput.setText("");
                    priceInput.setEnabled(false);
                }
            }
        });
        orderTypePicker.setSelectedIndex(selectedOrderIndex);
        orderTypePicker.show();
    }

    private void hideSpinnerRow() {
        spinnerRow.setVisibility(View.GONE);
        spinnerDivider.setVisibility(View.GONE);
    }

    /**
     * Shown only for quantity. The row text names the step count, and tapping the row opens the
     * picker for the active field.
     */
    private void showPriceSpinner(TextView priceLabel) {
        priceLabel.setText(buildSpinnerText());
        spinnerRow.setVisibility(View.VISIBLE);
        spinnerDivider.setVisibility(View.VISIBLE);

        spinnerRow.setOnClickListener(view -> {
            onPriceFieldClick(view);
        });
    }

    /**
     * When neither field is active, the previously built text is returned unchanged.
     */
    private String buildSpinnerText() {
        if (activeInput == priceInput) {
            spinnerText = AppFacade.getFormattedString(R.string.orderSpinnerValue_left)
                    + " " + priceStepCount + " "
                    + AppFacade.getFormattedString(R.string.orderSpinnerValue_price_right);
        } else if (activeInput == qtyInput) {
            spinnerText = AppFacade.getFormattedString(R.string.orderSpinnerValue_left)
                    + " " + qtyStepCount + " "
                    + AppFacade.getFormattedString(R.string.orderSpinnerValue_qty_right);
        }
        return spinnerText;
    }

    private void onPriceFieldClick(View view) {
        showQtyPicker(activeInput);
    }

    /**
     * Shows the buy table for "B" and the sell table for "S"; any other value leaves both as they
     * were.
     */
    private void setAbleSection(String bidAsk) {
        if (bidAsk.equals(SIDE_BUY)) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.VISIBLE);
            buyTable.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.GONE);
            sellTable.setVisibility(View.GONE);
        } else if (bidAsk.equals(SIDE_SELL)) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.GONE);
            buyTable.setVisibility(View.GONE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.VISIBLE);
            sellTable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the four buy and four sell rows of quantity mode. Each buy row is ratio × buying
     * power ÷ (price × lot × currency unit × FX rate), floored to whole lots. For example, 100,000
     * power, price 10, lot 100, unit 1 and rate 1 gives 100 lots, or 10,000 shares; at 3/4 it
     * gives 7,500. Tapping a row writes its figure into quantity.
     */
    public void populateAbleRows() {
        clearAbleRows();
        FragmentActivity context = fragment.getActivity();
        QuoteRecord quoteRecord = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(exchangeCode, stockCode));
        Account account = TradeStorage.getAccount(this.account == null ? AppConfig.userId : this.account, "ALL");
        long secQty = 0;
        int lotSize = 0;
        int priceDigit = 1;
        double exRate = 0;
        double purPower = 0;
        double tradePrice = 0;

        // Buying power comes from the account's "ALL" record and is always labelled HKD; a missing
        // account shows "HKD ---".
        if (account == null) {
            purchasePowerText.setText("HKD ---");
        } else {
            purchasePowerText.setText("HKD " + TradeUtil.formatMoneyNoNegZero(account.getPurchasePower()));
        }

        // Without both an account and a cached quote, lot size, price and rate stay 0, and every
        // row shows "0".
        if (account == null || quoteRecord == null) {
            sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, "---"));
        } else {
            if (account.getPurchasePower() < 0) {
                purPower = 0;
            } else {
                purPower = account.getPurchasePower();
            }
            tradePrice = getPrice();
            lotSize = Integer.parseInt(quoteRecord.getBoardLot());
            // Takes the sellable quantity from the first portfolio entry that matches both this
            // account and this symbol; with no match it stays 0.
            for (Portfolio portfolio : TradeStorage.getPortfolios()) {
                String symbolCode = TradeUtil.buildSymbolCode(portfolio.getExchangeId(), portfolio.getSecId());
                if (account.getAccId().equals(portfolio.getAccId()) && quoteRecord.getCode().equals(symbolCode)) {
                    secQty = portfolio.getSellableQty();
                    break;
                }
            }
            // JPY uses a unit of 1000 and every other currency 1. The value is kept in priceDigit
            // and becomes one factor of the buy divisor.
            String ccy = quoteRecord.getCurrency();
            int ccyUnit = 1;
            if (ccy.equals("JPY")) {
                ccyUnit = 1000;
            }
            exRate = TradeStorage.getExRate(ccy);
            sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, TradeUtil.formatQuantity(secQty)));
            priceDigit = ccyUnit;
        }

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams unitViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitViewParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams sharesViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharesViewParams.gravity = Gravity.CENTER_VERTICAL;

        String buyShares, sellShares;
        double buyAbleQty;
        double sellAbleQty;
        for (int i = 0; i < qtyRatios.length; i++) {
            int count = i;
            LinearLayout buyView = new LinearLayout(context);//set left name and unit
            TextView buyNameTV = new TextView(context);
            buyNameTV.setTextColor(AppFacade.resolveColor(R.color.white));
            buyNameTV.setTextSize(16);
            if (i == 0) {
                buyNameTV.setText(buyAbleLabels[i]);
                buyView.addView(buyNameTV);
            } else {
                String htmlString = "<font><big><big>" + buyAbleLabels[i] + "</big></big></font>";
                buyNameTV.setText(Html.fromHtml(htmlString));
                buyView.addView(buyNameTV);
                TextView buyUnitTV = new TextView(context);
                buyUnitTV.setTextColor(AppFacade.resolveColor(R.color.white));
                buyUnitTV.setTextSize(16);
                buyUnitTV.setText("\b" + AppFacade.getFormattedString(R.string.buy_able_unit));
                buyView.addView(buyUnitTV, unitViewParams);
            }

            TransTextView buyValueTV = new TransTextView(context, null);
            buyValueTV.setTextColor(AppFacade.resolveColor(R.color.white));
            buyValueTV.setTextSize(16);
            buyValueTV.setLocation("right|center_vertical");
            // Dividing by a zero factor gives NaN or infinity in double arithmetic; the check
            // below replaces such results with "0".
            buyAbleQty = Math.floor(qtyRatios[count] * purPower / (tradePrice * lotSize * priceDigit * exRate)) * lotSize;
            if (tradePrice != 0 && lotSize != 0 && exRate != 0) {
                buyShares = TradeUtil.formatWholeRoundDown(buyAbleQty);
            } else {
                buyShares = "0";
            }
            buyValueTV.setText(AppFacade.getFormattedString(R.string.keyboard_shares, buyShares));
            buyView.addView(buyValueTV, sharesViewParams);
            buyView.setPadding(TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 6), TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 4));
            buyView.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            // Copied into an effectively final local so this row's listener captures this row's
            // value; buyShares itself is reassigned on each pass.
            String finalBuyShares11 = buyShares;
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qtyInput.setText(finalBuyShares11);
                    qtyInput.setSelection(finalBuyShares11.length());
                }
            });
            buyTable.addView(buyView, rowParams);

            LinearLayout sellView = new LinearLayout(context);//set left name and unit
            TextView sellNameTV = new TextView(context);
            sellNameTV.setTextColor(AppFacade.resolveColor(R.color.white));
            sellNameTV.setTextSize(16);
            if (i == 0) {
                sellNameTV.setText(sellAbleLabels[i]);
                sellView.addView(sellNameTV);
            } else {
                String htmlString = "<font><big><big>" + sellAbleLabels[i] + "</big></big></font>";
                sellNameTV.setText(Html.fromHtml(htmlString));
                sellView.addView(sellNameTV);
                TextView sellUnitTV = new TextView(context);
                sellUnitTV.setTextColor(AppFacade.resolveColor(R.color.white));
                sellUnitTV.setTextSize(16);
                sellUnitTV.setText("\b" + AppFacade.getFormattedString(R.string.sell_able_unit));
                sellView.addView(sellUnitTV, unitViewParams);
            }

            TransTextView sellValueTV = new TransTextView(context, null);
            sellValueTV.setTextColor(AppFacade.resolveColor(R.color.white));
            sellValueTV.setTextSize(16);
            sellValueTV.setLocation("right|center_vertical");
            // Floors the share of holdings to whole lots. For example, 1,050 sellable, lot 100 and
            // ratio 1/2 gives floor(5.25) = 5 lots, or 500 shares.
            sellAbleQty = Math.floor(secQty * qtyRatios[count] / lotSize) * lotSize;
            sellShares = lotSize != 0 ? TradeUtil.formatWholeRoundDown(sellAbleQty) : "0";
            String finalSellShares = sellShares;
            sellValueTV.setText(AppFacade.getFormattedString(R.string.keyboard_shares, sellShares));
            sellView.addView(sellValueTV, sharesViewParams);
            sellView.setPadding(TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 6), TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 4));
            sellView.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            sellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qtyInput.setText(finalSellShares);
                    qtyInput.setSelection(finalSellShares.length());
                }
            });
            sellTable.addView(sellView, rowParams);
        }
        setAbleSection(bidAsk);
    }

    /**
     * Empties both tables so that populateAbleRows never appends a second set of rows.
     */
    public void clearAbleRows() {
        if (buyTable.getChildCount() > 0) {
            buyTable.removeAllViews();
        }
        if (sellTable.getChildCount() > 0) {
            sellTable.removeAllViews();
        }
    }

    /**
     * Builds candidate values around the active field's current value and shows them in
     * tickPicker. Without a cached quote the list is just "0" under the matching title. Current
     * text is parsed with the grouped format first, falling back to plain parsing.
     */
    private void showQtyPicker(final EditText originalView) {
        QuoteRecord quoteRecord = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(exchangeCode, stockCode));
        ArrayList<String> qtyList = new ArrayList<>();
        int selected = 0;
        String title = "";
        // This branch needs no lot or tick data, so the picker still opens for a stock whose quote
        // has not arrived.
        if (quoteRecord == null) {
            if (activeInput == qtyInput) {
                qtyList.add("0");
                title = AppFacade.getFormattedString(R.string.OrdTicket_Qty);
            } else if (activeInput == priceInput) {
                qtyList.add("0");
                title = AppFacade.getFormattedString(R.string.OrdTicket_Price);
            }
        } else {
            String originalValue = originalView.getText().toString();
            int priceDigit = TradeUtil.parseIntOrDefault(quoteRecord.getPriceDigits(), 0);
            int lotSize = TradeUtil.parseIntOrDefault(quoteRecord.getBoardLot(), 0);
            if (activeInput == qtyInput) {
                int qtyValue = 0;
                if (!"".equals(originalValue)) {
                    try {
                        qtyValue = qtyFormat.parse(originalValue).intValue();
                    } catch (ParseException e) {
                        qtyValue = Integer.parseInt(originalValue);
                    }
                }

                // A quantity that isValidQuantity rejects for the board lot is replaced by
                // getNextLotMultiple before the steps are built around it.
                if (!TradeUtil.isValidQuantity(qtyValue, lotSize)) {
                    qtyValue = TradeUtil.getNextLotMultiple(qtyValue, lotSize);
                }
                qtyList.add(0, qtyFormat.format(qtyValue));
                int prevQty = qtyValue;
                for (int i = 0; i < qtyStepCount; i++) {
                    prevQty = TradeUtil.getPreviousLotMultiple(prevQty, lotSize);
                    // Lower lot steps are prepended until one repeats a value already listed or
                    // qtyStepCount is reached. This keeps the walk from looping at the bottom of
                    // the range.
                    if (!qtyList.contains(qtyFormat.format(prevQty))) {
                        qtyList.add(0, qtyFormat.format(prevQty));
                    } else {
                        break;
                    }
                }
                // The current value sits after all the lower steps, so its index equals the number
                // of lower values.
                selected = qtyList.size() - 1;

                int nextQty = qtyValue;
                for (int i = 0; i < qtyStepCount; i++) {
                    nextQty = TradeUtil.getNextLotMultiple(nextQty, lotSize);
                    qtyList.add(qtyFormat.format(nextQty));
                }
                title = AppFacade.getFormattedString(R.string.OrdTicket_Qty);
            } else if (activeInput == priceInput) {
                double priceValue = 0;
                if (!"".equals(originalValue)) {
                    try {
                        priceValue = priceFormat.parse(originalValue).doubleValue();
                    } catch (ParseException e) {
                        priceValue = Double.parseDouble(originalValue);
                    }
                }

                // A price that is off the tick grid is moved up to the nearest tick. Lower ticks
                // are then prepended until a step no longer changes the price.
                if (!TradeUtil.isTickAligned(priceDigit, priceValue)) {
                    priceValue = TradeUtil.getNearestPriceUp(priceDigit, priceValue);
                }
                qtyList.add(0, priceFormat.format(priceValue));
                double prevPrice = priceValue;
                for (int i = 0; i < priceStepCount; i++) {
                    double lowerPrice = TradeUtil.getNearestPriceDown(priceDigit, prevPrice);
                    if (prevPrice == lowerPrice) {
                        break;
                    }
                    qtyList.add(0, priceFormat.format(lowerPrice));
                    prevPrice = lowerPrice;
                }
                selected = qtyList.size() - 1;

                double nextPrice = priceValue;
                for (int i = 0; i < priceStepCount; i++) {
                    nextPrice = TradeUtil.getNearestPriceUp(priceDigit, nextPrice);
                    qtyList.add(priceFormat.format(nextPrice));
                }
                title = AppFacade.getFormattedString(R.string.OrdTicket_Price);
            }

            // Reverse the list when descending order is wanted
            if (!listAscending) {
                // Reversing moves the current value to index size − selected − 1. For example, 54
                // entries with 3 lower values put it at index 54 − 3 − 1 = 50.
                ArrayList<String> reverseList = new ArrayList<>();
                int size = qtyList.size();

                for (int i = size - 1; i >= 0; i--) {
                    reverseList.add(qtyList.get(i));
                }
                selected = size - selected - 1;
                qtyList = reverseList;
            }
        }
        // Selection is set after the dialog shows, and the listener writes the picked text back
        // into the active field.
        tickPicker = new SpinnerDialog(qtyList, title);
        tickPicker.show();
        tickPicker.setSelectedIndex(selected);
        tickPicker.setListener((position, value) -> {
            applyPickedValue(position, value);
        });
    }

    /**
     * The picked text is already formatted, so it is written as is and the cursor is placed after
     * it.
     */
    private void applyPickedValue(int pos, String value) {
        activeInput.setText(value);
        activeInput.setSelection(value.length());
    }

    /**
     * Called with the stock's trading currency from applyStockInfo. One currency is displayed;
     * with several, the picker preselects the trading currency if it is offered, or clears the
     * selection with −1. The list is looked up by the account field only.
     */
    public void updateSettleCcy(String ccy) {
        if (AppConfig.sessionKey.equals("S")) {
        } else {
            ArrayList<String> currencyList = AppConfig.symbolsByMarket.get(account);
            if (currencyList == null || currencyList.size() == 0) {
                settleCcyText.setText(CASH_DEFAULT);
                return;
            }
            if (currencyList.size() == 1) {
                settleCcyText.setText(currencyList.get(0));
            } else {
                if (currencyList.contains(ccy)) {
                    settleCcyPicker.selectItem(ccy);
                } else {
                    settleCcyPicker.setSelectedIndex(-1);
                }
            }
        }
    }

    /**
     * True for types "M", "D" and "G", which carry no price. Orders with orderAction "M" are
     * judged by queueType, all others by the selected type.
     */
    private boolean isSpecialType() {
        OrderTypeStruct orderType;
        if (orderAction.equals("M")) {
            orderType = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
        } else {
            orderType = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, fragment.getActivity());
        }
        return "M".equals(orderType.getOrderTypeCode()) || "D".equals(orderType.getOrderTypeCode()) || "G".equals(orderType.getOrderTypeCode());
    }

    /**
     * Parses with the grouped three-decimal format, so "1,234.500" reads as 1234.5. Empty or
     * unparsable text yields 0, which validateOrder rejects for priced types.
     */
    protected double getPrice() {
        String priceStr = priceInput.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.000";
        }

        double data = 0;
        try {
            data = priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {

        }

        return data;
    }

    /**
     * Strips commas and parses as an int. An empty field is rewritten as "0", so reading the
     * quantity can change the text. Non-digits or values beyond int range are logged and give 0.
     */
    protected int getQty() {
        String qtyStr = qtyInput.getText().toString().replaceAll(",", "");
        if (qtyStr.equals("")) {
            qtyInput.setText("0");
            qtyStr = "0";
        }

        int data;
        try {
            data = Integer.valueOf(qtyStr);
        } catch (Exception e) {
            if (Log.isLoggable("TradeBidAskGlobalTicket", Log.ERROR)) {
                Logger.error("TradeBidAskGlobalTicket", e.toString());
            }
            data = 0;
        }

        return data;
    }

    /**
     * Checks in order: a positive price unless the type takes none, a quantity valid for the
     * stock's lot size, a known order type code, and a settlement currency when the session needs
     * one. The first failure shows a toast and stops.
     */
    private boolean validateOrder() {
        if(!isSpecialType() && getPrice() <= 0) {
            Toast toast = Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
            toast.setMargin((float) 0.0, (float) 0.2);
            toast.show();
            return false;
        }

        if (!TradeUtil.isValidQuantity(getQty(), stockInfo.getLotSize())) {
            Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
            qtyInput.selectAll();
            return false;
        }

        String orderType = "";
        if(orderAction.equals("M")){
            orderType = queueType;
        }else{
            orderType= selectedOrderType;
        }

        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, fragment.getActivity());
        String returnedCode = orderTypeStruct.getOrderTypeCode();
        if(returnedCode.equals("")) {
            Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.RTN00202), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!AppConfig.sessionKey.equals("S") && (settleCcy.equals("") || settleCcy.equals("---"))) {
            Toast toast = Toast.makeText(rootView.getContext(), AppFacade.getFormattedString(R.string.OrdTicket_invalid_settlementCcy), Toast.LENGTH_SHORT);
            toast.setMargin((float) 0.0, (float) 0.2);
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * A modify counts as changed only if the price or quantity differs from the values the ticket
     * opened with.
     */
    private boolean isModified() {
        return (originalPrice != getPrice()) || (originalQty != getQty());
    }

    /**
     * Validates first, then refuses to stack a second confirm dialog. New orders and changed
     * modifies are checked by hasConflictingOrder; a conflict shows the direct trade message
     * instead of the confirm dialog.
     */
    private void submitOrder() {
        if(!validateOrder()) {
            return;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        boolean isModified = orderAction.equals("M");
        double price = getPrice();
        String bidAsk;
        if (this.bidAsk.equals(SIDE_BUY)) {
            bidAsk= SIDE_BUY;
        }else{
            bidAsk= SIDE_SELL;
        }

        String stockCode=this.stockCode;
        String account=this.account;
        if (account==null) {
            account=accountNoText.getText().toString();
        }

        // For a modify, the type sent to the conflict check comes from queueType; for a new order
        // it comes from selectedOrderType.
        if(orderAction.equals("N")) {

            String orderType = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, fragment.getActivity()).getOrderTypeCode();
            if(TradeUtil.hasConflictingOrder(exchangeCode, bidAsk, stockCode, price, account, orderType)) {
                TradeUtil.showDirectTradeMsg();
            } else {
                showConfirmDialog(null);
            }
        } else {
            // A modify with no price or quantity change ends here with a toast and sends nothing.
            if(isModified()) {
                String orderType = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity()).getOrderTypeCode();
                if(TradeUtil.hasConflictingOrder(exchangeCode, bidAsk, stockCode, price, account, orderType)) {
                    TradeUtil.showDirectTradeMsg();
                } else {
                    showConfirmDialog(null);
                }
            } else {
                String message = AppFacade.getFormattedString(R.string.modOrd_no_change);
                Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears any loading dialog, then builds a non-cancelable summary from the current inputs. New
     * orders use the order layout with the reference row hidden; other actions use the modify
     * layout. The displayed amount is quantity × price, for example 1,000 × 12.5 = 12,500.
     */
    public void showConfirmDialog(String[] qtyPrice) {
        TradeUtil.dismissLoadingDialog();

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppFacade.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        double price = getPrice();
        int qty = getQty();
        final String ccy = this.stockInfo.getCurrency();
        double amount = qty * price;
        View layout;

        if (orderAction.equals("N")) {
            layout = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
            layout.findViewById(R.id.tr_refval).setVisibility(View.GONE);
        } else {
            layout = inflater.inflate(R.layout.com_talrotia_trade_modify_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
        }

        confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        confirmDialog.setContentView(layout);
        confirmDialog.setCancelable(false);

        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Divides before multiplying, so the width is four fifths of the screen after integer
        // truncation; for example, 1081 px gives 216 × 4 = 864.
        lp.width = AppFacade.getScreenWidth() / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TransTextView title = (TransTextView) layout.findViewById(R.id.title);
        TransTextView confirm = (TransTextView) layout.findViewById(R.id.confirm);
        TransTextView cancel = (TransTextView) layout.findViewById(R.id.cancel);

        AppFacade.setViewSize(confirm, 80, 40);
        AppFacade.setViewSize(cancel, 80, 40);

        if(orderAction.equals("N")) {
            title.setText(AppFacade.getFormattedString(R.string.order_confirm));
        } else {
            title.setText(AppFacade.getFormattedString(R.string.modOrd_confirm));
        }
        confirm.setOnClickListener(view -> onConfirmClick(view));
        cancel.setOnClickListener(view -> onCancelClick(view));

        DecimalFormat formatPrice = new DecimalFormat("#,###,##0.000");
        String formattedPrice = formatPrice.format(price);

        boolean createSpecialPrice = isSpecialType();
        // The modify branch shows the supplied account for journal modifies and the account row
        // otherwise. The new-order branch uses the supplied account for quote, portfolio sell and
        // AMD sources; either falls back to AppConfig.userId.
        if(orderAction.equals("M")) {
            ((TransTextView) layout.findViewById(R.id.AccNo_Val)).setText(((source == SOURCE_JOURNAL_MODIFY) ? !TradeUtil.isEmptyValue(this.account) ? this.account : AppConfig.userId : accountNoText.getText()));
            ((TransTextView) layout.findViewById(R.id.RefNo_Val)).setText(refNo);
            TransTextView action = (TransTextView) layout.findViewById(R.id.Action_Val);
            OrderTypeStruct orderType = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
            action.setText(AppFacade.getFormattedString(orderType.getOrderTypeStringId()));
            TransTextView bidAskValue = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
            if (SIDE_BUY.equals(bidAsk)) {
                bidAskValue.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
                ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(rootView.getResources().getString(R.string.OrdTicket_Amount_B));
            } else if (SIDE_SELL.equals(bidAsk)) {
                bidAskValue.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
                ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(rootView.getResources().getString(R.string.OrdTicket_Amount_S));

            }
            ((TransTextView) layout.findViewById(R.id.StockCode_Val)).setText(stockCode);

            ((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
            TransTextView priceTV = (TransTextView) layout.findViewById(R.id.Price_Val);
            // For modifies, types without a price and the "A" and "M" codes show "-". They also
            // clear and disable the ticket's price field while the dialog is built.
            if (createSpecialPrice || orderType.getOrderTypeCode().equals("A") || orderType.getOrderTypeCode().equals("M")) {
                priceTV.setText(stockInfo.getCurrency() + " - ");
                priceInput.setText("");
                priceInput.setEnabled(false);
            } else {
                priceTV.setText(stockInfo.getCurrency() + " " + formattedPrice);
            }
            TransTextView amountTV = (TransTextView) layout.findViewById(R.id.Amount_Val);

            layout.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
            if (createSpecialPrice) {
                amountTV.setText(ccy + " - ");
            } else {
                amountTV.setText(ccy + " " + TradeUtil.formatAmount(amount));
            }

            if (!AppConfig.sessionKey.equals("S")){
                layout.findViewById(R.id.settleCcy_row).setVisibility(View.VISIBLE);
                TransTextView settleCy = (TransTextView) layout.findViewById(R.id.SettleCcy_Val);
                settleCy.setText(settleCcy);
            }


            ((TransTextView) layout.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(qty));
            ((TransTextView) layout.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(exchangeCode));

        } else {
            ((TransTextView) layout.findViewById(R.id.AccNo_Val)).setText(((source == SOURCE_QUOTE || source == SOURCE_PORTFOLIO_SELL || source == SOURCE_AMD) ?
                    (!TradeUtil.isEmptyValue(this.account) ? this.account : AppConfig.userId) : accountNoText.getText()));
            ((TransTextView) layout.findViewById(R.id.Action_Val)).setText(orderTypeText.getText());
            TransTextView bidAskValue = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
            if (SIDE_BUY.equals(bidAsk)) {
                bidAskValue.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
                ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
            } else if (SIDE_SELL.equals(bidAsk)) {
                bidAskValue.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
                ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
            }
            ((TransTextView) layout.findViewById(R.id.StockCode_Val)).setText(stockCode);
            Logger.debug("testtt3", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
            ((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
            TransTextView priceTV = (TransTextView) layout.findViewById(R.id.Price_Val);
            // A new order of a type that takes no price shows "-" for both price and amount, since
            // the amount from price 0 would be meaningless.
            if(createSpecialPrice) {
                priceTV.setText(stockInfo.getCurrency() + " - ");
            } else {
                priceTV.setText(stockInfo.getCurrency() + " " + formattedPrice);
            }
            TransTextView amountTV = (TransTextView) layout.findViewById(R.id.Amount_Val);
            if(createSpecialPrice) {
                amountTV.setText(ccy + " - ");
            } else {
                amountTV.setText(ccy + " " + TradeUtil.formatAmount(amount));
            }

            if (!AppConfig.sessionKey.equals("S")){
                layout.findViewById(R.id.settleCcy_row).setVisibility(View.VISIBLE);
                TransTextView settleCy = (TransTextView) layout.findViewById(R.id.SettleCcy_Val);
                settleCy.setText(settleCcy);
            }
            ((TransTextView) layout.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(qty));
            ((TransTextView) layout.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(exchangeCode));
        }

        confirmDialog.show();
    }

    /**
     * The request starts, and its response arrives asynchronously through handleNewOrderResult or
     * handleModifyResult. The confirm dialog closes right after sending.
     */
    private void onConfirmClick(View view) {
        if(orderAction.equals("N")) {
            TradeUtil.showLoadingDialog();
            sendNewOrderRequest();
        } else {
            TradeUtil.showLoadingDialog();
            sendModifyRequest();
        }
        confirmDialog.dismiss();
    }

    /**
     * A first modify attempt always asks for the consideration check ("Y") without to-CC ("N").
     * Later retries come from the warning and approval dialogs.
     */
    protected void sendModifyRequest() {
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");

        TradeApi.modifyOrder(code -> onConfirmResponse(code), error -> onRequestError(error), LoginParams.valueMap.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
    }

    /**
     * Sends whatever orderRequest holds, so sendNewOrderRequest must have filled it. The
     * consideration and approval retries call this directly after changing one flag. Network
     * errors show the net error dialog.
     */
    protected void placeNewOrder() {
        TradeApi.newOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleNewOrderResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorDialog();
            }
        }, orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(),
                orderRequest.getAccType(), orderRequest.getOrderSide(), orderRequest.getSecId(),
                orderRequest.getOrderType(), orderRequest.getPrice(), orderRequest.getQty(),
                orderRequest.getConsiderationWarning(), orderRequest.getToCC(), "", orderRequest.getSettleCcy(), orderRequest.getExchangeId(), "0");
    }

    /**
     * Fills orderRequest from the ticket and sends it. Price and quantity are read from the fields
     * at send time, and the first attempt uses warning "Y" and to-CC "N".
     */
    protected void sendNewOrderRequest() {
        String bidAsk= this.bidAsk;
        String orderType = "";
        if(orderAction.equals("M")){
            orderType = queueType;
        }else{
            orderType= selectedOrderType;
        }
        orderType = OrderTypeStruct.getOrderTypeStruct(orderType, AppFacade.getAppContext()).getOrderTypeCode();
        String secId = stockCode;
        String settleCcy = this.settleCcy;

        String accId;
        // For quote, journal modify, portfolio sell and AMD sources, the supplied account is used,
        // falling back to the login user; otherwise the account row's text is used.
        if (this.source == SOURCE_QUOTE ||
        this.source == SOURCE_JOURNAL_MODIFY ||
        this.source == SOURCE_PORTFOLIO_SELL || this.source == SOURCE_AMD){
            if (!TradeUtil.isEmptyValue(this.account)) {
                accId=this.account;
            } else {
                accId=AppConfig.userId;
            }
        }else{
            accId= (accountNoText.getText().toString());
        }

        // Client id and account type come from the account's HKD record. With no stored record,
        // they default to the account id and "C".
        Account accountInfo = TradeStorage.getAccount(accId, "HKD");
        String clientId;
        String accType;

        if (accountInfo != null) {
            clientId = accountInfo.getClientId();
            accType = accountInfo.getAccType();
        } else {
            accType = "C";
            clientId = accId;
        }

        orderRequest.setSessionId(LoginParams.valueMap.get("sessionId"));//from login
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accId);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(bidAsk);
        orderRequest.setSecId(secId);
        orderRequest.setOrderType(orderType);
        orderRequest.setPrice(getPrice());
        orderRequest.setQty(getQty());
        orderRequest.setSettleCcy(settleCcy);
        orderRequest.setExchangeId(exchangeCode);
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        placeNewOrder();
    }

    private void onCancelClick(View view) {
        confirmDialog.dismiss();
    }

    /**
     * Shown for return code "-100". It lists the server's consideration amount and this order's
     * HKD value, quantity × price × rate; for example, 1,000 × 12.5 × 7.8 = 97,500. Cancelling
     * does nothing and leaves the ticket open.
     */
    private void showConsiderationWarning(final double exRate, double considerationAmount) {
        TradeUtil.dismissLoadingDialog();
        double tradeAmount = getQty() * getPrice() * exRate;

        // Set before the dialog, so a confirmed retry carries "N" for the warning flag.
        orderRequest.setConsiderationWarning("N");

        TradeMsgDialog mDialog = new TradeMsgDialog(1, "-100");
        mDialog.setBothBtnText(
                AppFacade.getFormattedString(R.string.consideration_continue_yes),
                AppFacade.getFormattedString(R.string.consideration_continue_no));

        mDialog.showMsg(AppFacade.getFormattedString(R.string.consideration_warning) + " : HKD " + TradeUtil.formatWholeNumber(considerationAmount)+"\n"+
                AppFacade.getFormattedString(R.string.consideration_order) + " : HKD " + TradeUtil.formatWholeNumber(tradeAmount) + "\n" +
                AppFacade.getFormattedString(R.string.consideration_continue_hint));

        mDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            private void handleResponse(String response) {
                handleModifyResult(response);
            }

            private static void handleError(VolleyError error) {
                TradeUtil.showNetErrorDialog();
            }

            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                if(orderAction.equals("N")) {
                    placeNewOrder();
                } else {
                    TradeApi.modifyOrder(response -> handleResponse(response), error -> handleError(error), LoginParams.valueMap.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }
        });
        mDialog.setCancleListener(new TradeMsgDialog.CancleListener() {

            @Override
            public void doCancle() {

            }
        });
    }

    /**
     * Shown when the response marks ccAvailable "Y". Two return codes get titles with the code
     * appended, and any other code gets a blank title. Confirming resends with to-CC "Y", keeping
     * the consideration flag already set.
     */
    private void showApprovalDialog(String code) {
        TradeUtil.dismissLoadingDialog();
        String title;

        if(code.equals("20008")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_08)+ "("+code+")";
        } else if(code.equals("20024")) {
            title = AppFacade.getFormattedString(R.string.approval_dialog_title_24)+ "("+code+")";
        } else {
            title = " ";
        }

        TradeMsgDialog mDialog = new TradeMsgDialog(1, "-100");
        mDialog.setTitle(title);
        mDialog.setBothBtnText(
                AppFacade.getFormattedString(R.string.approval_dialog_toCC),
                AppFacade.getFormattedString(R.string.approval_dialog_cancel));

        mDialog.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));
        mDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            private void handleResponse(String response) {
                handleModifyResult(response);
            }

            private static void handleError(VolleyError error) {
                TradeUtil.showNetErrorDialog();
            }

            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                // A new-order retry goes through placeNewOrder to handleNewOrderResult, while a
                // modify retry is routed to handleModifyResult.
                orderRequest.setToCC("Y");
                if(orderAction.equals("N")) {
                    placeNewOrder();
                } else {
                    TradeApi.modifyOrder(response -> handleResponse(response), error -> handleError(error), LoginParams.valueMap.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }
        });
        mDialog.setCancleListener(new TradeMsgDialog.CancleListener() {

            @Override
            public void doCancle() {

            }
        });
    }

    /**
     * Subscribes to quote fields first, then fills the dialog with zeroed prices that refresh
     * replaces as data arrives. The Dialog object is created once and reused, but its layout and
     * views are inflated again on each call.
     */
    public void showQuoteDialog() {
        requestQuote();
        if (quoteDialog == null) {
            quoteDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        }
        View layout = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_ticket_quote, null);
        quoteDialog.setContentView(layout);

        bidPrice = 0;
        askPrice = 0;
        nominalPrice = 0;

        bidPriceButton = (TransTextView) layout.findViewById(R.id.btn_bidPrice);
        nominalPriceButton = (TransTextView) layout.findViewById(R.id.btn_nominalPrice);
        askPriceButton = (TransTextView) layout.findViewById(R.id.btn_askPrice);
        bidLabel = (TransTextView) layout.findViewById(R.id.tv_bidPrice);
        nominalLabel = (TransTextView) layout.findViewById(R.id.tv_nominalPrice);
        askLabel = (TransTextView) layout.findViewById(R.id.tv_askPrice);
        ImageView closeButton = (ImageView) layout.findViewById(R.id.btn_close);
        AppFacade.setViewSize(closeButton, 18, 18);

        // Looked up through the dialog, which works because setContentView has already run.
        updateTimeText = (TransTextView) quoteDialog.findViewById(R.id.update_time);
        TransTextView rtText = (TransTextView) layout.findViewById(R.id.rt_text);

        bidPriceButton.setText(amountFormat.format(bidPrice));
        nominalPriceButton.setText(amountFormat.format(nominalPrice));
        askPriceButton.setText(amountFormat.format(askPrice));

        // Initialize the dismiss listener before we show the dialog
        quoteDialog.setOnDismissListener(di -> onQuoteDismiss(di));

        // Set click listeners:
        bidRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_bidPrice);
        nominalRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_nominalPrice);
        askRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_askPrice);
        bidRow.setOnClickListener(view -> onBidPriceClick(view));
        nominalRow.setOnClickListener(view -> onNominalPriceClick(view));
        askRow.setOnClickListener(view -> onAskPriceClick(view));

        AppFacade.setViewSize(bidRow, 75, -2);
        AppFacade.setViewSize(nominalRow, 75, -2);
        AppFacade.setViewSize(askRow, 75, -2);

        // Modes one and two get real-time colours and label. Any other mode gets delayed colours
        // plus the delay message, and the remark row is hidden only in mode two.
        if (AppStateFlags.isModeTwo()) {
            setQuoteColors("RT");
            rtText.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
        } else if (AppStateFlags.isModeOne()) {
            setQuoteColors("RT");
            rtText.setText(AppFacade.getFormattedString(R.string.OrdTicket_RTQuote));
        } else {
            setQuoteColors("DL");
            rtText.setText(AppFacade.getFormattedString(R.string.OrdTicket_DLQuote));
            layout.findViewById(R.id.quote_delay_msg).setVisibility(View.VISIBLE);
        }

        if (AppStateFlags.isModeTwo()) {
            layout.findViewById(R.id.remalk_ll).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.remalk_ll).setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(view -> onQuoteCancelClick(view));

        // Not cancelable: the dialog closes only through the close button or a price row, each of
        // which triggers the dismiss listener's unsubscription.
        quoteDialog.setCancelable(false);
        quoteDialog.show();
    }

    /**
     * "DL" selects the delayed colour for the row borders and label backgrounds; any other value
     * selects the real-time colour.
     */
    private void setQuoteColors(String mode) {
        if ("DL".equals(mode)) {
            TradeUtil.setRoundedBackground(bidRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            TradeUtil.setRoundedBackground(nominalRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            TradeUtil.setRoundedBackground(askRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogDL), 1, 0);
            bidLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
            nominalLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
            askLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogDL));
        } else {
            TradeUtil.setRoundedBackground(bidRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            TradeUtil.setRoundedBackground(nominalRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            TradeUtil.setRoundedBackground(askRow, AppFacade.resolveColor(R.color.com_talrotia_white), AppFacade.resolveColor(R.color.dialogRT), 1, 0);
            bidLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
            nominalLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
            askLabel.setBackgroundColor(AppFacade.resolveColor(R.color.dialogRT));
        }
    }

    /**
     * A quote price fills the price field only while it is enabled, so types without a price are
     * left alone. The dialog closes either way.
     */
    private void onBidPriceClick(View view) {
        if (!priceInput.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }

        priceInput.setText(priceFormat.format(bidPrice));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private void onNominalPriceClick(View view) {
        if (!priceInput.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }

        priceInput.setText(priceFormat.format(nominalPrice));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private void onAskPriceClick(View view) {
        if(!priceInput.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }

        priceInput.setText(priceFormat.format(askPrice));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private void onQuoteCancelClick(View view) {
        quoteDialog.dismiss();
    }

    /**
     * Removes the quote subscription made by requestQuote, then clears the shared codes and the
     * dialog's field list.
     */
    private void onQuoteDismiss(DialogInterface dialog) {
        removeRequest(codes, requestFields);
        codes.clear();
        requestFields.clear();
    }

    /**
     * Left empty: this ticket requests data only through requestStockSnapshot and requestQuote.
     */
    @Override
    public void sendRequest() {
    }

    private void onConfirmResponse(String code) {
        handleModifyResult(code);
    }

    private static void onRequestError(VolleyError error) {
        TradeUtil.showNetErrorDialog();
    }

    /**
     * Replaces any earlier subscription with one for this symbol. Results reach applyStockInfo
     * through _refreshUI and refresh, because the quote dialog is not showing.
     */
    private void requestStockSnapshot() {
        removeRequest(codes, fieldList);
        codes.clear();
        usFieldList.clear();
        String symbolCode = TradeUtil.buildSymbolCode(exchangeCode, stockCode);
        codes.add(symbolCode);

        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("34");
        usFieldList.add("85");
        sendRequestForTrade(codes, fieldList, false, false, usFieldList, Boolean.FALSE);
    }

    /**
     * Skipped when there is no stock code. Subscribes the symbol plus "US" with requestFields and
     * passes quoteEnabled through, and onQuoteDismiss later removes the same subscription.
     */
    private void requestQuote() {
        if ("".equals(stockCode)) {
            return;
        }

        removeRequest(codes, fieldList);
        codes.clear();
        requestFields.clear();

        String symbolCode = TradeUtil.buildSymbolCode(exchangeCode, stockCode);
        codes.add(symbolCode);
        codes.add("US");

        requestFields.add("1");
        requestFields.add("34");
        requestFields.add("53");
        requestFields.add("52");
        sendRequestForTrade(codes, null, true, false, requestFields, Boolean.valueOf(quoteEnabled));
    }

    /**
     * Only the first record is used. While the quote dialog is showing it updates bid, nominal and
     * ask; otherwise it refreshes the ticket's stock details.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> rtnData) {
        if (rtnData.size() > 0) {
            if(quoteDialog != null && quoteDialog.isShowing()) {
                setQuoteSelectedAndRead(rtnData.get(0));
            } else {
                applyStockInfo(rtnData.get(0));
            }
        }
    }

    /**
     * Multi-quote messages carry JSON under "Json", parsed into records and passed to refresh. The
     * other handled message sets the quote dialog's time text from its "TimeStamp" extra.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case MULTIQUOTE_GLOBAL_DATA:
                ArrayList<QuoteRecord> quoteRecords = TradeUtil.searchSecurities(msg.getData().getString("Json", ""), quoteEnabled);
                refresh(quoteRecords);
                break;
            case 11113:
                Bundle b = msg.getData();
                if (b != null) {
                    String tTimeStamp = b.getString("TimeStamp");
                    String tTradeStatus = b.getString("TradeStatus");
                    Logger.info("USQuote", "QuoteTime： " + tTimeStamp);
                    Logger.info("USQuote", "交易状态： " + tTradeStatus);

                    updateTimeText.setText(tTimeStamp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the modify response. JSON supplies returnCode, or errorCode, or else "RTN00002";
     * non-JSON keeps "RTN00001". Routing is: "-100" to the consideration warning, ccAvailable "Y"
     * to approval, "0" to success with popup dismissal, anything else to a failure message.
     */
    public void handleModifyResult(String response) {
        Resources resources = rootView.getResources();
        this.returnCode = "RTN00001";
        String origOrderId = refNo;
        boolean isJson = TradeUtil.isJsonObjectString(response);
        String message = "";
        String ccAvailable = null;
        Map map;
        String notionalValue;
        String orderAmount;
        String errorMessage;
        if (isJson) {
            map = TradeUtil.parseJsonToMap(response);
            if (map.containsKey("returnCode")) {
                this.returnCode = (String) map.get("returnCode");
                origOrderId = (String) map.get("origOrderId");
                ccAvailable = (String) map.get("ccAvailable");
                notionalValue = map.containsKey("notionalValue") ? (String) map.get("notionalValue") : "";
                orderAmount = map.containsKey("orderAmount") ? (String) map.get("orderAmount") : "";
            } else {
                if (map.containsKey("errorCode")) {
                    this.returnCode = (String) map.get("errorCode");
                } else {
                    this.returnCode = "RTN00002";
                }
                notionalValue = "";
                orderAmount = "";
            }
            if (map.containsKey("errorMessage")) {
                errorMessage = (String) map.get("errorMessage");
            } else {
                errorMessage = "";
            }
        } else {
            notionalValue = "";
            orderAmount = "";
            errorMessage = "";
            map = null;
        }
        // Both retry dialogs return before any result message, leaving the ticket open for the
        // resend.
        if (this.returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf((String) map.get("exRate")), Double.valueOf((String) map.get("considerationAmount")));
            return;
        }
        if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(this.returnCode);
            return;
        }
        String title;
        if (this.returnCode.equals("0")) {
            title = resources.getText(R.string.modOrd_change_success).toString();
            popupWindow.dismiss();
        } else {
            title = resources.getText(R.string.trade_alert_title_fail).toString();
            Logger.error("errorMsg", response);
            String decodedMessage;
            try {
                decodedMessage = TradeUtil.urlDecodeNewlines(errorMessage);
            } catch (Exception e) {
                decodedMessage = errorMessage;
            }
            // A server errorMessage wins. Otherwise "20118" uses the notional-value template with
            // three arguments, and any other code uses the template with the code and its resolved
            // text.
            if (errorMessage != null && !errorMessage.equals("")) {
                message = decodedMessage;
            } else if (this.returnCode.equals("20118")) {
                Object[] args = new Object[3];
                args[0] = TradeUtil.formatAmountString(notionalValue);
                args[1] = TradeUtil.formatAmountString(orderAmount);
                String code = this.returnCode;
                if (map != null) {
                    message = (String) map.get("returnMsg");
                }
                args[2] = ReturnCodeMessages.resolveMessage(code, resources, message);
                message = AppFacade.getFormattedString(R.string.trade_alert_modifyOrder_notional_value_failed, args);
            } else {
                Object[] args = new Object[2];
                String code = this.returnCode;
                args[0] = code;
                if (map != null) {
                    message = (String) map.get("returnMsg");
                }
                args[1] = ReturnCodeMessages.resolveMessage(code, resources, message);
                message = AppFacade.getFormattedString(R.string.trade_alert_modifyOrder_failed, args);
            }
        }
        // On success the message is still empty, so the dialog shows only the reference line.
        if (origOrderId != null && this.returnCode.equals("0")) {
            message = message + resources.getText(R.string.OrdTicket_RefNo) + ": " + origOrderId;
        }
        if (this.returnCode.equals("-3")) {
            TradeUtil.showConfirmDialog();
        } else {
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            dialog.setTitle(title);
            TradeUtil.dismissLoadingDialog();
            dialog.showMsg(message);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // After a successful modify, confirming asks the host fragment to request its
                    // data again, so its lists reflect the change.
                    if (returnCode.equals("0") && fragment instanceof QuoteIntegrate) {
                        ((QuoteIntegrate) fragment).sendRequest();
                    }
                }
            });
        }
    }

    /**
     * Same routing as handleModifyResult, but it also accepts a plain response split by
     * splitAndDecode. It returns true only when the result is a success; the warning, approval and
     * failure paths return false.
     */
    public boolean handleNewOrderResult(String response) {
        this.returnCode = "RTN00001";
        boolean isJson = TradeUtil.isJsonObjectString(response);
        boolean success = true;
        String ccAvailable = null;
        Map map;
        String origOrderId;
        String notionalValue;
        String orderAmount;
        String errorMessage;
        if (isJson) {
            map = TradeUtil.parseJsonToMap(response);
            if (map.containsKey("returnCode")) {
                this.returnCode = (String) map.get("returnCode");
                origOrderId = (String) map.get("origOrderId");
                ccAvailable = (String) map.get("ccAvailable");
                notionalValue = map.containsKey("notionalValue") ? (String) map.get("notionalValue") : "";
                orderAmount = map.containsKey("orderAmount") ? (String) map.get("orderAmount") : "";
            } else {
                if (map.containsKey("errorCode")) {
                    this.returnCode = (String) map.get("errorCode");
                } else {
                    this.returnCode = "RTN00002";
                }
                origOrderId = "";
                notionalValue = "";
                orderAmount = "";
            }
            if (map.containsKey("errorMessage")) {
                errorMessage = (String) map.get("errorMessage");
            } else {
                errorMessage = "";
            }
        } else {
            // Plain response: return code, optionally followed by the order id
            String[] parts = TradeUtil.splitAndDecode(response);
            // One part is the return code, and two parts are the code plus the order id. Any other
            // count becomes "RTN00002".
            if (parts.length == 1) {
                this.returnCode = parts[0];
                origOrderId = "";
                notionalValue = "";
            } else if (parts.length == 2) {
                this.returnCode = parts[0];
                origOrderId = parts[1];
                notionalValue = "";
            } else {
                this.returnCode = "RTN00002";
                origOrderId = "";
                notionalValue = "";
            }
            orderAmount = "";
            errorMessage = "";
            map = null;
        }
        // These checks read the map, which only a JSON response provides.
        if (this.returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf((String) map.get("exRate")), Double.valueOf((String) map.get("considerationAmount")));
            return false;
        }
        if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(this.returnCode);
            return false;
        }
        String title;
        String message;
        if (this.returnCode.equals("0")) {
            title = AppFacade.getFormattedString(R.string.new_order_success);
            popupWindow.dismiss();
            message = "";
        } else {
            title = AppFacade.getFormattedString(R.string.new_order_fail);
            String decodedMessage;
            try {
                decodedMessage = TradeUtil.urlDecodeNewlines(errorMessage);
            } catch (Exception e) {
                decodedMessage = errorMessage;
            }
            // Without a server message, a template is built: "20118" with notional value and order
            // amount, and other codes with the code and resolved text. Escaped newlines are then
            // unescaped.
            if (errorMessage == null || errorMessage.equals("")) {
                if (this.returnCode.equals("20118")) {
                    decodedMessage = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_notional_value_failed,
                            TradeUtil.formatAmountString(notionalValue), TradeUtil.formatAmountString(orderAmount),
                            ReturnCodeMessages.resolveMessage(this.returnCode, AppFacade.getAppResources(), map != null ? (String) map.get("returnMsg") : ""));
                } else {
                    Object[] args = new Object[2];
                    String code = this.returnCode;
                    args[0] = code;
                    args[1] = ReturnCodeMessages.resolveMessage(code, AppFacade.getAppResources(), map != null ? (String) map.get("returnMsg") : "");
                    decodedMessage = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed, args);
                }
            }
            message = TradeUtil.unescapeNewlines(decodedMessage);
            success = false;
        }
        // The reference line is appended whenever an order id came back, on failure as well as
        // success.
        if (origOrderId != null && !origOrderId.equals("")) {
            message = message + AppFacade.getFormattedString(R.string.OrdTicket_RefNo) + ": " + origOrderId;
        }
        if (this.returnCode.equals("-3")) {
            TradeUtil.showConfirmDialog();
        } else {
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            dialog.setTitle(title);
            TradeUtil.dismissLoadingDialog();
            dialog.showMsg(message);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // After success, confirming resets both inputs to "0" and asks the host
                    // fragment to request fresh data.
                    if (returnCode.equals("0")) {
                        priceInput.setText("0");
                        qtyInput.setText("0");
                    }
                    if (returnCode.equals("0") && fragment instanceof QuoteIntegrate) {
                        ((QuoteIntegrate) fragment).sendRequest();
                    }
                }
            });
        }
        return success;
    }

    /**
     * Parses nominal, ask and bid from the record. A null value keeps the previous figure,
     * unparsable text sets 0, and each is shown with three decimals, for example "12.3" as
     * "12.300".
     */
    private void setQuoteSelectedAndRead(QuoteRecord quoteRecord) {
        if (quoteRecord.getNominal() != null) {
            try {
                nominalPrice = Double.parseDouble(quoteRecord.getNominal());
            } catch (NumberFormatException e) {
                nominalPrice = 0;
            }
        }

        nominalPriceButton.setText(amountFormat.format(nominalPrice));

        if (quoteRecord.getAsk() != null) {
            try {
                askPrice = Double.parseDouble(quoteRecord.getAsk());
            } catch (NumberFormatException e) {
                askPrice = 0;
            }
        }

        askPriceButton.setText(amountFormat.format(askPrice));

        if (quoteRecord.getBid() != null) {
            try {
                bidPrice = Double.parseDouble(quoteRecord.getBid());
            } catch (NumberFormatException e) {
                bidPrice = 0;
            }
        }
        bidPriceButton.setText(amountFormat.format(bidPrice));
    }

    /**
     * Copies the record into stockInfo, fills the default price and quantity once per popup, and
     * refreshes the header, currency label and settlement currency every time. A null record is
     * ignored.
     */
    private void applyStockInfo(QuoteRecord quoteRecord) {//refresh of values shown
        if(quoteRecord == null) {
            return;
        }

        stockInfo.setValuesFromRecent(quoteRecord);
        stockInfo.setStockCode(stockCode);

        // Update default values:
        if (!isSpecialType() && priceNeedsInit) {
            // The price comes from the PRICE extra, or from the nominal quote when setNominalPrice
            // is set. Types without a price skip this and keep priceNeedsInit true.
            priceNeedsInit = false;
            if (price > 0) {
                priceInput.setText(priceFormat.format(price));
            } else if (setNominalPrice){
                if( quoteRecord.getNominal() != null && TradeUtil.parseDoubleOrDefault(quoteRecord.getNominal(), 0) > 0) {
                    priceInput.setText(priceFormat.format(TradeUtil.parseDoubleOrDefault(quoteRecord.getNominal(), 0)));
                } else if(quoteRecord.getNominal() != null && TradeUtil.parseDoubleOrDefault(quoteRecord.getNominal(), 0) > 0) {
                    priceInput.setText(priceFormat.format(TradeUtil.parseDoubleOrDefault(quoteRecord.getNominal(), 0)));
                } else {
                    priceInput.setText(priceFormat.format(TradeUtil.parseDoubleOrDefault(quoteRecord.getNominal(), 0)));
                }
            }
        }
        moveCursorToEnd();

        stockCodeText.setText(stockInfo.getStockCode());
        stockNameText.setText(stockInfo.getStockName());
        // Only a known currency updates the price label and drives updateSettleCcy; an empty
        // currency leaves both as they were.
        if (!"".equals(stockInfo.getCurrency())) {
            currencyText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
            updateSettleCcy(stockInfo.getCurrency());
        }

        // The lot size appears in the quantity label. The first time it is known, a missing or
        // non-positive QTY becomes one lot; for example, a lot of 100 fills "100".
        if (stockInfo.getLotSize() != 0) {
            sharesText.setText(AppFacade.getFormattedString(R.string.OrdConfirm_Qty) + "(" + stockInfo.getLotSize() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot) + ")");
            if (qtyNeedsInit) {
                qtyNeedsInit = false;
                if (qty <= 0) {
                    qtyInput.setText(qtyFormat.format(stockInfo.getLotSize()));
                }
            }
        }
    }
}

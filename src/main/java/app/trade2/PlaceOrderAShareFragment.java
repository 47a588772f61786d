/*
 * Order-ticket screen where the user types a stock code, price and quantity and sends a buy or
 * sell through TradeApi. A typed code is zero-padded by applyStockCodeInput when its field loses
 * focus, and requestStockQuote subscribes to it. Quote pushes arrive through refresh and
 * applyRecentQuote, which fill the quote table and stockInfo; stockInfo's spread type and lot size
 * then drive the plus/minus steppers and validateOrder. The bid and ask buttons run validation, a
 * conflicting-order check and a confirm dialog; then placeOrder fills the shared orderRequest and
 * submitOrder posts it. handleOrderResponse may route back through consideration, approval or
 * stock-transfer dialogs that resubmit, and the lifecycle and visibility hooks save and restore
 * the ticket through cachedOrder and preferences.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.VolleyError;
import app.quote7.QuoteRecord;
import app.core2.LoginParams;
import app.log.AppFacade;
import app.log.Logger;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.PrefsUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;
import app.login.LoginView;
import app.msgtype.TradeStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class PlaceOrderAShareFragment extends QuoteIntegrate {

    private static final String TAG = "PlaceOrderAShareFragment";

    /**
     * In-memory copy of the ticket: the code, price and quantity texts plus the last quote record.
     * saveOrderState mirrors these into the preference keys aStockCode, aStockPrice, aStockQty and
     * aRecentSearchStruct, and restoreCachedOrder loads them back from there the first time. The
     * cachedOrder field stays null until one of those two methods runs.
     */
    private class CachedOrderState {
        String stockCode = "";
        String price = "";
        String qty = "";
        int quoteTypeId = AppConfig.retryCount;
        int tries = 0;
        QuoteRecord recentStock = null;
    }

    protected View rootView;

    protected AppCompatTextView stockNameText;
    protected TransTextView currencyText;
    protected EditText priceEdit;
    protected EditText qtyEdit;
    protected EditText stockCodeEdit;
    /**
     * Read from LoginParams in onCreateView before init, and copied into orderRequest on every
     * placeOrder.
     */
    protected String sessionId = null;
    /**
     * Display forms (day/month/year) built by parseGoodTillDates. goodTillDateRaw holds the sorted
     * undisplayed strings at the same positions, and both are read at goodTillDateIndex.
     */
    protected String[] goodTillDates;
    /**
     * Code from the latest order response. It is a field rather than a local so the result
     * dialog's confirm listener can read it when the user taps.
     */
    protected String returnCode = "";
    /**
     * "B" for the bid button and "A" for the ask button, set by SideClickListener. placeOrder
     * sends "B" as "B" and any other value as "S".
     */
    protected String sideCode = "B";

    protected ImageView pricePlusButton;
    protected ImageView priceMinusButton;
    protected ImageView qtyPlusButton;
    protected ImageView qtyMinusButton;

    protected Button bidButton;
    protected Button askButton;

    private Dialog confirmDialog;

    /**
     * Numeric form of the typed stock code, with leading zeros dropped. Zero or below means no
     * stock is selected, and most quote and stepper paths return early on that.
     */
    protected int stockCodeNum = 0;

    LinearLayout quoteLayout;
    protected TransTextView nominalText;
    protected TransTextView bidPriceText;
    protected TransTextView bidDateTypeText;
    protected TransTextView askDateTypeText;
    protected TransTextView askPriceText;
    protected TransTextView quoteDiffText;
    protected TransTextView quoteDiffByText;
    protected TransTextView quoteTimeText;
    protected TransTextView delayInfoText;
    protected TransTextView retainInfoText;
    protected TransTextView lotText;
    protected ImageView quoteImage;
    protected double lastPrice = 0.0;
    /**
     * Each flag is set by a long press and cleared by the button's ACTION_UP or click. While a
     * flag stays true, its runnable re-posts itself.
     */
    protected boolean priceDecRepeating = false;
    protected boolean priceIncRepeating = false;
    protected boolean qtyDecRepeating = false;
    protected boolean qtyIncRepeating = false;

    /**
     * Theme colours resolved once in applyTableColors and used for the rounded quote-cell
     * backgrounds.
     */
    private int borderColor, updateBgColor, normalBorderColor, buyBorderColor,
            askColor, generalBgColor;

    protected boolean userEdited = false;

    protected TransTextView orderTypeText;
    protected TransTextView goodTillDateText;

    protected LinearLayout ticketLayout;
    protected LinearLayout nominalLayout, bidLayout, askLayout;
    protected LinearLayout codeLayout;

    /**
     * Six-digit code most recently subscribed by requestStockQuote, or a cached record's code set
     * on resume. Comparing against it avoids re-requesting the same stock.
     */
    protected String activeStockCode = "";

    /**
     * Stock data (code, spread type, lot size, currency, name) filled from quote records.
     * Steppers, validation and the confirm dialog all read it, and clear() empties it whenever the
     * code changes.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();

    /**
     * Price text always carries three decimals and thousands grouping, for example 1234.5 is shown
     * as "1,234.500". getPriceValue parses the grouped form back.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");

    /**
     * Bound to the looper of the thread that builds the fragment; the stepper runnables repeat on
     * it.
     */
    protected Handler handler = new Handler();
    private String[] goodTillDateRaw = null;
    int quoteUpdateCount = 0;
    /**
     * Code captured by showOrderConfirm, which placeOrder strips of its exchange prefix for the
     * security id.
     */
    String confirmStockCode = "";
    /**
     * Transfer amount returned with response code RTN00221. It stays "0" whenever there is no
     * pending transfer.
     */
    String transferRequest = "0";
    /**
     * Value sent as the last argument of TradeApi.newOrder. It is reset to "0" by the confirm
     * button and set to transferRequest only after the user accepts the transfer prompt.
     */
    private String transferConfirmed = "0";
    /**
     * Set in onCreateView; setUserVisibleHint does nothing more until it is true, because the
     * views do not exist yet.
     */
    boolean viewCreated = false;
    OrderKeyboard orderKeypad = null;

    /**
     * Tracks whether the page is shown. Quote application and quote requests are skipped while it
     * is false.
     */
    private boolean visible = false;
    String accountId,
            exchangeCode = "ASHG";
    protected String orderTypeCode = "L";
    protected int goodTillDateIndex = 0;
    /**
     * One request object reused across the first submission and any resubmission from the
     * consideration, approval or transfer dialogs, so its fields persist between them.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    public CachedOrderState cachedOrder;
    /**
     * Marks that a code was accepted. The next clearQuoteFields then also empties price and
     * quantity, and resets the flag.
     */
    private boolean hasQtyInput = false;

    TradeMainFragment searchCallback;

    /**
     * True only when stockInfo already describes the typed number. It compares against the
     * exchange prefix plus the number left-padded to six digits, so steppers do nothing until the
     * matching quote has arrived.
     */
    private boolean isStockCodeCurrent(int stockNum) {
        return stockInfo.getStockCode() != null &&
                stockInfo.getStockCode().length() > 0 &&
                stockInfo.getStockCode().equals(
                        AppConfig.exchangePrefixMap.get(exchangeCode) +
                                TradeUtil.padLeftZeros(String.valueOf(stockNum), 6));
    }

    //price increments
    protected Runnable priceIncRunnable = new Runnable() {
        @Override
        public void run() {
            // The guard stops stepping once the code changes; with no matching quote the chain
            // stops without re-posting.
            if (!isStockCodeCurrent(stockCodeNum)) return;
            double priceVal = getPriceValue();
            priceVal = TradeUtil.getPriceUp(stockInfo.getSpreadType(), priceVal);
            setTextAndSelectEnd(priceEdit,priceFormat.format(priceVal));
            if (priceIncRepeating) {
                // Runs every 80 ms after the first delayed post from the long-press listener,
                // until the flag is cleared.
                handler.postDelayed(this, 80);
            }

        }
    };

    //price decrements
    protected Runnable priceDecRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeCurrent(stockCodeNum)) return;
            double priceVal = getPriceValue();
            priceVal = TradeUtil.getPriceDown(stockInfo.getSpreadType(), priceVal);
            setTextAndSelectEnd(priceEdit,priceFormat.format(priceVal));
            if (priceDecRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    //Qty Inc
    protected Runnable qtyIncRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeCurrent(stockCodeNum)) return;
            int qtyVal = getQtyValue();
            // Moves to the next lot-size multiple, so the quantity always steps in board lots.
            qtyVal = TradeUtil.getNextLotMultiple(qtyVal, stockInfo.getLotSize());
            setTextAndSelectEnd(qtyEdit,qtyFormat.format(qtyVal));
            if (qtyIncRepeating) {
                handler.postDelayed(this, 80);
            }

        }
    };

    //Qty Dec
    protected Runnable qtyDecRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStockCodeCurrent(stockCodeNum)) return;
            int qtyVal = getQtyValue();
            qtyVal = TradeUtil.getPreviousLotMultiple(qtyVal, stockInfo.getLotSize());
            setTextAndSelectEnd(qtyEdit,qtyFormat.format(qtyVal));
            if (qtyDecRepeating) {
                handler.postDelayed(this, 80);
            }

        }
    };

    /**
     * Empties the quote cells, hides the change arrow and reapplies row visibility. Price and
     * quantity are blanked only when hasQtyInput is set.
     */
    private void clearQuoteFields() {
        stockNameText.setText("");
        nominalText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        quoteDiffText.setText("");
        quoteDiffByText.setText("");
        if (hasQtyInput) {
            priceEdit.setText("");
            qtyEdit.setText("");
            hasQtyInput = false;
        }
        if (quoteImage != null) {
            quoteImage.setVisibility(View.INVISIBLE);
        }
        updateTableRowVisibility();
    }

    /**
     * Called when the stock code field loses focus. It normalises the text into stockCodeNum,
     * zero-pads the field and requests a quote only for a code different from activeStockCode.
     */
    private void applyStockCodeInput() {
        // An empty field becomes "0" so parseInt below has a number. The field must hold only
        // digits at this point.
        if (stockCodeEdit.getEditableText().toString().equals("")) {
            stockCodeEdit.setText("0");
        }
        stockCodeNum = Integer.parseInt(stockCodeEdit.getEditableText().toString());
        // A zero entry falls back to the active code with its exchange prefix removed. For
        // example, clearing the field while "000600" is active gives 600, and the field is
        // rewritten to "000600".
        if (!activeStockCode.equals("") && !activeStockCode.equals("0") && stockCodeNum <= 0) {
            stockCodeNum = Integer.parseInt(activeStockCode.replaceAll(AppConfig.exchangePrefixMap.get(exchangeCode), ""));
        }
        if (stockCodeNum <= 0) {
            clearInputs();
            return;
        } else {
            // String.format pads to six digits, for example 600 becomes "000600". The same padding
            // is used in every comparison with activeStockCode.
            String newStockCode = String.format("%06d", stockCodeNum);
            stockCodeEdit.setText(newStockCode);
            // Set before requestStockQuote, so the clearQuoteFields it posts also blanks price and
            // quantity for the newly chosen stock.
            hasQtyInput = true;
            if (isSS) {
                if (!TradeUtil.padLeftZeros(activeStockCode, 6).equals(newStockCode)) {
                    stockInfo.clear();
                    requestStockQuote();
                }
            } else {
                // Outside the isSS mode, nothing happens when the code equals both the active and
                // the cached code; this keeps the restored price and quantity.
                if (TradeUtil.padLeftZeros(activeStockCode, 6).equals(newStockCode)
                        && cachedOrder.stockCode != null && cachedOrder.stockCode.equals(newStockCode)) {
                    return;
                }
                if (!TradeUtil.padLeftZeros(activeStockCode, 6).equals(newStockCode)) {
                    stockInfo.clear();
                    requestStockQuote();
                }
            }
        }
    }

    /**
     * Shown for response code -100. The reported consideration amount is listed beside this
     * order's value, qty × price × exRate; for example, 1000 × 10.500 × 0.9 gives 9450.
     */
    private void showConsiderationWarning(double exRate, double considerationAmount) {
        TradeUtil.dismissLoadingDialog();
        double totalAmount = getQtyValue() * getPriceValue() * exRate;
        // The resubmission carries "N" where placeOrder first sent "Y".
        orderRequest.setConsiderationWarning("N");
        TradeMsgDialog msg_consideration = new TradeMsgDialog(1, "-100");
        msg_consideration.setBothBtnText(
                AppFacade.getFormattedString(R.string.consideration_continue_yes),
                AppFacade.getFormattedString(R.string.consideration_continue_no));
        msg_consideration.showMsg(
                AppFacade.getFormattedString(R.string.consideration_warning) +
                        " : HKD " + TradeUtil.formatWholeNumber(considerationAmount) +
                        "\n" + AppFacade.getFormattedString(R.string.consideration_order) +
                        " : HKD " + TradeUtil.formatWholeNumber(totalAmount) +
                        "\n" + AppFacade.getFormattedString(R.string.consideration_continue_hint));
        msg_consideration.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                // Resends the orderRequest as already built, so the price and quantity are those
                // from the first submission, not re-read from the fields.
                submitOrder();
            }
        });
        msg_consideration.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                // Buttons were disabled by submitOrder; declining re-enables them without sending.
                setOrderButtonsEnabled(true);
            }
        });
    }

    /**
     * Shown when the response reports ccAvailable "Y". The title carries the code for 20008 or
     * 20024 and is blank for any other code.
     */
    private void showApprovalDialog(String returnCode) {
        TradeUtil.dismissLoadingDialog();
        String approvalHeader = " ";
        if (returnCode.equals("20008")) {
            approvalHeader = AppFacade.getFormattedString(R.string.approval_dialog_title_08) + "(" + returnCode + ")";
        } else if (returnCode.equals("20024")) {
            approvalHeader = AppFacade.getFormattedString(R.string.approval_dialog_title_24) + "(" + returnCode + ")";
        }
        TradeMsgDialog msg_approval = new TradeMsgDialog(1, "-100");
        msg_approval.setTitle(approvalHeader);
        msg_approval.setBothBtnText(AppFacade.getFormattedString(R.string.approval_dialog_toCC), AppFacade.getFormattedString(R.string.approval_dialog_cancel));
        msg_approval.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));
        msg_approval.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtil.showLoadingDialog();
                // The approval path resubmits with toCC "Y". placeOrder resets it to "N" on the
                // next fresh order.
                orderRequest.setToCC("Y");
                submitOrder();
            }
        });
        msg_approval.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setOrderButtonsEnabled(true);
            }
        });
    }

    /**
     * The colour indices below follow the order of colorAttr; -1 is returned for an attribute the
     * theme lacks. The TypedArray is recycled once all six are read.
     */
    private void applyTableColors() {
        int[] colorAttr = new int[]{
                R.attr.com_talrotia_trade_update_border,
                R.attr.com_talrotia_trade_update_bg,
                R.attr.com_talrotia_trade_norminal_border,
                R.attr.com_talrotia_trade_buy_border,
                R.attr.com_talrotia_trade_sell_border,
                R.attr.com_talrotia_general_bg
        };
        TypedArray typedArray = AppFacade.getCurrentActivity().obtainStyledAttributes(colorAttr);
        borderColor = typedArray.getColor(0, -1);
        updateBgColor = typedArray.getColor(1, -1);
        normalBorderColor = typedArray.getColor(2, -1);
        buyBorderColor = typedArray.getColor(3, -1);
        askColor = typedArray.getColor(4, -1);
        generalBgColor = typedArray.getColor(5, -1);
        typedArray.recycle();

        TradeUtil.setRoundedBackground(nominalLayout, generalBgColor, normalBorderColor,
                1, 2);
        TradeUtil.setRoundedBackground(bidLayout, generalBgColor, buyBorderColor,
                1, 2);
        TradeUtil.setRoundedBackground(askLayout, generalBgColor, askColor,
                1, 2);

        // tableRow2 is the quote-time row that updateTableRowVisibility shows or hides.
        LinearLayout updateRow = (LinearLayout) rootView.findViewById(R.id.tableRow2);
        TradeUtil.setRoundedBackground(updateRow, updateBgColor, borderColor,
                1, 2);
    }

    /**
     * Turns a URL-encoded, comma-separated list into sorted display dates and also stores the
     * sorted raw list in goodTillDateRaw. It returns null for null or empty input, and callers
     * then fall back to a one-entry empty list.
     */
    private String[] parseGoodTillDates(String encodedDates) {
        if (encodedDates == null || encodedDates.equals("")) return null;
        try {
            // If decoding throws, the still-encoded text is split as is.
            encodedDates = URLDecoder.decode(encodedDates, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String[] dates = encodedDates.split(",");

        // Plain string order; for equal-length year-month-day strings this is also chronological
        // order.
        Arrays.sort(dates, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareTo(s2);
            }
        });

        // The raw copy is taken after sorting and before reformatting, so index i means the same
        // date in both arrays.
        goodTillDateRaw = dates.clone();
        for (int i = 0; i < dates.length; i++) {
            String original = dates[i];
            // Reads characters 0–3 as the year, 4–5 as the month and the rest as the day, and
            // writes them as day/month/year.
            dates[i] = new String(original.substring(6) + "/" + original.substring(4, 6) +
                    "/" + original.substring(0, 4));
        }
        return dates;
    }

    private boolean isOrderBlocked() {
        return false;
    }

    /**
     * The quote-time row is visible only in isRT or isDL mode, and the time text is hidden in isSS
     * mode. The time is cleared on every call.
     */
    private void updateTableRowVisibility() {
        if (isSS && quoteTimeText != null) quoteTimeText.setVisibility(View.INVISIBLE);

        if (isRT || isDL) {
            rootView.findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tableRow2).setVisibility(View.GONE);
        }
        quoteTimeText.setText("");
        updateRetainInfoVisibility();
    }

    private void setOrderButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
    }

    /**
     * Only ever hides the retain text; nothing in this class shows it again.
     */
    private void updateRetainInfoVisibility() {
        if (AppStateFlags.isAccessLevelOne() || AppStateFlags.hasFullAccess()) {
            retainInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Selects all text of the focused input field, or moves its cursor to the end
     */
    private void selectAllText() {
        // Only the first focused field in the order quantity, price, stock code is affected.
        if (AppConfig.enabledFlag) {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                // select all input
                qtyEdit.selectAll();
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.selectAll();
            } else if (stockCodeEdit != null && stockCodeEdit.isFocused()) {
                stockCodeEdit.selectAll();
            }
        } else {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
            } else if (stockCodeEdit != null && stockCodeEdit.isFocused()) {
                stockCodeEdit.setSelection(stockCodeEdit.getText().toString().length());
            }
        }
    }

    /**
     * Places the cursor after the new text so further keypad input appends.
     */
    private void setTextAndSelectEnd(EditText editText, String textToSet) {
        int textLength = textToSet.length();
        editText.setText(textToSet);
        editText.setSelection(textLength, textLength);
    }

    public void closeKeypad() {
        if (orderKeypad != null) {
            orderKeypad.confirmKeyboard();
        }
    }

    /**
     * Parses with the grouped three-decimal format: "1,234.5" gives 1234.5. Empty text counts as
     * 0.0, an unparseable start logs and yields 0.0, and trailing characters after a leading
     * number are ignored.
     */
    protected double getPriceValue() {
        String strVal = priceEdit.getText().toString();
        if (strVal.equals("")) strVal = "0.0";

        double priceVal = 0.0;
        try {
            priceVal = priceFormat.parse(strVal).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Logger.log(TAG, e.toString());
            }
        }

        return priceVal;
    }

    /**
     * Strips commas before parsing, so "12,000" gives 12000. Text that Integer.valueOf rejects,
     * such as "1.5" or a value above 2147483647, yields 0.
     */
    protected int getQtyValue() {
        String strVal = qtyEdit.getText().toString().replaceAll(",", "");
        if (strVal.equals("")) {
            strVal = "0";
            // Writes "0" back into the field, which also fires the quantity watcher and sets
            // userEdited.
            qtyEdit.setText("0");
        }

        int qtyVal = 0;
        try {
            qtyVal = Integer.valueOf(strVal);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Logger.log(TAG, e.toString());
            }
        }
        return qtyVal;
    }

    /**
     * Removes pending stepper posts only; the repeating flags are left as they are.
     */
    public void cancelRepeaters() {
        handler.removeCallbacks(priceIncRunnable);
        handler.removeCallbacks(priceDecRunnable);
        handler.removeCallbacks(qtyIncRunnable);
        handler.removeCallbacks(qtyDecRunnable);
    }

    /**
     * On first use it loads the ticket from preferences; later calls reuse the in-memory copy. It
     * then refills the quote cells, stockInfo and the three input fields.
     */
    public void restoreCachedOrder() {
        if (cachedOrder == null) {
            cachedOrder = new CachedOrderState();
            cachedOrder.stockCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "aStockCode");
            cachedOrder.price = PrefsUtil.getString(AppFacade.getCurrentActivity(), "aStockPrice");
            cachedOrder.qty = PrefsUtil.getString(AppFacade.getCurrentActivity(), "aStockQty");
            cachedOrder.recentStock = PrefsUtil.getObject(AppFacade.getCurrentActivity(), "aRecentSearchStruct");
        }
        // Applied before the fields are set, so the quote cells and stockInfo already match the
        // restored code.
        if (cachedOrder.recentStock != null) {
            applyRecentStock(cachedOrder.recentStock);
        }
        stockCodeEdit.setText(cachedOrder.stockCode);
        priceEdit.setText(cachedOrder.price);
        qtyEdit.setText(cachedOrder.qty);
        // When no number has been parsed yet, it is taken from the cached record's code with the
        // exchange prefix removed.
        if (stockCodeNum <= 0 && cachedOrder.recentStock != null && cachedOrder.recentStock.getCode() != null && !cachedOrder.recentStock.getCode().equals("")) {
            stockCodeNum = Integer.valueOf(cachedOrder.recentStock.getCode().replaceAll(AppConfig.exchangePrefixMap.get(exchangeCode), ""));
        }
        // Moves focus off the inputs. If this takes focus from the stock code field, its focus
        // listener runs applyStockCodeInput.
        codeLayout.requestFocus();
    }

    @Override
    public void _refreshUI(Message message) {
        // Only this message code is handled; it copies the inherited times text into the
        // quote-time cell.
        if (message.what == 7777777) {
            quoteTimeText.setText(times);
            updateRetainInfoVisibility();
        }
    }

    /**
     * Resets the ticket to no stock: stockInfo and activeStockCode are emptied and price is shown
     * as "0". Quantity is left unchanged.
     */
    protected void clearInputs() {
        stockInfo.clear();
        activeStockCode = "";
        stockNameText.setText("");
        stockCodeEdit.setText("");
        priceEdit.setText("0");
    }

    /**
     * Fills the ticket from a saved record. Each of currency, lot and name comes from the record
     * when it is present, otherwise from the MainHelper entry for the prefixed code.
     */
    protected void applyRecentStock(QuoteRecord record) {
        if (record != null) {
            applyQuoteUpdate(record);
            // The lookup uses the prefix plus the record's code, which gives a usable key only
            // when that code carries no prefix.
            QuoteRecord cached = MainHelper.getStockInfo(AppConfig.exchangePrefixMap.get(exchangeCode) + record.getCode());
            // currency text
            if (!TradeUtil.isEmptyValue(record.getCurrency())) {
                currencyText.setText(TradeUtil.getDisplayName(record.getCurrency().trim()));
            } else if (cached !=null && !TradeUtil.isEmptyValue(cached.getCurrency())) {
                currencyText.setText(TradeUtil.getDisplayName(cached.getCurrency().trim()));
            }
            // lot
            if (!TradeUtil.isEmptyValue(record.getBoardLot())) {
                lotText.setText(record.getBoardLot() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            } else if (cached != null && cached.getBoardLot() != null && !"".equals(cached.getBoardLot())){
                lotText.setText(cached.getBoardLot() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            }
            // stockName
            if (record.getName() != null) {
                stockNameText.setText(processCodeName(
                        record.getNameTc(), record.getNameSc(), record.getNameEng()));
            } else if (cached != null) {
                stockNameText.setText(processCodeName(
                        cached.getNameTc(), cached.getNameSc(), cached.getNameEng()));
            }
            // stockinfo (lotsize, size for currency)
            if (isSS) {
                if (!TradeUtil.isEmptyValue(record.getBoardLot())) {
                    stockInfo.setValuesFromRecent(record);
                } else if (cached != null) {
                    stockInfo.setValuesFromRecent(cached);
                }
            } else if (cached != null) {
                if (!TradeUtil.isEmptyValue(record.getBoardLot())) {
                    stockInfo.setValuesFromRecent(record);
                } else {
                    stockInfo.setValuesFromRecent(cached);
                }

            }
            // stockname
            if (!TradeUtil.isEmptyValue(record.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(cachedOrder.recentStock.getName());
            }
        }
    }

    /**
     * Copies the field texts into cachedOrder and preferences. The quote record is refreshed only
     * when MainHelper knows the typed code; otherwise the previous record is saved unchanged.
     */
    public void saveOrderState() {
        if (cachedOrder == null) {
            cachedOrder = new CachedOrderState();
        }
        cachedOrder.stockCode = stockCodeEdit.getText().toString();
        cachedOrder.price = priceEdit.getText().toString();
        cachedOrder.qty = qtyEdit.getText().toString();
        if (cachedOrder.recentStock == null) {
            cachedOrder.recentStock = new QuoteRecord();
        }

        // keep the shown quote of the entered stock
        Editable stkCode = stockCodeEdit.getEditableText();
        // The bid, ask, nominal and change values are taken from the on-screen cells, while lot,
        // names, currency and spread come from the MainHelper record.
        if (stkCode != null && !stkCode.toString().equals("")) {
            stkCode = stockCodeEdit.getEditableText();
            QuoteRecord quoteStruct = MainHelper.getStockInfo(AppConfig.exchangePrefixMap.get(exchangeCode) + stkCode.toString());
            if (quoteStruct != null) {
                cachedOrder.recentStock.setAsk(askPriceText.getText().toString());
                cachedOrder.recentStock.setBid(bidPriceText.getText().toString());
                cachedOrder.recentStock.setNominal(nominalText.getText().toString());
                cachedOrder.recentStock.setBoardLot(quoteStruct.getBoardLot());
                cachedOrder.recentStock.setChg(quoteDiffText.getText().toString());
                cachedOrder.recentStock.setChgPer(quoteDiffByText.getText().toString());
                cachedOrder.recentStock.setCode(quoteStruct.getCode());
                cachedOrder.recentStock.setCurrency(quoteStruct.getCurrency());
                cachedOrder.recentStock.setName(quoteStruct.getName());
                cachedOrder.recentStock.setNameTc(quoteStruct.getNameTc());
                cachedOrder.recentStock.setNameSc(quoteStruct.getNameSc());
                cachedOrder.recentStock.setNameEng(quoteStruct.getNameEng());

                cachedOrder.recentStock.setSpreadType(quoteStruct.getSpreadType());
                cachedOrder.recentStock.setQuoteType(quoteStruct.getQuoteType());
                cachedOrder.recentStock.setCurrency(quoteStruct.getCurrency());
                cachedOrder.recentStock.setTimestamp(quoteStruct.getTimestamp());
            }
        }
        // Preferences receive the same values as cachedOrder, so restoreCachedOrder reloads the
        // same state after the fragment is rebuilt.
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "aStockCode", stockCodeEdit.getText().toString());
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "aStockPrice", priceEdit.getText().toString());
        PrefsUtil.putString(AppFacade.getCurrentActivity(), "aStockQty", qtyEdit.getText().toString());
        PrefsUtil.putObject(AppFacade.getCurrentActivity(), "aRecentSearchStruct", cachedOrder.recentStock);
    }

    /**
     * Posts orderRequest as it currently stands and disables both side buttons until a response
     * dialog or the error path enables them again.
     */
    protected void submitOrder() {
        // The success path passes the raw body to handleOrderResponse. A network error re-enables
        // the buttons and shows the error dialog.
        TradeApi.newOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.log("PlaceOrderAShareFragment", "NewOrder Response : " + s);
                handleOrderResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setOrderButtonsEnabled(true);
                TradeUtil.showNetErrorDialog();
            }
        }, orderRequest.getSessionId(),
                orderRequest.getClientId(), orderRequest.getAccId(), orderRequest.getAccType(),
                orderRequest.getOrderSide(), orderRequest.getSecId(), orderRequest.getOrderType(),
                orderRequest.getPrice(), orderRequest.getQty(), orderRequest.getConsiderationWarning(),
                orderRequest.getToCC(), "", orderRequest.getSettleCcy(), orderRequest.getExchangeId(), transferConfirmed);
        setOrderButtonsEnabled(false);
    }

    /**
     * Builds a fresh order from the ticket and stockInfo and submits it. The consideration and
     * approval flags are reset to "Y" and "N" so no override from an earlier dialog carries over.
     */
    protected void placeOrder() {
        String OrderSide = "B";
        if( !sideCode.equals("B")){
            OrderSide ="S";
        }
        String OrderType = OrderTypeStruct.getOrderTypeStruct(orderTypeCode, getActivity()).getOrderTypeCode();
        // Read from goodTillDateRaw at goodTillDateIndex, which requires init to have set up that
        // array.
        String goodTillDate = goodTillDateRaw[goodTillDateIndex];
        String securityId = TradeUtil.stripPrefix(exchangeCode, confirmStockCode);
        String inputAccountId = accountId;
        String secAccId, secAccTyp;
        // Looks up the account under currency "HKD". If nothing is found, the typed account id is
        // sent as the client id with type "C".
        Account account = TradeStorage.getAccount(inputAccountId, "HKD");
        if (account != null) {
            secAccId = account.getClientId();
            secAccTyp = account.getAccType();
        } else {
            secAccId = inputAccountId;
            secAccTyp = "C";
        }
        // A rejected account type ends the attempt: the buttons come back and the loading dialog
        // is closed.
        if (!TradeUtil.checkAccountType(getActivity(), secAccTyp)) {
            setOrderButtonsEnabled(true);
            TradeUtil.dismissLoadingDialog();
            return;
        }
        orderRequest.setSessionId(sessionId);
        orderRequest.setClientId(secAccId);
        orderRequest.setAccId(inputAccountId);
        orderRequest.setAccType(secAccTyp);
        orderRequest.setOrderSide(OrderSide);
        orderRequest.setSecId(securityId);
        orderRequest.setOrderType(OrderType);
        orderRequest.setPrice(getPriceValue());
        orderRequest.setQty(getQtyValue());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        submitOrder();
    }

    /**
     * Subscribes to quotes for stockCodeNum. It skips the request when the page is neither visible
     * nor the trade page, when the number is not positive, or, outside isSS mode, when the code is
     * already active.
     */
    protected void requestStockQuote() {
        if (!visible && !AppConfig.isTradePage) return;
        final String newStockCode = String.format("%06d", stockCodeNum);
        if (stockCodeNum <= 0) return;
        if (activeStockCode != null && activeStockCode.equals(newStockCode) && !isSS) return;
        currencyText.setText("");
        lotText.setText("");
        stockNameText.setText("");
        // Posted rather than run at once, so the quote cells are cleared on the inherited handler
        // after this call returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearQuoteFields();
            }
        });
        // Set before removeRequest and the new subscription, so repeated focus changes for the
        // same code return early above.
        activeStockCode = newStockCode;
        // Unsubscribes the previous code and fields and empties both lists, so only this stock is
        // requested.
        removeRequest();

        codes.add(TradeUtil.toExchangeSymbol(newStockCode));
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("52");
        fieldList.add("53");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("49");
        // The field numbers are passed unchanged to sendRequestForTrade together with the single
        // exchange symbol.
        sendRequestForTrade(codes, fieldList, true);
    }

    public void setSearchCallback(TradeMainFragment callback) {
        this.searchCallback = callback;
    }

    /**
     * Binds every view from rootView, so it must follow inflation in onCreateView. It hides the
     * shared code field in favour of the six-digit one and sets up the good-till list, buttons,
     * listeners, colours and layout weights.
     */
    @Override
    protected void init() {
        super.init();
        ticketLayout = (LinearLayout) rootView.findViewById(R.id.TicketLayout);

        ((TransTextView) rootView.findViewById(R.id.tv_nominol)).setText(AppFacade.getFormattedString(R.string.OrdTicket_LatestPrice));
        ((TransTextView) rootView.findViewById(R.id.tips_hkex)).setText(AppFacade.getFormattedString(R.string.tip_ashare_quote_provider));

        stockNameText = (AppCompatTextView) rootView.findViewById(R.id.TextView_StockName);
        currencyText = (TransTextView) rootView.findViewById(R.id.TextView_Currency);
        currencyText.setVisibility(View.VISIBLE);
        lotText = (TransTextView) rootView.findViewById(R.id.TextView_Lot);
        lotText.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.EditTextStockCode).setVisibility(View.GONE);
        stockCodeEdit = (EditText) rootView.findViewById(R.id.EditTextStockCodeAshare);
        stockCodeEdit.setVisibility(View.VISIBLE);
        stockCodeEdit.setText("");
        priceEdit = (EditText) rootView.findViewById(R.id.EditTextPrice);
        bidPriceText = (TransTextView) rootView.findViewById(R.id.quote_bid_text);
        nominalText = (TransTextView) rootView.findViewById(R.id.quote_nominal_text);
        quoteDiffText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiff);
        quoteDiffByText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiffBy);
        askPriceText = (TransTextView) rootView.findViewById(R.id.quote_ask_text);
        quoteImage = (ImageView) rootView.findViewById(R.id.Ord_QuoteImg);
        nominalLayout = (LinearLayout) rootView.findViewById(R.id.nominal_LinearLayout);
        bidLayout = (LinearLayout) rootView.findViewById(R.id.bid_linearLayout);
        askLayout = (LinearLayout) rootView.findViewById(R.id.ask_linearLayout);
        quoteTimeText = (TransTextView) rootView.findViewById(R.id.tv_quote_time);
        delayInfoText = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
        delayInfoText.setText(AppFacade.getFormattedString(R.string.OrdAShareTicket_Delayinfo));
        delayInfoText.setVisibility(View.VISIBLE);

        bidDateTypeText = (TransTextView) rootView.findViewById(R.id.bid_date_type);
        askDateTypeText = (TransTextView) rootView.findViewById(R.id.ask_date_type);
        bidDateTypeText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
        askDateTypeText.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));

        retainInfoText = (TransTextView) rootView.findViewById(R.id.tv_retaininfo);
        codeLayout = (LinearLayout) rootView.findViewById(R.id.code_linearLayout);
        quoteLayout = (LinearLayout) rootView.findViewById(R.id.quote_LinearLayout);
        quoteLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.gtd_LinearLayout).setVisibility(View.GONE);
        qtyEdit = (EditText) rootView.findViewById(R.id.EditTextQty);


        // All three fields take text input types. KeypadTouchListener sets TYPE_NULL only during a
        // touch, so the custom keypad replaces the system keyboard.
        stockCodeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeCode, AppFacade.getAppContext());
        orderTypeText.setText(AppFacade.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
        goodTillDateText = (TransTextView) rootView.findViewById(R.id.tv_ordergtd);
        // An empty or missing login value leaves a single empty date, and goodTillDateRaw points
        // to that same array.
        goodTillDates = parseGoodTillDates(LoginParams.valueMap.get("goodTillDates"));
        if (goodTillDates == null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            goodTillDateRaw = goodTillDates;
       }
        goodTillDateText.setText(goodTillDates[goodTillDateIndex]);

        // Parses the same login value again, rebuilding goodTillDates and goodTillDateRaw.
        goodTillDates = parseGoodTillDates(LoginParams.valueMap.get("goodTillDates"));
        if (goodTillDates == null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            goodTillDateRaw = goodTillDates;
        }

        AppFacade.setViewBackground(rootView.findViewById(R.id.ordtype_LinearLayout), null);

        bidButton = (Button) rootView.findViewById(R.id.bidButton);
        askButton = (Button) rootView.findViewById(R.id.askButton);

        AppFacade.setViewSize(bidButton, 80, 40);
        AppFacade.setViewSize(askButton, 80, 40);

        AppFacade.setTextSize(bidButton, 16.0F);
        AppFacade.setTextSize(askButton, 16.0F);
        AppFacade.setTextSize(stockCodeEdit, 16.0F);
        AppFacade.setTextSize(priceEdit, 16.0F);
        AppFacade.setTextSize(qtyEdit, 16.0F);
        stockCodeEdit.setEnabled(true);
        stockCodeEdit.setFocusable(true);
        // Listeners need the views bound above and the keypad they create, and so run after all
        // findViewById calls.
        setupListeners();

        // set up plus minus buttons.
        setupQuantityButtons();

        applyTableColors();

        //adjust weight. make empty space fill screen
        adjustLayoutWeights();

        // Run last, after the colours are set, so the quote-time row state matches the current
        // mode flags.
        updateTableRowVisibility();
    }

    /**
     * Gives secondArea and order_switcher weight 1, so they fill the spare vertical space.
     */
    private void adjustLayoutWeights() {
        setLoadingVisibility(true);

        // adjust layout weight
        LinearLayout.LayoutParams secondAreaParam = (LinearLayout.LayoutParams)
                rootView.findViewById(R.id.secondArea).getLayoutParams();
        secondAreaParam.weight = 1;
        rootView.findViewById(R.id.secondArea).setLayoutParams(secondAreaParam);

        LinearLayout.LayoutParams orderSwitcherParam = (LinearLayout.LayoutParams)
                rootView.findViewById(R.id.order_switcher).getLayoutParams();
        orderSwitcherParam.weight = 1;
        rootView.findViewById(R.id.order_switcher).setLayoutParams(orderSwitcherParam);

        setLoadingVisibility(false);
    }

    /**
     * Creates the keypad once, then wires focus, touch, text and click handling. Keypad type 3 is
     * the stock code field, 1 is price and 2 is quantity.
     */
    private void setupListeners() {
        if (orderKeypad == null) {
            orderKeypad = new OrderKeyboard(getActivity(), false, searchCallback, true, exchangeCode);
            orderKeypad.setInputField(priceEdit);
        }
        orderKeypad.setKeyboardListener(new OrderKeyboard.KeyboardListener() {
            @Override
            public void onDismissed(int aType, boolean searchTyped) {
                // After a search entry, only the code field's focus is dropped. Otherwise closing
                // the code keypad moves to price, and closing the price keypad moves to quantity.
                if (searchTyped) {
                    if (aType == 3) {
                        stockCodeEdit.clearFocus();
                    }
                } else if (isOrderBlocked()) {
                    if (aType == 3) { // close stock code, direct to qty
                        qtyEdit.requestFocus();
                    }
                } else {
                    if (aType == 3) { // close stock code, direct to price
                        priceEdit.requestFocus();
                    } else if (aType == 1) { // close price, direct to qty
                        qtyEdit.requestFocus();
                    }
                }
            }
        });

        // Tapping empty screen area confirms the keypad, which can trigger onDismissed above.
        rootView.findViewById(R.id.main_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderKeypad.confirmKeyboard();
            }
        });

        stockCodeEdit.setOnTouchListener(new KeypadTouchListener(3));
        priceEdit.setOnTouchListener(new KeypadTouchListener(1));
        qtyEdit.setOnTouchListener(new KeypadTouchListener(2));

        AppFacade.configureEditText(stockCodeEdit);
        AppFacade.configureEditText(priceEdit);
        AppFacade.configureEditText(qtyEdit);

        // Copies the bid into price only when it is a real value, since applyQuoteUpdate shows "-"
        // for a missing bid. The quantity is then set to one lot through getNextLotMultiple from
        // 0.
        bidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrderBlocked()) {
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                    return;
                }
                if (!bidPriceText.getText().equals("") && !bidPriceText.getText().equals("-")) {
                    priceEdit.setText(bidPriceText.getText());
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                }
                selectAllText();
            }
        });

        nominalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrderBlocked()) {
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                    return;
                }
                // The nominal cell is checked only for emptiness, unlike the bid and ask cells.
                if (!nominalText.getText().equals("")) {
                    priceEdit.setText(nominalText.getText());
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                }
                selectAllText();
            }
        });

        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrderBlocked()) {
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                    return;
                }
                if (!askPriceText.getText().equals("") && !askPriceText.getText().equals("-")) {
                    priceEdit.setText(askPriceText.getText());
                    int newQty = TradeUtil.getNextLotMultiple(0, stockInfo.getLotSize());
                    qtyEdit.setText(qtyFormat.format(newQty));
                }
                selectAllText();
            }
        });

        //price text change listeners
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Marks userEdited when price text other than "0" or empty arrives while the quantity
            // is zero and the quote matches the typed code.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                int storeQty = getQtyValue();
                if (storeQty <= 0 && isStockCodeCurrent(stockCodeNum)) {
                    if (!userEdited && !"0".equals(charSequence.toString()) &&
                            !"".equals(charSequence.toString())) {
                        userEdited = true;
                    }
                    if (getQtyValue() == 0) {
                        if (!"".equals(charSequence.toString())) {
                            if ("0".equals(charSequence.toString())) {
                            }
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the quantity text, including the "0" written by getQtyValue,
                // counts as user editing.
                userEdited = true;
            }
        });

        stockCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus normalises and applies the code. Gaining focus opens the code
                // keypad and clears the ticket when the field is empty.
                if (!b) { // lose focus, handle selected stock input
                    applyStockCodeInput();
                } else { // get focus, show keypad
                    orderKeypad.show((EditText) view, 3, stockCodeNum);
                    String isStockCodeEmpty = stockCodeEdit.getEditableText().toString();
                    if ("".equals(isStockCodeEmpty)) {
                        clearInputs();
                    } else {
                        selectAllText();
                    }

                }
            }
        });

        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                //handle user finishing price edit
                if (!b) { // lose focus
                    // On losing focus the price is rewritten in the three-decimal format, for
                    // example "12.5" becomes "12.500". An empty price becomes "0".
                    String priceStr = priceEdit.getText().toString();
                    if (isOrderBlocked()) {
                        priceEdit.setText("");
                    } else if ("".equals(priceStr)) {
                        priceEdit.setText("0");
                    } else {
                        priceEdit.setText(priceFormat.format(getPriceValue()));
                    }
                } else {
                    if (isOrderBlocked()) return;
                    orderKeypad.show((EditText) view, 1, stockCodeNum);
                    selectAllText();
                }
            }
        });

        qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus is handled; the quantity text is not reformatted on losing
                // focus.
                if (b) {
                    orderKeypad.show((EditText) view, 2, stockCodeNum);
                    selectAllText();
                }
            }
        });

        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Hides any system keyboard on an editor action, and returns false so the default
                // action still runs.
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
                return false;
            }
        });

        // Buttons start enabled; submitOrder and the dialogs toggle them afterwards.
        setOrderButtonsEnabled(true);

        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));

    }

    /**
     * Binds the price and quantity steppers. When SettingHelper.buttonType is not 0, each plus
     * role is bound to the view with the minus id and each minus role to the plus id, so the two
     * on-screen positions exchange roles.
     */
    private void setupQuantityButtons() {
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

        // a long press keeps stepping until the button is released
        qtyPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first repeat comes 300 ms after the long press; the runnable then re-posts
                // every 80 ms.
                qtyIncRepeating = true;
                handler.postDelayed(qtyIncRunnable, 300);
                // Returning false leaves the click listener free to run when the finger lifts.
                return false;
            }
        });

        qtyMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyDecRepeating = true;
                handler.postDelayed(qtyDecRunnable, 300);
                return false;
            }
        });

        // Lifting the finger ends the repeat chain.
        pricePlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && priceIncRepeating) {
                    priceIncRepeating = false;
                    handler.removeCallbacks(priceIncRunnable);
                }
                return false;
            }
        });

        pricePlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                priceIncRepeating = true;
                handler.postDelayed(priceIncRunnable, 300);
                return false;
            }
        });

        // A click while a repeat is still flagged only stops it. Otherwise it moves one price tick
        // through getPriceUp for the stock's spread type.
        pricePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check comes before the stock guard, so a repeat is stopped even if the code
                // has changed.
                if (priceIncRepeating) {
                    priceIncRepeating = false;
                    handler.removeCallbacks(priceIncRunnable);
                    return;
                }
                if (!isStockCodeCurrent(stockCodeNum)) return;
                double priceVal = getPriceValue();
                priceVal = TradeUtil.getPriceUp(stockInfo.getSpreadType(), priceVal);
                setTextAndSelectEnd(priceEdit, priceFormat.format(priceVal));
            }
        });

        priceMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && priceDecRepeating) {
                    priceDecRepeating = false;
                    handler.removeCallbacks(priceDecRunnable);
                }
                return false;
            }
        });

        priceMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                priceDecRepeating = true;
                handler.postDelayed(priceDecRunnable, 300);
                return false;
            }
        });

        priceMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceDecRepeating) {
                    priceDecRepeating = false;
                    handler.removeCallbacks(priceDecRunnable);
                    return;
                }
                if (!isStockCodeCurrent(stockCodeNum)) return;
                double priceVal = getPriceValue();
                priceVal = TradeUtil.getPriceDown(stockInfo.getSpreadType(), priceVal);
                setTextAndSelectEnd(priceEdit, priceFormat.format(priceVal));
            }
        });

        qtyPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && qtyIncRepeating) {
                    qtyIncRepeating = false;
                    handler.removeCallbacks(qtyIncRunnable);
                }
                return false;
            }
        });

        qtyPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyIncRepeating) {
                    qtyIncRepeating = false;
                    handler.removeCallbacks(qtyIncRunnable);
                    return;
                }
                if (!isStockCodeCurrent(stockCodeNum)) return;
                int qtyVal = TradeUtil.getNextLotMultiple(getQtyValue(), stockInfo.getLotSize());
                setTextAndSelectEnd(qtyEdit, qtyFormat.format(qtyVal));
            }
        });

        qtyMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && qtyDecRepeating) {
                    qtyDecRepeating = false;
                    handler.removeCallbacks(qtyDecRunnable);
                }
                return false;
            }
        });

        qtyMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyDecRepeating) {
                    qtyDecRepeating = false;
                    handler.removeCallbacks(qtyDecRunnable);
                    return;
                }
                if (!isStockCodeCurrent(stockCodeNum)) return;
                int qtyVal = TradeUtil.getPreviousLotMultiple(getQtyValue(), stockInfo.getLotSize());
                setTextAndSelectEnd(qtyEdit, qtyFormat.format(qtyVal));
            }
        });
    }

    /**
     * Shared handler for both side buttons; the side is fixed at construction as "B" or "A".
     */
    class SideClickListener implements View.OnClickListener {

        private String side;

        public SideClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            sideCode = side;
            // Confirming the keypad first commits any pending field edit before validation reads
            // the fields.
            closeKeypad();
            if (!validateOrder(sideCode)) {
                return;
            }
            // A confirm dialog already on screen blocks a second one from a double tap.
            if (confirmDialog != null && confirmDialog.isShowing()) return;
            double price = getPriceValue();
            int qty = getQtyValue();
            if (isOrderBlocked()) price = 0;

            String side = sideCode.equals("B") ? "B" : "S" ;
            // parseInt drops leading zeros, so "000600" is checked as "600".
            String code = String.valueOf(Integer.parseInt(stockCodeEdit.getText().toString()));
            String accId = accountId;
            // An open order that conflicts for this account, side, code and price shows a message
            // instead of the confirm dialog.
            if (TradeUtil.hasConflictingOrder(
                    exchangeCode,
                    side,
                    code,
                    price,
                    accId, "L")) {
                TradeUtil.showDirectTradeMsg();
            } else {
                showOrderConfirm(null);
            }
        }
    }

    /**
     * Builds a modal summary from the current field values and stockInfo. Only its OK button leads
     * to placeOrder.
     */
    void showOrderConfirm(String[] goodTillDateOptions) {
        TradeUtil.dismissLoadingDialog();
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double price = getPriceValue();
        int qty = getQtyValue();
        String currency = stockInfo.getCurrency();
        // The shown amount is quantity times price; for example, 2000 × 3.450 gives 6900, printed
        // with stockInfo's currency.
        double overallAmt = qty * price;

        View confirmView = inflater.inflate(R.layout.com_talrotia_trade_order_confirm,
                (ViewGroup) rootView.
                        findViewById(R.id.ConfirmView_Layout_Root));

        confirmView.findViewById(R.id.tr_refval).setVisibility(View.GONE);

        confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        confirmDialog.setContentView(confirmView);
        // Not cancelable, so the back key cannot close it; only the two buttons dismiss it.
        confirmDialog.setCancelable(false);

        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        int width = AppFacade.getScreenWidth();
        // Integer division comes first: a 1080-pixel screen gives 1080 / 5 × 4 = 864.
        p.width = width / 5 * 4;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(p);

        TransTextView titleText = (TransTextView) confirmView.findViewById(R.id.title);
        TransTextView btnOk = (TransTextView) confirmView.findViewById(R.id.confirm);
        TransTextView btnCancel = (TransTextView) confirmView.findViewById(R.id.cancel);

        titleText.setText(AppFacade.getFormattedString(R.string.order_confirm));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TradeUtil.showLoadingDialog();
                // Clears any earlier transfer acceptance before a fresh order.
                transferConfirmed = "0";
                setOrderButtonsEnabled(false);
                // placeOrder runs before dismiss, and it reads confirmStockCode, which is set
                // further down in this method before the dialog is shown.
                placeOrder();
                confirmDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        TransTextView textVal;
        String formattedPrice = new DecimalFormat("#,###,##0.000").format(price);

        boolean isOrderBlocked = isOrderBlocked();

        textVal = (TransTextView) confirmView.findViewById(R.id.AccNo_Val);
        textVal.setText(accountId + "        ");

        textVal = (TransTextView) confirmView.findViewById(R.id.Action_Val);
        textVal.setText(AppFacade.getFormattedString(R.string.order_type_L));

        textVal = (TransTextView) confirmView.findViewById(R.id.BidAsk_Val);
        if (sideCode.equals("B")) {
            textVal.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
            textVal = (TransTextView) confirmView.findViewById(R.id.tv_totalAmt_label);
            textVal.setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
        } else if (sideCode.equals("A")) {
            textVal.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
            textVal = (TransTextView) confirmView.findViewById(R.id.tv_totalAmt_label);
            textVal.setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
        }

        // The code from stockInfo, which carries the exchange prefix, is preferred; the raw field
        // text is used only when stockInfo is empty.
        if (stockInfo.getStockCode() != null &&
                !stockInfo.getStockCode().equals("")) {
            confirmStockCode = stockInfo.getStockCode();
        } else {
            confirmStockCode = stockCodeEdit.getText().toString();
        }
        textVal = (TransTextView) confirmView.findViewById(R.id.StockCode_Val);
        // The prefix is passed to replaceAll as a pattern and removed for display.
        textVal.setText(confirmStockCode.replaceAll(AppConfig.exchangePrefixMap.get(exchangeCode), ""));

        TextView textValGen = (TextView) confirmView.findViewById(R.id.StockName_Val);
        textValGen.setText(stockInfo.getStockName());

        textVal = (TransTextView) confirmView.findViewById(R.id.Price_Val);
        if (isOrderBlocked) {
            textVal.setText(TradeUtil.getDisplayName(stockInfo.getCurrency()) + " - ");
        } else {
            textVal.setText(TradeUtil.getDisplayName(stockInfo.getCurrency()) + " " + formattedPrice);
        }

        textVal = (TransTextView) confirmView.findViewById(R.id.Qty_Val);
        textVal.setText(qtyFormat.format(qty));
        textVal = (TransTextView) confirmView.findViewById(R.id.Goodtilldate);
        textVal.setText(goodTillDates[goodTillDateIndex]);
        textVal = (TransTextView) confirmView.findViewById(R.id.Amount_Val);
        textVal.setText(TradeUtil.getDisplayName(currency) + " " + TradeUtil.formatAmount(overallAmt));


        textVal = (TransTextView) confirmView.findViewById(R.id.exchange_code);
        textVal.setText(TradeUtil.getStringByName(exchangeCode));
        confirmDialog.show();
    }

    /**
     * Turns the order response into a return code, order id and extra fields, then opens exactly
     * one follow-up: a consideration, approval or transfer prompt, or a success or failure
     * message.
     */
    protected void handleOrderResponse(String response) {
        String errorMsg = "";
        String resultId = "";
        String ccAvailable = null;
        Map<String, String> dataMap = null;
        String dtdcStockCode = "";
        String exRate = "";
        String considerationAmount = "";
        Resources res = AppFacade.getAppResources();
        // The default covers a body that is literally "RTN00001", which skips parsing.
        returnCode = "RTN00001";
        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJsonObjectString(response)) {
                dataMap = TradeUtil.parseJsonToMap(response);
                // A JSON body without returnCode is treated as an error: its errorCode is used if
                // present, otherwise "RTN00002".
                if (dataMap.containsKey("returnCode")) {
                    returnCode = dataMap.get("returnCode");
                    resultId = dataMap.get("origOrderId");
                    ccAvailable = dataMap.get("ccAvailable");
                    if (dataMap.containsKey("dtdcStockCode")) {
                        dtdcStockCode = dataMap.get("dtdcStockCode");
                    }
                    if (dataMap.containsKey("transferRequest")) {
                        transferRequest = dataMap.get("transferRequest");
                    }
                } else {
                    returnCode = "RTN00002";
                    if (dataMap.containsKey("errorCode")) {
                        returnCode = dataMap.get("errorCode");
                    }
                }
                if (dataMap.containsKey("errorMessage")) {
                    errorMsg = dataMap.get("errorMessage");
                }
            } else {
                // A non-JSON body splits into the code alone or the code plus an order id; any
                // other number of parts becomes "RTN00002".
                String[] dataArray = TradeUtil.splitAndDecode(response);
                if (dataArray.length == 1) {
                    returnCode = dataArray[0];
                } else if (dataArray.length == 2) {
                    returnCode = dataArray[0];
                    resultId = dataArray[1];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }

        // Checked first, before ccAvailable or the transfer code, and it reads exRate and
        // considerationAmount from the parsed JSON map.
        if (returnCode.equals("-100")) { // consideration warning required
            exRate = dataMap.get("exRate");
            considerationAmount = dataMap.get("considerationAmount");
            showConsiderationWarning(Double.valueOf(exRate), Double.valueOf(considerationAmount));
            return;
        }
        if((ccAvailable != null) &&(ccAvailable.equals("Y"))){
            showApprovalDialog(returnCode);
            return;
        }
        // Transfer prompt: the message template's literal tokens are replaced with the amount, the
        // transfer code and the six-digit stock code, and slashes become spaces.
        if (returnCode.equals("RTN00221")) {
            // Trailing zeros are stripped and then a trailing dot, for example "1200.000" becomes
            // "1200."; the next line turns that into "1200".
            String transferQty = transferRequest.replaceAll("0+$", "");
            transferQty = transferQty.replaceAll("[.]$", "");
            String stockcode_6digi = TradeUtil.padLeftZeros(confirmStockCode, 6);
            String msg = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferQty).replace("dtdcStockCode", dtdcStockCode).
                    replace("stockCode",stockcode_6digi).replaceAll("/", " ");
            TradeMsgDialog transferRequest_msg_Dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            transferRequest_msg_Dialog.setTitle(AppFacade.getFormattedString(R.string.stock_transfer));
            TradeUtil.dismissLoadingDialog();
            transferRequest_msg_Dialog.showMsg(msg);
            transferRequest_msg_Dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Accepting copies the requested amount into transferConfirmed and rebuilds
                    // the order through placeOrder, which sends it as the last argument.
                    transferConfirmed = transferRequest;
                    TradeUtil.showLoadingDialog();
                    placeOrder();
                }
            });
            transferRequest_msg_Dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
                @Override
                public void doCancle() {
                    transferRequest = "0";
                }
            });
            // Buttons return at once, because the prompt may be declined without any further
            // request.
            setOrderButtonsEnabled(true);
        } else {
            // Every other response ends any pending transfer.
            transferRequest = "0";
            String alertTitle = "";
            String alertMsg = "";
            TradeMsgDialog tradeMsg_Dialog;
            String orderID = "";

            if (returnCode.equals("0")) {
                alertTitle = res.getText(R.string.new_order_success).toString();
            } else {
                alertTitle = res.getText(R.string.trade_alert_title_fail).toString();
                Logger.log("errorMsg", response);
                try {
                    errorMsg = TradeUtil.unescapeNewlines(errorMsg);
                } catch (Exception e) {
                }
                // When the server gave no message, the text is built from the code and
                // ReturnCodeMessages, using returnMsg only when a JSON map was parsed.
                if (errorMsg == null || errorMsg.equals("")) {
                    errorMsg = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed, new Object[]{returnCode,
                            ReturnCodeMessages.resolveMessage(returnCode,
                                    res, dataMap != null ? dataMap.get("returnMsg") : "")});
                }
                alertMsg += TradeUtil.unescapeNewlines(errorMsg) + "\n";
            }

            // An order id is appended for success and failure alike whenever the response carried
            // one.
            if (resultId != null && !resultId.equals("")) {
                orderID = resultId;
                alertMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + orderID;
            }

            tradeMsg_Dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            tradeMsg_Dialog.setTitle(alertTitle);
            TradeUtil.dismissLoadingDialog();
            tradeMsg_Dialog.showMsg(alertMsg);
            tradeMsg_Dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Code -3 clears the session and restarts login. Code 0 resets price and
                    // quantity to "0" for the next order.
                    if (returnCode.equals("-3")) {
                        LoginView.clearSessionAndRestart();
                    }
                    if (returnCode.equals("0")) {
                        priceEdit.setText("0");
                        qtyEdit.setText("0");
                        selectAllText();
                    }
                    setOrderButtonsEnabled(true);
                }
            });
        }
    }

    /**
     * Writes one quote update into the cells; it does nothing while the page is hidden. Bid and
     * ask are touched only when the record flags them as changed.
     */
    protected void applyQuoteUpdate(QuoteRecord record) {

        if (!visible) return;
        if (record.getNominal() != null) {
            nominalText.setText(record.getNominal());
            if (priceEdit.getText() != null &&
                    !priceEdit.getText().toString().equals("") &&
                    !priceEdit.getText().toString().equals("0")) {
            }
            // The style array supplies the text colour at 0, the arrow drawable at 1 and the arrow
            // visibility at 2, all chosen from the change value.
            Object[] colors = AppFacade.buildPriceStyle(AppFacade.getAppContext(), record.getChg());
            nominalText.setTextColor((Integer) colors[0]);
            quoteDiffText.setTextColor((Integer) colors[0]);
            quoteDiffByText.setTextColor((Integer) colors[0]);
            AppFacade.setViewSize(quoteImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
            quoteImage.setImageDrawable((Drawable) colors[1]);
            quoteImage.setVisibility((Integer) colors[2]);

        }
        // A bid of zero or less, or an empty one, is shown as "-", which the bid and ask click
        // handlers refuse to copy.
        if (record.isBidChanged()) {
            if (!TradeUtil.isEmptyValue(record.getBid()) && Double.parseDouble(record.getBid()) > 0) {
                bidPriceText.setText(record.getBid());
            } else {
                bidPriceText.setText("-");
            }
        }
        if (record.isAskChanged()) {
            if (!TradeUtil.isEmptyValue(record.getAsk()) && Double.parseDouble(record.getAsk()) > 0) {
                askPriceText.setText(record.getAsk());
            } else {
                askPriceText.setText("-");
            }
        }

        updateRetainInfoVisibility();

        if (record.getChg() != null) {
            quoteDiffText.setText(record.getChg());
        }

        if (record.getChgPer() != null) {
            quoteDiffByText.setText(record.getChgPer());
        }

        if (record.getTimestamp() != null) {
            quoteTimeText.setText(record.getTimestamp());
        }
        // Each applied update resets this counter.
        quoteUpdateCount = 0;
    }

    /**
     * Applies a pushed quote only when its code equals the prefix plus the six-digit stockCodeNum.
     * This ignores late replies for codes typed earlier.
     */
    protected void applyRecentQuote(QuoteRecord record) {
        if (!visible) return;
        if (stockCodeNum <= 0) return;
        QuoteRecord cached = MainHelper.getStockInfo(AppConfig.exchangePrefixMap.get(exchangeCode) +String.format("%06d", stockCodeNum));
        if (record != null && record.getCode() != null && record.getCode().equals(AppConfig.exchangePrefixMap.get(exchangeCode) + String.format("%06d", stockCodeNum))) {
            String tempCode = String.format("%06d", stockCodeNum);
            // Rewrites the field in padded form so it matches the accepted quote.
            stockCodeEdit.setText(tempCode);

            applyQuoteUpdate(record);
            if (record.getCurrency() != null && !"".equals(record.getCurrency())) {
                currencyText.setText(TradeUtil.getDisplayName(record.getCurrency().trim()));
            } else if (cached != null && cached.getCurrency() != null && !"".equals(cached.getCurrency())){
                currencyText.setText(TradeUtil.getDisplayName(cached.getCurrency().trim()));
            }
            // Each label prefers the pushed record and falls back to the MainHelper entry for the
            // same code.
            if (record.getBoardLot() != null && !"".equals(record.getBoardLot())) {
                lotText.setText(record.getBoardLot() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            } else if (cached != null && !"".equals(cached.getBoardLot()))  {
                lotText.setText(cached.getBoardLot() + "/" + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
            }
            if (record.getName() != null && !"".equals(record.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(processCodeName(
                        record.getNameTc(), record.getNameSc(), record.getNameEng()));
            } else if (cached !=null && !"".equals(cached.getName())){

                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(processCodeName(
                        cached.getNameTc(), cached.getNameSc(), cached.getNameEng()));
            }

            // In isSS mode the MainHelper entry is used when it has a name, and otherwise the
            // pushed record. In the other mode the entry wins whenever it exists.
            if (isSS) {
                if (cached != null && !"".equals(cached.getName())) {
                    stockInfo.setValuesFromRecent(cached);
                }else if(!"".equals(record.getName())){
                    stockInfo.setValuesFromRecent(record);
                }
            } else {
                if (cached != null) {
                    stockInfo.setValuesFromRecent(cached);
                } else {
                    stockInfo.setValuesFromRecent(record);
                }
            }
        }
    }

    /**
     * Opens the custom keypad for one field. The type passed in (3 code, 1 price, 2 quantity)
     * chooses the keypad and the onDismissed routing.
     */
    class KeypadTouchListener implements View.OnTouchListener {

        int keypadType;

        public KeypadTouchListener(int keypadType) {
            this.keypadType = keypadType;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            EditText editText = (EditText) view;
            int inType = editText.getInputType();
            // Setting TYPE_NULL during the touch lets the field place its cursor without opening
            // the system keyboard; the original type is restored straight after.
            editText.setInputType(InputType.TYPE_NULL);
            editText.onTouchEvent(event);
            editText.setInputType(inType);
            view.requestFocus();

            orderKeypad.show((EditText) view, keypadType, stockCodeNum);
            // Returning true consumes the touch, so the field's own handling runs only through the
            // call above.
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {

        // hide keypad on back button click
        if (orderKeypad != null && orderKeypad.popup != null &&
                orderKeypad.popup.isShowing()) {
            orderKeypad.confirmKeyboard();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: sessionId is read before init, leftover stepper posts are removed, and
     * restoreCachedOrder runs after init because it writes into the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from any container are not applied.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket, null);
        viewCreated = true;
        sessionId = LoginParams.valueMap.get("sessionId");
        cancelRepeaters();

        init();
        restoreCachedOrder();

        return rootView;
    }

    /**
     * Only on the trade page does pausing drop the quote subscription, save the ticket and close
     * the keypad.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AppConfig.isTradePage) {
            removeRequest();
            saveOrderState();
            closeKeypad();
        }
    }

    /**
     * When a cached record has a code, it becomes the active code before restoring; this lets
     * requestStockQuote's same-code check skip a repeat request outside isSS mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        codeLayout.requestFocus();
        updateRetainInfoVisibility();
        if (AppConfig.isTradePage && cachedOrder != null &&
                cachedOrder.recentStock != null &&
                cachedOrder.recentStock.getCode() != null) {
            activeStockCode = cachedOrder.recentStock.getCode();
            restoreCachedOrder();
        }
    }

    /**
     * Saves on every stop, whether or not this is the trade page, and marks the page hidden so
     * quote pushes are ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveOrderState();
        visible = false;
    }

    /**
     * Checks, in order, a non-empty code, a positive price valid for the spread type, the lot rule
     * and a selected account. Each failure shows a toast and returns false.
     */
    protected boolean validateOrder(String sideCode) {
        String stkCodeStr = stockCodeEdit.getText().toString();
        if (stkCodeStr.equals("")) {
            return false;
        }
        int stockCode = Integer.parseInt(stkCodeStr);
        String symbol = String.valueOf(stockCode);
        double price = getPriceValue();
        if (price <= 0 || !TradeUtil.isValidPrice(stockInfo.getSpreadType(), price)) {
            Toast toast = Toast.makeText(getActivity(),
                    AppFacade.getFormattedString(R.string.OrdTicket_invalid_price),
                    Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.2f);
            toast.show();
            return false;
        }
        int qty = getQtyValue();
        // Bids always need a valid lot quantity. Asks are checked only when the quantity is zero
        // or less, so a positive odd-lot sell passes.
        if (!sideCode.equals("A") || (qty <= 0)) {
            if (!TradeUtil.isValidQuantity(qty, stockInfo.getLotSize())) {
                Toast toast = Toast.makeText(getActivity(),
                        AppFacade.getFormattedString(R.string.OrdTicket_invalid_qty),
                        Toast.LENGTH_SHORT);
                toast.setMargin(0.0f, 0.2f);
                toast.show();
                return false;
            }
        }
        if (TradeUtil.isEmptyValue(accountId)) {
            Toast toast = Toast.makeText(getActivity(),
                    AppFacade.getFormattedString(R.string.trade_alert_placeorder_noselectedaccount),
                    Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.2f);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Only the first record is applied; an empty list is ignored.
     */
    @Override
    public void refresh(final ArrayList<QuoteRecord> records) {
        if (records.size() > 0) {
            applyRecentQuote(records.get(0));
            // Selection in a focused field is reapplied after the quote update.
            if (priceEdit.isFocused()) {
                priceEdit.selectAll();
            }
            if (qtyEdit.isFocused()) {
                qtyEdit.selectAll();
            }
        }
    }

    /**
     * Unsubscribes exactly the current lists, then empties them so requestStockQuote starts from
     * clean lists.
     */
    @Override
    public void removeRequest() {
        super.removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }

    /**
     * Hides loading and resubscribes the typed stock, subject to requestStockQuote's own checks.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
        //send user stock code request
        requestStockQuote();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set before the viewCreated check, so the flag is right even when the hint comes before
        // the view exists.
        visible = isVisibleToUser;
        if (!viewCreated) return;
        if (isVisibleToUser) {
            // In isSS mode the current lists are sent again, before the cached order is restored.
            if(isSS) sendRequestForTrade(codes, fieldList, true);
            if (cachedOrder != null && cachedOrder.recentStock != null && cachedOrder.recentStock.getCode() != null) {
                activeStockCode = cachedOrder.recentStock.getCode();
                restoreCachedOrder();
            }
            updateRetainInfoVisibility();
        } else {
            removeRequest();
            saveOrderState();
            closeKeypad();
        }
    }

}

/*
 * Runs a popup, anchored to the bottom of the screen, with its own keypad for two jobs: creating
 * price and volume alerts on a stock, or changing the value of one existing alert. Callers may
 * first set the order and name map, then open the popup with showWithCodeEntry, where the user
 * types the code, or with showForStock, where the code is given. Both store the mode and call
 * applyMode, which swaps between the six-field input panel and the single-value modify panel. The
 * shared field currentInput routes every keypad press into the active EditText, and text watchers
 * trim the text as it changes. The confirm and submit keys pass the collected codes and values to
 * AlertManager with the SortListener given to the constructor, and dismiss clears the stock and
 * order state.
 */
package app.alarm;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.android.volley.Response;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AlertItem;
import app.resources.ResIds.DrawableRes;
import app.resources.ResIds.ResourceIds;
import app.resources.ResIds.StringIds;
import app.resources.ResIds.ViewIds;

/**
 * One instance can be shown many times: dismiss resets stockCode, stockName and order, but keeps
 * the views and listeners built in the constructor.
 */
public class OrderEntryPopup extends PopupWindow {
    private AlertItem order;
    /**
     * 0 means new alert entry and 1 means modify the alert held in order. Both show methods set
     * it, and the submit key branches on it.
     */
    public int mode = 0;
    private EditText quantityInput;
    /**
     * Every digit, decimal and backspace press goes to this field. Focus changes, the submit key,
     * setCodeInput and applyMode move it, and it can be null before the first show.
     */
    public EditText currentInput;
    /**
     * Holds the code field after showWithCodeEntry and null after showForStock. When currentInput
     * equals it, the submit key treats the press as the code step.
     */
    public EditText defaultInput;
    private EditText codeEdit;
    private TransTextView inputLabel;
    private TransTextView modifyErrorLabel;
    private EditText orderParamInput1, orderParamInput2, orderParamInput3,
            orderParamInput4, orderParamInput5, orderParamInput6;
    private ImageView closeButton;
    Button decimalButton, submitButton;
    LinearLayout backspaceLayout;
    Button digitButton1, digitButton2, digitButton3, digitButton4, digitButton5,
            digitButton6, digitButton7, digitButton8, digitButton9, digitButton0;
    /**
     * Maps an alert field id to the label shown in modify mode. When it is null, the raw field id
     * is shown instead.
     */
    HashMap<String, String> nameMap;
    private View codeSection;
    private View modifyPanel;
    private TextView errorLabel;
    /**
     * The code as last normalized, possibly with an SH. or SZ. prefix. validateStockCode,
     * normalizeCode, setStock and loadStockName write it, addAlert reads it, and dismiss nulls it.
     */
    private String stockCode;
    private String stockName;
    private TransTextView nameLabel;
    private boolean codeValid = true;
    private TransTextView confirmButton;
    private View inputPanel;
    private TransTextView orderTypeLabel;

    /**
     * One handler serves the close, decimal, backspace, submit and confirm views. Each branch
     * compares the clicked id with the id that initContent used to find that view and attach this
     * listener.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.u2) {
                dismiss();
            } else if (id == ViewIds.O8) {
                // The key reads "00" while the code field is active (set in setCodeInput) and "."
                // otherwise (set in focusChangeListener). "00" is always appended, but a dot is
                // added only when the text has none yet.
                String decimalStr = decimalButton.getText().toString();
                if (decimalStr.equals("00")) {
                    if (currentInput != null) {
                        currentInput.append(decimalStr);
                    }
                } else if (decimalStr.equals(".") && !currentInput.getText().toString().contains(".")) {
                    if (currentInput != null) {
                        currentInput.append(decimalStr);
                    }
                }
            }
            // backspace
            else if (id == ViewIds.Y8) {
                if (currentInput == null) {
                    return;
                }
                // With no selection, the character before the cursor is deleted: cursor 3 in
                // "1234" deletes range 2..3 and leaves "124". With a selection, the whole range is
                // deleted. A cursor at 0 does nothing.
                int selStart = currentInput.getSelectionStart();
                int selEnd = currentInput.getSelectionEnd();
                if (selStart == selEnd) {
                    if (selStart > 0) {
                        currentInput.getText().delete(selStart - 1, selEnd);
                    }
                } else {
                    currentInput.getText().delete(selStart, selEnd);
                }
            }
            // submit key: move to the next input, or save the modified value
            else if (id == ViewIds.g9) {
                // In entry mode the submit key acts like a "next" key: it validates the code step
                // first, then walks focus through the alert fields.
                if (mode == 0) {
                    if (currentInput != null) {
                        currentInput.clearFocus();
                    }
                    if (currentInput == defaultInput) { // code
                        // Without a code field, as after showForStock, the code already stored by
                        // setStock is normalized instead.
                        String code = defaultInput == null ? stockCode : defaultInput.getText().toString();
                        stockCode = normalizeCode(code);
                        // A market type of -1 marks the code invalid. Focus returns to the same
                        // field so the user can correct it, and the step does not advance.
                        codeValid = AppHelper.resolveMarketType(stockCode) != -1;
                        if (!codeValid) {
                            currentInput.requestFocus();
                            return;
                        } else {
                            if (defaultInput != null) {
                                // Focusing and then unfocusing the code field fires its focus
                                // listener with hasFocus false. That listener validates the code,
                                // loads the stock name and shows the code suffix before focus
                                // moves to the first alert field.
                                defaultInput.requestFocus();
                                defaultInput.clearFocus();
                            }
                            currentInput = orderParamInput1;
                            currentInput.requestFocus();
                        }
                    } else {
                        // Fields one to five move focus to the next field. Field five moves to
                        // field six only when setStock enabled it; otherwise, and from field six,
                        // currentInput stays put and simply takes focus again.
                        if (currentInput == orderParamInput1) {
                            currentInput = orderParamInput2;
                        }
                        else if (currentInput == orderParamInput2) {
                            currentInput = orderParamInput3;
                        }
                        else if (currentInput == orderParamInput3) {
                            currentInput = orderParamInput4;
                        }
                        else if (currentInput == orderParamInput4) {
                            currentInput = orderParamInput5;
                        }
                        else if (currentInput == orderParamInput5) {
                            if (orderParamInput6.isEnabled()) {
                                currentInput = orderParamInput6;
                            }
                        }
                        currentInput.requestFocus();
                    }
                } else {

                    // The modified value must not be empty
                    if (TextUtils.isEmpty(quantityInput.getText().toString())) {
                        showModifyError(AppHelper.getString2(StringIds.A8));
                        return;
                    }
                    // The formatted text is written onto the order before the request. dismiss
                    // then drops the popup's reference, so only the caller's copy of the item
                    // keeps the new value.
                    String _quantity = StringUtil.formatFixed4(quantityInput.getText().toString(), 3);
                    order.setValue(_quantity);
                    AlertManager.modifyAlert(order.getCode(), order.getAlertId(), order.getFieldId(), _quantity, listener);

                    dismiss();
                }
            }
            // confirm button: add alerts for every filled field
            else if (id == ViewIds.p) {
                // Confirm builds two parallel comma-separated lists, each entry ending in a comma.
                // For example, field one "12.5" and field four "3" give types "53,36,", values
                // "12.5,3," and a count of 2.
                String alertTypes = "";
                String alertValues = "";
                int remainingParamsCount = 0;

                // The code is checked only when the code section is visible. After showForStock
                // the section is hidden, and stockCode comes from setStock.
                if (codeSection.getVisibility() == View.VISIBLE) {
                    String codeError = validateStockCode();
                    if (!TextUtils.isEmpty(codeError)) {
                        nameLabel.setText("");
                        showError(codeError);
                        return;
                    }
                }
                String quoteVal = orderParamInput1.getText().toString();
                String totalVolume = orderParamInput2.getText().toString();
                String totalValuePar = orderParamInput3.getText().toString();
                String pushDrop = orderParamInput4.getText().toString();
                String pullDrop = orderParamInput5.getText().toString();
                String manDroprice = orderParamInput6.getText().toString();

                if (!TextUtils.isEmpty(quoteVal)) {
                    remainingParamsCount++;
                    alertTypes += "53,";
                    alertValues += quoteVal + ",";
                }
                if (!TextUtils.isEmpty(totalVolume)) {
                    remainingParamsCount++;
                    alertTypes += "52,";
                    alertValues += totalVolume + ",";
                }
                if (!TextUtils.isEmpty(totalValuePar)) {
                    remainingParamsCount++;
                    alertTypes += "40,";
                    alertValues += totalValuePar + ",";
                }
                if (!TextUtils.isEmpty(pushDrop)) {
                    remainingParamsCount++;
                    alertTypes += "36,";
                    alertValues += pushDrop + ",";
                }
                if (!TextUtils.isEmpty(pullDrop)) {
                    remainingParamsCount++;
                    alertTypes += "38,";
                    alertValues += pullDrop + ",";
                }
                if (!TextUtils.isEmpty(manDroprice)) {
                    remainingParamsCount++;
                    alertTypes += "202,";
                    alertValues += manDroprice + ",";
                }
                if (!TextUtils.isEmpty(alertValues)) {

                    // The existing count plus the new entries must not pass 20. For example, 18
                    // stored plus 3 new makes 21, which shows the limit message with 18 and 20 and
                    // keeps the popup open.
                    if ((AlertManager.getAlertCount() + remainingParamsCount) <= 20) {
                        AlertManager.addAlert(stockCode, alertTypes, alertValues, listener);
                        dismiss();
                        return;
                    } else {
                        showError(AppHelper.getString2(StringIds.k, AlertManager.getAlertCount(), 20));
                        return;
                    }
                }
                // Reached only when all six fields are empty.
                showError(AppHelper.getString2(StringIds.A8));
            }
        }
    };

    /**
     * When a field gains focus, the cursor moves to its end, it becomes currentInput and the
     * decimal key switches to ".". If the code field was current, clearing its focus runs the code
     * field's validation listener first.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View field, boolean hasFocus) {
            if (hasFocus) {
                EditText text = ((EditText) field);
                text.setSelection(text.getText().length());
                if (defaultInput != null && currentInput == defaultInput) {
                    currentInput.clearFocus();
                }
                currentInput = text;
                decimalButton.setText(".");
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so AppHelper.currentActivity must be set
     * before a popup is built.
     */
    private View contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.R1, null);
    SortListener listener;

    /**
     * A non-null background together with outside-touchable lets taps outside the popup dismiss
     * it. Focusable lets the EditTexts inside take focus. initContent must run after
     * setContentView because it looks up views in contentView.
     */
    public OrderEntryPopup(SortListener listener) {
        super();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        this.listener = listener;
        initContent();
    }

    // 0 shows the new alert inputs, 1 shows the modify panel for the current order
    private void applyMode(int mode) {
        if (mode == 0) {
            inputPanel.setVisibility(View.VISIBLE);
            modifyPanel.setVisibility(View.GONE);
            submitButton.setText(AppHelper.getString2(StringIds.d8));
            if (defaultInput != null) {
                currentInput = defaultInput;
            } else {
                currentInput = orderParamInput1;
            }
            codeEdit.setBackgroundResource(DrawableRes.Q0);
            currentInput.requestFocus();
            // clearInputs runs after focus is requested and disables field six, so showForStock
            // must call setStock after this to enable that field again.
            clearInputs();
        } else if (mode == 1) {
            inputPanel.setVisibility(View.GONE);
            modifyPanel.setVisibility(View.VISIBLE);
            submitButton.setText(AppHelper.getString2(StringIds.v8));
            submitButton.setEnabled(true);
            codeEdit.setEnabled(false);
            codeEdit.setBackgroundResource(DrawableRes.N0);
            // Without an order from setOrder, the modify panel keeps whatever text it had.
            if (order != null) {
                String code = order.getCode();
                codeEdit.setText(StockDisplayUtil.getCodeSuffix(code));
                nameLabel.setText(AlertManager.codeNameCache.get(code));
                String fieldId = order.getFieldId();
                String value = order.getValue();
                // Field "38", the code confirm sends for field five, is shown through
                // DecimalFormat with grouping commas removed. For example, "1500000" becomes
                // "1,500,000" and then "1500000" again.
                String displayValue = fieldId.equals("38")
                        ? new DecimalFormat().format(StringUtil.parseLongSafe(value)).replace(",", "")
                        : value;
                quantityInput.setText(displayValue);
                currentInput = quantityInput;
                currentInput.requestFocus();
                currentInput.setSelection(currentInput.getText().length());
                String fieldName = nameMap != null ? nameMap.get(fieldId) : fieldId;
                orderTypeLabel.setText(fieldName);
            }
            showModifyError(null);
        }
    }

    // Keeps a price-like input to at most three decimals and a limited length
    private void formatPriceInput(Editable editable, EditText text) {
        String s = editable.toString();
        if (s.startsWith("00")) {
            text.setText("0");
            text.setSelection(1);
            return;
        }
        if (s.startsWith(".")) {
            text.setText("0.");
            text.setSelection(2);
            return;
        }
        if (s.startsWith("0") && s.length() >= 2 && !s.startsWith("0.")) {
            String trimmed = s.substring(1, s.length());
            text.setText(trimmed);
            text.setSelection(trimmed.length());
            return;
        }
        if (s.split(".").length > 2) {
            AppHelper.showToast(StringIds.A8, false);
            text.setText("");
        }
        // More than three digits after the dot are cut off: "1.2345" has a tail ".2345" of length
        // 5, so it becomes "1.234".
        int indexOf = s.indexOf(".");
        if (indexOf != -1 && s.substring(indexOf, s.length()).length() > 4) {
            String trimmed = s.substring(0, indexOf + 4);
            text.setText(trimmed);
            text.setSelection(trimmed.length());
            return;
        }
        // Length caps depend on the dot. At 10 characters, a trailing dot is removed ("123456789."
        // becomes "123456789"). At 11, text with no dot or a trailing dot is cut to 10. At 12,
        // text with a dot is cut to 11.
        switch (s.length()) {
            case 10:
                if (s.endsWith(".")) {
                    String trimmed = editable.subSequence(0, 9).toString();
                    text.setText(trimmed);
                    text.setSelection(trimmed.length());
                }
                break;
            case 11: {
                if (!s.endsWith(".") && indexOf != -1) {
                    break;
                }
                String trimmed = editable.subSequence(0, 10).toString();
                text.setText(trimmed);
                text.setSelection(trimmed.length());
                break;
            }
            case 12:
                if (indexOf != -1) {
                    String trimmed = editable.subSequence(0, 11).toString();
                    text.setText(trimmed);
                    text.setSelection(trimmed.length());
                }
                break;
            default:
                break;
        }
    }

    // Keeps a volume input to at most ten digits
    private void formatVolumeInput(Editable editable, EditText text) {
        if (editable.toString().startsWith("00")) {
            AppHelper.showToast(StringIds.A8, false);
            text.setText("");
            return;
        }
        int length = editable.toString().length();
        String s = editable.toString();
        if (editable.toString().contains(",")) {
            String digits = editable.toString().replace(",", "");
            if (digits.length() > 10) {
                text.setText(new DecimalFormat().format(Long.parseLong(digits.substring(0, 10))));
                text.setSelection(text.getText().length());
                return;
            }
        } else if (length > 10) {
            text.setText(s.substring(0, 10));
            text.setSelection(text.getText().length());
        }
    }

    /**
     * Resets the entry panel for a new alert. Field six stays disabled and greyed until setStock
     * finds the stock supports it, and the entry error is hidden.
     */
    private void clearInputs() {
        codeEdit.setText("");
        nameLabel.setText("");
        orderParamInput1.setText("");
        orderParamInput2.setText("");
        orderParamInput3.setText("");
        orderParamInput4.setText("");
        orderParamInput5.setText("");
        orderParamInput6.setText("");
        orderParamInput6.setEnabled(false);
        orderParamInput6.setBackgroundResource(DrawableRes.N0);
        showError(null);
    }

    /**
     * Uses the cached name when there is one. Otherwise it requests the name and waits for a
     * "code|name" reply. The label takes any two-part reply, but setStock runs only if the reply's
     * code still equals stockCode, so a late reply for an earlier code cannot change the selected
     * stock or the state of field six.
     */
    private void loadStockName(String code) {
        Map<String, String> names = AlertManager.codeNameCache;
        if (names != null && !TextUtils.isEmpty(names.get(code))) {
            String name = AlertManager.codeNameCache.get(code);
            nameLabel.setText(name);
            setStock(code, name);
        } else {
            RequestCommand.getNameData(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> list) {
                    String result = RequestCommand.retrieveName(list);
                    if (!TextUtils.isEmpty(result)) {
                        // expected as "code|name"
                        String[] parts = result.split("\\|");
                        if (parts.length == 2) {
                            nameLabel.setText(parts[1]);
                            if (parts[0].equals(stockCode)) {
                                setStock(parts[0], parts[1]);
                            }
                        }
                    }
                }
            }, code);
        }
    }

    /**
     * Codes under six characters become the decimal string of StringUtil.parseIntSafe(code). Six
     * or more characters starting with "6" get "SH." ("600000" becomes "SH.600000"), those
     * starting with "0" or "3" get "SZ." ("000001" becomes "SZ.000001"), and the rest stay as they
     * are. Empty or null input is returned unchanged.
     */
    private String normalizeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        if (code.length() < 6) {
            code = "" + StringUtil.parseIntSafe(code);
        } else if (!code.startsWith("0") && !code.startsWith("3")) {
            if (code.startsWith("6")) {
                code = "SH." + code;
            }
        } else {
            code = "SZ." + code;
        }
        return code;
    }

    /**
     * Looks up every view once and attaches the listeners. Alert fields take focusChangeListener
     * and an InputWatcher, while the modify field takes its own watcher keyed on the order's field
     * id.
     */
    private void initContent() {
        View root = this.contentView;
        if (root != null) {
            inputPanel = root.findViewById(ViewIds.w);
            modifyPanel = contentView.findViewById(ViewIds.h4);
            orderParamInput1 = ((EditText) inputPanel.findViewById(ViewIds.J0));
            orderParamInput2 = ((EditText) inputPanel.findViewById(ViewIds.g0));
            orderParamInput3 = ((EditText) inputPanel.findViewById(ViewIds.k2));
            orderParamInput4 = ((EditText) inputPanel.findViewById(ViewIds.n2));
            orderParamInput5 = ((EditText) inputPanel.findViewById(ViewIds.ck));
            orderParamInput6 = ((EditText) inputPanel.findViewById(ViewIds.Yh));
            inputLabel = ((TransTextView) inputPanel.findViewById(ViewIds.Zh));
            orderParamInput1.setOnFocusChangeListener(focusChangeListener);
            orderParamInput2.setOnFocusChangeListener(focusChangeListener);
            orderParamInput3.setOnFocusChangeListener(focusChangeListener);
            orderParamInput4.setOnFocusChangeListener(focusChangeListener);
            orderParamInput5.setOnFocusChangeListener(focusChangeListener);
            orderParamInput6.setOnFocusChangeListener(focusChangeListener);
            orderParamInput1.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput1));
            orderParamInput2.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput2));
            orderParamInput3.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput3));
            orderParamInput4.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput4));
            orderParamInput5.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput5));
            orderParamInput6.addTextChangedListener(new InputWatcher(AppHelper.currentActivity, orderParamInput6));
            errorLabel = (TextView) inputPanel.findViewById(ViewIds.qf);
            AppHelper.applyTextSize(errorLabel, 14.0F);
            confirmButton = ((TransTextView) inputPanel.findViewById(ViewIds.p));
            confirmButton.setOnClickListener(buttonClickListener);
            quantityInput = ((EditText) modifyPanel.findViewById(ViewIds.Cj));
            quantityInput.setOnFocusChangeListener(focusChangeListener);
            orderTypeLabel = ((TransTextView) modifyPanel.findViewById(ViewIds.Ob));
            modifyErrorLabel = (TransTextView) modifyPanel.findViewById(ViewIds.rf);
            quantityInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Before setOrder, no formatting is applied. Field "38" is treated as a volume
                    // and every other field id as a price.
                    if (order == null) {
                        return;
                    }
                    if ("38".equals(order.getFieldId())) {
                        formatVolumeInput(s, quantityInput);
                    } else {
                        formatPriceInput(s, quantityInput);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            digitButton1 = ((Button) contentView.findViewById(ViewIds.P8));
            digitButton2 = ((Button) contentView.findViewById(ViewIds.Q8));
            digitButton3 = ((Button) contentView.findViewById(ViewIds.R8));
            digitButton4 = ((Button) contentView.findViewById(ViewIds.S8));
            digitButton5 = ((Button) contentView.findViewById(ViewIds.T8));
            digitButton6 = ((Button) contentView.findViewById(ViewIds.U8));
            digitButton7 = ((Button) contentView.findViewById(ViewIds.V8));
            digitButton8 = ((Button) contentView.findViewById(ViewIds.W8));
            digitButton9 = ((Button) contentView.findViewById(ViewIds.X8));
            digitButton0 = ((Button) contentView.findViewById(ViewIds.N8));
            decimalButton = ((Button) contentView.findViewById(ViewIds.O8));
            backspaceLayout = (LinearLayout) contentView.findViewById(ViewIds.Y8);
            submitButton = ((Button) contentView.findViewById(ViewIds.g9));

            // index in the array is the digit the button types
            Button[] digitButtons = new Button[]{digitButton0, digitButton1, digitButton2, digitButton3,
                    digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9};
            for (int i = 0; i < 10; i++) {
                // The loop index is copied into a final local so each anonymous listener keeps its
                // own digit.
                final int digit = i;
                digitButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currentInput != null) {
                            currentInput.append(String.valueOf(digit));
                        }
                    }
                });
            }
            decimalButton.setOnClickListener(buttonClickListener);
            backspaceLayout.setOnClickListener(buttonClickListener);
            submitButton.setOnClickListener(buttonClickListener);
            codeSection = contentView.findViewById(ViewIds.ci);
            codeEdit = ((EditText) contentView.findViewById(ViewIds.y2));
            nameLabel = ((TransTextView) contentView.findViewById(ViewIds.Tb));
            closeButton = (ImageView) contentView.findViewById(ViewIds.u2);
            closeButton.setOnClickListener(buttonClickListener);
            AppHelper.suppressSoftInput(codeEdit);
            AppHelper.suppressSoftInput(orderParamInput1);
            AppHelper.suppressSoftInput(orderParamInput2);
            AppHelper.suppressSoftInput(orderParamInput3);
            AppHelper.suppressSoftInput(orderParamInput4);
            AppHelper.suppressSoftInput(orderParamInput5);
            AppHelper.suppressSoftInput(orderParamInput6);
            AppHelper.suppressSoftInput(quantityInput);
            // The code field accepts six characters when AppStateFlags.isPanelReady() is false and
            // five when it is true.
            int maxCodeLength = !AppStateFlags.isPanelReady() ? 6 : 5;
            codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCodeLength)});
            // Gaining focus makes the code field the keypad target with the "00" key. Losing focus
            // validates it: on success it loads the name and shows the code suffix, and on failure
            // it clears the name and shows the error.
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        setCodeInput(codeEdit);
                    } else {
                        String codeError = validateStockCode();
                        if (codeError == null) {
                            loadStockName(stockCode);
                            codeEdit.setText(StockDisplayUtil.getCodeSuffix(stockCode));
                            showError(null);
                        } else {
                            nameLabel.setText("");
                            showError(codeError);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null or empty message hides the label, and any other message shows it. Nothing happens
     * before initContent has found the label.
     */
    public void showError(String errorMessage) {
        if (errorLabel != null) {
            if (TextUtils.isEmpty(errorMessage)) {
                errorLabel.setVisibility(View.GONE);
            } else {
                errorLabel.setVisibility(View.VISIBLE);
            }
            errorLabel.setText(errorMessage);
        }
    }

    // Stores the selected stock; only some stocks allow the last alert field
    public void setStock(String code, String name) {
        stockCode = code;
        stockName = name;
        // AlertManager decides per code whether field six is enabled, with its background switched
        // to match. showForStock calls this with a null name.
        if (AlertManager.isExtraFieldSupported(code)) {
            orderParamInput6.setEnabled(true);
            orderParamInput6.setBackgroundResource(DrawableRes.Q0);
        } else {
            orderParamInput6.setEnabled(false);
            orderParamInput6.setBackgroundResource(DrawableRes.N0);
            showModifyError(null);
        }
    }

    /**
     * Makes the given field the keypad target and relabels the decimal key "00". The previous
     * target loses focus first so its own focus listener runs.
     */
    public void setCodeInput(EditText text) {
        if (text != null) {
            defaultInput = text;
            if (currentInput != null && currentInput != text) {
                currentInput.clearFocus();
            }
            currentInput = text;
            decimalButton.setText("00");
        }
    }

    /**
     * Must be called before showing in mode 1, or applyMode leaves the modify panel unfilled and
     * the quantity watcher skips formatting.
     */
    public void setOrder(AlertItem order) {
        this.order = order;
    }

    public void showModifyError(String errorMessage) {
        if (modifyErrorLabel != null) {
            if (TextUtils.isEmpty(errorMessage)) {
                modifyErrorLabel.setVisibility(View.GONE);
            } else {
                modifyErrorLabel.setVisibility(View.VISIBLE);
            }
            modifyErrorLabel.setText(errorMessage);
        }
    }

    public void setNameMap(HashMap<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    /**
     * defaultInput is set before applyMode so that entry mode starts on the code field. The code
     * field is enabled again here because mode 1 disables it.
     */
    public void showWithCodeEntry(View parent, int mode) {
        this.mode = mode;
        codeSection.setVisibility(View.VISIBLE);
        codeEdit.setEnabled(true);
        defaultInput = codeEdit;
        applyMode(mode);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * setStock runs last because applyMode, through clearInputs, disables field six; this order
     * lets a supported stock turn it back on.
     */
    public void showForStock(View parent, int mode, String code) {
        defaultInput = null;
        this.mode = mode;
        codeSection.setVisibility(View.GONE);
        applyMode(mode);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setStock(code, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stockCode = null;
        stockName = null;
        order = null;
    }

    // Reads the entered code, adds its market prefix and returns an error text, or null when the code is accepted
    public String validateStockCode() {
        String code = codeEdit.getText().toString().trim();
        stockCode = code;
        if (code != null && code.length() != 0) {
            // Any length other than six goes through StringUtil.parseIntSafe, as in normalizeCode.
            if (stockCode.length() != 6) {
                stockCode = "" + StringUtil.parseIntSafe(stockCode);
            }
            int flag = AppHelper.resolveMarketType(stockCode);
            String errorMessage;
            // The app state flags set which market types are accepted. With both mode flags on,
            // only -1 is rejected. With the session mode alone, -1 and 1 are rejected; with the
            // panel mode alone, -1 and 2. With neither, anything but 0 is rejected.
            if (AppStateFlags.isPanelModeTwo() && AppStateFlags.isSessionModeTwo()) {
                if (flag == -1) {
                    errorMessage = AppHelper.getString2(StringIds.B8);
                } else {
                    errorMessage = null;
                }
            } else if (AppStateFlags.isSessionModeTwo()) {
                if (flag == -1 || flag == 1) {
                    errorMessage = AppHelper.getString2(StringIds.z8);
                } else {
                    errorMessage = null;
                }
            } else if (AppStateFlags.isPanelModeTwo()) {
                if (flag == -1 || flag == 2) {
                    errorMessage = AppHelper.getString2(StringIds.y8);
                } else {
                    errorMessage = null;
                }
            } else if (flag != 0) {
                errorMessage = AppHelper.getString2(StringIds.x8);
            } else {
                errorMessage = null;
            }
            // The market prefix is added even when an error text is returned, so stockCode always
            // carries the normalized form.
            if (flag == 1) {
                stockCode = "SH." + stockCode;
            } else if (flag == 2) {
                stockCode = "SZ." + stockCode;
            }
            return errorMessage;
        }
        // An empty code returns its own message instead of null.
        return AppHelper.getString2(StringIds.p1);
    }

    /**
     * Picks the formatter by the edited view's id. Fields one to four and six use the price rules,
     * field five uses the volume rules, and any other id is left alone.
     */
    class InputWatcher implements TextWatcher {
        Context context;
        EditText editText;

        public InputWatcher(Context context, EditText editText) {
            this.context = context;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editText.getId() != ViewIds.J0 && editText.getId() != ViewIds.g0 && editText.getId() != ViewIds.k2
                    && editText.getId() != ViewIds.n2 && editText.getId() != ViewIds.Yh) {
                if (editText.getId() == ViewIds.ck) {
                    formatVolumeInput(editable, editText);
                }
            } else {
                formatPriceInput(editable, editText);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}

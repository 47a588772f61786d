/*
 * A popup numeric keypad pinned to the bottom of the screen types into whichever EditText
 * `focusedEdit` points at. It runs either as a plain code-entry pad or, in holding mode, with
 * extra shares, price, fee and date fields. Digit keys append straight to `focusedEdit`. The
 * shared `clickListener` handles the key00 button, backspace, search/next, save and date taps.
 * `focusListener` keeps `focusedEdit` and the key00 label in step with whichever field gains
 * focus. The code field and its views are only looked up in `configureCodeMode`, and the holding
 * fields only in holding mode, so either set stays null until then. Finished input leaves through
 * `SubmitListener`, and the date field shows a `Calendar` that a date dialog updates.
 */
package app.trade2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PortfolioKeypad extends PopupWindow {
    Button key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, key00,searchButton;
    LinearLayout backspaceLayout;
    LinearLayout topLayout;
    LinearLayout keypadLayout;
    LinearLayout addToPortfolioLayout;

    private PortfolioOwner owner;
    private boolean holdingMode;
    public EditText codeEdit;
    private EditText sharesEdit;
    private EditText priceEdit;
    private EditText feeEdit;

    private Button closeButton;
    public TransTextView hintView;
    public TransTextView codeNameView;
    public TransTextView codeErrorView;


    private EditText dateEdit;
    public LinearLayout porSelectLayout;

    private TransTextView saveView;

    /**
     * Target of every keypad key. While it is null, the digit, key00 and backspace keys do
     * nothing. In non-holding mode it stays null until `configureCodeMode` or a focus change sets
     * it.
     */
    public EditText focusedEdit;

    /**
     * Holds the trimmed code text last read by `validateCode`.
     */
    public String code;
    public String selectedCode;
    /**
     * Set by save when code validation fails. While it is true, the next key does not move past
     * the code field.
     */
    private boolean invalid;
    private SubmitListener submitListener;
    private boolean cannotAdd;

    private View rootView;
    private DatePopup datePicker;

    public PortfolioKeypad(boolean holdingMode, PortfolioOwner owner) {
        // Focusable plus outside-touchable with a non-null background lets taps outside the window
        // dismiss the popup. `configureCodeMode(true, ...)` later changes both the background and
        // the focusable setting.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        this.holdingMode = holdingMode;
        this.owner = owner;
        this.rootView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_porfolio_keyboard, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        addToPortfolioLayout=(LinearLayout) this.rootView.findViewById(R.id.add2por);
        topLayout = (LinearLayout) this.rootView.findViewById(R.id.top_ll);
        keypadLayout = (LinearLayout) this.rootView.findViewById(R.id.keypad);
        // The keypad row height comes from `AppFacade.getScreenDpi()` divided by three. For
        // example, a value of 480 gives 160.
        keypadLayout.getLayoutParams().height = AppFacade.getScreenDpi() / 3;

        key1 = (Button) this.rootView.findViewById(R.id.keyboard_1);
        key2 = (Button) this.rootView.findViewById(R.id.keyboard_2);
        key3 = (Button) this.rootView.findViewById(R.id.keyboard_3);
        key4 = (Button) this.rootView.findViewById(R.id.keyboard_4);
        key5 = (Button) this.rootView.findViewById(R.id.keyboard_5);
        key6 = (Button) this.rootView.findViewById(R.id.keyboard_6);
        key7 = (Button) this.rootView.findViewById(R.id.keyboard_7);
        key8 = (Button) this.rootView.findViewById(R.id.keyboard_8);
        key9 = (Button) this.rootView.findViewById(R.id.keyboard_9);
        key0 = (Button) this.rootView.findViewById(R.id.keyboard_0);
        key00 = (Button) this.rootView.findViewById(R.id.keyboard_00);
        AppFacade.setTextSize(key1, 18);
        AppFacade.setTextSize(key2, 18);
        AppFacade.setTextSize(key3, 18);
        AppFacade.setTextSize(key4, 18);
        AppFacade.setTextSize(key5, 18);
        AppFacade.setTextSize(key6, 18);
        AppFacade.setTextSize(key7, 18);
        AppFacade.setTextSize(key8, 18);
        AppFacade.setTextSize(key9, 18);
        AppFacade.setTextSize(key0, 18);
        AppFacade.setTextSize(key00, 18);

        backspaceLayout = (LinearLayout) this.rootView.findViewById(R.id.keyboard_back);
        searchButton = (Button) this.rootView.findViewById(R.id.keyboard_search);
        AppFacade.setTextSize(searchButton, 20);

        // The array is built so each index equals its key's digit, which lets the loop append
        // `String.valueOf(i)`. key00 is left out because its label, and so what it types, changes.
        Button[] keys = new Button[]{key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
        for(int i=0;i<keys.length;i++) {
            // A final copy is needed so each anonymous listener captures its own digit rather than
            // the loop variable.
            final int digit = i;
            keys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(focusedEdit != null) {
                        focusedEdit.append(String.valueOf(digit));
                    }
                }
            });
        }
        // key00, backspace and search share one listener, which branches on the tapped view's id.
        key00.setOnClickListener(clickListener);

        backspaceLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        // In holding mode the search key acts as "next" and steps focus through the fields.
        // Otherwise it reads "add" and submits directly.
        if (holdingMode) {
            searchButton.setText(AppFacade.getFormattedString(R.string.com_talrotia_next));
            setupHoldingFields(this.rootView);
        } else {
            searchButton.setText(AppFacade.getFormattedString(R.string.com_talrotia_add));
            addToPortfolioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the constructor, and only in holding mode. It wires the holding fields and
     * their input-shaping watchers.
     */
    private void setupHoldingFields(View rootView) {
        addToPortfolioLayout.setVisibility(View.VISIBLE);
        porSelectLayout = (LinearLayout) rootView.findViewById(R.id.por_select_ll);
        sharesEdit = (EditText) rootView.findViewById(R.id.holdingshares);
        priceEdit = (EditText) rootView.findViewById(R.id.avgprice);
        feeEdit= (EditText) rootView.findViewById(R.id.fee);
        dateEdit = (EditText) rootView.findViewById(R.id.date);
        AppFacade.setTextSize(sharesEdit, 16);
        AppFacade.setTextSize(priceEdit, 16);
        AppFacade.setTextSize(feeEdit, 16);
        AppFacade.setTextSize(dateEdit, 16);

        saveView = (TransTextView) rootView.findViewById(R.id.save);
        saveView.setOnClickListener(clickListener);
        dateEdit.setOnClickListener(clickListener);


        hintView = (TransTextView) rootView.findViewById(R.id.hint);

        // `calendar` is already set here, because field initializers run before the constructor
        // body. The field therefore opens showing the current date.
        updateDate();

        AppFacade.configureEditText(sharesEdit);
        AppFacade.configureEditText(priceEdit);
        AppFacade.configureEditText(feeEdit);

        sharesEdit.setOnFocusChangeListener(focusListener);
        priceEdit.setOnFocusChangeListener(focusListener);
        feeEdit.setOnFocusChangeListener(focusListener);

        // Shares is the first target in holding mode, before any field has taken focus.
        focusedEdit = sharesEdit;

        sharesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Caps shares at 10 characters. For example, "12345678901" becomes "1234567890".
                // `setText` re-enters this watcher with 10 characters, which then passes
                // unchanged.
                if(s.length() > 10) {
                    sharesEdit.setText(s.subSequence(0,10));
                    sharesEdit.setSelection(10);
                }
            }
        });

        // Price: no leading zeros, at most three decimal places, limited overall length
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each branch that rewrites the text returns at once, because `setText` re-runs
                // this watcher on the new text. Traces: "00" becomes "0", ".7" becomes "0.", and
                // "05" becomes "5".
                String str = s.toString();
                if(str.startsWith("00")){
                    priceEdit.setText("0");
                    priceEdit.setSelection(1);
                    return;
                }
                if(str.startsWith(".")){
                    priceEdit.setText("0.");
                    priceEdit.setSelection(2);
                    return;
                }

                if(str.startsWith("0")&&str.length()>=2&&!str.startsWith("0.")){
                    String tempStr = str.substring(1, str.length());
                    priceEdit.setText(tempStr);
                    priceEdit.setSelection(tempStr.length());
                    return;
                }

                // Anything after the third decimal digit is cut. For example, "1.2345" has index 1
                // and a tail ".2345" of length 5, which is more than 4, so it becomes "1.234".
                int index = str.indexOf(".");
                if(index!=-1&&str.substring(index,str.length()).length()>4){
                    String tempStr = str.substring(0, index+4);
                    priceEdit.setText(tempStr);
                    priceEdit.setSelection(tempStr.length());
                    return;
                }

                // Length limits. At 10 characters, a trailing dot is dropped. At 11, a trailing
                // dot or a dot-free string is cut to 10. At 12, any string with a dot is cut to
                // 11. So a dot-free price stops at 10 digits.
                switch (str.length()){
                    case 10:
                        if(str.endsWith(".")){
                            String tempStr = s.subSequence(0, 9).toString();
                            priceEdit.setText(tempStr);
                            priceEdit.setSelection(tempStr.length());
                        }
                        break;
                    case 11:
                        if(str.endsWith(".")||index==-1){
                            String tempStr = s.subSequence(0, 10).toString();
                            priceEdit.setText(tempStr);
                            priceEdit.setSelection(tempStr.length());
                        }
                        break;
                    case 12:
                        if(index!=-1){
                            String tempStr = s.subSequence(0, 11).toString();
                            priceEdit.setText(tempStr);
                            priceEdit.setSelection(tempStr.length());
                        }
                        break;
                }
            }
        });

        // Fee: no leading zeros, at most two decimal places (".00x" becomes ".01"), limited overall length
        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same leading-zero rules as the price watcher, but the decimal limit here is two
                // places.
                String str = s.toString();
                if(str.startsWith("00")){
                    feeEdit.setText("0");
                    feeEdit.setSelection(1);
                    return;
                }
                if(str.startsWith(".")){
                    feeEdit.setText("0.");
                    feeEdit.setSelection(2);
                    return;
                }
                if(str.startsWith("0")&&str.length()>=2&&!str.startsWith("0.")){
                    String tempStr = str.substring(1, str.length());
                    feeEdit.setText(tempStr);
                    feeEdit.setSelection(tempStr.length());
                    return;
                }
                // For example, "5.123" has index 1 and a tail ".123" of length 4, which is more
                // than 3. Since ".12" is not ".00", the result is "5.12".
                int index = str.indexOf(".");
                if(index!=-1&&str.substring(index,str.length()).length()>3){
                    String tempStr;
                    if(str.substring(index,index+3).equals(".00")){
                        tempStr=str.substring(0, index+2)+"1";
                    }else{
                        tempStr=str.substring(0, index+3);
                    }
                    feeEdit.setText(tempStr);
                    feeEdit.setSelection(tempStr.length());
                    return;
                }
                // Only the 10 and 11 character cases are handled here. They drop a trailing dot at
                // 10, and cut a trailing dot or a dot-free string to 10 at 11.
                switch (str.length()){
                    case 10:
                        if(str.endsWith(".")){
                            String tempStr = s.subSequence(0, 9).toString();
                            feeEdit.setText(tempStr);
                            feeEdit.setSelection(tempStr.length());
                        }
                        break;
                    case 11:
                        if(str.endsWith(".")||index==-1){
                            String tempStr = s.subSequence(0, 10).toString();
                            feeEdit.setText(tempStr);
                            feeEdit.setSelection(tempStr.length());
                        }
                        break;
                }
            }
        });
    }

    /**
     * Writes `calendar` into the date field as day/month/year. Day and month are zero-padded to
     * two digits and the year has four.
     */
    private void updateDate() {
        Date date = calendar.getTime();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        dateEdit.setText(df.format(date));
    }

    /**
     * Shared by `updateDate`, `dateSetListener` and `showDatePicker`. It starts at the moment this
     * popup is created.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, as `Calendar.MONTH` expects, so it is stored
            // without adjustment.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            updateDate();
        }
    };

    /**
     * After hiding, the target returns to `codeEdit`. If the code field was never configured,
     * `focusedEdit` becomes null and keys do nothing until a field gains focus.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(focusedEdit != null) {
            focusedEdit.clearFocus();
            focusedEdit = codeEdit;
        }
        // Clears the code text and hides the error. Passing "" to `showCodeError(false, ...)` also
        // blanks the code-name view.
        if(codeEdit!=null){
            codeEdit.setText("");
            showCodeError(false,"");
        }
    }

    /**
     * Stores the trimmed code field text in `code`. Returns the localized empty-code message when
     * that text is empty, otherwise null. It needs `codeEdit` to be set.
     */
    public String validateCode(int position) {
        String code = PortfolioKeypad.this.codeEdit.getText().toString().trim();
        this.code = code;
        if(code == null || code.length() == 0) return AppFacade.getFormattedString(R.string.com_talrotia_code_empty);
        else return null;
    }

    /**
     * With `configured` true, this looks up and wires the code field, its name and error views,
     * and the close button. It then makes the popup non-focusable and removes its background. With
     * `configured` false, it only restores the constructor's background and focusable settings.
     */
    public void configureCodeMode(boolean configured, final DragListView listView, int position) {
        this.position = position;
        if(configured) {
            topLayout.setVisibility(View.VISIBLE);
            AppFacade.setViewSize(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 40);
            codeEdit = (EditText) this.rootView.findViewById(R.id.code_edittext);
            AppFacade.configureEditText(codeEdit);
            AppFacade.setTextSize(codeEdit, 15);
            // `showCodeError` and the code-field paths in `dismiss` and save rely on the views
            // assigned in this branch.
            AppFacade.setViewSize(codeEdit, 90, ViewGroup.LayoutParams.WRAP_CONTENT);

            codeNameView = (TransTextView) this.rootView.findViewById(R.id.code_name);
            codeErrorView = (TransTextView)this.rootView.findViewById(R.id.code_error);


            closeButton = (Button) this.rootView.findViewById(R.id.close_pad);
            AppFacade.setViewSize(closeButton, 25, 25);
            focusedEdit = codeEdit;
            // Codes are limited to five characters.
            codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) focusedEdit = codeEdit;
                }
            });

            // `dismiss` resets the code field and the target first. Only then is the field
            // re-enabled and the list's lock released.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeEdit.clearFocus();
                    dismiss();
                    codeEdit.setEnabled(true);
                    listView.setLock(false);
                }
            });

            // The code field takes whole digits, so key00 is set back to "00".
            key00.setText("00");
            setBackgroundDrawable(null);
            setFocusable(false);
        } else {
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
        }
    }

    private int position;
    /**
     * Enables or disables the field and swaps its background between the white and transparent
     * drawables to match.
     */
    public void setFieldEnabled(EditText editText, boolean enabled) {
        editText.setEnabled(enabled);
        AppFacade.setViewBackground(editText, enabled ? AppFacade.getDrawableById(R.drawable.com_talrotia_white_edittext) : AppFacade.getDrawableById(R.drawable.com_talrotia_transparent_edittext));
    }

    /**
     * Null or empty text hides the hint. The call does nothing when `hintView` is null, which is
     * the case outside holding mode.
     */
    public void showHint(String hint) {
        if(hintView != null) {
            if(TextUtils.isEmpty(hint)) hintView.setVisibility(View.GONE);
            else hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    /**
     * With `show` true, the text goes to the error view and both the hint and the code name are
     * cleared. With `show` false, the error is hidden and the text goes to the code-name view
     * instead.
     */
    public void showCodeError(boolean show, String text) {
        if(show) {
            codeErrorView.setVisibility(View.VISIBLE);
            codeErrorView.setText(text);
            showHint("");
            codeNameView.setText("");
        }else{
            codeErrorView.setVisibility(View.GONE);
            codeErrorView.setText("");
            codeNameView.setText(text);
        }
    }

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Shows the popup at the bottom of the parent's window, then gives focus to the current target
     * field.
     */
    public void showAt(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if(focusedEdit != null) {
            focusedEdit.requestFocus();
        }
    }

    /**
     * Attached only to shares, price and fee. It moves the caret to the end and takes focus away
     * from the code field. It also sets key00's label, which `clickListener` later reads to decide
     * whether that key types "00" or a dot.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                EditText current = (EditText) v;
                current.setSelection(current.getText().length());
                if(codeEdit != null && focusedEdit == codeEdit) {
                    focusedEdit.clearFocus();
                }
                focusedEdit = current;
                if(focusedEdit == sharesEdit) key00.setText("00");
                else if(focusedEdit == priceEdit) key00.setText(".");
                else if(focusedEdit == feeEdit) key00.setText(".");
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // What key00 types depends on its current label: "00" appends two zeros, and "."
            // appends a dot only if the field has none.
            if(id == R.id.keyboard_00){
            String str=key00.getText().toString();
                if(str.equals("00")){
                    if(focusedEdit != null) {
                        focusedEdit.append(str);
                    }
                }else if(str.equals(".") && focusedEdit != null){
                    // focusedEdit is checked above before it is read, so this branch does nothing
                    // without a focused field.
                    String tempStr=focusedEdit.getText().toString();
                    // Allows one decimal point per field. For example, "3.5" ignores a second dot.
                    if(!tempStr.contains(".")){
                        if(focusedEdit != null) {
                            focusedEdit.append(str);
                        }
                    }
                }
            }else if(id == R.id.keyboard_back) {
                if(focusedEdit == null) return;
                int selectionStart = focusedEdit.getSelectionStart();
                int selectionEnd = focusedEdit.getSelectionEnd();
                // With no selection, the key deletes the character before the caret. For example,
                // "123" with the caret at 3 becomes "12", and nothing happens with the caret at 0.
                // With a selection, the whole range is deleted.
                if (selectionStart == selectionEnd) {
                    if (selectionStart > 0) {
                        focusedEdit.getText().delete(selectionStart - 1, selectionEnd);
                    }
                } else {
                    focusedEdit.getText().delete(selectionStart, selectionEnd);
                }
            } else if(id == R.id.keyboard_search) {
                // Next moves the code field to shares (unless `invalid`), shares to price, and
                // price to fee. From fee it stays on fee.
                if(holdingMode) {
                    if(focusedEdit != null) {
                        focusedEdit.clearFocus();
                    }
                    if(focusedEdit == codeEdit) {
                        if(!invalid) focusedEdit = sharesEdit;
                    } else if(focusedEdit == sharesEdit) {
                        focusedEdit = priceEdit;
                    } else if(focusedEdit == priceEdit) {
                        focusedEdit = feeEdit;
                    }
                    focusedEdit.requestFocus();
                    return;
                }
                // Outside holding mode, the search key submits only if a listener was registered.
                if(submitListener != null) {
                    submitListener.onSubmit();
                }
            } else if(id == R.id.save) {
                // Each save starts by clearing the invalid flag.
                invalid = false;
                if(codeEdit != null) {
                    // When the code field is still editable and focused, save clears
                    // `selectedCode` and drops focus. When the field is disabled, the code is
                    // validated instead.
                    if(codeEdit.isEnabled()) {
                        if(focusedEdit == codeEdit) {
                            selectedCode=null;
                            focusedEdit.clearFocus();
                        }
                    }
                    else if(!cannotAdd) {
                        if(validateCode(position) != null) {
                            invalid = true;
                            showHint(AppFacade.getFormattedString(R.string.com_talrotia_invalid_cannot_add));
                        }
                    }
                }
                // When this save marks the code invalid, focus returns to the code field. This
                // path also requires codeEdit to be set.
                if(invalid) {
                    if(focusedEdit != codeEdit) {
                        focusedEdit.clearFocus();
                    }
                    codeEdit.requestFocus();
                    return;
                }
                // Unlike the search key, this path has no null check, so `setSubmitListener` must
                // have been called before save is tapped.
                submitListener.onSubmit();
            } else if(id == R.id.date) {
                showDatePicker();
            }
        }
    };

    /**
     * Single callback fired when the keypad's input is submitted.
     */
    public interface SubmitListener {
        void onSubmit();
    }

    /**
     * Declares no methods. The keypad only stores the instance it is given.
     */
    public interface PortfolioOwner {

    }
    /**
     * The dialog is created once, starting at `calendar`'s date at that moment, and reused
     * afterwards. The `isShowing` check prevents showing it a second time while it is already
     * open.
     */
    void showDatePicker() {
        if(datePicker == null) {
            datePicker = new DatePopup(AppFacade.getCurrentActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }
    /**
     * A date picker dialog whose `onDateChanged` only delegates to the platform dialog.
     */
    class DatePopup extends DatePickerDialog {


        public DatePopup(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, listener, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }
    }
}

/*
 * Shows a popup numeric keypad with a code field and turns the typed digits into a code for the
 * listener. The constructor inflates the layout, sizes the window below
 * ChatRoomFragment.upperPanelTopOffset and calls bindViews, which wires the digit, 00, backspace
 * and search keys. Digit keys append to the field up to a length cap set by shortCodeMode. The
 * search key validates the text against the code lists in DataLoadScreen; if accepted, it passes
 * the formatted code to onCodeSelected, then calls onDismiss and clears the field. The system
 * keyboard is kept hidden so the keypad is the input source.
 */
package app.chatroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.ettrade.ssplus.android.mib.R;

import app.calendar.CalendarMenuFragment;
import app.log.AppFacade;

public class KeyboardPopup extends PopupWindow implements OnClickListener{
    private View contentView;
    private Context context;
    private Button key1Button, key2Button, key3Button, key4Button, key5Button,
            key6Button, key7Button, key8Button, key9Button, key0Button, key00Button, searchButton;
    private LinearLayout numKeyboardLayout;
    private LinearLayout backspaceLayout;
    private ImageView backButton;
    private EditText codeInput;
    private ImageView searchIcon;
    public InputMethodManager inputMethodManager;
    KeyboardListener listener;
    /**
     * True caps the field at five digits, false at six; the 00 key's caps are one lower.
     */
    boolean shortCodeMode = true;
    /**
     * Kept in step with the field by textWatcher.
     */
    boolean inputEmpty = false;

    KeyboardPopup(Context context, KeyboardListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.chat_room_keyboard, null);
        setContentView(contentView);
        LinearLayout popupBar = contentView.findViewById(R.id.popup_bar);
        AppFacade.setViewSize(popupBar,LayoutParams.MATCH_PARENT,45);
        setWidth(LayoutParams.MATCH_PARENT);
        // Height is the screen height less ChatRoomFragment.upperPanelTopOffset, e.g. 1920 minus
        // 300 gives 1620 px.
        setHeight(AppFacade.getScreenHeight() - ChatRoomFragment.upperPanelTopOffset);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        // Focusable plus INPUT_METHOD_NEEDED lets the EditText inside the popup take focus and an
        // input method.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CalendarMenuFragment dataProvider = AppHelper.dataProvider;
        inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        bindViews();
    }

    private void bindViews(){

        key1Button = (Button) contentView.findViewById(R.id.keyboard_1);
        key2Button = (Button) contentView.findViewById(R.id.keyboard_2);
        key3Button = (Button) contentView.findViewById(R.id.keyboard_3);
        key4Button = (Button) contentView.findViewById(R.id.keyboard_4);
        key5Button = (Button) contentView.findViewById(R.id.keyboard_5);
        key6Button = (Button) contentView.findViewById(R.id.keyboard_6);
        key7Button = (Button) contentView.findViewById(R.id.keyboard_7);
        key8Button = (Button) contentView.findViewById(R.id.keyboard_8);
        key9Button = (Button) contentView.findViewById(R.id.keyboard_9);
        key0Button = (Button) contentView.findViewById(R.id.keyboard_0);
        key00Button = (Button) contentView.findViewById(R.id.keyboard_00);
        // 18 dp is converted to pixels and back to sp, then scaled by the app font scale, so all
        // digit keys share one size.
        float textsize = AppHelper.pixelsToSp(AppHelper.appContext, AppHelper.dpToPx(AppHelper.appContext, 18f)) * AppHelper.getFontScale();
        key1Button.setTextSize(textsize);
        key2Button.setTextSize(textsize);
        key3Button.setTextSize(textsize);
        key4Button.setTextSize(textsize);
        key5Button.setTextSize(textsize);
        key6Button.setTextSize(textsize);
        key7Button.setTextSize(textsize);
        key8Button.setTextSize(textsize);
        key9Button.setTextSize(textsize);
        key0Button.setTextSize(textsize);
        key00Button.setTextSize(textsize);

        backspaceLayout = (LinearLayout) contentView.findViewById(R.id.keyboard_back);

        AppHelper.resizeView(backspaceLayout.getChildAt(0),31,21);

        searchButton =  (Button) contentView.findViewById(R.id.keyboard_search);
        float searchTextSize = AppHelper.pixelsToSp(AppHelper.appContext, AppHelper.dpToPx(AppHelper.appContext, 20f))* AppHelper.getFontScale();
        searchButton.setTextSize(searchTextSize);

        searchIcon = contentView.findViewById(R.id.chatRoom_popup_search_icon);
        codeInput = contentView.findViewById(R.id.chatRoom_popup_search_edit);
        AppHelper.applyTextSize(codeInput, 16);
        numKeyboardLayout = contentView.findViewById(R.id.chatRoom_numKeyboard);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numKeyboardLayout.getLayoutParams();
        layoutParams.height = AppHelper.screenDpi/3;
        numKeyboardLayout.setLayoutParams(layoutParams);

        backButton = contentView.findViewById(R.id.chatRoom_popup_back);
        backButton.setOnClickListener(this);
        codeInput.setOnClickListener(this);

        codeInput.addTextChangedListener(textWatcher);
        // Each touch hides the system keyboard; returning false lets the EditText still handle the
        // touch, e.g. to place the cursor.
        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) AppHelper.currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                return false;
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search action is consumed without doing anything; searching happens only
                // through searchButton.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    return true;
                }
                return false;
            }
        });

        // Ordered so that the array index equals the digit on the key; buttonIndex captures it for
        // each listener, e.g. key7Button at index 7 appends 7.
        final Button[] keyButtonList = {key0Button,key1Button,key2Button,key3Button,key4Button
                ,key5Button,key6Button,key7Button,key8Button,key9Button};

        for(int i = 0;i<keyButtonList.length;i++){
            final int buttonIndex = i;
            keyButtonList[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shortCodeMode){
                        // append adds at the end regardless of cursor position, and only below the
                        // cap, so the field holds at most five digits here.
                        if(codeInput.getText().length()<5){
                            codeInput.append(String.valueOf(buttonIndex));
                        }
                    }else{
                        if(codeInput.getText().length()<6){
                            codeInput.append(String.valueOf(buttonIndex));
                        }
                    }

                }
            });
        }

        key00Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shortCodeMode){
                    // Two characters are added, so the cap is one lower. At length 3 the field
                    // reaches 5, while at length 4 the key does nothing even though one slot is
                    // left.
                    if(codeInput.getText().length()<4){
                        codeInput.append("00");
                    }
                }else{
                    if(codeInput.getText().length()<5){
                        codeInput.append("00");
                    }
                }
            }
        });

        backspaceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectionStart = codeInput.getSelectionStart();
                int selectionEnd = codeInput.getSelectionEnd();
                // With no selection, the character before the cursor is removed, or nothing at
                // position 0; e.g. with the cursor after 3 in 12345 the field becomes 1245. A
                // selection is deleted whole.
                if(selectionStart == selectionEnd){

                    if(selectionStart >0){
                        codeInput.getText().delete(selectionStart-1, selectionEnd);
                    }
                }else{
                    codeInput.getText().delete(selectionStart, selectionEnd);
                }
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeInput == null) return;
                // An empty field skips all checks and shows the empty-code toast at the end
                // instead.
                if (codeInput.length() > 0) {
                    boolean isNumber;
                    boolean isGemCode=true;
                    String code = "";
                    // A -1 from parseLongSafe counts as non-numeric, and both that and a missing
                    // listener make the code invalid. isNumber is assigned inside the condition.
                    if ((isNumber = StringUtil.parseLongSafe(codeInput.getText().toString()) != -1) && listener != null) {
                        // String.valueOf of the parsed int has no leading zeros, which is why the
                        // six-character branch pads back to six digits, e.g. 000001 becomes 1 and
                        // then 000001 again.
                        String strInputCode = String.valueOf(StringUtil.parseIntSafe(codeInput.getText().toString()));
                        int longCodeLen = 6;
                        // The length test uses the raw text, so six typed characters take this
                        // branch whatever their value.
                        if (codeInput.getText().toString().length() == longCodeLen) {
                            // six digits: codes starting with 6 get the SH. prefix, codes starting with 0 or 3 the SZ. prefix
                            strInputCode  = StringUtil.padLeadingZeros(strInputCode, longCodeLen);
                            if (strInputCode.startsWith("6")) {
                                boolean isShLongCode;
                                // A code in the known list gets SH.; an unknown one is still
                                // accepted when the list is empty, otherwise rejected.
                                if (isShLongCode = DataLoadScreen.isKnownCode(strInputCode)) {
                                    code = "SH." + strInputCode;
                                }
                                if (!isShLongCode) {
                                    if (DataLoadScreen.getKnownCodes().size() == 0) isGemCode = true;
                                    else isGemCode=false;
                                }
                            } else if (strInputCode.matches("^[0,3]\\d{5}$")) {
                                boolean isSzToConnect;
                                if (isSzToConnect = DataLoadScreen.isChaCode(strInputCode)) {
                                    code = "SZ." + strInputCode;
                                }
                                if (!isSzToConnect) {
                                    if (DataLoadScreen.getChaCodes().size() == 0) isGemCode = true;
                                    else isGemCode=false;
                                }
                            } else {
                                isGemCode=false;
                            }
                            // For accepted codes the prefix follows the first digit, e.g. 600000
                            // becomes SH.600000 and 300750 becomes SZ.300750. This also covers
                            // codes accepted only because their list was empty.
                            if (isGemCode || (!isGemCode && code == null)) {
                                if (strInputCode.startsWith("6")) code = "SH." + strInputCode;
                                else code = "SZ." + strInputCode;
                            }
                        } else {
                            // Shorter inputs are sent without leading zeros, e.g. 00700 becomes
                            // 700. They are accepted when no warrant types are loaded or
                            // getOptionType does not return -1.
                            code = String.valueOf(StringUtil.parseIntSafe(codeInput.getText().toString()));
                            boolean isOptionCode = true;

                            if (DataLoadScreen.warrantTypes.size() <= 0 || DataLoadScreen.getOptionType(code) != -1)
                                isOptionCode = true;
                            else isOptionCode = false;
                            isOptionCode = isNumber && isOptionCode;
                            isGemCode= isOptionCode;
                        }
                    }else isGemCode=false;
                        // Only an accepted, non-empty code reaches the listener; notifyDismiss
                        // only informs the listener and does not close the popup itself.
                        if(isGemCode && !TextUtils.isEmpty(code)) {
                            if (listener == null) return;
                            listener.onCodeSelected(code);
                            notifyDismiss();
                            codeInput.setText("");
                        }else {
                            CustomToast.makeText(AppHelper.appContext,
                                    AppFacade.getFormattedString(R.string.com_talrotia_invalidCodeInformation), 0L).show();
                        }


                } else{
                    CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(R.string.com_talrotia_keyboard_emptycode), 0L).show();
                }
            }
        });
        AppHelper.suppressSoftInput(codeInput);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Also fires for setText("") in dismiss and after a selection, so inputEmpty becomes
            // true then.
            if(codeInput.getText().toString().equals("")){
                inputEmpty = true;
            }else{
                inputEmpty = false;
            }
        }
    };

    private void notifyDismiss(){
        listener.onDismiss();
    }

    @Override
    public void dismiss() {
        // The window closes first, then the system keyboard is hidden if active and the field
        // cleared, so a reopened popup starts empty.
        super.dismiss();
        CalendarMenuFragment dataProvider = AppHelper.dataProvider;
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager.isActive()){
            inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
        if(codeInput!=null){
            codeInput.setText("");
        }
    }

    public void tintSearchIcon(){
        if(searchIcon!=null){
            // Gray is applied with SRC_ATOP, which recolors the icon's visible pixels while
            // keeping its shape.
            searchIcon.getBackground().setColorFilter(AppFacade.resolveColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onClick(View v) {
        // codeInput also uses this listener, but only the back button has a case, so clicks on the
        // field do nothing here.
        switch(v.getId()) {
            case R.id.chatRoom_popup_back:
                dismiss();
                break;
        }
    }

    /**
     * onCodeSelected receives the formatted code, such as SH.600000 or 700, and onDismiss follows
     * each accepted selection.
     */
    public interface KeyboardListener{
        void onDismiss();

        void onCodeSelected(String code);
    }

}

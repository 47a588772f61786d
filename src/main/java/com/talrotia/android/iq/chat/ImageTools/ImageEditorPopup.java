/*
 * Shows a full-screen popup that loads a picture into a DoodleView, lets the user draw lines or
 * type text over it, and hands the edited bitmap to an EditorCallback. Picking the line or text
 * tool swaps the top bar's back/send pair for cancel/finish; cancel discards and finish commits
 * the pending edits, and both reset the tool icons. Two vertical seek bars, one for stroke width
 * and one for a gradient color, open over a shadow layer that closes them when tapped, and each
 * tool button refuses to open its bar while the other bar is shown. The chosen color is kept in
 * currentColor and pushed to the DoodleView, the text editor and the tool icons. setCallback must
 * be called before loadImage or the send button, since both call the callback.
 */
package com.talrotia.android.iq.chat.ImageTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core2.DeviceSecurity;

import app.log.AppFacade;

import com.ettrade.ssplus.android.mib.R;

import java.io.IOException;

import app.log.Logger;

import app.tfa.TfaUtils;

/**
 * Acts as its own click listener, so every toolbar button goes through onClick, which switches on
 * the view id.
 */
public class ImageEditorPopup extends PopupWindow implements View.OnClickListener{
    private Context context;

    private View contentView;

    //top bar
    private ImageView backButton; //返回键
    private TextView sendButton; //发送按钮
    private TextView cancelButton;
    private TextView finishButton;

    private DoodleView doodleView;
    private ImageView textToolIcon;
    private ImageView lineToolIcon;
    private Button undoButton;
    private ImageView thicknessToolIcon;
    private ImageView colorPickerIcon;

    private LinearLayout thicknessGroup;
    private VerticalSeekBar thicknessSeekBar;
    private TextView thicknessValueText;
    private boolean firstThicknessPick = true;
    /**
     * Seek bar index applied on the first opening of the thickness bar; index 4 maps to a 5 dp
     * stroke, because the listener adds one.
     */
    private int defaultThicknessIndex = 4;

    private LinearLayout colorPickerBackground;
    private LinearLayout colorSeekBarGroup;
    private VerticalSeekBar colorSeekBar;
    /**
     * Set once the color bar has been opened; until then the line tool tints the color icon itself
     * so it still shows the active color.
     */
    private boolean colorPickerUsed = false;

    private FrameLayout shadowLayout;

    private FrameLayout workSpace;

    /**
     * Parallel to gradientPositions: both arrays hold ten entries, and the positions must rise
     * from 0 to 1, since LinearGradient and colorAt both pair the entries by index.
     */
    private int[] gradientColors = {0xFF7E7E7E, 0xFFFF3240, 0xFFF133E5,
            0xFF4B35FF, 0xFF32E5FF, 0xFF55FE32,
            0xFFE6FD33, 0xFFDE302C, 0xFF000000,
            0xFFFFFFFF};
    private float[] gradientPositions = {0f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};

    private EditorCallback editorCallback;

    //tools to enable and disable
    private int thicknessMode = 1;
    private int colorMode = 2;
    private int closeMode = 3;

    /**
     * Holds one of two encodings: a positive value is a color resource id that still needs
     * AppFacade.resolveColor, while a negative value is a ready ARGB color from the gradient picker.
     * Any opaque color (alpha 0xFF) has the sign bit set, so every value from colorAt is negative.
     * Each reader of this field branches on the sign for this reason.
     */
    private int currentColor = R.color.colorPicker_DefaultColor;
    /**
     * Color resource id used for the picker background while the color bar is closed; it is
     * positive, so it goes through the resolving branch.
     */
    private int uncheckedColor = R.color.colorPicker_unCheckColor;



    /**
     * Branches on the sign of newColor to decide whether currentColor must be resolved first; the
     * callers here pass currentColor, so the two agree. mutate() keeps the tint from spreading to
     * other drawables that share the same resource state.
     */
    private void tintToolIcon(Drawable drawable, int newColor) {
        if(newColor > 0) {
            drawable.mutate().setColorFilter(AppFacade.resolveColor(this.currentColor), PorterDuff.Mode.SRC_ATOP);
        }else{
            drawable.mutate().setColorFilter(this.currentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The background must be a GradientDrawable or the cast throws; a negative value is applied as
     * ARGB, and a positive one is first resolved as a resource id.
     */
    private void setDrawableColor(Drawable drawable, int newColor){
        GradientDrawable background = (GradientDrawable) drawable;
        if(newColor < 0) {
            background.setColor(newColor);
        }else{
            background.setColor(AppFacade.resolveColor(newColor));
        }
    }

    /**
     * Receives the outcome of the popup: onError when the image cannot be read, and onSend with
     * the edited bitmap.
     */
    public interface EditorCallback{
        void onError();

        void onSend(Bitmap bitmap);
    }

    public ImageEditorPopup(Context context) {
        super(context);
        this.context = context;

        // bindViews looks up every child inside this inflated view, so it can only run after the
        // inflate and setContentView.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.image_editor, null);
        this.setContentView(this.contentView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A non-null background is set so that the popup window receives outside touches and the
        // back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        // Lets the soft keyboard open for the text tool, and ADJUST_RESIZE shrinks the popup so
        // the editor stays above the keyboard.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.AnimationPopupWindow);

        bindViews();
    }

    /**
     * True shows cancel and finish for an editing session; false restores back and send.
     */
    private void setTextToolsVisible(boolean visible){

        if(visible){
            backButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new EditText for each use of the text tool, places it centered on top of workSpace
     * as its last child, and focuses it with the keyboard open; removeTextEditor and the commit
     * paths later remove that last child.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addTextInput(){
        final EditText mTextInput = new EditText(context);
        // The sp size is converted to pixels here, so it is applied in COMPLEX_UNIT_PX to avoid
        // being scaled twice.
        mTextInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceSecurity.spToPx(context, 12f));
        if(this.currentColor < 0) {
            mTextInput.setTextColor(this.currentColor);
        }else{
            mTextInput.setTextColor(AppFacade.resolveColor(this.currentColor));
        }
        mTextInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTextInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mTextInput.setBackground(null);
        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Pushes the trimmed text to the DoodleView on every edit, so the preview follows the
            // typing.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                doodleView.setText(text);
            }
        });
        mTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done commits the text into the drawing; the child-count check treats more than
                // two children as meaning an added editor sits on top, and only then removes the
                // last child.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doodleView.commitText();
                    if(workSpace.getChildCount() > 2){
                        workSpace.removeViewAt(workSpace.getChildCount() - 1);
                    }
                }
                // Returning false lets TextView still run its default handling for the action.
                return false;
            }
        });
        mTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mTextInput.setLayoutParams(new FrameLayout.LayoutParams(AppFacade.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        workSpace.addView(mTextInput);
        mTextInput.requestFocus();
        TfaUtils.showKeyboard(this.context, mTextInput,null);

        doodleView.setEditText(mTextInput);
    }


    /**
     * Maps value into 0..1 within one gradient segment, e.g. 0.25 between 0.2 and 0.3 gives 0.5;
     * start and end must differ, which the rising positions ensure.
     */
    private float interpolationFraction(float value, float start, float end) {
        return (value - start) / (end - start);
    }

    /**
     * Interpolates each channel linearly and rounds by adding 0.5 before the cast; alpha is always
     * 255. Example: red 126 toward 255 at ratio 0.5 gives 126 + 65 = 191.
     */
    private int blendColors(int color1, int color2, float ratio) {
        int red = Color.red(color1);
        int blue = Color.blue(color1);
        int green = Color.green(color1);
        return Color.argb(255, (int) (red + ((Color.red(color2) - red) * ratio + 0.5)),
                (int) (green + ((Color.green(color2) - green) * ratio + 0.5)),
                (int) (blue + ((Color.blue(color2) - blue) * ratio + 0.5)));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupColorSeekBar(){

        // The shader is rebuilt for each new size of the drawable, so the gradient always spans
        // the bar's current bounds with the same stops that colorAt samples.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory(){
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linearGradient = new LinearGradient(
                        0, 0, width, height,
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP
                );
                return linearGradient;
            }
        };

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setCornerRadius(10f);
        paintDrawable.setShaderFactory(sf);
        colorSeekBar.setProgressDrawable(paintDrawable);
        // A range of 0..255 gives 256 steps along the gradient.
        colorSeekBar.setMax(255);

        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes a 0..1 fraction and is sampled from the same stops that the bar
                // draws, e.g. progress 51 gives 0.2, which lands on the second stop, 0xFFFF3240.
                float fraction = (float) progress / seekBar.getMax();
                int color = colorAt(fraction);
                // The sampled color is negative, so every later reader of currentColor uses it as
                // ARGB without resolving it. The listener has no fromUser check, so progress set
                // in code also changes the color.
                currentColor = color;
                setDrawableColor(colorPickerBackground.getBackground(), color);

                doodleView.setPaintColor(color);
                doodleView.refreshCanvas();
                //change the color of the edittext
                if(doodleView.getmEditText() != null){
                    if(doodleView.getmEditText().getVisibility() == View.VISIBLE){
                        doodleView.getmEditText().setTextColor(color);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupThicknessSeekBar(){
        // Progress 0..29 maps to widths of 1..30 dp.
        thicknessSeekBar.setMax(29);
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value label moves along the bar by one step's height per unit of change:
                // perUnit is the bar height divided by 29.
                float maxValue = (float) Math.abs(seekBar.getMax());
                float seekBarHeight = (float) seekBar.getHeight();
                float perUnit = seekBarHeight / maxValue;

                int scaleValue = progress + 1;
                // The label's own text holds the previous value, so it must always parse as an
                // integer; bindViews seeds it with "1" before any progress change.
                int gap = Math.abs(scaleValue - Integer.parseInt(thicknessValueText.getText().toString()));

                // Rising values move the label up (smaller Y) and falling values move it down.
                // Example: label "1", progress 4, so scale 5 and gap 4; on a 290 px bar perUnit is
                // 10 and the label rises 40 px. An equal value takes the else branch with gap 0
                // and stays put.
                if(Integer.parseInt(thicknessValueText.getText().toString()) - 1 < progress){
                    thicknessValueText.setText(String.valueOf(progress + 1));
                    float newY = thicknessValueText.getY() - (perUnit * gap);
                    thicknessValueText.setY(newY);
                }else{
                    thicknessValueText.setText(String.valueOf(progress + 1));
                    float newY = thicknessValueText.getY() + (perUnit * gap);
                    thicknessValueText.setY(newY);
                }


                // The stroke width is set in dp converted to pixels, so the same index looks alike
                // on every screen density.
                doodleView.setPaintWidth(DeviceSecurity.dpToPx(scaleValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void bindViews(){
        backButton = (ImageView) this.contentView.findViewById(R.id.image_editor_back);
        backButton.getBackground().setColorFilter(AppFacade.resolveColor(R.color.light_blue),PorterDuff.Mode.SRC_ATOP);
        
        sendButton = (TextView) this.contentView.findViewById(R.id.image_editor_send);
        cancelButton = (TextView) this.contentView.findViewById(R.id.image_editor_cancel);
        finishButton = (TextView) this.contentView.findViewById(R.id.image_editor_finish);
        doodleView = (DoodleView) this.contentView.findViewById(R.id.image_editor_doodle);
        textToolIcon = (ImageView) this.contentView.findViewById(R.id.image_editor_text);
        lineToolIcon = (ImageView) this.contentView.findViewById(R.id.image_editor_line);
        undoButton = (Button) this.contentView.findViewById(R.id.image_editor_undo);
        thicknessToolIcon = (ImageView) this.contentView.findViewById(R.id.image_editor_thickness);
        // Thickness stays disabled until the line tool is picked, and resetToolIcons disables it
        // again.
        thicknessToolIcon.setEnabled(false);
        thicknessValueText = (TextView) this.contentView.findViewById(R.id.image_editor_thickness_line_width);
        thicknessValueText.setText("1");
        thicknessSeekBar = (VerticalSeekBar) this.contentView.findViewById(R.id.image_editor_thicknessSeekBar);
        thicknessGroup = (LinearLayout) this.contentView.findViewById(R.id.image_editor_thicknessSeekBar_group);
        colorPickerIcon = (ImageView) this.contentView.findViewById(R.id.image_editor_colorPicker);
        colorPickerBackground = (LinearLayout) this.contentView.findViewById(R.id.image_editor_colorPicker_bg);
        setDrawableColor(colorPickerBackground.getBackground(), uncheckedColor);
        workSpace = (FrameLayout) this.contentView.findViewById(R.id.image_editor_workSpace);
        shadowLayout = (FrameLayout) this.contentView.findViewById(R.id.image_editor_shadow);
        colorSeekBarGroup = (LinearLayout) this.contentView.findViewById(R.id.image_editor_colorSeekBar_group);
        colorSeekBar = (VerticalSeekBar) this.contentView.findViewById(R.id.image_editor_colorSeekBar);


        //initialization
        setupThicknessSeekBar();
        setupColorSeekBar();
        doodleView.setContext(context);
        //将DoodleView的图形转换为IDLE，置于空
        doodleView.setGraphType(DoodleView.GraphType.IDLE);

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        textToolIcon.setOnClickListener(this);
        lineToolIcon.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        thicknessToolIcon.setOnClickListener(this);
        colorPickerIcon.setOnClickListener(this);
        // Keeps the undo button's icon and enabled state in step with the DoodleView's undo
        // history.
        doodleView.setStatusCallback(new DoodleView.StatusCallback() {
            @Override
            public void onStatusChanged(boolean canUndo) {
                if(canUndo){
                    undoButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.undo_icon));
                    undoButton.setEnabled(true);
                }else{
                    undoButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.undo_disable_icon));
                    undoButton.setEnabled(false);
                }
            }
        });
        // On release, the shadow first closes the thickness bar, else the color bar, and only when
        // neither is open does it commit a visible text editor. Returning true consumes every
        // event, so touches do not reach the views under the shadow.
        shadowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(isThicknessVisible()){
                        hideTool(thicknessMode);
                    }else if(isColorPickerVisible()){
                        hideTool(colorMode);
                    }else{
                        if(doodleView.getGraphType() == DoodleView.GraphType.TEXT) {
                            if (doodleView.getmEditText() != null) {
                                if (doodleView.getmEditText().getVisibility() == View.VISIBLE) {
                                    doodleView.commitText();
                                    if (workSpace.getChildCount() > 2) {
                                        workSpace.removeViewAt(workSpace.getChildCount() - 1);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });
        // Commits pending text when the canvas is tapped in text mode; returning false lets the
        // DoodleView still handle the touch itself.
        doodleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(doodleView.getGraphType() == DoodleView.GraphType.TEXT){
                        if(doodleView.getmEditText() != null){
                            if(doodleView.getmEditText().getVisibility() == View.VISIBLE){
                                doodleView.commitText();
                                if(workSpace.getChildCount() > 2){
                                    workSpace.removeViewAt(workSpace.getChildCount() - 1);
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    public void setOriginBitmap(Bitmap bitmap){
        doodleView.setOriginBitmap(bitmap);
    }

    /**
     * A failed read is only reported through editorCallback, so setCallback has to come first; the
     * DoodleView keeps its previous bitmap.
     */
    public void loadImage(Uri uri){

        Bitmap cacheBitmap;

        try {
            cacheBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            doodleView.setOriginBitmap(cacheBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            editorCallback.onError();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_editor_back:
                //回退操作
                this.dismiss();
                break;
            // Cancel clears and discards the session's strokes before removing the editor and
            // closing any open bar, leaving the canvas at full opacity and in IDLE.
            case R.id.image_editor_cancel:
                setTextToolsVisible(false);
                doodleView.clearDrawing();
                doodleView.setEditable(false);
                doodleView.setGraphType(DoodleView.GraphType.IDLE);
                resetToolIcons();
                if(doodleView.getAlpha() != 1f){
                    doodleView.setAlpha(1f);
                }
                doodleView.discardChanges();
                removeTextEditor();
                if(isShadowVisible()){
                    hideTool(closeMode);
                }
                break;
            case R.id.image_editor_colorPicker:
                // The color bar cannot open while the thickness bar is shown; otherwise the icon
                // toggles the bar.
                if(isThicknessVisible()){
                    return;
                }
                if(isColorPickerVisible()){
                    hideTool(colorMode);
                }else {
                    showTool(colorMode);
                }
                break;
            // Pending text is committed before commitDrawing, so it becomes part of the kept
            // drawing.
            case R.id.image_editor_finish:
                setTextToolsVisible(false);
                if(doodleView.getGraphType() == DoodleView.GraphType.TEXT){
                    doodleView.commitText();
                }
                doodleView.commitDrawing();
                doodleView.setEditable(false);
                doodleView.setGraphType(DoodleView.GraphType.IDLE);
                resetToolIcons();
                if(doodleView.getAlpha() != 1f){
                    doodleView.setAlpha(1f);
                }
                removeTextEditor();
                if(isShadowVisible()){
                    hideTool(closeMode);
                }
                break;
            // The line tool disables the text tool, enables thickness and hands the current color
            // to the DoodleView, resolving it when it is still a resource id.
            case R.id.image_editor_line:
                setTextToolsVisible(true);
                lineToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.map_selected_icon));
                textToolIcon.setEnabled(false);
                textToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.text_disable_icon));
                textToolIcon.setAlpha(0.3f);
                thicknessToolIcon.setEnabled(true);
                doodleView.setEditable(true);
                doodleView.setGraphType(DoodleView.GraphType.LINE);
                if(currentColor < 0) {
                    doodleView.setPaintColor(currentColor);
                }else{
                    doodleView.setPaintColor(AppFacade.resolveColor(currentColor));
                }
                if(!colorPickerUsed){
                    tintToolIcon(colorPickerIcon.getBackground(), currentColor);
                }
                break;
            case R.id.image_editor_send:
                // Sends the DoodleView's current bitmap; this needs the callback to be set.
                editorCallback.onSend(doodleView.getModifiedBitmap());
                break;
            // The text tool opens the color bar immediately and adds a new editor each time it is
            // picked, logging the workspace child count.
            case R.id.image_editor_text:
                setTextToolsVisible(true);
                textToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.text_selected_icon));
                lineToolIcon.setEnabled(false);
                lineToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.map_disable_icon));
                lineToolIcon.setAlpha(0.3f);
                thicknessToolIcon.setEnabled(false);
                thicknessToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.line_icon));
                doodleView.setEditable(true);
                doodleView.setGraphType(DoodleView.GraphType.TEXT);
                if(currentColor < 0) {
                    doodleView.setPaintColor(currentColor);
                }else{
                    doodleView.setPaintColor(AppFacade.resolveColor(currentColor));
                }
                showTool(colorMode);
                addTextInput();
                Logger.log("Doodle","FrameLayout ChildCount = " + workSpace.getChildCount());
                break;
            case R.id.image_editor_thickness:
                // Thickness only applies in a drawing mode and never while the color bar is open.
                if(doodleView.getGraphType() == DoodleView.GraphType.IDLE){
                    return;
                }
                if(isColorPickerVisible()){
                    return;
                }

                if(isThicknessVisible()){
                    hideTool(thicknessMode);
                }else {
                    showTool(thicknessMode);
                    if(firstThicknessPick){
                        // Posting defers the default pick until after the bar has been made
                        // visible, so that getHeight() in the listener can return a measured
                        // height for positioning the label.
                        thicknessSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                thicknessSeekBar.setProgress(defaultThicknessIndex);
                                thicknessSeekBar.refreshThumb();
                            }
                        });
                        firstThicknessPick = false;
                    }
                }
                break;
            case R.id.image_editor_undo:
                doodleView.undo();
                break;
            default:
                //nothing
                break;
        }
    }

    /**
     * Returns the last color for fractions of 1 or more and the first color at or below 0, and
     * otherwise blends the two stops that surround the fraction. A NaN fraction fails every
     * comparison and falls through to -1.
     */
    public int colorAt(float fraction) {
        if (fraction >= 1.0f) {
            return gradientColors[gradientColors.length - 1];
        }
        for (int i = 0; i < gradientPositions.length; ++i) {
            float position = gradientPositions[i];
            if (fraction <= position) {
                // Only fractions at or below the first position, 0, reach this branch, so no
                // blending is needed.
                if(i == 0){
                    return gradientColors[0];
                }else {
                    int colorStart = gradientColors[i - 1];
                    int colorEnd = gradientColors[i];
                    float positionStart = gradientPositions[i - 1];
                    float positionEnd = gradientPositions[i];
                    return blendColors(colorStart, colorEnd, interpolationFraction(fraction, positionStart, positionEnd));
                }
            }
        }

        return -1;
    }

    /**
     * Opening either bar also shows the shadow; opening the color bar paints its background with
     * the current color and marks the picker as used.
     */
    public void showTool(int tool){
        if(tool == thicknessMode){
            shadowLayout.setVisibility(View.VISIBLE);
            thicknessGroup.setVisibility(View.VISIBLE);
            thicknessToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.line_selected_icon));
        }

        if(tool == colorMode){
            colorPickerUsed = true;
            shadowLayout.setVisibility(View.VISIBLE);
            colorSeekBarGroup.setVisibility(View.VISIBLE);
            colorPickerIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.colorpicker_selected_icon));
            setDrawableColor(colorPickerBackground.getBackground(), currentColor);
        }
    }

    /**
     * Closing the color bar puts back the unchecked background and a fresh icon tinted with the
     * current color; closeMode does this and also closes the thickness bar.
     */
    public void hideTool(int tool){
        if(tool == thicknessMode){
            thicknessGroup.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            thicknessToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.line_icon));
        }

        if(tool == colorMode){
            colorSeekBarGroup.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            setDrawableColor(colorPickerBackground.getBackground(), uncheckedColor);
            colorPickerIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.colorpicker_icon));
            // The tint is applied after the background is replaced, because the new drawable would
            // otherwise show untinted.
            tintToolIcon(colorPickerIcon.getBackground(), currentColor);
        }

        if(tool == closeMode){
            thicknessGroup.setVisibility(View.GONE);
            colorSeekBarGroup.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            thicknessToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.line_icon));
            setDrawableColor(colorPickerBackground.getBackground(), uncheckedColor);
            colorPickerIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.colorpicker_icon));
            tintToolIcon(colorPickerIcon.getBackground(), currentColor);
        }
    }

    public void setCallback(EditorCallback callback){
        this.editorCallback = callback;
    }

    public boolean isShadowVisible(){
        return shadowLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Hides the visible editor and its keyboard, then removes the last workspace child, which is
     * where addTextInput placed the editor.
     */
    private void removeTextEditor(){
        if(doodleView.getmEditText() != null) {
            if(doodleView.getmEditText().getVisibility() == View.VISIBLE) {
                EditText mTextInput = doodleView.getmEditText();
                mTextInput.setVisibility(View.GONE);
                TfaUtils.hideKeyboard(this.context, mTextInput,null);
                workSpace.removeViewAt(workSpace.getChildCount() - 1);
            }
        }
    }

    /**
     * Returns the toolbar to its idle state: text and line enabled at full opacity with normal
     * icons, and thickness disabled.
     */
    private void resetToolIcons(){
        textToolIcon.setEnabled(true);
        textToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.text_icon));
        textToolIcon.setAlpha(1f);
        lineToolIcon.setEnabled(true);
        lineToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.map_icon));
        lineToolIcon.setAlpha(1f);
        thicknessToolIcon.setEnabled(false);
        thicknessToolIcon.setBackgroundDrawable(AppFacade.getDrawableById(R.drawable.line_icon));
        thicknessToolIcon.setAlpha(1f);
    }

    public boolean isThicknessVisible(){
        return thicknessGroup.getVisibility() == View.VISIBLE;
    }

    public boolean isColorPickerVisible(){
        return colorSeekBarGroup.getVisibility() == View.VISIBLE;
    }
}

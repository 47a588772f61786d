/*
 * Dialog listing five numbered positions; tapping a row reports its 1-based number to the
 * registered listener and closes the dialog. onCreate sets up the window and the list, and it
 * reads the theme text color that the adapter's rows use.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import app.resources.ResIds;

public class PositionPickerDialog extends Dialog {
    private ListView listView;

    public interface OnPositionSelectedListener {
        void onPositionSelected(int p);
    }

    private OnPositionSelectedListener listener;

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }
    private int textColor;

    public PositionPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIds.ResourceIds.dialog_position_picker);
        WindowManager.LayoutParams  lp = getWindow().getAttributes();
        // The dialog width is 70% of AppHelper.screenWidth, truncated to an int.
        lp.width = (int) (AppHelper.screenWidth * 0.7);
        getWindow().setAttributes(lp);
        // A default ColorDrawable is transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        listView = (ListView) findViewById(ResIds.ViewIds.position_list);
        listView.setAdapter(new PositionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are reported 1-based
                if (listener != null) {
                    // Row 0 is reported as 1 and row 4 as 5; with no listener set, the tap only
                    // dismisses the dialog.
                    listener.onPositionSelected(position + 1);
                }
                dismiss();
            }
        });

        // getView reads textColor, so it must be set before the list builds its rows; it comes
        // from AppHelper.currentActivity's theme and falls back to white.
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{ResIds.AttrIds.position_picker_text_color});
        textColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    private class PositionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is fixed, so the list always offers positions 1 through 5.
            return 5;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object, so callers rely on the position passed to the click
            // listener.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh TextView is built on every call, ignoring convertView, and it uses the
            // application context rather than the dialog's.
            TextView textView = new TextView(AppHelper.appContext);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (5 * AppHelper.getFontScale() * AppHelper.density);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextColor(textColor);
            AppHelper.applyTextSize(textView, 18);
            // Shows the label text, a space and the 1-based position, so row 2 shows the label
            // followed by "3".
            textView.setText(AppHelper.getString2(ResIds.StringIds.position_item_label) + " " + (position + 1));
            return textView;
        }
    }
}

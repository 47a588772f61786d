/*
 * Two-column picker dialog. The left list shows one display name per code. The right list shows
 * the interval names of the code picked on the left, looked up in valuesByCode by the key at the
 * same position in the intervals list. Clicks only move leftIndex and rightIndex and redraw the
 * radio marks. Confirming passes that pair to the IntervalListener and dismisses; closing by
 * touching outside reports nothing, and the indexes stay as they were for the next show.
 */
package app.chart;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.resources.AttrIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalPickerDialog extends Dialog {

    public interface IntervalListener {
        void onIntervalSelected(int left, int right);
    }

    private View dialogView;
    private ListView leftList;
    private ListView rightList;
    /**
     * Keys into valuesByCode in left-list order; the constructor replaces this with the caller's
     * list.
     */
    private List<String> intervals = new ArrayList();
    private Map<String, String[]> valuesByCode = new HashMap();
    /**
     * Selected positions in the left and right lists, both starting at 0 and reported together on
     * confirm.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    private OptionAdapter leftAdapter;
    private OptionAdapter rightAdapter;
    IntervalListener listener;
    /**
     * Default text colors, replaced in loadColors by theme attributes when the theme defines them.
     */
    private int selectedColor = Color.rgb(0, 132, 255);
    private int normalColor = Color.rgb(100, 99, 99);
    private TransTextView confirmButton;

    /**
     * Reacts only to the confirm button id, and calls the listener before dismissing.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.confirmButton) {
                if (listener != null) {
                    listener.onIntervalSelected(leftIndex, rightIndex);
                }
                dismiss();
            }
        }
    };
    private String[] codeNames;

    /**
     * Uses AppHelper.currentActivity as the context, so an activity must be current when the
     * picker is built. setupWindow runs first because it inflates dialogView, which bindViews
     * searches.
     */
    public IntervalPickerDialog(Map<String, String[]> valuesByCode, List<String> intervals, String[] codeNames) {
        super(AppHelper.currentActivity);
        this.valuesByCode = valuesByCode;
        this.intervals = intervals;
        this.codeNames = codeNames;
        setupWindow();
        bindViews();
    }

    private void setupWindow() {
        dialogView = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.intervalPickerDialog, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Division comes first: a 1080-pixel screen gives 1080 / 5 * 4 = 864 pixels.
        params.width = AppHelper.screenWidth / 5 * 4;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // An empty BitmapDrawable draws nothing, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns the options for the code at leftIndex and pulls rightIndex back to the last option
     * when the new list is shorter, e.g. rightIndex 3 with two options becomes 1; the right
     * adapter's check mark follows. A code with no entry gives null.
     */
    private String[] currentOptions() {
        String code = intervals.get(leftIndex);
        String[] options = valuesByCode.get(code);
        if (options != null && rightIndex >= options.length) {
            rightIndex = options.length - 1;
            if (rightAdapter != null) {
                rightAdapter.setSelectedIndex(rightIndex);
            }
        }
        return options;
    }

    /**
     * Reads the two theme colors in attribute-array order, keeps the defaults where the theme has
     * none, and recycles the TypedArray.
     */
    private void loadColors() {
        TypedArray array = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.selectedTextColor, AttrIds.normalTextColor});
        selectedColor = array.getColor(0, selectedColor);
        normalColor = array.getColor(1, normalColor);
        array.recycle();
    }

    public void bindViews() {
        loadColors();
        confirmButton = (TransTextView) dialogView.findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(confirmClickListener);
        leftList = (ListView) dialogView.findViewById(ViewIds.codeList);
        rightList = (ListView) dialogView.findViewById(ViewIds.intervalOptionList);
        leftAdapter = new OptionAdapter(codeNames);
        leftList.setAdapter(leftAdapter);
        // The right list starts with the options for leftIndex 0.
        rightAdapter = new OptionAdapter(currentOptions());
        rightList.setAdapter(rightAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftIndex = position;
                leftAdapter.setSelectedIndex(position);
                rightAdapter.setOptions(currentOptions());
                rightAdapter.notifyDataSetChanged();
                leftAdapter.notifyDataSetChanged();
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rightIndex = position;
                rightAdapter.setSelectedIndex(position);
                rightAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setIntervalListener(IntervalListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Adapter used for both lists: options holds the row texts and selectedIndex the row drawn
     * checked in selectedColor; every other row is unchecked in normalColor.
     */
    class OptionAdapter extends BaseAdapter {
        private int selectedIndex = 0;
        private String[] options;

        public OptionAdapter(String[] options) {
            this.options = options;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public void setOptions(String[] options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            OptionHolder holder;
            // Recycled rows reuse the holder stored in their tag and skip the view lookups.
            if (view == null) {
                view = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.intervalOptionItem, parent, false);
                holder = new OptionHolder();
                holder.label = (TransTextView) view.findViewById(ViewIds.optionLabel);
                holder.checkIcon = (ImageView) view.findViewById(ViewIds.optionCheck);
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }
            holder.label.setText(options[position]);
            if (position == selectedIndex) {
                holder.checkIcon.setImageResource(DrawableIds.radioChecked);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.checkIcon.setImageResource(DrawableIds.radioUnchecked);
                holder.label.setTextColor(normalColor);
            }
            return view;
        }

        class OptionHolder {
            TransTextView label;
            ImageView checkIcon;
        }
    }
}

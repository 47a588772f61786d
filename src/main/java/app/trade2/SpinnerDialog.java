/*
 * Shows a centered, title-less dialog listing strings, with a bullet beside the selected one, and
 * reports the chosen index and text to a SelectionListener. Each constructor fills items, settling
 * fitContent before initView sizes the window, then calls setupList. setupList loads theme colors,
 * sets the optional title and binds SpinnerAdapter, which reads items and selectedIndex on every
 * bind. A tap records the row, notifies the listener, redraws and dismisses, while
 * setSelectedIndex and selectItem set the choice from code and report "---" for the no-selection
 * indices.
 */
package app.trade2;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.log.AppFacade;

import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;

public class SpinnerDialog extends Dialog {
    private View popupView;
    private int selectedIndex = 0;
    ArrayList<String> items = new ArrayList<>();
    private TransTextView titleView;
    private ListView listView;
    private int selectedColor = Color.rgb(0, 132, 255);
    private int unselectedColor = Color.BLACK;
    private String title;
    /**
     * A tap calls this with no null check, so setListener must run before the dialog is shown; the
     * two programmatic setters skip it when null.
     */
    SelectionListener listener;
    /**
     * When true the dialog wraps its content height; otherwise initView uses a fixed height.
     */
    private boolean fitContent = false;

    /**
     * Lists the order types from OrderTypeStruct, showing for each option X the string resource
     * named order_type_X; getIdentifier returns 0 when no such resource exists.
     */
    public SpinnerDialog(boolean fitContent) {
        super(AppFacade.getCurrentActivity());
        this.fitContent = fitContent;
        initView();
        options = OrderTypeStruct.getOrderTypeList(AppFacade.getCurrentActivity());
        for (int i = 0; i < options.length; i++) {
            items.add(AppFacade.getFormattedString(AppFacade.getAppResources().getIdentifier("order_type_" + options[i], "string", AppFacade.getAppContext().getPackageName())));
        }
        setupList();
    }


    public SpinnerDialog(ArrayList<String> items, String title) {
        super(AppFacade.getCurrentActivity());
        this.title = title;
        this.items = items;
        // Decided before initView, which reads it: 5 items wrap the height, 8 or more use the
        // fixed height, and a null list keeps the fixed height.
        if (items != null && items.size() < 8)
            fitContent = true;
        initView();
        setupList();
    }

    /**
     * Always wraps the height and shows no title.
     */
    public SpinnerDialog(ArrayList<String> items) {
        super(AppFacade.getCurrentActivity());
        fitContent = true;
        this.items = items;
        initView();
        setupList();
    }

    /**
     * Copies the array into items and keeps it in options; the strings are shown as given, with no
     * resource lookup.
     */
    public SpinnerDialog(String[] options, boolean fitContent) {
        super(AppFacade.getCurrentActivity());
        this.fitContent = fitContent;
        initView();
        this.options = options;
        for (int i = 0; i < this.options.length; i++) {
            items.add(this.options[i]);
        }
        setupList();
    }

    private void initView() {
        popupView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_spinner_popup, null);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(popupView);
        //set dialog size
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width is 3.5 fifths of the screen after integer division, e.g. 1080 / 5 = 216, then 216
        // * 3.5 = 756 px.
        wl.width = (int) ((AppFacade.getScreenWidth() / 5) * 3.5);
        if (fitContent) {
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else
            wl.height = (AppFacade.getScreenDpi() / 10) * 7;
        window.setAttributes(wl);
        // A ColorDrawable built with no color is transparent, replacing the window's stock dialog
        // background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);

    }

    /**
     * Reads both colors from the current activity's theme; indices 0 and 1 follow the attrs order,
     * and a missing attribute keeps the field's current value, blue or black.
     */
    private void loadColors() {
        int[] attrs = new int[]{
                R.attr.com_talrotia_sort_selected_color,//0
                R.attr.com_talrotia_trade_unSelected_color,//1
        };
        Activity activity = AppFacade.getCurrentActivity();
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        selectedColor = ta.getColor(0, selectedColor);
        unselectedColor = ta.getColor(1, unselectedColor);
        ta.recycle();
    }

    public void setupList() {
        loadColors();
        titleView = popupView.findViewById(R.id.spinner_title);
        // The title and its separator line1 show only for a non-null, non-empty title.
        if (title != null && !"".equals(title)) {
            titleView.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            popupView.findViewById(R.id.line1).setVisibility(View.GONE);
        }
        listView = popupView.findViewById(R.id.sort_list);
        // Each call builds a new adapter; setItems later notifies whichever one was made last.
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the redraw so the tapped row gets the active bullet.
                selectedIndex = position;
                listener.onSelected(position, items.get(position));
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    /**
     * -1 and -2 mean no selection and report "---"; any other index outside items throws from
     * items.get.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        listView.setSelection(this.selectedIndex);
        if (listener != null)
            if (this.selectedIndex == -1||this.selectedIndex == -2) {
                listener.onSelected(selectedIndex, "---");
            } else {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
    }

    /**
     * Takes the first exact match; a missing or null name gives -1, which reports "---" and leaves
     * no row marked.
     */
    public void selectItem(String itemName) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(itemName)) {
                index = i;
                break;
            }
        }
        selectedIndex = index;
        listView.setSelection(index);
        if (listener != null)
            if (selectedIndex == -1) {
                listener.onSelected(index, "---");
            } else
                listener.onSelected(index, items.get(index));
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    SpinnerAdapter adapter;
    public String[] options;

    /**
     * selectedIndex is kept, so it now marks whatever sits at that position in the new list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer items and selectedIndex on each call, so setItems and selection changes show
     * on the next redraw.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_spinner_listitem, parent, false);
                holder = new ViewHolder();

                holder.nameView = convertView.findViewById(R.id.name);
                holder.iconView = convertView.findViewById(R.id.radioButton);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(items.get(position));
            // Rows are recycled through ViewHolder, so both branches must set the bullet and the
            // color, or a reused row would keep its old state.
            if (position == selectedIndex) {
                holder.iconView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.iconView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView nameView;
            ImageView iconView;
        }
    }

    /**
     * When set from code, index may be -1 or -2 with name "---".
     */
    public interface SelectionListener {
        public void onSelected(int index, String name);
    }
}

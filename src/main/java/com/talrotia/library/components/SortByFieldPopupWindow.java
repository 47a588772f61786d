/*
 * Presents a centred dialog in which the user picks a sort field from a list and an ascending or
 * descending order, then confirms. While the dialog is open, the choices are held as pending
 * values. Only the confirm button copies them into the public sortField and sortOrder and reports
 * them to the listener, and only when a listener is set. Both constructors build the window in
 * setupViews and then wire views and labels in initList. show resets the pending choice to the
 * committed one each time, so changes made without confirming are dropped.
 */
package com.talrotia.library.components;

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
import android.widget.ListView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.HashMap;

public class SortByFieldPopupWindow extends Dialog {

    private View ascButton, descButton;
    private ListView listView;
    private FieldAdapter adapter;
    private String[] fieldKeys;
    /**
     * Key-to-label table filled by loadFullFieldNames or loadCompactFieldNames; a key missing from
     * it gives a null label.
     */
    private HashMap<String, String> fieldNames = new HashMap<>();
    /**
     * The selection being edited in the open dialog, kept apart from the committed sortField and
     * sortOrder.
     */
    private String pendingField, pendingOrder;
    private boolean compactLabels;

    private TransTextView confirmText;
    private View contentView;
    private TransTextView ascText, descText;
    private ImageView descIcon, ascIcon;
    /**
     * Fallback colours, replaced in loadColors by theme values when the theme defines them.
     */
    private int selectedColor = Color.rgb(0,132,255);
    private int unselectedColor = Color.rgb(100,99,99);
    public String sortField;
    public String sortOrder;

    @Keep
    public static interface OnSortFieldChangeListener {
        /**
         * Called on confirm with the pending field key and an order of ASC or DESC.
         */
        void changeSortField(String filed, String order);
    }

    /**
     * Receives the confirmed choice and is set through setmCallback.
     */
    OnSortFieldChangeListener mCallback;

    @Keep
    public static final String MY_ORDER = "myOrder";
    @Keep
    public static final String TRADE_MY_ORDER = "tradeMyOrder";
    @Keep
    public static final String MARKET_VAL = "market_val";
    @Keep
    public static final String STOCK_CODE = "stock_code";
    @Keep
    public static final String STOCK_NAME = "stock_name";
    @Keep
    public static final String PRICE = "price";
    @Keep
    public static final String AVG_PRICE = "avg_price";
    @Keep
    public static final String REF_NO = "ref_no";
    @Keep
    public static final String EXE_TIME = "exe_time";
    @Keep
    public static final String BUY_SELL = "buy_sell";
    @Keep
    public static final String ORDER_STUTAS = "order_status";
    @Keep
    public static final String GOOD_TIL = "good_til";
    @Keep
    public static final String STOCK_ON_HAND = "stock_on_hand";
    @Keep
    public static final String ORDER_TYPE = "order_type";
    @Keep
    public static final String ORDER_TIMR = "order_time";
    @Keep
    public static final String EXE_PRICE = "exe_price";

    /**
     * Order codes stored in sortOrder and pendingOrder and passed to the listener.
     */
    @Keep
    public static final String DESC = "D";
    @Keep
    public static final String ASC = "A";
    /**
     * When false, choosing MY_ORDER shows both order buttons unchecked.
     */
    @Keep
    public Boolean myOrderNeedAD = true;

    @Keep
    public SortByFieldPopupWindow(String[] fields, boolean isList) {
        super(AppHelper.currentActivity);
        setupViews();
        initList(fields, isList);
    }

    @Keep
    public SortByFieldPopupWindow(String[] fields, boolean isList, boolean compactLabels) {
        super(AppHelper.currentActivity);
        // Must be set before initList runs, because initList picks the label table from it; the
        // other constructor leaves it false.
        this.compactLabels = compactLabels;
        setupViews();
        initList(fields, isList);
    }

    /**
     * As a field initializer this is assigned right after super() returns, so it exists before
     * setupViews and initList attach it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.sort_confirm) {
                if (mCallback != null) {
                    // Commits the pending choice only when a listener exists; without one the
                    // dialog closes and sortField and sortOrder keep their earlier values.
                    sortField = pendingField;
                    sortOrder = pendingOrder;
                    mCallback.changeSortField(pendingField, pendingOrder);
                }
                dismiss();
            } else if (id == ViewIds.sort_asc) {
                pendingOrder = ASC;
                updateSortUi(pendingField, pendingOrder);
            } else if (id == ViewIds.sort_desc) {
                pendingOrder = DESC;
                updateSortUi(pendingField, pendingOrder);
            }
        }
    };

    private void updateSortUi(String field, String order) {
        // With MY_ORDER picked and myOrderNeedAD false, the order is shown as not applicable: both
        // buttons are unchecked whatever the pending order is.
        if(MY_ORDER.equals(field) && !myOrderNeedAD){
            descText.setTextColor(unselectedColor);
            ascText.setTextColor(unselectedColor);
            descIcon.setImageResource(DrawableRes.sort_unchecked);
            ascIcon.setImageResource(DrawableRes.sort_unchecked);
            return;
        }
        // An order that is neither ASC nor DESC, such as null, leaves both buttons as they were.
        if(ASC.equals(order)){
            ascIcon.setImageResource(DrawableRes.sort_checked);
            ascText.setTextColor(selectedColor);
            descIcon.setImageResource(DrawableRes.sort_unchecked);
            descText.setTextColor(unselectedColor);
        }else if(DESC.equals(order)){
            ascIcon.setImageResource(DrawableRes.sort_unchecked);
            ascText.setTextColor(unselectedColor);
            descIcon.setImageResource(DrawableRes.sort_checked);
            descText.setTextColor(selectedColor);
        }
    }

    private void setupViews() {

        contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.sort_by_field_dialog, null);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The division runs first on integers, so a 1080 px screen gives 4 * 216 = 864 px.
        lp.width = 4 * (AppHelper.screenWidth / 5); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        // An empty BitmapDrawable replaces the default dialog frame, so only the inflated layout
        // is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

    }

    private String getOrderText(String order) {
        // Reads the committed sortOrder rather than the argument; any value other than ASC,
        // including null, gives the descending label.
        if (ASC.equals(sortOrder)) {
            return AppHelper.getString2(StringIds.sort_ascending);
        } else {
            return AppHelper.getString2(StringIds.sort_descending);
        }
    }

    /**
     * Keys must match the strings callers pass in fields; keys "2", "3" and "4" share one label,
     * and both my-order keys share the my-order label.
     */
    private void loadFullFieldNames() {
        fieldNames.clear();
        fieldNames.put(MY_ORDER, AppHelper.getString2(StringIds.sort_my_order));
        fieldNames.put("1", AppHelper.getString2(StringIds.sort_field_code_1));
        fieldNames.put("4", AppHelper.getString2(StringIds.sort_field_code_4));
        fieldNames.put("3", AppHelper.getString2(StringIds.sort_field_code_4));
        fieldNames.put("2", AppHelper.getString2(StringIds.sort_field_code_4));
        fieldNames.put("34", AppHelper.getString2(StringIds.sort_field_code_34));
        fieldNames.put("40", AppHelper.getString2(StringIds.sort_field_code_40));
        fieldNames.put("36", AppHelper.getString2(StringIds.sort_field_code_36));
        fieldNames.put("37", AppHelper.getString2(StringIds.sort_field_code_37));
        fieldNames.put("38", AppHelper.getString2(StringIds.sort_field_code_38));
        fieldNames.put("43", AppHelper.getString2(StringIds.sort_field_code_43));
        fieldNames.put("55", AppHelper.getString2(StringIds.sort_field_code_55));
        fieldNames.put("289", AppHelper.getString2(StringIds.sort_field_code_289));
        fieldNames.put("hcode", AppHelper.getString2(StringIds.sort_field_hcode));
        fieldNames.put("a_code", AppHelper.getString2(StringIds.sort_field_a_code));
        fieldNames.put("ahPrem", AppHelper.getString2(StringIds.sort_field_ah_prem));
        fieldNames.put("hkCode", AppHelper.getString2(StringIds.sort_field_hk_code));
        fieldNames.put("adrPrem", AppHelper.getString2(StringIds.sort_field_adr_prem));
        fieldNames.put("hkdCode", AppHelper.getString2(StringIds.sort_field_hkd_code));
        fieldNames.put("cnyCode", AppHelper.getString2(StringIds.sort_field_cny_code));
        fieldNames.put("cnyPrem", AppHelper.getString2(StringIds.sort_field_cny_prem));
        fieldNames.put("PL", AppHelper.getString2(StringIds.sort_field_pl));
        fieldNames.put(TRADE_MY_ORDER, AppHelper.getString2(StringIds.sort_my_order));
        fieldNames.put(MARKET_VAL, AppHelper.getString2(StringIds.sort_market_val));
        fieldNames.put(STOCK_CODE, AppHelper.getString2(StringIds.sort_stock_code));
        fieldNames.put(STOCK_NAME, AppHelper.getString2(StringIds.sort_stock_name));
        fieldNames.put(PRICE, AppHelper.getString2(StringIds.sort_price));
        fieldNames.put(AVG_PRICE, AppHelper.getString2(StringIds.sort_avg_price));
        fieldNames.put(REF_NO, AppHelper.getString2(StringIds.sort_ref_no));
        fieldNames.put(EXE_TIME, AppHelper.getString2(StringIds.sort_exe_time));
        fieldNames.put(BUY_SELL, AppHelper.getString2(StringIds.sort_buy_sell));
        fieldNames.put(ORDER_STUTAS, AppHelper.getString2(StringIds.sort_order_status));
        fieldNames.put(GOOD_TIL, AppHelper.getString2(StringIds.sort_good_til));
        fieldNames.put(STOCK_ON_HAND, AppHelper.getString2(StringIds.sort_stock_on_hand));
        fieldNames.put(ORDER_TYPE, AppHelper.getString2(StringIds.sort_order_type));
        fieldNames.put(ORDER_TIMR, AppHelper.getString2(StringIds.sort_order_time));
        fieldNames.put(EXE_PRICE, AppHelper.getString2(StringIds.sort_exe_price));
    }
    private void loadColors(){
        int [] colorAttrs = new int[]{AttrIds.sort_selected_color,AttrIds.sort_unselected_color};
        TypedArray styledAttributes = AppHelper.currentActivity.obtainStyledAttributes(colorAttrs);
        // Theme values take priority, and the current field values serve as defaults when an
        // attribute is missing.
        selectedColor = styledAttributes.getColor(0, selectedColor);
        unselectedColor = styledAttributes.getColor(1, unselectedColor);
        styledAttributes.recycle();
    }

    /**
     * A shorter table with fewer keys, where key "34" uses its short label; any field outside it
     * gets a null label.
     */
    private void loadCompactFieldNames() {
        fieldNames.clear();
        fieldNames.put(MY_ORDER, AppHelper.getString2(StringIds.sort_my_order));
        fieldNames.put("1", AppHelper.getString2(StringIds.sort_field_code_1));
        fieldNames.put("4", AppHelper.getString2(StringIds.sort_field_code_4));
        fieldNames.put("34", AppHelper.getString2(StringIds.sort_field_code_34_short));
        fieldNames.put("40", AppHelper.getString2(StringIds.sort_field_code_40));
        fieldNames.put("36", AppHelper.getString2(StringIds.sort_field_code_36));
        fieldNames.put("37", AppHelper.getString2(StringIds.sort_field_code_37));
        fieldNames.put("38", AppHelper.getString2(StringIds.sort_field_code_38));
        fieldNames.put("43", AppHelper.getString2(StringIds.sort_field_code_43));
        fieldNames.put("55", AppHelper.getString2(StringIds.sort_field_code_55));
        fieldNames.put("cnyCode", AppHelper.getString2(StringIds.sort_field_cny_code));
        fieldNames.put("cnyPrem", AppHelper.getString2(StringIds.sort_field_cny_prem));
        fieldNames.put("PL", AppHelper.getString2(StringIds.sort_field_pl));
    }

    @Keep
    public String getNameString() {
        String order = getOrderText(sortOrder);
        // A sortField that is absent from the table produces the text "null" before the bracket,
        // through string concatenation.
        return fieldNames.get(sortField) + "(" + order + ")";
    }


    /**
     * Public and callable again: each call rewires the listeners and replaces the adapter over the
     * new fields. The label table is loaded after the adapter is set, which works because rows are
     * drawn only once the dialog is laid out.
     */
    public void initList(final String[] fields, boolean isList) {


        this.fieldKeys = fields;
        loadColors();
        descButton = contentView.findViewById(ViewIds.sort_desc);
        ascButton = contentView.findViewById(ViewIds.sort_asc);
        ascText = (TransTextView) ascButton.findViewById(ViewIds.sort_item_text);
        descText = (TransTextView) descButton.findViewById(ViewIds.sort_item_text);
        ascIcon = (ImageView) ascButton.findViewById(ViewIds.sort_item_icon);
        descIcon = (ImageView)descButton.findViewById(ViewIds.sort_item_icon);
        confirmText = (TransTextView) contentView.findViewById(ViewIds.sort_confirm);
        ascText.setText(AppHelper.getString2(StringIds.sort_ascending));
        descText.setText(AppHelper.getString2(StringIds.sort_descending));

        descButton.setOnClickListener(clickListener);
        ascButton.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);
        listView = (ListView) contentView.findViewById(ViewIds.sort_field_list);
        adapter = new FieldAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the captured fields array, so positions map to the keys given to this call;
                // the list redraw then moves the check mark.
                pendingField = fields[position];
                updateSortUi(pendingField, pendingOrder);
                adapter.notifyDataSetChanged();
            }
        });
        if (compactLabels) {
            loadCompactFieldNames();
        } else {
            loadFullFieldNames();
        }
    }

    /**
     * One row per field key, labelled from fieldNames and checked when the key equals
     * pendingField.
     */
    class FieldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fieldKeys.length;
        }

        @Override
        public Object getItem(int position) {
            return fieldKeys[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so the child lookups run once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.sort_by_field_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TransTextView) convertView.findViewById(ViewIds.sort_item_text);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.sort_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String key = fieldKeys[position];
            String text = fieldNames.get(key);
            holder.text.setText(text);
            // While pendingField is null this comparison returns false, so no row is checked
            // before a field is set.
            if (key.equals(pendingField)) {
                holder.icon.setImageResource(DrawableRes.sort_checked);
                holder.text.setTextColor(selectedColor);
            } else {
                holder.icon.setImageResource(DrawableRes.sort_unchecked);
                holder.text.setTextColor(unselectedColor);
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView text;
            ImageView icon;
        }
    }

    @Keep
    public void setSortFieldOrder(String field, String order) {
        this.sortField = field;
        this.sortOrder = order;
        this.pendingField = field;
        this.pendingOrder = order;
        updateSortUi(field, order);
    }

    @Keep
    public void setmCallback(OnSortFieldChangeListener mCallback) {
        this.mCallback = mCallback;
    }


    @Override
    public void show() {
        // For MY_ORDER the order comes from WatchlistManager.sortOrder instead of this dialog's
        // own sortOrder; either way the pending choice is reset to the committed one before
        // showing.
        if (MY_ORDER.equals(sortField)) {
            setSortFieldOrder(sortField, WatchlistManager.sortOrder);
        } else {
            setSortFieldOrder(sortField, sortOrder);
        }
        super.show();
    }

}

/*
 * Shows a centred dialog where the user picks one sort field from a list and an ascending or
 * descending order, and reports the choice when Confirm is pressed. Two pairs of fields hold the
 * state. appliedField/appliedOrder are the committed sort, and pendingField/pendingOrder are the
 * unconfirmed choice that row and order clicks edit. show() copies the applied pair into the
 * pending pair, FieldListAdapter draws each row's radio state from pendingField, and Confirm moves
 * the pending pair into the applied pair through OnSortFieldChangeListener. After the first
 * layout, the window height is capped at maxHeight.
 */
package com.talrotia.library.mq.market;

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

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import java.util.HashMap;
import java.util.List;

public class SortByFieldScreenerPopupWindow extends Dialog {
    /**
     * Null until setmCallback is called. While it is null, Confirm only dismisses the dialog and
     * leaves the applied sort unchanged.
     */
    OnSortFieldChangeListener changeListener;
    public String appliedField;
    public String appliedOrder;
    /**
     * Fallback colours. loadColors replaces both with theme values when the current theme defines
     * the attributes.
     */
    private int selectedColor = Color.rgb(0, 132, 255);
    private int normalColor = Color.rgb(100, 99, 99);
    private View contentView;
    private HashMap<String, String> fieldNames;
    private List<String> fieldList;
    private TransTextView ascText, descText;
    private TransTextView confirmButton;
    @Keep
    public static final String MY_ORDER = "myOrder";
    /**
     * updateSortIndicators unboxes this value, so it must not be set to null. When it is false,
     * choosing MY_ORDER shows neither order as selected.
     */
    @Keep
    public Boolean myOrderNeedAD = true;

    private View ascContainer;
    private View descContainer;
    private ImageView ascIcon;
    private ImageView descIcon;
    private String pendingField;
    private String pendingOrder;
    private View rootView;
    private ListView listView;
    /**
     * Evaluated at construction, with integer division done before the multiply. A screenDpi of
     * 480 gives 160*2 = 320, and 481 gives the same 320.
     */
    private int maxHeight = AppHelper.screenDpi / 3 * 2;
    private FieldListAdapter fieldAdapter;
    /**
     * Height recorded by the last adjustWindowSize, or maxHeight when capped. show resizes only
     * when the laid-out height differs from this value, and reset sets it to 0 so that any
     * non-zero height triggers a resize on the next show.
     */
    private int measuredHeight = 0;
    @Keep
    public static final String ASC = "A";
    @Keep
    public static final String DESC = "D";

    @Keep
    public interface OnSortFieldChangeListener {
        void changeSortField(String field, String order);
    }

    /**
     * The order matters: initView creates rootView, and bindData then searches rootView for every
     * child view.
     */
    @Keep
    public SortByFieldScreenerPopupWindow(HashMap<String, String> fieldNames, List<String> fieldList) {
        super(AppHelper.currentActivity);

        initView();
        bindData(fieldNames, fieldList);
    }

    /**
     * Receives the pending pair. A type other than ASC or DESC, such as null, leaves both
     * indicators as they were.
     */
    private void updateSortIndicators(String field, String type) {
        if (MY_ORDER.equals(field) && !myOrderNeedAD) {
            ascText.setTextColor(normalColor);
            descText.setTextColor(normalColor);
            descIcon.setImageResource(DrawableRes.ic_radio_unchecked);
            ascIcon.setImageResource(DrawableRes.ic_radio_unchecked);
            return;
        }
        if (ASC.equals(type)) {
            ascIcon.setImageResource(DrawableRes.ic_radio_checked);
            ascText.setTextColor(selectedColor);
            descIcon.setImageResource(DrawableRes.ic_radio_unchecked);
            descText.setTextColor(normalColor);
        } else if (DESC.equals(type)) {
            ascIcon.setImageResource(DrawableRes.ic_radio_unchecked);
            ascText.setTextColor(normalColor);
            descIcon.setImageResource(DrawableRes.ic_radio_checked);
            descText.setTextColor(selectedColor);
        }
    }

    /**
     * Called only from the runnable that show posts, so contentView already has a laid-out height
     * rather than 0. Width is 4/5 of the screen using integer division: 1080 gives 216*4 = 864.
     * Height is capped at maxHeight or left to wrap the content, and the list rows are then
     * rebound.
     */
    private void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        params.width = AppHelper.screenWidth / 5 * 4;
        if (contentView.getHeight() > maxHeight) {
            params.height = maxHeight;
            measuredHeight = maxHeight;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            measuredHeight = contentView.getHeight();
        }

        window.setAttributes(params);
        fieldAdapter.notifyDataSetChanged();
    }

    private void initView() {
        rootView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.popup_sort_by_field, null);
        // Must come before setContentView, because Android rejects window feature requests made
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Initial size before any layout: 4/5 of the screen width, with height wrapping the
        // content. adjustWindowSize may cap the height later.
        params.width = AppHelper.screenWidth / 5 * 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // An empty BitmapDrawable replaces the default dialog window background, so only the
        // inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    private void loadColors() {
        // getColor keeps the current field value when the theme lacks an attribute. The TypedArray
        // must be recycled after use.
        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.sortSelectedColor, AttrIds.sortNormalColor
        });
        selectedColor = a.getColor(0, selectedColor);
        normalColor = a.getColor(1, normalColor);
        a.recycle();
    }


    /**
     * Shared by the Confirm button and both order rows, and branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == ViewIds.btn_confirm) {

                // The applied values and the callback change together. With no listener, Confirm
                // just closes the dialog, and the next show restores the old applied sort.
                if (changeListener != null) {
                    appliedField = pendingField;
                    appliedOrder = pendingOrder;
                    changeListener.changeSortField(pendingField, pendingOrder);
                }
                dismiss();
            } else if (id == ViewIds.layout_ascending) {

                // Changes only the pending order. Nothing is reported until Confirm.
                pendingOrder = ASC;
                updateSortIndicators(pendingField, pendingOrder);
            } else if (id == ViewIds.layout_descending) {

                pendingOrder = DESC;
                updateSortIndicators(pendingField, pendingOrder);
            }
        }
    };

    /**
     * Clears the bound lists in place. Because bindData and updateData keep references rather than
     * copies, the caller's own collections are emptied too.
     */
    public void reset() {
        if (fieldList != null) {
            fieldList.clear();
        }
        if (fieldNames != null) {
            fieldNames.clear();
        }
        measuredHeight = 0;
    }

    /**
     * Called once from the constructor after initView. Calling it again finds the views again and
     * installs a new adapter and new listeners.
     */
    public void bindData(HashMap<String, String> fieldNames, List<String> fieldList) {
        this.fieldNames = fieldNames;
        this.fieldList = fieldList;
        loadColors();
        contentView = rootView.findViewById(ViewIds.layout_content);

        descContainer = rootView.findViewById(ViewIds.layout_descending);
        ascContainer = rootView.findViewById(ViewIds.layout_ascending);

        ascText = (TransTextView) ascContainer.findViewById(ViewIds.tv_label);
        descText = (TransTextView) descContainer.findViewById(ViewIds.tv_label);

        ascIcon = (ImageView) ascContainer.findViewById(ViewIds.iv_icon);
        descIcon = (ImageView) descContainer.findViewById(ViewIds.iv_icon);

        confirmButton = (TransTextView) rootView.findViewById(ViewIds.btn_confirm);

        ascText.setText(AppHelper.getString2(StringIds.sort_ascending));
        descText.setText(AppHelper.getString2(StringIds.sort_descending));


        descContainer.setOnClickListener(clickListener);
        ascContainer.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        listView = (ListView) rootView.findViewById(ViewIds.lv_fields);
        fieldAdapter = new FieldListAdapter();

        listView.setAdapter(fieldAdapter);
        // A row tap sets only the pending field and keeps the pending order. For example, with
        // pending order D, tapping a row keeps Descending checked, unless that row is MY_ORDER and
        // myOrderNeedAD is false.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pendingField = SortByFieldScreenerPopupWindow.this.fieldList.get(position);
                updateSortIndicators(pendingField, pendingOrder);
                // Rows draw their checked state from pendingField, so the list must be rebound for
                // the highlight to move.
                fieldAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reads the outer fieldList and fieldNames on every call. This is why updateData only needs
     * notifyDataSetChanged to show the new data.
     */
    class FieldListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fieldList.size();
        }

        @Override
        public Object getItem(int position) {
            return fieldList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled row views. The ViewHolder stored in the tag avoids repeating
            // findViewById for each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.item_sort_field, parent, false);
                holder = new ViewHolder();
                holder.label = (TransTextView) convertView.findViewById(ViewIds.tv_label);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String field = fieldList.get(position);
            // A field with no entry in fieldNames yields null, which leaves the row's text empty.
            holder.label.setText(fieldNames.get(field));

            // field is the receiver here, so a null pendingField simply marks no row.
            if (field.equals(pendingField)) {
                holder.icon.setImageResource(DrawableRes.ic_radio_checked);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.icon.setImageResource(DrawableRes.ic_radio_unchecked);
                holder.label.setTextColor(normalColor);
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView label;
            ImageView icon;
        }

    }


    /**
     * Sets both the committed and pending state to the same pair, but redraws only the order
     * indicators. The list rows pick up the change on their next bind.
     */
    @Keep
    public void setSortFieldOrder(String field, String order) {
        this.appliedField = field;
        this.appliedOrder = order;
        this.pendingField = field;
        this.pendingOrder = order;
        updateSortIndicators(field, order);
    }


    @Keep
    public void setmCallback(OnSortFieldChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void show() {
        // For MY_ORDER, the order comes from WatchlistManager.sortOrder instead of appliedOrder.
        // Either way, the pending pair is reset, discarding any choice left unconfirmed when the
        // dialog was last closed.
        if (MY_ORDER.equals(appliedField)) {
            setSortFieldOrder(appliedField, WatchlistManager.sortOrder);
        } else {
            setSortFieldOrder(appliedField, appliedOrder);
        }
        // Resize the window once the content has been laid out with a new height
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView.getHeight() != measuredHeight) {
                    adjustWindowSize();
                }
            }
        });
        super.show();
    }


    /**
     * Swaps the list references without touching pendingField or measuredHeight. A pending field
     * that is absent from the new list marks no row.
     */
    public void updateData(HashMap<String, String> fieldNames, List<String> fieldList) {
        this.fieldNames = fieldNames;
        this.fieldList = fieldList;
        if (fieldAdapter != null) {
            fieldAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Supplies a spinner with rows that pair the icon in iconIds with the label in labels at the same
 * index. The item count and getItem come from labels alone. Each getView call inflates a new row,
 * sizes it from the font scale and screen density, and tints the icon and indicator from a theme
 * attribute. It shows the marker only on the row at selectedPosition, and only when showMarker is
 * set. The constructor passes the inverse of showMarker to setMarkerHidden on the base adapter.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;

public class IconSpinnerAdapter extends CustomSpinner.BaseSpinnerAdapter {

    private int[] iconIds;
    private String[] labels;
    private boolean showMarker;

    public IconSpinnerAdapter(int[] iconIds, String[] labels, boolean showMarker) {
        this.iconIds = iconIds;
        this.labels = labels;
        this.showMarker = showMarker;
        setMarkerHidden(!showMarker);
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed-in view is not reused: every call inflates a new row, and parent is given
        // only for layout params, not attached.
        view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.iconSpinnerItem,
                parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Row height is 40 scaled by font scale and density, e.g. scale 1.0 and density 2.0 give
        // 80 pixels.
        lp.height = (int) (AppHelper.getFontScale() * 40.0F * AppHelper.density);
        view.setLayoutParams(lp);
        ImageView img = (ImageView) view.findViewById(ResIds.ViewIds.spinnerIcon);
        TransTextView text = (TransTextView) view.findViewById(ResIds.ViewIds.spinnerLabel);
        LinearLayout markerView = (LinearLayout) view.findViewById(ResIds.ViewIds.spinnerMarker);
        ImageView indicator = (ImageView) view.findViewById(ResIds.ViewIds.spinnerIndicator);
        AppHelper.resizeView(img, 25, 25);
        AppHelper.resizeView(indicator, 15, 15);
        // Icon lookup and tinting share one try, so an icon index past iconIds or a failing
        // attribute read is printed and the label and marker below are still set.
        try {
            img.setImageResource(iconIds[position]);
            TypedArray attr = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                    ResIds.AttrIds.iconTint});
            attr.getColor(0, 0);
            // White is the fallback when the theme gives no tint, and the same color goes to both
            // icon and indicator.
            img.setColorFilter(attr.getColor(0, Color.WHITE));
            indicator.setColorFilter(attr.getColor(0, Color.WHITE));
            attr.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        text.setText(labels[position]);
        // selectedPosition comes from the base adapter, and with showMarker off every row hides
        // its marker.
        if (showMarker) markerView.setVisibility(position != selectedPosition
                ? View.GONE
                : View.VISIBLE);
        else markerView.setVisibility(View.GONE);
        return view;
    }
}

/*
 * Adapts a market-depth map keyed by row position to a fixed number of list rows, each showing bid
 * volume, bid price, ask volume and ask price. setData or clear replaces the rows and refreshes
 * the list. getView fills recycled row views through a ViewHolder, leaves rows with no entry
 * blank, and colours rows 5 and up with a theme colour. setListView is optional; once it is set,
 * row height follows the list's own height.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.HashMap;
import java.util.Map;

import app.model.DepthEntry;
import app.resources.ResIds;
import app.symbol.groups.VolumeFormatter;

public class QuoteListAdapter extends BaseAdapter {
    /**
     * Keys are row positions, not a packed list, so gaps are allowed and a missing key shows as an
     * empty row.
     */
    private Map<Integer, DepthEntry> data = new HashMap<Integer, DepthEntry>();
    private LayoutInflater inflater;
    private int rowHeight;
    private int rowCount;
    private ListView listView;
    private int highlightColor;

    public QuoteListAdapter(LayoutInflater layoutInflater, int rowHeight, int rowCount) {
        super();

        this.inflater = layoutInflater;
        this.rowHeight = rowHeight;
        this.rowCount = rowCount;

        // Reads secondaryRowColor from the current activity's theme, so AppHelper.currentActivity
        // must be set before construction; a missing attribute yields colour 0.
        final TypedArray styledAttributes = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                ResIds.AttrIds.secondaryRowColor});
        this.highlightColor = styledAttributes.getColor(0, 0);
        styledAttributes.recycle();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 覆盖
     */
    public void setData(Map<Integer, DepthEntry> data) {
        // Copies the map, so later changes made by the caller are not seen until setData is called
        // again.
        this.data = new HashMap<Integer, DepthEntry>(data);
        notifyDataSetChanged();
    }

    public void setListView(ListView _listView) {
        this.listView = _listView;
    }

    @Override
    public int getCount() {
        // The row count is fixed at construction and does not depend on how many entries data
        // holds.
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(ResIds.ResourceIds.quoteListItem, parent, false);

            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // rowHeight applies only until setListView has been called; after that the step below
            // overrides it.
            params.height = rowHeight;
            convertView.setLayoutParams(params);

            viewHolder.firstText = (TransTextView) convertView.findViewById(ResIds.ViewIds.bidVolumeText);
            viewHolder.secondText = (TransTextView) convertView.findViewById(ResIds.ViewIds.bidPriceText);
            viewHolder.thirdText = (TransTextView) convertView.findViewById(ResIds.ViewIds.askVolumeText);
            viewHolder.fourthText = (TransTextView) convertView.findViewById(ResIds.ViewIds.askPriceText);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (listView != null) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Five rows fill the list's height, so a 500 px list gives 100 px rows; before the
            // list is laid out its height is 0.
            params.height = (int) (listView.getHeight() / 5f);
            convertView.setLayoutParams(params);
        }


        DepthEntry depthEntry = null;

        if (data.containsKey(position)) {
            depthEntry = data.get(position);
        }

        // Rows 0 to 4 use primaryRowColor and rows from 5 on use the theme highlight, which splits
        // the rows into two groups.
        convertView.setBackgroundColor(position >= 5 ? highlightColor : AppHelper.resolveColor(ResIds.ColorIds.primaryRowColor));

        // All four fields are cleared first so a recycled view never keeps old text.
        viewHolder.firstText.setText("");
        viewHolder.secondText.setText("");
        viewHolder.thirdText.setText("");
        viewHolder.fourthText.setText("");
        if (depthEntry != null) {
            if (null != depthEntry.getBidVolume()) {
                // Volumes go through VolumeFormatter and prices through StringUtil.formatFixed4
                // with 2; a null field stays blank from the clearing above.
                viewHolder.firstText.setText(VolumeFormatter.formatAmountText(depthEntry.getBidVolume()));
            }

            if (null != depthEntry.getBidPrice()) {
                viewHolder.secondText.setText(StringUtil.formatFixed4(depthEntry.getBidPrice(), 2));
            }

            if (null != depthEntry.getAskVolume()) {
                viewHolder.thirdText.setText(VolumeFormatter.formatAmountText(depthEntry.getAskVolume()));
            }
            if (null != depthEntry.getAskPrice()) {
                viewHolder.fourthText.setText(StringUtil.formatFixed4(depthEntry.getAskPrice(), 2));
            }
        } else {
            viewHolder.firstText.setText("");
            viewHolder.secondText.setText("");
            viewHolder.thirdText.setText("");
            viewHolder.fourthText.setText("");
        }

        return convertView;
    }

    /**
     * Caches the four text views found when a row view is inflated; it is stored as that view's
     * tag.
     */
    class ViewHolder {
        TransTextView firstText;
        TransTextView secondText;
        TransTextView thirdText;
        TransTextView fourthText;
    }
}

/*
 * Shows ten fixed rows of market depth, each with bid volume, bid count, ask volume and ask count
 * taken from a map keyed by row position. setData copies the map and refreshes, and getView reuses
 * views through a ViewHolder. Rows from 5 on get the theme highlight, and a list set through
 * setListView makes each row one fifth of its height.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import java.util.HashMap;
import java.util.Map;

import app.model.DepthEntry;
import app.resources.ResIds;

public class TopTenAdapter extends BaseAdapter {
    private Map<Integer, DepthEntry> data = new HashMap<Integer, DepthEntry>();
    private LayoutInflater inflater;
    private int rowHeight;
    private ListView listView;
    private int highlightColor;


    public TopTenAdapter(LayoutInflater layoutInflater, int rowHeight) {
        super();

        this.inflater = layoutInflater;
        this.rowHeight = rowHeight;
        // Needs AppHelper.currentActivity to be set; an unset secondaryRowColor gives colour 0.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{ResIds.AttrIds.secondaryRowColor});
        this.highlightColor = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }


    public void setData(Map<Integer, DepthEntry> data) {
        // The copy keeps later changes to the caller's map from showing until the next setData.
        this.data = new HashMap<Integer, DepthEntry>(data);
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Always ten rows, whatever the map holds; positions without an entry are blank.
        return 10;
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

            convertView = inflater.inflate(ResIds.ResourceIds.topTenItem, parent, false);

            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = rowHeight;
            convertView.setLayoutParams(params);

            viewHolder.firstText = (TransTextView) convertView.findViewById(ResIds.ViewIds.bidVolumeText);
            viewHolder.secondText = (TransTextView) convertView.findViewById(ResIds.ViewIds.bidCountText);
            viewHolder.thirdText = (TransTextView) convertView.findViewById(ResIds.ViewIds.askVolumeText);
            viewHolder.fourthText = (TransTextView) convertView.findViewById(ResIds.ViewIds.askCountText);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (listView != null) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // With a list set, five rows fill its height, so the ten rows span twice the list's
            // height; this replaces rowHeight.
            params.height = (int) (listView.getHeight() / 5f);
            convertView.setLayoutParams(params);
        }


        DepthEntry depthEntry = null;

        if (data.containsKey(position)) {
            depthEntry = data.get(position);
        }

        // Positions 0 to 4 use primaryRowColor and positions 5 to 9 use the highlight.
        convertView.setBackgroundColor(position >= 5 ? highlightColor : AppHelper.resolveColor(ResIds.ColorIds.primaryRowColor));

        // Values are set as given, with no formatting. When an entry exists, a null field is
        // skipped and that view keeps whatever text it had from an earlier binding.
        if (depthEntry != null) {
            if (null != depthEntry.getBidVolume()) {
                viewHolder.firstText.setText(depthEntry.getBidVolume());
            }

            if (null != depthEntry.getBidCount()) {
                viewHolder.secondText.setText(depthEntry.getBidCount());
            }

            if (null != depthEntry.getAskVolume()) {
                viewHolder.thirdText.setText(depthEntry.getAskVolume());
            }

            if (null != depthEntry.getAskCount()) {
                viewHolder.fourthText.setText(depthEntry.getAskCount());
            }

        } else {
            // Only rows with no entry at all are cleared.
            viewHolder.firstText.setText("");
            viewHolder.secondText.setText("");
            viewHolder.thirdText.setText("");
            viewHolder.fourthText.setText("");
        }

        return convertView;
    }


    /**
     * Holds the four text views of one row and is kept as that row's tag.
     */
    class ViewHolder {
        TransTextView firstText;
        TransTextView secondText;
        TransTextView thirdText;
        TransTextView fourthText;
    }
}

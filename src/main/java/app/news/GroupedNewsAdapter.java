/*
 * Shows a list of titled groups, each row holding a two-column-style grid of NewsItem names and
 * prices. The outer adapter maps a position to a name in groupNames, looks that name up in the
 * groups map and hands the list to the row's own grid adapter. The click listener passed in is
 * attached to every row's grid, so grid clicks go straight to the caller. groupNames decides the
 * order and count of rows, while the map only supplies their contents.
 */
package app.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;

import java.util.List;
import java.util.Map;

public class GroupedNewsAdapter extends BaseAdapter{

    private Map<String, List<NewsItem>> groups;
    private List<String> groupNames;
    private AdapterView.OnItemClickListener clickListener;
    public GroupedNewsAdapter(Map<String, List<NewsItem>> groups, List<String> groupNames, AdapterView.OnItemClickListener clickListener) {
        this.groups = groups;
        this.clickListener = clickListener;
        this.groupNames = groupNames;
    }

    @Override
    public int getCount() {
        return groupNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; callers work from groupNames and the map directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row creates its grid adapter once and keeps it in the holder, so a recycled row
        // reuses that adapter and only swaps its items below.
        if(convertView==null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.newsGroupItem,null);
            holder.titleView = (TransTextView) convertView.findViewById(ViewIds.groupTitle);
            holder.gridView = (MyGridView) convertView.findViewById(ViewIds.groupGrid);
            holder.gridView.setOnItemClickListener(clickListener);
            holder.gridAdapter = new GridNewsAdapter();
            holder.gridView.setAdapter(holder.gridAdapter);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        if(groupNames!=null&&groupNames.size()>position){
            String item = groupNames.get(position);
            // The two leading spaces indent the group title.
            holder.titleView.setText("  "+item);
            // A name with no entry in the map gives a null list, which the grid adapter treats as
            // zero cells.
            holder.gridAdapter.setItems(groups.get(item));
        }


        return convertView;
    }
    class GroupViewHolder {
        TransTextView titleView;
        MyGridView gridView;
        GridNewsAdapter gridAdapter;

    }
    /**
     * Each grid cell is inflated fresh on every getView call, and nameView and valueView hold the
     * views of the most recently built cell.
     */
    class GridNewsAdapter extends BaseAdapter{
        TransTextView nameView;
        TransTextView valueView;
        private List<NewsItem> items;

        public void setItems(List<NewsItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // An odd item count is padded with one empty cell to fill the last row.
        @Override
        public int getCount() {
            // For example, 5 items report 6 cells and 4 items report 4; a null list reports 0.
            return items != null ? ((items.size()%2!=0)?items.size()+1:items.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.newsGridItem,null);
            nameView = (TransTextView)v.findViewById(ViewIds.itemName);
            valueView = (TransTextView)v.findViewById(ViewIds.itemValue);
            // The padding cell has a position equal to the list size, so it skips this block and
            // shows the layout with empty texts.
            if(items!=null&&items.size()>position){
                NewsItem item = items.get(position);
                String name = item.getName();
                nameView.setText(name);
                valueView.setText(item.getPrice());
            }
            return v;
        }
    }
}

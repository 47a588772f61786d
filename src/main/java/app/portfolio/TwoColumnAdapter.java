/*
 * Shows rows of string pairs, with the label at index 0 and the value at index 1, in a two-text
 * layout. setRows copies the list and notifies. setShowFirstColumn does not notify, so it takes
 * effect at the next bind.
 */
package app.portfolio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnAdapter extends BaseAdapter {
    public List<String[]> rows = new ArrayList<>();

    private boolean showFirstColumn = true;

    @Override
    public String[] getItem(int position) {
        return rows.get(position);
    }

    public void setShowFirstColumn(boolean showFirstColumn){
        this.showFirstColumn = showFirstColumn;
    }

    public void setRows(List<String[]> rows){
        // The list is copied, but the arrays in it stay shared with the caller.
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextRowHolder holder;
        if(convertView == null){
            holder = new TextRowHolder();
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.twoColumnItem, null);
            holder.valueText = (TextView)convertView.findViewById(ResIds.ViewIds.columnValue);
            holder.labelText = (TextView)convertView.findViewById(ResIds.ViewIds.columnLabel);
            // Both sizes are applied once at inflation.
            AppHelper.applyTextSize(holder.labelText, 14.0F);
            AppHelper.applyTextSize(holder.valueText, 14.0F);
            convertView.setTag(holder);
        } else{
            holder= (TextRowHolder) convertView.getTag();
        }
        // When hidden, the label is left as it is, so a recycled row keeps its earlier label text.
        if(showFirstColumn)
            holder.labelText.setText(rows.get(position)[0]);
        // Each row array needs at least two entries for this read.
        holder.valueText.setText(rows.get(position)[1]);
        return convertView;
    }

    class TextRowHolder{
        TextView labelText,valueText;
    }
}

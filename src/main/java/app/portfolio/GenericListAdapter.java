/*
 * Base list adapter that keeps its rows in a Vector; subclasses supply getView, and setItems
 * replaces all rows and refreshes the list.
 */
package app.portfolio;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

public abstract class GenericListAdapter<T> extends BaseAdapter{
    public List<T> items = new Vector<T>();
    public void setItems(List<T> items1){
        items.clear();
        // A null items1 leaves the list empty.
        if (items1 != null) {
            items.addAll(items1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end gives null; only the upper bound is checked.
        if(items.size() > i) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}

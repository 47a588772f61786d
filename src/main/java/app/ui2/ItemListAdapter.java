/*
 * Keeps NamePair items with a parallel list of their labels, which count, position lookup and view
 * text read; onDataChanged is a hook called whenever the items are replaced, including from the
 * constructor.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.ListItemTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ItemListAdapter {
	public List<NamePair> items;
	public List<String> labels;
	private final Context context;
	private final HashSet<Integer> selectedIds = new HashSet<Integer>();

	public ItemListAdapter(Context context, List<NamePair> items) {
		this.items = items;
		this.context = context;
		labels = new ArrayList<String>();
		// A null list leaves labels empty, so getCount returns 0; setItems has no such check and
		// throws on null.
		if (items != null) {
			for (NamePair item : items) {
				labels.add(item.getLabel());
			}
		}
		onDataChanged();
	}

	//⟡取得項目總數量⟡
	public int getCount() {
		return labels == null ? 0 : labels.size();
	}

	//取該位置的label
	public String getItem(int position) {
		return labels.get(position);
	}

	//設定項目，並創建一個List將名字部分存入
	public void setItems(List<NamePair> items) {
		this.items = items;
		labels = new ArrayList<String>();
		for (NamePair item : items) {
			labels.add(item.getLabel());
		}
		onDataChanged();
	}
	//設置View項的格式樣式
	public View getView(ViewGroup parent, int position, String item) {
		TextView textView = null;
		// A new view is made on every call; parent and position are not used.
		textView = new ListItemTextView(context);
		textView.setText(item);
		return textView;
	}
	//供子類覆寫，資料變更後呼叫
	public void onDataChanged() {
	}
}

/*
 * Maps an ordered list of section titles, plus a map from each title to its items, onto the
 * sectioned list: section i is titled sectionTitles[i], and its rows are the map entry for that
 * title. setData swaps both references at once, and the caller must then notify the list. Headers
 * and rows reuse recycled views through holder objects stored in each view's tag.
 */
package app.news2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class NewsSectionAdapter extends SectionedBaseAdapter {
	public Map<String, List<NewsItem>> itemsBySection = new HashMap<>();
	public List<String> sectionTitles = new ArrayList<>();
	
	private class HeaderHolder{
		TransTextView sectionView;
	}
	
	private class ItemHolder{
		TextView headlineView;
		TransTextView dateView;
	}

	@Override
	public View getSectionHeaderView(int section, View view, ViewGroup parent) {
		HeaderHolder headHolder;
		if (view == null) {
			headHolder = new HeaderHolder();
			view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.sectionHeaderLayout, null);
			headHolder.sectionView = (TransTextView) view.findViewById(ViewIds.titleText);
			view.setTag(headHolder);
		} else {
			headHolder = (HeaderHolder) view.getTag();
		}
		// Leaves the header text unset while no titles have been set.
		if (sectionTitles.size() != 0) {
			headHolder.sectionView.setText(sectionTitles.get(section));
		}
		return view;
	}

	@Override
	public int getCountForSection(int e) {
		int count = 0;
		// A title with no map entry counts as an empty section rather than failing.
		List<NewsItem> list = itemsBySection.get(sectionTitles.get(e));
		if (list == null) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
	}

	@Override
	public int getSectionCount() {
		return sectionTitles.size();
	}

	@Override
	public Object getItem(int section, int position) {
		// Unlike getCountForSection, this assumes the title has a map entry.
		return itemsBySection.get(sectionTitles.get(section)).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Item ids are positions in one flat sequence across sections: with sections of 3 and 2
		// items, section 1 position 1 gets id 3 + 1 = 4.
		long offset = 0;
		for (int a = 0; a < section; a++) {
			offset += getCountForSection(a);
		}

		return offset + position;
	}

	@Override
	public View getItemView(int section, int position, View view, ViewGroup parent) {
		ItemHolder itemHolder;
		if (view == null) {
			itemHolder = new ItemHolder();
			view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.newsItemLayout, null);
			itemHolder.headlineView = (TextView) view.findViewById(ViewIds.titleText);
			itemHolder.dateView = (TransTextView) view.findViewById(ViewIds.dateText);
			// The text size is applied only at inflation, since a recycled view keeps it.
			AppHelper.applyTextSize(itemHolder.headlineView,18);
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) view.getTag();
			// Cleared so that a recycled row whose item is null does not show the previous row's
			// text.
			itemHolder.headlineView.setText("");
			itemHolder.dateView.setText("");
		}
		if (itemsBySection.size() != 0) {
			NewsItem item = itemsBySection.get(sectionTitles.get(section)).get(position);
			if (item != null) {
				itemHolder.headlineView.setText(item.getHeadline());
				itemHolder.dateView.setText(item.getNewsDate());
			}
		}
		return view;
	}

	public void setData(List<String> addedList, Map<String, List<NewsItem>> addedMap) {
		// The passed collections are stored as given, so later changes the caller makes to them
		// appear in the list.
		sectionTitles = addedList;
		itemsBySection = addedMap;

	}
}

/*
 * Lists OrderEntry rows showing broker, type, volume and price, colored by entry type. setData
 * copies the given list and clear empties it, and both redraw. Once setListView is called, each
 * row's height becomes a fraction of the list's height, replacing the fixed rowHeight applied at
 * inflation.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.symbol.groups.VolumeFormatter;
import k4.OrderEntry;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * setData swaps in a copy, so later changes to the caller's list do not reach the rows.
	 */
	private List<OrderEntry> items = new ArrayList<OrderEntry>();
	private ListView listView;
	private int defaultColor;
	private float heightRatio = 5;
    private int rowHeight;
	private boolean useTwoDecimals;

	/**
	 * Only the first heightRatio value is used; with none the ratio stays 5, so rows take a fifth
	 * of the list height.
	 */
	public SummaryAdapter(LayoutInflater inflater, int rowHeight, boolean useTwoDecimals, int... heightRatio) {
		this.inflater = inflater;
        this.rowHeight = rowHeight;
		this.useTwoDecimals = useTwoDecimals;

		// Default text color comes from a theme attribute, white when unset; the TypedArray is
		// recycled right after the read.
		TypedArray styledAttributes = com.talrotia.library.android.util.AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.defaultTextColor});
		this.defaultColor = styledAttributes.getColor(0, Color.WHITE);
		styledAttributes.recycle();

		if (heightRatio != null && heightRatio.length > 0) {
			this.heightRatio = heightRatio[0];
		}
	}

	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}
	
	public void setData(List<OrderEntry> entries) {
		this.items = new ArrayList<OrderEntry>(entries);
		notifyDataSetChanged();
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items != null && items.size() > position) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RowHolder holder = null;
		if (view == null) {
			holder = new RowHolder();
			view = inflater.inflate(ResourceIds.summaryItem, parent, false);

            // Fixed height applied once at inflation; it holds only while no list view has been
            // set.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = rowHeight;
            view.setLayoutParams(lp);

			holder.nameText = (TransTextView) view.findViewById(ViewIds.nameText);
			holder.typeText = (TransTextView) view.findViewById(ViewIds.typeText);
			holder.dateText = (TransTextView) view.findViewById(ViewIds.dateText);
			holder.amountText = (TransTextView) view.findViewById(ViewIds.amountText);
			
			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}

		if (listView != null) {
			ViewGroup.LayoutParams vgLP = view.getLayoutParams();
			// Recomputed on every bind; e.g. a list 503 px tall with ratio 5 gives 100.6,
			// truncated to 100 px.
			vgLP.height = (int) (listView.getHeight() / heightRatio);
			view.setLayoutParams(vgLP);
		}

		OrderEntry entry = null;
		if (items != null && items.size() > position) {
			entry = items.get(position);
		}
		int textColor = defaultColor;

		if (entry != null) {
			// Broker number, then a space and the name; with only a name the text starts with a
			// space, and with neither it stays empty.
			String symbol = "";
			if (entry.getBrokerNo() != null) {
				symbol = entry.getBrokerNo();
				if (entry.getBrokerName() != null) {
					symbol += " " + entry.getBrokerName();
				}
			} else if (entry.getBrokerName() != null) {
				symbol += " " + entry.getBrokerName();
			}

			holder.nameText.setText(symbol);

			if (entry.getType() != null) {
				holder.typeText.setText(entry.getType());
			}

			if (entry.getVolume() != null && !entry.getVolume().equals("")) {
				holder.dateText.setText(VolumeFormatter.formatAmount(entry.getVolume().longValue()));
			}
			
			if (entry.getPrice() != null) {
				// Prices show two decimals when useTwoDecimals is set, three otherwise.
				int decimalPlaces = useTwoDecimals ? 2 : 3;
				String formattedAmount = StringUtil.formatFixed4(entry.getPrice(),decimalPlaces);
				holder.amountText.setText(formattedAmount);
			}

			// Types "A" and "B" get their own colors and any other type keeps the theme default;
			// the amount is colored separately below.
			if ("A".equals(entry.getType())) {
				textColor = com.talrotia.library.android.util.AppHelper.resolveColor(ColorIds.typeAColor);
			} else if ("B".equals(entry.getType())) {
				textColor = com.talrotia.library.android.util.AppHelper.resolveColor(ColorIds.typeBColor);
			}
			
			holder.nameText.setTextColor(textColor);
			holder.typeText.setTextColor(textColor);
			holder.dateText.setTextColor(textColor);
		} else {
			holder.nameText.setText("");
			holder.typeText.setText("");
			holder.dateText.setText("");
			holder.amountText.setText("");
		}
		// The first row's amount is always red whatever its type; other rows follow the type
		// color, or the default for rows with no entry.
		holder.amountText.setTextColor(position == 0 ? Color.RED : textColor);
		return view;
	}

	class RowHolder {
		TransTextView nameText;
		TransTextView typeText;
		TransTextView dateText;
		TransTextView amountText;
	}
}

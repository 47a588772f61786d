/*
 * Shows a flat list of codes as label/value rows drawn from a shared struct map, with the value
 * colored by buildPriceStyle. Tapping a row that has data passes its code to an industry page
 * inside the fragment returned by ModuleManager.getFragment(92), then switches to that page.
 * tradeEnabled picks page 1 or page 2, the layout and mode flags pick the page class, and buyMode
 * picks between the "D" and "A" arguments sent with "36".
 */
package app.portfolio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.raldelia.IndustryFragment;
import app.raldelia.IndustryListFragment;
import app.raldelia.MarketPagerFragment;
import app.raldelia.MarketTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter3 extends BaseAdapter {

	/**
	 * The constructor may replace this with null; getCount treats null as an empty list.
	 */
	private List<String> symbols = new ArrayList<String>();
	private Map<String, Object> structMap;
	private boolean tradeEnabled;
	private boolean buyMode;

	/**
	 * Keeps the caller's list and map by reference, so changes the caller makes appear on the next
	 * redraw.
	 */
	public StockListAdapter3(List<String> symbols, Map<String, Object> structMap, boolean tradeEnabled, boolean buyMode) {
		new HashMap<String, View>();
		this.symbols = symbols;
		this.structMap = structMap;
		this.tradeEnabled = tradeEnabled;
		this.buyMode = buyMode;
	}

	@Override
	public int getCount() {
		return symbols == null ? 0 : symbols.size();
	}

	@Override
	public Object getItem(int position) {
		return symbols.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NameHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.nameValueItem, parent, false);
			holder = new NameHolder();
			holder.labelText = (TextView) convertView.findViewById(ViewIds.itemLabel);
			holder.valueText = (TransTextView) convertView.findViewById(ViewIds.itemValue);
			com.talrotia.library.android.util.AppHelper.applyTextSize((TextView) holder.labelText, 16.0F);
			convertView.setTag(holder);
		} else {

			holder = (NameHolder) convertView.getTag();
		}

		final String symbol = symbols.get(position);
		// Each bind reads the struct fresh, so updates to the map show without rebuilding the
		// adapter.
		PorDataStruct stock = (PorDataStruct) structMap.get(symbol);

		// A missing struct blanks both texts and attaches no new click listener.
		if (stock == null) {
			holder.labelText.setText("");
			holder.valueText.setText("");
		} else {
			holder.labelText.setText(stock.getDisplayName());
			holder.valueText.setText(stock.getDisplayValue());
			Object[] colorValues = com.talrotia.library.android.util.AppHelper.buildPriceStyle(
					com.talrotia.library.android.util.AppHelper.appContext, stock.getDisplayValue());
			// The color is read without a null check, so buildPriceStyle must return an array for
			// any display value shown here.
			holder.valueText.setTextColor((Integer) colorValues[0]);
			// A new listener is made per bind and captures this row's final symbol, so a recycled
			// view always opens the code it currently shows.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The casts below require this fragment to be a MarketTabFragment under the
					// new layout and a MarketPagerFragment otherwise.
					BaseFragment base = ModuleManager.getFragment(92);
					int selectedIndex;
					// Trade rows target page 1 and others page 2. With the new layout the page is
					// an IndustryFragment when panel mode two (trade) or session mode two (others)
					// is on, else an IndustryListFragment; the old layout always uses
					// IndustryListFragment. The page must be of that class or the cast fails.
					if (tradeEnabled) {
						if (AppHelper.useNewLayout) {
							if (AppStateFlags.isPanelModeTwo()) {
								selectedIndex = 1;
								IndustryFragment frag = (IndustryFragment) ((MarketTabFragment) base).pageFragments
										.get(selectedIndex);
								frag.setSelectedIndustry(symbol);
								// Every branch sends "36" with "D" in buy mode and "A" otherwise;
								// only the setter differs by page class.
								if (buyMode) {
									frag.setCustomSort("36", "D");
								} else {
									frag.setCustomSort("36", "A");
								}
							} else {
								selectedIndex = 1;
								IndustryListFragment frag = (IndustryListFragment) ((MarketTabFragment) base).pageFragments
										.get(selectedIndex);
								frag.setSelectedIndustry(symbol);
								if (buyMode) {
									frag.setSortOrder("36", "D");
								} else {
									frag.setSortOrder("36", "A");
								}
							}
							((MarketTabFragment) base).selectPage(selectedIndex);
						} else {
							TabPagerFragment fragment = (MarketPagerFragment) base;
							IndustryListFragment frag;
							selectedIndex = 1;

							frag = (IndustryListFragment) fragment.pageFragments.get(selectedIndex);
							frag.setSelectedIndustry(symbol);
							if (buyMode) {
								frag.setSortOrder("36", "D");
							} else {
								frag.setSortOrder("36", "A");
							}
							// The page is switched to only after it has received its industry and
							// order.
							fragment.selectPage(selectedIndex);
						}
					} else {
						if (AppHelper.useNewLayout) {
							if (AppStateFlags.isSessionModeTwo()) {
								selectedIndex = 2;
								IndustryFragment frag = (IndustryFragment) ((MarketTabFragment) base).pageFragments
										.get(selectedIndex);
								frag.setSelectedIndustry(symbol);
								if (buyMode) {
									frag.setCustomSort("36", "D");
								} else {
									frag.setCustomSort("36", "A");
								}
							} else {
								selectedIndex = 2;
								IndustryListFragment frag = (IndustryListFragment) ((MarketTabFragment) base).pageFragments
										.get(selectedIndex);
								frag.setSelectedIndustry(symbol);
								if (buyMode) {
									frag.setSortOrder("36", "D");
								} else {
									frag.setSortOrder("36", "A");
								}
							}
							((MarketTabFragment) base).selectPage(selectedIndex);
						} else {
							selectedIndex = 2;
							TabPagerFragment fragment = (MarketPagerFragment) base;
							IndustryListFragment frag = (IndustryListFragment) fragment.pageFragments.get(selectedIndex);
							frag.setSelectedIndustry(symbol);
							if (buyMode) {
								frag.setSortOrder("36", "D");
							} else {
								frag.setSortOrder("36", "A");
							}
							fragment.selectPage(selectedIndex);
						}
					}

				}
			};

			convertView.setOnClickListener(clickListener);
		}
		return convertView;
	}

	class NameHolder {
		TextView labelText;
		TransTextView valueText;
	}
}

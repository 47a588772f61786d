/*
 * Feeds a pinned-header sectioned list with three groups of stock rows, each row a string map with
 * keys such as turnover, flow, average, buyShares, sellShares and code. setGroupData copies one
 * group's rows in, stores its empty-state text and notifies the list; getSectionHeaderView labels
 * each header from string ids, and getItemView binds either a placeholder row or a stock row. A
 * stock row takes its name and flag from the stock detail lookup, its value text from turnover or
 * flow, and its bar widths from row 0 of the same group. maxAmount, turnoverSummary and
 * flowSummary are overwritten on every bind, so they hold only the most recently bound group's
 * figures.
 */
package app.solvotor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import marketdata.BrokerSearchResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * Expandable adapter with three fixed groups: 0 is turnover rank, 1 is inflow rank, 2 is outflow
 * rank. Group indexes must match the section switch in getGroupView and the index passed to
 * setGroupData.
 */
class BrokerStockAdapter extends SectionedBaseAdapter {
	
	/**
	 * The outer list always has three entries, indexed by group position; the inner lists belong
	 * to the adapter and are refilled by setGroupData.
	 */
	private ArrayList<ArrayList<Map<String, String>>> groups;
	private String[] headerTexts;
	/**
	 * Static, so the value is shared by every adapter instance and is overwritten on each child
	 * bind rather than held per group.
	 */
	private static float maxAmount;
	
	/**
	 * Both are overwritten from row 0 of whichever group is being bound, so they never hold
	 * figures for more than one group at a time.
	 */
	private String flowSummary;
	private String turnoverSummary;

	public BrokerStockAdapter() {
		super();
		// Creating all three lists up front lets getCountForSection and setGroupData index 0 to 2
		// without null checks; headerTexts entries stay null until setGroupData sets them, so a
		// placeholder bound earlier passes null to setText.
		groups = new ArrayList<ArrayList<Map<String, String>>>();
		// One header text per group, shown as the placeholder message when that group has no rows.
		headerTexts=new String[3];
		for (int i = 0; i < 3; i++) {
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			groups.add(list);
		}
	}
	
	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		// A header view is inflated once and its holder kept in the tag; a recycled header reuses
		// the holder and only its texts are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.solvoTorHeader, null);
			GroupViewHolder viewholder = new GroupViewHolder();
			viewholder.titleText = (TransTextView) convertView.findViewById(ViewIds.headerTitle);
			// The holder's percentText is bound to the valueText view id and its valueText to the
			// averageText view id, so the labels below land in the value and average columns.
			viewholder.percentText = (TransTextView) convertView.findViewById(ViewIds.valueText);
			viewholder.valueText = (TransTextView) convertView.findViewById(ViewIds.averageText);
			convertView.setTag(viewholder);
		}
		GroupViewHolder viewholder = (GroupViewHolder) convertView.getTag();
		// A groupPosition outside 0 to 2 leaves a recycled header showing its previous texts.
		switch (groupPosition) {
		case 0:
			viewholder.titleText.setText(AppHelper.getString2(StringIds.turnoverRankTitle));
			viewholder.percentText.setText(AppHelper.getString2(StringIds.turnoverLabel));
			viewholder.valueText.setText(AppHelper.getString2(StringIds.turnoverAverageLabel));
			break;
		case 1:
			viewholder.titleText.setText(AppHelper.getString2(StringIds.inflowRankTitle));
			viewholder.percentText.setText(AppHelper.getString2(StringIds.inflowLabel));
			viewholder.valueText.setText(AppHelper.getString2(StringIds.flowAverageLabel));
			break;
		case 2:
			viewholder.titleText.setText(AppHelper.getString2(StringIds.outflowRankTitle));
			viewholder.percentText.setText(AppHelper.getString2(StringIds.outflowLabel));
			viewholder.valueText.setText(AppHelper.getString2(StringIds.flowAverageLabel));
			break;
		}
		
		return convertView;
	}

	class GroupViewHolder {
		private TransTextView titleText, valueText,percentText;
	}
	
	@Override
	public int getCountForSection(int groupPosition) {
		// An empty group still reports one child so the placeholder row with headerTexts can be
		// drawn; getChild must not be called for it.
		if (groups.get(groupPosition).size() > 0){
			return groups.get(groupPosition).size();
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getItemId(int groupPosition, int childPosition) {
		// Ids are only the child position, so rows in different groups share ids, and a row that
		// moves within its group changes id.
		return childPosition;
	}

	/**
	 * Cached in each inflated row's tag so the findViewById lookups run once per view rather than
	 * on every bind.
	 */
	class ChildViewHolder {
		private TransTextView titleText, nameText, 
			averageText, valueText, buyPercentText, sellPercentText;
		private ImageView flagImage;
		private View sellBar, buyBar;
		private LinearLayout sellBarLayout, buyBarLayout;
	}
	
	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
			convertView = inflater.inflate(ResourceIds.solvoTorItem, null);

			final ChildViewHolder viewholder = new ChildViewHolder();
			viewholder.titleText = (TransTextView) convertView.findViewById(ViewIds.messageText);
			viewholder.flagImage = (ImageView) convertView.findViewById(ViewIds.flagImage);
			viewholder.nameText = (TransTextView) convertView.findViewById(ViewIds.nameText);
			viewholder.averageText = (TransTextView) convertView.findViewById(ViewIds.averageText);
			viewholder.valueText = (TransTextView) convertView.findViewById(ViewIds.valueText);
			viewholder.buyPercentText = (TransTextView) convertView.findViewById(ViewIds.buyPercentText);
			viewholder.sellPercentText = (TransTextView) convertView.findViewById(ViewIds.sellPercentText);
			viewholder.buyBarLayout = (LinearLayout) convertView.findViewById(ViewIds.buyBarLayout);
			viewholder.sellBarLayout = (LinearLayout) convertView.findViewById(ViewIds.sellBarLayout);
			viewholder.buyBar = convertView.findViewById(ViewIds.buyBar);
			viewholder.sellBar = convertView.findViewById(ViewIds.sellBar);

			convertView.setTag(viewholder);
		}

		// The cast relies on every item view carrying the ChildViewHolder set when it was inflated
		// above.
		final ChildViewHolder viewholder = (ChildViewHolder) convertView.getTag();
		
		// Placeholder row: the list holds no maps, so only the message text is shown and the row
		// is made clickable.
		if (groups.get(groupPosition).size() == 0) {
			viewholder.titleText.setVisibility(View.VISIBLE);
			viewholder.titleText.setText(headerTexts[groupPosition]);
			// Every data view is cleared or hidden because a recycled stock row may be reused as
			// this placeholder.
			viewholder.nameText.setText("");
			viewholder.valueText.setText("");
			viewholder.averageText.setText("");
			viewholder.flagImage.setImageDrawable(null);
			viewholder.buyBar.setVisibility(View.GONE);
			viewholder.sellBar.setVisibility(View.GONE);
			viewholder.buyPercentText.setVisibility(View.GONE);
			viewholder.sellPercentText.setVisibility(View.GONE);
			convertView.setClickable(true);
			// Visibility is set back to VISIBLE because a recycled row may have been hidden by the
			// minus-sign rule at the end of the stock branch.
			convertView.setVisibility(View.VISIBLE);
		} else {
			// Row 0 is taken as the group summary; its turnover or flow is the scale for every bar
			// in the group.
			Map<String,String> summary = groups.get(groupPosition).get(0);
			// A missing key gives null here, which later makes Float.valueOf throw inside the try,
			// leaving amount at 0.
			turnoverSummary = summary.get("turnover");
			flowSummary = summary.get("flow");
			
			Map<String,String> map=groups.get(groupPosition).get(childPosition);
			
			String turnover = map.get("turnover");
			String flow = map.get("flow");
			String value = "";
			String name = "";
			if (groupPosition == 0) {
				// Double.valueOf throws on a missing or non-numeric field, which aborts this bind;
				// the feed is expected to always fill these keys.
				value = "$" + StringUtil.formatAbbreviatedUnits(Double.valueOf(map.get("turnover")), 3);
			} else {
				value = "$" + StringUtil.formatAbbreviatedUnits(Double.valueOf(map.get("flow")), 3);
			}
			String region = "";
			
			// buyShares and sellShares are used only for group 0, where they split the bar into
			// buy and sell parts.
			String buyValue = map.get("buyShares");
			String sellValue = map.get("sellShares");
			
			// The name follows the language setting, falling back to the English name when the
			// localized one is null or empty. Without a stock detail, name stays empty and region
			// stays "" so no flag is set.
			BrokerSearchResult stockSearchResult = DataLoadScreen.getStockDetail(map.get("code"), true);
			if (stockSearchResult != null) {
			
				if (SettingHelper.checkLan(SettingHelper.ENG)) {
					name = stockSearchResult.getEngName();
				} else if(SettingHelper.checkLan(SettingHelper.SC)) {
					name = stockSearchResult.getScName();
				} else {
					name = stockSearchResult.getTcName();
				}
				
				if (name == null || name.equals("")) {
					name = stockSearchResult.getEngName();
				}
				
				region = stockSearchResult.getRegion();
			}
			
			
			// A recycled row keeps its previous flag when the region matches none of these values.
			if (region.equals("CN")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagCn);
			} else if (region.equals("US")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagUs);
			} else if (region.equals("TW")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagTw);
			} else if (region.equals("EU")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagEu);
			} else if (region.equals("OTHERS")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagOthers);
			} else if (region.equals("HK")) {
				viewholder.flagImage.setImageResource(DrawableRes.flagHk);
			}
			
			viewholder.nameText.setText(name);
			viewholder.valueText.setText(value);
			// The average is prefixed with "$" as given; a missing key shows "$null" because of
			// string concatenation.
			viewholder.averageText.setText("$"+map.get("average"));
			
			AppHelper.resizeView(viewholder.flagImage, 15, 15);
			AppHelper.resizeView(viewholder.valueText, 80, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// These are the layouts' own params objects, so any weight not set below keeps its
			// value from the row this view showed before.
			LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams) viewholder.buyBarLayout.getLayoutParams();
			LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams) viewholder.sellBarLayout.getLayoutParams();
			
			float amount = 0;
			try {			
				// A parse failure leaves amount at 0, so the row's bar collapses to the minimum
				// width below.
				maxAmount = Float.valueOf(groupPosition == 0 ? turnoverSummary : flowSummary);
				amount = Float.valueOf(groupPosition == 0 ? turnover : flow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// bar lengths are scaled against the first (largest) row of the group
			if(childPosition==0){
				// Row 0 sets maxAmount to its own amount and gets a fixed 9:1 split instead of a
				// computed one.
				maxAmount = amount;
				buyParams.weight = 9;
				sellParams.weight = 1;
			} else {
				// When max is 0 the buy weight is left as it was on the recycled layout params.
				if(maxAmount != 0){
					// Example: amount 300 against maxAmount 1200 gives a buy weight of 300 × 10 /
					// 1200 = 2.5, and the sell weight becomes 7.5.
					buyParams.weight = amount *10 / maxAmount;
				}
				// The sell part takes the rest of 10, so an amount above maxAmount gives a buy
				// weight over 10 and a negative sell weight.
				sellParams.weight = 10 - buyParams.weight;
				// A near-zero weight gets a 3px width so a small bar is still visible.
				if (buyParams.weight < 0.05) {
					buyParams.width = 3;
				}
			}
			// Setting the params again makes each layout re-measure with its new weight.
			viewholder.buyBarLayout.setLayoutParams(buyParams);
			viewholder.sellBarLayout.setLayoutParams(sellParams);

			LinearLayout.LayoutParams buyBarParams = (LinearLayout.LayoutParams) viewholder.buyBar.getLayoutParams();
			LinearLayout.LayoutParams sellBarParams = (LinearLayout.LayoutParams) viewholder.sellBar.getLayoutParams();
			
			// Bar height scales with font scale and screen density, e.g. 1.0 × 15 × 2.0 gives
			// 30px.
			buyBarParams.height = (int) (AppHelper.getFontScale() * 15.0F * AppHelper.density);
			sellBarParams.height = (int) (AppHelper.getFontScale() * 15.0F * AppHelper.density);

			// Group 1 shows only the buy bar and group 2 only the sell bar, each at weight 1
			// inside its layout, with both percent labels hidden; group 0 matches no case here.
			switch (groupPosition) {
				//case 0: based on buy & sell shares
				case 1:
					buyBarParams.weight = 1;
					viewholder.buyBar.setLayoutParams(buyBarParams);
					viewholder.buyBar.setVisibility(View.VISIBLE);
					viewholder.sellBar.setVisibility(View.GONE);
					viewholder.buyPercentText.setVisibility(View.GONE);
					viewholder.sellPercentText.setVisibility(View.GONE);
					break;
				case 2:
					sellBarParams.weight = 1;
					viewholder.sellBar.setLayoutParams(sellBarParams);
					viewholder.sellBar.setVisibility(View.VISIBLE);
					viewholder.buyBar.setVisibility(View.GONE);
					viewholder.buyPercentText.setVisibility(View.GONE);
					viewholder.sellPercentText.setVisibility(View.GONE);
					break;
			}
			
			// Turnover rows split the bar by buy versus sell shares. With 30 bought and 10 sold,
			// buy is 75% and sell is 25%; the two always add to 100 after rounding. When both are
			// 0, buy stays 0 and sell becomes 100.
			if (groupPosition == 0) {
				// An empty or missing buyShares skips the split, leaving the bars and percent
				// texts as the recycled view had them.
				if (buyValue != null && !buyValue.equals("")) {
					double buy = Double.valueOf(buyValue);
					// sellShares must be present whenever buyShares is, since Double.valueOf on
					// null throws and aborts the bind.
					double sell = Double.valueOf(sellValue);
					double buyPercent = 0;
					
					if (buy != 0 || sell != 0){
						buyPercent = buy * 100 / (buy + sell);
					}
					
					// Adding 0.5 and truncating rounds half up for non-negative values, e.g. 62.5
					// becomes 63 and the sell part 37.
					int buyRoundPercent = (int) (buyPercent + 0.5);
					buyBarParams.weight = buyRoundPercent;
					viewholder.buyBar.setLayoutParams(buyBarParams);
					viewholder.buyBar.setVisibility(View.VISIBLE);
					viewholder.buyPercentText.setText(buyRoundPercent + "%");
					viewholder.buyPercentText.setVisibility(View.VISIBLE);
					sellBarParams.weight = 100 - buyRoundPercent;
					viewholder.sellBar.setLayoutParams(sellBarParams);
					viewholder.sellBar.setVisibility(View.VISIBLE);
					viewholder.sellPercentText.setText((100-buyRoundPercent) + "%");
					viewholder.sellPercentText.setVisibility(View.VISIBLE);
				}
			}
			// The percent text widths are set on every stock row, including groups 1 and 2 where
			// those texts are hidden.
			AppHelper.resizeView(viewholder.buyPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			AppHelper.resizeView(viewholder.sellPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Hiding the message text and making the row non-clickable undoes what a placeholder
			// bind may have set on this recycled view.
			viewholder.titleText.setVisibility(View.GONE);
			convertView.setClickable(false);
			
			// Rows whose formatted value holds a minus sign are hidden but keep their position in
			// the list.
			if (value.contains("-")) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public int getSectionCount() {
		// Always 3, the number of lists the constructor creates; nothing adds or removes groups
		// afterwards.
		return groups.size();
	}
	
	/**
	 * Replaces the contents of one group in place, so the adapter never holds the caller's list.
	 * The time text becomes that group's empty-state message.
	 */
	public void setGroupData(ArrayList<Map<String, String>> data, int index,
			String time) {
		
		// index must be 0 to 2, or groups.get throws; a null data makes addAll throw after the
		// group has already been cleared.
		groups.get(index).clear();
		groups.get(index).addAll(data);
		headerTexts[index]=time;
		// Called only after both the rows and the message text are updated, so a refresh started
		// here sees them together.
		notifyDataSetChanged();
		
	}
}

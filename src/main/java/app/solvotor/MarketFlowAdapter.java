/*
 * Feeds a pinned-header list with three fixed sections: turnover, buy flow and sell flow. Each
 * section is filled through setGroupData with rows of string maps keyed by name, turnover, flow,
 * average, buyShares and sellShares. Header and row views are inflated once and reused through
 * view holders kept in their tags. Each row shows an abbreviated dollar amount and a bar whose
 * length is scaled against the section's first row, and turnover rows also split a second bar by
 * buy and sell shares. An empty section still reports one row, which shows that section's empty
 * message.
 */
package app.solvotor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Map;

class MarketFlowAdapter extends SectionedBaseAdapter {
	/**
	 * Static, so every adapter instance shares it; holds the amount that row bar lengths are
	 * divided by, reread from the section's first row on each row bind.
	 */
	private static float maxAmount;
	/**
	 * One empty-list message per section, indexed by section position and set by setGroupData.
	 */
	private String[] emptyMessages = new String[3];
	/**
	 * Exactly three lists, made in the constructor, one per section: 0 turnover, 1 buy flow, 2
	 * sell flow; getSectionCount returns this size.
	 */
	private ArrayList<ArrayList<Map<String, String>>> groups = new ArrayList<ArrayList<Map<String, String>>>();
	/**
	 * Amounts of the current section's first row, copied here on each row bind and then parsed
	 * into maxAmount.
	 */
	private String totalTurnover, totalFlow;
	
	public MarketFlowAdapter() {
		for (int i = 0; i < 3; i++) {
			groups.add(new ArrayList<Map<String, String>>());
		}
	}
	
	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		
		// Child views are inflated and looked up only for a new header; a recycled view already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.flowGroupHeader, null);
			GroupViewHolder holder = new GroupViewHolder();
			holder.firstText = (TransTextView) convertView.findViewById(ViewIds.title);
			holder.secondText = (TransTextView) convertView.findViewById(ViewIds.value);
			holder.thirdText = (TransTextView) convertView.findViewById(ViewIds.average);
			convertView.setTag(holder);
		}
		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		switch (groupPosition) {
		case 0:
			holder.firstText.setText(AppHelper.getString2(StringIds.turnoverTitle));
			holder.secondText.setText(AppHelper.getString2(StringIds.turnoverHeader));
			holder.thirdText.setText(AppHelper.getString2(StringIds.turnoverAverageHeader));
			break;
		case 1:
			holder.firstText.setText(AppHelper.getString2(StringIds.buyFlowTitle));
			holder.secondText.setText(AppHelper.getString2(StringIds.buyFlowHeader));
			holder.thirdText.setText(AppHelper.getString2(StringIds.flowAverageHeader));
			break;
		case 2:
			holder.firstText.setText(AppHelper.getString2(StringIds.sellFlowTitle));
			holder.secondText.setText(AppHelper.getString2(StringIds.sellFlowHeader));
			holder.thirdText.setText(AppHelper.getString2(StringIds.flowAverageHeader));
			break;
		}
		return convertView;
		
	}
	
	@Override
	public int getCountForSection(int groupPosition) {
		// An empty section reports one row so that getItemView can draw its empty message in it.
		if (groups.get(groupPosition).size() > 0) {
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
		return childPosition;
	}
	
	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.flowChildItem, null);
			DetailViewHolder holder = new DetailViewHolder();
			holder.emptyText = (TransTextView) convertView.findViewById(ViewIds.emptyText);
			holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
			holder.nameText = (TransTextView) convertView.findViewById(ViewIds.name);
			holder.averageText = (TransTextView) convertView.findViewById(ViewIds.average);
			holder.valueText = (TransTextView) convertView.findViewById(ViewIds.value);
			holder.buyPercentText = (TransTextView) convertView.findViewById(ViewIds.buyPercent);
			holder.sellPercentText = (TransTextView) convertView.findViewById(ViewIds.sellPercent);
			holder.buyBarLayout = (LinearLayout) convertView.findViewById(ViewIds.buyBarLayout);
			holder.sellBarLayout = (LinearLayout) convertView.findViewById(ViewIds.sellBarLayout);
			holder.buyBar = convertView.findViewById(ViewIds.buyBar);
			holder.sellBar = convertView.findViewById(ViewIds.sellBar);
			convertView.setTag(holder);
		}
		
		float amout = 0;
		DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
		if (groups.get(groupPosition).size() != 0) {
			{
				// The section's first row is the reference that the other rows' bars are scaled
				// against.
				Map<String, String> item = groups.get(groupPosition).get(0);
				totalTurnover = item.get("turnover");
				totalFlow = item.get("flow");
			}
			Map<String, String> item = groups.get(groupPosition).get(childPosition);
			String turnover = item.get("turnover");
			String flow = item.get("flow");
			
			String buyShares = item.get("buyShares");
			String sellShares = item.get("sellShares");
			
			String text = null;
			if (groupPosition == 0) {
				text = "$" + StringUtil.formatAbbreviatedUnits(Double.valueOf(item.get("turnover")), 3);
			} else {
				text = "$" + StringUtil.formatAbbreviatedUnits(Double.valueOf(item.get("flow")), 3);
			}
			holder.icon.setVisibility(View.GONE);
			holder.nameText.setText(item.get("name"));
			holder.valueText.setText(text);
			holder.averageText.setText("$" + item.get("average"));
			AppHelper.resizeView(holder.valueText, 80, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			LinearLayout.LayoutParams buyBarLp = (LinearLayout.LayoutParams) holder.buyBarLayout.getLayoutParams();
			LinearLayout.LayoutParams sellBarLp = (LinearLayout.LayoutParams) holder.sellBarLayout.getLayoutParams();
			
			// A parse failure is only logged: amout stays 0 and maxAmount keeps the value it last
			// held, which may come from another row or another adapter.
			try {
				maxAmount = Float.valueOf(groupPosition == 0 ? totalTurnover : totalFlow);
				amout = Float.valueOf(groupPosition == 0 ? turnover : flow);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The first row gets a fixed 9 to 1 split. Other rows get a buy weight of amount * 10
			// / maxAmount and the rest of 10 as sell weight, so max 200 and amount 50 give 2.5 and
			// 7.5. A zero max keeps the buy weight the recycled params already had.
			if (childPosition == 0) {
				maxAmount = amout;
				buyBarLp.weight = 9;
				sellBarLp.weight = 1;
			} else {
				if (maxAmount != 0) {
					buyBarLp.weight = amout * 10 / maxAmount;
				}
				sellBarLp.weight = 10 - buyBarLp.weight;
				
				// A near-zero weight is given a 3-pixel width so that a tiny amount still shows a
				// sliver of bar.
				if (buyBarLp.weight < 0.05) {
					buyBarLp.width = 3;
				}
			}
			
			holder.buyBarLayout.setLayoutParams(buyBarLp);
			holder.sellBarLayout.setLayoutParams(sellBarLp);
			
			LinearLayout.LayoutParams buyBarLp2 = (LinearLayout.LayoutParams) holder.buyBar.getLayoutParams();
			LinearLayout.LayoutParams sellBarLp2 = (LinearLayout.LayoutParams) holder.sellBar.getLayoutParams();
			// Bar thickness is 15 units scaled by the font scale and screen density, so it grows
			// with the user's text size.
			buyBarLp2.height = (int) (15 * AppHelper.getFontScale() * AppHelper.density);
			sellBarLp2.height = (int) (15 * AppHelper.getFontScale() * AppHelper.density);
			double buyShs = 0, sellShs = 0;
			// Turnover rows split a bar by buy versus sell shares. Buy-flow rows show only the buy
			// bar and sell-flow rows only the sell bar, both without percentages.
			switch (groupPosition) {
			case 0:
				// Missing buy shares skip the split and leave the bars as the recycled view had
				// them.
				if (buyShares == null || buyShares.equals("")) break;
				buyShs = Double.valueOf(buyShares);
				sellShs = Double.valueOf(sellShares);
				// The buy share is rounded to a whole percent and sell takes the remainder, so the
				// two sum to 100. For example, 300 and 100 give 75% and 25%, and 2 and 1 give
				// 66.7, shown as 67% and 33%. No shares at all give 0% and 100%.
				double percent = (buyShs == 0 && sellShs == 0) ? 0 : buyShs * 100 / (buyShs + sellShs);
				int buy = (int) ((percent) + 0.5);
				buyBarLp2.weight = buy;
				holder.buyBar.setLayoutParams(buyBarLp2);
				holder.buyBar.setVisibility(View.VISIBLE);
				holder.buyPercentText.setText(buy + "%");
				holder.buyPercentText.setVisibility(View.VISIBLE);
				
				sellBarLp2.weight = 100 - buy;
				holder.sellBar.setLayoutParams(sellBarLp2);
				holder.sellBar.setVisibility(View.VISIBLE);
				holder.sellPercentText.setText((100 - buy) + "%");
				holder.sellPercentText.setVisibility(View.VISIBLE);
				
				break;
			case 1:
				buyBarLp2.weight = 1;
				holder.buyBar.setLayoutParams(buyBarLp2);
				holder.buyBar.setVisibility(View.VISIBLE);
				holder.sellBar.setVisibility(View.GONE);
				holder.buyPercentText.setVisibility(View.GONE);
				holder.sellPercentText.setVisibility(View.GONE);
				break;
			case 2:
				
				sellBarLp2.weight = 1;
				holder.sellBar.setLayoutParams(sellBarLp2);
				holder.sellBar.setVisibility(View.VISIBLE);
				holder.buyBar.setVisibility(View.GONE);
				holder.buyPercentText.setVisibility(View.GONE);
				holder.sellPercentText.setVisibility(View.GONE);
				break;
			}
			
			AppHelper.resizeView(holder.buyPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			AppHelper.resizeView(holder.sellPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.emptyText.setVisibility(View.GONE);
			convertView.setClickable(false);
			// rows with a negative amount are hidden
			if (text.contains("-")) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		} else {
			// The placeholder row clears every text, hides both bars and shows this section's
			// message. Visibility is reset because a recycled row may have been hidden for a
			// negative amount.
			convertView.setVisibility(View.VISIBLE);
			holder.nameText.setText("");
			holder.valueText.setText("");
			holder.averageText.setText("");
			holder.buyPercentText.setText("");
			holder.sellPercentText.setText("");
			holder.buyBar.setVisibility(View.GONE);
			holder.sellBar.setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.emptyText.setText(emptyMessages[groupPosition]);
			convertView.setClickable(true);
		}
		return convertView;
	}
	
	@Override
	public int getSectionCount() {
		return groups.size();
	}
	
	class GroupViewHolder {
		private TransTextView firstText;
		private TransTextView secondText;
		private TransTextView thirdText;
	}
	
	class DetailViewHolder {
		private ImageView icon;
		private TransTextView nameText;
		private TransTextView averageText;
		private TransTextView valueText;
		
		private TransTextView buyPercentText;
		private TransTextView sellPercentText;
		private LinearLayout buyBarLayout;
		private LinearLayout sellBarLayout;
		private View buyBar;
		private View sellBar;
		
		private TransTextView emptyText;
		
	}
	
	public void setGroupData(ArrayList<Map<String, String>> data, int groupPosition, String emptyMsg) {
		// Replaces the section's rows in place and stores its message, so groupPosition must be 0,
		// 1 or 2. notifyDataSetChanged makes the list rebind its visible headers and rows.
		groups.get(groupPosition).clear();
		groups.get(groupPosition).addAll(data);
		emptyMessages[groupPosition] = emptyMsg;
		notifyDataSetChanged();
	}
}

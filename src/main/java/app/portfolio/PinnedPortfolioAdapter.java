/*
 * Feeds a pinned-header sectioned list of held stock codes, where each section is a list of codes
 * and each code is looked up in a shared map of quote structs. getSectionHeaderView draws section
 * titles from parallel title and subtitle arrays. getItemView builds or reuses a row holder,
 * resets its texts, then binds quote fields through bindItem and, when a quantity is present,
 * position figures through bindPriceRow. What a row shows depends on the global watchlist mode, a
 * market filter and one selected section/child pair, which clearSelection switches off before a
 * redraw. Star icons come from a per-code drawable cache, with a loading bar standing in while one
 * is absent.
 */
package app.portfolio;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import app.resources.NetworkState;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import java.util.List;
import java.util.Map;

public class PinnedPortfolioAdapter extends SectionedBaseAdapter {

	/**
	 * Code-to-quote lookup; values are cast to PorDataStruct when a row is bound, so every
	 * non-null value must be of that type.
	 */
	private Map<String, Object> structMap;
	/**
	 * Icon cache keyed by code; a missing key makes the row show the loading bar instead of the
	 * star icon.
	 */
	private Map<String, Drawable> iconMap;
	/**
	 * One inner list of codes per section; section and child positions index straight into these
	 * lists.
	 */
	private List<List<String>> sections;
	/**
	 * Indexed by section position, so when set it needs an entry for every section that has
	 * children.
	 */
	private String[] headerTitles;
	/**
	 * Indexed by section position like the titles; when null the layout's own subtitle text stays.
	 */
	private String[] headerSubtitles;
	/**
	 * Captions for the four stat labels, read by index 0 to 3 when a row is first inflated, so it
	 * needs at least four entries.
	 */
	private String[] labels;
	private LayoutInflater inflater;

	@Override
	public View getSectionHeaderView(int pos, View view, ViewGroup parent) {
		View headerView = null;
		if (headersHidden) {
			headerView = new View(AppHelper.appContext);
		} else {
			// The size check on the whole list comes first so get(pos) is never called on an empty
			// list.
			if (sections.size() == 0 || sections.get(pos).size() == 0) {
				headerView = new View(AppHelper.appContext);
			} else {
				HeaderHolder holder = new HeaderHolder();

				headerView = inflater.inflate(ResourceIds.portfolioHeader, parent, false);
				holder.headerText = (TextView) headerView.findViewById(ViewIds.headerTitle);
				holder.headerValue = (TransTextView) headerView.findViewById(ViewIds.nameText);
				// Both header texts are forced to size 15 after inflation.
				com.talrotia.library.android.util.AppHelper.applyTextSize((TextView) holder.headerText, 15.0F);
				com.talrotia.library.android.util.AppHelper.applyTextSize(holder.headerValue, 15.0F);
				if (headerSubtitles != null) {
					holder.headerValue.setText(headerSubtitles[pos]);
				}
				if (headerTitles != null) {
					holder.headerText.setText(headerTitles[pos]);
				}
			}
		}

		return headerView;
	}

	@Override
	public int getCountForSection(int group) {
		if (group >= sections.size()) {
			return -1;
		}
		return sections.get(group).size();
	}

	@Override
	public Object getItem(int group, int child) {
		return null;
	}

	@Override
	public long getItemId(int group, int child) {
		int id = 0;
		for (int i = 0; i < group; i++) {
			id++;
			for (int j = 0; j < sections.get(i).size(); j++) {
				id++;
			}
		}
		return id + child + 1;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public View getItemView(int group, final int child, View view, ViewGroup parent) {
		ItemHolder holder = null;

		if (view == null) {

			view = inflater.inflate(ResourceIds.portfolioItem, parent, false);
			holder = new ItemHolder();

			holder.tagLayout = (LinearLayout) view.findViewById(ViewIds.itemContainer);
			holder.actionRow = view.findViewById(ViewIds.actionRow);
			holder.detailRow = view.findViewById(ViewIds.detailRow);
			holder.loadingBar = (ProgressBar) view.findViewById(ViewIds.loadingBar);
			holder.nameText = (TransTextView) view.findViewById(ViewIds.codeText);
			holder.titleText = (TransTextView) view.findViewById(ViewIds.stockName);
			holder.priceText = (TransTextView) view.findViewById(ViewIds.priceText);
			holder.changeViews = new TransTextView[]{
					(TransTextView) view.findViewById(ViewIds.changeText),
					(TransTextView) view.findViewById(ViewIds.changePercentText)
			};
			holder.iconContainer = (LinearLayout) view.findViewById(ViewIds.badgeContainer);
			holder.lotText = (TransTextView) view.findViewById(ViewIds.descriptionText);
			holder.tradeText = (TransTextView) view.findViewById(ViewIds.statusBadge);
			holder.changeText = (TransTextView) view.findViewById(ViewIds.pairText);
			holder.turnoverText = (TransTextView) view.findViewById(ViewIds.liveBadge);
			holder.flagIcon = (ImageView) view.findViewById(ViewIds.changeIcon);
			holder.rowFrame = view.findViewById(ViewIds.rowFrame);
			holder.starIcon = (ImageView) view.findViewById(ViewIds.starIcon);
			holder.priceLabels = new TransTextView[]{
					(TransTextView) view.findViewById(ViewIds.statLabel1),
					(TransTextView) view.findViewById(ViewIds.statLabel2),
					(TransTextView) view.findViewById(ViewIds.statLabel3),
					(TransTextView) view.findViewById(ViewIds.statLabel4)
			};
			holder.statLabels = new TransTextView[]{
					(TransTextView) view.findViewById(ViewIds.statValue1),
					(TransTextView) view.findViewById(ViewIds.statValue2),
					(TransTextView) view.findViewById(ViewIds.statValue3),
					(TransTextView) view.findViewById(ViewIds.statValue4)
			};
			// The captions do not vary per row, so they are set only when the row is first
			// inflated.
			for (int j = 0, len = holder.priceLabels.length; j < len; j++) {
				holder.priceLabels[j].setText(labels[j]);
			}
			holder.lastPriceText = (TransTextView) view.findViewById(ViewIds.detailValue1);
			holder.changeRateText = (TransTextView) view.findViewById(ViewIds.detailValue2);
			holder.ratioText = (TransTextView) view.findViewById(ViewIds.detailValue3);
			holder.volumeText = (TransTextView) view.findViewById(ViewIds.detailValue4);
			holder.selectedLayout = (LinearLayout) view.findViewById(ViewIds.selectedLayout);
			holder.actionButton = (Button) view.findViewById(ViewIds.actionButton);
			holder.normalLayout = (LinearLayout) view.findViewById(ViewIds.normalLayout);
			holder.starIcon.setOnClickListener(iconClickListener);
			holder.rowFrame.setOnClickListener(clickListener);
			holder.actionRow.setOnClickListener(clickListener);
			holder.detailRow.setOnClickListener(clickListener);
			holder.actionButton.setOnClickListener(buttonClickListener);
			// The same holder is tagged on each clickable part so the shared listeners can find
			// the row from whichever view was clicked.
			holder.rowFrame.setTag(holder);
			holder.actionRow.setTag(holder);
			holder.detailRow.setTag(holder);
			holder.actionButton.setTag(holder);
			view.setTag(holder);

		} else {
			holder = (ItemHolder) view.getTag();
		}

		// Long-press is attached only in watchlist mode 1 and removed otherwise, since a recycled
		// row may still hold the listener from an earlier bind.
		if (WatchlistManager.watchlistMode == 1) {
			holder.rowFrame.setOnLongClickListener(longClickListener);
		} else {
			holder.rowFrame.setOnLongClickListener(null);
		}

		// Set initial visibility
		setItemVisibility(true, holder);
		// setItemVisibility just made the action row visible, so this line has the final say:
		// shown only in watchlist mode 2.
		holder.actionRow.setVisibility(WatchlistManager.watchlistMode == 2 ? View.VISIBLE : View.GONE);
		// The detail row and change icon start hidden; bindItem and bindPriceRow reveal them when
		// the data calls for it.
		holder.detailRow.setVisibility(View.GONE);
		holder.flagIcon.setVisibility(View.GONE);

		// Get stock data
		String symbol = null;
		PorDataStruct stockData = null;

		if (sections != null && sections.size() != 0 && sections.get(group).size() != 0) {
			symbol = sections.get(group).get(child);
			// Show the cached icon, or a loading bar while it is missing
			if (holder.actionRow.getVisibility() == View.VISIBLE) {
				if (iconMap.containsKey(symbol)) {
					holder.starIcon.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
					holder.starIcon.setImageDrawable(iconMap.get(symbol));
				} else {
					// Without an active network the loading bar is not turned on, so neither icon
					// nor bar appears for an uncached code.
					if (NetworkState.isActive()) {
						holder.loadingBar.setVisibility(View.VISIBLE);
					}
					holder.starIcon.setVisibility(View.GONE);
					holder.starIcon.setImageDrawable(null);
				}
			}

			view.setOnClickListener(clickListener);
			holder.starIcon.setOnClickListener(iconClickListener);

			// The code and position are stored on the holder only when quote data exists; bindItem
			// compares these positions with the selection.
			if (structMap.get(symbol) != null) {
				stockData = (PorDataStruct) structMap.get(symbol);
				holder.code = stockData.getCode();
				holder.starIcon.setTag(stockData.getCode());
				holder.sectionIndex = group;
				holder.childIndex = child;
			}

			// Texts are cleared before binding so values from the row's previous code never remain
			// when the new quote leaves a field empty.
			clearItemViews(holder);

			// Configure item view
			if (stockData != null) {
				holder.nameText.setText(StockDisplayUtil.getCodeSuffix(stockData.getCode()));
				// A code rejected by the market filter keeps its code text but has its price,
				// change and badge views hidden.
				if (matchesFilter(stockData.getCode())) {
					bindItem(holder, stockData);
				} else {
					setItemVisibility(false, holder);
				}
			} else {
				clearItemViews(holder);
			}
		}

		return view;
	}

	/**
	 * Blanks every text the binders fill and drops badge children added by populateQuoteBadges;
	 * apart from the change icon it leaves visibility alone.
	 */
	private void clearItemViews(ItemHolder holder) {
		holder.nameText.setText("");
		holder.titleText.setText("");
		holder.priceText.setText("");
		holder.changeText.setText("");
		holder.lotText.setText("");
		holder.iconContainer.removeAllViews();
		for (TransTextView tv : holder.changeViews) {
			tv.setText("");
		}
		for (TransTextView tv : holder.statLabels) {
			tv.setText("");
		}
		holder.flagIcon.setVisibility(View.GONE);
		holder.lastPriceText.setText("");
		holder.changeRateText.setText("");
		holder.ratioText.setText("");
		holder.volumeText.setText("");
	}

	private void setItemVisibility(boolean visible, ItemHolder holder) {
		// Shows or hides the price, change and badge views as one group; getItemView shows them
		// again on every bind, so hiding for the filter never carries over to another code.
		int visibility = visible ? View.VISIBLE : View.GONE;
		holder.priceText.setVisibility(visibility);
		holder.changeText.setVisibility(visibility);
		holder.changeViews[0].setVisibility(visibility);
		holder.changeViews[1].setVisibility(visibility);
		holder.actionRow.setVisibility(visibility);
		holder.lotText.setVisibility(visibility);
		holder.iconContainer.setVisibility(visibility);
		holder.tradeText.setVisibility(visibility);
	}

	private void setRowBackground(PorDataStruct stock, LinearLayout layout, String symbol) {
		// Highlight type 0 always gets the primary color. Type 1 gets primary for market type 1,
		// or for market type 2 while session mode two is on, and secondary otherwise; e.g. type 1,
		// market 2, session mode off gives secondaryColor. Other highlight types leave the
		// background untouched.
		int marketType = AppHelper.resolveMarketType(symbol);
		if (stock.getHighlightType() == 0) {
			layout.setBackgroundColor(primaryColor);
		}
		if (stock.getHighlightType() == 1) {
			if (marketType == 2 && AppStateFlags.isSessionModeTwo()) {
				layout.setBackgroundColor(primaryColor);
			} else if (marketType == 1) {
				layout.setBackgroundColor(primaryColor);
			} else {
				layout.setBackgroundColor(secondaryColor);
			}
		}
	}

	// Every code passes unless filtering is on; then only the allowed markets pass
	private boolean matchesFilter(String symbol) {
		// Market type 0 always passes; type 1 needs panel mode two and type 2 needs session mode
		// two; any other type fails. Example: filter on, market type 1, panel mode off gives
		// false, so the row's figures are hidden.
		boolean matches = false;
		int marketType;
		marketType = AppHelper.resolveMarketType(symbol);
		matches = matches || (marketType == 1 && AppStateFlags.isPanelModeTwo());
		matches = matches || (marketType == 2 && AppStateFlags.isSessionModeTwo());
		matches = matches || (marketType == 0);
		return filterEnabled ? matches : true;
	}

	private void bindItem(ItemHolder holder, PorDataStruct stock) {
		// In English with a non-empty prefix, the prefix and name are joined by a space; otherwise
		// they are joined directly.
		String titleValue = SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(stock.getNamePrefix()) ? stock.getNamePrefix() + " " + stock.getName()
				: stock.getNamePrefix() + stock.getName();
		holder.titleText.setText(titleValue);
		setRowBackground(stock, holder.tagLayout, stock.getCode());
		AppHelper.setLiveBadge(holder.turnoverText, stock.getLiveStatus(), false);
		AppHelper.populateQuoteBadges(stock, holder.iconContainer, false);
		AppHelper.setStatusBadge(stock.getStatus(), holder.tradeText);
		// Sort mode 0 puts the description into the lot text; any other mode puts the name prefix
		// there.
		if (sortMode == 0) {
			AppHelper.setDescriptionText(true, stock.getDescription(), holder.lotText, true);
		} else {
			AppHelper.setDescriptionText(false, stock.getNamePrefix(), holder.lotText, true);
		}
		AppHelper.hideEmptyViews4(holder.tradeText, holder.iconContainer, holder.lotText, holder.turnoverText);
		// In sort mode 0 the previous close is passed to defaultIfEmpty alongside the price; other
		// modes show the raw price.
		String priceValue = sortMode == 0 ? StockDisplayUtil.defaultIfEmpty(stock.getPrice(), stock.getPreviousClose()) : stock.getPrice();
		holder.priceText.setText(priceValue);
		AppHelper.resizeView(holder.flagIcon, 15, 14);
		holder.changeText.setText(AppHelper.formatRange(stock.getBidPrice(), stock.getAskPrice()));
		holder.changeViews[0].setText(stock.getChg());
		holder.changeViews[1].setText(stock.getChgPercent());
		holder.statLabels[0].setText(stock.getTurnover());
		holder.statLabels[1].setText(stock.getVolume());
		holder.statLabels[2].setText(stock.getDayHigh());
		holder.statLabels[3].setText(stock.getDayLow());
		// The style array is read as [0] text color, [1] change drawable, [2] visibility;
		// setChangeIcon runs afterwards, so it has the final say over the change icon.
		cachedColors = com.talrotia.library.android.util.AppHelper.buildPriceStyle(AppHelper.appContext, stock.getChg());
		if (cachedColors != null) {
			holder.priceText.setTextColor((Integer) cachedColors[0]);
			holder.changeViews[0].setTextColor((Integer) cachedColors[0]);
			holder.changeViews[1].setTextColor((Integer) cachedColors[0]);
			holder.flagIcon.setImageDrawable((Drawable) cachedColors[1]);
			holder.flagIcon.setVisibility((Integer) cachedColors[2]);
		}
		QuoteMapper.setChangeIcon(stock.getChangeFlag(), holder.flagIcon);
		// Only the one selected position shows the selected layout, and only while select mode is
		// on; all other rows get the normal layout back, which also resets recycled rows.
		if (selectMode && selectedSection == holder.sectionIndex && selectedChild == holder.childIndex) {
			holder.selectedLayout.setVisibility(View.VISIBLE);
			holder.normalLayout.setVisibility(View.GONE);
		} else {
			holder.selectedLayout.setVisibility(View.GONE);
			holder.normalLayout.setVisibility(View.VISIBLE);
		}
		// Position figures need a quantity; without one the detail row stays hidden.
		if (!TextUtils.isEmpty(stock.getQuantity())) {
			bindPriceRow(holder, stock);
		} else {
			holder.detailRow.setVisibility(View.GONE);
		}
	}

	private void bindPriceRow(ItemHolder holder, PorDataStruct stock) {
		// Colors the profit/loss by its own value, then abbreviates it. Quantity, and price times
		// quantity, go through Double.valueOf, so both must be numeric or a NumberFormatException
		// is thrown. The percent shown is derived from calcProfitLoss over the cost value of
		// quantity and cost price; getProfitLossRatio only decides whether the text appears.
		String formattedValue = stock.getProfitLoss();
		Object[] colorValues = com.talrotia.library.android.util.AppHelper.buildPriceStyle(
				com.talrotia.library.android.util.AppHelper.appContext, formattedValue);
		cachedColors = colorValues;
		if (colorValues != null) {
			holder.lastPriceText.setTextColor((Integer) colorValues[0]);
		}
		String abbreviatedValue1 = formattedValue;
		if (!TextUtils.isEmpty(abbreviatedValue1)) {
			formattedValue = StringUtil.formatAbbreviatedUnits(Double.valueOf(abbreviatedValue1), 2, true);
		}
		String abbreviatedValue2 = StringUtil.formatAbbreviatedUnits(Double.valueOf(stock.getQuantity()), 2);
		String profitLoss = WatchlistManager.calcProfitLoss(stock);
		String percent = WatchlistManager.calcPercent(profitLoss, WatchlistManager.calcCostValue(stock.getQuantity(),
				stock.getCostPrice()));
		String formattedRatio = StringUtil.formatDecimalWithSign(percent, 2, true) + "%";
		// Cost price is shown with three decimals.
		String formattedBalance = StringUtil.formatFixed4(stock.getCostPrice(), 3);
		String pnlValue = WatchlistManager.multiplyStr(stock.getPrice(), stock.getQuantity());
		String formattedPnl = StringUtil.formatAbbreviatedUnits(Double.valueOf(pnlValue), 2);
		if (!TextUtils.isEmpty(stock.getProfitLoss()) && !TextUtils.isEmpty(stock.getProfitLossRatio())) {
			holder.lastPriceText.setText(formattedValue + "(" + formattedRatio + ")");
		} else {
			holder.lastPriceText.setText("");
		}
		holder.changeRateText.setText(formattedBalance);
		holder.ratioText.setText(formattedPnl);
		holder.volumeText.setText(abbreviatedValue2);
		// The detail row follows the same watchlist mode 2 rule as the action row.
		boolean show = WatchlistManager.watchlistMode == 2;
		holder.detailRow.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean isSelecting() {
		return selectMode;
	}

	/**
	 * Only the flag changes; the selected indices keep their values but bindItem checks selectMode
	 * first, so no row renders as selected.
	 */
	public void clearSelection() {
		selectMode = false;
		notifyDataSetChanged();
	}

	/**
	 * Selected position, read together with selectMode in bindItem; it is public and set from
	 * outside this adapter.
	 */
	public int selectedSection;
	public int selectedChild;
	private boolean selectMode;
	private int primaryColor, secondaryColor;
	private boolean headersHidden, filterEnabled;
	private int sortMode;
	/**
	 * Holds the style array most recently built by bindItem or bindPriceRow; it is shared across
	 * rows and overwritten on every bind.
	 */
	private Object[] cachedColors;
	private View.OnClickListener clickListener;
	private View.OnClickListener iconClickListener;
	private View.OnClickListener buttonClickListener;
	private View.OnLongClickListener longClickListener;

	/**
	 * Per-row view cache stored as the tag of the row and its clickable parts; code, sectionIndex
	 * and childIndex tie it back to the bound data.
	 */
	class ItemHolder {
		ProgressBar loadingBar;
		View rowFrame, actionRow, detailRow;
		LinearLayout tagLayout, iconContainer, selectedLayout, normalLayout;
		TransTextView nameText, titleText, priceText, changeText,
				turnoverText, tradeText, lotText, lastPriceText,
				changeRateText, ratioText, volumeText;
		TransTextView[] changeViews, priceLabels, statLabels;
		ImageView starIcon, flagIcon;
		Button actionButton;
		private String code;
		private int sectionIndex;
		private int childIndex;
	}

	class HeaderHolder {
		TextView headerText;
		TransTextView headerValue;
	}

}

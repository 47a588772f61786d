/*
 * Binds a list of sections, each a list of stock codes, to pinned-header list rows. getItemView
 * looks up each code's quote in dataMap and its icon in drawableMap, then either fills the row
 * through bindRow or blanks it through clearRow. Section headers come from getSectionHeaderView,
 * which returns a bare placeholder for hidden or empty sections. Row views are recycled through an
 * ItemHolder kept as the root's tag, so anything a bind does not rewrite stays from the row's
 * earlier use. The fields selecting, selectedGroup and selectedChild pick which of two panels a
 * row shows, and cancelSelecting clears selecting and rebinds every row.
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

import app.resources.LayoutIds;
import app.resources.NetworkState;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import java.util.List;
import java.util.Map;

public class SectionedStockAdapter extends SectionedBaseAdapter {
	/**
	 * Read only by bindRow. Mode 0 shows the quote description and a price with a previous-close
	 * fallback; any other value shows the name prefix and the raw nominal price.
	 */
	private int mode;
	private List<List<String>> sections;
	private Map<String,Object> dataMap;
	private Map<String, Drawable> drawableMap;
	private String[] headerTexts;
	private String[] subHeaderTexts;
	private LayoutInflater inflater;
	private String[] labels;
	private View.OnClickListener rowClickListener;
	private View.OnClickListener actionClickListener;
	private boolean hideHeaders;
	private View.OnClickListener plusClickListener;
	private View.OnLongClickListener longClickListener;
	private boolean selecting;
	private int oneTypeColor;
	private int zeroTypeColor;

	/**
	 * The sections and maps are kept by reference, not copied, so later changes to them show up on
	 * the next bind. The four captions follow the four stats bindRow writes.
	 */
	public SectionedStockAdapter(List<List<String>> sections, Map<String,Object> dataMap, Map<String, Drawable> drawableMap, LayoutInflater inflater) {
		this.sections = sections;
		this.dataMap = dataMap;
		this.drawableMap = drawableMap;
		this.inflater = inflater;
		labels = new String[]{AppHelper.getString2(StringIds.turnoverLabel), AppHelper.getString2(StringIds.volumeLabel),
				AppHelper.getString2(StringIds.peRatioLabel), AppHelper.getString2(StringIds.yieldLabel)};
	}

	/**
	 * Only change types 0 and 1 set a color. Any other type leaves whatever background the
	 * recycled row already had.
	 */
	private void setRowBackground(PorDataStruct temp, LinearLayout rowBG){
		if(temp.getChangeType() == 0){
			rowBG.setBackgroundColor(zeroTypeColor);
		}
		if(temp.getChangeType() == 1){
			rowBG.setBackgroundColor(oneTypeColor);
		}
	}

	/**
	 * Blanks a row whose code has no quote in dataMap. The arrow is hidden and its drawable
	 * dropped so no earlier quote's direction stays visible. The captions in leftStatsViews are
	 * not touched, since they are set once when the row is inflated.
	 */
	private void clearRow(ItemHolder holder) {
		holder.codeView.setText("");
		holder.nameView.setText("");
		holder.priceView.setText("");
		holder.rankView.setText("");
		holder.changeView.setText("");
		holder.tagContainer.removeAllViews();
		holder.arrowView.setVisibility(View.GONE);
		holder.arrowView.setImageDrawable(null);
		for(TransTextView chg: holder.changeViews){
			chg.setText("");
		}
		for(TransTextView right: holder.rightStatsViews){
			right.setText("");
		}
	}
	
	/**
	 * Overwritten on every bindRow, so it only holds the style of the most recently bound row.
	 * bindRow reads the text color at index 0, the arrow drawable at index 1 and the arrow
	 * visibility at index 2.
	 */
	private Object[] lastColorInfo;

	/**
	 * Fills one row's views from its quote d.
	 */
	private void bindRow(ItemHolder holder, PorDataStruct d) {
		setRowBackground(d, holder.rowLayout);
		AppHelper.setLiveBadge(holder.volumeView,d.getLimitFlag(),false);
		AppHelper.populateQuoteBadges(d, holder.tagContainer,false);
		AppHelper.setStatusBadge(d.getStatus(), holder.percentView);
		if(mode==0){
			AppHelper.setDescriptionText(true,d.getDescription(),holder.changeView,true);
		}else{
			AppHelper.setDescriptionText(false,d.getNamePrefix(),holder.changeView,true);
		}
		// Called only after the four views it receives have been filled by the badge and
		// description calls above.
		AppHelper.hideEmptyViews4(holder.percentView,holder.tagContainer,holder.changeView,holder.volumeView);
		holder.codeView.setText(StockDisplayUtil.getCodeSuffix(d.getCode()));
		// In the English setting with a non-empty prefix, the prefix and name are joined with a
		// space, for example "A" and "Bank" give "A Bank". Otherwise the two are concatenated
		// directly.
		String name = SettingHelper.checkLan(SettingHelper.ENG)&&!TextUtils.isEmpty(d.getNamePrefix())?d.getNamePrefix()+" "+d.getName():d.getNamePrefix()+d.getName();
		// In mode 0, StockDisplayUtil.defaultIfEmpty is given the previous close alongside the
		// nominal price. Other modes show the nominal price unchanged.
		String price = mode==0 ? StockDisplayUtil.defaultIfEmpty(d.getNominal(),d.getPreviousClose()) : d.getNominal();
		holder.nameView.setText(name);
		holder.priceView.setText(price);
		holder.rankView.setText(AppHelper.formatRange(d.getChg(),d.getChgPercent()));
		holder.changeViews[0].setText(d.getChg());
		holder.changeViews[1].setText(d.getChgPercent());
		holder.rightStatsViews[0].setText(d.getTurnover());
		holder.rightStatsViews[1].setText(d.getVolume());
		holder.rightStatsViews[2].setText(d.getPeRatio());
		holder.rightStatsViews[3].setText(d.getYield());
		// The same color goes to the price and to both change views, so all three always match. A
		// null result leaves the colors and arrow from the row's previous bind.
		lastColorInfo=AppHelper.buildPriceStyle(AppHelper.appContext, d.getChg());
		if(lastColorInfo!=null){
			holder.priceView.setTextColor((Integer) lastColorInfo[0]);
			holder.changeViews[0].setTextColor((Integer) lastColorInfo[0]);
			holder.changeViews[1].setTextColor((Integer) lastColorInfo[0]);
			holder.arrowView.setImageDrawable((Drawable) lastColorInfo[1]);
			holder.arrowView.setVisibility((Integer) lastColorInfo[2]);
			AppHelper.resizeView(holder.arrowView, 15, 14);
		}
		// This call runs after the style block, so anything it sets on arrowView takes precedence
		// over the drawable and visibility set above.
		QuoteMapper.setChangeIcon(d.getChangeFlag(), holder.arrowView);
		// The front panel shows only while selecting and only on the row whose recorded section
		// and child match selectedGroup and selectedChild. Every other row shows the back panel.
		if(selecting && selectedGroup == holder.sectionIndex && selectedChild == holder.childIndex){
			holder.frontPanel.setVisibility(View.VISIBLE);
			holder.backPanel.setVisibility(View.GONE);
		} else {
			holder.frontPanel.setVisibility(View.GONE);
			holder.backPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Built fresh for each header and not stored as a tag, because headers are inflated anew on
	 * every call.
	 */
	class HeaderHolder {
		TextView titleView;
		TransTextView subtitleView;
	}
	
	/**
	 * Per-row cache of view lookups. It is stored as the tag of the root, the swipe target, the
	 * row target and the action button, so their click listeners can reach the row. sectionIndex
	 * and childIndex record the position the row last bound a quote for and feed the selection
	 * check in bindRow.
	 */
	class ItemHolder {
		TransTextView codeView;
		TransTextView nameView;
		TransTextView priceView;
		TransTextView rankView;
		TransTextView changeView;
		TransTextView volumeView;
		TransTextView percentView;
		LinearLayout tagContainer;
		LinearLayout rowLayout;
		TransTextView[] changeViews;
		ImageView arrowView;
		TransTextView[] leftStatsViews;
		TransTextView[] rightStatsViews;
		View rowTarget;
		ProgressBar progressView;
		ImageView actionIcon;
		LinearLayout frontPanel;
		LinearLayout backPanel;
		Button actionButton;
		View swipeTarget;
		String stockCode;
		private int sectionIndex;
		private int childIndex;
	}

	@Override
	public View getSectionHeaderView(int groupPosition, View root, ViewGroup parent) {
		// Hidden headers and empty sections get a plain, zero-content View, so they take no
		// visible space. The recycled root is never reused: each call builds or inflates a new
		// view.
		if(hideHeaders||sections.get(groupPosition).size()==0){
			root = new View(AppHelper.appContext);
		} else {
			HeaderHolder holder = new HeaderHolder();
			root = inflater.inflate(LayoutIds.sectionHeader, parent, false);
			holder.titleView = (TextView) root.findViewById(ViewIds.headerTitle);
			holder.subtitleView = (TransTextView) root.findViewById(ViewIds.headerSubtitle);
			AppHelper.applyTextSize(holder.titleView, 15.0F);
			AppHelper.applyTextSize(holder.subtitleView, 15.0F);
			// The subtitle is set only when the array has an entry for this section; otherwise the
			// inflated layout's own text stays.
			if(subHeaderTexts!=null&&subHeaderTexts.length>groupPosition){
				holder.subtitleView.setText(subHeaderTexts[groupPosition]);
			}
			if(headerTexts !=null){
				holder.titleView.setText(headerTexts[groupPosition]);
			}
		}
		return root;
	}

	@Override
	public int getCountForSection(int groupPosition) {
		// Returns -1 for a position past the last section instead of throwing.
		if(groupPosition >= sections.size()){
			return -1;
		}
		return sections.get(groupPosition).size();
	}

	@Override
	public Object getItem(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getItemId(int groupPosition, int childPosition) {
		// The position is counted as if headers and rows formed one flat list: one slot per
		// earlier header plus each earlier child. The result is then offset by one. Example: with
		// sections of sizes 2 and 3, group 1 child 0 gives 1 + 2 = 3, plus 0, plus 1, so the id is
		// 4.
		int pos = 0;
		for(int i =0; i < groupPosition; i++){
			pos += 1;
			for(int j =0;j < sections.get(i).size();j++){
				pos +=1;
			}
		}
		pos = pos + childPosition;
		return pos + 0 + 1;
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View root,
			ViewGroup parent) {
		ItemHolder holder;
		// Views are looked up once per inflated row. Later binds reuse the holder taken from the
		// root's tag.
		if (root == null) {
			root = inflater.inflate(LayoutIds.sectionStockRow,parent, false);
			holder = new ItemHolder();
			holder.rowLayout = (LinearLayout) root.findViewById(ViewIds.rowLayout);
			holder.rowTarget = root.findViewById(ViewIds.actionArea);
			holder.progressView=(ProgressBar) root.findViewById(ViewIds.progress);
			holder.codeView = (TransTextView) root.findViewById(ViewIds.code);
			holder.nameView = (TransTextView) root.findViewById(ViewIds.name);
			holder.priceView = (TransTextView) root.findViewById(ViewIds.price);
			holder.changeViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.chg),(TransTextView) root.findViewById(ViewIds.chgPercent)};
			holder.tagContainer=(LinearLayout)root.findViewById(ViewIds.tagContainer);
			holder.changeView = (TransTextView) root.findViewById(ViewIds.description);
			holder.percentView = (TransTextView) root.findViewById(ViewIds.statusBadge);
			holder.rankView = (TransTextView) root.findViewById(ViewIds.extraInfo);
			holder.volumeView = (TransTextView) root.findViewById(ViewIds.liveBadge);
			holder.arrowView = (ImageView) root.findViewById(ViewIds.arrow);
			holder.swipeTarget = root.findViewById(ViewIds.rowContent);
			holder.actionIcon = (ImageView) root.findViewById(ViewIds.addButton);
			holder.leftStatsViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.statLabel1),
					(TransTextView) root.findViewById(ViewIds.statLabel2),
					(TransTextView) root.findViewById(ViewIds.statLabel3),
					(TransTextView) root.findViewById(ViewIds.statLabel4)};
			holder.rightStatsViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.statValue1),
					(TransTextView) root.findViewById(ViewIds.statValue2),
					(TransTextView) root.findViewById(ViewIds.statValue3),
					(TransTextView) root.findViewById(ViewIds.statValue4)};
			// The captions come from labels in the constructor's order, so they line up with the
			// turnover, volume, P/E and yield values bindRow writes into rightStatsViews.
			int len = holder.leftStatsViews.length;
			for(int i = 0; i < len; i++){
				holder.leftStatsViews[i].setText(labels[i]);
			}
			holder.frontPanel = (LinearLayout) root.findViewById(ViewIds.frontPanel);
			holder.actionButton = (Button) root.findViewById(ViewIds.actionButton);
			holder.backPanel = (LinearLayout) root.findViewById(ViewIds.backPanel);
			// The listener fields are read only at inflate time, so a row inflated earlier keeps
			// the listener present at that moment.
			holder.actionIcon.setOnClickListener(plusClickListener);
			holder.swipeTarget.setOnClickListener(rowClickListener);
			holder.rowTarget.setOnClickListener(rowClickListener);
			holder.actionButton.setOnClickListener(actionClickListener);
			holder.swipeTarget.setTag(holder);
			holder.rowTarget.setTag(holder);
			holder.actionButton.setTag(holder);
			root.setTag(holder);
		}else {
			holder = (ItemHolder)root.getTag();
		}
		
		// The listener is reset on every bind because recycled rows may have gained it under an
		// earlier watchlist mode.
		if(WatchlistManager.watchlistMode == 1){
			holder.swipeTarget.setOnLongClickListener(longClickListener);
		} else {
			holder.swipeTarget.setOnLongClickListener(null);
		}
		
		// The action area shows only in watchlist mode 2, and the icon or progress logic below
		// runs only then.
		holder.rowTarget.setVisibility(WatchlistManager.watchlistMode == 2 ? View.VISIBLE : View.GONE);
		
		String code = sections.get(groupPosition).get(childPosition);
		// With a cached drawable the icon shows and the spinner hides. Without one the icon is
		// cleared, and the spinner is turned on only while the network is active.
		if(holder.rowTarget.getVisibility()==View.VISIBLE){
			if (drawableMap.containsKey(code)) {
				holder.actionIcon.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.GONE);
				holder.actionIcon.setImageDrawable(drawableMap.get(code));
			} else {
				if (NetworkState.isActive()) {
					holder.progressView.setVisibility(View.VISIBLE);
				}
				holder.actionIcon.setVisibility(View.GONE);
				holder.actionIcon.setImageDrawable(null);
			}
		}
		PorDataStruct temp = null;
		// The holder's code and indexes are updated only when a quote exists for this code.
		if (dataMap.get(code) != null) {
			temp = (PorDataStruct) dataMap.get(code);
			holder.stockCode = temp.getCode();
			holder.actionIcon.setTag(temp.getCode());
			holder.sectionIndex = groupPosition;
			holder.childIndex = childPosition;
		}

		if (temp != null) {
			bindRow(holder, temp);
		} else {
			clearRow(holder);
		}
		return root;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	public boolean isSelecting() {
		return selecting;
	}

	public int selectedGroup;
	public int selectedChild;

	/**
	 * Clearing the flag and notifying makes every visible row rebind and return to its back panel.
	 */
	public void cancelSelecting() {
		this.selecting = false;
		notifyDataSetChanged();
	}

}

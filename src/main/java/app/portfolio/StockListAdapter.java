/*
 * Binds a flat list of stock codes to quote rows. getView looks up each code's quote in dataMap
 * and its icon in drawableMap, then fills or blanks the row through a ViewHolder kept as the
 * root's tag. The mode given to setMode picks each row's description, price rule and fourth
 * statistic, and the chart argument used by addClickListener. Tapping a row starts loading its
 * code through the app navigator, and tapping the add button opens a chart for the code stored in
 * that button's tag.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.NetworkState;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter extends GenericListAdapter<String> {
	/**
	 * The constructor replaces both of these initial maps with the caller's maps, kept by
	 * reference, so entries added later show up on the next getView.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
	private int mode;
	/**
	 * Captions for the four stat rows. They are copied into leftStatsViews only when a row is
	 * inflated.
	 */
	private String[] labels = new String[4];
	private int defaultColorRes = ColorIds.defaultText;
	/**
	 * Resolved once in the constructor. It resets the price and change colors on rows that have no
	 * quote.
	 */
	int defaultColor;
	private View.OnClickListener stockClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View to) {
			// The root view's tag is its ViewHolder, so the code is the one from that row's latest
			// bind. Nothing happens when no navigator exists or the code is empty.
			ViewHolder vh = (ViewHolder)to.getTag();
			if(AppHelper.getNavigator() != null && !TextUtils.isEmpty(vh.stockCode)){
				AppHelper.getNavigator().setLoading(vh.stockCode,true);
			}
		}
	};
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View to) {
			// The add button's tag is set to the row's code on every bind. The chart gets one
			// fixed argument for modes 1 and 2 and another for every other mode.
			String code = (String)to.getTag();
			if(!TextUtils.isEmpty(code)){
				AppHelper.isChartBackNav = true;
				AppHelper.openChart(AppHelper.currentActivity, code, (mode==1 || mode==2)?"I5":"I5A");
			}
		}
	};

	public StockListAdapter(List<String> symList,Map<String, Object> dataMap,Map<String, Drawable> drawableMap) {
		// The symbols replace the inherited items list's contents. The four captions start with
		// the mode-0 fourth label until setMode changes it.
		items.clear();
		items.addAll(symList);
		this.dataMap = dataMap;
		this.drawableMap=drawableMap;
		defaultColor = AppHelper.appResources.getColor(defaultColorRes);
		labels[0]= AppHelper.getString2(StringIds.turnoverLabel);
		labels[1]= AppHelper.getString2(StringIds.volumeLabel);
		labels[2]= AppHelper.getString2(StringIds.peRatioLabel);
		labels[3]= AppHelper.getString2(StringIds.lastStatLabel);
	}
	
	/**
	 * Modes 1 and 2 label the fourth stat as yield and mode 0 as market cap; other values keep the
	 * previous caption. Rows already inflated keep their old captions until they are inflated
	 * again.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch(mode){
		case 1:
			labels[3]= AppHelper.getString2(StringIds.yieldLabel);
			break;
		case 2:
			labels[3]= AppHelper.getString2(StringIds.yieldLabel);
			break;
		case 0:
			labels[3]= AppHelper.getString2(StringIds.lastStatLabel);
			break;
		}
	}

	/**
	 * turnoverView is bound to the extraInfo view and receives the change range. volumeView is
	 * bound to the status badge and peView to the live badge.
	 */
	class ViewHolder {
		TextView rankView;
		TransTextView codeView;
		TransTextView nameView;
		TransTextView lastView;
		TransTextView turnoverView;
		TransTextView changeView;
		TransTextView volumeView;
		TransTextView peView;
		LinearLayout tagContainer;
		TransTextView[] changeViews;
		ImageView arrowView;
		TransTextView[] leftStatsViews;
		TransTextView[] rightStatsViews;
		View rowTarget;
		View swipeTarget;
		ImageView addButtonView;
		ProgressBar progressView;
		String stockCode;
	}

	@Override
	public View getView(int pos, View root, ViewGroup container) {
		ViewHolder holder;
		int defaultDirectionColorRes;
		if (root == null) {
			root = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.stockRow,container, false);
			holder = new ViewHolder();
			holder.rankView = (TextView) root.findViewById(ViewIds.rank);
			holder.rowTarget = root.findViewById(ViewIds.actionArea);
			holder.codeView = (TransTextView) root.findViewById(ViewIds.code);
			holder.nameView = (TransTextView) root.findViewById(ViewIds.name);
			holder.lastView = (TransTextView) root.findViewById(ViewIds.price);
			holder.changeViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.chg),(TransTextView) root.findViewById(ViewIds.chgPercent)};
			holder.tagContainer=(LinearLayout)root.findViewById(ViewIds.tagContainer);
			holder.changeView = (TransTextView) root.findViewById(ViewIds.description);
			holder.turnoverView = (TransTextView) root.findViewById(ViewIds.extraInfo);
			holder.volumeView = (TransTextView) root.findViewById(ViewIds.statusBadge);
			holder.peView = (TransTextView) root.findViewById(ViewIds.liveBadge);			
			
			holder.arrowView = (ImageView) root.findViewById(ViewIds.arrow);
			holder.swipeTarget = root.findViewById(ViewIds.rowContent);
			holder.addButtonView = (ImageView) root.findViewById(ViewIds.addButton);
			holder.progressView=(ProgressBar) root.findViewById(ViewIds.progress);
			holder.leftStatsViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.statLabel1),
					(TransTextView) root.findViewById(ViewIds.statLabel2),
					(TransTextView) root.findViewById(ViewIds.statLabel3),
					(TransTextView) root.findViewById(ViewIds.statLabel4)};
			holder.rightStatsViews = new TransTextView[]{(TransTextView) root.findViewById(ViewIds.statValue1),
					(TransTextView) root.findViewById(ViewIds.statValue2),
					(TransTextView) root.findViewById(ViewIds.statValue3),
					(TransTextView) root.findViewById(ViewIds.statValue4)};
			// The two theme colors fall back to white when the attribute is missing. The
			// TypedArray is recycled right after the code and name colors are applied.
			TypedArray a =AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.listTextColor,AttrIds.listTextColorSecondary});
			int size = holder.leftStatsViews.length;
			for(int i = 0; i < size; i++){
				holder.leftStatsViews[i].setText(labels[i]);
			}
			holder.codeView.setTextColor(a.getColor(0, Color.WHITE));
			holder.nameView.setTextColor(a.getColor(0, Color.WHITE));
			a.recycle();
			holder.addButtonView.setOnClickListener(addClickListener);
			// The row click goes on the root itself, whose tag carries the holder that
			// stockClickListener reads.
			root.setOnClickListener(stockClickListener);
			root.setTag(holder);
		} else {
			holder = (ViewHolder) root.getTag();
		}
		
		// The action area shows only when QuoteMapper.styleIndex is 1, and the icon or progress
		// logic below runs only then.
		holder.rowTarget.setVisibility(QuoteMapper.styleIndex==1 ? View.VISIBLE :View.GONE);
		// Hidden on every bind so a recycled row shows an arrow only if the style or the change
		// icon below turns it back on.
		holder.arrowView.setVisibility(View.GONE);
		String code = items.get(pos);
		if(holder.rowTarget.getVisibility()==View.VISIBLE){
			if (drawableMap.containsKey(code)) {
				holder.addButtonView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.GONE);
				holder.addButtonView.setImageDrawable(drawableMap.get(code));
			} else {
				if (NetworkState.isActive()) {
					holder.progressView.setVisibility(View.VISIBLE);
				}
				holder.addButtonView.setVisibility(View.GONE);
				holder.addButtonView.setImageDrawable(null);
			}
		}
		// Set for every row, even one with no quote, so both click listeners act on the code at
		// this position.
		holder.stockCode = code;
		holder.addButtonView.setTag(code);
		PorDataStruct temp = null;
		if (dataMap.get(code) != null) {
			temp = (PorDataStruct) dataMap.get(code);
		}
		
		if(temp != null){
			AppHelper.setLiveBadge(holder.peView,temp.getLimitFlag(),false);
			AppHelper.populateQuoteBadges(temp, holder.tagContainer,false);
			AppHelper.setStatusBadge(temp.getStatus(), holder.volumeView);
			// Modes 1 and 2 show the quote description; any other mode shows the name prefix.
			if(mode==1 || mode==2){
				AppHelper.setDescriptionText(true,temp.getDescription(),holder.changeView,true);
			}else{
				AppHelper.setDescriptionText(false,temp.getNamePrefix(),holder.changeView,true);
			}
			AppHelper.hideEmptyViews4(holder.volumeView,holder.tagContainer, holder.changeView,holder.peView);
			
	        //_row1
			holder.codeView.setText(StockDisplayUtil.getCodeSuffix(temp.getCode()));
			String name = SettingHelper.checkLan(SettingHelper.ENG)&&!TextUtils.isEmpty(temp.getNamePrefix())?temp.getNamePrefix()+" "+temp.getName():temp.getNamePrefix()+temp.getName();
			holder.nameView.setText(name);
			// Modes 1 and 2 give StockDisplayUtil.defaultIfEmpty the previous close alongside the
			// nominal price. Other modes show the nominal price as is.
			String last = (mode==1 || mode==2)?StockDisplayUtil.defaultIfEmpty(temp.getNominal(),temp.getPreviousClose()):temp.getNominal();
			holder.lastView.setText(last);
			AppHelper.resizeView(holder.arrowView, 15, 14);
			//_row2
			holder.turnoverView.setText(AppHelper.formatRange(temp.getChg(),temp.getChgPercent()));
			holder.changeViews[0].setText(temp.getChg());
			holder.changeViews[1].setText(temp.getChgPercent());
			//_statistics
			holder.rightStatsViews[0].setText(temp.getTurnover());
			holder.rightStatsViews[1].setText(temp.getVolume());
			
			// The third stat is always P/E. The fourth is yield in modes 1 and 2 and market cap in
			// mode 0, matching the captions from setMode. Any other mode leaves both values from
			// the row's previous bind.
			switch (mode) {
			case 1:
				holder.rightStatsViews[2].setText(temp.getPeRatio());
				holder.rightStatsViews[3].setText(temp.getYield());
				break;
			case 2:
				holder.rightStatsViews[2].setText(temp.getPeRatio());
				holder.rightStatsViews[3].setText(temp.getYield());
				break;
			case 0:
				holder.rightStatsViews[2].setText(temp.getPeRatio());
				holder.rightStatsViews[3].setText(temp.getMarketCap());
				break;
			}
			
			// Index 0 is the text color for the price and both change views, index 1 the arrow
			// drawable and index 2 the arrow visibility. A null result leaves the arrow hidden.
			lastColorInfo=AppHelper.buildPriceStyle(AppHelper.appContext, temp.getChg());
			if(lastColorInfo!=null){
				holder.lastView.setTextColor((Integer) lastColorInfo[0]);
				holder.changeViews[0].setTextColor((Integer) lastColorInfo[0]);
				holder.changeViews[1].setTextColor((Integer) lastColorInfo[0]);
				holder.arrowView.setImageDrawable((Drawable) lastColorInfo[1]);
				holder.arrowView.setVisibility((Integer) lastColorInfo[2]);
			}
			
			// This call runs after the style, so anything it sets on the arrow takes precedence.
			QuoteMapper.setChangeIcon(temp.getChangeFlag(), holder.arrowView);
			
			// Unless the connect flag is exactly "P", the rank background follows the type flag:
			// "C" and "E" each have their own color resource, and anything else uses the default.
			if(StringUtil.isBlankOrNull(temp.getConnectFlag())||!"P".equals(temp.getConnectFlag())){
				String typeFlag;
				if(mode == 2){
					typeFlag = temp.getTypeFlag();
				}else{
					typeFlag = temp.getTypeFlag();
				}
				if ("C".equals(typeFlag)) {
					defaultDirectionColorRes = ColorIds.rankTypeC;
				} else if ("E".equals(typeFlag)) {
					defaultDirectionColorRes = ColorIds.rankTypeE;
				} else {
					defaultDirectionColorRes = ColorIds.rankDefault;
				}
				holder.rankView.setBackgroundResource(defaultDirectionColorRes);
			}else{
				// Rows whose connect flag is "P" get one fixed background color regardless of
				// type.
				holder.rankView.setBackgroundColor(-7235094);
			}
		}else{
			holder.codeView.setText("");
			holder.nameView.setText("");
			holder.lastView.setText("");
			holder.turnoverView.setText("");
			holder.changeView.setText("");
			holder.volumeView.setText("");
			holder.tagContainer.removeAllViews();
			// Colors are reset here because the bound branch may have set quote-dependent colors
			// on this recycled row.
			holder.lastView.setTextColor(defaultColor);
			holder.arrowView.setVisibility(View.GONE);
			for (int i = 0, size = holder.changeViews.length; i < size; i++) {
				holder.changeViews[i].setTextColor(defaultColor);
				holder.changeViews[i].setText("");
			}
			for (int i = 0, size = holder.rightStatsViews.length; i < size; i++) {
				holder.rightStatsViews[i].setText("");
			}
		}
		
		return root;
	}
	
	/**
	 * Shared by all rows and overwritten on each bound row, so it only holds the style of the last
	 * row drawn.
	 */
	Object[] lastColorInfo = null;

}

/*
 * Binds a flat list of quote codes to stock rows whose third and fourth detail columns depend on a
 * sort mode. The constructor copies the codes into the inherited items list and keeps the caller's
 * quote and logo maps. setSortMode stores the mode and sets the matching column titles, and
 * getView fills each row from the quote struct for its code, picking the detail values by the same
 * mode. Rows are reused through a StockRowHolder kept in the view's tag, and the click listeners
 * read the bound code back from it or the logo's tag.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.market2.StructUpdater;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.NetworkState;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter2 extends GenericListAdapter<String> {
	/**
	 * Four column labels; slots 2 and 3 are rewritten by setSortMode and, in mode 1, by getView
	 * for each row.
	 */
	private String[] columnTitles = new String[4];
	private int defaultColorAttr = ColorIds.defaultTextColor;
	/**
	 * Chooses which fields fill detail columns 2 and 3; getView and setSortMode handle only 0 to
	 * 4.
	 */
	private int sortMode;
	/**
	 * Both maps are replaced by the caller's in the constructor, so entries the caller adds later
	 * appear on the next bind.
	 */
	private Map<String, Object> quoteData = new HashMap<String, Object>();
	private Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

	public StockListAdapter2(List<String> data, Map<String, Object> quoteData, Map<String, Drawable> drawableCache) {
		// Copies the codes rather than keeping the list, so later changes to data are not seen
		// here.
		items.clear();
		items.addAll(data);
		this.quoteData = quoteData;
		this.drawableCache = drawableCache;
		// Mode 0 matches the titles set below, the same ones setSortMode gives for mode 0.
		sortMode = 0;

		defaultColor = AppHelper.resolveColor(defaultColorAttr);
		columnTitles[0] = AppHelper.getString2(StringIds.turnoverTitle);
		columnTitles[1] = AppHelper.getString2(StringIds.volumeTitle);
		columnTitles[2] = AppHelper.getString2(StringIds.peRatioTitle);
		columnTitles[3] = AppHelper.getString2(StringIds.yieldTitle);
	}

	/**
	 * Only columns 2 and 3 change with the mode. A mode outside 0 to 4 is stored but leaves the
	 * titles as they were, and getView then writes nothing into detail columns 2 and 3. The list
	 * is not notified here, so rows change only when next bound.
	 */
	public void setSortMode(int mode) {
		sortMode = mode;
		switch (mode) {
			case 0:
				columnTitles[2] = AppHelper.getString2(StringIds.peRatioTitle);
				columnTitles[3] = AppHelper.getString2(StringIds.yieldTitle);
				break;
			case 3:
				columnTitles[2] = AppHelper.getString2(StringIds.secondaryRatioTitle);
				columnTitles[3] = AppHelper.getString2(StringIds.peRatioTitle);
				break;
			case 4:
				columnTitles[2] = AppHelper.getString2(StringIds.yieldTitle);
				// In mode 4 the fourth column is titled with peRatioAltTitle while getView fills
				// it from getPeRatio.
				columnTitles[3] = AppHelper.getString2(StringIds.peRatioAltTitle);
				break;
			case 2:
				columnTitles[2] = AppHelper.getString2(StringIds.detailValueTitle);
				columnTitles[3] = AppHelper.getString2(StringIds.detailExtraTitle);
				break;
			// These mode 1 titles are only a starting value; getView replaces them per row
			// depending on whether the code is a warrant.
			case 1:
				columnTitles[2] = AppHelper.getString2(StringIds.detailValueTitle);
				columnTitles[3] = AppHelper.getString2(StringIds.detailAltTitle);
				break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockRowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.stockRowLayout, parent, false);
			holder = new StockRowHolder();
			holder.groupView = convertView.findViewById(ViewIds.logoGroup);
			holder.codeText = (TransTextView) convertView.findViewById(ViewIds.code);
			holder.nameText = (TransTextView) convertView.findViewById(ViewIds.name);
			holder.lastPriceText = (TransTextView) convertView.findViewById(ViewIds.lastPrice);
			holder.changeTexts = new TransTextView[]{
					(TransTextView) convertView.findViewById(ViewIds.change),
					(TransTextView) convertView.findViewById(ViewIds.changePercent)
			};

			holder.bottomLayout = (LinearLayout) convertView.findViewById(ViewIds.badgeContainer);
			holder.bottomText = (TransTextView) convertView.findViewById(ViewIds.bottomText);
			holder.changeRateText = (TransTextView) convertView.findViewById(ViewIds.changeRate);
			holder.tagText = (TransTextView) convertView.findViewById(ViewIds.tag);
			holder.priceText = (TransTextView) convertView.findViewById(ViewIds.price);
			holder.divider = convertView.findViewById(ViewIds.divider);

			holder.logoIcon = (ImageView) convertView.findViewById(ViewIds.logo);
			holder.loadingBar = (ProgressBar) convertView.findViewById(ViewIds.loadingBar);
			// The attribute is listed twice but only index 0 is read; 65280 is the fallback when
			// the theme has no value. The colour is applied only at inflation, so reused rows keep
			// it.
			TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.changeRateColor, AttrIds.changeRateColor});
			int greenColor = ta.getColor(0, 65280);
			ta.recycle();
			holder.changeRateText.setTextColor(greenColor);
			holder.trendIcon = (ImageView) convertView.findViewById(ViewIds.trendIcon);

			holder.columnTexts = new TransTextView[]{
					(TransTextView) convertView.findViewById(ViewIds.columnTitle1),
					(TransTextView) convertView.findViewById(ViewIds.columnTitle2),
					(TransTextView) convertView.findViewById(ViewIds.columnTitle3),
					(TransTextView) convertView.findViewById(ViewIds.columnTitle4)
			};
			holder.detailTexts = new TransTextView[]{
					(TransTextView) convertView.findViewById(ViewIds.detailValue1),
					(TransTextView) convertView.findViewById(ViewIds.detailValue2),
					(TransTextView) convertView.findViewById(ViewIds.detailValue3),
					(TransTextView) convertView.findViewById(ViewIds.detailValue4)
			};

			/** logo click **/
			holder.logoIcon.setOnClickListener(logoClickListener);
			convertView.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
		} else {
			holder = (StockRowHolder) convertView.getTag();
		}

		// The logo group shows only while StructUpdater.counter equals 1, and the logo and spinner
		// are updated only in that case.
		holder.groupView.setVisibility(StructUpdater.counter == 1 ? View.VISIBLE : View.GONE);
		final String quoteCode = items.get(position);

		if (holder.groupView.getVisibility() == View.VISIBLE) {
			// A cached drawable replaces the spinner; otherwise the logo is hidden and its image
			// cleared so a recycled row can't show another stock's logo, and the spinner is shown
			// only while the network is active.
			if (drawableCache.containsKey(quoteCode)) {
				holder.logoIcon.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
				holder.logoIcon.setImageDrawable(drawableCache.get(quoteCode));
			} else {
				if (NetworkState.isActive()) {
					holder.loadingBar.setVisibility(View.VISIBLE);
				}
				holder.logoIcon.setVisibility(View.GONE);
				holder.logoIcon.setImageDrawable(null);
			}
		}

		// The code is kept both in the holder, for itemClickListener, and in the logo's tag, for
		// logoClickListener.
		holder.code = quoteCode;
		holder.logoIcon.setTag(quoteCode);

		// A missing key and a null value both leave struct null and send the row to the clearing
		// branch.
		PorDataStruct struct = null;
		if (quoteData.get(quoteCode) != null) {
			struct = (PorDataStruct) quoteData.get(quoteCode);
		}

		if (struct != null) {
			AppHelper.setLiveBadge(holder.priceText, struct.getLiveState(), false);
			AppHelper.populateQuoteBadges(struct, holder.bottomLayout, false);
			AppHelper.setStatusBadge(struct.getStatus(), holder.tagText);
			AppHelper.setDescriptionText(true, struct.getDescription(), holder.bottomText, true);
			AppHelper.hideEmptyViews4(holder.tagText, holder.bottomLayout, holder.bottomText, holder.priceText);
			holder.codeText.setText(StockDisplayUtil.getCodeSuffix(struct.getCode()));
			holder.nameText.setText(struct.getName());
			holder.lastPriceText.setText(StockDisplayUtil.defaultIfEmpty(struct.getPrice(), struct.getDefaultPrice()));
			AppHelper.resizeView(holder.trendIcon, 15, 14);
			holder.changeRateText.setText(AppHelper.formatRange(struct.getRateFirst(), struct.getRateSecond()));
			holder.changeTexts[0].setText(struct.getChg());
			holder.changeTexts[1].setText(struct.getChgPercent());
			holder.detailTexts[0].setText(struct.getTurnover());
			holder.detailTexts[1].setText(struct.getVolume());

			// Detail columns 2 and 3 follow sortMode in step with the titles from setSortMode; in
			// mode 3, for example, they show getSecondaryRatio then getPeRatio under the secondary
			// ratio and P/E ratio titles.
			if (sortMode == 0) {
				holder.detailTexts[2].setText(struct.getPeRatio());
				holder.detailTexts[3].setText(struct.getYield());
			} else if (sortMode == 3) {
				holder.detailTexts[2].setText(struct.getSecondaryRatio());
				holder.detailTexts[3].setText(struct.getPeRatio());
			} else if (sortMode == 4) {
				holder.detailTexts[2].setText(struct.getYield());
				holder.detailTexts[3].setText(struct.getPeRatio());
			} else if (sortMode == 2) {
				holder.detailTexts[2].setText(struct.getDetailValue());
				holder.detailTexts[3].setText(struct.getDetailExtra());
			} else if (sortMode == 1) {
				// column titles depend on whether the row is a warrant
				if (DataLoadScreen.isWarrantInl(quoteCode)) {
					// The shared columnTitles array changes per row, so the choice persists: if a
					// warrant row is bound and then a row without quote data, the second row also
					// shows the warrant titles.
					columnTitles[2] = AppHelper.getString2(StringIds.warrantDetailValueTitle);
					columnTitles[3] = AppHelper.getString2(StringIds.warrantDetailAltTitle);
				} else {
					columnTitles[2] = AppHelper.getString2(StringIds.detailValueTitle);
					columnTitles[3] = AppHelper.getString2(StringIds.detailAltTitle);
				}
				holder.detailTexts[2].setText(struct.getDetailValue());
				holder.detailTexts[3].setText(struct.getDetailAlt());
			}

			// The result is read as a colour Integer at index 0, a trend Drawable at 1 and a
			// visibility Integer at 2; when it is null, the colours and icon from the view's
			// previous bind stay in place.
			lastChangeColors = AppHelper.buildPriceStyle(AppHelper.appContext, struct.getChg());

			if (lastChangeColors != null) {
				holder.lastPriceText.setTextColor((Integer) lastChangeColors[0]);
				holder.changeTexts[0].setTextColor((Integer) lastChangeColors[0]);
				holder.changeTexts[1].setTextColor((Integer) lastChangeColors[0]);
				holder.trendIcon.setImageDrawable((Drawable) lastChangeColors[1]);
				holder.trendIcon.setVisibility((Integer) lastChangeColors[2]);
			}

		} else {
			// Blanks every text the other branch fills and empties the badge layout, so a recycled
			// row that showed an earlier stock shows nothing stale.
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.lastPriceText.setText("");
			holder.changeRateText.setText("");
			holder.bottomText.setText("");
			holder.tagText.setText("");
			holder.bottomLayout.removeAllViews();

			holder.lastPriceText.setTextColor(defaultColor);
			holder.trendIcon.setVisibility(View.GONE);
			for (TransTextView t : holder.changeTexts) {
				t.setTextColor(defaultColor);
				t.setText("");
			}
			for (TransTextView t : holder.detailTexts) {
				t.setText("");
			}
		}

		// Titles come from the shared array after binding, so in mode 1 a row with quote data
		// shows the titles chosen for its own code.
		final int len1 = columnTitles.length;
		for (int i = 0; i < len1; i++) {
			holder.columnTexts[i].setText(columnTitles[i]);
		}
		return convertView;
	}


	/**
	 * One per inflated row, stored as the row's tag and fetched again whenever the row is reused.
	 */
	class StockRowHolder {
		View groupView, divider;
		TransTextView codeText, nameText, lastPriceText, changeRateText, bottomText, priceText, tagText;
		TransTextView[] changeTexts, detailTexts, columnTexts;
		ImageView logoIcon, trendIcon;
		LinearLayout bottomLayout;
		String code;
		ProgressBar loadingBar;
	}

	/***
	 * valid item onclick
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the holder set as the row's tag at inflation and asks the navigator to load
			// its code, skipping the call when there is no navigator or the code is empty.
			StockRowHolder holder = (StockRowHolder) v.getTag();
			if (AppHelper.getNavigator() != null && !TextUtils.isEmpty(holder.code)) {
				AppHelper.getNavigator().setLoading(holder.code, true);
			}
		}
	};

	/**
	 * logo onclick **
	 */
	private View.OnClickListener logoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The logo's tag holds the quote code set on each bind; isChartBackNav is set before
			// the chart opens.
			String p = (String) v.getTag();
			if (!TextUtils.isEmpty(p)) {
				AppHelper.isChartBackNav = true;
				AppHelper.openChart(AppHelper.currentActivity, p, "I5");
			}
		}
	};
	/**
	 * Result of the latest buildPriceStyle call, shared by all rows and overwritten on every bind
	 * that has quote data.
	 */
	Object[] lastChangeColors = null;
	int defaultColor;
}

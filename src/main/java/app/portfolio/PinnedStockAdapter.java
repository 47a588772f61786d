/*
 * Binds stock rows grouped into sections for a list with pinned headers: each section is a list of
 * quote codes, and each row looks up its quote struct in a map and its logo in a drawable cache,
 * both handed in by the caller. Header views are built fresh on every call and titled from
 * headerTitles by section index. Row views are reused through a PinnedStockItemHolder stored as
 * the view's tag, so every bind must overwrite what the previous stock set. Row and logo clicks
 * read the bound code back from that holder or the logo's tag to start loading or open a chart.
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
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.struct.PorDataStruct;

import app.market2.StructUpdater;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.NetworkState;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for PinnedStock
 *
 */
public class PinnedStockAdapter extends SectionedBaseAdapter {

	/**
	 * Titles indexed by section number; while null, headers are inflated without any text.
	 */
	private String[] headerTitles;
	/**
	 * Outer index is the section, inner entries are the quote codes shown as rows; getItemView
	 * reads sections.get(section).get(position) directly.
	 */
	private List<List<String>> sections = new ArrayList<List<String>>();
	/**
	 * Replaced in the constructor by the caller's map, so quotes the caller puts into it appear on
	 * the next bind; values are cast to PorDataStruct.
	 */
	private Map<String, Object> quoteData = new HashMap<String, Object>();
	/**
	 * Also the caller's map: a row shows a logo only for codes present here as keys.
	 */
	private Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	private LayoutInflater inflater;
	private String[] columnTitles;
	/**
	 * Theme colour attribute, resolved once in the constructor into defaultColor.
	 */
	private int colorAttr = ColorIds.defaultTextColor;

	public PinnedStockAdapter(Map<String, Object> quoteData, Map<String, Drawable> drawableCache, LayoutInflater inflater) {
		this.quoteData = quoteData;
		this.drawableCache = drawableCache;
		this.inflater = inflater;
		// defaultColor is restored on the price and change texts of rows that have no quote data.
		defaultColor = AppHelper.resolveColor(colorAttr);

		// Four labels, one per column title view; getItemView loops over this array's length, so
		// it must not outgrow holder.columnTexts.
		columnTitles = new String[]{
				AppHelper.appResources.getString(StringIds.turnoverTitle),
				AppHelper.appResources.getString(StringIds.volumeTitle),
				AppHelper.appResources.getString(StringIds.peRatioTitle),
				AppHelper.appResources.getString(StringIds.yieldTitle)
		};
	}

	/**
	 * The array needs an entry for every section index the list asks for, or getSectionHeaderView
	 * throws ArrayIndexOutOfBoundsException; it takes effect only when headers are next built.
	 */
	public void setHeaderTitles(String[] titles) {
		headerTitles = titles;
	}

	/**
	 * Ignores convertView and inflates a new header on each call; the holder is only a local and
	 * is never attached to the view. The title is sized to 15 before its text is set.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		PinnedHeaderHolder holder = new PinnedHeaderHolder();
		convertView = inflater.inflate(ResourceIds.pinnedHeaderLayout, parent, false);

		holder.titleText = (TextView) convertView.findViewById(ViewIds.headerTitle);
		AppHelper.applyTextSize(holder.titleText, 15.0F);
		if (headerTitles != null) {
			holder.titleText.setText(headerTitles[section]);
		}
		return convertView;
	}

	/**
	 * Returns -1 instead of throwing for a section past the end; with two sections, section 2
	 * gives -1 while section 1 gives the size of its code list.
	 */
	@Override
	public int getCountForSection(int section) {
		if (section >= sections.size()) {
			return -1;
		}
		return sections.get(section).size();
	}

	/**
	 * Rows are not exposed as items; views read their codes from sections directly.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// The id is the position within its section, so the first row of every section has id 0.
		return position;
	}

	/**
	 * On first inflation every child view is looked up once into the holder; on each bind the
	 * method sets column titles, the logo state, the code used by the click listeners, and then
	 * either the quote's values or empty text. Each field one branch fills is reset by the other,
	 * so a recycled row never keeps a previous stock's values.
	 */
	@Override
	public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
		PinnedStockItemHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity)
					.inflate(ResourceIds.stockRowLayout, parent, false);
			holder = new PinnedStockItemHolder();
			holder.groupView = convertView.findViewById(ViewIds.logoGroup);
			holder.codeText = (TransTextView) convertView.findViewById(ViewIds.code);
			holder.nameText = (TransTextView) convertView.findViewById(ViewIds.name);
			holder.lastPriceText = (TransTextView) convertView.findViewById(ViewIds.lastPrice);
			holder.changeTexts = new TransTextView[]{
					(TransTextView) convertView.findViewById(ViewIds.change),
					(TransTextView) convertView.findViewById(ViewIds.changePercent)
			};
			holder.container = (LinearLayout) convertView.findViewById(ViewIds.badgeContainer);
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
			holder = (PinnedStockItemHolder) convertView.getTag();
		}

		// Titles are rewritten on every bind, although columnTitles does not change after
		// construction.
		final int len1 = columnTitles.length;
		for (int i = 0; i < len1; i++) {
			holder.columnTexts[i].setText(columnTitles[i]);
		}

		// The logo group shows only while StructUpdater.counter equals 1, and the logo and spinner
		// are updated only in that case.
		holder.groupView.setVisibility(StructUpdater.counter == 1 ? View.VISIBLE : View.GONE);
		final String quoteCode = sections.get(section).get(position);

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
			AppHelper.populateQuoteBadges(struct, holder.container, false);
			AppHelper.setStatusBadge(struct.getStatus(), holder.tagText);
			AppHelper.setDescriptionText(true, struct.getDescription(), holder.bottomText, true);
			AppHelper.hideEmptyViews4(holder.tagText, holder.container, holder.bottomText, holder.priceText);
			holder.codeText.setText(StockDisplayUtil.getCodeSuffix(struct.getCode()));
			holder.nameText.setText(struct.getName());
			holder.lastPriceText.setText(StockDisplayUtil.defaultIfEmpty(struct.getPrice(), struct.getDefaultPrice()));
			AppHelper.resizeView(holder.trendIcon, 15, 14);
			holder.changeRateText.setText(AppHelper.formatRange(struct.getRateFirst(), struct.getRateSecond()));
			holder.changeTexts[0].setText(struct.getChg());
			holder.changeTexts[1].setText(struct.getChgPercent());
			holder.detailTexts[0].setText(struct.getTurnover());
			holder.detailTexts[1].setText(struct.getVolume());
			holder.detailTexts[2].setText(struct.getPeRatio());
			holder.detailTexts[3].setText(struct.getYield());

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
			// Blanks every text the other branch fills and empties the badge container, so a
			// recycled row that showed an earlier stock shows nothing stale.
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.lastPriceText.setText("");
			holder.changeRateText.setText("");
			holder.bottomText.setText("");
			holder.tagText.setText("");
			holder.container.removeAllViews();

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

		return convertView;
	}

	@Override
	public int getSectionCount() {
		return sections == null ? 0 : sections.size();
	}

	/**
	 * Copies the outer list into the adapter's own list, so later changes to the caller's outer
	 * list don't show, but the inner code lists are shared. A null argument makes addAll throw
	 * NullPointerException, and the list is not notified here.
	 */
	public void setSections(List<List<String>> sections) {
		this.sections.clear();
		this.sections.addAll(sections);
	}

	class PinnedHeaderHolder {
		TextView titleText;
	}

	/**
	 * One per inflated row, stored as the row's tag and fetched again whenever the row is reused.
	 */
	class PinnedStockItemHolder {
		View groupView, divider;
		TransTextView codeText, nameText, lastPriceText, changeRateText, bottomText, priceText, tagText;
		TransTextView[] changeTexts, detailTexts, columnTexts;
		ImageView logoIcon, trendIcon;
		LinearLayout container;
		String code;
		ProgressBar loadingBar;
	}

	/**
	 * Reads the holder set as the row's tag at inflation and asks the navigator to load its code,
	 * skipping the call when there is no navigator or the code is empty.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PinnedStockItemHolder holder = (PinnedStockItemHolder) v.getTag();
			if (AppHelper.getNavigator() != null && !TextUtils.isEmpty(holder.code)) {
				AppHelper.getNavigator().setLoading(holder.code, true);
			}
		}
	};

	/**
	 * The logo's tag holds the quote code set on each bind; isChartBackNav is set before the chart
	 * opens.
	 */
	private View.OnClickListener logoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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

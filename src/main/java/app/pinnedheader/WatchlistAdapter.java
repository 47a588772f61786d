/*
 * Feeds a RecyclerView with a watchlist of quote codes grouped into sections. The codes are shown
 * either as grid blocks or as list rows, with an optional sortable header row, full-width section
 * labels that stay pinned, and an optional footer. The constructor or setData flattens the
 * sections into one code list, and recalculateSections works out where each label sits;
 * getItemViewType, toDataPosition and the span lookup all read that layout to map an adapter
 * position to a row kind and to an index in the code list. Binding looks each code up in the
 * shared data map, and the sort, edit, delete and select state kept in fields is changed by the
 * click listeners and read back on the next bind. setupRecyclerView must run before setViewMode,
 * which uses the layout manager and RecyclerView stored there.
 */
package app.pinnedheader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.raldelia.QuoteMapper;
import app.core3.UsCoreHelper;

import app.resources.AttrIds;
import app.resources.DimensionIds;
import app.resources.DrawableRes;
import app.resources.NetworkState;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchlistAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Zero, which as an Android colour int is fully transparent; used as the list background and
     * as the text colour of empty blocks.
     */
    private final int listBackgroundColor;
    /**
     * Read from the first group background theme attribute, white if the theme lacks it, and
     * painted behind rows whose item group is 0.
     */
    private final int riseColor;
    /**
     * Read from the second group background theme attribute, white if absent, and painted behind
     * rows whose item group is 1.
     */
    private final int fallColor;
    private final int flatColor;
    private final int secondaryColor;
    /**
     * Background of the RecyclerView while blocks are shown, that is in view mode 0.
     */
    private final int blockBackgroundColor;
    /**
     * Stored by setupRecyclerView so that setViewMode can change the span count; null until then.
     */
    private GridLayoutManager gridManager;
    private RecyclerView recyclerView;
    /**
     * Icons keyed by code, shown in the star slot while the select area is visible; a code missing
     * here gets a loading bar instead.
     */
    private Map<String, Drawable> iconMap;
    /**
     * Outer list copied on each set; each inner list holds one section's codes, and its place in
     * the outer list is the section index used for label offsets.
     */
    private List<List<String>> sections;
    /**
     * Every code flattened in section order; toDataPosition returns indices into this list.
     */
    private List<String> codes;
    /**
     * Quote data keyed by code, read as PorDataStruct values; shared with the caller, who updates
     * it and then asks for a rebind.
     */
    private Map<String, Object> dataMap;
    /**
     * Section label texts indexed by item group; index 2 also supplies the footer text.
     */
    private String[] titles;
    private String[] subtitles;
    /**
     * Labels for the four detail value columns, built once in the constructor and copied into each
     * new item holder.
     */
    private String[] sortLabels;
    private OnSortChangedListener sortListener;
    private Context context;
    private LayoutInflater inflater;
    private Fragment fragment;
    /**
     * Price style array from the last block bind; reset only when a new block holder is created.
     */
    private Object[] cachedColors = null;
    private WatchlistManager.OnDeleteListener deleteListener;
    /**
     * Selects the layout variant: 2 switches names, headers and colours, 1 describes rows by name
     * prefix, others by date and time. Holders read it when created, so set it before the first
     * bind.
     */
    private int displayMode = 0;
    /**
     * Column key of the active sort, matched against fixed keys in bindHeader; an empty key marks
     * no column.
     */
    private String sortKey = "";
    /**
     * A for ascending or D for descending; any value other than D shows the ascending icon.
     */
    private String sortOrder = "";
    /**
     * View id of the sort column last clicked or last marked by bindHeader; the sort click
     * listener compares against it to tell a repeated click from a new column.
     */
    private int selectedSortId;
    /**
     * Sort key per column view id, supplied by setSortOptions.
     */
    private SparseArray<String> sortKeys;
    /**
     * Current order per column view id; updated in place when the same column is clicked twice.
     */
    private SparseArray<String> sortValues;
    private View.OnClickListener sortClickListener;
    public boolean highlightEnabled = false;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener codeClickListener;
    private View.OnClickListener selectClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * Codes toggled by the select listener; public so the host can read the choice.
     */
    public Set<String> selectedCodes = new HashSet<>();
    private View.OnLongClickListener longClickListener;
    /**
     * 0 shows grid blocks; any other value shows list rows, where 1 enables long-press editing and
     * 2 shows the select area.
     */
    private int viewMode = 0;
    /**
     * True while a row shows its delete layout; bindRowDetails keeps that layout open only on the
     * row matching selectedGroup and selectedPosition.
     */
    private boolean editMode = false;
    /**
     * When true, matchesFilter rejects codes whose market type is not currently allowed, and the
     * holding divider may show.
     */
    private boolean filterEnabled = false;
    private boolean showIcons = true;
    /**
     * Group of the row that was last long-pressed.
     */
    public int selectedGroup;
    /**
     * Flat code index of the row that was last long-pressed.
     */
    public int selectedPosition;
    private boolean showHeader = true;
    private boolean showFooter = false;
    /**
     * When true, each non-empty section gets a label row; when false, sections run together with
     * no labels. Read only by recalculateSections.
     */
    private boolean groupedMode = true;
    /**
     * Number of leading header rows, 1 or 0; subtracted in toDataPosition and added into every
     * label offset.
     */
    public int headerOffset = 1;
    /**
     * Label rows plus code rows from the last recalculateSections, not counting header or footer.
     */
    private int itemCount = 0;
    /**
     * A level of 0, 1 or higher makes applyTextSizeLevel grow the text by 0, 2 or 4; the value is
     * refreshed from WatchlistManager.tabIndex on each item bind.
     */
    public int textSizeLevel = WatchlistManager.tabIndex;

    /**
     * Copies the outer section list, flattens the codes, computes label offsets, reads theme
     * colours and builds the listeners that every holder shares. The context comes from
     * AppHelper.currentActivity, so an activity must be current when the adapter is built.
     */
    public WatchlistAdapter(Fragment fragment, List<List<String>> sections, Map<String, Object> dataMap, Map<String, Drawable> iconMap, LayoutInflater inflater, int viewMode) {
        this.fragment = fragment;
        this.viewMode = viewMode;
        this.sections = new ArrayList<>(sections);
        this.codes = new ArrayList<>();
        for (List<String> section : sections) {
            codes.addAll(section);
        }
        // Runs with the default headerOffset of 1 and grouped mode on; changing either later only
        // takes effect at the next setData.
        recalculateSections();
        this.dataMap = dataMap;
        this.iconMap = iconMap;
        this.context = AppHelper.currentActivity;
        this.listBackgroundColor = 0;

        this.inflater = inflater;

        // Attribute indices 0 to 4 map in order onto the five colours below, and each read
        // supplies its own default when the theme lacks that attribute.
        TypedArray ta = this.context.obtainStyledAttributes(
                new int[]{AttrIds.firstGroupBackground, AttrIds.secondGroupBackground, AttrIds.flatColor, AttrIds.secondaryColor, AttrIds.blockBackground});
        riseColor = ta.getColor(0, 0xFFFFFFFF);
        fallColor = ta.getColor(1, 0xFFFFFFFF);
        flatColor = ta.getColor(2, 0xFF888888);
        secondaryColor = ta.getColor(3, 0xFF888888);
        blockBackgroundColor = ta.getColor(4, 0xFF888888);
        // Recycling returns the TypedArray to the framework, so it must come after the last read.
        ta.recycle();
        // The order must match the label views in ItemViewHolder, which copies entry i into label
        // i.
        sortLabels = new String[]{
                AppHelper.getString2(StringIds.turnoverLabel),
                AppHelper.getString2(StringIds.volumeLabel),
                AppHelper.getString2(StringIds.thirdLabel),
                AppHelper.getString2(StringIds.fourthLabel)
        };

        // Shared by item rows, select areas and block views; each view's tag is its holder, so the
        // tag's type tells which kind was clicked.
        itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag() instanceof ItemViewHolder) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    if (holder == null) return;
                    // A click on a row whose delete layout is open closes that layout and leaves
                    // edit mode instead of opening the quote.
                    if (holder.editLayout.getVisibility() == View.VISIBLE) {
                        holder.editLayout.setVisibility(View.GONE);
                        holder.normalLayout.setVisibility(View.VISIBLE);
                        editMode = false;
                    } else if (!TextUtils.isEmpty(holder.code) && AppHelper.getNavigator() != null) {
                        AppHelper.getNavigator().setLoading(holder.code, true);
                    }
                } else {
                    // Any tag that is not an item holder is taken to be a block holder, as
                    // findBlockViews sets it.
                    BlockViewHolder holder = (BlockViewHolder) v.getTag();
                    if (!TextUtils.isEmpty(holder.code) && AppHelper.getNavigator() != null) {
                        AppHelper.getNavigator().setLoading(holder.code, true);
                    }
                }
            }
        };

        // Opens a chart for the code stored as the star icon's tag, which bindItemRow sets on
        // every bind.
        codeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = (String) v.getTag();
                AppHelper.openChart(AppHelper.currentActivity, code, "I5");
            }
        };

        // Deletes the row's code through the registered listener, then leaves edit mode and
        // rebinds so the delete layout closes. With no listener or no holder, the click does
        // nothing at all.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                if (deleteListener == null || holder == null) return;
                if (!TextUtils.isEmpty(holder.code)) {
                    deleteListener.delete(holder.code);
                }
                exitEditMode();
            }
        };

        // Opens the delete layout on the pressed row and records its group and position, so later
        // rebinds keep that row, and only that row, in edit mode. Returning true consumes the
        // press, so no click follows it.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                if (holder != null) {
                    editMode = true;
                    selectedGroup = holder.group;
                    selectedPosition = holder.position;
                    holder.editLayout.setVisibility(View.VISIBLE);
                    holder.normalLayout.setVisibility(View.GONE);
                }
                return true;
            }
        };

        // Adds the row's code to selectedCodes, or removes it if already present, then rebinds
        // every row.
        selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                if (holder != null) {
                    if (selectedCodes.contains(holder.code)) {
                        selectedCodes.remove(holder.code);
                    } else {
                        selectedCodes.add(holder.code);
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Clearing the flag alone would leave open delete layouts on screen; the full rebind runs
     * bindRowDetails, which hides them.
     */
    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    /**
     * Keeps the listener and both maps, and builds the click listener that bindHeader attaches to
     * every sort column. Call it before the header is bound, or the columns get a null listener.
     */
    public void setSortOptions(OnSortChangedListener sortListener, SparseArray<String> sortKeys, SparseArray<String> sortValues) {
        this.sortListener = sortListener;
        this.sortKeys = sortKeys;
        this.sortValues = sortValues;
        sortClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Example: columns X and Y are stored as D and A. Clicking Y after X gives Y's key
                // with order A. Clicking Y again flips the order to D and writes D back into
                // sortValues, so Y starts at D the next time it is picked.
                int lastClickedId = selectedSortId;
                selectedSortId = v.getId();
                if (selectedSortId != lastClickedId) {
                    sortKey = sortKeys.get(selectedSortId);
                    sortOrder = sortValues.get(selectedSortId);
                } else {
                    sortKey = sortKeys.get(selectedSortId);
                    sortOrder = sortOrder.equals("A") ? "D" : "A";
                    sortValues.put(selectedSortId, sortOrder);
                }
                // The listener hears the new key and order before the rebind redraws the header
                // icons.
                if (sortListener != null) {
                    sortListener.onSortChanged(sortKey, sortOrder);
                }
                notifyDataSetChanged();
            }
        };
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Stores the RecyclerView, gives it its own recycled pool, and adds the pinned header
     * decoration and a grid layout manager. Row kinds 3 (blocks) and 4 (items) may keep 18 and 15
     * spare views, more than the pool keeps by default.
     */
    public void setupRecyclerView(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.RecycledViewPool recyclerViewPool = new RecyclerView.RecycledViewPool();
        recyclerViewPool.setMaxRecycledViews(3, 18);
        recyclerViewPool.setMaxRecycledViews(4, 15);
        this.recyclerView.setRecycledViewPool(recyclerViewPool);
        // Blocks share a row across SettingHelper.blockType columns; list rows use a single
        // column.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, viewMode == 0 ? SettingHelper.blockType : 1);
        this.gridManager = layoutManager;
        recyclerView.addItemDecoration(new PinnedHeaderDecoration2());
        recyclerView.setLayoutManager(layoutManager);

        // Header, footer and label rows take the full row width; every block or item row takes one
        // cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_TYPE_HEADER || getItemViewType(position) == VIEW_TYPE_FOOTER || getItemViewType(position) == VIEW_TYPE_SUB_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Rebuilds the flat code list and label offsets from new sections, then rebinds all rows. The
     * data map is not replaced, so codes without an entry in it show as blank rows.
     */
    public void setData(List<List<String>> sections) {
        this.sections = new ArrayList<>(sections);
        codes.clear();
        for (List<String> section : sections) {
            codes.addAll(section);
        }
        recalculateSections();
        notifyDataSetChanged();
    }

    /**
     * With display mode 2, view mode 2 is stored as 1, so the select area never shows there. Needs
     * setupRecyclerView first, because it uses the layout manager and RecyclerView stored there.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        if (displayMode == 2 && viewMode == 2) {
            this.viewMode = 1;
        }

        // The span count follows the requested mode: blockType columns for 0, one column
        // otherwise.
        gridManager.setSpanCount(viewMode == 0 ? SettingHelper.blockType : 1);
        recyclerView.setBackgroundColor(viewMode == 0 ? blockBackgroundColor : listBackgroundColor);
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next rebind, which the caller must request.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Hiding the header zeroes headerOffset, and showing it again leaves the offset at zero. Label
     * offsets are refreshed only by setData, so call this before it.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        if (!showHeader) {
            headerOffset = 0;
        }
    }

    /**
     * Read only by recalculateSections, so setData must follow for the layout to change.
     */
    public void setGroupedMode(boolean groupedMode) {
        this.groupedMode = groupedMode;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Used when the sort comes from outside the header; it rebinds only if the key or the order
     * actually changed.
     */
    public void updateSortOption(String sortKey, String sortOrder) {
        if (!this.sortKey.equals(sortKey) || !this.sortOrder.equals(sortOrder)) {
            this.sortKey = sortKey;
            this.sortOrder = sortOrder;
            notifyDataSetChanged();
        }
    }

    public interface OnSortChangedListener {
        void onSortChanged(String sortKey, String sortOrder);
    }

    /**
     * Example: level 1 adds 2, so the code text grows from 14 to 16 and the price from 18 to 20.
     */
    public void applyTextSizeLevel(ItemViewHolder holder, PorDataStruct data) {
        if (textSizeLevel == 0) {
            applyTextSize(holder, data, 0);
        } else if (textSizeLevel == 1) {
            applyTextSize(holder, data, 2);
        } else {
            applyTextSize(holder, data, 4);
        }
    }

    /**
     * Subtitles are indexed by item group, like titles.
     */
    public void setSubtitles(String[] subtitles) {
        this.subtitles = subtitles;
        notifyDataSetChanged();
    }

    /**
     * Holders already created keep the name view chosen for the old mode; only new holders and
     * later binds see the new value.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Row kinds; blocks and items use 3 and 4, the same numbers sized in the recycled pool.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_SUB_HEADER = 2;
    private static final int VIEW_TYPE_BLOCK = 3;
    private static final int VIEW_TYPE_ITEM = 4;

    /**
     * Label rows are the ones the pinned header decoration keeps at the top.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return this.getItemViewType(position) == VIEW_TYPE_SUB_HEADER;
    }

    public void setDeleteListener(WatchlistManager.OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Example: sections of 3 and 2 codes with labels give 7 rows, 8 with the header and 9 with the
     * footer as well.
     */
    @Override
    public int getItemCount() {
        int count = itemCount;
        if (showHeader) count++;
        if (showFooter) count++;
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks run in order: the header at 0, the footer at the last position, then any position
     * stored as a label offset; every other position is a code row whose kind depends on viewMode.
     */
    @Override
    public int getItemViewType(int position) {
        if (showHeader) {
            if (position == 0) return VIEW_TYPE_HEADER;
            if (showFooter && position == getItemCount() - 1) return VIEW_TYPE_FOOTER;
            if (sectionOffsets.indexOfValue(position) != -1) return VIEW_TYPE_SUB_HEADER;
            return viewMode != 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_BLOCK;
        } else {
            if (showFooter && position == getItemCount() - 1) return VIEW_TYPE_FOOTER;
            if (sectionOffsets.indexOfValue(position) != -1) return VIEW_TYPE_SUB_HEADER;
            return viewMode != 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_BLOCK;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                this.bindHeader((HeaderViewHolder) holder);
                break;
            case VIEW_TYPE_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer text comes from the third title, so titles needs at least three
                // entries whenever the footer shows.
                footerViewHolder.footerText.setText(this.titles[2]);
                break;
            case VIEW_TYPE_SUB_HEADER:
                this.bindLabelRow(holder, position);
                break;
            case VIEW_TYPE_BLOCK:
                this.bindBlockRow(holder, position);
                break;
            case VIEW_TYPE_ITEM:
                this.bindItemRow(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                itemView = this.createFooterView(parent);
                itemHolder = new FooterViewHolder(itemView);
                break;
            case VIEW_TYPE_SUB_HEADER:
                itemView = this.inflater.inflate(ResourceIds.sectionLayout, parent, false);
                itemHolder = new SubHeaderViewHolder(itemView);
                break;
            case VIEW_TYPE_BLOCK:
                cachedColors = null; // 僅在這裡清除
                // Block views inflate from the adapter context rather than from the stored
                // inflater.
                itemView = LayoutInflater.from(context).inflate(ResourceIds.blockLayout, parent, false);
                itemHolder = new BlockViewHolder(itemView);
                break;
            case VIEW_TYPE_HEADER:
                itemView = this.createHeaderView(parent);
                itemHolder = new HeaderViewHolder(itemView);
                break;
            case VIEW_TYPE_ITEM:
                itemView = this.inflater.inflate(ResourceIds.itemLayout, parent, false);
                itemHolder = new ItemViewHolder(itemView);
                break;
        }

        return itemHolder;
    }

    /**
     * Fills the holding detail line. The change takes its colour from slot 0 of the price style
     * and is shown in abbreviated units with two places and a sign, followed in brackets by the
     * percent of profit against cost. Quantity and price times quantity are abbreviated; cost
     * price is shown to three places.
     */
    private void bindPriceRow(ItemViewHolder holder, PorDataStruct item) {
        String chg = item.getProfitLoss();
        Object[] ret = AppHelper.buildPriceStyle(AppHelper.appContext, chg);
        if (ret != null)
            holder.detailText1.setTextColor((int) ret[0]);
        if (!TextUtils.isEmpty(chg))
            chg = StringUtil.formatAbbreviatedUnits(Double.valueOf(chg), 2, true);
        // The quantity must parse as a number here, and so must a non-empty profit or loss above,
        // or Double.valueOf throws.
        String profitLossStr = StringUtil.formatAbbreviatedUnits(Double.valueOf(item.getQuantity()), 2);
        String profitLossPctStr = StringUtil.formatDecimalWithSign(WatchlistManager.calcPercent(WatchlistManager.calcProfitLoss(item), WatchlistManager.calcCostValue(item.getQuantity(), item.getCostPrice())), 2,
                true) + "%";
        String totalQtyStr = StringUtil.formatFixed4(item.getCostPrice(), 3);
        String costPriceStr = StringUtil.formatAbbreviatedUnits(Double.valueOf(WatchlistManager.multiplyStr(item.getPrice(), item.getQuantity())), 2);
        // The first detail needs both profit or loss and its ratio; without either it stays blank,
        // even though the percent was computed.
        if (TextUtils.isEmpty(item.getProfitLoss()) || TextUtils.isEmpty(item.getProfitLossRatio())) {
            holder.detailText1.setText("");
        } else {
            holder.detailText1.setText(chg + "(" + profitLossPctStr + ")");
        }
        holder.detailText2.setText(totalQtyStr);
        holder.detailText3.setText(costPriceStr);
        holder.detailText4.setText(profitLossStr);

        // The divider shows only when the watchlist mode is 2 and the filter is on.
        holder.divider.setVisibility(
                WatchlistManager.watchlistMode == 2 && filterEnabled
                        ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Each view gets its base size plus the offset, and the icon box grows from 15 by 14 by the
     * same offset, so the whole row scales together.
     */
    private void applyTextSize(ItemViewHolder holder, PorDataStruct item, int absoluteSize) {
        holder.codeText.setTextSize(14 + absoluteSize);
        holder.codeTextSmall.setTextSize(14 + absoluteSize);
        holder.nameText.setTextSize(14 + absoluteSize);
        holder.priceText.setTextSize(18 + absoluteSize);
        holder.peRatioText.setTextSize(13 + absoluteSize);
        holder.changeTexts[0].setTextSize(13 + absoluteSize);
        holder.changeTexts[1].setTextSize(13 + absoluteSize);
        holder.deleteButton.setTextSize(14 + absoluteSize);
        AppHelper.resizeView(holder.iconView, 15 + absoluteSize, 14 + absoluteSize);
        holder.turnoverText.setTextSize(9 + absoluteSize);
        holder.amountText.setTextSize(9 + absoluteSize);
        holder.marketCapText.setTextSize(9 + absoluteSize);
        holder.volumeText.setTextSize(9 + absoluteSize);
        holder.extraText.setTextSize(9 + absoluteSize);

        AppHelper.populateQuoteBadgesWithSize(item, holder.sparkLayout, 9 + absoluteSize, false);
    }

    /**
     * With the filter off every code passes. With it on, market types 0 and 3 always pass, type 1
     * passes only in panel mode two, type 2 only in session mode two, and any other value fails.
     */
    private boolean matchesFilter(String code) {
        int marketBoard = AppHelper.resolveMarketType(code);
        boolean matches = false;
        if (marketBoard == 1 && AppStateFlags.isPanelModeTwo()) matches = true;
        if (marketBoard == 2 && AppStateFlags.isSessionModeTwo()) matches = true;
        if (marketBoard == 3) matches = true;
        if (marketBoard == 0) matches = true;
        return filterEnabled ? (matches) : true;
    }

    /**
     * Maps the adapter position to a code and binds its block; positions outside the code list
     * leave the holder untouched.
     */
    private void bindBlockRow(RecyclerView.ViewHolder holder, int position) {
        BlockViewHolder blockHolder = (BlockViewHolder) holder;
        int index = this.toDataPosition(position);
        if (index < 0 || index >= codes.size()) return;
        if (codes.size() < 1) return;
        String code = codes.get(index);
        PorDataStruct item = null;
        if (code != null && dataMap.get(code) != null) {
            item = ((PorDataStruct) dataMap.get(code));
            // a reused holder must not keep the highlight of its previous code
            if (!item.getCode().equals(blockHolder.code))
                ((BlockViewHolder) holder).rowView.setVisibility(View.GONE);
            blockHolder.code = code;
            bindBlockDetails((BlockViewHolder) holder, item);
        } else {
            if (!TextUtils.equals(code, blockHolder.code))
                blockHolder.rowView.setVisibility(View.GONE);
            blockHolder.code = code;
            bindBlockDetails(blockHolder, null);
        }
        // The status badge area shows only when the code has data.
        if (item == null) {
            ((BlockViewHolder) holder).statusBadgeLayout.setVisibility(View.GONE);
        } else {
            ((BlockViewHolder) holder).statusBadgeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a section index to the adapter position of that section's label; only non-empty
     * sections in grouped mode get an entry.
     */
    SparseIntArray sectionOffsets = new SparseIntArray();

    /**
     * Binds a list row. It sets the long press by view mode, resets visibility, fills the star or
     * loading slot when the select area shows, then fills details from data or clears the row.
     * Text size is applied last, so it covers whatever the bind set.
     */
    private void bindItemRow(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        int index = this.toDataPosition(position);
        if (index < 0 || index >= codes.size()) return;
        if (viewMode == 1) {
            itemHolder.clickArea.setOnLongClickListener(longClickListener);
        } else {
            itemHolder.clickArea.setOnLongClickListener(null);
        }
        // Makes every value view visible, select area included, before the next line sets the
        // select area by view mode; a row that the filter hid for a previous code thus reappears.
        setRowVisibility(true, itemHolder);
        itemHolder.selectArea.setVisibility(viewMode == 2 ? View.VISIBLE : View.GONE);
        itemHolder.divider.setVisibility(View.GONE);
        itemHolder.iconView.setVisibility(View.GONE);
        if (codes.size() >= 1) {
            String code = codes.get(index);
            if (itemHolder.selectArea.getVisibility() == View.VISIBLE) {
                // A cached icon replaces the loading bar. Without one, the star is cleared and the
                // bar is shown while the network is active.
                if (iconMap.containsKey(code)) {
                    itemHolder.starIcon.setVisibility(View.VISIBLE);
                    itemHolder.loadingBar.setVisibility(View.GONE);
                    itemHolder.starIcon.setImageDrawable(iconMap.get(code));
                } else {
                    if (NetworkState.isActive()) {
                        itemHolder.loadingBar.setVisibility(View.VISIBLE);
                    }
                    itemHolder.starIcon.setVisibility(View.GONE);
                    itemHolder.starIcon.setImageDrawable(null);
                }
            }

            PorDataStruct item = (PorDataStruct) dataMap.get(code);
            if (item != null && item.getCode() != null) {
                // Clears every text first, so values from the holder's previous code cannot remain
                // where the new item has none.
                clearRow(itemHolder);
                // a reused holder must not keep the highlight of its previous code
                if (!item.getCode().equals(itemHolder.code))
                    ((ItemViewHolder) holder).highlightView.setVisibility(View.GONE);
                itemHolder.code = item.getCode();
                itemHolder.starIcon.setTag(item.getCode());
                itemHolder.group = item.getGroup();
                // The position is the flat code index, which the long press stores and
                // bindRowDetails compares against.
                itemHolder.position = index;
                itemHolder.codeText.setText(StockDisplayUtil.getCodeSuffix(item.getCode()));
                // Under the new layout, a row that fails the filter keeps its code but hides its
                // value views and skips the detail bind.
                if (AppHelper.useNewLayout && !matchesFilter(item.getCode())) {
                    this.setRowVisibility(false, itemHolder);
                } else {
                    bindRowDetails((ItemViewHolder) holder, item);
                }
            } else {
                this.clearRow(itemHolder);
                if (!TextUtils.equals(code, itemHolder.code))
                    itemHolder.highlightView.setVisibility(View.GONE);
                itemHolder.code = code;
                itemHolder.starIcon.setTag(code);
            }
            // Outside edit mode every row shows its normal layout; inside it, bindRowDetails
            // decides which row shows the delete layout.
            if (!editMode) {
                itemHolder.editLayout.setVisibility(View.GONE);
                itemHolder.normalLayout.setVisibility(View.VISIBLE);
            }
            textSizeLevel = WatchlistManager.tabIndex;
            applyTextSizeLevel(itemHolder, item);
        }
    }

    /**
     * Looks up the code just after the label, the first of its section. In the [3, 2] example the
     * label at 5 maps position 6 to code index 3, and that item's group selects the title and
     * subtitle. Without data the group is 0.
     */
    private void bindLabelRow(RecyclerView.ViewHolder holder, int position) {
        SubHeaderViewHolder subHeaderHolder = (SubHeaderViewHolder) holder;
        int index = this.toDataPosition(position + 1);
        if (index < 0 || index >= codes.size()) return;
        String code = codes.get(index);
        int group = 0;
        if (code != null && dataMap.get(code) != null) {
            PorDataStruct item = ((PorDataStruct) dataMap.get(code));
            group = item.getGroup();
        }
        // Display mode 2 puts the title and an optional subtitle note into the title view on two
        // lines. Other modes set the two views separately, each only if its array was given.
        if (displayMode == 2) {
            String userSpecifiedNavigationItem = titles != null
                    ? titles[group]
                    : "";
            String useSpecifiedNavigationItem = subtitles != null && subtitles.length > group && !TextUtils.isEmpty(subtitles[group])
                    ? userSpecifiedNavigationItem + "\n" + AppHelper.getString2(StringIds.sectionNote) + ":" + subtitles[group]
                    : userSpecifiedNavigationItem;
            subHeaderHolder.titleText.setText(useSpecifiedNavigationItem);
        } else {
            if (this.subtitles != null) {
                subHeaderHolder.subtitleText.setText(subtitles[group]);
            }

            if (this.titles != null) {
                subHeaderHolder.titleText.setText(titles[group]);
            }
        }

    }

    /**
     * Styles all five sort columns with the neutral icon, the header colour and the sort click
     * listener, relabels columns for display mode 2, then marks the column matching sortKey with
     * the up or down icon and the active colour. It also sets selectedSortId to that column, so
     * the next click on it toggles the order.
     */
    private void bindHeader(HeaderViewHolder currentHolder) {
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.sortAscIcon, AttrIds.sortDescIcon, AttrIds.sortIcon, AttrIds.headerTextColor, AttrIds.headerActiveColor
        });
        Drawable currentIcon = ta.getDrawable(0);
        Drawable icon_down_drawable = ta.getDrawable(1);
        Drawable sortDrawable = ta.getDrawable(2);
        int headerTextColor = ta.getColor(3, 0xFFFFFFFF);
        int activeTextColor = ta.getColor(4, 0xFFFFFFFF);
        ta.recycle();

        // The icon edge in pixels is this integer times the font scale times the screen density;
        // for example, 12 at scale 1.0 and density 2.0 gives 24.
        int integer = AppHelper.appResources.getInteger(DimensionIds.DEFAULT_ID);
        currentHolder.nameHeader.setTextColor(headerTextColor);
        AppHelper.applyTextSize(currentHolder.nameHeader, integer);
        for (int i = 0; i < currentHolder.columnIds.length; i++) {
            if (showIcons) {
                if (sortDrawable != null) {
                    sortDrawable.setBounds(0, 0, (int) (integer * AppHelper.getFontScale() * AppHelper.density), (int) (integer * AppHelper.getFontScale() * AppHelper.density));
                }

                currentHolder.sortHeaders[i].setCompoundDrawables(null, null, sortDrawable, null);
            } else
                currentHolder.sortHeaders[i].setCompoundDrawables(null, null, null, null);
            currentHolder.sortHeaders[i].setTextColor(headerTextColor);
            currentHolder.sortHeaders[i].setOnClickListener(sortClickListener);
            AppHelper.applyTextSize(currentHolder.sortHeaders[i], 14);
        }
        // A fully transparent drawable of the same size as the sort icons, so a column carrying it
        // keeps the space an icon would take without showing one.
        Drawable f0Drawable = AppHelper.currentActivity.getResources().getDrawable(DrawableRes.sortPlaceholder);
        if (f0Drawable != null) {
            f0Drawable.setBounds(0, 0, (int) (integer * AppHelper.getFontScale() * AppHelper.density), (int) (integer * AppHelper.getFontScale() * AppHelper.density));
            f0Drawable.setAlpha(0);
        }
        if (displayMode == 2) {
            // In these two trade states, the name column takes the price label, the change column
            // takes the volume label, and the volume column stops responding to clicks.
            if (UsCoreHelper.isTradeStatusNcp() || UsCoreHelper.isTradeStatusR()) {
                currentHolder.priceHeader.setText(AppHelper.getString2(StringIds.usPriceHeader));
                currentHolder.nameHeader.setText(AppHelper.getString2(StringIds.usPriceHeader));
                currentHolder.changeHeader.setText(AppHelper.getString2(StringIds.usVolumeHeader));
                currentHolder.volumeHeader.setText(AppHelper.getString2(StringIds.usVolumeHeader));
                currentHolder.volumeHeader.setOnClickListener(null);
                if (showIcons) {
                    currentHolder.nameHeader.setCompoundDrawables(null, null, f0Drawable, null);
                    currentHolder.volumeHeader.setCompoundDrawables(null, null, f0Drawable, null);
                }
            } else {
                currentHolder.priceHeader.setText(AppHelper.getString2(StringIds.usPriceHeader));
                currentHolder.nameHeader.setText(AppHelper.getString2(StringIds.usNameHeader));
                currentHolder.changeHeader.setText(AppHelper.getString2(StringIds.usChangeHeader));
                currentHolder.volumeHeader.setText(AppHelper.getString2(StringIds.usVolumeHeader));
                if (showIcons) {
                    currentHolder.nameHeader.setCompoundDrawables(null, null, f0Drawable, null);
                }
            }
        } else {
            if (showIcons)
                currentHolder.nameHeader.setCompoundDrawables(null, null, f0Drawable, null);
        }
        // D picks the down icon; any other order, including an empty one, keeps the up icon.
        if (showIcons) {
            if ("D".equals(sortOrder))
                currentIcon = icon_down_drawable;
            TextView sortHeader = null;
            // For other display modes, key 36 marks the fifth column and key 40 the fourth, while
            // keys 2, 3 and 4 all mark the second. A key matching no case leaves every column
            // unmarked.
            if (displayMode != 2) {
                switch (sortKey) {
                    case "1":
                        sortHeader = currentHolder.sortHeaders[0];
                        selectedSortId = currentHolder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        sortHeader = currentHolder.sortHeaders[1];
                        selectedSortId = currentHolder.columnIds[1];
                        break;
                    case "34":
                        sortHeader = currentHolder.sortHeaders[2];
                        selectedSortId = currentHolder.columnIds[2];
                        break;
                    case "36":
                        sortHeader = currentHolder.sortHeaders[4];
                        selectedSortId = currentHolder.columnIds[4];
                        break;
                    case "40":
                        sortHeader = currentHolder.sortHeaders[3];
                        selectedSortId = currentHolder.columnIds[3];
                        break;
                }
            }
            // Display mode 2 shares the first three cases. Key 36 moves to the fourth column in
            // the two special trade states and to the fifth otherwise, where key 40 marks the
            // fourth.
            if (displayMode == 2) {
                switch (sortKey) {
                    case "1":
                        sortHeader = currentHolder.sortHeaders[0];
                        selectedSortId = currentHolder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        sortHeader = currentHolder.sortHeaders[1];
                        selectedSortId = currentHolder.columnIds[1];
                        break;
                    case "34":
                        sortHeader = currentHolder.sortHeaders[2];
                        selectedSortId = currentHolder.columnIds[2];
                        break;
                }

                if (UsCoreHelper.isTradeStatusNcp()) {
                    if ("36".equals(sortKey)) {
                        sortHeader = currentHolder.sortHeaders[3];
                        selectedSortId = currentHolder.columnIds[3];
                    }
                } else if (UsCoreHelper.isTradeStatusR()) {
                    if ("36".equals(sortKey)) {
                        sortHeader = currentHolder.sortHeaders[3];
                        selectedSortId = currentHolder.columnIds[3];
                    }
                } else {
                    if ("40".equals(sortKey)) {
                        sortHeader = currentHolder.sortHeaders[3];
                        selectedSortId = currentHolder.columnIds[3];
                    }

                    if ("36".equals(sortKey)) {
                        sortHeader = currentHolder.sortHeaders[4];
                        selectedSortId = currentHolder.columnIds[4];
                    }
                }
            }

            if (sortHeader != null) {
                sortHeader
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, currentIcon, null);
                // When an icon exists, the font-scaled square set here replaces the intrinsic
                // bounds used just above.
                if (currentIcon != null) {
                    currentIcon.setBounds(0, 0, (int) (integer * AppHelper.getFontScale() * AppHelper.density), (int) (integer * AppHelper.getFontScale() * AppHelper.density));
                    sortHeader.setCompoundDrawables(null, null, currentIcon, null);
                }

                sortHeader.setTextColor(activeTextColor);
            }
        }
    }

    /**
     * Blanks the texts, removes the badge views and hides the change icon, so a reused holder
     * shows nothing from its previous code.
     */
    private void clearRow(ItemViewHolder itemHolder) {
        itemHolder.codeText.setText("");
        itemHolder.codeTextSmall.setText("");
        itemHolder.nameText.setText("");
        itemHolder.priceText.setText("");
        itemHolder.peRatioText.setText("");
        itemHolder.volumeText.setText("");
        itemHolder.marketCapText.setText("");
        itemHolder.sparkLayout.removeAllViews();
        itemHolder.iconView.setVisibility(View.GONE);
        itemHolder.iconView.setImageDrawable(null);
        TransTextView[] changeTexts = itemHolder.changeTexts;
        int changeTextsCount = changeTexts.length;

        int changeTextsIndex;
        TransTextView transTextView;
        for (changeTextsIndex = 0; changeTextsIndex
                < changeTextsCount; ++changeTextsIndex) {
            transTextView = changeTexts[changeTextsIndex];
            transTextView.setText("");
        }

        TransTextView[] valueTexts = itemHolder.valueTexts;
        changeTextsCount = valueTexts.length;

        for (changeTextsIndex = 0; changeTextsIndex < changeTextsCount; ++changeTextsIndex) {
            transTextView = valueTexts[changeTextsIndex];
            transTextView.setText("");
        }
        itemHolder.iconView.setVisibility(View.GONE);
        itemHolder.detailText1.setText("");
        itemHolder.detailText2.setText("");
        itemHolder.detailText3.setText("");
        itemHolder.detailText4.setText("");
    }

    /**
     * Binds a block from its item, or blanks it when the item is null. Block type 2 uses the block
     * layout with weight sum 3; other types use the list layout with weight sum 1.
     */
    private void bindBlockDetails(BlockViewHolder holder, PorDataStruct item) {
        if (item != null) {
            if(SettingHelper.blockType == 2){
                holder.listModeLayout.setVisibility(View.GONE);
                holder.blockModeLayout.setVisibility(View.VISIBLE);
                holder.rowWeightLayout.setWeightSum(3);
            } else {
                holder.listModeLayout.setVisibility(View.VISIBLE);
                holder.blockModeLayout.setVisibility(View.GONE);
                holder.rowWeightLayout.setWeightSum(1);
            }

            // Display mode 2 shows a display name for the code; other modes show it through
            // getCodeSuffix.
            holder.codeTextLarge.setText(displayMode == 2 ? DataLoadScreen.getDisplayName(item.getCode()) : StockDisplayUtil.getCodeSuffix(item.getCode()));
            String name;
            // In English a space separates a non-empty prefix from the name; in the other cases
            // the two are joined directly.
            if (SettingHelper.checkLan(SettingHelper.ENG) && item.getNamePrefix() != null && !TextUtils.isEmpty(item.getNamePrefix()))
                name = item.getNamePrefix() + " " + item.getName();
            else
                name = item.getNamePrefix() + item.getName();
            String price = item.getPrice();
            // The fallback price is used only in display mode 0, and only when the price is empty.
            if (TextUtils.isEmpty(price) && displayMode == 0) {
                price = item.getFallbackPrice();
            }
            holder.codeTextSmall.setText(name);
            holder.nameTextSimple.setText(name);
            holder.priceLabel.setText(price);
            holder.changeText.setText(item.getChg());
            holder.changePercentText.setText(item.getChgPercent());

            AppHelper.resizeView(holder.iconImage, 15, 14);
            // Slot 0 is read as the text colour, slot 1 as the change icon, slot 2 as its
            // visibility and slot 3 as a nullable drawable id for the status background. A null
            // array leaves the previous colours in place.
            cachedColors = AppHelper.buildPriceStyle(context, item.getChg());
            if (cachedColors != null) {
                holder.priceLabel.setTextColor((int) cachedColors[0]);
                holder.iconImage.setImageDrawable((Drawable) cachedColors[1]);
                holder.iconImage.setVisibility((int) cachedColors[2]);
            }
            QuoteMapper.setChangeIcon(item.getChangeIconType(), holder.iconImage);

            // Clearing the flag before flashing makes each update flash once, so later binds from
            // scrolling do not flash the same update again.
            if (item.isUpdated() && AppHelper.isTradingAllowed(item.getCode())) {
                item.setUpdated(false);// 清除更新状态
                WatchlistManager.flashHighlight(holder.rowView);
                holder.rowView.setVisibility(View.VISIBLE);
            }
            if (cachedColors != null && cachedColors[3] != null) {
                AppHelper.setBackgroundCompat(holder.statusBadgeLayout, AppHelper.getDrawableRes((Integer) cachedColors[3]));
            }
            holder.priceText2.setText(item.getChg());
            holder.percentText2.setText(item.getChgPercent());

            int visibleCount = AppHelper.populateQuoteBadges(item, holder.sparkLayout, false);
            AppHelper.setLiveBadge(holder.peRatioText, item.getLiveState(), false);
            AppHelper.setStatusBadge(item.getStatus(), holder.turnoverText);
            WatchlistManager.showBadge(item.getSignedValue(), holder.volumeText);
            AppHelper.setRatingLabel(holder.extraText, item.getRating(), false);

            // Display mode 1 describes the block by its name prefix; other modes use a key built
            // from date and time.
            if (displayMode == 1) {
                AppHelper.setDescriptionText(false, item.getNamePrefix(), holder.marketCapText, true);
            } else {
                String dateStr = StockDisplayUtil.normalizeDateToKey(item.getDate(), item.getTime());
                AppHelper.setDescriptionText(true, dateStr, holder.marketCapText, true);
            }
            WatchlistManager.updateBlockVisibility(visibleCount, holder.turnoverText, holder.peRatioText, holder.volumeText, holder.sparkLayout, holder.marketCapText
                    , holder.extraText);
        } else {
            // Empty block: texts are blanked, text colours set to the transparent list background,
            // the icon hidden and the default badge background restored.
            holder.codeTextLarge.setText("");
            holder.codeTextSmall.setText("");
            holder.nameTextSimple.setText("");
            holder.priceLabel.setText("");
            holder.changeText.setText("");
            holder.changePercentText.setText("");
            holder.priceLabel.setTextColor(listBackgroundColor);
            holder.changeText.setTextColor(listBackgroundColor);
            holder.changePercentText.setTextColor(listBackgroundColor);
            holder.iconImage.setVisibility(View.GONE);
            holder.statusBadgeLayout.setBackgroundResource(DrawableRes.blockDefaultBackground);

            holder.priceText2.setText("");
            holder.percentText2.setText("");
        }
    }

    /**
     * Fills a list row from its data; in bindItemRow it always runs after clearRow.
     */
    private void bindRowDetails(ItemViewHolder holder, PorDataStruct item) {
        // 背景颜色
        setRowBackground(item, holder.colorLayout);
        AppHelper.setLiveBadge(holder.amountText, item.getLiveState(), false);
        AppHelper.populateQuoteBadgesWithSize(item, holder.sparkLayout, 9, false);
        AppHelper.setStatusBadge(item.getStatus(), holder.turnoverText);
        AppHelper.setTagText(item.getSignedValue(), holder.marketCapText, true);
        AppHelper.setRatingLabel(holder.extraText, item.getRating(), false);

        if (displayMode == 1) {
            AppHelper.setDescriptionText(false, item.getNamePrefix(), holder.volumeText, true);
        } else {
            String dateStr = StockDisplayUtil.normalizeDateToKey(item.getDate(), item.getTime());
            AppHelper.setDescriptionText(true, dateStr, holder.volumeText, true);
        }

        AppHelper.hideEmptySiblingViews(holder.turnoverText, holder.sparkLayout, holder.marketCapText, holder.volumeText, holder.amountText
                , holder.extraText);
        holder.codeText.setText(displayMode == 2 ? DataLoadScreen.getDisplayName(item.getCode()) : StockDisplayUtil.getCodeSuffix(item.getCode()));
        String name;
        if (SettingHelper.checkLan(SettingHelper.ENG) && item.getNamePrefix() != null && !TextUtils.isEmpty(item.getNamePrefix()))
            name = item.getNamePrefix() + " " + item.getName();
        else
            name = item.getNamePrefix() + item.getName();

        // Display modes 1 and 2 show the price as it is; other modes use the fallback price when
        // the price is empty.
        String fieldContent = displayMode == 1
                || displayMode == 2
                ? item.getPrice()
                : StockDisplayUtil.defaultIfEmpty(item.getPrice(), item.getFallbackPrice());
        holder.codeTextSmall.setText(name);
        holder.nameText.setText(name);
        holder.priceText.setText(fieldContent);
        holder.peRatioText.setText(AppHelper.formatRange(item.getPairFirst(), item.getPairSecond()));
        // 两个变动（涨跌和比率：左右）
        holder.changeTexts[0].setText(item.getChg());// 涨跌
        holder.changeTexts[1].setText(item.getChgPercent());// 比率
        holder.valueTexts[0].setText(item.getTurnover());// 成交额
        holder.valueTexts[1].setText(item.getVolume());// 成交量
        holder.valueTexts[2].setText(item.getThirdDetail());
        holder.valueTexts[3].setText(item.getFourthDetail());
        if (displayMode == 2) {
            holder.changeTexts[0].setText(item.getChg());// 涨跌
            holder.changeTexts[1].setText(item.getChgPercent());// 比率
        }

        Object[] ret = AppHelper.buildPriceStyle(AppHelper.appContext, item.getChg());
        if (ret != null) {
            holder.priceText.setTextColor((int) ret[0]);
            holder.changeTexts[0].setTextColor((int) ret[0]);

            // In display mode 2, the percent and range views take the inactive colour while the
            // trade status is N, C, P or R, and take the change colour and pair colour otherwise.
            if (displayMode == 2) {
                TypedArray ta2 = AppHelper.currentActivity.obtainStyledAttributes(
                        new int[]{AttrIds.usInactiveColor, AttrIds.usPairColor});
                int inactiveColor = ta2.getColor(0, 0xFFFFFFFF);
                int pairColor = ta2.getColor(1, 0xFFFFFFFF);
                ta2.recycle();
                if (!UsCoreHelper.tradeStatus.equals("N")
                        && !UsCoreHelper.tradeStatus.equals("C")
                        && !UsCoreHelper.tradeStatus.equals("P")
                        && !UsCoreHelper.tradeStatus.equals("R")) {
                    holder.changeTexts[1].setTextColor((int) ret[0]);
                    holder.peRatioText.setTextColor(pairColor);
                } else {
                    holder.changeTexts[1].setTextColor(inactiveColor);
                    holder.peRatioText.setTextColor(inactiveColor);
                }
            } else {
                holder.changeTexts[1].setTextColor((int) ret[0]);
            }

            // Slots 1 and 2 give the change icon and its visibility.
            holder.iconView.setImageDrawable((Drawable) ret[1]);
            holder.iconView.setVisibility((int) ret[2]);
            AppHelper.resizeView(holder.iconView, 15, 14);
        }
        QuoteMapper.setChangeIcon(item.getChangeIconType(), holder.iconView);

        if (item.isUpdated() && AppHelper.isTradingAllowed(item.getCode())) {
            item.setUpdated(false);// 清除更新状态
            WatchlistManager.flashHighlight(holder.highlightView);
            holder.highlightView.setVisibility(View.VISIBLE);
        }
        // Reopens the delete layout only on the row recorded by the long press, since holders are
        // reused for other rows as the list scrolls.
        if (editMode && selectedGroup == holder.group && selectedPosition == holder.position) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
        }
        /**
         * 只显示持仓股票的底部内容
         */
        if (!TextUtils.isEmpty(item.getQuantity()))
            bindPriceRow(holder, item);
        else
            holder.divider.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the value views as a group; the filter path hides them, and every item bind
     * starts by showing them again.
     */
    private void setRowVisibility(boolean visible, ItemViewHolder holder) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        holder.priceText.setVisibility(visibility);
        holder.peRatioText.setVisibility(visibility);
        holder.changeTexts[0].setVisibility(visibility);
        holder.changeTexts[1].setVisibility(visibility);
        holder.selectArea.setVisibility(visibility);
        holder.marketCapText.setVisibility(visibility);
        holder.turnoverText.setVisibility(visibility);
        holder.sparkLayout.setVisibility(visibility);
        holder.volumeText.setVisibility(visibility);
    }

    /**
     * Groups other than 0 and 1 keep whatever background the view already had.
     */
    private void setRowBackground(PorDataStruct item, LinearLayout backgroundView) {
        if (item.getGroup() == 0) {
            backgroundView.setBackgroundColor(riseColor);
        }

        if (item.getGroup() == 1) {
            backgroundView.setBackgroundColor(fallColor);
        }
    }

    /**
     * Inflated with the parent so it gets layout params, but not attached; the RecyclerView
     * attaches it.
     */
    @SuppressLint("InflateParams")
    @NonNull
    private View createHeaderView(ViewGroup parent) {
        return inflater.inflate(ResourceIds.headerLayout, parent, false);
    }

    /**
     * The footer holder picks its text view id from the same flag, so both must agree on which
     * layout is in use.
     */
    private View createFooterView(ViewGroup parent) {
        return AppHelper.isFeatureDisabled()
                ? inflater.inflate(ResourceIds.footerLayoutAlt, parent, false)
                : inflater.inflate(ResourceIds.footerLayout, null);
    }

    /**
     * Example with headerOffset 1 and sections of 3 and 2 codes in grouped mode: the first label
     * goes at 1, its codes at 2 to 4, the second label at 5 and its codes at 6 and 7, so itemCount
     * is 7. Empty sections add nothing and get no offset entry; ungrouped mode only counts codes.
     */
    private void recalculateSections() {
        itemCount = 0;
        sectionOffsets.clear();
        if (groupedMode) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).size() > 0) {
                    itemCount++; // label
                    itemCount += sections.get(i).size();
                    if (i == 0) {
                        // Section 0's label sits right after the header rows.
                        sectionOffsets.put(0, headerOffset);
                    } else {
                        // A label sits right after every row counted before this section, which is
                        // headerOffset plus the earlier labels and items. In the [3, 2] example,
                        // 1 + 4 = 5.
                        sectionOffsets.put(i, headerOffset + itemCount - sections.get(i).size() - 1);
                    }
                }
            }
        } else {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).size() > 0) {
                    itemCount += sections.get(i).size();
                }
            }
        }
    }

    /**
     * Example from the [3, 2] layout: position 6 minus headerOffset 1 is 5, and both labels, at 1
     * and 5, lie before 6, so the result is 3, the first code of the second section. Header
     * position 0 gives -1, which the bind methods reject.
     */
    public int toDataPosition(int viewPosition) {
        // subtract the header offset, then one per section label before this position
        int position = viewPosition - headerOffset;
        for (int i = 0; i < sectionOffsets.size(); i++) {
            if (viewPosition > sectionOffsets.valueAt(i)) {
                position--;
            }
        }
        return position;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Finds the five sort columns by fixed ids; priceHeader, changeHeader and volumeHeader are the
     * same views as the third, fourth and fifth of them, so styling either name changes one view.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView priceHeader;
        TextView changeHeader;
        TextView nameHeader;
        TextView volumeHeader;
        int[] columnIds = {ViewIds.firstSortColumn, ViewIds.secondSortColumn, ViewIds.thirdSortColumn, ViewIds.fourthSortColumn, ViewIds.fifthSortColumn};
        TextView[] sortHeaders = new TextView[columnIds.length];

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            priceHeader = itemView.findViewById(ViewIds.thirdSortColumn);
            nameHeader = itemView.findViewById(ViewIds.pairValue);
            changeHeader = itemView.findViewById(ViewIds.fourthSortColumn);
            volumeHeader = itemView.findViewById(ViewIds.fifthSortColumn);
            for (int i = 0; i < columnIds.length; i++) {
                sortHeaders[i] = itemView.findViewById(columnIds[i]);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TransTextView footerText;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            // Uses the same flag as createFooterView, so the id looked up belongs to the layout
            // that was inflated.
            if (AppHelper.isFeatureDisabled()) {
                footerText = itemView.findViewById(ViewIds.footerTextAlt);
            } else {
                footerText = itemView.findViewById(ViewIds.footerText);
            }
            AppHelper.applyTextSize(footerText, 13);
        }
    }

    class SubHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TransTextView subtitleText;

        public SubHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.sectionTitle);
            subtitleText = itemView.findViewById(ViewIds.sectionSubtitle);
            // Label title and subtitle both get size 15 when the holder is created.
            AppHelper.applyTextSize(titleText, 15);
            AppHelper.applyTextSize(subtitleText, 15);
        }
    }

    /**
     * Holds a list row's views and the code, group and position of the data last bound. Its
     * clickable parts carry the holder as their tag for the shared listeners.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout colorLayout;
        View highlightView;
        View selectArea;
        ProgressBar loadingBar;
        TransTextView codeText;
        TransTextView codeTextSmall;
        TextView nameText;
        TransTextView priceText;
        TransTextView[] changeTexts;
        LinearLayout sparkLayout;
        TransTextView turnoverText;
        TransTextView volumeText;
        TransTextView marketCapText;
        TransTextView peRatioText;
        TransTextView amountText;
        TransTextView extraText;
        ImageView iconView;
        View clickArea;
        ImageView starIcon;
        LinearLayout quoteDetailLayout;
        TransTextView[] labelTexts;
        TransTextView[] valueTexts;
        LinearLayout editLayout;
        Button deleteButton;
        LinearLayout normalLayout;
        String code;
        private int group;
        private int position;

        View divider;
        TransTextView detailText1;
        TransTextView detailText2;
        TransTextView detailText3;
        TransTextView detailText4;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            colorLayout = itemView.findViewById(ViewIds.colorLayout);
            selectArea = itemView.findViewById(ViewIds.selectArea);
            loadingBar = itemView.findViewById(ViewIds.loadingBar);
            codeText = itemView.findViewById(ViewIds.code);
            codeTextSmall = itemView.findViewById(ViewIds.name);
            nameText = itemView.findViewById(ViewIds.usName);
            priceText = itemView.findViewById(ViewIds.price);
            highlightView = itemView.findViewById(ViewIds.highlight);
            changeTexts = new TransTextView[]{
                    itemView.findViewById(ViewIds.change),
                    itemView.findViewById(ViewIds.changePercent)
            };
            sparkLayout = (LinearLayout) itemView.findViewById(ViewIds.badgeLayout);
            turnoverText = itemView.findViewById(ViewIds.ratioValue);
            volumeText = itemView.findViewById(ViewIds.labelValue);
            marketCapText = itemView.findViewById(ViewIds.signedValue);
            peRatioText = itemView.findViewById(ViewIds.pairValue);
            amountText = itemView.findViewById(ViewIds.amountValue);
            extraText = itemView.findViewById(ViewIds.extraValue);
            iconView = itemView.findViewById(ViewIds.changeIcon);
            clickArea = itemView.findViewById(ViewIds.clickArea);
            starIcon = itemView.findViewById(ViewIds.starIcon);
            quoteDetailLayout = itemView.findViewById(ViewIds.detailLayout);
            labelTexts = new TransTextView[]{
                    (TransTextView) itemView.findViewById(ViewIds.turnoverLabel),
                    (TransTextView) itemView.findViewById(ViewIds.volumeLabel),
                    (TransTextView) itemView.findViewById(ViewIds.thirdLabel),
                    (TransTextView) itemView.findViewById(ViewIds.fourthLabel)
            };
            valueTexts = new TransTextView[]{
                    (TransTextView) itemView.findViewById(ViewIds.turnoverValue),
                    (TransTextView) itemView.findViewById(ViewIds.volumeValue),
                    (TransTextView) itemView.findViewById(ViewIds.thirdValue),
                    (TransTextView) itemView.findViewById(ViewIds.fourthValue)
            };
            // Copies the four column labels, relying on sortLabels having been built in the
            // adapter constructor.
            for (int i = 0, length = labelTexts.length; i < length; i++) {
                labelTexts[i].setText(sortLabels[i]);
            }
            editLayout = itemView.findViewById(ViewIds.editLayout);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            normalLayout = itemView.findViewById(ViewIds.normalLayout);
            starIcon.setOnClickListener(codeClickListener);
            clickArea.setOnClickListener(itemClickListener);
            selectArea.setOnClickListener(itemClickListener);
            deleteButton.setOnClickListener(deleteClickListener);
            clickArea.setTag(this);
            selectArea.setTag(this);
            deleteButton.setTag(this);
            itemView.setTag(this);
            // The name view is chosen once, from the display mode current when the holder is
            // created.
            if (displayMode == 2) {
                nameText.setVisibility(View.VISIBLE);
                codeTextSmall.setVisibility(View.GONE);
            } else {
                codeTextSmall.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
            }

            divider = itemView.findViewById(ViewIds.holdingLayout);
            detailText1 = itemView.findViewById(ViewIds.profitLossValue);
            detailText2 = itemView.findViewById(ViewIds.costValue);
            detailText3 = itemView.findViewById(ViewIds.marketValue);
            detailText4 = itemView.findViewById(ViewIds.quantityValue);
        }
    }

    /**
     * Looks up the block views, tags the block with its holder for the shared click listener, and
     * starts the badge and detail views invisible; bindBlockDetails sets their later visibility.
     */
    private void findBlockViews(BlockViewHolder holder, View item) {
        holder.codeTextLarge = item.findViewById(ViewIds.code);
        holder.codeTextSmall = item.findViewById(ViewIds.name);
        holder.nameTextSimple = item.findViewById(ViewIds.usName);
        holder.priceLabel = item.findViewById(ViewIds.price);
        AppHelper.resizeView(holder.priceLabel, 0, 20);
        holder.rowView = item.findViewById(ViewIds.blockHighlight);
        holder.changeText = item.findViewById(ViewIds.change);
        holder.changePercentText = item.findViewById(ViewIds.changePercent);
        holder.sparkLayout = (LinearLayout) item.findViewById(ViewIds.badgeLayout);
        holder.marketCapText = item.findViewById(ViewIds.labelValue);
        holder.turnoverText = item.findViewById(ViewIds.ratioValue);
        holder.volumeText = item.findViewById(ViewIds.signedValue);
        holder.peRatioText = item.findViewById(ViewIds.amountValue);
        holder.extraText = item.findViewById(ViewIds.extraValue);
        holder.iconImage = item.findViewById(ViewIds.changeIcon);
        holder.statusBadgeLayout = (LinearLayout) item.findViewById(ViewIds.statusBadge);// 右下角背景 涨跌时的背景
        holder.blockModeLayout = item.findViewById(ViewIds.blockModeLayout);
        holder.listModeLayout = item.findViewById(ViewIds.listModeLayout);
        holder.priceText2 = item.findViewById(ViewIds.blockChange);
        holder.percentText2 = item.findViewById(ViewIds.blockChangePercent);
        holder.rowWeightLayout = item.findViewById(ViewIds.weightLayout);
        // As with item rows, the name view is fixed by the display mode at creation.
        if (displayMode == 2) {
            holder.codeTextSmall.setVisibility(View.GONE);
            holder.nameTextSimple.setVisibility(View.VISIBLE);
        } else {
            holder.nameTextSimple.setVisibility(View.GONE);
            holder.codeTextSmall.setVisibility(View.VISIBLE);
        }
        item.setOnClickListener(itemClickListener);
        item.setTag(holder);
        item.setVisibility(View.VISIBLE);
        holder.sparkLayout.setVisibility(View.INVISIBLE);
        holder.turnoverText.setVisibility(View.INVISIBLE);
        holder.volumeText.setVisibility(View.INVISIBLE);
        holder.marketCapText.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds a block's views plus the code last bound, which bindBlockRow compares against to hide
     * the highlight when a holder is reused for another code.
     */
    class BlockViewHolder extends RecyclerView.ViewHolder {
        TransTextView codeTextLarge;//代碼
        TransTextView codeTextSmall;
        TextView nameTextSimple;//名稱
        TransTextView priceLabel;
        View rowView;
        TransTextView changeText;
        TransTextView changePercentText;
        String code;
        TransTextView priceText2;
        TransTextView percentText2;
        LinearLayout sparkLayout;
        TransTextView volumeText;
        TransTextView turnoverText;
        TransTextView peRatioText;
        TransTextView marketCapText;
        TransTextView extraText;
        ImageView iconImage;
        LinearLayout statusBadgeLayout;
        LinearLayout blockModeLayout;
        LinearLayout listModeLayout;
        LinearLayout rowWeightLayout;

        public BlockViewHolder(@NonNull View itemView) {
            super(itemView);
            findBlockViews(this, itemView);
        }
    }
}

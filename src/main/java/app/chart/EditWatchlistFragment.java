/*
 * Lets the user edit the futures watchlist held in the shared codes list, whose entries are a root
 * code followed by a variant digit. Two layouts alternate: a drag-sort list where entries are
 * reordered or deleted, and a pinned-header picker that lists every root in keys with its variant
 * digits, where tapping an uncollected row adds that entry. loadData fills keys, names, variants
 * and codes at construction, before onCreateView builds the views. handleBack steps from the
 * picker back to the drag list, saving the list, or from the drag list back to the parent's child
 * fragment; onDestroyView saves the list again.
 */
package app.chart;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditWatchlistFragment extends RefreshContentFragment {

    private View rootView;
    private LinearLayout dragLayout;
    private LinearLayout pinnedLayout;
    private DragAdapter dragAdapter;
    private CodeSectionAdapter pinnedAdapter;
    private LayoutInflater inflater;
    private PinnedHeaderListView pinnedListView;
    /**
     * keys and names are index-aligned: names[i] is the display name of keys.get(i), read by the
     * section headers and by lookupName.
     */
    private List<String> keys = new ArrayList<String>();//index codes
    private String names[];
    /**
     * Each value is a string whose characters are that root's variant digits; loadData gives "VHS"
     * the string "123" and every other root "1234".
     */
    private HashMap<String, String> variants = new HashMap<String, String>();//index variants

    /**
     * Loading in the constructor means codes, keys and names already exist when onCreateView
     * creates the adapters that read them.
     */
    public EditWatchlistFragment() {
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(ResourceIds.editWatchlist, null);
        initViews();
        return rootView;
    }

    /**
     * Adapter for the drag-sort list; its rows come from mData in the base adapter, and each
     * change is copied back into codes so the saved watchlist follows the order on screen.
     */
    private class DragAdapter extends DragListAdapter implements DragSortListView.DropListener {
        @Override
        public void drop(int from, int to) {
            moveRow(from, to);
            saveCodes();
            notifyDataSetChanged();
        }

        public void saveCodes() {
            // codes is replaced wholesale, so afterwards it holds exactly the entries of mData in
            // the same order.
            codes.clear();
            codes.addAll(mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // A new row is sized to 40 dp scaled by the font scale; a recycled row keeps its
                // holder in the tag and skips this setup.
                convertView = inflater.inflate(ResourceIds.dragListItem, parent, false);
                convertView.getLayoutParams().height = (int) (40 * AppHelper.density * AppHelper.getFontScale());
                holder = new Holder();
                holder.check_del = (ImageView) convertView.findViewById(ViewIds.checkDelete);
                AppHelper.resizeView(holder.check_del, 30, 30);

                int padding = (int) (5 * AppHelper.getFontScale() * AppHelper.density);
                holder.check_del.setPadding(padding, padding, padding, padding);

                holder.tv = (TransTextView) convertView.findViewById(ViewIds.itemText);
                holder.drag = (ImageView) convertView.findViewById(ViewIds.dragHandle);
                AppHelper.resizeView(holder.drag, 40, 30);
                holder.del = (TransTextView) convertView.findViewById(ViewIds.deleteText);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The listeners are rebuilt on every bind because a recycled row may now stand for a
            // different position.
            holder.tv.setText(formatCodeLabel(mData.get(position)));
            holder.check_del.setOnClickListener(new onClickListener(holder, position));
            holder.del.setOnClickListener(new onClickListener(holder, position));

            // Only the row at deletePos, while isHidden is set, shows the delete text in place of
            // the check and drag icons; every other row gets the normal controls back, which also
            // resets recycled rows.
            if (position == deletePos && isHidden) {
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
                holder.drag.setVisibility(View.INVISIBLE);
            } else {
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
                holder.drag.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        protected void remove(int i) {
            codes.remove(i);
            super.deletePos = -1;
            super.isHidden = false;
            super.setList(codes);
        }
    }

    /**
     * Returns the label for the variant digit of the given root code, or an empty string.
     */
    private String getVariantLabel(String key, char variant) {
        // "VHS" has three variants, and its third uses its own label; every other root has four. A
        // digit outside these ranges returns the empty string, which formatCodeLabel treats as no
        // variant suffix.
        if ("VHS".equals(key)) {
            if (variant == '1') {
                return AppHelper.getString2(StringIds.variantLabel1);
            } else if (variant == '2') {
                return AppHelper.getString2(StringIds.variantLabel2);
            } else if (variant == '3') {
                return AppHelper.getString2(StringIds.vhsVariantLabel3);
            }
        } else {
            if (variant == '1') {
                return AppHelper.getString2(StringIds.variantLabel1);
            } else if (variant == '2') {
                return AppHelper.getString2(StringIds.variantLabel2);
            } else if (variant == '3') {
                return AppHelper.getString2(StringIds.variantLabel3);
            } else if (variant == '4') {
                return AppHelper.getString2(StringIds.variantLabel4);
            }
        }
        return "";
    }

    /**
     * Picker adapter: one section per root in keys, headed by the name at the same index, with one
     * child row per variant digit of that root.
     */
    private class CodeSectionAdapter extends SectionedBaseAdapter {

        class HeaderHolder {
            private TransTextView title;
        }

        @Override
        public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
            HeaderHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.pinnedHeaderItem, parent, false);
                convertView.getLayoutParams().height = (int) (35 * AppHelper.density * AppHelper.getFontScale());
                holder = new HeaderHolder();
                holder.title = (TransTextView) convertView.findViewById(ViewIds.headerTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            holder.title.setText(names[groupPosition]);
            return convertView;
        }

        @Override
        public int getSectionCount() {
            return keys.size();
        }

        @Override
        public int getCountForSection(int groupPosition) {
            // The child count is the length of the root's variant string, so 3 for "VHS" and 4 for
            // the other roots.
            return variants.get(keys.get(groupPosition)).length();
        }

        @Override
        public Object getItem(int groupPosition, int childPosition) {
            return variants.get(keys.get(groupPosition)).charAt(childPosition);
        }

        @Override
        public long getItemId(int groupPosition, int childPosition) {
            return 0;
        }

        class ChildHolder {
            private TransTextView label;
            private Button toggleButton;
        }

        @Override
        public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.pinnedChildItem, parent, false);
                convertView.getLayoutParams().height = (int) (45 * AppHelper.density * AppHelper.getFontScale());
                holder = new ChildHolder();
                holder.label = (TransTextView) convertView.findViewById(ViewIds.childLabel);
                holder.toggleButton = (Button) convertView.findViewById(ViewIds.toggleButton);
                AppHelper.resizeView(holder.toggleButton, 25, 25);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // The row stands for root plus digit; for example "VHS" and '2' give "VHS2", the same
            // form that codes holds.
            final String key = keys.get(groupPosition);
            final char variant = variants.get(key).charAt(childPosition);

            holder.label.setText(getVariantLabel(key, variant));
            // An entry already in codes shows the collected icon and is made unclickable, so a
            // listener left over from a recycled row cannot add it a second time.
            if (codes.contains(key + variant)) {
                holder.toggleButton.setBackgroundResource(DrawableRes.collected);//collected
                holder.toggleButton.setClickable(false);
            } else {
                holder.toggleButton.setBackgroundResource(DrawableRes.uncollected);//uncollect
                holder.toggleButton.setClickable(true);
                final ChildHolder rowHolder = holder;
                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The watchlist is capped at eight entries; a tap at the cap does nothing
                        // and the button stays uncollected.
                        if (codes.size() == 8) return;
                        // New entries go to the front of codes, so they show at the top of the
                        // drag list when setEditMode(true) reloads it.
                        codes.add(0, key + variant);
                        rowHolder.toggleButton.setBackgroundResource(DrawableRes.collected);
                        rowHolder.toggleButton.setClickable(false);
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed, and handleBack chooses what happens.
        handleBack();
        return true;
    }

    private void handleBack() {
        // Only QuoteMenuFragment and MainPager parents are handled; with any other primary
        // fragment nothing happens.
        BaseFragment fragment = AppHelper.primaryFragment;
        if (fragment instanceof QuoteMenuFragment) {
            QuoteMenuFragment quote = (QuoteMenuFragment) fragment;
            // A visible drag list means editing is done, so the parent's child fragment is put
            // back; otherwise the picker is showing, so the user returns to the drag list and
            // codes is saved at that point.
            if (dragLayout.getVisibility() == View.VISIBLE) {
                quote.showProgress(false);
                quote.childFM.prepareForReWait108();
                AppHelper.replaceChildFragment(quote, ViewIds.fragmentContainer, quote.childFM);
            } else {
                setEditMode(true);
                MarketUtil.saveFutureWatchlist(codes);
            }
        } else if (fragment instanceof MainPager) {
            MainPager quote = (MainPager) fragment;
            // Same two-step back as above for a MainPager parent, hiding its detail view in place
            // of the progress call.
            if (dragLayout.getVisibility() == View.VISIBLE) {
                quote.setDetailVisible(false);
                quote.childFM.prepareForReWait108();
                AppHelper.replaceChildFragment(quote, ViewIds.fragmentContainer, quote.childFM);
            } else {
                setEditMode(true);
                MarketUtil.saveFutureWatchlist(codes);
            }
        }
    }

    private String lookupName(String code) {
        // Returns the name stored at the root's position in keys, or "" when the root is not in
        // keys.
        int i = keys.indexOf(code);
        if (i != -1) return names[i];
        return "";
    }

    private String formatCodeLabel(String code) {
        // The last four characters must be a three-character root and one digit: "HSI1" gives root
        // "HSI" and suffix '1', and the label is that root's name followed by the variant label in
        // brackets, or the name alone when the label is empty. A code shorter than four characters
        // throws.
        int len = code.length();
        String rootCode = code.substring(len - 4, len - 1);
        String suffix = code.substring(len - 1);
        String name = lookupName(rootCode);
        String variant = getVariantLabel(rootCode, suffix.charAt(0));
        if (!"".equals(variant)) return name + " (" + variant + ")";
        else return name;
    }

    private void loadData() {
        // loadCodesAndNames fills keys and returns the names in the same order.
        names = MarketUtil.loadCodesAndNames(keys);
        variants.clear();
        for (String name : keys) {
            if ("VHS".equals(name)) {
                variants.put(name, "123");
            } else
                variants.put(name, "1234");
        }
        // codes starts as a copy of MarketUtil.futureWatchlist; edits stay local until
        // saveFutureWatchlist is called.
        codes.clear();
        codes.addAll(MarketUtil.futureWatchlist);
    }

    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            dragLayout.setVisibility(View.VISIBLE);
            pinnedLayout.setVisibility(View.GONE);
            // Reloading from codes here picks up the entries added in the picker.
            dragAdapter.setList(codes);
        } else {
            dragLayout.setVisibility(View.GONE);
            pinnedLayout.setVisibility(View.VISIBLE);
            // Setting the adapter again rebinds every row, so the collected icons match the
            // current codes.
            pinnedListView.setAdapter(pinnedAdapter);
        }
    }

    private void initViews() {
        dragLayout = (LinearLayout) rootView.findViewById(ViewIds.dragLayout);
        pinnedLayout = (LinearLayout) rootView.findViewById(ViewIds.pinnedLayout);

        DragListView list = (DragListView) rootView.findViewById(ViewIds.dragList);
        dragAdapter = new DragAdapter();
        list.setDropListener(dragAdapter);
        list.setAdapter(dragAdapter);
        // The screen opens in the drag-list layout.
        setEditMode(true);

        TransTextView edit = (TransTextView) rootView.findViewById(ViewIds.editButton);
        pinnedListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.pinnedList);
        pinnedAdapter = new CodeSectionAdapter();

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        // The parent's title or info icon works as a back button: it logs an analytics event, then
        // takes the same path as the system back key.
        BaseFragment fragment = AppHelper.primaryFragment;
        if (fragment instanceof QuoteMenuFragment) {
            ((QuoteMenuFragment) fragment).titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AppHelper.sendAnalyticsEvent("Back", "Back_button");
                    handleBack();
                }
            });
        } else if (fragment instanceof MainPager) {
            ((MainPager) fragment).infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AppHelper.sendAnalyticsEvent("Back", "Back_button");
                    handleBack();
                }
            });
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The current codes are saved whenever the view is torn down, including when the user
        // leaves without pressing back.
        MarketUtil.saveFutureWatchlist(codes);
    }
}

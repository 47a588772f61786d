/*
 * Binds search-result stocks into list rows that show a market badge, a code and a name, plus an
 * add button that puts the stock into one of several watchlists held by WatchlistManager. getView
 * picks each row's look from the resolved market type and from isInWatchlist. The button's
 * listener calls addToWatchlist, which picks a target list and cap by market type, adds the code
 * and reports the result with a toast. Both watchlist methods give market types 1 and 2 an "SH."
 * or "SZ." prefix, so stored codes and lookups use the same form. listName and listSuffix are
 * instance state written by addToWatchlist and read for that call's toast text.
 */
package app.portfolio;

import com.ettrade.ssplus.android.mib.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import app.stock.StockItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StockAddAdapter extends BaseAdapter {

    /**
     * Label parts for the toast text, set per market type in addToWatchlist and kept between
     * calls.
     */
    private String listName;
    private String listSuffix;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class AddItemHolder {
        ImageView icon;
        TransTextView codeView, extraView;
        TextView priceView;
        ImageView addButton;
    }

    /**
     * Backing list, replaced as a whole by setItems.
     */
    private Vector<StockItem> items = new Vector<>();

    /**
     * Returns true only when the code was added. Market types 0 to 3 each map to a watchlist and a
     * cap: 50 for type 0 and 20 for the others. For example, "600000" resolved as type 1 is stored
     * as "SH.600000", and a list already holding 20 entries gets a full-list toast instead.
     */
    private boolean addToWatchlist(String code) {
        boolean suc = true;
        List<String> watchlist = new ArrayList<>();
        int max = 0;
        // A result of -1 means the code could not be placed; the user is told it is unsupported
        // and no state changes.
        int marketType = AppHelper.resolveMarketType(code);

        if (marketType == -1) {
            ToastPopup tp = new ToastPopup(AppHelper.getString2(R.string.not_supported),
                    AppHelper.getDrawableRes(R.drawable.toast_fail));
            tp.show();
            return false;
        }

        // check if reached max limit
        switch (marketType) {
            case 3:
                max = 20;
                listName = AppHelper.getString2(R.string.us_watchlist);
                listSuffix = "";
                watchlist = WatchlistManager.getUsWatchHistory();
                break;
            case 1:
                max = 20;
                listName = AppHelper.getString2(R.string.a_share_watchlist);
                listSuffix = AppHelper.getString2(R.string.sh_suffix);
                watchlist = WatchlistManager.getAShareWatchHistory();
                // Prefix only when absent so an already prefixed code isn't doubled; isInWatchlist
                // applies the same rule.
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                break;
            case 2:
                max = 20;
                listName = AppHelper.getString2(R.string.a_share_watchlist);
                listSuffix = AppHelper.getString2(R.string.sz_suffix);
                watchlist = WatchlistManager.getSzWatchHistory();
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                break;
            // An unlisted market type leaves max at 0 and watchlist empty, so the size check
            // below always fails and nothing is added. listName and listSuffix then keep their
            // values from the previous call, or null on the first.
            default:
                max = 0;
                break;
            case 0:
                max = 50;
                listName = AppHelper.getString2(R.string.my_watchlist);
                listSuffix = "";
                watchlist = WatchlistManager.getWatchHistory();
                break;
        }

        // The >= comparison lets a list grow to exactly max entries and no further.
        if (watchlist.size() >= max) {
            ToastPopup tp = new ToastPopup(listName + listSuffix + AppHelper.getString2(R.string.watchlist_full),
                    AppHelper.getDrawableRes(R.drawable.toast_fail));
            tp.show();
            suc = false;
        } else {
            // The possibly prefixed code is stored here, while the market lookup above used the
            // caller's original string.
            WatchlistManager.addWatchItem(code);
            ToastPopup tp = new ToastPopup(AppHelper.getString2(R.string.added_to_watchlist, listName + listSuffix),
                    AppHelper.getDrawableRes(R.drawable.toast_success));
            tp.show();
        }

        // Every successful add, whatever its market type, sets this shared manager flag.
        if (suc) {
            WatchlistManager.hasImportedHk = true;
        }

        return suc;
    }

    /**
     * Normalises the code the same way addToWatchlist does before checking the matching list; any
     * market type outside 0 to 3, including -1, yields false.
     */
    private boolean isInWatchlist(String code) {
        boolean contains = false;

        switch (AppHelper.resolveMarketType(code)) {
            case 0:
                contains = WatchlistManager.getWatchHistory().contains(code);
                break;
            case 2:
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                contains = WatchlistManager.getSzWatchHistory().contains(code);
                break;
            case 1:
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                contains = WatchlistManager.getAShareWatchHistory().contains(code);
                break;
            case 3:
                contains = WatchlistManager.getUsWatchHistory().contains(code);
                break;
        }

        return contains;
    }

    public List<StockItem> getItems() {
        return items;
    }

    /**
     * Copies the caller's elements into a fresh Vector, so later changes to the passed list don't
     * reach the adapter; getItems, by contrast, hands out the live backing list.
     */
    public void setItems(Vector<StockItem> list) {
        items = new Vector<StockItem>();
        items.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddItemHolder holder;
        View item = convertView;
        // Only a freshly inflated row gets its views looked up, sized and padded; recycled rows
        // reuse the holder stored in their tag.
        if (item == null) {
            holder = new AddItemHolder();

            LayoutInflater inflater = (LayoutInflater) LayoutInflater
                    .from(AppHelper.currentActivity);

            item = inflater.inflate(R.layout.stock_add_item, parent, false);

            holder.icon = (ImageView) item.findViewById(R.id.market_icon);
            holder.codeView = (TransTextView) item.findViewById(R.id.code_text);
            holder.priceView = (TextView) item.findViewById(R.id.name_text);

            AppHelper.applyTextSize(holder.codeView, 14f);
            AppHelper.applyTextSize(holder.priceView, 16f);
            // Caps the name width at 200 density units scaled by font scale; for example, font
            // scale 1.0 and density 2.0 give 400 px.
            holder.priceView.setMaxWidth(
                    (int) (AppHelper.getFontScale() * 200 * AppHelper.density));

            holder.addButton = (ImageView) item.findViewById(R.id.add_button);

            holder.extraView = (TransTextView) item.findViewById(R.id.extra_text);
            AppHelper.resizeView(holder.codeView, 80, 0);

            AppHelper.resizeView(holder.addButton, 0, 35);
            AppHelper.resizeView(holder.icon, 20, 0);

            // The unit is truncated to an int before multiplying, so font scale 1.0 and density
            // 2.75 give 2, which means 20 px sides and 10 px top and bottom rather than 27 and 13.
            int padding = (int) (AppHelper.getFontScale() * AppHelper.density);
            int padding10 = padding * 10;
            int padding5 = padding * 5;
            item.setPadding(padding10, padding5, padding10, padding5);

            item.setTag(holder);
        } else {
            holder = (AddItemHolder) item.getTag();
        }

        // A position past the current list returns the row without rebinding, so it keeps whatever
        // it last showed.
        if (items.size() <= position) {
            return item;
        }

        final StockItem s = items.get(position);
        if (s != null) {
            // Only market types 1 and 2 get a badge; every other row hides the icon so a recycled
            // row doesn't keep a stale one.
            switch (AppHelper.resolveMarketType(s.getCode())) {
                case 2:
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.type_e_sz);
                    break;
                case 1:
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.type_e_sh);
                    break;
                default:
                    holder.icon.setVisibility(View.GONE);
                    break;
            }
            // Codes starting with "US." show the manager's display name, plus the English name
            // when SettingHelper.checkUSLan("4") is true or getTcName is empty.
            if (s.getCode().startsWith("US.")) {
                holder.codeView.setText(WatchlistManager.getDisplayName(s.getCode()));
                holder.priceView.setText(
                        SettingHelper.checkUSLan("4") || TextUtils.isEmpty(s.getTcName()) ? s.getEngName()
                                : s.getTcName());
            } else {
                holder.codeView.setText(StringUtil.padLeadingZeros(s.getCode(), 5));
                holder.priceView.setText(s.getName());
            }
            // Visibility is set both ways on every bind because rows are recycled.
            if (isInWatchlist(s.getCode())) {
                holder.addButton.setVisibility(View.INVISIBLE);
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
            }

            final AddItemHolder clickHolder = holder;
            // The listener is replaced on each bind so it acts on this position's stock; it hides
            // the button only on a successful add, so the button stays visible after an
            // unsupported or full-list result.
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (addToWatchlist(s.getCode())) {
                        clickHolder.addButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        return item;
    }

}

/*
 * Backs a sectioned news list in which each title in sections is the key into itemsBySection for
 * that section's row maps. Headers show the section title. A row shows a headline and date, or,
 * when its "AD" value is "AD1" or "AD2", it hosts one of two banner views. Each banner is created
 * once and then moved into a new container on each bind. setData swaps all three collections by
 * reference without notifying, while clearData empties them in place and notifies.
 */
package app.portfolio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.ResIds;
import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends SectionedBaseAdapter {
    private AdManagerAdView topAd;
    private AdManagerAdView bottomAd;

    private class SectionHolder {
        TransTextView title;
    }

    private class NewsRowHolder {
        TextView headline;
        TextView date;
    }

    /**
     * A section index indexes this list, and the title found there is the key into itemsBySection.
     */
    public List<String> sections = new ArrayList<>();
    /**
     * Rows read the keys "AD", "topic", "headline" and "newsdate" from these maps.
     */
    public Map<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<>();
    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * When true, the row's "topic" value is put directly before its headline with no separator.
     */
    public boolean showTopic = false;

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        SectionHolder holder;
        if(view == null){
            holder = new SectionHolder();
            // The holder is made only with a newly inflated header and kept in its tag, so
            // recycled headers skip the view lookup.
            view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.newsSectionHeader, null);
            holder.title = (TransTextView) view.findViewById(ResIds.ViewIds.newsTitle);
            view.setTag(holder);
        } else{
            holder = (SectionHolder) view.getTag();
        }
        // An index past the list leaves a recycled header showing whatever title it had before.
        if(section < sections.size())
            holder.title.setText(sections.get(section));
        return view;
    }

    @Override
    public int getCountForSection(int section) {
        ArrayList<HashMap<String, Object>> infos = itemsBySection.get(sections.get(section));
        // A title with no list in the map counts as an empty section.
        if(infos == null)
            return 0;
        else
            return infos.size();
    }

    @Override
    public Object getItem(int section, int position) {
        return itemsBySection.get(sections.get(section)).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids run on across sections: offset sums the sizes of the earlier sections, e.g. sizes 3
        // and 5 give section 2, position 1 the id 9.
        long offset = 0;
        for(int s = 0; s < section; s++)
            offset += itemsBySection.get(sections.get(s)).size();
        return offset + position;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        // A failed lookup leaves adKey empty, and a row with no "AD" entry yields the string
        // "null", so both fall through to a news row.
        String adKey = "";
        try{
            adKey = "" + itemsBySection.get(sections.get(section)).get(position).get("AD");
        }catch (Exception e){
            e.printStackTrace();
        }
        if("AD1".equals(adKey)){
            LinearLayout adContainer = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.adContainer, null);
            // The banner is built once per adapter, and its failure listener hides the container
            // it was first created with.
            if (topAd == null) {
                topAd = AdBannerHelper.createNewsBannerAd(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.setVisibility(View.GONE);
                    }
                });

            } else {
                // A view can have only one parent, so the reused banner is detached first;
                // removeAllViews empties every child of its old container.
                ViewGroup adParent = (ViewGroup) topAd.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                }
            }
            adContainer.addView(topAd);
            return adContainer;
        } else if("AD2".equals(adKey)){
            LinearLayout adContainer = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.adContainer, null);
            // A separate view from the top slot, so both ads can be attached at the same time.
            if (bottomAd == null) {
                bottomAd = AdBannerHelper.createNewsRectAd(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.setVisibility(View.GONE);
                    }
                });

            } else {
                ViewGroup adParent = (ViewGroup) bottomAd.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                }
            }
            adContainer.addView(bottomAd);
            return adContainer;
        }

        NewsRowHolder holder;
        // Ad containers carry no tag, so a recycled ad view is replaced by a new news row instead
        // of being cast to NewsRowHolder.
        if(view == null || view.getTag() == null){
            holder = new NewsRowHolder();
            view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.newsListItem, null);
            holder.headline = (TextView) view.findViewById(ResIds.ViewIds.newsTitle);
            holder.date = (TextView) view.findViewById(ResIds.ViewIds.newsDate);
            // Text sizes are applied once at inflation and carried by recycled rows.
            AppHelper.applyTextSize(holder.headline, 18.0F);
            AppHelper.applyTextSize(holder.date, 14.0F);
            view.setTag(holder);
        } else{
            holder = (NewsRowHolder) view.getTag();
        }
        HashMap<String, Object> info = null;
        try{
            info = itemsBySection.get(sections.get(section)).get(position);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(info != null) {
            // Concatenation turns a missing value into "null"; e.g. topic "Tech " and headline
            // "Rally" give "Tech Rally", and trim strips the outer spaces.
            String headline = showTopic ? "" + info.get("topic") + info.get("headline") : "" + info.get("headline");
            holder.headline.setText(headline.trim());
            holder.date.setText("" + info.get("newsdate"));
        }
        return view;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    public NewsListAdapter() {
    }

    /**
     * References are kept, not copied, so later edits to the caller's collections show through,
     * and the caller has to trigger notifyDataSetChanged.
     */
    public void setData(List<String> sections,Map<String, ArrayList<HashMap<String, Object>>> items,ArrayList<HashMap<String, Object>> items1){
        this.sections = sections;
        this.itemsBySection = items;
        this.items = items1;
    }

    public void clearData(){
        // Clearing in place also empties any collections the caller passed to setData.
        this.sections.clear();
        this.itemsBySection.clear();
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setShowTopic(boolean b) {
        showTopic = b;
    }
}

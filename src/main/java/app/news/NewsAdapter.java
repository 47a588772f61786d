/*
 * Backs the news list with rows stored as string-keyed maps. A row whose "AD" value is "AD1" or
 * "AD2" becomes an ad container, and any other row shows its topic and headline rendered as HTML
 * together with its news date. Each of the two ad views is created once per adapter and moved into
 * a fresh container every time its row is shown. The item list is never null, so getCount and
 * getItem need no null checks.
 */
package app.news;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NewsAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> items;
	private AdManagerAdView adView1;
	private AdManagerAdView adView2;
	public NewsAdapter(List<HashMap<String, Object>> items) {
		// A null list becomes an empty one so that size() and get() always have a list to work on.
		if (items == null) {
			this.items = new ArrayList<>();
		} else
			this.items = items;
	}

	public void setItems(List<HashMap<String, Object>> items) {
		if (items == null) {
			// This clears the list held now, which may be the caller's own list from an earlier
			// call, so that list is emptied as well.
			this.items.clear();
		} else
			this.items = items;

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

	/**
	 * Holds the holder of the row bound most recently; each getView call overwrites it.
	 */
	NewsViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Prefixing "" turns a missing "AD" key into the text "null", so ordinary rows fail the
		// comparison instead of throwing.
		if ("AD1".equals("" + items.get(position).get("AD"))) {
			final LinearLayout adLayout1 = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
			// The failure listener is created only on the first call, so it captures and hides the
			// container from that call alone.
			if (adView1 == null) {
				adView1 = AdBannerHelper.createNewsBannerAd(new AdListener() {
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {
						super.onAdFailedToLoad(adError);
						adLayout1.setVisibility(View.GONE);
					}
				});
			} else {
				// A view can have only one parent, so the existing ad view is detached from its
				// old container before addView; otherwise addView would throw
				// IllegalStateException.
				ViewGroup parent1 = (ViewGroup) adView1.getParent();
				if (parent1 != null) {
					parent1.removeAllViews();
				}
			}
			adLayout1.addView(adView1);
			return adLayout1;
		}
		if ("AD2".equals("" + items.get(position).get("AD"))) {
			final LinearLayout adLayout2 = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
				if (adView2 == null) {
					adView2 = AdBannerHelper.createNewsRectAd(new AdListener() {
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError adError) {
							super.onAdFailedToLoad(adError);
							adLayout2.setVisibility(View.GONE);
						}
					});
				} else {
					ViewGroup parent1 = (ViewGroup) adView2.getParent();
					if (parent1 != null) {
						parent1.removeAllViews();
					}
				}
				adLayout2.addView(adView2);
			return adLayout2;
		}

		// Ad containers carry no tag, so a recycled ad container is replaced by a freshly inflated
		// news row rather than being cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new NewsViewHolder();
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.newsListItem, null);
			holder.titleView = convertView.findViewById(ViewIds.newsTitle);
			holder.dateView = convertView.findViewById(ViewIds.newsDate);
			AppHelper.applyTextSize(holder.titleView, 18.0F);
			AppHelper.applyTextSize(holder.dateView, 14.0F);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}

		Map<String, Object> item = items.get(position);

		// Topic and headline are joined with no separator before HTML parsing; a missing key shows
		// up as the text "null".
		holder.titleView
				.setText(Html.fromHtml(item.get("topic") + "" + item.get("headline")));

		holder.dateView.setText(item.get("newsdate") + "");

		return convertView;
	}

	private class NewsViewHolder {
		TextView titleView;
		TextView  dateView;
	}
}

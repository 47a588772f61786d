/*
 * Thin layer over NewsArticleFragment: both methods only forward to share and refreshTextSettings,
 * adding no state or checks of their own.
 */
package app.news;

import android.view.View;

/**
 * The article view of the features tab (MainTabFragment.detailFragment): the same paged article
 * reader, shared by its plain link and redrawn when the font size changes.
 */
public class FeaturesArticleFragment extends NewsArticleFragment {

	public void shareArticle(View view) {
		share(view, 1);
	}

	public void reloadForSettings(int fontSize, int lineSize) {
		refreshTextSettings(fontSize, lineSize);
	}
}

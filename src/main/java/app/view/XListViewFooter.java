/*
 * Builds the footer as a LinearLayout holding one centred hint TextView and starts it in state 0.
 * The list drives it from outside: setBottomMargin lifts the hint as the user pulls,
 * getBottomMargin reads back how far, and setState swaps the text.
 */
package app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;

/**
 * The load-more footer of XListView: raised by its bottom margin as the list is pulled up, with a
 * hint for the state: 0 pull, 1 release, 2 loading.
 */
public class XListViewFooter extends LinearLayout {

	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		hintView = new TextView(context);
		hintView.setGravity(Gravity.CENTER);
		addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(0);
	}

	public void setState(int state) {
		// Any state other than 1 or 2 shows the pull hint, e.g. 5 or -1 gives the normal text.
		hintView.setText(state == 2 ? R.string.xlistview_header_hint_loading
				: state == 1 ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		// The cast holds because the constructor added the hint with LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) hintView.getLayoutParams();
		// Negative pull distances clamp to 0, e.g. -30 gives 0.
		lp.bottomMargin = Math.max(height, 0);
		hintView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) hintView.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		// Only the hint is hidden; the footer view itself keeps its visibility.
		hintView.setVisibility(View.GONE);
	}

	public void show() {
		hintView.setVisibility(View.VISIBLE);
	}
}

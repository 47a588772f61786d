/*
 * Inflates the header layout into a child container added at height 0, so the header starts
 * collapsed. The list reveals it by setting the container's height through setVisiableHeight and
 * reads it back with getVisiableHeight, while setState only swaps the hint text. Until setState is
 * first called, the hint shows whatever text the layout gives it.
 */
package app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;

/**
 * The pull-to-refresh header of XListView: shown as tall as the list is pulled down, with a hint
 * for the state: 0 pull, 1 release, 2 refreshing.
 */
public class XListViewHeader extends LinearLayout {

	private final LinearLayout container;
	private final TextView hintView;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		hintView = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
	}

	public void setState(int state) {
		hintView.setText(state == 2 ? R.string.xlistview_header_hint_loading
				: state == 1 ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		// Clamping matters because a negative height in LayoutParams would be read as MATCH_PARENT
		// (-1) or WRAP_CONTENT (-2); e.g. -12 gives 0.
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set, 0 before any call, and not a measured height.
		return container.getLayoutParams().height;
	}
}

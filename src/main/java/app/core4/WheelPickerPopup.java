/*
 * Shows a popup at the bottom of the screen with a scrolling wheel of strings and reports the
 * chosen entry to a Handler. show inflates the layout, creates or reuses the PopupWindow, fills
 * the wheel from items starting at selectedIndex, and wires the listeners. The end of a scroll and
 * an OK tap each send a message with what 0 and a Bundle holding itemValue and itemIndex; OK also
 * dismisses. selectedIndex survives between shows, so setSelectedIndex takes effect on the next
 * show.
 */
package app.core4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.android.iq.trade.eipo.wheelkeyboard.WheelView;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

import a1.WheelAdapter;
import app.log.AppFacade;
import app.trade2.TradeUtil;

public class WheelPickerPopup {
	View anchorView;
	private List<String> items;
	private int visibleCount = 6;
	private int selectedIndex = 0;
	private Handler handler;
	private boolean showing = false;
	private boolean scrolling = false;
	Context context;
	public PopupWindow popupWindow = null;
	WheelView wheelView;

	/**
	 * The list is stored by reference, so later changes by the caller show up in the values this
	 * popup reports.
	 */
	public WheelPickerPopup(Context c,View anchorView, List<String> items,Handler handler) {
		this.items = new ArrayList<String>();
		showing = false;
		scrolling = false;
		this.items = items;
		this.context = c;
		this.anchorView = anchorView;
		this.setHandler(handler);

	}

	/**
	 * popupWindow is cleared only when it was showing, so a window that is not showing is kept for
	 * the next show; the showing flag is reset in every case.
	 */
	private void dismissPopup() {
		 
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss(); 
			popupWindow = null;
		}
		setShowing(false);
	}

	/**
	 * With no handler set, results are dropped without notice.
	 */
	private void sendResult(int what,Bundle result) {
		if (handler != null) {
			Message m = new Message();
			m.obj = result;
			m.what = what;
			handler.sendMessage(m);
		}
	}

	public void dismiss() {
		dismissPopup();
	}

	public boolean isShowing() {
		return showing;
	}

	@SuppressLint("InflateParams") 
	public void show() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout =  inflater.inflate(R.layout.ipo_quantity_wheelpop, null);
		wheelView = (WheelView) layout.findViewById(R.id.wheel_quantity);
		TextView okView = (TextView) layout.findViewById(R.id.wheel_ok);
		// A kept window is given the new layout, so the wheel and OK views found in it are the
		// ones on screen when show runs again.
		if (popupWindow == null) {

			// The window spans the full screen width and is 260 dp tall, converted to pixels.
			popupWindow = new PopupWindow(layout, AppFacade.getScreenWidth(), TradeUtil.dpToPx(context, 260.0F)); 
		} else {
			// showAtLocation does nothing on a window that is already showing, so the window is
			// dismissed before it gets its new content.
			popupWindow.dismiss();
			popupWindow.setContentView(layout);
		}
		popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0); 
		WheelAdapter adapter = new WheelAdapter(context, items, 1);
		wheelView.setViewAdapter(adapter);
		wheelView.setVisibleItems(visibleCount);
		wheelView.setCurrentItem(selectedIndex);
		wheelView.addScrollListener(new WheelView.ScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The index where the wheel stops becomes selectedIndex, so an OK tap and the next
				// show both use it.
				selectedIndex = wheel.getCurrentItem();
				Bundle result = new Bundle();
				result.putString("itemValue", items.get(selectedIndex));
				result.putInt("itemIndex", selectedIndex);
				sendResult(0,result);
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				// OK reports the last settled index, so a tap during a scroll sends the value from
				// before that scroll.
				result.putString("itemValue", items.get(selectedIndex));
				result.putInt("itemIndex", selectedIndex);
				sendResult(0,result);
				dismissPopup();
			}
		});
		// Set here and cleared only by dismissPopup.
		setShowing(true);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}

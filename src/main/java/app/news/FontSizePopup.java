/*
 * Shows a focusable popup, two thirds of the screen wide, that holds a seek bar for the news text
 * size. The bar starts at NewsContentManager.textSizeIndex. Each user drag writes the new value
 * back to that shared static state, recomputes the text sizes, saves the size setting and reports
 * both the size index and the zoom level to the optional listener.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.resources.ResIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.SettingHelper;

public class FontSizePopup extends PopupWindow{

	private View contentView;
	private SeekBar seekBar;
	private OnFontSizeChangedListener changeListener;
	
	public FontSizePopup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(ResIds.ResourceIds.fontSizePopup, null);
		initSeekBar();
		seekBar.setProgress(NewsContentManager.textSizeIndex);
		
		setContentView(contentView);
		setWidth(AppHelper.screenWidth * 2/3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Being focusable and touchable outside lets a tap outside the popup dismiss it.
		setOutsideTouchable(true);
		setBackgroundDrawable(AppHelper.appResources.getDrawable(android.R.drawable.toast_frame));
	}
	private void initSeekBar() {
		seekBar = (SeekBar) contentView.findViewById(ViewIds.fontSizeSeekBarId);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
	}
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar bar) {}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are handled, so the constructor's setProgress call neither saves the
			// setting nor notifies the listener.
			if (fromUser) {
				seekBar.setProgress(progress);
				// The popup's own bar sets the text size index, and any other bar given this
				// listener sets the zoom level instead. Either way, the saved setting is the text
				// size index.
				if (seekBar == FontSizePopup.this.seekBar)
					NewsContentManager.textSizeIndex = progress;
				else
					NewsContentManager.zoomLevel = progress;
				NewsContentManager.updateTextSizes();
				SettingHelper.saveNewsFontSize(NewsContentManager.textSizeIndex);
				if (changeListener != null)
					changeListener.onFontSizeChanged(NewsContentManager.textSizeIndex, NewsContentManager.zoomLevel);
			}
		}
	};

	public void setChangeListener(OnFontSizeChangedListener changeListener) {
		this.changeListener = changeListener;
	}

	public interface OnFontSizeChangedListener {
		public void onFontSizeChanged(int contentSize, int zoomLevel);
	}
}

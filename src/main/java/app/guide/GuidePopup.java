/*
 * Builds a full-screen, focusable popup for one guide type. The constructor inflates that type's
 * layout and sizes its arrows, images and padding from the screen size, density and font scale
 * held in AppHelper. Types 5 and 6 place their content using GuideManager.positions, so it must be
 * set beforehand; type 3 sizes its columns from the primary fragment's refresh view. A touch-down
 * on the content dismisses the popup. An unknown type leaves the content view unset but still gets
 * the size, background and focus settings.
 */
package app.guide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class GuidePopup extends PopupWindow {
	@SuppressWarnings("deprecation")
	public GuidePopup(Context mContext, final int type) {
		super(mContext);

		View contentView = null;
		switch (type) {
			case 0:
				// Type 0 pins the bottom container to the parent's bottom-right corner and raises
				// it by one eighteenth of the screen height, for example 100 px on an 1800 px
				// screen.
				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.cashMarginGuide, null);
				// header
				LinearLayout headerCon = (LinearLayout) contentView.findViewById(ViewIds.bottomContainer);
				// The container's params are replaced with RelativeLayout ones so the alignment
				// rules and margin apply inside its RelativeLayout parent.
				RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				headerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				headerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				headerLp.setMargins(0, 0, 0, AppHelper.screenHeight / 18);
				headerCon.setLayoutParams(headerLp);
				ImageView icnLeftArrow = (ImageView) contentView.findViewById(ViewIds.leftArrow);
				ImageView icnRightArrow = (ImageView) contentView.findViewById(ViewIds.rightArrow);
				ImageView img = (ImageView) contentView.findViewById(ViewIds.guideImage);
				// The arguments -1, -1 are MATCH_PARENT for both sides; the height is then
				// overridden below.
				LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(-1, -1);
				// The division happens first in integer arithmetic: screenDpi 480 gives 480/5*2 =
				// 192, and 482 also gives 96*2 = 192.
				imgLp.height = AppHelper.screenDpi / 5 * 2;
				imgLp.setMargins(0, 0, 0, AppHelper.screenHeight / 40);
				img.setLayoutParams(imgLp);
				TransTextView txtCash = (TransTextView) contentView.findViewById(ViewIds.cashText);
				TransTextView txtMargin = (TransTextView) contentView.findViewById(ViewIds.marginText);
				TransTextView txtSwitchGuide = (TransTextView) contentView.findViewById(ViewIds.switchGuideText);

				// The arguments -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the right margin is
				// one twelfth of the screen width less 15 px, for example 1080/12 - 15 = 75.
				LinearLayout.LayoutParams icnRightArrowLp = new LinearLayout.LayoutParams(-1, -2);
				icnRightArrowLp.setMargins(0, 0, AppHelper.screenWidth / 12 - 15, 0);
				icnRightArrow.setLayoutParams(icnRightArrowLp);

				AppHelper.resizeView(icnLeftArrow, 30, 54);
				AppHelper.resizeView(icnRightArrow, 68, 50);
				break;

			case 1:
				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.addGuide, null);
				ImageView imgAdd = (ImageView) contentView.findViewById(ViewIds.firstImage);
				// The value 40 is scaled by font scale and density and then truncated: scale 1.0
				// with density 3.0 gives 120 px on each side.
				int padding = (int) (AppHelper.getFontScale() * 40 * AppHelper.density);
				imgAdd.setPadding(padding, 0, padding, 0);
				break;

			case 2:
				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.moduleGuide, null);
				LinearLayout modulesCon = (LinearLayout) contentView.findViewById(ViewIds.modulesContainer);
				LinearLayout left = (LinearLayout) contentView.findViewById(ViewIds.leftContainer);
				LinearLayout right = (LinearLayout) contentView.findViewById(ViewIds.rightContainer);
				ImageView imgTalrotia = (ImageView) contentView.findViewById(ViewIds.firstImage);
				ImageView imgEquity = (ImageView) contentView.findViewById(ViewIds.secondImage);
				ImageView imgRemoteTrading = (ImageView) contentView.findViewById(ViewIds.thirdImage);
				ImageView imgKline = (ImageView) contentView.findViewById(ViewIds.klineImage);
				ImageView imgAlarm = (ImageView) contentView.findViewById(ViewIds.alarmImage);

				// These casts require each image's parent to be a LinearLayout; the margins below
				// are changed on the params objects the views already hold.
				LinearLayout.LayoutParams imgTalrotiaLp = (LinearLayout.LayoutParams) imgTalrotia.getLayoutParams();
				LinearLayout.LayoutParams imgEquityLp = (LinearLayout.LayoutParams) imgEquity.getLayoutParams();
				LinearLayout.LayoutParams imgRemoteTradingLp = (LinearLayout.LayoutParams) imgRemoteTrading.getLayoutParams();

				// The right margins of 16, 21 and 21 are scaled the same way, so density 2.0 at
				// scale 1.0 gives 32, 42 and 42 px.
				imgTalrotiaLp.setMargins(0, 0, (int) (AppHelper.getFontScale() * 16 * AppHelper.density), 0);
				imgEquityLp.setMargins(0, 0, (int) (AppHelper.getFontScale() * 21 * AppHelper.density), 0);
				imgRemoteTradingLp.setMargins(0, 0, (int) (AppHelper.getFontScale() * 21 * AppHelper.density), 0);

				AppHelper.resizeView(imgTalrotia, 0, 130);
				AppHelper.resizeView(imgEquity, 0, 95);
				AppHelper.resizeView(imgRemoteTrading, 0, 60);
				AppHelper.resizeView(imgKline, 72, 40);
				AppHelper.resizeView(imgAlarm, 72, 40);

				// The column paddings of 15 and 43 follow the same font-scale and density rule.
				left.setPadding(0, 0, (int) (AppHelper.getFontScale() * 15 * AppHelper.density), 0);
				right.setPadding(0, 0, (int) (AppHelper.getFontScale() * 43 * AppHelper.density), 0);
				break;
			case 3:
				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.newsGuide, null);
				// Type 3 reassigns the variables declared under case 2, because all switch cases
				// share one scope.
				modulesCon = (LinearLayout) contentView.findViewById(ViewIds.modulesContainer);
				left = (LinearLayout) contentView.findViewById(ViewIds.leftContainer);
				right = (LinearLayout) contentView.findViewById(ViewIds.rightContainer);
				ImageView imgNews = (ImageView) contentView.findViewById(ViewIds.firstImage);
				ImageView imgResearch = (ImageView) contentView.findViewById(ViewIds.secondImage);
				ImageView imgSearch = (ImageView) contentView.findViewById(ViewIds.thirdImage);
				ImageView imgEvent = (ImageView) contentView.findViewById(ViewIds.fourthImage);
				AppHelper.resizeView(imgNews, 0, 60);
				AppHelper.resizeView(imgResearch, 0, 60);
				AppHelper.resizeView(imgSearch, 0, 110);
				AppHelper.resizeView(imgEvent, 0, 150);
				// The argument to computeMargin picks the column: 0 for the left column and 1 for
				// the right.
				left.setPadding(0, 0, computeMargin(0), 0);
				right.setPadding(0, 0, computeMargin(1), 0);
				break;
			case 4:
				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.inputGuide, null);
				modulesCon = (LinearLayout) contentView.findViewById(ViewIds.bottomContainer);
				LinearLayout options = (LinearLayout) contentView.findViewById(ViewIds.optionsContainer);
				ImageView imgInput = (ImageView) contentView.findViewById(ViewIds.firstImage);
				ImageView imgCnt = (ImageView) contentView.findViewById(ViewIds.secondImage);
				ImageView imgHsi = (ImageView) contentView.findViewById(ViewIds.thirdImage);
				ImageView imgCcass = (ImageView) contentView.findViewById(ViewIds.fourthImage);
				ImageView imgClick2Contact = (ImageView) contentView.findViewById(ViewIds.fifthImage);

				AppHelper.resizeView(imgInput, 0, 60);
				AppHelper.resizeView(imgCnt, 0, 60);
				AppHelper.resizeView(imgHsi, 0, 60);
				AppHelper.resizeView(imgCcass, 0, 60);
				AppHelper.resizeView(imgClick2Contact, 30, 54);

				// The bottom space is one eleventh of the screen height plus 20 scaled by font
				// scale and density: a 1760 px screen at scale 1.0 and density 2.0 gives 160 + 40
				// = 200 px.
				int bottomSpaceheight = AppHelper.screenHeight / 11 + (int) (AppHelper.getFontScale() * 20 * AppHelper.density);
				// Both containers get the same bottom padding so they end at the same height.
				modulesCon.setPadding(0, 0, 0, bottomSpaceheight);
				options.setPadding(0, 0, 0, bottomSpaceheight);
				break;
			case 5:

				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.offsetGuide, null);
				ImageView img5 = (ImageView) contentView.findViewById(ViewIds.firstImage);
				LinearLayout modulesCon5 = (LinearLayout) contentView.findViewById(ViewIds.offsetContainer);

				AppHelper.resizeView(img5, 45, 45);
				// GuideManager.positions must be non-null and hold at least two entries here; the
				// y value becomes the container's top padding, which pushes it down to that point.
				int top = GuideManager.positions[1];

				modulesCon5.setPadding(0, top, 0, 0);
				break;
			case 6:

				contentView = LayoutInflater.from(mContext).inflate(ResourceIds.languageGuide, null);
				ImageView imgArrow = (ImageView) contentView.findViewById(ViewIds.firstImage);
				AppHelper.resizeView(imgArrow, 0, 60);
				int imgArrowWidth = 0;
				// measure(0, 0) passes UNSPECIFIED specs, which gives natural sizes; each width is
				// then halved to find its centre.
				imgArrow.measure(0, 0);
				imgArrowWidth += imgArrow.getMeasuredWidth() / 2;
				TransTextView txtLanguage = (TransTextView) contentView.findViewById(ViewIds.languageText);
				txtLanguage.measure(0, 0);
				int txtLanguageWidth = 0;
				txtLanguageWidth += txtLanguage.getMeasuredWidth() / 2;
				// centre the guide on the given x position
				contentView.setPadding(GuideManager.positions[0] - txtLanguageWidth, -1, -1, -1);
				// The arrow is indented by half the label width minus half its own width, which
				// centres it under the label: 100 - 30 = 70 for a 60 px arrow.
				contentView.findViewById(ViewIds.arrowContainer).setPadding(txtLanguageWidth - imgArrowWidth, -1, -1, -1);
				break;
			default:
				break;
		}

		// Only a known type gets content and the dismiss-on-touch listener.
		if (contentView != null) {
			setContentView(contentView);
			contentView.setOnTouchListener(touchListener);
		}

		// FILL_PARENT is the older name for MATCH_PARENT, so the popup covers the whole window.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// The background drawable together with focusable lets the popup take key events such as
		// back and react to outside touches.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);

	}

	/**
	 * Returns false, so the touch still goes on to the content views after dismissal is requested.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the initial press dismisses; move and up events are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dismissOnTouch();
			}
			return false;
		}
	};

	private void dismissOnTouch() {
		dismiss();
	}

	// right padding of the module columns, larger while the refresh view is visible
	private int computeMargin(int type) {
		// AppHelper.primaryFragment must be set. The result is 28 times a multiplier, scaled by
		// font scale and density, plus a fixed density term; type 0 gets one more 28 unit than
		// type 1.
		int height = 0;
		// With the refresh view hidden, the multipliers are 2.5 and 1.5 plus 20 × density; with it
		// visible, they are 3.5 and 2.5 plus 30 × density. For example, hidden, type 0, scale 1.0,
		// density 2.0 gives 28*2.5*2 + 40 = 180 px.
		if (AppHelper.primaryFragment.refresh.getVisibility() != View.VISIBLE) {
			if (type == 0)
				height += (int) (28 * 2.5 * AppHelper.getFontScale() * AppHelper.density + 20 * AppHelper.density);
			else
				height += (int) (28 * 1.5 * AppHelper.getFontScale() * AppHelper.density + 20 * AppHelper.density);
		} else {
			if (type == 0)
				height += (int) (28 * 3.5 * AppHelper.getFontScale() * AppHelper.density + 30 * AppHelper.density);
			else
				height += (int) (28 * 2.5 * AppHelper.getFontScale() * AppHelper.density + 30 * AppHelper.density);
		}
		return height;
	}

}

/*
 * Builds the settings screen and routes the user from it to each settings sub-page. onCreateView
 * inflates the main layout, and initViews shows or hides rows based on login state,
 * AppFacade.isFeatureDisabled, AppStateFlags and stored TFA credentials. initViews also wires each
 * row to a child fragment or to a toggle. Each toggle writes through SettingHelper or TfaUtils,
 * and an update*Colors method then recolours it from that static state. Sub-pages are swapped into
 * the main_content frame by showSubPage and removed by popSubPage, and the currentFragment field
 * links the two. A five-page image guide runs in a reusable dialog whose pager decodes each bitmap
 * when a page is shown and recycles it when the page is destroyed.
 */
package com.talrotia.mq.setting;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateFlags;
import me.relex.circleindicator.CircleIndicator;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.TradeMsgDialog.ConfirmListener;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import app.core2.LoginParams;
import app.core2.UpdateChecker;
import app.fingerprint.FingerprintDialog;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.LoginView;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import com.android.volley.VolleyError;
import app.quote7.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
	/**
	 * Both colours are resolved once, when the fragment object is constructed. Every update*Colors
	 * method paints the chosen option with selectedColor and the other options with
	 * unselectedColor. It also makes the chosen option non-clickable, so tapping the current
	 * choice again does nothing.
	 */
	private int selectedColor = AppFacade.resolveColor(R.color.com_talrotia_setting_selected);
	private int unselectedColor = AppFacade.resolveColor(R.color.com_talrotia_setting_unselected);
	private TransTextView langTcText, langScText, langEnText, usLangCnText, usLangEnText;
	private TransTextView floatingIconOnText, floatingIconOffText;
	private TransTextView vibrationOnText, vibrationOffText;
	private TransTextView chartHorizontalText, chartVerticalText;
	private TransTextView fingerprintOnText, fingerprintOffText;
	private TransTextView serverOptionOnIcon, serverOptionOffIcon;
	private View titleView;
	private View rootView;
	private FrameLayout mainContent;
	private Fragment currentFragment;
	private ScrollView mainScroll;
	public View backTitle, saveButton;
	public IconTextView backButton;
	/**
	 * When true, the back button opens NoticeSettingFragment instead of popping the current
	 * sub-page, then clears the flag. Nothing in this class sets it to true.
	 */
	public boolean hasPendingPage = false;
	/**
	 * Tap-counter state for the version label. tapCount starts at 1 because the first tap of a
	 * burst counts as one. previousTapTime starts at 0, so the very first tap always falls outside
	 * the 1000 ms window and resets the count.
	 */
	private int tapCount = 1;
	private long lastTapTime = 0;
	private long previousTapTime = 0;
    /**
     * Only onResume sets this to true and only onDestroy sets it to false, so it stays true while
     * the fragment is paused.
     */
    public static boolean isActive;

	/**
	 * The title is applied only when it is non-null and non-empty; otherwise the dialog keeps
	 * whatever title TradeMsgDialog shows by default. The listener is handed to the dialog as-is.
	 */
	private void showConfirmDialog(String title, String content, ConfirmListener listener) {
		TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
		if(title!=null && !title.equals("")) {
			dialog.setTitle(title);
		}
		dialog.setConfirmListener(listener);
		dialog.showMsg(content);
	}
	
	/**
	 * Holds the fingerprint dialog while an enable attempt is running. The callback uses it to
	 * dismiss the dialog and sets it back to null after every onResult and onClosed.
	 */
	private FingerprintDialog fingerprintHelper;
	
	/**
	 * There are five drawables here, indexed by pager position. initGuidePages builds exactly five
	 * pages, and onPageSelected treats position 4 as the last one, so these three counts must
	 * change together.
	 */
	private int[] guideImageIds = new int[] { R.drawable.com_talrotia_guide_newfeature, R.drawable.com_talrotia_guide_mainmenu, R.drawable.com_talrotia_guide_watchlist, R.drawable.com_talrotia_guide_raldelia, R.drawable.com_talrotia_guide_article };
	private ViewPager guideViewPager;
	private LinearLayout guideLayout, usLanLayout;
	private View usLanLine;
	private Button closeButton;
	/**
	 * Updated by onPageSelected. The next button moves to guideIndex + 1, and both close buttons
	 * reset this to 0.
	 */
	private int guideIndex;
	private Dialog guideDialog;
	private List<View> guidePages;
	private List<ImageView> guideImages;
	
	/**
	 * Serves the prebuilt views in guidePages instead of creating new ones. getCount reads
	 * guidePages.size(), so initGuidePages must run before the adapter is attached to a pager.
	 */
	PagerAdapter guidePagerAdapter = new PagerAdapter() {
		
		// One Options object is shared by all decodes. RGB_565 stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888, which halves bitmap memory but drops the alpha channel.
		BitmapFactory.Options options = new BitmapFactory.Options();
		void loadImage(ImageView imageView, int resId) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap =  BitmapFactory.decodeResource(AppFacade.getAppResources(), resId,
					options);
			imageView.setImageBitmap(bitmap);
		}
		
		@Override
		public int getCount() {
			return guidePages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "title";
		}

		// A View can have only one parent, and addView throws IllegalStateException if it already
		// has one. A page reused after the guide is rebuilt can still sit in the old pager, so it
		// is detached first. The bitmap is decoded again on every call because destroyItem
		// recycled the previous one. The page view itself is returned as the key object, which is
		// why isViewFromObject compares by identity.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = guidePages.get(position);
			ViewParent vp = v.getParent();
			if (vp != null && vp instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(v);
			}
			container.addView(guidePages.get(position));
			loadImage(guideImages.get(position), guideImageIds[position]);
			return guidePages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// The cast relies on the image having been set through setImageBitmap, which installs
			// a BitmapDrawable. The bitmap is recycled right away to free its memory, and
			// instantiateItem decodes a fresh one before the page is shown again.
			BitmapDrawable drawable = (BitmapDrawable) guideImages.get(position).getDrawable();
			Bitmap bitmap;
			if (drawable != null) {
				bitmap = drawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			container.removeView(guidePages.get(position));
		}
	};

	/**
	 * Each call inflates a new content view and pager but reuses guidePages and guideDialog.
	 * initGuidePages runs first because the adapter's getCount reads guidePages.
	 */
	private void showUserGuide() {
		initGuidePages();
		View guideContentView = inflater.inflate(R.layout.com_talrotia_setting_userguide, null);

		guideViewPager = (ViewPager) guideContentView.findViewById(R.id.userGuideViewpager);
		Button next = (Button) guideContentView.findViewById(R.id.next);
		Button close = (Button) guideContentView.findViewById(R.id.close);
		closeButton = (Button) guideContentView.findViewById(R.id.thelastone_close);
		guideLayout = (LinearLayout) guideContentView.findViewById(R.id.guide_linear);
		// The bottom button bar and, below, the indicator get fixed heights of 60 and 40 through
		// AppFacade.setViewSize.
		AppFacade.setViewSize(guideLayout, ViewGroup.LayoutParams.MATCH_PARENT, 60);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last page this bar is hidden, so the button is not reachable there.
				// ViewPager also clamps a target past the last page.
				guideViewPager.setCurrentItem(guideIndex + 1);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed only if it is showing. guideIndex is reset so that the
				// next-button arithmetic starts from page 0 the next time the guide opens on a new
				// pager.
				if (guideDialog.isShowing()) {
					guideDialog.dismiss();
					guideIndex = 0;
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guideDialog.isShowing()) {
					guideDialog.dismiss();
					guideIndex = 0;
				}
			}
		});
		guideViewPager.setAdapter(guidePagerAdapter);
		CircleIndicator indicator = (CircleIndicator) guideContentView.findViewById(R.id.indicator);
		AppFacade.setViewSize(indicator, ViewGroup.LayoutParams.MATCH_PARENT, 40);
		indicator.setViewPager(guideViewPager);

		// The dialog is created once, against the current activity, and kept for later calls.
		// setContentView replaces the previous guide content on each call.
		if (guideDialog == null) {
			guideDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
		}
		guideDialog.setContentView(guideContentView);
		Window mCurrentWindow = guideDialog.getWindow();
		if (mCurrentWindow != null) {
			WindowManager.LayoutParams params = mCurrentWindow.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The height comes from AppFacade.getScreenHeight() instead of MATCH_PARENT.
			params.height = AppFacade.getScreenHeight();
			mCurrentWindow.setAttributes(params);
		}
		if (!guideDialog.isShowing()) {
			guideDialog.show();
		}
		// The listener is added to the pager created in this call, so listeners do not pile up
		// across calls. The first page does not trigger onPageSelected, so the initial visibility
		// of the close button and the bar comes from the layout.
		guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				guideIndex = position;
				// the last page shows only the close button
				if (position == 4) {
					closeButton.setVisibility(View.VISIBLE);
					guideLayout.setVisibility(View.GONE);
				} else {
					closeButton.setVisibility(View.GONE);
					guideLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
	
	/**
	 * Stored in onCreateView. showUserGuide and initGuidePages inflate with it, so they only work
	 * after onCreateView has run.
	 */
	private LayoutInflater inflater;

	/**
	 * Set in onCreateView and cleared in onDestroy; getInstance returns null outside that window.
	 */
	private static SettingFragment instance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		instance = this;
		// The layout is inflated without a parent, so any layout params on its root element are
		// not applied; the returned view is attached by the fragment framework.
		rootView = inflater.inflate(R.layout.com_talrotia_settting_main, null);
		initViews();

		// When BgColorFragment.themeChanged is set, the theme page opens at once. The flag is
		// cleared so that only this one view creation reopens it.
		if (BgColorFragment.themeChanged) {
			showSubPage(new BgColorFragment());
			BgColorFragment.themeChanged = false;
		}
		return rootView;
	}

	@Override
	public void _refresh(List<DataItem> items) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        isActive = false;
		guidePages = null;
		instance = null;
	}

	@Override
	public void _refreshUI(Message msg) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
        isActive = true;
	}

	public String extractBaseUrl(String url) {
		int slashCount = 0;
		int goalIndex = 0;
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == '/' && ++slashCount == 3) {
				goalIndex = i;
			}
		}
		return url.substring(0, goalIndex).toUpperCase();
	}

	/**
	 * Order matters here: the text-view fields must be looked up before the update*Colors calls
	 * that read them. usLanLayout and usLanLine must exist before updateLanguageColors. Later
	 * visibility writes override earlier ones for the same row.
	 */
	private void initViews() {
		View changePwdLayout = rootView.findViewById(R.id.setting_change_pwd_ly);
		// The account row, with the login id from LoginParams.valueMap, logout and change
		// password, appears only when features are enabled and the user is logged in.
		if (!AppFacade.isFeatureDisabled() && MainHelper.isLoggedIn()) {
			changePwdLayout.setVisibility(View.VISIBLE);
			TransTextView userText = (TransTextView) rootView.findViewById(R.id.setting_user);
			TransTextView logout = (TransTextView) rootView.findViewById(R.id.setting_logout);
			LinearLayout changePwd = (LinearLayout) rootView.findViewById(R.id.setting_change_pwd);
			userText.setText(LoginParams.valueMap.get("loginId"));
			logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logging out here means opening LoginView on the current activity.
					LoginView.show(AppFacade.getCurrentActivity());
				}
			});
			changePwd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSubPage(new ChangePasswordFragment());
					}
			});
		} else {
			changePwdLayout.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.setting_access_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new AccessRightFM());
			}
		});
		
		View unregisterDomainLayout = rootView.findViewById(R.id.setting_unregister_domain_ly);
		if (MainHelper.isLoggedIn()) {
			unregisterDomainLayout.setVisibility(View.GONE);
		} else {
			unregisterDomainLayout.setVisibility(View.GONE);
		}

		TransTextView version = (TransTextView) rootView.findViewById(R.id.setting_version);
		
		finishTradeNoticeEdit = (TransTextView) rootView.findViewById(R.id.finish_trade_notice_edit);
		addTradeNotice = (TransTextView) rootView.findViewById(R.id.add_trade_notice);
		importTradeNotice = (TransTextView) rootView.findViewById(R.id.import_trade_notice);
		langTcText = (TransTextView) rootView.findViewById(R.id.setting_lan_tc);
		langScText = (TransTextView) rootView.findViewById(R.id.setting_lan_sc);
		langEnText = (TransTextView) rootView.findViewById(R.id.setting_lan_en);

		usLangCnText = (TransTextView) rootView.findViewById(R.id.setting_us_lan_cn);
		usLangEnText = (TransTextView) rootView.findViewById(R.id.setting_us_lan_en);
		floatingIconOnText = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_on);
		floatingIconOffText = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_off);
		vibrationOnText = (TransTextView) rootView.findViewById(R.id.setting_vibration_on);
		vibrationOffText = (TransTextView) rootView.findViewById(R.id.setting_vibration_off);
		chartHorizontalText = (TransTextView) rootView.findViewById(R.id.setting_chart_horizontal);
		chartVerticalText = (TransTextView) rootView.findViewById(R.id.setting_chart_vertical);
		
		fingerprintOnText = (TransTextView) rootView.findViewById(R.id.setting_enable_fingerprint_on);
		fingerprintOffText = (TransTextView) rootView.findViewById(R.id.setting_enable_fingerprint_off);
		
		serverOptionOnIcon = (TransTextView) rootView.findViewById(R.id.setting_server_option_icon_on);
		serverOptionOffIcon = (TransTextView) rootView.findViewById(R.id.setting_server_option_icon_off);

		backTitle = rootView.findViewById(R.id.back_title);
		backButton = (IconTextView) rootView.findViewById(R.id.setting_back);
		saveButton = rootView.findViewById(R.id.setting_save);
		titleView = rootView.findViewById(R.id.setting_title);
		IconTextView homeButton = (IconTextView) rootView.findViewById(R.id.setting_home);
		mainContent = (FrameLayout) rootView.findViewById(R.id.main_content);
		mainScroll = (ScrollView) rootView.findViewById(R.id.setting_main);
		LinearLayout timeoutLayout = (LinearLayout) rootView.findViewById(R.id.setting_timeout_layout);
		LinearLayout updownLayout = (LinearLayout) rootView.findViewById(R.id.setting_update_layout);
		LinearLayout updownColorLayout = (LinearLayout) rootView.findViewById(R.id.setting_updown_color_layout);
		LinearLayout bgColorLayout = (LinearLayout) rootView.findViewById(R.id.setting_theme_color_layout);
		LinearLayout shortCutLayout = (LinearLayout) rootView.findViewById(R.id.setting_shortcut_layout);
		LinearLayout mygroupLayout = (LinearLayout) rootView.findViewById(R.id.setting_mygroup_layout);
		LinearLayout noticeLayout = (LinearLayout) rootView.findViewById(R.id.setting_notice_layout);
		LinearLayout stepBtnLayout = (LinearLayout) rootView.findViewById(R.id.setting_step_btn_layout);
		LinearLayout serverOptionLayout = (LinearLayout) rootView.findViewById(R.id.setting_server_option_layout);
		LinearLayout voiceLayout = (LinearLayout) rootView.findViewById(R.id.setting_voice_input_layout);
		LinearLayout userGuide = (LinearLayout) rootView.findViewById(R.id.setting_user_guide_layout);
		LinearLayout dataUsage = (LinearLayout) rootView.findViewById(R.id.setting_data_usage_layout);
		LinearLayout chgPwd = (LinearLayout) rootView.findViewById(R.id.setting_chg_pwd_layout);
		LinearLayout statement = (LinearLayout) rootView.findViewById(R.id.setting_statement_layout);
		LinearLayout tfaLayout = (LinearLayout) rootView.findViewById(R.id.setting_tfa);
		LinearLayout unregTfaLayout = (LinearLayout) rootView.findViewById(R.id.setting_unregister_tfa_layout);
		LinearLayout fingerprintLayout = (LinearLayout) rootView.findViewById(R.id.setting_enable_fingerprint_layout);
		
		usLanLayout = (LinearLayout) rootView.findViewById(R.id.ly_setting_us_lan);
		usLanLine = rootView.findViewById(R.id.ly_setting_us_lan_line);
		TransTextView about = (TransTextView) rootView.findViewById(R.id.setting_about);
		if (AppFacade.isFeatureDisabled()) {
			// The {appname} placeholder in the about string is filled with app_name when features
			// are disabled, and with the trade-specific name otherwise.
			String aboutStr = AppFacade.getFormattedString(R.string.com_talrotia_setting_about).replace("{appname}", AppFacade.getFormattedString(R.string.app_name));
			about.setText(aboutStr);
		} else {
			String aboutStr = AppFacade.getFormattedString(R.string.com_talrotia_setting_about).replace("{appname}", AppFacade.getFormattedString(R.string.com_talrotia_setting_about_trade));
			about.setText(aboutStr);
		}
		updateLanguageColors();
		updateFloatingIconColors();
		updateVibrationColors();
		updateChartModeColors();
		updateServerOptionColors();
		// The label is a fixed prefix followed by UpdateChecker.getVersionName(). This same view
		// carries the hidden token-copy tap listener set at the end of this method.
		version.setText(AppFacade.getFormattedString(R.string.com_talrotia_version) + UpdateChecker.getVersionName());

		View timeoutDivide = rootView.findViewById(R.id.timeout_divider);
		View updownDivide = rootView.findViewById(R.id.update_divider);
		View userGuideDivide = rootView.findViewById(R.id.user_guide_divider);
		// The timeout and update rows need a login, and the update row also needs
		// AppStateFlags.isStatusThree. The block below hides timeout again when features are
		// enabled, so timeout ends up visible only when logged in with features disabled.
		if (MainHelper.isLoggedIn()) {
			timeoutLayout.setVisibility(View.VISIBLE);
			if (AppStateFlags.isStatusThree())
				updownLayout.setVisibility(View.VISIBLE);
			else
				updownLayout.setVisibility(View.GONE);
			timeoutDivide.setVisibility(View.VISIBLE);
			updownDivide.setVisibility(View.VISIBLE);
		} else {
			timeoutLayout.setVisibility(View.GONE);
			updownLayout.setVisibility(View.GONE);
			timeoutDivide.setVisibility(View.GONE);
			updownDivide.setVisibility(View.GONE);
		}
		if (!AppFacade.isFeatureDisabled()) {
			timeoutLayout.setVisibility(View.GONE);
			timeoutDivide.setVisibility(View.GONE);
			userGuide.setVisibility(View.GONE);
			userGuideDivide.setVisibility(View.GONE);
		}
		// With no registration id and no login, the notice row and its divider are hidden.
		if(AppFacade.isBlankOrNull(MainHelper.getRegId()) && !MainHelper.isLoggedIn()){
			((TransTextView)rootView.findViewById(R.id.setting_view_notice)).setText(AppFacade.getFormattedString(R.string.com_talrotia_setting_view));
			noticeLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.notice_divider).setVisibility(View.GONE);
		}
		// The step-button row needs both enabled features and a login.
		if (AppFacade.isFeatureDisabled() || !MainHelper.isLoggedIn()) {
			stepBtnLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.step_btn_divider).setVisibility(View.GONE);
		}

		if (!AppFacade.isFeatureDisabled()) {
			TransTextView timeout = (TransTextView) rootView.findViewById(R.id.setting_timeout);
			timeout.setText(AppFacade.getFormattedString(R.string.com_talrotia_setting_timeout));
		}
		
		// The TFA rows need a login and stored TFA credentials. The fingerprint row also needs
		// tfaEnabled and fingerprintAvailable. Its labels are coloured only when the row is shown.
		if (MainHelper.isLoggedIn() && TfaUtils.hasStoredCredentials(AppFacade.getAppContext())) {
			tfaLayout.setVisibility(View.VISIBLE);
			if (TfaUtils.tfaEnabled && TfaUtils.fingerprintAvailable) {
				fingerprintLayout.setVisibility(View.VISIBLE);
				updateFingerprintColors();
			}
			else {
				fingerprintLayout.setVisibility(View.GONE);
			}
		}
		else {
			tfaLayout.setVisibility(View.GONE);
			fingerprintLayout.setVisibility(View.GONE);
		}
		
		// When AppConfig.rememberLogin is set, the setting_uatMode block is shown. It lists the
		// upper-cased locale name and account number joined by '|', and the upper-cased base of
		// the cams URL from extractBaseUrl.
		if (AppConfig.rememberLogin) {
			TransTextView domainAndCompany = (TransTextView) rootView.findViewById(R.id.setting_domainAndCompanyCode);
			domainAndCompany.setText(AppConfig.localeName.toUpperCase() + "|" + AppConfig.accountNumber);

			TransTextView quoteUrlTextView = (TransTextView) rootView.findViewById(R.id.setting_quoteUrl);
			quoteUrlTextView.setText(extractBaseUrl(AppFacade.getFormattedString(R.string.com_talrotia_cams_url)));

			View debugView = rootView.findViewById(R.id.setting_uatMode);
			debugView.setVisibility(View.VISIBLE);
		} else {
			View debugView = rootView.findViewById(R.id.setting_uatMode);
			debugView.setVisibility(View.GONE);
		}
		
		// This overrides the US-language row visibility that updateLanguageColors set earlier from
		// the main language.
		if (AppStateFlags.isModeSet()) {
			usLanLayout.setVisibility(View.VISIBLE);
			usLanLine.setVisibility(View.VISIBLE);
		} else {
			usLanLayout.setVisibility(View.GONE);
			usLanLine.setVisibility(View.GONE);
		}

		// The server option row and its divider are shown in every state.
		serverOptionLayout.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.server_option_btn_divider).setVisibility(View.VISIBLE);

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// leaving menu 110 (or none) goes back to the menu shown before the chat
				if (ModuleManager.lastMenuId == 110 || ModuleManager.lastMenuId == -1) {
					// A stored beforeChatMenuId of 99 is replaced by 0 before the menu change.
					ModuleManager.lastMenuId = ModuleManager.beforeChatMenuId == 99 ? 0 : ModuleManager.beforeChatMenuId;
				}
				ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending flag takes priority over popping the current sub-page, and it is
				// consumed by this one press.
				if (hasPendingPage) {
					showSubPage(new NoticeSettingFragment());
					hasPendingPage = false;
				} else {
					popSubPage();
				}
			}
		});

		bgColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new BgColorFragment());
			}
		});

		updownColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new UpDownColorFragment());
			}
		});

		shortCutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new SettingShortCutFM());
			}
		});

		mygroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new MyGroupFM());
			}
		});

		noticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new NoticeSettingFragment());
			}
		});

		stepBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new StepUpBtnFragment());
			}
		});

		voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new VoiceInputFragment());
			}
		});

		timeoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new TimeoutFragment());
			}
		});

		updownLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new UpdateFragment());
			}
		});

		dataUsage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new DataUsageFM());
			}
		});

		chgPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		statement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubPage(new DisclaimerFragment());
			}
		});

		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserGuide();
			}
		});
		
		unregTfaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Revoking TFA requires confirming this dialog first; the request is sent with " "
				// as its last argument.
				showConfirmDialog(getString(R.string.tfa_unreg_alert_title), getString(R.string.tfa_unreg_alert_content), new ConfirmListener() {

					@Override
					public void doConfirm() {
						TfaRequests.tfaRevoke(new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// MainHelper's dialog is dismissed before the response is parsed,
								// whatever the result.
								MainHelper.dismissDialog();
								Logger.debug("TFA", "tfaRevoke = " + response);
								try {
									JSONObject jsonObj = new JSONObject(response);
									// JSONObject.getString throws JSONException when the key is
									// absent or not convertible, so a malformed reply ends in the
									// generic dialog below.
									String returnCode = jsonObj.getString("returnCode");
									
									// Any code other than "0" shows an error alert, whose text
									// ReturnCodeMessages builds from the code, the resources and
									// the server's returnMsg.
									if (!returnCode.equals("0")) {
										String returnMsg = jsonObj.getString("returnMsg");
										TfaUtils.showAlert(getActivity(), getString(R.string.tfa_common_error_title), ReturnCodeMessages.resolveMessage(returnCode, getResources(), returnMsg), null);
									}
									else {
										TfaUtils.showAlert(getActivity(), getString(R.string.tfa_unreg_title), getString(R.string.tfa_unreg_alert_complete), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// Local TFA data is cleared, then the session is
												// cleared and the app restarted, and only then is
												// the exit event logged. All of this happens when
												// the user taps the completion alert's button.
												TfaUtils.clearTfaData(getActivity());
												LoginView.clearSessionAndRestart();
												MainHelper.logEvent("Exit", "Exit_OK");
											}
										});
									}
								} catch (JSONException e) {
									MainHelper.showMessageDialog("JSONException!");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Any Volley failure shows the shared network-error message.
								MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
							}
						}, " ");
					}
				});
				
			}
		});

		langTcText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indices 0, 1 and 2 follow the order of the three language labels and go
				// straight to SettingHelper.changeLanFromSetting.
				changeLanguage(0);
			}
		});

		langScText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(1);
			}
		});

		langEnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(2);
			}
		});

		// 美股
		usLangCnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two checkUSLan calls discard their results. The value saved depends only on
				// the main language: "2" when it is TC, otherwise "3". updateUsLanguageColors
				// highlights the CN label for both values.
				if (!SettingHelper.checkUSLan("2")) {
					SettingHelper.checkUSLan("3");
				}
				if (SettingHelper.checkLan(SettingHelper.TC)) {
					SettingHelper.globalUSLan = "2";
				} else {
					SettingHelper.globalUSLan = "3";
				}
				updateUsLanguageColors();
				SettingHelper.saveUSLan(SettingHelper.globalUSLan);
			}
		});
		usLangEnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!SettingHelper.checkUSLan("2")) {
					SettingHelper.checkUSLan("3");
				}
				// The English choice always stores "4", whatever the main language.
				SettingHelper.globalUSLan = "4";
				updateUsLanguageColors();
				SettingHelper.saveUSLan(SettingHelper.globalUSLan);
			}
		});
		floatingIconOnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle listener writes the new state through SettingHelper and then
				// recolours from SettingHelper's static field. The label shown as selected
				// therefore reflects what was stored, not what was tapped.
				SettingHelper.changeFloatingIcon(true);
				updateFloatingIconColors();
			}
		});

		floatingIconOffText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHelper.changeFloatingIcon(false);
				updateFloatingIconColors();
			}
		});

		vibrationOnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHelper.changeVibrarion(true);
				updateVibrationColors();
			}
		});

		vibrationOffText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHelper.changeVibrarion(false);
				updateVibrationColors();
			}
		});

		chartHorizontalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is saved for horizontal and 1 for vertical; updateChartModeColors treats any
				// value other than 0 as vertical.
				SettingHelper.saveChartMode(0);
				updateChartModeColors();
			}
		});

		chartVerticalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHelper.saveChartMode(1);
				updateChartModeColors();
			}
		});

		fingerprintOnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both labels call toggleFingerprint, which decides the direction from
				// TfaUtils.fingerprintEnabled. Because the selected label is non-clickable, in
				// practice only the opposite label triggers it.
				toggleFingerprint();
			}
		});

		fingerprintOffText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFingerprint();
			}
		});

		serverOptionOnIcon.setOnClickListener(SettingFragment.this::onServerOptionOn);
		serverOptionOffIcon.setOnClickListener(SettingFragment.this::onServerOptionOff);

		// twelve quick taps on the version copy the registration token
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap less than 1000 ms after the previous one increments the count, and a
				// slower tap resets it to 1. For example, twelve taps each under a second apart
				// reach 12 and copy the token. Every further quick tap copies it again, because
				// the count is not reset. The copy happens only when the registration id is
				// non-blank, and a failing Toast is swallowed so it cannot escape the click
				// handler.
				lastTapTime = System.currentTimeMillis();

				if (lastTapTime - previousTapTime < 1000) {
					tapCount++;
					if (tapCount >= 12) {
						if (!AppFacade.isBlankOrNull(MainHelper.getRegId())) {
							ClipboardManager clipboard = (ClipboardManager) AppFacade.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("regid", MainHelper.getRegId());
							clipboard.setPrimaryClip(clip);
							try {
								Toast.makeText(AppFacade.getAppContext(), "Copied Token", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
							}
						}
					}
				} else {
					tapCount = 1;
				}
				previousTapTime = lastTapTime;
			}
		});
	}
	
	/**
	 * Update text color of currently selected option of fingerprint
	 */
	private void updateFingerprintColors()
	{
		// The enabled state is read from TfaUtils.fingerprintEnabled, which toggleFingerprint
		// writes before calling this method.
		if (TfaUtils.fingerprintEnabled)
		{
			fingerprintOnText.setTextColor(selectedColor);
			fingerprintOffText.setTextColor(unselectedColor);
			fingerprintOnText.setClickable(false);
			fingerprintOffText.setClickable(true);
		}
		else {
			fingerprintOnText.setTextColor(unselectedColor);
			fingerprintOffText.setTextColor(selectedColor);
			fingerprintOnText.setClickable(true);
			fingerprintOffText.setClickable(false);
		}
	}

	private void changeLanguage(int index) {
		// The new language is saved first so that refreshSession sends the new code from
		// SettingHelper.getLanCode. A fresh SettingFragment then replaces this one in the
		// activity's main_content so every label reloads, and the US-language setting is
		// initialised last.
		SettingHelper.changeLanFromSetting(index);
		refreshSession();
		AppFacade.replaceFragmentInActivity(AppFacade.getCurrentActivity(), R.id.main_content, new SettingFragment());
		SettingHelper.initUSLan();
	}

	private void updateServerOptionColors() {
		// SettingHelper.server_option is written by saveServerOption in onServerOptionOn and
		// onServerOptionOff, which call this method right after saving.
		if (SettingHelper.server_option) {
			serverOptionOnIcon.setTextColor(selectedColor);
			serverOptionOffIcon.setTextColor(unselectedColor);
			serverOptionOnIcon.setClickable(false);
			serverOptionOffIcon.setClickable(true);

		} else {
			serverOptionOnIcon.setTextColor(unselectedColor);
			serverOptionOffIcon.setTextColor(selectedColor);
			serverOptionOnIcon.setClickable(true);
			serverOptionOffIcon.setClickable(false);
		}
	}

	private void updateChartModeColors() {
		// Only 0 selects horizontal; any other chartMode value shows vertical as selected.
		if (SettingHelper.chartMode == 0) {
			chartHorizontalText.setTextColor(selectedColor);
			chartVerticalText.setTextColor(unselectedColor);
			chartHorizontalText.setClickable(false);
			chartVerticalText.setClickable(true);
		} else {
			chartVerticalText.setTextColor(selectedColor);
			chartHorizontalText.setTextColor(unselectedColor);
			chartVerticalText.setClickable(false);
			chartHorizontalText.setClickable(true);
		}
	}

	private void updateFloatingIconColors() {
		// The selection is read from SettingHelper.floatingIcon, which changeFloatingIcon writes
		// just before each call from the listeners.
		if (SettingHelper.floatingIcon) {
			floatingIconOnText.setTextColor(selectedColor);
			floatingIconOffText.setTextColor(unselectedColor);
			floatingIconOnText.setClickable(false);
			floatingIconOffText.setClickable(true);
		} else {
			floatingIconOffText.setTextColor(selectedColor);
			floatingIconOnText.setTextColor(unselectedColor);
			floatingIconOffText.setClickable(false);
			floatingIconOnText.setClickable(true);
		}
	}

	private void updateVibrationColors() {
		// The selection is read from SettingHelper.enable_vibration, which changeVibrarion writes
		// just before each call from the listeners.
		if (SettingHelper.enable_vibration) {
			vibrationOnText.setTextColor(selectedColor);
			vibrationOffText.setTextColor(unselectedColor);
			vibrationOnText.setClickable(false);
			vibrationOffText.setClickable(true);
		} else {
			vibrationOffText.setTextColor(selectedColor);
			vibrationOnText.setTextColor(unselectedColor);
			vibrationOffText.setClickable(false);
			vibrationOnText.setClickable(true);
		}
	}
	
	private void toggleFingerprint()
	{
		// Disabling needs only a confirmation. It stores false under "isOpenFingerprintKey",
		// mirrors that in TfaUtils.fingerprintEnabled and recolours.
		if (TfaUtils.fingerprintEnabled) {
			showConfirmDialog(null, AppFacade.getFormattedString(R.string.tfa_unreg_touchid_disable_alert_title), new ConfirmListener() {

				@Override
				public void doConfirm() {
					TfaUtils.putBooleanPref(getActivity(), "isOpenFingerprintKey", false);
					TfaUtils.fingerprintEnabled = false;
					updateFingerprintColors();
				}
			});
			
		}			
		else {
			// Enabling requires a fingerprint scan through a new FingerprintDialog, and the
			// preference is written only on success.
			fingerprintHelper = new FingerprintDialog(getActivity());
			fingerprintHelper.setCallback(new FingerprintDialog.Callback() {
				
				@Override
				public void onResult(int status) {
					// 0: authenticated
					if (status == 0)
					{
						fingerprintHelper.dismiss();
						TfaUtils.putBooleanPref(getActivity(), "isOpenFingerprintKey", true);
						TfaUtils.fingerprintEnabled = true;
						updateFingerprintColors();
					}
					// -2: sensor locked
					if (status == -2) {
						fingerprintHelper.dismiss();
						TfaUtils.showAlert(getActivity(), AppFacade.getFormattedString(R.string.tfa_common_touchid_locked_title), AppFacade.getFormattedString(R.string.tfa_common_touchid_locked_content), null);
					}
					fingerprintHelper = null;				
				}
				
				@Override
				public void onClosed(int status) {
					fingerprintHelper = null;
				}
			});
			fingerprintHelper.show(1);
		}
	}

	/**
	 * Bound by method reference in initViews; the View argument is unused.
	 */
	private void onServerOptionOn(View v) {
		SettingHelper.saveServerOption(true);
		updateServerOptionColors();
	}

	private void onServerOptionOff(View v) {
		SettingHelper.saveServerOption(false);
		updateServerOptionColors();
	}
	
	private void refreshSession(){
		// The trade server is told about the language change only when features are enabled and a
		// session exists. It receives the stored session id and the current language code.
		if(!AppFacade.isFeatureDisabled() && MainHelper.isLoggedIn())
			TradeApi.changeLanguage(LoginParams.valueMap.get("sessionId"), SettingHelper.getLanCode());
	}

	/**
	 * This relies on showSubPage having set currentFragment. The visibility switches undo those in
	 * showSubPage, restoring the title and the scrolling list.
	 */
	public void popSubPage() {
		MainHelper.logEvent("Back", "Back_button");
		
		getChildFragmentManager().beginTransaction().remove(currentFragment).commit();

		backTitle.setVisibility(View.GONE);
		mainContent.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		mainScroll.setVisibility(View.VISIBLE);
	}

	public void showSubPage(Fragment fragment) {
		// replace removes whatever fragment is already in main_content, so only one sub-page
		// exists at a time. commit is asynchronous, so the new page appears once the transaction
		// runs, while the visibility switches below take effect immediately.
		getChildFragmentManager().beginTransaction().replace(R.id.main_content, fragment, "CURRENT").commit();
		currentFragment = fragment;
		titleView.setVisibility(View.GONE);
		mainScroll.setVisibility(View.GONE);
		backTitle.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * These text views are looked up in initViews and are null until it runs.
	 */
	public TransTextView finishTradeNoticeEdit, addTradeNotice, importTradeNotice;
	
		
	private void updateUsLanguageColors() {
		// "2" and "3" both highlight the CN label and "4" the EN label; any other value leaves the
		// colours as the layout set them.
		if (SettingHelper.checkUSLan("2")) {
			usLangCnText.setTextColor(selectedColor);
			usLangEnText.setTextColor(unselectedColor);
			usLangCnText.setClickable(false);
			usLangEnText.setClickable(true);
		}else if (SettingHelper.checkUSLan("3")) {
			usLangCnText.setTextColor(selectedColor);
			usLangEnText.setTextColor(unselectedColor);
			usLangCnText.setClickable(false);
			usLangEnText.setClickable(true);
		}else if (SettingHelper.checkUSLan("4")) {
			usLangCnText.setTextColor(unselectedColor);
			usLangEnText.setTextColor(selectedColor);
			usLangCnText.setClickable(true);
			usLangEnText.setClickable(false);
		}
	}
	/**
	 * TC and SC show the US-language row, while ENG hides it. If none of the three matches, only
	 * the US colours below are refreshed.
	 */
	private void updateLanguageColors() {
		if (SettingHelper.checkLan(SettingHelper.TC)) {
			langTcText.setTextColor(selectedColor);
			langScText.setTextColor(unselectedColor);
			langEnText.setTextColor(unselectedColor);

			langTcText.setClickable(false);
			langScText.setClickable(true);
			langEnText.setClickable(true);
			usLanLayout.setVisibility(View.VISIBLE);
			usLanLine.setVisibility(View.VISIBLE);
		} else if (SettingHelper.checkLan(SettingHelper.SC)) {
			langScText.setTextColor(selectedColor);
			langTcText.setTextColor(unselectedColor);
			langEnText.setTextColor(unselectedColor);

			langTcText.setClickable(true);
			langScText.setClickable(false);
			langEnText.setClickable(true);

			usLanLayout.setVisibility(View.VISIBLE);
			usLanLine.setVisibility(View.VISIBLE);
		} else if (SettingHelper.checkLan(SettingHelper.ENG)) {
			langEnText.setTextColor(selectedColor);
			langScText.setTextColor(unselectedColor);
			langTcText.setTextColor(unselectedColor);

			langTcText.setClickable(true);
			langScText.setClickable(true);
			langEnText.setClickable(false);

			usLanLayout.setVisibility(View.GONE);
			usLanLine.setVisibility(View.GONE);
		}
		updateUsLanguageColors();
	}
	
	@Override
	public boolean onBackPressed() {
		// An open guide is closed first. Otherwise the main menu switches to lastMenuId, with 110
		// mapped to 0. A visible sub-page is not popped here, and true is always returned, so the
		// press is always consumed.
		if(guideDialog!=null && guideDialog.isShowing()){
			guideDialog.dismiss();
		}else{
			int _lastMenuId = ModuleManager.lastMenuId;
			ModuleManager.changeMainMenu(_lastMenuId == 110?0:_lastMenuId);
		}
		return true;
	}

	/**
	 * Returns the fragment most recently created, or null after onDestroy.
	 */
	public static SettingFragment getInstance() {
		return instance;
	}

	
	private void initGuidePages() {
		// The five pages are built once and kept until onDestroy nulls guidePages, which makes the
		// next guide opening rebuild them. guideImages is refilled at the same time, so the two
		// lists stay index-aligned.
		if (guidePages == null) {
			guidePages = new ArrayList<>();
			guideImages = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				View view = inflater.inflate(R.layout.com_talrotia_setting_userguide_detail, null);
				ImageView img = (ImageView) view.findViewById(R.id.img_guide);
				guideImages.add(img);
				guidePages.add(view);
			}
		}
	}
}

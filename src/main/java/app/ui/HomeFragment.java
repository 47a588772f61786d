/*
 * Home screen with a banner and four menu tiles, where three tiles open a page in an embedded web
 * view inside this same fragment. showingHome records which pane is visible. Back presses and
 * refreshes use it to return from a page to the home pane. onCreateView inflates the layout,
 * attaches the ad and then calls initViews, which wires the widgets and web view before showing
 * the home pane.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.ettrade.ssplus.android.mib.R;

import app.quote7.DataItem;
import app.log.AppFacade;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View homeLayout;
    private View contentLayout;

    private TransTextView title;
    private ImageView logo;
    private View loadingView;
    private MyWebView webView;

    private String pageTitle;
    private String pageUrl;
    /**
     * True while the home pane is visible; set only by showHome and showWeb.
     */
    private boolean showingHome;

    /**
     * inSampleSize 2 halves each side, so a 1000x600 image decodes as 500x300, a quarter of the
     * pixels; inScaled still allows density scaling on top.
     */
    private BitmapDrawable loadScaledDrawable(int res) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        opts.inSampleSize = 2;
        Bitmap img = BitmapFactory.decodeResource(getResources(), res, opts);
        return new BitmapDrawable(getResources(), img);
    }

    /**
     * Shows the banner and menu tiles and hides the title and web content.
     */
    private void showHome() {
        showingHome = true;

        logo.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        webView.loadUrl("");
    }

    /**
     * Shows the title and web content; pageTitle and pageUrl must be set first, as onClick does.
     */
    private void showWeb() {
        showingHome = false;

        logo.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        title.setText(pageTitle);
        webView.loadUrl(pageUrl);
    }

    /**
     * Needs view already inflated by onCreateView and returns silently otherwise. webView must be
     * assigned before showHome runs, because showHome loads a URL into it.
     */
    private void initViews() {
        if (view == null) {
            return;
        }

        logo = (ImageView) view.findViewById(R.id.logo);
        logo.setImageDrawable(loadScaledDrawable(R.drawable.login_banner));
        AppFacade.setViewSize(logo, -1, 60);

        // The title view has the common id "title".
        title = (TransTextView) view.findViewById(R.id.title);

        homeLayout = view.findViewById(R.id.home_ly);
        homeLayout.setBackground(loadScaledDrawable(R.drawable.login_background));

        contentLayout = view.findViewById(R.id.content_ly);

        loadingView = view.findViewById(R.id.loading);
        // Swallow touches while the page is loading
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        webView = (MyWebView) view.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // With built-in zoom on and display controls off, pinch zoom works without on-screen
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps followed links loading inside this web view rather than
                // handing them elsewhere.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The touch-blocking overlay stays up from load start until onPageFinished hides
                // it.
                loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        showHome();

        LinearLayout menu1 = (LinearLayout) view.findViewById(R.id.menu1);
        LinearLayout menu2 = (LinearLayout) view.findViewById(R.id.menu2);
        LinearLayout menu3 = (LinearLayout) view.findViewById(R.id.menu3);
        LinearLayout menu4 = (LinearLayout) view.findViewById(R.id.menu4);
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);

        ImageView icon1 = (ImageView) view.findViewById(R.id.menu_icon1);
        ImageView icon2 = (ImageView) view.findViewById(R.id.menu_icon2);
        ImageView icon3 = (ImageView) view.findViewById(R.id.menu_icon3);
        ImageView icon4 = (ImageView) view.findViewById(R.id.menu_icon4);
        AppFacade.setViewSize(icon1, 90, 90);
        AppFacade.setViewSize(icon2, 90, 90);
        AppFacade.setViewSize(icon3, 90, 90);
        AppFacade.setViewSize(icon4, 90, 90);

        TransTextView title1 = (TransTextView) view.findViewById(R.id.menu_title1);
        TransTextView title2 = (TransTextView) view.findViewById(R.id.menu_title2);
        TransTextView title3 = (TransTextView) view.findViewById(R.id.menu_title3);
        TransTextView title4 = (TransTextView) view.findViewById(R.id.menu_title4);
        AppFacade.setViewSize(title1, -2, 0);
        AppFacade.setViewSize(title2, -2, 0);
        AppFacade.setViewSize(title3, -2, 0);
        AppFacade.setViewSize(title4, -2, 0);
    }

    @Override
    public void _refresh(List<DataItem> datas) {
    }

    @Override
    public void _refreshUI(Message message) {
    }

    @Override
    public boolean onBackPressed() {
        // On the web pane, back returns to home and is consumed by returning true; only on the
        // home pane does the base class handle it.
        if (showingHome) {
            return super.onBackPressed();
        } else {
            showHome();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Three tiles read a title and URL from string resources and open the web pane. menu3
        // instead asks ModuleManager to change the main menu and leaves this fragment's pane as it
        // was.
        switch (v.getId()) {
            case R.id.menu1:
                pageTitle = AppFacade.getFormattedString(R.string.com_talrotia_home_about_us);
                pageUrl = AppFacade.getFormattedString(R.string.com_talrotia_aboutus);
                showWeb();
                break;
            case R.id.menu2:
                pageTitle = AppFacade.getFormattedString(R.string.com_talrotia_home_announcement);
                pageUrl = AppFacade.getFormattedString(R.string.com_talrotia_announcement);
                showWeb();
                break;
            case R.id.menu3:
                ModuleManager.changeMainMenuByChild(90, 0);
                break;
            case R.id.menu4:
                pageTitle = AppFacade.getFormattedString(R.string.com_talrotia_home_deposit);
                pageUrl = AppFacade.getFormattedString(R.string.com_talrotia_deposit);
                showWeb();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and stored in the inherited view field that initViews reads,
        // so this must come before initViews.
        view = inflater.inflate(R.layout.com_talrotia_home_main, null);
        view.setTag("Home");

        super.addAd(view);

        initViews();

        return view;
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();

        // After the base refresh, any open web page is dismissed and the home pane restored.
        if (!showingHome) {
            showHome();
        }
    }
}

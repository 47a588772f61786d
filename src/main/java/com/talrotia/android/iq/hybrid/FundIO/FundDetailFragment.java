/*
 * Lets a web page hand a new window to this fragment's web view and shows it as a detail screen. A
 * caller stores a Message holding a WebView.WebViewTransport through setPendingMessage.
 * onCreateView inflates the layout and initViews finds the web view. onActivityCreated then puts
 * that web view into the transport and sends the message back. The message must be stored before
 * onActivityCreated runs, or nothing is bound. Back presses close the screen through
 * TradeMainFragment.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.trade2.TradeMainFragment;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.mib.R;

public class FundDetailFragment extends RefreshContentFragment {

    View rootView;

    Message pendingMessage ;
    MyWebView webView ;
    LinearLayout detailRootLayout ;

    @Override
    public void sendRequest() {

    }

    @Override
    public void _refreshUI(Message responseMsg) {

    }

    public void bindPendingTransport() {
        // With no stored message or no transport there is nothing to bind, so a call before
        // setPendingMessage does nothing.
        if (pendingMessage==null || pendingMessage.obj==null ) {
            return;
        }
        ((WebView.WebViewTransport) pendingMessage.obj).setWebView(webView);
        // Delivers the transport, which now holds this fragment's web view, to the message's
        // target handler.
        pendingMessage.sendToTarget();
    }

    public void setPendingMessage(Message pendingMessage) {
        this.pendingMessage = pendingMessage ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already assigned webView by the time it is
        // bound.
        bindPendingTransport();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, no container layout parameters are applied to the inflated root.
        rootView = inflater.inflate(R.layout.fundin_detail, null);
        initViews();
        return rootView;
    }

    public void initViews() {
        detailRootLayout = rootView.findViewById(R.id.fund_detail_root);

        webView = rootView.findViewById(R.id.fund_detail);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("FundIn", "content : " + url);
                // Keeps the default decision, so the URL is only logged and loading goes on as
                // usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        TradeMainFragment.instance.closeFundIODetail();
        // Returning true marks the back press as handled once TradeMainFragment has closed this
        // detail view.
        return true;
    }
}

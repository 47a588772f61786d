/*
 * Shows the current client's order count and groups its orders by side and status, one summary
 * view per group, with buy groups in a start-aligned column and all other groups in an end-aligned
 * column. onCreate resolves the client and loads its orders from TradeStorage; onCreateView sets
 * the count, builds the summaries and registers the view as page 1 of the parent's pager. Each
 * trade update reloads and rebuilds, while _refreshUI and visibility changes reload only when the
 * parent resolves a different client.
 */
package app.chatroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log.AppFacade;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.portfolio.ui.OrderSummaryView;

public class OrderOverviewPanel extends QuoteIntegrate {

    View rootView;
    Context context;

    TransTextView totalText;
    LinearLayout buyContainer,sellContainer;
    UpperPanelViewPager pager;
    ChatRoomFragment parentFragment;

    List<Order> orders = new ArrayList<>();
    HashMap<String,OrderSummaryView> summaryViews = new HashMap<>();
    String clientId = "";



    /**
     * Rebuilds on every trade update without checking which account it concerns; the reload keeps
     * only clientId's orders.
     */
    private void onTradeUpdate(UpdateResponse data) {
        orders.clear();
        reloadOrders();
        totalText.setText(String.valueOf(orders.size()));
        buildSummaries();

    }

    public static OrderOverviewPanel newInstance(ViewPager pager, Fragment parent) {
        OrderOverviewPanel sFragment = new OrderOverviewPanel();
        sFragment.pager = (UpperPanelViewPager) pager;
        sFragment.parentFragment = (ChatRoomFragment) parent;

        return sFragment;
    }

    /**
     * Appends the stored orders whose account id equals clientId without clearing; callers clear
     * orders first.
     */
    private void reloadOrders() {

        List<Order> allOrders = TradeStorage.getOrders();
        for(Order order : allOrders) {
            if (order.getAccId().equals(clientId)) {
                orders.add(order);

            }
        }
    }

    /**
     * Clears both columns and returns early when there are no orders. After sorting by status,
     * each order's side and status form a key: the first order of a key creates its summary view,
     * and every order of that key, the first included, calls increment once. For sides and
     * statuses B/x, S/y, B/x this gives two views, the buy one incremented twice.
     */
    public void buildSummaries(){



        buyContainer.removeAllViews();
        sellContainer.removeAllViews();
        summaryViews.clear();

        LinearLayout.LayoutParams params;


        if(orders.size() == 0)
            return;

        ChatScripts.sortOrdersByStatus(orders);

        for(int i=0;i<orders.size();i++){

            params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 8);


            Order o = orders.get(i );

            // one summary view per side and status
            String key = o.getOrderSide()+""+o.getStatus();

            if(summaryViews.get(key) != null){
                OrderSummaryView v = summaryViews.get(key);
                v.increment();
                continue;
            }

            OrderSummaryView summaryView = new OrderSummaryView(context,o);

            summaryView.setLayoutParams(params);

            summaryViews.put(key,summaryView);

            // Any side other than "B" goes to the sell column; the gravity is set on the params
            // the view already holds, before it is added.
            if (o.getOrderSide().equals("B")) {
                params.gravity = Gravity.START;
                summaryView.increment();
                buyContainer.addView(summaryView);
            }else{
                params.gravity = Gravity.END;
                summaryView.increment();
                sellContainer.addView(summaryView);
            }

        }

        // With exactly two views in a column, the first gets a bottom margin of 22 instead of 8 to
        // space the pair apart.
        if(buyContainer.getChildCount() == 2) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 22);
            params.gravity = Gravity.START;
            buyContainer.getChildAt(0).setLayoutParams(params);
        }

        if(sellContainer.getChildCount() == 2) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 22);
            params.gravity = Gravity.END;
            sellContainer.getChildAt(0).setLayoutParams(params);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 8699 reloads only when the parent now resolves a different client than a non-empty
        // clientId.
        switch (msg.what) {
            case 8699:
                if(!clientId.equals("")&& !clientId.equals(parentFragment.resolveClientId())) {
                    clientId = parentFragment.resolveClientId();
                    orders.clear();
                    reloadOrders();
                    totalText.setText(String.valueOf(orders.size()));
                    buildSummaries();
                }
                break;
        }

    }

    @Override
    protected void handleMsg(Object msg) {
        super.handleMsg(msg);
        MsgBase base = (MsgBase) msg;
        // The message type is compared ignoring case.
        if (base.getMsgType().equalsIgnoreCase("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) msg);

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved client replaces the one resolved in onCreate, and the count and summaries are
        // rebuilt for it.
        if(savedInstanceState != null && savedInstanceState.containsKey("overviewClientId")) {

            clientId = savedInstanceState.getString("overviewClientId");
            orders.clear();
            reloadOrders();
            totalText.setText(String.valueOf(orders.size()));
            buildSummaries();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getParentFragment when newInstance did not set the parent, as after
        // recreation.
        parentFragment = (ChatRoomFragment)(parentFragment !=null? parentFragment:getParentFragment());
        // register for trade update messages
        TradeConnection.register("tradeUpdate", this);

        clientId = parentFragment.resolveClientId();
        reloadOrders();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upperpanel_orderoverview, container, false);

        context = getContext();
        totalText = (TransTextView) rootView.findViewById(R.id.order_num);
        buyContainer = rootView.findViewById(R.id.buy_overview);
        sellContainer = rootView.findViewById(R.id.fill_overview);
        AppFacade.setViewSize(rootView.findViewById(R.id.chatRoom_overView_center), 110, 86);

        AppFacade.setTextSize(totalText, 48.0f);
        AppFacade.setTextSize(rootView.findViewById(R.id.order_num_title), 18.0f);

        totalText.setText(String.valueOf(orders.size()));

        buildSummaries();

        // Without a pager from newInstance the parent's pager is used; this view is registered
        // there as page 1.
        if(pager == null)
            pager = parentFragment.viewPager;

        pager.putPageView(rootView,1);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TradeConnection.unregister("tradeUpdate", this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated after recreation.
        outState.putString("overviewClientId",clientId);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The client is switched only when the page becomes visible while the parent panel is
        // expanded, and only from a non-empty clientId.
        if(isVisibleToUser && parentFragment.isPanelExpanded()) {

            if(clientId!= null && !clientId.equals("")&& !clientId.equals(parentFragment.resolveClientId())) {
                clientId = parentFragment.resolveClientId();
                orders.clear();
                reloadOrders();
                totalText.setText(String.valueOf(orders.size()));
                buildSummaries();
            }
        }
    }

}

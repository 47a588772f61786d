/*
 * Shows listed IPOs with live prices: the IPO list is fetched over HTTP, and a quote subscription
 * is then opened for their codes. parseListed rebuilds codes, fieldList, listedItems and resultMap
 * from the "listed" array and submits a code-list request for fields 34 and 36. Each incoming
 * QuoteStruct for a known code updates the matching IpoInfo through updateQuote, and handleUI
 * pushes listedItems to the adapter. removeRequest caches the code and field lists before the base
 * class removes the request.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.QuoteStruct;

public class IpoListedQuoteFragment extends QuoteRefreshFragment {
    private String remark = "";
    private MyListViewItemNoMove listView;
    private View rootView;
    /**
     * Rows in response order; resultMap holds the same IpoInfo objects, and the adapter is given
     * this list, so quote updates change the rows in place.
     */
    private ArrayList<IpoInfo> listedItems = new ArrayList<IpoInfo>();
    private IpoItemAdapter adapter;

    private void updateQuote(String code, IpoInfo item, Map<String, Object> map) {
        // Field 34 becomes the nominal price at 3 decimals, and the accumulated change is its
        // percent change from the list price, e.g. a list price of 10 and a field 34 of 12.5 give
        // 25, formatted to two signed decimals with "%" appended.
        if (map.containsKey("34")) {
            String priceStr = StringUtil.formatRounded(map.get("34"), 3);
            item.setNominal(priceStr);
            Double initPrice = StringUtil.parseDoubleOrDefault(item.getListPrice(), 0.0);
            Double chgValue = StringUtil.parseDoubleOrDefault(priceStr, 0.0);
            // A blank price, or a list price that is zero or unparsable, leaves the accumulated
            // change empty instead of dividing by zero.
            if (!priceStr.equals("") && initPrice != 0) {
                String accValue = StringUtil.formatDecimalWithSign(((chgValue - initPrice) / initPrice) * 100, 2, true) + "%";
                item.setAccChange(accValue);
            } else
                item.setAccChange("");
        }
        if (map.containsKey("36")) {
            // Field 36 is shown as a signed two-decimal percent; a null value clears it.
            String value = map.get("36") != null ? StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%" : "";
            item.setChangePct(value);
        }
    }

    private void initViews() {
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
        initPullToRefresh(rootView);
        // The list is linked to the pull layout only when that layout allows pulling.
        if (this.swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // The adapter is given the same listedItems and codes lists that parseListed later clears
        // and refills.
        adapter = new IpoItemAdapter(listedItems, codes);
        listView.setAdapter(adapter);
    }

    protected void parseListed(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jsonArray = obj.getJSONArray("listed");
            // All four collections are cleared together so that codes, rows and resultMap stay
            // aligned with the new response.
            codes.clear();
            fieldList.clear();
            listedItems.clear();
            resultMap.clear();

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObj = jsonArray.getJSONObject(j);
                // Parsing through Integer drops leading zeros, e.g. "00700" becomes "700".
                String code = String.valueOf(Integer.valueOf(jsonObj.getString("code")));
                codes.add(code);
                IpoInfo ipoInfo = new IpoInfo();
                ipoInfo.setCode(code);
                // The name follows the notification language: English uses nameeng unless it is
                // blank, any other language uses namechi unless it is blank, and each falls back
                // to the other name.
                if (SettingHelper.getNotificationLanCode().equals("eng")) {
                    ipoInfo.setName(StringUtil.isBlankOrNull(jsonObj.getString("nameeng"))?jsonObj.getString("namechi"):jsonObj.getString("nameeng"));
                } else {
                    ipoInfo.setName(StringUtil.isBlankOrNull(jsonObj.getString("namechi"))?jsonObj.getString("nameeng"):jsonObj.getString("namechi"));
                }
                ipoInfo.setListDate(jsonObj.getString("listdate"));
                ipoInfo.setListPrice(jsonObj.getString("listprice"));
                ipoInfo.setOpenListDate(jsonObj.getString("openlistdate"));
                resultMap.put(code, ipoInfo);
                listedItems.add(ipoInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fields are added after the try, so the request is submitted even if parsing stopped
        // early, using whatever codes were collected.
        fieldList.add("34");
        fieldList.add("36");
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentCalendarIpoList, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            AppHelper.sendScreenView("Calendar_IPO_Listed");
    }

    @Override
    public void sendRequest() {
        String tmp = AppHelper.getString2(StringIds.ipoListedUrl) + "&lang=" + SettingHelper.getNotificationLanCode();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseListed(response);
            }
        }, new AppHelper.RefreshErrorListener(), tmp, "");

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // When updateType is nonzero, the calendar menu's refresh control is hidden once
                // the UI is ready.
                if (SettingHelper.updateType != 0) {
                    CalendarMenuFragment.currentInstance.refresh.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> extraData) {
        String code = quoteStruct.getCode();
        Map<String, Object> map = quoteStruct.getFieldMap();
        if (code != null && !"".equals(code)) {
            // Quotes for codes not in the list are ignored; every item with a matching code is
            // updated, and the inherited isNeedRefresh flag is set.
            if (codes.contains(code)) {
                for (int i = 0; i < listedItems.size(); i++) {
                    if (code.equals(listedItems.get(i).getCode())) {
                        updateQuote(code, listedItems.get(i), map);
                        isNeedRefresh = true;
                    }
                }
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> extraData) {
        // Rebinds the adapter to the updated listedItems.
        adapter.updateItems(listedItems);
    }

    @Override
    public void removeRequest() {
        // The code and field lists are cached before the base class removes the request.
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        super.removeRequest();
    }
}

/*
 * Shows the same eight market figures and four percentage bars on top of a quote-refresh base
 * fragment. setupCodeLists splits the codes into a one-off snapshot list and a subscription list,
 * depending on the AppStateFlags panel and session modes. sendRequest sends each non-empty list
 * through its own RequestCommand call. Each incoming quote goes to handleQuoteStruct, which stores
 * field "37" as a long, posts the label update to mHandler and sets isNeedRefresh; handleUI
 * redraws all bars from the stored longs. removeRequest caches and then clears the subscription
 * list.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import com.ettrade.ssplus.android.mib.R;

import app.model2.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSummaryQuoteFragment extends QuoteRefreshFragment {

    /**
     * updateAllBars pairs each Q code with one L code as the count and total of a bar.
     */
    private static final String SDQ_CODE = "HSIS.SDQ";
    private static final String SDL_CODE = "GLOBAL.SDL";
    private static final String HDQ_CODE = "GLOBAL.HDQ";
    private static final String HDL_CODE = "GLOBAL.HDL";
    private static final String ZDQ_CODE = "HSIS.ZDQ";
    private static final String ZDL_CODE = "GLOBAL.ZDL";
    private static final String KDQ_CODE = "GLOBAL.KDQ";
    private static final String KDL_CODE = "GLOBAL.KDL";

    /**
     * Always built from RequestCommand.contentDlType in onCreateView and used only for the
     * snapshot request.
     */
    private String requestCommand;
    private View rootView;
    private TransTextView hsiSdqText;
    private TransTextView globalHdlText;
    private TransTextView globalSdlText;
    private TransTextView globalHdqText;
    private TransTextView globalKdqText;
    private TransTextView hsiZdqText;
    private TransTextView globalKdlText;
    private TransTextView globalZdlText;
    private TransTextView kdqBarText;
    private View hsiSdqFillView;
    private View globalHdqFillView;
    private View zdqFillView;
    private View hsiSdqEmptyView;
    private View globalHdqEmptyView;
    private View zdqEmptyView;
    private TransTextView hsiSdqBarText;
    private TransTextView globalHdqBarText;
    private TransTextView zdqBarText;
    private View kdqFillView;
    /**
     * Codes fetched once through requestRefreshDataForCodes; stays null until onCreateView runs,
     * which is why sendRequest checks for null.
     */
    private List<String> snapshotCodes;
    /**
     * Codes subscribed through submitCodeListRequest; emptied by removeRequest.
     */
    private List<String> streamCodes;
    /**
     * Last parsed field "37" values, written by handleQuoteStruct and read both by the posted
     * label updates and by updateAllBars. A value of 0 doubles as the no-data marker: the labels
     * show " -- " and a zero total draws an empty bar.
     */
    private long hsiSdqValue = 0;
    private long globalSdlValue = 0;
    private long globalHdqValue = 0;
    private long globalHdlValue = 0;
    private long hsiZdqValue = 0;
    private long globalZdlValue = 0;
    private long globalKdqValue = 0;
    private long globalKdlValue = 0;
    private View kdqEmptyView;
    /**
     * Static handle to the most recently created fragment, set in onCreateView.
     */
    public static MarketSummaryQuoteFragment instance;
    private LinearLayout hsiSdqLayout;
    private LinearLayout globalSdlLayout;
    private LinearLayout hsiZdqLayout;
    private LinearLayout globalZdlLayout;

    /**
     * Builds fresh lists on each call. The SDQ/SDL pair is streamed only in panel mode two and the
     * ZDQ/ZDL pair only in session mode two; otherwise each pair is fetched as a snapshot. The
     * HDQ/HDL and KDQ/KDL pairs are always streamed. Example: panel mode two with any other
     * session mode gives streamCodes SDQ, SDL, HDQ, HDL, KDQ, KDL and snapshotCodes ZDQ, ZDL.
     */
    private void setupCodeLists() {
        snapshotCodes = new ArrayList<>();
        streamCodes = new ArrayList<>();
        if (AppStateFlags.isPanelModeTwo()) {
            streamCodes.add(SDQ_CODE);
            streamCodes.add(SDL_CODE);
        } else {
            snapshotCodes.add(SDQ_CODE);
            snapshotCodes.add(SDL_CODE);
        }
        if (AppStateFlags.isSessionModeTwo()) {
            streamCodes.add(ZDQ_CODE);
            streamCodes.add(ZDL_CODE);
        } else {
            snapshotCodes.add(ZDQ_CODE);
            snapshotCodes.add(ZDL_CODE);
        }
        streamCodes.add(HDQ_CODE);
        streamCodes.add(HDL_CODE);
        streamCodes.add(KDQ_CODE);
        streamCodes.add(KDL_CODE);
        // Field "37" is the only value handleQuoteStruct reads, and it is the field list sent with
        // the subscription.
        fieldList.add("37");
    }

    /**
     * Must run after rootView is inflated. SDQ/SDL rows ignore taps in panel mode zero and ZDQ/ZDL
     * rows ignore them in session mode zero. Otherwise a tap stores 0 or 1 in
     * AppHelper.pendingMenuIndex, switches the main menu with child argument 1 or 2, then logs an
     * analytics event.
     */
    private void bindViews() {
        hsiSdqLayout = rootView.findViewById(R.id.hsi_sdq_ll);
        globalSdlLayout = rootView.findViewById(R.id.global_sdl_ll);
        hsiZdqLayout = rootView.findViewById(R.id.hsi_zdq_ll);
        globalZdlLayout = rootView.findViewById(R.id.global_zdl_ll);
        hsiSdqText = rootView.findViewById(R.id.hsi_sdq_value);
        globalSdlText = rootView.findViewById(R.id.global_sdl_value);
        hsiSdqFillView = rootView.findViewById(R.id.ms_hsi_fill);
        hsiSdqEmptyView = rootView.findViewById(R.id.ms_hsi_empty);
        hsiSdqBarText = rootView.findViewById(R.id.ms_hsi_sdq_bar_text);
        globalHdqText = rootView.findViewById(R.id.global_hdq_value);
        globalHdlText = rootView.findViewById(R.id.global_hdl_value);
        globalHdqFillView = rootView.findViewById(R.id.ms_hsi_global_fill);
        globalHdqEmptyView = rootView.findViewById(R.id.ms_hsi_global_empty);
        globalHdqBarText = rootView.findViewById(R.id.ms_hsi_global_bar_text);
        hsiZdqText = rootView.findViewById(R.id.hsi_zdq_value);
        globalZdlText = rootView.findViewById(R.id.global_zdl_value);
        zdqFillView = rootView.findViewById(R.id.nf_hsi_fill);
        zdqEmptyView = rootView.findViewById(R.id.hf_hsi_empty);
        zdqBarText = rootView.findViewById(R.id.ms_nf_sdq_bar_text);
        globalKdqText = rootView.findViewById(R.id.global_kdq_value);
        globalKdlText = rootView.findViewById(R.id.global_kdl_value);
        kdqFillView = rootView.findViewById(R.id.global_kdq_fill);
        kdqEmptyView = rootView.findViewById(R.id.global_kdq_empty);
        kdqBarText = rootView.findViewById(R.id.global_kdq_bar_text);

        hsiSdqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStateFlags.isPanelModeZero()) return;
                AppHelper.pendingMenuIndex = 0;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
            }
        });
        globalSdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStateFlags.isPanelModeZero()) return;
                AppHelper.pendingMenuIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
            }
        });
        hsiZdqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStateFlags.isSessionModeZero()) return;
                AppHelper.pendingMenuIndex = 0;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
            }
        });
        globalZdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStateFlags.isSessionModeZero()) return;
                AppHelper.pendingMenuIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
            }
        });
    }

    /**
     * Splits the bar width by LinearLayout weights: fill gets the truncated percentage and empty
     * gets the truncated remainder, with a height of 15 times font scale times density. A
     * non-positive total skips the division and draws an empty bar that reads 0%.
     */
    private void updateBar(long count, long total, View fill, View empty, TransTextView percentText) {
        if (fill == null || empty == null || percentText == null) return;
        if (total <= 0) {
            LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density));
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), 1);
            fill.setLayoutParams(fillParams);
            empty.setLayoutParams(emptyParams);
            percentText.setText("0%");
            return;
        }
        // Example: 1 of 200 gives 0.5, so weights 0 and 99 and text 1%; 199 of 200 gives 99.5, so
        // weights 99 and 0 and text 99%; 50 of 200 gives 25, so weights 25 and 75 and text 25%.
        double percent = count * 1d * 100 / (total * 1d);
        LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) percent);
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) (100 - percent));
        fill.setLayoutParams(fillParams);
        empty.setLayoutParams(emptyParams);
        // Tiny shares show as 1%, near-full shares are not rounded up to 100%
        if (percent > 0 && percent <= 1) percent = 1;
        else if (percent > 99 && percent < 100) percent = percent - 0.5;
        else percent += 0.5;
        // The cast truncates, so the 0.5 added beforehand rounds to the nearest whole percent in
        // the ordinary range.
        percentText.setText((int) percent + "%");
    }

    /**
     * Pairs each Q count with its L total; called from handleUI.
     */
    private void updateAllBars() {
        updateBar(globalHdqValue, globalHdlValue, globalHdqFillView, globalHdqEmptyView, globalHdqBarText);
        updateBar(hsiSdqValue, globalSdlValue, hsiSdqFillView, hsiSdqEmptyView, hsiSdqBarText);
        updateBar(globalKdqValue, globalKdlValue, kdqFillView, kdqEmptyView, kdqBarText);
        updateBar(hsiZdqValue, globalZdlValue, zdqFillView, zdqEmptyView, zdqBarText);
    }

    /**
     * Base handling runs first; message 7859631 also hides the loading indicator.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        if (msg.what == 7859631) {
            setLoadingVisibility(false);
        }
    }

    /**
     * Parses and stores field "37" on the calling thread, but posts each label change to mHandler
     * so the view is touched on that handler's thread. Each Runnable reads the field when it runs,
     * so if a later update has already overwritten the field, the label shows the newer value.
     * Structs that are null or have a blank code or no field map are dropped before any state
     * changes.
     */
    @Override
    public void handleQuoteStruct(final QuoteStruct quoteStruct, HashMap<String, Object> updateFields) {
        if (quoteStruct == null) return;
        String code = quoteStruct.getCode();
        Map<String, Object> updateMap = quoteStruct.getFieldMap();
        if (StringUtil.isBlankOrNull(code) || updateMap == null) return;

        if (code.equals(SDQ_CODE) && updateMap.containsKey("37")) {
            // The value is turned into text first, so a null becomes "null" before parsing with
            // default 0; a stored 0 makes the label show " -- ".
            hsiSdqValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hsiSdqText.setText(hsiSdqValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(hsiSdqValue, 2));
                }
            });
        }
        // L labels add the total prefix and use formatting argument 0, while Q labels use 2.
        if (code.equals(SDL_CODE) && updateMap.containsKey("37")) {
            globalSdlValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalSdlText.setText(AppHelper.getString2(R.string.total_prefix) + (globalSdlValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalSdlValue, 0)));
                }
            });
        }
        if (code.equals(HDQ_CODE) && updateMap.containsKey("37")) {
            globalHdqValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalHdqText.setText(globalHdqValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalHdqValue, 2));
                }
            });
        }
        if (code.equals(HDL_CODE) && updateMap.containsKey("37")) {
            globalHdlValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalHdlText.setText(AppHelper.getString2(R.string.total_prefix) + (globalHdlValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalHdlValue, 0)));
                }
            });
        }
        if (code.equals(ZDQ_CODE) && updateMap.containsKey("37")) {
            hsiZdqValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hsiZdqText.setText(hsiZdqValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(hsiZdqValue, 2));
                }
            });
        }
        if (code.equals(ZDL_CODE) && updateMap.containsKey("37")) {
            globalZdlValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalZdlText.setText(AppHelper.getString2(R.string.total_prefix) + (globalZdlValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalZdlValue, 0)));
                }
            });
        }
        if (code.equals(KDQ_CODE) && updateMap.containsKey("37")) {
            globalKdqValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalKdqText.setText(globalKdqValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalKdqValue, 2));
                }
            });
        }
        if (code.equals(KDL_CODE) && updateMap.containsKey("37")) {
            globalKdlValue = StringUtil.parseLongOrDefault("" + updateMap.get("37"), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    globalKdlText.setText(AppHelper.getString2(R.string.total_prefix) + (globalKdlValue == 0 ? " -- " + AppHelper.getString2(R.string.count_unit) : StringUtil.formatUnitsByLanguage(globalKdlValue, 0)));
                }
            });
        }

        // Set for every struct that gets this far, even when its code matched none of the eight.
        isNeedRefresh = true;
    }

    /**
     * Ignores its argument and redraws all four bars from the stored values.
     */
    @Override
    public void handleUI(HashMap<String, Object> fields) {
        updateAllBars();
    }

    /**
     * Order matters: rootView must exist before bindViews, and requestCommand and both code lists
     * must be set before sendRequest can send anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_summary, null);
        instance = this;
        requestCommand = AppHelper.appContext.getString(R.string.stock_request_type, RequestCommand.contentDlType);
        setupCodeLists();
        bindViews();
        return createView(rootView);
    }

    /**
     * Each list is sent only when non-empty. Snapshot codes go as a one-time data request, and
     * stream codes go as a subscription with fieldList and the inherited commandType.
     */
    @Override
    public void sendRequest() {
        if (snapshotCodes != null && snapshotCodes.size() > 0) {
            RequestCommand.requestRefreshDataForCodes(requestCommand, snapshotCodes, mHandler, "", false);
        }
        if (streamCodes != null && streamCodes.size() > 0) {
            RequestCommand.submitCodeListRequest(streamCodes, fieldList, commandType);
        }
    }

    /**
     * After the base removal, the stream codes and fields are passed to cacheCodeNameLists, then
     * streamCodes and codes are cleared. With streamCodes empty, a later sendRequest skips the
     * subscription until onCreateView runs setupCodeLists again.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        // With no stream codes there is nothing to cache or clear.
        if (streamCodes == null || streamCodes.size() <= 0) return;
        RequestCommand.cacheCodeNameLists(streamCodes, fieldList);
        streamCodes.clear();
        codes.clear();
    }
}

/*
 * Full-screen chart screen that wires a ChartDataModel's LiveData values to a LayerChartView, a
 * stack of indicator sub-charts and a toolbar of popups for symbol, interval, chart type, session,
 * theme and indicator settings. Until the first restore, each resume starts a DataLoadThread that
 * waits for required static codes and trade days and then runs restoreState and resumeChart;
 * restoreState sets initialized, which every data request and popup checks first. Observers on the
 * view model turn symbol, interval and session changes into data requests, and theme, layout and
 * data changes into adapter and label updates. Pushed quotes arrive through _refresh and are
 * merged into the chart data, while loadCancelled, set by onPause or any request error, stops
 * background polling.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.talrotia.chart.library.main.layer_chart.chart_view.ChartView;
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartViewCallback;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataLoader;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ChartOHLCView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import chart.adapter.ChartDataAdapter;
import chart.adapter.ChartLayoutManager;
import chart.adapter.ChartTouchAdapter;
import app.chart.indicator2.ChartDataModel;
import app.chart.indicator2.ChartTheme;
import app.chart.indicator2.TiConfigStore;
import app.chart.indicator3.ChartDataUtil;
import app.chart.layout.ChartLayoutConfig;
import app.chart.layout.HighlightValue;
import app.chart.layout.SectionHighlight;
import app.chart.layout.TimeRange;
import app.chart.style.ChartStyle;
import app.chart.style.ChartStyleRepository;
import app.chart.MarketUtil;
import app.candles.CandleUpdater;
import app.core3.UsCoreHelper;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;

import chart.data.ChartDataContainer;
import chart.data.OriginalChartValues;

import chart.model.ChartInterval;
import chart.model.ChartType;
import chart.model.DisplayEntry;
import chart.model.TimeZoneType;

import com.talrotia.library.android.util.LiveDataKeys;
import app.gesture.GestureUtil;
import market.MarketType;

import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.event.ResponseWrapper;
import app.quote7.DataItem;
import pair.ValuePair;
import settings.ChartSettingsPopup;
import app.stock.StockItem;
import zentazo.MainTiConfig;
import zentazo.StatefulTiConfig;
import zentazo.TiConfig;
import net.torranor.ResponseCallback;
import app.chart4.ChartSettings;
import app.chart4.ViewScaler;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the search popup's onSelect and onInputChanged and the settings popup's indicator
 * callbacks, so both popups report straight back into this fragment.
 */
public class FullChartFragment extends BaseFragment implements StockSearchPopup.SearchListener, ChartSettingsPopup.Listener {

    private ChartOHLCView ohlcView;
    private TransTextView dateText, highValue, lowValue, openValue, closeValue;
    private TextView codeText;
    private TextView nameText;
    private TextView styleLabel;
    private TextView intervalLabel;
    private TextView chartTypeLabel;
    private TextView settingsLabel;
    private TextView tradePeriodLabel;
    private TransTextView openLabel;
    private TransTextView highLabel;
    private TransTextView lowLabel;
    private TransTextView closeLabel;
    private ImageView infoIcon, backButton,
            refreshButton, alertIcon;
    private QuotePanel chartControls;
    private View codeLayout, hiddenButton, infoRow, themeButton;
    private View bottomBar;
    private LayerChartView chartView;
    private LinearLayout subChartContainer;
    private NestedScrollView chartScroll;
    private StockSearchPopup codeSearchPopup;
    private IntervalPopupWindow intervalPopup;
    private ChartTypePopupWindow chartTypePopup;
    private TradePeriodPopup tradePeriodPopup;
    private ChartSettingsPopup settingsPopup;

    private ChartDataModel viewModel;
    private View rootView;
    private Context appContext;

    /**
     * Static and shared by all instances: applyTextSizes lowers labelTextSize and valueTextSize to
     * 12 in portrait, and nothing in this class sets them back, so later landscape instances keep
     * 12.
     */
    public static int labelTextSize = 12, valueTextSize = 14, titleTextSize = 13;

    /**
     * Header texts captured when the search popup opens; its dismiss listener writes them back
     * unless a symbol was chosen and the code text is non-empty.
     */
    private String savedNameText, savedCodeText;

    private ViewModelStoreOwner storeOwner;

    private ChartStyleRepository themeManager;

    private ChartTouchAdapter touchAdapter;

    /**
     * The main chart and every sub-chart receive this same data adapter, the same layout manager
     * and one touch adapter, so data, styling and crosshair are shared across all of them.
     */
    private ChartDataAdapter chartDataAdapter = new ChartDataAdapter();

    private ChartLayoutManager chartLayoutManager = new ChartLayoutManager();

    /**
     * Deep copies of the indicator options made in onMainIndicatorsChanged and
     * onSubIndicatorsChanged; updateIndicators merges them, mains first, for the data adapter.
     */
    private List<MainTiConfig<?>> mainIndicators = new ArrayList<>();
    private List<StatefulTiConfig<?>> subIndicators = new ArrayList<>();

    /**
     * Persists indicator options per context; the settings popup and its dismiss handler reload
     * from it, and the copies above are taken from what it returns.
     */
    private TiConfigStore settingsStore = TiConfigStore.DefaultsFactory.create();

    /**
     * Assigned in onCreateView and read by DataLoadThread, reloadContent and isDataReady, so it
     * must be set before any loader starts.
     */
    String[] requiredCodes;
    /**
     * Written on the UI thread and read by the polling threads; onPause and ErrorHandler set it,
     * while onCreateView and performRequest clear it.
     */
    boolean loadCancelled = false;
    /**
     * False until restoreState finishes; requestData and every toolbar popup do nothing while it
     * is false, and onCreateView resets it for each new view.
     */
    private boolean initialized = false;

    private View intervalHighlight, chartTypeHighlight, tradePeriodHighlight;

    /**
     * Colours read from the menu theme attributes; a toolbar label's highlight view takes
     * highlightColor while its popup is open and plainColor after dismissal.
     */
    private int highlightColor;
    private int plainColor;
    /**
     * Taken from the activity's requested orientation in onCreateView; it picks the layout and
     * whether the OHLC readout uses ohlcView or the separate portrait text views.
     */
    boolean isLandscape = false;
    String chartKey;
    public ChartSettings.IndicatorSet chartConfig;


    /**
     * Any key other than "Dark", null included, shows the light label.
     */
    private void updateStyleLabel(String themeKey) {
        if ("Dark".equals(themeKey)) {
            styleLabel.setText(AppHelper.getString2(StringIds.style_dark));
        } else {
            styleLabel.setText(AppHelper.getString2(StringIds.style_light));
        }
    }

    /**
     * Tells updateIndicators which list's chart views to rebuild.
     */
    private enum IndicatorGroup {MAIN, SUB}

    /**
     * Each loader run creates one and passes it to all its static-data requests; a single failure
     * cancels that polling and raises the retry flag in LiveDataRegistry.
     */
    class ErrorHandler implements com.android.volley.Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadCancelled = true;
            LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.RETRY_VISIBLE).setValue(true);
        }
    }

    /**
     * 通过 BigDecimal 转为字符串，null 或转换失败时返回空串。
     */
    private String formatPlainDecimal(Double v) {
        if (v == null) return "";
        try {
            // Unlike priceFormat this keeps the digits that Double.toString gives, e.g. 104.25
            // yields "104.25" and 1.0E-5 yields "0.000010".
            return new java.math.BigDecimal(v.toString()).toString();
        } catch (Exception e) {
            // NaN and infinite values have no BigDecimal form, so the constructor throws and the
            // readout shows an empty string.
            return "";
        }
    }

    /**
     * 根据代码与市场类型返回价格格式化 pattern。
     */
    private String getPricePattern(String symbol, QuoteHelper.MarketType type) {
        // Worked cases: a forex stock code containing "JPY" gives "0.00000", a precious metal or
        // USD index gives "0.00", other forex "0.0000", and a non-forex or "SH."/"SZ." stock
        // "0.000"; earlier checks win.
        if (type == QuoteHelper.MarketType.Stock) {
            if (!symbol.startsWith("SH.") && !symbol.startsWith("SZ.") && ChartDataUtil.isForex(symbol)) {
                if (!TextUtils.isEmpty(symbol)) {
                    if (symbol.contains("JPY")) return "0.00000";
                    if (ChartDataUtil.isPreciousMetal(symbol) || ChartDataUtil.isUsdIndex(symbol)) return "0.00";
                }
                return "0.0000";
            }
            return "0.000";
        } else if (type != QuoteHelper.MarketType.Index) {
            String value = symbol.indexOf(".") >= 0 ? symbol.substring(0, symbol.indexOf(".")) : symbol;
            return MarketUtil.buildZeroPattern(value);
        }
        return "0.00";
    }

    /**
     * 单次数据就绪检查（无 Thread.sleep，调用方自行轮询/放入后台线程）。
     */
    final boolean isDataReady() {
        // These checks must match what DataLoadThread requests; a condition it never fills keeps
        // its poll running until loadCancelled is set.
        for (String s : requiredCodes)
            if (!AppHelper.selectedCodes.contains(s)) return false;
        if (TextUtils.isEmpty(ChartDataUtil.tradeDay)) return false;
        if (TextUtils.isEmpty(ChartDataUtil.tradeDaySh)) return false;
        if (TextUtils.isEmpty(ChartDataUtil.tradeDaySecondary)) return false;
        if (AppStateFlags.isModeSet() && TextUtils.isEmpty(ChartDataUtil.tradeDayUs)) return false;
        return true;
    }

    private void initChartView(Context context) {
        // Must run after rootView is inflated, since the view model anchor and the chart views
        // below are taken from it.
        touchAdapter = new ChartTouchAdapter(context, chartDataAdapter, chartLayoutManager);
        storeOwner = this;
        // Scoped to the fragment, so the same model is returned for each new view of this fragment
        // and outlives the view.
        viewModel = new ViewModelProvider(this).get(ChartDataModel.class);

        viewModel.setAnchorView(rootView);
        // A saved int "style" preference overrides the key: 0 means "Light" and any other value
        // except -1 means "Dark"; the resolved key then yields the dark theme only for "Dark".
        themeManager = new ChartStyleRepository(key -> {
            int savedStyle = AppHelper.getChartPrefs().getInt("style", -1);
            if (savedStyle != -1)
                key = savedStyle == 0 ? "Light" : "Dark";
            ChartStyle defaultStyle = ChartTheme.lightTheme();
            return "Dark".equals(key) ? ChartTheme.darkTheme() : defaultStyle;
        });

        // A null selection is treated like "Dark". postValue delivers later on the main thread, by
        // which time the style observer below is registered.
        ChartStyle selectedTheme = themeManager.loadSelected(context);
        if (selectedTheme == null || "Dark".equals(selectedTheme.getKey()))
            viewModel.getTechnicalData().postValue(ChartTheme.darkTheme());
        else
            viewModel.getTechnicalData().postValue(ChartTheme.lightTheme());

        // Observers bound to this fragment receive values only once it is started, which is after
        // onCreateView has looked up views they use, such as tradePeriodLabel.
        viewModel.getSymbolCode().observe(this, this::onCodeChanged);
        // Only US stocks react beyond the label: a non-intraday interval outside Session.CORE is
        // switched to 60 minutes, whose observer makes the request; otherwise data is requested
        // here.
        viewModel.getMarketSession().observe(this, session -> {
            if (session == null) return;
            tradePeriodLabel.setText(AppHelper.getString2(session.getLabelRes()));

            String code = viewModel.getSymbolCode().getValue();

            if (!ChartDataUtil.isUsStock(code)) return;

            if (!viewModel.getInterval().getValue().isIntraday() && session != Session.CORE)
                viewModel.getInterval().setValue(ChartInterval.MIN_60);
            else
                requestData();
        });

        // True for US stocks, as set in onCodeChanged and onPeriodChanged: the TimeRange spans
        // 400–930 and 1600–2000 are shaded grey at alpha 51 of 255, about 20% opacity. False
        // clears the options; a null interval leaves them as they were.
        viewModel.getLoadedFlag().observe(this, complete -> {
            if (complete) {
                if (viewModel.getInterval().getValue() == null) return;
                LinkedList<SectionHighlight> sections = new LinkedList<>();

                SectionHighlight morningSession = new SectionHighlight(new TimeRange(400, 930), Color.argb(51, 210, 210, 210));
                sections.add(morningSession);

                SectionHighlight afternoonSession = new SectionHighlight(new TimeRange(1600, 2000), Color.argb(51, 210, 210, 210));
                sections.add(afternoonSession);

                chartDataAdapter.setOptions(new HighlightValue(new LinkedList<>(), sections, viewModel.getInterval().getValue()), false);
            } else
                chartDataAdapter.setOptions(null, false);
        });


        viewModel.getInterval().observe(this, this::onPeriodChanged);
        // Unlike most observers here, this one and the chart data observer are tied to the view
        // lifecycle and are removed with the view.
        viewModel.getIndicatorData().observe(getViewLifecycleOwner(), this::onLayoutConfigChanged);
        viewModel.getQuoteData().observe(this, this::onChartTypeChanged);
        // In landscape the theme goes to the OHLC view; in portrait the header and OHLC texts are
        // recoloured through applyChartColors.
        viewModel.getTechnicalData().observe(this, new Observer<ChartStyle>() {
            @Override
            public void onChanged(ChartStyle style) {
                if (style == null) return;
                chartLayoutManager.setDataSource(style);
                updateStyleLabel(style.getKey());
                if (chartControls != null)
                    chartControls.applyTheme(style.getKey());
                if (isLandscape)
                    ohlcView.setTheme(style.getKey());
                else
                    applyChartColors(style.getKey());
            }
        });
        viewModel.getChartData().observe(getViewLifecycleOwner(), new Observer<ChartDataContainer>()

        {
            @Override
            public void onChanged(ChartDataContainer chartDataContainer) {
                // A null container clears the readout in whichever layout is active before the
                // adapter receives the null.
                if (chartDataContainer == null) {
                    if (isLandscape) {
                        if (ohlcView != null)
                            ohlcView.setValues(null, null, null, null, null);
                    } else {
                        if (dateText != null) dateText.setText(null);
                        if (openValue != null) openValue.setText(null);
                        if (highValue != null) highValue.setText(null);
                        if (lowValue != null) lowValue.setText(null);
                        if (closeValue != null) closeValue.setText(null);
                    }
                }
                chartDataAdapter.setData(chartDataContainer, true, true);
            }
        });
        viewModel.getCandleList().observe(this, new Observer<List<DisplayEntry>>() {
            @Override
            public void onChanged(List<DisplayEntry> displayEntries) {
                chartDataAdapter.setDisplayTimes(displayEntries, false);
            }
        });
        viewModel.getPreviousPrice().observe(this, new Observer<Double>() {
            @Override
            public void onChanged(Double aDouble) {
                chartDataAdapter.setScale(aDouble, true);
            }
        });
        viewModel.getPriceLiveData().observe(this, new Observer<Double>() {
            @Override
            public void onChanged(Double spread) {
                chartView.setSpreadAndRefresh(spread, false);
            }
        });

        // The Boolean is ignored; any change, true or false, reattaches the context.
        viewModel.getFetchingFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                reloadChartData();
            }
        });


        chartScroll = rootView.findViewById(ViewIds.sub_chart_scroll);
        subChartContainer = rootView.findViewById(ViewIds.sub_chart_container);

        chartView = rootView.findViewById(ViewIds.main_chart);
        // The main chart is bound to the same three shared objects as each sub-chart created in
        // updateSubIndicators.
        chartView.setChartDataAdapter(chartDataAdapter);
        chartView.setChartTouchAdapter(touchAdapter);
        chartView.setChartLayoutManager(chartLayoutManager);

        // Crosshair moves arrive in crosshairListener, which writes the OHLC readout.
        chartLayoutManager.setCrosshairListener(crosshairListener);

        chartView.setDrawHighLowValues(true);
        chartView.setDrawScrollingIndicator(true);


        // Width share is 0.89 in landscape and 0.82 in portrait. It is set on the main chart at
        // once and also posted, so onLayoutConfigChanged later gives each sub-chart a copy.
        ChartLayoutConfig layoutConfig = new ChartLayoutConfig.ChartLayoutConfigBuilder().setWidthPercent(isLandscape ? 0.89f : 0.82f).build();
        chartView.setChartLayoutConfig(layoutConfig);
        viewModel.getIndicatorData().postValue(layoutConfig);

        // On the first view the indicator lists are empty, so any non-empty saved set is copied
        // here and its chart views built.
        onMainIndicatorsChanged(settingsStore.loadMainOptions(context));
        onSubIndicatorsChanged(settingsStore.loadSubOptions(context));
    }

    private void initControls(View view) {
        // A null view leaves chartControls as it was; each new view gets a fresh QuotePanel bound
        // for the current orientation.
        if (view != null) {
            chartControls = new QuotePanel();
            chartControls.bindViews(view, isLandscape);
        }
    }

    /**
     * Shared by the root view and each popup's content so they are scaled by the same rules.
     */
    private ViewScaler layoutScaler = new ViewScaler(1196, 700, 0.5f);

    /**
     * Must run after onCreateView has looked up every view used here; one listener dispatches on
     * the clicked view's id.
     */
    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: a saved "Light" becomes "Dark" and any other key becomes "Light". The
                // key is saved before posting, so themeManager returns the new value next time.
                if (v.getId() == ViewIds.theme_button) {
                    String key = themeManager.loadSelected(appContext).getKey();
                    ChartStyle newTheme;
                    if ("Light".equals(key)) {
                        newTheme = ChartTheme.darkTheme();
                        key = "Dark";
                    } else {
                        newTheme = ChartTheme.lightTheme();
                        key = "Light";
                    }
                    themeManager.saveSelectedKey(appContext, key);
                    viewModel.getTechnicalData().postValue(newTheme);
                } else if (v.getId() == ViewIds.code_layout || v.getId() == ViewIds.code_text) {
                    // Ignored until restoreState has set initialized, as are the other popups
                    // below.
                    if (!initialized) return;

                    // Concatenating with "" takes a String snapshot, since typing in the search
                    // popup overwrites codeText through onInputChanged.
                    savedCodeText = codeText.getText() + "";
                    savedNameText = nameText.getText() + "";

                    // Created once and reused; the dismiss listener restores the saved texts when
                    // the field is empty or no symbol was chosen, because codeChanged is reset
                    // below each time the popup opens.
                    if (codeSearchPopup == null) {
                        codeSearchPopup = new StockSearchPopup(AppHelper.currentActivity, FullChartFragment.this, "Chart");
                        codeSearchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                codeSearchPopup.hideKeyboard();

                                if (TextUtils.isEmpty(codeText.getText()) || !codeChanged) {
                                    nameText.setText(savedNameText);
                                    codeText.setText(savedCodeText);
                                }
                                setInfoVisible(false);
                            }
                        });
                    }
                    codeChanged = false;

                    setInfoVisible(true);
                    codeSearchPopup.setSymbolCode(viewModel.getSymbolCode().getValue());
                    codeSearchPopup.setForcedType(viewModel.getMarketType());
                    codeSearchPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else if (v.getId() == ViewIds.interval_value) {
                    if (!initialized) return;
                    // Built anew on each click. Width is 90 dp times the font scale, e.g. density
                    // 2 and font scale 1.0 give 180 px.
                    intervalPopup = new IntervalPopupWindow(AppHelper.appContext, viewModel.getInterval().getValue(), storeOwner);
                    intervalPopup.setIntervalMode(viewModel.getSelectedIndex());

                    intervalPopup.setOutsideTouchable(false);
                    intervalPopup.setWidth((int) (90 * AppHelper.getFontScale() * AppHelper.density));
                    intervalPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutScaler.scaleViewTree(intervalPopup.getContentView());
                    intervalPopup.showAsDropDown(v);
                    // The label's highlight stays on while the popup is shown and returns to
                    // plainColor in the dismiss listener.
                    intervalHighlight.setBackgroundColor(highlightColor);
                    intervalPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            intervalHighlight.setBackgroundColor(plainColor);
                        }
                    });
                } else if (v.getId() == ViewIds.trade_period_value) {
                    if (!initialized) return;
                    // Same pattern as the interval popup with a 100 dp width, seeded with the
                    // current market session.
                    tradePeriodPopup = new TradePeriodPopup(AppHelper.appContext, viewModel.getMarketSession().getValue(), storeOwner);
                    tradePeriodPopup.setOutsideTouchable(false);
                    tradePeriodPopup.setWidth((int) (100 * AppHelper.getFontScale() * AppHelper.density));
                    tradePeriodPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutScaler.scaleViewTree(tradePeriodPopup.getContentView());
                    tradePeriodPopup.showAsDropDown(v);

                    tradePeriodHighlight.setBackgroundColor(highlightColor);
                    tradePeriodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tradePeriodHighlight.setBackgroundColor(plainColor);
                        }
                    });
                } else if (v.getId() == ViewIds.chart_type_value) {
                    if (!initialized) return;
                    // Seeded with the current chart type held in getQuoteData.
                    chartTypePopup = new ChartTypePopupWindow(AppHelper.appContext, viewModel.getQuoteData().getValue(), storeOwner);
                    chartTypePopup.setOutsideTouchable(false);
                    chartTypePopup.setWidth((int) (90 * AppHelper.getFontScale() * AppHelper.density));
                    chartTypePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutScaler.scaleViewTree(chartTypePopup.getContentView());
                    chartTypePopup.showAsDropDown(v);

                    chartTypeHighlight.setBackgroundColor(highlightColor);
                    chartTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            chartTypeHighlight.setBackgroundColor(plainColor);
                        }
                    });
                } else if (v.getId() == ViewIds.settings_value) {
                    if (!initialized) return;
                    // Uses the layout manager's style, or the light theme before one is set, and a
                    // maximum sub count of 4. On dismiss both lists are reloaded from
                    // settingsStore and applied; unchanged lists are skipped by
                    // onMainIndicatorsChanged and onSubIndicatorsChanged.
                    settingsPopup = new ChartSettingsPopup.Builder(appContext, chartLayoutManager.getDataSource() == null ? ChartTheme.lightTheme() : chartLayoutManager.getDataSource())
                            .setActiveSubOptions(settingsStore.getActiveSubOptions(appContext))
                            .setMainColumns(1).setSubColumns(1).setSelectedTab(0)
                            .setMaxSubCount(4)
                            .setMainOptions(settingsStore.loadMainOptions(appContext))
                            .setSubOptions(settingsStore.loadSubOptions(appContext))
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    FullChartFragment.this.onMainIndicatorsChanged(settingsStore.loadMainOptions(appContext));
                                    FullChartFragment.this.onSubIndicatorsChanged(settingsStore.loadSubOptions(appContext));
                                }
                            }).setListener(FullChartFragment.this).build();
                    settingsPopup.show(rootView);
                } else if (v.getId() == ViewIds.hidden_button) {
                } else if (v.getId() == ViewIds.refresh_button) {
                    refresh();
                } else if (v.getId() == ViewIds.back_button) {
                    // The back button acts only when the host is a ChartActivity.
                    if (getActivity() != null && getActivity() instanceof ChartActivity)
                        ((ChartActivity) getActivity()).exitChart();
                }
            }
        };
        codeLayout.setOnClickListener(clickListener);
        codeText.setOnClickListener(clickListener);
        intervalLabel.setOnClickListener(clickListener);
        chartTypeLabel.setOnClickListener(clickListener);
        settingsLabel.setOnClickListener(clickListener);
        tradePeriodLabel.setOnClickListener(clickListener);
        hiddenButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        themeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }


    /**
     * validCode is cleared first, so every early return leaves it null. US stocks keep null;
     * stocks keep the symbol unless it is empty or starts with "SH." or "SZ."; other types take
     * QuoteCache's alternate code.
     */
    private void updateValidCode(String symbol, QuoteHelper.MarketType type) {
        validCode = null;
        if (ChartDataUtil.isUsStock(symbol)) return;
        if (QuoteHelper.MarketType.Stock.equals(type)) {
            if (!TextUtils.isEmpty(symbol) && !symbol.startsWith("SH.") && !symbol.startsWith("SZ."))
                validCode = symbol;
        } else {
            validCode = QuoteCache.getAlternateCode(symbol, type);
            if (TextUtils.isEmpty(validCode)) return;
        }
    }

    /**
     * Runs inside chartDataAdapter.updateData. Quotes for another code leave the container
     * untouched; with no container yet the fields go to the model through addFieldMap. The
     * returned flag is true in every case.
     */
    private kotlin.Pair<ChartDataContainer, Boolean> mergeQuoteUpdate(QuoteStruct struct, String period, Map data, ChartDataContainer old) {
        ChartDataContainer newData = old;
        if (viewModel.getSymbolCode().getValue().equals(struct.getCode())) {
            if (newData != null) {
                newData = CandleUpdater.update(newData, "default", viewModel.getSymbolCode().getValue(), period, data, false);
                viewModel.updatePriceFrom(newData);
            } else {
                viewModel.addFieldMap(data);
            }
        }
        return new kotlin.Pair<>(newData, true);
    }

    /**
     * The market type is derived once and passed to the realtime check, price pattern and name
     * lookup; data is requested last, after formats and indicators are set up.
     */
    private void onCodeChanged(String code) {
        QuoteHelper.MarketType type = QuoteHelper.getMarketType(code);
        viewModel.setMarketType(type);
        viewModel.setStreaming(isRealtimeAvailable(code, type));

        if (chartControls != null) {
            chartControls.requestQuote();
            chartControls.setSymbol(code);
            chartControls.loadQuote();
        }

        boolean isUSStock = ChartDataUtil.isUsStock(code);
        tradePeriodHighlight.setVisibility(View.GONE);
        // Drives the session shading observer: true only for US stocks.
        viewModel.getLoadedFlag().setValue(isUSStock);

        boolean isForex = ChartDataUtil.isForex(code);
        // Forex codes switch the settings store to customized options before
        // ensureDefaultIndicators adjusts the sub-charts.
        settingsStore.setCustomized(isForex);

        ensureDefaultIndicators();

        // Spread offset is 1e-6 for forex and 0.001 otherwise; spread mode is off only for stocks
        // that are neither forex nor US.
        chartView.setSpreadOffsetAndRefresh(isForex ? 1e-6 : 0.001, false);
        if (type == QuoteHelper.MarketType.Stock && !ChartDataUtil.isForex(code) && !ChartDataUtil.isUsStock(code))
            chartView.setSpreadModeAndRefresh(false, false);
        else
            chartView.setSpreadModeAndRefresh(true, false);

        // The same pattern feeds priceFormat for the crosshair readout and the chart's number
        // format, e.g. "0.0000" for a non-JPY forex code.
        String pricePattern = getPricePattern(code, type);
        priceFormat = new DecimalFormat(pricePattern);
        chartView.setNumberFormat(pricePattern, true);

        // Uses the last selected symbol, which for futures can differ from code, since code
        // carries the index form from formatCodeWithIndex.
        loadStockName(viewModel.getLastSymbol(), type);

        // requestData runs here only when adjustFutureInterval returns false.
        if (!viewModel.adjustFutureInterval()) requestData();
    }

    private String validCode;
    /**
     * Worked case: switching to a non-intraday interval while the session is not CORE sets CORE. A
     * US stock's session observer then requests data; a non-US stock, whose session observer
     * returns early, requests here instead.
     */
    private void onPeriodChanged(ChartInterval interval) {
        viewModel.adjustFutureInterval();
        updatePeriodLabel(interval);
        viewModel.getLoadedFlag().setValue(ChartDataUtil.isUsStock(viewModel.getSymbolCode().getValue()));

        if (!interval.isIntraday() && viewModel.getMarketSession().getValue() != Session.CORE) {
            viewModel.getMarketSession().setValue(Session.CORE);
            if (!ChartDataUtil.isUsStock(viewModel.getSymbolCode().getValue())) requestData();
            return;
        }
        requestData();
    }

    /**
     * Sub-charts get a copy with the x axis hidden, so only the main chart draws it.
     */
    private void onLayoutConfigChanged(ChartLayoutConfig config) {
        if (config == null) return;

        chartView.setChartLayoutConfig(config);
        for (ChartView subchart : subChartViews.values())
            subchart.setChartLayoutConfig(new ChartLayoutConfig.ChartLayoutConfigBuilder(config).setShowXAxis(false).build());
    }

    private void onChartTypeChanged(ChartType shape) {
        updateChartTypeLabel(shape);
        chartView.setShape(shape);
    }

    private void reloadChartData() {
        viewModel.attachContext(appContext);
    }

    /**
     * The adapter always receives both lists, mains first, but only the named group's chart views
     * are rebuilt.
     */
    private void updateIndicators(FullChartFragment.IndicatorGroup group) {
        List<TiConfig<?>> merged = new ArrayList<>();
        merged.addAll(mainIndicators);
        merged.addAll(subIndicators);
        chartDataAdapter.setTiOptions(merged, true);
        if (group == FullChartFragment.IndicatorGroup.MAIN)
            updateMainIndicators(mainIndicators);
        else if (group == FullChartFragment.IndicatorGroup.SUB)
            updateSubIndicators(subIndicators);
    }

    /**
     * Portrait lowers label and value sizes to 12; titles use 13 and the hidden title 13 − 2 = 11.
     * Button sizes are fixed, and the bottom bar is 43 high in landscape and 86 in portrait.
     */
    private void applyTextSizes(View view) {
        if (!isLandscape) {
            labelTextSize = 12;
            valueTextSize = 12;
        }
        AppHelper.applyTextSize(codeText, titleTextSize);
        AppHelper.applyTextSize(nameText, titleTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.theme_title), labelTextSize);
        AppHelper.applyTextSize(styleLabel, valueTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.interval_title), labelTextSize);
        AppHelper.applyTextSize(intervalLabel, valueTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.chart_type_title), labelTextSize);
        AppHelper.applyTextSize(chartTypeLabel, valueTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.settings_title), labelTextSize);
        AppHelper.applyTextSize(settingsLabel, valueTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.trade_period_title), labelTextSize);
        AppHelper.applyTextSize(tradePeriodLabel, valueTextSize);
        AppHelper.applyTextSize((TextView) view.findViewById(ViewIds.hidden_title), titleTextSize - 2);
        AppHelper.resizeView(refreshButton, 30, 30);
        AppHelper.resizeView(backButton, 25, 25);
        AppHelper.resizeView(alertIcon, 25, 25);
        AppHelper.resizeView(infoIcon, 25, 25);

        if (isLandscape)
            AppHelper.resizeView(bottomBar, ViewGroup.LayoutParams.MATCH_PARENT, 43);
        else
            AppHelper.resizeView(bottomBar, ViewGroup.LayoutParams.MATCH_PARENT, 86);
    }

    /**
     * The given bundle is cleared and refilled in place, so ChartActivity.launchArgs passed from
     * onPause holds only current values. The keys "code", "interval", "type" and "trade_period"
     * are the ones restoreState reads.
     */
    private void saveState(Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        else bundle.clear();
        if (viewModel != null) {
            if (viewModel.getSymbolCode() != null && viewModel.getInterval() != null) {
                bundle.putString("code", viewModel.getSymbolCode().getValue());
                // The interval is stored as ChartDataUtil.periodCode text, which restoreState
                // turns back into an interval with ChartInterval.fromCode.
                bundle.putString("interval", ChartDataUtil.periodCode(viewModel.getSymbolCode().getValue(), viewModel.getInterval().getValue()));
            }
            bundle.putSerializable("type", viewModel.getMarketType());
            if (viewModel.getMarketSession() != null && viewModel.getMarketSession().getValue() != null)
                bundle.putSerializable("trade_period", viewModel.getMarketSession().getValue().getCode());
        }
    }

    /**
     * requestData does nothing before initialized is set; RestoreRunnable calls restoreState
     * before this so the request is not skipped.
     */
    final void resumeChart() {
        if (chartControls != null) {
            chartControls.setSymbol(viewModel.getSymbolCode().getValue());
            chartControls.loadQuote();
        }
        requestData();
    }

    /**
     * Portrait only, since it touches the portrait OHLC text views; any key other than "Light"
     * takes the dark palette.
     */
    private void applyChartColors(String themeKey) {
        if (isLandscape) return;
        int infoHeaderColor, infoLightColor, textColor, ohlcHeaderColor, ohlcInfoColor;
        if ("Light".equals(themeKey)) {
            infoHeaderColor = Color.rgb(177, 239, 255);
            textColor = Color.rgb(0, 0, 0);
            infoLightColor = Color.rgb(242, 242, 242);
            ohlcHeaderColor = Color.rgb(0, 122, 255);
            ohlcInfoColor = Color.rgb(0, 0, 0);
        } else {
            infoHeaderColor = Color.rgb(26, 57, 85);
            textColor = Color.rgb(255, 255, 255);
            infoLightColor = Color.rgb(51, 51, 51);
            ohlcHeaderColor = Color.rgb(0, 207, 235);
            ohlcInfoColor = Color.rgb(255, 255, 255);
        }

        dateText.setBackgroundColor(infoHeaderColor);
        infoRow.setBackgroundColor(infoLightColor);

        dateText.setTextColor(textColor);
        openLabel.setTextColor(ohlcInfoColor);
        highLabel.setTextColor(ohlcInfoColor);
        lowLabel.setTextColor(ohlcInfoColor);
        closeLabel.setTextColor(ohlcInfoColor);

        highValue.setTextColor(ohlcHeaderColor);
        lowValue.setTextColor(ohlcHeaderColor);
        openValue.setTextColor(ohlcHeaderColor);
        closeValue.setTextColor(ohlcHeaderColor);
    }

    /**
     * True hides the code, name and alert while the search popup is open; false shows them again.
     * The info icon stays hidden either way.
     */
    private void setInfoVisible(boolean visible) {
        if (visible) {
            infoIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            codeText.setVisibility(View.GONE);
            alertIcon.setVisibility(View.GONE);
        } else {
            if (viewModel.getSymbolCode() != null) {
                String code = viewModel.getSymbolCode().getValue();
            }
            infoIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            codeText.setVisibility(View.VISIBLE);
            alertIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the most recently started loader; startDataLoad and reloadContent replace it.
     */
    Thread loadThread;

    /**
     * Used before the first restore; the thread later posts restoreState and resumeChart to
     * uiHandler.
     */
    private void startDataLoad(Bundle bundle) {
        loadThread = new DataLoadThread(this, bundle);
        loadThread.start();
    }

    /**
     * Defaults come from the chart preferences (interval "I5", the stored chart type, session ALL)
     * with "1" as the code; any value in the bundle overrides them.
     */
    final void restoreState(Bundle bundle) {
        String defaultCode = "1", period = AppHelper.getChartPrefs().getString("whichTIIntervalChartSelect",
                "I5");
        String mode = AppHelper.getChartPrefs().getString("whichChartMainTypeSelect",
                ChartType.CANDLE_STICK.getKey());
        String tempType = mode;
        int tradePeriod = AppHelper.getChartPrefs().getInt("whichTradePeriodSelect",
                Session.ALL.getCode());
        // Maps "HighLow", "Area", "Line" and "Candle" to ChartType keys; other stored values go to
        // ChartType.fromKey unchanged and fall back to CANDLE_STICK when unknown.
        if (!TextUtils.isEmpty(tempType)) {
            switch (tempType) {
                case "HighLow":
                    tempType = ChartType.BAR.getKey();
                    break;
                case "Area":
                    tempType = ChartType.AREA.getKey();
                    break;
                case "Line":
                    tempType = ChartType.LINE.getKey();
                    break;
                case "Candle":
                    tempType = ChartType.CANDLE_STICK.getKey();
                    break;
            }
        }
        chartKey = "TI-Chart1";
        chartConfig = ChartSettings.loadIndicatorSet("TI-Chart1", AppHelper.getChartPrefs());

        QuoteHelper.MarketType savedType = null;
        if (bundle != null) {
            String c = bundle.getString("code");
            if (c != null) defaultCode = c;
            String p = bundle.getString("interval");
            if (p != null) period = p;
            if (bundle.containsKey("trade_period"))
                tradePeriod = bundle.getInt("trade_period");
            if (bundle.containsKey("type"))
                savedType = (QuoteHelper.MarketType) bundle.getSerializable("type");
            // Cleared after reading, so a later restore falls back to the preferences unless the
            // bundle is refilled.
            bundle.clear();
        }
        QuoteHelper.MarketType marketType = savedType == null ? QuoteHelper.getMarketType(defaultCode) : savedType;
        // Futures: a code containing a dot is stored as lastSymbol through toFieldKey; a code
        // without one becomes lastSymbol as is, and the observed code takes the index form.
        if (QuoteHelper.MarketType.Future.equals(marketType)) {
            if (defaultCode.indexOf(".") > 0) {
                viewModel.setLastSymbol(QuoteHelper.toFieldKey(defaultCode));
            } else {
                viewModel.setLastSymbol(defaultCode);
                defaultCode = QuoteHelper.formatCodeWithIndex(viewModel.getLastSymbol());
            }
        } else {
            viewModel.setLastSymbol(defaultCode);
        }
        ChartInterval interval = ChartInterval.fromCode(period);
        // These setValue calls reach active observers at once; because initialized is still false,
        // the requestData calls they trigger return early and the one request comes from
        // resumeChart afterwards.
        viewModel.getSymbolCode().setValue(defaultCode);
        viewModel.getInterval().setValue(interval);
        viewModel.getMarketSession().setValue(Session.fromCode(tradePeriod));

        ChartType savedChartType = ChartType.fromKey(tempType);
        if (savedChartType != null)
            viewModel.getQuoteData().setValue(savedChartType);
        else viewModel.getQuoteData().setValue(ChartType.CANDLE_STICK);
        // Reads the market type that onCodeChanged stored while handling the code set above.
        updateValidCode(viewModel.getLastSymbol(), viewModel.getMarketType());
        // Being set last, popups and requestData only start working once the state is complete.
        initialized = true;
    }

    /**
     * 外汇代码停用 OBV/VOL 副图；若因此没有启用的副图，则启用第 5 个副图。
     */
    private void ensureDefaultIndicators() {
        if (viewModel == null) return;
        if (!ChartDataUtil.isForex(viewModel.getSymbolCode().getValue())) return;
        if (subIndicators == null) return;
        String defaults[] = {"OBV", "VOL"};
        boolean updated = false;
        // hasActive stays true only when no sub indicator is active after the loop. Example: with
        // only OBV and VOL active, both are switched off, nothing stays active, and the fifth
        // entry is switched on.
        boolean hasActive = true;
        for (StatefulTiConfig<?> i : subIndicators) {
            for (String defaultStudy : defaults)
                if (defaultStudy.equals(i.getName())) {
                    if (i.getState().isActive()) {
                        i.getState().setActive(false);
                        updateSubIndicator(i);
                        updated = true;
                    }
                }
            if (i.getState().isActive())
                hasActive = false;
        }
        if (hasActive) {
            // Relies on the list holding at least five entries.
            subIndicators.get(4).getState().setActive(true);
            updateSubIndicator(subIndicators.get(4));
            updated = true;
        }
        // Saved and rebuilt only when something was switched.
        if (updated) {
            settingsStore.saveSubOptions(appContext, subIndicators);
            updateIndicators(FullChartFragment.IndicatorGroup.SUB);
        }
    }

    /**
     * Only active options are handed to the main chart.
     */
    private void updateMainIndicators(List<MainTiConfig<?>> mains) {
        List<MainTiConfig<?>> opts = new ArrayList<>();
        for (MainTiConfig<?> option : mains)
            if (option.getState().isActive())
                opts.add(option);
        chartView.setTiOptions(opts);
    }
    /**
     * Cleared and refilled by updateSubIndicators; onLayoutConfigChanged walks its values to pass
     * on layout changes.
     */
    private HashMap<TiConfig, ChartView> subChartViews = new HashMap<>();

    /**
     * Sorts a copy by the saved order; the name list is read once when the comparator is built.
     * Names not in it get -1 and sort first, e.g. order [MACD, RSI] with RSI, KDJ, MACD yields
     * KDJ, MACD, RSI.
     */
    private void updateSubIndicators(List<StatefulTiConfig<?>> subs) {

        List<StatefulTiConfig<?>> opts = new ArrayList<>();
        if (subs != null) opts.addAll(subs);
        // Old sub-chart views and their map entries are dropped before new ones are made for each
        // active option.
        subChartViews.clear();
        subChartContainer.removeAllViews();
        Collections.sort(opts, new Comparator<StatefulTiConfig<?>>() {

            List<String> order = settingsStore.getSubOrderNames(appContext);

            @Override
            public int compare(StatefulTiConfig<?> o1, StatefulTiConfig<?> o2) {
                return (o1 == null ? -1 : order.indexOf(o1.getName())) - (o2 == null ? -1 : order.indexOf(o2.getName()));
            }
        });
        int count = 0;
        for (StatefulTiConfig<?> option : opts)
            if (option.getState().isActive()) {
                count++;
                ChartView subchart = new ChartView(appContext);
                // Height is 0.15 times AppHelper.screenWidth in landscape or AppHelper.screenDpi
                // otherwise, e.g. 1080 gives 162.
                subchart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.15f * (isLandscape ? AppHelper.screenWidth : AppHelper.screenDpi))));
                subchart.setChartDataAdapter(chartDataAdapter);
                subchart.setChartTouchAdapter(touchAdapter);
                subchart.setChartLayoutManager(chartLayoutManager);
                subchart.setTiConfig(option);
                // The layout config is copied only when one has been posted; otherwise the
                // sub-chart waits for onLayoutConfigChanged.
                if (viewModel.getIndicatorData().getValue() != null)
                    subchart.setChartLayoutConfig(new ChartLayoutConfig.ChartLayoutConfigBuilder((ChartLayoutConfig) viewModel.getIndicatorData().getValue()).setShowXAxis(false).build());
                subChartContainer.addView(subchart);
                subChartViews.put(option, subchart);
            }

        LinearLayout.LayoutParams chartLayoutParams = (LinearLayout.LayoutParams) chartView.getLayoutParams();
        LinearLayout.LayoutParams chartScrollLayoutParams = (LinearLayout.LayoutParams) chartScroll.getLayoutParams();
        // Both views need LinearLayout parameters here; the casts above throw for any other type.
        if (chartLayoutParams == null || chartScrollLayoutParams == null) return;
        // With three or more sub-charts the main chart and the scroll area split the height
        // equally by weight; with up to two the scroll area wraps its content and the main chart
        // takes the rest.
        if (count > 2) {
            chartLayoutParams.height = 0;
            chartLayoutParams.weight = 1f;
            chartScrollLayoutParams.height = 0;
            chartScrollLayoutParams.weight = 1f;
        } else {
            chartLayoutParams.height = 0;
            chartLayoutParams.weight = 1f;

            chartScrollLayoutParams.weight = 0;
            chartScrollLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Same request logic as DataLoadThread, except that trade days are not requested, US codes are
     * sent only when AppStateFlags.isModeSet() is true, and readiness posts refresh instead of a
     * restore. isDataReady still checks the trade-day fields.
     */
    public void reloadContent() {
        loadThread = new Thread() {
            @Override
            public void run() {
                boolean index = true;
                boolean future = true;
                boolean done = true;
                String symbolCodes = "";
                String usSymbolCodes = "";
                for (String s : requiredCodes)
                    if (!AppHelper.selectedCodes.contains(s)) {
                        if ("index_json".equals(s))
                            index = false;

                        if ("future_json".equals(s))
                            future = false;
                        else if (s.contains("_US")) {
                            usSymbolCodes += s.replace("_US", "") + ",";
                        } else {
                            symbolCodes += s + ",";
                        }
                        done = false;
                    }
                if (!done) {
                    ErrorHandler h = new ErrorHandler();
                    if (!TextUtils.isEmpty(symbolCodes))
                        RequestCommand.requestQuoteData(null, h, AppHelper.getString2(StringIds.static_data_url), symbolCodes);
                    if (AppStateFlags.isModeSet() && !TextUtils.isEmpty(usSymbolCodes)) {
                        CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.us458CodePrefix + "chart", new UsCodeNameReceiver(), MarketType.US_CORE, SnapshotApiRegistry.getApi("commonList"), StockDisplayUtil.splitToList(usSymbolCodes, ","), new HashMap<String, Object>(), 0);
                    }
                    if (!index) StartupManager.getDataStore().requestIndexJson(h);
                    if (!future) StartupManager.getDataStore().requestFutureJson(h);

                    done = isDataReady();

                    while (!done && !loadCancelled) {
                        try {
                            sleep(500);
                            done = isDataReady();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (done) uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        loadThread.start();
    }

    @Override
    public void _refresh(List<DataItem> data) {
        // Empty pushes are ignored.
        if (data.size() > 0) {
            ArrayList<String> symbolCodes = new ArrayList<String>(1);
            ArrayList<String> fields = new ArrayList<>(1);
            // When no code-field mapping is registered yet, the current code and its period field
            // are registered through AppHelper.expandCodes.
            if (viewModel.getSymbolCode() != null && RefreshContentFragment.codeFieldMapping.isEmpty()) {
                symbolCodes.add(viewModel.getSymbolCode().getValue());
                fields.add(ChartDataUtil.periodCode(viewModel.getSymbolCode().getValue(), viewModel.getInterval().getValue()));
                AppHelper.expandCodes(fields, false, symbolCodes);
            }

            for (DataItem item : data) {
                if (item instanceof DataGroup) {
                    DataGroup dataGroup = (DataGroup) item;
                    if (dataGroup.getCount() > 0) {
                        List<QuoteStruct> quotes = dataGroup.getQuotes();
                        for (QuoteStruct quote : quotes) {
                            String code = quote.getCode();
                            // Every quote goes to the quote panel; only the current code reaches
                            // the chart.
                            QuotePanel quotePanel = chartControls;
                            if (quotePanel != null)
                                quotePanel.updateFromMap(code, quote.getFields());

                            if (code != null && code.equals(viewModel.getSymbolCode().getValue())) {
                                Map data2 = quote.getFields();
                                try {
                                    final String period = ChartDataUtil.periodCode(quote.getCode(), viewModel.getInterval().getValue());
                                    // Merged only when the push carries the field for the current
                                    // period, e.g. a daily chart gets no update when only another
                                    // period's field arrived.
                                    if (data2.get(period) != null)
                                        chartDataAdapter.updateData(chartDataContainer -> mergeQuoteUpdate(quote, period, data2, chartDataContainer));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }


            }
            // Called once per non-empty push, after all groups.
            GestureUtil.notifyRefreshed();

        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message what == 1 carries a name String; null shows an empty name.
        if (msg.what == 1) {
            String newName = (String) msg.obj;
            nameText.setText(newName == null ? "" : newName);
        }

    }

    /**
     * Worked cases, with useNewLayout on and a non-null code: "SH." or "CSI." use isPanelModeTwo;
     * "SZ.0", "SZ.3" or "SZSE." use isSessionModeTwo; other US stocks use isModeTwo; everything
     * else needs isStatusThree and, for futures, LoginManager.isQuoteEnabled.
     */
    public boolean isRealtimeAvailable(String symbolCode, QuoteHelper.MarketType type) {
        return AppHelper.useNewLayout && symbolCode != null && (symbolCode.startsWith("SH.") || symbolCode.startsWith("CSI.") ? AppStateFlags.isPanelModeTwo() : !symbolCode.startsWith("SZ.0") && !symbolCode.startsWith("SZ.3") && !symbolCode.startsWith("SZSE.") ? ChartDataUtil.isUsStock(symbolCode) ? AppStateFlags.isModeTwo() : AppStateFlags.isStatusThree()
                && (type != QuoteHelper.MarketType.Future || LoginManager.isQuoteEnabled()) : AppStateFlags.isSessionModeTwo());
    }

    /**
     * A no-op until restoreState completes, so calls from observers during the restore send
     * nothing.
     */
    public void requestData() {
        if (!initialized) return;
        viewModel.getLoadingState().postValue(true);
        viewModel.requestChartData(appContext, AppHelper.getAltToken());
        reloadChartData();
    }

    /**
     * The settings callbacks only persist; the charts change when the popup's dismiss handler
     * reloads the lists.
     */
    @Override
    public void saveSubIndicators(@NonNull List<? extends StatefulTiConfig<?>> options) {
        settingsStore.saveSubOptions(appContext, options);
    }

    @Override
    @NonNull
    public ValuePair<List<MainTiConfig<?>>, List<StatefulTiConfig<?>>> getIndicatorSettings() {
        return new ValuePair<>(settingsStore.copyMainOptions(), settingsStore.copySubOptions());
    }

    @Override
    public void saveMainIndicators(@NonNull List<? extends MainTiConfig<?>> options) {
        settingsStore.saveMainOptions(appContext, options);
    }

    @Override
    public void updateMainIndicator(@NonNull MainTiConfig<?> option) {
        if (settingsStore != null)
            settingsStore.saveMainOption(appContext, option);
    }

    @Override
    public void onMainIndicatorsChanged(@NonNull List<? extends MainTiConfig<?>> options) {
        // Lists equal to the current ones (options compare by their parameters) with the same
        // indicators switched on are ignored. Otherwise deep copies are stored, so edits to the
        // caller's objects do not reach the chart.
        if (mainIndicators.equals(options) && activeFlags(mainIndicators).equals(activeFlags(options))) return;
        mainIndicators.clear();
        for (TiConfig<?> item : options) mainIndicators.add((MainTiConfig<?>) item.copy());
        updateIndicators(IndicatorGroup.MAIN);
    }

    /**
     * Needed alongside equals: two lists equal by parameters but with one option toggled give,
     * e.g., [true, false] versus [true, true], so the change is not skipped.
     */
    private static List<Boolean> activeFlags(List<? extends TiConfig<?>> options) {
        List<Boolean> flags = new ArrayList<>();
        for (TiConfig<?> option : options) flags.add(option.getState().isActive());
        return flags;
    }

    @Override
    public void onSubIndicatorsChanged(@NonNull List<? extends StatefulTiConfig<?>> options) {
        // Same rule as onMainIndicatorsChanged, applied to the sub list.
        if (subIndicators.equals(options) && activeFlags(subIndicators).equals(activeFlags(options))) return;
        subIndicators.clear();
        for (TiConfig<?> item : options) subIndicators.add((StatefulTiConfig<?>) item.copy());
        updateIndicators(IndicatorGroup.SUB);
    }

    /**
     * Shows the refresh button only when realtime data is unavailable. Index and future names come
     * from QuoteCache at once; stock and US names arrive later and are posted through uiHandler.
     */
    protected void loadStockName(final String symbolCode, QuoteHelper.MarketType type, StockItem... stockItems) {
        type = type == null ? QuoteHelper.getMarketType(symbolCode) : type;

        if (isRealtimeAvailable(symbolCode, type)) refreshButton.setVisibility(View.GONE);
        else refreshButton.setVisibility(View.VISIBLE);
        codeText.setVisibility(View.VISIBLE);

        if (ChartDataUtil.isUsStock(symbolCode)) {
            // A passed StockItem gives code and name directly, with no request.
            if (stockItems != null && stockItems.length > 0) {
                StockItem s = stockItems[0];
                codeText.setText(s.getCode());
                nameText.setText(s.getName());
            } else {
                codeText.setText(DataLoadScreen.getDisplayName(symbolCode));
                CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.usStockName, new ResponseCallback() {
                    private void updateName(String name) {
                        nameText.setText(name);
                    }

                    @Override
                    public void onResponse(ResponseWrapper response) {
                        if (response.getData() != null && response.getData() instanceof Map) {
                            Map<String, Map<String, String>> responseData = (Map<String, Map<String, String>>) response.getData();
                            Set<String> codes = responseData.keySet();
                            boolean usIndex = UsCoreHelper.isNotSupported();
                            for (String code : codes) {
                                Map<String, String> responseItem = responseData.get(code);
                                // Entries carrying none of the three name fields are skipped;
                                // selectByUsLanguage picks among the three.
                                if (!responseItem.containsKey(UsCoreHelper.toServerCode("2", usIndex))
                                        && !responseItem.containsKey(UsCoreHelper.toServerCode("3", usIndex))
                                        && !responseItem.containsKey(UsCoreHelper.toServerCode("4", usIndex)))
                                    continue;
                                String name = AppHelper.selectByUsLanguage(responseItem.get(UsCoreHelper.toServerCode("2", usIndex)), responseItem.get(UsCoreHelper.toServerCode("3", usIndex)), responseItem.get(UsCoreHelper.toServerCode("4", usIndex)));
                                // Replies for a symbol other than the last selected one are
                                // dropped, so a slow reply cannot overwrite a newer name.
                                if (!code.equals(viewModel.getLastSymbol()))
                                    continue;
                                String finalName = name;
                                uiHandler.post(() -> updateName(finalName));
                            }
                        }
                    }
                }, MarketType.US_CORE, SnapshotApiRegistry.getApi(QuoteFieldKeys.stockName), Arrays.asList(symbolCode), new HashMap<>(), 0);
            }
        } else if (QuoteHelper.MarketType.Stock.equals(type)) {
            codeText.setText(StringUtil.formatStockCode(symbolCode, 5));
            RequestCommand.getNameData(new QuoteResponseListener<List<String>>(symbolCode) {
                @Override
                public void handleData(List<String> data) {
                    // Same guard through the listener's tag, and a null tag drops the reply. Only
                    // the text after the first "|" is kept, e.g. "A|B" shows "B".
                    if ((tag != null) && (tag.equals(viewModel.getLastSymbol()))) {
                        String name = RequestCommand.retrieveName(data);

                        if (name.contains("|")) {
                            name = name.substring(name.indexOf("|") + 1);
                        }

                        final String finalName = name;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                nameText.setText(finalName == null ? "" : finalName);
                            }
                        });
                    }
                }
            }, symbolCode);
        } else if (QuoteHelper.MarketType.Index.equals(type)) {
            codeText.setText(QuoteCache.getDisplayCode(symbolCode));
            nameText.setText(QuoteCache.getIndexName(symbolCode));
        } else if (QuoteHelper.MarketType.Future.equals(type)) {
            // Futures put the product name in codeText and the product code in nameText.
            codeText.setText(QuoteCache.getProductName(symbolCode));
            nameText.setText(QuoteCache.getProductCode(symbolCode));
        }

    }

    /**
     * Intervals not listed leave the label unchanged.
     */
    protected void updatePeriodLabel(ChartInterval period) {
        Resources res = AppHelper.appResources;
        if (period == ChartInterval.MIN_1)
            intervalLabel.setText(res.getString(StringIds.interval_1min));
        else if (period == ChartInterval.MIN_5)
            intervalLabel.setText(res.getString(StringIds.interval_5min));
        else if (period == ChartInterval.MIN_15)
            intervalLabel.setText(res.getString(StringIds.interval_15min));
        else if (period == ChartInterval.MIN_30)
            intervalLabel.setText(res.getString(StringIds.interval_30min));
        else if (period == ChartInterval.MIN_60)
            intervalLabel.setText(res.getString(StringIds.interval_60min));
        else if (period == ChartInterval.DAY)
            intervalLabel.setText(res.getString(StringIds.interval_day));
        else if (period == ChartInterval.WEEK)
            intervalLabel.setText(res.getString(StringIds.interval_week));
        else if (period == ChartInterval.MONTH)
            intervalLabel.setText(res.getString(StringIds.interval_month));
    }

    /**
     * Chart types not listed leave the label unchanged.
     */
    protected void updateChartTypeLabel(ChartType shape) {
        Resources res = AppHelper.appResources;
        if (ChartType.CANDLE_STICK == shape)
            chartTypeLabel.setText(res.getString(StringIds.chart_type_candle));
        else if (ChartType.BAR == shape)
            chartTypeLabel.setText(res.getString(StringIds.chart_type_bar));
        else if (ChartType.LINE == shape)
            chartTypeLabel.setText(res.getString(StringIds.chart_type_line));
        else if (ChartType.AREA == shape)
            chartTypeLabel.setText(res.getString(StringIds.chart_type_area));
    }

    /**
     * Replaced in onCodeChanged with the code's price pattern; three decimals until then.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.000");

    /**
     * Set by onSelect and reset each time the search popup opens; the dismiss listener keeps the
     * new texts only when it is true and codeText is non-empty.
     */
    boolean codeChanged = false;

    private ChartViewCallback crosshairListener = new ChartViewCallback() {

        // Missing inputs leave the readout as it is. Intraday intervals show "dd/MM/yyyy HH:mm",
        // others "dd/MM/yyyy", formatted in the data source's time zone.
        @Override
        public void onChartUpdate(@NonNull String symbolCode, @NonNull ChartInterval period, int pos, @Nullable
                OriginalChartValues entry, @NonNull TimeZoneType dsTimeZoneType) {
            if (TextUtils.isEmpty(symbolCode) || period == null || entry == null || dsTimeZoneType == null)
                return;
            String dateFormat = period.isIntraday() ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy";
            dateFormat = dsTimeZoneType.getFormatter(dateFormat).format(new Date(entry.getTime()));
            String open, high, low, close;
            // USD index prices keep their full digits through formatPlainDecimal; others use
            // priceFormat.
            if (ChartDataUtil.isUsdIndex(symbolCode)) {
                open = formatPlainDecimal(entry.getOpen());
                high = formatPlainDecimal(entry.getHigh());
                low = formatPlainDecimal(entry.getLow());
                close = formatPlainDecimal(entry.getClose());
            } else {
                open = priceFormat.format(entry.getOpen());
                high = priceFormat.format(entry.getHigh());
                low = priceFormat.format(entry.getLow());
                close = priceFormat.format(entry.getClose());
            }

            // The suffix is "   GMT" for forex, nothing for US stocks and "   GMT+8" for
            // everything else.
            if (ChartDataUtil.isForex(symbolCode))
                dateFormat += "   GMT";
            else if (ChartDataUtil.isUsStock(symbolCode))
                dateFormat += "";
            else
                dateFormat += "   GMT+8";

            if (isLandscape)
                ohlcView.setValues(open, high, low, close, dateFormat);
            else {
                dateText.setText(dateFormat);
                openValue.setText(open);
                highValue.setText(high);
                lowValue.setText(low);
                closeValue.setText(close);
            }
        }
    };

    /**
     * Clears the cancel flag so a new poll can run; before the first restore it starts the loader
     * with the fragment arguments instead of requesting.
     */
    public void performRequest() {
        loadCancelled = false;
        if (initialized) {
            if (viewModel != null)
                viewModel.reloadChart();
            requestData();
        } else
            startDataLoad(getArguments());
    }

    @Override
    public void refresh() {
        requestData();
        if (chartControls != null)
            chartControls.loadQuote();
    }

    @Override
    public void updateSubIndicator(@NonNull StatefulTiConfig<?> option) {
        if (settingsStore != null)
            settingsStore.saveSubOption(appContext, option);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // indexChangeListener and futureChangeListener are registered for the "index_json" and
        // "future_json" data.
        LiveDataLoader.observeAndLoad(this, new String[]{"index_json"}, indexChangeListener);
        LiveDataLoader.observeAndLoad(this, new String[]{"future_json"}, futureChangeListener);
        if (getActivity() != null) isLandscape = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // The three codes checked by isDataReady and requested by the loaders.
        requiredCodes = new String[]{
                "37", "18", "43"
        };
        // Reset so this view's first resume starts the loader again.
        initialized = false;
        loadCancelled = false;

        AppHelper.isTesting = false;

        // An old search popup is dropped so a new one is built for this view.
        if (codeSearchPopup != null) {
            codeSearchPopup.hideKeyboard();
            codeSearchPopup = null;
        }

        // The language is applied before inflating so the layout's strings use the global
        // language.
        SettingHelper.changeLanOnly(AppHelper.appContext, SettingHelper.globalLan);
        rootView = inflater.inflate(isLandscape ? LayoutIds.sub_chart : LayoutIds.fragment_full_chart, container, false);

        appContext = getContext();
        // Runs before the view lookups below, since it needs rootView and sets viewModel for
        // setInfoVisible.
        initChartView(appContext);

        bottomBar = rootView.findViewById(ViewIds.bottom_bar);
        scroller = new Scroller(AppHelper.appContext);

        // Blue is the fallback when the theme lacks these attributes.
        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.menu_highlight_color, AttrIds.menu_normal_color});
        highlightColor = a.getColor(0, Color.BLUE);
        plainColor = a.getColor(1, Color.BLUE);
        a.recycle();
        intervalHighlight = rootView.findViewById(ViewIds.interval_highlight);
        chartTypeHighlight = rootView.findViewById(ViewIds.chart_type_highlight);
        tradePeriodHighlight = rootView.findViewById(ViewIds.trade_period_highlight);
        // For a US stock with a visible highlight it measures a point three quarters across and
        // just below the highlight, then removes itself once that case has been met.
        tradePeriodHighlight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewModel != null &&
                        viewModel.getSymbolCode() != null &&
                        viewModel.getSymbolCode().getValue() != null &&
                        ChartDataUtil.isUsStock(viewModel.getSymbolCode().getValue()) &&
                        tradePeriodHighlight.getVisibility() == View.VISIBLE) {
                    int[] camera = new int[2];
                    tradePeriodHighlight.getLocationInWindow(camera);
                    camera[0] += (int) (tradePeriodHighlight.getWidth() / 4f * 3f);
                    camera[1] += tradePeriodHighlight.getHeight();
                    tradePeriodHighlight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

        codeText = rootView.findViewById(ViewIds.code_text);
        nameText = rootView.findViewById(ViewIds.name_text);
        styleLabel = rootView.findViewById(ViewIds.theme_value);

        codeLayout = rootView.findViewById(ViewIds.code_layout);

        infoIcon = rootView.findViewById(ViewIds.info_icon);
        intervalLabel = rootView.findViewById(ViewIds.interval_value);
        chartTypeLabel = rootView.findViewById(ViewIds.chart_type_value);
        settingsLabel = rootView.findViewById(ViewIds.settings_value);
        tradePeriodLabel = rootView.findViewById(ViewIds.trade_period_value);


        refreshButton = rootView.findViewById(ViewIds.refresh_button);
        backButton = rootView.findViewById(ViewIds.back_button);
        alertIcon = rootView.findViewById(ViewIds.alert_icon);

        hiddenButton = rootView.findViewById(ViewIds.hidden_button);
        hiddenButton.setVisibility(View.GONE);

        // Landscape uses one OHLC view; portrait uses separate labels and values, and the labels
        // get a trailing ":".
        if (isLandscape)
            ohlcView = rootView.findViewById(ViewIds.ohlc_view);
        else {
            infoRow = rootView.findViewById(ViewIds.info_row);
            openLabel = rootView.findViewById(ViewIds.open_label);
            highLabel = rootView.findViewById(ViewIds.high_label);
            lowLabel = rootView.findViewById(ViewIds.low_label);
            closeLabel = rootView.findViewById(ViewIds.close_label);

            openLabel.setText(AppHelper.getString2(StringIds.label_open) + ":");
            highLabel.setText(AppHelper.getString2(StringIds.label_high) + ":");
            lowLabel.setText(AppHelper.getString2(StringIds.label_low) + ":");
            closeLabel.setText(AppHelper.getString2(StringIds.label_close) + ":");

            highValue = rootView.findViewById(ViewIds.high_value);
            lowValue = rootView.findViewById(ViewIds.low_value);
            openValue = rootView.findViewById(ViewIds.open_value);
            closeValue = rootView.findViewById(ViewIds.close_value);
            dateText = rootView.findViewById(ViewIds.date_text);
        }

        themeButton = rootView.findViewById(ViewIds.theme_button);

        // The view starts with the name and code visible.
        setInfoVisible(false);

        initControls(rootView);
        layoutScaler.scaleOnPreDraw(rootView, new Runnable() {
            @Override
            public void run() {
            }
        });
        // Runs after every view above is found, since the listeners are set on them directly.
        bindClickListeners();
        applyTextSizes(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Open popups are dismissed and dropped with the view; the search popup's thread is
        // interrupted, but the popup itself is cleared in the next onCreateView.
        if (intervalPopup != null) {
            if (intervalPopup.isShowing()) intervalPopup.dismiss();
            intervalPopup = null;
        }
        if (tradePeriodPopup != null) {
            if (tradePeriodPopup.isShowing()) tradePeriodPopup.dismiss();
            tradePeriodPopup = null;
        }
        if (chartTypePopup != null) {
            if (chartTypePopup.isShowing()) chartTypePopup.dismiss();
            chartTypePopup = null;
        }
        if (settingsPopup != null) {
            if (settingsPopup.isShowing())
                settingsPopup.dismiss();
            settingsPopup = null;
        }
        if (codeSearchPopup != null) codeSearchPopup.searchThread.interrupt();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any polling loader before the state is saved into ChartActivity.launchArgs.
        loadCancelled = true;
        if (chartControls != null) {
            chartControls.requestQuote();
        }
        viewModel.reloadChart();
        if (codeSearchPopup != null && codeSearchPopup.isShowing()) {
            codeSearchPopup.hideKeyboard();
            codeSearchPopup.dismiss();
        }
        saveState(ChartActivity.launchArgs);
    }

    /**
     * Runs when the index list loads: refreshes the header and validCode if the current symbol is
     * an index, and lets the search popup add index items.
     */
    private LiveDataLoader.DataObserver indexChangeListener = new LiveDataLoader.DataObserver() {
        @Override
        public void onChanged(@Nullable Object value) {
            if (viewModel != null && QuoteHelper.MarketType.Index == QuoteHelper.getMarketType(viewModel.getSymbolCode().getValue())) {
                codeText.setText(QuoteCache.getDisplayCode(viewModel.getLastSymbol()));
                nameText.setText(QuoteCache.getIndexName(viewModel.getLastSymbol()));
                updateValidCode(viewModel.getLastSymbol(), QuoteHelper.MarketType.Index);
            }
            if (codeSearchPopup != null) codeSearchPopup.ensureIndexItems("Chart");
        }
    };

    /**
     * Runs when the futures list loads: refreshes the header and validCode if the current symbol
     * is a future, and lets the search popup add future items.
     */
    private LiveDataLoader.DataObserver futureChangeListener = new LiveDataLoader.DataObserver() {
        @Override
        public void onChanged(@Nullable Object value) {
            if (viewModel != null && QuoteHelper.MarketType.Future == QuoteHelper.getMarketType(viewModel.getSymbolCode().getValue())) {
                codeText.setText(QuoteCache.getProductName(viewModel.getLastSymbol()));
                nameText.setText(QuoteCache.getProductCode(viewModel.getLastSymbol()));
                updateValidCode(viewModel.getLastSymbol(), QuoteHelper.MarketType.Future);
            }
            if (codeSearchPopup != null) codeSearchPopup.ensureFutureItems("Chart");
        }
    };

    @Override
    public void onResume() {
        // The language is applied before super.onResume. Until the first restore each resume
        // starts a loader with the arguments; after it only the chart is resumed.
        Bundle bundle = getArguments();
        SettingHelper.changeLanOnly(AppHelper.appContext, SettingHelper.globalLan);
        super.onResume();

        AppHelper.sendScreenView("FullChart");
        if (initialized) {
            resumeChart();
        } else {
            startDataLoad(bundle);
        }
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; it is used here only through post.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    Scroller scroller = null;
    private VelocityTracker velocityTracker = null;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSelect(String symbol, QuoteHelper.MarketType type, StockItem... items) {
        // lastSymbol and codeChanged are set before posting, so the search dismiss listener and
        // onCodeChanged see the new symbol; futures are posted in the index form.
        viewModel.setLastSymbol(symbol);
        codeChanged = true;
        AppHelper.sendAnalyticsEvent("Quote", "FullChart_Chg code");
        updateValidCode(viewModel.getLastSymbol(), type);
        String normalCode = QuoteHelper.MarketType.Future.equals(type) ? QuoteHelper.formatCodeWithIndex(symbol) : symbol;
        viewModel.reloadChart();
        // postValue runs onCodeChanged later on the main thread, after reloadChart.
        viewModel.getSymbolCode().postValue(normalCode);
    }

    @Override
    public void onInputChanged(String input) {
        // Mirrors the search input into the header; the dismiss listener restores the old text if
        // nothing is chosen.
        codeText.setText(input);
    }
}

/*
 * Shows a focusable popup of eight chart-interval choices, from one minute to a month, and
 * highlights the one given at construction. On a tap it reloads the chart and saves a period code
 * for the current symbol. It then posts the new ChartInterval to the shared ChartDataModel, moves
 * the highlight and closes. setIntervalMode can later hide or show the day, week and month items.
 * The model is fetched from the owner's ViewModelStore, so the posted interval reaches anything
 * else observing that model.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.chart.indicator2.ChartDataModel;
import app.chart.indicator3.ChartDataUtil;
import app.resources.ColorIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;

import chart.model.ChartInterval;

public class IntervalPopupWindow extends PopupWindow {

    /**
     * Starts at -1 so the first setIntervalMode call always updates visibility, whatever mode it
     * passes.
     */
    private int mode = -1;
    private int selectedTextColor = AppHelper.resolveColor(ColorIds.popup_text_selected);
    private int normalTextColor = AppHelper.resolveColor(ColorIds.popup_text_normal);
    protected TextView selectedView;
    private ChartDataModel viewModel;

    public IntervalPopupWindow(Context context, ChartInterval initialSelection, ViewModelStoreOwner owner) {
        viewModel = new ViewModelProvider(owner).get(ChartDataModel.class);

        // The inflater comes from the application context held by AppHelper, not from the context
        // argument.
        LayoutInflater inflater= (LayoutInflater) AppHelper.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResourceIds.interval_popup, null);
        // A background drawable together with setFocusable lets outside touches and the back key
        // dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setContentView(v);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id matching none of the items falls back to five minutes.
                ChartInterval interval = ChartInterval.MIN_5;
                if (view.getId()==ViewIds.interval_min1) {
                    interval = ChartInterval.MIN_1;
                } else if (view.getId()==ViewIds.interval_min5) {
                    interval = ChartInterval.MIN_5;
                } else if (view.getId()==ViewIds.interval_min15) {
                    interval = ChartInterval.MIN_15;
                } else if (view.getId()==ViewIds.interval_min30) {
                    interval = ChartInterval.MIN_30;
                } else if (view.getId()==ViewIds.interval_min60) {
                    interval = ChartInterval.MIN_60;
                } else if (view.getId()==ViewIds.interval_day) {
                    interval = ChartInterval.DAY;
                } else if (view.getId()==ViewIds.interval_week) {
                    interval = ChartInterval.WEEK;
                } else if (view.getId()==ViewIds.interval_month) {
                    interval = ChartInterval.MONTH;
                }
                // The chart reload is requested before the new interval is saved and posted to the
                // model.
                viewModel.reloadChart();
                // The saved value is a period code built by ChartDataUtil from the symbol
                // currently held in the model and the chosen interval; commit writes it
                // synchronously.
                AppHelper.getChartPrefs().edit().putString("whichTIIntervalChartSelect", ChartDataUtil.periodCode(viewModel.getSymbolCode().getValue(), interval)).commit();
                // postValue hands the interval to the model's observers on the main thread.
                viewModel.getInterval().postValue(interval);
                if(selectedView != null){
                    AppHelper.setBackgroundCompat(selectedView, null);
                    selectedView.setTextColor(normalTextColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = (TextView) view;
                selectedView.setBackgroundResource(DrawableRes.popup_item_selected);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
                IntervalPopupWindow.this.dismiss();
            }
        };

        // Day is highlighted when initialSelection is null or is not one of the eight intervals
        // checked below.
        int selectView = ViewIds.interval_day;
        if (initialSelection == ChartInterval.MIN_1) {
            selectView = ViewIds.interval_min1;
        } else if (initialSelection == ChartInterval.MIN_5) {
            selectView = ViewIds.interval_min5;
        } else if (initialSelection == ChartInterval.MIN_15) {
            selectView = ViewIds.interval_min15;
        } else if (initialSelection == ChartInterval.MIN_30) {
            selectView = ViewIds.interval_min30;
        } else if (initialSelection == ChartInterval.MIN_60) {
            selectView = ViewIds.interval_min60;
        } else if (initialSelection == ChartInterval.DAY) {
            selectView = ViewIds.interval_day;
        } else if (initialSelection == ChartInterval.WEEK) {
            selectView = ViewIds.interval_week;
        } else if (initialSelection == ChartInterval.MONTH) {
            selectView = ViewIds.interval_month;
        }
        int[] viewIds = new int[] {ViewIds.interval_min1,
                ViewIds.interval_min5, ViewIds.interval_min15, ViewIds.interval_min30, ViewIds.interval_min60,
                ViewIds.interval_day, ViewIds.interval_week, ViewIds.interval_month};
        // Each of the eight items gets the shared listener; only the one matching selectView is
        // styled as selected and stored in selectedView.
        for (int viewId:viewIds) {
            if (viewId == selectView) {
                selectedView = v.findViewById(viewId);
                selectedView.setBackgroundResource(DrawableRes.popup_item_selected);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
                selectedView.setOnClickListener(listener);
            } else {
                TextView tv = v.findViewById(viewId);
                tv.setOnClickListener(listener);
            }
        }
    }

    /**
     * Visibility is touched only when the mode changes. Example: after setIntervalMode(0) the
     * three long-interval items are GONE, a later setIntervalMode(2) makes them VISIBLE again, and
     * a further setIntervalMode(2) does nothing.
     */
    public void setIntervalMode(int mode) {
        if (mode!=this.mode) {
            this.mode = mode;
            View v = getContentView();
            // mode 0 offers no day, week or month intervals
            if (this.mode != 0) {
                v.findViewById(ViewIds.interval_day).setVisibility(View.VISIBLE);
                v.findViewById(ViewIds.interval_week).setVisibility(View.VISIBLE);
                v.findViewById(ViewIds.interval_month).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(ViewIds.interval_day).setVisibility(View.GONE);
                v.findViewById(ViewIds.interval_week).setVisibility(View.GONE);
                v.findViewById(ViewIds.interval_month).setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows a popup with four trading-period choices and highlights the current one. A click saves the
 * chosen session to chart preferences, posts it to the shared ChartDataModel, moves the highlight
 * to the clicked view and dismisses the popup.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.talrotia.library.android.util.AppHelper;

import app.chart.indicator2.ChartDataModel;
import app.resources.ResIds;

public class TradePeriodPopup extends PopupWindow {
    protected TextView selectedView;
    private int selectedColor = AppHelper.resolveColor(ResIds.ColorIds.highlightText);
    private int normalColor = AppHelper.resolveColor(ResIds.ColorIds.normalText);
    private ChartDataModel viewModel;

    public TradePeriodPopup(final Context context, Session tradePeriod, ViewModelStoreOwner store) {
        // Takes the model from the given store owner, so the popup shares the same ChartDataModel
        // instance as every other user of that owner.
        viewModel = new ViewModelProvider(store).get(ChartDataModel.class);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResIds.ResourceIds.tradePeriodPopup, null);

        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setContentView(view);
        int[] viewIds = new int[]{ResIds.ViewIds.periodFirst,
                ResIds.ViewIds.periodSecond,
                ResIds.ViewIds.periodThird,
                ResIds.ViewIds.periodFourth,
        };
        // Session codes index viewIds directly, so a code must be 0 to 3. A null session selects
        // the first view.
        int selectedViewId = tradePeriod == null ? viewIds[0] : viewIds[tradePeriod.getCode()];
        for (int i = 0; i < viewIds.length; i++) {
            int id = viewIds[i];
            TextView textView = (TextView) view.findViewById(id);

            // View i is labelled with Session.fromCode(i), so its position in viewIds and the
            // session code stay in step.
            textView.setText(Session.fromCode(i).getLabelRes());
            textView.setOnClickListener(new PeriodClickListener(i));
            if (id == selectedViewId) {
                this.selectedView = textView;
                textView.setBackgroundResource(ResIds.DrawableRes.selectedItemBackground);
                selectedView.setTextColor(selectedColor);
                selectedView.getPaint().setFakeBoldText(true);
            }
        }
    }

    private class PeriodClickListener implements View.OnClickListener {
        private int period;

        public PeriodClickListener(int period) {
            this.period = period;
        }

        @Override
        public void onClick(View v) {
            // The chart reload is requested first. The choice is then saved under
            // "whichTradePeriodSelect" with a synchronous commit, and only after that is the new
            // session posted to the model.
            viewModel.reloadChart();
            Session session = Session.fromCode(period);
            AppHelper.getChartPrefs().edit().putInt("whichTradePeriodSelect", session.getCode()).commit();
            viewModel.getMarketSession().setValue(session);
            if (selectedView != null) {
                AppHelper.setBackgroundCompat(selectedView, null);
                selectedView.setTextColor(normalColor);
                selectedView.getPaint().setFakeBoldText(false);
            }
            (selectedView = (TextView) v).setBackgroundResource(ResIds.DrawableRes.selectedItemBackground);
            selectedView.setTextColor(selectedColor);
            selectedView.getPaint().setFakeBoldText(true);
            dismiss();
        }
    }


}

/*
 * Shows a focusable popup of four chart-type choices and highlights the one given at construction.
 * On a tap it publishes the picked ChartType through the shared ChartDataModel, saves its key to
 * chart preferences, moves the highlight and closes. The model comes from the owner's
 * ViewModelStore, so other views using the same owner see the posted type. One click listener
 * serves all four items, and selectedView carries the highlighted item from one tap to the next.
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

import app.chart.indicator2.ChartDataModel;
import app.resources.ColorIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;

import chart.model.ChartType;

public class ChartTypePopupWindow extends PopupWindow {

    private ChartDataModel chartModel;
    private int selectedTextColor = AppHelper.resolveColor(ColorIds.popup_text_selected);
    private int normalTextColor = AppHelper.resolveColor(ColorIds.popup_text_normal);
    /**
     * Item currently drawn as selected; the click listener resets it to normal style before
     * highlighting the new one, so only one item looks selected at a time.
     */
    protected TextView selectedView;

    public ChartTypePopupWindow(Context context, ChartType initialSelection, ViewModelStoreOwner owner) {
        chartModel = new ViewModelProvider(owner).get(ChartDataModel.class);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResourceIds.chart_type_popup, null);
        // A background drawable together with setFocusable lets outside touches and the back key
        // dismiss the popup.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        this.setContentView(v);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChartType type = null;
                if (view.getId()== ViewIds.type_candle_stick) {
                    type = ChartType.CANDLE_STICK;
                } else if (view.getId()==ViewIds.type_bar) {
                    type = ChartType.BAR;
                } else if (view.getId()==ViewIds.type_line) {
                    type = ChartType.LINE;
                } else if (view.getId()==ViewIds.type_area) {
                    type = ChartType.AREA;
                }
                // postValue hands the chosen type to observers of getQuoteData on the main thread.
                chartModel.getQuoteData().postValue(type);
                // commit writes the preference synchronously before the popup is dismissed.
                AppHelper.getChartPrefs().edit().putString("whichChartMainTypeSelect", type.getKey()).commit();
                if(selectedView != null) {
                    AppHelper.setBackgroundCompat(selectedView, null);
                    selectedView.setTextColor(normalTextColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = (TextView) view;
                selectedView.setBackgroundResource(DrawableRes.popup_item_selected);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
                ChartTypePopupWindow.this.dismiss();
            }
        };
        int[] array = new int[] { ViewIds.type_candle_stick, ViewIds.type_area, ViewIds.type_line, ViewIds.type_bar};
        // Any initial selection other than BAR, LINE or AREA, including null, highlights the
        // candlestick item.
        int selectId = ViewIds.type_candle_stick;
        if (initialSelection == ChartType.BAR) {
            selectId = ViewIds.type_bar;
        } else if (initialSelection == ChartType.LINE) {
            selectId = ViewIds.type_line;
        } else if (initialSelection == ChartType.AREA) {
            selectId = ViewIds.type_area;
        }
        // Every item gets the shared listener; only the one matching selectId also gets the
        // selected background, colour and fake bold, and becomes selectedView.
        for (int i =0 ;i<array.length;++i) {
            if (array[i]==selectId) {
                selectedView = v.findViewById(array[i]);
                selectedView.setOnClickListener(listener);
                selectedView.setBackgroundResource(DrawableRes.popup_item_selected);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
            } else {
                TextView tv = v.findViewById(array[i]);
                tv.setOnClickListener(listener);
            }
        }
    }
}

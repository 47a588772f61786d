/*
 * Holds the views of one quote row and fills them from a QuoteItem. bindViews must run first: it
 * looks up every view by id and sizes the trend icon. bindData then sets the texts and up or down
 * colors, and leaves the trend label and change text to bindChange, which works from the text's
 * sign and the notification language.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

public class QuoteRowHolder {
    public TransTextView priceView;
    public TransTextView highView;
    public TransTextView lowView;
    public TransTextView changeView;
    public TransTextView changeRateView;
    public TransTextView volumeView;
    public TransTextView nameView;
    public TransTextView closeView;
    public TransTextView turnoverView;
    public TransTextView openView;
    public TransTextView prevCloseView;
    public TransTextView bidView;
    TransTextView askView;
    TransTextView lotSizeView;
    TransTextView settlementView;

    public ImageView trendIcon;

    /**
     * A null view leaves every field unset, and a later bindData would then fail on the first view
     * it touches.
     */
    public void bindViews(final View v) {
        if (v != null) {
            nameView = (TransTextView) v.findViewById(ResIds.ViewIds.nominal);
            priceView = (TransTextView) v.findViewById(ResIds.ViewIds.item_change);
            closeView = (TransTextView) v.findViewById(ResIds.ViewIds.item_change_percent);
            changeView = (TransTextView) v.findViewById(ResIds.ViewIds.trend_label);
            changeRateView = (TransTextView) v.findViewById(ResIds.ViewIds.trend_value);
            highView = (TransTextView) v.findViewById(ResIds.ViewIds.high);
            lowView = (TransTextView) v.findViewById(ResIds.ViewIds.low);
            turnoverView = (TransTextView) v.findViewById(ResIds.ViewIds.turnover);
            openView = (TransTextView) v.findViewById(ResIds.ViewIds.open);
            prevCloseView = (TransTextView) v.findViewById(ResIds.ViewIds.prev_close);
            volumeView = (TransTextView) v.findViewById(ResIds.ViewIds.volume);
            bidView = (TransTextView) v.findViewById(ResIds.ViewIds.bid);
            askView = (TransTextView) v.findViewById(ResIds.ViewIds.ask);
            lotSizeView = (TransTextView) v.findViewById(ResIds.ViewIds.lot_size);
            settlementView = (TransTextView) v.findViewById(ResIds.ViewIds.settlement);


            trendIcon = (ImageView) v.findViewById(ResIds.ViewIds.trend_icon);
            AppHelper.resizeView(trendIcon, 17, 17);
        }
    }

    /**
     * A null item leaves the row showing whatever it held before.
     */
    public void bindData(QuoteItem item) {
        if (item != null) {
            bindChange(item);
            nameView.setText(item.getNominal());
            priceView.setText(item.getChange());
            closeView.setText(item.getChangePercent());

            // The returned array holds a color at 0, a drawable at 1 and a visibility value at 2,
            // all chosen from the change text and shared by the three price views and the icon.
            Object[] objs = AppHelper.buildPriceStyle(AppHelper.appContext, item.getChange());
            nameView.setTextColor((int) objs[0]);
            closeView.setTextColor((int) objs[0]);
            priceView.setTextColor((int) objs[0]);
            trendIcon.setImageDrawable((Drawable) objs[1]);
            trendIcon.setVisibility((int) objs[2]);

            highView.setText(item.getHigh());
            lowView.setText(item.getLow());

            turnoverView.setText(item.getOpen());
            openView.setText(item.getTurnover());
            prevCloseView.setText(item.getVolume());
            volumeView.setText(item.getShares());
            bidView.setText(item.getRatio());
            // getIndex is converted with String.valueOf, so a numeric value is shown as plain
            // text.
            askView.setText(String.valueOf(item.getIndex()));

            lotSizeView.setText(item.getAskPrice());
            settlementView.setText(item.getBidPrice());
        }
    }

    private void bindChange(QuoteItem item) {
        // The theme's default text color, black if unset, is used for zero or missing changes; the
        // TypedArray is recycled right after reading.
        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{ResIds.AttrIds.default_text_color});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        changeView.setText(item.getTrend());
        changeRateView.setText(item.getChangeText());
        if (!TextUtils.isEmpty(item.getChangeText())) {
            changeView.setVisibility(View.VISIBLE);
            // non-English display drops the sign
            if ("eng".equals(SettingHelper.getNotificationLanCode())) {
                changeRateView.setText(item.getChangeText());
            } else {
                // replace strips every matching sign character, not just the leading one, so
                // "-0.50" displays as "0.50".
                if (item.getChangeText().startsWith("-"))
                    changeRateView.setText(item.getChangeText().replace("-", ""));
                if (item.getChangeText().startsWith("+"))
                    changeRateView.setText(item.getChangeText().replace("+", ""));
            }
            // The color comes from the unstripped text, so "-0.50" still parses to -0.5 and gets
            // the down color even when the sign is hidden.
            if (StringUtil.parseDoubleSafe(item.getChangeText()) > 0) {
                changeView.setTextColor(AppHelper.getUpDownTextColor(true));
                changeRateView.setTextColor(AppHelper.getUpDownTextColor(true));
            } else if (StringUtil.parseDoubleSafe(item.getChangeText()) < 0) {
                changeView.setTextColor(AppHelper.getUpDownTextColor(false));
                changeRateView.setTextColor(AppHelper.getUpDownTextColor(false));
            } else {
                changeView.setTextColor(color);
                changeRateView.setTextColor(color);
            }
        } else {
            // Only the trend label is hidden; the change text view stays visible, showing the
            // empty text.
            changeView.setVisibility(View.GONE);
            changeView.setTextColor(color);
            changeRateView.setTextColor(color);
        }
    }
}

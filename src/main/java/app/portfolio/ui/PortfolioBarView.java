/*
 * Draws a one-line status strip for a single client portfolio. onMeasure fixes the height and
 * builds the Paint, so onDraw relies on measurement having run first. onDraw clears the canvas and
 * paints the whole screen width in the background colour. It then draws buy bars growing right
 * from x=0 and sell bars growing left from the screen width. Each bar's length grows with an
 * outstanding quantity but is capped, so each side stays within half the screen width.
 */
package app.portfolio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

public class  PortfolioBarView extends View {
    private Paint paint;
    ClientPortfolioStruct portfolio;
    Context context;
    int index;

    public PortfolioBarView(Context context, ClientPortfolioStruct portfolio,int index) {
        super(context);
        this.context = context;
        this.portfolio = portfolio;
        this.index = index;
    }

    /**
     * unit is min(qty, 200), count is qty/unit and is at least 1 because unit never exceeds qty.
     * length is (screenWidth/2)/count capped at 10, and total is length*count. With width 1080 and
     * qty 1000: unit 200, count 5, length 108 capped to 10, total 50. With qty 150: count 1, total
     * 10.
     */
    private void drawBuyBars(Canvas canvas){
        float prev = 0;
        long maxlength = 10;
        long amt = 200l;

        if(portfolio.getOsBuyExchangeQty() > 0){
            long unit = portfolio.getOsBuyExchangeQty() < amt?portfolio.getOsBuyExchangeQty():amt;
            long length = (AppFacade.getScreenWidth() / 2) / (portfolio.getOsBuyExchangeQty()/unit);
            length = length > maxlength?maxlength : length;
            long total = length * (portfolio.getOsBuyExchangeQty()/unit);

            paint.setColor(AppFacade.resolveColor(R.color.background_color_status_with_side_BF));
            canvas.drawLine(prev, 0, prev + total, 0, paint);
            // Advancing prev makes the pending bar start where the exchange bar ended.
            prev += total;
        }

        if(portfolio.getOsBuyPendQty() > 0){
            long unit = portfolio.getOsBuyPendQty() < amt?portfolio.getOsBuyPendQty():amt;
            long length = (AppFacade.getScreenWidth() / 2) / (portfolio.getOsBuyPendQty()/unit);
            length = length > maxlength?maxlength : length;
            long total = length * (portfolio.getOsBuyPendQty()/unit);

            paint.setColor(AppFacade.resolveColor( R.color.background_color_status_with_side_BQ));
            canvas.drawLine(prev, 0, prev + total, 0, paint);
        }
    }
    /**
     * Mirror of drawBuyBars, anchored at the right end (getMinValue()) and extending left.
     */
    private void drawSellBars(Canvas canvas){
        float prev = 0;
        long maxlength = 10;
        long amt = 200l;

        if(portfolio.getOsSellExchangeQty() > 0){
            long unit = portfolio.getOsSellExchangeQty() < amt?portfolio.getOsSellExchangeQty():amt;
            long length = (AppFacade.getScreenWidth() / 2) / (portfolio.getOsSellExchangeQty()/unit);
            length = length > maxlength?maxlength:length;
            long total = length * (portfolio.getOsSellExchangeQty()/unit);

            paint.setColor(AppFacade.resolveColor( R.color.background_color_status_with_side_SF));
            // x is measured back from the screen width, so prev offsets from the right edge and
            // the bar extends leftward by total.
            canvas.drawLine(AppFacade.getScreenWidth() - prev, 0, AppFacade.getScreenWidth() - prev - total, 0, paint);

            prev += total;
        }

        if(portfolio.getOsSellPendQty() > 0){
            long unit = portfolio.getOsSellPendQty() < amt?portfolio.getOsSellPendQty():amt;
            long length = (AppFacade.getScreenWidth() / 2) / (portfolio.getOsSellPendQty()/unit);
            length = length > maxlength?maxlength:length;
            long total = length * (portfolio.getOsSellPendQty()/unit);

            paint.setColor(AppFacade.resolveColor(R.color.background_color_status_with_side_SQ));
            canvas.drawLine(AppFacade.getScreenWidth() - prev, 0, AppFacade.getScreenWidth() - prev - total, 0, paint);
        }
    }

    /**
     * Stroke is twice the measured height so a line drawn at y=0 covers the whole view.
     */
    private void setupPaint(int height) {
        paint = new Paint();
        paint.setStrokeWidth(height * 2);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears any earlier pixels so bars from a previous draw with larger quantities do not
        // remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //draw background
        ColorDrawable cd = (ColorDrawable) getBackground();
        paint.setColor(cd.getColor());
        canvas.drawLine(0, 0, AppFacade.getScreenWidth(), 0, paint);

        //draw colour bar
        drawBuyBars(canvas);
        drawSellBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Base height of 10 plus bottom padding plus twice the top padding, e.g. top 2 and bottom
        // 3 give 17, then reconciled with the parent's height spec.
        int height = 10;
        height += getPaddingBottom();
        height += getPaddingTop() * 2;
        height = resolveSizeAndState(height, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, height);
        // The Paint is rebuilt on every measure pass, so its stroke width follows the latest
        // resolved height.
        setupPaint(height);
    }

}

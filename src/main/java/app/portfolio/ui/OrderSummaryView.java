/*
 * Summary badge for one order side and status: inflates a layout, shows a count badge on the buy
 * or sell side and a status label. bindOrder chooses the side and color and sets buySide;
 * increment then bumps the count and writes it to whichever badge that flag selects.
 */
package app.portfolio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.ettrade.ssplus.android.mib.R;

public class OrderSummaryView extends LinearLayout
{
	//**********************************************************************************
	// Member Variables
	//**********************************************************************************

	TextView buyCountText;
	TextView sellCountText;
	TextView statusText;

	Context context;
	/**
	 * Starts at 0 and is never reset by bindOrder, so rebinding keeps the running total.
	 */
	int count = 0;
	boolean buySide = false;

	//**********************************************************************************
	// Construction
	//**********************************************************************************

	public OrderSummaryView(	Context context, Order o)
	{
		super(context);
		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.upperpanel_overview_tag, this, true);

		buyCountText = (TextView)findViewById(R.id.buyOrder_num);
		sellCountText = (TextView)findViewById(R.id.sellOrder_num);
		statusText = (TextView)findViewById(R.id.orderStatus);

		AppFacade.setViewSize(buyCountText, 24, 24);
		AppFacade.setTextSize(buyCountText, 18.0F);
		AppFacade.setTextSize(statusText, 18.0F);

		AppFacade.setViewSize(sellCountText, 24, 24);
		AppFacade.setTextSize(sellCountText, 18.0F);

		// The badge shows 0 after construction; the first increment shows 1.
		bindOrder(o);
	}

	//**********************************************************************************
	// Other Public Methods
	//**********************************************************************************

	public void increment()
	{
		count++;
		if (buySide)
		{
			buyCountText.setText(String.valueOf(count));
		}
		else
		{
			sellCountText.setText(String.valueOf(count));
		}
	}

	public void bindOrder(Order o)
	{
		OrderStatusStruct orderStatus = OrderStatusStruct.getOrderStatusStruct(context, o.getStatus(),o.getOrderSide());
		// Only side "B" is a buy; any other side takes the sell layout.
		if (o.getOrderSide().equals("B"))
		{
			sellCountText.setVisibility(View.GONE);
			statusText.setGravity(Gravity.LEFT);
			(((LinearLayout.LayoutParams)statusText.getLayoutParams())).setMargins(8, 0, 0, 0);

			// Badge color comes from the status and side lookup above.
			buyCountText.setBackgroundColor(orderStatus.getStatusWithOrderSideColor());
			buyCountText.setText(String.valueOf(count));
			sellCountText.setVisibility(View.GONE);
			buySide = true;

		}
		else
		{
			// Mirrors the buy layout: right gravity and an 8 px right margin on the label.
			buyCountText.setVisibility(View.GONE);
			statusText.setGravity(Gravity.RIGHT);
			(((LinearLayout.LayoutParams)statusText.getLayoutParams())).setMargins(0, 0, 8, 0);
			sellCountText.setBackgroundColor(orderStatus.getStatusWithOrderSideColor());
			sellCountText.setText(String.valueOf(count));
			buyCountText.setVisibility(View.GONE);
			buySide = false;
		}

		// getStatusStringId is passed to setText as a string resource id.
		statusText.setText(orderStatus.getStatusStringId());
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
}

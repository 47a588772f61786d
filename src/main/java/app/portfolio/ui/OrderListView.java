/*
 * Draws one horizontal strip summarising orders: buy segments grow from the left edge and sell
 * segments from the right, each colored by its side and status. onMeasure sizes the view and
 * creates the paint. onDraw then groups orders by side plus status in getDrawItem and hands the
 * counts to drawBuyBars and drawSellBars, which consume them. Orders with side "B" count as buys,
 * every other side as sells.
 */
package app.portfolio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.chatroom.ChatScripts;
import app.log.AppFacade;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListView extends View
{
	List<Order> orders;
	/**
	 * Order count per side plus status key; filled by getDrawItem and emptied key by key as the
	 * draw methods render each segment.
	 */
	HashMap<String, Integer> buyCounts = new HashMap();
	HashMap<String, Integer> sellCounts = new HashMap();

	/**
	 * Positions in the sorted orders list, one list per side.
	 */
	ArrayList<Integer> buyIndices = new ArrayList();
	ArrayList<Integer> sellIndices = new ArrayList();
	int emptyColor;
	private Paint paint;
	Context context;
	public OrderListView(Context context, List<Order> orders,int emptyColor)
	{
		super(context);
		this.context = context;
		this.orders = orders;
		this.emptyColor = emptyColor;


	}


	// Buy bars grow from the left edge, one segment per side/status key
	private void drawBuyBars(Canvas canvas)
	{
		if(buyIndices.size() == 0) {return;}
		int remain = AppFacade.getScreenWidth() / 2;
		// Unit is half the screen width over the buy count, capped at 30. E.g. 720 px with 3 buys:
		// 360/3=120, capped to 30; two filled and one queued give segments of 60 and 30.
		int barLength = remain / buyIndices.size();
		if(barLength > 30){barLength = 30;}
		int lastPosition = 0;
		for (int i = buyIndices.size() - 1; i >= 0; i--)
		{
			int index = buyIndices.get(i);
			Order order = orders.get(index);

			int drawTimes = 0;

			String key = order.getOrderSide()+order.getStatus();
			if(buyCounts.get(key) != null){
				drawTimes = buyCounts.get(key);
			}else{
				// The key was already drawn and removed by an earlier order with the same side and
				// status, so each key yields exactly one segment of count times the unit.
				continue;
			}

			OrderStatusStruct orderStatus = OrderStatusStruct.getOrderStatusStruct(context, order.getStatus(), order.getOrderSide());
			float startX;
			float offset;
			 offset = (drawTimes * barLength);

			paint.setColor(orderStatus.getStatusWithOrderSideColor());
			startX = (float) (lastPosition+getX());
			float endX = (float) (startX+ offset) ;
			lastPosition += offset;
			canvas.drawLine(startX, getY(),endX, getY(), paint);
			buyCounts.remove(key);

		}
	}


	// Sell bars grow from the right edge towards the middle
	private void drawSellBars(Canvas canvas)
	{
		if(sellIndices.size() == 0) {return;}
		int remain = AppFacade.getScreenWidth() / 2;
		int barLength = remain / sellIndices.size();
		if(barLength > 30){barLength = 30;}
		int lastPosition = 0;
		for (int i = sellIndices.size() - 1; i >= 0; i--)
		{
			int index = sellIndices.get(i);
			Order order = orders.get(index);
			int drawTimes = 0;
			String key = order.getOrderSide()+order.getStatus();

			if(sellCounts.get(key) != null){
				drawTimes = sellCounts.get(key);
			}else{
				continue;
			}

			OrderStatusStruct orderStatus = OrderStatusStruct.getOrderStatusStruct(context, order.getStatus(), order.getOrderSide());
			float startX;
			float offset;
				offset = (drawTimes * barLength);
			paint.setColor(orderStatus.getStatusWithOrderSideColor());
			// Measured back from the right edge and drawn leftwards, mirroring the buy side.
			startX = AppFacade.getScreenWidth()+getX() - lastPosition;
			float endX = (float) (startX - offset) ;
			lastPosition += offset;
			canvas.drawLine(startX, getY(),endX, getY(), paint);
			sellCounts.remove(key);
		}
	}

	/**
	 * Sorts orders in place, so the indices gathered here match the list the draw methods read.
	 * The count maps are not cleared here; they rely on the previous draw having removed every
	 * key.
	 */
	private void getDrawItem()
	{
		if(buyIndices.size() > 0){
			buyIndices.clear();
		}
		if(sellIndices.size() > 0){
			sellIndices.clear();
		}

		ChatScripts.sortOrdersByStatus(orders);

		for (int i = 0; i < orders.size(); i++)
		{
			Order order = orders.get(i);

			String key = order.getOrderSide()+order.getStatus();
			if (order.getOrderSide().equals("B"))
			{
				buyIndices.add(i);
				if(buyCounts.get(key) != null)
				{
					int count = buyCounts.get(key);
					buyCounts.put(key,count+1);
				}else{
					buyCounts.put(key, 1);
				}
			}
			else
			{
				sellIndices.add(i);
				if(sellCounts.get(key) != null)
				{
					int count = sellCounts.get(key);
					sellCounts.put(key,count+1);
				}
				else
				{
					sellCounts.put(key, 1);
				}
			}
		}
	}

	private void setupPaint(int h){
		paint = new Paint();
		// Stroke width is twice the measured height.
		paint.setStrokeWidth(h*2);
		paint.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The paint is only created in onMeasure, so drawing relies on a measure pass having run
		// first.
		if(orders == null || orders.size() == 0){
			paint.setColor(emptyColor);
			canvas.drawLine(getX(), getY(),getX()+ AppFacade.getScreenWidth(), getY(), paint);
			return;
		}

		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The background must be a ColorDrawable or this cast fails.
		ColorDrawable viewColor = (ColorDrawable) getBackground();

		paint.setColor(viewColor.getColor());
		canvas.drawLine(getX(), getY(),AppFacade.getScreenWidth(), getY(), paint);

		getDrawItem();

		drawBuyBars(canvas);

		drawSellBars(canvas);

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Requested height is bottom padding plus 10 plus twice the top padding, resolved against
		// the parent's spec.
		int paddingAround = getPaddingBottom()+10;
		int paddingVer = getPaddingTop()*2;

		int h = resolveSizeAndState(paddingAround+paddingVer,heightMeasureSpec, 0);
		setMeasuredDimension(widthMeasureSpec, h);
		setupPaint(h);


	}



}

/*
 * Resolves an order status code into a display string resource id plus text and background colors,
 * and caches each result in static maps so later lookups skip resource resolution. The
 * two-argument lookup caches by status code alone. The three-argument lookup caches by side and
 * code, and adds a side-specific color on top of the three values that fillStruct resolves. Each
 * color is looked up by a name built from a prefix and the code, and falls back to the matching
 * "other" color when no id above zero is found. Both maps are created lazily on first use and are
 * shared by every caller for the life of the process.
 */
package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.HashMap;

import app.trade2.TradeUtil;

public class OrderStatusStruct implements Serializable{
	/**
	 * Keyed by status code alone; only the two-argument lookup fills it, and it stays null until
	 * that lookup's first call.
	 */
	public static HashMap<String, OrderStatusStruct> orderStatusStructMap;
	/**
	 * Entries here are built separately from orderStatusStructMap, so the two maps never share an
	 * object for the same status code.
	 */
	public static HashMap<String, OrderStatusStruct> orderStatusWithSideMap;
	
	private static String backgroundColorPrefix = "background_color_order_status_";
	private static String colorPrefix = "text_color_order_status_";
	private static String statusPrefix = "order_status_";
	private static String statusWithSideColorPrefix = "background_color_status_with_side_";
	
	/**
	 * Despite the Id suffix, this field, statusColorId and statusWithOrderSideColor hold resolved
	 * color values from Resources.getColor, not resource ids; only statusStringId holds a resource
	 * id.
	 */
	private int statusBackgroundColorId;
	private int statusColorId;
	private int statusStringId;
	private int statusWithOrderSideColor;
	
	
	public static OrderStatusStruct getOrderStatusStruct(Context context, String statusCode){
		if(orderStatusStructMap==null){
			orderStatusStructMap = new HashMap<String, OrderStatusStruct>();
		}
		// A hit returns the cached instance, so every caller shares one object per code, and a
		// setter called on it shows up in every later lookup.
		if(orderStatusStructMap.containsKey(statusCode)){
			return orderStatusStructMap.get(statusCode);
		}else {
			//Create new OrderStatusStruct
			OrderStatusStruct orderStatusStruct = new OrderStatusStruct();
			Resources res = context.getResources();
			
			int stringId = -1;
			int colorId = -1;
			int backgroundColorId = -1;
			// A found id must be above zero; otherwise the string id is stored as 0, because
			// strings have no "other" fallback, unlike the colors.
			if((stringId=TradeUtil.getResourceId(context, "string", statusPrefix + statusCode))>0){
				orderStatusStruct.setStatusStringId(stringId);
			}else{
				orderStatusStruct.setStatusStringId(0);
			}
			
			// For code "X" the name tried first is text_color_order_status_X, and
			// text_color_order_status_other is used when that is not found.
			if((colorId=TradeUtil.getResourceId(context, "color", colorPrefix + statusCode))>0){
				orderStatusStruct.setStatusColorId(res.getColor(colorId));
			}else{
				//other orderStatusStruct is not found use other color
				orderStatusStruct.setStatusColorId(res.getColor(TradeUtil.getResourceId(context, "color", colorPrefix + "other")));
			}
			
			if((backgroundColorId=TradeUtil.getResourceId(context, "color", backgroundColorPrefix + statusCode))>0){
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(backgroundColorId));
			}else{
				//other orderStatusStruct is not found use other background color
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(TradeUtil.getResourceId(context, "color", backgroundColorPrefix + "other")));
			}
			
			orderStatusStructMap.put(statusCode, orderStatusStruct);
			
			return orderStatusStruct;
		}
	}
	
	public static OrderStatusStruct getOrderStatusStruct(Context context, String statusCode, String orderSide){
		if(orderStatusWithSideMap==null){
			orderStatusWithSideMap = new HashMap<String, OrderStatusStruct>();
		}
		// The lookup key combines orderSide and statusCode, so each side keeps its own struct.
		String key = orderSide + "|" + statusCode;
		if(orderStatusWithSideMap.containsKey(key)){
			return orderStatusWithSideMap.get(key);
		}else {
			//Create new OrderStatusStruct
			OrderStatusStruct orderStatusStruct = fillStruct(context, statusCode);
			Resources res = context.getResources();
			int colorId;
			// Side and code are joined with no separator here, unlike the cache key: side "B" and
			// code "Q" give key "B|Q" but resource name background_color_status_with_side_BQ.
			if((colorId=TradeUtil.getResourceId(context, "color", statusWithSideColorPrefix + orderSide + statusCode))>0){
				orderStatusStruct.setStatusWithOrderSideColor(res.getColor(colorId));
			}else{
				//other orderStatusStruct is not found use other color
				orderStatusStruct.setStatusWithOrderSideColor(res.getColor(TradeUtil.getResourceId(context, "color", statusWithSideColorPrefix + "other")));
			}
			
			// The struct is cached in orderStatusWithSideMap under the side and code key.
			orderStatusWithSideMap.put(key, orderStatusStruct);
			
			return orderStatusStruct;
		}
	}
	
	/**
	 * Builds an uncached struct with the same string, text color and background color lookups and
	 * fallbacks as the two-argument getOrderStatusStruct; the side-aware lookup is the only caller
	 * shown.
	 */
	private static OrderStatusStruct fillStruct(Context context, String statusCode){
			OrderStatusStruct orderStatusStruct = new OrderStatusStruct();
			Resources res = context.getResources();
			
			int stringId = -1;
			int colorId = -1;
			int backgroundColorId = -1;
			if((stringId=TradeUtil.getResourceId(context, "string", statusPrefix + statusCode))>0){
				orderStatusStruct.setStatusStringId(stringId);
			}else{
				orderStatusStruct.setStatusStringId(0);
			}
			
			if((colorId=TradeUtil.getResourceId(context, "color", colorPrefix + statusCode))>0){
				orderStatusStruct.setStatusColorId(res.getColor(colorId));
			}else{
				//other orderStatusStruct is not found use other color
				orderStatusStruct.setStatusColorId(res.getColor(TradeUtil.getResourceId(context, "color", colorPrefix + "other")));
			}
			
			if((backgroundColorId=TradeUtil.getResourceId(context, "color", backgroundColorPrefix + statusCode))>0){
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(backgroundColorId));
			}else{
				//other orderStatusStruct is not found use other background color
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(TradeUtil.getResourceId(context, "color", backgroundColorPrefix + "other")));
			}
			
			return orderStatusStruct;
		
	}

	public int getStatusBackgroundColorId() {
		return statusBackgroundColorId;
	}

	public int getStatusColorId() {
		return statusColorId;
	}

	public int getStatusStringId() {
		return statusStringId;
	}

	public int getStatusWithOrderSideColor() {
		return statusWithOrderSideColor;
	}

	public void setStatusBackgroundColorId(int statusBackgroundColorId) {
		this.statusBackgroundColorId = statusBackgroundColorId;
	}

	public void setStatusColorId(int statusColorId) {
		this.statusColorId = statusColorId;
	}

	public void setStatusStringId(int statusStringId) {
		this.statusStringId = statusStringId;
	}

	public void setStatusWithOrderSideColor(int statusWithOrderSideColor) {
		this.statusWithOrderSideColor = statusWithOrderSideColor;
	}

	
}

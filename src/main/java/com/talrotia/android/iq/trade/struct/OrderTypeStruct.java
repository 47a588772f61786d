/*
 * Maps order type codes to structs holding the code, a string resource id and a position, using
 * AppConfig.watchlist as the configured list and its order. All state is static and shared:
 * orderTypeMap is built once from the watchlist while null, and orderTypeList copies the
 * watchlist. Lookups by position go through the list and then the map. Codes not in the list are
 * added to the map on demand, and cleanOrderTypeData drops both collections so the next call
 * rebuilds them.
 */
package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import com.ettrade.ssplus.android.mib.R;

import app.login.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.trade2.TradeUtil;

public class OrderTypeStruct implements Serializable{
	private static Resources res;
	private static HashMap<String, OrderTypeStruct> orderTypeMap;
	private static ArrayList<String> orderTypeList;
	private static int index = -1;
	private static final String orderTypePrefix = "order_type_";
	private static final int orderTypeArry = R.array.OrdTypeArraySuffix;
	private String orderTypeCode;
	private int orderTypeStringId;
	private int orderTypePosition;


	public static OrderTypeStruct getOrderTypeStruct(int position, Context context) {

		if(res==null){
			res = context.getResources();
		}

		if(orderTypeMap==null){
			orderTypeMap = setOrderTypeMap(context);
		}

		if(orderTypeList==null){
			orderTypeList = new ArrayList<String>();
			if(AppConfig.watchlist.size()>0){
				orderTypeList.addAll(AppConfig.watchlist);
			}
		}
		// The position must lie within orderTypeList, or ArrayList.get throws. The list is copied
		// only while null, so later watchlist changes appear only after getOrderTypeList or
		// cleanOrderTypeData.
		String key = orderTypeList.get(position);
		return orderTypeMap.get(key);
	}

	public int getOrderTypePosition() {
		return orderTypePosition;
	}



	/**
	 * Returns the index in orderTypeList, -1 for a code not in it, and 0 before the list is built.
	 * This differs from the instance getter, which returns the stored position.
	 */
	public static int getOrderTypePosition(String key){
		if(orderTypeList!=null){
			return orderTypeList.indexOf(key);
		}
		return 0;
	}

	public static OrderTypeStruct getOrderTypeStruct(String key, Context context){
		if(orderTypeMap==null){
			orderTypeMap = setOrderTypeMap(context);
		}

		if(orderTypeMap.get(key)==null){

			OrderTypeStruct orderTypeStruct = new OrderTypeStruct();

			orderTypeStruct.setOrderTypeCode(key);
			// codes missing from the configured list get decreasing negative positions
			orderTypeStruct.setOrderTypePosition(index--);

			orderTypeStruct.setOrderTypeStringId(TradeUtil.getResourceId(context, "string", orderTypePrefix + key));

			orderTypeMap.put(key, orderTypeStruct);
		}
		return orderTypeMap.get(key);
	}

	public static void cleanOrderTypeData(){
		if(orderTypeList!=null){
			orderTypeList.clear();
			orderTypeList = null;
		}

		if(orderTypeMap!=null){
			orderTypeMap.clear();
			orderTypeMap = null;
		}
	}

	public static String[] getOrderTypeList(Context context) {

		String[] orderTypeListBySeq;

		// Rebuilt from the watchlist on every call, unlike the lazy copy above. Each listed code
		// needs a map entry, because an already built map is reused.
		orderTypeList = new ArrayList<String>();
		if(AppConfig.watchlist.size()>0){
			orderTypeList.addAll(AppConfig.watchlist);
		}
		orderTypeListBySeq = new String[orderTypeList.size()];

		if(orderTypeMap==null){
			orderTypeMap = setOrderTypeMap(context);
		}

		for(int i=0; i<orderTypeListBySeq.length; i++){
			orderTypeListBySeq[i] = orderTypeMap.get(orderTypeList.get(i)).getOrderTypeCode();
		}

		return orderTypeListBySeq;
	}

	private static HashMap<String, OrderTypeStruct> setOrderTypeMap(final Context context){

		if(orderTypeMap==null){
			orderTypeMap = new HashMap<String, OrderTypeStruct>();

			//Create new OrderTypeStruct

			if(AppConfig.watchlist.size()>0){

				// The position is the watchlist index; a code listed twice keeps the later index,
				// because the second put replaces the first.
				for(int i =0; i< AppConfig.watchlist.size(); i++){
					OrderTypeStruct orderTypeStruct = new OrderTypeStruct();
					orderTypeStruct.setOrderTypeCode(AppConfig.watchlist.get(i));
					orderTypeStruct.setOrderTypePosition(i);
					orderTypeStruct.setOrderTypeStringId(TradeUtil.getResourceId(context, "string", orderTypePrefix + AppConfig.watchlist.get(i)));
					orderTypeMap.put(AppConfig.watchlist.get(i), orderTypeStruct);
				}
			}

		}

		return orderTypeMap;

	}

	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	public int getOrderTypeStringId() {
		return orderTypeStringId;
	}

	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}

	public void setOrderTypePosition(int orderTypePosition) {
		this.orderTypePosition = orderTypePosition;
	}

	public void setOrderTypeStringId(int orderTypeStringId) {
		this.orderTypeStringId = orderTypeStringId;
	}

}

/*
 * Turns JSON reply strings into maps. parseResultCode keeps only resultCode; parseStockList also
 * collects stock codes when resultCode is "0". Null or empty input returns null.
 */
package com.talrotia.mq.setting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser {

	public HashMap<String, String> parseResultCode(String json) {
		if(json == null || json.equals("")){
			return null;
		}
		// Stays null if the text is not a JSON object. If resultCode is missing, the map comes
		// back empty.
		HashMap<String, String> result = null;
		try {
			JSONObject jsonObject=new JSONObject(json);
			result = new HashMap<String, String>();
			result.put("resultCode", jsonObject.getString("resultCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return result;
	}
	
	public HashMap<String, Object> parseStockList(String json) {
		if(json == null || json.equals("")){
			return null;
		}
		HashMap<String, Object> result = null;
		try {
			JSONObject jsonObject=new JSONObject(json);
			result = new HashMap<String, Object>();
			result.put("resultCode",jsonObject.getString("resultCode"));
			if(jsonObject.getString("resultCode").equals("0")){
				result.put("totalCount", jsonObject.getString("totalCount"));
				JSONArray objArr=jsonObject.getJSONArray("result");
				int len=objArr.length();
				// If any element fails, "result" is left out while resultCode and totalCount stay.
				// Entries with an empty stock are skipped: stocks "00001" and "" give ["00001"].
				try{
				ArrayList<String> list = new ArrayList<String>();
				for(int i=0;i<len;i++){
					JSONObject stockObj = (JSONObject)objArr.get(i);
					if(!stockObj.getString("stock").toString().equals("")){
					   list.add(stockObj.getString("stock").toString());
					}
				}
				result.put("result", list);
				}catch(Exception e){
				}
			}else if(jsonObject.getString("resultCode").equals("-1")){
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return result;
	}
}

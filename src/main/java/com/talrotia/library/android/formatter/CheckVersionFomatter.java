/*
 * Turns a JSON object string into a map from each top-level key to its value read as a string. On
 * a parse error it prints the stack trace and returns the entries read so far, possibly none.
 */
package com.talrotia.library.android.formatter;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CheckVersionFomatter {
    public CheckVersionFomatter(){

    }

    public HashMap<String,String> formatVersion(String locAllVersion){
        HashMap<String,String> allVersion = new HashMap<>();
        try {
            JSONObject json = new JSONObject(locAllVersion);
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String v  = keys.next();
                allVersion.put(v,json.getString(v));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return allVersion;
    }


}

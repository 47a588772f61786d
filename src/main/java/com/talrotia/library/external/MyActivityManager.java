/*
 * Keeps one shared set of activities that callers add with pushActivity and drop with popActivity,
 * so that exit can finish all of them together.
 */
package com.talrotia.library.external;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

public class MyActivityManager {

	private Set<Activity> activities = new HashSet<Activity>();
	private MyActivityManager() {
	}
	private static MyActivityManager instance;
	@Keep
	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}
	@Keep
	public void exit(){
		// A failing finish is only logged, so one bad activity does not stop the rest from
		// finishing before the set is cleared.
		for(Activity activity:activities){
			try{
				activity.finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		activities.clear();
	}
	@Keep
	public void popActivity(Activity activity) {
		if(activities.contains(activity))
			activities.remove(activity);
	}
	@Keep
	public void pushActivity(Activity activity) {
		activities.add(activity);
	}
}

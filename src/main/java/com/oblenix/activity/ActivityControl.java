/*
 * Keeps every activity passed to add in one static list; finishProgram finishes each, empties the
 * list and kills the app's own process, so no code after that call runs.
 */
package com.oblenix.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so the whole program can be closed at once.
 */
public class ActivityControl {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered screen, then ends the process.
	 */
	public static void finishProgram() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

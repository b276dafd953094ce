/*
 * A lazily created singleton keeps every Activity passed to addActivity, in the order added.
 * getInstance is synchronized so two threads cannot create two instances.
 */
package com.talderel.HaierView;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's screens; each screen adds itself when it is created.
 */
public class ControlProcess {

	private static ControlProcess instance = null;

	private final List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ControlProcess getInstance() {
		if (instance == null) {
			instance = new ControlProcess();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}

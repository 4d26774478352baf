/*
 * Stores the application instance in a static field from onCreate, so getInstance returns null
 * before that. Activities join the list by addActivity and leave by finishActivity, and AppExit
 * finishes them all.
 */
package com.oblarel.wed.exception;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: it keeps the list of running activities so that the app can end them all.
 */
public class CrashApplication extends Application {
	private static CrashApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CrashApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Drops a finished activity from the list. */
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** Finishes every listed activity. */
	public void AppExit() {
		// Iterates a copy so the list can change while activities are finishing.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}

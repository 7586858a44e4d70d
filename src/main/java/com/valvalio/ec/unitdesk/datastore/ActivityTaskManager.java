package com.valvalio.ec.unitdesk.datastore;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screens that others close by name (the settings screens): removing one finishes it.
 */
public class ActivityTaskManager {
	private static ActivityTaskManager instance;
	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public synchronized void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/** Finishes the screen kept under the name, if there is one. */
	public synchronized void removeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized void closeAllActivity() {
		for (Activity activity : activities.values()) {
			activity.finish();
		}
		activities.clear();
	}
}

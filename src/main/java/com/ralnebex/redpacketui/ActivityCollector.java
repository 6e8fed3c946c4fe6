/*
 * An eagerly created singleton over a plain list. An activity stays referenced until
 * removeActivity gets the same instance; adding one twice keeps two entries, and remove drops only
 * the first.
 */
package com.ralnebex.redpacketui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open activities.
 */
public class ActivityCollector {

    private static final ActivityCollector instance = new ActivityCollector();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}

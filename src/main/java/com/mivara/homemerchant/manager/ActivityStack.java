package com.mivara.homemerchant.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The open activities, oldest first. Activities add themselves in onCreate and remove themselves
 * when they finish, so the last one is the top.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final Stack<Activity> activities = new Stack<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Null when the stack is empty.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    public boolean isTopActivity(Class<?> cls) {
        Activity top = getTopActivity();
        return top != null && top.getClass().equals(cls);
    }

    /**
     * True while an activity of exactly this class is on the stack.
     */
    public boolean containsActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes and removes every activity of this class, so containsActivity is false afterwards.
     */
    public void finishActivity(Class<?> cls) {
        // A copy is walked because finish() may remove the activity from the stack itself.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}

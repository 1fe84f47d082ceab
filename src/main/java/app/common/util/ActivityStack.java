package app.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open. BaseActivity adds a screen each time it comes to the front and removes
 * it when it is destroyed, so a screen is listed once.
 */
public class ActivityStack {
    public static List<Activity> activities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}

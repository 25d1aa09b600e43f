/*
 * Keeps a process-wide map of open activities so that finishAll can close every registered one at
 * once. Entries are keyed by each activity's toString value: push and add insert under that key,
 * and remove and pop delete by it. getInstance lazily creates one holder, and its constructor
 * ignores the context.
 */
package com.cyvaza.date;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ActivityStack
{
    private static ActivityStack instance;
    private static final HashMap<String, Activity> activities = new HashMap<String, Activity>();

    private ActivityStack(Context context)
    {
    }

    public static ActivityStack getInstance(Context context)
    {
        if(instance == null)
            instance = new ActivityStack(context);
        return instance;
    }

    public final void finishAll()
    {
        for(Map.Entry<String, Activity> entry : activities.entrySet())
        {
            Activity activity = entry.getValue();
            if(activity != null)
                activity.finish();
        }

        // Clearing after the loop, not inside it, avoids changing the map while its entry set is
        // being iterated.
        activities.clear();
    }

    public static void push(Activity activity)
    {
        // An activity whose toString matches an existing key replaces that entry instead of adding
        // a second one.
        activities.put(activity.toString(), activity);
    }

    public static void remove(Activity activity)
    {
        activities.remove(activity.toString());
    }

    public static void add(Activity activity)
    {
        push(activity);
    }

    public static void pop(Activity activity)
    {
        remove(activity);
    }
}

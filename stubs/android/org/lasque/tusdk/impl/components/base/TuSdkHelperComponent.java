/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdkHelperComponent, which no registry serves.
 * Shows a component step in the given activity.
 */
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public Activity activity() {
        return activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment) {
        fragment.attach(activity);
    }
}

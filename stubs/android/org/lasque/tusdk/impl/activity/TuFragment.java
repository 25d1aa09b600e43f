/*
 * Stand-in for the TuSDK photo-editing SDK's TuFragment, which no registry serves.
 * A plain screen step of a component: it is shown in an activity, and the next step is pushed
 * on top of it.
 */
package org.lasque.tusdk.impl.activity;

import android.app.Activity;

public class TuFragment {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    /** Shows this step in the activity; subclasses start their work here. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void pushFragment(TuFragment fragment) {
        fragment.attach(activity);
    }
}

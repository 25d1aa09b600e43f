/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdkComponent, which no registry serves.
 * A component shown by showComponent(); it hands its result to the delegate on the main thread.
 */
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    protected final Activity activity;
    protected final TuSdkComponentDelegate delegate;

    protected TuSdkComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public abstract void showComponent();

    protected void finish(final TuSdkResult result, final Error error, final TuFragment lastFragment) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                delegate.onComponentFinished(result, error, lastFragment);
            }
        });
    }
}

/*
 * Stand-in for the pull-to-refresh library's setup entry, under the obfuscated name the code imports
 * (no registry serves that build). a_2.a(activity) starts the chain; then a(ViewGroup) names the
 * group the layout goes into, a(View[]) the pullable children, a(listener) the refresh listener,
 * a(options) the options, and a(layout) sets it all up: the group's children move into the layout
 * and the layout takes their place.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.a.b_2;

public class a_2 {
    private ViewGroup group;
    private View[] pullable;
    private b_2 listener;
    private g options;

    private a_2() {
    }

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public a_2 a(ViewGroup group) {
        this.group = group;
        return this;
    }

    public a_2 a(View[] pullable) {
        this.pullable = pullable;
        return this;
    }

    public a_2 a(b_2 listener) {
        this.listener = listener;
        return this;
    }

    public a_2 a(g options) {
        this.options = options;
        return this;
    }

    public void a(PullToRefreshLayout layout) {
        if (group != null) {
            while (group.getChildCount() > 0) {
                View child = group.getChildAt(0);
                group.removeViewAt(0);
                layout.addView(child);
            }
            group.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layout.setup(pullable, listener, options == null ? 0 : options.pullDistance);
    }
}

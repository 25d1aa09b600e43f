/*
 * Stand-in for the pull-to-refresh library's setup entry (no registry serves that library).
 * ActionBarPullToRefresh.from(activity) starts the chain; then insertLayoutInto(ViewGroup) names the
 * group the layout goes into, theseChildrenArePullable(View[]) the pullable children,
 * listener(listener) the refresh listener, options(options) the options, and setup(layout) sets it
 * all up: the group's children move into the layout and the layout takes their place.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {
    private ViewGroup group;
    private View[] pullable;
    private OnRefreshListener listener;
    private Options options;

    private ActionBarPullToRefresh() {
    }

    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    public ActionBarPullToRefresh insertLayoutInto(ViewGroup group) {
        this.group = group;
        return this;
    }

    public ActionBarPullToRefresh theseChildrenArePullable(View[] pullable) {
        this.pullable = pullable;
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    public ActionBarPullToRefresh options(Options options) {
        this.options = options;
        return this;
    }

    public void setup(PullToRefreshLayout layout) {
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

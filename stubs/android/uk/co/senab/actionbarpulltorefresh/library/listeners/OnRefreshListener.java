/*
 * Stand-in for the pull-to-refresh library's refresh listener (no registry serves that library).
 * onRefreshStarted(View) is called with the pulled view when a refresh starts.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}

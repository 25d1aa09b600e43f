/*
 * Drives the floating index letter of the city list. Scrolling shows positionTextView with the
 * first pinyin letter of the middle visible city, and going idle schedules hidePositionTask for
 * one second later.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.AbsListView;

class ProfileScrollListener implements AbsListView.OnScrollListener {

    final OwnerModifyProfile profile;

    ProfileScrollListener(OwnerModifyProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String text;
        if (profile.optionCells != null && profile.optionCells.size() > 0) {
            // The middle row is firstVisibleItem plus half the visible count: first row 10 with 7
            // visible gives 10 + 3 = 13. The first pinyin character of that row is shown in upper
            // case.
            text = String.valueOf(profile.optionCells.get((visibleItemCount >> 1) + firstVisibleItem).pinyin.charAt(0));
            profile.positionTextView.setText(text.toUpperCase());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        profile.scrollState = scrollState;
        if (profile.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing the pending task before posting keeps a single hide scheduled, so each new
            // idle state restarts the one-second delay instead of stacking tasks.
            profile.uiHandler.removeCallbacks(profile.hidePositionTask);
            profile.uiHandler.postDelayed(profile.hidePositionTask, 1000);
        } else {
            profile.positionTextView.setVisibility(View.VISIBLE);
        }
    }

}

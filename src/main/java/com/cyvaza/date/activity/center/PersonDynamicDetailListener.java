/*
 * Receives emoji panel visibility changes for a detail activity and ignores them, because the
 * handler body is empty.
 */
package com.cyvaza.date.activity.center;

import com.cyvaza.date.ui.EmojiPanel;

class PersonDynamicDetailListener implements EmojiPanel.VisibilityListener {
    
    final PersonDynamicDetailActivity activity;

    PersonDynamicDetailListener(PersonDynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}

/*
 * On a tap, posts the "foward_search_main" event on the relation fragment's event bus, with this
 * listener as the event source.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

class RelationSearchClickListener implements View.OnClickListener {
    
    final OwnerRelationFragment ownerFragment;
    
    RelationSearchClickListener(OwnerRelationFragment ownerFragment) {
        this.ownerFragment = ownerFragment;
    }

    @Override
    public void onClick(View v) {
        ownerFragment.connectionManager.postEvent(this,
                "foward_search_main");
    }
}

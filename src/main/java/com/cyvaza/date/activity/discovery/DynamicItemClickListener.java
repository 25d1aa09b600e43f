/*
 * Routes taps on the dynamic list by item type. Type 1 opens PersonDynamicDetailActivity for a
 * result, passing the bean, whether the viewer owns it and a source code. Any other type reopens
 * DiscoveryActivity filtered to the item's topic id and name. Before a type-1 detail opens, the
 * tapped row is stored in the activity's selectedPosition.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.center.PersonDynamicDetailActivity;
import com.cyvaza.date.entity.discovery.DynamicBean;

/**
 * 动态条目点击监听
 */
class DynamicItemClickListener implements AdapterView.OnItemClickListener {

    final DiscoveryActivity activity;

    DynamicItemClickListener(DiscoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        activity.logger.debug("onItemClick === " + position);
        DynamicBean tmpdb = (DynamicBean) parent.getItemAtPosition(position);
        // A null item at the tapped position does nothing.
        if (tmpdb != null) {
            if (tmpdb.getTtype() == 1) {
                // Stored one less than the adapter position, e.g. tapping position 5 stores 4.
                activity.selectedPosition = position - 1;
                Intent intent = new Intent(activity.context,
                        PersonDynamicDetailActivity.class);
                intent.putExtra("data", tmpdb);
                // isOwner is true only when the item's uid equals the signed-in user's id.
                intent.putExtra(
                        "isOwner",
                        tmpdb.getUid().equals(
                                activity.userSession.getUser().userId));
                intent.putExtra("source", 102000);
                activity.startActivityForResultFromParent(intent, 1001);
            } else {
                // Every type other than 1 is treated as a topic entry and opened with a plain
                // startActivity, so no result comes back.
                Intent intent = new Intent(activity.context,
                        DiscoveryActivity.class);
                intent.putExtra("topic_id", tmpdb.getTopicIndicate());
                intent.putExtra("topic_name", tmpdb.getTopicName());
                activity.startActivity(intent);
            }

        }
    }
}

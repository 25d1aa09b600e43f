/*
 * Opens DiscoveryActivity for the topic of a tapped feed item, passing the bean's topic id and
 * topic name as extras. The activity is started from the adapter's context, and the item's content
 * is logged under the "AAA" tag.
 */
package com.cyvaza.date.discovery;

import android.content.Intent;
import android.util.Log;

import com.cyvaza.date.activity.discovery.DiscoveryActivity;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.widget.topic.TopicTextView;

class TopicClickListener implements TopicTextView.OnTopicClickListener {
    final DiscoveryListAdapter adapter;
    final DynamicBean bean;

    TopicClickListener(DiscoveryListAdapter adapter, DynamicBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    public void onClick() {
        Intent intent = new Intent(this.adapter.context, DiscoveryActivity.class);
        intent.putExtra("topic_id", this.bean.getTopicIndicate());
        intent.putExtra("topic_name", this.bean.getTopicName());
        this.adapter.context.startActivity(intent);
        Log.i("AAA", "-------------------" + this.bean.getContent());
    }
}

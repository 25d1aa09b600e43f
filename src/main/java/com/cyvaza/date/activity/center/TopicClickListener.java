/*
 * Opens the discovery screen for the dynamic's topic, passing the topic indicator as topic_id and
 * the topic name as topic_name.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;

import com.cyvaza.date.activity.discovery.DiscoveryActivity;
import com.cyvaza.date.widget.topic.TopicTextView;

class TopicClickListener implements TopicTextView.OnTopicClickListener {
	final PersonDynamicDetailActivity activity;

	TopicClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Intent intent = new Intent(this.activity.context, DiscoveryActivity.class);
		intent.putExtra("topic_id", this.activity.dynamicBean.getTopicIndicate());
		intent.putExtra("topic_name", this.activity.dynamicBean.getTopicName());
		// Started from the detail activity's context; the detail screen is not finished.
		this.activity.context.startActivity(intent);
	}
}

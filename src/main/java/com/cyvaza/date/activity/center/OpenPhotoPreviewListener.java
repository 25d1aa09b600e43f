/*
 * Opens the full-size preview of the dynamic's first image, passing its url as imgUrl and playing
 * a zoom-in transition.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.chat.PhotoPreview;
import com.cyvaza.date.entity.discovery.DynamicImg;

/**
 * 动态详情中查看动态的图片的大图
 * */
class OpenPhotoPreviewListener implements View.OnClickListener {
	final PersonDynamicDetailActivity activity;

	OpenPhotoPreviewListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent photoIntent = new Intent(this.activity, PhotoPreview.class);
		// Only the first image is shown; getImgs must hold at least one entry, or get(0) throws.
		DynamicImg img = this.activity.dynamicBean.getImgs().get(0);
		photoIntent.putExtra("imgUrl", img.getUrl());
		this.activity.startActivity(photoIntent);
		this.activity.overridePendingTransition(R.anim.zoomin, 0);
	}
}

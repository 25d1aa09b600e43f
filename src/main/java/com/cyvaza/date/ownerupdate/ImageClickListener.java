/*
 * Opens the photo preview screen for the first image of a post when its image area is tapped. It
 * passes the image URL rewritten to the part before the first underscore plus "_d.jpg", and zooms
 * the new screen in.
 */
package com.cyvaza.date.ownerupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.chat.PhotoPreview;
import com.cyvaza.date.entity.center.PersonDynamicBean;

import java.util.regex.PatternSyntaxException;

class ImageClickListener implements View.OnClickListener {

	final PersonDynamicAdapter adapter;
	final PersonDynamicBean bean;

	ImageClickListener(PersonDynamicAdapter adapter,PersonDynamicBean bean) {
		this.adapter = adapter;
		this.bean= bean;
	}

	@Override
	public void onClick(View arg0) {
		String url = bean.getImgs().get(0).getUrl();
		try {
			// Example: "a/b_s.jpg" becomes "a/b_d.jpg", and a URL with no underscore, like
			// "x.jpg", becomes "x.jpg_d.jpg". An all-underscore string splits to an empty array,
			// so the length check keeps the URL unchanged.
			String[] urlArray = url.split("_");
			if (urlArray.length > 0) {
				url = urlArray[0].concat("_d.jpg");
			}
		} catch (PatternSyntaxException e) {
		}
		Intent intent = new Intent(adapter.context, PhotoPreview.class);
		intent.putExtra("imgUrl", url);
		// The activity starts the preview so that overridePendingTransition can apply the zoom-in
		// animation to it.
		adapter.activityRef.get().startActivity(intent);
		adapter.activityRef.get().overridePendingTransition(
				R.anim.zoomin, 0);
	}
}

/*
 * Opens the photo preview screen for a row's first image when its photo area is tapped. The URL is
 * cut at its first underscore and _d.jpg is appended, so abc_s.jpg becomes abc_d.jpg, and a URL
 * with no underscore just gets the suffix added. The preview is started through the adapter's
 * fragment with a zoom-in transition, so setFragment must have been called.
 */
package com.cyvaza.date.ownerupdate;

import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.chat.PhotoPreview;
import com.cyvaza.date.entity.center.PersonDynamicBean;

import java.util.regex.PatternSyntaxException;

class PhotoPreviewClickListener implements View.OnClickListener {

	final OwnerUpdateSituationAdapter owner;
	final PersonDynamicBean bean;

	PhotoPreviewClickListener(OwnerUpdateSituationAdapter owner, PersonDynamicBean bean) {
		this.owner = owner;
		this.bean = bean;
	}

	@Override
	public void onClick(View view) {
		String url = bean.getImgs().get(0).getUrl();
		try {
			String[] split = url.split("_");
			if (split.length > 0) {
				url = split[0].concat("_d.jpg");
			}
		} catch (PatternSyntaxException e) {}
		Intent intent = new Intent(owner.context, PhotoPreview.class);
		intent.putExtra("imgUrl", url);
		((BaseFragment) owner.fragmentRef.get()).startActivity(intent);
		((BaseFragment) owner.fragmentRef.get()).getActivity().overridePendingTransition(R.anim.zoomin, 0);
	}
}

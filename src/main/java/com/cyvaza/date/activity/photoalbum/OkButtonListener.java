/*
 * Ends the album screen with RESULT_OK and an Intent whose "dataList" extra is a snapshot of the
 * shared selected paths.
 */
package com.cyvaza.date.activity.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * 确定：把选中的照片路径（"dataList"）交回相册列表，由它转给调用者
 */
class OkButtonListener implements View.OnClickListener {

	final AlbumActivity activity;

	OkButtonListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A copy is returned, because onDestroy clears the shared selection.
		Intent data = new Intent();
		data.putExtra("dataList", new ArrayList<String>(PhotoAlbumActivity.selectedPaths));
		// The result has to be set before finish(), so that it travels back to the caller.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}

/*
 * Applies a grid toggle to the shared selectedPaths while capping the selection at five photos.
 */
package com.cyvaza.date.activity.photoalbum;

import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvaza.date.activity.photoalbum.adapter.AlbumGridAdapter;

class PhotoCheckListener implements AlbumGridAdapter.ItemToggleListener {

	final AlbumActivity activity;

	PhotoCheckListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemToggled(ImageView img, ToggleButton checkBox, int groupPosition, final String path, boolean isChecked) {
		// At five or more, every toggle is forced off; if the path was already picked it is
		// removed, e.g. 5 becomes 4, otherwise the limit toast shows.
		if (PhotoAlbumActivity.selectedPaths.size() >= 5) {
			img.setVisibility(android.view.View.GONE);
			checkBox.setChecked(false);
			
			if (!activity.showTypeOneTip(path))
				Toast.makeText(activity, "只能选择5张图片", Toast.LENGTH_SHORT).show();
		} else if (isChecked) {
			PhotoAlbumActivity.selectedPaths.add(path);
			activity.okButton.setText("确定(" + PhotoAlbumActivity.selectedPaths.size() + ")");
		} else {
		    // An untick below the limit removes the path and updates the OK count.
		    activity.showTypeOneTip(path);
		}
	}
}

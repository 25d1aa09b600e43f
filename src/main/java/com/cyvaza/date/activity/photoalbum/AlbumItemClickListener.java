/*
 * Opens AlbumActivity for the tapped album, passing the album and the current picks, and waits for
 * its result under request code 0.
 */
package com.cyvaza.date.activity.photoalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoAlbumActivity activity;

	AlbumItemClickListener(PhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, AlbumActivity.class);
		// The position indexes activity.albums, which is the same list the album adapter displays,
		// so row and album match.
		intent.putExtra("aibum", (Serializable) activity.albums.get(position));
		Bundle data = new Bundle();
		// The "dataList" extra is a new list with any path containing "default" dropped.
		data.putStringArrayList("dataList", activity.filterDefault(PhotoAlbumActivity.selectedPaths));
		intent.putExtras(data);
		activity.startActivityForResult(intent, 0);
	}
}

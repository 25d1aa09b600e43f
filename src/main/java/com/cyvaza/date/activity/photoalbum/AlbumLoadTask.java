/*
 * Gathers the file paths of an album's photos on a background thread, then on the UI thread
 * replaces the contents of AlbumActivity.photoPaths and tells the grid adapter to redraw. The
 * progress bar is shown in onPreExecute and hidden again once results arrive.
 */
package com.cyvaza.date.activity.photoalbum;

import android.os.AsyncTask;
import android.view.View;

import com.cyvaza.date.activity.photoalbum.entities.PhotoAibum;
import com.cyvaza.date.activity.photoalbum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.List;

class AlbumLoadTask extends AsyncTask {
	final AlbumActivity activity;

	AlbumLoadTask(AlbumActivity activity) {
		super();
		this.activity = activity;
	}

	private ArrayList<String> getPhotoPaths(PhotoAibum album) {
		ArrayList<String> paths = new ArrayList<String>();
		List<PhotoItem> items = album.getBitList();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			paths.add(items.get(i).getPath());
		}
		return paths;
	}
	
	// 加载该相册所有的照片
	protected ArrayList<String> loadPaths(Void... params) {
		return getPhotoPaths(activity.album);
	}

	protected void showPaths(ArrayList<String> newPhotoPaths) {
	    // When the screen is already closing, the results are dropped rather than written into
	    // views that are going away.
	    if(activity!=null&&!activity.isFinishing()){
            activity.progressBar.setVisibility(View.GONE);
            activity.photoPaths.clear();
            activity.photoPaths.addAll(newPhotoPaths);
            activity.adapter.notifyDataSetChanged();
	    }
	}

	@Override
	protected Object doInBackground(Object... obj) {
		return loadPaths((Void[]) obj);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground returns loadPaths' ArrayList.
		showPaths((ArrayList<String>) result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}
}

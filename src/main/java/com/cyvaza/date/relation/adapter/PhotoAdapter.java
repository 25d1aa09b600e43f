/*
 * Shows a grid of photo cells for one user's album, with one image view per cell. Cells flagged
 * isAdd show a fixed take-photo or ask-photo drawable, chosen by takeMode. Other cells show a
 * loading placeholder, then start an async load of their url with a PhotoLoadingListener. That
 * listener reads the position stored on the image view, plus this adapter's photos and takeMode,
 * to redraw the first or last cell. setPhotos only swaps the list, so refresh must follow before
 * the grid redraws. release empties the list and stops the loader.
 */
package com.cyvaza.date.relation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	protected List<PhotoCell> photos = new ArrayList<PhotoCell>();

	protected UserManager photoStore;
	protected boolean takeMode;

	protected Context context;
	protected ImageLoader imageLoader;
	protected UserInfo uploader;
	private int offset = 0;

	public PhotoAdapter(Context context) {
		this.context = context;
		this.photoStore = ServiceManager.getInstance(context)
				.getAccountManager();
		this.imageLoader = new ImageLoader(context);
	}

	public List<PhotoCell> getPhotos() {
		return photos;
	}

	/**
	 * Matches urls ignoring case: the matching cell gets photoType "0", every other cell gets "1"
	 * unless it already holds "2", which is left as is. Duplicate urls all become "0". A null url
	 * on either side throws.
	 */
	public void markSelected(PhotoCell photo) {
		for (PhotoCell pc : this.photos) {
			if (pc.url.equalsIgnoreCase(photo.url)) {
				pc.photoType = "0";
			} else {
				/**
				 * 头像已被标记
				 */
				if (!pc.photoType.equals("2")) {
					pc.photoType = "1";
				}

			}
		}

		this.notifyDataSetChanged();
	}

	public void setUploader(UserInfo uploader) {
		this.uploader = uploader;
	}

	// 人物照片 ：人物相册
	public void setPhotos(List<PhotoCell> photos) {
		// The adapter keeps the caller's list itself, so later changes the caller makes to that
		// list show up here. Nothing is redrawn until refresh or notifyDataSetChanged runs.
		this.photos = photos;
	}

	public void setTakeMode(boolean takeMode) {
		this.takeMode = takeMode;
	}

	public void refresh() {
		imageLoader.resumeLoading();
		notifyDataSetChanged();
	}
	public void restartLoading(){
		imageLoader.pauseLoading();
		imageLoader.clear();
		imageLoader.restart();
	}
	public void release() {
		// Clears the loader before pausing it. Emptying the list here also empties a list handed
		// in through setPhotos, since the same object is held.
		imageLoader.clear();
		imageLoader.pauseLoading();
		this.photos.clear();
		this.uploader = null;
	}

	@Override
	public int getCount() {
		return this.photos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.item_ower_photo_gridview, parent, false);
			PhotoViewHolder holder = new PhotoViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_header);
			convertView.setTag(holder);
		}
		bindView((PhotoViewHolder) convertView.getTag(), position, parent,
				convertView);

		return convertView;
	}

	private void bindView(PhotoViewHolder holder, int position,
			ViewGroup parent, View convertView) {
		
		// offset is set so that the check below matches the child count to the position. For
		// example, with 3 children and position 5, offset becomes 2, and 3 + 2 equals 5.
		if(parent.getChildCount() != position){
			offset = position - parent.getChildCount();
		}else {
			offset = 0;
		}

		if (parent.getChildCount()  + offset == position) {			
			PhotoCell photo = this.photos.get(position);
			
			// Must be set before loadImage, because PhotoLoadingListener casts this tag to Integer
			// to tell whether the cell is first or last.
			holder.image.setTag(position);
			if (!photo.isAdd) {
				holder.image.setImageResource(R.drawable.icon_loading_img);
				
				imageLoader.setImageSize(4);
				imageLoader.loadImage(holder.image, photo.url,new PhotoLoadingListener(this));
			} else {
				if (this.takeMode) {
					holder.image.setImageResource(R.drawable.img_take_photo);
				} else {
					holder.image.setImageResource(R.drawable.img_ask_photo);
				}
			}
		}

	}

	class PhotoViewHolder {
		ImageView image;
	}

}

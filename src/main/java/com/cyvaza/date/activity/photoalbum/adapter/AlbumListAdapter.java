/*
 * List adapter for the album screen: each row shows a MediaStore micro thumbnail of the album's
 * cover image plus its name and photo count.
 */
package com.cyvaza.date.activity.photoalbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.photoalbum.entities.PhotoAibum;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter{
	
	static class AlbumItemViewHolder {

		ImageView image;
		TextView name;
	}

	private List<PhotoAibum> albums;
	private Context context;

	/**
	 * A single holder field is overwritten on every getView call and is only valid during that
	 * call.
	 */
	private AlbumItemViewHolder holder;
	
	public AlbumListAdapter(List<PhotoAibum> albums,Context context) {
		this.albums = albums;
		this.context = context;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// 加载View
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.photoselect_album_item, null);
			holder = new AlbumItemViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			convertView.setTag(holder);
		} else {
			holder = (AlbumItemViewHolder) convertView.getTag();
		}
		
		// 生成Bitmap
		Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), 
					albums.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		// The thumbnail is fetched synchronously on each bind, including for recycled rows.
		holder.image.setImageBitmap(b);
		// Renders, for example, "Camera ( 12张 )" from the name and the stored count string.
		holder.name.setText(albums.get(position).getName()+" ( "+albums.get(position).getCount()+"张 )");
		
		return convertView;
	}
}

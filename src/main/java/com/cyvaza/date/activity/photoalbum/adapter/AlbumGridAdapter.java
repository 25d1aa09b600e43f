/*
 * Grid adapter for one album: each cell shows a photo, a toggle and a selection mark. It keeps the
 * caller's path and selected lists by reference, so changes the activity makes show up after
 * notifyDataSetChanged. A toggle click first updates its mark, then passes the path to an
 * ItemToggleListener, which owns the selection rules; this adapter only reads the selected list
 * when drawing.
 */
package com.cyvaza.date.activity.photoalbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.date.R;
import com.cyvaza.date.utils.ImageLoader;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;
	private DisplayMetrics metrics;
	/**
	 * Full screen width in pixels; each cell is a quarter of it.
	 */
	private int itemSize;
	private ItemToggleListener itemToggleListener;
	private ArrayList<String> selected;

	/**
	 * The context must be an Activity, because the constructor casts it to one.
	 */
	public AlbumGridAdapter(Context context, ArrayList<String> photoPaths,ArrayList<String> selected) {
		this.context = context;
		this.paths = photoPaths;
		this.selected=selected;
		this.metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.itemSize = getScreenWidth(context);
		imageLoader = new ImageLoader(this.context);
	}
    /**
     * 得到屏幕的宽
     */
    public static int getScreenWidth(Context context)
    {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }
    /**
     * Linear scan by equals; returns false on an empty list.
     */
    private boolean isSelected(String path){
        boolean result = false;
        for(int i=0;i<selected.size();i++){
            if(selected.get(i).equals(path)){
                result = true;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Because both lists are shared, this empties the activity's photo list and the static
	 * selection too.
	 */
	public void clearData() {
		if (paths != null && paths.size() > 0)
			paths.clear();
		if (selected != null && selected.size() > 0)
			selected.clear();
		com.cyvaza.date.activity.photoalbum.loader.PhotoLoader.getInstance(context).release();
	}
	public void setToggleListener(ItemToggleListener listener) {
		this.itemToggleListener = listener;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	private ImageLoader imageLoader;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(this.context).inflate(R.layout.photoselect_album_detail_item, parent, false);
			holder.selectMark=(ImageView)convertView.findViewById(R.id.photo_select);
			holder.photo =(ImageView) convertView.findViewById(R.id.image_view);
			// For a 1080 px wide screen, the photo is 270 px square and the toggle is 270 px tall,
			// so it covers the photo.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(itemSize/4, itemSize/4);
			holder.photo.setLayoutParams(params);
			holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			ViewGroup.LayoutParams rl = holder.checkBox.getLayoutParams();
			rl.height=itemSize/4;
			holder.checkBox.setLayoutParams(rl);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Out-of-range positions fall back to a "default" path, and any such path shows a
		// placeholder drawable instead of loading a file.
		String path="camera_default";
		if (paths != null && paths.size()>position){
			path = paths.get(position);
		}
		if(path.contains("default")){
		    holder.photo.setImageResource(R.drawable.photoselect_bg);
		}else{
		    // The loading icon is set first so a recycled cell does not show its previous photo
		    // while the new one loads.
		    holder.photo.setImageResource(R.drawable.icon_loading_img);
		    imageLoader.displayImage(holder.photo, "file://"+path);
		}
		// The position travels in the tag, and a new listener is bound each time so the mark
		// belongs to this cell's current holder.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(new CheckBoxClickListener(holder.selectMark));
		// Checked state and mark are reset on every bind, because recycled cells keep the state of
		// their last position.
		if(isSelected(path)){
            holder.checkBox.setChecked(true);
            holder.selectMark.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setChecked(false);
            holder.selectMark.setVisibility(View.GONE);
        }
	    return convertView;
	}
	
	private class ViewHolder {
	    //ViewHolder用来保存绑定在item项内容上的数据视图，只初始化一次的，后来直接把他看成一组view中的其中一个
	    public ImageView photo;
	    public ToggleButton checkBox;
	    public ImageView selectMark;
	}
	
	class CheckBoxClickListener implements View.OnClickListener {

		private ImageView mark;

		public CheckBoxClickListener(ImageView mark) {
			this.mark = mark;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ToggleButton) {
				ToggleButton checkBox = (ToggleButton) v;
				int position = (Integer) checkBox.getTag();
				if (checkBox.isChecked()) {
					mark.setVisibility(View.VISIBLE);
				} else {
					mark.setVisibility(View.GONE);
				}
				// The size check skips positions that no longer exist after the list has shrunk.
				if (paths != null && itemToggleListener != null && position < paths.size()) {
					itemToggleListener.onItemToggled(mark, checkBox, position, paths.get(position), checkBox.isChecked());
				}
			}
		}
	}
	public static interface ItemToggleListener {
		abstract public void onItemToggled(ImageView img, ToggleButton checkBox, int groupPosition, String path, boolean isChecked);
	}
}

/*
 * Pager adapter that shows one image per URL, loading each into a freshly inflated
 * item_commodity_photo view through ImageLoader.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.utils.ImageLoader;

/**
 * 商品Photo适配器
 * 
 */
public class PhotoPagerAdapter extends PagerAdapter {

	class PhotoHolder {

		ImageView photo;
	}

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Starts empty, so the pager shows no pages before setUrls is called.
	 */
	private String[] urls = new String[0];

	public PhotoPagerAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Every page inflates a new view; views removed in destroyItem are not reused.
	 */
	private View createPhotoView(ViewGroup container) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.item_commodity_photo, container, false);

		PhotoHolder holder = new PhotoHolder();
		holder.photo = (ImageView) itemView.findViewById(R.id.iv_commodity_photo);
		itemView.setTag(holder);

		return itemView;
	}

	/**
	 * Replaces the array without notifying; call notifyDataSetChanged afterwards so the pager
	 * picks up the new count. The array must be non-null, since getCount reads its length.
	 */
	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = createPhotoView(container);

		PhotoHolder holder = (PhotoHolder) itemView.getTag();
		imageLoader.display(holder.photo, urls[position]);
		container.addView(itemView);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}
}

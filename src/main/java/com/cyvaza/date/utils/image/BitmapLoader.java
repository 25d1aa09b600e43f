/*
 * Remembers network images by URL in a per-instance map. load either returns the stored bitmap or
 * starts an asynchronous load through the shared image loader, stores the result and hands it to
 * the listener with the caller's ImageView.
 */
package com.cyvaza.date.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载网络图片为 Bitmap 并保留到 release()。已加载过的直接返回，否则返回null，
 * 加载完成后回调；view 和 listener 为null时只预加载。
 */
public class BitmapLoader {
	protected ImageLoader loader;
	/**
	 * The map has no size limit and keeps every bitmap until release() is called.
	 */
	protected Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public interface OnBitmapLoadedListener {
		void onBitmapLoaded(ImageView imageView, Bitmap bitmap);
	}

	public BitmapLoader(Context context) {
		loader = new com.cyvaza.date.utils.ImageLoader(context).getImageLoader();
	}

	public Bitmap load(Context context, final String url, final ImageView imageView, final OnBitmapLoadedListener listener) {
		// On a miss the call returns null at once and the result arrives later through the
		// listener.
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap == null) {
			// Each call made before the first load completes starts another load of the same URL.
			loader.loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loaded) {
					// Failed loads that deliver no bitmap are neither stored nor reported.
					if (loaded != null) {
						bitmaps.put(url, loaded);
						if (listener != null) {
							listener.onBitmapLoaded(imageView, loaded);
						}
					}
				}
			});
		}
		return bitmap;
	}

	public void release() {
		// Clearing only drops the map's references. The bitmaps are not recycled here.
		bitmaps.clear();
	}
}

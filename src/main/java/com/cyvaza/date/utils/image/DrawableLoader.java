/*
 * Turns network images into Drawables through the shared image loader. Results go into one static
 * LRU cache of 64 entries, so every instance sees what the others have loaded. A cache hit returns
 * at once; a miss returns null and reports the drawable later.
 */
package com.cyvaza.date.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvaza.date.utils.LruCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 加载网络图片为 Drawable。已加载过的直接返回（所有实例共用缓存），否则返回null，加载完成后回调。
 */
public class DrawableLoader {
	/**
	 * Static, so the cache outlives each loader. The least recently used entry is dropped once 64
	 * are held.
	 */
	protected static final LruCache<String, Drawable> cache = new LruCache<String, Drawable>();

	protected ImageLoader loader;
	protected Resources resources;

	public interface OnDrawableLoadedListener {
		void onDrawableLoaded(Drawable drawable, ImageView imageView, String url);
	}

	public DrawableLoader(Context context) {
		loader = new com.cyvaza.date.utils.ImageLoader(context).getImageLoader();
		// The Drawable is built from these resources, so it carries the same display density as
		// the given context.
		resources = context.getResources();
	}

	/**
	 * @param tagId 调用方的标记，不影响加载
	 */
	public Drawable load(final String url, final ImageView imageView, final OnDrawableLoadedListener listener, int tagId) {
		// A null URL returns null and starts no load.
		Drawable cached = url == null ? null : cache.get(url);
		if (cached == null && url != null) {
			loader.loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						Drawable drawable = new BitmapDrawable(resources, bitmap);
						cache.put(url, drawable);
						// The listener is called without a null check, so callers that may miss
						// the cache must pass one.
						listener.onDrawableLoaded(drawable, imageView, url);
					}
				}
			});
		}
		return cached;
	}
}

/*
 * Keeps one lazily created PhotoLoader; release() empties Universal-Image-Loader's memory cache
 * and does nothing when that loader is not initialised.
 */
package com.cyvaza.date.activity.photoalbum.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册缩略图加载器（缩略图由 Universal-Image-Loader 载入）；离开相册时释放内存中的缩略图
 */
public class PhotoLoader {

	private static PhotoLoader instance;

	/**
	 * The method is synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized PhotoLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoLoader();
		}
		return instance;
	}

	public void release() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
}

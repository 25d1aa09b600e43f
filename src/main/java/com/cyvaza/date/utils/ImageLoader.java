/*
 * Wraps the Universal-Image-Loader singleton for the app's screens. The constructor initializes
 * that singleton once with default settings and builds the display options. Each display-style
 * call records the view and then hands the URL, view and options to UIL. Most other public methods
 * are aliases that forward to display, pause, resume or stop, while the setters for display type,
 * size and mode do nothing.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 网络图片显示，用 Universal-Image-Loader 加载（内存和磁盘缓存，按 ImageView 大小解码）。
 * 暂停/恢复作用于整个 UIL；停止只取消本实例发起、还没显示的加载。
 */
public class ImageLoader {
	protected com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected int defaultImage;
	/**
	 * Views whose loads this instance started. They are held by weak keys, so a view its screen
	 * has dropped leaves the set without a call to stop.
	 */
	protected Set<ImageView> views = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());

	public ImageLoader(Context context) {
		// Only the first ImageLoader configures UIL; later instances reuse that configuration.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		init();
	}

	public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
		return loader;
	}

	public com.nostra13.universalimageloader.core.ImageLoader getCache() {
		return loader;
	}

	public void init() {
		// The options read defaultImage when they are built, so they must be rebuilt after any
		// change to it; setDefaultImage does that.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).build();
	}

	/**
	 * The Resources argument is ignored; this only rebuilds the options.
	 */
	public void init(Resources resources) {
		init();
	}

	public void setResources(Resources resources) {
		init();
	}

	/**
	 * 加载中、无地址和失败时显示的图片，0为不显示
	 */
	public void setDefaultImage(int resId) {
		defaultImage = resId;
		init();
	}

	/**
	 * 解码大小由 ImageView 决定，显示类型不影响加载
	 */
	public void setDisplayType(int type) {
	}

	public void setImageSize(int size) {
		setDisplayType(size);
	}

	public void setLoadMode(int mode) {
		setDisplayType(mode);
	}

	public void setLoadType(int type) {
		setDisplayType(type);
	}

	public void setMode(int mode) {
		setDisplayType(mode);
	}

	public void display(ImageView view, String url, ImageLoadingListener listener) {
		views.add(view);
		loader.displayImage(url, view, options, listener);
	}

	public void display(ImageView view, String url) {
		display(view, url, null);
	}

	public void displayImage(ImageView view, String url) {
		display(view, url, null);
	}

	public void displayImage(ImageView view, String url, ImageLoadingListener listener) {
		display(view, url, listener);
	}

	public void displayImage(ImageView view, String url, ImageLoadingProgressListener progressListener,
			ImageLoadingListener listener) {
		views.add(view);
		// The progress listener is passed to UIL together with the normal listener, and the view
		// is recorded just as in display.
		loader.displayImage(url, view, options, listener, progressListener);
	}

	public void showImage(ImageView view, String url) {
		display(view, url, null);
	}

	public void displayImageWithListener(ImageView view, String url, ImageLoadingListener listener) {
		display(view, url, listener);
	}

	public void load(ImageView view, String url) {
		display(view, url, null);
	}

	public void load(ImageView view, String url, ImageLoadingListener listener) {
		display(view, url, listener);
	}

	public void loadImage(ImageView view, String url) {
		display(view, url, null);
	}

	public void loadImage(ImageView view, String url, ImageLoadingListener listener) {
		display(view, url, listener);
	}

	public void pause() {
		// This pauses the shared UIL instance, so loads started by other ImageLoader objects pause
		// too.
		loader.pause();
	}

	public void resume() {
		loader.resume();
	}

	/**
	 * true 暂停加载（如列表滑动中），false 恢复
	 */
	public void setPaused(boolean paused) {
		if (paused) {
			pause();
		} else {
			resume();
		}
	}

	public void setScrollState(boolean paused) {
		setPaused(paused);
	}

	public void setLoading(boolean paused) {
		setPaused(paused);
	}

	public void setShowPlaceholder(boolean paused) {
		setPaused(paused);
	}

	public void pauseLoading() {
		pause();
	}

	public void resumeLoading() {
		resume();
	}

	/**
	 * restart and every method after it up to hideFooter only call resume.
	 */
	public void restart() {
		resume();
	}

	public void retryFailed() {
		resume();
	}

	public void startTasks() {
		resume();
	}

	public void startLoading() {
		resume();
	}

	public void reload() {
		resume();
	}

	public void resetPull() {
		resume();
	}

	public void showFooter() {
		resume();
	}

	public void hideFooter() {
		resume();
	}

	/**
	 * 取消本实例还在进行的加载
	 */
	public void stop() {
		// Copies the set to an array first, because the weak set can change while it is being
		// iterated.
		for (ImageView view : views.toArray(new ImageView[0])) {
			loader.cancelDisplayTask(view);
		}
		views.clear();
	}

	public void destroy() {
		stop();
	}

	public void cancelAll() {
		stop();
	}

	public void stopTasks() {
		stop();
	}

	public void stopLoading() {
		stop();
	}

	public void hide() {
		stop();
	}

	public void clear() {
		// Only the memory cache is cleared; the disk cache is kept.
		loader.clearMemoryCache();
	}

	public void clearCache() {
		clear();
	}
}

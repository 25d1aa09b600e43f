/*
 * A drawable-load callback that sets each loaded drawable on the ImageView passed with it. One
 * instance can therefore serve any number of image views.
 */
package com.cyvaza.date.activity.date.release;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvaza.date.utils.image.DrawableLoader;

class ImageDrawableCallback implements DrawableLoader.OnDrawableLoadedListener {
	final DateRelease release;

	ImageDrawableCallback(DateRelease release) {
		super();
		this.release = release;
	}

	@Override
	public void onDrawableLoaded(Drawable d, ImageView i, String url) {
		i.setImageDrawable(d);
	}
}

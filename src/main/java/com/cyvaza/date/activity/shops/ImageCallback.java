/*
 * Receives each drawable that a DrawableLoader finishes loading and sets it on the ImageView it
 * was requested for.
 */
package com.cyvaza.date.activity.shops;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvaza.date.utils.image.DrawableLoader;

class ImageCallback implements DrawableLoader.OnDrawableLoadedListener {

	final ShopsAdapter adapter;
	
	ImageCallback(ShopsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onDrawableLoaded(Drawable drawable, ImageView view, String tageUri) {
		view.setImageDrawable(drawable);
	}

}

/*
 * Puts each drawable that DrawableLoader finishes loading into the ImageView it was loaded for;
 * GiftListAdapter passes one for every row image it binds.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvaza.date.utils.image.DrawableLoader;

class ImageCallback implements DrawableLoader.OnDrawableLoadedListener {
    final GiftListAdapter adapter;
    ImageCallback(GiftListAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onDrawableLoaded(Drawable drawable, ImageView view, String url) {
        view.setImageDrawable(drawable);
    }
}

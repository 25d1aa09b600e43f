/*
 * Puts each drawable that DrawableLoader delivers into the ImageView it was loaded for, whatever
 * the url.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvaza.date.utils.image.DrawableLoader;

class GiftBookImageListener implements DrawableLoader.OnDrawableLoadedListener {
    GiftBook book;

    GiftBookImageListener(GiftBook gb) {
        book = gb;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable, ImageView imageView,
                                 String url) {
        imageView.setImageDrawable(drawable);

    }
}

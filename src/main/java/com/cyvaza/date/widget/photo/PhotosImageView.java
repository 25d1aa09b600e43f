package com.cyvaza.date.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A page of PhotosGallery: the (already fitted) bitmap is shown centred. PhotosGallery zooms and
 * pans it; the image and screen sizes bound the pan.
 */
public class PhotosImageView extends ImageView {

	int imageWidth, imageHeight;
	int mScreenWidth, mScreenHeight;

	public PhotosImageView(Context context) {
		this(context, null);
	}

	public PhotosImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setmScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public void setmScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}

	/** Horizontal distance the zoomed image may move from the centre before its edge shows. */
	float maxPanX() {
		return Math.max(0, (imageWidth * getScaleX() - mScreenWidth) / 2);
	}

	float maxPanY() {
		return Math.max(0, (imageHeight * getScaleY() - mScreenHeight) / 2);
	}
}

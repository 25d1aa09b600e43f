package com.cyvaza.date.utils;

import android.content.Context;

/**
 * ImageLoader2 的另一个名字
 */
public class ImageLoader extends ImageLoader2 {

	public ImageLoader(Context context) {
		super(context);
	}
}

/*
 * Converts an encoded image buffer into raw pixel bytes through a native routine, taking the pixel
 * layout from an Android Bitmap.Config. The native call fills one-element arrays with the decoded
 * width and height. The static block loads the native libraries when the class initialises, so it
 * runs before any native call.
 */
package com.evrovan.map.mobile.engine.framework;

import android.graphics.Bitmap;

public class ImageEncoder {
	public static final String TAG = "ImageEncoder";
	public static final int BITMAP_NONE = 0;
	public static final int BITMAP_ARGB_8888 = 1;
	public static final int BITMAP_ARGB_4444 = 2;
	public static final int BITMAP_RGB_565 = 3;
	
	private native static byte[] encode(byte[] inBuffer, int inSize, int inFormat, int[] outWidth, int[] outHeight);
	
	public static byte[] encode(byte[] inBuffer, int inSize, Bitmap.Config config) {
		byte[] outBuffer = null;
		int[] outWidth = new int[1];
		int[] outHeight = new int[1];
		int format = 0;
		android.util.Log.v(TAG, "inSize =" + inSize + "\n");
		android.util.Log.v(TAG, "config = " + config + "\n");
		// Configs other than these three leave format at BITMAP_NONE (0), which is passed to the
		// native side unchanged.
		switch(config) {
		case ARGB_8888:
			format = BITMAP_ARGB_8888;
			int byteCount = outWidth[0] * 4;
			break;
		case ARGB_4444:
			format = BITMAP_ARGB_4444;
			byteCount = outWidth[0] * 2;
			break;
		case RGB_565:
			format = BITMAP_RGB_565;
			byteCount = outWidth[0] * 2;
			break;
		}
		outBuffer = ImageEncoder.encode(inBuffer, inSize, format, outWidth, outHeight);
		// The method returns null when there is no buffer, the buffer is empty, or either reported
		// dimension is zero or less, so callers only check for null.
		if(null == outBuffer) {
			return null;
		}
		if(outBuffer.length <= 0 || outWidth[0] <= 0 || outHeight[0] <= 0) {
			return null;
		}
		System.out.println("outBuffer length:" + outBuffer.length +
				"\nconfig:" + config + "\nwidth:" + outWidth[0] +
				"\nheight:" + outHeight[0]);
		System.out.println("bitmap width:=" + outWidth[0]);
		System.out.println("bitmap height:=" + outHeight[0]);
		System.out.println("outBuffer length:=" + outBuffer.length);
		return outBuffer;
	}
	
	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("map");	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }
}

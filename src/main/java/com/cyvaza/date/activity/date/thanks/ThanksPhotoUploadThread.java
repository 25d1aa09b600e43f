/*
 * Background thread that encodes a bitmap to PNG bytes, marks DateThanks' activeInfo as a photo
 * thank of type "1" and sends it through photoUploader, all off the main thread.
 */
package com.cyvaza.date.activity.date.thanks;

import android.graphics.Bitmap;

import com.cyvaza.date.utils.image.BitmapUtils2;

class ThanksPhotoUploadThread extends Thread {
	
	private DateThanks thanks;
	private Bitmap bitmap;
	
	ThanksPhotoUploadThread(DateThanks thanks, Bitmap bitmap) {
		
		this.thanks = thanks;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {

		thanks.activeInfo.setPhoto(BitmapUtils2.toPngBytes(bitmap));
		thanks.activeInfo.setThankType("1");
	        thanks.photoUploader.sendThanks(thanks.activeInfo);
	}
}

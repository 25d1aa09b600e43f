/*
 * Receives the outcome of a thanks file download for ExpressThanksResult. Progress goes to the
 * progress bar, and failure becomes message -1 on its handler. Completion stores the path and
 * prepares the view by thank type: type "1" decodes the file as a photo scaled to the screen, and
 * type "2" shows a fixed record background and the audio spectrum.
 */
package com.cyvaza.date.activity.date.thanks;

import android.graphics.BitmapFactory;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.DownloadListener;

class ExpressThanksFileCallback implements DownloadListener {
	
	private ExpressThanksResult result;
	
	ExpressThanksFileCallback(ExpressThanksResult result) {
		
		this.result = result;
	}

	@Override
	public void onError() {

		result.handler.sendEmptyMessage(-1);
	}

	@Override
	public void onComplete(String value) {

		result.filePath = value;
		
		try {
			if ("1".equals(result.currentThanks.getThankType())) {
				result.thankType = "1";
				result.photoBitmap = ImageUtils.decodeScaledBitmap(result.filePath, result.screenWidth, result.screenHeight);
				// The button swap for type "1" happens only if decoding produced a bitmap, so an
				// unreadable file leaves the download button showing.
				if (null != result.photoBitmap) {
					result.downloadButton.setVisibility(View.GONE);
					result.longPressButton.setVisibility(View.VISIBLE);
				}
			} else if ("2".equals(result.currentThanks.getThankType())) {
				result.thankType = "2";
				result.photoBitmap = BitmapFactory.decodeResource(result.getResources(), R.drawable.bg_thanks_record);
				result.downloadButton.setVisibility(View.GONE);
				result.longPressButton.setVisibility(View.VISIBLE);
				result.longPressButton.setText(R.string.thanks_click_listen);
				result.audioSpectrumView.setVisibility(View.VISIBLE);
			}
			
			result.processView.setVisibility(View.GONE);
		} catch (Exception ex) {
			result.logger23.error("get file ", ex);
		}
	}

	@Override
	public void onProgress(Integer[] values) {

		result.downloadProgress.setProgress(values[0]);
	}
}

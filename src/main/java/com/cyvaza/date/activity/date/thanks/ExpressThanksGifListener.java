/*
 * Closes ExpressThanksResult with result code 3003 once the GIF finishes; repeats do nothing, so
 * only the finish ends the screen.
 */
package com.cyvaza.date.activity.date.thanks;

import com.cyvaza.date.widget.gif.GifPlayListener;

class ExpressThanksGifListener implements GifPlayListener {

	private ExpressThanksResult result;
	
	ExpressThanksGifListener(ExpressThanksResult result) {
	
		this.result = result;
	}

	@Override
	public void onGifFinish() {

		result.setResult(3003);
		result.finish();
	}

	@Override
	public void onGifRepeat(int repeatCount) {
	}

}

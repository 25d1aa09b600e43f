/*
 * Drives the press-and-hold viewing on ExpressThanksResult. Pressing starts the puzzle animation
 * while view time remains, and for an audio thank (type "2") it plays the file. For other types,
 * releasing hides the picture again. Each look tick spends one second of longPressSeconds, and
 * once the count drops below zero it triggers the explosion and a delayed message 50.
 */
package com.cyvaza.date.activity.date.thanks;

import android.view.View;

import com.date.R;

class ExpressThanksLookListener implements LongPressedLookButton.PressListener {
	
	private ExpressThanksResult result;
	
	ExpressThanksLookListener(ExpressThanksResult result) {
		
		this.result = result;
	}
	
	@Override
	public void onPressDown() {

		if (result.longPressSeconds >= 0) {
			
			result.startPuzzleAnimation();
		}
		
		if ((result.filePath != null) && ("2".equals(result.thankType))) {
			result.playAudio(result.filePath);
		}
	}

	@Override
	public void onPressUp() {

		if ((null == result.filePath) || (!result.thankType.equals("2"))) {
			
			if (result.longPressSeconds >= 0) {
				
				result.flagPending = false;
				result.picContainer.setVisibility(View.GONE);
				result.puzzleImage.setImageBitmap(null);
			}
		}
	}

	@Override
	public void onLookTick(boolean cancel, long remaining) {

		if ((null == result.filePath) || (!result.thankType.equals("2"))) {
			
			result.longPressSeconds--;
			
			// With 3 seconds left, three ticks show 2, 1 and 0, and the fourth drops the count to
			// -1 and triggers the ending.
			if (result.longPressSeconds < 0) {
				result.animateExplosions(result.screenWidth/2, result.screenHeight/2);
				result.puzzleImage.setImageBitmap(null);
				result.handler.sendEmptyMessageDelayed(50, 1000);
			}
			
			if (result.longPressSeconds >= 0) {
				result.longPressButton.setText(String.format(result.getString(R.string.thank_start_look), result.longPressSeconds));
				result.remainTimeText.setText(String.valueOf(result.longPressSeconds));
			}
		}
	}
}

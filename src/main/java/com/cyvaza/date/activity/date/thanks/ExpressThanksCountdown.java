/*
 * One-second countdown for ExpressThanksResult that reposts itself on result.handler until
 * audioDurationSeconds reaches zero, then clears the images, hides the spectrum, plays an
 * explosion at screen centre and sends message 50 one second later.
 */
package com.cyvaza.date.activity.date.thanks;

import android.view.View;

class ExpressThanksCountdown implements Runnable {
    
    private ExpressThanksResult result;
    
    ExpressThanksCountdown(ExpressThanksResult result) {
            
        this.result = result;
    }

    @Override
    public void run() {
        
        // The decrement comes before the check, so a start value of 3 shows 2, 1 and then 0,
        // ending on the third tick.
        result.audioDurationSeconds--;
        result.remainTimeText.setText("" + result.audioDurationSeconds);
        
        if (result.audioDurationSeconds <= 0) {
                
            result.handler.removeCallbacks(result.audioProgressTask);
            result.spectrumImage.setImageBitmap(null);
            result.audioSpectrumView.setVisibility(View.GONE);
            result.animateExplosions(result.screenWidth/2, result.screenHeight/2);
            result.puzzleImage.setImageBitmap(null);
            result.handler.sendEmptyMessageDelayed(50, 1000);
        } else {
            result.handler.postDelayed(this, 1000);
        }
    }
}

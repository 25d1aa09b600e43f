/*
 * Ticks the detail screen's countdown on uiHandler. Each run takes one from remainingSeconds,
 * shows the rest as minutes and seconds, and reposts itself after 1000 ms. Once the count drops
 * below zero it calls onCountdownFinished instead.
 */
package com.cyvaza.date.activity.date.release;

class CountdownRunnable implements Runnable {
    final DateDetail detail;

    CountdownRunnable(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    public void run() {

        this.detail.remainingSeconds--;
        if (this.detail.remainingSeconds < 0) {

            this.detail.uiHandler.removeCallbacks(this.detail.countdownTask);
            this.detail.onCountdownFinished();
        } else {
            // For example, 125 seconds gives 2 and 5, shown as "2" and "05".
            int i = this.detail.remainingSeconds / 60;
            int i2 = this.detail.remainingSeconds % 60;
            // minutes and zero-padded seconds go into the hint's format
            String s = String.format(detail.filmCountDownHint, "" + i, i2 < 10 ? "0" + i2 : "" + i2);
            this.detail.filmCountDownText.setText(s);

            this.detail.uiHandler.postDelayed(this, 1000);
        }
    }
}

/*
 * Runnable that drives a once-per-second payment countdown on ConfirmPayment. Each run takes one
 * second off the shared counter; below zero it stops rescheduling and shows dialog 228, otherwise
 * it shows minutes and zero-padded seconds and posts itself again.
 */
package com.cyvaza.date.activity.date.seat;

import com.date.R;

class CountDownTask implements Runnable {

	final ConfirmPayment payment;

	CountDownTask(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void run() {
		payment.countdownSeconds--;
		if (payment.countdownSeconds < 0) {
			payment.handler.removeCallbacks(payment.countdownTask);
			payment.showDialog(228);
		} else {
			int minute = payment.countdownSeconds / 60;
			int mod = payment.countdownSeconds % 60;
			// Pads single-digit seconds, so 65 remaining seconds gives minute 1 and second "05".
			String second = mod < 10 ? ("0" + mod) : ("" + mod);
			String countdown = String.format(payment.getString(R.string.seat_select_pay_film_count_down), (minute + ""), second);
			payment.countdownView.setText(countdown);
			payment.handler.postDelayed(this, 1000);
		}
	}
}

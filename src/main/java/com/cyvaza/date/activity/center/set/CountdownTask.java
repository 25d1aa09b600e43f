/*
 * One tick of ForgetPassword's code countdown. It decrements countdownSeconds and shows the value
 * on countdownButton. Above zero it reposts itself one second later; at zero it shows
 * getCodeButton again and resets the countdown button.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

import com.date.R;

class CountdownTask implements Runnable {

	final ForgetPassword password;

	CountdownTask(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void run() {
		password.countdownSeconds--;
		password.countdownButton.setText(password.countdownSeconds + "");

		if (password.countdownSeconds <= 0) {
			password.getCodeButton.setVisibility(View.VISIBLE);
			password.countdownButton.setVisibility(View.GONE);
			password.countdownButton.setSelected(false);
			password.countdownButton.setEnabled(true);
			password.countdownButton.setTextColor(password.getResources()
					.getColor(R.color.white));
			password.handler.removeCallbacks(password.countdownRunnable);
		} else {
			// ForgetPasswordHandler starts the count at 60, so there are 60 ticks one second
			// apart. The last tick shows 0 and stops the countdown.
			password.handler.postDelayed(this, 1000);
		}
	}
}

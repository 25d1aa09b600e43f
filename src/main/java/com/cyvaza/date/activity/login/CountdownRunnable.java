/*
 * Drives BindTel's one-second countdown. Each run lowers countdown by one, shows it, and reposts
 * itself after 1000 ms. When it reaches zero the get-code button comes back, the countdown text is
 * hidden, and both the value and the text are reset to 60.
 */
package com.cyvaza.date.activity.login;

import com.date.R;

class CountdownRunnable implements Runnable {
    final BindTel owner;

    CountdownRunnable(BindTel bindtel) {
        super();
        owner = bindtel;
    }

    @Override
    public void run() {
        --owner.countdown;
        owner.countdownText.setTextColor(owner.getResources().getColor(R.color.white));
        owner.countdownText.setText((new StringBuilder()).append(owner.countdown).toString());
        if (owner.countdown <= 0) {
            owner.handler.removeCallbacks(owner.countdownRunnable);
            owner.getCodeButton.setVisibility(android.view.View.VISIBLE);
            owner.countdownText.setVisibility(android.view.View.GONE);
            owner.countdownText.setText("60");
            owner.countdown = 60;
        } else {
            owner.handler.postDelayed(this, 1000L);
        }
    }
}

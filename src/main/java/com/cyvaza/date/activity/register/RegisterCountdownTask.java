/*
 * Runs once per second to count Register's activation-code cooldown down to zero. When it reaches
 * zero it swaps the countdown button back for the request button.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

import com.date.R;

class RegisterCountdownTask implements Runnable {
    final Register register;

    RegisterCountdownTask(Register register) {
        this.register = register;
    }

    @Override
    public void run() {
        // Started at 60 and first run one second later, the count shows 59, then 58, and reaches 0
        // on the 60th run, about a minute in.
        register.countdownSeconds--;
        register.activeCodeTimerButton.setText("" + register.countdownSeconds);
        register.activeCodeButton.setEnabled(true);
        register.activeCodeButton.setTextColor(register.getResources().getColor(R.color.white));
        if(register.countdownSeconds <= 0) {
            register.activeCodeButton.setVisibility(View.VISIBLE);
            register.activeCodeTimerButton.setVisibility(View.GONE);
            // At zero the task is not re-posted, and any pending copy of timerTask is removed from
            // the handler.
            register.handler.removeCallbacks(register.timerTask);
        } else {
            register.handler.postDelayed(this, 1000L);
        }
    }
}

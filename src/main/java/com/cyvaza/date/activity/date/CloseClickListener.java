/*
 * Click listener that closes the MerchantForDates screen it was given by calling finish on that
 * activity.
 */
package com.cyvaza.date.activity.date;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final MerchantForDates activity;

    CloseClickListener(MerchantForDates activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}

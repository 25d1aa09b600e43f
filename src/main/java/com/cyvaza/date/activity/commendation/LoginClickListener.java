/*
 * Handles a click by closing Commendation's popupWindow and then starting the Login activity with
 * the page's context.
 */
package com.cyvaza.date.activity.commendation;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.login.Login;

class LoginClickListener implements View.OnClickListener {
    final Commendation commendation;

    LoginClickListener(Commendation commendation) {
        this.commendation = commendation;
    }

    @Override
    public void onClick(View view) {
        // Closed first, so the popup is no longer showing when the user comes back.
        this.commendation.popupWindow.dismiss();
        Intent intent = new Intent(this.commendation.context, Login.class);
        this.commendation.startActivity(intent);
    }

}

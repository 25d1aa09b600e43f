/*
 * When a PrefectRegister dialog button is clicked, turns off auto-login in the app preferences and
 * dispatches an "exit_app_date" event through the error reporter.
 */
package com.cyvaza.date.activity.register;

import android.content.DialogInterface;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.AppPreferences;

class PrefectRegisterExitListener implements DialogInterface.OnClickListener {
    final PrefectRegister prefectRegister;

    PrefectRegisterExitListener(PrefectRegister prefectregister) {
        prefectRegister = prefectregister;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        AppPreferences.setAutoLogin(prefectRegister.context, false);
        // PrefectRegister's context is passed as the event sender. This listener does no finishing
        // or closing itself.
        ServiceManager.getInstance(prefectRegister.context).getErrorReporter().dispatch(prefectRegister.context, "exit_app_date");
    }
}

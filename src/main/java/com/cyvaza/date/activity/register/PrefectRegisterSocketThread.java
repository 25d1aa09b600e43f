/*
 * Restarts the socket connection off the calling thread, then announces two login events in order.
 * The socket manager is stopped before it is started.
 */
package com.cyvaza.date.activity.register;

import android.content.Context;

import com.cyvaza.date.service.ServiceManager;

class PrefectRegisterSocketThread extends Thread {
    final Context context;
    final PrefectRegister prefectRegister;

    PrefectRegisterSocketThread(PrefectRegister prefectregister, Context context1) {
        prefectRegister = prefectregister;
        context = context1;
    }

    @Override
    public void run() {
        try {
            // stop() comes before start(), so any existing connection is closed before a new one
            // opens.
            ServiceManager.getInstance(context).getSocketManager().stop();
            ServiceManager.getInstance(context).getSocketManager().start();
            // If stop or start throws, the catch is reached first, so neither event is dispatched.
            ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "login_success_get_init_data");
            ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "socket_login_success");
        }
        catch(Exception exception) {
            // Failures go to PrefectRegister's logger and are not passed back to the activity.
            prefectRegister.logger.error("start socket error:", exception);
        }
    }
}

/*
 * Thread that starts the socket manager only when a current user exists. context must be set
 * before start(), since run reads it, and any exception is logged rather than rethrown.
 */
package com.cyvaza.date.service;

import android.content.Context;

import com.cyvaza.date.log.LoggerFactory;

class LoginCheckThread
        extends Thread
{
    public Context context;

    @Override
    public void run()
    {
        try
        {
            LoggerFactory.getLogger(LoginCheckThread.class).debug("it is coming here......");
            if (ServiceManager.getInstance(this.context).getAccountManager().getCurrentUser() != null) {
                ServiceManager.getInstance(this.context).getSocketManager().start();
            }
        }
        catch (Exception localException)
        {
            LoggerFactory.getLogger(LoginCheckThread.class).error("", localException);
        }
    }
}

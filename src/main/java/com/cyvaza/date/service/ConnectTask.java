/*
 * Runs the socket manager's start on whichever thread executes it; ServiceManager.init hands it to
 * a new thread.
 */
package com.cyvaza.date.service;

class ConnectTask
        implements Runnable
{
    final ServiceManager serviceManager;

    ConnectTask(ServiceManager paramServiceManager)
    {
        this.serviceManager = paramServiceManager;
    }

    @Override
    public void run()
    {
        this.serviceManager.getSocketManager().start();
    }
}

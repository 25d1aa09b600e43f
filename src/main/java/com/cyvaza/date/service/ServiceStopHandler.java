/*
 * Handler that stops its AppInitService on message code 14 and ignores every other code. stopSelf
 * runs on the thread of the Looper the handler is bound to.
 */
package com.cyvaza.date.service;

import android.os.Handler;
import android.os.Message;

class ServiceStopHandler
        extends Handler
{
    final AppInitService service;

    ServiceStopHandler(AppInitService paramClientService)
    {
        this.service = paramClientService;
    }

    @Override
    public void handleMessage(Message paramMessage)
    {
        super.handleMessage(paramMessage);
        switch (paramMessage.what)
        {
            case 14:
                this.service.stopSelf();

                break;
        }
    }
}

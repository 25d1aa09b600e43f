/*
 * Unbound service that only makes sure the ServiceManager singleton exists. START_STICKY has the
 * system restart it after a kill, which repeats that call.
 */
package com.cyvaza.date.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StartServicePoolService extends Service {
    public StartServicePoolService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        ServiceManager.getInstance(getApplicationContext());
        return START_STICKY;
    }

}

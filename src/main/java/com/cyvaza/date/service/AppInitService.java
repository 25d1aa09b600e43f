package com.cyvaza.date.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cyvaza.date.database.LocationDbHelper;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.service.cache.Cache;

/**
 * Started by ServiceManager.init: preloads the city data into the cache on a worker thread
 * (InitCityDataTask). A reply to a city request reaches ServiceStopHandler as message 14, which
 * stops the service.
 */
public class AppInitService extends Service
{
    LocationDbHelper cityDao;
    LocDataAccess locationHelper;
    Cache cache;
    protected Handler handler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.handler = new ServiceStopHandler(this);
        this.cityDao = LocationDbHelper.getInstance(getApplicationContext());
        this.locationHelper = new LocDataAccess(getApplicationContext());
        this.locationHelper.setUiHandler(this.handler);
        this.cache = ServiceManager.getInstance(getApplicationContext()).getCacheRegistry().getCache("City");
        new Thread(new InitCityDataTask(this)).start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

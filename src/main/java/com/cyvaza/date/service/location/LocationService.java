/*
 * Wraps the Baidu LocationClient. start creates the client and listener, applies options built
 * from the GPS and network state, and starts the client. From then on LocationReceiver keeps the
 * newest accepted fix in location and, when AppFlags.isEnabled, stores its longitude and latitude
 * through AppDataAccess. restart and requestLocation reuse the same client, and stop halts it.
 * start must run first because it sets the context and client that the other paths use.
 */
package com.cyvaza.date.service.location;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

public class LocationService
    implements LocationProvider
{
    public class LocationReceiver
        implements BDLocationListener
    {

        /**
         * Null callbacks are ignored. For location types 66 and 67 the fix is not kept, and an
         * offline request is made instead if the client is running. Any other type replaces
         * location.
         */
        public void onReceiveLocation(BDLocation bdlocation)
        {
            if(bdlocation != null)
            {
                logger.debug("locType:------------->" + bdlocation.getLocType());
                logger.info((new StringBuilder("location.getLongitude() === ")).append(bdlocation.getLongitude()).append(" --- location.getLatitude() === ").append(bdlocation.getLatitude()).toString());
                if(bdlocation.getLocType() == 66 || bdlocation.getLocType() == 67)
                {
                    if(client != null && client.isStarted())
                        client.requestOfflineLocation();
                } else
                {
                    location = bdlocation;
                    // Coordinates are passed as decimal strings, longitude first; for example
                    // 116.4 and 39.9 become "116.4" and "39.9".
                    if(AppFlags.isEnabled)
                        dataAccess.setLocationPoint((new StringBuilder(String.valueOf(bdlocation.getLongitude()))).toString(), (new StringBuilder(String.valueOf(bdlocation.getLatitude()))).toString());
                }
            }
        }

        public LocationReceiver()
        {
            super();
        }
    }


    /**
     * Defaults used by every applyOptions call: address type "all", scan span 600000 and
     * coordinate type "gcj02".
     */
    public LocationService()
    {
        logger = LoggerFactory.getLogger(getClass());
        listener = null;
        locationManager = null;
        client = null;
        addrType = "all";
        scanSpan = 600000;
        coorType = "gcj02";
    }

    /**
     * Builds a new option set each time, so the GPS setting follows the providers' state at each
     * start or restart.
     */
    private void applyOptions()
    {
        LocationClientOption locationclientoption = new LocationClientOption();
        locationclientoption.setOpenGps(isGpsEnabled());
        locationclientoption.setCoorType(coorType);
        locationclientoption.setAddrType(addrType);
        locationclientoption.setScanSpan(scanSpan);
        client.setLocOption(locationclientoption);
    }

    /**
     * True only when both the gps and network providers are enabled. Fetches LocationManager from
     * context if needed, so start must have set context.
     */
    private boolean isGpsEnabled()
    {
        if(locationManager == null)
            locationManager = (LocationManager)context.getSystemService("location");
        boolean flag = locationManager.isProviderEnabled("gps");
        boolean flag1 = locationManager.isProviderEnabled("network");
        return flag && flag1;
    }

    public BDLocation getLocation()
    {
        return location;
    }

    /**
     * A stopped client just gets fresh options and starts again. Otherwise, when there is no
     * client yet or it is already running, it makes sure the listener and client exist, registers
     * the listener, applies options and starts.
     */
    public void restart()
    {
        if(client != null && !client.isStarted())
        {
            applyOptions();
            client.start();
        } else
        {
            if(listener == null)
                listener = new LocationReceiver();
            if(client == null)
                client = new LocationClient(context.getApplicationContext());
            client.registerLocationListener(listener);
            applyOptions();
            client.start();
        }
    }

    /**
     * Restarts a stopped client with fresh options. Otherwise it asks the running client for a
     * fix, which needs start to have created the client.
     */
    public void requestLocation()
    {
        if(client != null && !client.isStarted())
        {
            applyOptions();
            client.start();
        } else
        {
            client.requestLocation();
        }
    }

    /**
     * Saves the context first because applyOptions reads it through isGpsEnabled. Creates the
     * listener and client only when they are missing.
     */
    public void start(Context context1)
    {
        context = context1;
        if(listener == null)
            listener = new LocationReceiver();
        if(client == null)
            client = new LocationClient(context1.getApplicationContext());
        client.registerLocationListener(listener);
        dataAccess = new AppDataAccess(context1);
        locationManager = (LocationManager)context1.getSystemService("location");
        applyOptions();
        client.start();
    }

    /**
     * Only stops a started client; location keeps the last fix.
     */
    public void stop()
    {
        if(client != null && client.isStarted())
            client.stop();
    }

    protected Context context;
    protected AppDataAccess dataAccess;
    protected BDLocation location;
    protected LogSink logger;
    protected LocationReceiver listener;
    protected LocationManager locationManager;
    protected LocationClient client;
    protected String addrType;
    protected int scanSpan;
    protected String coorType;
}

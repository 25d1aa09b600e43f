/*
 * Declares reading a BDLocation and requesting a new location.
 */
package com.cyvaza.date.service.location;

import com.baidu.location.BDLocation;

public interface LocationProvider
{

    public abstract BDLocation getLocation();

    public abstract void requestLocation();
}

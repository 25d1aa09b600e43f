/*
 * Fills the shared cache with city data from the local database, as a runnable, and falls back to
 * locationHelper calls when nothing is stored.
 */
package com.cyvaza.date.service;

import com.cyvaza.date.db.schema.CityTable;

import java.util.List;

class InitCityDataTask
        implements Runnable
{
    final AppInitService service;

    InitCityDataTask(AppInitService paramClientService)
    {
        this.service = paramClientService;
    }

    @Override
    public void run()
    {
        List<CityTable> localList = this.service.cityDao.getCities();
        // An empty city table triggers a fetch for "City"; otherwise the stored rows are converted
        // and cached under "City".
        if (localList.size() == 0) {
            this.service.locationHelper.getLocationForPYSort("City");
        } else {
            this.service.cache.put("City", this.service.locationHelper.convertCityVoForOptionCell(localList));
        }
        String str = this.service.cityDao.getCityRegionData();
        // Null and empty region data both take the fallback branch.
        if ((str != null) && (!str.equals(""))) {
            this.service.cache.put("city_bsg", this.service.locationHelper.parseCityAndRegions(str));
        } else {
            this.service.locationHelper.getUseredLocationData();
        }
    }
}

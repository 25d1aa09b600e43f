/*
 * Forwards a map style change to native code with the owning MapView's handle, skipping it when
 * there is no MapView or the handle is zero.
 */
package com.evrovan.map.mobile.engine.core;

public class MapConfig {

	private MapView mapView;
	
	MapConfig(MapView mapView){
		this.mapView = mapView;
	}
	
    private native void changeStyle(long mapViewId, String styleClass);
    
    public native void setAnnotDensity(double newDensity);
    
	public void changeStyle(String styleClass){
		if(mapView != null && 0L != mapView.mapViewId){
			changeStyle(mapView.mapViewId, styleClass);
		}
    }
}

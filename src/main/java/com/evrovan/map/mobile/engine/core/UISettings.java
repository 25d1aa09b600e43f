package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

/**
 * Each call forwards to the MapView given at construction. Only this package can create it.
 */
public class UISettings{
	private MapView mMapView;
	UISettings(MapView mv){
		mMapView = mv;
	}
	
	/**
	 * 获取罗盘对象，用于设置罗盘的位置、图标，以及控制罗盘是否显示;
	 * @return 罗盘Compass对象
	 */
	public CompassView getCompass(){
		return mMapView.mCompass;
	}
	
	/**
	 * 获取地图手势对象
	 * @return 地图手势对象
	 */
	public MapGesture getMapGesture(){
		return mMapView.getGesture();
	}
	
	/**
	 * 获取比例尺对象，用于设置比例尺的位置，以及控制比例尺是否显示；
	 * @return 比例尺对象
	 */
	public ScaleBar getScaleBar(){
		return mMapView.getScaleBar();
	}
	
	/**
	 * 获取贴图天空盒的高度
	 * @return 天空盒的高度
	 */
	public int getSkyHeight(){
		return mMapView.getCamera().getSkyBoxHeight();
	}
	
	/**
	 * 获取GPS转换按钮对象
	 * @return GPS转换按钮对象
	 */
	public GpsView getGpsView(){
		return mMapView.getGpsView();
	}
	
	
	/**
	 * 设置绘制地图的背景颜色;
	 * @param color 颜色
	 */
	public int setMapBackgroundColor(int color){
		// Returns whatever MapView.setMapBackgroundColor returns.
		return mMapView.setMapBackgroundColor(color);
	}
	
	public void setOverlayMaskColor(int color){
		mMapView.setOverlayMaskColor(color);
	}
	/**
	 * 设置3D贴图天空盒的图片；
	 * @param bitmap 贴图
	 */
	public void setSkyImage(Bitmap bitmap){
		mMapView.setSkyBoxImage(bitmap);
	}
}

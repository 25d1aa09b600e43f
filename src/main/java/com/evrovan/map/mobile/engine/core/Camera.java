/*
 * Java front for a native map camera tied to one MapView. Each per-view getter and setter forwards
 * to a static native method with the view's mapViewId. When the view is null or its id is 0,
 * getters return 0, a default Coordinate or a default Pixel, and setters do nothing. rayScreen and
 * rayGround convert between map coordinates and screen pixels. Native code reports camera changes
 * through the onNative methods, which wrap the new values in an invoker and hand it to the
 * inherited trigerEvent. Density is global and not tied to a view.
 */
package com.evrovan.map.mobile.engine.core;

public class Camera extends EventSource<Camera.ICameraListener> {

	private MapView mapView; 

    private static final String TAG = "ENGINEJNI_Camera";
    /**
     * Density levels run from DENSITY_SUPERHIGH at 0 to DENSITY_LOW at 3, and DENSITY_DEFAULT has
     * the same value as DENSITY_HIGH, 1.
     */
    public static final int DENSITY_SUPERHIGH = 0;
    public static final int DENSITY_HIGH = 1;
    public static final int DENSITY_DEFAULT = DENSITY_HIGH;
    public static final int DENSITY_MIDDLE = 2;
    public static final int DENSITY_LOW = 3;
    
	/**
	 * Callbacks for camera changes to the XY location, the Z location, and rotation about the X
	 * and Z axes.
	 */
	public interface ICameraListener {
		public void onLocationXYChanged(double x, double y);
		public void onLocationZChanged(double z);
		public void onRotateXChanged(double x);
		public void onRotateZChanged(double z);
	}
	
	/**
	 * Adapter with empty bodies, so a listener can extend it and override only the callbacks it
	 * needs.
	 */
	public static class CameraListener implements ICameraListener {
		@Override
		public void onRotateXChanged(double x) {
		}
		@Override
		public void onRotateZChanged(double z) {
		}
		@Override
		public void onLocationXYChanged(double x, double y) {
		}
		@Override
		public void onLocationZChanged(double z) {
		}
	}
	
	/**
	 * Package-private, so instances are created within this package with the MapView whose
	 * mapViewId the per-view calls use.
	 */
	Camera(MapView mapView) {
		this.mapView = mapView;
	}
	
    static {
		// Loads the three native libraries in this order when the class initializes, so the native
		// methods below can be resolved. An Exception is printed and not rethrown.
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("map");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    static native int nativeGetDensity();
    /**
     * Density is static and takes no view id, so it works without any MapView.
     */
    public static int getDensity() {
    	return nativeGetDensity();
    }
    
    static native void nativeSetDensity(int density);
    public static void setDensity(int densityLevel) {
    	nativeSetDensity(densityLevel);
    }

    public double getCurrentLayer() {
    	// A zero mapViewId is treated like a missing view, and 0 is returned without calling
    	// native code. The other getters use the same guard.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetCurrentLayer(mapView.mapViewId);
    }        
    static native double nativeGetCurrentLayer(long mapViewId);
    
    public double getFov() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetFov(mapView.mapViewId);
    }
    static native double nativeGetFov(long mapViewId);
    
    public int getHeightByPixel() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetHeightByPixel(mapView.mapViewId);
    }
    static native int nativeGetHeightByPixel(long mapViewId);
    
    public Coordinate getLocation() {
    	// Without a view this returns a fresh default Coordinate rather than null.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? (new Coordinate()) : nativeGetLocation(mapView.mapViewId);
    }
    static native Coordinate nativeGetLocation(long mapViewId);
    
    public double getPixelGeoHeightForLevel(double level) {
    	// level is a double here, while getRotateXMaxByLevel and reset take a long level.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetPixelGeoHeightForLevel(mapView.mapViewId, level);
    }
    static native double nativeGetPixelGeoHeightForLevel(long mapViewId, double level);    
    
    public double getPixelGeoLength() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetPixelGeoLength(mapView.mapViewId);
    }
    static native double nativeGetPixelGeoLength(long mapViewId);
    
    public double getPixelGeoWidthForLevel(double level) {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetPixelGeoWidthForLevel(mapView.mapViewId, level);
    }
    static native double nativeGetPixelGeoWidthForLevel(long mapViewId, double level);
    
    public double getRotateX() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetRotateX(mapView.mapViewId);
    }
    static native double nativeGetRotateX(long mapViewId);
    
    public double getRotateXMax() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetRotateXMax(mapView.mapViewId);
    }
    static native double nativeGetRotateXMax(long mapViewId);
    
    public double getRotateXMaxByLevel(long level) {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetRotateXMaxByLevel(mapView.mapViewId, level);
    }
    static native double nativeGetRotateXMaxByLevel(long mapViewId, long level);
    
    public double getRotateZ() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetRotateZ(mapView.mapViewId);
    }
    static native double nativeGetRotateZ(long mapViewId);
    
    public double getScaleX() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetScaleX(mapView.mapViewId);
    }
    static native double nativeGetScaleX(long mapViewId);
    
    public double getScaleY() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetScaleY(mapView.mapViewId);
    }
    static native double nativeGetScaleY(long mapViewId);
    
    public Coordinate getScreenCenter() {
    	// Ground point under the screen center. Integer division truncates, so a 1081 by 1921
    	// pixel view samples pixel 540, 960. Without a view both sizes are 0, and rayGround
    	// returns a default Coordinate anyway.
    	return rayGround(getWidthByPixel()/2, getHeightByPixel()/2);
    }
    
    public int getSkyBoxHeight() {
    	// AnnotationView compares each projected pixel y against this value to decide whether its
    	// popup is shown.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetSkyBoxHeight(mapView.mapViewId);
    }
    static native int nativeGetSkyBoxHeight(long mapViewId);
    
    public double getSkyBoxHeightRatio() {
    	// Ratio form of the sky box setting, written through setSkyBoxHeightRatio and returning 0
    	// without a view.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetSkyBoxHeightRatio(mapView.mapViewId);
    }
    static native double nativeGetSkyBoxHeightRatio(long mapViewId);
    
    public double getTileGeoHeightForLevel(double level) {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetTileGeoHeightForLevel(mapView.mapViewId, level);
    }
    static native double nativeGetTileGeoHeightForLevel(long mapViewId, double level);
    
    public double getTileGeoWidthForLevel(double level) {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetTileGeoWidthForLevel(mapView.mapViewId, level);
    }
    static native double nativeGetTileGeoWidthForLevel(long mapViewId, double level);
    
    public int getWidthByPixel() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetWidthByPixel(mapView.mapViewId);
    }
    static native int  nativeGetWidthByPixel(long mapViewId);
    
    public double getZoom() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetZoom(mapView.mapViewId);
    }
    static native double nativeGetZoom(long mapViewId);
    
    public double getZoomMax() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetZoomMax(mapView.mapViewId);
    }
    static native double nativeGetZoomMax(long mapViewId);
	
    public double getZoomMin() {
    	return ( null == mapView || 0 == mapView.mapViewId ) ? 0 : nativeGetZoomMin(mapView.mapViewId);
    }
    static native double nativeGetZoomMin(long mapViewId);	
    
	public void onNativeLocationXYChanged(final double x, final double y) {
		// x and y are final so the anonymous invoker can capture them. The invoker only forwards
		// the captured values to onLocationXYChanged, and dispatching is left to the inherited
		// trigerEvent.
		trigerEvent(new EventListenerInvoker<Camera.ICameraListener>(mapView) {
			@Override
			public void invokeListener(ICameraListener listener) {
				listener.onLocationXYChanged(x	, y);
			}
		});
	}

	public void onNativeLocationZChanged(final double z) {
		// Same pattern as the XY case, carrying only the single Z value to onLocationZChanged.
		trigerEvent(new EventListenerInvoker<Camera.ICameraListener>(mapView) {
			@Override
			public void invokeListener(ICameraListener listener) {
				listener.onLocationZChanged(z);
			}
		});
	}

	public void onNativeRotateXChanged(final double x) {
		trigerEvent(new EventListenerInvoker<Camera.ICameraListener>(mapView) {
			@Override
			public void invokeListener(ICameraListener listener) {
				listener.onRotateXChanged(x);
			}
		});
	}

	public void onNativeRotateZChanged(final double z) {
		trigerEvent(new EventListenerInvoker<Camera.ICameraListener>(mapView) {
			@Override
			public void invokeListener(ICameraListener listener) {
				listener.onRotateZChanged(z);
			}
		});
	}
    
    public Coordinate rayGround(double x, double y) {
    	// x and y are screen pixel positions, and the native call returns the ground Coordinate
    	// for that pixel.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? (new Coordinate()) : nativeRayGround(mapView.mapViewId, x, y);
    }
    public Coordinate rayGround(Pixel p) {
    	// p is dereferenced only when a view exists, so a null Pixel is tolerated without a view
    	// but must not be passed with one.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? (new Coordinate()) : nativeRayGround(mapView.mapViewId, p.getX(), p.getY());
    }
    static native Coordinate nativeRayGround(long mapViewId, double x, double y);
    
    public Pixel rayScreen(double x, double y, double z) {
    	// Projects a map point to a screen Pixel, which AnnotationView does on each layout.
    	// Without a view a default Pixel is returned.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? (new Pixel()) : nativeRayScreen(mapView.mapViewId, x, y, z);
    }
    public Pixel rayScreen(Coordinate c) {
    	// c must be non-null whenever a view exists, and its X, Y and Z are passed to native code
    	// separately.
    	return ( null == mapView || 0 == mapView.mapViewId ) ? (new Pixel()) : nativeRayScreen(mapView.mapViewId, c.getX(), c.getY(), c.getZ());
    }
    static native Pixel nativeRayScreen(long mapViewId, double x, double y, double z);
    
    public void reset(boolean setLevel, long level) {
    	// Like every setter here, this silently does nothing without a native view, so the caller
    	// gets no sign the change was dropped.
    	if ( null != mapView && 0 != mapView.mapViewId ) {
    		nativeReset(mapView.mapViewId, setLevel, level);
    	}
    }
    static native void nativeReset(long mapViewId, boolean setLevel, long level);
    
    public void setFov(double fov) { 
    	if ( null != mapView && 0 != mapView.mapViewId ) {
    		nativeSetFov(mapView.mapViewId, fov);
    	}
    }
    static native void nativeSetFov(long mapViewId, double fov);

    public void setLocation(Coordinate l) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		// l is dereferenced only inside the guard, so a null location is ignored when there is
    		// no view.
    		nativeSetLocation(mapView.mapViewId, l.getX(), l.getY(), l.getZ());
    	}
    }
    static native void nativeSetLocation(long mapViewId, double x, double y, double z);
    
    public void setRotateX(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetRotateX(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetRotateX(long mapViewId, double value);
    
    public void setRotateXMax(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetRotateXMax(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetRotateXMax(long mapViewId, double value);
    
    public void setRotateZ(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetRotateZ(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetRotateZ(long mapViewId, double angle);
    
    public void setScaleX(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetScaleX(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetScaleX(long mapViewId, double value);
    
    public void setScaleY(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetScaleY(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetScaleY(long mapViewId, double value);
    
    public void setSkyBoxHeightRatio(double value) {
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetSkyBoxHeightRatio(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetSkyBoxHeightRatio(long mapViewId, double value);
    
    public void setZoomMax(double value){
    	// The zoom bounds are kept in native code, and getZoomMax and getZoomMin read them back,
    	// returning 0 without a view.
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetZoomMax(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetZoomMax(long mapViewId, double value);

    public void setZoomMin(double value){
    	if ( null != mapView && 0 != mapView.mapViewId ){
    		nativeSetZoomMin(mapView.mapViewId, value);
    	}
    }
    static native void nativeSetZoomMin(long mapViewId, double value);

}

/*
 * Java front end for the map's GPS position marker: each setter and query forwards to a static
 * native method, addressing the marker by the owning MapView's native handle. Each call first
 * checks that the MapView exists and that its mapViewId is non-zero. If either check fails,
 * setters do nothing and the two visibility getters return false. Image setters convert a Bitmap
 * to ARGB_8888 and hand its raw pixel bytes, size and offsets to native code. The two visibility
 * setters also notify Listener objects through the inherited trigerEvent.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

import com.evrovan.map.mobile.engine.utils.BitmapUtils;

import java.nio.ByteBuffer;

public class GpsView extends EventSource<GpsView.Listener> {

	static {
		try{
		    System.loadLibrary("gnustl_shared");
		    System.loadLibrary("map");
		} catch (Exception e){
		    e.printStackTrace();
		}
	}
	
	/**
	 * Its mapViewId is passed as objId to every native call; in this class it is only assigned in
	 * the constructor.
	 */
	private MapView mapView;
	
	GpsView(MapView mapView){
		this.mapView = mapView;
	}
	
    static native void nativeMoveTo(long objId, double x, double y, double z, boolean smooth, long time);
    static native void nativeRotateTo(long objId, double angle, boolean smooth, boolean isNearest, long time);
    
    static native void nativeSetDirection(long objId, double angle);
    static native void nativeSetLocation(long objId, double x, double y, double z);
    static native void nativeSetCircleEdgeColor(long objId, int color);
    static native void nativeSetCircleEdgePixelWidth(long objId,int wdith);
    static native void nativeSetCircleFillColor(long objId, int color);
    static native void nativeSetCircleRediosGeo(long objId,double radios);
    static native void nativeSetCircleRediosPixelMin(long objId,int min);
    
    static native void nativeSetIndicatorArcEdgeColor(long objId,int color);
    static native void nativeSetIndicatorArcEdgeWidth(long objId,int width);
    static native void nativeSetIndicatorArcRadius(long objId,double radius);
    static native void nativeSetIndicatorArcStartAngle(long objId,double radius);
    static native void nativeSetIndicatorArcSweepAngle(long objId,double radius);
    
    static native boolean nativeGetDirectionViewVisable(long objId);
    static native void nativeSetDirectionViewVisable(long objId, boolean visable);
    static native void nativeSetDirectionViewAngle(long objId, double angle);

    /**
     * Image data is tightly packed at 4 bytes per pixel, with the pixel width and height and the
     * offsets; the Java setters send a null array with a 0x0 size.
     */
    static native void nativeSetInternalShadow(long objId, byte[] data, int layoutWidth, int layoutHeight, int offsetX, int offsetY);
    static native void nativeSetDirectionView(long objId, byte[] data, int layoutWidth, int layoutHeight, int offsetX, int offsetY);
    static native void nativeSetDirectionViewShadow(long objId, byte[] data, int layoutWidth, int layoutHeight, int offsetX, int offsetY);

    static native boolean nativeGetPointViewVisable(long objId);
    static native void nativeSetPointViewVisable(long objId, boolean visable);
    
    static native void nativeSetPointView(long objId, byte[] data, int layoutWidth, int layoutHeight, int offsetX, int offsetY);
    static native void nativeSetPointViewShadow(long objId, byte[] data, int layoutWidth, int layoutHeight, int offsetX, int offsetY);
    
    /**
     * Returns false without asking native code when there is no usable map handle, so false can
     * mean either hidden or no map yet.
     */
    public boolean isDirectionViewVisable(){
    	return (mapView != null && 0L != mapView.mapViewId)?nativeGetDirectionViewVisable(mapView.mapViewId):false;
    }
    
    public boolean isPointViewVisable(){
    	return (mapView != null && 0L != mapView.mapViewId)?nativeGetPointViewVisable(mapView.mapViewId):false;
    }
    
    /**
     * target is read only when the handle check passes, so a null target throws only once a native
     * map exists; smooth and time are passed unchanged.
     */
    public void moveTo(Coordinate target, boolean smooth, long time){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeMoveTo(mapView.mapViewId, target.x, target.y, target.z, smooth, time);
		}
    }
    
    public void rotateTo(double target, boolean smooth, boolean nearest, long time){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeRotateTo(mapView.mapViewId, target, smooth, nearest, time);
		}
    }
    
    public void setCircleEdgeColor(int color){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetCircleEdgeColor(mapView.mapViewId, color);
		}
    }
    
    public void setCircleEdgePixelWidth(int width){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetCircleEdgePixelWidth(mapView.mapViewId, width);
		}
    }
    
    public void setCircleFillColor(int color){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetCircleFillColor(mapView.mapViewId, color);
		}
    }
    
    public void setCircleRediosGeo(double radios){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetCircleRediosGeo(mapView.mapViewId, radios);
		}
    }
    
    public void setCircleRediosPixelMin(int min){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetCircleRediosPixelMin(mapView.mapViewId, min);
		}
    }
    
    public void setDirection(double direction){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetDirection(mapView.mapViewId, direction);
		}
    }
    
    /**
     * Converts the bitmap to ARGB_8888 so each pixel is exactly 4 bytes, then copies its pixels
     * into a heap ByteBuffer whose backing array goes to native code. The size sent is the
     * bitmap's own; for example, a 24x24 image gives 2304 bytes. Conversion and copy happen before
     * the handle check, so they run even when the result is then dropped.
     */
    public void setDirectionView(Bitmap bitmap, int width, int height, int offsetX, int offsetY){
    	int w = 0;
    	int h = 0;
    	ByteBuffer buffer = null;
    	if(null != bitmap){
    		bitmap = BitmapUtils.convertToARGB8888(bitmap);
    		w = bitmap.getWidth();
    		h = bitmap.getHeight();
    		
    		// ByteBuffer.allocate gives an array-backed buffer, which is what lets buffer.array()
    		// pass the bytes to native code.
    		buffer = ByteBuffer.allocate(w * h * 4);
    		bitmap.copyPixelsToBuffer(buffer);
    	}
    	if(mapView != null && 0L != mapView.mapViewId){
    		// A null bitmap sends null data with width and height 0.
    		nativeSetDirectionView(mapView.mapViewId, null != buffer?buffer.array():null, w, h, offsetX, offsetY);
		}
    }
    
    /**
     * The float angle is widened to double for the native call.
     */
    public void setDirectionViewAngle(float angle){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetDirectionViewAngle(mapView.mapViewId, angle);
		}
    }
    
    /**
     * Same conversion as setDirectionView, sent to the direction view's shadow; a null bitmap
     * sends null data and a 0x0 size.
     */
    public void setDirectionViewShadow(Bitmap bitmap, int width, int height, int offsetX, int offsetY){
    	int w = 0;
    	int h = 0;
    	ByteBuffer buffer = null;
    	if(null != bitmap){
    		bitmap = BitmapUtils.convertToARGB8888(bitmap);
    		w = bitmap.getWidth();
    		h = bitmap.getHeight();
    		
    		buffer = ByteBuffer.allocate(w * h * 4);
    		bitmap.copyPixelsToBuffer(buffer);
    	}
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetDirectionViewShadow(mapView.mapViewId, null != buffer?buffer.array():null, w, h, offsetX, offsetY);
		}
    }
    
    /**
     * Listeners are notified with the requested value after the native call, and also when that
     * call was skipped for lack of a usable map handle.
     */
    public void setDirectionViewVisable(boolean visable){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetDirectionViewVisable(mapView.mapViewId,visable);
    	}
    	// Copied into a final local so the anonymous Operation can capture it.
    	final boolean isVisableNow = visable;
    	// The Operation handed to the inherited trigerEvent calls onDirectionViewVisableChanged
    	// with the captured value on the Listener it is given.
    	trigerEvent(new Operation<Listener>() {
			public void execute(Listener l) {
				l.onDirectionViewVisableChanged(isVisableNow);
			}
		});
    }
    
    public void setIndicatorArcEdgeColor(int color){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetIndicatorArcEdgeColor(mapView.mapViewId, color);
		}
    }
    
    public void setIndicatorArcEdgeWidth(int width){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetIndicatorArcEdgeWidth(mapView.mapViewId, width);
		}
    }
    
    /**
     * The indicator-arc radius and angle setters take floats and widen them to double for native
     * code.
     */
    public void setIndicatorArcRadius(float radius){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetIndicatorArcRadius(mapView.mapViewId, radius);
		}
    }
    
    public void setIndicatorArcStartAngle(float angle){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetIndicatorArcStartAngle(mapView.mapViewId, angle);
		}
    }
    
    public void setIndicatorArcSweepAngle(float angle){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetIndicatorArcSweepAngle(mapView.mapViewId, angle);
		}
    }
    
    /**
     * Same pixel conversion as the other image setters, but width and height are read back from
     * the converted bitmap in the call itself; with a null bitmap both are 0 and the data is null.
     */
    public void setInternalViewShadow(Bitmap bitmap, int width, int height, int offsetX, int offsetY){
    	ByteBuffer buffer = null;
    	if(null != bitmap){
    		bitmap = BitmapUtils.convertToARGB8888(bitmap);
    		buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
    		bitmap.copyPixelsToBuffer(buffer);
    	}
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetInternalShadow(mapView.mapViewId, null != buffer?buffer.array():null, null != bitmap?bitmap.getWidth():0, null != bitmap?bitmap.getHeight():0, offsetX, offsetY);
		}
    }
    
    public void setLocation(Coordinate target){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetLocation(mapView.mapViewId, target.x, target.y, target.z);
		}
    }
    
    /**
     * Copies 4 bytes per pixel as setDirectionView does; for example, a 48x48 image gives 9216
     * bytes. The data argument tests bitmap rather than buffer, which gives the same result
     * because buffer is set exactly when bitmap is non-null.
     */
    public void setPointView(Bitmap bitmap, int width, int height, int offsetX, int offsetY){
    	int w = 0;
    	int h = 0;
    	ByteBuffer buffer = null;
    	if(null != bitmap){
    		bitmap = BitmapUtils.convertToARGB8888(bitmap);
    		w = bitmap.getWidth();
    		h = bitmap.getHeight();
    		
    		buffer = ByteBuffer.allocate(w * h * 4);
    		bitmap.copyPixelsToBuffer(buffer);
    	}
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetPointView(mapView.mapViewId, null != bitmap?buffer.array():null, w, h, offsetX, offsetY);
		}
    }
    
    /**
     * Same conversion as setPointView, sent to the point view's shadow.
     */
    public void setPointViewShadow(Bitmap bitmap, int width, int height, int offsetX, int offsetY){
    	int w = 0;
    	int h = 0;
    	ByteBuffer buffer = null;
    	if(null != bitmap){
    		bitmap = BitmapUtils.convertToARGB8888(bitmap);
    		w = bitmap.getWidth();
    		h = bitmap.getHeight();
    		
    		buffer = ByteBuffer.allocate(w * h * 4);
    		bitmap.copyPixelsToBuffer(buffer);
    	}
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetPointViewShadow(mapView.mapViewId, null != buffer?buffer.array():null, w, h, offsetX, offsetY);
		}
    }
    
    /**
     * As with setDirectionViewVisable, listeners hear the requested value whether or not the
     * native call ran.
     */
    public void setPointViewVisable(boolean visable){
    	if(mapView != null && 0L != mapView.mapViewId){
    		nativeSetPointViewVisable(mapView.mapViewId,visable);
    	}
    	final boolean isVisableNow = visable;
    	trigerEvent(new Operation<Listener>() {
			public void execute(Listener l) {
				l.onPointViewVisableChanged(isVisableNow);
			}
		});
    }
    

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the events it needs; visible
     * is the value given to the setter, not one read back from native code.
     */
    public static class Listener{
    	public void onPointViewVisableChanged(boolean visible){}
    	
    	public void onDirectionViewVisableChanged(boolean visible){}
    }
}

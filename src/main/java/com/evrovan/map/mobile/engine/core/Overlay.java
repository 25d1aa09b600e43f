/*
 * Base class for overlays that ties a Java object to its native handle and its OverlayLayer.
 * Native calls go through the layer's map view id and this overlay's layer index. Each is skipped
 * while either the handle or the layer is missing. Clicks are wrapped as a Coordinate and
 * delivered to listeners on the UI thread.
 */
package com.evrovan.map.mobile.engine.core;

import android.util.Log;

public class Overlay extends EventSource<Overlay.Listener> {
    /**
     * Shared by all overlays; it records the highest order ever set and never decreases.
     */
    private static int maxOrder = Integer.MIN_VALUE;

    public static int getMaxOrder() {
        return maxOrder;
    }

    public Bound getBound() {
        // The fields are read once into locals, so the check and the native call use the same
        // values.
        OverlayLayer ol = overlayLayer;
        long sdk_olid = nativeOverlayPtr;
        int layer = this.layer;
        // Returns null until the overlay has both a native handle and a layer.
        if (0 == sdk_olid || ol == null)
            return null;
        return nativeGetBound(ol.mapView.mapViewId, layer, sdk_olid);
    }

    public int getOrder() {
        return order;
    }

    public void invalidate() {
        if (0 == nativeOverlayPtr || overlayLayer == null)
            return;
        nativeInvalidate(overlayLayer.mapView.mapViewId, layer, nativeOverlayPtr);
    }

    public void onNativeTrigerClick(double x, double y, double z) {
        Log.d("javaOverlay", this.getClass().getName() + " is clicked at "+ x + "," + y + "," + z);
        final Coordinate coordinate = new Coordinate(x, y, z);
        // Listener delivery is posted to the UI thread, so this method returns before any listener
        // runs.
        MapView.runOnUIThread(new Runnable() {
            public void run() {
                trigerEvent(new OverlayClickTriger(coordinate));
            }
        });
    }

    public void setOrder(int order) {
        this.order = order;
        // The order is recorded, and maxOrder updated, even when the native update below is
        // skipped.
        if (order > maxOrder)
            maxOrder = order;

        OverlayLayer ol = overlayLayer;
        long sdk_olid = nativeOverlayPtr;
        int layer = this.layer;
        if (0 == sdk_olid || ol == null)
            return;
        nativeSetOrder(ol.mapView.mapViewId, layer, sdk_olid, order);
    }

    static native Bound nativeGetBound(long mapView, int layer, long overlayId);

    static native void nativeInvalidate(long mapView, int layer, long overlayId);

    static native void nativeSetOrder(long mapView, int layer, long overlayId, int order);
    
    OverlayLayer overlayLayer;
    long nativeOverlayPtr = 0;
    /**
     * Stays at Integer.MIN_VALUE until setOrder is called.
     */
    private int order = Integer.MIN_VALUE;
    public Object attach;
	public int annotConflictType;
	int layer = 0;

    public interface Listener {
        public void onClick(Coordinate coordinate);
    }
}

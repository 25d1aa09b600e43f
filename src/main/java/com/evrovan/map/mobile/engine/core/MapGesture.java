/*
 * Bridges map touch gestures between Java and a native map engine, using the owning MapView's
 * mapViewId as the handle for every native call. Raw touches enter through touchDown, touchMove
 * and touchUp. Each forwards the touch to native when the handle is nonzero, then notifies the
 * listeners through trigerEvent. The onNative* methods pass gesture events out over the inherited
 * listeners collection, and the setters change native gesture options. Listener gives no-op
 * defaults, so a caller overrides only the callbacks it needs.
 */
package com.evrovan.map.mobile.engine.core;

public class MapGesture extends EventSource<MapGesture.IListener>{
    /**
     * Its mapViewId is the native handle, and 0 means there is no native map; every native call in
     * this class is guarded by a null-and-zero check on it.
     */
    private MapView mapView;

    /**
     * Package-private, so instances are created only by code in this package that already holds
     * the MapView.
     */
    MapGesture(MapView mapView) {
        super();
        this.mapView = mapView;
    }

    /**
     * Every native entry point takes the map view handle as its first argument.
     */
    static native boolean nativeIsTouching(long pMapView);
    static native void nativeSetEnableRotateX(long pMapView, boolean enableRotateX);
    static native void nativeSetEnableRotateZ(long pMapView, boolean enableRotateZ);
    static native void nativeSetEnableZoom(long pMapView, boolean enableZoom);
    static native void nativeSetEnableZoomCenter(long pMapView, boolean enableZoomCenter);
    static native void nativeSetRotateXMax(long pMapView, double xRotateMax);
    static native void nativeSetZoomCenter(long pMapView, int x, int y);
    static native void nativeTouchDown(long pMapView, int x, int y, int nTouch);
    static native void nativeTouchMove(long pMapView, int x, int y, int nTouch);
    static native void nativeTouchUp(long pMapView, int x, int y, int nTouch);

    /**
     *  地图手势 ： 判断是否在拖动地图
     *
     *  \return 是否在拖动地图
     */
    public boolean isTouching(){
        // Returns false instead of asking native when there is no map view or its handle is 0.
        if(mapView == null || 0 == mapView.mapViewId) return false;
        return nativeIsTouching(mapView.mapViewId);
    }

    /**
     *  地图手势 ： 单击
     *
     *  \param x : 单击点x坐标
     *  \param y : 单击点y坐标
     *  \return 始终为 false
     */
    public boolean onNativeClick(final int x, final int y) {
        // The listener loop is posted to the UI thread, so this method returns before any listener
        // runs. The first listener returning true stops the loop, and later listeners never see
        // that click.
        MapView.runOnUIThread(new Runnable(){
            public void run(){
                for (IListener listener : listeners) {
                    if(listener.onClick(x, y)) return;
                }
            }
        });
        // Always false, because listener results are produced later on the UI thread and cannot
        // reach this return value.
        return false;
    }

    /**
     *  地图手势 ： 拖动
     *
     *  \param x : 触摸点X坐标
     *  \param y : 触摸点Y坐标
     *  \param nTouch : 触摸点个数
     */
    public boolean onNativeDrag(int x, int y, int nTouch, double orient, double dist) {
        // Unlike onNativeClick, this runs on the calling thread and every listener is called.
        boolean retVal = false;
        for (IListener listener : listeners) {
            // The listener call is placed before || retVal so short-circuiting never skips it. For
            // example, results false, true, false give retVal false, true, true, and all three
            // listeners run.
            retVal = listener.onDrag(x, y, nTouch, orient, dist) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 拖动开始
     *
     *  \param nTouch : 触摸点个数
     *  \param x : x 触控时的x坐标
     *  \param y : y 触控时的y坐标
     */
    public boolean onNativeDragInit(int x, int y, int nTouch) {
        // Same any-true fold as onNativeDrag: all listeners run, and the result is true if any
        // returned true.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onDragInit(x, y, nTouch) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 拖动结束
     */
    public boolean onNativeDragOver() {
        // Same fold over all listeners; false when there are none.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onDragOver() || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 沿方位角方向的惯性滑屏
     *
     *  \param initSpeed : 初始速度
     *  \param startAz : 滑屏方位角
     *  \return 是否有监听器处理了滑屏
     */
    public boolean onNativeFling(double startAz, double initSpeed) {
        // Same fold: true if any listener returned true from onFling.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onFling(startAz, initSpeed) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 结束惯性滑屏
     */
    public void onNativeFlingOver() {
        // Notification only, so no result is collected and each listener is called in order.
        for (IListener listener : listeners) {
            listener.onFlingOver();
        }
    }

    /**
     *  地图手势 ： 长按屏幕
     *
     *  \param x : 长按直接x坐标
     *  \param y : 长按直接y坐标
     *  \return 是否有监听器处理了长按
     */
    public boolean onNativeLongClick(int x, int y) {
        // Same any-true fold over all listeners.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onLongClick(x, y) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 多指点击
     *
     *  \param x : 触摸点X坐标
     *  \param y : 触摸点Y坐标
     *  \param nTouch : 触摸点个数
     */
    public boolean onNativeMutiFingerClick(int x, int y, int nTouch) {
        // Same any-true fold over all listeners.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onMutiFingerClick(x, y, nTouch) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 双击，多击
     *
     *  \param x : x 触控时的x坐标
     *  \param y : y 触控时的y坐标
     *  \param nClick : 点击次数
     */
    public boolean onNativeMutiTimeClick(int x, int y, int nClick) {
        // Same any-true fold, with nClick passed through unchanged.
        boolean retVal = false;
        for (IListener listener : listeners) {
            retVal = listener.onMutiTimeClick(x, y, nClick) || retVal;
        }
        return retVal;
    }

    /**
     *  地图手势 ： 是否允许手势改变Map X轴方向
     *
     *  \param bRotateX : YES,允许. NO,禁止.
     */
    public void setEnableRotateX(boolean bRotateX) {
        // With no native map the value is dropped rather than stored, so a setting made before the
        // map exists does not take effect later. The other setters below behave the same way.
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetEnableRotateX(mapView.mapViewId, bRotateX);
    }

    /**
     *  地图手势 ： 是否允许手势改变Map Z轴方向
     *
     *  \param bRotateZ : YES,允许. NO,禁止.
     */
    public void setEnableRotateZ(boolean bRotateZ) {
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetEnableRotateZ(mapView.mapViewId, bRotateZ);
    }

    /**
     *  地图手势 ： 是否允许手势缩放
     *
     *  \param bZoom : YES,允许. NO,禁止.
     */
    public void setEnableZoom(boolean bZoom) {
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetEnableZoom(mapView.mapViewId, bZoom);
    }

    /**
     *  地图手势 ： 是否允许手势改变以屏幕中心作为缩放中心
     *
     *  \param enableZoom : YES,允许. NO,禁止.
     */
    public void setEnableZoomCenter(boolean enableZoom) {
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetEnableZoomCenter(mapView.mapViewId, enableZoom);
    }

    /**
     *  地图手势 ： 设置X轴最大角度
     *
     *  \param xRotateMax : X轴最大角度
     */
    public void setRotateXMax(double xRotateMax) {
        // The angle is passed to native unchecked; no range is enforced on the Java side.
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetRotateXMax(mapView.mapViewId, xRotateMax);
    }

    /**
     *  地图手势 ： 设置以屏幕的一个点为缩放中心
     *
     *  \param x : x坐标
     *  \param y : y坐标
     */
    public void setZoomCenter(int x, int y) {
        // Pixel coordinates are passed straight to native.
        if(mapView == null || 0 == mapView.mapViewId) return ;
        nativeSetZoomCenter(mapView.mapViewId, x, y);
    }

    /**
     *  地图手势 ： 向mapbase传递点击点, 触摸屏接口。
     *
     *  \param x 点击点的x坐标
     *  \param y 点击点的y坐标
     *  \param nTouch 触摸点个数
     */
    public void touchDown(int x, int y, int nTouch){
        // The native forward comes first and is skipped without a handle, but listeners below are
        // still notified in either case.
        if(mapView != null && 0 != mapView.mapViewId) {
            nativeTouchDown(mapView.mapViewId, x, y, nTouch);
        }
        // The anonymous Triger captures x, y and nTouch, which are effectively final, for the
        // listener call.
        this.trigerEvent(new EventSource.Triger<MapGesture.IListener>() {
            @Override
            public void triger(IListener listener) {
                listener.onTouchDown(x, y, nTouch);
            }
        });
    }

    /**
     *  地图手势 ： 向mapbase传递点击点, 触摸屏接口。
     *
     *  \param x 点击点的x坐标
     *  \param y 点击点的y坐标
     *  \param nTouch 触摸点个数
     */
    public void touchMove(int x, int y, int nTouch){
        // Same order as touchDown: native first if a handle exists, then listeners.
        if(mapView != null && 0 != mapView.mapViewId) {
            nativeTouchMove(mapView.mapViewId, x, y, nTouch);
        }
        this.trigerEvent(new Triger<IListener>() {

            @Override
            public void triger(IListener listener) {
                listener.onTouchMove(x, y, nTouch);
            }
        });
    }

    /**
     *  地图手势 ： 向mapbase传递点击点, 触摸屏接口。
     *
     *  \param x 点击点的x坐标
     *  \param y 点击点的y坐标
     *  \param nTouch 触摸点个数
     */
    public void touchUp(int x, int y, int nTouch){
        // Same order as touchDown: native first if a handle exists, then listeners.
        if(mapView != null && 0 != mapView.mapViewId) {
            nativeTouchUp(mapView.mapViewId, x, y, nTouch);
        }
        this.trigerEvent(new Triger<IListener>() {

            @Override
            public void triger(IListener listener) {
                listener.onTouchUp(x, y, nTouch);
            }
        });
    }

    /**
     * For onClick, true ends delivery to later listeners. For the other boolean callbacks, true is
     * ORed into the value the onNative* method returns. The void callbacks are plain
     * notifications.
     */
    public static interface IListener {
        public boolean onClick(int x, int y);
        public boolean onDrag(int x, int y, int nTouch, double orient, double dist);
        public boolean onDragInit(int x, int y, int nTouch);
        public boolean onDragOver();
        public boolean onFling(double startAz, double initSpeed);
        public void onFlingOver();
        public boolean onLongClick(int x, int y);
        public boolean onMutiFingerClick(int x, int y, int nTouch);
        public boolean onMutiTimeClick(int x, int y, int nClick) ;
        public void onTouchDown(int x, int y, int nTouch);
        public void onTouchMove(int x, int y, int nTouch);
        public void onTouchUp(int x, int y, int nTouch);
    }

    /**
     * Every boolean callback returns false, so a subclass claims no event it does not override.
     */
    public static class Listener implements IListener {
        public boolean onClick(int x, int y) { return false;}
        public boolean onDrag(int x, int y, int nTouch, double orient,
                double dist) {return false;}
        public boolean onDragInit(int x, int y, int nTouch) {return false;}
        public boolean onDragOver() {return false;};
        public boolean onFling(double startAz, double initSpeed) {return false;};
        public void onFlingOver() {};
        public boolean onLongClick(int x, int y) {return false;};
        public boolean onMutiFingerClick(int x, int y, int nTouch) {return false;};
        public boolean onMutiTimeClick(int x, int y, int nClick) {return false;};
        public void onTouchDown(int x, int y, int nTouch) {};
        public void onTouchMove(int x, int y, int nTouch) {};
        public void onTouchUp(int x, int y, int nTouch) {};
    }
}

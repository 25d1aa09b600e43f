/*
 * Drives camera animations of one MapView through static native methods: moving, zooming and
 * rotating about the X and Z axes, plus state queries. Each animation starter stores an optional
 * AnimationListener for its kind of animation and calls native code with the map view's handle.
 * The public onNative* callbacks either forward to the MapView or fire and clear the stored
 * listener. Boolean overloads turn smooth=false into a zero duration and use
 * AnimationType.DEFALUT_SPEED. The constructor registers this instance with nativeCreate, and
 * finalize calls nativeFree.
 */
package com.evrovan.map.mobile.engine.core;

import com.evrovan.map.mobile.engine.framework.Log;
import com.evrovan.map.mobile.engine.utils.ThreadUtils;

public class MapController {

	static {
		try{
		    System.loadLibrary("gnustl_shared");
		    System.loadLibrary("map");
		} catch (Exception e){
		    e.printStackTrace();
		}
	}
	
	private MapView mapView;
	/**
	 * One pending listener per animation kind; starting another animation of the same kind
	 * overwrites it, and an earlier listener still pending is dropped. zoomIn, zoomOut and zoomTo
	 * all share zoomToListener.
	 */
	private AnimationListener moveToListener = null;
	private AnimationListener zoomToListener = null;
	private AnimationListener rotateZToListener = null;
	private AnimationListener rotateXToListener = null;
	
	 /**
	  * Receives this controller; called once per instance from the constructor.
	  */
	 static native void nativeCreate(MapController javaController);
	    
	 static native void nativeFree();
	    
	 static native boolean nativeZoomToAnimation(long mapViewId, double targetLayer, int aniType, long time);
	 static native boolean nativeMoveToAnimation(long mapViewId, double targetx, double targety, double targetz, double anchorx, double anchory, int aniType, long time);
	 
	 static native boolean nativeFlyTo(long mapViewId, double targetx, double targety, double targetz, double anchorx, double anchory, boolean isNeedAni, long time);
	 
	 static native boolean nativeRotateZToAnimation(long mapViewId, double targetAngle, boolean clockWise, int aniType, long time);
	 static native boolean nativeRotateXToAnimation(long mapViewId, double targetAngle, int aniType, long time);
	 
	 static native boolean nativeIsOccupy(long mapViewId);
	 static native void nativeOccupyBefore(long mapViewId);
	 static native void nativeOccupyAfter(long mapViewId);
	 
	 static native boolean nativeIsAnimating(long mapViewId);
	 static native boolean nativeIsMoving(long mapViewId);
	 static native boolean nativeIsFlying(long mapViewId);
	 static native boolean nativeIsZooming(long mapViewId);
	 static native boolean nativeIsRotatingZ(long mapViewId);
	 static native boolean nativeIsRotatingX(long mapViewId);
	MapController(MapView mapView){
		Log.d("EngineMapController", "MapController()");
		this.mapView = mapView;		
		nativeCreate(this);
	}
	
	/**
	 * nativeFree runs only from here, that is, whenever the garbage collector finalizes this
	 * controller.
	 */
	@Override
	protected void finalize() {
		Log.d("EngineMapController", "finalize()");
		nativeFree();
	}
	
	public interface AnimationListener{
		public void notifyAnimationFinished();
	}

	/**
	 * Values for the aniType argument of the native animation calls; DEFALUT_SPEED is what every
	 * boolean convenience overload passes.
	 */
	public static interface AnimationType {
        /** 恒速 */
        public static final int CONSTANT_SPEED                  = 0;
        /** 先快后慢 */
        public static final int FAST_THEN_SLOW                  = 1;
        /** 越来越快 */
        public static final int MORE_AND_MORE_FASTER            = 2;
        /** 指数递减越来越慢 */
        public static final int MORE_AND_MORE_SLOWER_POWER      = 3;
        /** sin型 */
        public static final int MORE_AND_MORE_SLOWER_SIN        = 4;
        /** 默认动画 */
        public static final int DEFALUT_SPEED                  = 999;
	}
	
	/**
	 * The state queries and the occupy calls pass mapViewId straight to native code without the
	 * null or zero check used by the animation starters, so they need a non-null mapView.
	 */
	public boolean isAnimating() {
		return nativeIsAnimating(mapView.mapViewId);
	}
	
	public boolean isFlying() {
		return nativeIsFlying(mapView.mapViewId);
	}
	
	public boolean isMoving() {
		return nativeIsMoving(mapView.mapViewId);
	}
	
	public boolean isOccupy() {
        return nativeIsOccupy(mapView.mapViewId);
    }
	
	public boolean isRotatingX() {
		return nativeIsRotatingX(mapView.mapViewId);
	}
	
	public boolean isRotatingZ() {
		return nativeIsRotatingZ(mapView.mapViewId);
	}
	
	public boolean isZooming() {
		return nativeIsZooming(mapView.mapViewId);
	}
	
    /**
     * Stores l before the handle check, so l stays pending even when nothing reaches native code.
     * The method returns false in that case, otherwise whatever the native call returns.
     */
    public boolean moveTo(Coordinate targetCenter, Pixel anchor, int animationType, long animationDuration, AnimationListener l) {
		Log.d("EngineMapController", "moveTo => target:" + targetCenter + " anchor:" + anchor + " animationType:" + animationType + " time:" + animationDuration);
        // Only in debug mode is the caller's stack trace added to the log.
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        moveToListener = l;

        return (mapView != null && 0L != mapView.mapViewId) ? nativeMoveToAnimation(mapView.mapViewId, targetCenter.getX(), targetCenter.getY(), targetCenter.getZ(), anchor.getX(), anchor.getY(), animationType, animationDuration) : false;
    }
    
    /**
     * 移动地图
     * @param targetCenter 目标屏幕中点
     * @param anchor 移动的焦点
     * @param useSmoothAnimation 是否使用平滑动画
     * @param animationDuration 动画时长（毫秒）
     */
    public boolean moveTo(Coordinate targetCenter, Pixel anchor, boolean useSmoothAnimation, long animationDuration) {
		Log.d("EngineMapController", "moveTo => target:" + targetCenter + " anchor:" + anchor + " smooth:" + useSmoothAnimation + " time:" + animationDuration);
        // Always delegates, so the stored moveTo listener becomes null; for example, smooth=false
        // with 500 ms sends duration 0.
        return this.moveTo(targetCenter, anchor, AnimationType.DEFALUT_SPEED, useSmoothAnimation ? animationDuration : 0, null);
    }
    
    public void occupyAfter() {
        nativeOccupyAfter(mapView.mapViewId);
    }
    
    public void occupyBefore() {
        nativeOccupyBefore(mapView.mapViewId);
    }
    
    /*******************************回调*********************************/
    
    /**
     * 动画开始回调
     * */
    public void onNativeAnimationBegin() {
        Log.d("EngineMapController", "onNativeAnimationBegin");
        // Forwarded only when a MapView is attached; these three forwarding callbacks do not touch
        // the stored listeners.
        if (mapView != null) {
                mapView.onNativeAnimationBegin();
        }
    }
    
    /**
     * 动画结束回调
     * */
    public void onNativeAnimationEnd() {
        Log.d("EngineMapController", "onNativeAnimationEnd");
        if (mapView != null) {
                mapView.onNativeAnimationEnd();
        }
    }
    
    /**
     * 到终点过程中回调
     * */
    public void onNativeCameraPostionChanging() {
        Log.d("EngineMapController", "onNativeCameraPostionChanging");
        if (mapView != null) {
                mapView.onNativeCameraPostionChanging();
        }
    }

    /**
     * 动画结束回调
     * */
    public void onNativeMoveToFinish(boolean successfully) {
        Log.d("EngineMapController", "onNativeMoveToFinish(), moveToListener = " + moveToListener);
        // Fires the listener at most once, clearing it before the call; the successfully flag is not passed
        // on.
        if (moveToListener != null) {
                AnimationListener listener = moveToListener;
                moveToListener = null;
                listener.notifyAnimationFinished();
        }
    }

    /**
     * 动画结束回调
     * */
    public void onNativeRotateXToFinish(boolean successfully) {
        Log.d("EngineMapController", "onNativeRotateXToFinish(), rotateXToListener = " + rotateXToListener);
        // Clearing the field before the call means a listener that starts a new X rotation from
        // its callback keeps its new listener instead of having it wiped; the successfully flag is
        // ignored here too.
        if (rotateXToListener != null) {
                AnimationListener listener = rotateXToListener;
                rotateXToListener = null;
                listener.notifyAnimationFinished();
        }
    }

    /**
     * 动画结束回调
     * */
    public void onNativeRotateZToFinish(boolean successfully) {
        Log.d("EngineMapController", "onNativeRotateZToFinish(), rotateZToListener = " + rotateZToListener);
        // Same fire-once, clear-before-call pattern as the other finish callbacks.
        if (rotateZToListener != null) {
                AnimationListener listener = rotateZToListener;
                rotateZToListener = null;
                listener.notifyAnimationFinished();
        }
    }
    
    /**
     * 滑动结束回调
     * */
    public void onNativeSlideFinish() {
        // Only logs; no listener is kept for slides.
        Log.d("EngineMapController", "onNativeSlideFinish()");
    }
    
    /**
     * 动画结束回调
     * */
    public void onNativeZoomToFinish(boolean successfully) {
        Log.d("EngineMapController", "onNativeZoomToFinish(), zoomToListener = " + zoomToListener);
        // One callback serves zoomIn, zoomOut and zoomTo because they share zoomToListener.
        if (zoomToListener != null) {
                AnimationListener listener = zoomToListener;
                zoomToListener = null;
                listener.notifyAnimationFinished();
        }
    }
    
    public boolean rotateXTo(double targetRotationX, int animationType, long animationDuration, AnimationListener l) {
        Log.d("EngineMapController", "rotateXTo => targetRotate:" + targetRotationX + " animationType:" + animationType + " time:" + animationDuration + " l:" + l);
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        // As with moveTo, the listener is stored before the handle check.
        rotateXToListener = l;

        return (mapView != null && 0L != mapView.mapViewId) ? nativeRotateXToAnimation(mapView.mapViewId, targetRotationX, animationType, animationDuration) : false;
    }
    
    public boolean rotateXTo(double targetRotationX, boolean isAnimated, long animationDuration) {
        Log.d("EngineMapController", "rotateXTo => targetRotate:" + targetRotationX + " smooth:" + isAnimated + " time:" + animationDuration);
        long targetAnimationDuration = isAnimated ? animationDuration : 0;
        // Checks the handle itself, so with no usable map the delegate is not called and
        // rotateXToListener keeps its earlier value; otherwise it is replaced with null.
        return (mapView != null && 0L != mapView.mapViewId) ? this.rotateXTo(targetRotationX, AnimationType.DEFALUT_SPEED, targetAnimationDuration, null) : false;
    }
    
    /**
     * isClockwise is passed as the native clockWise argument.
     */
    public boolean rotateZTo(double targetRotationZ, boolean isClockwise, int animationType, long animationDuration, AnimationListener l) {
        Log.d("EngineMapController", "rotateZTo => targetRotate:" + targetRotationZ + " nearest:" + isClockwise + " animationType:" + animationType + " time:" + animationDuration + " l:" + l);
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        rotateZToListener = l;

        return (mapView != null && 0L != mapView.mapViewId) ? nativeRotateZToAnimation(mapView.mapViewId, targetRotationZ, isClockwise, animationType, animationDuration) : false;

    }
    
    public boolean rotateZTo(double targetRotationZ, boolean isAnimated, boolean isClockwise, long animationDuration) {
        Log.d("EngineMapController", "rotateZTo => targetRotate:" + targetRotationZ + " smooth:" + isAnimated + " nearest:" + isClockwise + " time:" + animationDuration);
        long targetAnimationDuration = isAnimated ? animationDuration : 0;
        // Same pattern as the boolean rotateXTo: duration 0 when not animated, and the listener is
        // left as it was when the handle check fails.
        return (mapView != null && 0L != mapView.mapViewId) ? this.rotateZTo(targetRotationZ, isClockwise, AnimationType.DEFALUT_SPEED , targetAnimationDuration, null) : false;
    }
    
    /**
     * 级别放大1级
     */
    public boolean zoomIn(int animationType, long animationDuration, AnimationListener l) {
		Log.d("EngineMapController", "zoomIn => animationType:" + animationType + " time:" + animationDuration + " l:" + l);
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        zoomToListener = l;

        // Targets a whole level, Math.round of the current layer plus 1: 12.4 gives 13.4 and
        // rounds to 13, while 12.6 gives 13.6 and rounds to 14.
        return (mapView != null && 0L != mapView.mapViewId) ? nativeZoomToAnimation(mapView.mapViewId, Math.round(mapView.getCamera().getCurrentLayer() + 1.0), animationType, animationDuration) : false;
    }
    
    /**
     * 级别放大1级
     * @param smooth 是否平滑
     */
    public boolean zoomIn(boolean smooth, long animationDuration) {
		Log.d("EngineMapController", "zoomIn => smooth:" + smooth + " time:" + animationDuration);
        // smooth=false sends duration 0, and passing null clears any pending zoom listener.
        return this.zoomIn(AnimationType.DEFALUT_SPEED, smooth ? animationDuration : 0, null);
    }
    
    /**
     * 级别缩小1级
     */
    public boolean zoomOut(int animationType, long animationDuration, AnimationListener l) {
		Log.d("EngineMapController", "zoomOut => animationType:" + animationType + " time:" + animationDuration + " l:" + l);
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        zoomToListener = l;

        // Rounds the current layer minus 1 to a whole level: 12.4 gives 11.4, rounded to 11, and
        // 12.6 gives 11.6, rounded to 12, only 0.6 below the start.
        return (mapView != null && 0L != mapView.mapViewId) ? nativeZoomToAnimation(mapView.mapViewId, Math.round(mapView.getCamera().getCurrentLayer() - 1.0), animationType, animationDuration) : false;
    }
    
    /**
     * 级别缩小1级
     * @param smooth 是否平滑
     */
    public boolean zoomOut(boolean smooth, long animationDuration) {
		Log.d("EngineMapController", "zoomOut => smooth:" + smooth + " time:" + animationDuration);
        return this.zoomOut(AnimationType.DEFALUT_SPEED, smooth ? animationDuration : 0, null);
    }
    
    /**
     * 地图缩放
     * @param zoomLevel 目标级别
     * @param animationType 动画类型
     * @param animationDuration 动画时长
     */
    public boolean zoomTo(double zoomLevel, int animationType, long animationDuration, AnimationListener l) {
		Log.d("EngineMapController", "zoomTo => animationType:" + animationType + " time:" + animationDuration + " l:" + l);
        if (MapView.isDebug()) {
                Log.d("EngineMapController", ThreadUtils.currentStackTrace());
        }

        zoomToListener = l;

        // zoomLevel is passed unrounded, unlike in zoomIn and zoomOut.
        return (mapView != null && 0L != mapView.mapViewId) ? nativeZoomToAnimation(mapView.mapViewId, zoomLevel, animationType, animationDuration) : false;
    }
    
    /**
     * 地图缩放
     * @param zoomLevel 目标级别
     * @param smooth 是否使用平滑动画
     * @param animationDuration 动画时长
     */
    public boolean zoomTo(double zoomLevel, boolean smooth, long animationDuration) {
		Log.d("EngineMapController", "zoomTo => targetLayer:" + zoomLevel + " smooth:" + smooth + " time:" + animationDuration);
        return this.zoomTo(zoomLevel, AnimationType.DEFALUT_SPEED, smooth ? animationDuration : 0, null);
    }

}

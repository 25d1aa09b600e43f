/*
 * Renders the map on a GLSurfaceView in on-demand mode and serves blocking screenshot requests.
 * onSurfaceChanged sizes the native map and calls MapView.init. Each onDrawFrame draws natively
 * and requests another frame while native code reports that drawing should continue. It then
 * fulfils pending captures and notifies draw listeners. captureInternal queues a callback under
 * captureLock and waits on a condition that onDrawFrame signals after delivering the bitmap.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MapGLRender implements GLSurfaceView.Renderer {

	static {
		try{
		    System.loadLibrary("gnustl_shared");
		    System.loadLibrary("protobuf");
		    System.loadLibrary("map");
		} catch (Exception e){
		    e.printStackTrace();
		}
	}
	
	MapView mapView;
	
	public MapGLRender(MapView mapView){
		this.mapView = mapView;
		// setRenderer must come before setRenderMode, which GLSurfaceView only accepts once a
		// renderer is set.
		this.mapView.getGLSurfaceView().setRenderer(this);
		this.mapView.getGLSurfaceView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	//是否是第一次绘制
	private boolean firstFrame = true;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		MapView.nativeSetSize(mapView.mapViewId, width, height);
		
		mapView.init();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		boolean continueDraw = MapView.nativeDraw(mapView.mapViewId);
		
		captureLock.lock();
		if (!captureRequests.isEmpty()) {
			// All queued requests share one RGB_565 bitmap at 2 bytes per pixel; if nativeCapture
			// returns null they stay queued and their callers wait for a later frame.
			BitmapData data = MapView.nativeCapture(mapView.mapViewId);
			if (data != null) {
				ByteBuffer bb = ByteBuffer.wrap(data.getData());
				Bitmap bmp = Bitmap.createBitmap(data.getWidth(), data.getHeight(), Bitmap.Config.RGB_565);
				bmp.copyPixelsFromBuffer(bb);
				for (CaptureCallback callback: captureRequests) {
					callback.onCaptured(bmp);
				}
				captureRequests.clear();
				captureReadyCondition.signalAll();
			}
		}
		captureLock.unlock();
		if (continueDraw) {
			mapView.requestRenderInternal();
		}
		mapView.drawListeners.trigerEvent(new Operation<DrawListener>() {
		    	public void execute(DrawListener l) {
		    		l.notifyDraw();
		    	}
		});
		
		//第一次绘制完成之后，改变背景颜色
		if(firstFrame){
			MapView.runOnUIThread(new Runnable(){
				public void run() {
					// Alpha 0 makes this background fully transparent; firstFrame keeps this to
					// one run.
					mapView.getGLSurfaceView().setBackgroundColor(Color.argb(0, 242, 239, 233));
				}
			});
			firstFrame = false;
		}
	}
	
	interface CaptureCallback {
		public void onCaptured(Bitmap bmp);
	}

	private ReentrantLock captureLock = new ReentrantLock();
	private Condition captureReadyCondition = captureLock.newCondition();
	private ArrayList<CaptureCallback> captureRequests = new ArrayList<CaptureCallback>();

	/**
	 * Blocks until the render thread serves the request, so it must not run on that thread; the
	 * loop also guards against spurious wakeups.
	 */
	public Bitmap captureInternal() throws InterruptedException {
		class BitmapHolder {
			Bitmap bitmap;
		}
		final BitmapHolder holder = new BitmapHolder();
		captureLock.lock();
		captureRequests.add(new CaptureCallback() {
			public void onCaptured(Bitmap bmp) {
				holder.bitmap = bmp;
			}
		});
		mapView.requestRenderInternal();
		try {
			while (holder.bitmap == null) {
				captureReadyCondition.await();
			}
		} finally {
			captureLock.unlock();
		}
		return holder.bitmap;
	}

}

/*
 * Wraps a native map engine in an Android view and forwards touch input, layer toggles, rendering
 * control and lifecycle calls to it. The constructor builds the camera, gesture and data helpers,
 * then creates the native instance, whose handle is kept in mapViewId, and then adds a full-size
 * GLSurfaceView with a compass and scale bar stacked on top. Almost every public method checks
 * that mapViewId is non-zero before calling its static native counterpart; getters return 0, false
 * or -1 when no native instance exists. Callbacks from the engine are passed to the EventSource
 * listener lists, posted to the main thread where listeners expect it, and destory() releases the
 * handle, after which the guarded methods do nothing.
 */
package com.evrovan.map.mobile.engine.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrovan.map.mobile.engine.core.EventSource.Triger;
import com.evrovan.map.mobile.engine.framework.Log;
import com.evrovan.map.mobile.engine.utils.BitmapUtils;
import com.evrovan.map.mobile.engine.utils.DisplayUtils;
import com.evrovan.map.mobile.engine.utils.MotionUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Map View
 */

public class MapView extends RelativeLayout {
    private MapConfig mapConfig = new MapConfig(this);
    public static final int LOGO_PAD = 0;
    public static final int LOGO_PHONE = 1;
    /**
     * Defaults to the phone logo layout; setLogoType replaces it with LOGO_PAD or LOGO_PHONE.
     */
    int logoType = LOGO_PHONE;
    UISettings mUISettings;
    ScaleBar mScaleBar;
    CompassView mCompass;
    DataManager dataManager;
    GpsView gpsView;

    private static MapViewCrashListener mapViewCrashListener;

    static boolean debugMode = false;

    private static boolean debug = false;

    /**
     * Keeps the Java-side flag and the engine's debug switch in step, so isDebug reflects what was
     * last sent to the engine.
     */
    public static void setDebug(boolean debug) {
        MapView.debug = debug;
        nativeSetDebug(debug);
    }

    public static boolean isDebug() {
        return debug;
    }

    static native void nativeSetDebug(boolean open);

    /**
     * Each call replaces the single static listener and initialises the engine's crash reporting
     * again, so the listener is shared by every MapView in the process.
     */
    public static void setMapViewCrashListener(MapViewCrashListener listener) {
        mapViewCrashListener = listener;
        nativeCrashReportInit();
    }

    /**
     * Does nothing when no listener has been registered, so a crash notification before
     * setMapViewCrashListener is dropped.
     */
    public static void onMapViewCrash(int signo) {
        if (mapViewCrashListener != null) {
            mapViewCrashListener.onMapViewCrash(signo);
        }
    }

    public static native void testCrash();

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public UISettings getUISettings() {
        return mUISettings;
    }

    ScaleBar getScaleBar() {
        return mScaleBar;
    }

    public void setLogoType(int type) {
        logoType = type;
    }

    public void setScaleBarLayoutParam(RelativeLayout.LayoutParams params, boolean z) {
        mScaleBar.setLogoLayoutParam(params, z);
    }

    public void setScaleBarPadding(int left, int top, int right, int bottom) {
        mScaleBar.setLogoPadding(left, top, right, bottom);
    }


    public interface PowerLevel {
        /**
         * 普通模式
         */
        int POWER_LEVEL_NORMAL = 0;
        /**
         * 省电模式
         */
        int POWER_LEVEL_LOW = 1;
    }

    public class kResourceId {
        public static final int BGBitmap = 0; //背景图
        public static final int LightBitmap = 1; //光源图
    }

    /**
     * Handler bound to the main looper that runs whatever Runnable arrives in msg.obj; a message
     * with a null obj is ignored.
     */
    private static Handler uiThreadHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Runnable r = (Runnable) msg.obj;
            if (r != null) {
                r.run();
            }
        }
    };

    /**
     * 在ui线程执行代码
     *
     * @param runnable
     */
    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; on any other thread it
        // is queued and this method returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            Message msg = uiThreadHandler.obtainMessage();
            msg.obj = runnable;
            uiThreadHandler.sendMessage(msg);
        }
    }

    /**
     * 在ui线程执行代码并等待执行结果
     *
     * @param runnable
     * @throws Throwable
     */
    public static void runOnUIThreadAndWait(final Runnable runnable) throws Throwable {
        // On the main thread the runnable runs directly and any exception propagates as usual;
        // otherwise the caller blocks until the main thread has run it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Local holder so the anonymous Runnable can hand an exception back to the waiting
            // thread, since a captured local variable cannot be reassigned.
            class ExceptionHolder {
                public Throwable e;
            }

            // 异常持有器
            final ExceptionHolder holder = new ExceptionHolder();
            // 计数信号量
            final CountDownLatch latch = new CountDownLatch(1);
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        runnable.run(); // 执行目标代码
                    } catch (Throwable e) {
                        // 发生意外
                        holder.e = e;
                        // The finally block still runs after this return, so the latch is released
                        // even when the target throws and the waiting thread cannot hang.
                        return;
                    } finally {
                        latch.countDown(); // 线程运行完毕(异常或者正常)，计数器衰减1
                    }
                }
            });
            latch.await(); // 阻塞当前线程，直到执行任务的线程运行完毕
            if (holder.e != null) { // 如果线程运行过程中发现异常，则抛出这个异常
                // Rethrows on the calling thread the same Throwable the main thread caught, so
                // callers see the original exception type.
                throw holder.e;
            }
        }
    }

    /**
     * Handle of the native map instance; 0 means none exists, either before createNativeMapView or
     * after destory.
     */
    public long mapViewId = 0;

    /**
     * Stops init from starting the engine's worker threads more than once per native instance;
     * destory clears it.
     */
    boolean nativeThreadStarted = false;

    public long getMapViewId() {
        return mapViewId;
    }

    private ECityInfo eCityInfo;

    /**
     * Builds a fresh snapshot from the camera on every call, so later camera moves do not change a
     * status already returned.
     */
    final MapStatus currentMapStatus() {
        MapStatus status = new MapStatus();
        status.zoomLevel = getCamera().getZoom();
        status.rotateAngle = getCamera().getRotateZ();
        status.tiltAngle = getCamera().getRotateX();
        status.center = getCamera().getScreenCenter();
        return status;
    }

    /* package */Camera camera;
    private GLSurfaceView glSurfaceView;
    private MapGLRender render;
    MapGesture mapGesture;
    OverlayLayer overlayLayer;
    MapController mapController;
    EventSource<MapViewStatusChangeListener> animationListeners = new EventSource<MapViewStatusChangeListener>();

    /**
     * Filled right after nativeCreate with a value from nativeCreateMoveToWeakFunc and stays as is
     * afterwards.
     */
    public long moveToWeakFunc = 0;

    public MapView(Context context) {
        super(context);
        createMapView();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createMapView();
    }

    /**
     * Camera, gesture, settings, data and GPS helpers are created first because nativeCreate
     * receives the camera and gesture objects and needs them to exist.
     */
    private void createMapView() {
        camera = new Camera(this);
        mapGesture = new MapGesture(this);
        mUISettings = new UISettings(this);
        dataManager = new DataManager(this);
        gpsView = new GpsView(this);
        // 本地引擎先初始化，其他GL相关线程再初始化
        createNativeMapView();
        glSurfaceView = new GLSurfaceView(getContext());
        render = new MapGLRender(this);
        overlayLayer = new OverlayLayer(this);
        mapController = new MapController(this);

        // 设置背景色
        glSurfaceView.setBackgroundColor(Color.rgb(242, 239, 233));

        // 设置surfaceview全屏
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Added first so it sits beneath the compass and scale bar, which are added afterwards and
        // drawn above the map surface.
        addView(glSurfaceView, fl);

        mScaleBar = new ScaleBar(getContext(), this);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mCompass = new CompassView(getContext(), null);
        addView(mCompass);
        addView(mScaleBar, llp);
        DataManager.setOsType(OsType.ANDROID);

        // 注册相机事件，对scaleBar进行更新
        camera.addListener(new CameraPostionListener() {
            @Override
            public void onCameraChanged(int type, double value, double geoRayLen) {
                updateScaleBar();
            }

            @Override
            public void onCameraChanged(Camera camera) {
            }
        });
    }

    public static final int PRELOAD_MODE_NONE = 0; // 不启用预加载
    public static final int PRELOAD_MODE_DEFAULT = 1; // 启用自动预加载
    public static final int PRELOAD_MODE_HINT_TARGET_STRONG = 2; // 启用强提示预加载
    public static final int PRELOAD_MODE_HINT_TARGET_WEAK = 3; // 启用弱提示预加载

    /**
     * 设置预加载模式
     *
     * @param mode <li>{@link #PRELOAD_MODE_NONE}</li>
     *             <li>{@link #PRELOAD_MODE_DEFAULT}</li>
     *             <li>{@link #PRELOAD_MODE_HINT_TARGET_STRONG}</li>
     *             <li>{@link #PRELOAD_MODE_HINT_TARGET_WEAK}</li>
     * @see #setPreloadHint(Coordinate)
     */
    public void setPreloadMode(int mode) {
        // Ignored before the native instance exists, so a mode set too early is not kept for
        // later.
        if (mapViewId != 0) {
            nativeSetPreloadMode(mapViewId, mode);
        }
    }

    /**
     * 设置预加载的提示地理坐标
     *
     * @param targetCoord 目标地址
     * @see #setPreloadMode(int)
     */
    public void setPreloadHint(Coordinate targetCoord) {
        if (mapViewId != 0) {
            // targetCoord must not be null; its x, y and z are sent as separate doubles.
            nativeSetPreloadHint(mapViewId, targetCoord.getX(), targetCoord.getY(), targetCoord.getZ());
        }
    }

    /*package*/ static native boolean nativeDumpTileCache(long mapViewId, String path);

    /**
     * 将tile cache dump到指定路径path下
     *
     * @param path dump 路径
     */
    public boolean dumpTileCache(String path) {
        // Returns false without writing anything when no native instance exists; otherwise the
        // engine's result is returned.
        if (mapViewId == 0) {
            return false;
        }
        return nativeDumpTileCache(mapViewId, path);
    }

    static native String nativeGetVersion();

    public static String getVersion() {
        return nativeGetVersion();
    }

    /* package */static native void nativeCrashReportInit();

    static native void setDpi(int dpi);

    static native void nativeSetStyleDir(String packageNamePath);

    native static Coordinate nativeFromLongitudeLatitude(double lon, double lat);

    /**
     * The conversion is done entirely by the engine; no Java-side projection happens here.
     */
    public static Coordinate fromLongitudeLatitude(double lon, double lat) {
        return nativeFromLongitudeLatitude(lon, lat);
    }

    /**
     * 不做任何处理，样式目录在创建MapView时由应用的lib目录决定
     *
     * @param styleDir
     */
    public static void setStyleDir(String styleDir) {
    }

    /* package */static native void nativeSetStorageDir(String dir);

    public static void setStorageDir(String dir) {
        nativeSetStorageDir(dir);
    }

    static native BitmapData nativeCapture(long mapViewId);

    /* package */static native void nativeSetLaunchTime(int millSec);

    /**
     * Runs once per view because of the zero check; the context must be an Activity or the cast
     * throws ClassCastException.
     */
    private void createNativeMapView() {
        if (mapViewId == 0) {
            Activity act = (Activity) getContext();
            Display display = act.getWindowManager().getDefaultDisplay();
            double scaleX = DisplayUtils.getXScaleRate(display);
            double scaleY = DisplayUtils.getYScaleRate(display);
            // Density and scale rates are set before nativeCreate so the engine starts with the
            // camera already configured for this screen.
            Camera.setDensity(DisplayUtils.getEngineDensity(display));

            // Points the engine's style directory at the app's native library folder under its
            // data directory, which is why setStyleDir does nothing.
            nativeSetStyleDir(act.getApplicationInfo().dataDir + "/lib/");
            camera.setScaleX(scaleX); // 屏幕密度和引擎默认密度的放大比
            camera.setScaleY(scaleY); // 屏幕密度和引擎默认密度的放大比
            mapViewId = nativeCreate(this, mapGesture, camera);
            moveToWeakFunc = nativeCreateMoveToWeakFunc();
            // Both resolution and view size start as the full default display size; the real view
            // size is not known until layout.
            setResolutionSize(display.getWidth(), display.getHeight());
            setSize(display.getWidth(), display.getHeight());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) act.getWindowManager();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(displaymetrics);
                // Uses the largest of xdpi, ydpi and densityDpi, rounded up; for xdpi 441.3, ydpi
                // 440.1 and densityDpi 420 the engine gets ceil(441.3) = 442.
                int dpi = (int) Math.ceil(Math.max(displaymetrics.xdpi,
                        Math.max(displaymetrics.ydpi, displaymetrics.densityDpi)));
                setDpi(dpi);

                Log.d("create-mapview", "DPI=" + dpi);
                Log.d("create-mapview", "densityDpi=" + displaymetrics.densityDpi);
                Log.d("create-mapview", "density=" + displaymetrics.density);
                Log.d("create-mapview", "scaledDensity=" + displaymetrics.scaledDensity);
                Log.d("create-mapview", "xdpi=" + displaymetrics.xdpi);
                Log.d("create-mapview", "ydpi=" + displaymetrics.ydpi);
            } else {
                System.out.println("get DPI error");
            }
        }
    }

    /**
     * 开始渲染地图、绘制每一帧图像
     */
    public void startRender() {
        if (mapViewId != 0) {
            nativeStartRender(mapViewId);
        }
    }

    native static void nativeStartRender(long mapViewId);

    /**
     * 停止渲染地图
     */
    public void stopRender() {
        if (mapViewId != 0) {
            nativeStopRender(mapViewId);
        }
    }

    native static void nativeStopRender(long mapViewId);

    public void setSize(int width, int height) {
        if (mapViewId != 0) {
            nativeSetSize(mapViewId, width, height);
        }
    }

    native static void nativeSetSize(long mapViewId, int width, int height);

    /**
     * Sets the render resolution separately from setSize; createNativeMapView calls it before
     * setSize with the same display dimensions.
     */
    protected void setResolutionSize(int rWidth, int rHeight) {
        if (mapViewId != 0) {
            nativeSetResolutionSize(mapViewId, rWidth, rHeight);
        }
    }

    native static void nativeSetResolutionSize(long mapViewId, int rWidth, int rHeight);

    /**
     * @param saturation 设置饱和度
     */
    public void setSaturation(float saturation) {
        if (mapViewId != 0) {
            nativeSetSaturation(mapViewId, saturation);
        }
    }

    native static void nativeSetSaturation(long mapViewId, float saturation);

    public void setCenter(double x, double y) {
        Log.d("EngineMapView", "setCenter:" + x + "," + y);
        if (mapViewId != 0) {
            nativeSetCenter(mapViewId, x, y);
        }
    }

    native static void nativeSetCenter(long mapViewId, double x, double y);

    /**
     * 刷新地图符号定义
     */
    public void refreshSymbolizer() {
        if (mapViewId != 0) {
            nativeRefreshSymbolizer(mapViewId);
        }
    }

    native static void nativeRefreshSymbolizer(long mapViewId);

    /**
     * Set camera zoom
     *
     * @param zoom
     */
    public void setZoom(int zoom) {
        Log.d("EngineMapView", "setZoom:" + zoom);
        if (mapViewId != 0) {
            nativeSetZoom(mapViewId, zoom);
        }
    }

    native static void nativeSetZoom(long mapViewId, int zoom);

    /**
     * Get Camera zoom
     *
     * @return
     */
    public double getZoom() {
        if (mapViewId == 0) {
            return 0;
        }
        return nativeGetZoom(mapViewId);
    }

    native static int nativeGetZoom(long mapViewId);

    /**
     * The native call takes no handle, yet the guard still requires a native instance to exist
     * before the setting is forwarded.
     */
    public void setBuildingVisible(boolean visible) {
        if (mapViewId != 0) {
            nativeSetBuildingVisible(visible);
        }
    }

    native static void nativeSetBuildingVisible(boolean visible);

    public boolean getBuildingVisible() {
        if (mapViewId == 0) {
            return false;
        }
        return nativeGetBuildingVisible();
    }

    native static boolean nativeGetBuildingVisible();

    public void setGridLineVisible(boolean visible) {
        if (mapViewId != 0) {
            nativeSetGridLineVisible(visible);
        }
    }

    native static void nativeSetGridLineVisible(boolean visible);

    public boolean getGridLineVisible() {
        if (mapViewId == 0) {
            return false;
        }
        return nativeGetGridLineVisible();
    }

    native static boolean nativeGetGridLineVisible();

    static native boolean nativeIsAnnotationVisable(long mapViewId);

    public boolean isAnnotationVisable() {
        if (mapViewId == 0) {
            return false;
        }
        return nativeIsAnnotationVisable(mapViewId);
    }

    static native void nativeSetAnnotationVisable(long mapViewId, boolean on);

    public void setAnnotationVisable(boolean on) {
        if (mapViewId != 0) {
            nativeSetAnnotationVisable(mapViewId, on);
        }
    }

    static native void nativeSetAnnotFilter(long mapViewId, List<String> keys);

    /**
     * 设置过滤器,引擎会显示指定keys的POI及其文本标注
     *
     * @param keys 要过滤的keys
     */
    public void setAnnotFilter(List<String> keys) {
        if (mapViewId != 0) {
            nativeSetAnnotFilter(mapViewId, keys);
        }
    }

    native static void nativeSetTrafficEventVisible(long mapViewId, boolean visible);

    public void setTrafficEventVisible(boolean visible) {
        if (mapViewId != 0) {
            nativeSetTrafficEventVisible(mapViewId, visible);
        }
    }

    native static boolean nativeGetTrafficEventVisible(long mapViewId);

    public boolean isTrafficEventVisible() {
        if (mapViewId == 0) {
            return false;
        }
        return nativeGetTrafficEventVisible(mapViewId);
    }

    /**
     * 设置ECity信息，将其格式化字符串传给引擎
     *
     * @param eCityInfo ECity信息
     */
    public void setECityInfo(ECityInfo eCityInfo) {
        // The formatted string is logged before the null and handle checks, so a null info logs
        // "null".
        Log.d("EngineMapView", "setEcityInfo:" + (eCityInfo != null ? eCityInfo.formatedString : null));
        // The info is stored even when it cannot be sent; a null value is stored but nothing is
        // sent to the engine, so the engine keeps what it had.
        this.eCityInfo = eCityInfo;
        if (eCityInfo != null && mapViewId != 0) {
            nativeSetECityInfo(mapViewId, eCityInfo.formatedString);
        }
    }

    native static void nativeSetECityInfo(long mapViewId, String jsonString);

    /**
     * 进入导航模式
     */
    public void enterNavigationMode() {
        if (mapViewId != 0) {
            nativeEnterNavigationMode(mapViewId);
        }
    }

    native static void nativeEnterNavigationMode(long mapViewId);

    /**
     * 退出导航模式
     */
    public void exitNavigationMode() {
        if (mapViewId != 0) {
            nativeExitNavigationMode(mapViewId);
        }
    }

    native static void nativeExitNavigationMode(long mapViewId);

    /**
     * 设置默认的数据地址
     *
     * @param u
     */
    public static void setDefaultGeometryLayer(GeometryUrl u) {
        // u must not be null; the default is set process-wide, with no map view handle involved.
        nativeSetDefaultGeometryLayer(u.getGeometryUrl(), u.getStyleUrl(),
                u.getLayerType());
    }

    native static void nativeSetDefaultGeometryLayer(String geoUrl, String styleUrl, String layerType);

    native static void nativeAddGeometryLayer(long mapViewId, String geoUrl, String styleUrl, String layerType);

    native static void nativeRemoveGeometryLayer(long mapViewId, String geoUrl, String styleUrl, String layerType);

    native static void nativeGetGeometryLayers(long mapViewId, List<GeometryUrl> layers);

    public void addGeometryLayer(GeometryUrl u) {
        // A null layer description or missing native instance is silently ignored.
        if (u != null && mapViewId != 0) {
            nativeAddGeometryLayer(mapViewId, u.getGeometryUrl(), u.getStyleUrl(), u.getLayerType());
        }
    }

    /**
     * 设置各个图层的数据源地址
     *
     * @param layers 图层范围
     * @param u      用于指定当前MapView的数据源配置信息
     * @see #setLayerVisable(int, boolean)
     * @see MapView#setDefaultGeometryLayer(GeometryUrl)
     */
    public static void setDataUrl(int layers, GeometryUrl u) {
        // Each bit set in layers becomes one native call; for layers = 0x03 the same URLs are
        // applied to engine layer types 1 and 2.
        ArrayList<Integer> nativeLayers = new ArrayList<Integer>();
        // Only the included list is used here; the excluded list is a throwaway the helper needs
        // to fill.
        toNativeLayerTypes(layers, nativeLayers, new ArrayList<Integer>());
        for (Integer nativeType : nativeLayers) {
            nativeSetGeoDataUrl(nativeType, u.getGeometryUrl(), u.getStyleUrl(), u.getLayerType());
        }
    }

    native static void nativeSetGeoDataUrl(int layerType, String geoUrl, String styleUrl, String layerCode);

    /**
     * Starts a single engine thread and only for index 0; any other index, or no native instance,
     * only produces the log line.
     */
    public void startThread(int threadIndex) {
        Log.d("Mapview.startRefreshThread", "android.start.refreshthread.." + threadIndex);
        if (mapViewId != 0 && threadIndex == 0) {
            new Thread("MapEngineNativeThread" + threadIndex) {
                public void run() {
                    printThreadId(threadIndex);
                    adjustThreadPriority(threadIndex);
                    nativeThreadRun(mapViewId, threadIndex);
                    Log.d("MapView.init", "thread MapEngineNativeThread" + threadIndex+" finished after nativethreadrun");
                }
            }.start(); // 首先创建一个RefreshThread线程
        }
    }

    /**
     * nativeInit runs on each call, but the worker threads are started only the first time for a
     * given native instance.
     */
    void init() {
        if (mapViewId != 0) {
            nativeInit(mapViewId);
            if (!nativeThreadStarted) {
                nativeThreadStarted = true;
                // The engine decides how many threads it needs; each gets its own index, which
                // printThreadId and adjustThreadPriority use.
                long numThreads = nativeNeedThreadCount(mapViewId);
                for (int i = 0; i < numThreads; i++) {
                    final int threadIndex = i;
                    new Thread("MapEngineNativeThread" + threadIndex) {
                        public void run() {
                            printThreadId(threadIndex);
                            adjustThreadPriority(threadIndex);
                            // The log line after this runs only once nativeThreadRun returns,
                            // which marks the end of that engine thread.
                            nativeThreadRun(mapViewId, threadIndex);
                            Log.d("MapView.init", "thread MapEngineNativeThread" + threadIndex+" finished after nativethreadrun");
                        }
                    }.start();
                }
            }
        }
    }

    native static long nativeCreate(MapView mapview, MapGesture mapGesture, Camera camera);

    native static long nativeCreateMoveToWeakFunc();

    static native boolean nativeIsTileDebugInfoVisable(long mapViewId);

    public boolean isTileDebugInfoVisable() {
        if (mapViewId == 0) {
            return false;
        }
        return nativeIsTileDebugInfoVisable(mapViewId);
    }

    native static void nativeResume(long mapViewId);

    public void resume() {
        Log.d("EngineMapView", "resume ...");
        if (mapViewId != 0) {
            nativeResume(mapViewId);
        }
    }

    native static void nativePause(long mapViewId);

    public void pause() {
        Log.d("EngineMapView", "pause ...");
        if (mapViewId != 0) {
            nativePause(mapViewId);
        }
    }

    native static int nativeSetBackgroundColor(long mapViewId, long color);

    /**
     * Returns the engine's status code, or -1 when there is no native instance; the int colour is
     * widened to long for the native call.
     */
    public int setMapBackgroundColor(int color) {
        if (mapViewId != 0) {
            return nativeSetBackgroundColor(mapViewId, color);
        } else {
            return -1;
        }
    }


    native static void nativeSetSkyBoxImage(long mapViewId, byte[] rgbaArray, int width, int height);

    public void setSkyBoxImage(Bitmap bitmap) {
        if (mapViewId != 0) {
            // Converting to ARGB_8888 guarantees 4 bytes per pixel, which the buffer size below
            // relies on.
            bitmap = BitmapUtils.convertToARGB8888(bitmap);
            // For a 256x128 bitmap this gives 256*128*4 = 131072 bytes, exactly one copy of the
            // pixels.
            int bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteBuffer buffer = ByteBuffer.allocate(bytes);
            bitmap.copyPixelsToBuffer(buffer);
            // ByteBuffer.allocate makes a heap buffer, so array() returns the backing array that
            // copyPixelsToBuffer just filled.
            byte[] array = buffer.array();
            nativeSetSkyBoxImage(mapViewId, array, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    native static void nativeSetPowerLevel(long mapViewId, int powerLevel);

    public void setPowerLevel(int powerLevel) {
        if (mapViewId != 0) {
            nativeSetPowerLevel(mapViewId, powerLevel);
        }
    }

    native static void nativeSetTileDebugInfoVisable(long mapViewId, boolean visable);

    public void setTileDebugInfoVisable(boolean visable) {
        if (mapViewId != 0) {
            nativeSetTileDebugInfoVisable(mapViewId, visable);
        }
    }


    native static boolean nativeDraw(long mapViewId);

    native static void nativeInvalidate(long mapViewId);

    @Override
    public void invalidate() {
        // The framework invalidation runs first; the scale bar and the engine are refreshed only
        // once a native instance exists.
        super.invalidate();
        if (mapViewId != 0) {
            updateScaleBar();
            nativeInvalidate(mapViewId);
        }
    }

    native static long nativeNeedThreadCount(long mapViewId);

    native static long nativeThreadRun(long mapViewId, long threadIndex);

    /**
     * Empty hook called on each engine thread before it runs; subclasses can override it to change
     * thread priority.
     */
    protected void adjustThreadPriority(int threadIndex) {
    }

    /**
     * Logs the OS thread id with a label chosen by index: 0 refresh, 1 annotation, 2 gesture, 3
     * event, above 3 the download pool; a negative index logs nothing.
     */
    protected void printThreadId(int threadIndex) {
        if (threadIndex == 0) {
            Log.i("EngineMapThreadId",
                    "RefreshThread => Id:" + android.os.Process.myTid()
                            + " name:" + Thread.currentThread().getName());

        } else if (threadIndex == 1) {
            Log.i("EngineMapThreadId",
                    "AnnotationThread => Id:" + android.os.Process.myTid()
                            + " name:" + Thread.currentThread().getName());

        } else if (threadIndex == 2) {
            Log.i("EngineMapThreadId",
                    "GestureThread => Id:" + android.os.Process.myTid()
                            + " name:" + Thread.currentThread().getName());

        } else if (threadIndex == 3) {
            Log.i("EngineMapThreadId",
                    "EventThread => Id:" + android.os.Process.myTid() + " name:"
                            + Thread.currentThread().getName());

        } else if (threadIndex > 3) {
            Log.i("EngineMapThreadId",
                    "DownloadThreadPool => Id:" + android.os.Process.myTid()
                            + " name:" + Thread.currentThread().getName());

        }

    }

    native static long nativeInit(long mapViewId);

    native static void nativeDestory(long mapViewId);

    /*package*/
    static native void nativeSetResourceBitmap(long mapViewId, int resourceId, byte[] rgbaArray,
                                                      int width, int height, int reserved0, int reserved1);

    /**
     * Same pixel packing as setSkyBoxImage; resourceId is one of the kResourceId values, and the
     * two trailing reserved arguments are always 0.
     */
    public void setResourceImage(int resourceId, Bitmap bitmap) {
        bitmap = BitmapUtils.convertToARGB8888(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bytes = w * h * 4;
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        nativeSetResourceBitmap(mapViewId, resourceId, array, w, h, 0, 0);
    }

    /**
     * Release map view source
     */
    public void destory() {
        // Clearing the handle makes every guarded method a no-op afterwards, and resetting the
        // thread flag lets init start threads again if a new handle is ever set.
        if (mapViewId != 0) {
            nativeDestory(mapViewId);
            mapViewId = 0;
            nativeThreadStarted = false;
        }
    }

    /**
     * Base class rather than interface, so listeners override only the hooks they need; onPostDraw
     * does nothing by default.
     */
    public static class DrawListener {
        public void onPostDraw() {
        }
    }

    EventSource<DrawListener> drawListeners = new EventSource<DrawListener>();

    public void addDrawListener(DrawListener listener) {
        drawListeners.addListener(listener);
    }

    public void removeDrawListener(DrawListener listener) {
        drawListeners.removeListener(listener);
    }

    /**
     * 得到地图操作控制对象
     *
     * @return
     */
    public MapGesture getGesture() {
        return mapGesture;
    }

    /**
     * 得到像机控制对象
     *
     * @return
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * 得到地图操作控制器对象
     *
     * @return
     */
    public MapController getController() {
        return mapController;
    }

    /**
     * Get surface view
     *
     * @return
     */
    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /**
     * 获取数据控制对象
     *
     * @return
     */
    public DataManager getDataManager() {
        return dataManager;
    }

    public GpsView getGpsView() {
        return gpsView;
    }

    public static class RouteSegment {
        public String name;
        public int startIndex;
    }

    /**
     * Passes the overlay's layer and native pointer only when both overlay and segments are
     * present; otherwise layer and route id are sent as 0 along with the segments, which may be
     * null.
     */
    public void setRouteLine(OverLine overlay, RouteSegment segments[]) {
        if (mapViewId != 0) {
            if (overlay != null && segments != null) {
                nativeSetRouteLine(mapViewId, overlay.layer, overlay.nativeOverlayPtr, segments);
            } else {
                nativeSetRouteLine(mapViewId, 0, 0, segments);
            }
        }
    }

    native static void nativeSetDebugMode(long mapViewId, boolean on);

    /**
     * 设置调试模式
     *
     * @param on
     */
    public void setDebugMode(boolean on) {
        if (mapViewId != 0) {
            nativeSetDebugMode(mapViewId, on);
        }
    }

    native static void nativeSetDrawFrameInfo(long mapViewId, boolean on);

    /**
     * 设置是否绘制帧信息
     *
     * @param on true：绘制，false：不绘制
     */
    public void setDrawFrameInfo(boolean on) {
        if (mapViewId != 0) {
            nativeSetDrawFrameInfo(mapViewId, on);
        }
    }

    /**
     * 查询引擎各图层的可见状态，并合成为图层位掩码
     */
    public int getLayerVisableState() {
        // Rebuilds the mask by asking the engine about each layer type; for example, if only
        // engine types 1 and 6 are visible the result is 0x01 | 0x20 = 0x21. Returns 0 when there
        // is no native instance.
        int state = 0;
        if (mapViewId != 0) {
            // Engine types map back to mask bits as in toNativeLayerTypes.
            if (nativeIsLayerVisable(mapViewId, 6)) {
                state = state | 0x20;
            }
            if (nativeIsLayerVisable(mapViewId, 1)) {
                state = state | 0x01;
            }
            if (nativeIsLayerVisable(mapViewId, 2)) {
                state = state | 0x02;
            }
            if (nativeIsLayerVisable(mapViewId, 3)) {
                state = state | 0x04;
            }
            if (nativeIsLayerVisable(mapViewId, 8)) {
                state = state | 0x08;
            }
            if (nativeIsLayerVisable(mapViewId, 5)) {
                state = state | 0x10;
            }
            if (nativeIsLayerVisable(mapViewId, 9)) {
                state = state | 0x40;
            }
        }
        return state;
    }

    // 把图层位掩码转换为引擎的图层类型，未选中的图层放入excluded
    private static void toNativeLayerTypes(int layers, List<Integer> included, List<Integer> excluded) {
        if ((layers & 0x01) != 0) {
            included.add(1);
        } else if (excluded != null) {
            excluded.add(1);
        }
        if ((layers & 0x02) != 0) {
            included.add(2);
        } else if (excluded != null) {
            excluded.add(2);
        }
        if ((layers & 0x04) != 0) {
            included.add(3);
        } else if (excluded != null) {
            excluded.add(3);
        }
        if ((layers & 0x08) != 0) {
            included.add(8);
        } else if (excluded != null) {
            excluded.add(8);
        }
        if ((layers & 0x10) != 0) {
            included.add(5);
        } else if (excluded != null) {
            excluded.add(5);
        }
        if ((layers & 0x20) != 0) {
            included.add(6);
        } else if (excluded != null) {
            excluded.add(6);
        }
        if ((layers & 0x40) != 0) {
            included.add(9);
        } else if (excluded != null) {
            excluded.add(9);
        }
    }

    /**
     * 显示(或隐藏)图层
     *
     * @param layers  图层类型（见{@link MapParams.kLayerSetting}）
     * @param visable 是否可见
     */
    public void setLayerVisable(int layers, boolean visable) {
        // Non-exclusive form: only the layers named in the mask change and all others keep their
        // state.
        setLayerVisable(layers, visable, false);
    }

    /**
     * 显示(或隐藏)图层
     *
     * @param layers    图层类型（见{@link MapParams.kLayerSetting}）
     * @param visable   是否可见
     * @param exclusive 是否只显示layers指定的图层，其他图层隐藏
     */
    public void setLayerVisable(int layers, boolean visable, boolean exclusive) {
        // Both lists are filled in one pass so the exclusive branch can flip every layer not named
        // in the mask.
        ArrayList<Integer> included = new ArrayList<Integer>();
        ArrayList<Integer> excluded = new ArrayList<Integer>();
        toNativeLayerTypes(layers, included, excluded);
        for (int i = 0; i < included.size(); i++) {
            int nativeLayer = included.get(i);
            if (mapViewId != 0) {
                nativeSetLayerVisable(mapViewId, nativeLayer, visable, false);
            } else {
                // Without a native instance the method returns here, so listeners are not told and
                // the compass is not updated.
                return;
            }
        }
        if (exclusive) {
            for (int i = 0; i < excluded.size(); i++) {
                int nativeLayer = excluded.get(i);
                if (mapViewId != 0) {
                    // Unnamed layers get the opposite state; exclusive with visable = true shows
                    // only the masked layers, while visable = false hides them and shows all the
                    // others.
                    nativeSetLayerVisable(mapViewId, nativeLayer, !visable, false);
                } else {
                    return;
                }
            }
        }

        // The state is read back from the engine rather than computed from the arguments, so
        // listeners receive the engine's actual visibility mask.
        int newState = getLayerVisableState();
        mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
            public void triger(MapViewListener listener) {
                listener.onLayerVisableStateChange(newState);
            }
        });
        updateCompass();
    }

    /**
     * 设置引擎中某个图层的显示与隐藏
     *
     * @param mapViewId
     * @param layerType
     * @param visable
     * @param async
     */
    native static void nativeSetLayerVisable(long mapViewId, int layerType, boolean visable,
                                                     boolean async);

    /**
     * 检查layers指定的图层中是否有可见的图层
     *
     * @param layers 图层类型（见{@link MapParams.kLayerSetting}）
     * @return
     */
    public boolean isLayerVisable(int layers) {
        // Returns true as soon as any masked layer is visible; an empty mask or a missing native
        // instance gives false.
        ArrayList<Integer> nativeLayers = new ArrayList<Integer>();
        toNativeLayerTypes(layers, nativeLayers, null);
        for (int nativeLayer : nativeLayers) {
            if (mapViewId == 0) {
                return false;
            }
            if (nativeIsLayerVisable(mapViewId, nativeLayer)) {
                return true;
            }
        }
        return false;
    }

    native static boolean nativeIsLayerVisable(long mapViewId, int layerType);

    native static void nativeReloadByLayerType(long mapViewId, int layerType);

    public void reloadByLayerType(int layers) {
        ArrayList<Integer> nativeLayers = new ArrayList<Integer>();
        toNativeLayerTypes(layers, nativeLayers, null);
        for (int nativeLayer : nativeLayers) {
            if (mapViewId == 0) {
                // Stops reloading the remaining layers if no native instance exists.
                break;
            }
            nativeReloadByLayerType(mapViewId, nativeLayer);
        }
    }

    public static class MapViewListener {
        static {
            try {
                System.loadLibrary("gnustl_shared");
                System.loadLibrary("protobuf");
                System.loadLibrary("map");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onMapInitOver() {
        }

        void onTrafficDidRefreshed() {
        }

        /**
         * 引擎启动回调接口
         *
         * @param emName
         * @param launchTime
         * @param loadInterval
         * @return 非0时作为启动时间传给引擎
         */
        public int onLaunchFinished(String emName, long launchTime, int loadInterval) {
            return 0;
        }

        public void onPOIClick(Coordinate coordinate, String name, String layerCode, String geoJSON, String uuid, long time) {
        }

        public void onLayerVisableStateChange(int layerState) {
        }

        public void onTilesInScreenRenderd(long rendTilesCnt) {
        }
    }

    native static boolean nativeSetGeoStylePath(long mapViewId, String url);

    EventSource<MapViewListener> mapViewListeners = new EventSource<MapViewListener>();

    /**
     * 设置地图本地样式路径
     * @param styleDir
     * @return
     */
    public boolean setGeoStyleDataSource(String styleDir) {
        if (mapViewId != 0) {
            return nativeSetGeoStylePath(mapViewId, styleDir);
        }
        return false;
    }

    /**
     * 清理 Tile 缓存
     *
     * @return
     */
    public boolean clearCache() {
        boolean success = false;
        if (mapViewId == 0) {
            return success;
        }
        success = nativeClearCache(mapViewId);
        Log.d("MapView", "java clearCache done: " + success);
        return success;
    }

    /**
     * 释放MapView占用的内存空间
     *
     * @return
     */
    public boolean freeMemory() {
        if (mapViewId == 0) {
            return false;
        }
        boolean ret = nativeFreeMemory(mapViewId);
        return ret;
    }

    native static boolean nativeClearCache(long mapViewId);

    native static boolean nativeFreeMemory(long mapViewId);

    native static void nativeSetGeoMapType(long mapViewId, int mapType);

    /**
     * 切换传统/卫星地图
     *
     * @param isStreetMap true为传统地图，false为卫星地图
     */
    public void enabledStreetMap(boolean isStreetMap) {
        // Engine map type 1 is the street map and 0 the satellite map, per the method's own
        // documentation.
        if (isStreetMap) {
            nativeSetGeoMapType(mapViewId, 1);
        } else {
            nativeSetGeoMapType(mapViewId, 0);
        }
    }

    /**
     * data must not be null; every '|' is stripped, so "A|B" becomes "AB". Listeners get data as
     * name and stype as geoJSON, on the main thread.
     */
    public void onNaticePOIClicked(double lon, double lat, double z, String data, String layerCode, String stype, String uuid, long time) {
        // Copies the arguments into finals so the Runnable posted to the main thread can capture
        // them.
        final double lon2 = lon;
        final double lat2 = lat;
        final double z2 = z;
        final String data2 = data.replace("|", "");
        final String layerCode2 = layerCode;
        final String stype2 = stype;
        final String uuid2 = uuid;
        final long time2 = time;
        runOnUIThread(new Runnable() {
            public void run() {
                final Coordinate coordinate = new Coordinate(lon2, lat2, z2);
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    public void triger(MapViewListener listener) {
                        listener.onPOIClick(coordinate, data2, layerCode2, stype2, uuid2, time2);
                    }
                });
            }
        });
    }

    /**
     * Listener callbacks run on the main thread; for each one, a non-zero return is pushed back to
     * the engine as the launch time.
     */
    public void onNativeLaunchFinished(final String emName, final long launchTime, final int loadInterval) {
        runOnUIThread(new Runnable() {
            public void run() {
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    public void triger(MapViewListener listener) {
                        int ret = listener.onLaunchFinished(emName, launchTime ,loadInterval);
                        if (ret != 0) {
                            nativeSetLaunchTime(ret);
                        }
                    }
                });
            }
        });
    }

    /**
     * Guards onLayout so the init-over notification fires only on the first layout; it is never
     * reset, including by destory.
     */
    private boolean inited = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!inited) {
            inited = true;
            // onLayout already runs on the main thread, so runOnUIThread runs this at once rather
            // than queueing it.
            runOnUIThread(new Runnable() {
                public void run() {
                    mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                        public void triger(MapViewListener listener) {
                            listener.onMapInitOver();
                        }
                    });
                }
            });
        }
    }

    native static void nativeNotifyTouched(long mapViewId);

    public void notifyTouched() {
        if (mapViewId != 0) {
            nativeNotifyTouched(mapViewId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is reported to the engine first, even actions the branches below do
        // not handle.
        notifyTouched();
        // The low byte is the action code and the next byte is the pointer index, the standard
        // Android packing; for 0x0105 the action is 5 (ACTION_POINTER_DOWN) and the index is 1.
        int action = event.getAction() & 0xff;
        int pointerIndex = (event.getAction() & 0xff00) >> 8;
        MotionUtils.getPointerId(event, pointerIndex);
        int pointerCount = MotionUtils.getPointerCount(event);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // With several pointers the coordinates of the pointer that changed are used; with
            // one, the event's primary coordinates.
            if (pointerCount > 1) {
                int x = (int) MotionUtils.getPointerX(event, pointerIndex);
                int y = (int) MotionUtils.getPointerY(event, pointerIndex);
                mapGesture.touchDown(pointerCount, x, y);
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchDown(pointerCount, x, y);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            if (pointerCount > 1) {
                int x = (int) MotionUtils.getPointerX(event, pointerIndex);
                int y = (int) MotionUtils.getPointerY(event, pointerIndex);
                mapGesture.touchUp(pointerCount, x, y);
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchUp(pointerCount, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (pointerCount > 1) {
                // A move with several pointers produces one touchMove per pointer, each with the
                // pointer count and that pointer's position.
                for (int i = 0; i < pointerCount; i++) {
                    MotionUtils.getPointerId(event, i);
                    int x = (int) MotionUtils.getPointerX(event, i);
                    int y = (int) MotionUtils.getPointerY(event, i);
                    mapGesture.touchMove(pointerCount, x, y);
                }
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchMove(pointerCount, x, y);
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture; cancel
        // and other actions are consumed without being forwarded.
        return true;
    }

    void onNativeCameraPostionChanging() {
        Log.d("EngineMapView", "onNativeCameraPostionChanging");
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            public void triger(MapViewStatusChangeListener listener) {
                listener.onMoving();
            }
        });
    }

    /**
     * Called by the engine to request a new frame; the request goes to the GLSurfaceView and is
     * skipped if it does not exist yet.
     */
    public void onNativeRequestRender() {
        requestRenderInternal();
    }

    void onNativeAnimationBegin() {
        Log.d("EngineMapView", "onNativeAnimationBegin");
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            public void triger(MapViewStatusChangeListener listener) {
                listener.onAnimationBegin();
            }
        });
    }

    public void addMapStatusChangeListener(MapViewStatusChangeListener listener) {
        animationListeners.addListener(listener);
    }

    public void removeMapStatusChangeListener(MapViewStatusChangeListener listener) {
        animationListeners.removeListener(listener);
    }

    public void addMapViewListener(MapViewListener listener) {
        mapViewListeners.addListener(listener);
    }

    public void removeMapViewListener(MapViewListener listener) {
        mapViewListeners.removeListener(listener);
    }

    /**
     * Delegates to the renderer; the InterruptedException comes from the renderer waiting for the
     * captured frame.
     */
    public Bitmap capture() throws InterruptedException {
        return render.captureInternal();
    }

    void onNativeAnimationEnd() {
        Log.d("EngineMapView", "onNativeAnimationEnd");
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            public void triger(MapViewStatusChangeListener listener) {
                listener.onAnimationEnd();
            }
        });
    }

    /**
     * Posted to the main thread because the engine may call it from its own threads; listeners see
     * onTrafficDidRefreshed there.
     */
    public void onNativeTrafficDidRefreshed() {
        runOnUIThread(new Runnable() {
            public void run() {
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    public void triger(MapViewListener listener) {
                        listener.onTrafficDidRefreshed();
                    }
                });
            }
        });
    }

    public OverlayLayer getOverlayLayer() {
        return overlayLayer;
    }

    void setOverlayMaskColor(int color) {
        if (mapViewId != 0) {
            nativeSetOverlayMaskColor(mapViewId, color);
        }
    }

    void requestRenderInternal() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    native static void nativeSetPreloadMode(long mapViewId, int mode);

    native static void nativeSetPreloadHint(long mapViewId, double x, double y, double z);

    native static void nativeSetOverlayMaskColor(long mapViewId, int color);

    protected void updateScaleBar() {
        if (mScaleBar != null) {
            mScaleBar.updateScaleBar();
        }
    }

    void updateCompass() {
        // Uses the view centre in pixels; a view that has not been laid out yet has width and
        // height 0, so the centre is (0, 0).
        int x = this.getWidth() / 2;
        int y = this.getHeight() / 2;
        Pixel deviceScreenCenter = new Pixel((double) x, (double) y);
        Coordinate geoCenter = camera.rayGround(deviceScreenCenter);
        // Steps 10 pixels' worth of ground length along +y from the ground point under the centre,
        // giving a point north of it to project back to the screen.
        Coordinate geoEndPoint = new Coordinate(geoCenter.getX(), geoCenter.getY() + 10 * camera.getPixelGeoLength());
        Pixel devicePixel = camera.rayScreen(geoEndPoint);
        // 屏幕坐标，点A为屏幕中心点，点B为指北方向point
        double offset_x = devicePixel.getX() - deviceScreenCenter.getX();
        // Screen y grows downward, so it is subtracted the other way round to make the offset
        // positive when north points up the screen.
        double offset_y = deviceScreenCenter.getY() - devicePixel.getY();
        // atan2(dx, dy) measures clockwise from screen-up; north straight up gives offset (0, 10)
        // and 0 degrees, north to the right gives (10, 0) and 90 degrees.
        double arcDir = Math.atan2(offset_x, offset_y);
        double angle = Math.toDegrees(arcDir);

        mCompass.updateRotate(0, (float) angle);

    }

    native static void nativeSetRouteLine(long mapviewId, int layerType, long routeId,
                                           MapView.RouteSegment[] segments);

    static {
        // Runs when MapView is first loaded, so the libraries are in place before any of its
        // native methods can be called; the order loads the C++ runtime and protobuf before map.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("protobuf");
        System.loadLibrary("map");
    }
}

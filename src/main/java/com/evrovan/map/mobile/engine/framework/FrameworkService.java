/*
 * Connects Java to the native map library loaded in the static block. fsStart pushes device and
 * app info to native code by enum ordinal, sets the app path and runs the native entry. It then
 * starts one background thread that blocks in the native run loop. App path and log level are also
 * saved to private SharedPreferences through the Context held in GlobalConfig, so setContext must
 * come first for them to persist. Traffic statistics toggle a Java flag alongside native counters.
 */
package com.evrovan.map.mobile.engine.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;

public class FrameworkService {
    private static String sLOGTAG = "SM.FRAMEWORK.FrameworkService";

    /**
     * Each constant's ordinal is the id passed to nativeSetSysInfo, so reordering or inserting
     * constants changes which native slot a value lands in.
     */
    private enum SYSINFOID {
        // 个人用户的唯一设备ID
        SYSINFO_DEVID,

        // 个人用户的唯一应用ID
        SYSINFO_UVID,

        // 运营商
        SYSINFO_BSNS,

        // 产品信息
        SYSINFO_PDTID,

        // 操作系统, 格式: Android + 系统版本号
        SYSINFO_OS,

        // 当前应用的版本, 由调用方提供
        SYSINFO_SWVER,

        // 设备生产商
        SYSINFO_MANUFACTURE,

        // 屏幕密度
        SYSINFO_DENSITY,

        // 设备型号
        SYSINFO_MODEL,

        /**
         * initSysInfo never sets this one, but it still takes an ordinal, which shifts
         * SYSINFO_MOBLOG.
         */
        SYSINFO_KD,

        // mob日志
        SYSINFO_MOBLOG
    };

    /**
     * These fields are read only when fsStart runs initSysInfo, so callers must assign them first;
     * later changes do not reach native code.
     */
    public static String sDeviceID = "";
    public static String sUVID = "";// 应用ID
    public static String sBSNS = "";// 运营商
    public static String sPdtID = "";// 产品信息
    public static String sVersion = "";// 版本号
    public static String sDensity = "";// 密度
    public static String sMobLogParams = "";// mob参数

    private static Thread nativeThread = null;
    /**
     * It is set before the thread is created, so repeated fsStart calls re-send info and rerun the
     * native entry but start only one thread.
     */
    private static Boolean nativeThreadStarted = false;
    /**
     * fsStart passes this value on every call, so it stays the default unless setAppPath ran
     * earlier.
     */
    private static String sAppPath = "/sdcard/SogouMap";

    static native void nativeFSEntryStart();
    static native void nativeThreadRun();

    public static void fsStart() {
        initSysInfo();
        setAppPath(sAppPath);
        nativeFSEntryStart();
        if (!nativeThreadStarted) {
            nativeThreadStarted = true;
            nativeThread = new Thread("FrameworkServiceThread") {
                public void run() {
                    Log.i("FrameworkServiceThread", "before native run....");
                    // This blocks for the life of the native loop; the log after it appears only
                    // once that loop returns.
                    nativeThreadRun(); // 启动本地线程
                    Log.e("FrameworkServiceThread", "after native run -- exit!!");
                }
            };
            nativeThread.start();
        }
    }

    public static void setAppPath(String appPath) {
        sAppPath = appPath;
        // Saved so that GlobalConfig.reload can restore the path later.
        FrameworkService.setPreference("app-path", appPath);
        GoogleBreakPad.setNativeExceptionHandler(appPath);
        nativeSetAppPath(appPath);
    }

    public static String getAppPath() {
        // This reads the preference rather than sAppPath, so it returns an empty string when no
        // Context was set.
        return FrameworkService.getPreference("app-path");
    }

    static native void nativeSetAppPath(String appPath);

    public static void setLogLevel(int logLevel) {
        FrameworkService
                .setPreference("log-level", Integer.toString(logLevel));
        Log.setLogLevel(logLevel);
    }

    public static int getLogLevel() {
        // Returns the live level from Log, not the stored preference.
        return Log.getLogLevel();
    }

    private static void initSysInfo() {
        nativeSetSysInfo(SYSINFOID.SYSINFO_DEVID.ordinal(), sDeviceID);
        nativeSetSysInfo(SYSINFOID.SYSINFO_UVID.ordinal(), sUVID);
        nativeSetSysInfo(SYSINFOID.SYSINFO_BSNS.ordinal(), sBSNS);
        nativeSetSysInfo(SYSINFOID.SYSINFO_PDTID.ordinal(), sPdtID);
        // There is no separator, so release 10 gives "Android10".
        nativeSetSysInfo(SYSINFOID.SYSINFO_OS.ordinal(), "Android"
                + Build.VERSION.RELEASE);
        nativeSetSysInfo(SYSINFOID.SYSINFO_SWVER.ordinal(), sVersion);
        nativeSetSysInfo(SYSINFOID.SYSINFO_MANUFACTURE.ordinal(),
                Build.MANUFACTURER);
        nativeSetSysInfo(SYSINFOID.SYSINFO_DENSITY.ordinal(), sDensity);
        nativeSetSysInfo(SYSINFOID.SYSINFO_MODEL.ordinal(), Build.MODEL);
        nativeSetSysInfo(SYSINFOID.SYSINFO_MOBLOG.ordinal(), sMobLogParams);
    }

    static native void nativeSetSysInfo(int id, String value);

    /*
     * 获取进程使用的内存大小(MB), 将native堆已分配内存与进程总PSS加在一起
     */
    public static long getProcessUsedMemory() {

        // 获取消耗Native内存
        long nativeUsed = Debug.getNativeHeapAllocatedSize();
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // PSS is in KB while the native size is in bytes, so native is divided by 1024 before
        // summing and the total is divided again for MB. For example, 204800 KB plus 104857600
        // bytes gives (204800 + 102400) / 1024 = 300.
        int dalvikUsedSize = memoryInfo.getTotalPss();// 获取进程总PSS内存(KB)
        return (dalvikUsedSize + nativeUsed / 1024) / 1024;
    }

    // 是否正在进行流量统计
    private static Boolean beingHttpStatistics = false;

    public static void beginTrafficStatistics() {
        beingHttpStatistics = true;
        nativeBeginTrafficStatistics();
    }

    public static void endTrafficStatistics() {
        beingHttpStatistics = false;
        nativeEndTrafficStatistics();
    }

    public static boolean needDoHttpStatistics() {
        return beingHttpStatistics;
    }

    public static String getTrafficStatistics() {
        return nativeGetTrafficStatistics();
    }

    public static void trafficStatisticsReport(HttpStatisticUnit unit) {
        // Null units are dropped here and never reach native code.
        if (unit != null) {
            nativeTrafficStatisticsReport(unit);
        }
    }

    static native void nativeBeginTrafficStatistics(); // 开始流量统计
    static native void nativeEndTrafficStatistics(); // 结束流量统计
    static native String nativeGetTrafficStatistics(); // 获取流量统计的统计结果

    static native void nativeTrafficStatisticsReport(HttpStatisticUnit unit); // 进行单次流量统计上报

    public static void setPreference(String key, String value) {
        // Without a Context, the write is skipped and nothing is persisted.
        if (GlobalConfig.app != null) {
            SharedPreferences sp = GlobalConfig.app
                    .getSharedPreferences("SM_FrameWork_Preference",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    public static void setContext(Context context) {
        GlobalConfig.setContext(context);
    }

    public static String getPreference(String key) {
        if (GlobalConfig.app != null) {
            SharedPreferences sp = GlobalConfig.app
                    .getSharedPreferences("SM_FrameWork_Preference",
                            Context.MODE_PRIVATE);
            // A missing key yields an empty string, as does a missing Context.
            return sp.getString(key, "");
        } else {
            return "";
        }
    }

    static {
        try {
            // These load once when the class initializes, before any native method here can run.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("protobuf");
            System.loadLibrary("map");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

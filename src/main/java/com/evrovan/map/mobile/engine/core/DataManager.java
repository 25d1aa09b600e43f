/*
 * Static helpers pass map package and client settings into the native library. Per-view queries
 * list supported and unsupported map packages and need a MapView with a nonzero mapViewId. String
 * settings are lowercased before they reach native code, and null values are ignored.
 */
package com.evrovan.map.mobile.engine.core;

public class DataManager {
	private MapView mapView;
	
	static {
		// Loads the two libraries without a try block, so a load failure propagates out of class
		// initialization.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("map");
	}

	DataManager(MapView mapView) {
		this.mapView = mapView;
	}

	static native int nativeGetMapPackageInfo(String strPackageName,
			MapPackageInfo info);

	static native boolean nativeRefresh(String path, String packageName);

	static native void nativeSetApn(String apn);

	static native void nativeSetDeviceType(String type);

	static native void nativeSetOsType(String type);

	static native void nativeSetProductType(String type);

	public static boolean refresh(String packageName) {
		// Delegates to the two-argument form with an empty string as the second argument.
		return refresh(packageName, "");
	}

	public static boolean refresh(String packageName, String strPassword) {
		return nativeRefresh(packageName, strPassword);
	}

	public static int getMapPackageInfo(String strPackageName,
			MapPackageInfo info) {
		int iRet = 2;// returned when an argument is null
		if ((strPackageName != null) && (info != null)) {
			// Otherwise the native result is returned unchanged.
			return nativeGetMapPackageInfo(strPackageName, info);
		}
		return iRet;
	}

	public static void setApn(String apnName) {
		// A null name is ignored, and any other is lowercased in the default locale before the
		// native call, as in the three setters below.
		if (apnName != null)
			nativeSetApn(apnName.toLowerCase());
	}

	public static void setDeviceType(String value) {
		if (value != null) {
			DataManager.nativeSetDeviceType(value.toLowerCase());
		}
	}

	public static void setOsType(String osType) {
		if (osType != null) {
			nativeSetOsType(osType.toLowerCase());
		}
	}

	public static void setProductType(String productType) {
		if (productType != null) {
			nativeSetProductType(productType.toLowerCase());
		}
	}

	static native String[] nativeGetSupportedMapPackages(long mapViewId);

	static native String[] nativeGetUpSupportedMapPackages(long mapViewId);

	public String[] getSupportedMapPackages() {
		// Without a view an empty array is returned instead of null, and the same holds for the
		// unsupported list below.
		return (null == mapView || 0 == mapView.mapViewId) ? new String[0]
				: nativeGetSupportedMapPackages(mapView.mapViewId);
	}

	public String[] getUnSupportedMapPackages() {
		return (null == mapView || 0 == mapView.mapViewId) ? new String[0]
				: nativeGetUpSupportedMapPackages(mapView.mapViewId);
	}
}

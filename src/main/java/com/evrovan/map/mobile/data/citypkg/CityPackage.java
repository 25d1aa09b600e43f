/*
 * Static entry points into the native map library for offline city packages. They read a package
 * file's details into a CityPackageInfo, check a package file, and read or reset a native flow
 * counter.
 */
package com.evrovan.map.mobile.data.citypkg;

public class CityPackage {
	
	public static boolean getPackageInfo(CityPackageInfo info,String filePath){
		// Returns true only when the native call returns 0 and info is non-null. The null check on
		// info runs after info has already been passed to native code.
		return (nativeGetMapPackageInfo(filePath,info) == 0 && info != null);
	}	
	
	public static boolean isValid(String filePath){
		if(filePath != null){
			// A null path returns false without a native call, and only a native result of exactly
			// 1 counts as valid.
			if(nativeCheckCityPkg(filePath) == 1)
				return true;
		}
		return false;
	}
	
	public static double getThriftFlow(){
		return nativeGetOfflineMapThriftFlow();
	}
	
	public static void resetThriftFlow(){
		nativeResetOfflineMapThriftFlow();
	}
	
	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("map");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private static native int nativeGetMapPackageInfo(String fileName,CityPackageInfo info);

	private static native int nativeCheckCityPkg(String fileName);
	
	private static native double nativeGetOfflineMapThriftFlow();
	
	private static native void nativeResetOfflineMapThriftFlow();
	
}

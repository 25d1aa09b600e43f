/*
 * Asks the native map library to switch its storage directory, after loading that library when the
 * class initializes.
 */
package com.evrovan.map.mobile.data.engine;

public class StorageManager {
	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("map");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean switchStorageDir(String pathName){
		int ret = 0;
		ret = nativeSwitchStorageDir(pathName);
		// Any nonzero native result counts as success, and zero gives false.
		return ret != 0;
	}
	
	private static native int nativeSwitchStorageDir(String dataDir);

}

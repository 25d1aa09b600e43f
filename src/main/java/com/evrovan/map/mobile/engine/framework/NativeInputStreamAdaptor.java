/*
 * Exposes a native stream object, identified by the handle nativeObj, as a java.io.InputStream.
 * Reads, available and close go to static native functions along with the handle. When the handle
 * is 0, reads return -1 and close does nothing. Marks are not supported, so mark and reset only
 * log.
 */
package com.evrovan.map.mobile.engine.framework;

import java.io.InputStream;

public class NativeInputStreamAdaptor extends InputStream {
	public static String tag = "SM.FRAMEWORK.NativeISAdaptor";
	long nativeObj;
	
	static native int nativeInputStreamAvailable(long nativeObj);
	static native int nativeInputStreamRead(long nativeObj, byte[] buffer, int offset, int length);
	static native void nativeInputStreamClose(long nativeObj);
	
	@Override
	public int available() {
		// Unlike the read methods, available does not check the handle before the native call.
		return nativeInputStreamAvailable(nativeObj);
	}
	
	public void close() {
		if(instanceAvailable()){
			Log.d(tag, "native inputstream close, native obj addr: " + nativeObj);
			nativeInputStreamClose(nativeObj);
		}
	}
	
	@Override
	public void mark(int readlimit) {
		Log.d(tag, "native inputstream mark, readlimit: "
				+ readlimit + "native obj addr: " + nativeObj);
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() {
		// Reads through the array form and masks with 0xFF, so the byte 0xFF comes back as 255 and
		// can't be mistaken for the -1 end marker.
		byte[] buffer = new byte[1];
		if(instanceAvailable() && -1 != read(buffer)){
			return buffer[0] & 0xFF;
		}
		return -1;
	}
	public int read(byte[] buffer) {
		if(!instanceAvailable()){
			return -1;
		}
		return nativeInputStreamRead(nativeObj, buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) {
		if(!instanceAvailable()){
			return -1;
		}
		return nativeInputStreamRead(nativeObj, buffer, offset, length);
	}
	
	public boolean instanceAvailable(){
		return 0 != nativeObj;
	}

	@Override
	public synchronized void reset() {
		Log.d(tag, "begin: native inputstream reset, native obj addr: " + nativeObj);
	}
	
	public NativeInputStreamAdaptor(long nativeObj) {
	    Log.d(tag, "native inputstream constructed, native obj addr: "
				+ nativeObj);
		this.nativeObj = nativeObj;
	}
	
	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("map");	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}

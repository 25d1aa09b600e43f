/*
 * Exposes a native stream object, identified by the handle nativeObj, as a java.io.OutputStream.
 * Writes, flush and close go to static native functions along with the handle. Each of them does
 * nothing when the handle is 0.
 */
package com.evrovan.map.mobile.engine.framework;

import java.io.OutputStream;

public class NativeOutputStreamAdaptor extends OutputStream{
	public static String tag = "SM.FRAMEWORK.NativOSAdaptor";
	long nativeObj;
	
	static native int nativeOutputStreamWrite(long nativeObj, byte[] buffer, int offset, int length);
	static native void nativeOutputStreamFlush(long nativeObj);
	static native void nativeOutputStreamClose(long nativeObj);
	
	public NativeOutputStreamAdaptor(long nativeObj){
		this.nativeObj = nativeObj;
	} 
	
	@Override
	public void close() {
		if(instanceAvailable()){
			Log.d(tag, "native outputstream close, native obj addr: " + nativeObj);
			nativeOutputStreamClose(nativeObj);
		}
	}

	@Override
	public void flush() {
		if(instanceAvailable()){
			Log.d(tag, "native outputstream flush, native obj addr: " + nativeObj);
			nativeOutputStreamFlush(nativeObj);
		}
	}

	@Override
	public void write(int oneByte) {
		// The cast keeps only the low eight bits, as OutputStream.write(int) requires, so 0x1FF is
		// written as the byte 0xFF.
		byte[] buffer = new byte[1];
		buffer[0] = (byte)oneByte;
		write(buffer);
	}
	
	public void write(byte[] buffer) {
		if(instanceAvailable()){
			nativeOutputStreamWrite(nativeObj, buffer, 0, buffer.length);
		}
	}
	
	@Override
	public void write(byte[] buffer, int offset, int length) {
		if(instanceAvailable()){
			nativeOutputStreamWrite(nativeObj, buffer, offset, length);
		}
	}
	
	public boolean instanceAvailable(){
		return 0 != nativeObj;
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

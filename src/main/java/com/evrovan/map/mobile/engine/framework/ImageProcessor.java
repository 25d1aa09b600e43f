/*
 * Wraps Android BitmapFactory and Bitmap to decode images from a file, a byte array or a stream,
 * to create empty bitmaps, and to compress a bitmap to JPEG or PNG. Both encode methods map
 * ENCODE_TYPE_* to CompressFormat and clamp quality in the same way.
 */
package com.evrovan.map.mobile.engine.framework;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProcessor { 
    public static Bitmap decodeFile(String filePath) {
        return(BitmapFactory.decodeFile(filePath)); 
    }
    
    public static Bitmap decodeMemory(byte[] buffer) {
        return decodeStream(new ByteArrayInputStream(buffer));
    }
    
    public static Bitmap decodeStream(InputStream inputStream) {
    	return(BitmapFactory.decodeStream(inputStream));
    }
    
    public static final int ENCODE_TYPE_JPG = 0;
    public static final int ENCODE_TYPE_PNG = 1;

    /**
     * Returns null instead of throwing when Bitmap.createBitmap rejects the arguments, for example
     * a width of zero.
     */
    public static Bitmap createBitmap(int width, int height, Config config) {
        Bitmap b = null;
    	try {
            b = Bitmap.createBitmap(width, height, config);
        } catch (IllegalArgumentException ex) {
        	b = null;
        }
        return b;
    }
    /**
     * Returns true only after the stream has been flushed and closed. If the file already exists,
     * createNewFile returns false without throwing, and the file is overwritten.
     */
    public static boolean encodeFile(
            String filePath, Bitmap b, int type, int quality) {
        boolean ret = false;
        File file = new File(filePath);
        try {
            file.createNewFile();
        } catch (IOException ex) {
            return(ret);
        }
        
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
        }
        catch(FileNotFoundException ex) {
            return(ret);
        }
        
        // Unknown type values fall back to PNG.
        CompressFormat fmt = CompressFormat.PNG;
        switch(type) {
        case ENCODE_TYPE_JPG:
            fmt = CompressFormat.JPEG;
            break;
        case ENCODE_TYPE_PNG:
            fmt = CompressFormat.PNG;
            break;
        }
        // Clamps quality into 0..100, so 150 becomes 100 and -5 becomes 0.
        if(quality > 100) {
            quality = 100;
        }
        if(quality < 0) {
            quality = 0;
        }
        b.compress(fmt, quality, os);
        try {
            os.flush();
            os.close();
            ret = true;
        }catch(IOException ex) {
        }
        return(ret);
    }
    
    /**
     * The caller owns the stream, which is neither flushed nor closed here. The method returns
     * true whatever compress does.
     */
    public static boolean encodeStream(
            OutputStream os, Bitmap b, int type, int quality) {
        CompressFormat fmt = CompressFormat.PNG;
        switch(type) {
        case ENCODE_TYPE_JPG:
            fmt = CompressFormat.JPEG;
            break;
        case ENCODE_TYPE_PNG:
            fmt = CompressFormat.PNG;
            break;
        }
        if(quality > 100) {
            quality = 100;
        }
        if(quality < 0) {
            quality = 0;
        }
        b.compress(fmt, quality, os);
        return(true);
    }
}

/*
 * A point overlay that draws a bitmap at a coordinate, with an anchor, size, blend pair and
 * display-level range. Each setter stores its value in Java and, while nativeOverlayPtr is
 * nonzero, pushes it to native at once. Bitmap data crosses to native as raw ARGB_8888 bytes, four
 * per pixel, built in setPointBitmap and getBitmapBytes.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

import com.evrovan.map.mobile.engine.utils.BitmapUtils;

import java.nio.ByteBuffer;

public class OverPoint extends Overlay {

    public OverPoint(Coordinate position, Pixel anchor, Bitmap bitmap,
            String reuseIdentifier) {
        super();
        this.coordinate = position;
        this.anchor = anchor;
        this.image = bitmap;
        // The converted copy goes only into the local bitmap used to measure width and height; the
        // image field keeps the bitmap as passed in. A null bitmap gives width and height of 0.
        if (null != bitmap) {
            bitmap = BitmapUtils.convertToARGB8888(bitmap);
        }
        this.imageIdentifier = reuseIdentifier;
        this.width = null != bitmap ? bitmap.getWidth() : 0;
        this.height = null != bitmap ? bitmap.getHeight() : 0;
        // The default blend pair, which setBlendFunc can replace.
        this.blendSource = 770;
        this.blendDest = 771;
        // Default display range is levels 0 to 18.
        this.minDisplayLevel = 0;
        this.maxDisplayLevel = 18;
    }

    /**
     * Returns the Java-stored value, not one queried from native.
     */
    public double getMaxDisplayLevel() {
        return maxDisplayLevel;
    }

    public double getMinDisplayLevel() {
        return minDisplayLevel;
    }

    public Bitmap getPointBitmap() {
        return image;
    }

    public String getReuseIdentifier() {
        return imageIdentifier;
    }

    public void setAnchor(Pixel anchor) {
        this.anchor = anchor;

        if (0 != this.nativeOverlayPtr) {
            // When a native overlay exists the anchor is dereferenced, so it must not be null.
            nativeSetAnchor(this.nativeOverlayPtr, anchor.x, anchor.y);
        }
    }

    public void setBlendFunc(int source, int dest) {
        this.blendSource = source;
        this.blendDest = dest;

        if (0 != this.nativeOverlayPtr) {
            nativeSetBlendFunc(this.nativeOverlayPtr, this.blendSource, this.blendDest);
        }
    }

    public void setCoordinate(Coordinate position) {
        this.coordinate = position;

        if (0 != this.nativeOverlayPtr) {
            // Coordinate must be non-null when a native overlay exists, because its x, y and z are
            // read.
            nativeSetCoordinate(this.nativeOverlayPtr, this.coordinate.x,
                    this.coordinate.y, this.coordinate.z);
        }
    }

    public void setHeight(double height) {
        this.height = height;

        if (0 != this.nativeOverlayPtr) {
            nativeSetHeight(this.nativeOverlayPtr, this.height);
        }
    }

    public void setMaxDisplayLevel(double maxDisplayLevel) {
        this.maxDisplayLevel = maxDisplayLevel;

        if (0 != this.nativeOverlayPtr) {
            nativeSetMaxDisplayLevel(this.nativeOverlayPtr, this.maxDisplayLevel);
        }
    }

    public void setMinDisplayLevel(double minDisplayLevel) {
        this.minDisplayLevel = minDisplayLevel;

        if (0 != this.nativeOverlayPtr) {
            nativeSetMinDisplayLevel(this.nativeOverlayPtr, this.minDisplayLevel);
        }
    }

    public void setPointBitmap(Bitmap bitmap, String reuseIdentifier) {
        this.image = bitmap;
        this.imageIdentifier = reuseIdentifier;

        if (0 != this.nativeOverlayPtr) {
            // Requires a non-null image while native exists. The buffer holds four bytes per
            // pixel, so a 32 by 16 image gives 2048 bytes. Only the image and identifier change
            // here; the width and height fields keep their values.
            Bitmap newBitmap = BitmapUtils.convertToARGB8888(this.image);
            int width = newBitmap.getWidth();
            int height = newBitmap.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
            newBitmap.copyPixelsToBuffer(buffer);
            byte[] bitmapBytes = buffer.array();
            nativeSetPointBitmap(this.nativeOverlayPtr, bitmapBytes, width, height,
                    this.imageIdentifier);
        }
    }

    public void setWidth(double width) {
        this.width = width;

        if (0 != this.nativeOverlayPtr) {
            nativeSetWidth(this.nativeOverlayPtr, this.width);
        }
    }

    static native double nativeGetMaxDisplayLevel(long nativePtr);

    static native double nativeGetMinDisplayLevel(long nativePtr);

    static native void nativeSetAnchor(long nativePtr, double x, double y);

    static native void nativeSetBlendFunc(long nativePtr, int source, int dest);

    static native void nativeSetCoordinate(long nativePtr, double x, double y, double z);

    static native void nativeSetHeight(long pOverlay, double height);

    static native void nativeSetMaxDisplayLevel(long nativePtr, double max);

    static native void nativeSetMinDisplayLevel(long nativePtr, double min);

    static native void nativeSetPointBitmap(long nativePtr, byte[] image, int width, int height,
            String newIdentifier);

    static native void nativeSetWidth(long overlayPtr, double width);

    /**
     * Package-private, so other classes in this package can read these fields directly.
     */
    Pixel anchor;

    Bitmap image;
    /**
     * In pixels when set by the constructor, but setWidth and setHeight accept any double.
     */
    double width;
    double height;

    Coordinate coordinate;

    String imageIdentifier;
    int blendSource;
    int blendDest;

    private double minDisplayLevel;
    private double maxDisplayLevel;

    /**
     * The image is converted to ARGB_8888 here, so the byte count matches its 4 bytes per
     * pixel.
     */
    byte[] getBitmapBytes() {
        // The image must be non-null. A 10 by 20 image gives 800 bytes, and array() returns the
        // heap buffer's backing array.
        Bitmap bitmap = BitmapUtils.convertToARGB8888(this.image);
        int byteCount = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] arr = buffer.array();
        return arr;
    }
}

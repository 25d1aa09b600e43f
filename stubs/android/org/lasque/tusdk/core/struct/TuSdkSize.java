/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdkSize, which no registry serves.
 * A width and a height in pixels.
 */
package org.lasque.tusdk.core.struct;

public class TuSdkSize {
    public int width;
    public int height;

    public TuSdkSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

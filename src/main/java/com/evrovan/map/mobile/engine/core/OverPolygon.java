/*
 * A polygon overlay that keeps its coordinates, step, simplify indices, maximum layer and segment
 * size in Java. Its Style pairs a fill color with edge Cascade strokes, each having a color, a
 * dash array and a width. setStyle always stores the style and forwards it to native only while
 * nativeOverlayPtr is nonzero.
 */
package com.evrovan.map.mobile.engine.core;

public class OverPolygon extends Overlay {

    public static class Style {

        public static class Cascade {

            public int color;
            public float[] dash;
            public int width;
        }

        public int fillColor;
        public Cascade[] edge;
    }

    public OverPolygon(float[] coors, int step, int[] simplify, int maxLayer, int maxSegmentSize) {
        super();

        this.coors = coors;
        this.step = step;
        this.simplify = simplify;
        this.maxLayer = maxLayer;
        this.maxSegmentSize = maxSegmentSize;
        // No style until setStyle is called.
        this.style = null;
    }

    static native void nativeSetStyle(long pOverlay, Style style);

    public void setStyle(Style style) {
        this.style = style;

        if (0 != this.nativeOverlayPtr) {
            nativeSetStyle(this.nativeOverlayPtr, style);
        }
    }

    Style style;

    float[] coors;
    int[] simplify;
    int step;
    int maxLayer;
    int maxSegmentSize;
}

/*
 * A line overlay that keeps its coordinate array, simplify indices, step, maximum segment size and
 * optional Style on the Java side. New coordinates and styles are pushed to the native overlay
 * only while nativeOverlayPtr is nonzero. The Style nests per-level LevelCascade entries, each
 * holding Cascade stroke layers that may carry Symbols.
 */
package com.evrovan.map.mobile.engine.core;

public class OverLine extends Overlay {

    public static class Style {

        public static class LevelCascade {

            public static class Cascade {

                public static class Symbol {

                    public static class SymbolCascade {
                        public int color;
                        // [[x1,y1], [x2, y2], ...]
                        public Pixel[] path;
                    }

                    public int pading;
                    public boolean isTwisted;
                    public SymbolCascade[] cascades;
                }

                /**
                 * JOIN_* and CAP_* each use the values 0 to 2, and both default to the ROUND value
                 * below.
                 */
                public static final int JOIN_MITER = 0;
                public static final int JOIN_ROUND = 1;
                public static final int JOIN_BEVEL = 2;
                public static final int CAP_BUTT = 0;
                public static final int CAP_ROUND = 1;
                public static final int CAP_SQUARE = 2;
                public int color;
                public float[] poses;
                public int width;
                public int begin = -1;
                public int end = -1;
                public int join = JOIN_ROUND;
                public int cap = CAP_ROUND;
                public int backSpace;
                public int frontSpace;
                public int[] colors;
                public Symbol[] symbols;
            }

            public void addLevel(int level) {
                // One bit per level; for example, addLevel(3) on an empty bitmap gives 0b1000.
                // Levels must be 0 to 31, because Java masks an int shift count to five bits, so
                // level 33 would touch bit 1.
                levelBitmap = levelBitmap | (1 << level);
            }

            public void deleteLevel(int level) {
                // Clears only that level's bit; deleting a level that is absent leaves the bitmap
                // unchanged.
                levelBitmap = levelBitmap & (~(1 << level));
            }

            public boolean hasLevel(int level) {
                // True exactly when the level's bit is set; for example, with bitmap 0b1000, level
                // 3 is true and level 2 is false.
                if ((levelBitmap & (1 << level)) == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            /**
             * An empty bitmap (0) means no level is selected.
             */
            public int levelBitmap = 0;
            public Cascade[] cascades;
        }

        public boolean hasArrow;
        public LevelCascade[] body;
        public int arrowHeadForgroundColor;
        public int arrowHeadBackgroundColor;
        public int arrowHeadForgroundWidth;
        public int arrowHeadForgroundHeight;
        public int arrowHeadForgroundOffset;
    }

    Style style;

    float[] coors;
    int[] simplify;
    int step;
    int maxSegmentSize;

    public OverLine(float[] coors, int step, int[] simplify, int maxSegmentSize) {
        super();
        this.coors = coors;
        this.step = step;
        this.simplify = simplify;
        this.maxSegmentSize = maxSegmentSize;
        // No style until setStyle is called.
        this.style = null;
    }

    static native void nativeSetCoorsAndSimplyfies(long pOverlay, float[] coors, int[] simplify);

    static native void nativeSetStyle(long pOverlay, Style nativeStyle);

    /**
     * The coors and simplify are always stored in Java, and they are sent to native only when a
     * native overlay exists.
     */
    public void setCoorsAndSimplyfies(float[] coors, int[] simplify) {
        this.coors = coors;
        this.simplify = simplify;

        if (0 != this.nativeOverlayPtr) {
            nativeSetCoorsAndSimplyfies(this.nativeOverlayPtr, coors, simplify);
        }
    }

    public void setStyle(Style style) {
        this.style = style;

        // A null style is stored and, with a native overlay, forwarded as is.
        if (0 != this.nativeOverlayPtr) {
            nativeSetStyle(this.nativeOverlayPtr, style);
        }
    }
}

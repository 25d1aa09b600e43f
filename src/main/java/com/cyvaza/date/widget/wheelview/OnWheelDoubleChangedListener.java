/*
 * Callback passing an index and a list of WheelCell items.
 */
package com.cyvaza.date.widget.wheelview;

import java.util.ArrayList;

public interface OnWheelDoubleChangedListener {
    /**
     * 当前位置改变回调
     */
    void onDoubleChanged(int index, ArrayList<WheelCell> cityStrs);
}

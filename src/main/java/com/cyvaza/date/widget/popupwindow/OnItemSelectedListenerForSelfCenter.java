/*
 * Callback taking a source code and an integer value, plus dismissal.
 */
package com.cyvaza.date.widget.popupwindow;

public interface OnItemSelectedListenerForSelfCenter {
    public void onChangeValue(int from, int value);

    public void dismiss();
}

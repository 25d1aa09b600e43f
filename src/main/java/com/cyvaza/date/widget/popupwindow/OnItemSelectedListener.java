/*
 * Callback for list popups: the picked cell with its tag, plus dismissal.
 */
package com.cyvaza.date.widget.popupwindow;

import com.cyvaza.date.activity.common.OptionCell;

public interface OnItemSelectedListener {
	public void onChangeValue(int pick, OptionCell id);
	public void dismiss();
}

/*
 * Callback told the adapter's multiSelect flag and the position when a row becomes checked in that
 * mode.
 */
package com.cyvaza.date.activity.common;

public interface OnSelectionListener
{
	public int onSelectionChanged(boolean state, int position);
}

/*
 * Mutable holder for one popup list entry, with public fields only.
 */
package com.cyvaza.date.widget.popupwindow;

public class PopCell {
	public String id;
	public String content;
	public boolean isSelected;
	public boolean isHaveChild;
	public int typeResId; //对应类型图标的资源ID
}

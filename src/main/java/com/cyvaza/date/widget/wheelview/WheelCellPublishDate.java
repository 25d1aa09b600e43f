/*
 * One selectable day: its wheel label plus its year, month and day numbers.
 */
package com.cyvaza.date.widget.wheelview;

public class WheelCellPublishDate {

	public String id;
	public String name;
	public int index;
	
	public int year;
	public int month;
	public int day;
	
	public int week;
}

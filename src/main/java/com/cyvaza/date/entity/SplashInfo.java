/*
 * Plain holder for splash images, a duration, a begin and end date, and two long values.
 */
package com.cyvaza.date.entity;

import java.util.Date;

public class SplashInfo {

	public String[] images;
	public int duration;

	public Date begin;

	public Date end;

	public long join;

	public long dateOk;

}

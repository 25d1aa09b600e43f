/*
 * Holds one latitude/longitude pair that never changes after construction; getX and getLatitude
 * return the same value, as do getY and getLongitude.
 */
package com.cyvaza.date.activity.map.sougou;

/**
 * 一对经纬度坐标：x 为纬度，y 为经度。
 */
public class CoordinatePair {
	private double x;
	private double y;

	public CoordinatePair(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getLatitude() {
		return x;
	}

	public double getLongitude() {
		return y;
	}
}

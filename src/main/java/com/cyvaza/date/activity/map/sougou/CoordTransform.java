/*
 * Converts GCJ-02 to WGS-84 in one step. Two polynomial-plus-sine functions give an offset at the
 * input point, relative to lng 105 and lat 35. gcjToWgs scales that offset to degrees with the
 * radii that A and EE give at that latitude, then subtracts it. There is no iteration.
 */
package com.cyvaza.date.activity.map.sougou;

/**
 * 坐标系转换：国测局坐标(GCJ-02) 转 WGS-84。境外坐标不偏移，原样返回。
 */
public class CoordTransform {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * GCJ-02 转 WGS-84，先纬度后经度；返回的 CoordinatePair 的 x 为纬度，y 为经度。
	 */
	public static CoordinatePair gcjToWgs(double lat, double lng) {
		// The test is a plain rectangle: lat 40, lng 10 comes back unchanged, while any point
		// inside the box is shifted.
		if (outOfChina(lat, lng)) {
			return new CoordinatePair(lat, lng);
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		// magic is 1 − EE·sin²(lat); both radii below are derived from it.
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// A(1−EE)/magic^1.5 is the meridian radius of curvature; dividing by it times π/180 turns
		// the offset into degrees of latitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		// A/√magic·cos(lat) is the radius of the latitude circle, so the longitude offset grows as
		// latitude rises.
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new CoordinatePair(lat - dLat, lng - dLng);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		// x and y are the offsets from lng 105 and lat 35. The square root of |x| stays defined
		// for points west of 105.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}

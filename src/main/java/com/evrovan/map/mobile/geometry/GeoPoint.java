package com.evrovan.map.mobile.geometry;

import com.evrovan.map.mobile.engine.core.MapView;

/**
 * <p>
 * GeoPoint表示一个经纬度点
 * </p>
 */
public class GeoPoint
{
    /**
     * Holds whatever values the constructor was given. After fromLongitudeLatitude these are the
     * converted values, not longitude and latitude.
     */
    private double x, y;

    /**
     * 构建一个GeoPoint，x, y都为0
     */
    public GeoPoint()
    {
        x = 0;
        y = 0;
    }

    /**
     * 以指定的x, y构建GeoPoint
     * 
     * @param _x
     *            经度
     * @param _y
     *            纬度
     */
    public GeoPoint(double _x, double _y)
    {
        x = _x;
        y = _y;
    }

    /**
     * 根据墨卡托Coordinate创建GeoPoint
     * 
     * @param c 墨卡托点
     */
    GeoPoint(com.evrovan.map.mobile.engine.core.Coordinate c)
    {
        this.x = c.getX();
        this.y = c.getY();
    }

    /**
     * 以经纬度构建一个GeoPoint
     * 
     * @param lon
     *            经度
     * @param lat
     *            纬度
     * @return 对应的GeoPoint
     */
    public static GeoPoint fromLongitudeLatitude(double lon, double lat)
    {
        // Stores the converted result, so getX and getY do not return lon and lat.
        com.evrovan.map.mobile.engine.core.Coordinate result = MapView.fromLongitudeLatitude(lon, lat);

        return new GeoPoint(result);
    }

    /**
     * 判定两个GeoPoint是否相等
     * 
     * @param o
     *            另一个GeoPoint
     * @return 如果和另一个GeoPoint相等，返回true
     */
    public boolean equals(Object o)
    {
        // Requires the exact same class, so an instance of a subclass never equals a GeoPoint.
        if ((o == null) || (o.getClass() != this.getClass()))
        {
            return false;
        }

        GeoPoint p = (GeoPoint) o;
        if (x != p.x || y != p.y)
        {
            return false;
        }

        return true;
    }

    /**
     * 获取x的值
     * 
     * @return x的值
     */
    public double getX()
    {
        return x;
    }

    /**
     * 获取y的值
     * 
     * @return y的值
     */
    public double getY()
    {
        return y;
    }

    /**
     * hashcode方法
     * 
     * @return 当前对象的hashcode
     */
    public int hashCode()
    {
        // Built from the toString format with signed zeros made positive, so changing that format changes every hash.
        return ("GeoPoint: x: " + (x + 0.0) + ", y: " + (y + 0.0)).hashCode();
    }

    /**
     * 设置x的值
     * 
     * @param newX
     *            x的值
     */
    public void setX(double newX)
    {
        x = newX;
    }

    /**
     * 设置y的值
     * 
     * @param newY
     *            y的值
     */
    public void setY(double newY)
    {
        y = newY;
    }


    /**
     * 获取墨卡托点
     * 
     * @return 墨卡托点
     */
    com.evrovan.map.mobile.engine.core.Coordinate toMercator()
    {
        // Copies x and y without conversion, so this reverses the package constructor, not
        // fromLongitudeLatitude.
        com.evrovan.map.mobile.engine.core.Coordinate coord = new com.evrovan.map.mobile.engine.core.Coordinate();
        coord.setX(x);
        coord.setY(y);

        return coord;
    }

    /**
     * 获取当前对象的字符串表示
     * 
     * @return 当前对象的字符串表示
     */
    public String toString()
    {
        return "GeoPoint: x: " + x + ", y: " + y;
    }
}

/*
 * Coordinate created with exactly three values, where z defaults to 0. The GeometryFactory
 * arguments are accepted but not kept, and toString prints x, y and z.
 */
package com.evrovan.map.mobile.geometry;

public class Point extends Coordinate
{
    private static final long serialVersionUID = 1L;

    public Point()
    {
        super(0, 0, 0);
    }

    public Point( float x, float y )
    {
        super( x, y, 0);
    }

    public Point(float x, float y, float z)
    {
        super(x, y, z);
    }

    public Point(float x, float y, float z, GeometryFactory factory)
    {
        super(x, y, z);
    }

    /**
     * Dimensions of coord beyond z are dropped, and any it lacks read as 0.
     */
    public Point(Coordinate coord, GeometryFactory factory)
    {
        super(coord.getX(), coord.getY(), coord.getZ());
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(getX()).append(",").append(getY()).append(",").append(getZ()).append(")");

        return builder.toString();
    }
}

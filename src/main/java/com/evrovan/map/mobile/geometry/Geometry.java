/*
 * Base type for the geometries. Each one reports its Type and an extent Bound, and can be
 * serialized and cloned. Subclasses compute their bound through createBound, which scans their
 * coordinates and keeps the minimum and maximum per axis.
 */
package com.evrovan.map.mobile.geometry;

import java.io.Serializable;

public abstract class Geometry  implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        GEOMETRY, COORDINATE, LINESTRING, PREPAREDLINESTRING, POLYGON, BOUND;
    }

    /**
     * Cache for subclass getBound results; null until first computed.
     */
    protected Bound                bound;

    protected final GeometryFactory factory;

    protected Geometry()
    {
        this.factory = null;
    }

    protected Geometry(GeometryFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Object.clone succeeds because this class implements Cloneable, so the catch is not reached.
     * The copy is shallow and shares arrays and the cached bound.
     */
    @Override
    public Geometry clone()
    {
        Geometry geo = null;
        try
        {
            geo = (Geometry) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }

        return geo;
    }

    protected final Bound createBound(Iterable<Coordinate> coords)
    {
        // Starting values sit at the float extremes, so the first coordinate replaces both min and
        // max. With no coordinates the result stays inverted, with min = Float.MAX_VALUE above max
        // = -Float.MAX_VALUE.
        float minx = Float.MAX_VALUE;
        float miny = Float.MAX_VALUE;
        float minz = Float.MAX_VALUE;

        float maxx = -Float.MAX_VALUE;
        float maxy = -Float.MAX_VALUE;
        float maxz = -Float.MAX_VALUE;

        for (Coordinate coord : coords)
        {
            if (coord.getX() < minx)
            {
                minx = coord.getX();
            }

            if (coord.getX() > maxx)
            {
                maxx = coord.getX();
            }

            if (coord.getY() < miny)
            {
                miny = coord.getY();
            }

            if (coord.getY() > maxy)
            {
                maxy = coord.getY();
            }

            // getZ reads 0 for 2D coordinates, so a purely 2D input gets z limits of 0..0.
            if (coord.getZ() < minz)
            {
                minz = coord.getZ();
            }

            if (coord.getZ() > maxz)
            {
                maxz = coord.getZ();
            }
        }

        return new Bound(minx, miny, minz, maxx, maxy, maxz);
    }

    protected final Bound createBound(Coordinate[] coords)
    {
        float minx = Float.MAX_VALUE;
        float miny = Float.MAX_VALUE;
        float minz = Float.MAX_VALUE;

        float maxx = -Float.MAX_VALUE;
        float maxy = -Float.MAX_VALUE;
        float maxz = -Float.MAX_VALUE;

        for (int i = 0; i < coords.length; i++)
        {
            if (coords[i].getX() < minx)
            {
                minx = coords[i].getX();
            }

            if (coords[i].getX() > maxx)
            {
                maxx = coords[i].getX();
            }

            if (coords[i].getY() < miny)
            {
                miny = coords[i].getY();
            }

            if (coords[i].getY() > maxy)
            {
                maxy = coords[i].getY();
            }

            if (coords[i].getZ() < minz)
            {
                minz = coords[i].getZ();
            }

            if (coords[i].getZ() > maxz)
            {
                maxz = coords[i].getZ();
            }
        }

        return new Bound(minx, miny, minz, maxx, maxy, maxz);
    }

    public abstract Bound getBound();

    public Type getType()
    {
        return Type.GEOMETRY;
    }
}

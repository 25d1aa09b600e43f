/*
 * Holds an axis-aligned box as float min and max values for x, y and z, which the other geometries
 * return as their extent. Values are stored as given, so nothing here keeps min below max. Center,
 * width, height, vertices and both intersets tests use only x and y, while equals and merge also
 * take z into account. getBound returns this same object, so anyone holding it sees later setter
 * or merge changes.
 */
package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;
import java.util.List;

public class Bound extends Geometry
{

    private static final long serialVersionUID = 1L;

    private float            minX;
    private float            maxX;

    private float            minY;
    private float            maxY;

    private float            maxZ;
    private float            minZ;

    public Bound()
    {
        super();
    }

    /**
     * Two-dimensional form. The z range is set to 0..0, so merging two such bounds leaves z at
     * zero.
     */
    public Bound(float minx, float miny, float maxx, float maxy)
    {
        this.minX = minx;
        this.minY = miny;
        this.maxX = maxx;
        this.maxY = maxy;

        setMinZ(0);
        setMaxZ(0);
    }

    public Bound(float minx, float miny, float minz, float maxx, float maxy, float maxz)
    {
        this.minX = minx;
        this.minY = miny;
        this.maxX = maxx;
        this.maxY = maxy;

        setMinZ(minz);
        setMaxZ(maxz);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Bound)
        {
            Bound bound = (Bound) obj;

            // Exact float comparison of all six limits, so boxes that differ only in z are not
            // equal.
            if (minX == bound.minX && maxX == bound.maxX && minY == bound.minY && maxY == bound.maxY && minZ == bound.minZ && maxZ == bound.maxZ)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bound getBound()
    {
        return this;
    }

    public Coordinate getCenter()
    {
        return new Coordinate(getCenterX(), getCenterY());
    }

    public float getCenterX()
    {
        return (maxX + minX) / 2.0f;
    }

    public float getCenterY()
    {
        return (maxY + minY) / 2.0f;
    }

    public float getHeight()
    {
        return maxY - minY;
    }

    public float getMaxX()
    {
        return maxX;
    }

    public float getMaxY()
    {
        return maxY;
    }

    public float getMaxZ()
    {
        return maxZ;
    }

    public float getMinX()
    {
        return minX;
    }

    public float getMinY()
    {
        return minY;
    }

    public float getMinZ()
    {
        return minZ;
    }

    @Override
    public Type getType()
    {
        return Type.BOUND;
    }


    /**
     * 获取边界矩形四个顶点
     * 
     * @return
     */
    public List<Coordinate> getVertexs()
    {
        // Vertices go (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY), which is one walk around
        // the rectangle.
        ArrayList<Coordinate> vertexs = new ArrayList<Coordinate>(4);

        // left-down
        vertexs.add(new Coordinate(minX, minY));
        vertexs.add(new Coordinate(minX, maxY));
        vertexs.add(new Coordinate(maxX, maxY));
        vertexs.add(new Coordinate(maxX, minY));

        return vertexs;
    }


    public float getWidth()
    {
        return maxX - minX;
    }

    public boolean intersets(Bound bb)
    {
        // The comparisons are strict, so boxes that only touch along an edge give false. For
        // example, (0,0,10,10) and (10,0,20,10) fail because 10 < 10 is false. A null argument
        // also gives false.
        if (bb != null && minX < bb.maxX && bb.minX < maxX && minY < bb.maxY && bb.minY < maxY)
        {
            return true;
        }

        return false;
    }

    public boolean intersets(Coordinate coord)
    {
        // The point must lie strictly inside. (0,5) against the box (0,0,10,10) sits on the left
        // edge and returns false.
        if (coord != null && minX < coord.getX() && maxX > coord.getX() && minY < coord.getY() && maxY > coord.getY())
        {
            return true;
        }

        return false;
    }

    /**
     * Grows this box in place to cover bb, and never shrinks it. A default-constructed Bound
     * starts at all zeros, so merging (5,5,8,8) into it gives (0,0,8,8), not (5,5,8,8).
     */
    public void merge(Bound bb)
    {
        if (bb != null)
        {
            if (bb.minX < minX)
            {
                minX = bb.minX;
            }

            if (bb.maxX > maxX)
            {
                maxX = bb.maxX;
            }

            if (bb.minY < minY)
            {
                minY = bb.minY;
            }

            if (bb.maxY > maxY)
            {
                maxY = bb.maxY;
            }

            if (bb.minZ < minZ)
            {
                minZ = bb.minZ;
            }

            if (bb.maxZ > maxZ)
            {
                maxZ = bb.maxZ;
            }
        }
    }

    public void setMaxX(float maxX)
    {
        this.maxX = maxX;
    }

    public void setMaxY(float maxY)
    {
        this.maxY = maxY;
    }

    public void setMaxZ(float maxZ)
    {
        this.maxZ = maxZ;
    }

    public void setMinX(float minX)
    {
        this.minX = minX;
    }

    public void setMinY(float minY)
    {
        this.minY = minY;
    }

    public void setMinZ(float minZ)
    {
        this.minZ = minZ;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Prints only the x and y limits, truncated toward zero by the int cast, so 1.9 and -1.9
        // appear as 1 and -1.
        builder.append("(").append((int) minX).append(",").append((int) minY).append(",").append((int) maxX).append(",").append((int) maxY).append(")");

        return builder.toString();
    }
}

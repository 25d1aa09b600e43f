/*
 * Stores a point of any dimension as a float array, with x, y and z at indexes 0, 1 and 2. Reads
 * past the end give 0 and writes past the end grow the array, so a 2D coordinate reads as 3D with
 * z = 0. Bound building in Geometry and dimension padding in LineString rely on this.
 */
package com.evrovan.map.mobile.geometry;

/**
 * 高维点
 */
public class Coordinate extends Geometry
{

    private static final long serialVersionUID = 1L;

    private float[]           xyz;


    /**
     * Copies the values, so the new coordinate shares no storage with coord. A null argument gives
     * an empty coordinate.
     */
    public Coordinate(Coordinate coord)
    {
        if (coord != null)
        {
            xyz = new float[coord.xyz.length];
            for (int k = 0; k < xyz.length; k++)
            {
                xyz[k] = coord.xyz[k];
            }
        }
        else
        {
            xyz = new float[0];
        }
    }

    /**
     * Keeps the passed array itself, so later changes the caller makes to that array change this
     * coordinate.
     */
    public Coordinate(float... params)
    {
        if (params != null)
        {
            this.xyz = params;
        }
        else
        {
            this.xyz = new float[0];
        }
    }

    public static Coordinate create(int dimension, float defaultValue)
    {
        float[] values = new float[dimension];
        for (int k = 0; k < dimension; k++)
        {
            values[k] = defaultValue;
        }

        return new Coordinate(values);
    }

    public float distanceTo(Coordinate coord)
    {
        // Missing components count as 0: (3,4) to (0,0,0) gives sqrt(9+16+0) = 5.
        int dim = xyz.length > coord.xyz.length ? xyz.length : coord.xyz.length;

        double dis = 0.0;
        for (int k = 0; k < dim; k++)
        {
            dis += Math.pow(getValue(k) - coord.getValue(k), 2.0);
        }

        return (float) Math.sqrt(dis);
    }

    @Override
    public Bound getBound()
    {
        float x = getX();
        float y = getY();

        return new Bound(x, y, x, y);
    }

    @Override
    public Type getType()
    {
        return Type.COORDINATE;
    }

    public float getValue(int index)
    {
        return index < xyz.length ? xyz[index] : 0;
    }

    public float getX()
    {
        return getValue(0);
    }

    public float getY()
    {
        return getValue(1);
    }

    public float getZ()
    {
        return getValue(2);
    }

    public void setValue(int index, float value)
    {
        if (index < xyz.length)
        {
            xyz[index] = value;
        }
        else
        {
            // Grows the array to index+1, and any new slots before index are 0. For example,
            // setting index 3 on (1,2) gives (1,2,0,value).
            float[] tempxyz = new float[index + 1];
            for (int k = 0; k < xyz.length; k++)
            {
                tempxyz[k] = xyz[k];
            }

            tempxyz[index] = value;
            xyz = tempxyz;
        }
    }

    public void setX(float value)
    {
        setValue(0, value);
    }

    public void setY(float value)
    {
        setValue(1, value);
    }

    public void setZ(float value)
    {
        setValue(2, value);
    }

    public int size()
    {
        return xyz.length;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        int dim = size();
        for (int k = 0; k < dim; k++)
        {
            if (k > 0)
            {
                builder.append(",");
            }
            builder.append(xyz[k]);
        }
        builder.append(")");

        return builder.toString();
    }

}

/*
 * Stores a polyline as one flat float array. Point i occupies step consecutive floats starting at
 * offset + i*step, and count is a number of floats, not points. subLine, copyFrom and
 * PreparedLineString share the array with another LineString instead of copying it. Coordinates
 * are built on demand by getCoordinate, the bound is computed once and cached, and clipping goes
 * to one shared ClipTool.
 */
package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineString extends Geometry implements Iterable<Coordinate>
{
    private static final long serialVersionUID = 1L;

    protected float[]         data;
    protected int             step;
    protected int             offset;
    protected int             count;

    /**
     * Hides Geometry's bound field; getBound and copyFrom in this class use this one.
     */
    protected Bound           bound = null;

    private static ClipTool clipper = new ClipTool();
    
    /**
     * Keeps the array as passed and does not copy it.
     */
    public LineString(int step, final float[] data, final int offset, final int count)
    {
        this.data = data;
        this.step = step;
        this.offset = offset;
        this.count = count;
    }
    
    public LineString(int step, final float[] data)
    {
        this(step, data, 0, data.length);
    }

    public LineString(Coordinate[] coords)
    {
        if (coords != null)
        {
            // 补齐
            step = 2;
            // The dimension comes from the first coordinate. Later points with fewer values are
            // padded with 0, and any extra values are dropped, so (1,2,3) followed by (4,5) stores
            // 1,2,3,4,5,0. A null array leaves data null.
            if (coords.length > 0)
            {
                step = coords[0].size();
            }

            int cnt = coords.length;
            data = new float[cnt * step];

            for (int i = 0; i < cnt; i++)
            {
                for (int k = 0; k < step; k++)
                {
                    data[i * step + k] = coords[i].getValue(k);
                }
            }

            offset = 0;
            count = data.length;
        }
    }

    public static LineString createFromArray(Coordinate[] coords)
    {
        LineString ls = null;

        if (coords != null)
        {
            // 补齐
            int step = 2;
            if (coords.length > 0)
            {
                step = coords[0].size();
            }

            int cnt = coords.length;
            float[] data = new float[cnt * step];

            for (int i = 0; i < cnt; i++)
            {
                for (int k = 0; k < step; k++)
                {
                    data[i * step + k] = coords[i].getValue(k);
                }
            }

            ls = new LineString(step, data);
        }

        return ls;
    }

    public static LineString createFromList(List<Coordinate> coords)
    {
        LineString ls = null;

        if (coords != null)
        {
            // 补齐
            int step = 2;
            if (!coords.isEmpty())
            {
                step = coords.get(0).size();
            }

            int cnt = coords.size();

            float[] data = new float[cnt * step];

            for (int i = 0; i < cnt; i++)
            {
                for (int k = 0; k < step; k++)
                {
                    data[i * step + k] = coords.get(i).getValue(k);
                }
            }

            ls = new LineString(step, data);
        }

        return ls;
    }
    
    public ArrayList<LineString> clipMultiPolyline( Bound bound )
    {
        // ClipTool expects {minX, minY, maxX, maxY}, so z plays no part in clipping.
        double[] bounds = new double[] { bound.getMinX(), bound.getMinY(), bound.getMaxX(), bound.getMaxY() };

        return clipper.clipMultiPolyline( this, bounds );
    }

    protected void copyFrom(LineString other)
    {
        this.data = other.data;
        this.step = other.step;
        this.offset = other.offset;
        this.count = other.count;
        this.bound = other.bound;
    }

    @Override
    public Bound getBound()
    {
        // Computed only once, so later writes into the shared data array do not update it.
        if (bound == null)
        {
            bound = createBound(this);
        }

        return bound;
    }

    /**
     * Returns a new Coordinate on each call, or null when the index goes past count or past the
     * array. Example: step 2, offset 4, count 6 and index 1 give idxData 6, so it reads data[6]
     * and data[7].
     */
    public Coordinate getCoordinate(int index)
    {
        Coordinate coord = null;
        int idxData = index * step + offset;

        if (index * step < count && idxData + step <= data.length)
        {
            coord = Coordinate.create(step, 0);

            for (int i = 0; i < step; i++)
            {
                coord.setValue(i, data[idxData + i]);
            }
        }

        return coord;
    }

    public float[] getData()
    {
        return data;
    }

    public int getStep()
    {
        return step;
    }

    @Override
    public Type getType()
    {
        return Type.LINESTRING;
    }

    @Override
    public Iterator<Coordinate> iterator()
    {
        return new Iterator<Coordinate>()
        {
            int position = 0;

            @Override
            public boolean hasNext()
            {
                return position < size();
            }

            @Override
            public Coordinate next()
            {
                Coordinate coord = getCoordinate(position);
                position++;

                return coord;
            }

            // Does nothing, so the line cannot be changed through the iterator.
            @Override
            public void remove()
            {
            }
        };
    }

    public int size()
    {
        // Integer division: count 5 with step 2 gives 2 points. A zero step gives 0 rather than
        // dividing by zero.
        return step == 0 ? 0 : count / step;
    }

    /**
     * 返回从start开始、包含num个点的子线串
     */
    public LineString subLine(int start, int num)
    {
        // Shares this line's data array with no copy; offset and count are start*step and
        // num*step.
        LineString sub = new LineString(step, data, start * step, num * step);

        return sub;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Appends coordinates with no separator, for example (1.0,2.0)(3.0,4.0).
        for (Coordinate coord : this)
        {
            builder.append(coord);
        }

        return builder.toString();
    }
}

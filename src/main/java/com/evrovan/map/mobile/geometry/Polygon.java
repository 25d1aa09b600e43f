/*
 * A polygon made of an outer ring (shell) and optional hole rings, all LineStrings. The bound
 * covers the shell only and is cached in Geometry's bound field after the first call. Holes stay
 * null when the shell-only constructor is used.
 */
package com.evrovan.map.mobile.geometry;

public class Polygon extends Geometry
{

    private static final long serialVersionUID = 1L;

    private LineString        mShell;
    private LineString[]      mHoles;

    public Polygon( LineString shell)
    {
        mShell = shell;
        mHoles = null;
    }

    public Polygon(LineString shell, LineString[] holes)
    {
        mShell = shell;
        mHoles = holes;
    }

    /**
     * datas uses the LineString layout, with dimension floats per point.
     */
    public Polygon(float[] datas, int dimension, GeometryFactory factory)
    {
        this( new LineString(dimension, datas) );
    }
    
    public Polygon(Coordinate[] coords)
    {
        this( new LineString(coords) );
    }

    public Polygon(Coordinate[] coords, GeometryFactory factory)
    {
        this(coords);
    }

    @Override
    public Bound getBound()
    {
        if (bound == null)
        {
            bound = createBound(mShell);
        }

        return bound;
    }

    public LineString[] getHoles()
    {
        return mHoles;
    }

    public LineString getShell()
    {
        return mShell;
    }


    @Override
    public Type getType()
    {
        return Type.POLYGON;
    }
}

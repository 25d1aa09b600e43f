/*
 * A LineString whose points each carry a display level, with filtered copies cached per requested
 * level. It views the same data array as the LineString it was built from. getLineSegmentByLayer
 * builds and stores a separate line that holds only the points visible at a given level.
 */
package com.evrovan.map.mobile.geometry;

import java.util.HashMap;

/**
 * 按显示级别过滤坐标的LineString
 */
public class PreparedLineString extends LineString
{
    private static final long serialVersionUID = 1L;

    /**
     * The cache is keyed by requested level and never cleared, so later changes to data or levels
     * do not reach results already cached.
     */
    private HashMap<Byte, LineString> preparedCoords = new HashMap<Byte, LineString>();
    
    //每个点的显示级别, 0表示所有级别都显示
    int[] displayLayers;

    public PreparedLineString(LineString lineString, int[] displayLayer)
    {
        super( lineString.step, lineString.data, lineString.offset, lineString.count );

        if (displayLayer != null)
            this.displayLayers = displayLayer;
        else
            createDefaultDisplayLayers();
    }

    public PreparedLineString(Coordinate[] coords, int[] displayLayer, GeometryFactory factory)
    {
        this(LineString.createFromArray( coords ), displayLayer);
    }

    private void createDefaultDisplayLayers()
    {
        displayLayers = new int[super.size()];

        for (int i = 0; i < displayLayers.length; i++)
            displayLayers[i] = 0;
    }

    private byte getDisplayLayerIndex(int index)
    {
        // Points without an entry count as level 0. The byte cast wraps levels above 127 to
        // negative values.
        if (displayLayers == null || index >= displayLayers.length)
            return 0;
        else
            return (byte) displayLayers[index];
    }
    
    public int[] getDisplayLayer()
    {
        return displayLayers;
    }

    public LineString getLineSegmentByLayer(byte displayLayer)
    {
        LineString ls = preparedCoords.get(new Byte(displayLayer));

        if (ls == null)
        {
            int cnt = this.size();
            int step = this.getStep();
            // 过滤level值
            float[] data = new float[cnt * step];
            
            int nFilterCount = 0;
            for( int k = 0; k < cnt; k ++ )
            {
                // Keeps points whose level is at most the one requested. Levels {0,3,1} requested
                // at 1 keep points 0 and 2.
                if( this.getDisplayLayerIndex(k) <= displayLayer )
                {
                    Coordinate coord = this.getCoordinate(k);
                    for( int i =0; i < coord.size(); i ++)
                    {
                        data[step * nFilterCount + i] = coord.getValue(i);
                    }
                    nFilterCount++;
                }
            }
            
            // Trims the array to the kept points so that size() of the result matches them.
            if( (nFilterCount * step) < data.length )
            {
                float[] temp = new float[nFilterCount * step];
                System.arraycopy(data, 0, temp, 0, nFilterCount * step);
                data = temp;
            }

            ls = new LineString( step, data);

            preparedCoords.put(new Byte(displayLayer), ls);
        }

        return ls;
    }

    public LineString getLineString()
    {
        return this;
    }

    @Override
    public Type getType()
    {
        return Type.PREPAREDLINESTRING;
    }
}

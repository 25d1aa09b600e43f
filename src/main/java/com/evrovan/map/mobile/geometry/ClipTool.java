/*
 * Clips a polyline to an axis-aligned rectangle with the Cohen–Sutherland method.
 * clipMultiPolyline walks each consecutive point pair and calls clipLineSegment, which trims the
 * pair using outcodes from encode. Each surviving pair becomes a two-point LineString, and
 * reformPolyline then joins pieces that continue one another. The bounds array is read as {minX,
 * minY, maxX, maxY}. The fields hold only outcode bits and are never written, so one instance
 * serves every call.
 */
package com.evrovan.map.mobile.geometry;

import java.util.ArrayList;

public class ClipTool
{

    /**
     * One outcode bit per side. A point can carry one x bit and one y bit at once.
     */
    private int LEFT  = 1;
    private int RIGHT = 2;

    private int BOTTOM = 4;
    private int TOP    = 8;

    /**
     * Writes the clipped endpoints into newP0 and newP1 and returns true if any part of the
     * segment lies in the box. Example with bounds {0,0,10,10} and segment (-5,5)-(5,5): P0
     * encodes as LEFT and P1 as 0, so P0 moves to x=0, y=5. It then re-encodes to 0, and the next
     * pass accepts.
     */
    private boolean clipLineSegment(Coordinate pa, Coordinate pb, double[] bounds, Coordinate newP0, Coordinate newP1)
    {
        int status = 0;// valid
        int outcodeP0, outcodeP1, outcodeOut;

        newP0.setX(pa.getX());
        newP0.setY(pa.getY());
        newP1.setX(pb.getX());
        newP1.setY(pb.getY());

        outcodeP0 = encode(pa.getX(), pa.getY(), bounds);
        outcodeP1 = encode(pb.getX(), pb.getY(), bounds);
        while (true)
        {
            if ((outcodeP0 | outcodeP1) == 0)
            {
                status = 0;
                break;
            }
            else if ((outcodeP0 & outcodeP1) != 0)
            {
                // Both endpoints lie beyond the same side, so the segment cannot cross the box.
                status = -1;
                break;
            }
            else
            {
                // Moves whichever endpoint is outside onto the side its outcode names.
                // Interpolating from the original pa and pb still works, because the clipped point
                // stays on the same line.
                outcodeOut = outcodeP0 != 0 ? outcodeP0 : outcodeP1;
                double x = 0.0;
                double y = 0.0;

                if ((outcodeOut & LEFT) != 0)
                {
                    x = bounds[0];
                    y = pa.getY() + (pb.getY() - pa.getY()) * (bounds[0] - pa.getX()) / (pb.getX() - pa.getX());
                }
                else
                {
                    if ((outcodeOut & RIGHT) != 0)
                    {
                        x = bounds[2];
                        y = pa.getY() + (pb.getY() - pa.getY()) * (bounds[2] - pa.getX()) / (pb.getX() - pa.getX());
                    }
                    else
                    {
                        if ((outcodeOut & BOTTOM) != 0)
                        {
                            y = bounds[1];
                            x = pa.getX() + (pb.getX() - pa.getX()) * (bounds[1] - pa.getY()) / (pb.getY() - pa.getY());
                        }
                        else
                        {
                            if ((outcodeOut & TOP) != 0)
                            {
                                y = bounds[3];
                                x = pa.getX() + (pb.getX() - pa.getX()) * (bounds[3] - pa.getY()) / (pb.getY() - pa.getY());
                            }
                        }
                    }
                }
                // Re-encodes the moved point, because cutting at one side can leave it outside
                // another side, so the loop may run again.
                if (outcodeOut == outcodeP0)
                {
                    newP0.setX((float) x);
                    newP0.setY((float) y);

                    outcodeP0 = encode(x, y, bounds);
                }
                else
                {
                    newP1.setX((float) x);
                    newP1.setY((float) y);

                    outcodeP1 = encode(x, y, bounds);
                }
            }
        }

        return status == 0;
    }

    private int encode(double x, double y, double[] bounds)
    {
        int code = 0;

        // A point exactly on an edge gets no bit, so it counts as inside.
        if (x < bounds[0])
        {
            code |= LEFT;
        }
        else if (x > bounds[2])
        {
            code |= RIGHT;
        }

        if (y < bounds[1])
        {
            code |= BOTTOM;
        }
        else if (y > bounds[3])
        {
            code |= TOP;
        }

        return code;
    }

    /**
     * Expects two-point lines in order. A piece whose first point exactly equals the previous
     * piece's end extends the current run; any other piece starts a new run. Pieces (0,0)-(1,1),
     * (1,1)-(2,2), (5,5)-(6,6) give two lines, one of three points and one of two.
     */
    private ArrayList<LineString> reformPolyline(ArrayList<LineString> multiLine)
    {
        ArrayList<ArrayList<Coordinate>> links = new ArrayList<ArrayList<Coordinate>>();

        double p2x = -1.0, p2y = -1.0;

        ArrayList<Coordinate> curLink = null;
        for (int k = 0; k <= multiLine.size() - 1; k++)
        {
            LineString newline = multiLine.get(k);
            Coordinate newp1 = newline.getCoordinate(0);
            Coordinate newp2 = newline.getCoordinate(1);

            if (curLink != null && p2x == newp1.getX() && p2y == newp1.getY())
            {
                curLink.add(newline.getCoordinate(1));

                p2x = newp2.getX();
                p2y = newp2.getY();
            }
            else
            {
                curLink = new ArrayList<Coordinate>();
                links.add(curLink);
                curLink.add(newline.getCoordinate(0));
                curLink.add(newline.getCoordinate(1));

                p2x = newp2.getX();
                p2y = newp2.getY();
            }
        }

        ArrayList<LineString> strings = new ArrayList<LineString>( links.size() );
        for( ArrayList<Coordinate> points : links )
        {
            LineString string = LineString.createFromList( points );
            strings.add( string );
        }
        
        return strings;
    }


    public ArrayList<LineString> clipMultiPolyline(LineString line, double[] bounds)
    {
        ArrayList<LineString> filledDatas = new ArrayList<LineString>();

        // 裁剪开始
        Coordinate startPoint = new Coordinate(0.0f, 0.0f);
        Coordinate endPoint = new Coordinate(0.0f, 0.0f);
        ArrayList<Coordinate> curPoints = new ArrayList<Coordinate>( 2 );
        for (int k = 1; k < line.size(); k++)
        {
            if (clipLineSegment(line.getCoordinate(k - 1), line.getCoordinate(k), bounds, startPoint, endPoint))
            {
                curPoints.add( startPoint );
                curPoints.add( endPoint );
                
                LineString newLine = LineString.createFromList(curPoints);
                filledDatas.add(newLine);

                startPoint = new Coordinate();
                endPoint = new Coordinate();
                
                curPoints = new ArrayList<Coordinate>( 2 );
            }
        }
        // Returns null, not an empty list, when no segment touches the box, including when the
        // line has fewer than two points.
        if (filledDatas.size() > 0)
        {
            return reformPolyline(filledDatas);
        }

        return null;
    }
}

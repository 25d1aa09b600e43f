/*
 * Plain holder of an id, a display name and an index for one wheel entry.
 */
package com.cyvaza.date.widget.wheelview;

public class WheelCell {
    
    public String id;
    public String name;
    public int index;
    
}

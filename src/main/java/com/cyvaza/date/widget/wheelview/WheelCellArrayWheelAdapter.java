package com.cyvaza.date.widget.wheelview;

import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class WheelCellArrayWheelAdapter<T> implements WheelAdapter {
    
    // items
    private List<String> items;
    // length
    private int length;
    /**
     * -1 means no maximum item length is given.
     */
    public static final int DEFAULT_LENGTH = -1;
    
    public WheelCellArrayWheelAdapter(List<String> items) {
        this(items, DEFAULT_LENGTH);
    }
    
    /**
     * Constructor
     * 
     * @param items
     *            the items
     * @param length
     *            the max items length
     */
    public WheelCellArrayWheelAdapter(List<String> items, int length) {
        // The list is stored as passed, so later changes to it show in the wheel.
        this.items = items;
        this.length = length;
    }
    
    @Override
    public String getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < items.size()) {
            return items.get(index).toString();
        }
        return null;
    }
    
    @Override
    public int getItemsCount() {
        return items.size();
    }
    
    @Override
    public int getMaximumLength() {
        return length;
    }
    
    /**
     * Replaces the items and resets the maximum length to the item count.
     */
    public void setItems(List<String> paramitems) {
        items = paramitems;
        length = paramitems.size();
    }
}

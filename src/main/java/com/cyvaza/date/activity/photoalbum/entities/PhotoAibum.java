/*
 * A serializable album record: a name, a count kept as a string, an int bitmap value, and the list
 * of PhotoItem entries it contains.
 */
package com.cyvaza.date.activity.photoalbum.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAibum implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String count;
    private int bitmap;
    /**
     * Starts as an empty list, so the getter returns non-null unless setBitList is given null. The
     * getter hands out this same list, so adding to it changes the album.
     */
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public PhotoAibum() {

    }

    /**
     * Leaves bitList as the initial empty list.
     */
    public PhotoAibum(String name, String count, int bitmap) {
        super();
        this.name = name;
        this.count = count;
        this.bitmap = bitmap;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }

    public int getBitmap() {
        return bitmap;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setBitList(List<PhotoItem> bitList) {
        this.bitList = bitList;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Calls toString on every PhotoItem in bitList, so large albums give long text.
        return "PhotoAibum [name=" + name + ", count=" + count + ", bitmap=" + bitmap + ", bitList=" + bitList + "]";
    }

}

/*
 * A serializable photo entry holding an id, a file path and a selection flag.
 */
package com.cyvaza.date.activity.photoalbum.entities;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 8682674788506891598L;
    private int photoID;
    private boolean select;
    private String path;

    /**
     * Items made here always start unselected.
     */
    public PhotoItem(int photoID, String path) {
        this.photoID = photoID;
        this.select = false;
        this.path = path;
    }

    /**
     * This constructor leaves path null.
     */
    public PhotoItem(int photoID, boolean select) {
        super();
        this.photoID = photoID;
        this.select = select;
    }

    public String getPath() {
        return path;
    }

    public int getPhotoID() {
        return photoID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoID(int photoID) {
        this.photoID = photoID;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        // The path is not part of this text.
        return "PhotoItem [photoID=" + photoID + ", select=" + select + "]";
    }
}

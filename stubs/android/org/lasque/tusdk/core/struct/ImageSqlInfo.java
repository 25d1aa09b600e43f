/*
 * Stand-in for the TuSDK photo-editing SDK's album entry, which no registry serves.
 * Points at an image file by its path.
 */
package org.lasque.tusdk.core.struct;

public class ImageSqlInfo {
    public String path;

    public ImageSqlInfo(String path) {
        this.path = path;
    }
}

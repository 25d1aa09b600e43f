/*
 * Holds one recommendation cell as public fields and flattens them into a Parcel, and
 * CommendationCellCreator builds a cell back from it. Nothing else here has logic.
 */
package com.cyvaza.date.activity.commendation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hot page cell kept in the saved instance state. Written in the order CommendationCellCreator
 * reads it.
 */
public class CommendationCell implements Parcelable {

    public static final Parcelable.Creator CREATOR = new CommendationCellCreator();

    public String id;
    public String title;
    public String content;
    public String imageUrl;
    public int type;
    public String linkType;
    public String linkUrl;
    public String nick;
    public String uid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values are written in a fixed order, all strings except type, which is an int. Any
        // reorder or new field must match the creator's reads exactly, or every later value
        // shifts.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(linkType);
        dest.writeString(linkUrl);
        dest.writeString(nick);
        dest.writeString(uid);
    }
}

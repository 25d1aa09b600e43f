/*
 * Rebuilds CommendationCell objects from a Parcel. The untyped createFromParcel and newArray
 * delegate to the typed readCell and newCellArray.
 */
package com.cyvaza.date.activity.commendation;

import android.os.Parcel;
import android.os.Parcelable;

final class CommendationCellCreator implements Parcelable.Creator {
    /**
     * Reads nine fields in a fixed order: type as an int and the rest as strings. The cell must
     * write them in this same order, or values shift into the wrong fields.
     */
    public CommendationCell readCell(Parcel parcel) {
        CommendationCell cell = new CommendationCell();
        cell.id = parcel.readString();
        cell.title = parcel.readString();
        cell.content = parcel.readString();
        cell.imageUrl = parcel.readString();
        cell.type = parcel.readInt();
        cell.linkType = parcel.readString();
        cell.linkUrl = parcel.readString();
        cell.nick = parcel.readString();
        cell.uid = parcel.readString();
        return cell;
    }

    public CommendationCell[] newCellArray(int size) {
        return new CommendationCell[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readCell(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newCellArray(size);
    }

}

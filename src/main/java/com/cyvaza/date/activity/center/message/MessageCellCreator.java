/*
 * Rebuilds MessageCell objects from a Parcel for Android's Parcelable machinery; createFromParcel
 * and newArray delegate to typed helpers. Fields are read in a fixed order, eleven strings and two
 * ints, and that order must match the order in which they were written.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCellCreator implements Parcelable.Creator {
  
  /**
   * A Parcel carries no field names, so reading one field out of order would shift every field
   * after it.
   */
  public MessageCell createCell(Parcel source) {
    MessageCell cell = new MessageCell();
    cell.userId = source.readString();
    cell.title = source.readString();
    cell.avatar = source.readString();
    cell.nickName = source.readString();
    cell.location = source.readString();
    cell.content = source.readString();
    cell.subtitle = source.readString();
    cell.timestamp = source.readString();
    cell.time = source.readString();
    cell.messageType = source.readInt();
    cell.extra = source.readString();
    cell.remark = source.readString();
    cell.messageCount = source.readInt();
    return cell;
  }
  
  public MessageCell[] newCellArray(int size) {
    return new MessageCell[size];
  }
  
  @Override
  public Object createFromParcel(Parcel source) {
    return createCell(source);
  }
  
  @Override
  public Object[] newArray(int size) {
    return newCellArray(size);
  }
  
}

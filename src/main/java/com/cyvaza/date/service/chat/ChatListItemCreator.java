/*
 * Rebuilds ChatListItem objects from a Parcel for the Parcelable mechanism, with the untyped
 * createFromParcel and newArray forwarding to typed helpers. Strings and ints are read in a fixed
 * order, which must match the order they were written in.
 */
package com.cyvaza.date.service.chat;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatListItemCreator implements Parcelable.Creator {
    public ChatListItem[] newListItemArray(int i) {
        return new ChatListItem[i];
    }

    public ChatListItem parseListItem(Parcel paramParcel) {
        ChatListItem aooItem = new ChatListItem();
        // The read order is not the declaration order used elsewhere; for example type is read
        // right after lastMsgId, so any change must be made on the writing side too.
        aooItem.contactUid = paramParcel.readString();
        aooItem.lastMsgId = paramParcel.readString();
        aooItem.type = paramParcel.readInt();
        aooItem.lastContent = paramParcel.readString();
        aooItem.readStatus = paramParcel.readInt();
        aooItem.count = paramParcel.readInt();
        aooItem.sortIndex = paramParcel.readInt();
        aooItem.flag = paramParcel.readInt();
        aooItem.level = paramParcel.readInt();
        aooItem.priority = paramParcel.readInt();
        aooItem.time = paramParcel.readString();
        aooItem.ext = paramParcel.readString();
        aooItem.isTop = paramParcel.readInt();
        aooItem.title = paramParcel.readString();
        aooItem.position = paramParcel.readInt();
        return aooItem;
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return parseListItem(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newListItemArray(size);
    }

}

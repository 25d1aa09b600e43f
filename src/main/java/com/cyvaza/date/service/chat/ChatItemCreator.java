/*
 * Rebuilds ChatItem objects from a Parcel for Android's Parcelable mechanism, with
 * createFromParcel and newArray forwarding to typed helpers. Values are read in one fixed sequence
 * of ints, strings, a byte and a long. Whatever wrote the parcel must have written the same types
 * in the same order, or every later field shifts.
 */
package com.cyvaza.date.service.chat;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatItemCreator implements Parcelable.Creator {
    public ChatItem[] newItemArray(int i) {
        // Returns an array of i null slots, typed as ChatItem so the platform can fill it.
        return new ChatItem[i];
    }

    public ChatItem parseItem(Parcel paramParcel) {
        ChatItem chatItem = new ChatItem();
        chatItem.localId = paramParcel.readInt();
        chatItem.fromUid = paramParcel.readString();
        chatItem.toUid = paramParcel.readString();
        chatItem.senderName = paramParcel.readString();
        chatItem.filePath = paramParcel.readString();
        chatItem.extraInfo = paramParcel.readString();
        chatItem.mimeType = paramParcel.readString();
        chatItem.content = paramParcel.readString();
        chatItem.status = paramParcel.readInt();
        chatItem.sequence = paramParcel.readInt();
        chatItem.sendStatus = paramParcel.readInt();
        chatItem.chatType = paramParcel.readInt();
        // Byte 1 means true; any other value, including 0, gives false.
        chatItem.selfSent = (paramParcel.readByte() == 1);
        chatItem.msgId = paramParcel.readString();
        chatItem.audioLength = paramParcel.readLong();
        chatItem.sortOrder = paramParcel.readInt();
        chatItem.retryTimes = paramParcel.readInt();
        chatItem.readCount = paramParcel.readInt();
        chatItem.uploadProgress = paramParcel.readInt();
        chatItem.avatarUrl = paramParcel.readString();
        chatItem.voiceUrl = paramParcel.readString();
        chatItem.displayText = paramParcel.readString();
        chatItem.sessionId = paramParcel.readString();
        chatItem.preview = paramParcel.readString();
        chatItem.photoUrl = paramParcel.readString();
        return chatItem;
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return parseItem(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newItemArray(size);
    }
}

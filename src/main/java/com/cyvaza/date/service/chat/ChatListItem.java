/*
 * Holds one row of the conversation list as public fields that Android components can pass to each
 * other as a Parcelable, with equality and hashing keyed on the contact uid and the last message
 * id.
 */
package com.cyvaza.date.service.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatListItem implements Parcelable {
    public static final Creator<ChatListItem> CREATOR = new ChatListItemCreator();

    public String contactUid;
    public String lastMsgId;
    public int type;
    public String lastContent;
    public int count;
    public int readStatus;

    public String time;

    public int level;
    public int priority;
    public int isTop;
    public String title;
    public int sortIndex;

    public int flag;
    public String avatar;
    public String nickname;
    public String ext;
    public String sex;
    public String distance;

    public int position;

    public boolean equals(Object object)
    {
        boolean result = false;

        if(object == this)
            result = true;
        else if(object instanceof ChatListItem)
        {
            ChatListItem other = (ChatListItem)object;
            // Equal when contactUid and lastMsgId both match; the other item's two fields are
            // dereferenced, so they must be non-null.
            if(other.contactUid.equals(contactUid) && other.lastMsgId.equals(lastMsgId))
                result = true;
        }
        return result;
    }

    public int hashCode() {
        // Hashes the concatenation, so equal items hash alike; distinct pairs such as "ab"+"c" and
        // "a"+"bc" share a hash, and equals still tells them apart.
        return (contactUid + lastMsgId).hashCode();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes 15 of the fields; avatar, nickname, sex and distance are not written. count goes
     * after readStatus, the reverse of their declaration order, and ChatListItemCreator must read
     * in this order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(contactUid);
        out.writeString(lastMsgId);
        out.writeInt(type);
        out.writeString(lastContent);
        out.writeInt(readStatus);
        out.writeInt(count);
        out.writeInt(sortIndex);
        out.writeInt(flag);
        out.writeInt(level);
        out.writeInt(priority);
        out.writeString(time);
        out.writeString(ext);
        out.writeInt(isTop);
        out.writeString(title);
        out.writeInt(position);
    }
}

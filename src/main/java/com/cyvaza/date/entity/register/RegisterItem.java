/*
 * Carries the six register fields as public strings and flattens them into a Parcel. CREATOR
 * rebuilds an instance through the Parcel constructor, and null fields survive the round trip
 * because writeString and readString both carry null.
 */
package com.cyvaza.date.entity.register;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册及完善资料时填写的数据, kept across restarts of the register screens in their saved state.
 */
public class RegisterItem implements Parcelable {

    public String telnum;
    public String activeCode;
    public String password;
    public String inviteCode;
    public String nickname;
    public String birthday;

    public RegisterItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value into the wrong field, for example the password into inviteCode.
     */
    protected RegisterItem(Parcel in) {
        telnum = in.readString();
        activeCode = in.readString();
        password = in.readString();
        inviteCode = in.readString();
        nickname = in.readString();
        birthday = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(telnum);
        dest.writeString(activeCode);
        dest.writeString(password);
        dest.writeString(inviteCode);
        dest.writeString(nickname);
        dest.writeString(birthday);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<RegisterItem> CREATOR = new Parcelable.Creator<RegisterItem>() {
        @Override
        public RegisterItem createFromParcel(Parcel in) {
            return new RegisterItem(in);
        }

        @Override
        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }
    };
}

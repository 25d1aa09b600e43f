/*
 * Holds one user entry with profile, location and distance fields, and can also carry a page of
 * results. The paging counters and the searchData list let one instance hold further instances. It
 * implements Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order and with the same types,
 * because a Parcel is read back strictly in sequence. Only some of the public fields are
 * parcelled.
 */
package com.cyvaza.date.entity.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NearPeopleBean implements Parcelable {
    public String message;
    /**
     * Defaults to 0. It is not parcelled, so a copy read back from a Parcel also has 0 here.
     */
    public int photoCount = 0;
    public String userName;
    public String uid;
    public String headUrl;
    public String nickName;
    public String sex;
    public String distance;
    public String profile;
    public String heart;
    public int online;
    public String shortNote;
    public String workIndex;
    public int userType;
    public int friendAim;
    public String marriage;
    // 纬度
    public String lat;
    // 经度
    public String lng;
    public int age;
    public String skilled;
    public String location_province_id;
    public String location_province_name;
    public String location_city_id;
    public String location_city_name;
    public int icon_id;
    public int totalPage;
    public int totalCount;
    public int curPageNum;
    public int isHaveNewData;
    /**
     * Starts at -1. Because black is not written to the Parcel, every unparcelled copy is also
     * back at -1.
     */
    public int black = -1;
    public boolean isLike = false;
    public boolean isNoFeel = false;
    public String langNote;
    public boolean isBadHeadSuc = false;
    /**
     * Nested entries of the same type. When this list is parcelled, each element is written
     * through its own writeToParcel.
     */
    public List<NearPeopleBean> searchData;

    public List<NearPeopleBean> getSearchData() {
        return searchData;
    }

    public void setSearchData(List<NearPeopleBean> searchData) {
        this.searchData = searchData;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Writes 25 scalar fields and then searchData. Note that nickName comes before userName.
     * message, photoCount, userType, marriage, black, isLike, isNoFeel, langNote and isBadHeadSuc
     * are not written. Adding a field means adding a write here and a read at the same position in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(headUrl);
        dest.writeString(nickName);
        dest.writeString(userName);
        dest.writeString(sex);
        dest.writeString(distance);
        dest.writeString(profile);
        dest.writeString(heart);
        dest.writeInt(online);
        dest.writeString(shortNote);
        dest.writeString(workIndex);
        dest.writeInt(friendAim);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeInt(age);
        dest.writeString(skilled);
        dest.writeString(location_province_id);
        dest.writeString(location_province_name);
        dest.writeString(location_city_id);
        dest.writeString(location_city_name);
        dest.writeInt(icon_id);
        dest.writeInt(totalPage);
        dest.writeInt(totalCount);
        dest.writeInt(curPageNum);
        dest.writeInt(isHaveNewData);
        // Written last as a typed list. A null list is written as a null marker, which
        // createTypedArrayList turns back into null.
        dest.writeTypedList(searchData);

    }

    /**
     * Android looks up this static CREATOR by name to rebuild beans, including the nested beans in
     * searchData.
     */
    public static final Parcelable.Creator<NearPeopleBean> CREATOR = new Creator<NearPeopleBean>() {
        @Override
        public NearPeopleBean[] newArray(int size) {
            return new NearPeopleBean[size];
        }

        @Override
        public NearPeopleBean createFromParcel(Parcel source) {
            // The bean is built with the no-arg constructor. Fields that are not parcelled
            // therefore keep their initializers: photoCount 0, black -1, and false for the three
            // booleans.
            NearPeopleBean param = new NearPeopleBean();
            param.uid = source.readString();
            param.headUrl = source.readString();
            param.nickName = source.readString();
            param.userName = source.readString();
            param.sex = source.readString();
            param.distance = source.readString();
            param.profile = source.readString();
            param.heart = source.readString();
            param.online = source.readInt();
            param.shortNote = source.readString();
            param.workIndex = source.readString();
            param.friendAim = source.readInt();
            param.lat = source.readString();
            param.lng = source.readString();
            param.age = source.readInt();
            param.skilled = source.readString();
            param.location_province_id = source.readString();
            param.location_province_name = source.readString();
            param.location_city_id = source.readString();
            param.location_city_name = source.readString();
            param.icon_id = source.readInt();
            param.totalPage = source.readInt();
            param.totalCount = source.readInt();
            param.curPageNum = source.readInt();
            param.isHaveNewData = source.readInt();
            // read back in the same typed-list form that writeToParcel uses
            param.searchData = source.createTypedArrayList(NearPeopleBean.CREATOR);
            return param;
        }
    };
}

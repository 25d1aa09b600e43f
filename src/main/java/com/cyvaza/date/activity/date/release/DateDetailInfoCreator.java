/*
 * Parcelable creator that rebuilds a DateDetailInfo from a Parcel and makes typed arrays for it.
 * It reads the fields one after another in a fixed order. A Parcel carries no field names, so this
 * order and each read's type must match what the writer put in. One read out of place shifts every
 * later value.
 */
package com.cyvaza.date.activity.date.release;

import android.os.Parcel;
import android.os.Parcelable;

final class DateDetailInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Delegates to readDetailInfo, whose DateDetailInfo is returned here typed as Object.
        return readDetailInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }

    public DateDetailInfo readDetailInfo(Parcel parcel) {
        // z is the true value chosen when the verified flag reads as 1.
        boolean z = true;
        DateDetailInfo dateDetailInfo = new DateDetailInfo();

        dateDetailInfo.dateId = parcel.readString();
        dateDetailInfo.uid = parcel.readString();
        dateDetailInfo.nickname = parcel.readString();
        dateDetailInfo.age = parcel.readInt();
        dateDetailInfo.avatarUrl = parcel.readString();
        dateDetailInfo.title = parcel.readString();
        dateDetailInfo.content = parcel.readString();
        dateDetailInfo.sex = parcel.readInt();
        dateDetailInfo.dateTime = parcel.readString();
        dateDetailInfo.city = parcel.readString();
        dateDetailInfo.district = parcel.readString();
        dateDetailInfo.dateTime = parcel.readString();
        // verified is true only for a stored 1; 0 or any other int gives false.
        dateDetailInfo.verified = parcel.readInt() != 1 ? false : z;
        dateDetailInfo.dateType = parcel.readInt();
        dateDetailInfo.payType = parcel.readInt();
        dateDetailInfo.address = parcel.readString();
        dateDetailInfo.shopName = parcel.readString();
        dateDetailInfo.shopAddress = parcel.readString();
        dateDetailInfo.shopPhone = parcel.readString();
        dateDetailInfo.shopImageUrl = parcel.readString();
        dateDetailInfo.latitude = parcel.readString();
        dateDetailInfo.longitude = parcel.readString();
        dateDetailInfo.voiceUrl = parcel.readString();
        dateDetailInfo.voiceDuration = parcel.readString();
        dateDetailInfo.status = parcel.readInt();
        dateDetailInfo.createTime = parcel.readString();
        dateDetailInfo.distance = parcel.readString();
        dateDetailInfo.applyCount = parcel.readInt();
        dateDetailInfo.education = parcel.readString();
        dateDetailInfo.income = parcel.readString();
        dateDetailInfo.height = parcel.readString();
        dateDetailInfo.job = parcel.readString();
        dateDetailInfo.constellation = parcel.readString();
        dateDetailInfo.dianpingId = parcel.readString();
        dateDetailInfo.dealId = parcel.readString();
        dateDetailInfo.dealTitle = parcel.readString();
        dateDetailInfo.dealPrice = parcel.readString();
        dateDetailInfo.dealImageUrl = parcel.readString();
        dateDetailInfo.remark = parcel.readString();
        dateDetailInfo.shareUrl = parcel.readString();
        dateDetailInfo.publisherId = parcel.readString();
        dateDetailInfo.startTime = parcel.readString();
        dateDetailInfo.endTime = parcel.readString();
        dateDetailInfo.expireTime = parcel.readString();
        dateDetailInfo.viewCount = parcel.readInt();
        // images and tags are read back as ArrayLists, with the system class loader used to
        // rebuild their elements.
        dateDetailInfo.images = parcel.readArrayList(ClassLoader.getSystemClassLoader());
        dateDetailInfo.tags = parcel.readArrayList(ClassLoader.getSystemClassLoader());
        // The remaining fields are ints read in sequence, so their order after the two lists must
        // match the writer's.
        dateDetailInfo.commentCount = parcel.readInt();
        dateDetailInfo.likeCount = parcel.readInt();
        dateDetailInfo.giftCount = parcel.readInt();
        dateDetailInfo.giftId = parcel.readInt();
        dateDetailInfo.remainingSeconds = parcel.readInt();

        return dateDetailInfo;
    }

    /**
     * Returns an array of i slots, each null, for the caller to fill.
     */
    public DateDetailInfo[] createArray(int i) {
        return new DateDetailInfo[i];
    }
}

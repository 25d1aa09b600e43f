/*
 * Rebuilds a DateCell from a Parcel by reading every field in a fixed sequence that must mirror
 * the write order exactly. Parcel reads are positional, so one field out of place shifts every
 * field after it. newArray gives the Parcelable machinery typed DateCell arrays.
 */
package com.cyvaza.date.activity.date;

import android.os.Parcel;
import android.os.Parcelable;

final class DateCellCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readCell(parcel);
	}

	public DateCell readCell(Parcel parcel)
	{
		DateCell cell = new DateCell();
		cell.uid = parcel.readString();
		cell.nickname = parcel.readString();
		cell.avatarUrl = parcel.readString();
		cell.pubSex = parcel.readString();
		cell.age = parcel.readString();
		// Only status, applyCount, replyCount, dateType, readCount and likeCount are ints; all
		// other scalar fields are read as strings, including age, latitude, longitude and
		// distance.
		cell.status = parcel.readInt();
		cell.title = parcel.readString();
		cell.content = parcel.readString();
		cell.city = parcel.readString();
		cell.address = parcel.readString();
		cell.dateTime = parcel.readString();
		cell.createTime = parcel.readString();
		cell.payType = parcel.readString();
		cell.merchantName = parcel.readString();
		cell.merchantAddress = parcel.readString();
		cell.merchantPhone = parcel.readString();
		cell.latitude = parcel.readString();
		cell.longitude = parcel.readString();
		cell.distance = parcel.readString();
		cell.giftName = parcel.readString();
		cell.giftImage = parcel.readString();
		cell.giftPrice = parcel.readString();
		cell.remark = parcel.readString();
		cell.applyCount = parcel.readInt();
		cell.dateId = parcel.readString();
		cell.activeId = parcel.readString();
		cell.showType = parcel.readString();
		cell.location = parcel.readString();
		cell.pubTime = parcel.readString();
		cell.expireTime = parcel.readString();
		cell.signature = parcel.readString();
		cell.replyCount = parcel.readInt();
		cell.shareUrl = parcel.readString();
		cell.shareTitle = parcel.readString();
		// Photos and appliers are read with the system class loader, not DateCell's own, so their
		// element types must be classes that this loader can resolve.
		cell.photos = parcel.readArrayList(ClassLoader.getSystemClassLoader());
		cell.appliers = parcel.readArrayList(ClassLoader.getSystemClassLoader());
		// MerchantForDates opens the date detail screen for dateType 0 and the gift screen for any
		// other value.
		cell.dateType = parcel.readInt();
		cell.readCount = parcel.readInt();
		cell.likeCount = parcel.readInt();
		return cell;
	}

	@Override
	public Object[] newArray(int size)
	{
		return newCellArray(size);
	}

	public DateCell[] newCellArray(int size)
	{
		return new DateCell[size];
	}
}

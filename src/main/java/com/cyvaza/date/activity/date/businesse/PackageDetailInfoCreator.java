/*
 * Rebuilds a PackageDetailInfo from a Parcel for Android's Parcelable machinery; createFromParcel
 * delegates to readInfo and newArray delegates to newInfoArray.
 */
package com.cyvaza.date.activity.date.businesse;

import android.os.Parcel;
import android.os.Parcelable;

final class PackageDetailInfoCreator implements Parcelable.Creator<PackageDetailInfo> {

	public PackageDetailInfo readInfo(Parcel parse) {

		// Parcel reads are positional, so this sequence (two strings, three ints, the remaining
		// strings, then the store list) must match the order the parcel was written in; one
		// shifted read misaligns every later field.
		PackageDetailInfo info = new PackageDetailInfo();
		info.activeId = parse.readString();
		info.activeName = parse.readString();
		info.orderStatus = parse.readInt();
		info.person = parse.readInt();
		info.star = parse.readInt();

		info.distance = parse.readString();
		info.extraInfo = parse.readString();
		info.type = parse.readString();

		info.finishTime = parse.readString();
		info.price = parse.readString();
		info.salePrice = parse.readString();
		info.rate = parse.readString();
		info.content = parse.readString();
		info.note = parse.readString();

		info.storeId = parse.readString();
		info.storeName = parse.readString();
		info.provinceId = parse.readString();
		info.cityId = parse.readString();
		info.regionId = parse.readString();
		info.address = parse.readString();
		info.tel = parse.readString();
		info.loc = parse.readString();
		info.latitude = parse.readString();
		info.longitude = parse.readString();

		// The store list is read with the system class loader; pictureUrls and dateItems are not
		// restored by this method.
		info.storeList = parse.readArrayList(ClassLoader.getSystemClassLoader());

		return info;
	}

	@Override
	public PackageDetailInfo createFromParcel(Parcel source) {
		return readInfo(source);
	}

	@Override
	public PackageDetailInfo[] newArray(int size) {
		return newInfoArray(size);
	}

	public PackageDetailInfo[] newInfoArray(int size) {
		return new PackageDetailInfo[size];
	}

}

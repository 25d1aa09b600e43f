/*
 * The public fields are filled by the parser and read by screens. Only writeToParcel has logic: it
 * flattens a fixed subset of fields, then the store list, where each row writes itself the same
 * way.
 */
package com.cyvaza.date.activity.date.businesse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 包个伴/商品详情：BusinessLoader 解析 merchantactivedetail 的结果；门店列表的每一行也是一个
 * PackageDetailInfo。写入 Parcel 的顺序与 PackageDetailInfoCreator.readInfo 一致。
 */
public class PackageDetailInfo implements Parcelable {

	public static final Parcelable.Creator<PackageDetailInfo> CREATOR = new PackageDetailInfoCreator();

	/** 该商品下已发布的约会 */
	public class DateItem {
		public String uid;
		public String sex;
		public String subtype;
		public String dateId;
		public String avatar;
		public String type;
		public String declType;
		public String decl;
	}

	public String webUrl;
	public String tel;
	public String activeId;
	public String activeName;
	public int star;
	/**
	 * Starts as an empty array, so callers can iterate before a parse sets it.
	 */
	public String[] pictureUrls = new String[0];
	public String finishTime;
	public String price;
	public String salePrice;
	public String rate;
	public int orderStatus;
	public String type;
	public String content;
	public String note;
	public int person;
	public String distance;
	public String extraInfo;

	public String storeId;
	public String storeName;
	public String provinceId;
	public String cityId;
	public String regionId;
	public String address;
	public String loc;
	public String latitude;
	public String longitude;

	/**
	 * Both lists start empty rather than null. setStoreList replaces the storeList reference with
	 * the caller's list.
	 */
	public List<PackageDetailInfo> storeList = new ArrayList<PackageDetailInfo>();
	public List<DateItem> dateItems = new ArrayList<DateItem>();

	public List<PackageDetailInfo> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<PackageDetailInfo> storeList) {
		this.storeList = storeList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// webUrl, pictureUrls and dateItems are not part of the parcel. The order below is the
		// contract with PackageDetailInfoCreator.readInfo.
		dest.writeString(activeId);
		dest.writeString(activeName);
		// orderStatus, person and star are the only int values, written in this order right after
		// the two id strings.
		dest.writeInt(orderStatus);
		dest.writeInt(person);
		dest.writeInt(star);

		dest.writeString(distance);
		dest.writeString(extraInfo);
		dest.writeString(type);

		dest.writeString(finishTime);
		dest.writeString(price);
		dest.writeString(salePrice);
		dest.writeString(rate);
		dest.writeString(content);
		dest.writeString(note);

		// The store fields follow, with tel placed between address and loc, then the coordinates
		// as strings.
		dest.writeString(storeId);
		dest.writeString(storeName);
		dest.writeString(provinceId);
		dest.writeString(cityId);
		dest.writeString(regionId);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(loc);
		dest.writeString(latitude);
		dest.writeString(longitude);

		// writeList writes each store row through its own writeToParcel, including that row's
		// storeList. The nesting ends at rows whose list is empty.
		dest.writeList(storeList);
	}
}

/*
 * Rebuilds a GiftDetailVo from a Parcel by reading its values back one at a time in a fixed order.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GiftDetailVo instances from a Parcel.
 */
final class GiftDetailVoCreator implements
		Parcelable.Creator<GiftDetailVo> {

	/**
	 * Delegates to readGiftDetailVo, which is public so that the same reading can also be called
	 * directly.
	 */
	public GiftDetailVo createFromParcel(Parcel source) {
		return readGiftDetailVo(source);
	}

	/**
	 * Each read takes the next value from the parcel, so this order must match the writing side
	 * exactly, and adding or dropping one read shifts every field after it. Booleans travel as
	 * ints: 1 gives true and any other value gives false.
	 */
	public GiftDetailVo readGiftDetailVo(Parcel source) {
		GiftDetailVo GiftDetailVo = new GiftDetailVo();
		GiftDetailVo.canJoin = source.readInt() == 1;
		GiftDetailVo.type = source.readInt();
		GiftDetailVo.giftType = source.readInt();
		GiftDetailVo.thanksActiveId = source.readString();
		GiftDetailVo.dateDecl = source.readString();
		GiftDetailVo.money = source.readString();
		GiftDetailVo.dateSubStatus = source.readInt();
		GiftDetailVo.finishTime = source.readString();
		GiftDetailVo.sexLimit = source.readString();
		GiftDetailVo.canCancel = source.readInt() == 1;
		GiftDetailVo.canModify = source.readInt() == 1;
		GiftDetailVo.thanked = source.readString();
		GiftDetailVo.thanksNew = source.readString();
		GiftDetailVo.thanksReplied = source.readString();
		GiftDetailVo.uid = source.readString();
		GiftDetailVo.nickName = source.readString();
		GiftDetailVo.sex = source.readString();
		GiftDetailVo.age = source.readString();
		GiftDetailVo.height = source.readString();
		GiftDetailVo.avatarUrl = source.readString();
		GiftDetailVo.area = source.readString();
		GiftDetailVo.income = source.readString();

		GiftDetailVo.activeId = source.readString();
		GiftDetailVo.activeName = source.readString();
		GiftDetailVo.activeType = source.readString();
		GiftDetailVo.storePic = source.readString();
		GiftDetailVo.activeExtra = source.readString();
		GiftDetailVo.distance = source.readString();
		GiftDetailVo.detailExtra = source.readString();
		// uid, nickName, sex and avatarUrl were already read above, and these later reads
		// overwrite them. They still have to be read here to keep the order aligned with what was
		// written.
		GiftDetailVo.uid = source.readString();
		GiftDetailVo.nickName = source.readString();
		GiftDetailVo.sex = source.readString();
		GiftDetailVo.avatarUrl = source.readString();
		GiftDetailVo.replyStatus = source.readInt();
		// Responders are read last, after replyStatus.
		GiftDetailVo.responders = source
				.readArrayList(ClassLoader.getSystemClassLoader());
		return GiftDetailVo;
	}

	/**
	 * Returns an array of nulls of the requested size, as Parcelable.Creator requires for
	 * unparceling arrays.
	 */
	public GiftDetailVo[] newArray(int size) {
		return new GiftDetailVo[size];
	}
}

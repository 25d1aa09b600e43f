package com.cyvaza.date.activity.date.gift;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GiftDetailVo instances from a Parcel.
 */
final class GiftDetailVoCreator implements
		Parcelable.Creator<GiftDetailVo> {

	public GiftDetailVo createFromParcel(Parcel source) {
		return readGiftDetailVo(source);
	}

	/**
	 * Fields are read in a fixed order that must match the order they were written. Adding or
	 * moving a field on one side only shifts every later value. Booleans travel as ints, where 1
	 * means true and anything else false. Fields not read here, such as status, voiceId and the
	 * friend aim, come back at their defaults.
	 */
	public GiftDetailVo readGiftDetailVo(Parcel source) {
		GiftDetailVo GiftDetailVo = new GiftDetailVo();
		GiftDetailVo.canJoin = source.readInt() == 1;
		GiftDetailVo.type = source.readInt();
		GiftDetailVo.subType = source.readInt();
		GiftDetailVo.dateId = source.readString();
		GiftDetailVo.declText = source.readString();
		GiftDetailVo.money = source.readString();
		GiftDetailVo.dateSubStatus = source.readInt();
		GiftDetailVo.dateFinishTime = source.readString();
		GiftDetailVo.sexLimit = source.readString();
		GiftDetailVo.canCancel = source.readInt() == 1;
		GiftDetailVo.canModify = source.readInt() == 1;
		GiftDetailVo.hasThank = source.readString();
		GiftDetailVo.newThank = source.readString();
		GiftDetailVo.hasReader = source.readString();
		GiftDetailVo.publisherUid = source.readString();
		GiftDetailVo.publisherNickName = source.readString();
		GiftDetailVo.publisherSex = source.readString();
		GiftDetailVo.publisherAge = source.readString();
		GiftDetailVo.publisherHeight = source.readString();
		GiftDetailVo.publisherAvatar = source.readString();
		GiftDetailVo.publisherCity = source.readString();
		GiftDetailVo.publisherIncome = source.readString();

		GiftDetailVo.activeId = source.readString();
		GiftDetailVo.activeName = source.readString();
		GiftDetailVo.activeType = source.readString();
		GiftDetailVo.activePic = source.readString();
		GiftDetailVo.activeExtra = source.readString();
		GiftDetailVo.distance = source.readString();
		GiftDetailVo.detailExtra = source.readString();
		GiftDetailVo.responderUid = source.readString();
		GiftDetailVo.responderNickName = source.readString();
		GiftDetailVo.responderSex = source.readString();
		GiftDetailVo.responderAvatar = source.readString();
		GiftDetailVo.receiveStatus = source.readInt();
		// Responders are read last, after receiveStatus.
		GiftDetailVo.responders = source
				.readArrayList(ClassLoader.getSystemClassLoader());
		return GiftDetailVo;
	}

	public GiftDetailVo[] newArray(int size) {
		return new GiftDetailVo[size];
	}
}

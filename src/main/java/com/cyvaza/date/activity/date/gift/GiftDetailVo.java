/*
 * The public fields are filled from a giftdetail reply and read by screens. One class serves for
 * both the detail and each entry of responders, so a responder uses only the user fields and its
 * status ints. writeToParcel flattens a subset of the fields, then the nested responders, for
 * GiftDetailVoCreator.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物约会详情 (giftdetail 的返回), 或其中的一个响应人。
 * 详情: 发布人 uid/nickName/sex/avatarUrl..., 礼物与活动信息, responders。
 * 响应人: uid/nickName/sex/avatarUrl, replyStatus(receive_status), chatStatus(sender_status)。
 * writeToParcel 的顺序与 GiftDetailVoCreator 读取的顺序一致。
 */
public class GiftDetailVo implements Parcelable {
	/**
	 * A typed creator, so Parcel readers get GiftDetailVo instances directly.
	 */
	public static final Parcelable.Creator<GiftDetailVo> CREATOR = new GiftDetailVoCreator();

	/** 接口返回状态 (1 成功) 与说明 */
	public int status;
	public String statusDetail;

	/** detail: 约会主类型, 礼物类型(subtype), 能否参加/取消/修改, 感谢状态 */
	public int type;
	public int giftType;
	public boolean canJoin;
	public boolean canCancel;
	public boolean canModify;
	public String thanked;
	public String thanksNew;
	public String thanksReplied;
	public boolean canMutiGift;
	public String distance;
	public String detailExtra;

	/** giftinfo: 约会id, 宣言, 金额, 约会状态, 结束时间 */
	public String thanksActiveId;
	public int declType;
	public String dateDecl;
	public String voiceId;
	public String voiceUrl;
	public String money;
	public int dateSubStatus;
	public String finishTime;
	public String createTime;
	public String sexLimit;

	/** activeinfo */
	public String activeId;
	public String activeName;
	public String activeType;
	public String storePic;
	public String activeWebUrl;
	public String activeFinishTime;
	public String activeExtra;
	public String storeAddress;

	/** publishinfo, 或者响应人的 userinfo */
	public String uid;
	public String nickName;
	public String sex;
	public String age;
	public String height;
	public String avatarUrl;
	public String area;
	public String income;
	public String publisherFriendAim;
	public int publisherRoleType;

	/** 响应人: 收礼状态, 送礼状态, 列表中的操作与选中状态 */
	public int replyStatus;
	public int chatStatus;
	public int actionType;
	public boolean selected;

	/**
	 * Package-private and empty by default, so a detail without responders can still be iterated.
	 * setResponders replaces the reference with the caller's list.
	 */
	List<GiftDetailVo> responders = new ArrayList<GiftDetailVo>();

	public String getUid() {
		return uid;
	}

	/**
	 * Returns replyStatus, the responder's receive state, not the top-level status field.
	 */
	public int getStatus() {
		return replyStatus;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public List<GiftDetailVo> getResponders() {
		return responders;
	}

	public void setResponders(List<GiftDetailVo> responders) {
		this.responders = responders;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as 1 or 0 ints. The parcel leaves out status, statusDetail,
		// canMutiGift, declType, voiceId, voiceUrl, createTime, activeWebUrl, activeFinishTime,
		// storeAddress, publisherFriendAim, publisherRoleType, chatStatus, actionType and
		// selected.
		dest.writeInt(canJoin ? 1 : 0);
		dest.writeInt(type);
		dest.writeInt(giftType);
		dest.writeString(thanksActiveId);
		dest.writeString(dateDecl);
		dest.writeString(money);
		dest.writeInt(dateSubStatus);
		dest.writeString(finishTime);
		dest.writeString(sexLimit);
		dest.writeInt(canCancel ? 1 : 0);
		dest.writeInt(canModify ? 1 : 0);
		dest.writeString(thanked);
		dest.writeString(thanksNew);
		dest.writeString(thanksReplied);
		dest.writeString(uid);
		dest.writeString(nickName);
		dest.writeString(sex);
		dest.writeString(age);
		dest.writeString(height);
		dest.writeString(avatarUrl);
		dest.writeString(area);
		dest.writeString(income);
		dest.writeString(activeId);
		dest.writeString(activeName);
		dest.writeString(activeType);
		dest.writeString(storePic);
		dest.writeString(activeExtra);
		dest.writeString(distance);
		dest.writeString(detailExtra);
		// 响应人的字段与发布人共用 uid/nickName/sex/avatarUrl
		dest.writeString(uid);
		dest.writeString(nickName);
		dest.writeString(sex);
		dest.writeString(avatarUrl);
		// replyStatus is the only responder status written; chatStatus is not.
		dest.writeInt(replyStatus);
		// Each responder writes itself through writeToParcel, including its own responders list.
		// The nesting ends at entries whose list is empty.
		dest.writeList(responders);
	}
}

package com.cyvaza.date.entity.center;

/**
 * One user of a like list ("dataList" items of the reply).
 */
public class UserLikeListItemBean {

	private String uid;//用户id
	private String nickName;//昵称
	private String sex;//性别
	private String avatar;//头像

	public String getUid() {
		return uid;
	}
	public String getNickName() {
		return nickName;
	}
	public String getSex() {
		return sex;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

/*
 * Plain mutable holder for one person entry in a relation list: identity, avatar, nickname, a
 * friendship flag and several display strings. Unlike the other beans here it does not implement
 * Serializable. The three numeric fields are Integer, so they stay null until set, and unboxing
 * them without a check throws NullPointerException.
 */
package com.cyvaza.date.entity.center;

public class RelationCell {

	private String uid;
	private String avatar;
	private String nickname;
	private boolean isFriend;
	private String friendAim;
	/**
	 * Boxed, so an unset value stays distinguishable from 0; callers comparing against an int must
	 * check for null first.
	 */
	private Integer sex;
	private Integer age;
	private Integer photoCount;
	private String distance;
	private String time;
	private String readTime;

	public Integer getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistance() {
		return distance;
	}

	public String getFriendAim() {
		return friendAim;
	}

	public String getNickname() {
		return nickname;
	}

	public Integer getPhotoCount() {
		return photoCount;
	}

	public String getReadTime() {
		return readTime;
	}

	public Integer getSex() {
		return sex;
	}

	public String getTime() {
		return time;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The is prefix makes introspection see a property named friend, which pairs with setFriend.
	 */
	public boolean isFriend() {
		return isFriend;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setFriendAim(String friendAim) {
		this.friendAim = friendAim;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhotoCount(Integer photoCount) {
		this.photoCount = photoCount;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}

/*
 * Holds one feed post as a plain serializable record: who posted it (uid, nickname, avatar, sex),
 * how far away they are, the post's text, time, images, like and visit counts, its id and its
 * topic details. Distance and insertTime are kept as strings, so any formatting happens before
 * they are set. Every accessor is a plain getter or setter with no validation.
 */
package com.cyvaza.date.entity.discovery;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <p>Title: DynamicBean</p>
 * <p>Description: 动态</p>
 */
public class DynamicBean implements Serializable{

    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable across builds, provided the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -1543017528400562430L;

    /**
	 * 用户id
	 */
    private String uid;
    
    /**
	 * 昵称
	 */
    private String nickName;
    
    /**
	 * 头像url
	 */
    private String avatar;
    
    /**
	 * 性别
	 */
    private int sex;
    
    /**
	 * 距离
	 */
    private String distance;
    
    /**
	 * 文字内容
	 */
    private String content;
    
    /**
	 * 插入时间
	 */
    private String insertTime;
    
    /**
	 * 图片url
	 */
    private String imageUrl;
    
    /**
	 * 图片
	 */
    public List<DynamicImg> imgs;

    /**
	 * 点赞数量
	 */
    private int likesCount;
    
    /**
	 * 是否赞过
	 */
    private int isLike;
    
    /**
	 * 访问数量
	 */
    private int visitCount;
    
    /**
	 * 动态id
	 */
    private int id;

    /**
     * 话题指示
     */
    private String topicIndicate;
    /**
     * 话题名字
     */
    private String topicName;
    /**
     * 话题类型
     */
    private int ttype;

	/**
	 * The getters return the stored values unchanged; a field that was never set comes back as
	 * null for strings and 0 for ints.
	 */
	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getDistance() {
		return distance;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the same list object the field holds. Because imgs is also public, callers can read
	 * or replace it without going through this method.
	 */
	public List<DynamicImg> getImgs() {
		return imgs;
	}

	public String getInsertTime() {
		return insertTime;
	}

	/**
	 * isLike is an int rather than a boolean, so the value arrives and is stored exactly as it was
	 * set.
	 */
	public int getIsLike() {
		return isLike;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getTopicIndicate() {
		return topicIndicate;
	}

	public String getTopicName() {
		return topicName;
	}

	/**
	 * ttype travels together with topicIndicate and topicName; the three are set independently,
	 * and nothing here checks that they agree.
	 */
	public int getTtype() {
		return ttype;
	}

	public String getUid() {
		return uid;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Stores the caller's list reference directly, so later changes the caller makes to that list
	 * show through this bean.
	 */
	public void setImgs(List<DynamicImg> imgs) {
		this.imgs = imgs;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setTopicIndicate(String topicIndicate) {
		this.topicIndicate = topicIndicate;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

}

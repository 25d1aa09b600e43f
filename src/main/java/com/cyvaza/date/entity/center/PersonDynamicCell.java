/*
 * A serializable holder for one user's activity post: title, type, insert time, the untreated
 * duration, content text, an untyped image list and the todayPublishDynamic flag. It only stores
 * values through getters and setters; the flag is false and the list is null until they are set.
 */
package com.cyvaza.date.entity.center;

import java.io.Serializable;
import java.util.List;

//用户的动态
public class PersonDynamicCell implements Serializable{
	private String title;
	private String type;
	private String insertTime;
	private String untreatedTime;		//无处理的时长
	private String content;
	private List imgs;
	private boolean todayPublishDynamic = false;		//判断是否发布当前动态
	
	public String getContent() {
		return content;
	}
	public List getImgs() {
		return imgs;
	}
	public String getInsertTime() {
		return insertTime;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	
	public boolean isTodayPublishDynamic() {
		return todayPublishDynamic;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setImgs(List imgs) {
		this.imgs = imgs;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTodayPublishDynamic(boolean todayPublishDynamic) {
		this.todayPublishDynamic = todayPublishDynamic;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUntreatedTime() {
		return untreatedTime;
	}
	public void setUntreatedTime(String untreatedTime) {
		this.untreatedTime = untreatedTime;
	}
	
}

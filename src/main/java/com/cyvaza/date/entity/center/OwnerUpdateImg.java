/*
 * A serializable holder for one image uploaded by a member: an id, a url, and two more string ids
 * (mtId and pid), each read and written only through its getter and setter.
 */
package com.cyvaza.date.entity.center;

import java.io.Serializable;

//会员上传的图片
public class OwnerUpdateImg implements Serializable{
	private String id;
	private String url;
	private String mtId;
	private String pid;
	
	public String getId() {
		return id;
	}
	public String getMtId() {
		return mtId;
	}
	public String getPid() {
		return pid;
	}
	public String getUrl() {
		return url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMtId(String mtId) {
		this.mtId = mtId;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}

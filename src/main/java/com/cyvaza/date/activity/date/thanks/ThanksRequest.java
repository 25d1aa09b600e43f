/*
 * Mutable data holder for one thanks submission or one received thanks. RecordSound sets the
 * activity type and id, thank type "2" and an open audio stream. ThanksPhotoUploadThread sets the
 * PNG photo bytes and type "1". ExpressThanksResult reads the thank type of a received thanks to
 * choose how to show the downloaded file.
 */
package com.cyvaza.date.activity.date.thanks;

import java.io.InputStream;

public class ThanksRequest {
	
	private String activeType;
	private String activeId;
	/**
	 * Thank kind as a string; the code here uses "1" for a photo and "2" for audio.
	 */
	private String thankType;
	private String contentType;
	private byte[] photo;
	private int duration;
	/**
	 * Open stream of the audio file to upload. RecordSound closes it in showTypeOneTip once the
	 * reply arrives.
	 */
	private InputStream stream;
	private String fileUrl;
	private String tip;
	private String filePath;

	public InputStream getStream() {
		return stream;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	public void setFilePath(String filePath) {

		this.filePath = filePath;
	}
	
	public void setPhoto(byte[] photo) {
	
		this.photo = photo;
	}
	
	public String getFilePath() {
		
		return filePath;
	}

	public void setActiveType(String activeType) {
		
		this.activeType = activeType;
	}
	
	public String getActiveType() {
		
		return this.activeType;
	}
	
	public void setActiveId(String activeId) {
		
		this.activeId = activeId;
	}
	
	public String getActiveId() {
		
		return this.activeId;
	}
	
	public void setThankType(String thankType) {
		
		this.thankType = thankType;
	}
	
	public String getThankType() {
		
		return this.thankType;
	}
	
	public void setContentType(String contentType) {
		
		this.contentType = contentType;
	}
	
	public byte[] getPhoto() {
		
		return photo;
	}
	
	public void setTip(String tip) {
		
		this.tip = tip;
	}
	
	public String getContentType() {
		
		return contentType;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getDuration() {
		return duration;
	}

	public String getTip() {
		return tip;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}

/*
 * Holds one emoji as a pair: the image ID for the emoji and its text description, both set in the
 * constructor and changeable through setters.
 */
package com.cyvaza.date.entity.chat;

public class ChatEmojiInfo {

	/**
	 * 表情所对应的图片ID
	 */
	private int imageEmoji;

	/**
	 * 表情对应的文字描述
	 */
	private String imageFlag;

	public ChatEmojiInfo(int imageEmoji, String imageFlag) {
		this.imageEmoji = imageEmoji;
		this.imageFlag = imageFlag;
	}

	public int getImageEmoji() {
		return imageEmoji;
	}

	public String getImageFlag() {
		return imageFlag;
	}

	public void setImageEmoji(int imageEmoji) {
		this.imageEmoji = imageEmoji;
	}

	public void setImageFlag(String imageFlag) {
		this.imageFlag = imageFlag;
	}
}

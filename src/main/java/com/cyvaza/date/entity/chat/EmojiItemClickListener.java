package com.cyvaza.date.entity.chat;

/**
 * 表情监听器
 */
public interface EmojiItemClickListener {
	/**
	 * 得到点击的表情
	 */
	public void onEmojiItemClickListener(int position);
}

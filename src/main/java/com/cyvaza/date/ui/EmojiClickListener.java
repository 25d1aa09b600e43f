/*
 * Handles taps on an emoji grid cell: a cell flagged "del" sends a delete key press to the panel's
 * message input, and any other cell appends its flag text after the panel's smiley parser converts
 * it.
 */
package com.cyvaza.date.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.chat.adapter.EmojiAdapter;

/**
 * 表情点击事件
 *
 */
class EmojiClickListener implements AdapterView.OnItemClickListener {

	final EmojiPanel panel;

	EmojiClickListener(EmojiPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			final int position, long id) {

		EmojiAdapter ea = (EmojiAdapter) parent.getAdapter();

		if ("del".equals(ea.getEmoji(position).getImageFlag())) { // 点击的删除
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			panel.messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, event);
		} else { // 表情
			String imageName = ea.getEmoji(position).getImageFlag();
			panel.messageInput.append(panel.emojiParser.replaceSmileys("" + imageName));
        }
	}

}

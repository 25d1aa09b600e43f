/*
 * Feeds a grid of emoji cells from a list of ChatEmojiInfo, painting each cell's background with
 * the entry's image resource. Each cell is inflated once, and its image view is kept in a holder
 * in the cell's tag. The list is kept by reference, positions double as ids, and out-of-range
 * positions throw IndexOutOfBoundsException.
 */
package com.cyvaza.date.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.entity.chat.ChatEmojiInfo;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChatEmojiInfo> emojis;

    public EmojiAdapter(Context context, List<ChatEmojiInfo> objects) {
        this.emojis = objects;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ChatEmojiInfo getEmoji(int position) {
        return emojis.get(position);
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmoji(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EmojiViewHolder holder;
        if (convertView == null) {
            holder = new EmojiViewHolder();
            convertView = inflater.inflate(R.layout.emoji_item_layout, null);
            holder.emojiImageView = (ImageView) convertView
                    .findViewById(R.id.img_1);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }
        // The background is set again on every call, so a recycled cell shows the emoji for its
        // current position.
        holder.emojiImageView.setBackgroundResource(emojis.get(position)
                .getImageEmoji());
        return convertView;
    }

    private class EmojiViewHolder {
        ImageView emojiImageView;

    }
}

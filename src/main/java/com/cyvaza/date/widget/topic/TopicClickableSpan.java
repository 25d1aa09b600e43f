/*
 * A clickable span that paints its text in a fixed blue without underline. While
 * TopicLinkMovementMethod reports it as pressed, it also paints a translucent background behind
 * the text.
 */
package com.cyvaza.date.widget.topic;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TopicClickableSpan extends ClickableSpan implements TopicLinkMovementMethod.OnTopicTouchListener {

    private boolean isSelected = false;

    @Override
    public void onTouchStatus(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        //去掉超链接的下划线
        ds.setUnderlineText(false);
        //设置超链接的字体颜色
        ds.setColor(Color.parseColor("#507DAF"));
        //控制字体的背景颜色
        if (isSelected) {
            ds.bgColor = Color.parseColor("#5566B3FF");
        } else {
            // A background of 0 is fully transparent, so the highlight goes away after
            // onTouchStatus(false).
            ds.bgColor = 0;
        }
    }
}

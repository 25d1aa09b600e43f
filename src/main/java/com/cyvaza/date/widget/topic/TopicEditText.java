/*
 * An EditText that holds a topic name and length given by the caller, and finds topics by looking
 * for image spans in its text. The name and length are only stored and returned. The span lookups
 * scan the whole text and treat any ImageSpan as the topic. When there is none,
 * getTopicStartPosition returns -1 and isHasTopic returns false.
 */
package com.cyvaza.date.widget.topic;

import android.content.Context;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 支持话题类型的EditText
 */

public class TopicEditText extends EditText {
    // 记录话题名称以及话题的长度
    private String topicName = null;
    private int topicLength = 0;
    // 话题点击的回调接口
    private OnTopicClickListener onTopicClickListener;

    public TopicEditText(Context context) {
        super(context);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.onTopicClickListener = listener;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicLength(int topicLength) {
        this.topicLength = topicLength;
    }

    public String getTopicName() {
        return this.topicName;
    }

    // 获取话题的起始位置
    public int getTopicStartPosition() {
        // spans[0] is the first span getSpans returns. It marks the topic start only if the text
        // holds a single image span.
        ImageSpan[] spans = getText().getSpans(0, getText().length(), ImageSpan.class);
        if (spans.length > 0) {
            int topicStart = getText().getSpanStart(spans[0]);
            return topicStart;
        } else {
            return -1;
        }
    }

    public boolean isHasTopic() {
        ImageSpan[] spans = getText().getSpans(0, getText().length(), ImageSpan.class);
        return spans.length > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs the touch point, then leaves all handling to the default EditText behaviour.
        Log.i("MMM", "event.getX() === " + event.getX() + " --- event.getY() === " + event.getY());
        return super.onTouchEvent(event);
    }

    public interface OnTopicClickListener {
        void onClick();
    }
}

/*
 * A TextView that shows a text with one "#topic#" segment turned into a clickable, highlighted
 * span. insertTopic builds the span, writes it into a copy of the text, and installs a new
 * TopicLinkMovementMethod wired to that span. The view keeps the last non-null click listener, so
 * the movement method can restore it after a press that misses the topic. Taps on the topic go to
 * OnTopicClickListener instead.
 */
package com.cyvaza.date.widget.topic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TopicTextView extends TextView {

    public TopicTextView(Context context) {
        super(context);
    }

    public TopicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is public so TopicLinkMovementMethod can read it. It holds the last non-null listener
     * passed to setOnClickListener.
     */
    public View.OnClickListener onClickListener;
    OnTopicClickListener onTopicClickListener;

    public void insertTopic(String text, String topicContent) {
        String topic = "#" + topicContent + "#";
        // Takes the first occurrence, or -1 when the text lacks the wrapped topic.
        int startPosition = text.indexOf(topic);
        SpannableString spannableString = new SpannableString(topic);
        TopicClickableSpan clickableSpan = new TopicClickableSpan() {
            @Override
            public void onClick(View view) {
                // 进行开启话题的功能
                if (onTopicClickListener != null) {
                    onTopicClickListener.onClick();
                }
            }
        };
        // 该方法的第二个参数和第三个参数（其中第三个参数是前一个参数表示的字符串长度的末尾）就是设置特殊显示的范围。所以，该范围的变化就是变色、超链接、加粗等效果的范围。
        spannableString.setSpan(clickableSpan, 0, topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder newString = new SpannableStringBuilder(text);
        // When the topic is not found, the span overwrites the start of the text. For example,
        // "hello world" with "#ab#" (length 4) replaces "hell", giving "#ab#o world".
        int start = startPosition < 0 ? 0 : startPosition;
        newString.replace(start, start + topic.length(), spannableString);

        setText(newString);
        // 需要设置这个 才有效果哦
        TopicLinkMovementMethod topicLinkMovementMethod = new TopicLinkMovementMethod();
        setMovementMethod(topicLinkMovementMethod);
        topicLinkMovementMethod.setOnTopicTouchListener(clickableSpan);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Nulls reach the view but are not saved here. So when the movement method clears the
        // listener on a topic press, the saved one stays for the next restore.
        if (onClickListener != null) {
            this.onClickListener = onClickListener;
        }
    }

    public void setOnTopicClickListener(OnTopicClickListener onTopicClickListener) {
        this.onTopicClickListener = onTopicClickListener;
    }

    public interface OnTopicClickListener {
        void onClick();
    }
}

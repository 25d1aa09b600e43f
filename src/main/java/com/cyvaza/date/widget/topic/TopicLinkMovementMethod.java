/*
 * A LinkMovementMethod that turns a touch point into a character offset and selects the
 * ClickableSpan under it on press. It clears the selection on release or cancel. Press and release
 * are reported to one registered OnTopicTouchListener, which TopicClickableSpan implements to
 * switch its highlight. On press it also swaps the widget's click listener: cleared when a span is
 * hit, restored from TopicTextView otherwise, so a tap on the topic does not also fire the view's
 * own click.
 */
package com.cyvaza.date.widget.topic;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 支持话题选中状态的LinkMovementMethod
 */

public class TopicLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created lazily by getInstance. TopicTextView makes its own instance per insertTopic call
     * instead of using this one.
     */
    private static TopicLinkMovementMethod sInstance;
    private OnTopicTouchListener onTopicTouchListener = null;

    public static TopicLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TopicLinkMovementMethod();
        }
        return sInstance;
    }

    public void setOnTopicTouchListener(OnTopicTouchListener listener) {
        this.onTopicTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Subtracting padding and adding scroll moves the point from view coordinates into layout
        // coordinates, which the line and offset lookups expect.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // These are the spans covering that single offset. On press only the first one is
        // selected.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                if (link.length > 0) {
                    ClickableSpan ss = link[0];
                    int start = buffer.getSpanStart(ss);
                    int end = buffer.getSpanEnd(ss);
                    Selection.setSelection(buffer, start, end);
                    // A listener must be set before touches arrive, because it is called here and
                    // on release without a null check.
                    onTopicTouchListener.onTouchStatus(true);
                    // 移除点击事件
                    widget.setOnClickListener(null);
                } else {
                    // This cast requires the widget to be a TopicTextView. Its saved listener is
                    // put back for taps outside the topic.
                    widget.setOnClickListener(((TopicTextView) widget).onClickListener);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Selection.removeSelection(buffer);
                onTopicTouchListener.onTouchStatus(false);
                break;
        }
        // The superclass still runs on every event, and it fires the span's onClick on release
        // over a link.
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnTopicTouchListener {
        void onTouchStatus(boolean isSelected);
    }
}

package com.cyvaza.date.widget.topic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 话题信息的Drawable实现
 */

public class TopicDrawable extends Drawable {

    private Paint paint;

    private String topic;

    public TopicDrawable(Context context, String topic) {
        this.topic = topic;
        paint = new Paint();
        //设置是否抗锯齿
        paint.setAntiAlias(true);
        //设置字体样式
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        //设置字体颜色
        paint.setColor(Color.parseColor("#507DAF"));
        //设置绘制textView的字体大小
        paint.setTextSize(sp2px(context, 16));
    }

    /**
     * Height spans descent minus ascent (ascent is negative), rounded up; e.g. ascent -30.2 and
     * descent 7.9 give 39.
     */
    private int getFontHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static float sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // The 0.5 is added for rounding; e.g. 16sp at scaledDensity 3 gives 48.5.
        return spValue * fontScale + 0.5f;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * 在这个方法里，可以使用 Canvas 来绘制任何东西。这就是当设置 View 的背景或者图片时，使用 Drawable
     * 来达到特殊效果的原理所在
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The text is drawn from the top-left of getBounds(), with the baseline offset by the ascent.
        canvas.drawText(topic, getBounds().left, getBounds().top - paint.getFontMetrics().ascent, paint);
    }

    /**
     * 返回当前Drawable的透明度，可选取PixelFormat类中的值，具体取值有：
     * PixelFormat.TRANSLUCENT（半透明）
     * PixelFormat.TRANSPARENT（全透明） PixelFormat.OPAQUE（不透明）
     *
     * @return
     */
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * 返回一个固定的像素值，这个值表示 Drawable 内在的大小。即使它的 Drawable 是由一个拉伸的位图构成的。
     * 同样，若 Drawable 没有一个首选的大小，且 Drawable小于-1，也没关系（例如纯色等）当容器尺寸设置为
     * ViewGroup.LayoutParams.WRAP_CONTENT 时， View
     * 会使用这个方法。（这个值用于询问父容器首选的尺寸）
     *
     * @return
     */
    @Override
    public int getIntrinsicHeight() {
        return getFontHeight();
    }

    /**
     * 返回一个固定的像素值，这个值表示 Drawable 内在的大小。即使它的 Drawable 是由一个拉伸的位图构成的。
     * 同样，若 Drawable 没有一个首选的大小，且 Drawable小于-1，也没关系（例如纯色等）当容器尺寸设置为
     * ViewGroup.LayoutParams.WRAP_CONTENT 时， View
     * 会使用这个方法。（这个值用于询问父容器首选的尺寸）
     *
     * @return
     */
    @Override
    public int getIntrinsicWidth() {
        // The measured width is truncated to whole pixels, so a width of 120.7 reports 120.
        return (int) paint.measureText(topic);
    }

}

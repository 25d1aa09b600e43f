/*
 * Draws a ring indicator from max and progress. The setters clamp their values and use
 * postInvalidate, so they may be called from a worker thread.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey circle with an arc for progress / max and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		// A zero or negative max is ignored, which keeps the divisions in onDraw away from zero.
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public void setProgress(int progress) {
		// Progress is clamped to 0..max.
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is 1/12 of the shorter side, at least 2 px, and the radius subtracts it so the
		// stroke stays inside. A 120 px view gives a 10 px ring with radius 50.
		float ringWidth = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(228, 79, 6));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at the top (-90°) and runs clockwise; 25 of 100 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Integer division truncates, so 1 of 3 shows 33%. The baseline is lowered by radius/6 to
		// roughly centre the text vertically.
		canvas.drawText(progress * 100 / max + "%", cx, cy + radius / 6, paint);
	}
}

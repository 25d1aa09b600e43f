/*
 * Renders a string into an ARGB_8888 bitmap sized to fit it, optionally drawing a stroked outline
 * beneath the filled glyphs. Drawing and the public size query set up a Paint the same way and
 * share one measuring routine, so the bitmap matches the reported size.
 */
package com.evrovan.map.mobile.engine.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * 文字渲染类
 */

public class FontRender {
	/**
	 * 字体定义
	 */
	public static class Font {
		String name;
		int color = 0xffff0000;
		float size = 30.f;
		int outlineColor = 0xff0000ff;
		/**
		 * Outline thickness in pixels on each side; 0 or less turns off both the stroke pass and
		 * the padding in metrics.
		 */
		int outlineSize = 2;
		boolean bold = true;
		boolean italic = false;
	}

	/**
	 * 尺寸定义
	 */
	public static class Size {
		int w;
		int h;
	}

	/**
	 * 绘制字符到 8888 Bitmap
	 */
	public static Bitmap drawText(String str, Font font) {
		Paint p = new Paint();
		Size size = new Size();

		fontToPaint(font, p); // font to paint
		metrics(str, font, size, p); // metrics
		Bitmap bm = Bitmap.createBitmap(size.w, size.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// The baseline sits at minus ascent so the tallest glyphs start at row 0; with outline 2,
		// both x and y shift by 2 to leave room for the stroke.
		float x = 0, y = -p.ascent();
		if (font.outlineSize > 0) {
			// The stroke is centered on the glyph edge, so a width of twice the outline puts
			// outlineSize pixels outside it.
			p.setStrokeWidth(font.outlineSize * 2);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(font.outlineColor);
			x += font.outlineSize;
			y += font.outlineSize;
			canvas.drawText(str, x, y, p);
		}
		p.setColor(font.color);
		// The Paint is reused, so the stroke settings must be reset before the fill pass is drawn
		// over the outline at the same origin.
		p.setStrokeWidth(0);
		p.setStyle(Paint.Style.FILL);
		canvas.drawText(str, x, y, p);
		return bm;
	}

	private static void fontToPaint(Font font, Paint p) {
		p.setTextSize(font.size);
		p.setColor(font.color);
		p.setAntiAlias(true);
		if (font.bold)
			p.setTypeface(Typeface.DEFAULT_BOLD);
		else
			p.setTypeface(Typeface.DEFAULT);
	}

	public static Size metrics(String str, Font font) {
		Paint p = new Paint();
		Size size = new Size();
		fontToPaint(font, p); // font to paint
		metrics(str, font, size, p); // metrics
		return size;
	}

	private static void metrics(String str, Font font, Size size, Paint paint) {
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);
		// Width comes from the right edge of the tight bounds. Height comes from font ascent and
		// descent, so every string in one font gets the same height. With outline 2, each grows by
		// 4.
		int w = (int) Math.ceil(rect.right);
		int h = (int) Math.ceil(-paint.ascent() + paint.descent());
		if (font.outlineSize > 0) {
			w += font.outlineSize * 2;
			h += font.outlineSize * 2;
		}
		size.w = w;
		size.h = h;
	}
}

/*
 * Decodes the raw resource into a Movie once in setGifImage, then onDraw picks the frame from the
 * time elapsed since startTime and, while playing, posts the next redraw, so the draw loop drives
 * playback and no thread is used. The fields playing, startTime and repeatCount are shared:
 * setGifImage, showAnimation and showCover set them, and onDraw advances or ends them. Set the
 * image type before setGifImage, because setGifImage reads it to decide whether to start playing.
 */
package com.cyvaza.date.widget.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cyvaza.date.utils.CommonUtils2;

import java.io.InputStream;

/**
 * Plays a GIF from a raw resource. COVER shows the first frame until showAnimation starts it;
 * without repeat it plays once, holds the last frame and calls onGifFinish. showCover stops it
 * on the first frame. fileName and bmpFormat are kept as given; frames are drawn straight from
 * the decoded movie, so no frame files are written.
 */
public class GifView extends View {

	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private Movie movie;
	private GifImageType imageType = GifImageType.COVER;
	private boolean repeat = true;
	private boolean playing;
	private long startTime;
	private int repeatCount;
	private GifPlayListener listener;
	private String fileName;
	private Bitmap.CompressFormat bmpFormat = Bitmap.CompressFormat.PNG;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			CommonUtils2.closeQuietly(in);
		}
		// Only the type at this moment decides; a later setGifImageType(COVER) stops play, but
		// changing to another type never starts it.
		playing = imageType != GifImageType.COVER;
		startTime = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
		if (type == GifImageType.COVER) {
			playing = false;
		}
	}

	public void setRepeate(boolean repeat) {
		this.repeat = repeat;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setBmpFormat(Bitmap.CompressFormat format) {
		bmpFormat = format;
	}

	public void setGifPlayListener(GifPlayListener listener) {
		this.listener = listener;
	}

	public void showAnimation() {
		// A movie that could not be decoded or has no duration finishes at once, so the listener
		// still hears onGifFinish.
		if (movie == null || movie.duration() <= 0) {
			// 无法解码或只有一帧: 直接结束
			playing = false;
			if (listener != null) {
				listener.onGifFinish();
			}
			return;
		}
		playing = true;
		repeatCount = 0;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void showCover() {
		playing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no movie the view asks for zero size; resolveSize lets an exact size from the
		// parent win.
		int w = movie == null ? 0 : movie.width();
		int h = movie == null ? 0 : movie.height();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		int duration = movie.duration();
		int time = 0;
		if (playing && duration > 0) {
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (elapsed >= duration) {
				if (repeat) {
					repeatCount++;
					// startTime moves forward by whole play-throughs: with duration 1000 and
					// elapsed 2300 it gains 2000 and the frame at 300 ms is drawn. repeatCount
					// rises by one per draw, even if several play-throughs passed.
					startTime += elapsed / duration * duration;
					if (listener != null) {
						listener.onGifRepeat(repeatCount);
					}
					time = (int) (elapsed % duration);
				} else {
					playing = false;
					// This draw shows the frame at the very end of the movie.
					time = duration;
					if (listener != null) {
						listener.onGifFinish();
					}
				}
			} else {
				time = (int) elapsed;
			}
		}
		movie.setTime(time);
		// Fits the movie inside the view, keeping its aspect: a 300x300 view and a 100x50 movie
		// give min(3, 6) = 3. Math.max(1, ...) keeps a zero-size movie from dividing by zero.
		float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Scheduling the next frame only while playing stops the loop once play ends.
		if (playing) {
			postInvalidateOnAnimation();
		}
	}
}

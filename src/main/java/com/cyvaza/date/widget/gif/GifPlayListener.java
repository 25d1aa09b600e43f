package com.cyvaza.date.widget.gif;

/**
 * Told by GifView when a play-through ends: onGifRepeat with the count so far when it starts
 * again, onGifFinish when it stops.
 */
public interface GifPlayListener {
	public void onGifFinish();

	public void onGifRepeat(int repeatCount);
}

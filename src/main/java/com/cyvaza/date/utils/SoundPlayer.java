/*
 * Plays short raw-resource sounds through one shared instance and creates a new MediaPlayer for
 * each sound.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放 res/raw 下的提示音，播完释放
 */
public class SoundPlayer {
	private static SoundPlayer instance;

	protected Context context;

	/**
	 * The first caller's application context is kept, not an activity. Later calls ignore their
	 * context argument.
	 */
	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public void play(int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// MediaPlayer.create returns null when the resource can't be prepared. The sound is then
		// skipped silently.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released only once playback completes, so each sound frees its own
				// player.
				mp.release();
			}
		});
		player.start();
	}
}

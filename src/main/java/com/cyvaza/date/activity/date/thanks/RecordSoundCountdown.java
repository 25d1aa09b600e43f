/*
 * Per-second playback countdown for RecordSound. It decrements secondsLeft, shows it and reposts
 * itself on sound.handler until the count reaches zero; stopPlayback removes it early.
 */
package com.cyvaza.date.activity.date.thanks;

class RecordSoundCountdown implements Runnable {

	private RecordSound sound;
	
	RecordSoundCountdown(RecordSound sound) {
		
		this.sound = sound;
	}
	
	@Override
    public void run() {
            
            sound.secondsLeft--;
            sound.countdownText.setText("" + sound.secondsLeft);
            if (sound.secondsLeft <= 0) {
                    sound.handler.removeCallbacks(sound.countdownTask);
            } else {
                    sound.handler.postDelayed(this, 1000);
            }
    }
}

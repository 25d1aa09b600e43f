/*
 * Main-thread handler for RecordSound. Message 10 toasts that the recording was too short.
 * Messages 11 and -1 both dismiss waiting dialog 205; then 11 passes the server reply string to
 * showTypeOneTip and -1 shows a network-error toast.
 */
package com.cyvaza.date.activity.date.thanks;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class RecordSoundHandler extends Handler {

	private RecordSound sound;
	
	RecordSoundHandler(RecordSound sound) {
		
		this.sound = sound;
	}
	
	@Override
    public void handleMessage(Message msg) {
    	
            switch(msg.what) {
            case 10:
		// Leaves dialog 205 untouched, because onRepeat sends message 10 when no upload is
		// running.
		ToastUtils.showIconToast(sound.context, R.drawable.icon_tip_haved_date_ta, sound.context.getString(R.string.record_audio_too_short));
		break;
            case 11:
                    CommonUtils.dismissDialog(sound, 205);
                    String path = msg.obj.toString();
                    sound.showTypeOneTip(path);
                    break;
            case -1:
                    CommonUtils.dismissDialog(sound, 205);
                    ToastUtils.showIconToast(sound.context, R.drawable.icon_tip_toast_net_error, sound.getString(R.string.tip_toast_net_error));
                    break;
            }
    }
}

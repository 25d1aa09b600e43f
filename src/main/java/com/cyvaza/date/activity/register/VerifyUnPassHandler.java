/*
 * Handles VerifyUnPass's reply messages on the handler's thread. Message -1 closes waiting dialog
 * 205 and shows a network-error toast. Message 11 passes its text to showTypeOneTip. Message 13 is
 * parsed as a JSON status reply, and other codes are ignored.
 */
package com.cyvaza.date.activity.register;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONObject;

class VerifyUnPassHandler extends Handler {
    final VerifyUnPass verifyUnPass;

    VerifyUnPassHandler(VerifyUnPass verifyunpass) {
        verifyUnPass = verifyunpass;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case -1:
            CommonUtils.dismissDialog(verifyUnPass, 205);
            ToastUtils.showWithIcon(verifyUnPass.context, R.drawable.icon_tip_toast_net_error,
                    verifyUnPass.getString(R.string.tip_toast_net_error));
            break;
        case 11: {
            // For codes 11 and 13, message.obj must be non-null, because its toString() result is
            // the payload.
            String s = message.obj.toString();
            verifyUnPass.showTypeOneTip(s);
            break;
        }
        case 13: {
            // The dialog is closed before parsing, so it goes away on every outcome. That includes
            // a status other than 1, which shows nothing further.
            CommonUtils.dismissDialog(verifyUnPass, 205);
            String s1 = message.obj.toString();
            try {
                JSONObject jsonobject = new JSONObject(s1);
                if(jsonobject.has("status") && jsonobject.getInt("status") == 1) {
                    ToastUtils.showWithIcon(verifyUnPass.context, R.drawable.icon_handle_ok,
                            verifyUnPass.getString(R.string.toast_submit_suc));
                    // On status 1 the success flag is set and login_success is dispatched through
                    // the error reporter, both before the activity finishes.
                    verifyUnPass.success = true;
                    ServiceManager.getInstance(verifyUnPass.context).getErrorReporter().dispatch(this, "login_success");
                    verifyUnPass.finish();
                }
            }
            catch(Exception exception) {
                // A malformed reply is only logged; the screen stays open for another try.
                verifyUnPass.logger.error("upload head pic ", exception);
            }
            break;
        }
        default:
            break;
        }
    }
}

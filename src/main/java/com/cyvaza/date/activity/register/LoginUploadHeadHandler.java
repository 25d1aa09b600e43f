/*
 * Handles the reply messages for LoginUploadHead. Message -1 closes dialog 205 and shows a
 * network-error toast. Message 11 passes its text to showTypeOneTip. Message 13 is parsed as a
 * JSON status reply, and other codes are ignored.
 */
package com.cyvaza.date.activity.register;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONObject;

class LoginUploadHeadHandler extends Handler {
    final LoginUploadHead loginUploadHead;

    LoginUploadHeadHandler(LoginUploadHead loginuploadhead) {
        loginUploadHead = loginuploadhead;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case -1:
            CommonUtils.dismissDialog(loginUploadHead, 205);
            // The host activity's context field supplies the Context for the toast.
            ToastUtils.showWithIcon(loginUploadHead.context, R.drawable.icon_tip_toast_net_error,
                    loginUploadHead.getString(R.string.tip_toast_net_error));
            break;
        case 11: {
            // For codes 11 and 13, message.obj must be non-null, because its toString() result is
            // the payload.
            String s = message.obj.toString();
            loginUploadHead.showTypeOneTip(s);
            break;
        }
        case 13: {
            // The dialog is closed before parsing, so it goes away on every outcome. That includes
            // a status other than 1, which shows nothing further.
            CommonUtils.dismissDialog(loginUploadHead, 205);
            String s1 = message.obj.toString();
            try {
                JSONObject jsonobject = new JSONObject(s1);
                if(jsonobject.has("status") && jsonobject.getInt("status") == 1) {
                    ToastUtils.showWithIcon(loginUploadHead.context, R.drawable.icon_handle_ok,
                            loginUploadHead.getString(R.string.toast_submit_suc));
                    // submitNormal is set before finish(), so it already holds true as the
                    // activity tears down.
                    loginUploadHead.submitNormal = true;
                    ServiceManager.getInstance(loginUploadHead.context).getErrorReporter().dispatch(this, "login_success");
                    loginUploadHead.finish();
                }
            }
            catch(Exception exception) {
                // A malformed reply only gets logged; the user sees no toast.
                loginUploadHead.logger.error("upload head pic ", exception);
            }
            break;
        }
        default:
            break;
        }
    }
}

/*
 * Runs on the thread Login's handler was built on. It turns message -1, which Login.onEvent sends
 * for a connection error, into a network-error toast; other codes are ignored.
 */
package com.cyvaza.date.activity.login;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class LoginHandler extends Handler {
    final Login owner;

    LoginHandler(Login login) {
        super();
        owner = login;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case -1: // 网络请求失败
                ToastUtils.showToast(owner, R.drawable.icon_tip_toast_net_error, owner.getString(R.string.tip_toast_net_error));
                break;
        }
    }
}

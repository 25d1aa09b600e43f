/*
 * Handler for the introduction request result. Both known codes first close progress dialog 201.
 * Code -1 then shows a network-error toast, and code 11 passes the response text to
 * showTypeOneTip; any other code is ignored.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

/**
 * 处理自我介绍请求任务的handler
 *
 */
class IntroductionHandler extends Handler {

    final OwnerModifyIntroduction introduction;

    IntroductionHandler(OwnerModifyIntroduction introduction) {
        this.introduction = introduction;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -1:// 网络错误
                CommonUtils.dismissDialog(introduction, 201);
                ToastUtils.show(introduction.context, R.drawable.icon_tip_toast_net_error,
                        introduction.getString(R.string.tip_toast_net_error));
                break;
            case 11:
                CommonUtils.dismissDialog(introduction, 201);
                // msg.obj must be non-null for code 11, since calling toString() on null throws
                // NullPointerException.
                String responseStr = msg.obj.toString();
                introduction.showTypeOneTip(responseStr);
                break;
            default:
                break;
        }

    }
}

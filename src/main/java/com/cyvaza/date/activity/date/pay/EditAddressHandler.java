/*
 * Turns background results for the EditAddress screen into screen updates on the thread whose
 * Looper it was built on. It picks an action by message code and hands the payload back to the
 * activity.
 */
package com.cyvaza.date.activity.date.pay;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.utils.CommonUtils;

import java.util.List;

class EditAddressHandler extends Handler {

    /**
     * activity引用
     */
    final EditAddress activity;

    /**
     * 构造器
     *
     * @param activity activity
     */
    EditAddressHandler(EditAddress activity) {
        super();

        this.activity = activity;// 初始化activity引用
    }

    @Override
    public void handleMessage(Message message) {
        // Dialog 201 is dismissed first for every message, whatever its code, so any reply ends
        // the wait.
        CommonUtils.dismissDialog(this.activity, 201);// 结束加载

        switch (message.what) {
            case 11:
                // Codes 11 and 34 both store their string payload in placeholderText before
                // passing it on, so that field holds the latest reply text.
                this.activity.placeholderText = (String) message.obj;
                // 刷新用户地址显示
                this.activity.showUserAddress(this.activity.placeholderText);
                break;
            case 14:// 获取城市列表
                this.activity.cityList = (List<OptionCell>) message.obj;
                break;
            case 34:
                this.activity.placeholderText = (String) message.obj;
                this.activity.handleSaveAddressResponse(this.activity.placeholderText);
                break;
            case 57:
                // toString is used rather than a cast, so any payload type reaches
                // handleSaveAddressJson as text.
                String json = message.obj.toString();
                this.activity.handleSaveAddressJson(json);
                break;
            default:
                break;
        }
    }
}

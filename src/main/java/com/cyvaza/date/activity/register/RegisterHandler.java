/*
 * Handles Register's reply messages on the handler's thread. It dismisses dialogs 201 and 203 as
 * replies arrive and updates the screen from the JSON payloads. Message 1 goes to
 * handleLoginResponse, 11 to showTypeOneTip, 12 drives the activation-code countdown, and 13
 * stores avatar data and moves on to PrefectRegister. Other codes are ignored.
 */
package com.cyvaza.date.activity.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.date.R;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterHandler extends Handler {
    final Register register;

    RegisterHandler(Register register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case -1:
            // Both dialogs are closed on a network error, since either may be open.
            CommonUtils.dismissDialog(register, 201);
            CommonUtils.dismissDialog(register, 203);
            ToastUtils.showWithIcon(register, R.drawable.icon_tip_toast_net_error,
                    register.getString(R.string.tip_toast_net_error));
            break;
        case 1: {
            // For codes 1, 11, 12 and 13, message.obj must be non-null, because its toString()
            // result is the payload.
            String s1 = message.obj.toString();
            register.handleLoginResponse(s1);
            break;
        }
        case 11: {
            CommonUtils.dismissDialog(register, 201);
            String s2 = message.obj.toString();
            register.showTypeOneTip(s2);
            break;
        }
        case 12: {
            String s = message.obj.toString();
            try {
                JSONObject jsonobject1 = new JSONObject(s);
                // A missing "status" counts as failure, which then needs "statusDetail" for the
                // toast. A JSONException from either path is caught and logged.
                if(jsonobject1.has("status") && jsonobject1.getInt("status") == 1) {
                    ToastUtils.show(register.context, register.getString(R.string.toast_get_active_code_suc));
                    // The counter starts at 60, and
                    // RegisterCountdownTask takes its first tick one second later.
                    register.activeCodeButton.setVisibility(View.GONE);
                    register.activeCodeTimerButton.setVisibility(View.VISIBLE);
                    register.activeCodeTimerButton.setText("60");
                    register.countdownSeconds = 60;
                    register.handler.postDelayed(register.timerTask, 1000L);
                } else {
                    ToastUtils.show(register.context, jsonobject1.getString("statusDetail"));
                }
            }
            catch(JSONException jsonexception) {
                register.logger.error("parse active code error : ", jsonexception);
            }
            // This sits after the try, so dialog 203 closes on success, on a failed status and on
            // a parse error alike.
            CommonUtils.dismissDialog(register, 203);
            break;
        }
        case 13: {
            // Dialog 201 is closed again inside the try; both calls target the same dialog.
            CommonUtils.dismissDialog(register, 201);
            String s3 = message.obj.toString();
            try {
                CommonUtils.dismissDialog(register, 201);
                JSONObject jsonobject = new JSONObject(s3);
                if(jsonobject.has("status") && jsonobject.getInt("status") == 1) {
                    ToastUtils.show(register.context, register.getString(R.string.register_ok));
                    // The current user is loaded, given the returned "url" as avatar and
                    // "missingFields", then saved back before PrefectRegister starts. A missing
                    // key throws, which the catch below logs.
                    UserInfo userinfo = register.userStore.getCurrentUser();
                    userinfo.avatar = jsonobject.getString("url");
                    userinfo.missingFields = jsonobject.getString("missingFields");
                    register.userStore.setCurrentUser(userinfo);
                    Intent intent = new Intent(register.context, PrefectRegister.class);
                    // The uid is read back from the saved current user, while the token comes from
                    // the local copy.
                    intent.putExtra("uid", register.userStore.getCurrentUser().userId);
                    intent.putExtra("token", userinfo.token);
                    // The activity finishes right after starting PrefectRegister, so no result for
                    // request 1001 reaches this instance.
                    register.startActivityForResult(intent, 1001);
                    register.finish();
                }
            }
            catch(Exception exception) {
                register.logger.error("upload head pic ", exception);
            }
            break;
        }
        default:
            break;
        }
    }
}

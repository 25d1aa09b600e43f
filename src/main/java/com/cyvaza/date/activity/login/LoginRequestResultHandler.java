/*
 * Receives the LoginController result for Login. Code 1 dispatches login_success on the bus Login
 * listens to, and Login then finishes. Code 4 stores the bundle's userFromType, shows the hint and
 * rebuilds its link. Other codes do nothing.
 */
package com.cyvaza.date.activity.login;

import android.os.Bundle;
import android.view.View;

import com.cyvaza.date.service.ServiceManager;

class LoginRequestResultHandler implements LoginController.LoginResultListener {
    final Login owner;

    LoginRequestResultHandler(Login login) {
        super();
        owner = login;
    }

    @Override
    public void onResult(int loginResult, Bundle data) {
        switch (loginResult) {
            case 1: // 登录成功
                ServiceManager.getInstance(owner.context).getErrorReporter().dispatch(this, "login_success");
                break;
            case 4://登录失败，显示提示
                owner.userFromType = data.getString("userFromType");
                owner.forgetPasswordText.setVisibility(View.VISIBLE);
                owner.updateForgetHint();
                break;
        }
    }
}

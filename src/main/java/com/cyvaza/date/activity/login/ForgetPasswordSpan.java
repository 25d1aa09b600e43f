/*
 * Click action for the highlighted phrase that Login.updateForgetHint places in the login hint
 * text.
 */
package com.cyvaza.date.activity.login;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.center.set.ForgetPassword;
import com.cyvaza.date.activity.register.Register;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class ForgetPasswordSpan extends ClickableSpan {
    final Login owner;

    ForgetPasswordSpan(Login login) {
        super();
        owner = login;
    }

    @Override
    public void onClick(View arg0) {
        // When userFromType is "0", the span reports the click and opens ForgetPassword with the
        // typed number and the type. Any other value, null included, opens Register with request
        // 1001, whose result Login.onActivityResult handles.
        if ("0"
                .equals(owner.userFromType)) {
            StatisticsReporter.report(owner.context,
                    "LoginForgotP", owner.getString(R.string.baidu_LoginForgotP));
            Intent to = new Intent(owner.context, ForgetPassword.class);// 跳转到找回密码界面
            to.putExtra("telnum", owner.usernameInput.getText().toString());
            to.putExtra("userFromType", owner.userFromType);
            owner.startActivity(to);
        } else {
            Intent to = new Intent(owner.context, Register.class);
            owner.startActivityForResult(to, 1001);
        }
    }
}

/*
 * Finishes SplashActivity whenever the dialog it is attached to is dismissed, whether by a button
 * or by cancelling.
 */
package com.cyvaza.date.activity;

import android.content.DialogInterface;

/**
 * 升级对话框关闭后结束启动页, 不进入主界面
 */
class SplashDismissListener implements DialogInterface.OnDismissListener {
    final SplashActivity activity;

    SplashDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}

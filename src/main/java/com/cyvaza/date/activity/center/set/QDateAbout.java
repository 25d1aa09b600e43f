/*
 * Shows the app's version and checks for an upgrade as soon as the screen is created.
 * AppDataAccess.checkUpgrade reports through QDateAboutHandler. The JSON handled by showTypeOneTip
 * decides whether an upgrade is offered: status 77 or 76 stores the download url and optional
 * texts, then opens an UpdateDialog with that url. The version label is refreshed in onResume from
 * the installed package info.
 */
package com.cyvaza.date.activity.center.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.dialog.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 */
public class QDateAbout extends BaseActivity
{
    /** 上下文 */
    Context context;

    /** 返回键 */
    private RelativeLayout backLayout;

    /** 当前版本号 */
    private TextView versionText;

    /** 检查更新 */
    private TextView checkVersionText;

    /** 更新地址 */
    String downloadUrl = "";

    /** 数据服务 */
    private AppDataAccess dataAccess;

    /** HANDLER */
    private Handler handler = new QDateAboutHandler(this);

    /** 升级状态说明 */
    private String statusDetail;
    private String upgradeContent;

    /** 获得版本号 */
    private String getVersionName()
    {
        // Stays null if the package manager cannot find this package, and that null is then
        // formatted into the version label.
        String versionName = null;
        try
        {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return versionName;
    }

    // 显示升级对话框
    private void showUpdateDialog()
    {
        UpdateDialog d = new UpdateDialog(this);
        // downloadUrl must already be set, so this is only called after the url has been read from
        // the upgrade response.
        d.setDownUrl(downloadUrl);
        d.show();
    }

    /**
     * 解析升级检查结果
     */
    protected void showTypeOneTip(String status)
    {
        // 升级数据-- 需要升级就返回 url，不需要就不返回
        try
        {
            JSONObject object = new JSONObject(status);
            // A response without "status", or with any code other than 77 or 76, changes nothing
            // on screen.
            if (object.has("status"))
            {
                int code = object.getInt("status");
                // 需要升级
                if (code == 77 || code == 76)
                {
                    // getString throws when "url" is missing, so the catch logs the error and no
                    // dialog is shown. The optional fields below use JsonUtils instead.
                    downloadUrl = object.getString("url");// 下载链接

                    statusDetail = JsonUtils.getString(object, "statusDetail");
                    upgradeContent = JsonUtils.getString(object, "content");

                    // The check-version text is only replaced when the server sent a non-empty
                    // statusDetail, and otherwise the layout's text stays.
                    if (StringUtils.isNotEmpty(statusDetail))
                    {
                        checkVersionText.setText(statusDetail);
                    }

                    showUpdateDialog();
                }
            }
        }
        catch (JSONException e)
        {
            logger.error("parse upgrade ", e);
        }
    }

    @Override
    protected void initView()
    {
        versionText = (TextView) findViewById(R.id.text_version);
        checkVersionText = (TextView) findViewById(R.id.check_version);// 检查更新

        backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
    }

    @Override
    protected void initListener()
    {
        // 返回按钮监听
        backLayout.setOnClickListener(new QDateAboutClickListener(this));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finishRollDown();
    }

    /**
     * ========================================<br>
     * 主逻辑。
     * <p>
     * =========================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context = this;

        initView();
        initListener();

        // The handler and activity are set before checkUpgrade so the result has somewhere to go.
        dataAccess = new AppDataAccess(this);
        dataAccess.setUiHandler(handler);
        dataAccess.setActivity(this);
        dataAccess.checkUpgrade();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // 升级提示对话框
            case 218:
                // Managed dialogs are created once per id, so the message is whatever
                // upgradeContent held the first time id 218 was shown. "Wait" passes a null
                // listener, which just closes the dialog.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.tip_update_app).setMessage(upgradeContent)
                        .setPositiveButton(R.string.text_button_update_now, new UpdateNowListener(this))
                        .setNegativeButton(R.string.text_button_wait, null).create();
            break;
            default:
                dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 关于界面显示当前版本号
        versionText.setText(String.format(getString(R.string.set_about_version), getVersionName()));
    }
}

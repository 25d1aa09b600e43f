/*
 * Collects user feedback text and submits it with the feedback type from the launch intent.
 * Submission goes through ReportRequestHelper, which reports back through FeedbackHandler.
 * showTypeOneTip reads the JSON result: status 1 shows a success toast and closes the screen, and
 * anything else shows the server's statusDetail. Connection errors come from the error-reporter
 * event bus, which is subscribed only between onResume and onPause. They are turned into a -1
 * message on the same handler.
 */
package com.cyvaza.date.activity.center.set;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.CustomTextView;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the click listener and the event listener are this activity, so onClick dispatches on view
 * id, and onEvent filters on the event name.
 */
public class Feedback extends BaseActivity implements View.OnClickListener, EventListener
{
    /** 记日志 */
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    /** 当前Context */
    protected Context context; // 上下文

    /** 顶部返回按钮。 */
    protected ImageView backButton;
    /** 意见提交按钮 */
    protected Button submitButton;

    /** 意见内容 */
    protected EditText feedbackInput;
    /** 反馈类型 */
    protected String feedbackType;

    /** 联网管理器 */
    protected EventBus connectionManager;
    /** 数据服务 */
    protected ReportRequestHelper feedbackService;
    /** UI 消息处理 */
    protected Handler handler = new FeedbackHandler(this);

    // focus到输入框
    private void showKeyboard()
    {
        // toggleSoftInput flips the keyboard state rather than forcing it open. It is called from
        // onResume, when the screen comes forward.
        InputMethodManager m = (InputMethodManager) feedbackInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * ========================================<br>
     * 数据请求
     * <p>
     * =========================================
     */
    private void submitFeedback()
    {
        String content = feedbackInput.getText().toString();
        // Empty input is rejected before any dialog or request, so no waiting dialog is left open
        // for a request that never ran.
        if (StringUtils.isEmpty(content))
        {
            ToastUtils.show(context, getString(R.string.toast_please_input_feedback));
            return;
        }

        // 等待对话框
        showDialog(205);
        feedbackService.submitFeedback(content, feedbackType);
    }

    /**
     * ========================================<br>
     * 数据处理。
     * <p>
     * =========================================
     */
    protected void showTypeOneTip(String statusDetail)
    {
        try
        {
            // A status other than 1, or no status at all, shows statusDetail as the message. If
            // statusDetail is also missing, getString throws and the catch below only logs it.
            JSONObject json = new JSONObject(statusDetail);
            if (!json.has("status") || json.getInt("status") != 1)
            {
                ToastUtils.show(context, json.getString("statusDetail"));
                return;
            }

            ToastUtils.show(context, R.drawable.icon_handle_ok,
                    getString(R.string.toast_please_feedback_submit_suc));
            finish();
        }
        catch (JSONException e)
        {
            logger.error("parse feedback json error", e);
        }
    }

    /**
     * ========================================<br>
     * 页面逻辑
     * <p>
     * =========================================
     */

    /** 初始化页面View */
    @Override
    protected void initView()
    {
        CustomTextView title = (CustomTextView) findViewById(R.id.text_title);
        title.setText(R.string.center_set_suggest);

        backButton = (ImageView) findViewById(R.id.button_back);
        submitButton = (Button) findViewById(R.id.button_do);

        submitButton.setText("提交");
        feedbackInput = (EditText) findViewById(R.id.text_feedback);

    }

    /** 注册事件处理 */
    @Override
    protected void initListener()
    {
        backButton.setOnClickListener(this);
        findViewById(R.id.rl_bt_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_back:
            case R.id.rl_bt_back:
                // The keyboard is hidden before finishing because showKeyboard opened it in
                // onResume.
                CommonUtils.hideKeyboard(feedbackInput, this);
                finish();
            break;
            case R.id.button_do:
                submitFeedback();
            break;
        }
    }

    /** 初始化 */
    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        context = this;

        // context must be set before this line because the service manager is looked up with it.
        connectionManager = ServiceManager.getInstance(context).getErrorReporter();

        feedbackService = new ReportRequestHelper(this);
        // The handler is attached before any submit can happen, so results and errors from
        // feedbackService all reach FeedbackHandler.
        feedbackService.setHandler(handler);

        // getStringExtra returns null when the launcher supplied no "type" extra, and that null is
        // passed on unchanged with each submission.
        feedbackType = getIntent().getStringExtra("type");// 得到反馈类型

        initView();
        initListener();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Only 205 is built here, and other ids fall back to the base activity.
            case 205:
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
            break;
            default:
                dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onEvent(Object sender, String eventName)
    {
        // Nothing is touched here. The error is forwarded as message -1 so the handler deals with
        // it the same way as other results.
        if (eventName.equals("com.cyvaza.date.http.ConnectionError"))
        {
            handler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Removing the listener here, and adding it back in onResume, keeps errors from reaching a
        // paused screen and avoids registering twice on each resume.
        connectionManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showKeyboard();
        connectionManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }
}

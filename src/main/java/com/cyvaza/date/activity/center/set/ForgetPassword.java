/*
 * Resets a forgotten password in two steps. First a verification code is requested for a phone
 * number, and the number must match the mobile-number pattern. Then the number, the code and a new
 * password are sent together through ReportRequestHelper. Results and the connection-error event
 * arrive as messages on ForgetPasswordHandler. The countdown runnable is tied to countdownSeconds
 * and is removed from that handler in onDestroy. A phone number passed in as "telnum" pre-fills
 * and locks the phone field, and it also decides whether the get-code button starts enabled.
 */
package com.cyvaza.date.activity.center.set;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassword extends BaseActivity implements View.OnClickListener, EventListener
{
    /** 日志 */
    LogSink logger = LoggerFactory.getLogger(getClass());

    // UI
    /** 返回键 */
    private RelativeLayout backLayout;
    /** 忘记密码布局 */
    private View forgetPasswordView;
    /** 引导布局 */
    private View guideView;
    /** 跳轉到嘉緣 */
    private TextView jumpCyvazaView;

    /** 提交修改和登陆按钮 */
    private Button submitButton;
    /** 获取验证码按钮 */
    Button getCodeButton;
    /** 计时部分 */
    Button countdownButton; // 消息验证码倒计时

    /** 手机号码 */
    EditText telInput;
    /** 验证码 */
    EditText codeInput;
    /** 新密码 */
    EditText newPasswordInput; // 忘记密码时的新密码
    /** 确认密码 */
    private EditText passwordConfirmInput;

    // UI
    /** 用户名清除按钮 */
    ImageView usernameClearButton;
    /** 验证码清除按钮 */
    ImageView codeClearButton;
    /** 新密码清除按钮 */
    ImageView newPasswordClearButton;

    /** 上下文 */
    Context context;

    /** HANDLER */
    protected Handler handler = new ForgetPasswordHandler(this);

    private ReportRequestHelper resetPresenter;

    private EventBus connectionManager;

    /** 跳转时携带的电话号码信息 */
    private String telNum = "";
    private String userFromType;

    /**
     * Countdown start value, matching the "60" that initView writes onto the countdown button.
     */
    int countdownSeconds = 60;

    /** 计时部分handler */
    Runnable countdownRunnable = new CountdownTask(this);

    /** 提交修改和登陆 */
    private void submitResetPassword()
    {
        // Checks run in a fixed order and stop at the first failure with its own toast: empty
        // phone, bad phone format, empty code, empty password, bad password format, then mismatch.
        String tel = telInput.getText().toString();
        String password1 = newPasswordInput.getText().toString(); // 新密码
        String password2 = passwordConfirmInput.getText().toString(); // 确认密码
        String code = codeInput.getText().toString();

        // The whole string must match: "13812345678" passes, and "12812345678" fails because 2 is
        // not in the second-character class.
        Pattern p = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");
        Matcher m = p.matcher(tel);

        if (tel.equals(""))
        {
            ToastUtils.show(context, getString(R.string.register_please_input_tel));
            return;
        }
        else if (!m.matches())
        {
            ToastUtils.show(context, getString(R.string.send_reg_vali_num_format_error));
            return;
        }

        if (code.equals(""))
        {
            ToastUtils.show(context, getString(R.string.toast_please_get_actcode));
            return;
        }

        if (password1.equals(""))
        {
            ToastUtils.show(context, getString(R.string.register_please_input_new_pass));
            return;
        }
        else if (!isValidPassword(password1))
        {
            ToastUtils.show(context, getString(R.string.send_reg_vali_pwd_format_error));
            return;
        }
        else if (password2.length() > 0 && !password1.equals(password2))
        {
            ToastUtils.show(context, "passwords do not match");
            return;
        }

        // All checks passed, so the three values travel together in one InfoBean to resetPassword.
        InfoBean dto = new InfoBean();
        dto.mobile = tel;
        dto.newPassword = password1;
        dto.code = code;

        // Id 205 is the DialogWaiting that shows a "getting" text.
        showDialog(205);
        resetPresenter.resetPassword(dto);
    }

    /** 网络错误 */
    @Override
    public void onEvent(Object sender, String eventName)
    {
        if (eventName.equals("com.cyvaza.date.http.ConnectionError"))
        {
            handler.sendEmptyMessage(-1);
        }
    }

    protected void showTypeOneTip(String statusDetail)
    {
        // Reuses the phone pattern: a valid number enables the get-code button with white text,
        // and any other input disables it with gray text.
        boolean isTel = showTypeTwoTip(statusDetail);

        if (isTel)
        {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * =======================================================<br>
     * 电话号码格式校验。、<br>
     * =======================================================
     */
    public boolean showTypeTwoTip(String statusDetail)
    {
        // Same pattern as in submitResetPassword and the get-code click. It returns true only when
        // the whole string matches.
        Pattern p = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");
        Matcher m = p.matcher(statusDetail);
        boolean b = m.matches();
        return b;
    }

    /**
     * =======================================================<br>
     * 密码校验，6-15位英文数字。、<br>
     * =======================================================
     */
    public boolean isValidPassword(String password)
    {
        // matches() needs the whole string to fit, so the password must be 6 to 15 letters or
        // digits: "abc12" fails, "abc123" passes, and "abc_123" fails.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{6,15}");
        Matcher m = p.matcher(password);
        boolean b = m.matches();
        return b;
    }

    @Override
    protected void initView()
    {

        // ///////最外层
        backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
        forgetPasswordView = findViewById(R.id.ll_forget_password);
        guideView = findViewById(R.id.ll_guide);
        jumpCyvazaView = (TextView) findViewById(R.id.tv_jump_cyvaza);
        // ///////最外层

        submitButton = (Button) findViewById(R.id.button_do);
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.retrieve_password);

        getCodeButton = (Button) findViewById(R.id.button_get_code);// 获取验证码Button 消息验证码按钮
        countdownButton = (Button) findViewById(R.id.register_active_code_timer);// 倒计时Button

        // The get-code button starts disabled, and only a valid pre-filled number, checked at the
        // end of onCreate, enables it here.
        getCodeButton.setEnabled(false);
        countdownButton.setText("60");

        telInput = (EditText) findViewById(R.id.text_tel);
        newPasswordInput = (EditText) findViewById(R.id.text_new_password); // 输入新密码
        passwordConfirmInput = (EditText) findViewById(R.id.text_password_confirm); // 确认新密码
        codeInput = (EditText) findViewById(R.id.text_vadition_code);

        usernameClearButton = (ImageView) findViewById(R.id.username_backspace);
        codeClearButton = (ImageView) findViewById(R.id.identifying_code_backspace);
        newPasswordClearButton = (ImageView) findViewById(R.id.newpassward_code_backspace);

        // TextUtils.isEmpty also covers a null telNum when no "telnum" extra was given. With a
        // number, the field is filled, grayed and locked, its clear button is hidden and focus
        // moves to the code field.
        if (!TextUtils.isEmpty(telNum))
        {
            telInput.setText(telNum);
            telInput.setTextColor(getResources().getColor(R.color.text_gray_light));
            telInput.setEnabled(false);

            usernameClearButton.setVisibility(View.GONE);

            codeInput.requestFocus();
        }
    }

    @Override
    protected void initListener()
    {
        backLayout.setOnClickListener(this);
        // backLayout is this same rl_bt_back view, so the same listener is set on it twice.
        findViewById(R.id.rl_bt_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // jumpCyvazaView is only wired up when the layout contains tv_jump_cyvaza.
        if (jumpCyvazaView != null)
            jumpCyvazaView.setOnClickListener(this);

        telInput.addTextChangedListener(new ForgetPasswordTextWatcher(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        newPasswordInput.addTextChangedListener(new PasswordTextWatcher(this));

        // 清除按钮
        usernameClearButton.setOnClickListener(new ClearFirstInputListener(this));
        codeClearButton.setOnClickListener(new ClearSecondInputListener(this));
        newPasswordClearButton.setOnClickListener(new ClearThirdInputListener(this));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_bt_back:
                finish();
            break;
            // 重置密码
            case R.id.button_do:
                submitResetPassword();
            break;

            case R.id.button_get_code:
                String tel = telInput.getText().toString();
                // Validates the number before asking for a code, so a bad number never opens the
                // progress dialog.
                Pattern p = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");

                Matcher m = p.matcher(tel);

                if (!m.matches())
                {
                    ToastUtils.show(context, getString(R.string.send_reg_vali_num_format_error));
                    return;
                }

                showDialog(203);
                resetPresenter.sendValidCode(tel);
            break;
            case R.id.tv_jump_cyvaza:
                // 跳转到嘉缘的信息
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.cyvaza");
                if (launchIntent != null)
                {
                    startActivity(launchIntent);
                }
                else
                {
                    ToastUtils.show(context, "uninstall cyvaza");
                }

            break;
            default:
            break;
        }
    }

    /**
     * 初始化。<br>
     * =======================================================
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        context = this;

        connectionManager = ServiceManager.getInstance(context).getErrorReporter();

        resetPresenter = new ReportRequestHelper(this);
        resetPresenter.setHandler(handler);

        Intent intent = this.getIntent();
        // telNum must be read before initView, which uses it to pre-fill and lock the phone field.
        telNum = intent.getStringExtra("telnum");
        userFromType = intent.getStringExtra("userFromType");

        userFromType = "1";

        initView();
        initListener();

        // Runs after initView, so a number pre-filled from "telnum" enables the get-code button
        // immediately when it is valid.
        String tel = telInput.getText().toString();
        if (tel.length() > 0)
        {
            showTypeOneTip(tel);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 201:
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
            break;

            // A ProgressDialog with the "getting code" message, shown while sendValidCode runs.
            case 203:
                ProgressDialog progress = new ProgressDialog(context);
                dialog = progress;
                progress.setMessage(getResources().getString(R.string.dialog_getting_code));
                progress.setIndeterminate(true);
            break;
            case 205:
                DialogWaiting dialogWaiting = new DialogWaiting(context, R.style.DialogWaiting);
                dialog = dialogWaiting;
                dialogWaiting.setWaitingTextContent(R.string.dialog_getting);
            break;
            default:
                dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        connectionManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        connectionManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onDestroy()
    {
        // Removes any pending post of countdownRunnable from handler so it does not run after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}

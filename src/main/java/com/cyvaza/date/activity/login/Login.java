/*
 * Login screen that fills the inputs from the stored username and decrypted password, checks what
 * the user types, and sends it through a LoginController whose result reaches
 * LoginRequestResultHandler. On success that handler dispatches a login_success topic on the
 * ServiceManager bus; this activity listens to the same bus and finishes. A connection-error topic
 * is turned into message -1 for LoginHandler, which shows a network toast. A failed login stores
 * userFromType and calls updateForgetHint, which links the hint text to either password recovery
 * or registration. Registration runs for result 1001, and its result either closes this screen or
 * starts a login.
 */
package com.cyvaza.date.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.GuideActivity;
import com.cyvaza.date.activity.center.set.ForgetPassword;
import com.cyvaza.date.activity.register.Register;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.Encrypter;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.AvoidRepeatClickButton;
import com.cyvaza.date.widget.dialog.DialogWaiting;

/**
 * @ClassName Login.java
 * @Description: 登录
 */
public class Login extends BaseActivity implements View.OnClickListener, EventListener {

    /**
     * Set to this activity in onCreate before initView. It is the Context for toasts, intents and
     * reports, and ForgetPasswordSpan and LoginRequestResultHandler read it as well.
     */
    Context context;
    /**
     * Package-private so KeyboardLayoutListener can measure where the button sits in the window.
     */
    Button loginButton; // 登录按钮
    private Button cancelButton;// 取消
    private TextView registerButton;// 注册
    /**
     * The two input fields are package-private so the clear listeners and ForgetPasswordSpan can
     * read or clear them.
     */
    AutoCompleteTextView usernameInput;// 用户输入手机号
    EditText passwordInput;// 用户输入密码
    /**
     * Hidden until a failed login, when LoginRequestResultHandler makes it visible and
     * updateForgetHint gives it a clickable phrase.
     */
    TextView forgetPasswordText;// 忘记密码
    private TextView titleText; // 标题
    private TextView howToPlayText;// 了解约会app

    /**
     * Created in onCreate after the views are set up; doLogin sets the mobile and password on it
     * before each login call.
     */
    private LoginController loginRequest;// 登录服务，发送登录请求
    private ImageView usernameClear;// 用户名清除按钮
    private ImageView passwordClear;// 密码清除按钮
    private AlertDialog alertDialog;//手机号已被绑定的弹出框

    /**
     * Read from AppPreferences in onCreate, where savedPassword is replaced by its decrypted form;
     * initView then copies both into the inputs.
     */
    private String savedUsername, savedPassword;// 用户原有用户名和密码
    RelativeLayout rootLayout;
    /**
     * Only the value "0" selects the forgot-password branch, both here and in ForgetPasswordSpan.
     * Any other value, null included, selects the registration branch. Each failed login
     * overwrites it from the result bundle.
     */
    String userFromType = "0";// 返回的用户类型
    private EventBus messageBus;
    private boolean loginAfterRegister = false;// 注册界面返回后自动登录的标记

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper; onEvent hands connection errors to it as message -1.
     */
    private Handler handler = new LoginHandler(this);

    /**
     * Sets the hint from a string resource, finds the phrase to highlight with indexOf, and spans
     * exactly that phrase with a ForgetPasswordSpan. For example, text "Wrong password? Forgot
     * password" with phrase "Forgot password" gives start 16 and end 31. The phrase has to occur
     * in the text for the span range to be valid.
     */
    final void updateForgetHint() {
        String forget;
        if ("0".equals(userFromType)) { //提示用户是否忘记密码
            forgetPasswordText.setText(R.string.login_user_or_password_error_forget);
            forget = getString(R.string.login_text_forget_pass);// 设置提示语中需要突出显示的部分的文案
        } else {//否则提示此用户不存在
            forgetPasswordText.setText(R.string.login_user_or_password_non_existent);
            forget = getString(R.string.login_register_qdate);// 设置提示语中需要突出显示的部分的文案
        }
        // Copies the resource text into a SpannableString so a span can be attached and the result
        // set back on the view.
        SpannableString ss = new SpannableString(forgetPasswordText.getText());// 转成SpannableString格式对象
        int start = ss.toString().indexOf(forget); // 需要被设置的内容的初始化位置
        int end = start + forget.length(); // 需要被设置的内容的最后一个的下标
        ss.setSpan(new ForgetPasswordSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 对SpannableString进行设置
        forgetPasswordText.setText(ss);
        forgetPasswordText.setHighlightColor(Color.TRANSPARENT);// 设置点击项编程透明色，即消除点击后的背景
        forgetPasswordText.setMovementMethod(LinkMovementMethod.getInstance());// 使可点击的文字响应点击
    }

    @Override
    public void onEvent(Object sender, String topic) {
        // Both topics are added in onCreate and removed in onDestroy. A connection error is not
        // shown here but passed to LoginHandler as message -1.
        if ("login_success".equals(topic)) {
            finish();
        } else if (topic.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        titleText = (TextView) findViewById(R.id.text_title);
        usernameInput = (AutoCompleteTextView) findViewById(R.id.login_text_telnum);
        howToPlayText = (TextView) findViewById(R.id.how_to_play);
        passwordInput = (EditText) findViewById(R.id.login_text_password);
        registerButton = (TextView) findViewById(R.id.login_button_register);//点击注册
        loginButton = (AvoidRepeatClickButton) findViewById(R.id.login_button_login);// 登录btn
        cancelButton = (Button) findViewById(R.id.button_cancel);
        forgetPasswordText = (TextView) findViewById(R.id.login_forget_password);//忘记密码
        usernameClear = (ImageView) findViewById(R.id.username_backspace);//用户名清除
        passwordClear = (ImageView) findViewById(R.id.password_backspace);// 密码清除

        // The saved values are filled in before initListener attaches the text watchers, so the
        // watchers do not fire for them; the clear icons are therefore made visible here directly.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setText(savedUsername);
            usernameClear.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
            passwordClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // Each watcher shows its clear icon while its field has text and hides it once the field
        // is emptied.
        usernameInput.addTextChangedListener(new UsernameWatcher());
        passwordInput.addTextChangedListener(new PasswordWatcher());
        howToPlayText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        usernameClear.setOnClickListener(new ClearUsernameListener(this));
        passwordClear.setOnClickListener(new ClearPasswordListener(this));
        // Rechecks the visible window area on every layout pass, so the login button is scrolled
        // into view whenever the keyboard changes the visible height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    //登录方法
    public void doLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // with a toast.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            ToastUtils.showToast(context, getString(R.string.login_toast_please_account));
        } else { //输入了用户名和密码
            // A username containing # is refused with the wrong-credentials toast before any
            // report or request is made.
            if (username.contains("#")) {
                ToastUtils.showToast(context, getString(R.string.login_user_or_pass_error));
                return;
            }
            StatisticsReporter.report(context, "LoginClick", getString(R.string.baidu_LoginClick));
            // Shows the waiting dialog that onCreateDialog builds for id 201 before the request
            // starts.
            showDialog(201);
            loginRequest.setMobile(username);
            loginRequest.setPassword(password);
            // The outcome arrives at LoginRequestResultHandler. Code 1 leads to this activity
            // finishing through the login_success topic, and code 4 shows the forget hint.
            loginRequest.login(new LoginRequestResultHandler(this));
        }
    }

    /*
   * 处理注册界面的返回结果
   */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 1001, used to start Register from both the register button and
        // ForgetPasswordSpan, is handled. Result 9008 is passed on to this screen's caller before
        // finishing. Result 9999 logs in with whatever the inputs currently hold. Other results
        // leave the screen as it is.
        switch (requestCode) {
            case 1001://从注册界面返回
                if (9008 == resultCode) {
                    setResult(9008);
                    finish();
                } else if (9999 == resultCode) {
                    loginAfterRegister = true;
                    doLogin();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Dispatches exit_app_date on the same bus that carries login_success, then lets the
        // default back handling run.
        ServiceManager.getInstance(getApplicationContext()).getErrorReporter().dispatch(this, "exit_app_date");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button_register:// 注册
                Intent intent = new Intent(context, Register.class);
                // Request code 1001 routes the registration result to onActivityResult.
                startActivityForResult(intent, 1001);
                break;
            case R.id.button_cancel:// 取消
                finish();
                break;
            case R.id.login_button_login:// 登录
                doLogin();
                // The keyboard is hidden after doLogin returns, including when doLogin only showed
                // a validation toast.
                CommonUtils.hideKeyboard(getWindow().getDecorView(), this);
                break;
            case R.id.login_forget_password:// 点击忘记密码
                StatisticsReporter.report(context, "LoginForgotP", getString(R.string.baidu_LoginForgotP));
                Intent to = new Intent(context, ForgetPassword.class);// 跳转到找回密码界面
                to.putExtra("telnum", usernameInput.getText().toString());
                to.putExtra("userFromType", userFromType);
                startActivity(to);
                break;
            case R.id.how_to_play:// 点击了解约会
                StatisticsReporter.report(context, "YorN", getString(R.string.YorN_How));
                Intent to_ = new Intent(context, GuideActivity.class);
                to_.putExtra("source", "cyvaza");
                startActivity(to_);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be set before initView and before any listener that uses the context.
        context = this;
        // The bus is fetched here, but the two topic listeners are added only at the end of
        // onCreate.
        messageBus = ServiceManager.getInstance(getApplicationContext()).getErrorReporter();
        savedUsername = AppPreferences.getUserName(context);
        savedPassword = AppPreferences.getPassword(context);
        // If decryption throws, the exception is ignored and savedPassword keeps the value exactly
        // as read from AppPreferences.
        try {
            Encrypter encrypter = new Encrypter();
            savedPassword = encrypter.decrypt(savedPassword);
        } catch (Exception e) {
        }
        // initView needs the saved values read above, and initListener needs the views that
        // initView looks up.
        initView();
        initListener();
        // doLogin, which is reached from clicks or a returning activity, needs this object to
        // exist.
        loginRequest = new LoginController(this);
        messageBus.addListener(this, "login_success");
        messageBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The activity's managed-dialog mechanism builds each id once; 201 is the waiting
            // dialog shown by doLogin.
            case 201:
                DialogWaiting dialogWaiting = new DialogWaiting(this, R.style.DialogWaiting);
                dialogWaiting.setWaitingTextContent(R.string.dialog_login_waiting);// 设置提示内容
                dialog = dialogWaiting;
                break;
            case 237:// 手机号已存在
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Kept in alertDialog so onPrepareDialog can replace the message; the message set
                // here is the unformatted resource text.
                alertDialog = builder.setMessage(R.string.bind_tel_exist).setPositiveButton("", new EmptyDialogClickListener(this)).setNegativeButton("ok", null).create();
                dialog = alertDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes exactly the two topics added in onCreate, so the destroyed activity no longer
        // receives them.
        messageBus.removeListener(this, "login_success");
        messageBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Runs each time dialog 237 is shown, so the message always carries the number
            // currently typed, trimmed, as the format argument. It relies on alertDialog having
            // been set in onCreateDialog.
            case 237:
                String tel = usernameInput.getText().toString().trim();
                String format = String.format(getString(R.string.bind_tel_exist), tel);
                alertDialog.setMessage(format);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only onTextChanged acts; it keeps the username clear icon in step with whether the field is
     * empty.
     */
    private class UsernameWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(s.toString())) {
                usernameClear.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
                usernameClear.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same rule as UsernameWatcher, applied to the password field and its clear icon.
     */
    private class PasswordWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(s.toString())) {
                passwordClear.setVisibility(View.VISIBLE);
            } else {
                passwordClear.setVisibility(View.GONE);
            }
        }

    }

}

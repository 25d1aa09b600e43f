package com.cyvaza.date.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.register.RegisterDataAccess;
import com.cyvaza.date.framework.statistics.StatisticsManager;
import com.cyvaza.date.log.Logger;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a mobile number using an SMS code. Server replies come back through the handler given to
 * RegisterDataAccess and are applied by the static handle methods.
 */
public class BindTel
  extends BaseActivity
  implements View.OnClickListener
{
  private EditText codeInput;
  Button getCodeButton;
  private String initialMobile;
  private EditText mobileInput;
  private RegisterDataAccess registerApi;
  Button countdownText;
  TextView tipText;
  private Button submitButton;
  private Button backButton;
  View clearMobileButton;
  View clearCodeButton;
  Context context;
  Logger logger = LoggerFactory.getLogger(BindTel.class);
  
  /**
   * Seconds left before a new code can be requested. It starts at 60, and resetCountdown puts it
   * back to 60.
   */
  int countdown = 60;
  
  Handler handler = new BindTelHandler(this);
  
  Runnable countdownRunnable = new CountdownRunnable(this);
  String mobile;
  String password;
  
  /**
   * Shows a toast and returns false when the number does not match. The pattern needs exactly 11
   * characters, and the last nine must be digits.
   */
  private boolean isValidMobile(String mobile)
  {
    boolean res = true;
    Pattern pattern = Pattern.compile("^[1|8][3|4|5|7|8][0-9]\\d{8}$");
    Matcher matcher = pattern.matcher(mobile);
    if (!matcher.matches())
    {
      ToastUtils.show(this.context, getString(2131427752));
      res = false;
    }
    return res;
  }
  
  // Handles the server response to the verification code request
  static void handleSendCodeResult(BindTel tel, String result)
  {
    try
    {
      JSONObject json = new JSONObject(result);
      String status = JsonUtils.getString(json, "status");
      String statusDetail = JsonUtils.getString(json, "statusDetail");
      // Status 1 means the code was sent. Hide (8 = GONE) the get-code button, show (0 = VISIBLE)
      // the resend button and start the countdown one second later.
      if ("1".equals(status))
      {
        ToastUtils.show(tel.context, tel.context.getString(2131428070));
        tel.getCodeButton.setVisibility(8);
        tel.countdownText.setVisibility(0);
        tel.handler.postDelayed(tel.countdownRunnable, 1000L);
      }
      else if ("93".equals(status))
      {
        // The tip shows this.mobile, which was captured when the button was clicked, not the
        // current input.
        tel.tipText.setText(String.format(tel.getString(2131427714), tel.mobile));
        tel.tipText.setVisibility(0);
      }
      else if ("56".equals(status))
      {
        ToastUtils.show(tel.context, statusDetail);
      }
      else
      {
        ToastUtils.show(tel.context, tel.context.getString(2131428071));
      }
    }
    catch (JSONException e)
    {
      tel.logger.error("parse Active Code", e);
    }
  }
  
  // Handles the server response to the bind request
  static void handleBindResult(BindTel tel, String result)
  {
    try
    {
      JSONObject json = new JSONObject(result);
      String status = JsonUtils.getString(json, "status");
      String statusDetail = JsonUtils.getString(json, "statusDetail");
      if ("1".equals(status))
      {
        // Result 9999 makes Login set returnedFromRegister and retry the login.
        tel.setResult(9999);
        tel.finish();
      }
      else if ("117".equals(status))
      {
        tel.tipText.setText(String.format(tel.getString(2131427714), tel.mobile));
        tel.tipText.setVisibility(0);
      }
      else if ("78".equals(status))
      {
        ToastUtils.show(tel.context, statusDetail);
      }
      else
      {
        ToastUtils.show(tel.context, statusDetail);
      }
    }
    catch (JSONException e)
    {
      tel.logger.error("parse Result", e);
    }
  }
  
  // Called by BindTelHandler with the reply to the code request
  void handlePhoneCode(String result)
  {
    handleSendCodeResult(this, result);
  }
  
  // Called by BindTelHandler with the reply to the bind request
  void handlePhoneBind(String result)
  {
    handleBindResult(this, result);
  }
  
  /**
   * Returns the reset value so a caller can use it in one expression.
   */
  static int resetCountdown(BindTel tel)
  {
    tel.countdown = 60;
    return 60;
  }
  
  @Override
  public void onClick(View v)
  {
    String code;
    switch (v.getId())
    {
    case 2131099693: 
      finish();
      return;
    case 2131099696: 
      this.mobileInput.setText("");
      this.mobileInput.requestFocus();
      return;
    case 2131099699: 
      this.codeInput.setText("");
      this.codeInput.requestFocus();
      return;
    case 2131099700: 
      // Only the mobile number is checked locally. An invalid number breaks out after
      // isValidMobile has already shown its toast.
      this.mobile = this.mobileInput.getText().toString().trim();
      if (!isValidMobile(this.mobile)) {
        break;
      }
      this.registerApi.getActiveCode(this.mobile, "3");
      return;
    case 2131099703: 
      this.mobile = this.mobileInput.getText().toString().trim();
      code = this.codeInput.getText().toString().trim();
      if (!isValidMobile(this.mobile)) {
        break;
      }
      // The code is sent as typed, after trimming.
      this.registerApi.bindCyvazaId(this.mobile, code);
      return;
    }
  }
  
  @Override
  protected void initView() {}
  
  @Override
  protected void initListener() {}
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903043);
    this.context = this;
    StatisticsManager.onEvent(this.context, "JYLogin", getString(2131427444));
    this.initialMobile = getIntent().getStringExtra("mobile");
    this.registerApi = new RegisterDataAccess(this);
    // The handler must be set before any request so replies reach handleSendCodeResult and
    // handleBindResult.
    this.registerApi.setUiHandler(this.handler);
    
    this.backButton = ((Button)findViewById(2131099693));
    this.mobileInput = ((EditText)findViewById(2131099694));
    this.codeInput = ((EditText)findViewById(2131099697));
    this.getCodeButton = ((Button)findViewById(2131099700));
    this.countdownText = ((Button)findViewById(2131099701));
    this.submitButton = ((Button)findViewById(2131099703));
    this.tipText = ((TextView)findViewById(2131099702));
    // Prefills the number passed by Login, but only when it is non-empty.
    if (!TextUtils.isEmpty(this.initialMobile)) {
      this.mobileInput.setText(this.initialMobile);
    }
    this.clearMobileButton = findViewById(2131099696);
    this.clearCodeButton = findViewById(2131099699);
    
    this.getCodeButton.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.clearMobileButton.setOnClickListener(this);
    this.clearCodeButton.setOnClickListener(this);
    this.mobileInput.addTextChangedListener(new BindTelMobileWatcher(this));
    this.codeInput.addTextChangedListener(new BindTelCodeWatcher(this));
  }
  
  @Override
  protected void onDestroy()
  {
    this.handler.removeCallbacks(this.countdownRunnable);
    super.onDestroy();
  }
}

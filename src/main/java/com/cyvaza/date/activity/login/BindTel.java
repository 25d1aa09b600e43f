/*
 * Lets the user request an SMS code for a mobile number and then submit number and code through
 * RegisterDataAccess. Both actions check the number first and send nothing if it fails. A sent
 * code swaps the get-code button for the countdown button and schedules countdownRunnable one
 * second later; onDestroy removes that callback. A successful bind returns result 9999 to the
 * caller and finishes.
 */
package com.cyvaza.date.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.date.R;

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
  /**
   * Shown in place of getCodeButton once a code has been sent.
   */
  Button countdownText;
  TextView tipText;
  private Button submitButton;
  private Button backButton;
  View clearMobileButton;
  View clearCodeButton;
  Context context;
  Logger logger = LoggerFactory.getLogger(BindTel.class);
  
  /**
   * Seconds of the resend countdown; resetCountdown restores this starting value.
   */
  int countdown = 60;
  
  /**
   * Carries both server replies and the countdown ticks, so removing callbacks in onDestroy stops
   * a pending tick.
   */
  Handler handler = new BindTelHandler(this);
  
  Runnable countdownRunnable = new CountdownRunnable(this);
  /**
   * The number last read from the field on get-code or submit; the already-bound tip formats this
   * value, not the field's current text.
   */
  String mobile;
  String password;
  
  /**
   * Accepts exactly 11 characters: one from each of the two leading classes, then nine digits. For
   * example, 15000000000 passes and the ten-digit 1500000000 fails. A failure already shows a
   * toast, so callers just stop.
   */
  private boolean isValidMobile(String mobile)
  {
    boolean res = true;
    Pattern pattern = Pattern.compile("^[1|8][3|4|5|7|8][0-9]\\d{8}$");
    Matcher matcher = pattern.matcher(mobile);
    if (!matcher.matches())
    {
      ToastUtils.show(this.context, getString(R.string.bind_tel_mobile_error));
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
      // Status 1 means the code was sent. Hide the get-code button, show the resend button and
      // start the countdown one second later.
      if ("1".equals(status))
      {
        ToastUtils.show(tel.context, tel.context.getString(R.string.bind_tel_code_sent));
        tel.getCodeButton.setVisibility(View.GONE);
        tel.countdownText.setVisibility(View.VISIBLE);
        tel.handler.postDelayed(tel.countdownRunnable, 1000L);
      }
      else if ("93".equals(status))
      {
        // Status 93 means the number is already bound; the tip names tel.mobile.
        tel.tipText.setText(String.format(tel.getString(R.string.bind_tel_exist), tel.mobile));
        tel.tipText.setVisibility(View.VISIBLE);
      }
      else if ("56".equals(status))
      {
        // Status 56 shows the server's own detail text; every other status shows a fixed failure
        // message.
        ToastUtils.show(tel.context, statusDetail);
      }
      else
      {
        ToastUtils.show(tel.context, tel.context.getString(R.string.bind_tel_code_failed));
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
        // Login.onActivityResult treats 9999 as a finished bind and logs in again with its fields.
        tel.setResult(9999);
        tel.finish();
      }
      else if ("117".equals(status))
      {
        tel.tipText.setText(String.format(tel.getString(R.string.bind_tel_exist), tel.mobile));
        tel.tipText.setVisibility(View.VISIBLE);
      }
      else if ("78".equals(status))
      {
        // Status 78 and any other failure both toast the server's statusDetail.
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
   * Restores the countdown to 60 and returns it; like the handle methods, it is static and takes
   * the instance explicitly.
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
    // An invalid number breaks out of the switch after isValidMobile's toast, so no request is
    // sent.
    switch (v.getId())
    {
    case R.id.bind_tel_back: 
      finish();
      return;
    case R.id.bind_tel_mobile_clear: 
      this.mobileInput.setText("");
      this.mobileInput.requestFocus();
      return;
    case R.id.bind_tel_code_clear: 
      this.codeInput.setText("");
      this.codeInput.requestFocus();
      return;
    case R.id.bind_tel_get_code: 
      this.mobile = this.mobileInput.getText().toString().trim();
      if (!isValidMobile(this.mobile)) {
        break;
      }
      this.registerApi.getActiveCode(this.mobile, "3");
      return;
    case R.id.bind_tel_submit: 
      this.mobile = this.mobileInput.getText().toString().trim();
      // The code is sent as typed, even when empty; only the number is validated.
      code = this.codeInput.getText().toString().trim();
      if (!isValidMobile(this.mobile)) {
        break;
      }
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
    setContentView(R.layout.activity_bind_tel);
    this.context = this;
    StatisticsManager.onEvent(this.context, "JYLogin", getString(R.string.bind_tel_view));
    // Login passes the number from a status-116 reply here; when present it prefills the field.
    this.initialMobile = getIntent().getStringExtra("mobile");
    this.registerApi = new RegisterDataAccess(this);
    // The handler is attached before any click can start a request, so every reply has a receiver.
    this.registerApi.setUiHandler(this.handler);
    
    this.backButton = ((Button)findViewById(R.id.bind_tel_back));
    this.mobileInput = ((EditText)findViewById(R.id.bind_tel_mobile));
    this.codeInput = ((EditText)findViewById(R.id.bind_tel_code));
    this.getCodeButton = ((Button)findViewById(R.id.bind_tel_get_code));
    this.countdownText = ((Button)findViewById(R.id.bind_tel_countdown));
    this.submitButton = ((Button)findViewById(R.id.bind_tel_submit));
    this.tipText = ((TextView)findViewById(R.id.bind_tel_tip));
    if (!TextUtils.isEmpty(this.initialMobile)) {
      this.mobileInput.setText(this.initialMobile);
    }
    this.clearMobileButton = findViewById(R.id.bind_tel_mobile_clear);
    this.clearCodeButton = findViewById(R.id.bind_tel_code_clear);
    
    this.getCodeButton.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.clearMobileButton.setOnClickListener(this);
    this.clearCodeButton.setOnClickListener(this);
    // The watchers are added after the prefill, so setting the initial number does not trigger
    // them.
    this.mobileInput.addTextChangedListener(new BindTelMobileWatcher(this));
    this.codeInput.addTextChangedListener(new BindTelCodeWatcher(this));
  }
  
  @Override
  protected void onDestroy()
  {
    // Drops a pending countdown tick so it cannot update views after destruction.
    this.handler.removeCallbacks(this.countdownRunnable);
    super.onDestroy();
  }
}

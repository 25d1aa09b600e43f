/*
 * Login screen that sends an account and password through LoginPresenter and turns the JSON reply
 * into a stored UserInfo and the next screen. loginType is 0 or 1. It is set by the launching
 * intent, by the login-type controls, or back to 0 by a 1001 activity result. updateLoginMode
 * adapts the form to the mode. attemptLogin shows loading dialog 201 and starts the request.
 * handleLoginResponse saves the session and routes on the missing and unchecked profile fields. A
 * 9999 result from a child screen triggers another attempt.
 */
package com.cyvaza.date.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.blacklist.BlackPage;
import com.cyvaza.date.activity.center.set.ForgetPassword;
import com.cyvaza.date.activity.dialog.LoadingDialog;
import com.cyvaza.date.activity.register.LoginUploadHead;
import com.cyvaza.date.activity.register.PrefectRegister;
import com.cyvaza.date.activity.register.Register;
import com.cyvaza.date.activity.register.VerifyUnPass;
import com.cyvaza.date.config.AppConfig;
import com.cyvaza.date.framework.statistics.StatisticsManager;
import com.cyvaza.date.log.Logger;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.AppServiceProvider;
import com.cyvaza.date.service.user.UserInfo;
import com.cyvaza.date.service.user.UserInfoHolder;
import com.cyvaza.date.utils.CodecUtils;
import com.cyvaza.date.utils.DialogUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.PrefUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.AvoidRepeatClickButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
	Context context;
	Logger logger = LoggerFactory.getLogger(getClass());
	private Button registerButton;
	private Button loginButton;
	AutoCompleteTextView accountInput;
	EditText passwordInput;
	private Button backButton;
	private Button loginTypeButton;
	private TextView titleText;
	ImageView clearAccountIcon;
	ImageView clearPasswordIcon;
	/**
	 * Login type saved in preferences by the last successful login; saved credentials are shown
	 * only while loginType equals it.
	 */
	private int registeredLoginType;
	/**
	 * Read from preferences in onCreate; the password is stored encrypted and decrypted there.
	 */
	private String savedAccount;
	private String savedPassword;
	private RelativeLayout loginTypeLayout;
	/**
	 * onCreate overwrites this default with the intent extra, which is -1 when absent.
	 */
	private int loginType = 0;
	/**
	 * Set when a child returns 9999. In mode 1 with unchecked fields, it sends the user to
	 * LoginUploadHead instead of VerifyUnPass.
	 */
	private boolean returnedFromRegister = false;
	private Handler handler = new LoginHandler(this);
	private LoginPresenter loginPresenter;
	/**
	 * Kept so onPrepareDialog can rewrite the message of dialog 237.
	 */
	private AlertDialog loginDialog;
	private View forgetPasswordView;

	/**
	 * Both fields are trimmed, so input of only spaces counts as empty and gets a toast instead of
	 * a request. Dialog 201 shown here is dismissed by handleLoginResponse on success.
	 */
	private void attemptLogin() {
		String account = this.accountInput.getText().toString().trim();
		String password = this.passwordInput.getText().toString().trim();
		if ((!StringUtils.isEmpty(account)) && (!StringUtils.isEmpty(password))) {
			StatisticsManager.onEvent(this.context, "LoginClick",
					getString(2131427422));
			showDialog(201);
			this.loginPresenter.setAccount(account);
			this.loginPresenter.setPassword(password);
			this.loginPresenter.login(this.loginType);
		} else {
			ToastUtils.show(this.context, getString(2131427703));
		}
	}

	/**
	 * Mode 1 makes the account field plain text (input type 1) capped at 50 characters and hides
	 * the type switch and forgot-password. Any other value, including -1, only sets the other
	 * title and shows forgot-password. Input type and filters are left as they are in that case.
	 * Saved credentials fill the fields only when the mode matches the stored type; otherwise both
	 * fields are emptied.
	 */
	private void updateLoginMode() {
		if (1 == this.loginType) {
			this.titleText.setText(2131427711);
			this.accountInput.setInputType(1);
			InputFilter[] filters = { new InputFilter.LengthFilter(50) };
			this.accountInput.setFilters(filters);
			this.loginTypeLayout.setVisibility(View.GONE);
			this.accountInput.setHint(2131427698);
			this.forgetPasswordView.setVisibility(View.GONE);
		} else {
			this.titleText.setText(2131427710);
			this.forgetPasswordView.setVisibility(View.VISIBLE);
		}
		if (this.loginType == this.registeredLoginType) {
			this.accountInput.setText(this.savedAccount);
			this.passwordInput.setText(this.savedPassword);
			if (!TextUtils.isEmpty(this.savedAccount))
				this.clearAccountIcon.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(this.savedPassword))
				this.clearPasswordIcon.setVisibility(View.VISIBLE);
		} else {
			this.accountInput.setText("");
			this.passwordInput.setText("");
		}
	}

	/**
	 * A reply without a status key does nothing, and a parse failure is only logged. Status 1 is
	 * success, 116 asks for phone binding and 117 shows dialog 237. Other statuses become toasts.
	 */
	protected final void handleLoginResponse(String result) {
		try {
			JSONObject jso = new JSONObject(result);
			if (jso.has("status")) {
				int status = jso.getInt("status");
				if (1 == status) {
					int utype = JsonUtils.parseInt(JsonUtils.getString(jso, "utype"));
					String socketServer = JsonUtils.getString(jso, "socketServer");
					if (!TextUtils.isEmpty(socketServer)) {
						// The socket address arrives as host:port; the text before the colon is
						// stored as host and the text after it as port.
						String[] servers = socketServer.split(":");
						PrefUtils.setSocketHost(servers[0]);
						PrefUtils.setSocketPort(servers[1]);
						this.logger.debug(PrefUtils.getSocketHost() + "------------"
								+ PrefUtils.getSocketPort());
					}
					// Most fields come from the nested userinfo object; hash, missingFields and
					// uncheckedfields sit at the top level of the reply.
					UserInfoHolder holder = AppServiceProvider.getInstance(
							getApplicationContext()).getUserInfoHolder();
					UserInfo ui = new UserInfo();
					ui.init(getApplicationContext());
					JSONObject userinfo = jso.getJSONObject("userinfo");
					ui.uid = JsonUtils.getString(userinfo, "uid");
					ui.token = JsonUtils.getString(userinfo, "token");
					ui.hash = JsonUtils.getString(jso, "hash");
					// Account and password are taken from the fields as they stand when the reply
					// arrives, not from the response.
					ui.password = this.passwordInput.getText().toString();
					ui.account = this.accountInput.getText().toString();
					ui.nickName = JsonUtils.getString(userinfo, "nickName");
					ui.sex = JsonUtils.getString(userinfo, "sex");
					ui.age = JsonUtils.parseInt(JsonUtils.getString(userinfo, "age"));
					ui.onLine = JsonUtils.parseInt(JsonUtils.getString(userinfo, "onLine"));
					ui.distance = JsonUtils.getString(userinfo, "distance");
					ui.langNote = JsonUtils.getString(userinfo, "langNote");
					ui.avatar = JsonUtils.getString(userinfo, "avatar");
					ui.locationProvinceId = JsonUtils.getString(userinfo, "location_province_id");
					ui.locationProvinceName = JsonUtils.getString(userinfo, "location_province_name");
					ui.locationCityId = JsonUtils.getString(userinfo, "location_city_id");
					ui.locationCityName = JsonUtils.getString(userinfo, "location_city_name");
					ui.locationRegionId = JsonUtils.getString(userinfo, "location_region_id");
					ui.locationRegionName = JsonUtils.getString(userinfo, "location_region_name");
					ui.marriage = JsonUtils.getString(userinfo, "marriage");
					ui.friendAim = JsonUtils.getString(userinfo, "friendAim");
					ui.shortNote = JsonUtils.getString(userinfo, "shortNote");
					ui.background = JsonUtils.getString(userinfo, "background");
					ui.locationRegionName = JsonUtils.getString(userinfo, "location_region_name");
					ui.photos = JsonUtils.getString(userinfo, "photos");
					ui.skilled = StringUtils.parseTags(JsonUtils.getString(userinfo, "skilled"));
					ui.didnot = StringUtils.parseTags(JsonUtils.getString(userinfo, "didnot"));
					ui.lat = JsonUtils.getString(userinfo, "lat");
					ui.lng = JsonUtils.getString(userinfo, "lng");
					ui.height = JsonUtils.parseInt(JsonUtils.getString(userinfo, "height"));
					ui.weight = JsonUtils.parseInt(JsonUtils.getString(userinfo, "weight"));
					ui.birth = JsonUtils.getString(userinfo, "birth");
					ui.hobby = StringUtils.parseTags(JsonUtils.getString(userinfo, "hobby"));
					ui.expectPerson = StringUtils.parseTags(JsonUtils.getString(userinfo, "expectperson"));
					ui.work = JsonUtils.getString(userinfo, "work");
					ui.diet = JsonUtils.getString(userinfo, "diet");
					ui.smoke = JsonUtils.getString(userinfo, "smoke");
					ui.drink = JsonUtils.getString(userinfo, "drink");
					ui.faith = JsonUtils.getString(userinfo, "faith");
					ui.income = JsonUtils.getString(userinfo, "income");
					ui.havePet = JsonUtils.getString(userinfo, "havepet");
					ui.haveChild = JsonUtils.getString(userinfo, "havechild");
					ui.education = JsonUtils.getString(userinfo, "education");
					ui.lastLoginTime = JsonUtils.getString(userinfo, "lastLoginTime");
					ui.infoCompleteness = JsonUtils.getString(userinfo, "infoCompleteness");
					ui.university = JsonUtils.getString(userinfo, "university");
					ui.missingFields = JsonUtils.getString(jso, "missingFields");
					ui.uncheckedFields = JsonUtils.getString(jso, "uncheckedfields");
					// This is true only in mode 1 when missingFields is avatar wrapped in two
					// characters on each side. For example, a 10-character value ["avatar"] gives
					// subSequence(2, 8) = avatar. Moving it to uncheckedFields sends the login
					// down the unchecked-fields route below instead of to PrefectRegister.
					boolean before = (ui.missingFields != null)
							&& (ui.missingFields.length() >= 4)
							&& (ui.missingFields.subSequence(2,
									ui.missingFields.length() - 2).equals("avatar"))
							&& (this.loginType == 1);
					if (before) {
						ui.uncheckedFields = ui.missingFields;
						ui.missingFields = null;
					}
					// Notification settings carry over from the user stored under the current uid;
					// the first-login block below runs later and can overwrite them.
					UserInfo previous = holder.getUserInfo(holder.getCurrentUid());
					if (previous != null) {
						ui.newMessageNotice = previous.newMessageNotice;
						ui.vibrateNotice = previous.vibrateNotice;
						ui.soundNotice = previous.soundNotice;
						ui.quietEndHour = previous.quietEndHour;
						ui.quietStartHour = previous.quietStartHour;
						ui.noticeSetting = previous.noticeSetting;
						ui.quietMode = previous.quietMode;
					}
					// A location fix, when available, replaces the lat and lng sent by the server.
					if (AppServiceProvider.getInstance(this.context).getLocationService() != null) {
						BDLocation location = AppServiceProvider.getInstance(this.context)
								.getLocationService().getLocation();
						if (location != null) {
							ui.lat = (location.getLatitude() + "");
							ui.lng = (location.getLongitude() + "");
						}
					}
					// The preference is a three-state flag. Unset or empty means first login: it
					// stores true and applies default notices with quiet hours 21 to 6. A stored
					// true becomes false. Any other value leaves showInviteActivity untouched.
					String hasShowInviteActivity = PrefUtils.getShowInviteActivity(this.context);
					if ((hasShowInviteActivity == null)
							|| (hasShowInviteActivity.equals(""))) {
						PrefUtils.setShowInviteActivity(this.context, "true");
						ui.newMessageNotice = "true";
						ui.soundNotice = "true";
						ui.quietMode = "false";
						ui.vibrateNotice = "true";
						ui.quietEndHour = "6";
						ui.quietStartHour = "21";
						ui.showInviteActivity = "true";
					} else if (hasShowInviteActivity.equals("true")) {
						PrefUtils.setShowInviteActivity(this.context, "false");
						ui.showInviteActivity = "false";
					}
					// utype 2 opens BlackPage with nickname and uid and closes the screen without
					// saving anything from this login.
					if (utype == 2) {
						Intent intent = new Intent(this.context,
								BlackPage.class);
						intent.putExtra("nick", ui.nickName);
						intent.putExtra("uid", ui.uid);
						startActivity(intent);
						finish();
					} else {
						// Holder uids, user info, login type, uid, account, encrypted password and
						// the auto-login flag are all saved before routing.
						holder.setLastUid(ui.uid);
						holder.setCurrentUid(ui.uid);
						holder.saveUserInfo(ui);
						PrefUtils.setLoginType(this.loginType);
						new LoginSyncThread(this).start();
						PrefUtils.setUid(this.context, ui.uid);
						PrefUtils.setAccount(this.context, ui.account);
						new CodecUtils();
						PrefUtils.setPassword(this.context,
								CodecUtils.encrypt(ui.password));
						PrefUtils.setAutoLogin(this.context, true);
						DialogUtils.dismissDialog(this, 201);
						String uncheckedFields = ui.uncheckedFields;
						String missingFields = ui.missingFields;
						// When uncheckedFields names neither nickName nor avatar, the next step
						// depends on missingFields. If it names sex, nickName, birth or avatar,
						// PrefectRegister opens with request 1001; otherwise result 1001 goes to
						// the caller. When uncheckedFields names either one, the user goes to
						// LoginUploadHead (mode 1 after a 9999 result) or VerifyUnPass. contains
						// matches substrings.
						if ((uncheckedFields == null)
								|| (!uncheckedFields.contains("nickName") && !uncheckedFields
										.contains("avatar"))) {
							if (missingFields != null) {
								if ((missingFields.contains("sex"))
										|| (missingFields.contains("nickName"))
										|| (missingFields.contains("birth"))
										|| (missingFields.contains("avatar"))) {
									Intent intent = new Intent(this.context,
											PrefectRegister.class);
									startActivityForResult(intent, 1001);
								} else {
									setResult(1001);
								}
							} else
								setResult(1001);
						} else {
							Intent nextIntent;
							if ((this.loginType == 1)
									&& (this.returnedFromRegister)) {
								StatisticsManager.onEvent(this.context, "JYLogin",
										getString(2131427445));
								nextIntent = new Intent(this.context,
										LoginUploadHead.class);
							} else {
								nextIntent = new Intent(this.context,
										VerifyUnPass.class);
							}
							startActivity(nextIntent);
							setResult(1001);
							finish();
						}
						// Reached on every non-blacklisted success path, so this screen closes
						// behind whatever was started.
						finish();
						AppConfig.loginSuccess = true;
						if (this.loginType == 1)
							StatisticsManager.onEvent(this.context, "JYLogin",
									getString(2131427446));
					}
				} else if (116 == status) {
					// BindTel is prefilled with the reply's mobile number when present; a
					// successful bind comes back as 9999 in onActivityResult.
					String mobile = JsonUtils.getString(jso, "mobile");
					Intent bindIntent = new Intent(this.context, BindTel.class);
					if (!TextUtils.isEmpty(mobile))
						bindIntent.putExtra("mobile", mobile);
					startActivityForResult(bindIntent, 1001);
				} else if (117 == status) {
					StatisticsManager.onEvent(this.context, "JYLogin",
							getString(2131427442));
					showDialog(237);
				} else {
					try {
						// Status 2 has its own message. Otherwise statusMsg.errorMsg is shown if
						// present. A statusMsg without errorMsg shows nothing, and a reply with no
						// statusMsg gets a generic message.
						if (status == 2) {
							ToastUtils.show(this.context,
									getString(2131427707));
						} else if (jso.has("statusMsg")) {
							JSONObject errorParameter = jso
									.getJSONObject("statusMsg");
							if (errorParameter.has("errorMsg")) {
								String errorMessage = errorParameter
										.getString("errorMsg");
								ToastUtils.show(this.context, errorMessage);
							}
						} else {
							ToastUtils.show(this.context, getString(2131427705));
						}
					} catch (JSONException e) {
						this.logger.error("handle Error Parameter ", e);
					}
				}
			}
		} catch (JSONException e) {
			this.logger.error("parse register info ", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1001 resets the form to mode 0: phone input type (3), an 11-character cap, the
		// returned tel as account and an empty password. Result 9999 retries with the current
		// fields and sets returnedFromRegister.
		if (1001 == resultCode) {
			this.loginType = 0;
			this.accountInput.setInputType(3);
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			this.accountInput.setFilters(filters);
			this.titleText.setText(2131427710);
			String tel = data.getStringExtra("tel");
			this.accountInput.setText(tel);
			this.passwordInput.setText("");
		} else if (9999 == resultCode) {
			this.returnedFromRegister = true;
			attemptLogin();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The ids are those looked up in onCreate for the back button, the login-type layout and
		// button, register, forgot-password and login.
		switch (v.getId()) {
		case 2131099693:
			finish();
			break;
		case 2131099978:
		case 2131099979:
			// Both login-type controls switch to mode 1; nothing in this handler switches back.
			this.loginType = 1;
			updateLoginMode();
			break;
		case 2131099981:
			Intent intent = new Intent(this.context, Register.class);
			startActivity(intent);
			finish();
			break;
		case 2131099982:
			StatisticsManager.onEvent(this.context, "LoginForgotP",
					getString(2131427423));
			intent = new Intent(this.context, ForgetPassword.class);
			// The typed account is passed on so the reset screen can reuse it.
			intent.putExtra("telnum", this.accountInput.getText().toString());
			startActivity(intent);
			break;
		case 2131099698:
			attemptLogin();
			DialogUtils.hideSoftInput(getWindow().getDecorView(), this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903084);
		this.context = this;
		this.loginType = getIntent().getIntExtra("loginType", -1);
		if (1 == this.loginType)
			StatisticsManager.onEvent(this.context, "JYLogin",
					getString(2131427443));
		this.registeredLoginType = PrefUtils.getLoginType();
		this.savedAccount = PrefUtils.getAccount(this.context);
		this.savedPassword = PrefUtils.getPassword(this.context);
		// If decryption throws, savedPassword keeps the raw stored value.
		try {
			new CodecUtils();
			this.savedPassword = CodecUtils.decrypt(this.savedPassword);
		} catch (Exception e) {
		}
		this.loginTypeLayout = ((RelativeLayout) findViewById(2131099978));
		this.loginTypeButton = ((Button) findViewById(2131099979));
		this.titleText = ((TextView) findViewById(2131099671));
		this.accountInput = ((AutoCompleteTextView) findViewById(2131099694));
		this.passwordInput = ((EditText) findViewById(2131099695));
		this.registerButton = ((Button) findViewById(2131099981));
		this.loginButton = ((AvoidRepeatClickButton) findViewById(2131099698));
		this.backButton = ((Button) findViewById(2131099693));
		this.forgetPasswordView = findViewById(2131099982);
		this.forgetPasswordView.setOnClickListener(this);
		this.clearAccountIcon = ((ImageView) findViewById(2131099929));
		this.clearPasswordIcon = ((ImageView) findViewById(2131099980));
		// This runs before the text watchers are attached, so filling saved credentials does not
		// trigger them.
		updateLoginMode();
		this.loginTypeLayout.setOnClickListener(this);
		this.loginTypeButton.setOnClickListener(this);
		this.accountInput.addTextChangedListener(new LoginAccountWatcher(this,
				(byte) 0));
		this.passwordInput.addTextChangedListener(new LoginPasswordWatcher(
				this, (byte) 0));
		this.registerButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.clearAccountIcon.setOnClickListener(new LoginClearAccountListener(
				this));
		this.clearPasswordIcon
				.setOnClickListener(new LoginClearPasswordListener(this));
		// The presenter must exist before the auto-login check below, because attemptLogin uses
		// it.
		this.loginPresenter = new LoginPresenter(this);
		this.loginPresenter.setHandler(this.handler);
		// Auto-login needs three things: the flag saved on the last success, an available network,
		// and the requested mode matching the stored one.
		if ((PrefUtils.isAutoLogin(this.context))
				&& (NetworkUtils.isNetworkAvailable(this.context))
				&& (this.loginType == this.registeredLoginType))
			attemptLogin();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 201:
			LoadingDialog dialog = new LoadingDialog(this.context);
			dialog.setMessageText(2131428148);
			result = dialog;
			break;
		case 237:
			// The positive button has an empty label and LoginDialogListener; the negative button
			// has no listener and only closes the dialog.
			this.loginDialog = new AlertDialog.Builder(this.context)
					.setMessage(2131427714)
					.setPositiveButton("", new LoginDialogListener(this))
					.setNegativeButton("ok", null).create();
			result = this.loginDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 237:
			// A managed dialog is created once per id, so its message is reformatted with the
			// trimmed account every time it is shown.
			String mobile = this.accountInput.getText().toString().trim();
			String message = String
					.format(getString(2131427714), new Object[] { mobile });
			this.loginDialog.setMessage(message);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

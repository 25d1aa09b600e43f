/*
 * Runs a mobile-and-password login and routes the user by the server's answer. login() starts a
 * LoginRequestTask on a worker thread, which posts the raw response to LoginHandler; the handler
 * dismisses the progress dialog and passes successful responses to handleLoginResponse. That
 * method builds and stores a UserInfo, keeps prior notification settings, applies first-launch
 * defaults, binds the Cyan account, restarts the socket and saves auto-login preferences, then
 * picks an action for dispatchAction, which calls the listener or starts the next screen.
 * setMobile and setPassword must be called before login.
 */
package com.cyvaza.date.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.blacklist.BlackPage;
import com.cyvaza.date.activity.register.LoginUploadHead;
import com.cyvaza.date.activity.register.PrefectRegister;
import com.cyvaza.date.activity.register.VerifyUnPass;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.Encrypter;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

	/**
	 * Only action ids 1 (complete login) and 4 (failure, bundle carrying userFromType) reach the
	 * listener; every other outcome starts an activity instead.
	 */
	public interface LoginResultListener {
		public void onResult(int actionId, Bundle bundle);
	}

	private UserManager accountStore;
	private LoginResultListener resultListener;
	/**
	 * Read by LoginRequestTask on its worker thread and copied into the saved UserInfo after a
	 * successful login.
	 */
	String mobile, password;
	LogSink logger = LoggerFactory.getLogger(getClass());

	/**
	 * The context must be an Activity: it is cast here and later used to start screens and show
	 * toasts.
	 */
	public LoginController(Context activity) {
		this.activity = (Activity) activity;
		// A no-argument Handler binds to the constructing thread's Looper, so results come back on
		// the thread that built the controller.
		handler = new LoginHandler(this);
		accountStore = ServiceManager.getInstance(activity.getApplicationContext()).getAccountManager();
	}

	Activity activity;
	LoginHandler handler;

	static class LoginHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep the controller, and through it the
		 * Activity, alive; messages arriving after it is collected are dropped.
		 */
		WeakReference<LoginController> controller;

		public LoginHandler(LoginController c) {
			controller = new WeakReference<LoginController>(c);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (controller.get() == null) {
				return;
			}
			// Dialog 201 is dismissed for every message, including the what = -1 that
			// LoginRequestTask sends on an empty response or exception, which is otherwise
			// ignored.
			CommonUtils.dismissDialog(controller.get().activity, 201);
			switch (msg.what) {
			case 1:
				String obj = msg.obj.toString();
				controller.get().handleLoginResponse(obj);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Branches on status: 1 is a successful login, 116 means the phone must be bound, anything
	 * else goes to handleError. A body without status does nothing, and a JSONException is only
	 * logged.
	 */
	private void handleLoginResponse(String loginResultStr) {
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(loginResultStr);
			if (responseJson.has("status")) {
				int status = responseJson.getInt("status");
				JsonUtils.getString(responseJson, "userFromType");
				if (status == 1) {
					int utype = JsonUtils.getInt(responseJson, "utype");
					// socketServer
					String socketServerStr = JsonUtils.getString(responseJson, "socketServer");
					if (!TextUtils.isEmpty(socketServerStr)) {
						// Expected as host:port, e.g. "h:9000" stores host "h" and port "9000".
						String[] socketServers = socketServerStr.split(":");
						AppPreferences.setSocketHost(socketServers[0]);
						AppPreferences.setSocketHostPort(socketServers[1]);
						logger.info(AppPreferences.getSocketHost() + "------------" + AppPreferences.getSocketHostPort());
					}

					// Built fresh from userinfo; fields not set here keep UserInfo's defaults
					// unless copied from the stored record below.
					UserInfo account = new UserInfo();
					account.bindContext(activity.getApplicationContext());
					JSONObject userinfoJson = responseJson.getJSONObject("userinfo");
					account.userId = JsonUtils.getString(userinfoJson, "uid");
					account.token = JsonUtils.getString(userinfoJson, "token");
					account.hash = JsonUtils.getString(responseJson, "hash");
					account.password = password;
					account.userName = mobile;
					account.nickName = JsonUtils.getString(userinfoJson, "nickName");
					account.sex = JsonUtils.getString(userinfoJson, "sex");
					account.age = JsonUtils.parseInt(JsonUtils.getString(userinfoJson, "age"));
					account.onLine = JsonUtils.parseInt(JsonUtils.getString(userinfoJson, "onLine"));
					account.distance = JsonUtils.getString(userinfoJson, "distance");
					account.langNote = JsonUtils.getString(userinfoJson, "langNote");
					account.avatar = JsonUtils.getString(userinfoJson, "avatar");
					
					account.provinceId = JsonUtils.getString(userinfoJson, "location_province_id");
					account.provinceName = JsonUtils.getString(userinfoJson, "location_province_name");
					account.cityId = JsonUtils.getString(userinfoJson, "location_city_id");
					account.cityName = JsonUtils.getString(userinfoJson, "location_city_name");
					account.regionId = JsonUtils.getString(userinfoJson, "location_region_id");
					account.regionName = JsonUtils.getString(userinfoJson, "location_region_name");
					account.marriage = JsonUtils.getString(userinfoJson, "marriage");
					account.friendTarget = JsonUtils.getString(userinfoJson, "friendAim");
					account.shortNote = JsonUtils.getString(userinfoJson, "shortNote");
					account.background = JsonUtils.getString(userinfoJson, "background");
					account.regionName = JsonUtils.getString(userinfoJson, "location_region_name");
					account.extraX = JsonUtils.getString(userinfoJson, "photos");
					account.likeDo = StringUtils.parseTags((JsonUtils.getString(userinfoJson, "skilled")));
					account.notDo = StringUtils.parseTags((JsonUtils.getString(userinfoJson, "didnot")));
					account.latitude = JsonUtils.getString(userinfoJson, "lat");
					account.longitude = JsonUtils.getString(userinfoJson, "lng");

					account.height = JsonUtils.parseInt(JsonUtils.getString(userinfoJson, "height"));
					account.weight = JsonUtils.parseInt(JsonUtils.getString(userinfoJson, "weight"));
					account.birthday = JsonUtils.getString(userinfoJson, "birth");
					account.spareTime = StringUtils.parseTags(JsonUtils.getString(userinfoJson, "hobby"));
					account.expectPerson = StringUtils.parseTags(JsonUtils.getString(userinfoJson, "expectperson"));
					account.work = JsonUtils.getString(userinfoJson, "work");
					account.diet = JsonUtils.getString(userinfoJson, "diet");
					account.smoke = JsonUtils.getString(userinfoJson, "smoke");
					account.potation = JsonUtils.getString(userinfoJson, "drink");
					account.faith = JsonUtils.getString(userinfoJson, "faith");
					account.income = JsonUtils.getString(userinfoJson, "income");
					account.havePet = JsonUtils.getString(userinfoJson, "havepet");
					account.haveChild = JsonUtils.getString(userinfoJson, "havechild");
					account.education = JsonUtils.getString(userinfoJson, "education");
					account.lastLoginTime = JsonUtils.getString(userinfoJson, "lastLoginTime");
					account.infoCompleteness = JsonUtils.getString(userinfoJson, "infoCompleteness");
					account.university = JsonUtils.getString(userinfoJson, "university");
					account.boundMobile = JsonUtils.getString(userinfoJson, "boundMobile");
					// 缺失字段
					account.missingFields = JsonUtils.getString(responseJson, "missingFields");
					// 审核未通过字段
					account.uncheckedFields = JsonUtils.getString(responseJson, "uncheckedfields");

					// 更新本地信息，用户点击属性未变
					UserInfo old = accountStore.getUser(accountStore.getCurrentUserId());
					// The stored record is read before saveUser overwrites it, so the socket
					// notification switches and quiet-hour settings survive a re-login.
					if (old != null) {
						account.socketAudioOn = old.socketAudioOn;
						account.socketDisturbOn = old.socketDisturbOn;
						account.socketOn = old.socketOn;
						account.socketTimeEnd = old.socketTimeEnd;
						account.socketTimeFrom = old.socketTimeFrom;
						account.socketTimeInterval = old.socketTimeInterval;
						account.socketVibrateOn = old.socketVibrateOn;
					}

					// 登录成功后，使用当前定位的经纬度
					if (ServiceManager.getInstance(activity).getDataStore() != null) {
						BDLocation bdLocation = ServiceManager.getInstance(activity).getDataStore().getLocation();
						if (bdLocation != null) {
							account.latitude = bdLocation.getLatitude() + "";
							account.longitude = bdLocation.getLongitude() + "";
						}
					}

					// The flag moves from null or empty to "true" to "false". The first login gets
					// default socket settings, overriding values copied from the old record; the
					// second records isFirstLaunch "false"; later logins, with the flag already
					// "false", leave isFirstLaunch untouched.
					String isFrist = AppPreferences.getAppFirstLaunch(activity);
					if ((isFrist == null || isFrist.equals(""))) {
						AppPreferences.setAppFirstLaunch(activity, "true");
						account.socketAudioOn = "true";
						account.socketOn = "true";
						account.socketVibrateOn = "false";
						account.socketDisturbOn = "true";
						account.socketTimeEnd = "6";
						account.socketTimeFrom = "21";
						account.isFirstLaunch = "true";
					} else {
						if (isFrist.equals("true")) {
							AppPreferences.setAppFirstLaunch(activity, "false");
							account.isFirstLaunch = "false";
						}
					}

					// Saved as current before the frozen check because dispatchAction cases 6 and
					// 3 read nickName, userId and token back through
					// accountStore.getCurrentUser().
					accountStore.setCurrentUserId(account.userId);
					accountStore.saveUser(account);
					// A frozen account only sees BlackPage: no auto-login, socket or other route.
					if (utype == 2) {
						dispatchAction(6, null);
						return;
					}	
					accountStore.saveUserId(account.userId);
					
					// Bind failures schedule retries that check AppFlags.isEnabled when they run;
					// that flag is set true a few lines below.
					bindCyanAccount(account);
					new SocketStartThread(this).start();
					AppPreferences.setOpenidUid(activity, account.userId);
					AppPreferences.setUserName(activity, account.userName);
					AppPreferences.setPassword(activity, new Encrypter().encrypt(account.password));
					AppPreferences.setAutoLogin(activity, true);
					AppFlags.isEnabled = true;
					String ExtraAn = account.uncheckedFields;
					JSONArray missingFields = JsonUtils.getJSONArray(responseJson, "missingFields");
					// Precedence: unchecked nickName or avatar first (substring match on the raw
					// string), then any missingFields array, then a complete login. E.g.
					// ["avatar"] goes to 7, ["avatar","sex"] or an empty array to 3, no array to
					// 1.
					if (!TextUtils.isEmpty(ExtraAn) && (ExtraAn.contains("nickName") || ExtraAn.contains("avatar"))) {
						// 未通过审核
						dispatchAction(2, null);
					}else if (missingFields != null) {
						if (missingFields.length() == 1 && "avatar".equals(missingFields.getString(0))) {
							// 上传头像
							dispatchAction(7, null);
						} else {
							dispatchAction(3, null);
						}
					} else {
						dispatchAction(1, null);
					}
				} else if (116 == status) {
					// 需要绑定手机
					String mobile = JsonUtils.getString(responseJson, "mobile");
					Bundle bundle = new Bundle();
					bundle.putString("mobile", mobile);
					dispatchAction(5, bundle);
				} else {
					handleError(status, responseJson);
				}
			}
		} catch (JSONException e) {
			logger.error("parse register info ", e);
		}

	}

	/**
	 * Registers uid, nickname and avatar with the Cyan SDK; each call creates a new
	 * CyanLoginCallBack, which may lead back here through CyanRetryTask.
	 */
	void bindCyanAccount(UserInfo account) {
		AccountInfo info = new AccountInfo();
		info.isv_refer_id = account.userId;
		info.nickname = account.nickName;
		info.img_url = account.avatar;

		CyanSdk.getInstance(activity).setAccountInfo(info, new CyanLoginCallBack(this));

	}

	/**
	 * Unknown ids fall through the switch and do nothing. resultListener is set by login(), so
	 * cases 1 and 4 depend on login having been called.
	 */
	private void dispatchAction(int actionId, Bundle bundle) {
		Intent intent;
		switch (actionId) {
		// 登录成功并且完整信息
		case 1:
			resultListener.onResult(1, null);
			break;
		// 登录成功审核不通过去审核不通过页面
		case 2: {
			intent = new Intent(activity, VerifyUnPass.class);
			activity.startActivity(intent);
			break;
		}
		// 登录成功去完善资料
		case 3: {
			intent = new Intent(activity, PrefectRegister.class);
			intent.putExtra("token", accountStore.getCurrentUser().token);
			activity.startActivity(intent);
			break;
		}
		// 登录失败的返回码
		case 4:
			resultListener.onResult(actionId, bundle);
			break;
		// 验证码绑定手机
		case 5: {
			// 如果bundle里面有手机号则展示改手机号，否则展示上一个页面穿过来手机号（没有符合规则的手机号则不展示）
			intent = new Intent(activity, BindTel.class);
			// The only caller of case 5 passes a bundle holding "mobile", so bundle is non-null
			// here.
			String bundleMobile = bundle.getString("mobile");
			if (!TextUtils.isEmpty(bundleMobile)) {
				intent.putExtra("mobile", bundleMobile);
			} else {
				// The number typed at login is passed only if it matches isValidMobile; otherwise
				// the screen opens without one.
				if (isValidMobile(this.mobile)) {
					intent.putExtra("mobile", this.mobile);
				}
			}

			// Request code 1001 identifies this screen's result in the Activity's
			// onActivityResult.
			activity.startActivityForResult(intent, 1001);
			break;
		}
		// 跳转到账号被冻结页面
		case 6: {
			intent = new Intent(activity, BlackPage.class);
			intent.putExtra("nick", accountStore.getCurrentUser().nickName);
			intent.putExtra("uid", accountStore.getCurrentUser().userId);
			activity.startActivity(intent);
			break;
		}
		// 只缺头像，跳转到上传头像页面
		case 7: {
			intent = new Intent(activity, LoginUploadHead.class);
			activity.startActivity(intent);
		}
		}
	}

	/**
	 * Requires exactly 11 characters: one from the first class, one from the second, then nine
	 * digits; e.g. "13812345678" matches, a 10-digit number does not.
	 */
	private boolean isValidMobile(String mobile) {
		String pattern = "^[1|8][3|4|5|7|8][0-9]\\d{8}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * Status 2 toasts and reports action 4 with userFromType. Other statuses toast
	 * statusMsg.errorMsg when present, the generic failure text when statusMsg is absent, and
	 * nothing when statusMsg lacks errorMsg.
	 */
	public void handleError(int status, JSONObject responseJson) {

		try {
			String userFromType = JsonUtils.getString(responseJson, "userFromType");
			if (status == 2) {
				ToastUtils.show(activity, activity.getString(R.string.login_user_or_pass_error));
				Bundle bundle = new Bundle();
				bundle.putString("userFromType", userFromType);
				dispatchAction(4, bundle);
			} else {
				if (responseJson.has("statusMsg")) {
					JSONObject jsonObject = responseJson.getJSONObject("statusMsg");
					if (jsonObject.has("errorMsg")) {
						String errorMesg = jsonObject.getString("errorMsg");
						ToastUtils.show(activity, errorMesg);
					}
				} else {
					ToastUtils.show(activity, activity.getString(R.string.login_fail));
				}
			}
		} catch (JSONException e) {
			logger.error("handle Error Parameter ", e);
		}
	}

	/**
	 * The listener is stored before the worker starts so dispatchAction can reach it when the
	 * response arrives; each call starts a new thread.
	 */
	public void login(LoginResultListener resultListener) {
		this.resultListener = resultListener;
		Thread loginThread = new Thread(new LoginRequestTask(this));
		loginThread.start();
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Cyan bind failure count shared with CyanLoginCallBack and CyanRetryTask; zeroed on success
	 * or once retrying is no longer needed.
	 */
	int retryCount = 0;
}

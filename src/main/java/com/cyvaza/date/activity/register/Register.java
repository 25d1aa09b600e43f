/*
 * Registers a new account by phone number on an Android screen, then logs in with the same
 * credentials. The user types a phone number, requests an activation code, enters the code and a
 * password, accepts the license, and can pick a head photo from the camera or gallery, which is
 * then cropped. submitRegister validates the input, fills the shared RegisterItem and hands it to
 * RegisterDataAccess. The register response parsed by showTypeOneTip saves the account and opens
 * PrefectRegister. A 1001 result from there triggers a login through LoginController. Event-bus
 * listeners for connection errors and login success are tied to the activity lifecycle.
 */
package com.cyvaza.date.activity.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.login.LoginController;
import com.cyvaza.date.entity.register.RegisterDataAccess;
import com.cyvaza.date.entity.register.RegisterItem;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.StorageUtils;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.Encrypter;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener, EventListener {

    /**
     * Status value that both showTypeOneTip and handleLoginResponse treat as success; any other
     * status takes the error path in showTypeOneTip and is ignored by handleLoginResponse.
     */
    private static final int TYPE_SOCKET_ACTIVITY_CODE = 1;
    LogSink logger = LoggerFactory.getLogger(getClass());
    private ActivityStack lifecycleManager;
    Context context;
    Button activeCodeButton;
    Button loginButton;
    Button activeCodeTimerButton;
    private Button cancelButton;
    private Button accountLoginButton;
    private View uploadHeadView;
    EditText telnumInput;
    EditText activationCodeInput;
    EditText passwordInput;
    EditText invitationCodeInput;
    private View inviteCodeView;
    private TextView inviteTipView;
    private TextView licenseLink;
    private CheckBox licenseCheckBox;
    /**
     * Cropped, scaled and rounded photo set by setHeadPhoto; it is saved and restored across
     * instance-state changes under the key "headBm".
     */
    private Bitmap headBitmap;
    private ImageView headPhoto;
    private EventBus eventBus;
    UserManager userStore;
    /**
     * Holds the phone number, activation code, password and optional invite code for the request,
     * and supplies the credentials for the follow-up login; it is replaced after onCreate when
     * saved state is restored.
     */
    private RegisterItem registerItem;
    private SharedPreferences preferences;
    private RegisterDataAccess dataAccess;
    private LoginController loginHelper;
    /**
     * Read from the default shared preferences key "isNeedInvite" (false when absent); it decides
     * both whether the invite section is shown and whether an invite code is required.
     */
    private boolean inviteRequired;
    ImageView usernameBackspace; // 取消按钮
    ImageView passwordBackspace; // 取消按钮
    ImageView inviteBackspace;
    ImageView activationCodeBackspace;
    /**
     * Starts at 60, the same value initView writes on the timer button, so the button text and the
     * counter agree before any countdown runs.
     */
    int countdownSeconds;
    /**
     * RegisterHandler is given to dataAccess as its UI handler, receives -1 from onEvent on
     * connection errors, and is the handler whose timerTask callbacks onDestroy removes.
     */
    Handler handler;
    Runnable timerTask;

    /**
     * Field initializers such as the logger run before this body; the activity is passed as a
     * Context before onCreate, and registerItem is created here and again in onCreate.
     */
    public Register() {
        lifecycleManager = ActivityStack.getInstance((Context) this);
        headBitmap = null;
        registerItem = new RegisterItem();
        countdownSeconds = 60;
        handler = new RegisterHandler(this);
        timerTask = new RegisterCountdownTask(this);
    }

    /**
     * Status 1 shows nothing. Statuses 2 and 9 show fixed resource messages. Status 8 and every
     * unlisted status show the server's errorMsg text. The order of the cases inside the switch
     * does not change which one matches.
     */
    private void showRegisterError(int status, String errMsg) {
        switch (status) {
            case 1:
                break;

            default:
                ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, errMsg);
                break;

            case 2:
                ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, getString(R.string.register_fail));
                break;

            case 9:
                ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, getString(R.string.register_parameter_fail));
                break;

            case 8:
                ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, errMsg);
                break;
        }
    }

    /**
     * Matcher.matches() needs the whole string to fit, so only exactly eleven digits pass. For
     * example, "13812345678" passes, while a ten-digit number, or eleven digits with a space or a
     * leading "+", fails.
     */
    final boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("\\d{11}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Values are read before validation, but registerItem is only written after validateInput
     * passes, so a rejected attempt leaves the item unchanged except for a possible invite code.
     */
    private void submitRegister() {
        String telnum = telnumInput.getText().toString().trim();
        String activeCode = activationCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (!validateInput())
            return;
        // Reports the click only after validation, so rejected attempts are not counted.
        StatisticsReporter.report(context, "RegistNextClick", getString(R.string.baidu_RegistNextClick));
        registerItem.telnum = telnum;
        registerItem.activeCode = activeCode;
        registerItem.password = password;
        // Waiting dialog 201 is shown before the request starts; the failure and parse-error
        // branches of showTypeOneTip dismiss it again.
        showDialog(201);
        // The item must be set on dataAccess before registAccount, which sends what was set.
        dataAccess.setRegItem(registerItem);
        dataAccess.registAccount();
    }

    /**
     * Runs the checks in a fixed order, shows one toast for the first failure and returns false.
     * For example, a password "abc12" has five characters and fails the 6-to-20 rule in
     * showTypeTwoTip. An activation code "123" fails the four-character minimum.
     */
    private boolean validateInput() {
        String telnum = telnumInput.getText().toString().trim();
        String activeCode = activationCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (StringUtils.isEmpty(telnum)) {
            ToastUtils.showToast(context, getString(R.string.login_text_tel_hint));
        } else if (StringUtils.isEmpty(telnum)) {
            ToastUtils.showToast(context, getString(R.string.register_please_input_tel));
        } else if (!isValidPhone(telnum)) {
            ToastUtils.showToast(context, getString(R.string.send_reg_vali_num_format_error));
        } else if (StringUtils.isEmpty(activeCode)) {
            ToastUtils.showToast(context, getString(R.string.register_please_get_actcode));
        } else if (activeCode.length() < 4) {
            ToastUtils.showToast(context, getString(R.string.register_please_actcode_iserror));
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast(context, getString(R.string.register_please_input_pass));
        } else if (!showTypeTwoTip(password)) {
            ToastUtils.showToast(context, getString(R.string.send_reg_vali_pwd_format_error));
        } else if (!licenseCheckBox.isChecked()) {
            ToastUtils.showToast(context, getString(R.string.register_licence_tip));
        } else {
            // Without the invite requirement, all checks have passed at this point.
            if (!inviteRequired)
                return true;
            String invitationCode = invitationCodeInput.getText().toString().trim();
            if (StringUtils.isEmpty(invitationCode)) {
                ToastUtils.showToast(context, getString(R.string.register_please_input_invitation_code));
                return false;
            }
            // Side effect: the invite code is stored on registerItem here, while submitRegister
            // stores the other fields.
            registerItem.inviteCode = invitationCode;
            return true;
        }
        return false;
    }

    /**
     * Rejects a null bitmap and images under 110 by 135 pixels. For example, 100 by 200 fails on
     * width. Accepted images are center-cropped and scaled to 220 by 270 with 5-pixel rounded
     * corners before being shown and kept in headBitmap.
     */
    public void setHeadPhoto(Bitmap bitmap, String imagePath) {
        if (bitmap == null) {
            ToastUtils.showToast(context, getString(R.string.upload_photo_pick_failed));
        } else if (!isImageLargeEnough(bitmap)) {
            ToastUtils.showToast(context, getString(R.string.upload_error_img_too_small));
        } else {
            bitmap = CommonUtils2.toRoundedCorners(CommonUtils2.centerCropScale(bitmap, 220, 270), 5f);
            headPhoto.setImageBitmap(bitmap);
            headBitmap = bitmap;
        }
    }

    @Override
    public void onEvent(Object sender, String event) {
        // Connection errors are only delivered while the activity is resumed, because onResume and
        // onPause add and remove that listener; they are passed to the handler as message -1.
        if (event.equals("com.cyvaza.date.http.ConnectionError"))
            handler.sendEmptyMessage(-1);
        else if ("login_success".equals(event))
            finish();
    }

    // Handles the register response: on success stores the account and opens PrefectRegister
    protected void showTypeOneTip(String regInfo) {
        // Every JSONException, including a missing "userinfo" or "statusMsg", is caught below. A
        // response without "status" is ignored and leaves dialog 201 open.
        try {
            JSONObject jsonObject = new JSONObject(regInfo);
            if (!jsonObject.has("status")) {

            } else {
                int status = jsonObject.getInt("status");
                if (status == TYPE_SOCKET_ACTIVITY_CODE) {
                    // socketServer is expected in host:port form. Split at the colon, index 0
                    // becomes the host and index 1 the port, so the value must contain a colon for
                    // index 1 to exist.
                    String socketServer = JsonUtils.getString(jsonObject, "socketServer");
                    if (!TextUtils.isEmpty(socketServer)) {
                        String[] socketAddress = socketServer.split(":");
                        AppPreferences.setSocketHost(socketAddress[0]);
                        AppPreferences.setSocketHostPort(socketAddress[1]);
                        logger.info((new StringBuilder()).append(AppPreferences.getSocketHost()).append("------------").append(AppPreferences.getSocketHostPort()).toString());
                    }

                    // The profile is built from the response, except for the password, which comes
                    // from registerItem because the server does not return it.
                    UserInfo userProfile = new UserInfo();
                    userProfile.init(getApplicationContext());
                    JSONObject user = jsonObject.getJSONObject("userinfo");
                    userProfile.userId = JsonUtils.getString(user, "uid");
                    userProfile.password = registerItem.password;
                    userProfile.userName = JsonUtils.getString(user, "userName");
                    userProfile.nickName = JsonUtils.getString(user, "nickName");
                    userProfile.sex = JsonUtils.getString(user, "sex");
                    userProfile.langNote = JsonUtils.getString(user, "langNote");
                    userProfile.token = JsonUtils.getString(jsonObject, "token");
                    // The current user id is set before saveUser, and then the id, user name and
                    // encrypted password go to AppPreferences for later logins.
                    userStore.setCurrentUserId(userProfile.userId);
                    userStore.saveUser(userProfile);
                    AppPreferences.setOpenidUid(this, userProfile.userId);
                    AppPreferences.setUserName(this, userProfile.userName);
                    AppPreferences.setPassword(this, (new Encrypter()).encrypt(userProfile.password));

                    // The uid is read back through userStore.getCurrentUser(), so it relies on the
                    // setCurrentUserId and saveUser calls above. The 1001 result that
                    // PrefectRegister returns is handled in onActivityResult.
                    Intent intent = new Intent(context, PrefectRegister.class);
                    intent.putExtra("uid", userStore.getCurrentUser().userId);
                    intent.putExtra("token", userProfile.token);
                    startActivityForResult(intent, 1001);
                } else {
                    // On a non-success status, the error text is nested: "statusMsg" holds a JSON
                    // string that is parsed again to reach "errorMsg".
                    CommonUtils.dismissDialog(this, 201);
                    String strStatusMsg = jsonObject.getString("statusMsg");
                    JSONObject jsonStatusMsg = new JSONObject(strStatusMsg);
                    String strErrorMsg = jsonStatusMsg.getString("errorMsg");
                    showRegisterError(status, strErrorMsg);
                }
            }
        } catch (JSONException e) {
            // A parse failure is logged, the waiting dialog is dismissed and a failure message is shown.
            logger.error("parse register info ", e);
            CommonUtils.dismissDialog(this, 201);
            ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, getString(R.string.register_fail));
        }
    }

    /**
     * Minimum accepted size is 110 pixels wide and 135 high; both bounds are inclusive, so exactly
     * 110 by 135 passes.
     */
    protected boolean isImageLargeEnough(Bitmap bitmap) {
        return bitmap.getWidth() >= 110 && bitmap.getHeight() >= 135;
    }

    // Checks the password format: 6 to 20 letters or digits
    public boolean showTypeTwoTip(String password) {
        // matches() anchors the pattern, so the whole password must be 6 to 20 ASCII letters or
        // digits; any symbol, space or non-ASCII letter fails.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,20}");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * The crop screen gets the source file under "path" with request code 2000, and
     * onActivityResult reads the cropped file from the same extra.
     */
    protected void openImageCrop(String imagePath) {
        Intent intent = new Intent(context, ImageFilterCropActivity.class);
        intent.putExtra("path", imagePath);
        startActivityForResult(intent, 2000);
    }

    /**
     * Only a response whose "status" is 1 has any effect; other statuses, and parse errors after
     * logging, leave the screen open with no message.
     */
    protected void handleLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Either check failing skips the block; has() runs first, so a missing "status" never
            // reaches getInt.
            if (jsonObject.has("status") && jsonObject.getInt("status") == TYPE_SOCKET_ACTIVITY_CODE) {
                UserManager currentUserManager = ServiceManager.getInstance(getApplicationContext()).getAccountManager();
                UserInfo currentUser = new UserInfo();
                JSONObject data = jsonObject.getJSONObject("userinfo");
                currentUser.userId = JsonUtils.getString(data, "uid");
                currentUser.hash = JsonUtils.getString(jsonObject, "hash");
                // Credentials are taken from the input fields, not from registerItem, and are
                // trimmed the same way submitRegister trimmed them.
                currentUser.password = passwordInput.getText().toString().trim();
                currentUser.userName = telnumInput.getText().toString().trim();
                currentUser.nickName = JsonUtils.getString(data, "nickName");
                currentUser.sex = JsonUtils.getString(data, "sex");
                // Numeric fields arrive as strings and are converted with JsonUtils.parseNumber;
                // the other fields are stored as returned.
                currentUser.age = JsonUtils.parseNumber(JsonUtils.getString(data, "age"));
                currentUser.onLine = JsonUtils.parseNumber(JsonUtils.getString(data, "onLine"));
                currentUser.distance = JsonUtils.getString(data, "distance");
                currentUser.langNote = JsonUtils.getString(data, "langNote");
                currentUser.avatar = JsonUtils.getString(data, "avatar");
                currentUser.provinceId = JsonUtils.getString(data, "location_province_id");
                currentUser.provinceName = JsonUtils.getString(data, "location_province_name");
                currentUser.cityId = JsonUtils.getString(data, "location_city_id");
                currentUser.cityName = JsonUtils.getString(data, "location_city_name");
                currentUser.regionId = JsonUtils.getString(data, "location_region_id");
                currentUser.regionName = JsonUtils.getString(data, "location_region_name");
                currentUser.marriage = JsonUtils.getString(data, "marriage");
                currentUser.friendTarget = JsonUtils.getString(data, "friendAim");
                currentUser.shortNote = JsonUtils.getString(data, "shortNote");
                currentUser.background = JsonUtils.getString(data, "background");
                currentUser.regionName = JsonUtils.getString(data, "location_region_name");
                currentUser.extraX = JsonUtils.getString(data, "photos");
                currentUser.likeDo = JsonUtils.getString(data, "skilled");
                currentUser.notDo = JsonUtils.getString(data, "didnot");
                currentUser.latitude = JsonUtils.getString(data, "lat");
                currentUser.longitude = JsonUtils.getString(data, "lng");
                currentUser.height = JsonUtils.parseNumber(JsonUtils.getString(data, "height"));
                currentUser.weight = JsonUtils.parseNumber(JsonUtils.getString(data, "weight"));
                currentUser.birthday = JsonUtils.getString(data, "birth");
                currentUser.spareTime = JsonUtils.getString(data, "hobby");
                currentUser.expectPerson = JsonUtils.getString(data, "expectperson");
                currentUser.work = JsonUtils.getString(data, "work");
                currentUser.diet = JsonUtils.getString(data, "diet");
                currentUser.smoke = JsonUtils.getString(data, "smoke");
                currentUser.potation = JsonUtils.getString(data, "drink");
                currentUser.faith = JsonUtils.getString(data, "faith");
                currentUser.income = JsonUtils.getString(data, "income");
                currentUser.havePet = JsonUtils.getString(data, "havepet");
                currentUser.haveChild = JsonUtils.getString(data, "havechild");
                currentUser.education = JsonUtils.getString(data, "education");
                currentUser.lastLoginTime = JsonUtils.getString(data, "lastLoginTime");
                currentUser.infoCompleteness = JsonUtils.getString(data, "infoCompleteness");
                currentUser.university = JsonUtils.getString(data, "university");
                // missingFields, uncheckedfields and hash are read from the top-level object; the
                // profile fields come from "userinfo".
                currentUser.missingFields = JsonUtils.getString(jsonObject, "missingFields");
                currentUser.uncheckedFields = JsonUtils.getString(jsonObject, "uncheckedfields");
                currentUserManager.setCurrentUserId(currentUser.userId);
                currentUserManager.saveUser(currentUser);
                AppPreferences.setOpenidUid(context, currentUser.userId);
                AppPreferences.setUserName(context, currentUser.userName);
                AppPreferences.setPassword(context, (new Encrypter()).encrypt(currentUser.password));
                // Auto-login is turned on only on this login path, not by the registration save in
                // showTypeOneTip.
                AppPreferences.setAutoLogin(context, true);
                // Result code 1001 is set before finish so the calling activity receives it.
                setResult(1001);
                finish();
            }
        } catch (JSONException e) {
            logger.error("parse register info ", e);
        }
    }

    @Override
    protected void initView() {
        // Must run after setContentView, and onCreate reads inviteRequired before calling it, so
        // the invite section reflects the stored preference.
        uploadHeadView = findViewById(R.id.view_upload_head);
        inviteCodeView = findViewById(R.id.view_invidation_code);
        activeCodeButton = (Button) findViewById(R.id.register_active_code);
        activeCodeTimerButton = (Button) findViewById(R.id.register_active_code_timer);
        loginButton = (Button) findViewById(R.id.register_button_login);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        accountLoginButton = (Button) findViewById(R.id.bt_register_cyvaza_login);
        // The timer button starts at "60", matching countdownSeconds.
        activeCodeTimerButton.setText("60");
        headPhoto = (ImageView) findViewById(R.id.register_head_photo);
        // Registers the head-photo area for the context menu built in onCreateContextMenu; onClick
        // opens it on a tap.
        registerForContextMenu(uploadHeadView);
        telnumInput = (EditText) findViewById(R.id.register_text_telnum);
        activationCodeInput = (EditText) findViewById(R.id.text_activation_code);
        passwordInput = (EditText) findViewById(R.id.text_password);
        invitationCodeInput = (EditText) findViewById(R.id.text_invitation_code);
        inviteTipView = (TextView) findViewById(R.id.text_invite_tip);
        licenseLink = (TextView) findViewById(R.id.link_license);
        licenseCheckBox = (CheckBox) findViewById(R.id.check_license);
        //取消按钮
        usernameBackspace = (ImageView) findViewById(R.id.username_backspace);
        passwordBackspace = (ImageView) findViewById(R.id.password_backspace);
        inviteBackspace = (ImageView) findViewById(R.id.invite_backspace);
        activationCodeBackspace = (ImageView) findViewById(R.id.activation_code_backspace);

        if (inviteRequired) {
            inviteCodeView.setVisibility(View.VISIBLE);
            // Two colored HTML fragments are inserted into the register_invite_tip format string
            // by String.format, and the result is rendered with Html.fromHtml, so the format
            // string needs two %s-style slots.
            String xinlang = (new StringBuilder()).append("<font color='#FF5B02'>").append(getString(R.string.register_invite_code_xinlang)).append("</font>").toString();
            String weibo = (new StringBuilder()).append("<font color='#FF5B02'>@").append(getString(R.string.register_invite_cyvaza_weibo)).append("</font>").toString();
            String tip = String.format(getString(R.string.register_invite_tip), new Object[]{xinlang, weibo});
            inviteTipView.setText(Html.fromHtml(tip, null, null));
        }
    }

    @Override
    protected void initListener() {
        uploadHeadView.setOnClickListener(this);
        activeCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        licenseLink.setOnClickListener(this);
        accountLoginButton.setOnClickListener(this);
        //取消按钮点击事件
        usernameBackspace.setOnClickListener(new RegisterClearTelListener(this));
        passwordBackspace.setOnClickListener(new RegisterClearPasswordListener(this));
        inviteBackspace.setOnClickListener(new RegisterClearThirdListener(this));
        activationCodeBackspace.setOnClickListener(new RegisterClearCodeListener(this));

        telnumInput.addTextChangedListener(new RegisterTelTextWatcher(this));
        activationCodeInput.addTextChangedListener(new RegisterCodeTextWatcher(this));
        passwordInput.addTextChangedListener(new RegisterPasswordTextWatcher(this));
        invitationCodeInput.addTextChangedListener(new RegisterInviteTextWatcher(this));
        licenseCheckBox.setOnCheckedChangeListener(new RegisterAgreementCheckListener(this));

        telnumInput.setOnEditorActionListener(new RegisterTelEditorListener(this));
        activationCodeInput.setOnEditorActionListener(new RegisterCodeEditorListener(this));
        passwordInput.setOnEditorActionListener(new RegisterPasswordEditorListener(this));
    }

    /**
     * Returns false when no ConnectivityManager or no active network is present; otherwise it
     * returns the network's isAvailable() flag.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        else
            return networkInfo.isAvailable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three result codes are checked before the request code. 1003 and 1002 report a
        // too-small image or a failed pick, and 1001 logs in with the registered number and
        // password. Any other result goes to the photo-picking flow.
        if (resultCode == 1003) {
            ToastUtils.showToast(context, getString(R.string.upload_error_img_too_small));
            return;
        } else if (resultCode == 1002) {
            ToastUtils.showToast(context, getString(R.string.upload_photo_pick_failed));
            return;
        } else if (resultCode == 1001) {
            loginHelper.setMobile(registerItem.telnum);
            loginHelper.setPassword(registerItem.password);
            loginHelper.login(new RegisterLoginCallback(this));
            return;
        } else {
            if (dataAccess != null) {
                // dataAccess turns a camera or gallery result into a cached file; a non-null file
                // starts the crop screen, which returns under request code 2000.
                File cache = dataAccess.onActivityResult(requestCode, resultCode, data);
                if (cache != null)
                    openImageCrop(cache.getAbsolutePath());
                // A crop result is read from the "path" extra; the decoded bitmap may be null, in
                // which case setHeadPhoto shows the pick-failed message.
                if (requestCode == 2000 && data != null && data.getExtras() != null) {
                    String filePath = data.getStringExtra("path");
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("path"));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (bitmap != null)
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 75, stream);
                    setHeadPhoto(bitmap, filePath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and the account-login button both just finish this screen; the activation-code
        // button validates before any request is sent.
        switch (v.getId()) {
            //取消按钮
            case R.id.button_cancel:
                finish();
                break;
            case R.id.view_upload_head:
                openContextMenu(v);
                break;

            case R.id.register_button_login:
                submitRegister();
                break;

            case R.id.bt_register_cyvaza_login:
                finish();
                break;

            case R.id.register_active_code:
                String telnum = telnumInput.getText().toString().trim();
                // The same eleven-digit rule as registration is applied before a code request, so
                // a bad number never reaches the network check.
                if (!isValidPhone(telnum)) {
                    ToastUtils.showToast(context, getString(R.string.send_reg_vali_num_format_error));
                } else {
                    if (isNetworkAvailable()) {
                        StatisticsReporter.report(context, "RegistGetCodeClick", getString(R.string.baidu_RegistGetCodeClick));
                        // Dialog 203 is the getting-code progress dialog. The "0" argument is
                        // passed through to RegisterDataAccess as given.
                        showDialog(203);
                        dataAccess.getActiveCode(telnum, "0");
                    } else {
                        ToastUtils.showIconToast(context, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
                    }
                }
                break;

            case R.id.link_license:
                startActivity(new Intent(context, License.class));
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!StorageUtils.isExternalStorageMounted())
            ToastUtils.showToast(context, getString(R.string.alert_no_sdcard));
        else
            switch (item.getItemId()) {
                default:
                    break;

                case 0:
                    dataAccess.getHeaderFromCamera();
                    break;

                case 1:
                    dataAccess.getHeaderFromGallery();
                    break;
            }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before initView, inviteRequired is read before
        // initView, and dataAccess gets the handler and activity before any click can reach it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        lifecycleManager.push(this);
        context = this;
        StatisticsReporter.report(context, "RegistView", getString(R.string.baidu_Regist_View));
        // The event bus is obtained through getErrorReporter. The login_success listener added
        // here lasts until onDestroy, while the connection-error listener follows onResume and
        // onPause.
        eventBus = ServiceManager.getInstance(getApplicationContext()).getErrorReporter();
        userStore = ServiceManager.getInstance(getApplicationContext()).getAccountManager();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        registerItem = new RegisterItem();
        inviteRequired = preferences.getBoolean("isNeedInvite", false);
        initView();
        initListener();

        this.dataAccess = new RegisterDataAccess(this);
        dataAccess.setUiHandler(handler);
        dataAccess.setActivity(this);
        loginHelper = new LoginController(this);
        eventBus.addListener(this, "login_success");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.register_choose_headpic));
        // Item ids 0 and 1 are the values onContextItemSelected switches on.
        menu.add(0, 0, 0, getResources().getString(R.string.upload_photo_from_camera)).setIcon(R.drawable.icon_camera);
        menu.add(0, 1, 0, getResources().getString(R.string.upload_photo_from_gallery)).setIcon(R.drawable.icon_local_pic);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
        Dialog dialog;
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;

            case 201:
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;

            case 203:
                DialogWaiting dialogWaiting = new DialogWaiting(context, R.style.DialogWaiting);
                dialogWaiting.setWaitingTextContent(R.string.dialog_getting_code);
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.dialog_getting_code));
                progressDialog.setIndeterminate(true);
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Removing timerTask from the handler stops a pending countdown step from running after
        // the activity is gone.
        lifecycleManager.remove(this);
        handler.removeCallbacks(timerTask);
        super.onDestroy();
        eventBus.removeListener(this, "login_success");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so connection errors reach onEvent only while this screen is in the
        // foreground.
        eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored bitmap and item replace the fresh RegisterItem
        // created there; the keys must match onSaveInstanceState.
        headBitmap = (Bitmap) savedInstanceState.getParcelable("headBm");
        registerItem = (RegisterItem) savedInstanceState.getParcelable("regItem");
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored as Parcelables under "headBm" and "regItem", which
        // onRestoreInstanceState reads back.
        outState.putParcelable("headBm", headBitmap);
        outState.putParcelable("regItem", registerItem);
    }
}

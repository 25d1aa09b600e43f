/*
 * Collects the rest of a new user's profile (sex, birthday, nickname, head photo), checks it
 * locally and sends it through RegisterDataAccess. Replies come back on RegisterHandler. Message
 * 11 handles the profile save, message 13 the head photo upload, and -1 a connection error relayed
 * from the event bus while the activity is resumed. A successful save updates the cached UserInfo.
 * If the user has no avatar yet, the picked photo is uploaded before the activity finishes;
 * otherwise it dispatches "login_success", starts the location thread and finishes. Photos picked
 * from the camera or gallery go through ImageFilterCropActivity and are scaled before display, and
 * the back key is intercepted to show an exit-or-continue dialog.
 */
package com.cyvaza.date.activity.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.entity.AppDataAccess;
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
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.SelectSexPopupWindow;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.wheelview.OnTimeChangedListener;
import com.cyvaza.date.widget.wheelview.TimeWheelMain;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PrefectRegister extends BaseActivity implements View.OnClickListener,EventListener,OnTimeChangedListener {
    
    protected final LogSink logger = LoggerFactory.getLogger(getClass());
    protected ActivityStack activityTracker;
    protected ImageView headPhoto;
    protected EditText nickNameEdit;
    protected TextView birthText;
    protected View topView;
    protected TextView sexText;
    protected Button finishButton;
    protected SlidingMenu slidingMenu;
    protected ViewGroup sexLayout;
    protected ViewGroup birthLayout;
    protected View centerView ;
    protected View rightView ;
    protected RegisterDataAccess registerDataAccess;
    protected Context context;
    protected RegisterItem registerItem;
    /**
     * Option values keyed by integer field code. submitRegister writes sex under key 4, and
     * showTypeOneTip copies keys 4, 11, 39 and 16 into the user's sex, nation, education and
     * friend target.
     */
    protected Map<Integer, OptionCell> conditionMap;
    protected EventBus connectionBus; 
    protected UserManager userInfoStore;
    /**
     * The cropped, rounded head photo, or null until setHeadBitmap accepts one; submitRegister
     * requires it when the stored avatar is blank, and onDestroy recycles it.
     */
    protected Bitmap headBitmap = null;
    /**
     * Replaced in onCreate by the intent's "token" extra, which is null when the extra is absent;
     * it is handed to registerDataAccess before each request.
     */
    protected String token = "";
    /**
     * Placeholder text the fields show while unset, loaded in onCreate; submitRegister treats a
     * field equal to it as empty.
     */
    protected String notFillText = "";
    /**
     * Created with the instance so it exists before onCreate gives it to registerDataAccess; it
     * holds the activity only through a weak reference.
     */
    protected RegisterHandler uiHandler = new RegisterHandler(this);
    SelectSexPopupWindow sexPopup;
    private AppDataAccess appData;
    public static boolean sFirstRun = true;

    /**
     * Only fields that need no resources are set here; everything using views, services or the
     * intent waits for onCreate, and the stack push happens there too.
     */
    public PrefectRegister() {
        this.activityTracker = ActivityStack.getInstance((Context) this);
        this.registerItem = new RegisterItem();
        this.conditionMap = new HashMap<Integer, OptionCell>();
    }
    
    /**
     * Subtracts the birth time from now, both in milliseconds, and passes only when the difference
     * is at least the fixed minimum; a birth date in the future gives a negative difference and
     * fails.
     */
    private boolean isAgeValid(long currentTimeMillis, long time) {
        long minTime = 1860450304L;
        long value = currentTimeMillis - time;
        return value >= minTime;
    }
    
    /**
     * 更新地理位置信息
     * @param ctx
     */
    private void updateLocation(Context ctx) {
        // The location is stored only when available, but the socket thread below is started
        // either way.
        String[] location = CommonUtils.getLocationStrings(ctx);
        if (location != null) {
            appData.setLocationPoint(String.valueOf(location[0]),String.valueOf(location[1]));
        }
        new PrefectRegisterSocketThread(this, ctx).start();
    }

    /**
     * Length is measured by StringUtils.getLength, not String.length; a value of exactly 20 still
     * passes.
     */
    private boolean isNickTooLong(String nickname) {
        int length = 20;
        return StringUtils.getLength(nickname) > length;
    }
    
    /**
     * Returns null and logs when the text does not match yyyy-MM-dd; for example "1990-05-17"
     * parses, but the not-filled placeholder does not.
     */
    private Date parseBirthday(String birth) {
        Date birthDay = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        try {
            birthDay = dateFormat.parse(birth);
        } catch (ParseException e) {
            logger.error("dateFormate ", e);
        }
        return birthDay;
    }

    /**
     * Prefills the form from the cached user and does nothing when there is none. The photo picker
     * is shown only when the avatar is empty, which matches submitRegister requiring a picked
     * photo only in that case.
     */
    private void showUserInfo() {
        UserInfo userInfo = userInfoStore.getCurrentUser();
        if (userInfo != null) {
            if (StringUtils.isEmpty(userInfo.avatar)) {
                this.headPhoto.setVisibility(View.VISIBLE);
            } else {
                this.headPhoto.setVisibility(View.GONE);
            }
            if (userInfo.nickName != null) {
                this.nickNameEdit.setText(userInfo.nickName);
            }
            if (userInfo.birthday != null) {
                this.birthText.setText(userInfo.birthday);
            }
            // "0" shows male and any other non-null value shows female, mirroring submitRegister,
            // which writes "0" for male and "1" otherwise.
            if (userInfo.sex != null ){
                if (userInfo.sex.equals("0")) {
                    this.sexText.setText(""+getString(R.string.register_sex_male));
                } else {
                    this.sexText.setText(""+getString(R.string.register_sex_female));
                }
            }
        }
    }

    /**
     * Checks sex, birthday, nickname, spaces and photo in that order; the first failure shows a
     * toast and nothing is sent. Then the age and length checks run before the request is built.
     */
    private void submitRegister() {
        String nick = this.nickNameEdit.getText().toString().trim();
        String birth = this.birthText.getText().toString().trim();
        String sex = this.sexText.getText().toString().trim();
        if (StringUtils.isBlank(sex) || sex.equals(notFillText)) {
            ToastUtils.show(this.context,getString(R.string.toast_please_choose_sex));
        } else if (StringUtils.isBlank(birth) || birth.equals(notFillText)) {
            ToastUtils.show(this.context,getString(R.string.toast_please_choose_birth));
        } else if (StringUtils.isBlank(nick) || nick.equals(notFillText)) {
            ToastUtils.show(this.context,getString(R.string.register_please_input_nick));
        } else if (nick.trim().indexOf(" ") != -1) {//nickname can not contain space
            ToastUtils.show(this.context,getString(R.string.register_please_input_nick_no_space));
        } else if (StringUtils.isBlank(userInfoStore.getCurrentUser().avatar) && headBitmap==null) {
            ToastUtils.show(this.context, getString(R.string.register_please_upload_pic)); 
        } else {              
            if (!TextUtils.isEmpty(birth) && !birth.equals(notFillText)) {
                Date date = parseBirthday(birth);
                boolean flag = isAgeValid(new Date().getTime(),date.getTime());
                if (!flag) {
                    ToastUtils.show(this.context,getString(R.string.toast_error_birth));
                    return;
                }
            }
            if (isNickTooLong(nick)) {
                ToastUtils.show(this.context,getString(R.string.register_nick_length_long));
            } else {
                // A fresh item keeps values from an earlier attempt out; showTypeOneTip later
                // reads nickname and birthday back from it.
                this.registerItem = new RegisterItem();
                this.registerItem.nickname = nick;
                this.registerItem.birthday = birth;
                
                StatisticsReporter.report(this.context, "RegistFinishClick",getString(R.string.baidu_RegistFinishClick));
                // Dialog 201 is the DialogWaiting built in onCreateDialog; showTypeOneTip or the
                // handler's -1 case dismisses it.
                showDialog(201);
                this.registerDataAccess.setToken(token);
                this.registerDataAccess.setRegItem(this.registerItem);
                OptionCell optionCell = new OptionCell();
                // Sex is derived from the label shown in sexText, so only the exact male label
                // yields "0".
                if (sex.equals(getString(R.string.register_sex_male))) {
                    optionCell.value = "0";
                } else {
                    optionCell.value = "1";
                }
                // Key 4 carries sex; after a successful save it is copied into userInfo.sex.
                this.conditionMap.put(4, optionCell);
                this.registerDataAccess.setConditionMap(this.conditionMap);
                // The reply is handled by RegisterHandler, whose message 11 calls showTypeOneTip.
                this.registerDataAccess.prefectRegister();
            }
        }
    }
    
    /**
     * The message is a string resource id; it is shown in the inflated tip layout, and the "know"
     * button's listener receives both it and the dialog.
     */
    public void showTipDialog(int message) {
        View dialogRegisterTip = View.inflate(this, R.layout.dialog_register_tip_input_sex, null);
        final Dialog dialog2 = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content view is replaced, because AlertDialog installs
        // its own layout when first shown; the window is made 80 px narrower than the screen.
        dialog2.show();
        WindowManager.LayoutParams p = dialog2.getWindow().getAttributes();
        p.width = this.screenWidth - 80;
        dialog2.getWindow().setAttributes(p);
        dialog2.getWindow().setContentView(dialogRegisterTip);
        View buttonKnow = dialogRegisterTip.findViewById(R.id.bt_know);
        buttonKnow.setOnClickListener(new PrefectRegisterTipDialogListener(this, message, dialog2));
        TextView textView = (TextView)dialogRegisterTip.findViewById(R.id.tv_above);
        textView.setText(message);
    }
    
    /**
     * Rejects a null bitmap and images smaller than 110 by 135; accepted images are center-cropped
     * to 220 by 270 and rounded with radius 5. For example, a 100 by 300 image fails on width.
     */
    public void setHeadBitmap(Bitmap bm,String path) {
        if (bm == null) {
            ToastUtils.show(this.context, getString(R.string.upload_photo_pick_failed));
            return;
        }
        if (!this.isImageBigEnough(bm)) {
            ToastUtils.show(this.context, getString(R.string.upload_error_img_too_small));
            return;
        }
        // The 220 by 270 target is exactly twice the 110 by 135 minimum in each dimension, so the
        // ratio is the same.
        Bitmap bitmap = CommonUtils2.centerCropScale(bm, 220, 270);
        bitmap = CommonUtils2.toRoundedCorners(bitmap, 5.0F);

        this.headPhoto.setImageBitmap(bitmap);
        this.headBitmap = bitmap;
    }
    
    /**
     * 绑定监听处理事件
     */
    @Override
    public void onEvent(Object sender, String eventType) {
        // Only the connection-error event is handled; posting -1 moves the toast and dialog
        // dismissal onto the main thread, where the handler was created.
        if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
            this.uiHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Bound to sexLayout in initListener.
     */
    View.OnClickListener sexClickListener = new PrefectRegisterSexClickListener(this);
    
    /**
     * Parses the save reply. Status 1 updates the cached user and then either uploads the photo or
     * finishes; status 8 with error code 22 shows the nickname tip; any other status shows a
     * toast. JSON errors are logged.
     */
    protected void showTypeOneTip(String status) {
        CommonUtils.dismissDialog(this, 201);
        try {
            JSONObject statusInfo = new JSONObject(status);
            if (statusInfo.has("status")) {
                int statu = statusInfo.getInt("status");
                if (statu == 1) {
                    UserInfo userInfo = this.userInfoStore.getCurrentUser();
                    // missingFields comes from the server and replaces the user's list unchanged.
                    String missingFields = JsonUtils.getString(statusInfo, "missingFields");
                    
                    if(registerItem.nickname != null) {
                        userInfo.nickName = registerItem.nickname;
                    }
                    // For "1990-05-17", substring(0, 4) gives 1990, which calcAge receives
                    // together with the full date.
                    if(registerItem.birthday != null) {
                        userInfo.birthday = registerItem.birthday;
                        userInfo.age = CommonUtils2.calcAge(Integer.valueOf(userInfo.birthday.substring(0, 4)), userInfo.birthday);
                    }
                    if(conditionMap.get(4) != null) {
                        userInfo.sex = conditionMap.get(4).value;
                    }
                    // Keys 11, 39 and 16 are applied only when present; submitRegister itself
                    // writes only key 4.
                    if(conditionMap.get(11) != null) {
                        userInfo.nationValue = conditionMap.get(11).value;
                        userInfo.nationLabel = conditionMap.get(11).label;
                        
                    }
                    if(conditionMap.get(39) != null) {
                        userInfo.education = conditionMap.get(39).value;
                    }
                    if(conditionMap.get(16) != null) {
                        userInfo.friendTarget = conditionMap.get(16).value;
                    }
                    userInfo.missingFields = missingFields;
                    // The updated user is stored before the avatar check, so the cache holds the
                    // new fields whichever branch follows.
                    userInfoStore.setCurrentUser(userInfo);										
                    // Only a blank avatar starts the upload; its reply comes back as message 13,
                    // which finishes the activity.
                    if (StringUtils.isBlank(this.userInfoStore.getCurrentUser().avatar)) {
                        // A second waiting dialog covers the upload; handler case 13 dismisses it.
                        showDialog(201);
                        this.registerDataAccess.setToken(token);
                        this.registerDataAccess.setHeadBm(headBitmap);
                        this.registerDataAccess.uploadHeadPic("0");
                    } else {
                        // The same bus that reports connection errors receives "login_success",
                        // with this activity as sender.
                        ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "login_success");
                        updateLocation(context);
                        finish();
                    }
                } else if (statu == 8) {
                    // statusMsg carries errorCode and errorMsg; code 22 also reports a statistics
                    // event before the nickname tip.
                    JSONObject statusMsg = JsonUtils.getJSONObject(statusInfo, "statusMsg");
                    if (statusMsg.getInt("errorCode") == 22) {
                        StatisticsReporter.report(this.context, "Register",getString(R.string.baidu_Regist_KeyWords));
                        showTipDialog(R.string.register_tip_nickname);
                    } else {
                        ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(statusMsg, "errorMsg"));
                    }
                } else {
                    ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(statusInfo, "statusDetail"));
                }
            }
        } catch (Exception e) {
            // Dismissed again because the dialog may have been shown a second time for the upload
            // before the exception.
            CommonUtils.dismissDialog(this, 201);
            logger.error("parse register info ", e);
        }
    }
    
    /**
     * The bounds are inclusive, so a 110 by 135 bitmap passes.
     */
    protected boolean isImageBigEnough(Bitmap bitmap) {
        return bitmap.getWidth() >= 110 && bitmap.getHeight() >= 135 ;
    }
    
    /**
     * Opens the crop screen on the picked file; its result comes back to onActivityResult with
     * request code 2000.
     */
    protected void showTypeTwoTip(String path) {
        Intent intent = new Intent( this.context ,
                ImageFilterCropActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 2000);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The sliding menu is aligned to the screen width minus 90 px; for example, a 1080 px wide
        // screen gives 990.
        int leftMargin = metrics.widthPixels - 90;
        
        slidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu);
        slidingMenu.setAlignScreenWidth(leftMargin);
        rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
        centerView = getLayoutInflater().inflate(R.layout.activity_register_prefect_center, null);
        slidingMenu.setRightView(rightView);
        slidingMenu.setCenterView(centerView);
        // Only the center form and the right view are used; the left view is disabled.
        slidingMenu.setEnableLeftView(false);
        topView = centerView.findViewById(R.id.view_top);
        headPhoto = (ImageView) centerView.findViewById(R.id.register_head_photo);
        // Registering the photo lets onClick open this menu through openContextMenu; the items
        // come from onCreateContextMenu.
        registerForContextMenu(headPhoto);
        nickNameEdit=(EditText) centerView.findViewById(R.id.text_nick_name);
        // The cursor stays hidden until the nickname is tapped, and opening the birthday wheel
        // hides it again.
        nickNameEdit.setCursorVisible(false);
        birthText=(TextView) centerView.findViewById(R.id.text_birth);
        sexText=(TextView) centerView.findViewById(R.id.text_sex);
        birthLayout=(ViewGroup)centerView.findViewById(R.id.text_birth_layout);
        sexLayout=(ViewGroup)centerView.findViewById(R.id.text_sex_layout);
        finishButton=(Button) centerView.findViewById(R.id.button_finish);
        // The popup receives sexText, the same view submitRegister reads the chosen sex from.
        this.sexPopup = new SelectSexPopupWindow(this.context, centerView, sexText,topView);
        this.sexPopup.setmActivity(this);
    }

    /**
     * 为界面组件注册监听事件
     * 
     */
    @Override
    protected void initListener() {
        headPhoto.setOnClickListener(this);
        findViewById(R.id.text_nick_name_layout).setOnClickListener(this);
        nickNameEdit.setOnClickListener(this);
        sexLayout.setOnClickListener(this.sexClickListener);
        finishButton.setOnClickListener(this);
        this.birthLayout.setOnClickListener(this);
        this.nickNameEdit.setOnEditorActionListener(new PrefectRegisterEditorListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Result codes 1003 and 1002 are checked before the request code, so they apply to
        // whichever screen returned them.
        if (resultCode ==  1003){
            ToastUtils.show(this.context, getString(R.string.upload_error_img_too_small));
        }else if (resultCode == 1002) {
            ToastUtils.show(this.context, getString(R.string.upload_photo_pick_failed));
        } else {
            if (this.registerDataAccess != null) {
                // registerDataAccess sees every other result first; a non-null file it returns is
                // sent to the crop screen.
                File file = this.registerDataAccess.onActivityResult(requestCode, resultCode, data);
                if(file != null) {
                    showTypeTwoTip(file.getAbsolutePath());
                }
                // The crop result is decoded with a sample size from ImageUtils to limit memory.
                // If decoding fails, the null bitmap makes setHeadBitmap show its failure toast.
                if(requestCode == 2000 && data != null && data.getExtras() != null){
                    String path = data.getStringExtra("path");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = ImageUtils.getSampleSize(path);
                    setHeadBitmap(BitmapFactory.decodeFile(path, options),path);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_finish:
                submitRegister();
                break;
            case R.id.text_nick_name:
                nickNameEdit.setCursorVisible(true);
                break;
            case R.id.register_head_photo:
                openContextMenu(headPhoto);
                break;
            case R.id.text_birth_layout:
                InputMethodManager manager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before the wheel opens so it does not cover it.
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                nickNameEdit.setCursorVisible(false);
                // This activity is passed as the listener, and its onTimeChanged writes the chosen
                // date into birthText.
                new TimeWheelMain(context,findViewById(R.id.slidingMenu), R.id.text_birth, 1, this, getString(R.string.register_set_birth)).show();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Without external storage neither source is offered; true is returned in every case, so
        // the selection is always consumed.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.show(this.context, getString(R.string.alert_no_sdcard));
        } else {
            // Ids 0 and 1 match the camera and gallery items added in onCreateContextMenu.
            switch (item.getItemId()) {
                case 0:
                    this.registerDataAccess.getHeaderFromCamera();
                    break;
                case 1:
                    this.registerDataAccess.getHeaderFromGallery();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_slide_main);
        // Pushed here and removed in onDestroy.
        this.activityTracker.push(this); 
        this.context = this;
        this.connectionBus = ServiceManager.getInstance(context).getErrorReporter();
        this.userInfoStore = ServiceManager.getInstance(context).getAccountManager();
        // May be null; handler case 13 dispatches "login_success" only when it is not.
        this.token = getIntent().getStringExtra("token");
        this.notFillText = getString(R.string.text_not_fill);
        initView();
        initListener();
        // Must follow initView, because it writes into the views initView looks up.
        showUserInfo();
        // Created after the views exist; onActivityResult checks it for null before use.
        this.registerDataAccess = new RegisterDataAccess(this);
        this.registerDataAccess.setUiHandler(this.uiHandler);
        this.registerDataAccess.setActivity(this);
        this.appData = new AppDataAccess(this.context);
        
    }

    /**
     * A weak reference lets pending messages outlive the activity without holding it; onDestroy
     * clears it so late messages are dropped at the null check.
     */
    static class RegisterHandler extends Handler {
        WeakReference<PrefectRegister> activityRef; 
        public RegisterHandler(PrefectRegister activity) {
            this.activityRef = new WeakReference<PrefectRegister>(activity);
        }
        public void clearActivity() {
            if (this.activityRef != null) {
                this.activityRef.clear();
            }
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (this.activityRef.get() == null) {
                return;
            }
            switch (message.what) {
                case 11:
                    String status = message.obj.toString();
                    this.activityRef.get().showTypeOneTip(status);
                    break;
                // Sent by onEvent on a connection error; it also closes any waiting dialog.
                case -1:
                    ToastUtils.showWithIcon(this.activityRef.get(), R.drawable.icon_tip_toast_net_error, this.activityRef.get().getString(R.string.tip_toast_net_error));
                    CommonUtils.dismissDialog(this.activityRef.get(), 201);
                    break;
                case 13:
                    CommonUtils.dismissDialog(this.activityRef.get(), 201);
                    String statusTwoInfo = message.obj.toString();
                    try {
                        JSONObject status2 = new JSONObject(statusTwoInfo);
                        // Status 1 stores the returned avatar URL and missingFields, sends the
                        // login event and location update only when a token exists, and finishes.
                        // Otherwise statusDetail is shown if present.
                        if (status2.has("status")
                                && status2.getInt("status") == 1) { // 修改头像完成
                            UserInfo user = this.activityRef.get().userInfoStore.getCurrentUser();
                            user.avatar = JsonUtils.getString(status2, "url");
                            String missingFields = JsonUtils.getString(status2, "missingFields");
                            user.missingFields = missingFields;
                            this.activityRef.get().userInfoStore.setCurrentUser(user);
                            if (this.activityRef.get().token != null) {
                                // Here the sender passed to dispatch is the handler, not the
                                // activity.
                                ServiceManager.getInstance(this.activityRef.get().context).getErrorReporter().dispatch(this, "login_success");
                                this.activityRef.get().updateLocation(this.activityRef.get().context);
                            }
                            this.activityRef.get().finish();
                        }else if (status2.has("statusDetail")) {
                            ToastUtils.show(this.activityRef.get(), status2.getString("statusDetail"));
                        }
                        
                    } catch (Exception e) {
                        this.activityRef.get().logger.error("upload head img ", e);
                    }
                    break;
            }
        }
    }

    /**
     * Both items use group 0 and order 0; their ids 0 and 1 are what onContextItemSelected
     * switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.register_choose_headpic));
        menu.add(0, 0, 0, getResources().getString(R.string.upload_photo_from_camera)).setIcon(R.drawable.icon_camera);
        menu.add(0, 1, 0, getResources().getString(R.string.upload_photo_from_gallery)).setIcon(R.drawable.icon_local_pic);
    }

    /**
     * Managed dialogs: 201 is the waiting spinner and 208 is the exit-or-continue prompt; each is
     * built on its first showDialog and reused afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dialog;
        switch (dialogID) {
            case 201:
                dialog = new DialogWaiting(this.context,R.style.DialogWaiting);
                return dialog;
            case 208:
                dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.tip_dialog_prefect_register)
                .setNegativeButton(R.string.text_button_exit_app, new PrefectRegisterExitListener(this))
                .setPositiveButton(R.string.text_button_continue_prefect, new PrefectRegisterDismissListener(this))
                .create();
                return dialog;
            default:
                dialog = super.onCreateDialog(dialogID);
                return dialog;
        }
    }

    @Override
    protected void onDestroy() {
        if (this.headBitmap != null) {
            this.headBitmap.recycle();
        }
        if (this.uiHandler != null) {
            this.uiHandler.clearActivity();
            this.uiHandler = null;
        }
        this.headBitmap = null;
        this.registerItem = null;
        // The map is emptied rather than nulled; onRestoreInstanceState may replace it.
        this.conditionMap.clear();
        this.sexPopup = null;
        this.activityTracker.remove(this);
        super.onDestroy();
    }

    // 监听手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 shows the exit dialog once per press, not once per auto-repeat;
        // the key is then consumed so the dialog decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            showDialog(208);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Together with onResume, this limits connection-error events to the time the activity is in
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.connectionBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HashMap<Integer, OptionCell> restoredMap = (HashMap<Integer, OptionCell>) savedInstanceState.get("conditionMap");
        // the map is not written by onSaveInstanceState, so keep a usable one
        this.conditionMap = restoredMap != null ? restoredMap : new HashMap<Integer, OptionCell>();
        // The bitmap, token and item come back from the keys onSaveInstanceState writes.
        this.headBitmap = (Bitmap) savedInstanceState.getParcelable("headBm");
        this.token = savedInstanceState.getString("token");
        this.registerItem = (RegisterItem) savedInstanceState.getParcelable("regItem");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.connectionBus.addListener(this,"com.cyvaza.date.http.ConnectionError");
    }

    /**
     * Saves only the photo, the request item and the token.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("headBm", this.headBitmap);
        outState.putParcelable("regItem", this.registerItem);
        outState.putString("token", this.token);
    }

    @Override
    public void onTimeChanged(int state, String str) {
        this.birthText.setText(str);
    }

}

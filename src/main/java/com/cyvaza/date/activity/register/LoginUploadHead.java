/*
 * Lets a logged-in user whose account still lacks a nickname, an avatar, or both, supply them.
 * onCreate reads the missing-fields string from the current user and hides one hint view; when
 * both fields are listed it sets typeThree. Submitting sends the nickname through
 * RegisterDataAccess, and when both were missing, showTypeOneTip starts the head upload after a
 * successful nickname reply. The avatar-only case uploads directly. Head photos come from camera
 * or gallery through a context menu, pass through a crop activity, and are checked and prepared in
 * onCroppedImage. Cancel and back both drop the socket and turn off auto login.
 */
package com.cyvaza.date.activity.register;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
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
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.BitmapUtils;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.File;

import org.json.JSONObject;

public class LoginUploadHead extends BaseActivity implements View.OnClickListener,
        EventListener {

    protected UserManager userService;
    protected EventBus eventBus;
    protected RegisterDataAccess dataAccess;
    protected RegisterItem registerItem;
    protected Context context;

    protected LogSink logger = LoggerFactory.getLogger(getClass());
    protected Bitmap headBitmap = null;

    protected String missingFields = "";
    protected boolean typeThree = false;
    protected boolean submitNormal = false;

    protected View unpassNickView;
    protected View unpassPicView;
    protected EditText nicknameInput;
    protected ImageView headPhotoView;
    protected Button cancelButton;
    protected Button submitButton;

    protected Handler uiHandler = new LoginUploadHeadHandler(this);

    /**
     * Hides at most one hint: the nickname hint when nickName is absent from the string, otherwise
     * the picture hint when avatar is absent. Matching is by substring on the raw string.
     */
    private void checkMissingFields() {

        if (!missingFields.contains("nickName")) {
            unpassNickView.setVisibility(View.GONE);
        } else if (!missingFields.contains("avatar")) {
            unpassPicView.setVisibility(View.GONE);
        }

        if (missingFields.contains("nickName") && missingFields.contains("avatar")) {
            typeThree = true;
        }
    }

    /**
     * Picks a path from typeThree first, then the nickname, then the avatar. When neither name
     * appears, nothing is sent. An empty nickname or a missing head bitmap only shows a toast. The
     * nickname is not trimmed, so a nickname of spaces passes the empty check.
     */
    private void submitVerification() {

        String nickName;
        if (typeThree) {// 两项未通过
            nickName = nicknameInput.getText().toString();
            if (nickName.equals("")) {
                ToastUtils.showToast(context, getString(R.string.register_please_input_nick));
            } else {
                if (headBitmap == null) {
                    ToastUtils.showToast(context, getString(R.string.register_please_upload_pic));
                } else {
                    // A new RegisterItem is built on each submit, with only nickname set.
                    registerItem = new RegisterItem();
                    registerItem.nickname = nickName;
                    // The waiting dialog opens before the request; showTypeOneTip closes it on
                    // every outcome except the success that goes on to the head upload.
                    showDialog(205);

                    // 先提交昵称,成功后再上传头像
                    dataAccess.setRegItem(registerItem);
                    dataAccess.prefectRegister();
                }
            }
            // 一项未通过统一到一处
        } else if (missingFields.contains("nickName")) {
            nickName = nicknameInput.getText().toString();
            if (nickName.equals("")) {
                ToastUtils.showToast(context, getString(R.string.register_please_input_nick));
            } else {

                registerItem = new RegisterItem();
                registerItem.nickname = nickName;
                // Same request as the both-missing path, but success here ends the activity
                // instead of uploading.
                showDialog(205);

                dataAccess.setRegItem(registerItem);
                dataAccess.prefectRegister();// 网络请求,提交昵称
            }
        } else if (missingFields.contains("avatar")) {// 另一项未通过,至图片未通过
            if (headBitmap == null) {
                ToastUtils.showToast(context, getString(R.string.register_please_upload_pic));
            } else {
                uploadHead();// 图片不为空,则上传图片
            }
        }
    }

    /**
     * Callers reach this only with a non-null headBitmap. The dialog is shown again, which is
     * harmless if it is already open.
     */
    private void uploadHead() {

        showDialog(205);
        dataAccess.setHeadBm(headBitmap);
        dataAccess.uploadHeadPic("0");
    }



    // 返回裁剪之后的头像图片
    public void onCroppedImage(Bitmap image, String path) {

        // The bitmap checked here is the decoded one, so a sample size above 1 in onActivityResult
        // can push a large file below the limit.
        if (image == null) {
            ToastUtils.showToast(context, getString(R.string.upload_photo_pick_failed));
        } else {
            // 从相册中获得的图片大小要在110*135之上
            if (!isImageLargeEnough(image)) {
                ToastUtils.showToast(context, getString(R.string.upload_error_img_too_small));
            } else {
                // The bitmap from the two BitmapUtils steps, with target 220 by 270 and corner
                // value 5, is both the one shown and the one later uploaded.
                image = BitmapUtils.centerCropScale(image, 220, 270);
                image = BitmapUtils.toRoundedCorners(image, 5.0F);
                headPhotoView.setImageBitmap(image);
                headBitmap = image;
            }
        }
    }

    @Override
    public void onEvent(Object sender, String eventType) {

        // Only the connection-error type is registered in onResume; it becomes an empty message -1
        // on uiHandler.
        if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
            uiHandler.sendEmptyMessage(-1);
        }
    }

    // 提交昵称,输入昵称
    protected void showTypeOneTip(String info) {// 每项都有提交的网络请求

        // Status 1 means success, and the reply's missingFields then replaces the stored user's
        // value. A parse error or any exception thrown in the branches closes the dialog and is
        // only logged, with no toast.
        JSONObject obj = null;
        UserInfo userInfo;

        try {
            obj = new JSONObject(info);

            if (obj.has("status") && obj.getInt("status") == 1) {// 状态判断
                userInfo = userService.getCurrentUser();
                userInfo.missingFields = JsonUtils.getStringField(obj, "missingFields");
                userService.setCurrentUser(userInfo);

                // With both fields missing, the nickname reply is only the first step: the dialog
                // stays open while the head upload runs.
                if (typeThree) {// 昵称已提交,继续上传头像
                    uploadHead();
                } else {
                    CommonUtils.dismissDialog(LoginUploadHead.this, 205);
                    ToastUtils.showToastWithIcon(context, R.drawable.icon_handle_ok,
                            getString(R.string.toast_submit_suc));

                    submitNormal = true;

                    // login_success goes out on the same reporter that this activity uses as its
                    // event bus.
                    ServiceManager.getInstance(context).getErrorReporter()
                                  .dispatch(this, "login_success");

                    finish();
                }

            } else {
                // A missing or non-1 status closes the dialog, shows statusDetail if present, and
                // keeps the screen open for another try.
                CommonUtils.dismissDialog(LoginUploadHead.this, 205);
                if (obj.has("statusDetail")) {
                    ToastUtils.show(context, obj.getString("statusDetail"));
                }
            }
        } catch (Exception e) {
            CommonUtils.dismissDialog(LoginUploadHead.this, 205);
            logger.error("parse VerifyUnPass info ", e);
        }
    }

    /**
     * Example: 110x135 passes, while 109x200 fails on width.
     */
    protected boolean isImageLargeEnough(Bitmap image) {
        return image.getWidth() >= 110 && image.getHeight() >= 135;
    }

    // 打开裁剪界面
    protected void showTypeTwoTip(String path) {
        // Request code 2000 routes the crop result back into onActivityResult.
        Intent intent = new Intent(context, ImageFilterCropActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void initView() {
        unpassNickView = findViewById(R.id.view_unpass_nick);
        unpassPicView = findViewById(R.id.view_unpass_pic);
        nicknameInput = (EditText) findViewById(R.id.text_nickname);
        headPhotoView = (ImageView) findViewById(R.id.verify_head_photo);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        submitButton = (Button) findViewById(R.id.button_submit);
        registerForContextMenu(headPhotoView);
    }

    @Override
    protected void initListener() {
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        headPhotoView.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These result codes are checked before the request code, so they toast whichever screen
        // returned them.
        if (resultCode == 1003) {
            ToastUtils.showToast(context, getString(R.string.upload_error_img_too_small));
        } else if (resultCode == 1002) {
            ToastUtils.showToast(context, getString(R.string.upload_photo_pick_failed));
        } else {
            if (dataAccess == null) {
                return;
            }

            // 头像选择的切图
            File file = dataAccess.onActivityResult(requestCode, resultCode, data);
            // When dataAccess turns the result into a file, its path goes to the crop screen,
            // whose result returns here with request code 2000.
            if (file != null) {
                showTypeTwoTip(file.getAbsolutePath());
            }

            // The crop screen passes the cropped file's path in the path extra. Decoding uses a
            // sample size from ImageUtils, and onCroppedImage then checks the result.
            if (requestCode == 2000) {
                if (data != null && data.getExtras() != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    String path = data.getStringExtra("path");
                    opts.inSampleSize = ImageUtils.getSampleSize(path);
                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    onCroppedImage(bitmap, path);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: the socket is disconnected and auto login is switched off, so
        // the next start does not log in silently.
        super.onBackPressed();
        ServiceManager.getInstance(getApplicationContext()).getSocketManager().disconnect();
        AppPreferences.setAutoLogin(context, false);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_cancel) {
            ServiceManager.getInstance(getApplicationContext()).getSocketManager().disconnect();
            AppPreferences.setAutoLogin(context, false);

            finish();
        } else if (v.getId() == R.id.button_submit) {
            submitVerification();
        } else if (v.getId() == R.id.verify_head_photo) {
            // Opens the menu registered for this view in initView.
            openContextMenu(v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Camera and gallery both need external storage, so without it only a toast shows. Item
        // ids 0 and 1 match those added in onCreateContextMenu, and true is always returned.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.showToast(context, getString(R.string.alert_no_sdcard));
        } else {
            switch (item.getItemId()) {
                case 0:
                    dataAccess.getHeaderFromCamera();
                    break;
                case 1:
                    dataAccess.getHeaderFromGallery();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window shrinks when the soft keyboard opens, which keeps the nickname field and
        // buttons reachable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_login_upload_head);
        // context must be set before the services and dataAccess below, which are built from it,
        // and before any toast.
        context = this;
        userService = ServiceManager.getInstance(context).getAccountManager();
        // The error reporter serves as the event bus for connection errors here and for
        // login_success in showTypeOneTip.
        eventBus = ServiceManager.getInstance(context).getErrorReporter();

        dataAccess = new RegisterDataAccess(this);
        // dataAccess gets the handler and activity before any request can start.
        dataAccess.setUiHandler(uiHandler);
        dataAccess.setActivity(this);

        UserInfo info = userService.getCurrentUser();
        // checkMissingFields must run after initView, since it changes the hint views that
        // initView looks up.
        missingFields = info.missingFields;
        initView();
        initListener();
        checkMissingFields();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // title
        menu.setHeaderTitle(this.getResources().getString(R.string.register_choose_headpic));

        // Id 0 is camera and id 1 is gallery; onContextItemSelected switches on these ids.
        MenuItem item = menu.add(0,
                0, 0, this.getResources()
                          .getString(R.string.upload_photo_from_camera));

        item.setIcon(R.drawable.icon_camera);

        item = menu.add(0,
                1, 0, this.getResources().getString(
                        R.string.upload_photo_from_gallery
                ));
        item.setIcon(R.drawable.icon_local_pic);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 205 is built here: the waiting dialog that every submit path opens.
        switch (id) {
            case 205:
                DialogWaiting dialogWaiting = new DialogWaiting(context, R.style.DialogWaiting);
                dialogWaiting.setWaitingTextContent(R.string.dialog_submit_waiting);
                return dialogWaiting;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening runs only between onResume and onPause, so connection errors are not forwarded
        // while the screen is in the background.
        eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

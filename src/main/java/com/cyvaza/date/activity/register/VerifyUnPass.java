/*
 * Shows only the sections whose keys, "nickName" or "avatar", appear in the current user's
 * uncheckedFields, and lets the user resubmit them. The avatar comes from a context menu on the
 * head photo. dataAccess captures it from the camera or gallery, ImageFilterCropActivity crops it,
 * and onHeadPicked checks its size, scales it and rounds its corners. Submitting sends the
 * nickname through dataAccess.prefectRegister or the bitmap through uploadHeadPic; when both are
 * pending, the nickname goes first and the bitmap follows. Replies come back as messages on
 * uiHandler, which VerifyUnPassHandler routes. Connection-error events arrive only between
 * onResume and onPause and become message -1.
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
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.File;

import org.json.JSONObject;

public class VerifyUnPass extends BaseActivity implements View.OnClickListener, EventListener {

	protected EditText nicknameEdit;
	protected ImageView headPhoto;
	protected Button cancelButton;
	protected Button submitButton;

	/**
	 * getClass() names the runtime class, so a subclass logs under its own name.
	 */
	protected LogSink logger = LoggerFactory.getLogger(getClass());

	protected UserManager userService;
	protected EventBus eventService;
	protected RegisterDataAccess dataAccess;
	protected RegisterItem registerItem;
	protected View nickLayout;
	protected View picLayout;

	/**
	 * Created during construction, so the handler binds to the looper of the thread that builds
	 * the activity.
	 */
	protected Handler uiHandler = new VerifyUnPassHandler(this);
	protected Context context;
	/**
	 * Holds the cropped, rounded avatar. It stays null until onHeadPicked accepts an image, and
	 * submit checks that.
	 */
	protected Bitmap headBitmap = null;

	/**
	 * Filled from uncheckedFields in onCreate; all field checks below are substring tests on this
	 * string.
	 */
	protected String missingFields = "";

	/**
	 * True only when both "nickName" and "avatar" are pending; it makes showTypeOneTip chain the
	 * avatar upload after the nickname reply.
	 */
	protected boolean showBoth = false;
	protected boolean success = false;

	private void applyMissingFields() {
		// If "nickName" is absent, the nickname section is hidden and the picture section stays
		// visible. Otherwise the picture section is hidden only if "avatar" is absent. Example:
		// "avatar" alone shows only the picture section.
		if(!missingFields.contains("nickName")){
			nickLayout.setVisibility(View.GONE);
		}else{
			if(!missingFields.contains("avatar")){
				picLayout.setVisibility(View.GONE);
			}
		}
		
		if (missingFields.contains("nickName") && missingFields.contains("avatar")){
			showBoth = true;
		}
	}

	/**
	 * Chooses the request from showBoth and missingFields. If a required input is empty, it toasts
	 * and sends nothing.
	 */
	private void submitRegister() {

		// With both pending, the nickname and the bitmap must both be present before anything is
		// sent, though only the nickname goes out here. The upload follows from showTypeOneTip.
		if (showBoth) {
			String nickname = nicknameEdit.getText().toString();

			// The text is compared untrimmed, so only a truly empty string is refused.
			if (nickname.equals("")) {
				ToastUtils.show(context, getString(R.string.register_please_input_nick));
				return;
			} else if (headBitmap == null) {
				ToastUtils.show(context, getString(R.string.register_please_upload_pic));
				return;
			} else {
				registerItem = new RegisterItem();
				registerItem.nickname = nickname;

				// The waiting dialog opens before the request so it covers the whole round trip;
				// the reply paths close it.
				showDialog(205);
				dataAccess.setRegItem(registerItem);
				dataAccess.prefectRegister();
			}
		} else if (missingFields.contains("nickName")) {
			String nickname = nicknameEdit.getText().toString();

			if (nickname.equals("")) {
				ToastUtils.show(context, getString(R.string.register_please_input_nick));
				return;
			} else {
				registerItem = new RegisterItem();
				registerItem.nickname = nickname;

				showDialog(205);
				dataAccess.setRegItem(registerItem);
				dataAccess.prefectRegister();
			}

		} else if (missingFields.contains("avatar")) {

			// Avatar only: a picture must have been picked, and then the upload starts directly.
			if (headBitmap == null) {
				ToastUtils.show(context, getString(R.string.register_please_upload_pic));
				return;
			}else{
				uploadHeadPic();
			}
		}
		
		
	}

	/**
	 * The bitmap is handed to dataAccess before the upload call, which sends it with argument "0".
	 */
	private void uploadHeadPic() {
		showDialog(205);
		dataAccess.setHeadBm(headBitmap);
		dataAccess.uploadHeadPic("0");
	}

	/**
	 * Takes the decoded crop result. A null bitmap means decoding failed, and an image under the
	 * minimum size is refused; both show a toast and keep the previous headBitmap.
	 */
	public void onHeadPicked(Bitmap bitmap, String path) {
		if (bitmap == null) {
			ToastUtils.show(context, getString(R.string.upload_photo_pick_failed));
			return;
		}
		if (!isHeadBigEnough(bitmap)) {
			ToastUtils.show(context, getString(R.string.upload_error_img_too_small));
			return;
		}
		
		// The bitmap is scaled to 220x270 with a centre crop, then given corners of radius 5. The
		// minimum size 110x135 is half of that in each dimension.
		Bitmap scaled = CommonUtils2.centerCropScale(bitmap, 220, 270);
		bitmap = CommonUtils2.toRoundedCorners(scaled, 5.0F);
		
		// The preview and the stored bitmap are the same rounded image, so what is submitted
		// matches what is shown.
		headPhoto.setImageBitmap(bitmap);
		headBitmap = bitmap;
		
	}



	@Override
	public void onEvent(Object sender, String eventName) {
		// Only the connection-error event is acted on. It is turned into message -1 so the dialog
		// and toast work runs on the handler's thread.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError"))
			uiHandler.sendEmptyMessage(-1);
	}

	/**
	 * Parses the nickname reply. On status 1 the returned missingFields is stored on the current
	 * user. When both fields are pending, the dialog stays open and the avatar upload starts
	 * instead of finishing. Another status closes the dialog and shows statusDetail. A parse
	 * failure closes the dialog and logs the error.
	 */
	protected void showTypeOneTip(String success2) {
		try {
			JSONObject json = new JSONObject(success2);
			if (json.has("status")) {
				int status = json.getInt("status");
				if (status == 1) {
					UserInfo userInfo = userService.getCurrentUser();
					// optString is used, so a reply without "missingFields" still updates the
					// user.
					userInfo.missingFields = JsonUtils.optString(json,"missingFields");
					userService.setCurrentUser(userInfo);

					// With both fields pending the waiting dialog stays up and the upload reuses
					// it; VerifyUnPassHandler message 13 then finishes or closes it.
					if (showBoth) {
						uploadHeadPic();
					} else {
                        CommonUtils.dismissDialog(VerifyUnPass.this, 205);
						ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, getString(R.string.toast_submit_suc));
						success = true;
						ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "login_success");
						finish();
					}
				} else {
					CommonUtils.dismissDialog(VerifyUnPass.this, 205);
					if (json.has("statusDetail")) {
						ToastUtils.show(context, json.getString("statusDetail"));
					}
				}
			}
		} catch (Exception e) {
            CommonUtils.dismissDialog(VerifyUnPass.this, 205);
			logger.error("parse VerifyUnPass info ", e);
		}

	}

	/**
	 * Both bounds are inclusive: 110x135 passes, but 109x200 fails on width.
	 */
	protected boolean isHeadBigEnough(Bitmap bitmap) {
		return bitmap.getWidth() >= 110 && bitmap.getHeight() >= 135;
	}

	/**
	 * The crop screen gets the image path and reports back under request code 2000, which
	 * onActivityResult decodes.
	 */
	protected void showTypeTwoTip(String path) {
		Intent intent = new Intent(context, ImageFilterCropActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 2000);
	}

	@Override
	public void initView() {
		nickLayout = findViewById(R.id.view_unpass_nick);
		picLayout = findViewById(R.id.view_unpass_pic);
		nicknameEdit = (EditText) findViewById(R.id.text_nickname);
		headPhoto = (ImageView) findViewById(R.id.verify_head_photo);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		submitButton = (Button) findViewById(R.id.button_submit);

		// The head photo is registered for a context menu here because onClick opens that menu
		// when the photo is tapped.
		registerForContextMenu(headPhoto);
	}

	@Override
	protected void initListener() {
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		headPhoto.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1003 and 1002 are handled before anything else: 1003 means the image was
		// too small, 1002 means the pick failed.
		if (resultCode == 1003) {
			ToastUtils.show(context, getString(R.string.upload_error_img_too_small));
			return;
		} else if (resultCode == 1002) {
			ToastUtils.show(context, getString(R.string.upload_photo_pick_failed));
			return;
		} else {
			// A non-null File from dataAccess is a fresh capture or gallery pick, and it is sent
			// on to the crop screen.
			if (dataAccess != null) {
				File f = dataAccess.onActivityResult(requestCode, resultCode,
						data);
				if (f != null) {
					showTypeTwoTip(f.getAbsolutePath());
				}

				// The crop screen's reply carries a "path" extra. The file is decoded with a
				// sample size from ImageUtils to limit memory, then checked in onHeadPicked.
				if (requestCode == 2000 && data != null && data.getExtras() != null) {
					String path = data.getStringExtra("path");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = ImageUtils.getSampleSize(path);
					Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
					onHeadPicked(bitmap, path);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving by Back does the same as Cancel: the socket stops and auto-login is turned off.
		super.onBackPressed();

		ServiceManager.getInstance(getApplicationContext()).getSocketManager()
				.stop();

		AppPreferences.setAutoLogin(context, false);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			ServiceManager.getInstance(getApplicationContext())
					.getSocketManager().stop();

			AppPreferences.setAutoLogin(context, false);
			finish();
		} else if (v.getId() == R.id.button_submit) {
			submitRegister();
		} else if (v.getId() == R.id.verify_head_photo) {
			openContextMenu(v);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Without mounted external storage, neither source is started and a toast is shown
		// instead.
		if (!StorageUtils.isExternalStorageMounted()) {
			ToastUtils.show(context, getString(R.string.alert_no_sdcard));
		} else {
			// Item ids 0 and 1 match the camera and gallery entries added in onCreateContextMenu.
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
		// Always returns true, so the selection counts as handled even when nothing was started.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_vertify_unpass);
		// context has to be set before the services, dataAccess and the views use it.
		context = this;
		userService = ServiceManager.getInstance(context).getAccountManager();
		eventService = ServiceManager.getInstance(context).getErrorReporter();

		// dataAccess gets uiHandler so its replies arrive as the messages VerifyUnPassHandler
		// handles.
		dataAccess = new RegisterDataAccess(this);
		dataAccess.setUiHandler(uiHandler);
		dataAccess.setActivity(this);
		

		missingFields = userService.getCurrentUser().uncheckedFields;
		
		// initView must run before initListener and applyMissingFields, because both use the views
		// it looks up.
		initView();
		initListener();
		applyMissingFields();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(
				R.string.register_choose_headpic));
		// The item ids given here are the ones onContextItemSelected switches on.
		MenuItem miCamera = menu.add(0, 0, 0, getResources().getString(
				R.string.upload_photo_from_camera));
		miCamera.setIcon(R.drawable.icon_camera);
		MenuItem miGallery = menu.add(0, 1, 0, getResources().getString(
				R.string.upload_photo_from_gallery));
		miGallery.setIcon(R.drawable.icon_local_pic);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 205 builds the waiting dialog that submit shows and the reply paths dismiss; other
		// ids go to the base class.
		case 205:
			DialogWaiting waiting = new DialogWaiting(context,
					R.style.DialogWaiting);
			waiting.setWaitingTextContent(R.string.dialog_submit_waiting);
			dialog = waiting;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unsubscribing here matches the subscription in onResume, so connection errors only reach
		// this screen while it is in the foreground.
		eventService.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventService.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}

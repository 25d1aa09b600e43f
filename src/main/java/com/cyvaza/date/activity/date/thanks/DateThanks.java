/*
 * Lets the user take or choose a photo, shows it scaled and upright, and uploads it as a thanks
 * for the activity named by the intent extras activeType and activeId. onCreate builds a
 * ThanksRequest and a ThanksPresenter wired to the handler; the upload button's context menu or a
 * plain click starts the camera or gallery, and onActivityResult resolves the picked file through
 * resolvePickedImagePath and decodes it. The send button starts ThanksPhotoUploadThread behind a
 * waiting dialog, and showTypeTwoTip handles the server's JSON reply. Every back path goes through
 * confirmExit, and connection errors reach the handler only between onResume and onPause.
 */
package com.cyvaza.date.activity.date.thanks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.StorageUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DateThanks extends BaseActivity implements View.OnClickListener, EventListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_ID_WAITING = 201;
	private static final int DIALOG_ID_THANK_SUBMIT = 205;
	private static final int DIALOG_ID_CONFIRM_EXIT = 226;

	/**
	 * Request codes given to startActivityForResult and matched again in resolvePickedImagePath.
	 */
	private static final int REQUEST_FROM_CAMERA = 1008;
	private static final int REQUEST_FROM_ALBUM = 1009;
	/**
	 * Result codes that onActivityResult tests before it tries to resolve a picked path.
	 */
	private static final int RESULT_PICK_FAILED = 1002;
	private static final int RESULT_SIZE_TOO_SMALL = 1003;
	private static final int RESULT_THANKS_FINISHED = 3002;

	Context context;

	private Bitmap photoBitmap;

	private Button uploadPhotoButton;
	private Button previewPhotoButton;

	private ImageView photoView;
	private ImageView backButton;
	private Button doButton;

	private static File tempPhotoFile;

	private String activeId;
	private String activeType;
	/**
	 * Set once a picked image resolves; a non-empty value makes confirmExit ask first, and preview
	 * needs it non-null.
	 */
	private String photoPath;
	/**
	 * Set in onCreate to the photoAppData folder on external storage; camera and gallery both
	 * write the same "temp" file there, so each new pick overwrites the last.
	 */
	private String storageDir;

	ThanksPresenter photoUploader;
	ThanksRequest activeInfo;
	
	/**
	 * Pushed in onCreate and removed in onDestroy.
	 */
	private ActivityStack eventManager = ActivityStack.getInstance((Context) this);
	/**
	 * Turns true only on a status 1 reply and is sent back as the "isHavedThank" extra.
	 */
	private boolean hasThanked = false;

	/**
	 * Receives message -1 on connection errors and is also given to photoUploader.
	 */
	private Handler handler = new DateThanksHandler(this);

	/**
	 * A null bitmap (no photo picked, or decoding failed) only shows a failure toast; otherwise
	 * the submit dialog opens, to be dismissed by showTypeTwoTip, and the upload runs on its own
	 * thread.
	 */
	private void uploadBitmap(Bitmap bitmap) {
		if(bitmap == null){
			ToastUtils.showToast(context, getString(R.string.toast_photo_upload_failed));
			return;
		}
		showDialog(DIALOG_ID_THANK_SUBMIT);
		ThanksPhotoUploadThread uploadThread = new ThanksPhotoUploadThread(this, bitmap);
		uploadThread.start();
	}

	/**
	 * The result code is RESULT_FIRST_USER + 3000, that is 1 + 3000 = 3001, the same code
	 * onActivityResult uses when a finished thanks is reported.
	 */
	final void returnResult() {
		Intent data = new Intent();
		data.putExtra("isHavedThank", hasThanked);
		setResult(Activity.RESULT_FIRST_USER+3000, data);
		finish();
	}

	/**
	 * Asks before leaving only when a photo has been picked; otherwise it returns at once with the
	 * current hasThanked.
	 */
	private void confirmExit() {
		if(!TextUtils.isEmpty(photoPath)){
			showDialog(DIALOG_ID_CONFIRM_EXIT);
		}else{
			returnResult();
		}
	}

	/**
	 * Returns null on a cancelled camera shot, an unknown request code, an unusable directory, a
	 * failed copy or any exception.
	 */
	public String resolvePickedImagePath(int requestCode, int resultCode, Intent data) {
		String path = null;
		try {
			if (requestCode == REQUEST_FROM_CAMERA
					&& resultCode == RESULT_OK) {
				// The camera wrote into tempPhotoFile through EXTRA_OUTPUT, so the path is that
				// file; it is rebuilt from storageDir, since the process may have been restarted.
				path = new File(storageDir, "temp").getAbsolutePath();
			} else if (requestCode == REQUEST_FROM_ALBUM
					&& showTypeOneTip(storageDir)) {
				// 临时文件名
				String tempPhotoName = "temp";
				// 确定临时文件路径
				String tempPhotoPath = storageDir + "/" + tempPhotoName;

				// The album branch does not test resultCode, so a cancelled pick with null data
				// throws here; the catch swallows it and the method returns null.
				Uri tempPhotoUri = data.getData();
				copyUriToFile(tempPhotoPath, tempPhotoUri);
				// copyUriToFile deletes the file when the copy fails, so a missing file leaves
				// path null.
				if (new File(tempPhotoPath).exists()) {
					path = tempPhotoPath;
				}
			}
		} catch (Exception e) {
			// ignored
		}

		return path;
	}

	@Override
	public void onEvent(Object o, String name) {
		// Only the connection-error event is handled; other names are ignored.
		if (name.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}
	
	public void copyUriToFile(String path, Uri uriFile) {
		// Checks the directory again, so nothing is written if it cannot be created.
		if (showTypeOneTip(storageDir)) {
			File osFolder = new File(path);
			InputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = context.getContentResolver().openInputStream(uriFile);
				fos = new FileOutputStream(osFolder);
				// Copies in 1 KB chunks; on an error the partial file is deleted, and both streams
				// are closed in every case.
				byte[] b = new byte[1024];
				int len;
				while ((len = fis.read(b)) != -1) {
					fos.write(b, 0, len);
				}
			} catch (FileNotFoundException e) {
				logger.error("FileNotFoundException", e);
				osFolder.delete();
			} catch (IOException e) {
				logger.error("IOException", e);
				osFolder.delete();
			} finally {
				CommonUtils2.closeQuietly(fis);
				CommonUtils2.closeQuietly(fos);
			}
		}
	}

	// 目录不存在时创建，返回目录是否存在
	public boolean showTypeOneTip(String strPath) {
		// mkdirs' own result is ignored; the second exists() check decides the return value.
		File f = new File(strPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.exists();
	}

	/**
	 * 保存相片的返回结果
	 * 
	 * @param result
	 */
	protected void showTypeTwoTip(String result) {
		JSONObject jsonResult;
		// Dismissed first so the dialog closes on every outcome, parse failures included.
		dismissDialog(DIALOG_ID_THANK_SUBMIT);
		try {
			jsonResult = new JSONObject(result);
			// For example {"status":0,"statusDetail":"x"} only toasts x and keeps the screen open
			// for another try; a reply with neither a status of 1 nor statusDetail shows nothing.
			if (jsonResult.has("status") && jsonResult.getInt("status") == 1) {
				ToastUtils.showToast(context, this.getString(R.string.thanks_send_success));
				hasThanked = true;
				returnResult();
			} else if (jsonResult.has("statusDetail")) {
				String statusDetail = jsonResult.getString("statusDetail");
				ToastUtils.showToast(context, statusDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showToast(context, getString(R.string.toast_photo_upload_failed));
		}
	}

	@Override
	protected void initView() {
		// Called from onCreate after setContentView, so these lookups resolve.
		photoView = (ImageView) findViewById(R.id.iv_show_photo);
		uploadPhotoButton = (Button) findViewById(R.id.upload_private_photo);
		previewPhotoButton = (Button) findViewById(R.id.thanks_preview_photo);

		backButton = (ImageView) findViewById(R.id.button_back);
		doButton = (Button) findViewById(R.id.button_do);
		TextView title = (TextView) findViewById(R.id.text_title);

		title.setText(R.string.text_select_thanks_mode);
		doButton.setText(R.string.send);
	}

	@Override
	protected void initListener() {
		// A long press opens the camera/gallery menu; a plain click goes straight to the gallery
		// through onClick.
		registerForContextMenu(uploadPhotoButton);
		uploadPhotoButton.setOnClickListener(this);
		previewPhotoButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		doButton.setOnClickListener(this);
		photoView.setOnClickListener(this);
	}

	// 从相机拍摄图片
	public void takePhotoFromCamera() {
		if (showTypeOneTip(storageDir)) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			tempPhotoFile = null;
			// The camera writes its image to this file through EXTRA_OUTPUT, so the returned
			// intent's data is not used.
			tempPhotoFile = new File(storageDir, "temp");

			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempPhotoFile));
			startActivityForResult(cameraIntent,
					REQUEST_FROM_CAMERA);
		}
	}

	// 从相册图片
	public void pickPhotoFromGallery() {
		// Its result is handled by the REQUEST_FROM_ALBUM branch of resolvePickedImagePath.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent,
				REQUEST_FROM_ALBUM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 错误提示
		if (resultCode == RESULT_SIZE_TOO_SMALL) {
			// Error codes only show a toast and skip path resolution and super.
			ToastUtils.showToast(context, this.getString(R.string.upload_error_img_too_small));
		} else if (resultCode == RESULT_PICK_FAILED) {
			ToastUtils.showToast(context, getString(R.string.upload_photo_pick_failed));
		} else {
			// 结束
			if (resultCode == RESULT_THANKS_FINISHED) {
				boolean isHavedThank = data.getBooleanExtra("thankSuccess", false);
				if(isHavedThank){
					Intent result = new Intent();
					result.putExtra("isHavedThank", true);
					setResult(Activity.RESULT_FIRST_USER+3000, result);
					// finish() does not stop this method, so path resolution and super still run
					// afterwards.
					finish();
				}
			}

			// 确定当前操作的类型
			String path = resolvePickedImagePath(requestCode, resultCode, data);

			// 以本地方式缩放布局中的图片
			if (!TextUtils.isEmpty(path)) {
				photoPath = path;
				// Once a photo exists, the upload button is replaced by the preview button.
				uploadPhotoButton.setVisibility(View.GONE);
				previewPhotoButton.setVisibility(View.VISIBLE);
				// EXIF rotation is read from the file before decoding; the bitmap is scaled to the
				// screen size, then turned by that angle (for example 90) so the shown and
				// uploaded bitmap is upright.
				int rotateAngle = ImageUtils.getExifRotation(photoPath);
				photoBitmap = ImageUtils.decodeScaledBitmap(photoPath, screenWidth, screenHeight);
				if (rotateAngle != 0) {
					photoBitmap = ImageUtils.rotateBitmap(rotateAngle, photoBitmap);
				}
				photoView.setImageBitmap(photoBitmap);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View view) {
		// Both back views share confirmExit, tapping the photo reopens the gallery to replace it,
		// and button_do uploads the current photoBitmap.
		switch (view.getId()) {
		case R.id.rl_bt_back:
		case R.id.button_back: {
			confirmExit();
		}
			break;

		case R.id.upload_private_photo:
		case R.id.iv_show_photo:
			pickPhotoFromGallery();
			break;

		case R.id.button_do:
			uploadBitmap(photoBitmap);
			break;

		case R.id.thanks_preview_photo: {
			// Opened with startActivity, so no result comes back from the preview.
			if (photoPath != null) {
				Intent intent = new Intent(context, ExpressThanksResult.class);
				intent.putExtra("filePath", photoPath);
				intent.putExtra("thankType", "1");
				startActivity(intent);
			}
		}
			break;

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// storageDir lives on external storage, so neither source is started without it; the
		// method returns true in every case, consuming the selection.
		if (!StorageUtils.isExternalStorageMounted()) {
			ToastUtils.showToast(context, getString(R.string.alert_no_sdcard));
		} else {
			switch (item.getItemId()) {
			// Item ids 0 and 1 must match the ids added in onCreateContextMenu.
			case 0: {
				takePhotoFromCamera();
			}
				break;
			case 1: {
				pickPhotoFromGallery();
			}
				break;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventManager.push(this);
		this.context = this;
		setContentView(R.layout.activity_date_thanks);
		activeInfo = new ThanksRequest();
		Intent intent = getIntent();
		activeType = intent.getStringExtra("activeType");
		activeId = intent.getStringExtra("activeId");
		activeInfo.setActiveType(activeType);
		activeInfo.setActiveId(activeId);

		// Computed here, before any camera or gallery request can be made.
		storageDir = Environment.getExternalStorageDirectory()
				+ "/photoAppData";

		photoUploader = new ThanksPresenter(context);
		// The presenter gets both the handler and this activity.
		photoUploader.setHandler(handler);
		photoUploader.setActivity(this);
		initView();
		initListener();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(this.getResources().getString(
				R.string.register_choose_headpic));
		// Id 0 is the camera and id 1 the gallery, as onContextItemSelected expects.
		menu.add(0, 0, 0,
				this.getResources()
						.getString(R.string.upload_photo_from_camera))
				.setIcon(R.drawable.icon_camera);
		menu.add(0, 1, 0,
				this.getResources()
						.getString(R.string.upload_photo_from_gallery))
				.setIcon(R.drawable.icon_local_pic);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are built once per id and reused by later showDialog calls.
		switch (id) {
		case DIALOG_ID_WAITING: {
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
		}
			break;
		case DIALOG_ID_THANK_SUBMIT: {
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			((DialogWaiting) dialog)
					.setWaitingTextContent(R.string.dialog_submit_waiting);
		}
			break;
		case DIALOG_ID_CONFIRM_EXIT: {
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.confirm_cancel_thanks)
					.setPositiveButton(R.string.text_button_giveup_thank,
							new DateThanksRetryListener(this))
					.setNegativeButton(R.string.text_button_not_giveup, null)
					.create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		eventManager.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so errors reach the handler only while this
		// screen is in the foreground.
		ServiceManager.getInstance(context)
		.getErrorReporter().unregister(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceManager.getInstance(context)
		.getErrorReporter().register(this,
				"com.cyvaza.date.http.ConnectionError");
	}

}

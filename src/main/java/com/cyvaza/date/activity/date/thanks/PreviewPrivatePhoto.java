/*
 * Shows a chosen photo and lets the user send it as a thank. The photo is decoded from
 * photoFilePath on every resume. Send encodes it as PNG bytes, marks the request as thank type "1"
 * and passes it to ThanksPresenter behind a waiting dialog. Preview opens ExpressThanksResult in
 * local mode with request code 3005, and a returned result code 3003 blocks further previews.
 * showTypeOneTip reads a JSON status reply, and on success the activity ends with result code 3002
 * and a thankSuccess extra.
 */
package com.cyvaza.date.activity.date.thanks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.utils.image.BitmapUtils2;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPrivatePhoto extends BaseActivity implements View.OnClickListener, EventListener {

	/**
	 * Error reporter used to subscribe to connection errors between onResume and onPause.
	 */
	protected EventBus dataService;
	protected Button previewButton;
	protected Button sendButton;
	protected Button backButton;
	protected Context context;
	protected ImageView previewImage;
	protected String photoFilePath;
	protected Bitmap previewBitmap;
	protected View previewView;
	private ThanksRequest thanksInfo;
	protected Button cancelButton;
	protected ThanksPresenter thanksRequester;
	/**
	 * Set once the preview screen returns result code 3003; afterwards Preview only shows a toast.
	 */
	protected boolean thankReturned = false;
	protected ActivityStack eventBus = ActivityStack.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks_preview_photo);
		eventBus.push(this);
		context = this;
		dataService = ServiceManager.getInstance(context).getErrorReporter();
		thanksInfo = new ThanksRequest();
		Intent intent = getIntent();
		photoFilePath = intent.getStringExtra("photoFilePath");
		thanksInfo.setActiveType(intent.getStringExtra("activeType"));
		thanksInfo.setActiveId(intent.getStringExtra("activeId"));
		thanksRequester = new ThanksPresenter(context);
		// handler is declared further down, but field initializers run at construction, so it is
		// already non-null here.
		thanksRequester.setHandler(handler);
		thanksRequester.setActivity(this);
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		previewImage = (ImageView) this.findViewById(R.id.iv_preview_photo);
		previewButton = (Button) this.findViewById(R.id.btn_preview);
		sendButton = (Button) this.findViewById(R.id.btn_send);
		backButton = (Button) this.findViewById(R.id.button_back);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		previewView = this.findViewById(R.id.id_preview);
	}

	@Override
	protected void initListener() {
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataService.addListener(this, "com.cyvaza.date.http.ConnectionError");
		FileInputStream photoStream = null;
		try {
			photoStream = new FileInputStream(new File(photoFilePath));
			// Decoded again on each resume, including after returning from the preview. If the
			// file is missing, the error is logged and previewBitmap keeps its previous value.
			previewBitmap = BitmapUtils2.decodeSampledBitmap(photoStream);
			previewImage.setImageBitmap(previewBitmap);
		} catch (FileNotFoundException e) {
			logger.error("parse bitmap for path : ", e);
		} finally {
			CommonUtils2.closeQuietly(photoStream);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dataService.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onDestroy() {
		eventBus.remove(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(Object target, String eventName) {
		// Connection errors are forwarded to the handler as empty message -1.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	private void uploadPhoto(Bitmap bitmap) {
		// A null bitmap, such as when the file could not be read on the first resume, only shows a
		// failure toast.
		if (bitmap == null) {
			ToastUtils.showToast(context, getString(R.string.toast_photo_upload_failed));
		} else {
			// Dialog 205 is the waiting spinner built in onCreateDialog.
			showDialog(205);
			thanksInfo.setPhoto(BitmapUtils2.toPngBytes(bitmap));
			thanksInfo.setThankType("1");
			thanksRequester.sendThanks(thanksInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			uploadPhoto(previewBitmap);
			break;
		case R.id.btn_preview:
			// Preview runs ExpressThanksResult with the local path and type "1", so that screen
			// shows the photo without downloading it.
			if(!thankReturned){
				Intent intent = new Intent(this, ExpressThanksResult.class);
				intent.putExtra("filePath", photoFilePath);
				intent.putExtra("thankType", "1");
				this.startActivityForResult(intent, 3005);
			}else{
				ToastUtils.showToast(context, getString(R.string.think_destroyed));
			}
			break;
		case R.id.btn_cancel:
			showDialog(226);
			break;
		case R.id.button_back:
			showDialog(226);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning request with result code 3003 marks the thank as returned; the request
		// code is not checked.
		if(resultCode == 3003){
			thankReturned = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 205:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		case 226:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Back, Cancel and the back button all open this dialog 226; OK runs
			// PreviewPrivatePhotoDismissListener, and Cancel only dismisses.
			DialogInterface.OnClickListener clickListener = new PreviewPrivatePhotoDismissListener(this);
			builder.setTitle(R.string.confirm_cancel_thanks).setPositiveButton(R.string.text_button_ok, clickListener)
					.setNegativeButton(R.string.text_button_cancel, null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		showDialog(226);
	}
	
	protected Handler handler = new PreviewPrivatePhotoHandler(this);

	protected void showTypeOneTip(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// Status 1 means success and ends the screen; otherwise statusDetail is shown if
			// present. A reply with neither shows nothing, and JSON that cannot be parsed is only
			// printed.
			if (json.has("status") && json.getInt("status") == 1) {
				ToastUtils.showToast(context,
						R.drawable.icon_handle_ok, getString(R.string.thanks_send_success));
				finishWithResult(true);
			} else if (json.has("statusDetail")) {
				ToastUtils.showToast(context, json.getString("statusDetail"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result code 3002 always carries the thankSuccess flag for the calling screen.
	 */
	void finishWithResult(boolean isSuccess) {
		Intent back = new Intent();
		back.putExtra("thankSuccess", isSuccess);
		setResult(3002, back);
		finish();
	}
}

/*
 * Edits the user's introduction. onCreate connects OwnerDataAccess to uiHandler, and initView
 * fills the editor from the "note_text" extra. Saving validates the trimmed text, shows waiting
 * dialog 201 and submits the text. showTypeOneTip parses the JSON reply: on success it updates the
 * cached user and finishes with result 3007, and otherwise it shows a keyword tip or an error
 * toast. Connection-error events become message -1 on uiHandler, but only between onResume and
 * onPause.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.rockerhieu.emojicon.EmojiconEditText;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OwnerModifyIntroduction extends BaseActivity implements
		View.OnClickListener, EventListener {
	protected LogSink log = LoggerFactory.getLogger(getClass());

	protected Context context;
	protected EventBus sessionManager;
	protected UserManager profileData;
	protected OwnerDataAccess dataAccess;

	protected Button saveButton;
	protected ImageView backButton;
	protected EditText introductionEdit;

	/**
	 * Receives the replies from dataAccess and the -1 connection-error message sent by onEvent.
	 */
	protected Handler uiHandler = new IntroductionHandler(this);

	private void saveIntroduction() {
		String introduction = introductionEdit.getText().toString().trim();
		// Text is checked after trimming, so input made only of whitespace counts as empty.
		if (introduction.equals("")) {
			ToastUtils.showToast(context, getString(R.string.toast_please_fill_introduction));
		} else if (introduction.length() > 1000) {
			ToastUtils.showToast(context, getString(R.string.toast_please_fill_introduction_max));
		} else {
			// Shows the waiting dialog that onCreateDialog builds for id 201 before the submission
			// starts.
			showDialog(201);
			dataAccess.submitIntroduction(introduction);
		}
	}

	private void showKeywordTip() {
		View dialogView = View.inflate(this, R.layout.dialog_register_tip_input_sex, null);
		Dialog dialog = new AlertDialog.Builder(this).create();

		// The dialog is shown before its window is changed. It is then resized to the screen width
		// minus 80 px (1000 px on a 1080 px screen) and given the inflated tip layout.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth - 80;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);

		View knowButton = dialogView.findViewById(R.id.bt_know);
		knowButton.setOnClickListener(new DismissDialogClickListener(this, dialog));

		TextView tipAboveText = (TextView) dialogView.findViewById(R.id.tv_above);
		tipAboveText.setText(R.string.keywords_tip_nickname);
	}

	@Override
	public void onEvent(Object sender, String message) {
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
	}

	protected void showTypeOneTip(String result) {
		try {
			JSONObject json = new JSONObject(result);

			// Status 1 is success. Status 8 carries a "statusMsg" object whose errorCode 22 opens
			// the keyword tip. Any other status shows "statusDetail".
			if (json.has("status") && json.getInt("status") == 1) {
				ToastUtils.showToast(context, R.drawable.icon_handle_ok, getString(R.string.toast_save_success));

				UserInfo profile = profileData.getCurrentUser();
				// The trimmed editor text is stored in both note fields and returned with result
				// code 3007 under "note".
				profile.shortNote = introductionEdit.getText().toString().trim();
				profile.langNote = introductionEdit.getText().toString().trim();
				profileData.setCurrentUser(profile);

				Intent result1 = new Intent();
				result1.putExtra("note", introductionEdit.getText().toString().trim());
				setResult(3007, result1);
				finish();

			} else if (json.has("status") && json.getInt("status") == 8) {
				JSONObject messageError = JsonUtils.getJsonObject(json, "statusMsg");
				int errorCounts = messageError.getInt("errorCode");

				if (errorCounts == 22) {
					showKeywordTip();
				} else {
					ToastUtils.showToast(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(messageError, "errorMsg"));
				}
			} else {
				ToastUtils.showToast(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(json, "statusDetail"));
			}
		} catch (Exception ex) {
			// A reply that cannot be parsed is only logged; no toast is shown.
			log.error("parse result is ", ex);
		}
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findViewById(R.id.button_back);
		saveButton = (Button) findViewById(R.id.button_do);

		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(R.string.center_owner_introduction);

		introductionEdit = (EmojiconEditText) findViewById(R.id.text_introduction);

		Intent intent = getIntent();
		String introduction = intent.getStringExtra("note_text");
		introductionEdit.setText(introduction);
		// The "note_text" extra must be non-null, because its length places the cursor at the end
		// of the text.
		introductionEdit.setSelection(introduction.length());
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.button_do:
			saveIntroduction();
			break;
		case R.id.rl_bt_back:
		// Both back views finish without saving and without setting a result.
		case R.id.button_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_owner_modify_introduction);

		context = this;
		sessionManager = ServiceManager.getInstance(context).getErrorReporter();
		profileData = ServiceManager.getInstance(context).getAccountManager();
		dataAccess = new OwnerDataAccess(context);
		dataAccess.setUiHandler(uiHandler);

		initView();
		initListener();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 201:
			return new DialogWaiting(context, R.style.DialogWaiting);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		sessionManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		sessionManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

}

/*
 * A screen for writing a short post with an optional single photo and an optional topic tag, then
 * publishing it; the text is counted against a 140-character limit. Network replies and connection
 * errors arrive as messages on ShareLifeHandler. That handler holds the activity weakly and
 * handles photo upload results, topic loading, publish results and the delayed close. Unsent text
 * and the topic position are kept in default SharedPreferences under keys prefixed with the
 * current user's id. initView restores them, and a successful publish or a back press with empty
 * text removes them. The photo path is: pick an image, crop it in ImageFilterCropActivity, decode
 * it, upload it, then fill slot 0 of photoCells.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.discovery.DiscoveryActivity;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.entity.register.RegisterDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.NoResponseParentPressButton;
import com.cyvaza.date.widget.topic.TopicEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;

/**
 * 分享生活功能类
 * 
 */
public class ShareLife extends BaseActivity implements View.OnClickListener,
		EventListener {

	/**
	 * Set to this in onCreate; dpToPx and the topic-limit toast read it.
	 */
	private Context context;
	/** 事件分发器 */
	private EventBus serviceEventBus;
	/** 用户管理 */
	UserManager accountService;
	/** 发布约会请求管理器 */
	protected DateRequester releaseController;
	/** 照片数据管理 */
	protected RegisterDataAccess dataAccess;
	/**
	 * Shows the uploaded photo in photoView after a successful upload.
	 */
	private ImageLoader imageLoader;

	/** 照片大小 */
	private int photoSize;

	/** 标题栏 */
	private TextView titleView;
	/** 发布按钮 */
	private Button releaseButton;
	/** 分享内容 */
	TopicEditText contentView;
	/** 字体个数 */
	TextView fontCountView;
	/** 分享的图片 */
	private ImageView photoView;
	/** 删除分享图片按钮 */
	NoResponseParentPressButton deletePhotoButton;

	/** 话题外层View */
	private LinearLayout topicLayout;
	/** 话题内容 */
	private TextView topicView;
	/** 话题类型 */
	private String topicIndicate = null;
	/**
	 * The topic text wrapped in '#' by parseTopic; it is inserted into the content when the topic
	 * view is tapped.
	 */
	String topicName = null;

	/**
	 * Index 0 is the photo slot: it holds either the add-photo placeholder or the uploaded photo.
	 * initView seeds it with a placeholder, and publishTrend receives the whole list.
	 */
	private List<PhotoCell> photoCells;

	/**
	 * Default preferences; they hold the per-user draft keys.
	 */
	SharedPreferences preferences;

	/** 消息接收handler */
	protected ShareLifeHandler handler = new ShareLifeHandler(this);

	/** 此处来源是否是分享生活 */
	private String source;

	/** 输入框监听 */
	TextWatcher textWatcher = new ShareLifeTextWatcher(this);

	/**
	 * 滤镜管理器的回调
	 */
	private FilterManager.FilterManagerDelegate filterDelegate = new FilterManagerListener(
			this);

	/** 是否已经发布成功 */
	public static boolean hasReleased = false;

	/**
	 * 静态类handler
	 * 
	 */
	static class ShareLifeHandler extends Handler {

		/**
		 * Held weakly so that queued messages do not keep a destroyed activity alive;
		 * handleMessage checks it before doing any work.
		 */
		WeakReference<ShareLife> lifeRef;

		public ShareLifeHandler(ShareLife activity) {
			lifeRef = new WeakReference(activity);
		}

		/**
		 * Called from onDestroy. After this call, every queued message, including the delayed 110,
		 * returns at the null check without touching the activity.
		 */
		public void release() {
			if (lifeRef != null) {
				lifeRef.clear();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 界面已销毁时不再处理
			if (lifeRef.get() == null) {
				return;
			}
			switch (msg.what) {
			// 网络连接异常
			case -1:
				lifeRef.get().dismissWaitingDialog();
				ToastUtils.showIconToast(
						lifeRef.get(),
						R.drawable.icon_tip_toast_net_error,
						lifeRef.get().getString(R.string.tip_toast_net_error));
				break;
			// 获取话题
			case 85:
				lifeRef.get().parseTopic(msg.obj.toString());
				break;
			// Posted 800 ms after a successful publish. It marks the discovery page for refresh,
			// broadcasts the forward event through the event bus and closes this screen.
			case 110:
				DiscoveryActivity.needRefresh = true;
				lifeRef.get().serviceEventBus.dispatch(
						this,
						"foward_discovery");
				lifeRef.get().finish();
				break;
			// 上传照片
			case 13:
				// The button is re-enabled here whatever the upload outcome; onActivityResult also
				// re-enables it when picking or cropping fails.
				lifeRef.get().releaseButton.setClickable(true);
				lifeRef.get().dismissWaitingDialog();
				String result = msg.obj.toString();
				try {
					// Status 1 means success. The reply must then carry fid and url; if either is
					// missing, getString throws and the catch block runs.
					JSONObject json = new JSONObject(result);
					if (json.has("status")
							&& json.getInt("status") == 1) {
						// 设置保存图片的列表
						if (lifeRef.get().photoCells == null) {
							lifeRef.get().photoCells = new ArrayList<PhotoCell>();
						}
						String fid = json.getString("fid");
						String photoUrl = json.getString("url");

						// Only slot 0 is written. initView always puts a placeholder there first,
						// so the list is not empty on this path.
						lifeRef.get().photoCells.get(0).url = photoUrl;
						lifeRef.get().photoCells.get(0).fid = fid;
						lifeRef.get().photoCells.get(0).isAdd = false;

						// 设置图片
						lifeRef.get().imageLoader.showImage(
								lifeRef.get().photoView,
								lifeRef.get().photoCells.get(0).url);

					} else if (json.has("statusMsg")) {
						ToastUtils.showToast(lifeRef.get(),
								json.getString("statusMsg"));
					}
				} catch (Exception e) {
					lifeRef.get().logger.error("parse upload head pic ", e);
					// 如果添加照片失败，则始终添加一个添加位置
					lifeRef.get().photoCells.add(lifeRef.get().createAddCell());
				}
				break;
			// 发布分享生活
			case 11:
				lifeRef.get().dismissWaitingDialog();
				String shareLifeResult = msg.obj.toString();
				try {
					// Status 1 is success, status 8 carries a structured error, and any other
					// reply may carry statusDetail.
					JSONObject json = new JSONObject(shareLifeResult);
					if (json.has("status")
							&& json.getInt("status") == 1) {

						// When the screen was opened with source "sharelife", result code 5001
						// with isPublish set to true tells the caller that the post went out.
						if (lifeRef.get().source != null
								&& lifeRef.get().source.equals("sharelife")) {
							Intent intent = new Intent();
							intent.putExtra("isPublish", true);
							lifeRef.get().setResult(5001, intent);
						}
						// 清除数据
						SharedPreferences.Editor saveEditor = lifeRef.get().preferences
								.edit();
						saveEditor.remove(lifeRef.get().accountService
								.getCurrentUser().userId
								+ "sharelife");
						saveEditor.remove(lifeRef.get().accountService
								.getCurrentUser().userId
								+ "isHasTopic");
						saveEditor.remove(lifeRef.get().accountService
								.getCurrentUser().userId
								+ "sharelifeTopic");
						saveEditor.remove(lifeRef.get().accountService
								.getCurrentUser().userId
								+ "sharelifeTopicStartPosition");
						// commit writes synchronously, so the draft keys are gone before the
						// delayed close 800 ms later.
						saveEditor.commit();
						// 如果带有图片，则通知刷新动态和照片墙
						if (lifeRef.get().photoCells.size() > 0
								&& !lifeRef.get().photoCells.get(0).isAdd) {
							// A post counts as having a photo when slot 0 is no longer the
							// placeholder; in that case the dynamic list and the photo wall are
							// told to refresh.
							lifeRef.get().serviceEventBus
									.dispatch(this,
											"action_update_dynamic");
							lifeRef.get().serviceEventBus
									.dispatch(this,
											"action_update_photowall");
							// hasReleased is static, so its value survives this instance. It is
							// true only when the published post included an uploaded photo.
							hasReleased = true;
						} else {
							hasReleased = false;
						}
						// 发布成功
						Toast.makeText(
								lifeRef.get(),
								lifeRef.get().getString(
										R.string.share_life_release_success),
								Toast.LENGTH_SHORT).show();
						// 刷新发现页

						sendEmptyMessageDelayed(110, 800);
					} else if (json.has("status")
							&& json.getInt("status") == 8) {
						// In a status 8 reply, statusMsg holds an error object. errorCode 22 opens
						// the blocked-words dialog; any other code shows errorMsg in an icon
						// toast.
						JSONObject resultObject = JsonUtils.getJsonObject(json,
								"statusMsg");
						if (resultObject.getInt("errorCode") == 22) {
							// 敏感词汇提示
							lifeRef.get().showTipDialog();
						} else {
							ToastUtils.showIconToast(
									lifeRef.get(),
									R.drawable.icon_tip_haved_date_ta,
									JsonUtils.getString(resultObject, "errorMsg"));
						}

					} else if (json.has("statusDetail")) {
						// A reply that has none of the checked keys shows nothing.
						ToastUtils.showToast(lifeRef.get(),
								json.getString("statusDetail"));
					}
				} catch (JSONException e) {
					lifeRef.get().logger.error("parse share result ", e);
				}
				break;
			}
		}

	}

	/**
	 * 创建添加照片cell,用于加号
	 */
	private PhotoCell createAddCell() {
		// A placeholder has isAdd set to true and an empty url and fid; the publish and delete
		// paths test isAdd, not the url.
		PhotoCell addCell = new PhotoCell();
		addCell.isAdd = true;
		addCell.url = "";
		addCell.fid = "";

		return addCell;
	}

	/**
	 * 当输入框中已经有内容时，那么显示是否保存提醒框
	 */
	private void showExitDialog() {
		// Shown from both on-screen back controls and from the hardware back key whenever the
		// content view has any text.
		new android.app.AlertDialog.Builder(this)
				.setTitle(getString(R.string.register_tip))
				.setMessage(
						getResources().getString(R.string.sharelife_tip_msg))
				.setPositiveButton("确定", new ShareLifeSaveListener(this))
				.setNegativeButton("取消", new ShareLifeDismissListener(this))
				.show();
	}

	/**
	 * 禁止输入的提示框
	 */
	private void showTipDialog() {
		View tipView = View.inflate(this,
				R.layout.dialog_register_tip_input_sex, null);
		Dialog dialog = new android.app.AlertDialog.Builder(this).create();
		// The dialog is shown before its window is changed, so the attributes and the content view
		// set below apply to the live dialog, and the custom layout replaces the default body.
		dialog.show();
		// 获取dialog的window对象，宽度设为屏幕宽度减80
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth - 80;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(tipView);
		// The button dismisses this dialog through DialogDismissListener.
		tipView.findViewById(R.id.bt_know).setOnClickListener(
				new DialogDismissListener(this, dialog));
		TextView aboveTv = (TextView) tipView.findViewById(R.id.tv_above);
		aboveTv.setText(R.string.keywords_tip_nickname);
	}

	/**
	 * 上传照片
	 */
	public void uploadHead(Bitmap bitmap) {
		// A null bitmap, such as a failed decode in onActivityResult, only produces a toast and
		// starts no upload.
		if (bitmap == null) {
			ToastUtils.showToast(this, getString(R.string.toast_photo_upload_failed));
			return;
		}
		dataAccess.setHeadBm(bitmap);

		// The waiting dialog opened here is closed by the handler's upload case (13) or its
		// connection-error case (-1).
		showWaitingDialog(ShareLife.this);
		dataAccess.uploadFile("0");
	}

	/**
	 * 发生错误时的错误封装
	 */
	@Override
	public void onEvent(Object sender, String action) {
		// Only connection errors are handled. They become message -1, so the dialog dismissal and
		// the toast run on the handler.
		if (action.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
			return;
		}
	}

	/**
	 * 跳转到裁剪界面
	 * 
	 * @param tempImageUrl
	 */
	protected void showTypeOneTip(String tempImageUrl) {
		// 跳转到裁剪步骤
		Intent intent = new Intent(this, ImageFilterCropActivity.class);
		intent.putExtra("path", tempImageUrl);
		intent.putExtra("isFreeClip", false);
		// Request code 2000 sends the crop result to the first branch of onActivityResult.
		startActivityForResult(intent, 2000);
	}

	private double getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The full line height from the top to the bottom font metric, rounded up; for example,
		// top -20 and bottom 5 give 25.
		return Math.ceil(fm.bottom - fm.top);
	}

	private double getTextBaseline(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Half the exact height plus half the rounded height minus the descent. With top -20,
		// bottom 5 and descent 4, this is 12.5 + 12.5 - 4 = 21, the y at which drawText places the
		// baseline.
		return (fm.bottom - fm.top) / 2f
				+ ((Math.ceil(fm.bottom - fm.top) / 2) - fm.descent);
	}

	private float dpToPx(float dp) {
		// Scales by scaledDensity, so the size follows the user's font scale, then adds 0.5; for
		// example, 16 at scaledDensity 2 gives 32.5.
		return dp * context.getResources().getDisplayMetrics().scaledDensity
				+ 0.5f;
	}

	/**
	 * Renders the text once into a bitmap sized to its measured width and line height, in blue
	 * text at 16 scaled units. insertTopic uses the bitmap as an ImageSpan, so the topic appears
	 * as a single image. An empty string gives a width of 0, which Bitmap.createBitmap rejects
	 * with IllegalArgumentException.
	 */
	public Bitmap showTypeTwoTip(String title) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#507DAF"));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		paint.setFilterBitmap(true);
		paint.setTextSize(dpToPx(16.0f));

		// The int cast drops the fraction of the measured width; for example, 120.7 becomes 120.
		Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(title),
				(int) getTextHeight(paint), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(title, 0f, (float) getTextBaseline(paint), paint);
		return bitmap;
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getString(R.string.release_share_life));

		releaseButton = (Button) findViewById(R.id.button_do);
		releaseButton.setText(getString(R.string.text_button_release));
		contentView = (TopicEditText) findViewById(R.id.text_share_life_content);
		fontCountView = (TextView) findViewById(R.id.text_font_count);
		photoView = (ImageView) findViewById(R.id.share_life_image);
		deletePhotoButton = (NoResponseParentPressButton) findViewById(R.id.bt_delete_photo);
		topicLayout = (LinearLayout) findViewById(R.id.ll_topic);
		topicView = (TextView) findViewById(R.id.tv_topic);
		// 将原来输入过但没有提交的内容显示出来
		String originContent = preferences.getString(accountService
				.getCurrentUser().userId + "sharelife", "");
		// The draft is restored only when the saved text is not empty; the topic flag, topic text
		// and start position are read only in that case.
		if (StringUtils.isNotEmpty(originContent)) {
			contentView.setText(originContent);
			if (preferences.getBoolean(accountService.getCurrentUser().userId
					+ "isHasTopic", false)) {
				String sharelifeTopic = preferences.getString(accountService
						.getCurrentUser().userId + "sharelifeTopic", "");
				int startPosition = preferences.getInt(accountService
						.getCurrentUser().userId + "sharelifeTopicStartPosition",
						-1);
				// Replaces the range from the saved start over the topic's length with the topic
				// image. A missing position reads as -1, which insertTopic ignores.
				insertTopic(startPosition, startPosition + sharelifeTopic.length(),
						sharelifeTopic);
			}
			// The counter shows the characters left out of 140; for example, 40 saved characters
			// show 100.
			fontCountView.setText((140 - originContent.length()) + "");
			// Moves the cursor to the end of the restored text, which overrides the position
			// insertTopic left it at.
			Selection.setSelection(contentView.getText(), contentView.getText()
					.length());
		}

		// Starts with one placeholder so that slot 0 always exists for the upload and delete
		// paths.
		photoCells = new ArrayList<PhotoCell>();
		photoCells.add(createAddCell());
	}

	@Override
	protected void initListener() {
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		contentView.addTextChangedListener(textWatcher);
		photoView.setOnClickListener(this);
		deletePhotoButton.setOnClickListener(this);
		topicView.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 裁剪头像后的数据
		if (requestCode == 2000) {
			// No data means the crop returned nothing; the release button is made clickable again.
			if (data == null) {
				releaseButton.setClickable(true);
				return;
			}
			String cutPhotoUrl = data.getStringExtra("path");
			// An empty path, or no dataAccess, falls through to the general branch below with
			// request code 2000.
			if (StringUtils.isNotEmpty(cutPhotoUrl) && dataAccess != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ImageUtils supplies a sample size that shrinks the decoded bitmap; uploadHead
				// handles a null result.
				options.inSampleSize = ImageUtils.calculateSampleSize(cutPhotoUrl);
				Bitmap bitmap = BitmapFactory
						.decodeFile(cutPhotoUrl, options);
				uploadHead(bitmap);
				return;
			}
		}
		// 正常上传图片
		if (dataAccess != null) {
			// 获取返回数据URL
			File originImageFile = dataAccess.onActivityResult(
					requestCode, resultCode, data);
			// 获取成功
			if (originImageFile != null) {
				// A picked original goes through cropping first; only the cropped result is
				// uploaded.
				showTypeOneTip(originImageFile.getAbsolutePath());
			} else {
				// 没有成功
				releaseButton.setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.rl_bt_back:
		// Both back controls share one path: any text opens the exit dialog; otherwise the screen
		// closes and the saved draft keys are left as they are.
		case R.id.button_back:
			// 如果已经有内容
			if (contentView.getText().toString().length() > 0) {
				// 显示保存提醒框
				showExitDialog();
				return;
			}
			finish();
			break;
		// 发布分享生活
		case R.id.button_do:
			// When isOffline returns true, this method does nothing for the button.
			if (!NetworkUtils.isOffline(this)) {
				// && binds tighter than ||, so publishing goes ahead when slot 0 holds an uploaded
				// photo or the list is empty, or when the text is non-empty and at most 140
				// characters. For example, a photo with empty text passes, while 141 characters of
				// text alone do not.
				if (photoCells != null
						&& (photoCells.size() == 0 || !photoCells.get(0).isAdd)
						|| contentView.getText().toString().length() <= 140
						&& !StringUtils.isEmpty(contentView
								.getText().toString())) {
					showWaitingDialog(ShareLife.this);
					// The topic indicate is sent only while the edit text reports that it holds a
					// topic; otherwise null is sent.
					if (contentView.isHasTopic()) {
						releaseController.publishTrend(photoCells, contentView
								.getText().toString(), topicIndicate);
					} else {
						releaseController.publishTrend(photoCells, contentView
								.getText().toString(), null);
					}
					return;
				}
				ToastUtils.showToast(this,
						getString(R.string.share_life_text_limit_tip));
			}
			break;
		// 添加图片
		case R.id.share_life_image:
			ImageEditHelper imageEditHelper = new ImageEditHelper();
			logger.debug("-------------------------  TusdkImageProcessing start  ------------------------");
			imageEditHelper.pickImage(this, new ShareLifeImageCallback(this));
			break;
		// 删除图片
		case R.id.bt_delete_photo:
			// Resets both the preview and slot 0, so a later publish treats the post as text only.
			photoView.setImageResource(R.drawable.icon_upload_photo_new);
			deletePhotoButton.setVisibility(View.GONE);
			photoCells.set(0, createAddCell());
			break;
		case R.id.tv_topic:
			// Only one topic is allowed, and it is inserted at the very start of the text (range
			// 0..0).
			if (!contentView.isHasTopic()) {
				insertTopic(0, 0, topicName);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_life);
		// preferences and accountService must be set before initView, which reads the saved draft
		// through them. The handler is given to both requesters before requestTopics so that the
		// topic reply can reach it.
		context = this;
		if (getIntent().hasExtra("source")) {
			source = getIntent().getStringExtra("source");
		}

		serviceEventBus = ServiceManager.getInstance(getApplication())
				.getErrorReporter();
		// 用户管理
		accountService = ServiceManager.getInstance(getApplication())
				.getAccountManager();
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplication());

		imageLoader = new ImageLoader(getApplicationContext());

		dataAccess = new RegisterDataAccess(this);

		releaseController = new DateRequester(this);

		dataAccess.setUiHandler(handler);
		dataAccess.setActivity(this);

		releaseController.setHandler(handler);
		releaseController.setActivity(this);

		// 保存图片大小
		photoSize = (screenWidth - CommonUtils2.dpToPx(this, 36.0F)) / 3;
		initView();
		initListener();
		// Requests the current topic; parseTopic shows or hides the topic row when the reply
		// arrives.
		releaseController.requestTopics(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// photoCells is nulled here; handler cases that read it are stopped by the released weak
		// reference below.
		if (photoCells != null) {
			photoCells.clear();
			photoCells = null;
		}

		if (handler != null) {
			handler.release();
			handler = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back with text shows the exit dialog and consumes the key. Back with empty text clears
		// all four draft keys and lets the default handling close the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(contentView.getText().toString()
					.length()>0){
				showExitDialog();
				return true;
			}else{
				// 清除数据
				SharedPreferences.Editor saveEditor = preferences
						.edit();
				saveEditor.remove(accountService
						.getCurrentUser().userId
						+ "sharelife");
				saveEditor.remove(accountService
						.getCurrentUser().userId
						+ "isHasTopic");
				saveEditor.remove(accountService
						.getCurrentUser().userId
						+ "sharelifeTopic");
				saveEditor.remove(accountService
						.getCurrentUser().userId
						+ "sharelifeTopicStartPosition");
				// apply writes in the background, unlike the commit used after publishing.
				saveEditor.apply();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The connection-error listener is registered only between onResume and onPause, so errors
		// while the screen is paused are not reported here.
		serviceEventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceEventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	private void parseTopic(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// Any status other than 1 hides the topic row.
			if (1 == JsonUtils.getInt(object,
					"status")) {
				topicLayout.setVisibility(View.VISIBLE);
				JSONObject topicObject = JsonUtils.getJsonObject(object, "topic");
				topicIndicate = JsonUtils.getString(topicObject, "indicate");
				topicName = JsonUtils.getString(topicObject, "topicName");
				// For example, "travel" becomes "#travel#"; this wrapped length is what
				// insertTopic passes to setTopicLength.
				topicName = "#" + topicName + "#";
				topicView.setText(topicName);
			} else {
				topicLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			logger.error("parseTopic", e);
		}
	}

	/**
	 * 插入话题
	 * 
	 * @param text
	 */
	private void insertTopic(int start, int end, String text) {
		// -1 is the default for a missing saved start position, so nothing is inserted in that
		// case.
		if(start!=-1){
			// Text longer than 134 characters refuses the topic with a toast; for example, 135
			// characters already typed block the insertion.
			if (contentView.getText().toString().length() > 134) {
				Toast.makeText(context, "超过字数限制", Toast.LENGTH_SHORT).show();
				return;
			}
			SpannableString spannableString = new SpannableString(text);
			// The image span covers every character of the topic, so the topic displays as the
			// rendered bitmap instead of plain text.
			ImageSpan imageSpan = new ImageSpan(this, showTypeTwoTip(text), ImageSpan.ALIGN_BOTTOM);
			spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setTopicLength(text.length());
			contentView.setTopicName(text);
			// Replaces the range start..end; from the topic view this is 0..0, a pure insertion at
			// the beginning.
			contentView.getEditableText().replace(start, end, spannableString);
			// Puts the cursor at the topic's length, which is just after the topic when it was
			// inserted at position 0.
			contentView.setSelection(spannableString.length());
		}
	}
}

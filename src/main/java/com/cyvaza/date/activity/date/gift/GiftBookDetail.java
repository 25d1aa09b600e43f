/*
 * Shows one gift date and lets the current user act on it, depending on whether they published it
 * or are viewing someone else's. onCreate reads the gift id from the intent, builds the header
 * views and listeners, and calls refreshDetail, which asks GiftRequestManager for the detail.
 * GiftRequestManager and PayOrderRequest both post to the shared handler. showGiftDetail turns a
 * detail into visible controls and into the fields joinState, actionType, responderType and
 * receiveStatus. Click handlers and the handle*Result parsers read those fields and chain into
 * address, payment or thanks screens or another refresh. Comments come from CyanSdk under the
 * topic key "g_" plus the gift id and are paged on pull-up.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.activity.date.CommentAdapter;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.pay.PayOrderRequest;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.activity.date.release.DateResponder;
import com.cyvaza.date.activity.date.thanks.DateThanks;
import com.cyvaza.date.activity.date.thanks.ExpressThanksResult;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.ui.EmojiPanel;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.FileDownloader;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.cyvaza.date.widget.dialog.DialogDoubleButton;
import com.cyvaza.date.widget.dialog.DialogNoAddress;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.SelectWeChatSharePopWindow;
import com.cyvaza.date.widget.popupwindow.SelectWeChatSharePopWindow.WeChatShareTypeListener;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshBase;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBookDetail extends BaseActivity implements OnClickListener, EventListener,
		ResultCallback, WeChatShareTypeListener, OnRefreshListener2<ListView> {

	private TextView profileInfoText;
	private TextView distanceText;
	private TextView thanksText;

	private TextView nickNameText;
	private Button dateThankButton;

	private TextView dateTimeText;

	private TextView dateNoteText;

	private TextView giftNameText;

	private TextView realMoneyText;

	private TextView formerMoneyText;

	private TextView remainTimeText;

	private TextView joinTempText;
	private LinearLayout joinLayout;
	private TextView tempStrText;
	private TextView giftCountText;

	private ImageView headImage;

	private ImageView giftImage;
	private RelativeLayout voiceLayout;
	private RelativeLayout playVoiceLayout;
	TextView voiceTimeText;
	ImageView notListenIcon;
	private ListView listView;
	private ImageView playAnimationImage;

	/**
	 * Taken from playAnimationImage's background in initView; started by playAudio and stopped by
	 * AudioCompletionListener and onPause.
	 */
	private AnimationDrawable playAnimation;

	private View locationRow;

	private View responderRow;

	private Button acceptButton;


	private Button operateLeftButton;
	private Button operateRightButton;

	private View joinDateView, editOptionView, dateThankView, thankTipView;
	private View publicInfoView;
	EditText commentEditText;
	private EmojiPanel emojiPanel;

	private LinearLayout postCommentLayout;
	private RelativeLayout joinCommentLayout;

	private TextView shareButton;

	private Button fillDeclarationButton;
	private TextView declarationPromptText;

	private View deliverInfoView;
	private ListView deliverInfoListView;
	private StringListAdapter deliverInfoAdapter;

	private RelativeLayout backLayout;
	private ImageView thankTipImage;

	CommentAdapter commentAdapter;
	PullToRefreshListView commentListView;
	TextView commentCountText;

	private Button postCommentButton, joinButton;

	/**
	 * Reset to "" by hideCommentInput together with parentCommentId.
	 */
	String replyToId;

	String referId;

	LogSink logger = LoggerFactory.getLogger(getClass());

	/**
	 * -1 means no comment topic or no parent comment; submitComment sends nothing while topicId is
	 * -1, and parentCommentId -1 posts a top-level comment.
	 */
	long topicId = -1, parentCommentId = -1;

	private int defaultAvatarSize = 76;

	private int defaultGap = 8;

	/**
	 * Set in onCreate to (displayWidth - 80) / 6; a 720 px wide screen gives 640 / 6 = 106 px.
	 */
	private int cellSize;

	/**
	 * 1 requests the gift, 2 opens chat with the publisher, 3 receives the gift; chosen in
	 * showGiftDetail and read by onActionButton and handleResponseResult.
	 */
	private int actionType = 0;

	private boolean canJoin = false;

	/**
	 * Set to 1 before each accept path; submitAddress sends it, and handleReceiveReplyResult
	 * refreshes when it is 1 and finishes otherwise.
	 */
	int receiveStatus = 0;

	/**
	 * Cleared when a child screen returns result code 1011, after which the edit buttons open
	 * dialog 220 instead of the editor.
	 */
	private boolean canEdit = true;

	/**
	 * Picks the thanks screen in openThanks: true opens DateThanks (request 3001), false opens
	 * ExpressThanksResult (request 3004).
	 */
	private boolean useDateThanks = true;

	private boolean isOutOfDate = false;

	private boolean dateSucceeded = false;

	/**
	 * Lets an unpaid publisher's detail pop the pay dialog automatically; onActivityResult clears
	 * it on result 1001 so the dialog does not reappear after returning from payment.
	 */
	private boolean shouldShowPayDialog = true;

	private boolean isFromShare = false;

	/**
	 * Created lazily by playAudio and released and nulled in onPause, so each resume starts from a
	 * fresh player.
	 */
	private MediaPlayer mediaPlayer = null;

	String giftId;

	private String publisherSex;

	private boolean isMessageStart;

	private GiftDetailVo giftDetail;

	/**
	 * Read by dialog 221 in both onCreateDialog and onPrepareDialog, so it must be set before that
	 * dialog is shown.
	 */
	GiftDetailVo giftDetailForDialog;

	private String orderId;

	private String payMoney;

	String commentText;

	boolean isVoicePlaying = false;

	private boolean hasStatusAction = false;

	/**
	 * Drives the join button in onClick: 1 accepts via an address, 2 is an unpaid publisher, 3 is
	 * a finished date, 5 pays for or takes the gift; 0 does nothing.
	 */
	private int joinState = 0;

	private int responderType;

	private int displayWidth;

	private InputMethodManager inputMethodManager;
	/**
	 * Shared with giftRequester and payOrderRequest in onCreate; showGiftDetail and onEvent also
	 * send it message -1 on failure.
	 */
	private Handler handler = new GiftBookDetailHandler(this);

	boolean expressionPanelOpen = false;

	boolean keyboardVisible = false;

	int lastKeyboardHeight = 0;

	boolean dialogCancelled = false;

	GiftDetailVo giftDetailVo;

	private Button sendButton;

	private ImageView expressionButton;

	private SharedPreferences sharedPreferences;

	private EventBus eventBus;

	GiftRequestManager giftRequester;

	private ImageLoader imageLoader;

	private UserManager userManager;

	private SelectWeChatSharePopWindow sharePopWindow;

	private PayOrderRequest payOrderRequest;

	private View rootLayout;

	int loadedCommentCount = 0;

	boolean loadingFlag = false;

	/**
	 * Page 1 is loaded by loadComments; onPullUpToRefresh increments before requesting, so the
	 * first pull asks for page 2.
	 */
	int commentPage = 1;

	private View headerView;

	Context context;

	/**
	 * The dialog fields below are created in onCreateDialog, so each stays null until its dialog
	 * id is first shown.
	 */
	protected AlertDialog payConfirmDialog;

	protected TextView payMessageText;

	protected AddressVo addressVo;

	protected DialogAddressManage addressDialog;

	protected AlertDialog quitDialog;

	/**
	 * Ends the playing indicator when the audio finishes, so the animation does not keep running
	 * after playback stops.
	 */
	class AudioCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer arg0) {

			playAnimation.stop();
			playAnimationImage.setVisibility(View.GONE);
		}

	}

	/**
	 * 展开评论输入框
	 */
	void showCommentInput(View view) {
		// Swaps the join/comment bar for the input bar.
		joinCommentLayout.setVisibility(View.GONE);
		postCommentLayout.setVisibility(View.VISIBLE);
		// Closes the emoji panel so it and the soft keyboard are not open at the same time.
		emojiPanel.hide();
		expressionPanelOpen = false;
		// initView makes the field non-focusable, so focus must be re-enabled here before
		// showSoftInput can attach the keyboard to it.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}

	/**
	 * Rebuilds the row of responder avatars from scratch, showing at most the first five; an empty
	 * list leaves the row empty.
	 */
	private void loadJoinAvatars(LinearLayout joinLayout, List<GiftDetailVo> friends) {

		if (joinLayout.getChildCount() > 0) {
			joinLayout.removeAllViews();
		}
		if (friends.size() > 0) {
		    // Five square avatars fill the width: with screenWidth 720, (720 - 20) / 5 - 20 = 120
		    // px, plus 10 px margins on each side gives 140 px per cell, and 5 × 140 + 20 padding
		    // = 720.
		    int avatarWidth = (screenWidth - 20) / 5 - 20;
			joinLayout.setPadding(10, 20, 10, 20);
			LayoutParams imglp = new LayoutParams(avatarWidth, avatarWidth);
			imglp.leftMargin = 10;
			imglp.rightMargin = 10;

			int size = 0;
			if (friends.size() > 5) {
				size = 5;
			} else {
				size = friends.size();
			}
			for (int i = 0; i < size; i++) {
				ImageView button = new ImageView(context);
				button.setScaleType(ScaleType.FIT_XY);

				joinLayout.addView(button, imglp);

				GiftDetailVo g = friends.get(i);
				String url = g.getAvatarUrl();
				imageLoader.displayImage(button, url);
			}
		}

	}

	/**
	 * Opens the release screen with the current gift's fields, either to edit it or (isEdit false)
	 * to fill in a missing declaration; the result comes back with request code 1001.
	 */
	private void openDateRelease(boolean isEdit) {
		Intent editIntent = new Intent(this, DateRelease.class);
		editIntent.putExtra("isEdit", isEdit);
		editIntent.putExtra("from", "GiftBookDetail");
		editIntent.putExtra("dateId", giftId);
		editIntent.putExtra("finishTime", giftDetailVo.finishTime);
		editIntent.putExtra("dateDecl", giftDetailVo.dateDecl);
		editIntent.putExtra("activeId", giftDetailVo.activeId);
		editIntent.putExtra("money", giftDetailVo.money);
		editIntent.putExtra("activeName", giftDetailVo.activeName);
		editIntent.putExtra("storePic", giftDetailVo.storePic);
		editIntent.putExtra("act_type", giftDetailVo.activeType);
		editIntent.putExtra("type", giftDetailVo.type);

		startActivityForResult(editIntent, 1001);
	}

	/**
	 * Returns true on the first responder whose uid matches the current user and whose status
	 * reads "1"; building the status with "" + lets any status type be compared as text. An empty
	 * list returns false.
	 */
	private boolean hasJoined(List<GiftDetailVo> list) {
		boolean hasJoined = false;
		for (GiftDetailVo g : list) {
			if (g.getUid().equals(userManager.getCurrentUser().userId)
					&& "1".equals("" + (g.getStatus())))// 接受
			{
				hasJoined = true;
				return hasJoined;
			}
		}
		return hasJoined;
	}

	private void addLayoutListener(final View main) {
		// KeyboardLayoutListener receives this activity and the body view to track layout changes
		// when the keyboard opens or closes.
		main.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this,main));
	}

	/**
	 * Applies three flags in order (thanked, thanksNew, thanksReplied), and later checks overwrite
	 * earlier text. For example, thanked "0", thanksNew "1", thanksReplied "1" ends with the
	 * already-thanked text, a disabled button and useDateThanks false. Flags that are null are
	 * skipped.
	 */
	private void updateThanksState(GiftDetailVo gift) {

		if (gift.thanked != null) {
			if (gift.thanked.equals("false") || gift.thanked.equals("0")) {

				dateThankView.setVisibility(View.VISIBLE);
				thanksText.setText(R.string.thank_text_thanks);
				// The thanks tip shows until the preference is set to true, which onActivityResult
				// does after a successful thanks.
				if (!sharedPreferences.getBoolean(getString(R.string.prefs_tip_thanks),
						false)) {
					thankTipView.setVisibility(View.VISIBLE);

					// Positions the tip image differently when the accept button is hidden, with
					// the right margin depending on the publisher's sex.
					if (!acceptButton.isShown()) {
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.topMargin = CommonUtils2.dpToPx(context, 44);
						if("0".equals(giftDetailVo.sex)){
						    lp.rightMargin = CommonUtils2.dpToPx(context, 22);
						}else{
						    lp.rightMargin = CommonUtils2.dpToPx(context, -15);
						}
						thankTipImage.setLayoutParams(lp);
					}

				}
				useDateThanks = true;
			} else {

				dateThankView.setVisibility(View.VISIBLE);
				thanksText.setText(R.string.thank_text_haved_thanks);
				dateThankButton.setEnabled(false);
			}
		}

		if (gift.thanksNew != null) {
			if (gift.thanksNew.equals("true") || gift.thanksNew.equals("1")) {

				dateThankView.setVisibility(View.VISIBLE);
				thanksText.setText(R.string.thank_text_thanks_new);
				useDateThanks = false;
				if (gift.thanksReplied != null) {
					if (gift.thanksReplied.equals("false") || gift.thanksReplied.equals("0")) {
						// Jumps straight to the thanks reply screen only when the activity was
						// opened from a message and the thanks has not been replied to.
						if(isMessageStart){
							Intent intent = new Intent(context, ExpressThanksResult.class);
							intent.putExtra("activeType", "1");
							intent.putExtra("activeId", gift.thanksActiveId);
							startActivityForResultSlideLeft(intent, 3004);
						} 
					}
				}
			}
		}
		if (gift.thanksReplied != null) {
			if (gift.thanksReplied.equals("true") || gift.thanksReplied.equals("1")) {
				thanksText.setText(R.string.thank_text_haved_thanks);
				dateThankButton.setEnabled(false);
			}
		}
	}

	/**
	 * Plays a local audio file and returns its duration in milliseconds, or 0 when opening or
	 * preparing fails with an IOException.
	 */
	final int playAudio(String audioUrl) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		int ret = 0;
		try {
			// The player is reused across calls, so it is reset back to idle before a new data
			// source can be set.
			mediaPlayer.reset();
			File localFile = new File(audioUrl);
			FileInputStream inputStream = new FileInputStream(localFile);
			try {
				mediaPlayer.setDataSource(inputStream.getFD());
			} finally {
				// MediaPlayer allows the caller to close the descriptor once setDataSource
				// returns, so the stream is closed in finally even if setDataSource throws.
				inputStream.close();
			}

			mediaPlayer.prepare();
			ret = mediaPlayer.getDuration();

			AudioCompletionListener listener = new AudioCompletionListener();
			mediaPlayer.setOnCompletionListener(listener);

			mediaPlayer.start();
			playAnimationImage.setVisibility(View.VISIBLE);
			playAnimation.start();

		} catch (IOException e) {
			logger.error("play audio error : ", e);
		}
		return ret;
	}

	/**
	 * Opens the web payment screen only when the reply has status "1" and hasPay is false; the
	 * screen returns with request code 1001.
	 */
	final void handlePayOrder(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if ("1".equals(JsonUtils.getString(jsonObj, "status"))) {
				boolean hasPay = JsonUtils.getBoolean(jsonObj, "hasPay");
				String orderId = JsonUtils.getString(jsonObj, "orderId");

				if (!hasPay) {
					Intent data = new Intent(context, PayDateWeb.class);
					data.putExtra("orderId", orderId);
					startActivityForResult(data, 1001);
				}
			}

		} catch (JSONException e) {
			logger.error("parseDateOrder", e);
		}
	}

	private void setJoinedButton() {
		joinButton.setText(R.string.date_detail_has_join);
		joinButton.setBackgroundResource(R.drawable.bg_date_detail_btn_has_join);
		joinButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2.dpToPx(this, 20), 0);
		joinButton.setClickable(false);
	}

	private void refreshDetail() {
		// Waiting dialog 201 is shown before the request so the screen is blocked while the detail
		// loads.
		showDialog(201);
		giftRequester.requestGiftDetail(giftId);
	}

	private void openThanks() {
		if (useDateThanks) {
			Intent intent = new Intent(context, DateThanks.class);
			intent.putExtra("activeType", "1");
			intent.putExtra("activeId", giftDetail.thanksActiveId);
			startActivityForResult(intent, 3001);
		} else {
			Intent intent = new Intent(context, ExpressThanksResult.class);
			intent.putExtra("activeType", "1");
			intent.putExtra("activeId", giftDetail.thanksActiveId);
			startActivityForResultSlideLeft(intent, 3004);
		}
	}

	/**
	 * Runs the accept button's action from actionType set in showGiftDetail. Type 2 opens chat
	 * only when the publisher is someone else. Type 3 marks receiveStatus 1 and then, by the
	 * user's sex, requests the gift ("0") or starts the address flow.
	 */
	private void onActionButton() {
		if (actionType == 1) {
			StatisticsReporter.report(context, "DateDetailGiftJoin",
						getString(R.string.baidu_DateDetailGiftJoin));

			requestGift();
		} else if (actionType == 2) {
			if (!giftDetailVo.uid.equals(userManager.getCurrentUser().userId)) {
				Intent data = new Intent(context, Chat.class);
				data.putExtra("uid", giftDetailVo.uid);
				data.putExtra("nickName", giftDetailVo.nickName);
				startActivity(data);
			}
		} else if (actionType == 3) {
			receiveStatus = 1;

			if (userManager.getCurrentUser().sex.equals("0")) {
				requestGift();
			} else {
				takeGift();
			}
		}
	}

	/**
	 * Receiving needs a delivery address first; handleAddressResult continues the flow with the
	 * server's reply.
	 */
	private void takeGift() {
		showDialog(201);
		giftRequester.requestAddress();
	}

	private void openProfile() {
		if (giftDetailVo != null) {
			if (giftDetailVo.uid.equals(userManager.getCurrentUser().userId)) {
				// Viewing one's own profile is routed as the "foward_my_owner_profile" event
				// through the shared event bus instead of opening OtherMain.
				ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "foward_my_owner_profile");
			} else {
				Intent otherIntent = new Intent(context, OtherMain.class);
				otherIntent.putExtra("isOwner", false);
				otherIntent.putExtra("uid", giftDetailVo.uid);
				otherIntent.putExtra("nick", giftDetailVo.nickName);
				otherIntent.putExtra("sex", giftDetailVo.sex);
				startActivity(otherIntent);
			}
		}
	}

	final void requestResponse() {
		// Dialog 205 is dismissed by handleCancelResult and handleResponseResult.
		showDialog(205);
		payOrderRequest.requestPayOrderId(giftId, 1, null);
	}

	/**
	 * 加载评论
	 */
	final void loadComments() {
		TopicLoadListener listener = new TopicLoadListener(this);
		// Loads page 1 of the comment topic keyed by "g_" plus the gift id, 30 comments per page;
		// TopicLoadListener receives the result.
		CyanSdk.getInstance(context).loadTopic("g_" + giftId, " ", " ", null, 30, 1
																																								, null
																																								,
				0, 0, listener);

	}

	private void submitComment() {
		String contentString = commentEditText.getText().toString();
		// Blank or whitespace-only input is refused with a toast and the keyboard stays open.
		if (StringUtils.isBlank(contentString)) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		} else {
			emojiPanel.hide();
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
			}

			// Until the topic has loaded, topicId stays -1 and the comment is dropped without a
			// message.
			if (topicId != -1) {
				try {
					SubmitListener submitListener = new SubmitListener(this);
					CyanSdk.getInstance(context).submitComment(topicId, contentString,
							parentCommentId, null, 42, 0, "metadata", submitListener);
				} catch (CyanException e) {
					Toast.makeText(this, e.error_msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Restores the join/comment bar and clears the draft and reply target, so the next comment
	 * starts as a top-level one.
	 */
	final void hideCommentInput() {
		postCommentLayout.setVisibility(View.GONE);
		joinCommentLayout.setVisibility(View.VISIBLE);
		commentEditText.setText("");
		commentEditText.setHint("");
		parentCommentId = -1;
		replyToId = "";
	}

	/**
	 * Turns a loaded detail into visible controls and action state. It branches first on whether
	 * the current user is the publisher, then on dateSubStatus and giftType. Any exception inside
	 * the try logs and sends -1 to the handler, but the responder count below is still updated.
	 */
	protected void showGiftDetail(GiftDetailVo gift) {
		giftDetail = gift;

		try {
			// A type 1 gift with giftType 0 hides commenting and disables pull-to-load; all others
			// load comments.
			if (gift.type == 1 && gift.giftType == 0) {
				postCommentButton.setVisibility(View.GONE);
				commentCountText.setVisibility(View.GONE);
				commentListView.setMode(Mode.DISABLED);
			} else {
				loadComments();
			}

			canJoin = gift.canJoin;

			joinDateView.setVisibility(View.GONE);
			editOptionView.setVisibility(View.GONE);

			updateThanksState(gift);

			List<GiftDetailVo> list = gift.getResponders();
			// A null responder list is treated as empty so the size checks below do not fail.
			if (list == null) {
				list = new ArrayList<GiftDetailVo>();
			}
			if (0 == gift.declType) {
				voiceLayout.setVisibility(View.GONE);
				dateNoteText.setVisibility(View.VISIBLE);
				dateNoteText.setText(gift.dateDecl);
			} else if (1 == gift.declType) {
				dateNoteText.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);
			}

			if (gift.finishTime != null) {
				String validDate;
				// Keeps the first 16 characters, i.e. up to the minutes of a "yyyy-MM-dd HH:mm:ss"
				// string; a shorter value throws and ends up in the catch below.
				validDate = gift.finishTime.substring(0, 16);
				dateTimeText.setText(String.format(getString(R.string.date_valid_date_str), validDate));
			}

			String nowTime = DateUtil.getNowDateTime();
			DateUtil.getTimeDifference(context, nowTime, gift.finishTime);

			// Viewer branch: someone else's gift. Statuses 1 and 2 offer accept/refuse (giftType
			// 0, joinState 1) or pay/take (giftType 1 or 2 when canJoin, joinState 5). Statuses 4,
			// 9, 11 and 12 mark success, 10 refusal, and 13 to 16, 19 and 20 expiry.
			if (!gift.uid.equals(userManager.getCurrentUser().userId)) {
				switch (gift.dateSubStatus) {
					case 1:
						hasStatusAction = true;
						if (gift.giftType == 0) {
							joinDateView.setVisibility(View.GONE);
							operateLeftButton.setText(R.string.text_button_refuse);
							operateRightButton.setText(R.string.text_button_accept_1);
							joinState = 1;
						} else if (gift.giftType == 1) {
							if (canJoin) {
								joinDateView.setVisibility(View.GONE);
								actionType = 3;
								joinState = 5;
							}
						} else if (gift.giftType == 2) {
							if (canJoin) {
								joinDateView.setVisibility(View.GONE);
								acceptButton.setBackgroundResource(R.drawable.button_date_send_ta_selector);
								actionType = 1;
								joinState = 4;
								joinState = 5;
							}
						}
						break;
					case 2:
						hasStatusAction = true;
						if (gift.giftType == 0) {
							joinDateView.setVisibility(View.GONE);
							operateLeftButton.setText(R.string.text_button_refuse);
							operateRightButton.setText(R.string.text_button_accept_1);
							joinState = 1;
						} else if (gift.giftType == 1) {
							if (canJoin) {
								joinDateView.setVisibility(View.GONE);
								acceptButton.setBackgroundResource(R.drawable.button_date_beg_gift_selector);
								joinTempText.setText(getString(R.string.date_gift_beg_gift));
								actionType = 3;
								joinState = 5;
							}
						} else if (gift.giftType == 2) {
							if (canJoin) {
								joinDateView.setVisibility(View.VISIBLE);
								acceptButton.setBackgroundResource(R.drawable.button_date_send_ta_selector);
								actionType = 1;
								joinState = 4;
								joinState = 5;
							}
						}
						break;
					case 3:
						hasStatusAction = true;
						if (canJoin) {
							actionType = 1;
							joinState = 4;
							joinState = 5;
						} else {
							joinDateView.setVisibility(View.VISIBLE);
							acceptButton.setBackgroundResource(R.drawable.button_date_chat_selector);
							joinTempText.setText(getString(R.string.text_button_chat));
							responderType = 1;
							actionType = 2;
						}
						responderType = 2;

						deliverInfoView.setVisibility(View.GONE);
						break;
					case 4:
					case 9:
					case 11:
					case 12:
						hasStatusAction = true;
						dateSucceeded = true;
						if (hasJoined(list)) {
							joinDateView.setVisibility(View.VISIBLE);
							acceptButton.setBackgroundResource(R.drawable.button_date_chat_selector);
							joinTempText.setText(getString(R.string.text_button_chat));
							responderType = 1;
							actionType = 2;
						}

						tempStrText.setText(R.string.date_detail_date_success);
						remainTimeText.setText("");

						shareButton.setVisibility(View.VISIBLE);
						joinState = 3;
						break;
					case 10:
						acceptButton.setVisibility(View.VISIBLE);
						joinDateView.setVisibility(View.GONE);
						acceptButton.setText(R.string.date_status_refuse);
						acceptButton.setEnabled(false);
						deliverInfoView.setVisibility(View.GONE);
						responderType = 3;

						tempStrText.setText(R.string.date_detail_date_fail);
						remainTimeText.setText("");
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 19:
					case 20:
						hasStatusAction = true;
						isOutOfDate = true;

						tempStrText.setText(R.string.date_status_outdate);
						remainTimeText.setText("");
						break;
					default:
						break;
				}
			} else {
				joinDateView.setVisibility(View.GONE);
				// Publisher branch: the current user owns this gift; the edit option appears only
				// while nobody has responded.
				switch (gift.dateSubStatus) {
					case 0:
						// Status 0 is unpaid: joinState 2 routes the join button to
						// requestResponse.
						joinState = 2;
						if (list.size() == 0) {
							editOptionView.setVisibility(View.VISIBLE);
						}
						deliverInfoView.setVisibility(View.GONE);
						operateLeftButton.setVisibility(View.GONE);
						operateLeftButton.setText(R.string.text_button_give_up);
						operateRightButton.setText(R.string.text_button_pay_now_1);

						if (shouldShowPayDialog) {
							// The dialog is shown before its text is set because payMessageText is
							// created in onCreateDialog when dialog 208 is first built.
							showDialog(208);
						}

						payMessageText.setText(String.format(
								getString(R.string.dialog_pay_messgage), gift.money));
						break;
					case 1:
						if (list.size() == 0) {
							editOptionView.setVisibility(View.VISIBLE);
						}
						if (gift.giftType == 0) {
							deliverInfoView.setVisibility(View.GONE);
						}

						if (isFromShare) {
							shareButton.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
					case 3:

						if (gift.giftType == 0) {
							responderType = -1;
						} else if (gift.giftType == 2) {
							gift.getResponders().size();
							responderType = 2;
						}
						acceptButton.setVisibility(View.GONE);
						deliverInfoView.setVisibility(View.GONE);

						if (list.size() == 0) {
							editOptionView.setVisibility(View.VISIBLE);
						}

						if (isFromShare) {
							shareButton.setVisibility(View.VISIBLE);
						}
						break;
					case 4:
					case 9:
					case 11:
					case 12:
						dateSucceeded = true;

						responderType = 1;

						tempStrText.setText(R.string.date_detail_date_success);
						remainTimeText.setText("");

						shareButton.setVisibility(View.VISIBLE);
						joinState = 3;
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						tempStrText.setText(R.string.date_detail_date_fail);
						remainTimeText.setText("");
						break;
					case 10:
						acceptButton.setVisibility(View.GONE);
						acceptButton.setText(R.string.date_status_refuse);

						acceptButton.setEnabled(false);
						deliverInfoView.setVisibility(View.GONE);
						responderType = 3;

						tempStrText.setText(R.string.date_detail_date_fail);
						remainTimeText.setText("");
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 19:
					case 20:
						isOutOfDate = true;
						tempStrText.setText(R.string.date_detail_out_of_date);
						remainTimeText.setText("");
						break;
					case 17:
					case 18:
						if (list.size() == 0) {
							editOptionView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}

				// A text declaration that is still empty shows the fill-in button and prompt; a
				// voice declaration hides both.
				if (0 == gift.declType) {// 文字
					if (TextUtils.isEmpty(gift.dateDecl)) {
						fillDeclarationButton.setVisibility(View.VISIBLE);
						declarationPromptText.setVisibility(View.VISIBLE);
					} else {
						fillDeclarationButton.setVisibility(View.GONE);
						declarationPromptText.setVisibility(View.GONE);

						dateNoteText.setVisibility(View.VISIBLE);
						dateNoteText.setText(gift.dateDecl);
					}
				} else if (1 == gift.declType) {// 语音
					fillDeclarationButton.setVisibility(View.GONE);
					declarationPromptText.setVisibility(View.GONE);
				}

				// Only the unpaid publisher (joinState 2) gets the pay label; every other
				// publisher state shows the joined, unclickable button.
				if (joinState != 2) {
					setJoinedButton();
				} else {
					joinButton.setText(R.string.text_date_pay);
				}
			}


			nickNameText.setText(gift.nickName);

			final String profileInfoFormat = getString(R.string.date_profile_base_info_1);

			String incomeFormat = getString(R.string.text_not_fill);
			String income = incomeFormat;
			if (gift.income != null) {
				// Integer.valueOf throws on non-numeric text, which is caught by the catch below.
				int incomeIndex = Integer.valueOf(gift.income);
				income = OptionCellHelper.getIncomeByIndex(context, incomeIndex);
			}

			String height = incomeFormat;
			if (gift.height != null) {
				height = gift.height + getString(R.string.text_centimeter);
			}

			if (gift.area != null) {
				// The age/area line is written only when area is present; otherwise the layout's
				// text stays.
				String profileInfo = String.format(profileInfoFormat, gift.age, gift.area);
				profileInfoText.setText(profileInfo);
			}

			distanceText.setText(gift.distance);

			// The default gift icon is set first so a placeholder shows while the remote image
			// loads.
			Bitmap giftDefaultBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_date_gift);
			giftImage.setImageBitmap(giftDefaultBmp);

			 imageLoader.displayImage(headImage, gift.avatarUrl);
			 imageLoader.displayImage(giftImage, gift.storePic);
			 imageLoader.startLoading();

			giftNameText.setText(gift.activeName);
			realMoneyText.setText(String.format(context.getString(R.string.date_gift_money),
					gift.money));
			formerMoneyText.setText(String.format(context.getString(R.string.date_gift_money),
					gift.money));
			formerMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// 与我同性的发布者的约，不显示报名按钮
			if (gift.sex.equals(userManager.getCurrentUser().sex)) {
				// 自己发布的除外
				if (!gift.uid.equals(userManager.getCurrentUser().userId)) {
					joinDateView.setVisibility(View.GONE);
					editOptionView.setVisibility(View.GONE);
					canJoin = false;
					gift.canJoin = false;
				}
			}

			// For viewer states other than accept/refuse (1) and unpaid publisher (2), the join
			// button is disabled if the current user is already among the responders and enabled
			// otherwise; responders with a null uid are skipped.
			if (hasStatusAction && joinState != 1 && joinState != 2) {
				boolean hasJoined = true;
				for (GiftDetailVo g : list) {
					if (g.getUid() != null && g.getUid().equals(userManager.getCurrentUser().userId)) {
						joinButton.setText(R.string.date_detail_has_join);
						joinButton.setEnabled(false);
						joinButton.setBackgroundResource(R.drawable.bg_date_detail_btn_has_join);
						joinButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2.dpToPx(this, 20), 0);
						hasJoined = false;
						break;
					}
				}
				if (hasJoined) {
					joinButton.setText(R.string.date_detail_join);
					joinButton.setEnabled(true);
					joinButton
							.setBackgroundResource(R.drawable.selector_date_detail_btn_join);
					joinButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2.dpToPx(this, 20), 0);
				}

			}

			loadJoinAvatars(joinLayout, list);

		} catch (Exception ex) {
			logger.error("upadte ui views error : ", ex);
			handler.sendEmptyMessage(-1);
		}

		// Done outside the try so the count reflects the responders even when filling the views
		// failed; null responders give 0.
		List<GiftDetailVo> responders = gift.getResponders();
		int commentCount = responders == null ? 0 : responders.size();
		String receiveCountStr = String.format(getString(R.string.date_detail_repond),
				commentCount);
		giftCountText.setText(receiveCountStr);
	}

	@Override
	public void onEvent(Object sender, String eventName) {
		// Registered in onResume and removed in onPause, so connection errors reach the handler
		// only while the screen is in the foreground.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Status 1 reports a successful cancel, sets result 1007 for the caller and closes the screen;
	 * any other status shows statusDetail. A reply without "status" does nothing.
	 */
	protected void showTypeOneTip(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status")) {
				int statusCode = jsonObject.getInt("status");
				if (statusCode == 1) {
					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_cancel_meenting_suc));
					setResult(1007);
					finish();
				} else {
					String statusDetail = jsonObject.getString("statusDetail");
					ToastUtils.showWithIcon(context, R.drawable.icon_tip_condition_more,
							statusDetail);
				}
			}

		} catch (Exception ex) {
			logger.error("parseAndHandleOperate error : ", ex);
		}

	}

	/**
	 * Status 1 confirms the choice and reloads the detail; anything else, including a missing
	 * status, shows statusDetail.
	 */
	protected void showTypeTwoTip(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status") && (jsonObject.getInt("status") == 1)) {

				ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
						getString(R.string.toast_date_ta_succuss));

				refreshDetail();
			} else {
				String statusDetail = JsonUtils.getString(jsonObject, "statusDetail");
				ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta,
						statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parse select receiver error : ", e);
		}

	}

	protected void handleCancelResult(String result) {
		// Closes the waiting dialog before parsing, so it goes away even when the reply cannot be
		// parsed.
		CommonUtils.dismissDialog(this, 205);
		try {
			JSONObject jsonObject = new JSONObject(result);

			// Status 1 closes the screen; any other status opens dialog 214.
			if (jsonObject.has("status") && (jsonObject.getInt("status") == 1)) {
				String cancelGiftId = jsonObject.getString("giftid");
				finish();

			} else {
				showDialog(214);
			}
		} catch (Exception ex) {
			logger.error("parse address info error : ", ex);
		}
	}

	/**
	 * Parses the reply to a response request. Status 1 either reloads (receive path, actionType 3)
	 * or checks the amount due, for example "19.9" opens the pay dialog while "0" shows success
	 * and finishes. Statuses 121 and 122 pass the blacklist nickname to showTip; others toast
	 * statusDetail.
	 */
	protected void handleResponseResult(String result) {
		CommonUtils.dismissDialog(this, 205);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int statusCode2 = JsonUtils.getInt(jsonObject, "status");
			String nickName = JsonUtils.getString(jsonObject, "blackListNickName");
			String statusDetail = JsonUtils.getString(jsonObject, "statusDetail");

			if (statusCode2 == 1) {
				if (actionType == 3) {
					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_response_gift_suc));
					refreshDetail();
				} else {
					payMoney = JsonUtils.getString(jsonObject, "pay");
					orderId = JsonUtils.getString(jsonObject, "m_oid");

					if (Double.parseDouble(payMoney) > 0) {
						showDialog(208);
						payMessageText.setText(String.format(getString(R.string.dialog_pay_messgage), payMoney));
					} else {
						ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
								getString(R.string.toast_response_gift_suc));
						finish();
					}
				}
			} else if (statusCode2 == 121) {
				showTip(1, nickName);
			} else if (statusCode2 == 122) {
				showTip(2, nickName);
			} else {
				ToastUtils.show(context, statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parse response gift ", e);
		}

	}

	/**
	 * Binds views; the header must be inflated before the many lookups on headerView below.
	 */
	@Override
	protected void initView() {

		postCommentLayout = (LinearLayout) findViewById(R.id.ll_post_comment);
		joinCommentLayout = (RelativeLayout) findViewById(R.id.rl_operation_join_and_comment);
		joinButton = (Button) findViewById(R.id.data_detail_btn_join);
		postCommentButton = (Button) findViewById(R.id.data_detail_btn_post_comment);
		if(!AppFlags.isReady){
		    postCommentButton.setVisibility(View.GONE);
		}

		emojiPanel = new EmojiPanel(this);
		emojiPanel.setListener(new KeyboardStateListener(this));

		expressionButton = (ImageView) findViewById(R.id.chat_id_expression);
		sendButton = (Button) findViewById(R.id.button_send);
		commentEditText = (EditText) findViewById(R.id.text_message);
		// The comment field cannot take focus until showCommentInput enables it, so a click on it
		// is delivered as a click instead of opening the keyboard.
		commentEditText.setFocusable(false);
		commentEditText.setFocusableInTouchMode(false);

		commentListView = (PullToRefreshListView) findViewById(R.id.lv_gift_book_detail);
		commentListView.setMode(Mode.PULL_FROM_END);
		commentListView
				.setOnRefreshListener(this);

		commentAdapter = new CommentAdapter(context);
		listView = commentListView.getRefreshableView();
		
		
		
		headerView = View.inflate(context, R.layout.header_gift_book_detail, null);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setAdapter(commentAdapter);

		commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);// ListView的Header

		thankTipView = findViewById(R.id.view_thank_tip);
		thankTipImage = (ImageView) thankTipView.findViewById(R.id.img_thank_tip);
		
		rootLayout = findViewById(R.id.fl_layout);
		sharePopWindow = new SelectWeChatSharePopWindow(context, rootLayout);
		sharePopWindow.setShareTypeListener(this);

		publicInfoView=headerView.findViewById(R.id.ll_public_info);
		headImage = (ImageView) headerView.findViewById(R.id.img_head);
		nickNameText = (TextView) headerView.findViewById(R.id.text_nick_name);
		profileInfoText = (TextView) headerView.findViewById(R.id.text_profile_info);
		distanceText = (TextView) headerView.findViewById(R.id.text_distance);
		thanksText = (TextView) headerView.findViewById(R.id.text_date_thanks);
		joinDateView = headerView.findViewById(R.id.view_join_date);
		editOptionView = headerView.findViewById(R.id.view_edit_option);
		dateThankView =  headerView.findViewById(R.id.view_date_thank);
		

		joinTempText = (TextView) headerView.findViewById(R.id.text_join_temp);

		giftImage = (ImageView) headerView.findViewById(R.id.img_gift);
		giftNameText = (TextView) headerView.findViewById(R.id.text_gift_name);
		realMoneyText = (TextView) headerView.findViewById(R.id.text_real_money);
		formerMoneyText = (TextView) headerView.findViewById(R.id.text_former_money);
		tempStrText = (TextView) headerView.findViewById(R.id.text_temp_str);
		remainTimeText = (TextView) headerView.findViewById(R.id.text_remain_time);
		giftCountText = (TextView) headerView.findViewById(R.id.text_gift_count);
		joinLayout = (LinearLayout) headerView.findViewById(R.id.ll_view_join);

		dateNoteText = (TextView) headerView.findViewById(R.id.text_date_note);

		playVoiceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_play_voice);
		playAnimationImage = (ImageView) headerView.findViewById(R.id.iv_play_animation);
		voiceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_voice);
		dateTimeText = (TextView) headerView.findViewById(R.id.text_date_time);
		voiceTimeText = (TextView) headerView.findViewById(R.id.tv_voice_time);
		notListenIcon = (ImageView) headerView.findViewById(R.id.icon_not_listen);

		// The play animation is the image's background drawable, so the layout must give it an
		// AnimationDrawable background.
		playAnimation = (AnimationDrawable) playAnimationImage.getBackground();

		locationRow = headerView.findViewById(R.id.view_location);
		responderRow = headerView.findViewById(R.id.view_responer);

		backLayout = (RelativeLayout) findViewById(R.id.rl_btn_back);

		acceptButton = (Button) headerView.findViewById(R.id.button_accept);
		dateThankButton = (Button) headerView.findViewById(R.id.button_date_thank);

		operateLeftButton = (Button) headerView.findViewById(R.id.button_operate_left);
		operateRightButton = (Button) headerView.findViewById(R.id.button_operate_right);
		shareButton = (TextView) findViewById(R.id.btn_share);

		fillDeclarationButton = (Button) headerView.findViewById(R.id.btn_fill_declaration);
		declarationPromptText = (TextView) headerView.findViewById(R.id.tv_date_decl_prompt);

		// 送货信息
		deliverInfoView = findViewById(R.id.view_deliver_info);
		deliverInfoListView = (ListView) findViewById(R.id.list_diliver_info);
		deliverInfoAdapter = new StringListAdapter(context);
		deliverInfoListView.setAdapter(deliverInfoAdapter);

		// Chooses the placeholder avatar from the publisher's sex passed in the intent: "0" gets
		// the male icon and anything else, null included, the female one.
		Bitmap headDefaultBmp = null;
		if ("0".equals(publisherSex)) {
			headDefaultBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_default_male);
		} else {
			headDefaultBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_default_female);
		}
		headImage.setImageBitmap(headDefaultBmp);
	}

	/**
	 * Status 1 either reloads the detail when the gift was accepted (receiveStatus 1) or shows the
	 * refusal toast and closes; other statuses toast statusDetail.
	 */
	protected void handleReceiveReplyResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status") && (jsonObject.getInt("status") == 1)) {
				if (receiveStatus == 1) {
					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_gift_receive_reply_suc));
					refreshDetail();
				} else {
					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_refuse_your_visit));
					finish();
				}
			} else {
				ToastUtils.show(context, JsonUtils.getString(jsonObject, "statusDetail"));
			}
		} catch (JSONException e) {
			logger.error("parse MeetingReceiveReplay error : ", e);
		}
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new CommentItemClickListener(this));
		postCommentButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		commentEditText.setOnClickListener(this);
		commentEditText.addTextChangedListener(new TextInputFilterWatcher(this));
		sendButton.setOnClickListener(this);
		publicInfoView.setOnClickListener(this);
		headImage.setOnClickListener(this);
		headerView.findViewById(R.id.view_date_cancel).setOnClickListener(this);
		headerView.findViewById(R.id.button_date_cancel).setOnClickListener(this);
		headerView.findViewById(R.id.view_date_edit).setOnClickListener(this);
		headerView.findViewById(R.id.button_date_edit).setOnClickListener(this);
		locationRow.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		dateThankButton.setOnClickListener(this);
		operateLeftButton.setOnClickListener(this);
		operateRightButton.setOnClickListener(this);
		// A touch on the thanks tip is handled by GiftBookDetailTouchListener instead of a click
		// listener.
		thankTipView.setOnTouchListener(new GiftBookDetailTouchListener(this));
		shareButton.setOnClickListener(this);
		playVoiceLayout.setOnClickListener(this);
		fillDeclarationButton.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
	}

	/**
	 * Statuses 1, 18 and 19 share the payment path: a positive "pay" amount opens the pay dialog
	 * with the stored order id, otherwise the screen closes. Status 12 shows a tip and closes;
	 * others toast.
	 */
	protected void handlePresentResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status")) {
				int statusCode = jsonObject.getInt("status");
				String statusDetail = jsonObject.getString("statusDetail");

				if (statusCode == 1 || statusCode == 18 || statusCode == 19) {
					orderId = JsonUtils.getString(jsonObject, "orderid");

					payMoney = JsonUtils.getString(jsonObject, "pay");

					if (Double.parseDouble(payMoney) > 0) {
						showDialog(208);
						payMessageText.setText(String.format(getString(R.string.dialog_pay_messgage), payMoney));
					} else {
						ToastUtils.show(context, statusDetail);
						finish();
					}
				} else if (statusCode == 12) {
					ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta,
							statusDetail);
					finish();
				} else {
					 ToastUtils.show(context, statusDetail);
				}
			}

		} catch (JSONException e) {
			logger.error("parse present gift error: ", e);
		}
	}

	/**
	 * 63 means done without payment: the toast depends on whether the user is the publisher,
	 * result 1007 is set and the detail reloads. 64 means payment is needed and opens the web
	 * payment screen with the m_oid order. Other codes toast statusDetail.
	 */
	protected void handlePresentStatusResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status")) {
				String statusDetail = JsonUtils.getString(jsonObject, "statusDetail");

				int statusCode = jsonObject.getInt("status");
				switch (statusCode) {
					case 63:// 不需要付款成功

						if (giftDetail != null && !giftDetail.uid.equals(userManager.getCurrentUser().userId)) {
							ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
									getString(R.string.toast_response_gift_suc));
						} else {
							ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
									getString(R.string.toast_date_pay_suc));
						}
						setResult(1007);
						refreshDetail();
						break;
					case 64:// 需要付款成功
						orderId = JsonUtils.getString(jsonObject, "m_oid");

						Intent data = new Intent(context, PayDateWeb.class);
						data.putExtra("orderId", orderId);
						startActivityForResult(data, 1001);
						break;
					case 65:

						ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
						break;
					case 66:
						ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, statusDetail);
						break;
					default:
						ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
						break;
				}

			}

		} catch (JSONException e) {
			logger.error("parse present gift error: ", e);
		}

	}

	public void requestGift() {
		showDialog(205);
		giftRequester.requestResponseGift(giftId);
	}

	/**
	 * A reply with a "consignee" object fills addressVo and opens the address dialog; without it
	 * dialog 214 is shown instead.
	 */
	protected void handleAddressResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("consignee")) {
				JSONObject addr = jsonObject.getJSONObject("consignee");

				String addressId = JsonUtils.getString(addr, "id");
				String name = addr.getString("name");
				String provinceId = JsonUtils.getString(addr, "location_province_id");
				String provinceName = JsonUtils.getString(addr, "location_province_name");
				String cityId = JsonUtils.getString(addr, "location_city_id");
				String cityName = JsonUtils.getString(addr, "location_city_name");
				String address = JsonUtils.getString(addr, "address");
				String post = JsonUtils.getString(addr, "post");
				String mobile = JsonUtils.getString(addr, "mobile");

				addressVo = new AddressVo();
				// The address id is stored as the consignee, which submitAddress later sends as
				// the member address id.
				addressVo.setConsignee(addressId);
				addressVo.setTelNum(name);
				addressVo.setPostalCode(mobile);
				addressVo.setCityName(address);
				addressVo.setAddressDetail(post);
				addressVo.setStreet(cityId);
				addressVo.setRemark(cityName);
				addressVo.setProvince(provinceId);
				addressVo.setDistrict(provinceName);

				// Shown before use because addressDialog is created in onCreateDialog for id 211.
				showDialog(211);
				addressDialog.setAddressVo(addressVo);
				// The dialog's source index is 3 for the viewer accept path (joinState 1) and 2
				// otherwise.
				if (joinState == 1) {
					addressDialog
							.setFromIndex(3);
				} else {
					addressDialog
							.setFromIndex(2);
				}
			} else {
				showDialog(214);
			}
		} catch (Exception ex) {
			logger.error("parse address info error : ", ex);
		}

	}

	/**
	 * Sends the receive reply for this gift with the chosen address; addressVo must already be set
	 * by handleAddressResult or restored state.
	 */
	public void submitAddress() {
		showDialog(205);
		giftRequester.setGiftId(giftId);
		giftRequester.setReceive(receiveStatus);
		giftRequester.setMemberAddId(addressVo.getConsignee());

		giftRequester.replyGiftReceive();
	}

	protected void hideThanksTip() {

		thankTipView.setVisibility(View.GONE);
	}

	/**
	 * Branches mostly on resultCode, except the thanks branch, which checks requestCode 3001. Any
	 * request returning 1001, 1011, 3003 or 3010 is handled by those branches first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 1001) {
			if (data != null) {
				boolean hasPay = data.getBooleanExtra("paySuc", false);
				if (hasPay) {
					setResult(1007);
				}
			}
			// Coming back from payment or the editor reloads the detail without popping the pay
			// dialog again; a "paySuc" extra also passes result 1007 to the caller.
			shouldShowPayDialog = false;
			refreshDetail();

		} else if (resultCode == 1011) {

			canEdit = false;
			refreshDetail();
		} else if (requestCode == 3001) {
			boolean hasThanks = data != null && data.getBooleanExtra("isHavedThank", false);
			if (hasThanks) {
				thanksText.setText(R.string.thank_text_haved_thanks);
				dateThankButton.setEnabled(false);

				// 显示感谢成功之后,不再显示啦.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(getString(R.string.prefs_tip_thanks), true);
				editor.commit();
			}
		} else if (resultCode == 3003) {
			thanksText.setText(R.string.thank_text_haved_thanks);
			dateThankButton.setEnabled(false);

		} else if (resultCode == 3010) {
			refreshDetail();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// While offline the back key only shows a network error and the screen stays open.
		if (NetStatusWatcher.isDisconnected) {// 判断网络
			ToastUtils.showWithIcon(this, R.drawable.icon_tip_toast_net_error,
					getString(R.string.tip_toast_net_error));
		} else {
			if (giftDetail != null) {
				Intent retIntent = new Intent();
				// The caller gets result 1001 with isDateSuccess true only for dateSubStatus 3.
				if (3 == giftDetail.dateSubStatus) {
					retIntent.putExtra("isDateSuccess", true);
				} else {
					retIntent.putExtra("isDateSuccess", false);
				}
				setResult(1001, retIntent);
			}
			// An open thanks tip or share popup takes the back press first; the screen closes only
			// when neither is showing.
			if (thankTipView.isShown()) {
				hideThanksTip();
			}  else if(sharePopWindow.isShowing()){
				sharePopWindow.dissmiss();
				
			}else {
				super.onBackPressed();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.rl_btn_back:
        	
        	 // Same offline check and result as onBackPressed, but it closes the screen without
        	 // checking the tip or popup.
        	 if(NetStatusWatcher.isDisconnected){//判断是否有网络
             	ToastUtils.showWithIcon(this, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
             }else{
		
					if (giftDetail != null) {
						Intent retIntent = new Intent();
						if (3 == giftDetail.dateSubStatus) {
							retIntent.putExtra("isDateSuccess", true);
						} else {
							retIntent.putExtra("isDateSuccess", false);
						}
						setResult(1001, retIntent);
					}
					finish();
             }
			break;
		case R.id.btn_share:
			StatisticsReporter.report(context, "DateDetailShare", getString(R.string.DateDetailShare));
			sharePopWindow.show();
			break;
		case R.id.text_message:
			showCommentInput(v);
			break;
		case R.id.chat_id_expression:
			// The keyboard is hidden before the emoji panel toggles so the two do not overlap.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
			}
			expressionPanelOpen = true;
			emojiPanel.toggle();
			break;
		case R.id.button_send:
			submitComment();
			break;
		case R.id.data_detail_btn_join:
			// A same-sex viewer of someone else's gift gets a toast instead of a join action.
			if (giftDetailVo != null
					&& giftDetailVo.sex.equals(userManager.getCurrentUser().sex)
					&& !giftDetailVo.uid.equals(userManager.getCurrentUser().userId)) {
				ToastUtils.show(context, getString(R.string.date_cannot_join_same_sex));
			} else {

				switch (joinState) {
					case 1:
						receiveStatus = 1;
						showDialog(201);
						giftRequester.requestAddress();
						break;
					case 2:
						requestResponse();
						break;
					case 5:
						// For joinState 5 the user's sex decides the path: "0" requests the gift
						// (pay), others go through the address flow (take).
						if ("0".equals(userManager.getCurrentUser().sex)) {
							StatisticsReporter.report(context, "DateDetailPay",
									getString(R.string.DateDetailPay));

							requestGift();
						} else {
							StatisticsReporter.report(context, "DateDetailTake",
									getString(R.string.DateDetailTake));
							takeGift();
						}

						break;
					default:
						break;
				}
			}
			break;
		case R.id.data_detail_btn_post_comment:
			showCommentInput(commentEditText);
			break;
		case R.id.img_head:
		case R.id.ll_public_info:
			openProfile();
			break;
		case R.id.view_location:
			if (giftDetailVo != null) {
				Intent mapIntent = new Intent(this, GiftDetail.class);
				mapIntent.putExtra("activeId", giftDetailVo.activeId);
				mapIntent.putExtra("storeId", "");
				startActivity(mapIntent);
			}
			break;
		case R.id.button_date_thank:
			openThanks();
			break;

		case R.id.view_date_cancel:
		case R.id.button_date_cancel:
			// Dialog 219 explains the gift cannot be cancelled; 224 asks to confirm the
			// cancellation.
			if (!giftDetailVo.canCancel) {
				showDialog(219);
			} else {
				showDialog(224);
			}
			break;
		case R.id.view_date_edit:
		case R.id.button_date_edit:
			// Both the local canEdit flag and the server's canModify must allow editing; otherwise
			// dialog 220 explains why not.
			if (canEdit && giftDetailVo.canModify) {
				if (canEdit) {
					openDateRelease(true);
				}
			} else {
				showDialog(220);
			}
			break;
		case R.id.btn_fill_declaration:
			openDateRelease(false);
			break;
		case R.id.rl_play_voice:
			StatisticsReporter.report(context, "DateDetailExplainPlay", getString(R.string.DateDetailExplainPlay));
			// The voice declaration is downloaded first and handed to GiftBookRecordCallback.
			FileDownloader.download(context, giftDetail.voiceUrl, new GiftBookRecordCallback(this));
			break;
		case R.id.ll_view_join:
			// The detail is passed to DateResponder through the application payload, which
			// onDestroy clears.
			QDateApplication.getInstance().setPayload(giftDetailVo);
			Intent openLoveIntent = new Intent(context, DateResponder.class);
			openLoveIntent.putExtra("from", "GiftBookDetail");
			openLoveIntent.putExtra("giftId", giftId);
			openLoveIntent.putExtra("activeId", giftDetailVo.activeId);
			openLoveIntent.putExtra("canMutiGift", giftDetailVo.canMutiGift);
			startActivityForResult(openLoveIntent, 1001);
			break;
		case R.id.button_accept:
			onActionButton();
			break;
		case R.id.button_operate_left:
			// The left button closes the screen for sex "0" and otherwise asks to confirm the
			// refusal with the publisher's nickname.
			if (userManager.getCurrentUser().sex.equals("0")) {
				finish();
			} else {
				showDialog(215);
				quitDialog.setMessage(String.format(getString(R.string.dialog_refuse_date_gift_text), giftDetailVo.nickName));
			}
			break;
		case R.id.button_operate_right:
			// The right button opens the pay dialog for sex "0" and otherwise starts the address
			// flow with receiveStatus 1.
			if (userManager.getCurrentUser().sex.equals("0")) {
				showDialog(208);
				payMessageText.setText(String.format(getString(R.string.dialog_pay_messgage),
						giftDetailVo.money));
			} else {
				receiveStatus = 1;
				showDialog(201);
				giftRequester.requestAddress();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Order matters: services and request helpers are set up before initView, publisherSex is read
	 * before initView uses it for the placeholder avatar, and the handler is attached before
	 * refreshDetail sends the first request.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_gift_book_detail);

		ActivityStack.add(this);
		context = this;

		eventBus =ServiceManager.getInstance(context).getErrorReporter();
		
		userManager = ServiceManager.getInstance(context).getAccountManager();

		imageLoader = new ImageLoader(context);
		imageLoader.setResources(context.getResources());
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		displayWidth = CommonUtils2.getScreenWidth(context);
		cellSize = (displayWidth - 80) / 6;

		giftRequester = new GiftRequestManager(context);
		giftRequester.setHandler(handler);
		giftRequester.setActivity(this);

		payOrderRequest = new PayOrderRequest(context);
		payOrderRequest.setHandler(handler);
		payOrderRequest.setActivity(this);

		Intent intent = getIntent();
		giftId = intent.getStringExtra("g_id");
		publisherSex = intent.getStringExtra("pubSex");

		isMessageStart = intent.getBooleanExtra("isMessageStart", false);
		isFromShare = intent.getBooleanExtra("isShare", false);

		initView();
		initListener();
		addLayoutListener(findViewById(R.id.body));
		refreshDetail();

	}

	/**
	 * Activity-managed dialogs are built once per id and then reused; fields such as
	 * payMessageText, addressDialog and quitDialog are assigned here, and message text that must
	 * change is set after showDialog or in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case 201:
			case 205:
				// Ids 201 and 205 share one waiting dialog style; callers dismiss them by the same
				// ids.
				dialog = new DialogWaiting(context, R.style.DialogWaiting);
				break;
			case 208:
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View paramsView = inflater.inflate(R.layout.dialog_pay_confirm, null);
				payMessageText = (TextView) paramsView.findViewById(R.id.text_pay_msg);
				payConfirmDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_title_tip_pay)
						.setView(paramsView)
						.setPositiveButton(R.string.text_button_pay_now,
								new DialogConfirmListener(this))
						.setNegativeButton(R.string.text_button_cancel, new DialogDismissListener(this)).create();

				return payConfirmDialog;
			case 211:
				addressDialog = new DialogAddressManage(this);
				return addressDialog;

			case 214:
				dialog = new DialogNoAddress(context);
				break;
			case 215:
				quitDialog = new AlertDialog.Builder(context).setMessage(R.string.dialog_confirm_quit_date)
						.setPositiveButton(R.string.text_button_ok, new DetailConfirmClickListener(this))
						.setNegativeButton(R.string.text_button_cancel, null).create();
				return quitDialog;

			case 219:
				dialog = new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_title_cannot_cancel)
						.setMessage(R.string.dialog_tip_cannot_cancel)
						.setPositiveButton(R.string.text_button_ok, new DialogCancelListener(this)).create();
				break;
			case 220:
				dialog = new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_title_cannot_edit)
						.setMessage(R.string.dialog_tip_cannot_edit_gift)
						.setPositiveButton(R.string.text_button_ok, new DetailCancelClickListener(this)).create();
				break;

			case 221:

				String nick = "";
				if(giftDetailForDialog.nickName != null){
					nick = giftDetailForDialog.nickName;
				}
				String message = String.format(getString(R.string.dialog_text_confirm_date_ta),
						nick);

				DialogDoubleButton doubleButtonDialog = new DialogDoubleButton(context);
				dialog = doubleButtonDialog;

				doubleButtonDialog.setMessage(message);
				doubleButtonDialog.setButtonContent(R.string.dialog_date_select_one,
						R.string.dialog_date_select_more);
				doubleButtonDialog.setDialogOnClicListener(new DetailDoubleButtonListener(this));
				break;

			case 224:

				dialog = new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_title_cancel_date)
						.setMessage(R.string.dialog_cancel_date)
						.setPositiveButton(R.string.text_button_ok, new DetailRetryClickListener(this))
						.setNegativeButton(R.string.text_button_cancel, new DetailNoOpClickListener(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	private AlertDialog detailDialog;

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		imageLoader.stopLoading();

		imageLoader.clearCache();
		QDateApplication.getInstance().setPayload(null);
		super.onDestroy();
	}

	/**
	 * Builds a share link from the gift id and a description from the money and activity name,
	 * then loads the store picture asynchronously; ShareImageLoadingListener receives the link and
	 * text to finish the share, while the popup is closed at once.
	 */
	@Override
	public void onFriendShare() {

		String shareUrl = "http://www.date-share.example/datepage/share/completedateshare" + "?findId=" + giftId + "&type=gift";
		String content = String.format(getString(R.string.text_share_description), giftDetailVo.money,giftDetailVo.activeName);
		ImageView imageView = new ImageView(context);
		imageLoader.loadImage(imageView, giftDetail.storePic, new ShareImageLoadingListener(this, shareUrl, content));

		sharePopWindow.dissmiss();
	}

	@Override
	public void onMomentsShare() {
		// Same link and text as onFriendShare, but the image is handed to
		// ShareWithoutTitleImageListener.
		String shareUrl = "http://www.date-share.example/datepage/share/completedateshare" + "?findId=" + giftId + "&type=gift";
		String content = String.format(getString(R.string.text_share_description), giftDetailVo.money,giftDetailVo.activeName);

		ImageView imageView = new ImageView(context);
		imageLoader.loadImage(imageView, giftDetail.storePic, new ShareWithoutTitleImageListener(this, shareUrl, content));
		sharePopWindow.dissmiss();
	}

	/**
	 * Stops and releases the player so no audio continues in the background; the next playAudio
	 * creates a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playAnimation.stop();
		playAnimationImage.setVisibility(View.GONE);
	}

	/**
	 * Dialog 221 is reused after its first build, so its message is rebuilt from
	 * giftDetailForDialog each time it is shown; a null nickname becomes "".
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
			case 221:

				String nick = "";
				if(giftDetailForDialog.nickName != null){
					nick = giftDetailForDialog.nickName;
				}

				String message = String.format(getString(R.string.dialog_text_confirm_date_ta),
						nick);

				((DialogDoubleButton) dialog).setMessage(message);
				break;
			default:
				break;
		}

		super.onPrepareDialog(id, dialog);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Increments the page before the request, so page 2 is asked for first; results go to
		// TopicCommentsListener.
		commentPage++;
		CyanSdk.getInstance(context).getTopicComments(
				topicId,
				30, 
				commentPage,
				null, 
				0, 
				0, 
				new TopicCommentsListener(this));
		
	}

	/**
	 * Keys must match onSaveInstanceState exactly, including "reponder_type" and "giftdetailInfo"
	 * as spelled.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		giftId = savedInstanceState.getString("giftId");
		orderId = savedInstanceState.getString("orderId");
		payMoney = savedInstanceState.getString("payMoney");
		responderType = savedInstanceState.getInt("reponder_type");

		canJoin = savedInstanceState.getBoolean("isCanJoin");
		receiveStatus = savedInstanceState.getInt("receiveStatus");

		addressVo = savedInstanceState.getParcelable("addressVo");
		giftDetailVo = savedInstanceState.getParcelable("giftdetailInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the ids, payment data, flags and parcelable address and detail that the flows
		// above read after the activity is recreated.
		super.onSaveInstanceState(outState);
		outState.putString("giftId", giftId);
		outState.putString("orderId", orderId);
		outState.putString("payMoney", payMoney);
		outState.putInt("reponder_type", responderType);
		outState.putInt("receiveStatus", receiveStatus);
		outState.putBoolean("isCanJoin", canJoin);
		outState.putParcelable("addressVo", addressVo);
		outState.putParcelable("giftdetailInfo", giftDetailVo);
	}

}

/*
 * Shows one date's details and lets the viewer join, pay, accept, refuse, cancel, edit, thank,
 * share and comment, keeping the screen in step with the server. onCreate reads the date id from
 * the Intent, builds the views, connects DateRequester and PayOrderRequest to uiHandler and calls
 * reloadDetail. updateDetailUi turns one DateDetailInfo into the header and sets joinMode,
 * actionType and actionState, which the click handlers branch on later. The parse and show methods
 * read JSON replies, and most successful actions end in reloadDetail, so the screen is rebuilt
 * from fresh data rather than patched. Comments come from the Cyan SDK by topic, and the
 * per-second countdown for the "211" act type is frozen in onPause and caught up in onResume.
 */
package com.cyvaza.date.activity.date.release;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.pay.PayOrderRequest;
import com.cyvaza.date.activity.date.seat.ConfirmPayment;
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
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.SelectWeChatSharePopWindow;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshBase;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会详情页
 */
public class DateDetail extends BaseActivity implements View.OnClickListener, EventListener,
        SelectWeChatSharePopWindow.WeChatShareTypeListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Errors caught in the UI update, the audio player and the JSON reply handlers are logged here
     * instead of being shown to the user.
     */
    LogSink logger = LoggerFactory.getLogger(getClass());

    /* 评论列表 */
    private ListView commentList;
    /**
     * Inflated from header_date_detail and added as the comment list's header, so most detail
     * widgets below are looked up inside it and scroll together with the comments.
     */
    private View headerView;
    /* 评论数目 */
    TextView commentCountText;
    /* 开启表情面板按钮 */
    private ImageView expressionButton;
    /* 发送按钮 */
    private Button sendButton;
    /* 评论内容 */
    EditText commentInput;

    /**
     * Anchored on the fl_layout view with this activity as its share-type listener, so picking a
     * target calls onFriendShare or onMomentsShare; while it is showing, back dismisses it instead
     * of leaving.
     */
    private SelectWeChatSharePopWindow sharePopup;

    /** 用户中心大头像显示 */
    private ImageView headImage;
    /** 用户在线状态 */
    private ImageView onlineIcon;
    /** 约会类型图标 */
    private ImageView dateTypeImage;
    /** 昵称 */
    private TextView nickNameText;
    /** 约会类型文字表示 */
    private TextView dateTypeText;
    /** 个人情况 */
    private TextView profileInfoText;
    /** 距离描述 */
    private TextView distanceText;
    /** 感谢状态 */
    private TextView thanksText;
    /** 地址描述 */
    private TextView locationText;
    /** 剩余时间描述 */
    private TextView remainTimeText;
    /** 赠送钱数描述 */
    private TextView moneyText;
    /** 约会时间 */
    private TextView dateTimeText;
    /** 约会地点 */
    private TextView dateLocationText;
    /** 约会距离描述 */
    private TextView dateDistanceText;
    /** 约会宣言 */
    private TextView dateNoteText;
    /** 播放语音layout */
    private RelativeLayout playVoiceLayout;
    /** 语音部分layout */
    private RelativeLayout voiceLayout;
    /** 录音时间 */
    TextView voiceTimeText;
    /** 未听图标 */
    ImageView notListenIcon;
    /** 播放语音动画 */
    private ImageView playAnimationIcon;
    /** 音频播放动画 */
    private AnimationDrawable playAnimation;
    /** 响应者数量描述 */
    private TextView joinCountText;
    /** 状态提示 */
    private TextView tempStatusText;
    /** 加入按钮文本描述 */
    private TextView joinTempText;
    /**
     * Countdown text inside filmCountDownLayout; filmCountDownHint holds the hint that
     * updateDetailUi chose for the current publisher.
     */
    TextView filmCountDownText;

    /** 响应人头像列表 */
    private LinearLayout joinLayout;
    /** 加入按钮 */
    private Button joinButton;
    /** 拒绝按钮 */
    private Button refuseButton;
    /** 接受按钮 */
    private Button acceptButton;
    /** 感谢按钮 */
    private Button thankButton;

    /** 返回箭头 */
    private RelativeLayout backLayout;
    /**
     * Computed once in onCreate as (displayWidth - 80) / 6; for a 1080 px wide screen that is 1000
     * / 6 = 166 px after integer division.
     */
    private int itemWidth;
    /**
     * Built once for dialog 221 in onCreateDialog; onPrepareDialog rewrites its message before
     * each show, because the platform reuses a managed dialog after creating it.
     */
    private AlertDialog dateTaConfirmDialog;
    /** 电影倒计时提示 */
    String filmCountDownHint;
    /** 分享按钮 */
    private TextView shareButton;
    /** 填写约会宣言 */
    private Button fillDeclarationButton;
    /**
     * Shown together with fillDeclarationButton, only to the publisher, and only when the text
     * declaration (declType 0) is empty.
     */
    private TextView declarationPromptText;
    /** 发布人信息视图 */
    private View publicInfoView;
    /** 加入约会视图 */
    private View joinView;
    /** 地点视图 */
    private View locationView;
    /** 响应者视图 */
    private View responderView;
    /** 修改约会 */
    private View editView;
    /** 感谢视图 */
    private View thankView;
    /** 感谢提示 */
    private View thankTipView;
    /** 感谢提示按钮 */
    private ImageView thankTipImage;
    /** 电影邀约倒计时总布局 */
    private LinearLayout filmCountDownLayout;

    /**
     * Screen width in pixels, read once in onCreate and used only to derive itemWidth.
     */
    private int displayWidth;
    /**
     * Set true by the non-owner branches for statuses 1–5, 12/14 and 15–20 and by the owner's
     * status 0; it gates the loop near the end of updateDetailUi that switches joinActionButton
     * between join and joined.
     */
    private boolean statusHandled = false;
    /** 约会状态 */
    private int dateStatus = 0;
    /** 评论话题ID */
    long topicId = -1L;
    /** 被回复的评论ID */
    long replyToCommentId = -1L;
    /** 约会是否成功 */
    private boolean dateSucceeded = false;
    /** 是否可以赴约 */
    private boolean takeAllowed = false;

    /** 发表评论按钮 */
    private Button postCommentButton;
    /** 加入约会按钮 */
    private Button joinActionButton;
    /** 评论输入面板 */
    private LinearLayout commentBar;
    /** 底部操作和留言按钮面板 */
    private RelativeLayout operationBar;
    /** 分享弹窗锚点 */
    private View shareAnchorView;
    /** 下拉刷新评论列表 */
    PullToRefreshListView refreshList;
    /** 用户信息管理 */
    private UserManager accountManager;
    /** 约会信息管理 */
    DateRequester dateRequester;
    /** 服务器反馈的约会信息 */
    DateDetailInfo dateInfo;
    /** 待确认约会的响应人 */
    DateDetailInfo pendingDateInfo;
    /**
     * Built in initView with CheckResultListener; the expression button toggles it, while
     * showCommentInput and submitComment hide it.
     */
    private EmojiPanel emotionPanel;
    /**
     * Created in onCreate. updateDetailUi queues the header images and calls startTasks, onPause
     * stops pending tasks, and onDestroy also clears its cache.
     */
    private ImageLoader imageLoader;
    /**
     * Shares uiHandler with dateRequester; payOrConfirm uses it to ask for an order id for any act
     * type except "211", and parsePayResult reads that reply.
     */
    private PayOrderRequest payRequester;
    /**
     * Set to this activity at the start of onCreate, before initView, which needs it for the
     * adapter, the header and the share popup.
     */
    Context context;
    /**
     * Seconds left on the "211" countdown. It is copied from leftTime on each UI update, reduced
     * in onResume by the time spent paused, and sent to ConfirmPayment as lefttime.
     */
    int remainingSeconds = 0;
    /**
     * Event service from getErrorReporter; the connection-error listener is added in onResume and
     * removed in onPause, so those events reach this screen only while it is in the foreground.
     */
    private EventBus broadcastManager;

    /**
     * Default shared preferences; this screen uses them only for the prefs_tip_thanks flag that
     * keeps the thanks tip from appearing again.
     */
    private SharedPreferences prefs;
    /**
     * Chooses the thank flow in goThank: true opens DateThanks (request 3001), false opens
     * ExpressThanksResult (request 3004). updateThankState sets it false when thankNewState is
     * "true" or "1".
     */
    private boolean thankByDialog = true;
    String extraTag;
    /**
     * Cleared to an empty string by hideCommentInput, together with replyToCommentId.
     */
    String replyContent;
    /**
     * Fetched once in onCreate; submitComment and the expression button use it to close the
     * keyboard only when isActive reports an active input.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Starts true and is set false only in the owner's status 0 branch. For the "211" countdown, a
     * publisher whose sex is not "1" sees the countdown only once it is false.
     */
    private boolean needsPayment = true;
    /** 电影过期 */
    private boolean filmExpired = false;
    /** 约会是否结束 */
    private boolean dateEnded = false;
    /**
     * Set when updateDetailUi finds that the current user is the publisher, and sent to
     * ConfirmPayment as isOwnerRelease.
     */
    private boolean isOwner = false;
    /**
     * Read from the isMessageStart extra; when true, updateThankState may open ExpressThanksResult
     * by itself for a new-style thank that has no result yet.
     */
    private boolean statusUpdated;
    /**
     * Wall-clock milliseconds cast to int when onPause froze the countdown; onResume casts the
     * current time the same way and divides the difference by 1000 to get the elapsed seconds.
     */
    private int pausedAtMillis = 0;
    /**
     * True only when onPause stopped a running countdown that still had time left; onResume
     * resumes or ends the countdown only in that case.
     */
    private boolean countdownPaused = false;
    /**
     * Set when updateDetailUi posts countdownTask, so onPause records a pause only on screens that
     * actually run a countdown.
     */
    private boolean countdownStarted = false;
    private boolean isShare = false;
    /**
     * Created lazily by playAudio, then released and set to null in onPause, so each return to the
     * screen starts with a new player.
     */
    private MediaPlayer audioPlayer = null;

    /**
     * Cleared on any result code 1001, so the reload after a payment or responder page does not
     * bring up the owner's pay dialog 213 again.
     */
    private boolean payPromptEnabled = true;
    /**
     * Set true in the owner's branches for statuses 0, 1, 2 and 4.
     */
    private boolean hasJoined = false;

    /**
     * Records whether the emoji panel was last opened: the expression button sets it and
     * showCommentInput clears it.
     */
    boolean emotionShown = false;
    /**
     * Selects what joinActionButton does in onClick: 1 calls respondDate(1), 2 calls payOrConfirm,
     * and any other value, including the 3 set after a success, takes part in the date when
     * takeAllowed is true.
     */
    private int joinMode = 0;
    /**
     * Assigned in onCreateDialog for both 208 and 213, so it points at whichever of the two was
     * created most recently. Callers set its message right after showDialog.
     */
    protected AlertDialog payDialog;
    /**
     * Built for dialog 215; the refuse button fills in the other person's nickname after showing
     * it.
     */
    protected AlertDialog quitDialog;
    /**
     * Message view inside the dialog_pay_confirm layout of dialog 213; it exists only after that
     * dialog has been created for the first time.
     */
    protected TextView payMessageText;
    /**
     * Set on the comment ListView in initView, after the header has been added.
     */
    CommentAdapter commentAdapter;
    /** 正在处理的约会ID */
    String dateId = "";
    /** 发布人性别 */
    private String genderCode = "";
    /**
     * Act type from the Intent, used only in initView to pick the type icon before the server
     * replies; all later logic reads dateInfo.actType.
     */
    private String actType = "";
    /**
     * Amount string from the server: giftMoney for the owner, or pay in join and receive replies.
     * It is formatted into the pay dialog text and parsed as a double to decide whether payment is
     * needed.
     */
    private String payAmount;
    /**
     * Last order id received (moid or m_oid), forwarded to ConfirmPayment or PayDateWeb.
     */
    private String orderId;
    /**
     * Responder id taken from the join reply.
     */
    private String rid;
    /**
     * Selects what button_join_date does in onJoinClicked: 1 opens the chat, 2 cancels, 3 joins, 4
     * shows dialog 212, and any other value does nothing.
     */
    private int actionType = 0;
    /**
     * Set by the status branches of updateDetailUi and then copied onto every responder by
     * setItemsState.
     */
    private int actionState;
    boolean hostItemsMode = false;
    int counter = 0;
    /** 约会编辑标志 */
    private boolean editAllowed = true;
    /**
     * Last Cyan comment page requested. It starts at 1 for loadComments and is increased before
     * each pull-up request, so the first pull-up asks for page 2.
     */
    int commentPage = 1;

    /**
     * Receives the replies of both requesters, message -1 for connection errors, and the posted
     * countdownTask.
     */
    Handler uiHandler = new DateDetailHandler(this);
    private int avatarSizeDp = 76;
    /**
     * Receive status that respondDate sent; showTypeOneTip and parsePayResult read it afterwards
     * to tell an accept (1) from other cases.
     */
    protected int pendingReceiveStatus;
    private int avatarSpacing = 10;

    /**
     * Posted on uiHandler one second after the countdown is shown or resumed, and removed in
     * onPause, in onDestroy and when the time has run out.
     */
    Runnable countdownTask = new CountdownRunnable(this);
    /** 上次布局时键盘占用的高度，键盘是否打开 */
    int lastHiddenHeight;
    boolean keyboardShown;

    /** 电影倒计时结束，由服务器决定新的状态 */
    final void onCountdownFinished() {
        // Goes through reloadDetail, which shows waiting dialog 201 and requests the detail again;
        // the reply then drives updateDetailUi.
        reloadDetail();
    }

    /**
     * Package-visible wrapper over startActivityForResult; updateThankState and goThank use it for
     * request 3004.
     */
    final void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** 接受或拒绝响应人 */
    void respondDate(int status) {
        // Acts only when the date has at least one responder, and always on the first one in the
        // list; a null or empty list makes the call do nothing.
        if (dateInfo.getResponders() != null && dateInfo.getResponders().size() != 0) {
            showDialog(205);
            dateRequester.setRid(dateInfo.getResponders().get(0).rid);
            dateRequester.setMid(dateId);
            // Stored before the request is sent, so the reply handlers can tell an accept (1) from
            // a refusal once it returns.
            pendingReceiveStatus = status;
            dateRequester.setReceive(pendingReceiveStatus);
            dateRequester.receiveMeeting();
        }
    }

    /** 设定响应人列表项状态 */
    private void setItemsState(int state, DateDetailInfo info) {
        // Every responder gets the same value. The objects are changed in place, so the change is
        // visible wherever dateInfo's list is shared.
        List<DateDetailInfo> items = info.getResponders();
        for (DateDetailInfo person : items) {
            person.actionType = state;
        }
    }

    /** 显示评论输入框 */
    void showCommentInput(View view) {
        // Swaps the bottom operation bar for the comment bar; hideCommentInput does the reverse.
        operationBar.setVisibility(View.GONE); // 隐藏底部操作条
        commentBar.setVisibility(View.VISIBLE); // 显示评论的条
        //隐藏表情面板
        emotionPanel.hide();
        //设置表情面板状态为隐藏
        emotionShown = false;

        // 设置可以获取焦点
        view.setFocusable(true);
        // initView made the input non-focusable so that a tap arrives as a click. Focus has to be
        // enabled again before requestFocus and showSoftInput, or the keyboard has no target.
        view.setFocusableInTouchMode(true);
        // 请求获取焦点
        view.requestFocus();
        // 调用系统输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /** 显示响应人头像 */
    private void fillAvatars(LinearLayout joinLayout, List<DateDetailInfo> users) {
        // Old avatars are removed first, so repeated UI updates after each reload do not stack up
        // images.
        if (joinLayout.getChildCount() > 0) {
            joinLayout.removeAllViews();
        }
        int usersSize = users.size();
        if (usersSize > 0) {
            int paddingHorizontal = 10;
            // Five avatar slots fill the width: with screenWidth 1080, (1080 - 20) / 5 - 20 = 192
            // px per avatar, plus 10 px margins on each side gives 212 px per slot, and five slots
            // plus 20 px of padding make 1080.
            int avatarSize = (screenWidth - 20) / 5 - 20;
            int paddingTop = 20;
            int paddingBottom = 20;
            joinLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            params.leftMargin = paddingHorizontal;
            params.rightMargin = paddingHorizontal;

            // At most five avatars are shown; the whole list is reached through the ll_view_join
            // click, which opens DateResponder.
            int h = usersSize > 5 ? 5 : usersSize;
            for (int i = 0; i < h; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                joinLayout.addView(imageView, params);
                String iconUrl = users.get(i).avatarUrl;
                imageLoader.displayImage(imageView, iconUrl);
            }
        }
    }

    /**
     * Rebuilds the header from one server DateDetailInfo in this order: comment setup, status
     * branches that differ for the publisher and everyone else, shared texts, the countdown,
     * images, responder state, the join button and thanks. The body is one try block, so an
     * exception at any step (a null responder list, a finishTime shorter than 16 characters, fewer
     * than two seats, a non-numeric respondState) is logged and every later step is skipped.
     */
    void updateDetailUi(DateDetailInfo info) {
        try {
            int dateType = info.type;
            // Type 0 with subtype 1 has no comments: the comment button and count are hidden and
            // pulling is turned off. Every other date loads its first comment page.
            if (dateType == 0 && info.subtype == 1) {
                // 隐藏评论相关信息
                postCommentButton.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                // 加载评论
                loadComments();
            }

            // dateStatus and takeAllowed come straight from the server; the owner branch may still
            // remap status 0 for "212", and the same-sex check further down may clear takeAllowed.
            dateStatus = info.status;
            takeAllowed = info.canTake;
            // Hidden at the start of each update; only the branches below make it visible again.
            joinView.setVisibility(View.GONE);

            // 获取当前约会的用户列表信息
            List<DateDetailInfo> users = info.getResponders();
            int usersSize = users.size();

            // 设置约会信息
            String now = DateUtil.getNowDateTime();
            DateUtil.getTimeDifference(context, now, info.finishTime);
            // 非约会发起人
            if (!accountManager.getCurrentUser().userId.equals(info.uid)) {
                // Viewer who is not the publisher. Statuses 1 to 5 are still open: the join button
                // is shown, and when canTake is false, actionType 4 makes button_join_date show
                // dialog 212.
                switch (dateStatus) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        statusHandled = true;
                        joinView.setVisibility(View.GONE);
                        joinButton.setVisibility(View.VISIBLE);
                        if (!takeAllowed) {
                            actionType = 4;
                        } else {
                            joinView.setVisibility(View.GONE);
                        }

                        // For type 0 with subtype 1 the bottom button responds instead of joining
                        // (joinMode 1), and a viewer whose sex is "0" sees it labelled as a
                        // payment.
                        if (dateType == 0 && info.subtype == 1) {
                            joinView.setVisibility(View.GONE);
                            joinMode = 1;
                            String mySex = accountManager.getCurrentUser().sex;
                            if ("0".equals(mySex)) {
                                joinActionButton.setText(R.string.text_date_pay);
                            }
                        }
                        actionState = 0;
                        moneyText.setText(String.format(getString(R.string.date_gift_money),
                                info.giftMoney));
                        break;
                    // 12 and 14 count as success, as in onBackPressed. The chat action is offered
                    // only when the current user is among the responders with respondState 2.
                    case 12:
                    case 14:
                        statusHandled = true;
                        dateEnded = true;
                        dateSucceeded = true;
                        if (hasAcceptedUser(users)) {
                            joinView.setVisibility(View.VISIBLE);
                            joinButton.setBackgroundResource(R.drawable.button_date_chat_selector);
                            joinTempText.setText(R.string.date_chat);
                            actionState = 1;
                            actionType = 1;
                        } else {
                            actionState = 0;
                            actionType = 0;
                        }
                        moneyText
                                .setText(String.format(getString(R.string.date_gift_money), info.giftMoney));
                        tempStatusText.setText(R.string.date_detail_date_success);
                        remainTimeText.setText("");

                        shareButton.setVisibility(View.VISIBLE);
                        // joinMode 3 has no case of its own in onClick, so the bottom button then
                        // follows the default take-part path.
                        joinMode = 3;
                        break;
                    // 13 is shown as a failure; unlike the other handled statuses it leaves
                    // statusHandled unchanged.
                    case 13:
                        dateEnded = true;
                        joinView.setVisibility(View.GONE);
                        actionState = 3;
                        actionType = 0;
                        tempStatusText.setText(R.string.date_detail_date_fail);
                        remainTimeText.setText("");
                        break;
                    // For 15 to 20 the message depends on finishTime: before it the date is shown
                    // as failed, after it as out of date.
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        statusHandled = true;
                        if (System.currentTimeMillis() < DateUtil.parseMillis(info.finishTime)) {
                            tempStatusText.setText(R.string.date_detail_date_fail);
                        } else {
                            tempStatusText.setText(R.string.date_detail_out_of_date);
                        }
                        remainTimeText.setText("");
                        break;
                    // Any other status is shown as failed, and actionState 4 is copied onto the
                    // responders.
                    default:
                        tempStatusText.setText(R.string.date_detail_date_fail);
                        remainTimeText.setText("");
                        actionState = 4;
                        break;
                }
            } else {
                // Viewer is the publisher.
                isOwner = true;
				/* 约会发起人 */

                if (dateStatus == 0 && "212".equals(info.actType)) {
                    dateStatus = 1;
                }
                switch (dateStatus) {
                    // Owner status 0: the bottom button becomes a payment (joinMode 2) for
                    // giftMoney, the refuse button is relabelled but hidden, and the accept button
                    // offers to pay now.
                    case 0:
                        statusHandled = true;
                        joinMode = 2;
                        payAmount = info.giftMoney;
                        needsPayment = false;
                        hasJoined = true;
                        // Editing is offered only while nobody has responded and the act type is
                        // not "211"; statuses 1 to 5 repeat the same rule.
                        if (usersSize == 0 && !"211".equals(info.actType)) {
                            editView.setVisibility(View.VISIBLE);

                        }

                        refuseButton.setText(R.string.text_button_give_up);
                        refuseButton.setVisibility(View.GONE);
                        acceptButton.setText(R.string.text_button_pay_now_1);
                        actionState = 0;
                        actionType = 0;
                        // For "211" no pay dialog appears; once leftTime is 0 or below, the pay
                        // button is hidden and the date is shown as failed.
                        if ("211".equals(info.actType)) {
                            if (info.leftTime <= 0) {
                                acceptButton.setVisibility(View.GONE);
                                tempStatusText.setText(R.string.date_detail_date_fail);
                                remainTimeText.setText("");
                            }
                        } else {
                            // showDialog(213) has to come before the setText call: onCreateDialog
                            // creates payMessageText on the first show, so that view is null until
                            // then. payPromptEnabled is false after a 1001 result, so the
                            // following reload does not prompt again.
                            if (payPromptEnabled) {
                                showDialog(213);
                                payMessageText.setText(String.format(
                                        getString(R.string.dialog_pay_messgage), payAmount));
                            }

                        }

                        break;
                    // Owner status 1: actionType 2 lets button_join_date cancel the date.
                    case 1:
                        hasJoined = true;
                        joinView.setVisibility(View.GONE);
                        if (usersSize == 0 && !"211".equals(info.actType)) {
                            editView.setVisibility(View.VISIBLE);
                        }

                        actionState = 0;
                        actionType = 2;
                        break;
                    // Statuses 2 and 4 give the responders actionState 2, while 3 and 5 only
                    // decide whether the edit view appears.
                    case 2:
                    case 4:
                        hasJoined = true;
                        joinView.setVisibility(View.GONE);

                        if (usersSize == 0 && !"211".equals(info.actType)) {
                            editView.setVisibility(View.VISIBLE);
                        }

                        actionState = 2;
                        actionType = 0;
                        break;
                    case 3:
                    case 5:
                        if (usersSize == 0 && !"211".equals(info.actType)) {
                            editView.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Owner success: the share button and the chat styling appear, as they do for
                    // a successful responder.
                    case 12:
                    case 14:
                        dateEnded = true;
                        dateSucceeded = true;
                        tempStatusText.setText(R.string.date_detail_date_success);
                        remainTimeText.setText("");
                        shareButton.setVisibility(View.VISIBLE);
                        joinView.setVisibility(View.GONE);
                        joinButton.setBackgroundResource(R.drawable.button_date_chat_selector);
                        joinTempText.setText(R.string.date_chat);
                        actionType = 1;
                        actionState = 1;
                        break;
                    case 13:
                        dateEnded = true;
                        joinView.setVisibility(View.GONE);
                        tempStatusText.setText(R.string.date_detail_date_fail);
                        remainTimeText.setText("");
                        actionState = 3;
                        actionType = 0;
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        if (System.currentTimeMillis() < DateUtil.parseMillis(info.finishTime)) {
                            tempStatusText.setText(R.string.date_detail_date_fail);
                        } else {
                            tempStatusText.setText(R.string.date_detail_out_of_date);
                        }
                        remainTimeText.setText("");
                        break;
                    default:
                        tempStatusText.setText(R.string.date_detail_date_fail);
                        remainTimeText.setText("");
                        actionState = 4;
                        break;
                }

                // show type view
                if (0 == info.declType) {
                    if (TextUtils.isEmpty(info.declaration)) {
                        fillDeclarationButton.setVisibility(View.VISIBLE);
                        declarationPromptText.setVisibility(View.VISIBLE);
                    } else {
                        fillDeclarationButton.setVisibility(View.GONE);
                        declarationPromptText.setVisibility(View.GONE);
                    }
                } else if (1 == info.declType) {
                    fillDeclarationButton.setVisibility(View.GONE);
                    declarationPromptText.setVisibility(View.GONE);
                }

                // Outside pay mode the owner's bottom button is locked as already joined; in pay
                // mode it reads as a payment.
                if (joinMode != 2) {
                    setJoinedState();
                } else {
                    joinActionButton.setText(R.string.text_date_pay);
                }
            }

            // 设置头像信息描述文字
            nickNameText.setText(info.nickName);
            locationText.setText(info.activeName);
            moneyText.setText(String.format(getString(R.string.date_gift_money), info.giftMoney));

            // 约会地址
            dateLocationText.setText(info.storeAddress);
            // 约会宣言
            if (0 == info.declType) {
                // declType 0 shows the text declaration and 1 shows the voice row that
                // rl_play_voice plays; other values leave both rows as they were.
                voiceLayout.setVisibility(View.GONE);
                dateNoteText.setVisibility(View.VISIBLE);
                dateNoteText.setText(info.declaration);
            } else if (1 == info.declType) {
                voiceLayout.setVisibility(View.VISIBLE);
                dateNoteText.setVisibility(View.GONE);
            }

            // 距离描述
            distanceText.setText(info.distanceDesc);
            // 约会距离描述
            dateDistanceText.setText(String.format(getString(R.string.text_distance), info.distance));

            // 个人情况描述
            String infoStr = getString(R.string.date_profile_base_info_1);
            String incomeDescStr = OptionCellHelper.getIncomeText(context, info.income);
            // Only set when profileDesc is not null, formatted with age and profileDesc; otherwise
            // the view keeps its previous text.
            if (info.profileDesc != null) {
                // 个人情况文字
                incomeDescStr = String.format(infoStr, info.age, info.profileDesc);
                profileInfoText.setText(incomeDescStr);
            }

            // 若是同性则不显示赴约和响应按钮
            if (info.sex.equals(accountManager.getCurrentUser().sex)
                    && !info.uid.equals(accountManager.getCurrentUser().userId)) {
                // A viewer of the same sex who is not the publisher loses both the join view and
                // takeAllowed, which also blocks the default path of data_detail_btn_join; onClick
                // repeats this check and shows a toast.
                joinView.setVisibility(View.GONE);
                takeAllowed = false;
            }

            // 若是电影则显示倒计时
            String startTimeStr = info.finishTime.substring(0, 16);
            // Countdown only for "211" dates that have not ended. With time left, a publisher
            // whose sex is "1" always sees it, while any other publisher sees it only when
            // needsPayment is false. With no time left the film is marked expired and any pending
            // tick is removed.
            if ("211".equals(info.actType)) {
                remainingSeconds = info.leftTime;
                if (!dateEnded) {
                    if (remainingSeconds > 0) {
                        if ("1".equals(info.sex)) {
                            if (remainingSeconds > 0) {
                                filmCountDownLayout.setVisibility(View.VISIBLE);
                                filmCountDownHint = getString(R.string.date_detail_film_no_response);
                                // The first tick is posted one second later, and countdownStarted
                                // tells onPause that a countdown is running.
                                uiHandler.postDelayed(countdownTask, 1000);
                                countdownStarted = true;
                            }
                        } else {
                            if (!needsPayment) {
                                filmCountDownLayout.setVisibility(View.VISIBLE);
                                filmCountDownHint = getString(R.string.date_detail_film_no_pay);
                                uiHandler.postDelayed(countdownTask, 1000);
                                countdownStarted = true;
                            }
                        }
                    } else {
                        filmExpired = true;
                        filmCountDownLayout.setVisibility(View.GONE);
                        uiHandler.removeCallbacks(countdownTask);
                    }
                }

                // Shows the first two seat entries joined by two spaces after the shortened time;
                // the seats array needs at least two entries.
                String strArrayData[] = info.seats;
                String strSeat = strArrayData[0] + "  " + strArrayData[1];
                dateTimeText.setText(startTimeStr + "  " + strSeat);
            } else {
                dateTimeText.setText(String.format(
                        getString(R.string.date_valid_date_str), startTimeStr));
            }

            // 用户头像
            String iconUrl = info.avatarUrl;
            imageLoader.displayImage(headImage, iconUrl);
            imageLoader.displayImage(dateTypeImage, info.storePic);
            imageLoader.startTasks(); // 开始加载下载的任务，进行图片显示

            // 设置响应人列表项状态
            setItemsState(actionState, info);

            // 参与人数
            joinCountText.setText(String.format(getString(R.string.date_detail_repond), usersSize));

            // Skipped in modes 1 and 2, which set their own button text. Otherwise the button
            // reads joined and is disabled when the current user's uid is among the responders,
            // and reads join and is enabled when it is not.
            if (statusHandled && joinMode != 1 && joinMode != 2) {
                // 已参加则只显示已经参加
                boolean canShowJoinButton = true;
                for (DateDetailInfo user : users) {
                    if ((user.uid != null)
                            && (user.uid.equals(accountManager.getCurrentUser().userId))) {
                        // 已经参加
                        canShowJoinButton = false;
                        joinActionButton.setText(R.string.date_detail_has_join);
                        joinActionButton.setEnabled(false);
                        joinActionButton.setBackgroundResource(R.drawable.bg_date_detail_btn_has_join);
                        joinActionButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2
                                .dpToPx(this, 20), 0);
                        break;
                    }
                }
                if (canShowJoinButton) {
                    joinActionButton.setText(R.string.date_detail_join);
                    joinActionButton.setEnabled(true);
                    joinActionButton.setBackgroundResource(R.drawable.selector_date_detail_btn_join);
                    joinActionButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2
                            .dpToPx(this, 20), 0);
                }
            }

            // Runs after the status branches have set joinButton's visibility, because the thanks
            // tip position depends on whether joinButton is shown.
            updateThankState(info);

            // 显示响应人
            fillAvatars(joinLayout, users);

        } catch (Exception x) {
            logger.error("udpate date detail UI : ", x);
        }
    }

    /** 打开约会编辑页面 */
    private void openEditDate(boolean isEdit) {
        // Copies the current date fields into DateRelease under request 1001; onActivityResult
        // reloads on result 1001, and on result 1011 it also refuses further edits.
        Intent intent = new Intent(this, DateRelease.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("from", "DateDetail");
        intent.putExtra("dateId", dateId);
        intent.putExtra("activeId", dateInfo.activeId);
        intent.putExtra("storeId", dateInfo.storeId);
        intent.putExtra("activeName", dateInfo.activeName);
        intent.putExtra("storeAddress", dateInfo.storeAddress);
        intent.putExtra("distance", dateInfo.distance);
        intent.putExtra("money", dateInfo.money);
        intent.putExtra("act_type", dateInfo.actType);
        intent.putExtra("storePic", dateInfo.storePic);
        intent.putExtra("type", dateInfo.type);
        intent.putExtra("finishTime", dateInfo.finishTime);
        intent.putExtra("dateDecl", dateInfo.declaration);
        startActivityForResult(intent, 1001);
    }

    /** 是否有存在接受了的聊天用户 */
    private boolean hasAcceptedUser(List<DateDetailInfo> users) {
        boolean result = false;
        for (DateDetailInfo user : users) {
            // respondState is parsed for every responder before the uid check, so a single
            // non-numeric value anywhere in the list throws and ends updateDetailUi.
            int allowChat = Integer.valueOf(user.respondState);
            // Only the current user's own entry counts, and it must carry respondState 2.
            if (user.uid.equals(accountManager.getCurrentUser().userId)) {
                if (allowChat == 2) { // 接受
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /** 监听布局变化 */
    private void listenLayoutChange(View view) {
        // Registered once in onCreate on the body view; it runs after every layout pass of that
        // view tree.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, view));
    }

    /**
     * Applies three checks in order, each able to overwrite the text set before it: thankState,
     * thankNewState, then thankResultState. Example: thankState "0", thankNewState "1" and
     * thankResultState "1" end with the already-thanked text, a disabled button and thankByDialog
     * false.
     */
    private void updateThankState(DateDetailInfo info) {
        if (info.thankState != null) {
            // "false" and "0" both mean not yet thanked; any other non-null value shows the
            // already-thanked text and disables the button.
            if (info.thankState.equals("false") || "0".equals(info.thankState)) {
                thankView.setVisibility(View.VISIBLE);
                thanksText.setText(R.string.thank_text_thanks);

                String thankTipShown = getString(R.string.prefs_tip_thanks);
                // The tip keeps showing until prefs_tip_thanks is stored as true after a
                // DateThanks result reports a thank (request 3001).
                boolean isTipShown = prefs.getBoolean(thankTipShown, false);
                if (!isTipShown) {
                    thankTipView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The tip image is offset by whether joinButton is on screen: 44 dp down with
                    // a -16 dp right margin without it, 43 dp down and 23 dp with it.
                    if (!joinButton.isShown()) {
                        layoutParams.topMargin = CommonUtils2.dpToPx(context, 44);
                        layoutParams.rightMargin = CommonUtils2.dpToPx(context, -16);
                    } else {
                        layoutParams.topMargin = CommonUtils2.dpToPx(context, 43);
                        layoutParams.rightMargin = CommonUtils2.dpToPx(context, 23);
                    }
                    thankTipImage.setLayoutParams(layoutParams);
                }
                thankByDialog = true;
            } else {
                thankView.setVisibility(View.VISIBLE);
                thanksText.setText(R.string.thank_text_haved_thanks);
                thankButton.setEnabled(false);
            }
        }

        // thankNewState "true" or "1" switches to the newer flow. If thankResultState is still
        // "false" or "0" and the screen was opened with isMessageStart, ExpressThanksResult opens
        // at once.
        if (info.thankNewState != null
                && (info.thankNewState.equals("true") || "1".equals(info.thankNewState))) {
            thankView.setVisibility(View.VISIBLE);
            thanksText.setText(R.string.thank_text_thanks_new);
            thankByDialog = false;

            if (info.thankResultState != null
                    && (info.thankResultState.equals("false") || "0".equals(info.thankResultState))
                    && statusUpdated) {
                Intent intent = new Intent(context, ExpressThanksResult.class);
                intent.putExtra("activeType", "0");
                intent.putExtra("activeId", info.dateId);
                startForResult(intent, 3004);
            }
        }

        if (info.thankResultState != null
                && (info.thankResultState.equals("true") || "1".equals(info.thankResultState))) {
            thanksText.setText(R.string.thank_text_haved_thanks);
            thankButton.setEnabled(false);
        }
    }

    /** 加入约会 **/
    private void onJoinClicked(boolean takeAllowed) {
        // Branches on actionType from the last UI update; the cancel and join actions show waiting
        // dialog 205 before sending their requests.
        switch (actionType) {
            case 1: // 发送消息
                openChat();
                break;
            case 2: // 退出
                showDialog(205);
                dateRequester.cancelMeeting(dateId);
                break;
            case 3: // 约会加入
                StatisticsReporter.report(context,"DateDetailJoin",getString(R.string.baidu_DateDetailJoin));
                showDialog(205);
                dateRequester.respondMeeting(dateId);
                break;
            case 4: // 不允许
                showDialog(212);
                break;
            default:
                break;
        }
    }

    /** 播放录音 */
    final int playAudio(String fileName) {
        // Created on first use; onPause releases it and sets it to null, so a new player is built
        // after each pause.
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
        }
        int duration = 0;
        try {
            // reset returns a reused player to the idle state so that a new source can be set.
            audioPlayer.reset();
            File audioFile = new File(fileName);
            FileInputStream fis = new FileInputStream(audioFile);
            // The stream is closed in finally once the descriptor has been handed over, including
            // when setDataSource throws.
            try {
                audioPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            audioPlayer.prepare();
            // Duration in milliseconds; it stays 0 when an IO step fails, and the animation is
            // then not started.
            duration = audioPlayer.getDuration();
            // The completion listener stops the animation and hides its icon when playback ends;
            // onPause does the same if the user leaves first.
            AudioCompletionListener listener = new AudioCompletionListener();
            audioPlayer.setOnCompletionListener(listener);
            audioPlayer.start();
            playAnimationIcon.setVisibility(View.VISIBLE);
            playAnimation.start();
        } catch (IOException e) {
            logger.error("play audio error : ", e);
        }
        return duration;
    }

    /** 处理付款订单结果 */
    final void handlePayOrder(String jsonResult) {
        // Status "1" with hasPay false opens the web payment page for orderId under request 1001.
        // Status "1" with hasPay true does nothing, and any other status shows statusDetail in a
        // toast.
        try {
            JSONObject jresp = new JSONObject(jsonResult);
            boolean succ = "1".equals(JsonUtils.getString(jresp, "status"));
            if (succ) {
                boolean hasPay = JsonUtils.getBoolean(jresp, "hasPay");
                String oid = JsonUtils.getString(jresp, "orderId");
                if (!hasPay) {
                    // 没付款
                    Intent intent = new Intent(context, PayDateWeb.class);
                    intent.putExtra("orderId", oid);
                    startActivityForResult(intent, 1001);
                }
            } else {
                ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(jresp,
                        "statusDetail"));
            }
        } catch (JSONException e) {
            logger.error("parseDateOrder", e);
        }
    }

    /** 重新加载约会详情 */
    final void reloadDetail() {
        // Waiting dialog 201 is shown before every detail request; every refresh after an action
        // in this screen goes through here.
        showDialog(201);
        dateRequester.requestDetail(dateId);
    }

    /** 感谢 */
    private void goThank() {
        // thankByDialog picks DateThanks or ExpressThanksResult. The second path marks the local
        // dateInfo's thankResultState as "true" before opening, so this copy counts as thanked
        // until the next reload replaces it.
        if (thankByDialog) {
            Intent intent = new Intent(context, DateThanks.class);
            intent.putExtra("activeType", "0");
            intent.putExtra("activeId", dateInfo.dateId);
            startActivityForResult(intent, 3001);
        } else {
            dateInfo.thankResultState = "true";
            Intent intent = new Intent(context, ExpressThanksResult.class);
            intent.putExtra("activeType", "0");
            intent.putExtra("activeId", dateInfo.dateId);
            startForResult(intent, 3004);
        }
    }

    /**
     * 付款或者确认
     */
    final void payOrConfirm() {
        // The "211" act type goes to the ConfirmPayment page. Everything else shows progress
        // dialog 216 and asks for an order id, and parsePayResult dismisses that dialog.
        if ("211".equals(dateInfo.actType)) {
            // 电影选座处理
            openConfirmPayment();
        } else {
            showDialog(216);
            payRequester.requestPayOrderId(dateId, 0, null);
        }
    }

    /** 打开电影支付确认页 */
    private void openConfirmPayment() {
        // orderId is whatever the last join, receive or pay reply stored, and may still be null.
        // Seats are joined with a comma here, unlike the two spaces used on screen.
        Intent intent = new Intent(context, ConfirmPayment.class);
        intent.putExtra("mid", dateId);
        intent.putExtra("fromDateDetail", true);
        intent.putExtra("isOwnerRelease", isOwner);
        intent.putExtra("lefttime", remainingSeconds);
        intent.putExtra("orderId", orderId);
        if (dateInfo != null) {
            intent.putExtra("filmName", dateInfo.activeName); // 影片名称
            intent.putExtra("edition", dateInfo.edition); // 影片规格
            intent.putExtra("cinemaName", dateInfo.cinemaName); // 影院名称
            intent.putExtra("filmShowTime", dateInfo.finishTime); // 放映时间

            intent.putExtra("merPrice", dateInfo.giftMoney); // 每位价格
            intent.putExtra("seat", dateInfo.seats[0] + "," + dateInfo.seats[1]); // 影片选座

            intent.putExtra("subtype", dateInfo.subtype);
        }
        startActivityForResult(intent, 1001);
    }

    /** 打开聊天 */
    private void openChat() {
        // Opens a chat only when the publisher is someone other than the current user.
        if (!dateInfo.uid.equals(accountManager.getCurrentUser().userId)) {
            Intent intent = new Intent(context, Chat.class);
            intent.putExtra("uid", dateInfo.uid);
            intent.putExtra("nickName", dateInfo.nickName);
            startActivity(intent);
        }
    }

    final void loadComments() {
        // The topic key is "m_" plus the date id, and the request asks for page 1 with 30 comments
        // per page. TopicLoadListener receives the result, and topicId stays -1 until it is set.
        CyanSdk.getInstance(context).loadTopic("m_" + dateId, " ",
                " ", null, 30, 1, null, 0, 0, new TopicLoadListener(this));
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Blank text only shows a toast. Otherwise the emoji panel and keyboard are closed first,
        // and the comment is sent only once topicId is set, with replyToCommentId at -1 unless a
        // reply target was chosen.
        String content = commentInput.getText().toString();
        if (StringUtils.isBlank(content)) {
            Toast.makeText(DateDetail.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            emotionPanel.hide();
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            }
            if (topicId != -1) {
                try {
                    SubmitCommentListener submitListener = new SubmitCommentListener(this);
                    CyanSdk.getInstance(context).submitComment(topicId, content,
                            replyToCommentId, null, 42, 0, "metadata", submitListener);
                } catch (CyanException e) {
                    // A Cyan failure shows its error message and leaves the input text untouched,
                    // so the user can send it again.
                    Toast.makeText(this, e.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    final void hideCommentInput() {
        // Undoes showCommentInput and clears the reply target, so the next comment starts fresh
        // instead of replying to the previous target.
        commentBar.setVisibility(View.GONE);
        operationBar.setVisibility(View.VISIBLE);
        commentInput.setText("");
        commentInput.setHint("");
        replyToCommentId = -1;
        replyContent = "";
    }

    /**
     * Unlike the loop in updateDetailUi, this only makes the button non-clickable and leaves it
     * enabled.
     */
    private void setJoinedState() {
        joinActionButton.setText(R.string.date_detail_has_join);
        joinActionButton.setBackgroundResource(R.drawable.bg_date_detail_btn_has_join);
        joinActionButton.setPadding(CommonUtils2.dpToPx(this, 20), 0, CommonUtils2.dpToPx(this, 20),
                0);
        joinActionButton.setClickable(false);
    }

    @Override
    public void onEvent(Object object, String name) {
        // Only the connection-error event is handled; it is forwarded to uiHandler as message -1.
        if (name.equals("com.cyvaza.date.http.ConnectionError")) {
            uiHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Reads the reply to a receive request. On status 1 with pendingReceiveStatus 1, the pay value
     * decides: above zero leads to payment (ConfirmPayment for "211", dialog 208 otherwise), and
     * zero or less counts as accepted and reloads. Any other pending status is treated as a
     * refusal and closes the screen. Example: pay "0.00" parses to 0.0, so the accept toast shows
     * and result 1007 is set.
     */
    protected void showTypeOneTip(String params) {
        try {
            JSONObject jresp = new JSONObject(params);

            if (jresp.has("status") && jresp.getInt("status") == 1) {
                if (pendingReceiveStatus == 1) {
                    payAmount = JsonUtils.getString(jresp, "pay");
                    orderId = JsonUtils.getString(jresp, "moid");
                    // A missing or non-numeric pay value throws, and the catch below logs it.
                    if (Double.parseDouble(payAmount) > 0) {
                        if ("211".equals(dateInfo.actType)) {
                            Intent intent = new Intent(context, ConfirmPayment.class);
                            intent.putExtra("mid", dateId);
                            intent.putExtra("receiveStatus", pendingReceiveStatus);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("fromDateDetail", true);
                            intent.putExtra("lefttime", remainingSeconds);
                            if (dateInfo != null) {
                                intent.putExtra("filmName", dateInfo.activeName); // 影片名称
                                intent.putExtra("edition", dateInfo.edition); // 影片规格
                                intent.putExtra("cinemaName", dateInfo.cinemaName); // 影院名称
                                intent.putExtra("filmShowTime", dateInfo.finishTime); // 放映时间

                                intent.putExtra("merPrice", dateInfo.giftMoney); // 每位价格
                                intent.putExtra("seat", dateInfo.seats[0] + ","
                                        + dateInfo.seats[1]); // 影片选座

                                intent.putExtra("subtype", dateInfo.subtype);
                            }

                            startActivityForResult(intent, 1001);
                        } else {
                            // The dialog is shown first and its message set afterwards, because
                            // payDialog is assigned inside onCreateDialog.
                            showDialog(208);
                            payDialog.setMessage(String.format(
                                    getString(R.string.dialog_pay_messgage), payAmount));
                        }
                    } else {
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_repond_meeting_success));
                        reloadDetail();
                        // Result 1007 is set after each successful change made in this screen.
                        setResult(1007);
                    }
                } else {
                    ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                            getString(R.string.toast_refuse_your_visit));
                    setResult(1007);
                    finish();
                }
            } else {
                ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error,
                        JsonUtils.getString(jresp, "statusDetail"));
            }
        } catch (Exception e) {
            logger.error("parse MeetingReceiveReplay error : ", e);
        }
    }

    /**
     * operateType 2 is a quit that keeps the screen and reloads; 3 is a cancel that closes it.
     * Statuses 49 and 50 set takeAllowed again before reloading, 48 shows statusDetail, and any
     * other status, or no status at all, does nothing.
     */
    protected void parseOperateResult(String jsonResponse, int operateType) {
        try {
            JSONObject jresp = new JSONObject(jsonResponse);
            if (jresp.has("status")) {
                int status = jresp.getInt("status");
                String statusDetail = JsonUtils.getString(jresp, "statusDetail");
                if (status == 1) {
                    if (operateType == 2) {
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_exit_meenting_suc));
                        reloadDetail();
                        setResult(1007);
                    } else if (operateType == 3) {
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_cancel_meenting_suc));
                        setResult(1007);
                        finish();
                    }
                } else if (status == 49 || status == 50) {
                    takeAllowed = true;
                    reloadDetail();
                    setResult(1007);
                } else if (status == 48) {
                    ToastUtils.showWithIcon(context, R.drawable.icon_tip_no_data,
                            statusDetail);
                }
            }
        } catch (Exception x) {
            logger.error("parseAndHandleOperate error : ", x);
        }

    }

    /**
     * Status 1 reloads and 40 shows a toast and finishes the screen. 121 and 122 pass
     * blackListNickName to showTip as kind 1 or 2, and any other status shows statusDetail.
     */
    protected void showTypeTwoTip(String response) {
        try {
            JSONObject jresp = new JSONObject(response);
            if (jresp.has("status")) {
                int status = jresp.getInt("status");
                String name = JsonUtils.getString(jresp, "blackListNickName");
                if (status == 1) {
                    ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                            getString(R.string.toast_repond_meeting_success));
                    reloadDetail();
                } else if (status == 40) {
                    ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error,
                            getString(R.string.toast_current_date_haved_dead));
                    finish();
                } else if (status == 121) {
                    showTip(1, name);
                } else if (status == 122) {
                    showTip(2, name);
                } else {
                    ToastUtils.showWithIcon(context, R.drawable.icon_tip_server_error,
                            JsonUtils.getString(jresp, "statusDetail"));
                }
            }
        } catch (JSONException e) {
            logger.error("parse meeting person error : ", e);
        }
    }

    protected void parsePayResult(String params) {
        try {
            // Dismissed before parsing, so progress dialog 216 closes even when the reply is not
            // valid JSON.
            CommonUtils.dismissDialog(this, 216);
            JSONObject jresp = new JSONObject(params);
            if (jresp.has("status")) {
                int status = jresp.getInt("status");
                // Unlike JsonUtils.getString, this throws when statusDetail is missing, and the
                // catch then drops the whole reply.
                String statusDetail = jresp.getString("statusDetail");
                orderId = JsonUtils.getString(jresp, "m_oid");
                // 62 and 64 need the web payment page, and 63 and 66 mean the payment went
                // through. Any other status counts as a successful response when
                // pendingReceiveStatus is 1, and otherwise shows statusDetail.
                if (status == 62 || status == 64) {
                    Intent intent = new Intent(context,
                            PayDateWeb.class);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 1001);
                } else {
                    if (status == 63 || status == 66) {
                        // pay success
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_date_pay_suc));
                        reloadDetail();
                        setResult(1007);
                    } else {
                        if (pendingReceiveStatus == 1) {
                            ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                    getString(R.string.toast_repond_meeting_success));
                            reloadDetail();
                            setResult(1007);
                        } else {
                            ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta,
                                    statusDetail);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            logger.error("parseJsonResult error : ", e);
        }
    }

    /**
     * Statuses 1, 61 and 41 are successes where the pay value chooses between payment and a plain
     * success toast; for example pay "20" goes to payment and "0" reloads. 59 only reloads, 121
     * and 122 call showTip with blackListNickName, and anything else shows a toast. A non-numeric
     * pay throws and is logged.
     */
    protected void parseJoinResult(String jsonResponse) {
        try {
            JSONObject jresp = new JSONObject(jsonResponse);
            if (jresp.has("status")) {
                int status = jresp.getInt("status");
                String name = JsonUtils.getString(jresp, "blackListNickName");
                String statusDetail = JsonUtils.getString(jresp, "statusDetail");
                // pay, rid and moid are copied into the fields before the status is checked, so
                // failed replies overwrite them as well.
                payAmount = JsonUtils.getString(jresp, "pay");
                rid = JsonUtils.getString(jresp, "rid");
                orderId = JsonUtils.getString(jresp, "moid");
                if (status == 1 || status == 61 || status == 41) {
                    if (Double.parseDouble(payAmount) > 0) {
                        if ("211".equals(dateInfo.actType)) {
                            openConfirmPayment();
                        } else {
                            showDialog(208);
                            payDialog.setMessage(String.format(
                                    getString(R.string.dialog_pay_messgage), payAmount));
                        }
                    } else {
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_join_meenting_suc));
                        reloadDetail();
                    }
                } else if (status == 59) {
                    reloadDetail();
                } else if (status == 121) {
                    showTip(1, name);
                } else if (status == 122) {
                    showTip(2, name);
                } else {
                    ToastUtils.show(context, statusDetail);
                }
            }
        } catch (Exception x) {
            logger.error("parseAndHandleOperate error : ", x);
        }
    }

    @Override
    public void initView() {
        commentBar = (LinearLayout) findViewById(R.id.ll_post_comment);
        operationBar = (RelativeLayout) findViewById(R.id.rl_operation_join_and_comment);
        joinActionButton = (Button) findViewById(R.id.data_detail_btn_join);
        postCommentButton = (Button) findViewById(R.id.data_detail_btn_post_comment);
        // Comment posting is hidden while AppFlags.isReady is false.
        if (!AppFlags.isReady) {
            postCommentButton.setVisibility(View.GONE);
        }
        emotionPanel = new EmojiPanel(this);
        emotionPanel.setListener(new CheckResultListener(this));
        this.expressionButton = (ImageView) this.findViewById(R.id.chat_id_expression);
        this.sendButton = (Button) this.findViewById(R.id.button_send);
        this.commentInput = (EditText) this.findViewById(R.id.text_message);
        // Starts non-focusable so a tap arrives as a click on showCommentInput, which then enables
        // focus and opens the keyboard.
        commentInput.setFocusable(false);
        commentInput.setFocusableInTouchMode(false);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_date_detail);
        // Only pulling from the end is enabled, which loads the next comment page;
        // onPullDownToRefresh does nothing.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(this);
        commentAdapter = new CommentAdapter(context);

        commentList = refreshList.getRefreshableView();
        headerView = View.inflate(context, R.layout.header_date_detail, null);
        // addHeaderView is called before setAdapter, which older ListView versions require.
        commentList.addHeaderView(headerView);
        commentList.setAdapter(commentAdapter);

        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);

        backLayout = (RelativeLayout) findViewById(R.id.rl_btn_back);
        shareAnchorView = findViewById(R.id.fl_layout);
        sharePopup = new SelectWeChatSharePopWindow(context, shareAnchorView);
        sharePopup.setShareTypeListener(this);

        thankTipView = findViewById(R.id.view_thank_tip);
        thankTipImage = (ImageView) thankTipView.findViewById(R.id.img_thank_tip);
        publicInfoView = headerView.findViewById(R.id.ll_public_info);

        headImage = (ImageView) headerView.findViewById(R.id.img_head);
        onlineIcon = (ImageView) headerView.findViewById(R.id.icon_online);
        dateTypeImage = (ImageView) headerView.findViewById(R.id.img_date_type);

        joinView = headerView.findViewById(R.id.view_join_date);
        editView = headerView.findViewById(R.id.view_date_edit);
        thankView = headerView.findViewById(R.id.view_date_thank);
        joinTempText = (TextView) headerView.findViewById(R.id.text_join_temp);
        nickNameText = (TextView) headerView.findViewById(R.id.text_nick_name);
        dateTypeText = (TextView) headerView.findViewById(R.id.text_date_type);
        profileInfoText = (TextView) headerView.findViewById(R.id.text_profile_info);
        distanceText = (TextView) headerView.findViewById(R.id.text_distance);
        thanksText = (TextView) headerView.findViewById(R.id.text_date_thanks);

        locationText = (TextView) headerView.findViewById(R.id.text_location_name);
        tempStatusText = (TextView) headerView.findViewById(R.id.text_temp_str);
        remainTimeText = (TextView) headerView.findViewById(R.id.text_remain_time);
        moneyText = (TextView) headerView.findViewById(R.id.text_money);
        locationView = headerView.findViewById(R.id.view_location);

        dateTimeText = (TextView) headerView.findViewById(R.id.text_date_time);
        dateLocationText = (TextView) headerView.findViewById(R.id.text_date_location);
        dateDistanceText = (TextView) headerView.findViewById(R.id.text_date_distance);
        dateNoteText = (TextView) headerView.findViewById(R.id.text_date_note);
        playVoiceLayout = (RelativeLayout)headerView.findViewById(R.id.rl_play_voice);
        voiceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_voice);
        playAnimationIcon = (ImageView) headerView.findViewById(R.id.iv_play_animation);
        voiceTimeText = (TextView) headerView.findViewById(R.id.tv_voice_time);
        notListenIcon = (ImageView) headerView.findViewById(R.id.icon_not_listen);

        // The play animation is the background of iv_play_animation, so the layout has to give
        // that view an AnimationDrawable or this cast throws.
        playAnimation =
                (AnimationDrawable) playAnimationIcon.getBackground();

        joinCountText = (TextView) headerView.findViewById(R.id.text_date_join_person_count);
        joinLayout = (LinearLayout) headerView.findViewById(R.id.ll_view_join);
        joinButton = (Button) headerView.findViewById(R.id.button_join_date);
        thankButton = (Button) headerView.findViewById(R.id.button_date_thank);

        responderView = headerView.findViewById(R.id.view_reponser);
        refuseButton = (Button) headerView.findViewById(R.id.button_refuse);
        acceptButton = (Button) headerView.findViewById(R.id.button_accept);
        filmCountDownLayout = (LinearLayout) headerView.findViewById(R.id.film_count_down);
        filmCountDownText = (TextView) headerView.findViewById(R.id.text_film_count_down);

        fillDeclarationButton = (Button) headerView.findViewById(R.id.btn_fill_declaration);
        declarationPromptText = (TextView)headerView.findViewById(R.id.tv_date_decl_prompt);

        shareButton = (TextView) findViewById(R.id.btn_share);

        // Placeholder avatar until the real one loads: genderCode "0" picks icon_default_male, and
        // any other value, including a missing extra, picks icon_default_female.
        Bitmap bmpDefaultPic =
                "0".equals(genderCode) ? BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.icon_default_male)
                        : BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_default_female);
        // The type icon for "211" is set from the Intent extra before any server reply arrives.
        if ("211".equals(actType)) {
            dateTypeImage.setImageResource(R.drawable.icon_date_movie);
        }
        headImage.setImageBitmap(bmpDefaultPic);

    }

    @Override
    protected void initListener() {
        // Must run after initView, because every view wired here is looked up there.
        commentList.setOnItemClickListener(new CommentItemClickListener(this));
        postCommentButton.setOnClickListener(this);

        joinActionButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentInput.addTextChangedListener(new ReplyTextWatcher(this));
        sendButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        publicInfoView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        headerView.findViewById(R.id.view_date_cancel).setOnClickListener(this);
        headerView.findViewById(R.id.button_date_cancel).setOnClickListener(this);

        headerView.findViewById(R.id.view_date_edit).setOnClickListener(this);
        headerView.findViewById(R.id.button_date_edit).setOnClickListener(this);
        locationView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        thankButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The tip overlay gets a touch listener rather than a click listener.
        thankTipView.setOnTouchListener(new DetailTouchListener(this));
        playVoiceLayout.setOnClickListener(this);
        fillDeclarationButton.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
    }

    /**
     * Opens the publisher's profile only for someone else's date. For the user's own date, or
     * before dateInfo has loaded, it dispatches foward_my_owner_profile through the event service
     * instead.
     */
    public void openHostProfile() {
        if (dateInfo != null && !dateInfo.uid.equals(accountManager.getCurrentUser().userId)) {
            Intent intent = new Intent(context, OtherMain.class);
            intent.putExtra("isOwner", false);
            intent.putExtra("uid", dateInfo.uid);
            intent.putExtra("nick", dateInfo.nickName);
            intent.putExtra("sex", dateInfo.sex);
            startActivity(intent);
        } else {
            ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "foward_my_owner_profile");
        }
    }

    protected void hideThankTip() {
        thankTipView.setVisibility(View.GONE);
    }

    /**
     * Branches mostly on resultCode; only 3001 is matched as a requestCode, and it is tested after
     * the 1001 and 1011 result codes, so a DateThanks result that returns either of those takes
     * the earlier branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1001, a payment reported as successful on a date still at status 0 shows the created
        // toast and sets result 1007. Every 1001 result also turns off the pay prompt and reloads.
        if (resultCode == 1001) {
            if (data != null) {
                if (data.getBooleanExtra("paySuc", false)) {
                    if (dateStatus == 0) {
                        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
                                getString(R.string.toast_creating_meeting_success));
                        setResult(1007);
                    }
                }
            }
            payPromptEnabled = false;
            reloadDetail();
        } else if (resultCode == 1011) {
            // After 1011, editAllowed stays false, so later edit taps show dialog 220.
            editAllowed = false;
            reloadDetail();
        } else if (requestCode == 3001) {
            boolean isHavedThank = data != null && data.getBooleanExtra("isHavedThank", false);
            if (isHavedThank) {
                thanksText.setText(R.string.thank_text_haved_thanks);
                thankButton.setEnabled(false);
                // Storing prefs_tip_thanks keeps updateThankState from showing the thanks tip
                // again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(getString(R.string.prefs_tip_thanks), true);
                editor.commit();
            }
        } else if (resultCode == 3003) {
            thanksText.setText(R.string.thank_text_haved_thanks);
            thankButton.setEnabled(false);
        } else if (resultCode == 3006) {
            reloadDetail();
        } else if (resultCode == 3010) {
            reloadDetail();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving is blocked while NetStatusWatcher reports a network error. Otherwise result 1001
     * carries isDateSuccess (status 12 or 14), and a visible thanks tip or share popup is closed
     * instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (NetStatusWatcher.isNetError) {
            ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error,
                    getString(R.string.tip_toast_net_error));
        } else {
            if (dateInfo != null) {
                Intent result = new Intent();
                // 判断是否约会成功
                if (dateInfo != null && (12 == dateInfo.status || 14 == dateInfo.status)) {
                    result.putExtra("isDateSuccess", true);
                } else {
                    result.putExtra("isDateSuccess", false);
                }
                setResult(1001, result);
            }
            // setResult has already run at this point, so a later back press leaves with the same
            // result.
            if (thankTipView.isShown()) {
                hideThankTip();
                return;
            }

            if (sharePopup.isShowing()) {
                sharePopup.dissmiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    /** 点击事件处理 */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The cancel, edit, voice, responder and refuse branches read
        // dateInfo directly and so require the detail to have loaded.
        switch (v.getId()) {
            case R.id.rl_btn_back: // 返回
                // Mirrors onBackPressed but calls finish directly, without first closing the
                // thanks tip or the share popup.
                if (NetStatusWatcher.isNetError) {
                    ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error,
                            getString(R.string.tip_toast_net_error));
                } else {
                    if (dateInfo != null) {
                        Intent result = new Intent();
                        // 判断是否约会成功
                        if (dateInfo != null && (12 == dateInfo.status || 14 == dateInfo.status)) {
                            result.putExtra("isDateSuccess", true);
                        } else {
                            result.putExtra("isDateSuccess", false);
                        }
                        setResult(1001, result);
                    }
                    finish();
                }
                break;
            case R.id.btn_share: // 分享
                StatisticsReporter.report(context,"DateDetailShare",getString(R.string.DateDetailShare));
                sharePopup.show();
                break;

            // 点开评论框
            case R.id.text_message: // 回复框
                showCommentInput(v);
                break;
            // 发送评论中表情按钮的点击事件
            case R.id.chat_id_expression: // 打开表情框
                // The keyboard is closed before the emoji panel is toggled.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
                emotionShown = true;
                emotionPanel.toggle();

                break;
            case R.id.button_send: // 发送回复的消息
                submitComment();
                break;
            // 点击参加约会按钮
            case R.id.data_detail_btn_join:
                // 若是同性则不能参加
                if (dateInfo != null && dateInfo.sex.equals(accountManager.getCurrentUser().sex)
                        && !dateInfo.uid.equals(accountManager.getCurrentUser().userId)) {
                    ToastUtils.show(context, getString(R.string.date_cannot_join_same_sex));
                    return;
                }

                // joinMode from the last UI update decides: 1 responds, 2 pays, and anything else
                // takes part only when takeAllowed is true, first reporting a statistics event
                // chosen by the viewer's sex.
                switch (joinMode) {
                    case 1:
                        respondDate(1);
                        break;
                    case 2: // 付款
                        payOrConfirm();
                        break;
                    default: // 赴约
                        if (takeAllowed) {
                            if (accountManager.getCurrentUser().sex
                                    .equals("1")) {
                                StatisticsReporter.report(context,"DateDetailTake", getString(R.string.DateDetailTake));
                            } else {
                                StatisticsReporter.report(context, "DateDetailPay",getString(R.string.DateDetailPay));
                            }
                            showDialog(205);
                            dateRequester.respondMeeting(dateId);
                        }
                        break;
                }
                break;

            case R.id.data_detail_btn_post_comment:
                showCommentInput(commentInput);
                break;

            case R.id.img_head: // 点击发起人头像
            case R.id.ll_public_info: // 点击发起人信息
                openHostProfile();
                break;

            case R.id.view_location: // 点击约会地点弹出相关商家信息
                if (dateInfo != null) {
                    // The store page is not opened for the "212" act type.
                    if (!"212".equals(dateInfo.actType)) {
                        Intent intent = new Intent(this, BusinessesDetail.class);
                        intent.putExtra("activeId", dateInfo.activeId);
                        intent.putExtra("storeId", dateInfo.storeId);
                        intent.putExtra("act_type", dateInfo.actType);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.button_date_thank: // 感谢点击事件
                goThank();
                break;

            case R.id.button_join_date: // 赴约参加

                onJoinClicked(takeAllowed);
                break;

            case R.id.view_date_cancel: // 取消约会
            case R.id.button_date_cancel:
                // A date that is not cancelable shows dialog 219; otherwise dialog 224 asks for
                // confirmation.
                if (!dateInfo.cancelable) {
                    showDialog(219);
                } else {
                    showDialog(224);
                }
                break;
            case R.id.view_date_edit: // 编辑约会内容
            case R.id.button_date_edit:

                // Both the local editAllowed, cleared by result 1011, and the server's editable
                // flag must be true.
                if (editAllowed && dateInfo.editable) {
                    openEditDate(true);
                } else {
                    showDialog(220);
                }
                break;
            case R.id.btn_fill_declaration:
                openEditDate(false);
                break;
            case R.id.rl_play_voice: // 播放语音
                // Taps during playback are ignored; otherwise the voice file is downloaded and
                // RecordStateListener receives the result.
                if (audioPlayer!=null && audioPlayer.isPlaying()){
                    break;
                }
                StatisticsReporter.report(context,"DateDetailExplainPlay",getString(R.string.DateDetailExplainPlay));
                FileDownloader.download(context, dateInfo.voiceUrl, new RecordStateListener(this));
                break;
            case R.id.ll_view_join: {
                // 查看响应人
                QDateApplication.getInstance().setPayload(dateInfo);
                // dateInfo reaches DateResponder through the application payload, which onDestroy
                // clears.
                Intent intent = new Intent(context, DateResponder.class);
                intent.putExtra("from", "DateDetail");
                intent.putExtra("mid", dateId);
                startActivityForResult(intent, 1001);
                break;
            }

            case R.id.button_refuse: // 拒绝
                // With status 0 this simply closes the screen. Otherwise dialog 215 asks for
                // confirmation and shows the publisher's nickname.
                if (dateStatus == 0) {
                    finish();
                } else {
                    showDialog(215);
                    quitDialog.setMessage(String.format(
                            getString(R.string.dialog_refuse_date_text), dateInfo.nickName));
                }
                break;

            case R.id.button_accept: // 接受
                // Status 0 means the owner still has to pay; otherwise accepting responds with
                // status 1 for the first responder.
                if (dateStatus == 0) {
                    payOrConfirm();
                } else {
                    respondDate(1);
                }
                break;
            case R.id.button_operate:
                DateDetailInfo info = (DateDetailInfo) v.getTag();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_detail);
        ActivityStack.add(this);
        // context is set before initView and the requesters, all of which use it.
        context = this;
        accountManager = ServiceManager.getInstance(context).getAccountManager();
        broadcastManager = ServiceManager.getInstance(context).getErrorReporter();
        imageLoader = new ImageLoader(context);
        imageLoader.setResources(context.getResources());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        displayWidth = CommonUtils2.getScreenWidth(context);
        itemWidth = (displayWidth - 4 * 20) / 6;
        // 从Intent取出相应参数

        Intent intent = getIntent();
        // The extras are read before initView, which uses genderCode and actType for the
        // placeholder images.
        dateId = intent.getStringExtra("mid");
        genderCode = intent.getStringExtra("pubSex");
        actType = intent.getStringExtra("actType");
        statusUpdated = intent.getBooleanExtra("isMessageStart", false);
        isShare = intent.getBooleanExtra("isShare", false);

        initView(); // 获取view控件
        initListener();// 添加各种listener

        dateRequester = new DateRequester(context);
        // Both requesters report to uiHandler and are given this activity.
        dateRequester.setHandler(uiHandler);
        dateRequester.setActivity(this);
        payRequester = new PayOrderRequest(context);
        payRequester.setHandler(uiHandler);
        payRequester.setActivity(this);
        // Registered after initView, once the body view exists.
        listenLayoutChange(findViewById(R.id.body));

        // 请求网络获取信息
        reloadDetail();

    }

    /**
     * Creates each managed dialog once per id: 201 and 205 share the waiting style, 216 is an
     * indeterminate progress dialog, 208 and 213 are payment prompts, 215 confirms quitting, 212
     * is the not-allowed notice, 219 and 220 explain that cancelling or editing is not possible,
     * 221 confirms a date and 224 confirms cancelling. Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 201:
            case 205: // 等待
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;
            case 216: // prepare pay order
                ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage(getResources().getString(R.string.dialog_text_paying));
                pd.setIndeterminate(true);
                dialog = pd;
                break;
            case 208:
                payDialog = new AlertDialog.Builder(context).setTitle(R.string.text_date_pay)
                        .setMessage(R.string.dialog_pay_messgage).setPositiveButton(R.string.text_button_ok,
                                new DialogConfirmListener(this))
                        .setNegativeButton(R.string.text_button_cancel, null).create();
                dialog = payDialog;
                break;
            case 213: {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.dialog_pay_confirm, null);
                payMessageText = (TextView) v.findViewById(R.id.text_pay_msg);
                payDialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_tip_pay)
                        .setView(v)
                        .setPositiveButton(R.string.text_button_pay_now, new DateDetailDialogListener(this))
                        .setNegativeButton(R.string.text_button_cancel, new PayDialogCancelListener(this))
                        .create();
                dialog = payDialog;
                break;
            }
            case 215:
                quitDialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.dialog_confirm_quit_date).setPositiveButton(R.string.text_button_ok,
                                new DateDetailOkListener(this))
                        .setNegativeButton(R.string.text_button_cancel, null).create();
                dialog = quitDialog;
                break;
            case 212:
                dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_text_quit_date)
                        .setMessage(R.string.text_dialog_quit_date_content)
                        .setPositiveButton(R.string.text_dialog_go_quietly, new RecordAgainListener(this))
                        .setNegativeButton(R.string.text_dialog_looklook, null).create();
                break;
            // 不允许取消约会
            case 219:
                dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_cannot_cancel)
                        .setMessage(R.string.dialog_tip_cannot_cancel)
                        .setPositiveButton(R.string.text_button_ok, new CannotCancelOkListener(this)).create();
                break;
            // 不能编辑约会
            case 220:
                dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_cannot_edit)
                        .setMessage(R.string.dialog_tip_cannot_edit)
                        .setPositiveButton(R.string.text_button_ok, new CannotEditOkListener(this)).create();
                break;
            case 221:
                // pendingDateInfo must be set before dialog 221 is shown; a null nickname becomes
                // an empty string.
                String name = pendingDateInfo.nickName != null ? pendingDateInfo.nickName : "";
                String message = String.format(getString(R.string.dialog_text_confirm_date_ta), name);
                dateTaConfirmDialog = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_date_ta,
                                new ReportReasonListener(this))
                        .setNegativeButton(R.string.text_dialog_think,
                                null).create();
                dialog = dateTaConfirmDialog;
                break;
            //取消约会--弹出取消约会提示框
            case 224:
                dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_cancel_date)
                        .setMessage(R.string.dialog_cancel_date)
                        .setPositiveButton(R.string.text_button_ok, new BlockUserListener(this))
                        .setNegativeButton(R.string.text_button_cancel, new CancelDateCancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        imageLoader.stopTasks();
        imageLoader.clearCache();
        // Removing countdownTask stops any further ticks once the screen is gone.
        uiHandler.removeCallbacks(countdownTask);
        // Clears the payload that was set for DateResponder.
        QDateApplication.getInstance().setPayload(null);
        super.onDestroy();
    }

    /** 分享给微信好友 */
    @Override
    public void onFriendShare() {
        // The share link carries the date id as findId. The store picture is loaded into a
        // throwaway ImageView, and ShareImageLoadListener gets the link and text; the popup closes
        // right away, before the image arrives.
        String shareUrl = "http://www.datingsite.example/datepage/share/completedateshare?findId=" + dateId + "&type=meeting";
        String shareContent = String.format(getString(R.string.text_share_description), dateInfo.giftMoney,
                dateInfo.activeName);
        ImageView dummyView = new ImageView(context);
        imageLoader.loadImage(dummyView, dateInfo.storePic, new ShareImageLoadListener(this, shareUrl,
                shareContent));
        sharePopup.dissmiss();
    }

    /** 分享到朋友圈 */
    @Override
    public void onMomentsShare() {
        // Same steps as onFriendShare, but ShareImageLoadListenerSquare handles the loaded
        // picture.
        String shareUrl = "http://www.datingsite.example/datepage/share/completedateshare?findId=" + dateId + "&type=meeting";
        String shareContent = String.format(getString(R.string.text_share_description), dateInfo.giftMoney,
                dateInfo.activeName);
        ImageView dummyView = new ImageView(context);
        imageLoader.loadImage(dummyView, dateInfo.storePic, new ShareImageLoadListenerSquare(this, shareUrl,
                shareContent));
        sharePopup.dissmiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
        imageLoader.stopTasks();

        // The countdown is frozen only when it is running and has time left; the stop time is kept
        // for onResume.
        if (remainingSeconds > 0 && countdownStarted) {
            uiHandler.removeCallbacks(countdownTask);
            pausedAtMillis = (int) System.currentTimeMillis();
            countdownPaused = true;
        } else {
            countdownPaused = false;
        }
        // The player is released rather than paused, so audio does not resume when the user comes
        // back.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        // The animation is reset here because releasing the player means its completion listener
        // will no longer fire.
        playAnimation.stop();
        playAnimationIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onPrepareDialog(int n, Dialog dialog) {
        // Runs before every show of a managed dialog, so the 221 message follows the current
        // pendingDateInfo even though the dialog was built only once.
        switch (n) {
            case 221:
                String name = pendingDateInfo.nickName != null ? pendingDateInfo.nickName : "";
                String message = String.format(getString(R.string.dialog_text_confirm_date_ta), name);
                dateTaConfirmDialog.setMessage(message);
                break;
        }
        super.onPrepareDialog(n, dialog);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: the first pull moves commentPage from 1 to 2 and asks for comments 31 to 60.
        // Without a topic id there is nothing to page, so only a toast is shown.
        if (topicId != -1) {
            commentPage++;
            CyanSdk.getInstance(context).getTopicComments(topicId, 30, commentPage, null, 0, 0, new CommentsLoadListener(this));
        } else {
            Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class so it can reach this activity's animation fields; it only resets the play
     * animation and its icon.
     */
    class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playAnimation.stop();
            playAnimationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeListener in onPause.
        broadcastManager.addListener(this, "com.cyvaza.date.http.ConnectionError");

        // Example: 120 seconds left at pause and 45 seconds away leaves 75 seconds and posts a new
        // tick in one second; after 130 seconds away, 120 is not greater than 130, so the tick is
        // removed, the detail reloaded and remainingSeconds set to 0.
        if (countdownPaused) {
            int seconds = ((int) System.currentTimeMillis() - pausedAtMillis) / 1000;
            if (remainingSeconds > seconds) {
                remainingSeconds -= seconds;

                uiHandler.postDelayed(countdownTask, 1000);
            } else {
                uiHandler.removeCallbacks(countdownTask);

                reloadDetail();
                remainingSeconds = 0;
            }
        }
    }
}

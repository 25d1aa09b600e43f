/*
 * Shows one posted dynamic in detail: a header with its image, text, topic, date, distance, like
 * and view counts and a row of liker avatars, above a list of comments fetched through CyanSdk,
 * with an input bar for writing comments or replies. The dynamic arrives whole in the "data" extra
 * or, failing that, as a "tId" that bindDynamicData fetches through DiscoveryDataAccess. onCreate
 * points both data-access objects at dynamicHandler and then runs initView, initListener and
 * bindDynamicData in that order. Fields such as cyanTopicId, parentCommentId, page and
 * requestingDetail are shared by these methods and by the listener and handler objects that
 * receive this activity. Connection errors reach the handler only between onResume and onPause.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.CommentAdapter;
import com.cyvaza.date.activity.discovery.LikeActivity;
import com.cyvaza.date.ui.EmojiPanel;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.UserLikeListItemBean;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.entity.discovery.DynamicImg;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.SoundPlayer;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.XListViewOnlyLoading;
import com.cyvaza.date.widget.popupwindow.DeleteDynamicPopupWindow;
import com.cyvaza.date.widget.popupwindow.MoreMenuPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListenerForSelfCenter;
import com.cyvaza.date.widget.topic.TopicTextView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.util.List;

public class PersonDynamicDetailActivity extends BaseActivity implements View.OnClickListener, EventListener,
        XListViewOnlyLoading.IXListViewListener, OnItemSelectedListenerForSelfCenter {
    Context context;
    private boolean isOwner;
    XListViewOnlyLoading listView;
    DynamicBean dynamicBean;
    CommentAdapter commentAdapter;
    private boolean isHidden = false;
    LinearLayout likePeopleLayout;
    TextView commentCountView;
    boolean loadEnabled = true;
    boolean likeListRequested = false;
    /**
     * Page counter shared by two requests: loadLikeList resets it to 1 on a refresh, and
     * onLoadMore increments it before each comment page.
     */
    int page = 1;
    DiscoveryDataAccess discoveryDataAccess;
    /**
     * True while a fetch by topicId is outstanding; loadLikeList reads and clears it so the
     * waiting dialog is not opened a second time.
     */
    boolean requestingDetail = false;
    private boolean refreshLikes = true;
    /**
     * -1 in either field means unset: with cyanTopicId at -1 comments are neither submitted nor
     * paged, and with parentCommentId at -1 a submitted comment is top-level rather than a reply.
     */
    long cyanTopicId = -1, parentCommentId = -1;
    private View centerLayout, topView;
    EmojiPanel emojiPanel;
    InputMethodManager inputMethodManager;
    UserManager userManager;
    EventBus eventBus;
    private String topicId;
    private ImageLoader imageLoader;
    OwnerDataAccess ownerDataAccess;
    private View expressionButton;
    private boolean hasImage;
    private MoreMenuPopWindow moreMenuPopWindow;
    DeleteDynamicPopupWindow deleteDynamicPopup;
    private TextView titleView, nicknameView, dateView, distanceView, likeView, likeCountLabel, viewCountView;
    private ImageView picView, avatarView;
    private Button ownerMenuButton, moreMenuButton;
    private TopicTextView contentView;
    private Button sendButton;
    EditText messageInput;
    /** 被回复评论的作者昵称和 isv_refer_id */
    String replyNickname, replyReferId;
    String extraText, otherExtraText;
    int source;

    /**
     * Type 1 opens the delete popup and type 2 the more-actions menu; any other value does
     * nothing.
     */
    void showPopup(int popType) {
        switch (popType) {
            case 1:
                deleteDynamicPopup.show();
                break;
            case 2:
                moreMenuPopWindow.show();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the liker strip from scratch, showing at most the first eight entries as square
     * avatars sized to fill one row. With screenWidth 1080, size = 1070 / 8 - 10 = 123 px, each
     * slot takes 123 + 5 + 5 = 133 px, and eight slots plus the 10 px side padding use 1074 px. An
     * empty list leaves the layout empty and unpadded.
     */
    void renderLikeAvatars(LinearLayout likePeopleLayout, List<UserLikeListItemBean> list) {
        if (likePeopleLayout.getChildCount() > 0) {
            likePeopleLayout.removeAllViews();
        }
        if (list.size() > 0) {
            int size = (screenWidth - 10) / 8 - 10;
            likePeopleLayout.setPadding(5, 10, 5, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = 5;
            params.rightMargin = 5;
            int listSize = list.size() > 8 ? 8 : list.size();
            for (int i = 0; i < listSize; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                likePeopleLayout.addView(imageView, params);
                UserLikeListItemBean itemBean = list.get(i);
                // sex is compared as a string, so "1" picks the female placeholder and any other
                // value the male one; the placeholder stays until imageLoader replaces it with the
                // avatar from the URL.
                if ("1".equals(String.valueOf(itemBean.getSex()))) {
                    imageView.setImageResource(R.drawable.icon_default_female);
                } else {
                    imageView.setImageResource(R.drawable.icon_default_male);
                }
                String imgUrl = itemBean.getAvatar();
                imageLoader.display(imageView, imgUrl);
            }
        }
    }

    /**
     * Posts the text to the loaded Cyan topic, as a reply when parentCommentId holds a comment id;
     * nothing happens while cyanTopicId is still -1.
     */
    private void submitComment(String content) {
        if (cyanTopicId != -1) {
            try {
                SubmitCommentListener listener = new SubmitCommentListener(this);
                // The outcome is delivered asynchronously to SubmitCommentListener; a
                // CyanException thrown synchronously is shown as a toast instead of propagating.
                CyanSdk.getInstance(context).submitComment(cyanTopicId, content, parentCommentId, null, 42,
                        0, "metadata", listener);
            } catch (CyanException e) {
                Toast.makeText(context, e.error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 清除回复对象，之后发出的评论不再是回复
     */
    void resetReplyTarget() {
        parentCommentId = -1;
        replyNickname = null;
        replyReferId = null;
        // Drops whatever hint the input carried for the reply target.
        messageInput.setHint(null);
    }

    /**
     * Requests one page of the dynamic's likers from OwnerDataAccess, with the reply arriving
     * later through dynamicHandler; refreshLikes keeps whether this call restarted at page 1.
     */
    void loadLikeList(boolean refresh) {
        refreshLikes = refresh;
        if (refresh) {
            page = 1;
        }
        likeListRequested = true;
        // After a fetch by topicId, bindDynamicData has already opened the waiting dialog for it,
        // so the flag is cleared instead of opening another.
        if (!requestingDetail) {
            showWaitingDialog(context);
        } else {
            requestingDetail = false;
        }
        ownerDataAccess.getDynamicDetailUserLikeList(String.valueOf(dynamicBean.getId()), page);
    }

    /**
     * Fills the header from dynamicBean and starts the like-list and comment loads. Without a bean
     * it falls back to fetching the dynamic by topicId, and with neither nothing is requested.
     */
    final void bindDynamicData() {
        if (dynamicBean != null) {
            // The picture and avatar below are loaded through this local ImageLoader, which
            // shadows the field.
            ImageLoader imageLoader = new ImageLoader(getApplication());
            // Only the first image is shown; with none the picture view is hidden.
            if (dynamicBean.getImgs() != null && dynamicBean.getImgs().size() > 0) {
                String url = dynamicBean.getImgs().get(0).getUrl();
                imageLoader.display(picView, url);
            } else {
                if (picView.getVisibility() != View.GONE) {
                    picView.setVisibility(View.GONE);
                }
            }
            dateView.setText(DateUtil.getMonthDayTime(dynamicBean.getInsertTime()));
            if (StringUtils.isNotEmpty(dynamicBean.getContent())) {
                // With a topic name, the text is rendered with the topic marked and clickable
                // through TopicClickListener; empty content hides the text view entirely.
                if (StringUtils.isNotEmpty(dynamicBean.getTopicName())) {
                    contentView.insertTopic(dynamicBean.getContent(), dynamicBean.getTopicName());
                    contentView.setOnTopicClickListener(new TopicClickListener(this));
                } else {
                    contentView.setText(dynamicBean.getContent());
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
            distanceView.setText(dynamicBean.getDistance());
            bindOwnerButtons();
            bindLikeButton();
            viewCountView.setText(String.valueOf(dynamicBean.getVisitCount()));
            if (StringUtils.isNotEmpty(dynamicBean.getNickName())) {
                nicknameView.setText(dynamicBean.getNickName());
            } else {
                nicknameView.setText(" ");
            }
            // The avatar is loaded only when a URL is present, otherwise the layout's default
            // image stays.
            if (StringUtils.isNotEmpty(dynamicBean.getAvatar())) {
                imageLoader.display(avatarView, dynamicBean.getAvatar());
            }
            // 加载动态点赞列表
            loadLikeList(true);
            // 加载互动评论
            loadTopicComments();
        } else {
            // Reset first so a stale true never outlasts a call that has no topic id to fetch.
            requestingDetail = false;
            if (StringUtils.isNotEmpty(topicId)) {
                requestingDetail = true;
                // 没有传入动态数据时按ID加载
                showWaitingDialog(context);
                discoveryDataAccess.getDynamicDetail(topicId);
            }
        }
    }

    /**
     * Shows the owner menu when the current user posted the dynamic and the more menu otherwise;
     * an empty uid leaves both buttons as the layout set them.
     */
    private void bindOwnerButtons() {
        if (StringUtils.isNotEmpty(dynamicBean.getUid())) {
            if (userManager.getCurrentUser().userId.equals(dynamicBean.getUid())) {
                ownerMenuButton.setVisibility(View.VISIBLE);
                moreMenuButton.setVisibility(View.GONE);
                ownerMenuButton.setOnClickListener(new FirstTabClickListener(this));
            } else {
                moreMenuButton.setVisibility(View.VISIBLE);
                ownerMenuButton.setVisibility(View.GONE);
                moreMenuButton.setOnClickListener(new SecondTabClickListener(this));
            }
        }
    }

    /**
     * isLike 0 means not yet liked: the hollow icon is shown and taps go to
     * LikeDynamicClickListener; any other value shows the filled icon and turns clicking off. Both
     * branches write the count to the button and to the label, e.g. 12 followed by
     * R.string.dynamic_detail_count_text.
     */
    final void bindLikeButton() {
        if (dynamicBean.getIsLike() == 0) {// 还没点过赞
            likeView.setClickable(true);
            Drawable noLike = context.getResources().getDrawable(R.drawable.icon_discovery_no_like);
            likeView.setCompoundDrawablesWithIntrinsicBounds(noLike, null, null, null);
            likeView.setCompoundDrawablePadding(CommonUtils2.dpToPx(context, 3));
            likeView.setOnClickListener(new LikeDynamicClickListener(this));
        } else {
            likeView.setClickable(false);
            Drawable like = context.getResources().getDrawable(R.drawable.icon_discovery_like);
            likeView.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
            likeView.setCompoundDrawablePadding(CommonUtils2.dpToPx(context, 3));
        }
        likeView.setText(String.valueOf(dynamicBean.getLikesCount()));
        likeCountLabel.setText(String.valueOf(dynamicBean.getLikesCount())
                + getString(R.string.dynamic_detail_count_text));
    }

    /**
     * Receives replies from OwnerDataAccess and DiscoveryDataAccess and message -1 on connection
     * errors; as a field initializer it exists before onCreate hands it to both data-access
     * objects.
     */
    @SuppressLint("HandlerLeak")
    private Handler dynamicHandler = new DynamicDetailHandler(this);

    @Override
    public void dismiss() {
    }

    private void showNoFeelDialog() { // 首次点击"不对Ta感兴趣",显示提示框
        View view = View.inflate(context, R.layout.dialog_single_tip_no_feel, null);
        Dialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own content when first shown and would overwrite an earlier setContentView.
        dialog.show();
        dialog.getWindow().setContentView(view);
        Button confirmButton = (Button) view.findViewById(R.id.btn_tip_hide);
        Button cancelButton = (Button) view.findViewById(R.id.btn_tip_cancel);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_is_or_not_tip);
        // The checkbox starts checked and is handed, with the dialog, to NoFeelConfirmListener.
        cb.setChecked(true);
        confirmButton.setOnClickListener(new NoFeelConfirmListener(this, cb, dialog));
        cancelButton.setOnClickListener(new DismissDialogListener(this, dialog));
    }

    /**
     * Loads the Cyan topic keyed by the dynamic's id with 30 comments per page, results going to
     * TopicLoadListener; dynamicBean must be non-null here.
     */
    final void loadTopicComments() {
        CyanSdk.getInstance(context).loadTopic(String.valueOf(dynamicBean.getId()), " ", " ", null, 30, 1, null, 0,
                0, new TopicLoadListener(this));
    }

    @Override
    public void onEvent(Object data, String eventType) {
        // Only connection errors are forwarded, as message -1; any other event type is ignored.
        if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
            dynamicHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText("详情");
        findViewById(R.id.button_do).setVisibility(View.GONE);
        View headerView = View.inflate(this, R.layout.header_dynamic_detail, null);
        picView = (ImageView) headerView.findViewById(R.id.dynamic_detail_img_pic);
        ViewGroup.LayoutParams fl = picView.getLayoutParams();
        // The image area is nearly square: with screenWidth 1080 and a density of 3, its height is
        // 1080 - 36 = 1044 px.
        fl.height = screenWidth - CommonUtils2.dpToPx(context, 12);
        fl.width = screenWidth;
        picView.setLayoutParams(fl);
        // hasImg defaults to true, so the picture is hidden up front only when the caller says
        // there is none; bindDynamicData hides it again if the bean has no images.
        if (!hasImage) {
            picView.setVisibility(View.GONE);
        }
        moreMenuButton = (Button) headerView.findViewById(R.id.dynamic_detail_btn_more_menu);
        ownerMenuButton = (Button) headerView.findViewById(R.id.dynamic_detail_btn_owner_menu);
        avatarView = (ImageView) headerView.findViewById(R.id.dynamic_detail_img_avatar);
        contentView = (TopicTextView) headerView.findViewById(R.id.dynamic_detail_text_content);
        dateView = (TextView) headerView.findViewById(R.id.dynamic_detail_text_date);
        distanceView = (TextView) headerView.findViewById(R.id.dynamic_detail_text_distance);
        likeView = (TextView) headerView.findViewById(R.id.dynamic_detail_text_like_count);
        likeCountLabel = (TextView) headerView.findViewById(R.id.dynamic_detail_text_like_count_);
        viewCountView = (TextView) headerView.findViewById(R.id.dynamic_detail_text_view_count);
        nicknameView = (TextView) headerView.findViewById(R.id.dynamic_detail_text_nickname);
        likePeopleLayout = (LinearLayout) headerView.findViewById(R.id.ll_view_like_people);
        commentCountView = (TextView) headerView.findViewById(R.id.dynamic_detail_comment_count);

        commentAdapter = new CommentAdapter(context);

        listView = (XListViewOnlyLoading) findViewById(R.id.dynamic_detail_gridview);
        // The detail header scrolls as the first row above the comments, and pull-to-load triggers
        // onLoadMore.
        listView.addHeaderView(headerView);
        listView.setAdapter(commentAdapter);
        listView.setPullLoadEnable(true);

        centerLayout = findViewById(R.id.ll_center);
        topView = findViewById(R.id.view_top);

        sendButton = (Button) findViewById(R.id.button_send);
        messageInput = (EditText) findViewById(R.id.text_message);
        messageInput.setFocusable(true);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();

        expressionButton = findViewById(R.id.chat_id_expression);

        List<OptionCell> moreMenuOptions = OptionCellHelper.getDiscoveryMoreMenuOptions(context);
        // Choices from this menu come back through onChangeValue once initListener registers the
        // activity as its listener.
        moreMenuPopWindow = new MoreMenuPopWindow(context, R.id.dicovery_list_btn_more_menu, listView,
                moreMenuOptions, 1);
        deleteDynamicPopup = new DeleteDynamicPopupWindow(this, centerLayout, topView);
        emojiPanel = new EmojiPanel(this);
        emojiPanel.setListener(new PersonDynamicDetailListener(this));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.rl_bt_back).setOnClickListener(this);
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        listView.setXListViewListener(this);
        avatarView.setOnClickListener(new OwnerProfileClickListener(this));
        picView.setOnClickListener(new OpenPhotoPreviewListener(this));
        deleteDynamicPopup.setListener(new DeleteDynamicListener(this));
        moreMenuPopWindow.setListener(this);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        likePeopleLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 5002 for request 1001 closes this screen as well; any other result only reaches
        // the superclass.
        if (requestCode == 1001) {
            if (resultCode == 5002) {
                finishSlideRight();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishSlideRight();
    }

    @Override
    public void onChangeValue(int resourceId, int position) {
        moreMenuPopWindow.dimiss();
        switch (position) {
            case 0:// 不感兴趣
                SoundPlayer.getInstance(context).play(R.raw.hide_user_sound);
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (!isHidden) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // isFirstClickNoFeel defaults to true, so the explanatory dialog appears
                        // until that preference is stored as false; after that the request goes
                        // straight to noFeelForOther. When isHidden is already set, only a toast
                        // is shown.
                        boolean isFirstClick = sp.getBoolean("isFirstClickNoFeel", true);
                        if (isFirstClick) { // 首次点击不对他感兴趣
                            showNoFeelDialog();
                        } else {
                            discoveryDataAccess.noFeelForOther(dynamicBean.getUid());
                        }
                    } else {
                        Toast.makeText(context, R.string.isHide, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:// 举报
                // The report screen receives the poster and dynamic details; the image URL is
                // added only when the dynamic has at least one image.
                Intent intent = new Intent(context, ReportNew.class);
                intent.putExtra("uid", dynamicBean.getUid());
                intent.putExtra("sex", String.valueOf(dynamicBean.getSex()));
                intent.putExtra("dynamicId", String.valueOf(dynamicBean.getId()));
                if (dynamicBean.getImgs() != null && dynamicBean.getImgs().size() > 0) {
                    intent.putExtra("dynamicImgUrl", dynamicBean.getImgs().get(0).getUrl());
                }
                intent.putExtra("dynamicContent", dynamicBean.getContent());
                intent.putExtra("source", 159000);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bt_back:
                finishSlideRight();
                break;
            case R.id.text_message:
                // Tapping the input hides the emoji panel so it and the soft keyboard are not open
                // together.
                emojiPanel.hide();
                break;
            case R.id.chat_id_expression:
                // The keyboard is hidden first for the same reason before the panel is toggled.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
                emojiPanel.toggle();
                break;
            case R.id.button_send:
                // Whitespace-only input counts as empty and only triggers a toast.
                String content = messageInput.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    submitComment(content);
                }
                break;
            case R.id.ll_view_like_people:
                // Opens the full liker list for this dynamic, passing its id and like count.
                Intent intent = new Intent(context, LikeActivity.class);
                intent.putExtra("dynamic_id", String.valueOf(dynamicBean.getId()));
                intent.putExtra("likes_count", dynamicBean.getLikesCount());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_dynamic_detail);
        // Assigned first because initView and the helpers it calls read context.
        context = this;
        ActivityStack.getInstance(getApplication()).push(this);
        userManager = ServiceManager.getInstance(context).getAccountManager();
        eventBus = ServiceManager.getInstance(getApplicationContext()).getErrorReporter();
        ownerDataAccess = new OwnerDataAccess(this);
        ownerDataAccess.setActivity(this);
        ownerDataAccess.setUiHandler(dynamicHandler);
        discoveryDataAccess = new DiscoveryDataAccess(this);
        discoveryDataAccess.setUiHandler(dynamicHandler);
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        // "data" may be absent; bindDynamicData then uses the "tId" extra to fetch the dynamic.
        dynamicBean = (DynamicBean) getIntent().getSerializableExtra("data");
        topicId = getIntent().getStringExtra("tId");
        hasImage = getIntent().getBooleanExtra("hasImg", true);
        source = getIntent().getIntExtra("source", -1);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageLoader = new ImageLoader(context);
        // Order matters: initListener and bindDynamicData both work on views that initView
        // creates.
        initView();
        initListener();
        bindDynamicData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance(getApplication()).remove(this);
        page = 1;
        if (dynamicBean != null) {
            if (dynamicBean.getImgs() != null) {
                // Empties the dynamic's image list and drops the bean, resetting page as well.
                dynamicBean.getImgs().clear();
            }
            dynamicBean = null;
        }
    }

    @Override
    public void onLoadMore() {
        // Each call advances page before requesting the next 30 comments through
        // CommentsLoadListener; until a Cyan topic id is known the user only sees a "no more data"
        // toast.
        if (cyanTopicId != -1) {// 默认topicId有值时加载更多
            page++;
            CyanSdk.getInstance(context).getTopicComments(cyanTopicId, 30, page, null, 0, 0,
                    new CommentsLoadListener(this));
        } else {
            Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so connection errors are delivered only while
        // the screen is in the foreground.
        eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

}

/*
 * Binds a list of ChatItem messages to chat rows: an item whose content is "selfMsg" shows on the
 * right as the current user's bubble, and any other item shows on the left. Each bubble is an
 * image or spannable text, with an avatar, a status icon and an optional timestamp. getView
 * inflates a row once, keeps its child views in a ChatViewHolder tag and passes every reuse to
 * bindItemView, which resets visibility, listeners and position tags for the new item. updateItems
 * replaces the list and prepares avatars, and setImageSize, setChatListItem and the listener
 * setters should run before rows are shown or tapped.
 */
package com.cyvaza.date.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.chat.ChatListItem;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.RoundedImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天信息列表的适配器
 */
@SuppressLint("SimpleDateFormat")
public class ChatListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        ResultCallback {
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    /**
     * Receives the ChatItem of a tapped image bubble, called from SelfImageClickListener or
     * OtherImageClickListener.
     */
    public interface OnItemClickListener {
        public void onItemClick(ChatItem item);
    }

    /**
     * Receives the adapter position read from the pressed view's tag, together with that view.
     */
    public interface OnItemLongClickListener {
        public void onItemLongClick(int position, View view);
    }

    /**
     * bindItemView formats timestamp rows with this pattern; SimpleDateFormat keeps internal
     * state, so it must not be shared across threads.
     */
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    protected Bitmap selfHeadBitmap;
    protected Bitmap otherHeadBitmap;
    /**
     * Default avatars are decoded lazily in updateItems and kept for later calls; each call
     * decodes only the one that matches the current user's sex value, so the other may still be
     * null when a row is bound.
     */
    protected Bitmap defaultMaleBitmap;
    protected Bitmap defaultFemaleBitmap;

    /**
     * updateItems stores the caller's list itself rather than a copy, so later changes to that
     * list, and clearItems, act on the same object.
     */
    protected List<ChatItem> chatItems = new ArrayList<ChatItem>();
    protected String selfHeadUrl;
    protected String otherHeadUrl;
    protected Activity activity;
    protected HttpRequestManager streamLoader;
    /**
     * Package-private so the image click listener classes can reach it; they call it without a
     * null check, so it must be set before any image bubble can be tapped.
     */
    OnItemClickListener itemClickListener;
    private UserInfo currentUser;
    private ChatListItem chatListItem;
    protected HttpEngine httpService;
    private OnItemLongClickListener longClickListener;
    protected UserManager currentUserManager;
    protected ImageLoader imageDisplayer;
    /**
     * getView sizes each image bubble to a quarter of this value when it first inflates a row, for
     * example 720 gives 180 by 180 pixels; zero gives zero-sized bubbles.
     */
    private int imageSize;

    /**
     * Only rows inflated after this call pick up the new size, because recycled rows keep the
     * layout params they were given on creation.
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * The current user is captured once here for onClick's sex extra, while bindItemView and
     * updateItems re-read it from the account manager on every call.
     */
    public ChatListAdapter(Activity activity) {
        this.activity = activity;
        streamLoader = ServiceManager.getInstance(activity).getFileStorage();
        currentUser = ServiceManager.getInstance(activity).getAccountManager()
                .getCurrentUser();
        httpService = ServiceManager.getInstance(activity).getHttpRequester();
        currentUserManager = ServiceManager.getInstance(activity).getAccountManager();
        imageDisplayer = new ImageLoader(activity);
        imageDisplayer.init(activity.getResources());
    }

    /**
     * Returns the live list; callers that change it must call notifyDataSetChanged for the rows to
     * follow.
     */
    public List<ChatItem> getChatItems() {
        return chatItems;
    }

    /**
     * Every branch sets visibility, images and listeners explicitly, because the holder may still
     * show the previous item it was bound to.
     */
    public void bindItemView(View view, int position, ChatViewHolder viewHolder) {
        ChatItem item = chatItems.get(position);
        logger.debug("item " + position + " status " + item.getStatus() + " content=" + item.getFilePath());
        // getContent must not be null here, since equals is called on it directly.
        if (item.getContent().equals("selfMsg")) {
            viewHolder.leftMsgView.setVisibility(View.GONE);
            viewHolder.rightMsgView.setVisibility(View.VISIBLE);
            // upload progress 1 and 2 are image messages, everything else is text
            if (item.getUploadProgress() == 1
                    || item.getUploadProgress() == 2) {
                // The loading placeholder goes in first so a recycled row does not keep showing
                // the previous item's picture while the new load runs.
                viewHolder.rightImageView.setImageResource(R.drawable.icon_chat_pic_loading);
                viewHolder.rightImgLayout.setVisibility(View.VISIBLE);
                viewHolder.rightTextView.setVisibility(View.GONE);
                viewHolder.rightImageView.setOnClickListener(new SelfImageClickListener(
                        this, item));
                if (item.getUploadProgress() == 1) {
                    imageDisplayer.display(viewHolder.rightImageView, "file://"
                            + item.getPreview(), new ImageLoadRetryListener(this, item,
                            viewHolder));
                }
                if (StringUtils.isNotEmpty(item.getAvatarUrl())) {
                    // In state 2 a retry count of 0 loads the voice URL, and any other count shows
                    // the destroyed-picture icon; a read count of exactly 1 shows the tip text.
                    if (item.getUploadProgress() == 2) {
                        if (item.getRetryTimes() == 0) {
                            imageDisplayer.display(viewHolder.rightImageView, item.getVoiceUrl());
                        } else {
                            viewHolder.rightImageView.setImageResource(R.drawable.icon_chat_pic_destroy);
                        }
                        if (item.getReadCount() == 1) {
                            viewHolder.rightImgTipView.setText(R.string.chat_img_tip);
                        } else {
                            viewHolder.rightImgTipView.setText("");
                        }
                    }
                } else {
                    // Clearing the tip keeps a recycled row from showing text left over from an
                    // earlier item.
                    viewHolder.rightImgTipView.setText("");
                }
            } else {
                viewHolder.rightImgLayout.setVisibility(View.GONE);
                viewHolder.rightTextView.setVisibility(View.VISIBLE);
                // Text bubbles take their text from getFilePath and run it through the chat
                // manager's buildSpannable.
                String content = item.getFilePath();
                SpannableString spannableString = ServiceManager.getInstance(activity).getChatManager().buildSpannable(content);
                viewHolder.rightTextView.setText(spannableString);
            }
            viewHolder.rightHeadView.setVisibility(View.VISIBLE);
            viewHolder.leftHeadView.setVisibility(View.GONE);
            // A sex value of "0" picks the male default, and any other value, including null,
            // picks the female one; the URL load on the next line replaces it once it finishes.
            if (currentUserManager.getCurrentUser().sex != null && currentUserManager.getCurrentUser().sex.equals("0")) {
                viewHolder.rightHeadView.setImageBitmap(defaultMaleBitmap);
            } else {
                viewHolder.rightHeadView.setImageBitmap(defaultFemaleBitmap);
            }

            imageDisplayer.display(viewHolder.rightHeadView, selfHeadUrl);
            viewHolder.rightStatusView.setVisibility(View.VISIBLE);
            viewHolder.leftStatusView.setVisibility(View.GONE);
            // Status 1000 spins the sending icon, 1 shows sent, 1002 shows read, 100 hides the
            // icon and any other value shows the failure icon. Each non-sending case clears the
            // animation, because a recycled view may still be spinning from an earlier sending
            // row.
            switch (item.getStatus()) {
                case 1000:
                    viewHolder.rightStatusView
                            .setBackgroundResource(R.drawable.icon_msg_sending);
                    Animation anim = AnimationUtils.loadAnimation(activity,
                            R.anim.rotate_anim);
                    viewHolder.rightStatusView.startAnimation(anim);
                    break;
                case 1:
                    viewHolder.rightStatusView.clearAnimation();
                    viewHolder.rightStatusView
                            .setBackgroundResource(R.drawable.chat_msg_sent);
                    break;
                case 1002:
                    viewHolder.rightStatusView.clearAnimation();
                    viewHolder.rightStatusView
                            .setBackgroundResource(R.drawable.chat_msg_readed);
                    break;
                case 100:
                    viewHolder.rightStatusView.clearAnimation();
                    // Hiding here holds only for this bind, because the status view is made
                    // visible again at the start of every bind on this side.
                    viewHolder.rightStatusView.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.rightStatusView.clearAnimation();
                    viewHolder.rightStatusView.setBackgroundResource(R.drawable.chat_msg_sent_fail);
                    break;
            }
        } else {
            viewHolder.leftMsgView.setVisibility(View.VISIBLE);
            viewHolder.rightMsgView.setVisibility(View.GONE);
            viewHolder.rightHeadView.setVisibility(View.GONE);
            viewHolder.leftHeadView.setVisibility(View.VISIBLE);
            // The left default is the opposite of the right side: male when sex is non-null and
            // not "0", female otherwise.
            if (currentUserManager.getCurrentUser().sex != null && !currentUserManager.getCurrentUser().sex.equals("0")) {
                viewHolder.leftHeadView.setImageBitmap(defaultMaleBitmap);
            } else {
                viewHolder.leftHeadView.setImageBitmap(defaultFemaleBitmap);
            }
            imageDisplayer.display(viewHolder.leftHeadView, otherHeadUrl);
            if (item.getUploadProgress() == 1
                    || item.getUploadProgress() == 2) {
                viewHolder.leftImageView.setImageResource(R.drawable.icon_chat_pic_loading);
                viewHolder.leftImgLayout.setVisibility(View.VISIBLE);
                viewHolder.leftTextView.setVisibility(View.GONE);
                viewHolder.leftImageView.setOnClickListener(new OtherImageClickListener(
                        this, item));
                if (item.getUploadProgress() == 1) {
                    // Unlike the right side, state 1 on the left loads the avatar URL directly
                    // rather than a local preview file.
                    imageDisplayer.display(viewHolder.leftImageView, item.getAvatarUrl());
                }
                if (item.getUploadProgress() == 2) {
                    if (item.getRetryTimes() == 0) {
                        imageDisplayer.display(viewHolder.leftImageView, item.getVoiceUrl());
                    } else {
                        viewHolder.leftImageView.setImageResource(R.drawable.icon_chat_pic_destroy);
                    }

                }
            } else {
                viewHolder.leftImgLayout.setVisibility(View.GONE);
                viewHolder.leftTextView.setVisibility(View.VISIBLE);
                String content = item.getFilePath();
                SpannableString spannableString = ServiceManager.getInstance(activity).getChatManager().buildSpannable(content);
                viewHolder.leftTextView.setText(spannableString);
            }
            viewHolder.rightStatusView.setVisibility(View.GONE);
            viewHolder.leftStatusView.setVisibility(View.VISIBLE);
            // Status 1 and 100 hide the icon, 1000 spins the sending icon, and every other value,
            // including 1002, shows the error icon.
            switch (item.getStatus()) {
                case 1:
                    viewHolder.leftStatusView.clearAnimation();
                    viewHolder.leftStatusView.setVisibility(View.GONE);
                    break;
                case 1000:
                    viewHolder.leftStatusView
                            .setBackgroundResource(R.drawable.icon_msg_sending);
                    Animation anim = AnimationUtils.loadAnimation(activity,
                            R.anim.rotate_anim);
                    viewHolder.leftStatusView.startAnimation(anim);
                    break;
                case 100:
                    viewHolder.leftStatusView.clearAnimation();
                    viewHolder.leftStatusView.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.leftStatusView.clearAnimation();
                    viewHolder.leftStatusView.setBackgroundResource(R.drawable.icon_msg_send_error);
                    break;
            }
        }

        // The message id is parsed as epoch milliseconds, so a non-numeric id throws
        // NumberFormatException. A non-empty photo URL string is appended after two spaces.
        if (item.getLoaded() && item.getMsgId() != null) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            Long millis = Long.parseLong(item.getMsgId());
            if (item.getPhotoUrl() != null && !"".equals(item.getPhotoUrl())) {
                viewHolder.timeView.setText(dateTimeFormat.format(new Date(millis)) + "  " + item.getPhotoUrl());
            } else {
                viewHolder.timeView.setText(dateTimeFormat
                        .format(new Date(millis)));
            }
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Listeners and position tags are set again on every bind, because onLongClick reads the
        // position from the tag of whichever view was pressed.
        viewHolder.leftHeadView.setOnClickListener(this);
        viewHolder.rightHeadView.setOnClickListener(this);
        viewHolder.leftMsgView.setOnLongClickListener(this);
        viewHolder.leftMsgView.setTag(position);

        viewHolder.leftImageView.setOnLongClickListener(this);
        viewHolder.leftImageView.setTag(position);
        viewHolder.rightImageView.setOnLongClickListener(this);
        viewHolder.rightImageView.setTag(position);

        viewHolder.rightMsgView.setOnLongClickListener(this);
        viewHolder.rightMsgView.setTag(position);
    }

    public void setItemClickListener(OnItemClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setChatListItem(ChatListItem chatListItem) {
        this.chatListItem = chatListItem;
    }

    public void setOtherHeadUrl(String otherHeadUrl) {
        this.otherHeadUrl = otherHeadUrl;
    }

    /**
     * The list is stored by reference, then the default bitmaps and avatar URLs are prepared, and
     * the list view is refreshed at the end.
     */
    public void updateItems(List<ChatItem> items, final String otherHeadUrl) {
        chatItems = items;
        this.otherHeadUrl = otherHeadUrl;
        // The null checks keep an already decoded default from being decoded again on later calls.
        if (currentUserManager != null && currentUserManager.getCurrentUser().sex != null && currentUserManager.getCurrentUser().sex.equals("0")) {
            if (defaultMaleBitmap == null) {
                defaultMaleBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default_male);
            }
        } else {
            if (defaultFemaleBitmap == null) {
                defaultFemaleBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default_female);
            }
        }
        // With sex "0" the user's own head is the male default and the other head is the female
        // one; with any other value the two are swapped.
        if (currentUserManager.getCurrentUser().sex != null && currentUserManager.getCurrentUser().sex.equals("0")) {
            selfHeadBitmap = defaultMaleBitmap;
            otherHeadBitmap = defaultFemaleBitmap;
        } else {
            otherHeadBitmap = defaultMaleBitmap;
            selfHeadBitmap = defaultFemaleBitmap;
        }
        // openStream is given this adapter as its callback; a null stream means no bitmap is
        // decoded now, and a stream that is returned is closed after decoding.
        if (otherHeadUrl != null) {
            InputStream in = streamLoader.openStream(otherHeadUrl, this,
                    "REQUEST_TYPE_DIRECT");
            if (in != null) {
                otherHeadBitmap = BitmapFactory.decodeStream(in);
            }
            if (in != null) {
                CommonUtils2.closeQuietly(in);
            }
        }

        // The avatar is re-read on each call, so a changed avatar shows after the next update.
        selfHeadUrl = ServiceManager.getInstance(activity).getAccountManager()
                .getCurrentUser().avatar;
        InputStream in = streamLoader.openStream(selfHeadUrl, this,
                "REQUEST_TYPE_DIRECT");
        if (in != null) {
            selfHeadBitmap = BitmapFactory.decodeStream(in);
        }
        if (in != null) {
            CommonUtils2.closeQuietly(in);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the stored list, which may be the caller's own list, and the image loader's state
     * before refreshing.
     */
    public void clearItems() {
        chatItems.clear();
        imageDisplayer.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChatViewHolder viewHolder;
        // A new row looks up its child views once and stores them in a holder tag; recycled rows
        // reuse that holder instead of searching again.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.item_chat_list, null);
            viewHolder = new ChatViewHolder();
            viewHolder.leftMsgView = view.findViewById(R.id.view_msg_left);
            viewHolder.rightMsgView = view.findViewById(R.id.view_msg_right);
            viewHolder.leftHeadView = (ImageView) view
                    .findViewById(R.id.img_head_left);
            viewHolder.rightHeadView = (ImageView) view
                    .findViewById(R.id.img_head_right);
            viewHolder.leftTextView = (EmojiconTextView) view
                    .findViewById(R.id.text_msg_left);
            viewHolder.rightTextView = (EmojiconTextView) view
                    .findViewById(R.id.text_msg_right);
            viewHolder.leftStatusView = (ImageView) view
                    .findViewById(R.id.chat_msg_status_left);
            viewHolder.rightStatusView = (ImageView) view
                    .findViewById(R.id.chat_msg_status_right);
            viewHolder.timeView = (TextView) view
                    .findViewById(R.id.text_chat_ctime);

            viewHolder.leftImgLayout = (LinearLayout) view.findViewById(R.id.ll_img_msg_left);
            viewHolder.leftImgContainer = (RelativeLayout) view.findViewById(R.id.rl_img_msg_left);
            viewHolder.leftImageView = (RoundedImageView) view.findViewById(R.id.iv_img_left);
            viewHolder.leftImgTipView = (TextView) view.findViewById(R.id.tv_img_tip_left);
            viewHolder.rightImgLayout = (LinearLayout) view.findViewById(R.id.ll_img_msg_right);
            viewHolder.rightImgContainer = (RelativeLayout) view.findViewById(R.id.rl_img_msg_right);
            viewHolder.rightImageView = (RoundedImageView) view.findViewById(R.id.iv_img_right);
            viewHolder.rightImgTipView = (TextView) view.findViewById(R.id.tv_img_tip_right);
            viewHolder.leftImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize / 4, imageSize / 4));
            viewHolder.rightImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize / 4, imageSize / 4));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ChatViewHolder) view.getTag();
        }
        bindItemView(view, position, viewHolder);
        return view;
    }

    class ChatViewHolder {
        // 聊天界面左边的view
        View leftMsgView;
        // 聊天界面右边的view
        View rightMsgView;
        // 接收消息显示头像
        ImageView leftHeadView;
        // 右边是我自己的头像
        ImageView rightHeadView;
        // 显示聊天信息布局
        EmojiconTextView leftTextView;
        EmojiconTextView rightTextView;
        // 状态为发送的显示
        ImageView leftStatusView;
        ImageView rightStatusView;
        // 发送聊天时间
        TextView timeView;

        /**
         * The image bubble views: the right set is for the user's own messages and the left set
         * for the other user's.
         */
        LinearLayout rightImgLayout;
        RelativeLayout rightImgContainer;

        RoundedImageView rightImageView;

        TextView rightImgTipView;

        LinearLayout leftImgLayout;
        RelativeLayout leftImgContainer;

        RoundedImageView leftImageView;
        TextView leftImgTipView;
    }

    @Override
    public void onClick(View view) {
        // A left-avatar tap opens OtherMain for the first item's toUid, so the list must be
        // non-empty and setChatListItem must have been called. The sex extra is flipped: "1"
        // becomes "0", and anything else becomes "1".
        switch (view.getId()) {
            case R.id.img_head_left:
                // 跳转到他人主页
                Intent intent = new Intent(activity, OtherMain.class);
                intent.putExtra("isOwner", false);
                intent.putExtra("uid", chatItems.get(0).getToUid());
                intent.putExtra("sex", "1".equals(currentUser.sex) ? "0" : "1");
                intent.putExtra("nick", chatListItem.lastMsgId);
                activity.startActivity(intent);
                break;
            // A right-avatar tap is passed to the error reporter's forwardProfile with this
            // adapter and a key string.
            case R.id.img_head_right:
                // 跳转到我自己主页
                ServiceManager.getInstance(activity).getErrorReporter()
                        .forwardProfile(this, "foward_my_owner_profile");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every view given this listener in bindItemView also gets an Integer position tag, so the
        // cast finds one.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.view_msg_left:
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position, v);
                }
                break;
            case R.id.iv_img_left:
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position, v);
                }
                break;
            case R.id.view_msg_right:
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position, v);
                }
                break;
            case R.id.iv_img_right:
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position, v);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so the view's own click listener can
        // still fire when the press is released.
        return false;
    }
}

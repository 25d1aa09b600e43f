/*
 * Turns message codes into UI and state changes on the Chat activity, reading and writing its
 * fields directly. Upload replies (70 and 72) pop the index of their chat item from the front of a
 * deque, so replies must arrive in the order the uploads were queued. Several branches set
 * canSendText back to true when a send or upload chain ends, and some set result code 5001 for the
 * calling activity.
 */
package com.cyvaza.date.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ChatHandler extends Handler {
    final Chat chat;

    ChatHandler(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Defriend result. A true obj shows a custom toast, sets the activity result based on
            // where the chat was opened from, and finishes the screen two seconds later through
            // message 999. A false obj only shows a failure toast.
            case 134:
                chat.dismissWaitingDialog();
                if ((boolean) msg.obj) {
                    View view0 = View.inflate(chat, R.layout.toast_chat_black_suc_tip_view, null);
                    TextView tView0 = (TextView) view0.findViewById(R.id.tv_chat_black_suc);
                    if (StringUtils.isNotEmpty(chat.nickName)) {
                        tView0.setText(String.format(chat.getString(R.string.toast_chat_defriend_suc), chat.nickName));
                    } else {
                        tView0.setText("该用户已经被拉黑");
                    }
                    ToastUtils.showView(chat, view0);

                    // A source of friendlist returns plain RESULT_OK, and otherMain adds an
                    // isBlack extra of 1. Any other source, or a null one, leaves the result
                    // unchanged.
                    if (chat.source != null
                            && chat.source.equals("friendlist")) {
                        chat.setResult(Activity.RESULT_OK);
                    }
                    if (chat.source != null
                            && chat.source.equals("otherMain")) {
                        Intent intent = new Intent();
                        intent.putExtra("isBlack", 1);
                        chat.setResult(Activity.RESULT_OK, intent);
                    }
                    sendEmptyMessageDelayed(999, 2 * 1000);
                } else {
                    ToastUtils.show(chat.activity, "拉黑失败,请稍后重试");
                }
                break;
            case 999:
                chat.finish();
                break;
            // Profile loaded: closes dialog 201 and hands the UserInfo to loadContact.
            case 11:
                CommonUtils.dismissDialog(chat.activity, 201);

                chat.userProfile = (UserInfo) msg.obj;
                chat.loadContact(chat.userProfile);

                break;
            case 71:
                // A null obj keeps the previous black state.
                if (msg.obj != null) {
                    chat.pendingCount = (Integer) msg.obj;
                }
                break;
            case 72: {
                // The pending index is taken for every reply, whatever the status. A malformed
                // reply marks the item 1001.
                int thumbnailPendingImageIndex = chat.pendingIndexes.pop();
                // The popped index addresses chat.chatItems, so that list must not shift between
                // queuing the upload and receiving this reply.
                ChatItem thumbnailChatItem = chat.chatItems.get(thumbnailPendingImageIndex);
                try {
                    JSONObject thumbnailJsonObject = new JSONObject((String) msg.obj);
                    // Success needs a status field equal to 1; a missing field counts as failure.
                    if (thumbnailJsonObject.has("status") && thumbnailJsonObject.getInt("status") == 1) {
                        // On success the ready item is saved and, unless the activity is
                        // destroyed, sent again. Text sending is re-enabled in every outcome.
                        ChatItem thumbnailReadyItem = chat.buildReadyItem(thumbnailJsonObject, thumbnailChatItem);
                        chat.saveItem(thumbnailReadyItem);
                        chat.canSendText = true;
                        if (!chat.destroyed) {
                            chat.resendItem(thumbnailReadyItem);
                        }
                    } else {
                        thumbnailChatItem.setStatus(1001);
                        chat.chatAdapter.notifyDataSetChanged();
                        chat.canSendText = true;
                    }
                } catch (JSONException jsonException) {
                    chat.logger.error("parse user info error : ", jsonException);
                    thumbnailChatItem.setStatus(1001);
                    chat.chatAdapter.notifyDataSetChanged();
                    chat.canSendText = true;
                }
            }
                break;
            case 70: {
                chat.logger.debug(msg.obj);
                // Image upload replies consume imageIndexes from the front, one per reply. A
                // malformed reply marks the item 1001.
                int imagePendingIndex = chat.imageIndexes.pop();
                ChatItem imageChatItem = chat.chatItems.get(imagePendingIndex);
                try {
                    JSONObject imageJsonObject = new JSONObject((String) msg.obj);

                    if (imageJsonObject.has("status") && imageJsonObject.getInt("status") == 1) {
                        ChatItem imageChatItemReady = chat.buildReadyItem(imageJsonObject, imageChatItem);
                        chat.saveItem(imageChatItemReady);
                        chat.chatAdapter.notifyDataSetChanged();
                        // The ready item is only forwarded while the activity is alive and the
                        // network is up. Otherwise it stays saved and canSendText is left
                        // unchanged.
                        if (!chat.destroyed && chat.isNetworkOk) {

                            // When both display text and avatar URL are present, the item is sent.
                            // Otherwise its index goes back to the front of imageIndexes, so the
                            // next code-70 reply takes it again, and the preview is uploaded as a
                            // thumbnail.
                            if (StringUtils.isNotEmpty(imageChatItemReady.getDisplayText())
                                    && StringUtils.isNotEmpty(imageChatItemReady.getAvatarUrl())) {
                                chat.resendItem(imageChatItemReady);
                            } else {
                                chat.imageIndexes.addFirst(imagePendingIndex);
                                chat.uploadThumbnail(imageChatItemReady.getPreview());
                            }
                        }
                    } else {
                        imageChatItem.setStatus(1001);
                        chat.chatSession.updateItem(imageChatItem);
                        chat.chatAdapter.notifyDataSetChanged();
                        // After a failed image, the next queued path is uploaded, so a batch keeps
                        // going past failures. Text sending is re-enabled only when no paths
                        // remain.
                        if (chat.pendingImagePaths.size() > 0) {
                            chat.uploadNextImage();
                        } else {
                            chat.canSendText = true;
                        }
                    }
                } catch (JSONException jsonException) {
                    chat.logger.error("parse user info error : ", jsonException);
                    imageChatItem.setStatus(1001);
                    chat.chatSession.updateItem(imageChatItem);
                    chat.chatAdapter.notifyDataSetChanged();
                    if (chat.pendingImagePaths.size() > 0) {
                        chat.uploadNextImage();
                    } else {
                        chat.canSendText = true;
                    }
                }
            }
                break;
            // Sets result 5001 and refreshes the list. While NetStatusWatcher reports online, it
            // continues the image queue or, if the queue is empty, re-enables sending.
            case 127:
                chat.setResult(5001);
                chat.chatAdapter.notifyDataSetChanged();
                if (!NetStatusWatcher.isOffline) {
                    if (chat.pendingImagePaths.size() > 0) {
                        chat.uploadNextImage();
                    } else {
                        chat.canSendText = true;
                    }
                }
                break;
            case 125:
                chat.setResult(5001);
                chat.chatAdapter.notifyDataSetChanged();
                // Scrolls to the last row only when the list has rows, since count - 1 would
                // otherwise be -1.
                if (chat.listView.getAdapter().getCount() > 0) {
                    chat.listView.setSelection(chat.listView.getAdapter().getCount() - 1);
                }
                break;
            case 126:
                chat.chatAdapter.notifyDataSetChanged();
                ToastUtils.show(chat.activity, chat.getString(R.string.toast_send_message_fail));
                chat.canSendText = true;
                break;
            // Appends an incoming item after markShowTime has processed it. The list scrolls to
            // the end only once it holds more than ten rows.
            case 133:
                ChatItem item = (ChatItem) msg.obj;
                chat.markShowTime(item);
                chat.chatItems.add(item);
                chat.chatAdapter.updateItems(chat.chatItems, chat.headUrl);
                chat.chatAdapter.notifyDataSetChanged();
                if (chat.listView.getAdapter().getCount() > 10) {
                    chat.listView.setSelection(chat.listView.getAdapter().getCount() - 1);
                }
                break;
            case 130:
                chat.chatAdapter.notifyDataSetChanged();
                chat.listView.onRefreshComplete();
                break;
            case 132: {

                // obj is a comma-separated uid list, and every adapter item whose sender uid
                // appears in it gets status 1002. Example: "a,b" marks the items from a and the
                // items from b.
                String ids = (String) msg.obj;
                String[] uids = ids.split(",");
                if (ids != null) {
                    for (ChatItem item1 : chat.chatAdapter.getChatItems()) {
                        for (int i = 0; i < uids.length; i++) {
                            if (uids[i].equals(item1.getFromUid())) {
                                item1.setStatus(1002);
                            }
                        }
                    }
                    chat.chatAdapter.notifyDataSetChanged();

                }
            }
            break;
            case 129:

                chat.listView.onRefreshComplete();
                break;
            case 135: {
                // Sets read count 1 on every item sent by the given uid; a null uid changes
                // nothing.
                String uid = (String) msg.obj;
                if (uid != null) {

                    for (ChatItem item2 : chat.chatAdapter.getChatItems()) {
                        if (uid.equals(item2.getFromUid())) {
                            item2.setReadCount(1);
                        }
                    }
                    chat.chatAdapter.notifyDataSetChanged();
                }
            }

            break;
            case 136: {
                // Only a non-empty uid that differs from the session's current bounce uid is
                // stored. Such a uid also updates the other party's head URL and sets result 5001,
                // so repeated values cause no redraw.
                String bounceUid = (String) msg.obj;
                if (StringUtils.isNotEmpty(bounceUid)) {
                    if (!chat.chatSession.getBounceUid().equals(bounceUid)) {
                        chat.chatSession.setBounceUid(bounceUid, chat.chatUid);
                        chat.chatAdapter.setOtherHeadUrl(bounceUid);
                        chat.chatAdapter.notifyDataSetChanged();
                        chat.setResult(5001);
                    }
                }

            }
            break;
            case 10004: {
                // Copies the stored session status onto the last in-memory item by id. It reads
                // index size - 1, so the item list must not be empty here.
                ChatItem lastItem = chat.chatSession.getItem(
                        chat.chatItems.get(chat.chatItems.size() - 1).getId());
                chat.chatItems.get(chat.chatItems.size() - 1).setStatus(lastItem.getStatus());
                chat.chatAdapter.updateItems(chat.chatItems, chat.chatListItem.time);
                if (chat.chatAdapter.getCount() > 10) {
                    chat.listView.setSelection(chat.chatAdapter.getCount() - 1);
                }
            }
            break;
            // Network error: closes dialog 201 and re-enables sending. When a chat list item
            // exists, every item still at status 1000 becomes 1001, both in memory and in the
            // session.
            case -1:
                CommonUtils.dismissDialog(chat.activity, 201);
                ToastUtils.show(chat.activity, chat.getString(R.string.text_network_error));
                chat.canSendText = true;
                if (chat.chatListItem!=null) {
                    for (ChatItem chatItem:chat.chatItems) {

                        if (chatItem.getStatus()==1000){
                            chatItem.setStatus(1001);
                            chat.chatSession.updateItem(chatItem);
                        }
                    }
                    chat.chatAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Gives the chat screens one entry point to the current user's chat database. Each read or write
 * method first makes sure a database instance is bound, then delegates to it. The database is
 * found through the account manager's logged-in user id and held through a weak reference, so any
 * call may rebind it after collection or after release(). Reads turn rows of the friend table into
 * ChatManager objects bound to the same database, while writes pass fields straight through. One
 * ChatEventDispatcher per manager carries change notifications, and only addChatListItem,
 * buildMessage and loadMessage are synchronized on the instance.
 */
package com.cyvaza.date.service.chat;

import android.content.Context;
import android.database.Cursor;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.db.schema.ChatFriendTable;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatDataManager {

    /** 上下文对象。 */
    public Context context;

    /**
     * Held weakly, so get() can return null once the instance is collected. Each method rebinds
     * in that case.
     */
    WeakReference<ChatDatabase> database;
    /**
     * Created with the manager and never replaced, so listeners registered through getDispatcher()
     * stay attached for the manager's whole life.
     */
    protected ChatEventDispatcher dispatcher = new ChatEventDispatcher();

    protected LogSink logger = LoggerFactory.getLogger(getClass());

    public ChatDataManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Looks up the database instance for the logged-in user's id and wraps it weakly. When the
     * account manager returns no user, the field keeps its previous value, which may be null or an
     * emptied reference.
     */
    protected void initDatabase() {// 数据初始化
        UserInfo user = ServiceManager.getInstance(context).getAccountManager()
                .getUserInfo();
        if (user != null) {
            database = new WeakReference<ChatDatabase>(
                    ChatDatabase.getInstance(context, user.userId));
        }
    }

    /**
     * 清空消息数
     * 
     * @param uid
     *            好友的UID
     */
    public void clearUnread(String uid) {
        // Every public data method repeats this check: a null field means the database was never
        // bound or was released, and a null referent means it was collected.
        if (database == null || database.get() == null)
            initDatabase();
        // Resets the friend's status to 0 first, then marks that friend's messages as read.
        database.get().updateFriendStatus(uid, 0, null);
        database.get().markMessageAsRead(uid);
    }

    /**
     * @param uid
     * @return String
     */
    public String getContent(String uid) {
        if (database == null || database.get() == null)
            initDatabase();
        return database.get().getMsgIdsByFriend(uid);
    }

    /**
     * 生成消息列表
     * 
     * @param aooItem
     *            消息列表的每一项
     */
    public synchronized int addChatListItem(ChatListItem aooItem) {
        // Item fields go to updateChatFriendInfo by position in exactly this order, with the
        // current epoch milliseconds as a decimal string placed before ext. The returned int is
        // passed back unchanged.
        if (database == null || database.get() == null)
            initDatabase();
        return database
                .get()
                .updateChatFriendInfo(
                        aooItem.contactUid,
                        aooItem.lastMsgId,
                        aooItem.time,
                        aooItem.priority,
                        aooItem.level,
                        aooItem.sortIndex,
                        aooItem.flag,
                        aooItem.type,
                        aooItem.lastContent,
                        aooItem.count,
                        System.currentTimeMillis() + "",
                        aooItem.ext,
                        aooItem.isTop,
                        aooItem.title);
    }

    /**
     * @param friendId
     */
    public void deleteMessage(String friendId) {
        if (database == null || database.get() == null)
            initDatabase();
        // Only calls incrementUnreadCount on the database for this friend id.
        database.get().incrementUnreadCount(friendId);
    }

    /**
     * 生成消息列表
     * 
     * @param aooItem
     *            消息列表的每一项
     * @param uid
     *            String
     */
    public synchronized ChatMessageListener buildMessage(ChatListItem aooItem, String uid) {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        // The item row is written before the manager is built. uid is used only by this save, and
        // openNewChat passes its time argument into it.
        database.get().saveChatListItem(aooItem, uid);
        // The new manager shares the bound database and copies item fields in a fixed pairing, for
        // example count to the read count, priority to the unread count, sortIndex to the total
        // and time to the session id; the item itself is kept as friendInfo.
        ChatManager manager = new ChatManager(database.get());
        manager.init(context);
        manager.setToUid(aooItem.contactUid);
        manager.setFromUid(aooItem.lastMsgId);
        manager.setReadedCount(aooItem.count);
        manager.setUnreadCount(aooItem.priority);
        manager.setTotalCount(aooItem.sortIndex);
        manager.setPageIndex(aooItem.flag);
        manager.setLastReadIndex(aooItem.type);
        manager.setLastMsg(aooItem.lastContent);
        manager.setItemCount(aooItem.level);
        manager.setSessionId(aooItem.time);
        manager.setDraft(aooItem.avatar);
        manager.friendInfo = aooItem;
        return manager;
    }

    /**
     * 将好友的消息内容写入到数据库
     * 
     * @param aooItem
     * @return int
     */
    public int saveMessage(ChatManager aooItem) {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        return database.get().updateChatFriend(aooItem);
    }

    /**
     * 获取ID为userName的好友的消息内容
     * 
     * @param userName
     * @return ChatManager，无记录时为null
     */
    public synchronized ChatManager loadMessage(String userName) {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        // Only the first row of the query is read. With no rows the method returns null, and the
        // cursor is closed in both cases.
        Cursor cursor = database.get().queryChatFriend(userName);
        ChatManager message = null;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();

            message = new ChatManager(database.get());
            message.init(context);
            // The column-to-setter pairing matches getMessageList, except that this path sets no
            // draft, chat status or last chat id.
            message.setToUid(cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.CONTACT_UID_COLUMN)));
            message.setFromUid(cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.NICKNAME_COLUMN)));
            message.setSessionId(cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.AVATAR_COLUMN)));
            message.setUnreadCount(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.INCOME_COLUMN)));
            message.setTotalCount(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.PROVINCE_COLUMN)));
            message.setPageIndex(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.CITY_COLUMN)));
            message.setItemCount(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.EDUCATION_COLUMN)));
            message.setChatCount(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.NEW_MSG_COUNT_COLUMN)));
            message.setLastReadIndex(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.BIRTH_YEAR_COLUMN)));
            message.setLastMsg(cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.BIRTH_DATE_COLUMN)));
            message.setReadedCount(cursor.getInt(cursor
                    .getColumnIndex(ChatFriendTable.HEIGHT_COLUMN)));
            message.setSyncTime(cursor.getLong(cursor
                    .getColumnIndex(ChatFriendTable.CTIME_COLUMN)));
            message.setUserName(cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.LAST_MSG_COLUMN)));
            message.setLastTime(cursor.getLong(cursor
                    .getColumnIndex(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN)));
            // friendInfo gets a fresh item carrying only the contact uid, not the other columns.
            message.friendInfo = new ChatListItem();
            message.friendInfo.contactUid = message.toUid;
        }
        cursor.close();
        return message;
    }

    /** openChat / openNewChat / getReadedUids are loadMessage / buildMessage / getMessageList. */
    public ChatManager openChat(String uid) {
        return loadMessage(uid);
    }

    public ChatMessageListener openNewChat(ChatListItem item, String time) {
        return buildMessage(item, time);
    }

    public List<ChatManager> getReadedUids() {
        return getMessageList();
    }

    /**
     * 获取消息列表的事件监听对象。
     * 
     * @return ChatEventDispatcher
     */
    public ChatEventDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * @param uid
     *            好友的UID
     * @param status
     *            更新后的值
     */
    public void updateField(String uid, String status) {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        // Passes the status string through to markMessagesRead for that friend.
        database.get().markMessagesRead(uid, status);
    }

    /**
     * 更新好友对应的相关内容
     */
    public void saveRecord(String uid, String friendId, String income, String lastMsg,
            int isMsg, String isMyFans, String isAttention) {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        // All arguments go to updateChatFriendDetail by position; isMsg is the only int among
        // them.
        database.get().updateChatFriendDetail(uid, friendId, income, lastMsg, isMsg,
                isMyFans, isAttention);
    }

    /**
     * 关闭并释放数据库引用
     */
    public void release() {
        // Closes the database if it is still reachable, then drops the reference. Because the
        // field becomes null, the next data call runs initDatabase again and binds a database
        // anew.
        if (database != null) {
            if (database.get() != null) {
                database.get().closeDatabase2();
            }
            database.clear();
            database = null;
        }
    }

    /**
     * 取出数据库中最后消息不为空的消息列表，并以ChatManager的形式返回。
     * 
     * @return List<ChatManager>，无记录时为null
     */
    public List<ChatManager> getMessageList() {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        // Returns null, not an empty list, when the cursor is null or has no rows. When rows exist
        // but each has an empty last message, the result is an empty list: three rows whose last
        // messages are "hi", "" and null give a list of one.
        Cursor cursor = database.get().queryChatFriends();

        List<ChatManager> messages = null;
        if (cursor != null && cursor.getCount() > 0) {
            messages = new ArrayList<ChatManager>();

            while (cursor.moveToNext()) {

                String lastMsg = cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.LAST_MSG_COLUMN));

                // Rows whose last-message column is empty or null produce no entry.
                if (StringUtils.isEmptyOrNull(lastMsg)) { // 为空时
                    continue;
                }

                ChatManager message = new ChatManager(database.get());
                message.init(context);
                message.setToUid(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.CONTACT_UID_COLUMN)));
                message.setFromUid(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.NICKNAME_COLUMN)));
                message.setSessionId(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.AVATAR_COLUMN)));
                message.setUnreadCount(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.INCOME_COLUMN)));
                message.setTotalCount(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.PROVINCE_COLUMN)));
                message.setPageIndex(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.CITY_COLUMN)));
                message.setItemCount(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.EDUCATION_COLUMN)));
                message.setChatCount(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.NEW_MSG_COUNT_COLUMN)));
                message.setLastReadIndex(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.BIRTH_YEAR_COLUMN)));
                message.setLastMsg(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.BIRTH_DATE_COLUMN)));
                message.setReadedCount(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.HEIGHT_COLUMN)));
                message.setSyncTime(cursor.getLong(cursor
                        .getColumnIndex(ChatFriendTable.CTIME_COLUMN)));
                // userName takes the same last-message value tested above, so it is never empty in
                // this list.
                message.setUserName(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.LAST_MSG_COLUMN)));
                message.setDraft(cursor.getString(cursor
                        .getColumnIndex(ChatFriendTable.DISTANCE_COLUMN)));
                message.setLastTime(cursor.getLong(cursor
                        .getColumnIndex(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN)));
                message.setChatStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatFriendTable.LAST_MSG_CONTENT_TYPE_COLUMN)));
                message.setLastChatId(cursor
                        .getString(cursor
                                .getColumnIndex(ChatFriendTable.LAST_MSG_TYPE_COLUMN)));

                messages.add(message);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    /**
     * @return String
     */
    public String getOwnerId() {
        if (database == null || database.get() == null) {
            initDatabase();
        }
        return database.get().getContactIds();
    }

    /**
     * 返回消息列表中各项消息数之和
     * 
     * @return int
     */
    public int getTotalCount() {
        // Sums getChatCount over getMessageList, so rows with an empty last message add nothing.
        // For counts 2, 0 and 5 the total is 7, and a null list gives 0.
        List<ChatManager> list = getMessageList();
        int total = 0;
        if (list != null) {
            for (ChatManager item : list) {
                total += item.getChatCount();
            }
        }
        return total;
    }

    /**
     * 获取缓存的消息列表对象(ChatManager)
     */
    public List<ChatManager> getCachedMessages() {
        List<ChatManager> messages = new ArrayList<ChatManager>();
        // Unlike getMessageList, this returns an empty list rather than null when no database can
        // be bound.
        if (database == null || database.get() == null) {
            initDatabase();
            // Checked again because initDatabase leaves the field unbound when no user is logged in.
            if (database == null || database.get() == null) {
                return messages;
            }
        }
        HashMap<String, ChatManager> dbMessages = database.get()
                .loadChatFriendsMap();
        // The order follows the HashMap's key iteration, so callers get no defined ordering.
        for (String key : dbMessages.keySet()) {
            messages.add(dbMessages.get(key));
        }
        return messages;
    }
}

/*
 * Stores chat data in one SQLite database with three tables: a per-contact conversation list
 * (ChatFriendTable), per-contact chat log rows (ChatLogTable), and a separate message table
 * (MessageTable). getInstance builds the single instance on its first call. The constructor opens
 * a writable connection and keeps it in the public database field, which every method then uses.
 * getInstance also fetches the chat data manager that loadChatFriendsMap needs. Most writers are
 * synchronized on the instance and several readers are not. Readers copy cursor rows into
 * ChatItem, MessageTable or MessageCell objects. Queries on the message table split rows into
 * those whose go column is 206 or 207 and all the others. closeDatabase2 closes the connection and
 * clears the singleton, so the next getInstance call builds a new helper.
 */
package com.cyvaza.date.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvaza.date.activity.center.message.MessageCell;
import com.cyvaza.date.db.schema.ChatFriendTable;
import com.cyvaza.date.db.schema.ChatLogTable;
import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.chat.ChatListItem;
import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.service.socket.protocol.ChatProtocol;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLiteOpenHelper subclass. The private constructor and getInstance keep one open helper per
 * process until closeDatabase2 is called.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * Logger keyed on the runtime class, used for debug traces of inserts, updates and table
     * creation.
     */
    protected LogSink logger = LoggerFactory.getLogger(getClass());

    /**
     * Schema version passed to SQLiteOpenHelper. onUpgrade only acts when the stored version is 2,
     * so raising this number needs a matching case there.
     */
    private static final int VERSION = 3;

    /**
     * Writable handle opened in the constructor and shared by all methods. After closeDatabase2 it
     * stays closed on this object.
     */
    public SQLiteDatabase database;

    /**
     * Singleton slot, filled lazily by getInstance and reset to null by closeDatabase2.
     */
    private static ChatDatabase instance;

    /**
     * Set by getInstance right after construction. loadChatFriendsMap calls loadMessage on it for
     * each contact it meets, so an instance built any other way would lack it.
     */
    protected ChatDataManager chatSessionManager;

    private ChatDatabase(Context context, String name) {
        // The name is the database file name. The null factory gives the default cursor type.
        super(context, name, null, VERSION);
        // Opening the database here makes SQLiteOpenHelper run onCreate or onUpgrade immediately,
        // so the schema is in place before getInstance returns. chatSessionManager is still null
        // at this point, and neither callback uses it.
        this.database = this.getWritableDatabase();
    }

    /**
     * Static synchronized, so concurrent first calls build only one helper. Once an instance
     * exists, both arguments are ignored: a different displayName opens no other file until
     * closeDatabase2 clears the slot.
     */
    public static synchronized ChatDatabase getInstance(Context context, String displayName) {
        if (instance == null) {
            instance = new ChatDatabase(context, displayName);
            // Assigned after the constructor returns, because the constructor itself only opens
            // the database.
            instance.chatSessionManager = ServiceManager.getInstance(context).getChatSession();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the three tables on a fresh database.
        createTables(db);
        // The switch in onUpgrade only acts on an old version of 2, so this call with 1 reaches
        // the default branch and runs nothing. A fresh database therefore has only the columns in
        // the create statements.
        onUpgrade(db, 1, VERSION);
    }

    /**
     * Creates the friend, log and message tables in that order, each through a single execSQL
     * call.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(ChatFriendTable.CREATE_TABLE_SQL);
        logger.debug("createTableChatFriend");
        db.execSQL(ChatLogTable.CREATE_TABLE_SQL);
        logger.debug("createTableChatLog");
        db.execSQL(MessageTable.CREATE_TABLE_SQL);
        // Logs the SQL text itself instead of a short label like the two lines above.
        logger.debug(MessageTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int sqOld, int sqNew) {
        // Branches on the stored version only; sqNew is not consulted. Going from 2 to 3 runs
        // every statement below. Any other old version, including 1, changes nothing.
        switch (sqOld) {
            case 2:
                // Each statement has its own try block. An SQLException from one, for example on a
                // column that already exists, is swallowed and does not skip the statements after
                // it.
                try {
                    db.execSQL(ChatLogTable.ADD_RAW_IMG_URL_SQL);
                } catch (SQLException e) {
                }
                try {
                    db.execSQL(ChatLogTable.ADD_MOSAIC_IMG_URL_SQL);
                } catch (SQLException e) {
                }
                try {
                    db.execSQL(ChatLogTable.ADD_IMG_STATUS_SQL);
                } catch (SQLException e) {
                }
                try {
                    db.execSQL(ChatLogTable.ADD_CONTENT_TYPE_SQL);
                } catch (SQLException e) {
                }
                try {
                    db.execSQL(ChatLogTable.ADD_FSK_SQL);
                } catch (SQLException e) {
                }
                try {
                    db.execSQL(ChatLogTable.ADD_FID_SQL);
                } catch (SQLException e) {
                }

                try {
                    db.execSQL(ChatLogTable.ADD_SNAPSHOT_STATUS_SQL);
                } catch (SQLException e) {
                }

                try {
                    db.execSQL(ChatLogTable.ADD_SDCARD_URL_SQL);
                } catch (SQLException e) {
                }

                // After the chat log statements, three statements of the same kind run against the
                // friend table, with the same per-statement error swallowing.
                try {
                    db.execSQL(ChatFriendTable.ADD_CONTENT_TYPE_SQL);
                } catch (SQLException e) {
                }

                try {
                    db.execSQL(ChatFriendTable.ADD_LAST_MSG_ID_SQL);
                } catch (SQLException e) {
                }

                try {
                    db.execSQL(ChatFriendTable.ADD_LAST_MSG_TYPE_SQL);
                } catch (SQLException e) {
                }
                // Ends the version-2 branch; the switch has no fall-through between versions.
                break;
            default:
                break;
        }
    }

    /**
     * 更新会话列表
     *
     * @param cm
     */
    public synchronized int updateChatFriend(ChatManager cm) {
        // Copies fourteen ChatManager fields onto friend columns in the pairing shown. For
        // example, cm.fromUid goes to the nickname column and cm.draft to the distance column, so
        // readers must decode with the same pairing.
        ContentValues values = new ContentValues();
        values.put(ChatFriendTable.CONTACT_UID_COLUMN, cm.toUid);
        values.put(ChatFriendTable.NICKNAME_COLUMN, cm.fromUid);
        values.put(ChatFriendTable.AVATAR_COLUMN, cm.sessionId);
        values.put(ChatFriendTable.INCOME_COLUMN, cm.unreadCount);
        values.put(ChatFriendTable.EDUCATION_COLUMN, cm.itemCount);
        values.put(ChatFriendTable.PROVINCE_COLUMN, cm.totalCount);
        values.put(ChatFriendTable.CITY_COLUMN, cm.pageIndex);
        values.put(ChatFriendTable.BIRTH_YEAR_COLUMN, cm.lastReadIndex);
        values.put(ChatFriendTable.BIRTH_DATE_COLUMN, cm.lastMsg);
        values.put(ChatFriendTable.HEIGHT_COLUMN, cm.readedCount);
        values.put(ChatFriendTable.CTIME_COLUMN, cm.syncTime);
        values.put(ChatFriendTable.DISTANCE_COLUMN, cm.draft);
        values.put(ChatFriendTable.LAST_MSG_COLUMN, cm.userName);
        values.put(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN, cm.lastTime);
        // Matches the row whose contact uid equals cm.toUid and returns the number of rows
        // changed. This is 0 when no such contact exists; this method never inserts.
        return database.update(ChatFriendTable.TABLE_NAME, values,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?",
                new String[] { cm.toUid });
    }

    /**
     * 更新会话列表
     */
    public synchronized int updateFriendStatus(String contactUid,
                                               int priority, String fromUid) {
        // Writes priority into the new-message count column and nothing else. queryChatFriends
        // lists only rows where this column is at least 0, so a negative value such as -1 hides
        // the contact from that list.
        ContentValues values = new ContentValues();
        values.put(ChatFriendTable.NEW_MSG_COUNT_COLUMN, priority);
        // Returns the count of matched rows, so 0 means the contact uid was not found.
        return database.update(ChatFriendTable.TABLE_NAME, values,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?",
                new String[] { contactUid });
    }

    /**
     * 更新会话头像
     */
    public synchronized int updateContactUid(String avatar, String set) {
        // Replaces only the avatar column. The where clause names the contact_uid column literally
        // and matches it against the second argument.
        ContentValues values = new ContentValues();
        values.put(ChatFriendTable.AVATAR_COLUMN, avatar);
        return database.update(ChatFriendTable.TABLE_NAME, values,
                "contact_uid=?",
                new String[] { set });
    }

    /**
     * 更新会话列表
     *
     * @param contactUid
     * @param nickname
     * @param avatar
     * @param lastMsg
     * @param income
     * @param education
     * @param province
     * @param city
     * @param birthYear
     * @param birthDate
     * @param height
     * @return
     */
    public synchronized int updateChatFriendInfo(String contactUid,
                                                 String nickname, String avatar, int income, int education,
                                                 int province, int city, int birthYear, String birthDate, int height,
                                                 String ctime, String mfw, int isMute, String lastMsg) {
        // Partial update: an empty string or a 0 int means keep the stored value. For example,
        // income 0 with city 5 changes only the city column.
        ContentValues values = new ContentValues();
        // Without a contact uid there is no row to match, so the method returns -1 before touching
        // the database.
        if (CommonUtils2.isEmptyOrNull(contactUid)) {
            return -1;
        }
        values.put(ChatFriendTable.CONTACT_UID_COLUMN, contactUid);
        if (!CommonUtils2.isEmptyOrNull(nickname)) {
            values.put(ChatFriendTable.NICKNAME_COLUMN, nickname);
        }
        if (!CommonUtils2.isEmptyOrNull(avatar)) {
            values.put(ChatFriendTable.AVATAR_COLUMN, avatar);
        }

        // The int profile fields are written only when non-zero, so a real value of 0 cannot be
        // stored through this method.
        if (income != 0) {
            values.put(ChatFriendTable.INCOME_COLUMN, income);
        }
        if (education != 0) {
            values.put(ChatFriendTable.EDUCATION_COLUMN, education);
        }
        if (province != 0) {
            values.put(ChatFriendTable.PROVINCE_COLUMN, province);
        }
        if (city != 0) {
            values.put(ChatFriendTable.CITY_COLUMN, city);
        }

        if (birthYear != 0) {
            values.put(ChatFriendTable.BIRTH_YEAR_COLUMN, birthYear);
        }
        if (!CommonUtils2.isEmptyOrNull(birthDate)) {
            values.put(ChatFriendTable.BIRTH_DATE_COLUMN, birthDate);
        }
        if (height != 0) {
            values.put(ChatFriendTable.HEIGHT_COLUMN, height);
        }

        // One timestamp is read once and reused, so CTIME and the last-message time end up equal
        // when both are written.
        long long1 = System.currentTimeMillis();
        // CTIME always gets the current time in milliseconds; the ctime argument does not reach
        // the row.
        values.put(ChatFriendTable.CTIME_COLUMN, long1);

        // The online-state column is written unconditionally, so unlike the fields above it is
        // overwritten even when isMute is 0.
        values.put(ChatFriendTable.ONLINE_STATE_COLUMN, isMute);

        // The last message and its time change only when a non-empty message is given, which keeps
        // the friend list order stable for profile-only updates.
        if (!CommonUtils2.isEmptyOrNull(lastMsg)) {
            values.put(ChatFriendTable.LAST_MSG_COLUMN, lastMsg);
            values.put(ChatFriendTable.LAST_MSG_COLUMN, lastMsg);
            values.put(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN, long1);
        }

        // Returns the number of rows changed. Callers such as saveChatListItem pass this int back
        // as a long.
        return database.update(ChatFriendTable.TABLE_NAME, values,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?",
                new String[] { contactUid });
    }

    /**
     * 更新会话列表
     */
    public synchronized int updateChatFriendDetail(String contactUid,
                                                   String msg, String createtime, String queryUid, int msgId,
                                                   String msgType, String headUrl) {
        // Overwrites six columns without checks, so null arguments clear them. Note the pairing:
        // queryUid goes to distance, msgId to the last-message content type, msgType to the
        // last-message id, and headUrl to the last-message type.
        ContentValues values = new ContentValues();
        values.put(ChatFriendTable.LAST_MSG_COLUMN, msg);
        values.put(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN, createtime);
        values.put(ChatFriendTable.DISTANCE_COLUMN, queryUid);
        values.put(ChatFriendTable.LAST_MSG_CONTENT_TYPE_COLUMN, msgId);
        values.put(ChatFriendTable.LAST_MSG_ID_COLUMN, msgType);
        values.put(ChatFriendTable.LAST_MSG_TYPE_COLUMN, headUrl);
        // Keyed on contact uid; returns the count of rows changed and never inserts.
        return database.update(ChatFriendTable.TABLE_NAME, values,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?",
                new String[] { contactUid });
    }

    /**
     * 更新会话列表
     */
    public synchronized int updateLastMessage(String contactUid, String msg,
                                              String avater, int msgId, String msgType) {
        // Unlike updateChatFriendInfo, which stores a long, this stores the current time as its
        // decimal string.
        ContentValues values = new ContentValues();
        values.put(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN,
                String.valueOf(System.currentTimeMillis()));
        values.put(ChatFriendTable.LAST_MSG_COLUMN, msg);
        // The avater argument goes to the distance column, the same column updateChatFriendDetail
        // fills from queryUid.
        values.put(ChatFriendTable.DISTANCE_COLUMN, avater);
        values.put(ChatFriendTable.LAST_MSG_CONTENT_TYPE_COLUMN, msgId);
        values.put(ChatFriendTable.LAST_MSG_ID_COLUMN, msgType);
        // Returns the number of matched friend rows, 0 when the contact has no row yet.
        return database.update(ChatFriendTable.TABLE_NAME, values,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?",
                new String[] { contactUid });
    }

    /**
     * 添加消息
     *
     * @param msg
     * @return
     */
    public synchronized long insertMessage(MessageTable msg) {
        // Adds one row to the message table, replacing any earlier row with the same msg id.
        logger.debug("insert a new message information");
        ContentValues values = new ContentValues();
        // Each MessageTable getter is paired with its column. getMessages reads the same columns
        // back in the same pairing.
        values.put(MessageTable.MSG_ID_COLUMN, msg.getMsgId());
        values.put(MessageTable.TITLE_COLUMN, msg.getTitle());
        values.put(MessageTable.MESSAGE_COLUMN, msg.getMessage());
        values.put(MessageTable.CREATED_AT_COLUMN, msg.getCreatedAt());
        values.put(MessageTable.READ_STATUS_COLUMN, msg.getReadStatus());
        values.put(MessageTable.UID_COLUMN, msg.getUid());
        values.put(MessageTable.NICKNAME_COLUMN, msg.getNickname());
        values.put(MessageTable.AVATAR_COLUMN, msg.getAvatar());
        values.put(MessageTable.MSG_TYPE_COLUMN, msg.getMsgType());
        values.put(MessageTable.M_G_ID_COLUMN, msg.getMGId());
        values.put(MessageTable.DISTANCE_COLUMN, msg.getDistance());
        values.put(MessageTable.GO_COLUMN, msg.getGo());
        // Deletes first, so inserting a message whose id is already stored leaves a single row for
        // that id. The delete and the insert are separate statements.
        this.deleteMessage("" + msg.getMsgId());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long retCode = database.insert(MessageTable.TABLE_NAME, null, values);
        logger.debug("insert retcode=" + retCode);
        return retCode;
    }

    /**
     * 添加聊天记录
     *
     * @param chatItem
     * @return
     */
    public synchronized long insertChatItem(ChatItem chatItem) {
        // Writes a new chat log row. IMG_STATUS, SNAPSHOT_STATUS and FID are not set here;
        // setMessageRead, setMessageFlag and updateChatItemExtra fill them later.
        ContentValues values = new ContentValues();
        // The pairing is fixed: getFromUid goes to MSG_ID, getContent to MSG_TYPE, getSequence to
        // READ_STATUS, getMsgId to CREATED_AT, and so on. The cursor readers below reverse exactly
        // this mapping.
        values.put(ChatLogTable.MSG_ID_COLUMN, chatItem.getFromUid());
        values.put(ChatLogTable.CONTACT_UID_COLUMN, chatItem.getToUid());
        // A null sender name is stored as an empty string, so the title column never receives null
        // from this method or updateChatItem.
        values.put(ChatLogTable.TITLE_COLUMN,
                (chatItem.getSenderName() == null) ? "" : chatItem
                        .getSenderName());
        values.put(ChatLogTable.CONTENT_COLUMN, chatItem.getFilePath());
        values.put(ChatLogTable.MINE_TYPE_COLUMN, chatItem.getMimeType());
        values.put(ChatLogTable.MSG_TYPE_COLUMN, chatItem.getContent());
        values.put(ChatLogTable.MSG_STATUS_COLUMN, chatItem.getStatus());
        values.put(ChatLogTable.READ_STATUS_COLUMN, chatItem.getSequence());
        values.put(ChatLogTable.CREATED_AT_COLUMN, chatItem.getMsgId());
        values.put(ChatLogTable.CLASS_ID_COLUMN, chatItem.getChatType());
        values.put(ChatLogTable.DEAL_ID_COLUMN, chatItem.getSendStatus());
        values.put(ChatLogTable.DISTANCE_COLUMN, chatItem.getPhotoUrl());
        values.put(ChatLogTable.RAW_IMG_URL_COLUMN, chatItem.getAvatarUrl());
        values.put(ChatLogTable.MOSAIC_IMG_URL_COLUMN, chatItem.getVoiceUrl());
        values.put(ChatLogTable.CONTENT_TYPE_COLUMN,
                chatItem.getUploadProgress());
        values.put(ChatLogTable.SDCARD_URL_COLUMN, chatItem.getPreview());
        // The FSK column is set only for a non-empty session id; otherwise the column keeps the
        // table default.
        if (StringUtils.isNotEmpty(chatItem.getSessionId())) {
            values.put(ChatLogTable.FSK_COLUMN, chatItem.getSessionId());
        }
        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert(ChatLogTable.TABLE_NAME, null, values);
    }

    /**
     * 存贮新的聊天友
     *
     * @param item
     */
    public synchronized long saveChatListItem(ChatListItem item, String recentTime) {
        // Inserts a friend row or updates the existing one for item.contactUid. The ChatListItem
        // fields are first copied into locals whose names differ from their meaning. For example,
        // nickname holds lastMsgId and height holds title.
        String existUid = null;// 是否存在该用户绑定的好友
        String contactUid = item.contactUid;
        String nickname = item.lastMsgId;
        String avatar = item.time;
        String ch = item.lastContent;
        String date = item.ext;
        String height = item.title;

        String test = item.avatar;
        int testInt = item.priority;
        int testInt1 = item.level;
        int testInt2 = item.sortIndex;
        int testInt3 = item.flag;
        int testInt4 = item.type;
        int testInt5 = item.count;
        int isMute = item.isTop;

        // Looks up the contact uid only, to decide between the update path and the insert path.
        Cursor friend = database.query(ChatFriendTable.TABLE_NAME,
                new String[] { ChatFriendTable.CONTACT_UID_COLUMN },
                ChatFriendTable.CONTACT_UID_COLUMN + "=?", new String[] { contactUid },
                null, null, null);
        // Keeps the last matching uid. Every match equals contactUid, so duplicates give the same
        // result.
        while (friend.moveToNext()) {
            existUid = friend.getString(friend
                    .getColumnIndex("contact_uid"));
            logger.debug("user exist! update user information");
        }
        // Closed before either write path runs, so no cursor stays open during the update or
        // insert.
        friend.close();

        long returnLong = 0L;
        // The query already filtered on equality, so a non-null existUid means the contact row
        // exists.
        if (existUid != null && existUid.equals(contactUid)) {
            // The arguments are positional, so income gets priority, education gets level,
            // province gets sortIndex, city gets flag, birthYear gets type, birthDate gets
            // lastContent, height gets count, and lastMsg gets title. On this path zeros and empty
            // strings keep the old values, CTIME becomes the current time, and item.avatar is not
            // written.
            returnLong = updateChatFriendInfo(contactUid, nickname, avatar, testInt,
                    testInt1, testInt2, testInt3, testInt4, ch, testInt5,
                    recentTime, date, isMute, height);
            logger.debug("update retcode=" + returnLong);
        } else {
            logger.debug("insert a new user information");
            // The insert path writes every field as given, including zeros. Both CTIME and the
            // last-message time come from recentTime, and item.avatar goes to the distance column.
            ContentValues values1 = new ContentValues();
            values1.put(ChatFriendTable.CONTACT_UID_COLUMN, contactUid);
            values1.put(ChatFriendTable.NICKNAME_COLUMN, nickname);
            values1.put(ChatFriendTable.AVATAR_COLUMN, avatar);
            values1.put(ChatFriendTable.INCOME_COLUMN, testInt);
            values1.put(ChatFriendTable.EDUCATION_COLUMN, testInt1);
            values1.put(ChatFriendTable.PROVINCE_COLUMN, testInt2);
            values1.put(ChatFriendTable.CITY_COLUMN, testInt3);
            values1.put(ChatFriendTable.BIRTH_YEAR_COLUMN, testInt4);
            values1.put(ChatFriendTable.BIRTH_DATE_COLUMN, ch);
            values1.put(ChatFriendTable.HEIGHT_COLUMN, testInt5);
            values1.put(ChatFriendTable.CTIME_COLUMN, recentTime);
            values1.put(ChatFriendTable.ONLINE_STATE_COLUMN, isMute);
            values1.put(ChatFriendTable.LAST_MSG_COLUMN, height);
            values1.put(ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN,
                    recentTime);
            values1.put(ChatFriendTable.DISTANCE_COLUMN, test);
            // New rows start with the delete flag at 0.
            values1.put(ChatFriendTable.IS_DELETE_COLUMN, 0);
            // Returns the row id, or -1 on failure. On the update path the value is the
            // changed-row count instead.
            returnLong = database.insert(ChatFriendTable.TABLE_NAME, null,
                    values1);
            logger.debug("insert retcode=" + returnLong);
        }

        return returnLong;
    }

    /**
     * 查询最近联系人
     *
     * @return
     */
    public Cursor queryChatFriends() {
        // Returns friend rows whose new-message count is 0 or more, newest last-message time
        // first. The caller owns the cursor and must close it.
        String sql = "select * from " + ChatFriendTable.TABLE_NAME + " where "
                + ChatFriendTable.NEW_MSG_COUNT_COLUMN + ">=0 order by "
                + ChatFriendTable.LAST_MSG_CREATE_TIME_COLUMN + " desc";
        return database.rawQuery(sql, null);
    }

    /**
     * Loads one chat log row by its local _id and returns null when no row matches. The FID column
     * is not read here, so displayText keeps its default.
     */
    public ChatItem getChatItem(int keyId) {
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null,
                "_id=?", new String[] { String
                        .valueOf(keyId) }, null, null, null);
        ChatItem chatItem = null;
        // moveToFirst is false on an empty result, which leaves chatItem null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chatItem = new ChatItem();
                // Each setter reverses the column pairing used in insertChatItem. For example,
                // MSG_ID goes back to fromUid and CREATED_AT back to msgId.
                chatItem.setLocalId(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.ID_COLUMN)));
                chatItem.setFromUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_ID_COLUMN)));
                chatItem.setToUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTACT_UID_COLUMN)));
                chatItem.setSenderName(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.TITLE_COLUMN)));
                chatItem.setFilePath(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_COLUMN)));
                chatItem.setMimeType(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MINE_TYPE_COLUMN)));
                chatItem.setContent(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_TYPE_COLUMN)));
                chatItem.setStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.MSG_STATUS_COLUMN)));
                chatItem.setSequence(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.READ_STATUS_COLUMN)));
                chatItem.setMsgId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CREATED_AT_COLUMN)));
                chatItem.setChatType(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CLASS_ID_COLUMN)));
                chatItem.setSendStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.DEAL_ID_COLUMN)));
                chatItem.setPhotoUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.DISTANCE_COLUMN)));

                chatItem.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.RAW_IMG_URL_COLUMN)));
                chatItem.setVoiceUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MOSAIC_IMG_URL_COLUMN)));
                // IMG_STATUS, which setMessageRead sets to 1, is exposed as retryTimes.
                chatItem.setRetryTimes(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.IMG_STATUS_COLUMN)));
                chatItem.setUploadProgress(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_TYPE_COLUMN)));
                chatItem.setSessionId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.FSK_COLUMN)));
                // SNAPSHOT_STATUS, which setMessageFlag sets to 1, is exposed as readCount.
                chatItem.setReadCount(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.SNAPSHOT_STATUS_COLUMN)));

                chatItem.setPreview(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.SDCARD_URL_COLUMN)));
            }
            cursor.close();
        }
        return chatItem;
    }

    /**
     * Returns one page from the message table. flag 0 selects rows whose go value is neither 206
     * nor 207; any other flag selects rows with 206 or 207. Under SQL comparison rules, a row with
     * a NULL go value matches neither filter.
     */
    public List<MessageTable> getMessages(int flag, int startIndex, int pageSize) {
        List<MessageTable> messages = new ArrayList<MessageTable>();
        // Builds SQLite's offset,count limit. startIndex 20 with pageSize 10 gives "20,10", which
        // skips the 20 highest ids and takes the next 10.
        String limit = new StringBuilder().append(startIndex).append(",")
                .append(pageSize).toString();
        Cursor cursor = null;
        if (flag == 0)
            cursor = database.query(MessageTable.TABLE_NAME, null, MessageTable.GO_COLUMN
                    + "!= 206 and " + MessageTable.GO_COLUMN + "!= 207", null, null, null,
                    MessageTable.ID_COLUMN + " DESC", limit);
        else {
            cursor = database.query(MessageTable.TABLE_NAME, null, MessageTable.GO_COLUMN
                    + "= 206 OR " + MessageTable.GO_COLUMN + "= 207", null, null, null,
                    MessageTable.ID_COLUMN + " DESC", limit);
        }
        // The query sorts by id descending, and walking from the last row back to the first
        // reverses that. Each page comes out oldest first, and an empty result gives an empty
        // list.
        if (cursor.moveToLast()) {
            do {
                MessageTable message = new MessageTable();
                message.setId(cursor.getInt(cursor
                        .getColumnIndex(MessageTable.ID_COLUMN)));
                message.setMsgId(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MSG_ID_COLUMN)));
                message.setTitle(cursor.getString(cursor
                        .getColumnIndex(MessageTable.TITLE_COLUMN)));
                message.setMessage(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MESSAGE_COLUMN)));
                message.setCreatedAt(cursor.getString(cursor
                        .getColumnIndex(MessageTable.CREATED_AT_COLUMN)));
                message.setReadStatus(cursor.getString(cursor
                        .getColumnIndex(MessageTable.READ_STATUS_COLUMN)));
                message.setUid(cursor.getString(cursor
                        .getColumnIndex(MessageTable.UID_COLUMN)));
                message.setNickname(cursor.getString(cursor
                        .getColumnIndex(MessageTable.NICKNAME_COLUMN)));
                message.setAvatar(cursor.getString(cursor
                        .getColumnIndex(MessageTable.AVATAR_COLUMN)));
                message.setMsgType(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MSG_TYPE_COLUMN)));
                message.setMGId(cursor.getString(cursor
                        .getColumnIndex(MessageTable.M_G_ID_COLUMN)));
                message.setDistance(cursor.getString(cursor
                        .getColumnIndex(MessageTable.DISTANCE_COLUMN)));
                message.setGo(cursor.getString(cursor
                        .getColumnIndex(MessageTable.GO_COLUMN)));
                messages.add(message);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return messages;
    }

    /**
     * 取得某个id之后的聊天记录。
     *
     * @param contactUid
     * @param afterId
     * @return
     */
    public List<ChatItem> getChatItemsAfter(String contactUid, Integer afterId) {
        // Returns chat log rows for one contact with _id greater than afterId, in ascending _id
        // order. It returns null, not an empty list, when nothing matches. afterId must not be
        // null because toString is called on it.
        List<ChatItem> chatItems = new ArrayList<ChatItem>();
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null,
                ChatLogTable.CONTACT_UID_COLUMN + "=? and _id>?", new String[] {
                        contactUid, afterId.toString() }, null, null,
                "_id desc");
        if (cursor != null) {
            // An empty cursor is closed and reported as null, which callers must check.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            // Rows come back newest first, so starting at the last row and moving backwards lists
            // them oldest first.
            cursor.moveToLast();
            do {
                ChatItem chatItem = new ChatItem();
                chatItem.setLocalId(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.ID_COLUMN)));
                chatItem.setFromUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_ID_COLUMN)));
                chatItem.setToUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTACT_UID_COLUMN)));
                chatItem.setSenderName(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.TITLE_COLUMN)));
                chatItem.setFilePath(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_COLUMN)));
                chatItem.setMimeType(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MINE_TYPE_COLUMN)));
                chatItem.setContent(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_TYPE_COLUMN)));
                chatItem.setStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.MSG_STATUS_COLUMN)));
                chatItem.setSequence(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.READ_STATUS_COLUMN)));
                chatItem.setMsgId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CREATED_AT_COLUMN)));
                chatItem.setChatType(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CLASS_ID_COLUMN)));
                chatItem.setSendStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.DEAL_ID_COLUMN)));
                chatItem.setPhotoUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.DISTANCE_COLUMN)));

                chatItem.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.RAW_IMG_URL_COLUMN)));
                chatItem.setVoiceUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MOSAIC_IMG_URL_COLUMN)));
                chatItem.setRetryTimes(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.IMG_STATUS_COLUMN)));
                chatItem.setUploadProgress(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_TYPE_COLUMN)));
                chatItem.setSessionId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.FSK_COLUMN)));
                chatItem.setReadCount(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.SNAPSHOT_STATUS_COLUMN)));

                chatItem.setPreview(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.SDCARD_URL_COLUMN)));
                chatItems.add(chatItem);
                // Logs the decoded content, file path and msgId of each row as it is read.
                logger.debug("msg_type=" + chatItem.getContent() + "content="
                        + chatItem.getFilePath() + "created_at="
                        + chatItem.getMsgId());
            } while (cursor.moveToPrevious());
            cursor.close();
            return chatItems;
        }
        return null;
    }

    /**
     * 从数据库读取聊天listview，从最近的滚到最早的
     */
    public List<ChatItem> getChatItemsBefore(String contactUid, Integer beforeId, int pageSize) {
        // With no beforeId this loads the newest page for the contact; with one, only rows whose
        // _id is below it.
        String selection = ChatFriendTable.CONTACT_UID_COLUMN + "=?";
        String[] selectionArgs = new String[] { contactUid };
        // For example, beforeId 50 with pageSize 20 returns the 20 highest ids under 50. The
        // caller can pass the first returned item's localId to get the next older page.
        if (beforeId != null) {
            selection = ChatFriendTable.CONTACT_UID_COLUMN + "=? and _id<?";
            selectionArgs = new String[] { contactUid, beforeId.toString() };
        }
        List<ChatItem> chatItems = new ArrayList<ChatItem>();
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null,
                selection, selectionArgs, null, null, "_id desc", "0,"
                        + pageSize);
        if (cursor != null) {
            // Unlike getChatItemsAfter, an empty result gives an empty list, not null.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return chatItems;
            }
            // The rows are reversed into ascending _id order, matching getChatItemsAfter.
            cursor.moveToLast();
            do {
                ChatItem chatItem = new ChatItem();
                chatItem.setLocalId(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.ID_COLUMN)));
                chatItem.setFromUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_ID_COLUMN)));
                chatItem.setToUid(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTACT_UID_COLUMN)));
                chatItem.setSenderName(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.TITLE_COLUMN)));
                chatItem.setFilePath(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_COLUMN)));
                chatItem.setMimeType(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MINE_TYPE_COLUMN)));
                chatItem.setContent(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MSG_TYPE_COLUMN)));
                chatItem.setStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.MSG_STATUS_COLUMN)));
                chatItem.setSequence(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.READ_STATUS_COLUMN)));
                chatItem.setMsgId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.CREATED_AT_COLUMN)));
                chatItem.setChatType(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CLASS_ID_COLUMN)));
                chatItem.setSendStatus(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.DEAL_ID_COLUMN)));
                chatItem.setPhotoUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.DISTANCE_COLUMN)));

                chatItem.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.RAW_IMG_URL_COLUMN)));
                chatItem.setVoiceUrl(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.MOSAIC_IMG_URL_COLUMN)));
                chatItem.setRetryTimes(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.IMG_STATUS_COLUMN)));
                chatItem.setUploadProgress(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.CONTENT_TYPE_COLUMN)));
                chatItem.setSessionId(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.FSK_COLUMN)));
                // This reader also fills displayText from the FID column, which
                // updateChatItemExtra writes.
                chatItem.setDisplayText(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.FID_COLUMN)));
                chatItem.setReadCount(cursor.getInt(cursor
                        .getColumnIndex(ChatLogTable.SNAPSHOT_STATUS_COLUMN)));
                chatItem.setPreview(cursor.getString(cursor
                        .getColumnIndex(ChatLogTable.SDCARD_URL_COLUMN)));
                chatItems.add(chatItem);
            } while (cursor.moveToPrevious());
            cursor.close();
        }
        return chatItems;
    }

    public synchronized void updateChatItemStatus(int status, String msgId) {
        // Matches every chat log row whose MSG_ID column equals msgId. insertChatItem fills that
        // column from getFromUid, and updateChatItemFromProtocol from protocol.getMsgId.
        ContentValues values = new ContentValues();
        values.put(ChatLogTable.MSG_STATUS_COLUMN, status);
        database.update(ChatLogTable.TABLE_NAME, values,
                ChatLogTable.MSG_ID_COLUMN + "=?", new String[] { msgId });
    }

    public synchronized void updateChatItemFromProtocol(ChatProtocol protocol) {
        // Writes the protocol's message id and distance onto the row whose local _id equals
        // protocol.getKeyId.
        ContentValues values = new ContentValues();
        values.put(ChatLogTable.MSG_ID_COLUMN, protocol.getMsgId());
        values.put(ChatLogTable.DISTANCE_COLUMN, protocol.getDistance());
        database.update(ChatLogTable.TABLE_NAME, values,
                ChatLogTable.ID_COLUMN + "=?",
                new String[] { "" + protocol.getKeyId() });
    }

    public synchronized void incrementUnreadCount(String uid) {
        // The increment happens inside SQL, so no read-then-write race can lose a count between
        // threads. With no matching contact nothing changes, and a NULL count stays NULL, since
        // NULL + 1 is NULL in SQL.
        String sql = "update " + ChatFriendTable.TABLE_NAME + " set "
                + ChatFriendTable.NEW_MSG_COUNT_COLUMN + " = "
                + ChatFriendTable.NEW_MSG_COUNT_COLUMN + " + 1 where "
                + ChatFriendTable.CONTACT_UID_COLUMN + "=?";
        database.execSQL(sql, new Object[] { uid });
    }

    public synchronized int updateChatItem(ChatItem chatItem) {
        // Rewrites the same eleven leading columns as insertChatItem, keyed on localId. DISTANCE,
        // RAW_IMG_URL, MOSAIC_IMG_URL, CONTENT_TYPE, SDCARD_URL and FSK keep their stored values.
        ContentValues values = new ContentValues();
        values.put(ChatLogTable.MSG_ID_COLUMN, chatItem.getFromUid());
        values.put(ChatLogTable.CONTACT_UID_COLUMN, chatItem.getToUid());
        values.put(ChatLogTable.TITLE_COLUMN,
                (chatItem.getSenderName() == null) ? "" : chatItem
                        .getSenderName());
        values.put(ChatLogTable.CONTENT_COLUMN, chatItem.getFilePath());
        values.put(ChatLogTable.MINE_TYPE_COLUMN, chatItem.getMimeType());
        values.put(ChatLogTable.MSG_TYPE_COLUMN, chatItem.getContent());
        values.put(ChatLogTable.MSG_STATUS_COLUMN, chatItem.getStatus());
        values.put(ChatLogTable.READ_STATUS_COLUMN, chatItem.getSequence());
        values.put(ChatLogTable.CREATED_AT_COLUMN, chatItem.getMsgId());
        values.put(ChatLogTable.CLASS_ID_COLUMN, chatItem.getChatType());
        values.put(ChatLogTable.DEAL_ID_COLUMN, chatItem.getSendStatus());
        // Returns the number of rows changed: 0 when localId has no row, 1 when it does.
        return database.update(ChatLogTable.TABLE_NAME, values,
                "_id=?",
                new String[] { String.valueOf(chatItem.getLocalId()) });
    }

    /**
     * 查询会话
     *
     * @param uid
     * @return
     */
    public Cursor queryChatFriend(String uid) {
        // Returns all friend columns for one contact uid. The caller must close the cursor.
        return database.query(ChatFriendTable.TABLE_NAME, null,
                ChatFriendTable.CONTACT_UID_COLUMN + "=?", new String[] { uid },
                null, null, null);
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase2() {
        // Closes the shared handle and drops the singleton. Any code still holding this object or
        // its database field gets a closed connection, and the next getInstance opens a new one.
        logger.info("---------------------------closeDatabase()------------------------------");
        this.database.close();
        instance = null;
    }

    /**
     * 更新这个id及之前自己发送的消息的状态
     *
     * @param fromUid
     * @param id
     */
    public void markMessagesRead(String fromUid, String id) {
        // Finds the chat log row whose MSG_ID equals id and uses its _id as an upper bound.
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null,
                ChatLogTable.MSG_ID_COLUMN + "=?", new String[] { id }, null,
                null, null);
        // Only the first match is used; with no match nothing is updated.
        if (cursor.moveToNext()) {
            String _id = cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.ID_COLUMN));
            ContentValues values = new ContentValues();
            // For example, if the found row has _id 42, every row for fromUid with _id up to 42,
            // msg_type "selfMsg" and status 1 moves to status 1002. Rows already at other statuses
            // are left alone.
            values.put(ChatLogTable.MSG_STATUS_COLUMN, 1002);
            database.update(ChatLogTable.TABLE_NAME, values,
                    "_id<=? and "
                            + ChatLogTable.CONTACT_UID_COLUMN + "=? and "
                            + ChatLogTable.MSG_TYPE_COLUMN + "=? and "
                            + ChatLogTable.MSG_STATUS_COLUMN + "=?",
                    new String[] { _id, fromUid, "selfMsg",
                            String.valueOf(1) });
        }
        cursor.close();
    }

    public synchronized int deleteChatItem(String id) {
        // Deletes by local _id passed as a string and returns the number of rows removed.
        return database.delete(ChatLogTable.TABLE_NAME,
                "_id=?", new String[] { id });
    }

    /**
     * 返回最新的一条消息的id
     *
     * @return
     */
    public long getLastChatItemId() {
        // Reads the whole chat log with no ORDER BY, so the row used is whichever SQLite returns
        // last. Its MSG_ID column is read as a long, and an empty table returns 0.
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null, null,
                null, null, null, null);
        if (cursor.moveToLast()) {
            long lastId = cursor.getLong(cursor
                    .getColumnIndex(ChatLogTable.MSG_ID_COLUMN));
            cursor.close();
            return lastId;
        }
        cursor.close();
        return 0;
    }

    public void updateChatItemExtra(ChatItem chatItem) {
        // RAW_IMG_URL and FID are always overwritten by _id, even with nulls. MOSAIC_IMG_URL
        // changes only when getUploadProgress is 2.
        ContentValues values = new ContentValues();
        values.put(ChatLogTable.RAW_IMG_URL_COLUMN, chatItem.getAvatarUrl());
        values.put(ChatLogTable.FID_COLUMN, chatItem.getDisplayText());
        if (chatItem.getUploadProgress() == 2) {
            values.put(ChatLogTable.MOSAIC_IMG_URL_COLUMN,
                    chatItem.getVoiceUrl());
        }
        database.update(ChatLogTable.TABLE_NAME, values,
                ChatLogTable.ID_COLUMN + "=?",
                new String[] { String.valueOf(chatItem.getLocalId()) });
    }


    public HashMap<String, ChatManager> loadChatFriendsMap() {
        // Groups chat log rows with status 1000 by contact uid. Each group is appended to the
        // ChatManager that chatSessionManager.loadMessage returns for that contact.
        HashMap<String, ChatManager> map = new HashMap<String, ChatManager>();
        Cursor cursor = database.query(ChatLogTable.TABLE_NAME, null,
                ChatLogTable.MSG_STATUS_COLUMN + "=?",
                new String[] { String.valueOf(1000) }, null,
                null, null);
        while (cursor.moveToNext()) {
            String contactUid = cursor.getString(cursor
                    .getColumnIndex("contact_uid"));
            // The map caches the ChatManager, so loadMessage runs once per contact no matter how
            // many rows that contact has.
            ChatManager cm = map.get(contactUid);
            if (cm == null) {
                cm = chatSessionManager.loadMessage(contactUid);
                map.put(contactUid, cm);
            }
            ChatItem chatItem = new ChatItem();
            chatItem.setLocalId(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.ID_COLUMN)));
            chatItem.setFromUid(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.MSG_ID_COLUMN)));
            chatItem.setToUid(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.CONTACT_UID_COLUMN)));
            chatItem.setSenderName(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.TITLE_COLUMN)));
            chatItem.setFilePath(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.CONTENT_COLUMN)));
            chatItem.setMimeType(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.MINE_TYPE_COLUMN)));
            chatItem.setContent(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.MSG_TYPE_COLUMN)));
            chatItem.setStatus(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.MSG_STATUS_COLUMN)));
            chatItem.setSequence(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.READ_STATUS_COLUMN)));
            chatItem.setMsgId(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.CREATED_AT_COLUMN)));
            chatItem.setChatType(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.CLASS_ID_COLUMN)));
            chatItem.setSendStatus(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.DEAL_ID_COLUMN)));
            chatItem.setPhotoUrl(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.DISTANCE_COLUMN)));

            chatItem.setAvatarUrl(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.RAW_IMG_URL_COLUMN)));
            chatItem.setVoiceUrl(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.MOSAIC_IMG_URL_COLUMN)));
            chatItem.setRetryTimes(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.IMG_STATUS_COLUMN)));
            chatItem.setUploadProgress(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.CONTENT_TYPE_COLUMN)));
            chatItem.setSessionId(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.FSK_COLUMN)));
            chatItem.setReadCount(cursor.getInt(cursor
                    .getColumnIndex(ChatLogTable.SNAPSHOT_STATUS_COLUMN)));

            chatItem.setPreview(cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.SDCARD_URL_COLUMN)));
            // Appends to the manager's own list, so the rows are added after whatever loadMessage
            // already put there.
            cm.getChatItems().add(chatItem);
        }
        cursor.close();
        return map;
    }

    public synchronized void setMessageRead(String msgId) {
        // Sets IMG_STATUS to 1 on rows whose msg_id column, named literally here, equals msgId.
        // getChatItem reads this column back as retryTimes.
        String sql = "update " + ChatLogTable.TABLE_NAME + " set "
                + ChatLogTable.IMG_STATUS_COLUMN + " = 1 where msg_id =?";
        database.execSQL(sql, new Object[] { msgId });
    }

    public String getContactIds() {
        // Joins, in cursor order, the result of getLastSelfMessageId for each friend row,
        // separated by commas. A contact with no match adds an empty string, so contacts a, b and
        // c with none for b give "x,,z".
        Cursor cursor = database.query(ChatFriendTable.TABLE_NAME, null, null,
                null, null, null, null);
        StringBuilder builder = new StringBuilder();
        while (cursor.moveToNext()) {
            String str = cursor.getString(cursor
                    .getColumnIndex(ChatFriendTable.CONTACT_UID_COLUMN));
            // Testing isLast puts a comma after every entry except the final one, so there is no
            // trailing comma.
            if (cursor.isLast()) {
                builder.append(getLastSelfMessageId(str));
            } else {
                builder.append(getLastSelfMessageId(str) + ",");
            }
        }
        cursor.close();
        return builder.toString();
    }

    public synchronized void setMessageFlag(String msgId) {
        // Sets SNAPSHOT_STATUS to 1 on rows whose msg_id matches. The chat log readers expose this
        // column as readCount.
        String sql = "update " + ChatLogTable.TABLE_NAME + " set "
                + ChatLogTable.SNAPSHOT_STATUS_COLUMN + " = 1 where msg_id =?";
        database.execSQL(sql, new Object[] { msgId });
    }

    /**
     * 取得未读消息的id
     */
    public synchronized String getUnreadMessageIds() {
        // Comma-joins the msg ids of unread message rows whose go value is not 206 or 207, and
        // returns an empty string when there are none.
        StringBuilder sb = new StringBuilder();
        Cursor cursor = database.query(MessageTable.TABLE_NAME,
                new String[] { MessageTable.MSG_ID_COLUMN },
                MessageTable.READ_STATUS_COLUMN + " = 0 and "
                        + MessageTable.GO_COLUMN + " != 206 and "
                        + MessageTable.GO_COLUMN + " != 207", null, null, null, null);
        // The first id is appended before the loop so that only later ids get a leading comma.
        if (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor
                    .getColumnIndex(MessageTable.MSG_ID_COLUMN)));
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(MessageTable.MSG_ID_COLUMN));
                sb.append(",").append(id);
            }
        }
        cursor.close();
        return sb.toString();
    }

    public String getMsgIdsByFriend(String friendId) {
        // Collects the MSG_ID values of one contact's chat log rows whose READ_STATUS is 0.
        // insertChatItem fills READ_STATUS from getSequence, and markMessageAsRead sets it to 1.
        String sql = "select "
                + ChatLogTable.MSG_ID_COLUMN
                + " from "
                + ChatLogTable.TABLE_NAME
                + " where "
                + ChatLogTable.CONTACT_UID_COLUMN
                + "=? and "
                + ChatLogTable.READ_STATUS_COLUMN
                + "=0";

        Cursor cursor = database.rawQuery(sql, new String[] { friendId });
        StringBuilder idList = new StringBuilder();
        while (cursor.moveToNext()) {
            idList.append(cursor.getString(0)).append(",");
        }

        String ids = null;
        // Drops the trailing comma, for example "a,b," becomes "a,b". With no rows, ids stays null
        // rather than an empty string.
        if (idList.length() > 0) {
            ids = idList.substring(0, idList.length() - 1).toString();
        }

        cursor.close();

        return ids;
    }

    /**
     * 取得未读的206/207类型消息的id
     *
     * @return
     */
    public synchronized String getNotifyMessageIds() {
        // Comma-joins the ids of unread rows whose go value is 206 or 207, returning an empty
        // string when none match.
        StringBuilder sb = new StringBuilder();
        Cursor cursor = database.query(MessageTable.TABLE_NAME,
                new String[] { MessageTable.MSG_ID_COLUMN },
                MessageTable.READ_STATUS_COLUMN + " = 0 and ("
                        + MessageTable.GO_COLUMN + " = 206 OR "
                        + MessageTable.GO_COLUMN + " = 207" + ")", null, null, null, null);
        if (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor
                    .getColumnIndex(MessageTable.MSG_ID_COLUMN)));
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(MessageTable.MSG_ID_COLUMN));
                sb.append(",").append(id);
            }
        }
        cursor.close();
        return sb.toString();
    }

    public synchronized void markMessageAsRead(String fromUid) {
        // Sets READ_STATUS to 1 on every chat log row for the contact, which is what empties
        // getMsgIdsByFriend for that uid.
        String sql = "update " + ChatLogTable.TABLE_NAME + " set "
                + ChatLogTable.READ_STATUS_COLUMN + " = 1 where "
                + ChatLogTable.CONTACT_UID_COLUMN + " =?";
        database.execSQL(sql, new Object[] { fromUid });
    }

    public synchronized long markAllMessagesRead() {
        // Only unread rows whose go value is 206 or 207 are marked, in spite of the name. The
        // return value is the number of rows changed.
        logger.debug("update a message information");
        ContentValues values = new ContentValues();
        values.put(MessageTable.READ_STATUS_COLUMN, 1);
        long retCode = database.update(MessageTable.TABLE_NAME, values,
                MessageTable.READ_STATUS_COLUMN + " = 0 and ("
                        + MessageTable.GO_COLUMN + " = 206 OR "
                        + MessageTable.GO_COLUMN + " = 207" + ")", null);
        logger.debug("update retcode=" + retCode);
        return retCode;
    }

    /**
     * 查询最新一条自己发送的消息的id
     *
     * @return
     */
    public String getLastSelfMessageId(String fromUid) {
        // Selects the contact's chat log rows with status 1 and msg_type "selfMsg" and returns the
        // MSG_ID of the last one the unordered query yields. It returns an empty string when none
        // match; getContactIds relies on that string.
        Cursor cursor = database.query(
                ChatLogTable.TABLE_NAME,
                null,
                ChatLogTable.MSG_STATUS_COLUMN + "=? and "
                        + ChatLogTable.CONTACT_UID_COLUMN + "=? and "
                        + ChatLogTable.MSG_TYPE_COLUMN + "=?",
                new String[] { String.valueOf(1),
                        fromUid, "selfMsg" }, null, null, null);
        if (cursor.moveToLast()) {
            String lastId = cursor.getString(cursor
                    .getColumnIndex(ChatLogTable.MSG_ID_COLUMN));
            cursor.close();
            return lastId;
        }
        cursor.close();
        return "";
    }

    public synchronized int deleteMessage(String id) {
        // Deletes every message row with this msg id. insertMessage calls it before each insert.
        return database.delete(MessageTable.TABLE_NAME,
                MessageTable.MSG_ID_COLUMN + "=?", new String[] { id });
    }

    public synchronized long markAllNormalMessagesRead() {
        // Marks unread rows whose go value is not 206 or 207 as read. Under SQL rules, rows with a
        // NULL go value are not touched.
        logger.debug("update a message information");
        ContentValues values = new ContentValues();
        values.put(MessageTable.READ_STATUS_COLUMN, 1);
        long retCode = database.update(MessageTable.TABLE_NAME, values,
                MessageTable.READ_STATUS_COLUMN + " = 0 and "
                        + MessageTable.GO_COLUMN + " != 206 and "
                        + MessageTable.GO_COLUMN + " != 207", null);
        logger.debug("update retcode=" + retCode);
        return retCode;
    }

    public synchronized int getUnreadMessageCount() {
        // Counts every unread message row whatever its go value. The sort order has no effect on
        // the count.
        int length = 0;
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
                MessageTable.READ_STATUS_COLUMN + "=0", null, null, null,
                MessageTable.CREATED_AT_COLUMN + " desc");
        if (cursor != null) {
            length = cursor.getCount();
        }
        cursor.close();
        return length;
    }

    /**
     * 返回最新的一条消息的id
     *
     * @return
     */
    public long getLastMessageId() {
        // Same pattern as getLastChatItemId, applied to the message table: no ORDER BY, MSG_ID
        // read as a long, and 0 on an empty table.
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null, null,
                null, null, null, null);
        if (cursor.moveToLast()) {
            long lastId = cursor.getLong(cursor
                    .getColumnIndex(MessageTable.MSG_ID_COLUMN));
            cursor.close();
            return lastId;
        }
        cursor.close();
        return 0;
    }

    public MessageCell getLastNormalMessage() {
        // Builds a MessageCell from the last row the unordered query returns among rows whose go
        // value is not 206 or 207. It returns null when there is none.
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
                MessageTable.GO_COLUMN + " != 206 and " + MessageTable.GO_COLUMN
                        + " != 207", null, null, null, null);
        if (cursor.moveToLast()) {
            MessageCell cell = new MessageCell();
            // The mapping is not one to one by name: the avatar goes to location, distance to
            // msgType, read status to messageCount, and msg id to title.
            cell.setLocation(cursor.getString(cursor
                    .getColumnIndex(MessageTable.AVATAR_COLUMN)));
            cell.setNickName(cursor.getString(cursor
                    .getColumnIndex(MessageTable.NICKNAME_COLUMN)));
            cell.setTimestamp(cursor.getString(cursor
                    .getColumnIndex(MessageTable.CREATED_AT_COLUMN)));
            // For this group the subtitle comes from the message column; getLastSpecialMessage
            // uses the title column instead.
            cell.setSubtitle(cursor.getString(cursor
                    .getColumnIndex(MessageTable.MESSAGE_COLUMN)));
            cell.setMsgType(cursor.getString(cursor
                    .getColumnIndex(MessageTable.DISTANCE_COLUMN)));
            cell.setMessageCount(cursor.getInt(cursor
                    .getColumnIndex(MessageTable.READ_STATUS_COLUMN)));
            cell.setTitle(cursor.getString(cursor
                    .getColumnIndex(MessageTable.MSG_ID_COLUMN)));
            cursor.close();
            return cell;
        }
        cursor.close();
        return null;
    }

    public MessageCell getLastSpecialMessage() {
        // Same mapping as getLastNormalMessage, but over rows whose go value is 206 or 207, with
        // the subtitle taken from the title column.
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
                MessageTable.GO_COLUMN + " = 206 OR " + MessageTable.GO_COLUMN
                        + " = 207", null, null, null, null);
        if (cursor.moveToLast()) {
            MessageCell cell = new MessageCell();
            cell.setLocation(cursor.getString(cursor
                    .getColumnIndex(MessageTable.AVATAR_COLUMN)));
            cell.setNickName(cursor.getString(cursor
                    .getColumnIndex(MessageTable.NICKNAME_COLUMN)));
            cell.setTimestamp(cursor.getString(cursor
                    .getColumnIndex(MessageTable.CREATED_AT_COLUMN)));
            cell.setSubtitle(cursor.getString(cursor
                    .getColumnIndex(MessageTable.TITLE_COLUMN)));
            cell.setMsgType(cursor.getString(cursor
                    .getColumnIndex(MessageTable.DISTANCE_COLUMN)));
            cell.setMessageCount(cursor.getInt(cursor
                    .getColumnIndex(MessageTable.READ_STATUS_COLUMN)));
            cell.setTitle(cursor.getString(cursor
                    .getColumnIndex(MessageTable.MSG_ID_COLUMN)));
            cursor.close();
            return cell;
        }
        cursor.close();
        return null;
    }

    /**
     * Counts unread rows whose go value is not 206 or 207, the same set that
     * markAllNormalMessagesRead clears.
     */
    public synchronized int getNormalMessageCount() {
        int length = 0;
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
                MessageTable.READ_STATUS_COLUMN + " = 0 and "
                        + MessageTable.GO_COLUMN + " != 206 and "
                        + MessageTable.GO_COLUMN + " != 207", null, null, null,
                MessageTable.CREATED_AT_COLUMN + " desc");
        if (cursor != null) {
            length = cursor.getCount();
        }
        cursor.close();
        return length;
    }

    /**
     * Counts unread rows whose go value is 206 or 207, the same set that markAllMessagesRead
     * clears.
     */
    public synchronized int getSpecialMessageCount() {
        int length = 0;
        Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
                MessageTable.READ_STATUS_COLUMN + " = 0 and ("
                        + MessageTable.GO_COLUMN + " = 206 OR "
                        + MessageTable.GO_COLUMN + " = 207" + ")", null, null,
                null, MessageTable.CREATED_AT_COLUMN + " desc");
        if (cursor != null) {
            length = cursor.getCount();
        }
        cursor.close();
        return length;
    }

    /**
     * Delegates directly to getMessages with the same flag and paging.
     */
    public List<MessageTable> loadMessages(int flag, int startIndex, int pageSize) {
        return getMessages(flag, startIndex, pageSize);
    }

    public String getUnreadIds() {
        // Ids of unread rows outside go 206 and 207; clearUnread marks the same set as read.
        return getUnreadMessageIds();
    }

    public long clearUnread() {
        // Marks unread rows outside go 206 and 207 as read and returns the number changed.
        return markAllNormalMessagesRead();
    }

    public String getOtherUnreadIds() {
        // Ids of unread rows with go 206 or 207; clearOtherUnread marks the same set as read.
        return getNotifyMessageIds();
    }

    public long clearOtherUnread() {
        // Marks unread rows with go 206 or 207 as read and returns the number changed.
        return markAllMessagesRead();
    }
}

/*
 * Stand-in for the Cyan comment SDK's CyanSdk, which no registry serves.
 * Keeps topics and comments in this process: each topic key (m_<id>, g_<id>, ...) gets a topic id,
 * submitComment stores a comment under the account given to setAccountInfo, getTopicComments pages
 * through the stored comments (newest first) and getCommentCount counts them. Every listener is
 * called back on the main thread.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.entity.TopicCount;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.TopicsCountResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every comment call from static maps in memory rather than from the Cyan service, so
 * topics and comments last only as long as the process and are never seen from another device;
 * topic ids and comment ids are drawn from the one lastId counter.
 */
public class CyanSdk {
    private static CyanSdk instance;

    /** topic key -> topic id */
    private static final Map<String, Long> topicIds = new HashMap<String, Long>();
    /** topic id -> its comments, newest first */
    private static final Map<Long, List<Comment>> topics = new HashMap<Long, List<Comment>>();
    private static long lastId;

    private AccountInfo account;

    /**
     * Only appId is checked in this stub; appKey, redirectUrl and config are ignored, while the
     * real SDK uses the app key to reach its service.
     */
    public static synchronized void register(Context context, String appId, String appKey, String redirectUrl,
            Config config) throws CyanException {
        if (appId == null || appId.length() == 0) {
            throw new CyanException("appId is empty");
        }
        getInstance(context);
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) {
            instance = new CyanSdk();
        }
        return instance;
    }

    /**
     * In this stub any account with an isv_refer_id is taken at once with no server call, unlike
     * the real SDK, which signs the user in over the network.
     */
    public void setAccountInfo(AccountInfo info, final CallBack callBack) {
        if (info == null || info.isv_refer_id == null || info.isv_refer_id.length() == 0) {
            final CyanException e = new CyanException("account has no isv_refer_id");
            post(new Runnable() {
                public void run() {
                    callBack.error(e);
                }
            });
            return;
        }
        synchronized (CyanSdk.class) {
            account = info;
        }
        post(new Runnable() {
            public void run() {
                callBack.success();
            }
        });
    }

    public void logOut() throws CyanException {
        synchronized (CyanSdk.class) {
            account = null;
        }
    }

    public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
            int pageSize, int page, String orderBy, int style, int depth,
            CyanRequestListener<TopicLoadResp> listener) {
        if (topicSourceId == null || topicSourceId.trim().length() == 0) {
            fail(listener, "topic key is empty");
            return;
        }
        TopicLoadResp resp = new TopicLoadResp();
        synchronized (CyanSdk.class) {
            Long id = topicIds.get(topicSourceId);
            if (id == null) {
                id = ++lastId;
                topicIds.put(topicSourceId, id);
                topics.put(id, new ArrayList<Comment>());
            }
            resp.topic_id = id;
            resp.comments = page(id, pageSize, page);
        }
        succeed(listener, resp);
    }

    public void getTopicComments(long topicId, int pageSize, int page, String orderBy, int style, int depth,
            CyanRequestListener<TopicCommentsResp> listener) {
        TopicCommentsResp resp = new TopicCommentsResp();
        synchronized (CyanSdk.class) {
            if (!topics.containsKey(topicId)) {
                fail(listener, "topic not found: " + topicId);
                return;
            }
            resp.comments = page(topicId, pageSize, page);
        }
        succeed(listener, resp);
    }

    public void submitComment(long topicId, String content, long replyId, String attachment, int clientType,
            int score, String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
        if (content == null || content.trim().length() == 0) {
            throw new CyanException("content is empty");
        }
        synchronized (CyanSdk.class) {
            if (account == null) {
                throw new CyanException("not signed in");
            }
            List<Comment> list = topics.get(topicId);
            if (list == null) {
                fail(listener, "topic not found: " + topicId);
                return;
            }
            Comment comment = new Comment();
            comment.comment_id = ++lastId;
            comment.content = content;
            comment.create_time = System.currentTimeMillis();
            comment.passport = new Passport();
            comment.passport.isv_refer_id = account.isv_refer_id;
            comment.passport.nickname = account.nickname;
            comment.passport.img_url = account.img_url;
            comment.comments = new ArrayList<Comment>();
            for (Comment parent : list) {
                if (parent.comment_id == replyId) {
                    comment.comments.add(parent);
                }
            }
            list.add(0, comment);
        }
        succeed(listener, new SubmitResp());
    }

    /** Counts the comments of one topic, found by its id when it is above 0, else by its key. */
    public void getCommentCount(String topicSourceId, String topicUrl, long topicId,
            CyanRequestListener<TopicCountResp> listener) {
        TopicCountResp resp = new TopicCountResp();
        synchronized (CyanSdk.class) {
            Long id = topicId > 0 ? Long.valueOf(topicId) : topicIds.get(topicSourceId);
            List<Comment> list = id == null ? null : topics.get(id);
            resp.count = list == null ? 0 : list.size();
        }
        succeed(listener, resp);
    }

    /** Counts the comments of each topic key; every key asked for gets an entry. */
    public void getCommentCount(List<String> topicSourceIds, List<String> topicUrls, List<Long> ids,
            CyanRequestListener<TopicsCountResp> listener) {
        TopicsCountResp resp = new TopicsCountResp();
        resp.result = new HashMap<String, TopicCount>();
        synchronized (CyanSdk.class) {
            for (String key : topicSourceIds) {
                Long id = topicIds.get(key);
                List<Comment> list = id == null ? null : topics.get(id);
                TopicCount count = new TopicCount();
                count.comments = list == null ? 0 : list.size();
                resp.result.put(key, count);
            }
        }
        succeed(listener, resp);
    }

    /** Page numbers start at 1; a page past the end is empty. */
    private static List<Comment> page(long topicId, int pageSize, int page) {
        List<Comment> list = topics.get(topicId);
        int from = Math.max(0, (page - 1) * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        return from < to ? new ArrayList<Comment>(list.subList(from, to)) : new ArrayList<Comment>();
    }

    private static <T> void succeed(final CyanRequestListener<T> listener, final T data) {
        post(new Runnable() {
            public void run() {
                listener.onRequestSucceeded(data);
            }
        });
    }

    private static void fail(final CyanRequestListener<?> listener, String message) {
        final CyanException e = new CyanException(message);
        post(new Runnable() {
            public void run() {
                listener.onRequestFailed(e);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

/*
 * Sends report, feedback, verification-code and password-reset requests through the shared HTTP
 * requester, and walks directory trees to total or delete files. Each request method stores the
 * handle the requester returns in its own field. onReponse matches the answering request against
 * those fields, posts the response string to the handler given to setHandler, and clears the
 * matched field. setHandler must be called before any response arrives, and setInform before
 * submitInform; cache work runs on new threads.
 */
package com.cyvaza.date.activity.center.set;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 举报 统计大小 删除缓存路径 等网络相关请求辅助类
 */
public class ReportRequestHelper implements ResponseListener {
    protected LogSink logger = LoggerFactory.getLogger(getClass());

    protected Activity activity;
    /**
     * Each of these four fields holds a pending request handle until onReponse matches it, then
     * goes back to null.
     */
    protected Object mobileCodeRequest;
    protected Object passwordRequest;
    protected Object feedbackRequest;
    protected Object informRequest;

    protected Handler handler;
    protected InfoBean inform;

    public ReportRequestHelper(Activity activity) {
        this.activity = activity;
    }

    private HttpEngine getRequestService() {
        return ServiceManager.getInstance(activity).getHttpRequester();
    }

    /**
     * 获取文件大小
     */
    public long getSize(File f) {
        // Sums file lengths depth first: a directory adds each child's total, a file adds its
        // length, and anything else, such as a missing path, adds 0. Example: a folder holding a
        // 100-byte file and a 250-byte file returns 350.
        long size = 0;
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                size = size + getSize(flist[i]);
            }
        } else if (f.isFile()) {
            size = f.length();
        }
        return size;
    }

    /**
     * 举报网络请求
     */
    public void submitInform() {
        // Passed as a map, so the requester encodes each value and an '&' in the content stays in it.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("tuid", inform.getTuid());
        params.put("type", inform.getType());
        params.put("content", inform.getContent());
        // A non-empty relate id sends informFrom 1 together with the id; otherwise informFrom is 0
        // and relateId is left out.
        if (StringUtils.isNotEmpty(inform.getRelateId())) {
            params.put("informFrom", "1");
            params.put("relateId", inform.getRelateId());
        } else {
            params.put("informFrom", "0");
        }
        // The returned request object is kept so onReponse can tell which call answered.
        informRequest = getRequestService().requestWithParams(this, "addUserInform?", params,
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * Returns at once, because each call starts a CacheSizeTask on a new thread of its own.
     */
    public void clearCacheAsync(Context context) {
        new Thread(new CacheSizeTask(this, context)).start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置举报需要参数bean
     */
    public void setInform(InfoBean inform) {
        this.inform = inform;
    }


    /**
     * 验证码网络请求
     */
    public void sendValidCode(String phone) {
        // Unlike the map-based requests, this query string is built by hand and passed to
        // uploadFile as the second element of the urls array, with type and vrc both fixed at 1.
        // Example: phone 123 gives mobile=123&type=1&vrc=1.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("mobile=").append(phone);
        stringBuilder.append("&type=").append(1);
        stringBuilder.append("&vrc=1");

        String[] urls = {"sendmobilevalidcode?",
                stringBuilder.toString()};

        mobileCodeRequest = getRequestService().uploadFile(this, urls,
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 意见反馈网络请求
     */
    public void submitFeedback(String content, String type) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("content", content);
        params.put("type", type);

        feedbackRequest = getRequestService().requestWithParams(this, "addfeedback?", params,
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    public void clearCache(Context context) {
        new Thread(new ClearCacheTask(this, context)).start();
    }

    /**
     * 重置密码网络请求
     */
    public void resetPassword(InfoBean bean) {
        StringBuilder builder = new StringBuilder();
        builder.append("mobile=").append(bean.mobile);
        builder.append("&newPassword=").append(bean.newPassword);
        // The one new password fills both newPassword and reNewPassword, so the confirmation
        // always matches.
        builder.append("&reNewPassword=").append(bean.newPassword);
        builder.append("&code=").append(bean.code);

        String[] urls = {"forgetpassword?",
                builder.toString()};

        passwordRequest = getRequestService().uploadFile(this, urls,
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 递归删除目录下所有文件
     */
    public void deleteRecursively(File f) {
        File[] list;
        // Children are removed depth first, so each subdirectory is emptied before its own delete
        // call. The starting directory itself is not deleted.
        if (f.isDirectory()) {
            list = f.listFiles();
            for (File file : list) {
                deleteRecursively(file);
                file.delete();
            }
        } else if (f.isFile()) {
            f.delete();
        }
    }

    @Override
    public void onReponse(Object request, String response) {
        // Every call sends one message. A mobile-code reply goes out as what 12, while password,
        // feedback and report replies all share what 11, so the receiver cannot tell those three
        // apart by code alone.
        Message message = handler.obtainMessage();
        if (mobileCodeRequest != null && mobileCodeRequest.equals(request)) {
            message.what = 12;
            message.obj = response;
            mobileCodeRequest = null;
        } else if (passwordRequest != null && passwordRequest.equals(request)) {
            message.what = 11;
            message.obj = response;
            passwordRequest = null;
        } else if (feedbackRequest != null && feedbackRequest.equals(request)) {
            message.what = 11;
            message.obj = response;
            feedbackRequest = null;
        } else if (informRequest != null && informRequest.equals(request)) {
            message.what = 11;
            message.obj = response;
            informRequest = null;
        }
        handler.sendMessage(message);
    }
}

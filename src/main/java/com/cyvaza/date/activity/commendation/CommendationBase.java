/*
 * Fetches the hot recommendation list and reports ad clicks over HTTP, then hands results to a
 * page through a Handler. The constructor takes account, file and other services from
 * ServiceManager. setHandler must be called, and setActivity may be, before any response comes
 * back. loadHotRecommend stores its request token so onReponse can tag only that response with
 * what 11 and the body string. Responses to reportAdClick arrive untagged. onReponse drops every
 * result once a registered activity is gone or finishing.
 */
package com.cyvaza.date.activity.commendation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 聚合页的基准类
 */
public class CommendationBase implements ResultCallback, ResponseListener {

    protected Context context;

    protected Handler handler;

    /**
     * Screen size sent with each ad click report; both stay 0 unless the caller assigns them.
     */
    public int screenWidth;

    public int screenHeight;

    protected FileManager fileService;

    protected EventBus configService;

    protected UserManager userService;

    protected HttpRequestManager imageCache;

    /**
     * Token from the latest loadHotRecommend call. onReponse compares incoming tokens to it with
     * equals, so a newer call replaces it and the older response is no longer tagged.
     */
    protected Object requestToken;

    protected LogSink logger = LoggerFactory.getLogger(getClass());

    protected Map<Object, String> tagsByRequest = new HashMap<Object, String>();

    protected ArrayList<CommendationCell> cells;

    /**
     * A weak reference, so this object does not keep the page from being collected. While it is
     * null because setActivity was never called, onReponse dispatches every result.
     */
    private WeakReference<Activity> activityRef;

    public CommendationBase(Context context) {
        this.context = context;
        this.userService = ServiceManager.getInstance(context).getAccountManager();
        this.configService = ServiceManager.getInstance(context).getErrorReporter();
        this.fileService = ServiceManager.getInstance(context).getFileStore();
        this.imageCache = ServiceManager.getInstance(context).getFileStorage();
        this.cells = new ArrayList<CommendationCell>();
    }

    /**
     * @return HTTP访问服务
     */
    private HttpEngine getHttpRequester() {
        return ServiceManager.getInstance(context).getHttpRequester();
    }

    /**
     * 请求热门聚合页数据列表
     */
    public void loadHotRecommend() {
        StringBuilder params = new StringBuilder("");
        // Asks for 14 items, the same number of cells CommendationViewFactory builds.
        params.append("count=").append("14");
        params.append("&ver=").append(CommonUtils2.getVersionNameOrEmpty(this.context));
        params.append("&client=").append(ServiceManager.getInstance(this.context).getConfigSource().getValue("clientID"));
        params.append("&from=").append(ServiceManager.getInstance(this.context).getChannelId());
        params.append("&subfrom=").append(ServiceManager.getInstance(this.context).getChannelId());
        params.append("&plat=").append("Android");
        // The returned value is kept so that onReponse can recognise the response to this request.
        this.requestToken = this.getHttpRequester().uploadFile(this, new String[]{"adhotrecommend?", params.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 保存当前页面的Activity对象以处理弱引用
     *
     * @param activity 当前的Activity对象
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 设置接收请求结果的Handler
     *
     * @param h 接收请求结果的Handler
     */
    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * 上报广告点击统计
     */
    public void reportAdClick(CommendationItem tag) {
        StringBuilder params = new StringBuilder();
        // The current user is used without a null check, so a user must be signed in;
        // CommendationClickListener checks this before calling.
        params.append("uid=").append(this.userService.getCurrentUser().userId);
        params.append("&location=").append(tag.locationName);
        params.append("&product=").append("13");
        params.append("&ad_id=").append(tag.adId);
        params.append("&clientVer=").append(CommonUtils2.getVersionNameOrEmpty(this.context));
        params.append("&channelId=").append(ServiceManager.getInstance(this.context).getChannelId());
        params.append("&clientId=").append(ServiceManager.getInstance(this.context).getConfigSource().getValue("clientID"));
        params.append("&screenWidth=").append(this.screenWidth);
        params.append("&screenHeight=").append(this.screenHeight);
        // The token from this call is not kept, so its response reaches the handler as a message
        // with what 0 and no obj.
        this.getHttpRequester().uploadFile(this, new String[]{"mkt/adviewclk?", params.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL_URL", "POST");
    }

    @Override
    public void onReponse(Object token, String str) {
        // 页面已关闭时不再分发结果
        if(null == this.activityRef || null != this.activityRef.get() && !this.activityRef.get().isFinishing()) {
            // handler must already be set here because it is used without a check.
            Message msg = this.handler.obtainMessage();
            // Only the response to the stored token gets what 11 and the body string. For any
            // other token the message keeps what 0 and a null obj, and it is still sent.
            if(null != this.requestToken && this.requestToken.equals(token)) {
                msg.what = 11;
                msg.obj = str;
            }
            this.handler.sendMessage(msg);
        }
    }
}

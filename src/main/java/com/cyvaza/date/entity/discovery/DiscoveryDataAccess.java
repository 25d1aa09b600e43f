/*
 * Builds query strings for the discovery screens' server requests, sends them through the shared
 * HTTP engine with this object as listener, and turns each JSON reply into a bean, list or flag
 * posted to the UI handler. Every request method stores the id the engine returns in its own
 * field, and onReponse matches the incoming id against those fields to pick a parser and a message
 * code. setUiHandler must be called before any reply arrives; setActivity optionally limits
 * delivery to an activity that is still alive. The caller sets paging and search state
 * (curPageNum, condition, ref), which is read when requests are built, and parseSingleSearchData
 * writes the server's paging totals back into it.
 */
package com.cyvaza.date.entity.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.GeoPoint;
import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.service.location.LocationService;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发现模块数据访问类
 */
public class DiscoveryDataAccess implements ResultCallback, ResponseListener {

    private LogSink log = LoggerFactory.getLogger(getClass());

    /**
     * Each holds the id the engine returned for the latest request of its kind; a newer request of
     * the same kind replaces the id, so a late reply to the older one no longer matches that
     * field.
     */
    private Object noFeelForOtherId, likeOtherId, likeOtherADId, cancelLikeOtherId, lastReqId, badHeadForOtherId, getSingleDataId, getExpertSearchPermissonId,
    /** 获取广场右侧广告位数据 */
    getADDataId,
    /** 获取是否拉黑的状态 */
    getUserIsBlackId,
    /** 获取发现广场列表数据 */
    getDiscoveryListDataId,
    /** 获取动态详情 */
    getDynamicDetailId;
    /**
     * Held weakly so this object does not keep the activity alive; onReponse drops replies once
     * the referenced activity is gone or finishing.
     */
    private WeakReference<Activity> mActivity;
    private HttpEngine httpService;
    private Context context;
    /**
     * Receives every parsed reply as a Message; onReponse obtains messages from it without a null
     * check, so it must be set before the first reply.
     */
    private Handler uiHandler;
    protected GeoPoint bottomLeft, topRight;
    protected GeoPoint gp;

    /**
     * Extra search parameters appended verbatim to the query; null or empty means no extra filter.
     */
    protected String condition = "";

    /**
     * Sent as pageNo; set by setCurPageNum and overwritten with the server's pageNo by
     * parseSingleSearchData.
     */
    private int curPageNum;
    /** 拍照 总要页数 */
    public int totalPage = 0;
    private final int pageSize = 30;

    /** 广告每页的条数 */
    private final int mAdPageSize = 15;

    /** 搜索拍照的显示条数 */
    private final int searchSinglePageSize = 30;

    private UserManager userInfo;

    private LocationProvider locationProvider;
    /** 广告列表新数据 0-否 1-有*/
    protected int isHaveNewData;
    /**
     * 总记录数
     */
    protected int totalCount = 0;

    /** 拍照列表计数来源：0:登陆 1:搜索结果   */
    private String ref = "1";



    /**
     * 描述：默认构造函数
     * @param context
     */
    public DiscoveryDataAccess(Context context) {

        // The HTTP engine, account manager and location store all come from the same
        // ServiceManager instance for this context.
        this.context = context;
        this.httpService = ServiceManager.getInstance(context).getHttpRequester();
        userInfo = ServiceManager.getInstance(context).getAccountManager();
        locationProvider = ServiceManager.getInstance(context).getDataStore();
    }

    /**
     * 拍照搜索参数值
     */
    public void getDefaultDataByUserSearch(){

        // Asks for the opposite sex: a current sex of "1" sends sex=0 and anything else sends
        // sex=1; calling equals on the user's sex means it must not be null here.
        StringBuilder params = new StringBuilder();
        // 异性的数据
        if (userInfo.getCurrentUser().sex.equals("1")) {

            params.append("sex=").append("0");
        } else {

            params.append("sex=").append("1");
        }
        // 分页参数
        params.append("&pageSize=").append(pageSize);
        params.append("&pageNo=").append(curPageNum);

        // A provider with no fix yet sends no location at all; the stored user coordinates are
        // used only when there is no provider.
        if (locationProvider != null) {

            BDLocation bdLocation = locationProvider.getLocation();
            if (bdLocation != null) {
                params.append("&location=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
            }
        } else {

            params.append("&location=").append(userInfo.getCurrentUser().longitude).append(",").append(
                    userInfo.getCurrentUser().latitude);
        }

        // condition goes in verbatim after the paging and location parameters, so it must carry
        // its own leading & separator.
        if (condition != null && !condition.equals("")) {

            params.append(condition);
        }

        params.append("&ref=").append(ref);

        // POST to usersearch; lastReqId routes the reply to parseDateData, and it is posted as
        // what 11.
        lastReqId = httpService.uploadFile(this, new String[] { "usersearch?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 描述：获取默认数据
     * @return void
     */
    public void getDefaultDataByUsersView() {

        StringBuilder params = new StringBuilder();

        // 异性的数据
        if ("1".equals(userInfo.getCurrentUser().sex)) {

            params.append("sex=").append("0");
        } else {

            params.append("sex=").append("1");
        }
        // 按距离近的为参数
        params.append("&orderType=").append("1");
        // 最大距离
        params.append("&maxDistance=").append("50000000");
        // 分页参数
        params.append("&pageSize=").append(pageSize);
        params.append("&pageNo=").append(curPageNum);

        // Unlike the search request, a provider without a fix falls back to the stored user
        // coordinates, so a point parameter is always sent.
        if (locationProvider != null && locationProvider.getLocation() != null) {

            BDLocation bdLocation = locationProvider.getLocation();
            params.append("&point=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
        } else {

            params.append("&point=").append(userInfo.getCurrentUser().longitude).append(",").append(
                    userInfo.getCurrentUser().latitude);
        }

        params.append("&ref=").append(ref);

        // Routed the same way as the search request: lastReqId, then parseDateData, then what 11.
        lastReqId = httpService.uploadFile(this, new String[] { "usersview?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * The reply is parsed by parseLikeOrCancelLikeResult and posted as what 59.
     */
    public void likeOther(String uid) {
        StringBuilder params = new StringBuilder();
        params.append("likeUid=").append(uid);

        likeOtherId = httpService.uploadStream(this, new String[] { "likeUser?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /** 喜欢站点大广告用户 */
    public void likeOtherAD(String uid) {

        // Calls the same likeUser endpoint as likeOther, but the separate id field makes onReponse
        // post the reply as what 591 instead of 59.
        StringBuilder params = new StringBuilder();
        params.append("likeUid=").append(uid);
        likeOtherADId = httpService.uploadStream(this, new String[] { "likeUser?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /**
     * The reply is posted with the same what 59 as likeOther and carries the relation the server
     * returns.
     */
    public void cancelLikeOther(String uid) {

        StringBuilder params = new StringBuilder();
        params.append("likeUid=").append(uid);
        cancelLikeOtherId = httpService.uploadStream(this, new String[] { "cancellikeUser?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /**
     * The handler gets what 60 with a Boolean that is true only for status 1.
     */
    public void noFeelForOther(String uid) {

        StringBuilder params = new StringBuilder();
        params.append("uid=").append(uid);
        noFeelForOtherId = httpService.uploadStream(this, new String[] { "SetUninterested?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /**
     * Reports the user's avatar; the handler gets what 67 with a Boolean that is true only for
     * status 1.
     */
    public void badHeadForOther(String uid) {
        StringBuilder params = new StringBuilder();
        params.append("reportUid=").append(uid);
        badHeadForOtherId = httpService.uploadStream(this, new String[] { "reportUserAvatar?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /**
     * The handler gets what 76 with the integer read from the reply's black key, or 0 when status
     * is not 1 or parsing fails.
     */
    public void getUserIsBlack(String uid) {

        StringBuilder params = new StringBuilder();
        params.append("quid=").append(uid);
        params.append("&fields=").append("isBlacked");

        getUserIsBlackId = httpService.uploadFile(this, new String[] { "userinfo?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL","GET");
    }

    /**
     * 描述：获取发现广场（点市）列表数据
     * @param sex 性别
     * @param sortType 排序类型
     * @param pageNo 页数
     * @return void
     */
    public void getDiscoveryListDatas(String sex, String sortType, int pageNo) {

        // sortType and pageNo are sent exactly as given, and this endpoint uses GET rather than
        // the POST used by the user searches.
        StringBuilder param = new StringBuilder();
        param.append("sortType=").append(sortType);
        param.append("&pageNo=").append(String.valueOf(pageNo));

        // Looks the location store up again through the application context instead of using
        // locationProvider.
        LocationService locationService = ServiceManager.getInstance(context.getApplicationContext()).getDataStore();

        if (locationService != null && locationService.getLocation() != null) {
            BDLocation location = locationService.getLocation();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            String longitudeStr = String.valueOf(longitude);
            String latitudeStr = String.valueOf(latitude);
            // 4.9E-324 is the string form of Double.MIN_VALUE; if either coordinate equals it, no
            // point is sent.
            if (!longitudeStr.equals("4.9E-324") && !latitudeStr.equals("4.9E-324")) {
                // The point here is latitude first, then longitude, the reverse of the point and
                // location parameters in the user searches.
                param.append("&point=").append(latitude).append(",").append(longitude);
            }
        }

        // A null sex leaves the filter out entirely.
        if (sex != null) {
            param.append("&sex=").append(sex);
        }

        // The reply is parsed with fastjson into a DiscoveryListBean and posted as what 11.
        getDiscoveryListDataId = httpService.uploadFile(this, new String[]{"searchtrends?", param.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }


    /**
     * 描述：获取默认数据
     */
    public void getSearchSingleData() {

        // Combines the two default requests: a non-empty condition selects usersearch with a
        // location parameter, otherwise it uses usersview with orderType 1 and a point; both send
        // searchSinglePageSize and curPageNum.
        StringBuilder params = new StringBuilder();
        // 异性的数据
        if (userInfo.getCurrentUser().sex.equals("1")) {

            params.append("sex=").append("0");
        } else {

            params.append("sex=").append("1");
        }
        // 分页参数
        params.append("&pageSize=").append(searchSinglePageSize);
        params.append("&pageNo=").append(curPageNum);

        if (StringUtils.isNotEmpty(condition)) {

            // 搜索条件，调用另一个接口
            params.append(condition);
            // Same location rule as getDefaultDataByUserSearch: a provider without a fix sends no
            // location.
            if (locationProvider != null) {

                BDLocation bdLocation = locationProvider.getLocation();
                if (bdLocation != null) {
                   params.append("&location=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
                }

            } else {

                params.append("&location=").append(userInfo.getCurrentUser().longitude).append(",").append(
                        userInfo.getCurrentUser().latitude);
            }
            params.append("&ref=").append(ref);
            // Both branches store into getSingleDataId, so either reply is parsed by
            // parseSingleSearchData into a list and posted as what 11.
            getSingleDataId = httpService.uploadFile(this, new String[] { "usersearch?", params.toString() },
                    "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
        } else {

            // 按距离近的为参数
            params.append("&orderType=").append("1");
            // 最大距离
            params.append("&maxDistance=").append("50000000");
            if (locationProvider != null && locationProvider.getLocation() != null) {

                BDLocation bdLocation = locationProvider.getLocation();
                params.append("&point=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
            } else {

                params.append("&point=").append(userInfo.getCurrentUser().longitude).append(",").append(
                        userInfo.getCurrentUser().latitude);
            }
            params.append("&ref=").append(ref);

            getSingleDataId = httpService.uploadFile(this, new String[] { "usersview?", params.toString() },
                    "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
        }

    }


    /** 是否有权限享受专家搜索服务 */
    public void getIsHaveExpertSearchPermisson() {

        StringBuilder params = new StringBuilder();

        // Sends an empty query; the reply becomes what 11 with true when the returned data has at
        // least one date or gift unit, and false otherwise or on any failure.
        getExpertSearchPermissonId = httpService.uploadFile(this, new String[] { "SearchUserPublishDateNumber?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取推荐网友大列表
     */
    public  void getADData(){
        // Always requests page 1 with mAdPageSize entries of the opposite sex;
        // parseSearchMoreADData filters the reply against the saved registration time.
        StringBuilder params = new StringBuilder();
        // 异性的数据
        if (userInfo.getCurrentUser().sex.equals("1")) {

            params.append("sex=").append("0");
        } else {

            params.append("sex=").append("1");
        }
        //第几页
        params.append("&pageNo=").append(1);
        //每页显示的个数
        params.append("&pageSize=").append(mAdPageSize);

        // Posted as what 61 with the filtered list, or with a null obj when status is not 1.
        getADDataId = httpService.uploadStream(this, new String[] { "justregistuserlist?", params.toString() }, null,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }



    /**
     * 描述：获取动态详情
     * @param tId 动态ID
     * @return void
     */
    public void getDynamicDetail(String tId) {

        // The handler gets what 11 with a DynamicBean read from the reply's details key; obj stays
        // null when status is not 1 or parsing fails.
        StringBuilder param = new StringBuilder();
        param.append("tId=").append(tId);

        getDynamicDetailId = httpService.uploadFile(this, new String[]{"trendsdetails?", param.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }
    /**
     * Both stream callbacks are left empty; these requests are handled through onReponse.
     */
    @Override
    public void onFileDownloaded(Object id, InputStream stream) {

    }

    @Override
    public void onFileReady(Object id, InputStream stream) {

    }

    @Override
    public void onReponse(Object id, String response) {

        // && binds tighter than ||, so the reply is handled when no activity was ever set, or when
        // the activity is still referenced and not finishing; otherwise nothing is sent.
        if (mActivity == null || mActivity.get() != null && !mActivity.get().isFinishing()) {

            // The message is sent below even when the id matches no branch, and what and obj then
            // keep the values the message was obtained with.
            Message msg = uiHandler.obtainMessage();
            // Ids are compared in a fixed order, and the first field equal to id decides the
            // parser and the message code.
            if (lastReqId != null && id.equals(lastReqId)) {
                // 1拍照 的返回结束处理方法
                NearPeopleBean bean = parseDateData(response);
                // Code 11 is shared by the search, single-search, expert-permission,
                // discovery-list and dynamic-detail replies; only the type of obj differs.
                msg.what = 11;
                msg.obj = bean;
            } else if (getSingleDataId != null && getSingleDataId.equals(id)) {
                // 2搜索的网友返回
                List<NearPeopleBean> list = parseSingleSearchData(response);
                msg.what = 11;
                msg.obj = list;
            } else if (likeOtherId != null && likeOtherId.equals(id)) {
                // 3喜欢 的返回结束处理方法
                msg.what = 59;
                msg.obj = parseLikeOrCancelLikeResult(response);
            } else if (likeOtherADId != null && likeOtherADId.equals(id)) {
                // 喜欢站点大广告用户 后接口返回处理
                msg.what = 591;
                msg.obj = parseLikeOrCancelLikeResult(response);
            } else if (cancelLikeOtherId != null && cancelLikeOtherId.equals(id)) {
                // 3取消喜欢 的返回结束处理方法
                msg.what = 59;
                msg.obj = parseLikeOrCancelLikeResult(response);
            } else if (getADDataId != null && getADDataId.equals(id)) {
                //获取广告位消息的返回方法
                try {
                    JSONObject json = new JSONObject(response);

                    // With status 1, obj is the parsed list, which may itself be null; any other
                    // status posts what 61 with a null obj.
                    if (json.has("status") && json.getInt("status") == 1) {
                         List<NearPeopleBean> list = parseSearchMoreADData(response);
                         msg.what = 61;
                         msg.obj = list;
                    }else {
                        msg.what = 61;
                        msg.obj = null;
                    }
                } catch (JSONException e) {
                    // On a parse failure in this branch, what is never set, so the message goes
                    // out with the code it was obtained with.
                    log.error("parse datedetail error : ", e);
                }
            } else if (noFeelForOtherId != null && noFeelForOtherId.equals(id)) {
                // 不感兴趣
                msg.what = 60;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == 1) {

                        msg.obj = true;
                    } else {
                        msg.obj = false;
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                    msg.obj = false;
                }
            } else if (getExpertSearchPermissonId != null && getExpertSearchPermissonId.equals(id)) {
                // 5返回是否有权限进行拍照搜索
                msg.what = 11;
                try {

                    JSONObject json = new JSONObject(response);
                    // 判断返回码
                    if (json.has("status") && json.getInt("status") == 1) {
                        // The counts come from the data key; a date unit or a gift unit alone is
                        // enough to grant the permission.
                        UserDateNumberJsonBean bean = JsonUtils.getObject(response, "data", UserDateNumberJsonBean.class);
                        // 1 只要有约会单元 或者 只要有礼物单元 就可以进行拍照搜索
                        if (bean != null && (bean.getDateNum() > 0 || bean.getGiftNum() > 0)) {

                            msg.obj = true;
                        } else {
                            msg.obj = false;
                        }
                    } else {
                        // 获取失败！
                        log.debug("server error result detail-------->" + json.getString("statusDetail"));
                        msg.obj = false;
                    }
                } catch (Exception e) {
                    msg.obj = false;
                    log.error("parse datedetail error : ", e);
                }
            } else if (badHeadForOtherId != null && badHeadForOtherId.equals(id)) {
                //举报
                msg.what = 67;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == 1) {

                        msg.obj = true;
                    } else {
                        msg.obj = false;
                    }
                } catch (JSONException e) {
                    msg.obj = false;
                    log.error("parse datedetail error : ", e);
                }
            } else if (getUserIsBlackId != null && getUserIsBlackId.equals(id)) {
                //获取用户的拉黑状态
                msg.what = 76;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == 1) {
                        // black is read as an int; a missing key throws and the catch posts 0.
                        msg.obj = json.getInt("black");
                    } else {
                        msg.obj = 0;
                    }
                } catch (JSONException e) {
                    msg.obj = 0;
                    log.error("parse user info error : ", e);
                }
            } else if (getDiscoveryListDataId != null && getDiscoveryListDataId.equals(id)) {
                // 获取发现广场（点市）列表数据
                msg.what = 11;
                DiscoveryListBean bean = null;
                try {
                    // Any fastjson failure leaves bean null, and null is posted as is.
                    bean = JSON.parseObject(response, DiscoveryListBean.class);
                } catch (Exception e) {
                    log.error("parse discovery list error : ", e);
                }
                // Example: for pageNo 2 of totalPage 5, judgeIsHasMoreData sets hasMoreData to
                // true, and on pageNo 5 it becomes false.
                if(bean != null && bean.getStatus() == 1){//获取数据成功之后才判断是否有更多数据
                    bean.judgeIsHasMoreData();
                }else if(bean != null){//否则无更多数据
                    bean.hasMoreData = false;
                }
                msg.obj = bean;
            } else if (getDynamicDetailId != null && getDynamicDetailId.equals(id)) {
                // 获取动态详情
                msg.what = 11;
                try {

                    JSONObject json = new JSONObject(response);
                    // 判断返回码
                    if (json.has("status") && json.getInt("status") == 1) {
                        DynamicBean bean = JsonUtils.getObject(response, "details", DynamicBean.class);
                        msg.obj = bean;
                    }
                } catch (JSONException e) {
                    log.error("parse user info error : ", e);

                }
            }
            uiHandler.sendMessage(msg);
        }
    }

    /*解析拍照返回值*/
    private NearPeopleBean parseDateData(String dataJson) {
        // Returns null unless the reply parses and has status 1; paging totals and the havenew
        // flag go on the returned bean, and this object's fields are left untouched.
        List<NearPeopleBean> listSearch = null;
        NearPeopleBean bean = null;

        try {
            JSONObject json = new JSONObject(dataJson);
            // 判断返回码
            if (json.has("status") && json.getInt("status") == 1) {
                bean = new NearPeopleBean();
                bean.totalPage = JsonUtils.toInt(JsonUtils.getString(json,"totalPage"));
                //总数量
                bean.totalCount = JsonUtils.toInt(JsonUtils.getString(json,"totalCount"));
                //页数
                bean.curPageNum = JsonUtils.toInt(JsonUtils.getString(json,"pageNo"));
                //广告列表新数据 0-否 1-有
                bean.isHaveNewData = JsonUtils.toInt(JsonUtils.getString(json,"havenew"));

                if (json.has("userinfoList")) {

                    listSearch = new ArrayList<NearPeopleBean>();
                    JSONArray array = json.getJSONArray("userinfoList");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject item = array.getJSONObject(i);
                        String nickName = JsonUtils.getString(item, "nickName");
                        // An empty nickname becomes a single space, so the entry is kept rather
                        // than dropped, unlike in parseSingleSearchData.
                        if(StringUtils.isEmpty(nickName)){
                            nickName = " ";
                        }
                        NearPeopleBean dataTemp = new NearPeopleBean();
                        dataTemp.uid = JsonUtils.getString(item, "uid");
                        dataTemp.userName = JsonUtils.getString(item, "userName");
                        dataTemp.nickName = nickName;
                        dataTemp.headUrl = JsonUtils.getString(item, "avatar");
                        dataTemp.sex = JsonUtils.getString(item, "sex");
                        String tmpOnline = JsonUtils.getString(item, "onLine");
                        dataTemp.online = JsonUtils.toInt(tmpOnline);
                        dataTemp.shortNote = JsonUtils.getString(item, "shortNote");
                        dataTemp.lat = JsonUtils.getString(item, "lat");
                        dataTemp.lng = JsonUtils.getString(item, "lng");
                        dataTemp.distance = JsonUtils.getString(item, "distance");
                        int tmp = JsonUtils.getInt(item, "relation");
                        // Relation 1 or 3 counts as liked; every other value does not.
                        if (tmp == 1 || tmp == 3) {
                            dataTemp.isLike = true;
                        } else {
                            dataTemp.isLike = false;
                        }
                        dataTemp.photoCount = JsonUtils.getInt(item, "photoCount");
                        listSearch.add(dataTemp);
                    }

                }

                // An empty or absent userinfoList leaves the bean without search data, rather than
                // giving it an empty list.
                if (listSearch != null && listSearch.size() > 0) {

                    bean.setSearchData(listSearch);
                }

            } else {
                bean = null;

            }
        } catch (JSONException e) {
            log.error("parse date search", e);
        }
        return bean;
    }

    /* 解析网友基本信息 */
    private List<NearPeopleBean> parseSingleSearchData(String data) {

        // Never returns null: on a bad status or a parse error the list is simply empty.
        List<NearPeopleBean> listTemp = new ArrayList<NearPeopleBean>();
        try {
            JSONObject dataJson = new JSONObject(data);
            // 判断返回码
            if (dataJson.has("status") && dataJson.getInt("status") == 1) {
                // Unlike parseDateData, the totals are written to this object's fields, so the
                // next request built from curPageNum uses the server's pageNo; getInt throws on a
                // missing key, which abandons the whole list.
                totalPage = dataJson.getInt("totalPage");
                totalCount = dataJson.getInt("totalCount");
                curPageNum = dataJson.getInt("pageNo");
                // 广告列表新数据 0-否 1-有
                isHaveNewData = JsonUtils.toInt(JsonUtils.getString(dataJson,"havenew"));
                if (dataJson.has("userinfoList")) {
                    JSONArray array = dataJson.getJSONArray("userinfoList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String nickName = JsonUtils.getString(item, "nickName");
                        String headUrl = JsonUtils.getString(item, "avatar");
                        // Entries without a nickname or avatar are skipped, so the list can be
                        // shorter than the page.
                        if (StringUtils.isEmpty(nickName) || StringUtils.isEmpty(headUrl)) {
                            continue;
                        }
                        NearPeopleBean dataTemp = new NearPeopleBean();
                        dataTemp.uid = JsonUtils.getString(item, "uid");
                        dataTemp.userName = JsonUtils.getString(item, "userName");
                        dataTemp.nickName = nickName;
                        dataTemp.headUrl = headUrl;
                        int type = JsonUtils.getInt(item, "userType");
                        // userType 1 replaces the extension with _290.jpg, so a/b.png becomes
                        // a/b_290.jpg; other types cut the extension and the two characters before
                        // the dot, so a/b_m.png becomes a/b_d.jpg.
                        if (type == 1){
                            dataTemp.headUrl = headUrl.substring(0, headUrl.lastIndexOf("."))
                                    .concat("_290.jpg");
                        }else{
                            dataTemp.headUrl = headUrl.substring(0, headUrl.lastIndexOf(".")-2)
                                    .concat("_d.jpg");
                        }
                        dataTemp.sex = JsonUtils.getString(item, "sex");
                        dataTemp.age = JsonUtils.toInt(JsonUtils.getString(item, "age"));
                        dataTemp.distance = JsonUtils.getString(item, "distance");
                        String tmpOnline = JsonUtils.getString(item, "onLine");
                        dataTemp.online = JsonUtils.toInt(tmpOnline);
                        dataTemp.shortNote = JsonUtils.getString(item, "shortNote");
                        dataTemp.lat = JsonUtils.getString(item, "lat");
                        dataTemp.lng = JsonUtils.getString(item, "lng");
                        String tmp = JsonUtils.getString(item, "marriage");// 婚姻情况
                        // A missing marriage value is shown as the localized not-filled text.
                        if (tmp == null) {
                            tmp = context.getString(R.string.text_not_fill);
                        }
                        dataTemp.marriage = tmp;
                        dataTemp.friendAim = JsonUtils.toInt(JsonUtils.getString(item, "friendAim"));// 交友目的
                        dataTemp.workIndex = JsonUtils.getString(item, "work");// 职业
                        int tmpInt = JsonUtils.getInt(item, "relation");
                        if (tmpInt == 1 || tmpInt == 3) {
                            dataTemp.isLike = true;
                        } else {
                            dataTemp.isLike = false;
                        }
                        /* 现居地址 */
                        dataTemp.location_city_id = JsonUtils.getString(item, "location_city_id");
                        dataTemp.location_city_name = JsonUtils.getString(item, "location_city_name");
                        dataTemp.location_province_id = JsonUtils.getString(item, "location_province_id");

                        // 照片数量
                        dataTemp.photoCount = JsonUtils.getInt(item, "photoCount");

                        listTemp.add(dataTemp);
                    }
                }

            }
        } catch (JSONException e) {
            log.error("parse date search", e);
        }
        return listTemp;
    }

    /*喜欢 或取消喜欢 结果转化*/
    private LikeOrCancelLikeBean parseLikeOrCancelLikeResult(String data) {

        // Returns a fresh bean even when status is absent or unknown, with its fields left at
        // their defaults; only a parse error returns null.
        LikeOrCancelLikeBean bean = new LikeOrCancelLikeBean();
        try {
            JSONObject dataJson = new JSONObject(data);
            // 判断返回码
            if (dataJson.has("status")) {
                // Status 1 takes relation from the reply and sets black to 0; 119 and 120 set
                // relation to -1, with black 1 and 2 respectively.
                switch (dataJson.getInt("status")) {
                    case 1:
                        bean.relation = dataJson.getInt("relation");
                        bean.black = 0;
                        break;
                    case 119:
                        bean.relation = -1;
                        bean.black = 1;
                        break;
                    case 120:
                        bean.relation = -1;
                        bean.black = 2;
                        break;

                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            bean = null;
            log.error("parse datedetail error : ", e);
        }

        return bean;
    }

    /*解析推荐网友（大广告位）列表*/
    private List<NearPeopleBean> parseSearchMoreADData(String data) {

        // Null when status is not 1 or userinfoList is absent; otherwise the list of recommended
        // users newer than the saved registration time.
        List<NearPeopleBean> listTemp = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            // 判断返回码
            if (dataJson.has("status") && dataJson.getInt("status") == 1) {

                if (dataJson.has("userinfoList")){

                    listTemp = new ArrayList<NearPeopleBean>();
                    JSONArray array = dataJson.getJSONArray("userinfoList");
                    SharedPreferences preAd = PreferenceManager.getDefaultSharedPreferences(context);
                    // registTime in the default shared preferences stores the newest registration
                    // time kept on a previous call; if it is absent or cannot be parsed,
                    // saveTimeLong stays 0 and the time filter below is off.
                    String ADTime = preAd.getString("registTime", null);
                    long saveTimeLong = 0;
                    if (StringUtils.isNotEmpty(ADTime)){
                        try {
                            saveTimeLong = DateUtil.parseMillis(ADTime );
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String str = JsonUtils.getString(item, "registTime");
                        if (StringUtils.isNotEmpty(str)){
                            // With a saved time, earlier entries are skipped and the first entry
                            // equal to it ends the scan and returns what was collected; for
                            // example, a saved 10:00 with entries 11:00, 10:30, 10:00, 09:00 keeps
                            // 11:00 and 10:30 and stops at 10:00.
                            if (saveTimeLong != 0) {
                                // 早于已保存的注册时间则跳过，相同则结束
                                try {
                                    long curentTIme = DateUtil.parseMillis(str);
                                    if (curentTIme < saveTimeLong) {
                                        continue;
                                    }else if(curentTIme == saveTimeLong){
                                        return listTemp;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only the entry at index 0 updates the saved time, and only when it
                            // has a registTime and was neither skipped nor returned on; in the
                            // example, the saved time becomes 11:00.
                            if (i == 0){
                                SharedPreferences.Editor preAdEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                preAdEditor.putString("registTime", str);
                                preAdEditor.commit();
                            }
                        }
                        String nickName = JsonUtils.getString(item, "nickName");
                        String headUrl = JsonUtils.getString(item, "avatar");
                        // Entries missing an avatar or nickname are dropped after the time check,
                        // so such an entry at index 0 can still move the saved time.
                        if (StringUtils.isEmpty(headUrl) || StringUtils.isEmpty(nickName)) {
                            continue;
                        }
                        NearPeopleBean dataTemp = new NearPeopleBean();
                        dataTemp.uid = JsonUtils.getString(item, "uid");
                        dataTemp.nickName = nickName;
                        dataTemp.headUrl = headUrl;
                        int tmpInt = JsonUtils.getInt(item, "relation");
                        if (tmpInt == 1 || tmpInt == 3) {
                            dataTemp.isLike = true;
                        } else {
                            dataTemp.isLike = false;
                        }

                        listTemp.add(dataTemp);
                    }
                }
            }
        } catch (JSONException e) {
            log.error("parse date search", e);
        }
        return listTemp;
    }

    /**
     * 描述：设置所属界面
     * @param activity
     */
    public void setActivity(final Activity activity) {

        // Once the activity is collected or finishing, onReponse sends nothing.
        mActivity = new WeakReference<Activity>(activity);
    }

    /** 设拍照或搜索的参数 */
    public void setCondition(String condition) {

        // Read by getDefaultDataByUserSearch and getSearchSingleData, where a non-empty value also
        // switches getSearchSingleData to the usersearch endpoint.
        this.condition = condition;
    }


    /**
     * 描述：设置界面消息处理器
     * @param uiHandler
     */
    public void setUiHandler(Handler uiHandler) {

        this.uiHandler = uiHandler;
    }

    /** 设拍照或搜索的参数页码 */
    public void setCurPageNum(int curPageNum) {
        // Sent as pageNo on the next user search; parseSingleSearchData may overwrite it with the
        // server's page.
        this.curPageNum = curPageNum;
    }


    /** 拍照的搜索需要的外网相关参数 */
    public void setBottomLeft(GeoPoint bottomLeft) {

        this.bottomLeft = bottomLeft;
    }

    /** 拍照的搜索需要的外网相关参数 */
    public void setTopRight(GeoPoint topRight) {

        this.topRight = topRight;
    }

    /** 拍照的搜索需要的外网相关参数 */
    public void setGp(GeoPoint gp) {

        this.gp = gp;
    }

    public void setRef(String ref) {
        // Sent as the ref parameter on the user search requests; it defaults to "1".
        this.ref = ref;
    }
}

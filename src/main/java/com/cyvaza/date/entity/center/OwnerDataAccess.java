/*
 * Wraps the profile, date, review, photo and chat calls of the app's HTTP service and turns their
 * replies into objects for the screen. Each public request method builds a query string or
 * parameter map, starts the call through getHttpService() and keeps the returned request id in a
 * field of its own. Replies come back through onReponse, which matches the id against those
 * fields, parses the body, clears the field and, for most kinds, posts the result to the Handler
 * given by setUiHandler. setUiHandler must be called before replies arrive, and conditionMap must
 * be set before the submit methods run. Several parsers also write counts into static fields of
 * the two profile fragments.
 */
package com.cyvaza.date.entity.center;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.cyvaza.date.activity.center.OwnerProfileFragment;
import com.cyvaza.date.activity.center.otherhome.OtherProfileFragment;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.release.DateDetailInfo;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.DateFinishListBean;
import com.cyvaza.date.entity.center.datelist.DateRespondBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for both kinds of call it starts: image streams opened through the file
 * service land in onFileDownloaded and onFileReady, and data requests answered by the HTTP engine
 * land in onReponse.
 */
public class OwnerDataAccess implements ResultCallback, ResponseListener {

    /**
     * Sent as the third element of the argument array in both upload methods, next to the endpoint
     * and the query string.
     */
    private static final String MIME_TYPE_IMAGE_PNG = "image/png";
    private LogSink log = LoggerFactory.getLogger(getClass());
    /**
     * Held weakly so that this object does not keep the screen alive. onReponse drops a reply when
     * the referenced activity has been collected or is finishing; while setActivity has never been
     * called, replies are always handled.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Maps the integer ids of edited form fields to their cells; read only by submitBaseUserInfo
     * and submitMoreUserInfo, which dereference it without a null check, so setConditionMap must
     * run first.
     */
    protected Map<Integer, OptionCell> conditionMap;
    private Context context;
    /**
     * Chooses which fragment's static field receives the photo count in parsePhotoJson:
     * OwnerProfileFragment when true, OtherProfileFragment otherwise.
     */
    private boolean mIsOwner = false;
    /**
     * pageSize and pageNum are sent by getEvaluationListData and getMyOrderList(String); pages and
     * curPage below are overwritten from replies and read back through getPages and getCurPage.
     */
    private int pageSize = 30;
    private int pageNum = 1;
    private int pages = 1;
    private int curPage = 1;

    /**
     * Used here only to open image streams while parsing date details, with this object as the
     * callback.
     */
    private HttpRequestManager fileService; // 文件访问管理器
    private UserManager userInfoManager; // 用户信息管理类

    /**
     * Null until setUiHandler is called; any reply that arrives while it is null is parsed by
     * nothing and silently dropped.
     */
    private Handler uiHandler; // 与界面交互的重要控件

    /**
     * Each of these fields holds the id of the one outstanding request of its kind and is set back
     * to null when that reply is handled. Calling the same request method again before the reply
     * arrives overwrites the id, so the earlier reply then matches no branch in onReponse.
     */
    private Object getUserInfoId;
    private Object addEvaluationId;// 添加评价
    private Object updateUserInfoId;
    private Object getUserPhotosId;
    private Object setPhotoHeadId;// 设置头像
    private Object likeDynamicId;// 点赞
    private Object deleteDynamicId;// 删除动态
    private Object getUsersInfoId;
    private Object deletePhotoId;// 删除相片
    private Object getMyOrderListId;// 获取自己的所有的订单列表
    private Object getClassifyDateId;// 获取自己的所有的约会和礼物
    private Object getSponsorDatesId;// 获取对方发起的约会和礼物列表
    private Object getMySponsorDateId;// 获取自己发起的第一条约会
    private Object getOtherSponsorDateId;// 获取对方的数据
    private Object requestAskPhotoId;
    private Object messageImageScreenshotId;
    private Object getOtherFnishDateId;// 获取对方已完成的约会
    private Object getUserPhotosForPhotoWallId;// 重新获取照片,照片墙的
    private Object msgReadedId;
    private Object getUserInfoCompletePercentId;// 获取个人信息的完成度
    private Object getMyFnishDateId;
    private Object defriendId;// 屏蔽的id
    private Object getBlackRelationId;// 黑名单id
    private Object uploadFileId;
    private Object uploadFileForResendId;// 通过网络重新上传的id
    private Object delImgMsgId;// 删除聊天图片的id
    private Object getUserAvatarId;// 获取用户头像的id
    private Object delEvaluationId;// 删除点评
    private Object getEvaluationDetailId;// 获取点评详情
    private Object getEvaluationListId;// 获取点评列表
    private Object getDynamicDetailUserLikeListId;// 获取动态点赞用户列表

    /**
     * The file service and account manager are taken once from the ServiceManager instance for
     * this context; the HTTP engine, by contrast, is looked up again on every request through
     * getHttpService.
     */
    public OwnerDataAccess(Context ctx) {
        this.context = ctx;
        this.fileService = ServiceManager.getInstance(ctx).getFileStorage();
        this.userInfoManager = ServiceManager.getInstance(ctx).getAccountManager();
    }

    /**
     * Copies the store and location fields of an activeinfo object into the date, and when a
     * picture address is present starts fetching it through the file service with this object as
     * callback, where the stream callbacks do nothing with the data.
     */
    private void parseActiveInfo(DateDetailInfo dateDetailInfo, JSONObject activeinfo) {
        dateDetailInfo.activeId = JsonUtils.getString(activeinfo, "a_id");
        dateDetailInfo.activeName = JsonUtils.getString(activeinfo, "a_name");
        dateDetailInfo.actType = JsonUtils.getString(activeinfo, "a_type");
        dateDetailInfo.storePic = JsonUtils.getString(activeinfo, "pic");
        if (dateDetailInfo.storePic != null) {
            this.fileService.openStream(dateDetailInfo.storePic, this, "REQUEST_TYPE_DIRECT");
        }
        dateDetailInfo.storeId = JsonUtils.getString(activeinfo, "storeid");
        dateDetailInfo.provinceId = JsonUtils.getString(activeinfo, "p_id");
        dateDetailInfo.cityId = JsonUtils.getString(activeinfo, "c_id");
        dateDetailInfo.regionId = JsonUtils.getString(activeinfo, "r_id");
        dateDetailInfo.storeAddress = JsonUtils.getString(activeinfo, "addr");
        dateDetailInfo.tel = JsonUtils.getString(activeinfo, "tel");
    }

    // 本人或者别人。分类解析
    private List<OwnerDateBean> parseClassifyDate(String dateData) {
        // Parses a paged list of dates from the reply's "data" object into beans, one per element
        // of "detail", each carrying its own list of responders. Besides returning the list it
        // overwrites the shared pages and curPage fields and a static counter on
        // OwnerProfileFragment.
        List<OwnerDateBean> dateLists = new ArrayList<OwnerDateBean>();
        try {
            JSONObject dateObj = new JSONObject(dateData);
            JSONObject dataObject = JsonUtils.getNestedObject(dateObj, "data");
            if (dataObject != null) {
                // pages and curPage are replaced on every call, so the values read through
                // getPages and getCurPage always belong to the most recent reply parsed here or by
                // the review handlers in onReponse.
                pages = JsonUtils.getInt(dataObject, "pages"); // 得到数据的页数
                // The total record count from the reply is stored in
                // OwnerProfileFragment.ownerDateListType, a static shared by every instance.
                OwnerProfileFragment.ownerDateListType = JsonUtils.getInt(dataObject, "records");// 解析出数据的个数
                curPage = JsonUtils.getInt(dataObject, "curPage");
                JSONArray detailInfos = JsonUtils.getJsonArray(dataObject, "detail");
                if (detailInfos != null) {
                    for (int i = 0; i < detailInfos.length(); i++) {
                        // 明细对象
                        OwnerDateBean dateBean = new OwnerDateBean();
                        JSONObject detail = JsonUtils.getObjectAt(detailInfos, i);
                        dateBean.setNeedThanks(JsonUtils.getString(detail, "need_thanks"));
                        dateBean.setPubUidAvatar(JsonUtils.getString(detail, "pub_uid_avatar"));
                        dateBean.setDateId(JsonUtils.getString(detail, "date_id"));
                        dateBean.setGoodsName(JsonUtils.getString(detail, "goods_name"));
                        dateBean.setCanChat(JsonUtils.getString(detail, "can_chat"));
                        dateBean.setDateSubType(JsonUtils.getString(detail, "date_sub_type"));
                        dateBean.setDateType(JsonUtils.getString(detail, "date_type"));
                        dateBean.setGoodsPic(JsonUtils.getString(detail, "goods_pic"));
                        dateBean.setDatePrice(JsonUtils.getString(detail, "date_price"));
                        dateBean.setHasThanks(JsonUtils.getString(detail, "has_thanks"));
                        dateBean.setGoodsId(JsonUtils.getString(detail, "goods_id"));
                        dateBean.setGoodsType(JsonUtils.getString(detail, "goods_type"));
                        dateBean.setPubUidSex(JsonUtils.getString(detail, "pub_uid_sex"));
                        dateBean.setPubUid(JsonUtils.getString(detail, "pub_uid"));
                        dateBean.setDateTime(JsonUtils.getString(detail, "date_time"));

                        // 解析响应者
                        List<DateRespondBean> dateRespondLists = new ArrayList<DateRespondBean>();
                        // Responders are read from the "responds" array of each detail and reduced
                        // to uid, sex and avatar.
                        JSONArray dateResponds = JsonUtils.getJsonArray(detail, "responds");
                        for (int j = 0; j < dateResponds.length(); j++) {
                            JSONObject respondsBeanDetail = JsonUtils.getObjectAt(dateResponds, j);
                            DateRespondBean dateRespondBean = new DateRespondBean();
                            dateRespondBean.setUid(JsonUtils.getString(respondsBeanDetail, "uid"));
                            dateRespondBean.setSex(JsonUtils.getString(respondsBeanDetail, "sex"));
                            dateRespondBean.setAvatar(JsonUtils.getString(respondsBeanDetail, "avatar"));
                            dateRespondLists.add(dateRespondBean);
                        }
                        dateBean.setResponsds(dateRespondLists);
                        dateLists.add(dateBean);
                    }
                }
            }
        } catch (JSONException e) {
            log.error("parse classify date ", e);
        }
        // When the body fails to parse, the error is logged and the beans built before the failure
        // are still returned; an unparsable body from the start gives an empty list, never null.
        return dateLists;
    }

    /**
     * Builds one DateDetailInfo per element of the array, filling meeting or gift fields,
     * publisher, store and responders in that order.
     */
    private List<DateDetailInfo> parseDateDetail(JSONArray detailArray) {
        List<DateDetailInfo> dateArray = new ArrayList<DateDetailInfo>();
        try {
            DateDetailInfo dateDetailInfo = null;
            JSONObject obj = null;
            for (int i = 0; i < detailArray.length(); i++) {
                dateDetailInfo = new DateDetailInfo();
                obj = detailArray.getJSONObject(i);
                // type and subtype arrive as strings and are converted with JsonUtils.parseInt
                // before the branch below tests them.
                dateDetailInfo.type = JsonUtils.parseInt(JsonUtils.getString(obj, "type"));
                dateDetailInfo.subtype = JsonUtils.parseInt(JsonUtils.getString(obj, "subtype"));
                // Type 0 is read as a meeting from "meetinginfo"; every other type, for example a
                // type of 1, is read as a gift from "giftinfo".
                if (dateDetailInfo.type == 0) {
                    parseMeetingInfo(dateDetailInfo, obj.getJSONObject("meetinginfo"));
                } else {
                    parseGiftInfo(dateDetailInfo, obj.getJSONObject("giftinfo"));
                }
                // 解析发布者的信息
                JSONObject publishinfo = obj.getJSONObject("publishinfo");
                parsePublishInfo(dateDetailInfo, publishinfo);
                JSONObject activeinfo = obj.getJSONObject("activeinfo");
                parseActiveInfo(dateDetailInfo, activeinfo);
                JSONArray responeds = obj.getJSONArray("responeds");
                parseResponedsInfo(dateDetailInfo, responeds);

                dateArray.add(dateDetailInfo);
            }
        } catch (Exception e) {
            // Any failure, including a missing nested object, stops parsing at that element; the
            // list keeps the entries completed before it, since each is added only after all of
            // its parts are read.
            log.error("parseOwnerDate error : ", e);
        }

        return dateArray;
    }

    /**
     * Returns true only when the reply has a "status" of 1; a missing status, any other value or a
     * body that does not parse all give false.
     */
    private boolean parseDefriendResult(String dataString) {
        try {
            JSONObject object = new JSONObject(dataString);
            if (object.has("status") && (object.getInt("status") == 1))
                return true;
        } catch (JSONException e) {
            log.error("parse user info error : ", e);
        }
        return false;
    }

    /**
     * Same rule as the block-user result: true only for a "status" of 1, false for anything else
     * including malformed JSON.
     */
    private boolean parseDeleteDynamicResult(String dataString) {
        try {
            JSONObject object = new JSONObject(dataString);
            if (object.has("status") && (object.getInt("status") == 1))
                return true;
        } catch (JSONException e) {
            log.error("parse user info error : ", e);
        }
        return false;
    }

    /**
     * Writes price, declaration, finish time, both status codes and the sex limit into the same
     * fields the meeting parser uses, so callers can read those alike; the id goes to goodsId
     * instead of dateId.
     */
    private void parseGiftInfo(DateDetailInfo dateDetailInfo, JSONObject giftinfo) {
        dateDetailInfo.goodsId = JsonUtils.getString(giftinfo, "g_id");
        dateDetailInfo.price = JsonUtils.getString(giftinfo, "price");
        dateDetailInfo.finishTime = JsonUtils.getString(giftinfo, "m_finishtime");
        dateDetailInfo.declaration = JsonUtils.getString(giftinfo, "decl");
        dateDetailInfo.meetingStatus = JsonUtils.parseInt(JsonUtils.getString(giftinfo, "m_stat"));
        dateDetailInfo.status = JsonUtils.parseInt(JsonUtils.getString(giftinfo, "sub_stat"));
        dateDetailInfo.sexLimit = JsonUtils.getString(giftinfo, "sexlimit");
    }

    /**
     * Fills the meeting fields of the date, including its id in dateId, time, money and pay way;
     * the two status strings are converted to ints.
     */
    private void parseMeetingInfo(DateDetailInfo dateDetailInfo, JSONObject meetinginfo) {
        dateDetailInfo.dateId = JsonUtils.getString(meetinginfo, "m_id");
        dateDetailInfo.subject = JsonUtils.getString(meetinginfo, "subject");
        dateDetailInfo.declaration = JsonUtils.getString(meetinginfo, "decl");
        dateDetailInfo.price = JsonUtils.getString(meetinginfo, "price");
        dateDetailInfo.meetingTime = JsonUtils.getString(meetinginfo, "m_time");
        dateDetailInfo.money = JsonUtils.getString(meetinginfo, "money");
        dateDetailInfo.payWay = JsonUtils.getString(meetinginfo, "payway");
        dateDetailInfo.meetingStatus = JsonUtils.parseInt(JsonUtils.getString(meetinginfo, "m_stat"));
        dateDetailInfo.status = JsonUtils.parseInt(JsonUtils.getString(meetinginfo, "sub_stat"));
        dateDetailInfo.sexLimit = JsonUtils.getString(meetinginfo, "sexlimit");

    }

    /**
     * Returns null unless the reply's status is 1. Otherwise the summary counts come from the top
     * level of the reply and the dates themselves from its "detail" array.
     */
    private DateDetailInfo parseMyDatesAndGift(String dataString) {
        DateDetailInfo dateDetailInfo = null;
        try {
            JSONObject myJsonObject = new JSONObject(dataString);
            if (myJsonObject.has("status") && (myJsonObject.getInt("status") == 1)) {

                dateDetailInfo = new DateDetailInfo();

                dateDetailInfo.involveNum = JsonUtils.parseInt(JsonUtils.getString(myJsonObject, "involveNum"));
                dateDetailInfo.publishNum = JsonUtils.parseInt(JsonUtils.getString(myJsonObject, "pulishNum"));
                dateDetailInfo.finishNum = JsonUtils.parseInt(JsonUtils.getString(myJsonObject, "finishNum"));
                dateDetailInfo.overNum = JsonUtils.parseInt(JsonUtils.getString(myJsonObject, "overNum"));
                // All five counters are read as strings and converted with JsonUtils.parseInt
                // rather than read as numbers directly.
                dateDetailInfo.totalCount = JsonUtils.parseInt(JsonUtils.getString(myJsonObject, "count"));

                // If "detail" is missing, getJSONArray throws after the object has been created,
                // so the caller receives the counts without a detail list rather than null.
                dateDetailInfo.setDetailList(parseDateDetail(myJsonObject.getJSONArray("detail")));
            }

        } catch (JSONException e) {
            log.error("parse usercenter_showmyorderlist : ", e);
        }

        return dateDetailInfo;
    }

    /**
     * Returns only the first element of the reply's "date" array as a bean, or null when the array
     * is missing or empty.
     */
    private OwnerDateBean parseOtherFirstDate(String dataString, int flag) {
        OwnerDateBean firstDate = null;
        try {
            JSONObject other = new JSONObject(dataString);
            JSONArray datearray = JsonUtils.getJsonArray(other, "date");
            if (datearray != null && datearray.length() > 0) {
                // The static count is set to the full array length here, only when at least one
                // date exists; onReponse resets it to 0 in the empty case.
                OtherProfileFragment.sponsorDateCount = datearray.length();
                OwnerDateBean dateBean = new OwnerDateBean();
                // The flag is stored as the date's status; the only call in this class passes 1.
                dateBean.setDateStatus(flag);
                JSONObject detail = JsonUtils.getObjectAt(datearray, 0);
                dateBean.setNeedThanks(JsonUtils.getString(detail, "need_thanks"));
                dateBean.setPubUidAvatar(JsonUtils.getString(detail, "pub_uid_avatar"));
                dateBean.setDateId(JsonUtils.getString(detail, "date_id"));
                dateBean.setGoodsName(JsonUtils.getString(detail, "goods_name"));
                dateBean.setCanChat(JsonUtils.getString(detail, "can_chat"));
                dateBean.setDateSubType(JsonUtils.getString(detail, "date_sub_type"));
                dateBean.setDateType(JsonUtils.getString(detail, "date_type"));
                dateBean.setGoodsPic(JsonUtils.getString(detail, "goods_pic"));
                dateBean.setDatePrice(JsonUtils.getString(detail, "date_price"));
                dateBean.setHasThanks(JsonUtils.getString(detail, "has_thanks"));
                dateBean.setGoodsId(JsonUtils.getString(detail, "goods_id"));
                dateBean.setGoodsType(JsonUtils.getString(detail, "goods_type"));
                dateBean.setPubUidSex(JsonUtils.getString(detail, "pub_uid_sex"));
                dateBean.setPubUid(JsonUtils.getString(detail, "pub_uid"));
                dateBean.setDateTime(JsonUtils.getString(detail, "date_time"));

                // 解析响应者
                List<DateRespondBean> dateRespondLists = new ArrayList<DateRespondBean>();
                // Responders of the first date are copied in the same reduced form as in the list
                // parsers.
                JSONArray dateResponds = JsonUtils.getJsonArray(detail, "responds");
                for (int j = 0; j < dateResponds.length(); j++) {
                    JSONObject respondsBeanDetail = JsonUtils.getObjectAt(dateResponds, j);
                    DateRespondBean dateRespondBean = new DateRespondBean();
                    dateRespondBean.setUid(JsonUtils.getString(respondsBeanDetail, "uid"));
                    dateRespondBean.setSex(JsonUtils.getString(respondsBeanDetail, "sex"));
                    dateRespondBean.setAvatar(JsonUtils.getString(respondsBeanDetail, "avatar"));
                    dateRespondLists.add(dateRespondBean);
                }
                dateBean.setResponsds(dateRespondLists);
                firstDate = dateBean;
            }

        } catch (JSONException e) {
            log.error("parse classify date ", e);
        }

        return firstDate;

    }

    /**
     * Copies the publisher's identity, age, city and income into the date and, when an avatar
     * address is present, starts fetching it through the file service.
     */
    private void parsePublishInfo(DateDetailInfo dateDetailInfo, JSONObject publishinfo) {
        dateDetailInfo.uid = JsonUtils.getString(publishinfo, "uid");
        dateDetailInfo.sex = JsonUtils.getString(publishinfo, "sex");
        dateDetailInfo.nickName = JsonUtils.getString(publishinfo, "nickName");

        dateDetailInfo.avatarUrl = JsonUtils.getString(publishinfo, "avatar");
        if (dateDetailInfo.avatarUrl != null) {
            this.fileService.openStream(dateDetailInfo.avatarUrl, this, "REQUEST_TYPE_DIRECT");
        }

        dateDetailInfo.age = JsonUtils.parseInt(JsonUtils.getString(publishinfo, "age"));
        dateDetailInfo.cityName = JsonUtils.getString(publishinfo, "location_city_name");
        dateDetailInfo.income = JsonUtils.getString(publishinfo, "income");

    }

    /**
     * Turns each element of the responders array into a DateDetailInfo holding only the response
     * id and the responder's uid, nickname, sex and avatar, starting an avatar fetch for each one
     * that has an address.
     */
    private void parseResponedsInfo(DateDetailInfo dateDetailInfo, JSONArray responeds) {
        List<DateDetailInfo> responders = new ArrayList<DateDetailInfo>();
        try {
            DateDetailInfo responder = null;
            JSONObject object = null;

            for (int i = 0; i < responeds.length(); i++) {
                object = responeds.getJSONObject(i);
                responder = new DateDetailInfo();
                // Each element must contain a "userinfo" object; getJSONObject throws when it is
                // absent, which ends the whole loop.
                responder.rid = JsonUtils.getString(object, "rid");

                JSONObject responderUserInfo = object.getJSONObject("userinfo");
                responder.uid = JsonUtils.getString(responderUserInfo, "uid");
                responder.nickName = JsonUtils.getString(responderUserInfo, "nickName");
                responder.sex = JsonUtils.getString(responderUserInfo, "sex");

                responder.avatarUrl = JsonUtils.getString(responderUserInfo, "avatar");
                if (responder.avatarUrl != null) {
                    this.fileService.openStream(responder.avatarUrl, this, "REQUEST_TYPE_DIRECT");
                }

                responders.add(responder);
            }
            // The count and list are stored only after every responder has been read; on any
            // failure both stay as they were on the date.
            dateDetailInfo.responseCount = responders.size();
            dateDetailInfo.setResponders(responders);
        } catch (Exception e) {
            log.error("parseResponedsInfo error ", e);
        }

    }

    /**
     * Builds the full list of published dates from the reply's top-level "date" array, with the
     * same bean fields and responder handling as parseClassifyDate, but reads no paging data and
     * touches no shared counters.
     */
    private List<OwnerDateBean> parseSponsorDates(String sponsorData) {
        List<OwnerDateBean> dateLists = new ArrayList<OwnerDateBean>();
        try {
            JSONObject dateObj = new JSONObject(sponsorData);
            JSONArray dataArray = JsonUtils.getJsonArray(dateObj, "date");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    OwnerDateBean dateBean = new OwnerDateBean();
                    JSONObject detail = JsonUtils.getObjectAt(dataArray, i);
                    dateBean.setNeedThanks(JsonUtils.getString(detail, "need_thanks"));
                    dateBean.setPubUidAvatar(JsonUtils.getString(detail, "pub_uid_avatar"));
                    dateBean.setDateId(JsonUtils.getString(detail, "date_id"));
                    dateBean.setGoodsName(JsonUtils.getString(detail, "goods_name"));
                    dateBean.setCanChat(JsonUtils.getString(detail, "can_chat"));
                    dateBean.setDateSubType(JsonUtils.getString(detail, "date_sub_type"));
                    dateBean.setDateType(JsonUtils.getString(detail, "date_type"));
                    dateBean.setGoodsPic(JsonUtils.getString(detail, "goods_pic"));
                    dateBean.setDatePrice(JsonUtils.getString(detail, "date_price"));
                    dateBean.setHasThanks(JsonUtils.getString(detail, "has_thanks"));
                    dateBean.setGoodsId(JsonUtils.getString(detail, "goods_id"));
                    dateBean.setGoodsType(JsonUtils.getString(detail, "goods_type"));
                    dateBean.setPubUidSex(JsonUtils.getString(detail, "pub_uid_sex"));
                    dateBean.setPubUid(JsonUtils.getString(detail, "pub_uid"));
                    dateBean.setDateTime(JsonUtils.getString(detail, "date_time"));

                    // 解析响应者
                    List<DateRespondBean> dateRespondLists = new ArrayList<DateRespondBean>();
                    JSONArray dateResponds = JsonUtils.getJsonArray(detail, "responds");
                    for (int j = 0; j < dateResponds.length(); j++) {
                        JSONObject respondsBeanDetail = JsonUtils.getObjectAt(dateResponds, j);
                        DateRespondBean dateRespondBean = new DateRespondBean();
                        dateRespondBean.setUid(JsonUtils.getString(respondsBeanDetail, "uid"));
                        dateRespondBean.setSex(JsonUtils.getString(respondsBeanDetail, "sex"));
                        dateRespondBean.setAvatar(JsonUtils.getString(respondsBeanDetail, "avatar"));
                        dateRespondLists.add(dateRespondBean);
                    }
                    dateBean.setResponsds(dateRespondLists);
                    // Every element is kept, in reply order; a missing "date" array yields an
                    // empty list.
                    dateLists.add(dateBean);
                }
            }
        } catch (JSONException e) {
            log.error("parse classify date ", e);
        }
        return dateLists;
    }

    /**
     * Always returns a UserInfo, never null: it is empty when the status is not 1 and partly
     * filled when parsing stops early at a missing key.
     */
    private UserInfo parseUserInfo(String userInfoString) {
        UserInfo user = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(userInfoString);
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                JSONObject userinfo = jsonObject.getJSONObject("userinfo");

                // isLiked and relation sit at the top level of the reply, not inside "userinfo";
                // getBoolean and getInt throw when a key is absent, which leaves every later field
                // unfilled.
                user.isLiked = jsonObject.getBoolean("isLiked");// 我是否点过他关注
                user.relation = jsonObject.getInt("relation");
                user.userId = JsonUtils.getString(userinfo, "uid");
                user.userName = JsonUtils.getString(userinfo, "userName");
                user.nickName = JsonUtils.getString(userinfo, "nickName");
                user.sex = JsonUtils.getString(userinfo, "sex");
                user.age = JsonUtils.parseInt(JsonUtils.getString(userinfo, "age"));
                user.onLine = JsonUtils.parseInt(JsonUtils.getString(userinfo, "onLine"));
                user.distance = JsonUtils.getString(userinfo, "distance");
                user.langNote = JsonUtils.getString(userinfo, "langNote");
                user.avatar = JsonUtils.getString(userinfo, "avatar");
                user.userType = JsonUtils.getInt(userinfo, "userType");
                // The avatar address is rewritten to another image size before it is stored, and
                // the rewrite expects a dot in the address.
                if (StringUtils.isNotEmpty(user.avatar)) {
                    if (user.userType == 1) {
                        // For user type 1 everything from the last dot onward is replaced:
                        // "pic/abc.jpg" becomes "pic/abc_290.jpg".
                        String avatarUrl = user.avatar.substring(0, user.avatar.lastIndexOf("."));// 将.Jpg之前全部截取出来
                        String psdUrl = "_290.jpg";
                        user.avatar = avatarUrl.concat(psdUrl);// 将两个字符创进行拼接
                    } else {
                        // For other types the two characters before the last dot are dropped too:
                        // "pic/abc_m.jpg" is cut to "pic/abc" and becomes "pic/abc_d.jpg".
                        String avatarUrl = user.avatar.substring(0, user.avatar.lastIndexOf(".") - 2);
                        String psdUrl = "_d.jpg";
                        user.avatar = avatarUrl.concat(psdUrl);// 将两个字符创进行拼接
                    }

                }
                user.provinceId = JsonUtils.getString(userinfo, "location_province_id");
                user.provinceName = JsonUtils.getString(userinfo, "location_province_name");
                user.cityId = JsonUtils.getString(userinfo, "location_city_id");
                user.cityName = JsonUtils.getString(userinfo, "location_city_name");
                user.regionId = JsonUtils.getString(userinfo, "location_region_id");
                user.regionName = JsonUtils.getString(userinfo, "location_region_name");
                user.marriage = JsonUtils.getString(userinfo, "marriage");
                user.friendTarget = JsonUtils.getString(userinfo, "friendAim");
                user.shortNote = JsonUtils.getString(userinfo, "shortNote");
                user.background = JsonUtils.getString(userinfo, "background");
                user.regionName = JsonUtils.getString(userinfo, "location_region_name");
                // The raw photos JSON text is kept in extraX and then parsed into the photo list,
                // which also updates a fragment counter depending on mIsOwner.
                user.extraX = JsonUtils.getString(userinfo, "photos");

                parsePhotoJson(user, user.extraX);// 解析相片

                // These four free-text fields go through StringUtils.nullToEmpty, unlike the other
                // profile fields read here.
                user.likeDo = StringUtils.nullToEmpty(JsonUtils.getString(userinfo, "skilled"));
                user.notDo = StringUtils.nullToEmpty(JsonUtils.getString(userinfo, "didnot"));
                user.latitude = JsonUtils.getString(userinfo, "lat");
                user.longitude = JsonUtils.getString(userinfo, "lng");
                user.height = JsonUtils.parseInt(JsonUtils.getString(userinfo, "height"));
                user.weight = JsonUtils.parseInt(JsonUtils.getString(userinfo, "weight"));
                user.birthday = JsonUtils.getString(userinfo, "birth");
                user.spareTime = StringUtils.nullToEmpty(JsonUtils.getString(userinfo, "hobby"));
                user.expectPerson = StringUtils.nullToEmpty(JsonUtils.getString(userinfo, "expectperson"));
                user.work = JsonUtils.getString(userinfo, "work");
                user.diet = JsonUtils.getString(userinfo, "diet");
                user.smoke = JsonUtils.getString(userinfo, "smoke");
                user.potation = JsonUtils.getString(userinfo, "drink");
                user.faith = JsonUtils.getString(userinfo, "faith");
                user.income = JsonUtils.getString(userinfo, "income");
                user.havePet = JsonUtils.getString(userinfo, "havepet");
                user.haveChild = JsonUtils.getString(userinfo, "havechild");
                user.education = JsonUtils.getString(userinfo, "education");
                user.infoCompleteness = JsonUtils.getString(userinfo, "infoCompleteness");
                user.university = JsonUtils.getString(userinfo, "university");
                user.lastLoginTime = JsonUtils.getString(userinfo, "lastLoginTime");
                // The liked and read counters, like black and isUnLike below, come from the top
                // level of the reply and throw when missing.
                int likedCount = jsonObject.getInt("likedCount");// 得到被喜欢的数目
                int readCount = jsonObject.getInt("readCount");// 得到访问我的数目
                user.likeCount = likedCount;
                user.readCount = readCount;
                user.university = JsonUtils.getString(userinfo, "university");// 得到大学的名称
                user.black = jsonObject.getInt("black");// 用户是否在黑名单内
                user.isUnLike = jsonObject.getBoolean("isUnLike");
                user.geoLocation = JsonUtils.getString(userinfo, "geoLocation");

            }
        } catch (JSONException e) {
            log.error("parse user info error : ", e);
        }

        return user;
    }

    /**
     * Returns the "infoCompleteness" string from the reply's userinfo object, or null when the
     * status is not 1 or the body fails to parse.
     */
    private String parseUserInfoComplete(String userInfoString) {
        try {
            JSONObject jsonObject = new JSONObject(userInfoString);
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                JSONObject userinfo = jsonObject.getJSONObject("userinfo");
                return JsonUtils.getString(userinfo, "infoCompleteness");
            }
        } catch (JSONException e) {
            log.error("parse user info error : ", e);
        }

        return null;
    }

    /**
     * Builds a map from uid to a brief UserInfo holding only the id, nickname and avatar; the map
     * is empty when "userinfos" is missing or parsing fails before the first entry.
     */
    private HashMap<String, UserInfo> parseUsersInfo(String dataString) {
        HashMap<String, UserInfo> userInfos = new HashMap<String, UserInfo>();

        try {
            JSONObject jsonObject = new JSONObject(dataString);
            if (jsonObject.has("userinfos")) {
                JSONArray infos = jsonObject.getJSONArray("userinfos");
                UserInfo info = null;
                JSONObject obj = null;
                for (int i = 0; i < infos.length(); i++) {
                    info = new UserInfo();
                    obj = infos.getJSONObject(i);
                    info.userId = JsonUtils.getString(obj, "uid");
                    info.nickName = JsonUtils.getString(obj, "nickName");
                    info.avatar = JsonUtils.getString(obj, "avatar");
                    // Entries are keyed by uid, so a uid that appears twice keeps the later entry.
                    userInfos.put(info.userId, info);
                }
            }
        } catch (JSONException e) {
            log.error("parse users error :", e);
        }
        return userInfos;
    }

    /**
     * 发送评价
     *
     * @param ysdId        约会或者礼物的id
     * @param reviewLevel  评价的等级
     * @param reviewImgUrl 评论的内容
     */
    public void addEvaluation(long ysdId, String reviewImgUrl, int reviewLevel) {
        // The text passed as reviewImgUrl is what goes out under the reviewContent key; the
        // numeric id and level are converted to strings first.
        Map<String, String> params = new HashMap<String, String>();
        params.put("reviewId", String.valueOf(ysdId));
        params.put("reviewContent", reviewImgUrl);
        params.put("reviewLevel", String.valueOf(reviewLevel));
        // Sent as a form POST with each value encoded once. The reply becomes a Boolean under
        // code 81.
        addEvaluationId = getHttpService().requestWithParams((ResponseListener) this, "reviewMyDate?",
                params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");

    }

    /**
     * 点击用户屏蔽uid的用户
     *
     * @param uid 屏蔽的用户
     */
    public void defriend(String uid) {
        // Values are appended to the query as given; the reply is turned into a Boolean under code
        // 134 by parseDefriendResult.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("blackUid=").append(uid);
        defriendId = getHttpService().uploadFile(this, new String[]{"addBlackUser?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 删除评价
     */
    public void delEvaluation(long ysdId) {
        // The reply is posted under code 20 as a Boolean, true only when its status is 1.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("reviewId=").append(String.valueOf(ysdId));
        delEvaluationId = getHttpService().uploadFile(this, new String[]{"deleteDateReview?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");

    }

    /**
     * 删除聊天图片
     *
     * @param msgId
     * @param fsk
     */
    public void delMsgImage(String msgId, String fsk) {
        // Both values are appended as given. The reply is only logged, but onReponse still sends a
        // message for it, with no what code set.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("msgId=").append(msgId);
        bufferServer.append("&fsk=").append(fsk);
        delImgMsgId = getHttpService().uploadFile(this, new String[]{"delMsgImage?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 发布者删除动态
     *
     * @param tId 动态的id
     */
    public void deleteDynamic(String tId) {
        // The reply is posted under code 20 as a Boolean from parseDeleteDynamicResult.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("tId=").append(tId);
        deleteDynamicId = getHttpService().uploadFile(this, new String[]{"removetrends?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 删除用户照片
     *
     * @param pid
     */
    public void deletePhotoByPid(String pid) {
        // The id is sent as the "pids" parameter; the raw reply is posted under code 20 as a
        // String, while other deletions use the same code with a Boolean.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pids=").append(pid);
        deletePhotoId = getHttpService().uploadFile(this, new String[]{"deletephoto?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 在聊天的时候判断用户是否屏蔽了我
     *
     * @param uId 查看的用户
     */
    public void getBlackRelation(String uId) {
        // Asks only for the isBlacked field; onReponse posts the integer "black" value under code
        // 71, or a null obj when the status is not 1.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append("&fields=").append("isBlacked");
        getBlackRelationId = getHttpService().uploadFile(this, new String[]{"userinfo?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取当前页码
     */
    public int getCurPage() {
        // Returns 1 until a paged date reply has been parsed, then the page number that reply
        // reported.
        return curPage;
    }

    /**
     * 得到动态点赞的人的列表
     *
     * @param tId
     * @param pageNo
     */
    public void getDynamicDetailUserLikeList(String tId, int pageNo) {
        // The reply is mapped as a whole onto UserLikeListBean and posted under code 80, with no
        // status check.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("tId=").append(tId);
        bufferServer.append("&pageNo=").append(String.valueOf(pageNo));
        getDynamicDetailUserLikeListId = getHttpService().uploadFile(this, new String[]{"findtrendsdetailslikeuserlist?",
                bufferServer.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取评论详情
     *
     * @param reviewId 评论id
     */
    public void getEvaluationDetail(long reviewId) {
        // The reply body is parsed whole into a DateFinishBean and posted under code 11, or a null
        // obj when its status is not 1.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("reviewId=").append(String.valueOf(reviewId));
        getEvaluationDetailId = getHttpService().uploadFile(this, new String[]{"reviewDetail?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取点评列表
     *
     * @param uId 用户id
     */
    public void getEvaluationListData(String uId) {
        // Uses the shared pageNum and pageSize fields; with the defaults and a uid the query is
        // "pageNo=1&pageSize=30&lookUid=" plus the uid.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pageNo=").append(pageNum);
        bufferServer.append("&pageSize=").append(pageSize);
        String url = "";
        // An empty or null uid asks for the current user's own reviews; otherwise the other user
        // is named by lookUid against a different endpoint.
        if (StringUtils.isEmpty(uId)) {
            url = "searchMyDateReview?";
        } else {
            bufferServer.append("&lookUid=").append(uId);
            url = "searchUserDateReview?";
        }
        // onReponse posts the review list under code 11 and updates the shared pages field from
        // the reply's total page count.
        getEvaluationListId = getHttpService().uploadFile(this, new String[]{url, bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 得到自己的点评信息
     */
    public void getMyFinishDate() {
        // Fetches a single review (page 1, size 1); onReponse posts it under code 83 and stores
        // the total count in OwnerProfileFragment.finishDateListType, or 0 when there is none.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pageNo=").append(1);
        bufferServer.append("&pageSize=").append(1);
        getMyFnishDateId = getHttpService().uploadFile(this, new String[]{"searchMyDateReview?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * Looked up from the ServiceManager on each call, so every request uses whatever engine the
     * manager holds at that moment.
     */
    protected HttpEngine getHttpService() {
        return ServiceManager.getInstance(context).getHttpRequester();
    }

    public void getMyOrderList() {
        // Sends no parameters; the reply is parsed by parseMyDatesAndGift and posted under code
        // 27, possibly with a null obj.
        getMyOrderListId = getHttpService().uploadFile(this, new String[]{"usercenter_showmyorderlist?", ""},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    public void getMyOrderList(String showType) {
        StringBuilder bufferServer = new StringBuilder();
        // The query carries the shared page settings and a start time one year back, for example
        // "showType=1&pageNo=1&pageSize=30&btime=" followed by DateUtil.getOneYearAgo().
        bufferServer.append("showType=").append(showType).append("&pageNo=").append(pageNum).append("&pageSize=")
                .append(pageSize).append("&btime=").append(DateUtil.getOneYearAgo());
        // Sent through uploadStream with a null stream instead of uploadFile; the reply is parsed
        // into a list by parseClassifyDate and posted under code 11.
        getClassifyDateId = getHttpService().uploadStream((ResponseListener) this, new String[]{"ShowMyOrderList?",
                bufferServer.toString()}, (InputStream) null, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL");
    }

    /**
     * 只获取自己发起的第一条约会数据
     */
    public void getMySponsorDate() {
        // Uses showType 2 with page 1 and size 1. The reply goes through parseClassifyDate, so it
        // also overwrites pages, curPage and the owner date counter before only the first bean is
        // posted under code 82.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("showType=").append("2");
        bufferServer.append("&pageNo=").append(1);
        bufferServer.append("&pageSize=").append(1);
        bufferServer.append("&btime=").append(DateUtil.getOneYearAgo());
        getMySponsorDateId = getHttpService().uploadFile(this, new String[]{"ShowMyOrderList?",
                bufferServer.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * 得到对方已完成约会的点评信息，只取第一条
     *
     * @param uId 对方的id
     */
    public void getOtherFinishDate(String uId) {
        // Asks for one review of the other user; onReponse posts it under code 78, sets the shared
        // pages field and writes the total to OtherProfileFragment.finishDateCount, or 0 when
        // there is none.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pageNo=").append(1);
        bufferServer.append("&pageSize=").append(1);
        bufferServer.append("&lookUid=").append(uId);
        getOtherFnishDateId = getHttpService().uploadFile(this, new String[]{"searchUserDateReview?",
                bufferServer.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");

    }

    /**
     * 获取对方发起的约会列表
     */
    public void getOtherSponsorDate(String uId) {
        // Nothing is sent for an empty or null uid. The reply is reduced to its first date under
        // code 64, with the static sponsor count set to the number of dates.
        if (StringUtils.isNotEmpty(uId)) {// 别人的约会
            StringBuilder bufferServer = new StringBuilder();
            bufferServer.append("quid=").append(uId);
            getOtherSponsorDateId = getHttpService().uploadFile(this, new String[]{"searchmemberpublishdate?",
                    bufferServer.toString()}, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL", "GET");
        }
    }

    /**
     * 获取数据页数
     */
    public int getPages() {
        return pages;
    }

    /**
     * 获取对方发起的约会和礼物列表
     *
     * @param uId
     */
    public void getSponsorDates(String uId, String lookUid) {
        // Hits the same endpoint as getOtherSponsorDate but keeps every date: the reply is turned
        // into a full list by parseSponsorDates and posted under code 11.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        getSponsorDatesId = getHttpService().uploadFile(this, new String[]{"searchmemberpublishdate?",
                bufferServer.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * 读取用户的头像
     *
     * @param uId
     */
    public void getUserAvatar(String uId) {
        // Asks only for the avatar field; the address is posted under code 136 as a String, empty
        // when the status is not 1.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append("&fields=").append("avatar");
        this.getUserAvatarId = getHttpService().uploadFile(this, new String[]{"userinfo?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取个人资料fields
     *
     * @param uId
     */
    public void getUserInfo(String uId) {
        // The field list comes from OptionCellHelper.getUserFieldsQuery and is appended right
        // after the uid; the reply becomes a UserInfo under code 11.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append(OptionCellHelper.getUserFieldsQuery());
        getUserInfoId = getHttpService().uploadFile(this, new String[]{"userinfo?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取个人信息的完成度
     *
     * @param uId
     */
    public void getUserInfoCompletePercent(String uId) {
        // The reply is reduced to the completeness string and posted under code 68, null when the
        // status is not 1.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append("&fields=").append("infoCompleteness");
        getUserInfoCompletePercentId = getHttpService().uploadFile(this,
                new String[]{"userinfo?", bufferServer.toString()}, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取用户的照片
     *
     * @param uId
     */
    public void getUserPhotos(String uId) {
        // The reply is posted unparsed as a String under code 11, unlike
        // getUserPhotosForPhotoWall, which sends the same query.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append("&fields=").append("photos");
        getUserPhotosId = getHttpService().uploadFile(this, new String[]{"userinfo?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 获取相片，只包括相片墙上的相片
     *
     * @param uId
     */
    public void getUserPhotosForPhotoWall(String uId) {
        // Same query as getUserPhotos, but the reply is parsed into a UserInfo holding only the
        // photo list and posted under code 65.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        bufferServer.append("&fields=").append("photos");
        getUserPhotosForPhotoWallId = getHttpService().uploadFile(this,
                new String[]{"userinfo?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * The uids are passed as a single string; the reply becomes a uid-to-user map under code 11.
     */
    public void getUsersInfo(String quids) {
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quids=").append(quids);
        bufferServer.append(OptionCellHelper.getUserBriefFieldsQuery());
        getUsersInfoId = getHttpService().uploadFile(this, new String[]{"userinfos?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * The reply is posted under code 79 as a Boolean, true only when its status is 1.
     */
    public void likeDynamic(String tId) {
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("tId=").append(tId);
        likeDynamicId = getHttpService().uploadFile(this, new String[]{"zantrends?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * Receives the streams opened by the parsers for avatars and store pictures; nothing is read
     * from them here.
     */
    public void onFileDownloaded(Object requestId, InputStream input) {
    }

    /**
     * Also empty, so no stream result from the file service changes any state of this object.
     */
    public void onFileReady(Object requestId, InputStream input) {
    }

    /**
     * Routes each reply by comparing its id, in a fixed order, with the stored request ids. The
     * first match parses the body, sets the message code, clears that id and falls through to a
     * single send at the end. Codes 11 and 20 are shared by several requests with different obj
     * types, so the Handler must tell them apart by the request it issued. Replies are handled on
     * whatever thread calls this method.
     */
    @Override
    public void onReponse(Object requestId, String dataString) {
        // Handles the reply when no activity was ever set, or when the activity still exists and
        // is not finishing; a collected or finishing activity drops the reply without touching the
        // stored id.
        if (mActivity == null || (mActivity.get() != null && !mActivity.get().isFinishing())) {

            if (uiHandler == null) {
                return;
            }
            // The message is taken from the Handler's pool, so what stays 0 and obj stays null for
            // any branch that does not set them.
            Message message = uiHandler.obtainMessage();
            if (getUserInfoId != null && getUserInfoId.equals(requestId)) {
                message.what = 11;
                message.obj = parseUserInfo(dataString);
                getUserInfoId = null;
            } else if (updateUserInfoId != null && updateUserInfoId.equals(requestId)) {
                message.what = 11;
                message.obj = dataString;
                updateUserInfoId = null;
            } else if (getUserPhotosId != null && getUserPhotosId.equals(requestId)) {
                message.what = 11;
                message.obj = dataString;
                getUserPhotosId = null;
            } else if (setPhotoHeadId != null && setPhotoHeadId.equals(requestId)) {
                // Both the background and the avatar setters store their id here, so their replies
                // look the same: code 19 with the raw body.
                message.what = 19;
                message.obj = dataString;
                setPhotoHeadId = null;
            } else if (deletePhotoId != null && deletePhotoId.equals(requestId)) {
                // Photo deletion sends the raw String under code 20, while the other deletions
                // below send a Boolean under the same code.
                message.what = 20;
                message.obj = dataString;
                deletePhotoId = null;
            } else if (getUsersInfoId != null && getUsersInfoId.equals(requestId)) {
                message.what = 11;
                message.obj = parseUsersInfo(dataString);
                getUsersInfoId = null;
            } else if (getMyOrderListId != null && getMyOrderListId.equals(requestId)) {
                message.what = 27;
                // obj is null when the status is not 1 or the body does not parse.
                message.obj = parseMyDatesAndGift(dataString);
                getMyOrderListId = null;
            } else if (getClassifyDateId != null && getClassifyDateId.equals(requestId)) {
                message.what = 11;
                message.obj = parseClassifyDate(dataString);
                getClassifyDateId = null;
            } else if (getSponsorDatesId != null && getSponsorDatesId.equals(requestId)) {
                message.what = 11;
                message.obj = parseSponsorDates(dataString);
                getSponsorDatesId = null;
            } else if (requestAskPhotoId != null && requestAskPhotoId.equals(requestId)) {
                message.what = 62;
                message.obj = dataString;
                requestAskPhotoId = null;
            } else if (getOtherSponsorDateId != null && getOtherSponsorDateId.equals(requestId)) {
                // Code 64 is sent in both cases; when there is no date, obj stays null and the
                // static sponsor count is reset to 0.
                message.what = 64;
                OwnerDateBean dateBean = parseOtherFirstDate(dataString, 1);
                if (dateBean != null) {
                    message.obj = dateBean;
                } else {
                    OtherProfileFragment.sponsorDateCount = 0;
                }
                getOtherSponsorDateId = null;
            } else if (getOtherFnishDateId != null && getOtherFnishDateId.equals(requestId)) {
                message.what = 78;
                DateFinishListBean dateOtherFinishBean = null;
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        // The "data" object is mapped onto DateFinishListBean, and its total page
                        // count replaces the shared pages field.
                        dateOtherFinishBean = JsonUtils.parseBean(dataString, "data", DateFinishListBean.class);
                        pages = dateOtherFinishBean.getTotalPage();
                    } else {
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                }
                // The total count goes to OtherProfileFragment.finishDateCount, or 0 when no list
                // was parsed; obj is set only when there is data.
                if (dateOtherFinishBean != null) {// 有数据
                    message.obj = dateOtherFinishBean;
                    OtherProfileFragment.finishDateCount = dateOtherFinishBean.getTotalCount();
                } else {
                    OtherProfileFragment.finishDateCount = 0;
                }
                getOtherFnishDateId = null;
            } else if (getMySponsorDateId != null && getMySponsorDateId.equals(requestId)) {
                message.what = 82;
                // Reuses the paged-list parser, so this reply also overwrites pages, curPage and
                // ownerDateListType before only the first bean is kept.
                List<OwnerDateBean> dateLists = parseClassifyDate(dataString);
                OwnerDateBean dateBean = null;
                if (dateLists != null && dateLists.size() > 0) {
                    dateBean = dateLists.get(0);
                }
                if (dateBean != null) {
                    message.obj = dateBean;
                } else {
                    // With no date found, obj stays null and the owner counter is cleared after
                    // the parser may have set it from the record count.
                    OwnerProfileFragment.ownerDateListType = 0;
                }
                getMySponsorDateId = null;
            } else if (getMyFnishDateId != null && getMyFnishDateId.equals(requestId)) {
                message.what = 83;
                DateFinishListBean dateMyFinishBean = null;
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        // Same mapping as for the other user's reviews; the shared pages field
                        // takes the total page count.
                        dateMyFinishBean = JsonUtils.parseBean(dataString, "data", DateFinishListBean.class);
                        pages = dateMyFinishBean.getTotalPage();
                    } else {
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                }
                if (dateMyFinishBean != null) {// 有数据
                    message.obj = dateMyFinishBean;
                    // The owner's review total goes to OwnerProfileFragment.finishDateListType, or
                    // 0 when nothing was parsed.
                    OwnerProfileFragment.finishDateListType = dateMyFinishBean.getTotalCount();
                } else {
                    OwnerProfileFragment.finishDateListType = 0;
                }
                getMyFnishDateId = null;
            } else if (getUserPhotosForPhotoWallId != null && getUserPhotosForPhotoWallId.equals(requestId)) {
                message.what = 65;
                // parsePhotoWallJson also updates the owner or other photo counter depending on
                // mIsOwner.
                message.obj = parsePhotoWallJson(dataString);
                getUserPhotosForPhotoWallId = null;
            } else if (getUserInfoCompletePercentId != null && getUserInfoCompletePercentId.equals(requestId)) {
                message.what = 68;
                message.obj = parseUserInfoComplete(dataString);
                getUserInfoCompletePercentId = null;

            } else if (defriendId != null && defriendId.equals(requestId)) {
                message.what = 134;
                // Boolean from parseDefriendResult under code 134.
                message.obj = parseDefriendResult(dataString);
                defriendId = null;

            } else if (deleteDynamicId != null && deleteDynamicId.equals(requestId)) {
                message.what = 20;
                message.obj = parseDeleteDynamicResult(dataString);
                deleteDynamicId = null;
            } else if (uploadFileId != null && uploadFileId.equals(requestId)) {
                // The upload reply is posted unparsed as a String under code 70.
                message.what = 70;
                message.obj = dataString;
                uploadFileId = null;
            } else if (getBlackRelationId != null && getBlackRelationId.equals(requestId)) {
                message.what = 71;
                int count = 0;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        // obj is set to the integer "black" value only when the status is 1;
                        // otherwise code 71 is sent with a null obj.
                        count = jsonObject.getInt("black");
                        message.obj = count;
                    }
                } catch (JSONException e) {
                    log.error("parse user info error : ", e);
                }
                getBlackRelationId = null;
            } else if (uploadFileForResendId != null && uploadFileForResendId.equals(requestId)) {
                // Resent uploads use their own code, 72, so the screen can tell them from a first
                // upload.
                message.what = 72;
                message.obj = dataString;
                uploadFileForResendId = null;
            } else if (delImgMsgId != null && delImgMsgId.equals(requestId)) {
                // Only logged; since no code is set, the message sent at the end carries what 0
                // and no obj.
                log.debug(dataString);
                delImgMsgId = null;

            } else if (getUserAvatarId != null && getUserAvatarId.equals(requestId)) {
                // Starts empty so that a failed or non-1 reply still posts a String, never null,
                // under code 136.
                String avatar = "";
                try {
                    JSONObject object = new JSONObject(dataString);
                    if (object.has("status") && (object.getInt("status") == 1)) {
                        JSONObject userinfo = object.getJSONObject("userinfo");
                        avatar = JsonUtils.getString(userinfo, "avatar");
                    }
                } catch (JSONException e) {
                    log.error("parse user info error : ", e);
                }
                message.obj = avatar;
                message.what = 136;
                getUserAvatarId = null;

            } else if (msgReadedId != null && msgReadedId.equals(requestId)) {
                // Read receipts and screenshot notices only clear their id; returning here skips
                // the send, so the Handler never hears about them.
                msgReadedId = null;
                return;

            } else if (messageImageScreenshotId != null && messageImageScreenshotId.equals(requestId)) {
                messageImageScreenshotId = null;
                return;
            } else if (likeDynamicId != null && likeDynamicId.equals(requestId)) {
                message.what = 79;
                // obj becomes true only for status 1; any other status, or a body that does not
                // parse, gives false, and a missing statusDetail also ends in false through the
                // catch.
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                    message.obj = false;
                }
                likeDynamicId = null;

            } else if (getDynamicDetailUserLikeListId != null && getDynamicDetailUserLikeListId.equals(requestId)) {
                // Mapped whole onto UserLikeListBean with fastjson, without checking the status
                // first.
                UserLikeListBean bean = JSON.parseObject(dataString, UserLikeListBean.class);

                message.what = 80;
                message.obj = bean;
                getDynamicDetailUserLikeListId = null;

            } else if (delEvaluationId != null && delEvaluationId.equals(requestId)) {
                message.what = 20;
                // Same true-or-false rule as the like reply, but sent under the shared deletion
                // code 20.
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                    message.obj = false;
                }
                delEvaluationId = null;
            } else if (addEvaluationId != null && addEvaluationId.equals(requestId)) {
                message.what = 81;
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                    message.obj = false;
                }
                addEvaluationId = null;

            } else if (getEvaluationListId != null && getEvaluationListId.equals(requestId)) {
                // Sends only the review list, not the wrapper bean; obj stays null when the status
                // is not 1 or parsing fails.
                message.what = 11;
                DateFinishListBean dateOtherFinishBean = null;
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        dateOtherFinishBean = JsonUtils.parseBean(dataString, "data", DateFinishListBean.class);
                        // As in the other review handlers, the shared pages field takes the
                        // reply's total page count.
                        pages = dateOtherFinishBean.getTotalPage();
                    } else {
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                }
                if (dateOtherFinishBean != null) {// 有数据
                    message.obj = dateOtherFinishBean.getReviewList();
                }
                getEvaluationListId = null;
            } else if (getEvaluationDetailId != null && getEvaluationDetailId.equals(requestId)) {
                message.what = 11;
                DateFinishBean dateMyFinishBean = null;
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        // Unlike the list handlers, the whole body is mapped onto DateFinishBean
                        // rather than its "data" object.
                        dateMyFinishBean = JSON.parseObject(dataString, DateFinishBean.class);
                    } else {
                        log.warn(jsonObject.getString("statusDetail"));
                    }
                } catch (JSONException e) {
                    log.error("parse datedetail error : ", e);
                }
                message.obj = dateMyFinishBean;
                getEvaluationDetailId = null;
            }
            // Runs after every branch except the two that return early, so a reply whose id
            // matches no stored field still sends a message with what 0.
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 解析相片的json串，将其放入用户信息中
     *
     * @param userInfo
     * @param photos
     */
    protected void parsePhotoJson(UserInfo userInfo, String photos) {
        // Replaces the user's photo list with one built from the photos JSON array; a null string
        // leaves the user untouched. The array length is also written to a fragment static chosen
        // by mIsOwner and to the user's loginCount.
        if (photos != null) {
            try {
                userInfo.photos = new ArrayList<PhotoCell>();
                JSONArray photoArray = new JSONArray(photos);
                // Counts are written before any photo is parsed, so they reflect the array length
                // even if a later element fails.
                if (mIsOwner) {// 本人
                    OwnerProfileFragment.sponsorPageIndex = photoArray.length();
                } else {// 别人
                    OtherProfileFragment.otherType = photoArray.length();
                }
                userInfo.loginCount = photoArray.length();
                for (int i = 0; i < photoArray.length(); i++) {
                    JSONObject photo = photoArray.getJSONObject(i);
                    PhotoCell photoCell = new PhotoCell();
                    photoCell.pid = JsonUtils.getString(photo, "pid");
                    photoCell.url = JsonUtils.getString(photo, "url");
                    // Every ".jpg" in the address is replaced, so "p/1.jpg" is stored as
                    // "p/1_a.jpg"; an address without ".jpg" is kept as it is.
                    String picUrl = photoCell.url.replace(".jpg", "_a.jpg");
                    photoCell.url = picUrl;
                    photoCell.photoType = JsonUtils.getString(photo, "photoType");
                    photoCell.isAdd = false;
                    userInfo.photos.add(photoCell);
                }
            } catch (Exception e) {
                // On any failure the list is set to null, discarding the photos already added,
                // while the counters set above keep their values.
                userInfo.photos = null;
                log.error("parse photos info is ", e);
            }
        }
    }

    /**
     * 解析相片墙的 json
     *
     * @param userInfoString
     */
    protected UserInfo parsePhotoWallJson(String userInfoString) {
        // Returns a UserInfo that holds only the raw photos string and the parsed list; it stays
        // empty when the status is not 1 or "photos" is absent, and is never null.
        UserInfo info = new UserInfo();

        try {
            JSONObject jsonObject = new JSONObject(userInfoString);
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                JSONObject userinfo = jsonObject.getJSONObject("userinfo");
                if (userinfo.has("photos")) {
                    info.extraX = userinfo.getString("photos");
                    parsePhotoJson(info, info.extraX);
                }

            }
        } catch (Exception e) {
            log.error("parse photos info is ", e);
        }
        return info;
    }

    /**
     * The raw reply is posted unparsed under code 62.
     */
    public void requestAskPhoto(String uId) {
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("quid=").append(uId);
        requestAskPhotoId = getHttpService().uploadFile(this, new String[]{"qiuzhaopian?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * The reply to this notice is discarded by onReponse, which clears the id and sends no
     * message.
     */
    public void sendScreenShotedMsg(String msgId) {
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("msgId=").append(msgId);
        messageImageScreenshotId = getHttpService().uploadFile(this,
                new String[]{"messageImageScreenshoted?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * Stored weakly so that this object does not outlive the screen; onReponse checks it before
     * handling each reply.
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Must be called before either submit method, which read it without a null check.
     */
    public void setConditionMap(Map<Integer, OptionCell> conditionMap) {
        this.conditionMap = conditionMap;
    }

    /**
     * 发消息设为已读
     *
     * @param msgId   消息的id集合
     * @param msgType 消息类型
     */
    public void setMsgReaded(String msgId, String msgType) {
        // Sent as POST with the protocol flag v=1; as with the screenshot notice, the reply only
        // clears the id and sends nothing to the Handler.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("msgIds=").append(msgId);
        bufferServer.append("&msgType=").append(msgType);
        bufferServer.append("&v=").append("1");
        msgReadedId = getHttpService().uploadFile(this, new String[]{"chat_setchatreaded?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "POST");
    }

    /**
     * Affects only requests started after the call; replies never change pageNum.
     */
    public void setPageNum(int myPageNum) {
        this.pageNum = myPageNum;
    }

    /**
     * Also read only by getEvaluationListData and getMyOrderList(String).
     */
    public void setPageSize(int mySize) {
        this.pageSize = mySize;
    }

    /**
     * 设置头像
     *
     * @param pid
     */
    public void setPhotoIsBackgroud(String pid) {
        // Sends the same setavatar request as setPhotoIsHead and stores its id in the same field,
        // so both replies arrive as code 19.
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pid=").append(pid);
        setPhotoHeadId = getHttpService().uploadFile(this, new String[]{"setavatar?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "POST");

    }

    /**
     * The reply is posted raw under code 19 once the request completes.
     */
    public void setPhotoIsHead(String pid) {
        StringBuilder bufferServer = new StringBuilder();
        bufferServer.append("pid=").append(pid);
        setPhotoHeadId = getHttpService().uploadFile(this, new String[]{"setavatar?", bufferServer.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
                "POST");

    }

    /**
     * Replies that arrive before this is called are dropped, since onReponse returns while the
     * Handler is null.
     */
    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Must be set before the photo parsers run for the counts to land on the right fragment.
     */
    public void setmIsOwner(boolean mIsOwner) {
        this.mIsOwner = mIsOwner;
    }

    /**
     * Joins up to four free-text fields (keys 21, 22, 29 and 30) into one query and posts it to
     * the user editor; keys with no cell are left out entirely.
     */
    public void submitBaseUserInfo() {
        StringBuilder editString = new StringBuilder();
        if (conditionMap.get(21) != null) {
            editString.append("skilled=").append(conditionMap.get(21).value);
        } // 喜欢的事情
        if (conditionMap.get(22) != null) {
            // A separator is added only after an earlier field, so cells for 22 and 30 alone give
            // "didnot=a&expectperson=b"; with no cells at all an empty query is sent.
            if (editString.length() == 0) {
                editString.append("didnot=").append(conditionMap.get(22).value);
            } else {
                editString.append("&didnot=").append(conditionMap.get(22).value);
            }
        }// 禁忌的事情
        if (conditionMap.get(29) != null) {
            if (editString.length() == 0) {
                editString.append("hobby=").append(conditionMap.get(29).value);
            } else {
                editString.append("&hobby=").append(conditionMap.get(29).value);
            }
        }// 空闲时间
        if (conditionMap.get(30) != null) {
            if (editString.length() == 0) {
                editString.append("expectperson=").append(conditionMap.get(30).value);
            } else {
                editString.append("&expectperson=").append(conditionMap.get(30).value);
            }
        }// 期望的人
        // The raw reply is posted under code 11 through the shared update id.
        this.updateUserInfoId = getHttpService().uploadFile(this,
                new String[]{"usereditor?", editString.toString()}, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * Sent as a parameter map rather than a hand-built query, with the text under the "note" key;
     * the reply arrives under code 11.
     */
    public void submitIntroduction(String introString) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("note", introString);
        this.updateUserInfoId = getHttpService().requestWithParams(this, "usereditor?",
                params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    public void submitMoreUserInfo() {
        // The current user is dereferenced only when one of the fallback keys (4, 3, 28, 11, 16,
        // 39 or 120) has no cell, so it may be null when all of those are present.
        UserInfo currentUser = userInfoManager.getCurrentUser();
        StringBuilder editString = new StringBuilder();
        // The query always starts with sex, so each later field is prefixed with "&"; for example,
        // with only key 4 set to "1", it begins "sex=1&nickName=" followed by the current
        // nickname.
        editString.append("sex=")
                .append(conditionMap.get(4) != null ? conditionMap.get(4).value
                        : currentUser.sex);// 性别
        editString.append("&nickName=")
                .append(conditionMap.get(3) != null ? conditionMap.get(3).name : currentUser.nickName);// 昵称

        editString.append("&birth=")
                .append(conditionMap.get(28) != null ? conditionMap.get(28).date : currentUser.birthday);// 生日
        editString.append("&location_city_id=")
                .append(conditionMap.get(11) != null ? conditionMap.get(11).value : currentUser.cityId);// 城市
        editString.append("&friendAim=")
                .append(conditionMap.get(16) != null ? conditionMap.get(16).value : currentUser.friendTarget);// 交友目的

        editString.append("&education=")
                .append(conditionMap.get(39) != null ? conditionMap.get(39).value : currentUser.education);// 教育
        // These optional fields are added only when their cell exists; unlike the fields above,
        // they have no fallback to the current user's data.
        if (conditionMap.get(31) != null) {
            editString.append("&work=").append(conditionMap.get(31).value);
        }// 是什么工作

        if (conditionMap.get(36) != null) {
            editString.append("&income=").append(conditionMap.get(36).value);
        }// 是什么收入

        if (conditionMap.get(15) != null) {
            editString.append("&marriage=").append(conditionMap.get(15).value);
        }// 是否已婚

        if (conditionMap.get(38) != null) {
            editString.append("&havechild=").append(conditionMap.get(38).value);
        }// 是否有孩子

        if (conditionMap.get(37) != null) {
            editString.append("&havepet=").append(conditionMap.get(37).value);
        }// 是否有宠物
        if (conditionMap.get(35) != null) {
            editString.append("&faith=").append(conditionMap.get(35).value);
        }// 有无信仰
        if (conditionMap.get(32) != null) {
            editString.append("&diet=").append(conditionMap.get(32).value);
        }// 饮食习惯
        if (conditionMap.get(33) != null) {
            editString.append("&smoke=").append(conditionMap.get(33).value);
        }// 抽烟
        if (conditionMap.get(34) != null) {
            editString.append("&drink=").append(conditionMap.get(34).value);
        }// 喝酒
        // The university is always sent, from its cell when key 120 is present and otherwise from
        // the current user.
        editString.append("&university=")
                .append(conditionMap.get(120) != null ? conditionMap.get(120).name : currentUser.university);// 大学
        this.updateUserInfoId = getHttpService().uploadFile(this,
                new String[]{"usereditor?", editString.toString()}, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * @param fileType 拍照或者从图片中选择传过来的参数
     * @param input    文件输入流
     * @param mosaic
     */
    public void uploadFile(String fileType, InputStream input, int mosaic) {
        // A null stream sends nothing and leaves uploadFileId unchanged; otherwise the stream goes
        // out as PNG with the type and mosaic flag in the query, and the raw reply is posted under
        // code 70.
        if (input != null) {
            StringBuilder bufferServer = new StringBuilder();
            bufferServer.append("fileType=").append(fileType);
            bufferServer.append("&mosaic=").append(mosaic);
            // The argument array carries the endpoint, the query and the MIME type, in that order.
            uploadFileId = getHttpService().uploadStream(this, new String[]{"uploadfile?", bufferServer.toString(),
                            MIME_TYPE_IMAGE_PNG}, input, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL");
        }
    }

    /**
     * 上传文件时候的数据的流输入
     *
     * @param input
     */
    public void uploadFileForResend(String fileType, InputStream input, int mosaic) {
        // Same request as uploadFile, but tracked under its own id so that its reply arrives under
        // code 72; a null stream also sends nothing.
        if (input != null) {
            StringBuilder bufferServer = new StringBuilder();
            bufferServer.append("fileType=").append(fileType);
            bufferServer.append("&mosaic=").append(mosaic);
            uploadFileForResendId = getHttpService().uploadStream(this, new String[]{"uploadfile?",
                            bufferServer.toString(), MIME_TYPE_IMAGE_PNG}, input, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL");
        }
    }

}

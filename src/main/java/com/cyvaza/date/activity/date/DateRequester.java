/*
 * Sends the date feature's server requests, such as creating, viewing, responding to, cancelling
 * and completing dates, publishing posts, uploading files and liking users, and turns each reply
 * into a Message for a Handler. Every request goes through the HttpEngine from ServiceManager with
 * this object as listener, and the handle it returns is kept in that request kind's own field.
 * When a reply arrives, onReponse compares its id with those fields, sets a numeric what code and
 * a payload, and sends the Message to the Handler. setHandler must be called before any reply
 * arrives, and receiveMeeting needs setRid, setMid and setReceive called first. Detail replies are
 * parsed into a DateDetailInfo by nested helpers, which also start avatar and picture downloads
 * through the file service.
 */
package com.cyvaza.date.activity.date;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.gift.AddressVo;
import com.cyvaza.date.activity.date.release.DateDetailInfo;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.service.location.LocationService;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback both for file streams and for HTTP replies, so every reply it
 * starts comes back into this instance.
 */
public class DateRequester implements ResultCallback,ResponseListener {

    private Context context;
    private LocationProvider locationProvider;
    private UserManager userSession;
    private HttpRequestManager fileService;

    /**
     * mid, receiveFlag and rid are read only by receiveMeeting and are filled through their
     * setters, so set them before calling it.
     */
    private String mid;
    private int receiveFlag;
    private String rid;

    public DateRequester(Context applicationContext) {
        this.context = applicationContext;
        // Each service is looked up once from the ServiceManager singleton for the given context
        // and kept for the object's lifetime.
        this.fileService = ServiceManager.getInstance(context).getFileStorage();
        this.userSession = ServiceManager.getInstance(context).getAccountManager();
        // The location source is the object returned by getDataStore, the same kind of lookup
        // publishTrend makes again as a LocationService.
        this.locationProvider = ServiceManager.getInstance(context).getDataStore();
    }

    /**
     * Each handle field holds the id the HttpEngine returned for the latest request of that kind.
     * onReponse matches replies with equals and clears most handles once handled, so starting a
     * second request of the same kind replaces the first handle, and the earlier reply no longer
     * matches.
     */
    private Object detailRequest;
    private Object respondRequest;
    private Object extendRequest;
    private Object cancelRequest;
    private Object selectResponseRequest;
    private Object editRequest;
    private Object publishRequest;
    
    private Object topicRequest;//话题
    private Object ackRequest;
    private Object payRequest;
    private Object pendingRequest;
    private Object payMemberRequest;
    private Object meetingReceiveRequest;
    private Object createDateRequest;
    private Object createDate2Request;
    private Object completeRequest;
    private Object likeRequestId;
    private Object unlikeRequestId;
    private Object uploadRequest;
    private Object checkRequest;

    private Object reviewSendRequest;

    private LogSink logger = LoggerFactory.getLogger(getClass());

    /**
     * A weak reference, so holding this requester does not keep the activity alive. While it is
     * null, replies are never dropped for lifecycle reasons.
     */
    private WeakReference<Activity> activityRef;
    /**
     * onReponse calls obtainMessage on this without a null check, so it must be set before the
     * first reply arrives.
     */
    private Handler handler;
    
    private Boolean enabled = true;

    /**
     * Builds the responder list from a JSON array, one DateDetailInfo per element. A JSONException
     * stops the loop, and the entries parsed before it are still returned, so the result may be
     * partial but is never null.
     */
    private List<DateDetailInfo> parseDates(JSONArray array) {
        List<DateDetailInfo> datelist = new ArrayList<DateDetailInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                DateDetailInfo info = new DateDetailInfo();
                info.rid = JsonUtils.getString(obj, "rid");
                info.respondState = JsonUtils.getString(obj, "inviteStatus");
                info.uid = JsonUtils.getString(obj, "uid");
                info.nickName = JsonUtils.getString(obj, "nickName");
                info.sex = JsonUtils.getString(obj, "sex");
                info.avatarUrl = JsonUtils.getString(obj, "avatar");
                if(info.avatarUrl!=null)
                {
                    // The avatar download starts before the uid check, so an entry dropped below
                    // still triggers its download. The bytes come back through the ResultCallback
                    // side of this class, not through onReponse.
                    fileService.openStream(info.avatarUrl, this, "REQUEST_TYPE_DIRECT");
                }
                // Entries without a uid are skipped, so the list can be shorter than the array.
                if(info.uid!=null)
                {
                    datelist.add(info);
                }
            }
        } catch (JSONException e) {
            logger.error("parse response error : ",e);
        }
        return datelist;
    }

    /**
     * Copies the activity, store and location fields of the activeinfo object into info, and
     * starts a download of the store picture when one is given.
     */
    private void fillActiveInfo(DateDetailInfo info,JSONObject obj)
    {
        info.activeId = JsonUtils.getString(obj, "a_id");
        info.activeName = JsonUtils.getString(obj, "a_name");
        info.actType = JsonUtils.getString(obj, "a_type");
        info.storePic = JsonUtils.getString(obj, "pic");
        if(info.storePic!=null)
        {
            fileService.openStream(info.storePic, this, "REQUEST_TYPE_DIRECT");
        }
        info.storeId = JsonUtils.getString(obj, "storeid");
        info.provinceId = JsonUtils.getString(obj, "p_id");
        info.cityId = JsonUtils.getString(obj, "c_id");
        info.regionId = JsonUtils.getString(obj, "r_id");
        info.storeAddress = JsonUtils.getString(obj, "addr");
        info.tel = JsonUtils.getString(obj, "tel");
        info.distance = JsonUtils.getString(obj, "distance");
        info.cinemaName = JsonUtils.getString(obj, "storename");
        
        // Only activity type "211" fills edition, leftTime and the seat labels. Other types leave
        // those fields as they were.
        if("211".equals(info.actType))
        {
            info.edition = JsonUtils.getString(obj, "edition");
            info.leftTime = JsonUtils.getInt(obj, "lefttime");
            JSONArray seats = JsonUtils.getJSONArray(obj, "seatMap");
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = JsonUtils.getJSONObject(seats, i);
                String row = JsonUtils.getString(seat, "row");
                String col = JsonUtils.getString(seat, "col");
                // Writes by index into info.seats, so that array must already have at least as many
                // slots as seatMap has entries. Otherwise ArrayIndexOutOfBoundsException is
                // thrown. Each entry is row, row label, col, col label, e.g. "5" + label + "12" +
                // label.
                info.seats[i]=row+context.getString(R.string.seat_film_row)+col+context.getString(R.string.seat_film_col);
            }
        }
    }

    /**
     * Looked up from ServiceManager on every call instead of being cached like the other services.
     */
    private HttpEngine getHttpRequester() {
        return ServiceManager.getInstance(context).getHttpRequester();
    }

    /**
     * Copies the publisher's profile into info, starts the avatar download and picks the
     * friend-aim text by sex.
     */
    private void fillPublishInfo(DateDetailInfo info, JSONObject response) {
        info.uid = JsonUtils.getString(response, "uid");
        info.nickName = JsonUtils.getString(response, "nickName");
        info.sex = JsonUtils.getString(response, "sex");
        info.avatarUrl = JsonUtils.getString(response, "avatar");
        info.distanceDesc = JsonUtils.getString(response, "dist");
        if(info.avatarUrl!=null) {
            fileService.openStream(info.avatarUrl, this,"REQUEST_TYPE_DIRECT");
        }
        // age and height arrive as strings and are converted with JsonUtils.toInt before being
        // stored as numbers.
        info.age = JsonUtils.toInt(JsonUtils.getString(response, "age"));
        info.cityName = JsonUtils.getString(response, "location_city_name");
        info.height = JsonUtils.toInt(JsonUtils.getString(response, "height"));
        info.income = JsonUtils.getString(response, "income");

        // Only sex "0" uses the male text lookup for friendAim. Any other value, including a
        // missing one, goes to the female lookup.
        if("0".equals(info.sex))
        {
            info.profileDesc = OptionCellHelper.getFriendTargetForMaleText(
                    context, JsonUtils.getString(response, "friendAim"));
        }
        else
        {
            info.profileDesc = OptionCellHelper.getFriendTargetForFemaleText(
                    context, JsonUtils.getString(response, "friendAim"));
        }
        info.roleType = JsonUtils.getInt(response, "roleType");

    }

    /**
     * Copies the meeting state into info. Which declaration fields are set depends on declType.
     */
    private void fillMeetingInfo(DateDetailInfo info, JSONObject response) {
        info.dateId = JsonUtils.getString(response, "dateId");
        info.declType = JsonUtils.getInt(response, "declType");
        JSONObject declObj = JsonUtils.getJSONObject(response, "decl_a");
        // declType 0 fills only the text declaration, 1 fills only the voice id and URL, and any
        // other value leaves all three untouched.
        if(info.declType==0)
        {
            info.declaration = JsonUtils.getString(declObj, "text");
        }
        else if(1==info.declType)
        {
            info.voiceId = JsonUtils.getString(declObj, "voiceId");
            info.voiceUrl = JsonUtils.getString(declObj, "voiceUrl");
        }
        info.invson = JsonUtils.toInt(JsonUtils.getString(response, "invson"));
        // giftMoney and money are both read from the same "money" key, so they always hold the
        // same value.
        info.giftMoney = JsonUtils.getString(response, "money");
        info.finishTime = JsonUtils.getString(response, "dateFinishTime");
        info.money = JsonUtils.getString(response, "money");
        info.payWay = JsonUtils.getString(response, "payway");
        info.status = JsonUtils.toInt(JsonUtils.getString(response, "dateSubStatus"));
        info.dateSex = JsonUtils.getString(response, "sex");
    }

    /**
     * Returns null when the reply has no status or a status other than 1. Once parsing has
     * started, a later JSONException is only logged and the partly filled info is returned, so a
     * non-null result does not mean every section was read.
     */
    private DateDetailInfo parseDetail(String json) {
        DateDetailInfo info = null;
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has("status") || obj.getInt("status")!= 1) {
                return null;
            }

            info = new DateDetailInfo();
            JSONObject detailObj = obj.getJSONObject("detail");
            // Each of these three flags is true only when the string value equals "true" exactly;
            // "1" or "TRUE" give false.
            info.canTake = JsonUtils.getString(detailObj, "canjoin").equals("true");
            info.cancelable = JsonUtils.getString(detailObj, "cancel").equals("true");
            info.editable = JsonUtils.getString(detailObj, "modify").equals("true");
            info.type = JsonUtils.toInt(JsonUtils.getString(detailObj, "type"));
            info.subtype = JsonUtils.toInt(JsonUtils.getString(detailObj, "subtype"));
            info.thankState = JsonUtils.getString(detailObj, "hasthank");
            info.thankNewState = JsonUtils.getString(detailObj, "newthank");
            info.thankResultState = JsonUtils.getString(detailObj, "hasreader");

            // 邀约信息
            JSONObject meetingInfo = detailObj.getJSONObject("meetinginfo");
            // Sections are filled in this order: meeting, publisher, activity, then responders. A
            // missing section throws at its getJSONObject, which leaves the later sections unset.
            fillMeetingInfo(info, meetingInfo);

            // 发布人信息
            JSONObject publishInfo = detailObj.getJSONObject("publishinfo");
            fillPublishInfo(info, publishInfo);

            // 活动信息
            JSONObject activeInfo = detailObj.getJSONObject("activeinfo");
            fillActiveInfo(info, activeInfo);

            // 响应者列表
            JSONArray responeds = detailObj.getJSONArray("responeds");
            final List<DateDetailInfo> respList = parseDates(responeds);
            info.setResponders(respList);
        } catch (JSONException e) {
            logger.error("parse datedetail error : ", e);
        }

        return info;
    }

    /**
     * Posts the reply to a meeting using the rid, mid and flag stored by the setters. A string
     * that was never set is appended as the text "null", and an unset flag goes as 0. The reply is
     * sent as what 32.
     */
    public void receiveMeeting(){

        StringBuilder sb = new StringBuilder();
        sb.append("rid=").append(rid);
        sb.append("&mid=").append(mid);
        sb.append("&recevie=").append(receiveFlag);
        // uploadFile takes the endpoint (ending in '?') and the query string as a two-element
        // array, followed by request type, server type and HTTP method.
        meetingReceiveRequest = getHttpRequester().uploadFile(this,
                new String[]{"meeting_meetingreceivereply?",sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }
    
    
    /**
     * 查询话题
     */
    public void requestTopics(int pageNo) {
    	// Requests one page of recommended topics. The reply is passed on as what 85 with the raw
    	// result.
    	StringBuilder sb = new StringBuilder();
    	sb.append("pageNo=").append(pageNo);
    	topicRequest = getHttpRequester().uploadFile(this,
                new String[]{"findrecommendtopic?",sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");

    }

    /**
     * set reference to activity
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * set target handler to send message
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 创建约会请求（需要时附带地址信息）
     */
    public void createDateWithAddress(DateDetailInfo info, AddressVo addressVo, String inviteUid) {
        // Builds the same request as createDate, but for a current user whose sex is "1" it also
        // puts address fields into json_info. The reply arrives as what 54.
        StringBuilder sb = new StringBuilder();
        sb.append("active_id=").append(info.activeId);
        sb.append("&date_main_type=").append(info.type);
        sb.append("&date_sub_type=").append(info.subtype);

        JSONObject json = new JSONObject();
        try {
            json.put("store_id", info.storeId);

            // invite_uid is included only when given, so a null leaves the key out of json_info
            // rather than sending null.
            if (inviteUid != null) {
                json.put("invite_uid", inviteUid);
            }
            // The address fields are added only when the current user's sex is "1". In that case
            // addressVo must not be null.
            if ("1".equals( userSession.getCurrentUser().sex) ) {
                json.put("post", addressVo.getAddressDetail());
                json.put("name", addressVo.getTelNum());
                json.put("city_id", addressVo.getDistrict());
                json.put("street", addressVo.getCityName());
                json.put("mobile", addressVo.getPostalCode());
            }
        } catch (JSONException e) {
            logger.error("Create date json", e);
        }
        // json_info is appended as raw JSON text. If a put failed, it still holds the keys added
        // before the failure.
        sb.append("&json_info=").append(json.toString());
        
        createDateRequest = getHttpRequester().uploadFile(this,
                new String[]{"createdate?", sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 创建约会请求
     */
    public void createDate(DateDetailInfo info, String inviteUid) {
        // Sends active_id and the main and sub types as parameters, and packs store_id and an
        // optional invite_uid into json_info. Example: activeId "7", type 1, subtype 2 gives
        // "active_id=7&date_main_type=1&date_sub_type=2&json_info={...}".
        StringBuilder sb = new StringBuilder();
        sb.append("active_id=").append(info.activeId);
        sb.append("&date_main_type=").append(info.type);
        sb.append("&date_sub_type=").append(info.subtype);

        JSONObject json = new JSONObject();
        try {
            json.put("store_id", info.storeId);

            if (inviteUid != null) {
                json.put("invite_uid", inviteUid);
            }
        } catch (JSONException e) {
            logger.error("Create date json", e);
        }
        sb.append("&json_info=").append(json.toString());

        // The handle shares createDateRequest with createDateWithAddress, so only the latest of
        // the two is matched.
        createDateRequest = getHttpRequester().uploadFile(this,
                new String[]{"createdate?", sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 确认订单，同 createDate
     */
    public void confirmOrder(DateDetailInfo info, String inviteUid) {
        // Its reply comes back through createDateRequest as what 54.
        createDate(info, inviteUid);
    }

    /**
     * 确认和对方约会，同 selectResponded
     */
    public void confirmDate(String dateId, String uid) {
        // Its reply comes back through selectResponseRequest as what 22.
        selectResponded(dateId, uid);
    }

    /**
     * 上传文件
     */
    public void uploadFile(InputStream in,String fileType) {
        // Streams the data with request type "REQUEST_TYPE_AUDIO", and fileType goes as the only
        // query parameter. The reply is passed on as what 55.
        StringBuilder sb = new StringBuilder();
        sb.append("fileType=").append(fileType);
        uploadRequest = getHttpRequester().uploadStream(this, new String[] { "uploadfile?", sb.toString() },
                in, "REQUEST_TYPE_AUDIO", "SERVER_TYPE_NORMAL");

    }

    /**
     * 根据id获取约会详情
     * @param dateId
     */
    public void requestDetail(String dateId) {
        // Asks for one date's detail by id. onReponse parses the reply with parseDetail and sends
        // what 11, whose obj is a DateDetailInfo or null.
        StringBuilder sb = new StringBuilder();
        sb.append("mid=").append(dateId);
        // Coordinates go as longitude then latitude. When no location is available, the current
        // user's longitude and latitude fields are sent instead, in the same order.
        if (locationProvider != null && locationProvider.getLocation() != null ){
            BDLocation loc = locationProvider.getLocation();
            // Example: a fix at longitude 116.4, latitude 39.9 gives "&loc=116.4,39.9".
            sb.append("&loc=").append(loc.getLongitude()).append(",").append(loc.getLatitude());
        } else {
            sb.append("&loc=").append(userSession.getCurrentUser().longitude).append(",").append(userSession.getCurrentUser().latitude);
        }
        detailRequest = getHttpRequester().uploadFile(this,new String[]{"meetingdetail?",sb.toString()},
                        "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 修改约会说明
     * @param dateId
     * @param declarationType
     * @param text
     * @param voiceId
     */
    public void editDeclaration(String dateId, int declarationType, String text,String voiceId) {
        // declarationType 0 sends the text, and any other value sends voiceId. The choice is
        // wrapped as JSON in the declaration parameter, e.g. declaration={"text":"hi"}. The reply
        // is sent as what 42.
        StringBuilder sb = new StringBuilder();
        sb.append("mid=").append(dateId);
        sb.append("&declaration_type=").append(declarationType);
        JSONObject json = new JSONObject();
        try {
            if(declarationType==0)
            {
                json.put("text", text);
            }
            else
            {
                json.put("voiceId", voiceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("&declaration=").append(json.toString());
        editRequest = getHttpRequester().uploadFile(this,new String[]{"meeting_editmeeting?",sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 选择约会响应人
     * @param dateId
     */
    public void selectResponded(String dateId,String uids) {
        // Sent as GET, with uids passed through as given. The reply is sent as what 22.
        StringBuilder sb = new StringBuilder();
        sb.append("mid=").append(dateId);
        sb.append("&uids=").append(uids);
        selectResponseRequest = getHttpRequester().uploadFile(this,
                new String[]{"meeting_meetingselresponed?",sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 完成约会请求
     * @param dateId
     * @param dateMainType
     * @param declarationType
     * @param text
     * @param voiceId
     */
    public void completeDate(String dateId, String dateMainType, int declarationType, String text,String voiceId) {
        // Uses the same text-or-voice rule as editDeclaration. The reply is sent as what 54, which
        // is also used for create, ack and pay replies, so the what code alone does not say which
        // request finished.
        StringBuilder sb = new StringBuilder();
        sb.append("date_id=").append(dateId);
        sb.append("&date_main_type=").append(dateMainType);
        sb.append("&declaration_type=").append(declarationType);
        JSONObject json = new JSONObject();
        try {
            if(declarationType==0)
            {
                json.put("text", text);
            }
            else
            {
                json.put("voiceId", voiceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sb.append("&declaration=").append(json.toString());
        completeRequest = getHttpRequester().uploadFile(this,new String[]{"completedate?",sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 约会点评（向对方发送点评约会通知，提醒对方点评）
     * @param dateMainType
     * @param dateId
     * @param receiveUid
     */
    public void sendReviewPush(String dateMainType, String dateId, String receiveUid) {
        // Sent as GET. Its reply matches an empty branch in onReponse, so the Message sent for it
        // has no what or obj set there.
        StringBuilder sb = new StringBuilder();
        sb.append("dateMainType=").append(dateMainType);
        sb.append("&dateId=").append(dateId);
        sb.append("&receiveUid=").append(receiveUid);


        reviewSendRequest = getHttpRequester().uploadFile(this, new String[]{"reviewDateSendPush?", sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }
    /**
     * 发布晒新贴
     * @param content
     * @param topic
     */
    public void publishTrend (List<PhotoCell> photoCellList , String content, String topic) {
        // A map, so the requester encodes each value once and an '&' in the text stays in it.
        Map<String, String> sb = new LinkedHashMap<String, String>();

        // With content, the post carries content, optional fids and optional topic. Without
        // content it carries only fids, and any topic is dropped.
        if (StringUtils.isNotEmpty(content)) {

            sb.put("content", content);

            // A non-null list must hold at least one cell, because get(0) is read. A first cell
            // marked isAdd means no photos are attached, and fids is left out.
            if (photoCellList != null && !photoCellList.get(0).isAdd) {
                StringBuilder fidBuilder = new StringBuilder();
                for (PhotoCell photoCell:photoCellList) {
                    fidBuilder.append(photoCell.fid + ",");
                }
                // Drops the trailing comma: fids "a,b,c," becomes "a,b,c".
                String fids = fidBuilder.toString().substring(0, fidBuilder.toString().lastIndexOf(","));

                sb.put("fids", fids);
            }

            if (StringUtils.isNotEmpty(topic)) {
                sb.put("topic", topic);
            }
        } else {
            // Same check as the content branch, written as "!= true".
            if (photoCellList != null && photoCellList.get(0).isAdd != true) {
                StringBuilder fidBuilder = new StringBuilder();
                for (PhotoCell photoCell:photoCellList) {
                    fidBuilder.append(photoCell.fid + ",");
                }
                String fids = fidBuilder.toString().substring(0, fidBuilder.toString().lastIndexOf(","));
                sb.put("fids", fids);
            }
        }

        // The service is looked up again through the application context instead of using the
        // locationProvider field.
        LocationService locationService = ServiceManager.getInstance(context.getApplicationContext()).getDataStore();

        if (locationService != null && locationService.getLocation() != null) {
            BDLocation loc = locationService.getLocation();
            double longitude = loc.getLongitude();
            double latitude = loc.getLatitude();

            String longitudeString = String.valueOf(longitude);
            String latitudeString = String.valueOf(latitude);

            // Compares each coordinate's decimal text with "4.9E-324", the string form of
            // Double.MIN_VALUE. If either one matches, no point is sent.
            if (!longitudeString.equals("4.9E-324") && !latitudeString.equals("4.9E-324")) {
                // Longitude comes first: 116.4 and 39.9 give point "116.4,39.9". The reply is sent
                // as what 11, the same code as the detail reply, but with a raw string as obj.
                sb.put("point", longitude + "," + latitude);
            }
        }

        // Sent as a form POST.
        publishRequest = getHttpRequester().requestWithParams(this, "publishtrends?", sb,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * Stored for the next receiveMeeting call.
     */
    public void setReceive(int receiveFlag) {
        this.receiveFlag = receiveFlag;
    }

    /**
     * 响应邀约
     * @param mid
     */
    public void respondMeeting(String mid)
    {
        // The mid is joined onto "mid=" with no further handling. The reply is sent as what 15.
        respondRequest = getHttpRequester().uploadFile(this, new String[]{"respondmeeting?",
                        "mid="+mid}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 邀约扩展请求（extmeeting）
     * @param mid
     */
    public void extendMeeting(String mid)
    {
        // Sent as GET. The reply is passed on as what 16.
        extendRequest = getHttpRequester().uploadFile(this,
                new String[] { "extmeeting?", "mid=" + mid },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 取消邀约
     * @param mid
     */
    public void cancelMeeting(String mid)
    {
        // Sent as GET. The reply is passed on as what 17.
        cancelRequest = getHttpRequester().uploadFile(this,
                new String[] { "cannelmeeting?", "mid=" + mid },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }
	
	    /**
     * 创建约会接口，使用goods-id而不是activeID
     */
    public void createDate2(String goodsId) {
        // Both date types are fixed to "0", and goodsId is sent under both goodsId and shopId
        // inside extParam. The reply is sent as what 84.
        StringBuilder sb = new StringBuilder();
        sb.append("dateMainType=").append("0");
        sb.append("&dateSubType=").append("0");

        JSONObject json = new JSONObject();
        try {
            json.put("providerType", "1");
            json.put("goodsProvder", "61");
            json.put("goodsId", goodsId);//兑换物品标示
            json.put("shopId", goodsId);

        } catch (JSONException e) {
            logger.error("CreateDate2 json", e);
        }
        sb.append("&extParam=").append(json.toString());

        createDate2Request = getHttpRequester().uploadFile(this,
                new String[]{"createdate2?", sb.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }
	
	    /**
     * 支付会员订单
     */
    public void payMemberOrder(String orderid)
    {
        // The reply is sent as what 21, the same code pendingRequest replies use.
        StringBuilder sb = new StringBuilder();
        sb.append("orderid=").append(orderid);
        payMemberRequest = getHttpRequester().uploadFile(this,new String[] { "paymemberorder?", sb.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }
	
	    /**
     *喜欢user
     */
    public void likeUser(String likeUid){
        // Sent as GET. On status 1, onReponse stores "relation" in OtherMain.sharedCounter and
        // sends what 59 with obj true.
        StringBuilder sb = new StringBuilder();
        sb.append("likeUid=").append(likeUid);
        likeRequestId=getHttpRequester().uploadFile(this, new String[]{"likeUser?",sb.toString()},
                "REQUEST_TYPE_DATA","SERVER_TYPE_NORMAL","GET");
    }

    /**
     * Stored for the next receiveMeeting call.
     */
    public void setRid(String rid){
        this.rid=rid;
    }
	
	    /**
	     * Stored for the next receiveMeeting call.
	     */
	    public void setMid(String mid)
    {
        this.mid=mid;
    }
    /**
     * Matches the reply id against each stored handle in a fixed order, fills the Message for the
     * first match and sends it to the Handler.
     */
    @Override
    public void onReponse(Object requestId, String result) {
        // Replies are dropped only when an activity was set and is now gone or finishing. If
        // setActivity was never called, every reply is passed on.
        if (activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())) {
            return;
        }
        // Obtained before matching, so one Message is sent per reply whether or not a branch sets
        // its fields.
        final Message msg = handler.obtainMessage();
        // Each branch checks its handle for null first, because requestId.equals is called on the
        // stored handle in some branches and on requestId in others.
        if (detailRequest != null && requestId.equals(detailRequest)) {
            final DateDetailInfo info = parseDetail(result);
            msg.what = 11;
            msg.obj = info;
            detailRequest = null;
        } else if (respondRequest != null && requestId.equals(respondRequest)) {
            msg.what = 15;
            msg.obj = result;
            respondRequest = null;
        } else if (extendRequest != null && requestId.equals(extendRequest)) {
            msg.what = 16;
            msg.obj = result;
            extendRequest = null;
        } else if (cancelRequest != null && requestId.equals(cancelRequest)) {
            msg.what = 17;
            msg.obj = result;
            cancelRequest = null;
        } else if (ackRequest != null && requestId.equals(ackRequest)) {
            msg.what = 54;
            msg.obj = result;
            ackRequest = null;
        } else if (pendingRequest != null && requestId.equals(pendingRequest)) {
            msg.what = 21;
            msg.obj = result;
            pendingRequest = null;
        } else if (selectResponseRequest != null && requestId.equals(selectResponseRequest)) {
            msg.what = 22;
            msg.obj = result;
            selectResponseRequest = null;
        } else if (payRequest != null && requestId.equals(payRequest)) {
            msg.what = 54;
            msg.obj = result;
            payRequest = null;
        } else if (payMemberRequest != null && requestId.equals(payMemberRequest)) {
            msg.what = 21;
            msg.obj = result;
            payMemberRequest = null;
        } else if (meetingReceiveRequest != null && requestId.equals(meetingReceiveRequest)) {
            msg.what = 32;
            msg.obj = result;
            meetingReceiveRequest = null;
        } else if (editRequest != null && requestId.equals(editRequest)) {
            msg.what = 42;
            msg.obj = result;
            editRequest = null;
        } else if (createDateRequest != null && createDateRequest.equals(requestId)) {
            msg.what = 54;
            msg.obj = result;
            createDateRequest = null;
        } else if (likeRequestId!=null&&likeRequestId.equals(requestId)) {
            // If the status is missing or not 1, or the JSON fails to parse, what and obj stay
            // unset and the Message still goes out.
            try {
                JSONObject obj = new JSONObject(result);
                if(obj.has("status") && obj.getInt("status")== 1) {
                    OtherMain.sharedCounter = obj.getInt("relation");
                    msg.what = 59;
                    msg.obj = true;
                }
            } catch (JSONException e) {
                logger.error("parse datedetail error : ", e);
            }
        } else if (unlikeRequestId!=null&&unlikeRequestId.equals(requestId)) {
            try {
                JSONObject obj = new JSONObject(result);
                if(obj.has("status") && obj.getInt("status")== 1) {
                    OtherMain.sharedCounter = obj.getInt("relation");
                    msg.what = 59;
                    msg.obj = false;
                }
            } catch (JSONException e) {
                logger.error("parse datedetail error : ", e);
            }
        } else if (uploadRequest != null && uploadRequest.equals(requestId)) {
            msg.what = 55;
            msg.obj = result;
            uploadRequest = null;
        } else if (completeRequest != null && completeRequest.equals(requestId)) {
            msg.what = 54;
            msg.obj = result;
            completeRequest = null;
        } else if (publishRequest != null && publishRequest.equals(requestId)) {
            msg.what = 11;
            msg.obj = result;
            publishRequest = null;
        } else if (checkRequest!=null&&checkRequest.equals(requestId)) {
            // what 63 is set only after the JSON parses. obj is true for status 1 and false
            // otherwise, including when status is missing.
            try {
                JSONObject obj = new JSONObject(result);
                msg.what = 63;
                if(obj.has("status") && obj.getInt("status")== 1) {
                    msg.obj = true;
                }
                else
                {
                    msg.obj = false;
                }
            } catch (JSONException e) {
                logger.error("parse datedetail error : ", e);
            }
        } else if (reviewSendRequest != null && reviewSendRequest.equals(requestId)) {
            // 不处理返回结果
        } else if (createDate2Request != null && createDate2Request.equals(requestId)) {
            msg.what = 84;
            msg.obj = result;
            createDate2Request = null;
        } else if (topicRequest != null && topicRequest.equals(requestId)) {
            msg.what = 85;
            msg.obj = result;
            topicRequest = null;
        }
        // Sent for every reply that passes the lifecycle check, including ids that match no
        // branch. Those arrive with what and obj left as obtainMessage returned them.
        handler.sendMessage(msg);
    }

}

/*
 * Sends the gift-related server calls and hands each reply to a Handler as a Message with a code
 * for its request kind. Each request method builds a query string, calls HttpEngine.uploadFile
 * with this object as the listener, and keeps the returned token in a field of its own. onReponse
 * compares the incoming token with those fields, clears the one that matches and posts the
 * message. Gift detail replies are parsed into a GiftDetailVo before posting, while the other
 * replies pass on as raw text. Callers set the handler, and usually the activity, before sending,
 * and fill giftId, time, declaration, receive or memberAddId through setters before calling the
 * methods that read them.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRequestManager implements ResponseListener {
	protected LogSink logger = LoggerFactory.getLogger(getClass());

	protected Context context;

	protected HttpRequestManager fileStore;
	protected Handler handler;
	protected UserManager userSession;
	/**
	 * Tokens returned by uploadFile, one per request kind. A non-null field means that request is
	 * still waiting for its reply, and onReponse sets it back to null once the reply is routed, so
	 * a second reply with the same token is not matched again.
	 */
	protected Object addressRequest;
	protected Object saveAddressRequest;
	protected Object extraRequest;
	protected Object paymentRequest;
	protected Object giftDetailRequest;
	protected Object reserveRequest;
	protected Object reserveCheckRequest;
	protected Object giveGiftRequest;
	protected Object responseRequest;
	protected Object replyRequest;
	protected Object giveGiftSelRequest;
	protected Object createDateRequest;

	/**
	 * giftId and receiverUid feed requestSelectReceiver, and giftId also feeds replyGiftReceive
	 * and editGift; all are filled through the setters.
	 */
	protected String giftId;
	protected String activeId;
	protected String receiverUid;

	protected Object cancelRequest;
	protected Object editRequest;
	protected Object pushRequest;

	/**
	 * time and declaration are read by editGift and by createGift through requestGiveGift.
	 */
	protected String time;
	protected String declaration;

	/**
	 * A value of 1 makes replyGiftReceive send memberAddId as well.
	 */
	protected int receive;

	protected String canMutiGift;

	protected String memberAddId;

	/**
	 * Held weakly so that this manager does not keep a finished activity in memory; onReponse uses
	 * it to drop replies that arrive too late.
	 */
	private WeakReference<Activity> activityRef;

	/**
	 * Taken from getDataStore and possibly null, which is why requestGiftDetail checks it before
	 * use.
	 */
	private LocationProvider locationService;

	/**
	 * All three services come from the ServiceManager singleton for this context, while the HTTP
	 * engine is fetched again for each request through getRequester.
	 */
	public GiftRequestManager(Context context) {
		super();
		this.context = context;
		this.userSession = ServiceManager.getInstance(context)
				.getAccountManager();
		this.fileStore = ServiceManager.getInstance(context).getFileStorage();
		this.locationService = ServiceManager.getInstance(context)
				.getDataStore();
	}

	/**
	 * Builds one GiftDetailVo per array entry, holding the reply status, the chat status and the
	 * user fields from the entry's nested "userinfo". A JSONException ends the loop and returns
	 * the entries parsed so far, so a bad entry at index 2 gives a list of two.
	 */
	private List<GiftDetailVo> parseResponders(GiftDetailVo vo,
			JSONArray jsonArray) {

		List<GiftDetailVo> responders = new ArrayList<GiftDetailVo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				GiftDetailVo gdvo = new GiftDetailVo();
				gdvo.replyStatus = JsonUtils.parseInt(JsonUtils.getString(obj, "receive_status"));
				gdvo.chatStatus = JsonUtils.parseInt(JsonUtils.getString(obj, "sender_status"));
				JSONObject userinfo = JsonUtils
						.getJSONObject(obj, "userinfo");
				gdvo.uid = JsonUtils.getString(userinfo, "uid");
				gdvo.avatarUrl = JsonUtils.getString(userinfo, "avatar");
				gdvo.sex = JsonUtils.getString(userinfo, "sex");
				gdvo.nickName = JsonUtils.getString(userinfo, "nickName");
				responders.add(gdvo);
			}
		} catch (JSONException e) {
			logger.error("parse reponser info error : ", e);
		}

		return responders;

	}

	/**
	 * Copies the publisher's profile fields from "publishinfo" into the value object.
	 */
	private void parseUserInfo(GiftDetailVo vo, JSONObject jsonObject) {
		vo.uid = JsonUtils.getString(jsonObject, "uid");
		vo.nickName = JsonUtils.getString(jsonObject, "nickName");
		vo.sex = JsonUtils.getString(jsonObject, "sex");
		vo.age = JsonUtils.getString(jsonObject, "age");
		vo.height = JsonUtils.getString(jsonObject, "height");
		vo.avatarUrl = JsonUtils.getString(jsonObject, "avatar");
		vo.area = JsonUtils.getString(jsonObject, "location_city_name");
		vo.income = JsonUtils.getString(jsonObject, "income");
		// Sex "0" picks the male friend-aim labels, and any other value, null included, picks the
		// female ones; both read the same "friendAim" key.
		if ("0".equals(vo.sex))
			vo.publisherFriendAim = OptionCellHelper.getMaleFriendAim(context,
					JsonUtils.getString(jsonObject, "friendAim"));
		else
			vo.publisherFriendAim = OptionCellHelper.getFemaleFriendAim(context,
					JsonUtils.getString(jsonObject, "friendAim"));
		vo.publisherRoleType = JsonUtils.getInt(jsonObject, "roleType");
	}

	private void parseActiveInfo(GiftDetailVo vo, JSONObject jsonObject) {

		vo.activeId = JsonUtils.getString(jsonObject, "a_id");
		vo.activeName = JsonUtils.getString(jsonObject, "a_name");
		vo.activeType = JsonUtils.getString(jsonObject, "a_type");
		vo.storePic = JsonUtils.getString(jsonObject, "pic");
		vo.activeWebUrl = JsonUtils.getString(jsonObject, "weburl");
		vo.activeFinishTime = JsonUtils.getString(jsonObject, "f_time");
	}

	/**
	 * declType 0 takes the text declaration from "decl_a" and 1 takes its voice id and URL; any
	 * other value leaves all three unset.
	 */
	private void parseGiftInfo(GiftDetailVo vo, JSONObject jsonObject) {
		vo.thanksActiveId = JsonUtils.getString(jsonObject, "dateId");
		vo.declType = JsonUtils
				.getInt(jsonObject, "declType");
		JSONObject json = JsonUtils.getJSONObject(jsonObject, "decl_a");
		if (vo.declType == 0) {
			vo.dateDecl = JsonUtils.getString(json, "text");
		} else if (1 == vo.declType) {
			vo.voiceId = JsonUtils.getString(json, "voiceId");
			vo.voiceUrl = JsonUtils.getString(json, "voiceUrl");
		}
		vo.money = JsonUtils.getString(jsonObject, "money");
		vo.dateSubStatus = JsonUtils.parseInt(JsonUtils.getString(jsonObject, "dateSubStatus"));
		vo.finishTime = JsonUtils.getString(jsonObject, "dateFinishTime");
		vo.createTime = JsonUtils
				.getString(jsonObject, "m_createtime");
		vo.sexLimit = JsonUtils.getString(jsonObject, "sexlimit");
	}

	private HttpEngine getRequester() {
		return ServiceManager.getInstance(context).getHttpRequester();
	}

	/**
	 * Always returns a GiftDetailVo. With status 1 it fills the flags and the nested gift,
	 * activity, publisher and responder data. With any other status it keeps only status and
	 * statusDetail, and with no "status" key it returns the new object untouched. Any exception is
	 * logged, and the object is returned as far as it was filled.
	 */
	private GiftDetailVo parseGiftDetail(String data) {
		GiftDetailVo vo = new GiftDetailVo();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("status")) {
				if (jsonObject.getInt("status") == 1) {
					vo.status = 1;
					JSONObject obj = JsonUtils.getJSONObject(jsonObject,
							"detail");
					vo.distance = JsonUtils.getString(obj, "distance");
					vo.type = JsonUtils
							.parseInt(JsonUtils.getString(obj, "type"));
					vo.giftType = JsonUtils
							.parseInt(JsonUtils.getString(obj, "subtype"));
					// These flags are true only for the exact string "true", so "True" or "1" give
					// false.
					vo.canJoin = JsonUtils.getString(obj, "canjoin").equals("true");
					vo.canCancel = JsonUtils.getString(obj, "cancel")
							.equals("true");
					vo.canModify = JsonUtils.getString(obj, "modify").equals("true");
					vo.thanked = JsonUtils.getString(obj, "hasthank");
					vo.thanksNew = JsonUtils
							.getString(obj, "newthank");
					vo.thanksReplied = JsonUtils.getString(obj, "hasreader");
					vo.canMutiGift = JsonUtils
							.getFlag(obj, "canMutiGift");
					parseGiftInfo(vo, JsonUtils.getJSONObject(obj,
							"giftinfo"));
					parseActiveInfo(vo, JsonUtils.getJSONObject(obj,
							"activeinfo"));
					parseUserInfo(vo, JsonUtils.getJSONObject(obj,
							"publishinfo"));
					// getJSONArray throws when "responeds" is missing; the catch is then reached
					// after every other detail field has already been set.
					JSONArray respondJson = obj.getJSONArray("responeds");
					List<GiftDetailVo> responders = parseResponders(vo,
							respondJson);
					vo.setResponders(responders);
				} else {
					vo.status = jsonObject.getInt("status");
					vo.statusDetail = jsonObject.getString("statusDetail");
					logger.warn("status : " + jsonObject.getInt("status")
							+ " status detail : "
							+ jsonObject.getString("statusDetail"));
				}
			}
		} catch (Exception e) {
			logger.error("parse gift detail error: ", e);
		}

		return vo;
	}

	/**
	 * Reads giftId and receiverUid from the setters and posts them; the reply comes back as code
	 * 36.
	 */
	public void requestSelectReceiver() {
		StringBuilder lc = new StringBuilder();
		lc.append("gid=").append(giftId);
		lc.append("&receviceuid=").append(receiverUid);
		giveGiftSelRequest = getRequester().uploadFile(this,
				new String[] { "givegiftselreceive?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	public void setActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void saveAddress(AddressVo vo) {
		StringBuilder lc = new StringBuilder();
		lc.append("name=").append(vo.getTelNum());
		lc.append("&mobile=").append(vo.getPostalCode());
		// The post parameter is left out when the address detail is null or empty, while all the
		// other parameters are always sent.
		if (vo.getAddressDetail() != null
				&& !vo.getAddressDetail().equals(""))
			lc.append("&post=").append(vo.getAddressDetail());
		lc.append("&address=").append(vo.getCityName());
		lc.append("&cityId=").append(vo.getCityId());
		saveAddressRequest = getRequester().uploadFile(this,
				new String[] { "saveuseraddress?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");
	}

	public void requestResponseGift(String giftId) {
		StringBuilder lc = new StringBuilder();
		lc.append("giftid=").append(giftId);
		responseRequest = getRequester().uploadFile(this,
				new String[] { "responedgift?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");
	}

	/**
	 * Sends the declaration as one JSON parameter: type 0 gives {"text": text} and any other type
	 * gives {"voiceId": voiceId}. It shares the editRequest field and code 42 with editGift, so
	 * only the later of the two calls is matched.
	 */
	public void editDeclaration(String giftId, int declaration_type,
			String text, String voiceId) {
		StringBuilder lc = new StringBuilder();
		lc.append("gid=").append(giftId);
		lc.append("&declaration_type=").append(declaration_type);
		JSONObject json = new JSONObject();
		try {
			if (declaration_type == 0)
				json.put("text", text);
			else
				json.put("voiceId", voiceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lc.append("&declaration=").append(json.toString());
		this.editRequest = getRequester().uploadFile(
				this,
				new String[] { "gift_editgift?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");

	}

	public void requestGiveGift(String activeId, String to_uid,
			String declaration) {
		StringBuilder lc = new StringBuilder();
		lc.append("active_id=").append(activeId);
		lc.append("&dcl=").append(declaration);
		// A null to_uid sends an open gift (GiveGiftUnKnow); otherwise the gift goes to that user
		// (GiveGiftOne).
		if (to_uid == null) {
			lc.append("&giftType=").append("GiveGiftUnKnow");
		} else {
			lc.append("&to_uid=").append(to_uid);
			lc.append("&giftType=").append("GiveGiftOne");
		}
		// sex_limit is the opposite of the current user's sex: "0" gives "2", and anything else
		// gives "1".
		String toSex = userSession.getCurrentUser().sex.equals("0") ? "2"
				: "1";
		lc.append("&sex_limit=").append(toSex);
		// time comes from setTime; if it was never set, StringBuilder appends the text "null".
		lc.append("&time=").append(time);
		giveGiftRequest = getRequester()
				.uploadFile(this,
						new String[] { "givegift?", lc.toString() },
						"REQUEST_TYPE_DATA",
						"SERVER_TYPE_NORMAL", "POST");
	}
	
	/**
	 * The date types are fixed at main 1 and sub 3. With two selected uids, json_info looks like
	 * {"giftReceiveUids":["11","12"],"giftid":"g1"}, and the reply is routed as code 54.
	 */
	public void requestCreateDate(String activeId, List<String> selectRow, String donwGiftId) {
		StringBuilder lc = new StringBuilder();
		lc.append("active_id=").append(activeId);
		lc.append("&date_main_type=").append("1");
		lc.append("&date_sub_type=").append("3");

		JSONObject json = new JSONObject();
		try {

			JSONArray jsonArray = new JSONArray();
			for (String gd : selectRow) {
				jsonArray.put(gd);
			}
			json.put("giftReceiveUids", jsonArray);
			json.put("giftid", donwGiftId);
		} catch (JSONException e) {
			logger.error("Create date json", e);
		}
		lc.append("&json_info=").append(json.toString());

		createDateRequest = getRequester().uploadFile(this,
				new String[] { "createDate?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");
	}

	public void replyGiftReceive() {
		StringBuilder lc = new StringBuilder();
		lc.append("g_id=").append(giftId);
		lc.append("&recevie=").append(receive);
		// member_add_id is sent only when receive is 1; with receive 0 the request carries only
		// g_id and recevie.
		if (receive == 1)
			lc.append("&member_add_id=").append(memberAddId);
		replyRequest = getRequester()
				.uploadFile(this,
						new String[] { "giftreceivereply?", lc.toString() },
						"REQUEST_TYPE_DATA",
						"SERVER_TYPE_NORMAL", "POST");
	}

	public void requestGiftDetail(String gid) {
		StringBuilder lc = new StringBuilder();
		lc.append("gid=").append(gid);
		// The location is sent as "longitude,latitude", taken from the live location when there is
		// one and from the profile coordinates of the current user otherwise.
		if (locationService != null && locationService.getLocation() != null) {
			BDLocation location = locationService.getLocation();
			lc.append("&loc=").append(location.getLongitude()).append(",")
					.append(location.getLatitude());
		} else {
			lc.append("&loc=")
					.append(userSession.getCurrentUser().longitude)
					.append(",")
					.append(userSession.getCurrentUser().latitude);
		}
		giftDetailRequest = getRequester().uploadFile(
				this,
				new String[] { "giftdetail?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}
	
	public void pushDateReview(String data_main_type, String dateId, String to_uid) {
		StringBuilder lc = new StringBuilder();
		lc.append("dateMainType=").append(data_main_type);
		lc.append("&dateId=").append(dateId);
		lc.append("&receiveUid=").append(to_uid);
		pushRequest = getRequester().uploadFile(
				this,
				new String[] { "reviewDateSendPush?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}

	/**
	 * Sends the request with an empty parameter string; the reply comes back as code 28.
	 */
	public void requestAddress() {
		addressRequest = getRequester()
				.uploadFile(
						this,
						new String[] { "getuseraddress?", "" },
						"REQUEST_TYPE_DATA",
						"SERVER_TYPE_NORMAL", "POST");
	}

	/**
	 * The reply is routed as code 23.
	 */
	public void payMemberOrder(String orderId) {
		StringBuilder lc = new StringBuilder();
		lc.append("orderid=").append(orderId);
		paymentRequest = getRequester()
				.uploadFile(this,
						new String[] { "paymemberorder?", lc.toString() },
						"REQUEST_TYPE_DATA",
						"SERVER_TYPE_NORMAL", "POST");
	}

	/**
	 * Sends giftId, time and declaration from the setters to the same endpoint, and through the
	 * same token field, as editDeclaration.
	 */
	public void editGift() {
		StringBuilder lc = new StringBuilder();
		lc.append("gid=").append(giftId);
		lc.append("&time=").append(time);
		lc.append("&declaration=").append(declaration);
		editRequest = getRequester().uploadFile(this,
				new String[] { "gift_editgift?", lc.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"POST");
	}

	/**
	 * Uses the giftId argument, not the field; the reply is routed as code 17.
	 */
	public void cancelGift(String giftId) {
		cancelRequest = getRequester().uploadFile(
				this,
				new String[] { "gift_cancelgift?", "gid=" + giftId },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	/**
	 * Publishes an open gift (givegift without to_uid) from the active id, time and declaration
	 * set through the setters. The reply comes back as what 29.
	 */
	public void createGift() {
		// requestGiveGift stores its token in giveGiftRequest. Moving it to reserveRequest and
		// then clearing giveGiftRequest keeps the earlier give-gift branch in onReponse (code 24)
		// from matching, so the reserve branch takes the reply.
		requestGiveGift(activeId, null, declaration);
		reserveRequest = giveGiftRequest;
		giveGiftRequest = null;
	}

	public void setCanMutiGift(String canMutiGift) {
		this.canMutiGift = canMutiGift;
	}

	public void setReceiverUid(String to_uid) {
		this.receiverUid = to_uid;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setMemberAddId(String memberAddId) {
		this.memberAddId = memberAddId;
	}

	/**
	 * Forwards a response to the handler, using the message code of the
	 * pending request it belongs to. Skipped once the activity is gone.
	 */
	@Override
	public void onReponse(Object token, String result) {
		// When no activity has been set, replies are always delivered. Once it is set, a collected
		// or finishing activity drops the reply before any token is cleared.
		if (activityRef != null && (activityRef.get() == null
				|| activityRef.get().isFinishing()))
			return;
		// The branches are tested in order, and only the first match is used. If none matches, the
		// message is still sent, with what left at 0 and obj null.
		Message msg = handler.obtainMessage();
		if (saveAddressRequest != null && token.equals(saveAddressRequest)) {
			msg.what = 57;
			msg.obj = result;
			saveAddressRequest = null;
		} else if (extraRequest != null && token.equals(extraRequest)) {
			msg.what = 24;
			msg.obj = result;
			extraRequest = null;
		} else if (paymentRequest != null && token.equals(paymentRequest)) {
			msg.what = 23;
			msg.obj = result;
			paymentRequest = null;
		} else if (giftDetailRequest != null
				&& token.equals(giftDetailRequest)) {
			// Detail replies are parsed here, so the handler gets either a ready GiftDetailVo with
			// code 25, or the server's statusDetail text with code 43 when the status is not 1.
			GiftDetailVo vo = parseGiftDetail(result);
			if (vo.status == 1) {
				msg.what = 25;
				msg.obj = vo;
			} else {
				msg.what = 43;
				msg.obj = vo.statusDetail;
			}
			giftDetailRequest = null;
		} else if (giveGiftRequest != null && token.equals(giveGiftRequest)) {
			msg.what = 24;
			msg.obj = result;
			giveGiftRequest = null;
		} else if (addressRequest != null && token.equals(addressRequest)) {
			msg.what = 28;
			msg.obj = result;
			addressRequest = null;
		} else if (reserveRequest != null && reserveRequest.equals(token)) {
			msg.what = 29;
			msg.obj = result;
			reserveRequest = null;
		} else if (reserveCheckRequest != null
				&& reserveCheckRequest.equals(token)) {
			msg.what = 30;
			msg.obj = result;
			reserveCheckRequest = null;
		} else if (replyRequest != null && replyRequest.equals(token)) {
			msg.what = 31;
			msg.obj = result;
			replyRequest = null;
		} else if (responseRequest != null && responseRequest.equals(token)) {
			msg.what = 35;
			msg.obj = result;
			responseRequest = null;
		} else if (giveGiftSelRequest != null
				&& giveGiftSelRequest.equals(token)) {
			msg.what = 36;
			msg.obj = result;
			giveGiftSelRequest = null;
		} else if (cancelRequest != null && cancelRequest.equals(token)) {
			msg.what = 17;
			msg.obj = result;
			cancelRequest = null;
		} else if (editRequest != null && editRequest.equals(token)) {
			msg.what = 42;
			msg.obj = result;
			editRequest = null;
		} else if (createDateRequest != null && createDateRequest.equals(token)) {
			msg.what = 54;
			msg.obj = result;
			createDateRequest = null;
		}
		handler.sendMessage(msg);
	}

}

/*
 * Requests a package's detail and the user's address over HTTP and forwards each response to a
 * Handler. requestDetail and requestAddress keep the token that uploadFile returns. onReponse
 * compares the sender with those tokens, parses a detail response into a PackageDetailInfo and
 * posts it as message 11, posts raw address text as message 56, and clears the matching token.
 * setHandler must be called before any response arrives. setActivity is optional; when it is set,
 * responses are dropped once that activity is gone or finishing.
 */
package com.cyvaza.date.activity.date.businesse;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLoader implements ResultCallback, ResponseListener {
	protected FileManager fileManager;
	protected LocationProvider locationHelper;
	/**
	 * Token returned by uploadFile for the pending detail request; onReponse routes a response
	 * here when the sender equals it, then clears it.
	 */
	protected Object detailRequest;
	/**
	 * Same role for the address request; it is null when no address request is pending.
	 */
	protected Object addressRequest;
	
	/**
	 * Weakly held, so responses are dropped once the activity is collected or finishing; if
	 * setActivity was never called, every response is delivered.
	 */
	private WeakReference<Activity> activityRef;
	
	protected Context context;
	
	protected HttpRequestManager fileStore;
	/**
	 * Set through setHandler; it must be non-null before a response arrives, because onReponse
	 * calls obtainMessage on it.
	 */
	protected Handler handler;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	
	

	/**
	 * Looks up the file, storage and location services from the ServiceManager singleton once; the
	 * HTTP engine is looked up per request in requestManager.
	 */
	public BusinessLoader(Context context) {
		this.context = context;
		fileManager = ServiceManager.getInstance(context).getFileStore();
		fileStore = ServiceManager.getInstance(context).getFileStorage();
		locationHelper = ServiceManager.getInstance(context).getDataStore();
		
	}
		
	/**
	 * Returns null unless the root has status 1. A JSONException is logged, not thrown, and the
	 * caller gets null.
	 */
	private PackageDetailInfo parseDetail(String str) {
		JSONObject object;
		PackageDetailInfo info = null;
		try {
			object = new JSONObject(str);
			
			// A missing status and any status other than 1 both return null before any field is
			// read.
			boolean status = object.has("status");
			
			if (status) {
				int result = object.getInt("status");
				if (result != 1)
					return info;
			}else
				return info;
			
			info = new PackageDetailInfo();
			
			JSONObject detail = JsonUtils.getJSONObject(object, "detail");
			info.webUrl = JsonUtils.getString(detail, "weburl");
			info.tel = JsonUtils.getString(detail, "adStoreTel");
			info.activeId = JsonUtils.getString(detail, "activeid");
			info.activeName = JsonUtils.getString(detail, "activename");
			info.star = JsonUtils.parseInt(JsonUtils.getString(detail, "star"));
			
			JSONArray array = JsonUtils.getJSONArray(detail, "pictures");
			
			// One URL slot per picture object, kept in server order.
			info.pictureUrls = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject picture = JsonUtils.getJSONObjectAt(array, i);
				info.pictureUrls[i] = JsonUtils.getString(picture, "url");
			}
			
			info.finishTime = JsonUtils.getString(detail, "finishtime");
			info.price = JsonUtils.getString(detail, "price");
			info.salePrice = JsonUtils.getString(detail, "salePrice");
			info.rate = JsonUtils.getString(detail, "rate");

			info.orderStatus = JsonUtils.parseInt(JsonUtils.getString(detail, "orderstatus"));
			info.type = JsonUtils.getString(detail, "type");
			info.content = JsonUtils.getString(detail, "content");
			info.note = JsonUtils.getString(detail, "note");
			info.person = JsonUtils.parseInt(JsonUtils.getString(detail, "person"));
			
			info.distance = JsonUtils.getString(detail, "distance");
			info.storeId = JsonUtils.getString(detail, "adStoreId");
			info.address = JsonUtils.getString(detail, "adStoreAddr");
			
			// Unlike the JsonUtils reads, getJSONArray throws JSONException when storelist is
			// absent or not an array, so the whole result becomes null; the same holds for each
			// store's loc.
			JSONArray array1 = detail.getJSONArray("storelist");
			List<PackageDetailInfo> storeList = new ArrayList<PackageDetailInfo>();
			for (int i = 0; i < array1.length(); i++) {
				
				JSONObject storeObject = array1.getJSONObject(i);
				PackageDetailInfo info1 = new PackageDetailInfo();
				info1.distance = JsonUtils.getString(storeObject, "distance");
				info1.storeId = JsonUtils.getString(storeObject, "storeid");
				info1.storeName = JsonUtils.getString(storeObject, "storename");
				info1.provinceId = JsonUtils.getString(storeObject, "provinceid");
				info1.cityId = JsonUtils.getString(storeObject, "cityid");
				info1.regionId = JsonUtils.getString(storeObject, "regionid");
				info1.address = JsonUtils.getString(storeObject, "address");
				info1.tel = JsonUtils.getString(storeObject, "tel");
				info1.loc = JsonUtils.getString(storeObject, "loc");
				
				// loc is ordered longitude then latitude: for [120.1, 30.2], longitude becomes
				// "120.1" and latitude "30.2"; any other length leaves both unset.
				JSONArray arrayLoc = storeObject.getJSONArray("loc");
				if (arrayLoc != null && arrayLoc.length() == 2) {
					info1.latitude = arrayLoc.getString(1);
					info1.longitude = arrayLoc.getString(0);
				}
				
				// Every store carries the package's price and salePrice, which StoreAdapter shows
				// per row.
				info1.price = info.price;
				info1.salePrice = info.salePrice;
				
				storeList.add(info1);
			}
			
			// dateList is read from the root object, not from detail.
			JSONArray dateArray = JsonUtils.getJSONArray(object, "dateList");
			List<PackageDetailInfo.DateItem> dateItems = new ArrayList<PackageDetailInfo.DateItem>();
			for (int i = 0; i < dateArray.length(); i++) {
				
				JSONObject dateItemObject = dateArray.getJSONObject(i);
				// DateItem is an inner class, so each one is built on a throwaway
				// PackageDetailInfo instance.
				PackageDetailInfo.DateItem dateItem = (new PackageDetailInfo()).new DateItem();
				
				dateItem.uid = JsonUtils.getString(dateItemObject, "uid");
				dateItem.sex = JsonUtils.getString(dateItemObject, "sex");
				dateItem.subtype = JsonUtils.getString(dateItemObject, "subtype");
				dateItem.dateId = JsonUtils.getString(dateItemObject, "dateId");
				dateItem.avatar = JsonUtils.getString(dateItemObject, "avatar");
				dateItem.type = JsonUtils.getString(dateItemObject, "type");
				dateItem.declType = JsonUtils.getString(dateItemObject, "declType");
				dateItem.decl = JsonUtils.getString(dateItemObject, "decl");
				
				dateItems.add(dateItem);
				
			}
			info.dateItems = dateItems;
			info.setStoreList(storeList);
			
		} catch (JSONException e) {
			logger.error("parse business json error is :", e);
			info = null;
		}
		
		return info;
	}
	
	private HttpEngine requestManager() {
		return ServiceManager.getInstance(this.context).getHttpRequester();
	}

	/**
	 * Sends an empty query; the raw response text reaches the handler as message 56.
	 */
	public void requestAddress() {
		addressRequest =  requestManager().uploadFile(
				this, 
				new String[]{
						"getuseraddress?",
						""
				}, 
				"REQUEST_TYPE_DATA", 
				"SERVER_TYPE_NORMAL", "GET");
	}

	public void setActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void requestDetail(String activeId, String storeId) {
		StringBuilder builder = new StringBuilder();
		// With activeId "7", storeId "3" and a location at longitude 120.1, latitude 30.2, the
		// query becomes city=<mode>&active_id=7&store_id=3&loc=120.1,30.2.
		builder.append("city=").append(QDateApplication.getInstance().mode);
		builder.append("&active_id=").append(activeId);
		builder.append("&store_id=").append(storeId);
		
		// Without a location provider or a current fix, a fixed loc value is sent instead, so the
		// loc parameter is always present.
		if (locationHelper != null && locationHelper.getLocation() != null) {
			BDLocation location = locationHelper.getLocation();
			builder.append("&loc=").append(location.getLongitude())
					.append(",").append(location.getLatitude());
		}else
			builder.append("&loc=").append("116.37642,39.85238");
		
		// Overwrites any earlier token, so only the newest detail request is parsed; a response to
		// an older one matches neither branch.
		detailRequest = requestManager().uploadFile(this,
				new String[]{
						"merchantactivedetail?",
						builder.toString()
				}, 
				"REQUEST_TYPE_DATA", 
				"SERVER_TYPE_NORMAL", "GET");
	}

	@Override
	public void onReponse(Object sender, String response) {
		if (activityRef == null || (activityRef.get() != null && !activityRef.get().isFinishing())) {
			Message message = handler.obtainMessage();
			// The detail branch is tested first; its message carries null when parsing fails or
			// status is not 1.
			if (sender.equals(detailRequest)) {
				PackageDetailInfo info = parseDetail(response);
				message.what = 11;
				message.obj = info;
				
				detailRequest = null;
			}else if (addressRequest != null && addressRequest.equals(sender)) {
				message.what = 56;
				message.obj = response;
				addressRequest = null;
			}
			// Sent even when the sender matches neither token; in that case the message has what 0
			// and no obj.
			handler.sendMessage(message);
		}
	}
	
}

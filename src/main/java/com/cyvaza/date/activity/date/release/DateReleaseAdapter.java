/*
 * Pages search results from one of two backends (the app's own server or the Dianping business
 * API) and shows them as either one item per row or three item cells per row. Callers set search
 * fields and the data source, then call loadData, refresh or reset; each request* method builds
 * parameters and keeps the returned request object. onReponse matches the response to that object,
 * parses it and posts a message to ReleaseHandler, which merges into dataList, updates hasMore and
 * the page counters, and redraws. searchType "211" selects the three-column layout in getCount and
 * getView; every other value uses the single-item layout.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.activity.map.sougou.CoordTransform;
import com.cyvaza.date.activity.map.sougou.CoordinatePair;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for grid cells, the network event listener and the HTTP
 * response listener, so all three kinds of callback land on this one object.
 */
public class DateReleaseAdapter extends BaseAdapter implements View.OnClickListener, EventListener, ResponseListener {
	private LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Backing list for both layouts; grid rows index into it by row times columnCount. release
	 * sets it to null, after which no method that reads it may run.
	 */
	private List<ActiveItem> dataList = new ArrayList<ActiveItem>();
	
	private WeakReference<Activity> activityRef;
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created the adapter.
	 */
	private Handler handler = new ReleaseHandler();
	
	/**
	 * Set true at the start of every loadData, then recomputed by ReleaseHandler from the
	 * response.
	 */
	public boolean hasMore = true;
	/**
	 * Own-server page counter: pre-incremented before each request, overwritten by the page number
	 * the response reports, and decremented on connection error.
	 */
	private int pageNo = 0;
	private int pageSize = 30;	
	private int totalPage = 0;
	private int fallbackPageSize = 20;
	/**
	 * Post-incremented when each Dianping request is sent, so the first request after a refresh
	 * asks for page 1.
	 */
	private int dianPingPage = 1; 		// 大众第三方请求页码
    private int columnCount = 3;        //礼品大列表每行个数
    
	private HttpEngine requester;
	private ImageLoader imageLoader;
	
	//请求参数
	private String searchType;
	private String sortType;
	private String cityId;
	private String findWay;
	private String extraQuery;
	/**
	 * Any value other than "dianping_data" routes loadData to the app's own server.
	 */
	private String dataSource = "qiuyuehui_data";	//本地活动信息来源
	
	private ItemClickCallback itemClickCallback;

	private PullToRefreshListView listView;
	
	/**
	 * Handles returned by the requester; onReponse compares the responding service against these
	 * to pick a parser.
	 */
	private Object merchantRequest;
	private Object goodsRequest;
	private Object dianPingRequest;
	
	private UserManager userInfoService;
	private LocationProvider locationService;
	
	/**
	 * Set by refresh so the next non-empty result replaces dataList instead of being appended.
	 */
	private boolean isRefreshing;
	
	//大众点评返回的总个数与当前个数
	private int pageCount;
	/**
	 * Filled from a Dianping response: total_count and count. Once dataList reaches totalCount,
	 * paging stops.
	 */
	private int totalCount;
	
	//数据源第三方搜索参数 
	private String city;//城市
	private String region;//区域
	private double searchLatitude;//经纬度
	private double searchLongitude;
	/**
	 * Ensures the city of the first business in a Dianping result is reported only once per
	 * adapter. The flag is public, so a caller can reset it.
	 */
	public boolean citySent = false; //城市信息上报
	private String category;//商户类型
	private String keyword;//搜索关键字
	private String sort;//排序
	
	/***
	 * 用户相关的经纬度，在 {@link #setSearchParams}中进行赋值。
	 */
	private double userLongitude, userLatitude;
	
	/**
	 * Keeps the activity behind a WeakReference. Later methods call activityRef.get() without a
	 * null check, so they assume the activity is still alive.
	 */
	public DateReleaseAdapter(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		requester = ServiceManager.getInstance(activity.getApplication()).getHttpRequester();
		userInfoService = ServiceManager.getInstance(activity.getApplication()).getAccountManager();
		locationService = ServiceManager.getInstance(activity.getApplication()).getDataStore();
		imageLoader = new ImageLoader(activity.getApplication());
	}
		
	/**
	 * Passes both points through CoordTransform.gcjToWgs, then applies the spherical law of
	 * cosines with radius 6370996.81 m and divides by 1000. For example, two points on the same
	 * meridian 0.01 degrees apart give an angle of about 1.745e-4 rad, which is about 1111.9 m and
	 * returns about "1.1119". Arguments are longitude first, but gcjToWgs takes latitude first.
	 */
	public static String calculateDistance(double searchLongitude, double searchLatitude, double longitude, double latitude){
		CoordinatePair p1 = CoordTransform.gcjToWgs(searchLatitude, searchLongitude);
		CoordinatePair p2 = CoordTransform.gcjToWgs(latitude, longitude);
		
	     //把经纬度转为弧度
	     double lng1 = Math.toRadians(p1.getLongitude()); 
	     double lat1 = Math.toRadians(p1.getLatitude()); 
	     double lng2 = Math.toRadians(p2.getLongitude()); 
	     double lat2 = Math.toRadians(p2.getLatitude()); 

	     // 球面余弦公式求距离（米）
	     double dis = Math.acos(Math.cos(lat1)*Math.cos(lat2)*Math.cos(lng2-lng1)+ Math.sin(lat1)*Math.sin(lat2)) * 6370996.81; 
	     
	     //单位换为千米
	     dis = dis /1000;
	     
	     //返回千米长度
	     return String.valueOf(dis);
	}
	
	/**
	 * 绑定普通红包ListItem
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindListItem(ViewHolder holder, int position) {
		// Binds a single-item row. Visible fields depend on the data source and the item type, and
		// the type code also drives the icon.
		final ActiveItem activeItem = dataList.get(position);
		
		//商家图标(根据活动类型)
		setCategoryIcon(activeItem.type, holder.businessImage);
		//设置商户图片
		imageLoader.displayImage(holder.businessImage, activeItem.pic);
		
		//商户名
		holder.businessName.setText(activeItem.activeName);
		//商户类型
		holder.dclText.setText(activeItem.dcl);
		//价格
		if ("dianping_data".equals(dataSource)) {
			// Dianping items use their own price format for the average price.
			holder.moneyText.setText(String.format(activityRef.get().getApplication().getString(R.string.date_dianping_goods_money), activeItem.money));
		} else {
			// Type "211" shows the price followed by the seat price range text and does not set
			// the struck-through original price.
			if ("211".equals(activeItem.type)) {
				holder.moneyText.setText(String.format(activityRef.get().getApplication().getString(R.string.date_gift_money), activeItem.money) + activityRef.get().getApplication().getString(R.string.seat_price_range));
			} else {
				holder.moneyText.setText(String.format(activityRef.get().getApplication().getString(R.string.date_gift_money), activeItem.money));
				
				//原价(划线)
				holder.oldMoneyText.setText(String.format(activityRef.get().getApplication().getString(R.string.date_gift_money),activeItem.payMoney));
				// The strike-through flag is set on the paint of the recycled TextView, so it
				// stays on once applied.
				holder.oldMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		
		// Type "207" hides the distance line; all other types show the distance formatted by
		// CommonUtils2.
		if ("207".equals(activeItem.type)) {
			holder.businessLocation.setVisibility(View.GONE);
		} else {
			holder.businessLocation.setVisibility(View.VISIBLE);
			holder.businessLocation.setText(CommonUtils2.formatDistanceWithHint(activeItem.distance, activityRef.get()));
		}
		//热榜
		if (activeItem.top > 0) {
			holder.hotTopImage.setVisibility(View.VISIBLE);
		} else { 
			holder.hotTopImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置列表图标
	 * 
	 * @param category
	 * @param iconImg
	 */
	private void setCategoryIcon(String category, ImageView iconImg) {
		// Codes not listed below keep the eat icon. A null or empty code leaves the ImageView
		// untouched, so a recycled view keeps its previous icon.
		int resId = R.drawable.icon_date_eat;
		
		if (!TextUtils.isEmpty(category)) {
			if (category.equals("202")) {
				resId = R.drawable.icon_date_eat; //吃饭
			} else if (category.equals("205")) {
				resId = R.drawable.icon_date_coffee; //咖啡
			} else if (category.equals("203")) {
				resId = R.drawable.icon_date_movie;
			} else if (category.equals("204")) {
				resId = R.drawable.icon_date_movie; //电影
			} else if (category.equals("207")) {
				resId = R.drawable.icon_date_gift; //礼品
			}
			
			if (iconImg != null) {
				iconImg.setImageResource(resId);
			}
		}
	}
	
	/**
	 * 创建礼品GridView
	 * 
	 * @return
	 */
	private View createGridView(ViewGroup parent) {
		// Inflates the three-column row and caches all of its cells in one ViewHolder. The
		// list-mode fields of that holder stay null.
		LayoutInflater inflater = (LayoutInflater)activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.item_date_film_release_list,parent, false);
		
		ViewHolder holder = new ViewHolder();
		
		// 第1列
		holder.firstLayout = (LinearLayout) row.findViewById(R.id.ll_first);
		holder.firstImage = (ImageView) row.findViewById(R.id.img_business_first);
		holder.firstName = (TextView) row.findViewById(R.id.text_bus_name_first);
		holder.firstHotTop = (ImageView) row.findViewById(R.id.hot_top_first);
		holder.firstMoney = (TextView) row.findViewById(R.id.text_money_first);
		
		// 第2列
		holder.secondLayout = (LinearLayout) row.findViewById(R.id.ll_second);
		holder.secondImage = (ImageView) row.findViewById(R.id.img_business_second);
		holder.secondName = (TextView) row.findViewById(R.id.text_bus_name_second);
		holder.secondHotTop = (ImageView) row.findViewById(R.id.hot_top_second);
		holder.secondMoney = (TextView) row.findViewById(R.id.text_money_second);	
		
		// 第3列
		holder.thirdLayout = (LinearLayout) row.findViewById(R.id.ll_third);
		holder.thirdImage = (ImageView) row.findViewById(R.id.img_business_third);
		holder.thirdName = (TextView) row.findViewById(R.id.text_bus_name_third);
		holder.thirdHotTop = (ImageView) row.findViewById(R.id.hot_top_third);
		holder.thirdMoney = (TextView) row.findViewById(R.id.text_money_third);
		
		row.setTag(holder);
		// The view-type tag 1 lets getView detect and replace a recycled single-item row.
		row.setTag(R.id.release_list_view_type, 1);
		
		return row;
	}
	
	/**
	 * 绑定礼品ListItem
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindGridRow(ViewHolder holder, int position) {
		// Maps a row to its first data index; row 2 starts at item 6. Only three columns are bound
		// here, so columnCount must stay 3. Columns past the end of dataList are hidden.
		int itemPos = position * columnCount;
		
		// 第一列
		if (itemPos < dataList.size()) {
			// The first cell is always filled in for valid rows, because getCount rounds the row
			// count up. Its visibility is never changed here.
			final ActiveItem activeItem = dataList.get(itemPos);
			//商家图标(根据活动类型)
			setCategoryIcon(activeItem.type, holder.firstImage);
			//设置商户图片
			imageLoader.displayImage(holder.firstImage, activeItem.pic);
			
			//商户名
			holder.firstName.setText(activeItem.activeName);
			//价格 
			holder.firstMoney.setText(activeItem.money);
			//热榜
			if (activeItem.top > 0) {
				holder.firstHotTop.setVisibility(View.VISIBLE);
			} else { 
				holder.firstHotTop.setVisibility(View.GONE);
			}
			
			//点击事件
			holder.firstLayout.setTag(itemPos);
			holder.firstLayout.setOnClickListener(this);
		}
		
		// 第二列
		if (itemPos + 1 < dataList.size()) {
			// Cells that have data are set to VISIBLE again, because a recycled row may have had
			// them hidden.
			final ActiveItem activeItem = dataList.get(itemPos + 1);
			//商家图标
			setCategoryIcon(activeItem.type, holder.secondImage);
			//设置商户图片
			imageLoader.displayImage(holder.secondImage, activeItem.pic);
			
			//商户名
			holder.secondName.setText(activeItem.activeName);
			//价格
			holder.secondMoney.setText(activeItem.money);
			//热榜
			if (activeItem.top > 0) {
				holder.secondHotTop.setVisibility(View.VISIBLE);
			} else { 
				holder.secondHotTop.setVisibility(View.GONE);
			}
			
			//点击事件
			holder.secondLayout.setVisibility(View.VISIBLE);
			// The cell's tag holds the absolute dataList index that onClick passes to the
			// callback. For example, the third cell of row 2 gets index 8.
			holder.secondLayout.setTag(itemPos + 1);
			holder.secondLayout.setOnClickListener(this);
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's width, so the cells on the last
			// row stay aligned with the full rows above.
			holder.secondLayout.setVisibility(View.INVISIBLE);
		}
		
		// 第三列
		if (itemPos + 2 < dataList.size()) {
			final ActiveItem activeItem = dataList.get(itemPos + 2);
			//商家图标
			setCategoryIcon(activeItem.type, holder.thirdImage);
			//设置商户图片
			imageLoader.displayImage(holder.thirdImage, activeItem.pic);
			
			//商户名
			holder.thirdName.setText(activeItem.activeName);
			//价格
			holder.thirdMoney.setText(activeItem.money);
			//热榜
			if (activeItem.top > 0) {
				holder.thirdHotTop.setVisibility(View.VISIBLE);
			} else { 
				holder.thirdHotTop.setVisibility(View.GONE);
			}
			
			//点击事件
			holder.thirdLayout.setVisibility(View.VISIBLE);
			holder.thirdLayout.setTag(itemPos + 2);
			holder.thirdLayout.setOnClickListener(this);
		} else {
			holder.thirdLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 解析大众点第三方响应的数据
	 * 
	 * @param jsonData
	 * @return
	 */
	private List<ActiveItem> parseDianPingResponse(String jsonData) {
		// Reads total_count and count into fields as a side effect. If the JSON fails to parse, it
		// logs and returns whatever items were added before the failure.
		List<ActiveItem> dianPingList = new ArrayList<ActiveItem>();
		
		try {//status count total_count businesses
			//取得返回值(总个数,当前个数,JSON数组)
			JSONObject jsonObj = new JSONObject(jsonData);
			// A status other than "OK" yields an empty list, which ReleaseHandler treats as the
			// end of paging.
			if ("OK".equals(JsonUtils.optString(jsonObj, "status"))) {
				totalCount = JsonUtils.optInt(jsonObj, "total_count");
				pageCount = JsonUtils.optInt(jsonObj, "count");
				JSONArray dataArr = JsonUtils.optJSONArray(jsonObj, "businesses");
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject jsonItem = dataArr.getJSONObject(i);
					ActiveItem activeItem = new ActiveItem();
					
					activeItem.city = JsonUtils.optString(jsonItem, "city");
					// Reports the city of the first business in the first parsed result through
					// the error reporter, tagged "send_current_city".
					if (i == 0 && !citySent) {
						ServiceManager.getInstance(activityRef.get()).getErrorReporter().dispatch(activeItem.city, "send_current_city");
						citySent = true;
					}
					activeItem.storeId = JsonUtils.optString(jsonItem, "business_id");//活动编号(商家)
					activeItem.activeName = JsonUtils.optString(jsonItem, "name");//活动名称(商家)
					// The server gives distance in metres as an int; dividing by 1000f gives km.
					// For example, 2350 becomes "2.35".
					activeItem.distance = String.valueOf(JsonUtils.optInt(jsonItem, "distance") / 1000f);//活动距离(商家)
					double responseLongitude = JsonUtils.optDouble(jsonItem, "longitude"); // 经度
					double responseLatitude = JsonUtils.optDouble(jsonItem, "latitude"); // 纬度
					// When both the user's and the business's coordinates pass validation, the
					// value is replaced by the distance calculated locally from the coordinates.
					if (CommonUtils2.isValidLongitude(userLongitude) && CommonUtils2.isValidLongitude(responseLongitude)
							&& CommonUtils2.isValidLatitude(userLatitude)
							&& CommonUtils2.isValidLatitude(responseLatitude)) {
						activeItem.distance = calculateDistance(userLongitude, userLatitude, responseLongitude, responseLatitude);
					}
					activeItem.money = JsonUtils.optString(jsonItem, "avg_price");//消费均价
					activeItem.pic = JsonUtils.optString(jsonItem, "s_photo_url");//活动sphoto(商家logo)
					
					// Joins the category names with a trailing space after each, so
					// ["Cafe","Dessert"] gives "Cafe Dessert ".
					JSONArray categoryArr = JsonUtils.optJSONArray(jsonItem, "categories");
					StringBuilder dclBuilder = new StringBuilder();
					for(int j = 0; j < categoryArr.length(); j++){
						String category = categoryArr.getString(j);
						dclBuilder.append(category).append(" ");
					}
					activeItem.dcl = dclBuilder.toString();
					dianPingList.add(activeItem);
				}
			}
		} catch (JSONException e) {
			// On a parse error it only logs a warning, and the items parsed so far are still
			// returned.
			logger.warn("parseDianPingData error");
		}
		
		return dianPingList;
	}
	
	/**
	 * 解析服务器返回的提交数据结果列表json
	 * 
	 * @param jsonData
	 * @return
	 */
	private List<ActiveItem> parseActiveList(String jsonData) {
		// Only status 1 is treated as success. It also overwrites totalPage and pageNo from the
		// response, which ReleaseHandler uses to decide whether more pages exist.
		List<ActiveItem> activeList = new ArrayList<ActiveItem>();
		
		try {
			JSONObject response = new JSONObject(jsonData);
			//获取该服务器返回的编码，判断是否正确执行
			if (response.has("status") && response.getInt("status") == 1) {
				//解析返回的活动类型
				totalPage = JsonUtils.toInt(JsonUtils.optString(response, "totalPage"));
				// The response's own page number replaces the value that was pre-incremented when
				// the request was sent.
				pageNo = JsonUtils.toInt(JsonUtils.optString(response, "pageNo"));
				JSONArray dataArr = response.getJSONArray("activelist");
				for (int i = 0; i < dataArr.length(); i++) {
					ActiveItem activeItem = new ActiveItem();
					JSONObject jsonItem = dataArr.getJSONObject(i);

					activeItem.activeId = JsonUtils.optString(jsonItem, "activeid");//id
					activeItem.activeName = JsonUtils.optString(jsonItem, "activename");//名称
					activeItem.orderStatus = JsonUtils.optString(jsonItem, "orderstatus");//订单状态
					activeItem.storeId = JsonUtils.optString(jsonItem, "storeid");//店铺id
					activeItem.person = JsonUtils.optString(jsonItem, "person");//人数
					activeItem.star = JsonUtils.optString(jsonItem, "star");//星比
					activeItem.loc = JsonUtils.optString(jsonItem, "loc");//位置
					activeItem.pic = JsonUtils.optString(jsonItem, "pic");//logo
					activeItem.provinceId = JsonUtils.optString(jsonItem, "provinceid");//省id
					activeItem.distance = JsonUtils.optString(jsonItem, "distance"); //距离
					activeItem.type = JsonUtils.optString(jsonItem, "type");//类型
					activeItem.cityId = JsonUtils.optString(jsonItem, "cityid");//市id
					activeItem.payMoney = JsonUtils.optString(jsonItem, "paymoney");//原价
					activeItem.finishTime = JsonUtils.optString(jsonItem, "finishtime");//结束时间
					activeItem.content = JsonUtils.optString(jsonItem, "content");//描述
					activeItem.rate = JsonUtils.optString(jsonItem, "rate");//折扣
					activeItem.address = JsonUtils.optString(jsonItem, "address");//地址
					activeItem.regionId = JsonUtils.optString(jsonItem, "regionid");//区域id
					// money and payMoney are both read from "paymoney", so both hold the same
					// value for these items.
					activeItem.money = JsonUtils.optString(jsonItem, "paymoney");//现价
					activeItem.note = JsonUtils.optString(jsonItem, "note");//提示
					activeItem.merchantName = JsonUtils.optString(jsonItem, "merchantname");//商户
					// A value above 0 shows the hot-list badge in either layout.
					activeItem.top = JsonUtils.optInt(jsonItem, "top");//是否榜单 大于0是
					activeItem.dcl = JsonUtils.optString(jsonItem, "dcl");
					activeList.add(activeItem);
				}
			}
		} catch (JSONException e) {
			logger.error("parse date search", e);
		}
		
		return activeList;
	}
	
	/**
	 * 解析服务器返回的礼品信息
	 * 
	 * @param jsonData
	 * @return
	 */
	private List<ActiveItem> parseGoodsList(String jsonData) {
		// Same success rule as parseActiveList, but paging fields and the list are nested under
		// "data", and field names differ.
		List<ActiveItem> goodsList = new ArrayList<ActiveItem>();
		
		try {
			JSONObject response = new JSONObject(jsonData);
			if (response.has("status") && response.getInt("status") == 1) {
				JSONObject data = response.getJSONObject("data");
				// Overwrites both page counters, as in parseActiveList.
				pageNo = JsonUtils.toInt(JsonUtils.optString(data, "pageNo"));
				totalPage = JsonUtils.toInt(JsonUtils.optString(data, "totalPage"));
				
				JSONArray list = JsonUtils.optJSONArray(data, "list");
				for (int i = 0; i < list.length(); i++) {
					ActiveItem activeItem = new ActiveItem();
					JSONObject jsonItem = list.getJSONObject(i);
					
					activeItem.activeId = JsonUtils.optString(jsonItem, "id");
					activeItem.activeName = JsonUtils.optString(jsonItem, "name");
					activeItem.storeId = JsonUtils.optString(jsonItem, "shopId");
					activeItem.person = JsonUtils.optString(jsonItem, "person");
					activeItem.star = JsonUtils.optString(jsonItem, "star");
					activeItem.pic = JsonUtils.optString(jsonItem, "icon");
					activeItem.provinceId = JsonUtils.optString(jsonItem, "provinceid");
					activeItem.distance = JsonUtils.optString(jsonItem, "distance");
					activeItem.type = JsonUtils.optString(jsonItem, "categoryId");
					activeItem.cityId = JsonUtils.optString(jsonItem, "cityid");
					activeItem.payMoney = JsonUtils.optString(jsonItem, "paymoney");
					activeItem.finishTime = JsonUtils.optString(jsonItem, "finishtime");
					activeItem.content = JsonUtils.optString(jsonItem, "content");
					activeItem.rate = JsonUtils.optString(jsonItem, "rate");
					activeItem.address = JsonUtils.optString(jsonItem, "address");
					activeItem.regionId = JsonUtils.optString(jsonItem, "regionid");
					activeItem.money = JsonUtils.optString(jsonItem, "price");
					// Overwrites the "paymoney" value read above, so the final payMoney is
					// "salePrice"; money comes from "price".
					activeItem.payMoney = JsonUtils.optString(jsonItem, "salePrice");
					activeItem.note = JsonUtils.optString(jsonItem, "desc");
					activeItem.merchantName = JsonUtils.optString(jsonItem, "merchantname");
					activeItem.top = JsonUtils.optInt(jsonItem, "top"); 
					// Both dcl and note are filled from "desc".
					activeItem.dcl = JsonUtils.optString(jsonItem, "desc");
					goodsList.add(activeItem);
				}
			}
		} catch (JSONException e) {
			logger.error("parse date search", e);
		}
		
		return goodsList;
	}
	
	/**
	 * 请求大众点评商户列表
	 */
	private void requestDianPingList() {
		// Only non-empty fields are sent, so parameters cleared by resetSearchParams or
		// resetLocation are left out.
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(city)) {
			params.put("city", city);
		}
		if (!TextUtils.isEmpty(region)) {
			params.put("region", region);
		}
		if (!TextUtils.isEmpty(category)) {
			params.put("category", category);
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		//按距离搜索
		if (0 != searchLatitude && 0 != searchLongitude) {
			// Coordinates and offset_type=1 are sent only when both searchLatitude and
			// searchLongitude are non-zero.
			params.put("latitude", String.valueOf(searchLatitude));
			params.put("longitude", String.valueOf(searchLongitude));
			params.put("offset_type", "1");
		}
		// Post-increment: the request sends the current page, and the counter then points at the
		// next one. A connection error rolls it back.
		params.put("page", "" + dianPingPage++);
		
		dianPingRequest = requester.requestWithParams(this, "business/find_businesses?", params, "REQUEST_TYPE_DATA", "SERVER_TYPE_DIANPING", "GET");
	}
	
	/**
	 * 请求服务器活动列表
	 */
	private void requestMerchantActives() {
		//构造搜索请求参数
		StringBuilder postBodyBuilder = new StringBuilder();
		postBodyBuilder.append("searchType=").append(searchType);
		postBodyBuilder.append("&pageSize=").append(pageSize);
		// Pre-increment: after a refresh sets pageNo to 0, the first request asks for page 1.
		postBodyBuilder.append("&pageNo=").append(++pageNo);
		postBodyBuilder.append("&s_t=").append(sortType);
		postBodyBuilder.append("&findWay=").append(findWay);		
		// For type "207" no city or location is sent.
		if (!"207".equals(searchType)) {
			postBodyBuilder.append("&c_id=").append(cityId);
			// A non-empty extraQuery replaces the location. Otherwise the location comes from the
			// location provider, and if that has no fix, from the current user's stored
			// coordinates.
			if (extraQuery != null && !extraQuery.equals("")) {			
				postBodyBuilder.append("&").append(extraQuery);
			} else if(locationService != null && locationService.getLocation() != null){				
				BDLocation bdLocation = locationService.getLocation();
				postBodyBuilder.append("&location=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
			} else {
				postBodyBuilder.append("&location=").append(userInfoService.getCurrentUser().longitude).append(",").append(userInfoService.getCurrentUser().latitude);
			}			
		}		
		// 发送请求
		merchantRequest = requester.uploadFile(this, 
				new String[] {"searchcanpulishmerchantactive?", postBodyBuilder.toString()}, 
				"REQUEST_TYPE_DATA", 
				"SERVER_TYPE_NORMAL", 
				"GET");
	}
	
	/**
	 * 请求服务器礼品列表
	 */
	private void requestGoodsList() {
		// Same paging and location rules as requestMerchantActives, with the goods endpoint's
		// parameter names and no findWay.
		StringBuilder postBodyBuilder = new StringBuilder();
		postBodyBuilder.append("category_id=").append(searchType);
		postBodyBuilder.append("&page_size=").append(pageSize);
		postBodyBuilder.append("&page_no=").append(++pageNo);
		postBodyBuilder.append("&sort_type=").append(sortType);
		if (!"207".equals(searchType)) {
			postBodyBuilder.append("&c_id=").append(cityId);
			if (extraQuery != null && !extraQuery.equals("")) {			
				postBodyBuilder.append("&").append(extraQuery);
			} else if(locationService != null && locationService.getLocation() != null){				
				BDLocation bdLocation = locationService.getLocation();
				postBodyBuilder.append("&location=").append(bdLocation.getLongitude()).append(",").append(bdLocation.getLatitude());
			} else {
				postBodyBuilder.append("&location=").append(userInfoService.getCurrentUser().longitude).append(",").append(userInfoService.getCurrentUser().latitude);
			}
		}
		//发送请求
		goodsRequest = requester.uploadFile(this, 
				new String[] {"ShowGoodsList?", postBodyBuilder.toString()}, 
				"REQUEST_TYPE_DATA", 
				"SERVER_TYPE_NORMAL", 
				"GET");
	}
	
	/**
	 * 创建Item组件
	 * 
	 * @return
	 */
	protected View createListItemView(ViewGroup parent) {
		// Inflates the single-item layout. The grid fields of this holder stay null.
		LayoutInflater inflater = (LayoutInflater)activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.item_date_release_list, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.businessImage = (ImageView) row.findViewById(R.id.img_business);
		holder.businessName = (TextView) row.findViewById(R.id.text_bus_name);
		holder.businessLocation = (TextView) row.findViewById(R.id.tv_business_loc);
		holder.moneyText = (TextView) row.findViewById(R.id.text_money);
		holder.hotTopImage = (ImageView) row.findViewById(R.id.hot_top);
		holder.oldMoneyText = (TextView) row.findViewById(R.id.text_money_old);
		holder.dclText = (TextView) row.findViewById(R.id.text_bus_dcl);
		row.setTag(holder);
		// Tag 0 marks the single-item layout for the type check in getView.
		row.setTag(R.id.release_list_view_type, 0);
		
		return row;
	}

	/**
	 * 获取数据列表
	 * 
	 * @return
	 */
	public List<ActiveItem> getDataList() {
		return dataList;
	}
	
	/**
	 * 页码重置
	 * 
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		// The next request sends this value plus one.
		this.pageNo = pageNo;
	}

	/**
	 * Item项点击回调
	 * 
	 * @param callback
	 */
	public void setItemClickCallback(ItemClickCallback callback) {
		this.itemClickCallback = callback;
	}

	/**
	 * 下拉刷新组件
	 * 
	 * @param listView
	 */
	public void setListView(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onEvent(Object source, String event) {
		// Turns HTTP events into handler messages: -1 for a connection error, 101 for network
		// restored. Other events are ignored.
		if (event.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendMessage(handler.obtainMessage(-1));
		}
		
		if (event.equals("NETWORK_CONNECTION_ON")) {
			handler.sendMessage(handler.obtainMessage(101));
		}
	}
	
	/**
	 * 活动类型设置
	 * 
	 * @param searchType
	 */
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	
	/**
	 * 请求参数
	 * @param city
	 * @param latitude
	 * @param longitude
	 */
	public void setSearchParams(String city, String region, double latitude, double longitude, String category, String keyword, String sort) {
		// Only non-empty strings and non-zero coordinate pairs overwrite the stored values, so
		// passing null or 0 keeps the previous setting. Use resetSearchParams or resetLocation to
		// clear.
		if (!TextUtils.isEmpty(city)) {
			this.city = city;
		}		
		if (!TextUtils.isEmpty(region)) {
			this.region = region;			
		}		
		// Both values must be non-zero. The same pair is also stored as the user position, which
		// resetLocation and resetSearchParams do not clear.
		if (0 != latitude && 0 != longitude) {
			this.searchLatitude = latitude;
			this.searchLongitude = longitude;
			this.userLatitude = latitude;
			this.userLongitude = longitude;
		}
		if (!TextUtils.isEmpty(category)) {
			this.category = category;
		}
		if (!TextUtils.isEmpty(keyword)) {
			this.keyword = keyword;
		}
		if (!TextUtils.isEmpty(sort)) {
			this.sort = sort;
		}
	}
	
	/**
	 * 设置滚动加载图片状态
	 * 
	 * @param flag
	 */
	public void setLoadingState(boolean flag) {
		// While paused, image loads are held back. Resuming rebinds the visible rows so their
		// images are requested.
		imageLoader.setPaused(flag);
		if (!flag) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 停止图片加载并释放资源
	 */
	public void onDestroy() {
		// Must be the adapter's final call, since release nulls dataList and imageLoader.
		imageLoader.cancelAll();
		release();
	}
	
	/**
	 * 数据来源
	 * 
	 * @param searchSource
	 */
	public void setDataSource(String searchSource) {
		this.dataSource = searchSource;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		pageNo = 0;
		dataList.clear();
		// After this line, getCount, getView and the handler's list updates cannot run.
		dataList = null;
		hasMore = true;
		imageLoader.clearCache();
		imageLoader.cancelAll();
		imageLoader = null;
		merchantRequest = null;
	}
	
	/**
	 * 排序类型
	 * @param sortType
	 */
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	
	/**
	 * 列表重载 忽略当前已有记录
	 */
	public void refresh() {
		// Keeps the current items on screen until a non-empty response replaces them. An empty
		// response leaves them in place.
		isRefreshing = true;
		pageNo = 0;
		dianPingPage = 1;
		loadData();
	}
	
	/**
	 * 附加请求参数 非空时代替位置参数
	 * 
	 * @param extraQuery
	 */
	public void setExtraQuery(String extraQuery) {
		this.extraQuery = extraQuery;
	}
	
	/**
	 * 清空列表 重置页码并重新加载
	 */
	public void reset() {
		// Unlike refresh, empties the list right away, so the view is blank while the first page
		// loads.
		dataList.clear();
		pageNo = 0;
		dianPingPage = 1;
		loadData();
		notifyDataSetChanged();
	}
	
	/**
	 * 设置findWay参数
	 * 
	 * @param findWay
	 */
	public void setFindWay(String findWay) {
		this.findWay = findWay;
	}

	/**
	 * loadmore or refresh
	 * 根据数据源与活动类型请求对应列表
	 */
	public void loadData() {
		// Routes by data source, then by searchType: "210", "202" and "0" go to the merchant
		// activity endpoint, and any other value, including null, goes to the goods endpoint.
		hasMore = true;
		if ("dianping_data".equals(dataSource)) {
			requestDianPingList();
		} else {
			if ("210".equals(searchType) || "202".equals(searchType) || "0".equals(searchType)) {
				requestMerchantActives();
			} else {
				requestGoodsList();
			}
		}
	}
	
	/**
	 * 设置城市id
	 * 
	 * @param cidCode
	 */
	public void setCityId(String cidCode) {
		cityId = cidCode;
	}
	
	/**
	 * 清除数据
	 */
	public void clearData() {
		// Resets only the own-server page counter, not dianPingPage, and does not start a load.
		dataList.clear();
		pageNo = 0;
		notifyDataSetChanged();
	}
		
	/**
	 * 判断是否还有下一页数据
	 * 
	 * @return
	 */
	public boolean hasMoreData() {
		return hasMore;
	}
	
	/***
	 * 清除第三方参数(包括城市)
	 */
	public void resetSearchParams() {
		// Clears every Dianping search parameter but keeps userLatitude and userLongitude, so
		// local distance calculation still uses the last known position.
		city = null;
		region = null;
		searchLatitude = 0;
		searchLongitude = 0;
		category = null;
		keyword = null;
		sort = null;
	}
	
	/***
	 * 清除经纬度与区域 不进行区域过滤
	 */
	public void resetLocation() {
		// Drops coordinate and region filtering for later Dianping requests while keeping city,
		// category, keyword and sort.
		searchLatitude = 0;
		searchLongitude = 0;
		region = null;
	}
	
	@Override
	public int getCount() {
		if ("211".equals(searchType)) {
			// In grid mode the count is rows, rounded up. For example, 7 items give 7/3+1 = 3
			// rows, and 6 items give 2.
			return dataList.size() % columnCount > 0 ? dataList.size() / columnCount + 1 : dataList.size() / columnCount;
		} else {
			return dataList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Indexes dataList directly with the position it is given.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 礼品大列表
		if ("211".equals(searchType)) {
			if (convertView == null) {
				// The adapter reports a single view type, so ListView can hand back a row of the
				// other layout after searchType changes. The tag check below catches that case.
				convertView = createGridView(parent);
			} else {
				// 界面类型不匹配，重新创建
				if ((Integer) convertView.getTag(R.id.release_list_view_type) != 1) {
					convertView = createGridView(parent);
				}
			}
			
			// The position here is a row index; bindGridRow converts it to item indexes.
			bindGridRow((ViewHolder) convertView.getTag(), position);
		} else {
			// 普通列表
			if (convertView == null) {
				convertView = createListItemView(parent);
			} else {
				// 界面类型不匹配，重新创建
				if ((Integer) convertView.getTag(R.id.release_list_view_type) != 0) {
					convertView = createListItemView(parent);
				}
			}
			
			// In this layout the position equals the dataList index.
			bindListItem((ViewHolder) convertView.getTag(), position);
		}
		
		return convertView;
	}
	
	/**
	 * Applies results and errors to the adapter on the handler's looper. Every message first ends
	 * the pull-to-refresh and dismisses dialog 201, so setListView must be called before any
	 * request completes. Cases -1, 137 and 11 cast the activity to DateReleaseList.
	 */
	class ReleaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.onRefreshComplete();
			CommonUtils.dismissDialog(activityRef.get(), 201);
			
			switch (msg.what) {
			case -1:
				//请求失败
				if ("dianping_data".equals(dataSource)) {
					// Rolls back the counter that was advanced for the failed request, so the next
					// load asks for the same page again.
					dianPingPage--;
				} else {
					pageNo--;
				}
				merchantRequest = null;
				
				notifyDataSetChanged();
				ToastUtils.show(activityRef.get(), R.drawable.icon_tip_toast_net_error, activityRef.get().getApplication().getString(R.string.tip_toast_net_error));
				((DateReleaseList) activityRef.get()).updateEmptyState();
				break;
				
			case 101:
				//网络恢复
				imageLoader.retryFailed();
				notifyDataSetChanged();
				break;
				
			case 137:
				//大众点评返回列表数据
				List<ActiveItem> dataList = (List<ActiveItem>)msg.obj;
				// An empty Dianping page ends paging. A non-empty page either replaces the list,
				// when a refresh is pending, or is appended.
				if (dataList.size() == 0) {
					hasMore = false;
				} else {
					hasMore = true;
					if (isRefreshing) {
						DateReleaseAdapter.this.dataList.clear();
					}
					DateReleaseAdapter.this.dataList.addAll(dataList);
				}
				
				// Also stops paging once the accumulated count reaches total_count. For example,
				// 60 items against total_count 55 stops loading.
				if (DateReleaseAdapter.this.dataList.size() >= totalCount) {
					hasMore = false;
				}
				
				isRefreshing = false;
				
				((DateReleaseList) activityRef.get()).updateEmptyState();
				notifyDataSetChanged();
				break;
				
			case 11:
				//服务器返回列表数据
				List<ActiveItem> tempList = (List<ActiveItem>)msg.obj;
				// Paging ends on an empty page or when the page number reported by the server
				// equals totalPage. For example, page 3 of 3 sets hasMore to false.
				if (tempList == null || tempList.size() == 0) {
					hasMore = false;
				} else {
					hasMore = true;
					if (pageNo == totalPage) {
						hasMore = false;
					}
					
					if (isRefreshing) {
						DateReleaseAdapter.this.dataList.clear();
					}
					DateReleaseAdapter.this.dataList.addAll(tempList);
				}
				
				isRefreshing = false;
				merchantRequest = null;
				
				//列表为空时填空
				((DateReleaseList) activityRef.get()).updateEmptyState();
				
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Receives the absolute dataList index of a tapped grid cell.
	 */
	public interface ItemClickCallback {
		
		public void onItemClick2(int position);
		
	}

	/**
	 * Shared by both layouts: a single-item row fills the first seven fields, and a grid row fills
	 * the first, second and third cell groups.
	 */
	class ViewHolder{
		ImageView businessImage;
		TextView businessName;
		TextView businessLocation;
		TextView moneyText;
		ImageView hotTopImage;//热榜图标
		TextView oldMoneyText;//原价
		TextView dclText;
		
		LinearLayout firstLayout;
		ImageView firstImage;
		TextView firstName;
		ImageView firstHotTop;//热榜图标
		TextView firstMoney;
		
		LinearLayout secondLayout;
		ImageView secondImage;
		TextView secondName;
		ImageView secondHotTop;//热榜图标
		TextView secondMoney;
		
		LinearLayout thirdLayout;
		ImageView thirdImage;
		TextView thirdName;
		ImageView thirdHotTop;//热榜图标
		TextView thirdMoney;
	}
	
	@Override
	public void onClick(View view) {
		// Only grid cells register this listener, and their tags are Integer dataList indexes set
		// in bindGridRow.
		Integer position = (Integer) view.getTag();
		logger.debug("+++++++++++++++++++    " + position);
		if (itemClickCallback != null) {
			itemClickCallback.onItemClick2(position);
		}
	}

	@Override
	public void onReponse(Object service, String result) {
		// Because && binds tighter than ||, a response is handled when there is no reference at
		// all, or when the activity still exists and is not finishing.
		if (activityRef == null || activityRef.get() != null && !activityRef.get().isFinishing()) {
			Message msg = handler.obtainMessage();
			//根据请求对象解析对应列表
			if (service.equals(merchantRequest)) {
				//解析数据
				List<ActiveItem> tempList = parseActiveList(result);
				// Merchant and goods responses share message 11; only the parser differs.
				msg.what = 11;
				msg.obj = tempList;
			} else if (goodsRequest != null && goodsRequest.equals(service)) {
				List<ActiveItem> tempList = parseGoodsList(result);
				msg.what = 11;
				msg.obj = tempList;
			} else if (dianPingRequest != null && dianPingRequest.equals(service)) {
				List<ActiveItem> tempList = parseDianPingResponse(result);
				msg.what = 137;
				msg.obj = tempList;
			}
			
			// Sent even when the service matches none of the stored requests. That message has
			// what 0 and only ends the refresh and dismisses the dialog.
			handler.sendMessage(msg);
		}
	}

}

/*
 * Loads city and region lists from the local location database or from HTTP requests and turns
 * them into OptionCell trees for selection screens. Each network call stores the handle returned
 * by the HTTP engine in its own field, and onReponse compares a reply's param against these
 * handles to choose a parser. Results are posted to uiHandler as a Message with what = 14 and the
 * list in obj, whether they come from a worker thread reading the database or from a reply, so
 * setUiHandler must run before any load. Pinyin city replies are also written to the database and
 * the "City" cache, while the user's region JSON is stored once in the database and three cities
 * from it are cached in "city_bsg". Replies are dropped once a set activity is gone or finishing.
 */
package com.cyvaza.date.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.database.LocationDbHelper;
import com.cyvaza.date.db.schema.CityTable;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.JsonUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocDataAccess implements ResponseListener {
	public static final char HOT_CHINESE = '热';// 热门城市一节的标签
	public static final char LOCATE_CHINESE = '定';// 定位城市一节的标签
	protected LogSink log = LoggerFactory.getLogger(getClass());
	protected Context context;
	/**
	 * Held weakly, so this object does not keep the activity alive; while it is null (setActivity
	 * never called), every reply is delivered.
	 */
	private WeakReference<Activity> activity;
	/**
	 * Target of every result message; it is dereferenced without a null check, so it must be set
	 * before any load or reply.
	 */
	protected Handler uiHandler;
	/**
	 * parseLocationForPy clears and refills this same list in place, caches it and returns it, so
	 * a list handed out earlier can change later. getLocationForPYData instead replaces it with a
	 * new list.
	 */
	protected List<OptionCell> cityData = new ArrayList<OptionCell>();

	/**
	 * Each field is overwritten by the next request of its kind, so only the latest reply of each
	 * kind is recognised.
	 */
	protected Object getLocationPyId;//获取城市列表
	protected Object getLocationsId;//获取城市
	protected Object getUseredLocationDataId;//获取区域
	protected Object dianPingLocationDataId;
	protected Object getAreaByCityId;

	/**
	 * Looks up its services through ServiceManager for this context and fetches the "City" and
	 * "city_bsg" caches once; the fields declared further down are all assigned here.
	 */
	public LocDataAccess(Context context) {

		this.context = context;
		locationProvider = ServiceManager.getInstance(context).getDataStore();
		userInfoStore = ServiceManager.getInstance(context).getAccountManager();
		dbHelpler = LocationDbHelper.getInstance(context);
		cacheManager = ServiceManager.getInstance(context).getCacheRegistry();
		cityCache = cacheManager.getCache("City");
		cityCacheBsg = cacheManager.getCache("city_bsg");
	}

	public void onFileDownloaded(Object param, InputStream result) {

	}
	protected LocationProvider locationProvider;
	protected UserManager userInfoStore;
	protected CacheRegistry cacheManager;
	protected Cache cityCache;
	protected Cache cityCacheBsg;

	public synchronized void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	/**
	 * Once set, replies that arrive after the activity is collected or is finishing are dropped
	 * without sending any message.
	 */
	public void setActivity(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}
	private HttpEngine getHttpService() {
		return ServiceManager.getInstance(context).getHttpRequester();
	}

	protected LocationDbHelper dbHelpler;
	
	/**
	 * 获取本地存储的城市列表
	 */
	public void getLocationForPYData () {
		// Runs on a new thread. A non-empty city table is converted, cached and posted as message
		// 14. An empty table instead starts the network request, whose result arrives later
		// through onReponse.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				List<CityTable> cities = dbHelpler.getCities();
				if(cities.size() == 0) {
					// The reply goes through parseLocationForPy, which inserts the cities into the
					// database, so the next call takes the database branch.
					getLocationForPYSort("City");
				} else {
					// A new list replaces cityData here, so holders of the previous list keep it
					// unchanged.
					cityData = LocDataAccess.this.convertCityVoForOptionCell(cities);
					cityCache.put("City", cityData);
					Message msg = uiHandler.obtainMessage();
					
					msg.what = 14;
					msg.obj = cityData;
					uiHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	/**
	 * 请求网络获取城市列表
	 */	
	public synchronized void getLocationForPYSort(String locationType) {

		// Builds a GET query beginning, for locationType "City", with locationType=City&ver=. from
		// and subfrom both carry the channel id. The path and query go to uploadFile as two
		// strings, and the returned handle lets onReponse recognise the reply.
		StringBuilder param = new StringBuilder();
		param.append("locationType=").append(locationType);
		param.append("&ver=").append(CommonUtils2.getVersionNameOrEmpty(context));
		param.append("&client=").append(ServiceManager.getInstance(context).getConfigSource().getValue("clientID"));
		param.append("&from=")
				.append(ServiceManager.getInstance(context).getChannelId());
		param.append("&subfrom=").append(
				ServiceManager.getInstance(context).getChannelId());
		param.append("&plat=").append("Android");
		getLocationPyId = this.getHttpService().uploadFile(this, new String[] {
				"locationpinyin?", param.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}
	/**
	 * 获取区域
	 */	
	public void getLocations() {

		// Same query as getLocationForPYSort without locationType. The reply also goes through
		// parseLocationForPy, so it too rewrites cityData, the database and the "City" cache.
		StringBuilder param = new StringBuilder();
		param.append("ver=").append(CommonUtils2.getVersionNameOrEmpty(context));
		param.append("&client=").append(ServiceManager.getInstance(context).getConfigSource().getValue("clientID"));
		param.append("&from=").append(ServiceManager.getInstance(context).getChannelId());
		param.append("&subfrom=").append(ServiceManager.getInstance(context).getChannelId());
		param.append("&plat=").append("Android");
		getLocationsId = this.getHttpService().uploadFile(this, new String[] {
				"loadlocations?", param.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}
	
	/**
	 * 获取用户常用区域
	 */
	
	public void getUseredLocationData() {
		if (dbHelpler == null) {
			dbHelpler = LocationDbHelper.getInstance(context);
		}
		// A stored JSON string from an earlier reply is parsed on a worker thread and posted as
		// message 14 with no network call. Null or empty means nothing is stored yet, so the data
		// is requested.
		String jsonStirng = dbHelpler.getLocationJson();
		if(jsonStirng != null && !jsonStirng.equals("")) {
			parseExistLocaiontJson(jsonStirng);
		} else {

			StringBuilder param = new StringBuilder();
			// vrc=1 is the only query parameter; onReponse stores this reply in the database.
			param.append("vrc=").append("1");
			getUseredLocationDataId = this.getHttpService().uploadFile(this, new String[] {
					"GetUseredLocationData?", param.toString() },
					"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
					"GET");
		}
	}
	
	public void getAreaByCityId(String cityId) {

		// cityId is appended as given, with no URL encoding; the reply is parsed by
		// parseRegions(String).
		StringBuilder param = new StringBuilder();
		param.append("cityId=").append(cityId);
		getAreaByCityId = this.getHttpService().uploadFile(this, new String[] {
				"GetRegionByCityId?", param.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
				"GET");
	}

	public void getDianpingLocationData(String cityName) {
		// Unlike the other requests, this one passes its parameters as a map to requestWithParams
		// and uses a different server type; parseDianpingCityData handles the reply.
		Map<String, String> param = new HashMap<String, String>();
		param.put("city", cityName);
		dianPingLocationDataId = this.getHttpService().requestWithParams(this, "metadata/get_regions_with_businesses?",param, 
				"REQUEST_TYPE_DATA","SERVER_TYPE_DIANPING","GET");
	 }

	/**
	 * Drops the reply if the set activity is gone or finishing. Otherwise it parses the reply with
	 * the parser that matches its request handle and posts message 14. If the param matches no
	 * handle, the message is still sent with obj left null.
	 */
	@Override
	public void onReponse(Object param, String result) {

		if (activity != null && (activity.get() == null
				|| activity.get().isFinishing())) {
			return;
		}
		
		Message msg = uiHandler.obtainMessage();
		msg.what = 14;
		// Handles are tested in this order and the first match wins.
		if(param != null && param.equals(getLocationPyId)) {
			msg.obj = parseLocationForPy(result);
		} else if ((getLocationsId != null && param.equals(getLocationsId))) {
			msg.obj = parseLocationForPy(result);
		} else if (getAreaByCityId != null && param.equals(getAreaByCityId)) {
			msg.obj = parseRegions(result);
		} else if(getUseredLocationDataId != null && param.equals(getUseredLocationDataId)) {
			
			// The reply is stored only when nothing is stored yet, so an existing stored JSON is
			// never replaced here.
			String t = dbHelpler.getLocationJson();
			if(t == null || t.equals("")) {
				dbHelpler.insertLocation(result);
			}
			
			msg.obj = parseCityAndRegions(result);
		} else if(dianPingLocationDataId != null && dianPingLocationDataId.equals(param)) {
			msg.obj = parseDianpingCityData(result);
		}
		uiHandler.sendMessage(msg);
	}

	/**
	 * Reads only the first element of cities, and only when status is "OK". First comes an "all
	 * districts" entry with id 0 and an empty child list, then one entry per district. Each
	 * district's children are an "all" entry followed by one entry per neighborhood name. With two
	 * districts the ids are 0, 1 and 2. A parse error is logged and the entries built so far are
	 * returned; an empty cities array or another status gives an empty list.
	 */
	private List<OptionCell> parseDianpingCityData(String jsonString) {
		List<OptionCell> areas = new ArrayList<OptionCell>();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			if ("OK".equals(JsonUtils.getString(json, "status"))) {
				JSONArray jsonCitys = JsonUtils.getJsonArray(json,"cities");
				if(jsonCitys.length() > 0) {
					JSONObject city = jsonCitys.getJSONObject(0);
					JSONArray districts =  JsonUtils.getJsonArray(city,"districts");
					//添加全部
					OptionCell all = new OptionCell();
					all.setId("0");
					all.setName(context.getString(R.string.date_all_district));
					all.setChildren(new ArrayList<OptionCell>());
					areas.add(all);
					
					for (int i = 0; i < districts.length(); i++) {
						JSONObject distrcit = districts.getJSONObject(i);

						OptionCell cell = new OptionCell();
						// Ids follow array position shifted by one: the district at i = 2 gets id
						// "3", because "0" belongs to the all entry.
						cell.setId(String.valueOf(i + 1));
						String districtName = JsonUtils.getString(distrcit,"district_name");
						cell.setName(districtName);
						cell.setValue(districtName);
						JSONArray neighborhoods = JsonUtils.getJsonArray(distrcit,"neighborhoods");

						List<OptionCell> subCities = new ArrayList<OptionCell>();
						
						OptionCell subCell = new OptionCell();
						subCell.setName(context.getString(R.string.text_all));
						// The all entry carries its district's name as value, the same value as
						// the district cell.
						subCell.setValue(districtName);
						subCities.add(subCell);
						
						for (int j = 0; j < neighborhoods.length(); j++) {
							OptionCell celltmp = new OptionCell();
							String chName = neighborhoods.getString(j);
							celltmp.setName(chName);
							celltmp.setValue(chName);
							subCities.add(celltmp);
						}
						
						cell.setChildren(subCities);
						areas.add(cell);
					}
				
				}
			}

		} catch (JSONException e) {
			log.error("parseDianpingCityData", e);
		}
		return areas;
	}

	/**
	 * 解析城市列表数据
	 * 
	 * @param jsonString
	 *            返回的结果
	 * @return 区域列表
	 */
	private List<OptionCell> parseLocationForPy(String jsonString) {
		// Accepts only status 1. Each citys element has an initial group ch and a list that is
		// itself a JSON string, parsed a second time. Every city becomes an OptionCell appended to
		// cityData and a CityTable row inserted into the database. With another status cityData is
		// returned unchanged; an error after the clear leaves it partly filled.
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			if (json.has("status") && json.getInt("status") ==  1) {
				JSONArray citys = json.getJSONArray("citys");
				cityData.clear();
				if (dbHelpler == null) {
					dbHelpler = LocationDbHelper.getInstance(context);
				}
				for(int i = 0; i < citys.length(); i++) {

					JSONObject jsonObject = citys.getJSONObject(i);
					String ch = jsonObject.getString("ch");
					JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
					for(int j = 0; j < jsonArray.length(); j++) {
						OptionCell cell = new OptionCell();
						JSONObject object = jsonArray.getJSONObject(j);
						cell.id = object.getString("id");
						cell.name = object.getString("name");
						if(ch.equals("hotcitys")) {
							// Hot cities get "@_" on both pinyin and sortKey, so py "beijing"
							// becomes "@_beijing", which sets them apart from the plain pinyin
							// keys; the prefixed value is also stored in the database.
							cell.sortKey = cell.pinyin = "@_" +  object.getString("py");
						} else {
							cell.sortKey = cell.pinyin = object.getString("py");
						}
						cell.parentId = object.getString("parentId");

						CityTable city = new CityTable();
						
						city.setInitial(ch);
						// The id must be numeric: Integer.valueOf throws NumberFormatException for
						// anything else, and only JSONException is caught here.
						city.setId(Integer.valueOf(cell.id));
						city.setName(cell.name);
						city.setPinyin(cell.pinyin);
						city.setParentId(cell.parentId);
						long result = dbHelpler.insertCity(city);
						log.debug("insert city id :" + result);
						cityData.add(cell);
					}
				}
				// The cache holds the same list object that is returned.
				cityCache.put("City", cityData);
			} 
		} catch (JSONException e) {
			log.error("parse location for py :", e);
		}
		return cityData;
	}
	
	
	/**
	 * 将实体对象转换为Optioncell
	 */
	public List<OptionCell> convertCityVoForOptionCell(List<CityTable> citys) {
		// Copies id as a decimal string, along with name, initial, pinyin and parent id. sortKey
		// equals pinyin, so cities stored from the hot group keep their "@_" prefix.
		List<OptionCell> cityDatas = new ArrayList<OptionCell>();
		for(CityTable city : citys) {
			OptionCell cell = new OptionCell();
			cell.id = String.valueOf(city.getId());
			cell.name = city.getName();
			cell.initial = city.getInitial();
			cell.sortKey = cell.pinyin = city.getPinyin();
			cell.parentId = city.getParentId();
			cityDatas.add(cell);
		}
		
		return cityDatas;
	}

	/**
	 * 解析常用区域
	 */
	public List<OptionCell> parseCityAndRegions(String jsonString) {
		// For status 1, turns each citys element into a city cell whose children come from
		// parseRegions(JSONObject, OptionCell). Cities with id 3, 93 and 432 are also put into the
		// city_bsg cache under the keys shown, replacing earlier entries. Runs on a worker thread
		// when called from parseExistLocaiontJson.
		List<OptionCell> citys = new ArrayList<OptionCell>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("status") && jsonObject.getInt("status") ==  1) {
				JSONArray jsonResionArray = jsonObject.getJSONArray("citys");
				for (int i = 0; i < jsonResionArray.length(); i++) {
					JSONObject jsonTemp = jsonResionArray.getJSONObject(i);
					OptionCell cell = new OptionCell();
					cell.id = JsonUtils.getString(jsonTemp,"id");
					cell.name = JsonUtils.getString(jsonTemp,"name");
					cell.parentId = JsonUtils.getString(jsonTemp,"parentId");
					cell.checked = false;
					cell.state = 0;
					
					parseRegions(jsonTemp, cell);
	                // hasChildren is true only when children were set and the list is non-empty.
	                if(cell.getChildren() != null && cell.getChildren().size() > 0) {
	                	cell.hasChildren = true;
	                } else {
	                	cell.hasChildren = false;
	                }
	                
	                // A non-numeric id throws NumberFormatException, which the JSONException
	                // handler does not catch.
	                int cityId = Integer.valueOf(cell.id);
	                if(cityId == 3)
	                	cityCacheBsg.put("beijing", cell);
	                else if(cityId == 93)
	                	cityCacheBsg.put("shanghai", cell);
	                else if(cityId == 432 )
	                	cityCacheBsg.put("guangzhou", cell);
	                
					citys.add(cell);
				}
			}
			
		}  catch (JSONException e) {
			log.error("parse parseCityAndRegions  error : ",e);
		}
		return citys;
	}
 
	/**
	 * 解析区域列表
	 * @param jsonString 返回的结果
	 * @return 区域列表
	 */
	private List<OptionCell> parseRegions(String jsonString) {
		// For status 1, reads the regions array into cells whose children come from parseChilds.
		// Unlike the city variant, no "all" entry is added. On a parse error the cells built so
		// far are returned.
		List<OptionCell> areas = new ArrayList<OptionCell>();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			if (json.has("status") && json.getInt("status") ==  1) {
				JSONArray citys = json.getJSONArray("regions");
				for (int i = 0; i < citys.length(); i++) {
					JSONObject jsonTemp = citys.getJSONObject(i);
					OptionCell cell = new OptionCell();
					cell.id = JsonUtils.getString(jsonTemp,"id");
					cell.name = JsonUtils.getString(jsonTemp,"name");
					cell.checked = false;
					cell.state = 0;
					
					parseChilds(jsonTemp, cell);
	                if(cell.getChildren() != null && cell.getChildren().size() > 0) {
	                	cell.hasChildren = true;
	                } else {
	                	cell.hasChildren = false;
	                }
					areas.add(cell);
				}
			}
			
		}  catch (JSONException e) {
			log.error("parse regions:",e);
		}
		return areas;
	}
	
	/**
	 * Reads childs into leaf cells with id, name, lat and lng. They are set on parent only when
	 * the key exists and the whole array parsed, so an error midway leaves parent unchanged. The
	 * returned list is ignored by both callers here.
	 */
	private List<OptionCell> parseChilds(JSONObject jsonTemp, OptionCell parent) {
		List<OptionCell> cls = new ArrayList<OptionCell>();
		try {
			if(jsonTemp.has("childs")) {
				
				JSONArray childs = jsonTemp.getJSONArray("childs");
				
				for(int j = 0; j < childs.length(); j++) {
					JSONObject tmpJsonObject = childs.getJSONObject(j);
					OptionCell cl = new OptionCell();
					cl.id = JsonUtils.getString(tmpJsonObject,"id");
					cl.name = JsonUtils.getString(tmpJsonObject,"name");
					cl.latitude = JsonUtils.getString(tmpJsonObject,"lat");
					cl.longitude = JsonUtils.getString(tmpJsonObject,"lng");
					cl.checked = false;
					cl.state = 0;
					cls .add(cl);
				}
				
				parent.setChildren(cls);
			}
		} catch (JSONException e) {
			log.error("parse city childs error ",e);
		}
		return cls;
	}

	/**
	 * 为城市添加“全部”项及其下各区域
	 */
	private void parseRegions(JSONObject jsonsObject, OptionCell cell) {

		// Acts only when childs is present. The cell first gets an "all" entry (id 0, checked)
		// whose single "all" child carries the current location's coordinates when known and the
		// city id as parentId. Then comes one entry per region with empty coordinates and its own
		// children from parseChilds. A city with two regions ends up with [all, r1, r2].
		try {
			if(jsonsObject.has("childs")) {
				List<OptionCell> allCells = new ArrayList<OptionCell>();
				JSONArray childs = jsonsObject.getJSONArray("childs");
				OptionCell allCity = new OptionCell();
				//添加全部类型
				allCity.id = "0";
				allCity.name = context.getString(R.string.text_all);
				allCity.checked = true;
				allCity.state = 0;
				
				List<OptionCell> childCity = new ArrayList<OptionCell>();
				OptionCell subCity = new OptionCell();
				subCity.id = "0";
				subCity.name = context.getString(R.string.text_all);
				
				
				if(locationProvider != null && locationProvider.getLocation() != null) {
					 BDLocation loc = locationProvider.getLocation(); 
					// Coordinates become strings by concatenation, so 39.9 becomes "39.9". Without
					// a location they stay unset.
					subCity.latitude = loc.getLatitude() + "";
					subCity.longitude = loc.getLongitude() + "";
				}
				subCity.parentId = cell.id;
				subCity.checked = false;
				subCity.state = 0;
				
				childCity.add(subCity);
				allCity.setChildren(childCity);
				allCells.add(allCity);
				
				for(int j = 0; j < childs.length(); j++) {
					OptionCell tmpCell = new OptionCell();
					JSONObject tmpJsonObject = childs.getJSONObject(j);
					tmpCell.id = JsonUtils.getString(tmpJsonObject,"id");
					tmpCell.name = JsonUtils.getString(tmpJsonObject,"name");
					tmpCell.checked = false;
					tmpCell.state = 0;
					
					tmpCell.longitude = "";
					tmpCell.latitude = "";
					
					parseChilds(tmpJsonObject, tmpCell);
	                if(tmpCell.getChildren() != null && tmpCell.getChildren().size() > 0) {
	                	tmpCell.hasChildren = true;
	                } else {
	                	tmpCell.hasChildren = false;
	                }
					allCells.add(tmpCell);
				}
				
				// Children are set only after the whole array parsed, so an error midway leaves
				// the city without children.
				cell.setChildren(allCells);
				
			}
		}  catch (JSONException e) {
			log.error("parse b_s_g citys regions :",e);
		}		
	}
	
	private void parseExistLocaiontJson(final String jsonString) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Posts from the worker thread through uiHandler. parseCityAndRegions also refills
				// the city_bsg cache along the way.
				List<OptionCell> citys = parseCityAndRegions(jsonString);
				Message msg = uiHandler.obtainMessage();
				msg.what = 14;
				msg.obj = citys;
				uiHandler.sendMessage(msg);
			}
		}).start();		
	}
}

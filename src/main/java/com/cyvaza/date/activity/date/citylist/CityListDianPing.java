/*
 * Shows a city list the user can search and pick from. onCreate builds the views and listeners,
 * then fills the adapter from a bundled JSON resource, and sends an HTTP request only when that
 * yields no cities. A response that matches the saved request token is parsed into names and
 * posted to CityListHandler, which builds items with pinyin, sorts them and hands them to the
 * adapter. The cities field keeps the full list for search filtering, while the adapter may hold a
 * filtered subset.
 */
package com.cyvaza.date.activity.date.citylist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评网城市定位页面
 */
public class CityListDianPing extends BaseActivity implements View.OnClickListener,ResponseListener{
	
	private Context context;
	private View backButton;
	private TextView currentCityView;
	
	private SideBar sideBar;
	private TextView dialogView;

	private EditText searchEditText;
	
	ListView cityListView;
	private HttpEngine httpClient;	
	/**
	 * Created with the activity, so messages posted from onReponse are handled by CityListHandler
	 * on the thread that constructed the activity.
	 */
	private Handler handler=new CityListHandler(this);
	CityComparator cityComparator;
	/**
	 * Full, unfiltered list; showTypeOneTip filters from it, so it must be set before any
	 * filtering.
	 */
	List<CityItem> cities;
	
	CityListAdapter adapter;
	/**
	 * Token of the last request; onReponse parses only a response whose tag equals it, then clears
	 * it so the same response is not parsed twice.
	 */
	private Object requestToken;

	/**
	 * 构造城市列表信息
	 * 
	 * @param nameList
	 * @return
	 */
	List<CityItem> buildCityItems(List<String> nameList) {
		List<CityItem> result = new ArrayList<CityItem>();
		long before=System.currentTimeMillis();
		for (int i = 0; i < nameList.size(); i++) {
			String cityName = nameList.get(i);
			CityItem city = new CityItem();
			city.setName(cityName);

			// Each name is converted character by character, so a two-character name gives two
			// lowercase syllables joined together.
			String phoneticize = toPinyin(nameList.get(i));
			city.setPhonetic(phoneticize);
			String sortLetter = phoneticize.substring(0, 1).toUpperCase();
			// Only an initial from A to Z becomes the sort letter; otherwise the sort letter is
			// left unset.
			if (sortLetter.matches("[A-Z]"))
				city.setSortLetter(sortLetter.toUpperCase());
			result.add(city);
		}
		long after=System.currentTimeMillis();
		Log.i("Time","--- Time --- === "+(after-before)/1000+" s");
		return result;
	}
	/**
	 * 按城市名或拼音前缀过滤列表
	 * @param filterText
	 */
	void showTypeOneTip(String filterText) {
		List<CityItem> arrFilter = new ArrayList<CityItem>();
		// Empty text restores the whole list. Otherwise a city is kept when its name or its pinyin
		// starts with the text, case-sensitively, so "bei" keeps a city whose pinyin is "beijing".
		if (TextUtils.isEmpty(filterText)) {
			arrFilter = cities;
		} else {
			arrFilter.clear();
			for (CityItem cityItem : cities) {
				if ((cityItem.getName().startsWith(filterText) || cityItem.getPhonetic().startsWith(filterText))) {
					arrFilter.add(cityItem);
				}
			}
		}
		adapter.setCities(arrFilter);
		// Jumps back to the first row so the top of the new result is visible.
		cityListView.setSelection(0);
	}
	/**
	 * Reads the "cities" array of strings from the response body. On malformed JSON it prints the
	 * trace and returns whatever names were read before the error, possibly none.
	 */
	private List<String> showTypeTwoTip(String reponseBody) {
		List<String> cityNames = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(reponseBody);
			JSONArray citiesArray = jsonObject.getJSONArray("cities");
			for (int i = 0; i < citiesArray.length(); i++) {
				cityNames.add(citiesArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityNames;
	}
	/**
	 * 汉字转换成拼音
	 * 
	 * @param txt
	 * @return
	 */
	private String toPinyin(String txt) {
		StringBuilder cityPinYin = new StringBuilder();
		try {
			for(int i=0;i<txt.length();i++){
				// Output is lowercase without tone marks, and only the first reading of each
				// character is appended, so a character with several readings always gets its
				// first one.
				HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
				format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				cityPinYin.append(PinyinHelper.toHanyuPinyinStringArray(txt.charAt(i),format)[0]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return cityPinYin.toString();
	}
	/**
	 * 加载本地城市
	 */
	private List<CityItem> loadLocalCities(){
		List<CityItem> tempCityItems=new ArrayList<CityItem>();
		InputStream dianPingCityInputStream = null;
		try{
			dianPingCityInputStream = getResources().openRawResource(R.raw.dianpingcity);
			InputStreamReader isr = new InputStreamReader(dianPingCityInputStream,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the raw resource is read, so the whole JSON must sit on one
			// line.
			String jsonString= br.readLine();
			if(!TextUtils.isEmpty(jsonString)){
				JSONObject jsonObject=new JSONObject(jsonString);
				JSONArray citiesArray=JsonUtils.getJSONArray(jsonObject, "cities");
				for(int i=0;i<citiesArray.length();i++){
					JSONObject citieObj=citiesArray.getJSONObject(i);
					CityItem city=new CityItem();
					city.setSortLetter(JsonUtils.getString(citieObj, "sortLetter"));
					city.setPhonetic(JsonUtils.getString(citieObj, "phoneticize"));
					city.setName(JsonUtils.getString(citieObj, "name"));
					// The first four entries count as hot cities: type 1, with the hot-city label
					// shown in their header.
					if (i < 4) {
						city.setType(1);
						city.setSectionLabel(getString(R.string.text_hotcity));
					}else{
						city.setType(0);
					}
					tempCityItems.add(city);
				}
			}
		}catch(Exception e){
			// Any failure is logged and the items parsed so far are returned; an empty result
			// makes onCreate fall back to the network request.
			LogUtils.error("getLocalDianPingData", e);
		}finally{
			// Runs on every path so the resource stream is closed.
			CommonUtils2.closeQuietly(dianPingCityInputStream);
		}
		return tempCityItems;
	}
	/**
	 * 初始化页面
	 */
	@Override protected void initView() {
		backButton=findViewById(R.id.rl_bt_back);
		currentCityView=(TextView)findViewById(R.id.tv_current_city);
        cityListView = (ListView) findViewById(R.id.lv_city);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        dialogView = (TextView) findViewById(R.id.tv_dialog);
        searchEditText=(EditText)findViewById(R.id.et_search_city);
        
		sideBar.setTextView(dialogView);
		findViewById(R.id.button_do).setVisibility(View.GONE);
		TextView tvTitle=(TextView)findViewById(R.id.text_title);
		tvTitle.setText(R.string.date_select_city);
		cityComparator=new CityComparator();
		adapter=new CityListAdapter(this);
		cityListView.setAdapter(adapter);
	}
	/**
	 * 设置监听
	 */
	@Override protected void initListener() {
		backButton.setOnClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(new CityListLetterListener(this));
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		searchEditText.addTextChangedListener(new CitySearchTextWatcher(this));
	}
	public void requestCities() {
		HashMap<String, String> params = new HashMap<String, String>();
		String url="metadata/get_cities_with_businesses?";
		// Keeps the returned token so onReponse can recognise this request's response.
		requestToken=httpClient.requestWithParams(this,url, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_DIANPING", "GET");
	}
	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_bt_back:
				this.finish();
				CommonUtils.hideKeyboard(searchEditText, CityListDianPing.this);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_dianping);
		context=this;
		httpClient=ServiceManager.getInstance(getApplication()).getHttpRequester();
		// initView must run before initListener, which attaches listeners to the views it looks
		// up.
		initView();
		initListener();
		String currentCity=getIntent().getStringExtra("current_city");
		if(!TextUtils.isEmpty(currentCity)){
			currentCityView.setVisibility(View.VISIBLE);
			currentCityView.setText(getString(R.string.date_current_city)+currentCity);
		}
		// Local data is shown in resource order without sorting, so that order decides the letter
		// grouping and where headers appear.
		cities=loadLocalCities();
		if(cities.size()>0){
			adapter.setCities(cities);
		}else{
			requestCities();
		}
	}
	/**
	 *  http请求回调
	 * @param tag 请求标识
	 * @param reponseBody 返回body
	 */
	@Override public void onReponse(Object tag, String reponseBody) {
		Message msg=handler.obtainMessage();
		// Only a response carrying the current token is parsed into names; the message is sent
		// either way.
		if(requestToken!=null && requestToken.equals(tag)){
			msg.what=0;
			msg.obj=showTypeTwoTip(reponseBody);
			requestToken = null;
		}
		handler.sendMessage(msg);	
	}
	
}

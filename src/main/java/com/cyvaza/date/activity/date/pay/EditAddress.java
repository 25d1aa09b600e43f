/*
 * Lets the user enter or edit a gift's delivery address: a city picked from a right-hand sliding
 * city list, plus detailed address, postal code, consignee name and phone. onCreate reads the
 * cached city list, or shows the waiting dialog and asks LocDataAccess for location data when the
 * list is missing or empty. It then builds the views and, based on the fromClassName extra, either
 * fills the form from the intent, leaves it blank, or requests the gift's stored address.
 * Submitting checks the fields in order, then saves through GiftRequestManager or posts
 * modifygiftreceiveaddr through HttpEngine. HTTP replies reach onReponse, are matched against the
 * stored request handles and posted to the handler that LocDataAccess and GiftRequestManager also
 * use; menuOpen is shared by the panel open/close methods, the slide callbacks and back-key
 * handling.
 */
package com.cyvaza.date.activity.date.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.gift.AddressVo;
import com.cyvaza.date.activity.date.gift.GiftRequestManager;
import com.cyvaza.date.activity.register.test.CityListAdapter;
import com.cyvaza.date.database.LocationDbHelper;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.SideBar;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, city-selection, HTTP-response and slide-open/close listener, so the
 * callbacks below all work on the fields of this one instance.
 */
public class EditAddress extends BaseActivity implements View.OnClickListener,
		OnSelectionListener, ResponseListener,
        SlidingView.OnScrollCloseListener,
        SlidingView.OnScrollOpenListener
{
    private LogSink logger = LoggerFactory.getLogger(EditAddress.class);

	/**
	 * True while the right-hand city panel is showing; set by openRight/closeRight and by the
	 * slide callbacks, and read by onKeyUp to decide whether Back closes the panel.
	 */
	private boolean menuOpen = false;

    private String giftId;
	/**
	 * Caller tag from the intent; "DialogAddressManage" pre-fills from extras, "DialogNoAddress"
	 * starts blank, and any other value, including null, edits the address of giftId.
	 */
	private String fromClassName;
	private String postalCode;
	private String phoneNumber;
	private String cityName;
	private String addressDetail;
	private String cityId;
	private String consigneeName;
	/**
	 * Handle returned by the load request; onReponse compares replies against it and clears it
	 * once matched.
	 */
	private Object loadAddressRequest;

    private Context context;
    private CacheRegistry cityDataManager;
    private WindowManager windowManager;
    /**
     * City options shown in the picker, replaced in onCreate by the list cached under the key
     * "City".
     */
    List<OptionCell> cityList = new ArrayList<>();
    private Cache cityCache;
    private HttpEngine httpService;
    private LocDataAccess locDataAccess;
    private LocationDbHelper configHelper;

	private SideBar sideBar;
	TextView sideBarHint;
	HideTipRunnable hideTask;
	
	private View centerView;
	private View rightView;
	private View locationView;
	private RelativeLayout backLayout;

	private ListView cityListView;
	CityListAdapter cityAdapter;

    private SlidingMenu slidingMenu;

    private TextView currentAddressView;

    private EditText fullAddressView;

    private EditText postalCodeView;
    String placeholderText;
    private EditText nameView;
    private EditText phoneView;
    private Button submitButton;
    Button okButton;
    int scrollState;
    /**
     * The city that will be submitted; onClick refuses to submit while it is null, even if the
     * city text view shows a name.
     */
    private OptionCell selectedCity;

    /**
     * Handle of the pending modify request, matched and cleared in onReponse like
     * loadAddressRequest.
     */
    private Object saveAddressRequest;

    private GiftRequestManager giftAddressService;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; the
     * location helper, the gift request manager and onReponse all post their results to it.
     */
    Handler handler = new EditAddressHandler(this);

	
	AbsListView.OnScrollListener scrollListener = new EditAddressScrollListener(
			this);
	AdapterView.OnItemClickListener itemClickListener = new EditAddressItemClickListener(
			this);

    /**
     * Accepts 11 digits starting with 1, whose second character is in the class [3|4|5|8]. For
     * example "13812345678" matches (1, 3, 8, then eight digits), while "12812345678" fails on its
     * second digit and a 10-digit number fails on length.
     */
    private boolean isValidPhone(String phone) {
        Pattern pattern =
            Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");
        return pattern.matcher(phone).matches();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_main);
        this.context=this;
		cityDataManager = ServiceManager.getInstance(this.context).getCacheRegistry();//获取城市缓存
		cityCache = this.cityDataManager.getCache("City");
		httpService = ServiceManager.getInstance(this.context).getHttpRequester();
        //获取定位
        locDataAccess = new LocDataAccess(this.context);
        locDataAccess.setUiHandler(handler);
		windowManager = (WindowManager) getSystemService("window");
		hideTask = new HideTipRunnable();
		// The cache can be absent; cityList then keeps its empty initial list, and a null value
		// from the cache is caught by the check below.
		if(cityCache!=null){
			this.cityList = ((List<OptionCell>) this.cityCache.get("City"));
		}
		if(cityList==null||cityList.size()==0){
            // Dialog 201 is the waiting dialog built in onCreateDialog; location data is requested
            // only when no city list could be read.
            showDialog(201);
            locDataAccess.getLocationForPYData();
		}
        configHelper = LocationDbHelper.getInstance(this.context);//获取sqlitehelper
		
		// initView must run before fillFromIntent or the load request, because both write into
		// views that initView looks up; initListener in turn needs the views initView created.
		initView();
		initListener();
		giftAddressService = new GiftRequestManager(this.context);
		// The handler is set before any save can be started, so the manager has somewhere to
		// deliver results.
		giftAddressService.setHandler(handler);

        Intent intent = getIntent();
        fromClassName = intent.getStringExtra("fromClassName");
        if("DialogAddressManage".equals(fromClassName)){
        	consigneeName = intent.getStringExtra("consignee");
        	postalCode = intent.getStringExtra("postalcode");
        	phoneNumber = intent.getStringExtra("telnum");
        	cityName = intent.getStringExtra("cityName");
        	addressDetail = intent.getStringExtra("addressDetail");
        	cityId = intent.getStringExtra("cityId");
        	fillFromIntent();
        }else if("DialogNoAddress".equals(fromClassName)){
        	
        }else {
        	/**
        	 *  otherwise load the existing receive address of the gift
        	 */
			giftId = intent.getStringExtra("giftid");
			requestAddressDetail();
		}
		
	}

	/**
	 * Copies the values taken from the intent into the form, skipping each empty one so the view
	 * keeps its layout default.
	 */
	private void fillFromIntent() {
		if(!TextUtils.isEmpty(cityName)){
    		currentAddressView.setText(cityName);
    	}
    	// A city counts as chosen only when both name and id are present; with a name but no id,
    	// the text is shown but selectedCity stays null, so submission is blocked until a city is
    	// picked.
    	if(!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)){
    		/**
			 * 选中城市，并显示被选中城市，只显示最后选中的一个城市
			 */
			selectedCity = new OptionCell();
			selectedCity.name = cityName;
			selectedCity.id = cityId;
			currentAddressView.setText(cityName);
    	}
    	if(!TextUtils.isEmpty(addressDetail)){
    		fullAddressView.setText(addressDetail);
    		// Puts the cursor at the end of the pre-filled text.
    		fullAddressView.setSelection(addressDetail.length());
    	}
    	if(!TextUtils.isEmpty(postalCode)){
    		postalCodeView.setText(postalCode);
    	}
    	if(!TextUtils.isEmpty(consigneeName)){
    		nameView.setText(consigneeName);
    	}
    	if(!TextUtils.isEmpty(phoneNumber)){
    		phoneView.setText(phoneNumber);
    	}
	}

	/**
	 * Sends giftId as receive_addr_id to getgiftreceiveaddr and keeps the returned handle so
	 * onReponse can recognise the reply.
	 */
	private void requestAddressDetail() {
		StringBuilder url = new StringBuilder();
		url.append("receive_addr_id=" + giftId);
		this.loadAddressRequest = this.httpService.uploadFile(this, 
				new String[] { "getgiftreceiveaddr?", url.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}
	

    @Override
    protected void initView() {
    	DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		slidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu);
    	// The sliding panel's width is the screen width minus 90 pixels; on a 1080-pixel-wide
    	// screen it is 990.
    	slidingMenu.setAlignScreenWidth(dm.widthPixels - 90);
    	
    	rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
    	centerView = getLayoutInflater().inflate(R.layout.activity_edit_address, null);
    	backLayout = (RelativeLayout) centerView.findViewById(R.id.rl_bt_back);    	
        slidingMenu.setRightView(rightView);
        slidingMenu.setCenterView(centerView);
		// Only the right (city) panel is used; the left side is disabled.
		slidingMenu.setEnableLeftView(false);
		
		/**
		 * initView in rightView
		 */
        locationView = rightView.findViewById(R.id.location_view);
        locationView.setVisibility(View.VISIBLE);
		cityListView = (ListView) rightView.findViewById(R.id.lv_city);
		cityAdapter = new CityListAdapter(this);
		cityListView.setAdapter(cityAdapter);
		
		sideBar = (SideBar) rightView.findViewById(R.id.sideBar);
		sideBar.setListView(cityListView);
		
		// The letter hint for the side bar is a separate overlay window instead of part of the
		// layout.
		sideBarHint = (TextView) LayoutInflater.from(this).inflate(R.layout.item_location_city_list_position, null);
		sideBarHint.setVisibility(View.INVISIBLE);
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let touches and key input pass through the
		// overlay to the activity underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The overlay added here must be removed in onDestroy; otherwise the window outlives the
		// activity.
		windowManager.addView(sideBarHint, lp);
		sideBar.setTextView(sideBarHint);
		
		okButton = (Button) rightView.findViewById(R.id.button_set_ok);

		submitButton = (Button) findViewById(R.id.button_finish);
		
        currentAddressView = (TextView) findViewById(R.id.tv_current_address);
        fullAddressView = (EditText) findViewById(R.id.text_detailed_address);
        postalCodeView = (EditText) findViewById(R.id.text_post);
        nameView = (EditText) findViewById(R.id.text_consignee);
        phoneView = (EditText) findViewById(R.id.text_phone);
    }

    @Override
    protected void initListener() {
    	currentAddressView.setOnClickListener(this);
    	this.slidingMenu.setOnScrollOpenListener(this);
    	this.slidingMenu.setOnScrollCloseListener(this);
    	backLayout.setOnClickListener(this);
		cityListView.setOnScrollListener(scrollListener);
		cityListView.setOnItemClickListener(itemClickListener);
		okButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cityAdapter.setOptionListener(this);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 201:
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_current_address:
            	openCityPicker();
                break;
            case R.id.button_finish:
            	String address = currentAddressView.getText().toString();
            	String fullAddress = fullAddressView.getText().toString().trim();
            	String postalCode = postalCodeView.getText().toString().trim();
            	String consigneeName = nameView.getText().toString().trim();
            	String phoneNum = phoneView.getText().toString().trim();
            	// The checks run in order and only the first failure is shown; the city text is
            	// not trimmed, unlike the other fields.
            	if(address==null || "".equals(address) || selectedCity==null){
            		ToastUtils.showToast(context, getString(R.string.date_current_address_null));
            	}else if(fullAddress==null || "".equals(fullAddress)){
            		ToastUtils.showToast(context, getString(R.string.date_detailed_address_null));
            	}else if(postalCode==null || "".equals(postalCode)){
            		ToastUtils.showToast(context, getString(R.string.date_post_null));
            	}else if(consigneeName==null || "".equals(consigneeName)){
            		ToastUtils.showToast(context, getString(R.string.date_consignee_null));
            	}else if(phoneNum==null || "".equals(phoneNum)){
            		ToastUtils.showToast(context, getString(R.string.date_phone_null));
            	}else if (!isValidPhone(phoneNum)) {
                    ToastUtils.showToast(context, getString(R.string.send_reg_vali_num_format_error));
                }else{
                	// The waiting dialog is shown before the request starts.
                	showDialog(201);
            		/**
            		 * if from DialogAddressManage or DialogNoAddress save the address through giftAddressService
            		 * else modify the gift's receive address
            		 */
             		AddressVo addressVo = new AddressVo();
                	addressVo.setTelNum(consigneeName);
                	addressVo.setPostalCode(phoneNum);
                	addressVo.setAddressDetail(postalCode);
                	addressVo.setCityId(selectedCity.id);
                	addressVo.setCityName(fullAddress);
                	// The two dialog origins both save through GiftRequestManager; any other
                	// origin modifies the gift's existing address.
                	if("DialogAddressManage".equals(fromClassName)){
                		giftAddressService.saveAddress(addressVo);
                	}else if("DialogNoAddress".equals(fromClassName)){
                		giftAddressService.saveAddress(addressVo);
                	}else{
                		submitAddress(selectedCity.getId(), fullAddress, postalCode, consigneeName, phoneNum);
                	}
                }
                break;
            // 关闭当前页面
            case R.id.rl_bt_back:
            	finish();
            	break;

            case R.id.button_set_ok:
            	// Runs confirmCitySelection before closing, so the chosen city is copied into the
            	// form before the panel slides away.
            	confirmCitySelection();
            	closeRight();
                break;
        }
    }
    
    /**
     * 点击城市后，直接确认选中的城市
     */
	@Override
	public int onSelectionChanged(boolean isSelected, int value) {
		okButton.performClick();
		return 0;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b;
		if (this.menuOpen == true && keyCode == KeyEvent.KEYCODE_BACK) {
			closeRight();
			return false;
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

    /**
     * Sliding is enabled only while the panel is open and disabled again in closeRight, so the
     * user cannot drag it open on their own.
     */
    private void openRight(){
       //允许滑动
        slidingMenu.setEnableSlide(true);
	    //打开滑动菜单
	    slidingMenu.showRightView();
	    menuOpen = true;
    }

    private void closeRight(){
        //关闭导航栏
        slidingMenu.showCenterView();
        slidingMenu.setEnableSlide(false);
        menuOpen = false;
    }

    /**
     * Takes the first checked city from the adapter; with nothing checked, the previous selection
     * and text are left unchanged.
     */
    private void confirmCitySelection(){
        List<OptionCell> list = cityAdapter.getCheckedCities();
        if(list.size()!=0){
            selectedCity = list.get(0);
            currentAddressView.setText(selectedCity.name);
        }
    }

    private void submitAddress(final String cityid, String fullAddress, String postalCode, String consigneeName, String phoneNum){
        // LinkedHashMap keeps the parameters in the order they are put in.
        Map<String, String> url = new LinkedHashMap<String, String>();
        // The parameters of modifygiftreceiveaddr, in a map so the requester encodes each value
        // once and an '&' typed in a field stays in it.
        url.put("receive_addr_id", String.valueOf(giftId));
        url.put("location_city_id", cityid);
        url.put("address", fullAddress);
        url.put("post", postalCode);
        url.put("name", consigneeName);
        url.put("mobile", phoneNum);
        saveAddressRequest = httpService.requestWithParams(this, "modifygiftreceiveaddr?", url,
                   "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * 将与当前地址匹配的城市标记为选中
     */
    private void markSelectedCells(List<OptionCell> temps, String temp) {
        try {
            String[] selectedCells = null;
            if (temps != null) {
                if (temp.contains(";")) {
                    selectedCells = temp.split(";");
                }
                for (OptionCell obj : temps) {
                    if (selectedCells == null && obj.name.equals(temp)) {
                        obj.checked = true;
                        continue;
                    } else if (selectedCells != null) {
                        for (String selectedCity : selectedCells) {
                            if (obj.name.equals(selectedCity)) {
                                obj.checked = true;
                            }
                        }
                    } else {
                        obj.checked = false;
                    }
                }
            }
        } catch (Exception e2) {
            logger.error("set selected str error : ", e2);
        }
    }

    /**
     * 如果对默认地址进行了保存，关闭当前activity
     * 如果是对地址进行了修改，关闭当前activity
     */
    final void handleSaveAddressResponse(String result) {
        try{
            JSONObject jb = new JSONObject(result);
            String status = JsonUtils.getString(jb, "status");
            String statusDetail = JsonUtils.getString(jb, "statusDetail");
            if("1".equals(status)){
                ToastUtils.showToast(this.context, getString(R.string.toast_save_success));
                finish();
            }else{
                ToastUtils.showToast(this.context, statusDetail);
            }
            
        }catch(JSONException e){
            logger.error("parse request gift addr", e);
        }
    }

    /**
     * Marks the currently shown city in the list before handing it to the adapter, so the panel
     * opens with that city checked.
     */
    private void openCityPicker(){
        String curAddress = this.currentAddressView.getText().toString();
        this.markSelectedCells(this.cityList, curAddress);
        this.cityAdapter.setCityList(this.cityList);
        this.cityAdapter.notifyDataSetChanged();
        this.openRight();
    }

	@Override
	public void onReponse(Object requestHandler, String result) {
		Message m = handler.obtainMessage();
		if(loadAddressRequest!=null && loadAddressRequest.equals(requestHandler)){
			m.what = 11;
			m.obj = result;
			loadAddressRequest = null;
		}else if(this.saveAddressRequest!=null && this.saveAddressRequest.equals(requestHandler)){
            m.what = 34;
            m.obj = result;
            this.saveAddressRequest = null;
        }
		handler.sendMessage(m);
	}

	/**
	 * Hides the side-bar hint only when the activity's scrollState field says the list is idle.
	 */
	class HideTipRunnable implements Runnable {
		private HideTipRunnable() {
		}

		@Override
		public void run() {
			// The hint is hidden only once the list has stopped scrolling.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				sideBarHint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 解析保存地址接口的返回结果
	 */
	final void handleSaveAddressJson(String result) {
		try {
			JSONObject jb = new JSONObject(result);
			if (jb.has("status") && (jb.getInt("status") == 1)) {
				ToastUtils.showIconToast(this.context, R.drawable.icon_handle_ok,
						this.getString(R.string.toast_save_success));
				finish();
			} else {
				ToastUtils.showToast(this.context, jb.getString("statusDetail"));
			}
		} catch (JSONException e) {
			logger.error("parse address error : ", e);
		}
	}
    
    /**
     * Fills the form from the getgiftreceiveaddr reply when status is "1", otherwise shows
     * statusDetail. Like fillFromIntent, the city is selected only when both name and id are
     * non-empty, and each other field is written only when it has a value.
     */
    void showUserAddress(String json) {
    	try{
    		JSONObject jb = new JSONObject(json);
			String status = JsonUtils.getString(jb, "status");
			String msg = JsonUtils.getString(jb,"statusDetail");
            if("1".equals(status)){
            	JSONObject jbData = JsonUtils.getJSONObject(jb, "data");
                	/**
                	 * 测出city_id为选中城市
                	 */
                	String locCityId = JsonUtils.getString(jbData, "location_city_id");
                	String locRegionName = JsonUtils.getString(jbData, "location_region_name");
                	String locCityName = JsonUtils.getString(jbData, "location_city_name");
                	String locProvinceName = JsonUtils.getString(jbData, "location_province_name");
                	String locRegionId = JsonUtils.getString(jbData, "location_region_id");
                	String locProvinceId = JsonUtils.getString(jbData, "location_province_id");
                	String fulladdress = JsonUtils.getString(jbData, "address");
                	String postalCode = JsonUtils.getString(jbData, "post");
                	String consigneeName = JsonUtils.getString(jbData, "name");
                	String phoneNum = JsonUtils.getString(jbData, "mobile");
                	String receive_addr_id = JsonUtils.getString(jbData, "receive_addr_id");
                	if(!TextUtils.isEmpty(locCityName) && !TextUtils.isEmpty(locCityId)){
                		
                		/**
                		 * 选中城市，并显示被选中城市，只显示最后选中的一个城市
                		 */
                		selectedCity = new OptionCell();
                		selectedCity.name = locCityName;
                		selectedCity.id = locCityId;
                		currentAddressView.setText(locCityName);
                	}
                	if(!TextUtils.isEmpty(fulladdress)){
                		fullAddressView.setText(fulladdress);
                		fullAddressView.setSelection(fulladdress.length());
                	}
                	if(!TextUtils.isEmpty(postalCode)){
                		postalCodeView.setText(postalCode);
                	}
                	if(!TextUtils.isEmpty(consigneeName)){
                		nameView.setText(consigneeName);
                	}
                	if(!TextUtils.isEmpty(phoneNum)){
                		phoneView.setText(phoneNum);
                	}
            	
            }else{
            	ToastUtils.showToast(this.context, msg);
            }
    		
    	}catch(JSONException e){
    		logger.error("parse parse get old address", e);
    	}
	}


    @Override
    protected void onDestroy() {
        // Removes the hint overlay added in initView before the activity goes away.
        if (windowManager != null && sideBarHint != null) {
            windowManager.removeView(sideBarHint);
        }
        super.onDestroy();
    }

    @Override
    public void onScrollClose(SlidingView view) {
        menuOpen = false;
    }

    @Override
    public void onScrollOpen(SlidingView view) {
        menuOpen = true;
    }
}

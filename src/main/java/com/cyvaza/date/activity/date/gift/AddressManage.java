/*
 * Runs a delivery-address form as the center view of a sliding menu, with a searchable city picker
 * in the right panel. Intent extras prefill the form. The city list comes from the "City" cache,
 * or is loaded through LocDataAccess behind a waiting dialog, with results delivered to the shared
 * handler. Picking a city sets cityId and the address label, then slides back to the form.
 * Submitting validates the inputs and hands an AddressVo to GiftRequestManager; onSaveResponse
 * parses the JSON reply. Connection-error events are only received between onResume and onPause,
 * and are forwarded to the handler as ERROR_CITY_LOAD.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.register.test.CityListAdapter;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ScreenUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.SideBar;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, option-list taps, adapter selection callbacks, bus events
 * and sliding-menu open and close, so all of these land in this class.
 */
public class AddressManage extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnSelectionListener, EventListener, SlidingView.OnScrollCloseListener, SlidingView.OnScrollOpenListener{

	private LogSink logger = LoggerFactory.getLogger(getClass());
	Context context;

	/**
	 * Both dialog ids build a DialogWaiting in onCreateDialog; DIALOG_ID_SUBMITING also sets the
	 * submit text.
	 */
	private static final int DIALOG_ID_WAITING = 201;
	private static final int DIALOG_ID_SUBMITING = 205;
	/**
	 * Message code posted to the handler when a connection error event arrives.
	 */
	private static final int ERROR_CITY_LOAD = -1;
	
	
	private UserManager userDataService;
	private EventBus eventRegistry;
	
	private CacheRegistry cityDataService;
	private Cache cityDataSource;
	private GiftRequestManager addressSubmitter;

	private EditText consigneeInput, telNumInput, postalCodeInput;
	private TextView curAddressView;
	private EditText addressDetailInput;
	private Button backButton, okButton;
	private View topView; // 切换时的覆盖层
	
	// 滑动菜单
	private SlidingMenu slidingMenu;
	private View centerView;
	private View rightView;

	// 选项选择框
	private TextView optionTitleView;
	private ListView optionListView; // 选择项列表控件
	Button setOkButton;
	private OptionListAdapter optionAdapter;
	/**
	 * Records which field opened the option panel; it is set to R.id.text_cur_address on click and
	 * kept across recreation.
	 */
	private int selectedOptionId;

	// 地理位置选择框
	private View locationView; // 地理位置选择 当前地理位置
	private ListView cityListView;
	CityListAdapter cityListAdapter;
	/**
	 * Cell confirmed by chooseCity; it is saved as a Parcelable in onSaveInstanceState.
	 */
	private OptionCell selectedCityCell = null;
	private LocDataAccess locDataAccess;
	
	/**
	 * HideCenterTextTask hides the letter overlay only while this equals SCROLL_STATE_IDLE.
	 */
	int scrollState;
	TextView centerTextView; // 显示在中央的section
	private SideBar sideBar;
	private WindowManager windowManager;
	HideCenterTextTask hideCenterTextTask;
	
	/**
	 * These values are prefilled from intent extras in onCreate; cityId is replaced when a city is
	 * confirmed.
	 */
	private String	consignee;		// 更改收货人
	private String	cityName;		// 更改城市
	private String	postalCode;		// 更改邮编
	private String	telNum;			// 更改电话
	private String	addressDetail;	// 更改小区
	private String	cityId;	// 更改城市id
	
	/**
	 * x方向滑动的距离
	 */
	private float scrollX;
	private int screenWidth;
	/**
	 * Kept in step with the panel by showRightMenu, showCenterMenu and the scroll open and close
	 * callbacks, and saved as "isShowRight".
	 */
	private boolean rightMenuShown = false;
	private Animation shakeAnimation;
	/**
	 * Loading is asynchronous: LocDataAccess was given the handler in onCreate, so the result
	 * arrives there while the waiting dialog stays up.
	 */
	final void loadCityList(){
		showDialog(DIALOG_ID_WAITING);
		locDataAccess.getLocationForPYSort("City");
	}
	/**
	 * Loads when no options are held; otherwise it checks the cell whose name equals the current
	 * address label, refreshes the adapter and slides the picker in.
	 */
	final void showCityOptions(){
		if(cityOptions == null || cityOptions.size() == 0){
			loadCityList();
		}else{
			// 标记选择状态
			String current = curAddressView.getText().toString();
			markSelected(cityOptions, current);
			cityListAdapter.setCityList(cityOptions);
			cityListAdapter.notifyDataSetChanged();
			showRightMenu();
		}
	}
	/**
	 * Fills the inputs only when a consignee extra was passed, so a new address opens with an
	 * empty form.
	 */
	private void fillFields() {
		if(consignee != null){
			consigneeInput.setText(consignee);
			telNumInput.setText(telNum);
			postalCodeInput.setText(postalCode);
			curAddressView.setText(cityName);
			addressDetailInput.setText(addressDetail);
		}
	}
	/**
	 * Takes only the first checked city; with none checked it shows a toast and leaves the picker
	 * open.
	 */
	private void chooseCity(){
		List<OptionCell> checked = cityListAdapter.getCheckedCities();
		if(checked.size() == 0){
			ToastUtils.show(context, getString(R.string.toast_please_choose_option));
		}else{
			selectedCityCell = checked.get(0);
			cityId = selectedCityCell.id;
			// 设置当前地点
			curAddressView.setText(selectedCityCell.name);
			showCenterMenu();
		}
	}
	/**
	 * Checks run in order and only the first failure shows a toast. The consignee must be 2 to 15
	 * characters, so "Li" passes and a 16-character name fails. The phone must be non-empty and
	 * match isValidPhone. The city label and the detail must be non-empty. Only when every check
	 * passes is the request sent, with the waiting dialog shown.
	 */
	private void submitAddress(){
		CommonUtils.hideKeyboard(getWindow().getDecorView(), AddressManage.this);
		String consignee = consigneeInput.getText().toString();
		String telNum = telNumInput.getText().toString();
		String postalcode = postalCodeInput.getText().toString();
		String curAddress = curAddressView.getText().toString();
		String addressDetail = addressDetailInput.getText().toString();
		if(consignee.length() < 2 || consignee.length() > 15){
			ToastUtils.show(context, getString(R.string.toast_please_input_consignee));
		}else if(telNum.equals("")){
			ToastUtils.show(context, getString(R.string.toast_please_input_tel_num));
		}else if(!isValidPhone(telNum)){
			ToastUtils.show(context, getString(R.string.send_reg_vali_num_format_error));
		}else if(curAddress.equals("")){
			ToastUtils.show(context, getString(R.string.toast_please_input_cur_address));
		}else if(addressDetail.equals("")){
			ToastUtils.show(context, getString(R.string.toast_please_input_address_detail));
		}else{
			AddressVo addressVo = new AddressVo();
			addressVo.setTelNum(consignee);
			addressVo.setPostalCode(telNum);
			addressVo.setAddressDetail(postalcode);
			addressVo.setCityId(cityId);
			addressVo.setCityName(addressDetail);
			showDialog(DIALOG_ID_WAITING);
			addressSubmitter.saveAddress(addressVo);
		}
	}
	/**
	 * Posted to the handler with a delay by the scroll code, so the letter overlay disappears once
	 * scrolling has stopped.
	 */
	class HideCenterTextTask implements Runnable{

		private HideCenterTextTask() {
		}

		@Override
		public void run() {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				centerTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Replaced by the cached list in onCreate and on each address click, so this may hold the
	 * cache's own list.
	 */
	List<OptionCell> cityOptions = new ArrayList<OptionCell>();
	
	/**
	 * One handler receives city-load results, error codes and save replies.
	 */
	Handler handler = new AddressManageHandler(this);
	AbsListView.OnScrollListener scrollListener = new LetterScrollListener(this);
	AdapterView.OnItemClickListener itemClickListener = new OptionClickListener(this);
	
	/**
	 * Order matters. The services and extras are read first, initViews must run before
	 * bindListeners and fillFields because both touch its views, and the handler is attached to
	 * the submitter and to LocDataAccess before any request can be made.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_main);
		context = AddressManage.this;
		userDataService = ServiceManager.getInstance(context).getAccountManager();
		eventRegistry = ServiceManager.getInstance(context).getErrorReporter();
		cityDataService = ServiceManager.getInstance(context).getCacheRegistry();
		cityDataSource = cityDataService.getCache("City");
		// 初始化取得参数,控件要显示的文字初始化
		Intent intent = getIntent();
		consignee = intent.getStringExtra("consignee");
		postalCode = intent.getStringExtra("postalcode");
		telNum = intent.getStringExtra("telnum");
		cityName = intent.getStringExtra("cityName");
		addressDetail = intent.getStringExtra("addressDetail");
		cityId = intent.getStringExtra("cityId");
		screenWidth = ScreenUtils.getScreenWidth(context);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		hideCenterTextTask = this.new HideCenterTextTask();
		addressSubmitter = new GiftRequestManager(context);
		addressSubmitter.setHandler(handler);
		shakeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.shake_x);
		initViews();
		bindListeners();
		fillFields();
		
		locDataAccess = new LocDataAccess(this);
		locDataAccess.setUiHandler(handler);
		
		// 检查缓存
		if (cityDataSource != null) {
			// The cache stores the city list under the key "City"; the cast assumes it is an
			// ArrayList of OptionCell.
			this.cityOptions = (ArrayList<OptionCell>) cityDataSource.get("City");
		}
	}

	/**
	 * 表单初始化
	 */
	protected void initViews() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The right panel opens to the screen width minus 90 pixels, so a strip of the form stays
		// visible.
		slidingMenu.setAlignScreenWidth(outMetrics.widthPixels-90);
			
		rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
		// 绑定center view
		centerView = getLayoutInflater().inflate(R.layout.activity_address_manage, null);
		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);
		slidingMenu.setEnableLeftView(false);
		
		
		
		// The other lookups go through the activity, so they rely on both inflated layouts already
		// being attached by setRightView and setCenterView.
		topView = centerView.findViewById(R.id.view_top);
		consigneeInput = (EditText) findViewById(R.id.text_consignee);
		telNumInput = (EditText) findViewById(R.id.text_tel_num);
		postalCodeInput = (EditText) findViewById(R.id.text_postalcode);
		curAddressView = (TextView) findViewById(R.id.text_cur_address);
		addressDetailInput = (EditText) findViewById(R.id.text_address_detail);
		backButton = (Button) findViewById(R.id.button_back);
		okButton = (Button) findViewById(R.id.button_ok);	
		
		
		optionTitleView = (TextView) findViewById(R.id.text_option_title);
		setOkButton = (Button) findViewById(R.id.button_set_ok);
		optionAdapter = new OptionListAdapter(context);
		optionListView = (ListView) findViewById(R.id.list_view_option);
		optionListView.setAdapter(optionAdapter);
		// 加载地理位置排序ListView
		locationView = findViewById(R.id.location_view);
		cityListView = (ListView) findViewById(R.id.lv_city);
		cityListAdapter = new CityListAdapter(AddressManage.this);
		cityListView.setAdapter(cityListAdapter);
		
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setListView(cityListView);
		// The section letter is shown in its own window above the activity, not touchable or
		// focusable; it must be removed in onDestroy or the window outlives the activity.
		centerTextView = (TextView) LayoutInflater.from(
				AddressManage.this).inflate(
				R.layout.item_location_city_list_position, null);
		centerTextView.setVisibility(View.INVISIBLE);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(centerTextView, lp);
		/*
		 * 将选中显示效果的TextView与SideBar关联
		 */
		sideBar.setTextView(centerTextView);
	}
	/**
	 * A reply with status 1 counts as success: it shows a toast and closes the screen. Any other
	 * status shows statusDetail. A parse failure, or a missing statusDetail, is only logged.
	 */
	protected void onSaveResponse(String jBody){
		try {
			JSONObject jObject = new JSONObject(jBody);
			if(jObject.has("status") && jObject.getInt("status") == 1 ){
				// 修改成功
				ToastUtils.showWithIcon(context,
						R.drawable.icon_handle_ok,
						getString(R.string.toast_save_success));
				finish();
			}else{
				ToastUtils.show(context,  jObject.getString("statusDetail"));
			}
			
		} catch (JSONException e) {
			logger.error("parse address error : ",e);
		}
		
	}
	/**
	 * Only the connection-error event type is handled; it is turned into an ERROR_CITY_LOAD
	 * message.
	 */
	@Override
	public void onEvent(Object source, String eventType) {
		if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(ERROR_CITY_LOAD);
		}
	}

	/**
	 * Sets checked on every cell whose name equals the selection and leaves the others unchanged.
	 */
	protected void markSelected(List<OptionCell> cities, String selection) {
		for (OptionCell city : cities) {
			if (city.name.equals(selection)) {
				city.checked = true;
			}
		}
	}
	/**
	 * Must run after initViews. City rows use a separate item listener, and adapter selection
	 * callbacks end up in onSelectionChanged.
	 */
	protected void bindListeners() {
		slidingMenu.setOnScrollCloseListener(this);
		slidingMenu.setOnScrollOpenListener(this);
		curAddressView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setOkButton.setOnClickListener(this);
		optionListView.setOnItemClickListener(this);
		optionAdapter.setSelectionListener(this);
		cityListView.setOnScrollListener(scrollListener);
		// 城市列表点击事件
		cityListView.setOnItemClickListener(itemClickListener);
		// 城市列表选中事件
		cityListAdapter.setOptionListener(this);
	}
	/**
	 * The number must be exactly 11 characters: a 1, one character from the class, then nine
	 * digits. For example, 13812345678 matches and 12812345678 does not. The pattern is compiled
	 * on every call.
	 */
	public boolean isValidPhone(String number){
		 String REGEX = "^1[3|4|5|8][0-9]\\d{8}$"; 
		 return Pattern.compile(REGEX).matcher(number).matches();
	}
	/**
	 * 显示右边菜单
	 */
	public void showRightMenu(){
		CommonUtils.hideKeyboard(getWindow().getDecorView(), this);
		topView.setVisibility(View.VISIBLE);
		slidingMenu.setEnableSlide(true);
		slidingMenu.showRightView();
		rightMenuShown = true;
	}
	/**
	 * 显示中间菜单
	 */
	public void showCenterMenu(){
		// Reverses showRightMenu; sliding is disabled so the form cannot be dragged aside by hand.
		slidingMenu.showCenterView();
		slidingMenu.setEnableSlide(false);
		topView.setVisibility(View.GONE);
		rightMenuShown = false;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back: // 返回
			finish();
			break;
		case R.id.button_ok:
			submitAddress();
			break;
		case R.id.button_set_ok:
			chooseCity();
			break;
		
		// The cache is read again on each tap, so a list cached after onCreate is picked up
		// without reloading.
		case R.id.text_cur_address: // 当前地点选择
			selectedOptionId = R.id.text_cur_address;
			optionTitleView.setText(R.string.profile_address);
			locationView.setVisibility(View.VISIBLE);
			optionListView.setVisibility(View.GONE);
			if(cityDataSource != null){
				this.cityOptions = (List<OptionCell>) cityDataSource.get("City");
			}
			if(cityOptions == null || cityOptions.size() == 0){
				loadCityList();
			}else{
				showCityOptions();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Called by showDialog with the ids above; unknown ids fall through to the framework.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case DIALOG_ID_WAITING:
			dialog = new DialogWaiting(context,R.style.DialogWaiting);
			break;
		case DIALOG_ID_SUBMITING:
			dialog = new DialogWaiting(context,R.style.DialogWaiting);
			DialogWaiting dialogWaiting = (DialogWaiting) dialog;
			dialogWaiting.setWaitingTextContent(R.string.dialog_submit_waiting);
			
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * In a multi-select adapter, tapping an unchecked cell makes it the only checked cell. For
	 * example, with A checked and a tap on B, A becomes unchecked and B checked. Any other tap
	 * toggles the tapped cell.
	 */
	@Override
	// option 列表点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<OptionCell> cells = optionAdapter.getCells();
		OptionCell cell = cells.get(position);
		if (optionAdapter.isMultiSelect() && !cell.checked) {
			// 取消其它选项选中状态
			for (int i = 0; i < cells.size(); i++) {
				OptionCell cell2 = cells.get(i);
				if (i == position) {
					cell2.checked = true;
				} else {
					cell2.checked = false;
				}
			}
		} else {
			cell.checked = !cell.checked;
		}
		optionAdapter.notifyDataSetChanged();
	}

	/**
	 * option选中状态监听
	 */
	@Override
	public int onSelectionChanged(boolean selected, int optionId) {
		if (selected) {
			setOkButton.performClick();
		}
		return 0;
	}

	
	
	/**
	 * Paired with onResume, so connection errors are only handled while the screen is in the
	 * foreground.
	 */
	protected void onPause() {
		super.onPause();
		eventRegistry.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		scrollState = savedInstanceState.getInt("scrollState");
		screenWidth = savedInstanceState.getInt("screenWidth");
		selectedOptionId = savedInstanceState.getInt("mSelectedOption");
		scrollX = savedInstanceState.getFloat("mScrollX");
		rightMenuShown = savedInstanceState.getBoolean("isShowRight");
		selectedCityCell = savedInstanceState.getParcelable("cityCell");
	}

	protected void onResume() {
		super.onResume();
		eventRegistry.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onDestroy() {
		// Drops any pending hide task, then removes the overlay window only if it is still
		// attached, before the activity is torn down.
		handler.removeCallbacks(hideCenterTextTask);
		if (centerTextView != null && centerTextView.getParent() != null) {
			windowManager.removeView(centerTextView);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollState", scrollState);
		outState.putInt("screenWidth", screenWidth);
		outState.putInt("mSelectedOption", selectedOptionId);
		outState.putFloat("mScrollX", scrollX);
		outState.putBoolean("isShowRight", rightMenuShown);
		outState.putParcelable("cityCell", selectedCityCell);
	}

	/**
	 * These callbacks keep rightMenuShown correct when the user drags the panel instead of using
	 * the show methods.
	 */
	@Override
	public void onScrollClose(SlidingView slidingView) {
		rightMenuShown = false;
	}
	@Override
	public void onScrollOpen(SlidingView slidingView) {
		rightMenuShown = true;
	}
	
}

/*
 * Builds a search-filter screen on a sliding menu. The right pane lists the current conditions:
 * age range, city, friend aim, education, work and income. The left pane shows the choices for
 * whichever condition was tapped, filled by applyOption as either the city list or a generic
 * option list. Confirming a choice copies the chosen OptionCell into that condition's text view
 * and into selectedOptions, keyed by the view's id. Submitting saves ids and names to the default
 * SharedPreferences, builds a query string starting with "&age=", and returns it with result code
 * 1001; onCreate reads the same preference keys to restore earlier choices.
 */
package com.cyvaza.date.activity.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.R;
import com.cyvaza.date.activity.common.OptionAdapter;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionSelectListener;
import com.cyvaza.date.activity.date.release.ReleaseDateGuide;
import com.cyvaza.date.activity.dialog.LoadingDialog;
import com.cyvaza.date.activity.register.test.CityAdapter;
import com.cyvaza.date.activity.search.searchhome.SearchMain;
import com.cyvaza.date.config.AppConfig;
import com.cyvaza.date.entity.DataRequest;
import com.cyvaza.date.entity.search.SearchConditionRequest;
import com.cyvaza.date.framework.statistics.StatisticsManager;
import com.cyvaza.date.service.AppServiceProvider;
import com.cyvaza.date.service.cache.CityCache;
import com.cyvaza.date.service.cache.CityDataManager;
import com.cyvaza.date.service.connection.ConnectionErrorListener;
import com.cyvaza.date.service.connection.ConnectionManager;
import com.cyvaza.date.service.user.UserInfoHolder;
import com.cyvaza.date.utils.ListUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ScreenUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.SideBar;
import com.cyvaza.date.widget.slidemenu.SlideMenuCloseListener;
import com.cyvaza.date.widget.slidemenu.SlideMenuOpenListener;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.wheelview.WheelDialog;
import com.cyvaza.date.widget.wheelview.WheelItem;
import com.cyvaza.date.widget.wheelview.WheelSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会搜索筛选界面
 */
public class DateSearchFilter extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OptionSelectListener, ConnectionErrorListener, SlideMenuOpenListener, SlideMenuCloseListener,
		WheelSelectListener {
	/**
	 * Floating letter view added to the window in onCreate and handed to sideBar; onDestroy must
	 * remove it again.
	 */
	TextView										letterOverlay;					// 字母指示浮动框
	private View									emptyView;
	private SideBar									sideBar;
	private ListView								cityList;
	private WindowManager							windowManager;
	int												scrollState;
	private int										screenWidth;
	/**
	 * Id of the condition the left pane is editing. It is one of the dateSearchFilter_*_btn ids,
	 * which decides which adapter and which text view the confirm button reads and writes.
	 */
	private int										selectedOption;
	/**
	 * Tracks whether the sliding menu is open. onKeyUp reads it to turn Back into closing the
	 * menu, and it is saved across instance-state restores.
	 */
	private boolean									rightMenuShown	= false;
	/**
	 * Passed to optionAdapter.setSingleChoice; the education, work and income cases set it to true
	 * before the list is shown.
	 */
	private boolean									useOptionAdapter= true;
	private CityDataManager							cityDataManager;
	private CityCache								cityCache;
	/**
	 * Chosen OptionCell per condition, keyed by the id of the condition's text view. A key is
	 * present only for conditions confirmed on this screen, so at submit time missing keys fall
	 * back to ids stored in preferences.
	 */
	private SparseArray<OptionCell>					selectedOptions	= new SparseArray<OptionCell>();
	/**
	 * Age range in the "min-max" form sent in the query; 100 as the upper bound stands for no
	 * upper limit.
	 */
	private String									ageRange		= "18-100";		// 年龄的范围
	private String									ageRangeText	= "";			// 文本格式
	/**
	 * Localized "any" string, loaded in onCreate; a condition whose text equals it is left out of
	 * the query.
	 */
	String											anyText			= "";			// 不限
	ConditionHelper									conditionHelper;
	UserInfoHolder									userInfoManager;

	SharedPreferences								prefs;
	CityAdapter										cityAdapter;
	Button											optionConfirm;
	Context											context;
	private ConnectionManager						connectionManager;
	private DataRequest								dataRequest;
	List<OptionCell>								cities			= new ArrayList<OptionCell>();
	WheelDialog										wheelDialog;

	private TextView								titleText;		// 发起约会或被约
	private Button									confirmButton;
	private TextView								ageAreaText;
	private TextView								cityText;
	private TextView								friendAimText;
	private View									releaseContainer;
	private TextView								releaseLink;
	TextView										educationText;
	TextView										workText;
	TextView										incomeText;
	private SlidingMenu								slidingMenu;
	private View									rightMenuView;
	private View									leftMenuView;
	private View									filterPanel;
	private ListView								optionList;
	private TextView								optionTitle;
	private OptionAdapter							optionAdapter;

	Handler											handler			= new FilterHandler(this);
	View.OnClickListener							clickListener	= new FilterClickListener(this);
	AbsListView.OnScrollListener					scrollListener	= new CityScrollListener(this);
	AdapterView.OnItemClickListener					cityItemListener= new CityItemClickListener(this);

	/**
	 * Adapter callback: when clicked is true it runs the same path as tapping the left pane's
	 * confirm button; the return value is always 0.
	 */
	@Override
	public final int onConfirmRequested(boolean clicked)
	{
		if (clicked)
			optionConfirm.performClick();

		return 0;
	}

	/**
	 * Fills and opens the left pane for the condition whose button id is given. Every list option
	 * is freshly built and pre-marked by matching the condition's current text. A city choice is
	 * delegated to showCityOptions, or to a full data request when no cities are cached yet.
	 */
	protected final void applyOption(int optionId)
	{
		List<OptionCell> options = new ArrayList<OptionCell>();
		switch (optionId)
		{
			case R.id.dateSearchFilter_city_btn:
				// 城市选择
				selectedOption = R.id.dateSearchFilter_city_btn;
				optionTitle.setText(R.string.dateSearchFilter_city);
				break;
			case R.id.dateSearchFilter_friendAim_btn:
				// 交友目的选择
				selectedOption = R.id.dateSearchFilter_friendAim_btn;
				// 根据用户自己的性别显示异性的交友目的
				if ("0".equals(userInfoManager.getUser().gender))
				{
					options = ListUtils.getFemaleFriendAims(context);
				} else
				{
					options = ListUtils.getMaleFriendAims(context);
				}
				markSelected(options, friendAimText.getText().toString());
				optionTitle.setText(R.string.dateSearchFilter_friendAim);
				break;
			case R.id.dateSearchFilter_education_btn:
				useOptionAdapter = true;
				selectedOption = R.id.dateSearchFilter_education_btn;
				options = ListUtils.getEducationOptions(context);
				markSelected(options, educationText.getText().toString());
				optionTitle.setText(R.string.dateSearchFilter_Education);
				break;
			case R.id.dateSearchFilter_work_btn:
				useOptionAdapter = true;
				selectedOption = R.id.dateSearchFilter_work_btn;
				options = ListUtils.getWorkOptions(context);
				markSelected(options, workText.getText().toString().trim());
				optionTitle.setText(R.string.dateSearchFilter_Work);
				break;
			case R.id.dateSearchFilter_income_btn:
				useOptionAdapter = true;
				selectedOption = R.id.dateSearchFilter_income_btn;
				options = ListUtils.getIncomeOptions(context);
				markSelected(options, incomeText.getText().toString());
				optionTitle.setText(R.string.dateSearchFilter_Income);
				break;
			default:
				break;
		}
		// Set before either branch, so the flag is already true while a city request is still
		// loading and the menu has not opened yet.
		rightMenuShown = true;

		// The city picker uses its own list view, so the generic option list is hidden. emptyView
		// is shown in its place, which suggests it holds the city list and side bar.
		if (selectedOption == R.id.dateSearchFilter_city_btn)
		{
			emptyView.setVisibility(View.VISIBLE);
			optionList.setVisibility(View.GONE);
			if (cities != null && cities.size() != 0)
			{
				showCityOptions();
			} else
			{
				// Dialog 201 is the LoadingDialog created in onCreateDialog.
				showDialog(201);
				dataRequest.requestAll();
			}
		} else
		{
			emptyView.setVisibility(View.GONE);
			optionList.setVisibility(View.VISIBLE);
			// The adapter is given new data every time, so any selection left from an earlier
			// opening is dropped before markSelected's marks apply.
			optionAdapter.setSingleChoice(useOptionAdapter);
			optionAdapter.setData(options);
			optionAdapter.notifyDataSetChanged();
			showRightMenu();
		}
	}

	// 年龄选择滚轮：下限 18~99，上限额外带一个"不限"
	void showAgeWheel()
	{
		// Both lists share the same 82 items for ages 18 to 99. The upper list puts an "any" item
		// with value 0 in front, which onAgeRangeChanged maps to 100.
		List<WheelItem> minAges = new ArrayList<WheelItem>();
		List<WheelItem> maxAges = new ArrayList<WheelItem>();
		WheelItem anyAge = new WheelItem();
		anyAge.id = "0";
		anyAge.value = 0;
		anyAge.text = context.getString(R.string.dateSearchFilter_optionItem_any);
		maxAges.add(anyAge);
		String ageSuffix = context.getString(2131428258);
		for (int age = 18; age < 100; age++)
		{
			WheelItem ageItem = new WheelItem();
			ageItem.value = age;
			ageItem.id = "" + age;
			ageItem.text = age + ageSuffix;
			minAges.add(ageItem);
			maxAges.add(ageItem);
		}
		wheelDialog = new WheelDialog(context, findViewById(2131100199), this);
		wheelDialog.setLeftItems(minAges);
		wheelDialog.setRightItems(maxAges);
		wheelDialog.display();
	}

	/**
	 * Marks every option whose name exactly equals text and never clears other marks; a null list
	 * is ignored. For example, with text "any", only an option named "any" becomes selected.
	 */
	private static void markSelected(List<OptionCell> options, String text)
	{
		if (options != null)
		{
			for (OptionCell option : options)
			{
				if (option.name.equals(text))
					option.selected = true;
			}
		}
	}

	/**
	 * Accepts only a two-item result for the age button's request code. It stores the display text
	 * as "min~max" and the query value as "min-max". For example, 25 and "any" give text ending in
	 * "~any" and value "25-100", because the "any" item's value is 0.
	 */
	@Override
	public void onAgeRangeChanged(int requestCode, ArrayList wheelResults)
	{
		if (requestCode == R.id.dateSearchFilter_ageArea_btn && wheelResults.size() == 2)
		{
			WheelItem min = (WheelItem) wheelResults.get(0);
			WheelItem max = (WheelItem) wheelResults.get(1);
			ageRangeText = min.text + "~" + max.text;
			ageAreaText.setText(ageRangeText);
			ageRange = min.value + "-" + max.value;
			if (max.value == 0)
			{
				ageRange = min.value + "-" + 100;
			}
		}
	}

	/**
	 * Only the connection-error type posts message -1 to the handler; other error types are
	 * ignored. Errors arrive only between onResume's register and onPause's unregister.
	 */
	@Override
	public void onRequestError(String exceptionType)
	{
		if (exceptionType.equals("com.cyvaza.date.http.ConnectionError"))
		{
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Loads the city list if it is empty; otherwise it marks the city matching the current text
	 * and opens the menu on it.
	 */
	protected final void showCityOptions()
	{
		if (cities == null || cities.size() == 0)
		{
			showDialog(201);
			dataRequest.requestByType("City");
		} else
		{
			String selectedCity = cityText.getText().toString();
			markSelected(cities, selectedCity);
			cityAdapter.setData(cities);
			cityAdapter.notifyDataSetChanged();
			showRightMenu();
		}
	}

	/**
	 * The panel is made visible and sliding is enabled before opening, because hideRightMenu
	 * disables sliding and hides the panel.
	 */
	private void showRightMenu()
	{
		filterPanel.setVisibility(View.VISIBLE);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.openMenu();
		rightMenuShown = true;
	}

	private void hideRightMenu()
	{
		slidingMenu.closeMenu();
		slidingMenu.setSlidingEnabled(false);
		filterPanel.setVisibility(View.GONE);
		rightMenuShown = false;
	}

	@Override
	public final void onSideMenuOpened()
	{
		rightMenuShown = true;
	}

	@Override
	public final void onSideMenuClosed()
	{
		rightMenuShown = false;
	}

	/**
	 * Clears SearchMain's reset flag after the screen is left through Back, matching the in-screen
	 * back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		SearchMain.isFilterReset = false;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.dateSearchFilter_back:
				SearchMain.isFilterReset = false;
				finish();
				break;
			case R.id.dateSearchFilter_release:
				StatisticsManager.onEvent(context, "TaFilterDate", getString(R.string.am_search_filter_date));
				Intent i = new Intent(this, ReleaseDateGuide.class);
				startActivity(i);
				break;
			// Reads the first selected cell from whichever adapter matches selectedOption. An
			// empty selection becomes a cell named only anyText, so the condition shows "any" and
			// is later left out of the query.
			case R.id.dateSearchFilter_option_confirm_btn:
			{
				// 点击出现筛选面板上的"确定"按钮
				List<OptionCell> options;
				if (selectedOption == R.id.dateSearchFilter_city_btn)
				{
					options = cityAdapter.getSelected();
				} else
				{
					options = optionAdapter.getSelected();
				}
				OptionCell optionCell;
				if (options.size() == 0)
				{
					// 处理选择'不限'情况,新建一个只有名称的选项
					optionCell = new OptionCell();
					optionCell.name = anyText;
				} else
				{
					optionCell = (OptionCell) options.get(0);
				}

				// Each case writes the chosen name to the condition's text view and stores the
				// cell under that view's id, which is the key onRestoreInstanceState relies on.
				switch (selectedOption)
				{
					case R.id.dateSearchFilter_city_btn:
						cityText.setText(optionCell.name);
						selectedOptions.put(R.id.dateSearchFilter_city_btn, optionCell);
						break;
					case R.id.dateSearchFilter_friendAim_btn:
						friendAimText.setText(optionCell.name);
						selectedOptions.put(R.id.dateSearchFilter_friendAim_btn, optionCell);
						break;
					case R.id.dateSearchFilter_education_btn:
						educationText.setText(optionCell.name);
						selectedOptions.put(R.id.dateSearchFilter_education_btn, optionCell);
						break;
					case R.id.dateSearchFilter_work_btn:
						workText.setText(optionCell.name);
						selectedOptions.put(R.id.dateSearchFilter_work_btn, optionCell);
						break;
					case R.id.dateSearchFilter_income_btn:
						incomeText.setText(optionCell.name);
						selectedOptions.put(R.id.dateSearchFilter_income_btn, optionCell);
						break;
					default:
						break;
				}
				hideRightMenu();
				break;
			}
			// For each condition, the id comes from a cell confirmed on this screen, or else from
			// the id stored in preferences by an earlier submit. The id is appended only when the
			// visible text is neither empty nor anyText.
			case R.id.search_right_confirm_btn:// 提交筛选条件
				String ageAreaStr = ageAreaText.getText().toString();
				String cityStr = cityText.getText().toString();
				String friendAimStr = friendAimText.getText().toString();
				String eduStr = educationText.getText().toString();
				String workStr = workText.getText().toString();
				String incomeStr = incomeText.getText().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("searchFilter_ageAreaStr", ageRangeText);
				editor.putString("searchFilter_ageArea", ageRange);
				editor.commit();
				// When no city was picked this time, the id saved earlier is reused; it still
				// matches the city name that onCreate put back in cityText.
				OptionCell cityCell = (OptionCell) selectedOptions.get(R.id.dateSearchFilter_city_btn);
				String cityId = prefs.getString("searchFilter_cityId", "");
				if (cityCell != null)
				{
					cityId = cityCell.id;
					editor.putString("searchFilter_cityId", cityId);
					editor.putString("searchFilter_cityName", cityCell.name);
				}
				editor.commit();
				OptionCell friendAimCell = (OptionCell) selectedOptions.get(R.id.dateSearchFilter_friendAim_btn);
				String friendAimId = prefs.getString("searchFilter_friendAimId", "");
				if (friendAimCell != null)
				{
					friendAimId = friendAimCell.id;
					editor.putString("searchFilter_friendAimId", friendAimId);
					editor.putString("searchFilter_friendAim", friendAimCell.name);
				}
				editor.commit();
				StringBuilder params = new StringBuilder();
				params.append("&age=").append(ageRange);
				if (StringUtils.isNotEmpty(cityStr) && !cityStr.equals(anyText))
				{
					params.append("&location_city_id=").append(cityId);
				}
				if (StringUtils.isNotEmpty(friendAimStr) && !friendAimStr.equals(anyText))
				{
					params.append("&friendAim=").append(friendAimId);
				}
				OptionCell eduCell = (OptionCell) selectedOptions.get(R.id.dateSearchFilter_education_btn);
				String eduId = prefs.getString("searchFilter_educationId", "");
				if (eduCell != null)
				{
					eduId = eduCell.id;
					editor.putString("searchFilter_educationId", eduId);
					editor.putString("searchFilter_education", eduCell.name);
				}
				editor.commit();
				if (StringUtils.isNotEmpty(eduStr) && !eduStr.equals(anyText))
				{
					params.append("&education=").append(eduId);
				}
				OptionCell workCell = (OptionCell) selectedOptions.get(R.id.dateSearchFilter_work_btn);
				String workId = prefs.getString("searchFilter_workId", "");
				if (workCell != null)
				{
					workId = workCell.id;
					editor.putString("searchFilter_workId", workId);
					editor.putString("searchFilter_work", workCell.name);
				}
				editor.commit();
				if (StringUtils.isNotEmpty(workStr) && !workStr.equals(anyText))
				{
					params.append("&work=").append(workId);
				}
				OptionCell incomeCell = (OptionCell) selectedOptions.get(R.id.dateSearchFilter_income_btn);
				String incomeId = prefs.getString("searchFilter_inComingId", "");
				if (incomeCell != null)
				{
					incomeId = incomeCell.id;
					editor.putString("searchFilter_inComingId", incomeId);
					editor.putString("searchFilter_inComing", incomeCell.name);
				}
				editor.commit();
				if (StringUtils.isNotEmpty(incomeStr) && !incomeStr.equals(anyText))
				{
					params.append("&income=").append(incomeId);
				}

				Intent data = new Intent();
				// A query holding only the default age range means no filter at all, so an empty
				// condition is returned. For example, choosing only city gives
				// "&age=18-100&location_city_id=" followed by the city's id.
				if (params.toString().equals("&age=18-100"))
				{
					data.putExtra("condition", "");
				} else
				{
					data.putExtra("condition", params.toString());
				}
				// A space-joined summary of all six visible condition texts, returned for display
				// by the caller.
				data.putExtra("conditionStr", ageAreaStr.trim() + " " + cityText.getText().toString().trim() + " "
						+ friendAimText.getText().toString().trim() + " "
						+ educationText.getText().toString().trim() + " " + workText.getText().toString().trim() + " "
						+ incomeText.getText().toString().trim());
				data.putExtra("ref", "1");
				setResult(1001, data);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The order matters here: anyText must be loaded before the defaults are set, saved
	 * preferences then overwrite those defaults, and the views must exist before listeners and
	 * adapters are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 搜索条件筛选页面
		setContentView(R.layout.search_filter);
		// 获取参数
		context = this;
		cityDataManager = AppServiceProvider.getInstance(context).getCacheManager();
		connectionManager = AppServiceProvider.getInstance(context).getConnectionManager();
		userInfoManager = AppServiceProvider.getInstance(context).getUserInfoHolder();
		cityCache = cityDataManager.getCache("City");
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		screenWidth = ScreenUtils.getScreenWidth(context);
		getIntent();
		windowManager = (WindowManager) getSystemService("window");

		conditionHelper = new ConditionHelper(this);
		dataRequest = new DataRequest(context);
		dataRequest.setHandler(handler);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		slidingMenu = (SlidingMenu) findViewById(R.id.search_filter_slide);
		// The menu is 90 pixels narrower than the screen.
		slidingMenu.setMenuWidth(dm.widthPixels - 90);
		leftMenuView = getLayoutInflater().inflate(R.layout.search_edit_filter_left_list, null);
		// The condition list is inflated as the right view and the choice list as the left view;
		// all later lookups go through these two views, not the activity layout.
		rightMenuView = getLayoutInflater().inflate(R.layout.search_filter_right_list, null);
		slidingMenu.setLeftView(leftMenuView);
		slidingMenu.setRightView(rightMenuView);
		slidingMenu.setup();

		filterPanel = rightMenuView.findViewById(R.id.dateSearchFilter_filterPanel_layout);
		releaseContainer = rightMenuView.findViewById(R.id.dateSearchFilter_realse_layout);
		confirmButton = (Button) rightMenuView.findViewById(R.id.search_right_confirm_btn);

		titleText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_call_txt);

		ageAreaText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_ageArea_btn);
		cityText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_city_btn);
		friendAimText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_friendAim_btn);
		releaseLink = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_release);
		releaseLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		releaseLink.setTextColor(Color.BLUE);
		educationText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_education_btn);
		workText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_work_btn);
		incomeText = (TextView) rightMenuView.findViewById(R.id.dateSearchFilter_income_btn);
		anyText = getString(R.string.dateSearchFilter_optionItem_any);
		// 默认全不限
		ageAreaText.setText("18~" + anyText);
		cityText.setText(anyText);
		friendAimText.setText(anyText);
		educationText.setText(anyText);
		workText.setText(anyText);
		incomeText.setText(anyText);

		// 界面显示效果需要加载原有的数据
		ageRange = prefs.getString("searchFilter_ageArea", ageRange);// 年龄区间的值
		ageRangeText = prefs.getString("searchFilter_ageAreaStr", "18~" + anyText);// 年龄区间的显示时文本
		ageAreaText.setText(ageRangeText);
		cityText.setText(prefs.getString("searchFilter_cityName", anyText));
		friendAimText.setText(prefs.getString("searchFilter_friendAim", anyText));
		releaseContainer.setVisibility(View.VISIBLE);
		// The title changes only for genders "0" and "1"; otherwise the layout's text stays.
		if (userInfoManager.getUser() != null && userInfoManager.getUser().gender.equals("0"))
		{
			titleText.setText(R.string.dateSearchFilter_boy_agree);
		} else if (userInfoManager.getUser() != null && userInfoManager.getUser().gender.equals("1"))
		{
			titleText.setText(R.string.dateSearchFilter_girl_call);
		}

		// 获取左边选项面板布局的控件
		optionTitle = (TextView) leftMenuView.findViewById(R.id.dateSearchFilter_option_title_txt);
		optionConfirm = (Button) leftMenuView.findViewById(R.id.dateSearchFilter_option_confirm_btn);

		optionAdapter = new OptionAdapter(context);
		optionList = (ListView) leftMenuView.findViewById(R.id.result_cityList);
		optionList.setAdapter(optionAdapter);
		emptyView = leftMenuView.findViewById(R.id.result_emptyView);
		cityList = (ListView) leftMenuView.findViewById(R.id.city_list_listview);
		cityList.setOnScrollListener(scrollListener);
		cityList.setOnItemClickListener(cityItemListener);
		cityAdapter = new CityAdapter(this);
		cityList.setAdapter(cityAdapter);
		sideBar = (SideBar) leftMenuView.findViewById(R.id.city_list_sideBar);
		sideBar.setListView(cityList);

		letterOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.app_register_test_overlay, null);
		letterOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams paramWM = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 2, 24, PixelFormat.TRANSLUCENT);
		// The overlay is added hidden and shown by sideBar; it stays attached until onDestroy.
		windowManager.addView(letterOverlay, paramWM);
		sideBar.setOverlay(letterOverlay);

		slidingMenu.setOnOpenListener((SlideMenuOpenListener) this);
		slidingMenu.setOnCloseListener((SlideMenuCloseListener) this);
		findViewById(R.id.dateSearchFilter_back).setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		ageAreaText.setOnClickListener(clickListener);
		cityText.setOnClickListener(clickListener);
		friendAimText.setOnClickListener(clickListener);
		releaseLink.setOnClickListener(this);
		educationText.setOnClickListener(clickListener);
		workText.setOnClickListener(clickListener);
		incomeText.setOnClickListener(clickListener);
		optionConfirm.setOnClickListener(this);
		optionList.setOnItemClickListener(this);
		optionAdapter.setOnConfirmListener(this);
		cityAdapter.setOnConfirmListener(this);

		// Takes cached cities if present; otherwise cities stays the empty list, so the first city
		// tap triggers a request.
		if (cityCache != null)
			cities = (List) cityCache.get("City");

		// The advanced-search flag is stored per user under the user id followed by
		// "expertSearch". Only in that mode are the education, work and income texts restored from
		// preferences; otherwise search conditions are requested from the server when the device
		// is online.
		AppConfig.isExpertSearch = prefs.getBoolean(userInfoManager.getUser().userId + "expertSearch", false);
		if (AppConfig.isExpertSearch)
		{// 高级查询
			educationText.setText(prefs.getString("searchFilter_education", anyText));
			workText.setText(prefs.getString("searchFilter_work", anyText));
			incomeText.setText(prefs.getString("searchFilter_inComing", anyText));
		} else
		{
			// 加载搜索条件
			if (!NetworkUtils.isOffline(context))
			{
				showDialog(201);
				SearchConditionRequest conRequest = new SearchConditionRequest(context);
				conRequest.setResultHandler(handler);
				conRequest.setErrorListener(this);
				conRequest.start();
			}
		}
	}

	/**
	 * Dialog id 201 yields the LoadingDialog shown while city or condition data is loading; other
	 * ids go to the default.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 201:
				dialog = new LoadingDialog(context);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		windowManager.removeView(letterOverlay);
	}

	/**
	 * In single-choice mode, tapping an unselected item selects it alone; any other tap toggles
	 * the item. A tap on the only selected item therefore clears it, and the confirm that follows
	 * records "any". Every tap confirms at once and closes the menu.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		List<OptionCell> options = optionAdapter.getData();
		OptionCell optionCell = options.get(position);
		if (optionAdapter.isSingleChoice() && !optionCell.selected)
		{
			for (int i = 0; i < options.size(); i++)
			{
				OptionCell option = options.get(i);
				if (i == position)
					option.selected = true;
				else
					option.selected = false;
			}
		} else
			optionCell.selected = !optionCell.selected;
		optionAdapter.notifyDataSetChanged();
		optionConfirm.performClick();
	}

	/**
	 * While the menu is open, releasing Back only closes it and skips the default handling;
	 * otherwise the event goes to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (rightMenuShown && keyCode == KeyEvent.KEYCODE_BACK)
			hideRightMenu();
		else
			result = super.onKeyUp(keyCode, event);
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		connectionManager.unregister(this, "com.cyvaza.date.http.ConnectionError");
	}

	/**
	 * Restores the selected conditions and rewrites each text view found through its key. If
	 * nothing was saved under "conditionMap", the current map and texts are kept.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		scrollState = savedInstanceState.getInt("scrollState");
		screenWidth = savedInstanceState.getInt("screenWidth");
		selectedOption = savedInstanceState.getInt("mSelectedOption");
		rightMenuShown = savedInstanceState.getBoolean("isShowRight");
		SparseArray<OptionCell> savedOptions = (SparseArray<OptionCell>) savedInstanceState.get("conditionMap");
		// 未保存过已选条件时保留当前的集合
		if (savedOptions != null)
		{
			selectedOptions = savedOptions;
			// 键即为对应条件文本控件的 id
			for (int i = 0; i < selectedOptions.size(); i++)
				((TextView) rightMenuView.findViewById(selectedOptions.keyAt(i))).setText(selectedOptions.valueAt(i).name);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		connectionManager.register(this, "com.cyvaza.date.http.ConnectionError");
	}

	/**
	 * selectedOptions is stored with putSparseParcelableArray, so OptionCell must be Parcelable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("scrollState", scrollState);
		outState.putInt("screenWidth", screenWidth);
		outState.putInt("mSelectedOption", selectedOption);
		outState.putBoolean("isShowRight", rightMenuShown);
		outState.putSparseParcelableArray("conditionMap", selectedOptions);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}

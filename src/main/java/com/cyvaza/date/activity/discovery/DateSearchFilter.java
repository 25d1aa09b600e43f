/*
 * Lets the user set search conditions (age range, city, friend aim, education, work and income) on
 * a center panel, edit each one on a sliding right panel, and return them as a query string to the
 * calling screen. Tapping a condition row fills the right panel with either the generic option
 * list or the indexed city list. Picking an item clicks the OK button, which writes the chosen
 * OptionCell into conditionMap and into the row's text, then slides back to the center. The age
 * row instead opens a two-wheel picker whose callback sets ageRange and ageAreaText. The filter
 * button saves every condition to shared preferences under keys ending in the current user id,
 * then finishes with result code 1001; selectedOption, isShowRight and conditionMap carry the
 * state between these steps.
 */
package com.cyvaza.date.activity.discovery;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.date.release.ReleaseDateGuide;
import com.cyvaza.date.activity.register.test.CityListAdapter;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.SideBar;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;
import com.cyvaza.date.widget.wheelview.OnWheelDoubleChangedListener;
import com.cyvaza.date.widget.wheelview.StringDoubleWheelMain;
import com.cyvaza.date.widget.wheelview.WheelCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会搜索筛选页面
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class DateSearchFilter extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnSelectionListener, EventListener, SlidingView.OnScrollCloseListener, SlidingView.OnScrollOpenListener,
        OnWheelDoubleChangedListener {

    // Hosts centerView and rightView; the left view is disabled in initView, so only the right
    // side ever slides in.
    private SlidingMenu slidingMenu;
    /**
     * 左右滑动布局
     */
    private View rightView, centerView;
    // Wraps the city list and its side bar; it and optionListView are toggled in showOptionList so
    // only one of them shows on the right panel.
    private View locationView;
    private View dateFilterView;
    // Each row shows the text of the current choice, and applyFilter reads these texts back, so a
    // row showing notLimitText leaves that condition out of the query.
    private TextView ageView, cityView, friendAimView, dateReleaseView;
    TextView educationView, workView, incomeView;
    private Button filterButton;
    private TextView titleView;

    /**
     * 选项部分 图层
     */
    private ListView optionListView;
    private TextView optionTitleView;
    private OptionListAdapter optionAdapter;
    Button okButton;

    /**
     * 城市选择part
     */
    private ListView cityListView;
    private SideBar sideBar;
    TextView positionTextView;
    CityListAdapter cityAdapter;
    private WindowManager windowManager;

    // Filled from the "City" cache in onCreate; when it is null or empty, opening the city row
    // starts a load instead of showing the list.
    List<OptionCell> cityOptions = new ArrayList<OptionCell>();

    // Made visible while the right panel is open and hidden again by showCenterPanel.
    private View topView;
    // True while the right panel is open; set by showRightPanel, showCenterPanel and the slide
    // callbacks, and read by onKeyUp to decide whether back closes the panel.
    private boolean isShowRight = false;

    /**
     * 年龄选择
     */
    private StringDoubleWheelMain wheelMain;

    /**
     * 本地化操作
     */
    SharedPreferences preferences;
    /**
     * 选项部分的缓存
     */
    private CacheRegistry optionDataManager;
    private Cache cityDataCache;
    private EventBus broadcastManager;
    // Passed to optionAdapter.setMultiSelect; every assignment in this class sets it to true, and
    // onItemClick treats a true flag as one-item-at-a-time selection.
    private boolean singleChoice = true;
    // Maps a condition row's view id to the OptionCell chosen for it in this session; applyFilter
    // prefers these ids over stored ones, and onRestoreInstanceState uses the keys to find the row
    // TextViews again.
    private SparseArray<OptionCell> conditionMap = new SparseArray<OptionCell>();

    /**
     * 当前用户
     */
    UserManager accountManager;
    Context context;

    // Latest scroll state of the city list, kept so HideLabelTask can tell whether scrolling
    // resumed during its delay.
    int scrollState;
    // View id of the row whose options are on the right panel; applySelectedOption uses it to pick
    // which row and which map entry receive the choice.
    private int selectedOption;
    // Sent as the age parameter in "min-max" form, where 100 stands for no upper bound;
    // onDoubleChanged rebuilds it from the wheel indexes.
    private String ageRange = "14-100";
    // Displayed age text, saved next to ageRange so the row shows the same words when the screen
    // is opened again.
    private String ageAreaText = "";
    private LocDataAccess locDataAccess;
    // Localized not-limit text, used both as the default row text and as the marker that a
    // condition is unset.
    String notLimitText = "";

    /**
     * 设置监听事件
     */
    @Override
    protected void initListener() {
        // 各条件行用带统计和专家搜索权限检查的点击处理
        filterClickListener = new FilterClickListener(this);
        // The slide callbacks keep isShowRight in step when the user drags the panel instead of
        // tapping a button.
        slidingMenu.setOnScrollCloseListener(this);
        slidingMenu.setOnScrollOpenListener(this);
        findViewById(R.id.rl_bt_back).setOnClickListener(this);
        filterButton.setOnClickListener(this);
        ageView.setOnClickListener(filterClickListener);
        cityView.setOnClickListener(filterClickListener);
        friendAimView.setOnClickListener(filterClickListener);
        // The date release link goes to onClick rather than the filter listener, so it opens the
        // guide screen instead of an option list.
        dateReleaseView.setOnClickListener(this);
        educationView.setOnClickListener(filterClickListener);
        workView.setOnClickListener(filterClickListener);
        incomeView.setOnClickListener(filterClickListener);
        // The OK button is also clicked in code after each pick, so one tap both selects an item
        // and applies it.
        okButton.setOnClickListener(this);
        optionListView.setOnItemClickListener(this);
        optionAdapter.setSelectionListener(this);
        cityAdapter.setOptionListener(this);
    }

    /**
     * 点击页面上各项进入单项页面
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Age opens the wheel; the other five rows share showOptionList, which branches again
            // on the same view id.
            int viewId = v.getId();
            switch (viewId) {
                case R.id.text_filter_age:
                    showAgeWheel();
                    break;
                case R.id.text_filter_city:
                case R.id.text_filter_education:
                case R.id.text_filter_friend_aim:
                case R.id.text_filter_incoming:
                case R.id.text_filter_work:
                    showOptionList(viewId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 滚动条
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Copied to the activity field so HideLabelTask can see whether the list is still idle
            // when it runs.
            DateSearchFilter.this.scrollState = scrollState;
            switch (scrollState) {
                // During a fling the floating letter label is shown; it is hidden later, only
                // after the list is idle again.
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    // 显示Label
                    positionTextView.setVisibility(View.VISIBLE);
                    break;
                }

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    // 延迟隐藏Label
                    uiHandler.removeCallbacks(hideTask);
                    // Removing the pending task first keeps only one hide queued, so the label
                    // vanishes one second after the last stop; stopping, scrolling and stopping
                    // again restarts the one-second wait.
                    uiHandler.postDelayed(hideTask, 1000);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 设置监听时列表尚空（positionTextView 也未创建）即回调一次，此时不更新
            if (totalItemCount == 0) {
                return;
            }
            // 设置Label的值
            char section;
            // Rows 0 and 1 count as the hot section and row 2 as the located-city section; from
            // row 3 on, the label shows the cell's searchKey, e.g. firstVisibleItem 5 on a cell
            // with searchKey 'B' shows "B".
            if (firstVisibleItem < 2) {
                // 热门
                section = LocDataAccess.HOT_CHINESE;
            } else if (firstVisibleItem == 2) {
                // 定位
                section = LocDataAccess.LOCATE_CHINESE;
            } else {
                OptionCell cell = (OptionCell) cityAdapter.getItem(firstVisibleItem);
                section = cell.searchKey;
            }

            positionTextView.setText(String.valueOf(section));

            // 设置选中
            OptionCell cell = (OptionCell) cityAdapter.getItem(firstVisibleItem + 1);
            // The side bar is moved only when the next row is a TYPE_ENGLISH city cell; header
            // rows leave its selection where it was.
            if (cell.type != OptionCell.TYPE_ENGLISH) {
                return;
            }

            sideBar.setSelection(cityAdapter.getCityIndex(cell.searchKey, firstVisibleItem));

        }
    };

    /**
     * 城市列表各项点击
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // 选中或取消选中
            OptionCell cell = (OptionCell) cityAdapter.getItem(position);
            // Only TYPE_ENGLISH cells are cities; taps on any other row are ignored.
            if (cell.type != OptionCell.TYPE_ENGLISH) {
                return;
            }

            // The state is read before the loop because the loop may uncheck this same cell.
            // Clearing every checked city and then toggling keeps at most one city checked;
            // tapping the checked city unchecks it, so applySelectedOption finds nothing and sets
            // the row to not-limit.
            boolean wasChecked = cell.checked;
            for (OptionCell checkedCell : cityAdapter.getCheckedCities()) {
                checkedCell.setChecked(false);
            }
            cell.setChecked(!wasChecked);
            cityAdapter.notifyDataSetChanged();
            // Applying at once writes the city into the row and slides back to the center panel.
            okButton.performClick();
        }
    };

    // Created once in onCreate and reused, so removeCallbacks in the scroll listener can cancel
    // the earlier posting of the same object.
    HideLabelTask hideTask;

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        logger.debug("---------------------- initViews() ------------------------");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 新建侧滑页面
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        // The right panel stops 90 pixels short of the screen width, so a strip of the center
        // stays visible.
        slidingMenu.setAlignScreenWidth(dm.widthPixels - 90);
        rightView = this.getLayoutInflater().inflate(
                R.layout.activity_option_right, null);
        centerView = this.getLayoutInflater().inflate(
                R.layout.activity_search_filter, null);
        slidingMenu.setRightView(rightView);
        slidingMenu.setCenterView(centerView);
        slidingMenu.setEnableLeftView(false);

        topView = centerView.findViewById(R.id.view_top);
        dateFilterView = centerView.findViewById(R.id.view_filter_date);
        filterButton = (Button) centerView.findViewById(R.id.button_filter);
        titleView = (TextView) centerView.findViewById(R.id.text_title);
        ageView = (TextView) centerView.findViewById(R.id.text_filter_age);
        cityView = (TextView) centerView.findViewById(R.id.text_filter_city);
        friendAimView = (TextView) centerView.findViewById(R.id.text_filter_friend_aim);
        dateReleaseView = (TextView) centerView.findViewById(R.id.search_filter_daterelease_tv);
        // Underline plus blue text make the date release entry look like a link.
        dateReleaseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateReleaseView.setTextColor(Color.BLUE);
        educationView = (TextView) centerView.findViewById(R.id.text_filter_education);
        workView = (TextView) centerView.findViewById(R.id.text_filter_work);
        incomeView = (TextView) centerView.findViewById(R.id.text_filter_incoming);

        // Rows get default texts first, then the saved values below overwrite them.
        notLimitText = getString(R.string.text_not_limit);
        ageView.setText("18~" + notLimitText);
        cityView.setText(notLimitText);
        friendAimView.setText(notLimitText);
        educationView.setText(notLimitText);
        workView.setText(notLimitText);
        incomeView.setText(notLimitText);

        // 载入之前的搜索条件
        ageRange = preferences.getString("searchFilter_ageArea"
                + accountManager.getCurrentUser().userId, ageRange);
        // Saved values are per user because every key ends with the user id; age falls back to the
        // current ageRange, and the other rows fall back to notLimitText.
        ageAreaText = preferences.getString("searchFilter_ageAreaStr"
                + accountManager.getCurrentUser().userId, "14~" + notLimitText);
        ageView.setText(ageAreaText);
        cityView.setText(preferences.getString("searchFilter_cityName"
                + accountManager.getCurrentUser().userId, notLimitText));
        friendAimView.setText(preferences.getString("searchFilter_friendAim"
                + accountManager.getCurrentUser().userId, notLimitText));
        // Education, work and income texts are restored only later in onCreate, and only when the
        // expert flag is true.
        dateFilterView.setVisibility(View.VISIBLE);

        // The title depends on the user's sex value "0" or "1"; any other value keeps the title
        // from the layout.
        if (accountManager.getCurrentUser() != null
                && accountManager.getCurrentUser().sex.equals("0")) {
            titleView.setText(R.string.main_tab_search_girl);
        } else if (accountManager.getCurrentUser() != null
                && accountManager.getCurrentUser().sex.equals("1")) {
            titleView.setText(R.string.main_tab_search_boy);
        }

        // 选项层
        optionTitleView = (TextView) rightView.findViewById(R.id.text_option_title);
        okButton = (Button) rightView.findViewById(R.id.button_set_ok);
        // A single adapter serves friend aim, education, work and income; showOptionList swaps its
        // cells each time.
        optionAdapter = new OptionListAdapter(context);
        optionListView = (ListView) rightView.findViewById(R.id.list_view_option);
        optionListView.setAdapter(optionAdapter);

        // 城市列表层
        locationView = rightView.findViewById(R.id.location_view);
        cityListView = (ListView) rightView.findViewById(R.id.lv_city);
        // The scroll listener drives the floating letter label and keeps the side bar in step with
        // the list.
        cityListView.setOnScrollListener(scrollListener);
        cityListView.setOnItemClickListener(itemClickListener);
        cityAdapter = new CityListAdapter(this);
        cityListView.setAdapter(cityAdapter);
        sideBar = (SideBar) rightView.findViewById(R.id.sideBar);
        // The side bar gets the list so touching a letter can move it to that section.
        sideBar.setListView(cityListView);

        // The label lives in its own window, not in the layout, so it floats above the list;
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep it from taking input, and onDestroy must
        // remove it again.
        positionTextView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.item_location_city_list_position, null);
        positionTextView.setVisibility(View.INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionTextView, layoutParams);
        sideBar.setTextView(positionTextView);
    }

    @Override
    public void onBackPressed() {
        // Back while the right panel is open is handled in onKeyUp instead, before this is
        // reached.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bt_back:
                finish();
                break;
            case R.id.button_set_ok:
                // Applies whatever is checked in the list now on the right panel.
                applySelectedOption();
                break;
            case R.id.button_filter:
                applyFilter();
                break;
            case R.id.search_filter_daterelease_tv:
                // 统计
                StatisticsReporter.report(context, "TaFilterDate",
                        getString(R.string.baidu_TaFilterDate));

                // Opens the date release guide after reporting the tap for statistics.
                Intent intent1 = new Intent(this, ReleaseDateGuide.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * 点击各子条目时的处理
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // When the adapter reports isMultiSelect and the tapped cell is unchecked, every other
        // cell is cleared so only this one is checked; otherwise the tapped cell just toggles.
        // With A checked and B tapped, A ends unchecked and B checked; tapping checked B then
        // leaves none, which applySelectedOption turns into not-limit.
        List<OptionCell> cellList = optionAdapter.getCells();
        OptionCell cell = cellList.get(position);
        // 如果点击了新的单选项目
        if (optionAdapter.isMultiSelect() && !cell.checked) {
            for (int i = 0; i < cellList.size(); i++) {
                OptionCell newCell = cellList.get(i);
                if (i == position) {
                    newCell.checked = true;
                } else {
                    newCell.checked = false;
                }
            }
        } else {
            cell.checked = !cell.checked;
        }

        optionAdapter.notifyDataSetChanged();
        // Applying right after the tap writes the choice into the row and returns to the center.
        okButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_slide_main);
        context = this;
        // 获取本地保存的个人喜好数据
        optionDataManager = ServiceManager.getInstance(context).getCacheRegistry();

        // The EventBus here delivers connection error events, which this activity listens for
        // between onResume and onPause.
        broadcastManager = ServiceManager.getInstance(context).getErrorReporter();
        accountManager = ServiceManager.getInstance(context).getAccountManager();

        // The registry must be set before this lookup; the cache may be null, which leaves
        // cityOptions as its empty default.
        cityDataCache = optionDataManager.getCache("City");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Needed by initView to add the floating label, so it must be set before initView runs.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // These are set before initView and initListener so the listeners they install find them
        // ready; uiHandler, a field initializer, already exists at this point.
        hideTask = new HideLabelTask();
        locDataAccess = new LocDataAccess(context);
        locDataAccess.setUiHandler(uiHandler);

        // 初始化Views
        initView();
        // 添加各类事件处理
        initListener();
        // 城市信息
        if (cityDataCache != null) {
            // The unchecked cast replaces the default empty list and may yield null, which
            // showOptionList and showCityList both handle.
            cityOptions = (List<OptionCell>) cityDataCache.get("City");
        }

        // The flag is stored per user under the user id plus "expertSearch" and copied into the
        // global AppFlags.isDebug; when it is true, the education, work and income rows get their
        // saved texts.
        AppFlags.isDebug = preferences.getBoolean(accountManager.getCurrentUser().userId + "expertSearch", false);
        if (!AppFlags.isDebug) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // 检查专家搜索的权限
                checkExpertPermission();
            }
        } else {
            // 初始化个人信息设置部分
            educationView.setText(preferences.getString("searchFilter_education"
                    + accountManager.getCurrentUser().userId, notLimitText));
            workView.setText(preferences.getString("searchFilter_work"
                    + accountManager.getCurrentUser().userId, notLimitText));
            incomeView.setText(preferences.getString("searchFilter_inComing"
                    + accountManager.getCurrentUser().userId, notLimitText));
        }

    }

    /**
     * Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 201 is the waiting dialog shown while cities load or the permission check runs; any
        // other id gets the default handling.
        Dialog dialog = null;
        switch (id) {
            case 201:
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addView in initView; without it the window would keep the label after the
        // activity is gone.
        windowManager.removeView(positionTextView);
    }

    /**
     * 展现年龄选择
     */
    final void showAgeWheel() {
        // The left wheel holds ages 14 to 99, 86 cells; the right wheel starts with a not-limit
        // cell at index 0 and then the same 86 cell objects, so a right index of 0 means no upper
        // bound.
        List<WheelCell> names = new ArrayList<WheelCell>();
        List<WheelCell> rightNames = new ArrayList<WheelCell>();
        WheelCell wc = null;

        wc = new WheelCell();
        wc.id = "0";
        wc.index = 0;
        wc.name = context.getString(R.string.text_not_limit);
        rightNames.add(wc);

        String ageTitle = context.getString(R.string.text_age_title);
        for (int i = 14; i < 100; i++) {
            wc = new WheelCell();
            wc.index = i;
            wc.id = i + "";
            wc.name = i + ageTitle;
            names.add(wc);
            rightNames.add(wc);
        }

        // The wheel is tagged with the age row's id so onDoubleChanged can tell its picks apart,
        // and this activity gets the callback.
        wheelMain = new StringDoubleWheelMain(context, findViewById(R.id.view_seach_filter),
                R.id.text_filter_age, this);
        wheelMain.setLeftWcDate(names);
        wheelMain.setRightWcDate(rightNames);
        wheelMain.show();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back exactly the keys onSaveInstanceState writes.
        scrollState = savedInstanceState.getInt("scrollState");
        screenWidth = savedInstanceState.getInt("screenWidth");
        selectedOption = savedInstanceState.getInt("mSelectedOption");
        isShowRight = savedInstanceState.getBoolean("isShowRight");
        // Each key is a row's view id, so after recreation each row again shows the name of the
        // cell saved for it, and applyFilter can still use their ids.
        SparseArray<OptionCell> savedConditions = (SparseArray<OptionCell>) savedInstanceState
                .get("conditionMap");
        if (savedConditions != null) {
            conditionMap = savedConditions;
            for (int i = 0; i < conditionMap.size(); i++) {
                ((TextView) findViewById(conditionMap.keyAt(i))).setText(conditionMap.valueAt(i).name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so error events are handled only while the
        // activity is in the foreground.
        broadcastManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSparseParcelableArray needs OptionCell to be Parcelable; screenWidth is an inherited
        // field saved with the rest.
        outState.putInt("scrollState", scrollState);
        outState.putInt("screenWidth", screenWidth);
        outState.putInt("mSelectedOption", selectedOption);
        outState.putBoolean("isShowRight", isShowRight);
        outState.putSparseParcelableArray("conditionMap", conditionMap);
    }

    @Override
    public void onEvent(Object eventSource, String eventType) {
        if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
            // Passed on as message -1; what it shows is decided by the handler.
            uiHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** 覆盖返回键功能 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back while the right panel is open returns to the center and consumes the key, skipping
        // super; any other key or state gets the default handling.
        if (isShowRight && keyCode == KeyEvent.KEYCODE_BACK) {
            showCenterPanel();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public int onSelectionChanged(boolean isMultiSelect, int maxSelectedCount) {
        // When the adapter reports isMultiSelect, a selection change is applied at once through
        // the OK button; otherwise nothing happens, and 0 is returned either way.
        if (isMultiSelect) {
            // 单选点击后进行操作
            okButton.performClick();
        }
        return 0;
    }

    /**
     * 检查专家搜索权限
     */
    private void checkExpertPermission() {
        // The waiting dialog goes up first; the answer arrives as a message on uiHandler.
        showDialog(201);
        DiscoveryDataAccess dataAccess = new DiscoveryDataAccess(context);
        dataAccess.setUiHandler(uiHandler);
        dataAccess.setActivity(this);
        dataAccess.getIsHaveExpertSearchPermisson();

    }

    /** 处理各消息 */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new DateSearchFilterHandler(this);

    /**
     * 展现已有选项
     *
     * @param option 要展现的选项
     */
    protected void showOptionList(int option) {
        // Starts empty so the city branch and the default branch hand no option cells to the
        // adapter.
        List<OptionCell> cellList = new ArrayList<OptionCell>();
        switch (option) {
            // 交友目的
            case R.id.text_filter_friend_aim:
                selectedOption = R.id.text_filter_friend_aim;
                // Friend aim options depend on the user's sex: "0" gets the female list and any
                // other value the male list.
                if ("0".equals(accountManager.getCurrentUser().sex)) {
                    cellList = OptionCellHelper.getFriendTargetForFemaleOptions(context);
                } else {
                    cellList = OptionCellHelper.getFriendTargetForMaleOptions(context);
                }
                // 判断选中数据
                markSelected(cellList, friendAimView.getText().toString());
                // Each row's current text is matched against option names to pre-check its choice;
                // for work the text is trimmed before matching.
                optionTitleView.setText(R.string.profile_make_friend_goal);
                break;
            // 教育背景
            case R.id.text_filter_education:
                singleChoice = true;
                selectedOption = R.id.text_filter_education;
                cellList = OptionCellHelper.getEducationOptions(context);
                // 判断选中数据
                markSelected(cellList, educationView.getText().toString());
                optionTitleView.setText(R.string.profile_education);
                break;
            // 工作行业
            case R.id.text_filter_work:
                singleChoice = true;
                selectedOption = R.id.text_filter_work;
                cellList = OptionCellHelper.getWorkOptions(context);
                // 判断选中数据
                markSelected(cellList, workView.getText().toString().trim());
                optionTitleView.setText(R.string.profile_wrok);
                break;
            // 收入情况
            case R.id.text_filter_incoming:
                singleChoice = true;
                selectedOption = R.id.text_filter_incoming;
                cellList = OptionCellHelper.getIncomeOptions(context);
                // 判断选中数据
                markSelected(cellList, incomeView.getText().toString());
                optionTitleView.setText(R.string.profile_income);
                break;
            // 城市
            case R.id.text_filter_city:
                selectedOption = R.id.text_filter_city;
                optionTitleView.setText(R.string.text_date_location);
                break;
            default:
                break;
        }
        // Set before the city data check, so it is true even when the panel waits for cities to
        // load.
        isShowRight = true;
        // 展示城市
        if (selectedOption == R.id.text_filter_city) {
            locationView.setVisibility(View.VISIBLE);
            optionListView.setVisibility(View.GONE);
            // 如果还没有保存城市选项
            if (this.cityOptions == null || this.cityOptions.size() == 0) {
                // With no cities yet, the waiting dialog shows and location data is requested; the
                // panel is not opened here, so nothing slides in until the list is shown.
                showDialog(201);
                // 去获取当前城市列表
                locDataAccess.getLocationForPYData();
                return;
            }
            // 展现城市选择列表
            showCityList();
        } else {
            locationView.setVisibility(View.GONE);
            optionListView.setVisibility(View.VISIBLE);
            // 其他各项单选
            optionAdapter.setMultiSelect(singleChoice);
            // Fresh cells from OptionCellHelper are passed in each time, so only the check that
            // markSelected just set shows up.
            optionAdapter.setCells(cellList);
            optionAdapter.notifyDataSetChanged();
            showRightPanel();
        }
    }

    /**
     * 展现城市列表
     */
    protected void showCityList() {
        // With nothing loaded yet, this path requests the city data sorted by pinyin under the
        // "City" key instead of showing an empty list.
        if (this.cityOptions == null || this.cityOptions.size() == 0) {
            showDialog(201);
            // 去获取当前城市列表
            locDataAccess.getLocationForPYSort("City");
            return;
        }

        String city = cityView.getText().toString();
        // The city whose name equals the row text is pre-checked before the list is shown.
        markSelected(cityOptions, city);
        cityAdapter.setCityList(cityOptions);
        cityAdapter.notifyDataSetChanged();
        showRightPanel();
    }

    /**
     * 标记被选择的
     *
     * @param optionCells 选项列表
     * @param curresult   当前显示的选项文字
     */
    protected void markSelected(List<OptionCell> optionCells, String curresult) {
        // Only sets checked on every cell whose name equals curresult exactly; no cell is
        // unchecked here, and a null list leaves everything unchanged.
        if (optionCells != null) {
            for (OptionCell cell : optionCells) {
                if (curresult.equals(cell.getName())) {
                    cell.checked = true;
                }
            }
        }
    }

    /**
     * 显示主页面
     */
    public void showCenterPanel() {
        // Sliding is disabled on the center view, so the right panel opens only through a row tap.
        slidingMenu.showCenterView();
        slidingMenu.setEnableSlide(false);
        topView.setVisibility(View.GONE);
        isShowRight = false;
    }

    /**
     * 显示右侧选项页面
     */
    public void showRightPanel() {
        topView.setVisibility(View.VISIBLE);
        // Sliding is enabled while the right panel is shown so it can be dragged closed, which
        // onScrollClose then records.
        slidingMenu.setEnableSlide(true);
        slidingMenu.showRightView();
        isShowRight = true;
    }

    /**
     * 对选中的条目进行相应的操作
     */
    private void applySelectedOption() {
        // City picks come from the city adapter and all other picks from the option adapter,
        // chosen by the row being edited.
        List<OptionCell> selectedCells;
        if (selectedOption == R.id.text_filter_city) {
            selectedCells = cityAdapter.getCheckedCities();
        } else {
            selectedCells = optionAdapter.getSelectedCells();
        }

        OptionCell cell = null;
        // With nothing checked, a new cell named notLimitText and with no id is used, so the row
        // reads not-limit and applyFilter leaves that parameter out; otherwise the first selected
        // cell wins.
        if (selectedCells.size() == 0) {
            cell = new OptionCell();
            cell.name = notLimitText;
        } else {
            cell = selectedCells.get(0);
            cell.setId(cell.getId());
            cell.setName(cell.getName());
        }
        // Storing the cell under the row id lets applyFilter and instance-state saving find it
        // later; any other id, such as the age row, changes nothing.
        switch (selectedOption) {
            case R.id.text_filter_city:
                cityView.setText(cell.name);
                conditionMap.put(R.id.text_filter_city, cell);
                break;
            case R.id.text_filter_friend_aim:
                friendAimView.setText(cell.name);
                conditionMap.put(R.id.text_filter_friend_aim, cell);
                break;
            case R.id.text_filter_education:
                educationView.setText(cell.name);
                conditionMap.put(R.id.text_filter_education, cell);
                break;
            case R.id.text_filter_work:
                workView.setText(cell.name);
                conditionMap.put(R.id.text_filter_work, cell);
                break;
            case R.id.text_filter_incoming:
                incomeView.setText(cell.name);
                conditionMap.put(R.id.text_filter_incoming, cell);
                break;
            default:
                break;
        }
        // Every pick, including an empty one, ends by returning to the center panel.
        showCenterPanel();
    }

    @Override
    public void onDoubleChanged(int viewId, ArrayList<WheelCell> selectedCells) {
        // 选择年龄
        if (viewId == R.id.text_filter_age && selectedCells.size() == 2) {
            WheelCell leftCell = selectedCells.get(0);
            WheelCell rightCell = selectedCells.get(1);
            ageAreaText = leftCell.name + "~" + rightCell.name;
            ageView.setText(ageAreaText);
            // The wheel indexes hold the ages: left 20 and right 30 give "20-30"; right index 0 is
            // the not-limit cell, so left 20 gives "20-100".
            ageRange = leftCell.index + "-" + rightCell.index;
            // "不限" 情况
            if (rightCell.index == 0) {
                ageRange = leftCell.index + "-100";
            }
        }
    }

    /**
     * 应用Filter
     */
    private void applyFilter() {
        // These texts are read at the start and decide which parameters are added; the ids come
        // from conditionMap or from saved preferences.
        String age = ageView.getText().toString();
        String city = cityView.getText().toString();
        String friendAim = friendAimView.getText().toString();
        String education = educationView.getText().toString();
        String work = workView.getText().toString();
        String income = incomeView.getText().toString();
        // 记录选择的个人信息
        SharedPreferences.Editor preEditor = preferences.edit();

        // 保存年龄条件
        preEditor.putString("searchFilter_ageAreaStr"
                + accountManager.getCurrentUser().userId, ageAreaText);
        // The age text and range are saved before the other conditions are looked at.
        preEditor.putString("searchFilter_ageArea"
                + accountManager.getCurrentUser().userId, ageRange);

        // 城市搜索条件
        preEditor.commit();
        // Each condition uses this session's choice from conditionMap if there is one, otherwise
        // the last id saved for this user; a new choice also saves its id and name for next time.
        // Education, work and income follow the same steps below.
        OptionCell cityOption = conditionMap.get(R.id.text_filter_city);
        String cityId = preferences.getString("searchFilter_cityId"
                + accountManager.getCurrentUser().userId, "");
        if (cityOption != null) {
            cityId = cityOption.id;
            preEditor.putString("searchFilter_cityId"
                    + accountManager.getCurrentUser().userId, cityId);
            preEditor.putString("searchFilter_cityName"
                    + accountManager.getCurrentUser().userId, cityOption.name);
        }

        preEditor.commit();
        // Friend aim gets the same treatment as the city above.
        OptionCell friendAimOption = conditionMap.get(R.id.text_filter_friend_aim);
        String friendAimId = preferences.getString("searchFilter_friendAimId"
                + accountManager.getCurrentUser().userId, "");
        if (friendAimOption != null) {
            friendAimId = friendAimOption.id;
            preEditor.putString("searchFilter_friendAimId"
                    + accountManager.getCurrentUser().userId, friendAimId);
            preEditor.putString("searchFilter_friendAim"
                    + accountManager.getCurrentUser().userId, friendAimOption.name);
        }

        preEditor.commit();
        StringBuilder builder = new StringBuilder();
        // Age always comes first; every other parameter is added only when its row text is not
        // empty and not notLimitText, e.g. range "20-30", city not-limit and a friend aim cell
        // with id "2" give "&age=20-30&friendAim=2".
        builder.append("&age=" + ageRange);
        if (StringUtils.isNotEmpty(city) && !city.equals(notLimitText)) {
            builder.append("&location_city_id=" + cityId);
        }

        if (StringUtils.isNotEmpty(friendAim) && !friendAim.equals(notLimitText)) {
            builder.append("&friendAim=" + friendAimId);
        }

        // Education uses the same pattern; its saved name is also what onCreate restores when the
        // expert flag is true.
        OptionCell educationOption = conditionMap.get(R.id.text_filter_education);
        String educationId = preferences
                .getString("searchFilter_educationId"
                        + accountManager.getCurrentUser().userId, "");
        if (educationOption != null) {
            educationId = educationOption.id;
            preEditor.putString("searchFilter_educationId"
                    + accountManager.getCurrentUser().userId, educationId);
            preEditor.putString("searchFilter_education"
                    + accountManager.getCurrentUser().userId, educationOption.name);
        }
        preEditor.commit();
        if (StringUtils.isNotEmpty(education) && !education.equals(notLimitText)) {
            builder.append("&education=" + educationId);
        }

        // Work uses the same pattern as education.
        OptionCell workOption = conditionMap.get(R.id.text_filter_work);
        String workId = preferences.getString("searchFilter_workId"
                + accountManager.getCurrentUser().userId, "");
        if (workOption != null) {
            workId = workOption.id;
            preEditor.putString("searchFilter_workId"
                    + accountManager.getCurrentUser().userId, workId);
            preEditor.putString("searchFilter_work"
                    + accountManager.getCurrentUser().userId, workOption.name);
        }
        preEditor.commit();
        if (StringUtils.isNotEmpty(work) && !work.equals(notLimitText)) {
            builder.append("&work=" + workId);
        }

        // Income uses the same pattern, saved under the inComing keys.
        OptionCell incomeOption = conditionMap.get(R.id.text_filter_incoming);
        String incomeId = preferences.getString("searchFilter_inComingId"
                + accountManager.getCurrentUser().userId, "");
        if (incomeOption != null) {
            incomeId = incomeOption.id;
            preEditor.putString("searchFilter_inComingId"
                    + accountManager.getCurrentUser().userId, incomeId);
            preEditor.putString("searchFilter_inComing"
                    + accountManager.getCurrentUser().userId, incomeOption.name);
        }

        preEditor.commit();
        if (StringUtils.isNotEmpty(income) && !income.equals(notLimitText)) {
            builder.append("&income=" + incomeId);
        }
        Intent i = new Intent();
        // Only the exact string "&age=18-100" with nothing else is sent as an empty condition; any
        // other string, including "&age=14-100", is sent as built.
        if (builder.toString().equals("&age=18-100")) {
            i.putExtra("condition", "");
        } else {
            i.putExtra("condition", builder.toString());
        }
        // 设置值
        i.putExtra("conditionStr",
                age.trim() + " " + cityView.getText().toString().trim() + " " + friendAimView.getText().toString().trim()
                        + " " + educationView.getText().toString().trim() + " " + workView.getText().toString().trim()
                        + " " + incomeView.getText().toString().trim());

        // The caller receives result code 1001 with the query in condition, the space-joined row
        // texts in conditionStr and ref set to "1".
        i.putExtra("ref", "1");

        setResult(1001, i);
        finish();
    }

    // Posted by the scroll listener one second after the city list stops.
    class HideLabelTask implements Runnable {
        private HideLabelTask() {
        }

        @Override
        public void run() {
            // Hides the label only if the list is still idle, so a scroll started within the delay
            // keeps the label showing.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                positionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onScrollClose(SlidingView view) {
        // Fires when the panel is dragged closed, keeping onKeyUp from treating back as a panel
        // close.
        isShowRight = false;
    }

    @Override
    public void onScrollOpen(SlidingView view) {
        // Fires when the panel is dragged open, so back then returns to the center instead of
        // leaving.
        isShowRight = true;
    }
}

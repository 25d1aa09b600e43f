/*
 * Runs the search screen, which swaps one content area between a SingleMatchFragment (tab 0) and a
 * NearPeopleGridFragment (tab 1). onCreate wires the services, builds the views and starts on tab
 * 0. A navigation popup changes tabs through onChangeValue, and the saved tab comes back after
 * recreation. The filter button opens DateSearchFilter for a result, whose condition is pushed
 * into both fragments before the visible one reloads. A connection-error listener is added on
 * resume and removed on pause.
 */
package com.cyvaza.date.activity.discovery.old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.discovery.DateSearchFilter;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.popupwindow.NavigationPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;

import java.util.List;

public class SearchMain extends BaseFragmentActivity implements
        View.OnClickListener, EventListener, OnItemSelectedListener {
    /**
     * Static, so every instance shares it; this class only clears it, when the filter screen
     * opens.
     */
    public static boolean filterActive = true;
    protected NearPeopleGridFragment resultFragment;
    private Context context;
    private TextView titleView;
    private FragmentManager fragmentManager;
    private EventBus connectionMonitor;
    private UserManager userService;
    private SingleMatchFragment searchFragment;
    private TextView navTitleText;
    /**
     * 0 means the single-match fragment and 1 the grid. This value picks which fragment
     * createView, onActivityResult and onChangeValue act on, and it is saved under "curSelected".
     */
    private int selectedTab = 0;
    private View navBar;
    private NavigationPopWindow navigationPopWindow;
    private View navTitleView;

    private Button filterButton;
    private View backButton;
    /**
     * Set when the filter returns a condition different from the last one; nothing in this class
     * resets it.
     */
    protected boolean conditionChanged = false;
    protected String condition = "";
    protected boolean enabled = true;

    /**
     * commitAllowingStateLoss keeps the commit from throwing if state was already saved. The grid
     * fragment is made lazily later.
     */
    private void initFragment() {
        selectedTab = 0;
        searchFragment = new SingleMatchFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.view_content, searchFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * On tab 1, resultFragment always exists, because every path that sets selectedTab to 1
     * creates it first.
     */
    @Override
    public void createView() {
        if (selectedTab == 0) {
            searchFragment.initData();
        } else if (selectedTab == 1) {
            resultFragment.initData();
        }
    }

    @Override
    public void onEvent(Object object, String eventName) {
        if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.text_title);
        // A sex of "0" or "1" picks the title; no user or any other value keeps the layout's
        // default text.
        if (userService.getCurrentUser() != null && userService.getCurrentUser().sex.equals("0")) {
            titleView.setText(R.string.main_tab_search_girl);
        } else if (userService.getCurrentUser() != null && userService.getCurrentUser().sex.equals("1")) {
            titleView.setText(R.string.main_tab_search_boy);// 男性看女要显示美女，女性看男要显示 帅哥
        }
        filterButton = (Button) findViewById(R.id.button_filter);
        filterButton.setOnClickListener(this);

        navBar = findViewById(R.id.date_search_nav_bar);
        navTitleView = findViewById(R.id.nav_title);
        navTitleText = (TextView) findViewById(R.id.nav_text_title);
        // Needs context, which onCreate sets before calling initView.
        List<OptionCell> optionCells = OptionCellHelper.getSearchSingleMoreOptions(this.context);
        navigationPopWindow = new NavigationPopWindow(this.context, R.id.nav_title, navBar, this, optionCells, 0);

        // Only looked up here; initListener adds its click handler, so it must run after initView.
        backButton = findViewById(R.id.rl_bt_back);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request made by the filter button. A null intent returns early and
        // skips the super call.
        if (requestCode == 1001) {
            if (data == null) {
                return;
            }
            String condition = data.getStringExtra("condition");
            String conditionStr = data.getStringExtra("conditionStr");
            String uid = data.getStringExtra("ref");
            // The new condition is compared with the previous one so callers can tell whether the
            // filter really changed.
            if (!condition.equals(this.condition)) {
                conditionChanged = true;
            }
            this.condition = condition;
            searchFragment.showTypeOneTip(condition);
            searchFragment.showTypeTwoTip(conditionStr);
            // The grid fragment is made here even when hidden, so it already holds the tips when
            // the user switches to it.
            if (resultFragment == null) {
                resultFragment = new NearPeopleGridFragment();
            }
            resultFragment.showTypeOneTip(condition);
            resultFragment.showTypeTwoTip(conditionStr);

            // Only the visible fragment reloads. On the grid, the uid from "ref" is handed over as
            // a pending like before the search runs again.
            if (selectedTab == 0) {
                searchFragment.resetAndLoad();
            } else if (selectedTab == 1) {
                resultFragment.setPendingLikeUid(uid);
                resultFragment.reloadSearch();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChangeValue(int position, OptionCell option) {
        // The popup closes before the network check, so a choice made offline is silently ignored.
        navigationPopWindow.dismiss();
        boolean networkUnavailable = NetworkUtils.isNetworkUnavailable(context);
        if (networkUnavailable) {
            return;
        }
        // Options are matched by display name against string resources, so the helper's labels
        // must use the same strings.
        if (option.getName() != null && option.getName().equals(getResources().getString(R.string.search_singer_person))) {
            // Picking the single tab while it is already shown clears the grid's tips and reloads
            // the single-match data.
            if (selectedTab == 0) {
                if (searchFragment != null) {
                    if (resultFragment != null) {
                        resultFragment.showTypeOneTip((String) null);
                        resultFragment.showTypeTwoTip((String) null);
                    }
                    searchFragment.initData();
                }
            } else if (selectedTab != 0) {
                StatisticsReporter.report(context, "TaMoreToSingle", getString(R.string.TaMoreToSingle));
                selectedTab = 0;
                navTitleText.setText(getResources().getString(R.string.search_singer_person));
                if (searchFragment == null) {
                    searchFragment = new SingleMatchFragment();
                }
                if (resultFragment != null && StringUtils.isNotEmpty(resultFragment.getSearchCondition())) {
                    searchFragment.showTypeOneTip((String) null);
                }

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.view_content, searchFragment);
                // Plain commit here, unlike initFragment, so this throws if it runs after state
                // was saved.
                ft.commit();
            }
        } else if (option.getName() != null && option.getName().equals(getResources().getString(R.string.search_more_person))) {
            // Picking the grid while it is already shown does nothing.
            if (selectedTab != 1) {
                StatisticsReporter.report(context, "TaSingleToMore", getString(R.string.TaSingleToMore));
                selectedTab = 1;
                if (resultFragment == null) {
                    resultFragment = new NearPeopleGridFragment();
                }
                navTitleText.setText(getResources().getString(R.string.search_more_person));
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.view_content, resultFragment);
                ft.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bt_back:
                finish();
                break;
            case R.id.button_filter:
                StatisticsReporter.report(context, "TaFilter", getString(R.string.baidu_TaFilter));
                filterActive = false;
                Intent intent = new Intent(this, DateSearchFilter.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.nav_title:
            case R.id.nav_text_title:
                StatisticsReporter.report(context, "TaNavTitle", getString(R.string.baidu_TaNavTitle));
                // The popup is normally built in initView; it is rebuilt here only if it is
                // missing.
                if (navigationPopWindow == null) {
                    List<OptionCell> optionCells = OptionCellHelper.getSearchSingleMoreOptions(this.context);
                    navigationPopWindow = new NavigationPopWindow(this.context, R.id.nav_title, navBar,
                            SearchMain.this, optionCells, 0);
                }
                navigationPopWindow.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        context = this;
        fragmentManager = getSupportFragmentManager();
        // Both services must exist before initView reads userService. initView must also run
        // before initListener, which uses backButton.
        connectionMonitor = ServiceManager.getInstance(this.context).getErrorReporter();
        userService = ServiceManager.getInstance(this.context).getAccountManager();
        initView();
        initFragment();
        initListener();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计写在这里
        StatService.onPause(this);
        // Undoes the addListener in onResume, so connection errors are only heard while this
        // screen is in front.
        connectionMonitor.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate; if the grid tab was showing, it is shown again in place of
        // the SingleMatchFragment that initFragment set up there.
        selectedTab = savedInstanceState.getInt("curSelected");
        // On tab 0 nothing more is needed, since initFragment already placed the single-match
        // fragment.
        if (selectedTab == 1) {
            if (resultFragment == null) {
                resultFragment = new NearPeopleGridFragment();
            }
            navTitleText.setText(getResources().getString(R.string.search_more_person));
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.view_content, resultFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        connectionMonitor.addListener(this, "com.cyvaza.date.http.ConnectionError");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onRestoreInstanceState reads.
        outState.putInt("curSelected", selectedTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

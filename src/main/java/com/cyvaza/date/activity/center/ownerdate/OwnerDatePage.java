/*
 * Hosts the date lists of the owner or of another user as ViewPager tabs, with a row of tab
 * buttons. onCreate reads the intent, and then initView collects the buttons. getRootView builds
 * one OwnerDateListFragment per shown status and selects the start page, and initListener attaches
 * the page and click listeners; each step uses what the step before it created. Button indices
 * must line up with page indices, because findView selects buttons by page number. Each tab loads
 * on first display: the start page through needLoad, the others through initEvent in
 * onPageSelected.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的约会详情页 
 */
public class OwnerDatePage extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Pushed in onCreate and removed in onDestroy.
     */
    private ActivityStack eventRegistry = ActivityStack.getInstance((Context) this);

    private Button unpayButton, sponsorButton, finishButton,failButton; // 四个按钮

    private Context context;
    
    private FragmentManager fragmentManager;

    /**
     * Stays null unless the viewer is the owner with sex "0". onActivityResult checks for this
     * before reloading.
     */
    private OwnerDateListFragment unpayFragment = null;

    private OwnerDateListFragment sponsorFragment = null; // 约会列表fragment

    private OwnerDateListFragment finishFragment = null;

    private OwnerDateListFragment failFragment = null;

    ViewPager viewPager; // 滑动的页面

    /**
     * Indexed by ViewPager page number.
     */
    private ArrayList<BaseFragment> pageFragments; // fragment的集合

    /**
     * Must line up index by index with pageFragments.
     */
    List<Button> tabButtons; // 按钮集合

    /**
     * Set to startPage in getRootView, then changed in onPageSelected.
     */
    int currentPage = 0; // 当前指引为0

    // 非本人时可用

    private String otherUid;

    private String sex;

    private String nick;

    /**
     * Read from the "isOwner" extra, which defaults to true.
     */
    private boolean isOwner = true; // 本人约会列表：true ; 非本人界面：false 

    /**
     * Replaced in onCreate by the "page" extra, which defaults to 0. It must be a valid index into
     * pageFragments.
     */
    private int startPage = 1; // 起始页

    private Button backButton; // 返回按钮
 
    private RelativeLayout backLayout; // 返回布局

    /**
     * 选中指定按钮，其余按钮取消选中
     */
    private void findView(int position) {
        // Selects only the button at position. For non-owners the hidden fail button has no page
        // and always ends up deselected.
        for (int index = 0; index < tabButtons.size(); index++) {
            if (index == position) {
                tabButtons.get(index).setSelected(true);
            } else {
                tabButtons.get(index).setSelected(false);
            }
        }
    }
 
    /**
     * 创建各状态的列表，dateStatus等于各列表的状态值
     */
    private void getRootView() {
        // Example: an owner with sex "0" gets pages 0 to 3 with statuses 1, 2, 3 and 4. Other
        // owners get statuses 2, 3 and 4, with actions hidden on 2. Non-owners get 2 and 3.
        pageFragments = new ArrayList<BaseFragment>();
        sponsorFragment = new OwnerDateListFragment();
        sponsorFragment.dateStatus = "2";
        finishFragment = new OwnerDateListFragment();
        finishFragment.dateStatus = "3";

        // 本人
         if (isOwner) { 
            // 失败
            failFragment = new OwnerDateListFragment();
            failFragment.dateStatus = "4";

            // 非女免屏蔽
            if("0".equals(ServiceManager.getInstance(context).getAccountManager()
                    .getUserInfo().sex)) {
                unpayFragment = new OwnerDateListFragment();
                unpayFragment.dateStatus = "1";
                unpayFragment.hideActions = true;
                pageFragments.add(unpayFragment);
                // unpayButton is made visible only here, while its page is added.
                unpayButton.setVisibility(android.view.View.VISIBLE);
            } else {
                sponsorFragment.hideActions = true;
            }
            // 约会成功
            pageFragments.add(sponsorFragment);
            // 约会完成
            pageFragments.add(finishFragment);
            // 约会失败
            pageFragments.add(failFragment);
        } else {
            // 非本人界面
            finishFragment.isOwner = false;
            // Non-owner tabs carry the viewed user's uid and sex, which decide what loadData
            // fetches and what the empty view shows.
            finishFragment.targetUid = otherUid;
            finishFragment.sex = sex;
            sponsorFragment.isOwner = false;
            sponsorFragment.targetUid = otherUid;
            sponsorFragment.sex = sex;
            // The fail button stays at index 2 in tabButtons, but only pages 0 and 1 exist.
            failButton.setVisibility(android.view.View.GONE);
            // 约会成功   
            pageFragments.add(sponsorFragment); 
            // 约会完成
            pageFragments.add(finishFragment);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager, pageFragments));
        // setCurrentItem comes after setAdapter so the start page can be chosen from the new
        // pages.
        viewPager.setCurrentItem(startPage); 
        // needLoad makes the start fragment begin loading in its onActivityCreated.
        currentPage = startPage;
        ((OwnerDateListFragment)pageFragments.get(startPage)).needLoad = true; // 加载数据
        tabButtons.get(startPage).setSelected(true); // 选中
        
     }

    @Override
    public void createView() {
        // initData shows the loading dialog and refreshes the current tab from page 1.
        pageFragments.get(currentPage).initData();
    }

    // 网络连接事件监听
    @Override
    public void onEvent(Object object, String id) {
        // 网络连接错误
        if (id.equals("com.cyvaza.date.http.ConnectionError")) {
            // Only connection errors are forwarded, as message -1 to pageHandler.
            pageHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void initView() {
        tabButtons = new ArrayList<Button>();
        unpayButton = (Button) findViewById(R.id.btn_status_unpay); // 待支付按钮
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // The title gets the nick prefix only when a nick was passed.
        if (!TextUtils.isEmpty(nick)) {
            titleView.setText(nick.concat(getResources().getString(R.string.date_concat_mydate)));
        }
        sponsorButton = (Button) findViewById(R.id.btn_status_sponsor); // 我的约会按钮
        finishButton = (Button) findViewById(R.id.btn_status_finish); // 完成约会按钮
        failButton = (Button) findViewById(R.id.btn_status_fail); // 失败约会按钮

        // The same condition that adds the unpay page in getRootView (owner with sex "0"), which
        // keeps button and page indices aligned.
        if("0".equals(ServiceManager.getInstance(context).getAccountManager()
                .getUserInfo().sex) && isOwner) {// 非女免
            tabButtons.add(unpayButton);
        }
        tabButtons.add(sponsorButton);
        tabButtons.add(finishButton);
        tabButtons.add(failButton);

        backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
        backButton = (Button) findViewById(R.id.button_back);
    }

    //监听事件：页面监听 + 按钮设置
    @Override
    protected void initListener() {
        // Has to run after getRootView, which assigns viewPager.
        viewPager.setOnPageChangeListener(this);
        // 设置标记按钮监听
        for (Button button : tabButtons) {
            button.setOnClickListener(tabClickListener);
        }
        backButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    // 选择标签监听事件：
    private android.view.View.OnClickListener tabClickListener = new TabClickListener(
            this);

    // 返回消息处理机制
    @SuppressLint("HandlerLeak")
    private Handler pageHandler = new OwnerDatePageHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only a result with isDateSuccess true reloads the unpay tab, and only when that tab
        // exists.
        if (1001 == requestCode) {
            if(data!=null && data.getBooleanExtra("isDateSuccess", false)
                    && unpayFragment!=null) {
                unpayFragment.initData();					
            }
        }
    }

    // 点击事件处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bt_back:
            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        eventRegistry.push(this); 
        setContentView(R.layout.activity_owner_date_page);
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // Extras are read before initView, which uses nick and isOwner.
        isOwner = intent.getBooleanExtra("isOwner", true);
        otherUid = intent.getStringExtra("otherUid");
        nick = intent.getStringExtra("nick");
        sex = intent.getStringExtra("sex");
        startPage = intent.getIntExtra("page", 0);
        // The order matters: getRootView uses the buttons from initView, and initListener uses the
        // viewPager from getRootView.
        initView();
        getRootView();
        initListener();
    }

    
    // 弹出对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            /** 等待对话框 **/
            case 201:
                // Dialog id 201 gets a waiting dialog, and every other id goes to the superclass.
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // pageFragments is cleared and nulled, so any page callback after this point would fail.
        pageFragments.clear();
        pageFragments = null;
        viewPager.removeAllViews();
        eventRegistry.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    // 监听页面滑动
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int page) {
        // Keeps currentPage in step with the pager so createView targets the visible tab.
        currentPage = page;
        // initEvent loads only while the fragment's hasMore is still true, so revisiting a tab
        // does not reload it.
        pageFragments.get(currentPage).initEvent();
        findView(currentPage);         
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so connection errors reach onEvent only while the page is resumed.
        connectionMonitor.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionMonitor.addListener(this, "com.cyvaza.date.http.ConnectionError");

    }
}

/*
 * Shows the signed-in user's own profile page: a header card with a photo wall and the newest
 * sponsored and finished dates, above a list of the user's posts with pull-to-refresh. onCreate
 * gets the services and subscribes to events. onCreateView builds the header, footer and list, and
 * onActivityCreated creates the OwnerDataAccess with OwnerProfileHandler as its UI handler before
 * initEvent starts the first profile load. Results come back as Handler messages that call
 * renderPhotoWall, updateSponsorDates, updateFinishDates and refreshAdapter. Public static flags
 * set from event-bus callbacks, together with OwnerMain's static fields, mark changes made
 * elsewhere, and onResume uses them to reload.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.ownerdate.OwnerDatePage;
import com.cyvaza.date.activity.date.release.ShareLife;
import com.cyvaza.date.entity.center.OnDataRecevieCallBackListener;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.ui.DateCardHolder;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.ownerupdate.OwnerUpdateSituationAdapter;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.ToastUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own click, event-bus, result and refresh listener. The header card, adapter and
 * data-access object are created in lifecycle callbacks, so methods that use them rely on
 * onCreate, onCreateView and onActivityCreated having run in that order.
 */
@SuppressLint("HandlerLeak")
public class OwnerProfileFragment extends BaseFragment implements
        View.OnClickListener, EventListener, ResultCallback,
        OnRefreshListener {
    public static int sponsorPageIndex = 0;
    /**
     * List types passed to the header card when binding the newest sponsored date
     * (ownerDateListType) and finished date (finishDateListType); being static, they are shared by
     * every instance of this fragment.
     */
    public static int ownerDateListType = 0;
    public static int finishDateListType = 0;

    // ---------------------------------------------------------------
    // 全局变量
    public static boolean dynamicUpdated = false;
    /**
     * Together with dynamicUpdated above, set by onEvent when another screen broadcasts a change.
     * onResume reloads the photo wall or the post list and clears the flag, so a change made while
     * this page was paused is applied on return.
     */
    public static boolean photoWallUpdated = false;
    // 上下文
    private Context context;
    // 日志记录器
    private LogSink logger = LoggerFactory.getLogger(getClass());
    // 数据加载类
    private OwnerDataAccess dataAccess;
    // 动态列表
    private ListView listView;
    // 装载组件的view
    private ViewGroup rootView;
    // 服务
    private HttpRequestManager fileService;
    // 数据变化广播器
    private EventBus broadcastManager;
    /**
     * Header card holder with eight photo slots, the sponsored and finished date sections and
     * their bind methods; created in initView, so it is null before onCreateView.
     */
    private DateCardHolder profileHeaderView;
    // 用户数据管理器
    UserManager userInfoManager;
    /**
     * Post list adapter; it is also given the pull-to-refresh layout, footer and list view, and
     * refresh() reloads its content.
     */
    private OwnerUpdateSituationAdapter adapter;
    // 默认头像
    private Bitmap defaultAvatar = null;
    // 图片加载器
    private ImageLoader imageLoader;
    // 头像
    private ImageView headImageView;
    private TextView photoWallCountView;
    /**
     * Host callback that receives the loaded profile (updateUI) and background changes
     * (updateBackground); both callers use it directly, so it must be set before the first profile
     * message arrives.
     */
    OnDataRecevieCallBackListener dataListener;
    private String avatarUrl;

    /**
     * False until the first profile message is handled; initEvent only loads while it is false,
     * and the handler uses it to decide about the dialog and the one-time list refresh. Reset in
     * onDestroy.
     */
    boolean dataLoaded = false;
    /**
     * These four values go into the saved-state bundle and are read back by onViewStateRestored;
     * isOwner gates initData and the owner sync in onResume.
     */
    private boolean isOwner = true;
    private String ownerUid;
    private String headUrl = "";
    private boolean uploadingHead;
    /**
     * Public because OwnerProfileHandler ends the refresh spinner on it after a connection error.
     */
    public PullToRefreshLayout pullToRefreshLayout;
    private TextView moreDynamicView;

    /*
     * 设置数据接收器
     */
    public void setDataListener(OnDataRecevieCallBackListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * A connection error is forwarded as message -1, so the dialog and the spinner are closed on
     * the handler's thread; the two update types only set flags that onResume uses. The post check
     * uses endsWith, so any type ending in that text matches.
     */
    @Override
    public void onEvent(Object sender, String type) {
        /*
         * 监听网络失败事件
         */
        if (type.equals("com.cyvaza.date.http.ConnectionError")) {
            messageHandler.sendEmptyMessage(-1);
        }

        if (type.equals("action_update_photowall")) {
            photoWallUpdated = true;
        }

        if (type.endsWith("action_update_dynamic")) {
            dynamicUpdated = true;
        }
    }

    // 更新到约的数据
    void updateFinishDates(DateFinishBean dateFinishBean) {
        // The date loads finish asynchronously, so binding is skipped once the fragment is
        // detached or its activity is finishing.
        if (this.getActivity() == null || this.getActivity().isFinishing())
            return;
        // dateFinishBean may be null; the handler passes null when there is no finished date.
        profileHeaderView.bindFinishDate(dateFinishBean, finishDateListType, ownerInfo);
    }
    
    // 更新发起的数据
    void updateSponsorDates(OwnerDateBean ownerDateBean) {
        if (this.getActivity() == null || this.getActivity().isFinishing())
            return;
        profileHeaderView.bindSponsorDate(ownerDateBean, ownerDateListType, ownerInfo, true);
    }

    // 资料加载完成：结束下拉刷新
    void onLoadFinished() {
        pullToRefreshLayout.setRefreshComplete();
    }

    // 刷新ui
    void refreshUi(UserInfo info) {
        // Exceptions from rendering are logged and swallowed, so a malformed profile does not
        // crash the page.
        try {
            renderPhotoWall(info);
        } catch (Exception e) {
            logger.error("update ui ", e);
        }
    }

    // 绘制相册墙
    void renderPhotoWall(UserInfo info) {
        // A null or empty photo list shows a count of 0 and hides the label. With 1 to 8 photos,
        // the label is hidden. With, say, 12 photos, the label is shown with info.loginCount
        // followed by "张".
        if (info.photos != null && info.photos.size() > 0) {
            /*
             * 显示照片
             */
            profileHeaderView.bindPhotos(info);
            if (info.photos.size() > 8) {
                if (photoWallCountView.getVisibility() != View.VISIBLE) {
                    photoWallCountView.setVisibility(View.VISIBLE);
                }
                photoWallCountView.setText(String.valueOf(info.loginCount)
                        .concat("张"));
            } else {
                if (photoWallCountView.getVisibility() != View.GONE) {
                    photoWallCountView.setVisibility(View.GONE);
                }
            }
        } else {
            // 显示相册数量
            profileHeaderView.showPhotoCount(0);
            photoWallCountView.setVisibility(View.GONE);
        }
    }

    // 加载发起的约会
    final void loadSponsorDates() {
        // The request runs through dataAccess, whose UI handler is OwnerProfileHandler;
        // OwnerDateBean results are bound there through updateSponsorDates.
        dataAccess.getMySponsorDate();
    }

    // 加载到约的约会
    final void loadFinishDates() {
        dataAccess.getMyFinishDate();
    }

    @Override
    protected View createView() {
        // The layout is built in onCreateView instead, so this base-class hook returns null.
        return null;
    }

    // 下拉刷新开始
    @Override
    public void onRefreshStarted(View view) {
        // Flags the reload so the profile handler also refreshes the post list. When offline,
        // initData only shows a toast, and the flag stays set until the next profile result.
        pendingRefresh = true;
        this.initData();
    }

    boolean pendingRefresh = false;
    /**
     * Filled from each loaded profile by the handler.
     */
    public int sponsorDateCount = 0;
    public int finishDateCount = 0;

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        // 初始化ui
        profileHeaderView = new DateCardHolder(this.getActivity());
        profileHeaderView.setImageLoader(imageLoader);
        profileHeaderView.setPhotoWallWidth(screenWidth);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout headLayout = (RelativeLayout) inflater.inflate(
                R.layout.item_owner_profile_head_main, null, false);
        profileHeaderView.bindViews(headLayout, true);

        RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(
                R.layout.item_owner_listview_footerview, null, false);

        // rootView must already be inflated; onCreateView does that just before calling initView.
        listView = (ListView) rootView.findViewById(R.id.xlv_prifile_loading);
        // 设置下拉刷新
        pullToRefreshLayout = new PullToRefreshLayout(context);
        // Wraps rootView's content in the pull-to-refresh layout, with only the list pullable and
        // this fragment as listener, so a pull calls onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity()).insertLayoutInto(rootView).theseChildrenArePullable(new View[] {listView})
                        .listener(this)
                        .options(new Options.Builder().scrollDistance(0).build())
                        .setup(pullToRefreshLayout);
        pullToRefreshLayout.setScreenW(screenWidth);
        adapter = new OwnerUpdateSituationAdapter(context, pullToRefreshLayout,
                footerLayout);
        // Assumes a signed-in user; getCurrentUser is dereferenced directly.
        adapter.setUserId(userInfoManager.getCurrentUser().userId);
        adapter.setSelf(true);
        adapter.setFragment(this);
        adapter.setListView(listView);
        // Added before setAdapter. The header takes list position 0, so the adapter's item
        // positions are shifted by one in click callbacks.
        listView.addHeaderView(headLayout);
        listView.setAdapter(adapter);

        moreDynamicView = (TextView) footerLayout
                .findViewById(R.id.tv_more_dynamic);

        photoWallCountView = (TextView) headLayout
                .findViewById(R.id.tv_photo_wall_count);
    }

    // 初始化监听器
    @Override
    protected void initListener() {
        // 动态点击事件
        listView.setOnItemClickListener(new DynamicItemClickListener(this));
        moreDynamicView.setOnClickListener(new DynamicHeaderClickListener(this));

        // Each photo slot gets its own listener instance; the tapped view's id selects the start
        // index.
        profileHeaderView.photo1.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo2.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo3.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo4.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo5.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo6.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo7.setOnClickListener(new PhotoClickListener());
        profileHeaderView.photo8.setOnClickListener(new PhotoClickListener());

        // Both date sections are handled in onClick, which opens OwnerDatePage.
        profileHeaderView.sponsorSection.setOnClickListener(this);

        profileHeaderView.finishSection.setOnClickListener(this);
    }

    /**
     * Opens PhotoShow for the owner's photos at the tapped slot: img_photo1 gives index 0 and
     * img_photo8 gives index 7; an unknown id leaves index unset.
     */
    class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent photoShow = new Intent(context, PhotoShow.class);
            photoShow.putExtra("isOwner", true);
            photoShow.putExtra("uid", ownerUid);
            switch (v.getId()) {
                case R.id.img_photo1: {
                    photoShow.putExtra("index", 0);
                }
                    break;
                case R.id.img_photo2: {
                    photoShow.putExtra("index", 1);
                }
                    break;
                case R.id.img_photo3: {
                    photoShow.putExtra("index", 2);
                }
                    break;
                case R.id.img_photo4: {
                    photoShow.putExtra("index", 3);
                }
                    break;
                case R.id.img_photo5: {
                    photoShow.putExtra("index", 4);
                }
                    break;
                case R.id.img_photo6: {
                    photoShow.putExtra("index", 5);
                }
                    break;
                case R.id.img_photo7: {
                    photoShow.putExtra("index", 6);
                }
                    break;
                case R.id.img_photo8: {
                    photoShow.putExtra("index", 7);
                }
                    break;
                default:
                    break;
            }

            ((OwnerMain) getActivity()).viewPager.setCurrentItem(1);
            // The host, which the line before assumes is OwnerMain, starts the viewer with request
            // code 1005, so the result goes to the activity and not to this fragment's
            // onActivityResult.
            getActivity().startActivityForResult(photoShow, 1005);
        }
    }

    // 初始化数据
    @Override
    public void initData() {
        // Only the owner case loads. Offline shows a toast and stops. Online takes the current
        // user id, shows the loading dialog and requests the profile, which the handler applies as
        // message 11.
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(context,
                    R.drawable.icon_tip_toast_net_error,
                    getString(R.string.tip_toast_net_error));
        } else {
            if (isOwner == true) {
                ownerUid = userInfoManager.getCurrentUser().userId;
                showLoadingDialog(context);
                dataAccess.getUserInfo(ownerUid);
                logger.info("--------------------- refresh() -------------------");
            }
        }

    }

    // 发生网络请求
    @Override
    public void initEvent() {
        // 第一次加载数据
        if (!dataLoaded) {
            initData();
            // Sex "1" picks the female default avatar; any other value, or a still-null ownerInfo,
            // picks the male one.
            if (ownerInfo != null && "1".equals(ownerInfo.sex)) {
                defaultAvatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_default_female);
            }
            else {
                defaultAvatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_default_male);
            }
        }
    }

    UserInfo ownerInfo;

    /**
     * Created at field initialization, so it exists before onActivityCreated hands it to
     * dataAccess.
     */
    private Handler messageHandler = new OwnerProfileHandler(this);

    @Override
    public View getRootView() {
        return null;
    }

    public void refreshAdapter() {
        // Requires initView to have created the adapter.
        adapter.refresh();
    }

    /**
     * 检查网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Returns false when the service is missing or no active network is reported as available.
        ConnectivityManager connection = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connection == null) {
            return false;
        } else {
            NetworkInfo activeInfo = connection.getActiveNetworkInfo();
            return (activeInfo != null && activeInfo.isAvailable());
        }
    }

    /**
     * 刷新相册
     */
    public void refreshPhotoWall() {
        // The photo result is handled as message 65, which dismisses this dialog. Because onResume
        // calls this before checking isPageLocked, a resume with both flags set reloads the photos
        // and skips updateBackground.
        showLoadingDialog(this.getActivity());
        dataAccess.getUserPhotosForPhotoWall(userInfoManager.getCurrentUser().userId);

        OwnerMain.isPhotoChanged = false;
        OwnerMain.isOwnerShown = false;
        OwnerMain.isPageLocked = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化数据加载类
        dataAccess = new OwnerDataAccess(context);
        // Every dataAccess result is posted to messageHandler, so the UI updates in
        // OwnerProfileHandler run on its looper thread.
        dataAccess.setUiHandler(messageHandler);
        dataAccess.setmIsOwner(true);
        // support-v4 r7 has no onViewStateRestored callback, so the saved state is applied here
        onViewStateRestored(savedInstanceState);
        // State is restored first, so a restored isOwner of false makes the first initData skip
        // the load.
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9003 with result 5001 and isPublish true shows the dialog, reloads the photo
        // wall only when ShareLife.hasReleased is set, and always refreshes the post list; request
        // 9005 with result 5001 reloads both without conditions.
        if (requestCode == 9003
                && resultCode == 5001) {
            // 在『我的页面』发布动态成功后需要刷新
            if (data != null) {
                boolean isPublish = data.getBooleanExtra("isPublish", false);
                if (isPublish) {
                    this.showLoadingDialog(this.getActivity());
                    if (ShareLife.hasReleased) {
                        refreshPhotoWall();
                    }
                    refreshAdapter();
                }
            }
        }
        // 在『我的页面』发布照片成功后需要刷新
        if (requestCode == 9005
                && resultCode == 5001) {
            refreshPhotoWall();
            refreshAdapter();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head: {
                StatisticsReporter.report(context, "PersonalModifyA",
                        getString(R.string.baidu_PersonalModifyA));
                // Marks a head upload in progress; the flag is kept across recreation through the
                // saved state.
                uploadingHead = true;
                ((Activity) context).openContextMenu(headImageView);
            }
                break;

            // 我发起的约会
            case R.id.view_sponsor_date: {
                StatisticsReporter.report(context, "PersonalDate",
                        getString(R.string.baidu_PersonalDate));
                Intent myReserve = new Intent(context, OwnerDatePage.class);
                myReserve.putExtra("isOwner", true);
                myReserve.putExtra("status", "sponsor");
                // The start page depends on the user's sex: "0" gives page 1 here and page 2 for
                // finished dates; any other value gives 0 and 1.
                if (userInfoManager.getCurrentUser().sex.equals("0")) {
                    myReserve.putExtra("page", 1);
                }
                else {
                    myReserve.putExtra("page", 0);
                }
                startActivity(myReserve);
            }
                break;

            case R.id.view_finish_date: {
                StatisticsReporter.report(context, "PersonalDate",
                        getString(R.string.baidu_PersonalDate));
                Intent myReserve = new Intent(context, OwnerDatePage.class);
                myReserve.putExtra("isOwner", true);
                myReserve.putExtra("status", "finish");
                if (userInfoManager.getCurrentUser().sex.equals("0")) {
                    myReserve.putExtra("page", 2);
                }
                else {
                    myReserve.putExtra("page", 1);
                }
                startActivity(myReserve);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is kept as context for the fragment's whole life, including view
        // recreation.
        context = this.getActivity();
        userInfoManager = ServiceManager.getInstance(context).getAccountManager();
        // The event bus comes from getErrorReporter. Photo-wall and post subscriptions last from
        // onCreate to onDestroy, while connection errors are only subscribed between onResume and
        // onPause.
        broadcastManager = ServiceManager.getInstance(context).getErrorReporter();
        fileService = ServiceManager.getInstance(context).getFileStorage();

        imageLoader = new ImageLoader(getActivity().getApplication());

        broadcastManager.addListener(this, "action_update_photowall");
        broadcastManager.addListener(this, "action_update_dynamic");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 获取布局文件
        rootView = (ViewGroup) View.inflate(context,
                R.layout.activity_owner_profile, null);
        // 初始化布局组件
        initView();
        // 初始化监听器
        initListener();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing dataLoaded lets a new instance of the page load data again on first start.
        dataLoaded = false;
        broadcastManager.removeListener(this, "action_update_photowall");
        broadcastManager.removeListener(this, "action_update_dynamic");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.removeListener(this,
                "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the owner path syncs with OwnerMain's static flags: a changed photo set reloads the
        // wall, and a locked page passes the current user to the host's updateBackground before
        // the flag is cleared.
        if (isOwner) {
            UserInfo multiSource = userInfoManager.getCurrentUser();
            if (multiSource != null) {
                if (multiSource.avatar != null
                        && !multiSource.avatar.equals(avatarUrl)) {
                    avatarUrl = multiSource.avatar;
                }
                if (OwnerMain.isPhotoChanged) {
                    refreshPhotoWall();
                }
                if (OwnerMain.isPageLocked) {
                    dataListener.updateBackground(multiSource);
                    OwnerMain.isPageLocked = false;
                }
            }

            // The flag is only cleared here; no reload follows from it.
            if (OwnerMain.isRefreshNeeded) {
                OwnerMain.isRefreshNeeded = false;

            }

        }
        broadcastManager.addListener(this,
                "com.cyvaza.date.http.ConnectionError");
        // Each flag is consumed at most once per resume, so several broadcasts while paused lead
        // to a single reload.
        if (dynamicUpdated) {
            this.refreshAdapter();
            dynamicUpdated = false;
        }
        if (photoWallUpdated) {
            this.refreshPhotoWall();
            photoWallUpdated = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onViewStateRestored reads the same four keys; absent booleans read back as false.
        outState.putBoolean("isOwner", isOwner);
        outState.putString("uid", ownerUid);

        outState.putString("headUrl", headUrl);
        outState.putBoolean("isUploadHead", uploadingHead);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isOwner = savedInstanceState.getBoolean("isOwner");
            ownerUid = savedInstanceState.getString("uid");

            headUrl = savedInstanceState.getString("headUrl");
            uploadingHead = savedInstanceState.getBoolean("isUploadHead");
        }
    }

}

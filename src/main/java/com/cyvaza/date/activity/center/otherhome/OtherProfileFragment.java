/*
 * Shows another user's profile page: a header card with photos and the latest sponsored and
 * finished dates, and below it a pull-to-refresh list of that user's dynamics. The host calls
 * setUserInfo before the view is built. onCreate, onCreateView and then onActivityCreated run in
 * that order; the last wires an OwnerDataAccess to uiHandler and starts the first load. Results
 * come back as messages to ProfileHandler, which calls the package-private helpers here to bind
 * the card, fetch dates and refresh the list. Photo, date-section and footer clicks open other
 * screens, and result codes from the dynamic list can refresh the list or close the host.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.PersonDynamicListActivity;
import com.cyvaza.date.activity.center.PhotoShow;
import com.cyvaza.date.activity.center.ownerdate.OwnerDatePage;
import com.cyvaza.date.activity.chat.PhotoPreview;
import com.cyvaza.date.ownerupdate.OwnerUpdateSituationAdapter;
import com.cyvaza.date.ui.DateCardHolder;
import com.cyvaza.date.entity.center.OnDataRecevieCallBackListener;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.PersonDynamicBean;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.XListViewOnlyLoading;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("HandlerLeak")
public class OtherProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		EventListener, XListViewOnlyLoading.IXListViewListener, OnRefreshListener {
	private Context context;
	UserManager userService;
	EventBus connectionManager;
	private OwnerDataAccess dataAccess;
	private DateCardHolder profileView;
	private LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Set after the first initEvent, so the automatic load runs only once per instance;
	 * pull-to-refresh calls initData directly and is not limited by this flag.
	 */
	private boolean dataRequested;
	private ViewGroup rootView;
	private ImageLoader imageHelper;
	private TextView photoCountView;
	OnDataRecevieCallBackListener dataCallback;
	UserInfo userInfo;
	/**
	 * Holds the text_not_fill string once updateUserInfo has run, and is saved with the uid in
	 * onSaveInstanceState.
	 */
	private String notFillText = "";
	private ListView dynamicListView;
	private OwnerUpdateSituationAdapter dynamicAdapter;
	public PullToRefreshLayout refreshLayout;
	String uid;
	private TextView moreDynamicView;
	/**
	 * Created as the fragment is constructed, so it posts to the looper of the constructing
	 * thread; onEvent and dataAccess reach the UI through it, and onDestroy sets it to null.
	 */
	private Handler uiHandler = new ProfileHandler(this);

	/**
	 * These are static, so they are shared by every instance. OwnerDataAccess writes the date
	 * counts, which are shown when the date sections are bound.
	 */
	public static int sponsorDateCount = 0;
	public static int finishDateCount = 0;
	public static int otherType = 0;

	@Override
	protected View createView() {
		return null;
	}

	/**
	 * A pull on the dynamic list reloads the user from scratch, as on first display;
	 * ProfileHandler's -1 case ends the refresh animation.
	 */
	@Override
	public void onRefreshStarted(View view) {
		initData();
	}

	public void setDataCallback(OnDataRecevieCallBackListener callback) {
		this.dataCallback = callback;
	}

	/**
	 * Must be called before onCreateView, because initView reads userInfo.userId for the adapter,
	 * and before onActivityCreated, which copies the id into uid.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void onEvent(Object sender, String eventName) {
		// Only connection errors are handled; sending -1 lets ProfileHandler dismiss the dialog
		// and stop the refresh on the handler's thread instead of the event sender's.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		profileView = new DateCardHolder(getActivity());
		profileView.setImageLoader(imageHelper);
		// screenWidth comes from BaseFragment; imageHelper must already exist, which onCreate
		// ensures.
		profileView.setPhotoWallWidth(screenWidth);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplication().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout headerView = (RelativeLayout) layoutInflater.inflate(R.layout.item_owner_profile_head_main, null,
				false);
		profileView.bindViews(headerView, false);

		RelativeLayout footerView = (RelativeLayout) layoutInflater.inflate(R.layout.item_owner_listview_footerview,
				null, false);

		dynamicListView = (ListView) rootView.findViewById(R.id.xlv_prifile_loading);
		refreshLayout = new PullToRefreshLayout(getActivity().getApplication());
		// Wraps rootView in the pull-to-refresh layout, with only the dynamic list able to start a
		// pull and scrollDistance 0 in the options; this fragment is the refresh listener.
		ActionBarPullToRefresh.from(getActivity()).insertLayoutInto(rootView).theseChildrenArePullable(new View[]{dynamicListView}).listener(this)
				.options(new Options.Builder().scrollDistance(0).build()).setup(refreshLayout);
		refreshLayout.setScreenW(screenWidth);
		// The adapter gets the footer, list and fragment so it can drive the "more" footer and
		// reach this fragment.
		dynamicAdapter = new OwnerUpdateSituationAdapter(context, refreshLayout, footerView);
		dynamicAdapter.setUserId(userInfo.userId);
		dynamicAdapter.setSelf(false);
		dynamicAdapter.setListView(dynamicListView);
		dynamicAdapter.setFragment(this);
		// The header is added before setAdapter, so the profile card is list row 0 and dynamics
		// start at position 1.
		dynamicListView.addHeaderView(headerView);
		dynamicListView.setOnItemClickListener(this);
		dynamicListView.setAdapter(dynamicAdapter);
		moreDynamicView = (TextView) footerView.findViewById(R.id.tv_more_dynamic);
		photoCountView = (TextView) headerView.findViewById(R.id.tv_photo_wall_count);

		// On screens 480 pixels wide or less, the sponsor store name and empty tip drop to size 12
		// text.
		if (screenWidth <= 480) {
			profileView.sponsorStoreName.setTextSize(12);
			profileView.sponsorEmptyTip.setTextSize(12);
		}
	}

	@Override
	protected void initListener() {

		// Only the sponsor and finish sections use this fragment's onClick; the eight photos share
		// one PhotoClickListener class.
		moreDynamicView.setOnClickListener(new DynamicClickListener(this));

		profileView.photo1.setOnClickListener(new PhotoClickListener());
		profileView.photo2.setOnClickListener(new PhotoClickListener());
		profileView.photo3.setOnClickListener(new PhotoClickListener());
		profileView.photo4.setOnClickListener(new PhotoClickListener());
		profileView.photo5.setOnClickListener(new PhotoClickListener());
		profileView.photo6.setOnClickListener(new PhotoClickListener());
		profileView.photo7.setOnClickListener(new PhotoClickListener());
		profileView.photo8.setOnClickListener(new PhotoClickListener());
		profileView.sponsorSection.setOnClickListener(this);
		profileView.finishSection.setOnClickListener(this);
	}

	/**
	 * Shows a loading dialog and asks dataAccess for the user; ProfileHandler then handles the
	 * reply and every follow-up request.
	 */
	@Override
	public void initData() {
		showLoadingDialog(getActivity());
		dataAccess.getUserInfo(uid);
	}

	@Override
	public void initEvent() {
		if (!dataRequested) {
			initData();
			dataRequested = true;
		}
	}

	@Override
	public View getRootView() {
		return null;
	}

	/**
	 * Called after a user load (ProfileHandler case 11) and when the dynamic list returns result
	 * 5001.
	 */
	public void refreshDynamicList() {
		dynamicAdapter.refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userService = ServiceManager.getInstance(getActivity().getApplication()).getAccountManager();
		connectionManager = ServiceManager.getInstance(getActivity().getApplication()).getErrorReporter();
		dataAccess = new OwnerDataAccess(getActivity().getApplication());
		dataAccess.setUiHandler(uiHandler);
		dataAccess.setmIsOwner(false);
		dataAccess.setActivity(getActivity());
		// uid stays null when no user was set, and later requests use that value as it is.
		if (userInfo != null) {
			uid = userInfo.userId;
		}
		initEvent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1001, result 5002 closes the whole host activity and 5001 reloads the
		// dynamics; other codes only reach the superclass.
		if (requestCode == 1001) {
			if (resultCode == 5002) {
				getActivity().finish();
			}
			if (resultCode == 5001) {
				refreshDynamicList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// When showTip returns true for the user's black flag, no click in this switch is handled.
		if (showTip(userInfo.black, userInfo.nickName)) {
			return;
		}
		switch (v.getId()) {
		case R.id.img_head:
			String avatarUrl = userInfo.avatar;
			Intent profilePhotoPreviewIntent = new Intent(getActivity(), PhotoPreview.class);
			if (StringUtils.isNotEmpty(avatarUrl)) {
				// Drops the two characters just before the last four, for example "pic_s.jpg"
				// becomes "pic.jpg"; an empty avatar opens nothing.
				profilePhotoPreviewIntent.putExtra("imgUrl",
						avatarUrl.substring(0, avatarUrl.length() - 6) + avatarUrl.substring(avatarUrl.length() - 4));
				startActivity(profilePhotoPreviewIntent);
				getActivity().overridePendingTransition(R.anim.zoomin, 0);
			}
			break;
		case R.id.view_sponsor_date:
			Intent sip = new Intent(getActivity(), OwnerDatePage.class);
			sip.putExtra("isOwner", false);
			sip.putExtra("otherUid", uid);
			sip.putExtra("nick", userInfo.nickName);
			sip.putExtra("sex", userInfo.sex);
			sip.putExtra("status", "sponsor");
			// The page extra picks which tab OwnerDatePage opens: 0 here for sponsored dates, 1
			// below for finished ones.
			sip.putExtra("page", 0);
			startActivity(sip);
			break;
		case R.id.view_finish_date:
			Intent fip = new Intent(getActivity(), OwnerDatePage.class);
			fip.putExtra("isOwner", false);
			fip.putExtra("otherUid", uid);
			fip.putExtra("nick", userInfo.nickName);
			fip.putExtra("sex", userInfo.sex);
			fip.putExtra("status", "finish");
			fip.putExtra("page", 1);
			startActivity(fip);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		imageHelper = new ImageLoader(getActivity().getApplication());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_owner_profile_other, container, false);
		// initListener relies on views that initView creates, so the two must run in this order.
		initView();
		initListener();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onResume and detaches the adapter from the list before
		// releasing it.
		connectionManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		if (dynamicAdapter != null) {
			dynamicAdapter.setListView(null);
			dynamicAdapter.release();
		}
		uiHandler = null;
		profileView = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row returns null here, so the null check skips it; only dynamics of type 12
		// open the full list.
		PersonDynamicBean bean = (PersonDynamicBean) parent.getItemAtPosition(position);
		if (bean != null && bean.getType() == 12) {
			Intent intent = new Intent(getActivity(), PersonDynamicListActivity.class);
			intent.putExtra("uid", userInfo.userId);
			intent.putExtra("nickname", userInfo.nickName);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResultSlideLeft(intent, 1001);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The isListening check stops repeated resumes from adding the listener twice.
		if (!connectionManager.isListening("com.cyvaza.date.http.ConnectionError", this)) {
			connectionManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", uid);
		outState.putString("notfillStr", notFillText);
	}

	// Util Function
	void showFinishDate(DateFinishBean finishBean) {
		// Skips binding while the host activity is gone or finishing; the shared static
		// finishDateCount is passed with the bean, which may be null.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		profileView.bindFinishDate(finishBean, finishDateCount, userInfo);
	}

	void showSponsorDate(OwnerDateBean ownerDateBean) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The trailing false is the same not-owner flag that initView gives the adapter.
		profileView.bindSponsorDate(ownerDateBean, sponsorDateCount, userInfo, false);
	}

	/**
	 * Despite its name, this only asks dataAccess for the sponsored dates; ProfileHandler binds
	 * OwnerDateBean replies that arrive under what 64.
	 */
	void showTypeOneTip(String paramString) {
		dataAccess.getOtherSponsorDate(paramString);
	}

	/**
	 * When there is no user or no live activity, it clears the field and binds nothing; failures
	 * while binding photos are logged and do not stop the handler.
	 */
	void updateUserInfo(UserInfo userInfo) {
		if (userInfo == null || getActivity() == null || getActivity().isFinishing()) {
			this.userInfo = null;
			return;
		}
		notFillText = getActivity().getApplication().getString(R.string.text_not_fill);
		try {
			bindPhotoWall(userInfo);
		} catch (Exception e) {
			logger.error("update ui ", e);
		}
	}

	/**
	 * Requests finished dates; ProfileHandler case 78 shows the first review or an empty section.
	 */
	void showTypeTwoTip(String json) {
		dataAccess.getOtherFinishDate(json);
	}
	
	/**
	 * With no photos, the count label is hidden and the card's photos are not bound.
	 */
	private void bindPhotoWall(UserInfo userInfo) {
		if (userInfo.photos == null || userInfo.photos.size() <= 0) {
			photoCountView.setVisibility(View.GONE);
			return;
		}
		profileView.bindPhotos(userInfo);
		// The count label appears only above eight photos, so 10 photos show it and 8 hide it.
		if (userInfo.photos.size() > 8) {
			if (photoCountView.getVisibility() != View.VISIBLE) {
				photoCountView.setVisibility(View.VISIBLE);
			}
			// The label shows loginCount followed by a counter suffix, not the photo list size.
			photoCountView.setText(String.valueOf(userInfo.loginCount).concat("张"));
		} else {
			photoCountView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * One class serves all eight photo views; the view id picks which photo PhotoShow opens first.
	 */
	class PhotoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PhotoShow.class);
			intent.putExtra("isOwner", false);
			intent.putExtra("uid", userInfo.userId);
			// photo1 to photo8 map to indexes 0 to 7; any other id sends no index extra.
			switch (v.getId()) {
			case R.id.img_photo1:
				intent.putExtra("index", 0);
				break;
			case R.id.img_photo2:
				intent.putExtra("index", 1);
				break;
			case R.id.img_photo3:
				intent.putExtra("index", 2);
				break;
			case R.id.img_photo4:
				intent.putExtra("index", 3);
				break;
			case R.id.img_photo5:
				intent.putExtra("index", 4);
				break;
			case R.id.img_photo6:
				intent.putExtra("index", 5);
				break;
			case R.id.img_photo7:
				intent.putExtra("index", 6);
				break;
			case R.id.img_photo8:
				intent.putExtra("index", 7);
				break;
			default:
				break;
			}
			((OtherMain)getActivity()).viewPager.setCurrentItem(1);
			// Before this, the host OtherMain pager moves to page 1, so the host activity must be
			// an OtherMain.
			startActivity(intent);
		}
	}
}

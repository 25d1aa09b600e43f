/*
 * Shows one gift package and lets the user share it, open its web page or book it. onCreate shows
 * a progress dialog and asks BusinessLoader for the package by activeId and storeId.
 * bindPackageDetail fills the texts, the photo pager with its page dots, and the list of dates.
 * Booking depends on userService.sex: sex "1" first requests a shipping address, and everyone else
 * goes through an optional pay tip to requestDate, which calls
 * DateRequester.createDateWithAddress. Both loaders share the same handler, and the
 * package-private parse methods turn JSON replies into toasts, a PayDateWeb launch for request
 * 1001, or a DateRelease launch.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.businesse.BusinessLoader;
import com.cyvaza.date.activity.date.businesse.PackageDetailInfo;
import com.cyvaza.date.activity.date.businesse.PhotoPagerAdapter;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.release.DateDetailInfo;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.CommodityPhotoViewPager;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.cyvaza.date.widget.dialog.DialogNoAddress;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.SelectWeChatSharePopWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物的详情页
 */
public class GiftDetail extends BaseActivity implements View.OnClickListener,
		EventListener, SelectWeChatSharePopWindow.WeChatShareTypeListener {
	/**
	 * Set to this activity in onCreate before any view, dialog or loader is built, and used for
	 * all of them.
	 */
	Context context;
	/**
	 * Read from the "dateTargetUid" preference in onCreate. Null means no stored target, which
	 * changes the payType chosen in requestDate.
	 */
	private String targetUid;
	private String targetNick;
	String tempValue;

	/**
	 * 返回按钮
	 */
	private Button backButton;
	private RelativeLayout backLayout;
	private Button bookButton;


	/**
	 * Assigned only when onCreateDialog builds DIALOG_NO_PRODUCT_ADDRESS, so it stays null until
	 * that dialog has been shown once.
	 */
	private DialogAddressManage addressDialog;
	/**
	 * Filled by showTypeOneTip from the server's consignee and passed to createDateWithAddress. It
	 * stays null when no address reply was parsed, which is the normal case for sex other than
	 * "1".
	 */
	private AddressVo addressVo;

	/**
	 * Dialog ids given to showDialog. onCreateDialog builds each one the first time it is shown,
	 * and DIALOG_WARN gets the same waiting dialog as DIALOG_ALL_PROGRESS.
	 */
	private static final int DIALOG_ALL_PROGRESS = 201;

	private static final int DIALOG_WARN = 205;

	private static final int DIALOG_NO_PRODUCT_ADDRESS = 211;

	private static final int DIALOG_ALL_ADDRESS = 214;

	/**
	 * The only event this screen listens for, and only between onResume and onPause.
	 */
	private static final String EVENT_CONNECTION_ERROR = "com.cyvaza.date.http.ConnectionError";

	private CacheRegistry storeService;
	UserInfo userService;
	Cache storeListService;
	SharedPreferences preferences;

	/**
	 * Comes from the "activeId" intent extra, is restored in onRestoreInstanceState, and is sent
	 * with both the detail request and the date request.
	 */
	String activeId;
	private String storeId;
	private boolean fromAccount;
	private DateRequester dateReleasePresenter;
	private BusinessLoader packagePresenter;
	/**
	 * The detail of the package. startDateRelease, the web detail click and both share callbacks
	 * check it for null and do nothing until it is set.
	 */
	PackageDetailInfo packageInfo;
	private PackageDetailInfo storeInfo;
	private TextView packageNameText;
	private TextView titleText;
	private TextView detailText;
	private TextView noteText;
	private TextView moneyText;
	private TextView webDetailText;
	private TextView dateCountText;
	/**
	 * orderId, payMoney and dateId start empty and are filled by a successful parsePayResult.
	 * parseDatePayResult reuses orderId, and startDateRelease forwards dateId.
	 */
	private String orderId = "";
	private String payMoney = "";
	private String dateId = "";
	private CommodityPhotoViewPager photoPager;
	private PhotoPagerAdapter photoAdapter;
	private LinearLayout pointContainer;
	/**
	 * Holds one dot per picture, in the same order as the pager pages, so a page position is also
	 * an index into this list.
	 */
	private List<View> pointViews = new ArrayList<View>();
    private SelectWeChatSharePopWindow sharePopWindow;
	private TextView shareButton;
	private View rootView;
	private ImageLoader imageLoader;
	
    /**
     * Fixed view ids that renderDateList gives to every row it builds. The text's RIGHT_OF rule
     * resolves against the icon with imageViewId inside the same row.
     */
    private final int dividerViewId = 9900;
    
    private final int imageViewId = 9901;
    
    private final int titleViewId = 9902;
    
	private LinearLayout dateListLayout;
	private LinearLayout dateListParent;
	private EventBus connectionMonitor;
	/**
	 * Taken at construction with this activity, pushed in onCreate and removed in onDestroy, so
	 * the stack holds this screen only while it is alive.
	 */
	private ActivityStack lifecycleBinder = ActivityStack.getInstance(this);
	
	/**
	 * Marks the dot at index as selected and every other dot as normal. With three dots and index
	 * 2, only the third dot is selected. It does nothing when there are no dots, which happens
	 * when the package has at most one picture.
	 */
	private void selectPoint(int index) {
		if (pointViews.size() > 0) {
			for (int i = 0; i < pointViews.size(); i++) {
				if (index == i) {
					pointViews.get(i).setBackgroundResource(
							R.drawable.round_point_selected);
				} else {
					pointViews.get(i).setBackgroundResource(
							R.drawable.round_point_normal);
				}
			}
		}
	}

	/**
	 * Handles the address reply for the sex "1" booking path, and acts only when status is "1".
	 * With a consignee it shows the address dialog prefilled with that address, and without one it
	 * shows the no-address dialog. Any other status is ignored without a message, and a JSON error
	 * is only logged.
	 */
	void showTypeOneTip(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String result = JsonUtils.getString(json, "status");
			if ("1".equals(result)) {
				if (json.has("consignee")) {
					JSONObject consignee = JsonUtils
							.getJSONObject(json, "consignee");
					String addressId = JsonUtils.getString(consignee, "id");
					String name = JsonUtils.getString(consignee, "name");
					String provinceCode = JsonUtils.getString(consignee,
							"location_province_id");
					String provinceName = JsonUtils.getString(consignee,
							"location_province_name");
					String cityCode = JsonUtils
							.getString(consignee, "location_city_id");
					String cityName = JsonUtils.getString(consignee,
							"location_city_name");
					String regionCode = JsonUtils.getString(consignee,
							"location_region_id");
					String regionName = JsonUtils.getString(consignee,
							"location_region_name");
					String address = JsonUtils.getString(consignee, "address");
					String post = JsonUtils.getString(consignee, "post");
					String mobile = JsonUtils.getString(consignee, "mobile");
					addressVo = new AddressVo();
					// Same shifted use of the setters as GiftBookDetail.handleAddressResult, which the
					// address dialog and DateRequester.createDateWithAddress read back.
					addressVo.setTelNum(name);
					addressVo.setPostalCode(mobile);
					addressVo.setCityName(address);
					addressVo.setAddressDetail(post);
					addressVo.setStreet(cityCode);
					addressVo.setRemark(cityName);
					addressVo.setProvince(provinceCode);
					addressVo.setDistrict(provinceName);
					// showDialog runs first because onCreateDialog creates addressDialog on the
					// first showing, so the setters below would otherwise hit null.
					showDialog(DIALOG_NO_PRODUCT_ADDRESS);
					addressDialog.setAddressVo(addressVo);
					addressDialog.setFromIndex(1);
				} else {
					// 没有地址
					showDialog(DIALOG_ALL_ADDRESS);
				}
			}
		} catch (JSONException ex) {
			logger.error("parse user address", ex);
		}
	}

	/**
	 * Built with this activity and handed to both DateRequester and BusinessLoader in onCreate, so
	 * their replies and the connection error message -1 all arrive here.
	 */
	private Handler handler = new GiftDetailHandler(this);

	/**
	 * Fills the texts from detailInfo, inserting salePrice into the date_gift_money format string.
	 * It then gives the picture URLs to the pager adapter and builds the date list.
	 */
	protected void bindPackageDetail(PackageDetailInfo detailInfo) {
		titleText.setText(detailInfo.activeName);
		noteText.setText(detailInfo.note);
		moneyText.setText(String.format(context.getString(R.string.date_gift_money), detailInfo.salePrice));
		detailText.setText(detailInfo.content);

		photoAdapter.setUrls(detailInfo.pictureUrls);
		photoAdapter.notifyDataSetChanged();

		// Dots are built only for two or more pictures. Each one is an 8dp square with 5dp left
		// and right margins, and all of them share one LayoutParams. Dot 0 is selected to match
		// the first page.
		if (detailInfo.pictureUrls.length > 1) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CommonUtils2.dpToPx(context, 8),
					CommonUtils2.dpToPx(context, 8));
			param.leftMargin = CommonUtils2.dpToPx(context, 5);
			param.rightMargin = CommonUtils2.dpToPx(context, 5);
			for (int i = 0; i < detailInfo.pictureUrls.length; i++) {
				View point = new View(context);
				point.setBackgroundResource(R.drawable.round_point_normal);
				point.setLayoutParams(param);
				pointContainer.addView(point);
				pointViews.add(point);
			}
			selectPoint(0);
		}

		renderDateList(detailInfo.dateItems, dateListLayout);
	}

	/**
	 * A connection error is not handled here. It is forwarded to the handler as message -1.
	 */
	@Override
	public void onEvent(Object arg0, String eventName) {
		if (eventName.equals(EVENT_CONNECTION_ERROR)) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Needs userService already set, because the book button text depends on sex: "0" gets the
	 * send-gift text and any other value gets the give-me text.
	 */
	@Override
	protected void initView() {
		rootView = findViewById(R.id.layout_store_detail);

		titleText = (TextView) findViewById(R.id.text_title);
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		backButton = (Button) findViewById(R.id.button_back);
		packageNameText = (TextView) findViewById(R.id.text_package_name);
		webDetailText = (TextView) findViewById(R.id.tv_web_detail);
		moneyText = (TextView) findViewById(R.id.text_money);
		detailText = (TextView) findViewById(R.id.text_detail);
		pointContainer = (LinearLayout) findViewById(R.id.ll_round_point);
		noteText = (TextView) findViewById(R.id.text_note_detail);
		dateListLayout = (LinearLayout) findViewById(R.id.ll_date_list);
		dateListParent = (LinearLayout) findViewById(R.id.ll_date_list_parent);
		dateCountText = (TextView) findViewById(R.id.tv_date_public_count);
		bookButton = (Button) findViewById(R.id.button_book);
		if ("0".equals(userService.sex)) {
			bookButton.setText(getString(R.string.text_button_release_send_gifts));
		} else {
			bookButton.setText(getString(R.string.text_button_give_me_gift));
		}
		
		photoPager = (CommodityPhotoViewPager) findViewById(R.id.vp_commodity_photo);
		photoAdapter = new PhotoPagerAdapter(context);
		photoPager.setAdapter(photoAdapter);
		
		shareButton = (TextView) findViewById(R.id.btn_share);
		// The share popup is anchored to the root layout, and this activity receives the share
		// type the user picks.
		sharePopWindow = new SelectWeChatSharePopWindow(context,
				rootView);
		sharePopWindow.setShareTypeListener(this);
	}

	@Override
	protected void initListener() {
		backLayout.setOnClickListener(this);
		bookButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		photoPager.setOnPageChangeListener(pageChangeListener);
		shareButton.setOnClickListener(this);
		webDetailText.setOnClickListener(this);
	}

	/**
	 * Does nothing until packageInfo is loaded. With no pictures, storePic is sent as an empty
	 * string.
	 */
	public void startDateRelease() {
		if (packageInfo != null) {
			Intent intent = new Intent(this,
					DateRelease.class);
			intent.putExtra("activeId", activeId);
			intent.putExtra("storeId", storeId);
			intent.putExtra("activeName", packageInfo.activeName);
			intent.putExtra("distance", packageInfo.distance);
			intent.putExtra("money", packageInfo.salePrice);
			intent.putExtra("storePic",
					packageInfo.pictureUrls.length > 0 ? packageInfo.pictureUrls[0] : "");
			intent.putExtra("act_type", packageInfo.type);
			intent.putExtra("finishTime", packageInfo.finishTime);
			intent.putExtra("dateId", dateId);
			intent.putExtra("type", 1);
			// REORDER_TO_FRONT brings a DateRelease already in the task to the front instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * Builds a DateDetailInfo of type 1 for this package and store. It shows the progress dialog,
	 * then sends the request with addressVo and targetUid, and the reply comes back through the
	 * handler.
	 */
	public void requestDate() {
		DateDetailInfo dateInfo = new DateDetailInfo();
		dateInfo.activeId = activeId;
		dateInfo.type = 1;
		dateInfo.storeId = this.storeId;
		if (null == targetUid) {
			dateInfo.payType = "0";
		}else {
			dateInfo.payType = "1";
		}
		// The final values depend on sex and on whether a target user was stored. Sex "1" always
		// gives sub type 2 and payType 2. Otherwise the sub type is 1, with payType 1 without
		// a target and 0 with one.
		if ("1".equals(userService.sex)) {
			dateInfo.subtype = 2;
			dateInfo.payType = "2";
		} else {
			dateInfo.subtype = 1;
			if (null == targetUid) {
				dateInfo.payType = "1";// 出1
			}else {
				dateInfo.payType = "0";// 出0
			}
		}
		showDialog(DIALOG_ALL_PROGRESS);
		dateReleasePresenter.createDateWithAddress(dateInfo, addressVo, targetUid);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1001 is the request code used when parsePayResult and parseDatePayResult open
		// PayDateWeb. The release screen opens only when the payment page returns paySuc true,
		// so cancelling or closing it leaves this page as it was.
		case 1001:
			if (data != null && data.getBooleanExtra("paySuc", false)) {
				startDateRelease();
			}
			break;
		default:
			break;
		}
		// super still runs for every request code, after the payment result has been checked.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// An open share popup is closed first, so Back leaves the screen only when no popup is
		// showing.
		if (sharePopWindow.isShowing()) {
			sharePopWindow.dissmiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_share:
			sharePopWindow.show();
			break;
		case R.id.tv_web_detail:
			// Nothing happens until packageInfo is loaded. The link opens only when a web URL is
			// present.
			if(packageInfo != null && StringUtils.isNotEmpty(packageInfo.webUrl)) {
				Intent intent = new Intent(context, AdWeb.class);
				intent.putExtra("url", packageInfo.webUrl);
				intent.putExtra("source", 156000);
				startActivity(intent);
			}
			break;
		case R.id.button_book:
			// 礼物的按钮分男女
			if ("1".equals(userService.sex)) {
				// Reports a statistics event: "ProductTake" for sex "1" and "ProductPay" for any
				// other value.
				StatisticsReporter.report(context, "ProductTake", getString(R.string.ProductTake));
			} else {
				StatisticsReporter.report(context, "ProductPay", getString(R.string.ProductPay));
			}
			// Sex "1" asks for a shipping address first, answered as message 56. Others go
			// to payment, skipping the tip dialog once the "isNotTip" preference is true. It
			// defaults to false, so the tip shows until that preference is set.
			if ("1".equals(userService.sex)) {
				packagePresenter.requestAddress();
			} else {
				if(preferences.getBoolean("isNotTip", false)) {
					showDialog(DIALOG_ALL_PROGRESS);
					requestDate();
				} else
					showPayTipDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The order matters here. userService and the preferences are read before initView, which
	 * needs sex. Both loaders get the handler after the views exist. The progress dialog is shown
	 * before the detail request, so it covers the wait for the first reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		lifecycleBinder.push(this);
		context = GiftDetail.this;
		imageLoader = new ImageLoader(context);
		connectionMonitor = ServiceManager.getInstance(context).getErrorReporter();
		storeService = ServiceManager.getInstance(context)
				.getCacheRegistry();
		storeListService = storeService.getCache("store_list");
		userService = ServiceManager
				.getInstance(context).getAccountManager().getUserInfo();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		targetUid = preferences.getString( "dateTargetUid", null);
		targetNick = preferences.getString("dateTargetNick", null);
		Intent intent = getIntent();
		activeId = intent.getStringExtra("activeId");
		storeId = intent.getStringExtra("storeId");
		fromAccount = intent.getBooleanExtra("isFromAccount", false);
		initView();
		initListener();
		dateReleasePresenter = new DateRequester(context);
		dateReleasePresenter.setHandler(handler);
		dateReleasePresenter.setActivity(this);

		packagePresenter = new BusinessLoader(context);
		packagePresenter.setHandler(handler);
		packagePresenter.setActivity(this);
		showDialog(DIALOG_ALL_PROGRESS);
		packagePresenter.requestDetail(activeId, storeId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALL_PROGRESS:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		case DIALOG_ALL_ADDRESS:
			dialog = new DialogNoAddress(context);
			break;
		case DIALOG_NO_PRODUCT_ADDRESS:
			addressDialog = new DialogAddressManage(GiftDetail.this);
			dialog = addressDialog;
			break;
		case DIALOG_WARN:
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
		lifecycleBinder.remove(this);
		super.onDestroy();
	}

	@Override
	public void onFriendShare() {
		if (null != packageInfo && packageInfo.pictureUrls.length > 0) {
			String url = SELECTED_STORE_ACTIVE_URL + packageInfo.activeId
					+ "&storeId=" + packageInfo.storeId;
		    String title = String.format(getString(R.string.text_goods_share_description), packageInfo.salePrice, packageInfo.activeName);
			String imageUrl = packageInfo.pictureUrls[0];
			imageLoader.loadImage(new ImageView(context),imageUrl, new ShareTitleImageListener(GiftDetail.this, url, title));
			sharePopWindow.dissmiss();
		}
	}

	@Override
	public void onMomentsShare() {
		if (null != packageInfo && packageInfo.pictureUrls.length > 0) {
			String url = SELECTED_STORE_ACTIVE_URL + packageInfo.activeId
					+ "&storeId=" + packageInfo.storeId;
		    String title = String.format(getString(R.string.text_goods_share_description), packageInfo.salePrice, packageInfo.activeName);
			String imageUrl = packageInfo.pictureUrls[0];
			imageLoader.loadImage(new ImageView(context),imageUrl, new ShareImageListener(GiftDetail.this, url, title));	
			sharePopWindow.dissmiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		connectionMonitor.removeListener(this, EVENT_CONNECTION_ERROR);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		activeId = savedInstanceState.getString("activeId");
		storeId = savedInstanceState.getString("storeId");
		packageInfo = savedInstanceState.getParcelable("detailInfo");
		storeInfo = savedInstanceState.getParcelable("storeInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectionMonitor.addListener(this, EVENT_CONNECTION_ERROR);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("activeId", activeId);
		outState.putString("storeId", storeId);
		outState.putParcelable("detailInfo", packageInfo);
		outState.putParcelable("storeInfo", storeInfo);
	}
	
	/**
	 * Only page selection matters here: it moves the selected dot to the new page.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectPoint(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * The goods id and then "&storeId=" with the store id are appended to this base by both share
	 * callbacks.
	 */
	private final static String SELECTED_STORE_ACTIVE_URL =
	        "http://www.dating-app.example/app/weixin/share/goodsshare.jsp?goodsId=";

	/**
	 * Adds one row per date to parent, with a 1dp divider before every row except the first and
	 * one more after the last. For three dates that gives two dividers between rows and one
	 * trailing divider. A footer is then built but left GONE. With an empty list the whole date
	 * section is hidden.
	 */
	private void renderDateList(List<PackageDetailInfo.DateItem> actives, ViewGroup parent) {
		if (actives.size() > 0) {
			dateCountText.setText(getString(R.string.date_public_date_count));
			for(int i=0;i<actives.size();i++) {
				//分割layout
				LinearLayout.LayoutParams params;
				if(i > 0) {
					View divider = new View(context);
					RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							CommonUtils2.dpToPx(context, 1));
					divider.setBackgroundResource(R.color.bg_gray_light_3);
					divider.setId(dividerViewId);
					parent.addView(divider,dividerParams);
				}
				PackageDetailInfo.DateItem d_active = actives.get(i);
				RelativeLayout l_l = new RelativeLayout(context);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				l_l.setPadding(0, CommonUtils2.dpToPx(context, 10), 0, CommonUtils2.dpToPx(context, 10));
				l_l.setLayoutParams(params);
				ImageView icon = new ImageView(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						CommonUtils2.dpToPx(context, 50),
						CommonUtils2.dpToPx(context, 50));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.BELOW, dividerViewId );
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each row has a 50dp avatar on the left. The text comes from the "text" field of
				// the decl JSON.
				imageLoader.displayImage(icon, d_active.avatar);
				icon.setId(imageViewId);
				l_l.addView(icon, layoutParams);
				
				JSONObject json=null;
				try {
					// If decl is not valid JSON the error is printed and json stays null, and that
					// null is passed to JsonUtils.getString below.
					json = new JSONObject(d_active.decl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TextView descriptionTxt = new TextView(context);
				descriptionTxt.setTextSize(15);
				descriptionTxt.setText(JsonUtils.getString(json, "text"));
				descriptionTxt.setId(titleViewId);
				RelativeLayout.LayoutParams desParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				desParam.addRule(RelativeLayout.RIGHT_OF, imageViewId);
				desParam.leftMargin = CommonUtils2.dpToPx(context, 10);
				l_l.addView(descriptionTxt, desParam);
				
				// The row is tagged with its dateId, which GiftBookClickListener can read from the
				// clicked view.
				l_l.setTag(actives.get(i).dateId);
				l_l.setOnClickListener(new GiftBookClickListener(this));
				parent.addView(l_l);
			}
			View divider = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils2.dpToPx(context, 1));
			divider.setBackgroundResource(R.color.bg_gray_light_3);
			parent.addView(divider,params);
			RelativeLayout footerLayout = new RelativeLayout(context);
			footerLayout.setPadding(0, CommonUtils2.dpToPx(context, 5), 0,
					CommonUtils2.dpToPx(context, 5));
			parent.addView(footerLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
			RelativeLayout.LayoutParams parentsParam_1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parentsParam_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			TextView footerTxt = new TextView(context);
			footerTxt.setText(R.string.date_more_publish_date);
			footerTxt.setTextSize((int) (20.0f));
			footerTxt.setTextColor(getResources().getColor(R.color.profile_data_title));
			footerLayout.addView(footerTxt, parentsParam_1);
			
			RelativeLayout.LayoutParams parentsParam_2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parentsParam_2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			parentsParam_2.addRule(RelativeLayout.CENTER_VERTICAL);
			
			ImageView jt = new ImageView(context);
			jt.setBackgroundResource(R.drawable.icon_arrow);
			footerLayout.addView(jt, parentsParam_2);
			
			footerLayout
					.setOnClickListener(new MerchantClickListener(this));
			footerLayout.setVisibility(View.GONE);	
		} else {
			dateListParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Status 1 ends the flow through onGiftCreated, and any other status shows statusDetail in a
	 * toast. Because getString throws when "giftid" is absent, a success reply without it is only
	 * logged.
	 */
	void parseReserveResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status") && json.getInt("status") == 1) {
				json.getString("giftid");
				onGiftCreated();
			} else {
				ToastUtils.showIconToast(context, R.drawable.icon_tip_server_error, JsonUtils.getString(json, "statusDetail"));
			}
		} catch (Exception e) {
			logger.error("parse address info error : ", e);
		}
	}
	
	/**
	 * Statuses 1, 18 and 19 count as success. They store payMoney, dateId and orderId, then open
	 * PayDateWeb for request 1001 when needPay is true, or DateRelease directly when it is not.
	 */
	final void parsePayResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {				
				int status = json.getInt("status");
				String targetNick = JsonUtils.getString(json, "blackListNickName");
				// getString throws when statusDetail is missing, so a reply without it is only
				// logged, even when its status is a success code.
				String statusDetail = json.getString("statusDetail");
				if (status == 1 || status == 18 || status == 19) {
					payMoney = JsonUtils.getString(json, "payMoney");
					dateId = JsonUtils.getString(json, "dateId");
					orderId = JsonUtils.getString(json, "orderId");
					if (JsonUtils.getBoolean(json, "needPay")) {
						// 需要支付,调用支付界面
						Intent intent = new Intent(context, PayDateWeb.class);
						intent.putExtra("orderId", orderId);
						startActivityForResult(intent, 1001);
					} else {
						// 直接写稿
						startDateRelease();
					}
				} else if (status == 12) {
					ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
				} else if(status == 114) {
					ToastUtils.showToast(context, statusDetail);
				} else if (status == 121) {
					showTip(1, targetNick);
				} else if (status == 122) {
					showTip(2, targetNick);
				} else {
					ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
				}
			}
		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}
	}

	/**
	 * Uses the orderId stored by the last successful parsePayResult. Statuses 62 and 64 open
	 * payment, 63 opens the release screen directly, and any other status does nothing.
	 */
	final void parseDatePayResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {
				int status = json.getInt("status");
				json.getString("statusDetail");
				if (status == 62 || status == 64) {
					Intent intent = new Intent(context, PayDateWeb.class);
					intent.putExtra("orderId", orderId);
					startActivityForResult(intent, 1001);
				} else if (status == 63) {
					// 直接写稿
					startDateRelease();
				}
			}
		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}
	}
	
	/**
	 * The dialog has two buttons. "返回" only closes it, and "立刻支付" starts requestDate. However the
	 * dialog closes, TipDismissListener gets the checkbox.
	 */
	private void showPayTipDialog() {
		View view = View.inflate(context, R.layout.dialog_pay_tip, null);
		CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).
			setPositiveButton("返回", null).setNegativeButton("立刻支付", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_ALL_PROGRESS);
					requestDate();
				}
			}).create();
		dialog.setOnDismissListener(new TipDismissListener(this, cb_select));
		dialog.show();
	}
	
	/**
	 * Shows the success toast and sends "foward_my_date_page_finish" through the shared EventBus
	 * so listeners can react. Then this screen closes.
	 */
	private void onGiftCreated() {
		ToastUtils.showIconToast(context, R.drawable.icon_handle_ok, getString(R.string.toast_creating_gift_success));
		ServiceManager.getInstance(context)
		.getErrorReporter().dispatch(this,"foward_my_date_page_finish");
		finish();
	}
}

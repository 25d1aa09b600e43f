/*
 * Shows one item's detail screen and lets the user book it, switch store, share it or call a
 * listed phone number. The detail screen shows photos, price, address, phone and published dates.
 * onCreate reads activeId, storeId and act_type from the intent, builds the views, then asks
 * BusinessLoader for the detail behind waiting dialog 201. BusinessLoader and DateRequester both
 * get the same DetailHandler, which also receives message -1 when the bus reports a connection
 * error. Type "211" hides the notice, goods info, divider and web detail views, and sends booking
 * to SelectCinema. Other types build a DateDetailInfo and call DateRequester.createDate.
 * showTypeOneTip and showTypeTwoTip then read JSON replies by status code and may open PayDateWeb
 * and later DateRelease. Store switching and payment come back through onActivityResult as request
 * codes 3009 and 1001.
 */
package com.cyvaza.date.activity.date.businesse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.release.DateDetailInfo;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.activity.date.seat.SelectCinema;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.CommodityPhotoViewPager;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.SelectWeChatSharePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All its listener roles run on this one instance: click handling, bus events, the option cell
 * call callback and the popup's two share targets. They share its fields, mainly detailInfo,
 * requesting and the ids kept from the last reply.
 */
public class BusinessesDetail extends BaseActivity implements View.OnClickListener,
    EventListener, OnItemSelectedListener, SelectWeChatSharePopWindow.WeChatShareTypeListener {

  /**
   * Created in initView and anchored on storeLayout. onBackPressed closes it first if it is
   * showing.
   */
  private SelectWeChatSharePopWindow sharePopup;
  private BusinessLoader dataLoader;

  /**
   * Set to this at the start of onCreate, before initView, the image loader and the adapters use
   * it.
   */
  Context context;
  /** 接口错误连接监听 */
  private EventBus connectionMonitor;

  /**
   * Every use in onClick, the share callbacks and jumpToDateRelease checks it for null first. It
   * is saved and restored with the instance state.
   */
  PackageDetailInfo detailInfo;
  private PackageDetailInfo storeInfo;

  private CacheRegistry storeService;
  /**
   * Taken from the registry under "store_list". onDestroy removes its "store_list" entry.
   */
  Cache storeListCache;

  /**
   * Pushed in onCreate and removed in onDestroy, so each push has one matching remove.
   */
  private ActivityStack accountHelper = ActivityStack.getInstance(this);
  private List<String> stringList = new ArrayList<>();

  private View storeLayout;
  /** 包个伴主键的定义 */
  String activeId;
  /** 商家主键的定义 */
  private String storeId;


  /**
   * Read from the "act_type" extra. "211" hides views, adds the price-range suffix and hides the
   * nearest-distance label. It is not saved in instance state; each onCreate reads it again from
   * the intent.
   */
  private String actType;

  /** 判断是不是从个人主页传进来的 **/
  private boolean isFromAccount;

  private TextView titleView;
  private TextView packageNameView;
  private TextView publicCountView;
  private TextView locationView;
  private TextView distanceView;
  private TextView phoneView;
  private TextView noteView;
  private TextView detailView;
  private TextView moneyView;
  private LinearLayout attentionLayout;
  private LinearLayout goodsInfoLayout;
  private RelativeLayout backLayout;
  private Button bookButton;
  private View divideLineView;

  private CommodityPhotoViewPager photoViewPager;
  private PhotoPagerAdapter photoAdapter;

  private TextView nearestDistanceView, webDetailView;
  private View locationLayout;
  private LinearLayout dateListLayout;
  private LinearLayout dateListParent;

  private LinearLayout pointLayout;
  /**
   * One dot per photo, in photo order, so list index equals pager position for highlightPoint. It
   * is cleared together with pointLayout when the store changes.
   */
  private List<View> pointViews = new ArrayList<>();
  private ImageLoader imageLoader;

  /**
   * The same instance goes to dataLoader and dateOrderManager. onEvent posts -1 to it.
   */
  private Handler handler = new DetailHandler(this);

  /**
   * Fixed ids given to generated views. Each date row is its own RelativeLayout, so the RIGHT_OF
   * rule for the text resolves to the image inside the same row even though every row reuses the
   * ids.
   */
  private final int divideViewId = 9900;
  private final int dateListPointId = 9901;
  private final int dateListTextId = 9902;
  private TextView shareButton;

  private View branchView;

  /** 是否正在请求中 */
  boolean requesting = false;

  SharedPreferences preferences;
  /**
   * Read once in onCreate from the "dateTargetUid" preference. Null gives subtype 0 and any value
   * gives subtype 1.
   */
  String targetUid;
  private String targetNick;
  UserManager goodsInfoHolder;
  /** 选择了对象的约会的发起管理和结果返回处理 */
  DateRequester dateOrderManager;

  /**
   * Rebuilt on each book tap for types other than "211". It is a field, so it outlives the tap
   * when the pay tip dialog is shown first instead of creating the date.
   */
  DateDetailInfo dateDetail;

  /**
   * Registered on the photo pager in initListener.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);


  /**
   * Only the connection error action is handled. It is handed to the handler as message -1; other
   * actions are ignored.
   */
  @Override
  public void onEvent(Object obj, String action) {
    if (action.equals("com.cyvaza.date.http.ConnectionError")) {
      handler.sendEmptyMessage(-1);
    }
  }

  /**
   * Marks one dot selected and the rest normal. Example: three dots and position 1 give dot 1
   * selected, dots 0 and 2 normal. A position outside the list leaves all normal, and an empty
   * list does nothing.
   */
  void highlightPoint(int position) {
    if (pointViews.size() > 0) {
      for (int i = 0; i < pointViews.size(); i++) {
        if (position == i) {
          pointViews.get(i).setBackgroundResource(R.drawable.round_point_selected);
        } else {
          pointViews.get(i).setBackgroundResource(R.drawable.round_point_normal);
        }
      }
    }
  }

  /**
   * Text fields are overwritten, but dots and date rows are appended. Before a second fill the
   * caller must clear pointLayout, pointViews and dateListLayout, as the 3009 branch of
   * onActivityResult does, or they appear twice.
   */
  protected void fillPackageInfo(PackageDetailInfo info) {
    titleView.setText(info.activeName);
    distanceView.setText(CommonUtils2.formatDistance(info.distance, context));
    noteView.setText(info.note);
    // For "211" the formatted price gets the price-range text appended. Other types show the
    // formatted price alone.
    if ("211".equals(actType)) {
      moneyView.setText(String.format(getString(R.string.date_gift_money), info.salePrice) + getString(
          R.string.seat_price_range));
    } else {
      moneyView.setText(String.format(getString(R.string.date_gift_money), info.salePrice));
    }
    photoAdapter.setUrls(info.pictureUrls);
    photoAdapter.notifyDataSetChanged();
    locationView.setText(info.address);
    phoneView.setText(info.tel);
    detailView.setText(info.content);

    // A single photo gets no dots. Two or more get one dot each.
    if (info.pictureUrls.length > 1) {
      // One LayoutParams object is shared by every dot: an 8dp square with 5dp on each side.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          CommonUtils2.dpToPx(context, 8),
          CommonUtils2.dpToPx(context, 8)
      );
      layoutParams.leftMargin = CommonUtils2.dpToPx(context, 5);
      layoutParams.rightMargin = CommonUtils2.dpToPx(context, 5);
      for (int i = 0; i < info.pictureUrls.length; i++) {
        View view = new View(context);
        view.setBackgroundResource(R.drawable.round_point_normal);
        view.setLayoutParams(layoutParams);
        pointLayout.addView(view);

        pointViews.add(view);
      }
      // The first dot starts highlighted so it shows as current before any page change is
      // reported.
      highlightPoint(0);
    }

    // With one store or none, these views are not touched here and keep the visibility they
    // already have.
    if (info.getStoreList().size() > 1) {
      if ("211".equals(actType)) {
        nearestDistanceView.setVisibility(View.GONE);
      } else {
        nearestDistanceView.setVisibility(View.VISIBLE);
        branchView.setVisibility(View.VISIBLE);
      }
    }

    showPublishDates(info.dateItems, dateListLayout);
  }

  /**
   * Builds one clickable row per published date into parent. Empty input hides dateListParent
   * instead. The rows are added after whatever parent already holds.
   */
  private void showPublishDates(List<PackageDetailInfo.DateItem> publishDates, ViewGroup parent) {
    if (publishDates.size() > 0) {
      publicCountView.setText(getString(R.string.date_public_date_count));
      for (int i = 0; i < publishDates.size(); i++) {
        // A 1dp divider goes before every row except the first, so n rows get n-1 dividers.
        if (i > 0) {
          View view = new View(context);
          RelativeLayout.LayoutParams divideLineParams = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              CommonUtils2.dpToPx(context, 1)
          );
          view.setBackgroundResource(R.color.bg_gray_light_3);
          view.setId(divideViewId);
          parent.addView(view, divideLineParams);
        }

        PackageDetailInfo.DateItem publishDate = publishDates.get(i);
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.setPadding(
            0,
            CommonUtils2.dpToPx(context, 10),
            0,
            CommonUtils2.dpToPx(context, 10)
        );
        layout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(context);
        int widht = CommonUtils2.dpToPx(context, 50);
        int height = CommonUtils2.dpToPx(context, 50);
        RelativeLayout.LayoutParams imageLayouParams = new RelativeLayout.LayoutParams(widht, height);
        imageLayouParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageLayouParams.addRule(RelativeLayout.BELOW, divideViewId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.display(imageView, publishDate.avatar);
        imageView.setId(dateListPointId);
        layout.addView(imageView, imageLayouParams);

        // A decl that is not valid JSON is logged, and null is passed to JsonUtils.getString for
        // the row text.
        JSONObject contentJsonObject;
        try {
          contentJsonObject = new JSONObject(publishDate.decl);
        } catch (JSONException e) {
          e.printStackTrace();
          contentJsonObject = null;
        }
        TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setText(JsonUtils.getString(contentJsonObject, "text"));
        textView.setId(dateListTextId);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, dateListPointId);
        textLayoutParams.leftMargin = CommonUtils2.dpToPx(context, 10);
        layout.addView(textView, textLayoutParams);

        // The row carries its dateId as its tag and gets an OpenDateDetailListener bound to this
        // activity.
        layout.setTag(publishDates.get(i).dateId);
        layout.setOnClickListener(new OpenDateDetailListener(this));

        parent.addView(layout);
      }

      // Three or more dates add a final divider and a "more" row with an arrow. Example: three
      // dates give three rows, two inner dividers, then the extra divider and the more row. Two
      // dates give no more row.
      if (publishDates.size() >= 3) {
        View view = new View(context);
        LinearLayout.LayoutParams divideLineParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            CommonUtils2.dpToPx(context, 1)
        );
        view.setBackgroundResource(R.color.bg_gray_light_3);

        parent.addView(view, divideLineParams);

        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.setPadding(0,
            CommonUtils2.dpToPx(context, 5),
            0,
            CommonUtils2.dpToPx(context, 5)
        );

        parent.addView(layout, layoutParams);

        RelativeLayout.LayoutParams moreLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        TextView moreTextView = new TextView(context);
        moreTextView.setText(R.string.date_more_publish_date);
        moreTextView.setTextSize(20);
        moreTextView.setTextColor(getResources().getColor(R.color.profile_data_title));


        layout.addView(moreTextView, moreLayoutParams);

        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.icon_arrow);

        layout.addView(imageView, arrowLayoutParams);

        // Only the more row opens OpenMerchantListener. Date rows keep their own listener.
        layout.setOnClickListener(new OpenMerchantListener(this));

      }

    } else {
      // With no dates the whole section, including its count title, is hidden.
      dateListParent.setVisibility(View.GONE);
    }
  }


  /**
   * Required by an implemented interface; it does nothing here.
   */
  @Override
  public void dismiss() {
  }

  /**
   * Needs goodsInfoHolder, actType and context already set, which is why onCreate assigns them
   * before calling it.
   */
  @Override
  protected void initView() {
    titleView = (TextView) findViewById(R.id.text_title);

    storeLayout = findViewById(R.id.layout_store_detail);

    backLayout = (RelativeLayout) findViewById(R.id.rl_btn_back);
    packageNameView = (TextView) findViewById(R.id.text_package_name);

    webDetailView = (TextView) findViewById(R.id.tv_web_detail);

    distanceView = (TextView) findViewById(R.id.text_distance);
    noteView = (TextView) findViewById(R.id.text_note_detail);
    moneyView = (TextView) findViewById(R.id.text_money);
    attentionLayout = (LinearLayout) findViewById(R.id.pay_attention_to);
    goodsInfoLayout = (LinearLayout) findViewById(R.id.ll_goods_info);
    divideLineView = findViewById(R.id.view_divide_line);

    locationView = (TextView) findViewById(R.id.text_business_location);
    phoneView = (TextView) findViewById(R.id.tv_phone_number);
    detailView = (TextView) findViewById(R.id.text_detail);
    pointLayout = (LinearLayout) findViewById(R.id.ll_round_point);

    nearestDistanceView = (TextView) findViewById(R.id.tv_distance_nearest);
    locationLayout = findViewById(R.id.rl_location);

    dateListLayout = (LinearLayout) findViewById(R.id.ll_date_list);
    dateListParent = (LinearLayout) findViewById(R.id.ll_date_list_parent);
    publicCountView = (TextView) findViewById(R.id.tv_date_public_count);
    bookButton = (Button) findViewById(R.id.button_book);

    // The label depends only on the current user's sex, "0" meaning the user releases and
    // treats.
    if ("0".equals(goodsInfoHolder.getCurrentUser().sex)) {
      bookButton.setText(getString(R.string.text_button_release_stand_treat));
    } else {
      bookButton.setText(getString(R.string.text_button_give_me));
    }

    branchView = findViewById(R.id.tv_branch);

    photoViewPager = (CommodityPhotoViewPager) findViewById(R.id.vp_commodity_photo);
    photoAdapter = new PhotoPagerAdapter(context);
    photoViewPager.setAdapter(photoAdapter);

    // Runs after the views are found, because it changes their visibility.
    hideViewsForType();

    shareButton = (TextView) findViewById(R.id.btn_share);

    // The popup is anchored on the store layout. This activity receives its friend and moments
    // choices.
    sharePopup = new SelectWeChatSharePopWindow(context, storeLayout);
    sharePopup.setShareTypeListener(this);
  }

  /**
   * 根据 actType 把不需要的View隐藏掉
   */
  private void hideViewsForType() {
    // It only hides views. Other types keep whatever visibility the layout gives them.
    if ("211".equals(actType)) {
      attentionLayout.setVisibility(View.GONE);
      goodsInfoLayout.setVisibility(View.GONE);
      divideLineView.setVisibility(View.GONE);
      webDetailView.setVisibility(View.GONE);
    }
  }

  /**
   * Routes every tappable view to onClick, and the pager's page changes to pageChangeListener.
   */
  @Override
  protected void initListener() {
    backLayout.setOnClickListener(this);
    bookButton.setOnClickListener(this);
    branchView.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    locationLayout.setOnClickListener(this);
    webDetailView.setOnClickListener(this);
    photoViewPager.setOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // The result of PayDateWeb opened from showTypeOneTip or showTypeTwoTip. DateRelease opens
      // only when paySuc is true; cancelling or returning no data leaves the screen as it is.
      case 1001:
        if (data != null && data.getBooleanExtra("paySuc", false)) {
          jumpToDateRelease();
        }
        break;
      case 3009:
        // The chosen store id is stored here and the detail is requested again for that store.
        if (data != null && data.hasExtra("storeId")) {
          storeId = data.getStringExtra("storeId");
          // These are cleared before the new request, because filling the detail again appends
          // dots and date rows.
          pointLayout.removeAllViews();
          pointViews.clear();
          dateListLayout.removeAllViews();
          showDialog(201);
          dataLoader.requestDetail(activeId, storeId);
        }
        break;
      default:
        break;
    }
    // super gets every request code after the cases above are handled.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Back first closes an open share popup; only when none is showing does it leave the screen.
   */
  @Override
  public void onBackPressed() {
    if (sharePopup.isShowing()) {
      sharePopup.dissmiss();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Calls the cell's number with hyphens removed, ignoring mode. Example: "010-1234-5678" becomes
   * "tel:01012345678". ACTION_CALL places the call at once and needs the CALL_PHONE permission.
   */
  @Override
  public void onChangeValue(int mode, OptionCell cell) {
    Intent phoneIntent = new Intent("android.intent.action.CALL",
        Uri.parse("tel:"
            + cell.phoneNumber.replace("-", ""))
    );
    startActivity(phoneIntent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_btn_back:
        finish();
        break;
      case R.id.btn_share:
        sharePopup.show();
        break;
      case R.id.tv_branch:
        // A branch tap during a request only shows the net error toast.
        if (requesting) {
          ToastUtils.showToast(
              context,
              R.drawable.icon_tip_toast_net_error,
              getString(R.string.tip_toast_net_error)
          );
        } else {
          Intent intent = new Intent(this, StoreList.class);
          // StoreList gets actType, and its choice comes back under request code 3009.
          intent.putExtra("actType", actType);
          startActivityForResult(intent, 3009);
        }
        break;
      case R.id.tv_web_detail:
        // Opens AdWeb only when the loaded detail has a non-empty webUrl.
        if (detailInfo != null && StringUtils.isNotEmpty(detailInfo.webUrl)) {
          Intent intent = new Intent(context, AdWeb.class);
          intent.putExtra("url", detailInfo.webUrl);
          intent.putExtra("source", 131000);
          startActivity(intent);
        }
        break;
      case R.id.button_book:
        // Sex "1" reports a ProductTake event and any other value reports ProductPay. This happens
        // before the requesting check, so it is reported even when the tap is refused.
        if (goodsInfoHolder.getCurrentUser().sex.equals("1")) {
          StatisticsReporter.report(context, "ProductTake", getString(R.string.ProductTake));
        } else {
          StatisticsReporter.report(context, "ProductPay", getString(R.string.ProductPay));
        }

        if (requesting) {
          ToastUtils.showToast(
              context,
          R.drawable.icon_tip_toast_net_error,
          getString(R.string.tip_toast_net_error)
          );
        } else if (detailInfo != null) {
          // This branches on the loaded detailInfo.type, not on the actType extra used for
          // hiding views.
          if ("211".equals(detailInfo.type)) {
            Intent intent = new Intent(this, SelectCinema.class);
            intent.putExtra("activeId", activeId);
            intent.putExtra("filmName", detailInfo.activeName);
            startActivity(intent);
          } else {
            // Copies the loaded detail into a new DateDetailInfo with type 0.
            dateDetail = new DateDetailInfo();
            dateDetail.activeId = detailInfo.activeId;
            dateDetail.storeId = detailInfo.storeId;
            dateDetail.activeName = detailInfo.activeName;
            dateDetail.storeAddress = detailInfo.address;
            dateDetail.distance = detailInfo.distance;
            dateDetail.money = detailInfo.salePrice;
            // The first store picture is required here. An empty pictureUrls array throws before the
            // date is created.
            dateDetail.storePic = detailInfo.pictureUrls[0];
            dateDetail.actType = detailInfo.type;
            dateDetail.finishTime = detailInfo.finishTime;
            dateDetail.type = 0;
            // subtype is 1 only when a target uid was saved in preferences.
            if (targetUid == null)
              dateDetail.subtype = 0;
            else
              dateDetail.subtype = 1;
            // Sex "0" maps to payType "1" and any other value to "2". This is the same
            // split that picks the book button label in initView.
            if (goodsInfoHolder.getCurrentUser().sex.equals("0")) {
              dateDetail.payType = "1";
            } else {
              dateDetail.payType = "2";
            }
            // 判断是否需要提示
            boolean isNotTip = preferences.getBoolean("isNotTip", false);
            // For sex "0" the pay tip dialog comes first unless the user ticked not to be
            // asked again. Every other charge type creates the date at once behind waiting dialog
            // 201.
            if (goodsInfoHolder.getCurrentUser().sex.equals("0")) {
              if (isNotTip) {
                showDialog(201);
                dateOrderManager.createDate(dateDetail, targetUid);
              } else {
                showPayTipDialog();
              }
            } else {
              // 其他情况直接发起约会
              showDialog(201);
              dateOrderManager.createDate(dateDetail, targetUid);
            }
          }

        }
        break;
      default:
        break;
    }
  }


  /**
   * The order is: register on the stack, get services, read extras, build views and listeners,
   * start the detail request, then read preferences and create DateRequester.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_businesses_detail);

    accountHelper.push(this);

    context = this;
    imageLoader = new ImageLoader(context);
    connectionMonitor = ServiceManager.getInstance(context).getErrorReporter();
    storeService = ServiceManager.getInstance(context).getCacheRegistry();
    storeListCache = storeService.getCache("store_list");
    goodsInfoHolder = ServiceManager.getInstance(context).getAccountManager();

    Intent intent = getIntent();
    activeId = intent.getStringExtra("activeId");
    storeId = intent.getStringExtra("storeId");
    isFromAccount = intent.getBooleanExtra("isFromAccount", false);
    // Missing extras come back as null and are passed on to requestDetail as they are.
    actType = intent.getStringExtra("act_type");

    initView();
    initListener();

    // Created after initView, so the views exist before a reply reaches the handler.
    dataLoader = new BusinessLoader(context);

    dataLoader.setHandler(handler);
    showDialog(201);
    dataLoader.requestDetail(activeId, storeId);

    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // These are read only here, so a target chosen while this screen stays open is not seen.
    targetUid = preferences.getString("dateTargetUid", null);
    targetNick = preferences.getString("dateTargetNick", null);
    dateOrderManager = new DateRequester(context);
    dateOrderManager.setHandler(handler);
    dateOrderManager.setActivity(this);


  }

  /**
   * Ids 201 and 205 each make a DialogWaiting. With managed dialogs the activity keeps the created
   * dialog per id and reuses it on later showDialog calls.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog r = null;
    switch (id) {
      case 201:
        r = new DialogWaiting(context, R.style.DialogWaiting);
        break;
      case 205:
        r = new DialogWaiting(context, R.style.DialogWaiting);
        break;
      default:
        r = super.onCreateDialog(id);
        break;
    }

    return r;
  }

  @Override
  protected void onDestroy() {
    accountHelper.remove(this);

    // Drops the cached store list when this screen is destroyed.
    storeListCache.remove("store_list");

    super.onDestroy();
  }

  /**
   * Does nothing unless the detail is loaded and has at least one picture.
   */
  @Override
  public void onFriendShare() {
    if (detailInfo != null && detailInfo.pictureUrls.length > 0) {
      // The share link carries the loaded activeId and storeId, and the title is the formatted
      // price and name.
      String url = "http://www.shop-share.example/weixin/share/goodsshare.jsp?goodsId=" + detailInfo.activeId + "&storeId=" + detailInfo.storeId;
      String title = String.format(getString(R.string.text_goods_share_description), detailInfo.salePrice, detailInfo.activeName);
      String icon = detailInfo.pictureUrls[0];

      ImageView imageView = new ImageView(context);
      // The ImageView is never shown; it only lets the loader fetch the first picture for
      // ShareTitleImageListener along with url and title. The popup is closed without waiting for
      // the load.
      imageLoader.display(imageView, icon, new ShareTitleImageListener(this, url, title));
      sharePopup.dissmiss();
    }
  }

  /**
   * Same checks, link and title as onFriendShare; only the listener differs, ShareImageListener.
   */
  @Override
  public void onMomentsShare() {
    if (detailInfo != null && detailInfo.pictureUrls.length > 0) {
      String url = "http://www.shop-share.example/weixin/share/goodsshare.jsp?goodsId=" + detailInfo.activeId + "&storeId=" + detailInfo.storeId;
      String title = String.format(getString(R.string.text_goods_share_description), detailInfo.salePrice, detailInfo.activeName);
      String icon = detailInfo.pictureUrls[0];

      ImageView imageView = new ImageView(context);
      imageLoader.display(imageView, icon, new ShareImageListener(this, url, title));
      sharePopup.dissmiss();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the addListener in onResume.
    connectionMonitor.removeListener(this, "com.cyvaza.date.http.ConnectionError");
  }

  /**
   * This runs after onCreate, so restored ids and detail replace the values read from the intent.
   * The detail request started in onCreate has already used the intent values.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    activeId = savedInstanceState.getString("activeId");
    storeId = savedInstanceState.getString("storeId");
    detailInfo = savedInstanceState.getParcelable("detailInfo");
    storeInfo = savedInstanceState.getParcelable("storeInfo");
  }

  @Override
  protected void onResume() {
    super.onResume();
    connectionMonitor.addListener(this, "com.cyvaza.date.http.ConnectionError");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only these four values survive a recreation; everything else is rebuilt in onCreate.
    outState.putString("activeId", activeId);
    outState.putString("storeId", storeId);
    outState.putParcelable("detailInfo", detailInfo);
    outState.putParcelable("storeInfo", storeInfo);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  // 显示支付提示
  private void showPayTipDialog() {
    // The back button has no listener and only closes the dialog. The pay button runs
    // CallConfirmListener. Every way of closing reaches TipDismissListener, which is handed the
    // checkbox.
    View payTipView = View.inflate(context, R.layout.dialog_pay_tip, null);
    final CheckBox checkIsNot = (CheckBox) payTipView.findViewById(R.id.cb_select);
    AlertDialog tipDialog = new AlertDialog.Builder(context).setView(payTipView)
        .setPositiveButton(getResources().getString(R.string.text_button_back), null)
        .setNegativeButton(getResources().getString(R.string.text_pay), new CallConfirmListener(this))
        .create();
    tipDialog.setOnDismissListener(new TipDismissListener(this, checkIsNot));
    tipDialog.show();

  }

  /**
   * Filled by showTypeOneTip. orderId is reused by showTypeTwoTip and dateId by jumpToDateRelease.
   * Before any reply they are empty strings.
   */
  private String payMoney = "", dateId = "", orderId = "";

  /**
   * Reads the date creation reply. A reply without "status" is ignored. Bad JSON is logged and
   * nothing is shown.
   */
  protected void showTypeOneTip(String response) {
    try {
      JSONObject jsonObject;
      jsonObject = new JSONObject(response);
      if (jsonObject.has("status")) {
        int status = jsonObject.getInt("status");
        String nickname = JsonUtils.getString(jsonObject,"blackListNickName");

        // statusDetail is read for every status, so a reply that lacks it throws here and only the
        // log entry remains. Example: {"status":1,"needPay":false} opens nothing.
        String statusDetail = jsonObject.getString("statusDetail");
        switch (status) {
          // Statuses 1, 18 and 19 keep payMoney, dateId and orderId for later steps.
          case 1:
          case 18:
          case 19:
            payMoney = JsonUtils.getString(jsonObject, "payMoney");
            dateId = JsonUtils.getString(jsonObject, "dateId");
            orderId = JsonUtils.getString(jsonObject, "orderId");
            // If needPay is true, PayDateWeb opens with the order, and its result returns as 1001.
            // Otherwise DateRelease opens at once.
            if (JsonUtils.getBoolean(jsonObject, "needPay")) {
              Intent intentPay = new Intent(context, PayDateWeb.class);
              intentPay.putExtra("orderId", orderId);
              startActivityForResult(intentPay, 1001);
            } else {
              jumpToDateRelease();
            }
            break;
          case 12:
            ToastUtils.showToast(
                context,
                R.drawable.icon_tip_haved_date_ta,
                statusDetail
            );
            break;
          case 114:
            ToastUtils.showToast(context, statusDetail);
            break;
          // 121 and 122 pass modes 1 and 2 with the nickname from blackListNickName to showTip.
          case 121:
            showTip(1, nickname);
            break;
          case 122:
            showTip(2, nickname);
            break;
          // Any other status, like 12, shows statusDetail with the same icon.
          default:
            ToastUtils.showToast(
                context,
                R.drawable.icon_tip_haved_date_ta,
                statusDetail
            );
            break;
        }
      }
    } catch (JSONException e) {
      logger.error("parseJsonResult error : ", e);
    }

  }

  /**
   * Opens DateRelease from the loaded detail plus the dateId kept from the last type-one reply,
   * which is empty if none came.
   */
  private void jumpToDateRelease() {
    if (detailInfo != null) {
      Intent intent = new Intent(BusinessesDetail.this, DateRelease.class);
      intent.putExtra("activeId", detailInfo.activeId);
      intent.putExtra("storeId", detailInfo.storeId);
      intent.putExtra("activeName", detailInfo.activeName);
      intent.putExtra("storeAddress", detailInfo.address);
      intent.putExtra("distance", detailInfo.distance);
      intent.putExtra("money", detailInfo.salePrice);
      // Like the book path, this needs at least one picture.
      intent.putExtra("storePic", detailInfo.pictureUrls[0]);
      intent.putExtra("act_type", detailInfo.type);
      intent.putExtra("finishTime", detailInfo.finishTime);
      intent.putExtra("dateId", dateId);
      intent.putExtra("type", 0);
      // REORDER_TO_FRONT brings an existing DateRelease instance forward instead of starting a
      // second one.
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }

  void showTypeTwoTip(String response) {
    try {
      // Waiting dialog 205 is dismissed before parsing, so it closes even when the reply is bad.
      CommonUtils.dismissDialog(BusinessesDetail.this, 205);
      JSONObject jsonObject = new JSONObject(response);
      if (jsonObject.has("status")) {
        int status = jsonObject.getInt("status");
        String statusDetail = jsonObject.getString("statusDetail");
        switch (status) {
          // 62 and 64 open payment with the orderId kept from the earlier type-one reply.
          case 62:
          case 64:
            Intent intentPay = new Intent(context, PayDateWeb.class);
            intentPay.putExtra("orderId", orderId);
            startActivityForResult(intentPay, 1001);
            break;
          case 63:
            jumpToDateRelease();
            break;
          // Any other status closes the dialog and nothing else happens.
          default:
            break;
        }
      }
    } catch (JSONException e) {
      logger.error("parseJsonResult error : ", e);
    }
  }
}

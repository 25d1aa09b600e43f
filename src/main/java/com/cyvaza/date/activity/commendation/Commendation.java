/*
 * Tab activity that shows a grid of recommendation image cells filled from ad data. onCreate takes
 * its services from the parent MainTab, builds the cells and sizes them from the screen and the
 * tab bar. It then hands uiHandler to CommendationBase and calls refreshData, which clears the
 * cells, shows a waiting dialog and requests hot recommendations. CommendationHandler later parses
 * the reply with parseAdData and binds each ad to the cell for its seat through bindAdList.
 * Connection-error events post -1 to the handler so the waiting dialog closes; they are listened
 * for only between onResume and onPause.
 */
package com.cyvaza.date.activity.commendation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.date.R;
import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.image.DrawableLoader;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commendation extends Activity
  implements View.OnClickListener, EventListener, ResultCallback
{
  private LogSink logger = LoggerFactory.getLogger(getClass());
  /**
   * Static, so every Commendation instance shares it; findViews replaces it with the cells of the
   * current layout, and every other method reads it.
   */
  private static List<CellViewHolder> imageCells = new ArrayList();
  private ArrayList<CommendationCell> hotList;
  private View secondLayout;
  private Handler uiHandler;
  Context context;
  UserManager userService;
  private HttpRequestManager fileService;
  private EventBus eventService;
  MainTab mainTab;
  SharedPreferences preferences;
  CommendationBase adRequester;
  private ImageLoader imageLoader;
  private DrawableLoader layoutHelper;
  private int screenWidth;
  private int screenHeight;
  private int smallPicWidth;
  private int smallPicHeight;
  private int bigPicWidth;
  private int bigPicHeight;
  private View popupView;
  PopupWindow popupWindow;
  View.OnClickListener itemClickListener;
  private DialogWaiting waitingDialog;

  public Commendation()
  {
    this.hotList = new ArrayList();

    this.uiHandler = new CommendationHandler(this);

    this.itemClickListener = new CommendationClickListener(this);
  }

  /**
   * Tags the photo with its item and loads the image, then picks a type icon from dateType: 202,
   * 203, 205 and 207 each have one, and any other value keeps the empty icon that resetCells left.
   */
  private void bindCell(CellViewHolder cell, CommendationItem hot)
  {
    cell.photo.setTag(hot);
    this.imageLoader.setDefaultImage(0);
    this.imageLoader.loadImage(cell.photo, hot.imageUrl);
    if ("202".equals(hot.dateType)) {
      cell.dateTypeIcon
        .setBackgroundResource(R.drawable.icon_type_eat);
    } else if ("203".equals(hot.dateType)) {
      cell.dateTypeIcon
        .setBackgroundResource(R.drawable.icon_type_movie);
    } else if ("205".equals(hot.dateType)) {
      cell.dateTypeIcon
        .setBackgroundResource(R.drawable.icon_type_coffie);
    } else if ("207".equals(hot.dateType))
      cell.dateTypeIcon
        .setBackgroundResource(R.drawable.icon_type_gift);
  }

  /**
   * Cells 0 and 9 take the big size, twice the small one in each direction, and every other index
   * the small size; it must run after onCreate has computed the sizes.
   */
  private void layoutCells()
  {
    for (int i = 0; i < imageCells.size(); i++) {
      CellViewHolder cell = imageCells.get(i);
      if ((i != 0) && (i != 9))
      {
        cell.layout.setLayoutParams(new LinearLayout.LayoutParams(this.smallPicWidth, this.smallPicHeight));
      }
      else {
        cell.layout.setLayoutParams(new LinearLayout.LayoutParams(this.bigPicWidth, this.bigPicHeight));
      }
    }
  }

  /**
   * Puts the placeholder color behind each photo and removes its type icon, so a cell with no ad
   * in the next reply shows no old icon.
   */
  private void resetCells()
  {
    for (int i = 0; i < imageCells.size(); i++) {
      CellViewHolder cell = imageCells.get(i);
      cell.photo.setBackgroundColor(getResources().getColor(R.color.img_commendation));
      cell.dateTypeIcon.setBackgroundDrawable(null);
    }
  }

  /**
   * Creates the dialog on first use if onCreate has not already done so.
   */
  private void showWaiting() {
    if (this.waitingDialog == null)
      this.waitingDialog = new DialogWaiting(this.context, R.style.DialogWaiting);
    this.waitingDialog.show();
  }

  final void dismissWaiting()
  {
    if ((this.waitingDialog != null) && (this.waitingDialog.isShowing()))
      this.waitingDialog.dismiss();
  }

  /**
   * Returns null when status is not 1 or the text is not valid JSON. Otherwise it returns one item
   * per entry of ads, and a JSONException partway through returns only the items parsed so far.
   */
  protected List<CommendationItem> parseAdData(String json)
  {
    List ad_showlist = null;
    try {
      JSONObject root = new JSONObject(json);
      int status = root.getInt("status");
      if (status == 1) {
        ad_showlist = new ArrayList();
        JSONArray jsonArray = root.getJSONArray("ads");
        for (int i = 0; i < jsonArray.length(); ++i) {
          JSONObject ad = jsonArray.getJSONObject(i);
          CommendationItem ad_list = new CommendationItem();
          ad_list.seat = JsonUtils.getInt(ad, "seat");
          ad_list.locationName = JsonUtils.getString(ad, "location_name");
          JSONArray jsonArray_ = ad.getJSONArray("adlist");
          // Every adlist entry writes into the same item, so only the last entry's values remain
          // for each ad.
          for (int j = 0; j < jsonArray_.length(); ++j) {
            JSONObject branch = jsonArray_.getJSONObject(j);
            ad_list.actionType = JsonUtils.getString(branch, "actionType");
            ad_list.showType = JsonUtils.getString(branch, "showType");
            ad_list.adId = JsonUtils.getString(branch, "ad_id");
            ad_list.imageUrl = JsonUtils.getString(branch, "imageUrl");
            ad_list.dateType = JsonUtils.getString(branch, "datetype");
            String target = JsonUtils.getString(branch, "target");
            // For actionType www the target is the url itself. Otherwise it is an &-separated
            // string read by position: part 1 is the type, part 2 the id, and then either nick and
            // sex for user or storeId for active. E.g. x&t=user&id=7&nick=n&sex=1 gives targetType
            // user and targetId 7.
            if ("www".equals(ad_list.actionType))
            {
              ad_list.url = target;
            } else {
              String[] targets = target.split("\\&");
              ad_list.targetType = targets[1].split("=")[1];
              ad_list.targetId = targets[2].split("=")[1];
              if ("user".equals(ad_list.targetType)) {
                ad_list.nick = targets[3].split("=")[1];
                ad_list.sex = targets[4].split("=")[1];
              } else if ("active".equals(ad_list.targetType)) {
                ad_list.storeId = targets[3].split("=")[1];
              }
            }
          }
          ad_showlist.add(ad_list);
        }
      }
    }
    catch (JSONException e)
    {
      this.logger.error("parse ad hot data ", e);
    }

    return ad_showlist;
  }

  protected void findViews()
  {
    // Replaces the shared static list, so it must run before bindClickListeners, layoutCells and
    // any binding.
    imageCells = CommendationViewFactory.createCellViews(findViewById(R.id.layout_commendation_img));
    this.secondLayout = findViewById(R.id.img_layout_2);
  }

  @Override
  public void onEvent(Object sender, String name)
  {
    // Only posts -1, so the handler created with the activity closes the waiting dialog.
    if (name.equals("com.cyvaza.date.http.ConnectionError"))
      this.uiHandler.sendEmptyMessage(-1);
  }

  protected void bindAdList(List<CommendationItem> ad_list) {
    try {
      for (CommendationItem ad : ad_list)
      {
        // Seats are 1-based in the data: seat 1 binds cell 0 and seat 13 binds cell 12; the first
        // out-of-range seat ends the loop.
        int seat = ad.seat - 1;
        // a seat outside the grid stops binding the remaining ads
        if ((seat > 12) || (seat < 0)) {
          return;
        }
        bindCell(imageCells.get(seat), ad);
      }
    }
    catch (Exception e) {
      // An exception from any item stops binding the remaining ads and is only logged.
      this.logger.error("commendation update view is error : ", e);
    }
  }

  protected void bindClickListeners()
  {
    for (int i = 0; i < imageCells.size(); ++i) {
      CellViewHolder cell = imageCells.get(i);
      cell.photo.setOnClickListener(this.itemClickListener);
    }
    // The second layout shares the same listener as the photo cells.
    this.secondLayout.setOnClickListener(this.itemClickListener);
  }

  protected void initPopupWindow() {
    this.popupView = View.inflate(this.context, R.layout.layout_popwindow, null);
    // Only the first call creates the window and wires the register and login buttons.
    if (this.popupWindow == null) {
      this.popupWindow = new PopupWindow(this.popupView, -1, -2);
      ((LinearLayout)this.popupView.findViewById(R.id.button_register)).setOnClickListener(new RegisterClickListener(this));
      ((LinearLayout)this.popupView.findViewById(R.id.button_login)).setOnClickListener(new LoginClickListener(this));
    }
    this.popupWindow
      .setAnimationStyle(R.style.PopupAnimation);
    // The empty background together with outside-touchable lets a touch outside the popup dismiss
    // it.
    this.popupWindow
      .setBackgroundDrawable(new BitmapDrawable());
    this.popupWindow.setFocusable(true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setTouchable(true);
    if (this.popupWindow.isShowing())
      this.popupWindow.dismiss();
  }

  public void refreshData()
  {
    // The cells are cleared and the dialog shown before the request; the dialog stays up until
    // CommendationHandler receives message 11 or -1.
    resetCells();
    showWaiting();

    this.adRequester.loadHotRecommend();
  }

  @Override
  public void onClick(View v)
  {
    v.getId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_commendation);

    // The activity must be hosted by MainTab, because the parent serves both as context and as the
    // tab host whose bottom bar height is read below.
    this.context = getParent();
    this.mainTab = ((MainTab)getParent());
    this.userService = ServiceManager.getInstance(this.context).getAccountManager();
    this.fileService = ServiceManager.getInstance(this.context).getFileStorage();
    this.eventService = ServiceManager.getInstance(this.context).getErrorReporter();
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    this.adRequester = new CommendationBase(this.context);

    this.imageLoader = new ImageLoader(this.context);
    this.imageLoader.setResources(this.context.getResources());
    this.layoutHelper = new DrawableLoader(this.context);

    findViews();
    bindClickListeners();
    initPopupWindow();
    int tabHeight = this.mainTab
      .findViewById(R.id.main_tab_bottom)
      .getLayoutParams().height;
    // 30 pixels is used when the platform's internal status_bar_height dimension cannot be read by
    // reflection; any failure there is ignored.
    int statusBarHeight = 30;
    try {
      Class c = Class.forName("com.android.internal.R$dimen");
      Object o = c.newInstance();
      Field field = c.getField("status_bar_height");
      int x = Integer.parseInt(field.get(o).toString());
      statusBarHeight = getResources().getDimensionPixelSize(
        x);
    } catch (Exception e) {
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    this.screenHeight = metrics.heightPixels;
    this.screenWidth = metrics.widthPixels;
    // The height left after the tab bar and status bar is split into five rows and the width into
    // four columns. E.g. 1280 high with a 100 tab and a 50 status bar gives rows of 226, and on a
    // 720-wide screen small cells of 180 by 226 and big ones of 360 by 452.
    this.smallPicHeight = (this.screenHeight - (tabHeight + statusBarHeight)) / 5;

    this.smallPicWidth = this.screenWidth / 4;
    this.bigPicHeight = (2 * this.smallPicHeight);
    this.bigPicWidth = (2 * this.smallPicWidth);
    layoutCells();

    // Set before refreshData starts the first request.
    this.adRequester.setHandler(this.uiHandler);

    this.waitingDialog = new DialogWaiting(this.context, R.style.DialogWaiting);
    refreshData();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.imageLoader.clear();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // The dialog is closed and the error listener removed here, mirroring onResume, so no event
    // reaches a paused screen.
    dismissWaiting();

    this.eventService.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    this.imageLoader.pause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onCreate, so these values overwrite the sizes just computed, while the cells keep
    // the layout params onCreate already applied.
    this.screenWidth = savedInstanceState.getInt("screenWidth");
    this.screenHeight = savedInstanceState.getInt("screenHeight");
    this.smallPicWidth = savedInstanceState.getInt("smallPicWidth");
    this.smallPicHeight = savedInstanceState.getInt("smallPicHeight");
    this.bigPicWidth = savedInstanceState.getInt("bigPicWidth");
    this.bigPicHeight = savedInstanceState.getInt("bigPicHeight");

    this.hotList = savedInstanceState.getParcelableArrayList("hotList");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Paired with the removal in onPause.
    this.eventService.addListener(this, "com.cyvaza.date.http.ConnectionError");

    this.imageLoader.resume();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("screenWidth", this.screenWidth);
    savedInstanceState.putInt("screenHeight", this.screenHeight);
    savedInstanceState.putInt("smallPicWidth", this.smallPicWidth);
    savedInstanceState.putInt("smallPicHeight", this.smallPicHeight);
    savedInstanceState.putInt("bigPicWidth", this.bigPicWidth);
    savedInstanceState.putInt("bigPicHeight", this.bigPicHeight);

    savedInstanceState.putParcelableArrayList("hotList", this.hotList);
  }
}

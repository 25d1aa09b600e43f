/*
 * Lists the people who answered a date, or a gift activity, and lets the owner choose whom to go
 * with. The "from" extra picks the mode. "DateDetail" uses a DateDetailInfo payload with
 * DateRequester; any other value uses a GiftDetailVo payload with GiftRequestManager. The mode is
 * checked again in initView and onItemClick, and those checks must stay in step with onCreate.
 * Both request helpers share one handler, and the handle* methods read the server's JSON replies.
 * Each success shows a toast, sets result 3010 and finishes.
 */
package com.cyvaza.date.activity.date.release;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.gift.GiftDetailVo;
import com.cyvaza.date.activity.date.gift.GiftRequestManager;
import com.cyvaza.date.activity.date.gift.RespondedGiftAdapter;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogDoubleButton;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DateResponder extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private Context context;
  
  private UserManager userInfoHolder;
  
  private View backButton;
  
  private GridView gridView;
  
  private RespondedGridAdapter dateAdapter;
  
  private TextView titleView;
  
  /**
   * Holds the "from" extra. "DateDetail" selects date mode; any other value, including null,
   * selects gift mode.
   */
  private String source;
  
  /**
   * Date payload, read from the application in date mode; it stays null in gift mode.
   */
  private DateDetailInfo detailInfo;
  
  /**
   * 底部的多选确认区域。
   * */
  View bottomSelectView;
  
  /**
   * 约会相关的请求。
   * */
  DateRequester dateResponseHelper;
  
  /**
   * Its label shows the selection count, and updateSelection rewrites it on every change.
   */
  private Button confirmButton;
  
  private AlertDialog confirmDialog;
  
  /**
   * 当前操作的回赠信息。
   * */
  DateDetailInfo selectedDateInfo;
  
  /**
   * 当前是否支持选择多个。
   * */
  boolean multiSelectMode = false;
  
  /**
   * 当前操作的礼物回赠信息。
   * */
  GiftDetailVo selectedGift;
  
  /**
   * 约会的 mid。
   * */
  String meetId;
  
  /**
   * Gift payload, read only in gift mode; onDestroy relies on it being null in date mode.
   */
  private GiftDetailVo giftDetail;
  
  /**
   * 当前礼物列表的回赠适配器。
   * */
  RespondedGiftAdapter giftAdapter;
  
  private GiftRequestManager giftResponseHelper;
  
  /**
   * Activity id sent along with the multi-receiver request in submitMultipleGifts.
   */
  private String activeId;
  
  /**
   * 当前操作的giftId。
   * */
  private String giftId;
  
  /**
   * 当前选择的用户 uid 列表。
   * */
  private List<String> selectedIds = new ArrayList<String>();
  
  /**
   * 当前活动动态的回赠总数。
   * */
  private int itemCount = 0;
  
  private boolean canMultiGift = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    context = this;
    ActivityStack.push(this);
    setContentView(R.layout.activity_date_responder);
    
    userInfoHolder = ServiceManager.getInstance(context).getAccountManager();
    
    Intent intent = getIntent();
    source = intent.getStringExtra("from");
    // The payload comes from the application, not from the intent. It must hold an object of the
    // type that matches this mode before the screen starts, or the cast or getResponders fails
    // here.
    if ("DateDetail".equals(source))
    {
      meetId = intent.getStringExtra("mid");
      
      detailInfo = (DateDetailInfo) QDateApplication.getInstance().getPayload();
      // The count feeds the title and the single-responder shortcut in onDeliver.
      itemCount = detailInfo.getResponders().size();
      
      dateResponseHelper = new DateRequester(context);
      // handler is a field initializer, so it already exists by the time onCreate runs.
      dateResponseHelper.setHandler(handler);
      dateResponseHelper.setActivity(this);
    }
    else
    {
      
      activeId = intent.getStringExtra("activeId");
      // The extra key is spelled canMutiGift, and a caller must use that exact key.
      canMultiGift = intent.getBooleanExtra("canMutiGift", false);
      giftId = intent.getStringExtra("giftId");
      giftDetail = (GiftDetailVo) QDateApplication.getInstance().getPayload();
      itemCount = giftDetail.getResponders().size();
      
      giftResponseHelper = new GiftRequestManager(context);
      giftResponseHelper.setHandler(handler);
      giftResponseHelper.setActivity(this);
    }
    
    // Views must be found before initListener attaches listeners to them.
    initView();
    initListener();
  }
  
  @Override
  protected void initView()
  {
    backButton = findViewById(R.id.rl_btn_back);
    titleView = (TextView) findViewById(R.id.text_title);
    
    // For example, 3 responders puts 3 into the date_detail_repond format for the title.
    String title = String.format(getString(R.string.date_detail_repond), itemCount);
    titleView.setText(title);
    
    gridView = (GridView) findViewById(R.id.gv_date_responder);
    
    bottomSelectView = findViewById(R.id.rl_bottom_select_more);
    confirmButton = (Button) findViewById(R.id.btn_select_confirm);
    
    if ("DateDetail".equals(source))
    {
      
      dateAdapter = new RespondedGridAdapter(context);
      dateAdapter.setListener(new DateItemClickListener());
      gridView.setAdapter(dateAdapter);
      
      logger.debug("detailInfo ======================== " + detailInfo);
      // The adapter gets the same list object as the payload, so positions in onItemClick line up
      // with it.
      dateAdapter.setItems(detailInfo.getResponders());
      dateAdapter.setCurrentUserId(detailInfo.uid);
      dateAdapter.notifyDataSetChanged();
    }
    else
    {
      
      giftAdapter = new RespondedGiftAdapter(this);
      giftAdapter.setActionListener(new GiftActionListener());
      gridView.setAdapter(giftAdapter);
      
      giftAdapter.setItems(giftDetail.getResponders());
      // Selectability comes from the payload's canMutiGift flag, not from the intent extra read in
      // onCreate.
      giftAdapter.setSelectable(giftDetail.canMutiGift);
      giftAdapter.setJoinable(giftDetail.canJoin);
      giftAdapter.setStage(giftDetail.giftType);
      giftAdapter.setOwnerId(giftDetail.uid);
      giftAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  protected void initListener()
  {
    backButton.setOnClickListener(this);
    
    gridView.setOnItemClickListener(this);
    
    confirmButton.setOnClickListener(this);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
      // 9006 is the pay screen that handlePayResponse opens. Success is read from the paySuc
      // extra, not from resultCode, and a missing intent counts as failure.
      case 9006:
        if (data != null && data.getBooleanExtra("paySuc", false))
        {
          ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, getString(R.string.toast_date_ta_succuss));
          setResult(3010);
          finish();
        }
        else
        {
          ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, getString(R.string.pay_result_fail));
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.rl_btn_back:
        finish();
        break;
      
      case R.id.btn_select_confirm:// 选好了：多选以及单选。
        // Confirm needs at least one uid. Multi mode sends every selected uid; single mode sends
        // selectedGift.
        if (selectedIds.size() <= 0)
        {
          Toast.makeText(context, "请选择一个姑娘", Toast.LENGTH_SHORT).show();
        }
        else
        {
          if (multiSelectMode)
          {
            submitMultipleGifts();
          }
          else
          {
            submitSingleGift();
          }
        }
        break;
      
      default:
        break;
    }
  }
  
  /**
   * 对不同回赠方式的符合条件的情况进行处理。
   * */
  private Handler handler = new ResponderHandler(this);
  
  /**
   * 跳转到用户资料页，判断当前是礼物还是约会。
   * */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // position indexes the date adapter's list in date mode and the gift payload list in gift
    // mode. Both are the same responders lists that initView handed to the adapters.
    if ("DateDetail".equals(source))
    {
      DateDetailInfo item = dateAdapter.getItems().get(position);
      
      String selfId = userInfoHolder.getCurrentUser().userId;
      // Tapping your own tile dispatches the own-profile event instead of opening OtherMain.
      if (item.uid.equals(selfId))
      {
        ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "foward_my_owner_profile");
      }
      else
      {
        Intent intent = new Intent(context, OtherMain.class);
        intent.putExtra("isOwner", false);
        intent.putExtra("uid", item.uid);
        intent.putExtra("sex", item.sex);
        intent.putExtra("nick", item.nickName);
        startActivity(intent);
      }
    }
    else
    {
      GiftDetailVo item = giftDetail.getResponders().get(position);
      String selfId = userInfoHolder.getCurrentUser().userId;
      if (item.uid.equals(selfId))
      {
        // 跳转到个人资料页面
        ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "foward_my_owner_profile");
      }
      else
      {
        Intent intent = new Intent(context, OtherMain.class);
        intent.putExtra("uid", item.uid);
        intent.putExtra("nick", item.nickName);
        intent.putExtra("sex", item.sex);
        intent.putExtra("isOwner", false);
        
        // Only responders with replyStatus 0 open the profile for result (1001) with the
        // isFromGiftResponser flag.
        if (item.replyStatus == 0)
        {
          /**
           * 是否是从选择回赠姑娘入口进入。true：是， false:否。
           * */
          intent.putExtra("isFromGiftResponser", true);
          startActivityForResult(intent, 1001);
        }
        else
        {
          startActivity(intent);
        }
      }
    }
  }
  
  /**
   * 更新当前的选择人数。
   * */
  void updateSelection(String uid, boolean isSelected)
  {
    // Adding does not check for duplicates, and removing drops only the first match, so each uid
    // should be reported selected once.
    if (isSelected)
    {
      selectedIds.add(uid);
    }
    else
    {
      selectedIds.remove(uid);
    }
    // For example, two selected uids put 2 into the text_select_more_confirm format on the confirm
    // button.
    String msg = String.format(context.getString(R.string.text_select_more_confirm), selectedIds.size());
    confirmButton.setText(msg);
  }
  
  /**
   * 处理选择接收人的返回结果。
   * */
  void handleGiftResponse(String message)
  {
    JSONObject json;
    try
    {
      json = new JSONObject(message);
      // Only status 1 counts as success. Any other status, or no status at all, shows
      // statusDetail, and a parse error is only logged.
      if (json.has("status") && json.getInt("status") == 1)
      {
        ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, getString(R.string.toast_date_ta_succuss));
        setResult(3010);
        finish();
      }
      else
      {
        ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(json, "statusDetail"));
      }
    }
    catch (JSONException e)
    {
      logger.error("parse select receiver error : ", e);
    }
    
  }
  
  /**
   * 处理回应约会的返回结果。
   * */
  void handleDateResponse(String message)
  {
    JSONObject json;
    try
    {
      json = new JSONObject(message);
      // A reply with no status field shows nothing.
      if (json.has("status"))
      {
        int status = json.getInt("status");
        String blackListNickName = JsonUtils.getString(json, "blackListNickName");
        // 1 is success and 40 means the date has expired. 121 and 122 both pass blackListNickName
        // to showTip, as types 1 and 2. Every other status shows statusDetail.
        if (status == 1)// 约会结果
        {
          ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, getString(R.string.toast_repond_meeting_success));
          setResult(3010);
          finish();
        }
        else if (status == 40)
        {
          ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error, getString(R.string.toast_current_date_haved_dead));
        }
        else if (status == 121)
        {
          showTip(1, blackListNickName);
        }
        else if (status == 122)
        {
          showTip(2, blackListNickName);
        }
        else
        {
          ToastUtils.showWithIcon(context, R.drawable.icon_tip_server_error, JsonUtils.getString(json, "statusDetail"));
        }
      }
    }
    catch (JSONException e)
    {
      logger.error("parse meeting person error : ", e);
    }
  }
  
  final void handlePayResponse(String message)
  {
    try
    {
      JSONObject json = new JSONObject(message);
      if (json.has("status"))
      {
        int status = json.getInt("status");
        // getString throws if statusDetail is absent. The catch then only logs it, so nothing is
        // shown, even for status 1.
        String statusDetail = json.getString("statusDetail");
        
        // Statuses 1, 18 and 19 go on to the payment path. 114 is a plain toast, and every other
        // status is a toast with an icon.
        if (status != 1 && status != 18 && status != 19)
        {
          if (status == 12)
          {
            ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
          }
          else if (status == 114)
          {
            ToastUtils.show(context, statusDetail);
          }
          else
          {
            ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
          }
        }
        else
        {
          String payMoney = JsonUtils.getString(json, "payMoney");
          String dateId = JsonUtils.getString(json, "dateId");
          String orderId = JsonUtils.getString(json, "orderId");
          boolean needPay = JsonUtils.getBoolean(json, "needPay");
          
          // The pay screen opens only when needPay is true, and its result comes back as 9006 in
          // onActivityResult.
          if (needPay)
          {// 需要发起支付
            Intent intent = new Intent(context, PayDateWeb.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("manyOrderPay", true);
            startActivityForResult(intent, 9006);
          }
        }
      }
    }
    catch (JSONException e)
    {
      logger.error("parseJsonResult error : ", e);
    }
  }
  
  final void submitSingleGift()
  {
    // 205 is the waiting dialog from onCreateDialog. selectedGift must already be set, which
    // onDeliver does, and giftResponseHelper exists only in gift mode.
    showDialog(205);
    
    giftResponseHelper.setReceiverUid(selectedGift.uid);
    giftResponseHelper.setGiftId(giftId);
    giftResponseHelper.requestSelectReceiver();
  }
  
  private void submitMultipleGifts()
  {
    showDialog(205);
    
    // Sends every uid in selectedIds in a single request, together with activeId and giftId.
    giftResponseHelper.requestCreateDate(activeId, selectedIds, giftId);
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    
      case 205:
        return new DialogWaiting(context, R.style.DialogWaiting);
      case 221:
        // onRefuseClick sets selectedDateInfo before showing 221, and a null nickname becomes an
        // empty string in the message.
        String nick = selectedDateInfo.nickName != null ? selectedDateInfo.nickName : "";
        String message = String.format(getString(R.string.dialog_text_confirm_date_ta), nick);
        confirmDialog = new AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(R.string.dialog_button_date_ta, new ResponderRetryListener(this))
            .setNegativeButton(R.string.text_dialog_think, null).create();
        return confirmDialog;
      
      case 238:
        // onDeliver sets selectedGift before dialog 238 is shown, and a null nickname becomes an
        // empty string.
        nick = selectedGift.nickName != null ? selectedGift.nickName : "";
        message = String.format(getString(R.string.dialog_text_confirm_select_more), nick);
        
        DialogDoubleButton dialog = new DialogDoubleButton(context);
        dialog.setMessage(message);
        dialog.setButtonContent(R.string.dialog_date_select_one, R.string.dialog_date_select_more);
        dialog.setDialogOnClicListener(new ResponderDialogListener(this));
        
        return dialog;
    }
    return super.onCreateDialog(id);
  }
  
  class GiftActionListener implements RespondedGiftAdapter.ActionListener
  {
    @Override
    public void onChat(GiftDetailVo item)
    {
      Intent chat = new Intent(context, Chat.class);
      chat.putExtra("uid", item.uid);
      chat.putExtra("sex", item.sex);
      chat.putExtra("nickName", item.nickName);
      startActivity(chat);
    }
    
    @Override
    public void onDeliver(GiftDetailVo item, boolean isSelectable)
    {
      // Stored so that submitSingleGift and dialog 238 both act on this responder.
      selectedGift = item;
      if (itemCount == 1)// 只剩一个的时候，直接就是姑娘就是他了
      {
        submitSingleGift();
      }
      else
      {
        if (multiSelectMode)
        {
          // isSelectable is the responder's new selection state, so it decides whether the uid is
          // added or removed.
          updateSelection(item.uid, isSelectable);
        }
        else
        {
          // Built anew each time, so the message names this responder.
          removeDialog(238);
          showDialog(238);
        }
      }
    }
    
  }
  
  class DateItemClickListener implements RespondedGridAdapter.RespondedGridListener
  {
    @Override
    public void onHeaderClick(DateDetailInfo item)
    {
      // Same profile routing as onItemClick in date mode, but started from the avatar inside a
      // grid item.
      if (item.uid.equals(userInfoHolder.getCurrentUser().userId))
      {
        ServiceManager.getInstance(context).getErrorReporter().dispatch(this, "foward_my_owner_profile");
      }
      else
      {
        Intent intent = new Intent(context, OtherMain.class);
        intent.putExtra("isOwner", false);
        intent.putExtra("uid", item.uid);
        intent.putExtra("sex", item.sex);
        intent.putExtra("nick", item.nickName);
        startActivity(intent);
      }
    }
    
    @Override
    public void onRefuseClick(DateDetailInfo item)
    {
      // Stored so that dialog 221 can name this responder in its confirmation text.
      selectedDateInfo = item;
      // Built anew each time, so the message names this responder.
      removeDialog(221);
      showDialog(221);
    }
    
    @Override
    public void onOperateClick(DateDetailInfo item)
    {
      Intent chat = new Intent(context, Chat.class);
      chat.putExtra("uid", item.uid);
      chat.putExtra("sex", item.sex);
      chat.putExtra("nickName", item.nickName);
      startActivity(chat);
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Clears the selected flag on every responder in the gift payload, which came from the
    // application rather than this screen. In date mode giftDetail is null and the loop is
    // skipped.
    if (giftDetail != null)
    {
      for (GiftDetailVo vo : giftDetail.getResponders())
      {
        if (vo.selected)
        {
          vo.selected = false;
        }
      }
    }
    
  }
}

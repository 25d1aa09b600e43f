/*
 * Backs a list with either the user's own dates or, when dateType is "3", the finished dates with
 * their reviews; getCount, getItem, createItemView and bindView all branch on that same string.
 * getView reuses a recycled row when it gets one and otherwise builds a row whose tag holds the
 * matching view holder, then fills it from the bean at that position. Finished rows get fresh
 * click listeners on every bind, and those listeners reach back into the adapter's package-private
 * context, dialogs, preferences, positionListener and currentPosition. The two dialogs and the
 * position listener come in through setters and must be set before the related buttons are
 * clicked.
 */
package com.cyvaza.date.ownerdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.DateRespondBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.dialog.AddEvaluateDialog;
import com.cyvaza.date.widget.dialog.DeleteEvaluationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的约会适配器+已完结列表适配器
 */
public class OwnerDateAdapter extends BaseAdapter {
  // 约会列表数据
  private List<OwnerDateBean> ownerDates = new ArrayList<OwnerDateBean>();
  // 已完成列表数据
  private List<DateFinishBean> finishDates = new ArrayList<DateFinishBean>();

  /**
   * Row of the last add-review or delete click. AddEvaluateClickListener and DeleteClickListener
   * write it, and getCurrentPosition reads it back.
   */
  int currentPosition;
  public int getCurrentPosition() {
    return currentPosition;
  }
  
  public void setPositionListener(PositionListener positionListener) {
    this.positionListener = positionListener;
  }

  /**
   * Called by DeleteClickListener with the row position when the no-tip preference is on. It may
   * be null, and then that click has no effect.
   */
  PositionListener positionListener;

  Context context;
  private ImageLoader imageLoader;

  /**
   * Read once in the constructor; its userId keeps the current user out of the avatar row.
   */
  private UserInfo userInfo;

  /**
   * 约会类型（"3"：已完成列表）
   */
  private String dateType;

  /**
   * 是否是可评价的
   */
  private boolean evaluable;

  /**
   * Must be set before rows are created. A recycled row's holder class follows the dateType it was
   * built under, so changing the type while rows exist makes the holder cast in bindView fail.
   */
  public void setDateType(String type) {
    this.dateType = type;
  }

  /**
   * For finished rows, chooses between the review operation bar with its buttons and plain review
   * text.
   */
  public void setEvaluable(boolean boolea) {
    this.evaluable = boolea;
  }

  public void setEvaluableChanged(boolean changed) {
  }

  // 删除评价对话框
  DeleteEvaluationDialog deleteEvaluationDialog;

  public void setDeleteEvaluationDialog(DeleteEvaluationDialog deleteEvaluationDialog) {
    this.deleteEvaluationDialog = deleteEvaluationDialog;
  }

  // 添加评价对话框
  AddEvaluateDialog addEvaluateDialog;

  public void setAddEvaluateDialog(AddEvaluateDialog addEvaluateDialog) {
    this.addEvaluateDialog = addEvaluateDialog;
  }
  
  SharedPreferences preferences;

  public OwnerDateAdapter(Context context) {
    this.context = context;
    imageLoader = new ImageLoader(context);
    // Default shared preferences, read by DeleteClickListener for the "dateEvaluate_no_tip" flag.
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    userInfo = ServiceManager.getInstance(context).getAccountManager().getUserInfo();
  }

  /**
   * View references for a date row, kept in the row's tag so bindView skips findViewById.
   */
  static class OwnerViewHolder {
    // 预约人的头像
    List<ImageView> participantImages;
    // 商品图片
    ImageView goodsImage;
    // 商品名
    TextView goodsNameText;
    // 商品价格
    TextView priceText;
    // 剩余时间
    TextView endTimeText;
    // 预约人数
    TextView peopleNumberText;
    // 头像栏
    LinearLayout headLayout;

  }

  static class FinishViewHolder {
    // 评价内容
    TextView contentText;
    // 评价时间
    TextView timeText;
    // 级别
    TextView levelText;
    // 商品名字
    TextView goodsNameText;
    // 价格
    TextView priceText;
    // 商品图片
    ImageView goodsImage;
    // 删除按钮
    Button deleteButton;
    // 约会详情按钮
    Button detailButton;
    // 添加评价按钮
    Button addEvaluateButton;
    // 查看评论按钮
    Button lookEvaluateButton;
    // 商品详情
    RelativeLayout goodsDetailLayout;
    // 级别信息
    RelativeLayout levelLayout;
    // 操作栏
    RelativeLayout operationLayout;

  }

  /**
   * Inflates the layout that matches dateType and stores its holder as the view's tag. Rows are
   * inflated with no parent, which is why the lint warning is suppressed.
   */
  @SuppressLint("InflateParams")
  private View createItemView() {
    View view = null;
    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if ("3".equals(dateType)) {
      // 创建已完结列表
      FinishViewHolder holder = new FinishViewHolder();
      view = layoutInflater.inflate(R.layout.item_owner_date_finish, null);
      holder.contentText = (TextView) view.findViewById(R.id.date_finish_tv_content);
      holder.timeText = (TextView) view.findViewById(R.id.date_finish_tv_time);
      holder.levelText = (TextView) view.findViewById(R.id.date_finish_tv_level);
      holder.goodsNameText = (TextView) view.findViewById(R.id.date_finish_tv_goods_name);
      holder.priceText = (TextView) view.findViewById(R.id.date_finish_tv_goods_price);
      holder.goodsImage = (ImageView) view.findViewById(R.id.date_finish_iv_goods_img);
      holder.deleteButton = (Button) view.findViewById(R.id.date_finish_btn_delete);
      holder.detailButton = (Button) view.findViewById(R.id.date_finish_btn_date_detail);
      holder.addEvaluateButton = (Button) view.findViewById(R.id.date_finish_btn_add_evaluate);
      holder.lookEvaluateButton = (Button) view.findViewById(R.id.date_finish_btn_look_evaluate);
      holder.goodsDetailLayout = (RelativeLayout) view.findViewById(R.id.date_finish_rl_good_detail);
      holder.levelLayout = (RelativeLayout) view.findViewById(R.id.date_finish_rl_level_information);
      holder.operationLayout = (RelativeLayout) view.findViewById(R.id.date_finish_rl_operation);
      view.setTag(holder);
    } else {
      // 创建其他列表
      OwnerViewHolder holder = new OwnerViewHolder();
      view = layoutInflater.inflate(R.layout.item_owner_date, null);
      // The two slots go in list order, so index 0 and index 1 match the first and second avatar
      // in bindView.
      holder.participantImages = new ArrayList<ImageView>();
      holder.goodsImage = (ImageView) view.findViewById(R.id.img_commodity);
      // 预约人头像，最多显示2个
      ImageView imgHead = (ImageView) view.findViewById(R.id.iv_first_participant);
      ImageView imgHead2 = (ImageView) view.findViewById(R.id.iv_second_participant);

      holder.participantImages.add(imgHead);
      holder.participantImages.add(imgHead2);

      holder.goodsNameText = (TextView) view.findViewById(R.id.tv_commodity_name);
      holder.priceText = (TextView) view.findViewById(R.id.tv_commodity_price);

      holder.headLayout = (LinearLayout) view.findViewById(R.id.ll_img_head);
      holder.endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
      holder.peopleNumberText = (TextView) view.findViewById(R.id.tv_people_number);
      view.setTag(holder);
    }
    return view;
  }

  /**
   * Sets visibility and text explicitly in each branch, because a recycled row still shows
   * whatever the previous position left in it.
   */
  private void bindView(View view, int position) {
    if ("3".equals(dateType)) {
      // 绑定已完结数据
      final DateFinishBean bean = finishDates.get(position);
      // The click listeners below are created on every bind, so they hold this bean and position
      // rather than those of the row's earlier use.
      FinishViewHolder holder = (FinishViewHolder) view.getTag();
      // 商品点击详情
      holder.goodsDetailLayout.setOnClickListener(new GoodsDetailClickListener(OwnerDateAdapter.this, bean));
      if (evaluable) {
        //可评价的
        // 添加评价
        holder.addEvaluateButton.setOnClickListener(new AddEvaluateClickListener(OwnerDateAdapter.this, position, bean));
        // 删除
        holder.deleteButton.setOnClickListener(new DeleteClickListener(OwnerDateAdapter.this, position));
        // 详情
        holder.detailButton.setOnClickListener(new DateDetailClickListener(OwnerDateAdapter.this, bean));
        // 显示评论
        holder.lookEvaluateButton.setOnClickListener(new EvaluationDetailClickListener(OwnerDateAdapter.this, bean));
        // When isiHasReview is true, the view-review button replaces the add-review button;
        // otherwise the reverse.
        if (bean.isiHasReview()) {
          holder.lookEvaluateButton.setVisibility(View.VISIBLE);
          holder.addEvaluateButton.setVisibility(View.GONE);
        } else {
          holder.lookEvaluateButton.setVisibility(View.GONE);
          holder.addEvaluateButton.setVisibility(View.VISIBLE);
        }
        holder.deleteButton.setVisibility(View.VISIBLE);
        // A deleted review greys the delete button and makes it unclickable, while the level row
        // shows the deleted-review text.
        if (bean.isReviewIsDelete()) {
          holder.deleteButton.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
          holder.deleteButton.setClickable(false);
          holder.levelLayout.setVisibility(View.VISIBLE);
          holder.contentText.setText("评价已删除");
          holder.levelText.setText(" ");
  
        } else {
          holder.deleteButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
          holder.deleteButton.setClickable(true);
  
          // Otherwise the review text is chosen in a fixed order: the other side's review first,
          // then the system review, else the not-reviewed text with the delete button hidden but
          // still taking its space.
          if (bean.isOtherHasReview()) {
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.contentText.setText(bean.getReviewContent());
            holder.levelText.setText(bean.getStrReviewLevel());
          } else if (bean.isSystemReview()) {
            // 系统自动评价
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.contentText.setText("系统自动好评");
            holder.levelText.setText("好评");
          } else {
            // 都没有评价
            holder.levelLayout.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.contentText.setText("对方未评价");
            holder.levelText.setText(" ");
  
          }
        }

      } else {
        // 不可评价的
        
        holder.operationLayout.setVisibility(View.GONE);
        // Without evaluation, the operation bar is hidden and the review content and level are
        // shown as given.
        holder.contentText.setText(bean.getReviewContent());
        holder.levelText.setText(bean.getStrReviewLevel());
      }
      // An empty review time shows a single space; any other value goes through
      // DateUtil.getMonthDayTime.
      if (StringUtils.isNotEmpty(bean.getReviewTime())) {
        holder.timeText.setText(DateUtil.getMonthDayTime(bean.getReviewTime()));
      } else {
        holder.timeText.setText(" ");
      }

      // 图片
      imageLoader.displayImage(holder.goodsImage, bean.getGoodsPic());
      // 商品名
      holder.goodsNameText.setText(bean.getGoodsName());
      // 商品价格
      if (bean.getGoodsType().equals("212")) {
        // Reached only for goods type "212". Every other type uses the date_gift_money format, and
        // a null type fails at the equals call above.
        holder.priceText.setText(String.format(context.getString(R.string.date_dianping_goods_money), bean.getGoodsPrice()));
      } else {
        holder.priceText.setText(String.format(context.getString(R.string.date_gift_money),
            bean.getGoodsPrice()));
      }
    } else {
      // 绑定约会列表数据
      OwnerDateBean ownerDate = ownerDates.get(position);
      OwnerViewHolder holder = (OwnerViewHolder) view.getTag();
      // 商品图片
      imageLoader.displayImage(holder.goodsImage, ownerDate.getGoodsPic());
      // Unused slots are cleared first. Fewer than two responders empties slot 1, and no
      // responders also empties slot 0 and hides the avatar row.
      if (ownerDate.getResponsds().size() < 2) {
        holder.participantImages.get(1).setImageDrawable(null);
        if (ownerDate.getResponsds().size() < 1) {
          holder.participantImages.get(0).setImageDrawable(null);
          holder.headLayout.setVisibility(View.GONE);
        } else {
          holder.headLayout.setVisibility(View.VISIBLE);
        }
      } else {
        holder.headLayout.setVisibility(View.VISIBLE);
      }
      // Collects at most two responders other than the current user, in list order; for example,
      // responders [me, A, B, C] give [A, B].
      List<DateRespondBean> followStraHeadIcon = new ArrayList<>();
      int followSize = ownerDate.getResponsds().size();
      for (int i = 0; i < followSize; i++) {
        DateRespondBean dFollowHeadBean = ownerDate.getResponsds().get(i);
        if (!dFollowHeadBean.getUid().equals(userInfo.userId)) {
          if (followStraHeadIcon.size() < 2) {
            followStraHeadIcon.add(dFollowHeadBean);
          }
        }
      }
      boolean isExist = ownerDate.getPubUid().equals(userInfo.userId);
      // If a slot is still free and the publisher is someone else, the publisher fills it, so the
      // list never exceeds the two image slots. For example, no responders and another user as
      // publisher give one avatar, and the loop below then makes the avatar row visible again
      // after it was hidden above.
      if (followStraHeadIcon.size() < 2 && !isExist) {
        // 不足2个头像且发起人不是当前用户时，补上发起人的头像
        DateRespondBean respond = new DateRespondBean();
        respond.setSex(ownerDate.getPubUidSex());
        respond.setAvatar(ownerDate.getPubUidAvatar());
        followStraHeadIcon.add(respond);
      }
      // The count line appears only when there are more than two responders, and it counts all of
      // them, the current user included; four responders show a red 4 through Html.fromHtml.
      if (followSize > 2) {
        //如果人数大于二
        holder.peopleNumberText.setVisibility(View.VISIBLE);
        String targetString = "<font color='#cc0000'>" + followSize + "</font>";

        String peopleNumberInfo = String.format(context.getString(R.string.owner_date_people_number), targetString);
        holder.peopleNumberText.setText(Html.fromHtml(peopleNumberInfo));
      } else {
        holder.peopleNumberText.setVisibility(View.GONE);
      }

      // 显示预约人头像
      for (int i = 0; i < followStraHeadIcon.size(); i++) {
        holder.headLayout.setVisibility(View.VISIBLE);
        // Each slot first gets a placeholder by sex, "1" using the female icon and any other value
        // the male one, before the image loader loads the avatar.
        if ("1".equals(followStraHeadIcon.get(i).getSex())) {
          holder.participantImages.get(i).setImageResource(R.drawable.icon_default_female);
        } else {
          holder.participantImages.get(i).setImageResource(R.drawable.icon_default_male);
        }
        imageLoader.displayImage(holder.participantImages.get(i), followStraHeadIcon.get(i).getAvatar());
      }

      // 显示商品名
      holder.goodsNameText.setText(ownerDate.getGoodsName());
      // 显示价格
      if (ownerDate.getGoodsType() != null) {
        if (ownerDate.getGoodsType().equals("212")) {
          holder.priceText.setText(String.format(context.getString(R.string.date_dianping_goods_money), ownerDate.getDatePrice()));
        } else {
          holder.priceText.setText(context.getString(R.string.rmb_symbol) + ownerDate.getDatePrice());
        }
      } else {
        holder.priceText.setText(context.getString(R.string.rmb_symbol) + ownerDate.getDatePrice());
      }
      // Remaining time is shown only when dateType is "1" or "2".
      if ("2".equals(dateType) || "1".equals(dateType)) {
        // 显示剩余时间
        holder.endTimeText.setVisibility(View.VISIBLE);
        holder.endTimeText.setText(DateUtil.getRemainingTime(context, ownerDate.getDateTime()));
      }
    }
  }

  /**
   * Returns the backing list itself, so edits to it change what the adapter shows.
   */
  public List<OwnerDateBean> getOwnerDates() {
    return ownerDates;
  }

  public List<DateFinishBean> getFinishDates() {
    return finishDates;
  }

  /**
   * 释放资源
   */
  public void release() {
    // Empties and drops the date list, then clears the image loader's memory cache. The finished
    // list is left untouched.
    if (ownerDates != null) {
      ownerDates.clear();
      ownerDates = null;
    }
    imageLoader.getImageLoader().clearMemoryCache();
  }

  @Override
  public int getCount() {
    // Count and items come from the finished list when dateType is "3", and from the date list
    // otherwise.
    if ("3".equals(dateType)) {
      return finishDates.size();
    } else {
      return ownerDates.size();
    }
  }

  @Override
  public Object getItem(int position) {
    if ("3".equals(dateType)) {
      return finishDates.get(position);
    } else {
      return ownerDates.get(position);
    }
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    // A recycled row is reused as it is, and only a null convertView inflates a new one; both
    // paths are then filled by bindView.
    if (convertView == null) {
      view = createItemView();
    } else {
      view = convertView;
    }
    bindView(view, position);
    return view;
  }

  /**
   * Receives the row position of a delete click that skipped the confirmation dialog.
   */
  public interface PositionListener {
    void onPositionClick(int position);
  }
}

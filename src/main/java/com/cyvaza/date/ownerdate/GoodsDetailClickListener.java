/*
 * Opens a goods page from a finished-date row. The goods type picks GiftDetail or
 * BusinessesDetail, and the goods id and store id go along as string extras.
 */
package com.cyvaza.date.ownerdate;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;

/**
 * 已完成列表商品点击事件
 */
class GoodsDetailClickListener implements View.OnClickListener {

  final DateFinishBean finishBean;
  final OwnerDateAdapter adapter;
  

  GoodsDetailClickListener(OwnerDateAdapter adapter, DateFinishBean finishBean) {
    this.finishBean = finishBean;
    this.adapter  = adapter;
  }

  @Override
  public void onClick(View v) {
    // getGoodsType() must not be null, because equals is called on it. Only the exact string "207"
    // takes this branch.
    if (finishBean.getGoodsType().equals("207")) {// 跳转礼物详情
      Intent intent = new Intent(adapter.context, GiftDetail.class);
      intent.putExtra("activeId", String.valueOf(finishBean.getGoodsId()));
      intent.putExtra("storeId", String.valueOf(finishBean.getStoreId()));
      adapter.context.startActivity(intent);
    } else {// 跳转商家详情
      // Any other type opens BusinessesDetail and also passes the type itself as "act_type".
      Intent intent = new Intent(adapter.context, BusinessesDetail.class);
      intent.putExtra("activeId", String.valueOf(finishBean.getGoodsId()));
      intent.putExtra("act_type", String.valueOf(finishBean.getGoodsType()));
      intent.putExtra("storeId", String.valueOf(finishBean.getStoreId()));
      adapter.context.startActivity(intent);
    }

  }
}

/*
 * Opens the review detail screen for a finished date, passing the bean's id under "ID". The
 * listener is made for each bound row, so it keeps that row's bean.
 */
package com.cyvaza.date.ownerdate;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.ownerdate.EvaluationDetailActivity;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.utils.NetworkUtils;

/**
 * 查看评论按钮的点击事件
 */

class EvaluationDetailClickListener implements View.OnClickListener {
  final DateFinishBean bean;
  final OwnerDateAdapter adapter;

  EvaluationDetailClickListener(OwnerDateAdapter adapter, DateFinishBean bean) {
    this.bean = bean;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    // 查看评价详情
    if (NetworkUtils.isNetworkUnavailable(adapter.context)) {
      return;
    }
    Intent intent = new Intent(adapter.context, EvaluationDetailActivity.class);
    intent.putExtra("ID", bean.getId());
    adapter.context.startActivity(intent);
  }
}

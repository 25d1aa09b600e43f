/*
 * Handles the add-review button of a finished-date row, pointing the adapter's shared add-review
 * dialog at that row before showing it.
 */
package com.cyvaza.date.ownerdate;

import android.view.View;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;

/**
 * 我创建的约会已完结列表添加评论
 */
class AddEvaluateClickListener implements View.OnClickListener {

  final int position;
  final DateFinishBean bean;
  final OwnerDateAdapter adapter;
  

  AddEvaluateClickListener(OwnerDateAdapter adapter, int position, DateFinishBean bean) {
    this.bean = bean;
    this.position = position;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    adapter.currentPosition = position;
    adapter.addEvaluateDialog.setCurPositon(position);
    // The key is the main type, an underscore, then the date id: type 1 with id 42 gives "1_42".
    adapter.addEvaluateDialog.setUniqueKey(bean.getDateMainType() + "_" + bean.getDateId());
    adapter.addEvaluateDialog.show();
  }
}

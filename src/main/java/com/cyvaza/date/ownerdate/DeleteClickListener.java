/*
 * Handles the delete button of a finished-date row. It either shows the adapter's
 * delete-confirmation dialog or, when the no-tip preference is set, hands the position straight to
 * the adapter's position listener.
 */
package com.cyvaza.date.ownerdate;

import android.view.View;

/**
 * 删除我创建的约会已完结评论列表
 */
class DeleteClickListener implements View.OnClickListener {
  final int position;
  final OwnerDateAdapter adapter;

  DeleteClickListener(OwnerDateAdapter adapter, int position) {
    this.position = position;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    adapter.currentPosition = position;
    boolean noTip = adapter.preferences.getBoolean("dateEvaluate_no_tip", false);
    if (noTip) {
      // With no listener set, this click does nothing.
      if (adapter.positionListener != null) {
        adapter.positionListener.onPositionClick(position);
      }
    } else {
      adapter.deleteEvaluationDialog.setCurPosition(position);
      adapter.deleteEvaluationDialog.show();
    }
  }
}

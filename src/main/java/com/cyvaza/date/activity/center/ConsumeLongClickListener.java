/*
 * Long-press handler whose only effect is returning true, which marks the long press as handled so
 * the view does no further long-press processing.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

/**
 * 消除长按的事件
 *
 */
class ConsumeLongClickListener implements View.OnLongClickListener {

	final OwnerMain owner;

	ConsumeLongClickListener(OwnerMain main) {
		this.owner = main;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}

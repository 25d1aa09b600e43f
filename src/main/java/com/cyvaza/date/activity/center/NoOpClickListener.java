/*
 * Click handler with an empty body, so clicks on its view are taken and nothing happens.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

// 个人中心的空点击处理，只用于消耗该事件
class NoOpClickListener implements View.OnClickListener {

	final OwnerMain owner;

	NoOpClickListener(OwnerMain main) {
		this.owner = main;
	}

	@Override
	public void onClick(View v) {

	}

}

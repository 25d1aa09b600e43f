package com.cyvaza.date.activity.center;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.date.R;

/**
 * 单击图像时候控制图像展示的时候头和功能是否显示
 * 
 *
 */
class ToggleControlsListener implements AdapterView.OnItemClickListener {
	final PhotoShow activity;

	ToggleControlsListener(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Animation anim;
		// The bars hide when the title is shown and the operate bar is shown or belongs to a non-owner.
		// Otherwise both fade in. One animation drives both views.
		if ((this.activity.titleView.isShown()) && (this.activity.operateView.isShown() || !this.activity.isOwner)) {
			anim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
			this.activity.titleView.setAnimation(anim);
			this.activity.operateView.setAnimation(anim);
			this.activity.titleView.setVisibility(View.GONE);
			this.activity.operateView.setVisibility(View.GONE);
		} else {
			anim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
			this.activity.titleView.setAnimation(anim);
			this.activity.operateView.setAnimation(anim);
			this.activity.titleView.setVisibility(View.VISIBLE);
			// The operate bar reappears only for the owner. For others it stays hidden.
			if (this.activity.isOwner) {
				this.activity.operateView.setVisibility(View.VISIBLE);
			}
		}
	}
}

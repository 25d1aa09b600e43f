/*
 * Hosts a SlidingMenu that holds an inflated center view and right view and switches between them.
 * Tapping text_sex on the center view shows topView and slides in the right view. The OK button on
 * the right view slides back and hides topView. onCreate sets up the menu before calling
 * initViews, because initViews looks up its views inside the inflated layouts.
 */
package com.cyvaza.date.activity.register.test;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;

public class SlideMainTest extends FragmentActivity {
	private Context activityContext;
	// 相关组件
	private TextView sexText;
	private Button okButton;
	private View centerView, rightView, topView;
	/**
	 * Set in onCreate. Both panel methods need it and topView, so they must not run before
	 * onCreate has finished.
	 */
	SlidingMenu slideMenu;

	// 点击选项展示右侧的头部View
	public void showRightPanel() {
		topView.setVisibility(View.VISIBLE);
		slideMenu.showRightView();
	}

	public void showCenterPanel() {
		slideMenu.showCenterView();
		topView.setVisibility(View.GONE);
	}

	// 初始化View
	private void initViews() {
		// centerView and rightView must already be inflated here.
		sexText = (TextView) centerView.findViewById(R.id.text_sex);
		sexText.setOnClickListener(sexClickListener);

		topView = centerView.findViewById(R.id.view_top);

		okButton = (Button) rightView.findViewById(R.id.button_set_ok);
		okButton.setOnClickListener(new MainButtonListener(this));
	}

	/**
	 * 点击事件监听事件
	 */
	View.OnClickListener sexClickListener = new MainSexClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_slide_main);
		activityContext = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		slideMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		slideMenu
				.setAlignScreenWidth(metrics.widthPixels / 5 * 4);// 设置slide偏移量
		rightView = getLayoutInflater().inflate(
				R.layout.test_slide_prefect_right, null);
		centerView = getLayoutInflater().inflate(
				R.layout.test_slide_prefect_center, null);
		slideMenu.setRightView(rightView);
		slideMenu.setCenterView(centerView);
		// Only the center and right views are used.
		slideMenu.setEnableLeftView(false);// 设置是否支持左侧View展开
		slideMenu.setEnableSlide(true);// 设置是否可以滑动
		initViews();
	}

}

/*
 * Inflates the nav_main_tab layout into this LinearLayout and makes its three tab containers act
 * as a single-choice group. init runs from both constructors, so tabList is filled before any
 * click can arrive. The shared click listener then marks the clicked tab selected and clears the
 * other two. No tab is selected until the first click.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class MainNavigationView extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private View viewNavigation;
	/**
	 * Id of the selected tab. It starts at 0, so the first click on a tab with a nonzero id
	 * updates the group.
	 */
	int curSelected;
	protected List<LinearLayout>tabList;

	public MainNavigationView(Context context) {
		super(context);
		init(context);
	}

	public MainNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Tab按钮的点击事件
	 */
	OnClickListener tabListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (curSelected != view.getId()) {
				for (int i=0;i<tabList.size();i++) {
					LinearLayout tempHome = tabList.get(i);
					if (view.getId() == tempHome.getId()) {
						curSelected = view.getId();
						setViewSelected(i, true);
					} else {
						setViewSelected(i, false);
					}
				}
			}
		}
	};

	/**
	 * 绑定Tab栏的控件
	 * 
	 */
	private void bindTabViews() {
		// The order of this list fixes the positions used by setViewSelected: 0 date, 1 search, 2
		// owner.
		tabList = new ArrayList<LinearLayout>();
		LinearLayout tempView = (LinearLayout) viewNavigation
				.findViewById(R.id.tab_date);
		tabList.add(tempView);
		tempView =  (LinearLayout) viewNavigation
				.findViewById(R.id.tab_search);
		tabList.add(tempView);
		tempView =  (LinearLayout) viewNavigation
				.findViewById(R.id.tab_owner);
		tabList.add(tempView);
		
		for (LinearLayout tab:tabList) {
			tab.setOnClickListener(tabListener);
			
			
		}
	}

	private void init(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		viewNavigation = this.inflater.inflate(R.layout.nav_main_tab, this, true);
		bindTabViews();
	}
	
	/**
	 * 设置导航栏显示样式
	 * @param position 位置下标，传0时表示第一个tab获得焦点，以此类推。
	 * @param bln true表示获得焦点，false表示失去焦点。
	 */
	protected void setViewSelected(int position, boolean bln) {
			tabList.get(position).setSelected(bln);
	}
	/**
	 * 点击导航栏项目的接口
	 */
	public interface NavigationSelectedListener {
		public void navigationSelected(int tabId);
	}
}

/*
 * Gives a ViewPager one page per fragment in the caller's list, in list order.
 */
package com.cyvaza.date.activity.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyvaza.date.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
{
	private List<BaseFragment> fragments;

	public TabPagerAdapter(FragmentManager fm, List<BaseFragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	/**
	 * super.destroyItem is not called, so FragmentPagerAdapter never detaches a page once it has
	 * been shown.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// 不销毁页面，保留已创建的Fragment
	}

	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}
}

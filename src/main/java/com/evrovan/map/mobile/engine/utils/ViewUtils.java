/*
 * Sizes a ListView's height to fit every row, converts dp to pixels for the current display, and
 * adds a white drop shadow to text; the sizing uses the dp conversion for its extra padding.
 */
package com.evrovan.map.mobile.engine.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * View 处理工具类
 */
public class ViewUtils {
	public static void expandListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// Both specs 0 mean UNSPECIFIED, so each row reports its unconstrained height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 40px with 2px dividers give 120 + 2*2 = 124, before the extra 15dp.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		params.height += ViewUtils.getPixel(listView.getContext(), 15);
		listView.setLayoutParams(params);
	}

	/**
	 * For example, 15dp at a density of 2.0 gives 30 pixels.
	 */
	public static int getPixel(Context context, float dimen) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dimen, context.getResources()
						.getDisplayMetrics()));
	}

	public static void addShadow(TextView view) {
		float radius = 1.5f;
		float dx = 0;
		float dy = 1;
		int shadowColor = Color.WHITE;
		view.setShadowLayer(radius, dx, dy, shadowColor);
	}
}

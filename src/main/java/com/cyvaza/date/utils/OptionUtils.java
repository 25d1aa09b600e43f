/*
 * Static aliases over the inherited OptionCellHelper builders, used for date-list and gift
 * filters. Each method returns whatever its builder gives for the context.
 */
package com.cyvaza.date.utils;

import android.content.Context;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

/**
 * 约会列表筛选的选项，即 OptionCellHelper
 */
public class OptionUtils extends OptionCellHelper {

	public static List<OptionCell> getDateTypes(Context context) {
		return getDateListSearchTypeOptions(context);
	}

	public static List<OptionCell> getGiftCategories(Context context) {
		return getGiftSubTypeOptions(context);
	}

	public static List<OptionCell> getCloseOptions(Context context) {
		return getDateSearchTypeCloseOptions(context);
	}

	/**
	 * This alias returns the sort options, not a separate close list.
	 */
	public static List<OptionCell> getDianpingCloseOptions(Context context) {
		return getDianpingSortOptions(context);
	}
}

/*
 * Static aliases that forward each friend-aim and search-option request to the inherited
 * OptionCellHelper builders, passing the context through unchanged.
 */
package com.cyvaza.date.utils;

import android.content.Context;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

/**
 * 搜索条件的选项，即 OptionCellHelper
 */
public class ListUtils extends OptionCellHelper {

	public static List<OptionCell> getFemaleFriendAims(Context context) {
		return getFriendTargetForFemaleOptions(context);
	}

	public static List<OptionCell> getMaleFriendAims(Context context) {
		return getFriendTargetForMaleOptions(context);
	}

	public static List<OptionCell> getSearchOptions(Context context) {
		return getSearchSingleMoreOptions(context);
	}
}

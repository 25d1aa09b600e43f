/*
 * Builds selectable option lists and display strings for profile, search and menu screens from
 * Android string-array resources. Each option builder reads a label array and gives every label an
 * id: its own position, the entry at the same position in a parallel code array, or the result of
 * a case-insensitive search of the label array. Several builders mark only the first entry
 * checked. The text methods turn a stored numeric value back into a label, either as a direct
 * index or, for code-based fields, by taking it modulo the first code. Most methods store the
 * array they read in the shared static labels or values field, and many builders also overwrite
 * optionCells and optionCell, so these fields hold only the latest call's data; two methods build
 * "&fields=" query fragments of user attribute names.
 */
package com.cyvaza.date.utils;

import android.content.Context;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.widget.popupwindow.PopCell;

import java.util.ArrayList;
import java.util.List;

public class OptionCellHelper {
	/**
	 * Used by the builders that have no local list. Each such call puts a new ArrayList here and
	 * returns that same object, so a later call replaces the field but leaves a list returned
	 * earlier unchanged.
	 */
	static List<OptionCell> optionCells = null;
	/**
	 * Scratch reference that the same builders reassign for every cell they create; afterwards it
	 * points at the last cell built by the most recent such call.
	 */
	static OptionCell optionCell = null;
	/**
	 * Public and overwritten by nearly every method that reads a label array, so after any call it
	 * holds whatever array that call read last. Outside readers cannot rely on it staying tied to
	 * one resource.
	 */
	public static String[] labels;
	/**
	 * Like labels, but written by the code lookups and the index searches. A builder that looks up
	 * a code for each entry rewrites it on every iteration.
	 */
	public static String[] values;
	
	/**
	 * 举报原因
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getComplainReasonOptions(Context context) {
		// Ids are the positions as decimal strings, so a two-entry array yields ids "0" and "1".
		// Checked state and iconResId stay at OptionCell's initial values.
		labels = context.getResources().getStringArray(
				R.array.complain_reason_array);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			optionCell.setId("" + i);
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 反馈内容
	 * @param context
	 * @return
	 */
	
	public static List<PopCell> getFeedbackContentCells(Context context) {
		// Fills PopCell's public content and id fields directly and collects into a local list, so
		// the static optionCells field is untouched. Ids are positions: "0", "1", and so on.
		labels = context.getResources().getStringArray(R.array.fackback_content_array);
		List<PopCell> cells = new ArrayList<PopCell>();
		for (int i=0; i<labels.length; i++) {
			PopCell cell = new PopCell();
			cell.content = labels[i];
			cell.id = "" + i;
			cells.add(cell);
		}
		return cells;
	}
	
	/**
	 * 约会广场类型
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDateSearchTypeCloseOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.date_search_type_close);
		List<OptionCell> cells = new ArrayList<OptionCell>();
		
		String content = null;
		for (int i=0; i<labels.length; i++) {
			content = labels[i];
			OptionCell cell = new OptionCell();
			cell.setName(content);
			// The id for entry i is read from date_search_type_close_code at the same position,
			// and that array is read again on every iteration. If the code array is shorter than
			// the label array, the lookup throws ArrayIndexOutOfBoundsException.
			cell.setId(getDateSearchTypeCloseCode(context, i));
			cell.iconResId = 0;
			// Only position 0 starts checked and every other entry is cleared explicitly, so three
			// labels give checked states true, false, false.
			if (i==0) {
				cell.setChecked(true);
			} else {
				cell.setChecked(false);
			}
			cells.add(cell);
		}
		return cells;
	}
	
	/**
	 * 约会搜索点评排序
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDianpingSortOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.date_search_dianping_sort);
		List<OptionCell> cells = new ArrayList<OptionCell>();
		
		String content = null;
		for (int i=0; i<labels.length; i++) {
			content = labels[i];
			OptionCell cell = new OptionCell();
			cell.setName(content);
			// Ids come by position from date_search_dianping_sort_code, so that array must have at
			// least as many entries as date_search_dianping_sort.
			cell.setId(getDianpingSortCode(context, i));
			cell.iconResId = 0;
			if (i==0) {
				cell.setChecked(true);
			} else {
				cell.setChecked(false);
			}
			cells.add(cell);
		}
		return cells;
	}
	
	/**
	 * @return 用户资料字段参数
	 */
	public static String getUserFieldsQuery() {
		// The result starts with "&fields=", so it is meant to follow an existing query parameter.
		// Each name except the last gets a trailing comma, giving a comma-joined list with no
		// comma at the end.
		StringBuilder sb = new StringBuilder();

		sb.append("&fields=");
		sb.append("uid").append(",");
		sb.append("userName").append(",");
		sb.append("nickName").append(",");
		sb.append("sex").append(",");
		sb.append("age").append(",");
		sb.append("avatar").append(",");
		sb.append("photos").append(",");
		sb.append("distance").append(",");
		sb.append("location_province_id").append(",");
		sb.append("location_province_name").append(",");
		sb.append("location_city_id").append(",");
		sb.append("location_city_name").append(",");
		sb.append("location_region_id").append(",");
		sb.append("location_region_name").append(",");
		sb.append("marriage").append(",");
		sb.append("langNote").append(",");
		sb.append("friendAim").append(",");
		sb.append("shortNote").append(",");
		sb.append("skilled").append(",");
		sb.append("didnot").append(",");
		sb.append("lat").append(",");
		sb.append("lng").append(",");
		sb.append("height").append(",");
		sb.append("weight").append(",");
		sb.append("birth").append(",");
		sb.append("hobby").append(",");
		sb.append("background").append(",");
		sb.append("expectperson").append(",");
		sb.append("work").append(",");
		sb.append("diet").append(",");
		sb.append("smoke").append(",");
		sb.append("drink").append(",");
		sb.append("faith").append(",");
		sb.append("income").append(",");
		sb.append("havepet").append(",");
		sb.append("havechild").append(",");		
		sb.append("education").append(",");
		sb.append("lastLoginTime").append(",");
		sb.append("isLiked").append(",");
		sb.append("relation").append(",");
		sb.append("university").append(",");
		sb.append("infoCompleteness").append(",");	
		sb.append("geoLocation").append(",");	
		sb.append("userType").append(",");	
		sb.append("isUnLike").append(",");	
		sb.append("isBlacked");	
		return sb.toString();
	}
	
	/**
	 * Yields "&fields=uid,nickName,avatar,photos": the same leading-ampersand, comma-joined form
	 * as getUserFieldsQuery, but limited to four names.
	 */
	public static String getUserBriefFieldsQuery() {
		StringBuilder sb = new StringBuilder();	
		sb.append("&fields=");
		sb.append("uid").append(",");
		sb.append("nickName").append(",");
		sb.append("avatar").append(",");
		sb.append("photos");
		return sb.toString();
	}
	
	
	/**
	 * Uses index directly into profile_income with no range check, so a negative index or one past
	 * the end throws ArrayIndexOutOfBoundsException.
	 */
	public static String getIncomeByIndex(Context context, int index) {
		labels = context.getResources().getStringArray(R.array.profile_income);
		String text = labels[index];
		return text;
		
	}
	
	/**
	 * 从指定的code数组中取出对应位置的code
	 * 
	 * @param context
	 * @param position
	 * @param codeArrayId
	 * @return
	 */
	public static String getCodeFromArray(Context context, int position, int codeArrayId) {
		// Works with any array id the caller passes and returns the string at position. An
		// out-of-range position throws ArrayIndexOutOfBoundsException.
		values = context.getResources().getStringArray(codeArrayId);
		return values[position];
	}
	
	/**
	 * 由文字数组和code数组生成选项，默认选中第一项
	 * 
	 * @param context
	 * @param labelArrayId
	 * @param codeArrayId
	 * @return
	 */
	public static List<OptionCell> buildOptionsFromArray(Context context, int labelArrayId, int codeArrayId) {
		// The label array goes into the static labels field, while getCodeFromArray writes only
		// values. The per-entry code lookups therefore do not disturb the array this loop walks.
		labels = context.getResources().getStringArray(labelArrayId);
		// The list returned by this method is the object now held in the static optionCells field.
		optionCells = new ArrayList<OptionCell>();
		
		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Pairs label i with code i. For example, labels {"X","Y"} with codes {"10","20"} give
			// cells X/10 and Y/20, so both arrays must list entries in the same order.
			optionCell.setId(getCodeFromArray(context, i, codeArrayId));
			// checked is cleared first and set again only for index 0, so exactly one entry, the
			// first, starts selected.
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			if (i == 0) {
				optionCell.setChecked(true);//默认选中
			} 
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 由文字数组和code数组生成新的选项列表，默认选中第一项
	 * 
	 * @param context
	 * @param labelArrayId
	 * @param codeArrayId
	 * @return
	 */
	public static List<OptionCell> buildIndexedOptions(Context context, int labelArrayId, int codeArrayId) {
		// Builds the same kind of list as buildOptionsFromArray, but collects into a local list,
		// so the static optionCells and optionCell fields keep their previous values.
		labels = context.getResources().getStringArray(labelArrayId);
		List<OptionCell> cells = new ArrayList<OptionCell>();
		
		String content = null;
		for (int i=0; i<labels.length; i++) {
			content = labels[i];
			OptionCell cell = new OptionCell();
			cell.setName(content);
			// Prefixing "" to a String result leaves it as it is, so the id is exactly the code at
			// position i.
			cell.setId("" + getCodeFromArray(context, i, codeArrayId));
			cell.iconResId = 0;
			if (i==0) {
				cell.setChecked(true);
			} else {
				cell.setChecked(false);
			}
			cells.add(cell);
		}
		return cells;
	}
	
	/**
	 * 性别
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getSexOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_sex_array);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// The id comes from searching this same array for the label case-insensitively. For
			// distinct labels it equals the position; if two labels match ignoring case, both get
			// the first one's position, so {"A","B","a"} gives ids "0","1","0".
			optionCell.setId("" + getSexIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static List<OptionCell> getUserTypeOptions(Context context, int codeArrayId) {
		// Pairs the fixed data_user_type labels with whatever code array the caller chooses, and
		// only the first entry starts checked.
		return buildOptionsFromArray(context, R.array.data_user_type, codeArrayId);
	}
	
	public static String getSexText(Context context, String value) {
		// The result starts as the text_not_fill string and is replaced only when value is
		// non-null and the label array is non-empty.
		String results = context.getString(R.string.text_not_fill);
		int key;
		if(value != null) {
			// A non-numeric value is not caught here, so NumberFormatException reaches the caller.
			// The parsed number is a direct index: "1" gives the second label, and a number
			// outside the array throws ArrayIndexOutOfBoundsException.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_sex_array);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 列表里约会搜索类型
	 * 
	 * @param context
	 * @param codeArrayId
	 * @return
	 */
	public static List<OptionCell> getDateListSearchTypeCloseOptions(Context context, int codeArrayId) {
		// Uses the date_list_search_type_close labels with the caller's code array, which needs at
		// least as many entries as the labels.
		return buildIndexedOptions(context, R.array.date_list_search_type_close, codeArrayId);
	}
	
	/**
	 * 婚姻状况
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getMarriageOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_reg_marriage_array);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids come from getMarriageIndex, which searches the same marriage array, so they are
			// positions with first-match handling for case-insensitive duplicates.
			optionCell.setId("" + getMarriageIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getMarriageText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			// A non-numeric value returns the text_not_fill default instead of throwing. For
			// example, "abc" gives the default and "2" gives the third label.
			try {
				key = Integer.parseInt(value);
			} catch(NumberFormatException exception) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_reg_marriage_array);
			// This check only guards an empty array. A key below 0 or at least the array length
			// still throws ArrayIndexOutOfBoundsException.
			if(labels.length>0)
				results = labels[key];
		}

		return results;
	}
	
	/**
	 * 年收入
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getIncomeOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_income);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids come from getIncomeIndex's case-insensitive search of profile_income: the first
			// match wins, and a label with no match gets 0.
			optionCell.setId("" + getIncomeIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getIncomeText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			// As in getMarriageText, an unparseable value falls back to the text_not_fill default,
			// while a numeric one indexes profile_income directly.
			try {
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_income);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 学历
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getEducationOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_education_array);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getEducationIndex over the same education array.
			optionCell.setId("" + getEducationIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getEducationText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			// There is no catch here, so a non-numeric value throws NumberFormatException; a
			// numeric one indexes profile_education_array directly.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_education_array);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 支付方式
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getPayWayOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_pay_way);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Pay-way ids are plain positions counted from "0". Checked and iconResId are not set.
			optionCell.setId("" + i);
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 发布时间
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getReleaseDateOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_release_date_use_complate);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Release-date ids are likewise plain positions from "0", with no entry marked
			// checked.
			optionCell.setId("" + i);
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 宠物或子女
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getPetOrChildOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_have_pet_or_child);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids come from getPetOrChildIndex, which searches profile_have_pet_or_child
			// case-insensitively and returns 0 when nothing matches.
			optionCell.setId("" + getPetOrChildIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getPetOrChildText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			try {
				// A non-numeric value returns the default; a numeric value is used directly as the
				// index into profile_have_pet_or_child.
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_have_pet_or_child);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 喜欢做的事
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getFavoriteOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_favorite);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Unlike the position-based lists, ids here are the entries of profile_likedo_code at
			// the same position, so the stored values are codes rather than indices.
			optionCell.setId(getLikeDoCode(context, i));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getFavoriteText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstLikeDoCode;
			// Turns a code into a label. A key below the first code leaves the default; otherwise
			// the label index is key modulo the first code. With codes starting at 100, key 103
			// gives 103 % 100 = 3, the fourth label. This lines up only if codes rise by one from
			// the first code, and a first code of 0 makes the modulo throw ArithmeticException.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_favorite);
			firstLikeDoCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_likedo_code)[0]);
			if(key >= firstLikeDoCode) {
				if(labels.length>0)
					results = labels[key%firstLikeDoCode];
			}
				
		}
		
		return results;
	}
	
	/**
	 * 喜欢做的事code
	 * 
	 * @param context
	 * @return
	 */
	public static String getLikeDoCode(Context context, int position) {
		// Reads profile_likedo_code again on every call and stores it in the static values field,
		// so a caller looping over positions re-reads the array once per entry.
		values = context.getResources().getStringArray(
				R.array.profile_likedo_code);
		return values[position];
	}
	
	/**
	 * 不喜欢做的事
	 * 
	 * @param context
	 * @return
	 */
	
	public static List<OptionCell> getNotDoOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_notdo);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Ids are the profile_notdo_code entries at matching positions, so that array must be
			// at least as long as profile_notdo.
			optionCell.setId(getNotDoCode(context, i));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getNotDoText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstNotDoCode;
			// Follows the same code-to-label rule as getFavoriteText, using the first
			// profile_notdo_code entry. For example, if that code is 200, key 201 gives label 1,
			// and key 150 keeps the default. A non-numeric value throws NumberFormatException.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_notdo);
			firstNotDoCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_notdo_code)[0]);
			if(key >= firstNotDoCode) {
				if(labels.length>0)
					results = labels[key%firstNotDoCode];
			}
				
		}
		
		return results;
	}
	
	/**
	 * 不喜欢做的事code
	 * 
	 * @param context
	 * @return
	 */
	public static String getNotDoCode(Context context, int position) {
		// Simple position lookup in profile_notdo_code with no range check.
		values = context.getResources().getStringArray(
				R.array.profile_notdo_code);
		return values[position];
	}
	
	/**
	 * 交友对象(女)
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getFriendTargetForFemaleOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_friend_target_for_female);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getFriendTargetForFemaleIndex over the same female
			// friend-target array.
			optionCell.setId("" + getFriendTargetForFemaleIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getFriendTargetForFemaleText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			// There is no catch, so a non-numeric value throws NumberFormatException. The number
			// indexes profile_friend_target_for_female directly.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_friend_target_for_female);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 交友对象(男)
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getFriendTargetForMaleOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_friend_target_for_male);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getFriendTargetForMaleIndex over the same male
			// friend-target array.
			optionCell.setId("" + getFriendTargetForMaleIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getFriendTargetForMaleText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			// Like the female variant, this has no catch and uses the parsed number as a direct
			// index into profile_friend_target_for_male.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_friend_target_for_male);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 工作
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getWorkOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_work);
		
		optionCells = new ArrayList<OptionCell>();
		String drawableName = null;

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			
			// Parsing with Integer.valueOf and concatenating again turns the code into plain
			// decimal form, so "07" becomes "7". A non-numeric code throws NumberFormatException
			// here.
			optionCell.setId("" + Integer.valueOf(getWorkCode(context, i)));
			// The icon name is "j" followed by the cell's id field, so an id of "7" looks up the
			// drawable j7.
			drawableName = "j" + optionCell.id;
			// getIdentifier returns 0 when this package has no drawable of that name, so iconResId
			// is 0 for such entries.
			optionCell.iconResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getWorkText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstCode;
			// Uses the modulo rule with the first profile_work_code entry. If that code is 10, key
			// 12 gives 12 % 10 = 2, the third work label, and key 9 keeps the default.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_work);
			firstCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_work_code)[0]);
			if(key >= firstCode) {
				if(labels.length>0)
					results = labels[key%firstCode];
			}
				
		}
		
		return results;
	}
	
	/**
	 * 工作code
	 * 
	 * @param context
	 * @return
	 */
	public static String getWorkCode(Context context, int position) {
		values = context.getResources().getStringArray(
				R.array.profile_work_code);
		return values[position];
	}
	
	/**
	 * 空闲时间
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getSpareTimeOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_sparetime);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Spare-time codes are normalised through Integer.valueOf in the same way as work
			// codes, and a non-numeric code throws NumberFormatException.
			optionCell.setId("" + Integer.valueOf(getSpareTimeCode(context, i)));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getSpareTimeText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstCode;
			// Applies the modulo rule with the first profile_sparetime_code entry. A non-numeric
			// value throws NumberFormatException instead of returning the default.
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_sparetime);
			firstCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_sparetime_code)[0]);
			if(key >= firstCode) {
				if(labels.length>0)
					results = labels[key%firstCode];
			}
				
		}
		
		return results;
	}
	
	
	/**
	 * 空闲时间code
	 * 
	 * @param context
	 * @return
	 */
	public static String getSpareTimeCode(Context context, int position) {
		values = context.getResources().getStringArray(
				R.array.profile_sparetime_code);
		return values[position];
	}
	
	/**
	 * 期望对象(女)
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getExpectPersonForFemaleOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_expectperson_for_female);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Both expect-person lists take ids by position from the shared
			// profile_expectperson_code array, so the female and male label arrays must each be no
			// longer than it.
			optionCell.setId("" + Integer.valueOf(getExpectPersonCode(context, i)));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getExpectPersonForFemaleText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstCode;
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_expectperson_for_female);
			// The first code comes from the shared profile_expectperson_code array; the resulting
			// index then selects from the female label array.
			firstCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_expectperson_code)[0]);
			if(key >= firstCode) {
				if(labels.length>0)
					results = labels[key%firstCode];
			}
				
		}
		
		return results;
	}
	
	/**
	 * 期望对象(男)
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getExpectPersonForMaleOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_expectperson_for_male);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			optionCell.setId("" + Integer.valueOf(getExpectPersonCode(context, i)));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getExpectPersonForMaleText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key, firstCode;
			key = Integer.parseInt(value);
			labels = context.getResources().getStringArray(
					R.array.profile_expectperson_for_male);
			// Uses the same first code as the female variant, but the modulo result indexes
			// profile_expectperson_for_male.
			firstCode =  Integer.parseInt(context.getResources().getStringArray(
					R.array.profile_expectperson_code)[0]);
			if(key >= firstCode) {
				if(labels.length>0)
					results = labels[key%firstCode];
			}
				
		}
		
		return results;
	}
	
	/**
	 * 期望对象code
	 * 
	 * @param context
	 * @return
	 */
	public static String getExpectPersonCode(Context context, int position) {
		values = context.getResources().getStringArray(
				R.array.profile_expectperson_code);
		return values[position];
	}
	
	/**
	 * 饮食
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDietOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_diet);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getDietIndex over the same diet array.
			optionCell.setId("" + getDietIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getDietText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			try {
				// An unparseable value returns the default; a numeric one indexes profile_diet
				// directly, with no range check beyond the empty-array test.
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_diet);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 吸烟
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getSmokeOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_smoke);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getSmokeIndex over profile_smoke.
			optionCell.setId("" + getSmokeIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getSmokeText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			try {
				// A non-numeric value returns the default text; a number is used directly as the
				// profile_smoke index.
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_smoke);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 喝酒
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDrinkOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_potation);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getDrinkIndex over profile_potation, the array behind the
			// drink fields.
			optionCell.setId("" + getDrinkIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getDrinkText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			try {
				// A non-numeric value returns the default text; a number indexes profile_potation
				// directly.
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_potation);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 宗教信仰
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getFaithOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.profile_faith);
		optionCells = new ArrayList<OptionCell>();

		for (String label : labels) {
			optionCell = new OptionCell();
			optionCell.setName(label);
			// Ids are positions found by getFaithIndex over profile_faith.
			optionCell.setId("" + getFaithIndex(context, label));
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static String getFaithText(Context context, String value) {
		
		String results = context.getString(R.string.text_not_fill);
		if(value != null) {
			int key;
			try {
				// An unparseable value returns the default; otherwise the number indexes
				// profile_faith directly.
				key = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				return results;
			}
			labels = context.getResources().getStringArray(
					R.array.profile_faith);
			if(labels.length>0)
				results = labels[key];
		}
		
		return results;
	}
	
	/**
	 * 年收入索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getIncomeIndex(Context context, String label) {
		// Scans linearly, matching case-insensitively, and returns the first matching position. It
		// returns 0 both for a match at position 0 and for no match at all; a null label never
		// matches because equalsIgnoreCase(null) is false.
		values = context.getResources().getStringArray(
				R.array.profile_income);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 性别索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getSexIndex(Context context, String label) {
		// Uses the same first-match, default-0 search as getIncomeIndex, applied to
		// profile_sex_array.
		values = context.getResources().getStringArray(
				R.array.profile_sex_array);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 婚姻索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getMarriageIndex(Context context, String label) {
		// Uses the same first-match, default-0 search, applied to profile_reg_marriage_array.
		values = context.getResources().getStringArray(
				R.array.profile_reg_marriage_array);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 学历索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getEducationIndex(Context context, String label) {
		// Uses the same search, applied to profile_education_array.
		values = context.getResources().getStringArray(
				R.array.profile_education_array);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 是否吸烟索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getSmokeIndex(Context context, String label) {
		// Uses the same search, applied to profile_smoke.
		values = context.getResources().getStringArray(
				R.array.profile_smoke);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 饮食索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getDietIndex(Context context, String label) {
		// Uses the same search, applied to profile_diet.
		values = context.getResources().getStringArray(
				R.array.profile_diet);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 是否饮酒
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getDrinkIndex(Context context, String label) {
		// Uses the same search, applied to profile_potation.
		values = context.getResources().getStringArray(
				R.array.profile_potation);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 宗教信仰索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getFaithIndex(Context context, String label) {
		// Uses the same search, applied to profile_faith.
		values = context.getResources().getStringArray(
				R.array.profile_faith);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 有无宠物或者子女索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getPetOrChildIndex(Context context, String label) {
		// Uses the same search, applied to profile_have_pet_or_child.
		values = context.getResources().getStringArray(
				R.array.profile_have_pet_or_child
				);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 交友对象(女)索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getFriendTargetForFemaleIndex(Context context, String label) {
		// Uses the same search, applied to profile_friend_target_for_female.
		values = context.getResources().getStringArray(
				R.array.profile_friend_target_for_female);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 交友对象(男)索引
	 * 
	 * @param context
	 * @param label
	 * @return
	 */
	public static int getFriendTargetForMaleIndex(Context context, String label) {
		// Uses the same search, applied to profile_friend_target_for_male.
		values = context.getResources().getStringArray(
				R.array.profile_friend_target_for_male);
		int position = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i].equalsIgnoreCase(label)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	
	
	
	/******************** 热点城市 ********************/
	/**
	 * 
	 * @param context
	 * @param position
	 * @return
	 */
	public static String getHotCityCode(Context context, int position) {
		// Simple position lookup in data_hot_citys_code; a position outside that array throws
		// ArrayIndexOutOfBoundsException.
		values = context.getResources().getStringArray(R.array.data_hot_citys_code);
		return values[position];
	}
	
	/******************** 搜索单身狗更多 ********************/
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getSearchSingleMoreOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.search_single_more);
		
		optionCells = new ArrayList<OptionCell>();
		
		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Each search_single_more label gets its id from data_hot_citys_code at the same
			// position, so that code array must be at least as long as the label array.
			optionCell.setId(getHotCityCode(context, i));
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			if (i == 0) {
				optionCell.setChecked(true);//默认选中
			} 
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/******************** 约会广场类型 ********************/
	/**
	 * 约会广场搜索类型，获取code方法
	 * @param context
	 * @param position
	 * @return
	 */ 	
	public static String getDateSearchTypeCloseCode(Context context, int position) {
		// Looks up date_search_type_close_code by position and stores it in values.
		// getDateSearchTypeCloseOptions calls this once per label.
		values = context.getResources().getStringArray(
				R.array.date_search_type_close_code);
		return values[position];
	}

	/******************** 约会广场搜索点评 ********************/
	/**
	 * 得到约会广场搜索点评排序
	 * @param context
	 * @param position
	 * @return
	 */ 	
	public static String getDianpingSortCode(Context context, int position) {
		// Looks up date_search_dianping_sort_code by position; getDianpingSortOptions calls this
		// once per label.
		values = context.getResources().getStringArray(
				R.array.date_search_dianping_sort_code);
		return values[position];
	}
	
	/******************** 礼物子类型 ********************/
	
	/**
	 * 约会广场搜索礼物子类型，获取code方法
	 * @param context
	 * @param position
	 * @return
	 */
	public static String getGiftSubTypeCode(Context context, int position) {
		// Looks up date_search_giftSubType_code by position with no range check.
		values = context.getResources().getStringArray(
				R.array.date_search_giftSubType_code);
		return values[position];
	}
	
	/**
	 * 约会广场搜索礼物子类型选项
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getGiftSubTypeOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.date_search_giftSubType);
		
		optionCells = new ArrayList<OptionCell>();
		
		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Ids come by position from date_search_giftSubType_code, and only the first cell ends
			// up checked.
			optionCell.setId(getGiftSubTypeCode(context, i));
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			if (i == 0) {
				optionCell.setChecked(true);//默认选中
			} 
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/******************** 约会搜索类型 ********************/
	/**
	 * 约会广场搜索类型，获取code方法
	 * @param context
	 * @param position
	 * @return
	 */
	public static String getDateSearchTypeCode(Context context, int position) {
		// Looks up date_search_type_code by position with no range check.
		values = context.getResources().getStringArray(
				R.array.date_search_type_code);
		return values[position];
	}
	
	/**
	 * 约会广场搜索类型选项
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDateSearchTypeOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.date_search_type);
		
		optionCells = new ArrayList<OptionCell>();
		
		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Pairs date_search_type labels with date_search_type_code entries by position, and
			// only the first cell starts checked.
			optionCell.setId(getDateSearchTypeCode(context, i));
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			if (i == 0) {
				optionCell.setChecked(true);//默认选中
			} 
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/******************** 列表里约会搜索类型 ********************/
	/**
	 * 列表里约会搜索类型，获取code方法
	 * @param context
	 * @param position
	 * @return
	 */
	public static String getDateListSearchTypeCode(Context context, int position) {
		// Looks up date_list_search_type_code by position with no range check.
		values = context.getResources().getStringArray(
				R.array.date_list_search_type_code);
		return values[position];
	}
	
	/**
	 * 列表里约会搜索类型选项
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDateListSearchTypeOptions(Context context) {
		labels = context.getResources().getStringArray(R.array.date_list_search_type);
		
		optionCells = new ArrayList<OptionCell>();
		
		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			// Pairs date_list_search_type labels with date_list_search_type_code entries by
			// position, and only the first cell starts checked.
			optionCell.setId(getDateListSearchTypeCode(context, i));
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			if (i == 0) {
				optionCell.setChecked(true);//默认选中
			} 
			optionCells.add(optionCell);
		}
		return optionCells;
	}

	/**
	 * 聊天界面，更多菜单
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getChatRightButtonOptions(Context context) {
		labels = context.getResources().getStringArray(
				R.array.chat_right_button_content);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			// These menu cells get no code, only a label, checked false and iconResId 0, so a choice
			// can be told apart only by its position or label.
			optionCell.setName(labels[i]);
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 发现界面，更多菜单
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getDiscoveryMoreMenuOptions(Context context) {
		// Builds a label-only list like the chat menu: no id, nothing checked and iconResId 0, so
		// the caller tells entries apart by position.
		labels = context.getResources().getStringArray(
				R.array.discovery_more_menu);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	/**
	 * 自己的个人资料界面，右侧按钮
	 * 
	 * @param context
	 * @return
	 */
	public static List<OptionCell> getSelfPersonRightButtonOptions(Context context) {
		// Builds another label-only list from profile_self_person_right_button_content, with no
		// ids and no entry checked.
		labels = context.getResources().getStringArray(
				R.array.profile_self_person_right_button_content);
		optionCells = new ArrayList<OptionCell>();

		for (int i = 0; i < labels.length; i++) {
			optionCell = new OptionCell();
			optionCell.setName(labels[i]);
			optionCell.setChecked(false);
			optionCell.iconResId = 0;
			optionCells.add(optionCell);
		}
		return optionCells;
	}
	
	public static List<OptionCell> getReportReasons(Context context) {
		// Returns a new complaint-reason list whose ids are positions, and replaces the static
		// optionCells field as a side effect.
		return getComplainReasonOptions(context);
	}

	public static List<OptionCell> getListSearchTypeCloseOptions(Context context, int codeArrayId) {
		// Passes codeArrayId unchanged through getDateListSearchTypeCloseOptions to
		// buildIndexedOptions, so the returned list is a fresh local list with its first entry
		// checked.
		return getDateListSearchTypeCloseOptions(context, codeArrayId);
	}

	public static String getFemaleFriendAim(Context context, String value) {
		// Returns the same text as getFriendTargetForFemaleText, including a NumberFormatException
		// for non-numeric input.
		return getFriendTargetForFemaleText(context, value);
	}

	public static String getMaleFriendAim(Context context, String value) {
		// Returns the same text as getFriendTargetForMaleText, so null gives the default and a
		// number gives a direct index into the male array.
		return getFriendTargetForMaleText(context, value);
	}
}

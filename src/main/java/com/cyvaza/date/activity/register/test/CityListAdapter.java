/*
 * Backs a city ListView with a list of option cells, each row showing a section header, the city
 * name and a checkbox bound to the cell's checked flag. getView reuses row views through a holder.
 * fillItem decides whether to show a header by comparing the first character of sortKey with that
 * of the previous row. Checkbox taps go to a CityCheckListener, which changes the shared cells,
 * calls optionListener and redraws. getPositionForSection maps a side-bar letter to the first row
 * whose sortKey starts with it.
 */
package com.cyvaza.date.activity.register.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Public and replaced as a whole by setCityList; the check listeners and the activities read
	 * and change these same cell objects.
	 */
	public List<OptionCell> cityList;
	private Context context;
	/**
	 * CityCheckListener calls it, without a null check, when a box becomes checked, so it must be
	 * set before any box can be checked.
	 */
	OnSelectionListener optionListener;

	public List<OptionCell> getCityList() {
		return cityList;
	}

	public void setOptionListener(OnSelectionListener optionListener) {
		this.optionListener = optionListener;
	}

	public CityListAdapter(Context context) {
		super();
		this.context = context;
		this.cityList = new ArrayList<OptionCell>();
	}

	/**
	 * Keeps the given list itself, so later changes to that list show up here after
	 * notifyDataSetChanged.
	 */
	public void setCityList(List<OptionCell> cityList) {
		this.cityList = cityList;
	}

	/**
	 * Walks the cells in list order and collects those whose flag is true; the result is empty
	 * when none is checked.
	 */
	public List<OptionCell> getCheckedCities() {
		List<OptionCell> selectedCities = new ArrayList<OptionCell>();
		for (OptionCell city : cityList) {

			if (city.checked == true) {
				selectedCities.add(city);
			}
		}
		return selectedCities;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回第一个与section匹配相同字符的index，如果不存在则返回-1
	@Override
	public int getPositionForSection(int section) {
		// The section is compared as a char code with the upper-cased first character; e.g.
		// section 'B' (66) matches a sortKey starting with "b" or "B". Each sortKey must be
		// non-empty, or substring throws.
		for (int i = 0; i < cityList.size(); i++) {
			String sortKey = cityList.get(i).sortKey.substring(0, 1).toUpperCase();
			char firstChar = sortKey.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public List<OptionCell> getItems() {
		return cityList;
	}

	/**
	 * 字母 searchKey 在侧边栏 SideBar.LETTERS 中的下标, 没有时为 -1
	 */
	public int getCityIndex(char searchKey, int position) {
		// indexOf compares the upper-cased letter, as a one-character String, with the array
		// entries, and gives -1 when none matches.
		return java.util.Arrays.asList(com.cyvaza.date.activity.date.citylist.SideBar.LETTERS)
				.indexOf(String.valueOf(Character.toUpperCase(searchKey)));
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CityViewHolder viewHolder;
		// 如果convertView为空，则初始化
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_location_city, parent, false);
			viewHolder = new CityViewHolder();

			viewHolder.catalogText = (TextView) convertView
					.findViewById(R.id.item_catalog);
			viewHolder.cityNameText = (TextView) convertView
					.findViewById(R.id.city_name);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.button_check_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CityViewHolder) convertView.getTag();
		}

		// In both branches the tag holds the same holder as viewHolder.
		CityViewHolder tempHolder = (CityViewHolder) convertView.getTag();
		CheckBox cb = tempHolder.checkBox;
		// A new listener is made on each bind, so a recycled checkbox reports its current position
		// and not the one it was first made for.
		cb.setOnClickListener(new CityCheckListener(this, cb, position));
		fillItem(viewHolder, position);
		return convertView;
	}

	/**
	 * 填充控件数据
	 * 
	 * @param viewHolder
	 *            控件持有者
	 * @param position
	 *            当前填充项在ListView的位置索引
	 */
	private void fillItem(CityViewHolder viewHolder, int position) {
		// Example: sortKeys "bj", "bd" and "cq" at rows 0, 1 and 2 give the hot-city header at 0,
		// no header at 1 and header "c" at 2.
		OptionCell cityCell = cityList.get(position);
		// 获取城市名字的首字母，如A、B、C
		String catalog = cityCell.sortKey.substring(0, 1);
		// 当position==0，即只有第一条数据显示“热门城市”
		if (position == 0) {
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(context
					.getText(R.string.text_hotcity));
		}
		// 判断前一条数据首字母和此条数据首字母是否相同，若不同则显示首字母
		else if (catalog.equals(cityList.get(position - 1).sortKey.substring(0, 1))) {
			viewHolder.catalogText.setVisibility(View.GONE);
		} else {
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(catalog);
		}

		viewHolder.cityNameText.setText(cityCell.name);
		// This is set on each bind, so a recycled row never keeps the previous cell's check.
		viewHolder.checkBox.setChecked(cityCell.checked);
	}

	/**
	 * 用来保存city条目子控件的对象
	 */
	static class CityViewHolder {
		TextView catalogText;
		TextView cityNameText;
		CheckBox checkBox;
	}
}

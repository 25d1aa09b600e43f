/*
 * Feeds the city list view and works out which rows start a new letter group. The section number
 * is the character code of an item's sort letter. getView shows a row's header only when the row
 * is the first in the list with that code, so the list must be grouped by sort letter for each
 * letter's header to appear once. setCities replaces the whole list and redraws it.
 */
package com.cyvaza.date.activity.date.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer{
	private List<CityItem> cityItems=new ArrayList<CityItem>();
	private Context context;
	public CityListAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setCities(List<CityItem> cityItems) {
		this.cityItems = cityItems;
		notifyDataSetChanged();
	}
	@Override public int getCount() {
		return cityItems.size();
	}
	@Override public Object getItem(int position) {
		return cityItems.get(position);
	}
	@Override public long getItemId(int position) {
		return position;
	}
	/**
	 * Scans from the top and returns the index of the first item whose uppercased sort letter has
	 * the given code, or -1 if none. For section 66 ('B') it returns the first city under B.
	 */
	@Override public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = cityItems.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Example: sort letter "S" gives 83, which getView then passes back to getPositionForSection.
	 */
	@Override public int getSectionForPosition(int position) {
		return cityItems.get(position).getSortLetter().charAt(0);
	}
	@Override public Object[] getSections() {
		return null;
	}
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		CityItem cityItem=cityItems.get(position);
		// Only a new row inflates the layout and looks up its two text views; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
			viewHolder.catalogView= (TextView)convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 根据position获取分类的首字母char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的char的位置,则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			// Type-1 rows show their label in the header rather than their initial.
			if(cityItem.getType()==1){
				viewHolder.catalogView.setText(cityItem.getSectionLabel());//分类标签
			}else{
				viewHolder.catalogView.setText(cityItem.getSortLetter());//拼音首字母
			}
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(cityItems.get(position).getName());//城市名
		return convertView;
	}
	static final class ViewHolder {
		TextView nameView;
		TextView catalogView;
	}
}

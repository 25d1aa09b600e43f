/*
 * Adapter that shows each PopCell's content string as a row of the bottom popup list. getView
 * inflates a row only when no recycled view is given and stores a ViewHolder in its tag.
 * setViewData then reads that tag to fill the text for the cell at that position.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPopWindowAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private List<PopCell> data = new ArrayList<PopCell>();

	public BottomPopWindowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置数据
	 * */
	private void setViewData(View convertView, int position) {
		// Works only on views built by getView, whose tag holds a ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.content.setText(data.get(position).content);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			ViewHolder holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_pop_dial_list, parent, false);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			convertView.setTag(holder);
		}
		setViewData(convertView, position);
		return convertView;
	}

	public void setData(List<PopCell> data) {
		// Stores the reference as given; callers call notifyDataSetChanged afterwards to redraw.
		this.data = data;
	}

	class ViewHolder {
		TextView content;
	}
	
}

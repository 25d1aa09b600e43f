/*
 * List adapter that shows OptionCell rows, each with a check box, a name and an optional icon.
 * getView reuses recycled rows through an ItemViewHolder and attaches a CheckClickListener for
 * that row's position. The listener works directly on this adapter's package-visible cells,
 * multiSelect and selectionListener fields. getSelectedCells reads the checked states back.
 */
package com.cyvaza.date.activity.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends BaseAdapter
{
	/**
	 * Package-visible so that CheckClickListener can write checked states directly; counts, rows
	 * and selections all come from this list.
	 */
	List<OptionCell> cells;

	/**
	 * Null until setSelectionListener is called; CheckClickListener calls it only when a box
	 * becomes checked while multiSelect is true.
	 */
	OnSelectionListener selectionListener;

	/**
	 * Starts true; in that state, checking one row unchecks every other row.
	 */
	boolean multiSelect = true;

	private Context context;

	public OptionListAdapter(Context context)
	{
		this.context = context;
		this.cells = new ArrayList<OptionCell>();
	}

	/**
	 * Needs the holder that getView put in the tag. An icon id of 0 hides the icon view, so a
	 * recycled row does not keep an earlier row's icon.
	 */
	private void bindItemView(View convertView, int position)
	{
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		OptionCell cell = cells.get(position);
		holder.contentText.setText(cell.getName());
		holder.checkBox.setChecked(cell.checked);
		int iconResId = cell.iconResId;
		if (iconResId != 0)
		{
			holder.iconView.setVisibility(View.VISIBLE);
			Drawable icon = context.getResources().getDrawable(iconResId);
			holder.iconView.setImageDrawable(icon);
		}
		else
		{
			holder.iconView.setVisibility(View.GONE);
		}
	}

	public void setSelectionListener(OnSelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}

	/**
	 * Keeps the given list and does not redraw; call notifyDataSetChanged afterwards.
	 */
	public void setCells(List<OptionCell> cells)
	{
		this.cells = cells;
	}

	public void setMultiSelect(boolean multiSelect)
	{
		this.multiSelect = multiSelect;
	}

	public boolean isMultiSelect()
	{
		return multiSelect;
	}

	/**
	 * Sets the same multiSelect flag, not its inverse, so setSingleCheck(true) behaves like
	 * setMultiSelect(true).
	 */
	public void setSingleCheck(boolean singleCheck)
	{
		setMultiSelect(singleCheck);
	}

	public boolean isSingleSelect()
	{
		return isMultiSelect();
	}

	public void setOptions(List<OptionCell> cells)
	{
		setCells(cells);
	}

	public List<OptionCell> getCells()
	{
		return cells;
	}

	/**
	 * Returns a new list in cell order, which is empty when no cell is checked.
	 */
	public List<OptionCell> getSelectedCells()
	{
		List<OptionCell> selectedCells = new ArrayList<OptionCell>();
		for (OptionCell cell : cells)
		{
			if (cell.checked)
			{
				selectedCells.add(cell);
			}
		}
		return selectedCells;
	}

	@Override
	public int getCount()
	{
		return cells.size();
	}

	@Override
	public Object getItem(int position)
	{
		return cells.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_option_list, parent, false);
			ItemViewHolder holder = new ItemViewHolder();
			holder.operateLayout = convertView.findViewById(R.id.operate_layout);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.button_check_delete);
			holder.contentText = (TextView) convertView.findViewById(R.id.text_content);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_option_type);
			convertView.setTag(holder);
		}
		CheckBox checkBox = ((ItemViewHolder) convertView.getTag()).checkBox;
		// A new listener is attached on every bind because a recycled check box may now show a
		// different position.
		checkBox.setOnClickListener(new CheckClickListener(this, checkBox, position));
		bindItemView(convertView, position);
		return convertView;
	}

	class ItemViewHolder
	{
		View operateLayout;

		CheckBox checkBox;

		TextView contentText;

		ImageView iconView;
	}
}

/*
 * Handles a tap on one row's check box in OptionListAdapter by copying the box's new state into
 * the adapter's cells and then redrawing the whole list.
 */
package com.cyvaza.date.activity.common;

import android.view.View;
import android.widget.CheckBox;

class CheckClickListener implements View.OnClickListener
{
	final OptionListAdapter adapter;

	final CheckBox checkBox;

	final int position;

	CheckClickListener(OptionListAdapter adapter, CheckBox checkBox, int position)
	{
		this.adapter = adapter;
		this.checkBox = checkBox;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		Boolean isChecked = checkBox.isChecked();
		// When the box turns checked and multiSelect is true, every other cell is unchecked and
		// the selection listener is told; otherwise only this cell changes.
		if (isChecked)
		{
			if (adapter.multiSelect)
			{
				// 只保留当前项选中
				for (int i = 0; i < adapter.cells.size(); i++)
				{
					if (i == position)
					{
						adapter.cells.get(i).setChecked(isChecked);
					}
					else
					{
						adapter.cells.get(i).setChecked(!isChecked);// 其它变为未被选中
					}
				}
				adapter.selectionListener.onSelectionChanged(adapter.multiSelect, position);
			}
			else
			{
				adapter.cells.get(position).setChecked(isChecked);
			}
		}
		else
		{
			adapter.cells.get(position).setChecked(isChecked);
		}
		// Redraw so that rows whose cells were changed above show their new states.
		adapter.notifyDataSetChanged();
	}
}

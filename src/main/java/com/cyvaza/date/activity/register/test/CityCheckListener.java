/*
 * Keeps the check flags in the adapter's city list in step with a tapped row's checkbox. A check
 * makes that city the only checked one and reports it to the adapter's selection listener. An
 * uncheck clears that city, and for rows before position 6 it also clears every cell with the same
 * value. The list is redrawn afterwards.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;
import android.widget.CheckBox;

import com.cyvaza.date.activity.common.OptionCell;

class CityCheckListener implements View.OnClickListener {
    final CityListAdapter adapter;
    final CheckBox checkBox;
    final int position;

    CityCheckListener(CityListAdapter a, CheckBox cb, int position) {
        this.adapter = a;
        checkBox = cb;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The checkbox has already toggled when onClick runs, so true means it was unchecked
        // before the tap.
        Boolean isChecked = this.checkBox.isChecked();
        if (isChecked)// 点击之前 未选中
        {
            // Every other city is set to the opposite value, which is false here, so only this
            // position stays checked; e.g. checking row 3 clears rows 0 to 2 and row 4 onward.
            for (int i = 0; i < adapter.cityList.size(); i++) {
                if (i == this.position)
                    adapter.cityList.get(i).checked = isChecked;
                else
                    adapter.cityList.get(i).checked = !isChecked;
            }
            // Sent only when a box becomes checked; an uncheck reports nothing to the listener.
            adapter.optionListener.onSelectionChanged(true, position);
        } else {
            adapter.cityList.get(this.position).checked = isChecked;
            // For positions 0 to 5, any other cell in the list whose value equals this cell's
            // value is cleared as well.
            if (position < 6) {
                for (OptionCell option :
                        adapter.cityList) {
                    if (option.value.equals(adapter.cityList.get(position).value))
                        option.checked = isChecked;
                }
            }
        }
        // The redraw lets fillItem push the changed flags to each visible checkbox.
        adapter.notifyDataSetChanged();
    }
}

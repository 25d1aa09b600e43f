/*
 * Treats a tap on a whole city row of a SlideTest as a single-choice toggle on its cityAdapter's
 * cells. An unchecked row becomes the only checked cell, and a checked row is unchecked while the
 * others are left alone. The activity's optionAdapter is then told to redraw.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

class CityItemClickListener implements AdapterView.OnItemClickListener {
    final SlideTest activity;

    CityItemClickListener(SlideTest a) {
        this.activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        List<OptionCell> tempList = activity.cityAdapter.getCityList();
        OptionCell itemCel = tempList.get(position);
        // The state before the tap picks the branch; e.g. tapping row 2 while row 5 is checked
        // leaves only row 2 checked.
        boolean isChecked = itemCel.checked;
        if (!isChecked) // 单选项
        {
            for (int i = 0; i < tempList.size(); i++) {
                OptionCell tempCell = tempList.get(i);
                if (i == position)
                    tempCell.checked = true;
                else
                    tempCell.checked = false;
            }
        } else
            itemCel.checked = itemCel.checked ? false : true;

        activity.optionAdapter.notifyDataSetChanged();
    }
}

/*
 * Item click handler for the city list that keeps at most one OptionCell checked, redraws the
 * list, and then commits the choice by clicking the OK button.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

// 城市列表选择点击的置入处理
class OptionItemClickListener implements AdapterView.OnItemClickListener {

    final OwnerModifyProfile profile;
    

    OptionItemClickListener(OwnerModifyProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<OptionCell> options = profile.cityAdapter.getCityList();
        OptionCell cell = options.get(position);
        // Clicking an unchecked row makes it the only checked one: with row 1 checked, clicking
        // row 3 leaves only row 3 checked. Clicking the row that is already checked unchecks it
        // and leaves none checked.
        if (!cell.checked) {
            for (int i = 0; i < options.size(); i++) {
                OptionCell otherCell = options.get(i);
                if (i == position) {
                    otherCell.checked = true;
                } else {
                    otherCell.checked = false;
                }
            }
        } else {
            cell.checked = !cell.checked;
        }
        profile.cityAdapter.notifyDataSetChanged();

        // performClick runs after the checked flags have been updated, so the OK handler sees the
        // new selection, or no selection at all.
        profile.setOkButton.performClick();
    }

}

/*
 * Makes the AddressManage city list single-choice and applies each tap at once. Tapping an
 * unchecked city checks it and unchecks all others, and tapping the checked one unchecks it; then
 * the list redraws and the OK button is clicked in code.
 */
package com.cyvaza.date.activity.date.gift;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

class OptionClickListener implements AdapterView.OnItemClickListener {
    final AddressManage manager;

    OptionClickListener(AddressManage manager){
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        List<OptionCell> options = manager.cityListAdapter.getCityList();
        OptionCell item = options.get(position);

        if (!item.checked) {
            for (int i = 0; i < options.size(); i++) {
                OptionCell it = options.get(i);
                if (i == position) {
                    it.checked = true;
                } else {
                    it.checked = false;
                }
            }
        } else {
            // checked is true in this branch, so this sets it to false and leaves no city
            // selected.
            item.checked = !item.checked ? true : false;
        }
        manager.cityListAdapter.notifyDataSetChanged();
        manager.setOkButton.performClick();
    }
}

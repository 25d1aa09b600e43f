/*
 * Handles a tap on a city row as a single choice. If the tapped option is not already checked, it
 * becomes the only checked one. The adapter then redraws, and the filter's OK button is clicked in
 * code so the choice is applied at once.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
    final DateSearchFilter filter;

    FilterItemClickListener(DateSearchFilter datesearchfilter)
    {
        filter = datesearchfilter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        List<OptionCell> list = filter.cityAdapter.getItems();
        // Tapping a row that is already checked leaves every flag unchanged but still submits
        // below.
        if(!list.get(i).checked)
        {
            for(int j = 0; j < list.size(); j++)
            {
                OptionCell optioncell = list.get(j);
                if(j == i)
                    optioncell.checked = true;
                else
                    optioncell.checked = false;
            }

        }
        filter.cityAdapter.notifyDataSetChanged();
        filter.okButton.performClick();
    }
}

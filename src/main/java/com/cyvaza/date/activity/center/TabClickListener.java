/*
 * Tab button handler: it selects the clicked button and unselects all others, moves the slider,
 * switches the ViewPager to that tab, and reports a statistics event for tabs 1 to 3.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class TabClickListener implements View.OnClickListener {

    final OwnerMain owner;

    TabClickListener(OwnerMain main) {
        this.owner = main;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < owner.tabButtons.size(); i++) {
            Button b = owner.tabButtons.get(i);
            if (b.getId() == v.getId()) {
                b.setSelected(true);
                owner.moveSlider(i);
                // If no button's id matches the clicked view, activeTab keeps its previous value,
                // and the pager is set to the page it already shows.
                owner.activeTab = i;
            } else {
                b.setSelected(false);
            }
        }
        owner.showTabControls(owner.activeTab);

        // ViewPager calls its page-change listener's onPageSelected when the current item changes.
        owner.viewPager.setCurrentItem(owner.activeTab);

        switch (owner.activeTab) {
            case 1:
                StatisticsReporter.report(owner, "PersonalPhoto", owner.getString(R.string.baidu_PersonalPhoto));
                break;
            case 2:
                StatisticsReporter.report(owner, "PersonalRelation", owner .getString(R.string.PersonalRelation));
                break;
            case 3:
                StatisticsReporter.report(owner, "PersonalInfo", owner.getString(R.string.baidu_PersonalInfo));
                break;
            // Tab 0 reports no statistics event.
            default:
                break;
        }
    }

}

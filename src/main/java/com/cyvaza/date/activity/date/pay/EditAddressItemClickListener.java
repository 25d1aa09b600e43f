/*
 * Treats a tap in the EditAddress city list as a choice. It updates the checked flags of the
 * adapter's OptionCell list, redraws the list, then presses the OK button in code so the choice
 * takes effect at once.
 */
package com.cyvaza.date.activity.date.pay;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

class EditAddressItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * activity引用
     */
    final EditAddress activity;
    
    /**
     * 构造器
     * 
     * @param activity activity
     */
    EditAddressItemClickListener(EditAddress activity) {
        super();
        
        this.activity = activity;// 初始化activity的引用
    }
    
    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // 选择城市
        final List<OptionCell> options = this.activity.cityAdapter.getCityList();
        // position is used directly as an index into the adapter's list, so that list must match
        // the rows shown.
        final OptionCell option = options.get(position);
        // 当前item未选中时，只选中当前item
        if (!option.checked) {
            // 检查选中item的状态
            for (int i = 0; i < options.size(); i++) {
                // 遍历所有的item
                final OptionCell op = options.get(i);
                if (i == position) {
                    op.checked = true;
                } else {
                    op.checked = false;
                }
            }
        } else {
            // 多次点击一个item，相当于反转item的选中状态
            option.checked = !option.checked;
        }
        this.activity.cityAdapter.notifyDataSetChanged();
        
        // performClick runs the OK button's listener as if it were pressed, so no second tap is
        // needed.
        this.activity.okButton.performClick();
    }
    
}

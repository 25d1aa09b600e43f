/*
 * Handles result messages for the profile editor. Code -1 only closes progress dialog 201, and
 * code 11 closes it and shows the tip. Code 14 delivers a city list, then either selects a city or
 * asks for the list again. Any other code does nothing.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.utils.CommonUtils;

import java.util.List;

class ProfileHandler extends Handler {
    
    final OwnerModifyProfile profile;

    ProfileHandler(OwnerModifyProfile profile) {
        this.profile = profile;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        switch (msg.what) {
            case -1:
                CommonUtils.dismissDialog(profile, 201);
                break;
            case 11:
                CommonUtils.dismissDialog(profile, 201);
                String responseStr = msg.obj.toString();
                profile.showTypeOneTip(responseStr);
                break;
            case 14:// 城市列表
                CommonUtils.dismissDialog(profile, 201);
                // The cast is unchecked, so msg.obj must hold a List of OptionCell or null; a
                // wrong element type fails only later, when a cell is read.
                profile.optionCells = (List<OptionCell>) msg.obj;
                // A null or empty result calls requestCityList, so another request is made instead
                // of showing an empty city list.
                if (profile.optionCells == null || profile.optionCells.size() == 0) {
                    profile.requestCityList();
                } else {
                    profile.selectCityOption();
                }
                break;
        }

    }
}

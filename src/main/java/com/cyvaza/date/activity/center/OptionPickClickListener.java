/*
 * Opens the shared option picker for whichever profile field was clicked. Each case sets
 * singleCheck and selectedOptionId on OwnerModifyProfile, loads that field's list from
 * OptionCellHelper, passes the list and the field's current text to markSelectedOptions, and sets
 * the panel title. After the switch, selectedOptionId chooses the panel: the address field shows
 * the location view and city list, and every other field fills optionAdapter and opens the option
 * panel. Both fields stay set on the profile after the click returns.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.utils.OptionCellHelper;

import java.util.ArrayList;
import java.util.List;

class OptionPickClickListener implements View.OnClickListener {

    final OwnerModifyProfile profile;

    OptionPickClickListener(OwnerModifyProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        // Starts as an empty list, so cases that load no options, such as address or an unlisted
        // id, still hold a non-null list.
        List<OptionCell> options = new ArrayList<OptionCell>();
        String value = "";
        switch (v.getId()) {
            case R.id.text_sex:
                // The flag goes to optionAdapter.setSingleCheck below; only the favorite,
                // spare-time, not-do and friend-type fields set it false.
                profile.singleCheck = true;
                // selectedOptionId is read again after the switch to choose between the location
                // view and the option list.
                profile.selectedOptionId = R.id.text_sex;
                options = OptionCellHelper.getSexOptions(profile.context);
                value = profile.sexText.getText().toString();
                // markSelectedOptions gets the fresh list and the field's current text before the
                // adapter receives the list, so any marks it makes appear when the panel opens.
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_sex);
                break;
            case R.id.text_marriage:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_marriage;
                options = OptionCellHelper.getMarriageOptions(profile.context);
                value = profile.marriageText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_marriage);
                break;
            case R.id.text_education:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_education;
                options = OptionCellHelper.getEducationOptions(profile.context);
                value = profile.educationText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_education);
                break;
            case R.id.text_work:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_work;
                options = OptionCellHelper.getWorkOptions(profile.context);
                // Only the work text is trimmed before marking; the other fields pass their text
                // as displayed.
                value = profile.workText.getText().toString().trim();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_wrok);
                break;
            case R.id.text_income:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_income;
                options = OptionCellHelper.getIncomeOptions(profile.context);
                value = profile.incomeText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_income);
                break;
            case R.id.text_address:
                // Address loads no options and marks nothing here; its list comes from the city
                // data handled after the switch.
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_address;
                profile.optionTitleText.setText(R.string.profile_address);
                break;
            case R.id.text_eat_habit:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_eat_habit;
                options = OptionCellHelper.getDietOptions(profile.context);
                value = profile.textEatHabit.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_eat_habit);
                break;
            case R.id.text_belief:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_belief;
                options = OptionCellHelper.getFaithOptions(profile.context);
                value = profile.textBelief.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_belief);
                break;
            case R.id.text_have_pet:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_have_pet;
                // Pets and children share the getPetOrChildOptions list; they differ only in the
                // source text and the title.
                options = OptionCellHelper.getPetOrChildOptions(profile.context);
                value = profile.textHavePet.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_have_pet);
                break;
            case R.id.text_potation:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_potation;
                options = OptionCellHelper.getDrinkOptions(profile.context);
                value = profile.textPotation.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_potation);
                break;
            case R.id.text_smoke:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_smoke;
                options = OptionCellHelper.getSmokeOptions(profile.context);
                value = profile.textSmoke.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_smoke);
                break;
            case R.id.text_have_children:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_have_children;
                options = OptionCellHelper.getPetOrChildOptions(profile.context);
                value = profile.textHaveChildren.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_have_children);
                break;
            // The text view and its view_ container open the same picker, and selectedOptionId is
            // stored as the text_ id for either one.
            case R.id.text_favorite:
            case R.id.view_favorite:
                profile.singleCheck = false;
                profile.selectedOptionId = R.id.text_favorite;
                options = OptionCellHelper.getFavoriteOptions(profile.context);
                value = profile.favoriteText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_text_favorite);
                break;
            case R.id.text_space_do:
            case R.id.view_space_do:
                profile.singleCheck = false;
                profile.selectedOptionId = R.id.text_space_do;
                options = OptionCellHelper.getSpareTimeOptions(profile.context);
                value = profile.spaceDoText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_text_space_do);
                break;
            case R.id.text_not_do:
            case R.id.view_not_do:
                profile.singleCheck = false;
                profile.selectedOptionId = R.id.text_not_do;
                options = OptionCellHelper.getNotDoOptions(profile.context);
                value = profile.notDoText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_text_notdo);
                break;
            case R.id.text_friend_goal:
                profile.singleCheck = true;
                profile.selectedOptionId = R.id.text_friend_goal;
                // Friend-goal options follow profile.userInfo.sex: "0" picks the male list, and
                // any other value, null included, picks the female list.
                if ("0".equals(profile.userInfo.sex)) {
                    options = OptionCellHelper.getFriendTargetForMaleOptions(profile.context);
                } else {
                    options = OptionCellHelper.getFriendTargetForFemaleOptions(profile.context);
                }
                value = profile.friendGoalText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_make_friend_goal);
                break;
            case R.id.text_friend_type:
            case R.id.view_friend_type:
                profile.singleCheck = false;
                profile.selectedOptionId = R.id.text_friend_type;
                // Friend-type options read sex from userInfoService instead: "1" picks the female
                // list, and other values pick the male list.
                if (profile.userInfoService.getUserInfo().sex.equals("1")) {
                    options = OptionCellHelper.getExpectPersonForFemaleOptions(profile.context);
                } else {
                    options = OptionCellHelper.getExpectPersonForMaleOptions(profile.context);
                }
                value = profile.friendTypeText.getText().toString();
                profile.markSelectedOptions(options, value);
                profile.optionTitleText.setText(R.string.profile_text_hoping_friend_type);
                break;
            // For an unlisted id, options stays empty and selectedOptionId keeps its earlier
            // value, so the branch below acts on whichever field was picked before.
            default:
                break;
        }

        // For the address field, a null or empty optionCells shows progress dialog 201 and
        // requests location data. ProfileHandler's message 14 is the path that dismisses dialog
        // 201, stores optionCells and calls selectCityOption. Once the cities are loaded they are
        // selected at once, so the data is requested only while optionCells is empty.
        if (profile.selectedOptionId == R.id.text_address) {
            profile.locationView.setVisibility(View.VISIBLE);
            profile.optionListView.setVisibility(View.GONE);
            if (profile.optionCells == null || profile.optionCells.size() == 0) {
                profile.showDialog(201);
                profile.locDataAccess.getLocationForPYData();
            } else {
                profile.selectCityOption();
            }
        } else {
            profile.locationView.setVisibility(View.GONE);
            profile.optionListView.setVisibility(View.VISIBLE);
            // The adapter gets its check mode and list before notifyDataSetChanged, so the redraw
            // uses both, and only then is the panel shown.
            profile.optionAdapter.setSingleCheck(profile.singleCheck);
            profile.optionAdapter.setOptions(options);
            profile.optionAdapter.notifyDataSetChanged();
            profile.showOptionPanel();
        }

    }

}

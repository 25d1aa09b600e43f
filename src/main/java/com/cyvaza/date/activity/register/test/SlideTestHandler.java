/*
 * Applies background results to a SlideTest on the handler's thread, chosen by msg.what. -1 closes
 * dialog 201, 13 handles a save reply held as JSON text, and 14 swaps in a new city list for the
 * adapter. Codes not listed change nothing.
 */
package com.cyvaza.date.activity.register.test;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

class SlideTestHandler extends Handler {
    final SlideTest activity;

    SlideTestHandler(SlideTest a) {
        this.activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -1:
                CommonUtils.dismissDialog(activity, 201);
                break;
            case 11:

                String jsonStr = msg.obj.toString();
                break;
            // Code 13: msg.obj must be JSON text. With status 1 the current user, if any, gets url
            // and missingFields, and then a toast is shown and the activity finishes. Otherwise
            // statusDetail is shown if present. A parse error is printed and a failure toast shown.
            case 13:
                // Dismissed before parsing, so the dialog closes on every outcome, a parse failure
                // included.
                CommonUtils.dismissDialog(activity, 201);
                try {
                    JSONObject saveJson = new JSONObject(msg.obj.toString());
                    // has() is checked first, so a reply without status goes to the statusDetail
                    // branch instead of throwing.
                    if (saveJson.has("status")
                            && saveJson.getInt("status") == 1) {
                        UserInfo info = activity.registerStore.getCurrentUser();
                        if (info != null) {
                            String url = JsonUtils.getString(saveJson, "url");
                            info.avatar = url;
                            info.missingFields = JsonUtils.getString(saveJson,
                                    "missingFields");

                            // Written back through setCurrentUser, so the account manager holds
                            // the updated avatar and missingFields.
                            activity.registerStore.setCurrentUser(info);
                        }
                        ToastUtils.showToast(activity.context,
                                activity.getString(R.string.toast_submit_suc));
                        // The toast is shown before finish, using the activity's context.
                        activity.finish();
                    } else if (saveJson.has("statusDetail")) {
                        ToastUtils.showToast(activity.context,
                                saveJson.getString("statusDetail"));
                    }
                } catch (Exception e) {
                    // Any exception in the block, a wrongly typed status included, ends here with
                    // the failure toast.
                    e.printStackTrace();
                    ToastUtils.showToast(activity.context,
                            activity.getString(R.string.toast_photo_upload_failed));
                }
                break;
            case 14:
                // obj must be a List of OptionCell; the activity and the adapter then share this
                // one list.
                activity.cityList = (List<OptionCell>) msg.obj;
                activity.cityAdapter.setCityList(activity.cityList);
                activity.cityAdapter.notifyDataSetChanged();
                break;
        }
    }
}

/*
 * Dispatches result messages for the date release screen by message.what. Most known codes dismiss
 * dialog 201 and hand message.obj to DateRelease. Code -1 shows the network-error toast, and 66
 * either warns about a sensitive word or starts the upload. Listed no-op codes and any unknown
 * code are ignored. The no-argument Handler constructor binds it to the Looper of the thread that
 * creates it.
 */
package com.cyvaza.date.activity.date.release;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.entity.SensitiveWordsCell;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class DateReleaseHandler extends Handler {
    final DateRelease release;

    DateReleaseHandler(DateRelease dateRelease) {
        this.release = dateRelease;
    }

    @Override
    public void handleMessage(Message message) {
        String obj;
        super.handleMessage(message);
        switch (message.what) {
            case -1:
                CommonUtils.dismissDialog(release, 201);
                ToastUtils.show(this.release.context, R.drawable.icon_tip_toast_net_error, this.release.getString(R.string.tip_toast_net_error));
                return;
            // These codes, like any code without its own case, reach default and are dropped.
            case 12:
            case 14:
            case 22:
            case 43:
            case 44:
            case 45:
            case 53:
            case 65:
            case 83:
            case 101:
            case 102:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            default:
                return;
            case 13:
                CommonUtils.dismissDialog(this.release, 201);
                // shopBitmap must already be set on DateRelease when code 13 arrives.
                this.release.packageImage.setImageBitmap(this.release.shopBitmap);
                return;
            case 21:
                CommonUtils.dismissDialog(this.release, 201);
                // Codes 21, 42 and 111 call toString on obj, so their payload must be non-null.
                obj = message.obj.toString();
                this.release.showTypeOneTip(obj);
                return;
            case 42:
                CommonUtils.dismissDialog(this.release, 201);
                obj = message.obj.toString();
                this.release.onEditDateResult(obj);
                return;
            // Codes 54, 55 and 84 leave dialog 201 as it is. They store a String payload in tag
            // before calling their result method, so obj must be a String or null.
            case 54:
                this.release.tag = (String) message.obj;
                this.release.onCompleteDateResult(this.release.tag);
                return;
            case 55:
                this.release.tag = (String) message.obj;
                this.release.onVoiceUploadResult(this.release.tag);
                return;
            case 66:
                // Code 66 expects a SensitiveWordsCell. A hit shows the matched word and returns,
                // so no upload starts.
                SensitiveWordsCell sensitiveWordsCell = (SensitiveWordsCell) message.obj;
                if (sensitiveWordsCell.isContainSensitiveWords()) {
                    this.release.showSensitiveWordDialog(sensitiveWordsCell.getWord());
                    return;
                }
                // Otherwise dialog 201 opens before any upload. Edits pick an uploader by whether
                // type is 0. New dianping_data dates use the business id in storeId. Other dates
                // send type as text, so 1 becomes "1".
                this.release.showDialog(201);
                if (this.release.isEdit) {
                    if (this.release.dateInfo.type == 0) {
                        this.release.dateUploader.editDeclaration(this.release.dateInfo.dateId, 0, this.release.content, null);
                        return;
                    } else {
                        this.release.giftUploader.editDeclaration(this.release.dateInfo.dateId, 0, this.release.content, null);
                        return;
                    }
                } else if ("dianping_data".equals(this.release.dataSource)) {
                    this.release.dateUploader.createDate2(this.release.dateInfo.storeId);
                    return;
                } else {
                    this.release.dateUploader.completeDate(this.release.dateInfo.dateId, this.release.dateInfo.type + "", 0, this.release.content, null);
                    return;
                }
            case 84:
                this.release.tag = (String) message.obj;
                this.release.onCreateDianpingDateResult(this.release.tag);
                return;
            case 111:
                CommonUtils.dismissDialog(this.release, 201);
                // Code 111 puts obj's text into noteEdit.
                this.release.noteEdit.setText(message.obj.toString());
                return;
        }
    }
}

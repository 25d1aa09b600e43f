/*
 * Dialog button that saves the unfinished ShareLife post as a draft and then closes the screen.
 * Every preference key starts with the current user's id, so each account keeps its own draft. The
 * text and a topic flag are always written; the topic name and its start position are written only
 * when the text has a topic.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ShareLifeSaveListener implements DialogInterface.OnClickListener {

    final ShareLife life;

    ShareLifeSaveListener(ShareLife life) {

        this.life = life;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // 保存生活分享内容
        SharedPreferences.Editor editor = life.preferences.edit();
        String content = life.contentView.getText().toString();
        // A user id of "42" stores the text under "42sharelife".
        editor.putString(life.accountService.getCurrentUser().userId
                + "sharelife", content);
        boolean isHasTopic = life.contentView.isHasTopic();
        editor.putBoolean(
                life.accountService.getCurrentUser().userId
                        + "isHasTopic", isHasTopic);
        // Without a topic, the older topic entries are left in place, and isHasTopic false marks
        // them as not applying.
        if (isHasTopic) {
            editor.putString(life.accountService.getCurrentUser().userId
                            + "sharelifeTopic",
                    life.topicName);
            editor.putInt(
                    life.accountService.getCurrentUser().userId
                            + "sharelifeTopicStartPosition",
                    life.contentView.getTopicStartPosition());
        }
        // commit writes synchronously, so the draft is on disk before finish closes the screen.
        editor.commit();

        dialog.dismiss();

        // 离开生活分享
        life.finish();

    }

}

/*
 * Confirm-button listener of the DateRelease dialog. It takes the note from the input mode in use,
 * saves both the note and the mode to AppPreferences and then calls onCreateSuccess. Mode 0 reads
 * typed text, mode 1 the recorded voice file path, and mode 2 the template text.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvaza.date.utils.AppPreferences;

class ReleaseChoiceListener implements DialogInterface.OnClickListener {

    final DateRelease release;

    ReleaseChoiceListener(DateRelease release) {
        this.release = release;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //记录常用并准备提交
        String note = "";
        // Any other mode, or mode 1 with no recording, saves an empty note.
        if (release.inputMode == 0) {
            note = release.noteEdit.getText().toString().trim();
        } else if (release.inputMode == 1) {
            if (!TextUtils.isEmpty(release.voicePath)) {
                note = release.voicePath;
            }
        } else if (release.inputMode == 2) {
            note = release.templateNoteEdit.getText().toString().trim();
        }
        // The note and its mode are saved together before the success step, so they always
        // describe the same input.
        AppPreferences.setDateNote(release.context, note);
        AppPreferences.setDateNoteType(release.context, release.inputMode);

        release.onCreateSuccess();
    }

}

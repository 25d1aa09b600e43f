/*
 * Download callback for a voice file. On completion it plays the saved file through the detail
 * screen, shows its length in whole seconds and hides the not-listened icon. Errors and progress
 * are ignored.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;

import com.cyvaza.date.utils.FileDownloader;

class RecordStateListener implements FileDownloader.DownloadListener {

    final DateDetail detail;

    RecordStateListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete(String str) {
        this.detail.logger.debug("SDcard === " + str);
        this.detail.voiceTimeText.setVisibility(View.VISIBLE);
        int playAudio = this.detail.playAudio(str);

        // playAudio's result is treated as milliseconds, so 4500 shows as 4".
        this.detail.voiceTimeText.setText((playAudio / 1000)+ "\"");
        this.detail.notListenIcon.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(Integer[] numArr) {
    }
}

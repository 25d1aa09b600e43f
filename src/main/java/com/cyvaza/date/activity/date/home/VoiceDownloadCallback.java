/*
 * Receives the finished download of a voice note, plays it through DateSearchAdapter.playVoice,
 * stores its length on the row at playingPosition, and redraws. Download errors and progress are
 * ignored.
 */
package com.cyvaza.date.activity.date.home;

import com.cyvaza.date.activity.date.DateCell;
import com.cyvaza.date.utils.FileDownloader.DownloadListener;

class VoiceDownloadCallback
    implements DownloadListener
{

    VoiceDownloadCallback(DateSearchAdapter dateSearchAdapter)
    {
        adapter = dateSearchAdapter;
    }

    @Override
    public void onComplete(String path)
    {
        adapter.logger.warn((new StringBuilder("SDcard === ")).append(path).toString());
        int i = adapter.playVoice(path);
        DateCell dateCell = adapter.dateCells.get(adapter.playingPosition);
        // Integer division truncates to whole seconds, so 12500 ms gives "12".
        dateCell.voiceTime = "" + i / 1000;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError()
    {
    }

    @Override
    public void onProgress(Integer aobj[])
    {
    }

    final DateSearchAdapter adapter;
}

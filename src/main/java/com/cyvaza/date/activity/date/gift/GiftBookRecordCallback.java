/*
 * Download listener for a GiftBookDetail: once a file is saved it is played, its duration is shown
 * and the not-listened icon is hidden. Errors and progress are ignored.
 */
package com.cyvaza.date.activity.date.gift;

import android.view.View;

import com.cyvaza.date.utils.FileDownloader;

class GiftBookRecordCallback implements FileDownloader.DownloadListener
{

	@Override
	public void onError()
	{

	}

	@Override
	public void onComplete(String fileNameOnSDcard)
	{
		detail.logger.debug((new StringBuilder()).append("SDcard === ").append(fileNameOnSDcard).toString());
	   int duration = detail.playAudio(fileNameOnSDcard);
		detail.voiceTimeText.setVisibility(View.VISIBLE);
		// The duration is treated as milliseconds and cut to whole seconds, e.g. 4500 shows as 4".
		detail.voiceTimeText.setText((new StringBuilder()).append(duration / 1000).append("\"").toString());
		detail.notListenIcon.setVisibility(View.GONE);
	}

	@Override
	public void onProgress(Integer aintProgress[])
	{
	}
	
	final GiftBookDetail detail;
	
	GiftBookRecordCallback(final GiftBookDetail detail)
	{
		this.detail = detail;
	}
}

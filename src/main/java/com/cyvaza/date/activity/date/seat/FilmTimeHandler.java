/*
 * Applies film-time request results to FilmTimeListFragment on the handler's thread. Every message
 * first dismisses loading dialog 201. Message 11 parses the response, appends the screenings and
 * refreshes the adapter, or shows the no-data tip, then passes cinema name and address to the
 * callback. Message -1 shows the server-error tip.
 */
package com.cyvaza.date.activity.date.seat;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

import java.util.List;

class FilmTimeHandler extends Handler {

	final FilmTimeListFragment fragment;

	FilmTimeHandler(FilmTimeListFragment filmTimeListFragment) {
		this.fragment = filmTimeListFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.dismissDialog(fragment.activity, 201);
		switch (msg.what) {
		case 11:
			String result = msg.obj.toString();
			List<FilmShowTime> filmTimes = fragment.parseFilmTimes(result);
			if (filmTimes.size() != 0) {
				fragment.filmTimes.addAll(filmTimes);
				fragment.adapter.notifyDataSetChanged();
				fragment.showNoDataTip(1, false);
			} else {
				fragment.showNoDataTip(1, true);
			}
			// Runs even when no screenings came back, using whatever cinemaName and cinemaAddress
			// parseFilmTimes last stored.
			if (fragment.callback != null) {
				fragment.callback.onCinemaInfo(fragment.cinemaName, fragment.cinemaAddress);
			}
			break;
		case -1:
			CommonUtils.dismissDialog(fragment.activity, 201);
			fragment.showNoDataTip(0, true);
			break;
		}
	}

}

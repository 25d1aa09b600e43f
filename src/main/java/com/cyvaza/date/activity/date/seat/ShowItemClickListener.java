/*
 * Opens the seat selection screen for a tapped showtime. The intent extras combine the tapped
 * FilmShowTime's show id, edition, time and price with the fragment's member, cinema and show
 * fields.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ShowItemClickListener implements AdapterView.OnItemClickListener {

	final FilmTimeListFragment owner;

	ShowItemClickListener(FilmTimeListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView< ? > listView, View view, int position, long id) {
		// The list position is used directly as the index into filmTimes, so the list must have no
		// header rows.
		@SuppressWarnings("unchecked") FilmShowTime selectedShowtime = owner.filmTimes.get(position);
		Intent nextActivity = new Intent(owner.activity, SelectMovieSeat.class);
		nextActivity.putExtra("activeId", owner.memberId);
		nextActivity.putExtra("storeId", owner.cinemaId);
		nextActivity.putExtra("showId", selectedShowtime.getShowId());
		// The filmName extra carries the fragment's selectedShowId value.
		nextActivity.putExtra("filmName", owner.selectedShowId);
		nextActivity.putExtra("edition", selectedShowtime.getEdition());
		nextActivity.putExtra("cinemaName", owner.cinemaName);
		// The show time gets seconds appended after the show date and a space; a show time of
		// 19:30 ends the value with 19:30:00.
		nextActivity.putExtra("filmShowTime", owner.showDate + " " + selectedShowtime.getShowTime() + ":00");
		nextActivity.putExtra("merPrice", selectedShowtime.getPrice());
		nextActivity.putExtra("cinemaAddress", owner.cinemaAddress);
		owner.startActivity(nextActivity);
	}
}

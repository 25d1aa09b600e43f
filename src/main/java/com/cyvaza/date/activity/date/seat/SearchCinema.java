/*
 * Screen that only inflates the cinema search layout, with no state or behaviour of its own.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.Activity;
import android.os.Bundle;

import com.date.R;

public class SearchCinema extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_search_cinema);
	}

}

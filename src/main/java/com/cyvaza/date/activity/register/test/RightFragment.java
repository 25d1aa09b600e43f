/*
 * A fragment that shows the right-hand option layout with an OK button that returns the host
 * SlideMainTest to its center panel. onCreateView inflates the layout and finds the button, and
 * onActivityCreated, which runs after it, attaches a RightFragmentClickListener.
 */
package com.cyvaza.date.activity.register.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.date.R;

public class RightFragment extends Fragment implements View.OnClickListener {
	private Button okButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// okButton is only set in onCreateView, so it must not be used before the view has been
		// created.
		okButton.setOnClickListener(new RightFragmentClickListener(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_set_ok:
			// The host activity must be a SlideMainTest, or this cast throws.
			SlideMainTest activity = (SlideMainTest)getActivity();
			activity.showCenterPanel();
			break;
		default:
			break;
		}
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_slide_prefect_right, null);
		okButton = (Button) view.findViewById(R.id.button_set_ok);
		return view;
	}

}

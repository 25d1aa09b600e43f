/*
 * An activity that shows license text from a string resource and closes through a
 * LicenseCloseListener bound to the agree button. Its initView and initListener hooks are empty,
 * so all setup happens in onCreate.
 */
package com.cyvaza.date.activity.register;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;

public class License extends BaseActivity {

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_license);
		String licenseText = getString(R.string.license_content_detail);

		((TextView) findViewById(R.id.license_content)).setText(licenseText);

		((Button) findViewById(R.id.btn_agree_license))
				.setOnClickListener(new LicenseCloseListener(this));
	}

}

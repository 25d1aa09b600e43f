package com.cyvaza.date;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support for Robolectric: its activity shadow answers getParent() only with what a test set, so
 * a screen hosted in MainTab's ActivityGroup would not find its host. This answers with the parent
 * that LocalActivityManager gave the activity.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@Override
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}

package com.cyvaza.date;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support for Robolectric (SDK 35): LocalActivityManager, which MainTab's ActivityGroup uses to
 * host its tabs, asks whether the intent is an SDK-sandbox activity, and Robolectric's activity thread
 * has no system context to answer with. No app here runs in the SDK sandbox.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

package com.eltalor.platform;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The tab group (AbsActivityGroup) starts its tabs through LocalActivityManager, whose
 * ActivityThread.startActivityNow asks whether the intent is an SDK-sandbox activity; Robolectric's
 * package manager cannot answer that. No activity of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

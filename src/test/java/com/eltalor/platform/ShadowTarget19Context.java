package com.eltalor.platform;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android lets an app that targets SDK 19, as this one does, start a service by an implicit intent
 * action (BZLogin, PlatformBootReceiver); Robolectric refuses it at any target, so the host allows it
 * below Lollipop as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowTarget19Context extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}

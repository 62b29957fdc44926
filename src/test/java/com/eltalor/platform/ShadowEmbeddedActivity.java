package com.eltalor.platform;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A screen embedded in an ActivityGroup (the main tabs) as Android runs it: its parent is the group, finishing
 * it finishes the group, and the result of what it started comes back to it (Host asks requester()).
 * Robolectric's own shadow knows no parent and finishes the screen alone.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	static final Map<Intent, Activity> REQUESTERS = Collections.synchronizedMap(new WeakHashMap<Intent, Activity>());
	@RealObject
	Activity real;

	/** The embedded screen that started this intent, or null. */
	static Activity requester(Intent intent) {
		return intent == null ? null : REQUESTERS.get(intent);
	}

	Activity parent() {
		try {
			Field f = Activity.class.getDeclaredField("mParent");
			f.setAccessible(true);
			return (Activity) f.get(real);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Implementation
	@Override
	protected Activity getParent() {
		return parent();
	}

	@Implementation
	@Override
	protected void finish() {
		if (parent() != null)
			parent().finish();
		else
			super.finish();
	}

	@Implementation
	protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		REQUESTERS.put(intent, child);
		reflector(Real.class, real).startActivityFromChild(child, intent, requestCode, options);
	}

	/** The group itself (an Activity too): its shadow must be this kind, so it replaces ShadowActivityGroup. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowEmbeddedActivity {
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options);
	}
}

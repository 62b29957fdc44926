package com.eltalor.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import com.eltalor.platform.service.PlatformService;
import com.eltalor.stub.StubServer;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and the service the app
 * asks for, hands results back to the caller and lets the main looper and the app's threads run.
 */
public class Host {
	static final long TIMEOUT = 30000;
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	final List<Integer> requestCodes = new ArrayList<Integer>();
	ServiceController<PlatformService> service;
	public StubServer server;
	int startId;

	/** Starts a fresh server stand-in on free ports and points the app at it. */
	public Host serve() {
		try {
			server = StubServer.start(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		System.setProperty("eltalor.server", "127.0.0.1:" + server.getPort());
		System.setProperty("eltalor.http", "http://127.0.0.1:" + server.getHttpPort());
		return this;
	}

	public void close() {
		if (server != null)
			server.stop();
	}

	/** Starts the app as the launcher does. */
	public Activity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch, -1);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	void start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(c, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + intent, e);
		}
	}

	/** One turn of the device: looper, started service and activities, finished activities. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowApplication sa = shadowOf(app);
		Intent s;
		while ((s = sa.getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(PlatformService.class, s).create();
			service.withIntent(s).startCommand(0, ++startId);
		}
		IntentForResult r;
		while ((r = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null)
			start(r.intent, r.requestCode);
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i).pause().stop().destroy();
			int code = requestCodes.remove(i);
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
				if (code >= 0)
					shadowOf(caller.get()).receiveResult(new Intent(), shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				caller.restart().start().resume();
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	/** Runs the device until the condition holds. */
	public void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			step();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (Exception e) {
			}
		}
		assertTrue("timed out waiting for " + what + "; on screen: " + top() + " " + texts(top()), false);
	}

	/** Runs the device until an activity of this class is on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T until(final Class<T> c) {
		until(c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return c.isInstance(top());
			}
		});
		return (T) top();
	}

	/** The texts shown under a view, in layout order. */
	public static List<String> texts(Object o) {
		List<String> out = new ArrayList<String>();
		View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}

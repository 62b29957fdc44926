package com.eltalor.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
	final List<Intent> requests = new ArrayList<Intent>();
	ServiceController<PlatformService> service;
	public StubServer server;
	int startId;

	/**
	 * Each test starts the app as a new process: Robolectric gives a new database, but the app's classes
	 * (and their statics) stay loaded between tests, so the memory a former run left there is dropped.
	 */
	public Host() {
		for (String[] f : new String[][] { { "com.eltalor.platform.buz.Cache", "catche" },
				{ "com.eltalor.client.ClientServer", "callBack" }, { "com.eltalor.platform.util.NotificationUtil", "mNM" } })
			try {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
	}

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

	/** Launches the app and logs in with the login form, as a user does; returns the tab group. */
	public CJMainActivityGroup login(String user, String password) {
		final Activity login = launch();
		// the form takes input once its start task has filled it (the task queues behind any still running)
		until("login form", new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.btn_login).hasOnClickListeners();
			}
		});
		((android.widget.EditText) login.findViewById(R.id.edit_username)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.edit_passwords)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return until(CJMainActivityGroup.class);
	}

	/** Taps the bottom tab index (0 purchasing, 1 messages, 2 home, 3 inventory, 4 more); returns its screen. */
	public Activity openTab(final int index) {
		final CJMainActivityGroup group = until(CJMainActivityGroup.class);
		group.findViewById(group.getRadioButtonIds()[index]).performClick();
		until("tab " + index, new Callable<Boolean>() {
			public Boolean call() {
				return group.getClasses()[index].isInstance(group.getLocalActivityManager().getCurrentActivity());
			}
		});
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Taps the tile with this text in the shown tab's paged grid (swiping to its page) or, when a screen is on
	 * top of the tabs, in that screen; returns the screen the tap opened.
	 */
	public Activity openMenu(final String tile) {
		Activity a = top();
		final Activity screen = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager()
				.getCurrentActivity() : a;
		until("tile " + tile + " on " + screen, new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
				for (int p = 1; pager != null && p < pager.getAdapter().getCount() - 1; p++) {
					pager.setCurrentItem(p);
					// the page slides in while the screen is drawn: draws are what move the pager's scroller
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					pager.computeScroll();
					for (GridView g : all(pager, GridView.class, new ArrayList<GridView>()))
						for (int i = 0; g.getGlobalVisibleRect(new Rect()) && i < g.getChildCount(); i++)
							if (texts(g.getChildAt(i)).contains(tile))
								return g.performItemClick(g.getChildAt(i), g.getFirstVisiblePosition() + i, i);
				}
				return false;
			}
		});
		until("screen of " + tile, new Callable<Boolean>() {
			public Boolean call() {
				return top() != screen && !(top() instanceof ActivityGroup);
			}
		});
		return top();
	}

	/** Taps the shown text (a button, a tab, a list row...): clicks the nearest view around it that takes clicks. */
	public static void tap(Object viewOrActivity, String text) {
		View root = viewOrActivity instanceof Activity ? ((Activity) viewOrActivity).getWindow().getDecorView()
				: (View) viewOrActivity;
		for (TextView t : all(root, TextView.class, new ArrayList<TextView>()))
			if (t.isShown() && text.equals(t.getText().toString()))
				for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
					if (v.hasOnClickListeners()) {
						v.performClick();
						return;
					}
		assertTrue("nothing to tap: " + text + " in " + texts(root), false);
	}

	static <T extends View> T find(View v, Class<T> c) {
		List<T> out = all(v, c, new ArrayList<T>());
		return out.isEmpty() ? null : out.get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v))
			out.add((T) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all(((ViewGroup) v).getChildAt(i), c, out);
		return out;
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
			requests.add(requestCode >= 0 ? intent : null);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + intent, e);
		}
	}

	/** One turn of the device: looper, started service and activities, finished activities. */
	public void step() {
		// services first: Android starts a service soon after startService, ahead of later work on the looper
		ShadowApplication sa = shadowOf(app);
		Intent s;
		while ((s = sa.getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(PlatformService.class, s).create();
			service.withIntent(s).startCommand(0, ++startId);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		IntentForResult r;
		while (!stack.isEmpty() && (r = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent() == null)
				asked.add(r);
			else
				start(r.intent, r.requestCode);
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i).pause().stop().destroy();
			Intent request = requests.remove(i);
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
				// a screen embedded in the caller (a tab) gets the result of what it started, as in Android
				Activity to = ShadowEmbeddedActivity.requester(request);
				if (request != null)
					shadowOf(to != null ? to : caller.get()).receiveResult(request, shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				caller.restart().start().resume();
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	/** Intents the app sent to other apps (camera, gallery, viewer), oldest first; a test answers them. */
	public final List<IntentForResult> asked = new ArrayList<IntentForResult>();

	/** Answers the oldest intent of the action asked of another app with its result; returns that intent. */
	public Intent answer(String action, int resultCode, Intent data) {
		step();
		for (IntentForResult r : asked)
			if (action.equals(r.intent.getAction())) {
				asked.remove(r);
				shadowOf(top()).receiveResult(r.intent, resultCode, data);
				return r.intent;
			}
		throw new AssertionError("no " + action + " asked of another app: " + asked);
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

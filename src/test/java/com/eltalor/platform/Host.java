package com.eltalor.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.client.ClientServer;
import com.eltalor.platform.buz.Cache;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.sv.IKSvHome;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.LoadNetImageOperate;
import com.eltalor.platform.util.LocationFetcher;
import com.eltalor.platform.util.NotificationUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.stub.StubServer;
import com.zh.jqtek.JQ_BT_CTL;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and the service the app
 * asks for, hands results back to the caller and lets the main looper and the app's threads run.
 */
public class Host {
	static final long TIMEOUT = 60000;
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	final List<Intent> requests = new ArrayList<Intent>();
	ServiceController<PlatformService> service;
	public StubServer server;
	int startId;

	/**
	 * Each test starts the app as a new process: Robolectric gives a new database, but the app's classes
	 * (and their statics) stay loaded between tests, so the memory a former run left there is dropped, and
	 * its files go to this test's own folders, as a new install's do (no two test JVMs share them).
	 */
	static final String[] TOPICS = IKSvHome.items.clone();

	public Host() {
		IKSvHome.items = TOPICS.clone();
		for (Object[] f : new Object[][] { { Cache.class, "catche" }, { ClientServer.class, "callBack" },
				{ NotificationUtil.class, "mNM" }, { ProgressDialogUtil.class, "progressDialog" },
				{ LocationFetcher.class, "mLastLocation" } })
			try {
				java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		ConfigData.DATA_PATH = app.getApplicationInfo().dataDir + "/";
		ConfigData.STORAGE_PATH = ConfigData.DATA_PATH + ConfigData.ASNAME;
		ConfigData.ENV_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		ConfigData.SDCARD_PATH = ConfigData.ENV_PATH + ConfigData.ASNAME;
		LoadNetImageOperate.SDCARD_TEMP_PATH = ConfigData.SDCARD_PATH + "temp/";
		LoadNetImageOperate.STORAGE_TEMP_PATH = ConfigData.DATA_PATH + "temp/";
		ConfigData.ISCHECKUPDATE = ConfigData.isShowProccess = false;
		CacheManager.i_is_online = 100;
		PlatformService.isSynData = true;
		PlatformService.messageTotalCount = PlatformService.msgSelectIndex = 0;
		CJDialog.pw = CJDialog.pws = null;
		IConfig.jqPrinter = null;
		JQ_BT_CTL.OUT.reset();
		ClientServer.SLEEPTIME = 10; // the client's pause after each request it sends (300 ms): a quicker network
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

	/** Ends the test once the app's background tasks are done: AsyncTask's executor is one for all tests. */
	public void close() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until("background tasks done", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		if (server != null)
			server.stop();
	}

	/** A device where merchant 1 registered: it logs in with what is typed. */
	public Host registered() {
		CacheManager.setValue("regist_company_id", "1");
		return this;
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

	/** Waits for the text on the screen on top, then taps it. */
	public void tap(final String text) {
		until(text, () -> texts(top()).contains(text));
		tap(top(), text);
	}

	/** Waits for a shown text that holds this. */
	public void shows(final Activity a, final String text) {
		until(text, () -> texts(a).stream().anyMatch(t -> t.contains(text)));
	}

	/** Waits for this toast. */
	public void toast(final String text) {
		until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown TextView with this text under the view, or null. */
	static TextView view(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = view(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits for the text, then taps it as a user does: the nearest view around it that takes clicks, else a touch there. */
	public void press(final Activity a, final String text) {
		until(text + " on " + a, () -> view(a.getWindow().getDecorView(), text) != null);
		View v = view(a.getWindow().getDecorView(), text);
		View c = v;
		while (c != null && !c.hasOnClickListeners() && !(c instanceof CompoundButton))
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		if (c != null) {
			c.performClick();
		} else {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		step();
	}

	/** The popup a form row opened (keypad, wheel). */
	public View popup() {
		step();
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p.getContentView();
	}

	/** Presses the keys of the keypad popup that the form row opened. */
	public void keys(Activity form, String label, String... keys) {
		press(form, label);
		View pad = popup();
		for (String k : keys)
			view(pad, k).performClick();
		step();
	}

	/** Picks a row of the list that the form row of this label opens (it shows "请选择<label>" while empty). */
	public void pick(final Activity form, String label, final String row) {
		press(form, view(form.getWindow().getDecorView(), "请选择" + label) != null ? "请选择" + label : label);
		final InfoList picker = until(InfoList.class);
		until(row, () -> texts(picker).contains(row));
		assertTrue(texts(picker).contains("请选择" + label));
		press(picker, row);
		until(row + " picked", () -> top() == form && texts(form).contains(row));
	}

	/** The sales order (or return) form of the home tile, with a client and a storage picked. */
	public Activity saleForm(String tile, String client, String storage) {
		openTab(2);
		final Activity form = openMenu(tile);
		until("form", () -> texts(form).contains("选择商品"));
		pick(form, "客户名称", client);
		pick(form, "仓库名称", storage);
		return form;
	}

	/** Taps 选择商品 on the order form, then the item in the list that opens. */
	public void addItem(final Activity form, final String item) {
		press(form, "选择商品");
		until("item " + item, () -> top() != form && texts(top()).contains(item));
		tap(top(), item);
		until("line " + item, () -> top() == form && texts(form).contains(item));
	}

	/** The form row that shows this label. */
	static View row(Activity a, String label) {
		for (View v : all(a.getWindow().getDecorView(), View.class, new ArrayList<View>()))
			if (v.getParent() instanceof CJRow && v.isShown() && texts(v).contains(label))
				return v;
		throw new AssertionError("no row " + label + " in " + texts(a));
	}

	/** Types into the form row labelled so, as a user does: it takes the focus first. */
	static void type(Activity a, String label, String value) {
		type(find(row(a, label), EditText.class), value);
	}

	static void type(EditText e, String text) {
		e.requestFocus();
		e.setText(text);
	}

	static void choose(Activity a, String label, String option) {
		for (RadioButton b : all(row(a, label), RadioButton.class, new ArrayList<RadioButton>()))
			if (b.getText().toString().equals(option))
				b.performClick();
	}

	/** Taps a switch at x: the right half of its track turns it on, the left half off. */
	static void slide(View sw, float x) {
		long t = SystemClock.uptimeMillis();
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 18, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 18, 0));
	}

	/** Leaves the screen with the back key. */
	public void back(final Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		until("left", () -> top() != a);
	}

	/** Leaves the app from the tab group: back, 确定; it saves its cache and closes. */
	public void exit() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		IKDialog ask = until(IKDialog.class);
		assertTrue(texts(ask).contains("您确定退出系统吗？"));
		tap(ask, "确  定");
		until("app closed", () -> top() == null);
	}

	/** These columns of a row, as numbers without trailing zeros. */
	static String row(Map<String, Object> r, String... cols) {
		String s = "";
		for (String c : cols)
			s += (s.isEmpty() ? "" : " ") + new java.math.BigDecimal(r.get(c).toString()).stripTrailingZeros().toPlainString();
		return s;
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

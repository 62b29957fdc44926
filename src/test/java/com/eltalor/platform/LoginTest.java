package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.LoginManager;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.IKLogin;
import com.eltalor.platform.set.IKSet;

/** Log in, register, log out, the service and its pushes, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/** A merchant registered on this device earlier, so the form logs in with what is typed. */
	IKLogin registeredForm() {
		CacheManager.setValue("regist_company_id", "1");
		return form();
	}

	IKLogin form() {
		final IKLogin login = (IKLogin) host.launch();
		host.until("login form", () -> Host.texts(login).contains("免费注册"));
		return login;
	}

	static void type(IKLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_passwords)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginOpensMainTabs() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		assertEquals("2", CacheManager.getValue("i_user_id"));
		assertEquals("张三", CacheManager.getValue("i_user_name"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndFormStaysUsable() {
		final IKLogin login = registeredForm();
		type(login, "zhangsan", "654321");
		final TextView error = (TextView) login.findViewById(R.id.passworderror);
		host.until("error", () -> error.getText().toString().equals("用户名或密码错误"));
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertTrue(login == host.top());
		type(login, "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
	}

	@Test
	public void emptyFieldShowsDataEmptyToast() {
		IKLogin login = registeredForm();
		type(login, "zhangsan", "");
		assertEquals(login.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
		host.step();
		assertTrue(login == host.top());
		assertEquals(View.GONE, login.findViewById(R.id.passworderror).getVisibility());
	}

	@Test
	public void demoLoginForcedWhileNoCompanyIsRegistered() {
		type(form(), "zhangsan", "654321");
		host.until(CJMainActivityGroup.class);
		assertEquals("您是注册状态,通过体验登录登录到公共环境，现在可以体验操作了。", ShadowToast.getTextOfLatestToast());
		assertEquals("1", CacheManager.getValue("i_user_id"));
		assertEquals("1", CacheManager.getValue("i_company_id"));
	}

	/** Back on the tab group asks first; 确定 saves the cache (to SQLite) and closes the app. */
	void exit() {
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		IKDialog ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("您确定退出系统吗？"));
		Host.tap(ask, "确  定");
		host.until("app closed", () -> host.top() == null);
	}

	static boolean saved(String key) {
		return DBController.query(RuntimeEnvironment.getApplication(), "select key from hashtable where key=?",
				new String[] { key }).getRowNum() == 1;
	}

	@Test
	public void backOnTabsAsksThenSavesCacheAndCloses() {
		type(registeredForm(), "zhangsan", "123456");
		CJMainActivityGroup tabs = host.until(CJMainActivityGroup.class);
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.tap(host.until(IKDialog.class), "取  消");
		host.until("back on tabs", () -> host.top() == tabs);
		assertFalse(saved("i_user_id"));
		exit();
		host.until("cache saved", () -> saved("i_user_id"));
		// back on the login screen closes it too
		IKLogin login = form();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.until("login closed", () -> host.top() == null);
	}

	@Test
	public void autoLoginWhenSet() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		ARResponse set = IKSet.getBaseSetResponse();
		set.update(0, "b_auto_login", "1");
		IKSet.changeResponse(set);
		exit();
		host.launch();
		host.until(CJMainActivityGroup.class);
	}

	@Test
	public void rememberedPasswordAndSavedAccounts() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		exit();
		IKLogin login = form();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.edit_passwords)).getText().toString());
		// not remembered this time
		login.findViewById(R.id.loginSels).performClick();
		type(login, "admin", "123456");
		host.until(CJMainActivityGroup.class);
		exit();
		login = form();
		assertEquals("admin", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edit_passwords)).getText().toString());
		// the saved accounts: pick one, delete one
		login.findViewById(R.id.rightImg).performClick();
		ListView list = (ListView) login.findViewById(R.id.reNumberList);
		assertEquals(View.VISIBLE, login.findViewById(R.id.rRenumber).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View zhangsan = list.getAdapter().getView(0, null, list);
		assertEquals("zhangsan", ((TextView) zhangsan.findViewById(R.id.name)).getText().toString());
		list.performItemClick(zhangsan, 0, 0);
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		login.findViewById(R.id.rightImg).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.logDel).performClick();
		host.step();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, LoginManager.getUserAll(login).getRowNum());
	}

	@Test
	public void serviceGetsStampAndBindsTheUser() {
		IKLogin login = registeredForm();
		host.until("stamp", () -> !CacheManager.getValue("i_stamp").equals(""));
		String stamp = CacheManager.getValue("i_stamp");
		assertEquals(1, host.server.query("select * from sys_device where id = ?", stamp).size());
		type(login, "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		host.until("bound", () -> host.server.isOnline(2));
		assertEquals(2, host.server.query("select user_id from sys_stamp_user where stamp = ?", stamp).get(0).get("user_id"));
	}

	@Test
	public void bootStartsTheService() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.until("service", () -> host.service != null);
		host.until("stamp", () -> !host.server.query("select id from sys_device").isEmpty());
	}

	@Test
	public void pushWhileRunningIsStoredNotifiedAndBroadcast() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		host.until("bound", () -> host.server.isOnline(2));
		final Context app = RuntimeEnvironment.getApplication();
		final int id = host.server.push(1, 2, "明天上午盘点");
		host.until("stored", () -> DBController.query(app, "select title from message where msgId=?",
				new String[] { "" + id }).getRowNum() == 1);
		assertEquals("" + id, CacheManager.getValue("i_message_id_2"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您有新的消息", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		host.until("tip", () -> {
			for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents())
				if (i.getAction().equals("com.eltalor.platform.messageTip.broadCast"))
					return true;
			return false;
		});
	}
}

/*
 * Exercises the login screen and what follows it. This covers typing credentials and waiting for
 * the main tabs, the saved-accounts list, auto login, registering a company by SMS code and the
 * back key. It also covers the background service, which gets a device stamp, binds the logged-in
 * user and stores pushed messages. Each test launches the app through a Host serving the test
 * server; only registeredForm() marks a company as registered, and without that, login falls back
 * to the demo account. Results are read back from CacheManager, the local hashtable and message
 * tables, and the server's own tables.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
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
import com.eltalor.platform.set.IKStepRegister;

/** Log in, register, log out, the service and its pushes, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	/**
	 * Not registered here; tests that need a real login go through registeredForm().
	 */
	Host host = new Host().serve();
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Launches the app and returns the login activity only once its register text is shown and the
	 * service is running.
	 */
	IKLogin form() {
		final IKLogin login = (IKLogin) host.launch();
		// a user takes a moment to type: by then the service that BZLogin.init started is up
		host.until("login form", () -> Host.texts(login).contains("免费注册") && host.service != null);
		return login;
	}

	/** The form of a device where a merchant registered earlier: it logs in with what is typed. */
	IKLogin registeredForm() {
		host.registered();
		return form();
	}

	/**
	 * Fills both fields and presses login; the outcome arrives later, so callers wait with
	 * host.until.
	 */
	static void type(IKLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_passwords)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	static String text(IKLogin login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	boolean saved(String key) {
		// True only when the key has exactly one row in the local hashtable, which is how the
		// tests see that the cache was written to the database.
		return DBController.query(app, "select key from hashtable where key=?", new String[] { key }).getRowNum() == 1;
	}

	@Test
	public void loginOpensMainTabs() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		// Logging in with this account caches user id 2 and its display name.
		assertEquals("2", CacheManager.getValue("i_user_id"));
		assertEquals("张三", CacheManager.getValue("i_user_name"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndFormStaysUsable() {
		final IKLogin login = registeredForm();
		type(login, "zhangsan", "654321");
		// The server's message lands in the error text view. The button stays enabled and the form
		// stays on top, so a second attempt works.
		host.until("error", () -> text(login, R.id.passworderror).equals("用户名或密码错误"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.passworderror).getVisibility());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertTrue(login == host.top());
		type(login, "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
	}

	@Test
	public void emptyFieldShowsDataEmptyToast() {
		IKLogin login = registeredForm();
		type(login, "zhangsan", "");
		// The click raises the empty-field toast at once, before any step, and the error view
		// stays hidden.
		assertEquals(login.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
		host.step();
		assertTrue(login == host.top());
		assertEquals(View.GONE, login.findViewById(R.id.passworderror).getVisibility());
	}

	@Test
	public void demoLoginForcedWhileNoCompanyIsRegistered() {
		// With no registered company, even a wrong password opens the tabs, as user 1 of company
		// 1, with the demo toast.
		type(form(), "zhangsan", "654321");
		host.until(CJMainActivityGroup.class);
		assertEquals("您是注册状态,通过体验登录登录到公共环境，现在可以体验操作了。", ShadowToast.getTextOfLatestToast());
		assertEquals("1", CacheManager.getValue("i_user_id"));
		assertEquals("1", CacheManager.getValue("i_company_id"));
	}

	@Test
	public void rememberedPasswordAndSavedAccounts() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		// exit() ends the session, so the next form() shows what was remembered.
		host.exit();
		IKLogin login = form();
		assertEquals("zhangsan", text(login, R.id.edit_username));
		assertEquals("123456", text(login, R.id.edit_passwords));
		// Unchecking remember for this login means the next form keeps the name admin but leaves
		// the password empty.
		login.findViewById(R.id.loginSels).performClick(); // this time not remembered
		type(login, "admin", "123456");
		host.until(CJMainActivityGroup.class);
		host.exit();
		login = form();
		assertEquals("admin", text(login, R.id.edit_username));
		assertEquals("", text(login, R.id.edit_passwords));
		// the saved accounts: pick one, delete one
		login.findViewById(R.id.rightImg).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.rRenumber).getVisibility());
		ListView list = (ListView) login.findViewById(R.id.reNumberList);
		assertEquals(2, list.getAdapter().getCount());
		View zhangsan = list.getAdapter().getView(0, null, list);
		assertEquals("zhangsan", Host.texts(zhangsan).get(0));
		// Picking a row copies its name into the username field.
		list.performItemClick(zhangsan, 0, 0);
		assertEquals("zhangsan", text(login, R.id.edit_username));
		login.findViewById(R.id.rightImg).performClick();
		// Deleting row 1 removes that account from the list and from LoginManager's stored users,
		// leaving one.
		list.getAdapter().getView(1, null, list).findViewById(R.id.logDel).performClick();
		host.step();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, LoginManager.getUserAll(login).getRowNum());
	}

	@Test
	public void autoLoginWhenSet() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		// Turns auto login on through the same settings response the settings screen edits, so the
		// next launch goes straight to the tabs.
		ARResponse set = IKSet.getBaseSetResponse(); // as the settings screen turns it on
		set.update(0, "b_auto_login", "1");
		IKSet.changeResponse(set);
		host.exit();
		host.launch();
		host.until(CJMainActivityGroup.class);
	}

	/** Types into the n-th input of a form, as a user does: tap it, then type. */
	static void input(View form, int n, String text) {
		// Host.all gathers the form's EditTexts in view order, and n counts from 0.
		Host.type(Host.all(form, EditText.class, new ArrayList<EditText>()).get(n), text);
	}

	/** Opens the registration, accepts the agreement and enters the mobile and the SMS code sent to it. */
	View account(IKStepRegister reg, String mobile) {
		final WebView agreement = (WebView) reg.findViewById(R.id.permision_check);
		// Next is tapped only once the agreement page has loaded.
		host.until("agreement", () -> "file:///android_asset/xieyi.html".equals(shadowOf(agreement).getLastLoadedUrl()));
		Host.tap(reg, "下一步");
		final View form = reg.findViewById(R.id.ik_row);
		host.until("account form", () -> Host.texts(form).contains("验证码"));
		input(form, 0, mobile);
		Host.tap(reg, "获取手机验证码");
		// The code is read from the SMS the app sent. The regex keeps the six digits after the
		// first run of non-digits, so Code 123456 valid becomes 123456.
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		input(form, 1, sms.replaceAll("\\D+(\\d{6}).*", "$1"));
		return form;
	}

	@Test
	public void registerCompanyThenLogsInAsItsAdmin() {
		Host.tap(form(), "免费注册");
		IKStepRegister reg = host.until(IKStepRegister.class);
		final View form = account(reg, "13912345678");
		// The third input is the password; the check below finds it as the new admin's password on
		// the server.
		input(form, 2, "888888");
		Host.tap(reg, "下一步");
		host.until("company form", () -> Host.texts(form).contains("商户名称"));
		input(form, 0, "新开小店");
		Host.tap(reg, "完成开通");
		// The dialog shown after finishing must be confirmed before the tabs open.
		Host.tap(host.until(IKDialog.class), "确  定");
		host.until(CJMainActivityGroup.class);
		Map<String, Object> c = host.server.query("select * from sys_company where mobile = ?", "13912345678").get(0);
		assertEquals("新开小店", c.get("company_name"));
		// The new company's id is cached as the registered company, and the cached login is admin.
		assertEquals(c.get("id").toString(), CacheManager.getValue("regist_company_id"));
		assertEquals("888888", host.server.query("select password from sys_user where company_id = ? and login = 'admin'",
				c.get("id")).get(0).get("password"));
		assertEquals("admin", CacheManager.getValue("i_login"));
	}

	@Test
	public void registeringAKnownMobileAsksForItsPasswordThenLogsIn() {
		Host.tap(form(), "免费注册");
		IKStepRegister reg = host.until(IKStepRegister.class);
		View form = account(reg, "13800000000");
		input(form, 2, "000000");
		Host.tap(reg, "下一步");
		// A mobile the server already knows needs that company's password. A wrong one gives this
		// toast at once and keeps the step; the right one logs in as user 1 of company 1.
		assertEquals("该商户手机号对应的密码不对，输入正确的登录密码，可完成注册。", ShadowToast.getTextOfLatestToast());
		input(form, 2, "123456");
		Host.tap(reg, "下一步");
		host.until(CJMainActivityGroup.class);
		assertEquals("1", CacheManager.getValue("regist_company_id"));
		assertEquals("1", CacheManager.getValue("i_user_id"));
	}

	@Test
	public void backOnTabsAsksThenSavesCacheAndCloses() {
		type(registeredForm(), "zhangsan", "123456");
		final CJMainActivityGroup tabs = host.until(CJMainActivityGroup.class);
		// Back on the tabs asks first. Cancelling keeps the tabs, and the cache is not yet saved
		// to the hashtable.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.tap(host.until(IKDialog.class), "取  消");
		host.until("back on tabs", () -> host.top() == tabs);
		assertFalse(saved("i_user_id"));
		host.exit();
		// Exiting writes the cache, which the poll sees as one hashtable row for i_user_id.
		host.until("cache saved", () -> saved("i_user_id"));
		// back on the login screen closes it too
		form().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.until("login closed", () -> host.top() == null);
	}

	@Test
	public void serviceGetsStampAndBindsTheUser() {
		IKLogin login = registeredForm();
		// The service asks the server for a stamp, caches it as i_stamp, and the stamp matches one
		// sys_device row.
		host.until("stamp", () -> !CacheManager.getValue("i_stamp").equals(""));
		String stamp = CacheManager.getValue("i_stamp");
		assertEquals(1, host.server.query("select * from sys_device where id = ?", stamp).size());
		type(login, "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		// After login, the server sees user 2 online, and sys_stamp_user ties the stamp to that
		// user.
		host.until("bound", () -> host.server.isOnline(2));
		assertEquals(2, host.server.query("select user_id from sys_stamp_user where stamp = ?", stamp).get(0).get("user_id"));
	}

	@Test
	public void bootStartsTheService() {
		// Storage is reported mounted before the boot broadcast; the service then starts and a
		// device row appears on the server.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.until("service", () -> host.service != null);
		host.until("stamp", () -> !host.server.query("select id from sys_device").isEmpty());
	}

	@Test
	public void pushWhileRunningIsStoredNotifiedAndBroadcast() {
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		host.until("bound", () -> host.server.isOnline(2));
		// push returns the new message id. The test uses it to find the stored row and the cached
		// id before checking the notification and the tip broadcast.
		final int id = host.server.push(1, 2, "明天上午盘点");
		host.until("stored", () -> DBController.query(app, "select title from message where msgId=?",
				new String[] { "" + id }).getRowNum() == 1);
		assertEquals("" + id, CacheManager.getValue("i_message_id_2"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您有新的消息", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		host.until("tip", () -> {
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if ("com.eltalor.platform.messageTip.broadCast".equals(i.getAction()))
					return true;
			return false;
		});
	}

	@Test
	public void messageSentWhileAwayIsPushedAgainAfterLogin() {
		// Pushed while user 2 is offline; the message reaches the device only after the login
		// binds that user.
		final int id = host.server.push(1, 2, "昨天的进货单已审核");
		assertFalse(host.server.isOnline(2));
		type(registeredForm(), "zhangsan", "123456");
		host.until(CJMainActivityGroup.class);
		host.until("pushed again (7030)", () -> DBController.query(app, "select title from message where msgId=?",
				new String[] { "" + id }).getRowNum() == 1);
	}
}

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.buz.Cache;
import com.eltalor.platform.buz.CacheManager;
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

	/** A fresh process: the app's memory cache is empty (the database is new for each test). */
	static void newProcess() {
		Cache c = Cache.getInstance();
		c.keyValues.clear();
		c.tempKeyValues.clear();
		c.tempResponse.clear();
	}

	/** A merchant registered on this device earlier, so the form logs in with what is typed. */
	IKLogin registeredForm() {
		newProcess();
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
		newProcess();
		type(form(), "zhangsan", "654321");
		host.until(CJMainActivityGroup.class);
		assertEquals("您是注册状态,通过体验登录登录到公共环境，现在可以体验操作了。", ShadowToast.getTextOfLatestToast());
		assertEquals("1", CacheManager.getValue("i_user_id"));
		assertEquals("1", CacheManager.getValue("i_company_id"));
	}

	@Test
	public void autoLoginWhenSet() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		newProcess();
		ARResponse set = IKSet.getBaseSetResponse();
		set.update(0, "b_auto_login", "1");
		IKSet.changeResponse(set);
		CacheManager.setValue("regist_company_id", "1");
		CacheManager.setValue("i_login", "zhangsan");
		CacheManager.setValue("i_pwd", "123456");
		host.launch();
		host.until(CJMainActivityGroup.class);
		assertEquals("2", CacheManager.getValue("i_user_id"));
	}
}

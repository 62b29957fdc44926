package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.IKLogin;

/** Offline mode: offline login, work queued offline, the queue submitted, the cache synchronised. */
@RunWith(AppTestRunner.class)
public class OfflineTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/** Back on the tab group, 确定: the app saves its cache and closes. */
	void exit() {
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.tap(host.until(IKDialog.class), "确  定");
		host.until("app closed", () -> host.top() == null);
	}

	/** Starts the app again, switches the login mode to offline and logs in; returns the login form. */
	IKLogin loginOffline() {
		final IKLogin login = (IKLogin) host.launch();
		host.until("login form", () -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		login.findViewById(R.id.loginmod).performClick();
		((EditText) login.findViewById(R.id.edit_username)).setText("admin");
		((EditText) login.findViewById(R.id.edit_passwords)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void offlineLoginReplaysLastOnlineLogin() {
		host.login("admin", "123456");
		exit();
		loginOffline();
		host.until(CJMainActivityGroup.class);
		assertTrue(CacheManager.isOfflineModel());
		assertEquals("管理员", CacheManager.getValue("i_user_name"));
	}
}

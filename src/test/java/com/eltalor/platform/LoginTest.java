package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.eltalor.platform.iking.IKLogin;

/** Log in, register, log out, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void loginOpensMainTabs() {
		IKLogin login = (IKLogin) host.launch();
		host.step();
		((EditText) login.findViewById(R.id.edit_username)).setText("admin");
		((EditText) login.findViewById(R.id.edit_passwords)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		host.until(CJMainActivityGroup.class);
	}
}

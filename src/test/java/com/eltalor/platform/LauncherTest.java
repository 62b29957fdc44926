/*
 * Checks the packaged app in two ways. First, launching it shows the login form with its username,
 * password and login views. Second, every resource id in R that the app's resources know maps back
 * to an entry of the same name and type in this package.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.app.Application;
import android.content.res.Resources;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.eltalor.platform.iking.IKLogin;
import com.eltalor.platform.widget.CJToolBar;

/** The build: the launcher opens the login form, and res/ carries R.java's ids. */
@RunWith(AppTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensLoginForm() {
		Host host = new Host().serve();
		assertTrue(RuntimeEnvironment.getApplication() instanceof FAMobileApp);
		final IKLogin login = (IKLogin) host.launch();
		// Polls until the toolbar shows its register text, so the layout is inflated before the
		// views are checked.
		host.until("the login form", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(login.findViewById(R.id.loginBar)).contains("免费注册");
			}
		});
		assertNotNull((EditText) login.findViewById(R.id.edit_username));
		assertNotNull((EditText) login.findViewById(R.id.edit_passwords));
		assertNotNull(login.findViewById(R.id.btn_login));
		CJToolBar bar = (CJToolBar) login.findViewById(R.id.loginBar);
		assertTrue(Host.texts(bar).containsAll(java.util.Arrays.asList("免费注册", "登录")));
		host.close();
	}

	/** Each resource that res/ defines is packaged under the id R.java gives it. */
	@Test
	public void packagedResourcesCarryRJavaIds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		int checked = 0;
		// styleable is skipped because its int fields are attribute indexes, not resource ids.
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field f : type.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class)
					continue;
				int id = f.getInt(null);
				String name;
				try {
					// getResourceEntryName throws NotFoundException for an id the resource table
					// lacks, which the catch turns into a skip.
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue; // not defined in res/
				}
				// Resource names may hold dots, which R fields write as underscores; for example,
				// a style Theme.Main becomes the field Theme_Main.
				assertEquals(f.getName(), name.replace('.', '_'));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals("com.eltalor.platform", res.getResourcePackageName(id));
				checked++;
			}
		}
		// Requiring more than 20 checked ids keeps the test from passing when the lookups find
		// nothing.
		assertTrue(checked > 20);
	}
}

package com.eltalor.platform;

import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): the launcher intent, then what the app's own code
 * does. Prints the texts on the screen it reaches and saves target/start.png. Not a test: run it
 * with -Dtest=StartApp (and -Dstart.login=user/password to log in with the form first).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// the README starts the stand-in on this machine; never the code's fixed address
		System.setProperty("eltalor.server", System.getProperty("eltalor.server", "127.0.0.1:8401"));
		System.setProperty("eltalor.http", System.getProperty("eltalor.http", "http://127.0.0.1:8402"));
		Host host = new Host();
		host.launch();
		run(host, 3000);
		String login = System.getProperty("start.login"); // e.g. admin/123456: log in with the form
		if (login != null) {
			Activity form = host.top();
			((EditText) form.findViewById(R.id.edit_username)).setText(login.split("/", 2)[0]);
			((EditText) form.findViewById(R.id.edit_passwords)).setText(login.split("/", 2)[1]);
			form.findViewById(R.id.btn_login).performClick();
			run(host, 8000);
		}
		Activity a = host.top();
		System.out.println("screen: " + a.getClass().getName());
		for (String t : Host.texts(a))
			System.out.println("  " + t);
		View d = a.getWindow().getDecorView();
		d.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		d.layout(0, 0, 720, 1280);
		Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(bmp));
		FileOutputStream o = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	static void run(Host host, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			host.step();
	}
}

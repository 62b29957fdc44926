package com.eltalor.platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MessageTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void explore() {
		host.login("admin", "123456");
		for (int i = 0; i < 30; i++) host.step();
		System.out.println("TOP " + host.top() + " " + Host.texts(host.top()));
		android.app.Activity a = host.openTab(1);
		for (int i = 0; i < 30; i++) host.step();
		System.out.println("TAB " + a + " " + Host.texts(a));
	}
}

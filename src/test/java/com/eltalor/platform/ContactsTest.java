package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Contact centre: clients, vendors and staff, the contact card, top-ups, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class ContactsTest {
	Host host = new Host().serve();
	GenericTest ui = new GenericTest(host);

	@After
	public void close() {
		host.close();
	}

	MyCustomers contacts() {
		host.login("admin", "123456");
		host.openTab(2);
		MyCustomers c = (MyCustomers) host.openMenu("联系人中心");
		ui.shows(c, "条数据)");
		return c;
	}

	@Test
	public void browseByGroupAndLetter() {
		MyCustomers c = contacts();
		assertTrue(Host.texts(c).containsAll(List.of("VIP客户", "刘洋", "王小明", "普通客户", "批发客户", "新客户")));
		assertFalse(Host.texts(c).contains("李华"));
		ui.tap(c, "普通客户");
		ui.shows(c, "李华");
		assertFalse(Host.texts(c).contains("王小明"));
		ui.tap(c, "供应商");
		ui.shows(c, "华北食品批发");
		assertTrue(Host.texts(c).containsAll(List.of("所有供应商", "康达饮料", "优洁日化", "新供应商")));
		ui.tap(c, "员工");
		ui.shows(c, "所有员工");
		assertTrue(Host.texts(c).containsAll(List.of("管理员", "张三", "李四")));
		System.out.println(Host.texts(c));
	}
}

package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.eltalor.platform.om.IKOmOrderAdd;

/** Sales: orders, parked orders, templates, returns, the order browser and the bills, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class SalesTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	Activity open(String tile) {
		host.login("admin", "123456");
		host.openTab(2);
		return host.openMenu(tile);
	}

	@Test
	public void sellFromTile() {
		final Activity order = open("销售开单");
		host.until("form", () -> Host.texts(order).contains("添加商品"));
		System.out.println(Host.texts(order));
	}
}

package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.InfoAdd;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.iking.InfoMod;

/** Generic record screens: lists, forms, pickers, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class GenericTest {
	Host host = new Host().serve();

	@Before
	public void fresh() {
		LoginTest.newProcess();
	}

	@After
	public void close() {
		host.close();
	}

	/** Logs in and opens the tile of the tab; waits for the list's first rows. */
	InfoList list(int tab, String tile) {
		host.login("admin", "123456");
		host.openTab(tab);
		final InfoList list = (InfoList) host.openMenu(tile);
		host.until("rows", () -> rows(list) > 0);
		return list;
	}

	static int rows(Activity a) {
		for (String t : Host.texts(a))
			if (t.matches("\\(\\d+条数据\\)"))
				return Integer.parseInt(t.replaceAll("\\D", ""));
		return -1;
	}

	void shows(final Activity a, final String text) {
		host.until(text, () -> Host.texts(a).stream().anyMatch(t -> t.contains(text)));
	}

	static TextView view(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = view(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Taps the text as a user does: the nearest view that reacts to a tap. */
	void tap(Activity a, String text) {
		View v = view(a.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + Host.texts(a), v != null);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		host.step();
	}

	/** Types into the form row labelled so. */
	void type(Activity a, String label, String value) {
		View row = (View) view(a.getWindow().getDecorView(), label).getParent();
		((EditText) Host.find(row, EditText.class)).setText(value);
	}

	@Test
	public void manageClients() {
		final InfoList list = list(2, "客户资料");
		assertEquals(7, rows(list));
		assertTrue(Host.texts(list).containsAll(List.of("客户资料管理", "客户名称", "客户级别", "王小明", "VIP客户", "13600000001")));
		tap(list, "显示更多");
		shows(list, "(8条数据)");
		assertTrue(Host.texts(list).contains("周杰"));
		assertFalse(Host.texts(list).contains("显示更多"));

		((EditText) list.findViewById(R.id.keyWord)).setText("李");
		shows(list, "(1条数据)");
		assertTrue(Host.texts(list).contains("李华"));
		assertFalse(Host.texts(list).contains("王小明"));
	}

	@Test
	public void addEditAndDeleteAClient() {
		final InfoList list = list(2, "客户资料");
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		shows(add, "增加客户资料");
		tap(add, "保存");
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() == add);
		type(add, "客户名称", "吴刚");
		type(add, "手机", "13611112222");
		tap(add, "保存");
		shows(list, "吴刚");
		List<Map<String, Object>> c = host.server.query("select * from om_client where client_name = '吴刚'");
		assertEquals("13611112222", c.get(0).get("mobile"));
		assertEquals(1, host.server.query("select * from om_acount where client_id = ?", c.get(0).get("id")).size());

		tap(list, "李华");
		final InfoMod mod = host.until(InfoMod.class);
		shows(mod, "修改客户资料");
		type(mod, "手机", "13700009999");
		tap(mod, "保存");
		shows(list, "13700009999");
		assertEquals("13700009999", host.server.query("select mobile from om_client where id = 2").get(0).get("mobile"));

		tap(list, "陈光");
		tap(host.until(InfoMod.class), "删除");
		IKDialog dialog = host.until(IKDialog.class);
		assertTrue(Host.texts(dialog).contains("此操作不可回退，您确定删除吗?"));
		tap(dialog, "确  定");
		host.until("deleted", () -> !Host.texts(list).contains("陈光") && host.top() == list);
		assertEquals(0, host.server.query("select * from om_client where id = 4").size());
	}
}

/*
 * Exercises the app's generic record screens: paged lists with a row-count label and keyword
 * search, add, edit and delete forms, a read-only browser, form pickers, a date wheel, a numeric
 * keypad, a cascade list, a picture gallery and an item browser. Each test drives the screens
 * through a Host and then checks the rows the StubServer holds with SQL queries. JUnit builds a
 * new instance per test, so every test gets its own Host and server, and close() runs after each
 * test. The list helper logs in, opens a tab tile and waits for rows before a test goes on.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.InfoAdd;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.iking.InfoListReview;
import com.eltalor.platform.iking.InfoMod;
import com.eltalor.platform.iking.InfoReview;
import com.eltalor.platform.iking.ItemMod;

/** Generic record screens: lists, forms, pickers, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class GenericTest {
	/**
	 * serve() starts a new StubServer on free ports and points the app at it, so no test sees
	 * another test's rows.
	 */
	Host host = new Host().serve();

	@After
	public void close() {
		// Waits until the shared AsyncTask pool is idle before stopping the server, so that a
		// request still running cannot reach the next test's server.
		host.close();
	}

	/** Logs in and opens the tile of the tab; waits for the list's first rows. */
	InfoList list(int tab, String tile) {
		// Logs in only when the tab group is not already on top, so a second call in the same test
		// reuses the session.
		if (!(host.top() instanceof CJMainActivityGroup))
			host.login("admin", "123456");
		host.openTab(tab);
		final InfoList list = (InfoList) host.openMenu(tile);
		// rows() returns -1 until the count label appears, so this waits until the list has loaded
		// and shows at least one row.
		host.until("rows", () -> rows(list) > 0);
		return list;
	}

	/**
	 * The label must match as a whole, such as "(12条数据)"; removing the non-digits leaves "12",
	 * which parses to 12. With no such label the result is -1.
	 */
	static int rows(Activity a) {
		for (String t : Host.texts(a))
			if (t.matches("\\(\\d+条数据\\)"))
				return Integer.parseInt(t.replaceAll("\\D", ""));
		return -1;
	}

	@Test
	public void listPagesFiltersAndFinds() {
		final InfoList list = list(2, "客户资料");
		assertEquals(7, rows(list));
		assertTrue(Host.texts(list).containsAll(List.of("客户资料管理", "客户名称", "客户级别", "王小明", "VIP客户", "13600000001")));
		EditText key = (EditText) list.findViewById(R.id.keyWord);
		key.setText("李");
		host.shows(list, "(1条数据)");
		assertTrue(Host.texts(list).contains("李华"));
		assertFalse(Host.texts(list).contains("王小明"));
		// The test expects typing alone to narrow the loaded rows to none, and the find button to
		// bring back the one matching row.
		key.setText("周");
		host.shows(list, "(0条数据)");
		list.findViewById(R.id.find).performClick();
		host.shows(list, "周杰");
		assertEquals(1, rows(list));

		// Going back leaves the tab group on top, so the next list() call skips the login.
		list.findViewById(R.id.NavigaterBack).performClick();
		host.until(CJMainActivityGroup.class);
		InfoList items = list(3, "商品管理");
		// After the press the count reads 12 and the more button is gone, which shows that every
		// row has been loaded.
		host.press(items, "显示更多");
		host.shows(items, "(12条数据)");
		assertTrue(Host.texts(items).contains("花生油5L"));
		assertFalse(Host.texts(items).contains("显示更多"));
	}

	@Test
	public void addEditAndDeleteAClient() {
		final InfoList list = list(2, "客户资料");
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		host.shows(add, "增加客户资料");
		// Saving with an empty name must show the toast and keep the form on top.
		host.press(add, "保存");
		host.toast("客户名称不能为空");
		assertTrue(host.top() == add);
		Host.type(add, "客户名称", "吴刚");
		Host.type(add, "手机", "13611112222");
		host.press(add, "保存");
		host.shows(list, "吴刚");
		List<Map<String, Object>> c = host.server.query("select * from om_client where client_name = '吴刚'");
		assertEquals("13611112222", c.get(0).get("mobile"));
		// Adding a client is expected to create exactly one om_acount row for the new client's id.
		assertEquals(1, host.server.query("select * from om_acount where client_id = ?", c.get(0).get("id")).size());

		host.press(list, "李华");
		final InfoMod mod = host.until(InfoMod.class);
		host.shows(mod, "修改客户资料");
		Host.type(mod, "手机", "13700009999");
		host.press(mod, "保存");
		host.shows(list, "13700009999");
		assertEquals("13700009999", host.server.query("select mobile from om_client where id = 2").get(0).get("mobile"));

		host.press(list, "陈光");
		host.press(host.until(InfoMod.class), "删除");
		IKDialog dialog = host.until(IKDialog.class);
		assertTrue(Host.texts(dialog).contains("此操作不可回退，您确定删除吗?"));
		host.press(dialog, "确  定");
		// Both conditions must hold: the row is gone and the list is back on top, not the dialog
		// or the form.
		host.until("deleted", () -> !Host.texts(list).contains("陈光") && host.top() == list);
		assertEquals(0, host.server.query("select * from om_client where id = 4").size());
	}

	@Test
	public void browseClientsReadOnly() {
		host.login("admin", "123456");
		host.openTab(2);
		final InfoListReview list = (InfoListReview) host.openMenu("客户浏览");
		host.shows(list, "王小明");
		assertTrue(Host.texts(list).contains("查看客户浏览"));
		assertFalse(list.findViewById(R.id.NavigaterShoppingCar).isShown());
		host.press(list, "王小明");
		InfoReview card = host.until(InfoReview.class);
		host.shows(card, "查看客户浏览");
		assertTrue(Host.texts(card).containsAll(List.of("客户名称", "王小明", "客户级别", "VIP客户", "13600000001", "1985-05-12")));
		// Finding no EditText under the cjrow view is how the card is shown to be read-only.
		assertFalse("read-only", Host.find(card.findViewById(R.id.cjrow), EditText.class) != null);
		host.press(card, "返回");
		host.until("back", () -> host.top() == list);
	}

	@Test
	public void formPickers() {
		final InfoList list = list(2, "客户资料");
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		host.shows(add, "请选择客户级别");
		host.pick(add, "客户级别", "批发客户");
		host.press(add, "男");
		host.press(add, "生日");
		View wheel = host.popup();
		// The date is taken before the wheel's save, because the wheel is expected to start on
		// today, and the stored birthday is compared in the same yyyymmdd form through to_char.
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		wheel.findViewById(R.id.save_data_set).performClick();
		host.shows(add, today);
		Host.type(add, "客户名称", "钱多多");
		Host.type(add, "手机", "13622223333");
		host.press(add, "保存");
		host.shows(list, "钱多多");
		Map<String, Object> c = host.server.query("select client_level_id, sex, to_char(bathday, 'yyyymmdd') b from om_client"
				+ " where client_name = '钱多多'").get(0);
		// The picked level is stored as id 3, and pressing that sex label stores 0.
		assertEquals(3, c.get("client_level_id"));
		assertEquals(0, c.get("sex"));
		assertEquals(today, c.get("b"));
	}

	@Test
	public void itemFormCascadeAndKeypad() {
		final InfoList list = list(3, "商品管理");
		assertEquals(7, rows(list));
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		host.shows(add, "增加商品管理");
		Host.type(add, "商品名称", "酸奶");
		Host.type(add, "条码", "6909000000011");
		host.pick(add, "类别", "零食");
		// The keypad is expected to reject "45" with the message in its textview; two backspaces
		// clear it and "4.5" is accepted.
		host.keys(add, "售价", "4", "5");
		host.keys(add, "售价", "确定");
		assertEquals("请输入浮点数，重新输入!", ((TextView) host.popup().findViewById(R.id.textview)).getText().toString());
		host.keys(add, "售价", "退格", "退格", "4", ".", "5", "确定");
		host.shows(add, "4.5");
		host.press(add, "请选择状态");
		CJCascadeActivity cascade = host.until(CJCascadeActivity.class);
		host.shows(cascade, "促销");
		host.press(cascade, "促销");
		host.until("back to the form", () -> host.top() == add);
		host.shows(add, "促销");
		host.press(add, "保存");
		host.shows(list, "酸奶");
		Map<String, Object> i = host.server.query("select * from inv_item where code = '6909000000011'").get(0);
		assertEquals("酸奶", i.get("item_name"));
		assertEquals(2, i.get("type_id"));
		assertEquals(2, i.get("flag"));
		// compareTo ignores scale, so a stored 4.50 still equals 4.5.
		assertEquals(0, new java.math.BigDecimal("4.5").compareTo((java.math.BigDecimal) i.get("sale_price")));
	}

	@Test
	public void newItemWithPictures() {
		host.login("admin", "123456");
		host.openTab(3);
		ItemMod item = (ItemMod) host.openMenu("商品录入");
		host.shows(item, "请选择类别");
		assertTrue(Host.texts(item).contains("商品录入"));
		android.widget.Gallery g = (android.widget.Gallery) item.findViewById(R.id.gallery);
		assertEquals(1, g.getAdapter().getCount());
		g.showContextMenuForChild(g.getChildAt(0)); // a long press on the picture
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A step lets the context dialog show before its entries are read.
		host.step();
		assertEquals(List.of("置为默认", "重拍图片", "增加图片", "删除图片"), Host.texts(menu.getWindow().getDecorView()));
		// Position 3 is the fourth entry, the delete; it leaves the gallery with no pictures.
		menu.getListView().performItemClick(null, 3, 3);
		host.step();
		assertEquals(0, g.getAdapter().getCount());
		Host.type(item, "商品名称", "挂面");
		host.pick(item, "类别", "粮油");
		host.keys(item, "售价", "6", ".", "8", "确定");
		host.press(item, "保存");
		host.toast("商品保存成功");
		host.until("closed", () -> host.top() != item);
		Map<String, Object> i = host.server.query("select * from inv_item where item_name = '挂面'").get(0);
		assertEquals(4, i.get("type_id"));
		// With no barcode typed, the saved item's code is expected to equal its id.
		assertEquals(String.valueOf(i.get("id")), i.get("code"));
	}

	@Test
	public void refusedDeleteKeepsTheRow() {
		InfoList list = list(3, "商品类别");
		host.press(list, "饮料");
		host.press(host.until(InfoMod.class), "删除");
		host.press(host.until(IKDialog.class), "确  定");
		// The server refuses the delete; the row must stay both on screen and in inv_item_type.
		host.toast("该类别下还有商品，不能删除");
		host.until("back", () -> host.top() == list);
		assertTrue(Host.texts(list).contains("饮料"));
		assertEquals(1, host.server.query("select * from inv_item_type where id = 1").size());
	}

	@Test
	public void itemBrowserByType() {
		CacheManager.setValue("i_vendor_id", "2"); // the vendor of the last purchase
		host.login("admin", "123456");
		host.openTab(3);
		Activity browser = host.openMenu("商品浏览");
		host.shows(browser, "矿泉水550ml");
		assertTrue(Host.texts(browser).containsAll(List.of("饮料", "零食", "日用品", "粮油", "可乐330ml")));
		host.press(browser, "可乐330ml");
		// Tapping an item is expected to close the browser.
		host.until("closed", () -> host.top() != browser);
	}
}

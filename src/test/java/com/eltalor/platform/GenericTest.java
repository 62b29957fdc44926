package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
	final Host host;

	public GenericTest() {
		this(new Host().serve());
	}

	/** The screens' helpers for another module's test. */
	GenericTest(Host host) {
		this.host = host;
	}

	@After
	public void close() {
		host.close();
	}

	/** Logs in and opens the tile of the tab; waits for the list's first rows. */
	InfoList list(int tab, String tile) {
		if (!(host.top() instanceof CJMainActivityGroup))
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

	void toast(final String text) {
		host.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the text as a user does: the nearest view around it that takes clicks, else a touch on the screen there. */
	void tap(final Activity a, final String text) {
		host.until(text + " on " + a, () -> view(a.getWindow().getDecorView(), text) != null);
		View v = view(a.getWindow().getDecorView(), text);
		View c = v;
		while (c != null && !c.hasOnClickListeners() && !(c instanceof CompoundButton))
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		if (c != null) {
			c.performClick();
		} else {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
			long t = android.os.SystemClock.uptimeMillis();
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		host.step();
	}

	/** The popup a form row opened (keypad, wheel). */
	View popup() {
		host.step();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p.getContentView();
	}

	/** Picks a row of the list picker (InfoList in select mode) that the form row opened. */
	void pick(Activity form, String label, String row) {
		tap(form, "请选择" + label);
		final InfoList picker = host.until(InfoList.class);
		host.until("picker rows", () -> rows(picker) > 0);
		assertTrue(Host.texts(picker).contains("请选择" + label));
		tap(picker, row);
		host.until("back to the form", () -> host.top() == form);
		shows(form, row);
	}

	/** Types into the form row labelled so. */
	void type(Activity a, String label, String value) {
		View row = (View) view(a.getWindow().getDecorView(), label).getParent();
		EditText e = Host.find(row, EditText.class);
		e.requestFocus();
		e.setText(value);
	}

	@Test
	public void listPagesFiltersAndFinds() {
		final InfoList list = list(2, "客户资料");
		assertEquals(7, rows(list));
		assertTrue(Host.texts(list).containsAll(List.of("客户资料管理", "客户名称", "客户级别", "王小明", "VIP客户", "13600000001")));
		EditText key = (EditText) list.findViewById(R.id.keyWord);
		key.setText("李");
		shows(list, "(1条数据)");
		assertTrue(Host.texts(list).contains("李华"));
		assertFalse(Host.texts(list).contains("王小明"));
		key.setText("周");
		shows(list, "(0条数据)");
		list.findViewById(R.id.find).performClick();
		shows(list, "周杰");
		assertEquals(1, rows(list));

		list.findViewById(R.id.NavigaterBack).performClick();
		host.until(CJMainActivityGroup.class);
		InfoList items = list(3, "商品管理");
		tap(items, "显示更多");
		shows(items, "(12条数据)");
		assertTrue(Host.texts(items).contains("花生油5L"));
		assertFalse(Host.texts(items).contains("显示更多"));
	}

	@Test
	public void addEditAndDeleteAClient() {
		final InfoList list = list(2, "客户资料");
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		shows(add, "增加客户资料");
		tap(add, "保存");
		toast("客户名称不能为空");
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

	@Test
	public void browseClientsReadOnly() {
		host.login("admin", "123456");
		host.openTab(2);
		final InfoListReview list = (InfoListReview) host.openMenu("客户浏览");
		shows(list, "王小明");
		assertTrue(Host.texts(list).contains("查看客户浏览"));
		assertFalse(list.findViewById(R.id.NavigaterShoppingCar).isShown());
		tap(list, "王小明");
		InfoReview card = host.until(InfoReview.class);
		shows(card, "查看客户浏览");
		assertTrue(Host.texts(card).containsAll(List.of("客户名称", "王小明", "客户级别", "VIP客户", "13600000001", "1985-05-12")));
		assertFalse("read-only", Host.find(card.findViewById(R.id.cjrow), EditText.class) != null);
		tap(card, "返回");
		host.until("back", () -> host.top() == list);
	}

	@Test
	public void formPickers() {
		final InfoList list = list(2, "客户资料");
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		shows(add, "请选择客户级别");
		pick(add, "客户级别", "批发客户");
		tap(add, "男");
		tap(add, "生日");
		View wheel = popup();
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		wheel.findViewById(R.id.save_data_set).performClick();
		shows(add, today);
		type(add, "客户名称", "钱多多");
		type(add, "手机", "13622223333");
		tap(add, "保存");
		shows(list, "钱多多");
		Map<String, Object> c = host.server.query("select client_level_id, sex, to_char(bathday, 'yyyymmdd') b from om_client"
				+ " where client_name = '钱多多'").get(0);
		assertEquals(3, c.get("client_level_id"));
		assertEquals(0, c.get("sex"));
		assertEquals(today, c.get("b"));
	}

	/** Presses the keys of the keypad popup that the form row opened. */
	void keys(Activity form, String label, String... keys) {
		tap(form, label);
		View pad = popup();
		for (String k : keys)
			view(pad, k).performClick();
		host.step();
	}

	@Test
	public void itemFormCascadeAndKeypad() {
		final InfoList list = list(3, "商品管理");
		assertEquals(7, rows(list));
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		shows(add, "增加商品管理");
		type(add, "商品名称", "酸奶");
		type(add, "条码", "6909000000011");
		pick(add, "类别", "零食");
		keys(add, "售价", "4", "5");
		keys(add, "售价", "确定");
		assertEquals("请输入浮点数，重新输入!", ((TextView) popup().findViewById(R.id.textview)).getText().toString());
		keys(add, "售价", "退格", "退格", "4", ".", "5", "确定");
		shows(add, "4.5");
		tap(add, "请选择状态");
		CJCascadeActivity cascade = host.until(CJCascadeActivity.class);
		shows(cascade, "促销");
		tap(cascade, "促销");
		host.until("back to the form", () -> host.top() == add);
		shows(add, "促销");
		tap(add, "保存");
		shows(list, "酸奶");
		Map<String, Object> i = host.server.query("select * from inv_item where code = '6909000000011'").get(0);
		assertEquals("酸奶", i.get("item_name"));
		assertEquals(2, i.get("type_id"));
		assertEquals(2, i.get("flag"));
		assertEquals(0, new java.math.BigDecimal("4.5").compareTo((java.math.BigDecimal) i.get("sale_price")));
	}

	@Test
	public void newItemWithPictures() {
		host.login("admin", "123456");
		host.openTab(3);
		ItemMod item = (ItemMod) host.openMenu("商品录入");
		shows(item, "请选择类别");
		assertTrue(Host.texts(item).contains("商品录入"));
		android.widget.Gallery g = (android.widget.Gallery) item.findViewById(R.id.gallery);
		assertEquals(1, g.getAdapter().getCount());
		g.showContextMenuForChild(g.getChildAt(0)); // a long press on the picture
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		host.step();
		assertEquals(List.of("置为默认", "重拍图片", "增加图片", "删除图片"), Host.texts(menu.getWindow().getDecorView()));
		menu.getListView().performItemClick(null, 3, 3);
		host.step();
		assertEquals(0, g.getAdapter().getCount());
		type(item, "商品名称", "挂面");
		pick(item, "类别", "粮油");
		keys(item, "售价", "6", ".", "8", "确定");
		tap(item, "保存");
		toast("商品保存成功");
		host.until("closed", () -> host.top() != item);
		Map<String, Object> i = host.server.query("select * from inv_item where item_name = '挂面'").get(0);
		assertEquals(4, i.get("type_id"));
		assertEquals(String.valueOf(i.get("id")), i.get("code"));
	}

	@Test
	public void refusedDeleteKeepsTheRow() {
		InfoList list = list(3, "商品类别");
		tap(list, "饮料");
		tap(host.until(InfoMod.class), "删除");
		tap(host.until(IKDialog.class), "确  定");
		toast("该类别下还有商品，不能删除");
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
		shows(browser, "矿泉水550ml");
		assertTrue(Host.texts(browser).containsAll(List.of("饮料", "零食", "日用品", "粮油", "可乐330ml")));
		tap(browser, "可乐330ml");
		host.until("closed", () -> host.top() != browser);
	}
}

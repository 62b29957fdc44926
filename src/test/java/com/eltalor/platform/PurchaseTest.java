/*
 * Drives the purchasing screens through the UI with a Host that serves a backing database, then
 * checks the rows and stock each action leaves there. Most tests start from orderForm, which logs
 * in, opens a tile on the first tab and picks vendor and storage. Lines are added with
 * host.addItem and changed through editLine. Every wait goes through host.until, so asynchronous
 * screens settle before an assertion reads them. rows and num read results back by SQL, and
 * orderName predicts the order numbers the form assigns.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.IKPrinter;
import com.eltalor.platform.iking.IKtemplateList;
import com.eltalor.platform.iking.InfoAdd;
import com.eltalor.platform.iking.InfoMod;
import com.eltalor.platform.iking.InfoReview;
import com.eltalor.platform.po.IKPoDraftList;
import com.eltalor.platform.po.IKPoItemsInfo;
import com.eltalor.platform.po.IKPoListReview;
import com.eltalor.platform.po.IKPoOrderDraft;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJSlider;
import com.zh.jqtek.JQ_BT_CTL;

/** Purchasing: orders, parked orders, templates, returns, the order browser and the bills. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {
	/**
	 * Created with each test instance, so every test gets its own served Host; close releases it
	 * after each test.
	 */
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Runs a query against the served database and returns each row as a column-to-value map.
	 */
	List<Map<String, Object>> rows(String sql, Object... params) {
		return host.server.query(sql, params);
	}

	/**
	 * Reads the first column of the first row as a double, so it only suits single-column queries;
	 * it throws when the query returns no rows or a null or non-numeric value.
	 */
	double num(String sql, Object... params) {
		return ((Number) rows(sql, params).get(0).values().iterator().next()).doubleValue();
	}

	/** The form's order name: the date, infix 01 purchase / 02 return, the sequence number. */
	static String orderName(String infix, int seq) {
		// The sequence is zero-padded to three digits, so orderName("01", 1) ends in 01001 and
		// orderName("02", 12) ends in 02012, after today's formatted date.
		return StringUtil.formatSimpleDate(new Date()) + infix + String.format("%03d", seq);
	}

	/** The order form of the tile with a vendor and a storage picked, as a user fills it. */
	Activity orderForm(String tile, String vendor, String storage) {
		// Logs in first, so each caller starts from a fresh session; tab 0 holds the purchasing
		// tiles.
		host.login("admin", "123456");
		host.openTab(0);
		Activity form = host.openMenu(tile);
		// Waits for the vendor placeholder so the pickers are attached before they are used.
		host.shows(form, "请选择供应商");
		host.pick(form, "供应商", vendor);
		host.pick(form, "仓库名称", storage);
		return form;
	}

	/** Opens a cart line in the line editor and presses one of its buttons, after typing count and price if given. */
	void editLine(final Activity form, String item, String count, String price, String button) {
		// Tapping the line's text opens InfoMod; the wait on 数量 makes sure its fields exist before
		// anything is typed.
		Host.tap(form, item);
		final Activity mod = host.until(InfoMod.class);
		host.until("line editor", () -> Host.texts(mod).contains("数量"));
		// A null count or price leaves that field untouched, so the same helper can delete a line
		// without typing.
		if (count != null)
			Host.type(mod, "数量", count);
		if (price != null)
			Host.type(mod, "进价", price);
		Host.tap(mod, button);
		// Both 保存 and 删除 close the editor; waiting for the form keeps later assertions from
		// reading the editor.
		host.until("back on form", () -> host.top() == form);
	}

	@Test
	public void purchaseOrderPutsStockIn() {
		// 绿茶500ml is edited to 3 at price 2 and 橙汁1L is deleted, so the total is 3 x 2 = 6.0 over
		// a quantity of 3.0.
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.addItem(form, "橙汁1L");
		host.addItem(form, "绿茶500ml");
		editLine(form, "绿茶500ml", "3", "2", "保存");
		editLine(form, "橙汁1L", null, null, "删除");
		TextView total = (TextView) form.findViewById(R.id.focus_label);
		assertEquals("总计金额6.0    总计数量：3.0", total.getText().toString());
		Host.tap(form, "提  交");
		host.toast("操作成功");
		// The first purchase of the day carries infix 01 and sequence 1.
		Map<String, Object> o = rows("select * from po_order where order_name = ?", orderName("01", 1)).get(0);
		// The picks 康达饮料 and 门店仓 are stored as ids 2 and 2, and the order is stored with
		// pay_status 0.
		assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(o.get("vendor_id"), o.get("storage_id"), o.get("pay_status")));
		assertEquals(6, ((Number) o.get("money")).doubleValue(), 0.001);
		assertEquals(3, num("select count from po_order_detail where order_id = ? and item_id = 4", o.get("id")), 0.001);
		// Item 4 is the edited 绿茶500ml: its stock at storage 2 and its price with vendor 2 follow
		// the submitted line.
		assertEquals(3, num("select quantity from inv_item_storage where item_id = 4 and storage_id = 2"), 0.001);
		assertEquals(2, num("select price from po_item_vendor where item_id = 4 and vendor_id = 2"), 0.001);
		// After a successful submit the form moves on to sequence 2 with an empty cart.
		host.until("next order", () -> Host.texts(form).contains(orderName("01", 2)));
		assertFalse(Host.texts(form).contains("绿茶500ml"));
	}

	@Test
	public void refusedLineStaysInTheCartAndIsReported() {
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.addItem(form, "橙汁1L");
		host.addItem(form, "绿茶500ml");
		// A check constraint makes the server refuse any detail row for item 4 (绿茶500ml), so only
		// that line fails.
		host.server.update("alter table po_order_detail add constraint no4 check (item_id <> 4)");
		Host.tap(form, "提  交");
		// String.valueOf turns a missing toast text into the string "null", so the wait keeps
		// polling instead of failing.
		host.until("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("请处理后再提交或暂存。"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
		// The accepted 橙汁1L line leaves the cart while the refused one stays for the user to
		// handle.
		host.until("refused line kept", () -> Host.texts(form).contains("绿茶500ml") && !Host.texts(form).contains("橙汁1L"));
	}

	@Test
	public void pickerListsTheVendorsItemsWithStockAndTakesANewOne() throws Exception {
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.tap("选择商品");
		final Activity items = host.until(IKPoItemsInfo.class);
		host.until("items", () -> Host.texts(items).contains("绿茶500ml"));
		List<String> shown = Host.texts(items);
		// The picker lists only this vendor's items with their stock, so 薯片70g is absent.
		assertTrue(shown.containsAll(Arrays.asList("康达饮料商品选择", "可乐330ml", "24", "矿泉水550ml", "48", "橙汁1L")));
		assertFalse(shown.contains("薯片70g"));
		((CJFind) items.findViewById(R.id.cjfinds)).getKeyWordEdit().setText("橙");
		// The keyword filter and then the 零食 type tab each narrow the list, and each is confirmed
		// by an item disappearing.
		host.until("found", () -> !Host.texts(items).contains("可乐330ml"));
		assertTrue(Host.texts(items).contains("橙汁1L"));
		Host.tap(items, "零食");
		host.until("type tab", () -> !Host.texts(items).contains("橙汁1L"));
		// navigator_find opens the new-item form; the item saved there with vendor 康达饮料 must then
		// appear in the picker.
		items.findViewById(R.id.navigator_find).performClick();
		InfoAdd add = host.until(InfoAdd.class);
		host.shows(add, "商品名称");
		Host.type(add, "商品名称", "苏打水");
		host.pick(add, "类别", "饮料");
		host.pick(add, "供应商", "康达饮料");
		host.keys(add, "售价", "3", ".", "5", "确定");
		host.press(add, "保存");
		host.until("back on form", () -> host.top() == form);
		host.tap("选择商品");
		final Activity again = host.until(IKPoItemsInfo.class);
		// Waits for the count label to read (5条数据), so the reloaded list includes the new item
		// before the filter is typed.
		host.until("items", () -> Host.texts(again).contains("(5条数据)"));
		((CJFind) again.findViewById(R.id.cjfinds)).getKeyWordEdit().setText("苏打");
		host.tap("苏打水");
		host.until("line", () -> host.top() == form && Host.texts(form).contains("苏打水"));
		// The new item is stored with vendor_id 2, the vendor picked in its form.
		assertEquals(2, rows("select * from inv_item where item_name = '苏打水'").get(0).get("vendor_id"));
		// on a fresh install the lines keep their names beside the new item, through an edit and on the receipt
		host.addItem(form, "橙汁1L");
		host.addItem(form, "绿茶500ml");
		editLine(form, "橙汁1L", "2", null, "保存");
		// Once switch_po_order is 1 the submit is expected to print; the receipt is captured in
		// JQ_BT_CTL.OUT and read back through DevicesTest.printed.
		CacheManager.setValue("switch_po_order", "1");
		Host.tap(form, "提  交");
		host.until("printed", () -> host.top() == form && JQ_BT_CTL.OUT.size() > 0);
		String text = DevicesTest.printed();
		assertTrue(text, text.contains("苏打水") && text.contains("橙汁1L") && text.contains("绿茶500ml"));
	}

	@Test
	public void unpaidPurchaseIsPayableAndPrints() {
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.addItem(form, "橙汁1L");
		// Tapping the vendor while the cart has lines must not leave the form; one step lets any
		// pending screen start before the top is checked.
		Host.tap(form, "康达饮料");
		host.step();
		assertTrue("vendor stays while the cart has lines", host.top() == form);
		CacheManager.setValue("switch_po_order", "1");
		// A paid amount of 0 brings up the unpaid question, which is answered with 未  付 before the
		// printer screen opens.
		Host.type(form, "实付金额", "0");
		Host.tap(form, "提  交");
		host.tap("未  付");
		host.until(IKPrinter.class);
		// The new order is id 4 with pay_status -1, and vendor 2's balance moves by 4.5 from
		// -115.2.
		assertEquals(-1, rows("select * from po_order where id = 4").get(0).get("pay_status"));
		assertEquals(-115.2 - 4.5, num("select money from po_vendor where id = 2"), 0.001);
	}

	@Test
	public void parkedOrdersListDeleteResumeAndSubmit() {
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.addItem(form, "橙汁1L");
		// Each 挂  单 parks the cart as its own numbered order and empties the form, so the two
		// drafts get sequences 1 and 2.
		Host.tap(form, "挂  单");
		host.until("cart emptied", () -> !Host.texts(form).contains("橙汁1L"));
		host.addItem(form, "绿茶500ml");
		Host.tap(form, "挂  单");
		host.until("cart emptied", () -> !Host.texts(form).contains("绿茶500ml"));
		form.findViewById(R.id.NavigaterFinder).performClick();
		final Activity drafts = host.until(IKPoDraftList.class);
		host.until("parked", () -> Host.texts(drafts).containsAll(Arrays.asList(orderName("01", 1), orderName("01", 2))));
		// The first NavigaterFinder click puts the draft list into selection mode; the first
		// toolbar button then deletes the ticked draft.
		drafts.findViewById(R.id.NavigaterFinder).performClick();
		host.tap(orderName("01", 2));
		((ViewGroup) drafts.findViewById(R.id.cjtoolbar)).getChildAt(0).performClick();
		host.until("deleted", () -> !Host.texts(drafts).contains(orderName("01", 2)));
		// A second click leaves that mode, so tapping a draft opens it in IKPoOrderDraft instead
		// of ticking it.
		drafts.findViewById(R.id.NavigaterFinder).performClick();
		host.tap(orderName("01", 1));
		final Activity draft = host.until(IKPoOrderDraft.class);
		host.until("draft lines", () -> Host.texts(draft).contains("橙汁1L"));
		Host.tap(draft, "提  交");
		host.until("back on list", () -> host.top() == drafts && Host.texts(drafts).contains("无数据"));
		Object id = rows("select id from po_order where order_name = ?", orderName("01", 1)).get(0).get("id");
		// Item 3 is 橙汁1L: its single unit is both the order line and the new stock at storage 2.
		assertEquals(1, num("select count from po_order_detail where order_id = ? and item_id = 3", id), 0.001);
		assertEquals(1, num("select quantity from inv_item_storage where item_id = 3 and storage_id = 2"), 0.001);
	}

	@Test
	public void templateSavedAndApplied() {
		final Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		host.addItem(form, "橙汁1L");
		Host.tap(form, "存为模板");
		// The toast is checked at once, so the save has to finish within the tap.
		assertEquals("保存模板成功", ShadowToast.getTextOfLatestToast());
		Host.tap(form, "重  置");
		host.until("cart emptied", () -> !Host.texts(form).contains("橙汁1L"));
		Host.tap(form, "调用模板");
		host.until(IKtemplateList.class);
		// Templates are listed by vendor; tapping one fills the cart and returns to the form.
		host.tap("供应商：康达饮料");
		host.until("template lines", () -> host.top() == form && Host.texts(form).contains("橙汁1L"));
	}

	@Test
	public void purchaseReturnTakesStockOutAndVendorOwes() {
		final Activity form = orderForm("采购退货", "优洁日化", "主仓库");
		host.addItem(form, "牙膏120g");
		// With switch_po_order_return set to 1, the return ends on IKPrinter, as the unpaid
		// purchase does with switch_po_order.
		CacheManager.setValue("switch_po_order_return", "1");
		Host.type(form, "实付金额", "0");
		Host.tap(form, "提  交");
		host.tap("未  退");
		host.until(IKPrinter.class);
		Map<String, Object> o = rows("select * from po_order where order_name = ?", orderName("02", 1)).get(0);
		// Returns use infix 02, and an unrefunded return is stored with pay_status 1, unlike the
		// unpaid purchase's -1.
		assertEquals(1, o.get("pay_status"));
		assertEquals(49, num("select quantity from inv_item_storage where item_id = 9 and storage_id = 1"), 0.001);
		assertEquals(24, num("select money from po_vendor where id = 3"), 0.001);
		assertEquals(4, num("select price from po_item_vendor where item_id = 9 and vendor_id = 3"), 0.001);
	}

	@Test
	public void browserShowsOrdersAndTheirLines() {
		host.login("admin", "123456");
		host.openTab(0);
		final Activity orders = host.openMenu("采购单查询");
		host.tap("2024051201002");
		// The order's lines open in a second IKPoListReview, so the wait also requires the top to
		// differ from the list.
		host.until("lines", () -> host.top() instanceof IKPoListReview && host.top() != orders
				&& Host.texts(host.top()).containsAll(Arrays.asList("可乐330ml", "矿泉水550ml", "76.8")));
		assertFalse(Host.texts(host.top()).contains("薯片70g"));
		host.tap("可乐330ml");
		final Activity line = host.until(InfoReview.class);
		host.until("line", () -> Host.texts(line).containsAll(Arrays.asList("进价", "1.6", "76.8")));
	}

	@Test
	public void billsSettleAndReopen() {
		host.login("admin", "123456");
		host.openTab(0);
		final Activity gl = host.openMenu("采购对账");
		// Settling 2024051502001 (po_order id 3) sets pay_status 0, clears vendor 3's balance and
		// removes the bill from the open tab.
		host.tap("2024051502001");
		host.tap("已  收");
		host.until("settled", () -> host.top() == gl && !Host.texts(gl).contains("2024051502001"));
		assertEquals(0, rows("select * from po_order where id = 3").get(0).get("pay_status"));
		assertEquals(0, num("select money from po_vendor where id = 3"), 0.001);
		((CJSlider) gl.findViewById(R.id.cjmenu02)).checkItem(2);
		host.tap("2024051502001");
		host.tap("未结清");
		host.until("reopened", () -> host.top() == gl && !Host.texts(gl).contains("2024051502001"));
		assertEquals(1, rows("select * from po_order where id = 3").get(0).get("pay_status"));
		assertEquals(20, num("select money from po_vendor where id = 3"), 0.001);
	}
}

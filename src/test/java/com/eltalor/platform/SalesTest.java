/*
 * Exercises the sales screens end to end through the Host's UI helpers, then checks the om_sale,
 * om_sale_detail and inv_item_storage rows the server ends up with. UI tests start from open or
 * form, which log in and then either open a tile on the sales tab or fill a sale form with client
 * and storage. sell writes bills straight through the server's function calls, so the browser and
 * bill screens have data to show. Waits go through host.until because screens and lists load
 * asynchronously. stock and Host.row turn rows into space-joined strings for compact assertions.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.IKtemplateList;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.iking.InfoMod;
import com.eltalor.platform.iking.InfoReview;
import com.eltalor.platform.om.IKOmDraftList;
import com.eltalor.platform.om.IKOmItemsInfo;
import com.eltalor.platform.om.IKOmListReview;
import com.eltalor.platform.om.IKOmOrderDraft;

/** Sales: orders, parked orders, templates, returns, the order browser and the bills, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class SalesTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Logs in and opens a tile on tab 2, the sales tab, returning the screen the menu opens.
	 */
	Activity open(String tile) {
		host.login("admin", "123456");
		host.openTab(2);
		return host.openMenu(tile);
	}

	Activity form(String tile, String client, String storage) {
		host.login("admin", "123456");
		return host.saleForm(tile, client, storage);
	}

	@Test
	public void sellFromTile() {
		final Activity order = form("销售开单", "王小明", "门店仓");
		// The first line is picked through the picker's type tab and search box; the second uses
		// the host.addItem shortcut.
		Host.tap(order, "选择商品");
		final Activity items = host.until(IKOmItemsInfo.class);
		host.until("items", () -> Host.texts(items).contains("薯片70g"));
		Host.tap(items, "饮料");
		host.until("drinks", () -> Host.texts(items).contains("可乐330ml") && !Host.texts(items).contains("薯片70g"));
		// Host.find takes the first EditText in the picker's window, which is its search box.
		Host.type(Host.find(items.getWindow().getDecorView(), EditText.class), "矿泉");
		host.until("found", () -> !Host.texts(items).contains("可乐330ml"));
		Host.tap(items, "矿泉水550ml");
		host.until("line", () -> host.top() == order && Host.texts(order).contains("矿泉水550ml"));
		host.addItem(order, "可乐330ml");
		// VIP client: 1.5 x 0.9; the cola is on sale at 2.5 instead of 3
		assertTrue(Host.texts(order).contains("总计金额3.85  折扣：0.65  数量：2.0"));
		Host.tap(order, "提  交");
		host.until("new order", () -> Host.texts(order).contains("购物车无数据，请添加商品"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> sale = host.server.query("select * from om_sale");
		assertEquals(1, sale.size());
		// recieve_money equals money at 3.85 and pay_status is 0, so nothing is left owing; client
		// 1 and storage 2 are the picks.
		assertEquals("3.85 3.85 0 1 2", Host.row(sale.get(0), "money", "recieve_money", "pay_status", "client_id", "storage_id"));
		// The form moves to the next number: the saved name with 03001 replaced by 03002.
		assertTrue(Host.texts(order).contains(sale.get(0).get("sale_name").toString().replace("03001", "03002")));
		// The query result prints as maps; the regex strips the {sale_price= and } wrappers,
		// leaving the prices in id order.
		assertEquals("[1.35, 2.5]", host.server.query("select sale_price from om_sale_detail order by id").toString()
				.replaceAll("\\{sale_price=|\\}", ""));
		// stock takes storage first: storage 2 ends with 47 of item 1 and 23 of item 2, one of
		// each having been sold.
		assertEquals("47 23", stock(2, 1) + " " + stock(2, 2));
	}

	@Test
	public void orderRules() {
		final Activity order = form("销售开单", "王小明", "门店仓");
		Host.tap(order, "提  交");
		// Submitting an empty cart is refused with a toast; one step lets the toast show.
		host.step();
		assertEquals("请至少选择一项销售商品。", ShadowToast.getTextOfLatestToast());
		host.addItem(order, "矿泉水550ml");
		host.addItem(order, "薯片70g");
		// Water at 1.35 plus chips at 5.4 (6 x 0.9) gives 6.75, with 0.15 + 0.6 = 0.75 discount.
		assertTrue(Host.texts(order).contains("总计金额6.75  折扣：0.75  数量：2.0"));
		// the line editor: 3 at 1.2 instead of 1 at 1.35
		Activity line = editLine(order, "矿泉水550ml");
		// The editor's EditTexts in window order: the first is the count, the second the sale
		// price.
		List<EditText> edits = Host.all(line.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		Host.type(edits.get(0), "3");
		Host.type(edits.get(1), "1.2");
		Host.tap(line, "保存");
		host.until("changed", () -> host.top() == order && Host.texts(order).contains("3.60"));
		// 3 x 1.2 = 3.6 plus the chips' 5.4 gives 9.0, and the discount is 3 x 0.3 + 0.6 = 1.5
		// over 4 units.
		assertTrue(Host.texts(order).contains("总计金额9.0  折扣：1.5  数量：4.0"));
		Host.tap(editLine(order, "薯片70g"), "删除");
		host.until("deleted", () -> host.top() == order && !Host.texts(order).contains("薯片70g"));
		assertTrue(Host.texts(order).contains("总计金额3.6  折扣：0.9  数量：3.0"));
		// 2 of 3.6 received: asked, answered "not received", so the whole bill stays receivable
		Host.type(Host.all(order.findViewById(R.id.cjrow_money), EditText.class, new ArrayList<EditText>()).get(0), "2");
		Host.tap(order, "提  交");
		Activity ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("销售总金额：3.6部份款项：2.0是否已接收？"));
		Host.tap(ask, "未  收");
		host.until("saved", () -> host.top() == order && Host.texts(order).contains("购物车无数据，请添加商品"));
		// The bill keeps money 3.6 and the typed 2 received, with pay_status 1 for the open rest.
		assertEquals("3.6 2 1", Host.row(host.server.query("select * from om_sale").get(0), "money", "recieve_money", "pay_status"));
		// discount 0.9 is 3 x (1.5 - 1.2), stored on the line beside count, price and money.
		assertEquals("3 1.2 3.6 0.9", Host.row(host.server.query("select * from om_sale_detail").get(0), "count", "sale_price", "money", "discount"));
		// The three waters sold from storage 2 leave 45.
		assertEquals("45", stock(2, 1));
	}

	@Test
	public void parkThenSubmit() {
		final Activity order = form("销售开单", "王小明", "门店仓");
		final String first = Host.texts(order).get(2); // the order number
		host.addItem(order, "矿泉水550ml");
		Host.tap(order, "挂  单");
		// Parking gives the draft the form's current number and moves the form on, so first and
		// second differ.
		host.until("parked", () -> Host.texts(order).contains("购物车无数据，请添加商品"));
		host.pick(order, "客户名称", "王小明");
		host.addItem(order, "可乐330ml");
		final String second = Host.texts(order).get(2);
		Host.tap(order, "挂  单");
		host.until("parked", () -> Host.texts(order).contains("购物车无数据，请添加商品"));
		order.findViewById(R.id.NavigaterFinder).performClick();
		final Activity drafts = host.until(IKOmDraftList.class);
		host.until("drafts", () -> Host.texts(drafts).contains(second));
		// The draft list summarises each draft by client and line price; 1.35 is the VIP price of
		// the parked water.
		assertTrue(Host.texts(drafts).toString(), Host.texts(drafts).contains("客  户：王小明   价格：1.35"));
		// edit mode: tick the first and delete it
		drafts.findViewById(R.id.NavigaterFinder).performClick();
		// One step lets the list switch mode before a row is tapped.
		host.step();
		Host.tap(drafts, first);
		((ViewGroup) drafts.findViewById(R.id.cjtoolbar)).getChildAt(0).performClick();
		host.until("deleted", () -> !Host.texts(drafts).contains(first));
		// A second click leaves edit mode, so tapping the remaining draft opens it instead of
		// ticking it.
		drafts.findViewById(R.id.NavigaterFinder).performClick();
		host.step();
		Host.tap(drafts, second);
		final Activity draft = host.until(IKOmOrderDraft.class);
		host.until("draft", () -> Host.texts(draft).contains("可乐330ml") && Host.texts(draft).contains("总计金额2.5  折扣：0.5  数量：1.0"));
		Host.tap(draft, "提  交");
		host.until("submitted", () -> host.top() == drafts && Host.texts(drafts).contains("无数据"));
		// The submitted draft keeps its parked number, with money 2.5 and pay_status 0; storage 2
		// then holds 23 colas.
		assertEquals(second + " 2.5 0", Host.row(host.server.query("select * from om_sale").get(0), "sale_name", "money", "pay_status"));
		assertEquals("23", stock(2, 2));
	}

	/** On a fresh install: the template's lines and the line editor take their names from the item catalogue. */
	@Test
	public void saveAndApplyTemplate() {
		final Activity order = form("销售开单", "王小明", "门店仓");
		host.addItem(order, "矿泉水550ml");
		host.addItem(order, "薯片70g");
		Host.tap(order, "存为模板");
		assertEquals("保存模板成功", ShadowToast.getTextOfLatestToast());
		Host.tap(order, "重  置");
		host.until("reset", () -> Host.texts(order).contains("请选择客户名称"));
		Host.tap(order, "调用模板");
		final Activity templates = host.until(IKtemplateList.class);
		host.until("templates", () -> Host.texts(templates).contains("客  户：王小明"));
		// The template row names its lines joined by commas, in cart order.
		assertTrue(Host.texts(templates).contains("矿泉水550ml,薯片70g"));
		Host.tap(templates, "客  户：王小明");
		host.until("applied", () -> host.top() == order && Host.texts(order).contains("薯片70g"));
		Activity line = editLine(order, "矿泉水550ml");
		assertTrue(Host.texts(line).contains("矿泉水550ml"));
		Host.type(Host.all(line.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0), "2");
		Host.tap(line, "保存");
		// Two waters at 1.35 give 2.70; with the chips' 5.4 the total is 8.1, and the discount is
		// 0.3 + 0.6 = 0.9 over 3 units.
		host.until("changed", () -> host.top() == order && Host.texts(order).contains("2.70"));
		List<String> t = Host.texts(order);
		assertTrue(t.toString(), t.contains("王小明") && t.contains("矿泉水550ml") && t.contains("总计金额8.1  折扣：0.9  数量：3.0"));
	}

	@Test
	public void returnGoods() {
		host.login("admin", "123456");
		host.openTab(2);
		final Activity back = host.openMenu("销售退货");
		// the client picked from a filtered list
		host.press(back, "请选择客户名称");
		final Activity clients = host.until(InfoList.class);
		host.until("clients", () -> Host.texts(clients).contains("李华"));
		((EditText) clients.findViewById(R.id.keyWord)).setText("李");
		// Typing 李 filters out 王小明, so only matching clients remain to be pressed.
		host.until("found", () -> !Host.texts(clients).contains("王小明"));
		host.press(clients, "李华");
		host.until("picked", () -> host.top() == back && Host.texts(back).contains("李华"));
		host.pick(back, "仓库名称", "主仓库");
		// The header confirms that the return form, not a sale form, is open before a line is
		// added.
		assertTrue(Host.texts(back).contains("创建销售退货单"));
		host.addItem(back, "橙汁1L");
		// nothing refunded yet: its own question, answered "not refunded", so the return stays payable
		Host.type(Host.all(back.findViewById(R.id.cjrow_money), EditText.class, new ArrayList<EditText>()).get(0), "0");
		Host.tap(back, "提  交");
		Activity ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("退货总金额：8.0是否已退还？"));
		Host.tap(ask, "未  退");
		host.until("saved", () -> host.top() == back && Host.texts(back).contains("购物车无数据，请添加商品"));
		Map<String, Object> sale = host.server.query("select * from om_sale").get(0);
		assertTrue(sale.get("sale_name").toString().matches("\\d{8}04001"));
		// Returns use infix 04 after an eight-digit date; pay_status -1 marks the unrefunded 8.0.
		assertEquals("8 0 -1 2", Host.row(sale, "money", "recieve_money", "pay_status", "client_id"));
		// Storage 1 ends with 41 of item 3 after the return.
		assertEquals("41", stock(1, 3));
	}

	/** A sale of 3 waters and a cola at the shop's storage, as the order screen sends it. */
	void sell(String name, String isPay) {
		// Writes the bill through function 203016 as the order screen would, then takes the
		// highest om_sale id as the new order's id; this needs no other sale to be inserted in
		// between.
		host.server.call("203016", "i_company_id", "1", "i_sale_name", name, "i_client_id", "1", "i_storage_id", "2",
				"i_money", "6.55", "i_recieve_money", "0", "i_is_pay", isPay, "i_add_user_id", "1");
		String id = host.server.query("select max(id) id from om_sale").get(0).get("id").toString();
		// Two lines go under that id: 3 waters at 1.35 (money 4.05, discount 0.45) and one cola at
		// 2.5 (discount 0.5), summing to the order's 6.55.
		host.server.call("203019", "i_company_id", "1", "i_sale_id", id, "i_item_id", "1", "i_count", "3", "i_price", "1.5",
				"i_sale_price", "1.35", "i_money", "4.05", "i_discount", "0.45", "i_saler_id", "1", "i_storage_id", "2");
		host.server.call("203019", "i_company_id", "1", "i_sale_id", id, "i_item_id", "2", "i_count", "1", "i_price", "3",
				"i_sale_price", "2.5", "i_money", "2.5", "i_discount", "0.5", "i_saler_id", "1", "i_storage_id", "2");
	}

	@Test
	public void browseOrders() {
		sell("2024050103007", "0");
		final Activity list = open("销售单查询");
		host.until("orders", () -> Host.texts(list).contains("2024050103007"));
		assertTrue(Host.texts(list).toString(), Host.texts(list).containsAll(Arrays.asList("查看销售单查询", "王小明", "6.55", "门店仓")));
		Host.tap(list, "2024050103007");
		final Activity lines = host.until(IKOmListReview.class);
		host.until("lines", () -> lines != list && Host.texts(lines).contains("可乐330ml"));
		assertTrue(Host.texts(lines).containsAll(Arrays.asList("查看销售订单明细", "矿泉水550ml", "4.05", "0.45")));
		Host.tap(lines, "可乐330ml");
		final Activity line = host.until(InfoReview.class);
		host.until("line", () -> Host.texts(line).contains("2.5"));
		assertTrue(Host.texts(line).containsAll(Arrays.asList("数量", "1", "售价", "折扣", "0.5")));
	}

	@Test
	public void settleBills() {
		sell("2024050103007", "0");
		// The bill written with isPay 0 is listed as receivable; the one written with 1 is not.
		sell("2024050103008", "1");
		final Activity bills = open("销售对账");
		host.until("receivable", () -> Host.texts(bills).contains("2024050103007"));
		assertTrue(Host.texts(bills).containsAll(Arrays.asList("销售账单管理", "销售单", "6.55", "王小明")));
		assertTrue(!Host.texts(bills).contains("2024050103008"));
		Host.tap(bills, "2024050103007");
		Activity ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("您是否已收到销售款：6.55"));
		Host.tap(ask, "已  收");
		host.until("received", () -> host.top() == bills && !Host.texts(bills).contains("2024050103007"));
		assertEquals("0", Host.row(host.server.query("select * from om_sale order by id").get(0), "pay_status"));
		// the settled tab: both; one marked unsettled again
		View tabs = bills.findViewById(R.id.cjmenu02);
		// The touch lands at five-sixths of the slider's width, for example x = 500 on a 600-pixel
		// slider, which selects the settled tab.
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tabs.getWidth() * 5 / 6, 5, 0));
		host.until("settled", () -> Host.texts(bills).contains("2024050103008") && Host.texts(bills).contains("2024050103007"));
		Host.tap(bills, "2024050103007");
		ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("您确定该款项未结清：6.55"));
		Host.tap(ask, "未结清");
		host.until("unsettled", () -> host.top() == bills && !Host.texts(bills).contains("2024050103007"));
		// Only the bill reopened here goes back to pay_status 1; the one written with isPay 1
		// stays at 0.
		assertEquals("1 0", Host.row(host.server.query("select * from om_sale order by id").get(0), "pay_status") + " "
				+ Host.row(host.server.query("select * from om_sale order by id").get(1), "pay_status"));
	}

	@Test
	public void settleFilteredBill() {
		sell("2024050103007", "0");
		sell("2024050103009", "0");
		final Activity bills = open("销售对账");
		host.until("receivable", () -> Host.texts(bills).contains("2024050103007") && Host.texts(bills).contains("2024050103009"));
		// The filter 3007 hides 2024050103009, so the tap can only reach the first bill.
		Host.type(Host.find(bills.findViewById(R.id.cjfinds), EditText.class), "3007");
		host.until("found", () -> !Host.texts(bills).contains("2024050103009"));
		Host.tap(bills, "2024050103007");
		Host.tap(host.until(IKDialog.class), "已  收");
		// The wait ends once any sale reaches pay_status 0, which is the server side of the
		// receipt.
		host.until("received", () -> host.top() == bills && !host.server.query("select id from om_sale where pay_status = 0").isEmpty());
		// Only the filtered bill is settled; the other stays at 1.
		assertEquals("0 1", Host.row(host.server.query("select * from om_sale order by id").get(0), "pay_status") + " "
				+ Host.row(host.server.query("select * from om_sale order by id").get(1), "pay_status"));
	}

	Activity editLine(final Activity order, String item) {
		Host.tap(order, item);
		final Activity line = host.until(InfoMod.class);
		// The editor counts as ready once it shows either the item name or 保存, so the wait holds
		// whether or not the editor names the item.
		host.until("line form", () -> Host.texts(line).contains(item) || Host.texts(line).contains("保存"));
		return line;
	}

	/**
	 * Arguments go storage first, then item; the first matching row's quantity comes back as text,
	 * and a missing row throws.
	 */
	String stock(int storage, int item) {
		return Host.row(host.server.query("select quantity from inv_item_storage where storage_id = ? and item_id = ?", storage, item)
				.get(0), "quantity");
	}
}

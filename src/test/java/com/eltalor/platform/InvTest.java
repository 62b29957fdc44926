/*
 * Drives the inventory screens end to end. Each test logs in as admin, opens a tile from tab 3,
 * picks a storage and an item through their pick lists, types quantities and saves. It then checks
 * the rows the server wrote to inv_item_storage and inv_in_out. A fresh Host serves and registers
 * before each test and is closed after it, and the checks assume starting stock such as 150 of
 * item 2 in storage 1 and 40 of item 3. The helpers run in order: form() before confirm(), and
 * confirm() before the second save tap, which goes to the dialog confirm() opened.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.inv.IKInvItemsInfo;
import com.eltalor.platform.util.StringUtil;

/** Inventory: a stock take and a transfer of one item. */
@RunWith(AppTestRunner.class)
public class InvTest {
	Host host = new Host().serve().registered();

	@After
	public void close() {
		host.close();
	}

	/** Picks the storage of the form row with this label in the storage list. */
	void storage(Activity form, String label, String name) {
		host.tap(label);
		host.until(InfoList.class);
		host.tap(name);
		// Waits until the pick list has closed and the form is on top again showing the chosen
		// name; the first argument only labels the wait.
		host.until(name, () -> host.top() == form && Host.texts(form).contains(name));
	}

	/** The stock form opened from its tile with this item picked from the storage's stock. */
	Activity form(String tile, String storageLabel, String storage, String item) {
		host.login("admin", "123456");
		host.openTab(3);
		Activity form = host.openMenu(tile);
		storage(form, storageLabel, storage);
		host.tap("选择商品");
		host.until(IKInvItemsInfo.class);
		host.tap(item);
		// Waits for the book-quantity line, which the form shows only once the item's stock is
		// loaded, so callers can read it at once.
		host.until(item, () -> host.top() == form && Host.texts(form).toString().contains("账面正常数量"));
		return form;
	}

	/** Taps save and returns the confirm text. */
	String confirm(Activity form) {
		Host.tap(form, "保  存");
		// until returns the dialog itself. Its whole text comes back for contains() checks, and
		// the dialog stays open for the caller to confirm or cancel.
		IKDialog d = host.until(IKDialog.class);
		return Host.texts(d).toString();
	}

	/**
	 * Reads one column of the item's stock row in a storage as a double. It fails if no row
	 * matches, because get(0) runs on the query's result list.
	 */
	double stock(String col, int item, int storage) {
		return ((Number) host.server.query("select " + col + " from inv_item_storage where item_id = ? and storage_id = ?",
				item, storage).get(0).get(col)).doubleValue();
	}

	@Test
	public void stockTakeSetsCountedQuantities() {
		final Activity form = form("库存盘点", "仓库名称", "主仓库", "可乐330ml");
		assertTrue(Host.texts(form).toString().contains("账面正常数量：150.0瓶"));
		Host.type(form, "实盘数量", "148");
		Host.type(form, "实盘报废", "3");
		// Book 150 and counted 148, so the dialog reports a loss of 2.0 in normal quantity before
		// anything is written.
		assertTrue(confirm(form).contains("正常数量盘亏:2.0(瓶)"));
		// The second save tap confirms the dialog; the form is then replaced by a fresh one for
		// the next count.
		host.tap("保  存");
		host.until("next count", () -> host.top() != form && Host.texts(host.top()).contains("选择商品"));
		assertEquals(148, stock("quantity", 2, 1), 0.001);
		assertEquals(3, stock("bad_quantity", 2, 1), 0.001);
		// This is the move the save wrote. Its name shows on the saved form, starts with today's
		// date followed by 10, and keeps book quantity 150; the new form does not show it.
		java.util.Map<String, Object> move = host.server.query("select * from inv_in_out").get(0);
		assertTrue(Host.texts(form).contains(move.get("in_out_name")));
		assertTrue(move.get("in_out_name").toString().startsWith(StringUtil.formatSimpleDate(new Date()) + "10"));
		assertEquals(150, ((Number) move.get("book_quantity")).doubleValue(), 0.001);
		assertFalse(Host.texts(host.top()).contains(move.get("in_out_name")));
	}

	@Test
	public void transferMovesStockAndKeepsTheSource() {
		final Activity form = form("库存调仓", "调出仓库", "主仓库", "橙汁1L");
		storage(form, "调入仓库", "门店仓");
		Host.type(form, "调拨数量", "5");
		// The dialog shows 5 of the 40 on hand at storage 1; after saving, storage 1 holds 35 and
		// storage 2 holds 5.
		assertTrue(confirm(form).contains("调拨正常数量5.0/40.0(瓶)"));
		host.tap("保  存");
		host.until("next transfer", () -> host.top() != form && Host.texts(host.top()).contains("请选择调入仓库"));
		// The next transfer form keeps the source storage already selected.
		assertTrue(Host.texts(host.top()).contains("主仓库"));
		assertEquals(35, stock("quantity", 3, 1), 0.001);
		assertEquals(5, stock("quantity", 3, 2), 0.001);
		assertEquals(5, host.server.query("select in_out_type from inv_in_out where item_id = 3").get(0).get("in_out_type"));
	}

	@Test
	public void stockTakeTellsGainFromLoss() {
		final Activity form = form("库存盘点", "仓库名称", "主仓库", "可乐330ml");
		Host.type(form, "实盘数量", "152");
		Host.type(form, "实盘报废", "1");
		String info = confirm(form);
		// Counting 152 against a book 150 is reported as a gain of 2.0, apart from the scrap line,
		// which is reported as a loss.
		assertTrue(info, info.contains("正常数量盘盈:2.0(瓶)") && info.contains("报废数量盘亏:1.0(瓶)"));
		// Cancelling writes nothing: no move row, and stock still 150.
		host.tap("取  消");
		host.until("form", () -> host.top() == form);
		assertTrue(host.server.query("select * from inv_in_out").isEmpty());
		assertEquals(150, stock("quantity", 2, 1), 0.001);
	}

	@Test
	public void transferToTheSameStorageIsRefused() {
		final Activity form = form("库存调仓", "调出仓库", "门店仓", "矿泉水550ml");
		storage(form, "调入仓库", "门店仓");
		refusedTransfer(form, "目标仓库不能和当前仓库相同，请重新选择。");
		assertEquals(48, stock("quantity", 1, 2), 0.001);
	}

	@Test
	public void transferFromANewSourceStorageNeedsTheItemAgain() {
		final Activity form = form("库存调仓", "调出仓库", "主仓库", "橙汁1L");
		storage(form, "调出仓库", "门店仓");
		// Changing the source clears the picked item, so the save meets a range of 1 to 0.0 and is
		// refused. Storage 2 gets no row for item 3, and storage 1 keeps 40.
		assertFalse(Host.texts(form).contains("橙汁1L"));
		storage(form, "调入仓库", "主仓库");
		refusedTransfer(form, "调拨的正常数量必需介于：1-0.0之间");
		assertTrue(host.server.query("select * from inv_item_storage where item_id = 3 and storage_id = 2").isEmpty());
		assertEquals(40, stock("quantity", 3, 1), 0.001);
	}

	/** Saves a transfer of 5 and checks that it is refused with the toast, without a confirmation or a stock move. */
	void refusedTransfer(Activity form, String toast) {
		Host.type(form, "调拨数量", "5");
		Host.tap(form, "保  存");
		// One step lets the toast post; no dialog opens and no move is written.
		host.step();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(host.top() instanceof IKDialog);
		assertTrue(host.server.query("select * from inv_in_out").isEmpty());
	}
}

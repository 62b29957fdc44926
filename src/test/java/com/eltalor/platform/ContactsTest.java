/*
 * Drives the contacts screen end to end through Host: each test logs in, opens the contact centre
 * menu from tab 2 and waits until the list shows its row count. Tests then press visible texts,
 * wait for the next screen with host.until, and check both the views and the rows the server's
 * database holds afterwards. Each test gets its own Host, closed after it.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.InfoAdd;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.om.AddMoney;
import com.eltalor.platform.om.AddMoneyVendor;
import com.eltalor.platform.om.IKOmOrderAdd;
import com.eltalor.platform.po.IKPoOrderAdd;
import com.eltalor.platform.widget.CJWheelDate;

/** Contact centre: clients, vendors and staff, the contact card, top-ups, against the server stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {
	/**
	 * JUnit builds a new instance for each test method, so every test serves its own Host.
	 */
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	MyCustomers contacts() {
		return contacts("admin");
	}

	MyCustomers contacts(String user) {
		host.login(user, "123456");
		host.openTab(2);
		MyCustomers c = (MyCustomers) host.openMenu("联系人中心");
		// Waiting for the count text means the list has loaded before any test presses a row.
		host.shows(c, "条数据)");
		return c;
	}

	@Test
	public void browseByGroupAndLetter() {
		MyCustomers c = contacts();
		assertTrue(Host.texts(c).containsAll(List.of("VIP客户", "刘洋", "王小明", "普通客户", "批发客户", "新客户")));
		assertFalse(Host.texts(c).contains("李华"));
		View letters = c.findViewById(R.id.llv); // L(iu) and W(ang) of the open group
		long t = android.os.SystemClock.uptimeMillis();
		// With two letters on the bar, a press at three quarters of its height maps to index 1,
		// the second letter, so the list should select the second child of the open group.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 0.75f, 0));
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.expandlist);
		// getSelectedPosition returns a packed position, so only its child part is checked.
		assertEquals(1, ExpandableListView.getPackedPositionChild(list.getSelectedPosition()));
		host.press(c, "普通客户");
		host.shows(c, "李华");
		assertFalse(Host.texts(c).contains("王小明"));
		host.press(c, "供应商");
		host.shows(c, "华北食品批发");
		assertTrue(Host.texts(c).containsAll(List.of("所有供应商", "康达饮料", "优洁日化", "新供应商")));
		host.press(c, "员工");
		host.shows(c, "所有员工");
		assertTrue(Host.texts(c).containsAll(List.of("管理员", "张三", "李四")));
	}

	@Test
	public void vendorsNeedThePurchaseRight() {
		host.registered();
		MyCustomers c = contacts("zhangsan");
		host.press(c, "供应商");
		// Without the purchase right, pressing the vendor tab shows this toast and loads no
		// vendors.
		host.toast("您没有商品采购的权限，不允许此操作，请与商户管理员联系。");
		assertFalse(Host.texts(c).contains("华北食品批发"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the list's progress dialog
	}

	@Test
	public void addFromTheNewRow() {
		MyCustomers c = contacts();
		host.press(c, "新客户");
		host.press(c, "添加新客户");
		InfoAdd add = host.until(InfoAdd.class);
		host.shows(add, "增加客户信息");
		Host.type(add, "客户名称", "郑好");
		Host.type(add, "手机", "13633334444");
		host.press(add, "保存");
		// Saving returns to the list; the stored mobile is then read straight from the database.
		host.until("back", () -> host.top() == c);
		assertEquals("13633334444", host.server.query("select mobile from om_client where client_name = '郑好'").get(0).get("mobile"));

		host.press(c, "供应商");
		host.shows(c, "华北食品批发");
		host.press(c, "新供应商");
		host.press(c, "添加新供应商");
		InfoAdd vendor = host.until(InfoAdd.class);
		host.shows(vendor, "增加供应商信息");
		Host.type(vendor, "供应商名称", "鲜果园");
		host.press(vendor, "结算日");
		// The popup's save button is clicked without turning the wheel.
		View wheel = host.popup();
		assertTrue(wheel.findViewById(R.id.cjwheeldate) instanceof CJWheelDate);
		wheel.findViewById(R.id.save_data_set).performClick();
		host.shows(vendor, "1"); // an empty value opens the wheel on its first day
		host.press(vendor, "保存");
		host.until("back", () -> host.top() == c);
		// The stored pay day is the integer 1, matching the wheel's first entry.
		assertEquals(1, host.server.query("select pay_day from po_vendor where company_name = '鲜果园'").get(0).get("pay_day"));
	}

	/** Opens the card of the contact shown in the list. */
	MyCustomersInfo card(MyCustomers c, String name) {
		host.press(c, name);
		MyCustomersInfo card = host.until(MyCustomersInfo.class);
		host.shows(card, name);
		return card;
	}

	@Test
	public void cardCallSmsAndTopUp() {
		MyCustomersInfo card = card(contacts(), "王小明");
		host.shows(card, "13600000001");
		host.press(card, "打电话");
		// host.asked keeps the screen's launched intents in order, so the call is entry 0 and the
		// SMS entry 1.
		Intent call = host.asked.get(0).intent;
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600000001", call.getDataString());
		host.press(card, "发短信");
		assertEquals("smsto:13600000001", host.asked.get(1).intent.getDataString());
		host.press(card, "服务流水");
		// Switching to the service-flow tab must keep the call and SMS buttons.
		host.shows(card, "打电话");
		host.shows(card, "发短信");

		host.press(card, "账户信息");
		host.shows(card, "账户余额:￥380");
		assertTrue(Host.texts(card).containsAll(List.of("2024年03月", "2024年04月", "充值时间", "300", "管理员")));
		host.press(card, "客户充值");
		AddMoney add = host.until(AddMoney.class);
		host.shows(add, "给客户:王小明充值");
		host.press(add, "保存");
		// Saving with an empty amount is refused with a toast, and the form stays open.
		host.toast("充值金额不能为空");
		// Amounts are typed on the on-screen keypad one key at a time and closed with its confirm
		// key.
		host.keys(add, "充值金额", "1", "0", "0", ".", "0", "确定");
		host.keys(add, "赠送金额", "1", "0", ".", "0", "确定");
		host.press(add, "保存");
		host.until("back", () -> host.top() == card);
		Map<String, Object> a = host.server.query("select money, present_money from om_acount where client_id = 1").get(0);
		// The balance rises from 380 to 480 by the 100 paid in. compareTo is used because
		// BigDecimal equals also compares scale, so 480.00 would not equal 480.
		assertEquals(0, new BigDecimal("480").compareTo((BigDecimal) a.get("money")));
		assertEquals(0, new BigDecimal("40").compareTo((BigDecimal) a.get("present_money")));
		assertEquals(3, host.server.query("select * from om_acount_flow where client_id = 1").size());
	}

	@Test
	public void vendorMoneyAndOrder() {
		MyCustomers c = contacts();
		host.press(c, "供应商");
		host.shows(c, "华北食品批发");
		MyCustomersInfo card = card(c, "华北食品批发");
		host.press(card, "账户信息");
		host.shows(card, "账户余额:￥500");
		host.press(card, "货款提现");
		AddMoneyVendor out = host.until(AddMoneyVendor.class);
		host.shows(out, "货款提现");
		host.keys(out, "金额", "6", "0", "0", ".", "0", "确定");
		host.press(out, "保存");
		// 600 is more than the 500 balance, so the withdrawal is refused and the form stays on
		// top.
		host.toast("提现金额超过预存货款");
		assertTrue(host.top() == out);
		// Five moves right and five backspaces clear the five characters of 600.0 before 100.0 is
		// typed.
		host.keys(out, "金额", ">", ">", ">", ">", ">", "退格", "退格", "退格", "退格", "退格", "1", "0", "0", ".", "0", "确定");
		host.press(out, "保存");
		host.toast("操作成功");
		host.until("back", () -> host.top() == card);
		Map<String, Object> v = host.server.query("select money from po_vendor where id = 1").get(0);
		// 500 less the 100 withdrawn leaves 400, and the flow row read for vendor 1 has type 12.
		assertEquals(0, new BigDecimal("400").compareTo((BigDecimal) v.get("money")));
		assertEquals(12, host.server.query("select type from po_vendor_flow where vendor_id = 1").get(0).get("type"));
	}

	@Test
	public void staffRowsShowTheNameWithTheIconsAtTheRight() {
		MyCustomers c = contacts();
		host.press(c, "员工");
		host.shows(c, "所有员工");
		View name = Host.view(c.getWindow().getDecorView(), "张三"), row = (View) name.getParent();
		// The name must have a width and end before the phone icon starts, and the message icon
		// must end 8dp inside the row, within one pixel.
		assertTrue(name.getWidth() > 0 && row.findViewById(R.id.cjlistexpandtel).getLeft() >= name.getRight());
		assertEquals(row.getWidth() - 8 * c.getResources().getDisplayMetrics().density,
				row.findViewById(R.id.cjlistexpandmessage).getRight(), 1);
		// The staff row must still open its card.
		card(c, "张三");
	}

	/** Taps the icon (tel, message, order) on the contact's row of the list. */
	void rowIcon(MyCustomers c, String name, int icon) {
		// Host.view finds the name's text view, and its parent is the row that holds the icons.
		View row = (View) Host.view(c.getWindow().getDecorView(), name).getParent();
		row.findViewById(icon).performClick();
		host.step();
	}

	@Test
	public void orderAndChatFromTheList() {
		MyCustomers c = contacts();
		rowIcon(c, "王小明", R.id.cjlistexpandbz);
		IKOmOrderAdd order = host.until(IKOmOrderAdd.class);
		// The order form gets the client id as a string extra.
		assertEquals("1", order.getIntent().getStringExtra("i_client_id"));
		order.finish();
		host.until("back", () -> host.top() == c);
		rowIcon(c, "王小明", R.id.cjlistexpandmessage);
		MessageDetail chat = host.until(MessageDetail.class);
		// The chat gets a serialised Msg whose category id is the client's id.
		assertEquals("1", ((Msg) chat.getIntent().getSerializableExtra("info")).getCategoryId());
		chat.finish();
		host.until("back", () -> host.top() == c);

		host.press(c, "供应商");
		host.shows(c, "华北食品批发");
		rowIcon(c, "华北食品批发", R.id.cjlistexpandbz);
		host.until(IKPoOrderAdd.class);
		// The purchase order form gets its vendor through CacheManager rather than through the
		// intent.
		assertEquals("1", CacheManager.getValue("i_vendor_id"));
	}
}

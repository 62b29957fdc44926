package com.eltalor.platform;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.po.IKPoItemsInfo;

/** Purchasing: orders, parked orders, templates, returns, the order browser and the bills. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/** Taps the view showing this text (or the nearest clickable view around it). */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (v != null && !v.hasOnClickListeners())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		if (v == null)
			throw new AssertionError("no " + text + " on " + a + " " + Host.texts(a));
		v.performClick();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Waits for the text on the screen on top, then taps it. */
	void pick(final String text) {
		host.until(text, () -> Host.texts(host.top()).contains(text));
		tap(host.top(), text);
	}

	List<Map<String, Object>> rows(String sql, Object... params) {
		return host.server.query(sql, params);
	}

	/** The order form with a vendor and a storage picked, as a user fills it. */
	Activity orderForm(String tile, String vendor, String storage) {
		host.login("admin", "123456");
		host.openTab(0);
		final Activity form = host.openMenu(tile);
		pick("请选择供应商");
		host.until(InfoList.class);
		pick(vendor);
		host.until("vendor on form", () -> host.top() == form && Host.texts(form).contains(vendor));
		pick("请选择仓库名称");
		host.until(InfoList.class);
		pick(storage);
		host.until("storage on form", () -> host.top() == form && Host.texts(form).contains(storage));
		return form;
	}

	void addItem(final Activity form, final String item) {
		pick("选择商品");
		host.until(IKPoItemsInfo.class);
		pick(item);
		host.until("line " + item, () -> host.top() == form && Host.texts(form).contains(item));
	}

	@Test
	public void purchaseOrderPutsStockIn() {
		Activity form = orderForm("采购进货", "康达饮料", "门店仓");
		addItem(form, "橙汁1L");
		tap(form, "提  交");
		host.until("saved", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> o = rows("select * from po_order where id = 4").get(0);
		assertEquals(2, o.get("vendor_id"));
		assertEquals(0, o.get("pay_status"));
		assertEquals("4.50", o.get("money").toString());
		assertEquals("2.00", rows("select quantity from inv_item_storage where item_id = 3 and storage_id = 2")
				.get(0).get("quantity").toString());
	}
}

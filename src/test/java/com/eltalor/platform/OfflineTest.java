package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.eltalor.client.util.SecurityUril;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.IKLogin;
import com.eltalor.platform.iking.InfoAdd;
import com.eltalor.platform.iking.InfoList;
import com.eltalor.platform.om.IKOmItemsInfo;
import com.eltalor.platform.widget.CJMainHead;

/** Offline mode: offline login, work queued offline, the queue submitted, the cache synchronised. */
@RunWith(AppTestRunner.class)
public class OfflineTest {
	Host host = new Host().serve();
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		host.close();
	}

	/** 更多 → 同步缓存, until it is done. */
	void sync() {
		host.openTab(4);
		host.openMenu("同步缓存");
		host.toast("缓存清除结束。");
		host.until(CJMainActivityGroup.class);
	}

	/** Synchronises while logged in; the sync clears the session too, so the home tab asks for the login again. */
	void syncAndLogIn() {
		sync();
		CJMainActivityGroup tabs = host.until(CJMainActivityGroup.class);
		tabs.findViewById(tabs.getRadioButtonIds()[2]).performClick();
		login(host.until(IKLogin.class));
		host.until(CJMainActivityGroup.class);
	}

	/** What a user does before going offline: log in online, synchronise the cache, leave. */
	void prepare() {
		host.login("admin", "123456");
		sync();
		host.exit();
	}

	/** Starts the app again, switches the login mode to offline and logs in; returns the login form. */
	IKLogin loginOffline() {
		final IKLogin login = (IKLogin) host.launch();
		host.until("login form", () -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		login.findViewById(R.id.loginmod).performClick();
		return login(login);
	}

	IKLogin login(IKLogin login) {
		((EditText) login.findViewById(R.id.edit_username)).setText("admin");
		((EditText) login.findViewById(R.id.edit_passwords)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, on));
	}

	/** The queued requests (tmprequest), oldest first. */
	List<ARRequest> queue() {
		List<ARRequest> l = new ArrayList<ARRequest>();
		ARResponse r = DBController.query(app, "select value from tmprequest order by id", null);
		while (r.next()) {
			ARRequest q = new ARRequest();
			q.setRequest(SecurityUril.decrypt(r.getValue(0)));
			l.add(q);
		}
		return l;
	}

	/** 商品管理 offline: a new drink at 4.5 with this bar code, saved; returns the item list. */
	InfoList addItem(final String name, String code) {
		host.openTab(3);
		final InfoList list = (InfoList) host.openMenu("商品管理");
		host.until("items", () -> Host.texts(list).contains("矿泉水550ml"));
		list.findViewById(R.id.NavigaterShoppingCar).performClick();
		final InfoAdd add = host.until(InfoAdd.class);
		host.until("item form", () -> Host.texts(add).contains("请选择类别"));
		Host.type(add, "商品名称", name);
		Host.type(add, "条码", code);
		host.pick(add, "类别", "饮料");
		host.keys(add, "售价", "4", ".", "5", "确定");
		Host.tap(add, "保存");
		host.until("added", () -> host.top() == list && Host.texts(list).contains(name));
		return list;
	}

	/** Taps the home tab's task car and confirms; returns the badge counts seen until the queue is empty. */
	List<Integer> submit() {
		final CJMainHead head = (CJMainHead) host.openTab(2).findViewById(R.id.cjhometitles);
		final int n = head.getShoppingCount();
		head.findViewById(R.id.homeShopping).performClick();
		IKDialog ask = host.until(IKDialog.class);
		assertTrue(Host.texts(ask).contains("你任务车中有:" + n + "条缓存数据未提交，您现在是否向服务器提交数据。"));
		final Dialog before = ShadowDialog.getLatestDialog();
		Host.tap(ask, "确  定");
		final List<Integer> seen = new ArrayList<Integer>(List.of(n));
		host.until("submitted", () -> {
			if (head.getShoppingCount() != seen.get(seen.size() - 1))
				seen.add(head.getShoppingCount());
			return ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing();
		});
		return seen;
	}

	/** 销售开单 offline: a water for 王小明 from 门店仓, submitted; returns the order screen. */
	Activity sell() {
		final Activity order = host.saleForm("销售开单", "王小明", "门店仓");
		host.addItem(order, "矿泉水550ml");
		Host.tap(order, "提  交");
		host.until("new order", () -> Host.texts(order).contains("购物车无数据，请添加商品"));
		return order;
	}

	@Test
	public void offlineLoginReplaysLastOnlineLogin() {
		host.login("admin", "123456");
		host.exit();
		// the server no longer takes this password: offline, the last online login is replayed
		host.server.update("update sys_user set password = '999999' where id = 1");
		loginOffline();
		host.until(CJMainActivityGroup.class);
		assertTrue(CacheManager.isOfflineModel());
		assertEquals("管理员", CacheManager.getValue("i_user_name"));
	}

	@Test
	public void offlineLoginRefusedAfterValidDate() {
		// valid until today: the online login passes, the offline one is refused from today on
		host.server.update("update sys_company set valid_date = current_date where id = 1");
		host.login("admin", "123456");
		host.exit();
		final IKLogin login = loginOffline();
		host.until("refused", () -> Host.texts(login).contains("账号过期，请采用“在线登录”模式。"));
		host.step();
		assertTrue(host.top() == login);
	}

	@Test
	public void offlineWorkIsQueued() {
		prepare();
		host.server.update("update om_client set client_name = '李小华' where client_name = '李华'");
		loginOffline();
		host.until(CJMainActivityGroup.class);
		// without a network the client picker lists the clients that the sync cached
		network(false);
		host.openTab(2);
		Activity form = host.openMenu("销售开单");
		host.press(form, "请选择客户名称");
		host.until("clients", () -> host.top() instanceof CJCascadeActivity && Host.texts(host.top()).contains("王小明"));
		host.top().finish();
		form.finish();
		network(true);
		// the client list answers from the cache the last sync filled
		host.openTab(2);
		final InfoList clients = (InfoList) host.openMenu("客户资料");
		host.until("clients", () -> Host.texts(clients).contains("李华"));
		clients.finish();
		Activity order = sell();
		order.finish();
		InfoList items = addItem("酸奶", "6909000000011");
		assertEquals(0, host.server.query("select * from om_sale").size());
		assertEquals(0, host.server.query("select * from inv_item where item_name = '酸奶'").size());
		List<ARRequest> q = queue();
		assertEquals(3, q.size());
		assertEquals("203016 203019 204010", q.get(0).getFunctionNo() + " " + q.get(1).getFunctionNo() + " "
				+ q.get(2).getFunctionNo());
		// the order's record id stands for the new order in its line, and for the new item in the local catalogue
		assertEquals(q.get(0).getParam().get("i_add_user_id"), q.get(1).getParam().get("i_sale_id"));
		assertEquals(q.get(2).getParam().get("i_add_user_id"), local("i_id", "i_item_name = '酸奶'"));
		// the local catalogue follows the sale: 48 - 1 waters in 门店仓
		assertEquals("47", local("i_quantity", "i_id = 1 and i_storage_id = 2"));
		items.finish();
		host.until(CJMainActivityGroup.class);
		assertEquals(3, ((CJMainHead) host.openTab(2).findViewById(R.id.cjhometitles)).getShoppingCount());
	}

	@Test
	public void taskCarSubmitsTheQueueInOrder() {
		prepare();
		loginOffline();
		host.until(CJMainActivityGroup.class);
		sell().finish();
		host.until(CJMainActivityGroup.class);
		List<Integer> seen = submit();
		assertEquals(0, (int) seen.get(seen.size() - 1));
		assertTrue(seen.toString(), seen.get(0) == 2 && seen.size() >= 2);
		assertEquals(0, queue().size());
		// the order first, then its line, which the stand-in files under the order's new id
		Map<String, Object> sale = host.server.query("select * from om_sale").get(0);
		assertEquals(1, sale.get("add_user_id"));
		assertEquals(sale.get("id"), host.server.query("select sale_id from om_sale_detail").get(0).get("sale_id"));
		assertEquals(sale.get("id"), host.server.query("select real_id from sync_tmp_id").get(0).get("real_id"));
		assertEquals("47", Host.row(host.server.query("select quantity from inv_item_storage where item_id = 1"
				+ " and storage_id = 2").get(0), "quantity"));
	}

	@Test
	public void syncUploadsTheQueueAndRebuildsTheCaches() {
		prepare();
		loginOffline();
		host.until(CJMainActivityGroup.class);
		sell().finish();
		host.until(CJMainActivityGroup.class);
		// meanwhile at the server: a form label, a client and a stock change
		host.server.update("update sys_field set label = '客户' where function_no = 203016 and fieldname = 'i_client_id'");
		host.server.update("update om_client set client_name = '李小华' where client_name = '李华'");
		host.server.update("update inv_item_storage set quantity = 30 where item_id = 5 and storage_id = 2");
		syncAndLogIn();
		assertEquals(0, queue().size());
		assertEquals(1, host.server.query("select * from om_sale_detail").size());
		// the local catalogue is the server's again: one row per item and storage
		assertEquals(host.server.query("select * from inv_item_storage").size(),
				DBController.query(app, "select * from item", null).getRowNum());
		assertEquals("30", local("i_quantity", "i_id = 5 and i_storage_id = 2"));
		assertEquals("47", local("i_quantity", "i_id = 1 and i_storage_id = 2"));
		host.openTab(2);
		final InfoList clients = (InfoList) host.openMenu("客户资料");
		host.until("clients", () -> Host.texts(clients).contains("李小华"));
		clients.finish();
		host.until(CJMainActivityGroup.class);
		final Activity order = host.openMenu("销售开单");
		host.until("new label", () -> Host.texts(order).contains("请选择客户"));
	}

	@Test
	public void syncRenewsTheCachedRoleMembers() {
		prepare();
		loginOffline();
		host.until(CJMainActivityGroup.class);
		assertEquals("1", member("张三")); // asked offline, then kept
		host.server.update("delete from sys_user_role where user_id = 2");
		syncAndLogIn();
		assertEquals("0", member("张三"));
	}

	/** 角色人员, role 销售员: the check mark of this staff member's row (1 = member). */
	String member(final String name) {
		host.openTab(4);
		final Activity mod = host.openMenu("角色人员");
		host.tap("销售员");
		host.until(name, () -> Host.view(mod.getWindow().getDecorView(), name) != null);
		String mark = ((View) Host.view(mod.getWindow().getDecorView(), name).getParent()).findViewById(R.id.iv_select)
				.getTag().toString();
		mod.finish();
		host.until(CJMainActivityGroup.class);
		return mark;
	}

	@Test
	public void pickerFindRefreshesTheLocalCatalogue() {
		prepare();
		// 橙汁1L arrives at 门店仓 after the sync
		host.server.update("insert into inv_item_storage(company_id, item_id, storage_id, quantity) values (1, 3, 2, 5)");
		loginOffline();
		host.until(CJMainActivityGroup.class);
		final Activity order = host.saleForm("销售开单", "王小明", "门店仓");
		Host.tap(order, "选择商品");
		final Activity items = host.until(IKOmItemsInfo.class);
		host.until("items", () -> Host.texts(items).contains("矿泉水550ml"));
		assertTrue(!Host.texts(items).contains("橙汁1L"));
		items.findViewById(R.id.find).performClick();
		host.until("refreshed", () -> Host.texts(items).contains("(5条数据)"));
		((EditText) items.findViewById(R.id.keyWord)).setText("橙汁");
		host.until("found", () -> Host.texts(items).contains("橙汁1L"));
		assertEquals("5", local("i_quantity", "i_id = 3 and i_storage_id = 2"));
	}

	@Test
	public void queueKeptOnNetworkErrorDroppedOnBusinessError() {
		prepare();
		loginOffline();
		host.until(CJMainActivityGroup.class);
		addItem("酸奶", "6909000000011").finish();
		host.until(CJMainActivityGroup.class);
		sell().finish();
		host.until(CJMainActivityGroup.class);
		// another device takes the bar code first
		host.server.call("204010", "i_company_id", "1", "i_item_name", "酸奶(门店)", "i_code", "6909000000011",
				"i_type_id", "1", "i_sale_price", "5");
		network(false);
		assertEquals("[3]", submit().toString());
		assertEquals(3, queue().size());
		assertEquals(0, host.server.query("select * from om_sale").size());
		network(true);
		List<Integer> seen = submit();
		assertEquals(0, (int) seen.get(seen.size() - 1));
		// refused by the server: dropped with the change it carried; the order went on
		assertEquals(0, queue().size());
		assertEquals("[{item_name=酸奶(门店)}]", host.server.query("select item_name from inv_item where code = '6909000000011'")
				.toString());
		assertEquals(1, host.server.query("select * from om_sale_detail").size());
	}

	/** A column of the local catalogue (table item), whole numbers without ".0". */
	String local(String col, String where) {
		return DBController.query(app, "select " + col + " from item where " + where, null).getValue(0, 0)
				.replaceAll("\\.0$", "");
	}
}

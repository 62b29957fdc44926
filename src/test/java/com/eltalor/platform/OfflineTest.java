package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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

	/** Back on the tab group, 确定: the app saves its cache and closes. */
	void exit() {
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.tap(host.until(IKDialog.class), "确  定");
		host.until("app closed", () -> host.top() == null);
	}

	/** 更多 → 同步缓存, until it is done. */
	void sync() {
		host.openTab(4);
		host.openMenu("同步缓存");
		host.until("synced", () -> "缓存清除结束。".equals(ShadowToast.getTextOfLatestToast()));
		host.until(CJMainActivityGroup.class);
	}

	/** What a user does before going offline: log in online, synchronise the cache, leave. */
	void prepare() {
		host.login("admin", "123456");
		sync();
		exit();
	}

	/** Starts the app again, switches the login mode to offline and logs in; returns the login form. */
	IKLogin loginOffline() {
		final IKLogin login = (IKLogin) host.launch();
		host.until("login form", () -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		login.findViewById(R.id.loginmod).performClick();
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

	/** Taps a form row, then the row of the list that opens. */
	void pick(final Activity form, String row, final String value) {
		Host.tap(form, row);
		final InfoList list = host.until(InfoList.class);
		host.until(value, () -> Host.texts(list).contains(value));
		Host.tap(list, value);
		host.until(value + " picked", () -> host.top() == form && Host.texts(form).contains(value));
	}

	/** 销售开单 offline: a water for 王小明 from 门店仓, submitted; returns the order screen. */
	Activity sell() {
		host.openTab(2);
		final Activity order = host.openMenu("销售开单");
		host.until("form", () -> Host.texts(order).contains("选择商品"));
		pick(order, "请选择客户名称", "王小明");
		pick(order, "请选择仓库名称", "门店仓");
		Host.tap(order, "选择商品");
		final Activity items = host.until(IKOmItemsInfo.class);
		host.until("items", () -> Host.texts(items).contains("矿泉水550ml"));
		Host.tap(items, "矿泉水550ml");
		host.until("line", () -> host.top() == order && Host.texts(order).contains("矿泉水550ml"));
		Host.tap(order, "提  交");
		host.until("new order", () -> Host.texts(order).contains("购物车无数据，请添加商品"));
		return order;
	}

	@Test
	public void offlineLoginReplaysLastOnlineLogin() {
		host.login("admin", "123456");
		exit();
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
		exit();
		final IKLogin login = loginOffline();
		host.until("refused", () -> Host.texts(login).contains("账号过期，请采用“在线登录”模式。"));
		host.step();
		assertTrue(host.top() == login);
	}

	@Test
	public void offlineWorkIsQueued() {
		prepare();
		host.server.update("update om_client set client_name = '王大明' where client_name = '王小明'");
		loginOffline();
		host.until(CJMainActivityGroup.class);
		sell();
		assertEquals(0, host.server.query("select * from om_sale").size());
		List<ARRequest> q = queue();
		assertEquals(2, q.size());
		assertEquals(203016, q.get(0).getFunctionNo());
		assertEquals(203019, q.get(1).getFunctionNo());
		assertEquals(q.get(0).getParam().get("i_add_user_id"), q.get(1).getParam().get("i_sale_id"));
		// the local catalogue follows the sale: 48 - 1 waters in 门店仓
		assertEquals("47", DBController.query(app, "select i_quantity from item where i_id = 1 and i_storage_id = 2", null)
				.getValue(0, 0).replaceAll("\\.0$", ""));
	}
}

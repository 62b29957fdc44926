/*
 * Drives the settings, service feed, merchant profile, report and role screens through a Host
 * built with serve() and registered(), then checks the visible texts and what reached the server's
 * tables or the local caches. Most tests log in, open a tab, open a tile by its caption and poll
 * with host.until, because the screens fill after they open. settings() and reports() are the two
 * shared entry paths. reports() inserts sale rows before it logs in, so the first report load
 * already sees them. JUnit makes a new SetTest for each test, so each test gets its own Host.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.set.IKRpt;
import com.eltalor.platform.set.IKRptDetail;
import com.eltalor.platform.set.IKSet;
import com.eltalor.platform.sv.IKSvHome;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.CJSlider;

/** Service feed, my settings, merchant profile, reports and roles. */
@RunWith(AppTestRunner.class)
public class SetTest {
	Host host = new Host().serve().registered();

	@After
	public void close() {
		host.close();
	}

	/** My settings on this slider page. */
	Activity settings(String user, final int page, final String shown) {
		// Logs in, opens the tab at index 4 and its settings tile, then moves the slider to the
		// given page. It returns only once the given caption is on screen, so callers can type
		// into that page at once. The tests use page 0 for the online page count, 1 for the print
		// switches, 2 for the notes, 3 for the merchant profile and 4 for the about page.
		host.login(user, "123456");
		host.openTab(4);
		final Activity set = host.openMenu("我的设置");
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(page);
		// The first argument labels the wait. A timeout then tells which page never rendered.
		host.until(shown, () -> Host.texts(set).contains(shown));
		return set;
	}

	@Test
	public void serviceFeedOpensArticle() {
		host.login("admin", "123456");
		host.openTab(2);
		Activity feed = host.openMenu("服务资讯");
		// Waits for the topic tabs and the article title together, because the list fills only
		// after the screen has opened.
		host.until("feed", () -> Host.texts(feed).containsAll(java.util.Arrays.asList("视点", "之前", "股指点睛:主力合约重回升水状态")));
		host.tap("股指点睛:主力合约重回升水状态");
		Activity article = host.until(CJInfoDetailActivity.class);
		assertTrue(Host.texts(article).containsAll(java.util.Arrays.asList("公司机构", "2012-12-28 09:05:58")));
	}

	@Test
	public void topicOrderIsKept() {
		host.login("admin", "123456");
		host.openTab(2);
		// Counts the registered receivers before the feed opens. The final assert then proves that
		// the finished feed unregistered every receiver it added.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		final Activity feed = host.openMenu("服务资讯");
		host.press(feed, "日历");
		List<Button> buttons = Host.all(feed.findViewById(R.id.slidemenu), Button.class, new ArrayList<Button>());
		buttons.get(buttons.size() - 1).performClick(); // the button after the topic tabs
		Activity order = host.until(CJTopicOrder.class);
		ListView topics = (ListView) order.findViewById(R.id.sortlistView);
		// Clicks rows 1 and 3 of the ordering list. The expected order below is what these two
		// clicks produce.
		topics.performItemClick(null, 1, 1);
		topics.performItemClick(null, 3, 3);
		host.back(order);
		// The tabs must appear in exactly this order as a contiguous run of texts. indexOfSubList
		// returns -1 until they do.
		final List<String> moved = Arrays.asList("要闻", "视点", "机构", "日历", "主力");
		host.until("new order", () -> Collections.indexOfSubList(Host.texts(feed), moved) >= 0);
		// The tab pressed before the reorder must still carry the selected menu colour once the
		// new order is shown.
		host.until("日历 still checked", () -> Host.all(feed.findViewById(R.id.slidemenu), Button.class, new ArrayList<Button>())
				.stream().anyMatch(b -> b.getText().toString().equals("日历")
						&& b.getCurrentTextColor() == feed.getResources().getColor(R.color.cj_limit_menu_sel)));
		feed.finish(); // its back key does nothing
		// Waits until the feed is no longer on top, so its teardown has run before the receivers
		// are counted again.
		host.until("closed", () -> host.top() != feed);
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// Gives the static list a fresh copy of Host.TOPICS. The reopened feed therefore cannot
		// reuse the reordered list held in memory, and the kept order must come from storage.
		IKSvHome.items = Host.TOPICS.clone(); // the app started again
		final Activity again = host.openMenu("服务资讯");
		host.until("kept", () -> Collections.indexOfSubList(Host.texts(again), moved) >= 0);
	}

	@Test
	public void merchantProfileShowsAndSaves() {
		host.login("admin", "123456");
		host.openTab(4);
		Activity profile = host.openMenu("商户资料");
		host.shows(profile, "北京市东城区");
		assertTrue(Host.texts(profile).containsAll(Arrays.asList("体验商户", "管理员")));
		Host.type(profile, "联系人", "王经理");
		Host.type(profile, "地址", "北京市西城区");
		host.press(profile, "保存");
		host.toast("商户信息保存成功");
		// Reads the company row with id 1 straight from the server's database. This proves the
		// save reached it with both typed values.
		assertEquals("[{contact=王经理, addr=北京市西城区}]", host.server.query("select contact, addr from sys_company where id = 1").toString());
		// An empty merchant name must be refused with its own toast.
		Host.type(profile, "商户名称", "");
		host.press(profile, "保存");
		host.toast("商户名称不能为空");
		host.back(profile);
		// Reopening the tile must show the saved address and contact rather than the seeded ones.
		final Activity again = host.openMenu("商户资料");
		host.shows(again, "北京市西城区");
		assertTrue(Host.texts(again).containsAll(Arrays.asList("体验商户", "王经理")));
	}

	@Test
	public void baseSettingsAreStoredLocally() {
		Activity set = settings("admin", 0, "在线页数");
		Host.type(set, "在线页数", "20");
		Host.choose(set, "自动登录", "是");
		// The values are read back through IKSet.getBaseSetResponse(): 20 as typed, 1 for the yes
		// chosen for auto login, and 0 for the untouched offline flag.
		host.back(set);
		ARResponse saved = IKSet.getBaseSetResponse();
		assertEquals("20", saved.getValue(0, "b_online_page_num"));
		assertEquals("1", saved.getValue(0, "b_auto_login"));
		assertEquals("0", saved.getValue(0, "b_offline"));
	}

	@Test
	public void baseSettingsAreStoredOnHeadBack() {
		Activity set = settings("admin", 0, "在线页数");
		Host.type(set, "在线页数", "20");
		set.findViewById(R.id.competenceback).findViewById(R.id.head_back).performClick();
		host.until("left", () -> host.top() != set);
		assertEquals("20", IKSet.getBaseSetResponse().getValue(0, "b_online_page_num"));
	}

	@Test
	public void printSwitchesAndFieldsAreStored() {
		Activity set = settings("admin", 1, "采购单打印");
		// A slide of 70 turns a switch on and a slide of 10 turns it off. The sale switch
		// therefore ends at 0 and the purchase-order switch at 1. Both are read from CacheManager
		// before leaving the page.
		Host.slide(set.findViewById(R.id.po_order_print_switchview), 70);
		Host.slide(set.findViewById(R.id.sale_print_switchview), 70);
		Host.slide(set.findViewById(R.id.sale_print_switchview), 10);
		assertEquals("1", CacheManager.getValue("switch_po_order"));
		assertEquals("0", CacheManager.getValue("switch_sale_order"));
		// The return switch was never slid, so it must not read 1. Either null or 0 passes.
		assertFalse("1".equals(CacheManager.getValue("switch_po_order_return")));
		Host.choose(set, "条码", "不打印");
		((EditText) set.findViewById(R.id.company_info)).setText("欢迎光临");
		host.back(set);
		// The barcode choice and the company text are asserted only after host.back, while the
		// switches were asserted before it.
		assertEquals("1", IKSet.getBaseSetResponse().getValue(0, "p_code_bar"));
		assertEquals("0", IKSet.getBaseSetResponse().getValue(0, "p_client_name"));
		assertEquals("欢迎光临", CacheManager.getValue("i_print_info"));
	}

	@Test
	public void merchantProfileIsEditedByAdmin() {
		Activity set = settings("admin", 3, "体验商户");
		assertTrue(Host.texts(set).contains("2099-12-31"));
		Host.type(set, "联系人", "王经理");
		Host.tap(set, "保存");
		host.toast("商户信息保存成功");
		assertEquals("王经理", host.server.query("select contact from sys_company where id = 1").get(0).get("contact"));
		host.back(set);
		// Back from settings must land on the main tab group before another tile can be opened
		// from it.
		host.until(CJMainActivityGroup.class);
		Activity config = host.openMenu("商户资料");
		host.until("profile form", () -> Host.texts(config).containsAll(java.util.Arrays.asList("基本设置", "商户名称", "联系人")));
	}

	@Test
	public void staffSeeTheMerchantProfileReadOnly() {
		Activity set = settings("zhangsan", 3, "体验商户");
		// A staff login must show no EditText inside the profile rows, so nothing there can be
		// edited.
		assertTrue(Host.all(set.findViewById(R.id.cjrow), EditText.class, new ArrayList<EditText>()).isEmpty());
	}

	@Test
	public void notesAndAboutPages() {
		Activity set = settings("admin", 2, "充值说明");
		// toString joins all texts, so a caption that is only part of a longer text still matches.
		assertTrue(Host.texts(set).toString().contains("套餐标准"));
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(4);
		host.until("about", () -> Host.texts(set).toString().contains("客服电话"));
	}

	/** Two sales in May and June and a sales return in June, beside the seeded purchases of May 2024. */
	Activity reports() {
		// Inserts two type 3 sales, of 100 on 10 May and 50 on 10 June, and a type 4 document of
		// 30 on 11 June. Running before login means the first report load already includes them.
		host.server.update("insert into om_sale(company_id, sale_name, sale_type, client_id, storage_id, money, add_time) values "
				+ "(1, '2024051003001', 3, 1, 1, 100, timestamp '2024-05-10 10:00:00'), "
				+ "(1, '2024061003001', 3, 2, 1, 50, timestamp '2024-06-10 10:00:00'), "
				+ "(1, '2024061104001', 4, 2, 1, 30, timestamp '2024-06-11 10:00:00')");
		host.login("admin", "123456");
		host.openTab(4);
		Activity rpt = host.openMenu("统计报表");
		// The totals row is shown only once the first load is done.
		host.until("totals", () -> rpt.findViewById(R.id.total_layout).isShown());
		return rpt;
	}

	@Test
	public void reportShowsPeriodsTotalsAndDetail() {
		// Adds four sales of 1 each on 1 to 4 April. This gives more day rows than the first page
		// shows.
		for (int d = 1; d <= 4; d++)
			host.server.update("insert into om_sale(company_id, sale_name, sale_type, money, add_time) values (1, ?, 3, 1, ?)",
					"2024040" + d + "03001", java.sql.Timestamp.valueOf("2024-04-0" + d + " 09:00:00"));
		Activity rpt = reports();
		host.until("days", () -> Host.texts(rpt).containsAll(java.util.Arrays.asList("日报表", "年度报表", "(7条数据)",
				"20240611", "20240610", "20240515")));
		// Sales total 154.0 = 100 + 50 + 4 × 1. The 30 is counted under returns, and the purchase
		// total comes from seeded rows.
		assertTrue(Host.texts(rpt.findViewById(R.id.total_layout)).containsAll(java.util.Arrays.asList("销售额", "154.0",
				"销售退货", "30.0", "采购额", "399.2")));
		// scrolled to its last row, the list asks for the next page
		CJList list = (CJList) rpt.findViewById(R.id.cjinfoListView);
		// The arguments are first visible row 0, 7 rows visible and 7 in total, so the last row is
		// on screen. The idle state change that follows starts the load.
		list.onScroll(list, 0, 7, 7);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count caption moves from 7 to 9 rows once the next page has arrived.
		host.until("page 2", () -> Host.texts(rpt).contains("(9条数据)"));
		Host.tap(rpt, "20240610");
		Activity detail = host.until(IKRptDetail.class);
		host.until("documents", () -> Host.texts(detail).containsAll(java.util.Arrays.asList("20240610日报表明细",
				"2024061003001", "销售单", "李华", "50")));
		// The 11 June document belongs to another day, so the 10 June detail must not list it.
		assertFalse(Host.texts(detail).contains("2024061104001"));
	}

	@Test
	public void reportTotalsFollowTheSearch() {
		IKRpt rpt = (IKRpt) reports();
		Host.tap(rpt, "月报表");
		host.until("months", () -> Host.texts(rpt).containsAll(java.util.Arrays.asList("202406", "202405")));
		((EditText) rpt.findViewById(R.id.keyWord)).setText("202406");
		rpt.findViewById(R.id.find).performClick();
		host.until("June totals", () -> Host.texts(rpt.findViewById(R.id.total_layout)).containsAll(
				java.util.Arrays.asList("50.0", "30.0", "0")));
		assertFalse(Host.texts(rpt).contains("202405"));
		((EditText) rpt.findViewById(R.id.keyWord)).setText("");
		Host.tap(rpt, "半年报表");
		host.until("half years", () -> Host.texts(rpt).contains("2024上"));
		Host.tap(rpt, "2024上");
		Activity detail = host.until(IKRptDetail.class);
		// The first half of 2024 covers both the June document and a seeded May one.
		host.until("half year documents", () -> Host.texts(detail).containsAll(java.util.Arrays.asList("2024061104001",
				"2024051502001")));
	}

	@Test
	public void reportTabsAreTheReportsAndTheLastLoads() {
		Activity rpt = reports();
		List<String> tabs = new ArrayList<String>();
		// Host.find picks the CJSlideMenu inside slidemenu, so only its buttons are collected, in
		// layout order.
		List<Button> buttons = Host.all(Host.find(rpt.findViewById(R.id.slidemenu), CJSlideMenu.class), Button.class, new ArrayList<Button>());
		for (Button b : buttons)
			tabs.add(b.getText().toString());
		assertEquals(Arrays.asList("日报表", "周报表", "月报表", "季度报表", "半年报表", "年度报表"), tabs);
		// The last tab is the yearly report, and clicking it must load the year rows.
		buttons.get(buttons.size() - 1).performClick();
		host.until("years", () -> Host.texts(rpt).contains("2024"));
	}

	@Test
	public void itemAndClientReportsOpenTheirDetail() {
		host.login("admin", "123456");
		host.openTab(4);
		// Both tiles lead to IKRptDetail for the same seeded May document. Each pass must end back
		// on the main group, or the next openMenu would start from the wrong screen.
		for (String tile : new String[] { "商品销售报表", "客户销售报表" }) {
			Activity rpt = host.openMenu(tile);
			host.tap("20240515");
			Activity detail = host.until(IKRptDetail.class);
			host.until("documents", () -> Host.texts(detail).containsAll(java.util.Arrays.asList("2024051502001", "优洁日化")));
			host.back(detail);
			host.until("report", () -> host.top() == rpt);
			host.back(rpt);
			host.until(CJMainActivityGroup.class);
		}
	}

	@Test
	public void roleMenuRightsAreSaved() {
		host.login("admin", "123456");
		host.openTab(4);
		Activity mod = host.openMenu("角色权限");
		// The role is picked first and a menu right is toggled after it. Saving must then write
		// exactly one sys_role_menu row for role 2.
		host.tap("销售员");
		host.tap("部门");
		Host.tap(mod, "保  存");
		host.toast("角色‘销售员’保存成功。");
		assertEquals(1, host.server.query("select * from sys_role_menu where role_id = 2 and menu_id = 10201").size());
		// The server's answer to call 102072 with i_user_id 2 must now include the toggled menu.
		assertTrue(host.server.call("102072", "i_user_id", "2").toString().contains("部门"));
	}

	@Test
	public void staffAreAddedToRoles() {
		host.login("admin", "123456");
		host.openTab(4);
		Activity mod = host.openMenu("角色人员");
		host.tap("销售员");
		host.tap("李四");
		host.tap("张三");
		Host.tap(mod, "保  存");
		host.toast("角色‘销售员’保存成功。");
		// After both entries are tapped and saved, role 2 must hold exactly user 3.
		assertEquals("[{user_id=3}]", host.server.query("select user_id from sys_user_role where role_id = 2").toString());
	}
}
